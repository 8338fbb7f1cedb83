/*
 * Draws an on/off switch itself on top of CompoundButton: a rounded background track, an "on" fill
 * growing from the left edge, and a circular knob with a shadow. onSizeChanged lays out the
 * geometry for the current state without animation, while a checked-state change starts a MoveTo
 * runnable that moves buttonX every 16 ms through a Handler and redraws until the knob reaches its
 * target. setChecked is ignored while such an animation is still running. The view registers
 * itself as its own CompoundButton listener to drive the animation and forwards each change to the
 * separate checkChangedListener.
 */
package com.wellerix.todopro.ui.settings;

import android.content.Context;
import android.content.res.Resources.Theme;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;

import androidx.core.content.ContextCompat;

import com.wellerix.todopro.R;

public class ToggleSwitch extends CompoundButton implements CompoundButton.OnCheckedChangeListener {


	private Paint onPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
	private Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
	private Paint buttonPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
	private RectF backgroundRectangle = new RectF();
	private RectF onRectangle = new RectF();
	/**
	 * Knob center x, shared by layoutViews, the MoveTo animation and onDraw.
	 */
	float buttonX;
	private float viewWidth, viewHeight;

	private MoveTo moveTo;
	/**
	 * Separate from the CompoundButton listener slot, which this view occupies itself; calling
	 * setOnCheckedChangeListener from outside would replace the animation hook.
	 */
	CompoundButton.OnCheckedChangeListener checkChangedListener;


	/**
	 * Unlike the other constructors this one does not call initPaint, so no colors, shadow or
	 * self-listener are set up.
	 */
	public ToggleSwitch(Context context) {
		super(context);
	}

	public ToggleSwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
		Theme theme = context.getTheme();
		TypedArray typedArray = theme.obtainStyledAttributes(attrs, R.styleable.ToggleSwitch, 0, 0);
		initPaint(context, typedArray);
	}

	public ToggleSwitch(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		Theme theme = context.getTheme();
		TypedArray typedArray = theme.obtainStyledAttributes(attrs, R.styleable.ToggleSwitch, defStyle, 0);
		initPaint(context, typedArray);
	}


	/**
	 * Colors come from ToggleSwitch attributes, falling back to the accent color, dark grey and
	 * white.
	 */
	void initPaint(Context context, TypedArray typedArray) {
		setOnCheckedChangeListener(this);

		int color = ContextCompat.getColor(context, R.color.colorAccent);
		int backgroundColor = ContextCompat.getColor(context, R.color.darkGrey);
		int buttonColor = Color.WHITE;

		if(typedArray != null) {
			try {
				// styleable indices: 2 = on color, 0 = background, 1 = button
				color = typedArray.getColor(2, color);
				backgroundColor = typedArray.getColor(0, backgroundColor);
				buttonColor = typedArray.getColor(1, buttonColor);

			} finally {
				// Recycled in finally so the TypedArray is released even if reading a color
				// throws.
				typedArray.recycle();
			}
		}

		onPaint.setColor(color);
		onPaint.setStyle(Paint.Style.FILL);

		backgroundPaint.setColor(backgroundColor);
		backgroundPaint.setStyle(Paint.Style.FILL);

		buttonPaint.setColor(buttonColor);
		buttonPaint.setStyle(Paint.Style.FILL);

		buttonPaint.setShadowLayer(1.0f, 0.0f, 0.0f, Color.BLACK);

		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Shadow layers on shapes are only rendered with a software layer when hardware
            // acceleration is on, so this view switches to one.
            setLayerType(View.LAYER_TYPE_SOFTWARE, buttonPaint);
        }
	}

	public void setCheckChangedListener(CompoundButton.OnCheckedChangeListener checkChangedListener) {
        this.checkChangedListener = checkChangedListener;
    }

	@Override
	protected void onDraw(Canvas canvas) {
		// background
		canvas.drawRoundRect(backgroundRectangle, viewHeight / 2, viewHeight / 2, backgroundPaint);

		// left side / on side
		float roundedness = Math.min(onRectangle.right, onRectangle.bottom) / 2;
		// Radius is half of the smaller of width and height, so the fill stays pill-shaped while
		// it is still narrower than tall.
		canvas.drawRoundRect(onRectangle, roundedness, roundedness, onPaint);

		// button
		canvas.drawCircle(buttonX, viewHeight / 2, (viewHeight / 2) - 1, buttonPaint);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		viewWidth = w;
		viewHeight = h;
		// Snaps to the current state without animating, e.g. for the first layout.
		layoutViews(isChecked());
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Before the first size pass there is no geometry, so the state changes with no animation.
		if(viewWidth > 0 && viewHeight > 0) {
			// For width 100 and height 40 the knob center goes to 80 when checked and 20 when
			// unchecked.
			float destX = isChecked ? viewWidth - viewHeight / 2 : viewHeight / 2;
			// 100 ms is 6.25 frames of 16 ms, so moving from 20 to 80 advances 9.6 px per frame.
			moveTo = new MoveTo(destX, 100);
			moveTo.step();
		}

		if(checkChangedListener != null) {
            checkChangedListener.onCheckedChanged(this, isChecked);
        }
	}

	@Override
	public void setChecked(boolean checked) {
		// While an animation is running, new check requests are dropped, so the drawn state cannot
		// fall out of step with isChecked.
		if(moveTo == null || moveTo.isOnTarget()) {
            super.setChecked(checked);
        }
	}

	private void layoutViews(boolean isChecked) {
		backgroundRectangle.set(0, 0, viewWidth, viewHeight);


		// Unchecked, the fill spans only the knob's square at the left; checked, it spans the full
		// width.
		float onRight = isChecked ? viewWidth  : viewHeight;

		buttonX = (isChecked ? viewWidth - (viewHeight / 2) : (viewHeight / 2));


		onRectangle.set(0, 0, onRight, viewHeight);
	}

	private class MoveTo implements Runnable {
		boolean switchingOn;
		float target;
		float increment;
		Handler handler = new Handler();

		public MoveTo(float target, float durationMs) {
			this.target = target;

			// Fixes the direction once, so isOnTarget knows whether overshooting means above or
			// below target.
			switchingOn = buttonX < target;
			float distance = target - buttonX;
			float frames = durationMs / 16;
			increment = distance / frames;
		}

		@Override
		public void run() {
			buttonX += increment;
			// The fill's right edge follows the knob's right edge (center plus radius).
			onRectangle.right = buttonX  + (viewHeight / 2);
			// isOnTarget both tests and snaps the knob, so the last frame lands exactly on target.
			if(!isOnTarget()) {
                step();
            }
			invalidate();
		}

		public void step() {
			// 16 ms between frames gives roughly 60 frames per second.
			handler.postDelayed(this, 16);
		}

		public boolean isOnTarget() {
			boolean onTarget = (switchingOn)
					? buttonX >= this.target
					: buttonX <= this.target;
			if(onTarget) {
				// Snapping removes the overshoot, e.g. 20 + 7 × 9.6 = 87.2 is clamped back to 80.
				buttonX = target;
                onRectangle.right =  buttonX + (viewHeight / 2);
			}
			return onTarget;
		}
	}
}
