/*
 * Stand-in for the 2D game engine's modifier type (org.anddev.andengine): a change over time to an
 * item. onUpdate returns the seconds it used, so a sequence hands the rest to the next modifier.
 */
package org.anddev.andengine.util.modifier;

public interface IModifier<T> {
	float onUpdate(float pSecondsElapsed, T pItem);

	boolean isFinished();

	void reset();

	float getDuration();

	boolean isRemoveWhenFinished();

	void setRemoveWhenFinished(boolean pRemoveWhenFinished);
}
