/*
 * Checks the game's dialog fragments: an instruction dialog asked for while the activity is
 * paused, the first-play instruction and its info icon, and the reward-video dialog when the video
 * loads and when it has no fill. Dialogs are found by fragment tag through GameDriver.dialog,
 * which gives null once the fragment is gone, and their buttons are pressed with click.
 */
package zh.wang.android.game.BladeMaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.adincube.sdk.AdinCube;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import zh.wang.android.DataBaseUtils.DatabaseOperator;
import zh.wang.android.tools.Consts;
import zh.wang.android.tools.DialogCreateHelper;

@RunWith(RobolectricTestRunner.class)
public class DialogTest {

	/**
	 * Clicks the view with that id inside the dialog's own view tree, so the dialog's listeners
	 * run as they would on a real tap.
	 */
	private static void click(Dialog dialog, int id) {
		dialog.findViewById(id).performClick();
	}

	@Test
	public void aDialogAskedForWhilePausedShowsAfterResume() throws Exception {
		GameDriver game = GameDriver.start();
		game.controller.pause();
		DialogCreateHelper.prepareInstructionDialog(game.activity, R.string.pref_is_stage_01_first,
				R.string.content_stage01_instruction, false);
		// The request comes after pause, so half a second of looper time must pass without the
		// fragment being added.
		game.run(0.5);
		assertNull(game.dialog(Consts.FM_TAG_DIALOG_INSTRUCTION));

		game.controller.resume();
		game.run(0.5);
		Dialog dialog = game.dialog(Consts.FM_TAG_DIALOG_INSTRUCTION);
		assertTrue(dialog.isShowing());
		assertEquals(game.activity.getString(R.string.content_stage01_instruction), GameDriver.text(dialog, R.id.custom_dialog_message));

		game.controller.recreate(); // the system makes the dialog anew, and its buttons still close it
		game.run(0.5);
		// recreate builds a new activity instance while game.activity still points at the old one,
		// so the fragment manager is taken from controller.get() and reused below to see the
		// fragment removed.
		FragmentManager fm = game.controller.get().getSupportFragmentManager();
		dialog = ((DialogFragment) fm.findFragmentByTag(Consts.FM_TAG_DIALOG_INSTRUCTION)).getDialog();
		assertEquals(game.activity.getString(R.string.content_stage01_instruction), GameDriver.text(dialog, R.id.custom_dialog_message));
		click(dialog, R.id.custom_dialog_close_button);
		game.run(0.5);
		assertNull(fm.findFragmentByTag(Consts.FM_TAG_DIALOG_INSTRUCTION));
	}

	@Test
	public void instructionShowsOnTheFirstPlayAndAgainFromTheInfoIcon() throws Exception {
		GameDriver game = GameDriver.startBasicStageOne();
		Dialog dialog = game.dialog(Consts.FM_TAG_DIALOG_INSTRUCTION);
		assertEquals(game.activity.getString(R.string.content_Instuction), GameDriver.text(dialog, R.id.custom_dialog_title));
		click(dialog, R.id.custom_dialog_positive_button);
		game.run(0.5);
		assertNull(game.dialog(Consts.FM_TAG_DIALOG_INSTRUCTION));

		game.back();
		game.tap(240, 250); // restart: not the first play any more
		game.run(0.5);
		assertNull(game.dialog(Consts.FM_TAG_DIALOG_INSTRUCTION));

		game.tap(425, 745); // the info icon
		game.run(0.5);
		dialog = game.dialog(Consts.FM_TAG_DIALOG_INSTRUCTION);
		assertTrue(dialog.isShowing());
		click(dialog, R.id.custom_dialog_close_button);
		game.run(0.5);
		assertNull(game.dialog(Consts.FM_TAG_DIALOG_INSTRUCTION));
	}

	@Test
	public void rewardVideoGivesTwoSlicesKeptForTheStage() throws Exception {
		GameDriver game = GameDriver.startBasicStageOne();
		game.tap(440, 88); // the plus icon
		game.run(0.5);
		Dialog dialog = game.dialog(Consts.FM_TAG_DIALOG_REWARD);
		assertEquals(game.activity.getString(R.string.reward_instruction), GameDriver.text(dialog, R.id.custom_dialog_message));
		click(dialog, R.id.custom_dialog_positive_button);
		// Checked before any looper time passes: the positive click at once shows the progress
		// view and disables the close button while the video loads.
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.custom_dialog_progress).getVisibility());
		assertFalse(dialog.findViewById(R.id.custom_dialog_close_button).isEnabled());

		game.run(0.5);
		// Stage 1 starts with two slices, as the no-fill test shows, so the reward adds two: 2 + 2
		// = 4.
		assertEquals("4 slices left", game.slicesLeft());
		assertEquals(game.activity.getString(R.string.reward_instruction_rewared), ShadowToast.getTextOfLatestToast());
		assertNull(game.dialog(Consts.FM_TAG_DIALOG_REWARD));
		// The showing is recorded in the stage database for basic stage 1.
		assertTrue(DatabaseOperator.getInstance(game.activity).queryRewardVideoIsShowed(MainActivity.GAMEMODE.BASIC, 1, false));

		game.back();
		game.tap(240, 250); // restart keeps the bonus and has no plus icon
		game.run(0.5);
		assertEquals("4 slices left", game.slicesLeft());
		game.tap(440, 88);
		game.run(0.5);
		assertNull(game.dialog(Consts.FM_TAG_DIALOG_REWARD));
	}

	@Test
	public void aFailedRewardVideoShowsAToastAndClosesTheDialog() throws Exception {
		GameDriver game = GameDriver.startBasicStageOne();
		// Set after start, because resetProcess inside start puts sNoFill back to false.
		AdinCube.Rewarded.sNoFill = true;
		game.tap(440, 88);
		game.run(0.5);
		click(game.dialog(Consts.FM_TAG_DIALOG_REWARD), R.id.custom_dialog_positive_button);
		game.run(0.5);
		assertEquals(game.activity.getString(R.string.reward_instruction_load_failed), ShadowToast.getTextOfLatestToast());
		assertNull(game.dialog(Consts.FM_TAG_DIALOG_REWARD));
		// The failed load leaves the stage's starting two slices unchanged.
		assertEquals("2 slices left", game.slicesLeft());
	}
}
