/**
 * Stand-in for the Facebook SDK's FacebookRequestError: the error a Graph request answered.
 */
package com.facebook;

/**
 * This toString leaves out the HTTP status and subcode that the SDK's own toString prints.
 */
public class FacebookRequestError {

	private final int mErrorCode;
	private final String mErrorType;
	private final String mErrorMessage;

	FacebookRequestError(int errorCode, String errorType, String errorMessage) {
		mErrorCode = errorCode;
		mErrorType = errorType;
		mErrorMessage = errorMessage;
	}

	public int getErrorCode() {
		return mErrorCode;
	}

	public String getErrorType() {
		return mErrorType;
	}

	public String getErrorMessage() {
		return mErrorMessage;
	}

	@Override
	public String toString() {
		return "{errorCode: " + mErrorCode + ", errorType: " + mErrorType + ", errorMessage: " + mErrorMessage + "}";
	}
}
