package com.wellerix.todopro.data.model.smartlist;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.wellerix.todopro.R;
import com.wellerix.todopro.TodoApp;
import com.wellerix.todopro.data.model.TodoList;
import com.wellerix.todopro.util.APDate;

import java.util.Date;

public final class TodoListFocus extends TodoList {
    public static final String FOCUS_LIST_ID = "9F6338F5-94C7-4B04-8E24-8F829E3FOCUS";
    private static TodoListFocus _sharedInstance;
    public static final String FOCUS_SETTING_STARRED = "FocusListStarred";
    public static final String FOCUS_SETTING_COMPLETED = "FocusListCompleted";
    public static final String FOCUS_SETTING_SUBTASKS = "FocusListSubtasks";
    public static final String FOCUS_SETTING_DUE_AFTER = "FocusListDueAfter";
    public static final String FOCUS_SETTING_NO_DUE_DATE = "FocusListNoDueDate";
    public static final String FOCUS_SETTING_PRIORITY = "FocusListPriority";

    /**
     * Lazily creates the single instance; synchronized so two concurrent first calls cannot build
     * two instances.
     */
    public static synchronized TodoListFocus sharedInstance() {
        if (_sharedInstance == null) {
            _sharedInstance = new TodoListFocus();
        }

        return _sharedInstance;
    }

    private TodoListFocus(){
        this.setName(TodoApp.getContext().getString(R.string.focus));
        this.setList_id(TodoListFocus.FOCUS_LIST_ID);
    }

