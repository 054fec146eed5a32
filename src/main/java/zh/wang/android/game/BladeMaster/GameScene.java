/*
 * Runs one stage of a slicing game as an AndEngine scene backed by a Box2D world. The stage's
 * polygons are read from an obj asset and turned into textured drawings with shadows and matching
 * bodies, and a finger drag becomes a pair of ray casts whose hits split bodies in two. Touches
 * reach this scene's listener, which forwards them to the current GameManager: the basic manager
 * cuts at once, while the iaido manager first records a chain of lines and replays them as cuts
 * once the last slice is used. On every update the manager looks for bodies that left the screen,
 * adds the dropped target area to a rate from 0 to 100, turns that rate into stars against the
 * stage thresholds and picks a game over screen. These parts share mutable state: the touch
 * vectors, the enter and exit point lists indexed by body id, remainSlices, totalArea and
 * sliceDownArea. A new stage must go through loadNewGame, which tears everything down and rebuilds
 * it on the update thread.
 */
package zh.wang.android.game.BladeMaster;

import static org.anddev.andengine.extension.physics.box2d.util.constants.PhysicsConstants.PIXEL_TO_METER_RATIO_DEFAULT;

import android.widget.Toast;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.BodyDef.BodyType;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.ContactListener;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.Manifold;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.RayCastCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import org.anddev.andengine.engine.handler.IUpdateHandler;
import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.modifier.PathModifier;
import org.anddev.andengine.entity.modifier.RotationModifier;
import org.anddev.andengine.entity.primitive.Line;
import org.anddev.andengine.entity.primitive.Polygon;
import org.anddev.andengine.entity.primitive.Rectangle;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.shape.IShape;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.entity.util.FPSLogger;
import org.anddev.andengine.extension.physics.box2d.FixedStepPhysicsWorld;
import org.anddev.andengine.extension.physics.box2d.PhysicsConnector;
import org.anddev.andengine.extension.physics.box2d.PhysicsFactory;
import org.anddev.andengine.extension.physics.box2d.PhysicsWorld;
import org.anddev.andengine.extension.physics.box2d.util.triangulation.EarClippingTriangulator;
import org.anddev.andengine.extension.physics.box2d.util.triangulation.ITriangulationAlgoritm;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.opengl.texture.TextureOptions;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.anddev.andengine.opengl.texture.region.PolygonTextureRegion;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.ui.activity.BaseGameActivity;
import org.anddev.andengine.util.modifier.ease.EaseSineInOut;

import zh.wang.android.DataBaseUtils.DatabaseOperator;
import zh.wang.android.ObjFileParser.ObjFileReader;
import zh.wang.android.ObjFileParser.PolygonRawData;
import zh.wang.android.ObjFileParser.PolygonRawData.ObjType;
import zh.wang.android.ObjFileParser.PolygonRawDataContainer;
import zh.wang.android.andengine.helper.BaseScene;
import zh.wang.android.andengine.helper.SpriteColorAnimator;
import zh.wang.android.game.BladeMaster.MainActivity.GAMEMODE;
import zh.wang.android.game.BladeMaster.MainActivity.GAMERULE;
import zh.wang.android.tools.AdUtils;
import zh.wang.android.tools.DialogCreateHelper;
import zh.wang.android.tools.Out;

/**
 * Main game scene: loads a stage, handles slicing of the polygons
 * and checks whether the game is over.
 */
public class GameScene extends BaseScene  implements Scene.IOnSceneTouchListener {

	/** The tag used for debug message for this class */
	String tag = this.toString();

	/**
	 * Indicate whether the game is stopped or not. 
	 * 
	 * If stopped, the player can still drag screen, but no action would be performed.
	 */
	public boolean isGameStopped = false;
	
	/**
	 *  Indicate the current stage number.
	 */
	public static int CURRENT_STAGE = 1;
	
	/**
	 * Indicate how many stars are gotten for current stage.
	 */
	public static int CURRENT_STAR = 0;

	/**
	 * This object gets polygon from box2d. This object is used to implement slicing.
	 */
	RayCastCallback mRayCastCallback = new RayCastCallback() {
		// Box2D calls this once for each fixture the ray crosses. Returning 1 keeps the ray at
		// full length, so every fixture along the cut is reported and not just the nearest one.
		// What a hit does depends on which GameManager is active.
		@Override
		public float reportRayFixture(Fixture fixture, Vector2 point, Vector2 normal, float fraction) {
			mGameManager.onReportRayFixture(fixture, point, normal, fraction);
			return 1;
		}
	};
	
	/**
	 * Maximum number of physics steps per update of the fixed step physics world.
	 */
	private static final int MAX_STEPS_PER_UPDATE = 60;

	/**
	 * The number of physics velocity iterations per step that will be used to
	 * solve joint and contacts.
	 */
	private static final int PHYSICS_VELOCITY_ITERATIONS = 10;

	/**
	 * The number of physics position iterations per step that will
	 * be used to solve joint and contacts.
	 */
	private static final int PHYSICS_POSITION_ITERATIONS = 10;
	
	/**
	 * Used in createPhysicsWorld();
	 */
	private static final int PHYSICS_STEPS_PER_SECOND = 60;
	
	/**
	 * Fill patterns of the different polygon types.
	 */
	private BitmapTextureAtlas mBitmapTextureAtlasDarkbluePattern, mBitmapTextureAtlasBluePattern, 
							   mBitmapTextureAtlasGreenPattern, mBitmapTextureAtlasWhitePattern,
							   mBitmapTextureAtlasWoodenPattern, mBitmapTextureAtlasBlockPattern,
							   mBitmapTextureAtlasShadowPattern, mBitmapTextureAtlasItems,
							   mBitmapTextureAtlasFloatingPattern, mBitmapTextureAtlasIcePattern;
	
	/**
	 * Vertical range in screen coordinates. An awake body leaving it
	 * is treated as dropped.
	 */
	public static float LOW_HEIGHT_LIMIT = 1200, HIGH_HEIGHT_LIMIT = -400;
	
	/**
	 * Regions cut out of mBitmapTextureAtlasItems in onLoadResources. The notch sprites switch
	 * between the plain and the dotted notch region depending on the iaido phase.
	 */
	private TextureRegion mTextureRegionNotch, mTextureRegionBackButton, 
						  mTextureRegionPlusIcon, touchMarkTextureRegion,
						  mTextureRegionSliceEffect, mTextureRegionDottedNotch,
						  mTextureRegionInformationIcon;
	/**
	 * Line shown while the player drags a cut.
	 */
	private Line line;
	
	// Background, buttons, touch marks, notch and slice effect
	private Sprite mSpriteBG2, mSpriteBackButton, mSpritePlusIcon, 
				   mSpriteTouchDown, mSpriteTouchUp, notch, mSpriteSliceEffect,
				   mSpriteInformationIcon;
	
	/**
	 * Color animators for the back button and the information icon. Their touch handlers pass the
	 * touch event to them and then activate them.
	 */
	private SpriteColorAnimator mAnimatorBackButton, mAnimatorInformationIcon;
	
	/**
	 * To-draw notches used looping round-robin way.
	 * These notches are drawn as slices are successful.
	 */
	private List<Sprite> notchList;
	/**
	 * notchListIndex points at the next notch sprite to reuse and wraps to 0 at notchListSize, so
	 * with 10 sprites the eleventh cut reuses the first notch.
	 */
	private int notchListIndex=0, notchListSize = 10;
	
	/**
	 * Fixture definitions for the different body kinds.
	 */
	private static final FixtureDef FIXTURE_DEF_BLOCK = PhysicsFactory.createFixtureDef(1, 0.5f, 0.4f);
	/**
	 * All three definitions use density 1 and elasticity 0.5 and differ only in friction (0.4, 0.2
	 * and 0.1). They are static and shared, so the body creators overwrite their shape field right
	 * before each createFixture call.
	 */
	private static final FixtureDef FIXTURE_DEF_OTHER = PhysicsFactory.createFixtureDef(1, 0.5f, 0.2f);
	private static final FixtureDef FIXTURE_DEF_TARGET = PhysicsFactory.createFixtureDef(1, 0.5f, 0.1f);
	
	/**
	 * Indicate whether the current cut has already passed through a body.
	 */
	private boolean isValidCut = true;
	
	/**
	 * The activity cast from the base scene. It holds the game mode, rule and hard mode flag, the
	 * sounds, the prebuilt texts and the other scenes this class switches to.
	 */
	private MainActivity andengineActivity;

	/**
	 * Record touch down position.
	 * 
	 * NOTES:
	 * TouchDownPosition has two representations: one is screen coordinate, the other is box2D coordinate. 
	 * The former is used when drawing. All the variables starting with "_" are used to represent the box2D coordinate. 
	 * Please be careful!
	 * 
	 */
	private boolean isTouchedDown = false;
	/**
	 * touchMovePosition only drives the preview line and the moving touch mark; the cut itself
	 * uses touchDownPosition and touchUpPosition.
	 */
	private Vector2 touchDownPosition = new Vector2(), touchUpPosition = new Vector2(),
					_touchDownPosition = new Vector2(), _touchUpPosition = new Vector2(),
					touchMovePosition = new Vector2();

	/**
	 * Fixed step physics world holding the bodies of the current stage.
	 */
	private PhysicsWorld mPhysicsWorld;

	/**
	 * Game manager handles touch event, create relevant dialogues.
	 * 
	 * It utilizes polymorphism for iaido and other modes.
	 */
	private GameManager mGameManager;

	/**
	 * Cuts left in the stage. The shown count is remainSliceStringTextList indexed by this value,
	 * and the touch and reward handlers treat any value outside 0 to 9 as a data error.
	 */
	private int remainSlices;
	/**
	 * The two texts currently attached to the scene. Both are taken from prebuilt lists in the
	 * activity and swapped for other entries, not edited.
	 */
	private Text rateStringText, remainSliceStringText;

	/**
	 * Indexed by the id stored in each body's PolygonUserData. An enter point of (0,0) means no
	 * entry has been seen yet for that body during the current cut.
	 */
	private List<Vector2> enterPointList, exitPointList;//arraylist for enterpoint and exit point

	/**
	 * Next id given to a created body; the id indexes enterPointList and exitPointList.
	 */
	private int enterExitPointIndex = 0, intersectPointListSize=200;
	/**
	 * Scratch vectors reused by createConvexPolygonBody. nullVector2 is the (0,0) value the ray
	 * handlers compare enter points against.
	 */
	private Vector2 nullVector2 = new Vector2(0,0), polygonCenter=new Vector2(), sliceVelocity
			= new Vector2(), sliceDir = new Vector2(), centerDir = new Vector2();

	/**
	 * Iterates the physics world and find corresponding bodies.
	 */
	private Iterator<Body> bodyMap_iterator = null;
	/**
	 * Scratch fields shared by the body loops in checkCommonGameOver and disposeScene.
	 */
	private Body body = null;
	/**
	 * Recomputed on every game over check: isAllBodySleep turns false when any body with user data
	 * is awake, and isDoNotDropDropped turns true when a DoNotDrop body leaves the screen.
	 */
	private boolean isAllBodySleep=true, isDoNotDropDropped=false; 
	// Time from which the stage is considered finished and waits before game over
	private float NULLTIME = -1,
			gameStaticTimeStart = NULLTIME, gameStaticTimeElapsed = NULLTIME;

	/**
	 * Indicate that there is still body moving heavily (over 1 unit per seconds).
	 */
	private boolean hasBodyMoving = false;
	/**
	 * Engine time of the last once per second movement check. Starting at NULLTIME lets the first
	 * check run as soon as the engine clock passes zero.
	 */
	private float lastCheckBodyMovingTime = NULLTIME;

	/**
	 * Cleared at the start of each onCreateDialog and set by the basic manager whenever it
	 * prepares an instruction dialog.
	 */
	public boolean isPausedByDialog = false;

	Random r = new Random();

	/**
	 * Percentage from 0 to 100 of the stage's target area that has been dropped or discarded as
	 * too small, kept up to date by calCurrentRate.
	 */
	private int rate;
	/**
	 * totalArea is the summed signed area of the Target and Floating bodies at load time, adjusted
	 * when a ChangeType body swaps types. sliceDownArea adds the area of each such piece that
	 * leaves the screen or is discarded as too small.
	 */
	private float totalArea, sliceDownArea;
	
	/**
	 * Sprites of the iaido sword and its sheath.
	 */
	private Sprite mSpriteSword, mSpriteSwordWrapper;
	
	/**
	 * Used for getting stage data.
	 */
	PolygonRawDataContainer polygonRawDataContainer;
	/**
	 * Raw objects of the loaded stage; loadStageFromAssets turns each one into a polygon and a
	 * body.
	 */
	List<PolygonRawData> objList;
	/**
	 * Drawn polygons and their shadows, kept as parallel lists. addPolygon appends to both and
	 * splitObj removes the pair together, so index i in one list belongs to index i in the other,
	 * which the update handler relies on.
	 */
	private List<Polygon> polygonList;
	private List<Polygon> polygonShadowList;
	/**
	 * Last body counted as dropped, so the same body isn't counted twice in a row. It is cleared
	 * on each new game.
	 */
	private Body mCurrentRecurBody;
	/**
	 * Scratch holders for user data read in the ray handlers and in checkCommonGameOver.
	 */
	private PolygonUserData reportedUserData;
	private PolygonUserData userData;
	
	/**
	 * A PathModifier uses for showing the slice effect
	 */
	private PathModifier mPathModifierSliceEffect;

	/**
	 * The path of the slice effect sprite
	 */
	private PathModifier.Path mPathSliceEffect;
	
	/**
	 * Only stores the activity. Resources, sprites and the physics world are created in
	 * onLoadResources and onLoadScene, not here.
	 */
	public GameScene(BaseGameActivity baseGameActivity) {
		super(baseGameActivity);
		
		// The cast requires the scene to run inside MainActivity; any other activity makes it
		// throw a ClassCastException.
		andengineActivity = (MainActivity) mBaseGameActivity;
	}

