/*
 * Runs one level of a tap-to-clear gem board as a state machine driven by frames. `update`
 * advances timers and moves `_state` through the `State` values, `render` draws the board and
 * overlays for the same state, and `touchDown`/`keyDown` turn input into selections, booster use
 * or dialog clicks. A tap on a normal cell asks the board for its connected group, and a second
 * tap inside that group queues its cells. The queued cells fade, are scored and deleted, and then
 * the board falls, refills and is checked for further moves. Points, coins, booster stock and the
 * current level are kept in the "Settings" preferences under keys suffixed by mode. While in
 * Loading, `update` polls the asset manager and calls `assignResources`, which depends on the
 * atlases fetched in `load`.
 */
package com.galravo.jellypop;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Buttons;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;

/*********************************************************
* Implement all game logic here
*********************************************************/
public class StateGame extends com.galravo.jellypop.State {
	/**
	 * One value per phase of play. `update`, `render`, `touchDown` and `keyDown` each branch on
	 * the current value, so adding a phase means handling it in all four places.
	 */
	public enum State
	{
		Loading,			// Loading texture frist
		InitialGame,		// Intro pikachu run across screen
		Wait,				// display hint
		SelectedCell,		// cell is chosed
		SelectFail,			// Couldn't match two cells
		DisappearingGems,	// Animation disappearing two cells 
		DisappearingEffect,	// Animation effect
		FallingCell,		// Animation falling cells
		FinishGame,			// finish a game(out of time or out of solutions)
		PauseGame,			// show 3 buttons
		DisappearingFall,   // Animation disappearing falling icons
		AutoEffect,			// Animation auto destroyed all icons after completed target
		Intro,				// Animation displays information(target and level)
		IntroIn,            // Animation displays information in by fading
		IntroOut,           // Animation displays information out by fading
		NextLevel,			// wait a moment and then go to next level or ask for retry
		Shop,				// Animation displays shop
		Axe,				// Animation Axe effect
		Boom,				// Animation Boom effect
		ThunderH,       	// Animation Thunder Horizontal effect
		ThunderV,       	// Animation Thunder Vertical effect
		Confirm			    // Display confirm dialog
	};
	
	/**
	 * Each value except None selects one sound in `playEffectSound`. None and any value without a
	 * case there play nothing.
	 */
	public enum SoundType
	{
		None,
		Select,
		Fall,
		Match,
		Explostion,
		Thunder,
		Complete,
		Coin,
		Hammer,
		LetGo,
		Break
	}
	
	/**
	 * Saved by `pauseGame` and `displayShop` and restored by `resumeGame` and `hideShop`, so the
	 * pause dialog and the shop both return to the phase they interrupted.
	 */
	private State	_oldState;
	/**
	 * Starting in Loading makes `update` poll the asset manager instead of running game logic
	 * until every queued asset is ready.
	 */
	private State	_state = State.Loading;						//Inition game is loading state
	/**
	 * Replaced in `resetGame` by 604 / nCol, so 78 only holds until the first level is set up.
	 * Every on-screen cell position, sprite size and hit test scales from this value.
	 */
	private int CELL_W = 78;                              //the size of the cell(gem)
	private Board 	_board = new Board(this);             //board contain 2D array
	/**
	 * `createFloatingScoreAndDeleteCell` awards `_multiplier` * 5 for a cell and then raises the
	 * multiplier, so later cells in one clearing are worth more. For example, three cells score 5,
	 * 10 and 15.
	 */
	private int   	_multiplier = 1;                      //score multiple to all matchs
	
	/**
	 * sqEmpty means no booster is armed. Any other value sends the next board tap to
	 * `checkActiveBooster` and makes the pause and shop buttons ignore taps.
	 */
	private Square.Type	_activeBooster;						//effect boosters(thunder ect)
	
	//hashtable holds textures by type name
	Hashtable<String, TextureRegion> _imgHash = new Hashtable<String, TextureRegion>();
	
	//hashtable to display particle effect when match cells
	Hashtable<String, ParticleEffect> _htEffect = new Hashtable<String, ParticleEffect>();
	
	//hashtable to display score matching on average square
	Hashtable<String, BitmapFont> _htFont = new Hashtable<String, BitmapFont>();
	
	/**
	 * Reused by `update` and `touchDown`. `unproject` converts the raw screen pixels to virtual
	 * coordinates in place.
	 */
	private Vector3		_mousePos = null;						//variable which keep position of mouse
	
	private BitmapFont	_fontScore;
	private BitmapFont  _fontQuick;
	/**
	 * Created only when the player declines a retry. `render` and `touchDown` use it only in
	 * FinishGame and only while it is non-null.
	 */
	private WinGameDlg	_scoreTable;
	/**
	 * Non-null only between `pauseGame` and `resumeGame`.
	 */
	private PauseGameDlg _pauseGameDlg;
	/**
	 * Non-null only between `displayShop` and `hideShop`.
	 */
	private StateShop	_stateShop;
	private BitmapFont 	_fntLevel;
	/**
	 * Template for `createWinEffect`. Copies of it are started, and the template itself is never
	 * drawn.
	 */
	private ParticleEffect  _winEffect;
	
	private Sound		_sfMatch1, _sfSelect, _sfComplete;
	private Music		_song;
	private Sound       _sfFall;
	private Sound 		_sfExplosion;
	private Sound 		_sfThunder;
	private Sound 		_sfCoin;
	private Sound 		_sfHammer;
	private Sound       _sfLetGo;
	private Sound       _sfBreak;
	/**
	 * Mirrors the "Music" preference. `playBackgroundSoud(true)` starts the song only when this is
	 * true.
	 */
	private boolean 	_isPlaySong;
	
	//Master
	private int 	_drawPoint;      //score which actually drawn to screen
	/**
	 * Loaded from "Point"+mode in `resetGame`, so a level starts with the total carried over from
	 * earlier levels of the same mode. The target is compared against this running total.
	 */
	private int 	_points;         //final score
	/**
	 * Two seconds. This is the period of both the group rotation and the pulsing preview score in
	 * SelectedCell, where `_animTime` wraps back to 0 at this value.
	 */
	private double 	_animRotateTime;  //animation rotate time of selected cells
	/**
	 * Time spent in the current phase, shared by almost every state. Transitions reset it to 0, or
	 * set it to `_animTotalTime` so that a wait is skipped.
	 */
	private double 	_animTime;        //animation elapsed time 
	/**
	 * 0.3 seconds. This is the length of the gem fade, each fall pass and the intro fade-in and
	 * fade-out.
	 */
	private double 	_animTotalTime;   //animation total time
	/**
	 * 1.5 seconds for the board to roll in during InitialGame.
	 */
	private double 	_animTotalInitTime;
	/**
	 * Idle timer in Wait. The hint appears when it reaches `_animHintTotalTime` (4 s) and stays
	 * until 3.6 s later, when the timer restarts at 0.
	 */
	private double 	_animHintTime;         //animation hint elapse time 
	private double 	_animHintTotalTime;    //animation hint total time
	/**
	 * Grows only while in AutoEffect. `render` derives the shake offset index from it.
	 */
	private double 	_animShakeTime;        //animation shake elapsed time
	private double 	_animZoomHintTime;     //animation zomm in/out time
	private double _animTotalZoomHintTime = 1.0;
	/**
	 * Reset to 0 when a gift or the end bonus adds points. `update` lets it climb up to
	 * `_animTotalTime` and no further.
	 */
	private double 	_animHeart;
	/**
	 * Eased from 0 to `gemsInitialToX` during InitialGame. `render` shifts every cell left by
	 * `gemsInitialToX` minus this value, so the board enters from the left and comes to rest when
	 * the two are equal.
	 */
	private int  	_distance = 0;         //pikachu's distace to move in simple intro 
	/**
	 * Delay between steps of AutoEffect, set to 0.3 s in `resetGame`.
	 */
	private double  _animAutoEffect;       //the time of each effect delay
	private TextureRegion _imgBackground;  //background game
	private TextureRegion _blurBg;
	private TextureRegion _trLevelCompletd;
	private TextureRegion _trBlack;
	private TextureRegion _trMissionBg;
	private TextureRegion _trBlurBg;
	private TextureRegion _trWhite;
	/**
	 * Read from "Best"+mode and only displayed here.
	 */
	private int 	_bestPoint;            //best point is saved
	/**
	 * (-1, -1) means no cell is selected.
	 */
	private Coord 	_selectedSquareFirst = new Coord(-1, -1);   //select two cell compare to try matches
	private Coord 	_selectedSquareSecond = new Coord(-1, -1);
	//to get information of current, move in, go out level
	private Coord 		_initIntroPos = new Coord(20, 250); 
	
	//Different Buffer Manage
	//buffers hold delete cells when full rows complete 
	private List<Coord> _lstDeleteCells = new ArrayList<Coord>();
	
	// these for the matchs
	private List<FloatingScore> _floatingScores = new ArrayList<FloatingScore>();
	/**
	 * Particles from cleared cells and the level-complete stars. While any of these remain,
	 * `_winEffects` are neither updated nor drawn, and the FinishGame dialog waits.
	 */
	private ArrayList<ParticleEffect> _effects = new ArrayList<ParticleEffect>(); // Particle Effects
	
	// this particle when finish a  game
	private ArrayList<ParticleEffect> _winEffects = new ArrayList<ParticleEffect>(); // Particle Effects
	
	//the showhint function save the list cells which related to hint
	private Match 		_mHint;
	
	/**
	 * Group that `Board.checkSolution` returned for the last selected cell. The code only enters
	 * SelectedCell when this group has at least two entries.
	 */
	private Match 		_groupedSquares;       //two cells which compare matchs
	/**
	 * Counts the steps of AutoEffect. While it is 5 or less, each step removes one normal cell and
	 * shrinks the bonus. After that, the remaining cells go in one step and the bonus is 0.
	 */
	private int         _increaseIcon;         //increase icon when auto destroy
	/**
	 * Starts at 2000 when AutoEffect begins and is shown as "Bonus: +" while that phase runs. It
	 * is added to `_points` once the board is empty.
	 */
	private int         _bonusScore; 
	
	//Effects or sound manage
	private boolean 	_playSoundEffect;
	/**
	 * Number of normal cells left when AutoEffect starts. The bonus can shrink only while fewer
	 * steps than this have run.
	 */
	private int  		_remainsIcon;
	
	/**
	 * Top-left corner of the board in virtual pixels. It is static, and `resetGame` rewrites x to
	 * centre the board for the current column count, so every instance shares the same value.
	 */
	private static final Vector2 gemsInitial = new Vector2(9,242);
	/**
	 * How far left of its resting place the board starts during the intro. `resetGame` recomputes
	 * it.
	 */
	private static int gemsInitialToX = 631;
	private int			CELL_CIRCUMFERENCE;
	/**
	 * Preview of what the selected group will score, computed as 5 + 10 + ... + 5n. For example, a
	 * three-cell group gives 30. It is drawn above the board in SelectedCell.
	 */
	private int  		_nTotalScore;
	/**
	 * Sprite effects such as the rocket, bomb, axe and ice break. `render` draws each one and
	 * removes those that report finished.
	 */
	private List<IEffect> _lstEffects = new ArrayList<IEffect>();
	
