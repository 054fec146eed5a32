/*
 * Stand-in for the 2D game engine's endless loop of a modifier (org.anddev.andengine).
 */
package org.anddev.andengine.entity.modifier;

import org.anddev.andengine.entity.IEntity;

public class LoopEntityModifier extends EntityModifier {
	private final IEntityModifier mModifier;

	public LoopEntityModifier(final IEntityModifier pModifier) {
		super(Float.POSITIVE_INFINITY, null);
		this.mModifier = pModifier;
	}

	@Override
	protected float onAdvance(final float pSecondsElapsed, final IEntity pItem) {
		// Unlike the engine's loop, leftover time is dropped here rather than spent on the next
		// round.
		this.mModifier.onUpdate(pSecondsElapsed, pItem);
		if (this.mModifier.isFinished()) {
			this.mModifier.reset();
		}
		return pSecondsElapsed;
	}

	@Override
	public void reset() {
		super.reset();
		this.mModifier.reset();
	}
}
