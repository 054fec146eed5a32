/*
 * Turns dialog requests into shown dialog fragments in two steps. A prepare method builds a
 * DialogModule subclass describing the dialog and passes it to the activity's createDialog. Later,
 * showDialogWithModule picks the matching private show method by the module's runtime class. Each
 * show method builds a CustomDialogFragment or a subclass, gives it weak references to the
 * activity and its PauseHandler plus title and content resource ids, and shows it under its own
 * fragment-manager tag. Every dismiss path in the fragments posts MSG_HIDE_DIALOG_REWARD to that
 * handler first, and the instruction path also records in default SharedPreferences that a stage's
 * instructions were seen.
 */
package zh.wang.android.tools;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.Serializable;
import java.lang.ref.WeakReference;

import zh.wang.android.game.BladeMaster.MainActivity;
import zh.wang.android.game.BladeMaster.R;

public class DialogCreateHelper {

    /**
     * 根据传过来的module来显示Dialog
     * 只能在UI线程中使用
     * @param module 对话框模块
     */
    public static void showDialogWithModule(MainActivity act, DialogModule module) {
        // A null activity shows nothing, since there is no fragment manager to show a fragment
        // with.
        if ( act == null ) {
            return;
        }

        // 1. 传过来的对话框模块子类实例是什么，再分别进行转换
        if (module instanceof DialogModuleReward) {
            DialogModuleReward _module = (DialogModuleReward) module;
            showRewardDialog(act, _module.mTextResID);
        } else if (module instanceof DialogModuleInstruction) {
            DialogModuleInstruction _module = (DialogModuleInstruction) module;
            // mIsForcedShow is read only for the instruction module; the other branches ignore it.
            showInstructionDialog(act, _module.mPrefKeyResID, _module.mPrefTextResID, _module.mIsForcedShow);
        } else if (module instanceof DialogModuleDataError) {
            showDataErrorDialog(act);
        } else if (module instanceof DialogModuleDBError) {
            showDBErrorDialog(act);
        }
    }


    /**
     * 展示奖励广告视频，并且创建对应奖励视频的说明对话框
     * @param act MainActivity
     * @param text_id 对应的文本资源ID
     */
    public static void prepareRewardDialog(MainActivity act, int text_id) {

        // 1. 先加载请求奖励视频广告
        act.loadRewardVideoAd();

        // 2. 然后生成奖励对话框模块
        DialogModuleReward module = new DialogModuleReward(text_id);

        // 3. 通过该对话框模块创建对话框
        act.createDialog(module);
    }

    /**
     * 展示奖励说明Dialog
     * 只能在UI线程中使用
     * @param text_id 文本ID
     */
    private static void showRewardDialog(MainActivity act, int text_id) {
        // Cleared on every reward dialog shown, before the fragment is created.
        act.mIsRewardVideoRequested = false;
        RewardDialogFragment f = new RewardDialogFragment();
        // Activity and handler are held only through weak references, so the fragment does not
        // keep them reachable; dismissByHandler and the reward button check for a cleared
        // reference before using them.
        f.setWeakActivity(new WeakReference<>(act));
        f.setWeakPauseHandler(new WeakReference<PauseHandler>(act.mHandler));
        f.setTitleResID(R.string.reward_instruction_title);
        f.setContentResID(text_id);
        f.show(act.getSupportFragmentManager(), Consts.FM_TAG_DIALOG_REWARD);
    }

    /**
     * 准备显示游戏说明Dialog
     * 先创建对应的<code>DialogModuleInstruction</code>对话框模块
     * 显示时再读取SharedPreferences，判断是否要显示游戏说明Dialog
     */
    public static void prepareInstructionDialog(MainActivity act, int pref_id, int pref_text, boolean isForceShow) {
        // 1. 生成Instruction对话框模块
        DialogModuleInstruction module = new DialogModuleInstruction(pref_id, pref_text);

        // The constructor takes only the two resource ids, so the force flag is set afterwards
        // through the public field.
        module.mIsForcedShow = isForceShow;

        // 2. 通过该对话框模块创建对话框
        act.createDialog(module);
    }

