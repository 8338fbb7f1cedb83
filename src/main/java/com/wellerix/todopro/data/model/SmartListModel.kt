package com.wellerix.todopro.data.model

import android.graphics.Color
import android.util.Log
import com.wellerix.todopro.TodoApp
import com.wellerix.todopro.data.DataManager
import com.wellerix.todopro.data.model.smartlist.SmartList
import com.wellerix.todopro.data.model.smartlist.TodoListStarred
import com.wellerix.todopro.data.remote.WebService
import com.wellerix.todopro.ui.tasks.DatesFilterBean
import com.wellerix.todopro.util.WellerixPref
import com.wellerix.todopro.util.ColorFactory
import com.wellerix.todopro.util.Constants
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import org.json.JSONException
import org.json.JSONObject

class SmartListModel(private val mListId: String, private val mTaskId: String?) : TodoTaskBaseModel() {
    /**
     * Read on every reload for taskSortOrder, which is the fallback sort when a list's sortType is
     * -1. It is assigned once in init from the application context.
     */
    private val wellerixPref: WellerixPref

    override fun internalReloadData() {

        // A set parent task overrides the filter state and sort entirely; only the last two
        // branches apply then.
        if (parentTask == null) {
            if (FILTER_STATE == -1) {
                // The list is looked up by id on every reload, so a sort change saved on the list
                // takes effect the next time this runs.
                val sortType = TodoList.getList(mListId).sortType
                if (sortType == -1) {
                    // The preference codes are tested in the order 0, 2, 1. Example: sortType -1
                    // with taskSortOrder 1 ends in reloadPriorityTaskGroups(false).
                    if (wellerixPref.taskSortOrder == 0) {
                        // false is the favoritesOnly argument, which the loader forwards unchanged
                        // to every query it makes.
                        reloadDueDateTaskGroups(false)
                    } else if (wellerixPref.taskSortOrder == 2) {
                        reloadAlphabeticalTaskGroups(false)
                    } else if (wellerixPref.taskSortOrder == 1) {
                        reloadPriorityTaskGroups(false)
                    }
                } else if (sortType == 0) {
                    // Explicit sortType 0 bypasses the preference and always uses the due-date
                    // sections.
                    reloadDueDateTaskGroups(false)
                } else if (sortType == 1) {
                    reloadPriorityTaskGroups(false)
                } else if (sortType == 2) {
                    reloadAlphabeticalTaskGroups(false)
                }
            } else {
                // This branch requires mList to have been set by setFilterFromList. setFilter
                // clears it, and the !! then throws NullPointerException.
                val sortType = mList!!.sortType
                if (sortType == -1) {
                    if (wellerixPref.taskSortOrder == 0) {
                        this.loadFromListDueDatePriority(mList!!)
                    } else if (wellerixPref.taskSortOrder == 2) {
                        this.loadFromList(mList!!)
                    } else if (wellerixPref.taskSortOrder == 1) {
                        this.loadFromListPriority(mList!!)
                    }
                } else if (sortType == 0) {
                    // Explicit sortType values map to the same three smart-list loaders as the
                    // preference codes: 0 due date, 1 priority, 2 single-section.
                    this.loadFromListDueDatePriority(mList!!)
                } else if (sortType == 1) {
                    this.loadFromListPriority(mList!!)
                } else if (sortType == 2) {
                    this.loadFromList(mList!!)
                }
            }
        } else if (parentTask!!.task_type == TodoTask.TASK_TYPE_PROJECT) {
            this.reloadChildrenDueDateTaskGroups()
        } else {
            this.reloadTaskitoTaskGroups()
        }
    }
    override fun internalReloadData2(date: ArrayList<DatesFilterBean> ) {

        if (parentTask == null) {
            if (FILTER_STATE == -1) {
                // The unfiltered and filtered dispatchers read sortType the same way, so a list
                // always gets the same section layout with or without dates.
                val sortType = TodoList.getList(mListId).sortType
                if (sortType == -1) {
                    if (wellerixPref.taskSortOrder == 0) {
                        // The arguments are favoritesOnly, the flag that selects the dated query
                        // overload, and the beans themselves.
                        reloadDueDateTaskGroups(false,true,date)
                    } else if (wellerixPref.taskSortOrder == 2) {
                        reloadAlphabeticalTaskGroups(false,true, date)
                    } else if (wellerixPref.taskSortOrder == 1) {
                        reloadPriorityTaskGroups(false, true,date)
                    }
                } else if (sortType == 0) {
                    reloadDueDateTaskGroups(false, true, date)
                } else if (sortType == 1) {
                    reloadPriorityTaskGroups(false,true,date)
                } else if (sortType == 2) {
                    reloadAlphabeticalTaskGroups(false, true, date)
                }
            } else {
                // The same mList requirement as the unfiltered path applies here: state other than
                // -1 with no smart list set throws at the !!.
                val sortType = mList!!.sortType
                if (sortType == -1) {
                    if (wellerixPref.taskSortOrder == 0) {
                        // The positional true is the filt parameter of
                        // loadFromListDueDatePriority, which switches every section query to
                        // tasksForSmartListDuedate2.
                        this.loadFromListDueDatePriority(mList!!, true,date)
                    } else if (wellerixPref.taskSortOrder == 2) {
                        this.loadFromList(mList!!,true,date)
                    } else if (wellerixPref.taskSortOrder == 1) {
                        this.loadFromListPriority(mList!!,true,date)
                    }
                } else if (sortType == 0) {
                    this.loadFromListDueDatePriority(mList!!,true, date)
                } else if (sortType == 1) {
                    this.loadFromListPriority(mList!!,true,date)
                } else if (sortType == 2) {
                    this.loadFromList(mList!!,true,date)
                }
            }
        } else if (parentTask!!.task_type == TodoTask.TASK_TYPE_PROJECT) {
            // The date beans are dropped here, so subtasks appear exactly as in the unfiltered
            // reload.
            this.reloadChildrenDueDateTaskGroups()
        } else {
            this.reloadTaskitoTaskGroups()
        }
    }
    /**
     * Loads without date or priority sections. Filter state -1 gives the single Incomplete section
     * from reloadAlphabeticalTaskGroups, and any other state gives loadFromList on mList. Unlike
     * the other entry points, it ignores parentTask and sortType. mList must be non-null whenever
     * the state is not -1.
     */
    override fun internalDays() {

        if (FILTER_STATE == -1) {
            this.reloadAlphabeticalTaskGroups(false)
        } else {
            // mList!! throws here under the same condition as in the dispatchers.
            this.loadFromList(mList!!)
        }
    }

    /**
     * Runs during construction. The empty list means anything reading mTodoTaskGroups before the
     * first reload sees no groups. wellerixPref must be assigned here because every dispatcher reads
     * it.
     */
    init {
        mTodoTaskGroups = ArrayList()
        this.wellerixPref = WellerixPref(TodoApp.context)
    }

    /**
     * Reports whether any filter group of the smart list has a dueDate filter with a non-null
     * dateRange entry. The filter string is parsed as JSON, filterGroups is walked in order, and
     * the first qualifying group returns true. Example: groups [completedTasks-only, dueDate with
     * dateRange] return true on the second entry. A null filter string, missing filterGroups, or a
     * JSONException all give false. Callers invoke it once per query, so the JSON is parsed again
     * each time, with the same answer within one load.
     */
    private fun isDateRange(list: SmartList): Boolean {
        try {
            if (list.jsonFilterString != null) {
                val jsonFilterObject = JSONObject(list.jsonFilterString!!)
                // isNull is true both when the key is absent and when it holds JSON null, so
                // either case is treated as having no filter groups.
                if (!jsonFilterObject.isNull("filterGroups")) {
                    val filterGroupsArray = jsonFilterObject.getJSONArray("filterGroups")

                    var idx = 0
                    // The loop stops at the first group with a date range. Later groups are not
                    // examined, so the order of groups only matters for speed.
                    while (idx < filterGroupsArray.length()) {
                        val filterGroupObject = filterGroupsArray.getJSONObject(idx)

                        if (!filterGroupObject.isNull("dueDate")) {
                            val dueDateFilterJSON = filterGroupObject.getString("dueDate")
                            // getString returns the stored value as text, and that text must
                            // itself be valid JSON or this parse throws into the catch below.
                            val dueDateFilterObject = JSONObject(dueDateFilterJSON)
                            // Only the presence of a non-null dateRange matters. Its content is
                            // not interpreted here.
                            if (!dueDateFilterObject.isNull("dateRange")) {
                                dueDateFilterObject.getString("dateRange")
                                return true
                            }
                        }
                        if (!filterGroupObject.isNull("completedTasks")) {
                            filterGroupObject.getString("completedTasks")
                        }

                         idx++
                    }
                }
            }
        } catch (e: JSONException) {
            // The exception is logged at debug level and the method falls through to false, so a
            // JSON parse error does not stop the caller's reload.
            Log.d("TodoList", "SmartList: " + e.message, e)
        }

        return false
    }

