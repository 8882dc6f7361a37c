/*
 * Keeps an install-wide random player name and a version code, both backed by the "Update"
 * SharedPreferences, and sends them with the fixed game id in win reports that are encrypted with
 * Crypto and sent as one HTTP GET. Static helpers check for an active connection, fetch a page as
 * text, and scale Android views. resizeControls first calls initSizeParam, which writes the shared
 * static displayScale that the resizing then reads. Network failures in both HTTP methods are
 * printed and swallowed, not thrown.
 */
package com.galravo.jellypop;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.badlogic.gdx.Gdx;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Random;

public class GameHelper {
	private static String character  = "abcdefghijklmnopqrstuvwxyz1234567890ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	private static int GAME_ID = 6;
	private static int UPDATE_DAY = 1;
	/**
	 * Shared by the static helpers; it stays 0 until initSizeParam has run once.
	 */
	public static float displayScale = 0;
	final String GAME_URL;
	
	private String userName= "";
	private Crypto crypto=null;
	private int versionCode = 1;
	
	public GameHelper(Context context){
		// Base address for report requests; the jellypop.gameUrl system property overrides the
		// built-in default.
		GAME_URL = System.getProperty("jellypop.gameUrl", "http://game.example/");
		crypto= new Crypto();   
		 
		SharedPreferences preferences = context.getSharedPreferences("Update",Context.MODE_PRIVATE);
        userName = preferences.getString("userName", "");
        // The name is generated only when none is stored, and commit writes it at once, so every
        // later launch reuses the same value.
        if(userName.equals("")){
        	userName = GameHelper.randomString();
             SharedPreferences.Editor editor = preferences.edit();
             editor.putString("userName", userName);
             editor.commit();
         }
        // The resource must hold an integer or parseInt throws; a larger stored "VersionCode"
        // wins, so a resource of 3 with a stored 5 makes reports carry 5.
        versionCode = Integer.parseInt(context.getString(R.string.game_code));
        if(preferences.getInt("VersionCode", 1) > versionCode)
        	versionCode = preferences.getInt("VersionCode", 1);
	}
	 
    public static String randomString() {

        Random generator = new Random();
        StringBuilder randomStringBuilder = new StringBuilder();
        int randomLength = 15;
        char tempChar;
        // Builds exactly 15 characters, each drawn from the 62-character alphabet in character.
        for (int i = 0; i < randomLength; i++) {
            tempChar = character.charAt(generator.nextInt(character.length()));
            randomStringBuilder.append(tempChar);
        }
        return randomStringBuilder.toString();
    }
    
    public static boolean isHaveNetwork(Context context){
    	ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    	NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
    	if (networkInfo != null && networkInfo.isConnected()) {
    	    return true;
    	} else {
    		return false;
    	}
    }
	
	public void submitWin(Context context, int level, int mode,int point, int fail){
		// Without an active connection the report is dropped, not queued.
		if(!GameHelper.isHaveNetwork(context)==true){
			return;
		}else{
			// fields joined by "||", encrypted and sent as a query parameter
			String link = GAME_ID+"||"+level+"||"+userName+"||"+mode+"||"+point+"||"+fail+"||"+versionCode;
			try { 
				// The ASCII bytes of the joined fields are encrypted, and the next line
				// URL-encodes the result so it fits in the query string.
				link = crypto.encryptAsBase64(link.getBytes("ASCII"));
				link=GAME_URL + "StatisticS.aspx?info="+URLEncoder.encode(link, "UTF-8");
				
				URL url = new URL(link);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setRequestMethod("GET");
				conn.setDoInput(true);
				conn.connect();
				// Reading the response code makes the request complete; the code itself is
				// ignored.
				conn.getResponseCode();
				conn.disconnect();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Replaces each view's layout params with LinearLayout params scaled from the old width and
	 * height. Negative constants such as MATCH_PARENT are kept as they are.
	 */
	public static void resizeControls(List<View> lstControl, Activity parentActivity){
		initSizeParam(parentActivity);
		for (View v : lstControl) {
			ViewGroup.LayoutParams oldParam = v.getLayoutParams();
			
			// Positive sizes are multiplied and truncated, so a width of 100 at scale 1.5 becomes
			// 150; the new params carry no margins or weight from the old ones.
			int newWidth = oldParam.width < 0 ? oldParam.width : (int) (oldParam.width * displayScale);
			int newHeight = oldParam.height < 0 ? oldParam.height : (int) (oldParam.height * displayScale);
			
		    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(newWidth, newHeight); 
		    v.setLayoutParams(params);
		}
	}
	
	public static void initSizeParam(Activity parentActivity){
		int displayHeight = Gdx.graphics.getHeight();  
		int displayWidth = Gdx.graphics.getWidth();
		
		// The scale is the smaller of the width and height ratios, so the whole virtual area fits;
		// a screen at 2x the virtual width but 1.5x its height gets 1.5.
		displayScale = displayWidth / (float) PikachuApp.VIRTUAL_WIDTH;
		if(displayScale> displayHeight / (float) PikachuApp.VIRTUAL_HEIGHT)
			displayScale= displayHeight / (float) PikachuApp.VIRTUAL_HEIGHT;
	}

	public static String getHttpContent(String sLink){
		HttpURLConnection conn = null;
		try{
			URL url = new URL(sLink);
			conn = (HttpURLConnection) url.openConnection();
		     // Short timeouts keep a slow server from stalling the caller for long.
		     conn.setReadTimeout(1500 /* milliseconds */);
		     conn.setConnectTimeout(2000 /* milliseconds */);
		     conn.setRequestMethod("GET");
		     conn.setDoInput(true);
		     // Starts the query
		     conn.connect();
		     int response = conn.getResponseCode();
		     // A non-200 status yields an empty string, as does any exception below, so callers
		     // can't tell a failure from an empty body.
		     if(response == HttpURLConnection.HTTP_OK){
		    	 try (BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()))) {
					 String inputLine;
					 StringBuffer content = new StringBuffer();
					 // readLine drops line terminators, so a body of "a\nb" comes back as "ab";
					 // the reader uses the platform default charset.
					 while ((inputLine = in.readLine()) != null) {
						 content.append(inputLine);
					 }
					 return content.toString();
		    	 }
			}else
				return "";
		}catch(Exception ex){
			ex.printStackTrace();
			try{
				return "";
			}catch(Exception e){
				//nothing.
			}
		}finally{
			// Runs on every path, including the returns inside try; conn is still null if building
			// the URL failed.
			if(conn != null)
				conn.disconnect();
		}
		return "";
	}
}
