/*
 * A dialog that takes a typed name and saves it at once. Depending on parentTask, the result is a
 * top-level task, a subtask of a project, or a checklist item. The caller sets parentTask and
 * listener before showing the dialog. The Done key or the Create button passes the trimmed name to
 * quickAddTask, which saves the item, tells the listener, and then clears the field. Done leaves
 * the dialog open for another entry. The Details button, shown unless the parent is a checklist,
 * opens TaskEditor with the typed name and the parent id as extras.
 */
package com.wellerix.todopro.activity.tasks;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.wellerix.todopro.R;
import com.wellerix.todopro.TodoProApp;
import com.wellerix.todopro.database.TodoList;
import com.wellerix.todopro.database.TodoListAll;
import com.wellerix.todopro.database.TodoListFocus;
import com.wellerix.todopro.database.TodoListStarred;
import com.wellerix.todopro.database.TodoTask;
import com.wellerix.todopro.database.TodoTaskito;

public class TaskQuickAdd extends DialogFragment {
	
	
	public interface taskQuickAddListener {
		public void onQuickAddTaskAdded(TodoTask task);
		public void onQuickAddTaskitoAdded(TodoTaskito taskito);
	}

	public taskQuickAddListener listener;
	public TodoTask parentTask = null;

	public TaskQuickAdd getOuter() {
		return this;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		LayoutInflater inflater = getActivity().getLayoutInflater();

		builder.setTitle(R.string.quick_add_title);

		// Inflate and set the layout for the dialog
		// Pass null as the parent view because its going in the dialog layout
		final View view = inflater.inflate(R.layout.task_quick_add, null);
		builder.setView(view);

		// Edit text tweaks
		final EditText editText = (EditText) view.findViewById(R.id.task_name);
		// Single-line input makes Enter fire an editor action. Turning off horizontal scrolling
		// lets a long name wrap onto up to three lines.
		editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
		editText.setSingleLine(true);
		editText.setMaxLines(3);
		editText.setHorizontallyScrolling(false);
		editText.setOnEditorActionListener(new EditText.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					EditText textEdit = (EditText) v;
					String taskName = textEdit.getText().toString().trim();
					if (taskName.length() > 0) {
						quickAddTask(taskName);
						textEdit.setText("");
					} else {
						// They hit return on an empty string, and blank task can't be created so just dismiss the dialog
						v.post(new Runnable() {
							
							@Override
							public void run() {
								// Dismissal is posted to the view's queue, so it runs after this
								// editor callback has returned.
								AlertDialog aDialog = (AlertDialog) getDialog();
								aDialog.dismiss();
							}
						});

					}
				}
				// Returns true for every action id, so the editor consumes each action, not only
				// Done.
				return true;
			}

		});

		builder.setPositiveButton(R.string.quick_add_create_button, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// The field is looked up through the dialog, and the null check means a missing
				// view adds nothing.
				EditText textEdit = (EditText) getDialog().findViewById(R.id.task_name);
				if (textEdit != null) {
					String taskName = textEdit.getText().toString().trim();
					if (taskName.length() > 0) {
						quickAddTask(taskName);
						textEdit.setText("");
					}
				}
			}
		});

		// A checklist parent gets no Details button. For such a parent, quickAddTask makes
		// taskitos, while the editor is opened with a task parent id.
		if (parentTask == null || !parentTask.isChecklist()) {
			builder.setNeutralButton(R.string.quick_add_detail_button, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					
					Intent intent = new Intent(getActivity(), TaskEditor.class);
					
					EditText textEdit = (EditText) getDialog().findViewById(R.id.task_name);
					// The name is passed untrimmed, and only when the field is not empty.
					if (textEdit != null && textEdit.length()> 0) {
						intent.putExtra("com.wellerix.todopro.TODO_TASK_NAME", textEdit.getText().toString());
					}
	
					// To create a Subtask instead of a regular task we set the parentID of the editor
					if (parentTask != null) {
						intent.putExtra("com.wellerix.todopro.TODO_TASK_PARENT_ID", parentTask.task_id);
					}
					startActivityForResult(intent, 1);
				}
			});	
		}
		
		builder.setNegativeButton(R.string.quick_add_cancel_button, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// User cancelled the dialog, do nothing
			}
		});

		Dialog d = builder.create();
		// Keep the keyboard visible for the dialog
		d.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

		return d;
	}

	private Boolean quickAddTask(String taskName) {

		// Create the task object
		if (parentTask == null || parentTask.isProject()) {
			TodoTask newTask = new TodoTask();
			newTask.name = taskName;
			
			// Handle the complicated orginization stuff so we create the task in the same list we are looking at
			// and create the task starred if its in the starred tasks category
			TodoList currList = TodoProApp.getCurrentList();
			if (currList == TodoListStarred.sharedInstance()) {
				newTask.starred = true;
			}
			// A subtask takes its parent's list, recurrence 9 and defaultDueDate(true), whatever
			// list is showing.
			if (parentTask != null) {
				newTask.parent_id = parentTask.task_id;
				newTask.list_id = parentTask.list_id;
				newTask.recurrence = 9;
				newTask.due_date = TodoTask.defaultDueDate(true);
			} else {
				// Only a list other than the shared All, Focus and Starred instances gives the
				// task its list_id.
				if (currList != null && currList != TodoListAll.sharedInstance() && currList != TodoListFocus.sharedInstance() && currList != TodoListStarred.sharedInstance()) {
					newTask.list_id = currList.list_id;
				}
				newTask.due_date = TodoTask.defaultDueDate(false);
			}
	
			newTask.dirty = true;
	
			if (TodoTask.addTask(newTask, true)) {
				
				if (listener != null) {
					listener.onQuickAddTaskAdded(newTask);
				}
				return true;
			}
		} else if (parentTask != null && parentTask.isChecklist()) {
			TodoTaskito newTaskito = new TodoTaskito();
			newTaskito.parent_id = parentTask.task_id;
			newTaskito.name = taskName;
			newTaskito.dirty = true;
			if (TodoTaskito.addTaskito(newTaskito, true)) {
				if (listener != null) {
					listener.onQuickAddTaskitoAdded(newTaskito);
				}
				return true;
			}
		}
		return false;
	}
}
