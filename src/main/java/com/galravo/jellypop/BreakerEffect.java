package com.galravo.jellypop;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

/**
 * Ice breaking on a cell: the ice image swells from the cell's top-left corner and, when fadeOut
 * is set, fades out, for the given number of seconds; then the effect is finished.
 */
public class BreakerEffect implements IEffect {
	private PikachuApp _game;
	private TextureRegion _image;
	private int _x;
	private int _y;
	private boolean _fadeOut;
	private float _duration;
	private float _time;

	public BreakerEffect(PikachuApp game, TextureAtlas atlas, String regionName, int x, int y, boolean fadeOut,
			float duration) {
		_game = game;
		_image = atlas.findRegion(regionName);
		_x = x;
		_y = y;
		_fadeOut = fadeOut;
		_duration = duration;
	}

	@Override
	public void render() {
		_time += Gdx.graphics.getDeltaTime();
		// Clamped so that on the last frame the scale ends at 1.5 and the alpha at 0, never past
		// them.
		float t = Math.min(_time, _duration);
		float w = _image.getRegionWidth(), h = _image.getRegionHeight();
		// Grows from 1 to 1.5 times the image size.
		float scale = Animation.easeOutQuad(t, 1, 0.5, _duration);
		SpriteBatch batch = _game.getSpriteBatch();
		batch.setColor(1, 1, 1, _fadeOut ? 1 - t / _duration : 1);
		// Scales about the image's centre, while _x, _y stays the corner of the unscaled image.
		batch.draw(_image, _x, _y, w / 2, h / 2, w, h, scale, scale, 0);
		// Resets the batch colour so that later draws are not faded too.
		batch.setColor(Color.WHITE);
	}

	@Override
	public boolean isFinish() {
		// The frame that reaches the duration is still drawn, at the end values.
		return _time >= _duration;
	}

	@Override
	public void setPosition(int x, int y) {
		_x = x;
		_y = y;
	}
}
