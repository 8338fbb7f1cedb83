/*
 * Edits a note passed in under NOTE_EDITOR_NOTE and returns the edited text under the same key. A
 * text watcher turns every change into a RESULT_OK result carrying the full current text. The
 * watcher is attached before the initial text is filled in, so the fill itself fires it. The
 * RESULT_CANCELED set at the end of onCreate then overrides that fill, so closing without an edit
 * reports a cancel.
 */
package com.wellerix.todopro.activity.tasks;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Window;
import android.widget.EditText;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.wellerix.todopro.R;
import com.wellerix.todopro.TodoProApp;

public class NoteEditor extends SherlockFragmentActivity {

	/**
	 * The same key carries both the input note extra and the returned note extra.
	 */
	public static final String NOTE_EDITOR_NOTE = "com.wellerix.todopro.NOTE_EDITOR_NOTE";
	/**
	 * Stays null when the launching intent carries no note, and then the field starts empty.
	 */
	private String note = null;
	private EditText noteEditText;
	
	private NoteEditor getOuter() {
		return this;
	}
	
	@Override
	public void onStart() { TodoProApp.onStartActivity(); super.onStart(); }
	
	@Override
	public void onStop() { super.onStop(); TodoProApp.onStopActivity(); }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.note_editor);
		setSupportProgressBarIndeterminateVisibility(false);
		
		String noteToEdit = getIntent().getStringExtra(NOTE_EDITOR_NOTE);
		if (noteToEdit != null)
			note = noteToEdit;
		
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setIcon(R.drawable.todo_pro);
		actionBar.setTitle(R.string.task_note_editor_title);

		noteEditText = (EditText) findViewById(R.id.note_edit_text);
		
		TextWatcher noteWatcher = new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
				// Each change replaces the result with the whole current text, so the last edit
				// before leaving is what the caller gets.
				note = s.toString();
				Intent resultValue = new Intent();
				resultValue.putExtra(NOTE_EDITOR_NOTE, note);
				setResult(Activity.RESULT_OK, resultValue);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			
		};
		
		noteEditText.addTextChangedListener(noteWatcher);
		
		// setText triggers afterTextChanged, which briefly sets RESULT_OK with the unchanged note.
		if (note != null)
			noteEditText.setText(note);

		// Overrides the RESULT_OK produced by the initial fill; only a later edit sets OK again.
		setResult(Activity.RESULT_CANCELED);
		
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean processed = false;
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				processed = true;
				break;
		}
		return processed;
	}
	
}
