/*
 * Shows the stage-select screen: a paged grid of 48 stage icons that the player scrolls with
 * horizontal swipes, and a tap on an unlocked icon starts the game scene at that stage.
 * onLoadResources prepares the font and texture regions. onLoadScene then builds every icon
 * through initStageIcons, each with a placeholder record, and adds the background, the mode labels
 * and the back button. reloadStageIcons later swaps in the database records and picks each icon's
 * texture from its lock state and star count. pageIndex is shared by the layout, the swipe
 * handler, the page bar, the label visibility and the hard-mode choice, and isStageIconMoving
 * blocks taps and swipes while the icons slide.
 */
package zh.wang.android.game.BladeMaster;

import android.graphics.Color;

import com.badlogic.gdx.math.Vector2;

import java.util.ArrayList;
import java.util.List;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.modifier.PathModifier;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.opengl.font.Font;
import org.anddev.andengine.opengl.font.FontFactory;
import org.anddev.andengine.opengl.texture.TextureOptions;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.ui.activity.BaseGameActivity;
import org.anddev.andengine.util.HorizontalAlign;
import org.anddev.andengine.util.modifier.ease.EaseSineInOut;

import zh.wang.android.DataBaseUtils.DatabaseOperator;
import zh.wang.android.andengine.helper.BaseScene;
import zh.wang.android.andengine.helper.SpriteColorAnimator;
import zh.wang.android.tools.AdUtils;
import zh.wang.android.tools.DialogCreateHelper;
import zh.wang.android.tools.Out;

public class StageSelectScene extends BaseScene implements Scene.IOnSceneTouchListener{
	// for debugging
	String tag = toString();
	
	// for main activity
	private MainActivity andEngineActivity;

	// Scene parameters
	public static final int STAGE_MAX = 24;
	/**
	 * Pages run from 0 to 3. Each page holds 3 columns by 4 rows, so 12 icons, and four pages hold
	 * all STAGE_MAX * 2 = 48 icons.
	 */
	private static final int PAGE_MIN = 0;
	private static final int PAGE_MAX = 3;
	private static final int STAGE_ICON_WIDTH = 100;
	private static final int STAGE_ICON_HEIGHT = 100;
	private static final int STAGE_ICON_GAP_IN_WIDTH = 45;
	private static final int STAGE_ICON_GAP_IN_HEIGHT = 33;
	private static final int STAGE_ICON_COUNT_IN_HEIGHT = 5;
	private static final int STAGE_ICON_COUNT_IN_WIDTH = 3;
	/**
	 * Width of one page. The layout wraps columns at this width, and each swipe moves every icon
	 * and label by exactly this distance.
	 */
	private static final int ICON_AREA_WIDTH = 480;
	/**
	 * Rows start at y 183 and step by 133 (183, 316, 449, 582). The next row would start at 715,
	 * which reaches this limit, so layout moves on to the next page after four rows.
	 */
	private static final int ICON_AREA_HEIGHT = 700;
	private static final int FONT_SIZE = 34;

	// AndEngine elements
	private BitmapTextureAtlas mBitmapTextureAtlas;
	private BitmapTextureAtlas mBitmapTextureAtlasFont;
	private BitmapTextureAtlas mBitmapTextureAtlasText;
	private TextureRegion mTextureRegion_0_star;
	private TextureRegion mTextureRegion_1_star;
	private TextureRegion mTextureRegion_2_star;
	private TextureRegion mTextureRegion_3_star;
	private TextureRegion mTextureRegion_locked;
	private Sprite mSpriteBG2;
	private Font mFont;
	private TextureRegion mTextureRegionBackButton;
	private Sprite mSpriteTextNormal;
	private Sprite mSpriteTextHard;
	private TextureRegion mTextureRegionTextNormal;
	private TextureRegion mTextureRegionTextHard;

	private SpriteColorAnimator mAnimatorBackButton;
	private Sprite mSpriteBackButton;

	/**
	 * Ties an icon sprite to its number label, its shown stage number (1 to 24) and its stage
	 * record. A container's index in stageIconList matches its record's index in
	 * stageInfoEntityList.
	 */
	class StageIconContainer {
		Sprite sprite;
		int stageNumber;
		Text text;
		StageInfoEntity stageInfoEntity;

