/*
 * Builds a list dialog of the move actions allowed for a task and passes the chosen action to a
 * listener as an integer type code. onCreateDialog picks the item labels from three checks
 * (project, checklist, subtask), and the click handler repeats the same checks to turn the clicked
 * position back into a code. These two branch trees must stay in the same order, or a position
 * will map to the wrong code.
 */
package com.wellerix.todopro.activity.tasks;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.wellerix.todopro.R;
import com.wellerix.todopro.database.TodoTask;

public class TaskMoveTypePicker extends DialogFragment {

	public interface TaskMoveTypePickerListener {
		public void onMoveTaskTypePicked(int moveTaskType);
	}
	/**
	 * Both fields must be set before the dialog is shown. A picker that the system recreates
	 * (after a rotation) has neither, and closes at once.
	 */
	public TaskMoveTypePickerListener listener = null;
	public TodoTask task = null; 

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		if (task == null) {
			// Without a task, no items can be built, so the fragment closes and falls back to the
			// default dialog.
			dismiss();
			return super.onCreateDialog(savedInstanceState);
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		if (task.isChecklist()) {
			builder.setTitle(R.string.move_checklist_title);
		} else {
			builder.setTitle(R.string.move_task_title);
		}
		
		String[] items;
		
		// A project gets only an informational item; the click handler skips projects, so tapping
		// it just closes the list.
		if ( task.isProject()) { 
			items = new String[]{getString(R.string.unable_to_move_project)};
		} else if (task.isChecklist()) {
			// Only a checklist that is a subtask gets the "out of project" option; a top-level
			// checklist can only be moved to a project.
			if ( task.isSubtask()) {
				items = new String[] {getString(R.string.move_out_of_project), getString(R.string.move_to_project)};
			} else {
				items = new String[] {getString(R.string.move_to_project)};
			}
		} else if ( task.isSubtask()) {
			// An ordinary subtask gets all three options; a top-level task loses "out of project",
			// so its positions shift down by one.
			items = new String[] {getString(R.string.move_out_of_project), getString(R.string.move_to_project), getString(R.string.move_to_checklist)};
		} else {
			items = new String[] {getString(R.string.move_to_project), getString(R.string.move_to_checklist)};
		}
		
        // Move types passed to the listener: 0 = out of project, 1 = to project, 7 = to checklist
        builder.setItems(items, new DialogInterface.OnClickListener() {
            // The value of which is the clicked position in items. Example: for a top-level
            // ordinary task, position 1 is "move to checklist" and reports 7, while for a subtask
            // the same action is at position 2.
            public void onClick(DialogInterface dialog, int which) {
           	 // With no listener set, a click only closes the list.
           	 if ( listener != null ) {
           		 if ( !task.isProject()) {
           			 if (task.isChecklist()) {
              			 if ( task.isSubtask()) {
              				switch (which) {
              				case 0:
              					listener.onMoveTaskTypePicked(0);
              					break;
              				case 1:
              					listener.onMoveTaskTypePicked(1);
              					break;
              				default:
              					break;
           				}
              				
              			 } else {
           					// A top-level checklist has a single item, so any position reports 1.
           					listener.onMoveTaskTypePicked(1);
              				 //which must be move to project
              			 }
           			 } else {
           				if ( task.isSubtask()) {
           					switch (which) {
           					case 0:
           						listener.onMoveTaskTypePicked(0);
           						break;
           					case 1:
           						listener.onMoveTaskTypePicked(1);
           						break;
           					case 2:
           						listener.onMoveTaskTypePicked(7);
           						break;
           					default:
           						break;
           					}
           				} else {
           					switch (which) {
           					case 0:
           						listener.onMoveTaskTypePicked(1);
           						break;
           					case 1:
           						listener.onMoveTaskTypePicked(7);
           						break;
           					default:
           						break;
           					}
           				}
               		 }            			 
           		 }
           	 }
           }
        });

        return builder.create();
	}
	
}
