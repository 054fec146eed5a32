package zh.wang.android.game.BladeMaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import zh.wang.android.DataBaseUtils.DatabaseOperator;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void startReachesTheMainMenuWithTheStagesSeeded() throws Exception {
		GameDriver game = GameDriver.start();
		System.out.println("Reached scene: " + game.scene().getClass().getSimpleName());

		assertTrue(game.scene() instanceof MainMenuScene);
		DatabaseOperator db = DatabaseOperator.getInstance(game.activity);
		for (MainActivity.GAMEMODE mode : new MainActivity.GAMEMODE[] { MainActivity.GAMEMODE.BASIC,
				MainActivity.GAMEMODE.BE_CAREFUL, MainActivity.GAMEMODE.IAIDO, MainActivity.GAMEMODE.CUT_OUT,
				MainActivity.GAMEMODE.MINDSEYE }) {
			ArrayList<StageInfoEntity> stages = db.queryAllRecords(mode);
			assertEquals(48, stages.size());
			for (int i = 0; i < 48; i++) {
				// only normal stage 1 is open; rows 24-47 are the hard stages
				assertEquals(mode + " row " + i, i == 0 ? 0 : 1, stages.get(i).is_locked);
			}
		}
	}
}
