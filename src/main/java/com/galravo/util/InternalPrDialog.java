/*
 * Runs the exit confirmation for the activity, with up to four promo icons for other apps.
 * initConfirmDialog picks the image cache directory and starts PhotosLoader, which refreshes the
 * stored promo data in the background and prefetches its images. ShowDialogConfirmExit then builds
 * the dialog from that stored data and loads each icon on its own thread through the same cache.
 * The data is one string split on "@__@", whose even fields are image URLs and odd fields are
 * store queries; cacheDir, set only by initConfirmDialog, and the "PrApps_JellyPop" preferences
 * are the state both parts share.
 */
package com.galravo.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galravo.jellypop.GameHelper;
import com.galravo.jellypop.PikachuActivity;
import com.galravo.jellypop.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class InternalPrDialog {
	private PikachuActivity parentActivity;

	public static String PR_DATA_INTERSTITIAL = "PrInterstitial_JellyPop";

	/**
	 * Serves as the icon loop counter in ShowDialogConfirmExit; the icon callbacks capture their
	 * own final locals instead.
	 */
	private int indexImg = 0;
	private final String INTERSTITIAL_ID = "1000";
	private File cacheDir;

	public InternalPrDialog(PikachuActivity _parentActivity) {
		this.parentActivity = _parentActivity;
	}

	public void initConfirmDialog() {
		try {
			if (android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED))
				cacheDir = new File(android.os.Environment.getExternalStorageDirectory(), "JellyPopCache");
			else
				cacheDir = parentActivity.getCacheDir();
			if (!cacheDir.exists())
				cacheDir.mkdirs();

			PhotosLoader photoLoaderThread = new PhotosLoader();
			photoLoaderThread.setPriority(Thread.NORM_PRIORITY - 1);
			if (photoLoaderThread.getState() == Thread.State.NEW) {
				photoLoaderThread.start();
			}
		} catch (Exception ex) {

		}

	}

	public void ShowDialogConfirmExit() {
		final Dialog dialog = new Dialog(parentActivity, R.style.FullHeightDialog);
		dialog.setContentView(R.layout.dialog_confirm_exit);

		final LinearLayout pnlMoreApps = ((LinearLayout) dialog.findViewById(R.id.pnlMoreApps));
		final List<ImageView> lstPrImg = new ArrayList<ImageView>();
		Boolean isShowIcons = false;
		try {

			SharedPreferences prefs = parentActivity.getSharedPreferences("PrApps_JellyPop", Context.MODE_PRIVATE);
			final String myGameData = prefs.getString("PrAppsData_JellyPop", "");
			// An empty string means no promo data has been stored yet, so only the plain buttons
			// are shown.
			if (!"".equals(myGameData)) {

				try {
					final String[] arrMyApp = myGameData.split("@__@");
					int[] arrImgId = { R.id.btnGame1, R.id.btnGame2, R.id.btnGame3, R.id.btnGame4 };
					// Icon tags run 1, 3, 5, 7, pairing each icon with the store query just after
					// its image URL at fields 0, 2, 4 and 6.
					Integer indexAppLink = 1;
					for (indexImg = 0; indexImg < arrImgId.length; indexImg++) {
						final ImageView imgPr = ((ImageView) dialog.findViewById(arrImgId[indexImg]));
						// Images are fetched off the UI thread, downloading if the preload thread
						// has not cached them yet, and shown once they are there.
						final String imgUrl = arrMyApp[indexImg * 2];
						new Thread() {
							public void run() {
								final Bitmap bitmap = Helper.getBitmapFromUrl(cacheDir, imgUrl);
								parentActivity.runOnUiThread(new Runnable() {
									public void run() {
										imgPr.setImageBitmap(bitmap);
									}
								});
							}
						}.start();
						imgPr.setTag(indexAppLink);
						indexAppLink += 2;
						imgPr.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								// Tapping an icon opens its store listing, logs the click with the
								// same query and closes the activity.
								Helper.gotoApp(parentActivity, arrMyApp[(Integer) imgPr.getTag()]);
								dialog.dismiss();
								parentActivity.trackButtonClick("Exit Dialog",
										"DownGame_" + arrMyApp[(Integer) imgPr.getTag()]);
								parentActivity.finish();
							}
						});
						lstPrImg.add(imgPr);
					}
					isShowIcons = true;
					pnlMoreApps.setVisibility(View.VISIBLE);
				} catch (Exception ex) {
					ex.printStackTrace();
					pnlMoreApps.setVisibility(View.GONE);
				}
			} else {
				pnlMoreApps.setVisibility(View.GONE);
			}
		} catch (Exception ex) {
			pnlMoreApps.setVisibility(View.GONE);
		}

		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
			}
		});

		Button btnYes = (Button) dialog.findViewById(R.id.btnYes);
		btnYes.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();

				parentActivity.finish();
			}
		});

		Button btnMoreApp = (Button) dialog.findViewById(R.id.btnMoreApp);
		btnMoreApp.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				dialog.dismiss();
				parentActivity.trackButtonClick("Exit Dialog", "MoreGame");

				Helper.moreApp(parentActivity);
			}
		});

		Button btnNo = (Button) dialog.findViewById(R.id.btnNo);
		btnNo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();

			}
		});
		dialog.show();

		Helper.initSizeParam(parentActivity);
		List<View> lstDialogControl = new ArrayList<View>();
		lstDialogControl.add(btnYes);
		lstDialogControl.add(btnNo);
		lstDialogControl.add(btnMoreApp);
		for (ImageView img : lstPrImg) {
			lstDialogControl.add(img);
		}

		LinearLayout containerPr = (LinearLayout) dialog.findViewById(R.id.containerPr);
		android.view.ViewGroup.LayoutParams oldParam = containerPr.getLayoutParams();
		// The container is scaled against a 640 x 960 layout; e.g. 600 wide on a 720-wide,
		// density-2 screen gives 600 * 720 / 640 / 2 = 337.
		int newWidth = (int) (oldParam.width * Helper.displayWidth / 640 / Helper.displayScale);
		int newHeight = (int) (oldParam.height * Helper.displayHeight / 960 / Helper.displayScale);
		// Without icons only the buttons remain, so the height is halved.
		if (!isShowIcons) {// only btn
			newHeight /= 2;
		}
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(newWidth, newHeight);
		containerPr.setLayoutParams(params);

		Helper.resizeControls(lstDialogControl, parentActivity);
	}

	class PhotosLoader extends Thread {
		@Override
		public void run() {
			// Any failure, such as a data string with too few fields, silently ends the remaining
			// fetches.
			try {
				if (GameHelper.isHaveNetwork(parentActivity) == false) {
					return;
				}
				SharedPreferences prefs = parentActivity.getSharedPreferences("PrApps_JellyPop", Context.MODE_PRIVATE);

				String myGameData = prefs.getString("PrAppsData_JellyPop", "");
				Random rand = new Random();
				// The app list is refetched when nothing is stored and otherwise on a 1-in-5
				// chance (nextInt(5) == 0), so stored data is mostly reused; commit writes
				// synchronously on this background thread.
				int ranVal = rand.nextInt(5);

				if ("".equals(myGameData) || ranVal == 0) {
					myGameData = WSConsumeHelper.callInternalPr(parentActivity, "5");
					SharedPreferences.Editor editor = prefs.edit();
					editor.putString("PrAppsData_JellyPop", myGameData);
					editor.commit();
				}

				final String[] arrMyApp = myGameData.split("@__@");
				// Fills the cache with the four icon images at fields 0, 2, 4 and 6 that
				// ShowDialogConfirmExit shows.
				for (int i = 0; i < 4; i++) {
					Helper.getBitmapFromUrl(cacheDir, arrMyApp[i * 2]);
				}

				/*
				 * Interstitial
				 */
				myGameData = prefs.getString(PR_DATA_INTERSTITIAL, "");
				rand = new Random();
				// The interstitial data follows the same rule with a 1-in-4 chance, and its eight
				// images sit at even fields 0 through 14.
				ranVal = rand.nextInt(4);

				if ("".equals(myGameData) || ranVal == 0) {
					myGameData = WSConsumeHelper.callInternalPr(parentActivity, INTERSTITIAL_ID);
					SharedPreferences.Editor editor = prefs.edit();
					editor.putString(PR_DATA_INTERSTITIAL, myGameData);
					editor.commit();
				}

				final String[] arrInterstitial = myGameData.split("@__@");
				for (int i = 0; i < 8; i++) {
					Helper.getBitmapFromUrl(cacheDir, arrInterstitial[i * 2]);
				}

				Helper.getBitmapFromUrl(cacheDir, "http://promo-host.example/logo/pr_banner.jpg");
			} catch (Exception ex) {

			}
		}
	}
}
