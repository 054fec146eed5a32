/*
 * Stand-in for the 2D game engine's music track (org.anddev.andengine): keeps whether it plays; no
 * audio device is used.
 */
package org.anddev.andengine.audio.music;

public class Music {
	private boolean mPlaying, mLooping;

	public void play() {
		this.mPlaying = true;
	}

	public void resume() {
		this.mPlaying = true;
	}

	public void pause() {
		this.mPlaying = false;
	}

	public boolean isPlaying() {
		return this.mPlaying;
	}

	public void setLooping(final boolean pLooping) {
		this.mLooping = pLooping;
	}
}
