/*
 * Shows and manages the comments of one task, loaded from the local store using the task id passed
 * in the intent. On start it fetches the task's comments from the web service in a background task
 * and appends them to the list adapter. Adding and deleting also go through background tasks that
 * call the web service and then adjust the task's stored comment_count and the visible list. All
 * three tasks share the single pd dialog field: each creates a new dialog in onPreExecute and
 * dismisses pd when it finishes. The toolbar and status bar are tinted from the color passed in
 * the intent, with a black title and back arrow when the shade is light.
 */
package com.wellerix.todopro.ui.taskaddedit.attributes;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.wellerix.todopro.R;
import com.wellerix.todopro.data.model.Comment;
import com.wellerix.todopro.data.model.TodoTask;
import com.wellerix.todopro.data.remote.TodoConnectionException;
import com.wellerix.todopro.data.remote.WebService;
import com.wellerix.todopro.ui.base.BaseActivity;
import com.wellerix.todopro.util.ColorFactory;
import androidx.recyclerview.widget.DividerItemDecoration;
import com.wellerix.todopro.util.Utils;

import java.util.ArrayList;
import java.util.Collections;

public class AddCommentActivity extends BaseActivity {

	EditText							commentEditText;
	TodoTask							task;
	/**
	 * The handler fields hold the latest instance so onPause and onDestroy can cancel it. An
	 * AsyncTask can execute only once, so every action creates a new one.
	 */
	DeleteCommentHandler				deleteCommentHandler;
	LoadCommentsHandler 				loadCommentsHandler;
	AddCommentsHandler					addCommentsHandler;
	/**
	 * Whichever background task started last owns this reference, and an earlier task's dialog is
	 * overwritten.
	 */
	private ProgressDialog				pd;
	private PostsAdapter postsAdapter;
	private RecyclerView recyclerView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_comment);

		postsAdapter = new PostsAdapter(this);

		commentEditText = (EditText) findViewById(R.id.add_comment);
		// Done posts only non-empty text. Returning false lets the input method's default Done
		// handling still run.
		commentEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if(actionId == EditorInfo.IME_ACTION_DONE){
					if(!commentEditText.getText().toString().isEmpty()){
						post(v);
					}
				}
				return false;
			}
		});

		// set up recyclerview
		recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		recyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
		this.recyclerView.setAdapter(postsAdapter);

		// get strings passed from previous activity
		Intent intent = getIntent();
		String taskIdFromActivity = intent.getStringExtra("task_id");
		String activity_label_colorFromActivity = intent.getStringExtra("color");

		// With no id, task stays null. The load and add tasks then return false from
		// doInBackground, so a load shows the failure toast.
		if (taskIdFromActivity == null) {
			Log.wtf("AddCommentActivity", "adding comments with no task id");
		}
		else {
			task = TodoTask.todoTaskForTaskId(taskIdFromActivity);
		}

		// Comments are fetched only when online; otherwise the dialog is shown and the list stays
		// empty.
		if (Utils.haveInternet(this)) {
			loadCommentsHandler = new LoadCommentsHandler();
			loadCommentsHandler.todoTask = task;
			loadCommentsHandler.execute();
		}
		else {
			internetOfflineDialog();
		}

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		if (toolbar != null) {
			toolbar.setBackgroundDrawable(new ColorDrawable(ColorFactory.INSTANCE.parse(activity_label_colorFromActivity)));
			this.setStatusBarBackground(ColorFactory.getDarkerColor(activity_label_colorFromActivity, 0.80f));

			// The title is set first so that the black span below applies to it.
			toolbar.setTitle(getString(R.string.comments));

			Drawable d;
			// HSL lightness runs from 0 to 1, and above 0.6 the default light title would be hard
			// to read, so the title is spanned black and the back arrow is tinted black. The test
			// uses the status-bar shade, not the toolbar color itself.
			if(getLightness(ColorFactory.getDarkerColor(activity_label_colorFromActivity, 0.80f)) > 0.6f){

				Spannable title = new SpannableString(toolbar.getTitle());
				title.setSpan(new ForegroundColorSpan(Color.BLACK), 0, title.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
				toolbar.setTitle(title);
				d = ContextCompat.getDrawable(this, R.drawable.ic_arrow_back_black_24dp);
				d.setColorFilter(ContextCompat.getColor(this, R.color.black), PorterDuff.Mode.SRC_ATOP);
				getSupportActionBar().setHomeAsUpIndicator(d);
			}

			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}

	}

	/**
	 * Empty and whitespace-only input get different toasts. Valid text is sent untrimmed.
	 */
	public void post(View view){
		String comment = commentEditText.getText().toString();
		if(comment.isEmpty()){
			Toast.makeText(this, R.string.comment_is_empty, Toast.LENGTH_SHORT).show();
		}else if(comment.trim().isEmpty()){
			Toast.makeText(this, R.string.comment_contains_only_spaces, Toast.LENGTH_SHORT).show();
		}else {
			Comment addComment = new Comment();
			addComment.text = comment;

			if (Utils.haveInternet(this)) {
				addCommentsHandler = new AddCommentsHandler();
				addCommentsHandler.todoTask   = task;
				addCommentsHandler.addComment = addComment;
				addCommentsHandler.execute();
			}
			else {
				internetOfflineDialog();
			}
		}
	}

	/**
	 * Not cancelable, so only the OK button closes it.
	 */
	public void internetOfflineDialog()
	{
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setTitle(R.string.label_sync_error_internet);
		alertDialog.setMessage(R.string.label_nointernet);
		alertDialog.setCancelable(false);
		alertDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		alertDialog.show();
	}

	/**
	 * Each call starts a new DeleteCommentHandler bound to the current task.
	 */
	public void delete(Comment comment)
	{
		if (Utils.haveInternet(this))
		{
			deleteCommentHandler 				= new DeleteCommentHandler();
			deleteCommentHandler.deleteComment 	= comment;
			deleteCommentHandler.todoTask 		= task;
			deleteCommentHandler.execute();
		}
		else
		{
			internetOfflineDialog();
		}
	}

	/**
	 * Returns the L component of HSL, computed as (max + min) / 2 over the channels scaled to 0–1.
	 * For example, gray (128,128,128) gives about 0.502, white gives 1 and black gives 0.
	 */
	public float getLightness(int color) {
		int r = Color.red(color);
		int g = Color.green(color);
		int b = Color.blue(color);
		float hsl[] = new float[3];
		ColorUtils.RGBToHSL(r, g, b, hsl);
		return hsl[2];
	}

	/**
	 * Status bar coloring applies only on API 21 and above. The system must draw the bar
	 * background and translucency must be cleared for setStatusBarColor to take effect.
	 */
	private void setStatusBarBackground(int color){
		if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.setStatusBarColor(color);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// An add is only flagged as cancelled, so the server call finishes and the comment count
		// is still updated when it completes.
		if (this.addCommentsHandler != null)
			this.addCommentsHandler.cancel(false);
	}

	/**
	 * The 400 ms delay gives the RecyclerView time to lay out the rows added by
	 * notifyDataSetChanged, so the target position exists before scrolling.
	 */
	public void scrollTo(final int position){
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				recyclerView.smoothScrollToPosition(position);
			}
		},400);

	}

	// Handlers

	public class LoadCommentsHandler extends AsyncTask<Void, Void, Boolean> {

		/**
		 * Written on the background thread and read in onPostExecute on the UI thread.
		 */
		private ArrayList<Comment> comments;

		TodoTask todoTask = null;
		public LoadCommentsHandler() {

		}

		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(AddCommentActivity.this);
			pd.setTitle("Loading comments from server");
			pd.setMessage("Please wait...");
			pd.show();
		}

		protected Boolean doInBackground(Void... params) 
		{ 

			try 
			{
				if (this.todoTask == null)
					return false;

				// fetch comments here

				comments = WebService.getInstance().commentsForTask(this.todoTask);

				if(comments != null && comments.size() > 0){
					// The list is sorted with Comment.CompId2 before the UI sees it, so the
					// display order is whatever that comparator defines.
					Collections.sort(comments, new Comment.CompId2());
				}

			} 
			catch (TodoConnectionException e) 
			{				
				return false;
			}

			return true;
		}

		protected void onPostExecute(final Boolean success) {

			if (success) {

				// Appends to whatever the adapter already holds rather than replacing it.
				if (comments != null && !isCancelled()) {
					postsAdapter.comments.addAll(comments);
					postsAdapter.notifyDataSetChanged();
				}
				
			}
			else {
				// failed
				if(!isCancelled()) {
					Toast.makeText(AddCommentActivity.this, getString(R.string.load_comments_failed), Toast.LENGTH_SHORT).show();
				}
			}
			if (pd != null) {
				pd.dismiss();
			}

			// Runs after success or failure, and scrolls to the last row whenever the list is
			// non-empty.
			if(postsAdapter.getItemCount() > 0){
				scrollTo(postsAdapter.getItemCount()-1);
			}

		}
	}

	public class AddCommentsHandler extends AsyncTask<Void, Void, Boolean> {

		TodoTask	todoTask 	= null;
		Comment		addComment	= null;
		
		public AddCommentsHandler() {
			
		}
		
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(AddCommentActivity.this);
			pd.setTitle("Adding comment");
			pd.setMessage("Please wait...");
			pd.show();
		}

		protected Boolean doInBackground(Void... params) 
		{ 	 				
			try 
			{
				if (this.todoTask == null)
				{
					return false;
				}
				
				if (this.addComment == null)
				{	
					return false;
				}
				
				// Returns the web service's own boolean result as the success flag.
				return WebService.getInstance().addCommentToTask(this.addComment, this.todoTask);
				
			}
			catch (TodoConnectionException e) 
			{				
				return false;
			}
		}
		
		protected void onPostExecute(final Boolean success) {
			
			if(success){

				// This runs even after cancellation (onCancelled routes here), so the local and
				// stored counts stay in step with the server. Only the on-screen updates below
				// depend on not being cancelled.
				this.todoTask.comment_count++;
				TodoTask.updateTaskCommentCount(todoTask, todoTask.comment_count);
				if(!isCancelled()) {
					// The new comment count is used as the activity's result code; for example, 3
					// comments give resultCode 3.
					AddCommentActivity.this.setResult(todoTask.comment_count);
					postsAdapter.comments.add(addComment);
					postsAdapter.notifyDataSetChanged();
					commentEditText.setText("");
				}
			}
			else {
				// failed
				if(!isCancelled()) {
					Toast.makeText(AddCommentActivity.this, getString(R.string.add_comment_failed), Toast.LENGTH_SHORT).show();
				}
			}
			if (pd != null) {
				pd.dismiss();
			}

			if(postsAdapter.getItemCount() > 0){
				scrollTo(postsAdapter.getItemCount()-1);
			}
		}
		
		/**
		 * Because cancel(false) lets doInBackground finish, this receives its real result. A null
		 * result is treated as failure so onPostExecute never unboxes null.
		 */
		@Override
		protected void onCancelled(Boolean success)
		{
			onPostExecute(success != null && success);
		}

		@Override
		protected void onCancelled() 
		{

		}
	}

	public class DeleteCommentHandler extends AsyncTask<Void, Void, Boolean> {

		private Comment deleteComment			= null;
		TodoTask		todoTask 				= null;

		public DeleteCommentHandler() {

		}

		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(AddCommentActivity.this);
			pd.setTitle("Deleting comment");
			pd.setMessage("Please wait...");

			if (pd != null)
				pd.show();
		}

		protected Boolean doInBackground(Void... params) 
		{ 	 				
			try 
			{	
				WebService.getInstance().deleteComment(this.deleteComment);

				return true;
			}
			catch (TodoConnectionException e) 
			{				
				return false;
			}
		}

		protected void onPostExecute(final Boolean success) {

			if (success) 
			{
				// The count is decremented and stored, and the comment is removed from the
				// adapter's list only when the task was not cancelled.
				if(!isCancelled())
				{
					this.todoTask.comment_count--;
					TodoTask.updateTaskCommentCount(this.todoTask, this.todoTask.comment_count);
					
					postsAdapter.comments.remove(deleteComment);
					postsAdapter.notifyDataSetChanged();
				}
			}
			else {
				// failed
				if(!isCancelled()) {
					Toast.makeText(AddCommentActivity.this, getString(R.string.load_comments_failed), Toast.LENGTH_SHORT).show();
				}
			}
			if (pd != null) {
				pd.dismiss();
			}
		}
	}

	/**
	 * The load is cancelled with interruption allowed, and pd.cancel closes whichever task's
	 * dialog is still showing.
	 */
	@Override
	public void onDestroy(){
		super.onDestroy();
		if (this.loadCommentsHandler != null)
			this.loadCommentsHandler.cancel(true);
		if(pd != null && pd.isShowing()){
			pd.cancel();
		}
	}
}
