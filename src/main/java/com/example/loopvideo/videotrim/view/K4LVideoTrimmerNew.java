/*
 * Inflates view_trimmer and links its range bar to the info line, which shows start, end and
 * length after each thumb move. setVideoURI loads the clip into the VideoView, reads its duration
 * and sizes the bar. The buttons then report to the OnTrimVideoListener, with Save sending the
 * thumb positions in milliseconds after onTrimStarted.
 */
package com.example.loopvideo.videotrim.view;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.example.loopvideo.R;
import com.example.loopvideo.utils.VideoControl;
import com.example.loopvideo.utils.VideoSliceSeekBar;
import com.example.loopvideo.videotrim.interfaces.OnTrimVideoListener;

/**
 * Shows a clip with a range bar over it to pick the part to keep, at most the maximum duration
 * long, and Cancel, Skip and Save buttons that report to the OnTrimVideoListener.
 */
public class K4LVideoTrimmerNew extends LinearLayout implements View.OnClickListener {

    private VideoView mVideoView;
    private VideoSliceSeekBar mRangeBar;
    private TextView mInfo;
    private OnTrimVideoListener mOnTrimVideoListener;
    /**
     * Stays 0 until setVideoURI, and also when the duration read is 0; Save then reports an error.
     */
    private long mDuration;

    public K4LVideoTrimmerNew(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        inflate(context, R.layout.view_trimmer, this);
        mVideoView = findViewById(R.id.trimVideoView);
        mInfo = findViewById(R.id.trimInfo);
        mRangeBar = findViewById(R.id.trimSeekBar);
        mRangeBar.setSeekBarChangeListener(new VideoSliceSeekBar.SeekBarChangeListener() {
            @Override
            public void SeekBarValueChanged(int leftThumb, int rightThumb) {
                setInformation();
            }
        });
        findViewById(R.id.btnTrimCancel).setOnClickListener(this);
        findViewById(R.id.btnTrimSkip).setOnClickListener(this);
        findViewById(R.id.btnTrimSave).setOnClickListener(this);
    }

    public void setMaxDuration(int seconds) {
        // Converts seconds to milliseconds, so 15 becomes 15000. setMaxSlice also puts the thumbs
        // back at 0 and at the limit.
        mRangeBar.setMaxSlice(seconds * 1000);
    }

    public void setOnTrimVideoListener(OnTrimVideoListener onTrimVideoListener) {
        mOnTrimVideoListener = onTrimVideoListener;
    }

    public void setVideoURI(Uri videoURI, Context context) {
        VideoControl.injectVideo(context, mVideoView, videoURI.toString());
        mDuration = VideoControl.getDuration(context, videoURI);
        // The cast to int holds up to 2147483647 ms, about 24 days.
        mRangeBar.setMaxValue((int) mDuration);
        setInformation();
    }

    public void setVideoInformationVisibility(boolean visible) {
        mInfo.setVisibility(visible ? VISIBLE : GONE);
    }

    private void setInformation() {
        int start = mRangeBar.getLeftProgress();
        int end = mRangeBar.getRightProgress();
        // The length is end - start: thumbs at 5000 and 20000 give 15000 ms.
        mInfo.setText(VideoControl.getDuration(start) + " - " + VideoControl.getDuration(end)
                + "  (" + VideoControl.getDurationInSecond(end - start) + ")");
    }

    @Override
    public void onClick(View view) {
        // The listener must be set before any button is clicked.
        if (view.getId() == R.id.btnTrimCancel) {
            mOnTrimVideoListener.cancelAction();
        } else if (view.getId() == R.id.btnTrimSkip) {
            mOnTrimVideoListener.skipAction();
        } else if (mDuration == 0) {
            mOnTrimVideoListener.onError("The video's length can't be read");
        } else {
            // onTrimStarted comes first, then getPosition with the thumbs' values and
            // isTrimCompleted set to true.
            mOnTrimVideoListener.onTrimStarted();
            mOnTrimVideoListener.getPosition(mRangeBar.getLeftProgress(), mRangeBar.getRightProgress(), true);
        }
    }
}
