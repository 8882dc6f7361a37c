/*
 * Runs the game's main menu screen: update polls the AssetManager until loading completes, then
 * assignResources fetches fonts, sounds, atlas regions and particle effects and applies the saved
 * Music and Effect settings. The four difficulty and leaderboard buttons slide in with elastic
 * easing, after which a zoom highlight cycles through them. touchDown only records a single
 * pending button; update acts on it once that button's press animation has finished, so every
 * action is delayed until then. Choosing a difficulty whose saved level is above 1 fades in a
 * Continue/New Game/Cancel dialog, and New Game adds a fading Yes/No confirm box on top.
 */
package com.galravo.jellypop;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector3;

import java.util.ArrayList;
import java.util.List;

public class StateMenu extends com.galravo.jellypop.State {
	/**
	 * Phase of the screen; update, render and touchDown each branch on it, and only the code paths
	 * that assign it move between phases.
	 */
	public enum State {
		Loading, TransitionIn, Active, RateGame, Help, Dialog, IntroIn, ConfirmIn, Confirm
	}

	private int _menuWidth = 240;
	private State _state = State.Loading;
	/**
	 * Centres the menu column: x = (VIRTUAL_WIDTH - 240) / 2. _menuWidth must be declared above
	 * this line, because field initializers run in source order.
	 */
	private int _menuX = (PikachuApp.VIRTUAL_WIDTH - _menuWidth) / 2;
	/**
	 * Easy and Hard start left of the screen at -240, Medium and Leaderboard at the right edge,
	 * spaced 86 apart vertically. These initializers read _parent, and they run after the
	 * superclass constructor has finished.
	 */
	private Button _mnEasy = new Button(_parent, -_menuWidth, 376, 0);
	private Button _mnMedium = new Button(_parent, PikachuApp.VIRTUAL_WIDTH, 462, 0);
	private Button _mnHard = new Button(_parent, -_menuWidth, 548, 0);
	private Button _mnLeaderBoard = new Button(_parent, PikachuApp.VIRTUAL_WIDTH, 634, 0);
	/**
	 * At most one pending press; touchDown sets it, and update consumes it and sets it back to
	 * null.
	 */
	private Button _clickButton = null;
	private Button _btnMore = new Button(_parent, 195, 745, 0);
	private Button _btnEffect = new Button(_parent, 289, 745, 0);
	private Button _btnMusic = new Button(_parent, 383, 745, 0);
	private Button _btnHelp = new Button(_parent, -100, -100, 0);
	// DIALOG
	private Coord _initIntroPos = new Coord(115, 225);
	/**
	 * Dialog buttons sit at offsets from _initIntroPos: Continue at (209, 363), New Game at (209,
	 * 447), Cancel at (209, 530).
	 */
	private Button _btnContinue = new Button(_parent, _initIntroPos.x + 94,
			_initIntroPos.y + 138, 0);
	private Button _btnNewGame = new Button(_parent, _initIntroPos.x + 94,
			_initIntroPos.y + 222, 0);
	private Button _btnCancel = new Button(_parent, _initIntroPos.x + 94,
			_initIntroPos.y + 305, 0);
	// CONFIRM
	private Coord _initConfirmPos = new Coord(87, 330);
	/**
	 * Yes is drawn at (182, 440) and No at (337, 440).
	 */
	private Button _btnYes = new Button(_parent, _initConfirmPos.x + 95,
			_initConfirmPos.y + 110, 0);
	private Button _btnNo = new Button(_parent, _initConfirmPos.x + 250,
			_initConfirmPos.y + 110, 0);
	private Preferences prefs;
	private Music _song;
	private Vector3 _mousePos = new Vector3();
	private boolean _playSoundEffect;
	private BitmapFont _fntLevel, _fntScore;
	private List<ParticleEffect> _lstEf;
	private TextureRegion _imgBackground, _iconTitle, _trBlurBg, _trDialogBg,
			_trConfirmBg, _trMusic, _trMusicMute, _trSound, _trSoundMute,
			_trTop;
	private FloatingScore _floatingScores;
	private TextureAtlas _atlasIcon, _atlasHome, _atlasIndex;
	/**
	 * Timer shared by the slide-in and both fade-ins, kept in the same units as deltaT; each
	 * transition resets it to 0.
	 */
	private double _animTime = 0, _animTotalTime = 2.2f;
	private Sound _selectSFX;
	/**
	 * Which of the four menu buttons (0 to 3) currently holds the zoom highlight.
	 */
	private int _zoomIndex;
	private ParticleEffect _efFall;
	/**
	 * nMode is the difficulty last chosen (0, 1 or 2) and selects the per-mode preference keys;
	 * nLevel is the saved level shown in the dialog.
	 */
	private int nMode, nLevel;

