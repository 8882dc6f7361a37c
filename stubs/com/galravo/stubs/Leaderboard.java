/*
 * Stand-in for the sign-in leaderboard service (no sign-in SDK is used here): keeps the best
 * score submitted for each mode and shows them in a dialog.
 */
package com.galravo.stubs;

import android.app.AlertDialog;
import android.content.Context;

import java.util.Map;
import java.util.TreeMap;

public class Leaderboard {
	private static final String[] MODES = { "Easy", "Medium", "Hard" };
	private final Map<Integer, Integer> best = new TreeMap<Integer, Integer>();

	public synchronized void submitScore(int score, int mode) {
		Integer old = best.get(mode);
		if (old == null || score > old)
			best.put(mode, score);
	}

	public synchronized int getBest(int mode) {
		Integer score = best.get(mode);
		return score == null ? 0 : score;
	}

	public void show(Context context) {
		StringBuilder text = new StringBuilder();
		for (int mode = 0; mode < MODES.length; mode++)
			text.append(MODES[mode]).append(": ").append(getBest(mode)).append('\n');
		new AlertDialog.Builder(context).setTitle("Leaderboard").setMessage(text.toString().trim())
				.setPositiveButton(android.R.string.ok, null).show();
	}
}
