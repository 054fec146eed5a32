/*
 * Runs the game as an AndEngine activity. It builds a 480x800 portrait engine and shows a splash
 * scene first. loadResources then fetches promo data over HTTP, creates six shared scene objects,
 * and loads the font, textures, sounds and music. Scene switches go through loadScene, which
 * unloads the current scene's textures before loading the next scene's, and the Back key walks
 * from a game or stage select toward the main menu. Ads are set up in onCreate and onResumeGame.
 * Rewarded-video callbacks and dialog requests are posted as messages to the nested DialogHandler,
 * which is paused and resumed along with the activity.
 */
package zh.wang.android.game.BladeMaster;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.adincube.sdk.AdinCube;
import com.adincube.sdk.AdinCubeRewardedEventListener;
import com.adincube.sdk.BannerView;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.vungle.publisher.VunglePub;

import io.fabric.sdk.android.Fabric;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;

import javax.microedition.khronos.opengles.GL10;

import jp.adlantis.android.AdlantisView;

import net.nend.android.NendAdInterstitial;
import net.nend.android.NendAdView;

import org.anddev.andengine.audio.music.Music;
import org.anddev.andengine.audio.music.MusicFactory;
import org.anddev.andengine.audio.sound.Sound;
import org.anddev.andengine.audio.sound.SoundFactory;
import org.anddev.andengine.engine.Engine;
import org.anddev.andengine.engine.camera.SmoothCamera;
import org.anddev.andengine.engine.options.EngineOptions;
import org.anddev.andengine.engine.options.resolutionpolicy.RatioResolutionPolicy;
import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.modifier.FadeInModifier;
import org.anddev.andengine.entity.modifier.FadeOutModifier;
import org.anddev.andengine.entity.modifier.PathModifier;
import org.anddev.andengine.entity.modifier.SequenceEntityModifier;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.opengl.font.Font;
import org.anddev.andengine.opengl.font.FontFactory;
import org.anddev.andengine.opengl.texture.TextureOptions;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.anddev.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.anddev.andengine.opengl.texture.region.TextureRegion;
import org.anddev.andengine.ui.activity.LayoutGameActivity;
import org.anddev.andengine.util.modifier.ease.EaseSineInOut;

import zh.wang.android.DataBaseUtils.DatabaseOperator;
import zh.wang.android.andengine.helper.BaseScene;
import zh.wang.android.tools.AdUtils;
import zh.wang.android.tools.Consts;
import zh.wang.android.tools.DefaultPreferencesHelper;
import zh.wang.android.tools.DialogCreateHelper;
import zh.wang.android.tools.Out;
import zh.wang.android.tools.PauseHandler;

public class MainActivity extends LayoutGameActivity {
	/**
	 * Turns posted messages into fragment work on the activity: createDialog posts MSG_SHOW_DIALOG
	 * and dismissRewardDialogFragment posts MSG_HIDE_DIALOG_REWARD. The handler holds no activity
	 * until setActivity is called.
	 */
	public static class DialogHandler extends PauseHandler {
		protected MainActivity mActivity;

		DialogHandler() {
		}

		final void setActivity(MainActivity act) {
			this.mActivity = act;
		}

		final protected boolean storeMessage(Message message) {
			// 返回true：收到消息就插入到Message Store里，如果返回false则不插入。
			return true;
		}

		/**
		 * MSG_SHOW_DIALOG carries a DialogModule in the bundle. MSG_HIDE_DIALOG_REWARD triggers
		 * dismissal of the reward dialog fragment.
		 */
		final protected void processMessage(Message msg) {
			// Unlike MSG_HIDE_DIALOG_REWARD, this branch guards against setActivity not yet having
			// been called.
			if (msg.what == Consts.MSG_SHOW_DIALOG) {
				if (mActivity == null) {
					return;
				}
				// The DialogModule travels serialized in the message bundle under the same key
				// createDialog uses to store it.
				Bundle bundle = msg.getData();
				DialogCreateHelper.DialogModule modu = (DialogCreateHelper.DialogModule) bundle
						.getSerializable(Consts.MSG_SHOW_DIALOG_BUNDLE_KEY);
				DialogCreateHelper.showDialogWithModule(mActivity, modu);
			}
			if (msg.what == Consts.MSG_HIDE_DIALOG_REWARD) {
				FragmentManager fm = mActivity.getSupportFragmentManager();
				Fragment df = fm.findFragmentByTag(Consts.FM_TAG_DIALOG_REWARD);
				// Dismissal is skipped while the activity is paused, or when the tagged fragment
				// is missing or is not a RewardDialogFragment; in those cases the message has no
				// effect.
				if (!mActivity.mIsActPaused && df != null && df instanceof DialogCreateHelper.RewardDialogFragment) {
					DialogCreateHelper.RewardDialogFragment rdf = (DialogCreateHelper.RewardDialogFragment) df;
					rdf.dismiss();
				}
			}
		}
	}

