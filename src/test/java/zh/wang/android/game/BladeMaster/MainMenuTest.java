/*
 * Checks the main menu: the sound and music icons and their stored preferences, the store and
 * social links, the two other-app icons on the mode select's second page, and the promo icon fed
 * by the local promo server, also after that server answers 404. Links are read from the intents
 * the taps start, through openedLink.
 */
package zh.wang.android.game.BladeMaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.io.File;

import org.anddev.andengine.entity.IEntity;
import org.anddev.andengine.entity.sprite.Sprite;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import zh.wang.android.tools.DefaultPreferencesHelper;
import zh.wang.android.tools.LaunchHelper;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

	/** The link of the next activity started, which must be a view of a link. */
	private static String openedLink() {
		// getNextStartedActivity removes the intent it returns, so each call checks only the link
		// started by the tap just before it; a tap that starts nothing yields null and fails on
		// getAction.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		return intent.getDataString();
	}

	@Test
	public void soundAndMusicIconsFlipTheirStoredSettings() throws Exception {
		GameDriver game = GameDriver.start();
		game.run(6.5);
		assertTrue(game.activity.mMusicBGM.isPlaying());
		game.tap(62, 722); // sound
		assertFalse(MainActivity.isSoundOn);
		// The default passed to readInt is the opposite of the expected value, so the assert
		// passes only if the setting was actually written.
		assertEquals(0, DefaultPreferencesHelper.readInt(game.activity, R.string.pref_sound_onoff, 1));
		game.tap(62, 642); // music
		assertFalse(game.activity.mMusicBGM.isPlaying());
		assertEquals(0, DefaultPreferencesHelper.readInt(game.activity, R.string.pref_music_onoff, 1));
		game.tap(62, 642);
		assertTrue(game.activity.mMusicBGM.isPlaying());
		assertEquals(1, DefaultPreferencesHelper.readInt(game.activity, R.string.pref_music_onoff, 0));

		// resetProcess sets isSoundOn back to true, so false here shows the stored setting was
		// read back at start.
		GameDriver.start(); // the next start restores the stored sound setting
		assertFalse(MainActivity.isSoundOn);
	}

	@Test
	public void iconsOpenTheirLinks() throws Exception {
		GameDriver game = GameDriver.start();
		game.run(6.5);
		game.tap(62, 562);
		// launchSelfLink joins the market prefix with the context's package name.
		assertEquals("market://details?id=zh.wang.android.game.BladeMaster", openedLink());
		game.tap(416, 564);
		assertEquals(LaunchHelper.FACEBOOK_URL, openedLink());
		game.tap(416, 644);
		assertEquals(LaunchHelper.TWITTER_URL, openedLink());
		game.tap(416, 724);
		assertEquals(LaunchHelper.GOOGLE_PLUS_URL, openedLink());

		game.tap(240, 510);
		game.drag(450, 700, 150, 700);
		game.run(1.5);
		int shown = 0; // the two other-app icons show on page 2
		for (int i = 0; i < game.scene().getChildCount(); i++) {
			IEntity child = game.scene().getChild(i);
			// A sprite is counted once even if it contains both points, so a total of 2 needs two
			// 90-wide sprites, one under each point.
			shown += child instanceof Sprite && ((Sprite) child).getWidth() == 90 && (((Sprite) child).contains(180, 635) || ((Sprite) child).contains(300, 635)) ? 1 : 0;
		}
		assertEquals(2, shown);
		game.tap(180, 635);
		assertEquals("market://details?id=" + LaunchHelper.EX_APP_PACKAGE, openedLink());
		game.tap(300, 635);
		assertEquals("market://details?id=" + LaunchHelper.MAZE_APP_PACKAGE, openedLink());
	}

	@Test
	public void thePromoIconFromTheServerOpensItsPackageAndOutlastsA404() throws Exception {
		GameDriver game = GameDriver.start();
		game.run(6.5);
		game.tap(245, 700);
		assertEquals("market://details?id=com.example.promo", openedLink());
		File icon = new File(game.activity.getDir("blademaster", 0), "promo_app_icon.png");
		long stored = icon.length();

		// resetProcess clears the game's statics and copies the promo files back into
		// PROMO_FOLDER, so the files are deleted after it; launch is used rather than start, which
		// would copy them again.
		GameDriver.resetProcess();
		for (File served : GameDriver.PROMO_FOLDER.listFiles()) {
			assertTrue(served.delete()); // the server now answers 404
		}
		game = GameDriver.launch();
		game.run(6.5);
		// The icon stored by the first run keeps its length after the failed download, and the tap
		// still opens the same package.
		assertEquals(stored, icon.length());
		game.tap(245, 700);
		assertEquals("market://details?id=com.example.promo", openedLink());
	}
}
