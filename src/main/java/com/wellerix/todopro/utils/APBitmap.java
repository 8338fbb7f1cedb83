package com.wellerix.todopro.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

/** Bitmap helpers of the older classes. */
public final class APBitmap {

	private APBitmap() {
	}

	/** The drawable's shape painted in one colour; null when the resource is no bitmap. */
	public static Bitmap colorizeBitmpFromResource(Resources res, int drawableId, int color) {
		Bitmap source = BitmapFactory.decodeResource(res, drawableId);
		if (source == null) return null;
		Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
		Paint paint = new Paint();
		paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
		new Canvas(result).drawBitmap(source, 0, 0, paint);
		return result;
	}
}
