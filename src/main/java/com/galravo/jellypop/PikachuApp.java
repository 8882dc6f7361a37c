/*
 * Runs the game's main loop. It builds the named screen states, draws each frame in two passes,
 * and switches states only after a frame has finished. Each render paints the current state's
 * background layers over the whole window, then limits drawing to a 640x960 virtual area placed by
 * resize, updates and draws the state, and draws a hand cursor except on Android. Calls to
 * changeState are held in _nextState and applied at the end of render. Ads, dialogs, scores and
 * tracking are passed on to the handler given to the constructor.
 */
package com.galravo.jellypop;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;

import java.util.HashMap;

public class PikachuApp implements ApplicationListener {

	/**
	 * Width-to-height ratio that resize compares with the window; 640/960 is about 0.667.
	 */
	private static final float ASPECT_RATIO = 0.67f;

	public static final int VIRTUAL_WIDTH = 640;
	public static final int VIRTUAL_HEIGHT = 960;

	public static Platform platform = Platform.Desktop;

	public static String PRE_EMAIL ="pikachu_"; 
	public static int MAX_DAY = 1;
	public static int LAUNCH_COUNT = 3;

	private Preferences prefs;

	/**
	 * States keyed by the exact names that changeState looks up.
	 */
	private HashMap<String, State> _states = null;

	private State _currentState = null;

	/**
	 * A pending switch, applied only at the end of render so a state is never replaced in the
	 * middle of its own update.
	 */
	private State _nextState = null;
	
	/**
	 * The outgoing state, kept until the next frame's unloading step releases its assets.
	 */
	private State _oldState = null;
	
	private AssetManager _assetManager = null;

	private SpriteBatch _batch = null;

	private OrthographicCamera _camera = null;
	
	/**
	 * Set only by resize; render and unproject read it, so resize must run before either of them.
	 */
	private Rectangle _viewport = null;
	
	private float scale;
	
	private TextureRegion _imgMouse = null;
	private Vector3 _mousePos = null;
	
	private IActivityRequestHandler myRequestHandler;
	
	public PikachuApp(IActivityRequestHandler handler) {
		myRequestHandler = handler;
	}
	
	@Override
	public void create() {
		this._mousePos = new Vector3();
		this._assetManager = new AssetManager();
		this._states = new HashMap<String, State>();
		if(platform != Platform.Android) {
			Animation.init();
			this._assetManager.load("handCursor.png", Texture.class);
			this._assetManager.finishLoading();
			this._imgMouse = new TextureRegion(_assetManager.get("handCursor.png", Texture.class));
			// Flipped vertically because the camera uses a y-down axis, so an unflipped image
			// would draw upside down.
			this._imgMouse.flip(false, true);
		} else {
			Animation.init();
		}
		this._batch = new SpriteBatch();
		this._camera = new OrthographicCamera(VIRTUAL_WIDTH, VIRTUAL_HEIGHT);
		// With y-down, the origin is at the top left, which matches the pointer coordinates that
		// Gdx.input reports.
		this._camera.setToOrtho(true, VIRTUAL_WIDTH, VIRTUAL_HEIGHT);
		Gdx.input.setCursorCatched(true);
		this._states.put("StateSplash", new StateSplash(this));
		this._states.put("StateGame", new StateGame(this));
		this._states.put("StateMenu", new StateMenu(this));
		// This only queues the splash state; it becomes current at the end of the first render.
		changeState("StateSplash");
	}

	@Override
	public void dispose() {
		this._assetManager.dispose();
		this._batch.dispose();
	}

	@Override
	public void pause() {
		
	}

