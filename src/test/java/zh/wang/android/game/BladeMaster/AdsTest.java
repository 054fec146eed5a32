/*
 * Checks which ad banners show in each menu under a US and a Japanese default locale, and when the
 * interstitial behind the game-over next button appears. Each test sets the locale before
 * GameDriver.start, so the activity is built under it, and reads the banner views' visibility
 * through shownBanners; restoreLocale puts the locale back afterwards.
 */
package zh.wang.android.game.BladeMaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.adincube.sdk.AdinCube;

import java.util.Locale;

import net.nend.android.NendAdView;

import org.anddev.andengine.entity.sprite.Sprite;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
	/**
	 * Captured when JUnit builds the test instance, before the test changes anything;
	 * Locale.setDefault is JVM-wide, so without the restore a later test would start under Japan
	 * or US.
	 */
	private final Locale mLocale = Locale.getDefault();

	@After
	public void restoreLocale() {
		Locale.setDefault(mLocale);
	}

	/** The ids of the banner views that show, in the layout's order. */
	private static String shownBanners(GameDriver game) {
		// Names are added in the ids array's order, each with a trailing space, so two visible
		// banners give "adlantis_adView adincube_in_menu" and none gives "".
		StringBuilder shown = new StringBuilder();
		int[] ids = { R.id.admob_adview, R.id.adincube_banner, R.id.adlantis_adView, R.id.nendAdView,
				R.id.admob_adview_in_menu, R.id.adincube_in_menu, R.id.nendInMenuAdView };
		for (int id : ids) {
			if (game.activity.findViewById(id).getVisibility() == View.VISIBLE) {
				shown.append(game.activity.getResources().getResourceEntryName(id)).append(' ');
			}
		}
		return shown.toString().trim();
	}

	@Test
	public void bannersFollowTheSceneOutsideJapan() throws Exception {
		Locale.setDefault(Locale.US);
		GameDriver game = GameDriver.start();
		game.run(6.5);
		game.tap(240, 510);
		assertEquals("adincube_banner", shownBanners(game));
		game.back();
		assertEquals("adincube_banner", shownBanners(game));
		game.openBasicStageSelect();
		assertEquals("adlantis_adView", shownBanners(game));
		game.tap(95, 233);
		assertEquals("", shownBanners(game));
		game.back();
		assertEquals("adlantis_adView adincube_in_menu", shownBanners(game));
	}

	@Test
	public void bannersInJapanAndNendLoadsWhenShown() throws Exception {
		Locale.setDefault(Locale.JAPAN);
		GameDriver game = GameDriver.start();
		game.run(6.5);
		game.tap(240, 510);
		assertEquals("admob_adview", shownBanners(game));
		game.back();
		assertEquals("nendAdView", shownBanners(game));
		NendAdView nend = (NendAdView) game.activity.findViewById(R.id.nendAdView);
		assertTrue(nend.getLoadCount() > 0);

		game.openBasicStageSelect();
		assertEquals("adlantis_adView", shownBanners(game));
		game.tap(95, 233);
		game.back();
		// After the first stage and Back, the in-menu banner is nend's; after play and a second
		// Back it is AdMob's, while nendAdView stays shown.
		assertEquals("nendAdView nendInMenuAdView", shownBanners(game));
		game.tap(120, 250); // play
		game.back();
		assertEquals("nendAdView admob_adview_in_menu", shownBanners(game));
	}

	@Test
	public void everyThirdNextTapShowsAnInterstitialAndItsMarkBeforeIt() throws Exception {
		GameDriver game = GameDriver.start();
		game.openBasicStageSelect();
		game.playStageOneToGameOver();
		Sprite next = null;
		GameOverScene over = game.activity.mSceneGameOverScene;
		for (int i = 0; i < over.getChildCount(); i++) {
			// The next button is taken to be the sprite child at x 70; if no child sits there,
			// next stays null and the first assert throws.
			if (over.getChild(i) instanceof Sprite && over.getChild(i).getX() == 70) {
				next = (Sprite) over.getChild(i);
			}
		}
		int shows = AdinCube.Interstitial.getShowCount();
		// The same sprite is checked after each later game over, so the test relies on
		// mSceneGameOverScene being reused; taps one and two show nothing, the mark appears before
		// tap three, and tap three raises the show count by exactly one.
		for (int round = 0; round < 2; round++) {
			assertEquals(0, next.getChildCount());
			game.tap(120, 330);
			game.run(0.5);
			game.cutBothEnds();
		}
		assertEquals(1, next.getChildCount()); // the ad mark
		assertEquals(shows, AdinCube.Interstitial.getShowCount());
		game.tap(120, 330);
		assertEquals(shows + 1, AdinCube.Interstitial.getShowCount());
	}
}
