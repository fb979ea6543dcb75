/*
 * Callback for a pause and for a float playback position.
 */
package com.example.loopvideo.trimmerview;

public interface PlayerListener {
    void onPause();
    void onPositionChange(float pos);
}