	public StateMenu(PikachuApp pikaApp) {
		super(pikaApp);
	}

	// Use to load all resource for this screen
	public void load() {
		AssetManager manager = _parent.getAssetManager();
		// The background region is cut to 512x768 and flipped vertically, the same treatment
		// _trDialogBg gets in assignResources.
		_imgBackground = loadTexture(manager, "backgrounds/home-bg.jpg");
		_imgBackground.setRegion(0, 0, 512, 768);
		_imgBackground.flip(false, true);
		_trMainBg = _imgBackground;
		_atlasIcon = manager.get("icon.pak", TextureAtlas.class);
		_atlasHome = manager.get("all.pak", TextureAtlas.class);
		_atlasIndex = manager.get("index.pak", TextureAtlas.class);
		// Parks the menu buttons far off screen so nothing appears in place before the
		// TransitionIn slide positions them.
		_mnEasy.setX(-500);
		_mnHard.setX(-500);
		_mnMedium.setX(-500);
		_mnLeaderBoard.setX(-500);
		_trBlur = null;
	}

	// Use to unload all resource for this screen to free memory
	public void unload() {
		// Only references and button backgrounds are cleared here; nothing in this method calls
		// dispose.
		_selectSFX = null;
		_song = null;
		_trMusic = null;
		_trMusicMute = null;
		_trSound = null;
		_trSoundMute = null;
		prefs = null;
		_btnHelp.setBackground(null);
		_btnEffect.setBackground(null);
		_btnMusic.setBackground(null);
		_btnMore.setBackground(null);
		_mnEasy.setBackground(null);
		_mnMedium.setBackground(null);
		_mnHard.setBackground(null);
	}

