package com.galravo.jellypop;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.backends.headless.mock.graphics.MockGraphics;
import com.galravo.stubs.NullGL20;
import com.galravo.stubs.StandInServer;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.IOException;

/**
 * Starts PikachuActivity under Robolectric with the servers' stand-ins and drives its own
 * PikachuApp frame by frame on the test thread (Robolectric has no GL thread).
 */
class Game {
	static final int W = 640, H = 960;
	static StandInServer server;

	final PikachuActivity activity;
	final PikachuApp app;

	static synchronized StandInServer server() throws IOException {
		if (server == null) {
			server = StandInServer.start();
			System.setProperty("jellypop.gameUrl", server.baseUrl());
			System.setProperty("jellypop.soapAddress", server.baseUrl() + "Service1.asmx");
		}
		return server;
	}

	Game() throws IOException {
		server();
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
		activity = Robolectric.buildActivity(PikachuActivity.class).setup().get();
		app = (PikachuApp) activity.getApplicationListener();
		Gdx.gl = Gdx.gl20 = NullGL20.create();
		Gdx.graphics = new MockGraphics() {
			public float getDeltaTime() {
				return 1 / 60f;
			}

			public int getWidth() {
				return W;
			}

			public int getHeight() {
				return H;
			}
		};
		app.create();
		app.resize(W, H);
	}

	Game frames(int n) {
		for (int i = 0; i < n; i++)
			app.render();
		return this;
	}

	/**
	 * Runs frames until the state is shown; the asset manager loads on its own thread, in real
	 * time. Returns the number of frames it took.
	 */
	int until(Class<? extends State> state) throws Exception {
		for (int frame = 0; frame < 20000; frame++) {
			if (state.isInstance(field(app, "_currentState")))
				return frame;
			app.render();
			Thread.sleep(1);
		}
		throw new AssertionError(state.getSimpleName() + " not reached");
	}

	Game seconds(double s) {
		return frames((int) Math.ceil(s * 60));
	}

	Game tap(int x, int y) {
		Gdx.input.getInputProcessor().touchDown(x, y, 0, Input.Buttons.LEFT);
		return this;
	}

	<T> T field(Object owner, String name) throws Exception {
		Class<?> c = owner.getClass();
		while (true) {
			try {
				java.lang.reflect.Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				@SuppressWarnings("unchecked")
				T value = (T) f.get(owner);
				return value;
			} catch (NoSuchFieldException e) {
				c = c.getSuperclass();
			}
		}
	}
}
