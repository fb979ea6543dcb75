/*
 * Sets the bar's range to the clip's duration from VideoControl and turns thumb moves into
 * OnTrimChangedListener calls.
 */
package com.example.loopvideo.trimmerview;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;

import com.example.loopvideo.utils.VideoControl;
import com.example.loopvideo.utils.VideoSliceSeekBar;

/**
 * The trim tab's range bar over a clip: its handles report start and end in milliseconds.
 */
public class Trimmer extends VideoSliceSeekBar {

    public interface OnTrimChangedListener {
        void onTrimChanged(float startTime, float endTime);
    }

    public Trimmer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVideoURI(Uri uri) {
        // The long duration is cast to int; setMaxValue also puts the thumbs back at their start
        // positions.
        setMaxValue((int) VideoControl.getDuration(getContext(), uri));
    }

    public void setOnTrimChangedListener(final OnTrimChangedListener listener) {
        // The bar keeps one listener, so this replaces any set before. The int thumb values arrive
        // as floats.
        setSeekBarChangeListener(new SeekBarChangeListener() {
            @Override
            public void SeekBarValueChanged(int leftThumb, int rightThumb) {
                listener.onTrimChanged(leftThumb, rightThumb);
            }
        });
    }
}