	/**
	 * onKeyDown sends TETRIS back to the mode select scene and every other mode back to the stage
	 * select scene.
	 */
	public enum GAMEMODE {
		BASIC, BE_CAREFUL, IAIDO, CUT_OUT, MINDSEYE, TETRIS
	};

	public enum GAMERULE {
		BASIC, IAIDO
	};

	/**
	 * Computed once in onCreate as the stored count plus one, and written back on every
	 * onResumeGame; repeated resumes in one run store the same value.
	 */
	private int app_start_cnt;
	public static final int CAMERA_WIDTH = 480;
	public static final int CAMERA_HEIGHT = 800;
	/**
	 * true=调试模式
	 */
	public static boolean isDebuggable = false;

	/**
	 * Static flags shared by all scenes; the click sound and background music are only played or
	 * paused when the matching flag is true.
	 */
	public static boolean isSoundOn = true;
	public static boolean isMusicOn = true;

	/**
	 * =BASIC:基本；=BE_CAREFUL:注意安全；=IAIDO:拔刀斩（有延迟显示）；=CUT_OUT:绝断切（必须连续）;=MINDSEYE:心眼；=TETRIS:方块消除
	 */
	public GAMEMODE gameMode = GAMEMODE.BASIC;
	/**
	 * Static, so the value survives recreation of the activity within the same process.
	 */
	public static GAMEMODE sGameMode = GAMEMODE.BASIC;

	/**
	 * =BASIC:基本；=IAIDO:拔刀斩（有延迟显示）；
	 */
	public GAMERULE gameRule = GAMERULE.IAIDO;

	/**
	 * Picks "hard" or "normal" in the stage name built by getStageNameText.
	 */
	public boolean isHardMode = false;

	public GameScene mSceneGame;
	public StageSelectScene mSceneStageSelect;
	public MainMenuScene mSceneMainMenu;
	public MenuBoardScene mSceneMenuBoard;
	public GameOverScene mSceneGameOverScene;
	public ModeSelectScene mSceneModeSelect;
	/**
	 * Set by loadScene only; changeScene switches the engine scene without touching this field.
	 * onResumeGame reads it to decide whether to show the pause menu.
	 */
	public BaseScene currentScene;

	public TextureRegion mTextureRegionIaidoSwordWrapper;
	public TextureRegion mTextureRegionIaidoSword;
	public TextureRegion mTextureRegionBG2;
	public BitmapTextureAtlas mBitmapTextureAtlasIaidoSword;
	public BitmapTextureAtlas mBitmapTextureAtlasBG2;

	public Font mFont;

	public Sound mSoundBadao;
	public Sound mSoundClickIn;
	public Sound mSoundClickOut;
	public Sound mSoundShoudao;
	public Sound mSoundSlice;
	public Sound mSoundStar;
	public Music mMusicBGM;

	/**
	 * Prebuilt texts indexed by value: rateStringTextList.get(i) reads "NOW: i%" for i from 0 to
	 * 100, and remainSliceStringTextList.get(i) reads "i slices left" for i from 0 to 9.
	 */
	public ArrayList<Text> rateStringTextList = new ArrayList<Text>();
	public ArrayList<Text> remainSliceStringTextList = new ArrayList<Text>();
	public Text mTextPleaseWait;

	/**
	 * Filled in onLoadEngine from the fresh camera, so they hold the initial center, 240 and 400
	 * for the 480x800 view.
	 */
	public float cameraCenterX;
	public float cameraCenterY;

	// The system property promo.url points the promo downloads at another server.
	public static final String PROMO_APP_ICON_URL = System.getProperty("promo.url", "https://promo.example/images/") + "promo_app_icon.png";
	/**
	 * The file name is appended directly to the base, so a base given through the property must
	 * end with a path separator.
	 */
	public static final String PROMO_APP_DEF_FILE_URL = System.getProperty("promo.url", "https://promo.example/images/") + "promo_app_def.txt";

	/**
	 * Rebuilt on every changeScene call; they keep only the most recent transition.
	 */
	private PathModifier.Path mPathFormerScene;
	private PathModifier mPathModifierFormerScene;
	private PathModifier.Path mPathNextScene;
	private PathModifier mPathModifierNextScene;

	private BitmapTextureAtlas mBitmapTextureAtlasFont;
	public AdView admobView;
	public AdView admobViewInMenu;
	public NendAdView nendInMenuAdView;
	public NendAdView nendAdView;
	public RelativeLayout inMenuAdArea;

	public AdlantisView adlantisView;

	public BannerView mAdincubeBanner;
	public BannerView mAdincubeBannerLarge;
	/**
	 * True only when the default locale's language name, displayed in that same locale, is
	 * Japanese; it controls whether the nend views stay visible.
	 */
	public boolean isJapanRegion;

	public InterstitialAd mInterstitialAdAdmob;
	public NendAdInterstitial mInterstitialAdNend;

