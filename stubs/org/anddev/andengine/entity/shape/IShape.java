/*
 * Stand-in for the 2D game engine's shape type (org.anddev.andengine): an entity with a size that
 * can be touched.
 */
package org.anddev.andengine.entity.shape;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.scene.Scene;

public interface IShape extends IEntity, Scene.ITouchArea {
	float getWidth();

	float getHeight();
}
