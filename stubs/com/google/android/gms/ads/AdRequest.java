/*
 * Stand-in for the AdMob ad request (com.google.android.gms.ads): no ad service is called.
 */
package com.google.android.gms.ads;

public class AdRequest {
	public static class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