	public boolean mIsFacebookAppInstalled = false;

	final VunglePub vunglePub = VunglePub.getInstance();

	/**
	 * Guards the rewarded-video fetch and show calls so the two never run at the same time.
	 */
	private final Object mLock = new Object();

	public boolean mIsRewardVideoRequested = false;

	/**
	 * Written by onPause and onResume and read by DialogHandler before it dismisses the reward
	 * dialog.
	 */
	boolean mIsActPaused = false;

	public DialogHandler mHandler = new DialogHandler();

	// Fade in --> Fade out，所有关卡名文字共用
	final SequenceEntityModifier mEntityModifierFadeInFadeOut = new SequenceEntityModifier(
			new FadeInModifier(1.5f), new FadeOutModifier(1.5f));

	/**
	 * Sets up crash reporting, the database, the launch counter, the ad SDKs and the reward
	 * listener, unless the launching intent asks the activity to exit.
	 */
	@Override
	public void onCreate(Bundle pSavedInstanceState) {
		super.onCreate(pSavedInstanceState);
		/**
		 * 引入Crashlytics
		 */
		Fabric.with(this, new Crashlytics());
		
		/**
		 * 获取intent
		 */
		Intent intent = getIntent();
		// With this extra set, the activity finishes before any setup, so mHandler never receives
		// its activity and no ads or database work start.
		if(intent.getBooleanExtra("Exit me",false)){  
            //finish方法为本activity退出  
            finish();  
            return;  

        }else{
			// ===========================================================
			// 数据库的创建、升级
			// ===========================================================
			DatabaseOperator mDatabaseOperator = DatabaseOperator
					.getInstance(getApplicationContext());
			// When creation fails, an error dialog is prepared but startup continues.
			boolean isDatabaseCreated = mDatabaseOperator.createDBandTable();
			if (!isDatabaseCreated) {
				DialogCreateHelper.prepareDBErrorDialog(this);
			}

			// The start count goes up by one on each start; onResumeGame stores it.
			this.app_start_cnt = DefaultPreferencesHelper.readInt(getApplicationContext(), R.string.app_start_cnt, 0) + 1;
	
			// ===========================================================
			// 初始化广告平台
			// ===========================================================
			MobileAds.initialize(getApplicationContext(),
					"YOUR_ADMOB_APP_ID");
			// vunglePub is forwarded every onPause and onResume below.
			vunglePub.init(this, "YOUR_VUNGLE_APP_ID");
	
			// Must run before any createDialog or dismissRewardDialogFragment message reaches
			// processMessage. Otherwise the MSG_SHOW_DIALOG branch drops the message and
			// MSG_HIDE_DIALOG_REWARD dereferences null.
			mHandler.setActivity(this);
			// 插页广告在游戏开始时需要提前加载
			AdUtils.requestInterstitialAD(this);
	
			// AdinCube
			AdinCube.setAppKey("YOUR_ADINCUBE_APP_KEY");
			// The fetch starts before the listener is attached; callbacks such as onAdCompleted go
			// through the listener set on the next statement.
			AdinCube.Rewarded.fetch(this);
			AdinCube.Rewarded.setEventListener(new AdinCubeRewardedEventListener() {
	
				public void onAdFetched() {
					// 广告准备完毕，可以播放了
				}
	
				public void onAdCompleted() {
					// 观看完毕，可以给用户发激励了
					Scene scene = getEngine().getScene();
					// The reward only reaches the game when the engine is showing GameScene, but
					// the reward dialog is dismissed in either case.
					if (scene instanceof GameScene) {
						GameScene gScene = (GameScene) scene;
						gScene.handleRewardVideoReceived();
						Toast.makeText(
								MainActivity.this,
								MainActivity.this
										.getString(R.string.reward_instruction_rewared),
								Toast.LENGTH_SHORT).show();
					}
					dismissRewardDialogFragment();
				}
	
				// A failure shows the load-failed toast and closes the reward dialog, so the
				// player is not left waiting on it.
				public void onError(String arg0) {
					// 广告播放失败处理
					Toast.makeText(
							getApplicationContext(),
							MainActivity.this
									.getString(R.string.reward_instruction_load_failed),
							Toast.LENGTH_SHORT).show();
					dismissRewardDialogFragment();
				}
			});
	
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The handler is paused together with the activity so dialog messages are not turned into
		// fragment work while the activity is in the background.
		mHandler.pause();
		vunglePub.onPause();

		mIsActPaused = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		mHandler.resume();
		vunglePub.onResume();

		mIsActPaused = false;
	}

	/**
	 * 判断指定包名的程序是否安装
	 */
	public boolean isInstall(Context context, String pkgName) {
		// Returns false for a null or empty package name. A NameNotFoundException leaves
		// packageInfo null, so an absent package also yields false.
		boolean installed = false;
		if (!TextUtils.isEmpty(pkgName)) {
			PackageInfo packageInfo = null;
			try {
				packageInfo = context.getPackageManager().getPackageInfo(pkgName,
						0);
			} catch (PackageManager.NameNotFoundException e) {
				// 抛出找不到的异常，说明该程序未安装
				e.printStackTrace();
			}
			if (packageInfo != null) {
				installed = true;
			}
		}
		return installed;
	}

	@Override
	public Engine onLoadEngine() {
		Out.d(toString(), "onLoadEngine");

		// The camera covers 480x800. The last three arguments set the X and Y velocity limits (10)
		// and the zoom change rate (0.1); the X limit is then raised to 100 on the next line.
		final SmoothCamera camera = new SmoothCamera(0, 0, CAMERA_WIDTH,
				CAMERA_HEIGHT, 10, 10, 0.1f);
		camera.setMaxVelocityX(100);
		cameraCenterX = camera.getCenterX();
		cameraCenterY = camera.getCenterY();
		// RatioResolutionPolicy keeps the 480:800 aspect on any screen, letterboxing as needed.
		final EngineOptions engineOptions = new EngineOptions(true,
				EngineOptions.ScreenOrientation.PORTRAIT, new RatioResolutionPolicy(
						CAMERA_WIDTH, CAMERA_HEIGHT), camera)
				.setNeedsSound(true).setNeedsMusic(true);
		engineOptions.getRenderOptions().disableExtensionVertexBufferObjects();
		// Touch handlers run on the engine's update thread, the same thread that updates the
		// scenes, so they can change entities directly.
		engineOptions.getTouchOptions().setRunOnUpdateThread(true);
		return new Engine(engineOptions);
	}

	@Override
	public void onLoadResources() {
		// Only the asset base paths are set here. The heavy loading is in loadResources, whose
		// file names are resolved against these paths.
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/");
		FontFactory.setAssetBasePath("font/");
	}

	/**
	 * Blocking network reads come first, then scene construction, the font and textures, per-scene
	 * resources, and finally sounds and music. Nothing in this class calls it.
	 */
	public void loadResources() {
		// -----------------------------------
		// 将从网络来的图标文件写到内存中保存
		// -----------------------------------
		Bitmap promoAppIconBitmap = getBitmapFromURL(PROMO_APP_ICON_URL);

		// getDir creates the app-private "blademaster" directory if needed. The icon is always
		// written under the same name, so each successful download replaces the previous one.
		File directory = getDir("blademaster", Context.MODE_PRIVATE);
		File myInternalFile = new File(directory, "promo_app_icon.png");

		FileOutputStream fOut = null;
		try {
			// getBitmapFromURL returns null on failure. The file is then not opened, so an icon
			// from an earlier start is kept.
			if (promoAppIconBitmap != null) {
				// The false argument opens the file in overwrite mode rather than appending.
				fOut = new FileOutputStream(myInternalFile, false);
				promoAppIconBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fOut != null) {
				try {
					fOut.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		// ----------------------------------
		// 读出包名内容并保存
		// ----------------------------------
		BufferedReader in = null;
		try {
			// The promo definition is read line by line. For example, the lines "com.a" and "b"
			// become "com.a\nb" after the trailing newline is dropped, and then "com.ab" once
			// every CR and LF is removed.
			URL url = new URL(PROMO_APP_DEF_FILE_URL);
			in = new BufferedReader(new InputStreamReader(
					url.openStream()));
			StringBuilder response = new StringBuilder();
			String strline;
			while ((strline = in.readLine()) != null) {
				response.append(strline);
				response.append("\n");
			}
			// 文本内容不为空时去掉最后的换行
			if (response.length() > 0) {
				response.deleteCharAt(response.length() - 1);
			}
			// -------------------------------------
			// 去掉换行符
			// -------------------------------------
			String pkgname = response.toString().replaceAll("(\\r|\\n|\\r\\n)+",
					"");
			// Any IOException, such as no network, skips this write, so the previously stored
			// package name stays.
			DefaultPreferencesHelper.writeString(getApplicationContext(),
					R.string.pref_promo_app_pkg_name, pkgname);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		// The scenes are constructed before the font and textures exist. Their onLoadResources and
		// onLoadScene are called only after the shared assets below are loaded.
		this.mSceneMainMenu = new MainMenuScene(this);
		this.mSceneGame = new GameScene(this);
		this.mSceneStageSelect = new StageSelectScene(this);
		this.mSceneMenuBoard = new MenuBoardScene(this);
		this.mSceneGameOverScene = new GameOverScene(this);
		this.mSceneModeSelect = new ModeSelectScene(this);

		// ===============================================
		// 字体的创建、加载
		// ===============================================
		Out.d(MainActivity.this.toString(), "onLoadResources");
		// The font atlas must be loaded into the texture manager and the font into the font
		// manager before any Text built from mFont can render.
		this.mBitmapTextureAtlasFont = new BitmapTextureAtlas(512, 128,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		this.mFont = FontFactory.createFromAsset(mBitmapTextureAtlasFont,
				getApplicationContext(), "DroidSans.ttf", 34, true, Color.WHITE);
		this.mEngine.getTextureManager().loadTextures(mBitmapTextureAtlasFont);
		this.mEngine.getFontManager().loadFonts(this.mFont);

		// All 101 percentage texts are created once here so the game can swap in a ready-made Text
		// instead of building one each frame.
		for (int i = 0; i < 101; i++) {
			this.rateStringTextList.add(new Text(20, 20, this.mFont, "NOW: "
					+ String.valueOf(i) + "%"));
		}
		for (int i = 0; i < 10; i++) {
			this.remainSliceStringTextList.add(new Text(280, 20, this.mFont,
					String.valueOf(i) + " slices left"));
		}

		// Loading hint
		mTextPleaseWait = new Text(120, 60, this.mFont, "Please wait...");

		// ===============================================
		// 图片的创建、加载
		// ===============================================
		this.mBitmapTextureAtlasIaidoSword = new BitmapTextureAtlas(1024, 256,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		// Both sword images share one 1024x256 atlas at y 0 and y 128, so each gets a 128-pixel
		// band.
		this.mTextureRegionIaidoSwordWrapper = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(mBitmapTextureAtlasIaidoSword,
						this.getApplicationContext(),
						"iaido_sword3.png", 0, 0);
		this.mTextureRegionIaidoSword = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(mBitmapTextureAtlasIaidoSword,
						this.getApplicationContext(), "iaido_sword.png",
						0, 128);
		this.mBitmapTextureAtlasBG2 = new BitmapTextureAtlas(1024, 1024,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		this.mTextureRegionBG2 = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(mBitmapTextureAtlasBG2,
						this.getApplicationContext(), "bg2.png", 0, 0);
		this.mEngine.getTextureManager().loadTextures(
				mBitmapTextureAtlasIaidoSword, mBitmapTextureAtlasBG2);

		// Only the main menu loads its textures here. The other scenes load theirs when loadScene
		// switches to them, since loadScene always unloads the current scene's textures first.
		this.mSceneMainMenu.onLoadResources();
		this.mSceneMainMenu.loadTextures();
		this.mSceneGame.onLoadResources();
		this.mSceneStageSelect.onLoadResources();
		this.mSceneMenuBoard.onLoadResources();
		this.mSceneGameOverScene.onLoadResources();
		this.mSceneModeSelect.onLoadResources();
		this.mSceneStageSelect.onLoadScene();
		// 预加载MainMenuScene
		this.mSceneMainMenu.onLoadScene();
		// 预加载GameScene
		this.mSceneGame.onLoadScene();
		// 预加载GameOverScene
		this.mSceneGameOverScene.onLoadScene();
		this.mSceneMenuBoard.onLoadScene();
		this.mSceneModeSelect.onLoadScene();

		// ===============================================
		// 声音的创建、加载
		// ===============================================
		SoundFactory.setAssetBasePath("mfx/");
		// Each sound has its own try block, so a missing or bad file leaves only that field null;
		// callers such as onKeyDown check for null before playing.
		try {
			this.mSoundSlice = SoundFactory.createSoundFromAsset(
					this.mEngine.getSoundManager(), this.getApplicationContext(),
					"sword1.wav");
		} catch (final IllegalStateException e) {
			e.printStackTrace();
		} catch (final IOException e) {
			e.printStackTrace();
		}
		try {
			this.mSoundClickIn = SoundFactory.createSoundFromAsset(
					this.mEngine.getSoundManager(), this.getApplicationContext(),
					"click01.wav");
		} catch (final IllegalStateException e) {
			e.printStackTrace();
		} catch (final IOException e) {
			e.printStackTrace();
		}
		try {
			this.mSoundStar = SoundFactory.createSoundFromAsset(
					this.mEngine.getSoundManager(), this.getApplicationContext(),
					"decide12.wav");
		} catch (final IllegalStateException e) {
			e.printStackTrace();
		} catch (final IOException e) {
			e.printStackTrace();
		}
		try {
			this.mSoundBadao = SoundFactory.createSoundFromAsset(
					this.mEngine.getSoundManager(), this.getApplicationContext(),
					"badao.wav");
		} catch (final IllegalStateException e) {
			e.printStackTrace();
		} catch (final IOException e) {
			e.printStackTrace();
		}
		try {
			this.mSoundShoudao = SoundFactory.createSoundFromAsset(
					this.mEngine.getSoundManager(), this.getApplicationContext(),
					"shoudao.wav");
		} catch (final IllegalStateException e) {
			e.printStackTrace();
		} catch (final IOException e) {
			e.printStackTrace();
		}

		// ===============================================
		// 音频文件的创建、加载
		// ===============================================
		MusicFactory.setAssetBasePath("mfx/");
		// The BGM loops. If loading fails, mMusicBGM stays null and a toast is posted with
		// runOnUiThread, so it appears on the UI thread whichever thread runs this method.
		try {
			this.mMusicBGM = MusicFactory.createMusicFromAsset(this.mEngine
					.getMusicManager(), this, "BGM.ogg");
			this.mMusicBGM.setLooping(true);
		} catch (final IOException e2) {
			this.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Toast.makeText(getApplicationContext(),
							R.string.toast_bgMusic_load_error, Toast.LENGTH_LONG)
							.show();
				}
			});
		}
		// Playback starts here only when music is enabled; onResumeGame and onPauseGame apply the
		// same check later.
		if (MainActivity.isMusicOn && this.mMusicBGM != null) {
			this.mMusicBGM.resume();
		}
	}

	@Override
	public Scene onLoadScene() {
		Out.d(this.toString(), "onLoadScene");
		// The splash scene is the engine's first scene; its resources are loaded before it is
		// returned.
		final SplashScene splashScene = new SplashScene(this);
		splashScene.onLoadResources();
		splashScene.onLoadScene();
		return splashScene;
	}

	@Override
	public void onLoadComplete() {
		Out.d(this.toString(), "onLoadComplete");
	}

	/**
	 * Builds a label such as "BASIC-normal-3" from the mode, difficulty and
	 * GameScene.CURRENT_STAGE, centered horizontally and faded in and out over 3 seconds.
	 */
	public Text getStageNameText() {
		StringBuilder sb = new StringBuilder();
		sb.append(this.gameMode.toString());
		sb.append("-");
		if (this.isHardMode) {
			sb.append("hard");
		} else {
			sb.append("normal");
		}
		sb.append("-");
		sb.append(GameScene.CURRENT_STAGE);
		Text res = new Text(40, 60, this.mFont, sb.toString());
		// 居中
		res.setPosition(240 - res.getWidth() / 2, 60);
		res.setBlendFunction(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

		// Fade in --> Fade out
		mEntityModifierFadeInFadeOut.setRemoveWhenFinished(true);
		// One modifier instance is shared by all stage-name texts, so it is reset before each
		// registration to restart its 1.5-second fade in and 1.5-second fade out.
		mEntityModifierFadeInFadeOut.reset();
		res.registerEntityModifier(mEntityModifierFadeInFadeOut);

		return res;
	}

	/**
	 * Runs each time the game regains focus. It saves the launch count, rebuilds the ad views for
	 * the current locale, shows the pause menu if a game is in progress, and resumes the music.
	 */
	@Override
	public void onResumeGame() {
		Out.d(this.toString(), "onResumeGame");
		super.onResumeGame();

		// -------------------------
		// 保存软件启动计数
		// -------------------------
		DefaultPreferencesHelper.writeInt(getApplicationContext(), R.string.app_start_cnt,
				this.app_start_cnt);

		// 判断日本地区
		Locale locale = Locale.getDefault();
		String currentLanguage = locale.getDisplayLanguage();
		// getDisplayLanguage names the language in the default locale itself, so a Japanese locale
		// yields "日本語".
		if (currentLanguage.equals("日本語")) {
			this.isJapanRegion = true;
		} else {
			this.isJapanRegion = false;
		}

		this.admobView = (AdView) this.findViewById(R.id.admob_adview);
		this.admobView.loadAd(new AdRequest.Builder().build());

		this.admobViewInMenu = (AdView) this
				.findViewById(R.id.admob_adview_in_menu);
		this.admobViewInMenu.loadAd(new AdRequest.Builder().build());

		this.adlantisView = (AdlantisView) this.findViewById(R.id.adlantis_adView);
		this.inMenuAdArea = (RelativeLayout) this.findViewById(R.id.in_menu_ad_area);

		// -------------------------
		// AdinCube广告
		// -------------------------
		this.mAdincubeBanner = (BannerView) this
				.findViewById(R.id.adincube_banner);
		AdinCube.Banner.load(mAdincubeBanner);
		this.mAdincubeBannerLarge = (BannerView) this
				.findViewById(R.id.adincube_in_menu);
		AdinCube.Banner.load(mAdincubeBannerLarge);

		// -------------------------
		// nend广告
		// -------------------------
		this.nendAdView = (NendAdView) findViewById(R.id.nendAdView);
		this.nendInMenuAdView = (NendAdView) findViewById(R.id.nendInMenuAdView);
		// The views are only hidden here, never made visible again, so the nend views' layout
		// visibility applies in Japan.
		if (!this.isJapanRegion) {
			// nend只在日本地区显示
			this.nendAdView.setVisibility(View.GONE);
			this.nendInMenuAdView.setVisibility(View.GONE);
		}

		// -------------------------
		// 恢复游戏时显示暂停菜单子场景
		// -------------------------
		if (this.currentScene instanceof GameScene) {
			// The pause menu is attached only when no child scene is showing and the pause was not
			// caused by a dialog, so a returning player sees the menu instead of a running game.
			if (this.mSceneGame.getChildScene() == null) {
				if (!this.mSceneGame.isPausedByDialog) {
					Out.d(toString(), "GameScene -> MenuBoardScene");
					this.mSceneGame.setChildScene(this.mSceneMenuBoard);
					this.mSceneMenuBoard.displayMenuAndStopGame();
				}
			}
		}

		AdUtils.toggleAdview(this);

		// -------------------------
		// 背景音乐
		// -------------------------
		if (MainActivity.isMusicOn && this.mMusicBGM != null) {
			this.mMusicBGM.resume();
		}
	}

	/**
	 * Pauses the looping BGM only when music is enabled, mirroring the resume in onResumeGame.
	 */
	@Override
	public void onPauseGame() {
		Out.d(this.toString(), "onPauseGame");
		super.onPauseGame();
		if (MainActivity.isMusicOn && this.mMusicBGM != null) {
			this.mMusicBGM.pause();
		}
	}

	@Override
	public void onDestroy() {
		// The ad views are released and every non-null sound is released before the superclass
		// tears down the engine.
		if (this.admobView != null) {
			this.admobView.destroy();
		}
		if (this.admobViewInMenu != null) {
			this.admobViewInMenu.destroy();
		}

		if (this.mSoundBadao != null) {
			this.mSoundBadao.release();
		}
		if (this.mSoundClickIn != null) {
			this.mSoundClickIn.release();
		}
		if (this.mSoundClickOut != null) {
			this.mSoundClickOut.release();
		}
		if (this.mSoundShoudao != null) {
			this.mSoundShoudao.release();
		}
		if (this.mSoundSlice != null) {
			this.mSoundSlice.release();
		}
		if (this.mSoundStar != null) {
			this.mSoundStar.release();
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keycode, KeyEvent event) {
		// Only the first press of Back is handled; repeated events with a nonzero repeat count
		// fall through to the superclass.
		if (keycode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			if (MainActivity.isSoundOn && MainActivity.this.mSoundClickIn != null) {
				MainActivity.this.mSoundClickIn.play();
			}

			// -----------------
			// 在游戏关卡中
			// -----------------
			if (this.mEngine.getScene() instanceof GameScene) {
				// From game over, Back restores the game-over animation and goes straight to stage
				// select with refreshed stage icons.
				if (this.mSceneGame.getChildScene() instanceof GameOverScene) {
					Out.d(MainActivity.this.toString(), "GameOverScene -> StageSelectScene");
					// 恢复动画
					this.mSceneGameOverScene.back();

					// 重置/解锁菜单项目
					this.mSceneStageSelect.reloadStageIcons();
					// 直接设置Scene
					loadScene(mSceneStageSelect);
					return true;
				} else {
					// 如果暂停菜单没有显示
					if (!this.mSceneMenuBoard.isDisplaying) {
						Out.d(MainActivity.this.toString(), "GameScene -> MenuBoardScene");
						this.mSceneGame.setChildScene(this.mSceneMenuBoard);
						this.mSceneMenuBoard.displayMenuAndStopGame();
					}
					// 如果暂停菜单已经显示了--->关闭暂停菜单
					else {
						Out.d(MainActivity.this.toString(), "MenuBoardScene -> StageSelectScene");
						// 恢复动画
						this.mSceneMenuBoard.hideMenuAndReturn();
						this.mSceneMenuBoard.back();

						// 根据不同的模式，跳转到不同的选择页面
						switch (this.gameMode) {
						case BASIC:
						case IAIDO:
						case MINDSEYE:
						case BE_CAREFUL:
						case CUT_OUT:
							this.mSceneStageSelect.reloadStageIcons();
							loadScene(this.mSceneStageSelect);
							break;
						case TETRIS:
							loadScene(this.mSceneModeSelect);
							break;
						}
					}
				}
				// Each handled branch re-toggles the ad views for the new scene and returns true,
				// so the activity does not finish; Back on any other scene goes to the superclass.
				AdUtils.toggleAdview(this);

				return true;
			}
			// -----------------
			// 在关卡选择界面
			// -----------------
			else if (this.mEngine.getScene() instanceof StageSelectScene) {
				Out.d(MainActivity.this.toString(), "StageSelectScene -> ModeSelectScene");
				loadScene(this.mSceneModeSelect);

				AdUtils.toggleAdview(this);

				return true;
			} else if (this.mEngine.getScene() instanceof ModeSelectScene) {
				Out.d(MainActivity.this.toString(), "ModeSelectScene -> Main");

				loadScene(this.mSceneMainMenu);

				AdUtils.toggleAdview(this);

				return true;
			}
		}
		// -----------------
		// 在主界面
		// -----------------
		return super.onKeyDown(keycode, event);
	}

	@Override
	protected int getLayoutID() {
		return R.layout.main;
	}

	@Override
	protected int getRenderSurfaceViewID() {
		return R.id.rendersurfaceview;
	}

	/**
	 * Requires the engine's current scene to be a BaseScene because of the cast. Textures are
	 * unloaded before the new ones load, so at most one scene's own textures are resident.
	 */
	public void loadScene(BaseScene scene) {
		((BaseScene) this.mEngine.getScene()).unloadTextures();
		scene.loadTextures();
		this.mEngine.setScene(scene);
		this.currentScene = scene;
	}

	/**
	 * Slides nextScene in as a child of formerScene over 1 second with sine easing. Both path
	 * modifiers run together, and only the next scene's finish callback switches the engine to
	 * nextScene. Unlike loadScene, this call swaps no textures and does not update currentScene.
	 */
	public void changeScene(final BaseScene formerScene,
			final BaseScene nextScene) {
		formerScene.attachChild(nextScene);
		nextScene.setPosition(CAMERA_WIDTH / 2, 0);

		// The outgoing scene moves from x 0 to x -480, one full camera width to the left.
		this.mPathFormerScene = new PathModifier.Path(2).to(0, 0).to(-CAMERA_WIDTH, 0);
		this.mPathModifierFormerScene = new PathModifier(1, mPathFormerScene,
				null, new PathModifier.IPathModifierListener() {

					@Override
					public void onPathFinished(PathModifier pPathModifier,
							IEntity pEntity) {
					}

					@Override
					public void onPathStarted(PathModifier pPathModifier,
							IEntity pEntity) {
					}

					@Override
					public void onPathWaypointFinished(
							PathModifier pPathModifier, IEntity pEntity,
							int pWaypointIndex) {
					}

					@Override
					public void onPathWaypointStarted(
							PathModifier pPathModifier, IEntity pEntity,
							int pWaypointIndex) {
					}
				}, EaseSineInOut.getInstance());

		// The incoming scene's path starts at x 480 and ends at 0 relative to its parent; the
		// setPosition above is overridden once the modifier starts.
		this.mPathNextScene = new PathModifier.Path(2).to(CAMERA_WIDTH, 0).to(0, 0);
		this.mPathModifierNextScene = new PathModifier(1, mPathNextScene, null,
				new PathModifier.IPathModifierListener() {

					@Override
					public void onPathFinished(PathModifier pPathModifier,
							IEntity pEntity) {
						MainActivity.this.mEngine.setScene(nextScene);
					}

					@Override
					public void onPathStarted(PathModifier pPathModifier,
							IEntity pEntity) {
					}

					@Override
					public void onPathWaypointFinished(
							PathModifier pPathModifier, IEntity pEntity,
							int pWaypointIndex) {
					}

					@Override
					public void onPathWaypointStarted(
							PathModifier pPathModifier, IEntity pEntity,
							int pWaypointIndex) {
					}

				}, EaseSineInOut.getInstance());

		formerScene.registerEntityModifier(this.mPathModifierFormerScene);
		nextScene.registerEntityModifier(this.mPathModifierNextScene);
	}

	/**
	 * Shows the rewarded video; completion and errors are reported to the listener registered in
	 * onCreate.
	 */
	public void playRewardVideoOrPending() {
		synchronized (mLock) {
			AdinCube.Rewarded.show(this);
		}
	}

	public void loadRewardVideoAd() {
		synchronized (mLock) {
			AdinCube.Rewarded.fetch(this);
		}
	}

	/**
	 * The module is serialized into the message, and the dialog is built later when DialogHandler
	 * processes it.
	 */
	public void createDialog(DialogCreateHelper.DialogModule model) {
		Message msg = mHandler.obtainMessage(Consts.MSG_SHOW_DIALOG);
		Bundle bundle = new Bundle();
		bundle.putSerializable(Consts.MSG_SHOW_DIALOG_BUNDLE_KEY, model);
		msg.setData(bundle);
		mHandler.sendMessage(msg);
	}

	/**
	 * Routed through the handler so the dismissal happens in processMessage, where the
	 * paused-activity check applies.
	 */
	private void dismissRewardDialogFragment() {
		Message msg = mHandler.obtainMessage(Consts.MSG_HIDE_DIALOG_REWARD);
		mHandler.sendMessage(msg);
	}

	/**
	 * Returns null on network errors or undecodable data. The stream is closed and the connection
	 * released here.
	 */
	public Bitmap getBitmapFromURL(String src) {
		Bitmap bitmap = null;
		HttpURLConnection connection = null;
		try {
			URL url = new URL(src);
			// The cast assumes an http or https URL. disconnect in the finally block runs on both
			// success and failure.
			connection = (HttpURLConnection) url.openConnection();
			connection.setDoInput(true);
			connection.connect();
			InputStream input = connection.getInputStream();
			bitmap = BitmapFactory.decodeStream(input);
			input.close();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
		return bitmap;
	}
}
