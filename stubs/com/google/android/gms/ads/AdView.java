/*
 * Stand-in for the AdMob banner view (com.google.android.gms.ads): a plain view; no ad service is
 * called.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
	public AdView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	public void loadAd(final AdRequest request) {
	}

	public void destroy() {
	}
}
