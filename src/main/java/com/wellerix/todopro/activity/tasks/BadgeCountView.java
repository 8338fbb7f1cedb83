/*
 * Draws a compact pill-shaped badge showing one or two counts: an optional "alt" segment on the
 * left and a main segment that ends in a rounded right cap. onMeasure sizes the view from the text
 * width of each number, and onDraw lays the segments out left to right inside that measured width.
 * Both passes share one Paint, which altBadgeWidth and badgeWidth reset, so the paint is always
 * reconfigured after a width is measured. A zero count hides its segment, and when both counts are
 * zero the view measures to nothing.
 */
package com.wellerix.todopro.activity.tasks;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.wellerix.todopro.R;

public class BadgeCountView extends View {

    /**
     * Scratch paint shared by measuring and drawing; every use starts with reset(), so no setting
     * carries over from an earlier step.
     */
    private Paint badgePaint;
    private Rect textBounds;
    private Path badgePath;
    private RectF badgeRect;

    /**
     * Zero means the segment is not drawn; the alt segment, when present, sits to the left of the
     * main one.
     */
    private int badgeNumber;
    private int altBadgeNumber;
    /**
     * Chooses which of the two colour sets onDraw uses; the constructor starts it at false.
     */
    private Boolean highlighted;

    private int badgeColor;
    private int highlightedBadgeColor;
    private int badgeNumberColor;
    private int highlightedBadgeNumberColor;

    private int altBadgeColor;
    private int highlightedAltBadgeColor;
    private int altBadgeNumberColor;
    private int highlightedAltBadgeNumberColor;

    /**
     * Pixel sizes read once from dimension resources when the view is built; they fix the height,
     * padding, minimum widths and cap geometry.
     */
    private int badgeCountFontSize = getResources().getDimensionPixelSize(R.dimen.badge_font_size);
    private int badgeCountHeight  = getResources().getDimensionPixelSize(R.dimen.badge_count_height);
    private int badgeCountNumberPadding = getResources().getDimensionPixelSize(R.dimen.badge_count_number_padding);
    private int BadgeCountTextVertOffset = getResources().getDimensionPixelSize(R.dimen.badge_count_text_vert_offset);
    private int BadgeCountAltMinWidth = getResources().getDimensionPixelSize(R.dimen.badge_count_alt_min_width);
    private int BadgeCountMinWidth = getResources().getDimensionPixelSize(R.dimen.badge_count_min_width);
    private float BadgeCountStrokeWidth = getResources().getDimensionPixelSize(R.dimen.badge_count_stroke_width);
    private float BadgeCountRoundedCorner = getResources().getDimensionPixelSize(R.dimen.badge_count_rounded_corner);
    private float BadgeArchSize = getResources().getDimensionPixelSize(R.dimen.badge_count_arch_size);
    private float BadgeArchWidth = getResources().getDimensionPixelSize(R.dimen.badge_count_arch_width);
    

    public BadgeCountView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.setBadgeNumber(0);
        this.setAltBadgeNumber(0);
        this.setHighlighted(false);

        this.setBadgeColor(Color.argb(255, 142, 142 ,142));
        this.setHighlightedBadgeColor(Color.WHITE);
        this.setBadgeNumberColor(Color.WHITE);
        this.setHighlightedBadgeNumberColor(Color.BLUE);

        this.setAltBadgeColor(Color.argb(255, 192,45,12));
        this.setHighlightedAltBadgeColor(Color.WHITE);
        this.setAltBadgeNumberColor(Color.WHITE);
        this.setHighlightedAltBadgeNumberColor(Color.BLUE);

        // Created once and reused on every measure and draw rather than allocated per frame.
        badgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textBounds = new Rect();
        badgePath = new Path();
        badgeRect = new RectF();

