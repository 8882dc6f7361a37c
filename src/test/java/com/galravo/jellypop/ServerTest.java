/*
 * Runs the activity against the test server from Game.server() and checks what arrives there or
 * comes back. start() builds the activity and waits until its promo preload has filled the
 * interstitial data, so no test's own web-service call overlaps the preload's. waitFor polls a
 * condition, and record looks up a submitted row by the activity's saved user name and the level.
 */
package com.galravo.jellypop;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.net.ConnectivityManager;

import com.galravo.stubs.StandInServer;
import com.galravo.util.Helper;
import com.galravo.util.InternalPrDialog;
import com.galravo.util.WSCaller;
import com.galravo.util.WSConsumeHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.concurrent.Callable;

/** Level results to the game's server and promo data from the web service, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ServerTest {
	StandInServer server;
	PikachuActivity activity;

	/** The activity, once the promo preload it starts has made its web-service calls (they share Helper.rslt). */
	PikachuActivity start() throws Exception {
		server = Game.server();
		activity = Robolectric.buildActivity(PikachuActivity.class).setup().get();
		waitFor(() -> !promo().getString(InternalPrDialog.PR_DATA_INTERSTITIAL, "").isEmpty());
		return activity;
	}

	SharedPreferences promo() {
		return activity.getSharedPreferences("PrApps_JellyPop", 0);
	}

	String user() {
		return activity.getSharedPreferences("Update", 0).getString("userName", "");
	}

	static void waitFor(Callable<Boolean> done) throws Exception {
		// Polls every 10 ms for up to 1000 tries, about ten seconds, then fails the test.
		for (int i = 0; !done.call(); i++) {
			assertTrue("timed out", i < 1000);
			Thread.sleep(10);
		}
	}

	String[] record(int level) {
		// Field 2 of a record is the user and field 1 the level, compared as text.
		for (String[] r : server.records())
			if (r[2].equals(user()) && r[1].equals("" + level))
				return r;
		return null;
	}

	/** An address nothing listens on. */
	static String closed() throws Exception {
		// Port 0 gets a free port; the socket closes when the try block ends, so the address then
		// refuses connections.
		try (ServerSocket s = new ServerSocket(0)) {
			return "http://127.0.0.1:" + s.getLocalPort() + "/";
		}
	}

	@Test
	public void levelResultsAreRecordedByTheServer() throws Exception {
		// Both submissions go out without blocking, so the test waits until the server holds both
		// rows.
		start().submitWin(3, 1, 250, 0);
		activity.submitFail(4, 2);
		waitFor(() -> record(3) != null && record(4) != null);
		String user = user();
		assertEquals(15, user.length());
		// After level and user, the win row carries its 1, 250 and 0 as passed, while the failed
		// level's row carries its 2, a 0 score and a 1.
		assertArrayEquals(new String[] { "6", "3", user, "1", "250", "0", "1" }, record(3));
		assertArrayEquals(new String[] { "6", "4", user, "2", "0", "1", "1" }, record(4));
	}

	@Test
	public void offlineSubmitSendsNothing() throws Exception {
		// With no active network the submit is skipped, so nothing is recorded for level 5.
		shadowOf((ConnectivityManager) start().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		activity.gameHelper.submitWin(activity, 5, 0, 100, 0);
		assertNull(record(5));
	}

	@Test
	public void readUpdateLevelReturnsTheServersAnswer() throws Exception {
		assertEquals("0", start().readUpdateLevel(0));
	}

	@Test
	public void unreachableServerGivesEmptyContent() throws Exception {
		// A refused connection yields an empty string rather than an exception.
		assertEquals("", GameHelper.getHttpContent(closed() + "UpdateLevel.aspx?max=1"));
	}

	@Test
	public void promoDataAndImagesArePreloaded() throws Exception {
		start();
		SharedPreferences prefs = promo();
		String[] apps = prefs.getString("PrAppsData_JellyPop", "").split("@__@");
		// 8 fields are four apps, each an image URL followed by its store link; the interstitial
		// list's 18 fields are nine such pairs.
		assertEquals(8, apps.length);
		assertEquals(server.baseUrl() + "promo/bubbleshoot.png", apps[0]);
		assertEquals("id=com.galravo.bubbleshoot", apps[1]);
		assertEquals(18, prefs.getString(InternalPrDialog.PR_DATA_INTERSTITIAL, "").split("@__@").length);
		// The cached copy is named by the absolute hash code of its URL and must match the stub
		// file byte for byte.
		File cached = new File(Helper.getCacheDir(activity), String.valueOf(Math.abs(apps[0].hashCode())));
		assertArrayEquals(Files.readAllBytes(new File("stubs/promo/bubbleshoot.png").toPath()), Files.readAllBytes(cached.toPath()));
		assertEquals(120, Helper.getBitmapFromUrl(Helper.getCacheDir(activity), apps[0]).getWidth());
	}

	@Test
	public void soapFaultGivesItsText() throws Exception {
		assertTrue(WSConsumeHelper.callInternalPr(start(), "7").contains("Unknown dataParam: 7"));
	}

	@Test
	public void refusedConnectionGivesItsText() throws Exception {
		start();
		// Points the SOAP calls at the closed port through this property; the finally block
		// restores the server's address for the other tests.
		System.setProperty("jellypop.soapAddress", closed() + "Service1.asmx");
		try {
			assertTrue(WSConsumeHelper.callInternalPr(activity, "5").contains("ConnectException"));
		} finally {
			System.setProperty("jellypop.soapAddress", server.baseUrl() + "Service1.asmx");
		}
	}

	@Test
	public void settingsPointAtTheStandIn() throws Exception {
		// Both the game URL and the SOAP address resolve to the test server.
		assertEquals(start().gameHelper.GAME_URL, server.baseUrl());
		assertEquals(server.baseUrl() + "Service1.asmx", new WSCaller().SOAP_ADDRESS);
	}
}