	/**
	 * The rocket sprite of the running thunder booster, which `update` moves or stretches each
	 * frame.
	 */
	private ImageSprite	_curEffect;
	
	private TextureAtlas _atlasIcon;
	private TextureAtlas _atlasHome ;
	private TextureAtlas _atlasEffect;
	private TextureAtlas _atlasIndex;
	
	//Buttons
	private Button _btnClick;
	/**
	 * A tap stores this button in `_btnClick`. The pause itself happens in `update` once the
	 * button's click animation finishes.
	 */
	private Button _btnPause = new Button(_parent, 536, 39, 0);
	private Button _btnAxe;
	private Button _btnBoom;
	private Button _btnThunderH;
	private Button _btnThunderV;
	private Button _btnShop;
	
	public LevelInfo _levelInfo;
	/**
	 * Cell picked for the active booster. The Axe, Boom, ThunderH and ThunderV states read it on
	 * every frame.
	 */
	private Coord 	 _cBoosterPos;               //where use booster located in grid
	
	/**
	 * In-memory coin count. It is written to "Coin"+mode on level completion and reloaded from
	 * preferences by `hideShop` and `resetGame`.
	 */
	private int  		_coins;                  //number coins users own
	public Preferences prefs;
	private BitmapFont    _fntBonus;
	/**
	 * Built by `displayConfirm`. It is drawn and given touches only in the Confirm state.
	 */
	private ConfirmDlg    _confirmDlg;         //asks for retry when target is not reached
	
	//shake offsets while icons are auto destroyed
	private static final int[] arShakeX = {0, 0, 0, 0, 2, 0, -2, 0};
	private static final int[] arShakeY = {2, 0, -2, 0, 0, 0, 0, 0};
	
	/**
	 * Started once in `assignResources`, updated on every frame after loading, and drawn just
	 * above the background.
	 */
	private ParticleEffect  _efFall;             //falling particle effect on background
	/**
	 * Set once by `checkFinishTarget` so the celebration plays only once per level. `render` draws
	 * the target text in green while it is true, and `resetGame` clears it.
	 */
	private boolean _isFinish;                   //to display finish a level(can up to next level or not)
	
	
	/**
	 * Builds the level info and the booster buttons through `initGame`. No assets are touched
	 * here; they arrive later through `load` and `assignResources`.
	 */
	public StateGame(PikachuApp mainApp)
	{
		super(mainApp);
		_mousePos = new Vector3();
		_effects = new ArrayList<ParticleEffect>();
		_winEffects = new ArrayList<ParticleEffect>();
		_playSoundEffect = true;
		
		_levelInfo = new LevelInfo();
		initGame();
			
	}
	
	//load textures
	@Override
	public void load()
	{
		//load my background
		AssetManager assManager = _parent.getAssetManager();

		
		// Each background loaded here is cropped and flipped vertically, like the blur background
		// in `assignResources`.
		_imgBackground = loadTexture(assManager, "backgrounds/play_bg2.jpg");
		
		_imgBackground.setRegion(0, 0, 512, 768);
		
		_imgBackground.flip(false, true);
		
		// `_imgBackground` is reassigned just below. After `load`, this first image is reachable
		// only through the inherited `_trMainBg`, and `_imgBackground` holds the play background.
		_trMainBg = _imgBackground;
		
		_imgBackground = loadTexture(assManager, "backgrounds/play_bg.jpg");
		_imgBackground.setRegion(0, 0, 512, 700);
		_imgBackground.flip(false, true);
		
		// These atlases must already be loaded in the asset manager. `assignResources` reads
		// regions and particle images from them.
		_atlasIcon = assManager.get("icon.pak", TextureAtlas.class);
		_atlasHome = assManager.get("all.pak", TextureAtlas.class);
		_atlasEffect = assManager.get("sprite.pak", TextureAtlas.class);
		_atlasIndex = assManager.get("index.pak", TextureAtlas.class);
		
		// clear hastable which holds images,sounds, effects and so on
		_imgHash.clear();
		_htEffect.clear();
		_htFont.clear();
		
		// effect when finish a game
		_winEffect = new ParticleEffect();
		_winEffect.load(Gdx.files.internal("effects/particleWinRed"), _atlasHome);
		
	}
	
	// release things from the game
	@Override
	public void unload()
	{
		// Only references are dropped here, and nothing is disposed. `prefs` is restored when
		// `resetGame` runs again.
		prefs = null;
		_fontScore = null;
		_scoreTable = null;
		_pauseGameDlg = null;
		_stateShop = null;
		_sfMatch1 = null;
		_sfSelect = null;
		_song = null;
		_blurBg = null;
		_btnPause.setBackground(null);
		
	}
	
	//load resource here
	@Override
	public void assignResources()
	{
		// Runs when the asset manager reports everything loaded. It binds fonts, regions, effects
		// and sounds, then `resetGame` sets up the level, and only then is input routed here. It
		// relies on `load` having fetched the atlases and on `initGame` having created the booster
		// buttons.
		super.assignResources();
		_animZoomHintTime = 0;
		
		AssetManager assetManager  = _parent.getAssetManager();
		
		//load fonts
		_fontScore = assetManager.get("fonts/score2.fnt", BitmapFont.class);
		
		_fntLevel = assetManager.get("fonts/level.fnt", BitmapFont.class);
		_fontQuick = assetManager.get("fonts/combo.fnt", BitmapFont.class);	
		_fntBonus = assetManager.get("fonts/score3.fnt", BitmapFont.class);
	
		
		// set background to each booster 
		TextureRegion trTemp;
		trTemp = _atlasHome.findRegion("booster-axe");
		_btnAxe.setBackground(trTemp);
		
		trTemp = _atlasHome.findRegion("booster-boom");
		_btnBoom.setBackground(trTemp);
		
		trTemp = _atlasHome.findRegion("booster-thunderV");
		_btnThunderV.setBackground(trTemp);
		
		trTemp = _atlasHome.findRegion("booster-thunderH");
		_btnThunderH.setBackground(trTemp);
		
		trTemp = _atlasHome.findRegion("shop");
		_btnShop.setBackground(trTemp);
		
		// The booster buttons share the bonus font, presumably for the remaining count that
		// `render` draws with them.
		_btnAxe.setFont(_fntBonus);
		_btnBoom.setFont(_fntBonus);
		_btnThunderV.setFont(_fntBonus);
		_btnThunderH.setFont(_fntBonus);
		
		//load blur texture
		_trBlurBg = loadTexture(assetManager, "backgrounds/blurBg.png");		
		_trBlurBg.setRegion(0, 0, 512, 768);
		_trBlurBg.flip(false, true);
		
		// Each name is looked up in the icon atlas and stored in `_imgHash` under the same string.
		// `render` looks cells up by `getStringType()` and falling items by `Type.toString()`, so
		// those strings must match these keys.
		String[] lstType = { "Type1", "Type2", "Type3", "Type4", "Type5", "Type12", "Type22", "Type32", 
				"Type42","Type52" , "ThunderH", "ThunderV", "Axe", "Boom", "Gold", "Gift"  } ;
		
		// load images
		for(String strType : lstType)
		{
			trTemp = _atlasIcon.findRegion(strType);
			_imgHash.put(strType, trTemp);
		}
		
		// load effects and font
		for(int i = 1; i <= 5; i++)
		{
			// For each normal type there is one particle template and one score font, keyed
			// "Type1" to "Type5". The templates are only copied and never started themselves.
			ParticleEffect tempEffect = new ParticleEffect();
			tempEffect.load(Gdx.files.internal("effects/Type" + i + ".p"), _atlasIcon);
			_htEffect.put("Type"+i, tempEffect);
			
			BitmapFont tmpFont = assetManager.get("fonts/Type"+i+".fnt", BitmapFont.class);
			_htFont.put("Type"+i, tmpFont);
		}
		
		// this particle displays when finish a level
		ParticleEffect tempEffect = new ParticleEffect();
		// Template copied three times by `checkFinishTarget`.
		tempEffect.load(Gdx.files.internal("effects/particleStar.p"), _atlasHome);
		_htEffect.put("particleStar", tempEffect);
		_trLevelCompletd = _atlasHome.findRegion("target_achived");

		_trBlack = _atlasIcon.findRegion("black");
		_trWhite = _atlasIcon.findRegion("white");
		_trMissionBg = _atlasIndex.findRegion("mission_bg");
		
		trTemp = _atlasHome.findRegion("pause");
		_btnPause.setBackground(trTemp);
		
		_blurBg = _atlasHome.findRegion("blur");
		
		_song = assetManager.get("sounds/background.ogg", Music.class);
		
		//load sounds
		_sfMatch1 = assetManager.get("sounds/match.ogg", Sound.class);
		_sfSelect = assetManager.get("sounds/select.ogg", Sound.class);
		_sfFall = assetManager.get("sounds/fall.ogg", Sound.class);
		_sfExplosion = assetManager.get("sounds/explosion.ogg", Sound.class);
		_sfThunder = assetManager.get("sounds/rocket.ogg", Sound.class);	
		_sfComplete = assetManager.get("sounds/complete.ogg", Sound.class);		
		_sfCoin = assetManager.get("sounds/coin.ogg", Sound.class);		
		_sfHammer = assetManager.get("sounds/hammer.ogg", Sound.class);		
		_sfLetGo = assetManager.get("sounds/let_go.ogg", Sound.class);		
		_sfBreak = assetManager.get("sounds/break.ogg", Sound.class);		

		// Positioned and started once here. `update` keeps advancing it, and `render` draws it
		// under the buttons.
		_efFall = new ParticleEffect();
		_efFall.load(Gdx.files.internal("effects/fall2.p"), _atlasIcon);
		_efFall.setPosition(320, 0);
		_efFall.start();
		
		// Must come before the mode lookup, because `resetGame` reassigns `prefs` and `unload`
		// leaves it null.
		resetGame();
		// Mode 0 maps to Easy and 1 to Medium. Any other value counts as Hard for the tracked
		// screen name.
		int mode = prefs.getInteger("Mode", 0);
		String strMode;
		if(mode == 0)
		{
			strMode = "Easy";
		}
		else if(mode == 1)
		{
			strMode = "Medium";
		}
		else
		{
			strMode = "Hard";
		}
		_parent.trackScreenView("Page_StateGame_" + strMode); 	
		// Input is routed to this state only after all resources are bound, so `touchDown` never
		// runs against unassigned buttons.
		Gdx.input.setInputProcessor(this);
		_parent.hideAdv();
	}
	