        // Start with three-digit numbers so the view is sized to hold them
        this.setBadgeNumber(200);
        this.setAltBadgeNumber(200);
    }

    /**
     * requestLayout makes onMeasure run again, because a number with more digits needs a wider
     * badge.
     */
    public void setBadgeNumber(int number) {
        badgeNumber = number;
        requestLayout();
    }

    public void setAltBadgeNumber(int number) {
        altBadgeNumber = number;
        requestLayout();
    }

    public Boolean highlighted() {
        return highlighted;
    }

    /**
     * Only stores the flag; the other colour set shows up on the next draw.
     */
    public void setHighlighted(Boolean shouldHighlight) {
        highlighted = shouldHighlight;
    }

    /**
     * The colour setters only store values, which onDraw reads on its next pass.
     */
    public void setBadgeColor(int color) {
        badgeColor = color;
    }
    public void setHighlightedBadgeColor(int color) {
        highlightedBadgeColor = color;
    }
    public void setBadgeNumberColor(int color) {
        badgeNumberColor = color;
    }
    public void setHighlightedBadgeNumberColor(int color) {
        highlightedBadgeNumberColor = color;
    }

    public void setAltBadgeColor(int color) {
        altBadgeColor = color;
    }
    public void setHighlightedAltBadgeColor(int color) {
        highlightedAltBadgeColor = color;
    }
    public void setAltBadgeNumberColor(int color) {
        altBadgeNumberColor = color;
    }
    public void setHighlightedAltBadgeNumberColor(int color) {
        highlightedAltBadgeNumberColor = color;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // The measure specs are ignored: with no counts the view takes no space; otherwise it uses
        // the fixed badge height and a width built from the text.
        if (badgeNumber == 0 && altBadgeNumber == 0) {
            setMeasuredDimension(0, 0);
        }
        else {
            int width = 0;
            int altWidth = this.altBadgeWidth();
            int badgeWidth = this.badgeWidth();
            
            // For example, an alt width of 30 and a main width of 40 give 70; with no alt count
            // only the main width is used.
            if (altWidth > 0)
                width = altWidth + badgeWidth;
            else 
                width = badgeWidth;

            setMeasuredDimension(width, badgeCountHeight);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int drawBadgeColor;
        int drawAltBadgeColor;
        int drawNumberColor;
        int drawAltNumberColor;

        if (highlighted) {
            drawBadgeColor = highlightedBadgeColor;
            drawAltBadgeColor = highlightedAltBadgeColor;
            drawNumberColor = highlightedBadgeNumberColor;
            drawAltNumberColor = highlightedAltBadgeNumberColor;
        }
        else {
            drawBadgeColor = badgeColor;
            drawAltBadgeColor = altBadgeColor;
            drawNumberColor = badgeNumberColor;
            drawAltNumberColor = altBadgeNumberColor;
        }

        // Drawing uses the laid-out size, which normally matches the width computed in onMeasure.
        int fullWidth = this.getWidth();
        int fullHeight = this.getHeight();
        int xPos = 0;
        int yPos = 0;
        // Draw alt badge if needed
        if (altBadgeNumber > 0) {

            // The left cap comes from a half-oval: the arc starts at 90 degrees and sweeps 180
            // inside a box BadgeArchSize wide, then a rectangle from BadgeArchWidth to altWidth-1
            // fills the body, leaving the alt segment square on its right edge.
            int altWidth = this.altBadgeWidth();
            badgePath.reset();
            badgeRect.set(xPos, yPos, BadgeArchSize, fullHeight);
            badgePath.arcTo(badgeRect, 90, 180);
            badgePath.close();
            badgeRect.set(xPos + BadgeArchWidth, yPos, altWidth-1, fullHeight);
            badgePath.addRect(badgeRect, Path.Direction.CW);
            badgePaint.reset();
            badgePaint.setStyle(Paint.Style.FILL);
            badgePaint.setColor(drawAltBadgeColor);
            badgePaint.setAntiAlias(true);  
            canvas.drawPath(this.badgePath, this.badgePaint);

            // With centre alignment the text x is the middle of the alt segment, e.g. altWidth 31
            // gives 16; the baseline sits BadgeCountTextVertOffset above the bottom edge.
            xPos = (int)(float)Math.round(altWidth * 0.5);
            badgePaint.reset();
            badgePaint.setStyle(Paint.Style.FILL);
            badgePaint.setColor(drawAltNumberColor);  
            badgePaint.setTextAlign(Paint.Align.CENTER); 
            badgePaint.setTextSize(badgeCountFontSize);
            badgePaint.setTypeface(Typeface.DEFAULT_BOLD);
            badgePaint.setAntiAlias(true); 
            canvas.drawText(String.valueOf(altBadgeNumber), xPos, fullHeight - BadgeCountTextVertOffset, badgePaint);

            // The main segment starts one pixel past the alt width, leaving a small gap between
            // the two colours.
            xPos = altBadgeWidth() + 1;
        }
        // A zero main count has no segment of its own (badgeWidth gives it no room).
        if (badgeNumber == 0)
            return;

        // Draw Badge
        badgePath.reset();
        // The main segment gets its own rounded left cap only when it is alone; after an alt
        // segment it begins square at xPos.
        if (altBadgeNumber == 0) { // First one
            badgeRect.set(xPos, yPos, xPos + BadgeArchSize, fullHeight);
            badgePath.arcTo(badgeRect, 90, 180);
            badgePath.close();
            badgeRect.set(xPos + BadgeArchWidth, yPos, fullWidth - BadgeArchWidth, fullHeight);
        }
        else { // right one
            badgeRect.set(xPos, yPos, fullWidth - BadgeArchWidth, fullHeight);
        }
        badgePath.addRect(badgeRect, Path.Direction.CW);
        // The right cap is always drawn: a 180-degree arc from -90 degrees in the last
        // BadgeArchSize pixels of the width rounds off the end.
        badgeRect.set(fullWidth-BadgeArchSize, yPos, fullWidth, fullHeight);
        badgePath.arcTo(badgeRect, -90, 180);
        badgePath.close();
        badgePaint.reset();
        badgePaint.setStyle(Paint.Style.FILL);
        badgePaint.setColor(drawBadgeColor);
        badgePaint.setAntiAlias(true); 
        canvas.drawPath(this.badgePath, this.badgePaint);

        // Centres the number in the span left for the main segment: with fullWidth 70 and xPos 31
        // the offset is round(19.5) = 20, so the text is centred at x = 51.
        float numberCenterOffset = Math.round((float)((fullWidth-xPos)*0.5));
        xPos = (int)(xPos + numberCenterOffset);
        badgePaint.reset();
        badgePaint.setStyle(Paint.Style.FILL);
        badgePaint.setColor(drawNumberColor);  
        badgePaint.setTextAlign(Paint.Align.CENTER); 
        badgePaint.setTextSize(badgeCountFontSize);
        badgePaint.setTypeface(Typeface.DEFAULT_BOLD);
        badgePaint.setAntiAlias(true); 
        canvas.drawText(String.valueOf(badgeNumber), xPos, fullHeight - BadgeCountTextVertOffset, badgePaint);
    }

    /**
     * Width of the alt segment: the bold text bounds plus padding on both sides, raised to
     * BadgeCountAltMinWidth, and zero when there is no alt count. For example, 15px of text with
     * 4px padding gives 23, which becomes the minimum width if that is larger.
     */
    private int altBadgeWidth() {
        int altWidth = 0;
        if (altBadgeNumber == 0) {
            altWidth = 0;
        }
        else {
            badgePaint.reset();
            badgePaint.setTypeface(Typeface.DEFAULT_BOLD);
            badgePaint.setTextSize(this.badgeCountFontSize);
            String badgeCountString;
            badgeCountString = String.valueOf(altBadgeNumber);
            badgePaint.getTextBounds(badgeCountString, 0, badgeCountString.length(), textBounds);  
            altWidth = textBounds.width() + badgeCountNumberPadding*2;
            if (altWidth < BadgeCountAltMinWidth)
                altWidth = BadgeCountAltMinWidth;            
        }
        return altWidth;
    }

    /**
     * Same rule as altBadgeWidth but floored at BadgeCountMinWidth, so even a one-digit main count
     * keeps a set width.
     */
    private int badgeWidth() {
        int badgeWidth = 0;
        if (badgeNumber == 0) {
            badgeWidth = 0;
        }
        else {
            badgePaint.reset();
            badgePaint.setTypeface(Typeface.DEFAULT_BOLD);
            badgePaint.setTextSize(this.badgeCountFontSize);
            String badgeCountString;
            badgeCountString = String.valueOf(badgeNumber);
            badgePaint.getTextBounds(badgeCountString, 0, badgeCountString.length(), textBounds);  
            badgeWidth = textBounds.width() + badgeCountNumberPadding*2;
            if (badgeWidth < BadgeCountMinWidth)
                badgeWidth = BadgeCountMinWidth;            
        }
        return badgeWidth;
    }



}
