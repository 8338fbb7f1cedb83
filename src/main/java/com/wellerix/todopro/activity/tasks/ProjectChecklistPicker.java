package com.wellerix.todopro.activity.tasks;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.wellerix.todopro.R;
import com.wellerix.todopro.database.TodoTask;

public class ProjectChecklistPicker extends DialogFragment {

	public interface ProjectChecklistPickerListener {
		public void onProjectChecklistPicked(TodoTask projectOrChecklist);
	}
	
	private ProjectChecklistAdapter adapter;
	
	public ProjectChecklistPickerListener listener = null;
	/**
	 * Chooses both the dialog title and which kind of task the adapter lists.
	 */
	public Boolean showChecklists = false;
	
	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

    	AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    	
		if (showChecklists == false)
        	builder.setTitle(R.string.project_picker_title);
		else
        	builder.setTitle(R.string.checklist_picker_title);
        
        View view = getActivity().getLayoutInflater().inflate(R.layout.projectchecklist_picker, null);

        ListView listView = (ListView) view.findViewById(R.id.project_checklist_listview);
        listView.setSelector(R.drawable.abs__list_selector_holo_light);
        
        adapter = new ProjectChecklistAdapter(getActivity(), showChecklists);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	
                // If the adapter returns null for the row, nothing is reported and the dialog
                // stays open.
                TodoTask selectedTask = (TodoTask) adapter.getItem(position);
        		if (selectedTask != null) {
        			if (listener != null)
        				listener.onProjectChecklistPicked(selectedTask);
        			// The dialog closes even when no listener is set.
        			getDialog().dismiss();
        		}
        		
            }
        	
        });
        
        
        builder.setView(view);
        
        return builder.create();
        
    }
	
}
