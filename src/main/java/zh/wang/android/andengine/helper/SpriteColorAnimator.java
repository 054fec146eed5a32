/*
 * Darkens a sprite while it is pressed and restores it on release or move. The caller stores the
 * current touch event with setpSceneTouchEvent and then calls activate, which reads the event's
 * action.
 */
package zh.wang.android.andengine.helper;

import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.input.touch.TouchEvent;

public class SpriteColorAnimator {
	boolean isPressed;
	float factor;
	Sprite sprite;
	float localX, localY;
	TouchEvent pSceneTouchEvent;

	public SpriteColorAnimator(Sprite sprite, float factor) {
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
	 * A touch event must be set first. Down sets RGB to 0.5, and up or move sets it back to 1.0,
	 * so dragging cancels the dimmed look. isPressed makes each change happen once per press.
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
