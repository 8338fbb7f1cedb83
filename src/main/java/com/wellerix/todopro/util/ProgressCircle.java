package com.wellerix.todopro.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The round progress mark of a task group header: a thin grey ring.
 */
public class ProgressCircle extends View {

    private final Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ProgressCircle(Context context) {
        this(context, null);
    }

    public ProgressCircle(Context context, AttributeSet attrs) {
        super(context, attrs);
        ring.setStyle(Paint.Style.STROKE);
        ring.setColor(Color.LTGRAY);
        ring.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float r = (Math.min(getWidth(), getHeight()) - ring.getStrokeWidth()) / 2;
        if (r > 0) canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, r, ring);
    }
}
