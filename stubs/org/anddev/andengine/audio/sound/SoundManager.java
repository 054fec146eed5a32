/*
 * Stand-in for the 2D game engine's sound manager (org.anddev.andengine).
 */
package org.anddev.andengine.audio.sound;

public class SoundManager {
}
