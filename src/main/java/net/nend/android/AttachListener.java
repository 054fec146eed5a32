/*
 * Routes a click on its view to the binder's onViewShown, so that view is recorded and validated
 * as shown.
 */
package net.nend.android;

import android.view.View;

final class AttachListener implements View.OnClickListener{
    private final NativeAdBinder binder;

    AttachListener(NativeAdBinder binder) {
        this.binder = binder;
    }

    @Override
    public void onClick(View v) {
        binder.onViewShown(v);
    }
}
