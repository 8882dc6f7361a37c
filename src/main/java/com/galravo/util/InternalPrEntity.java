/*
 * Plain holder pairing a promo image URL with its store link, built by the interstitial dialogs.
 */
package com.galravo.util;

public class InternalPrEntity {

	public String bitmapUrl;
	
	/***
	 * Link to Google Play
	 */
	public String prLink;
	
	public InternalPrEntity() {
		
	}
	
	public InternalPrEntity(String _bitmapUrl, String _prLink){
		this.bitmapUrl = _bitmapUrl;
		this.prLink = _prLink;
	}
}
