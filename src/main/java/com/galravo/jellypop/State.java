package com.galravo.jellypop;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

/**
 * One screen of the game. PikachuApp calls load() and resume() when it switches to the state,
 * update() and render() once a frame, pause() when it leaves and unload() a frame later. It draws
 * _trMainBg and then _trBlur behind the state over the whole window.
 */
public abstract class State extends InputAdapter {
	protected PikachuApp _parent;
	protected TextureRegion _trMainBg;
	protected TextureRegion _trBlur;

	public State(PikachuApp parent) {
		_parent = parent;
	}

	public abstract void load();

	public abstract void unload();

	/**
	 * Binds the loaded assets; the state then takes the input.
	 */
	public void assignResources() {
		// Only the state that called this last gets input, so the previous one stops receiving
		// taps.
		Gdx.input.setInputProcessor(this);
	}

	public abstract void update(double deltaT);

	public abstract void render();

	public void pause() {
	}

	public void resume() {
	}

	/**
	 * A region over the whole of a texture that the asset manager has loaded.
	 */
	public static TextureRegion loadTexture(AssetManager manager, String fileName) {
		// The region covers the whole texture. The file must be loaded already or AssetManager.get
		// throws.
		return new TextureRegion(manager.get(fileName, Texture.class));
	}
}