    private fun loadFromListDueDatePriority(list: SmartList ,filt: Boolean = false, dataf: ArrayList<DatesFilterBean>? = null) {
        // This is midnight of the current local day (D) in the default time zone. MILLISECOND is
        // not set, so this instant keeps the current millisecond. Every later boundary comes from
        // advancing this same calendar, so the order of the add calls decides each range.
        val calendar = GregorianCalendar()
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        val reallyLongTimeFuture = 10000L
        val reallyLongTimeFutureDate = Date(reallyLongTimeFuture)
        val beginningOfToday = calendar.time

        // Groups are collected in a fresh list and assigned at the end, so the model's current
        // groups stay untouched while the queries run.
        val tempTaskGroups = ArrayList<TodoTaskGroup>()

        // No cursor will be returned in the case where the list is all completed tasks
        val subterms = list.completedTask()
        var group: TodoTaskGroup
        // A "completed" list skips the date sections and, as in loadFromListPriority and
        // loadFromList, still gets the completed sections below.
        if (subterms.type != "completed") {
            // Both checks are exact, case-sensitive matches on the list's name. They are used
            // below to decide whether the Someday section is queried.
            val isNextSevenDays = list.name.equals("Next seven days")
            val isFocus = list.name.equals("Focus")
            // Load overdue
            val overdueTasks = when (filt) {
                // Type 0 is called with start and end both at D 00:00. The isDateRange result is
                // passed alongside so the query can account for a date-range filter.
                true -> TodoTask.tasksForSmartListDuedate2(list, 0, beginningOfToday, beginningOfToday, isDateRange(list), dataf)
                else -> TodoTask.tasksForSmartListDuedate(list, 0, beginningOfToday, beginningOfToday, isDateRange(list))
            }

            // The !! requires the query to return a cursor; a null result throws
            // NullPointerException. Only a non-empty cursor becomes a group, which then holds it
            // as its items.
            if (overdueTasks!!.count > 0) {
                group = TodoTaskGroup()
                group.name = "Overdue"
                group.items = overdueTasks
                group.completedCount = 0f
                // With completedCount at 0, the total is just the row count. For example, 4
                // overdue rows give totalCount 4.0.
                group.totalCount = group.completedCount + overdueTasks.count
                tempTaskGroups.add(group)
            } else {
                overdueTasks.close()
            }

            // The calendar now sits at D+1 00:00, so Today covers D to D+1.
            calendar.add(Calendar.DAY_OF_YEAR, 1)
            var beginningOfTomorrow = calendar.time

            val todayTasks = when (filt) {
                true ->TodoTask.tasksForSmartListDuedate2(list, 1, beginningOfToday, beginningOfTomorrow, isDateRange(list), dataf)
                else -> TodoTask.tasksForSmartListDuedate(list, 1, beginningOfToday, beginningOfTomorrow, isDateRange(list))
            }

            // Each section's count check is independent. An empty Today does not prevent Tomorrow
            // or later sections from appearing.
            if (todayTasks!!.count > 0) {
                group = TodoTaskGroup()
                group.name = "Today"
                group.items = todayTasks
                group.completedCount = 0f
                group.totalCount = group.completedCount + todayTasks.count
                tempTaskGroups.add(group)
            } else {
                todayTasks.close()
            }

            // D+1 is kept before the calendar advances again. After the next add the calendar is
            // at D+2, so Tomorrow covers D+1 to D+2. The same D+1 value is later reused as the
            // Someday start.
            val beginningOfTomorrow1 = beginningOfTomorrow
            calendar.add(Calendar.DAY_OF_YEAR, 1)
            beginningOfTomorrow = calendar.time
            val tomorrowTasks = when (filt) {
                true ->TodoTask.tasksForSmartListDuedate2(list, 2, beginningOfTomorrow1, beginningOfTomorrow, isDateRange(list), dataf)
                else -> TodoTask.tasksForSmartListDuedate(list, 2, beginningOfTomorrow1, beginningOfTomorrow, isDateRange(list))
            }
            if (tomorrowTasks!!.count > 0) {
                group = TodoTaskGroup()
                group.name = "Tomorrow"
                group.items = tomorrowTasks
                group.completedCount = 0f
                group.totalCount = group.completedCount + tomorrowTasks.count
                tempTaskGroups.add(group)
            } else {
                tomorrowTasks.close()
            }

            val beginningOfTomorrowPlus = beginningOfTomorrow
            // Example: if D is a Monday, D+2 is Wednesday and the new end D+8 is the following
            // Tuesday at midnight.
            calendar.add(Calendar.DAY_OF_YEAR, 6) // 2 - 8
            beginningOfTomorrow = calendar.time
            val nextSevenDayTasks = when (filt) {
                // Next Seven Days and Future both use type code 3 and differ only in their bounds.
                true ->TodoTask.tasksForSmartListDuedate2(list, 3, beginningOfTomorrowPlus, beginningOfTomorrow, isDateRange(list), dataf)
                else -> TodoTask.tasksForSmartListDuedate(list, 3, beginningOfTomorrowPlus, beginningOfTomorrow, isDateRange(list))
            }
            if (nextSevenDayTasks!!.count > 0) {
                group = TodoTaskGroup()
                group.name = "Next Seven Days"
                group.items = nextSevenDayTasks
                group.completedCount = 0f
                group.totalCount = group.completedCount + nextSevenDayTasks.count
                tempTaskGroups.add(group)
            } else {
                nextSevenDayTasks.close()
            }

            // A second calendar recomputes D+8 at midnight, so Future starts where Next Seven Days
            // ends. This leaves the main calendar free to jump to a far-future year.
            val totalCalendar = Calendar.getInstance()
            totalCalendar.set(Calendar.HOUR_OF_DAY, 0)
            totalCalendar.set(Calendar.MINUTE, 0)
            totalCalendar.set(Calendar.SECOND, 0)
            totalCalendar.add(Calendar.DAY_OF_YEAR, 8)

            val sevenDaysFromNowDate = totalCalendar.time

            // getActualMaximum(YEAR) is the largest year this calendar supports. Setting it gives
            // Future a far-future end, while the month and day stay at those of D+8.
            calendar.set(Calendar.YEAR, calendar.getActualMaximum(Calendar.YEAR))
            val futureWeekDate = calendar.time

            val futureTasks = when (filt) {
                true ->TodoTask.tasksForSmartListDuedate2(list, 3, sevenDaysFromNowDate, futureWeekDate, isDateRange(list), dataf)
                else -> TodoTask.tasksForSmartListDuedate(list, 3, sevenDaysFromNowDate, futureWeekDate, isDateRange(list))
            }
            if (futureTasks!!.count > 0) {
                group = TodoTaskGroup()
                group.name = "Future"
                group.items = futureTasks
                group.completedCount = 0f
                group.totalCount = group.completedCount + futureTasks.count
                tempTaskGroups.add(group)
            } else {
                futureTasks.close()
            }

            calendar.time
            // This check only decides whether the Someday section is queried. It has no effect on
            // the sections already built.
            val isAnyDate = TodoTask.isAnyDate(list)
            // Do not include someday tasks in the Next seven days, Focus or any-date smart lists

            if (!isNextSevenDays && !isFocus && !isAnyDate) {
                val somedayTasks = when (filt) {
                    // Type 4 is called with bounds D+1 and D+8, the values already used as
                    // Tomorrow's start and Next Seven Days' end.
                    true ->   TodoTask.tasksForSmartListDuedate2(list, 4, beginningOfTomorrow1, beginningOfTomorrow, isDateRange(list), dataf)
                    else -> TodoTask.tasksForSmartListDuedate(list, 4, beginningOfTomorrow1, beginningOfTomorrow, isDateRange(list))
                }
                if (somedayTasks!!.count > 0) {
                    group = TodoTaskGroup()
                    group.name = "Someday"
                    group.items = somedayTasks
                    group.completedCount = 0f
                    group.totalCount = group.completedCount + somedayTasks.count
                    tempTaskGroups.add(group)
                } else {
                    somedayTasks.close()
                }
            }
        }

            // Completed sections load only when the user shows completed tasks and the list's type
            // is not "active". An active-only list never shows them, whatever the preference.
            if (showCompletedTasks && subterms.type != "active") {
                // Load completed
                if (isExpired) {
                    if (showCompletedTasks && subterms.type != "active") {
                        val todayCompletedTasks = when (filt) {
                           true ->  TodoTask.completedTodayTasksForSmartList(list, -1 , dataf)
                            else -> TodoTask.completedTodayTasksForSmartList(list, -1)
                        }
                        // These completed queries are null-checked rather than forced with !!. A
                        // null result adds nothing, and an empty cursor is closed immediately
                        // instead of being kept.
                        if (todayCompletedTasks != null) {
                            if (todayCompletedTasks.count > 0) {
                                group = TodoTaskGroup()
                                group.name = "Completed_today"
                                group.items = todayCompletedTasks
                                // Completed groups count every row as completed. For example, 3
                                // rows give completedCount and totalCount both 3.0.
                                val completedCount = todayCompletedTasks.count.toFloat()
                                group.completedCount = completedCount
                                group.totalCount = completedCount
                                tempTaskGroups.add(group)
                            } else {
                                todayCompletedTasks.close()
                            }
                        }

                        val completedAllTaskIds = ArrayList<String>()
                        val completedAllTasks = when (filt) {
                            true ->  TodoTask.completedTasksNext15daysForSmartList(list, -1 , dataf)
                            else -> TodoTask.completedTasksNext15daysForSmartList(list, -1)
                        }
                        if (completedAllTasks != null) {
                            if (completedAllTasks.count > 0) {
                                group = TodoTaskGroup()
                                group.name = "Completed_all"
                                group.items = completedAllTasks
                                val completedCount = completedAllTasks.count.toFloat()
                                group.completedCount = completedCount
                                group.totalCount = completedCount
                                tempTaskGroups.add(group)

                                val tasksIdColumnIndex = completedAllTasks.getColumnIndex(Constants.COLUMN_TASK_ID)
                                var i = 0
                                val length = completedAllTasks.count
                                while (i < length) {
                                    completedAllTasks.moveToPosition(i)
                                    completedAllTaskIds.add(completedAllTasks.getString(tasksIdColumnIndex))
                                    i++
                                }
                            } else {
                                completedAllTasks.close()
                            }
                        }
                    }
                } else {
                    if (showCompletedTasks && subterms.type != "active") {
                        val todayCompletedTasks = when (filt) {
                           true ->    TodoTask.completedTasksForSmartList(list, -1, false, dataf)
                            else -> TodoTask.completedTasksForSmartList(list, -1, false)
                        }
                        // Same handling as the expired branch: null skips, empty closes, non-empty
                        // becomes Completed_today.
                        if (todayCompletedTasks != null) {
                            if (todayCompletedTasks.count > 0) {
                                group = TodoTaskGroup()
                                group.name = "Completed_today"
                                group.items = todayCompletedTasks
                                val completedCount = todayCompletedTasks.count.toFloat()
                                group.completedCount = completedCount
                                group.totalCount = completedCount
                                tempTaskGroups.add(group)
                            } else {
                                todayCompletedTasks.close()
                            }
                        }

                        val completedAllTaskIds = ArrayList<String>()
                        val completedAllTasks = when (filt) {
                          true ->     TodoTask.completedTasksForSmartList(list, -1, true, dataf)
                            else ->TodoTask.completedTasksForSmartList(list, -1, true)
                        }
                        if (completedAllTasks != null) {
                            if (completedAllTasks.count > 0) {
                                group = TodoTaskGroup()
                                group.name = "Completed_all"
                                group.items = completedAllTasks
                                val completedCount = completedAllTasks.count.toFloat()
                                group.completedCount = completedCount
                                group.totalCount = completedCount
                                tempTaskGroups.add(group)

                                val tasksIdColumnIndex = completedAllTasks.getColumnIndex(Constants.COLUMN_TASK_ID)
                                var i = 0
                                val length = completedAllTasks.count
                                while (i < length) {
                                    completedAllTasks.moveToPosition(i)
                                    completedAllTaskIds.add(completedAllTasks.getString(tasksIdColumnIndex))
                                    i++
                                }
                            } else {
                                completedAllTasks.close()
                            }
                        }
                    }
                }

                // Completed_bar is a marker group with null items, added last when any group
                // exists. Example: one Today group and no completed rows still yield [Today,
                // Completed_bar].
                if (tempTaskGroups.size > 0) {
                    group = TodoTaskGroup()
                    group.name = "Completed_bar"
                    group.items = null
                    tempTaskGroups.add(group)
                }
            }
        // The previous groups are replaced in a single assignment. If no section matched, the
        // screen receives an empty list.
        mTodoTaskGroups = tempTaskGroups
    }

