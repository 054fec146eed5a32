package zh.wang.android.game.BladeMaster;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.function.Consumer;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.scene.Scene;
import org.anddev.andengine.entity.sprite.Sprite;
import org.anddev.andengine.entity.text.Text;
import org.anddev.andengine.extension.physics.box2d.PhysicsWorld;

import com.badlogic.gdx.physics.box2d.Body;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.adincube.sdk.AdinCube;

import promo.PromoServer;

import zh.wang.android.DataBaseUtils.DatabaseOperator;
import zh.wang.android.tools.AdUtils;

/**
 * Drives the game as a player does: starts MainActivity, lets time pass on the main looper,
 * touches the render view at camera coordinates (480x800) and presses Back.
 */
final class GameDriver {
	final ActivityController<MainActivity> controller;
	final MainActivity activity;

	private GameDriver(ActivityController<MainActivity> controller) {
		this.controller = controller;
		this.activity = controller.get();
	}

	/** What the promo server stand-in serves; it starts before MainActivity loads. */
	static final File PROMO_FOLDER = new File("target/promo");

	/** The game's statics outlive a test; a new start begins from a fresh process's values. */
	static void resetProcess() throws Exception {
		// The promo server starts once per JVM. Later starts reuse its URL from the system
		// property.
		if (System.getProperty("promo.url") == null) {
			PROMO_FOLDER.mkdirs();
			System.setProperty("promo.url", new PromoServer(PROMO_FOLDER).url());
		}
		// The files are copied on every reset because a test may delete them to make the server
		// answer 404.
		for (String name : new String[] { "promo_app_icon.png", "promo_app_def.txt" }) {
			Files.copy(new File("stubs/promo", name).toPath(), new File(PROMO_FOLDER, name).toPath(),
					StandardCopyOption.REPLACE_EXISTING);
		}
		// Clearing the singleton makes the next getInstance open the database afresh.
		Field instance = DatabaseOperator.class.getDeclaredField("sInstance");
		instance.setAccessible(true);
		instance.set(null, null);
		// These are the values a fresh process starts with. A test changes them, and without this
		// they would carry into the next test.
		GameScene.CURRENT_STAGE = 1;
		GameScene.CURRENT_STAR = 0;
		MainActivity.isSoundOn = true;
		MainActivity.isMusicOn = true;
		MainActivity.sGameMode = MainActivity.GAMEMODE.BASIC;
		AdUtils.sNextGameBtnHit = 0;
		AdUtils.sInMenuAdCounter = 1;
		AdinCube.Rewarded.sNoFill = false;
	}

	static GameDriver start() throws Exception {
		return start(null);
	}

	/**
	 * Starts the game, after the given setup of a stage database made by the game's own calls, and
	 * waits, on the looper's clock, until the splash has loaded the main menu.
	 */
	static GameDriver start(Consumer<DatabaseOperator> setup) throws Exception {
		resetProcess();
		if (setup != null) {
			// The database is made and filled before MainActivity starts, so the game reads this
			// setup at launch.
			DatabaseOperator db = DatabaseOperator.getInstance(RuntimeEnvironment.getApplication());
			db.createDBandTable();
			setup.accept(db);
		}
		return launch();
	}

	/** Starts MainActivity as it is and waits until the main menu is the engine's scene. */
	static GameDriver launch() throws Exception {
		GameDriver driver = new GameDriver(Robolectric.buildActivity(MainActivity.class).setup());
		// The wall-clock deadline of 60000 ms (60 s) stops a splash that never reaches the menu.
		long deadline = System.currentTimeMillis() + 60000;
		while (!(driver.scene() instanceof MainMenuScene)) {
			if (System.currentTimeMillis() > deadline) {
				throw new AssertionError("main menu not reached, scene: " + driver.scene());
			}
			driver.run(0.1);
			Thread.sleep(5);
		}
		return driver;
	}

	Scene scene() {
		return activity.getEngine().getScene();
	}

	void run(double seconds) {
		// This advances the looper's clock and runs what falls due. 0.5 s becomes 500 ms, and
		// fractions below 1 ms are dropped.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((long) (seconds * 1000)));
	}

