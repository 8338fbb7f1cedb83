// Stand-in for hannesdorfmann's SwipeBack (not served): a swipe from the activity's left edge goes back.
package com.hannesdorfmann.swipeback;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/** Wraps the window's content; a drag that starts within the bezel slides it right, past a third of the width it goes back. */
public class SwipeBack extends FrameLayout {
    public static final int TOUCH_MODE_BEZEL = 1;

    private final Activity activity;
    private final FrameLayout content;
    private View swipeBackView;
    private int bezelSize;
    private int touchMode;
    private float downX;
    private boolean fromBezel;

    private SwipeBack(Activity activity) {
        super(activity);
        this.activity = activity;
        content = new FrameLayout(activity);
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public static SwipeBack attach(Activity activity, Position position) {
        SwipeBack swipeBack = new SwipeBack(activity);
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View windowContent = decor.getChildAt(0);
        decor.removeView(windowContent);
        swipeBack.content.addView(windowContent);
        decor.addView(swipeBack, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        return swipeBack;
    }

    public SwipeBack setSwipeBackView(int layoutResId) {
        if (swipeBackView != null) removeView(swipeBackView);
        swipeBackView = LayoutInflater.from(getContext()).inflate(layoutResId, this, false);
        swipeBackView.setVisibility(INVISIBLE);
        addView(swipeBackView, 0);
        return this;
    }

    public SwipeBack setTouchBezelSize(int size) {
        bezelSize = size;
        return this;
    }

    public SwipeBack setTouchMode(int mode) {
        touchMode = mode;
        return this;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            fromBezel = touchMode == TOUCH_MODE_BEZEL && downX <= bezelSize;
        }
        return fromBezel && ev.getActionMasked() == MotionEvent.ACTION_MOVE
                && ev.getX() - downX > ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!fromBezel) return super.onTouchEvent(ev);
        float dx = Math.max(0, ev.getX() - downX);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                content.setTranslationX(dx);
                if (swipeBackView != null) swipeBackView.setVisibility(VISIBLE);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                fromBezel = false;
                content.animate().translationX(0);
                if (swipeBackView != null) swipeBackView.setVisibility(INVISIBLE);
                if (ev.getActionMasked() == MotionEvent.ACTION_UP && dx > getWidth() / 3f) activity.onBackPressed();
                break;
        }
        return true;
    }
}
