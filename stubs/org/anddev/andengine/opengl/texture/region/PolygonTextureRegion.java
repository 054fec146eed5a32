/*
 * Stand-in for the 2D game engine's polygon texture region (org.anddev.andengine): the atlas whose
 * pattern fills a polygon's triangles.
 */
package org.anddev.andengine.opengl.texture.region;

import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;

public class PolygonTextureRegion extends TextureRegion {
	private final float[] mVertices;

	public PolygonTextureRegion(final BitmapTextureAtlas pTexture, final int pX, final int pY, final int pWidth,
			final int pHeight, final float[] pVertices) {
		super(pTexture, pX, pY, pWidth, pHeight);
		this.mVertices = pVertices;
	}

	public float[] getVertices() {
		return this.mVertices;
	}
}