	@Override
	public void assignResources() {
		// Resetting the timer and the pending click means a re-entry never replays a stale press.
		_animTime = 0;
		_clickButton = null;
		final AssetManager manager = _parent.getAssetManager();
		_fntLevel = manager.get("fonts/level.fnt", BitmapFont.class);
		_fntScore = manager.get("fonts/score2.fnt", BitmapFont.class);

		_selectSFX = manager.get("sounds/click.ogg", Sound.class);
		_song = manager.get("sounds/menu_background.ogg", Music.class);
		// Both settings default to true when they have never been saved, so music and effects
		// start enabled.
		prefs = Gdx.app.getPreferences("Settings");
		_trBlurBg = _atlasHome.findRegion("blur");
		_trDialogBg = StateGame.loadTexture(manager, "backgrounds/dialog_bg.png");
		_trDialogBg.setRegion(0, 0, 354, 512);
		_trDialogBg.flip(false, true);

		_trConfirmBg = _atlasIndex.findRegion("confirm_bg");
		_trTop = _atlasHome.findRegion("home-top");
		_trMusic = _atlasHome.findRegion("home-music");
		_trSound = _atlasHome.findRegion("home-sound");
		_trMusicMute = _atlasHome.findRegion("home-music-mute");
		_trSoundMute = _atlasHome.findRegion("home-sound-mute");
		_iconTitle = _atlasHome.findRegion("game-title");
		TextureRegion tempRegion;
		tempRegion = _atlasIndex.findRegion("home-easy");
		_mnEasy.setBackground(tempRegion);
		tempRegion = _atlasIndex.findRegion("home-medium");
		_mnMedium.setBackground(tempRegion);
		tempRegion = _atlasIndex.findRegion("home-hard");
		_mnHard.setBackground(tempRegion);
		tempRegion = _atlasIndex.findRegion("home-hall");
		_mnLeaderBoard.setBackground(tempRegion);
		tempRegion = _atlasHome.findRegion("home-more");
		_btnMore.setBackground(tempRegion);

		tempRegion = _atlasIndex.findRegion("btn_continue");
		_btnContinue.setBackground(tempRegion);
		tempRegion = _atlasIndex.findRegion("btn_newgame");
		_btnNewGame.setBackground(tempRegion);
		tempRegion = _atlasIndex.findRegion("btn_cancel");
		_btnCancel.setBackground(tempRegion);

		tempRegion = _atlasIndex.findRegion("btn_yes");
		_btnYes.setBackground(tempRegion);
		tempRegion = _atlasIndex.findRegion("btn_no");
		_btnNo.setBackground(tempRegion);

		if (prefs.getBoolean("Music", true)) {
			_btnMusic.setBackground(_trMusic);
			// Starting playback only when the song is not already playing avoids restarting it on
			// re-entry.
			if (!_song.isPlaying()) {
				_song.setLooping(true);
				_song.play();
			}
		} else {
			_btnMusic.setBackground(_trMusicMute);
			if (_song.isPlaying())
				_song.stop();
		}
		_playSoundEffect = prefs.getBoolean("Effect", true);
		if (_playSoundEffect)
			_btnEffect.setBackground(_trSound);
		else
			_btnEffect.setBackground(_trSoundMute);
		// A fresh list and fresh effects are created on every call, so each re-entry restarts the
		// star animations.
		_lstEf = new ArrayList<ParticleEffect>();
		ParticleEffect efStar = new ParticleEffect();
		efStar.load(Gdx.files.internal("effects/starSky.p"), _atlasHome);
		efStar.setPosition(167, 60);
		efStar.start();
		_lstEf.add(efStar);
		ParticleEffect efStar1 = new ParticleEffect();
		efStar1.load(Gdx.files.internal("effects/single-star.p"), _atlasHome);
		efStar1.setPosition(112, 334);
		efStar1.start();
		_lstEf.add(efStar1);

		_efFall = new ParticleEffect();
		_efFall.load(Gdx.files.internal("effects/fall.p"), _atlasIcon);
		_efFall.setPosition(320, 0);
		_efFall.start();

		_floatingScores = new FloatingScore(_parent, _iconTitle, 320, 250,
				FloatingScore.AnimType.ZoomInOut);
		_parent.trackScreenView("Page_StateMenu");
		// From here on, touchDown and keyDown of this screen receive input.
		Gdx.input.setInputProcessor(this);
		_parent.showAdv();
	}

