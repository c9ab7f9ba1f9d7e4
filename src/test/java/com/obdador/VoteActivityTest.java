/*
 * Runs VoteActivity under Robolectric against a live HTTP server: before each test a separate JVM
 * runs stubs/VoteServer.java with its counts at zero, and the JVM proxy properties send the app's
 * plain-HTTP requests to it. open starts the activity with a page_value and optional question and
 * answer lists, then awaitFetch pumps the main looper until the progress dialog closes; the tests
 * then read the four count views, the dialog text in normaltext and the intents that clicks start.
 */
package com.obdador;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.sun.net.httpserver.HttpServer;

/**
 * Counts, Vote, Back/Home/Exit and Quit, against a fresh stubs/VoteServer.java for each test.
 */
@RunWith(RobolectricTestRunner.class)
public class VoteActivityTest {

	Context app = RuntimeEnvironment.getApplication();
	Process server;

	/** Starts the stand-in on a free port and points the JVM's HTTP proxy at it. */
	@Before
	public void startServer() throws Exception {
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		// Port 0 lets the server pick a free port; stderr is merged so any startup error becomes
		// the line read next.
		server = new ProcessBuilder(java, "stubs/VoteServer.java", "0").redirectErrorStream(true).start();
		// readLine blocks until the server prints "VoteServer listening on N", so no request goes
		// out before it listens; the port is the text after the last space.
		String line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
		System.setProperty("http.proxyHost", "localhost");
		System.setProperty("http.proxyPort", line.substring(line.lastIndexOf(' ') + 1));
	}

	@After
	public void stopServer() throws Exception {
		server.destroy();
		server.waitFor();
	}

	/** Opens VoteActivity and waits until its first load has shown the counts. */
	private VoteActivity open(int page, ArrayList<String> questions, ArrayList<String> answers) throws Exception {
		Intent it = new Intent(app, VoteActivity.class).putExtra("page_value", page)
				.putStringArrayListExtra("question", questions).putStringArrayListExtra("answer", answers);
		VoteActivity vote = Robolectric.buildActivity(VoteActivity.class, it).setup().get();
		// setup() can return with the progress dialog still showing, so the counts are read only
		// after awaitFetch.
		awaitFetch();
		return vote;
	}

	/** Runs the main looper until the fetch's "Please Wait..." dialog closes. */
	private static void awaitFetch() throws Exception {
		// The newest dialog must be the fetch's progress dialog; if no dialog was ever shown this
		// is null and the loop throws.
		Dialog progress = ShadowDialog.getLatestDialog();
		// Sleeping gives the request time off the main looper while idle() runs what it posted;
		// 500 rounds of 20 ms cap the wait near 10 seconds before the assertion fails.
		for (int i = 0; i < 500 && progress.isShowing(); i++) {
			Thread.sleep(20);
			shadowOf(getMainLooper()).idle();
		}
		assertFalse(progress.isShowing());
	}

	private static void assertCounts(VoteActivity vote, String... counts) {
		// The order matters: counts go congress, bjp, aap, third, which the XML's cong, bjp, aap
		// and tmc fill in that order.
		int[] ids = {R.id.congress_text, R.id.bjp_text, R.id.aap_text, R.id.third_text};
		for (int i = 0; i < ids.length; i++) {
			assertEquals(counts[i], ((TextView) vote.findViewById(ids[i])).getText().toString());
		}
	}

	private static String message(Dialog dialog) {
		return ((TextView) dialog.findViewById(R.id.normaltext)).getText().toString();
	}

	/** Clicks a view of the screen and returns the activity it started, or null. */
	private static Intent click(VoteActivity vote, int id) {
		vote.findViewById(id).performClick();
		return shadowOf(vote).getNextStartedActivity();
	}