    /**
     * Holds the resource id of the SharedPreferences key and of the instruction text; both are
     * resolved to strings only when the dialog is shown.
     */
    public static class DialogModuleInstruction extends DialogModule{
        public int mPrefKeyResID = 0;
        public int mPrefTextResID = 0;
        public DialogModuleInstruction(int prefKeyResID, int prefTextResID) {
            mType = Consts.DialogType.INSTRUCTION;
            mPrefKeyResID = prefKeyResID;
            mPrefTextResID = prefTextResID;
        }
    }

    /**
     * 展示游戏说明Dialog
     * 只能在UI线程中使用
     */
    private static void showInstructionDialog(MainActivity act, int pref_id, int pref_text, boolean isForceShow) {

        // Get settings
        final Context context = act.getApplicationContext();
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        // The stored int acts as a flag, where 1 means not yet seen and 0 means seen. A missing
        // key defaults to 1, so a stage with no stored value shows its instructions.
        final int isFirstTimePlayingThisStage = sharedPreferences.getInt(
                context.getString(pref_id), 1);
        // ====================
        if (isFirstTimePlayingThisStage == 1 || isForceShow) {
            // 展示游戏说明对话框
            // Create the dialog *图案展示引导*
            CustomDialogFragment f = new CustomDialogFragment();
            f.setWeakActivity(new WeakReference<>(act));
            f.setWeakPauseHandler(new WeakReference<PauseHandler>(act.mHandler));
            f.setTitleResID(R.string.content_Instuction);
            f.setContentResID(pref_text);
            f.show(act.getSupportFragmentManager(), Consts.FM_TAG_DIALOG_INSTRUCTION);
        }

        // 将SharedPreferences中对应的值进行更新
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Written as 0 whether or not the dialog was shown. Example: the first call finds no key,
        // reads 1, shows the dialog and stores 0; a later call reads 0 and shows it only when
        // isForceShow is true.
        editor.putInt(context.getString(pref_id), 0 );
        // commit writes synchronously and returns whether the write succeeded; that result is not
        // checked here.
        editor.commit();
        // ====================
    }


    /**
     * Carries no data besides its type, because showDBErrorDialog uses fixed title and message
     * ids.
     */
    public static class DialogModuleDBError extends DialogModule {
        public DialogModuleDBError() {
            mType = Consts.DialogType.TERM_DB;
        }
    }

    /**
     * 准备数据库错误说明对话框
     */
    public static void prepareDBErrorDialog(MainActivity act) {
        // 1. 生成数据库错误报错对话框模块
        DialogModuleDBError module = new DialogModuleDBError();

        // 2. 通过该对话框模块创建对话框
        act.createDialog(module);
    }

    /**
     * 展示数据库错误说明Dialog
     * 只能在UI线程中使用
     */
    private static void showDBErrorDialog(MainActivity act) {
        // 展示数据库错误提示对话框
        // Create the dialog
        TerminationDialogFragment f = new TerminationDialogFragment();
        f.setWeakActivity(new WeakReference<>(act));
        f.setWeakPauseHandler(new WeakReference<PauseHandler>(act.mHandler));
        f.setTitleResID(R.string.dialog_title_error);
        f.setContentResID(R.string.dialog_db_error_restart);
        f.show(act.getSupportFragmentManager(), Consts.FM_TAG_DIALOG_DB_ERROR);
    }







    /**
     * Like DialogModuleDBError, but shown with the game-object error message under its own tag.
     */
    public static class DialogModuleDataError extends DialogModule {
        public DialogModuleDataError() {
            mType = Consts.DialogType.TERM_DATA;
        }
    }

