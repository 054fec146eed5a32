/*
 * Builds the game's title menu. onLoadResources prepares the slide-in paths and the texture
 * regions. onLoadScene builds the touchable icon sprites and starts the intro. loadTextures and
 * unloadTextures hand the scene's three atlases to and from the engine's texture manager. In the
 * intro, the first background fades in over two seconds, holds for one, and fades out over two;
 * only when that five-second sequence ends do the second background, the title and each icon slide
 * down from above the screen, one second each. Sound and music choices persist as 0/1 preferences
 * and update static flags on MainActivity, and createEntityModifiers must run before the fade
 * finishes because its listener registers the modifiers built there.
 */
package zh.wang.android.game.BladeMaster;

import static javax.microedition.khronos.opengles.GL10.GL_ONE_MINUS_SRC_ALPHA;
import static javax.microedition.khronos.opengles.GL10.GL_SRC_ALPHA;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.modifier.AlphaModifier;
import org.anddev.andengine.entity.modifier.IEntityModifier;
import org.anddev.andengine.entity.modifier.PathModifier;
import org.anddev.andengine.entity.modifier.PathModifier.IPathModifierListener;
import org.anddev.andengine.entity.modifier.PathModifier.Path;
import org.anddev.andengine.entity.modifier.SequenceEntityModifier;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.input.touch.TouchEvent;
import org.anddev.andengine.opengl.font.Font;
import org.anddev.andengine.opengl.texture.TextureOptions;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.anddev.andengine.opengl.texture.atlas.bitmap.source.FileBitmapTextureAtlasSource;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.ui.activity.BaseGameActivity;
import org.anddev.andengine.util.modifier.IModifier;
import org.anddev.andengine.util.modifier.ease.EaseSineInOut;

import zh.wang.android.andengine.helper.BaseScene;
import zh.wang.android.andengine.helper.SpriteColorAnimator;
import zh.wang.android.tools.AdUtils;
import zh.wang.android.tools.DefaultPreferencesHelper;
import zh.wang.android.tools.LaunchHelper;
import zh.wang.android.tools.Out;

/**
 * Title Scene
 *
 */
public class MainMenuScene extends BaseScene {

	/**
	 * Log tag for the Out.d calls, taken from this instance's toString().
	 */
	String tag = this.toString();

	// Activity
	private MainActivity andengineActivity = (MainActivity) mBaseGameActivity;

	// Entity Modifiers
	private PathModifier titlePathModifier;
	private Path titlePath;
	/**
	 * Fade-in, hold, fade-out sequence on the first background; its finish listener is the single
	 * place that starts all the slide-in paths below.
	 */
	private SequenceEntityModifier entityModifier;

	/**
	 * Moves the second background from (0, -800) to (0, 0); it is registered only after the first
	 * background has faded out.
	 */
	private PathModifier BGpathModifier;
	private Path bg2Path;

	private PathModifier bladeIconPathModifier;
	private Path bladeIconPath;

	private PathModifier facebookIconPathModifier;
	private Path facebookIconPath;

	private PathModifier twitterIconPathModifier;
	private Path twitterIconPath;

	private PathModifier googlePlusIconPathModifier;
	private Path googlePlusIconPath;

	private PathModifier soundIconPathModifier;
	private Path soundIconPath;

	private PathModifier rateIconPathModifier;
	private Path rateIconPath;

	private PathModifier musicIconPathModifier;
	private Path musicIconPath;

	/**
	 * Slide-in for the promoted app icon, registered only when that icon's texture region was
	 * created.
	 */
	private PathModifier bunnyIconPathModifier;
	private Path bunnyIconPath;

	// Bitmap Texture Atlas and Texture Regions

	private BitmapTextureAtlas mBitmapTextureAtlasTitleText;
	private TextureRegion mTextureRegionTitleText;

	/**
	 * Shared 1024x1024 atlas holding every icon image at its own pixel offset, plus the optional
	 * promo icon at (768, 256).
	 */
	private BitmapTextureAtlas mBitmapTextureAtlasImages;

	public BitmapTextureAtlas mBitmapTextureAtlasBG;
	public TextureRegion mTextureRegionBG;