	//update game
	@Override
	public void update(double deltaT)
	{
		// Polled on every frame and converted to virtual coordinates in place.
		_mousePos.x = Gdx.input.getX();
		_mousePos.y = Gdx.input.getY();
		
		_parent.unproject(_mousePos);
		
		if(_state != State.Loading) // if loading finished
		{
			// Particle effects advance by `Gdx.graphics.getDeltaTime()` rather than by `deltaT`.
			int numParticles = _effects.size();
			
			for(int i = 0; i < numParticles; i++){
				_effects.get(i).update(Gdx.graphics.getDeltaTime());
			}
			
			if(numParticles == 0) // if there's no compound effects, then update win effects
			{
				numParticles = _winEffects.size();
				for(int i = 0; i < numParticles; i++){
					_winEffects.get(i).update(Gdx.graphics.getDeltaTime());
				}
			}
			
			// Finished floating items are processed before the state logic, so a gift that arrives
			// this frame can raise `_points` and trigger `checkFinishTarget` before any later
			// check.
			removeEndedFloatingScores();
			removeEndedParticles();
			
			if(_state == State.InitialGame)
			{
				// When the roll-in ends, the intro panel fades in over the blurred background.
				if((_animTime += deltaT) >= _animTotalInitTime)
				{
					_state = State.IntroIn;
					_animTime = 0;
					_trBlur = _trBlurBg;
					_animTime = 0;
					_animHintTime = 0;

				}
				else
				{
					//calculate distace the pikachu go
					_distance = Math.round(Animation.easeOutQuad(_animTime, 0, gemsInitialToX, _animTotalInitTime));
				}
			}
			
			if(_state == State.Wait)
			{
				// create mHint while user dont click cell in a time
				if(_animHintTime < _animHintTotalTime)
				{
					// Crossing the threshold computes the hint once. `render` shows it while
					// `_animHintTime` is at or above `_animHintTotalTime`.
					_animHintTime += deltaT;
					if(_animHintTime >= _animHintTotalTime)
					{
						showHint();
					}
				}
				else
				{
					_animHintTime += deltaT;
					// The hint stays for 3.6 s. Resetting to 0 hides it, and it reappears after
					// another 4 s idle.
					if(_animHintTime >= _animHintTotalTime + 3.6)
					{
						_animHintTime = 0;
					}
				}
			}
			else if(_state == State.SelectedCell)
			{
				// Wrapping at `_animRotateTime` keeps the selected group turning one full circle
				// every 2 s.
				if((_animTime += deltaT) >= _animRotateTime)
				{
					_animTime = 0;
				}
			}
			else if(_state == State.SelectFail)
			{
				if((_animTime += deltaT) >= _animTotalTime)
				{
					_state = State.Wait;
				}
			}
			
			// `checkClickedSquare` enters this state with `_animTime` at half of `_animTotalTime`,
			// so the fade lasts 0.15 s. The queued cells are then scored and deleted in one go.
			if(_state == State.DisappearingGems)
			{
				if((_animTime += deltaT) >= _animTotalTime)
				{
					playEffectSound(SoundType.Match);
					createFloatingScoreAndDeleteList();
					
					_animTime = 0;
					_state = State.DisappearingEffect;
				}
			}
			
			// Entered with `_animTime` already at `_animTotalTime`, so the collection below runs
			// on the first frame in this state.
			if(_state == State.DisappearingFall)
			{			
				
				if((_animTime += deltaT) >= _animTotalTime)
				{
					// Each column is checked once, and only its bottom cell. After the cell is
					// deleted, a later fall can bring another item down to be collected on a later
					// pass.
					for(int i = 0; i < _board.col; i++)
					{
						// Fall-type items (gold, gift, boosters) are collected only from the
						// bottom row. The stored count goes up by 1 right away. The
						// in-memory counter goes up only when the flying icon arrives (see
						// removeEndedFloatingScores).
						if(_board.getSquare(i, _board.row - 1).isFallType())
						{
							Square.Type giftType = _board.getSquare(i, _board.row - 1).getType();
							Coord pos =  new Coord();
							// `pos` is where the flying item ends: the coin counter, the gift
							// score spot or the matching booster button, offset by (30, 50) into
							// the button.
							switch(giftType)
							{
							case Gold:
								prefs.putInteger("Coin"+ _levelInfo.mode, prefs.getInteger("Coin"+ _levelInfo.mode, 0) + 1);
								pos.x = 476;
								pos.y = 23;
								break;
							case Gift:
								pos.x = 130;
								pos.y = 72;
								break;
							case ThunderV:
								prefs.putInteger("ThunderV"+ _levelInfo.mode, prefs.getInteger("ThunderV"+ _levelInfo.mode, 0) + 1);
								pos.x = _btnThunderV.getX() + 30;
								pos.y = _btnThunderV.getY() + 50;
								break;
							case ThunderH:
								prefs.putInteger("ThunderH"+ _levelInfo.mode, prefs.getInteger("ThunderH"+ _levelInfo.mode, 0) + 1);
								pos.x = _btnThunderH.getX() + 30;
								pos.y = _btnThunderH.getY() + 50;
								break;
							case Boom:
								prefs.putInteger("Boom"+ _levelInfo.mode, prefs.getInteger("Boom"+ _levelInfo.mode, 0) + 1);
								pos.x = _btnBoom.getX() + 30;
								pos.y = _btnBoom.getY() + 50;
								break;
							case Axe:
								prefs.putInteger("Axe"+ _levelInfo.mode, prefs.getInteger("Axe"+ _levelInfo.mode, 0) + 1);
								pos.x = _btnAxe.getX() + 30;
								pos.y = _btnAxe.getY() + 50;
								break;
							default:
								break;
							}
							
							prefs.flush();
							
							// The item leaves the board at once and lives on only as a
							// `FloatingScore` flying to `pos`.
							_board.del(i, _board.row - 1);
							
							// A gift flies as the text "+nGiftScore". Other items fly as their own
							// icon, scaled to the cell width; for example, CELL_W 75 with a 150 px
							// region gives a scale of 0.5.
							if(giftType == Square.Type.Gift)
							{
								_floatingScores.add(new FloatingScore(_parent, _fontQuick,
									"+" + _levelInfo.nGiftScore, gemsInitial.x + CELL_W * i + CELL_W / 2, 
									gemsInitial.y + CELL_W * (_board.row - 1) + CELL_W / 2, pos.x,
									pos.y, giftType));
							}
							else
							{
								_floatingScores.add(new FloatingScore(_parent, _imgHash.get(giftType.toString()),
										gemsInitial.x + CELL_W * i + CELL_W / 2, 
										gemsInitial.y + CELL_W * (_board.row - 1) + CELL_W / 2, pos.x,
										pos.y, giftType, 1.0f * CELL_W/ _imgHash.get(giftType.toString()).getRegionWidth()));
							}
							
						}
					}
					
					// One coin sound plays per collection pass, whatever kinds of items were
					// taken.
					playEffectSound(SoundType.Coin);
					
					_animTime = 0;
					_animTime = _animTotalTime;
					// Because `_animTime` already equals `_animTotalTime`, DisappearingEffect
					// completes on this same frame and the fall begins.
					_state = State.DisappearingEffect;
				}
			}
			
			if(_state == State.DisappearingEffect)
			{
				
				if((_animTime += deltaT) >= _animTotalTime)
				{
					// Clearing the booster here means every booster path ends unarmed once its
					// cells are gone.
					_activeBooster  = Square.Type.sqEmpty;
					_trBlur = null;
					String perfectText = "";
					// After a match, _multiplier is one more than the number of cells deleted. The
					// praise thresholds depend on mode (0 easy, 1 medium, 2 hard).
					if( (_multiplier >= 11 && _levelInfo.mode == 0) || 
						(_multiplier >= 10 && _levelInfo.mode == 1) ||
						(_multiplier >= 9 && _levelInfo.mode == 2) )
					{
						perfectText = "Perfect!";
					}
					else if( (_multiplier >= 10 && _levelInfo.mode == 0) || 
							 (_multiplier >= 9 && _levelInfo.mode == 1) ||
							 (_multiplier >= 7 && _levelInfo.mode == 2) )
					{
						perfectText = "Awesome!";
					}
					else if( (_multiplier >= 9 && _levelInfo.mode == 0) || 
							 (_multiplier >= 7 && _levelInfo.mode == 1) ||
							 (_multiplier >= 6 && _levelInfo.mode == 2) )
					{
						perfectText = "Good!";
					}
					// For example, in mode 1 a clearing of 8 cells leaves `_multiplier` at 9,
					// which shows "Awesome!".
					if(!perfectText.equals(""))
					{
						_floatingScores.add(new FloatingScore(_parent, _fontQuick,
								perfectText, 320, 380, FloatingScore.AnimType.ZoomOut));
					}
					
					_multiplier = 1;
					_board.endAnimation();
					
					// Falls are computed and applied before empty spaces are filled, so new cells
					// land only in the gaps left after existing cells have dropped.
					_board.calcFallMovements();
					_board.applyFall();
					_board.fillSpaces();
					
					_state = State.FallingCell;
					playEffectSound(SoundType.Fall);
					
					_animTime = 0;
				}
			}
			
			// play fall animation in here
			if(_state == State.FallingCell)
			{
				// Each 0.3 s pass either starts another sideways settling pass through
				// `calcLefMovements` and `applyFall` or, when none remain, decides what happens
				// next.
				if((_animTime += deltaT) >= _animTotalTime)
				{
					_board.endAnimation();
					
					// if no left movements then check if have falling type icons(gift)
					// if no fall type, it is going to check if fewer than 2 solutions remain then auto destroyed icons
					// else wait for the next move
					if(_board.haveLeftMovements() == false)
					{
						boolean haveFall = false;
						for(int i = 0; i < _board.col; i++)
						{
							if(_board.getSquare(i, _board.row - 1).isFallType())
							{
								haveFall = true;
							}
						}
						
						_animTime = 0;
						
						// Bottom-row items take priority over the end-of-level check, so they are
						// collected first and the board settles again before moves are counted.
						if(haveFall)
						{
							_animTime = _animTotalTime;
							_state = State.DisappearingFall;
						}
						else if(_board.solutions().size() < 2)
						{
							// Counts only normal cells. This count bounds how many steps of bonus
							// decay AutoEffect can apply.
							_remainsIcon = 0;
							for(int x = 0; x < _board.col; x++)
							{
								for(int y = 0; y < _board.row; y++)
								{
									if(Board.isNormalCell(_board.getSquare(x, y).getType())) //only type1->type5
									{
										_remainsIcon++;
									}
								}
							}
							_animTime = 0;
							_state	= State.AutoEffect;
							_increaseIcon = 0;
							// AutoEffect always starts from a 2000 bonus that shrinks as leftover
							// cells are removed.
							_bonusScore = 2000;
						}
						else
						{
							_state = State.Wait;
							
							// Every settled move re-checks the target, so the celebration appears
							// on the move that reaches it.
							checkFinishTarget();
						}
					}
					else // not stop yet falling
					{
						_board.calcLefMovements();
						_board.applyFall();
						_animTime = 0;
					}
					
					
				}
			}
			else if(_state == State.FinishGame)
			{
				
			}
			else if(_state == State.IntroIn)
			{
				// The intro fades in over 0.3 s, holds for 1.6 s in Intro and fades out over 0.3 s
				// in IntroOut.
				if((_animTime += deltaT) >= _animTotalTime)
				{
					_state = State.Intro;
					_animTime = 0;
				}
			}
			else if(_state == State.Intro)
			{
				if((_animTime += deltaT) >= 1.6f)
				{
					_state = State.IntroOut;
					_animTime = 0;
					playEffectSound(SoundType.LetGo);
				}
			}
			else if(_state == State.IntroOut)
			{
				if((_animTime += deltaT) >= _animTotalTime)
				{
					_state = State.Wait;
					_animTime = 0;
					_trBlur = null;
					// The check here makes the celebration appear as soon as play starts when
					// carried-over points already meet the target.
					checkFinishTarget();
				}
			}
			else if(_state == State.AutoEffect)
			{
				_animShakeTime += deltaT;
				if((_animTime += deltaT) >= _animAutoEffect)
				{
					boolean bFind = false;
					boolean bBreak = false;
					boolean isNormalIcon = false;
					// The scan runs column by column, top row first. While `_increaseIcon` is 5 or
					// less it stops after the first normal cell, so each early step removes one
					// normal cell plus any other cells met before it. Later steps clear everything
					// left in one pass.
					for(int x = 0; x < _board.col && !bBreak; x++)
					{
						for(int y = 0; y < _board.row && !bBreak; y++)
						{
							if(!_board.getSquare(x, y).equals(Square.Type.sqEmpty))
							{
								bFind = true;
								isNormalIcon = Board.isNormalCell(_board.getSquare(x, y).getType());
								if(isNormalIcon)
								{
									if(_increaseIcon <= 5)
									{
										bBreak = true;
									}
									
									String strType = _board.getSquare(x, y).getStringType();
									if(_htEffect.containsKey(strType))
									{
										ParticleEffect effect = _htEffect.get(_board.getSquare(x, y).getStringType());
										ParticleEffect newEffect = new ParticleEffect(effect);
										newEffect.setPosition(gemsInitial.x +CELL_W * x + CELL_W / 2, 
												gemsInitial.y +CELL_W * y + CELL_W / 2);
										newEffect.start();
										
										_effects.add(newEffect);
									}
								}
								
								// delete inconditional cell
								_board.del(x, y);
							}
						}
					}
					// The bonus shrinks by 30% per step, rounded. For example, with three normal
					// cells left it goes 2000, 1400, 980, 686, and 686 is awarded when the next
					// step finds the board empty. The sixth step sets it to 0.
					if(_increaseIcon < _remainsIcon && _increaseIcon <= 6 && isNormalIcon)
					{
						_increaseIcon++;
						
						if(_increaseIcon <= 5)
						{
							_bonusScore = (int)Math.round(_bonusScore * 0.7);
						}
						else
						{
							_bonusScore = 0;
						}
						
						_animTime = 0;
					}
					// When the scan finds nothing, the board is empty. The bonus is added to
					// `_points` and NextLevel begins.
					if(!bFind)
					{
						_increaseIcon = 0;
						_points += _bonusScore;
						_animHeart = 0;
						_animTime = 0;
						_state = State.NextLevel;
						if(_bonusScore > 0)
						{
							_floatingScores.add(new FloatingScore(_parent, _fontQuick,
								"+" + _bonusScore, 320, 480));
						}
						
						checkFinishTarget();
					}
				}
			}
			else if(_state == State.NextLevel)
			{
				if((_animTime += deltaT) >= 1f)
				{
					
					_animTime = 0;
					
					// Missing the target offers a retry. Meeting it saves progress and moves on.
					if(_levelInfo.targetScore > _points)
					{
						displayConfirm();
					}
					else
					{
						// The next `resetGame` reads this "CurrentLevel" value, so it loads level
						// + 1. Coins and booster counts are saved from their in-memory values,
						// which replaces what the collection pass wrote earlier.
						prefs.putInteger("CurrentLevel"+ _levelInfo.mode, _levelInfo.level + 1);
						prefs.putInteger("Coin" + _levelInfo.mode, _coins);
						prefs.putInteger("Point"+ _levelInfo.mode, _points);
						prefs.putInteger("Axe"+ _levelInfo.mode, _btnAxe.getNumber());
						prefs.putInteger("Boom"+ _levelInfo.mode, _btnBoom.getNumber());
						prefs.putInteger("ThunderH"+ _levelInfo.mode, _btnThunderH.getNumber());
						prefs.putInteger("ThunderV"+ _levelInfo.mode, _btnThunderV.getNumber());
						
						// Commit writes
						prefs.flush();
						_parent.submitWin(_levelInfo.level, _levelInfo.mode, _points, 0);
						
						_parent.showInterstitial();
						resetGame();
					}
				}
			}
			else if(_state == State.Axe)
			{
				// The hammer waits 0.4 s so the axe sprite can swing before the cell is scored.
				if((_animTime += deltaT) >= 0.4f)
				{
					playEffectSound(SoundType.Hammer);
					
					createFloatingScoreAndDeleteCell(_cBoosterPos.x, _cBoosterPos.y);
					_animTime = 0;
					_state = State.DisappearingEffect;
				}
			}
			else if(_state == State.Boom)
			{
				// The blast spreads in three phases by time. The centre goes under 0.1 s, the four
				// edge neighbours under 0.3 s and the four diagonals after that. The call repeats
				// on every frame of a phase, and `createFloatingScoreAndDeleteCell` skips any cell
				// whose `isProccess` flag is already set.
				if(_animTime < 0.1f)
				{
					createFloatingScoreAndDeleteCell(_cBoosterPos.x, _cBoosterPos.y);
				}
				else if(_animTime < 0.3f)
				{
					if(isValidCell(_cBoosterPos.x, _cBoosterPos.y - 1))
					{
						createFloatingScoreAndDeleteCell(_cBoosterPos.x, _cBoosterPos.y - 1);
					}
					
					if(isValidCell(_cBoosterPos.x - 1, _cBoosterPos.y))
					{
						createFloatingScoreAndDeleteCell(_cBoosterPos.x - 1, _cBoosterPos.y);
					}
					
					if(isValidCell(_cBoosterPos.x + 1, _cBoosterPos.y))
					{
						createFloatingScoreAndDeleteCell(_cBoosterPos.x + 1, _cBoosterPos.y);
					}
					
					if(isValidCell(_cBoosterPos.x, _cBoosterPos.y + 1))
					{
						createFloatingScoreAndDeleteCell(_cBoosterPos.x, _cBoosterPos.y + 1);
					}
				}
				else 
				{
					if(isValidCell(_cBoosterPos.x - 1, _cBoosterPos.y - 1))
					{
						createFloatingScoreAndDeleteCell(_cBoosterPos.x - 1, _cBoosterPos.y - 1);
					}
					
					if(isValidCell(_cBoosterPos.x + 1, _cBoosterPos.y - 1))
					{					
						createFloatingScoreAndDeleteCell(_cBoosterPos.x + 1, _cBoosterPos.y - 1);
					}
					
					if(isValidCell(_cBoosterPos.x - 1, _cBoosterPos.y + 1))
					{					
						createFloatingScoreAndDeleteCell(_cBoosterPos.x - 1, _cBoosterPos.y + 1);
					}
					
					if(isValidCell(_cBoosterPos.x + 1, _cBoosterPos.y + 1))
					{					
						createFloatingScoreAndDeleteCell(_cBoosterPos.x + 1, _cBoosterPos.y + 1);
					}
				}
				
				// After 0.6 s the blast ends. Setting `_animTime` to `_animTotalTime` makes
				// DisappearingEffect start the fall on the next frame.
				if((_animTime += deltaT) >= 0.6f)
				{
					_animTime = _animTotalTime;
					_state = State.DisappearingEffect;
				}
			}
			else if(_state == State.ThunderH)
			{
				// The sweep advances linearly from 0 to 640 px over 1.2 s. For example, at 0.6 s
				// dx is 320, which is column 320 / 75 = 4 when CELL_W is 75.
				int dx = Math.round(Animation.easeLinear(_animTime, 0, 640, 1.2f));
				
				if(!_curEffect.isFinish())
				{
					_curEffect.setPosition((int)(gemsInitial.x + dx), 
							(int)(gemsInitial.y + (_cBoosterPos.y - 0.15) * CELL_W));
				}
				
				// The cell under the sweep in the booster row is scored on each frame, so the row
				// empties left to right as the rocket passes.
				Coord pos = getCoord( (int)gemsInitial.x + dx, (int)gemsInitial.y + _cBoosterPos.y * CELL_W);
				
				if(isValidCell(pos.x, pos.y))
				{
					createFloatingScoreAndDeleteCell(pos.x, pos.y);
				}
				
				if((_animTime += deltaT) >= 1.2)
				{
					_animTime = _animTotalTime;
					_state = State.DisappearingEffect;
				}
				
			}
			else if(_state == State.ThunderV)
			{
				// Same linear sweep as ThunderH, but down the booster column. The rocket sprite is
				// stretched to the swept height instead of being moved.
				int dy = Math.round(Animation.easeLinear(_animTime, 0, 640, 1.2f));
				
				if(!_curEffect.isFinish())
				{
					_curEffect.setRegionHeight(-dy);	
					_curEffect.setSize((int)(1.3 * CELL_W), dy);
				}
				
				Coord pos = getCoord( (int)gemsInitial.x + _cBoosterPos.x * CELL_W, (int)gemsInitial.y + dy);
				
				if(isValidCell(pos.x, pos.y))
				{
					createFloatingScoreAndDeleteCell(pos.x, pos.y);
				}
				
				if((_animTime += deltaT) >= 1.2)
				{
					_animTime = _animTotalTime;
					_state = State.DisappearingEffect;
				}
			}
			
			// Subtracting the period instead of zeroing keeps the leftover time, so the hint pulse
			// stays steady when frames run long.
			if((_animZoomHintTime += deltaT) >= _animTotalZoomHintTime)
			{
				_animZoomHintTime -= _animTotalZoomHintTime;
			}
			
			if(_animHeart < _animTotalTime)
			{
				_animHeart += deltaT;
			}
			
			// The drawn score catches up by 5% of the gap, at least 5 per frame, and never
			// overshoots. For example, a gap of 1000 adds 50, a gap of 40 adds 5 and a gap of 3
			// snaps straight to the total.
			if(_drawPoint < _points)
			{
				int increase = (int)((_points - _drawPoint) * 0.05);
				if(increase < 5)
				{
					increase = 5;
				}
				if(_drawPoint + increase <= _points)
				{
					_drawPoint += increase;
				}
				else
				{
					_drawPoint = _points;
				}
			}
			_efFall.update((float)deltaT);
			
			// A button action is deferred until its click animation completes, so the press is
			// visible before the dialog or shop opens.
			if(_btnClick != null)
			{
				if(_btnClick.isAnimFinish())
				{
					if(_btnClick == _btnPause)
					{
						pauseGame();
					}
					else if(_btnClick == _btnShop)
					{
						displayShop();
					}
					
					_btnClick = null;
				}
			}
		}
		else  if(_parent.getAssetManager().update() )
		{
			// `AssetManager.update` returns true once every queued asset is loaded. After `resume`
			// switches back to Loading, this path runs `assignResources` again, and its
			// `resetGame` restarts the current level from saved preferences.
			assignResources();
			_state = State.InitialGame;	
		}
	}

