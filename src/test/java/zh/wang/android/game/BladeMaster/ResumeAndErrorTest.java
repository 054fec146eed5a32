/*
 * Robolectric tests for what the game does around its normal play: an activity pause and resume
 * during a stage, a stage database that cannot be opened, a slice count pushed out of range by
 * reward callbacks, and an intent that asks the activity to exit. Each test drives the activity
 * through GameDriver and reads the dialogs it has shown by their fragment tags from Consts.
 */
package zh.wang.android.game.BladeMaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import zh.wang.android.tools.Consts;

@RunWith(RobolectricTestRunner.class)
public class ResumeAndErrorTest {

	@Test
	public void comingBackToAGameOpensThePauseMenuUnlessADialogCausedIt() throws Exception {
		GameDriver game = GameDriver.start();
		game.run(6.5);
		game.tap(240, 510);
		game.tap(240, 425); // be-careful stage 1: no instruction
		game.tap(95, 233);
		game.run(1);
		GameScene scene = (GameScene) game.scene();
		// Pausing and resuming the activity controller stands in for the user leaving the app and
		// coming back mid-stage.
		game.controller.pause().resume();
		game.run(0.2);
		// On return the pause menu is up and the game is stopped.
		assertTrue(scene.getChildScene() instanceof MenuBoardScene);
		assertTrue(scene.isGameStopped);

		game.back(); // to stage select
		game.back();
		game.tap(240, 255); // basic stage 1 shows its instruction
		game.tap(95, 233);
		game.run(1);
		// The same pause and resume with basic stage 1, whose instruction is shown, neither opens
		// the menu nor stops the game.
		game.controller.pause().resume();
		game.run(0.2);
		assertNull(scene.getChildScene());
		assertFalse(scene.isGameStopped);
	}

	@Test
	public void aDatabaseThatCannotOpenShowsTheErrorDialogs() throws Exception {
		GameDriver.resetProcess();
		// A directory made at the database file's path keeps the database from opening; mkdirs
		// returns true only when it creates the directory, so the check also proves no file was
		// there first.
		assertTrue(RuntimeEnvironment.getApplication().getDatabasePath("stage_info.db").mkdirs());
		GameDriver game = GameDriver.launch();
		game.run(0.5);
		Dialog dialog = game.dialog(Consts.FM_TAG_DIALOG_DB_ERROR);
		assertEquals(game.activity.getString(R.string.dialog_db_error_restart), GameDriver.text(dialog, R.id.custom_dialog_message));
		// The positive button closes the restart dialog.
		dialog.findViewById(R.id.custom_dialog_positive_button).performClick();
		game.run(0.5);
		assertNull(game.dialog(Consts.FM_TAG_DIALOG_DB_ERROR));

		game.run(6.5);
		game.tap(240, 510);
		game.tap(240, 255); // the mode has no 48 stages to show
		game.run(0.5);
		// Opening a mode that cannot list its 48 stages shows the error dialog again and keeps the
		// mode select scene.
		assertTrue(game.dialog(Consts.FM_TAG_DIALOG_DB_ERROR).isShowing());
		assertTrue(game.scene() instanceof ModeSelectScene);
	}

	@Test
	public void aSliceCountOutOfRangeShowsTheDataErrorDialog() throws Exception {
		GameDriver game = GameDriver.startBasicStageOne();
		for (int i = 0; i < 4; i++) { // 2 slices and four rewards make 10
			// The reward handler is called directly, so no ad is shown; the error dialog appears
			// after half a simulated second.
			game.activity.mSceneGame.handleRewardVideoReceived();
		}
		game.run(0.5);
		assertEquals(game.activity.getString(R.string.toast_game_obj_error), GameDriver.text(game.dialog(Consts.FM_TAG_DIALOG_DATA_ERROR), R.id.custom_dialog_message));
		// The close button takes the dialog away.
		game.dialog(Consts.FM_TAG_DIALOG_DATA_ERROR).findViewById(R.id.custom_dialog_close_button).performClick();
		game.run(0.5);
		assertNull(game.dialog(Consts.FM_TAG_DIALOG_DATA_ERROR));

		game.drag(150, 400, 150, 520);
		// A cut brings the dialog back, and the label then reads 8 slices left.
		assertTrue(game.dialog(Consts.FM_TAG_DIALOG_DATA_ERROR).isShowing());
		assertEquals("8 slices left", game.slicesLeft());
	}

	@Test
	public void theExitMeExtraFinishesAtOnce() throws Exception {
		GameDriver.resetProcess();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("Exit me", true);
		// The extra is read during create, so the activity is finishing before any stage database
		// file is made.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).create().get();
		assertTrue(activity.isFinishing());
		assertFalse(RuntimeEnvironment.getApplication().getDatabasePath("stage_info.db").exists());
	}
}
