/*
 * Connects the game to the Facebook Android SDK: it handles login, Graph API reads and posts, game
 * request dialogs and app event logging, and reports results through the superclass on...
 * callbacks. The static entry points reach the instance through mSelf, which onCreate sets, so
 * onCreate must run before any of them that touch instance state. Each network call is a local
 * AsyncTask: doInBackground blocks on executeAndWait off the UI thread, and onPostExecute parses
 * the response and reports on the UI thread. One LoginManager callback reads the flags
 * mIsOnLoginRequest, mIsOnPublishRequest and mOnRelogin to tell a plain login, a relogin and a
 * publish-permission request apart. A request refused with a relogin error code is rebuilt and
 * queued in mTasksAwaitingPublishing, and it runs once publish_actions is found or granted.
 */
package com.torletor;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.widget.GameRequestDialog;
import com.daldaren.CakeStoryActivity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Currency;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookDaldaren extends SocialNetworkDaldaren
{
	
	/**
	 * Graph error codes that isReloginNeed matches. A request that fails with one of them is
	 * rebuilt and handed to initRelogin instead of taking its normal error path.
	 */
	static final int EC_PASSWORD_CHANGED = 460;
	static final int EC_EXPIRED = 463;
	static final int EC_INVALID_TOKEN = 190;
	static final int EC_INVALID_SESSION = 102;
	
	private static final String kData = "data";
	private static final String kEmail = "email";
	private static final String kFirstName = "first_name";
	private static final String kGender = "gender";
	private static final String kId = "id";
	private static final String kLastName = "last_name";
	private static final String kName = "name";
	private static final String kPicture = "picture";
	private static final String kUrl = "url";
	
	/**
	 * Set by onCreate. Static entry points and callbacks use it to reach the instance, so any of
	 * them that touch instance state fail with a NullPointerException before onCreate has run.
	 */
	public static FacebookDaldaren mSelf = null;

	/**
	 * Receives the activity results passed in by onActivityResult and routes them to the login
	 * callback and to the game request dialog callbacks registered on it.
	 */
	private CallbackManager callbackManager;
    /**
     * Created in onCreate and stopped in onDestroy, so onDestroy depends on onCreate having run.
     */
    private ProfileTracker mProfileTracker;
	private AccessTokenTracker mAccessTokenTracker;
	
	boolean mIsOnPosting = false;
	/**
	 * Read after a successful relogin: when true, checkForPublishAccess runs even if no task is
	 * queued.
	 */
	protected boolean mIsAwaitinForPublishAccess = false;
	private AppEventsLogger mEventLogger = null;
	/**
	 * Set by initRelogin. It makes the next successful login run checkForPublishAccess instead of
	 * onLoginSuccess, and it makes loginFacebook open the dialog even for an unexpired token.
	 * Cancel, error and the relogin success branch all clear it.
	 */
	boolean mOnRelogin = false;
	/**
	 * True while a login dialog started by loginFacebook or requestPermissions is open. Both
	 * refuse to start another one, and every branch of the login callback clears the flag.
	 */
	boolean mIsOnLoginRequest = false;
	/**
	 * Set only by requestPermissions. It tells the login callback that the result answers a
	 * publish_actions request, so the outcome goes to onAccessAllowed or onAccessDenied rather
	 * than to login success or failure.
	 */
	boolean mIsOnPublishRequest = false;
	public boolean mFacebookFirstLogin = true;
	public boolean mFacebookLoginPressed = false;
    private boolean pickFriendsWhenSessionOpened;
	
	/**
	 * Tasks that wait for an unexpired token or a publish_actions grant. The login callback, or
	 * checkForPublishAccess finding the grant, executes each one once and then clears the list,
	 * since an AsyncTask instance can only be executed once.
	 */
	protected List<AsyncTask<Void, Void, GraphResponse>> mTasksAwaitingPublishing = 
    		new ArrayList<AsyncTask<Void, Void, GraphResponse>>();
	
    /**
     * mActivity is used from the static entry points, so it is shared by all instances, and
     * constructing another instance changes the activity every entry point uses.
     */
    public FacebookDaldaren(CakeStoryActivity activity) {
        mActivity = activity;
    }
	
	/**
	 * Matches exactly the four codes above. For example, a post that fails with code 190 is
	 * requeued through initRelogin, while any other code takes the request's plain error path.
	 */
	private static boolean isReloginNeed(int error)
	{
		return (error == EC_PASSWORD_CHANGED || error == EC_EXPIRED || 
				error == EC_INVALID_TOKEN || error == EC_INVALID_SESSION);
	}
		
	/**
	 * Must run before any other method. It sets mSelf and creates the callback manager and event
	 * logger that later calls use, and it registers the only callback through which login results
	 * arrive.
	 */
	public void onCreate(Bundle savedInstanceState)
	{
		mSelf = this;
		// Initialization comes first because the callback manager, the logger and LoginManager
		// below all use the SDK.
		FacebookSdk.sdkInitialize(mActivity.getApplicationContext());
		
		callbackManager = CallbackManager.Factory.create();
		mEventLogger = AppEventsLogger.newLogger(mActivity);	
		LoginManager.getInstance().registerCallback(callbackManager,
    		    new FacebookCallback<LoginResult>() {
    		        // A plain login either reports success or, after a relogin, checks whether
    		        // publish_actions is still granted so that queued tasks can resume. A
    		        // publish-permission answer is handled in the else branch.
    		        @Override
    		        public void onSuccess(LoginResult loginResult) {
    		        	mIsOnLoginRequest = false;	
    		        	if (!mIsOnPublishRequest)
    		        	{
    		        		if (!mOnRelogin)
    		        			onLoginSuccess();
    		        		else
    		        		{
    		        			// Cleared first so that the next login result is treated as an
    		        			// ordinary login again.
    		        			mOnRelogin = false;
	    		        		// With nothing queued and no publish check pending, a relogin
	    		        		// success reports nothing at all, not even onLoginSuccess.
	    		        		if (mIsAwaitinForPublishAccess || 
	    		        				mTasksAwaitingPublishing.size() > 0)
	    		        			checkForPublishAccess();
    		        		}
    		        	}
    		        	else
    		        	{
    		        		mIsOnPublishRequest = false;
    		        		// Only permissions granted by this login are in the set, so a
    		        		// publish_actions grant held from an earlier login does not count
    		        		// here.
    		        		Set<String> permissions = loginResult.getRecentlyGrantedPermissions();
    		        		loginResult.getRecentlyDeniedPermissions();
    		        		if (permissions.contains("publish_actions"))
    		        		{
		        				// Queued tasks run before onAccessAllowed.
		        				executeTasksAwaitingPublishing();
		        				mSelf.onAccessAllowed();
    		        		}
    		        		else
    		        			mSelf.onAccessDenied();
    		        	}
    		        }

    		        // A cancelled publish request reports denial; a cancelled login reports
    		        // failure with an empty message.
    		        @Override
    		        public void onCancel() {
    		        	mIsOnLoginRequest = false;
    		        	mOnRelogin = false;
    		        	
    		        	if (mIsOnPublishRequest)
    		        	{
    		        		mSelf.onAccessDenied();
    		        		mIsOnPublishRequest = false;
    		        	}
    		        	else
    		        		onLoginFailed("");
    		        }

    		        // Errors are split the same way as cancels, except that a failed login also
    		        // gets the exception message.
    		        @Override
    		        public void onError(FacebookException exception) {
    		        	mIsOnLoginRequest = false;
    		        	mOnRelogin = false;
    		        	
    		        	if (mIsOnPublishRequest)
    		        	{
    		        		mSelf.onAccessDenied();
    		        		mIsOnPublishRequest = false;
        		        }
    		        	else
    		        	{
	    		        	String aError = exception.getMessage();
	    		        	// Logging out clears the current token, so the next loginFacebook
	    		        	// opens the dialog instead of reporting success with a stale token.
	    		        	LoginManager.getInstance().logOut();
	    		        	onLoginFailed(aError); 
    		        	}
    		        }
    		    });
		
		// Ignores profile changes; it is kept so that onDestroy can stop it.
		mProfileTracker = new ProfileTracker() {
		    @Override
		    protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
		    }
		};
	}
	
	/**
	 * Builds a Graph request without running it, for the me/friends edge when isForGame is true or
	 * /me/invitable_friends otherwise. The callers run it with executeAndWait. The fields are
	 * joined into one comma-separated "fields" parameter so a single call returns id, names,
	 * gender and picture.
	 */
	private GraphRequest createFriendRequest(AccessToken token, boolean isForGame)
	{
		Log.i("GameActivity","FacebookDaldaren::createFriendRequest");
		String aEdge = "";
		if (isForGame)
			aEdge = "me/friends";
		else
			aEdge = "/me/invitable_friends";  
		GraphRequest.Callback callback = new GraphRequest.Callback() {
			public void onCompleted(GraphResponse response) {
					
			}
		};
		GraphRequest request = new GraphRequest(token, aEdge);
		// Create set for merge all field in one request.
        Set<String> fields = new HashSet<>();
        String[] requiredFields = new String[] {
        		"id",
                "first_name",
                "last_name",
                "gender",
                "picture",
        };
        fields.addAll(Arrays.asList(requiredFields));

        Bundle parameters = request.getParameters();
        parameters.putString("fields", TextUtils.join(",", fields));
        request.setParameters(parameters);
        return request;
	}
	
	/**
	 * Starts the two-stage friend load: friends who have the app first, then invitable friends.
	 * Each call ends with exactly one onSendFriendCompleted, from whichever stage stops it.
	 */
	public static void requestFriends()
	{
		mSelf.requestMyAppFacebookFriendsWithAppInstalled();
	}
	
	/**
	 * Returns the current token string, or the literal "error" when no token exists, so callers
	 * must compare against that value rather than null.
	 */
	public static String requestAccessToken()
	{
		return mSelf.getAccessToken();
	}
	
	private String getAccessToken()
	{
		String aTokenString = "error";
		AccessToken curToken = AccessToken.getCurrentAccessToken();
		if (curToken != null)
		{
			curToken = AccessToken.getCurrentAccessToken();
			aTokenString = curToken.getToken();
		}
		return aTokenString;
	}
		
	private void requestMyAppFacebookFriendsWithAppInstalled()
	{		
		// loginFacebook only posts a runnable to the UI thread, so the request below starts
		// without waiting for the login to finish.
		if (AccessToken.getCurrentAccessToken() == null)
		{
			// User is not logged in
			loginFacebook();
		}
		class MyRequest extends AsyncTask<Void, Void, GraphResponse>
		{
			
			/**
			 * Runs on a background thread and blocks until the Graph call returns.
			 */
			@Override
			protected GraphResponse doInBackground(Void... params) {
				
				//process on separate thread
				GraphRequest aFriendsRequest = createFriendRequest(AccessToken.getCurrentAccessToken(), true);
				return aFriendsRequest.executeAndWait();

			}
			/**
			 * Runs on the UI thread, so the friend callbacks are always invoked there.
			 */
			@Override
			protected void onPostExecute(GraphResponse response)
			{
				//process request complete
				if (response.getError() != null)
				{
					// Error details go to onSendFriendCompleted's path directly, so the invitable
					// stage never runs after a failed first stage.
					sendFBError(response);
					
					Log.i("GameActivity","FacebookDaldaren::requestMyAppFacebookFriendsWithAppInstalled request complete error: " + response.getError().toString());
					onSendFriendCompleted();
				}
				else
				{
					// getResults returns null when the body has no data array. In that case no
					// friend is sent, but the invitable stage still starts.
					JSONArray aFriends = getResults(response);
					
					if (aFriends != null)
					{
						int aSize = aFriends.length();
						for (int i = 0; i < aSize; ++i)
						{
							SocialUserData aFb = new SocialUserData();
							// A JSON error inside one entry keeps the fields already read, and
							// that partly filled user is still sent below.
							try {
								JSONObject aData = aFriends.getJSONObject(i);
								if (aData.has("first_name"))
									aFb.mFirstName = aData.getString("first_name");
								if (aData.has("id"))
									aFb.mId = aData.getString("id");
								if (aData.has("last_name"))
									aFb.mLastName = aData.getString("last_name");
		                        if(aData.has("gender"))
		                            aFb.mGender = aData.getString("gender");
		                        
								if (aData.has("picture"))
								{
									JSONObject aPicture = aData.getJSONObject("picture");
									// The picture URL sits at picture.data.url. A picture object
									// without data leaves mPhotoUrl unset.
									if (aPicture.has("data"))
									{
										JSONObject aPictureData = aPicture.getJSONObject("data");
										if (aPictureData != null)
											aFb.mPhotoUrl = aPictureData.getString("url");
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// Entries from this stage are marked false, which sets them apart from
							// the invitable entries sent by the second stage.
							aFb.mInviteable = false;
							onSendFriendData(aFb);
						}
					}
		
					// Starts only after every entry of this stage has been sent, so the game
					// receives app friends before invitable ones.
					requestInviteableFriends(); 
				}
			}
		};
		
		MyRequest aNewRequest = new MyRequest();
		aNewRequest.execute(new Void[]{null, null, null});
		
	}
	

	/**
	 * Second stage of the friend load. It sends each invitable friend with only id, photo URL and
	 * first name filled, then reports onSendFriendCompleted once on every path.
	 */
	private void requestInviteableFriends()
	{
		if (AccessToken.getCurrentAccessToken() == null)
		{
			// User is not logged in
			loginFacebook();
		}
		class MyRequest extends AsyncTask<Void, Void, GraphResponse>
		{
								
			@Override
			protected GraphResponse doInBackground(Void... params) {
				
				//process on separate thread
				final GraphRequest aFriendsRequest = createFriendRequest(AccessToken.getCurrentAccessToken(), false);
				return aFriendsRequest.executeAndWait();
				
			}
			@Override
			protected void onPostExecute(GraphResponse response)
			{
				//process request complete
				if (response.getError() != null)
				{
					sendFBError(response);
					
					Log.i("GameActivity","FacebookDaldaren::requestInviteableFriends request complete error: " + response.getError().toString());
					onSendFriendCompleted();
				}
				else
				{
					try 
					{
						JSONArray aData = getResults(response);
						JSONObject aFBFriendData;
						// A missing data array counts as zero entries, so the loop is skipped and
						// completion is still reported.
						int aSize = aData != null ? aData.length() : 0;
						for (int i = 0; i < aSize; ++i)
						{
							aFBFriendData = aData.getJSONObject(i);
							SocialUserData aFb = new SocialUserData();
							if (aFBFriendData.has("id"))
								aFb.mId = aFBFriendData.getString("id");
							// The photo URL is set only when the whole picture.data.url path
							// exists.
							if (aFBFriendData.has("picture") && aFBFriendData.getJSONObject("picture").has("data") && aFBFriendData.getJSONObject("picture").getJSONObject("data").has("url"))
							{
								JSONObject aPicture = aFBFriendData.getJSONObject("picture");
								if (aPicture.has("data"))
								{
									JSONObject aPictureData = aPicture.getJSONObject("data");
									if (aPictureData.has("url"))
										aFb.mPhotoUrl = aPictureData.getString("url");
								}
							}
							if (aFBFriendData.has("first_name"))
								aFb.mFirstName = aFBFriendData.getString("first_name");
							// Invitable entries are marked true and given the gender "male"
							// whatever the response holds, since gender is not read for them.
							aFb.mInviteable = true;
							aFb.mGender = "male";
							onSendFriendData(aFb);
						}
					} 
					catch (JSONException e) 
					{
						// A JSON error stops the loop. Users already sent stay sent, and
						// completion is still reported once through this early return.
						Log.i("GameActivity","FacebookDaldaren::requestInviteableFriends exception: "  + e.toString());
						onSendFriendCompleted();
						return;
					}
					onSendFriendCompleted();
				}
				
			}
		};
		MyRequest aNewRequst = new MyRequest();
		aNewRequst.execute(new Void[]{null, null, null});
		
	}
	
	/**
	 * Returns the top-level "data" array. When that field is missing or not an array, it logs the
	 * error and returns null.
	 */
	private JSONArray getResults(GraphResponse response) {
		
		JSONArray result = null;
		JSONObject jsonObject = response.getJSONObject();

		try {
			result = jsonObject.getJSONArray("data");
		} catch (JSONException e) {
			Log.i("GameActivity",e.toString());
		}

		return result;
	}
		
	/**
	 * Loads the user's profile and then the picture URL, both inside one background task, and then
	 * starts requestBusinessToken. The profile goes to onSendUserData. A Graph error on either
	 * call sets mFailed, which turns the result into onLoginFailed.
	 */
	public static void makeMeRequest()
	{
		if (AccessToken.getCurrentAccessToken() == null)
		{
			// User is not logged in
			loginFacebook();
		}
		class SelfRequest extends AsyncTask<Void, Void, SocialUserData>
		{
			protected boolean mFailed = false;	
			protected boolean mRelogin = false;
			
			@Override
			protected SocialUserData doInBackground(Void... params) {
				
				//process on separate thread
				GraphRequest request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(), null);
				GraphResponse aResponse = request.executeAndWait();
				SocialUserData aUserData = new SocialUserData();
				FacebookRequestError aError = aResponse.getError();
				if (aError != null)
				{
					Log.i("GameActivity","FacebookDaldaren::makeMeRequest request complete error: " + aResponse.getError().toString());
					mFailed = true;
				}
				else
				{
					JSONObject aGraphResponse = aResponse.getJSONObject();

			        try {
			        	if(aGraphResponse.has("first_name"))
			        		aUserData.mFirstName = aGraphResponse.getString("first_name");
			        	// The full "name" value is stored in mMiddleName.
			        	if(aGraphResponse.has("name"))	
			                aUserData.mMiddleName = aGraphResponse.getString("name");
			        	if(aGraphResponse.has("last_name"))
			                aUserData.mLastName = aGraphResponse.getString("last_name");
			        	if(aGraphResponse.has("gender"))
			                aUserData.mGender = aGraphResponse.getString("gender");
			        	if(aGraphResponse.has("id"))
			                aUserData.mId = aGraphResponse.getString("id");
			        	if(aGraphResponse.has("email"))
			                aUserData.mEMail = aGraphResponse.getString("email");
			        	Bundle aPictureParams = new Bundle();
			        	// With redirect=false, /me/picture answers with JSON holding data.url
			        	// instead of the image bytes.
			        	aPictureParams.putBoolean("redirect", false);
			        	GraphRequest aPictureRequest = new GraphRequest(AccessToken.getCurrentAccessToken(), "/me/picture", aPictureParams, HttpMethod.GET, null);
			        	GraphResponse aPictureResponse = aPictureRequest.executeAndWait();
			        	aError = aPictureResponse.getError();
			        	if (aError != null)
			        	{
			        		mFailed = true;
			        		Log.i("GameActivity","FacebookDaldaren::makeMeRequest image request complete error: " + aError.toString());
							// Returning here skips requestBusinessToken, and onPostExecute
							// discards the partly filled user because mFailed is set.
							return aUserData;
			        	}
			        	JSONObject aPictureResponseJSON = aPictureResponse.getJSONObject();
			        	if (aPictureResponseJSON != null)
			        	{
			        		try
			        		{
			        			JSONObject aPictureData = aPictureResponseJSON.getJSONObject("data");
			        			if (aPictureData != null)
			        				if (aPictureData.has("url"))
			        					aUserData.mPhotoUrl = aPictureData.getString("url");
			        			
			        		}
			        		catch (JSONException exception) {
			        			Log.i("GameActivity","FacebookDaldaren::makeMeRequest image request json error: " + exception.toString());
			        		}
			        	}
			        } catch (JSONException e) {
			        	Log.i("GameActivity","FacebookDaldaren::makeMeRequest request complete error: " + e.toString());
			        }
			        // Reached even when the profile JSON failed to parse. Its result arrives
			        // separately through onSendBusinessToken.
			        requestBusinessToken();
				}
				return aUserData;
			}
			
			@Override
			protected void onPostExecute(SocialUserData userData)
			{
				// mRelogin is only set to false in this class, so a failure here always reaches
				// onLoginFailed.
				if (mFailed)
				{
					if(!mRelogin)
						mSelf.onLoginFailed("makeMeRequest failed");
				}
				else
					mSelf.onSendUserData(userData);
			}
		};
		
		SelfRequest aNewRequest = new SelfRequest();
		aNewRequest.execute(new Void[]{null, null, null});
	
	}

	/**
	 * Starts every queued task in the order it was added, and each task handles its own errors. A
	 * task that fails again with a relogin code queues a fresh copy from its onPostExecute, which
	 * runs after the clear below, so that copy is kept.
	 */
	protected void executeTasksAwaitingPublishing()
	{
		// The list is cleared after the loop, so a task is never executed twice.
		for (int i = 0; i < mTasksAwaitingPublishing.size(); ++i)
			mTasksAwaitingPublishing.get(i).execute(new Void[]{null, null, null});
		mTasksAwaitingPublishing.clear();
	}

	/**
	 * Queues the task and marks a relogin, so the next successful login runs checkForPublishAccess
	 * instead of reporting onLoginSuccess. The queued task runs once publish_actions is found
	 * granted or a login result grants it. While mOnRelogin is set, loginFacebook opens the login
	 * even with an unexpired token, since the server refused that token.
	 */
	protected void initRelogin(AsyncTask<Void, Void, GraphResponse> task)
	{
		mSelf.mTasksAwaitingPublishing.add(task);
		mSelf.mOnRelogin = true;
		loginFacebook();	
	}
	
	/**
	 * POSTs to the graph path actionUrl with a single parameter whose name is objectName and whose
	 * value is params. For example, actionUrl "me/x:y", objectName "cake" and params "p" send
	 * cake=p to me/x:y. Success reports nothing; errors other than relogin codes are only logged.
	 */
	public static void createGraphPostRequest(String actionUrl, String objectName, String params)
	{
		if (AccessToken.getCurrentAccessToken() == null)
		{
			// User is not logged in
			loginFacebook();
		}
		class MyRequest extends AsyncTask<Void, Void, GraphResponse>
		{
			protected String mGraphObject;
			protected String mGraphAction;
			protected String mObjParams;
			
			MyRequest(String obj, String action, String params)
			{
				mGraphObject = obj;
				mGraphAction = action;
				mObjParams = params;
			}
			
			@Override
			protected GraphResponse doInBackground(Void... data) {
				
				//process on separate thread
				Bundle params = new Bundle();
				params.putString(mGraphObject, mObjParams);
				GraphRequest request = new GraphRequest(AccessToken.getCurrentAccessToken(), mGraphAction, params, HttpMethod.POST, null);
				
				return request.executeAndWait();
			

			}
			@Override
			protected void onPostExecute(GraphResponse response)
			{
				//process request complete
				FacebookRequestError aError = response.getError();
				if (aError != null)
				{
					mSelf.sendFBError(response);
					if (isReloginNeed(aError.getErrorCode()))
					{
						// A new copy is queued because this instance has already executed and an
						// AsyncTask cannot run twice.
						mSelf.initRelogin(new MyRequest(mGraphObject, mGraphAction, mObjParams));
					}	
					else
						Log.i("GameActivity","createGraphPostRequest error: " + aError.toString());
				}
			}
		};
		
		// Arguments are passed in the constructor's order (object, action, params), not the
		// method's.
		MyRequest publishRequest = new MyRequest(objectName, actionUrl, params);
		// Without a token, or with an expired one, the request is only queued. It runs once
		// publish_actions is found granted or a later login grants it.
		if (AccessToken.getCurrentAccessToken() != null && !AccessToken.getCurrentAccessToken().isExpired())
			publishRequest.execute(new Void[]{null, null, null});
		else
			mSelf.mTasksAwaitingPublishing.add(publishRequest);
	}
	
	/**
	 * Posts a link story to me/feed. It reports onSendWallPostSuccess with the new post id, or
	 * onSendWallPostFailed on a Graph error without a relogin code or on a response without an id.
	 */
	public static void createPostRequest(String photoUrl, String header, String text, String comment, 
			String link, String projName, String fbAction, String viralCode, String postType)
	{
		Log.i("GameActivity","FacebookDaldaren::createPostRequest");
		if (AccessToken.getCurrentAccessToken() == null)
		{
			// User is not logged in
			loginFacebook();
		}
		class MyRequest extends AsyncTask<Void, Void, GraphResponse>
		{
			protected String mImageUrl;
			protected String mTitle;
			protected String mText;
			protected String mComment;
			protected String mLink;
			protected String mProjName;
			protected String mActions;
			protected String mCode;
			protected String mType;
			
			MyRequest(String url, String title, String text, String comment, String link, String projName, String action, String code, String type)
			{
				mImageUrl = url;
				mTitle = title;
				mText = text;
				mComment = comment;
				mLink = link;
				mProjName = projName;
				mActions = action;
				mCode = code;
				mType = type;
			}
			
			/**
			 * Runs on a background thread, so getLastInputText below is read off the UI thread.
			 */
			@Override
			protected GraphResponse doInBackground(Void... params) {
				
				//process on separate thread
				AccessToken token = AccessToken.getCurrentAccessToken();
				Bundle postParams = new Bundle();
				
				postParams.putString("name", mTitle);
    	    	postParams.putString("caption", mProjName);
    	    	postParams.putString("description", mText);
    	    	// An empty comment is sent as an empty message. Any other comment is replaced by
    	    	// the activity's last input text, so the comment text passed in is never posted
    	    	// itself.
    	    	if ("".equals(mComment))
    	    		postParams.putString("message", mComment);
    	    	else
    	    	{
	    	    	String lastText = mActivity.getLastInputText();
	    	    	postParams.putString("message", lastText);
    	    	}
    	    	postParams.putString("link", mLink);
    	    	postParams.putString("picture", mImageUrl);
    	    	postParams.putString("actions", mActions);

				GraphRequest aShareRequest = new GraphRequest(
				    token, "me/feed", postParams, 
				    HttpMethod.POST, null);
				Log.i("GameActivity","FacebookDaldaren::createPostRequest doInBackground before execute and wait");
				Log.i("GameActivity",mImageUrl);
				GraphResponse aResponse = aShareRequest.executeAndWait();
								
				Log.i("GameActivity","FacebookDaldaren::createPostRequest doInBackground after execute and wait");
				return aResponse;
			

			}
			@Override
			protected void onPostExecute(GraphResponse response)
			{
				//process request complete
				Log.i("GameActivity","FacebookDaldaren::createPostRequest onCompleteStart");
				FacebookRequestError aError = response.getError();
				if (aError != null)
				{
					mSelf.sendFBError(response);
					if (isReloginNeed(aError.getErrorCode()))
					{
						// All nine fields are copied because the queued copy runs later and has no
						// other source for them.
						mSelf.initRelogin(new MyRequest(mImageUrl, mTitle, mText, mComment, mLink, mProjName, mActions, mCode, mType));
					}	
					else
					{
						String myString = "FacebookDaldaren::createPost request complete error ";
						myString += response.getError().toString();
						Log.i("GameActivity",myString);
						mSelf.onSendWallPostFailed();
					}
				}
				else
				{
					//no error, the response holds the post JSON
					JSONObject aObject = response.getJSONObject();
					try 
					{
						Log.i("GameActivity","FacebookDaldaren::createPostRequest onComp");
						String aPostId = aObject.getString("id");
						// True for any non-empty comment, which is the same case in which the last
						// input text was posted as the message.
						boolean hasComment = !mComment.isEmpty();
						mSelf.onSendWallPostSuccess(mCode, mType, aPostId, hasComment);
								
					} catch (JSONException e) 
					{
						Log.i("GameActivity","FacebookDaldaren::createPostRequest exception to get post id: " + e.toString());
						mSelf.onSendWallPostFailed();
					}
					
				}
			}
		};
		
		// Only an unexpired token runs the post at once; otherwise the post waits in the queue for
		// a later login or permission check.
		MyRequest publishRequest = new MyRequest(photoUrl, header, text, comment, link, projName, fbAction, viralCode, postType);
		if (AccessToken.getCurrentAccessToken() != null && !AccessToken.getCurrentAccessToken().isExpired())
			publishRequest.execute(new Void[]{null, null, null});
		else
			mSelf.mTasksAwaitingPublishing.add(publishRequest);
	}
	
	
	/**
	 * GETs objUrl. If the data array is non-empty it reports onRequestedObjExists with the first
	 * entry's id, otherwise onCreateRequestedObj; requestType is passed through unchanged. For
	 * example, data [{"id":"12"},{"id":"34"}] reports "12". Unlike the post methods, it runs at
	 * once even with an expired token.
	 */
	public static void checkObjExists(String objUrl, int requestType) 
	{
		if (AccessToken.getCurrentAccessToken() == null)
		{
			// User is not logged in
			loginFacebook();
		}
		class MyRequest extends AsyncTask<Void, Void, GraphResponse>
		{
			String mCommand;
			int mRequestType;
			MyRequest(String command, int type)
			{
				mCommand = command;
				mRequestType = type;
			}
			
			@Override
			protected GraphResponse doInBackground(Void... params) {
				
				//process on separate thread
				GraphRequest aRequest = new GraphRequest(AccessToken.getCurrentAccessToken(), mCommand, 
						null, HttpMethod.GET, null);
				GraphResponse aResponse = aRequest.executeAndWait();
								
				return aResponse;
			

			}
			@Override
			protected void onPostExecute(GraphResponse response)
			{
				//process request complete
				Log.i("GameActivity","FacebookDaldaren::createPostRequest onCompleteStart");
				FacebookRequestError aError = response.getError();
				if (aError != null)
				{
					mSelf.sendFBError(response);
					if (isReloginNeed(aError.getErrorCode()))
					{
						// The rebuilt copy waits in the queue, so the game hears nothing until a
						// later permission check runs it.
						mSelf.initRelogin(new MyRequest(mCommand, mRequestType));
					}	
					else
					{
						mSelf.onGameRequestFailed(aError.toString());
						Log.i("GameActivity","FacebookDaldaren::createPostRequest request complete error: " + aError.toString());
					}
				}
				else
				{
					JSONObject aObject = response.getJSONObject();
					try 
					{
						JSONArray aData = aObject.getJSONArray("data");	
						int aDataSize = aData.length();
						if (aDataSize > 0)
						{
							String aId = aData.getJSONObject(0).getString("id");
							mSelf.onRequestedObjExists(aId, mRequestType);
						}
						else
							mSelf.onCreateRequestedObj(mRequestType);
					} catch (JSONException e) 
					{
						// A missing data array or id is only logged, so neither callback fires and
						// the caller gets no answer for this requestType.
						Log.i("GameActivity","FacebookDaldaren::createPostRequest exception to get post id: " + e.toString());
					}
					
				}
			}
		};
		
		MyRequest publishRequest = new MyRequest(objUrl, requestType);
		publishRequest.execute(new Void[]{null, null, null});
	}
		
	
	/**
	 * POSTs params as the single "object" parameter to url and reports the new object's id through
	 * onRequestedObjExists, the same callback checkObjExists uses for an existing object, so
	 * callers treat both cases alike.
	 */
	public static void createRequestObj(String url, String params, int requestType)
	{
		if (AccessToken.getCurrentAccessToken() == null)
		{
			loginFacebook();
		}
		class MyRequest extends AsyncTask<Void, Void, GraphResponse>
		{
			protected String mCommand;
			protected String mParameters;
			protected int mRequestType;
			
			MyRequest(String command, String parameters, int type)
			{
				mCommand = command;
				mParameters = parameters;
				mRequestType = type;
			}
			
			@Override
			protected GraphResponse doInBackground(Void... params) {
				
				//process on separate thread
				Bundle postParams = new Bundle();
				
				postParams.putString("object", mParameters);

				GraphRequest aObjectRequest = new GraphRequest(
				    AccessToken.getCurrentAccessToken(), mCommand, postParams, 
				    HttpMethod.POST, null);
				GraphResponse aResponse = aObjectRequest.executeAndWait();
								
				return aResponse;
			

			}
			@Override
			protected void onPostExecute(GraphResponse response)
			{
				//process request complete
				Log.i("GameActivity","FacebookDaldaren::createRequestObj onCompleteStart");
				FacebookRequestError aError = response.getError();
				if (aError != null)
				{
					mSelf.sendFBError(response);
					Log.i("GameActivity","FacebookDaldaren::createRequestObj: " + aError.toString());
					if (isReloginNeed(aError.getErrorCode()))
					{
						mSelf.initRelogin(new MyRequest(mCommand, mParameters, mRequestType));
					}	
					else
						mSelf.onGameRequestFailed(aError.toString());
				}
				else
				{
					JSONObject aObject = response.getJSONObject();
					try 
					{
						String aId = aObject.getString("id");
						mSelf.onRequestedObjExists(aId, mRequestType);
					} catch (JSONException e) 
					{
						// A response without an id is only logged, and no callback fires.
						Log.i("GameActivity","FacebookDaldaren::createRequestObj exception to get post id: " + e.toString());
					}			
				}
			}
		};
		MyRequest publishRequest = new MyRequest(url, params, requestType);
		publishRequest.execute(new Void[]{null, null, null});
	}
	
	/**
	 * Shows a game request dialog on the UI thread for the ids in tos, with data as the object id.
	 * A successful send reports its request id to onSetRequestId with requestType; a cancel is
	 * only logged, and an error goes to onGameRequestFailed.
	 */
	public static void showRequestDialog(String[] tos, String message, String action, String data, final int requestType)
	{
		final class MyRunnable implements Runnable
		{
			public String mActionName;
			public int mRequestType;
			public String mRequestText;
			public String mObjectName;
			public String[] mUsersId;
			
			
			public void run()
			{			
				GameRequestContent.Builder contentBuilder = new GameRequestContent.Builder();
				contentBuilder.setMessage(mRequestText);
				// Recipients are joined with commas, so {"1","2"} becomes "1,2".
				contentBuilder.setTo(TextUtils.join(",", mUsersId));
				GameRequestContent.ActionType type = GameRequestContent.ActionType.ASKFOR;
				// Only the exact string "send" selects SEND; any other action value, including
				// "Send", keeps ASKFOR.
				if (mActionName.equals("send"))
					type = GameRequestContent.ActionType.SEND;
				contentBuilder.setActionType(type);
				contentBuilder.setObjectId(mObjectName);	
				GameRequestContent contentRequest = contentBuilder.build();
				GameRequestDialog requestDialog = new GameRequestDialog(mActivity);	
				// The result arrives through onActivityResult and callbackManager, so the activity
				// must forward its results for this callback to fire.
				requestDialog.registerCallback(mSelf.callbackManager, new FacebookCallback<GameRequestDialog.Result>() {
				    @Override
				    public void onSuccess(GameRequestDialog.Result result) {
				    	String requestId = result.getRequestId();
				    	mSelf.onSetRequestId(requestId, mRequestType);
				    }

				    @Override
				    public void onCancel() {
				    	Log.i("GameActivity","FacebookDaldaren::showRequestDialog user canceled");
				    }

				    @Override
				    public void onError(FacebookException error) {
				    	Log.i("GameActivity","FacebookDaldaren::showRequestDialog exception: " + error.toString());
				    	mSelf.onGameRequestFailed(error.toString());
				    }
				});
				// When the dialog cannot be shown, this is only logged and the game receives no
				// callback.
				if (GameRequestDialog.canShow())
					requestDialog.show(contentRequest);
				else
					Log.i("GameActivity","FacebookDaldaren::showRequestDialog can not show game request dialog");
			}
		}
		
		
		MyRunnable requestRun = new MyRunnable();
		requestRun.mUsersId = tos;
		requestRun.mActionName = action;
		requestRun.mRequestText = message;
		requestRun.mObjectName = data;
		requestRun.mRequestType = requestType;
		mActivity.runOnUiThread(requestRun);
	}
	
	public static void postOnFriendWall(String usersId, String imageUrl, String title, String text, 
			String comment, String link, String projName, String appId)
	{
	}
	
	/**
	 * Runs the same dialog flow as showRequestDialog, without an action type or object. On
	 * success, every invited id is paired with the dialog's single request id. For ids {"a","b"}
	 * and request id "r", onSendInvitedFriends gets {"r","r"} and {"a","b"}.
	 */
	public static void inviteFriendDialog(String[] ids, String text)
	{
		final class MyRunnable implements Runnable
		{
			public String[] mUsersId;
			public String mRequestText;
			
			public void run()
			{
				GameRequestContent.Builder contentBuilder = new GameRequestContent.Builder();
				contentBuilder.setMessage(mRequestText);
				contentBuilder.setTo(TextUtils.join(",", mUsersId));
				GameRequestContent contentRequest = contentBuilder.build();
				GameRequestDialog requestDialog = new GameRequestDialog(mActivity);	
				requestDialog.registerCallback(mSelf.callbackManager, new FacebookCallback<GameRequestDialog.Result>() {
				    @Override
				    public void onSuccess(GameRequestDialog.Result result) {
				        String[] sendArray = new String[mUsersId.length];
				        for (int i = 0; i < mUsersId.length; ++i)
				        {
				        	sendArray[i] = result.getRequestId();
				        }
				        mSelf.onSendInvitedFriends(sendArray, mUsersId);
				    }

				    @Override
				    public void onCancel() {
				        Log.i("GameActivity","FacebookDaldaren::inviteFriendDialog user canceled");
				    }

				    @Override
				    public void onError(FacebookException error) {
				    	Log.i("GameActivity","FacebookDaldaren::inviteFriendDialog exception: " + error.toString());
				    	mSelf.onGameRequestFailed(error.toString());
				    }

				});
				if (GameRequestDialog.canShow())
					requestDialog.show(contentRequest);
				else
					Log.i("GameActivity","FacebookDaldaren::inviteFriendDialog can not show game request dialog");
			}	
		}
		
		MyRunnable newRun = new MyRunnable();
    	newRun.mUsersId = ids;
    	newRun.mRequestText = text;
			
		mActivity.runOnUiThread(newRun);
	}
	
	
	public boolean checkPermissions()
	{
		return false;
	}
	
	/**
	 * Starts a publish_actions login unless there is no token, it is expired, or a login is
	 * already running. Both flags are set before the login starts, so the callback treats the
	 * result as a permission grant.
	 */
	public void requestPermissions()
	{
				if (AccessToken.getCurrentAccessToken() == null)
				{
					// User is not logged in
					loginFacebook();
				}
				final class MyRunnable implements Runnable
				{
					public void run()
					{
						// With a null token this returns through aExpired, even after the
						// loginFacebook call above has posted its own login.
						AccessToken aToken = AccessToken.getCurrentAccessToken();
						boolean aExpired = aToken == null || aToken.isExpired();
						if (aExpired == true || 
								mIsOnLoginRequest == true)
							return;
						
						// Both flags are set on the UI thread before the SDK call, so the callback
						// sees them when the result arrives.
						mIsOnLoginRequest = true;
						mIsOnPublishRequest = true;
												
						LoginManager.getInstance().logInWithPublishPermissions(
							    mActivity, 
							    Arrays.asList("publish_actions"));
						
					}
				}
				
				MyRunnable newRun = new MyRunnable();
				mActivity.runOnUiThread(newRun);
			
	}
	
	/**
	 * Reads me/permissions. If publish_actions is listed with status "granted", the queued tasks run
	 * and onAccessAllowed is reported; otherwise publish permission is requested. A JSON error is
	 * only logged.
	 */
	public static void checkForPublishAccess()
	{
		if (AccessToken.getCurrentAccessToken() == null)
		{
			// User is not logged in
			loginFacebook();
		}
		
		class MyRequest extends AsyncTask<Void, Void, GraphResponse>
		{
			
			MyRequest()
			{
			}
			
			@Override
			protected GraphResponse doInBackground(Void... params) {
				
				//process on separate thread
				AccessToken token = AccessToken.getCurrentAccessToken();
				GraphRequest aPermissionsRequest = new GraphRequest(
				    token, "me/permissions");
	
				return aPermissionsRequest.executeAndWait();
			

			}
			@Override
			protected void onPostExecute(GraphResponse response)
			{
				//process request complete
				Log.i("GameActivity","FacebookDaldaren::checkPublishAccess onCompleteStart");
				FacebookRequestError aError = response.getError();
				if (aError != null)
				{
					mSelf.sendFBError(response);
					if (isReloginNeed(aError.getErrorCode()))
					{
						// The rebuilt check is queued like the other tasks. The relogin's success
						// starts a fresh check, and this copy runs when that check finds the
						// grant.
						mSelf.initRelogin(new MyRequest());
					}	
					else
						Log.i("GameActivity","FacebookDaldaren::checkPublishAccess request complete error: " + aError.toString());
				}
				else
				{
					JSONObject aObject = response.getJSONObject();
					try 
					{
						JSONArray aData = aObject.getJSONArray("data");	
						int aDataSize = aData.length();
						for (int i = 0; i < aDataSize; ++i)
						{
							// Each entry has the form {"permission":..., "status":...}. For
							// example,
							// [{"permission":"email","status":"granted"},{"permission":"publish_actions","status":"declined"}]
							// has no match and falls through to requestPermissions.
							String aStatus = aData.getJSONObject(i).getString("status");
							String aPermission = aData.getJSONObject(i).getString("permission");
							if (aStatus.equals("granted") && aPermission.equals("publish_actions"))
							{
								mSelf.executeTasksAwaitingPublishing();
								mSelf.onAccessAllowed();
								return;
							}
						}
						//access denied
						mSelf.requestPermissions();
						return;
						
					} catch (JSONException e) 
					{
						Log.i("GameActivity","FacebookDaldaren::checkPublishAccess exception to get post id: " + e.toString());
					}
					
				}
			}
		};
		
		MyRequest publishRequest = new MyRequest();
		// Uses the same token gate as the post methods: with no token or an expired one, the check
		// waits in the queue.
		if (AccessToken.getCurrentAccessToken() != null && !AccessToken.getCurrentAccessToken().isExpired())
			publishRequest.execute(new Void[]{null, null, null});
		else
			mSelf.mTasksAwaitingPublishing.add(publishRequest);
	}
	
	
	/**
	 * Reads the app node "/" plus the application id and reports its namespace. onSendNamespace is
	 * called exactly once, with "" on a Graph error or when the field is missing.
	 */
	public static void requestAppInfo()
	{
		
		if (AccessToken.getCurrentAccessToken() == null)
		{
			// User is not logged in
			loginFacebook();
		}
		
		class MyRequest extends AsyncTask<Void, Void, GraphResponse>
		{
			
			@Override
			protected GraphResponse doInBackground(Void... params) {
				
				//process on separate thread
				AccessToken aCurAppToken = AccessToken.getCurrentAccessToken();
				String aAppId = FacebookSdk.getApplicationId();
				Log.i("GameActivity","requestAppInfo appId: " + aAppId);
				// The path is the app id with a slash in front; an id of "123" gives "/123".
				GraphRequest request = new GraphRequest(aCurAppToken, "/" + aAppId, null, HttpMethod.GET, null);
				
				return request.executeAndWait();

			}
			@Override
			protected void onPostExecute(GraphResponse response)
			{
				//process request complete
				if (response.getError() != null)
				{
					mSelf.sendFBError(response);
					mSelf.onSendNamespace("");
				}
				else
				{
					JSONObject aGraphResponse = response.getJSONObject();

					try {
						String appNamespace = aGraphResponse.getString("namespace");
						mSelf.onSendNamespace(appNamespace);
					} catch (JSONException e) 
					{
						Log.i("GameActivity","FacebookDaldaren::createPostRequest exception to get post id");
						mSelf.onSendNamespace("");
					}
					
				}
			}
		};
		MyRequest aNewRequst = new MyRequest();
		aNewRequst.execute(new Void[]{null, null, null});
	}
	
	/**
	 * Reads token_for_business from me and reports it through onSendBusinessToken exactly once,
	 * with "" on a Graph or JSON error. makeMeRequest also starts it after a profile load.
	 */
	public static void requestBusinessToken()
	{
		
		if (AccessToken.getCurrentAccessToken() == null)
		{
			// User is not logged in
			loginFacebook();
		}
		
		class MyRequest extends AsyncTask<Void, Void, GraphResponse>
		{
			
			@Override
			protected GraphResponse doInBackground(Void... params) {
				
				//process on separate thread
				AccessToken aCurAppToken = AccessToken.getCurrentAccessToken();
				String aAppId = FacebookSdk.getApplicationId();
				Log.i("GameActivity","requestAppInfo appId: " + aAppId);
				GraphRequest request = new GraphRequest(aCurAppToken, "me");
		        Set<String> fields = new HashSet<>();
		        String[] requiredFields = new String[] {
		                "token_for_business",
		        };
		        fields.addAll(Arrays.asList(requiredFields));

		        Bundle parameters = request.getParameters();
		        parameters.putString("fields", TextUtils.join(",", fields));
		        request.setParameters(parameters);
				return request.executeAndWait();
			}
			@Override
			protected void onPostExecute(GraphResponse response)
			{
				//process request complete
				if (response.getError() != null)
				{
					mSelf.sendFBError(response);
					mSelf.onSendBusinessToken("");
				}
				else
				{
					JSONObject aGraphResponse = response.getJSONObject();

					try {
						String businessToken = aGraphResponse.getString("token_for_business");
						mSelf.onSendBusinessToken(businessToken);
					} catch (JSONException e) 
					{
						Log.i("GameActivity","FacebookDaldaren::createPostRequest exception to get post id");
						mSelf.onSendBusinessToken("");
					}
					
				}
			}
		};
		MyRequest aNewRequst = new MyRequest();
		aNewRequst.execute(new Void[]{null, null, null});
	}
	
	/**
	 * Only one login dialog can run at a time, because mIsOnLoginRequest is checked and set on the
	 * UI thread. An existing, unexpired token is reported as success without showing a dialog,
	 * unless a relogin after a refused token is pending.
	 */
	public static void loginFacebook()
	{
		final class MyRunnable implements Runnable
		{
			public void run()
			{
				if (mSelf.mIsOnLoginRequest == true)
					return;
				
				AccessToken aAccess = AccessToken.getCurrentAccessToken();
				// A valid token with no relogin pending reports onLoginSuccess at once. An expired
				// token, or any token while mOnRelogin is set, opens the read-permission login.
				if (aAccess != null && !aAccess.isExpired() && !mSelf.mOnRelogin)
					mSelf.onLoginSuccess();
				else
				{
					LoginManager.getInstance().logInWithReadPermissions(mActivity, PERMISSIONS);
					// Set in the same UI-thread pass that started the dialog, so no second
					// runnable can start another login in between.
					mSelf.mIsOnLoginRequest = true;
				}
			}
		}
		
		MyRunnable newRun = new MyRunnable();
		mActivity.runOnUiThread(newRun);	
	}
	
	public static boolean isUserSecondLaunch()
	{
		return false;
	}
	
	public static void onOpenUrl(String urlPath, String refData)
	{
		Log.i("GameActivity","FacebookDaldaren::onOpenUrl start");
	}

	public static void completeTutorial(boolean success, String content)
	{
		// The success flag is sent as the string "1" or "0" with the standard completed-tutorial
		// event.
		String aParameterSuccess = "0";
		if (success)
			aParameterSuccess = "1";
		Bundle aData = new Bundle();
		aData.putString(AppEventsConstants.EVENT_PARAM_SUCCESS,aParameterSuccess);
		aData.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID,content);
		mSelf.mEventLogger.logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_TUTORIAL,aData);
	}
	
	public static void customEvent(String eventName)
	{	
		mSelf.mEventLogger.logEvent(eventName);				
	}
	
	public static void achievedLevel(String level)
	{	
		Bundle aData = new Bundle();
		aData.putString(AppEventsConstants.EVENT_PARAM_LEVEL,level);
		mSelf.mEventLogger.logEvent(AppEventsConstants.EVENT_NAME_ACHIEVED_LEVEL,aData);
	}
	
	public static void purchaseEvent(float price, String currency)
	{	
		// Currency.getInstance throws IllegalArgumentException for a code that is not ISO 4217.
		// The float is widened before BigDecimal.valueOf, so 0.99f is logged as
		// 0.9900000095367432.
		mSelf.mEventLogger.logPurchase(BigDecimal.valueOf(price), Currency.getInstance(currency));
	}

	public static void purchaseEventParams(float price, String currency, Bundle aData)
	{	
		mSelf.mEventLogger.logPurchase(BigDecimal.valueOf(price), Currency.getInstance(currency), aData);
	}

	public static void customEventWithParams(String eventName, Bundle aData)
	{	
		mSelf.mEventLogger.logEvent(eventName, aData);
	}


	public void onResume()
	{	
		// activateApp here and deactivateApp in onPause must be called from the activity's
		// matching lifecycle methods so the logger can track sessions.
		AppEventsLogger.activateApp(mActivity);
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{	
		// Without this forwarding, neither the login callback nor any game request dialog callback
		// fires.
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}
	
	public void onPause()
	{
		AppEventsLogger.deactivateApp(mActivity);
	}
	
	public void onDestroy()
	{
		mProfileTracker.stopTracking();
	} 
		
	/**
	 * read permissions requested on Facebook login
	 */
	private static final List<String> PERMISSIONS = new ArrayList<String>() {{
		add("user_friends"); 
		add("public_profile"); 
        add("email");
	}};

	/**
	 * Flattens a failed request into three strings for onSendFBError: the code, which is empty
	 * without an error; a request description such as "Graph path: me/feed; Access token: ...;
	 * Application id: ...; User id: ...; Platform: android"; and "Error type: ...; Error message:
	 * ...".
	 */
	protected void sendFBError(GraphResponse response)
	{
		GraphRequest aRequest = response.getRequest();
		String aRequestDesc = "";
		aRequestDesc +=  "Graph path: " + aRequest.getGraphPath();
		AccessToken aAccessToken = aRequest.getAccessToken();
		// Requests without a token leave out the token, application and user parts, so the
		// description goes straight from the path to the platform.
		if (aAccessToken != null)
		{
			aRequestDesc +=  "; Access token: " + aAccessToken.getToken();
			aRequestDesc +=  "; Application id: " + aAccessToken.getApplicationId();
			aRequestDesc +=  "; User id: " + aAccessToken.getUserId();
		}
		aRequestDesc +=  "; Platform: " + "android";
		String aErrorDesc = "";
		String aErrorCode = "";
		FacebookRequestError aError = response.getError();
		if (aError != null)
		{
			aErrorCode = String.valueOf(aError.getErrorCode());
			aErrorDesc += "Error type: " + aError.getErrorType();
			aErrorDesc += "; Error message: " + aError.getErrorMessage();
		}
		mSelf.onSendFBError(aErrorCode, aRequestDesc, aErrorDesc);
	}
	
	public void onSaveInstanceState(Bundle outState) 
	{
	}
	
}
