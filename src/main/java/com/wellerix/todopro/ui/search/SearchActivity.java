package com.wellerix.todopro.ui.search;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.wellerix.todopro.R;
import com.wellerix.todopro.data.activelist.ActiveListData;
import com.wellerix.todopro.data.activelist.ActiveLstBean;
import com.wellerix.todopro.data.model.TodoList;
import com.wellerix.todopro.data.model.TodoTask;
import com.wellerix.todopro.data.model.TodoTaskito;
import com.wellerix.todopro.data.model.attributes.Tag;
import com.wellerix.todopro.ui.base.BaseActivity;
import com.wellerix.todopro.ui.signin.pay.PayCheckActivity;
import com.wellerix.todopro.ui.taskaddedit.TaskEditActivity;
import com.wellerix.todopro.ui.tasks.TasksActivity;
import com.wellerix.todopro.util.Constants;
import androidx.recyclerview.widget.DividerItemDecoration;

import java.util.ArrayList;

/**
 * Passes itself to SearchAdapter in onCreate, so the adapter's row callbacks land in the overrides
 * below.
 */
public class SearchActivity extends BaseActivity implements SearchAdapter.SearchAdapterCallbacks {

    RecyclerView recyclerView;
    /**
     * Holds the trimmed text of the last non-empty query. An empty query does not reset it, so
     * reloadData can still rerun older text after the field has been cleared.
     */
    private String lastSearch;
    Handler searchHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_search);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // getSupportActionBar is non-null here only because setSupportActionBar ran on the line
        // before.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        SearchView searchView = toolbar.findViewById(R.id.searchView);

        // Searches on every text change rather than on submit. onQueryTextSubmit returns false, so
        // the SearchView keeps its default submit handling.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                // Non-empty text is trimmed before it is stored and searched, so "  milk "
                // searches "milk". Text of only spaces trims to "", which is stored and searched
                // as "", and reloadData later skips it.
                if (newText != null && newText.length() > 0) {
                    newText = newText.trim();
                    lastSearch = newText;
                    performSearch(newText);
                } else if (newText != null && newText.length() == 0) {
                    performSearch("");
                }
                return true;
            }
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }
        });
        mSearchAdapter = new SearchAdapter(this, this);
        recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Orientation 1 is DividerItemDecoration.VERTICAL, which matches the vertical
        // LinearLayoutManager set just above.
        recyclerView.addItemDecoration(new DividerItemDecoration(this, 1));
        recyclerView.setAdapter(mSearchAdapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Makes the toolbar up arrow behave the same as the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Its single View parameter matches the signature an android:onClick layout handler needs. It
     * only finishes the activity.
     */
    public void cancel(View v) {
        finish();
    }

    PerformSearchTask searchTask = null;
    /**
     * Each call starts its own PerformSearchTask. Started with execute, they run one after another
     * on AsyncTask's serial executor, and each passes its results to the adapter when it finishes.
     * A null query starts nothing.
     */
    private void performSearch(String newText) {
        if (newText != null && newText.length() > 0) {
            new PerformSearchTask().execute(newText);
        } else if (newText != null && newText.length() == 0) {
            new PerformSearchTask().execute("");
        }
    }

    /**
     * Progress indication; currently shows nothing.
     */
    private void showProgress(final Boolean show) {
        // TODO: Add a spinner
    }

    private SearchAdapter mSearchAdapter;

    /**
     * results is filled on the background thread in doInBackground and read only in onPostExecute
     * on the UI thread, which runs after the background step has returned.
     */
    public class PerformSearchTask extends AsyncTask<String, Void, Boolean> {
        ArrayList<Object> results = null;
        @Override
        protected void onPreExecute() {
            showProgress(true);
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // Only params[0] is read; performSearch always passes exactly one string.
            String newText = params[0];
            results = new ArrayList<Object>();
            if (newText != null) {
                // Tags are added first, then tasks, then taskitos, so the adapter receives the
                // list in that order. Each cursor is walked with moveToPosition from 0 to count -
                // 1 and closed after reading, even when it has no rows.
                Cursor c = Tag.Companion.tagsContainingText(newText);
                if (c != null) {
                    int count = c.getCount();
                    if (count > 0) {
                        for (int i = 0; i < count; i++) {
                            c.moveToPosition(i);
                            Tag tag = Tag.Companion.todoTagFromCursor(c);
                            results.add(tag);
                        }
                    }
                    c.close();
                }
                c = TodoTask.tasksContainingText(newText);
                if (c != null) {
                    int count = c.getCount();
                    if (count > 0) {
                        for (int i = 0; i < count; i++) {
                            c.moveToPosition(i);
                            TodoTask task = TodoTask.todoTaskFromCursor(c);
                            // Tasks of hidden lists are left out; tasks without a list are kept.
                            if(task != null && (task.list_id == null || !ActiveListData.instance(SearchActivity.this).containsActiveList(task.list_id))) {
                                results.add(task);
                            }

                        }
                    }
                    c.close();
                }
                c = TodoTaskito.taskitosContainingText(newText);
                if (c != null) {
                    int count = c.getCount();
                    if (count > 0) {
                        for (int i = 0; i < count; i++) {
                            c.moveToPosition(i);
                            TodoTaskito taskito = TodoTaskito.taskitoFromCursor(c);
                            // A taskito is dropped only when its parent loads, has a list_id, and
                            // ActiveListData contains that list_id. A parent that can't be loaded,
                            // or one with a null list_id, keeps the taskito. For example, a parent
                            // in list L that ActiveListData contains drops the taskito, while a
                            // parent with no list keeps it.
                            TodoTask parent = TodoTask.todoTaskForTaskId(taskito.parent_id);
                            if(parent != null && parent.list_id != null) {
                                if (!ActiveListData.instance(SearchActivity.this).containsActiveList(parent.list_id)) results.add(taskito);
                            }else{
                                results.add(taskito);
                            }
                        }
                    }
                    c.close();
                }
            }
            // success is never false here. A null query still reaches onPostExecute, which hands
            // over an empty results list.
            return true;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            showProgress(false);
            if (success) {
                // Runs on the UI thread, where changing the adapter's data and notifying the
                // RecyclerView is allowed.
                mSearchAdapter.addAll(results);
                mSearchAdapter.notifyDataSetChanged();
            }
        }

        @Override
        protected void onCancelled() {
            showProgress(false);
        }
    }

    @Override
    public String getLoggerTag() {
        return null;
    }

    @Override
    public void taskTouched(TodoTask task) {
        // Projects and checklists open TasksActivity scoped to that task. Any other task opens
        // TaskEditActivity with its list's color. When list_id is null, both branches send the
        // same fixed list id string, and the edit branch also looks up that list's color by the
        // string.
        if(task.isProject() || task.isChecklist()) {
            Intent intent = new Intent(SearchActivity.this, TasksActivity.class);
            intent.putExtra(Constants.EXTRA_TASK_ID, task.task_id);
            if(task.list_id != null) {
                intent.putExtra(Constants.EXTRA_LIST_ID, task.list_id);
            } else {
                intent.putExtra(Constants.EXTRA_LIST_ID, "9F6338F5-94C7-4B04-8E24-8F829UNFILED");
            }
            intent.putExtra(Constants.EXTRA_IS_SMART_LIST, false);
            // overridePendingTransition must follow the start call directly so the slide animation
            // applies to this transition.
            startActivityForResult(intent, 0);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
        }else{
            Intent intent = new Intent(this, TaskEditActivity.class);
            intent.putExtra(Constants.EXTRA_TASK_ID, task.task_id);
            if(task.list_id != null) {
                // The result of getList is dereferenced directly, so a list must exist for the id.
                intent.putExtra("list_color", TodoList.Companion.getList(task.list_id).getColor());
                intent.putExtra(Constants.EXTRA_LIST_ID, task.list_id);
            } else {
                intent.putExtra("list_color", TodoList.Companion.getList("9F6338F5-94C7-4B04-8E24-8F829UNFILED").getColor());
                intent.putExtra(Constants.EXTRA_LIST_ID, "9F6338F5-94C7-4B04-8E24-8F829UNFILED");
            }
            startActivityForResult(intent, 0);
            overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_right);
        }
    }
    @Override
    public void taskEdit(TodoTask task) {
        Intent intent = new Intent(this, TaskEditActivity.class);
        intent.putExtra(Constants.EXTRA_TASK_ID, task.task_id);
        if(task.list_id != null) {
            intent.putExtra("list_color", TodoList.Companion.getList(task.list_id).getColor());
            intent.putExtra(Constants.EXTRA_LIST_ID, task.list_id);
        } else {
            intent.putExtra("list_color", TodoList.Companion.getList("9F6338F5-94C7-4B04-8E24-8F829UNFILED").getColor());
            intent.putExtra(Constants.EXTRA_LIST_ID, "9F6338F5-94C7-4B04-8E24-8F829UNFILED");
        }
        startActivityForResult(intent, 0);
        overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_right);
    }

    @Override
    public void deleteTask(TodoTask task){
        // Reloads the task by id so child_count and the type checks use stored values. Checklists
        // lose their taskitos first. Projects lose their direct subtasks, and any subtask that is
        // a checklist loses its taskitos first. Both branches end by deleting the task itself, and
        // a task with child_count 0 skips the child lookups.
        TodoTask me = TodoTask.todoTaskForTaskId(task.task_id);
        TodoTask[] subTasks=null;
        if (me.child_count > 0) {
            if (me.isChecklist()) {
                // delete all of its to do's (its children).
                TodoTaskito[] children = TodoTaskito.getTaskitosForParentTaskID(me.task_id, true);
                for (TodoTaskito child : children) {
                    TodoTaskito.deleteTaskito(child);
                }
            } else if (me.isProject()){
                // delete all of its children (and their todos).
                subTasks = TodoTask.subTasksArrayForParentTaskID(me.task_id, false, 2, false);
                if (subTasks != null && subTasks.length != 0) {
                    for (TodoTask child : subTasks) {
                        // first, delete all of the children.
                        if (child.isChecklist()) {
                            // A subtask that is not a checklist is deleted on its own; no further
                            // subtasks are looked up beneath it.
                            if (child.child_count > 0) {
                                TodoTaskito[] children = TodoTaskito.getTaskitosForParentTaskID(child.task_id, true);
                                for (TodoTaskito grandchild : children) {
                                    TodoTaskito.deleteTaskito(grandchild);
                                }
                            }
                        }
                        TodoTask.deleteTask(child);
                    }
                }
            }
            TodoTask.deleteTask(me);
        } else {
            TodoTask.deleteTask(me);
        }
    }

    @Override
    public void taskitoTouched(TodoTaskito taskito) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        final EditText input = new EditText(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        int dpAsPixels = getResources().getDimensionPixelOffset(R.dimen.activity_horizontal_margin);
        input.setLayoutParams(params);
        input.setPadding(dpAsPixels, dpAsPixels, dpAsPixels, dpAsPixels);
        input.setText(taskito.name);
        input.setSelection(input.getText().length());
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        input.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // Passing false focuses the field and forces the keyboard up before the dialog is shown.
        hideKeyboardFrom(input, false);
        alert.setTitle("Change name:")
                .setView(input)
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        hideKeyboardFrom(input, true);
                    }
                }).setPositiveButton(android.R.string.ok,null);
        final AlertDialog dialog = alert.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(final DialogInterface dialogInterface) {
                Button button = ((AlertDialog) dialogInterface).getButton(AlertDialog.BUTTON_POSITIVE);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String newName = input.getText().toString();
                        if (newName.isEmpty()) {
                            Toast.makeText(getApplicationContext(), getString(R.string.error_task_name_empty), Toast.LENGTH_SHORT).show();
                        } else if (newName.equals(taskito.name)) {
                            hideKeyboardFrom(input, true);
                            dialogInterface.dismiss();
                        } else {
                            taskito.name = newName;
                            // Marks the taskito dirty and calls hasTaskitosToSubmit before
                            // updateTaskito saves it.
                            taskito.dirty = true;
                            TodoTaskito.hasTaskitosToSubmit();
                            TodoTaskito.updateTaskito(taskito, true);
                            hideKeyboardFrom(input, true);
                            dialogInterface.dismiss();
                            reloadData();
                        }
                    }
                });
            }
        });
        // Back presses and outside touches no longer dismiss the dialog. It closes only through
        // Cancel, or through OK or Done with a name that passes the checks.
        dialog.setCancelable(false);
        input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent event) {
                // An IME action such as Done arrives with a null event. A hardware Enter key
                // counts only on key-down, so its key-up does not run the rename a second time.
                if (event == null || (event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                        && event.getAction() == KeyEvent.ACTION_DOWN)) {
                    String newName = input.getText().toString();
                    if (newName.isEmpty()) {
                        Toast.makeText(getApplicationContext(), getString(R.string.error_task_name_empty), Toast.LENGTH_SHORT).show();
                    } else if (newName.equals(taskito.name)) {
                        hideKeyboardFrom(input, true);
                        dialog.dismiss();
                    } else {
                        // Unlike the OK path, this path leaves dirty unset and calls
                        // hasTaskitosToSubmit after updateTaskito.
                        taskito.name = newName;
                        TodoTaskito.updateTaskito(taskito, true);
                        TodoTaskito.hasTaskitosToSubmit();
                        hideKeyboardFrom(input, true);
                        dialog.dismiss();
                        reloadData();
                    }
                    return true;
                }
                // Returning false leaves other editor actions and key-ups to the default handling.
                return false;
            }
        });
        dialog.show();
    }

    @Override
    public void deleteTaskito(TodoTaskito taskito) {
        // Deletes only this taskito; the search is not rerun here.
        TodoTaskito.deleteTaskito(taskito);
    }

    @Override
    public void tagTouched(Tag tag) {
        // Opens the tag only when showWhatsNeeded returns false; otherwise this method does
        // nothing more. The tag opens as a smart list under a fixed list id string, filtered by
        // the tag's name.
        if (!PayCheckActivity.showWhatsNeeded(this, true, 3)) {
            Intent intent = new Intent(SearchActivity.this, TasksActivity.class);
            intent.putExtra(Constants.EXTRA_TAG_NAME, tag.getName());
            intent.putExtra(Constants.EXTRA_LIST_ID, "9F6338F5-94C7-4B04-8E24-8F829F829ALL");
            intent.putExtra(Constants.EXTRA_IS_SMART_LIST, true);
            startActivityForResult(intent, 0);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
        }
    }

    @Override
    public void reloadData() {
        // Reruns only a non-empty lastSearch. Before any search, or after one that trimmed to "",
        // nothing reloads.
        if (lastSearch != null && !lastSearch.isEmpty()) {
            performSearch(lastSearch);
        }
    }

    /**
     * The flag picks the direction. true hides the keyboard using the view's window token. false
     * focuses the view and forces the keyboard up with toggleSoftInput, so false shows the
     * keyboard rather than doing nothing.
     */
    public void hideKeyboardFrom(View input, boolean actuallyHide) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (actuallyHide) {
            imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
        } else {
            input.requestFocus();
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        }
    }
}