	/**
	 * Retry calls `resetGame` without advancing "CurrentLevel", so the same level reloads and
	 * points fall back to the saved "Point" value. Declining shows the win dialog and stops the
	 * music.
	 */
	private void displayConfirm()
	{
		_state = State.Confirm;
		
		_confirmDlg = new ConfirmDlg(	_parent, 
				Arrays.asList("Do you want to retry?"),
				new IConfirmHandler()  
		{
			@Override
			public void yes() 
			{
				_parent.showInterstitial();
				resetGame();
			}
			
			@Override
			public void no() 
			{
				_trBlur = _trBlurBg;
				_scoreTable= new WinGameDlg(_parent, _points, _levelInfo, StateGame.this);
				playBackgroundSoud(false);
				_state = State.FinishGame;
			}
		});
	}
	
	/**
	 * Removing by index means stepping `i` back and shrinking the count so the element that shifts
	 * into slot `i` is still checked.
	 */
	private void removeEndedParticles()
	{
		int numParticles = _effects.size();
		for(int i = 0; i < numParticles; i++)
		{
			if(_effects.get(i).isComplete())
			{
				_effects.remove(i);
				i--;
				numParticles--;
			}
		}
		numParticles = _winEffects.size();
		
		for(int i = 0; i < numParticles; i++)
		{
			if(_winEffects.get(i).isComplete())
			{
				_winEffects.remove(i);
				i--;
				numParticles--;
			}
		}
	}
	
