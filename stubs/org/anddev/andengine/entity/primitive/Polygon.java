/*
 * Stand-in for the 2D game engine's textured polygon (org.anddev.andengine): triangle vertices
 * relative to its position and the region that fills them.
 */
package org.anddev.andengine.entity.primitive;

import org.anddev.andengine.entity.shape.Shape;
import org.anddev.andengine.opengl.texture.region.PolygonTextureRegion;

public class Polygon extends Shape {
	private final float[] mVertices;
	private PolygonTextureRegion mPolygonTextureRegion;

	public Polygon(final float pX, final float pY, final float[] pVertices, final PolygonTextureRegion pPolygonTextureRegion) {
		super(pX, pY, 0, 0);
		this.mVertices = pVertices;
		this.mPolygonTextureRegion = pPolygonTextureRegion;
	}

	public float[] getVertices() {
		return this.mVertices;
	}

	public void setPolygonTextureRegion(final PolygonTextureRegion pPolygonTextureRegion) {
		this.mPolygonTextureRegion = pPolygonTextureRegion;
	}

	public void disposeBuffer() {
	}
}