    /**
     * Splits a smart list into High, Medium, Low and No Priority sections by calling
     * tasksForSmartList with priority 3, 2, 1 and 0 in that order, then appends completed
     * sections. Here the completed block sits outside the not-completed check, so a "completed"
     * list still gets completed sections when showCompletedTasks is on. fil true adds datemy to
     * every query.
     */
    private fun loadFromListPriority(listf: SmartList,fil: Boolean = false,datemy: ArrayList<DatesFilterBean>? = null) {
        val tempTaskGroups = ArrayList<TodoTaskGroup>()

        // No cursor will be returned in the case where the list is all completed tasks
        val subterms = listf.completedTask()
        // A list whose completedTask type is "completed" skips all four priority queries and can
        // only receive completed sections.
        if (subterms.type != "completed") {
            val highPriorityTasks = when (fil) {
               true ->TodoTask.tasksForSmartList(listf, 3, false, datemy)
                else ->TodoTask.tasksForSmartList(listf, 3, false)
            }
            // Each priority result is forced non-null with !!. An empty cursor simply yields no
            // section, so a list holding only low-priority tasks produces Low Priority and, if
            // enabled, the completed sections.
            if (highPriorityTasks!!.count > 0) {
                val group: TodoTaskGroup = TodoTaskGroup()
                group.name = "High Priority"
                group.items = highPriorityTasks
                group.completedCount = 0f
                // Example: 2 high-priority rows give completedCount 0 and totalCount 2.0.
                group.totalCount = group.completedCount + highPriorityTasks.count
                tempTaskGroups.add(group)
            } else {
                highPriorityTasks.close()
            }

            // The false passed to each tasksForSmartList call is identical across the four
            // priorities; only the priority code changes.
            val mediumPriorityTasks = when (fil) {
                true ->  TodoTask.tasksForSmartList(listf, 2, false, datemy)
                else -> TodoTask.tasksForSmartList(listf, 2, false)
            }
            if (mediumPriorityTasks!!.count > 0) {
                val group = TodoTaskGroup()
                group.name = "Medium Priority"
                group.items = mediumPriorityTasks
                group.completedCount = 0f
                group.totalCount = group.completedCount + mediumPriorityTasks.count
                tempTaskGroups.add(group)
            } else {
                mediumPriorityTasks.close()
            }

            val lowPriorityTasks = when (fil) {
                true -> TodoTask.tasksForSmartList(listf, 1, false, datemy)
                else -> TodoTask.tasksForSmartList(listf, 1, false)
            }
            if (lowPriorityTasks!!.count > 0) {
                val group = TodoTaskGroup()
                group.name = "Low Priority"
                group.items = lowPriorityTasks
                group.completedCount = 0f
                group.totalCount = group.completedCount + lowPriorityTasks.count
                tempTaskGroups.add(group)
            } else {
                lowPriorityTasks.close()
            }

            val nonePriorityTasks = when (fil) {
                true -> TodoTask.tasksForSmartList(listf, 0, false, datemy)
                else -> TodoTask.tasksForSmartList(listf, 0, false)
            }
            if (nonePriorityTasks!!.count > 0) {
                val group = TodoTaskGroup()
                group.name = "No Priority"
                group.items = nonePriorityTasks
                group.completedCount = 0f
                group.totalCount = group.completedCount + nonePriorityTasks.count
                tempTaskGroups.add(group)
            } else {
                nonePriorityTasks.close()
            }
        }

        // The subscription and completed-task logic here matches the due-date loader, and it runs
        // even when the incomplete block was skipped.
        if (showCompletedTasks && subterms.type != "active") {
            // Load completed
            if (isExpired) {
                if (showCompletedTasks && subterms.type != "active") {
                    val todayCompletedTasks = when (fil) {
                        true ->TodoTask.completedTodayTasksForSmartList(listf, -1, datemy)
                        else ->  TodoTask.completedTodayTasksForSmartList(listf, -1)
                    }
                    // Completed_today is added before Completed_all, so when both exist they
                    // always appear in that order.
                    if (todayCompletedTasks != null) {
                        if (todayCompletedTasks.count > 0) {
                            val group = TodoTaskGroup()
                            group.name = "Completed_today"
                            group.items = todayCompletedTasks
                            val completedCount = todayCompletedTasks.count.toFloat()
                            group.completedCount = completedCount
                            group.totalCount = completedCount
                            tempTaskGroups.add(group)
                        } else {
                            todayCompletedTasks.close()
                        }
                    }

                    val completedAllTaskIds = ArrayList<String>()
                    val completedAllTasks = when (fil) {
                        true -> TodoTask.completedTasksNext15daysForSmartList(listf, -1, datemy)
                        else ->  TodoTask.completedTasksNext15daysForSmartList(listf, -1)
                    }
                    if (completedAllTasks != null) {
                        if (completedAllTasks.count > 0) {
                            val group = TodoTaskGroup()
                            group.name = "Completed_all"
                            group.items = completedAllTasks
                            val completedCount = completedAllTasks.count.toFloat()
                            group.completedCount = completedCount
                            group.totalCount = completedCount
                            tempTaskGroups.add(group)

                            val tasksIdColumnIndex = completedAllTasks.getColumnIndex(Constants.COLUMN_TASK_ID)
                            var i = 0
                            val length = completedAllTasks.count
                            while (i < length) {
                                completedAllTasks.moveToPosition(i)
                                completedAllTaskIds.add(completedAllTasks.getString(tasksIdColumnIndex))
                                i++
                            }
                        } else {
                            completedAllTasks.close()
                        }
                    }
                }
            } else {
                if (showCompletedTasks && subterms.type != "active") {
                    val todayCompletedTasks = when (fil) {
                        true ->TodoTask.completedTasksForSmartList(listf, -1, false, datemy)
                        else -> TodoTask.completedTasksForSmartList(listf, -1, false)
                    }
                    // Null results and empty cursors are handled independently for the two
                    // completed queries, so either group can appear without the other.
                    if (todayCompletedTasks != null) {
                        if (todayCompletedTasks.count > 0) {
                            val group = TodoTaskGroup()
                            group.name = "Completed_today"
                            group.items = todayCompletedTasks
                            val completedCount = todayCompletedTasks.count.toFloat()
                            group.completedCount = completedCount
                            group.totalCount = completedCount
                            tempTaskGroups.add(group)
                        } else {
                            todayCompletedTasks.close()
                        }
                    }

                    val completedAllTaskIds = ArrayList<String>()
                    val completedAllTasks =when (fil) {
                        true ->  TodoTask.completedTasksForSmartList(listf, -1, true, datemy)
                        else ->  TodoTask.completedTasksForSmartList(listf, -1, true)
                    }
                    if (completedAllTasks != null) {
                        if (completedAllTasks.count > 0) {
                            val group = TodoTaskGroup()
                            group.name = "Completed_all"
                            group.items = completedAllTasks
                            val completedCount = completedAllTasks.count.toFloat()
                            group.completedCount = completedCount
                            group.totalCount = completedCount
                            tempTaskGroups.add(group)

                            val tasksIdColumnIndex = completedAllTasks.getColumnIndex(Constants.COLUMN_TASK_ID)
                            var i = 0
                            val length = completedAllTasks.count
                            while (i < length) {
                                completedAllTasks.moveToPosition(i)
                                completedAllTaskIds.add(completedAllTasks.getString(tasksIdColumnIndex))
                                i++
                            }
                        } else {
                            completedAllTasks.close()
                        }
                    }
                }
            }

            // The bar is added even when only priority sections were found, provided the completed
            // view is on and the list is not active-only.
            if (tempTaskGroups.size > 0) {
                val group = TodoTaskGroup()
                group.name = "Completed_bar"
                group.items = null
                tempTaskGroups.add(group)
            }
        }

        mTodoTaskGroups = tempTaskGroups
    }

