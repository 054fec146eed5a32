/*
 * Stand-in for the 2D game engine's timed entity modifier (org.anddev.andengine): runs for its
 * duration, tells its listener when it starts and finishes, and applies onProgress in between.
 */
package org.anddev.andengine.entity.modifier;

import org.anddev.andengine.entity.IEntity;

public abstract class EntityModifier implements IEntityModifier {
	protected final float mDuration;
	protected float mSecondsElapsed;
	private boolean mStarted, mFinished, mRemoveWhenFinished = true;
	private final IEntityModifierListener mListener;

	protected EntityModifier(final float pDuration, final IEntityModifierListener pListener) {
		this.mDuration = pDuration;
		this.mListener = pListener;
	}

	public float onUpdate(final float pSecondsElapsed, final IEntity pItem) {
		if (this.mFinished) {
			return 0;
		}
		if (!this.mStarted) {
			this.mStarted = true;
			this.onStarted(pItem);
			if (this.mListener != null) {
				this.mListener.onModifierStarted(this, pItem);
			}
		}
		final float used = this.onAdvance(pSecondsElapsed, pItem);
		if (this.mFinished && this.mListener != null) {
			this.mListener.onModifierFinished(this, pItem);
		}
		return used;
	}

	/** Moves time on by at most the seconds left; the default applies onProgress. */
	protected float onAdvance(final float pSecondsElapsed, final IEntity pItem) {
		final float used = Math.min(pSecondsElapsed, this.mDuration - this.mSecondsElapsed);
		this.mSecondsElapsed += used;
		this.onProgress(pItem, this.mDuration <= 0 ? 1 : this.mSecondsElapsed / this.mDuration);
		this.mFinished = this.mSecondsElapsed >= this.mDuration;
		return used;
	}

	protected void onStarted(final IEntity pItem) {
	}

	protected void onProgress(final IEntity pItem, final float pPercentage) {
	}

	protected void setFinished(final boolean pFinished) {
		this.mFinished = pFinished;
	}

	public boolean isFinished() {
		return this.mFinished;
	}

	public void reset() {
		this.mSecondsElapsed = 0;
		this.mStarted = false;
		this.mFinished = false;
	}

	public float getDuration() {
		return this.mDuration;
	}

	public boolean isRemoveWhenFinished() {
		return this.mRemoveWhenFinished;
	}

	public void setRemoveWhenFinished(final boolean pRemoveWhenFinished) {
		this.mRemoveWhenFinished = pRemoveWhenFinished;
	}
}
