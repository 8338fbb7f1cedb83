/*
 * A bitmap drawable that paints a translucent colored bar behind its bitmap. The bar runs from the
 * left offset to the right offset and from the top edge down to the bottom offset, all taken in
 * pixels from dimension resources. setColor keeps the RGB of the given color and fixes alpha at
 * 150. draw fills the bar first and then lets the bitmap paint over it.
 */
package com.wellerix.todopro.activity.tasks;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.wellerix.todopro.R;

public class TodoListDrawable extends BitmapDrawable {
    private Paint listPaint;
    /**
     * Starts as opaque green until setColor is called.
     */
    private int listColor;
    private int left = 0;
    private int right = 0;
    private int bottom = 0;

    public TodoListDrawable(Resources res, Bitmap bitmap) {
        super(res, bitmap);
        
        listPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        listColor = Color.GREEN;
        
        // The offsets are rounded to whole pixels and fixed at construction; they are canvas
        // coordinates, not offsets from the drawable bounds.
        left = res.getDimensionPixelSize(R.dimen.list_color_offset_left);
        right = res.getDimensionPixelSize(R.dimen.list_color_offset_right);
        bottom = res.getDimensionPixelSize(R.dimen.list_color_offset_bottom);
    }

    /**
     * The resource must load as a BitmapDrawable, since the cast throws ClassCastException for any
     * other drawable type.
     */
    public static TodoListDrawable makeTodoListDrawable(Resources res, int resourceId) {
        Drawable tmpDrawable = res.getDrawable(resourceId);
        Bitmap theBitmap = ((BitmapDrawable) tmpDrawable).getBitmap();
        return new TodoListDrawable(res, theBitmap);
    }

    public void setColor(int color) {
        int red   = Color.red(color);
        int green = Color.green(color);
        int blue  = Color.blue(color);
        
        // Any alpha in the input is dropped: 0xFF2060A0 becomes 0x962060A0, since 150 is 0x96.
        listColor = Color.argb(150, red, green, blue);
    }

    @Override
    public void draw(Canvas canvas) {
        listPaint.setStyle(Paint.Style.FILL);
        listPaint.setColor(listColor);
        
        // The bar is drawn before super.draw, so the bitmap's opaque pixels cover it.
        canvas.drawRect(left, 0, right, bottom, listPaint);
        super.draw(canvas);
    }
}
