/*
 * Gives read access to two stores: prefs is the default shared preferences, while defaultDueDate
 * and sortTypeKey read the private app_preferences file and fall back to 0 when the key is unset.
 */
package com.wellerix.todopro.data.local.helper

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import com.wellerix.todopro.TodoApp

object PrefsHelper {

    /**
     * Taken once, when the object is first touched, so the app context must exist by then.
     */
    private val context: Context = TodoApp.getContext()

    private const val PREF_NAME = "app_preferences"
    private const val DUE_DATE_KEY = "due_date"
    private const val SORT_TYPE_KEY = "sort_type"

    val prefs: SharedPreferences
        get() = PreferenceManager.getDefaultSharedPreferences(context)

    val defaultDueDate: Int
        get() {
            val prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
            return prefs.getInt(DUE_DATE_KEY, 0)
        }

    val sortTypeKey: Int
        get() {
            val prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
            return prefs.getInt(SORT_TYPE_KEY, 0)
        }
}
