package com.wellerix.todopro.activity.tasks;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellerix.todopro.R;
import com.wellerix.todopro.database.TodoTaskGroup;
import com.wellerix.todopro.database.TodoTaskito;
import com.wellerix.todopro.model.TodoTaskBaseModel;

import java.util.ArrayList;

public class TodoTaskitosViewAdapter extends BaseExpandableListAdapter {
	
	/**
	 * A snapshot of the model's groups, refreshed only in the constructor and the two notify
	 * methods.
	 */
	private ArrayList<TodoTaskGroup> taskGroups;
	/**
	 * Also serves as the click listener for every checkbox and as the Context for inflating and
	 * binding rows.
	 */
	private TodoTasksView activity;
	private TodoTaskBaseModel taskModel = null;
	private LayoutInflater inflater = null;

    public TodoTaskitosViewAdapter(TodoTasksView a, TodoTaskBaseModel model){
        activity = a;
        taskModel = model;
        inflater=(LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        taskGroups = taskModel.getTaskGroups();
    }

    /**
     * Only swaps the reference; the shown groups change once notifyDataSetChanged or
     * notifyDataSetInvalidated is called.
     */
    public void setTaskModel(TodoTaskBaseModel model) {
        taskModel = model;
    }

    public void notifyDataSetChanged (){
    	// The groups are reloaded before super notifies, so the list queries counts and rows
    	// against the new data.
    	taskGroups = taskModel.getTaskGroups();
    	super.notifyDataSetChanged();
    }

    public void notifyDataSetInvalidated (){
    	taskGroups = taskModel.getTaskGroups();
    	super.notifyDataSetInvalidated();
    }

    public int getGroupCount() {
        return taskGroups.size();
    }

    /**
     * IDs are plain positions, so hasStableIds returns false.
     */
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    /**
     * Every header uses the same blank layout; groupPosition and isExpanded do not affect it.
     */
    public View getGroupView(int groupPosition, boolean isExpanded,
            View convertView, ViewGroup parent) {
        View vi=convertView;
        if(convertView==null)
            vi = inflater.inflate(R.layout.blank_header_row, null);
        return vi;
    }

  	public Object getGroup(int groupPosition) {
		TodoTaskGroup tg = taskGroups.get(groupPosition);
		return tg;
  	}

  	public boolean hasStableIds() {
        return false;
    }

    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
            View convertView, ViewGroup parent) {
    	
		TodoTaskGroup tg = taskGroups.get(groupPosition);
		View vi = null;
		// A null group entry yields a null row view.
		if(tg == null){
			return vi;
		}

        vi = convertView;
        if (convertView == null) {
            vi = inflater.inflate(R.layout.taskito_row, null);
        }
        
        // attach click handler to the image view to make it update
        ImageView button = (ImageView) vi.findViewById(R.id.task_checkbox);
        // The activity's click handler reads the RowHolder tag set below to find which taskito was
        // tapped.
        button.setOnClickListener(activity);

        
        // The group's cursor is shared by getChild and every bind, so the taskito is read right
        // after the move, before anything else can move the cursor.
        tg.items.moveToPosition(childPosition);
        TodoTaskito taskito = TodoTaskito.taskitoFromCursor(tg.items);
        // A fresh holder is built on every bind, so a recycled checkbox never keeps the taskito or
        // positions of an earlier row.
        TodoTaskBaseModel.RowHolder rowHolder = new TodoTaskBaseModel.RowHolder();
        rowHolder.taskito = taskito;
        rowHolder.userInfo = vi;
        rowHolder.groupPosition = groupPosition;
        rowHolder.childPosition = childPosition;
        button.setTag(rowHolder);
        
        updateRow(activity, vi, rowHolder.taskito);
        return vi;
    }

    /**
     * A null group entry counts as having no children.
     */
    public int getChildrenCount(int groupPosition) {
		TodoTaskGroup tg = taskGroups.get(groupPosition);
		if(tg == null) {
			return 0;
        }

		return tg.items.getCount();
    }

    public boolean isChildSelectable(int groupPosition, int childPosition)
    {
        return true;
    }

    /**
     * A child id is only its position within the group, so the same ids repeat across groups.
     */
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    public Object getChild(int groupPosition, int childPosition) {
		TodoTaskGroup tg = taskGroups.get(groupPosition);
		TodoTaskito taskito = null;
		if(tg == null) {
			return taskito;
        }

		tg.items.moveToPosition(childPosition);
		taskito = TodoTaskito.taskitoFromCursor(tg.items);
		return taskito;
	}

    /**
     * The background depends on multi-select mode: the row is highlighted only when selection is
     * on and this taskito is selected. In every other case it is reset to transparent, which a
     * recycled row needs.
     */
    public static void updateRow(Context context, View vi, TodoTaskito taskito) {
        TextView name = (TextView) vi.findViewById(R.id.task_name);
        ImageView checkBox = (ImageView) vi.findViewById(R.id.task_checkbox);

        if (TaskMultiSelector.sharedInstance().enabled()) {
            if (TaskMultiSelector.sharedInstance().taskIsSelected(taskito)) {
                vi.setBackgroundResource(R.drawable.abs__list_focused_holo);
            } else {
                vi.setBackgroundColor(Color.TRANSPARENT);
            }
        } else {
            vi.setBackgroundColor(Color.TRANSPARENT);
        }

        name.setText(taskito.name);
        // A non-null completion_date marks the taskito done, giving gray text and a checked box;
        // otherwise the text is black and the box unchecked.
        if (taskito.completion_date != null) {
            name.setTextColor(Color.GRAY);
            checkBox.setImageResource(R.drawable.checkbox_checked);
        } else {
            name.setTextColor(Color.BLACK);
            checkBox.setImageResource(R.drawable.checkbox_unchecked);
        }
    }	
}