	/**
	 * Load all needed resources for GameScene.
	 */
	@Override
	public void onLoadResources() {
		Out.d(this.toString(), "onLoadResources");
		
		// One 512 by 512 atlas holds all item images side by side. The two numbers after each file
		// name are pixel offsets into the atlas, so overlapping offsets would make images
		// overwrite each other.
		mBitmapTextureAtlasItems = new BitmapTextureAtlas(512, 512, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
        touchMarkTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mBitmapTextureAtlasItems, context, "touch_mark.png", 0, 0);
        mTextureRegionNotch = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mBitmapTextureAtlasItems, context, "notch.png", 74, 0);
        mTextureRegionDottedNotch = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mBitmapTextureAtlasItems, context, "dotted_notch.png", 84, 0);
        mTextureRegionSliceEffect = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mBitmapTextureAtlasItems, context, "slice_effect.png", 94, 0);
        mTextureRegionBackButton = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mBitmapTextureAtlasItems, context, "back_button.png", 0, 256);
        mTextureRegionPlusIcon = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mBitmapTextureAtlasItems, context, "plus.png", 256, 0);
        mTextureRegionInformationIcon = BitmapTextureAtlasTextureRegionFactory.createFromAsset(mBitmapTextureAtlasItems, context, "information_icon.png", 256, 256);
        
		// Each fill pattern has an atlas of its own with repeating texture options, so texture
		// coordinates past its edge wrap around instead of clamping.
		mBitmapTextureAtlasWoodenPattern = new BitmapTextureAtlas(256, 256, TextureOptions.REPEATING_BILINEAR_PREMULTIPLYALPHA);
		BitmapTextureAtlasTextureRegionFactory.createFromAsset(mBitmapTextureAtlasWoodenPattern, context, "wooden_pattern.png", 0, 0);
		
		mBitmapTextureAtlasBlockPattern = new BitmapTextureAtlas(256, 256, TextureOptions.REPEATING_BILINEAR_PREMULTIPLYALPHA);
		BitmapTextureAtlasTextureRegionFactory.createFromAsset(mBitmapTextureAtlasBlockPattern, context, "block_pattern.png", 0, 0);
		
		mBitmapTextureAtlasWhitePattern = new BitmapTextureAtlas(256, 256, TextureOptions.REPEATING_BILINEAR_PREMULTIPLYALPHA);
		BitmapTextureAtlasTextureRegionFactory.createFromAsset(mBitmapTextureAtlasWhitePattern, context, "white_pattern.png", 0, 0);
		
		mBitmapTextureAtlasGreenPattern = new BitmapTextureAtlas(256, 256, TextureOptions.REPEATING_BILINEAR_PREMULTIPLYALPHA);
		BitmapTextureAtlasTextureRegionFactory.createFromAsset(mBitmapTextureAtlasGreenPattern, context, "green_pattern.png", 0, 0);
		
		mBitmapTextureAtlasBluePattern = new BitmapTextureAtlas(256, 256, TextureOptions.REPEATING_BILINEAR_PREMULTIPLYALPHA);
		BitmapTextureAtlasTextureRegionFactory.createFromAsset(mBitmapTextureAtlasBluePattern, context, "blue_pattern.png", 0, 0);
		
		mBitmapTextureAtlasDarkbluePattern = new BitmapTextureAtlas(256, 256, TextureOptions.REPEATING_BILINEAR_PREMULTIPLYALPHA);
		BitmapTextureAtlasTextureRegionFactory.createFromAsset(mBitmapTextureAtlasDarkbluePattern, context, "dark_blue_pattern.png", 0, 0);
		
		mBitmapTextureAtlasShadowPattern  = new BitmapTextureAtlas(128, 128, TextureOptions.REPEATING_BILINEAR_PREMULTIPLYALPHA);
		BitmapTextureAtlasTextureRegionFactory.createFromAsset(mBitmapTextureAtlasShadowPattern, context, "shadow.png", 0, 0);
		
		mBitmapTextureAtlasFloatingPattern  = new BitmapTextureAtlas(256, 256, TextureOptions.REPEATING_BILINEAR_PREMULTIPLYALPHA);
		BitmapTextureAtlasTextureRegionFactory.createFromAsset(mBitmapTextureAtlasFloatingPattern, context, "wooden_pattern2.png", 0, 0);
		
		mBitmapTextureAtlasIcePattern = new BitmapTextureAtlas(256, 256, TextureOptions.REPEATING_BILINEAR_PREMULTIPLYALPHA);
		BitmapTextureAtlasTextureRegionFactory.createFromAsset(mBitmapTextureAtlasIcePattern, context, "ice.png", 0, 0);
		
		// These two elements only use one listener which is the scene.
		this.setOnSceneTouchListener(this);
		// Game logic runs through mUpdateHandler on every engine update; it does nothing while
		// isGameStopped is set.
		this.registerUpdateHandler(mUpdateHandler);
		
		// Showing the fps
		this.registerUpdateHandler(new FPSLogger());
	}

	/**
	 * Register sprites and register physicsworld
	 */
	@Override
	public void onLoadScene() {
		Out.d(this.toString(), "onLoadScene");
		
		// Block updates while the stage is being built
		isGameStopped=true;
		
		// Order matters. createSprite builds the notch pool, the enter and exit lists and the game
		// manager used later, the physics world must exist before loadStageFromAssets adds bodies,
		// and calInitBlockSize can only total the areas once those bodies exist.
		createSprite();
		createPhysicsWorld();
		registerUpdateHandler(this.mPhysicsWorld);
		loadStageFromAssets(true);

		calInitBlockSize();

		// showGameInfo reads remainSlices, which loadStageFromAssets has just set.
		showGameInfo();

		// Cuts and the game over check are re-enabled only after the whole stage has been built.
		isGameStopped=false;
	}

	/**
	 * Called when the scene has finished loading.
	 */
	@Override
	public void onLoadComplete() {
		Out.d(this.toString(), "onLoadComplete");
	}
	
	/**
	 * Every touch is consumed by returning true. Touches are ignored while the game is stopped, a
	 * slice count outside 0 to 9 raises the data error dialog instead of cutting, and otherwise
	 * the active GameManager decides what the touch does.
	 */
	@Override 
	public boolean onSceneTouchEvent(final Scene pScene, final TouchEvent pSceneTouchEvent) { 
		if(!isGameStopped){//when game is not stopped, monitor
			if (remainSlices < 0 || remainSlices >= 10) {
				DialogCreateHelper.prepareDataErrorDialog(andengineActivity);
			}else if(mPhysicsWorld != null){
				mGameManager.onSceneTouchEvent(pScene, pSceneTouchEvent);
			}
		}
	
		return true;
	}
	
	/** 
	* Create a polygon body from raw vertices and add it to the physics world,
	* to polygonList and polygonShadowList.
	* 
	* @param pXscreenCood x position in screen coordinates
	* @param pYscreenCood y position in screen coordinates
	* @param verticesScreenCood vertices, in screen coordinates if isScreenCood is true, otherwise in box2d coordinates
	* @param angle initial angle of the body
	* @param linearVelocity initial velocity, or null
	* @param objType type of the polygon
	* @param isScreenCood whether the vertices are given in screen coordinates
	* @param isGhostBlock whether the polygon is hidden while resting
	*/
	private void addPolygon(final float pXscreenCood, final float pYscreenCood,
			final List<Vector2> verticesScreenCood, final float angle,
			final Vector2 linearVelocity, final ObjType objType,
			final boolean isScreenCood, final boolean isGhostBlock) {

		Out.d(this.tag, "addPolygon starts");
		Out.d(this.tag, "" + objType);

		BitmapTextureAtlas tempBitmapTextureAtlas = null;
		BodyType tempBodyType = null;
		FixtureDef fixtureDef = null;
		
		// The object type picks the fill pattern, the body type and the fixture definition. Block
		// is the only static type here, and Target and Floating use the lowest friction
		// definition. An unlisted type leaves all three null.
		switch (objType) {
		case Target:
			tempBitmapTextureAtlas = mBitmapTextureAtlasWoodenPattern;
			tempBodyType = BodyType.DynamicBody;
			fixtureDef = FIXTURE_DEF_TARGET;
			break;
		case Untarget:
			tempBodyType = BodyType.DynamicBody;
			tempBitmapTextureAtlas = mBitmapTextureAtlasWhitePattern;
			fixtureDef = FIXTURE_DEF_OTHER;
			break;
		case Block:
			tempBitmapTextureAtlas = mBitmapTextureAtlasBlockPattern;
			tempBodyType = BodyType.StaticBody;
			fixtureDef = FIXTURE_DEF_BLOCK;
			break;
		case DoNotDrop:
			tempBitmapTextureAtlas = mBitmapTextureAtlasGreenPattern;
			tempBodyType = BodyType.DynamicBody;
			fixtureDef = FIXTURE_DEF_OTHER;
			break;
		case ChangeType:
			tempBitmapTextureAtlas = mBitmapTextureAtlasBluePattern;
			tempBodyType = BodyType.DynamicBody;
			fixtureDef = FIXTURE_DEF_OTHER;
			break;
		case ChangedType:
			tempBitmapTextureAtlas = mBitmapTextureAtlasDarkbluePattern;
			tempBodyType = BodyType.DynamicBody;
			fixtureDef = FIXTURE_DEF_OTHER;
			break;
		case Floating:
			tempBitmapTextureAtlas = mBitmapTextureAtlasFloatingPattern;
			tempBodyType = BodyType.DynamicBody;
			fixtureDef = FIXTURE_DEF_TARGET;
			break;
		case BlockM:
			tempBitmapTextureAtlas = mBitmapTextureAtlasBlockPattern;
			tempBodyType = BodyType.DynamicBody;
			fixtureDef = FIXTURE_DEF_OTHER;
			break;
		default:
			break;
		}

		// verticesScreenCood: (480 * 800) screen coordinate
		// verticesBox2dCood: (15m * 25m) physical coordinate
		Rectangle polygonBoundingBox = new Rectangle(pXscreenCood, pYscreenCood, 0, 0);
		// Ear clipping turns a polygon with any number of vertices into a flat list of triangles,
		// three vectors per triangle. Both the drawing code and the BlockM body use this list.
		ITriangulationAlgoritm triangulationAlgoritm = new EarClippingTriangulator();
		List<Vector2> trianglesScreenCood;

		// A triangle is copied instead of triangulated. Because they are copies, these three
		// vectors are untouched by the rescaling below.
		if (verticesScreenCood.size() != 3) {
			trianglesScreenCood = triangulationAlgoritm.computeTriangles(verticesScreenCood);
		} else {
			trianglesScreenCood = new ArrayList<Vector2>();
			trianglesScreenCood.add(verticesScreenCood.get(0).cpy());
			trianglesScreenCood.add(verticesScreenCood.get(1).cpy());
			trianglesScreenCood.add(verticesScreenCood.get(2).cpy());
		}

		// toArray copies references, not vectors, so dividing the array entries below also
		// rescales the vectors in verticesScreenCood. When isScreenCood is true, the size check
		// and the area below therefore work in box2d units.
		Vector2[] arrayBox2dCood = verticesScreenCood.toArray(new Vector2[0]);
		int n, i;
		
		// With isScreenCood false the vertices come from splitObj, already in body-local box2d
		// units, and are used as they are.
		if (isScreenCood) {
			n = arrayBox2dCood.length;

			for (i = 0; i < n; i++) {
				arrayBox2dCood[i].x /= PIXEL_TO_METER_RATIO_DEFAULT;
				arrayBox2dCood[i].y /= PIXEL_TO_METER_RATIO_DEFAULT;
			}
		}

		// a too small target piece is not created but counted as sliced down
		if (isPolygonTooSmall(verticesScreenCood) && 
				(objType == ObjType.Target || objType == ObjType.Floating)) {

			// The discarded piece's signed area goes straight into sliceDownArea, as if it had
			// fallen off screen; other object types are created however small they are. During
			// stage loading this sum is wiped afterwards by calInitBlockSize.
			sliceDownArea += calBodySize(arrayBox2dCood);

		} else {

			Body body;

			// A BlockM body is built from its triangles with one fixture each, so its outline may
			// be non-convex. Every other type becomes a single polygon fixture built from the raw
			// vertices.
			if (objType == ObjType.BlockM) {
				
				Vector2[] _box2dArray = new Vector2[trianglesScreenCood.size()];
				
				for(i=0; i < trianglesScreenCood.size(); i++){
					_box2dArray[i] = trianglesScreenCood.get(i).cpy();
				}
				for (Vector2 v : _box2dArray) {
					v.x /= PIXEL_TO_METER_RATIO_DEFAULT;
					v.y /= PIXEL_TO_METER_RATIO_DEFAULT;
				}
				
				//change the order of vertices
				for (i = 0; i < _box2dArray.length; i += 3) {
					// Swapping the first and third vector of each triple reverses the winding of
					// that triangle before the triples become fixtures.
					Vector2 temp = _box2dArray[i];
					_box2dArray[i] = _box2dArray[i + 2];
					_box2dArray[i + 2] = temp;
				}

				// The creator divides the pixel position back into meters and places the body
				// there with the given angle and, for split pieces, the inherited velocity.
				body = createNonconvexPolygonBody(pXscreenCood, pYscreenCood, 
						angle, linearVelocity, mPhysicsWorld, polygonBoundingBox, 
						_box2dArray, tempBodyType, fixtureDef);
			}else{
				// Add polygon raw data to physics world. This is converted to
				// box2d coordinate in createPolygonBody
				body = createConvexPolygonBody(pXscreenCood, pYscreenCood, 
						angle, linearVelocity, 
						mPhysicsWorld, polygonBoundingBox, arrayBox2dCood, 
						tempBodyType, fixtureDef);
			}

			// Split pieces were triangulated in box2d units, so their triangles are scaled back up
			// to screen pixels before drawing; scl changes the vectors in place.
			if(!isScreenCood){
				n = trianglesScreenCood.size();
				
				for (i = 0; i < n; i++) {
					trianglesScreenCood.get(i).scl(
							PIXEL_TO_METER_RATIO_DEFAULT);
				}
			}
			
			// for triangle, only has 6 points, adjust order to draw it
			float[] triangulatedVerticesScreenCood;
			
			// A triangle gets room for 12 floats: its three points, then the same points again in
			// the order 0, 2, 1. The draw data thus holds the triangle once in each winding.
			if(verticesScreenCood.size() == 3){
				
				triangulatedVerticesScreenCood = new float[trianglesScreenCood.size() * 4];
				
				i = 0;
				n = trianglesScreenCood.size();
				
				for (int k = 0; k < n; k++) {
					Vector2 v = trianglesScreenCood.get(k);
					triangulatedVerticesScreenCood[i] = v.x;
					triangulatedVerticesScreenCood[i + 1] = v.y;
					i += 2;
				}
				
				triangulatedVerticesScreenCood[6] = triangulatedVerticesScreenCood[0];
				triangulatedVerticesScreenCood[7] = triangulatedVerticesScreenCood[1];
				triangulatedVerticesScreenCood[8] = triangulatedVerticesScreenCood[4];
				triangulatedVerticesScreenCood[9] = triangulatedVerticesScreenCood[5];
				triangulatedVerticesScreenCood[10] = triangulatedVerticesScreenCood[2];
				triangulatedVerticesScreenCood[11] = triangulatedVerticesScreenCood[3];
			}else{
				// Every other polygon draws its ear clipping output directly, two floats per
				// triangle vertex.
				triangulatedVerticesScreenCood = new float[trianglesScreenCood.size() * 2];
				
				i = 0;
				n = trianglesScreenCood.size();
				
				for (int k = 0; k < n; k++) {
					Vector2 v = trianglesScreenCood.get(k);
					triangulatedVerticesScreenCood[i] = v.x;
					triangulatedVerticesScreenCood[i + 1] = v.y;
					i += 2;
				}
				
			}
			
			// The polygon's vertices are relative to (pXscreenCood, pYscreenCood), the same point
			// the body is placed at. This lets the PhysicsConnector move the drawing by the body's
			// position and angle.
			Polygon polygon = new Polygon(pXscreenCood, pYscreenCood, 
					triangulatedVerticesScreenCood,
					new PolygonTextureRegion(tempBitmapTextureAtlas, 0, 0,
							256, 256, triangulatedVerticesScreenCood));
			polygonList.add(polygon);

			// BlockM shares the block pattern with Block and is tinted grey on top of it.
			if (objType == ObjType.BlockM) {
				polygon.setColor(0.5f, 0.5f, 0.5f);
			}

			// The shadow uses the same vertex data with the shadow atlas. It has no connector of
			// its own; the update handler makes it follow the polygon with a 4 pixel offset.
			Polygon polygonShadow = new Polygon(pXscreenCood, pYscreenCood, 
					triangulatedVerticesScreenCood,
					new PolygonTextureRegion(mBitmapTextureAtlasShadowPattern,
							0, 0, 256, 256, triangulatedVerticesScreenCood));
			polygonShadowList.add(polygonShadow);

			attachChild(polygonShadow);
			attachChild(polygon);

			// The connector copies the body's position and rotation onto the polygon on each
			// physics update.
			PhysicsConnector physicsConnector = new PhysicsConnector(polygon,
					body, true, true);
			mPhysicsWorld.registerPhysicsConnector(physicsConnector);

			switch (objType) {
			case Target:
			case Untarget:
			case DoNotDrop:
			case ChangeType:
			case ChangedType:
			case Floating:
			case BlockM:
				// Each movable body takes the next id from enterExitPointIndex, which indexes
				// enterPointList and exitPointList, and stores its signed area computed from the
				// box2d vertices.
				body.setUserData(
					new PolygonUserData(polygon, polygonShadow, physicsConnector, 
						body, enterExitPointIndex++, objType, calBodySize(arrayBox2dCood), 
						isGhostBlock, true));
				break;
			case Block: 
				// Static blocks carry no user data. Every handler shown here that reads user data
				// skips such bodies, so blocks are not cut, counted or converted.
				body.setUserData(null);
				break;
			default: 
				break;
			}

			// All polygons and shadows are detached and then re-attached with the shadows first,
			// so every shadow draws beneath every polygon no matter when either was created.
			for (i = 0; i < polygonList.size(); i++) {
				polygonList.get(i).detachSelf();
				polygonShadowList.get(i).detachSelf();
			}

			for (i = 0; i < polygonList.size(); i++) {
				attachChild(polygonShadowList.get(i));
			}

			for (i = 0; i < polygonList.size(); i++) {
				attachChild(polygonList.get(i));
			}
		}
	}
	
	/**
	 * Split the body of the hit fixture along the line from enterPoint to exitPoint
	 * into two new bodies of the same type, and destroy the original body.
	 */
	private void splitObj(final Fixture hitFixture, final Vector2 enterPoint, final Vector2 exitPoint) {
		
		// enter and exit point nearly at the same place: nothing to split
		if (dist(enterPoint, exitPoint) < 0.01) {
			// The distance is squared, so enter and exit points closer than 0.1 box2d units apart
			// are ignored.
			return;
		}

		Out.d(this.tag, "splitObj starts");

		// Only the hit fixture's shape is split. BlockM bodies, which have one fixture per
		// triangle, are turned away by both ray handlers before they reach this method.
		Body slicedBody = hitFixture.getBody();
		PolygonShape slicedPolygonShape = (PolygonShape) hitFixture.getShape();

		List<Vector2> verticesList = new ArrayList<Vector2>();
		
		// The vertices are copied out in body-local coordinates, the same frame the enter and exit
		// points are converted to below.
		int n = slicedPolygonShape.getVertexCount();
		int i;
		
		for (i = 0; i < n; i++) {
			verticesList.add(new Vector2());
		}

		n = verticesList.size();
		for (i = 0; i < n; i++) {
			slicedPolygonShape.getVertex(i, verticesList.get(i));
		}

		// The world points from the ray cast become body-local points in localRayEnter and
		// localRayExit, which createConvexPolygonBody reads later to push the two pieces apart.
		localRes = slicedBody.getLocalPoint(enterPoint);
		localRayEnter = new Vector2();
		localRayEnter.x = localRes.x;
		localRayEnter.y = localRes.y;

		localRes = slicedBody.getLocalPoint(exitPoint);
		localRayExit = new Vector2();
		localRayExit.x = localRes.x;
		localRayExit.y = localRes.y;

		PolygonUserData polygonUserData = (PolygonUserData) hitFixture
				.getBody().getUserData();
		Polygon mPolygon = polygonUserData.polygon;
		Polygon mPolygonShadow = polygonUserData.polygonShadow;
		ObjType mObjType = polygonUserData.objType;

		PhysicsConnector physicsConnector = polygonUserData.physicsConnector;

		// The old drawing, its shadow and its connector are removed before the pieces are added,
		// so the re-attach loop in addPolygon no longer sees them.
		detachChild(mPolygon);
		detachChild(mPolygonShadow);

		polygonList.remove(mPolygon);
		polygonShadowList.remove(mPolygonShadow);

		mPhysicsWorld.unregisterPhysicsConnector(physicsConnector);

		// Create a list for new sub vertices and add the 2 ray enter/exits to them
		List<Vector2> shape1VerticesList = new ArrayList<Vector2>();
		List<Vector2> shape2VerticesList = new ArrayList<Vector2>();

		// Both pieces start with the two cut points, which become their shared new edge.
		shape1VerticesList.add(localRayEnter.cpy());
		shape1VerticesList.add(localRayExit.cpy());

		shape2VerticesList.add(localRayEnter.cpy());
		shape2VerticesList.add(localRayExit.cpy());

		n = verticesList.size();
		
		for (i = 0; i < n; i++) {

			// det is positive for vertices on one side of the line from enter to exit. Those go to
			// the first piece, and all others, including a vertex exactly on the line, go to the
			// second. For a square from (-1,-1) to (1,1) cut from (-1,0) to (1,0), det is 2*y, so
			// the two corners with y = 1 go to the first piece and the two with y = -1 to the
			// second.
			if (det(localRayEnter.x, localRayEnter.y, 
					localRayExit.x, localRayExit.y,
					verticesList.get(i).x, verticesList.get(i).y) > 0) {
				shape1VerticesList.add(verticesList.get(i).cpy());
			} else {
				shape2VerticesList.add(verticesList.get(i).cpy());
			}

		}

		// The points are put in order around the outline before they become a polygon shape.
		shape1VerticesList = arrangeClockwise(shape1VerticesList); 
		shape2VerticesList = arrangeClockwise(shape2VerticesList); 

		// bodyDef only carries the sliced body's position here. The pieces are placed at that
		// position, converted to pixels because addPolygon expects screen coordinates, and take
		// the sliced body's angle and velocity.
		BodyDef bodyDef = new BodyDef();
		bodyDef.type = BodyType.DynamicBody;
		bodyDef.position.set(slicedBody.getPosition());

		FixtureDef fixtureDef = new FixtureDef();
		fixtureDef.density = hitFixture.getDensity();
		fixtureDef.friction = hitFixture.getFriction();
		fixtureDef.restitution = hitFixture.getRestitution();

		// A failure to build one piece is logged with its vertices and swallowed, so the other
		// piece is still tried and the sliced body is still destroyed.
		try {
			addPolygon(bodyDef.position.x
					* PIXEL_TO_METER_RATIO_DEFAULT, 
					bodyDef.position.y
							* PIXEL_TO_METER_RATIO_DEFAULT,
					shape1VerticesList, slicedBody.getAngle(), 
					slicedBody.getLinearVelocity(), mObjType, false,
					polygonUserData.isGhostBlock);
		} catch (Exception e) {

			debugVList(shape1VerticesList);

		}

		try {
			addPolygon(bodyDef.position.x
					* PIXEL_TO_METER_RATIO_DEFAULT, 
					bodyDef.position.y
							* PIXEL_TO_METER_RATIO_DEFAULT,
					shape2VerticesList, slicedBody.getAngle(), 
					slicedBody.getLinearVelocity(), mObjType, false,
					polygonUserData.isGhostBlock);
		} catch (Exception e) {
			
			debugVList(shape2VerticesList);

		}

		// Destroy the sliced body
		mPhysicsWorld.destroyBody(slicedBody);
	}

	/**
	 * Squared distance of two points.
	 */
	private float dist(Vector2 s, Vector2 t) {
		// Returns the squared distance, so callers compare it against squared thresholds: the
		// points (0,0) and (3,4) give 25, not 5.
		return (s.x - t.x) * (s.x - t.x) + (s.y - t.y) * (s.y - t.y);
	}
	
	/**
	 * Judge whether the longest edge of the polygon is too short to keep it.
	 */
	private boolean isPolygonTooSmall(final List<Vector2> vertices) {

		// Only consecutive pairs are compared, so the closing edge from the last vertex back to
		// the first isn't measured. Because the distance is squared, the piece is too small when
		// no measured edge is longer than about 0.316, the square root of 0.1, in the units of the
		// vertices passed.
		float max = 0f;
		
		int n = vertices.size() - 1;
		
		for (int i = 0; i < n; i++) {

			max = Math.max(max, dist(vertices.get(i), 
					vertices.get(i + 1)));

		}

		return (max < .1);

	}

	/**
	 * Resets only the enter points to (0,0), marking every body as not yet entered. Exit points
	 * keep their old values, but each one is written right before splitObj reads it.
	 */
	private void clearAllEnterExitPoints() {
		
		int n = enterPointList.size();

		for (int i = 0; i < n; i++) {

			Vector2 vector = enterPointList.get(i);
			vector.y = 0;
			vector.x = 0;

		}

	}

	/**
	 * Logs each vector together with its position in the list.
	 */
	private void debugVList(List<Vector2> vlist) {
		int i = 0;
		
		for (Vector2 v : vlist) {

			Out.d(this.tag, "vector " + i + " is " + v.x + " , " + v.y);
			i++;

		}
	}

	/**
	 * Casts the drag as a ray in both directions. Box2D reports a fixture only where a ray enters
	 * it, so the forward cast yields each body's entry point and the reverse cast its exit point,
	 * which is the order the ray handlers expect.
	 */
	private void checkIntersection() {

		// Short drags are ignored. The squared pixel distance is compared with the ratio times
		// 100/32, which is 100 when the ratio is 32, so a drag must be at least 10 pixels long.
		if (dist(touchDownPosition, touchUpPosition) < PIXEL_TO_METER_RATIO_DEFAULT * 100.0f/32) {
			return;
		}

		// The underscored copies hold the drag in box2d meters, which rayCast needs.
		_touchDownPosition.x = touchDownPosition.x
				/ PIXEL_TO_METER_RATIO_DEFAULT;
		_touchDownPosition.y = touchDownPosition.y
				/ PIXEL_TO_METER_RATIO_DEFAULT;
		_touchUpPosition.x = touchUpPosition.x / PIXEL_TO_METER_RATIO_DEFAULT;
		_touchUpPosition.y = touchUpPosition.y / PIXEL_TO_METER_RATIO_DEFAULT;

		mPhysicsWorld.rayCast(mRayCastCallback, _touchDownPosition,
				_touchUpPosition); // a rayCast from r1 to r2

		mPhysicsWorld.rayCast(mRayCastCallback, _touchUpPosition,
				_touchDownPosition);

	}

	/**
	 * Twice the signed area of the triangle; the sign tells on which side
	 * of the line (x1,y1)-(x2,y2) the point (x3,y3) lies.
	 */
	private float det(float x1, float y1, float x2, float y2, float x3,
			float y3) {
		// Example: for the line from (0,0) to (1,0), the point (0,1) gives 1, the point (0,-1)
		// gives -1, and any point on the line gives 0.
		return x1 * y2 + x2 * y3 + x3 * y1 - y1 * x2 - y2 * x3 - y3 * x1;
	}

	/**
	 * Sort the vertices by x and order them around the polygon, split by
	 * the line from the leftmost to the rightmost vertex.
	 */
	private List<Vector2> arrangeClockwise(final List<Vector2> verticesList) {

		// The result fills from both ends: leftIndex grows from 1, rightIndex shrinks from n - 1,
		// and the rightmost vertex lands where the two meet. Example: sorted
		// (0,0),(1,-1),(2,1),(3,0) gives det 3*y against the line from (0,0) to (3,0), so (1,-1)
		// goes to slot 1, (2,1) to slot 3 and (3,0) to slot 2, giving (0,0),(1,-1),(3,0),(2,1).
		int n = verticesList.size();
		int leftIndex = 1, rightIndex = n - 1;
		int i;

		// The input list is sorted in place. Collections.sort is stable, so vertices with equal x
		// keep their incoming order.
		Collections.sort(verticesList, new Vector2Comparator());

		List<Vector2> tempVec = new ArrayList<Vector2>();
		
		for (i = 0; i < n; i++) {
			tempVec.add(new Vector2(0, 0));
		}

		tempVec.set(0, verticesList.get(0));

		Vector2 C = verticesList.get(0), D = verticesList.get(n - 1);

		for (i = 1; i < n - 1; i++) {

			if (det(C.x, C.y, D.x, D.y, verticesList.get(i).x,
					verticesList.get(i).y) < 0) {
				tempVec.set(leftIndex++, verticesList.get(i));
			} else {
				tempVec.set(rightIndex--, verticesList.get(i));
			}

		}

		tempVec.set(leftIndex, verticesList.get(n - 1));
		
 		return tempVec; 
	}

	/**
	 * Orders by x only; y never breaks a tie.
	 */
	class Vector2Comparator implements Comparator<Vector2> {
		public int compare(Vector2 lhs, Vector2 rhs) {
			return (lhs.x < rhs.x ? -1
					: (lhs.x > rhs.x ? 1 : 0));

		}

	}

	/**
	 * Create a convex shape body
	 */
	private Body createConvexPolygonBody(final float bodyDefpX,
			final float bodyDefpY, final float angle,
			final Vector2 linearVelocity, final PhysicsWorld pPhysicsWorld,
			final IShape pShape, final Vector2[] pVertices,
			final BodyType pBodyType, final FixtureDef pFixtureDef) {

		// The position arrives in pixels and is divided back into meters. The vertices must
		// already be in meters and relative to that position.
		BodyDef bodyDef = new BodyDef();
		bodyDef.type = pBodyType;
		bodyDef.position.x = bodyDefpX / PIXEL_TO_METER_RATIO_DEFAULT;
		bodyDef.position.y = bodyDefpY / PIXEL_TO_METER_RATIO_DEFAULT;
		bodyDef.angle = angle;

		final Body body;
		// polygonCenter is the plain average of the vertices, not the area centroid; it only
		// decides which way a split piece is pushed.
		polygonCenter.x = polygonCenter.y = 0;

		float count = pVertices.length;
		
		for (int i = 0; i < count; i++) {
			polygonCenter.x += pVertices[i].x / count;
			polygonCenter.y += pVertices[i].y / count;
		}

		// Only split pieces pass a velocity, since stage loading passes null. localRayEnter and
		// localRayExit, set in splitObj, are therefore read only in this branch.
		if (linearVelocity != null) {

			bodyDef.linearVelocity.x = linearVelocity.x;
			bodyDef.linearVelocity.y = linearVelocity.y;

			// sliceVelocity is the unit cut direction; the branch below adds it turned by 90
			// degrees toward the piece's center, all in the body's local frame. Example: cut
			// direction (1,0) and a center at (0,1) from the enter point give crs -1, so the else
			// branch adds (0,1); a center at (0,-1) gives 1 and adds (0,-1).
			sliceVelocity.set(localRayExit.x - localRayEnter.x, localRayExit.y
					- localRayEnter.y);
			sliceVelocity.nor();

			sliceDir.set(localRayExit.x - localRayEnter.x, localRayExit.y
					- localRayEnter.y);
			centerDir.set(polygonCenter.x - localRayEnter.x, polygonCenter.y
					- localRayEnter.y);

			// push the piece away from the cut line
			if (centerDir.crs(sliceDir) > 0) {
				bodyDef.linearVelocity.add(sliceVelocity.y, -sliceVelocity.x);
			} else {
				bodyDef.linearVelocity.add(-sliceVelocity.y, sliceVelocity.x);
			}

		}

		// The shared fixture definition receives this body's shape just before createFixture. The
		// shape can be disposed afterwards because the fixture keeps its own copy.
		body = pPhysicsWorld.createBody(bodyDef);

		PolygonShape polygonShape = new PolygonShape();
		polygonShape.set(pVertices);

		pFixtureDef.shape = polygonShape;
		body.createFixture(pFixtureDef);

		polygonShape.dispose();

		return body;
	}

	/**
	 * Create a non-convex shape body
	 */
	private Body createNonconvexPolygonBody(final float bodyDefpX,
			final float bodyDefpY, final float angle,
			final Vector2 linearVelocity, final PhysicsWorld pPhysicsWorld,
			final IShape pShape, final Vector2[] pVertices,
			final BodyType pBodyType, final FixtureDef pFixtureDef) {

		// pVertices must hold whole triangles, three vectors each, in meters relative to the body
		// position. Each triple becomes a fixture of its own with the same definition.
		BodyDef boxBodyDef = new BodyDef();
		boxBodyDef.type = pBodyType;
		boxBodyDef.position.x = bodyDefpX / PIXEL_TO_METER_RATIO_DEFAULT;
		boxBodyDef.position.y = bodyDefpY / PIXEL_TO_METER_RATIO_DEFAULT;
		boxBodyDef.angle = angle;

		final Body body = pPhysicsWorld.createBody(boxBodyDef);

		// One fixture per triangle
		for (int i = 0; i < pVertices.length; i += 3) {
			PolygonShape polygonShape = new PolygonShape();

			// make a copy of the vector and send to polygonShape
			Vector2[] _vertices = { pVertices[i].cpy(), pVertices[i + 1].cpy(),	pVertices[i + 2].cpy() };

			polygonShape.set(_vertices); 

			pFixtureDef.shape = polygonShape;
			body.createFixture(pFixtureDef);

			polygonShape.dispose();
		}

		return body;
	}

	/** 
	* Calculate the signed area of a polygon 
	*/  
	private float calBodySize(Vector2[] array){
		
		// Shoelace formula: the cross products of each vertex with the next, the last one wrapping
		// to the first, are summed and halved. For (0,0),(1,0),(1,1),(0,1) the terms are 0, 1, 1
		// and 0, giving 1; listing the same square in the opposite order gives -1. An empty array
		// throws on array[n-1].
		float temp = 0;
		int n = array.length;
		
		for(int i=0; i < n-1; i++){
			temp += array[i].x * array[i+1].y;
			temp -= array[i].y * array[i+1].x;
		}
		
		temp += array[n-1].x * array[0].y;
		temp -= array[n-1].y * array[0].x;
		
		return temp/2.0f;
	}

	/**
	 * For the listed modes, sums the areas of all Target and Floating bodies into totalArea, the
	 * denominator of the rate. sliceDownArea is zeroed after the bodies exist, so any piece
	 * counted as too small while loading doesn't carry into the game.
	 */
	private void calInitBlockSize() {

		switch (andengineActivity.gameMode) {
		case BASIC:
		case BE_CAREFUL:
		case IAIDO:
		case CUT_OUT:
		case MINDSEYE:

			totalArea = 0;

			Iterator<Body> it = mPhysicsWorld.getBodies();
			
			while (it.hasNext()) {

				Body body = it.next();
				PolygonUserData data  = (PolygonUserData) body.getUserData();

				if(data == null){
					continue;
				}

				if (data.objType == ObjType.Target
						|| data.objType == ObjType.Floating) {

					totalArea += data.areaSize;

				}
			}

			sliceDownArea = 0;

 			break;

		default:
			break;

		}
	}
	

	/** 
	* Calculate the current star from the current rate according to the 
	* thresholds of the stage data.
	*/  
	private void calCurrentStarByRate(){
		// The checks run from lowest to highest, so the last one passed wins. With thresholds 50,
		// 75 and 100, a rate of 80 sets 2. A rate below star1Rate leaves CURRENT_STAR as it was,
		// which loadNewGame resets to 0.
		if(rate >= polygonRawDataContainer.star1Rate){
			CURRENT_STAR = 1;
		}
		if(rate >= polygonRawDataContainer.star2Rate){
			CURRENT_STAR = 2;
		}
		if(rate >= polygonRawDataContainer.star3Rate){
			CURRENT_STAR = 3;
		}
	}
	
	/** 
	* Calculate the rate of the current state of the game 
	*  
	* Remove the currentRateText before attach the rateStringTexture 
	* back to the scene. 
	*/  
	private void calCurrentRate() {
		
		// small offset against float rounding
		rate = (int) (100.0 * ((sliceDownArea / totalArea) + 0.0002));

		// Example: sliceDownArea 4.999 of a totalArea of 10 gives (0.4999 + 0.0002) * 100 = 50.01,
		// which truncates to 50. If both areas are 0 the division gives NaN, which the int cast
		// turns into 0. Clamping keeps rate a valid index for rateStringTextList, which needs an
		// entry for every value from 0 to 100.
		if (rate > 100) {
			rate = 100;
		}

		if (rate < 0) {
			rate = 0;
		}

		calCurrentStarByRate();

		// The old text is detached before the new one is fetched and detached from any previous
		// parent, so exactly one rate text is shown.
		rateStringText.detachSelf();
		rateStringText = andengineActivity.rateStringTextList.get(rate);

		rateStringText.detachSelf();
		attachChild(rateStringText);

	}

	/**
	 * Centers the 32 pixel touch mark on the touch down point. Re-attaching it also moves it to
	 * the top of the draw order.
	 */
	private void drawMarkTouchDown() {

		mSpriteTouchDown.setPosition(touchDownPosition.x
				- mSpriteTouchDown.getWidth() / 2, touchDownPosition.y
				- mSpriteTouchDown.getHeight() / 2);
		mSpriteTouchDown.detachSelf();
		attachChild(mSpriteTouchDown);

	}

	private void removeMarkTouchDown() {
		this.detachChild(mSpriteTouchDown);
	}

	private void drawMarkTouchMove() {
		mSpriteTouchUp.setPosition(touchMovePosition.x
				- mSpriteTouchUp.getWidth() / 2, touchMovePosition.y
				- mSpriteTouchUp.getHeight() / 2);
		mSpriteTouchUp.detachSelf();
		attachChild(mSpriteTouchUp);
	}

	private void removeMarkTouchMove() {
		this.detachChild(mSpriteTouchUp);
	}

	/**
	 * Show a notch along the cut line and start the slice effect.
	 */
	private void activateNewNotch(final float pX, final float pY,
			final float pX2, final float pY2) {
		// h is the cut length in pixels and becomes the notch height, so the 3 pixel wide strip
		// spans the whole cut from (pX, pY).
		float h, angle;
		h = (float) Math.sqrt((pX2 - pX) * (pX2 - pX) + (pY2 - pY)
				* (pY2 - pY));
		notch = notchList.get(notchListIndex);
		notch.setWidth(3);
		notch.setHeight(h);
		notch.setVisible(true);
		notch.setPosition(pX, pY);

		// angle in degrees
		angle = (float) Math.atan2(-(pY2 - pY), pX2 - pX);
		// Example: a cut straight down the screen gives atan2 of a negative value over 0, about
		// -90 degrees, so the rotation below is about 0 and the strip hangs straight down from
		// (pX, pY).
		angle = angle * 180f / 3.14f;

		notch.setRotationCenter(notch.getWidth() / 2, 0);
		notch.setRotation(-(90f + angle));
		notch.detachSelf();
		// Index 1 places the notch just above the background, which createSprite and reloadSprite
		// attach at index 0, so the polygons draw over it.
		attachChild(notch, 1);

		// Ring buffer: once notchListSize cuts have been made, the oldest notch is reused.
		notchListIndex++;

		if (notchListIndex >= notchListSize) {
			notchListIndex = 0;
		}

		activateSliceEffect(pX, pY, pX2, pY2, angle);
	}

	private void activateSliceEffect(final float pX, final float pY,
			final float pX2, final float pY2, final float angle) {

		Out.d(this.tag, "slice effect");

		// A still running effect from the previous cut is stopped, and re-attaching the sprite
		// puts it on top of everything drawn so far.
		mSpriteSliceEffect.unregisterEntityModifier(mPathModifierSliceEffect);
		
		// maybe slice effect is still moving
		mSpriteSliceEffect.detachSelf(); 
		attachChild(mSpriteSliceEffect);
		
		// Align the slice effect with the cut line
		mSpriteSliceEffect.setRotationCenter(0, 0);
		mSpriteSliceEffect.setRotation(-(90f + angle));

		// dx and dy step along the cut by the sprite's height, and dx2 and dy2 step across it by
		// its width. The path starts half a width to the side of (pX, pY) and ends the sprite's
		// height short of (pX2, pY2), so the sprite sweeps along the cut in 0.1 seconds.
		float radians = angle * 3.14f / 180f;
		float dx = (float) Math.cos(radians) * mSpriteSliceEffect.getHeight();
		float dy = (float) Math.sin(radians) * mSpriteSliceEffect.getHeight();
		float dx2 = (float) Math.sin(radians) * mSpriteSliceEffect.getWidth();
		float dy2 = (float) Math.cos(radians) * mSpriteSliceEffect.getWidth();

		mPathSliceEffect = new PathModifier.Path(2).to(pX + dx2/2, pY + dy2/2).to(pX2 - dx + dx2/2, pY2 + dy + dy2/2);
		mPathModifierSliceEffect = new PathModifier(0.1f, 
			mPathSliceEffect, null, new PathModifier.IPathModifierListener() {

			@Override
			public void onPathWaypointStarted(
					PathModifier pPathModifier, IEntity pEntity,
					int pWaypointIndex) {
			}

			@Override
			public void onPathWaypointFinished(
					PathModifier pPathModifier, IEntity pEntity,
					int pWaypointIndex) {
			}

			@Override
			public void onPathStarted(PathModifier pPathModifier,
					IEntity pEntity) {
				// The effect sprite is visible only while its path runs.
				mSpriteSliceEffect.setVisible(true);
			}

			@Override
			public void onPathFinished(PathModifier pPathModifier,
					IEntity pEntity) {
				mSpriteSliceEffect.setVisible(false);
			}

		}, EaseSineInOut.getInstance());

		mSpriteSliceEffect.registerEntityModifier(mPathModifierSliceEffect);
		
	}

	/**
	 * Asks the active manager for the stage instructions without forcing them.
	 */
	private void createDialog() {
		mGameManager.onCreateDialog(false);
	}
	
	/**
	 * Create the fixed step physics world; modes with falling bodies get gravity.
	 */
	private void createPhysicsWorld() {
		
		Vector2 gravity;
		try {
			// BASIC, BE_CAREFUL and IAIDO get gravity of 9.8 along +y, which is down on screen.
			// CUT_OUT and MINDSEYE get none and instead receive per-body forces from
			// checkCommonGameOver, which lets Floating bodies rise.
			switch(andengineActivity.gameMode){
				case BASIC:
				case BE_CAREFUL:
				case IAIDO:
					gravity = new Vector2(0, 9.8f);
					
					mPhysicsWorld = new FixedStepPhysicsWorld(
							PHYSICS_STEPS_PER_SECOND, 
							MAX_STEPS_PER_UPDATE, 
							gravity,
							true, 
							PHYSICS_VELOCITY_ITERATIONS, 
							PHYSICS_POSITION_ITERATIONS);
					break;
				case CUT_OUT:
				case MINDSEYE:
					gravity = new Vector2(0, 0);
					mPhysicsWorld = new FixedStepPhysicsWorld(
							PHYSICS_STEPS_PER_SECOND, 
							MAX_STEPS_PER_UPDATE, 
							gravity,
							true, 
							PHYSICS_VELOCITY_ITERATIONS, 
							PHYSICS_POSITION_ITERATIONS);
					break;
			}

			//To collect the close call between two bodies
			mPhysicsWorld.setContactListener(mContactListener);
		} catch (Exception e) {
			// Any exception while building the world shows a toast on the UI thread and finishes
			// the activity.
			andengineActivity.runOnUiThread(new Runnable() {  
			    public void run() {  
			        Toast.makeText(context, context.getString(R.string.toast_game_obj_error), Toast.LENGTH_SHORT).show();  
			    }  
			});
			
			andengineActivity.finish();
		}
		
	}
	
	/**
	 * Create GameManager for all the game mode and rule
	 */
	private void createGameManager() {
		// A manager is created on every new game, so a change of mode or rule between games takes
		// effect. In IAIDO mode only the IAIDO rule gets the iaido manager; the basic rule plays
		// like the other modes.
		switch(andengineActivity.gameMode){
			case BASIC:
			case BE_CAREFUL:
			case CUT_OUT:
			case MINDSEYE:
				mGameManager = new BasicGameManager();
				break;
			case IAIDO:
				if(andengineActivity.gameRule == GAMERULE.IAIDO){
					mGameManager = new IaidoGameManager();
				}else{
					mGameManager = new BasicGameManager();
				}
				break;
		}
	}

	/**
	 * Create all sprites of the scene at initializing game
	 */
	private void createSprite() {
		// The sword and its sheath start off screen to the left; the iaido manager attaches them
		// and slides the sword across.
		mSpriteSwordWrapper = new Sprite(-300, 750, andengineActivity.mTextureRegionIaidoSwordWrapper);
		mSpriteSword = new Sprite(-290, 748, andengineActivity.mTextureRegionIaidoSword);
		
		mSpriteBackButton = new Sprite(0, 710, mTextureRegionBackButton) {
			@Override
			public boolean onAreaTouched(final TouchEvent pSceneTouchEvent,
					final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
				
				// While a child scene such as the menu or the game over screen is shown, the
				// button ignores touches.
				if (GameScene.this.getChildScene() != null) {
					return false;
				}
				
				mAnimatorBackButton.setpSceneTouchEvent(pSceneTouchEvent);
				mAnimatorBackButton.activate();
				
				if (pSceneTouchEvent.isActionDown()) {
			       
				} else if (pSceneTouchEvent.isActionUp()) {
					
					// A release that ends a cut drag is not taken as a button press.
					if (isTouchedDown) {
						return false;
					}
					
					if (MainActivity.isSoundOn) {
						andengineActivity.mSoundClickIn.play();
				    }
					
					// The menu board becomes a child scene and stops the game. The ad view toggle
					// has to run on the UI thread.
					GameScene.this.setChildScene(andengineActivity.mSceneMenuBoard);
					andengineActivity.mSceneMenuBoard.displayMenuAndStopGame();
					
					andengineActivity.runOnUiThread(new Runnable() {  
					    public void run() {  
					    	AdUtils.toggleAdview(andengineActivity);
					    }  
					});
			    }
				return true;
			}
		};
		// Set size
		mSpriteBackButton.setWidth(90);
		mSpriteBackButton.setHeight(90);
		
		// Activate back button color animation
		mAnimatorBackButton = new SpriteColorAnimator(mSpriteBackButton, 1.1f);

		// Draw touch down position
		mSpriteTouchDown = new Sprite(0, 0, touchMarkTextureRegion);
		mSpriteTouchDown.setWidth(32);
		mSpriteTouchDown.setHeight(32);
		// Draw touch
		mSpriteTouchUp = new Sprite(0, 0, touchMarkTextureRegion);
		mSpriteTouchUp.setWidth(32);
		mSpriteTouchUp.setHeight(32);
		
		// Set the logic position of background
		mSpriteBG2 = new Sprite(0, 0, andengineActivity.mTextureRegionBG2);
		mSpriteBG2.setWidth(MainActivity.CAMERA_WIDTH);
		mSpriteBG2.setHeight(MainActivity.CAMERA_HEIGHT);
		
		attachChild(mSpriteBG2, 0);
		attachChild(mSpriteBackButton);
		registerTouchArea(mSpriteBackButton);
		
		// On release it opens the reward dialog on the UI thread; reloadSprite decides whether
		// this icon is shown at all.
		mSpritePlusIcon = new Sprite(416, 64, mTextureRegionPlusIcon) {
			@Override
			public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
				
				if (GameScene.this.getChildScene() != null) {
					return false;
				}
				
				if (pSceneTouchEvent.isActionUp()) {
					
					if(andengineActivity == null){
						return true;
					}
					
					andengineActivity.runOnUiThread(new Runnable() {  
					    public void run() {  
					    	DialogCreateHelper.prepareRewardDialog(andengineActivity, R.string.reward_instruction);  
					    }  
					});
					
			    }
				
				return true;
			}
		};
		// Set size
		mSpritePlusIcon.setWidth(48);
		mSpritePlusIcon.setHeight(48);
		
		// Notches are created here
		notchListIndex=0;
		// The notch pool is created hidden; activateNewNotch and the iaido manager show and place
		// its sprites.
		notchList = new ArrayList<Sprite>();
		
		int i;
		
		for(i = 0; i < notchListSize; i++){	
			Sprite sprite = new Sprite(0, 0, mTextureRegionNotch);
			notchList.add(sprite);	
			sprite.setVisible(false);
		}
		
		// Ids restart at 0 with fresh lists of intersectPointListSize entries. Every body created,
		// including each piece of a split, takes a new id, so the ids of one game count up from 0.
		enterExitPointIndex=0;
		enterPointList = new ArrayList<Vector2>();
		exitPointList = new ArrayList<Vector2>();

		for (i = 0; i < intersectPointListSize; i++) {
			enterPointList.add(new Vector2());
			exitPointList.add(new Vector2());
		}
		
		// The slice effect sprite is 10 by 100 pixels; activateSliceEffect uses these sizes to lay
		// out its path.
		mSpriteSliceEffect = new Sprite(100, 100, mTextureRegionSliceEffect);
		mSpriteSliceEffect.setWidth(10);
		mSpriteSliceEffect.setHeight(100);
		
		// On release it replays the current stage's instructions through onCreateDialog(true). The
		// icon is attached only by showInformationIcon.
		mSpriteInformationIcon = new Sprite(400, 720, mTextureRegionInformationIcon) {
			@Override
			public boolean onAreaTouched(final TouchEvent pSceneTouchEvent,
					final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
				
				if (GameScene.this.getChildScene() != null) {
					return false;
				}
				
				if (pSceneTouchEvent.isActionUp()) {
			    	mAnimatorInformationIcon.setpSceneTouchEvent(pSceneTouchEvent);
					mAnimatorInformationIcon.activate();
					
					if (pSceneTouchEvent.isActionDown()) {
				       
					} else if (pSceneTouchEvent.isActionUp()) {
						if (isTouchedDown) {
							return false;
						}
						
						if (MainActivity.isSoundOn) {
							andengineActivity.mSoundClickIn.play();
					    }
						
						mGameManager.onCreateDialog(true);
				    }
			    }
				
				return true;
			}
		};
		// Set size
		mSpriteInformationIcon.setWidth(50);
		mSpriteInformationIcon.setHeight(50);
		
		// Activate information icon color animation
		mAnimatorInformationIcon = new SpriteColorAnimator(mSpriteInformationIcon, 1.1f);
		
		// createGameManager picks the manager from the current mode and rule.
		createGameManager();
	}
	
	/**
	 * Reset the notches and reattach the base sprites when a new game is loaded
	 */
	private void reloadSprite(){
		// Hides every notch and restarts the ring at 0.
		notchListIndex=0;
		
		for(int i = 0; i < notchListSize; i++){
			notchList.get(i).setVisible(false);
		}
		
		// Ids restart because disposeScene destroyed every body that used them; the point lists
		// are reused, not rebuilt.
		enterExitPointIndex=0;
		
		// disposeScene detached all children, so the background goes back at index 0 with the back
		// button above it. loadNewGame registers the button's touch area again.
		attachChild(mSpriteBG2, 0);
		attachChild(mSpriteBackButton);
		
		DatabaseOperator mDatabaseOperator = DatabaseOperator.getInstance(context);
		boolean isRewarded = mDatabaseOperator.queryRewardVideoIsShowed(
				andengineActivity.gameMode, 
				CURRENT_STAGE, 
				andengineActivity.isHardMode);
		
		// The plus icon is shown only while the reward for this mode, stage and difficulty hasn't
		// been used; the parent checks keep it from being attached or registered twice.
		if(!isRewarded){
			if(mSpritePlusIcon.getParent() == null){
				attachChild(mSpritePlusIcon);
				registerTouchArea(mSpritePlusIcon);
			}
		}else{
			if(mSpritePlusIcon.getParent() != null){
				mSpritePlusIcon.detachSelf();
				unregisterTouchArea(mSpritePlusIcon);
			}
		}
		
		// reload GameManager
		createGameManager();
		// The iaido manager resets its contour, phase flags and notch texture here; the basic one
		// does nothing.
		mGameManager.onReloadSprite(); // individual type of game manager
	}
	
	/**
	 * Load the current stage of the current game mode from the obj files
	 * in the assets and create its polygons.
	 */
	private void loadStageFromAssets(final boolean readAgain){
		// Fresh lists replace the ones disposeScene set to null. For TETRIS they stay empty and no
		// bodies are made.
		polygonList = new ArrayList<Polygon>();
		polygonShadowList = new ArrayList<Polygon>();
		
		// tetris mode has no stage file
		if(andengineActivity.gameMode != GAMEMODE.TETRIS){
			ObjFileReader objStageReader=new ObjFileReader();
			String fileName="";
			
			// File name examples: stage 3 in CUT_OUT reads stages/stage03a.obj, and stage 12 in
			// IAIDO reads stages/stage12i.obj. BASIC adds no letter, BE_CAREFUL adds x and
			// MINDSEYE adds m; any other mode keeps the empty name.
			if(CURRENT_STAGE<10){
				if(andengineActivity.gameMode == GAMEMODE.BASIC){
					fileName=String.format("stages/stage0%d.obj", CURRENT_STAGE);
				}
				if(andengineActivity.gameMode == GAMEMODE.BE_CAREFUL){
					fileName=String.format("stages/stage0%dx.obj", CURRENT_STAGE);
				}
				if(andengineActivity.gameMode == GAMEMODE.IAIDO){
					fileName=String.format("stages/stage0%di.obj", CURRENT_STAGE);
				}
				if(andengineActivity.gameMode == GAMEMODE.CUT_OUT){
					fileName=String.format("stages/stage0%da.obj", CURRENT_STAGE);
				}
				if(andengineActivity.gameMode == GAMEMODE.MINDSEYE){
					fileName=String.format("stages/stage0%dm.obj", CURRENT_STAGE);
				}
			}else{
				if(andengineActivity.gameMode == GAMEMODE.BASIC){
					fileName=String.format("stages/stage%d.obj", CURRENT_STAGE);
				}
				if(andengineActivity.gameMode == GAMEMODE.BE_CAREFUL){
					fileName=String.format("stages/stage%dx.obj", CURRENT_STAGE);
				}
				if(andengineActivity.gameMode == GAMEMODE.IAIDO){
					fileName=String.format("stages/stage%di.obj", CURRENT_STAGE);
				}
				if(andengineActivity.gameMode == GAMEMODE.CUT_OUT){
					fileName=String.format("stages/stage%da.obj", CURRENT_STAGE);
					
				}
				if(andengineActivity.gameMode == GAMEMODE.MINDSEYE){
					fileName=String.format("stages/stage%dm.obj", CURRENT_STAGE);
				}
			}
			
			// Read stage data from assets
			polygonRawDataContainer = objStageReader.readAssetsFile(fileName, context);
			
			// Example with a normal count of 3, a hard count of 2 and the reward watched: normal
			// mode gives 3 + 2 = 5, and hard mode with the iaido basic rule gives 2 + 2, minus 1,
			// so 3.
			remainSlices = polygonRawDataContainer.getSliceRemain();
			
			int remainSlicesHard = polygonRawDataContainer.getSliceRemainHard();
			
			// The rate restarts at 0 here; showGameInfo resets the rate text to match.
			rate = 0;
			
			DatabaseOperator op = DatabaseOperator.getInstance(andengineActivity.getApplicationContext());
			boolean isRewardVideoWatched = op.queryRewardVideoIsShowed(andengineActivity.gameMode, CURRENT_STAGE, andengineActivity.isHardMode);
			// The reward video adds two slices, the same as handleRewardVideoReceived.
			if(isRewardVideoWatched){
				remainSlices += 2;
			}
			
			if(andengineActivity.isHardMode){
				// Hard mode replaces the count, and the reward bonus above is added to it again.
				remainSlices = isRewardVideoWatched ? remainSlicesHard + 2 : remainSlicesHard;
			}
			
			// Iaido mode with basic rule in hard mode has one slice less
			if(andengineActivity.gameMode == GAMEMODE.IAIDO && andengineActivity.gameRule == GAMERULE.BASIC && andengineActivity.isHardMode){
				remainSlices--;
			}
			
			objList = polygonRawDataContainer.getObjList();
			
			int n = objList.size();
			for (int i = 0; i < n; i++) {

				PolygonRawData mObj = objList.get(i);
				// Stage vertices are in screen pixels and start with no rotation and no velocity.
				addPolygon(mObj.getpX(), mObj.getpY(), mObj.getVertices(), 0.0f, null, mObj.getObjType(), true, mObj.isGhostBlock);

			}
		
		}
		
	}
	
	/**
	 * Show the rate and the remaining slices at the beginning of a game.
	 */
	private void showGameInfo(){

		// Only the listed modes show the rate and slice counters.
		switch (andengineActivity.gameMode) {
		case BASIC:
		case BE_CAREFUL:
		case IAIDO:
		case CUT_OUT:
		case MINDSEYE:
			// remainSlices indexes the text list directly, so it must already be valid from
			// loadStageFromAssets.
			rateStringText = andengineActivity.rateStringTextList.get(0);
			remainSliceStringText = andengineActivity.remainSliceStringTextList.get(remainSlices);
			// The texts are shared with the activity and may still be attached from an earlier
			// game, so they are detached before being attached here.
			rateStringText.detachSelf();
			remainSliceStringText.detachSelf();
			attachChild(rateStringText);
			attachChild(remainSliceStringText);
			break;
		}
	}
	
	/**
	 * Detach children, destroy all bodies and reset the physics world
	 */
	private void disposeScene(){
		Out.d(this.tag, "disposeScene starts");
		
		// The child scene, the touch areas and all child entities go first, then the scene's own
		// reset, before any body is destroyed.
		clearChildScene(); 
		clearTouchAreas();
		detachChildren();
		reset();
		
		// Every body is destroyed, static blocks included. The world object itself is kept and
		// reused by the next stage. The bodies are collected first, since a destroyed body leaves
		// the world's body map that the iterator walks.
		bodyMap_iterator = mPhysicsWorld.getBodies();
		ArrayList<Body> bodies = new ArrayList<Body>();
		
		while(bodyMap_iterator.hasNext()){
			
			body = bodyMap_iterator.next();
			
			bodies.add(body);
		}
		
		for (Body b : bodies) {
			mPhysicsWorld.destroyBody(b);
		}
		
		// The polygon buffers are released before the lists are dropped; loadStageFromAssets
		// creates new lists.
		for (Polygon mP : polygonList) {
			mP.disposeBuffer();
		}
		
		for (Polygon mP : polygonShadowList) {
			mP.disposeBuffer();
		}
		
		polygonList = null;
		polygonShadowList = null;
		
		mPhysicsWorld.clearForces();
		
		// This drops the connectors left behind by the destroyed bodies, including those of split
		// pieces.
		mPhysicsWorld.clearPhysicsConnectors();

		mPhysicsWorld.reset();
	} 	
	
	/**
	 * Load a new game on the update thread.
	 * 
	 * Stop the game, dispose scene, set the gravity, reload sprites, 
	 * load new stage data, show game info, create dialogue
	 */
	public void loadNewGame(final boolean readAgain) {
		
		// The rebuild runs on the engine's update thread, the thread that also steps the physics
		// world, so bodies are not destroyed or created in the middle of a step.
		mEngine.runOnUpdateThread(new Runnable() {
			@Override
			public void run() {
				
				Out.d(tag, "loadNewGame starts");
				
				// After this block isGameStopped is true in every case, so the check below always
				// restarts the scene and registers the world for updates again.
				if(!isGameStopped){
					setGameSceneStop();
				}
				
				disposeScene();
				// Stars start over from 0 because calCurrentStarByRate can only raise them.
				CURRENT_STAR = 0;
				mCurrentRecurBody = null;
				
				// collect garbage
				System.gc();
				
				if(isGameStopped){
					setGameSceneStart();
				}
				
				// Clearing the wait timer keeps the previous stage's start time from ending the
				// new stage after six seconds.
				gameStaticTimeStart = gameStaticTimeElapsed = NULLTIME;
				
				// For falling body type
				if(andengineActivity.gameMode != GAMEMODE.CUT_OUT 
						&& andengineActivity.gameMode != GAMEMODE.MINDSEYE){
					// The world object is reused, so its gravity is set again for the current
					// mode, matching createPhysicsWorld.
					mPhysicsWorld.setGravity(new Vector2(0, 9.8f));
				}else{
					
					mPhysicsWorld.setGravity(new Vector2(0, 0));
				}
				
				// Same order as onLoadScene: sprites and manager first, then the bodies, then the
				// area total and the texts, and the dialog last once the stage is in place.
				reloadSprite();
				loadStageFromAssets(readAgain);
				calInitBlockSize();
				showGameInfo();	
				createDialog();	
				
				// register the back button again after the touch areas were cleared
				registerTouchArea(mSpriteBackButton);
				
				// The stage name text comes from the activity and goes on top of the rebuilt
				// scene.
				Text stageNameText = andengineActivity.getStageNameText();
				attachChild(stageNameText);
			}
		});
	}
	
	/**
	 * To pass the interstitial ads to the game over scene.
	 */
	private void passInterstitialAdsToScenes() {
		AdUtils.passInterstitialAdsToScene(andengineActivity.mSceneGameOverScene,
				andengineActivity.mInterstitialAdAdmob, andengineActivity.mInterstitialAdNend);
	}

	/**
	 * The four game over variants differ only in the star animation they start and in passing
	 * false to initAnimation for zero stars. Each removes the please wait text, shows the game
	 * over scene as a child scene and hands the interstitial ads over to it.
	 */
	private void gameOverWith3stars() {
		andengineActivity.mTextPleaseWait.detachSelf();
		andengineActivity.mSceneGame.setChildScene(andengineActivity.mSceneGameOverScene);
		andengineActivity.mSceneGameOverScene.initAnimation(true);
		andengineActivity.mSceneGameOverScene.start3starAnimation();
		passInterstitialAdsToScenes();
		AdUtils.toggleAdview(andengineActivity);
		Out.d(tag, "GameScene -> GameOverScene");
	}

	private void gameOverWith2stars() {
		andengineActivity.mTextPleaseWait.detachSelf();
		andengineActivity.mSceneGame.setChildScene(andengineActivity.mSceneGameOverScene);
		andengineActivity.mSceneGameOverScene.initAnimation(true);
		andengineActivity.mSceneGameOverScene.start2starAnimation();
		passInterstitialAdsToScenes();
		AdUtils.toggleAdview(andengineActivity);
		Out.d(tag, "GameScene -> GameOverScene");
	}

	private void gameOverWith1star() {
		andengineActivity.mTextPleaseWait.detachSelf();
		andengineActivity.mSceneGame.setChildScene(andengineActivity.mSceneGameOverScene);
		andengineActivity.mSceneGameOverScene.initAnimation(true);
		andengineActivity.mSceneGameOverScene.start1starAnimation();
		passInterstitialAdsToScenes();
		AdUtils.toggleAdview(andengineActivity);
		Out.d(tag, "GameScene -> GameOverScene");
	}

	private void gameOverWith0star() {
		andengineActivity.mTextPleaseWait.detachSelf();
		andengineActivity.mSceneGame.setChildScene(andengineActivity.mSceneGameOverScene);
		andengineActivity.mSceneGameOverScene.initAnimation(false);
		andengineActivity.mSceneGameOverScene.start0starAnimation();
		passInterstitialAdsToScenes();
		AdUtils.toggleAdview(andengineActivity);
		Out.d(tag, "GameScene -> GameOverScene");
	}

	/**
	 * Check all bodies: hide resting ghost blocks, apply the custom gravity of
	 * the cut out and mindseye modes, count dropped bodies and decide
	 * whether the game is over.
	 */
	private void checkCommonGameOver() {
		// isAllBodySleep and isDoNotDropDropped are recomputed from scratch. hasBodyMoving starts
		// true and can only turn false on a frame where the once per second check below runs, so
		// the wait timer can only start on such a frame.
		isAllBodySleep = true;
		isDoNotDropDropped = false;
		hasBodyMoving = true;

		// about once per second, check whether any body still moves heavily
		if (mEngine.getSecondsElapsedTotal() - lastCheckBodyMovingTime > 1) {
			hasBodyMoving = false;
			lastCheckBodyMovingTime = mEngine.getSecondsElapsedTotal();
			bodyMap_iterator = mPhysicsWorld.getBodies();

			while (bodyMap_iterator.hasNext()) {
				body = bodyMap_iterator.next();
				userData = (PolygonUserData) body.getUserData();

				if (userData != null) {
					// A body counts as moving when its squared displacement since the previous
					// check exceeds 1, that is more than 1 meter in about a second. Stored
					// positions start at (0,0), so at the first check any body more than 1 meter
					// from the origin counts as moving.
					if (dist(userData.position, body.getPosition()) > 1) {
						hasBodyMoving = true;
					}
					userData.position.x = body.getPosition().x;
					userData.position.y = body.getPosition().y;
				}
			}
			Out.d(tag, "hasBodyMovingHeavily: " + hasBodyMoving);
		}

		bodyMap_iterator = mPhysicsWorld.getBodies();

		while (bodyMap_iterator.hasNext()) {
			body = bodyMap_iterator.next();
			userData = (PolygonUserData) body.getUserData();

			if (userData == null) {
				continue;
			}

			// Ghost blocks disappear while their body sleeps and reappear when it wakes; isFadeOut
			// keeps each switch from repeating every frame.
			if (userData.isGhostBlock) {
				if (!body.isAwake() && !userData.isFadeOut) {
					userData.isFadeOut = true;
					userData.polygon.setVisible(false);
					userData.polygonShadow.setVisible(false);
				}
				if (body.isAwake() && userData.isFadeOut) {
					userData.isFadeOut = false;
					userData.polygon.setVisible(true);
					userData.polygonShadow.setVisible(true);
				}
			}

			// these modes have no world gravity: floating bodies rise, others fall
			if (andengineActivity.gameMode == GAMEMODE.CUT_OUT
					|| andengineActivity.gameMode == GAMEMODE.MINDSEYE) {
				if (userData.objType == ObjType.Floating) {
					if (body.isAwake()) {
						// The force is applied on every update to awake bodies only, so a body
						// that falls asleep stays where it is until something wakes it. Floating
						// bodies get the same force pointing up.
						body.applyForce(0, body.getMass() * -9.8f,
								body.getWorldCenter().x, body.getWorldCenter().y, true);
					}
				} else if (body.isAwake()) {
					body.applyForce(0, body.getMass() * 9.8f,
							body.getWorldCenter().x, body.getWorldCenter().y, true);
				}
			}

			if (body.isAwake()) {
				isAllBodySleep = false;
			}

			if (body.isAwake()) {
				// The height is converted back to pixels; a body outside the range is disabled and
				// counted once.
				float bodyHeight = body.getPosition().y * PIXEL_TO_METER_RATIO_DEFAULT;

				if (!(bodyHeight > LOW_HEIGHT_LIMIT) && !(bodyHeight < HIGH_HEIGHT_LIMIT)) {
					continue;
				}

				// the body left the screen: deactivate it and count it once
				body.setAwake(false);
				// An inactive body no longer collides or moves, so it cannot come back into play.
				body.setActive(false);
				userData.isVisible = false;

				if (mCurrentRecurBody != body) {
					mCurrentRecurBody = body;

					// Only Target and Floating area raises the rate. Dropping an Untarget or
					// ChangedType body changes nothing, and dropping a DoNotDrop body ends the
					// game below.
					if (userData.objType == ObjType.Target
							|| userData.objType == ObjType.Floating) {
						sliceDownArea += userData.areaSize;
						calCurrentRate();
					}

					if (userData.objType == ObjType.DoNotDrop) {
						isDoNotDropDropped = true;
					}
				}
			}
		}

		// Losing a DoNotDrop body overrides everything else, even a full rate.
		if (isDoNotDropDropped) {
			gameOverWith0star();
			Out.d(tag, "GameScene -> GameOverScene");
			return;
		}

		// Once the wait timer runs, the please wait text is shown, and after more than 6 seconds
		// the stage ends even if bodies are still awake: with 3 stars at rate 100, otherwise by
		// CURRENT_STAR once no slices are left.
		if (gameStaticTimeStart != NULLTIME) {
			andengineActivity.mTextPleaseWait.detachSelf();
			attachChild(andengineActivity.mTextPleaseWait);
			gameStaticTimeElapsed = mEngine.getSecondsElapsedTotal();

			if (rate == 100 && gameStaticTimeElapsed - gameStaticTimeStart > 6) {
				gameOverWith3stars();
				return;
			}

			if (remainSlices == 0 && gameStaticTimeElapsed - gameStaticTimeStart > 6) {
				if (CURRENT_STAR == 1) {
					gameOverWith1star();
					return;
				}
				if (CURRENT_STAR == 2) {
					gameOverWith2stars();
					return;
				}
				gameOverWith0star();
				return;
			}
		}

		// The timer starts once the rate reaches 100, or once slices are used up with some area
		// dropped, and only when the movement check saw no body move heavily. With rate 0 and no
		// slices left the game ends only when every body sleeps.
		if (rate == 100 && gameStaticTimeStart == NULLTIME && !hasBodyMoving) {
			gameStaticTimeStart = mEngine.getSecondsElapsedTotal();
		}

		if (remainSlices == 0 && rate != 0 && gameStaticTimeStart == NULLTIME && !hasBodyMoving) {
			gameStaticTimeStart = mEngine.getSecondsElapsedTotal();
		}

		// Without any waiting, the game ends as soon as every body with user data sleeps: with 3
		// stars at rate 100, otherwise by stars once the slices are gone.
		if (rate == 100 && isAllBodySleep) {
			gameOverWith3stars();
		} else if (remainSlices == 0 && isAllBodySleep) {
			if (CURRENT_STAR == 1) {
				gameOverWith1star();
			} else if (CURRENT_STAR == 2) {
				gameOverWith2stars();
			} else {
				gameOverWith0star();
			}
		}
	}

	/**
	 * Stopping also unregisters the physics world, so bodies freeze while a menu or dialog is up;
	 * setGameSceneStart undoes both.
	 */
	public void setGameSceneStop() {
		isGameStopped = true;
		unregisterUpdateHandler(mPhysicsWorld);
	}

	public void setGameSceneStart() {
		isGameStopped = false;
		registerUpdateHandler(mPhysicsWorld);
	}

	/**
	 * Grant two extra slices after a reward video has been watched.
	 */
	public void handleRewardVideoReceived() {
		// The plus icon is removed so the reward can't be requested twice. The database entry for
		// this mode, stage and difficulty is what loadStageFromAssets reads to add the same two
		// slices on a reload.
		if (mSpritePlusIcon.getParent() != null) {
			mSpritePlusIcon.detachSelf();
			unregisterTouchArea(mSpritePlusIcon);
		}

		DatabaseOperator op = DatabaseOperator.getInstance(andengineActivity.getApplicationContext());
		op.updateStageInfoOnlyReward(andengineActivity.gameMode, CURRENT_STAGE, andengineActivity.isHardMode, 1);

		remainSlices += 2;

		// A count outside 0 to 9 raises the data error dialog instead of updating the text.
		if (remainSlices >= 0 && remainSlices < 10) {
			remainSliceStringText.detachSelf();
			remainSliceStringText = andengineActivity.remainSliceStringTextList.get(remainSlices);
			remainSliceStringText.detachSelf();
			attachChild(remainSliceStringText);
		} else {
			DialogCreateHelper.prepareDataErrorDialog(andengineActivity);
		}
	}
	
	/** 
	* Update the game: let the game manager check the game state and
	* move the shadows along with their polygons.
	*/
	public IUpdateHandler mUpdateHandler = new IUpdateHandler(){ 
		
		@Override 
		public void reset(){
			
		} 
		
		@Override 
		public void onUpdate(final float pSecondsElapsed) { 

			// if the game is not stopped, invoke gameManager's onUpdate()
			if (!isGameStopped) {
				
				// The manager runs the game over check, and for iaido the replay of cuts, before
				// the shadows are moved.
				mGameManager.onUpdate();
				
				float x, y, angle;
				
				for (int i = 0; i < polygonList.size(); i++) {

					Polygon polygon = polygonList.get(i);

					x = polygon.getX();
					y = polygon.getY();
					angle = polygon.getRotation();
					// Each shadow follows the polygon at the same index, offset 4 pixels right and
					// down with the same rotation, which relies on the two lists staying parallel.
					polygonShadowList.get(i).setPosition(x + 4, y + 4);
					polygonShadowList.get(i).setRotation(angle);

				}

			}
		} 
		
	}; 
	
	@Override 
	public void onChangeScene(final BaseScene newScene) { 
	} 
	
	/**
	 * Make the information Icon on display and register touch listener for it.
	 */
	private void showInformationIcon(){
		// hasParent keeps the icon from being attached and registered twice when several
		// instruction checks call this.
		if(!mSpriteInformationIcon.hasParent()){
			attachChild(mSpriteInformationIcon);
			registerTouchArea(mSpriteInformationIcon);
		}
		
	}

	/**
	 * Loads every atlas created in onLoadResources; unloadTextures releases the same set.
	 */
	@Override
	public void loadTextures() {
		andengineActivity.getTextureManager().loadTextures(mBitmapTextureAtlasItems, mBitmapTextureAtlasWoodenPattern,
				mBitmapTextureAtlasBlockPattern, mBitmapTextureAtlasGreenPattern, mBitmapTextureAtlasWhitePattern,
				mBitmapTextureAtlasBluePattern, mBitmapTextureAtlasDarkbluePattern, mBitmapTextureAtlasShadowPattern,
				mBitmapTextureAtlasFloatingPattern, mBitmapTextureAtlasIcePattern);
	}

	@Override
	public void unloadTextures() {
		andengineActivity.getTextureManager().unloadTextures(mBitmapTextureAtlasItems, mBitmapTextureAtlasWoodenPattern,
				mBitmapTextureAtlasBlockPattern, mBitmapTextureAtlasGreenPattern, mBitmapTextureAtlasWhitePattern,
				mBitmapTextureAtlasBluePattern, mBitmapTextureAtlasDarkbluePattern, mBitmapTextureAtlasShadowPattern,
				mBitmapTextureAtlasFloatingPattern, mBitmapTextureAtlasIcePattern);
	}

	/**
	 * Only beginContact does any work. When a ChangeType body touches a body of another eligible
	 * type, the ChangeType body takes over that type and its pattern and the other becomes
	 * ChangedType, which rules it out of later swaps.
	 */
	private ContactListener mContactListener = new ContactListener() {
		
		// Scratch fields reused on every contact.
		Body bodyA, bodyB;
		PolygonUserData dataA;
		PolygonUserData dataB;
		PolygonRawData.ObjType typeA;
		PolygonRawData.ObjType typeB;
		
		public void preSolve(Contact contact, Manifold oldManifold) {
	
		}
	
		public void postSolve(Contact contact, ContactImpulse impulse) {
	
		}
	
		public void endContact(Contact contact) {

		}
	
		/*
		 * 1. check if there are two objects in the contact 2. check if exactly one
		 * of them is of change type 3. proceed as follow
		 */

		public void beginContact(Contact contact) {
			
			bodyA = contact.getFixtureA().getBody();
			bodyB = contact.getFixtureB().getBody();
			
			dataA = (PolygonUserData) bodyA.getUserData();
			dataB = (PolygonUserData) bodyB.getUserData();

			// Static blocks have null user data, so touching them converts nothing.
			if (dataA == null || dataB == null) {
				return;
			}
			
			typeA = dataA.objType;
			typeB = dataB.objType;
	
			if (typeA != PolygonRawData.ObjType.ChangeType && typeB != PolygonRawData.ObjType.ChangeType) {
				return;
			}

			// Two ChangeType bodies leave each other alone, as do pairs where the other side is
			// already ChangedType or is a BlockM.
			if (typeA == PolygonRawData.ObjType.ChangeType && typeB == PolygonRawData.ObjType.ChangeType) {
				return;
			}

			// if either of them has been converted
			if (typeA == PolygonRawData.ObjType.ChangedType || typeB == PolygonRawData.ObjType.ChangedType){
				return;
			}
			// moving blocks are never converted
			if (typeA == PolygonRawData.ObjType.BlockM || typeB == PolygonRawData.ObjType.BlockM){
				return;
			}
			
			// the change type body takes over the type of the target
			if (typeA == PolygonRawData.ObjType.Target
					|| typeB == PolygonRawData.ObjType.Target) {

				// When a Target is converted, its area moves with the type. Example: a Target of
				// area 4 touching a ChangeType body of area 6 turns a totalArea of 10 into 12, and
				// the rate is recomputed at once against the new total.
				if (typeA == PolygonRawData.ObjType.Target) {

					totalArea -= dataA.areaSize;
					totalArea += dataB.areaSize;
					
					calCurrentRate();

					dataA.objType = PolygonRawData.ObjType.ChangedType;
					dataB.objType = PolygonRawData.ObjType.Target;

					dataA.polygon.setPolygonTextureRegion(
							new PolygonTextureRegion(mBitmapTextureAtlasDarkbluePattern, 0, 0, 256, 256, dataA.polygon.getVertices()));

					dataB.polygon.setPolygonTextureRegion(
							new PolygonTextureRegion(mBitmapTextureAtlasWoodenPattern, 0, 0, 256, 256, dataB.polygon.getVertices()));

				} else {

					totalArea += dataA.areaSize;
					totalArea -= dataB.areaSize;
					
					calCurrentRate();

					dataB.objType = PolygonRawData.ObjType.ChangedType;
					dataA.objType = PolygonRawData.ObjType.Target;

					dataA.polygon.setPolygonTextureRegion(
							new PolygonTextureRegion(mBitmapTextureAtlasWoodenPattern, 0, 0, 256, 256, dataA.polygon.getVertices()));

					dataB.polygon.setPolygonTextureRegion(
							new PolygonTextureRegion(mBitmapTextureAtlasDarkbluePattern, 0, 0, 256, 256, dataB.polygon.getVertices()));

				}

			} else if (typeA == PolygonRawData.ObjType.Floating || typeB == PolygonRawData.ObjType.Floating) {

				// Floating bodies are handled the same way; the new Floating body gets the
				// floating pattern and, in the cut out modes, the upward force.
				if (typeA == PolygonRawData.ObjType.Floating) {

					totalArea -= dataA.areaSize;
					totalArea += dataB.areaSize;
					
					calCurrentRate();

					dataA.objType = PolygonRawData.ObjType.ChangedType;
					dataB.objType = PolygonRawData.ObjType.Floating;

					dataA.polygon.setPolygonTextureRegion(
							new PolygonTextureRegion(mBitmapTextureAtlasDarkbluePattern, 0, 0, 256, 256, dataA.polygon.getVertices()));

					dataB.polygon.setPolygonTextureRegion(
							new PolygonTextureRegion(mBitmapTextureAtlasFloatingPattern, 0, 0, 256, 256, dataB.polygon.getVertices()));

				} else {

					totalArea += dataA.areaSize;
					totalArea -= dataB.areaSize;
					
					calCurrentRate();

					dataB.objType = PolygonRawData.ObjType.ChangedType;
					dataA.objType = PolygonRawData.ObjType.Floating;

					dataA.polygon.setPolygonTextureRegion(
							new PolygonTextureRegion(mBitmapTextureAtlasFloatingPattern, 0, 0, 256, 256, dataA.polygon.getVertices()));

					dataB.polygon.setPolygonTextureRegion(
							new PolygonTextureRegion(mBitmapTextureAtlasDarkbluePattern, 0, 0, 256, 256, dataB.polygon.getVertices()));

				}

			} else {

				// Other types swap without touching the areas; the switch gives Untarget the white
				// pattern and DoNotDrop the green one.
				if (typeA != PolygonRawData.ObjType.ChangeType) {

					// dataB is the ChangeType side here, because exactly one side has that type.
					dataB.objType = dataA.objType;
					dataA.objType = PolygonRawData.ObjType.ChangedType;

					BitmapTextureAtlas temp = null;

					switch (dataB.objType) {

					case Untarget:
						temp = mBitmapTextureAtlasWhitePattern;
						break;

					case DoNotDrop:
						temp = mBitmapTextureAtlasGreenPattern;
						break;

					}

					dataA.polygon.setPolygonTextureRegion(
							new PolygonTextureRegion(mBitmapTextureAtlasDarkbluePattern, 0, 0, 256, 256, dataA.polygon.getVertices()));

					dataB.polygon.setPolygonTextureRegion(
							new PolygonTextureRegion(temp, 0, 0, 256, 256, dataB.polygon.getVertices()));

				} else {
					
					dataA.objType = dataB.objType;
					dataB.objType = PolygonRawData.ObjType.ChangedType;
					
					BitmapTextureAtlas temp = null;

					switch (dataA.objType) {
					
					case Untarget:
						temp = mBitmapTextureAtlasWhitePattern;
						break;
						
					case DoNotDrop:
						temp = mBitmapTextureAtlasGreenPattern;
						break;

					}

					
					dataA.polygon.setPolygonTextureRegion(
							new PolygonTextureRegion(temp, 0, 0, 256, 256, dataA.polygon.getVertices()));

					
					dataB.polygon.setPolygonTextureRegion(
							new PolygonTextureRegion(mBitmapTextureAtlasDarkbluePattern, 0, 0, 256, 256,
									dataB.polygon.getVertices()));
				}
			}
		}
	};
	
	/**
	 * These Vector2 local Position used for storing the local hit point.
	 */
	private Vector2 localRayEnter, localRayExit, localRes;

	/**
	 * Iaido play in two phases. First, each drag that crosses a body spends a slice and records
	 * its endpoints in touchPositionContour without cutting, each new drag starting where the last
	 * one ended. When the slices reach 0 the sword animation starts and the stored lines are
	 * replayed as real cuts, one about every 0.1 seconds, after which the common game over check
	 * takes over.
	 */
	class IaidoGameManager extends GameManager {

		/**
		 * Engine time of the last timed replay cut.
		 */
		private float lastCutTime;
		/**
		 * Endpoints of the drawn lines in pixels, two entries per line, read in pairs by
		 * simulateActualCut.
		 */
		private List<Vector2> touchPositionContour;
		/**
		 * Position of the next pair to replay; it advances by 2.
		 */
		private int touchPositionContourIndex=0;
		
		/**
		 * Indicate whether the drawn lines are being cut for real.
		 */
		private boolean isIaidoActualCutStart = false;
		private boolean isIaidoActualCutEnd = false;
		
		/**
		 * Path of the sword swing
		 */
		private PathModifier.Path mPathSword;
		private PathModifier mPathModifierSword;
		
		private PathModifier.Path mPathSwordReverse;
		private PathModifier mPathModifierSwordReverse;
		
	    /**
	     * The sword tilts from 0 to -12 degrees in 0.1 seconds on the swing and back on the
	     * return.
	     */
	    private RotationModifier mRotationModifierSword, mRotationModifierSwordReverse;
		
		public IaidoGameManager() {
			
			// The sword slides from its start at (-290, 748) to (590, 718) in 0.1 seconds; the end
			// of this slide triggers the first replayed cut.
			mPathSword = new PathModifier.Path(2).to(-290, 748).to(590, 718);
			mPathModifierSword = new PathModifier(0.1f,
					mPathSword, null, new PathModifier.IPathModifierListener() {

				@Override
				public void onPathWaypointStarted(
						PathModifier pPathModifier, IEntity pEntity,
						int pWaypointIndex) {
				}

				@Override
				public void onPathWaypointFinished(
						PathModifier pPathModifier, IEntity pEntity,
						int pWaypointIndex) {
				}

				@Override
				public void onPathStarted(PathModifier pPathModifier,
						IEntity pEntity) {
				}

				@Override
				public void onPathFinished(PathModifier pPathModifier,
						IEntity pEntity) {

					simulateActualCut();
					
				}

			}, EaseSineInOut.getInstance());
			
			// The reverse path slides the sword back, and its listener does nothing.
			mPathSwordReverse = new PathModifier.Path(2).to(590, 718).to(-290, 748);
			mPathModifierSwordReverse = new PathModifier(0.1f,
					mPathSwordReverse, null, new PathModifier.IPathModifierListener() {

				@Override
				public void onPathWaypointStarted(
						PathModifier pPathModifier, IEntity pEntity,
						int pWaypointIndex) {
				}

				@Override
				public void onPathWaypointFinished(
						PathModifier pPathModifier, IEntity pEntity,
						int pWaypointIndex) {
				}

				@Override
				public void onPathStarted(PathModifier pPathModifier,
						IEntity pEntity) {
				}

				@Override
				public void onPathFinished(PathModifier pPathModifier,
						IEntity pEntity) {
				}

			}, EaseSineInOut.getInstance());
			
			mRotationModifierSword = new RotationModifier(0.1f, 0, -12);
			mRotationModifierSwordReverse = new RotationModifier(0.1f, -12, 0);
			
		}

		@Override
		protected void onUpdate() {
			
			// checkIaidoCutStart switches to the replay phase on the first update after the slices
			// reach 0.
			checkIaidoCutStart();
			
			if(isIaidoActualCutEnd && isIaidoActualCutStart){
				checkCommonGameOver();
			}
			
			// Example: with the replay started at t = 5.0, lastCutTime is 5.1. The sword slide
			// cuts the first line at about 5.1, and this branch cuts the next line once the clock
			// passes 5.2, then one about every 0.1 seconds.
			if(!isIaidoActualCutEnd && isIaidoActualCutStart){

				// time continuously changes
				float currentTime = GameScene.this.mEngine.getSecondsElapsedTotal();

				if (currentTime - lastCutTime > 0.1f) {
					simulateActualCut();
					lastCutTime = currentTime;
				}

			}
		}

		/**
		 * Restores the plain notch texture that the drawing phase swapped for the dotted one, and
		 * clears the recorded lines and phase flags for a new stage.
		 */
		@Override
		protected void onReloadSprite() {
			
			for(int i=0;i<notchListSize;i++){
				notchList.get(i).setTextureRegion(mTextureRegionNotch);
			}
			
			isIaidoActualCutStart = false;
			isIaidoActualCutEnd = false;
			touchPositionContourIndex = 0;
			touchPositionContour = new ArrayList<Vector2>();
			
		}
		
		@Override
		protected boolean onSceneTouchEvent(final Scene pScene,
				final TouchEvent pSceneTouchEvent) {
			// Once the slices are gone no more lines can be drawn; the replay runs from onUpdate.
			if(remainSlices == 0){
				return true;
			}
			
			if (pSceneTouchEvent.isActionDown()) {
				Out.d(tag, "gameScene on touch down");
				isTouchedDown = true;

				// a new line starts where the previous one ended
				if(touchPositionContour.size() != 0){
					
					touchDownPosition.x = touchPositionContour.get(touchPositionContour.size()-1).x;
					touchDownPosition.y = touchPositionContour.get(touchPositionContour.size()-1).y;
					
				}else{
					touchDownPosition.x = pSceneTouchEvent.getX();
					touchDownPosition.y = pSceneTouchEvent.getY();
				}
				
				drawMarkTouchDown();
				// Enter points are cleared for the new drag, and isValidCut false lets the first
				// body crossed spend a slice.
				clearAllEnterExitPoints();
				isValidCut = false;
				
			} else if (pSceneTouchEvent.isActionUp()) {
				if (isTouchedDown) {
					Out.d(tag, "gameScene on touch up");
					
					// in hard mode the last line closes the contour
					if(remainSlices <= 1 && andengineActivity.isHardMode){
						
						// In hard mode the last slice closes the shape: with one slice left the
						// line is forced to end at the first recorded point, both ends are added
						// to the contour and the slice is spent here, before the ray cast.
						if(remainSlices == 1){
							touchUpPosition.x = touchPositionContour.get(0).x;
							touchUpPosition.y = touchPositionContour.get(0).y;
							
							touchPositionContour.add(new Vector2(
									touchDownPosition.x, touchDownPosition.y));
							
							touchPositionContour.add(new Vector2(
									touchPositionContour.get(0).x, touchPositionContour.get(0).y));
							
							// The ray handler only spends and records while remainSlices > 0, so
							// after this decrement the closing line's cast adds nothing more.
							remainSlices--;
							remainSliceStringText.detachSelf();
							remainSliceStringText = andengineActivity.remainSliceStringTextList.get(remainSlices);
							
							remainSliceStringText.detachSelf();
							attachChild(remainSliceStringText);
						}
						 
					}else{
						touchUpPosition.x = pSceneTouchEvent.getX();
						touchUpPosition.y = pSceneTouchEvent.getY();
					}
					
					// This cast runs in the drawing phase, so it only records the line and spends
					// a slice if the line crosses a body.
					checkIntersection();
					detachChild(line);
					removeMarkTouchDown();
					removeMarkTouchMove();
				}
				isTouchedDown = false;
				
			} else if (pSceneTouchEvent.isActionMove()) {
				removeMarkTouchMove();
				detachChild(line);
				
				// In hard mode with one slice or fewer left, the preview line points at the first
				// recorded point whatever the finger does.
				if(remainSlices <= 1 && andengineActivity.isHardMode){
					touchMovePosition.x = touchPositionContour.get(0).x;
					touchMovePosition.y = touchPositionContour.get(0).y;
				}else{
					touchMovePosition.x = pSceneTouchEvent.getX();
					touchMovePosition.y = pSceneTouchEvent.getY();
				}
				
				// The preview line is created on the first move and repositioned afterwards; it is
				// detached and re-attached on each move so it stays on top.
				if (line == null) {
					line = new Line(touchDownPosition.x, touchDownPosition.y,
							touchMovePosition.x, touchMovePosition.y, 1);
				} else {
					line.setPosition(touchDownPosition.x, touchDownPosition.y,
							touchMovePosition.x, touchMovePosition.y);
				}
				attachChild(line);
				drawMarkTouchMove();
			}
			
			return true;
		}

		@Override
		protected float onReportRayFixture(final Fixture fixture,
				final Vector2 point, final Vector2 normal, final float fraction) {
			
			if (!isIaidoActualCutStart) {
				// While drawing, a hit only records the line
				if (fixture.getBody().getUserData() instanceof PolygonUserData) {

					reportedUserData = (PolygonUserData) fixture.getBody()
							.getUserData();

					// Same pattern as the basic handler: the first hit of a body stores its entry
					// and the second its exit.
					if (enterPointList.get(reportedUserData.id).x == nullVector2.x
							&& enterPointList.get(reportedUserData.id).y == nullVector2.y) {
						enterPointList.get(reportedUserData.id).x = point.x;
						enterPointList.get(reportedUserData.id).y = point.y;

					} else {
						Out.d(tag, "raycast starts");
						exitPointList.get(reportedUserData.id).x = point.x;
						exitPointList.get(reportedUserData.id).y = point.y;

						// Only the first body a drag crosses spends a slice and records the line,
						// since isValidCut then stays set for the rest of this cast.
						if (!isValidCut) {

							isValidCut = true;

							if (remainSlices > 0) {
								remainSlices--;
								remainSliceStringText.detachSelf();
								remainSliceStringText = andengineActivity.remainSliceStringTextList.get(remainSlices);
								remainSliceStringText.detachSelf();
								attachChild(remainSliceStringText);
								
								// The contour stores the drag itself, not the hit points, so the
								// replay later casts the same full line.
								touchPositionContour.add(new Vector2(touchDownPosition.x, touchDownPosition.y));
								touchPositionContour.add(new Vector2(touchUpPosition.x, touchUpPosition.y));
								
								activateIaidoCutLine(touchDownPosition.x,
										touchDownPosition.y, touchUpPosition.x,
										touchUpPosition.y);

							}

						}

					}

				}

			} else {
				
				// During the actual cut, a hit splits the body
				if (fixture.getBody().getUserData() instanceof PolygonUserData) {

					reportedUserData = (PolygonUserData) fixture.getBody()
							.getUserData();

					// moving blocks are skipped, as in basic mode
					if (reportedUserData.objType == PolygonRawData.ObjType.BlockM) {
						// Returning 1 keeps the ray going to the bodies behind the moving block.
						return 1;
					}

					// In the replay each body the line crosses is split, and the first one also
					// plays the slice sound and shows a plain notch. No slice is spent here.
					if (enterPointList.get(reportedUserData.id).x == nullVector2.x
							&& enterPointList.get(reportedUserData.id).y == nullVector2.y) {
						enterPointList.get(reportedUserData.id).x = point.x;
						enterPointList.get(reportedUserData.id).y = point.y;

					} else {
						Out.d(tag, "raycast starts");
						exitPointList.get(reportedUserData.id).x = point.x;
						exitPointList.get(reportedUserData.id).y = point.y;

						if (!isValidCut) {

							isValidCut = true;

							if (MainActivity.isSoundOn) {
								andengineActivity.mSoundSlice.play();
							}

							activateNewNotch(touchDownPosition.x,
									touchDownPosition.y, touchUpPosition.x,
									touchUpPosition.y);

						}

						// During the actual cut, replaying a stored line splits every body it
						// passes through but moving blocks, like in basic mode.
						splitObj(fixture, enterPointList
								.get(reportedUserData.id), exitPointList
								.get(reportedUserData.id));

					}

				}
				
			}

			return 1; 
		}
		
		/**
		 * Draws a recorded line as a dotted notch. Unlike activateNewNotch, it rotates around the
		 * corner, goes on top of the draw order and starts no slice effect.
		 */
		private void activateIaidoCutLine(final float pX, final float pY,
				final float pX2, final float pY2) {
			float h, angle;
			h = (float) Math.sqrt((pX2 - pX) * (pX2 - pX) + (pY2 - pY)
					* (pY2 - pY));
			notch = notchList.get(notchListIndex);
			
			notch.setTextureRegion(mTextureRegionDottedNotch);
			
			notch.setWidth(3);
			notch.setHeight(h);
			notch.setVisible(true);
			notch.setPosition(pX, pY);

			angle = (float) Math.atan2(-(pY2 - pY), pX2 - pX);
			angle = angle * 180f / 3.14f;

			notch.setRotationCenter(0, 0);
			notch.setRotation(-(90f + angle));
			notch.detachSelf();
			attachChild(notch);

			notchListIndex++;
			if (notchListIndex >= notchListSize) {
				notchListIndex = 0;
			}

		}
		
		// Start the actual cut once all slices have been drawn.
		private void checkIaidoCutStart(){
			if(!isIaidoActualCutStart && remainSlices == 0){
				setIaidoActualCutStart();
			}
		}
		
		// Called when isIaidoActualCutStart is being set to be true.
		private void setIaidoActualCutStart(){
			// Enter points and isValidCut are reset so the first replayed line starts clean. The
			// notches are hidden and given back the plain texture, so the dotted drawing
			// disappears before the real cuts show.
			clearAllEnterExitPoints();
			isValidCut = false;
			touchPositionContourIndex = 0;
			isIaidoActualCutStart = true;
			isIaidoActualCutEnd = false;
			// The swing lasts 0.1 s and cuts the first line; the timed cuts follow it.
			lastCutTime = GameScene.this.mEngine.getSecondsElapsedTotal() + 0.1f;
			
			notchListIndex = 0;
			for(int i=0;i<notchListSize;i++){
				notchList.get(i).setVisible(false);
				notchList.get(i).setTextureRegion(mTextureRegionNotch);
			}
			
			playIaidoAnimation();
		}
		
		private void simulateActualCut(){
			
			Out.d(tag, "simulateActualCut starts");
			clearAllEnterExitPoints();
			
			// Each call replays one pair. Example: three drawn lines give six points, so the calls
			// cut pairs 0-1, 2-3 and 4-5, and the fourth call finds index 6, ends the replay and
			// sheathes the sword.
			if(touchPositionContourIndex < touchPositionContour.size()){
				Out.d(tag, "touchPositionContourIndex: " + touchPositionContourIndex);
				isValidCut = false;
				
				touchDownPosition.x = touchPositionContour.get(touchPositionContourIndex).x;
				touchDownPosition.y = touchPositionContour.get(touchPositionContourIndex).y; 

				touchUpPosition.x = touchPositionContour.get(touchPositionContourIndex + 1).x;
				touchUpPosition.y = touchPositionContour.get(touchPositionContourIndex + 1).y; 
				
				checkIntersection();
				touchPositionContourIndex = touchPositionContourIndex + 2;
				
			}else{
				// simulate process has stopped
				isIaidoActualCutEnd = true;
				
				playIaidoAnimationReverse();
			}
		}
		

		// Called when the game is first being created or reset
		@Override
		protected void onCreateDialog(final boolean isForceShow) {
			
			// Instructions are shown only for stage 1 under the iaido rule, with different texts
			// for normal and hard mode. Unlike the basic manager, this one leaves isPausedByDialog
			// false.
			isPausedByDialog = false;
			
			if(CURRENT_STAGE == 1 && !andengineActivity.isHardMode 
					&& andengineActivity.gameRule == GAMERULE.IAIDO){
				DialogCreateHelper.prepareInstructionDialog(andengineActivity, R.string.pref_iaido_normal_01_instruction, R.string.content_iaido_normal_01_instruction, isForceShow);
				
				showInformationIcon();
			}
			
			if(CURRENT_STAGE == 1 && andengineActivity.isHardMode 
					&& andengineActivity.gameRule == GAMERULE.IAIDO){
				DialogCreateHelper.prepareInstructionDialog(andengineActivity, R.string.pref_iaido_hard_01_instruction, R.string.content_iaido_hard_01_instruction, isForceShow);
				
				showInformationIcon();
			}
			
		}
		
		/**
		 * The sword and sheath are attached, and the slide and tilt start together; the end of the
		 * slide triggers the first replayed cut.
		 */
		private void playIaidoAnimation(){
			attachChild(mSpriteSword);
			attachChild(mSpriteSwordWrapper);
			
			mSpriteSword.registerEntityModifier(mPathModifierSword);
			mSpriteSword.registerEntityModifier(mRotationModifierSword);
			
			if(andengineActivity.mSoundBadao != null && MainActivity.isSoundOn){
				andengineActivity.mSoundBadao.play();
			}
		}
		
		/**
		 * Registers the return slide and tilt, then detaches both sprites straight away.
		 */
		private void playIaidoAnimationReverse(){
			mSpriteSword.registerEntityModifier(mRotationModifierSwordReverse);
			mSpriteSword.registerEntityModifier(mPathModifierSwordReverse);
			mSpriteSword.detachSelf();
			mSpriteSwordWrapper.detachSelf();
			
			if(andengineActivity.mSoundShoudao != null && MainActivity.isSoundOn){
				andengineActivity.mSoundShoudao.play();
			}
		}

	}
	
	/**
	 * Game manager for every mode except the iaido rule: 
	 * each valid slice cuts the bodies immediately.
	 */
	class BasicGameManager extends GameManager {

		public BasicGameManager() {
		}

		@Override
		protected void onUpdate() {
			checkCommonGameOver();
		}

		@Override
		protected void onReloadSprite() {
			// No sprite is special for basic game mode
		}

		/**
		 * A drag draws a preview line from the touch down point and cuts on release; with no
		 * slices left, touches do nothing.
		 */
		@Override
		protected boolean onSceneTouchEvent(final Scene pScene,
				final TouchEvent pSceneTouchEvent) {
			
			if(remainSlices == 0){
				return true;
			}

			if (pSceneTouchEvent.isActionDown()) {
				Out.d(tag, "gameScene on touch down");
				isTouchedDown = true;
				touchDownPosition.x = pSceneTouchEvent.getX();
				touchDownPosition.y = pSceneTouchEvent.getY();
				drawMarkTouchDown();
				// Enter points are cleared for each new drag, and isValidCut false makes the first
				// body the cut crosses spend a slice.
				clearAllEnterExitPoints();
				isValidCut = false;
				
			} else if (pSceneTouchEvent.isActionUp()) {
				if (isTouchedDown) {
					Out.d(tag, "gameScene on touch up");
					touchUpPosition.x = pSceneTouchEvent.getX();
					touchUpPosition.y = pSceneTouchEvent.getY();
					checkIntersection();
					detachChild(line);
					removeMarkTouchDown();
					removeMarkTouchMove();
				}
				isTouchedDown = false;
				
			} else if (pSceneTouchEvent.isActionMove()) {
				removeMarkTouchMove();
				detachChild(line);
				touchMovePosition.x = pSceneTouchEvent.getX();
				touchMovePosition.y = pSceneTouchEvent.getY();
				if (line == null) {
					line = new Line(touchDownPosition.x, touchDownPosition.y,
							touchMovePosition.x, touchMovePosition.y, 1);
				} else {
					line.setPosition(touchDownPosition.x, touchDownPosition.y,
							touchMovePosition.x, touchMovePosition.y);
				}
				attachChild(line);
				drawMarkTouchMove();
			}
			
			return true;
		}

		@Override
		protected float onReportRayFixture(final Fixture fixture,
				final Vector2 point, final Vector2 normal, final float fraction) {
			// The first hit of a body, on the forward cast, stores its entry, and a second hit,
			// from the reverse cast, stores its exit and splits the body. Each drag spends one
			// slice, on the first body it crosses completely, and shows one notch.
			if (fixture.getBody().getUserData() instanceof PolygonUserData) {

				reportedUserData = (PolygonUserData) fixture.getBody()
						.getUserData();

				// moving blocks or ids out of range are skipped
				if (reportedUserData.objType == PolygonRawData.ObjType.BlockM
						|| reportedUserData.id >= enterPointList.size()
						|| reportedUserData.id >= exitPointList.size()) {
					// Bodies whose ids lie past the end of the point lists are left uncut.
					return 1;
				}

				if (enterPointList.get(reportedUserData.id).x == nullVector2.x
						&& enterPointList.get(reportedUserData.id).y == nullVector2.y) {

					enterPointList.get(reportedUserData.id).x = point.x;
					enterPointList.get(reportedUserData.id).y = point.y;
					
					return 1;
				
				} else {
					
					Out.d(tag, "raycast starts");
					exitPointList.get(reportedUserData.id).x = point.x;
					exitPointList.get(reportedUserData.id).y = point.y;

					if (!isValidCut) {

						isValidCut = true;
						// A drag only reaches here if it started with slices left, and it spends
						// at most one, because isValidCut stays set for the rest of the cast.
						remainSlices--;

						remainSliceStringText.detachSelf();
						remainSliceStringText = andengineActivity.remainSliceStringTextList.get(remainSlices);
						remainSliceStringText.detachSelf();
						attachChild(remainSliceStringText);
						
						if (MainActivity.isSoundOn) {
							andengineActivity.mSoundSlice.play();
						}

						activateNewNotch(touchDownPosition.x,
								touchDownPosition.y, touchUpPosition.x,
								touchUpPosition.y);

					}

					// splitObj destroys the hit body and creates two new ones with new ids while
					// this cast is still running.
					splitObj(fixture, enterPointList
							.get(reportedUserData.id), exitPointList
							.get(reportedUserData.id));

				}

			}

			return 1; // Keep raycasting
		}

		// Called when the game is first being created or reset
		@Override
		protected void onCreateDialog(final boolean isForceShow) {

			// isPausedByDialog is set whenever a stage instruction is prepared; stages without
			// instructions leave it false.
			isPausedByDialog = false;
			
			if(CURRENT_STAGE == 1 && andengineActivity.gameMode == GAMEMODE.BASIC){
				DialogCreateHelper.prepareInstructionDialog(andengineActivity, R.string.pref_is_stage_01_first, R.string.content_stage01_instruction, isForceShow);
				isPausedByDialog = true;
				showInformationIcon();
			}
			
			if(CURRENT_STAGE == 2 && andengineActivity.gameMode == GAMEMODE.BASIC){
				DialogCreateHelper.prepareInstructionDialog(andengineActivity, R.string.pref_is_stage_02_first, R.string.content_stage02_instruction, isForceShow);
				isPausedByDialog = true;
				showInformationIcon();
			}
			
			if(CURRENT_STAGE == 3 && andengineActivity.gameMode == GAMEMODE.BE_CAREFUL){
				DialogCreateHelper.prepareInstructionDialog(andengineActivity, R.string.pref_is_stage_03_first, R.string.content_stage03_instruction, isForceShow);
				isPausedByDialog = true;
				showInformationIcon();
			}
			
			if(CURRENT_STAGE == 1 && andengineActivity.gameMode == GAMEMODE.CUT_OUT){
				DialogCreateHelper.prepareInstructionDialog(andengineActivity, R.string.pref_advance_normal_01_instruction, R.string.content_advance_normal_01_instruction, isForceShow);
				isPausedByDialog = true;
				showInformationIcon();
			}
			
			if(CURRENT_STAGE == 4 && andengineActivity.gameMode == GAMEMODE.CUT_OUT){
				DialogCreateHelper.prepareInstructionDialog(andengineActivity, R.string.pref_advance_normal_04_instruction, R.string.content_advance_normal_04_instruction, isForceShow);
				isPausedByDialog = true;
				showInformationIcon();
			}
			
			if(CURRENT_STAGE == 5 && andengineActivity.gameMode == GAMEMODE.CUT_OUT){
				DialogCreateHelper.prepareInstructionDialog(andengineActivity, R.string.pref_advance_normal_05_instruction, R.string.content_advance_normal_05_instruction, isForceShow);
				isPausedByDialog = true;
				showInformationIcon();
			}
			
			if(CURRENT_STAGE == 10 && andengineActivity.gameMode == GAMEMODE.CUT_OUT){
				DialogCreateHelper.prepareInstructionDialog(andengineActivity, R.string.pref_advance_normal_10_instruction, R.string.content_advance_normal_10_instruction, isForceShow);
				isPausedByDialog = true;
				showInformationIcon();
			}
			
			if(CURRENT_STAGE == 1 && andengineActivity.gameMode == GAMEMODE.MINDSEYE){
				DialogCreateHelper.prepareInstructionDialog(andengineActivity, R.string.pref_mindseye_normal_01_instruction, R.string.content_mindseye_normal_01_instruction, isForceShow);
				isPausedByDialog = true;
				showInformationIcon();
			}
		}
	}
	
	/** 
	* Store a body's related informations. 
	*/	
	class PolygonUserData {
		
		boolean isBroken;
		boolean isDestroyed;
		boolean isFadeIn, isFadeOut;
		
		/**
		 * The drawing, its shadow and the connector that binds the drawing to the body; splitObj
		 * removes all three together.
		 */
		Polygon polygon;
		Polygon polygonShadow;
		PhysicsConnector physicsConnector;
		
		Body body;
		/**
		 * Index into enterPointList and exitPointList, handed out in creation order by addPolygon.
		 */
		int id;
		/**
		 * Mutable: the contact listener rewrites it when a ChangeType body swaps types.
		 */
		PolygonRawData.ObjType objType;
		
		/**
		 * Signed area from calBodySize, in box2d units.
		 */
		float areaSize;
		
		/**
		 * Cleared when the body leaves the screen.
		 */
		boolean isVisible;
		// Ghost blocks are hidden while their body sleeps
		boolean isGhostBlock;
		// Last checked body position
		Vector2 position;

		public PolygonUserData(Polygon polygon, Polygon polygonShadow,
				PhysicsConnector physicsConnector, Body body, int id,
				PolygonRawData.ObjType objType, float areaSize,
				boolean isGhostBlock, boolean isVisible) {
			this.polygon = polygon;
			this.polygonShadow = polygonShadow;
			this.physicsConnector = physicsConnector;
			this.body = body;
			this.id = id;
			this.objType = objType;
			this.areaSize = areaSize;
			this.isVisible = isVisible;
			this.isGhostBlock = isGhostBlock;
			// position starts at (0,0) and is refreshed by the once per second movement check.
			this.position = new Vector2();
		}
	}

}
