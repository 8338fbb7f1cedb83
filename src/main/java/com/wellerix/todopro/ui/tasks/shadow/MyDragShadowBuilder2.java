package com.wellerix.todopro.ui.tasks.shadow;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.view.View;

/**
 * Drag shadow for tasks dragged onto the calendar: a rounded label in the list colour with a
 * short white text ("3 Tasks", or the date under the finger), held at its centre.
 */
public class MyDragShadowBuilder2 extends View.DragShadowBuilder {

    private final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final String label;
    private final float pad;

    public MyDragShadowBuilder2(View view, float color, String label) {
        super(view);
        this.label = label == null ? "" : label;
        float density = view.getResources().getDisplayMetrics().density;
        pad = 12 * density;
        fill.setColor((int) color);
        text.setColor(Color.WHITE);
        text.setTextSize(16 * density);
        text.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    public void onProvideShadowMetrics(Point outShadowSize, Point outShadowTouchPoint) {
        int width = (int) (text.measureText(label) + 2 * pad);
        int height = (int) (text.getTextSize() + 2 * pad);
        outShadowSize.set(width, height);
        outShadowTouchPoint.set(width / 2, height / 2);
    }

    @Override
    public void onDrawShadow(Canvas canvas) {
        float w = canvas.getWidth(), h = canvas.getHeight();
        canvas.drawRoundRect(new RectF(0, 0, w, h), pad, pad, fill);
        canvas.drawText(label, w / 2, h / 2 - (text.descent() + text.ascent()) / 2, text);
    }
}
