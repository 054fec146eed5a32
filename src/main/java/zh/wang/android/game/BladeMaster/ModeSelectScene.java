/*
 * Builds the game-mode menu: five mode buttons, a rule toggle for the third button, a back button,
 * a title and two promotion icons, spread over two pages that the player swipes between.
 * onLoadResources fills the texture regions, onLoadScene builds the sprites and their touch
 * handlers from them, and loadTextures and unloadTextures move the atlases in and out of the
 * engine. A tap on a mode button stores the mode in the activity and in MainActivity's static
 * field, refreshes the stage select scene and switches to it. Swipes slide the paged sprites one
 * camera width at a time, and the shared isIconMoving flag blocks taps and further swipes while
 * they slide. Buttons 3, 4 and 5 stay grey and refuse taps while a lock held in the default
 * preferences is set.
 */
package zh.wang.android.game.BladeMaster;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.badlogic.gdx.math.Vector2;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.modifier.PathModifier;
import org.anddev.andengine.entity.modifier.PathModifier.IPathModifierListener;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.scene.Scene.IOnSceneTouchListener;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.opengl.texture.TextureOptions;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.ui.activity.BaseGameActivity;
import org.anddev.andengine.util.modifier.ease.EaseSineInOut;

import zh.wang.android.DataBaseUtils.DatabaseOperator;
import zh.wang.android.andengine.helper.BaseScene;
import zh.wang.android.andengine.helper.SpriteColorAnimator;
import zh.wang.android.game.BladeMaster.MainActivity.GAMEMODE;
import zh.wang.android.game.BladeMaster.MainActivity.GAMERULE;
import zh.wang.android.tools.AdUtils;
import zh.wang.android.tools.DefaultPreferencesHelper;
import zh.wang.android.tools.LaunchHelper;
import zh.wang.android.tools.Out;

/**
 * Acts as its own scene touch listener, so onSceneTouchEvent gets every event that no registered
 * touch area consumed and can treat it as a swipe.
 */
public class ModeSelectScene extends BaseScene implements IOnSceneTouchListener {
	/** 組件7 **/
	private BitmapTextureAtlas mBitmapTextureAtlasText;
	private TextureRegion mTextureRegionTextGameMode;

	/** 組件3 **/
	private TextureRegion mTextureRegionModebtn1;
	private TextureRegion mTextureRegionModebtn2;
	private TextureRegion mTextureRegionModebtn3I;
	private TextureRegion mTextureRegionModebtn3B;
	private TextureRegion mTextureRegionExchangeIcon;
	private TextureRegion mTextureRegionModebtn4;
	private TextureRegion mTextureRegionModebtn5;
	private TextureRegion mTextureRegionBackButton;

	/**
	 * One 1024x1024 atlas holds all mode buttons, the rule toggle and the back button; each region
	 * in onLoadResources has its own offset, so a new image needs a free slot inside the atlas
	 * bounds.
	 */
	private BitmapTextureAtlas mBitmapTextureAtlas;
	private Sprite mSpriteModebtn1;
	private Sprite mSpriteModebtn2;
	private Sprite mSpriteModebtn3;
	private Sprite mSpriteModebtn4;
	private Sprite mSpriteModebtn5;
	private Sprite mSpriteBackButton;
	private Sprite mSpriteExchangeIcon;
	private Sprite mSpriteTextGameMode;
	private Sprite mSpriteBG2;

	/**
	 * One animator per touchable sprite; each handler passes the current event in and activates
	 * it, except on locked buttons, which get no press animation.
	 */
	private SpriteColorAnimator mAnimatorSlash1btn;
	private SpriteColorAnimator mAnimatorSlash2btn;
	private SpriteColorAnimator mAnimatorSlash3btn;
	private SpriteColorAnimator mAnimatorSlash4btn;
	private SpriteColorAnimator mAnimatorSlash5btn;
	private SpriteColorAnimator mAnimatorBackButton;
	private SpriteColorAnimator mAnimatorRoboMazeIcon;
	private SpriteColorAnimator mAnimatorSwordIcon;

	/** 判斷是否為居合模式鎖定中 **/
	int isIaidoModeLockedInt;

	/** 是否正在移動icon **/
	private boolean isIconMoving = false;
	/** 頁碼 **/
	private int pageIndex = 0;

