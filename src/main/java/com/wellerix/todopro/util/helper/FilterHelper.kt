/*
 * Converts smart-list filters between JSON text, FilterGroup objects held by a SmartList, and
 * filter rows shown in ListSmartEditActivity. attachFilter and detachFilter both read a list's
 * groups with filterGroups(), pass them through removeFilter, and store the result with
 * setFilterGroups. removeFilter rebuilds every surviving filter as a group of its own.
 * addFilterLayouts goes the other way: it walks a saved filterGroups array and hands each group,
 * or each key of a multi-key group, to fillMoreFilter for flag, priority, assignee, text and type
 * filters or to fillFilter for date filters. Both rely on substring tests over compact JSON,
 * fillFilter also on fixed character offsets, and each adds its row through
 * activity.addFilterLayout.
 */
package com.wellerix.todopro.util.helper

import android.util.Log

import com.wellerix.todopro.R
import com.wellerix.todopro.data.model.smartlist.DateFilter
import com.wellerix.todopro.data.model.smartlist.FilterGroup
import com.wellerix.todopro.data.model.smartlist.SmartList
import com.wellerix.todopro.ui.listaddedit.smart.ListSmartEditActivity
import com.wellerix.todopro.util.APString
import com.google.gson.Gson
import com.google.gson.JsonObject

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

import org.json.JSONObject

/**
 * Holds no fields, so one instance can serve any number of calls; every method works only on its
 * arguments and on the list or activity passed in.
 */
class FilterHelper {

    /**
     * Replaces filters of the same kind as the given key/value text with one new FilterGroup built
     * from that text. The text must contain two quote marks, because the key slice below runs
     * before either try block and a failed search makes substring throw to the caller.
     */
    fun attachFilter(list: SmartList, filterKeyValue: String) {
        // The filter key is the first quoted token of the key/value text
        val indexOf = filterKeyValue.indexOf("\"")
        // The search for the closing quote starts at indexOf + 2. For {"starred":true} the opening
        // quote is at index 1, the closing one at index 9, and the key is starred.
        val filterKey = filterKeyValue.substring(indexOf + 1, filterKeyValue.indexOf("\"", indexOf + 2))
        var filterList: ArrayList<FilterGroup>
        // Only the tags key skips the quote clean-up done in the else branch; otherwise both
        // branches take the same steps in the same order.
        if(filterKey == "tags") {
            Log.i("", filterKeyValue)
            try {
                // The group is built before the old groups are read, so text that JSONObject
                // rejects jumps to the catch and setFilterGroups is never called.
                val filterGroup = FilterGroup(JSONObject(filterKeyValue))
                filterList = list.filterGroups()
                // Existing filters whose mapped key contains the new key, ignoring case, are
                // dropped, so the list keeps one filter of this kind; the survivors also come back
                // split into one-filter groups.
                filterList = removeFilter(filterList, filterKey)
                // The new group is appended after the survivors, so a replaced filter moves to the
                // end of the group order.
                filterList.add(filterGroup)
                // Only this call stores the new list, but removeFilter has already taken the
                // matching filters out of the old groups' own filter collections.
                list.setFilterGroups(filterList)
            } catch (e: Exception) {
                // The exception's message is read and discarded; nothing is logged or rethrown, so
                // the caller cannot tell that the filter was not attached.
                e.message
            }
        } else {
            try {
                // Every doubled quote pair is collapsed into one quote before parsing, so text
                // whose quotes were escaped by doubling still parses as JSON.
                val filterValue = filterKeyValue.replace("\"\"", "\"")
                val filterGroup = FilterGroup(JSONObject(filterValue))
                filterList = list.filterGroups()
                filterList = removeFilter(filterList, filterKey)
                filterList.add(filterGroup)
                list.setFilterGroups(filterList)
            } catch (e: Exception) {
                e.message
            }
        }
    }

    /**
     * Removes every filter whose mapped key contains filterNameToRemove, ignoring case, and stores
     * the rest back on the list. An empty name is contained in every key, so it clears all
     * filters, null ones included.
     */
    fun detachFilter(list: SmartList, filterNameToRemove: String) {
        var filterList: ArrayList<FilterGroup> = list.filterGroups()
        // Unlike attachFilter, nothing is appended, so the stored groups are exactly the
        // survivors, one filter per group.
        filterList = removeFilter(filterList, filterNameToRemove)
        list.setFilterGroups(filterList)
    }

    // Drops matching filters from the groups and returns the remaining filters, one group each
    private fun removeFilter(_filterList: ArrayList<FilterGroup>, filterKeyToRemove: String): ArrayList<FilterGroup> {
        // The result is a new list. The input groups are not returned, but their filter
        // collections lose the removed entries through the iterator below.
        val newFilterList = ArrayList<FilterGroup>()
        for (i in _filterList.indices) {
            val filterGroup = _filterList[i]
            // A group with no filters contributes nothing, so empty groups disappear from the
            // result.
            if (filterGroup.filters.size > 0) {
                val it = filterGroup.filters.iterator()
                while (it.hasNext()) {
                    val filter = it.next()
                    var filterKey = ""
                    var filterParamKey = ""
                    // Each filter is turned into a comparison key. A DateFilter uses its
                    // primaryKey as it is, known filter names map to fixed keys, and any other
                    // name is lowercased. A null filter or a null name leaves the key empty.
                    if (filter is DateFilter) {
                        filterKey = filter.primaryKey
                    } else if (filter != null && filter.filterName != null) {
                        if (filter.filterName.equals("TagFilter", ignoreCase = true)) {
                            filterKey = "tags"
                        } else if (filter.filterName.equals("TaskActionFilter", ignoreCase = true)) {
                            // Task action filters also get a parameter key. They match a requested
                            // key contained in taskAction, or one equal to ActionType, both
                            // ignoring case.
                            filterKey = "taskAction"
                            filterParamKey = "ActionType"
                        } else if (filter.filterName.equals("NameFilter", ignoreCase = true)) {
                            filterKey = "nameContains"
                        } else if (filter.filterName.equals("TextSearchFilter", ignoreCase = true) ||
                                filter.filterName.equals("noteContains", ignoreCase = true)) {
                            // The text search name and noteContains share one key, so one request
                            // for note-style filters removes either kind.
                            filterKey = "noteContains"
                        } else {
                            // Unknown names fall back to their lowercase form; for example,
                            // UserAssignmentFilter becomes userassignmentfilter, which the assign
                            // rule below checks.
                            filterKey = filter.filterName.lowercase()
                        }
                    }
                    Log.i("", "" + filterKey)
                    // A filter stays only when its key does not contain the requested key and its
                    // parameter key differs from it, both ignoring case. Example: detaching
                    // actionType removes a TaskActionFilter, because taskaction does not contain
                    // actiontype but ActionType equals it. Detaching task removes it as well,
                    // through taskaction.
                    if (!(filterKey.lowercase().contains(filterKeyToRemove.lowercase()) ||
                                    filterParamKey.lowercase() == filterKeyToRemove.lowercase())) {
                        // A requested key containing assign also removes the user assignment
                        // filter when that filter's key does not contain the requested text. For
                        // example, assignedTo is not part of userassignmentfilter, yet the filter
                        // is still removed here.
                        if (filterKeyToRemove.contains("assign", ignoreCase = true)) {
                            if (filterKey.equals("userassignmentfilter", ignoreCase = true)) {
                                // continue skips the copy step below, so the removed filter is not
                                // rebuilt into the result.
                                it.remove()
                                continue
                            }
                        }
                        if (filter != null) {
                            // Each kept filter becomes its own FilterGroup built from its data
                            // rendered as text, so a group that held three filters comes back as
                            // three one-filter groups. A parse failure here is not caught in this
                            // method.
                            val filterGroup_ = FilterGroup(JSONObject(filter.data.toString()))
                            newFilterList.add(filterGroup_)
                        }
                    } else {
                        // Removing through the iterator, not the collection, lets the loop go on
                        // without a ConcurrentModificationException.
                        it.remove()
                    }
                }
            }
        }
        // A null filter that did not match is left out as well, since only non-null filters are
        // copied.
        return newFilterList
    }

