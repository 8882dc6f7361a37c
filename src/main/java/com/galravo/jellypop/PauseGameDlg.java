/*
 * Pause overlay drawn each frame over a blurred full-screen region: the dialog and its four
 * buttons fade in while in Transition, then draw opaque in ShowScores. touchDown toggles the Music
 * and Effect preferences at once and flushes them, while Home and Continue only record the pressed
 * button. draw acts on that record only after the button's animation ends, switching to StateMenu
 * or calling resumeGame on the owning StateGame. The preferences object is the StateGame's own, so
 * changes made here are seen there.
 */
package com.galravo.jellypop;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class PauseGameDlg {
	private PikachuApp _game;
	private StateGame _stateGame;

	private TextureAtlas _atAll;
	private TextureAtlas _atIndex;
	
	private TextureRegion _blurBackground;
	private TextureRegion _background;
	
	private Coord initPos;
	
	public static enum State {
		Transition, ShowScores
	};

	private State _state =  State.Transition;

	private double animTime = 0;
	/**
	 * Fade length, in the same units as the accumulated frame deltas.
	 */
	private double animTotalTime = 1;
	
	private Sound _sfClick;
	
	private TextureRegion iconMusic;
	private TextureRegion iconSound;
	private TextureRegion iconMusicMute;
	private TextureRegion iconSoundMute;
	
	private Button _btnMusic;
	private Button _btnEffect;
	private Button _btnContinue;
	private Button _btnHome;
	
	/**
	 * Set by touchDown and cleared by draw once its action has run, so each press acts once.
	 */
	private Button _clickButton;
	
	private Preferences prefs;
	private boolean _playSoundEffect=true;
	
	public PauseGameDlg(PikachuApp game, StateGame _gameState,int level) {
		_game = game;
		_stateGame = _gameState;
		AssetManager assetManager = _game.getAssetManager();
		
		_atAll = assetManager.get("all.pak", TextureAtlas.class);
		_atIndex = assetManager.get("index.pak", TextureAtlas.class);
		
		_blurBackground= _atAll.findRegion("blur");
		_background = StateGame.loadTexture(assetManager, "backgrounds/dialog_bg.png");
		// Only the top-left 354x512 part of the texture is used, flipped on the y axis, and it is
		// stretched to 360x400 when drawn.
		_background.setRegion(0, 0, 354, 512);
		_background.flip(false, true);
		
		this.initPos = new Coord(131,196);
		
		_sfClick = assetManager.get("sounds/select.ogg",Sound.class);

		iconMusic = _atAll.findRegion("home-music");
		iconSound = _atAll.findRegion("home-sound");
		iconMusicMute = _atAll.findRegion("home-music-mute");
		iconSoundMute = _atAll.findRegion("home-sound-mute");
		
		// Button positions are offsets from initPos, so moving the dialog means changing initPos
		// only.
		_btnMusic = new Button(_game,this.initPos.x + 104,this.initPos.y + 285,0);
		_btnEffect = new Button(_game,this.initPos.x + 197,this.initPos.y + 285,0);
		
		TextureRegion icTemp = _atIndex.findRegion("btn_continue");
		_btnContinue =  new Button(_game,this.initPos.x + 74,this.initPos.y + 65,0);
		_btnContinue.setBackground(icTemp);
		
		icTemp = _atIndex.findRegion("btnHome");
		_btnHome =  new Button(_game,this.initPos.x + 74,this.initPos.y + 176,0);
		_btnHome.setBackground(icTemp);
		
		_clickButton = null;
		
		prefs = _gameState.prefs;
		// Both toggle buttons start with icons matching the stored preferences, which default to
		// on when a key is missing.
		_playSoundEffect  = prefs.getBoolean("Effect", true);
		if(_playSoundEffect)
			_btnEffect.setBackground(iconSound);
		else
			_btnEffect.setBackground(iconSoundMute);		
		if(prefs.getBoolean("Music", true))
			_btnMusic.setBackground(iconMusic);
		else
			_btnMusic.setBackground(iconMusicMute);
			
		_state =  State.Transition;
		
	}

	public void draw()  {
		SpriteBatch batch = _game.getSpriteBatch();
		
		batch.draw(_blurBackground, 0,0,PikachuApp.VIRTUAL_WIDTH,PikachuApp.VIRTUAL_HEIGHT);
		
		animTime += Gdx.graphics.getDeltaTime();
		
		if (_state == State.Transition) {
			animTime += Gdx.graphics.getDeltaTime();
			// Once animTime passes animTotalTime the state switches and animTime resets; until
			// then the alpha is animTime/animTotalTime, 0.5 halfway, and it tints everything drawn
			// below.
			if (animTime > animTotalTime) {
				animTime = 0;
				_state = State.ShowScores;
			} else {
				Color imgColor = new Color(1, 1, 1, (float) (animTime / animTotalTime));
				batch.setColor(imgColor);
			}
		}
		batch.draw(_background,this.initPos.x,this.initPos.y,360,400);
		
		_btnMusic.render();
		_btnEffect.render();
		_btnHome.render();
		_btnContinue.render();
		
		if(_clickButton!=null)
			if(_clickButton.isAnimFinish()){
				if(_clickButton==_btnMusic||_clickButton==_btnEffect){
					
				}else if(_clickButton==_btnHome){
					_game.changeState("StateMenu");
				}else if(_clickButton==this._btnContinue){
					_stateGame.resumeGame();
				}
				_clickButton = null;
			}
		// Restores an opaque tint so drawing after the dialog isn't faded.
		batch.setColor(new Color(1, 1, 1, 1f));
	}

	public void touchDown(int x, int y) {
		if(_btnMusic.isClicked(x, y)){
			// Music only flips the stored flag and swaps the icon here.
			boolean result =prefs.getBoolean("Music", true); 
			if (result){
				prefs.putBoolean("Music", false);
				prefs.flush();
				_btnMusic.setBackground(iconMusicMute);
			}
			else{
				prefs.putBoolean("Music", true);
				prefs.flush();
				_btnMusic.setBackground(iconMusic);
			}
		}else if(_btnEffect.isClicked(x, y)){
			this._playSoundEffect=!this._playSoundEffect;
			this.prefs.putBoolean("Effect", this._playSoundEffect);
			this.prefs.flush();
			if(_playSoundEffect)
				_btnEffect.setBackground(iconSound);
			else
				_btnEffect.setBackground(iconSoundMute);
		}else if(_btnHome.isClicked(x, y)){
			this._clickButton=this._btnHome;
		}else if(_btnContinue.isClicked(x, y)){
			this._clickButton=this._btnContinue;
		}
		// The click sound plays only while a Home or Continue press is pending and effects are on;
		// the toggles leave _clickButton unset, so they play nothing unless an earlier press is
		// still waiting.
		if(this._clickButton!=null){
			if(this._playSoundEffect)
				this._sfClick.play();
		}
	}
}
