/*
 * Stand-in for the 2D game engine's line (org.anddev.andengine): a segment between two points.
 */
package org.anddev.andengine.entity.primitive;

import org.anddev.andengine.entity.shape.Shape;

public class Line extends Shape {
	public Line(final float pX1, final float pY1, final float pX2, final float pY2, final float pLineWidth) {
		super(pX1, pY1, 0, 0);
		// The line width is ignored here, unlike in the engine.
		this.setPosition(pX1, pY1, pX2, pY2);
	}

	public void setPosition(final float pX1, final float pY1, final float pX2, final float pY2) {
		this.setPosition(pX1, pY1);
		this.mWidth = pX2 - pX1;
		this.mHeight = pY2 - pY1;
	}
}
