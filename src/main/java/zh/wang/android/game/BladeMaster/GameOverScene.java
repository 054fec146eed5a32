/*
 * Shows the end-of-stage overlay over the game: a 75% black rectangle, three gray star slots with
 * coloured stars that fade in on top, and three buttons (next stage, restart, back to stage
 * select). The caller picks one of the start0/1/2/3starAnimation methods; each higher count first
 * calls the lower one, so every earned star starts fading in the same frame with a growing delay.
 * When a star's fade finishes, it launches a burst of little stars from the FireWorks pool, driven
 * by a Box2D world stepped as this scene's update handler. initAnimation resets the overlay and
 * can save the result through DatabaseOperator. The static GameScene.CURRENT_STAGE and
 * CURRENT_STAR are shared with the game scene. onLoadResources must run before onLoadScene,
 * because the sprites use its texture regions.
 */
package zh.wang.android.game.BladeMaster;

import static org.anddev.andengine.extension.physics.box2d.util.constants.PhysicsConstants.PIXEL_TO_METER_RATIO_DEFAULT;

import android.opengl.GLES20;
import android.widget.Toast;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.Random;

import net.nend.android.NendAdInterstitial;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.modifier.AlphaModifier;
import org.anddev.andengine.entity.modifier.IEntityModifier;
import org.anddev.andengine.entity.modifier.SequenceEntityModifier;
import org.anddev.andengine.entity.primitive.Rectangle;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.extension.physics.box2d.PhysicsConnector;
import org.anddev.andengine.extension.physics.box2d.PhysicsFactory;
import org.anddev.andengine.extension.physics.box2d.PhysicsWorld;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.opengl.texture.TextureOptions;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.ui.activity.BaseGameActivity;
import org.anddev.andengine.util.modifier.IModifier;

import zh.wang.android.DataBaseUtils.DatabaseOperator;
import zh.wang.android.andengine.helper.BaseScene;
import zh.wang.android.andengine.helper.SpriteColorAnimator;
import zh.wang.android.tools.AdUtils;
import zh.wang.android.tools.DefaultPreferencesHelper;

public class GameOverScene extends BaseScene {
	/**
	 * Density 1 with friction and restitution of 0.5, shared by every firework body. onLoadScene
	 * marks it as a sensor before FireWorks builds the bodies, so the little stars pass through
	 * each other instead of colliding.
	 */
	private static final FixtureDef FIXTURE_DEF = PhysicsFactory.createFixtureDef(1, 0.5f, 0.5f);
	
	/**
	 * Shared by FireWorks, both for the texture choice and for launch velocities and spin.
	 */
	private Random r = new Random();

	/**
	 * One 512x1024 atlas holds every texture this scene uses, at the offsets set in
	 * onLoadResources.
	 */
	private BitmapTextureAtlas mBitmapTextureAtlas;

	private TextureRegion mTextureRegionReturnToStageSelectButton;
	private TextureRegion mTextureRegionGameRestartButton;
	private TextureRegion mTextureRegionStar;
	private TextureRegion mTextureRegionStarGray;
	private TextureRegion mTextureRegionNextButton;
	private TextureRegion mTextureRegionLittleStar1, mTextureRegionLittleStar2,  mTextureRegionLittleStar3;
	private TextureRegion mTextureRegionAdMark;
	
	private Sprite mSpriteReturnToMenuButton;
	private Sprite mSpriteGameRestartButton;
	private Sprite mSpriteNextButton;
	/**
	 * Coloured stars are drawn at the same spots as the gray ones, so fading a coloured star's
	 * alpha from 0 to 1 fills an empty slot.
	 */
	private Sprite mSpriteStar1, mSpriteStar2, mSpriteStar3;
	private Sprite mSpriteStarGray1, mSpriteStarGray2, mSpriteStarGray3;
	private Sprite mSpriteAdMark;
	
	private Rectangle mRectangleFullScene;
	
