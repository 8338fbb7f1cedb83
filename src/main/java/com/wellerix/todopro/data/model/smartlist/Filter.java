/*
 * Base for smart-list filters. Each filter keeps the JSON it was built from and produces a SQL
 * condition through buildSQLFilter. filterForJson picks the subclass from the first key of a JSON
 * object, and FilterGroup calls it once per key of a group. The class also holds the JSON key
 * names, value strings, comparator codes and task flag bits that the filters and their callers
 * share.
 */
package com.wellerix.todopro.data.model.smartlist;

import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class Filter {
    /**
     * The JSON object this filter was built from, stored as given.
     */
    public JSONObject data;
    /**
     * A label set by subclass constructors, such as "PriorityFilter" or "TextSearchFilter".
     */
    public String filterName;
    public static final String kTDOMeUserIdKey         = "TDOMeUserIdKey";
    public static final String kSmartListMeUserID          = "ME";

    public static final String kAllUserId                     = "4BD35E04-8885-4546-8AC3-A42CCDCCEALL";
    public static final String kUnassignedUserId              = "142F63FA-F450-4F0E-A5E4-E0UNASSIGNED";

    // Smart list action type
    public static final String kSmartListActionTypeKey             = "actionType";

    // Smart list sort type
    public static final String kSmartListSortTypeKey              = "sortType";

    // Smart list task type
    public static final String kSmartListTaskTypeKey              = "taskType";

    // Smart list default list key
    public static final String kSmartListDefaultListKey           = "defaultList";

    // Smart list default duedate key
    public static final String kSmartListDefaultDueDateKey        = "getDueDate";

    // Smart list date keys
    public static final String kSmartListDueDateKey                   = "dueDate";
    /**
     * Together with dueDate, these keys select StartDateFilter, CompletedDateFilter and
     * ModifiedDateFilter in filterForJson.
     */
    public static final String kSmartListStartDateKey                 = "startDate";
    public static final String kSmartListCompletedDateKey             = "completedDate";
    public static final String kSmartListModifiedDateKey              = "modifiedDate";
    public static final String kSmartListDateRelationKey              = "relation";
    public static final String kSmartListDateTypeKey               = "type";
    public static final String kSmartListDateRangeKey              = "dateRange";
    public static final String kSmartListDateRangeStartKey         = "start";
    public static final String kSmartListDateRangeEndKey           = "end";
    public static final String kSmartListDateKey                   = "date";
    public static final String kSmartListDatePeriodKey             = "period";
    public static final String kSmartListDatePeriodValueKey        = "value";

    // Smart list tags key
    public static final String kSmartListTagsKey               = "tags";

    // Smart list priority key
    public static final String kSmartListPriorityKey           = "priority";

    // Smart list text key
    public static final String kSmartListNameKey               = "name";
    /**
     * name and note are the top-level keys for NameFilter and NoteFilter; searchTerms and text are
     * read inside their entry by SearchTermFilter.
     */
    public static final String kSmartListNoteKey               = "note";
    public static final String kSmartListSearchTermsKey        = "searchTerms";
    public static final String kSmartListTextKey               = "text";

    // Smart list user key
    public static final String kSmartListAssignmentKey         = "assignment";

    // Smart list recurrence key
    public static final String kSmartListHasRecurrenceKey      = "hasRecurrence";

    // Smart list location key
    public static final String kSmartListHasLocationKey        = "hasLocation";

    // Smart list starred key
    public static final String kSmartListStarredKey            = "starred";

    // Smart list showsubtasks key
    public static final String kSmartListShowSubtasksKey       = "showSubtasks";

    // Smart list exclude start dates key
    public static final String kSmartListExcludeStartDatesKey  = "useTaskStartDates";

    // Smart list show list for tasks key
    public static final String kSmartListShowListForTasksKey  = "showListForTasks";

    // Smart list date relation types
    public static final String kSmartListDateRelationValueRelative = "relative";
    public static final String kSmartListDateRelationValueExact    = "exact";

    // Smart List date types
    public static final String kSmartListDateTypeValueNone        = "none";
    public static final String kSmartListDateTypeValueAny         = "any";
    public static final String kSmartListDateTypeValueAfter       = "after";
    public static final String kSmartListDateTypeValueBefore      = "before";
    public static final String kSmartListDateTypeValueIs          = "is";
    public static final String kSmartListDateTypeValueIn          = "in";
    public static final String kSmartListDateTypeValueNot = "not";

    public static final String kSmartListDateTypeValueBefore2 = "BEFORE  NOW";
    public static final String kSmartListDateTypeValueAfter2 = "After  now";

    // Date Interval Period Types
    public static final String kSmartListDateIntervalPeriodKey     = "period";
    public static final String kSmartListDateIntervalPeriodDay     = "day";
    public static final String kSmartListDateIntervalPeriodWeek    = "week";
    public static final String kSmartListDateIntervalPeriodMonth   = "month";
    public static final String kSmartListDateIntervalPeriodYear    = "year";

    // Date Interval Range Keys
    public static final String kSmartListDateIntervalRangeStartKey    = "intervalRangeStart";
    public static final String kSmartListDateIntervalRangeEndKey      = "intervalRangeEnd";


    // Contains Types
    public static final String kSmartListContainsKey               = "contains";

    // Smart list comparator
    public static final String kSmartListComparatorKey                = "comparator";

    /**
     * Codes stored in SearchTermFilter.comparator: And joins the terms with AND, Or joins them
     * with OR.
     */
    public static final int SmartListComparatorAnd = 0;
    public static final int SmartListComparatorOr = 1;

    /**
     * The flag values are distinct powers of two, so several fit in one int with bitwise OR and
     * can be tested with AND; 0 means no flag is set. For example, 1 | 2 = 3 sets both
     * kTaskFlagHasDueTime and kTaskFlagHasNote.
     */
    public static final int kTaskFlagsDefaultFlags = 0;
    public static final int kTaskFlagHasDueTime = 1;
    public static final int kTaskFlagHasNote = 2;
    public static final int kTaskFlagHasdsDueTime = 4;
    public static final int kTaskFlagHaspsDueTime = 8;
    public static final int kTaskFlagReadOnly = 16;
    public static final int kTaskFlagProjectDueDateHasTime = 32;


    /**
     * Protected: instances come only from subclass constructors, usually reached through
     * filterForJson.
     */
    protected Filter(JSONObject jsonObject) {
        data = jsonObject;
    }

    /**
     * Returns null for a null or empty object, or when the first key matches none of the fourteen
     * keys tested below. Only one key is examined, so an object with several keys yields a single
     * filter, chosen by whichever key the iterator returns first. FilterGroup avoids this by
     * passing single-key objects. Exceptions from subclass constructors, such as JSONException or
     * ParseException, reach the caller.
     */
    public static Filter filterForJson(JSONObject jsonObject) throws JSONException, ParseException {
        if (jsonObject == null) {
            return null;
        }

        Filter filter = null;
        if (jsonObject.keys().hasNext()) {
            // keys() is called again to get a fresh iterator that starts at the first key.
            String key = jsonObject.keys().next();
            if (key.equals(kSmartListTagsKey)) {
                filter = new TagsFilter(jsonObject);
            } else if (key.equals(kSmartListPriorityKey)) {
                filter = new PriorityFilter(jsonObject);
            } else if (key.equals(kSmartListStarredKey)) {
                filter = new StarredFilter(jsonObject);
            } else if (key.equals(kSmartListAssignmentKey)) {
                filter = new UserAssignmentFilter(jsonObject);
            } else if (key.equals(kSmartListHasRecurrenceKey)) {
                filter = new RecurrenceFilter(jsonObject);
            } else if (key.equals(kSmartListHasLocationKey)) {
                filter = new HasLocationFilter(jsonObject);
            } else if (key.equals(kSmartListActionTypeKey)) {
                filter = new TaskActionFilter(jsonObject);
            } else if (key.equals(kSmartListNameKey)) {
                filter = new NameFilter(jsonObject);
            } else if (key.equals(kSmartListNoteKey)) {
                filter = new NoteFilter(jsonObject);
            } else if (key.equals(kSmartListTaskTypeKey)) {
                filter = new TaskTypeFilter(jsonObject);
            } else if (key.equals(kSmartListDueDateKey)) {
                filter = new DueDateFilter(jsonObject);
            } else if (key.equals(kSmartListStartDateKey)) {
                filter = new StartDateFilter(jsonObject);
            } else if (key.equals(kSmartListModifiedDateKey)) {
                filter = new ModifiedDateFilter(jsonObject);
            } else if (key.equals(kSmartListCompletedDateKey)) {
                filter = new CompletedDateFilter(jsonObject);
            }
        }
        return filter;
    }

    /**
     * Returns a SQL boolean expression over task columns. The subclasses shown wrap it in
     * parentheses, and some of them return an empty string when they have nothing to filter.
     */
    public abstract String buildSQLFilter();
}
