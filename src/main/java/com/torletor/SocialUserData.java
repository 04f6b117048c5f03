/*
 * A plain mutable holder for a user's profile fields, read by the bridge's user and friend
 * callbacks.
 */
package com.torletor;

public class SocialUserData {
	public String mFirstName;
	public String mMiddleName;
	public String mLastName;
	public String mGender;
	public String mPhotoUrl;
	public String mId;
	public String mEMail;
	public boolean mInviteable;
}
