/*
 * Stand-in for the 2D game engine's triangulation type (org.anddev.andengine Box2D extension).
 */
package org.anddev.andengine.extension.physics.box2d.util.triangulation;

import com.badlogic.gdx.math.Vector2;

import java.util.List;

public interface ITriangulationAlgoritm {
	/** Returns the triangles' corners, three a triangle. */
	List<Vector2> computeTriangles(List<Vector2> pVertices);
}
