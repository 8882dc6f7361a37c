package com.galravo.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.List;

public class Helper {

	public static final String ERROR = "Error";
	public static final String EMPTY_STRING = "";

	public static int displayHeight = 0;
	public static int displayWidth = 0;
	public static float displayScale = 0f;

	public static String rslt = "";

	/**
	 * resize controls which in list
	 * 
	 * @param lstControl
	 * @param parentActivity
	 */
	public static void resizeControls(List<View> lstControl, Activity parentActivity) {
		Helper.initSizeParam(parentActivity);
		for (View v : lstControl) {
			android.view.ViewGroup.LayoutParams oldParam = v.getLayoutParams();
			// Widths are scaled against a 600-wide layout and heights against 1024, then divided
			// by density; e.g. 300 px wide on a 1200-wide, density-2 screen gives 300 * 1200 / 600
			// / 2 = 300. The new params are always LinearLayout params, whatever the parent;
			// MATCH_PARENT and WRAP_CONTENT are kept as they are.
			int newWidth = oldParam.width < 0 ? oldParam.width : (int) (oldParam.width * displayWidth / 600 / displayScale);
			int newHeight = oldParam.height < 0 ? oldParam.height : (int) (oldParam.height * displayHeight / 1024 / displayScale);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(newWidth, newHeight);
			v.setLayoutParams(params);
		}
	}

