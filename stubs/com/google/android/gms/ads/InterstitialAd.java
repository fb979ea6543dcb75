/*
 * Stand-in for Google Mobile Ads (com.google.android.gms.ads): the ad service is not served here
 * and is not rebuilt. It holds only what the app calls, asks no network and never loads an ad.
 */
package com.google.android.gms.ads;

import android.content.Context;

/** A full-screen ad that never loads, so it is never shown. */
public class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest adRequest) {
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
