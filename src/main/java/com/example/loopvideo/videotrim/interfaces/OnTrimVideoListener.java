package com.example.loopvideo.videotrim.interfaces;

import android.net.Uri;

/**
 * What a trimmer view reports: start and end arrive in milliseconds.
 */
public interface OnTrimVideoListener {

    void onTrimStarted();

    void getResult(Uri uri);

    void getPosition(float start, float end, boolean isTrimCompleted);

    void cancelAction();

    void skipAction();

    void onError(String message);
}
