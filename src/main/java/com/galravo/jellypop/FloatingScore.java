/*
 * Draws a short-lived text or image centred on a point, animated by draw() from the time it adds
 * up each frame. The animation type picks what the easings drive. Rise moves y by -60 while
 * fading, Fly accelerates along a straight line to the target, ZoomOut grows from half the set
 * scale to 1.2 times it while fading, and ZoomInOut repeats a 10% pulse. isFinished() tells the
 * owner when to drop it, and a ZoomInOut one never finishes.
 */
package com.galravo.jellypop;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

/**
 * A text or an image shown for a moment around its centre point: rising and fading (points),
 * flying to a target (collected items, whose type tells StateGame the reward), zooming out and
 * fading (ZoomOut), or pulsing for as long as it is shown (ZoomInOut).
 */
public class FloatingScore {
	public enum AnimType {
		Rise, Fly, ZoomOut, ZoomInOut
	}

	/**
	 * Length in seconds of each animation, and of each pulse of ZoomInOut.
	 */
	private static final float DURATION = 1f;

	private PikachuApp _game;
	private BitmapFont _font;
	private String _text;
	private TextureRegion _image;
	private float _x, _y, _toX, _toY;
	private float _scale = 1f;
	private AnimType _animType;
	private float _time;
	/**
	 * What a flying item stands for; it stays sqEmpty for points and for the other animation
	 * types.
	 */
	public Square.Type type = Square.Type.sqEmpty;

	public FloatingScore(PikachuApp game, BitmapFont font, String text, float x, float y) {
		this(game, font, text, x, y, AnimType.Rise);
	}

	public FloatingScore(PikachuApp game, BitmapFont font, String text, float x, float y, AnimType animType) {
		_game = game;
		_font = font;
		_text = text;
		// The target starts at the start point, so only the Fly constructors give it a distance to
		// travel.
		_x = _toX = x;
		_y = _toY = y;
		_animType = animType;
	}

	public FloatingScore(PikachuApp game, BitmapFont font, String text, float x, float y, float toX, float toY,
			Square.Type type) {
		this(game, font, text, x, y, AnimType.Fly);
		_toX = toX;
		_toY = toY;
		this.type = type;
	}

	public FloatingScore(PikachuApp game, TextureRegion image, float x, float y, AnimType animType) {
		// No font or text, so draw() takes the image branch because _image is set.
		this(game, null, null, x, y, animType);
		_image = image;
	}

	public FloatingScore(PikachuApp game, TextureRegion image, float x, float y, float toX, float toY,
			Square.Type type, float scale) {
		this(game, null, null, x, y, toX, toY, type);
		_image = image;
		_scale = scale;
	}

	public boolean isFinished() {
		return _animType != AnimType.ZoomInOut && _time >= DURATION;
	}

	public void draw() {
		_time += Gdx.graphics.getDeltaTime();
		// ZoomInOut wraps its clock by one duration so the sine pulse repeats. Subtracting rather
		// than zeroing keeps the leftover time, so 1.01 s becomes 0.01 s.
		if (_animType == AnimType.ZoomInOut && _time >= DURATION)
			_time -= DURATION;
		// The other types clamp at the duration, so a late frame draws the end pose instead of
		// easing past it.
		float t = Math.min(_time, DURATION);
		float x = _x, y = _y, scale = _scale, alpha = 1f;
		switch (_animType) {
		case Rise:
			y = Animation.easeOutQuad(t, _y, -60, DURATION);
			alpha = 1 - t / DURATION;
			break;
		case Fly:
			x = Animation.easeInQuad(t, _x, _toX - _x, DURATION);
			y = Animation.easeInQuad(t, _y, _toY - _y, DURATION);
			break;
		case ZoomOut:
			scale *= Animation.easeOutQuad(t, 0.5, 0.7, DURATION);
			alpha = 1 - t / DURATION;
			break;
		case ZoomInOut:
			scale *= Animation.easeInOutZoom(t, 1, 0.1, DURATION);
			break;
		}
		SpriteBatch batch = _game.getSpriteBatch();
		if (_image != null) {
			float w = _image.getRegionWidth(), h = _image.getRegionHeight();
			batch.setColor(1, 1, 1, alpha);
			// The position is the centre, so the image is shifted by half its size and scaled
			// about its middle.
			batch.draw(_image, x - w / 2, y - h / 2, w / 2, h / 2, w, h, scale, scale, 0);
			batch.setColor(Color.WHITE);
		} else {
			// The font is shared, so its scale and colour are set for this one draw and put back
			// after it; if they were left changed, they would show on all other text drawn with
			// that font.
			_font.getData().setScale(scale);
			_font.setColor(1, 1, 1, alpha);
			// Measured every frame, because the text is centred using its width and height at the
			// current scale.
			GlyphLayout layout = new GlyphLayout(_font, _text);
			_font.draw(batch, _text, x - layout.width / 2, y - layout.height / 2);
			_font.setColor(Color.WHITE);
			_font.getData().setScale(1f);
		}
	}
}
