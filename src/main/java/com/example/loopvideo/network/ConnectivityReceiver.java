/*
 * Checks the default network through the application instance, so callers need no Context.
 */
package com.example.loopvideo.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.example.loopvideo.MyApplication;

/**
 * Tells whether the device has a connected network.
 */
public class ConnectivityReceiver {

    public static boolean isConnected() {
        ConnectivityManager cm = (ConnectivityManager) MyApplication.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo is null when there is no default network, as in airplane mode, and
        // that reads as not connected.
        return activeNetwork != null && activeNetwork.isConnected();
    }
}
