/*
 * Checks LevelInfo.Load against sample levels. It covers each mode's square board size, its number
 * of jelly kinds and its target scores. It also checks mode 0's ice: none on levels 1 and 2, then
 * two more every second level, capped at 49, the whole 7 by 7 board.
 */
package com.galravo.jellypop;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LevelInfoTest {
	@Test
	public void eachModeHasItsBoardAndRisingTargets() {
		// mode, level, columns = rows, kinds of jelly, target
		int[][] levels = { { 0, 1, 7, 3, 1500 }, { 0, 8, 7, 3, 14100 }, { 0, 16, 7, 3, 30750 },
				{ 1, 1, 8, 4, 1000 }, { 1, 13, 8, 4, 15880 }, { 1, 15, 8, 4, 18420 },
				{ 2, 1, 9, 5, 800 }, { 2, 14, 9, 5, 13280 }, { 2, 19, 9, 5, 18880 } };
		for (int[] l : levels) {
			LevelInfo lv = new LevelInfo();
			lv.Load(l[1], l[0]);
			String at = "mode " + l[0] + " level " + l[1];
			assertEquals(at, l[2], lv.nCol);
			assertEquals(at, l[2], lv.nRow);
			assertEquals(at, l[3], lv.nType);
			assertEquals(at, l[4], lv.targetScore);
		}
	}

	@Test
	public void iceComesFromLevelThreeTwoMoreEveryOtherLevelUpToTheWholeBoard() {
		int[][] ice = { { 1, 0 }, { 2, 0 }, { 3, 2 }, { 4, 2 }, { 5, 4 }, { 7, 6 }, { 100, 49 } };
		for (int[] l : ice) {
			LevelInfo lv = new LevelInfo();
			lv.Load(l[0], 0);
			assertEquals("level " + l[0], l[1], lv.nIce);
		}
	}
}
