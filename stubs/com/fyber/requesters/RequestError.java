// Stand-in for Fyber's request error (see README).
package com.fyber.requesters;

public class RequestError {
	private final String mDescription;

	RequestError(String description) {
		mDescription = description;
	}

	public String getDescription() {
		return mDescription;
	}
}