	public void update(double deltaT) {
		// manager.update() loads assets in steps and returns true once everything queued is
		// loaded. The early return keeps the particle loop below away from _lstEf and _efFall,
		// which assignResources creates.
		if (_state == State.Loading) {
			AssetManager manager = _parent.getAssetManager();
			if (manager.update()) {
				assignResources();
				_animTime = 0;
				_state = State.TransitionIn;
			}
			return;
		}

		else if (_state == State.TransitionIn) {
			_animTime += deltaT;
			// When the time is up, all four buttons snap to _menuX, so their resting place does
			// not depend on the last eased frame.
			if (_animTime >= _animTotalTime) {
				_mnEasy.setX(_menuX);
				_mnHard.setX(_menuX);
				_mnMedium.setX(_menuX);
				_mnLeaderBoard.setX(_menuX);
				_animTime = 0;
				_state = State.Active;
				_zoomIndex = 0;
				_mnEasy.autoZoom();
				_parent.showInterstitial();
			} else {
				// The start and change arguments add up to the target: -240 + (_menuX + 240) =
				// _menuX, and VIRTUAL_WIDTH + (_menuX - VIRTUAL_WIDTH) = _menuX, so both pairs
				// converge on the same column.
				int slideX = (int) Animation.easeInOutElastic(_animTime,
						-_menuWidth, _menuX + _menuWidth, _animTotalTime);
				_mnEasy.setX(slideX);
				_mnHard.setX(slideX);
				slideX = (int) Animation.easeInOutElastic(_animTime, PikachuApp.VIRTUAL_WIDTH,
						_menuX - PikachuApp.VIRTUAL_WIDTH, _animTotalTime);
				_mnMedium.setX(slideX);
				_mnLeaderBoard.setX(slideX);
			}
		} else if (_state == State.Active) {
			// Cycle the zoom highlight through the menu entries
			switch (_zoomIndex) {
			case 0:
				// Each button's zoom runs until its _isZoom clears, then the next one starts:
				// Easy, Medium, Hard, Leaderboard, and back to Easy.
				if (!_mnEasy._isZoom) {
					_zoomIndex = 1;
					_mnMedium.autoZoom();
				}
				break;
			case 1:
				if (!_mnMedium._isZoom) {
					_zoomIndex = 2;
					_mnHard.autoZoom();
				}
				break;
			case 2:
				if (!_mnHard._isZoom) {
					_zoomIndex = 3;
					_mnLeaderBoard.autoZoom();
				}
				break;
			case 3:
				if (!_mnLeaderBoard._isZoom) {
					_zoomIndex = 0;
					_mnEasy.autoZoom();
				}
			default:
				break;
			}
		} else if (_state == State.IntroIn) {
			// The dialog fades in over 0.3; only after that does the Dialog phase accept touches.
			_animTime += deltaT;
			if (_animTime >= 0.3f) {
				_state = State.Dialog;
				_animTime = 0;
			}
		} else if (_state == State.ConfirmIn) {
			_animTime += deltaT;
			if (_animTime >= 0.3f) {
				_state = State.Confirm;
				_animTime = 0;
			}
		}

		for (ParticleEffect ef : _lstEf) {
			ef.update((float) deltaT);
		}
		_efFall.update((float) deltaT);
		if (_clickButton == null)
			return;
		// The action waits until the pressed button's own animation has finished.
		if (!_clickButton.isAnimFinish())
			return;
		if (_clickButton == _btnHelp) {
			_state = State.Help;
		} else if (_clickButton == _mnEasy) {
			// Music stops as soon as a difficulty is chosen, even when the dialog opens instead of
			// the game; Cancel restarts it.
			if (_song.isPlaying()) {
				_song.stop();
			}
			nMode = 0;
			prefs.putInteger("Mode", nMode);
			prefs.flush();
			if (!checkShowDialog(nMode))
				_parent.changeState("StateGame");
		} else if (_clickButton == _mnMedium) {
			if (_song.isPlaying()) {
				_song.stop();
			}
			nMode = 1;
			prefs.putInteger("Mode", nMode);
			prefs.flush();
			if (!checkShowDialog(nMode))
				_parent.changeState("StateGame");
		} else if (_clickButton == _mnHard) {
			if (_song.isPlaying()) {
				_song.stop();
			}
			nMode = 2;
			prefs.putInteger("Mode", nMode);
			prefs.flush();
			if (!checkShowDialog(nMode))
				_parent.changeState("StateGame");
		} else if (_clickButton == _mnLeaderBoard) {
			// For each mode 0 to 2 the larger of Point and Best is submitted; for example Point1 =
			// 120 and Best1 = 300 submits 300.
			int mode;
			for (mode = 0; mode <= 2; mode++) {
				int total = prefs.getInteger("Point" + mode, 0);
				int best = prefs.getInteger("Best" + mode, 0);
				if (total < best)
					total = best;
				_parent.submitScore(total, mode);
			}
			_parent.startUI();
		} else if (_clickButton == _btnMore) {
			_parent.moreApp();
		} else if (_clickButton == _btnNewGame) {
			_animTime = 0;
			_state = State.ConfirmIn;
		} else if (_clickButton == _btnContinue) {
			// Continue leaves CurrentLevel untouched; the Mode preference was already written when
			// the difficulty was chosen.
			_parent.changeState("StateGame");
		} else if (_clickButton == _btnCancel) {
			_state = State.Active;
			_trBlur = null;
			if (prefs.getBoolean("Music", true)) {
				_song.setLooping(true);
				_song.play();
			}
		} else if (_clickButton == _btnNo) {
			_state = State.Dialog;
		} else if (_clickButton == _btnYes) {
			// Yes resets the chosen mode's saved level to 1 before the game starts, so play begins
			// from the first level.
			prefs.putInteger("CurrentLevel" + nMode, 1);
			prefs.flush();
			_parent.changeState("StateGame");
		}
		_clickButton = null;
	}

