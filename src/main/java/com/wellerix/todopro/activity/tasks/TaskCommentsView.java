/*
 * Shows the comments of one task, whose id arrives as an intent extra, and lets the user add or
 * delete them. Each network step runs in its own AsyncTask inner class (load, add, delete), which
 * shows a blocking progress dialog, calls TDOService off the UI thread, and then updates the
 * shared adapter list and the task's comment_count on the UI thread. After every successful
 * change, the activity's result code is set to the task's current comment count, so the caller
 * gets the count back. Deleting takes two steps: the context menu stores the chosen comment, and
 * then a confirmation dialog starts the delete.
 */
package com.wellerix.todopro.activity.tasks;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.wellerix.todopro.R;
import com.wellerix.todopro.TodoProApp;
import com.wellerix.todopro.database.TodoComment;
import com.wellerix.todopro.database.TodoTask;
import com.wellerix.todopro.data.remote.IconCacheHandler;
import com.wellerix.todopro.sync.TDOConnectionException;
import com.wellerix.todopro.sync.TDOService;

import java.util.ArrayList;

/**
 * The result code passed to setResult is the task's comment count, not RESULT_OK or
 * RESULT_CANCELED.
 */
public class TaskCommentsView extends SherlockFragmentActivity {
	public static final String TODO_TASK_ID = "com.wellerix.todopro.TODO_TASK_ID";
	static final int COMMENT_MENU_GROUP_ID = 4;
	static final int MENU_DELETE = 0;

	private TodoTask 		task;
	private TodoComment  	commentToDelete;

	private TaskCommentsAdapter adapter = null;
	private ListView commentListView;

	/**
	 * Inner AsyncTask classes call this to get the activity as the Context for their progress and
	 * alert dialogs.
	 */
	protected TaskCommentsView getOuter() {
		return this;
	}

