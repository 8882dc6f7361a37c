/*
 * A started service that posts one notification when created and then stops itself. onCreate picks
 * one of the fixed messages at random and adds the default notification sound. It also sets a tap
 * intent that opens PikachuActivity and auto-cancels the notification, then posts it under a fixed
 * id.
 */
package com.galravo.util;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.galravo.jellypop.PikachuActivity;
import com.galravo.jellypop.R;
import com.badlogic.gdx.math.MathUtils;

import java.util.Arrays;
import java.util.List;

public class NotifyService extends Service {
	
	@Override
	public IBinder onBind(Intent intent) {
	 
	    // Returning null means the service can only be started, never bound.
	    return null;
	}
	
	@Override
	public void onCreate() {
		List<String> lstMessage = Arrays
				.asList("Play Jelly Pop: match-2 puzzle with coolest Jelly today!",
						"Let's collect Gold & go to Jelly Shop for buying boosters",
						"Happy day! Enjoy sweet day with Jelly Pop!",
						"With position you got on leaderboard? Play & improve it now!",
						"Play Jelly Pop today & get 3 stars for each mode",
						"Use boosters can help you get more scores & special objects!");
		Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);		
		
		NotificationManager mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		
		Intent intent1 = new Intent(getApplicationContext(), PikachuActivity.class); 
		PendingIntent pIntent = PendingIntent.getActivity(this, 0, intent1, 0);
		// build notification
		NotificationCompat.Builder mBuilder =
		        new NotificationCompat.Builder(this);
		mBuilder.setSmallIcon(R.drawable.ic_launcher)
		        .setContentTitle("Jelly Pop")
		        .setContentText(lstMessage.get(MathUtils.random(0, lstMessage.size() - 1)))
		        .setContentIntent(pIntent).setAutoCancel(true)
		        .setSound(sound);
		// A fixed id makes each new post replace the previous notification instead of stacking.
		mNM.notify(12349876, mBuilder.build());
		// All work runs synchronously in onCreate, so stopping right after posting ends the
		// service.
		stopSelf();
	}
}