	/**
	 * Rewards are granted here, when a flying item finishes, rather than when it leaves the board.
	 * Gold raises `_coins`, a gift adds its score and re-checks the target, and a booster raises
	 * its button count. Entries typed sqEmpty carry no reward.
	 */
	private void removeEndedFloatingScores()
	{
		int numScores = _floatingScores.size();
		for(int i = 0; i < numScores; i++)
		{
			if(_floatingScores.get(i).isFinished())
			{
				if(_floatingScores.get(i).type != Square.Type.sqEmpty)
				{
					switch(_floatingScores.get(i).type) // check if flying gold, there is image, gift, booster effects
					{
					case Gold:
						_coins++;
						break;
					case Gift:
						_points += _levelInfo.nGiftScore;
						_animHeart = 0;
						checkFinishTarget();
						break;
					case ThunderV:
						_btnThunderV.increaseNumber();
						break;
					case ThunderH:
						_btnThunderH.increaseNumber();
						break;
					case Boom:
						_btnBoom.increaseNumber();
						break;
					case Axe:
						_btnAxe.increaseNumber();
						break;
					default:
						break;
					}
				}
				_floatingScores.remove(i);
				i--;
				numScores--;
			}
		}	
	}
	
	//render here, called in every queue
	@Override
	public void render()
	{
		SpriteBatch gb = _parent.getSpriteBatch();
		
		// The opaque background is drawn with blending off, and blending is turned on for
		// everything drawn after it.
		gb.disableBlending();
		
		if(_state != State.Loading)
		{
			gb.draw(_imgBackground, 0,0,
				PikachuApp.VIRTUAL_WIDTH, 875);	//draw background
			gb.enableBlending();
			_efFall.draw(gb);
			
			_btnPause.render();
			_btnAxe.render();
			_btnBoom.render();
			_btnThunderH.render();
			_btnThunderV.render();
			_btnShop.render();
			
			// The fonts are shared assets, so the header scale is set for these draws and put back
			// to 1 afterwards.
			_fontScore.getData().setScale(0.78f);
			_fntBonus.getData().setScale(0.78f);
			
			_fontScore.draw(gb, "" + _levelInfo.level, 125, 22);
			_fontScore.draw(gb, "" + _coins, 479,22);
			_fontScore.draw(gb, "" + _drawPoint, 136, 71);
			_fontScore.setColor(new Color(1,1,1,1));
			_fntBonus.draw(gb, "Best: " + _bestPoint, 294, 71);
			
			if(_isFinish)
			{
				_fntBonus.setColor(new Color(0,1,0,1));
			}
			_fntBonus.draw(gb, "Target: " + _levelInfo.targetScore, 193, 22);
			
			if(_isFinish)
			{
				_fntBonus.setColor(new Color(1,1,1,1));
			}
			_fontScore.getData().setScale(1f);
			_fntBonus.getData().setScale(1f);
			
			float angle;
			float imgX;
			float imgY;
			double dx;
			
			for(int i = 0; i < _board.col; i++)
			{
				for(int j = 0; j < _board.row; j++)
				{
					TextureRegion img;
					
					angle = 0;
					
					img = _imgHash.get(_board.getSquare(i, j).getStringType());
					
					imgX = gemsInitial.x + CELL_W * i;
					imgY = gemsInitial.y + CELL_W * j;
					
					// Tiles alternate on the parity of i + j, black when both indices are even or
					// both are odd.
					if(i % 2 == 0 && j % 2 == 0 ||
					   i % 2 == 1 && j % 2 == 1	)
					{
						gb.draw(_trBlack, imgX, imgY, CELL_W, CELL_W);
					}
					else
					{
						gb.draw(_trWhite, imgX, imgY, CELL_W, CELL_W);
					}
					// make it exception
					if(_board.getSquare(i, j).equals(Square.Type.Hole))
					{
						// Holes are drawn at their natural size with none of the state animations.
						gb.draw(img, imgX, imgY);
					}
					else
					{
						int dw = 0;	
						
						if(img != null)
						{
							Color imgColor = new Color(1,1,1,1);
							// In FinishGame, cells are eased from their `origY` row using `destY`
							// and the intro duration.
							if(_state == State.FinishGame)
							{
								imgY = Animation.easeInQuad(
									_animTime, gemsInitial.y + _board.getSquares()[i][j].origY * CELL_W, 
									_board.getSquares()[i][j].destY * CELL_W , _animTotalInitTime);
							}
							else if(_state == State.FallingCell && _board.getSquare(i, j).mustFall)
							{
								// Only squares marked `mustFall` move, eased from their original
								// cell using `destX` and `destY` over `_animTotalTime`. Every
								// other cell stays at its grid position.
								imgY = Animation.easeOutQuad(
									_animTime, gemsInitial.y + _board.getSquares()[i][j].origY * CELL_W, 
									_board.getSquares()[i][j].destY * CELL_W , _animTotalTime);
								
								imgX = Animation.easeOutQuad(
										_animTime, gemsInitial.x + _board.getSquares()[i][j].origX * CELL_W, 
										_board.getSquares()[i][j].destX * CELL_W , _animTotalTime);
							}
							else if(_state == State.InitialGame)
							{
								// At `_distance` 0 every cell sits a full `gemsInitialToX` left of
								// its place. At the end of the intro the shift is 0.
								imgX = imgX - gemsInitialToX + _distance;
								// Rolling angle for the intro. The distance travelled, taken
								// modulo one circumference, maps to 0..360 degrees. Example:
								// distance 354 with a circumference of 236 gives 118 / 236 * 360 = 180.
								angle = ((_distance % CELL_CIRCUMFERENCE) *360f / CELL_CIRCUMFERENCE);
							}
							else if(_state == State.DisappearingGems)
							{
								// Only queued cells fade. Because `_animTime` starts at half the
								// duration, their alpha runs from 0.5 down to 0.
								if(checkDeleteExist(new Coord(i, j)))
								{
									imgColor = new Color(1,1,1,1-(float)(_animTime / _animTotalTime));
								}
							}
							else if(_state == State.Wait || _state == State.SelectedCell)
							{
								// draw image depends on hint by zoom
								if(_animHintTime >= _animHintTotalTime)
								{
									// The zoom offset `dw` moves the image up and left by `dw` and
									// grows it by 2·`dw`, so hinted cells pulse around their
									// centre.
									if(_mHint != null && _mHint.isMatched(new Coord(i, j)))
									{
										dx = Math.round(Animation.easeInOutZoom(
												_animZoomHintTime, imgX, 
												6, _animTotalZoomHintTime) );

										dw = (int) (dx - imgX);
										imgX -= dw;
										imgY -= dw;
										dw = dw * 2;
									}
									
								}	
								// draw image selected after rotating
								if(_state == State.SelectedCell)
								{
									// One turn every `_animRotateTime` seconds.
									if(_groupedSquares.isMatched(new Coord(i,j)))
									{
										angle = Animation.easeLinear(_animTime, 0, 360f, _animRotateTime);
									}	
								}
							}
							else if(_state == State.AutoEffect)
							{
								int index = (int)Math.round(_animShakeTime * 20) % 8;
							
								imgX += arShakeX[index];
								imgY += arShakeY[index];
							}
							
							gb.setColor(imgColor);
							
							// A non-zero angle uses the overload that rotates about the cell
							// centre. Angle 0 uses the plain sized draw.
							if(angle > 0)
							{
								gb.draw(img, imgX, imgY, (CELL_W + dw)/ 2f, (CELL_W + dw)/ 2f, CELL_W + dw, CELL_W + dw, 1f, 1f, angle);
							}
							else
							{
								gb.draw(img, imgX, imgY, CELL_W + dw, CELL_W + dw);
							}
							
							// The batch keeps its tint, so it is set back to opaque white for the
							// next cell and the overlays.
							gb.setColor(new Color(1,1,1,1));
							
						}
					}
				}
			}
			
			// The preview score uses the font of the group's first cell type and pulses in scale,
			// centred at x 320.
			if(_state == State.SelectedCell && _groupedSquares.size() > 0)
			{
				float ratio = Animation.easeInOutZoom(_animTime, 1, 0.2f, _animRotateTime);
				BitmapFont font = _htFont.get(_board.getSquare(_groupedSquares.get(0).x, 
						_groupedSquares.get(0).y).getType().toString());
				font.getData().setScale(ratio);
				GlyphLayout bounds = new GlyphLayout(font, "" + _nTotalScore);
				dx = Math.round(bounds.width);
				int dw = Math.round(bounds.height);
				font.draw(gb, "" + _nTotalScore, (int)(320 -  dx / 2), 126 - dw / 2);
				font.getData().setScale(1f);
			}
			
			
			if(_activeBooster != Square.Type.sqEmpty)
			{
				// The blur covers the board, and the armed button is drawn again on top so it and
				// the tip stay visible.
				gb.draw(_trBlurBg, 0, 0, PikachuApp.VIRTUAL_WIDTH, PikachuApp.VIRTUAL_HEIGHT);
				
				String tipInfo ="";
				
				switch(_activeBooster)
				{
				case ThunderV:
					_btnThunderV.render();
					tipInfo = "Select column to destroy";
					break;
				case ThunderH:
					_btnThunderH.render();
					tipInfo = "Select row to destroy";
					break;
				case Boom:
					_btnBoom.render();
					tipInfo = "Select one to destroy around it";
					break;
				case Axe:
					_btnAxe.render();
					tipInfo = "Select one block to destroy it";
					break;
				default:
					break;
				}
				
				GlyphLayout bounds = new GlyphLayout(_fntBonus, tipInfo);
				_fntBonus.draw(gb, tipInfo, (PikachuApp.VIRTUAL_WIDTH - bounds.width) / 2f, 93);
			}
			
			if(_state == State.Intro || _state == State.IntroIn || _state == State.IntroOut)
			{
				Color imgColor;
				// The panel alpha rises with `_animTime` in IntroIn and falls in IntroOut.
				if(_state == State.IntroIn)
				{
					imgColor = new Color(1,1,1,(float)(_animTime / _animTotalTime));
				}
				else if(_state == State.IntroOut)
				{
					imgColor = new Color(1,1,1,(float)((_animTotalTime - _animTime) / _animTotalTime));
				}
				else
				{
					imgColor = new Color(1,1,1,1);
				}
				gb.setColor(imgColor);
				
				gb.draw(_blurBg , 0,0,
						PikachuApp.VIRTUAL_WIDTH, PikachuApp.VIRTUAL_HEIGHT);
				
									
				gb.draw(_trMissionBg, _initIntroPos.x, _initIntroPos.y);
				
				
				_fntLevel.getData().setScale(0.8f);
				_fntLevel.draw(gb, "LEVEL " + _levelInfo.level, _initIntroPos.x + 220, _initIntroPos.y + 118);
				_fntLevel.getData().setScale(1f);
				
				_fontScore.draw(gb, "Get " + _levelInfo.targetScore + " score", _initIntroPos.x + 175, _initIntroPos.y + 160);
				
				gb.setColor(new Color(1,1,1,1));
			}
			
			if(_state == State.Confirm)
			{
				_confirmDlg.render();
			}
			
			if(_state == State.AutoEffect)
			{
				_fontQuick.draw(gb, "Bonus: +" + _bonusScore, 70, 420);
			}
			
			// render particle effects
			int numSprites;
			
			// Particles are drawn after the board so they appear over the cells they came from.
			int numParticles = _effects.size();
			gb.setColor(new Color(1,1,1,1));
			for(int i = 0; i < numParticles; i++)
			{
				_effects.get(i).draw(gb);
			}
			
			// render for floating score (this score plus when chose some icons)
			int numScores = _floatingScores.size();
			
			for(int i = 0; i < numScores;i ++)
			{
				_floatingScores.get(i).draw();
			}
			
			// render for booms, flames, rockets IEffect
			numSprites = _lstEffects.size();
			// Finished sprite effects are removed during the draw loop, using the same index
			// adjustment as `removeEndedParticles`.
			for(int i = 0; i < numSprites; i++)
			{
				if(_lstEffects.get(i).isFinish())
				{
					_lstEffects.remove(i);
					i--;
					numSprites--;
				}
				else
				{
					_lstEffects.get(i).render();
				}
			}
			// The thunder icon trails one cell behind the sweep so it leads the cells being
			// removed.
			if(_state == State.ThunderH)
			{
				dx = Math.round(Animation.easeLinear(_animTime, 0, 640, 1.2f));
				
				gb.draw(_imgHash.get("ThunderH"), (int)(gemsInitial.x + dx - CELL_W), (int)(gemsInitial.y + (_cBoosterPos.y - 0.2) * CELL_W), CELL_W, CELL_W);
			}
			else if(_state == State.ThunderV)
			{
				dx = Math.round(Animation.easeLinear(_animTime, 0, 640, 1.2f));
				
				// The same icon is rotated 90 degrees about its corner to point down the column.
				gb.draw(_imgHash.get("ThunderH"), (int)(gemsInitial.x + (_cBoosterPos.x + 1.2) * CELL_W), (int)(gemsInitial.y+ dx - CELL_W), 0,0, CELL_W, CELL_W, 1f, 1f, 90f);
			}
			
			// state game finish(when out of time or no more solutions left)
			if(_state == State.FinishGame && _scoreTable != null)
			{
				if(numParticles == 0) // only draw score dialog if no ParticleEffects remains
				{
					_scoreTable.draw();
					
					numParticles = _winEffects.size();
					for(int i = 0; i < numParticles; i++)
					{
						_winEffects.get(i).draw(gb);
					}
				}
			}
			else if(_state == State.PauseGame)
			{
				_pauseGameDlg.draw();
			}
			else if(_state == State.Shop && _stateShop != null)
			{
				_stateShop.render();
			}
		}
		else //_state == State.Loading
		{
			gb.draw(_imgBackground, 0,0,
					PikachuApp.VIRTUAL_WIDTH, 875);	//draw background
		}
	}
	
