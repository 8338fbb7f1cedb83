package com.wellerix.todopro.activity.tasks;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellerix.todopro.R;
import com.wellerix.todopro.TodoProApp;
import com.wellerix.todopro.database.TodoList;
import com.wellerix.todopro.database.TodoListInbox;
import com.wellerix.todopro.database.TodoNotification;
import com.wellerix.todopro.database.TodoTask;
import com.wellerix.todopro.database.TodoTaskGroup;
import com.wellerix.todopro.database.TodoUser;
import com.wellerix.todopro.model.TodoTaskBaseModel;
import com.wellerix.todopro.util.ColorFactory;
import com.wellerix.todopro.utils.APDate;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class TodoTasksViewAdapter extends BaseExpandableListAdapter {
	/**
	 * Serves three roles: it supplies the inflater, it receives every checkbox click, and it is
	 * the context that updateRow uses for text styles.
	 */
	private TodoTasksView activity;
	private LayoutInflater inflater = null;
	/**
	 * Group list taken from taskModel; a null entry counts as a group with zero children.
	 */
	private ArrayList<TodoTaskGroup> taskGroups;
	private TodoTaskBaseModel taskModel = null;

	public TodoTasksViewAdapter(TodoTasksView act, TodoTaskBaseModel model) {				
        activity = act;
        taskModel = model;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		taskGroups = taskModel.getTaskGroups();
	}

	/**
	 * Replaces only the model. taskGroups keeps the old model's groups until notifyDataSetChanged
	 * or notifyDataSetInvalidated reads them again.
	 */
	public void setTaskModel(TodoTaskBaseModel model) {
		this.taskModel = model;
	}
	
	@Override
	public void notifyDataSetChanged() {
		// The groups are reloaded before the super call, so any views the list rebinds in response
		// already see the new data.
		this.taskGroups = taskModel.getTaskGroups();
		super.notifyDataSetChanged();
	}

	@Override
	public void notifyDataSetInvalidated() {
		this.taskGroups = taskModel.getTaskGroups();
		super.notifyDataSetInvalidated();
	}

	@Override
	public int getGroupCount() {
		return this.taskGroups.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are plain positions, which is why hasStableIds reports false: an id moves to another
		// group when groups shift.
		return groupPosition;
	}

	@Override
	public int getGroupTypeCount() {
		// Must match the values returned by getGroupType. Type 0 uses the blank header layout and
		// type 1 uses the named header layout.
		return 2;
	}

	@Override
	public int getGroupType(int groupPosition) {
		TodoTaskGroup tg = taskGroups.get(groupPosition);
		// For example, a group named "Today" gives 1, while a group whose name is null, or a null
		// entry, gives 0.
		return (tg == null || tg.name == null) ? 0 : 1;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,	View convertView, ViewGroup parent) {
		View vi = convertView;

		// A null group gives a null view, and Android expects a non-null view. Reuse follows the
		// group type, so a header is only handed a group of the same kind.
		TodoTaskGroup tg = taskGroups.get(groupPosition);
		
		if (tg == null)
			return null;
		
		// A layout is inflated only when there is no recycled view, and the group's name decides
		// which one.
		if (convertView == null) {
			if (tg.name == null) {
				vi = inflater.inflate(R.layout.blank_header_row, null);
			}
			else {
				vi = inflater.inflate(R.layout.task_header_row, null);
			}
		}
		
		// The text is set on every bind, including recycled headers. The null check skips styling
		// when the view has no header_name.
		if (tg.name != null) {
			TextView name = (TextView)vi.findViewById(R.id.header_name);
			if (name != null) {
				name.setText(tg.name);
		        // This assumes the parent is an ExpandableListView. Clearing the group indicator
		        // removes the expand arrow for the whole list, and it runs again on every named
		        // header bind.
		        ExpandableListView elv = (ExpandableListView) parent;
		        elv.setGroupIndicator(null);
		        vi.setBackgroundColor(Color.GRAY);
		        name.setTextColor(Color.WHITE);
			}
		}
		return vi;
	}

	@Override
	public Object getGroup(int groupPosition) {
		TodoTaskGroup tg = taskGroups.get(groupPosition);
		return tg;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		TodoTaskGroup tg = taskGroups.get(groupPosition);
		
		if (tg == null)
			return null;

		tg.items.moveToPosition(childPosition);		
		final TodoTask task = TodoTask.todoTaskFromCursor(tg.items);
		
		View vi = convertView;
		if (convertView == null) {
			vi = inflater.inflate(R.layout.task_row, null);
		}
		
		ImageView button = (ImageView)vi.findViewById(R.id.task_checkbox);
		button.setOnClickListener(activity);
		// A new holder on every bind keeps a recycled row from passing its previous task or
		// positions to the click handler.
		TodoTaskBaseModel.RowHolder rowHolder = new TodoTaskBaseModel.RowHolder();
		rowHolder.task = task;
		rowHolder.userInfo = vi;
		rowHolder.groupPosition = groupPosition;
		rowHolder.childPosition = childPosition;
		button.setTag(rowHolder);
		
		updateRow(activity, vi, task);
		
		return vi;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		TodoTaskGroup tg = taskGroups.get(groupPosition);
		// The child count is the cursor's row count; a null group reports 0 children.
		return 	tg == null ? 0 : tg.items.getCount();
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	/**
	 * Uses the same cursor move as getChildView and returns null for a null group.
	 */
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		TodoTaskGroup tg = taskGroups.get(groupPosition);
		
		TodoTask task;
		if (tg == null) {
			task = null;
		}
		else {
			tg.items.moveToPosition(childPosition);
			task = TodoTask.todoTaskFromCursor(tg.items);
		}
		
		return task;
	}

	/**
	 * Fills every part of a task_row view on each call, so a recycled row shows nothing from the
	 * task it held before. The view must contain all the ids looked up below, because none of them
	 * is null-checked.
	 */
	public static void updateRow(Context context, View view, TodoTask task) {
		TextView name = (TextView)view.findViewById(R.id.task_name);
		TextView startDate = (TextView)view.findViewById(R.id.task_start_date);
		TextView dateSeparator = (TextView)view.findViewById(R.id.task_date_separator);
		TextView dueDate = (TextView)view.findViewById(R.id.task_due_date);
		ImageView checkBox = (ImageView)view.findViewById(R.id.task_checkbox);
		ImageView priorityImage = (ImageView)view.findViewById(R.id.task_priority);
		ColorSphereView colorSphere = (ColorSphereView)view.findViewById(R.id.task_list_color);
		ImageView taskTypeImage = (ImageView)view.findViewById(R.id.task_type_image);
		ImageView recurrenceImage = (ImageView)view.findViewById(R.id.task_repeat_image);
		ImageView alertImage = (ImageView)view.findViewById(R.id.task_alert_image);
		ImageView noteImage = (ImageView)view.findViewById(R.id.task_note_image);
		BadgeCountView badgeView = (BadgeCountView)view.findViewById(R.id.list_badge_count);
		TextView assignedUser = (TextView)view.findViewById(R.id.assigned_user);
		ImageView commentImage = (ImageView)view.findViewById(R.id.task_comment_image);

		// Every path sets a background, which clears the highlight from a recycled row whose task
		// was selected before.
		if (TaskMultiSelector.sharedInstance().enabled()) {
			if (TaskMultiSelector.sharedInstance().taskIsSelected(task))
			view.setBackgroundResource(R.drawable.abs__list_focused_holo);
			else
				view.setBackgroundColor(Color.TRANSPARENT);
		}
		else {
			view.setBackgroundColor(Color.TRANSPARENT);
		}
		
		name.setText(task.name);
		
		if (TodoProApp.settingShowListColor) {
			colorSphere.setVisibility(View.VISIBLE);
			// When the list id matches no list, the sphere is drawn black.
			TodoList list = TodoList.todoListForListId(task.list_id);
			if (list != null)
				colorSphere.setColor(ColorFactory.INSTANCE.parse(list.color));
			else
				colorSphere.setColor(Color.BLACK);
		}
		else {
			colorSphere.setVisibility(View.GONE);		
		}
		
		// type 0 is a normal task
		if (task.task_type == TodoTask.TASK_TYPE_NORMAL) {
			taskTypeImage.setVisibility(View.GONE);
		}
		else {
			// Types 1 to 7 each set an icon. Any other non-normal type keeps whatever image the
			// view already held, but still makes it visible.
			switch (task.task_type) {
			case 1: // project
				taskTypeImage.setImageResource(R.drawable.task_type_project_small);						
				break;
				
			case 2: // phone
				taskTypeImage.setImageResource(R.drawable.task_type_phone_small);						
				break;
				
			case 3: // sms
				taskTypeImage.setImageResource(R.drawable.task_type_sms_small);						
				break;
				
			case 4: // email
				taskTypeImage.setImageResource(R.drawable.task_type_email_small);						
				break;
				
			case 5: // location
				taskTypeImage.setImageResource(R.drawable.task_type_location_small);						
				break;
				
			case 6: // url
				taskTypeImage.setImageResource(R.drawable.task_type_url_small);						
				break;
				
			case 7: // checklist
				taskTypeImage.setImageResource(R.drawable.task_type_checklist_small);						
				break;
			}
			taskTypeImage.setVisibility(View.VISIBLE);
		}
		
		// Every reused row starts from the normal due-date style, so a project style applied for
		// one task is not carried over to the next task bound to the same view. The start-date
		// label is reset the same way.
		dueDate.setTextAppearance(context, R.style.DueDateNormal);
		startDate.setTextAppearance(context, R.style.DueDateNormal);
		
		// A project uses project_starred and any other task uses starred. A starred task shows the
		// star instead of its priority, so a starred priority 3 task shows the star.
		if ((task.isProject() && task.project_starred) || (!task.isProject() && task.starred)) {
			priorityImage.setImageResource(R.drawable.starred_task);
		}
		else {
			// Priority 0 and any value outside 1 to 3 both give a transparent image.
			switch (task.priority) {
			case 1: // low
				priorityImage.setImageResource(R.drawable.task_priority_low);
				break;
				
			case 2: // med
				priorityImage.setImageResource(R.drawable.task_priority_med);				
				break;
				
			case 3: // high
				priorityImage.setImageResource(R.drawable.task_priority_high);				
				break;
				
			case 0:
			default:
				priorityImage.setImageResource(android.R.color.transparent);
				break;
			}
		}
		
		// subtasks with recurrence 9 show no repeat icon
		if (task.recurrence != 0) {
			// A non-zero recurrence shows the icon unless the task is a subtask with recurrence 9.
			// A non-subtask with recurrence 9 still shows it.
			if (task.isSubtask() && task.recurrence == 9) {
				recurrenceImage.setVisibility(View.GONE);
			}
			else {
				recurrenceImage.setVisibility(View.VISIBLE);
			}
		}
		else {
			recurrenceImage.setVisibility(View.GONE);
		}
		
		if (task.hasNote()) {
			noteImage.setVisibility(View.VISIBLE);
		}
		else {
			noteImage.setVisibility(View.GONE);			
		}
		// This runs a notification count lookup every time a row is bound.
		if (TodoNotification.notificationCountForTaskID(task.task_id) > 0) {
			alertImage.setVisibility(View.VISIBLE);
		}
		else {		
			alertImage.setVisibility(View.GONE);
		}
		
		// A completed task shows its completion date and time in the due-date field, and none of
		// the start or due date logic runs. The start-date label and separator are hidden here.
		if (task.completion_date != null) {
			name.setTextColor(Color.GRAY);
			dueDate.setTextColor(Color.GRAY);
			// Uses the default locale's date and time format.
			java.text.DateFormat df = SimpleDateFormat.getDateTimeInstance();
			dueDate.setText(df.format(task.completion_date));
			startDate.setVisibility(View.GONE);
			dateSeparator.setVisibility(View.GONE);
			checkBox.setImageResource(R.drawable.checkbox_checked);						
		}
		else {
			// The start date is shown when it exists and either there is no due date, or the due
			// date is after both the start date and today. For example, start Monday, due Friday,
			// today Wednesday shows it. Due Tuesday, today Wednesday hides it.
			Boolean startDateUsed = false;
			
			name.setTextColor(Color.BLACK);
			dueDate.setTextColor(Color.GRAY);
			checkBox.setImageResource(R.drawable.checkbox_unchecked);			
			if (task.start_date != null) {
				if (task.due_date == null)
					startDateUsed = true;
				else if (task.due_date.after(task.start_date)) {
					Date now = APDate.today(); 
					if (task.due_date.after(now))
						startDateUsed = true;
				}
			}

			if (startDateUsed == true) {
					// The project style is used when the task's start date differs from the
					// project's start date, or when the project has none.
					if (task.isProject() && (task.project_start_date == null || task.start_date.compareTo(task.project_start_date) != 0)) {
						startDate.setTextAppearance(context, R.style.DueDateProject);
					}
					startDate.setText(APDate.dueDateString(task.start_date));	
					startDate.setVisibility(View.VISIBLE);
					// The green is set after any style change, so it replaces whatever colour the
					// style applied.
					startDate.setTextColor(Color.rgb(16, 126, 16));						
					dateSeparator.setVisibility(View.VISIBLE);
			}
			else {
				startDate.setVisibility(View.GONE);
				dateSeparator.setVisibility(View.GONE);
			}
			
			if (task.due_date != null) {
				Date taskDueDate = task.due_date;
				// This follows the same rule as the start date, comparing the due date with
				// project_due_date.
				if (task.isProject() && (task.project_due_date == null || task.due_date.compareTo(task.project_due_date) != 0)) {
					dueDate.setTextAppearance(context, R.style.DueDateProject);
				}
				
				SimpleDateFormat df = new SimpleDateFormat("EE MMM d");

				// Tasks with a due time show both date and time; all others show the date only.
				if (task.hasDueTime())
					dueDate.setText(APDate.dueDateTimeString(taskDueDate));
				else
					dueDate.setText(APDate.dueDateString(taskDueDate));
				// These colours are set after the style, so overdue text is red whichever
				// appearance was applied.
				if (task.isOverdue())
					dueDate.setTextColor(Color.rgb(211, 11, 11));				
				else
					dueDate.setTextColor(Color.GRAY);			
			}
			else {
				// The grey colour set above still applies to this text.
				dueDate.setText("No Due Date");
			}			
		}
		if (task.isProject() || task.isChecklist()) {
			// Projects and checklists show two counts from the same lookup, one with each flag
			// value. Any other task resets both counts to 0.
			int badgeNum = TodoTask.incompleteSubtaskCountForTask(task, false);
			int altBadgeNum = TodoTask.incompleteSubtaskCountForTask(task, true);
			badgeView.setBadgeNumber(badgeNum);
			badgeView.setAltBadgeNumber(altBadgeNum);
		}
		else {
			badgeView.setBadgeNumber(0);
			badgeView.setAltBadgeNumber(0);			
		}
		
		// One field shows either the assignee or the list name, depending on the setting. Grey is
		// set only when an assignee id exists.
		if (TodoProApp.settingShowListNames != true) {
			if (task.assigned_user_id == null) {
				assignedUser.setText("");
			}
			else {
				TodoUser user = TodoUser.todoUserForUserId(task.assigned_user_id);
				if (user != null) {
					assignedUser.setText(user.name);
				}
				else {
					assignedUser.setText("");				
				}
				assignedUser.setTextColor(Color.GRAY);
			}
		}
		else {
			TodoList list = TodoList.todoListForListId(task.list_id);
			if (list != null) {
				assignedUser.setText(list.name);
			}
			else {
				// A task whose list id matches no list shows the inbox's name.
				assignedUser.setText(TodoListInbox.sharedInstance().name);
			}
		}
		
		// The comment icon is shown only when the comment count is above zero.
		if (task.comment_count > 0)
			commentImage.setVisibility(View.VISIBLE);
		else
			commentImage.setVisibility(View.GONE);			
	}
	
}
