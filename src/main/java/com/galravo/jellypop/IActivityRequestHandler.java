/*
 * Declares the calls the game core makes into its host: level data, score, win and fail reports,
 * sharing, dialogs, ads, app links and analytics tracking.
 */
package com.galravo.jellypop;

public interface IActivityRequestHandler {
	
	String readUpdateLevel(int max);
	
	void submitScore(int score,int mode);
	
	void submitWin(int level,int mode, int point,int fail);
	
	void submitFail(int level,int mode);
	
	void postOnFacebook(int score,int mode,int level);
	
	void startUI();
	
	void showOkDialog( IConfirmHandler handler, int msg);
	
	void showAds(boolean showAd);

	void showInterstitial();
	void gotoApp();
	void moreApp();
	void showRateDialog();
	
	void trackScreenView(String screenName);
	void trackButtonClick(String category, String action);
}
