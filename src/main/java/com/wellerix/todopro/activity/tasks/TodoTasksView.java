package com.wellerix.todopro.activity.tasks;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.wellerix.todopro.TodoProApp;
import com.wellerix.todopro.TodoProWidget;
import com.wellerix.todopro.database.TodoTask;
import com.wellerix.todopro.database.TodoTaskito;
import com.wellerix.todopro.model.TodoTaskBaseModel;
import com.wellerix.todopro.model.TodoTaskDueDateModel;

/**
 * The task list: the current list's tasks by due date or, with TODO_TASK_PARENT_ID (TodoProjectView),
 * the subtasks or items of that project or checklist. A row's checkbox completes it, a tap opens
 * it; a notification's or widget's task id opens that task.
 */
public class TodoTasksView extends SherlockFragmentActivity implements View.OnClickListener {

	protected TodoTaskBaseModel model = new TodoTaskDueDateModel();
	protected BaseExpandableListAdapter adapter;
	protected ExpandableListView listView;

	private BroadcastReceiver brTaskChanged = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			reload();
		}
	};

	@Override
	public void onStart() {
		TodoProApp.onStartActivity();
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
		TodoProApp.onStopActivity();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		listView = new ExpandableListView(this);
		setContentView(listView);

		String parentId = getIntent().getStringExtra("com.wellerix.todopro.TODO_TASK_PARENT_ID");
		TodoTask parentTask = parentId == null ? null : TodoTask.todoTaskForTaskId(parentId);
		model.setParentTask(parentTask);
		if (parentTask != null && !parentTask.isProject())
			adapter = new TodoTaskitosViewAdapter(this, model);
		else
			adapter = new TodoTasksViewAdapter(this, model);
		setTitle(parentTask != null ? parentTask.name : TodoProApp.getCurrentList().name);
		listView.setAdapter(adapter);
		listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				Object child = adapter.getChild(groupPosition, childPosition);
				if (child instanceof TodoTaskito) {
					TodoTaskito taskito = (TodoTaskito) child;
					Intent intent = new Intent(TodoTasksView.this, TodoTaskitoEditor.class);
					intent.putExtra("com.wellerix.todopro.TODO_TASKITO_ID", taskito.taskito_id);
					intent.putExtra("com.wellerix.todopro.TODO_TASK_PARENT_ID", taskito.parent_id);
					startActivity(intent);
				} else if (child != null) {
					openTask((TodoTask) child);
				}
				return true;
			}
		});
		LocalBroadcastManager.getInstance(this).registerReceiver(brTaskChanged, new IntentFilter("com.wellerix.todopro.TODO_TASK_CHANGE_INTENT"));
		reload();
		handleIntent(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		handleIntent(intent);
	}

	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(brTaskChanged);
		super.onDestroy();
	}

	private void handleIntent(Intent intent) {
		String taskId = intent.getStringExtra(TodoProApp.TODO_NOTIFIED_TASK_ID);
		if (taskId == null)
			taskId = intent.getStringExtra(TodoProWidget.EXTRA_TASK_ID);
		if (taskId != null) {
			TodoTask task = TodoTask.todoTaskForTaskId(taskId);
			if (task != null)
				openTask(task);
		} else if (intent.getIntExtra(TodoProWidget.EXTRA_CLICK_TYPE, 0) == TodoProWidget.EXTRA_CLICK_TYPE_ADD) {
			startActivity(new Intent(this, TaskEditor.class));
		}
	}

	// Projects and checklists open their children, other tasks the editor
	private void openTask(TodoTask task) {
		Intent intent;
		if (task.isProject() || task.isChecklist()) {
			intent = new Intent(this, TodoProjectView.class);
			intent.putExtra("com.wellerix.todopro.TODO_TASK_PARENT_ID", task.task_id);
		} else {
			intent = new Intent(this, TaskEditor.class);
			intent.putExtra("com.wellerix.todopro.TODO_TASK_ID", task.task_id);
		}
		startActivity(intent);
	}

	private void reload() {
		model.reloadData();
		adapter.notifyDataSetChanged();
		for (int i = 0; i < adapter.getGroupCount(); i++)
			listView.expandGroup(i);
	}

	// A row's checkbox (its tag is the row's RowHolder)
	@Override
	public void onClick(View v) {
		if (!(v.getTag() instanceof TodoTaskBaseModel.RowHolder))
			return;
		TodoTaskBaseModel.RowHolder rowHolder = (TodoTaskBaseModel.RowHolder) v.getTag();
		if (rowHolder.taskito != null) {
			if (rowHolder.taskito.completion_date == null)
				TodoTaskito.completeTaskWithDelay(rowHolder.taskito, true);
			else
				TodoTaskito.unCompleteTaskito(rowHolder.taskito);
			TodoTaskitosViewAdapter.updateRow(this, (View) rowHolder.userInfo, rowHolder.taskito);
			return;
		}
		final TodoTask task = rowHolder.task;
		if (task.isComplete()) {
			TodoTask.unCompleteTask(task);
		} else if ((task.isProject() || task.isChecklist()) && task.child_count > 0) {
			// completing it completes its open children too: ask first
			new AlertDialog.Builder(this)
					.setTitle(task.isProject() ? "Complete Project" : "Complete Checklist")
					.setMessage("It contains unfinished items. Complete it and all of them?")
					.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							TodoTask.completeTaskWithDelay(task, false);
						}
					})
					.setNegativeButton("No", null)
					.show();
		} else {
			TodoTask.completeTaskWithDelay(task, true);
		}
		TodoTasksViewAdapter.updateRow(this, (View) rowHolder.userInfo, task);
	}
}
