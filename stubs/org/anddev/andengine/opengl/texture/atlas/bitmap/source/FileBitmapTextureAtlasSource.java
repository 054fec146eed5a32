/*
 * Stand-in for the 2D game engine's image-file texture source (org.anddev.andengine): the size of
 * the image in the file.
 */
package org.anddev.andengine.opengl.texture.atlas.bitmap.source;

import android.graphics.BitmapFactory;

import java.io.File;

public class FileBitmapTextureAtlasSource {
	private final int mWidth, mHeight;

	public FileBitmapTextureAtlasSource(final File pFile) {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(pFile.getAbsolutePath(), options);
		this.mWidth = options.outWidth;
		this.mHeight = options.outHeight;
	}

	public int getWidth() {
		return this.mWidth;
	}

	public int getHeight() {
		return this.mHeight;
	}
}
