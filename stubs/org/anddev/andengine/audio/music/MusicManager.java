/*
 * Stand-in for the 2D game engine's music manager (org.anddev.andengine).
 */
package org.anddev.andengine.audio.music;

public class MusicManager {
}
