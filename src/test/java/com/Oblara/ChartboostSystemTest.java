package com.Oblara;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.daldaren.CakeStoryActivity;
import com.drarivia.Engine;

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
	public void backClosesTheShownAdThenFinishesTheGame() {
		CakeStoryActivity aActivity = Engine.start();
		ViewGroup aContent = aActivity.findViewById(android.R.id.content);
		int aViews = aContent.getChildCount();
		ChartboostSystem.getInstance().showTestWindow();
		assertEquals(aViews + 1, aContent.getChildCount());

		aActivity.onBackPressed();
		assertEquals(aViews, aContent.getChildCount());
		assertFalse(aActivity.isFinishing());
		assertFalse(Engine.settled("nativeOnBackPressed"));

		aActivity.onBackPressed();
		assertTrue(aActivity.isFinishing());
		Engine.await("nativeOnBackPressed");
	}
}