		public StageIconContainer(Sprite sprite, int stageNumber, Text text,StageInfoEntity stageInfoEntity) {
			this.sprite = sprite;
			this.stageNumber = stageNumber;
			this.text = text;
			this.stageInfoEntity = stageInfoEntity;
		}

	}

	/**
	 * Holds the 48 containers in layout order: pages 0 and 1 carry stages 1 to 24, and pages 2 and
	 * 3 carry stages 1 to 24 again.
	 */
	private List<StageIconContainer> stageIconList;

	/**
	 * Set when a slide modifier starts and cleared when one finishes. The back button and the
	 * stage icons ignore touches while it is set, and swipes are refused.
	 */
	private boolean isStageIconMoving = false;

	// page
	private int pageIndex = 0;

	// touch control
	private Vector2 touchDownPosition = new Vector2();
	private Vector2 touchUpPosition = new Vector2();
	/**
	 * Tap detection inside an icon, kept apart from the scene-level swipe positions above.
	 */
	private Vector2 spriteTouchDownPosition = new Vector2();
	private Vector2 spriteTouchUpPosition = new Vector2();

	// the stage number of the stage icon, generated during initStageIcons()
	int stageNumber = 1;

	// database
	private DatabaseOperator mDatabaseOperator;
	/**
	 * Starts as 48 placeholder records from initStageIcons. loadStageInfoFromDB replaces it with
	 * the database records for the current game mode.
	 */
	private ArrayList<StageInfoEntity> stageInfoEntityList;
	/**
	 * The icon last darkened by an action-down event, so a swipe can restore its colour.
	 */
	private Sprite mSpriteLastTouched;

	/**
	 * Page indicator. reset(pageIndex) is called after every page change and after layout to keep
	 * it in step with pageIndex.
	 */
	private PageBarWrapper mPageBarWrapper;

	/**************************************************
	 * 
	 * Implementation
	 * 
	 **************************************************/

	public StageSelectScene(BaseGameActivity baseGameActivity) {
		super(baseGameActivity);
		this.andEngineActivity = (MainActivity) mBaseGameActivity;
		mEngine = andEngineActivity.getEngine();
		context = andEngineActivity.getApplicationContext();
		mPageBarWrapper = new PageBarWrapper(4, context, 150, 730, 330, 730, this);
	} // end constructor

