/*
 * Runs the app from its first frame through the splash screen to the menu, checking the timing,
 * input routing and platform flag.
 */
package com.galravo.jellypop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void splashWithLoadingBarThenMenuOnceLoadedAndThreeSecondsPassed() throws Exception {
		Game game = new Game();
		game.frames(1);
		StateSplash splash = game.field(game.app, "_currentState");
		game.seconds(1.5);
		assertEquals(1.5, (Double) game.field(splash, "_animTime"), 0.05);
		// 91 frames have already run, 1 plus the 90 of the 1.5 s, and 180 or more matches the
		// three seconds in the name.
		int frames = 91 + game.until(StateMenu.class);
		assertTrue("menu after " + frames + " frames", frames >= 180);
		game.frames(2);
		// Two frames after the switch, the menu state receives input.
		assertSame(game.field(game.app, "_currentState"), Gdx.input.getInputProcessor());
		assertEquals(PikachuApp.Platform.Android, PikachuApp.platform);
	}
}