    /**
     * Removes whole groups in place when they hold a filter whose key contains filterKeyToRemove,
     * ignoring case, and returns the same list instance. The keys here are the DateFilter
     * primaryKey or the lowercased filter name, without the mapping removeFilter applies, so
     * TagFilter is compared as tagfilter rather than tags.
     */
    private fun removeDuplicates(_filterList: ArrayList<FilterGroup>, filterKeyToRemove: String): ArrayList<FilterGroup> {

        val it = _filterList.iterator()
        while (it.hasNext()) {
            val filterGroup = it.next()
            if (filterGroup.filters.size > 0) {
                for (filter in filterGroup.filters) {
                    var filterKey = ""
                    if (filter is DateFilter) {
                        filterKey = filter.primaryKey
                    } else if (filter.filterName != null) {
                        filterKey = filter.filterName.lowercase()
                    }
                    if (filterKey.lowercase().contains(filterKeyToRemove.lowercase())) {
                        // Removal is by group, so one matching filter takes every other filter in
                        // that group with it.
                        it.remove()
                    }
                }
            }
        }
        return _filterList
    }

    /**
     * Rebuilds the edit screen's filter rows from a saved filter string that has a top-level
     * filterGroups array. A null string, or one without that key, adds no rows. Nothing here
     * catches errors, so Gson parse errors and exceptions from fillFilter reach the caller.
     */
    fun addFilterLayouts(activity: ListSmartEditActivity, filters: String?) {
        if (filters != null) {
            val gson = Gson()
            val filter = gson.fromJson(filters, JsonObject::class.java)
            if (!filter.has("filterGroups")) {
                return
            }
            // getAsJsonArray throws if filterGroups is not an array.
            val filterGroups = filter.get("filterGroups").getAsJsonArray()
            for (item in filterGroups) {
                val resultBuilder1 = StringBuilder()
                // Appending the element to a StringBuilder yields its JSON text, which is parsed
                // back into an object so its keys can be counted.
                resultBuilder1.append(item)
                var data = resultBuilder1.toString()
                val groupObject = gson.fromJson(data, JsonObject::class.java)
                // A group with two or more keys is split up and each key is handled alone. A group
                // with one key, or one that parses to null, is handled as whole text.
                if (groupObject != null && groupObject.size() > 1) {
                    for (entry in groupObject.entrySet()) {
                        val key = entry.key
                        val value = entry.value
                        // The entry's text has the form key=value, with the key unquoted and the
                        // value as JSON. Replacing every = with : turns starred=true into
                        // starred:true. Any = inside the value is replaced too.
                        data = entry.toString()
                        data = data.replace("=", ":")
                        // Starred keys pass only the key, with the boolean value as the flag. The
                        // rebuilt text has no quote after starred, so it would not match the
                        // quoted starred test in fillMoreFilter.
                        if (key.contains("starred")) {
                            fillMoreFilter(key, activity, value.getAsBoolean())
                        } else if (!key.contains("Date")) {
                            // Every other non-date key sends the rebuilt key:value text with the
                            // flag set to false.
                            fillMoreFilter(data, activity, false)
                        }
                        // Date keys are tested apart from the chain above, so a key containing
                        // both starred and Date goes to both methods.
                        if (key.contains("Date")) {
                            // The key is capitalized by APString.capitalize and a space is put
                            // before Date, so a key such as dueDate is labelled with Date as a
                            // separate word.
                            val filterType = APString.capitalize(key)
                            fillFilter(data, filterType.replace("Date", " Date"), activity)
                        }
                    }
                } else {
                    // Here the test covers the whole group text, so Date anywhere in it, in the
                    // key or in the value, sends the group to fillFilter.
                    if (data.contains("Date")) {
                        // The key is sliced from index 2, past the opening brace and quote, up to
                        // the next quote; {"dueDate":{...}} gives dueDate. This assumes no
                        // whitespace after the brace.
                        val filterType = data.substring(2, data.indexOf("\"", 2))
                        var filterType_ = APString.capitalize(filterType)
                        filterType_ = filterType_.replace("Date", " Date")
                        fillFilter(data, filterType_, activity)
                    } else {
                        // Single-key groups keep their JSON quotes, so text such as
                        // {"starred":true} matches the quoted starred test in fillMoreFilter
                        // directly.
                        fillMoreFilter(data, activity, false)
                    }
                }
            }
        }
    }