	private TextureRegion mTextureRegionBladeIcon;
	private TextureRegion mTextureRegionFacebookIcon;
	private TextureRegion mTextureRegionTwitterIcon;
	private TextureRegion mTextureRegionGooglePlusIcon;
	private TextureRegion mTextureRegionSoundOnIcon;
	private TextureRegion mTextureRegionSoundOffIcon;
	private TextureRegion mTextureRegionMusicOnIcon;
	private TextureRegion mTextureRegionMusicOffIcon;
	private TextureRegion mTextureRegionRateIcon;
	/**
	 * Stays null unless promo_app_icon.png exists in the private "blademaster" directory and
	 * decodes; every use of the promo sprite and its animator is guarded by this null check.
	 */
	private TextureRegion mTextureRegionPromoAppIcon;

	public Font mFont;

	// Sprites
	private Sprite mSpriteBG;
	/**
	 * Drawn from the activity's texture region, which this scene neither loads nor unloads.
	 */
	private Sprite mSpriteBG2;

	private Sprite mSpriteTitleText;
	private Sprite mSpriteBladeIcon;
	private Sprite mSpriteFacebookIcon;
	private Sprite mSpriteTwitterIcon;
	private Sprite mSpriteGooglePlusIcon;
	private Sprite mSpriteSoundIcon;
	private Sprite mSpriteMusicIcon;
	private Sprite mSpriteRateIcon;
	private Sprite mSpritePromoAppIcon;

	// Animator
	private SpriteColorAnimator mAnimatorBladeIcon;
	private SpriteColorAnimator mAnimatorFacebookIcon;
	private SpriteColorAnimator mAnimatorTwitterIcon;
	private SpriteColorAnimator mAnimatorGooglePlusIcon;
	private SpriteColorAnimator mAnimatorRateIcon;
	private SpriteColorAnimator mAnimatorSoundIcon;
	private SpriteColorAnimator mAnimatorMusicIcon;
	private SpriteColorAnimator mAnimatorPromoAppIcon;

	public MainMenuScene(BaseGameActivity baseGameActivity) {
		super(baseGameActivity);
	}

