/*
 * Stand-in for the 2D game engine's rotation modifier (org.anddev.andengine), in degrees.
 */
package org.anddev.andengine.entity.modifier;

import org.anddev.andengine.entity.IEntity;

public class RotationModifier extends EntityModifier {
	private final float mFrom, mTo;

	public RotationModifier(final float pDuration, final float pFromRotation, final float pToRotation) {
		super(pDuration, null);
		this.mFrom = pFromRotation;
		this.mTo = pToRotation;
	}

	@Override
	protected void onProgress(final IEntity pItem, final float pPercentage) {
		pItem.setRotation(this.mFrom + (this.mTo - this.mFrom) * pPercentage);
	}
}
