/*
 * Stand-in for Google Mobile Ads (com.google.android.gms.ads): the ad service is not served here
 * and is not rebuilt. It holds only what the app calls, asks no network and never loads an ad.
 */
package com.google.android.gms.ads;

public class AdSize {

    public static final AdSize MEDIUM_RECTANGLE = new AdSize();
}
