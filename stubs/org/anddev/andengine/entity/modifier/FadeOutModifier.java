/*
 * Stand-in for the 2D game engine's fade-out (org.anddev.andengine): alpha 1 to 0.
 */
package org.anddev.andengine.entity.modifier;

public class FadeOutModifier extends AlphaModifier {
	public FadeOutModifier(final float pDuration) {
		super(pDuration, 1, 0);
	}
}