	public void render() {
		SpriteBatch batch = _parent.getSpriteBatch();
		// Nothing is drawn while loading, because the regions, fonts and effects are not assigned
		// yet.
		if (_state == State.Loading)
			return;
		// Draw order sets the layering: background, particles, buttons, then the dialog and
		// confirm box over everything.
		batch.draw(_trTop, 0, 0);
		_efFall.draw(batch);
		_floatingScores.draw();
		for (ParticleEffect ef : _lstEf) {
			ef.draw(batch);
		}
		_mnEasy.render();
		_mnMedium.render();
		_mnHard.render();
		_mnLeaderBoard.render();
		_btnHelp.render();
		_btnEffect.render();
		_btnMusic.render();
		_btnMore.render();
		if (_state == State.Dialog || _state == State.IntroIn
				|| _state == State.Confirm || _state == State.ConfirmIn) {
			Color imgColor;
			// The alpha rises from 0 to 1 over 0.3; for example _animTime = 0.15 gives 0.5. update
			// switches to Dialog before it reaches 1.
			if (_state == State.IntroIn)
				imgColor = new Color(1, 1, 1, (float) (_animTime / 0.3f));
			else
				imgColor = new Color(1, 1, 1, 1);
			batch.setColor(imgColor);
			_fntLevel.setColor(imgColor);
			batch.draw(_trBlurBg, 0, 0, PikachuApp.VIRTUAL_WIDTH, PikachuApp.VIRTUAL_HEIGHT);
			batch.draw(_trDialogBg, _initIntroPos.x, _initIntroPos.y, 410, 455);
			_btnContinue.render();
			_btnNewGame.render();
			_btnCancel.render();
			_fntLevel.draw(batch, "LEVEL " + nLevel, _initIntroPos.x + 106,
					_initIntroPos.y + 59);

			// While the confirm box fades in, the dialog below stays opaque and only the confirm
			// layer uses the rising alpha.
			if (_state == State.ConfirmIn)
				imgColor = new Color(1, 1, 1, (float) (_animTime / 0.3f));
			if (_state == State.Confirm || _state == State.ConfirmIn) {
				batch.setColor(imgColor);
				_fntScore.setColor(imgColor);
				batch.draw(_trBlurBg, 0, 0, PikachuApp.VIRTUAL_WIDTH, PikachuApp.VIRTUAL_HEIGHT);
				batch.draw(_trConfirmBg, _initConfirmPos.x,
						_initConfirmPos.y, 472, 220);
				_fntScore.draw(batch, "Are you sure?", _initConfirmPos.x + 115,
						_initConfirmPos.y + 35);
				_btnYes.render();
				_btnNo.render();
				_fntScore.setColor(new Color(1, 1, 1, 1));
			}
			// Restores an opaque batch colour so the tint does not carry into later draws.
			batch.setColor(new Color(1, 1, 1, 1));
		}
	}