	@Override
	public void onLoadResources() {
		Out.d(toString(), "onLoadResources");

		mPageBarWrapper.onLoadResource();

		// how to load a Font
		mBitmapTextureAtlasFont = new BitmapTextureAtlas(256, 128, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		// The font atlas is loaded into the texture manager right away. The text and icon atlases
		// are loaded only in loadTextures and released in unloadTextures.
		mFont = FontFactory.createFromAsset(mBitmapTextureAtlasFont, context, "DroidSans.ttf", FONT_SIZE, true, Color.WHITE);
		mEngine.getFontManager().loadFonts(mFont);
		mEngine.getTextureManager().loadTexture(mBitmapTextureAtlasFont);

		// text
		mBitmapTextureAtlasText = new BitmapTextureAtlas(512, 256, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		// Both mode labels share one 512x256 atlas, stacked at y 0 and y 128.
		mTextureRegionTextNormal = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mBitmapTextureAtlasText, context, "text_normal.png", 0, 0);
		mTextureRegionTextHard = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mBitmapTextureAtlasText, context, "text_hard.png", 0, 128);

		// load the textures
		mBitmapTextureAtlas = new BitmapTextureAtlas(1024, 1024, TextureOptions.BILINEAR_PREMULTIPLYALPHA);

		// The icon images sit 290 px apart in the 1024x1024 atlas, so each image must fit in its
		// 290 px cell to avoid overlapping its neighbour.
		mTextureRegion_0_star = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mBitmapTextureAtlas, context, "0_star.png", 0, 0);
		mTextureRegion_1_star = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mBitmapTextureAtlas, context, "1_star.png", 0, 290);
		mTextureRegion_2_star = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mBitmapTextureAtlas, context, "2_star.png", 0, 580);
		mTextureRegion_3_star = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mBitmapTextureAtlas, context, "3_star.png", 290, 0);
		mTextureRegion_locked = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mBitmapTextureAtlas, context, "locked.png", 290, 290);
		mTextureRegionBackButton = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mBitmapTextureAtlas, context, "back_button.png", 290, 570);

		// make the scene able to listen to touch events
		setOnSceneTouchListener(this);
	}

	@Override
	public void onLoadScene() {
		Out.d(toString(), "onLoadScene");
		// Clears the flag so a slide left unfinished on an earlier visit does not keep blocking
		// touches.
		this.isStageIconMoving = false;

		mPageBarWrapper.onLoadScene();

		// Icons are attached before the background. The background is then inserted at child index
		// 0 so it is drawn first, behind them.
		initStageIcons();

		mSpriteBG2 = new Sprite(0, 0, andEngineActivity.mTextureRegionBG2);
		mSpriteBG2.setWidth(MainActivity.CAMERA_WIDTH);
		mSpriteBG2.setHeight(MainActivity.CAMERA_HEIGHT);

		this.attachChild(mSpriteBG2, 0);

		mSpriteTextNormal = new Sprite(20, 60, mTextureRegionTextNormal);
		mSpriteTextNormal.setWidth(440);
		mSpriteTextNormal.setHeight(100);

		mSpriteTextHard = new Sprite(20, 60, mTextureRegionTextHard);
		mSpriteTextHard.setWidth(440);
		mSpriteTextHard.setHeight(100);

		// The back button returns to the mode-select scene on release and toggles the ad view. It
		// always returns false.
		mSpriteBackButton = new Sprite(0, 710, mTextureRegionBackButton) {
			@Override
			public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
				// Ignores the button while icons are sliding, so the scene cannot change in the
				// middle of an animation.
				if (!isStageIconMoving) {
					mAnimatorBackButton.setpSceneTouchEvent(pSceneTouchEvent);
					mAnimatorBackButton.activate();
					if (pSceneTouchEvent.isActionUp()) {
						Out.d(toString(), "StageSelectScene -> ModeSelectScene");

						if (MainActivity.isSoundOn) {
							andEngineActivity.mSoundClickIn.play();
						}

					
						andEngineActivity.loadScene(andEngineActivity.mSceneModeSelect);
						AdUtils.toggleAdview(andEngineActivity);
					}
				}
				return false;
			}
		}; // end mSpriteBackButton
		
		mSpriteBackButton.setWidth(90);
		mSpriteBackButton.setHeight(90);
		mAnimatorBackButton = new SpriteColorAnimator(mSpriteBackButton, 1.1f);
		registerTouchArea(mSpriteBackButton);
		
		this.attachChild(mSpriteTextNormal);
		this.attachChild(mSpriteTextHard);
		
		this.attachChild(mSpriteBackButton);

		// Pages 0 and 1 are normal mode and pages 2 and 3 are hard mode. Both labels sit at the
		// same spot, so only one is shown.
		if (pageIndex <= 1) {
			mSpriteTextHard.setVisible(false);
		} else {
			mSpriteTextNormal.setVisible(false);
		}
	}

	@Override
	public void onLoadComplete() {
		Out.d(toString(), "onLoadComplete");
	}

	@Override
	public boolean onSceneTouchEvent(Scene pScene, TouchEvent pSceneTouchEvent) {
		if (pSceneTouchEvent.isActionDown()) {
			touchDownPosition.x = pSceneTouchEvent.getX();
			touchDownPosition.y = pSceneTouchEvent.getY();
		}

		if (pSceneTouchEvent.isActionUp()) {

			touchUpPosition.x = pSceneTouchEvent.getX();
			touchUpPosition.y = pSceneTouchEvent.getY();

			// A release more than 100 px left of the press counts as a swipe to the next page.
			// Smaller movements change no page.
			if (pSceneTouchEvent.getX() < touchDownPosition.x - 100) {

				// The last page, or a slide already in progress, ends handling here, before the
				// label update below.
				if (pageIndex >= PAGE_MAX || isStageIconMoving) {
					return true;
				}

				// Restores the icon darkened by the press, so it is not left grey after a swipe
				// that began on it.
				if (mSpriteLastTouched != null) {
					mSpriteLastTouched.setColor(1, 1, 1);
				}

				for (int i = 0; i < stageIconList.size(); i++) {

					// This is the sprite of the icon
					Sprite sprite = stageIconList.get(i).sprite;

					// This is its text
					Text text = stageIconList.get(i).text;

					// path for sprite
					final PathModifier.Path path = new PathModifier.Path(2).to(sprite.getX(), sprite.getY()).to(sprite.getX() - ICON_AREA_WIDTH, sprite.getY());
					// Slides this icon 480 px left over 1 second with sine easing. The listener
					// keeps isStageIconMoving in step with the animation.
					PathModifier pathModifier = new PathModifier(1f, path, null, new PathModifier.IPathModifierListener() {
						@Override
						public void onPathWaypointStarted(final PathModifier pPathModifier, final IEntity pEntity, final int pWaypointIndex) {
							// nothing
						}

						@Override
						public void onPathWaypointFinished(final PathModifier pPathModifier, final IEntity pEntity, final int pWaypointIndex) {
							// nothing
						}

						@Override
						public void onPathStarted(PathModifier pPathModifier, IEntity pEntity) {
							isStageIconMoving = true;
						}

						@Override
						public void onPathFinished(PathModifier pPathModifier, IEntity pEntity) {
							isStageIconMoving = false;
						}
					}, EaseSineInOut.getInstance());
					sprite.registerEntityModifier(pathModifier);

					// path for text
					PathModifier.Path path2 = new PathModifier.Path(2).to(text.getX(), text.getY()).to(text.getX() - ICON_AREA_WIDTH, text.getY());
					PathModifier pathModifier2 = new PathModifier(1f, path2, null, new PathModifier.IPathModifierListener() {
						@Override
						public void onPathWaypointStarted(final PathModifier pPathModifier, final IEntity pEntity, final int pWaypointIndex) {
							// nothing
						}

						@Override
						public void onPathWaypointFinished(final PathModifier pPathModifier, final IEntity pEntity, final int pWaypointIndex) {
							// nothing
						}

						@Override
						public void onPathStarted(PathModifier pPathModifier, IEntity pEntity) {
							isStageIconMoving = true;
						}

						@Override
						public void onPathFinished(PathModifier pPathModifier, IEntity pEntity) {
							isStageIconMoving = false;
						}
					}, EaseSineInOut.getInstance());
					text.registerEntityModifier(pathModifier2);
				}

				// pageIndex changes at once, while the icons are still moving, so the page bar and
				// the labels update before the slide ends.
				pageIndex++;
				mPageBarWrapper.reset(pageIndex);
			} // end if, swipe stage icons to left

			// Mirror of the left swipe: a release more than 100 px right of the press goes back
			// one page, unless already on page 0.
			if (pSceneTouchEvent.getX() > touchDownPosition.x + 100) {

				if (pageIndex <= PAGE_MIN || isStageIconMoving) {
					return true;
				}

				if (mSpriteLastTouched != null) {
					mSpriteLastTouched.setColor(1, 1, 1);
				}

				for (int i = 0; i < stageIconList.size(); i++) {
					// This is the sprite of the icon
					Sprite sprite = stageIconList.get(i).sprite;

					// This is its text
					Text text = stageIconList.get(i).text;

					// path for sprite
					final PathModifier.Path path = new PathModifier.Path(2).to(sprite.getX(), sprite.getY()).to(sprite.getX() + ICON_AREA_WIDTH, sprite.getY());
					PathModifier pathModifier = new PathModifier(1f, path, null, new PathModifier.IPathModifierListener() {
						@Override
						public void onPathWaypointStarted(final PathModifier pPathModifier, final IEntity pEntity, final int pWaypointIndex) {
							// nothing
						}

						@Override
						public void onPathWaypointFinished(final PathModifier pPathModifier, final IEntity pEntity, final int pWaypointIndex) {
							// nothing
						}

						@Override
						public void onPathStarted(PathModifier pPathModifier, IEntity pEntity) {
							isStageIconMoving = true;
						}

						@Override
						public void onPathFinished(PathModifier pPathModifier, IEntity pEntity) {
							isStageIconMoving = false;
						}
					}, EaseSineInOut.getInstance());
					sprite.registerEntityModifier(pathModifier);

					// path for text
					PathModifier.Path path2 = new PathModifier.Path(2).to(text.getX(), text.getY()).to(text.getX() + ICON_AREA_WIDTH, text.getY());
					PathModifier pathModifier2 = new PathModifier(1f, path2, null, new PathModifier.IPathModifierListener() {
						@Override
						public void onPathWaypointStarted(final PathModifier pPathModifier, final IEntity pEntity, final int pWaypointIndex) {
							// nothing
						}

						@Override
						public void onPathWaypointFinished(final PathModifier pPathModifier, final IEntity pEntity, final int pWaypointIndex) {
							// nothing
						}

						@Override
						public void onPathStarted(PathModifier pPathModifier, IEntity pEntity) {
							isStageIconMoving = true;
						}

						@Override
						public void onPathFinished(PathModifier pPathModifier, IEntity pEntity) {
							isStageIconMoving = false;
						}
					}, EaseSineInOut.getInstance());
					text.registerEntityModifier(pathModifier2);
				}

				pageIndex--;
				mPageBarWrapper.reset(pageIndex);
			} // end if, swipe stage icons to right

			// Runs on every release, so the label also follows a page change made by either swipe
			// branch.
			if (pageIndex <= 1) {
				mSpriteTextNormal.setVisible(true);
				mSpriteTextHard.setVisible(false);
			} else {
				mSpriteTextNormal.setVisible(false);
				mSpriteTextHard.setVisible(true);
			}

		} // end listening to ActionUp event

		return true;
	}

	/**
	 * Returns the stage number of the icon under the point, -1 if that icon is locked, and 0 if no
	 * icon contains it.
	 */
	private int findStageNumber(float touchX, float touchY) {
		int stageNumber = 0;

		for (int i = 0; i < stageIconList.size(); i++) {
			StageIconContainer stageIconWrapper = stageIconList.get(i);
			Sprite sp = stageIconWrapper.sprite;
			// The first icon that contains the point wins. The point is in scene coordinates,
			// matching the icons' current slid positions.
			if (sp.contains(touchX, touchY)) {
				if (stageIconWrapper.stageInfoEntity.is_locked == 1) {
					stageNumber = -1;
				} else {
					stageNumber = stageIconWrapper.stageNumber;
				}
				break;
			}
		}
		return stageNumber;
	}// end method findStageNumber

	public void initStageIcons() {

		stageIconList = new ArrayList<StageIconContainer>();

		// Top of the first row. Each new page resets to it.
		int cy = 183;
		// Page numbers start negative so the current page lands at x 0 to 480. For example,
		// pageIndex 2 gives pageNumber -2 and a first cx of -2 * 480 + 45 = -915, so page 2 starts
		// at x 45.
		int pageNumber = -pageIndex;
		int cx = pageNumber * ICON_AREA_WIDTH + STAGE_ICON_GAP_IN_WIDTH;

		stageNumber = 1;

		// placeholder entities, replaced by the database records in reloadStageIcons()
		stageInfoEntityList = new ArrayList<StageInfoEntity>();
		// One placeholder per icon, so every container has a record until reloadStageIcons
		// supplies the database records.
		for (int i = 0; i < STAGE_MAX * 2; i++) {
			stageInfoEntityList.add(new StageInfoEntity(0, 0, 0));
		}

		for (int i = 0; i < STAGE_MAX * 2; i++) {

			// A press darkens the icon. A move or release restores its colour, and a release
			// within 30 px of the press counts as a tap.
			Sprite sprite = new Sprite(cx, cy, mTextureRegion_locked) {
				@Override
				public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
					boolean isTouchConsumed = false;

					if (!isStageIconMoving) {
						if (pSceneTouchEvent.isActionDown()) {
							spriteTouchDownPosition.x = pSceneTouchEvent.getX();
							spriteTouchDownPosition.y = pSceneTouchEvent.getY();
							this.setColor(0.5f, 0.5f, 0.5f);
							mSpriteLastTouched = this;
						} // end if, onActionDown

						if (pSceneTouchEvent.isActionMove()) {
							this.setColor(1f, 1f, 1f);
						}

						if (pSceneTouchEvent.isActionUp()) {
							this.setColor(1f, 1f, 1f);

							// record the position when actionUp
							spriteTouchUpPosition.x = pSceneTouchEvent.getX();
							spriteTouchUpPosition.y = pSceneTouchEvent.getY();

							// accept the touch only if the x and y both don't
							// change much from actionDown to actionUp
							if (spriteTouchUpPosition.dst(spriteTouchDownPosition) < 30) {
								isTouchConsumed = setGameScene(pSceneTouchEvent);
							}
						}
					}
					return isTouchConsumed;
				}
			};

			// Numbering restarts after 24. Index 24 shows stage 1 again, so index 30 shows stage 7
			// on page 2.
			if (stageNumber > STAGE_MAX) {
				stageNumber = 1;
			}

			// The label is placed 25 px right of and 5 px below the icon's top-left corner.
			Text textStageNumber = new Text(cx + 25, cy + 5, mFont, String.valueOf(stageNumber), HorizontalAlign.CENTER);

			// create a wrapper
			StageIconContainer stageIconContainer = new StageIconContainer(sprite, stageNumber, textStageNumber,stageInfoEntityList.get(i));

			sprite.setHeight(STAGE_ICON_HEIGHT);
			sprite.setWidth(STAGE_ICON_WIDTH);

			stageIconList.add(stageIconContainer);

			// update cx, cy
			cx += (STAGE_ICON_GAP_IN_WIDTH + STAGE_ICON_WIDTH);
			// if over the right border, the next icon is on a new line
			if (cx >= (pageNumber * ICON_AREA_WIDTH + ICON_AREA_WIDTH)) {
				cx = pageNumber * ICON_AREA_WIDTH + STAGE_ICON_GAP_IN_WIDTH;
				cy += (STAGE_ICON_GAP_IN_HEIGHT + STAGE_ICON_HEIGHT);
				// if over the bottom border, the next icon is on the next page
				if (cy >= ICON_AREA_HEIGHT) {
					pageNumber++;
					cx = pageNumber * ICON_AREA_WIDTH + STAGE_ICON_GAP_IN_WIDTH;
					cy = 183;
				}
			}

			this.attachChild(stageIconContainer.sprite);
			this.attachChild(textStageNumber);

			registerTouchArea(sprite);
			// Touch area binding is turned on, so an icon that got the press keeps getting that
			// pointer's move and release events.
			setTouchAreaBindingEnabled(true);

			stageNumber++;
		} // end for
		
		// Syncs the page bar with the page the layout was built around.
		mPageBarWrapper.reset(pageIndex);
	}// end initStageIcons

	public void reloadStageIcons() {
		Out.d("stageSelectScene", "reloadStageIcons");

		loadStageInfoFromDB();

		// The records are used only when exactly 48 arrive. Otherwise the icons keep their current
		// textures and records.
		if (stageInfoEntityList == null || stageInfoEntityList.size() != STAGE_MAX * 2) {
			andEngineActivity.runOnUiThread(new Runnable(){
				@Override
				public void run() {
					// Checks the row count again on the UI thread. If it is not 48, shows a
					// database error dialog and returns to mode select.
					DatabaseOperator mDatabaseOperator = DatabaseOperator.getInstance(context);
					int count = mDatabaseOperator.queryCount(andEngineActivity.gameMode);
					if(count != STAGE_MAX * 2){
						DialogCreateHelper.prepareDBErrorDialog(andEngineActivity);
						andEngineActivity.loadScene(andEngineActivity.mSceneModeSelect);	
					}
				}
			});
		} else {
		
			TextureRegion textureRegion;

			for (int i = 0; i < STAGE_MAX * 2; i++) {
				if (stageInfoEntityList.get(i).is_locked == 1) {
					textureRegion = mTextureRegion_locked;
				} else {
					switch (stageInfoEntityList.get(i).stars) {
					case 0:
						textureRegion = mTextureRegion_0_star;
						break;
					case 1:
						textureRegion = mTextureRegion_1_star;
						break;
					case 2:
						textureRegion = mTextureRegion_2_star;
						break;
					case 3:
						textureRegion = mTextureRegion_3_star;
						break;
					// A star count outside 0 to 3 shows the locked image, but the icon keeps its
					// record, so taps use that record's lock state.
					default:
						textureRegion = mTextureRegion_locked;
					}
				}
	
				Sprite sprite = stageIconList.get(i).sprite;
	
				sprite.setTextureRegion(textureRegion);
				// Replaces the placeholder record, so findStageNumber judges lock state from the
				// database record.
				stageIconList.get(i).stageInfoEntity = stageInfoEntityList.get(i);
	
			} // end for
		}
		

	}// end reloadStageIcons

	/**
	 * Init the StageInfoEntityList from database.
	 */
	private void loadStageInfoFromDB() {
		mDatabaseOperator = DatabaseOperator.getInstance(context);
		// The records come from the game mode stored on the activity. reloadStageIcons needs
		// exactly 48 of them, in icon order.
		stageInfoEntityList = mDatabaseOperator.queryAllRecords(andEngineActivity.gameMode);
	}// end loadStageInfoFromDB

	private boolean setGameScene(TouchEvent pSceneTouchEvent) {
		boolean isTouchConsumed = false;

		if (MainActivity.isSoundOn) {
			andEngineActivity.mSoundClickIn.play();
		}

		// The result is -1 for a locked icon and 0 when no icon is under the point. Only a
		// positive stage number starts a game.
		int number = findStageNumber(pSceneTouchEvent.getX(), pSceneTouchEvent.getY());

		if (number > 0) {

			GameScene.CURRENT_STAGE = number;
			GameScene.CURRENT_STAR = 0;

			// Hard mode follows the page: pages 0 and 1 are normal and pages 2 and 3 are hard. For
			// example, index 30, on page 2 and showing stage 7, starts stage 7 in hard mode.
			if (pageIndex <= 1) {
				andEngineActivity.isHardMode = false;
			} else {
				andEngineActivity.isHardMode = true;
			}

			// Stage, stars and mode are set before the game scene loads.
			andEngineActivity.mSceneGame.loadNewGame(true);
			andEngineActivity.loadScene(andEngineActivity.mSceneGame);
			AdUtils.toggleAdview(andEngineActivity);

			isTouchConsumed = true;
		}

		return isTouchConsumed;
	} // end method setGameScene

	public void disposeScene() {
		Out.d(tag, "disposeScene starts");

		// Clears any child scene, detaches every entity, resets the scene, and finally detaches it
		// from its parent.
		this.clearChildScene();
		this.detachChildren();
		this.reset();

		this.detachSelf();
	}

	@Override
	public void onChangeScene(BaseScene newScene) {

	}

	@Override
	public void loadTextures() {
		// Matches the label to pageIndex again when textures are loaded back in.
		if (pageIndex <= 1) {
			mSpriteTextNormal.setVisible(true);
			mSpriteTextHard.setVisible(false);
		} else {
			mSpriteTextNormal.setVisible(false);
			mSpriteTextHard.setVisible(true);
		}
		
		// Loads the text, icon and page-bar atlases. The font atlas is not included here because
		// it was loaded in onLoadResources.
		mEngine.getTextureManager().loadTextures(mBitmapTextureAtlasText, mBitmapTextureAtlas, mPageBarWrapper.getmBitmapTextureAtlasPageBar());
	}

	@Override
	public void unloadTextures() {
		// Releases the same three atlases that loadTextures loads.
		mEngine.getTextureManager().unloadTextures(mBitmapTextureAtlasText, mBitmapTextureAtlas, mPageBarWrapper.getmBitmapTextureAtlasPageBar());
	}

} // end class StageSelectScene
