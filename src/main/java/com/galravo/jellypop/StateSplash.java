/*
 * Shows the splash logo with a loading bar while the game's atlases, sounds, background textures
 * and fonts load, then switches to the menu. The constructor loads logo.pak synchronously so the
 * splash images exist for the first frame. load queues everything else, and update polls the
 * AssetManager each frame so the queue loads in steps. The bar's fill follows elapsed time rather
 * than load progress, and the splash stays up for at least three seconds before changeState moves
 * to StateMenu.
 */
package com.galravo.jellypop;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.BitmapFontLoader;
import com.badlogic.gdx.assets.loaders.TextureAtlasLoader;
import com.badlogic.gdx.assets.loaders.TextureLoader;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;

public class StateSplash extends com.galravo.jellypop.State
{
	// ENUM AREA
	private enum State
	{
		Loading,
		Active,
	}
	
	// PRIVATE STUFFS
	private TextureRegion			_imgBackground;
	private TextureRegion			_loadingBg;
	private TextureRegion			_loadingActive;
	/**
	 * Top-left position of the splash image, centred horizontally and 200 pixels down.
	 */
	private Vector2 				_loadingImage;
	private double					_animTime;
	private double					_animTotalTime;
	private State					_state;
	
	public StateSplash (PikachuApp mainApp)
	{
		super (mainApp);
		AssetManager assetManager = _parent.getAssetManager();
		
		TextureAtlasLoader.TextureAtlasParameter atPara = new TextureAtlasLoader.TextureAtlasParameter();
		atPara.flip = true;
		assetManager.load("logo.pak", TextureAtlas.class, atPara);
		// Blocks until logo.pak is ready, because its regions are fetched right below.
		assetManager.finishLoading();
		TextureAtlas atLogo = assetManager.get("logo.pak", TextureAtlas.class);
		_imgBackground =  atLogo.findRegion("splash");
		_loadingBg = atLogo.findRegion("loading_bg");
		_loadingActive = atLogo.findRegion("loading_fg");
		
		_loadingImage = new Vector2((PikachuApp.VIRTUAL_WIDTH - _imgBackground.getRegionWidth())/2, 200);
		
		_animTime = 0;
		_animTotalTime = 3; //second
		
		_state = State.Loading;
		
	}
	@Override
	public void load ()
	{
		AssetManager assetManager = _parent.getAssetManager();
		TextureAtlasLoader.TextureAtlasParameter atPara = new TextureAtlasLoader.TextureAtlasParameter();
		// Atlases and fonts are loaded flipped, matching the top-down coordinates render uses,
		// with the splash at y=200 and the bar at y=600.
		atPara.flip = true;
		assetManager.load("icon.pak", TextureAtlas.class, atPara);
		// all.pak, click.ogg, coin.ogg, shop_bg.png and the score fonts queued here are what
		// StateShop later fetches with get, so they must have finished loading first.
		assetManager.load("all.pak", TextureAtlas.class, atPara);
		assetManager.load("sprite.pak", TextureAtlas.class, atPara);
		assetManager.load("index.pak", TextureAtlas.class, atPara);
		
		assetManager.load("sounds/background.ogg", Music.class);
		assetManager.load("sounds/menu_background.ogg", Music.class);
		assetManager.load("sounds/match.ogg", Sound.class);
		assetManager.load("sounds/win.ogg", Sound.class);
		assetManager.load("sounds/select.ogg", Sound.class);
		assetManager.load("sounds/click.ogg", Sound.class);
		assetManager.load("sounds/rocket.ogg", Sound.class);
		assetManager.load("sounds/explosion.ogg", Sound.class);
		assetManager.load("sounds/fall.ogg", Sound.class);
		assetManager.load("sounds/complete.ogg", Sound.class);
		assetManager.load("sounds/coin.ogg", Sound.class);
		assetManager.load("sounds/hammer.ogg", Sound.class);
		assetManager.load("sounds/let_go.ogg", Sound.class);
		assetManager.load("sounds/break.ogg", Sound.class);

		// Linear filtering keeps the backgrounds smooth when they are drawn at scaled sizes.
		TextureLoader.TextureParameter ttLoader = new TextureLoader.TextureParameter();
		ttLoader.minFilter = Texture.TextureFilter.Linear;
		ttLoader.magFilter = Texture.TextureFilter.Linear;
		assetManager.load("backgrounds/home-bg.jpg", Texture.class, ttLoader);
		assetManager.load("backgrounds/play_bg.jpg", Texture.class, ttLoader);
		assetManager.load("backgrounds/play_bg2.jpg", Texture.class, ttLoader);
		assetManager.load("backgrounds/dialog_bg.png", Texture.class, ttLoader);
		assetManager.load("backgrounds/shop_bg.png", Texture.class, ttLoader);
		assetManager.load("backgrounds/blurBg.png", Texture.class, ttLoader);
		
		BitmapFontLoader.BitmapFontParameter fontParameters = new BitmapFontLoader.BitmapFontParameter();
		fontParameters.flip = true;
		fontParameters.minFilter = Texture.TextureFilter.Linear;
		fontParameters.magFilter = Texture.TextureFilter.Linear;
		assetManager.load("fonts/score2.fnt", BitmapFont.class, fontParameters);
		assetManager.load("fonts/score3.fnt", BitmapFont.class, fontParameters);
		assetManager.load("fonts/level.fnt", BitmapFont.class, fontParameters);
		assetManager.load("fonts/combo.fnt", BitmapFont.class, fontParameters);	
		assetManager.load("fonts/leader.fnt", BitmapFont.class, fontParameters);
		assetManager.load("fonts/Type1.fnt", BitmapFont.class, fontParameters);
		assetManager.load("fonts/Type2.fnt", BitmapFont.class, fontParameters);
		assetManager.load("fonts/Type3.fnt", BitmapFont.class, fontParameters);
		assetManager.load("fonts/Type4.fnt", BitmapFont.class, fontParameters);
		assetManager.load("fonts/Type5.fnt", BitmapFont.class, fontParameters);
	}
	
