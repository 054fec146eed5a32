/*
 * Shows an in-game pause overlay: a translucent black rectangle over the whole camera with three
 * 100-by-100 buttons, for play, restart and stage select, drawn from one texture atlas. Each
 * button passes every touch to its colour animator and acts only when the finger lifts. The
 * isDisplaying flag is read and written from outside through the activity's mSceneMenuBoard
 * reference. The show and hide methods keep that flag in step with starting or stopping the game
 * scene.
 */
package zh.wang.android.game.BladeMaster;

import org.anddev.andengine.entity.primitive.Rectangle;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.opengl.texture.TextureOptions;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.ui.activity.BaseGameActivity;

import zh.wang.android.andengine.helper.BaseScene;
import zh.wang.android.andengine.helper.SpriteColorAnimator;
import zh.wang.android.tools.AdUtils;

/*************************************************************
 * menu scene (in-Game) 
 ************************************************************/

public class MenuBoardScene extends BaseScene {
	// ===========================================================
	// Fields
	// ===========================================================
	private BitmapTextureAtlas mBitmapTextureAtlas;

	private Rectangle mRectangleFullScene;

	private Sprite mSpriteReturnToStageSelectButton;
	private TextureRegion mTextureRegionReturnToStageSelectButton;

	/**
	 * This field is public, unlike the other button sprites, so code outside this class can reach
	 * the play button.
	 */
	public Sprite mSpritePlayButton;
	private TextureRegion mTextureRegionPlayButton;

	private Sprite mSpriteGameRestartButton;
	private TextureRegion mTextureRegionGameRestartButton;

	public boolean isDisplaying = false;

	/**
	 * Field initialisers run after the superclass constructor returns, so this reads whatever
	 * mBaseGameActivity holds at that point. The cast throws a ClassCastException if the activity
	 * is not a MainActivity.
	 */
	private MainActivity andEngineActivity = (MainActivity) mBaseGameActivity;

	private SpriteColorAnimator mAnimatorPlayButton;
	private SpriteColorAnimator mAnimatorStageSelectButton;
	private SpriteColorAnimator mAnimatorGameRestartButton;

	public MenuBoardScene(BaseGameActivity baseGameActivity) {
		super(baseGameActivity);
	}

	@Override
	public void loadTextures() {
	}

	@Override
	public void onLoadResources() {
		createModifier();

		// The scene draws no background of its own, so only the 0.75-alpha rectangle dims whatever
		// lies beneath it.
		setBackgroundEnabled(false);

		mRectangleFullScene = new Rectangle(0, 0, MainActivity.CAMERA_WIDTH, MainActivity.CAMERA_HEIGHT);

		mRectangleFullScene.setColor(0, 0, 0, 0.75f);
		attachChild(mRectangleFullScene);

		// A 512-pixel atlas is split into 256-pixel quadrants, with restart at (0,0), stage select
		// at (256,0) and play at (0,256). The atlas is loaded only once all three regions exist.
		mBitmapTextureAtlas = new BitmapTextureAtlas(512, 512, TextureOptions.BILINEAR_PREMULTIPLYALPHA);

		// Game Restart Button
		mTextureRegionGameRestartButton = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mBitmapTextureAtlas,
				context, "game_restart_button.png", 0, 0);
		
		// The three columns are 120 apart, and all buttons share one row at y 200: play sits left,
		// restart in the middle and stage select on the right.
		final float l1_x = 70;
		final float l2_x = 190;
		final float l3_x = 310;
		final float y = 200;
		
