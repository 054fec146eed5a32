/*
 * Stand-in for the 2D game engine's frame-rate logger (org.anddev.andengine): counts frames, logs
 * nothing.
 */
package org.anddev.andengine.entity.util;

import org.anddev.andengine.engine.handler.IUpdateHandler;

public class FPSLogger implements IUpdateHandler {
	private int mFrames;

	public void onUpdate(final float pSecondsElapsed) {
		this.mFrames++;
	}

	public void reset() {
		this.mFrames = 0;
	}
}
