package com.wellerix.todopro;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.widget.RemoteViews;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * Robolectric's AppWidgetManager made to act as a device's (robolectric.properties names it): an
 * update for a widget id that no home screen holds, such as the id 0 the app sends, is dropped;
 * one addressed to a provider reaches each of its widgets.
 */
@Implements(AppWidgetManager.class)
public class DeviceAppWidgetManager extends ShadowAppWidgetManager {

    @Implementation
    protected void updateAppWidget(ComponentName provider, RemoteViews views) {
        updateAppWidget(getAppWidgetIds(provider), views);
    }

    @Implementation
    @Override
    protected void updateAppWidget(int appWidgetId, RemoteViews views) {
        try {
            Field widgets = ShadowAppWidgetManager.class.getDeclaredField("widgetInfos");
            widgets.setAccessible(true);
            if (!((Map<?, ?>) widgets.get(this)).containsKey(appWidgetId)) {
                return;
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.updateAppWidget(appWidgetId, views);
    }
}
