/*
 * Builds and shows a full-height promo dialog with a close button. The image is picked at random
 * from promo data kept as one delimited string in shared preferences. ShowDialogInterstitialExit
 * parses that string into InternalPrEntity pairs and keeps those whose link Helper reports
 * available. It picks one and stores its link in the prLink field, which the image click listener
 * reads on tap to count the click and open the link. When nothing usable is found it falls back to
 * a bundled drawable and fixed link. If that link fails its check, the method shows a studio image
 * instead or does not show the dialog at all.
 */
package com.galravo.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galravo.jellypop.GameHelper;
import com.galravo.jellypop.R;
import com.badlogic.gdx.math.MathUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class InterstitialInsideDialog {
	
	private Activity parentActivity;
	
	/**
	 * Set during ShowDialogInterstitialExit and read by the image click listener only when the
	 * image is tapped.
	 */
	private String prLink = "";
	
	/**
	 * Initial the class with Parent screen as Parameter
	 * 
	 * @param _parentActivity
	 *            Parent activity
	 * */
	public InterstitialInsideDialog(Activity _parentActivity) {
		this.parentActivity = _parentActivity;
	}

	/**
	 * Generate and show Dialog Interstitial
	 * 
	 * @return Return True if the dialog was shown, otherwise False
	 *         */
	public Boolean ShowDialogInterstitialExit() {
		// create dialog & layout for dialog
		final Dialog dialog = new Dialog(parentActivity,
				R.style.FullHeightDialog);
		dialog.setContentView(R.layout.dialog_interstitial_inside);
		// Must run before the resize step below, which reads Helper.displayWidth, displayHeight
		// and displayScale.
		Helper.initSizeParam(parentActivity); // init size param

		// Add Dialog control into resize control handler
		List<View> lstDialogControl = new ArrayList<View>();
		// end resize control handler

		// Define Controls
		ImageView imgGamePr = (ImageView) dialog.findViewById(R.id.imgPrGame);
		
		SharedPreferences prefs = parentActivity.getSharedPreferences(
				"PrApps_JellyPop", Context.MODE_PRIVATE);
		
		String myGameData = prefs.getString(InternalPrDialog.PR_DATA_INTERSTITIAL, "");
		
		final File cacheDir = Helper.getCacheDir(parentActivity);
				
		if(!"".equals(myGameData)){
			try {
				// Fields alternate image URL and link, so "u1@__@l1@__@u2@__@l2" gives two pairs;
				// an odd field count makes arrMyApp[i+1] throw, and the catch shows the fallback.
				String [] arrMyApp = myGameData.split("@__@");
				List<InternalPrEntity> arrEntities = new ArrayList<InternalPrEntity>();
				for(int i = 0 ; i < arrMyApp.length; i +=2){
					if(Helper.isPrLinkAvailable(parentActivity, arrMyApp[i+1]))
						arrEntities.add(new InternalPrEntity(arrMyApp[i],arrMyApp[i+1]));
				}
				// plus more for weight rate
				if(arrEntities.size() > 1){
					// Gives the first two entries three slots each and the rest one: [A,B,C]
					// becomes [A,A,A,B,B,B,C], so A and B each have 3/7 odds and C has 1/7.
					arrEntities.add(1,arrEntities.get(1));
					arrEntities.add(1,arrEntities.get(1));
					arrEntities.add(0,arrEntities.get(0));
					arrEntities.add(0,arrEntities.get(0));
				}
				Random ran = new Random();
				// When no pair passed the availability check the list is empty, nextInt(0) throws
				// IllegalArgumentException, and the catch shows the fallback.
				int ranVal = ran.nextInt(arrEntities.size());				
				Bitmap bitmap = Helper.getBitmapFromUrl(cacheDir, arrEntities.get(ranVal).bitmapUrl);
				prLink = arrEntities.get(ranVal).prLink;
				
				if(bitmap != null)
					imgGamePr.setImageBitmap(bitmap);
				else{
					// A missing image also swaps the link, so the fallback picture and its link
					// stay paired.
					imgGamePr.setBackgroundResource(R.drawable.pr_cookie_star);
					prLink = "id=com.galravo.cookiestar";
				}
					
			} catch (Exception e) {
				imgGamePr.setBackgroundResource(R.drawable.pr_cookie_star);
				prLink = "id=com.galravo.cookiestar";
			}
				
		} else{
			imgGamePr.setBackgroundResource(R.drawable.pr_cookie_star);
			prLink = "id=com.galravo.cookiestar";
		}
		
		lstDialogControl.add(imgGamePr);
		
		imgGamePr.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View arg0) {
				// Counts the click only when a network is present. The counter lives in a
				// preferences file and key both named by the link, and starts at 1 when the key is
				// absent (-1). The link is opened either way.
				if(GameHelper.isHaveNetwork(parentActivity)){
					SharedPreferences prefs = parentActivity.getSharedPreferences(
						    prLink, Context.MODE_PRIVATE);
					int countClickPrLink = prefs.getInt(prLink, -1); //-1 when never clicked
					if(countClickPrLink != -1) countClickPrLink = countClickPrLink +1;
					else countClickPrLink = 1;
					SharedPreferences.Editor editor = prefs.edit();
					editor.putInt(prLink, countClickPrLink); // value to store
					editor.commit();
				}
				Helper.gotoApp(parentActivity, prLink);
			}
		});
			
		// end Controls
		// No thing when cancel Dialog
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
			}
		});

		// The final link, chosen or fallback, is checked again. If it is unavailable and the
		// studio image can't load, the method returns false. If the image loads, it returns false
		// half the time; otherwise it shows the studio image and replaces the click with
		// Helper.moreApp.
		Boolean isPrLinkAvailable = Helper.isPrLinkAvailable(parentActivity, prLink);
		Bitmap bitmapAsq = Helper.getBitmapFromUrl(cacheDir, "http://promo-assets.example/logo/pr_studio.jpg");
		if (!isPrLinkAvailable && bitmapAsq == null)
			return false;
		else if (!isPrLinkAvailable && bitmapAsq != null){
			if (MathUtils.randomBoolean())
				return false;
			else {
				imgGamePr.setImageBitmap(bitmapAsq);
				imgGamePr.setOnClickListener(new Button.OnClickListener() {

					public void onClick(View arg0) {
						Helper.moreApp(parentActivity);
					}
				});
			}
		}
		
		// Off dialog
		Button btnClose = (Button) dialog.findViewById(R.id.btnClose);
		
		btnClose.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View arg0) {
				dialog.dismiss();
			}			
		});
		
		lstDialogControl.add(btnClose);
				
		// Resize controls in Dialog
		LinearLayout containerPr = (LinearLayout) dialog.findViewById(R.id.containerPr);
		
		ViewGroup.LayoutParams oldParam = containerPr.getLayoutParams();
		
		// Scales from a 640x960 reference and divides by displayScale: a width of 600 with
		// displayWidth 1280 and displayScale 2 gives 600*1280/640/2 = 600.
		int newWidth = (int) ((oldParam.width * Helper.displayWidth / 640) / Helper.displayScale);
		int newHeight = (int) ((oldParam.height * Helper.displayHeight / 960) / Helper.displayScale);
				
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(newWidth,
				newHeight);

		containerPr.setLayoutParams(params);
		
		Helper.resizeControls(lstDialogControl, parentActivity);
						
		dialog.show();
		return true;

	}


}
