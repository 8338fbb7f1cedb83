// Stand-in for jaygoo RangeSeekBar 2.x (not served): a seek bar from 0 to 100 with one (left) thumb and a value indicator.
package com.jaygoo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.text.DecimalFormat;

public class RangeSeekBar extends View {
    private final float min = 0, max = 100;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density = getResources().getDisplayMetrics().density;
    private float leftValue = min;
    private boolean tracking;
    private DecimalFormat indicatorFormat = new DecimalFormat("0.00");
    private OnRangeChangedListener listener;

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(14 * density);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setIndicatorTextDecimalFormat(String pattern) {
        indicatorFormat = new DecimalFormat(pattern);
        invalidate();
    }

    public void setOnRangeChangedListener(OnRangeChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (56 * density), heightMeasureSpec));
    }

    private float thumbRadius() {
        return 10 * density;
    }

    private float xOf(float value) {
        return thumbRadius() + (getWidth() - 2 * thumbRadius()) * (value - min) / (max - min);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() - 2 * thumbRadius(), x = xOf(leftValue);
        paint.setStrokeWidth(2 * density);
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(xOf(min), y, xOf(max), y, paint);
        paint.setColor(Color.DKGRAY);
        canvas.drawLine(xOf(min), y, x, y, paint);
        canvas.drawCircle(x, y, thumbRadius(), paint);
        if (tracking) canvas.drawText(indicatorFormat.format(leftValue), x, y - 2 * thumbRadius(), paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                tracking = true;
                getParent().requestDisallowInterceptTouchEvent(true);
                if (listener != null) listener.onStartTrackingTouch(this, true);
                // the thumb jumps to the touch, as on a move
            case MotionEvent.ACTION_MOVE:
                float span = getWidth() - 2 * thumbRadius();
                leftValue = Math.max(min, Math.min(max, min + (event.getX() - thumbRadius()) / span * (max - min)));
                if (listener != null) listener.onRangeChanged(this, leftValue, max, true);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                tracking = false;
                if (listener != null) listener.onStopTrackingTouch(this, true);
                break;
        }
        invalidate();
        return true;
    }
}
