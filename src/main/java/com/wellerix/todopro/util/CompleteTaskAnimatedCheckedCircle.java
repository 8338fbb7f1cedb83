package com.wellerix.todopro.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * The completion circle of a task row: an empty ring for an open task, a ring with a check mark
 * for a done one. Tapping plays the check mark in and reports completion only when the animation
 * has run out, so a second tap (cancelAnimation) can still undo it. The ring takes the view's
 * colour filter (the list colour). In edit mode the adapters put their own images in instead.
 */
public class CompleteTaskAnimatedCheckedCircle extends AppCompatImageView {

    public interface AnimationCallbacks {
        void animationComplete();

        void animationPlaySound();
    }

    private static final long DURATION = 1000;

    private final CheckDrawable circle = new CheckDrawable();
    private ValueAnimator animator;
    private boolean checked;
    private boolean itemClicked;

    public CompleteTaskAnimatedCheckedCircle(Context context) {
        this(context, null);
    }

    public CompleteTaskAnimatedCheckedCircle(Context context, AttributeSet attrs) {
        super(context, attrs);
        circle.stroke = 2 * getResources().getDisplayMetrics().density;
    }

    /** Selection state in edit mode. */
    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isChecked() {
        return checked;
    }

    /** True while a completion animation is running. */
    public boolean isItemClicked() {
        return itemClicked;
    }

    /** Shows the done or open state at once, stopping any running animation. */
    public void drawWithoutAnimation(boolean complete) {
        stop();
        circle.progress = complete ? 1f : 0f;
        setImageDrawable(circle);
        circle.invalidateSelf();
    }

    /** Plays the check mark in; animationComplete follows when it has run out. */
    public void startAnimation(final AnimationCallbacks callbacks, boolean playSound) {
        stop();
        setImageDrawable(circle);
        itemClicked = true;
        if (playSound) callbacks.animationPlaySound();
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(DURATION);
        animator.addUpdateListener(a -> {
            // the mark is drawn in the first third; the rest leaves time to take the tap back
            circle.progress = Math.min(1f, 3 * (float) a.getAnimatedValue());
            circle.invalidateSelf();
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animator = null;
                itemClicked = false;
                callbacks.animationComplete();
            }
        });
        animator.start();
    }

    /** Stops a running animation without completing; the circle shows the open state. */
    public void cancelAnimation() {
        stop();
        circle.progress = 0f;
        circle.invalidateSelf();
    }

    private void stop() {
        itemClicked = false;
        if (animator != null) {
            animator.removeAllListeners();
            animator.cancel();
            animator = null;
        }
    }

    private static class CheckDrawable extends Drawable {
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        final Path check = new Path();
        float stroke;
        float progress;

        CheckDrawable() {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setColor(Color.GRAY);
        }

        @Override
        public void draw(Canvas canvas) {
            Rect b = getBounds();
            float r = (Math.min(b.width(), b.height()) - stroke) / 2 - stroke;
            if (r <= 0) return;
            float cx = b.exactCenterX(), cy = b.exactCenterY();
            paint.setStrokeWidth(stroke);
            canvas.drawCircle(cx, cy, r, paint);
            if (progress <= 0) return;
            // the check runs down the short leg, then up the long one
            float x0 = cx - r * 0.45f, y0 = cy, x1 = cx - r * 0.1f, y1 = cy + r * 0.35f, x2 = cx + r * 0.5f, y2 = cy - r * 0.35f;
            check.reset();
            check.moveTo(x0, y0);
            float first = Math.min(1f, progress / 0.35f);
            check.lineTo(x0 + (x1 - x0) * first, y0 + (y1 - y0) * first);
            if (progress > 0.35f) {
                float second = (progress - 0.35f) / 0.65f;
                check.lineTo(x1 + (x2 - x1) * second, y1 + (y2 - y1) * second);
            }
            paint.setStrokeWidth(stroke * 1.5f);
            canvas.drawPath(check, paint);
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