	/** 宣告點擊點 **/
	private Vector2 touchDownPosition = new Vector2();
	/**
	 * Both vectors are shared by every button handler and by the scene listener, so each tap or
	 * swipe test compares the latest press anywhere with the release.
	 */
	private Vector2 touchUpPosition = new Vector2();

	/**
	 * The owning activity; it holds the click sound, the current mode and rule, and the scenes
	 * this menu switches to.
	 */
	private MainActivity andEngineActivity;
	/**
	 * Page indicator; it is reset with pageIndex after every swipe, and its atlas is loaded and
	 * unloaded together with this scene's own atlases.
	 */
	private PageBarWrapper mPageBarWrapper;

	// 官方代言ICON組件
	private BitmapTextureAtlas mBitmapTextureAtlasPromotion;
	private TextureRegion mTextureRegionOtherApps;
	private TextureRegion mTextureRegionRoboMazeIcon;
	private TextureRegion mTextureRegionSwordExIcon;

	/**
	 * The text sprite is only drawn; the two icons open their links when released.
	 */
	private Sprite mSpriteOtherApps;
	private Sprite mSpriteRoboMazeIcon;
	private Sprite mSpriteSwordExIcon;

	// Constructor
	public ModeSelectScene(BaseGameActivity baseGameActivity) {
		super(baseGameActivity);
		// The cast ties this scene to MainActivity; any other activity throws ClassCastException
		// here.
		andEngineActivity = (MainActivity) mBaseGameActivity;
		mEngine = andEngineActivity.getEngine();
		context = andEngineActivity.getApplicationContext();
		// Built in the constructor so onLoadResources can load the page bar images through it.
		mPageBarWrapper = new PageBarWrapper(2, context, 180, 700, 300, 760, this);
	}

