/*
 * Stand-in for the nend interstitial (net.nend.android): the game only hands it on.
 */
package net.nend.android;

public class NendAdInterstitial {
}