    /**
     * Turns one non-date filter text into a row by testing substrings in a fixed order; the first
     * match wins. Order matters: text mentioning both priority and name becomes a Priority row,
     * and name is tested before note and tags. Text matching none of the tests adds no row.
     */
    fun fillMoreFilter(filter: String, activity: ListSmartEditActivity, starredFil: Boolean) {
        try {
            // Because && binds tighter than ||, each starred test reads as the quoted form, or
            // starred mentioned and the flag matching. The quoted form covers whole groups; the
            // flag covers the bare key passed by addFilterLayouts.
            if (filter.contains("starred\":true") || filter.contains("starred") && starredFil == true) {
                activity.addFilterLayout("Starred", true, null, null, null, null, null, null, null, null, null, null)
            } else if (filter.contains("starred\":false") || filter.contains("starred") && starredFil == false) {
                activity.addFilterLayout("Starred", false, null, null, null, null, null, null, null, null, null, null)
            } else if (filter.contains("priority\":[") || filter.contains("priority")) {
                // Any text mentioning priority lands here, quoted array form or not. The whole
                // text goes in the tenth argument, which no other call in this class fills, and
                // the second argument is true.
                activity.addFilterLayout("Priority", true, null, null, null, null, null, null, null, filter, null, null)
            } else if (filter.contains("assignment")) {
                // The value under assignment must be a JSON array. Any other shape makes
                // getAsJsonArray throw into the catch, so no rows are added.
                val gson = Gson()
                // A group's entry comes as key:value text without braces, so they are added.
                val filterObject = gson.fromJson(if (filter.startsWith("{")) filter else "{$filter}", JsonObject::class.java)
                // When the parsed object has no top-level assignment key, no row is added.
                if (!filterObject.has("assignment")) {
                    return
                }
                val assignments = filterObject.get("assignment").getAsJsonArray()
                // One Assigned to row is added per array element, with the element's JSON text in
                // the twelfth argument; string elements keep their surrounding quotes.
                for (item in assignments) {
                    val resultBuilder1 = StringBuilder()
                    resultBuilder1.append(item)
                    val assignee = resultBuilder1.toString()
                    val filterType = "Assigned to"
                    activity.addFilterLayout(filterType, false, null, null, null, null, null, null, null, null, null, "" + assignee)
                }
            } else if (filter.contains("name")) {
                // Name, note and tag rows all pass the raw filter text as the display value; no
                // value is extracted from it first.
                val filterType = "Name contains"
                activity.addFilterLayout(filterType, false, "" + filter, null, null, null, null, null, null, null, null, null)
            } else if (filter.contains("note")) {
                val filterType = "Note contains"
                activity.addFilterLayout(filterType, false, "" + filter, null, null, null, null, null, null, null, null, null)
            } else if (filter.contains("tags")) {
                val filterType = "Tags"
                activity.addFilterLayout(filterType, false, "" + filter, null, null, null, null, null, null, null, null, null)
            } else if (filter.contains("actionType")) {
                // Task action rows list a localized label for each of the keywords none, url,
                // contact and location found in the text, in that fixed order and joined by
                // commas. For example, text containing url and location yields the url label, a
                // comma, then the location label.
                var filterType = "actionType"
                filterType = APString.capitalize(filterType)
                filterType = filterType.replace("Task", "Task ")
                val builder = StringBuilder()
                if (filter.contains("none")) {
                    // The separator is added only when a label already precedes it, so the value
                    // never starts with a comma.
                    if (builder.isNotEmpty()) {
                        builder.append(", ")
                    }
                    builder.append(activity.getString(R.string.none))
                }
                if (filter.contains("url")) {
                    if (builder.isNotEmpty()) {
                        builder.append(", ")
                    }
                    builder.append(activity.getString(R.string.label_url))
                }
                if (filter.contains("contact")) {
                    if (builder.isNotEmpty()) {
                        builder.append(", ")
                    }
                    builder.append(activity.getString(R.string.label_contact))
                }
                if (filter.contains("location")) {
                    if (builder.isNotEmpty()) {
                        builder.append(", ")
                    }
                    builder.append(activity.getString(R.string.label_location))
                }
                val value = builder.toString()
                // The row type here is the literal Task action. When none of the keywords appear,
                // the value is empty but the row is still added.
                activity.addFilterLayout("Task action", false, value, null, null, null, null, null, null, null, null, null)
            } else if (filter.contains("taskType")) {
                // Task type rows use the label built from taskType by APString.capitalize, with a
                // space put after Task. They list the normal, project and checklist labels in the
                // same comma-joined way.
                var filterType = "taskType"
                filterType = APString.capitalize(filterType)
                filterType = filterType.replace("Task", "Task ")
                val builder = StringBuilder()
                if (filter.contains("normal")) {
                    if (builder.isNotEmpty()) {
                        builder.append(", ")
                    }
                    builder.append(activity.getString(R.string.normal))
                }
                if (filter.contains("project")) {
                    if (builder.isNotEmpty()) {
                        builder.append(", ")
                    }
                    builder.append(activity.getString(R.string.project))
                }
                if (filter.contains("checklist")) {
                    if (builder.isNotEmpty()) {
                        builder.append(", ")
                    }
                    builder.append(activity.getString(R.string.checklist))
                }
                val value = builder.toString()
                activity.addFilterLayout(filterType, false, value, null, null, null, null, null, null, null, null, null)
            }
        } catch (exe: Exception) {
            // Catching here means one malformed filter adds no row without stopping
            // addFilterLayouts from handling the remaining groups.
            exe.message
        }
    }