    /**
     * Loads a smart list as one Incomplete section by calling tasksForSmartList with priority -1,
     * followed by the same completed sections as the priority loader. It is the loader chosen for
     * sortType 2 and the one internalDays uses when the filter state is not -1.
     */
    private fun loadFromList(list: SmartList ,filter: Boolean = false, dataf : ArrayList<DatesFilterBean>? = null) {
        val tempTaskGroups = ArrayList<TodoTaskGroup>()

        // No cursor will be returned in the case where the list is all completed tasks
        val subterms = list.completedTask()
        // The list's completedTask type gates the two halves separately: "completed" skips
        // Incomplete, and "active" skips the completed sections.
        if (subterms.type != "completed") {
            val otherTasks =when (filter) {
                true ->TodoTask.tasksForSmartList(list, -1, false, dataf)
                else -> TodoTask.tasksForSmartList(list, -1, false)
            }
            // Example: a smart list with 7 open tasks gives one Incomplete group with totalCount
            // 7.0.
            if (otherTasks!!.count > 0) {
                val group: TodoTaskGroup = TodoTaskGroup()
                group.name = "Incomplete"
                group.items = otherTasks
                group.completedCount = 0f
                group.totalCount = group.completedCount + otherTasks.count
                tempTaskGroups.add(group)
            } else {
                otherTasks.close()
            }
        }

        if (showCompletedTasks && subterms.type != "active") {
            // Load completed
            if (isExpired) {
                if (showCompletedTasks && subterms.type != "active") {
                    val todayCompletedTasks = when (filter) {
                        true -> TodoTask.completedTodayTasksForSmartList(list, -1 , dataf)
                        else -> TodoTask.completedTodayTasksForSmartList(list, -1)
                    }
                    if (todayCompletedTasks != null) {
                        if (todayCompletedTasks.count > 0) {
                            val group = TodoTaskGroup()
                            group.name = "Completed_today"
                            group.items = todayCompletedTasks
                            val completedCount = todayCompletedTasks.count.toFloat()
                            group.completedCount = completedCount
                            group.totalCount = completedCount
                            tempTaskGroups.add(group)
                        } else {
                            // Closing releases an empty cursor right away, since no group will
                            // hold it.
                            todayCompletedTasks.close()
                        }
                    }

                    val completedAllTaskIds = ArrayList<String>()
                    val completedAllTasks = when (filter) {
                        true ->TodoTask.completedTasksNext15daysForSmartList(list, -1 , dataf)
                        else -> TodoTask.completedTasksNext15daysForSmartList(list, -1)
                    }
                    if (completedAllTasks != null) {
                        if (completedAllTasks.count > 0) {
                            val group = TodoTaskGroup()
                            group.name = "Completed_all"
                            group.items = completedAllTasks
                            val completedCount = completedAllTasks.count.toFloat()
                            group.completedCount = completedCount
                            group.totalCount = completedCount
                            tempTaskGroups.add(group)

                            val tasksIdColumnIndex = completedAllTasks.getColumnIndex(Constants.COLUMN_TASK_ID)
                            var i = 0
                            val length = completedAllTasks.count
                            while (i < length) {
                                completedAllTasks.moveToPosition(i)
                                completedAllTaskIds.add(completedAllTasks.getString(tasksIdColumnIndex))
                                i++
                            }
                        } else {
                            completedAllTasks.close()
                        }
                    }
                }
            } else {
                if (showCompletedTasks && subterms.type != "active") {
                    val todayCompletedTasks = when (filter) {
                        true ->TodoTask.completedTasksForSmartList(list, -1, false, dataf)
                        else ->  TodoTask.completedTasksForSmartList(list, -1, false)
                    }
                    // The active-subscription queries take the smart list, -1 and a boolean. Only
                    // that boolean separates the today group from the all group.
                    if (todayCompletedTasks != null) {
                        if (todayCompletedTasks.count > 0) {
                            val group = TodoTaskGroup()
                            group.name = "Completed_today"
                            group.items = todayCompletedTasks
                            val completedCount = todayCompletedTasks.count.toFloat()
                            group.completedCount = completedCount
                            group.totalCount = completedCount
                            tempTaskGroups.add(group)
                        } else {
                            todayCompletedTasks.close()
                        }
                    }

                    val completedAllTaskIds = ArrayList<String>()
                    val completedAllTasks = when (filter) {
                        true ->TodoTask.completedTasksForSmartList(list, -1, true, dataf)
                        else ->   TodoTask.completedTasksForSmartList(list, -1, true)
                    }
                    if (completedAllTasks != null) {
                        if (completedAllTasks.count > 0) {
                            val group = TodoTaskGroup()
                            group.name = "Completed_all"
                            group.items = completedAllTasks
                            val completedCount = completedAllTasks.count.toFloat()
                            group.completedCount = completedCount
                            group.totalCount = completedCount
                            tempTaskGroups.add(group)

                            val tasksIdColumnIndex = completedAllTasks.getColumnIndex(Constants.COLUMN_TASK_ID)
                            var i = 0
                            val length = completedAllTasks.count
                            while (i < length) {
                                completedAllTasks.moveToPosition(i)
                                completedAllTaskIds.add(completedAllTasks.getString(tasksIdColumnIndex))
                                i++
                            }
                        } else {
                            completedAllTasks.close()
                        }
                    }
                }
            }

            // With completed tasks shown, even [Incomplete] alone becomes [Incomplete,
            // Completed_bar].
            if (tempTaskGroups.size > 0) {
                val group = TodoTaskGroup()
                group.name = "Completed_bar"
                group.items = null
                tempTaskGroups.add(group)
            }
        }

        mTodoTaskGroups = tempTaskGroups
    }

    /**
     * Lists a parent task's subtasks when its task_type is 1. Each group comes from
     * subTasksForParentTaskID for the parent's task_id, passing showCompletedTasks so the query
     * decides whether completed subtasks appear. These groups carry no counts. The Completed_bar
     * is added whenever any group exists, without the showCompletedTasks check the list loaders
     * apply.
     */
    private fun reloadChildrenDueDateTaskGroups() {
        val tempTaskGroups = ArrayList<TodoTaskGroup>()
        val showTaskitos = TodoListStarred.sharedInstance()==null
        // parentTask!! relies on the dispatcher having checked parentTask. Calling this method
        // with no parent task throws.
        val incompleteTasks = TodoTask.subTasksForParentTaskID(parentTask!!.task_id, showCompletedTasks, 0, showTaskitos, 0)
        // A null result adds nothing; an empty cursor is closed and no group is made.
        if (incompleteTasks != null) {
            if (incompleteTasks.count > 0) {
                val group = TodoTaskGroup()
                group.name = "Completed_today"
                group.items = incompleteTasks
                tempTaskGroups.add(group)
            } else {
                incompleteTasks.close()
            }
        }

        val completedAllTasks = TodoTask.subTasksForParentTaskID(parentTask!!.task_id, showCompletedTasks, 0, showTaskitos, 0)
        if (completedAllTasks != null) {
            if (completedAllTasks.count > 0) {
                val group = TodoTaskGroup()
                group.name = "Completed_all"
                group.items = completedAllTasks
                tempTaskGroups.add(group)
            } else {
                completedAllTasks.close()
            }
        }

        if (tempTaskGroups.size > 0) {
            val group = TodoTaskGroup()
            group.name = "Completed_bar"
            group.items = null
            tempTaskGroups.add(group)
        }

        mTodoTaskGroups = tempTaskGroups
    }

    private fun reloadTaskitoTaskGroups() {
        val tempTaskGroups = ArrayList<TodoTaskGroup>()

        // The result is handled like the subtask listing: a null result adds nothing, an empty
        // cursor is closed, and a non-empty cursor becomes a group without counts.
        val incompleteTaskitos = TodoTaskito.taskitosForParentTaskID(parentTask!!.task_id, showCompletedTasks)
        if (incompleteTaskitos != null) {
            if (incompleteTaskitos.count > 0) {
                val group = TodoTaskGroup()
                group.name = "Completed_today"
                group.items = incompleteTaskitos
                tempTaskGroups.add(group)
            } else {
                incompleteTaskitos.close()
            }
        }

        val completedTaskitos = TodoTaskito.taskitosForParentTaskID(parentTask!!.task_id, showCompletedTasks)
        if (completedTaskitos != null) {
            if (completedTaskitos.count > 0) {
                val group = TodoTaskGroup()
                group.name = "Completed_all"
                group.items = completedTaskitos
                tempTaskGroups.add(group)
            } else {
                completedTaskitos.close()
            }
        }

        // The bar follows whenever at least one taskito group was added, regardless of
        // showCompletedTasks.
        if (tempTaskGroups.size > 0) {
            val group = TodoTaskGroup()
            group.name = "Completed_bar"
            group.items = null
            tempTaskGroups.add(group)
        }

        mTodoTaskGroups = tempTaskGroups
    }

