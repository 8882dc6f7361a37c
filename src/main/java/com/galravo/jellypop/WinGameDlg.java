/*
 * Shows the victory panel at the end of a game. The constructor loads art and sounds, updates the
 * per-mode best score in preferences, picks a star count from the level reached and resets the
 * mode's current level to 1. draw() both renders the panel and advances a state machine from the
 * frame delta: Transition fades in, IncreasePoint counts the score up, DrawStar drops the stars,
 * and ShowScores follows, with Confirm while the rate prompt is open. touchDown() only records
 * which button was hit, and that button's action runs in a later draw() once its animation
 * finishes.
 */
package com.galravo.jellypop;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import java.util.Arrays;

public class WinGameDlg {
	private PikachuApp _game;
	private int _points;
	private LevelInfo _lvInfo;
	private StateGame _stateGame;
	private TextureAtlas _atAll, _atIndex;
	private TextureRegion _blurBackground, _background, _iconStar, _iconStarActive, _trCurrentScore, _trBestScore,
			_trTitle;
	private Coord initPos;
	private BitmapFont _fntScore;

	private Sound _sfVictory, _sfClick;

	// Button
	private Button _btnRetry, _btnHome, _btnFShare;

	// State
	private State _state = State.Transition;
	/**
	 * animTime counts time inside the current phase and is reset to 0 at every phase change;
	 * animTotalTime is the length shared by Transition, IncreasePoint and DrawStar.
	 */
	private double animTime = 0, animTotalTime = 1;
	private Button _clickButton;

	// Dialog
	private ConfirmDlg rateDlg;

	// Shared prefereneces
	private Preferences prefs;
	private boolean _playSoundEffect;
	// Score
	private int _totalScore, _highScore, _numberStar;

	public enum State {
		Transition, IncreasePoint, DrawStar, ShowScores, Confirm
	}

	public WinGameDlg(PikachuApp game, int points, LevelInfo lvInfo, StateGame _gameState) {
		_game = game;
		_points = points;
		_lvInfo = lvInfo;

		_stateGame = _gameState;
		// Load all texture regions
		AssetManager assetManager = _game.getAssetManager();
		_atAll = assetManager.get("all.pak", TextureAtlas.class);
		_atIndex = assetManager.get("index.pak", TextureAtlas.class);
		_blurBackground = _atAll.findRegion("blur");

		_background = StateGame.loadTexture(assetManager, "backgrounds/dialog_bg.png");
		_background.setRegion(0, 0, 354, 512);
		_background.flip(false, true);

		initPos = new Coord(80, 300);

		_fntScore = assetManager.get("fonts/score2.fnt", BitmapFont.class);

		_iconStar = _atAll.findRegion("star_grey");
		_iconStarActive = _atAll.findRegion("star_active");

		_trCurrentScore = _atIndex.findRegion("current-score");
		_trBestScore = _atIndex.findRegion("best-score");
		_trTitle = _atAll.findRegion("game-title");

		// Sound
		_sfVictory = assetManager.get("sounds/win.ogg",Sound.class);
		_sfClick = assetManager.get("sounds/select.ogg",Sound.class);
		
		// Init button
		TextureRegion icTemp = _atAll.findRegion("button-retry");
		_btnRetry = new Button(_game, initPos.x + 305, initPos.y + 372, 0);
		_btnRetry.setBackground(icTemp);

		icTemp = _atAll.findRegion("button-home");
		_btnHome = new Button(_game, initPos.x + 211, initPos.y + 372, 0);
		_btnHome.setBackground(icTemp);

		icTemp = _atAll.findRegion("fshare");
		_btnFShare = new Button(_game, initPos.x + 118, initPos.y + 372, 0);
		_btnFShare.setBackground(icTemp);

		_clickButton = null;

		// Init Shared preferences
		prefs = _gameState.prefs;
		
		// Init play sound;
		_playSoundEffect = prefs.getBoolean("Effect", true);

		// Retrieve endgame score to dicide number star will get
		_totalScore = points;
		// The best score is kept per game mode under "Best" + mode, and a new best is written back
		// at once; e.g. 1500 points over a stored 1200 both stores and shows 1500.
		_highScore = prefs.getInteger("Best" + _lvInfo.mode, 0);

		if (_totalScore > _highScore) {
			_highScore = _totalScore;

			// Save total score as high scores
			prefs.putInteger("Best" + _lvInfo.mode, _totalScore);
		}

		// Stars depend on the level reached, not the score: level 30 or above gives 3, 20 to 29
		// gives 2, and anything lower gives 1.
		_numberStar = 1;
		if (_lvInfo.level >= 30)
			_numberStar = 3;
		else if (_lvInfo.level >= 20)
			_numberStar = 2;

		_gameState.createWinEffect(_numberStar * 2 + 1);

		// Reset current level of this mode
		prefs.putInteger("CurrentLevel" + _lvInfo.mode, 1);

		prefs.flush();

		_state = State.Transition;
	}

