/*
 * Shared constants: dialog tag strings, a bundle key, two message codes and the dialog kinds.
 */
package zh.wang.android.tools;

public class Consts {

	public static final String FM_TAG_DIALOG_INSTRUCTION = "FM_TAG_DIALOG_INSTRUCTION";
	
	public static final String FM_TAG_DIALOG_REWARD = "FM_TAG_DIALOG_REWARD";
	
	public static final String FM_TAG_DIALOG_DB_ERROR = "FM_TAG_DIALOG_DB_ERROR";
	
	public static final String FM_TAG_DIALOG_DATA_ERROR = "FM_TAG_DIALOG_DATA_ERROR";
	
	public static final String MSG_SHOW_DIALOG_BUNDLE_KEY = "MSG_SHOW_DIALOG_BUNDLE_KEY";
	
	public static final int MSG_SHOW_DIALOG = 8;
	
	/**
	 * Equals 16, twice MSG_SHOW_DIALOG, so the two message codes stay distinct.
	 */
	public static final int MSG_HIDE_DIALOG_REWARD = 8 << 1;
	
	public enum DialogType {
		REWARD,
		INSTRUCTION,
		TERM_DB,
		TERM_DATA
	}
}