    /**
     * Builds priority sections for an ordinary list by calling tasksWithDateRangeAlphabetical with
     * priority 3, 2, 1 and 0, then completed sections. All four queries share the bounds
     * beginningOfToday, reallyLongTimeFutureDate and tomorrow (D+1). The ids of each non-empty
     * section are appended to validChildren, and that same list is passed to every later query.
     * filtff true selects the overloads that also take dateti.
     */
    private fun reloadPriorityTaskGroups(favoritesOnly: Boolean,filtff: Boolean = false,dateti: ArrayList<DatesFilterBean>? = null) {
        val tempTaskGroups = ArrayList<TodoTaskGroup>()

        val calendar = GregorianCalendar()
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        val reallyLongTimeFuture = 10000L
        val reallyLongTimeFutureDate = Date(reallyLongTimeFuture)
        val beginningOfToday = calendar.time
        // Calendar.DATE advances by whole days like DAY_OF_YEAR, so tomorrow is D+1 with the same
        // time fields as beginningOfToday.
        calendar.add(Calendar.DATE, 1)
        val tomorrow = calendar.time
        // This constant true is passed as the useDueDate argument of every query below.
        val useDueDate = true
        // The list grows across the method. After High Priority adds ids a and b, the Medium query
        // receives [a, b]; after Medium adds c, Low receives [a, b, c].
        val validChildren = ArrayList<String>()

        val highPriorityTasks = when (filtff) {
            true ->  TodoTask.tasksWithDateRangeAlphabetical(beginningOfToday, reallyLongTimeFutureDate, tomorrow,
                    false, TodoApp.currentList, TodoApp.currentTodoContext, TodoApp.currentTags, useDueDate, 0,
                    validChildren, favoritesOnly, mListId, mTaskId, 3, dateti)
            else -> TodoTask.tasksWithDateRangeAlphabetical(beginningOfToday, reallyLongTimeFutureDate, tomorrow,
                    false, TodoApp.currentList, TodoApp.currentTodoContext, TodoApp.currentTags, useDueDate, 0,
                    validChildren, favoritesOnly, mListId, mTaskId, 3)
        }
        // Unlike the smart-list loaders, these results are null-checked, so a query returning null
        // just skips its section.
        if (highPriorityTasks != null) {
            if (highPriorityTasks.count > 0) {
                val group = TodoTaskGroup()
                group.name = "High Priority"
                group.items = highPriorityTasks
                group.completedCount = 0f
                group.totalCount = group.completedCount + highPriorityTasks.count

                tempTaskGroups.add(group)
                // Ids are read through the COLUMN_TASK_ID index by moving the cursor to each row
                // in turn. The loop leaves the cursor on its last row.
                val tasksIdColumnIndex = highPriorityTasks.getColumnIndex(Constants.COLUMN_TASK_ID)
                var i = 0
                val length = highPriorityTasks.count
                while (i < length) {
                    highPriorityTasks.moveToPosition(i)
                    validChildren.add(highPriorityTasks.getString(tasksIdColumnIndex))
                    i++
                }
            } else {
                highPriorityTasks.close()
            }
        }
        // The Medium query runs after the High ids are collected, so it receives them in
        // validChildren.
        val mediumPriorityTasks = when (filtff) {
            true ->    TodoTask.tasksWithDateRangeAlphabetical(beginningOfToday, reallyLongTimeFutureDate, tomorrow,
                    false, TodoApp.currentList, TodoApp.currentTodoContext, TodoApp.currentTags, useDueDate, 0,
                    validChildren, favoritesOnly, mListId, mTaskId, 2, dateti)
            else ->TodoTask.tasksWithDateRangeAlphabetical(beginningOfToday, reallyLongTimeFutureDate, tomorrow,
                    false, TodoApp.currentList, TodoApp.currentTodoContext, TodoApp.currentTags, useDueDate, 0,
                    validChildren, favoritesOnly, mListId, mTaskId, 2)
        }
        if (mediumPriorityTasks != null) {
            if (mediumPriorityTasks.count > 0) {
                val group = TodoTaskGroup()
                group.name = "Medium Priority"
                group.items = mediumPriorityTasks
                group.completedCount = 0f
                group.totalCount = group.completedCount + mediumPriorityTasks.count
                tempTaskGroups.add(group)

                val tasksIdColumnIndex = mediumPriorityTasks.getColumnIndex(Constants.COLUMN_TASK_ID)
                var i = 0
                val length = mediumPriorityTasks.count
                while (i < length) {
                    mediumPriorityTasks.moveToPosition(i)
                    validChildren.add(mediumPriorityTasks.getString(tasksIdColumnIndex))
                    i++
                }
            } else {
                mediumPriorityTasks.close()
            }
        }

        // When the earlier sections were empty or null, validChildren is still empty at this call.
        val lowPriorityTasks = when (filtff) {
            true ->    TodoTask.tasksWithDateRangeAlphabetical(beginningOfToday, reallyLongTimeFutureDate, tomorrow,
                    false, TodoApp.currentList, TodoApp.currentTodoContext, TodoApp.currentTags, useDueDate, 0,
                    validChildren, favoritesOnly, mListId, mTaskId, 1, dateti)
            else ->TodoTask.tasksWithDateRangeAlphabetical(beginningOfToday, reallyLongTimeFutureDate, tomorrow,
                    false, TodoApp.currentList, TodoApp.currentTodoContext, TodoApp.currentTags, useDueDate, 0,
                    validChildren, favoritesOnly, mListId, mTaskId, 1)
        }
        if (lowPriorityTasks != null) {
            if (lowPriorityTasks.count > 0) {
                val group = TodoTaskGroup()
                group.name = "Low Priority"
                group.items = lowPriorityTasks
                group.completedCount = 0f
                group.totalCount = group.completedCount + lowPriorityTasks.count
                tempTaskGroups.add(group)
                val tasksIdColumnIndex = lowPriorityTasks.getColumnIndex(Constants.COLUMN_TASK_ID)
                var i = 0
                val length = lowPriorityTasks.count
                while (i < length) {
                    lowPriorityTasks.moveToPosition(i)
                    validChildren.add(lowPriorityTasks.getString(tasksIdColumnIndex))
                    i++
                }
            } else {
                lowPriorityTasks.close()
            }
        }

        // This is the last incomplete query, and it receives the ids of every priority section
        // found above.
        val nonePriorityTasks = when (filtff) {
            true ->    TodoTask.tasksWithDateRangeAlphabetical(beginningOfToday, reallyLongTimeFutureDate, tomorrow,
                    false, TodoApp.currentList, TodoApp.currentTodoContext, TodoApp.currentTags, useDueDate, 0,
                    validChildren, favoritesOnly, mListId, mTaskId, 0, dateti)
            else ->  TodoTask.tasksWithDateRangeAlphabetical(beginningOfToday, reallyLongTimeFutureDate, tomorrow,
                    false, TodoApp.currentList, TodoApp.currentTodoContext, TodoApp.currentTags, useDueDate, 0,
                    validChildren, favoritesOnly, mListId, mTaskId, 0)
        }
        if (nonePriorityTasks != null) {
            if (nonePriorityTasks.count > 0) {

                val group = TodoTaskGroup()
                group.name = "No Priority"
                group.items = nonePriorityTasks
                group.completedCount = 0f
                group.totalCount = group.completedCount + nonePriorityTasks.count
                tempTaskGroups.add(group)

                val tasksIdColumnIndex = nonePriorityTasks.getColumnIndex(Constants.COLUMN_TASK_ID)
                var i = 0
                val length = nonePriorityTasks.count
                while (i < length) {
                    nonePriorityTasks.moveToPosition(i)
                    validChildren.add(nonePriorityTasks.getString(tasksIdColumnIndex))
                    i++
                }
            } else {
                nonePriorityTasks.close()
            }
        }



        // Today's completed window runs from 00:00:00.000 to 23:59:30.000 of the current local
        // day, built on a fresh Calendar.getInstance.
        if (showCompletedTasks) {
            val today = Calendar.getInstance()
            today.set(Calendar.HOUR_OF_DAY, 0)
            today.set(Calendar.MINUTE, 0)
            today.set(Calendar.SECOND, 0)
            today.set(Calendar.MILLISECOND, 0)
            val beginningOfToday2 = today.time
            // The end is made by overwriting fields of the same calendar after the start Date was
            // taken. Calendar.time returns a new Date each call, so the start value keeps its
            // midnight.
            today.set(Calendar.HOUR_OF_DAY, 23)
            today.set(Calendar.MINUTE, 59)
            today.set(Calendar.SECOND, 30)
            today.set(Calendar.MILLISECOND, 0)
            val endOfWeek2 = today.time
            val useDueDate2 = true

            // The completed-today query receives validChildren with every incomplete section's
            // ids. Its own rows are not added to the list.
            val todayCompletedTasks = when (filtff) {
                true ->  TodoTask.tasksComp2FirstWeeks(beginningOfToday2, endOfWeek2, useDueDate2, TodoApp.currentList, TodoApp.currentTodoContext,
                        TodoApp.currentTags, useDueDate2, 0, validChildren, favoritesOnly, mListId, mTaskId , dateti)
                else ->TodoTask.tasksComp2FirstWeeks(beginningOfToday2, endOfWeek2, useDueDate2, TodoApp.currentList, TodoApp.currentTodoContext,
                        TodoApp.currentTags, useDueDate2, 0, validChildren, favoritesOnly, mListId, mTaskId)
            }
            // An empty completed-today cursor is closed, so only a non-empty result reaches the
            // Completed_today group.
            if (todayCompletedTasks != null) {
                if (todayCompletedTasks.count > 0) {
                    val group = TodoTaskGroup()
                    group.name = "Completed_today"
                    group.items = todayCompletedTasks
                    val completedCount = todayCompletedTasks.count.toFloat()
                    group.completedCount = completedCount
                    group.totalCount = completedCount
                    tempTaskGroups.add(group)
                } else {
                    todayCompletedTasks.close()
                }
            }

            if (isExpired) {
                val otherCompletedTasks = when (filtff) {
                    true ->    TodoTask.tasksComp2FirstWeeks(null, null, true, TodoApp.currentList,
                            TodoApp.currentTodoContext, TodoApp.currentTags, true, 0, validChildren, favoritesOnly, mListId, mTaskId , dateti)
                    else ->     TodoTask.tasksComp2FirstWeeks(null, null, true, TodoApp.currentList,
                            TodoApp.currentTodoContext, TodoApp.currentTags, true, 0, validChildren, favoritesOnly, mListId, mTaskId)
                }
                // The null start and end passed to this query are the only difference from the
                // completed-today call besides the fixed true flags.
                if (otherCompletedTasks != null) {
                    if (otherCompletedTasks.count > 0) {
                        val group = TodoTaskGroup()
                        group.name = "Completed_all"
                        group.items = otherCompletedTasks
                        val completedCount = otherCompletedTasks.count.toFloat()
                        group.completedCount = completedCount
                        group.totalCount = completedCount
                        tempTaskGroups.add(group)
                        val tasksIdColumnIndex = otherCompletedTasks.getColumnIndex(Constants.COLUMN_TASK_ID)
                        var i = 0
                        val length = otherCompletedTasks.count
                        while (i < length) {
                            otherCompletedTasks.moveToPosition(i)
                            validChildren.add(otherCompletedTasks.getString(tasksIdColumnIndex))
                            i++
                        }
                    } else {
                        otherCompletedTasks.close()
                    }
                }
            } else {
                val otherCompletedTasks = when (filtff) {
                    true ->   TodoTask.tasksComp2FirstWeeks(null, null, true, TodoApp.currentList,
                            TodoApp.currentTodoContext, TodoApp.currentTags, true, 0, validChildren, favoritesOnly, mListId, mTaskId, dateti)
                    else ->   TodoTask.tasksComp2FirstWeeks(null, null, true, TodoApp.currentList,
                            TodoApp.currentTodoContext, TodoApp.currentTags, true, 0, validChildren, favoritesOnly, mListId, mTaskId)
                }
                if (otherCompletedTasks != null) {
                    if (otherCompletedTasks.count > 0) {
                        val group = TodoTaskGroup()
                        group.name = "Completed_all"
                        group.items = otherCompletedTasks
                        val completedCount = otherCompletedTasks.count.toFloat()
                        group.completedCount = completedCount
                        group.totalCount = completedCount
                        tempTaskGroups.add(group)
                        val tasksIdColumnIndex = otherCompletedTasks.getColumnIndex(Constants.COLUMN_TASK_ID)
                        var i = 0
                        val length = otherCompletedTasks.count
                        while (i < length) {
                            otherCompletedTasks.moveToPosition(i)
                            validChildren.add(otherCompletedTasks.getString(tasksIdColumnIndex))
                            i++
                        }
                    } else {
                        otherCompletedTasks.close()
                    }
                }
            }
            // The bar comes after the completed sections whenever the completed view is on and at
            // least one section exists.
            if (tempTaskGroups.size > 0) {
                val group = TodoTaskGroup()
                group.name = "Completed_bar"
                group.items = null
                tempTaskGroups.add(group)
            }
        }

        mTodoTaskGroups = tempTaskGroups
    }

