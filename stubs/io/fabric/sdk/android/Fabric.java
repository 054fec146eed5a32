/*
 * Stand-in for Fabric (io.fabric.sdk.android): keeps the kits it is started with; no crash-report
 * service is called.
 */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
	private final Kit[] mKits;

	private Fabric(final Kit[] kits) {
		this.mKits = kits;
	}

	public static Fabric with(final Context context, final Kit... kits) {
		return new Fabric(kits);
	}
}
