package com.wellerix.todopro.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.preference.PreferenceManager;

import com.wellerix.todopro.R;
import com.wellerix.todopro.TodoProApp;
import com.wellerix.todopro.utils.APDate;

import java.util.Date;

/**
 * The built-in Focus list: its SQL filter comes from the Focus settings in the default shared
 * preferences (the same keys as data.model.smartlist.TodoListFocus, on this version's columns).
 */
public class TodoListFocus extends TodoList
{
	private static TodoListFocus _sharedInstance = null;

	public static final String FOCUS_LIST_ID = "9F6338F5-94C7-4B04-8E24-8F829E3FOCUS";

	public static synchronized TodoListFocus sharedInstance()
	{
		if (_sharedInstance == null)
		{
			_sharedInstance = new TodoListFocus();
		}
		return _sharedInstance;
	}

	private TodoListFocus()
	{
		this.name = "Focus";
		this.list_id = FOCUS_LIST_ID;
	}

	@Override
	public Boolean isSpecialItem()
	{
		return true;
	}

	/**
	 * A fragment starting with " AND" to append to a WHERE clause, or "" when no setting applies.
	 * With subtaskFilter, projects (type 1) are tested on their project_* columns.
	 */
	public static String listFilterString(Boolean subtaskFilter)
	{
		StringBuilder filter = new StringBuilder();
		Context ctx = TodoProApp.getContext();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
		long dueAfter = Long.parseLong(prefs.getString("FocusListDueAfter", ctx.getString(R.string.two_days_value)));
		Boolean showUndated = prefs.getBoolean("FocusListNoDueDate", false);
		String undated = subtaskFilter
				? "((type!=1 AND (due_date = 0 AND start_date = 0)) OR (type=1 AND (project_due_date = 0 AND project_start_duedate = 0)))"
				: "(due_date = 0 AND start_date = 0)";

		Boolean groupOpen = false;
		if (dueAfter > 0)
		{
			groupOpen = true;
			long threshold = APDate.deNormalizeDate(new Date()).getTime() / 1000 + dueAfter;
			filter.append(" AND ( ( ");
			if (subtaskFilter)
			{
				filter.append(" ( ((type!=1 AND ((due_date < ").append(threshold)
						.append(" AND due_date > 0) OR (start_date < ").append(threshold)
						.append(" AND start_date > 0) ) ) ) OR (type=1 AND ((project_due_date < ").append(threshold)
						.append(" AND project_due_date > 0) OR (project_start_duedate < ").append(threshold)
						.append(" AND project_start_duedate > 0)) ))");
			}
			else
			{
				filter.append(" ( (due_date < ").append(threshold).append(" AND due_date > 0) OR (start_date < ")
						.append(threshold).append(" AND start_date > 0) )");
			}
			if (showUndated)
				filter.append(" OR ").append(undated);
			filter.append(" ) ");
		}
		else if (showUndated)
		{
			groupOpen = true;
			filter.append(" AND ( ").append(undated);
		}

		String priorityValue = prefs.getString("FocusListPriority", null);
		int priority = priorityValue == null ? 0 : Integer.parseInt(priorityValue);
		if (priority > 0)
		{
			filter.append(groupOpen ? " AND " : " AND (");
			groupOpen = true;
			if (subtaskFilter)
				filter.append("( (type!=1 AND priority >= ").append(priority).append(" ) OR (type=1 AND project_priority >= ").append(priority).append(") )");
			else
				filter.append("( priority >= ").append(priority).append(" )");
		}

		if (prefs.getBoolean("FocusListStarred", false))
		{
			filter.append(groupOpen ? " OR " : " AND ");
			filter.append(subtaskFilter ? "((type!=1 AND starred != 0) OR (type=1 AND project_starred != 0)) " : "(starred != 0) ");
		}
		if (groupOpen)
			filter.append(" ) ");

		// FOCUS_LIST_FILTER: colon-separated ids of the lists that Focus leaves out
		String excluded = prefs.getString(FOCUS_LIST_FILTER, null);
		if (excluded != null)
		{
			Boolean hideUnfiled = false;
			for (String listId : excluded.split(":"))
			{
				if (listId.equals(TodoListInbox.UNFILED_LIST_ID))
					hideUnfiled = true;
				else
					filter.append(" AND (list_id IS NULL OR list_id != ").append(DatabaseUtils.sqlEscapeString(listId)).append(") ");
			}
			if (hideUnfiled)
				filter.append(" AND (list_id IS NOT NULL AND list_id != '").append(TodoListInbox.UNFILED_LIST_ID).append("') ");
		}
		return filter.toString();
	}
}
