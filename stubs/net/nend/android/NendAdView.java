/*
 * Stand-in for the nend banner view (net.nend.android): a plain view that counts its ad loads; no
 * ad service is called.
 */
package net.nend.android;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class NendAdView extends View {
	private int mLoadCount;

	public NendAdView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	public void loadAd() {
		this.mLoadCount++;
	}

	public int getLoadCount() {
		return this.mLoadCount;
	}
}
