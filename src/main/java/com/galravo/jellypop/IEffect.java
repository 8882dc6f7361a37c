/*
 * Contract for per-frame effects: rendered, polled for completion, repositioned.
 */
package com.galravo.jellypop;

public interface IEffect {
	
	void render();
	
	boolean isFinish();
	
	void setPosition(int x,int y);
}
