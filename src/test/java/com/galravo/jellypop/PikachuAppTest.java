/*
 * Tests PikachuApp's letterboxing of its 640 by 960 virtual screen without a device. window()
 * fakes the window size, injects a y-down camera, calls resize and checks both the viewport and
 * where unproject() maps window pixels. The second test draws one frame with null GL and the
 * pointer at the game's left edge, and checks that the cursor lands at virtual x 0.
 */
package com.galravo.jellypop;

import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.mock.graphics.MockGraphics;
import com.badlogic.gdx.backends.headless.mock.input.MockInput;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.GdxNativesLoader;
import com.galravo.stubs.NullGL20;

import org.junit.Test;

import java.lang.reflect.Proxy;

public class PikachuAppTest {
	/** Resizes to w x h, checks the viewport and which virtual point a window pixel is. */
	static PikachuApp window(int w, int h, Rectangle viewport, float[][] pixelToVirtual) throws Exception {
		Gdx.graphics = new MockGraphics() {
			public int getWidth() {
				return w;
			}

			public int getHeight() {
				return h;
			}
		};
		GdxNativesLoader.load(); // the camera's frustum
		PikachuApp app = new PikachuApp(null);
		OrthographicCamera camera = new OrthographicCamera();
		// true makes y grow downward, so window pixel rows and virtual y run the same way.
		camera.setToOrtho(true, 640, 960);
		Game.set(app, "_camera", camera);
		app.resize(w, h);
		assertEquals(viewport, Game.field(app, "_viewport"));
		for (float[] p : pixelToVirtual) {
			Vector3 v = new Vector3(p[0], p[1], 0);
			app.unproject(v);
			assertEquals(p[2], v.x, 0.01f);
			assertEquals(p[3], v.y, 0.01f);
		}
		return app;
	}

	@Test
	public void resizeLetterboxesTheVirtualScreenAndUnprojectMapsTapsIntoIt() throws Exception {
		window(640, 960, new Rectangle(0, 0, 640, 960), new float[][] { { 100, 200, 100, 200 } });
		// At half size the scale is 0.5, so pixel (160,240) becomes virtual (320,480).
		window(320, 480, new Rectangle(0, 0, 320, 480), new float[][] { { 160, 240, 320, 480 } });
		// wider: full height, bars of 320 on both sides
		window(1280, 960, new Rectangle(320, 0, 640, 960),
				new float[][] { { 320, 0, 0, 0 }, { 640, 480, 320, 480 }, { 960, 960, 640, 960 } });
		// taller: full width, all the spare height in one band below the game
		window(640, 1136, new Rectangle(0, 176, 640, 960),
				new float[][] { { 0, 0, 0, 0 }, { 320, 480, 320, 480 }, { 320, 1136, 320, 1136 } });
	}

	@Test
	public void desktopCursorDrawnAtThePointerInsideTheLetterbox() throws Exception {
		PikachuApp app = window(1280, 960, new Rectangle(320, 0, 640, 960), new float[0][]);
		Gdx.gl = Gdx.gl20 = NullGL20.create();
		// Only hashCode gets an answer, which is 1; every other call returns null.
		Gdx.app = (Application) Proxy.newProxyInstance(Application.class.getClassLoader(), new Class<?>[] { Application.class },
				(proxy, method, args) -> method.getName().equals("hashCode") ? 1 : null); // owns the batch's GL objects
		Gdx.input = new MockInput() {
			public int getX() {
				return 320; // the game's left edge
			}
		};
		// The batch, the pointer vector and the cursor image are injected by reflection, the
		// cursor as a blank 1 by 1 texture.
		Game.set(app, "_batch", new SpriteBatch());
		Game.set(app, "_mousePos", new Vector3());
		Game.set(app, "_imgMouse", new TextureRegion(new Texture(1, 1, Pixmap.Format.RGBA8888)));
		app.render();
		// Pointer x 320 is the left bar's width, so it maps to virtual x 0.
		assertEquals(0, ((Vector3) Game.field(app, "_mousePos")).x, 0.01f);
	}
}
