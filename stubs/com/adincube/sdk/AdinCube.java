/*
 * Stand-in for the AdinCube ad network (com.adincube.sdk); no ad service is called. A rewarded fetch
 * readies one video (none while sNoFill is set, as when the network has no ad); show plays a ready
 * one and reports its completion to the listener on the main thread, or reports an error when none
 * is ready. An interstitial is ready once initialised and is used up when shown.
 */
package com.adincube.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class AdinCube {
	public static void setAppKey(final String appKey) {
	}

	public static class Rewarded {
		/** Set by a test to make the network answer with no ad. */
		public static boolean sNoFill;
		private static boolean sReady;
		private static AdinCubeRewardedEventListener sListener;

		public static void setEventListener(final AdinCubeRewardedEventListener listener) {
			sListener = listener;
		}

		public static void fetch(final Activity activity) {
			sReady = !sNoFill;
		}

		public static void show(final Activity activity) {
			final boolean ready = sReady;
			sReady = false;
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					if (sListener == null) {
						return;
					}
					if (ready) {
						sListener.onAdCompleted();
					} else {
						sListener.onError("No ad to show");
					}
				}
			});
		}
	}

	public static class Interstitial {
		private static boolean sReady;
		private static int sShowCount;

		public static void init(final Activity activity) {
			sReady = true;
		}

		public static boolean isReady(final Activity activity) {
			return sReady;
		}

		public static void show(final Activity activity) {
			if (sReady) {
				sReady = false;
				sShowCount++;
			}
		}

		public static int getShowCount() {
			return sShowCount;
		}
	}

	public static class Banner {
		public static void load(final BannerView bannerView) {
		}
	}
}
