/*
 * Robolectric tests check that the game's GLView and activity pass touches, renderer callbacks,
 * lifecycle, orientation, low memory, clipboard, browser and dialog results to the native entry
 * points, which the Engine test helper records as named calls. Each test starts the activity
 * through Engine.start, drives it with plain Android calls, then reads the recorded calls back by
 * name with Engine.await or Engine.calls and checks their arguments and thread. The helpers below
 * find the GLView inside the content view and count the splash views that sit beside it.
 */
package com.drarivia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldaren.CakeStoryActivity;
import com.drarivia.gl.GLView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class GLViewTest {

	@Before
	public void setUp() {
		// Runs before every test, so counts such as calls("nativeOnPause").size() and await(name,
		// 2) refer only to calls made in the current test.
		Engine.reset();
	}

	/**
	 * Expects the content view's first child to be a layout whose first child is the GLView; a
	 * different view order makes these casts throw ClassCastException.
	 */
	private static GLView glView(GameActivity game) {
		ViewGroup aLayout = (ViewGroup) ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
		return (GLView) aLayout.getChildAt(0);
	}

	/**
	 * Any ImageView or TextView sibling of the GLView counts as splash: the tests expect 2 right
	 * after start and 0 once the first frame has been handled.
	 */
	private static int splashViews(GameActivity game) {
		ViewGroup aLayout = (ViewGroup) glView(game).getParent();
		int aCount = 0;
		for (int i = 0; i < aLayout.getChildCount(); i++)
			if (aLayout.getChildAt(i) instanceof ImageView || aLayout.getChildAt(i) instanceof TextView)
				aCount++;
		return aCount;
	}

	/**
	 * Each row is {pointer id, x, y}, and the id is cast to int. For example, {{0, 30, 40}, {5,
	 * 50, 60}} gives pointer 0 at (30, 40) and pointer 5 at (50, 60). Times, meta state and edge
	 * flags are 0, and the x and y precision are 1.
	 */
	private static MotionEvent event(int action, float[][] pointers) {
		MotionEvent.PointerProperties[] aProps = new MotionEvent.PointerProperties[pointers.length];
		MotionEvent.PointerCoords[] aCoords = new MotionEvent.PointerCoords[pointers.length];
		for (int i = 0; i < pointers.length; i++) {
			aProps[i] = new MotionEvent.PointerProperties();
			aProps[i].id = (int) pointers[i][0];
			aCoords[i] = new MotionEvent.PointerCoords();
			aCoords[i].x = pointers[i][1];
			aCoords[i].y = pointers[i][2];
		}
		return MotionEvent.obtain(0, 0, action, pointers.length, aProps, aCoords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void touchesReachTheEngineByPointerOnTheGlThread() {
		GLView aView = glView(Engine.start());
		float[] aFirst = {0, 10, 20};
		// A single-pointer ACTION_DOWN must give nativeTouchesBegin(id, x, y) on a thread whose
		// name starts with GLThread, which is how GLSurfaceView names its render thread.
		assertTrue(aView.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, new float[][] {aFirst})));
		Engine.Call aBegin = Engine.await("nativeTouchesBegin");
		assertEquals(0, aBegin.arg(0));
		assertEquals(10f, aBegin.arg(1));
		assertEquals(20f, aBegin.arg(2));
		assertTrue(aBegin.thread.startsWith("GLThread"));

		// Moves pass parallel arrays holding every pointer in the event, not one call per pointer.
		aView.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, new float[][] {{0, 30, 40}}));
		Engine.Call aMove = Engine.await("nativeTouchesMove");
		assertArrayEquals(new int[] {0}, (int[]) aMove.arg(0));
		assertArrayEquals(new float[] {30}, (float[]) aMove.arg(1), 0);
		assertArrayEquals(new float[] {40}, (float[]) aMove.arg(2), 0);

		// The action index 1 selects the second pointer. Begin must receive that pointer's id, 5,
		// not the index.
		int aSecondDown = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
		aView.dispatchTouchEvent(event(aSecondDown, new float[][] {{0, 30, 40}, {5, 50, 60}}));
		assertEquals(5, Engine.await("nativeTouchesBegin", 2).get(1).arg(0));

		aView.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, new float[][] {{0, 31, 41}, {5, 51, 61}}));
		Engine.Call aSecondMove = Engine.await("nativeTouchesMove", 2).get(1);
		assertArrayEquals(new int[] {0, 5}, (int[]) aSecondMove.arg(0));
		assertArrayEquals(new float[] {31, 51}, (float[]) aSecondMove.arg(1), 0);
		// The first move's x array must still read {30} after the second move, so each move has to
		// hand over its own arrays rather than refilling a shared one.
		assertArrayEquals(new float[] {30}, (float[]) aMove.arg(1), 0);

		int aSecondUp = MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
		// POINTER_UP at index 1 ends pointer 5 at its position in this event, x 52, not its last
		// moved position of 51.
		aView.dispatchTouchEvent(event(aSecondUp, new float[][] {{0, 31, 41}, {5, 52, 62}}));
		Engine.Call aEnd = Engine.await("nativeTouchesEnd");
		assertEquals(5, aEnd.arg(0));
		assertEquals(52f, aEnd.arg(1));

		// A cancel sends the ids of all pointers in the event.
		aView.dispatchTouchEvent(event(MotionEvent.ACTION_CANCEL, new float[][] {{0, 33, 43}}));
		assertArrayEquals(new int[] {0}, (int[]) Engine.await("nativeTouchesCancel").arg(0));
	}

	@Test
	public void rendererDrivesTheEngineAndFirstSizeHidesSplash() throws Exception {
		GameActivity aGame = Engine.start();
		assertEquals(2, splashViews(aGame));
		// GLSurfaceView keeps its renderer in the private field mRenderer. Reading it by
		// reflection lets the test call the renderer callbacks directly on the test thread.
		Field aField = GLSurfaceView.class.getDeclaredField("mRenderer");
		aField.setAccessible(true);
		GLSurfaceView.Renderer aRenderer = (GLSurfaceView.Renderer) aField.get(glView(aGame));

		aRenderer.onSurfaceCreated(null, null);
		Engine.await("nativeSurfaceCreated");
		aRenderer.onSurfaceChanged(null, 800, 480);
		Engine.Call aChanged = Engine.await("nativeSurfaceChanged");
		assertEquals(800, aChanged.arg(0));
		assertEquals(480, aChanged.arg(1));
		aRenderer.onDrawFrame(null);
		Engine.await("nativeStep");
		// The splash is only expected to be gone after Engine.idle, so hiding it after the first
		// size change does not happen inside onDrawFrame itself.
		Engine.idle();
		assertEquals(0, splashViews(aGame));
	}

	@Test
	public void lifecycleReachesTheEngine() {
		ActivityController<CakeStoryActivity> aController = Engine.start(new Intent(Intent.ACTION_MAIN), 100L * 1024 * 1024);
		Engine.await("nativeOnStart");
		Engine.await("nativeOnResume");
		aController.pause().stop().destroy();
		Engine.await("nativeOnPause");
		Engine.await("nativeOnStop");
		Engine.await("nativeOnDestroy");

		// A second launch in the same test expects no splash views at all.
		ActivityController<CakeStoryActivity> aSecond = Engine.start(new Intent(Intent.ACTION_MAIN), 100L * 1024 * 1024);
		CakeStoryActivity aGame = aSecond.get();
		assertEquals(0, splashViews(aGame));
		// With the flag cleared, pausing adds no nativeOnPause. The count of 1 is the call from
		// the first activity's pause above.
		aGame.setPauseGlThreadFlag(false);
		aSecond.pause();
		Engine.settled("nativeOnPause");
		assertEquals(1, Engine.calls("nativeOnPause").size());

		// Pairs of {Configuration orientation, expected engine value}: landscape gives 0, portrait
		// 1 and undefined 2.
		int[][] aOrientations = {{Configuration.ORIENTATION_LANDSCAPE, 0}, {Configuration.ORIENTATION_PORTRAIT, 1}, {Configuration.ORIENTATION_UNDEFINED, 2}};
		for (int i = 0; i < aOrientations.length; i++) {
			Configuration aConfig = new Configuration(aGame.getResources().getConfiguration());
			aConfig.orientation = aOrientations[i][0];
			aGame.onConfigurationChanged(aConfig);
			// The i-th orientation change is the (i+1)-th recorded call, so the test waits for i +
			// 1 calls and reads entry i.
			assertEquals(aOrientations[i][1], Engine.await("nativeOnOrientationChanged", i + 1).get(i).arg(0));
		}
		aGame.onLowMemory();
		Engine.await("nativeOnMemoryWarning");
	}

	@Test
	public void clipboardBrowserAndDialogsServeTheEngine() {
		CakeStoryActivity aGame = Engine.start();
		aGame.saveTextToClipboard("cake");
		// Saving an empty string must leave "cake" on the clipboard, so empty text does not
		// replace what is there.
		aGame.saveTextToClipboard("");
		assertEquals("cake", aGame.loadTextFromClipboard());

		aGame.executeUrl("https://example.com/cake");
		Intent aBrowser = shadowOf(aGame).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, aBrowser.getAction());
		assertEquals(Uri.parse("https://example.com/cake"), aBrowser.getData());

		// The last argument is the dialog's starting text. The positive button sends the edited
		// text both to nativeInputResult and to getLastInputText.
		aGame.showInputDialog("Name", "Your name", "OK", "Cancel", "Baker");
		AlertDialog aInput = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		EditText aEdit = (EditText) shadowOf(aInput).getView();
		assertEquals("Baker", aEdit.getText().toString());
		aEdit.setText("Chef");
		aInput.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals("Chef", Engine.await("nativeInputResult").arg(0));
		assertEquals("Chef", aGame.getLastInputText());

		aGame.showInputDialog("Name", "Your name", "OK", "Cancel", "Baker");
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// The negative button sends an empty string rather than the starting text.
		assertEquals("", Engine.await("nativeInputResult", 2).get(1).arg(0));

		aGame.showSystemMessage("Server is down", "OK");
		// Showing the system message alone must not finish the activity. Only its button, followed
		// by Engine.idle, does.
		assertFalse(aGame.isFinishing());
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Engine.idle();
		assertTrue(aGame.isFinishing());
	}
}