	void touch(int action, float x, float y) {
		View view = activity.findViewById(R.id.rendersurfaceview);
		long now = SystemClock.uptimeMillis();
		// Camera coordinates are scaled to the view's size, e.g. x 240 on a 960 px wide view
		// becomes 480.
		MotionEvent event = MotionEvent.obtain(now, now, action, x * view.getWidth() / MainActivity.CAMERA_WIDTH,
				y * view.getHeight() / MainActivity.CAMERA_HEIGHT, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
		// Each event gets 50 ms so the engine takes it before the next one arrives.
		run(0.05);
	}

	void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
		run(0.1);
	}

	void drag(float x1, float y1, float x2, float y2) {
		touch(MotionEvent.ACTION_DOWN, x1, y1);
		// The midpoint move gives the engine a movement between down and up.
		touch(MotionEvent.ACTION_MOVE, (x1 + x2) / 2, (y1 + y2) / 2);
		touch(MotionEvent.ACTION_MOVE, x2, y2);
		touch(MotionEvent.ACTION_UP, x2, y2);
		run(0.1);
	}

	/** From the main menu: waits for its icons to slide in, then taps the blade icon and the basic mode. */
	void openBasicStageSelect() {
		// 6.5 s covers the icons' slide-in, since taps made before that may miss.
		run(6.5);
		tap(240, 510);
		tap(240, 255);
	}

	/** Starts the game and opens stage 1 of basic by touch. */
	static GameDriver startBasicStageOne() throws Exception {
		GameDriver game = start();
		game.openBasicStageSelect();
		game.tap(95, 233);
		game.run(1);
		return game;
	}

	/** From the basic stage select: plays stage 1 to its game over. */
	void playStageOneToGameOver() {
		tap(95, 233);
		run(1);
		cutBothEnds();
	}

	/** Two cuts that each drop an end of a basic stage's target, then the wait for the game over. */
	void cutBothEnds() {
		drag(150, 400, 150, 520);
		drag(330, 400, 330, 520);
		run(8);
	}

	/** The slices left, as shown. */
	String slicesLeft() {
		return shown(activity.remainSliceStringTextList);
	}

	String rate() {
		return shown(activity.rateStringTextList);
	}

	/** The text of the shown entry of a prebuilt text list. */
	private static String shown(List<Text> texts) {
		for (Text text : texts) {
			// Only the entry attached to a parent is the one shown.
			if (text.hasParent()) {
				return text.getText();
			}
		}
		// This is null when no entry is attached.
		return null;
	}

	/** The visible notch sprite (3 px wide) of the game scene, or null. */
	static Sprite visibleNotch(GameScene scene) {
		for (int i = 0; i < scene.getChildCount(); i++) {
			IEntity child = scene.getChild(i);
			// The 3 px width picks the notch out from the scene's other sprites.
			if (child instanceof Sprite && ((Sprite) child).getWidth() == 3 && child.isVisible()) {
				return (Sprite) child;
			}
		}
		return null;
	}

	/** The pieces (bodies with user data) of the game's physics world. */
	List<GameScene.PolygonUserData> pieces() throws Exception {
		Field world = GameScene.class.getDeclaredField("mPhysicsWorld");
		world.setAccessible(true);
		List<GameScene.PolygonUserData> pieces = new ArrayList<GameScene.PolygonUserData>();
		for (Iterator<Body> it = ((PhysicsWorld) world.get(activity.mSceneGame)).getBodies(); it.hasNext();) {
			Object data = it.next().getUserData();
			// Bodies without user data are not pieces and are skipped.
			if (data != null) {
				pieces.add((GameScene.PolygonUserData) data);
			}
		}
		return pieces;
	}

	/** The dialog fragment shown under the tag, or null. */
	Dialog dialog(String tag) {
		DialogFragment fragment = (DialogFragment) activity
				.getSupportFragmentManager().findFragmentByTag(tag);
		// This is null when no fragment has that tag.
		return fragment == null ? null : fragment.getDialog();
	}

	static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	void back() {
		// Down and up are both sent so the activity sees a full press.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		run(0.1);
	}
}
