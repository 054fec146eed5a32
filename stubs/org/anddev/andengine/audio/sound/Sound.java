/*
 * Stand-in for the 2D game engine's sound effect (org.anddev.andengine): no audio device is used.
 */
package org.anddev.andengine.audio.sound;

public class Sound {
	public void play() {
	}

	public void release() {
	}
}
