/*
 * Stand-in for the 2D game engine's alpha modifier (org.anddev.andengine).
 */
package org.anddev.andengine.entity.modifier;

import org.anddev.andengine.entity.IEntity;

public class AlphaModifier extends EntityModifier {
	private final float mFrom, mTo;

	public AlphaModifier(final float pDuration, final float pFromAlpha, final float pToAlpha) {
		super(pDuration, null);
		this.mFrom = pFromAlpha;
		this.mTo = pToAlpha;
	}

	@Override
	protected void onProgress(final IEntity pItem, final float pPercentage) {
		pItem.setAlpha(this.mFrom + (this.mTo - this.mFrom) * pPercentage);
	}
}