	@Override
	public void onLoadResources() {
		// createEntityModifiers runs before any texture work so that all path modifiers exist by
		// the time the intro fade in onLoadScene finishes and registers them.
		Out.d(tag, "onLoadResources starts");
		// Load entity modifiers for all sprites
		createEntityModifiers();

		// The title image sits alone at the origin of its own 512x256 atlas.
		mBitmapTextureAtlasTitleText = new BitmapTextureAtlas(512, 256,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		mTextureRegionTitleText = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(mBitmapTextureAtlasTitleText, context,
						"text_title.png", 0, 0);

		// TextureRegion for all image texture
		mBitmapTextureAtlasImages = new BitmapTextureAtlas(1024, 1024,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		// Each icon gets its own offset in the shared atlas: (0,0), (512,0), (768,0), (0,256),
		// (256,256), (0,512), (128,512), (256,512), (0,768). A new image must go where it overlaps
		// none of these regions and stays inside 1024x1024.
		mTextureRegionBladeIcon = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(mBitmapTextureAtlasImages, context,
						"blade_icon.png", 0, 0);
		mTextureRegionSoundOnIcon = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(mBitmapTextureAtlasImages, context,
						"sound_on_icon.png", 0, 256);
		mTextureRegionSoundOffIcon = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(mBitmapTextureAtlasImages, context,
						"sound_off_icon.png", 256, 256);
		mTextureRegionFacebookIcon = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(mBitmapTextureAtlasImages, context,
						"facebook_icon.png", 0, 512);
		mTextureRegionTwitterIcon = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(mBitmapTextureAtlasImages, context,
						"twitter_icon.png", 128, 512);
		mTextureRegionGooglePlusIcon = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(mBitmapTextureAtlasImages, context,
						"googleplus_icon.png", 256, 512);
		mTextureRegionRateIcon = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(mBitmapTextureAtlasImages, context,
						"rate.png", 0, 768);
		mTextureRegionMusicOnIcon = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(mBitmapTextureAtlasImages, context,
						"music_on_icon.png", 512, 0);
		mTextureRegionMusicOffIcon = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(mBitmapTextureAtlasImages, context,
						"music_off_icon.png", 768, 0);

		// TextureRegion for Background
		mBitmapTextureAtlasBG = new BitmapTextureAtlas(1024, 1024,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		// The background gets a separate 1024x1024 atlas rather than sharing the icon atlas.
		mTextureRegionBG = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(mBitmapTextureAtlasBG, context, "bg.png", 0, 0);

		// Promotional Icon texture from internal storage
		File dir = context.getDir("blademaster", Context.MODE_PRIVATE);
		// The promo icon comes from app-private storage rather than assets, so it is optional:
		// with no file, the region stays null and no promo sprite is built.
		File myInternalFile = new File(dir, "promo_app_icon.png");
		if (myInternalFile.exists()) {
			// The decoded bitmap only gates creation: a file BitmapFactory cannot decode gives
			// null and is skipped, while the texture itself is read from the file again through
			// FileBitmapTextureAtlasSource.
			Bitmap myBitmap = BitmapFactory.decodeFile(myInternalFile
					.getAbsolutePath());
			if (myBitmap != null)
				mTextureRegionPromoAppIcon = BitmapTextureAtlasTextureRegionFactory
						.createFromSource(mBitmapTextureAtlasImages,
								new FileBitmapTextureAtlasSource(myInternalFile),
								768, 256);
		}
	}

	@Override
	public void onLoadScene() {
		Out.d(tag, "onloadScene starts");
		// Custom sprites to add animation and sound effect
		mSpriteFacebookIcon = new Sprite(0, -800, mTextureRegionFacebookIcon) {
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
					float pTouchAreaLocalX, float pTouchAreaLocalY) {
				mAnimatorFacebookIcon.setpSceneTouchEvent(pSceneTouchEvent);
				mAnimatorFacebookIcon.activate();
				if (pSceneTouchEvent.isActionUp()) {
					LaunchHelper.launchFacebook(context);
				}
				return true;
			}
		};
		// Social icons keep their texture size but draw at half scale, while the sound, music and
		// rate icons below are forced to 65 by 65.
		mSpriteFacebookIcon.setScale(0.5f);
		mAnimatorFacebookIcon = new SpriteColorAnimator(
				mSpriteFacebookIcon, 1.1f);

		mSpriteTwitterIcon = new Sprite(0, -800, mTextureRegionTwitterIcon) {
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
					float pTouchAreaLocalX, float pTouchAreaLocalY) {
				mAnimatorTwitterIcon.setpSceneTouchEvent(pSceneTouchEvent);
				mAnimatorTwitterIcon.activate();
				if (pSceneTouchEvent.isActionUp()) {
					LaunchHelper.launchTwitter(context);
				}
				return true;
			}
		};
		mSpriteTwitterIcon.setScale(0.5f);
		mAnimatorTwitterIcon = new SpriteColorAnimator(mSpriteTwitterIcon,
				1.1f);

		mSpriteGooglePlusIcon = new Sprite(0, -800, mTextureRegionGooglePlusIcon) {
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
					float pTouchAreaLocalX, float pTouchAreaLocalY) {
				mAnimatorGooglePlusIcon.setpSceneTouchEvent(pSceneTouchEvent);
				mAnimatorGooglePlusIcon.activate();
				if (pSceneTouchEvent.isActionUp()) {
					LaunchHelper.launchGooglePlus(context);
				}
				return true;
			}
		};
		mSpriteGooglePlusIcon.setScale(0.5f);
		mAnimatorGooglePlusIcon = new SpriteColorAnimator(
				mSpriteGooglePlusIcon, 1.1f);

		// This starting texture is replaced near the end of onLoadScene by the one matching the
		// saved sound setting.
		mSpriteSoundIcon = new Sprite(0, -800, mTextureRegionSoundOnIcon) {
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
					float pTouchAreaLocalX, float pTouchAreaLocalY) {
				mAnimatorSoundIcon.setpSceneTouchEvent(pSceneTouchEvent);
				mAnimatorSoundIcon.activate();
				if (pSceneTouchEvent.isActionUp()) {
					// The stored preference, the static MainActivity.isSoundOn read by the click
					// handlers, and the icon texture are flipped together so they agree. For
					// example, with sound on, a tap writes 0, clears the flag and shows the off
					// icon.
					if (MainActivity.isSoundOn) {
						DefaultPreferencesHelper.writeInt(context,
								R.string.pref_sound_onoff, 0);
						MainActivity.isSoundOn = false;
						mSpriteSoundIcon
								.setTextureRegion(mTextureRegionSoundOffIcon);
					} else {
						DefaultPreferencesHelper.writeInt(context,
								R.string.pref_sound_onoff, 1);
						MainActivity.isSoundOn = true;
						mSpriteSoundIcon
								.setTextureRegion(mTextureRegionSoundOnIcon);
					}
				}
				return true;
			}
		};
		mSpriteSoundIcon.setWidth(65);
		mSpriteSoundIcon.setHeight(65);
		mAnimatorSoundIcon = new SpriteColorAnimator(mSpriteSoundIcon,
				1.1f);

