/*
 * A TextView that centres its text and draws a thin green ring around it, sized to the canvas; the
 * paint is set up once in the constructor and reused on every draw.
 */
package com.example.loopvideo.lib.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class CircleBackgroundTextView extends TextView {

    private Paint paint;

    /**
     * Reused bounds for the oval, refilled on each draw so nothing is allocated while drawing.
     */
    private RectF rectF = new RectF();

    private static final int DEFAULT_STROKE_WIDTH = 2;

    public CircleBackgroundTextView(Context context) {
        this(context, null);
    }

    public CircleBackgroundTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleBackgroundTextView(Context context,
                                    AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.setGravity(Gravity.CENTER);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.GREEN);
        paint.setStrokeWidth(DEFAULT_STROKE_WIDTH);
        paint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A stroke is centred on its path, so insetting by half the width (1px for width 2) keeps
        // the ring's outer edge inside the canvas instead of clipped at its bounds.
        rectF.set(DEFAULT_STROKE_WIDTH / 2.0f,
                DEFAULT_STROKE_WIDTH / 2.0f,
                canvas.getWidth() - DEFAULT_STROKE_WIDTH / 2.0f,
                canvas.getHeight() - DEFAULT_STROKE_WIDTH / 2.0f);
        canvas.drawOval(rectF, paint);
    }
}
