/*
 * Draws its text span as white text on a rounded rectangle filled with backgroundColor. getSize
 * reports the measured text width rounded to whole pixels. draw makes the rectangle 6 px wider
 * than that width and insets it 1 px at top and bottom, so the background reaches past the
 * reserved width.
 */
package com.wellerix.todopro.ui.taskaddedit.attributes;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.style.ReplacementSpan;

public class TagSpan extends ReplacementSpan {


    /**
     * Defaults, always replaced by the constructor's arguments.
     */
    int backgroundColor = 0xff000000;
    int radius = 14;

    public TagSpan(int color, int radius){
        this.backgroundColor = color;
        this.radius = radius;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fontMetricsInt) {
        return Math.round(measureText(paint, text, start, end));
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        RectF oval = new RectF(x, top+1, x+measureText(paint, text, start, end)+6, bottom-1);
        paint.setColor(this.backgroundColor);
        canvas.drawRoundRect(oval, radius, radius, paint);
        // The Paint comes from the text layout, and draw leaves its color set to opaque white.
        paint.setColor(0xffffffff);
        canvas.drawText(text, start, end, x, y, paint);
    }

    private float measureText(Paint paint, CharSequence text, int start, int end) {
        return paint.measureText(text, start, end);
    }

}
