/*
 * Stand-in for the 2D game engine's ratio resolution policy (org.anddev.andengine): the largest
 * size in the given room that keeps the ratio.
 */
package org.anddev.andengine.engine.options.resolutionpolicy;

import android.view.View;

public class RatioResolutionPolicy {
	private final float mRatio;

	public RatioResolutionPolicy(final float pWidthRatio, final float pHeightRatio) {
		this.mRatio = pWidthRatio / pHeightRatio;
	}

	/** Returns {width, height} for the measure specs. */
	public int[] measure(final int pWidthMeasureSpec, final int pHeightMeasureSpec) {
		final int width = View.MeasureSpec.getSize(pWidthMeasureSpec);
		final int height = View.MeasureSpec.getSize(pHeightMeasureSpec);
		if (width < height * this.mRatio) {
			return new int[] { width, Math.round(width / this.mRatio) };
		}
		return new int[] { Math.round(height * this.mRatio), height };
	}
}
