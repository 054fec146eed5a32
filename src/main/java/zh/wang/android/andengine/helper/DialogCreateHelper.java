/*
 * Shows instruction dialogs for the game, always building them on the UI thread from the same
 * dialog layout, with textView1 holding the message and button1 accepting. createDialog shows its
 * one-button dialog only once per preference key, then clears that key and pauses the scene.
 * createChooseDialog always shows two buttons: accept rebuilds the database table for the
 * activity's current game mode, and cancel finishes the activity.
 */
package zh.wang.android.andengine.helper;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.anddev.andengine.R;

import zh.wang.android.DataBaseUtils.DatabaseOperator;
import zh.wang.android.game.BladeMaster.GameScene;
import zh.wang.android.game.BladeMaster.MainActivity;

public class DialogCreateHelper {
	public static void createDialog(final MainActivity andengineActivity,
			GameScene gameScene, final int pref_id, final int pref_text) {

		final Context context = andengineActivity.getApplicationContext();

		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(context);

		int is_stage_01_first = sharedPreferences.getInt(
				context.getString(pref_id), 1);

		if (is_stage_01_first == 1) {
			// runOnUiThread only queues the dialog here, so the preference write and the pause
			// below happen right away, not after the player closes the dialog.
			andengineActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					final Dialog dialog01 = new Dialog(andengineActivity);
					dialog01
							.setTitle(context
									.getString(R.string.content_Instuction));
					dialog01.setContentView(R.layout.dialog_layout);

					// a. set instructions
					TextView tv = (TextView) dialog01
							.findViewById(R.id.textView1);
					tv.setText(context.getString(pref_text));

					// b. set textInfo of button
					Button acceptButton = (Button) dialog01
							.findViewById(R.id.button1);
					acceptButton.setText(context
							.getString(R.string.dialog_text_accept));

					acceptButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Dismissing only closes the window; nothing in this method clears
							// gameScene.isPausedByDialog.
							dialog01.dismiss();
						}
					});

					// c.set invisibility of another button
					((Button) dialog01.findViewById(R.id.button2))
							.setVisibility(View.GONE);

					dialog01.show();
				}
			});

			// modify parameter in shared preference
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putInt(context.getString(pref_id), 0);
			// commit() writes synchronously, so the cleared flag is stored before the method
			// returns.
			editor.commit();

			// pause the game
			gameScene.isPausedByDialog = true;
		}
	}

	public static void createChooseDialog(final MainActivity andengineActivity,
			BaseScene scene, final int pref_text) {

		final Context context = andengineActivity.getApplicationContext();

		// Unlike createDialog, this dialog is shown on every call, with no preference check.
		andengineActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				final Dialog dialog01 = new Dialog(andengineActivity);// must be
																		// final
				dialog01.setTitle(context
						.getString(R.string.content_Instuction));
				dialog01.setContentView(R.layout.dialog_layout);

				// a. set instructions
				TextView tv = (TextView) dialog01.findViewById(R.id.textView1);
				tv.setText(context.getString(pref_text));

				// b. set textInfo of button1
				Button button1 = (Button) dialog01.findViewById(R.id.button1);
				button1.setText(context.getString(R.string.dialog_text_accept));

				button1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog01.dismiss();

						// recreate table and data for the current game mode
						DatabaseOperator mDatabaseOperator = new DatabaseOperator(
								context);
						mDatabaseOperator.openDB();
						mDatabaseOperator
								.recreateTableAndData(andengineActivity.gameMode);
						mDatabaseOperator.closeDB();
					}
				});

				// c.set textInfo of button2
				Button button2 = (Button) dialog01.findViewById(R.id.button2);
				button2.setText(context.getString(R.string.dialog_text_cancel));

				button2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog01.dismiss();
						// Cancel ends the whole activity, not just the dialog.
						andengineActivity.finish();
					}
				});

				dialog01.show();
			}
		});
	}
}
