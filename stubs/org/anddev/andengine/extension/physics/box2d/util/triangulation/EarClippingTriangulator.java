/*
 * Stand-in for the 2D game engine's ear-clipping triangulator (org.anddev.andengine Box2D
 * extension): hands on to libgdx's EarClippingTriangulator and returns a new vector for every corner.
 */
package org.anddev.andengine.extension.physics.box2d.util.triangulation;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.ShortArray;

import java.util.ArrayList;
import java.util.List;

public class EarClippingTriangulator implements ITriangulationAlgoritm {
	private final com.badlogic.gdx.math.EarClippingTriangulator mTriangulator = new com.badlogic.gdx.math.EarClippingTriangulator();

	public List<Vector2> computeTriangles(final List<Vector2> pVertices) {
		final float[] coordinates = new float[pVertices.size() * 2];
		for (int i = 0; i < pVertices.size(); i++) {
			coordinates[2 * i] = pVertices.get(i).x;
			coordinates[2 * i + 1] = pVertices.get(i).y;
		}
		final ShortArray indices = this.mTriangulator.computeTriangles(coordinates);
		final List<Vector2> triangles = new ArrayList<Vector2>(indices.size);
		for (int i = 0; i < indices.size; i++) {
			triangles.add(pVertices.get(indices.get(i)).cpy());
		}
		return triangles;
	}
}
