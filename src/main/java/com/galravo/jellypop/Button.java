package com.galravo.jellypop;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

/**
 * Image button at a fixed top-left position. A tap inside its background starts a short press
 * animation; callers act once isAnimFinish() says it is over. With a font set it also shows a
 * count (the boosters). The last constructor argument is an id the game always passes as 0.
 */
public class Button {
	private static final float PRESS_TIME = 0.2f;
	private static final float ZOOM_TIME = 1.0f;

	private PikachuApp _game;
	private int _x;
	private int _y;
	private TextureRegion _background;
	private BitmapFont _font;
	private int _number;
	/**
	 * Starts at PRESS_TIME so no press plays before the first tap and isAnimFinish() is true from
	 * the start.
	 */
	private float _pressTime = PRESS_TIME;
	private float _zoomTime;
	public boolean _isZoom;

	public Button(PikachuApp game, int x, int y, int id) {
		_game = game;
		_x = x;
		_y = y;
	}

	public void setBackground(TextureRegion background) {
		_background = background;
	}

	public void setFont(BitmapFont font) {
		_font = font;
	}

	public void render() {
		if (_background == null)
			return;
		float delta = Gdx.graphics.getDeltaTime();
		float scale = 1f;
		// A press takes precedence over a zoom pulse, and _zoomTime does not advance while the
		// press runs.
		if (_pressTime < PRESS_TIME) {
			_pressTime += delta;
			// Dips to 0.85 at 0.1 s and is back to 1 at 0.2 s.
			scale = Animation.easeInOutZoom(Math.min(_pressTime, PRESS_TIME), 1, -0.15f, PRESS_TIME);
		} else if (_isZoom) {
			_zoomTime += delta;
			// After ZOOM_TIME the pulse is over and the scale goes back to 1.
			if (_zoomTime >= ZOOM_TIME)
				_isZoom = false;
			else
				scale = Animation.easeInOutZoom(_zoomTime, 1, 0.1f, ZOOM_TIME);
		}
		int w = _background.getRegionWidth();
		int h = _background.getRegionHeight();
		SpriteBatch batch = _game.getSpriteBatch();
		batch.draw(_background, _x, _y, w / 2f, h / 2f, w, h, scale, scale, 0);
		if (_font != null)
			_font.draw(batch, "" + _number, _x + w - 24, _y + h - 30);
	}

	/**
	 * True when the point lies inside the background; the press animation starts then.
	 */
	public boolean isClicked(int x, int y) {
		// The edges count as inside, and the test uses the unscaled size even during a zoom.
		if (_background == null || x < _x || y < _y || x > _x + _background.getRegionWidth()
				|| y > _y + _background.getRegionHeight())
			return false;
		// Each hit restarts the press, even in the middle of the animation.
		_pressTime = 0;
		return true;
	}

	public boolean isAnimFinish() {
		return _pressTime >= PRESS_TIME;
	}

	/**
	 * One zoom pulse; _isZoom stays true until it ends.
	 */
	public void autoZoom() {
		_zoomTime = 0;
		_isZoom = true;
	}

	public void setX(int x) {
		_x = x;
	}

	public int getX() {
		return _x;
	}

	public int getY() {
		return _y;
	}

	public void setNumber(int number) {
		_number = number;
	}

	public int getNumber() {
		return _number;
	}

	public void increaseNumber() {
		_number++;
	}

	public void descreaseNumber() {
		_number--;
	}
}
