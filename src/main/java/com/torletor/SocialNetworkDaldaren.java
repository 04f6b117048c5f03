/*
 * Passes social-network results from Java to native code on the GL thread. Each protected on*
 * method wraps its arguments in a method-local MyRunnable, a GameRunnable subclass, and hands it
 * to the shared activity's runOnGLThread. When that runnable runs, it calls the matching private
 * native method through mSocial. Callers therefore return at once, and the native side gets the
 * callback later on the GL thread. Strings and primitives are stored in fields when the runnable
 * is posted. Arrays and SocialUserData objects are stored only as references, so their contents
 * are read when run executes.
 */
package com.torletor;

import com.daldaren.CakeStoryActivity;

public class SocialNetworkDaldaren {
	
	/**
	 * Static, so every instance shares one activity. It starts null, so any on* call before it is
	 * assigned throws NullPointerException on the caller's thread, and nothing is posted.
	 */
	static CakeStoryActivity mActivity = null;
	
	/**
	 * The native entry points are private. The local MyRunnable classes below may still call them
	 * through mSocial, because those classes are declared inside this class body.
	 */
	private native void loginSuccess();
	private native void sendFriendData(String firstName, String middleName, String lastName, String gender, String photoUrl, String id, boolean inviteable);
	private native void sendFriendCompleted();
	private native void sendWallPostSuccess(String sharingId, String postType, String postId, boolean isCommentAdded);
	private native void sendWallPostFailed();
    private native void sendFriendWallSuccess(String sharingId, String postType);
    private native void gameRequestFailed(String error);
	private native void loginFailed(String errorText);
	private native void sendUserData(String firstName, String middleName, String lastName, String gender, String photoUrl, String id, String eMail);
	private native void sendFBError(String errorCode, String requestMethod, String errorText);
	private native void accessAllowed();
	private native void accessDenied();
	private native void sendNamespace(String namespace);
	private native void sendBusinessToken(String businessToken);
	private native void requestedObjExists(String objId, int requestId);
	private native void createRequestedObj(int requestId);
	private native void setRequestId(String objId, int requestId);
    private native void sendInvitedFriends(String[] friendsUids, String[] friendsTokens);
	
	/**
	 * The three error strings are copied into fields at posting time and reach sendFBError in the
	 * same order they were passed.
	 */
	protected void onSendFBError(final String errorCode, final String requestMethod, final String errorText) {
		// Each method declares its own local class named MyRunnable. The names never clash because
		// a local class is scoped to the method that declares it.
		class MyRunnable extends GameRunnable {

			public String mErrorCode;
			public String mRequestMethod;
			public String mErrorText;

			MyRunnable(SocialNetworkDaldaren socialNet, String errorCode, String requestMethod, String errorText) {
				super(socialNet);
				mErrorCode = errorCode;
				mRequestMethod = requestMethod;
				mErrorText = errorText;
			}

			@Override
			public void run() {
				mSocial.sendFBError(mErrorCode, mRequestMethod, mErrorText);
			}
		}
		
		// Posting instead of calling sendFBError directly moves the native call onto the GL
		// thread, some time after this method has returned.
		mActivity.runOnGLThread(new MyRunnable(this, errorCode, requestMethod, errorText));
	}
	
	protected void onRequestedObjExists(final String id, final int requestId) {
		class MyRunnable extends GameRunnable {

			protected String mId;
			protected int mRequestId;
			
			/**
			 * Constructor argument order differs between these local classes: here the id comes
			 * first and the bridge second, while onCreateRequestedObj takes the bridge first. Keep
			 * each call site matched to its own constructor.
			 */
			MyRunnable(String id, SocialNetworkDaldaren socialNet, final int requestId) {
				super(socialNet);
				mId = id;
				mRequestId = requestId;
			}
			
			@Override
			public void run() {
				mSocial.requestedObjExists(mId, mRequestId);	
			}
			
		}
		
		mActivity.runOnGLThread(new MyRunnable(id, this, requestId));
	}
	
	/**
	 * No object id is sent here, only the request id, which is passed unchanged to
	 * createRequestedObj.
	 */
	protected void onCreateRequestedObj(final int requestId) {
		class MyRunnable extends GameRunnable {

			protected int mRequestId;
			
			MyRunnable(SocialNetworkDaldaren socialNet, final int requestId) {
				super(socialNet);
				mRequestId = requestId;
			}
			
			@Override
			public void run() {
				mSocial.createRequestedObj(mRequestId);
				
			}
			
		}
		
		mActivity.runOnGLThread(new MyRunnable(this, requestId));
	}
	
