/*
 * Stand-in for the analytics service (no analytics SDK is used here): records each hit and logs
 * it.
 */
package com.galravo.stubs;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Analytics {
	private final List<String> hits = new ArrayList<String>();

	public synchronized void hit(String hit) {
		hits.add(hit);
		Log.i("Analytics", hit);
	}

	public synchronized List<String> getHits() {
		return new ArrayList<String>(hits);
	}
}
