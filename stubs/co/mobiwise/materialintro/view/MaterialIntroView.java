// Stand-in for MaterialIntroView (co.mobiwise, not served): a one-time dimmed overlay that points the user at a view.
package co.mobiwise.materialintro.view;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import co.mobiwise.materialintro.animation.MaterialIntroListener;
import co.mobiwise.materialintro.shape.Focus;
import co.mobiwise.materialintro.shape.FocusGravity;
import co.mobiwise.materialintro.shape.ShapeType;

/** Dims the screen except a focus on the target; a tap on the focus closes it and tells the listener. Shown once per usage id. */
public class MaterialIntroView extends FrameLayout {
    private static final String PREFS = "material_intro_preferences";

    private final Rect focus = new Rect();
    private final Paint hole = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dot = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final TextView info;
    private View target;
    private FocusGravity focusGravity;
    private Focus focusType;
    private ShapeType shape;
    private int delayMillis;
    private boolean dotAnimation, fadeAnimation, performClick;
    private String usageId;
    private MaterialIntroListener listener;
    private ValueAnimator pulse;

    public MaterialIntroView(Context context) {
        super(context);
        setWillNotDraw(false);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        hole.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        dot.setColor(Color.WHITE);
        info = new TextView(context);
        info.setBackgroundColor(Color.WHITE);
        info.setTextColor(Color.BLACK);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        info.setPadding(pad, pad, pad, pad);
        info.setCompoundDrawablePadding(pad);
        addView(info, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        focus.setEmpty();
        if (target != null) {
            int[] t = new int[2], me = new int[2];
            target.getLocationInWindow(t);
            getLocationInWindow(me);
            focus.set(t[0] - me[0], t[1] - me[1], t[0] - me[0] + target.getWidth(), t[1] - me[1] + target.getHeight());
        }
        info.setY(focus.centerY() < getHeight() / 2 ? focus.bottom : Math.max(0, focus.top - info.getHeight()));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(0x99000000);
        if (shape == ShapeType.RECTANGLE) canvas.drawRect(focus, hole);
        else canvas.drawCircle(focusX(), focus.centerY(), radius(), hole);
        if (pulse != null) canvas.drawCircle(focusX(), focus.centerY(), (float) pulse.getAnimatedValue(), dot);
    }

    private float focusX() {
        return focusGravity == FocusGravity.CENTER ? focus.centerX() : focus.left + focus.width() / 6f;
    }

    private float radius() {
        return (focusType == Focus.MINIMUM ? Math.min(focus.width(), focus.height()) : Math.max(focus.width(), focus.height())) / 2f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP && (target == null || focus.contains((int) event.getX(), (int) event.getY()))) {
            if (performClick && target != null) target.performClick();
            dismiss();
        }
        return true;
    }

    private SharedPreferences prefs() {
        return getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private void show(Activity activity) {
        if (usageId != null && prefs().getBoolean(usageId, false)) return;
        activity.getWindow().getDecorView().postDelayed(() -> {
            ((ViewGroup) activity.getWindow().getDecorView()).addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            if (fadeAnimation) {
                setAlpha(0);
                animate().alpha(1);
            }
            if (dotAnimation) {
                pulse = ValueAnimator.ofFloat(8, 24);
                pulse.setRepeatCount(ValueAnimator.INFINITE);
                pulse.setRepeatMode(ValueAnimator.REVERSE);
                pulse.addUpdateListener(a -> invalidate());
                pulse.start();
            }
        }, delayMillis);
    }

    private void dismiss() {
        if (usageId != null) prefs().edit().putBoolean(usageId, true).apply();
        if (pulse != null) pulse.cancel();
        Runnable remove = () -> {
            if (getParent() != null) ((ViewGroup) getParent()).removeView(this);
            if (listener != null) listener.onUserClicked(usageId);
        };
        if (fadeAnimation) animate().alpha(0).withEndAction(remove);
        else remove.run();
    }

    public static class Builder {
        private final Activity activity;
        private final MaterialIntroView view;

        public Builder(Activity activity) {
            this.activity = activity;
            view = new MaterialIntroView(activity);
        }

        public Builder setFocusGravity(FocusGravity focusGravity) { view.focusGravity = focusGravity; return this; }
        public Builder setFocusType(Focus focusType) { view.focusType = focusType; return this; }
        public Builder setDelayMillis(int delayMillis) { view.delayMillis = delayMillis; return this; }
        public Builder enableDotAnimation(boolean enable) { view.dotAnimation = enable; return this; }
        public Builder enableFadeAnimation(boolean enable) { view.fadeAnimation = enable; return this; }
        public Builder performClick(boolean performClick) { view.performClick = performClick; return this; }
        public Builder setInfoText(CharSequence text) { view.info.setText(text); return this; }
        public Builder setTarget(View target) { view.target = target; return this; }
        public Builder setListener(MaterialIntroListener listener) { view.listener = listener; return this; }
        public Builder setUsageId(String usageId) { view.usageId = usageId; return this; }
        public Builder setShape(ShapeType shape) { view.shape = shape; return this; }

        public Builder enableIcon(boolean enable) {
            view.info.setCompoundDrawablesWithIntrinsicBounds(enable ? android.R.drawable.ic_dialog_info : 0, 0, 0, 0);
            return this;
        }

        public MaterialIntroView show() {
            view.show(activity);
            return view;
        }
    }
}
