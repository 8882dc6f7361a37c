/*
 * Drives the running game through its screens with taps at screen coordinates, key presses and
 * waits on the Game test driver. It then checks the shared preferences and the states' private
 * fields, read back by name. Each test starts a fresh Game and reaches the menu or a level
 * (play(0) for mode 0). Where a board outcome must be exact, fill rewrites the board first so that
 * only the tapped group or booster can act. Preference keys carry the mode as a suffix, as in
 * CurrentLevel0 and CurrentLevel2.
 */
package com.galravo.jellypop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.Preferences;
import com.galravo.jellypop.Square.Type;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The screens' jobs, each from the taps on the game's own buttons to what it shows. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
	static Preferences prefs() {
		return Game.prefs();
	}

	/** Fills the board with Type1, or a checkerboard of Type1 and Type2 (no group), no gift left to come. */
	static Board fill(StateGame game, boolean checker) throws Exception {
		Board board = Game.field(game, "_board");
		// The checkerboard puts Type2 wherever x + y is odd, so no two side-by-side or stacked
		// cells share a type and no group can be popped.
		for (int x = 0; x < board.col; x++)
			for (int y = 0; y < board.row; y++)
				board.getSquare(x, y).setType(checker && (x + y) % 2 == 1 ? Type.Type2 : Type.Type1);
		Game.set(board, "_nTotalGift", 0);
		return board;
	}

	@Test
	public void menuSavesTogglesAndModeAndAsksBeforeANewGameOverASavedLevel() throws Exception {
		Game g = new Game();
		// Level 3 is saved for mode 2, so picking Hard finds a game to resume and opens the dialog
		// instead of starting at once.
		prefs().putInteger("CurrentLevel2", 3).flush();
		g.until(StateMenu.class);
		StateMenu menu = g.field(g.app, "_currentState");
		g.seconds(2.3).tap(423, 785).tap(329, 785); // music, sound
		assertFalse(prefs().getBoolean("Music", true));
		assertFalse(prefs().getBoolean("Effect", true));
		g.tap(320, 588).until(menu, "Dialog"); // Hard, level 3 saved: the resume dialog
		// The mode is stored as soon as Hard is tapped, before any dialog is answered.
		assertEquals(2, prefs().getInteger("Mode"));
		g.tap(319, 565).until(menu, "Active"); // Cancel
		g.tap(320, 588).until(menu, "Dialog").tap(319, 482).until(menu, "Confirm"); // New game
		// No on the confirm goes back to the resume dialog, not to the menu.
		g.tap(407, 470).until(menu, "Dialog"); // No
		g.tap(319, 482).until(menu, "Confirm").tap(252, 470).until(StateGame.class); // Yes
		StateGame game = g.field(g.app, "_currentState");
		g.until(game, "InitialGame");
		// Yes starts over, so the saved Hard level drops from 3 to 1.
		assertEquals(1, prefs().getInteger("CurrentLevel2"));
		assertEquals(1, game._levelInfo.level);
		Board board = g.field(game, "_board");
		// The Hard board is 9 by 9, against 7 by 7 in mode 0.
		assertEquals(9, board.col);
		assertEquals(9, board.row);
	}

	@Test
	public void playHintSelectPopCollectAutoClearAndNextLevel() throws Exception {
		Game g = new Game();
		StateGame game = g.play(0);
		// Left alone for 4.1 seconds, the level offers a hint of at least two cells.
		g.seconds(4.1);
		assertTrue(((Match) g.field(game, "_mHint")).size() >= 2);
		Board board = fill(game, false);
		assertEquals(7, board.col);
		// Four items take the first cells of row 6, leaving 49 - 4 = 45 Type1 cells joined in one
		// group.
		board.getSquare(0, 6).setType(Type.Gold);
		board.getSquare(1, 6).setType(Type.Gift);
		board.getSquare(2, 6).setType(Type.Axe);
		board.getSquare(3, 6).setType(Type.Gold);
		// The first tap only selects, yet _nTotalScore already holds the group's worth: 5 × (1 + 2
		// + … + 45) = 5 × 45 × 46 / 2 = 5175.
		g.tapCell(game, 3, 3);
		assertEquals("SelectedCell", g.state(game));
		assertEquals(5 * 45 * 46 / 2, (int) g.field(game, "_nTotalScore"));
		// The second tap pops the group; with the items collected the board clears and the next
		// level follows.
		g.tapCell(game, 3, 3).until(game, "NextLevel");
		assertEquals(2, prefs().getInteger("Coin0")); // both coins of one pick-up saved
		g.until(game, "InitialGame");
		assertEquals(2, game._levelInfo.level);
		assertEquals(2, prefs().getInteger("CurrentLevel0"));
		// 8175 in all: the 5175 of the group, plus 1000 and 2000.
		assertEquals(5 * 45 * 46 / 2 + 1000 + 2000, prefs().getInteger("Point0")); // gift, clear bonus
		assertEquals(2, prefs().getInteger("Coin0"));
		assertEquals(5, prefs().getInteger("Axe0"));
	}

	@Test
	public void resultDialogAfterNoRetrySavesBestAndRateYesOpensTheStore() throws Exception {
		Game g = new Game();
		StateGame game = g.play(0);
		Board board = fill(game, true);
		// (0,0) was Type1 and (1,0) Type2; making both Type3 leaves a single pair to pop, after
		// which no move remains and the retry question comes.
		board.getSquare(0, 0).setType(Type.Type3);
		board.getSquare(1, 0).setType(Type.Type3);
		g.tapCell(game, 0, 0).tapCell(game, 0, 0).until(game, "Confirm"); // "Do you want to retry?"
		g.tap(407, 470).until(game, "FinishGame"); // No
		WinGameDlg result = g.field(game, "_scoreTable");
		// The popped pair was worth 5 × (1 + 2) = 15, saved as the mode 0 best, while the saved
		// level stays at 1.
		assertEquals(15, prefs().getInteger("Best0"));
		assertEquals(1, prefs().getInteger("CurrentLevel0"));
		g.until(result, "Confirm"); // score counted up, stars dropped: the rate prompt
		g.tap(252, 470).until(result, "ShowScores"); // Yes
		// Yes also stops the rate prompt from coming back.
		assertTrue(prefs().getBoolean("dontshowagain"));
		assertEquals("market://details?id=com.galravo.jellypop",
				shadowOf(g.activity).getNextStartedActivity().getDataString());
		// Retry restarts the level and drops the result dialog.
		g.tap(425, 712).seconds(0.3); // Retry
		assertEquals("InitialGame", g.state(game));
		assertNull(g.field(game, "_scoreTable"));
	}

	@Test
	public void boostersArmOnTheirButtonActScoreAndCountDown() throws Exception {
		Game g = new Game();
		StateGame game = g.play(0);
		g.tap(123, 200); // Axe armed, back disarms
		assertEquals(Type.Axe, g.field(game, "_activeBooster"));
		g.key(Input.Keys.BACK);
		assertEquals(Type.sqEmpty, g.field(game, "_activeBooster"));
		// These four arrays go together by index: button position, booster name, points earned and
		// count left.
		int[][] buttons = { { 123, 200 }, { 223, 197 }, { 423, 200 }, { 330, 197 } };
		String[] names = { "Axe", "Boom", "ThunderH", "ThunderV" };
		int[] points = { 5, 225, 140, 140 }; // one cell, 3x3, a row of 7, a column of 7
		int[] left = { 3, 1, 1, 1 };
		for (int i = 0; i < 4; i++) {
			// A fresh checkerboard each round, so only the booster removes cells and the point
			// gain is its alone.
			fill(game, true);
			int before = g.field(game, "_points");
			g.tap(buttons[i][0], buttons[i][1]);
			// An armed booster shows the blurred background.
			assertSame(game._trBlur, g.field(game, "_blurBg"));
			g.tapCell(game, 3, 3).until(game, "FallingCell").until(game, "Wait");
			// The expected gains fit 5 × (1 + … + k) for k cells removed: 1 cell gives 5, a 3x3
			// block of 9 gives 225, a line of 7 gives 140.
			assertEquals(names[i], before + points[i], (int) g.field(game, "_points"));
			// Each use is saved at once under the booster name plus the mode 0 suffix, and the
			// button shows the same count.
			assertEquals(names[i], left[i], prefs().getInteger(names[i] + "0"));
			assertEquals(left[i], ((Button) g.field(game, "_btn" + names[i])).getNumber());
		}
	}

	@Test
	public void shopBuysForTenGoldNotBelowZeroAndBackSavesTheCounts() throws Exception {
		Game g = new Game();
		// 25 gold: two buys at 10 leave 5, too few for the third.
		prefs().putInteger("CurrentLevel0", 2).putInteger("Coin0", 25).putInteger("Axe0", 1).putInteger("Boom0", 0)
				.flush();
		g.until(StateMenu.class);
		StateMenu menu = g.field(g.app, "_currentState");
		g.seconds(2.3).tap(320, 416).until(menu, "Dialog").tap(319, 398).until(StateGame.class); // Continue
		StateGame game = g.field(g.app, "_currentState");
		g.until(game, "Wait");
		assertEquals(2, game._levelInfo.level);
		g.tap(543, 195).seconds(0.3).tap(463, 585).seconds(0.3); // shop, buy Axe
		g.tap(177, 585).seconds(0.3).tap(463, 585).seconds(0.3); // buy Boom, Axe again: 5 gold is too few
		g.tap(554, 393).seconds(0.3); // Back
		// Back returns to play, and the saved counts must match what the game state and the Axe
		// button hold.
		assertEquals("Wait", g.state(game));
		assertEquals(5, prefs().getInteger("Coin0"));
		assertEquals(5, prefs().getInteger("Axe0"));
		// One buy each took Axe from 1 to 5 and Boom from 0 to 2, and the failed third buy changed
		// nothing.
		assertEquals(2, prefs().getInteger("Boom0"));
		assertEquals(5, (int) g.field(game, "_coins"));
		assertEquals(5, ((Button) g.field(game, "_btnAxe")).getNumber());
	}

	@Test
	public void pauseWhileTheMenuOrTheGameIsStillLoading() throws Exception {
		Game g = new Game();
		g.until(StateMenu.class);
		((StateMenu) g.field(g.app, "_currentState")).pause(); // its music not there yet
		g.seconds(2.3).tap(320, 416).until(StateGame.class); // Easy
		StateGame game = g.field(g.app, "_currentState");
		// Paused right after the switch, before the level is ready, the game must still go on to
		// Wait.
		game.pause();
		g.until(game, "Wait");
	}

	@Test
	public void pauseFromButtonOrBackKeySavesTogglesContinuesAndGoesHome() throws Exception {
		Game g = new Game();
		StateGame game = g.play(0);
		// Tapping the first listed solution cell selects a group.
		Coord c = ((Board) g.field(game, "_board")).solutions().get(0);
		g.tapCell(game, c.x, c.y).tap(568, 71).seconds(0.3); // a group selected, then pause
		assertEquals("PauseGame", g.state(game));
		g.tap(275, 521).tap(368, 521); // music, sound
		assertFalse(prefs().getBoolean("Music", true));
		assertFalse(prefs().getBoolean("Effect", true));
		g.tap(315, 296).seconds(0.3); // Continue
		// Continue brings back the open selection rather than a fresh turn.
		assertEquals("SelectedCell", g.state(game));
		// The back key opens the same pause screen as the button.
		g.key(Input.Keys.BACK);
		assertEquals("PauseGame", g.state(game));
		g.tap(315, 407).seconds(0.3).until(StateMenu.class); // Home
	}
}
