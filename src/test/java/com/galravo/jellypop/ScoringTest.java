/*
 * Checks StateGame's scoring on a 7 by 7 level-1 board by calling its two private delete methods
 * through reflection. In a popped group the nth jelly scores 5n. An iced jelly loses its ice on
 * the first hit and pops on a hit in a later move. A repeat hit in the same move, or a hit on
 * gold, changes nothing.
 */
package com.galravo.jellypop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.galravo.jellypop.Square.Type;

import org.junit.Test;

import java.lang.reflect.Method;
import java.util.List;

public class ScoringTest {
	@Test
	public void aPoppedGroupScores5Then10Then15AndIceTakesTwoHits() throws Exception {
		StateGame game = new StateGame(new PikachuApp(null));
		game._levelInfo.Load(1, 0);
		Board board = Game.field(game, "_board");
		board.generate(game._levelInfo);
		for (int x = 0; x < 7; x++)
			for (int y = 0; y < 7; y++)
				board.getSquare(x, y).setType(x < 3 && y == 0 ? Type.Type1 : Type.Type2);
		board.getSquare(1, 0).isIce = true;
		board.getSquare(3, 0).setType(Type.Gold);
		Game.set(game, "_atlasIcon", new TextureAtlas()); // the ice image, not drawn here
		Game.set(game, "_playSoundEffect", false);
		Method popList = StateGame.class.getDeclaredMethod("createFloatingScoreAndDeleteList");
		Method hit = StateGame.class.getDeclaredMethod("createFloatingScoreAndDeleteCell", int.class, int.class);
		popList.setAccessible(true);
		hit.setAccessible(true);
		List<Coord> popped = Game.field(game, "_lstDeleteCells");

		// Row 0 starts with 1, 1, 1 and then gold, so the group from (2,0) is the three 1s, scored
		// 5, 10 and 15.
		popped.addAll(board.checkSolution(new Coord(2, 0)));
		popList.invoke(game);
		assertEquals(5 + 10 + 15, (int) Game.field(game, "_points"));
		assertTrue(board.getSquare(0, 0).isEmpty() && board.getSquare(2, 0).isEmpty());
		Square iced = board.getSquare(1, 0); // first hit: the ice breaks, the jelly stays
		assertTrue(iced.equals(Type.Type1) && !iced.isIce);
		hit.invoke(game, 1, 0); // a booster passing again in the same move
		hit.invoke(game, 3, 0); // gold is no jelly
		assertEquals(30, (int) Game.field(game, "_points"));
		assertFalse(iced.isEmpty());
		assertTrue(board.getSquare(3, 0).equals(Type.Gold));

		// endAnimation ends the move; after it, the jelly freed from ice pops, and alone in a new
		// list it scores 5, giving 35.
		board.endAnimation();
		popped.add(new Coord(1, 0));
		popList.invoke(game);
		assertEquals(35, (int) Game.field(game, "_points"));
		assertTrue(iced.isEmpty());
	}
}