	@SuppressLint("NewApi")
	public static void initSizeParam(Activity parentActivity) {
		// Measures only while some metric is still 0, so later calls, even after a rotation, reuse
		// the first result.
		if (displayHeight == 0 || displayWidth == 0 || displayScale == 0) {
			DisplayMetrics dm = parentActivity.getResources().getDisplayMetrics();
			displayScale = dm.density;

			WindowManager windowManager = (WindowManager) parentActivity.getSystemService(Context.WINDOW_SERVICE);

			if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.HONEYCOMB_MR2) {
				@SuppressWarnings("deprecation")
				int screenWidth = windowManager.getDefaultDisplay().getWidth();
				@SuppressWarnings("deprecation")
				int screenHeight = windowManager.getDefaultDisplay().getHeight();
				displayHeight = screenHeight;
				displayWidth = screenWidth;
			} else {
				Point point = new Point();
				windowManager.getDefaultDisplay().getSize(point);
				// The longer side becomes the height and the shorter the width, so a 1280 x 720
				// landscape screen is stored as height 1280 and width 720. The older branch stores
				// the sizes as the display reports them.
				displayHeight = point.x > point.y ? point.x : point.y;
				displayWidth = point.x < point.y ? point.x : point.y;
			}
		}
	}

	public static void gotoApp(Activity parentActivity) {
		// The argument becomes the query after "details?", so this opens this app's own listing.
		gotoApp(parentActivity, "id=" + parentActivity.getPackageName());
	}
	public static void moerApp(){
		
	}

	public static void gotoApp(Activity parentActivity, String idApp) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("market://details?" + idApp));
			if (MyStartActivity(intent, parentActivity) == false) {
				intent.setData(Uri.parse("https://play.google.com/store/apps/details?" + idApp));
				if (MyStartActivity(intent, parentActivity) == false) {
					Toast.makeText(parentActivity, "Could not open Android market, please install the market app.",
							Toast.LENGTH_SHORT).show();
				}
			}

		} catch (Exception ex) {

		}
	}

	private static boolean MyStartActivity(Intent aIntent, Activity parentActivity) {
		try {
			// Only ActivityNotFoundException becomes false; other exceptions reach the caller.
			parentActivity.startActivity(aIntent);
			return true;
		} catch (ActivityNotFoundException e) {
			return false;
		}
	}

	public static Bitmap getBitmapFromUrl(File cacheDir, String url) {
		// The cache file is named by the URL's hash code without its minus sign, e.g. a hash of
		// -12345 gives "12345".
		String filename = String.valueOf(url.hashCode());

		filename = (null != filename && filename.contains("-")) ? filename.substring(1) : filename;

		File f = new File(cacheDir, filename);

		// from cache, otherwise from web
		Bitmap b = decodeFile(f);
		// A download that fails partway leaves no file behind, so it is not taken as cache.
		if (b == null) {
			try {
				// Both streams are closed before decoding, so the whole file is on disk when it is
				// read back.
				try (InputStream is = new URL(url).openStream(); OutputStream os = new FileOutputStream(f)) {
					Helper.CopyStream(is, os);
				}
				b = Helper.decodeFile(f);
			} catch (Exception ex) {
				ex.printStackTrace();
				f.delete();
				b = null;
			}
		}
		return b;
	}

	/**
	 * Copies in 1024-byte chunks until end of stream; a read or write error reaches the caller,
	 * and neither stream is closed.
	 */
	public static void CopyStream(InputStream is, OutputStream os) throws IOException {
		final int buffer_size = 1024;
		byte[] bytes = new byte[buffer_size];
		for (;;) {
			int count = is.read(bytes, 0, buffer_size);
			if (count == -1)
				break;
			os.write(bytes, 0, count);
		}
	}

	// decodes image at full size; the computed scale is not applied
	public static Bitmap decodeFile(File f) {
		try {
			// decode image size
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			o.inScaled = false;
			try (FileInputStream in = new FileInputStream(f)) {
				BitmapFactory.decodeStream(in, null, o);
			}

			final int REQUIRED_SIZE = 70;
			int width_tmp = o.outWidth, height_tmp = o.outHeight;
			int scale = 1;
			while (true) {
				// Halves while both sides would stay at least 70; e.g. 400 x 300 steps to 200 x
				// 150 and then 100 x 75, stopping at scale 3.
				if (width_tmp / 2 < REQUIRED_SIZE || height_tmp / 2 < REQUIRED_SIZE)
					break;
				width_tmp /= 2;
				height_tmp /= 2;
				scale++;
			}

			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inScaled = false;
			try (FileInputStream in = new FileInputStream(f)) {
				return BitmapFactory.decodeStream(in, null, o2);
			}
		} catch (IOException e) {
		}
		return null;
	}

	/**
	 * Uses the same market-then-web order as gotoApp, but with no outer catch.
	 */
	public static void viewMoreApp(Activity parentActivity, String idApp) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("market://details?" + idApp));
		if (MyStartActivity(intent, parentActivity) == false) {
			intent.setData(Uri.parse("https://play.google.com/store/apps/details?" + idApp));
			if (MyStartActivity(intent, parentActivity) == false) {
				Toast.makeText(parentActivity, "Could not open Android market, please install the market app.",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	public static void moreApp(Activity parentActivity) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("market://developer?id=GalraVo"));
		if (MyStartActivity(intent, parentActivity) == false) {
			intent.setData(Uri.parse("https://play.google.com/store/apps/developer?id=GalraVo"));
			if (MyStartActivity(intent, parentActivity) == false) {
				Toast.makeText(parentActivity, "Could not open Android market, please install the market app.",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * check pr link available
	 * 
	 * @param parentActivity
	 * @param prLink
	 * @return true: if pr Link is available
	 */
	public static Boolean isPrLinkAvailable(Activity parentActivity, String prLink) {
		SharedPreferences prefs = parentActivity.getSharedPreferences(prLink, Context.MODE_PRIVATE);
		// The preference file and the key are both named by the link, and -1 means no count was
		// ever stored.
		int countClickPrLink = prefs.getInt(prLink, -1);
		// A link is unavailable once it has a positive click count, or when it contains this app's
		// package name.
		if (countClickPrLink > 0 || prLink == null || prLink.contains(parentActivity.getPackageName())) {
			return false;
		}
		return true;
	}
	
	public static File getCacheDir(Activity parentActivity){
		File cacheDir=null;
		try{
	        // External storage is used only when it is mounted, otherwise the app's internal
	        // cache. An exception returns whatever was set before it, possibly null.
	        if (android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED))
	            cacheDir=new File(android.os.Environment.getExternalStorageDirectory(),"JellyPopCache");
	        else
	            cacheDir=parentActivity.getCacheDir();
	        if(!cacheDir.exists())
	            cacheDir.mkdirs();
		} catch(Exception ex){
			
		}
        return cacheDir;
    }
}
