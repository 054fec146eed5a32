/*
 * Stand-in for the Vungle video ad network (com.vungle.publisher): no ad service is called.
 */
package com.vungle.publisher;

import android.content.Context;

public class VunglePub {
	private static final VunglePub INSTANCE = new VunglePub();

	public static VunglePub getInstance() {
		return INSTANCE;
	}

	public void init(final Context context, final String appId) {
	}

	public void onPause() {
	}

	public void onResume() {
	}
}
