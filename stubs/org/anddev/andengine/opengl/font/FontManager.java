/*
 * Stand-in for the 2D game engine's font manager (org.anddev.andengine): nothing to upload.
 */
package org.anddev.andengine.opengl.font;

public class FontManager {
	public void loadFonts(final Font... pFonts) {
	}
}
