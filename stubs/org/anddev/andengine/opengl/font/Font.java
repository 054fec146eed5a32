/*
 * Stand-in for the 2D game engine's font (org.anddev.andengine): a typeface at a size, used to
 * measure text.
 */
package org.anddev.andengine.opengl.font;

import android.graphics.Paint;
import android.graphics.Typeface;

public class Font {
	private final Paint mPaint = new Paint();
	private final float mSize;

	public Font(final Typeface pTypeface, final float pSize, final boolean pAntiAlias, final int pColor) {
		this.mSize = pSize;
		this.mPaint.setTypeface(pTypeface);
		this.mPaint.setTextSize(pSize);
		this.mPaint.setAntiAlias(pAntiAlias);
		this.mPaint.setColor(pColor);
	}

	public synchronized float getStringWidth(final String pText) {
		return this.mPaint.measureText(pText);
	}

	/**
	 * Line height is the text size here; AndEngine takes it from the font's ascent and descent.
	 */
	public float getLineHeight() {
		return this.mSize;
	}
}