    /**
     * Turns one date filter's text into a row, with formattedKey as the label built by
     * addFilterLayouts. The text must hold the compact form "type":"; that value picks the
     * wording. The word relative anywhere in the text selects dates computed from period offsets.
     * The word Range selects the two-date form.
     */
    fun fillFilter(filter: String, formattedKey: String, activity: ListSmartEditActivity) {
        var data = filter
        val indexOf = data.indexOf("type")
        // The value starts seven characters after type, past type":"; for "type":"before",
        // filterType1 is before.
        var filterType1 = data.substring(indexOf + 7, data.indexOf("\"", indexOf + 7))
        // A space is appended before capitalizing, so the type word later joins other text with a
        // space after it.
        filterType1 = APString.capitalize("$filterType1 ")
        // Fixed dates are handled here. relative anywhere in the text, key or value, sends it to
        // the computed branch instead.
        if (!data.contains("relative")) {
            // The type tests use contains on the lowercased word, so any and none also match
            // inside longer type names.
            if (filterType1.lowercase().contains("any")) {
                activity.addFilterLayout(formattedKey, false, "Any", null, null, null, null, null, null, null, null, null)
            } else if (filterType1.lowercase().contains("none")) {
                activity.addFilterLayout(formattedKey, false, "None", null, null, null, null, null, null, null, null, null)
            } else {
                // An is type shows only the date, with no prefix, while before and after keep
                // theirs. Because contains is used, every type with is in its name loses the
                // prefix.
                if (filterType1.lowercase().contains("is")) {
                    filterType1 = ""
                }
                // Without Range a single date is read; with it, a start and an end. The type
                // prefix is not used in range rows.
                if (!data.contains("Range")) {
                    // The lowercase search for date skips camel-case keys such as dueDate, whose D
                    // is uppercase.
                    val indexOf_ = data.indexOf("date")
                    // Text of 18 characters or fewer adds no row.
                    if (data.length > 18) {
                        // The value begins seven characters after date, past date":", and is taken
                        // as 19 characters, the length of yyyy-MM-ddTHH:mm:ss without a zone.
                        val filterValue = data.substring(indexOf_ + 7, indexOf_ + 7 + 19)
                        val inputFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault())
                        val outputFormat = SimpleDateFormat("dd MMM", Locale.getDefault())
                        try {
                            // The row shows the prefix, then the date as day number and short
                            // month name. The unformatted 19-character value goes in the fourth
                            // argument. A parse failure is logged under DTS and adds no row.
                            val displayValue = filterType1 + outputFormat.format(inputFormat.parse(filterValue))
                            activity.addFilterLayout(
                                formattedKey,
                                false,
                                displayValue,
                                filterValue,
                                null,
                                null,
                                null,
                                null,
                                null,
                                null,
                                null,
                                null
                            )
                        } catch (e: Exception) {
                            Log.e("DTS",e.message?:"")
                        }
                    }
                } else {
                    // start is read eight characters after start, past start":", and end six
                    // characters after end, past end":"; each slice is 20 characters.
                    // SimpleDateFormat.parse reads the leading date and ignores the trailing
                    // character, while the full slices go to the activity.
                    var startDateWithTime: String? = ""
                    var endDateWithTime: String? = ""
                    if (data.contains("startDate")) {
                        // Renaming startDate to Date makes the next search for start land on the
                        // inner start key rather than on the outer startDate key.
                        data = data.replace("startDate", "Date")
                        var indexOf_ = data.indexOf("start")
                        startDateWithTime = data.substring(indexOf_ + 8, indexOf_ + 8 + 20)
                        val inputFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault())
                        val outputFormat = SimpleDateFormat("dd MMM", Locale.getDefault())
                        // Parse failures in either range form are not caught inside this method
                        // and reach the caller.
                        val startDate = inputFormat.parse(startDateWithTime)
                        indexOf_ = data.indexOf("end")
                        endDateWithTime = data.substring(indexOf_ + 6, indexOf_ + 6 + 20)
                        val endDate = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault()).parse(endDateWithTime)
                        // The range shows both dates as day and short month, joined by an en dash.
                        var range = outputFormat.format(startDate) + "–" + outputFormat.format(endDate)
                        // The test is a plain substring check on the whole text, so not in the
                        // type value or anywhere else adds the Not prefix.
                        if (data.contains("not")) {
                            range = "Not $range"
                        }
                        // The start and end slices go in the fourth and seventh arguments, the
                        // same slots the relative range form uses for its computed dates.
                        activity.addFilterLayout(
                            formattedKey,
                            false,
                            range,
                            startDateWithTime,
                            null,
                            null,
                            endDateWithTime,
                            null,
                            null,
                            null,
                            null,
                            null
                        )
                    } else {
                        // Range filters whose key is not startDate are read in the same way; no
                        // rename is needed because start first appears at the inner key.
                        var indexOf_ = data.indexOf("start")
                        startDateWithTime = data.substring(indexOf_ + 8, indexOf_ + 8 + 20)
                        val inputFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault())
                        val outputFormat = SimpleDateFormat("dd MMM", Locale.getDefault())
                        val startDate = inputFormat.parse(startDateWithTime)
                        indexOf_ = data.indexOf("end")
                        endDateWithTime = data.substring(indexOf_ + 6, indexOf_ + 6 + 20)
                        val endDate = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault()).parse(endDateWithTime)
                        var range = outputFormat.format(startDate) + "–" + outputFormat.format(endDate)
                        if (data.contains("not")) {
                            range = "Not $range"
                        }
                        activity.addFilterLayout(
                            formattedKey,
                            false,
                            range,
                            startDateWithTime,
                            null,
                            null,
                            endDateWithTime,
                            null,
                            null,
                            null,
                            null,
                            null
                        )
                    }
                }
            }
        } else {
            // Relative filters without Range compute one date offset from now. The steps are:
            // slice the period text for the label lookup, parse the JSON, compute the date, pick
            // the label, then add the row.
            if (!data.contains("Range")) {
                Log.i("", "")
                var temp = data
                val indexOf = temp.indexOf("period")
                // temp runs from the quote before period up to the next closing brace; for
                // {"period":"week","value":2} it is "period":"week","value":2. It is sliced before
                // the try, so text without period, or without a later brace, throws to the caller.
                temp = data.substring(indexOf - 1, data.indexOf("}", indexOf - 1))
                try {
                    val filtersJsonObject = JSONObject()
                    // Text from a multi-key group arrives as key:{...} without outer braces, so
                    // braces are added before parsing.
                    if (!data.substring(0, 1).equals("{", ignoreCase = true)) {
                        data = "{$data}"
                        JSONObject(data)
                    }
                    val filtersJsonObject_ = JSONObject(data)
                    var period: String? = ""
                    var value = 0 as Int?
                    var relation: String? = ""
                    var fixedDate: String? = ""
                    // The first present key among dueDate, modifiedDate, startDate and
                    // completedDate is used, in that order. If none is present, period and
                    // relation stay empty, value stays 0 and fixedDate stays empty.
                    if (!filtersJsonObject_.isNull("dueDate")) {
                        val dateFilterText = filtersJsonObject_.getString("dueDate")
                        val dateFilterJson = JSONObject(dateFilterText)
                        // A missing period or relation reads as empty, and a missing value as 0.
                        period = if (!dateFilterJson.isNull("period")) dateFilterJson.getString("period") else ""
                        value = if (!dateFilterJson.isNull("value")) dateFilterJson.getInt("value") else 0
                        relation = if (!dateFilterJson.isNull("relation")) dateFilterJson.getString("relation") else ""
                        if (period.equals("day", ignoreCase = true)) {
                            val c = Calendar.getInstance()
                            // fixedDate is now shifted by value units of the period: days; weeks,
                            // as value times 7 days; months; or years. For example, week with
                            // value 2 moves 14 days ahead, and value -1 moves one week back.
                            c.add(Calendar.DAY_OF_MONTH, value)
                            // The quoted 'X' in the pattern writes the literal letter X after the
                            // seconds, not a zone offset.
                            val df = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'X'", Locale.getDefault())
                            fixedDate = df.format(c.time)
                        } else if (period.equals("week", ignoreCase = true)) {
                            val c = Calendar.getInstance()
                            c.add(Calendar.DAY_OF_MONTH, value!! * 7)
                            val df = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'X'", Locale.getDefault())
                            fixedDate = df.format(c.time)
                        } else if (period.equals("month", ignoreCase = true)) {
                            val c = Calendar.getInstance()
                            c.add(Calendar.MONTH, value)
                            val df = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'X'", Locale.getDefault())
                            fixedDate = df.format(c.time)
                        } else if (period.equals("year", ignoreCase = true)) {
                            val c = Calendar.getInstance()
                            c.add(Calendar.YEAR, value!!)
                            val df = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'X'", Locale.getDefault())
                            fixedDate = df.format(c.time)
                        } else {
                            // Any other period leaves fixedDate empty.
                            fixedDate = ""
                        }
                    } else if (!filtersJsonObject_.isNull("modifiedDate")) {
                        // The modifiedDate, startDate and completedDate branches repeat the
                        // dueDate steps exactly; only the key read differs.
                        val dateFilterText = filtersJsonObject_.getString("modifiedDate")
                        val dateFilterJson = JSONObject(dateFilterText)
                        relation = if (!dateFilterJson.isNull("relation")) dateFilterJson.getString("relation") else ""
                        period = if (!dateFilterJson.isNull("period")) dateFilterJson.getString("period") else ""
                        value = if (!dateFilterJson.isNull("value")) dateFilterJson.getInt("value") else 0
                        if (period.equals("day", ignoreCase = true)) {
                            val c = Calendar.getInstance()
                            c.add(Calendar.DAY_OF_MONTH, value)
                            val df = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'X'", Locale.getDefault())
                            fixedDate = df.format(c.time)
                        } else if (period.equals("week", ignoreCase = true)) {
                            val c = Calendar.getInstance()
                            c.add(Calendar.DAY_OF_MONTH, value!! * 7)
                            val df = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'X'", Locale.getDefault())
                            fixedDate = df.format(c.time)
                        } else if (period.equals("month", ignoreCase = true)) {
                            val c = Calendar.getInstance()
                            c.add(Calendar.MONTH, value)
                            val df = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'X'", Locale.getDefault())
                            fixedDate = df.format(c.time)
                        } else if (period.equals("year", ignoreCase = true)) {
                            val c = Calendar.getInstance()
                            c.add(Calendar.YEAR, value!!)
                            val df = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'X'", Locale.getDefault())
                            fixedDate = df.format(c.time)
                        } else {
                            fixedDate = ""
                        }
                    } else if (!filtersJsonObject_.isNull("startDate")) {
                        val dateFilterText = filtersJsonObject_.getString("startDate")
                        val dateFilterJson = JSONObject(dateFilterText)
                        relation = if (!dateFilterJson.isNull("relation")) dateFilterJson.getString("relation") else ""
                        period = if (!dateFilterJson.isNull("period")) dateFilterJson.getString("period") else ""
                        value = if (!dateFilterJson.isNull("value")) dateFilterJson.getInt("value") else 0
                        if (period.equals("day", ignoreCase = true)) {
                            val c = Calendar.getInstance()
                            c.add(Calendar.DAY_OF_MONTH, value)
                            val df = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'X'", Locale.getDefault())
                            fixedDate = df.format(c.time)
                        } else if (period.equals("week", ignoreCase = true)) {
                            val c = Calendar.getInstance()
                            c.add(Calendar.DAY_OF_MONTH, value!! * 7)
                            val df = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'X'", Locale.getDefault())
                            fixedDate = df.format(c.time)
                        } else if (period.equals("month", ignoreCase = true)) {
                            val c = Calendar.getInstance()
                            c.add(Calendar.MONTH, value)
                            val df = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'X'", Locale.getDefault())
                            fixedDate = df.format(c.time)
                        } else if (period.equals("year", ignoreCase = true)) {
                            val c = Calendar.getInstance()
                            c.add(Calendar.YEAR, value!!)
                            val df = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'X'", Locale.getDefault())
                            fixedDate = df.format(c.time)
                        } else {
                            fixedDate = ""
                        }
                    } else if (!filtersJsonObject_.isNull("completedDate")) {
                        val dateFilterText = filtersJsonObject_.getString("completedDate")
                        val dateFilterJson = JSONObject(dateFilterText)
                        relation = if (!dateFilterJson.isNull("relation")) dateFilterJson.getString("relation") else ""
                        period = if (!dateFilterJson.isNull("period")) dateFilterJson.getString("period") else ""
                        value = if (!dateFilterJson.isNull("value")) dateFilterJson.getInt("value") else 0
                        if (period.equals("day", ignoreCase = true)) {
                            val c = Calendar.getInstance()
                            c.add(Calendar.DAY_OF_MONTH, value)
                            val df = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'X'", Locale.getDefault())
                            fixedDate = df.format(c.time)
                        } else if (period.equals("week", ignoreCase = true)) {
                            val c = Calendar.getInstance()
                            c.add(Calendar.DAY_OF_MONTH, value!! * 7)
                            val df = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'X'", Locale.getDefault())
                            fixedDate = df.format(c.time)
                        } else if (period.equals("month", ignoreCase = true)) {
                            val c = Calendar.getInstance()
                            c.add(Calendar.MONTH, value)
                            val df = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'X'", Locale.getDefault())
                            fixedDate = df.format(c.time)
                        } else if (period.equals("year", ignoreCase = true)) {
                            val c = Calendar.getInstance()
                            c.add(Calendar.YEAR, value!!)
                            val df = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'X'", Locale.getDefault())
                            fixedDate = df.format(c.time)
                        } else {
                            fixedDate = ""
                        }
                    }
                    // The label comes from two parallel resource arrays. Each entry of
                    // dates_relative_keys that contains temp, with a space put after every comma,
                    // picks the dates_relative_values entry at the same index. A later match
                    // overwrites an earlier one, and no match leaves the label empty.
                    var intervalDate = ""
                    val valuesKeys = activity.resources.getStringArray(R.array.dates_relative_keys)
                    val valuesDisplay = activity.resources.getStringArray(R.array.dates_relative_values)
                    val len = valuesKeys.size
                    // key and array_val advance together, so the display index always equals the
                    // key index.
                    var key = 0
                    var array_val = 0
                    while (array_val < len) {
                        val itm = valuesKeys[array_val]
                        // For temp "period":"week","value":2 the search text is "period":"week",
                        // "value":2, so resource keys must use a comma followed by a space.
                        if (itm.contains(temp.replace(",", ", "))) {
                            intervalDate = valuesDisplay[key]
                        }
                        key++
                        array_val++
                    }
                    // Before and after append the type word and now. The double spaces in the
                    // replace patterns match the space that follows the capitalized type word, so
                    // a Current day label reads Before current day or After current day. An is
                    // type prefixes In, except before Current day. Any other type leaves the label
                    // as looked up.
                    when (filterType1.lowercase().trim()) {
                        "before" -> intervalDate = (intervalDate + " " + filterType1 + " now")
                            .replace("Current day Before  now", "Before current day")
                            .replace("Current day After  now", "After current day")
                        "after" -> intervalDate = (intervalDate + " " + filterType1 + " now")
                            .replace("Current day Before  now", "Before current day")
                            .replace("Current day After  now", "After current day")
                        "is" -> intervalDate = "In $intervalDate".replace("In Current day", "Current day")

                    }
                    // The row gets the label, the computed date as the fourth argument, then the
                    // period and the offset value, with the relation in the eleventh argument.
                    activity.addFilterLayout(
                        formattedKey,
                        false,
                        intervalDate,
                        fixedDate,
                        period,
                        value,
                        null,
                        null,
                        null,
                        null,
                        relation,
                        null
                    )
                } catch (e: Exception) {
                    // A JSON error in this branch drops the row without reporting it.
                    e.message
                }
            } else {
                // Relative ranges compute two dates from now, both using the period of
                // intervalRangeStart. Here temp is sliced inside the try, so text without period
                // adds no row instead of throwing.
                try {
                    Log.i("", "")
                    var temp = data
                    val indexOf = temp.indexOf("period")
                    // temp starts at the first period in the text and ends at the closing brace of
                    // the object holding it.
                    temp = data.substring(indexOf - 1, data.indexOf("}", indexOf - 1))
                    val filtersJsonObject = JSONObject()
                    if (!data.substring(0, 1).equals("{", ignoreCase = true)) {
                        data = "{$data}"
                        JSONObject(data)
                    }
                    val filtersJsonObject_ = JSONObject(data)
                    var period: String? = ""
                    var endPeriod: String? = ""
                    var start: String?
                    var end: String?
                    var start_: Int?
                    var end_: Int?
                    var relation: String? = ""
                    var startDate: String?
                    var endDate: String?
                    if (!filtersJsonObject_.isNull("dueDate")) {
                        val dateFilterText = filtersJsonObject_.getString("dueDate")
                        val dateFilterJson = JSONObject(dateFilterText)
                        // Both offsets, start and end, come from intervalRangeStart, and relation
                        // comes from the date object itself. Without intervalRangeStart all four
                        // values stay empty.
                        if (!dateFilterJson.isNull("intervalRangeStart")) {
                            val rangeBoundText = dateFilterJson.getString("intervalRangeStart")
                            val rangeBoundJson = JSONObject(rangeBoundText)
                            period = if (!rangeBoundJson.isNull("period")) rangeBoundJson.getString("period") else ""
                            relation = if (!dateFilterJson.isNull("relation")) dateFilterJson.getString("relation") else ""
                            start = if (!rangeBoundJson.isNull("start")) rangeBoundJson.getString("start") else ""
                            end = if (!rangeBoundJson.isNull("end")) rangeBoundJson.getString("end") else ""
                        } else {
                            relation = ""
                            period = ""
                            start = ""
                            end = ""
                        }
                        // intervalRangeEnd contributes only its period. It is passed on as
                        // endPeriod and is not used to compute either date.
                        if (!dateFilterJson.isNull("intervalRangeEnd")) {
                            val rangeBoundText = dateFilterJson.getString("intervalRangeEnd")
                            val rangeBoundJson = JSONObject(rangeBoundText)
                            endPeriod = if (!rangeBoundJson.isNull("period")) rangeBoundJson.getString("period") else ""
                        } else {
                            endPeriod = ""
                        }
                        // An empty offset counts as 0. A non-numeric one makes parseInt throw, and
                        // the catch drops the row.
                        start_ = if (start.length > 0) Integer.parseInt(start) else 0
                        end_ = if (end.length > 0) Integer.parseInt(end) else 0
                        // Both dates use the start period. For example, day with start -7 and end
                        // 0 gives a start seven days back and an end at now, each written with the
                        // literal X suffix.
                        if (period.equals("day", ignoreCase = true)) {
                            var c = Calendar.getInstance()
                            c.add(Calendar.DAY_OF_MONTH, start_)
                            var df = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'X'", Locale.getDefault())
                            startDate = df.format(c.time)
                            c = Calendar.getInstance()
                            c.add(Calendar.DAY_OF_MONTH, end_)
                            df = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'X'", Locale.getDefault())
                            endDate = df.format(c.time)
                        } else if (period.equals("week", ignoreCase = true)) {
                            var c = Calendar.getInstance()
                            c.add(Calendar.DAY_OF_MONTH, start_!! * 7)
                            var df = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'X'", Locale.getDefault())
                            startDate = df.format(c.time)
                            c = Calendar.getInstance()
                            c.add(Calendar.DAY_OF_MONTH, end_!! * 7)
                            df = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'X'", Locale.getDefault())
                            endDate = df.format(c.time)
                        } else if (period.equals("month", ignoreCase = true)) {
                            var c = Calendar.getInstance()
                            c.add(Calendar.MONTH, start_)
                            var df = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'X'", Locale.getDefault())
                            startDate = df.format(c.time)
                            c = Calendar.getInstance()
                            c.add(Calendar.MONTH, end_)
                            df = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'X'", Locale.getDefault())
                            endDate = df.format(c.time)
                        } else if (period.equals("year", ignoreCase = true)) {
                            var c = Calendar.getInstance()
                            c.add(Calendar.YEAR, start_!!)
                            var df = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'X'", Locale.getDefault())
                            startDate = df.format(c.time)
                            c = Calendar.getInstance()
                            c.add(Calendar.YEAR, end_!!)
                            df = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'X'", Locale.getDefault())
                            endDate = df.format(c.time)
                        } else {
                            // An unknown period leaves both dates empty, while the offsets stay as
                            // parsed.
                            endDate = ""
                            startDate = endDate
                        }
                    } else if (!filtersJsonObject_.isNull("startDate")) {
                        // The startDate, completedDate and modifiedDate branches repeat the
                        // dueDate steps; only the key changes.
                        val dateFilterText = filtersJsonObject_.getString("startDate")
                        val dateFilterJson = JSONObject(dateFilterText)
                        if (!dateFilterJson.isNull("intervalRangeStart")) {
                            val rangeBoundText = dateFilterJson.getString("intervalRangeStart")
                            val rangeBoundJson = JSONObject(rangeBoundText)
                            period = if (!rangeBoundJson.isNull("period")) rangeBoundJson.getString("period") else ""
                            relation = if (!dateFilterJson.isNull("relation")) dateFilterJson.getString("relation") else ""
                            start = if (!rangeBoundJson.isNull("start")) rangeBoundJson.getString("start") else ""
                            end = if (!rangeBoundJson.isNull("end")) rangeBoundJson.getString("end") else ""
                        } else {
                            relation = ""
                            period = ""
                            start = ""
                            end = ""
                        }
                        if (!dateFilterJson.isNull("intervalRangeEnd")) {
                            val rangeBoundText = dateFilterJson.getString("intervalRangeEnd")
                            val rangeBoundJson = JSONObject(rangeBoundText)
                            endPeriod = if (!rangeBoundJson.isNull("period")) rangeBoundJson.getString("period") else ""
                        } else {
                            endPeriod = ""
                        }
                        start_ = if (start.length > 0) Integer.parseInt(start) else 0
                        end_ = if (end.length > 0) Integer.parseInt(end) else 0
                        if (period.equals("day", ignoreCase = true)) {
                            var c = Calendar.getInstance()
                            c.add(Calendar.DAY_OF_MONTH, start_)
                            var df = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'X'", Locale.getDefault())
                            startDate = df.format(c.time)
                            c = Calendar.getInstance()
                            c.add(Calendar.DAY_OF_MONTH, end_)
                            df = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'X'", Locale.getDefault())
                            endDate = df.format(c.time)
                        } else if (period.equals("week", ignoreCase = true)) {
                            var c = Calendar.getInstance()
                            c.add(Calendar.DAY_OF_MONTH, start_!! * 7)
                            var df = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'X'", Locale.getDefault())
                            startDate = df.format(c.time)
                            c = Calendar.getInstance()
                            c.add(Calendar.DAY_OF_MONTH, end_!! * 7)
                            df = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'X'", Locale.getDefault())
                            endDate = df.format(c.time)
                        } else if (period.equals("month", ignoreCase = true)) {
                            var c = Calendar.getInstance()
                            c.add(Calendar.MONTH, start_)
                            var df = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'X'", Locale.getDefault())
                            startDate = df.format(c.time)
                            c = Calendar.getInstance()
                            c.add(Calendar.MONTH, end_)
                            df = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'X'", Locale.getDefault())
                            endDate = df.format(c.time)
                        } else if (period.equals("year", ignoreCase = true)) {
                            var c = Calendar.getInstance()
                            c.add(Calendar.YEAR, start_!!)
                            var df = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'X'", Locale.getDefault())
                            startDate = df.format(c.time)
                            c = Calendar.getInstance()
                            c.add(Calendar.YEAR, end_!!)
                            df = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'X'", Locale.getDefault())
                            endDate = df.format(c.time)
                        } else {
                            endDate = ""
                            startDate = endDate
                        }
                    } else if (!filtersJsonObject_.isNull("completedDate")) {
                        val dateFilterText = filtersJsonObject_.getString("completedDate")
                        val dateFilterJson = JSONObject(dateFilterText)
                        if (!dateFilterJson.isNull("intervalRangeStart")) {
                            val rangeBoundText = dateFilterJson.getString("intervalRangeStart")
                            val rangeBoundJson = JSONObject(rangeBoundText)
                            period = if (!rangeBoundJson.isNull("period")) rangeBoundJson.getString("period") else ""
                            relation = if (!dateFilterJson.isNull("relation")) dateFilterJson.getString("relation") else ""
                            start = if (!rangeBoundJson.isNull("start")) rangeBoundJson.getString("start") else ""
                            end = if (!rangeBoundJson.isNull("end")) rangeBoundJson.getString("end") else ""
                        } else {
                            relation = ""
                            period = ""
                            start = ""
                            end = ""
                        }
                        if (!dateFilterJson.isNull("intervalRangeEnd")) {
                            val rangeBoundText = dateFilterJson.getString("intervalRangeEnd")
                            val rangeBoundJson = JSONObject(rangeBoundText)
                            endPeriod = if (!rangeBoundJson.isNull("period")) rangeBoundJson.getString("period") else ""
                        } else {
                            endPeriod = ""
                        }
                        start_ = if (start.length > 0) Integer.parseInt(start) else 0
                        end_ = if (end.length > 0) Integer.parseInt(end) else 0
                        if (period.equals("day", ignoreCase = true)) {
                            var c = Calendar.getInstance()
                            c.add(Calendar.DAY_OF_MONTH, start_)
                            var df = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'X'", Locale.getDefault())
                            startDate = df.format(c.time)
                            c = Calendar.getInstance()
                            c.add(Calendar.DAY_OF_MONTH, end_)
                            df = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'X'", Locale.getDefault())
                            endDate = df.format(c.time)
                        } else if (period.equals("week", ignoreCase = true)) {
                            var c = Calendar.getInstance()
                            c.add(Calendar.DAY_OF_MONTH, start_!! * 7)
                            var df = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'X'", Locale.getDefault())
                            startDate = df.format(c.time)
                            c = Calendar.getInstance()
                            c.add(Calendar.DAY_OF_MONTH, end_!! * 7)
                            df = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'X'", Locale.getDefault())
                            endDate = df.format(c.time)
                        } else if (period.equals("month", ignoreCase = true)) {
                            var c = Calendar.getInstance()
                            c.add(Calendar.MONTH, start_)
                            var df = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'X'", Locale.getDefault())
                            startDate = df.format(c.time)
                            c = Calendar.getInstance()
                            c.add(Calendar.MONTH, end_)
                            df = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'X'", Locale.getDefault())
                            endDate = df.format(c.time)
                        } else if (period.equals("year", ignoreCase = true)) {
                            var c = Calendar.getInstance()
                            c.add(Calendar.YEAR, start_!!)
                            var df = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'X'", Locale.getDefault())
                            startDate = df.format(c.time)
                            c = Calendar.getInstance()
                            c.add(Calendar.YEAR, end_!!)
                            df = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'X'", Locale.getDefault())
                            endDate = df.format(c.time)
                        } else {
                            endDate = ""
                            startDate = endDate
                        }
                    } else if (!filtersJsonObject_.isNull("modifiedDate")) {
                        val dateFilterText = filtersJsonObject_.getString("modifiedDate")
                        val dateFilterJson = JSONObject(dateFilterText)
                        if (!dateFilterJson.isNull("intervalRangeStart")) {
                            val rangeBoundText = dateFilterJson.getString("intervalRangeStart")
                            val rangeBoundJson = JSONObject(rangeBoundText)
                            period = if (!rangeBoundJson.isNull("period")) rangeBoundJson.getString("period") else ""
                            relation = if (!dateFilterJson.isNull("relation")) dateFilterJson.getString("relation") else ""
                            start = if (!rangeBoundJson.isNull("start")) rangeBoundJson.getString("start") else ""
                            end = if (!rangeBoundJson.isNull("end")) rangeBoundJson.getString("end") else ""
                        } else {
                            relation = ""
                            period = ""
                            start = ""
                            end = ""
                        }
                        if (!dateFilterJson.isNull("intervalRangeEnd")) {
                            val rangeBoundText = dateFilterJson.getString("intervalRangeEnd")
                            val rangeBoundJson = JSONObject(rangeBoundText)
                            endPeriod = if (!rangeBoundJson.isNull("period")) rangeBoundJson.getString("period") else ""
                        } else {
                            endPeriod = ""
                        }
                        start_ = if (start.length > 0) Integer.parseInt(start) else 0
                        end_ = if (end.length > 0) Integer.parseInt(end) else 0
                        if (period.equals("day", ignoreCase = true)) {
                            var c = Calendar.getInstance()
                            c.add(Calendar.DAY_OF_MONTH, start_)
                            var df = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'X'", Locale.getDefault())
                            startDate = df.format(c.time)
                            c = Calendar.getInstance()
                            c.add(Calendar.DAY_OF_MONTH, end_)
                            df = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'X'", Locale.getDefault())
                            endDate = df.format(c.time)
                        } else if (period.equals("week", ignoreCase = true)) {
                            var c = Calendar.getInstance()
                            c.add(Calendar.DAY_OF_MONTH, start_!! * 7)
                            var df = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'X'", Locale.getDefault())
                            startDate = df.format(c.time)
                            c = Calendar.getInstance()
                            c.add(Calendar.DAY_OF_MONTH, end_!! * 7)
                            df = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'X'", Locale.getDefault())
                            endDate = df.format(c.time)
                        } else if (period.equals("month", ignoreCase = true)) {
                            var c = Calendar.getInstance()
                            c.add(Calendar.MONTH, start_)
                            var df = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'X'", Locale.getDefault())
                            startDate = df.format(c.time)
                            c = Calendar.getInstance()
                            c.add(Calendar.MONTH, end_)
                            df = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'X'", Locale.getDefault())
                            endDate = df.format(c.time)
                        } else if (period.equals("year", ignoreCase = true)) {
                            var c = Calendar.getInstance()
                            c.add(Calendar.YEAR, start_!!)
                            var df = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'X'", Locale.getDefault())
                            startDate = df.format(c.time)
                            c = Calendar.getInstance()
                            c.add(Calendar.YEAR, end_!!)
                            df = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'X'", Locale.getDefault())
                            endDate = df.format(c.time)
                        } else {
                            endDate = ""
                            startDate = endDate
                        }
                    } else {
                        // With none of the four keys, every text value is empty and both offsets
                        // are 0, yet the row is still added with blank dates.
                        startDate = ""
                        period = startDate
                        endDate = period
                        endPeriod = endDate
                        relation = endPeriod
                        start_ = 0
                        end_ = 0
                    }
                    // The label lookup and wording follow the non-range branch. filterType1 is
                    // only cleared for is in the fixed-date branch, so an is type still reads as
                    // is here and gets the In prefix.
                    var intervalDate = ""
                    val valuesKeys = activity.resources.getStringArray(R.array.dates_relative_keys)
                    val valuesDisplay = activity.resources.getStringArray(R.array.dates_relative_values)
                    val len = valuesKeys.size
                    var key = 0
                    var array_val = 0
                    while (array_val < len) {
                        val itm = valuesKeys[array_val]
                        if (itm.contains(temp.replace(",", ", "))) {
                            intervalDate = valuesDisplay[key]
                        }
                        key++
                        array_val++
                    }
                    when (filterType1.lowercase().trim()) {
                        "before" -> intervalDate = (intervalDate + " " + filterType1 + " now")
                            .replace("Current day Before  now", "Before current day")
                            .replace("Current day After  now", "After current day")
                        "after" -> intervalDate = (intervalDate + " " + filterType1 + " now")
                            .replace("Current day Before  now", "Before current day")
                            .replace("Current day After  now", "After current day")
                        "is" -> intervalDate = "In $intervalDate".replace("In Current day", "Current day")
                    }
                    // The row gets the label, then the start date, start period and start offset,
                    // then the end date, end period and end offset, with the relation in the
                    // eleventh argument.
                    activity.addFilterLayout(
                        formattedKey,
                        false,
                        intervalDate,
                        startDate,
                        period,
                        start_,
                        endDate,
                        endPeriod,
                        end_,
                        null,
                        relation,
                        null
                    )
                } catch (e: Exception) {
                    // A failure anywhere in this branch, including JSON or number parsing, adds no
                    // row and is not reported.
                    e.message
                }
            }
        }
    }
}
