/*
 * Stand-in for the 2D game engine's fade-in (org.anddev.andengine): alpha 0 to 1.
 */
package org.anddev.andengine.entity.modifier;

public class FadeInModifier extends AlphaModifier {
	public FadeInModifier(final float pDuration) {
		super(pDuration, 0, 1);
	}
}
