/*
 * Android entry point that hosts the libGDX game in a frame layout, with an ad banner along the
 * bottom, and serves the game's platform requests. Requests that touch views or start activities
 * are posted with runOnUiThread. submitWin does its network work on a new thread. The rest run
 * their helper call directly on the caller's thread. At each start it also schedules a reminder
 * notification.
 */
package com.galravo.jellypop;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.galravo.stubs.AdBanner;
import com.galravo.stubs.Analytics;
import com.galravo.stubs.Leaderboard;
import com.galravo.util.Helper;
import com.galravo.util.InternalPrDialog;
import com.galravo.util.InterstitialInsideDialog;
import com.galravo.util.InterstitialPrDialog;
import com.galravo.util.NotifyService;

/**
 * The start: hosts the game and does for it what needs Android, the store, the servers and the
 * outside services. libGDX calls the handler methods on its own thread, so views are touched on
 * the UI thread and the network off it.
 */
public class PikachuActivity extends AndroidApplication implements IActivityRequestHandler {
	/**
	 * postOnFacebook indexes this by mode, so the mode must be 0, 1 or 2.
	 */
	private static final String[] MODES = { "Easy", "Medium", "Hard" };

	GameHelper gameHelper;
	InternalPrDialog internalPrDialog;
	AdBanner adBanner;
	Leaderboard leaderboard = new Leaderboard();
	Analytics analytics = new Analytics();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before the PikachuApp below is constructed.
		PikachuApp.platform = PikachuApp.Platform.Android;
		gameHelper = new GameHelper(this);

		FrameLayout layout = new FrameLayout(this);
		// The game's view is added first, so the banner added next is drawn over it at the bottom
		// of the frame.
		layout.addView(initializeForView(new PikachuApp(this), new AndroidApplicationConfiguration()));
		adBanner = new AdBanner(this);
		layout.addView(adBanner, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		setContentView(layout);

		internalPrDialog = new InternalPrDialog(this);
		internalPrDialog.initConfirmDialog();
		scheduleReminder();
	}

	/**
	 * The reminder notification comes a day after the last start.
	 */
	private void scheduleReminder() {
		// The same intent and request code 0 are used at every start, so setting the alarm
		// replaces one set at an earlier start instead of adding another.
		PendingIntent reminder = PendingIntent.getService(this, 0, new Intent(this, NotifyService.class), 0);
		AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
		// RTC does not wake the device; the service starts at the first wake after the day has
		// passed.
		alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + AlarmManager.INTERVAL_DAY, reminder);
	}

	@Override
	public String readUpdateLevel(int max) {
		// The request runs on the calling thread, so the caller waits until the network call
		// returns.
		return GameHelper.getHttpContent(gameHelper.GAME_URL + "UpdateLevel.aspx?max=" + max);
	}

	@Override
	public void submitScore(int score, int mode) {
		leaderboard.submitScore(score, mode);
	}

	@Override
	public void submitWin(final int level, final int mode, final int point, final int fail) {
		// A new thread for each result keeps the network call off the caller's thread.
		new Thread(new Runnable() {
			public void run() {
				gameHelper.submitWin(PikachuActivity.this, level, mode, point, fail);
			}
		}).start();
	}

	@Override
	public void submitFail(int level, int mode) {
		// A failure is sent through the same report as a win, with 0 points and 1 fail.
		submitWin(level, mode, 0, 1);
	}

	@Override
	public void postOnFacebook(final int score, final int mode, int level) {
		runOnUiThread(new Runnable() {
			public void run() {
				Intent share = new Intent(Intent.ACTION_SEND);
				share.setType("text/plain");
				// Shares plain text through the system chooser, naming the mode from MODES.
				share.putExtra(Intent.EXTRA_TEXT, "I scored " + score + " points in " + getString(R.string.app_name)
						+ " (" + MODES[mode] + ")!");
				startActivity(Intent.createChooser(share, getString(R.string.share)));
			}
		});
	}

	@Override
	public void startUI() {
		runOnUiThread(new Runnable() {
			public void run() {
				leaderboard.show(PikachuActivity.this);
			}
		});
	}

	@Override
	public void showOkDialog(final IConfirmHandler handler, final int msg) {
		runOnUiThread(new Runnable() {
			public void run() {
				new AlertDialog.Builder(PikachuActivity.this).setMessage(msg)
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
							// OK answers yes; cancelling the dialog, for example with the back
							// key, answers no.
							public void onClick(DialogInterface dialog, int which) {
								handler.yes();
							}
						}).setOnCancelListener(new DialogInterface.OnCancelListener() {
							public void onCancel(DialogInterface dialog) {
								handler.no();
							}
						}).show();
			}
		});
	}

	@Override
	public void showAds(final boolean showAd) {
		runOnUiThread(new Runnable() {
			public void run() {
				adBanner.show(showAd);
			}
		});
	}

	@Override
	public void showInterstitial() {
		runOnUiThread(new Runnable() {
			public void run() {
				new InterstitialInsideDialog(PikachuActivity.this).ShowDialogInterstitialExit();
			}
		});
	}

	@Override
	public void gotoApp() {
		runOnUiThread(new Runnable() {
			public void run() {
				Helper.gotoApp(PikachuActivity.this);
			}
		});
	}

	@Override
	public void moreApp() {
		runOnUiThread(new Runnable() {
			public void run() {
				Helper.moreApp(PikachuActivity.this);
			}
		});
	}

	/**
	 * The back key in the menu: the exit promo, or when it isn't shown the exit confirmation.
	 */
	@Override
	public void showRateDialog() {
		runOnUiThread(new Runnable() {
			public void run() {
				if (!new InterstitialPrDialog(PikachuActivity.this).ShowDialogInterstitialExit())
					internalPrDialog.ShowDialogConfirmExit();
			}
		});
	}

	@Override
	public void trackScreenView(String screenName) {
		// Screen views and clicks go to analytics on the caller's thread as one string, with a
		// prefix that tells the two apart.
		analytics.hit("screen " + screenName);
	}

	@Override
	public void trackButtonClick(String category, String action) {
		analytics.hit("click " + category + " " + action);
	}
}
