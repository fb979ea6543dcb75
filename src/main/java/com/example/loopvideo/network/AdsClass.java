/*
 * Keeps the activity it was built with for the full-screen ad: loadGoogleAds starts a new request,
 * and showGoogleFillscreen shows the ad only once it has loaded. Before loadGoogleAds, or while
 * loading, showGoogleFillscreen does nothing. loadGoogleNativeAds puts a fresh medium-rectangle
 * AdView into the given layout and requests an ad for it.
 */
package com.example.loopvideo.network;

import android.app.Activity;
import android.widget.LinearLayout;

import com.example.loopvideo.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

/**
 * The app's ads: a full-screen ad, requested ahead and shown when one has loaded, and an ad view
 * placed into a screen's ad area.
 */
public class AdsClass {

    private Activity activity;
    private InterstitialAd interstitialAd;

    public AdsClass(Activity activity) {
        this.activity = activity;
    }

    public void loadGoogleAds() {
        // Each call replaces the earlier ad object, so an ad that loaded before is dropped.
        interstitialAd = new InterstitialAd(activity);
        interstitialAd.setAdUnitId(activity.getString(R.string.interstitial_ad_unit_id));
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    public void showGoogleFillscreen() {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    public void loadGoogleNativeAds(LinearLayout adsLayout, Activity activity) {
        AdView adView = new AdView(activity);
        adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
        adView.setAdUnitId(activity.getString(R.string.native_ad_unit_id));
        // Clearing first keeps a single ad view in the layout however often this runs.
        adsLayout.removeAllViews();
        adsLayout.addView(adView);
        adView.loadAd(new AdRequest.Builder().build());
    }
}
