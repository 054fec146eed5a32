/*
 * Abstract base for game scenes. It caches the activity, engine and application context, and
 * declares hooks for loading resources, building the scene, finishing loading, switching scene,
 * and loading or unloading textures. While mSceneNew is set, each draw renders that scene first
 * and then this one on top of it.
 */
package zh.wang.android.andengine.helper;

import android.content.Context;

import javax.microedition.khronos.opengles.GL10;

import org.anddev.andengine.engine.Engine;
import org.anddev.andengine.engine.camera.Camera;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.ui.activity.BaseGameActivity;

public abstract class BaseScene extends Scene {

	public BaseScene(BaseGameActivity baseGameActivity) {
		super();
		this.mBaseGameActivity = baseGameActivity;
		this.mEngine = this.mBaseGameActivity.getEngine();
		this.context = mBaseGameActivity.getApplicationContext();
	}

	protected BaseGameActivity mBaseGameActivity;
	protected Engine mEngine;
	protected Context context;

	/**
	 * This is the scene being switched to; while it is null, only this scene's own content is
	 * drawn.
	 */
	protected Scene mSceneNew;

	@Override
	public void onManagedDraw(GL10 pGL, Camera pCamera) {
		if (mSceneNew != null) {// 要跳到另一个场景？
			// 直到新资源加载完毕，才画出另一个场景
			mSceneNew.onDraw(pGL, pCamera);
		}
		// 画出该场景上的内容
		super.onManagedDraw(pGL, pCamera);
	}


	// 装载资源
	public abstract void onLoadResources();

	// 初始化场景
	public abstract void onLoadScene();

	// 资源加载已完成
	public abstract void onLoadComplete();

	// 地图改变
	public abstract void onChangeScene(BaseScene mScene);

	// 载入基本纹理
	public abstract void loadTextures();
	// 卸载基本纹理
	public abstract void unloadTextures();

}
