/*
 * Stand-in for the 2D game engine's physics constants (org.anddev.andengine Box2D extension).
 */
package org.anddev.andengine.extension.physics.box2d.util.constants;

public interface PhysicsConstants {
	/** Pixels in a metre of the physics world. */
	float PIXEL_TO_METER_RATIO_DEFAULT = 32.0f;
}
