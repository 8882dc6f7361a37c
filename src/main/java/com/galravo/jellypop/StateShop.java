/*
 * Runs the in-game booster shop. The constructor reads gold and four booster counts from the
 * "Settings" preferences, under keys suffixed with the level mode. touchDown spends gold and
 * raises counts in memory, and render draws the panel and drives the button feedback. A touch only
 * records the pressed button; render clears it once that button's animation ends, and only then
 * does the back button trigger saveAndHideShop, which writes everything back and asks StateGame to
 * close the shop.
 */
package com.galravo.jellypop;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class StateShop 
{
	// ENUM AREA	
	public enum State
	{
		Loading,
		Active,
	}	
	
	// PRIVATE STUFFS	
	private static final int PRICE = 10;
	private PikachuApp 		_parent;
	private StateGame		_stateGame;
	private LevelInfo		_lvInfo;
	/**
	 * Offset added to every button and drawing position, so moving the whole shop means changing
	 * only the Coord(2, 10) built in the constructor.
	 */
	private Coord			initPos;
	
	private Button			_btnBack;
	private Button			_btnBoom;
	private Button			_btnAxe;
	private Button      	_btnThunderH;
	private Button			_btnThunderV;
	private TextureRegion	_trShopBg;
	private TextureAtlas	_atlasHome;
	private TextureRegion	_imgBackground;
	private TextureRegion	_trShopTitle;
	private TextureRegion	_trBgAxe;
	private TextureRegion	_trBgBoom;
	private TextureRegion	_trBgThunderH;
	private TextureRegion	_trBgThunderV;
	private TextureRegion	_trBgAxe1;
	private TextureRegion	_trBgBoom1;
	private TextureRegion	_trBgThunderH1;
	private TextureRegion	_trBgThunderV1;
	private int				_nAxe;
	private int				_nThunderH;
	private int				_nBoom;
	private int				_nThunderV;
	private Sound			_selectSFX;
	private Sound			_coinSFX;
	private Preferences 	prefs;
	private int				_nGold;
	private BitmapFont		_fontScore;
	private BitmapFont		_fontPlus;
	/**
	 * Button that was pressed but whose finished animation render has not yet seen; while it is
	 * non-null, further touches are ignored.
	 */
	private Button			_clickButton;
	private boolean			_playSoundEffect;
	
	public boolean touchDown(int x, int y)
	{
		// Blocks new presses until render clears _clickButton, so a second tap cannot buy twice or
		// re-trigger the back button mid-animation.
		if(_clickButton != null)
			return false;
		else
		{
			if(_btnBack.isClicked(x, y))
			{
				_clickButton = _btnBack;
				if(_playSoundEffect) _selectSFX.play();
			}
			else if (_btnAxe.isClicked(x, y))
			{
				_clickButton = _btnAxe;
				// The button is recorded even when gold is short, so its animation still plays.
				// With 9 gold, 9 - 10 = -1 fails and nothing changes; with 10 gold the axe count
				// rises by 4 and gold drops to 0.
				if (_nGold - PRICE >= 0)
				{
					_nAxe += 4;
					_nGold -= PRICE;
					if(_playSoundEffect)_coinSFX.play();
				}
			}
			else if (_btnThunderV.isClicked(x, y))
			{
				_clickButton = _btnThunderV;
				if (_nGold - PRICE >= 0)
				{
					_nThunderV += 2;
					_nGold -= PRICE;
					if(_playSoundEffect)_coinSFX.play();
				}
			}
			else if (_btnThunderH.isClicked(x, y))
			{
				_clickButton = _btnThunderH;
				if (_nGold - PRICE >= 0)
				{
					_nThunderH += 2;
					_nGold -= PRICE;
					if(_playSoundEffect)_coinSFX.play();
				}
			}
			else if (_btnBoom.isClicked(x, y))
			{
				_clickButton = _btnBoom;
				if (_nGold - PRICE >= 0)
				{
					_nBoom += 2;
					_nGold -= PRICE;
					if(_playSoundEffect)_coinSFX.play();
				}
			}
		}
		// Always false, so the touch is never reported as consumed.
		return false;
	}
	
	public StateShop(PikachuApp game, StateGame _gameState, LevelInfo _levelInfo)
	{
		_parent = game;
		_stateGame = _gameState;
		_lvInfo = _levelInfo;
		
		// position
		initPos = new Coord(2, 10);
		
		// init buttons
		_btnBack = new Button(game, initPos.x + 502, initPos.y + 358, 0);
		_btnBoom = new Button(game, initPos.x + 120, initPos.y + 550, 0);
		_btnAxe = new Button(game, initPos.x + 406, initPos.y + 550, 0); 
		_btnThunderV= new Button(game, initPos.x + 120, initPos.y + 700, 0);
		_btnThunderH = new Button(game, initPos.x + 406, initPos.y + 700, 0);
		
		AssetManager assetManager = game.getAssetManager();
		// create image of UI
		_trShopBg 	= StateGame.loadTexture(assetManager, "backgrounds/shop_bg.png");
		// Crops to the 512x439 top-left area and flips it vertically to match the flipped atlases
		// loaded by the splash state; render then stretches it to 636x545.
		_trShopBg.setRegion(0,0,512,439);
		_trShopBg.flip(false, true);
		
		_atlasHome  	= assetManager.get("all.pak", TextureAtlas.class);
		_imgBackground	= _atlasHome.findRegion("blur");
		_trShopTitle	= _atlasHome.findRegion("bonus-shop-title");
		_trBgAxe		= _atlasHome.findRegion("booster-axe");
		_trBgBoom		= _atlasHome.findRegion("booster-boom");
		_trBgThunderH	= _atlasHome.findRegion("booster-thunderH");
		_trBgThunderV	= _atlasHome.findRegion("booster-thunderV");
		_trBgAxe1		= _atlasHome.findRegion("shop-axe");
		_trBgBoom1		= _atlasHome.findRegion("shop-boom");
		_trBgThunderH1	= _atlasHome.findRegion("shop-thunderH");
		_trBgThunderV1	= _atlasHome.findRegion("shop_thunderV");
		
		// Init tools when we didn't remember before :))
		_nAxe = 0;
		_nThunderH = 0;
		_nBoom = 0;
		_nThunderV = 0;
		
		// init sounds effect
		_selectSFX = assetManager.get("sounds/click.ogg", Sound.class);
		_coinSFX= assetManager.get("sounds/coin.ogg", Sound.class);
		
		// init tool types, gold number and mark remember tools
		prefs = Gdx.app.getPreferences("Settings");
		// Each key is the item name plus _lvInfo.mode, so every mode keeps its own gold and stock.
		// These reads replace the zeros set above; a first run gets 0 gold, 2 axes and 1 of each
		// other booster. saveAndHideShop writes the same keys.
		_nGold = prefs.getInteger("Coin"+ _lvInfo.mode, 0);
		_nAxe = prefs.getInteger("Axe"+ _lvInfo.mode, 2);
		_nThunderH = prefs.getInteger("ThunderH"+ _lvInfo.mode, 1);
		_nThunderV = prefs.getInteger("ThunderV"+ _lvInfo.mode, 1);
		_nBoom = prefs.getInteger("Boom"+ _lvInfo.mode, 1);
		
		// init fonts
		_fontScore = assetManager.get("fonts/score2.fnt", BitmapFont.class);
		_fontPlus= assetManager.get("fonts/score3.fnt", BitmapFont.class);
		
		// init textures for buttons
		TextureRegion tempRegion = _atlasHome.findRegion("button-back");
		_btnBack.setBackground(tempRegion);
		tempRegion = _atlasHome.findRegion("button_buy");
		_btnAxe.setBackground(tempRegion);
		tempRegion = _atlasHome.findRegion("button_buy");
		_btnThunderH.setBackground(tempRegion);
		tempRegion = _atlasHome.findRegion("button_buy");
		_btnThunderV.setBackground(tempRegion);
		tempRegion = _atlasHome.findRegion("button_buy");
		_btnBoom.setBackground(tempRegion);
		
		// Asks the app to show an interstitial each time a shop is constructed.
		_parent.showInterstitial();
		
	}
		
	public void render()
	{
		// Now, render UI
		SpriteBatch batch = _parent.getSpriteBatch();
		batch.draw(_imgBackground, 0, 0, PikachuApp.VIRTUAL_WIDTH, PikachuApp.VIRTUAL_HEIGHT);
		batch.draw(_trShopBg, initPos.x, initPos.y + 248, 636, 545);
		batch.draw(_trShopTitle, initPos.x, initPos.y, 637, 298);
		
		 // The font comes shared from the AssetManager, so the smaller scale used for the booster
		 // counts is reset to 1 right after them.
		 _fontPlus.getData().setScale(0.83f);
		 
		// draw image button buy and text
		batch.draw(_trBgAxe, initPos.x + 75, initPos.y + 364);
		_fontPlus.draw(batch, "" + _nAxe, initPos.x + 116, initPos.y + 380);
		batch.draw(_trBgBoom, initPos.x + 176, initPos.y + 360);
		_fontPlus.draw(batch, "" + _nBoom, initPos.x + 220, initPos.y + 380);
		batch.draw(_trBgThunderV, initPos.x + 286, initPos.y + 359);
		_fontPlus.draw(batch, "" + _nThunderV, initPos.x +328, initPos.y + 380);
		batch.draw(_trBgThunderH, initPos.x + 385, initPos.y + 364);
		_fontPlus.draw(batch, "" + _nThunderH, initPos.x + 446, initPos.y + 379);
		_fontPlus.getData().setScale(1f);
		
		// draw text gold
		_fontScore.draw(batch, "" + _nGold, initPos.x + 332, initPos.y + 250);
		
		_btnBack.render();
		
		_btnAxe.render();
		
		_btnThunderH.render();
		
		_btnThunderV.render();
		
		_btnBoom.render();
		
		// The shop item pictures are drawn after the buttons so they appear on top of them.
		batch.draw(_trBgBoom1, initPos.x + 42, initPos.y + 478);
		batch.draw(_trBgAxe1, initPos.x + 329, initPos.y + 478);
		batch.draw(_trBgThunderV1, initPos.x + 42, initPos.y + 627);
		batch.draw(_trBgThunderH1, initPos.x + 329, initPos.y + 627);
		
		// handler if some button finish animation
		if(_clickButton != null && _clickButton.isAnimFinish())
		{
			if(_clickButton == _btnBack)
			{
				saveAndHideShop();
			}
			_clickButton = null;
		}
	}
	public void saveAndHideShop()
	{
		// Purchases exist only in the fields until this point; this method is reached here when
		// the back button's animation finishes in render.
		prefs.putInteger("Coin"+_lvInfo.mode, _nGold);
		prefs.putInteger("Axe"+_lvInfo.mode, _nAxe);
		prefs.putInteger("Boom"+_lvInfo.mode, _nBoom);
		prefs.putInteger("ThunderH"+_lvInfo.mode, _nThunderH);
		prefs.putInteger("ThunderV"+_lvInfo.mode, _nThunderV);
		// flush commits the puts to storage before StateGame hides the shop.
		prefs.flush();
		_stateGame.hideShop();
	}
	
}
