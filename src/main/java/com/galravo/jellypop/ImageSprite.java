/*
 * Plays a frame animation built from every atlas region sharing one name, drawing one sprite per
 * render call. render adds the frame delta and steps frames forward, at either a fixed length or
 * per-frame lengths from a list. Each wrap from the last frame back to the first uses up one
 * repeat, and isFinish reports true once the repeats reach zero. Position, size, rotation and
 * region changes are applied to every frame alike, so switching frames doesn't move the image.
 */
package com.galravo.jellypop;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;

import java.util.Arrays;
import java.util.List;

public class ImageSprite implements IEffect {
	private PikachuApp _game;
	private float _frameLength;
	private int _x;
	private int _y;
	private float animationElapsed = 0;
	private int currentFrame = 0;
	/**
	 * Fixed-size list of the atlas sprites in atlas order; an item name with no regions leaves it
	 * empty.
	 */
	private List<Sprite> skeleton;
	private int nRepeat;
	private List<Float> _lstFrameLength;
	
	public ImageSprite(PikachuApp game, TextureAtlas atlas, String itemName, int x, int y, float frameLength){
		this._game = game;
		this._x = x;
		this._y = y;
		this.skeleton = Arrays.asList(atlas.createSprites(itemName).toArray(Sprite.class));
		for(int i=0;i<this.skeleton.size();i++)
			this.skeleton.get(i).setPosition(_x, _y);
		this._frameLength =frameLength;
		// 999999 wraps acts as the keep-looping default; setRepeatTime can cut it.
		this.nRepeat = 999999;
	}
	
	public ImageSprite(PikachuApp game, TextureAtlas atlas, String itemName, int x, int y, float frameLength, int nRepeat){
		this._game = game;
		this._x = x;
		this._y = y;
		this.skeleton = Arrays.asList(atlas.createSprites(itemName).toArray(Sprite.class));
		for(int i=0;i<this.skeleton.size();i++)
			this.skeleton.get(i).setPosition(_x, _y);
		this._frameLength =frameLength;
		this.nRepeat = nRepeat;
	}
	
	public ImageSprite(PikachuApp game, TextureAtlas atlas, String itemName, int x, int y,List<Float> lstFrameLength){
		this._game = game;
		this._x = x;
		this._y = y;
		this.skeleton = Arrays.asList(atlas.createSprites(itemName).toArray(Sprite.class));
		for(int i=0;i<this.skeleton.size();i++)
			this.skeleton.get(i).setPosition(_x, _y);
		this._lstFrameLength=lstFrameLength;
		// The list is read by frame index, so it needs at least as many entries as there are
		// sprites.
		this._frameLength =_lstFrameLength.get(currentFrame);
		this.nRepeat = 999999;
	}
	
	@Override
	public void render() {
		SpriteBatch batch = _game.getSpriteBatch();
		animationElapsed += Gdx.graphics.getDeltaTime();
		// A loop, not an if, so a long delta skips several frames: with length 0.1 and 0.35
		// elapsed, three frames advance and 0.05 carries over. Frame lengths must be positive, or
		// this never ends.
		while (animationElapsed > _frameLength) {
			animationElapsed -= _frameLength;
			if (currentFrame == skeleton.size()-1){
				currentFrame = 0;			
				nRepeat--;
			}
			else
				currentFrame++;	
			if(this._lstFrameLength!=null)
				this._frameLength =_lstFrameLength.get(currentFrame);
		}
		this.skeleton.get(currentFrame).draw(batch);
	}

	@Override
	public boolean isFinish() {
		return (nRepeat<=0);
	}

	@Override
	public void setPosition(int x, int y) {
		this._x = x;
		this._y = y;
		for(int i=0;i<this.skeleton.size();i++)
			this.skeleton.get(i).setPosition(_x, _y);
	}
	
	public void setSize(int width, int height){
		for(int i=0;i<this.skeleton.size();i++)
			this.skeleton.get(i).setSize(width,height);
	}
	
	public void rotate(float angle){
		for(int i=0;i<this.skeleton.size();i++){
			// Origin 0,0 makes each sprite turn about its corner at the set position rather than
			// its centre.
			this.skeleton.get(i).setOrigin(0,0);
			this.skeleton.get(i).setRotation(angle);
		}
	}
	
	/**
	 * Changes the texture region's height, so how much of the texture is shown, not the drawn size
	 * set by setSize.
	 */
	public void setRegionHeight(int height){
		for(int i=0;i<this.skeleton.size();i++){
			this.skeleton.get(i).setRegionHeight(height);
		}
	}
	
	public void setRegionWidth(int width){
		for(int i=0;i<this.skeleton.size();i++){
			this.skeleton.get(i).setRegionWidth(width);
		}
	}
	
	public void setRepeatTime(int repeatNum)
	{
		this.nRepeat = repeatNum;
	}
}