	private SpriteColorAnimator mAnimatorReturnToMenuButton;
	private SpriteColorAnimator mAnimatorGameRestartButton;
	private SpriteColorAnimator mAnimatorNextButton;
	
	private PhysicsWorld mPhysicsWorld;
	
	/**
	 * Built once in onLoadScene and reused for every burst.
	 */
	private FireWorks mFireWorks;
    
	private MainActivity andengineActivity;
	
	/**
	 * Supplied through the setters; the next button's handler passes both to
	 * AdUtils.displayInterstitial.
	 */
	private InterstitialAd mAd;
	private NendAdInterstitial mAdNend;
	
	public GameOverScene(BaseGameActivity pBaseGameActivity) {
		super(pBaseGameActivity);
		andengineActivity = (MainActivity) pBaseGameActivity;
	}
	
	public void setAdAdmob(InterstitialAd ad) {
		this.mAd = ad;
	}
	
	public void setAdNend(NendAdInterstitial ad) {
		this.mAdNend = ad;
	}
	
	@Override
	public void onLoadResources() {
		// Each region sits at its own offset (big stars at x 0 and 256 of row 0, little stars at x
		// 0, 20 and 40 of row 256, buttons at rows 276 and 532, ad mark at 532+256 = 788). Each
		// image must fit before the next offset, or regions overlap.
		mBitmapTextureAtlas = new BitmapTextureAtlas(512, 1024, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		mTextureRegionStar = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mBitmapTextureAtlas, context, "star.png", 0, 0);
		mTextureRegionStarGray = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mBitmapTextureAtlas, context, "star_gray.png", 256, 0);
		mTextureRegionLittleStar1 = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mBitmapTextureAtlas, context, "little_star1.png", 0, 256);
		mTextureRegionLittleStar2 = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mBitmapTextureAtlas, context, "little_star2.png", 20, 256);
		mTextureRegionLittleStar3 = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mBitmapTextureAtlas, context, "little_star2.png", 40, 256);
		mTextureRegionReturnToStageSelectButton = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mBitmapTextureAtlas, context, "return_to_stage_select_button.png", 0, 276);
		mTextureRegionGameRestartButton = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mBitmapTextureAtlas, context, "game_restart_button.png", 256, 276);
		mTextureRegionNextButton = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mBitmapTextureAtlas, context, "next_button.png", 0, 532);
		mTextureRegionAdMark = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mBitmapTextureAtlas, context, "advertising2.png", 0, 532+256);
		mEngine.getTextureManager().loadTexture(mBitmapTextureAtlas);
	}

	@Override
	public void onLoadScene() {
		// Covers the whole camera at alpha 0.75 and is attached first, so it is drawn below
		// everything else and dims the scene behind it.
		mRectangleFullScene = new Rectangle(0, 0, MainActivity.CAMERA_WIDTH, MainActivity.CAMERA_HEIGHT);
		mRectangleFullScene.setColor(0f, 0f, 0f, 0.75f);
		this.attachChild(mRectangleFullScene);
		
		FIXTURE_DEF.isSensor = true;
		
		// The scene draws no background of its own, so only the translucent rectangle lies between
		// the buttons and what is behind them.
		this.setBackgroundEnabled(false);

		// Buttons are 100 wide and spaced 120 apart: next at 70, restart at 190, back at 310.
		float btn0_x = 70;
		float btn1_x = 190;
		float btn2_x = 310;
		float btn_y = 280;
		
		// The middle star sits 20 pixels higher than the outer two.
		float star0_x = 0;
		float star0_y = 110;
		float star1_x = 160;
		float star1_y = 90;
		float star2_x = 320;
		float star2_y = 110;
		
		mSpriteStar1 = new Sprite(star0_x, star0_y, mTextureRegionStar);
		mSpriteStar2 = new Sprite(star1_x, star1_y, mTextureRegionStar);
		mSpriteStar3 = new Sprite(star2_x, star2_y, mTextureRegionStar);
		mSpriteStarGray1 = new Sprite(star0_x, star0_y, mTextureRegionStarGray);
		mSpriteStarGray2 = new Sprite(star1_x, star1_y, mTextureRegionStarGray);
		mSpriteStarGray3 = new Sprite(star2_x, star2_y, mTextureRegionStarGray);
		
		mSpriteReturnToMenuButton = new Sprite(btn2_x, btn_y, mTextureRegionReturnToStageSelectButton){
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
				// Every touch event goes to the animator for press feedback; the scene only
				// changes on the finger-up event.
				mAnimatorReturnToMenuButton.setpSceneTouchEvent(pSceneTouchEvent);
				mAnimatorReturnToMenuButton.activate();

				if (pSceneTouchEvent.isActionUp()) {
					if(MainActivity.isSoundOn)
						andengineActivity.mSoundClickIn.play();
					
					// Colored stars are hidden before leaving, so they stay invisible until the
					// next animation fades them in. The stage icons are reloaded so stages
					// unlocked by updateStageInfo show up.
					hideAllStar();
					GameOverScene.this.back();
					andengineActivity.mSceneStageSelect.reloadStageIcons();
					andengineActivity.loadScene(andengineActivity.mSceneStageSelect);
					
					AdUtils.toggleAdview(andengineActivity);
				}
				// Returning true consumes every action, not just the finger-up.
				return true;
			}
		};
		mSpriteReturnToMenuButton.setWidth(100);
		mSpriteReturnToMenuButton.setHeight(100);
		mAnimatorReturnToMenuButton = new SpriteColorAnimator(mSpriteReturnToMenuButton, 1.1f);
		this.registerTouchArea(mSpriteReturnToMenuButton);
		
		mSpriteGameRestartButton = new Sprite(btn1_x, btn_y, mTextureRegionGameRestartButton){
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
				mAnimatorGameRestartButton.setpSceneTouchEvent(pSceneTouchEvent);
				mAnimatorGameRestartButton.activate();

				if (pSceneTouchEvent.isActionUp()) {
					if(MainActivity.isSoundOn)
						andengineActivity.mSoundClickIn.play();
					
					hideAllStar();
					GameOverScene.this.back();
					// The star count is reset before loadNewGame, so the replay counts from zero.
					GameScene.CURRENT_STAR = 0;
					andengineActivity.mSceneGame.loadNewGame(false);
					andengineActivity.loadScene(andengineActivity.mSceneGame);
					
					AdUtils.detachAdView(andengineActivity);
				}
				return true;
			}
		};
		mSpriteGameRestartButton.setWidth(100);
		mSpriteGameRestartButton.setHeight(100);
		mAnimatorGameRestartButton = new SpriteColorAnimator(mSpriteGameRestartButton, 1.1f);
		this.registerTouchArea(mSpriteGameRestartButton);
		
		mSpriteNextButton = new Sprite(btn0_x, btn_y, mTextureRegionNextButton){
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
				
				mAnimatorNextButton.setpSceneTouchEvent(pSceneTouchEvent);
				mAnimatorNextButton.activate();

				if (pSceneTouchEvent.isActionUp()) {
					if(MainActivity.isSoundOn)
						andengineActivity.mSoundClickIn.play();
					
					// The stage is advanced before the check. Leaving the last stage makes it
					// STAGE_MAX + 1, which routes to stage select instead of loading a game.
					GameScene.CURRENT_STAGE++;
					
					if(GameScene.CURRENT_STAGE > StageSelectScene.STAGE_MAX) {
						GameOverScene.this.back();
						andengineActivity.mSceneStageSelect.reloadStageIcons();
						andengineActivity.loadScene(andengineActivity.mSceneStageSelect);
					} else {
						GameScene.CURRENT_STAR = 0;
						andengineActivity.mSceneGame.loadNewGame(true);
						andengineActivity.loadScene(andengineActivity.mSceneGame);
						
						AdUtils.detachAdView(andengineActivity);
						
						// The Toast and the ad calls run on the Android UI thread. The message is
						// built after the increment, so finishing normal stage 2 shows "normal
						// stage3".
						andengineActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								String str = "";
								if(!andengineActivity.isHardMode)
									str += "normal stage";
								else
									str += "hard stage";
								str += GameScene.CURRENT_STAGE;
								Toast.makeText(context, str, Toast.LENGTH_SHORT).show();
								
								AdUtils.requestInterstitialAD(andengineActivity);
								AdUtils.displayInterstitial(andengineActivity, mAd, mAdNend);
							}
						});
					}
				}
				return true;
			}
		};
		mSpriteNextButton.setWidth(100);
		mSpriteNextButton.setHeight(100);
		mAnimatorNextButton = new SpriteColorAnimator(mSpriteNextButton, 1.1f);
		this.registerTouchArea(mSpriteNextButton);
		
		
		// Stars are sized to 160x160 and then scaled by 0.9, so each is drawn 144 pixels across.
		mSpriteStar1.setWidth(160);
		mSpriteStar1.setHeight(160);
		mSpriteStar2.setWidth(160);
		mSpriteStar2.setHeight(160);
		mSpriteStar3.setWidth(160);
		mSpriteStar3.setHeight(160);
		mSpriteStarGray1.setWidth(160);
		mSpriteStarGray1.setHeight(160);
		mSpriteStarGray2.setWidth(160);
		mSpriteStarGray2.setHeight(160);
		mSpriteStarGray3.setWidth(160);
		mSpriteStarGray3.setHeight(160);
		
		mSpriteNextButton.setScale(0.9f);
		mSpriteGameRestartButton.setScale(0.9f);
		mSpriteReturnToMenuButton.setScale(0.9f);
		mSpriteStar1.setScale(0.9f);
		mSpriteStar2.setScale(0.9f);
		mSpriteStar3.setScale(0.9f);
		mSpriteStarGray1.setScale(0.9f);
		mSpriteStarGray2.setScale(0.9f);
		mSpriteStarGray3.setScale(0.9f);
		
		// Plain source-alpha blending is set only on the coloured stars, the sprites whose alpha
		// the AlphaModifiers change.
		mSpriteStar1.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		mSpriteStar2.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		mSpriteStar3.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		
		// Gray stars are attached before the coloured ones, so the coloured ones draw on top. The
		// buttons are only registered as touch areas here; initAnimation attaches them.
		hideAllStar();
		this.attachChild(mSpriteStarGray1);
		this.attachChild(mSpriteStarGray2);
		this.attachChild(mSpriteStarGray3);
		this.attachChild(mSpriteStar1);
		this.attachChild(mSpriteStar2);
		this.attachChild(mSpriteStar3);
		
		//mark on the next button, shown when an interstitial ad will be displayed
		mSpriteAdMark = new Sprite(60, 8, mTextureRegionAdMark);
		// Its position (60, 8) is relative to the next button, because start1starAnimation
		// attaches it as that button's child.
		mSpriteAdMark.setWidth(32);
		mSpriteAdMark.setHeight(32);
		
		// Positive y gravity of 15 pulls bursts down the screen. Sleeping is turned off, so idle
		// bodies are not put to rest.
		mPhysicsWorld = new PhysicsWorld(new Vector2(0, 15), false);
		// Registering the world as an update handler steps it every frame, and its connectors then
		// move the little star sprites.
		this.registerUpdateHandler(mPhysicsWorld);
		
		// Must come after the physics world exists, since the FireWorks constructor creates its
		// bodies in mPhysicsWorld.
		mFireWorks = new FireWorks();
	}

	@Override
	public void onLoadComplete() {
		
	}

	@Override
	public void onChangeScene(BaseScene newScene) {
		
	}

	@Override
	public void loadTextures() {
		
	}

	@Override
	public void unloadTextures() {
		
	}
	
	/**
	 * Only the coloured stars are hidden; the gray slots stay visible as empty stars.
	 */
	private void hideAllStar() {
		mSpriteStar1.setAlpha(0f);
		mSpriteStar2.setAlpha(0f);
		mSpriteStar3.setAlpha(0f);
	}
	
	/**
	 * Starting all three in one call gives this timeline: star 1 fades over 0 to 0.5 s, star 2
	 * waits 0.5 s and is full at 1.0 s, and star 3 waits 1 s and is full at 1.5 s. Each fade's end
	 * fires its own burst and sound.
	 */
	public void start3starAnimation() {
		start2starAnimation();
		IEntityModifier.IEntityModifierListener listener= new IEntityModifier.IEntityModifierListener() {

			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier,
					IEntity pItem) {
				
			}

			@Override
			public void onModifierFinished(IModifier<IEntity> pEntityModifier,
					IEntity pEntity) {
				// Fires from star 3's own pool, so its burst can overlap the earlier ones without
				// reusing their bodies.
				mFireWorks.startFireWorkByStarPosition(3, mSpriteStar3.getX(), mSpriteStar3.getY());
				
				if(MainActivity.isSoundOn)
					andengineActivity.mSoundStar.play();
			}
			
		};
		// The first AlphaModifier holds alpha at 0 for 1 second and acts as a delay; the second
		// fades in over 0.5 s.
		SequenceEntityModifier entityModifierStar3 = new SequenceEntityModifier(
				listener,
				new SequenceEntityModifier(
						new AlphaModifier(1f, 0f, 0f),
						new AlphaModifier(0.5f, 0f, 1f)
						)
				);
		
		mSpriteStar3.registerEntityModifier(entityModifierStar3);
	}
	
	public void start2starAnimation() {
		start1starAnimation();
		
		IEntityModifier.IEntityModifierListener listener= new IEntityModifier.IEntityModifierListener() {

			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier,
					IEntity pItem) {
				
			}

			@Override
			public void onModifierFinished(IModifier<IEntity> pEntityModifier,
					IEntity pEntity) {
				mFireWorks.startFireWorkByStarPosition(2, mSpriteStar2.getX(), mSpriteStar2.getY());
				
				if(MainActivity.isSoundOn)
					andengineActivity.mSoundStar.play();
			}
			
		};
		// A 0.5 s hold at alpha 0 followed by a 0.5 s fade.
		SequenceEntityModifier entityModifierStar2 = new SequenceEntityModifier(
				listener,
				new SequenceEntityModifier(
						new AlphaModifier(0.5f, 0f, 0f),
						new AlphaModifier(0.5f, 0f, 1f)
						)
				);
		
		mSpriteStar2.registerEntityModifier(entityModifierStar2);
	}
	
	/**
	 * Star 1 shows the next button again and lets it take touches, since start0starAnimation may
	 * have removed it. It also syncs the ad mark with whether an interstitial is pending, so the
	 * mark is attached at most once and removed when no ad will follow.
	 */
	public void start1starAnimation() {
		// The button is re-attached only if start0starAnimation or detachChildren left it without
		// a parent.
		if(mSpriteNextButton.getParent() == null)
			this.attachChild(mSpriteNextButton);
		// Unregistering first keeps the button in the touch list once, whether or not it was
		// already registered.
		this.unregisterTouchArea(mSpriteNextButton);
		this.registerTouchArea(mSpriteNextButton);
		
		if(AdUtils.willShowInterstitialAD()) {
			if(mSpriteAdMark.getParent() == null)
				mSpriteNextButton.attachChild(mSpriteAdMark);
		}
		// remove the ad mark if no interstitial ad will be shown
		else {
			if(mSpriteAdMark.getParent() != null)
				mSpriteAdMark.detachSelf();
		}
	
		IEntityModifier.IEntityModifierListener listener= new IEntityModifier.IEntityModifierListener() {

			@Override
			public void onModifierStarted(IModifier<IEntity> pModifier,
					IEntity pItem) {
				
			}

			@Override
			public void onModifierFinished(IModifier<IEntity> pEntityModifier,
					IEntity pEntity) {
				mFireWorks.startFireWorkByStarPosition(1, mSpriteStar1.getX(), mSpriteStar1.getY());
				
				if(MainActivity.isSoundOn)
					andengineActivity.mSoundStar.play();
			}
			
		};
		// Star 1 has no delay: a single 0.5 s fade from 0 to 1.
		SequenceEntityModifier entityModifierStar1 = new SequenceEntityModifier(
				listener,
				new SequenceEntityModifier(
						new AlphaModifier(0.5f, 0f, 1f)
						)
				);
		
		mSpriteStar1.registerEntityModifier(entityModifierStar1);
	}
	
	/**
	 * With zero stars there is no star animation and no burst; the next button is removed and
	 * stops taking touches, so only restart and back remain.
	 */
	public void start0starAnimation() {
		mSpriteNextButton.detachSelf();
		this.unregisterTouchArea(mSpriteNextButton);
	}
	
	/**
	 * In normal mode, finishing stage 5 unlocks stages 6 and 7 if they are locked, each with 0
	 * stars. On the second-to-last stage only STAGE_MAX is unlocked, and on the last stage neither
	 * is unlocked.
	 */
	private void updateStageInfo() {
		int currentStage = GameScene.CURRENT_STAGE;
		DatabaseOperator mDatabaseOperator = DatabaseOperator.getInstance(context);
		
		// ** hard mode will never have to unlock new stage **	
	    if(!andengineActivity.isHardMode) {
	    	// unlock next stage on database
			if(currentStage + 1 <= StageSelectScene.STAGE_MAX) {
				boolean isNextStageLocked = mDatabaseOperator.queryStageIsLocked(andengineActivity.gameMode, currentStage + 1, andengineActivity.isHardMode);
				if(isNextStageLocked && !andengineActivity.isHardMode) {
					mDatabaseOperator.updateStageInfo(andengineActivity.gameMode, currentStage + 1, 0, 0, andengineActivity.isHardMode);
				}
			}
			
			// unlock next next stage on database
			if(currentStage + 2 <= StageSelectScene.STAGE_MAX) {
				boolean isNextStageLocked = mDatabaseOperator.queryStageIsLocked(andengineActivity.gameMode, currentStage + 2, andengineActivity.isHardMode);
				if(isNextStageLocked && !andengineActivity.isHardMode) {
					mDatabaseOperator.updateStageInfo(andengineActivity.gameMode, currentStage + 2, 0, 0, andengineActivity.isHardMode);
				}
			}
	    }

		// unlock all hard stages on database
		if(!andengineActivity.isHardMode && currentStage+1 > StageSelectScene.STAGE_MAX) {
			for (int i = 1; i <= StageSelectScene.STAGE_MAX; i++) {
				boolean isLocked = mDatabaseOperator.queryStageIsLocked(andengineActivity.gameMode, i, true);
				if(isLocked)
					mDatabaseOperator.updateStageInfo(andengineActivity.gameMode, i, 0, 0, true);
			}
		}

		// update current stage's star number
		int bestStar = mDatabaseOperator.queryStageStar(andengineActivity.gameMode, currentStage, andengineActivity.isHardMode);
		// The stored count is only raised, never lowered: a best of 2 followed by a 1-star clear
		// stays at 2.
		if(GameScene.CURRENT_STAR > bestStar) {
			mDatabaseOperator.updateStageInfo(andengineActivity.gameMode, currentStage, GameScene.CURRENT_STAR, 0, andengineActivity.isHardMode);
		}
		
		//update iaido mode's lock at last stage
		if(currentStage == StageSelectScene.STAGE_MAX && !andengineActivity.isHardMode) {
			// Iaido mode unlocks only once the last normal stage of both BASIC and BE_CAREFUL has
			// at least one star. The preference is then set to 0 and the mode select scene is
			// told.
			int basic24star = mDatabaseOperator.queryStageStar(MainActivity.GAMEMODE.BASIC, StageSelectScene.STAGE_MAX, false);
			int becareful24star = mDatabaseOperator.queryStageStar(MainActivity.GAMEMODE.BE_CAREFUL, StageSelectScene.STAGE_MAX, false);
			if(basic24star > 0 && becareful24star > 0) {
				DefaultPreferencesHelper.writeInt(context, R.string.pref_is_iaido_mode_locked, 0);
				andengineActivity.mSceneModeSelect.setIaidoModeUnlock();
			}
				
		}
	}
	
	/**
	 * Stops the game scene and clears the coloured stars' pending modifiers, so fades and burst
	 * listeners from an earlier run cannot fire. pNeedUpdate decides whether the result is written
	 * to the database.
	 */
	public void initAnimation(boolean pNeedUpdate) {
		//stop the physics game animate
		//and hide the little stars
		andengineActivity.mSceneGame.setGameSceneStop();
		mSpriteStar1.clearEntityModifiers();
		mSpriteStar2.clearEntityModifiers();
		mSpriteStar3.clearEntityModifiers();
		hideAllStar();
		
		// Detaching everything also removes the little star sprites attached by earlier bursts and
		// the next button's previous state, before rebuilding a fixed order.
		this.detachChildren();

		// Draw order from bottom to top: dimming rectangle, gray slots, buttons, coloured stars.
		this.attachChild(mRectangleFullScene);
		this.attachChild(mSpriteStarGray1);
		this.attachChild(mSpriteStarGray2);
		this.attachChild(mSpriteStarGray3);
		this.attachChild(mSpriteReturnToMenuButton);
		this.attachChild(mSpriteGameRestartButton);
		this.attachChild(mSpriteNextButton);
		this.attachChild(mSpriteStar1);
		this.attachChild(mSpriteStar2);
		this.attachChild(mSpriteStar3);
		
		if(pNeedUpdate)
			updateStageInfo();
	}
	
	/**
	 * Holds three groups of max (15) sprites, each with a dynamic box body, one group per star
	 * number. The bodies exist in the world from the start, but a sprite appears only once a burst
	 * attaches it.
	 */
	class FireWorks {
		int max = 15;
		/**
		 * Offset added to the star's top-left corner to get the launch point: star 2 at (160, 90)
		 * launches from (200, 150).
		 */
		float cx_shift = 40f;
		float cy_shift = 60f;

		float cx, cy;
		Vector2 initStarPosition = new Vector2();
		ArrayList<Sprite> spriteLittleStar1List = new ArrayList<Sprite>();
		ArrayList<Body> bodyLittleStar1List = new ArrayList<Body>();
		ArrayList<Sprite> spriteLittleStar2List = new ArrayList<Sprite>();
		ArrayList<Body> bodyLittleStar2List = new ArrayList<Body>();
		ArrayList<Sprite> spriteLittleStar3List = new ArrayList<Sprite>();
		ArrayList<Body> bodyLittleStar3List = new ArrayList<Body>();
		
		public FireWorks() {
			float temp;
			Sprite sprite;
			Body body;
			
			for (int i = 0; i < max; i++) {
				// A random value picks the texture for each little star.
				temp = r.nextFloat();
				
				if(temp > 0.33f)
					sprite = new Sprite(0, 0, mTextureRegionLittleStar1);
				else if(temp > 0.66f)
					sprite = new Sprite(0, 0, mTextureRegionLittleStar2);
				else
					sprite = new Sprite(0, 0, mTextureRegionLittleStar3);

				body = PhysicsFactory.createBoxBody(mPhysicsWorld, sprite, BodyDef.BodyType.DynamicBody, FIXTURE_DEF);
				spriteLittleStar1List.add(sprite);
				bodyLittleStar1List.add(body);
				
				// The connector copies the body's position and rotation to the sprite on every
				// physics step.
				mPhysicsWorld.registerPhysicsConnector(new PhysicsConnector(sprite, body, true, true));
			}
			for (int i = 0; i < max; i++) {
				temp = r.nextFloat();
				
				if(temp > 0.33f)
					sprite = new Sprite(0, 0, mTextureRegionLittleStar1);
				else if(temp > 0.66f)
					sprite = new Sprite(0, 0, mTextureRegionLittleStar2);
				else
					sprite = new Sprite(0, 0, mTextureRegionLittleStar3);

				body = PhysicsFactory.createBoxBody(mPhysicsWorld, sprite, BodyDef.BodyType.DynamicBody, FIXTURE_DEF);
				spriteLittleStar2List.add(sprite);
				bodyLittleStar2List.add(body);
				
				mPhysicsWorld.registerPhysicsConnector(new PhysicsConnector(sprite, body, true, true));
			}
			for (int i = 0; i < max; i++) {
				temp = r.nextFloat();
				
				if(temp > 0.33f)
					sprite = new Sprite(-1, -1, mTextureRegionLittleStar1);
				else if(temp > 0.66f)
					sprite = new Sprite(-1, -1, mTextureRegionLittleStar2);
				else
					sprite = new Sprite(-1, -1, mTextureRegionLittleStar3);

				body = PhysicsFactory.createBoxBody(mPhysicsWorld, sprite, BodyDef.BodyType.DynamicBody, FIXTURE_DEF);
				spriteLittleStar3List.add(sprite);
				bodyLittleStar3List.add(body);
				
				mPhysicsWorld.registerPhysicsConnector(new PhysicsConnector(sprite, body, true, true));
			}
		}
		
		public void startFireWorkByStarPosition(final int starNumber, final float _cx, final float _cy) {
			// Runs on the engine's update thread, so bodies are moved and sprites attached between
			// world steps rather than during one.
			andengineActivity.runOnUpdateThread(new Runnable() {
				@Override
				public void run() {
					cx = _cx + cx_shift;
					cy = _cy + cy_shift;
					ArrayList<Body> bodyList = null;
					ArrayList<Sprite> spriteList = null;
					
					switch (starNumber) {
					case 1:
						bodyList = bodyLittleStar1List;
						spriteList = spriteLittleStar1List;
						break;
					case 2:
						bodyList = bodyLittleStar2List;
						spriteList = spriteLittleStar2List;
						break;
					case 3:
						bodyList = bodyLittleStar3List;
						spriteList = spriteLittleStar3List;
						break;
					default:
						break;
					}
					
					// A burst reuses all 15 bodies of the chosen group, moving them back to the
					// launch point.
					for (int i = 0; i < max; i++) {
						GameOverScene.this.attachChild(spriteList.get(i));
						
						Body body = bodyList.get(i);
						// Box2D works in metres, so pixels are divided by the ratio: with the
						// default of 32, cx = 200 becomes 6.25.
						body.setTransform(cx / PIXEL_TO_METER_RATIO_DEFAULT, cy / PIXEL_TO_METER_RATIO_DEFAULT, 0f);
						body.setAngularVelocity(r.nextFloat() * 20f);
						// Horizontal speed is random in [-5, 5) and vertical speed in (-10, 0]. A
						// negative y moves up against the gravity of 15, so the stars rise and
						// then fall.
						body.setLinearVelocity(new Vector2(r.nextFloat() * 10f - 5f, -r.nextFloat() * 10f));
					}
				}
			});
		}
	}
}
