/*
 * Declares the callbacks that a concrete game must supply: a dialog with a finished flag, sprite
 * reloading, ray-cast fixture reporting, scene touch handling and a per-update step.
 */
package zh.wang.android.game.BladeMaster;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Fixture;

import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.input.touch.TouchEvent;

public abstract class GameManager {
	protected abstract void onCreateDialog(boolean isFinish);

	protected abstract void onReloadSprite();

	/**
	 * The float result follows the Box2D ray-cast callback convention, where the returned fraction
	 * decides how the ray continues.
	 */
	protected abstract float onReportRayFixture(Fixture fixture, Vector2 point, Vector2 normal, float fraction);

	protected abstract boolean onSceneTouchEvent(Scene pScene, TouchEvent pSceneTouchEvent);

	protected abstract void onUpdate();
}
