/*
 * Stand-in for the 2D game engine's texture manager (org.anddev.andengine): keeps the set of
 * loaded atlases; nothing goes to a GPU.
 */
package org.anddev.andengine.opengl.texture;

import java.util.HashSet;
import java.util.Set;

import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;

public class TextureManager {
	private final Set<BitmapTextureAtlas> mLoaded = new HashSet<BitmapTextureAtlas>();

	public synchronized boolean loadTexture(final BitmapTextureAtlas pTexture) {
		return this.mLoaded.add(pTexture);
	}

	public void loadTextures(final BitmapTextureAtlas... pTextures) {
		for (final BitmapTextureAtlas texture : pTextures) {
			this.loadTexture(texture);
		}
	}

	public synchronized boolean unloadTexture(final BitmapTextureAtlas pTexture) {
		return this.mLoaded.remove(pTexture);
	}

	public void unloadTextures(final BitmapTextureAtlas... pTextures) {
		for (final BitmapTextureAtlas texture : pTextures) {
			this.unloadTexture(texture);
		}
	}
}
