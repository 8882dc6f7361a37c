package com.galravo.jellypop;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Preferences;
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
	/**
	 * The window matches the virtual size, so window pixels are virtual pixels.
	 */
	static final int W = 640, H = 960;
	static StandInServer server;

	final PikachuActivity activity;
	final PikachuApp app;

	static synchronized StandInServer server() throws IOException {
		// One server for every test in the JVM. Its URLs go into system properties before any
		// activity is built.
		if (server == null) {
			server = StandInServer.start();
			System.setProperty("jellypop.gameUrl", server.baseUrl());
			System.setProperty("jellypop.soapAddress", server.baseUrl() + "Service1.asmx");
		}
		return server;
	}

	Game() throws IOException {
		server();
		// Gives every sound a length of 100 ms and no preparation delay so Robolectric's
		// MediaPlayer can play it.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
		activity = Robolectric.buildActivity(PikachuActivity.class).setup().get();
		app = (PikachuApp) activity.getApplicationListener();
		// Replaced after setup and before create(), so the game runs on a GL that draws nothing
		// and on this fixed window.
		Gdx.gl = Gdx.gl20 = NullGL20.create();
		Gdx.graphics = new MockGraphics() {
			// A fixed 60 frames a second, so a number of seconds turns into an exact number of
			// frames.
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
		// At most 20000 frames with 1 ms sleeps, so the assets have at least 20 s of real time to
		// load.
		for (int frame = 0; frame < 20000; frame++) {
			if (state.isInstance(field(app, "_currentState")))
				return frame;
			app.render();
			Thread.sleep(1);
		}
		throw new AssertionError(state.getSimpleName() + " not reached");
	}

	Game seconds(double s) {
		// For example, 2.3 s is 138 frames.
		return frames((int) Math.ceil(s * 60));
	}

	Game tap(int x, int y) {
		// Sent straight to the current input processor, in window pixels.
		Gdx.input.getInputProcessor().touchDown(x, y, 0, Input.Buttons.LEFT);
		return this;
	}

	Game key(int keycode) {
		Gdx.input.getInputProcessor().keyDown(keycode);
		return this;
	}

	static Preferences prefs() {
		return Gdx.app.getPreferences("Settings");
	}

	/** The name of the owner's _state, an enum of its own (StateGame, StateMenu, the dialogs). */
	String state(Object owner) throws Exception {
		// The cast to Object selects String.valueOf(Object), not the char[] overload.
		return String.valueOf((Object) field(owner, "_state"));
	}

	/** Runs frames until the owner's _state has that name, at most 30 s of game time. */
	Game until(Object owner, String state) throws Exception {
		// 1800 frames is 30 s at 60 frames a second.
		for (int i = 0; i < 1800 && !state.equals(state(owner)); i++)
			app.render();
		if (!state.equals(state(owner)))
			throw new AssertionError(state + " not reached, " + state(owner));
		return this;
	}

	/** From the start through the menu to a game of the mode waiting for a move. */
	StateGame play(int mode) throws Exception {
		until(StateMenu.class);
		// Waits 2.3 s before the menu takes taps. The mode buttons are 86 px apart starting at y
		// 416.
		seconds(2.3).tap(320, 416 + 86 * mode);
		until(StateGame.class);
		StateGame game = field(app, "_currentState");
		until(game, "Wait");
		return game;
	}

	/** Taps the middle of the board cell at column x, row y. */
	Game tapCell(StateGame game, int x, int y) throws Exception {
		int w = field(game, "CELL_W");
		com.badlogic.gdx.math.Vector2 at = field(game, "gemsInitial");
		// The centre of the cell, measured from the board's corner.
		return tap((int) at.x + x * w + w / 2, (int) at.y + y * w + w / 2);
	}

	static <T> T field(Object owner, String name) throws Exception {
		@SuppressWarnings("unchecked")
		T value = (T) find(owner, name).get(owner);
		return value;
	}

	static void set(Object owner, String name, Object value) throws Exception {
		find(owner, name).set(owner, value);
	}

	private static java.lang.reflect.Field find(Object owner, String name) {
		// Searches the class and its superclasses. A name that none of them declares ends in a
		// NullPointerException once the search passes Object.
		for (Class<?> c = owner.getClass();; c = c.getSuperclass()) {
			try {
				java.lang.reflect.Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f;
			} catch (NoSuchFieldException e) {
				continue;
			}
		}
	}
}