    /**
     * Loads an ordinary list as one Incomplete section through tasksWithDateRangeAlphabetical with
     * priority -1, then the same completed sections as the priority loader. The bounds and
     * validChildren handling match reloadPriorityTaskGroups, so the completed queries receive the
     * Incomplete ids. alpha true selects the overloads that also take dateA.
     */
    private fun reloadAlphabeticalTaskGroups(favoritesOnly: Boolean,alpha: Boolean = false,dateA: ArrayList<DatesFilterBean>? = null) {
        val tempTaskGroups = ArrayList<TodoTaskGroup>()

        val calendar = GregorianCalendar()
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        val reallyLongTimeFuture = 10000L
        val reallyLongTimeFutureDate = Date(reallyLongTimeFuture)
        val beginningOfToday = calendar.time
        calendar.add(Calendar.DATE, 1)
        val tomorrow = calendar.time
        val useDueDate = true
        val validChildren = ArrayList<String>()

        // -1 takes the place where the priority loader passes 3, 2, 1 or 0.
        val incompleteTasks =when (alpha) {
            true ->    TodoTask.tasksWithDateRangeAlphabetical(beginningOfToday, reallyLongTimeFutureDate, tomorrow,
                    false, TodoApp.currentList, TodoApp.currentTodoContext, TodoApp.currentTags, useDueDate, 0,
                    validChildren, favoritesOnly, mListId, mTaskId, -1, dateA)
            else -> TodoTask.tasksWithDateRangeAlphabetical(beginningOfToday, reallyLongTimeFutureDate, tomorrow,
                    false, TodoApp.currentList, TodoApp.currentTodoContext, TodoApp.currentTags, useDueDate, 0,
                    validChildren, favoritesOnly, mListId, mTaskId, -1 )
        }
        // Example: 6 open rows make one Incomplete group with totalCount 6.0 and put 6 ids in
        // validChildren.
        if (incompleteTasks != null) {
            if (incompleteTasks.count > 0) {
                val group = TodoTaskGroup()
                group.name = "Incomplete"
                group.items = incompleteTasks
                group.completedCount = 0f
                group.totalCount = group.completedCount + incompleteTasks.count
                tempTaskGroups.add(group)
                val tasksIdColumnIndex = incompleteTasks.getColumnIndex(Constants.COLUMN_TASK_ID)
                var i = 0
                val length = incompleteTasks.count
                while (i < length) {
                    incompleteTasks.moveToPosition(i)
                    validChildren.add(incompleteTasks.getString(tasksIdColumnIndex))
                    i++
                }
            } else {
                incompleteTasks.close()
            }
        }
        // With completed tasks hidden, the result is at most the Incomplete group, with no bar.
        if (showCompletedTasks) {
            val today = Calendar.getInstance()
            today.set(Calendar.HOUR_OF_DAY, 0)
            today.set(Calendar.MINUTE, 0)
            today.set(Calendar.SECOND, 0)
            today.set(Calendar.MILLISECOND, 0)
            val beginningOfToday2 = today.time
            today.set(Calendar.HOUR_OF_DAY, 23)
            today.set(Calendar.MINUTE, 59)
            today.set(Calendar.SECOND, 30)
            today.set(Calendar.MILLISECOND, 0)
            val endOfWeek2 = today.time
            val useDueDate2 = true

            val todayCompletedTasks = when (alpha) {
                 true -> TodoTask.tasksComp2FirstWeeks(beginningOfToday2, endOfWeek2, useDueDate2, TodoApp.currentList, TodoApp.currentTodoContext,
                        TodoApp.currentTags, useDueDate2, 0, validChildren, favoritesOnly, mListId, mTaskId , dateA)
                else ->  TodoTask.tasksComp2FirstWeeks(beginningOfToday2, endOfWeek2, useDueDate2, TodoApp.currentList, TodoApp.currentTodoContext,
                        TodoApp.currentTags, useDueDate2, 0, validChildren, favoritesOnly, mListId, mTaskId)
            }
            // Completed_today, when present, always directly follows Incomplete.
            if (todayCompletedTasks != null) {
                if (todayCompletedTasks.count > 0) {
                    val group = TodoTaskGroup()
                    group.name = "Completed_today"
                    group.items = todayCompletedTasks
                    val completedCount = todayCompletedTasks.count.toFloat()
                    group.completedCount = completedCount
                    group.totalCount = completedCount
                    tempTaskGroups.add(group)
                } else {
                    todayCompletedTasks.close()
                }
            }

            if (isExpired) {
                val otherCompletedTasks = when (alpha) {
                    true ->   TodoTask.tasksComp2FirstWeeks(null, null, true, TodoApp.currentList,
                            TodoApp.currentTodoContext, TodoApp.currentTags, true, 0, validChildren, favoritesOnly, mListId, mTaskId, dateA)
                    else ->   TodoTask.tasksComp2FirstWeeks(null, null, true, TodoApp.currentList,
                            TodoApp.currentTodoContext, TodoApp.currentTags, true, 0, validChildren, favoritesOnly, mListId, mTaskId)
                }
                // Completed_all is added after Completed_today, and only when its cursor has rows.
                if (otherCompletedTasks != null) {
                    if (otherCompletedTasks.count > 0) {
                        val group = TodoTaskGroup()
                        group.name = "Completed_all"
                        group.items = otherCompletedTasks
                        val completedCount = otherCompletedTasks.count.toFloat()
                        group.completedCount = completedCount
                        group.totalCount = completedCount
                        tempTaskGroups.add(group)
                        val tasksIdColumnIndex = otherCompletedTasks.getColumnIndex(Constants.COLUMN_TASK_ID)
                        var i = 0
                        val length = otherCompletedTasks.count
                        while (i < length) {
                            otherCompletedTasks.moveToPosition(i)
                            validChildren.add(otherCompletedTasks.getString(tasksIdColumnIndex))
                            i++
                        }
                    } else {
                        otherCompletedTasks.close()
                    }
                }
            } else {
                val otherCompletedTasks = when (alpha) {
                    true-> TodoTask.tasksComp2FirstWeeks(null, null, true, TodoApp.currentList,
                            TodoApp.currentTodoContext, TodoApp.currentTags, true, 0, validChildren, favoritesOnly, mListId, mTaskId, dateA)
                    else ->   TodoTask.tasksComp2FirstWeeks(null, null, true, TodoApp.currentList,
                            TodoApp.currentTodoContext, TodoApp.currentTags, true, 0, validChildren, favoritesOnly, mListId, mTaskId)
                }
                if (otherCompletedTasks != null) {
                    if (otherCompletedTasks.count > 0) {
                        val group = TodoTaskGroup()
                        group.name = "Completed_all"
                        group.items = otherCompletedTasks
                        val completedCount = otherCompletedTasks.count.toFloat()
                        group.completedCount = completedCount
                        group.totalCount = completedCount
                        tempTaskGroups.add(group)
                        val tasksIdColumnIndex = otherCompletedTasks.getColumnIndex(Constants.COLUMN_TASK_ID)
                        var i = 0
                        val length = otherCompletedTasks.count
                        while (i < length) {
                            otherCompletedTasks.moveToPosition(i)
                            validChildren.add(otherCompletedTasks.getString(tasksIdColumnIndex))
                            i++
                        }
                    } else {
                        otherCompletedTasks.close()
                    }
                }
            }

            // Example: with completed tasks shown and no completed rows, the groups are
            // [Incomplete, Completed_bar].
            if (tempTaskGroups.size > 0) {
                val group = TodoTaskGroup()
                group.name = "Completed_bar"
                group.items = null
                tempTaskGroups.add(group)
            }
        }

        mTodoTaskGroups = tempTaskGroups
    }