	private static void assertHomeScreen(Intent it) {
		assertEquals(Intent.ACTION_MAIN, it.getAction());
		assertTrue(it.hasCategory(Intent.CATEGORY_HOME));
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, it.getFlags());
	}

	@Test
	public void countsShowTheServersCounts() throws Exception {
		assertCounts(open(3, null, null), "0", "0", "0", "0");
	}

	@Test
	public void offlineShowsTheNoticeForLoadAndVote() {
		// With no active network set before setup, the first load must show the offline notice and
		// leave the counts empty.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		VoteActivity vote = Robolectric.buildActivity(VoteActivity.class, new Intent(app, VoteActivity.class).putExtra("page_value", 3)).setup().get();
		Dialog notice = ShadowDialog.getLatestDialog();
		assertEquals("No internet present", message(notice));
		// The notice uses the same dialog views as the quit prompt, with yes and no hidden so that
		// only cross closes it.
		assertEquals(View.INVISIBLE, notice.findViewById(R.id.yes).getVisibility());
		assertEquals(View.INVISIBLE, notice.findViewById(R.id.no).getVisibility());
		notice.findViewById(R.id.cross).performClick();
		assertFalse(notice.isShowing());
		assertCounts(vote, "", "", "", "");

		vote.findViewById(R.id.bjp_btn).performClick();
		assertEquals("No internet present", message(ShadowDialog.getLatestDialog()));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void voteRaisesOnlyItsPartysCount() throws Exception {
		VoteActivity vote = open(3, null, null);
		// A vote runs another fetch with its own progress dialog, hence the second wait; only the
		// fourth count goes from 0 to 1.
		vote.findViewById(R.id.third_btn).performClick();
		awaitFetch();
		assertCounts(vote, "0", "0", "0", "1");
	}

	/** The stand-in sends one party element, so a server of the test's own sends two. */
	@Test
	public void severalPartyElementsShowTheLastOnLoadAndVote() throws Exception {
		// Binding loopback port 0 and then overriding proxyPort sends this test's requests here
		// instead of to the VoteServer process; the next @Before sets the port again.
		HttpServer reply = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		reply.createContext("/", exchange -> {
			byte[] body = ("<results><party><cong>1</cong><bjp>2</bjp><aap>3</aap><tmc>4</tmc></party>"
					+ "<party><cong>5</cong><bjp>6</bjp><aap>7</aap><tmc>8</tmc></party></results>").getBytes();
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		reply.start();
		System.setProperty("http.proxyPort", String.valueOf(reply.getAddress().getPort()));
		try {
			VoteActivity vote = open(3, null, null);
			// The parties hold 1 to 4 and 5 to 8, and the screen must show the last one's 5 to 8.
			assertCounts(vote, "5", "6", "7", "8");
			vote.findViewById(R.id.congress_btn).performClick();
			awaitFetch();
			// This server ignores the query, so after the vote the counts are still 5 to 8.
			assertCounts(vote, "5", "6", "7", "8");
		} finally {
			reply.stop(0);
		}
	}

	@Test
	public void backGoesWherePageValueSays() throws Exception {
		ArrayList<String> questions = new ArrayList<String>(Arrays.asList("q1")), answers = new ArrayList<String>(Arrays.asList("a1"));
		VoteActivity vote = open(1, questions, answers);
		// With page_value 1, Back opens Question and passes the question and answer lists on
		// unchanged.
		Intent it = click(vote, R.id.back);
		assertEquals(Question.class.getName(), it.getComponent().getClassName());
		assertEquals(questions, it.getStringArrayListExtra("question"));
		assertEquals(answers, it.getStringArrayListExtra("answer"));
		assertTrue(vote.isFinishing());
		assertEquals(Suggestion.class.getName(), click(open(2, questions, answers), R.id.back).getComponent().getClassName());
		assertEquals(MainActivity.class.getName(), click(open(3, null, null), R.id.back).getComponent().getClassName());
		// page_value 4 makes Back start nothing and keeps the screen open.
		vote = open(4, null, null);
		assertNull(click(vote, R.id.back));
		assertFalse(vote.isFinishing());
	}

	@Test
	public void homeOpensMainAndExitLeavesForTheHomeScreen() throws Exception {
		VoteActivity vote = open(1, null, null);
		assertEquals(MainActivity.class.getName(), click(vote, R.id.home).getComponent().getClassName());
		assertTrue(vote.isFinishing());
		vote = open(3, null, null);
		assertHomeScreen(click(vote, R.id.exit));
		assertTrue(vote.isFinishing());
	}

	@Test
	public void backKeyAsksBeforeQuitting() throws Exception {
		VoteActivity vote = open(3, null, null);
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		vote.dispatchKeyEvent(back);
		Dialog quit = ShadowDialog.getLatestDialog();
		assertEquals("Do you want to Quit?", message(quit));
		assertEquals(View.INVISIBLE, quit.findViewById(R.id.cross).getVisibility());
		assertFalse(shadowOf(quit).isCancelable());
		quit.findViewById(R.id.no).performClick();
		assertFalse(quit.isShowing());
		assertFalse(vote.isFinishing());

		vote.dispatchKeyEvent(back);
		// The second press shows a new dialog, so the latest one is fetched again before yes is
		// pressed.
		ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
		assertHomeScreen(shadowOf(vote).getNextStartedActivity());
		assertTrue(vote.isFinishing());
	}

}
