// Stand-in for akashandroid90's ImageLetterIcon (not served): an ImageView that shows its image, or else the name's letter(s) on a shape.
package com.github.akashandroid90.imageletter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

public class MaterialLetterIcon extends ImageView {
    private static final int SHAPE_CIRCLE = 0;
    private static final int SHAPE_RECT = 1;

    private final Paint shapePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint letterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int shapeType = SHAPE_CIRCLE;
    private boolean oval = true;
    private String letter;
    private boolean initials;
    private int initialsNumber = 2;

    public MaterialLetterIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        shapePaint.setColor(Color.LTGRAY);
        letterPaint.setColor(Color.WHITE);
        letterPaint.setTextAlign(Paint.Align.CENTER);
        setLetterSize(26);
    }

    public void setShapeType(int shapeType) { this.shapeType = shapeType; invalidate(); }
    public boolean isOval() { return oval; }
    public void setOval(boolean oval) { this.oval = oval; invalidate(); }
    public void setLetter(String letter) { this.letter = letter; invalidate(); }
    public void setInitials(boolean initials) { this.initials = initials; invalidate(); }
    public void setInitialsNumber(int initialsNumber) { this.initialsNumber = initialsNumber; invalidate(); }
    public int getLetterColor() { return letterPaint.getColor(); }
    public void setLetterColor(int color) { letterPaint.setColor(color); invalidate(); }

    /** Size in sp. */
    public void setLetterSize(int size) {
        letterPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, getResources().getDisplayMetrics()));
        invalidate();
    }

    /** The first letter, or with initials the first letters of up to initialsNumber words, upper-cased. */
    private String text() {
        if (letter == null || letter.trim().isEmpty()) return "";
        StringBuilder sb = new StringBuilder();
        for (String word : letter.trim().split("\\s+")) {
            if (sb.length() >= (initials ? initialsNumber : 1)) break;
            sb.appendCodePoint(word.codePointAt(0));
        }
        return sb.toString().toUpperCase();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (getDrawable() != null) {
            super.onDraw(canvas);
            return;
        }
        float w = getWidth(), h = getHeight();
        if (shapeType == SHAPE_RECT && !oval) canvas.drawRect(0, 0, w, h, shapePaint);
        else canvas.drawOval(0, 0, w, h, shapePaint);
        canvas.drawText(text(), w / 2, h / 2 - (letterPaint.descent() + letterPaint.ascent()) / 2, letterPaint);
    }
}
