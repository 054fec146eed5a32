/*
 * Shows a blinking "now loading" image while the activity's game resources load on a background
 * thread, then switches the engine to the main menu scene. onLoadResources builds a 512x128 atlas
 * holding one region at its origin and hands it to the texture manager. onLoadScene builds the
 * sprite from that region, so it must run after onLoadResources. The background task calls the
 * activity's loadResources, and when it finishes it posts the scene change to the engine's update
 * thread.
 */
package zh.wang.android.game.BladeMaster;

import android.os.AsyncTask;

import org.anddev.andengine.entity.modifier.AlphaModifier;
import org.anddev.andengine.entity.modifier.LoopEntityModifier;
import org.anddev.andengine.entity.modifier.SequenceEntityModifier;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.opengl.texture.TextureOptions;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.ui.activity.BaseGameActivity;

import zh.wang.android.andengine.helper.BaseScene;

public class SplashScene extends BaseScene {
    private BitmapTextureAtlas mBitmapTextureAtlasOthers;
    private TextureRegion mTextureRegionNowLoading;
    private Sprite mSpriteNowLoading;
    /**
     * Each cycle fades from opaque to transparent over 0.5 s and back over 0.5 s, so one blink
     * takes 1 s and repeats without end.
     */
    private final LoopEntityModifier entityModifier = new LoopEntityModifier(
                    new SequenceEntityModifier(
                            new AlphaModifier(0.5f, 1.0f, 0.0f),
                            new AlphaModifier(0.5f, 0.0f, 1.0f)
                    )
    );
    private MainActivity andEngineActivity;

    public SplashScene(BaseGameActivity activity)
    {
        super(activity);
        // Any activity other than a MainActivity throws ClassCastException here, because the
        // loader later needs its loadResources and mSceneMainMenu.
        andEngineActivity = (MainActivity) activity;
    }

    @Override
    public void loadTextures() {

    }

    @Override
    public void unloadTextures() {

    }

    @Override
    public void onChangeScene(BaseScene prevScene) {

    }

    @Override
    public void onLoadResources() {
        // 创建位图纹理图集
        mBitmapTextureAtlasOthers = new BitmapTextureAtlas(512, 128, TextureOptions.BILINEAR);

        // Crop: 是指从大图片中截取其中一块小图片，then: loadTextures按需要载入到内存中
        mTextureRegionNowLoading = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mBitmapTextureAtlasOthers, context, "text_now_loading.png", 0, 0);

        mEngine.getTextureManager().loadTextures(mBitmapTextureAtlasOthers);
    }

    @Override
    public void onLoadScene() {
        // With width 256, the sprite spans x from 112 to 368.
        mSpriteNowLoading = new Sprite(112.0f, 375.0f, mTextureRegionNowLoading);
        mSpriteNowLoading.setWidth(256.0f);
        mSpriteNowLoading.setHeight(50.0f);
        attachChild(mSpriteNowLoading);

        mSpriteNowLoading.registerEntityModifier(entityModifier);

        // 在后台载入游戏资源，完成后切换到主菜单
        AsyncResourcesLoader andEngineAsyncTask = new AsyncResourcesLoader();
        andEngineAsyncTask.execute();
    }

    @Override
    public void onLoadComplete() {

    }

    private class AsyncResourcesLoader extends AsyncTask<Void, Void, Void> {
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Void doInBackground(Void... params) {
            // Runs on a background worker thread while the splash sprite keeps blinking on the
            // engine's thread.
            andEngineActivity.loadResources();
            return null;
        }

        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // onPostExecute runs on the UI thread, so the scene swap is queued to the engine's
            // update thread rather than done here.
            mEngine.runOnUpdateThread(new Runnable() {
                @Override
                public void run() {
                    mEngine.setScene(andEngineActivity.mSceneMainMenu);
                }
            });
        }
    }

}
