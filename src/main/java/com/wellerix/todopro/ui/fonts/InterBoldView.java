package com.wellerix.todopro.ui.fonts;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import io.github.inflationx.calligraphy3.TypefaceUtils;

/**
 * A TextView set in Inter Bold (assets/fonts/Inter-Bold.ttf). The face is loaded through
 * Calligraphy's cache, so the app-wide default font does not replace it.
 */
public class InterBoldView extends AppCompatTextView {

    public InterBoldView(Context context) {
        this(context, null);
    }

    public InterBoldView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public InterBoldView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setTypeface(TypefaceUtils.load(context.getAssets(), "fonts/Inter-Bold.ttf"));
    }
}
