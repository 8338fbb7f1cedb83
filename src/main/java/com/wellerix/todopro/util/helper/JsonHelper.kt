package com.wellerix.todopro.util.helper

import android.preference.PreferenceManager
import com.wellerix.todopro.TodoApp
import com.wellerix.todopro.data.model.Notification
import com.wellerix.todopro.data.model.TodoList
import com.wellerix.todopro.data.model.TodoTask
import com.wellerix.todopro.data.model.TodoTaskito
import com.wellerix.todopro.data.model.attributes.Tag
import com.wellerix.todopro.data.model.attributes.TodoContext
import com.wellerix.todopro.data.model.smartlist.SmartList
import com.wellerix.todopro.util.APDate
import org.json.JSONObject
import java.util.Date

class JsonHelper {
    companion object {

        /**
         * Builds a list payload in which each nullable field is written only when set: the local
         * list_id goes out as tmpListId and the sync_id as listId. sortOrder is always present and
         * is sent as a string, not a number.
         */
        @JvmStatic
        fun jsonObjectFromList1(list: TodoList): JSONObject {

            val dict = JSONObject()

            list.name?.let {
                dict.put("listName", it)
            }

            list.list_id?.let {
                dict.put("tmpListId", it)
            }

            list.sync_id?.let {
                dict.put("listId", it)
            }

            list.color?.let {
                dict.put("color", it)
            }

            list.iconName?.let {
                var iconName = it

                // The icon file name is reduced to a bare icon key. For example,
                // "img_work_home.png" loses ".png" to give "img_work_home", loses "img_" to give
                // "work_home", and then has every underscore turned into a hyphen, giving
                // "work-home". replace() removes every occurrence, not only a prefix or suffix.
                iconName = iconName.replace(".png", "")
                iconName = iconName.replace("img_", "")
                iconName = iconName.replace("_", "-")

                dict.put("iconName", iconName)
            }

            dict.put("sortOrder", list.sortOrder.toString())

            return dict

        }

        /**
         * Same fields as jsonObjectFromList1 except that no sortOrder is sent and the icon name
         * keeps its "img_" and underscores. Only ".png" is stripped, so "img_work.png" becomes
         * "img_work".
         */
        @JvmStatic
        fun jsonObjectFromListAndroid(list: TodoList): JSONObject {

            val dict = JSONObject()

            list.name?.let {
                dict.put("listName", it)
            }

            list.list_id?.let {
                dict.put("tmpListId", it)
            }

            list.sync_id?.let {
                dict.put("listId", it)
            }

            list.color?.let {
                dict.put("color", it)
            }

            list.iconName?.let {
                var iconName = it

                iconName = iconName.replace(".png", "")

                dict.put("iconName", iconName)
            }


            return dict

        }

        /**
         * Writes only two fields. Unlike the other list builders, listId here carries the local
         * list_id rather than the sync_id.
         */
        @JvmStatic
        fun jsonObjectFromInbox(list: TodoList): JSONObject {

            val dict = JSONObject()

            list.list_id?.let {
                dict.put("listId", it)
            }

            list.color?.let {
                dict.put("color", it)
            }

            return dict
        }

        /**
         * Serialises a smart list's settings, including its filter JSON text, sort type, default
         * due date and excluded list ids. Each nullable field is omitted when null.
         */
        @JvmStatic
        fun jsonObjectFromSmartList(list: SmartList): JSONObject {

            // completedTask() is read once up front; its type and period go into the
            // completedTasksFilter value below.
            val completedTaskBean = list.completedTask()

            val dict = JSONObject()

            list.name?.let {
                dict.put("listName", it)
            }

            list.color?.let {
                dict.put("color", it)
            }

            list.showListNames?.let {
                dict.put("showListForTasks", it)
            }

            list.sortOrder.let {
                dict.put("sortOrder", it.toString())
            }

            list.jsonFilterString?.let {
                dict.put("jsonFilter", it)
            }

            list.sortType?.let {
                dict.put("sortType", it)
            }

            list.iconName?.let {
                dict.put("iconName", it)
            }

            list.defaultDueDate?.let {
                dict.put("defaultDueDate", it)
            }

            list.excludedListIDs3()?.let {
                dict.put("excludedListIDs", it)
            }

            // The filter is written as JSON text inside a string value, not as a nested object.
            // For type 1 and period 2 the value is the string {"type":1,"period":2}.
            dict.put("completedTasksFilter", "{\"type\":" + completedTaskBean.type + ",\"period\":" + completedTaskBean.period + "}")

            if (list.list_id == "9F6338F5-94C7-4B04-8E24-8F829F829ALL") {
                list.iconName?.let {
                    dict.put("iconName", it)
                }
            } else if (list.list_id == "9F6338F5-94C7-4B04-8E24-8F829E3FOCUS") {
                list.iconName?.let {
                    dict.put("iconName", it)
                }
            } else if (list.list_id == "9F6338F5-94C7-4B04-8E24-8F829STARRED") {
                list.iconName?.let {
                    dict.put("iconName", it)
                }
            }

            // listId falls back to the local list_id when there is no sync_id, so a smart list
            // that has not been synced yet sends the same value under both tmpListId and listId.
            list.list_id?.let {
                dict.put("tmpListId", it)
            }

            list.sync_id?.let {
                dict.put("listId", it)
            } ?: list.list_id?.let {
                dict.put("listId", it)
            }

            return dict
        }

        /**
         * Builds a subtask payload with tmp/sync ids, name, sort order, the parent's sync id and
         * the completion time in seconds.
         */
        @JvmStatic
        fun jsonObjectFromTaskito(taskito: TodoTaskito): JSONObject {

            val dict = JSONObject()

            taskito.name?.let {
                dict.put("name", it)
            }

            taskito.taskito_id?.let {
                dict.put("tmptaskitoid", it)
            }

            taskito.sync_id?.let {
                dict.put("taskitoid", it)
            }

            taskito.sort_order?.let {
                dict.put("sort_order", it)
            }

            // The local parent_id is turned into the parent task's sync_id. If the parent can't be
            // found or has no sync_id, parentid is left out entirely rather than being sent as
            // "0".
            taskito.parent_id?.let {parentId->
                val parentTask = TodoTask.todoTaskForTaskId(parentId)

                parentTask?.let {parentTask->
                    parentTask.sync_id?.let {parentSyncId->
                        dict.put("parentid", parentSyncId)
                    }
                }
            }

            // Milliseconds are divided down to whole seconds with truncation, so a completion Date
            // of 90_500 ms is sent as 90.
            taskito.completion_date?.let {
                dict.put("completiondate", it.time / 1000)
            }

            return dict

        }

        /**
         * Builds the full task payload. Projects and checklists read their priority, due date,
         * start date and starred flag from the project_* fields, while other tasks read the plain
         * fields. Unlike the sparse builders above, most keys are always present, with 0, "0" or
         * "" standing in for a missing value.
         */
        @JvmStatic
        fun jsonObjectFromTask(task: TodoTask): JSONObject {

            val dict = JSONObject()

            task.task_id?.let {
                dict.put("tmptaskid", it)
            }

            task.sync_id?.let {
                dict.put("taskid", it)
            }

            task.name?.let {
                dict.put("name", it)
            }

            task.note?.let {
                dict.put("note", it)
            }

            // all_day is sent as 1 for every task, whatever its due time.
            dict.put("all_day", 1)

            val priority = if (task.isProject) {
                task.project_priority
            } else if (task.isChecklist()) {
                task.project_priority
            } else {
                task.priority
            }

            // Local priorities 1, 2, 3 are sent as the server's 9, 5, 1
            when (priority) {
                1 -> {
                    dict.put("priority", 9)
                }

                2 -> {
                    dict.put("priority", 5)
                }

                3 -> {
                    dict.put("priority", 1)
                }

                // 0 is passed through unchanged. Any priority outside 0..3 matches no branch, and
                // the priority key is then left out of the payload.
                0 -> {
                    dict.put("priority", 0)
                }
            }

            // When the due date has a time, the raw instant goes out in seconds with
            // duedatehastime 1. Date-only values first pass through APDate.deNormalizeDate, which
            // pairs with the normalizeDateFromGMTDate call made when a task is read back. No due
            // date is sent as duedate 0.
            if (task.isProject || task.isChecklist()) {

                task.project_due_date?.let {
                    val hasDueTime = task.hasProjectDueTime()
                    if (hasDueTime) {
                        dict.put("duedate", it.time / 1000)
                        dict.put("duedatehastime", 1)
                    } else {
                        dict.put("duedate", APDate.deNormalizeDate(it).time / 1000)
                        dict.put("duedatehastime", 0)
                    }
                } ?: run {
                    dict.put("duedate", 0)
                    dict.put("duedatehastime", 0)
                }

            } else {
                // Same encoding as the project branch above, but it reads due_date and
                // hasDueTime() of a normal task.
                task.due_date?.let {
                    val hasDueTime = task.hasDueTime()
                    if (hasDueTime) {
                        dict.put("duedate", it.time / 1000)
                        dict.put("duedatehastime", 1)
                    } else {
                        dict.put("duedate", APDate.deNormalizeDate(it).time / 1000)
                        dict.put("duedatehastime", 0)
                    }
                } ?: run {
                    dict.put("duedate", 0)
                    dict.put("duedatehastime", 0)
                }

            }

            // 0 marks a task that is not complete. updateTaskWithJSONObject treats any value of 0
            // or less as no completion date.
            task.completion_date?.let {
                dict.put("completiondate", it.time / 1000)
            } ?: run {
                dict.put("completiondate", 0)
            }

            // listid becomes the string "0" in three cases: the task has no list_id, the list
            // can't be found, or the list has no sync_id yet.
            task.list_id?.let {listId->
                val list = TodoList.getList(listId)

                list?.let {list ->
                    list.sync_id?.let {listSyncId->
                        dict.put("listid", listSyncId)
                    } ?: run {
                        dict.put("listid", "0")
                    }
                } ?: run {
                    dict.put("listid", "0")
                }


            } ?: run {
                dict.put("listid", "0")
            }

            // Context resolution follows the same three-way fallback to "0" as listid above.
            task.context_id?.let { contextId->
                val context = TodoContext.todoContextForContextId(contextId)

                context?.let { context ->
                    context.sync_id?.let { contextSyncId ->
                        dict.put("contextid", contextSyncId)
                    } ?: run {
                        dict.put("contextid", "0")
                    }
                } ?: run {
                    dict.put("contextid", "0")
                }


            } ?: run {
                dict.put("contextid", "0")
            }

            // Starred is sent as 1 or 0. Projects and checklists use project_starred here.
            if (task.isProject || task.isChecklist()) {

                if (task.project_starred) {
                    dict.put("starred", 1)
                } else {
                    dict.put("starred", 0)
                }

            } else {
                if (task.starred) {
                    dict.put("starred", 1)
                } else {
                    dict.put("starred", 0)
                }

            }

            // The tags key is always present: it carries the task's tag string, or "" when
            // tagStringForTask gives null or an empty string.
            Tag.tagStringForTask(task)?.let {tagString->
                if (tagString.isNotEmpty()) {
                    dict.put("tags", tagString)
                } else {
                    dict.put("tags", "")
                }
            } ?: run {
                dict.put("tags", "")
            }

            // This is sent under "sortorder", while the taskito payload and both updaters use
            // "sort_order".
            task.sort_order?.let {
                dict.put("sortorder", it)
            }

            // parentid is "0" only when the task has no parent_id. When a parent id is set but the
            // parent can't be found or has no sync_id, the key is omitted.
            task.parent_id?.let {parentId->
                val parentTask = TodoTask.todoTaskForTaskId(parentId)
                parentTask?.sync_id?.let {
                    dict.put("parentid", it)
                }
            } ?: run {
                dict.put("parentid", "0")
            }

            // When task_type is null, neither tasktype nor tasktypedata is written. For
            // TASK_TYPE_NORMAL, or when there is no type_data, tasktypedata is an empty string.
            task.task_type?.let {
                dict.put("tasktype", it)
                if (task.task_type != TodoTask.TASK_TYPE_NORMAL && task.type_data != null) {
                    task.type_data?.let {
                        dict.put("tasktypedata", it)
                    }
                } else {
                    dict.put("tasktypedata", "")
                }
            }

            task.recurrence?.let {
                dict.put("repeattype", it)
            }

            task.advanced_recurrence?.let {
                dict.put("advancedrepeat", it)
            }

            // Start dates have no time flag, so they are always de-normalised before being turned
            // into seconds. Unset start dates go out as 0.
            if (task.isProject || task.isChecklist()) {

                task.project_start_date?.let {
                    dict.put("startdate", APDate.deNormalizeDate(it).time / 1000)
                } ?: run {
                    dict.put("startdate", 0)
                }

            } else {
                task.start_date?.let {
                    dict.put("startdate", APDate.deNormalizeDate(it).time / 1000)
                } ?: run {
                    dict.put("startdate", 0)
                }

            }

            // Null assignee and location alert are sent as empty strings so that both keys are
            // always present.
            task.assigned_user_id?.let {
                dict.put("assigneduserid", it)
            } ?: run {
                dict.put("assigneduserid", "")
            }

            task.location_alert?.let {
                dict.put("locationalert", it)
            } ?: run {
                dict.put("locationalert", "")
            }

            return dict
        }

        /**
         * Builds a reminder payload. The local task_id is turned into the task's sync_id, and the
         * trigger date is sent in seconds.
         */
        @JvmStatic
        fun jsonObjectFromNotification(notification: Notification): JSONObject {
            val dict = JSONObject()

            notification.notification_id?.let {
                dict.put("tmpnotificationid", it)
            }

            notification.sync_id?.let {
                dict.put("notificationid", it)
            }

            // Falls back to the number 0, not the string "0" used for task lists and contexts,
            // when the task id is missing, the task isn't found, or the task has no sync_id.
            notification.task_id?.let { taskId ->
                val task = TodoTask.todoTaskForTaskId(taskId)
                task?.let {
                    it.sync_id?.let {
                        dict.put("taskid", it)
                    } ?: run {
                        dict.put("taskid", 0)
                    }
                } ?: run {
                    dict.put("taskid", 0)
                }

            } ?: run {
                dict.put("taskid", 0)
            }

            // A null sound is sent as "none". When a notification is read back, a missing sound
            // becomes "None" instead.
            notification.sound_name?.let {
                dict.put("sound_name", it)
            } ?: run {
                dict.put("sound_name", "none")
            }

            // An absolute trigger time in seconds, omitted when null.
            notification.trigger_date?.let {
                dict.put("triggerdate", it.time / 1000)
            }

            // The offset is written only when it is greater than zero, so 0 and negative offsets
            // are left out of the payload.
            notification.trigger_offset.let {
                if (it > 0L) {
                    dict.put("triggeroffset", it)
                }
            }

            return dict
        }

        /**
         * Sends the local context_id as tmpcontextid, the sync_id as contextid, and the name. Each
         * is written only when non-null.
         */
        @JvmStatic
        fun jsonObjectFromContext(context: TodoContext): JSONObject {

            val dict = JSONObject()

            context.context_id?.let {
                dict.put("tmpcontextid", it)
            }

            context.sync_id?.let {
                dict.put("contextid", it)
            }

            context.name?.let {
                dict.put("name", it)
            }

            return dict

        }

        /**
         * Both keys are required: org.json getString throws JSONException when a key is missing,
         * and in that case name is never assigned.
         */
        @JvmStatic
        fun updateContextWithJSONObject(context: TodoContext, jsonObject: JSONObject) {
            context.sync_id = jsonObject.getString("contextid")
            context.name = jsonObject.getString("name")

        }

        /**
         * Does nothing for a null result. subscriptionLevel and subscriptionPaymentService default
         * to 0 when absent, and each value is then stored through its own preference write.
         */
        @JvmStatic
        fun updateSubscriptionInformationFromJSON(subscriptionResult: JSONObject?) {

            subscriptionResult?.let {subscriptionResult->

                val subLevel = if (subscriptionResult.has("subscriptionLevel")) {
                    subscriptionResult.getInt("subscriptionLevel")
                } else {
                    0
                }

                val secondsFromNow = if (subscriptionResult.has("subscriptionExpirationSecondsFromNow")) {
                    subscriptionResult.getLong("subscriptionExpirationSecondsFromNow")
                } else {
                    0
                }

                val paymentService = if (subscriptionResult.has("subscriptionPaymentService")) {
                    subscriptionResult.getInt("subscriptionPaymentService")
                } else {
                    0
                }

                // A missing expiration falls back to -1 seconds, which becomes Date(-1000), one
                // second before the epoch. That -1000 ms value is what ends up stored.
                val expirationDateInSeconds = if (subscriptionResult.has("subscriptionExpirationDate")) {
                    subscriptionResult.getLong("subscriptionExpirationDate")
                } else {
                    -1L
                }

                // The server value is in seconds, so it is scaled to milliseconds. For example, 90
                // becomes Date(90000).
                val expirationDate = Date(expirationDateInSeconds * 1000)

                // Each setter opens its own editor and calls apply(). The in-memory preferences
                // update at once, and the disk write happens asynchronously.
                setSubscriptionLevel(subLevel)
                setSubscriptionExpiration(expirationDate)
                setSubscriptionPaymentService(paymentService)

            }

        }

        private fun setSubscriptionLevel(level: Int) {
            val prefs = PreferenceManager.getDefaultSharedPreferences(TodoApp.context)
            val editor = prefs.edit()

            editor.putInt("TDOSubscriptionLevel", level)

            editor.apply()

        }

        /**
         * The expiration is stored as epoch milliseconds, not seconds.
         */
        private fun setSubscriptionExpiration(expirationDate: Date) {
            val prefs = PreferenceManager.getDefaultSharedPreferences(TodoApp.context)
            val editor = prefs.edit()

            editor.putLong("TDOSubscriptionExpirationDate", expirationDate.time)

            editor.apply()
        }

        /**
         * The payment service code is stored as an int under "TDOSubscriptionPaymentService".
         */
        private fun setSubscriptionPaymentService(service: Int) {
            val prefs = PreferenceManager.getDefaultSharedPreferences(TodoApp.context)
            val editor = prefs.edit()

            editor.putInt("TDOSubscriptionPaymentService", service)

            editor.apply()

        }

        /**
         * "taskid" is required, because getString throws when it is missing. If no local task
         * matches that sync id, or the task has no task_id, the notification is left completely
         * unchanged. Otherwise the sync id is replaced only when it is present. Sound, trigger
         * date and offset are reset to "None", null and 0 when they are absent.
         */
        @JvmStatic
        fun updateNotificationWithJSONObject(notification: Notification, jsonObject: JSONObject) {

            val task = TodoTask.todoTaskForSyncId(jsonObject.getString("taskid"))

            task?.let { task ->

                task.task_id?.let { taskId ->
                    notification.task_id = taskId

                    if (jsonObject.has("notificationid")) {
                        val sync_id = jsonObject.getString("notificationid")
                        notification.sync_id = sync_id
                    }

                    if (jsonObject.has("sound_name")) {
                        val soundName = jsonObject.getString("sound_name")
                        notification.sound_name = soundName
                    } else {
                        notification.sound_name = "None"
                    }

                    // A trigger date of 0 or less clears the date. A positive value in seconds is
                    // scaled to milliseconds.
                    if (jsonObject.has("triggerdate")) {
                        val triggerdate = jsonObject.getLong("triggerdate")
                        if (triggerdate > 0) {
                            notification.trigger_date = Date(triggerdate * 1000)
                        } else {
                            notification.trigger_date = null
                        }
                    } else {
                        notification.trigger_date = null
                    }

                    if (jsonObject.has("triggeroffset")) {
                        val triggeroffset = jsonObject.getLong("triggeroffset")
                        notification.trigger_offset = triggeroffset
                    } else {
                        notification.trigger_offset = 0L
                    }
                }

            }

        }

        /**
         * A missing name keeps the current name, and only a null name becomes "Unknown". A missing
         * or unresolvable parent clears parent_id, so the parent task must be stored locally
         * before its subtasks are applied. Completion date and sort_order are reset when they are
         * absent.
         */
        @JvmStatic
        fun updateTaskitoWithJSONObject(taskito: TodoTaskito, jsonObject: JSONObject) {

            if (jsonObject.has("name")) {
                val name = jsonObject.getString("name")
                taskito.name = name
            } else if (taskito.name == null) {
                taskito.name = "Unknown"
            }

            if (jsonObject.has("parentid")) {
                val parentId = jsonObject.getString("parentid")

                val task = TodoTask.todoTaskForSyncId(parentId)

                if (task != null) {
                    taskito.parent_id = task.task_id
                } else {
                    taskito.parent_id = null
                }

            } else {
                taskito.parent_id = null
            }

            // The sync id is only overwritten when the key is present. An existing id is never
            // cleared.
            if (jsonObject.has("taskitoid")) {
                val syncId = jsonObject.getString("taskitoid")
                taskito.sync_id = syncId
            }

            if (jsonObject.has("completiondate")) {
                val completionDate = jsonObject.getLong("completiondate")
                if (completionDate > 0) {
                    taskito.completion_date = Date(completionDate * 1000)
                } else {
                    taskito.completion_date = null
                }
            } else {
                taskito.completion_date = null
            }

            if (jsonObject.has("sort_order")) {
                val sortOrder = jsonObject.getInt("sort_order")
                taskito.sort_order = sortOrder
            } else {
                taskito.sort_order = 0
            }

        }

        /**
         * Mutates and returns the same task instance. Most fields are reset to a default when
         * their key is absent, but list, sync id, task type, type data, advanced recurrence and
         * note are left unchanged. A missing name becomes "Unknown" only if the task has no name
         * yet.
         */
        @JvmStatic
        fun updateTaskWithJSONObject(task: TodoTask, jsonObject: JSONObject): TodoTask {

            if (jsonObject.has("name")) {
                val name = jsonObject.getString("name")
                task.name = name
            } else if (task.name == null) {
                task.name = "Unknown"
            }

            // A present listid whose sync id matches no local list sets list_id to null. A missing
            // listid leaves the current list untouched, unlike parentid just below.
            if (jsonObject.has("listid")) {
                val listSyncId = jsonObject.getString("listid")

                val list = TodoList.todoListForSyncId(listSyncId, false)

                list?.let { list ->
                    task.list_id = list.list_id
                } ?: run {
                    task.list_id = null
                }

            }

            if (jsonObject.has("parentid")) {
                val parentId = jsonObject.getString("parentid")

                val parentTask = TodoTask.todoTaskForSyncId(parentId)

                if (parentTask != null) {
                    task.parent_id = parentTask.task_id
                } else {
                    task.parent_id = null
                }

            } else {
                task.parent_id = null
            }

            if (jsonObject.has("taskid")) {
                val syncId = jsonObject.getString("taskid")
                task.sync_id = syncId
            }

            // Tags are replaced wholesale, or cleared when the key is missing. This must happen
            // before the context step below, which builds on tag_string.
            if (jsonObject.has("tags")) {
                val tagString = jsonObject.getString("tags")
                task.tag_string = tagString
            } else {
                task.tag_string = null
            }

            if (jsonObject.has("contextid")) {
                val contextSyncId = jsonObject.getString("contextid")

                val context = TodoContext.todoContextForSyncId(contextSyncId)
                context?.let {context->
                    task.context_id = context.context_id
                } ?: run {
                    task.context_id = null
                }

            } else {
                task.context_id = null
            }

            // The context name is prepended to the task's tags
            if (task.context_id != null && task.context_id!!.isNotEmpty()) {
                // This runs only after both tags and context_id have been read from the JSON.
                // Doing it earlier would let the tag assignment overwrite the prefixed context
                // name.
                val currContext = TodoContext.todoContextForContextId(task.context_id!!)

                // With context "Home" and tags "a, b", the result is "Home, a, b". With context
                // "Home" and no tags, it is "Home". A context without a name leaves the tags as
                // they are.
                currContext?.let {currContext ->

                    if (task.tag_string != null && currContext.name != null) {
                        task.tag_string = currContext.name + ", " + task.tag_string
                    } else if (task.tag_string == null && currContext.name != null) {
                        task.tag_string = currContext.name
                    }
                }

            }

            // type_data is only applied together with task_type. When task_type is absent, both
            // fields keep their current values.
            if (jsonObject.has("task_type")) {

                val taskType = jsonObject.getInt("task_type")

                task.task_type = taskType

                if (jsonObject.has("type_data")) {
                    val typeData = jsonObject.getString("type_data")
                    task.type_data = typeData
                }
            }

            // A value of 0 or less clears the due date and its time flag. The time flag defaults
            // to false when duedatehastime is missing. For duedate 86400 with no time flag, the
            // code builds Date(86_400_000) and then passes it through
            // APDate.normalizeDateFromGMTDate. With duedatehastime 1, the instant is kept as is.
            if (jsonObject.has("duedate")) {

                val dueDateString = jsonObject.getLong("duedate")
                var dueDate: Date? = null
                var hasDueTime = false

                if (dueDateString > 0) {

                    if (jsonObject.has("duedatehastime")) {

                        val hasDueTimeNumber = jsonObject.getInt("duedatehastime")
                        hasDueTime = hasDueTimeNumber > 0

                    }

                    dueDate = Date(dueDateString * 1000)

                    if (!hasDueTime) {
                        dueDate = APDate.normalizeDateFromGMTDate(dueDate)
                    }

                }

                // Projects and checklists keep their due date in project_due_date. All three
                // branches record the time flag through setHasDueTime.
                if (task.isProject) {
                    task.project_due_date = dueDate
                    task.setHasDueTime(hasDueTime)
                } else if (task.isChecklist()) {
                    task.project_due_date = dueDate
                    task.setHasDueTime(hasDueTime)
                } else {
                    task.due_date = dueDate
                    task.setHasDueTime(hasDueTime)
                }

            } else {

                // When duedate is absent, the due date and its time flag are both cleared.
                if (task.isProject) {
                    task.project_due_date = null
                } else if (task.isChecklist()) {
                    task.project_due_date = null
                } else {
                    task.due_date = null
                }

                task.setHasDueTime(false)
            }

            // Start dates carry no time flag, so every positive value is normalised. A value of 0
            // or less, or a missing key, clears the start date.
            if (jsonObject.has("startdate")) {
                val startDateString = jsonObject.getLong("startdate")
                var startDate: Date? = null

                if (startDateString > 0) {
                    startDate = Date(startDateString * 1000)
                    startDate = APDate.normalizeDateFromGMTDate(startDate)
                }

                if (task.isProject) {
                    task.project_start_date = startDate
                } else if (task.isChecklist()) {
                    task.project_start_date = startDate
                } else {
                    task.start_date = startDate
                }

            } else {

                if (task.isProject) {
                    task.project_start_date = null
                } else if (task.isChecklist()) {
                    task.project_start_date = null
                } else {
                    task.start_date = null
                }

            }

            // A completion date of 0 or less, or a missing key, marks the task incomplete.
            if (jsonObject.has("completiondate")) {
                val completionDate = jsonObject.getLong("completiondate")
                if (completionDate > 0) {
                    task.completion_date = Date(completionDate * 1000)
                } else {
                    task.completion_date = null
                }
            } else {
                task.completion_date = null
            }

            // Basic recurrence resets to 0 when it is absent. The advanced recurrence string and
            // the note below are only replaced when present and are never cleared.
            if (jsonObject.has("recurrence_type")) {
                val recurrenceType = jsonObject.getInt("recurrence_type")
                task.recurrence = recurrenceType
            } else {
                task.recurrence = 0
            }

            if (jsonObject.has("advanced_recurrence_string")) {
                val advancedRecurrenceString = jsonObject.getString("advanced_recurrence_string")
                task.advanced_recurrence = advancedRecurrenceString
            }

            if (jsonObject.has("note")) {
                val note = jsonObject.getString("note")
                task.note = note
            }

            // This reverses the outgoing mapping: server 9 becomes 1, 5 becomes 2, 1 becomes 3,
            // and 0 stays 0. Any other value, such as 7, becomes 0, as does a missing key.
            if (jsonObject.has("priority")) {
                val priority = jsonObject.getInt("priority")

                val newPriority = when (priority) {
                    0 -> {
                        0
                    }

                    9 -> {
                        1
                    }

                    5 -> {
                        2
                    }

                    1 -> {
                        3
                    }

                    else -> {
                        0
                    }
                }

                if (task.isProject) {
                    task.project_priority = newPriority
                } else if (task.isChecklist()) {
                    task.project_priority = newPriority
                } else {
                    task.priority = newPriority
                }

            } else {
                if (task.isProject) {
                    task.project_priority = 0
                } else if (task.isChecklist()) {
                    task.project_priority = 0
                } else {
                    task.priority = 0
                }
            }

            // starred is read with getString, which also turns numbers and booleans into text. So
            // 1 and true count as starred, while "0" and "false" do not. Any other text, for
            // example "yes", also counts as starred.
            if (jsonObject.has("starred")) {
                val starred = jsonObject.getString("starred")
                val isStarred = !(starred == "0" || starred == "false")

                if (task.isProject) {
                    task.project_starred = isStarred
                } else if (task.isChecklist()) {
                    task.project_starred = isStarred
                } else {
                    task.starred = isStarred
                }
            } else {
                if (task.isProject) {
                    task.project_starred = false
                } else if (task.isChecklist()) {
                    task.project_starred = false
                } else {
                    task.starred = false
                }
            }

            // Reads the underscored "sort_order" key and defaults to 0 when it is absent.
            if (jsonObject.has("sort_order")) {
                val sortOrder = jsonObject.getInt("sort_order")
                task.sort_order = sortOrder
            } else {
                task.sort_order = 0
            }

            // The assignee is cleared when it is absent. The comment count below defaults to 0,
            // and the location alert is cleared.
            if (jsonObject.has("assigneduserid")) {
                val assignedUserId = jsonObject.getString("assigneduserid")
                task.assigned_user_id = assignedUserId
            } else {
                task.assigned_user_id = null
            }

            if (jsonObject.has("commentcount")) {
                val commentCount = jsonObject.getInt("commentcount")
                task.comment_count = commentCount
            } else {
                task.comment_count = 0
            }

            if (jsonObject.has("location_alert")) {
                val locationAlert = jsonObject.getString("location_alert")
                task.location_alert = locationAlert
            } else {
                task.location_alert = null
            }

            return task

        }

    }

}
