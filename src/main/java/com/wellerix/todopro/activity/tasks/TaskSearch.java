/*
 * Lets the user search tasks and taskitos by text typed into a field in the action bar, and act on
 * the matches. Each keystroke goes through performSearch, which stores the trimmed text in the
 * static searchString and restarts a 750 ms Handler delay. When the delay fires, a
 * PerformSearchTask queries tasks and then taskitos off the main thread and hands the combined
 * list to TaskSearchAdapter. Task-change broadcasts rerun the stored search, and checkbox taps on
 * rows come back to onClick, which toggles completion and redraws that row in place.
 */
package com.wellerix.todopro.activity.tasks;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.wellerix.todopro.R;
import com.wellerix.todopro.TodoProApp;
import com.wellerix.todopro.database.TodoObject;
import com.wellerix.todopro.database.TodoTask;
import com.wellerix.todopro.database.TodoTaskito;
import com.wellerix.todopro.model.TodoTaskBaseModel;

import java.util.ArrayList;

public class TaskSearch extends SherlockFragmentActivity implements View.OnClickListener {

	private TaskSearchAdapter adapter;
	private PerformSearchTask mSearchTask = null;
	private ListView taskListView;
	private View progressView;
	private View emptyView;
	private Handler searchHandler;
	/**
	 * Holds the project or checklist awaiting confirmation in onClick's dialog, because the Yes
	 * listener runs later and reads it from here; it is cleared once that task is completed.
	 */
	private Object contextMenuTask;
	/**
	 * Static, so the last search text is shared by every instance and outlives the activity;
	 * performSearch(null) reruns with whatever is stored here.
	 */
	private static String searchString;
	/**
	 * Registered in onCreate and unregistered in onDestroy through LocalBroadcastManager, so it
	 * only hears broadcasts sent inside this app's process while the activity exists.
	 */
	private BroadcastReceiver brTaskChanged = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			taskChanged(context, intent);
		}
	};

	@Override
	public void onStart() {
		// The app-wide hook runs before super.onStart here, and after super.onStop below.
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
		setContentView(R.layout.task_search);
		
		ActionBar actionBar = getSupportActionBar();
		// The first argument is the options to set and the second is the mask of options to
		// change, so DISPLAY_SHOW_TITLE, present only in the mask, is switched off and the custom
		// search view takes the title's place.
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_USE_LOGO,
				ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_USE_LOGO);
		View customActionBarView = getLayoutInflater().inflate(R.layout.task_search_actionbar, null, true);
		ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER_VERTICAL | Gravity.LEFT);
		actionBar.setCustomView(customActionBarView, lp);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setIcon(R.drawable.ab_search);
		
		EditText searchEditText = (EditText) customActionBarView.findViewById(R.id.task_search);
		searchEditText.setHint(R.string.task_search_hint);
		searchEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// This local shadows the static field; trimming means extra spaces at either end
				// don't change the query, and every edit, deletions included, restarts the
				// debounce.
				String searchString = s.toString().trim();
				performSearch(searchString);
			}
		});

		taskListView = (ListView) findViewById(R.id.task_listview);
		progressView = findViewById(R.id.progress_view);
		emptyView = findViewById(R.id.empty_list_item);
		// The ListView shows emptyView by itself whenever the adapter has no rows.
		taskListView.setEmptyView(emptyView);
		
		adapter = new TaskSearchAdapter(this);
		taskListView.setAdapter(adapter);
		taskListView.setOnCreateContextMenuListener(this);
		taskListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				Object child = adapter.getItem(position);
				if (child != null) {
					if (child instanceof TodoTaskito) {
						TodoTaskito taskito = (TodoTaskito) child;

						// getOuter supplies the activity because this inside the listener refers
						// to the listener; both the taskito's id and its parent id are passed on.
						Intent intent = new Intent(getOuter(), TodoTaskitoEditor.class);
						intent.putExtra("com.wellerix.todopro.TODO_TASKITO_ID", taskito.taskito_id);
						intent.putExtra("com.wellerix.todopro.TODO_TASK_PARENT_ID", taskito.parent_id);
						startActivityForResult(intent, 1);
					} else {
						TodoTask task = (TodoTask) child;
						if (task.task_type == TodoTask.TASK_TYPE_PROJECT) {
							Intent subtaskIntent = new Intent(getOuter(), TodoProjectView.class);
							subtaskIntent.putExtra("com.wellerix.todopro.TODO_TASK_PARENT_ID", task.task_id);
							startActivity(subtaskIntent);
						} else if (task.task_type == TodoTask.TASK_TYPE_CHECKLIST) {
							Intent subtaskIntent = new Intent(getOuter(), TodoProjectView.class);
							subtaskIntent.putExtra("com.wellerix.todopro.TODO_TASK_PARENT_ID", task.task_id);
							startActivity(subtaskIntent);
						} else {
							Intent intent = new Intent(getOuter(), TaskEditor.class);
							intent.putExtra("com.wellerix.todopro.TODO_TASK_ID", task.task_id);
							startActivityForResult(intent, 1);
						}
					}
				}
			}
		});
		adapter.notifyDataSetChanged();

		// Defaults to RESULT_CANCELED; the home button sets the same value before finishing.
		setResult(RESULT_CANCELED);
		// Shows the keyboard along with the screen so typing can start at once.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		LocalBroadcastManager.getInstance(this).registerReceiver(brTaskChanged, new IntentFilter("com.wellerix.todopro.TODO_TASK_CHANGE_INTENT"));
	}
	
	private TaskSearch getOuter() { return this; }

	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(brTaskChanged);
		super.onDestroy();
	}
	private void taskChanged(Context context, Intent intent) {
		// A missing extra yields 0, which matches no case below, so such broadcasts are ignored,
		// as is any type outside 1 to 6.
		int changeType = intent.getIntExtra("com.wellerix.todopro.TODO_TASK_CHANGE_TYPE", 0);
		
		// Any task change reruns the last search
		switch (changeType) {
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
			// Passing null keeps the stored searchString, so the same query runs again after the
			// debounce delay.
			performSearch(null);
			break;
		}
	}
	
	@Override
	public void onClick(View v) {
		// Only the checkbox ImageViews wired up in TaskSearchAdapter.getView carry a RowHolder
		// tag; other clicks fall through.
		if (v instanceof ImageView) {
			Object obj = v.getTag();
			if (obj != null && obj instanceof TodoTaskBaseModel.RowHolder) {
				TodoTaskBaseModel.RowHolder rowHolder = (TodoTaskBaseModel.RowHolder) obj;

				if (rowHolder != null) {
					if (rowHolder.task != null) {
						if (rowHolder.task.isComplete()) {
							TodoTask.unCompleteTask(rowHolder.task);
						} else {
							// An open project or checklist with children asks for confirmation
							// first; any other open task is completed at once.
							if ((rowHolder.task.isProject() || rowHolder.task.isChecklist()) && rowHolder.task.child_count > 0) {
								AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
								
								if (rowHolder.task.isProject()) {
									alertDialogBuilder.setTitle("Complete Project");
									alertDialogBuilder.setMessage("This project contains unfinshed tasks.  Do you want to continue and complete the project and all of it's sub-tasks?");
								} else {
									alertDialogBuilder.setTitle("Complete Checklist");
									alertDialogBuilder.setMessage("This checklist contains unfinshed tasks.  Do you want to continue and complete the checklist and all of it's sub-tasks?");
								}

								contextMenuTask = (Object)rowHolder.task;
								// Not cancelable, so the user has to choose Yes or No.
								alertDialogBuilder.setCancelable(false);
								alertDialogBuilder.setPositiveButton("Yes",
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,int id) {
											TodoTask.completeTaskWithDelay((TodoTask) contextMenuTask, false);
											contextMenuTask = null;
										}
									});
								alertDialogBuilder.setNegativeButton("No",
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,int id) {
											dialog.cancel();
										}
									});
			
								// create alert dialog and show it
								AlertDialog alertDialog = alertDialogBuilder.create();
								alertDialog.show();
							} else {
								TodoTask.completeTaskWithDelay(rowHolder.task, true);
							}
						}
					} else if (rowHolder.taskito != null) {
						// A taskito counts as complete when completion_date is set, so null means
						// it is still open.
						if (rowHolder.taskito.completion_date == null) {
							TodoTaskito.completeTaskWithDelay(rowHolder.taskito, true);
						} else {
							TodoTaskito.unCompleteTaskito(rowHolder.taskito);
						}
					}
					
					// The row is redrawn at once from the object's current state; on the dialog
					// path this happens as soon as the dialog is shown, before Yes or No is
					// chosen. userInfo is the row view stored by TaskSearchAdapter.getView.
					if (rowHolder.taskito != null) {
						TodoTaskitosViewAdapter.updateRow(this, (View) rowHolder.userInfo, rowHolder.taskito);
					} else {
						TodoTasksViewAdapter.updateRow(this, (View) rowHolder.userInfo, rowHolder.task);
					}					
				}
			}
		}
	}
	/**
	 * One run of a search: performSearch sets searchString before execute, results is filled on a
	 * worker thread, and onPostExecute reads it on the main thread.
	 */
	public class PerformSearchTask extends AsyncTask<Void, Void, Boolean> {

		String searchString = null;
		ArrayList<TodoObject> results = null;
		
		@Override
		protected void onPreExecute() {
			showProgress(true);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// A new list for each run; with a null searchString it stays empty and the adapter is
			// cleared.
			results = new ArrayList<TodoObject>();
			
			if (searchString != null) {
				// Tasks are added before taskitos, so every task match is listed above every
				// taskito match; each cursor is walked by position and closed after reading.
				Cursor tasks = TodoTask.tasksContainingText(searchString);
				if (tasks != null) {
					int count = tasks.getCount();
					for (int x = 0; x < count; x++) {
						tasks.moveToPosition(x);
						TodoTask task = TodoTask.todoTaskFromCursor(tasks);
						results.add(task);
					}
					tasks.close();
				}
				
				Cursor taskitos = TodoTaskito.taskitosContainingText(searchString);
				if (taskitos != null) {
					int count = taskitos.getCount();
					for (int x = 0; x < count; x++) {
						taskitos.moveToPosition(x);
						TodoTaskito taskito = TodoTaskito.taskitoFromCursor(taskitos);
						results.add(taskito);
					}
					taskitos.close();
				}
			}
			return true;
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			showProgress(false);

			if (success) {
				// setResults copies the list into the adapter and notifies, and that notification
				// lets the ListView choose between its rows and emptyView after showProgress made
				// both visible.
				adapter.setResults(results);
			} else {
				adapter.setResults(null);
			}
		}

		@Override
		protected void onCancelled() {
			// cancel(true) makes AsyncTask call onCancelled instead of onPostExecute, so a
			// cancelled run never touches the adapter.
			if (mSearchTask == this) {
				showProgress(false);
			}
		}
	}

	private void performSearch(String searchString) {
		
		// A null argument leaves the stored text unchanged, which is how taskChanged reruns the
		// last query.
		if (searchString != null) {
			TaskSearch.searchString = searchString;
		}
		
		// Debounce: restart the delayed search on every call
		if (searchHandler != null) {
			// Removing message 0 drops any pending search, so typing "abc" quickly makes three
			// calls but starts only one search, 750 ms after the last keystroke.
			searchHandler.removeMessages(0);
		} else {
			// Created on the first call from the main thread, so it is bound to the main Looper,
			// and handleMessage, together with the AsyncTask start, runs on the UI thread.
			searchHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (mSearchTask != null) {
						// Any search still running is cancelled so an older result cannot
						// overwrite a newer one; the progress view stays for the new search.
						mSearchTask.cancel(true);
					}
					mSearchTask = new PerformSearchTask();
					// Read from the static field when the delay fires, so the newest stored text
					// is used rather than the text passed with an earlier call.
					mSearchTask.searchString = TaskSearch.searchString;
					mSearchTask.execute((Void) null);
				}
			};
		}
		
		Message m = new Message();
		m.what = 0;

		searchHandler.sendMessageDelayed(m, 750);
	}

	/**
	 * While a search runs only the progress view shows; afterwards list and emptyView are both
	 * made visible and the ListView's empty-view handling decides which one appears.
	 */
	private void showProgress(Boolean show) {
		if (show) {
			taskListView.setVisibility(View.GONE);
			emptyView.setVisibility(View.GONE);
			progressView.setVisibility(View.VISIBLE);
		} else {
			emptyView.setVisibility(View.VISIBLE);
			taskListView.setVisibility(View.VISIBLE);
			progressView.setVisibility(View.GONE);
		}
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		// The action bar's up button leaves with RESULT_CANCELED; other items are not handled here
		// and return false.
		case android.R.id.home:
			setResult(RESULT_CANCELED);
			finish();
			return true;
		}
		return false;
    }
}