	/**
	 * Thunder boosters are used only if their column or row holds a normal cell, and the Axe only
	 * if its target is normal. Boom is always used. When nothing qualifies, the booster stays
	 * armed and the state does not change. Each use lowers the button count and writes it to
	 * preferences at once.
	 */
	private void checkActiveBooster(Coord pos)
	{
		if(_activeBooster != Square.Type.sqEmpty)
		{   
			_cBoosterPos = pos;

			// The multiplier restarts, so booster-cleared cells score 5, 10, 15 and so on in the
			// order they are hit.
			_multiplier = 1;
			ImageSprite sprite;
			int w,h;
			
			switch(_activeBooster)
			{
			case ThunderV:
				
				boolean isValid = false;
				for(int i = 0; i < _levelInfo.nRow; i++)
				{
					if(Board.isNormalCell(_board.getSquare(_cBoosterPos.x, i).getType()) )
					{
						isValid = true;
						break;
					}
				}
				
				if(isValid)
				{
					_btnThunderV.descreaseNumber();
					prefs.putInteger("ThunderV"+ _levelInfo.mode, _btnThunderV.getNumber());
					prefs.flush();
					
					int dy = (int)(1.3 * CELL_W);
					sprite = new ImageSprite(_parent, _atlasEffect, "rocket", 
							(int)(gemsInitial.x + (pos.x - 0.15) * CELL_W), (int)gemsInitial.y,
							0.1f, 1);
					_lstEffects.add(sprite);
					_curEffect = sprite;
					playEffectSound(SoundType.Thunder);
					
					_animTime = 0;
					_state = State.ThunderV;
				}
				break;
			case ThunderH:
				
				isValid = false;
				for(int i = 0; i < _levelInfo.nCol; i++)
				{
					if(Board.isNormalCell(_board.getSquare(i, _cBoosterPos.y).getType()) )
					{
						isValid = true;
						break;
					}
				}
				
				if(isValid)
				{
					_btnThunderH.descreaseNumber();
					prefs.putInteger("ThunderH"+ _levelInfo.mode, _btnThunderH.getNumber());
					prefs.flush();
					
					int dx = (int)(1.3 * CELL_W);
					sprite = new ImageSprite(_parent, _atlasEffect, "rocket", 
							(int)(gemsInitial.x + 620), (int)(gemsInitial.y + (pos.y - 0.15) * CELL_W),
							0.1f, 1);
					sprite.rotate(90);
					_lstEffects.add(sprite);
					_curEffect = sprite;
					
					playEffectSound(SoundType.Thunder);
					
					_animTime = 0;
					_state = State.ThunderH;
				}
				break;
			case Boom:
				_btnBoom.descreaseNumber();
				prefs.putInteger("Boom"+ _levelInfo.mode, _btnBoom.getNumber());
				prefs.flush();
				
				// The bomb sprite is 4.8 cells square and centred on the target cell. For example,
				// CELL_W 75 gives 360 px.
				w = (int)(4.8 * CELL_W);
				h = w;
				sprite = new ImageSprite(_parent, _atlasEffect, "bomb", 
						(int)(gemsInitial.x + (pos.x +0.5) * CELL_W - w / 2), (int)(gemsInitial.y + (pos.y +0.5) * CELL_W - h / 2), 
						0.045f, 1);
				sprite.setSize(w, h);
				_lstEffects.add(sprite);
				
				playEffectSound(SoundType.Explostion);
				
				_animTime = 0;
				_state = State.Boom;

				break;
			case Axe:
				
				// Only a normal cell spends an axe. Tapping anything else leaves the axe armed.
				if(Board.isNormalCell(_board.getSquare(pos.x, pos.y).getType()))
				{
					_btnAxe.descreaseNumber();
					prefs.putInteger("Axe"+ _levelInfo.mode, _btnAxe.getNumber());
					prefs.flush();
					
					_animTime = 0;
					_state = State.Axe;
					
					// The axe sprite is three cells wide with a 171:133 aspect. For example, 225
					// px wide gives 225 * 133 / 171 = 175 px high.
					w = CELL_W * 3;
					h = w * 133 / 171;
					
					sprite = new ImageSprite(_parent, _atlasEffect, "axe", 
							(int)(gemsInitial.x + (pos.x - 1) * CELL_W), (int)(gemsInitial.y + (pos.y - 1) * CELL_W), 
							0.15f, 1);
					
					sprite.setSize(w, h);
					_lstEffects.add(sprite);
				}
				break;
			default:
				break;
			}
		}
	}
	
	// function called when keyboard is down
	@Override
	public boolean keyDown(int keycode)
	{
		// Back cancels an armed booster before it would pause. From pause it resumes, and from the
		// shop it saves and closes. The event is always reported unhandled.
		if(keycode == Keys.BACK)
		{
			if(_state == State.Wait || _state == State.SelectedCell)
			{
				if(_activeBooster != Square.Type.sqEmpty)
				{
					_activeBooster = Square.Type.sqEmpty;
				}
				else
				{
					pauseGame();
				}
			}
			else if(_state == State.PauseGame)
			{
				resumeGame();
			}
			else if(_state == State.Shop)
			{
				_stateShop.saveAndHideShop();
			}
		}
		return false;
	}
	
	// function called when key is released
	@Override
	public boolean keyUp(int keycode)
	{
		return false;
	}
	