    /**
     * 准备数据错误说明对话框
     */
    public static void prepareDataErrorDialog(MainActivity act) {
        // 1. 生成数据错误说明对话框模块
        DialogModuleDataError module = new DialogModuleDataError();

        // 2. 通过该对话框模块创建对话框
        act.createDialog(module);
    }

    /**
     * 展示静态数据错误说明对话框
     * 只能在UI线程中使用
     */
    private static void showDataErrorDialog(MainActivity act) {
        // 展示数据错误提示对话框
        // Create the dialog
        TerminationDialogFragment f = new TerminationDialogFragment();
        f.setWeakActivity(new WeakReference<>(act));
        f.setWeakPauseHandler(new WeakReference<PauseHandler>(act.mHandler));
        f.setTitleResID(R.string.dialog_title_error);
        f.setContentResID(R.string.toast_game_obj_error);
        f.show(act.getSupportFragmentManager(), Consts.FM_TAG_DIALOG_DATA_ERROR);
    }






    /**
     * Holds only the text resource id; the title is fixed in showRewardDialog.
     */
    public static class DialogModuleReward extends DialogModule {
        public int mTextResID = 0;
        public DialogModuleReward(int textResID) {
            mType = Consts.DialogType.REWARD;
            mTextResID = textResID;
        }
    }

    /**
     * Serializable base for all dialog descriptions. mType is set by each subclass constructor,
     * and mIsForcedShow stays false unless set afterwards.
     */
    public static class DialogModule implements Serializable {
        public Consts.DialogType mType;
        public boolean mIsForcedShow;
    }


    /**
     * Builds a no-title, fullscreen, transparent-background dialog from dialog_custom, with the
     * positive and close buttons active and the negative button and progress bar hidden.
     * Subclasses call super.onCreateDialog and then rewire or reveal views.
     */
    public static class CustomDialogFragment extends DialogFragment {

        protected WeakReference<MainActivity> weakAct;
        protected WeakReference<PauseHandler> weakPauseHandler;
        /**
         * -1 marks an unset id; onCreateDialog then leaves the layout's own text in place.
         */
        protected int titleResID = -1;
        protected int contentResID = -1;


        public void setTitleResID(int titleResID) {
            this.titleResID = titleResID;
        }

        public void setContentResID(int contentResID) {
            this.contentResID = contentResID;
        }

