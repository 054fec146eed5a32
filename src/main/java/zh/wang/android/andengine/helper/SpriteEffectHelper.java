/*
 * Computes the sprite's center from its position plus half its width and height, applies setScale,
 * subtracts half the width and height read again, and moves the sprite to that point.
 */
package zh.wang.android.andengine.helper;

import org.anddev.andengine.entity.sprite.Sprite;

public class SpriteEffectHelper {
	public static void scaleSprite(Sprite sprite, float scaleFactor) {
		float x = sprite.getX();
		float y = sprite.getY();
		x += sprite.getWidth() / 2;
		y += sprite.getHeight() / 2;
		sprite.setScale(scaleFactor);
		x -= sprite.getWidth() / 2;
		y -= sprite.getHeight() / 2;
		sprite.setPosition(x, y);
	}
}
