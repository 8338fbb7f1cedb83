/*
 * Gives the widget host a new MyWidgetRemoteViewsFactory, built on the application context, each
 * time a factory is requested.
 */
package com.wellerix.todopro.widget2;

import android.content.Intent;
import android.util.Log;
import android.widget.RemoteViewsService;

public class MyWidgetRemoteViewsService extends RemoteViewsService {
    private static final String TAG = "WidgetService";

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        Log.d(TAG, "onGetViewFactory: Service called");
        return new MyWidgetRemoteViewsFactory(this.getApplicationContext());
    }
}
