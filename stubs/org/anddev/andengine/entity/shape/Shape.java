/*
 * Stand-in for the 2D game engine's shape (org.anddev.andengine): a sized entity; its touch area is
 * its rectangle, scaled about its centre, in scene coordinates.
 */
package org.anddev.andengine.entity.shape;

import org.anddev.andengine.entity.Entity;
import org.anddev.andengine.input.touch.TouchEvent;

public abstract class Shape extends Entity implements IShape {
	protected float mWidth, mHeight;

	public Shape(final float pX, final float pY, final float pWidth, final float pHeight) {
		super(pX, pY);
		this.mWidth = pWidth;
		this.mHeight = pHeight;
	}

	public float getWidth() {
		return this.mWidth;
	}

	public float getHeight() {
		return this.mHeight;
	}

	public void setWidth(final float pWidth) {
		this.mWidth = pWidth;
	}

	public void setHeight(final float pHeight) {
		this.mHeight = pHeight;
	}

	/**
	 * Empty in this stub; the engine's Shape keeps both blend factors and uses them when drawing.
	 */
	public void setBlendFunction(final int pSourceBlendFunction, final int pDestinationBlendFunction) {
	}

	/**
	 * Only scale about the centre counts here; the engine tests the point against the shape's full
	 * transform, rotation included.
	 */
	public boolean contains(final float pX, final float pY) {
		final float left = this.getSceneX() + this.mWidth * (1 - this.mScale) / 2;
		final float top = this.getSceneY() + this.mHeight * (1 - this.mScale) / 2;
		return pX >= left && pX <= left + this.mWidth * this.mScale && pY >= top && pY <= top + this.mHeight * this.mScale;
	}

	public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
		return false;
	}
}
