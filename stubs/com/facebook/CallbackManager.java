/**
 * Stand-in for the Facebook SDK's CallbackManager: hands the answer of a stand-in screen
 * (FacebookActivity), by its request code, to what the login or the request dialog registered.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public class CallbackManager {

	public static class Factory {
		public static CallbackManager create() {
			return new CallbackManager();
		}
	}

	/** Reads a screen's answer: an error message, else OK or cancelled. */
	public abstract static class Handler {
		private final FacebookCallback<?> mCallback;

		protected Handler(FacebookCallback<?> callback) {
			mCallback = callback;
		}

		protected abstract void onOk(Intent data);

		void onActivityResult(int resultCode, Intent data) {
			String aError = data != null ? data.getStringExtra(FacebookActivity.EXTRA_ERROR) : null;
			if (aError != null)
				mCallback.onError(new FacebookException(aError));
			else if (resultCode == Activity.RESULT_OK)
				onOk(data);
			else
				mCallback.onCancel();
		}
	}

	private final Map<Integer, Handler> mHandlers = new HashMap<Integer, Handler>();

	public void register(int requestCode, Handler handler) {
		mHandlers.put(requestCode, handler);
	}

	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		Handler aHandler = mHandlers.get(requestCode);
		if (aHandler == null)
			return false;
		aHandler.onActivityResult(resultCode, data);
		return true;
	}
}
