/*
 * Stand-in for the Adlantis banner view (jp.adlantis.android): a plain view; no ad service is
 * called.
 */
package jp.adlantis.android;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdlantisView extends View {
	public AdlantisView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}
}
