/*
 * Reads and writes int and string values in the app's default SharedPreferences. Each method turns
 * a string resource id into its text with getString and uses that text as the key, so reading and
 * writing a value must use the same resource.
 */
package zh.wang.android.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class DefaultPreferencesHelper {
	
	/**
	 * Returns defaultValue when the key is absent. If a non-int value is stored under the key,
	 * getInt throws ClassCastException.
	 */
	public static int readInt(Context act, int keyResourceId, int defaultValue) {
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(act);
		return sharedPref.getInt(act.getString(keyResourceId), defaultValue);
	}
	
	public static void writeInt(Context act, int keyResourceId, int valueToWrite) {
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(act);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putInt(act.getString(keyResourceId), valueToWrite);
		// commit writes synchronously and returns only once the write is done.
		editor.commit();
	}
	
	public static String readString(Context act, int keyResourceId, String defaultValue) {
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(act);
		// Returns defaultValue when the key is absent. A non-string value stored under the key
		// makes getString throw ClassCastException.
		return sharedPref.getString(act.getString(keyResourceId), defaultValue);
	}
	
	public static void writeString(Context act, int keyResourceId, String valueToWrite) {
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(act);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putString(act.getString(keyResourceId), valueToWrite);
		editor.commit();
	}
}
