/*
 * An activity that creates a new taskito or renames an existing one, driven by two optional Intent
 * extras: a taskito id and a parent task id. onCreate installs a custom action bar with done and
 * cancel buttons. It loads the taskito when the id resolves; otherwise it builds a new one tied to
 * the parent task. On done, the taskito is added or updated depending on whether an existing one
 * was loaded, and RESULT_OK is set only when that call returns true. Both buttons finish the
 * activity.
 */
package com.wellerix.todopro.activity.tasks;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.view.View;
import android.widget.EditText;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.wellerix.todopro.R;
import com.wellerix.todopro.TodoProApp;
import com.wellerix.todopro.database.TodoTask;
import com.wellerix.todopro.database.TodoTaskito;

public class TodoTaskitoEditor extends SherlockFragmentActivity {
    /**
     * Non-null only when an existing record was loaded, and this alone decides between add and
     * update on save.
     */
    private TodoTaskito taskito = null;
    /**
     * The object that gets saved; it is the same reference as taskito when editing, or a fresh
     * instance when creating.
     */
    private TodoTaskito editingTaskito = null;
    private TodoTask parentTask = null;

    @Override
    public void onStart() {
        // The app is notified before super.onStart here and after super.onStop below, so its
        // notice brackets the activity's visible period.
        TodoProApp.onStartActivity();
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        TodoProApp.onStopActivity();
    }

    public void onCreate(Bundle icicle) {
        setContentView(R.layout.todo_taskito_editor);
        super.onCreate(icicle);

        ActionBar actionBar = getSupportActionBar();
        // The mask limits the change to the custom view, title, home and logo: the custom view is
        // turned on and the other three are turned off.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_TITLE|ActionBar.DISPLAY_SHOW_HOME|ActionBar.DISPLAY_USE_LOGO);
        View customActionBarView = getLayoutInflater().inflate(R.layout.task_editor_actionbar, null, true);
        ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
        actionBar.setCustomView(customActionBarView, lp);
        actionBar.setDisplayShowCustomEnabled(true);
        // Done and cancel clicks only forward to the public handlers below.
        findViewById(R.id.actionbar_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doneButtonPressed(view);
            };
        });
        findViewById(R.id.actionbar_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelButtonPressed(view);
            };
        });

        Intent intent = getIntent();
        String taskitoId = intent.getStringExtra("com.wellerix.todopro.TODO_TASKITO_ID");

        EditText nameEditText = (EditText) findViewById(R.id.edit_text_taskito_name);

        // If the id is present but the lookup returns null, taskito stays null, so a new taskito
        // is created below and saved with add.
        if (taskitoId != null) {
            taskito = TodoTaskito.todoTaskitoForTaskId(taskitoId);
            if (taskito != null) {
                editingTaskito = taskito;
                nameEditText.setText(editingTaskito.name);
                // Puts the cursor after the last character of the existing name.
                int position = nameEditText.length();
                Editable etext = nameEditText.getText();
                Selection.setSelection(etext, position);
            }
        } else {
            // A new taskito gets the focus on its name field so the user can type at once.
            nameEditText.setFocusableInTouchMode(true);
            nameEditText.requestFocus();
        }

        String parentTaskId = intent.getStringExtra("com.wellerix.todopro.TODO_TASK_PARENT_ID");
        // An id that does not resolve leaves parentTask null, and a new taskito then gets no
        // parent_id.
        if (parentTaskId != null) {
            TodoTask aTask = TodoTask.todoTaskForTaskId(parentTaskId);
            if (aTask != null) {
                parentTask = aTask;
            }
        }

        // This covers both a missing taskito id and one that failed to resolve.
        if (editingTaskito == null) {
            editingTaskito = new TodoTaskito();
            // The parent is set only on new taskitos; an existing one keeps its own parent_id.
            if (parentTask != null) {
                editingTaskito.parent_id = parentTask.task_id;
            }
        }
    }

    public void doneButtonPressed(View view) {
        EditText editText = (EditText) findViewById(R.id.edit_text_taskito_name);
        String message = editText.getText().toString();
        if (message.length() > 0) {
            editingTaskito.name = message;
        }

        // Marked dirty on every save, including when the name did not change.
        editingTaskito.dirty = true;
        if (taskito == null) {
            // If the save call returns false, no result is set, so the caller gets Android's
            // default RESULT_CANCELED.
            if (TodoTaskito.addTaskito(editingTaskito, true)) {
                setResult(RESULT_OK);
            }
        } else {
            if (TodoTaskito.updateTaskito(editingTaskito, true)) {
                setResult(RESULT_OK);
            }
        }
        // The activity finishes whether or not the save succeeded.
        finish();
    }

    /**
     * Leaves without saving and without setting a result.
     */
    public void cancelButtonPressed(View view) {
        finish();
    }
}
