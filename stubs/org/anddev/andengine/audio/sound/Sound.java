/*
 * Stand-in for the 2D game engine's sound effect (org.anddev.andengine): counts its plays; no audio
 * device is used.
 */
package org.anddev.andengine.audio.sound;

public class Sound {
	private int mPlayCount;
	private boolean mReleased;

	public void play() {
		if (!this.mReleased) {
			this.mPlayCount++;
		}
	}

	public int getPlayCount() {
		return this.mPlayCount;
	}

	public void release() {
		this.mReleased = true;
	}
}
