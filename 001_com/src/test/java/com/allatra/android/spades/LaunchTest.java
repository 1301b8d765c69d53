/*
 * Starts SpadesActivity under Robolectric and checks that the first screen is the main menu, with
 * the local panel shown and the start button wired to a click listener.
 */
package com.allatra.android.spades;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.facebook.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
	@Test
	public void launchShowsTheMainMenu() {
		SpadesActivity activity = Robolectric.buildActivity(SpadesActivity.class).setup().get();
		// Runs the tasks posted to the main looper during setup, so work queued while the activity
		// started has run before the visibility checks.
		ShadowLooper.idleMainLooper();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.mainView).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.local).getVisibility());
		assertTrue(activity.findViewById(R.id.startGame).hasOnClickListeners());
	}
}
