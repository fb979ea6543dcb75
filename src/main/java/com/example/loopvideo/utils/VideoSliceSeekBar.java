/*
 * Values share maxValue's unit, which callers set to the clip's milliseconds. toX maps a value
 * onto the width with a thumbRadius margin at each end, and onTouchEvent maps a touch back. A
 * press picks the nearer thumb; moves and the release then drag it under the ordering and slice
 * rules, report both thumbs and redraw. setMaxValue and setMaxSlice put the thumbs back at their
 * start positions.
 */
package com.example.loopvideo.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bar with two thumbs that pick a slice of a clip, in milliseconds, and a marker for the
 * playing position. The left thumb never passes the right one, and with a slice limit set the
 * slice is never longer than it: the other thumb follows the one that is dragged.
 */
public class VideoSliceSeekBar extends View {

    public interface SeekBarChangeListener {
        void SeekBarValueChanged(int leftThumb, int rightThumb);
    }

    /**
     * NONE means no thumb is being dragged; moves then change nothing but are still reported.
     */
    private static final int NONE = 0, LEFT = 1, RIGHT = 2;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * 10 dp in pixels, for example 20 px at density 2. It is also the margin at each end of the
     * track.
     */
    private final float thumbRadius;
    private int maxValue = 100;
    private int maxSlice;
    private int leftProgress;
    private int rightProgress = 100;
    /**
     * -1 hides the playing marker; any value of 0 or more is drawn.
     */
    private int playingProgress = -1;
    private int selectedThumb = NONE;
    /**
     * Only touches are ignored; setMaxValue and setMaxSlice still move the thumbs.
     */
    private boolean sliceBlocked;
    private SeekBarChangeListener listener;

    public VideoSliceSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        thumbRadius = 10 * getResources().getDisplayMetrics().density;
    }

    // Puts the thumbs at the start and at the end, or as far as the slice limit allows.
    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
        leftProgress = 0;
        // With maxSlice 15000 and maxValue 60000 the thumbs land at 0 and 15000. With maxSlice 0,
        // meaning no limit, they land at 0 and 60000.
        rightProgress = maxSlice > 0 ? Math.min(maxValue, maxSlice) : maxValue;
        invalidate();
    }

    public void setMaxSlice(int maxSlice) {
        this.maxSlice = maxSlice;
        setMaxValue(maxValue);
    }

    public int getLeftProgress() {
        return leftProgress;
    }

    public int getRightProgress() {
        return rightProgress;
    }

    public void setSeekBarChangeListener(SeekBarChangeListener listener) {
        this.listener = listener;
    }

    public void videoPlayingProgress(int progress) {
        playingProgress = progress;
        invalidate();
    }

    public void removeVideoStatusThumb() {
        playingProgress = -1;
        invalidate();
    }

    public void setSliceBlocked(boolean sliceBlocked) {
        this.sliceBlocked = sliceBlocked;
    }

    private float toX(int value) {
        // Math.max avoids a division by zero while maxValue is 0. For example, width 300, radius
        // 20 and value 30000 of 60000 give 20 + 260 * 0.5 = 150.
        return thumbRadius + (getWidth() - 2 * thumbRadius) * value / Math.max(maxValue, 1);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        paint.setStrokeWidth(thumbRadius / 2);
        paint.setColor(Color.LTGRAY);
        // Drawn back to front: track, picked slice, thumbs, then the marker on top.
        canvas.drawLine(toX(0), y, toX(maxValue), y, paint);
        paint.setColor(0xFFFF6D00);
        canvas.drawLine(toX(leftProgress), y, toX(rightProgress), y, paint);
        paint.setColor(0xFF1E88E5);
        canvas.drawCircle(toX(leftProgress), y, thumbRadius, paint);
        canvas.drawCircle(toX(rightProgress), y, thumbRadius, paint);
        if (playingProgress >= 0) {
            paint.setColor(Color.RED);
            canvas.drawLine(toX(playingProgress), 0, toX(playingProgress), getHeight(), paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without room between the margins a touch can't be mapped, and the divisor below would be
        // zero or negative.
        if (sliceBlocked || getWidth() <= 2 * thumbRadius) {
            return false;
        }
        int value = (int) ((event.getX() - thumbRadius) * maxValue / (getWidth() - 2 * thumbRadius));
        // Touches beyond either end clamp to 0 or maxValue.
        value = Math.max(0, Math.min(maxValue, value));
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The nearer thumb wins, and ties go to the right thumb. With both thumbs on one
                // spot, a touch left of it takes the left thumb and a touch right of it the right
                // thumb, so the two can be pulled apart.
                selectedThumb = value - leftProgress < rightProgress - value ? LEFT : RIGHT;
                return true;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                if (selectedThumb == LEFT) {
                    leftProgress = Math.min(value, rightProgress);
                    // Example with maxSlice 15000: left 10000 and right 25000, then dragging left
                    // to 5000 gives a 20000 span, so right follows to 20000.
                    if (maxSlice > 0 && rightProgress - leftProgress > maxSlice) {
                        rightProgress = leftProgress + maxSlice;
                    }
                } else if (selectedThumb == RIGHT) {
                    rightProgress = Math.max(value, leftProgress);
                    // Example with maxSlice 15000: left 0 and right 15000, then dragging right to
                    // 20000 moves left to 5000.
                    if (maxSlice > 0 && rightProgress - leftProgress > maxSlice) {
                        leftProgress = rightProgress - maxSlice;
                    }
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    selectedThumb = NONE;
                }
                if (listener != null) {
                    // Called on every move and on the release, not on the press.
                    listener.SeekBarValueChanged(leftProgress, rightProgress);
                }
                invalidate();
                return true;
        }
        return false;
    }
}
