/*
 * Shows a yes/no question as a modal over the game. render() draws a full-screen blur, a 472 by
 * 220 box at _initPos, one text line per list entry and the two buttons, and touchDown() records
 * which button was hit. The choice waits in _clickButton until that button's press animation ends.
 * Then render() clears it and calls the handler's yes() or no(), so the handler runs inside a
 * render call at least one frame after the tap.
 */
package com.galravo.jellypop;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import java.util.List;

/**
 * Question box over a blurred screen with Yes and No; the answer goes to the handler once the
 * pressed button's animation has finished.
 */
public class ConfirmDlg {
	private PikachuApp _game;
	private List<String> _lines;
	private IConfirmHandler _handler;
	private TextureRegion _trBlur;
	private TextureRegion _trBackground;
	private BitmapFont _font;
	/**
	 * Top-left corner of the box; the text and both buttons are placed relative to it.
	 */
	private Coord _initPos = new Coord(87, 330);
	private Button _btnYes;
	private Button _btnNo;
	/**
	 * Button that was pressed and is still animating; null while no answer is pending.
	 */
	private Button _clickButton;

	public ConfirmDlg(PikachuApp game, List<String> lines, IConfirmHandler handler) {
		_game = game;
		_lines = lines;
		_handler = handler;
		AssetManager assetManager = game.getAssetManager();
		TextureAtlas atIndex = assetManager.get("index.pak", TextureAtlas.class);
		_trBlur = assetManager.get("all.pak", TextureAtlas.class).findRegion("blur");
		_trBackground = atIndex.findRegion("confirm_bg");
		_font = assetManager.get("fonts/score2.fnt", BitmapFont.class);
		_btnYes = new Button(game, _initPos.x + 95, _initPos.y + 110, 0);
		_btnYes.setBackground(atIndex.findRegion("btn_yes"));
		_btnNo = new Button(game, _initPos.x + 250, _initPos.y + 110, 0);
		_btnNo.setBackground(atIndex.findRegion("btn_no"));
	}

	public void render() {
		SpriteBatch batch = _game.getSpriteBatch();
		batch.draw(_trBlur, 0, 0, PikachuApp.VIRTUAL_WIDTH, PikachuApp.VIRTUAL_HEIGHT);
		batch.draw(_trBackground, _initPos.x, _initPos.y, 472, 220);
		// Lines are 36 units apart, starting 25 past the box's top edge; for example, the third
		// line is drawn at y = 330 + 25 + 72 = 427.
		for (int i = 0; i < _lines.size(); i++)
			_font.draw(batch, _lines.get(i), _initPos.x + 40, _initPos.y + 25 + i * 36);
		_btnYes.render();
		_btnNo.render();
		if (_clickButton != null && _clickButton.isAnimFinish()) {
			// The pending button is cleared before the handler runs, so the answer is delivered
			// once; left set, every later frame would call the handler again.
			Button clicked = _clickButton;
			_clickButton = null;
			if (clicked == _btnYes)
				_handler.yes();
			else
				_handler.no();
		}
	}

	public void touchDown(int x, int y) {
		// Taps are ignored while an answer is pending, so a second tap cannot switch buttons or
		// restart the press.
		if (_clickButton != null)
			return;
		if (_btnYes.isClicked(x, y))
			_clickButton = _btnYes;
		else if (_btnNo.isClicked(x, y))
			_clickButton = _btnNo;
	}
}
