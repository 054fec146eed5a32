package zh.wang.android.tools;

import android.util.Log;

import zh.wang.android.game.BladeMaster.MainActivity;

/**
 *
 * Simple logging class. Log messages are only written in debug builds.
 */

public class Out {
  /**
   * Writes only when MainActivity.isDebuggable is true; otherwise the call does nothing.
   */
  public static void d(String s, String t) {
    if ( MainActivity.isDebuggable )
      Log.d(s, t);
  }
  /**
   * The int is turned into a string before logging.
   */
  public static void d(String s, int i) {
    if ( MainActivity.isDebuggable )
      Log.d(s, ""+i);
  }
  public static void d(String s, float i) {
    if ( MainActivity.isDebuggable )
      Log.d(s, ""+i);
  }
}
