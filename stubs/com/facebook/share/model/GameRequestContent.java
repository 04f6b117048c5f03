/**
 * Stand-in for the Facebook SDK's GameRequestContent: what a request dialog sends, to whom.
 */
package com.facebook.share.model;

/**
 * ActionType here has only SEND and ASKFOR, while the SDK's also has TURN.
 */
public final class GameRequestContent {

	public enum ActionType {
		SEND, ASKFOR
	}

	private final String mMessage;
	private final String mTo;
	private final ActionType mActionType;
	private final String mObjectId;

	private GameRequestContent(Builder builder) {
		mMessage = builder.mMessage;
		mTo = builder.mTo;
		mActionType = builder.mActionType;
		mObjectId = builder.mObjectId;
	}

	public String getMessage() {
		return mMessage;
	}

	public String getTo() {
		return mTo;
	}

	public ActionType getActionType() {
		return mActionType;
	}

	public String getObjectId() {
		return mObjectId;
	}

	public static class Builder {
		private String mMessage;
		private String mTo;
		private ActionType mActionType;
		private String mObjectId;

		public Builder setMessage(String message) {
			mMessage = message;
			return this;
		}

		public Builder setTo(String to) {
			mTo = to;
			return this;
		}

		public Builder setActionType(ActionType actionType) {
			mActionType = actionType;
			return this;
		}

		public Builder setObjectId(String objectId) {
			mObjectId = objectId;
			return this;
		}

		public GameRequestContent build() {
			return new GameRequestContent(this);
		}
	}
}