	public void draw() {
		SpriteBatch batch = _game.getSpriteBatch();
		batch.draw(_blurBackground, 0, 0, PikachuApp.VIRTUAL_WIDTH, PikachuApp.VIRTUAL_HEIGHT);

		// Animate background
		animTime += Gdx.graphics.getDeltaTime();

		if (_state == State.Transition) {
			animTime += Gdx.graphics.getDeltaTime();
			if (animTime > animTotalTime) {
				animTime = 0;
				_state = State.IncreasePoint;
				
				if(prefs.getBoolean("Music",true))
					_sfVictory.play();
			} else {
				// Alpha follows progress, e.g. animTime 0.25 gives 25 percent opacity; the tint
				// stays on the batch for the rest of this frame's drawing until draw() resets it.
				Color imgColor = new Color(1, 1, 1, (float) (animTime / animTotalTime));
				batch.setColor(imgColor);
			}
		}

		// Draw background
		batch.draw(_background, initPos.x, initPos.y, 480, 480);
		// Draw title
		batch.draw(_trTitle, initPos.x - 70, initPos.y - 295);

		// Draw current & best score
		batch.draw(_trCurrentScore, initPos.x + 34, initPos.y + 166);
		batch.draw(_trBestScore, initPos.x + 34, initPos.y + 267);

		int point = 0;
		if (_state == State.IncreasePoint) {
			animTime += Gdx.graphics.getDeltaTime();
			if (animTime > animTotalTime) {
				point = _points;
				animTime = 0;
				_state = State.DrawStar;
			} else {
				// Counts up linearly, e.g. 1200 points at animTime 0.25 shows 300, and the exact
				// total appears when the phase ends.
				point = (int) Math.round(_points * animTime / animTotalTime);
			}
		} else if (_state == State.Transition) {
			point = 0;
		} else
			point = _points;
		_fntScore.draw(batch, "" + point, initPos.x + 300, initPos.y + 174);

		_fntScore.draw(batch, "" + _highScore, initPos.x + 300, initPos.y + 272);

		if (_state == State.DrawStar) {
			animTime += Gdx.graphics.getDeltaTime();
			if (animTime > animTotalTime) {
				animTime = 0;
				_state = State.ShowScores;

				// Show rate dialog
				if (!prefs.getBoolean("dontshowagain")) {
					// The prompt is due two days (172,800,000 ms, within int range) after the
					// stored date_firstlaunch; with no stored date the default 0 makes it due at
					// once. The whole check is skipped once dontshowagain is set.
					if (System.currentTimeMillis() >= prefs.getLong("date_firstlaunch", 0) + (24 * 3600 * 1000 * 2)) {
						showRateDialog();
					}
				}
				_game.showInterstitial();
			} else {
				int dy;
				double tTime;
				// Each star starts dropping 0.2s after the previous one
				for (int i = 1; i <= 3; i++) {
					// Stars start at offsets 0, 0.2 and 0.4 and each falls for 0.6, so the third
					// lands exactly at 1.0 as the phase ends. A star is hidden before its offset
					// and is pinned at y = initPos.y + 45 = 345 after landing.
					tTime = 0.2f * (i - 1);
					if (animTime >= tTime) {
						if (animTime  > (tTime + 0.6f)) {
							dy = initPos.y + 45; }
						else
							dy =  (int) Animation.easeInBack(animTime-tTime,
									-100, initPos.y + 45, 0.6f);
						
						if (_numberStar >= i)
							batch.draw(_iconStarActive, initPos.x + 97 + (i - 1) * 95,dy);
						else
							batch.draw(_iconStar, initPos.x + 97 + (i - 1) * 95, dy);
					}
				}
			}
		}

		if (_state == State.ShowScores) {
			for (int i = 1; i <= 3; i++) {
				if (_numberStar >= i)
					batch.draw(_iconStarActive, initPos.x + 97 + (i - 1) * 95, initPos.y + 45);
				else
					batch.draw(_iconStar, initPos.x + 97 + (i - 1) * 95, initPos.y + 45);
			}
		}

		// Draw Button
		_btnRetry.render();
		_btnHome.render();
		_btnFShare.render();

		// Waiting for isAnimFinish lets the press animation play before the screen changes, and
		// clearing _clickButton afterwards makes each press act only once.
		if (_clickButton != null && _clickButton.isAnimFinish()) {
			if (_clickButton == _btnRetry) {
				_stateGame.resetGame();
			} else if (_clickButton == _btnHome) {
				_game.changeState("StateMenu");
			} else if (_clickButton == _btnFShare) {
				_game.postOnFacebook(_points, prefs.getInteger("Mode"), 0);
			}

			_clickButton = null;
		}

		// Render confirm dlg
		if (_state == State.Confirm)
			rateDlg.render();

		batch.setColor(new Color(1, 1, 1, 1));
	}

	private void showRateDialog() {
		_state = State.Confirm;
		rateDlg = new ConfirmDlg(_game, Arrays.asList("Would you like to rate",
							"this game to support us?"), new IConfirmHandler() {

			public void yes() {
				_state = State.ShowScores;
				rateDlg = null;
				prefs.putBoolean("dontshowagain", true);
				prefs.flush();
				
				_game.gotoApp();
			}

			public void no() {
				// Declining restamps date_firstlaunch, so the next prompt waits two more days.
				prefs.putLong("date_firstlaunch", System.currentTimeMillis());
				prefs.flush();

				_state = State.ShowScores;
				rateDlg = null;
			}
		});
	}

	public void touchDown(int x, int y) {
		if (_state == State.Confirm) {
			rateDlg.touchDown(x, y);
		} else {
			// Buttons are tested in the order retry, home, share, and the first hit wins; a miss
			// leaves any pending button unchanged.
			if (_btnRetry.isClicked(x, y))
				_clickButton = _btnRetry;
			else if (_btnHome.isClicked(x, y))
				_clickButton = _btnHome;
			else if (_btnFShare.isClicked(x, y))
				_clickButton = _btnFShare;
			
			if(_clickButton != null && _playSoundEffect)
				_sfClick.play();
		}
	}
}
