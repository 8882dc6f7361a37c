/*
 * Builds the activity against the test server and calls each of its services the way the game
 * does. These cover the exit and promo dialogs, store links, the leaderboard, sharing, ads and
 * analytics, confirm dialogs and the daily reminder. Results are read from Robolectric shadows:
 * the next started activity, the latest dialog, scheduled alarms and posted notifications. JUnit
 * makes a new instance per test, so the constructor's wait for the promo loader threads gives each
 * test its promo data and images in place.
 */
package com.galravo.jellypop;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.galravo.util.InternalPrDialog;
import com.galravo.util.NotifyService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/** PikachuActivity's services, each called as the game calls it. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
	final PikachuActivity a;

	public ServicesTest() throws Exception {
		Game.server();
		a = Robolectric.buildActivity(PikachuActivity.class).setup().get();
		// Joins every live thread of class PhotosLoader, so promo images are cached before any
		// dialog needs them.
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.getClass().getSimpleName().equals("PhotosLoader"))
				t.join(); // initConfirmDialog's loader: promo data and images
	}

	String store() {
		// Consumes the next started activity, so each call returns the following intent's URI.
		return shadowOf(a).getNextStartedActivity().getDataString();
	}

	void prefs(String file, String key, Object value) {
		// Only String and Integer values are expected; any other type fails the Integer cast.
		if (value instanceof String)
			a.getSharedPreferences(file, 0).edit().putString(key, (String) value).commit();
		else
			a.getSharedPreferences(file, 0).edit().putInt(key, (Integer) value).commit();
	}

	@Test
	public void backKeyShowsExitPromoElseConfirmExitWithPromotedApps() throws Exception {
		// With interstitial data loaded, the exit prompt is the promo dialog with its game image
		// set.
		a.showRateDialog(); // promo data loaded at start
		Dialog promo = ShadowDialog.getLatestDialog();
		assertNotNull(((ImageView) promo.findViewById(R.id.imgPrGame)).getDrawable());
		// Rating opens the game's store page and closes the dialog.
		promo.findViewById(R.id.btnRateApp).performClick();
		assertEquals("market://details?id=com.galravo.jellypop", store());
		assertFalse(promo.isShowing());

		// Emptying the interstitial data and marking the fallback as clicked leaves no promo to
		// show, so the confirm-exit dialog appears instead.
		prefs("PrApps_JellyPop", InternalPrDialog.PR_DATA_INTERSTITIAL, "");
		prefs("id=com.galravo.cookiestar", "id=com.galravo.cookiestar", 1); // its fallback, clicked
		a.showRateDialog();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertNotSame(promo, confirm);
		assertEquals(View.VISIBLE, confirm.findViewById(R.id.pnlMoreApps).getVisibility());
		for (int id : new int[] { R.id.btnGame1, R.id.btnGame2, R.id.btnGame3, R.id.btnGame4 }) {
			ImageView icon = confirm.findViewById(id);
			// The loop waits up to 500 rounds of 10 ms, about five seconds, idling the main looper
			// each round so posted icon results get applied.
			for (int i = 0; i < 500 && icon.getDrawable() == null; i++) { // loaded off the UI thread
				Thread.sleep(10);
				shadowOf(Looper.getMainLooper()).idle();
			}
			assertNotNull(icon.getDrawable());
		}
		confirm.findViewById(R.id.btnNo).performClick();
		assertFalse(confirm.isShowing());
		a.showRateDialog();
		ShadowDialog.getLatestDialog().findViewById(R.id.btnMoreApp).performClick();
		// More apps opens the developer page without finishing the activity; only Yes finishes it.
		assertEquals("market://developer?id=GalraVo", store());
		assertFalse(a.isFinishing());
		a.showRateDialog();
		ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void confirmExitShowsAtOnceWhileItsIconsAreStillDownloading() throws Exception {
		// A loopback socket that accepts connections but never answers, so icon downloads hang.
		try (ServerSocket silent = new ServerSocket(0, 8, InetAddress.getLoopbackAddress())) {
			String icon = "http://127.0.0.1:" + silent.getLocalPort() + "/icon.png@__@id=x@__@";
			// Four entries, one for each icon button, all pointing at the silent socket.
			prefs("PrApps_JellyPop", "PrAppsData_JellyPop", icon + icon + icon + icon);
			// A daemon timer closes the socket after 3 s, so a download made on the calling thread
			// would hold the dialog that long.
			new Timer(true).schedule(new TimerTask() { // a download on the UI thread would wait until then
				public void run() {
					try {
						silent.close();
					} catch (IOException e) {
					}
				}
			}, 3000);
			long start = System.nanoTime();
			a.internalPrDialog.ShowDialogConfirmExit();
			// Under 2 s, so the dialog is shown before any download can end.
			assertTrue(System.nanoTime() - start < 2e9);
			assertTrue(ShadowDialog.getLatestDialog().isShowing());
		}
	}

	@Test
	public void inGamePromoClickCountedOpensStoreCloseDismisses() {
		String link = "id=com.galravo.candyline";
		prefs("PrApps_JellyPop", InternalPrDialog.PR_DATA_INTERSTITIAL, Game.server.baseUrl() + "promo/candyline.png@__@" + link);
		a.showInterstitial();
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		d.findViewById(R.id.imgPrGame).performClick();
		assertEquals("market://details?" + link, store());
		// The click is counted under the link, used as both preference file and key.
		assertEquals(1, a.getSharedPreferences(link, 0).getInt(link, -1));
		d.findViewById(R.id.btnClose).performClick();
		assertFalse(d.isShowing());
	}

	@Test
	public void storePages() {
		a.gotoApp();
		assertEquals("market://details?id=com.galravo.jellypop", store());
		a.moreApp();
		assertEquals("market://developer?id=GalraVo", store());
	}

	@Test
	public void leaderboardKeepsBestPerModeAndShowsIt() {
		a.submitScore(300, 0);
		// A lower score for the same mode does not replace 300, and Medium, never scored, shows 0.
		a.submitScore(200, 0);
		a.submitScore(50, 2);
		a.startUI();
		assertEquals("Easy: 300\nMedium: 0\nHard: 50", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void shareSheetWithResultText() {
		// Score 1234 in mode 1, which the share text names Medium.
		a.postOnFacebook(1234, 1, 0);
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("I scored 1234 points in Jelly Pop (Medium)!", share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void bannerShownAndHiddenAnalyticsHitsRecorded() {
		a.showAds(true);
		assertEquals(View.VISIBLE, a.adBanner.getVisibility());
		a.showAds(false);
		assertEquals(View.GONE, a.adBanner.getVisibility());
		a.trackScreenView("Page_StateMenu");
		a.trackButtonClick("Exit Dialog", "MoreGame");
		// Hits are kept in call order, as screen and click lines.
		assertEquals(Arrays.asList("screen Page_StateMenu", "click Exit Dialog MoreGame"), a.analytics.getHits());
	}

	@Test
	public void okDialogCallsYesOnOkNoOnCancel() {
		final List<String> answers = new ArrayList<String>();
		IConfirmHandler h = new IConfirmHandler() {
			public void yes() {
				answers.add("yes");
			}

			public void no() {
				answers.add("no");
			}
		};
		a.showOkDialog(h, R.string.exit_question);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Do you want to exit?", shadowOf(d).getMessage());
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		a.showOkDialog(h, R.string.exit_question);
		// Cancel rather than a button; idling the main looper lets the posted cancel message reach
		// no().
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("yes", "no"), answers);
	}

	@Test
	public void reminderScheduledForNotifyServiceWhichPostsNotificationOpeningGame() {
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) a.getSystemService(Context.ALARM_SERVICE))
				.getNextScheduledAlarm();
		assertEquals(NotifyService.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
		// The alarm is set one day from now, within a minute's slack.
		assertEquals(System.currentTimeMillis() + AlarmManager.INTERVAL_DAY, alarm.triggerAtTime, 60000);

		// Creating the service posts the reminder right away.
		Robolectric.buildService(NotifyService.class).create();
		List<Notification> posted = shadowOf((NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications();
		assertEquals(1, posted.size());
		assertEquals("Jelly Pop", shadowOf(posted.get(0)).getContentTitle());
		assertTrue(shadowOf(posted.get(0)).getContentText().length() > 20);
		Intent open = shadowOf(posted.get(0).contentIntent).getSavedIntent();
		// Tapping the notification opens the game's activity.
		assertTrue(shadowOf(posted.get(0).contentIntent).isActivity());
		assertEquals(PikachuActivity.class.getName(), open.getComponent().getClassName());
	}
}
