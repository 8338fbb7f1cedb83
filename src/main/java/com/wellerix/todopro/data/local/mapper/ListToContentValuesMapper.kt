package com.wellerix.todopro.data.local.mapper

import android.content.ContentValues
import android.content.SharedPreferences
import android.preference.PreferenceManager
import android.util.Log
import com.wellerix.todopro.TodoApp
import com.wellerix.todopro.data.model.TodoList
import com.wellerix.todopro.data.model.smartlist.FilterGroup
import com.wellerix.todopro.data.model.smartlist.SmartList
import com.wellerix.todopro.util.Constants.Companion.COLUMN_COLOR
import com.wellerix.todopro.util.Constants.Companion.COLUMN_DEFAULT_DUE_DATE
import com.wellerix.todopro.util.Constants.Companion.COLUMN_DELETED
import com.wellerix.todopro.util.Constants.Companion.COLUMN_EXCLUDE_START_DATES
import com.wellerix.todopro.util.Constants.Companion.COLUMN_ICON_NAME
import com.wellerix.todopro.util.Constants.Companion.COLUMN_JSON_FILTER_STRING
import com.wellerix.todopro.util.Constants.Companion.COLUMN_LIST_ID
import com.wellerix.todopro.util.Constants.Companion.COLUMN_MOD_DATE
import com.wellerix.todopro.util.Constants.Companion.COLUMN_NAME
import com.wellerix.todopro.util.Constants.Companion.COLUMN_PUSH_TO_SERVER
import com.wellerix.todopro.util.Constants.Companion.COLUMN_SHOW_LIST_FOR_TASKS
import com.wellerix.todopro.util.Constants.Companion.COLUMN_SHOW_SUBTASKS
import com.wellerix.todopro.util.Constants.Companion.COLUMN_SORT_ORDER
import com.wellerix.todopro.util.Constants.Companion.COLUMN_SORT_TYPE
import com.wellerix.todopro.util.Constants.Companion.COLUMN_SYNC_ID
import com.wellerix.todopro.util.Constants.Companion.LIST_NAME_INBOX
import com.github.salomonbrys.kotson.jsonArray
import com.github.salomonbrys.kotson.jsonObject
import com.google.gson.Gson
import com.google.gson.JsonObject
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class ListToContentValuesMapper : Mapper<TodoList, ContentValues> {

    override fun map(from: TodoList): ContentValues {
        val cv = ContentValues()
        cv.put(COLUMN_LIST_ID, from.list_id)
        cv.put(COLUMN_NAME, from.name)
        cv.put(COLUMN_SYNC_ID, from.sync_id)
        cv.put(COLUMN_DELETED, from.deleted)
        cv.put(COLUMN_PUSH_TO_SERVER, from.pushToServer)
        cv.put(COLUMN_COLOR, from.color)
        cv.put(COLUMN_SORT_ORDER, from.sortOrder)
        cv.put(COLUMN_ICON_NAME, from.iconName)
        cv.put(COLUMN_SORT_TYPE, from.sortType)
        cv.put(COLUMN_DEFAULT_DUE_DATE, from.defaultDueDate)
        if (from.mod_date != null)
            // Stored as whole seconds; integer division drops the milliseconds, so 1700000000999
            // becomes 1700000000.
            cv.put(COLUMN_MOD_DATE, from.mod_date!!.time / 1000)
        if (from is SmartList) {
            var jsonArray = JSONArray()
            var m_arrayGroupFilter = jsonArray()
            var m_objectGroupFilter = jsonObject()

            // Rewrites an Inbox default list into the fixed unfiled-list id used below, matching
            // case-insensitively in its backslash-escaped form; toString() turns a null filter
            // string into the text null.
            from.jsonFilterString = from.jsonFilterString.toString().replace("\\\"defaultList\\\":\\\"Inbox\\\"", "\\\"defaultList\\\":\\\"9F6338F5-94C7-4B04-8E24-8F829UNFILED\\\"", true)
            var m_strDeafultList = ""

            // An empty default list falls back to the id saved under saveTasksFrom plus the sync
            // id, or to Inbox if none is saved; Inbox or -1 from either source becomes the
            // unfiled-list id.
            if (from.defaultList != null && from.defaultList.isEmpty()) {
                var listID = getPrefs().getString("saveTasksFrom" + from.sync_id, LIST_NAME_INBOX)
                if (listID == null) listID = ""

                m_strDeafultList = if (listID.equals("Inbox") || listID == "-1") "9F6338F5-94C7-4B04-8E24-8F829UNFILED" else listID
            } else {
                m_strDeafultList = if (from.defaultList.equals("Inbox") || from.defaultList == "-1") "9F6338F5-94C7-4B04-8E24-8F829UNFILED" else from.defaultList
            }

            //save filter into Array if it exists
            val filterString = Gson().fromJson(from.jsonFilterString, JsonObject::class.java)
            // Gson returns null for the text null, so each step below tests filterString before
            // using it.
            var m_objectCompFilter = jsonObject()
            var m_arrayExcludeList = jsonArray()

            // exclude list
            if (filterString != null && filterString.has("excludeLists")) {
                // The exclude lists are copied unchanged; without that key an empty array is
                // written.
                m_arrayExcludeList = filterString.get("excludeLists").asJsonArray
            }

            // Collect the entries of the filter groups
            if (filterString != null && filterString.has("filterGroups")) {
                val orFilters = filterString.get("filterGroups").asJsonArray
                val filterJsonString = from.jsonFilterString
                // A filter string with an empty filterGroups array leaves the group array empty.
                if (filterJsonString != null && filterJsonString.contains("\"filterGroups\":[]")) {
                    Log.i("", "")
                } else {
                    val m_objectFilter = JSONObject()
                    if (orFilters.size() > 0) {
                        for (i in 0 until orFilters.size()) {
                            jsonArray = JSONArray()
                            m_arrayGroupFilter = jsonArray()
                            var objGrps = orFilters.get(i)
                            if (objGrps != null) {
                                val strGroup = objGrps.toString()
                                // A group whose JSON text contains an empty array anywhere is
                                // skipped.
                                if (strGroup.contains("[]"))
                                    continue
                            }

                            // All groups write into one shared object, and the array is reset
                            // before each add. So filterGroups ends with at most one object
                            // holding every key seen, with later groups overwriting equal keys;
                            // for example, groups {a:1} and {b:2} give [{a:1,b:2}].
                            for (entry in objGrps.asJsonObject.entrySet()) {
                                m_arrayGroupFilter = jsonArray()
                                val jsonKey = entry.key
                                val jsonVal = entry.value
                                m_objectFilter.put(jsonKey, jsonVal)
                                jsonArray.put(m_objectFilter)
                                m_objectGroupFilter.add(jsonKey, jsonVal)
                                m_arrayGroupFilter.add(m_objectGroupFilter)
                            }
                        }
                    }
                }
            }

            // Completed Filter
            if (filterString != null && filterString.has("completedTasks")) {
                val orFilters = filterString.get("completedTasks").asJsonObject
                // Only this branch keeps completedTasks; excludeStartDates is the negation of
                // useTaskStartDates.
                m_objectCompFilter = jsonObject("sortType" to from.sortType,
                    "showListForTasks" to from.showListNames,
                    "showSubtasks" to from.showSubtasks,
                    "excludeStartDates" to !from.useTaskStartDates,
                    "excludeLists" to m_arrayExcludeList,
                    "defaultList" to m_strDeafultList,
                    "completedTasks" to orFilters,
                    "filterGroups" to m_arrayGroupFilter)
            } else {
                m_objectCompFilter = jsonObject("sortType" to from.sortType,
                    "showListForTasks" to from.showListNames,
                    "showSubtasks" to from.showSubtasks,
                    "defaultList" to m_strDeafultList,
                    "excludeStartDates" to !from.useTaskStartDates,
                    "excludeLists" to m_arrayExcludeList,
                    "filterGroups" to m_arrayGroupFilter)
            }
            // The rebuilt object replaces the stored filter, so any keys other than those listed
            // above are dropped.
            cv.put(COLUMN_JSON_FILTER_STRING, m_objectCompFilter.toString())
            // This column gets useTaskStartDates as it is, unlike the negated excludeStartDates in
            // the JSON.
            cv.put(COLUMN_EXCLUDE_START_DATES, from.useTaskStartDates)
            cv.put(COLUMN_SHOW_SUBTASKS, from.showSubtasks)
            cv.put(COLUMN_SHOW_LIST_FOR_TASKS, from.showListNames)
        }

        return cv
    }


    /**
     * Takes the text between the first two double quotes as the operator, so {"or":[]} gives or,
     * and parses the whole string into a FilterGroup. A string without a closing quote makes
     * substring throw, and a string that is not a JSON object throws JSONException.
     */
    @Throws(JSONException::class)
    fun attachFilter(list: SmartList, filterKeyValue: String) {
        var operator = ""
        val filter: FilterGroup
        val firstIndex = filterKeyValue.indexOf("\"", 0, false) + 1
        val secondIndex = filterKeyValue.indexOf("\"", firstIndex + 1, false)
        operator = filterKeyValue.substring(firstIndex, secondIndex)
        filter = FilterGroup(JSONObject(filterKeyValue))
    }

    /**
     * Returns the default shared preferences, the same store as PrefsHelper.prefs, not the
     * app_preferences file.
     */
    fun getPrefs(): SharedPreferences {
        return PreferenceManager.getDefaultSharedPreferences(TodoApp.getContext())
    }
}
