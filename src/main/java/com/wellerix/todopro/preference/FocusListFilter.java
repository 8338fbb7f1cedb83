/*
 * Stores its list exclusions under the "FocusListFilter" preference key, which keeps them apart
 * from other filters.
 */
package com.wellerix.todopro.preference;

import android.content.Context;
import android.util.AttributeSet;

public class FocusListFilter extends TodoListFilter {

	public FocusListFilter(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.settingsKey = "FocusListFilter";
	}

}