	//mouse down button
	@Override
	public boolean touchDown(int x, int y, int pointer, int button)
	{
		// Only the left button is handled. The open dialog, shop or confirm box takes the touch
		// first, and the board is reachable only in Wait or SelectedCell.
		if(button == Buttons.LEFT)
		{
			_mousePos.x = x;
			_mousePos.y = y;
			
			// return a correct position for game
			_parent.unproject(_mousePos);
			
			if(_state == State.FinishGame && _scoreTable != null)
			{
				_scoreTable.touchDown((int)_mousePos.x, (int)_mousePos.y);
			}
			else if(_state == State.PauseGame && _pauseGameDlg != null)
			{
				_pauseGameDlg.touchDown((int)_mousePos.x, (int)_mousePos.y);
			}
			else if(_state == State.Shop && _stateShop != null)
			{
				_stateShop.touchDown((int)_mousePos.x, (int)_mousePos.y);
			}
			else if(_state == State.Confirm)
			{
				_confirmDlg.touchDown((int)_mousePos.x, (int)_mousePos.y);
			}
			else if( _state == State.Wait || _state == State.SelectedCell)
			{
				// check when clicked on some buttons
				// pausegameDlg, shop, axe, boom, thunderV, thunderH
				if(_activeBooster == Square.Type.sqEmpty && _btnPause.isClicked((int)_mousePos.x, (int)_mousePos.y))
				{
					_btnClick = _btnPause;
					
					playEffectSound(SoundType.Select);
				}
				else if(_activeBooster == Square.Type.sqEmpty && _btnShop.isClicked((int)_mousePos.x, (int)_mousePos.y))
				{
					_btnClick = _btnShop;
					
					playEffectSound(SoundType.Select);
				}
				else if(_btnAxe.isClicked((int)_mousePos.x, (int)_mousePos.y) && _btnAxe.getNumber() > 0)
				{
					// Booster buttons toggle. A second tap on any booster button with stock
					// disarms whatever is armed, and the blur goes with it.
					if(_activeBooster == Square.Type.sqEmpty)
					{
						_activeBooster = Square.Type.Axe;
						_trBlur = _blurBg;
					}
					else
					{
						_activeBooster = Square.Type.sqEmpty;
						_trBlur = null;
					}
					
					playEffectSound(SoundType.Select);
				}
				else if(_btnBoom.isClicked((int)_mousePos.x, (int)_mousePos.y) && _btnBoom.getNumber() > 0)
				{
					if(_activeBooster == Square.Type.sqEmpty)
					{
						_activeBooster = Square.Type.Boom;
						_trBlur = _blurBg;
					}
					else
					{
						_activeBooster = Square.Type.sqEmpty;
						_trBlur = null;
					}
					
					playEffectSound(SoundType.Select);
				}
				else if(_btnThunderH.isClicked((int)_mousePos.x, (int)_mousePos.y) && _btnThunderH.getNumber() > 0)
				{
					if(_activeBooster == Square.Type.sqEmpty)
					{
						_activeBooster = Square.Type.ThunderH;
						_trBlur = _blurBg;
					}
					else
					{
						_activeBooster = Square.Type.sqEmpty;
						_trBlur = null;
					}
					
					playEffectSound(SoundType.Select);
				}
				else if(_btnThunderV.isClicked((int)_mousePos.x, (int)_mousePos.y) && _btnThunderV.getNumber() > 0)
				{
					if(_activeBooster == Square.Type.sqEmpty)
					{
						_activeBooster = Square.Type.ThunderV;
						_trBlur = _blurBg;
					}
					else
					{
						_activeBooster = Square.Type.sqEmpty;
						_trBlur = null;
					}
					
					playEffectSound(SoundType.Select);
				}
				else if(overGem((int)_mousePos.x, (int)_mousePos.y))
				{
					if(_state == State.Wait) // first select cell
					{
						Coord c = getCoord((int)_mousePos.x, (int)_mousePos.y);
						
						// Indices are checked against the level size before the board is read.
						if(c.x >= 0 && c.x < _levelInfo.nCol &&
							c.y >= 0 && c.y < _levelInfo.nRow	)
						{
							if(_activeBooster != Square.Type.sqEmpty)
							{
								checkActiveBooster(c); //method active booster 
							}
							else if(_board.checkAllowSelect(c.x, c.y))
							{
								// A selection needs a group of at least two. A lone cell leaves
								// the game in Wait.
								_groupedSquares = _board.checkSolution(c);
								if(_groupedSquares.size() >= 2)
								{
									_state = State.SelectedCell;
									_nTotalScore = 0;
									// Preview sum 5 + 10 + ... + 5n, which matches what the
									// clearing awards when every cell in the group is scored.
									for(int i = 0; i < _groupedSquares.size(); i++)
									{
										_nTotalScore += (i + 1) * 5;
									}
									_selectedSquareFirst.x = c.x;
									_selectedSquareFirst.y = c.y;
									playEffectSound(SoundType.Select);
								}
								else
								{
									_state = State.Wait;
								}
								
							}
						}
					}
					else if(_state == State.SelectedCell) // a group is selected, handle the second click
					{
						_selectedSquareSecond = getCoord((int)_mousePos.x, (int)_mousePos.y);
						
						if(_selectedSquareSecond.x >= 0 && _selectedSquareSecond.x < _levelInfo.nCol &&
						   _selectedSquareSecond.y >= 0 && _selectedSquareSecond.y < _levelInfo.nRow	)
						{
							if(_activeBooster != Square.Type.sqEmpty)
							{
								checkActiveBooster(_selectedSquareSecond);
							}
							else if(!checkClickedSquare((int)_mousePos.x, (int)_mousePos.y))
							{
								// When `checkClickedSquare` rejects the tap because the cell is
								// not selectable, the selection is dropped.
								_selectedSquareFirst.x = -1;
								_selectedSquareFirst.y = -1;
								_state = State.Wait;
							}
						}
						
						
					}
					// Any tap on the board restarts the idle timer and hides the hint.
					_animHintTime = 0;
				}
			}
		}
		return false;
	}
	
	// init game the parameteres are coppied when load again
	public void initGame()
	{
		// Called only from the constructor. It sets the timing constants, and the buttons created
		// here keep their positions across levels.
		_animTime = 0;
		_animRotateTime = 2f;
		_animTotalTime = 0.3;
		_animHintTime = 0;
		_animTotalInitTime = 1.5f;
		_animHintTotalTime = 4f;
		_multiplier = 1;

		_btnAxe = new Button(_parent, 83, 160, 0);
		_btnBoom = new Button(_parent, 183, 157, 0);
		_btnThunderV = new Button(_parent, 290, 157, 0);
		_btnThunderH = new Button(_parent, 383, 160, 0);
		_btnShop = new Button(_parent, 503, 155, 0);	
	}
	
	// if mouse are in board
	private boolean overGem(int mX, int mY)
	{
		// Strict comparisons make taps exactly on the board's outer edge miss.
		return (mX > gemsInitial.x && mX < gemsInitial.x + CELL_W * _board.col) &&
				(mY > gemsInitial.y && mY < gemsInitial.y + CELL_W * _board.row);
	}
	
	//get value x,y in cell
	private Coord getCoord(int mX, int mY)
	{
		// Integer division picks the cell. For example, with x = 9 and CELL_W 75, a tap at 169
		// gives (169 - 9) / 75 = 2.
		return new Coord((mX - (int)gemsInitial.x) / CELL_W, (mY - (int)gemsInitial.y) / CELL_W);
	}
	
	private boolean isValidCell(int x, int y)
	{
		// Bounds come from the level info rather than from the board arrays.
		return x >= 0 && x < _levelInfo.nCol &&
		 	   y >= 0 && y < _levelInfo.nRow;
	}
	
	// checks whether the cell is in the list of cells to delete
	private boolean checkDeleteExist(Coord target)
	{
		// Linear search of the queued deletions, run once per cell on every frame of the fade.
		boolean bfound = false;
		
		int count = _lstDeleteCells.size();
		for(int i = 0; i < count; i++)
		{
			if(_lstDeleteCells.get(i).equals(target))
			{
				bfound = true;
				break;
			}
		}
		
		return bfound;
	}
	
	// after click cell, then check matches and solutions!
	// animation and score management
	private boolean checkClickedSquare(int x, int y)
	{
		// Returns true whenever the second cell is selectable. A tap inside the group queues the
		// whole group for deletion, and a tap elsewhere either selects that cell's group or drops
		// back to Wait.
		boolean bResult = false;
		
		if(	_selectedSquareSecond.x >= 0 && _selectedSquareSecond.x < _levelInfo.nCol &&
			_selectedSquareSecond.y >= 0 && _selectedSquareSecond.y < _levelInfo.nRow &&
			_board.checkAllowSelect(_selectedSquareSecond.x, _selectedSquareSecond.y))
		{
			if(_groupedSquares.isMatched(_selectedSquareSecond))
			{
				bResult = true;
				
				// Starting halfway makes the fade take half of `_animTotalTime`.
				_animTime = _animTotalTime / 2f;
				
				// The whole group is queued. `render` fades these cells, and
				// `createFloatingScoreAndDeleteList` scores and clears them.
				_lstDeleteCells.addAll(_groupedSquares.subList(0, _groupedSquares.size()));
				_state = State.DisappearingGems;
			}
			else
			{
				// Tapping outside the group re-runs selection on the new cell, just like a first
				// tap.
				_groupedSquares = _board.checkSolution(_selectedSquareSecond);
				if(_groupedSquares.size() >= 2)
				{
					_state = State.SelectedCell;
					_nTotalScore = 0;
					for(int i = 0; i < _groupedSquares.size(); i++)
					{
						_nTotalScore += (i + 1) * 5;
					}
					_selectedSquareFirst.x = _selectedSquareSecond.x;
					_selectedSquareFirst.y = _selectedSquareSecond.y;
					playEffectSound(SoundType.Select);
				}
				else
				{
					_animTime = 0;
					_state = State.Wait;
					playEffectSound(SoundType.Select);
				}
				
				bResult = true;
			}
			
		}
		return bResult;
	}
	
	// show hint when user doesnot choose cells in a time
	// cells are hinted and blink from time to time
	private void showHint()
	{
		// The hint is set only when the board reports at least two solution entries, and is
		// cleared otherwise.
		Match mm = _board.solutions();
		if(mm.size() >= 2)
		{
			_mHint = mm;
		}
		else
		{
			_mHint = null;
		}
	}
	
