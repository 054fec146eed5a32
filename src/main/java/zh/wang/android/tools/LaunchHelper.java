package zh.wang.android.tools;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens the game's outside links (store pages and social pages) in whatever app views them.
 */
public class LaunchHelper {

	/**
	 * The package name is appended to this. Only an installed app that handles the market scheme
	 * can open the result.
	 */
	public static final String MARKET_DETAILS_URL = "market://details?id=";

	public static final String FACEBOOK_URL = "https://www.facebook.com/YOUR_FACEBOOK_PAGE";

	public static final String TWITTER_URL = "https://twitter.com/YOUR_TWITTER_ACCOUNT";

	public static final String GOOGLE_PLUS_URL = "https://plus.google.com/YOUR_GOOGLE_PLUS_PAGE";

	public static final String EX_APP_PACKAGE = "YOUR_EX_APP_PACKAGE";

	public static final String MAZE_APP_PACKAGE = "YOUR_MAZE_APP_PACKAGE";

	public static void launchFacebook(Context context) {
		launchLink(context, FACEBOOK_URL);
	}

	public static void launchTwitter(Context context) {
		launchLink(context, TWITTER_URL);
	}

	public static void launchGooglePlus(Context context) {
		launchLink(context, GOOGLE_PLUS_URL);
	}

	/**
	 * This game's own store page, where it can be rated.
	 */
	public static void launchSelfLink(Context context) {
		launchLink(context, MARKET_DETAILS_URL + context.getPackageName());
	}

	public static void launchPromoLink(Context context, String pkgName) {
		launchLink(context, MARKET_DETAILS_URL + pkgName);
	}

	public static void launchBladeMasterExLink(Context context) {
		launchLink(context, MARKET_DETAILS_URL + EX_APP_PACKAGE);
	}

	public static void launchRoboMazeLink(Context context) {
		launchLink(context, MARKET_DETAILS_URL + MAZE_APP_PACKAGE);
	}

	/**
	 * The context may be the application context, so the link opens in a new task.
	 */
	private static void launchLink(Context context, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// This throws ActivityNotFoundException when no app views the link, and nothing here
		// catches it.
		context.startActivity(intent);
	}
}
