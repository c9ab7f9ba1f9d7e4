/*
 * Robolectric tests of the start-up path: launch builds SplashActivity, moves the main looper's
 * clock past its delay and returns the intent it started. The tests check where it leads with and
 * without a saved username and with the EXIT extra, and what NameActivity and MainActivity open.
 */
package com.obdador;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Launch, Name and Main: the screens before the vote.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	/**
	 * The name lives in the app's user_id preferences under username, and the tests write and read
	 * it through this context.
	 */
	Context app = RuntimeEnvironment.getApplication();

	/** Starts the splash screen and runs its three-second countdown. */
	private Intent launch(Intent intent) {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
		// Two seconds in, nothing may have started yet; the next second reaches the delay, after
		// which the splash must be finishing.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertNull(shadowOf(splash).getNextStartedActivity());
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(splash.isFinishing());
		return shadowOf(splash).getNextStartedActivity();
	}

	private static void assertOpens(Class<? extends Activity> screen, Intent it) {
		assertEquals(screen.getName(), it.getComponent().getClassName());
	}

	@Test
	public void launchAsksForANameUntilOneIsSaved() {
		assertOpens(NameActivity.class, launch(null));
		// commit() writes at once, so the second launch sees the saved name and skips
		// NameActivity.
		app.getSharedPreferences("user_id", Context.MODE_PRIVATE).edit().putString("username", "Asha").commit();
		assertOpens(MainActivity.class, launch(null));
	}

	@Test
	public void launchWithExitOpensNothing() {
		// With EXIT true the splash still finishes after the countdown but starts nothing.
		assertNull(launch(new Intent(app, SplashActivity.class).putExtra("EXIT", true)));
	}

	@Test
	public void nameStoresTheTrimmedNameAndOpensMain() {
		NameActivity activity = Robolectric.buildActivity(NameActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.name)).setText("  Asha ");
		// The spaces around the typed name must be dropped before it is saved.
		activity.findViewById(R.id.submit).performClick();
		assertEquals("Asha", app.getSharedPreferences("user_id", Context.MODE_PRIVATE).getString("username", null));
		assertOpens(MainActivity.class, shadowOf(activity).getNextStartedActivity());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void mainOpensVoteWithPageValueThree() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		activity.findViewById(R.id.vote).performClick();
		Intent it = shadowOf(activity).getNextStartedActivity();
		assertOpens(VoteActivity.class, it);
		assertEquals(3, it.getIntExtra("page_value", 0));
	}

}