		mSpriteGameRestartButton = new Sprite(l2_x, y, mTextureRegionGameRestartButton) {
			@Override
			public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX,
					final float pTouchAreaLocalY) {
				// Every touch action, including down and move, is forwarded so the animator can
				// react before the release.
				mAnimatorGameRestartButton.setpSceneTouchEvent(pSceneTouchEvent);
				mAnimatorGameRestartButton.activate();

				if (pSceneTouchEvent.isActionUp()) {

					if (MainActivity.isSoundOn) {
						andEngineActivity.mSoundClickIn.play();
					}

					// On release, the menu flag and the star count are reset before the new game
					// is loaded. The game scene is then shown, so play starts with zero stars.
					andEngineActivity.mSceneMenuBoard.isDisplaying = false;
					GameScene.CURRENT_STAR = 0;
					andEngineActivity.mSceneGame.loadNewGame(false);
					andEngineActivity.loadScene(andEngineActivity.mSceneGame);

					//hide the ad view
					AdUtils.detachAdView(andEngineActivity);
				}

				// Returning true marks the touch as handled for every action, not just the
				// release.
				return true;
			}
		};
		
		// Width and height fix the on-screen size at 100 whatever the size of the texture region.
		mSpriteGameRestartButton.setWidth(100);
		mSpriteGameRestartButton.setHeight(100);
		

		// The animator must exist before the touch area is registered, because the touch handler
		// dereferences it on the first touch.
		mAnimatorGameRestartButton = new SpriteColorAnimator(mSpriteGameRestartButton, 1.1f);
		registerTouchArea(mSpriteGameRestartButton);

		// Stage Select Button
		mTextureRegionReturnToStageSelectButton = BitmapTextureAtlasTextureRegionFactory.createFromAsset(
				mBitmapTextureAtlas, context, "return_to_stage_select_button.png", 256, 0);
		mSpriteReturnToStageSelectButton = new Sprite(l3_x, y, mTextureRegionReturnToStageSelectButton) {
			@Override
			public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX,
					final float pTouchAreaLocalY) {
				// This handler follows the same forward-then-act-on-release pattern as the restart
				// button.
				mAnimatorStageSelectButton.setpSceneTouchEvent(pSceneTouchEvent);
				mAnimatorStageSelectButton.activate();

				if (pSceneTouchEvent.isActionUp()) {

					if (MainActivity.isSoundOn) {
						andEngineActivity.mSoundClickIn.play();
					}

					// hide menu
					hideMenuAndReturn();

					//load stage select scene
					back();
					// The game is stopped and the menu hidden first; then the stage icons are
					// refreshed before the stage select scene becomes current.
					andEngineActivity.mSceneStageSelect.reloadStageIcons();
					andEngineActivity.loadScene(andEngineActivity.mSceneStageSelect);

					// Unlike the other two buttons, which detach the ad view, this one toggles it
					// when returning to stage select.
					AdUtils.toggleAdview(andEngineActivity);

					//memory management
					System.gc();
				}

				return true;
			}
		};

		mSpriteReturnToStageSelectButton.setWidth(100);
		mSpriteReturnToStageSelectButton.setHeight(100);

		mAnimatorStageSelectButton = new SpriteColorAnimator(mSpriteReturnToStageSelectButton, 1.1f);
		registerTouchArea(mSpriteReturnToStageSelectButton);

		// Play Button
		mTextureRegionPlayButton = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mBitmapTextureAtlas,
				context, "play_button.png", 0, 256);
		mSpritePlayButton = new Sprite(l1_x, y, mTextureRegionPlayButton) {
			@Override
			public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX,
					final float pTouchAreaLocalY) {
				mAnimatorPlayButton.setpSceneTouchEvent(pSceneTouchEvent);
				mAnimatorPlayButton.activate();

				if (pSceneTouchEvent.isActionUp()) {

					if (MainActivity.isSoundOn) {
						andEngineActivity.mSoundClickIn.play();
					}

					// The game scene is restarted before back() runs, so gameplay resumes as the
					// overlay leaves.
					hideMenuAndResumeGame();
					back();
					
					//hide adview
					AdUtils.detachAdView(andEngineActivity);
				}

				return true;
			}
		};

		mSpritePlayButton.setWidth(100);
		mSpritePlayButton.setHeight(100);

		mAnimatorPlayButton = new SpriteColorAnimator(mSpritePlayButton, 1.1f);
		registerTouchArea(mSpritePlayButton);

		mEngine.getTextureManager().loadTexture(mBitmapTextureAtlas);

		attachChild(mSpriteGameRestartButton);
		attachChild(mSpriteReturnToStageSelectButton);
		attachChild(mSpritePlayButton);
	}

	private void createModifier() {

	}

	@Override
	public void onLoadScene() {

	}

	@Override
	public void unloadTextures() {

	}

	@Override
	public void onChangeScene(BaseScene newScene) {

	}

	@Override
	public void onLoadComplete() {
	}

	/**
	 * This only clears the flag and restarts the engine if it is stopped; no animation is run
	 * here.
	 */
	public void startMenuHideAnimation() {
		isDisplaying = false;

		if (!mEngine.isRunning()) {
			mEngine.start();
		}
	}

	/**
	 * hideMenuAndResumeGame and displayMenuAndStopGame are the paired pause and resume transitions
	 * for the game scene.
	 */
	public void hideMenuAndResumeGame() {
		isDisplaying = false;

		andEngineActivity.mSceneGame.setGameSceneStart();
	}

	public void displayMenuAndStopGame() {
		isDisplaying = true;

		andEngineActivity.mSceneGame.setGameSceneStop();
	}

	/**
	 * The menu hides while the game stays stopped, which is used when leaving the game for stage
	 * select.
	 */
	public void hideMenuAndReturn() {
		isDisplaying = false;

		andEngineActivity.mSceneGame.setGameSceneStop();
	}
}