	/**
	 * Only creates texture regions; nothing reaches the GPU until loadTextures runs, and
	 * onLoadScene needs every region filled first.
	 */
	@Override
	public void onLoadResources() {
		// 頁碼圖示載入
		mPageBarWrapper.onLoadResource();

		// 組件7
		this.mBitmapTextureAtlasText = new BitmapTextureAtlas(512, 128, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		// The title image gets its own 512x128 atlas.
		this.mTextureRegionTextGameMode = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mBitmapTextureAtlasText, context,
				"text_game_mode.png", 0, 0);

		this.mBitmapTextureAtlas = new BitmapTextureAtlas(1024, 1024, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		this.mTextureRegionModebtn1 = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mBitmapTextureAtlas, context,
				"basicMode.png", 0, 0);
		this.mTextureRegionModebtn2 = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mBitmapTextureAtlas, context,
				"beCarefulMode.png", 0, 204);
		this.mTextureRegionModebtn3I = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mBitmapTextureAtlas, context,
				"iaidoMode_iaido_rule.png", 0, 408);
		this.mTextureRegionModebtn4 = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mBitmapTextureAtlas, context, "cutoutMode.png",
				0, 612);
		this.mTextureRegionModebtn5 = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(mBitmapTextureAtlas, context, "mindseye.png", 0, 816);

		// Alternate image for button 3, shown while the rule is BASIC; it is placed in the right
		// half of the atlas next to the regular button 3 image.
		this.mTextureRegionModebtn3B = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mBitmapTextureAtlas, context,
				"iaidoMode_basic_rule.png", 512, 0);
		this.mTextureRegionExchangeIcon = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mBitmapTextureAtlas, context,
				"exchange_icon.png", 512, 204);
		this.mTextureRegionBackButton = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mBitmapTextureAtlas, context, "back_button.png",
				512, 512);

		// 官方代言
		this.mBitmapTextureAtlasPromotion = new BitmapTextureAtlas(512, 512, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		// The promotion text and both icons share a 512x512 atlas; the two icons sit side by side
		// on the second row.
		this.mTextureRegionOtherApps = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mBitmapTextureAtlasPromotion, context,
				"text_other_apps.png", 0, 0);
		this.mTextureRegionSwordExIcon = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mBitmapTextureAtlasPromotion, context,
				"sword_ex_icon.png", 0, 256);
		this.mTextureRegionRoboMazeIcon = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mBitmapTextureAtlasPromotion, context,
				"robomaze_icon.png", 256, 256);
	}

	/**
	 * Left empty; the scene needs no work once loading ends.
	 */
	@Override
	public void onLoadComplete() {
	}

	@Override
	public void onLoadScene() {

		// Turns off the scene's own background; mSpriteBG2, sized to the camera, covers the screen
		// instead.
		this.setBackgroundEnabled(false);

		// 基礎模式
		this.mSpriteModebtn1 = new Sprite(40, 180, mTextureRegionModebtn1) {
			@Override
			public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
				// Touches are ignored while the pages slide, so no button can fire while it is
				// moving.
				if (!isIconMoving) {
					mAnimatorSlash1btn.setpSceneTouchEvent(pSceneTouchEvent);
					mAnimatorSlash1btn.activate();

					if (pSceneTouchEvent.isActionDown()) {
						touchDownPosition.x = pSceneTouchEvent.getX();
						touchDownPosition.y = pSceneTouchEvent.getY();
					}
					if (pSceneTouchEvent.isActionUp()) {
						touchUpPosition.x = pSceneTouchEvent.getX();
						touchUpPosition.y = pSceneTouchEvent.getY();
						// A tap is a release within 20 pixels of the latest press: press at (100,
						// 200) and release at (112, 216) is exactly 20 apart and counts, while
						// (113, 216) is about 20.6 and does not.
						if (!(touchDownPosition.dst(touchUpPosition) > 20)) {
							// The click sound is optional: a null sound, or sound switched off,
							// just skips it.
							if (andEngineActivity.mSoundClickIn != null && MainActivity.isSoundOn) {
								andEngineActivity.mSoundClickIn.play();
							}

							// Both the instance and the static mode are set before
							// reloadStageIcons, so the stage select scene refreshes with the new
							// mode in place before it is shown.
							andEngineActivity.gameMode = GAMEMODE.BASIC;
							MainActivity.sGameMode = GAMEMODE.BASIC;
							andEngineActivity.mSceneStageSelect.reloadStageIcons();
							andEngineActivity.loadScene(andEngineActivity.mSceneStageSelect);
							AdUtils.toggleAdview(andEngineActivity);
						}
					}

				}
				// Returning false leaves the event unconsumed, so the scene listener also gets it
				// and a swipe that starts or ends on this button still turns the page.
				return false;
			}
		};
		// Every mode button is forced to 400 by 150, whatever the size of its image.
		mSpriteModebtn1.setWidth(400f);
		mSpriteModebtn1.setHeight(150f);
		// The animator is created after the sprite because it needs it; the handler reads the
		// field at touch time, when it is already set.
		mAnimatorSlash1btn = new SpriteColorAnimator(mSpriteModebtn1, 1.1f);

		this.mSpriteModebtn2 = new Sprite(40, 350, mTextureRegionModebtn2) {
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
				if (!isIconMoving) {
					mAnimatorSlash2btn.setpSceneTouchEvent(pSceneTouchEvent);
					mAnimatorSlash2btn.activate();
					if (pSceneTouchEvent.isActionDown()) {
						touchDownPosition.x = pSceneTouchEvent.getX();
						touchDownPosition.y = pSceneTouchEvent.getY();
					}
					if (pSceneTouchEvent.isActionUp()) {
						touchUpPosition.x = pSceneTouchEvent.getX();
						touchUpPosition.y = pSceneTouchEvent.getY();
						if (!(touchDownPosition.dst(touchUpPosition) > 20)) {
							if (andEngineActivity.mSoundClickIn != null && MainActivity.isSoundOn) {
								andEngineActivity.mSoundClickIn.play();
							}
							andEngineActivity.gameMode = GAMEMODE.BE_CAREFUL;
							MainActivity.sGameMode = GAMEMODE.BE_CAREFUL;
							andEngineActivity.mSceneStageSelect.reloadStageIcons();
							andEngineActivity.loadScene(andEngineActivity.mSceneStageSelect);
							AdUtils.toggleAdview(andEngineActivity);
						}

					}

				}
				return false;
			}
		};
		mSpriteModebtn2.setWidth(400f);
		mSpriteModebtn2.setHeight(150f);
		mAnimatorSlash2btn = new SpriteColorAnimator(mSpriteModebtn2, 1.1f);

		// Uses a region owned by the activity, so this scene's loadTextures and unloadTextures
		// leave the background texture alone.
		this.mSpriteBG2 = new Sprite(0, 0, andEngineActivity.mTextureRegionBG2);
		mSpriteBG2.setWidth(MainActivity.CAMERA_WIDTH);
		mSpriteBG2.setHeight(MainActivity.CAMERA_HEIGHT);

		this.mSpriteModebtn3 = new Sprite(520, 180, mTextureRegionModebtn3I) {
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
				// Button 3 returns true by default, which consumes its presses and taps so the
				// scene listener never sees them.
				boolean res = true;
				if (!isIconMoving) {
					if (isIaidoModeLockedInt == 0) {
						mAnimatorSlash3btn.setpSceneTouchEvent(pSceneTouchEvent);
						mAnimatorSlash3btn.activate();
					}

					if (pSceneTouchEvent.isActionDown()) {
						touchDownPosition.x = pSceneTouchEvent.getX();
						touchDownPosition.y = pSceneTouchEvent.getY();
					}
					if (pSceneTouchEvent.isActionUp()) {
						touchUpPosition.x = pSceneTouchEvent.getX();
						touchUpPosition.y = pSceneTouchEvent.getY();
						// A drag wider than 20 pixels returns false, so the scene listener gets
						// the release and can treat it as a swipe.
						if (touchDownPosition.dst(touchUpPosition) > 20) {
							res = false;
						} else if (isIaidoModeLockedInt == 0) {
							if (andEngineActivity.mSoundClickIn != null && MainActivity.isSoundOn) {
								andEngineActivity.mSoundClickIn.play();
							}
							andEngineActivity.gameMode = GAMEMODE.IAIDO;
							MainActivity.sGameMode = GAMEMODE.IAIDO;
							andEngineActivity.mSceneStageSelect.reloadStageIcons();
							andEngineActivity.loadScene(andEngineActivity.mSceneStageSelect);
							AdUtils.toggleAdview(andEngineActivity);
						} else {
							andEngineActivity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(context, context.getString(R.string.toast_is_iaido_mode_locked), Toast.LENGTH_SHORT)
											.show();
									mSpriteModebtn3.setColor(0.5f, 0.5f, 0.5f);
								}
							});
						}
					}
				}
				return res;
			}
		};
		mSpriteModebtn3.setWidth(400f);
		mSpriteModebtn3.setHeight(150f);
		mAnimatorSlash3btn = new SpriteColorAnimator(mSpriteModebtn3, 1.1f);

		// 系統會取得上次玩家選定的遊戲規則
		if (DefaultPreferencesHelper.readInt(context, R.string.pref_is_iaido_rule_iaido, 1) == 1) {
			andEngineActivity.gameRule = GAMERULE.IAIDO;
			mSpriteModebtn3.setTextureRegion(mTextureRegionModebtn3I);
		} else {
			andEngineActivity.gameRule = GAMERULE.BASIC;
			mSpriteModebtn3.setTextureRegion(mTextureRegionModebtn3B);
		}

		// Acts on release only and always returns true, so its events never reach the scene
		// listener and a swipe ending on it does not turn the page.
		this.mSpriteExchangeIcon = new Sprite(880, 260, mTextureRegionExchangeIcon) {
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
				if (!isIconMoving) {
					if (pSceneTouchEvent.isActionUp()) {
						if (andEngineActivity.mSoundClickIn != null && MainActivity.isSoundOn) {
							andEngineActivity.mSoundClickIn.play();
						}

						// Flips the rule, stores it as 1 for IAIDO or 0 for BASIC under the key
						// read above, and swaps button 3's texture to match.
						if (andEngineActivity.gameRule == GAMERULE.IAIDO) {
							andEngineActivity.gameRule = GAMERULE.BASIC;
							DefaultPreferencesHelper.writeInt(context, R.string.pref_is_iaido_rule_iaido, 0);
							mSpriteModebtn3.setTextureRegion(mTextureRegionModebtn3B);
						} else {
							andEngineActivity.gameRule = GAMERULE.IAIDO;
							DefaultPreferencesHelper.writeInt(context, R.string.pref_is_iaido_rule_iaido, 1);
							mSpriteModebtn3.setTextureRegion(mTextureRegionModebtn3I);
						}
					}
				}
				return true;
			}
		};
		// Scaled rather than resized, unlike the mode buttons.
		mSpriteExchangeIcon.setScale(0.6f);

		// Same tap test as button 1, but a tap only selects CUT_OUT when unlocked; unlike button 3
		// it always returns false, so drags and taps alike reach the scene listener.
		this.mSpriteModebtn4 = new Sprite(40, 520, mTextureRegionModebtn4) {
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
				if (!isIconMoving) {
					if (isIaidoModeLockedInt == 0) {
						mAnimatorSlash4btn.setpSceneTouchEvent(pSceneTouchEvent);
						mAnimatorSlash4btn.activate();
					}
					if (pSceneTouchEvent.isActionDown()) {
						touchDownPosition.x = pSceneTouchEvent.getX();
						touchDownPosition.y = pSceneTouchEvent.getY();
					}
					if (pSceneTouchEvent.isActionUp()) {
						touchUpPosition.x = pSceneTouchEvent.getX();
						touchUpPosition.y = pSceneTouchEvent.getY();
						if (!(touchDownPosition.dst(touchUpPosition) > 20)) {
							if (isIaidoModeLockedInt == 0) {
								if (andEngineActivity.mSoundClickIn != null && MainActivity.isSoundOn) {
									andEngineActivity.mSoundClickIn.play();
								}
								andEngineActivity.gameMode = GAMEMODE.CUT_OUT;
								MainActivity.sGameMode = GAMEMODE.CUT_OUT;
								andEngineActivity.mSceneStageSelect.reloadStageIcons();
								andEngineActivity.loadScene(andEngineActivity.mSceneStageSelect);
								AdUtils.toggleAdview(andEngineActivity);
							} else {
								andEngineActivity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(context, context.getString(R.string.toast_is_iaido_mode_locked), Toast.LENGTH_SHORT)
												.show();
										mSpriteModebtn4.setColor(0.5f, 0.5f, 0.5f);
									}
								});
							}
						}
					}
				}
				return false;
			}
		};
		mSpriteModebtn4.setWidth(400f);
		mSpriteModebtn4.setHeight(150f);
		mAnimatorSlash4btn = new SpriteColorAnimator(mSpriteModebtn4, 1.1f);

		// 心眼模式
		this.mSpriteModebtn5 = new Sprite(520, 350, mTextureRegionModebtn5) {
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
				if (!isIconMoving) {

					if (isIaidoModeLockedInt == 0) {
						mAnimatorSlash5btn.setpSceneTouchEvent(pSceneTouchEvent);
						mAnimatorSlash5btn.activate();
					}

					if (pSceneTouchEvent.isActionDown()) {
						touchDownPosition.x = pSceneTouchEvent.getX();
						touchDownPosition.y = pSceneTouchEvent.getY();
					}
					if (pSceneTouchEvent.isActionUp()) {
						touchUpPosition.x = pSceneTouchEvent.getX();
						touchUpPosition.y = pSceneTouchEvent.getY();
						if (!(touchDownPosition.dst(touchUpPosition) > 20)) {
							if (isIaidoModeLockedInt == 0) {

								if (andEngineActivity.mSoundClickIn != null && MainActivity.isSoundOn) {
									andEngineActivity.mSoundClickIn.play();
								}

								andEngineActivity.gameMode = GAMEMODE.MINDSEYE;
								MainActivity.sGameMode = GAMEMODE.MINDSEYE;
								andEngineActivity.mSceneStageSelect.reloadStageIcons();
								andEngineActivity.loadScene(andEngineActivity.mSceneStageSelect);

								AdUtils.toggleAdview(andEngineActivity);

							} else {
								andEngineActivity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(context, context.getString(R.string.toast_is_iaido_mode_locked), Toast.LENGTH_SHORT)
												.show();
										mSpriteModebtn5.setColor(0.5f, 0.5f, 0.5f);
									}
								});
							}
						}
					}
				}
				return false;
			}
		};
		this.mSpriteModebtn5.setWidth(400f);
		this.mSpriteModebtn5.setHeight(150f);
		this.mAnimatorSlash5btn = new SpriteColorAnimator(mSpriteModebtn5, 1.1f);

		// Goes back to the main menu on any release, with no 20-pixel tap test; it is not moved by
		// swipes, so it stays on both pages.
		this.mSpriteBackButton = new Sprite(0, 710, mTextureRegionBackButton) {
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
				if (!isIconMoving) {
					mAnimatorBackButton.setpSceneTouchEvent(pSceneTouchEvent);
					mAnimatorBackButton.activate();

					if (pSceneTouchEvent.isActionUp()) {
						Out.d(this.toString(), "ModeSelectScene -> Main");
						if (MainActivity.isSoundOn) {
							andEngineActivity.mSoundClickIn.play();
						}
						andEngineActivity.loadScene(andEngineActivity.mSceneMainMenu);
						AdUtils.toggleAdview(andEngineActivity);
					}

				}
				return false;
			}
		};
		this.mSpriteBackButton.setWidth(90f);
		this.mSpriteBackButton.setHeight(90f);
		this.mAnimatorBackButton = new SpriteColorAnimator(mSpriteBackButton, 1.1f);

		// 官方代言
		this.mSpriteOtherApps = new Sprite(480, 500, mTextureRegionOtherApps);
		mSpriteOtherApps.setScale(0.5f);

		// Like the back button it reacts to any release without the tap test, here by opening the
		// link through LaunchHelper.
		this.mSpriteSwordExIcon = new Sprite(615, 590, mTextureRegionSwordExIcon) {
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
				if (!isIconMoving) {
					mAnimatorSwordIcon.setpSceneTouchEvent(pSceneTouchEvent);
					mAnimatorSwordIcon.activate();

					if (pSceneTouchEvent.isActionUp()) {
						if (MainActivity.isSoundOn) {
							andEngineActivity.mSoundClickIn.play();
						}
						LaunchHelper.launchBladeMasterExLink(context);
					}

				}
				return false;
			}
		};
		mSpriteSwordExIcon.setWidth(90);
		mSpriteSwordExIcon.setHeight(90);
		mAnimatorSwordIcon = new SpriteColorAnimator(mSpriteSwordExIcon, 1.1f);

		this.mSpriteRoboMazeIcon = new Sprite(735, 590, mTextureRegionRoboMazeIcon) {
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
				if (!isIconMoving) {
					mAnimatorRoboMazeIcon.setpSceneTouchEvent(pSceneTouchEvent);
					mAnimatorRoboMazeIcon.activate();
					if (pSceneTouchEvent.isActionUp()) {
						if (MainActivity.isSoundOn) {
							andEngineActivity.mSoundClickIn.play();
						}
						LaunchHelper.launchRoboMazeLink(context);
					}

				}
				return false;
			}
		};
		mSpriteRoboMazeIcon.setWidth(90);
		mSpriteRoboMazeIcon.setHeight(90);
		mAnimatorRoboMazeIcon = new SpriteColorAnimator(mSpriteRoboMazeIcon, 1.1f);

		{
			// Clears the lock once both BASIC and BE_CAREFUL have at least one star on stage
			// STAGE_MAX; this block only ever writes 0, so it never locks the buttons again.
			DatabaseOperator mDatabaseOperator = DatabaseOperator.getInstance(context);
			int basic_24_star = mDatabaseOperator.queryStageStar(GAMEMODE.BASIC, StageSelectScene.STAGE_MAX, false);
			int be_careful_24_star = mDatabaseOperator.queryStageStar(GAMEMODE.BE_CAREFUL, StageSelectScene.STAGE_MAX, false);

			if (basic_24_star > 0 && be_careful_24_star > 0) {
				DefaultPreferencesHelper.writeInt(context, R.string.pref_is_iaido_mode_locked, 0);
			}
			/**
			 * 鎖定中的icon為灰色
			 */
			SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
			// Read back with 1 as the default, so a first run starts locked; 0 means unlocked and
			// any other value counts as locked in every handler.
			isIaidoModeLockedInt = sharedPreferences.getInt(context.getString(R.string.pref_is_iaido_mode_locked), 1);
			if (isIaidoModeLockedInt == 0) {
				mSpriteModebtn3.setColor(1f, 1f, 1f);
				mSpriteModebtn4.setColor(1f, 1f, 1f);
				mSpriteModebtn5.setColor(1f, 1f, 1f);
			} else {
				mSpriteModebtn3.setColor(0.5f, 0.5f, 0.5f);
				mSpriteModebtn4.setColor(0.5f, 0.5f, 0.5f);
				mSpriteModebtn5.setColor(0.5f, 0.5f, 0.5f);
			}

		}

		// Title text; it is neither a touch area nor moved by swipes.
		this.mSpriteTextGameMode = new Sprite(20, 60, mTextureRegionTextGameMode);
		mSpriteTextGameMode.setWidth(440f);
		mSpriteTextGameMode.setHeight(100f);

		// The background is attached first so everything after it draws on top. The promotion
		// sprites are registered for touch and moved on swipes like the buttons.
		this.attachChild(mSpriteBG2);
		this.registerTouchArea(mSpriteModebtn1);
		this.registerTouchArea(mSpriteModebtn2);
		this.registerTouchArea(mSpriteModebtn3);
		this.registerTouchArea(mSpriteModebtn4);
		this.registerTouchArea(mSpriteModebtn5);
		this.registerTouchArea(mSpriteExchangeIcon);
		this.registerTouchArea(mSpriteBackButton);
		this.registerTouchArea(mSpriteRoboMazeIcon);
		this.registerTouchArea(mSpriteSwordExIcon);
		this.attachChild(mSpriteTextGameMode);
		this.attachChild(mSpriteModebtn1);
		this.attachChild(mSpriteModebtn2);
		this.attachChild(mSpriteModebtn3);
		this.attachChild(mSpriteExchangeIcon);
		this.attachChild(mSpriteModebtn4);
		this.attachChild(mSpriteModebtn5);
		this.attachChild(mSpriteBackButton);
		this.attachChild(mSpriteOtherApps);
		this.attachChild(mSpriteSwordExIcon);
		this.attachChild(mSpriteRoboMazeIcon);

		mPageBarWrapper.onLoadScene();

		// Registered last, once every sprite that onSceneTouchEvent moves exists.
		this.setOnSceneTouchListener(this);
	}

	/**
	 * A release more than 100 pixels left of the latest press moves to page 1, and one more than
	 * 100 pixels right moves back to page 0; press at x 600 and release at x 450 is 150 to the
	 * left, so the page turns when pageIndex is 0. Always returns true.
	 */
	@Override
	public boolean onSceneTouchEvent(Scene pScene, TouchEvent pSceneTouchEvent) {
		if (pSceneTouchEvent.isActionDown()) {
			touchDownPosition.x = pSceneTouchEvent.getX();
			touchDownPosition.y = pSceneTouchEvent.getY();
		}
		if (pSceneTouchEvent.isActionUp()) {
			// Only horizontal distance is checked; vertical movement plays no part in a swipe.
			if (pSceneTouchEvent.getX() < touchDownPosition.x - 100) {
				// MOVE LEFT
				if (pageIndex >= 1 || isIconMoving) {
					return true;
				}

				// Each listed sprite gets its own one-second slide; the background, title and back
				// button stay where they are.
				spriteMoveLeft(mSpriteModebtn1);
				spriteMoveLeft(mSpriteModebtn2);
				spriteMoveLeft(mSpriteModebtn3);
				spriteMoveLeft(mSpriteModebtn4);
				spriteMoveLeft(mSpriteModebtn5);
				spriteMoveLeft(mSpriteExchangeIcon);
				spriteMoveLeft(mSpriteOtherApps);
				spriteMoveLeft(mSpriteSwordExIcon);
				spriteMoveLeft(mSpriteRoboMazeIcon);
				// The counter changes at once, before the slide ends, so the page bar shows the
				// target page immediately.
				pageIndex++;
				mPageBarWrapper.reset(pageIndex);
			}
			if (pSceneTouchEvent.getX() > touchDownPosition.x + 100) {
				if (pageIndex > 0 && !isIconMoving) {
					// MOVE RIGHT
					spriteMoveRight(mSpriteModebtn1);
					spriteMoveRight(mSpriteModebtn2);
					spriteMoveRight(mSpriteModebtn3);
					spriteMoveRight(mSpriteModebtn4);
					spriteMoveRight(mSpriteModebtn5);
					spriteMoveRight(mSpriteExchangeIcon);
					spriteMoveRight(mSpriteOtherApps);
					spriteMoveRight(mSpriteSwordExIcon);
					spriteMoveRight(mSpriteRoboMazeIcon);
					pageIndex--;
					mPageBarWrapper.reset(pageIndex);
				}
			}
		}
		return true;
	}

	@Override
	public void onChangeScene(BaseScene newScene) {
	}

	/**
	 * Slides one sprite a full camera width left from its current position over one second with
	 * sine easing, so a sprite at x 40 ends at 40 minus CAMERA_WIDTH. The listener raises the
	 * shared isIconMoving flag on start and lowers it on finish; all sprites moved by one swipe
	 * start together with the same duration.
	 */
	private void spriteMoveLeft(Sprite sprite) {
		// Path(2) holds exactly the two points added here, the start and the end.
		final PathModifier.Path path = new PathModifier.Path(2).to(sprite.getX(), sprite.getY()).to(sprite.getX() - MainActivity.CAMERA_WIDTH, sprite.getY());
		final PathModifier pathModifier = new PathModifier(1.0f, path, null, new IPathModifierListener() {

			@Override
			public void onPathStarted(PathModifier pPathModifier, IEntity pEntity) {
				isIconMoving = true;
			}

			@Override
			public void onPathWaypointStarted(PathModifier pPathModifier, IEntity pEntity, int pWaypointIndex) {
			}

			@Override
			public void onPathWaypointFinished(PathModifier pPathModifier, IEntity pEntity, int pWaypointIndex) {
			}

			@Override
			public void onPathFinished(PathModifier pPathModifier, IEntity pEntity) {
				isIconMoving = false;
			}

		}, EaseSineInOut.getInstance());

		// The path starts from the position read at swipe time, which is why onSceneTouchEvent
		// drops swipes while isIconMoving is set.
		sprite.registerEntityModifier(pathModifier);
	}

	/**
	 * Mirror of spriteMoveLeft: same duration, easing and flag handling, but one camera width to
	 * the right.
	 */
	private void spriteMoveRight(Sprite sprite) {
		final PathModifier.Path path = new PathModifier.Path(2).to(sprite.getX(), sprite.getY()).to(sprite.getX() + MainActivity.CAMERA_WIDTH, sprite.getY());
		final PathModifier pathModifier = new PathModifier(1.0f, path, null, new IPathModifierListener() {

			@Override
			public void onPathStarted(PathModifier pPathModifier, IEntity pEntity) {
				isIconMoving = true;
			}

			@Override
			public void onPathWaypointStarted(PathModifier pPathModifier, IEntity pEntity, int pWaypointIndex) {
			}

			@Override
			public void onPathWaypointFinished(PathModifier pPathModifier, IEntity pEntity, int pWaypointIndex) {
			}

			@Override
			public void onPathFinished(PathModifier pPathModifier, IEntity pEntity) {
				isIconMoving = false;
			}

		}, EaseSineInOut.getInstance());

		sprite.registerEntityModifier(pathModifier);
	}

	/**
	 * Clears the lock and restores full color on buttons 3, 4 and 5.
	 */
	public void setIaidoModeUnlock() {
		mSpriteModebtn3.setColor(1f, 1f, 1f);
		mSpriteModebtn4.setColor(1f, 1f, 1f);
		mSpriteModebtn5.setColor(1f, 1f, 1f);
		// Changes only this scene's field; the stored lock preference is left as it is, so the
		// next onLoadScene decides again from it and the star check.
		isIaidoModeLockedInt = 0;
	}

	/**
	 * Loads the title, button and promotion atlases plus the page bar's atlas; unloadTextures
	 * releases the same four, so an atlas added to one must be added to the other.
	 */
	@Override
	public void loadTextures() {
		mEngine.getTextureManager().loadTexture(mBitmapTextureAtlasText);
		mEngine.getTextureManager().loadTextures(mBitmapTextureAtlas, mBitmapTextureAtlasPromotion, mPageBarWrapper.getmBitmapTextureAtlasPageBar());
	}

	@Override
	public void unloadTextures() {
		mEngine.getTextureManager().unloadTexture(mBitmapTextureAtlasText);
		mEngine.getTextureManager().unloadTextures(mBitmapTextureAtlas, mBitmapTextureAtlasPromotion, mPageBarWrapper.getmBitmapTextureAtlasPageBar());
	}
}
