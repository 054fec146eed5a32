/*
 * Stand-in for the 2D game engine's sine in-out easing (org.anddev.andengine).
 */
package org.anddev.andengine.util.modifier.ease;

public class EaseSineInOut {
	private static final EaseSineInOut INSTANCE = new EaseSineInOut();

	public static EaseSineInOut getInstance() {
		return INSTANCE;
	}

	public float getPercentage(final float pSecondsElapsed, final float pDuration) {
		return (float) (0.5 - 0.5 * Math.cos(Math.PI * pSecondsElapsed / pDuration));
	}
}