	@Override
	public boolean touchDown(int screenX, int screenY, int pointer, int button) {
		// Only left-button touches count, and every path returns false.
		if (button != Input.Buttons.LEFT)
			return false;

		_mousePos.x = screenX;
		_mousePos.y = screenY;
		_parent.unproject(_mousePos);

		// While a press is still pending, any further touch is ignored, so at most one action is
		// queued.
		if (_clickButton != null)
			return false;
		// Only the buttons of the topmost layer respond: the dialog, the confirm box, or the main
		// menu; none while the dialog or the confirm box fades in.
		if (_state == State.Dialog) {
			if (_btnContinue.isClicked((int) _mousePos.x, (int) _mousePos.y)) {
				_clickButton = _btnContinue;
			} else if (_btnCancel.isClicked((int) _mousePos.x,
					(int) _mousePos.y)) {
				_clickButton = _btnCancel;
			} else if (_btnNewGame.isClicked((int) _mousePos.x,
					(int) _mousePos.y)) {
				_clickButton = _btnNewGame;
			}
		} else if (_state == State.Confirm) {
			if (_btnYes.isClicked((int) _mousePos.x, (int) _mousePos.y)) {
				_clickButton = _btnYes;
			} else if (_btnNo.isClicked((int) _mousePos.x, (int) _mousePos.y)) {
				_clickButton = _btnNo;
			}
		} else if (_state != State.IntroIn && _state != State.ConfirmIn) {
			// The sound toggles act immediately rather than through _clickButton. Music switches
			// on whether the song is playing right now, not on the stored preference.
			if (_btnMusic.isClicked((int) _mousePos.x, (int) _mousePos.y)) {
				if (_song.isPlaying()) {
					prefs.putBoolean("Music", false);
					prefs.flush();
					_btnMusic.setBackground(_trMusicMute);
					_song.stop();
				} else {
					prefs.putBoolean("Music", true);
					prefs.flush();
					_btnMusic.setBackground(_trMusic);
					_song.setLooping(true);
					_song.play();
				}

			} else if (_btnEffect
					.isClicked((int) _mousePos.x, (int) _mousePos.y)) {
				_playSoundEffect = !_playSoundEffect;
				prefs.putBoolean("Effect", _playSoundEffect);
				prefs.flush();
				if (_playSoundEffect)
					_btnEffect.setBackground(_trSound);
				else
					_btnEffect.setBackground(_trSoundMute);
			} else {
				if (_btnHelp.isClicked((int) _mousePos.x, (int) _mousePos.y)) {
					_clickButton = _btnHelp;
				} else if (_mnEasy.isClicked((int) _mousePos.x,
						(int) _mousePos.y)) {
					_clickButton = _mnEasy;
				} else if (_mnMedium.isClicked((int) _mousePos.x,
						(int) _mousePos.y)) {
					_clickButton = _mnMedium;
				} else if (_mnHard.isClicked((int) _mousePos.x,
						(int) _mousePos.y)) {
					_clickButton = _mnHard;
				} else if (_mnLeaderBoard.isClicked((int) _mousePos.x,
						(int) _mousePos.y)) {
					_clickButton = _mnLeaderBoard;
				} else if (_btnMore.isClicked((int) _mousePos.x,
						(int) _mousePos.y)) {
					_clickButton = _btnMore;
				}
			}
		}
		// The click sound plays only for queued buttons, never for the two toggles, and only while
		// effects are enabled.
		if (_clickButton != null) {
			if (_playSoundEffect)
				_selectSFX.play();
		}
		return false;
	}

	private boolean showRateDialog() {
		_parent.showRateDialog();
		return false;
	}

	@Override
	public boolean keyDown(int keycode) {
		// The Back key opens the rating dialog; returning false leaves the key unconsumed.
		if (keycode == Input.Keys.BACK)
			showRateDialog();
		return false;
	}

	@Override
	public void resume() {
		// Going back to Loading makes the next update re-run assignResources and replay the
		// slide-in. prefs is null before the first assignResources and after unload.
		_state = State.Loading;
		if (prefs != null) {
			if (prefs.getBoolean("Music", true)) {
				if (!_song.isPlaying()) {
					_song.setLooping(true);
					_song.play();
				}
			}
		}
	}

	// Called when the game goes to the background or switches to another app
	@Override
	public void pause() {
		// The song is null until assignResources has run, hence the check.
		if (_song != null && _song.isPlaying())
			_song.stop();
	}

	private boolean checkShowDialog(int mode) {
		// A missing key counts as level 1. For a saved level of 3, for example, the dialog opens
		// showing "LEVEL 3" and the caller does not change state.
		nLevel = prefs.getInteger("CurrentLevel" + mode, 1);
		if (nLevel > 1) {
			// _trBlur is set for the dialog and cleared again on Cancel and in load().
			_trBlur = _trBlurBg;
			_animTime = 0;
			_state = State.IntroIn;
			return true;
		} else {
			return false;
		}
	}
}
