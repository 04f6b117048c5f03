/*
 * Checks the Chartboost test window and the back key. The request comes from the GL thread, and
 * the window appears as one more child of the content view. The first back closes the window
 * without reaching the engine. A second back finishes the activity and passes the key to the
 * engine.
 */
package com.Oblara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.daldaren.CakeStoryActivity;
import com.drarivia.Engine;
import com.drarivia.gl.GLView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChartboostSystemTest {

	@Before
	public void setUp() {
		Engine.reset();
	}

	@Test
	public void adAskedOnTheGlThreadShowsThenBackClosesItThenFinishesTheGame() {
		CakeStoryActivity aActivity = Engine.start();
		ViewGroup aContent = aActivity.findViewById(android.R.id.content);
		// Child count before the ad, so its window is seen as exactly one more child.
		int aViews = aContent.getChildCount();
		// the engine asks from its GL thread
		((GLView) ((ViewGroup) aContent.getChildAt(0)).getChildAt(0)).queueEvent(() -> ChartboostSystem.getInstance().showTestWindow());
		// until() keeps running the main looper while the GL thread goes on, so the request queued
		// there can add the view.
		assertTrue(Engine.until(() -> aContent.getChildCount() == aViews + 1));

		aActivity.onBackPressed();
		assertEquals(aViews, aContent.getChildCount());
		assertFalse(aActivity.isFinishing());
		// settled() runs queued work first, so a late back call would still be caught.
		assertFalse(Engine.settled("nativeOnBackPressed"));

		aActivity.onBackPressed();
		assertTrue(aActivity.isFinishing());
		Engine.await("nativeOnBackPressed");
	}
}
