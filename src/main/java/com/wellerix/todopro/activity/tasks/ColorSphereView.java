/*
 * Draws a coloured circle: a translucent fill of the chosen colour, outlined by a slightly darker
 * ring. setColor derives both colours at once and asks for a redraw, and onDraw paints the fill
 * and then the ring around the same centre and radius.
 */
package com.wellerix.todopro.activity.tasks;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.wellerix.todopro.R;

public class ColorSphereView extends View {
    private int innerColor;
    private int ringColor;
    private Paint spherePaint;
    private int radiusOffset;
    private int strokeWidth;

    public ColorSphereView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setColor(Color.LTGRAY);
        spherePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        radiusOffset = getResources().getDimensionPixelSize(R.dimen.color_sphere_radius_offset);
        strokeWidth = getResources().getDimensionPixelSize(R.dimen.color_sphere_stroke_width);
    }

    /**
     * The fill keeps the RGB at alpha 120; the ring darkens each channel by 20, clamped at 0, and
     * keeps the original alpha. For example, (100, 10, 200) gives a ring of (80, 0, 180).
     */
    public void setColor(int color) {
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        int alpha = Color.alpha(color);
        innerColor = Color.argb(120, red, green, blue);
        red = red-20;
        if (red < 0) red = 0;
        green = green-20;
        if (green < 0) green = 0;
        blue = blue-20;
        if (blue < 0) blue = 0;
        ringColor = Color.argb(alpha,red, green, blue);
        this.invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        spherePaint.setStyle(Paint.Style.FILL);
        spherePaint.setColor(innerColor);
        // Centred in the view, with a radius of half the measured width minus radiusOffset, so the
        // height is not used; the ring is stroked over the same circle so it straddles the fill's
        // edge.
        canvas.drawCircle(this.getMeasuredWidth()/2, this.getMeasuredHeight()/2, (float)(this.getMeasuredWidth()/2)-radiusOffset, spherePaint);
        spherePaint.setStyle(Paint.Style.STROKE);
        spherePaint.setStrokeWidth(strokeWidth);
        spherePaint.setColor(ringColor);
        canvas.drawCircle(this.getMeasuredWidth()/2, this.getMeasuredHeight()/2, (float)(this.getMeasuredWidth()/2)-radiusOffset, spherePaint);
    }
}
