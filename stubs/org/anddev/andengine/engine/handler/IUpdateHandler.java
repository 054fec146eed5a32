/*
 * Stand-in for the 2D game engine's update handler (org.anddev.andengine): run once a tick.
 */
package org.anddev.andengine.engine.handler;

public interface IUpdateHandler {
	void onUpdate(float pSecondsElapsed);

	void reset();
}