	// after choose matches then create floating score besides matches's image and delete it
	private void createFloatingScoreAndDeleteCell(int x, int y)
	{
		// Only normal cells not already marked `isProccess` score, so repeated calls on one cell
		// earn points once. The point value is `_multiplier` * 5 before the multiplier increments.
		Square.Type type = _board.getSquare(x, y).getType();
		if(Board.isNormalCell(type) && !_board.getSquare(x,y).isProccess)
		{
			int point = _multiplier * 5;
			_floatingScores.add(new FloatingScore(	_parent, getTypeFont(new Coord(x, y)), "" + point, 
					gemsInitial.x + CELL_W * x + CELL_W / 2, gemsInitial.y + CELL_W * y + CELL_W / 2));
			
			_points += point;
			_multiplier++;
			_board.getSquare(x,y).isProccess = true;
			
			// Iced cells lose their ice and stay on the board, so they take two hits to clear.
			if(_board.getSquare(x,y).isIce)
			{
				BreakerEffect breaker = new BreakerEffect(_parent, _atlasIcon, "ice", 
						(int)(gemsInitial.x + CELL_W * x), (int)(gemsInitial.y + CELL_W * y), true, 1.f);
				_lstEffects.add(breaker); // to get effect when finish breaking icon
				_board.getSquare(x,y).isIce = false;
				
				playEffectSound(SoundType.Break);
			}
			else
			{
				if(_htEffect.containsKey(type.toString()))
				{
					ParticleEffect newEffect = new ParticleEffect(_htEffect.get(type.toString()));
					newEffect.setPosition(gemsInitial.x +CELL_W * x + CELL_W / 2, 
							gemsInitial.y +CELL_W * y + CELL_W / 2);
					newEffect.start();
					_effects.add(newEffect);
				}
				_board.del(x, y);
			}
		}
	}
	
	// after chose matches then delele list
	// and create floating score when matching
	private void createFloatingScoreAndDeleteList()
	{
		// sort by row, then by column
		Collections.sort(_lstDeleteCells, new Comparator<Coord> ()
		{
			// Orders cells by row, then by column, so the growing multiplier is applied top to
			// bottom and left to right. For example, (2,1), (0,1) and (3,0) become (3,0), (0,1),
			// (2,1) and score 5, 10 and 15.
			public int compare(Coord s1, Coord s2) 
			{
				int i = -1;
				if(s1.y < s2.y)
				{
				}
				else if(s1.y == s2.y)
				{
					if(s1.x < s2.x)
					{
					}
					else
					{
						i = 1;
					}
				}
				else
				{
					i = 1;
				}
				return i;
			}
		});
		
		// The multiplier restarts for each clearing, and DisappearingEffect later reads the final
		// value for its praise text.
		_multiplier = 1;
		
		for(Coord a : _lstDeleteCells)
		{
			createFloatingScoreAndDeleteCell(a.x, a.y);	
		}
		
		// Emptying the list stops `render` from treating these cells as fading.
		_lstDeleteCells.clear();
	}
	
	// play a sound effect
	private void playEffectSound(SoundType type)
	{
		// Sounds play only while the "Effect" preference was on when last read.
		if(_playSoundEffect)
		{
			switch(type)
			{
			case Select:
				_sfSelect.play();
				break;
			case Fall:
				_sfFall.play();
				break;
			case Match:
				_sfMatch1.play();
				break;
			case Explostion:
				_sfExplosion.play();
				break;
			case Thunder:
				_sfThunder.play();
				break;
			case Complete:
				_sfComplete.play();
				break;
			case Coin:
				_sfCoin.play();
				break;
			case Hammer:
				_sfHammer.play();
				break;
			case LetGo:
				_sfLetGo.play();
				break;
			case Break:
				_sfBreak.play();
				break;
			default:
				break;
			}
		}
	}
	
	private void playBackgroundSoud(boolean isPlay)
	{
		// `true` starts the looping song only when music is enabled and the song is not already
		// playing. `false` stops it if it is playing.
		if(_isPlaySong && isPlay) // playing background music
		{
			if(!_song.isPlaying())
			{
				_song.setLooping(true);
				_song.play();
			}
		}
		else if(!isPlay && _song.isPlaying()) //stop when playing
		{
			_song.stop();
		}
	}
	
	public void resumeGame()
	{
		// Music and effect preferences are re-read before restoring the interrupted phase.
		_isPlaySong = prefs.getBoolean("Music", true);
		_playSoundEffect = prefs.getBoolean("Effect", true);
		
		playBackgroundSoud(true);
		
		_state = _oldState;
		_pauseGameDlg = null;
		_trBlur = null;
		_parent.hideAdv();
	}
	
	private void pauseGame()
	{
		_pauseGameDlg = new PauseGameDlg(_parent, this, _levelInfo.level);
		playBackgroundSoud(false);
		
		// Recording the current state lets `resumeGame` return to it exactly.
		_oldState = _state;
		_state = State.PauseGame;
		_trBlur = _trBlurBg;
		_parent.showAdv();
	}
	
	public void hideShop()
	{
		_state = _oldState;
		// Booster counts and coins are reloaded from preferences rather than kept from before the
		// shop opened.
		_btnAxe.setNumber(prefs.getInteger("Axe"+ _levelInfo.mode, 0));
		_btnBoom.setNumber(prefs.getInteger("Boom"+ _levelInfo.mode, 0));
		_btnThunderH.setNumber(prefs.getInteger("ThunderH"+ _levelInfo.mode, 0));
		_btnThunderV.setNumber(prefs.getInteger("ThunderV"+ _levelInfo.mode, 0));
		_coins = prefs.getInteger("Coin"+ _levelInfo.mode, 0);
		
		_stateShop  = null;
		_trBlur = null;
	}
	
	private void displayShop()
	{
		// The interrupted state is saved so `hideShop` can restore it.
		_stateShop = new StateShop(_parent, this, _levelInfo);
		_oldState = _state;
		_state = State.Shop;
	}
	
	public void resetGame()
	{
		// Clears per-level visual state and reloads the level for the saved mode and level. It
		// also sets the board geometry and restores points, coins and booster counts from
		// preferences.
		_trBlur = null;
		_btnClick = null;
		_lstEffects.clear();
		_isFinish = false;
		
		// `prefs` is reassigned on every reset, which also restores it after `unload` nulled it.
		prefs = Gdx.app.getPreferences("Settings");
		_animTime = 0;
		
		// During loading the state is left alone, and the loading path in `update` moves it to
		// InitialGame.
		if(_state != State.Loading)
		{
			_state = State.InitialGame;
		}
		
		int mode = prefs.getInteger("Mode", 0);
		// With no saved level, play starts at level 1.
		int level = prefs.getInteger("CurrentLevel"+ mode, 1);

		// get data from config property
		_levelInfo.Load(level, mode);
		
		// Level 1 starts a fresh run for the mode, with zero points and coins and a booster stock
		// of 4 axes, 2 booms and 2 of each thunder.
		if(level == 1)
		{
			prefs.putInteger("Point"+ mode, 0);
			prefs.putInteger("Coin" + mode, 0);
			prefs.putInteger("Axe"+ mode, 4);
			prefs.putInteger("Boom"+ mode, 2);
			prefs.putInteger("ThunderH"+ mode, 2);
			prefs.putInteger("ThunderV"+ mode, 2);
			prefs.flush();
		}

		// ---- level info-----
		
		CELL_W = 604 / _levelInfo.nCol;
		// Roughly the circumference of a cell (CELL_W * 3.14), so a gem that rolls that many pixels
		// turns once. With nCol = 8: CELL_W = 604 / 8 = 75, and round(235.5) = 236.
		CELL_CIRCUMFERENCE = (int)Math.round(CELL_W * 3.14);
		
		// This centres the board horizontally: the x origin is (virtual width - CELL_W * nCol) /
		// 2.
		gemsInitial.x = (PikachuApp.VIRTUAL_WIDTH - CELL_W * _levelInfo.nCol) / 2;
		// The intro start offset is rounded up to a whole number of circumferences past 640. With
		// 236 this gives (2 + 1) * 236 = 708. Because the gems travel a whole number of turns, their
		// rolling angle is back to 0 when they land.
		gemsInitialToX = (PikachuApp.VIRTUAL_WIDTH/ CELL_CIRCUMFERENCE + 1) * CELL_CIRCUMFERENCE;
		_animAutoEffect = 0.3f;
		_animShakeTime = 0;
		// The board is generated after the level info is loaded.
		_board.generate(_levelInfo);
		
		_activeBooster = Square.Type.sqEmpty;
		
		_isPlaySong = prefs.getBoolean("Music", true);
		playBackgroundSoud(true);
	
		_playSoundEffect = prefs.getBoolean("Effect", true);
	
		_btnAxe.setNumber(prefs.getInteger("Axe"+ mode, 0));
		_btnBoom.setNumber(prefs.getInteger("Boom"+ mode,0));
		_btnThunderH.setNumber(prefs.getInteger("ThunderH"+ mode, 0));
		_btnThunderV.setNumber(prefs.getInteger("ThunderV"+ mode,0));

		// Setting the drawn score equal to the real score stops the counter from animating up from
		// zero at the start of each level.
		_points = _drawPoint = prefs.getInteger("Point"+ mode, 0);
		_coins = prefs.getInteger("Coin"+ mode, 0);
		_bestPoint = prefs.getInteger("Best"+ mode, 0);
		_scoreTable = null;
	}
	
	private void checkFinishTarget()
	{
		// Fires once per level when points reach the target. It shows the target-achieved image
		// and starts three star effects at x 100, 320 and 520.
		if(_points >= _levelInfo.targetScore && !_isFinish)
		{
			_isFinish = true;
			playEffectSound(SoundType.Complete);
			_floatingScores.add(new FloatingScore(_parent, _trLevelCompletd, 
					320, 320, FloatingScore.AnimType.ZoomOut));
			
			ParticleEffect newEffect = new ParticleEffect(_htEffect.get("particleStar"));
			newEffect.setPosition(100, 100);
			newEffect.start();
			
			_effects.add(newEffect);	
			
			ParticleEffect newEffect1 = new ParticleEffect(_htEffect.get("particleStar"));
			newEffect1.setPosition(320, 100);
			newEffect1.start();
			
			_effects.add(newEffect1);	
			
			ParticleEffect newEffect2 = new ParticleEffect(_htEffect.get("particleStar"));
			newEffect2.setPosition(520, 100);
			newEffect2.start();
			
			_effects.add(newEffect2);
		}
	}
	
	//get the type of coord in hashtable and return to draw comination
	private BitmapFont getTypeFont(Coord c)
	{
		String type = _board.getSquare(c.x, c.y).getType().toString();
		// Types without their own font, such as boosters or items, fall back to `_fontQuick`.
		return _htFont.containsKey(type) ? _htFont.get(type) : _fontQuick; 
	}
	
	public void createWinEffect(int number)
	{
		for(int i = 1; i <= number; i++)
		{
			ParticleEffect newEffect = new ParticleEffect(_winEffect);
			// Each copy starts at a random spot. Copies are drawn only in FinishGame once
			// `_effects` is empty.
			newEffect.setPosition(MathUtils.random(80, 600), MathUtils.random(100, 850));
			newEffect.start();
			
			_winEffects.add(newEffect);
		}
	}

	@Override
	public void resume() 
	{
		// On resume, the next `update` waits for assets again, then rebinds resources and restarts
		// the level through `resetGame`.
		_state = State.Loading;
	}
	
	@Override
	public void pause() 
	{
		// Any system pause opens the in-game pause dialog, once loading has bound its resources.
		if(_state != State.Loading)
			pauseGame();
	}
}