	protected void onSetRequestId(final String uid, final int requestId) {
		class MyRunnable extends GameRunnable {

			protected String mRequestUID;
			protected int mRequestId;
			
			/**
			 * Like onRequestedObjExists, this takes the uid before the bridge and the request id
			 * last.
			 */
			MyRunnable(String uid, SocialNetworkDaldaren socialNet, final int requestId) {
				super(socialNet);
				mRequestUID = uid;
				mRequestId = requestId;
			}
			
			@Override
			public void run() {
				mSocial.setRequestId(mRequestUID, mRequestId);
				
			}
			
		}
		
		mActivity.runOnGLThread(new MyRunnable(uid, this, requestId));
	}
	
	protected void onSendBusinessToken(final String businessToken) {
		class MyRunnable extends GameRunnable {

			protected String mBusinessToken;
			
			MyRunnable(String busToken, SocialNetworkDaldaren socialNet) {
				super(socialNet);
				mBusinessToken = busToken;
			}
			
			@Override
			public void run() {
				mSocial.sendBusinessToken(mBusinessToken);
			}
			
		}
		
		mActivity.runOnGLThread(new MyRunnable(businessToken, this));
	}

	
	protected void onSendNamespace(final String namespace) {
		class MyRunnable extends GameRunnable {

			protected String mNamespace;
			
			MyRunnable(String namespace, SocialNetworkDaldaren socialNet) {
				super(socialNet);
				mNamespace = namespace;
			}
			
			@Override
			public void run() {
				mSocial.sendNamespace(mNamespace);
			}
			
		}
		
		mActivity.runOnGLThread(new MyRunnable(namespace, this));
	}

	
	/**
	 * A callback with no payload: the runnable holds only the bridge reference, and run calls
	 * accessAllowed with no arguments.
	 */
	protected void onAccessAllowed()
	{
		class MyRunnable extends GameRunnable {

			MyRunnable(SocialNetworkDaldaren socialNet) {
				super(socialNet);
			}

			public void run() {
				mSocial.accessAllowed();
			} 
		}
		
		mActivity.runOnGLThread(new MyRunnable(this));
	}
	
	
	protected void onAccessDenied()
	{
		class MyRunnable extends GameRunnable {

			MyRunnable(SocialNetworkDaldaren socialNet) {
				super(socialNet);
			}

			public void run() {
				mSocial.accessDenied();

			}
		}
		
		mActivity.runOnGLThread(new MyRunnable(this));
	}
	
	protected void onLoginSuccess() {
		class MyRunnable extends GameRunnable {

			MyRunnable(SocialNetworkDaldaren socialNet) {
				super(socialNet);
			}

			public void run() {
				mSocial.loginSuccess();
			}
		}
		
		mActivity.runOnGLThread(new MyRunnable(this));
	}
	
	protected void onSendFriendCompleted() {
		class MyRunnable extends GameRunnable {

			MyRunnable(SocialNetworkDaldaren socialNet) {
				super(socialNet);
			}

			public void run() {
				mSocial.sendFriendCompleted();
			}
		}
		
		mActivity.runOnGLThread(new MyRunnable(this));
		
	}
	
	/**
	 * These parameters are not final because they are passed to the constructor rather than
	 * captured; the local class copies all four into its own fields.
	 */
	protected void onSendWallPostSuccess(String sharingId, String postType, String postId, boolean isCommentAdded) {
		class MyRunnable extends GameRunnable {
			protected String mSharingId;
			protected String mPostType;
			protected String mPostId;
			protected boolean mIsCommentAdded;
			
			MyRunnable(String sharingId, String postType, String postId, boolean isCommentAdded, SocialNetworkDaldaren socialNet) {
				super(socialNet);
				mSharingId = sharingId;
				mPostType = postType;
				mPostId = postId;
				mIsCommentAdded = isCommentAdded;
			}

			public void run() {
				mSocial.sendWallPostSuccess(mSharingId, mPostType, mPostId, mIsCommentAdded);
			}
		}
		
		mActivity.runOnGLThread(new MyRunnable(sharingId, postType, postId, isCommentAdded, this));
		
	}
	