        public void setWeakActivity(WeakReference<MainActivity> weakAct) {
            this.weakAct = weakAct;
        }
        public void setWeakPauseHandler(WeakReference<PauseHandler> weakPauseHandler) {
            this.weakPauseHandler = weakPauseHandler;
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            // Only the resource ids are saved; the weak references are rebuilt in onCreateDialog
            // instead.
            outState.putInt("titleResID", this.titleResID);
            outState.putInt("contentResID", this.contentResID);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // A fragment that the system makes anew takes its texts from the saved state and the
            // references from its activity.
            if ( savedInstanceState != null ) {
                this.titleResID = savedInstanceState.getInt("titleResID", -1);
                this.contentResID = savedInstanceState.getInt("contentResID", -1);
            }
            // weakAct is null when the setters were never called on this instance; the cast
            // requires the host activity to be a MainActivity.
            if ( this.weakAct == null ) {
                this.weakAct = new WeakReference<>((MainActivity) getActivity());
                this.weakPauseHandler = new WeakReference<PauseHandler>(this.weakAct.get().mHandler);
            }
            Dialog dialog = new Dialog(getActivity());
            // Window features must be requested before setContentView, otherwise the platform
            // throws, so this call has to stay ahead of it.
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

            dialog.setContentView(R.layout.dialog_custom);

            // A transparent window background leaves only the layout's own drawing visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.findViewById(R.id.custom_dialog_positive_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissByHandler();
                }
            });

            // Hidden in the base; RewardDialogFragment makes it visible again and keeps the
            // listener set here.
            dialog.findViewById(R.id.custom_dialog_negative_button).setVisibility(View.GONE);
            dialog.findViewById(R.id.custom_dialog_negative_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissByHandler();
                }
            });

            // Starts hidden; RewardDialogFragment.showProgress reveals it.
            dialog.findViewById(R.id.custom_dialog_progress).setVisibility(View.GONE);

            dialog.findViewById(R.id.custom_dialog_close_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissByHandler();
                }
            });

            // Ids are only applied when above -1, so a dialog created without setters keeps the
            // layout defaults.
            if ( this.titleResID > -1 ) {
                ((TextView) dialog.findViewById(R.id.custom_dialog_title)).setText(this.titleResID);
            }

            if ( this.contentResID > -1 ) {
                ((TextView) dialog.findViewById(R.id.custom_dialog_message)).setText(this.contentResID);
            }

            return dialog;
        }


        /**
         * Sends MSG_HIDE_DIALOG_REWARD to the handler, then dismisses. If the handler reference is missing or
         * collected, no message is sent and the dialog stays open.
         */
        protected void dismissByHandler() {
            // Every subclass, including instruction and termination dialogs, posts this same
            // message id.
            if ( this.weakPauseHandler != null ) {
                PauseHandler handler = this.weakPauseHandler.get();
                if ( handler != null ) {
                    // 通知Handler对话框按钮已被点击
                    Message msg = handler.obtainMessage(Consts.MSG_HIDE_DIALOG_REWARD);
                    handler.sendMessage(msg);
                    this.dismiss();
                }
            }
        }
    }

    /**
     * Error dialog used for both database and data failures. Its positive and close buttons are
     * set again to dismissByHandler, so clicking them behaves as in the base class.
     */
    public static class TerminationDialogFragment extends CustomDialogFragment {
        public TerminationDialogFragment() {
            super();
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            // The base builds the whole view first; the listeners below replace the ones set
            // there.
            Dialog dialog = super.onCreateDialog(savedInstanceState);


            dialog.findViewById(R.id.custom_dialog_positive_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissByHandler();
                }
            });

            dialog.findViewById(R.id.custom_dialog_close_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissByHandler();
                }
            });

            return dialog;
        }


        private void finishApp(MainActivity act) {
            Intent intent = new Intent(act, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("Exit me", true);
            startActivity(intent);
            act.finish();
        }
    }

    /**
     * Reward offer dialog with the negative button visible, in which the positive button starts
     * the reward video instead of closing.
     */
    public static class RewardDialogFragment extends CustomDialogFragment {
        public RewardDialogFragment() {
            super();
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            Dialog dialog = super.onCreateDialog(savedInstanceState);


            dialog.findViewById(R.id.custom_dialog_positive_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // If the activity has been collected, the click does nothing and the dialog
                    // stays open.
                    if ( weakAct != null && weakAct.get() != null ) {
                        MainActivity act = weakAct.get();

                        // The dialog is not dismissed here; it stays up with its buttons disabled
                        // while the activity plays or pends the video.
                        showProgress();
                        act.playRewardVideoOrPending();
                    }
                }
            });

            dialog.findViewById(R.id.custom_dialog_close_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissByHandler();
                }
            });

            // The negative button keeps the base listener, so it closes through dismissByHandler
            // like the close button.
            dialog.findViewById(R.id.custom_dialog_negative_button).setVisibility(View.VISIBLE);

            return dialog;
        }

        public void showProgress() {

            // Needs getDialog to be non-null; here it is called from the positive click, while the
            // dialog exists.
            ProgressBar pb = (ProgressBar) getDialog().findViewById(R.id.custom_dialog_progress);
            pb.setVisibility(View.VISIBLE);

            // All three buttons are disabled, so while the progress bar shows, no further play
            // request or dismiss can come from the dialog.
            getDialog().findViewById(R.id.custom_dialog_positive_button).setEnabled(false);
            getDialog().findViewById(R.id.custom_dialog_negative_button).setEnabled(false);
            getDialog().findViewById(R.id.custom_dialog_close_button).setEnabled(false);
        }
    }


}
