/*
 * Stand-in for the ad network's banner (no ad SDK is used here): a plain strip at the bottom of
 * the screen that the game shows and hides.
 */
package com.galravo.stubs;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class AdBanner extends TextView {

	public AdBanner(Context context) {
		super(context);
		setText("Ad");
		setGravity(Gravity.CENTER);
		setTextColor(Color.BLACK);
		setBackgroundColor(Color.LTGRAY);
		setVisibility(View.GONE);
	}

	public void show(boolean visible) {
		setVisibility(visible ? View.VISIBLE : View.GONE);
	}
}
