/*
 * Shows a dialog listing task types and reports the choice to listener as an int type code. The
 * labels come from buildTypeArray, which leaves out the project entry when showProjectType is
 * false. The click handler then maps the clicked row's position to a type code through a table
 * laid out for that same list. The caller sets listener and showProjectType on the fragment before
 * it is shown, since onCreateDialog and the click handler read them.
 */
package com.wellerix.todopro.activity.tasks;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.wellerix.todopro.R;

public class TaskTypePicker extends DialogFragment {
	
	private TaskTypePickerAdapter adapter;
	/**
	 * Public fields set by the caller; listener may stay null, in which case a pick only dismisses
	 * the dialog.
	 */
	public TaskTypePickerListener listener = null;
	public String selectedListId = null;
	public Boolean showProjectType = true;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.title_task_type_picker);
        
        View view = getActivity().getLayoutInflater().inflate(R.layout.task_type_picker, null);
        ListView listView = (ListView)view.findViewById(R.id.task_type_listview);
        
        String[] taskTypes = buildTypeArray();
        adapter = new TaskTypePickerAdapter(getActivity(), taskTypes);
        // The same flag that shaped taskTypes is passed on to the adapter.
        adapter.showProject = showProjectType;

		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions are not type codes: with the project row shown, tapping position 2
				// (checklist) reports 7 and position 4 (email) reports 2, while a position with no
				// case, such as 3, reports its own number.
				int taskType = position;
				
				// Map list position to task type
				if (showProjectType) {
					switch (position) {
				        case 0:  taskType = 0; break;
				        case 1:  taskType = 1; break;
				        case 2:  taskType = 7; break;
				        case 4:  taskType = 2; break;
				        case 5:  taskType = 4; break;
				        case 6:  taskType = 3; break;
				        case 7:  taskType = 5; break;
				        case 8:  taskType = 6; break;
				        default: taskType = position; break;
					}
				} else {
					// Without the project row every later label moves up one, so here checklist at
					// position 1 reports 7 and email at position 3 reports 2.
					switch (position) {
				        case 0:  taskType = 0; break;
				        case 1:  taskType = 7; break;
				        case 3:  taskType = 2; break;
				        case 4:  taskType = 4; break;
				        case 5:  taskType = 3; break;
				        case 6:  taskType = 5; break;
				        case 7:  taskType = 6; break;
				        default: taskType = position; break;
					}
				}
				
				// The listener is optional, and the dialog is dismissed either way.
				if (listener != null) {
					listener.onTaskTypePicked(taskType);
				}
				getDialog().dismiss();
			}
		});
        
        builder.setView(view);
        
        return builder.create();
	}
	
	/**
	 * The array length matches the labels written, 8 with the project label and 7 without it; x
	 * moves past each label, so the entries after a skipped project label shift down one index.
	 */
	protected String[] buildTypeArray() {
		String[] taskTypes;
		
		if (!showProjectType) {
			taskTypes = new String[7];
		} else {
			taskTypes = new String[8];
		}
		
		int x = 0;
		taskTypes[x] = getString(R.string.task_type_normal); x++;
		if (showProjectType) { taskTypes[x] = getString(R.string.task_type_project);	x++; }
		taskTypes[x] = getString(R.string.task_type_checklist); x++;
		taskTypes[x] = getString(R.string.task_type_call); x++;
		taskTypes[x] = getString(R.string.task_type_email); x++;
		taskTypes[x] = getString(R.string.task_type_sms); x++;
		taskTypes[x] = getString(R.string.task_type_visit); x++;
		// The last entry is written without moving x on, landing at index 7 with the project label
		// and 6 without it.
		taskTypes[x] = getString(R.string.task_type_web);

		return taskTypes;
	}
	
	/**
	 * Implemented by whoever opens the picker, to receive the type code chosen in onItemClick.
	 */
	public interface TaskTypePickerListener {
		public void onTaskTypePicked(int taskType);
	}

}