	@Override
	public void onStart() {
		// Paired with onStopActivity in onStop; start is reported before super.onStart and stop
		// after super.onStop.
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
		setContentView(R.layout.task_comments_view);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setIcon(R.drawable.edit_comments);
		actionBar.setTitle(R.string.comments_view_title);

		Intent startingIntent = getIntent();
		String taskId = startingIntent.getStringExtra(TODO_TASK_ID);
		// With no extra, task stays null: no load runs, the result is 0, and any add attempt fails
		// in doInBackground and shows the failure alert.
		if ( taskId != null ) {
			task = TodoTask.todoTaskForTaskId(taskId);
		}

		// The adapter exists before the load starts; LoadCommentsHandler later replaces its
		// comments list as a whole.
		adapter = new TaskCommentsAdapter();

		commentListView = (ListView)findViewById(R.id.comments_list_view);			
		commentListView.setAdapter(adapter);

		commentListView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
			@Override
			public void onCreateContextMenu(ContextMenu menu,View v,ContextMenu.ContextMenuInfo menuInfo) {
				AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
				int itemIndex = info.position;
				TodoComment comment = (TodoComment) adapter.getItem(itemIndex);
				// Only comments the user may remove get a Delete item; for the others, no items
				// are added.
				if (comment.userCanRemove) {
					menu.setHeaderTitle("Comment Options");
					menu.add(COMMENT_MENU_GROUP_ID, MENU_DELETE, MENU_DELETE, "Delete");
				}
			}
		});

		if (task != null) {
			LoadCommentsHandler loadCommentsHandler = new LoadCommentsHandler();
			loadCommentsHandler.todoTask = task;
			loadCommentsHandler.execute((Void) null);
			IconCacheHandler.updateAllIcons();

			// This reports the locally stored count right away, before the load finishes; later
			// adds and deletes overwrite it.
			setResult(task.comment_count);
		} else {
			setResult(0);
		}
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = false;
		// Items from any other group return false so other handlers can take them; every item in
		// this group counts as handled, even when nothing is deleted.
		if (item.getGroupId() == COMMENT_MENU_GROUP_ID) {
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
			int itemIndex = info.position;
			TodoComment comment = (TodoComment) adapter.getItem(itemIndex);
			switch (item.getItemId()) {
			case  MENU_DELETE:
				// Checked again here because the menu position is resolved afresh from the
				// adapter.
				if (comment.userCanRemove) {
					// Kept in a field because the Yes callback runs later and reads it when
					// clicked.
					commentToDelete = comment;
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
					alertDialogBuilder.setTitle("Remove Comment");
					alertDialogBuilder.setMessage("Are you sure you want to remove this comment?");
					// Not cancelable, so the dialog closes only through Yes or No; No does nothing
					// else.
					alertDialogBuilder.setCancelable(false);
					alertDialogBuilder.setPositiveButton("Yes",new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int id) {
							DeleteCommentsHandler delCommentHandler = new DeleteCommentsHandler();
							delCommentHandler.todoTask = task;
							delCommentHandler.deleteComment = commentToDelete;
							delCommentHandler.execute((Void) null);
						}
					});

					alertDialogBuilder.setNegativeButton("No",null);
					AlertDialog alertDialog = alertDialogBuilder.create();
					alertDialog.show();
				}
				break;
			default:
				break;
			}
			handled = true;
		}

		return handled;
	}

	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {

		case android.R.id.home:
			finish();
			break;
		default:
			handled = false;
			break;
		}
		return handled;
	}

	/**
	 * Trims the text first, so whitespace-only input such as "   " becomes empty and goes to the
	 * else branch, which clears the field and hides the keyboard without any network call.
	 */
	public void addCommentPressed(View view) {

		EditText commentView = (EditText) findViewById(R.id.new_comment_text);
		String commentText = commentView.getText().toString();

		commentText = commentText.trim();
		if (commentText.length() > 0 ) {


			// Only the text is filled in here; on success this same object is appended to the
			// adapter list.
			TodoComment newComment = new TodoComment();
			newComment.text = commentText;

			AddCommentsHandler addCommentsHandler = new AddCommentsHandler();
			addCommentsHandler.todoTask = task;
			addCommentsHandler.addComment = newComment;
			addCommentsHandler.execute((Void) null);
		} else {
			commentView.setText("");

			View mainView = findViewById(R.id.main_layout_view);
			if (mainView != null) {
				mainView.requestFocus();
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(mainView.getWindowToken(), 0);
			}
		}
	}

	public class AddCommentsHandler  extends AsyncTask<Void, Void, Boolean> {
		public TodoTask	 todoTask = null;  
		public TodoComment addComment = null;
		private ProgressDialog progressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = ProgressDialog.show(getOuter(), null, "Adding Comment...", true);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			if (todoTask == null ) {
				return false;
			}
			if (addComment == null) {
				return false;
			}
			try {
				return TDOService.sharedInstance().addCommentToTask(addComment, todoTask);
			} catch (TDOConnectionException e) {
			}
			return false;
		}
		@Override
		protected void onPostExecute(Boolean success) {
			progressDialog.dismiss();
			if (success ) {
				// Runs on the UI thread. Example: with a count of 3, it becomes 4, is saved
				// through updateTaskCommentCount, becomes the result code 4, and the list grows
				// from 3 to 4 rows.
				todoTask.comment_count++;
				TodoTask.updateTaskCommentCount(todoTask, todoTask.comment_count);
				setResult(todoTask.comment_count);

				adapter.comments.add(addComment);
				adapter.notifyDataSetChanged();

				EditText commentView = (EditText) findViewById(R.id.new_comment_text);
				commentView.setText("");				

				View mainView = findViewById(R.id.main_layout_view);
				if (mainView != null) {
					mainView.requestFocus();
					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(mainView.getWindowToken(), 0);
				}
				
				// Scrolls to the last row, for example position 3 in a 4-row list, which is the
				// comment just appended.
				commentListView.setSelection(adapter.getCount() - 1);
			} else {
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getOuter());
				alertDialogBuilder.setTitle("Add Comment Failed");
				alertDialogBuilder.setMessage("Unable to communicate with Todo Cloud service to add comment");
				alertDialogBuilder.setCancelable(false);
				alertDialogBuilder.setPositiveButton("OK",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int id) {
               	   	 }
					});

				AlertDialog alertDialog = alertDialogBuilder.create();
				alertDialog.show();
			}			
		}

		@Override
		protected void onCancelled() {
			// Closes the dialog opened in onPreExecute, because onPostExecute does not run after a
			// cancel.
			progressDialog.dismiss();
		}
	}

	public class DeleteCommentsHandler  extends AsyncTask<Void, Void, Boolean> {
		public TodoTask	 todoTask = null;  
		public TodoComment deleteComment = null;
		private ProgressDialog progressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = ProgressDialog.show(getOuter(), null, "Deleting Comment...", true);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			if (todoTask == null ) {
				return false;
			}
			if (deleteComment == null) {
				return false;
			}
			try {
				return TDOService.sharedInstance().deleteComment(deleteComment);
			} catch (TDOConnectionException e) {
			}
			return false;
		}
		@Override
		protected void onPostExecute(Boolean success) {
			progressDialog.dismiss();
			if (success ) {
				// Example: a count of 4 becomes 3, which is then saved and returned as the result
				// code.
				todoTask.comment_count--;
				TodoTask.updateTaskCommentCount(todoTask, todoTask.comment_count);
				setResult(todoTask.comment_count);

				// ArrayList.remove(Object) removes the first element equal to deleteComment, which
				// is the object taken from the adapter in the context menu.
				adapter.comments.remove(deleteComment);
				adapter.notifyDataSetChanged();
			} else {
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getOuter());
				alertDialogBuilder.setTitle("Remove Comment Failed");
				alertDialogBuilder.setMessage("Unable to communicate with Todo Cloud service to remove comment");
				alertDialogBuilder.setCancelable(false);
				alertDialogBuilder.setPositiveButton("OK",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int id) {
               	   	 }
					});

				AlertDialog alertDialog = alertDialogBuilder.create();
				alertDialog.show();
			}			
		}

		@Override
		protected void onCancelled() {
			progressDialog.dismiss();
		}
	}

	/**
	 * Fetches the full comment list; the result is kept in a field because doInBackground runs off
	 * the UI thread and only onPostExecute may touch the adapter.
	 */
	public class LoadCommentsHandler  extends AsyncTask<Void, Void, Boolean> {
		private ProgressDialog progressDialog;
		public TodoTask	 todoTask = null;  
		private ArrayList<TodoComment> comments;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = ProgressDialog.show(getOuter(), null, "Loading Comments...", true);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			if (todoTask == null ) {
				return false;
			}
			try {
				comments = TDOService.sharedInstance().commentsForTask(todoTask);
				return true;
			} catch (TDOConnectionException e) {
			}
			return false;
		}
		@Override
		protected void onPostExecute(Boolean success) {
			progressDialog.dismiss();
			if (success ) {
				// A successful call that returns null leaves the adapter's current list unchanged.
				if (comments != null) {	
					adapter.comments = comments;
					adapter.notifyDataSetChanged();
				}
			} else {
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getOuter());
				alertDialogBuilder.setTitle("Read Comments Failed");
				alertDialogBuilder.setMessage("Unable to communicate with Todo Cloud service to read comments");
				alertDialogBuilder.setCancelable(false);
				alertDialogBuilder.setPositiveButton("OK",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int id) {
               	   	 }
					});

				AlertDialog alertDialog = alertDialogBuilder.create();
				alertDialog.show();
			}			
		}

		@Override
		protected void onCancelled() {
			progressDialog.dismiss();
		}
	}
}
