package com.wellerix.todopro.data.diagnostic;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Intent whose action is set together with an explicit target component.
 */
public class ActionIntent extends Intent {
	public ActionIntent(String action, Context context, Class<?> class1) {
		super(context, class1);
		// Intent(Context, Class) has no action parameter, so it is set here.
		setAction(action);
	}

	public ActionIntent(String action, Uri uri, Context packageContext, Class<?> cls) {
		super(action, uri, packageContext, cls);
	}

	public ActionIntent(String action, Uri uri) {
		super(action, uri);
	}

	public ActionIntent(String action) {
		super(action);
	}
}
