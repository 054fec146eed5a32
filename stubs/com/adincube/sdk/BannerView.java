/*
 * Stand-in for the AdinCube banner view (com.adincube.sdk): a plain view; no ad service is called.
 */
package com.adincube.sdk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class BannerView extends View {
	public BannerView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}
}