    /**
     * Builds date sections for an ordinary list: Overdue, Today, Tomorrow, Next Seven Days, Future
     * and Someday, then completed sections and the bar. Overdue and Today use dedicated queries;
     * the rest use tasksWithDateRange or tasksNext7WithDateRange with explicit bounds, and Someday
     * passes null bounds. Each non-empty section appends its ids to validChildren before the next
     * query runs. fil_tir true switches every query to its overload that takes dayme.
     */
    private fun reloadDueDateTaskGroups(favoritesOnly: Boolean,fil_tir: Boolean = false,dayme: ArrayList<DatesFilterBean>? = null) {
        val tempTaskGroups = ArrayList<TodoTaskGroup>()

        val calendar = GregorianCalendar()
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        val reallyLongTimeFuture = 10000L
        val reallyLongTimeFutureDate = Date(reallyLongTimeFuture)
        val beginningOfToday = calendar.time
        calendar.add(Calendar.DATE, 1)
        // beginningOfToday is D 00:00 and tomorrow is D+1. Both go to the overdue query together
        // with reallyLongTimeFutureDate.
        val tomorrow = calendar.time
        val useDueDate = true
        val validChildren = ArrayList<String>()

        val overdueTasks = when (fil_tir) {
        true ->  TodoTask.tasksWithDateRangeOverdue(beginningOfToday, reallyLongTimeFutureDate, tomorrow,
                false, TodoApp.currentList, TodoApp.currentTodoContext, TodoApp.currentTags, useDueDate, 0,
                validChildren, favoritesOnly, mListId, mTaskId , dayme)
        else ->TodoTask.tasksWithDateRangeOverdue(beginningOfToday, reallyLongTimeFutureDate, tomorrow,
                    false, TodoApp.currentList, TodoApp.currentTodoContext, TodoApp.currentTags, useDueDate, 0,
                    validChildren, favoritesOnly, mListId, mTaskId)
        }
        // Overdue ids are collected before any other query, so every later section receives them.
        if (overdueTasks != null) {
            if (overdueTasks.count > 0) {
                val group = TodoTaskGroup()
                group.name = "Overdue"
                group.items = overdueTasks
                group.completedCount = 0f
                group.totalCount = group.completedCount + overdueTasks.count
                tempTaskGroups.add(group)
                val tasksIdColumnIndex = overdueTasks.getColumnIndex(Constants.COLUMN_TASK_ID)
                var i = 0
                val length = overdueTasks.count
                while (i < length) {
                    overdueTasks.moveToPosition(i)
                    validChildren.add(overdueTasks.getString(tasksIdColumnIndex))
                    i++
                }
            } else {
                overdueTasks.close()
            }
        }

        // calendar.time is already D+1 here because of the earlier add. The following add moves
        // the calendar to D+2.
        val beginningOfTomorrow = calendar.time
        calendar.add(Calendar.DATE, 1)
        val todayTasks = when (fil_tir) {
            // The Today query gets D as its start and D+1 as its third argument.
            true -> TodoTask.tasksWithDateRangeToday(beginningOfToday, reallyLongTimeFutureDate, beginningOfTomorrow,
                    false, TodoApp.currentList, TodoApp.currentTodoContext, TodoApp.currentTags, useDueDate, 0,
                    validChildren, favoritesOnly, mListId, mTaskId , dayme)
            else -> TodoTask.tasksWithDateRangeToday(beginningOfToday, reallyLongTimeFutureDate, beginningOfTomorrow,
                    false, TodoApp.currentList, TodoApp.currentTodoContext, TodoApp.currentTags, useDueDate, 0,
                    validChildren, favoritesOnly, mListId, mTaskId)
        }
        // Today's ids join validChildren, so the Tomorrow query receives the ids from both Overdue
        // and Today.
        if (todayTasks != null) {
            if (todayTasks.count > 0) {
                val group = TodoTaskGroup()
                group.name = "Today"
                group.items = todayTasks
                group.completedCount = 0f
                group.totalCount = group.completedCount + todayTasks.count
                tempTaskGroups.add(group)
                val tasksIdColumnIndex = todayTasks.getColumnIndex(Constants.COLUMN_TASK_ID)
                var i = 0
                val length = todayTasks.count
                while (i < length) {
                    todayTasks.moveToPosition(i)
                    validChildren.add(todayTasks.getString(tasksIdColumnIndex))
                    i++
                }
            } else {
                todayTasks.close()
            }
        }

        // D+2 is kept as the end of Tomorrow and the start of Next Seven Days. The calendar then
        // moves to D+3.
        val beginningOfTomorrowPlus = calendar.time
        calendar.add(Calendar.DATE, 1)
        val tomorrowTasks = when (fil_tir) {
            // checkSubmenuTerm and excludeCompleted are both passed as false. The bounds are
            // D+1 to D+2.
            true ->   TodoTask.tasksWithDateRange(beginningOfTomorrow, beginningOfTomorrowPlus, false, TodoApp.currentList,
                    TodoApp.currentTodoContext, TodoApp.currentTags, useDueDate, 0, validChildren, favoritesOnly, mListId, mTaskId,
                    false, false, dayme) // Don't exclude completed
            else -> TodoTask.tasksWithDateRange(beginningOfTomorrow, beginningOfTomorrowPlus, false, TodoApp.currentList,
                    TodoApp.currentTodoContext, TodoApp.currentTags, useDueDate, 0, validChildren, favoritesOnly, mListId, mTaskId,
                    false, false)
        }
        if (tomorrowTasks != null) {
            if (tomorrowTasks.count > 0) {
                val group = TodoTaskGroup()
                group.name = "Tomorrow"
                group.items = tomorrowTasks
                group.completedCount = 0f
                group.totalCount = group.completedCount + tomorrowTasks.count
                tempTaskGroups.add(group)
                val tasksIdColumnIndex = tomorrowTasks.getColumnIndex(Constants.COLUMN_TASK_ID)
                var i = 0
                val length = tomorrowTasks.count
                while (i < length) {
                    tomorrowTasks.moveToPosition(i)
                    validChildren.add(tomorrowTasks.getString(tasksIdColumnIndex))
                    i++
                }
            } else {
                tomorrowTasks.close()
            }
        }

        // Five days from D+3 reach D+8, matching the D+8 end the smart-list loader uses. Example:
        // if D is a Monday, D+2 is Wednesday and D+8 is the next Tuesday.
        calendar.add(Calendar.DATE, 5)
        val sevenDaysFromNowDate = calendar.time
        // The trailing false is the same positional argument in both overloads; dayme follows it
        // only when filtering.
        val nextSevenDayTasks = when (fil_tir) {
            true -> TodoTask.tasksNext7WithDateRange(beginningOfTomorrowPlus, sevenDaysFromNowDate, false, TodoApp.currentList,
                    TodoApp.currentTodoContext, TodoApp.currentTags, useDueDate, 0, validChildren, favoritesOnly, mListId, mTaskId, false, dayme)
            else -> TodoTask.tasksNext7WithDateRange(beginningOfTomorrowPlus, sevenDaysFromNowDate, false, TodoApp.currentList,
                    TodoApp.currentTodoContext, TodoApp.currentTags, useDueDate, 0, validChildren, favoritesOnly, mListId, mTaskId, false)
        }
        if (nextSevenDayTasks != null) {
            if (nextSevenDayTasks.count > 0) {
                val group = TodoTaskGroup()
                group.name = "Next Seven Days"
                group.items = nextSevenDayTasks
                group.completedCount = 0f
                group.totalCount = group.completedCount + nextSevenDayTasks.count
                tempTaskGroups.add(group)
                val tasksIdColumnIndex = nextSevenDayTasks.getColumnIndex(Constants.COLUMN_TASK_ID)
                var i = 0
                val length = nextSevenDayTasks.count
                while (i < length) {
                    nextSevenDayTasks.moveToPosition(i)
                    validChildren.add(nextSevenDayTasks.getString(tasksIdColumnIndex))
                    i++
                }
            } else {
                nextSevenDayTasks.close()
            }
        }

        // Jumping to the calendar's actual maximum year keeps the month and day of D+8, so Future
        // runs from D+8 to a far-future end.
        calendar.set(Calendar.YEAR, calendar.getActualMaximum(Calendar.YEAR))
        val futureWeekDate = calendar.time
        val futureWeekTasks = when (fil_tir) {
           true ->  TodoTask.tasksWithDateRange(sevenDaysFromNowDate, futureWeekDate, false, TodoApp.currentList,
                    TodoApp.currentTodoContext, TodoApp.currentTags, useDueDate, 0, validChildren, favoritesOnly, mListId, mTaskId,
                    false, false, dayme)
            else -> TodoTask.tasksWithDateRange(sevenDaysFromNowDate, futureWeekDate, false, TodoApp.currentList,
                    TodoApp.currentTodoContext, TodoApp.currentTags, useDueDate, 0, validChildren, favoritesOnly, mListId, mTaskId,
                    false, false)
        }
        // Future ids are collected like the others before Someday runs.
        if (futureWeekTasks != null) {
            if (futureWeekTasks.count > 0) {
                val group = TodoTaskGroup()
                group.name = "Future"
                group.items = futureWeekTasks
                group.completedCount = 0f
                group.totalCount = group.completedCount + futureWeekTasks.count
                tempTaskGroups.add(group)
                val tasksIdColumnIndex = futureWeekTasks.getColumnIndex(Constants.COLUMN_TASK_ID)
                var i = 0
                val length = futureWeekTasks.count
                while (i < length) {
                    futureWeekTasks.moveToPosition(i)
                    validChildren.add(futureWeekTasks.getString(tasksIdColumnIndex))
                    i++
                }
            } else {
                futureWeekTasks.close()
            }
        }

        val somedayTasks = when (fil_tir) {
            // Null start and end ask for tasks with no date window. Which rows that matches is
            // decided inside tasksWithDateRange.
            true ->TodoTask.tasksWithDateRange(null, null, false, TodoApp.currentList,
                    TodoApp.currentTodoContext, TodoApp.currentTags, useDueDate, 0, validChildren, favoritesOnly, mListId, mTaskId,
                    false, false, dayme)
            else ->  TodoTask.tasksWithDateRange(null, null, false, TodoApp.currentList,
                    TodoApp.currentTodoContext, TodoApp.currentTags, useDueDate, 0, validChildren, favoritesOnly, mListId, mTaskId,
                    false, false)
        }
        // Someday is the last incomplete section, so its query receives the ids of every dated
        // section.
        if (somedayTasks != null) {
            if (somedayTasks.count > 0) {
                val group = TodoTaskGroup()
                group.name = "Someday"
                group.items = somedayTasks
                group.completedCount = 0f
                group.totalCount = group.completedCount + somedayTasks.count
                tempTaskGroups.add(group)
                val tasksIdColumnIndex = somedayTasks.getColumnIndex(Constants.COLUMN_TASK_ID)
                var i = 0
                val length = somedayTasks.count
                while (i < length) {
                    somedayTasks.moveToPosition(i)
                    validChildren.add(somedayTasks.getString(tasksIdColumnIndex))
                    i++
                }
            } else {
                somedayTasks.close()
            }
        }

        if (showCompletedTasks) {
            // The completed-today window is midnight to 23:59:30.000 of the current day, as in the
            // other ordinary-list loaders.
            val today = Calendar.getInstance()
            today.set(Calendar.HOUR_OF_DAY, 0)
            today.set(Calendar.MINUTE, 0)
            today.set(Calendar.SECOND, 0)
            today.set(Calendar.MILLISECOND, 0)
            val beginningOfToday2 = today.time
            today.set(Calendar.HOUR_OF_DAY, 23)
            today.set(Calendar.MINUTE, 59)
            today.set(Calendar.SECOND, 30)
            today.set(Calendar.MILLISECOND, 0)
            val endOfWeek2 = today.time
            val useDueDate2 = true

            val todayCompletedTasks = when (fil_tir) {
                true ->    TodoTask.tasksComp2FirstWeeks(beginningOfToday2, endOfWeek2, useDueDate2, TodoApp.currentList, TodoApp.currentTodoContext,
                        TodoApp.currentTags, useDueDate2, 0, validChildren, favoritesOnly, mListId, mTaskId,dayme)
                else ->  TodoTask.tasksComp2FirstWeeks(beginningOfToday2, endOfWeek2, useDueDate2, TodoApp.currentList, TodoApp.currentTodoContext,
                        TodoApp.currentTags, useDueDate2, 0, validChildren, favoritesOnly, mListId, mTaskId)
            }
            if (todayCompletedTasks != null) {
                if (todayCompletedTasks.count > 0) {
                    val group = TodoTaskGroup()
                    group.name = "Completed_today"
                    group.items = todayCompletedTasks
                    val completedCount = todayCompletedTasks.count.toFloat()
                    group.completedCount = completedCount
                    group.totalCount = completedCount
                    tempTaskGroups.add(group)
                } else {
                    todayCompletedTasks.close()
                }
            }

            // The completed-all query depends on the subscription. An expired or missing
            // subscription uses tasksComp2FirstWeeks with null bounds. An active one uses
            // tasksWithDateRange with its completed flag true and positional true, false, which
            // fill checkSubmenuTerm and excludeCompleted.
            if (isExpired) {
                val otherCompletedTasks = when (fil_tir) {
                    true -> TodoTask.tasksComp2FirstWeeks(null, null, true, TodoApp.currentList,
                            TodoApp.currentTodoContext, TodoApp.currentTags, true, 0, validChildren, favoritesOnly, mListId, mTaskId,dayme)
                    else -> TodoTask.tasksComp2FirstWeeks(null, null, true, TodoApp.currentList,
                            TodoApp.currentTodoContext, TodoApp.currentTags, true, 0, validChildren, favoritesOnly, mListId, mTaskId)
                }
                if (otherCompletedTasks != null) {
                    if (otherCompletedTasks.count > 0) {
                        val group = TodoTaskGroup()
                        group.name = "Completed_all"
                        group.items = otherCompletedTasks
                        val completedCount = otherCompletedTasks.count.toFloat()
                        group.completedCount = completedCount
                        group.totalCount = completedCount
                        tempTaskGroups.add(group)
                        val tasksIdColumnIndex = otherCompletedTasks.getColumnIndex(Constants.COLUMN_TASK_ID)
                        var i = 0
                        val length = otherCompletedTasks.count
                        while (i < length) {
                            otherCompletedTasks.moveToPosition(i)
                            validChildren.add(otherCompletedTasks.getString(tasksIdColumnIndex))
                            i++
                        }
                    } else {
                        otherCompletedTasks.close()
                    }
                }
            } else {
                // Positionally, true is checkSubmenuTerm and false is excludeCompleted, the
                // reverse of the incomplete calls above, where checkSubmenuTerm was false.
                val otherCompletedTasks = when (fil_tir) {
                    true -> TodoTask.tasksWithDateRange(null, null, true, TodoApp.currentList,
                            TodoApp.currentTodoContext, TodoApp.currentTags, true, 0, validChildren, favoritesOnly, mListId, mTaskId, true, false, dayme)
                    else ->
                        TodoTask.tasksWithDateRange(null, null, true, TodoApp.currentList,
                                TodoApp.currentTodoContext, TodoApp.currentTags, true, 0, validChildren, favoritesOnly, mListId, mTaskId, true, false)
                }
                if (otherCompletedTasks != null) {
                    if (otherCompletedTasks.count > 0) {
                        val group = TodoTaskGroup()
                        group.name = "Completed_all"
                        group.items = otherCompletedTasks
                        val completedCount = otherCompletedTasks.count.toFloat()
                        group.completedCount = completedCount
                        group.totalCount = completedCount
                        tempTaskGroups.add(group)
                        val tasksIdColumnIndex = otherCompletedTasks.getColumnIndex(Constants.COLUMN_TASK_ID)
                        var i = 0
                        val length = otherCompletedTasks.count
                        while (i < length) {
                            otherCompletedTasks.moveToPosition(i)
                            validChildren.add(otherCompletedTasks.getString(tasksIdColumnIndex))
                            i++
                        }
                    } else {
                        otherCompletedTasks.close()
                    }
                }
            }
            // The bar follows the completed sections and is added once any section exists.
            if (tempTaskGroups.size > 0) {
                val group = TodoTaskGroup()
                group.name = "Completed_bar"
                group.items = null
                tempTaskGroups.add(group)
            }
        }

        mTodoTaskGroups = tempTaskGroups
    }
    /**
     * True when the subscription has no expiration date or that date is before the current time.
     * Example: an expiration 1 ms in the past counts as expired, and one at exactly the current
     * millisecond does not, because the test is strictly less than. Each read calls
     * WebService.getInstance().subscriptionExpiration() again.
     */
    private val isExpired: Boolean
        get() {
            val expirationDate = WebService.getInstance().subscriptionExpiration()
            return expirationDate == null || expirationDate.time < System.currentTimeMillis()
        }

