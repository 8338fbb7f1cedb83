/*
 * Maps stored values to Android resource IDs. Icon file names are turned into drawable IDs by
 * runtime lookup by name. Due-date and sort-type codes are turned into string IDs. Codes not
 * listed are replaced by the user's saved preference and passed through the same mapping again.
 */
package com.wellerix.todopro.util

import android.content.Context
import com.wellerix.todopro.R
import com.wellerix.todopro.TodoApp
import com.wellerix.todopro.data.local.helper.PrefsHelper
import com.wellerix.todopro.data.model.TodoList

class ResourceProvider {
    fun getImageIdForIconName(context: Context, name:String):Int {
        // First try: strip ".png" and add an "img_" prefix, so "home.png" looks up "img_home".
        val id = context.resources.getIdentifier(
                "img_" + name.replace(".png", ""),
                "drawable", context.packageName)
        // getIdentifier returns 0 when nothing matches; the second try strips ".png" and turns
        // dashes into underscores, so "my-icon.png" looks up "my_icon", and it can still return 0.
        if (id == 0) {
            return context.getResources().getIdentifier(
                    name.replace(".png", "").replace("-", "_"),
                    "drawable", context.packageName)
        } else {
            return id
        }

    }

    fun getTextIdForDueDate(dueDateType: Int): Int {
        // The preference object is built on every call, even when a known code returns before
        // using it.
        val pref = WellerixPref(TodoApp.getContext())
        if (dueDateType == TodoList.defaultDueDateNone) {
            return R.string.none
        }
        else if (dueDateType == TodoList.defaultDueDateToday) {
            return R.string.today
        }
        else if (dueDateType ==TodoList.defaultDueDateTomorrow) {
            return R.string.tomorrow
        }
        else if (dueDateType ==TodoList.defaultDueDateInTwoDays) {
            return R.string.in_two_days
        }
        else if (dueDateType ==TodoList.defaultDueDateInThreeDays) {
            return R.string.in_three_days
        }
        else if (dueDateType ==TodoList.defaultDueDateInFourDays) {
            return R.string.in_four_days
        }
        else if (dueDateType ==TodoList.defaultDueDateInFiveDays) {
            return R.string.in_five_days
        }
        else if (dueDateType ==TodoList.defaultDueDateInSixDays) {
            return R.string.in_six_days
        }
        else if (dueDateType ==TodoList.defaultDueDateInOneWeek) {
            return R.string.in_one_week
        }
        else
        {
            // Unknown values fall back to the stored default due date
            return getTextIdForDueDate(pref.dueDate)
        }
    }

    fun getTextIdForSortType(type: Int): Int{
        return if (type == TodoList.sortOrderAlphabetically)
            R.string.alphabetically
        else if (type == TodoList.sortOrderPriorityDateAlpha)
            R.string.priority_due_date
        else if (type == TodoList.sortOrderDatePriorityAlpha)
            R.string.due_date_priority
        else
            getTextIdForSortType(PrefsHelper.sortTypeKey)
    }

}