	@Override
	public void unload ()
	{
		_imgBackground = null;
		_loadingBg = null;
		_loadingActive = null;
		
		// Only the splash atlas is released; the assets queued in load stay in the AssetManager
		// for later states.
		_parent.getAssetManager().unload("logo.pak");
	}
	
	@Override
	public void assignResources ()
	{
		// Called once the queue finishes; routes input to this state, whose handlers all decline
		// events.
		Gdx.input.setInputProcessor(this);
	}
	
	@Override
	public void update (double deltaT)
	{
		if (_state == State.Loading)
		{
			_animTime += deltaT;
			// Clamped so the bar never exceeds its 390 pixel width when loading runs past three
			// seconds.
			if (_animTime >= _animTotalTime)
				_animTime = _animTotalTime;
			// update loads one step and returns true only once every queued asset is done.
			if (_parent.getAssetManager().update())
			{
				assignResources();
				_state = State.Active;
				
				// Restores the full-width region for the Active drawing, since render in Loading
				// kept cutting it to the current fill.
				_loadingActive.setRegion(0, 0, 390, 26);
			}
		}
		else if (_state == State.Active)
		{
			_animTime += deltaT;
			// Time keeps counting from the loading phase. If loading took 1s, the menu appears 2s
			// later; if it took longer than 3s, the clamped value already equals 3 and the switch
			// happens on the next update.
			if (_animTime >= _animTotalTime)
				_parent.changeState("StateMenu");
		}
	}
	
	@Override
	public void render ()
	{
		SpriteBatch batch =  _parent.getSpriteBatch();
		// Sets the clear colour to white; the clear itself is not done here.
		Gdx.gl.glClearColor(1, 1.0f, 1f, 1f);
		if (_state == State.Loading)
		{
			batch.draw(_imgBackground, _loadingImage.x, _loadingImage.y);
			// Fraction of the three seconds elapsed. At 1.5s, rate_w = 0.5 and 195 of 390 pixels
			// are shown; the region is cut to the same width, so the foreground is cropped rather
			// than squeezed.
			double rate_w =  _animTime/_animTotalTime;
			batch.draw(_loadingBg, 125, 600, 390, 26);
			_loadingActive.setRegion(0, 0, (int)(390* rate_w), 26);
			batch.draw(_loadingActive, 125, 600, (int)(390* rate_w), 26);
		}
		else
		{
			batch.draw(_imgBackground, _loadingImage.x, _loadingImage.y);
			batch.draw(_loadingBg, 125, 600, 390, 26);
			batch.draw(_loadingActive, 125, 600, 390, 26);
		}
	}

	@Override
	public boolean touchDown(int x, int y, int pointer, int button)
	{
		// Touches are not consumed during the splash.
		return false;
	}

	@Override
	public boolean touchUp(int x, int y, int pointer, int button)
	{
		return false;
	}

	@Override
	public boolean keyDown(int keycode)
	{
		return false;
	}
	
	@Override
	public void resume()
	{
		// Returns to Loading so the bar is again drawn by elapsed time and the AssetManager is
		// polled again; _animTime is not reset.
		_state = State.Loading;
	}
	
	
}
