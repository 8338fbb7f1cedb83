/*
 * Holds the app's shared fixed values in one companion object: palette hex strings, numeric
 * color-variant and request codes, Intent extra keys, built-in list names and JSON filters, table,
 * index and column names, and two SQL select expressions. Nothing here runs logic, and other code
 * reads these members as Constants.NAME. Almost all of them are const val, so their values are
 * inlined into every caller at compile time, and changing one means every user must be rebuilt.
 * The open class adds no members of its own, and Kotlin lets subclasses refer to the companion's
 * members without qualifying them.
 */
package com.wellerix.todopro.util

open class Constants {

    /**
     * Every member lives on the companion, so no instance of Constants is ever needed to read a
     * value.
     */
    companion object{

        /**
         * The variant codes form one scale split across two blocks: 50 maps to 1, 100 to 2, 200 to
         * 3, and so on up to 900 at 9, while 500 alone takes 0.
         */
        const val APColorVariant500 = 0
        const val RC_COLOR_PICK = 2

        // Color hex values
        const val kColorHexValueBlueGray = "#607D8B"
        const val kColorHexValueBlueOLD = "#009EEB"
        const val kColorHexValueBlue = "#2597f6"
        const val kColorHexValueRedOLD = "#E14949"
        const val kColorHexValueRed = "#f54439"
        const val kColorHexValuePink = "#E91E63"
        const val kColorHexValuePurpleOLD = "#9B71D9"
        const val kColorHexValuePurple = "#9e28b2"
        const val kColorHexValueDeepPurple = "#673AB7"
        const val kColorHexValueIndigo = "#3F51B5"
        const val kColorHexValueLightBlue = "#03A9F4"
        const val kColorHexValueCyan = "#00BCD4"
        const val kColorHexValueTeal = "#009688"
        const val kColorHexValueGreen = "#26CC9B"
        const val kColorHexValueLightGreen = "#8BC34A"
        const val kColorHexValueLime = "#CDDC39"
        const val kColorHexValueYellowOLD = "#EACE31"
        const val kColorHexValueYellow = "#ffeb3d"
        const val kColorHexValueAmber = "#FFC107"
        const val kColorHexValueOrangeOLD = "#F76435"
        const val kColorHexValueOrange = "#ff9903"
        const val kColorHexValueDeepOrange = "#FF5722"
        const val kColorHexValueBrown = "#795548"
        const val kColorHexValueGray = "#9E9E9E"


        const val kColorHexValueGreen2 = "#4eaf52"



        /**
         * These are the rest of the variant scale. See the 500 entry above for how the numbers
         * line up.
         */
        const val APColorVariant200 = 3
        const val APColorVariant400 = 5
        const val APColorVariant600 = 6
        const val APColorVariant800 = 8
        const val APColorVariant50 = 1
        const val APColorVariant100 = 2
        const val APColorVariant300 = 4
        const val APColorVariant700 = 7
        const val APColorVariant900 = 9

        // Request codes
        const val RC_ICON_PICK = 1
        const val RC_DUE_DATE = 6
        const val RC_PICK_DATE = 893
        const val RC_SORT_TYPE = 5
        const val RC_EMAIL_NOTIF = 3
        const val RC_EDIT_LIST = 1
        const val RC_ADD_FILTER = 91
        const val RC_COLOR_PICKER = 1283
        const val RC_EXCLUDE = 469
        const val RC_SORT_TYPE_SCREEN = 470
        const val RC_EXCLUDE_LIST = 471
        const val RC_INCLUDE_COMPLETED = 472
        const val RC_EDIT_LIST_INV = 4

        // Intent Keys
        const val EXTRA_IS_SMART_LIST = "IS_SMART_LIST"
        const val EXTRA_LIST_ID = "LIST_ID"
        const val EXTRA_LIST = "LIST"
        const val EXTRA_COLOR = "LIST_ID"
        const val EXTRA_SORT = "SORT_TYPE"
        const val EXTRA_DUE_DATE = "DUE_DATE"
        const val EXTRA_TASK_ID = "TASK_ID"
        const val EXTRA_TITLE = "title"
        const val EXTRA_CODE = "code"
        const val EXTRA_LIST_SETTINGS = "list_settings"
        const val EXTRA_SAVE_TASKS_TO = "saveTasksToName"
        const val EXTRA_FILTER_DATA = "filterKeyValue"
        const val EXTRA_ICON = "ICON_NAMES"
        const val EXTRA_LOGIN_TYPE = "view_type"
        const val EXTRA_TYPE = "type"
        const val EXTRA_SCREEN = "screen"
        const val EXTRA_REAL_DATE = "realdate"
        const val EXTRA_REAL_ENDDATE = "realEnddate"
        const val EXTRA_PERIOD = "periodo"
        const val EXTRA_PERIOD_VALUE = "periodovalue"
        const val EXTRA_PERIOD2 = "periodo2"
        const val EXTRA_PERIOD_VALUE2 = "periodovalue2"
        const val EXTRA_SELECTED_DATE = "selected_date"
        const val EXTRA_START_DATE_FILL = "start_date"
        const val EXTRA_ISSTART_DATE = "is_startdate"
        const val EXTRA_ISCOMP_DATE = "is_comple_date"
        /**
         * EXACT, DATE_RELATIVE and RELATIVE are plain val rather than const val, so they are not
         * inlined. From Java they are read through getters on Constants.Companion instead of as
         * static fields.
         */
        val EXACT = "exact"
        val DATE_RELATIVE = "relative"
        const val EXTRA_EXCLUDED = "excluded"
        const val EXTRA_FILTER_SCREEN = "filterScreen"
        const val EXTRA_TYPE_PROJECT = "project"
        const val EXTRA_TYPE_CHECKLIST = "checklist"
        const val EXTRA_TYPE_RELATION = "relation"
        const val EXTRA_TAG_NAME = "tagname"
        const val EXTRA_COMPLETED_VALUE = "completedValue"
        val RELATIVE = "relative"

        //List Names
        const val LIST_NAME_EVERYTHING = "Everything"
        const val LIST_NAME_INBOX = "Inbox"
        const val LIST_NAME_FOCUS = "Focus"
        const val LIST_NAME_IMPORTANT = "Important"
        const val LIST_NAME_SOMEDAY = "Someday"

        //List Table Ids
        const val COLUMN_NAME = "name"
        const val COLUMN_LIST_ID = "list_id"
        /**
         * This is a select expression, not a column name: it yields the literal text expired in a
         * result column named name.
         */
        const val COLUMN_NAME_DUMMY = "\"expired\" as name"
        const val TABLE_LISTS = "lists"

        // Context Table
        const val TABLE_CONTEXT = "contexts"
        const val COLUMN_CONTEXT_ID = "context_id"

        // Notification Preference Table
        const val TABLE_EMAIL = "email_notification_settings"
        const val COLUMN_ASSIGNED_ONLY_SETTING = "assigned_only_setting"

        // List Members Table
        const val TABLE_MEMBERS = "list_memberships"
        const val COLUMN_USER_ID = "user_id"
        const val COLUMN_USERME_ID = "userme_id"

        // Notifications Table
        const val TABLE_NOTIFY = "notifications"
        const val TABLE_NOTIFY_INDEX = "notifications_task_id_index"
        const val COLUMN_NOTIFICATION_ID = "notification_id"
        const val COLUMN_TASK_ID = "task_id"
        const val COLUMN_TRIGGER_DATE = "trigger_date"
        const val COLUMN_TRIGGER_OFFSET = "trigger_offset"
        const val COLUMN_SOUND_NAME = "sound_name"
        const val COLUMN_INTERVAL_NAME = "interval_name"
        const val COLUMN_NOTIFICATION = "notification"
        const val COLUMN_APNS_ID = "apns_id"
        /**
         * This select expression replaces an unset due date of 0.0 with 9999999999 under the alias
         * due1. Ordering by due1 ascending then puts a task with due_date 0.0 after one with
         * due_date 1700000000, because 9999999999 is the larger value.
         */
        const val COLUMN_DUE1 = "CASE WHEN due_date == 0.0 THEN 9999999999 ELSE due_date END as due1"

        // Smart lists
        const val TABLE_SMART_LISTS = "smart_lists"
        const val COLUMN_JSON_FILTER_STRING = "json_filter_string"
        const val COLUMN_EXCLUDE_START_DATES = "exclude_start_dates"
        const val COLUMN_SHOW_SUBTASKS = "show_subtasks"
        const val COLUMN_SHOW_LIST_FOR_TASKS = "show_list_for_tasks"

        /**
         * This fixed id string is kept as a constant so that every reference uses identical text.
         */
        const val LIST_ID_EVERYTHING = "9F6338F5-94C7-4B04-8E24-8F829F829ALL"

        /**
         * Each filter is JSON stored as an escaped Kotlin string. Each one has a completedTasks
         * object with a type and a period, here all and 2weeks. This is the only filter with no
         * filterGroups array.
         */
        const val LIST_FILTER_EVERYTHING = "{\"completedTasks\":{\"type\":\"all\",\"period\":\"2weeks\"}}"
        /**
         * Relative date conditions carry a type, a relation, a period unit and a signed value:
         * here dueDate before, day, 3. Today uses type is with value 0, week uses period week with
         * value 1, and recently modified uses type after with value -3 on modifiedDate.
         */
        const val LIST_FILTER_FOCUS = "{\"completedTasks\":{\"type\":\"all\",\"period\":\"3days\"},\"filterGroups\":[{\"dueDate\":{\"type\":\"before\",\"relation\":\"relative\",\"period\":\"day\",\"value\":3}}]}"
        /**
         * Non-date groups hold a flag or an array instead: starred true here, assignment ["ME"]
         * for the my filter, and taskType ["project"] for projects.
         */
        const val LIST_FILTER_IMPORTANT = "{\"completedTasks\":{\"type\":\"all\",\"period\":\"1day\"},\"filterGroups\":[{\"starred\":true}]}"
        const val LIST_FILTER_SOMEDAY = "{\"completedTasks\":{\"type\":\"all\",\"period\":\"3days\"},\"filterGroups\":[{\"dueDate\":{\"type\":\"none\"}}]}"
        const val LIST_FILTER_MY = "{\"completedTasks\":{\"type\":\"all\",\"period\":\"3days\"},\"filterGroups\":[{\"assignment\":[\"ME\"]}]}"
        const val LIST_FILTER_WEEK = "{\"completedTasks\":{\"type\":\"all\",\"period\":\"3days\"},\"filterGroups\":[{\"dueDate\":{\"type\":\"before\",\"relation\":\"relative\",\"period\":\"week\",\"value\":1}}]}"
        const val LIST_FILTER_TODAY = "{\"completedTasks\":{\"type\":\"all\",\"period\":\"3days\"},\"filterGroups\":[{\"dueDate\":{\"type\":\"is\",\"relation\":\"relative\",\"period\":\"day\",\"value\":0}}]}"
        /**
         * Only the overdue filter sets useTaskStartDates, to false, next to its dueDate group of
         * before, day, 0.
         */
        const val LIST_FILTER_OVERDUE = "{\"completedTasks\":{\"type\":\"all\",\"period\":\"3days\"},\"filterGroups\":[{\"dueDate\":{\"type\":\"before\",\"relation\":\"relative\",\"period\":\"day\",\"value\":0}}],\"useTaskStartDates\":false}"
        const val LIST_FILTER_PROJECTS = "{\"completedTasks\":{\"type\":\"all\",\"period\":\"3days\"},\"filterGroups\":[{\"taskType\":[\"project\"]}]}"
        const val LIST_FILTER_RECENTLY_MODIFIED = "{\"completedTasks\":{\"type\":\"all\",\"period\":\"3days\"},\"filterGroups\":[{\"modifiedDate\":{\"type\":\"after\",\"relation\":\"relative\",\"period\":\"day\",\"value\":-3}}]}"
        /**
         * The custom filter starts with an empty filterGroups array and the all, 3days
         * completed-task window that most presets share.
         */
        const val LIST_FILTER_CUSTOM = "{\"completedTasks\":{\"type\":\"all\",\"period\":\"3days\"},\"filterGroups\":[]}"

        // Tag
        const val TABLE_TAGS = "tags"
        const val TABLE_TAG_ASSOCIATIONS = "tag_associations"
        const val TABLE_TAGS_INDEX = "tag_name_index"
        const val COLUMN_TAG_ID = "tag_id"

        // Tasks Table
        const val TABLE_TASKS = "tasks"
        const val TABLE_TASKS_COMPLETION_DATE_INDEX = "tasks_completion_date_index"
        const val TABLE_TASKS_DUE_DATE_INDEX = "tasks_due_date_index"
        const val TABLE_TASKS_START_DATE_INDEX = "tasks_start_date_index"
        const val TABLE_TASKS_LIST_ID_INDEX = "tasks_list_id_index"
        const val TABLE_TASKS_PARENT_ID_INDEX = "tasks_parent_id_index"
        const val TABLE_TASKS_ASSIGNED_USER_INDEX = "tasks_assigned_user_index"
        const val COLUMN_DUE_DATE = "due_date"
        const val COLUMN_COMPLETION_DATE = "completion_date"
        const val COLUMN_PRIORITY = "priority"
        const val COLUMN_NOTE = "note"
        const val COLUMN_START_DATE = "start_date"
        const val COLUMN_RECURRENCE = "recurrence"
        const val COLUMN_ADVANCED_RECURRENCE = "advanced_recurrence"
        const val COLUMN_TAGS = "tags"
        const val COLUMN_FLAGS = "flags"
        const val COLUMN_TYPE = "type"
        const val COLUMN_TYPE_DATA = "type_data"
        const val COLUMN_PARENT_ID = "parent_id"
        const val COLUMN_PROJECT_DUE_DATE = "project_due_date"
        const val COLUMN_PROJECT_START_DATE = "project_start_date"
        const val COLUMN_PROJECT_PRIORITY = "project_priority"
        const val COLUMN_PROJECT_STARRED = "project_starred"
        const val COLUMN_CHILD_COUNT = "child_count"
        const val COLUMN_TIME_ZONE_OFFSET = "time_zone_offset"
        const val COLUMN_START_DATE_TIME_ZONE_OFFSET = "start_date_time_zone_offset"
        const val COLUMN_STARRED = "starred"
        const val COLUMN_LOCATION_ALERT = "location_alert"
        const val COLUMN_ASSIGNED_USER_ID = "assigned_user_id"
        const val COLUMN_COMMENT_COUNT = "comment_count"

        // Lists Table
        const val COLUMN_COLOR = "color"
        const val COLUMN_SORT_ORDER = "sort_order"
        const val COLUMN_ICON_NAME = "icon"
        const val COLUMN_SORT_TYPE = "sort_type"
        const val COLUMN_DEFAULT_DUE_DATE = "default_due_date"
        const val COLUMN_DEFAULT_PRIORITY = "default_priority"

        // Notification Preference Table
        const val COLUMN_ENS_ID = "ens_id"
        const val COLUMN_TASK_SETTING = "task_setting"
        const val COLUMN_COMMENT_SETTING = "comment_setting"
        const val COLUMN_USER_SETTING = "user_setting"


        // User Table
        const val TABLE_USERS = "users"

        // Common
        const val COLUMN_MOD_DATE = "mod_date"
        const val COLUMN_COUNT = "count"
        const val COLUMN_DELETED = "deleted"
        const val COLUMN_PUSH_TO_SERVER = "dirty"
        const val COLUMN_SYNC_ID = "sync_id"
        const val COLUMN_IMAGE_URL = "img_url"
        /**
         * KEY_RELATION holds relation, the same text as EXTRA_TYPE_RELATION.
         */
        const val KEY_RELATION = "relation"
    }
}
