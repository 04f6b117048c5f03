package com.torletor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.daldaren.CakeStoryActivity;
import com.daldaren.gp.cakestory.R;
import com.drarivia.Engine;
import com.facebook.AccessToken;
import com.facebook.FacebookActivity;
import com.facebook.GraphRequest;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

/**
 * The shadow class swaps SocialNetworkDaldaren's callback methods for recorders, so no real
 * callback body runs in these tests.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FacebookDaldarenTest.ShadowSocialNetworkDaldaren.class)
public class FacebookDaldarenTest {

	/**
	 * A new activity for each test. answer takes the screens it started for a result and returns
	 * the results to it.
	 */
	private CakeStoryActivity mActivity;

	@Before
	public void setUp() {
		Engine.reset();
		mActivity = Engine.start();
		// The seeds use single quotes, which graph turns into double quotes, so the values here
		// cannot contain an apostrophe.
		graph("me", "{'id':'1001','first_name':'Ann','name':'Ann Lee','last_name':'Lee','gender':'female','email':'ann@x.org','token_for_business':'biz1'}");
		graph("me/picture", "{'data':{'url':'http://pic/1001'}}");
		graph("me/friends", "[{'id':'2','first_name':'Bob','gender':'male'},{'id':'3','first_name':'Cid','gender':'female'}]");
		graph("/me/invitable_friends", "[{'id':'tok4','first_name':'Dan','picture':{'data':{'url':'http://pic/4'}}}]");
		// The app node is keyed by the facebook_app_id string resource. requestAppInfo reads its
		// namespace, cakestory.
		graph(mActivity.getString(R.string.facebook_app_id), "{'namespace':'cakestory'}");
	}

	private void graph(String path, String json) {
		GraphRequest.setNode(mActivity, path, json.replace('\'', '"'));
	}

	/** Answers the Facebook screen the activity opened, as Android hands the answer back. */
	private void answer(int resultCode, Intent data) throws Exception {
		ShadowActivity.IntentForResult[] aScreen = new ShadowActivity.IntentForResult[1];
		// The one-element array lets the lambda keep the screen it found. Engine.until must see a
		// screen started for a result, and that screen must be FacebookActivity.
		assertTrue(Engine.until(() -> (aScreen[0] = shadowOf(mActivity).getNextStartedActivityForResult()) != null));
		assertEquals(FacebookActivity.class.getName(), aScreen[0].intent.getComponent().getClassName());
		// Hands the result back with the screen's own requestCode, the way Android returns it.
		mActivity.onActivityResult(aScreen[0].requestCode, resultCode, data);
	}

	private void login(long expiresIn) throws Exception {
		FacebookDaldaren.loginFacebook();
		// The expiry is passed to the login screen's answer. login(0) gives a token that the later
		// tests treat as expired: the next loginFacebook opens the screen again, and posts wait.
		answer(Activity.RESULT_OK, new Intent().putExtra(FacebookActivity.EXTRA_EXPIRES_IN, expiresIn));
	}

	@Test
	public void loginSucceedsThenReportsTheValidTokenWithoutAScreen() throws Exception {
		// Before any login, requestAccessToken answers "error".
		assertEquals("error", FacebookDaldaren.requestAccessToken());
		login(3600);
		Engine.await("loginSuccess");
		assertNotEquals("error", FacebookDaldaren.requestAccessToken());
		FacebookDaldaren.loginFacebook();
		Engine.await("loginSuccess", 2);
		// A second loginFacebook with a valid token reports success without opening any screen.
		assertNull(shadowOf(mActivity).getNextStartedActivityForResult());
	}

	@Test
	public void loginCancelledOrFailedReachesLoginFailedAndDropsTheToken() throws Exception {
		login(0);
		FacebookDaldaren.loginFacebook();
		// Cancelling with no data gives loginFailed(""). With EXTRA_ERROR, the error text is
		// passed on, and the token is then dropped, so requestAccessToken answers "error".
		answer(Activity.RESULT_CANCELED, null);
		assertEquals("", Engine.await("loginFailed").arg(0));
		FacebookDaldaren.loginFacebook();
		answer(Activity.RESULT_CANCELED, new Intent().putExtra(FacebookActivity.EXTRA_ERROR, "no network"));
		assertEquals("no network", Engine.await("loginFailed", 2).get(1).arg(0));
		assertEquals("error", FacebookDaldaren.requestAccessToken());
	}

	@Test
	public void requestFriendsSendsAppFriendsThenInvitableOnesThenCompletes() throws Exception {
		login(3600);
		FacebookDaldaren.requestFriends();
		Engine.await("sendFriendCompleted");
		List<Engine.Call> aFriends = Engine.calls("sendFriendData");
		// The two me/friends entries come first with the invitable flag false, then Dan from
		// invitable_friends with true and his picture URL. The arguments are first name, middle
		// name, last name, gender, picture, id and invitable. Dan's seed has no gender, yet "male"
		// is expected.
		assertEquals(3, aFriends.size());
		assertArrayEquals(new Object[] {"Bob", null, null, "male", null, "2", false}, aFriends.get(0).args);
		assertEquals(false, aFriends.get(1).arg(6));
		assertArrayEquals(new Object[] {"Dan", null, null, "male", "http://pic/4", "tok4", true}, aFriends.get(2).args);
	}

	@Test
	public void requestFriendsWithoutTokenReportsTheErrorAndCompletes() throws Exception {
		FacebookDaldaren.requestFriends();
		Engine.Call aError = Engine.await("sendFBError");
		// Without a token, the friends request gives error code 190 with a message naming the
		// graph path and platform. The completion callback still follows, with no friend data.
		assertEquals("190", aError.arg(0));
		assertEquals("Graph path: me/friends; Platform: android", aError.arg(1));
		Engine.await("sendFriendCompleted");
		assertEquals(0, Engine.calls("sendFriendData").size());
	}

	@Test
	public void makeMeRequestSendsUserDataAndBusinessToken() throws Exception {
		login(3600);
		FacebookDaldaren.makeMeRequest();
		// The picture URL comes from the me/picture node and the email from me. token_for_business
		// goes out separately through sendBusinessToken.
		assertArrayEquals(new Object[] {"Ann", "Ann Lee", "Lee", "female", "http://pic/1001", "1001", "ann@x.org"},
				Engine.await("sendUserData").args);
		assertEquals("biz1", Engine.await("sendBusinessToken").arg(0));
	}

	@Test
	public void createPostRequestFailsWithoutPublishAccessThenPostsToTheFeed() throws Exception {
		login(3600);
		FacebookDaldaren.createPostRequest("http://img", "Title", "Text", "", "http://link", "Cakes", "[]", "viral1", "wall");
		// Without publish permission, the post fails with sendWallPostFailed and error 200, and
		// nothing is written to me/feed.
		Engine.await("sendWallPostFailed");
		assertEquals("200", Engine.await("sendFBError").arg(0));
		assertNull(GraphRequest.getNode("me/feed"));
		FacebookDaldaren.checkForPublishAccess();
		answer(Activity.RESULT_OK, null);
		Engine.await("accessAllowed");
		FacebookDaldaren.createPostRequest("http://img", "Title", "Text", "", "http://link", "Cakes", "[]", "viral1", "wall");
		Engine.Call aPost = Engine.await("sendWallPostSuccess");
		JSONObject aFeed = ((JSONArray) GraphRequest.getNode("me/feed")).getJSONObject(0);
		// The arguments are the two tags passed in, the id the feed node gave the new post, and a
		// flag that is false here. The flag is true for the post made with an expired token in the
		// next test.
		assertArrayEquals(new Object[] {"viral1", "wall", aFeed.getString("id"), false}, aPost.args);
		assertEquals("Title", aFeed.getString("name"));
	}

	@Test
	public void createPostRequestWithExpiredTokenWaitsForPublishLogin() throws Exception {
		login(0);
		FacebookDaldaren.createPostRequest("http://img", "Title", "Text", "nice", "http://link", "Cakes", "[]", "viral2", "wall");
		// With an expired token, the post is held rather than sent. It goes out only after a new
		// login and publish access, and it must be the post written to me/feed.
		assertFalse(Engine.settled("sendWallPostSuccess"));
		login(3600);
		FacebookDaldaren.checkForPublishAccess();
		answer(Activity.RESULT_OK, null);
		Engine.Call aPost = Engine.await("sendWallPostSuccess");
		assertEquals(true, aPost.arg(3));
		assertEquals(aPost.arg(2), ((JSONArray) GraphRequest.getNode("me/feed")).getJSONObject(0).getString("id"));
		Engine.await("accessAllowed");
	}

	@Test
	public void postsAndChecksAskedBeforeLoginWaitForItAndForPublishAccess() throws Exception {
		// Everything asked before login is queued. The first screen answer logs in, and the second
		// grants publish access. After that, both the wall post and the graph post run, and
		// accessAllowed is reported once for each check.
		FacebookDaldaren.mSelf.requestPermissions();
		FacebookDaldaren.createPostRequest("http://img", "Title", "Text", "", "http://link", "Cakes", "[]", "viral3", "wall");
		FacebookDaldaren.createGraphPostRequest("me/cakestory:bake", "cake", "http://cake");
		FacebookDaldaren.checkForPublishAccess();
		answer(Activity.RESULT_OK, null);
		Engine.await("loginSuccess");
		assertFalse(Engine.settled("sendWallPostSuccess"));
		FacebookDaldaren.checkForPublishAccess();
		answer(Activity.RESULT_OK, null);
		assertEquals("viral3", Engine.await("sendWallPostSuccess").arg(0));
		assertTrue(Engine.until(() -> GraphRequest.getNode("me/cakestory:bake") != null));
		Engine.await("accessAllowed", 2);
	}

	@Test
	public void tokenRefusedByTheServerLogsInAgainThenRunsTheQueuedPosts() throws Exception {
		login(3600);
		FacebookDaldaren.checkForPublishAccess();
		answer(Activity.RESULT_OK, null);
		Engine.await("accessAllowed");
		// The server now refuses the current token. The next post gets error 460 and opens the
		// login screen.
		GraphRequest.refuseToken(mActivity, AccessToken.getCurrentAccessToken());
		FacebookDaldaren.createPostRequest("http://img", "Title", "Text", "", "http://link", "Cakes", "[]", "viral4", "wall");
		assertEquals("460", Engine.await("sendFBError").arg(0));
		answer(Activity.RESULT_CANCELED, null);
		Engine.await("loginFailed");
		FacebookDaldaren.loginFacebook();
		// The token is still held locally, so loginFacebook reports success without a screen. The
		// refused token still makes the next post fail and open a screen.
		Engine.await("loginSuccess", 2);

		FacebookDaldaren.createPostRequest("http://img", "Title", "Text", "", "http://link", "Cakes", "[]", "viral5", "wall");
		Engine.await("sendFBError", 2);
		answer(Activity.RESULT_OK, null);
		List<Engine.Call> aPosts = Engine.await("sendWallPostSuccess", 2);
		// Answering that screen runs the post held from the cancelled round before the new one, so
		// viral4 comes before viral5.
		assertEquals("viral4 viral5", aPosts.get(0).arg(0) + " " + aPosts.get(1).arg(0));
		Engine.await("accessAllowed", 2);
	}

	@Test
	public void checkObjExistsAsksToCreateThenFindsTheCreatedObject() throws Exception {
		login(3600);
		FacebookDaldaren.checkObjExists("app/objects/cake", 5);
		// A missing object asks the engine to create it, passing back the caller's number, 5.
		// After createRequestObj, a second check finds the id that creation reported.
		assertEquals(5, Engine.await("createRequestedObj").arg(0));
		FacebookDaldaren.createRequestObj("app/objects/cake", "{\"title\":\"Cake\"}", 5);
		Engine.Call aCreated = Engine.await("requestedObjExists");
		assertEquals(5, aCreated.arg(1));
		FacebookDaldaren.checkObjExists("app/objects/cake", 5);
		assertEquals(aCreated.arg(0), Engine.await("requestedObjExists", 2).get(1).arg(0));
	}

	@Test
	public void requestDialogsAnsweredOkGiveTheRequestIds() throws Exception {
		login(3600);
		FacebookDaldaren.showRequestDialog(new String[] {"2", "3"}, "A cake!", "send", "obj9", 7);
		answer(Activity.RESULT_OK, null);
		Engine.Call aSet = Engine.await("setRequestId");
		JSONObject aRequest = ((JSONArray) GraphRequest.getNode("apprequests")).getJSONObject(0);
		assertArrayEquals(new Object[] {aRequest.getString("id"), 7}, aSet.args);
		// The request is stored under apprequests with the recipients joined by commas, the action
		// type and the object id. setRequestId gets the new request id and the caller's number, 7.
		assertEquals("2,3 send obj9", aRequest.getString("to") + " " + aRequest.getString("action_type") + " " + aRequest.getString("object_id"));
		FacebookDaldaren.inviteFriendDialog(new String[] {"tok4"}, "Join me");
		answer(Activity.RESULT_OK, null);
		Engine.Call aInvited = Engine.await("sendInvitedFriends");
		String aId = ((JSONArray) GraphRequest.getNode("apprequests")).getJSONObject(1).getString("id");
		// Invitations report the ids of the created requests alongside the tokens they were sent
		// to.
		assertArrayEquals(new String[] {aId}, (String[]) aInvited.arg(0));
		assertArrayEquals(new String[] {"tok4"}, (String[]) aInvited.arg(1));
	}

	@Test
	public void checkForPublishAccessAsksForItOnlyWhenMissing() throws Exception {
		login(3600);
		FacebookDaldaren.checkForPublishAccess();
		answer(Activity.RESULT_CANCELED, null);
		Engine.await("accessDenied");
		FacebookDaldaren.checkForPublishAccess();
		answer(Activity.RESULT_OK, null);
		Engine.await("accessAllowed");
		FacebookDaldaren.checkForPublishAccess();
		// Once permission has been granted, checking again reports accessAllowed without opening a
		// screen, so accessDenied stays at the one call from the first cancel.
		Engine.await("accessAllowed", 2);
		assertNull(shadowOf(mActivity).getNextStartedActivityForResult());
		assertEquals(1, Engine.calls("accessDenied").size());
	}

	@Test
	public void requestAppInfoSendsTheNamespaceAndBeforeLoginEmptyAnswers() throws Exception {
		FacebookDaldaren.requestAppInfo();
		FacebookDaldaren.requestBusinessToken();
		// Before login, both requests still answer, each with an empty string.
		assertEquals("", Engine.await("sendNamespace").arg(0));
		assertEquals("", Engine.await("sendBusinessToken").arg(0));
		login(3600);
		FacebookDaldaren.requestAppInfo();
		assertEquals("cakestory", Engine.await("sendNamespace", 2).get(1).arg(0));
	}

	@Test
	public void completeTutorialLogsTheEventWithSuccess() {
		FacebookDaldaren.completeTutorial(true, "x");
		String aLast = ShadowLog.getLogsForTag("AppEventsLogger").get(ShadowLog.getLogsForTag("AppEventsLogger").size() - 1).msg;
		assertTrue(aLast, aLast.startsWith("logEvent fb_mobile_tutorial_completion ") && aLast.contains("fb_success=1")
				&& aLast.contains("fb_content_id=x"));
	}

	/**
	 * Each method records a call under the method's own name with its arguments in declared order,
	 * which the tests read back through Engine.await and Engine.calls.
	 */
	@Implements(SocialNetworkDaldaren.class)
	public static class ShadowSocialNetworkDaldaren {
		@Implementation protected void loginSuccess() { Engine.record("loginSuccess"); }
		@Implementation protected void sendFriendData(String f, String m, String l, String g, String p, String id, boolean inv) { Engine.record("sendFriendData", f, m, l, g, p, id, inv); }
		@Implementation protected void sendFriendCompleted() { Engine.record("sendFriendCompleted"); }
		@Implementation protected void sendWallPostSuccess(String s, String t, String id, boolean c) { Engine.record("sendWallPostSuccess", s, t, id, c); }
		@Implementation protected void sendWallPostFailed() { Engine.record("sendWallPostFailed"); }
		@Implementation protected void sendFriendWallSuccess(String s, String t) { Engine.record("sendFriendWallSuccess", s, t); }
		@Implementation protected void gameRequestFailed(String e) { Engine.record("gameRequestFailed", e); }
		@Implementation protected void loginFailed(String e) { Engine.record("loginFailed", e); }
		@Implementation protected void sendUserData(String f, String m, String l, String g, String p, String id, String e) { Engine.record("sendUserData", f, m, l, g, p, id, e); }
		@Implementation protected void sendFBError(String c, String r, String e) { Engine.record("sendFBError", c, r, e); }
		@Implementation protected void accessAllowed() { Engine.record("accessAllowed"); }
		@Implementation protected void accessDenied() { Engine.record("accessDenied"); }
		@Implementation protected void sendNamespace(String n) { Engine.record("sendNamespace", n); }
		@Implementation protected void sendBusinessToken(String t) { Engine.record("sendBusinessToken", t); }
		@Implementation protected void requestedObjExists(String id, int t) { Engine.record("requestedObjExists", id, t); }
		@Implementation protected void createRequestedObj(int t) { Engine.record("createRequestedObj", t); }
		@Implementation protected void setRequestId(String id, int t) { Engine.record("setRequestId", id, t); }
		@Implementation protected void sendInvitedFriends(String[] ids, String[] tokens) { Engine.record("sendInvitedFriends", ids, tokens); }
	}
}