		mSpriteMusicIcon = new Sprite(0, -800, mTextureRegionMusicOnIcon) {
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
					float pTouchAreaLocalX, float pTouchAreaLocalY) {
				mAnimatorMusicIcon.setpSceneTouchEvent(pSceneTouchEvent);
				mAnimatorMusicIcon.activate();
				if (pSceneTouchEvent.isActionUp()) {
					// Same toggle as sound, plus the activity's background music is paused or
					// resumed at once.
					if (MainActivity.isMusicOn) {
						DefaultPreferencesHelper.writeInt(context,
								R.string.pref_music_onoff, 0);
						MainActivity.isMusicOn = false;
						mSpriteMusicIcon
								.setTextureRegion(mTextureRegionMusicOffIcon);
						andengineActivity.mMusicBGM.pause();
					} else {
						DefaultPreferencesHelper.writeInt(context,
								R.string.pref_music_onoff, 1);
						MainActivity.isMusicOn = true;
						mSpriteMusicIcon
								.setTextureRegion(mTextureRegionMusicOnIcon);
						andengineActivity.mMusicBGM.play();
					}
				}
				return true;
			}
		};
		mSpriteMusicIcon.setWidth(65);
		mSpriteMusicIcon.setHeight(65);
		mAnimatorMusicIcon = new SpriteColorAnimator(mSpriteMusicIcon,
				1.1f);

		mSpriteRateIcon = new Sprite(0, -800, mTextureRegionRateIcon) {
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
					float pTouchAreaLocalX, float pTouchAreaLocalY) {
				mAnimatorRateIcon.setpSceneTouchEvent(pSceneTouchEvent);
				mAnimatorRateIcon.activate();
				if (pSceneTouchEvent.isActionUp()) {
					// The rate icon opens the game's own listing through
					// LaunchHelper.launchSelfLink.
					LaunchHelper.launchSelfLink(context);
				}
				return true;
			}
		};
		mSpriteRateIcon.setWidth(65);
		mSpriteRateIcon.setHeight(65);
		mAnimatorRateIcon = new SpriteColorAnimator(mSpriteRateIcon, 1.1f);

		// The first background sits at its final place (0, 0) but is made transparent below. The
		// second starts at (0, -800), and both are stretched to the camera size.
		mSpriteBG = new Sprite(0, 0, mTextureRegionBG);
		mSpriteBG2 = new Sprite(0, -800, andengineActivity.mTextureRegionBG2);
		mSpriteBG.setWidth(MainActivity.CAMERA_WIDTH);
		mSpriteBG.setHeight(MainActivity.CAMERA_HEIGHT);
		mSpriteBG2.setWidth(MainActivity.CAMERA_WIDTH);
		mSpriteBG2.setHeight(MainActivity.CAMERA_HEIGHT);

		mSpriteBladeIcon = new Sprite(0, -800, mTextureRegionBladeIcon) {
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
					float pTouchAreaLocalX, float pTouchAreaLocalY) {
				mAnimatorBladeIcon.setpSceneTouchEvent(pSceneTouchEvent);
				mAnimatorBladeIcon.activate();
				// The click sound plays only when sound is enabled. The tap then switches to the
				// activity's mode-select scene and calls AdUtils.toggleAdview.
				if (pSceneTouchEvent.isActionUp()) {
					if (MainActivity.isSoundOn) {
						andengineActivity.mSoundClickIn.play();
					}
					andengineActivity
							.loadScene(andengineActivity.mSceneModeSelect);
					AdUtils.toggleAdview(andengineActivity);
				}
				return true;
			}
		};
		mSpriteBladeIcon.setWidth(160);
		mSpriteBladeIcon.setHeight(120);
		mAnimatorBladeIcon = new SpriteColorAnimator(mSpriteBladeIcon,
				1.1f);

		if (mTextureRegionPromoAppIcon != null) {
			mSpritePromoAppIcon = new Sprite(0, -800, mTextureRegionPromoAppIcon) {
				@Override
				public boolean onAreaTouched(TouchEvent pSceneTouchEvent,
						float pTouchAreaLocalX, float pTouchAreaLocalY) {
					mAnimatorPromoAppIcon.setpSceneTouchEvent(pSceneTouchEvent);
					mAnimatorPromoAppIcon.activate();
					if (pSceneTouchEvent.isActionUp()) {
						if (MainActivity.isSoundOn) {
							andengineActivity.mSoundClickIn.play();
						}
						// The promoted package name is read from preferences on every tap, with an
						// empty default when it is unset, and passed to
						// LaunchHelper.launchPromoLink.
						String promoPkgName = DefaultPreferencesHelper
								.readString(context,
										R.string.pref_promo_app_pkg_name, "");
						LaunchHelper.launchPromoLink(context, promoPkgName);
					}
					return true;
				}
			};
			mSpritePromoAppIcon.setWidth(80);
			mSpritePromoAppIcon.setHeight(80);
			mAnimatorPromoAppIcon = new SpriteColorAnimator(mSpritePromoAppIcon,
					1.1f);
		}

		// Both backgrounds start transparent. The first is faded by entityModifier, and the second
		// is made opaque only in the finish listener, just as it starts to slide in.
		mSpriteBG.setAlpha(0);
		mSpriteBG2.setAlpha(0);
		// The outer SequenceEntityModifier wraps the three alpha steps so its listener fires once,
		// after the whole 2 + 1 + 2 = 5 seconds, not after each step.
		entityModifier = new SequenceEntityModifier(
				new IEntityModifier.IEntityModifierListener() {
					@Override
					public void onModifierStarted(
							IModifier<IEntity> pModifier, IEntity pItem) {

					}

					@Override
					public void onModifierFinished(
							IModifier<IEntity> pEntityModifier,
							IEntity pEntity) {
						// This listener uses mSpriteTitleText, which is assigned only further down
						// in onLoadScene. That works because the listener runs after the
						// five-second fade, long after onLoadScene has returned.
						mSpriteTitleText
								.registerEntityModifier(titlePathModifier);
						mSpriteBladeIcon
								.registerEntityModifier(bladeIconPathModifier);
						mSpriteFacebookIcon
								.registerEntityModifier(facebookIconPathModifier);
						mSpriteTwitterIcon
								.registerEntityModifier(twitterIconPathModifier);
						mSpriteGooglePlusIcon
								.registerEntityModifier(googlePlusIconPathModifier);
						// The second background turns opaque the moment it begins its one-second
						// descent from (0, -800) to (0, 0), taking over from the faded-out first
						// background.
						mSpriteBG2.registerEntityModifier(BGpathModifier);
						mSpriteBG2.setAlpha(1);
						mSpriteSoundIcon
								.registerEntityModifier(soundIconPathModifier);
						mSpriteRateIcon
								.registerEntityModifier(rateIconPathModifier);
						mSpriteMusicIcon
								.registerEntityModifier(musicIconPathModifier);
						if (mTextureRegionPromoAppIcon != null) {
							mSpritePromoAppIcon
									.registerEntityModifier(bunnyIconPathModifier);
						}
					}
				}, new SequenceEntityModifier(new AlphaModifier(2, 0, 1),
						new AlphaModifier(1, 1, 1), new AlphaModifier(2, 1, 0)));

		// The title is created after the fade modifier but before the fade can finish, and is
		// stretched to 500 by 350.
		mSpriteTitleText = new Sprite(0, -800, mTextureRegionTitleText);
		mSpriteTitleText.setWidth(500);
		mSpriteTitleText.setHeight(350);

		// Source-alpha blending is set on the first background, the sprite whose alpha the intro
		// fade animates.
		mSpriteBG.setBlendFunction(GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA);
		// Only the icons are registered as touch areas, so the backgrounds and title ignore
		// touches. The icons are registered even while they wait above the screen.
		registerTouchArea(mSpriteBladeIcon);
		registerTouchArea(mSpriteSoundIcon);
		registerTouchArea(mSpriteFacebookIcon);
		registerTouchArea(mSpriteGooglePlusIcon);
		registerTouchArea(mSpriteTwitterIcon);
		registerTouchArea(mSpriteRateIcon);
		registerTouchArea(mSpriteMusicIcon);
		if (mTextureRegionPromoAppIcon != null) {
			registerTouchArea(mSpritePromoAppIcon);
		}

		// Attach order is draw order: the backgrounds come first so the icons draw over them, and
		// the title, attached after the rate icon, draws over the icons attached before it.
		attachChild(mSpriteBG);
		attachChild(mSpriteBG2);
		attachChild(mSpriteBladeIcon);
		attachChild(mSpriteFacebookIcon);
		attachChild(mSpriteTwitterIcon);
		attachChild(mSpriteGooglePlusIcon);
		attachChild(mSpriteSoundIcon);
		attachChild(mSpriteRateIcon);
		attachChild(mSpriteTitleText);
		attachChild(mSpriteMusicIcon);
		if (mTextureRegionPromoAppIcon != null) {
			attachChild(mSpritePromoAppIcon);
		}
		// Sound On/Off Icon
		int isSoundOn = DefaultPreferencesHelper.readInt(context,
				R.string.pref_sound_onoff, 1);
		if (isSoundOn == 1) {
			MainActivity.isSoundOn = true;
			mSpriteSoundIcon.setTextureRegion(mTextureRegionSoundOnIcon);
		} else {
			MainActivity.isSoundOn = false;
			mSpriteSoundIcon.setTextureRegion(mTextureRegionSoundOffIcon);
		}

		// Music On/Off Icon
		int isMusicOn = DefaultPreferencesHelper.readInt(context,
				R.string.pref_music_onoff, 1);
		// Music follows the same rule: 1 or missing means on, and anything else selects the off
		// icon and clears MainActivity.isMusicOn.
		if (isMusicOn == 1) {
			MainActivity.isMusicOn = true;
			mSpriteMusicIcon.setTextureRegion(mTextureRegionMusicOnIcon);
		} else {
			MainActivity.isMusicOn = false;
			mSpriteMusicIcon.setTextureRegion(mTextureRegionMusicOffIcon);
		}
		// Registering the fade last starts the intro only after every sprite, touch area and saved
		// setting is in place.
		mSpriteBG.registerEntityModifier(entityModifier);
	}

	@Override
	public void onLoadComplete() {
		// Nothing is done on completion beyond logging.
		Out.d(tag, "onloadComplete");
	}

	private void createEntityModifiers() {
		// Each Path is sized for two points, a start and an end. Each PathModifier lasts one
		// second with sine ease-in-out, no entity listener, and a path listener whose callbacks
		// are all empty.
		titlePath = new Path(2);
		// Unlike the icons, the title starts at (100, -512), so it enters on a slight diagonal and
		// lands at (-5, 75).
		titlePath.to(100, -512).to(-5, 75);
		titlePathModifier = new PathModifier(1, titlePath, null,
				new IPathModifierListener() {

					@Override
					public void onPathStarted(PathModifier pPathModifier,
							IEntity pEntity) {
					}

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
					public void onPathFinished(PathModifier pPathModifier,
							IEntity pEntity) {
					}
				}, EaseSineInOut.getInstance());

		bg2Path = new Path(2);
		bg2Path.to(0, -800).to(0, 0);
		BGpathModifier = new PathModifier(1, bg2Path, null,
				new IPathModifierListener() {

					@Override
					public void onPathStarted(PathModifier pPathModifier,
							IEntity pEntity) {
					}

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
					public void onPathFinished(PathModifier pPathModifier,
							IEntity pEntity) {
					}
				}, EaseSineInOut.getInstance());

		bladeIconPath = new Path(2);
		// The blade icon travels from (0, -800) to (160, 450) in one second.
		bladeIconPath.to(0, -800).to(160, 450);
		bladeIconPathModifier = new PathModifier(1, bladeIconPath, null,
				new IPathModifierListener() {

					@Override
					public void onPathStarted(PathModifier pPathModifier,
							IEntity pEntity) {
					}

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
					public void onPathFinished(PathModifier pPathModifier,
							IEntity pEntity) {
					}
				}, EaseSineInOut.getInstance());

		facebookIconPath = new Path(2);
		// The three social icons end in a column at x = 352, at y = 500, 580 and 660, 80 pixels
		// apart.
		facebookIconPath.to(0, -800).to(352, 500);
		facebookIconPathModifier = new PathModifier(1, facebookIconPath, null,
				new IPathModifierListener() {

					@Override
					public void onPathStarted(PathModifier pPathModifier,
							IEntity pEntity) {
					}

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
					public void onPathFinished(PathModifier pPathModifier,
							IEntity pEntity) {
					}
				}, EaseSineInOut.getInstance());

		twitterIconPath = new Path(2);
		twitterIconPath.to(0, -800).to(352, 580);
		twitterIconPathModifier = new PathModifier(1, twitterIconPath, null,
				new IPathModifierListener() {

					@Override
					public void onPathStarted(PathModifier pPathModifier,
							IEntity pEntity) {
					}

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
					public void onPathFinished(PathModifier pPathModifier,
							IEntity pEntity) {
					}
				}, EaseSineInOut.getInstance());

		googlePlusIconPath = new Path(2);
		googlePlusIconPath.to(0, -800).to(352, 660);
		googlePlusIconPathModifier = new PathModifier(1, googlePlusIconPath,
				null, new IPathModifierListener() {

					@Override
					public void onPathStarted(PathModifier pPathModifier,
							IEntity pEntity) {
					}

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
					public void onPathFinished(PathModifier pPathModifier,
							IEntity pEntity) {
					}
				}, EaseSineInOut.getInstance());

		soundIconPath = new Path(2);
		// The left column at x = 30 ends, top to bottom, with rate at 530, music at 610 and sound
		// at 690, also 80 pixels apart.
		soundIconPath.to(0, -800).to(30, 690);
		soundIconPathModifier = new PathModifier(1, soundIconPath, null,
				new IPathModifierListener() {

					@Override
					public void onPathStarted(PathModifier pPathModifier,
							IEntity pEntity) {
					}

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
					public void onPathFinished(PathModifier pPathModifier,
							IEntity pEntity) {
					}
				}, EaseSineInOut.getInstance());

		rateIconPath = new Path(2);
		rateIconPath.to(0, -800).to(30, 530);
		rateIconPathModifier = new PathModifier(1, rateIconPath, null,
				new IPathModifierListener() {

					@Override
					public void onPathStarted(PathModifier pPathModifier,
							IEntity pEntity) {
					}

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
					public void onPathFinished(PathModifier pPathModifier,
							IEntity pEntity) {
					}
				}, EaseSineInOut.getInstance());

		musicIconPath = new Path(2);
		musicIconPath.to(0, -800).to(30, 610);
		musicIconPathModifier = new PathModifier(1, musicIconPath, null,
				new IPathModifierListener() {

					@Override
					public void onPathStarted(PathModifier pPathModifier,
							IEntity pEntity) {
					}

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
					public void onPathFinished(PathModifier pPathModifier,
							IEntity pEntity) {
					}
				}, EaseSineInOut.getInstance());

		bunnyIconPath = new Path(2);
		// The promo icon lands at (205, 660), between the two columns.
		bunnyIconPath.to(0, -800).to(205, 660);
		bunnyIconPathModifier = new PathModifier(1, bunnyIconPath, null,
				new IPathModifierListener() {

					@Override
					public void onPathStarted(PathModifier pPathModifier,
							IEntity pEntity) {
					}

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
					public void onPathFinished(PathModifier pPathModifier,
							IEntity pEntity) {
					}
				}, EaseSineInOut.getInstance());
	}

	@Override
	public void onChangeScene(BaseScene newScene) {
		// Only records the target scene in mSceneNew; this method does not itself switch scenes.
		mSceneNew = newScene;
	}

	@Override
	public void loadTextures() {
		// Loads just the three atlases this scene created; the second background's texture belongs
		// to the activity and is not included.
		mEngine.getTextureManager().loadTextures(
				mBitmapTextureAtlasTitleText, mBitmapTextureAtlasImages,
				mBitmapTextureAtlasBG);
	}

	@Override
	public void unloadTextures() {
		// Unloads the same three atlases that loadTextures loads, keeping the two calls paired.
		mEngine.getTextureManager().unloadTextures(
				mBitmapTextureAtlasTitleText, mBitmapTextureAtlasImages,
				mBitmapTextureAtlasBG);
	}

}
