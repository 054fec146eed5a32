/*
 * Stand-in for the 2D game engine's camera (org.anddev.andengine): the visible rectangle of the
 * world.
 */
package org.anddev.andengine.engine.camera;

public class Camera {
	private final float mX, mY, mWidth, mHeight;

	public Camera(final float pX, final float pY, final float pWidth, final float pHeight) {
		this.mX = pX;
		this.mY = pY;
		this.mWidth = pWidth;
		this.mHeight = pHeight;
	}

	public float getWidth() {
		return this.mWidth;
	}

	public float getHeight() {
		return this.mHeight;
	}

	public float getCenterX() {
		return this.mX + this.mWidth / 2;
	}

	public float getCenterY() {
		return this.mY + this.mHeight / 2;
	}
}
