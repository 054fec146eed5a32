/*
 * Stand-in for the 2D game engine's menu scene (org.anddev.andengine): a plain scene.
 */
package org.anddev.andengine.entity.scene.menu;

import org.anddev.andengine.entity.scene.Scene;

public class MenuScene extends Scene {
	public MenuScene() {
	}
}
