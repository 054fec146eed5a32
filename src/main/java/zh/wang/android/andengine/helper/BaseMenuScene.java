/*
 * Abstract base for menu scenes. It caches the game activity, its engine and its application
 * context at construction so that subclasses can use them. Subclasses fill in hooks for loading
 * resources, building the scene and reacting once loading is done.
 */
package zh.wang.android.andengine.helper;

import android.content.Context;

import org.anddev.andengine.engine.Engine;
import org.anddev.andengine.entity.scene.menu.MenuScene;
import org.anddev.andengine.ui.activity.BaseGameActivity;

public abstract class BaseMenuScene extends MenuScene {

	public BaseMenuScene(BaseGameActivity baseGameActivity) {
		super();
		this.mBaseGameActivity = baseGameActivity;
		this.mEngine = this.mBaseGameActivity.getEngine();
		this.context = mBaseGameActivity.getApplicationContext();
	}

	protected BaseGameActivity mBaseGameActivity;
	protected Engine mEngine;
	protected Context context;

	// 装载资源
	public abstract void onLoadResources();

	// 初始化场景
	public abstract void onLoadScene();

	// 资源加载已完成
	public abstract void onLoadComplete();

}
