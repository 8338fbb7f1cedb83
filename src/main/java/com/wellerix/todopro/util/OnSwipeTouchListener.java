package com.wellerix.todopro.util;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.daimajia.swipe.SwipeLayout;

/**
 * Turns touches on a view into tap, long-press and swipe callbacks; subclasses override the ones
 * they need. The listener consumes the touches (a click listener on the same view no longer
 * fires); a SwipeLayout row still gets them too, so it keeps opening under the finger.
 */
public class OnSwipeTouchListener implements View.OnTouchListener {

    private static final int SWIPE_DISTANCE = 100;
    private static final int SWIPE_VELOCITY = 100;

    private final GestureDetector gestureDetector;

    public OnSwipeTouchListener(Context context) {
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                onClick();
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                onLongClick();
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (e1 == null) return false;
                float dx = e2.getX() - e1.getX();
                float dy = e2.getY() - e1.getY();
                if (Math.abs(dx) > Math.abs(dy)) {
                    if (dx < -SWIPE_DISTANCE && Math.abs(velocityX) > SWIPE_VELOCITY) {
                        onSwipeLeft();
                        return true;
                    }
                } else if (dy < -SWIPE_DISTANCE && Math.abs(velocityY) > SWIPE_VELOCITY) {
                    onSwipeUp();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        if (v instanceof SwipeLayout) v.onTouchEvent(event);
        return true;
    }

    /** A quick horizontal fling to the left. */
    public void onSwipeLeft() {
    }

    /** A quick upward fling. */
    public void onSwipeUp() {
    }

    /** A single tap. */
    public void onClick() {
    }

    /** A press held until the long-press timeout. */
    public void onLongClick() {
    }
}
