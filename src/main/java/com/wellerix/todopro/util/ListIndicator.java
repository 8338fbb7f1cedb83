package com.wellerix.todopro.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * The small mark at the end of a list row. Modes: 0 nothing, 1 a disclosure chevron, 2 a drag
 * handle, 4 a check mark for the chosen row.
 */
public class ListIndicator extends View {

    private static final int MODE_NONE = 0, MODE_DISCLOSURE = 1, MODE_DRAG = 2, MODE_CHECK = 4;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private int mode = MODE_NONE;

    public ListIndicator(Context context) {
        this(context, null);
    }

    public ListIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        float s = Math.min(w, h) / 2;
        if (s <= 0) return;
        float cx = getPaddingLeft() + w / 2, cy = getPaddingTop() + h / 2;
        path.reset();
        if (mode == MODE_CHECK) {
            paint.setColor(Color.rgb(0, 158, 235));
            path.moveTo(cx - s * 0.6f, cy);
            path.lineTo(cx - s * 0.15f, cy + s * 0.45f);
            path.lineTo(cx + s * 0.65f, cy - s * 0.5f);
        } else if (mode == MODE_DISCLOSURE) {
            paint.setColor(Color.LTGRAY);
            path.moveTo(cx - s * 0.25f, cy - s * 0.5f);
            path.lineTo(cx + s * 0.25f, cy);
            path.lineTo(cx - s * 0.25f, cy + s * 0.5f);
        } else if (mode == MODE_DRAG) {
            paint.setColor(Color.LTGRAY);
            for (int i = -1; i <= 1; i++) {
                path.moveTo(cx - s * 0.6f, cy + i * s * 0.35f);
                path.lineTo(cx + s * 0.6f, cy + i * s * 0.35f);
            }
        } else {
            return;
        }
        canvas.drawPath(path, paint);
    }
}
