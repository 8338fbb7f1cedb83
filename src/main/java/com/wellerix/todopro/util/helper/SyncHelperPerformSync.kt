package com.wellerix.todopro.util.helper

import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import com.wellerix.todopro.TodoApp
import com.wellerix.todopro.TodoWidget

object SyncHelperPerformSync : (Context) -> Unit {
    override fun invoke(context: Context) {
        TodoWidget.refreshLoginScreen(TodoApp.getContext())

        val intent = Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE, null, TodoApp.getContext(), TodoWidget::class.java)
        // The broadcast carries a single widget ID, 0, in EXTRA_APPWIDGET_IDS.
        val widgetUpdate = IntArray(1)
        widgetUpdate[0] = 0
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, widgetUpdate)

        intent.putExtra("load", true)
        TodoApp.getContext()!!.sendBroadcast(intent)
    }
}
