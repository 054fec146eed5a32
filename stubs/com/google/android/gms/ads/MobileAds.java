/*
 * Stand-in for the AdMob initialiser (com.google.android.gms.ads): no ad service is called.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
	public static void initialize(final Context context, final String applicationCode) {
	}
}