	@Override
	public void render() {
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		// First pass over the full window with blending off. After the first frame the batch keeps
		// the camera projection, so the 640x960 backgrounds stretch across the letterbox bars as
		// well.
		Gdx.gl.glViewport( 0, 0 , Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
		this._batch.begin();
		this._batch.disableBlending();
		if(_currentState != null) {
			if(_currentState._trMainBg != null)
				this._batch.draw(_currentState._trMainBg, 0, 0, VIRTUAL_WIDTH, VIRTUAL_HEIGHT);
			if(_currentState._trBlur != null)
				this._batch.draw(_currentState._trBlur, 0, 0, VIRTUAL_WIDTH, VIRTUAL_HEIGHT);
		}
		this._batch.end();
		// Second pass, limited to the letterboxed viewport.
		Gdx.gl.glViewport( (int)_viewport.x, (int)_viewport.y, (int )_viewport.width, (int)_viewport.height  );
		this._camera.update();
		this._batch.setProjectionMatrix(this._camera.combined);
		this._batch.begin();
		this._batch.enableBlending();
		if(_currentState != null) {
			this._currentState.update(Gdx.graphics.getDeltaTime());
			this._currentState.render();
		}
		if(platform != Platform.Android) {
			_mousePos.x = Gdx.input.getX();
			_mousePos.y = Gdx.input.getY();
			unproject(_mousePos);
			this._batch.draw(_imgMouse, _mousePos.x, _mousePos.y);
		}
		this._batch.end();
		// Unloading runs before the switch, so a state replaced on this frame is unloaded at the
		// end of the next frame.
		this.performPendingAssetsUnloading();
		this.performPendingStateChange();
	}

	@Override
	public void resize(int width, int height) {
    	// For 1280x960, the ratio 1.33 exceeds 0.67, so scale is 1 and padding.x is (1280-640)/2 =
    	// 320. For 640x1280, the ratio 0.5 gives scale 1 and padding.y is the full 1280-960 = 320,
    	// because GL measures y from the bottom.
    	float currentRatio = (float)(width)/height;
    	scale = 1f;
    	Vector2 padding = new Vector2(0, 0);
    	if (currentRatio > ASPECT_RATIO) {
    		scale = height / (float)VIRTUAL_HEIGHT;
    		padding.x = (width - scale * VIRTUAL_WIDTH) / 2;
    }
    else if (currentRatio < ASPECT_RATIO) {
    		scale = (float)width / (float)VIRTUAL_WIDTH;
    		padding.y = height - scale * VIRTUAL_HEIGHT;
    } else {
    		scale = (float)width / (float)VIRTUAL_WIDTH;
    	}
    	float w = VIRTUAL_WIDTH * scale;
    	float h = VIRTUAL_HEIGHT * scale;
    	_viewport = new Rectangle(padding.x, padding.y, w, h);
	}

	@Override
	public void resume() {
		
	}
	
	public boolean changeState(String stateName) {
		// "StateQuit" is not in the map, so after the exit request the lookup returns null, which
		// also clears any pending switch.
		if(stateName.equals("StateQuit")) {
			Gdx.app.exit();	
		}
		// An unknown name cancels any queued switch and returns false.
		this._nextState = this._states.get(stateName);
		return this._nextState != null;
	}
	
	public AssetManager getAssetManager() {
		return this._assetManager;
	}
	
	public SpriteBatch getSpriteBatch() {
		return this._batch;
	}
	
	public OrthographicCamera getCamera() {
		return this._camera;
	}
		
	public void unproject(Vector3 mousePos) {
		// Passing the viewport offset and size maps window pixels into the 640x960 virtual space,
		// even inside letterbox padding.
		_camera.unproject(mousePos, _viewport.x, _viewport.y, _viewport.width, _viewport.height);
	}
	
	public enum Platform {
		Desktop, Android, Web
	}
	
	private void performPendingStateChange() {
		if(this._nextState != null) {
			if(this._currentState != null) {
				this._currentState.pause();
			}
			// Removing the input processor stops the outgoing state from receiving events. The new
			// state is loaded before it is resumed.
			Gdx.input.setInputProcessor(null);
			_oldState = this._currentState;
			this._currentState = this._nextState;
			this._currentState.load();
			this._nextState = null;
			this._currentState.resume();
			Gdx.input.setCatchBackKey(true);
    	}
    }
	
	private void performPendingAssetsUnloading() {
		// Skipped when the old state is also the current one, so switching to the same state does
		// not unload assets that are still in use.
		if(_oldState != null && _oldState != _currentState) {
			_oldState.unload();
			_oldState = null;
		}
    }
	
	public void showAdv() {
		myRequestHandler.showAds(true);
	}
	
	public void hideAdv() {
		myRequestHandler.showAds(false);
	}
	
	public void gotoApp() {
		myRequestHandler.gotoApp();
	}
	
	public void moreApp() {
		myRequestHandler.moreApp();
	}

	public void submitScore(int score, int mode) {
		myRequestHandler.submitScore(score, mode);
	}

	public void showOkDialog(IConfirmHandler handler, int messageId) {
		myRequestHandler.showOkDialog(handler, messageId);
	}

	public void showRateDialog() {
		myRequestHandler.showRateDialog();
	}

	public void showInterstitial() {
		myRequestHandler.showInterstitial();
	}

	public String readUpdateLevel(int max) {
		return myRequestHandler.readUpdateLevel(max);
	}

	public void submitWin(int level, int mode, int score, int fail) {
		myRequestHandler.submitWin(level, mode, score, fail);
	}

	public void submitFail(int level, int mode) {
		myRequestHandler.submitFail(level, mode);
	}

	public void startUI() {
		myRequestHandler.startUI();
	}

	public void postOnFacebook(int score, int mode, int level) {
		myRequestHandler.postOnFacebook(score, mode, level);
	}
	
	public void trackScreenView(String trackScreenName) {
		myRequestHandler.trackScreenView(trackScreenName);
	}
	
	public void trackButtonClick(String screenName, String buttonName) {
		myRequestHandler.trackButtonClick(screenName, buttonName);
	}
}
