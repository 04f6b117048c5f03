/**
 * Stand-in for the Facebook SDK's GameRequestDialog: show opens the stand-in request screen
 * (FacebookActivity) for result; OK posts the request to the Graph under "apprequests".
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.share.model.GameRequestContent;

public class GameRequestDialog {

	public static class Result {
		private final String mRequestId;

		Result(String requestId) {
			mRequestId = requestId;
		}

		public String getRequestId() {
			return mRequestId;
		}
	}

	private final Activity mActivity;
	private GameRequestContent mContent;

	public GameRequestDialog(Activity activity) {
		mActivity = activity;
	}

	/** The stand-in screen is always there. */
	public static boolean canShow() {
		return true;
	}

	public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Result> callback) {
		callbackManager.register(FacebookActivity.GAME_REQUEST, new CallbackManager.Handler(callback) {
			@Override
			protected void onOk(Intent data) {
				Bundle aParams = new Bundle();
				aParams.putString("to", mContent.getTo());
				aParams.putString("message", mContent.getMessage());
				if (mContent.getActionType() != null)
					aParams.putString("action_type", mContent.getActionType().name().toLowerCase());
				aParams.putString("object_id", mContent.getObjectId());
				// Unlike the Facebook SDK, where the request dialog itself sends the game request,
				// this stub sends it from the result handler as a Graph POST to apprequests, built
				// from the content kept by show.
				GraphResponse aResponse = new GraphRequest(AccessToken.getCurrentAccessToken(), "apprequests", aParams,
						HttpMethod.POST, null).executeAndWait();
				if (aResponse.getError() != null)
					callback.onError(new FacebookException(aResponse.getError().getErrorMessage()));
				else
					callback.onSuccess(new Result(aResponse.getJSONObject().optString("id")));
			}
		});
	}

	public void show(GameRequestContent content) {
		mContent = content;
		mActivity.startActivityForResult(new Intent(mActivity, FacebookActivity.class)
				.putExtra(FacebookActivity.EXTRA_TEXT, content.getMessage()), FacebookActivity.GAME_REQUEST);
	}
}
