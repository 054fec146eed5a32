/*
 * A Robolectric test checking that a first launch reaches the main menu, counts one app start, and
 * seeds each of the five game modes with 48 stage rows of which only the first is open.
 */
package zh.wang.android.game.BladeMaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import zh.wang.android.DataBaseUtils.DatabaseOperator;
import zh.wang.android.game.BladeMaster.MainActivity.GAMEMODE;
import zh.wang.android.tools.DefaultPreferencesHelper;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void startReachesTheMainMenuWithTheStagesSeeded() throws Exception {
		GameDriver game = GameDriver.start();
		// Prints the scene reached and the stored promo package name to help diagnose a failed
		// run; nothing is asserted on them.
		System.out.println("Reached scene: " + game.scene().getClass().getSimpleName());
		System.out.println("Promo app: " + DefaultPreferencesHelper.readString(game.activity, R.string.pref_promo_app_pkg_name, ""));

		assertTrue(game.scene() instanceof MainMenuScene);
		// The start counter reads 1 after a single launch.
		assertEquals(1, DefaultPreferencesHelper.readInt(game.activity, R.string.app_start_cnt, 0));
		DatabaseOperator db = DatabaseOperator.getInstance(game.activity);
		for (GAMEMODE mode : new GAMEMODE[] { GAMEMODE.BASIC, GAMEMODE.BE_CAREFUL, GAMEMODE.IAIDO, GAMEMODE.CUT_OUT, GAMEMODE.MINDSEYE }) {
			ArrayList<StageInfoEntity> stages = db.queryAllRecords(mode);
			assertEquals(48, stages.size());
			for (int i = 0; i < 48; i++) {
				// only normal stage 1 is open; rows 24-47 are the hard stages
				assertEquals(mode + " row " + i, i == 0 ? 0 : 1, stages.get(i).is_locked);
			}
		}
	}
}