	protected void onSendWallPostFailed() {
		class MyRunnable extends GameRunnable {

			MyRunnable(SocialNetworkDaldaren socialNet) {
				super(socialNet);
			}

			public void run() {
				mSocial.sendWallPostFailed();
			}
		}
		
		mActivity.runOnGLThread(new MyRunnable(this));
		
	}

    /**
     * Forwards only the sharing id and post type; unlike onSendWallPostSuccess, it carries no post
     * id or comment flag.
     */
    protected void onSendFriendWallSuccess(final String sharingId, final String postType) {
        class MyRunnable extends GameRunnable {
            protected String mSharingId, mPostType;

            MyRunnable(final String sharingId, final String postType, SocialNetworkDaldaren socialNet) {
                super(socialNet);
                mSharingId = sharingId;
                mPostType = postType;
            }

            public void run() {
                mSocial.sendFriendWallSuccess(mSharingId, mPostType);
            }
        }

        mActivity.runOnGLThread(new MyRunnable(sharingId, postType, this));
    }

    protected void onGameRequestFailed(final String error) {
        class MyRunnable extends GameRunnable {
            protected String mError;

            MyRunnable(final String error, SocialNetworkDaldaren socialNet) {
                super(socialNet);
                mError = error;
            }

            public void run() {
                mSocial.gameRequestFailed(mError);
            }
        }

        mActivity.runOnGLThread(new MyRunnable(error, this));
    }
	
	/**
	 * The error text is stored as mMessage and passed unchanged to loginFailed.
	 */
	protected void onLoginFailed(final String errorText) {
		class MyRunnable extends GameRunnable {
			
			public String mMessage;

			MyRunnable(SocialNetworkDaldaren socialNet, String message) {
				super(socialNet);
				mMessage = message;
			}

			public void run() {
				mSocial.loginFailed(mMessage);
			}
		}
		
		mActivity.runOnGLThread(new MyRunnable(this, errorText));
		
	}
	
	/**
	 * Only the SocialUserData reference is stored. Its fields are read when run executes on the GL
	 * thread, so edits made to the object after posting are what native code receives. A null
	 * userData fails on the GL thread, not here.
	 */
	protected void onSendUserData(SocialUserData userData) {
		class MyRunnable extends GameRunnable {
			
			public SocialUserData mUser;

			MyRunnable(SocialNetworkDaldaren socialNet, SocialUserData user) {
				super(socialNet);
				mUser = user;
			}

			public void run() {
				// Sends mEMail as the last argument and leaves out mInviteable; onSendFriendData
				// does the reverse.
				mSocial.sendUserData(mUser.mFirstName, mUser.mMiddleName, mUser.mLastName, mUser.mGender, mUser.mPhotoUrl, mUser.mId, mUser.mEMail);
			}
		}
		
		mActivity.runOnGLThread(new MyRunnable(this, userData));
	}
	
	protected void onSendFriendData(SocialUserData userData) {
		class MyRunnable extends GameRunnable {
			
			public SocialUserData mUser;

			MyRunnable(SocialNetworkDaldaren socialNet, SocialUserData user) {
				super(socialNet);
				mUser = user;
			}

			public void run() {
				// Same first six fields in the same order as sendUserData, but the last argument
				// is the inviteable flag instead of the email.
				mSocial.sendFriendData(mUser.mFirstName, mUser.mMiddleName, mUser.mLastName, mUser.mGender, mUser.mPhotoUrl, mUser.mId, mUser.mInviteable);
			}
		}
		
		mActivity.runOnGLThread(new MyRunnable(this, userData));
		
	}

    /**
     * Both arrays are stored by reference without a copy or a length check. Any change to them
     * before run executes reaches sendInvitedFriends.
     */
    protected void onSendInvitedFriends(final String[] friendsIds, final String[] friendsInvTokens) {
        class MyRunnable extends GameRunnable {

            protected String[] mFriendsIds;
            protected String[] mFriendsInvTokens;

            MyRunnable(final String[] friendsIds, final String[] friendsInvTokens, SocialNetworkDaldaren socialNet) {
                super(socialNet);
                mFriendsIds = friendsIds;
                mFriendsInvTokens = friendsInvTokens;
            }

            @Override
            public void run() {
                mSocial.sendInvitedFriends(mFriendsIds, mFriendsInvTokens);
            }
        }

        mActivity.runOnGLThread(new MyRunnable(friendsIds, friendsInvTokens, this));
    }

}
