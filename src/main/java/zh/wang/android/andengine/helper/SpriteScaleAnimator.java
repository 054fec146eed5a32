/*
 * Darkens a sprite to half brightness when it is pressed and restores full brightness on release
 * or move, with the same color steps as SpriteColorAnimator and no scaling. The caller stores the
 * touch event with setpSceneTouchEvent before each call to activate.
 */
package zh.wang.android.andengine.helper;

import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.input.touch.TouchEvent;

public class SpriteScaleAnimator {
	boolean isPressed;
	float factor;
	Sprite sprite;
	float localX, localY;
	TouchEvent pSceneTouchEvent;

	public SpriteScaleAnimator(Sprite sprite, float factor) {
		this.sprite = sprite;
		this.factor = factor;
		isPressed = false;
	}

	public void setSprite(Sprite sprite) {
		this.sprite = sprite;
	}

	public TouchEvent getpSceneTouchEvent() {
		return pSceneTouchEvent;
	}

	public void setpSceneTouchEvent(TouchEvent pSceneTouchEvent) {
		this.pSceneTouchEvent = pSceneTouchEvent;
	}

	public float getLocalX() {
		return localX;
	}

	public void setLocalX(float localX) {
		this.localX = localX;
	}

	public float getLocalY() {
		return localY;
	}

	public void setLocalY(float localY) {
		this.localY = localY;
	}

	/**
	 * Reads the stored event's action. Down dims the sprite, while up or move restores it;
	 * isPressed keeps repeated events of the same kind from setting the color again.
	 */
	public void activate() {
		switch (pSceneTouchEvent.getAction()) {
		case TouchEvent.ACTION_DOWN:
			if (!isPressed) {
				sprite.setColor(0.5f, 0.5f, 0.5f);
				isPressed = true;
			}
			break;
		case TouchEvent.ACTION_UP:
			if (isPressed) {
				sprite.setColor(1.0f, 1.0f, 1.0f);
				isPressed = false;
			}
			break;
		case TouchEvent.ACTION_MOVE:
			if (isPressed) {
				sprite.setColor(1.0f, 1.0f, 1.0f);
				isPressed = false;
			}
			break;
		default:
			break;
		}
	}
}
