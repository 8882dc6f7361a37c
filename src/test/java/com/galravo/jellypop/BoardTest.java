/*
 * Tests Board's model on boards built cell by cell from strings, with a null game. They check that
 * a generated board has a move and the level's ice, and that the flood fill takes edge-connected
 * jellies of one kind. They also check that cells fall and empty columns shift left, and that
 * fillSpaces drops the level's gifts only into partly empty columns.
 */
package com.galravo.jellypop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galravo.jellypop.Square.Type;

import org.junit.Test;

public class BoardTest {
	/** A board laid out from rows of cells: 1-5 jellies, '.' empty, 'G' gold. */
	static Board board(String... rows) {
		// Generating with one kind sizes the board and its squares; the loop then overwrites every
		// cell.
		LevelInfo lv = new LevelInfo();
		lv.nCol = rows[0].length();
		lv.nRow = rows.length;
		lv.nType = 1;
		Board board = new Board(null);
		board.generate(lv);
		for (int y = 0; y < rows.length; y++)
			for (int x = 0; x < lv.nCol; x++) {
				char c = rows[y].charAt(x);
				// A digit maps through numToType, and '.' maps to 0, which is empty.
				board.getSquare(x, y).setType(c == 'G' ? Type.Gold : Square.numToType(c == '.' ? 0 : c - '0'));
			}
		return board;
	}

	static String column(Board board, int x) {
		String s = "";
		// Reads from top to bottom, so ".12" means the top cell is empty.
		for (int y = 0; y < board.row; y++)
			s += board.getSquare(x, y).isEmpty() ? "." : "" + Square.typeToNumber(board.getSquare(x, y).getType());
		return s;
	}

	@Test
	public void aNewBoardAlwaysHasAMoveAndItsLevelsIce() {
		LevelInfo small = new LevelInfo(); // 2x2 of five kinds: four boards in ten have no move
		small.nCol = small.nRow = 2;
		small.nType = 5;
		Board board = new Board(null);
		// Runs 100 times, so a board without a move would almost surely show up at least once.
		for (int i = 0; i < 100; i++) {
			board.generate(small);
			assertTrue(board.solutions().size() >= 2);
		}
		for (int level : new int[] { 3, 30 }) { // 2 ice by random cells, 28 of 49 by sweeps
			LevelInfo lv = new LevelInfo();
			lv.Load(level, 0);
			// nIce is read before generate, which the last assert shows uses it up, leaving 0.
			int ice = lv.nIce, found = 0;
			board.generate(lv);
			// Level 3 and level 30 of mode 0 both use a 7 by 7 board, as LevelInfoTest checks.
			for (int x = 0; x < 7; x++)
				for (int y = 0; y < 7; y++)
					found += board.getSquare(x, y).isIce ? 1 : 0;
			assertEquals(ice, found);
			assertEquals(0, lv.nIce);
		}
	}

	@Test
	public void floodFillTakesTheTouchingJelliesOfOneKind() {
		Board board = board(
				"1123",
				"2113",
				"1211",
				"1G21");
		// From the top-left 1 the fill reaches (0,0), (1,0), (1,1), (2,1), (2,2), (3,2) and (3,3):
		// seven cells.
		Match group = board.checkSolution(new Coord(0, 0));
		assertEquals(7, group.size());
		for (int[] c : new int[][] { { 1, 0 }, { 1, 1 }, { 2, 1 }, { 2, 2 }, { 3, 2 }, { 3, 3 } })
			assertTrue(group.isMatched(new Coord(c[0], c[1])));
		assertFalse(group.isMatched(new Coord(0, 2))); // corner to corner only
		assertEquals(7, board.checkSolution(new Coord(3, 3)).size()); // visited marks were cleared
		// The 3 at (3,0) touches only the 3 below it, a group of two.
		assertEquals(2, board.checkSolution(new Coord(3, 0)).size());
		assertEquals(0, board.checkSolution(new Coord(1, 3)).size()); // gold is no jelly
	}

	@Test
	public void cellsFallThenEmptyColumnsShiftLeft() {
		Board board = board(
				"1.3",
				"2.1",
				"..2");
		board.endAnimation();
		board.calcFallMovements();
		board.applyFall();
		// Column 0 holds 1, 2 and a gap, and after the fall it reads ".12", with the gap moved to
		// the top.
		assertEquals(".12", column(board, 0));
		assertTrue(board.haveLeftMovements());
		board.endAnimation();
		// Column 1 is empty after the fall, so column 2, which reads 3, 1, 2, shifts into it.
		board.calcLefMovements();
		board.applyFall();
		assertEquals(".12", column(board, 0));
		assertEquals("312", column(board, 1));
		assertEquals("...", column(board, 2));
		assertFalse(board.haveLeftMovements());
	}

	@Test
	public void giftsFallIntoColumnsWithRoomOnTopWhileTheLevelHasSome() throws Exception {
		// A 2 by 2 of 1s; its LevelInfo is taken by reflection to set the gift counts.
		Board board = board("11", "11");
		LevelInfo lv = Game.field(board, "_lvInfo");
		lv.nGold = 3;
		lv.nRateGift = lv.nRateBooster = 1;
		board.generate(lv); // its gifts: 3 gold, a gift box and one of the four boosters
		int gold = 0, gifts = 0, boosters = 0;
		for (int i = 0; i < 300; i++) {
			Square top = board.getSquare(0, 0);
			// Each round empties the top of column 0 and marks it as ice, to check that a dropped
			// gift clears the flag.
			top.setType(Type.sqEmpty);
			top.isIce = true;
			board.fillSpaces();
			assertEquals("11", column(board, 1)); // a full column gets none
			if (top.isEmpty())
				continue;
			// A dropped gift starts above the board at row -1 and is marked to fall in.
			assertTrue(top.mustFall && top.origY == -1 && !top.isIce);
			if (top.equals(Type.Gold))
				gold++;
			else if (top.equals(Type.Gift))
				gifts++;
			else
				boosters++;
		}
		// Over 300 rounds the level's supply runs out: at most the 3 gold, exactly one box and
		// exactly one booster.
		assertTrue(gold <= 3);
		assertEquals(1, gifts);
		assertEquals(1, boosters);
		board.generate(lv);
		// With column 0 wholly empty, fillSpaces never fills it, however often it runs.
		board.getSquare(0, 0).setType(Type.sqEmpty);
		board.getSquare(0, 1).setType(Type.sqEmpty);
		for (int i = 0; i < 50; i++)
			board.fillSpaces();
		assertEquals("..", column(board, 0)); // nor does an empty one
	}
}