    /**
     * When includeProjects is true, each clause tests rows with type=1 against the project_*
     * columns and all other rows against the task's own columns.
     */
    public static String listFilterString(Boolean includeProjects) {

        Date today = new Date();
        StringBuilder filterString = new StringBuilder();

        Context ctx = TodoApp.getContext();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        String defaultDueAfter = ctx.getString(R.string.two_days_value);
        // The stored value is a count of seconds kept as a string, and a non-numeric value makes
        // parseLong throw. A value of zero or less turns the date window off.
        long dueAfter = Long.parseLong(prefs.getString(FOCUS_SETTING_DUE_AFTER,defaultDueAfter));
        Boolean showUndated = prefs.getBoolean(FOCUS_SETTING_NO_DUE_DATE,false);

        // hasDateFilter records that an outer parenthesis is open and must be closed at the end;
        // the priority step sets it as well.
        Boolean hasDateFilter = false;
        if (dueAfter > 0){
            hasDateFilter = true;
            Date date = APDate.deNormalizeDate(today);
            long seconds = date.getTime() / 1000;
            // A task counts when its due or start date is positive and below threshold, which is
            // the seconds value of APDate.deNormalizeDate(today) plus dueAfter. For example,
            // 1,000,000 + 172,800 gives 1,172,800, and a zero date means no date.
            long threshold = seconds + dueAfter;


            // Opens two parentheses: the inner one holds the date and undated alternatives and is
            // closed below, while the outer one stays open for the priority and starred clauses.
            filterString.append(" AND ( ( ");

            if (includeProjects){
                filterString.append(" ( ((type!=1 AND ((due_date < ");
                filterString.append(threshold);
                filterString.append(" AND due_date > 0) OR (start_date < ");
                filterString.append(threshold);
                filterString.append(" AND start_date > 0) ) ) )");
                filterString.append(" OR (type=1 AND ((project_due_date < ");
                filterString.append(threshold);
                filterString.append(" AND project_due_date > 0) OR (project_start_date < ");
                filterString.append(threshold);
                filterString.append(" AND project_start_date > 0)) ))");


            }else{
                filterString.append(" ( (due_date < ");
                filterString.append(threshold);
                filterString.append(" AND due_date > 0) OR (start_date < ");
                filterString.append(threshold);
                filterString.append(" AND start_date > 0) )");
            }

            // Undated tasks are ORed into the inner group, so they pass alongside tasks that fall
            // inside the window.
            if (showUndated) {
                if (includeProjects){
                    filterString.append(" OR ((type!=1 AND (due_date = 0 AND start_date = 0)) OR (type=1 AND (project_due_date = 0 AND project_start_date = 0)))");

                }else{
                    filterString.append(" OR (due_date = 0 AND start_date = 0)");
                }
            }

            filterString.append(" ) ");

        }else if (showUndated) {
            hasDateFilter = true;
            if (includeProjects){
                filterString.append(" AND ( ((type!=1 AND (due_date = 0 AND start_date = 0)) OR (type=1 AND (project_due_date = 0 AND project_start_date = 0)))");

            }else{
                filterString.append(" AND ( (due_date = 0 AND start_date = 0)");
            }
        }

        int priority = 0;
        String priTheshold = prefs.getString(FOCUS_SETTING_PRIORITY,null);
        if (priTheshold != null){
            priority = Integer.parseInt(priTheshold);
        }

        if (priority > 0) {

            // Opens the outer group if no earlier clause did; otherwise the priority test is ANDed
            // inside the group that is already open.
            if (!hasDateFilter) {
                filterString.append(" AND (");
            }else {
                filterString.append(" AND ");
            }
            hasDateFilter = true;
            if (includeProjects){
                filterString.append("( (type!=1 AND priority >= ");
                filterString.append(priority);
                filterString.append(" ) OR (type=1 AND project_priority >= ");
                filterString.append(priority);
                filterString.append(") )");
            }else{
                filterString.append("( priority >= ");
                filterString.append(priority);
                filterString.append(" )");
            }
        }

        Boolean showStarred = prefs.getBoolean(FOCUS_SETTING_STARRED,false);
        if (showStarred){
            // Inside an open group the starred test is ORed last, and because SQL binds AND
            // tighter than OR, a starred task passes whatever its date or priority. With no group
            // open, only starred tasks pass.
            if (hasDateFilter){
                if (includeProjects){
                    filterString.append(" OR ((type !=1 AND starred != 0) OR (type=1 AND project_starred != 0)) ");
                }else{
                    filterString.append(" OR (starred != 0) ");
                }
            }else {
                if (includeProjects){
                    filterString.append(" AND ((type!=1 AND starred != 0) OR (type=1 AND project_starred != 0)) ");
                }else{
                    filterString.append(" AND (starred != 0) ");
                }
            }
        }

        if (hasDateFilter){
            filterString.append(" ) ");
        }

        // Insert the custom filter for the focus view

        Boolean showUnfiled = false;
        // Split using ":"
        String[] userExcludeArray = null;

        // The exclusion setting is a colon-separated list of list ids; for example, "A:B" adds one
        // list_id test for A and one for B.
        if (prefs.contains(TodoList.Companion.getFOCUS_LIST_FILTER())){
            String val = prefs.getString(TodoList.Companion.getFOCUS_LIST_FILTER(),null);
            if (val != null) {
                userExcludeArray = val.split(":");
            }
        }

        if (userExcludeArray!=null) {
            for (String s : userExcludeArray) {
                // The unfiled id is not tested like a list id; it sets a flag instead, and that
                // flag adds one clause after the loop.
                if (s.compareTo(TodoListInbox.UNFILED_LIST_ID) == 0) {
                    showUnfiled = true;
                } else {
                    // Keeping list_id IS NULL means excluding a list does not also drop tasks that
                    // have no list.
                    filterString.append(" AND (list_id IS NULL OR list_id != \"" + s + "\") ");
                }
            }
            // The inbox is in the exclusion list: leave out unfiled tasks
            if (showUnfiled)
                filterString.append(" AND (list_id IS NOT NULL AND list_id != \"" + TodoListInbox.UNFILED_LIST_ID + "\") ");

        }

        return filterString.toString();
    }

    @Override public boolean isSpecialItem(){ return true; }
}