    /**
     * The state here is static and shared by every SmartListModel, so a filter set from one screen
     * applies to the next reload of any instance.
     */
    companion object {

        /**
         * The initial value is 1, not -1, so until a filter is set the reload paths read mList and
         * require it to be non-null.
         */
        private var FILTER_STATE = 1;
        /**
         * This is the smart list used by every reload path when FILTER_STATE is not -1. setFilter
         * clears it.
         */
        private var mList: SmartList? = null

        // -1 loads the tasks of mListId; any other state loads from the smart list in mList
        fun setFilter(control: Int) {
            // Any value other than -1 leaves mList null, so setFilterFromList must follow before
            // the next reload takes the smart-list path.
            FILTER_STATE = control
            mList = null
        }
        /**
         * Pairs the smart list with state 0, the combination the smart-list branches of both
         * dispatchers read.
         */
        fun setFilterFromList(list: SmartList) {
            mList = list
            FILTER_STATE = 0
        }
        /**
         * Builds the four starting lists in display order: the Everything list created through
         * DataManager, then Focus, Important and Someday as SmartLists with sortOrder 2, 3 and 4.
         * Each smart list takes its name and filter JSON from Constants, and has sortType -1 so
         * its sort follows the user's taskSortOrder preference. Only the Everything list's id is
         * written to preferences; the smart lists are filled in and returned to the caller.
         */
        fun getDefaultLists(): ArrayList<TodoList> {
            val defaultLists = ArrayList<TodoList>()
            // Everything

            val listEverything = DataManager().createListEverything()
            // Every call stores the newly created Everything list's id, replacing any id saved
            // before.
            WellerixPref(TodoApp.context).setListEverythingId(listEverything.list_id)
            defaultLists.add(listEverything)

            // Focus
            val listFocus = SmartList()
            // Focus's name also drives behaviour elsewhere: the due-date smart-list loader leaves
            // out the Someday section for a list with that exact name.
            listFocus.name = Constants.LIST_NAME_FOCUS
            listFocus.sortOrder = 2
            listFocus.iconName = "menu-focus"
            // The colour is stored as text. Focus and Important give it directly, while Someday
            // converts a parsed colour through ColorFactory.
            listFocus.color = "239, 108, 0"
            listFocus.jsonFilterString = Constants.LIST_FILTER_FOCUS
            // sortType -1 sends these lists through the taskSortOrder fallback in both reload
            // dispatchers.
            listFocus.sortType = -1
            listFocus.defaultDueDate = -1
            listFocus.showListNames = true
            listFocus.useTaskStartDates = true
            listFocus.pushToServer = true
            defaultLists.add(listFocus)

            // Important
            val listImportant = SmartList()
            // Important uses the same settings as Focus except for its name, sortOrder, icon,
            // colour and filter.
            listImportant.name = Constants.LIST_NAME_IMPORTANT
            listImportant.sortOrder = 3
            listImportant.iconName = "menu-important"
            listImportant.color = "225, 202, 0"
            listImportant.jsonFilterString = Constants.LIST_FILTER_IMPORTANT
            listImportant.sortType = -1
            listImportant.defaultDueDate = -1
            listImportant.showListNames = true
            listImportant.useTaskStartDates = true
            listImportant.pushToServer = true
            defaultLists.add(listImportant)

            // Someday
            val listSomeday = SmartList()
            listSomeday.name = Constants.LIST_NAME_SOMEDAY
            listSomeday.sortOrder = 4
            listSomeday.iconName = "menu-someday"
            // ColorFactory turns the parsed colour int into the string form stored on the list.
            listSomeday.color = ColorFactory.getColorString(Color.parseColor("#9E9E9E"))
            listSomeday.jsonFilterString = Constants.LIST_FILTER_SOMEDAY
            listSomeday.sortType = -1
            listSomeday.defaultDueDate = -1
            listSomeday.showListNames = true
            listSomeday.useTaskStartDates = true
            listSomeday.pushToServer = true
            defaultLists.add(listSomeday)

            // The lists come back in the order Everything, Focus, Important, Someday, matching
            // their sortOrder values for the smart lists.
            return defaultLists
        }
    }


}
