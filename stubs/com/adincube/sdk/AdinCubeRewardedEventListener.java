/*
 * Stand-in for the AdinCube rewarded-video listener (com.adincube.sdk).
 */
package com.adincube.sdk;

public interface AdinCubeRewardedEventListener {
	void onAdFetched();

	void onAdCompleted();

	void onError(String error);
}
