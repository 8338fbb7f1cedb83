/*
 * Runs a live search over tags, tasks and taskitos as the user types in the toolbar's SearchView,
 * and routes taps on the results to other screens. Each change of query text starts a
 * PerformSearchTask, which builds one mixed result list off the main thread and passes it to
 * SearchAdapter. The adapter calls back through SearchAdapterCallbacks: project and checklist
 * tasks open TasksActivity, other tasks open TaskEditActivity, tags open a tag-filtered smart
 * list, and taskitos open a rename dialog. lastSearch holds the most recent non-empty query, and
 * reloadData re-runs it after an edit.
 */
package com.wellerix.todopro.ui.search;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.wellerix.todopro.R;
import com.wellerix.todopro.TodoApp;
import com.wellerix.todopro.data.activelist.ActiveListData;
import com.wellerix.todopro.data.activelist.ActiveLstBean;
import com.wellerix.todopro.data.model.TodoList;
import com.wellerix.todopro.data.model.TodoTask;
import com.wellerix.todopro.data.model.TodoTaskito;
import com.wellerix.todopro.data.model.attributes.Tag;
import com.wellerix.todopro.ui.signin.pay.PayCheckActivity;
import com.wellerix.todopro.ui.taskaddedit.TaskEditActivity;
import com.wellerix.todopro.ui.tasks.TasksActivity;
import com.wellerix.todopro.util.Constants;
import androidx.recyclerview.widget.DividerItemDecoration;

import java.util.ArrayList;

public class SearchFragment extends Fragment implements SearchAdapter.SearchAdapterCallbacks {
  RecyclerView recyclerView;
  /**
   * Set only for non-empty query text, so clearing the box keeps the previous query here; it stays
   * null until the user first types.
   */
  private String lastSearch;
  private View view;

  SearchActivity.PerformSearchTask searchTask = null;
  Handler searchHandler;

  /**
   * Created in onCreateView; search results and callbacks both go through this one adapter.
   */
  private SearchAdapter mSearchAdapter;


  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    view = inflater.inflate(R.layout.activity_search, container, false);
    Toolbar toolbar = view.findViewById(R.id.toolbar);

    ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
    ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
    ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    // The SearchView lives inside the toolbar layout, so it is looked up from the toolbar rather
    // than the fragment view.
    SearchView searchView = toolbar.findViewById(R.id.searchView);
    searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
      @Override
      public boolean onQueryTextChange(String newText) {
        // The length check is on the untrimmed text: "  " passes, trims to "", and sets lastSearch
        // to "", so a later reloadData does nothing.
        if (newText != null && newText.length() > 0) {
          String newSearchString = newText.trim();

          lastSearch = newSearchString;
          performSearch(newSearchString);
        } else if (newText != null && newText.length() == 0) {
          // An empty box still runs a search with "", so the result list is refreshed rather than
          // left showing the old matches.
          performSearch("");
        }
        return true;
      }

      @Override
      public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit handling to the SearchView; results already follow each
        // keystroke.
        return false;
      }
    });

    // The fragment passes itself as the callback target for taps and deletes on result rows.
    mSearchAdapter = new SearchAdapter(requireContext(), this);


    //RecyclerView
    recyclerView = view.findViewById(R.id.rvList);
    recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
    // The value 1 is LinearLayout.VERTICAL, giving a divider between rows of the vertical list.
    recyclerView.addItemDecoration(new DividerItemDecoration(requireContext(), 1));
    recyclerView.setAdapter(mSearchAdapter);

    return view;
  }

  /**
   * A null string starts nothing; otherwise each call creates a new PerformSearchTask, because an
   * AsyncTask instance can be executed only once.
   */
  private void performSearch(String searchString) {
    if (searchString != null && searchString.length() > 0) {
      new PerformSearchTask().execute(searchString);
    } else if (searchString != null && searchString.length() == 0) {
      new PerformSearchTask().execute("");
    }
  }

  // No progress indicator is shown
  private void showProgress(Boolean show) {
    show.booleanValue();
  }


  @Override
  public void taskTouched(TodoTask task) {
    // Projects and checklists open as a task list scoped to this task; any other task goes
    // straight to the editor.
    if (task.isProject() || task.isChecklist()) {
      Intent intent = new Intent(requireContext(), TasksActivity.class);
      intent.putExtra(Constants.EXTRA_TASK_ID, task.task_id);
      // A task with no list_id is sent with the fixed list id used throughout this file for tasks
      // without a list.
      if (task.list_id != null) {
        intent.putExtra(Constants.EXTRA_LIST_ID, task.list_id);
      } else intent.putExtra(Constants.EXTRA_LIST_ID, "9F6338F5-94C7-4B04-8E24-8F829UNFILED");
      intent.putExtra(Constants.EXTRA_IS_SMART_LIST, false);
      startActivityForResult(intent, 0);

      // Called after starting the activity so the slide animation applies to this transition.
      getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
    } else {
      // The editor also receives the color of the task's list, looked up from that list by id.
      Intent intent = new Intent(requireContext(), TaskEditActivity.class);
      intent.putExtra(Constants.EXTRA_TASK_ID, task.task_id);
      if (task.list_id != null) {
        intent.putExtra("list_color", TodoList.Companion.getList(task.list_id).getColor());
        intent.putExtra(Constants.EXTRA_LIST_ID, task.list_id);
      } else {
        intent.putExtra("list_color", TodoList.Companion.getList("9F6338F5-94C7-4B04-8E24-8F829UNFILED").getColor());
        intent.putExtra(Constants.EXTRA_LIST_ID, "9F6338F5-94C7-4B04-8E24-8F829UNFILED");
      }
      startActivityForResult(intent, 0);
      getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
    }
  }

  /**
   * Opens the editor the same way as the plain-task branch of taskTouched, whatever the task's
   * kind.
   */
  @Override
  public void taskEdit(TodoTask task) {

    Intent intent = new Intent(requireContext(), TaskEditActivity.class);
    intent.putExtra(Constants.EXTRA_TASK_ID, task.task_id);
    if (task.list_id != null) {
      intent.putExtra("list_color", TodoList.Companion.getList(task.list_id).getColor());
      intent.putExtra(Constants.EXTRA_LIST_ID, task.list_id);
    } else {
      intent.putExtra("list_color", TodoList.Companion.getList("9F6338F5-94C7-4B04-8E24-8F829UNFILED").getColor());
      intent.putExtra(Constants.EXTRA_LIST_ID, "9F6338F5-94C7-4B04-8E24-8F829UNFILED");
    }
    startActivityForResult(intent, 0);
    getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
  }

  @Override
  public void deleteTask(TodoTask task) {
      // Re-reads the task by id, and its child_count decides whether child rows must be deleted
      // first.
      TodoTask _task = TodoTask.todoTaskForTaskId(task.task_id);
      if (_task.child_count > 0) {
        if (_task.isChecklist()) {
          // Checklist children are taskitos, each deleted one by one before the parent task.
          TodoTaskito[] taskitos = TodoTaskito.getTaskitosForParentTaskID(_task.task_id, true);
          for (TodoTaskito item : taskitos) {
            TodoTaskito.deleteTaskito(item);
          }
        } else if (_task.isProject()) {

          // For a project, each subtask is removed, and a subtask that is itself a checklist with
          // children has its taskitos removed before it.
          TodoTask[] subtasks = TodoTask.subTasksArrayForParentTaskID(_task.task_id, false, 2, false);

          if (subtasks != null && subtasks.length != 0) {
            for (TodoTask item : subtasks) {

              if (item.isChecklist() && item.child_count > 0) {
                TodoTaskito[] taskitos = TodoTaskito.getTaskitosForParentTaskID(item.task_id, true);
                for (TodoTaskito taskito : taskitos) {
                  TodoTaskito.deleteTaskito(taskito);
                }
              }

              TodoTask.deleteTask(item);
            }
          }
        }

        // The parent is deleted last, after all of its children in both branches.
        TodoTask.deleteTask(_task);
      } else {
        TodoTask.deleteTask(_task);
      }
  }


  @Override
  public void taskitoTouched(TodoTaskito taskito) {
    // Builds a rename dialog around a single EditText holding the taskito's current name.
    AlertDialog.Builder alert = new AlertDialog.Builder(requireContext());
    final EditText input = new EditText(requireContext());


    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
      LinearLayout.LayoutParams.MATCH_PARENT,
        LinearLayout.LayoutParams.MATCH_PARENT);
    int padding = getResources().getDimensionPixelOffset(R.dimen.activity_horizontal_margin);
    input.setLayoutParams(params);
    input.setPadding(padding, padding, padding, padding);
    input.setText(taskito.name);
    // Puts the cursor at the end of the existing name so typing appends to it.
    input.setSelection(input.getText().length());
    input.setInputType(EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_FLAG_CAP_SENTENCES);
    input.setImeOptions(EditorInfo.IME_ACTION_DONE);
    // Passing false focuses the field and toggles the soft keyboard open as the dialog appears.
    hideKeyboardFrom(input, false);

    alert.setTitle("Change name:")
      .setView(input)
      .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int whichButton) {
          hideKeyboardFrom(input, true);
          }
      })
      .setPositiveButton(android.R.string.ok, null);

    // Create the AlertDialog object
    final AlertDialog alertDialog = alert.create();
      // The OK button gets a null listener above and its real listener here, after show, because a
      // builder button listener always dismisses the dialog; this way an empty name shows a toast
      // and keeps the dialog open.
      alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {

        @Override
        public void onShow(DialogInterface dialogInterface) {

          Button b = ((AlertDialog) dialogInterface).getButton(AlertDialog.BUTTON_POSITIVE);
          b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              String newName = input.getText().toString();
              // Empty input is refused, an unchanged name just closes the dialog, and only a new
              // name is stored and followed by reloadData.
              if (newName.isEmpty()) {
                Toast.makeText(requireContext(), getString(R.string.error_task_name_empty), Toast.LENGTH_SHORT).show();
              } else if (newName.equals(taskito.name)) {
                hideKeyboardFrom(input, true);
                dialogInterface.dismiss();
              } else {
                taskito.name = newName;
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

    // Back and outside taps cannot dismiss it, so the dialog closes only through Cancel, OK or the
    // keyboard Done action, each of which hides the keyboard.
    alertDialog.setCancelable(false);

    input.setOnEditorActionListener(new TextView.OnEditorActionListener(){
        @Override
        public boolean onEditorAction(TextView v, int keyCode, KeyEvent event){
          // By precedence this reads event==null || (Enter && ACTION_DOWN): an IME Done action
          // with no key event qualifies, while an Enter key-up does not.
          if((event==null)||(event.getKeyCode()==KeyEvent.KEYCODE_ENTER)&&(event.getAction()==KeyEvent.ACTION_DOWN))
          {
            String newName = input.getText().toString();
            if (newName.isEmpty()) {
              Toast.makeText(requireContext(), getString(R.string.error_task_name_empty), Toast.LENGTH_SHORT).show();
            } else if (newName.equals(taskito.name)) {
              hideKeyboardFrom(input, true);
              alertDialog.dismiss();
            } else {
              // Same three outcomes as the OK button, but this path does not set taskito.dirty
              // before updateTaskito.
              taskito.name = newName;
              TodoTaskito.updateTaskito(taskito, true);
              TodoTaskito.hasTaskitosToSubmit();
              hideKeyboardFrom(input, true);
              alertDialog.dismiss();

              reloadData();
            }
            return true;
          }
          return false;
        }
      });

    alertDialog.show();

  }

  @Override
  public void deleteTaskito(TodoTaskito taskito) {
    TodoTaskito.deleteTaskito(taskito);
  }


  @Override
  public void tagTouched(Tag tag) {
    // The tag list opens only when showWhatsNeeded returns false; otherwise nothing here is
    // started.
    if (!PayCheckActivity.showWhatsNeeded(requireActivity(), true, 3)) {
      Intent intent = new Intent(requireContext(), TasksActivity.class);
      intent.putExtra(Constants.EXTRA_TAG_NAME, tag.getName());
      // Opened as a smart list with a fixed list id, filtered by EXTRA_TAG_NAME.
      intent.putExtra(Constants.EXTRA_LIST_ID, "9F6338F5-94C7-4B04-8E24-8F829F829ALL");
      intent.putExtra(Constants.EXTRA_IS_SMART_LIST, true);
      startActivityForResult(intent, 0);
      getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
    }
  }

  @Override
  public void reloadData() {
      // Re-runs the last non-empty query so the results reflect the change just saved.
      if (!lastSearch.isEmpty()) {
        performSearch(lastSearch);
      }
  }

  /**
   * With isHide true the keyboard is hidden for the given view's window; with false the view takes
   * focus first and the keyboard is toggled with SHOW_FORCED.
   */
  public void hideKeyboardFrom(View view, boolean isHide) {

    final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    if (isHide) {
      imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    } else {
      view.requestFocus();
      imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }
  }


  public class PerformSearchTask extends AsyncTask<String, Void, Boolean> {
    /**
     * Filled on the background thread in doInBackground and read in onPostExecute on the main
     * thread, which AsyncTask orders after it.
     */
    ArrayList<Object> results = null;

    @Override
    protected void onPreExecute() {
      showProgress(true);
    }

    @Override
    protected Boolean doInBackground(String... params) {
      // Only the first argument is used; performSearch always passes exactly one string.
      String searchText = params[0];

      results = new ArrayList<>();

      if (searchText != null) {
        // Results are gathered in a fixed order, tags first, then tasks, then taskitos; each
        // cursor is read by position and closed after its loop.
        Cursor tagsResultCursor = Tag.Companion.tagsContainingText(searchText);
        if (tagsResultCursor != null) {
          final int max = tagsResultCursor.getCount();
          for (int i = 0; i < max; i++) {
            tagsResultCursor.moveToPosition(i);
            Tag tag = Tag.Companion.todoTagFromCursor(tagsResultCursor);
            results.add(tag);
          }
          tagsResultCursor.close();
        }

        Cursor tasksResultCursor = TodoTask.tasksContainingText(searchText);
        if (tasksResultCursor != null) {
          int max = tasksResultCursor.getCount();
          for (int i = 0; i < max; i++) {
            tasksResultCursor.moveToPosition(i);
            TodoTask task = TodoTask.todoTaskFromCursor(tasksResultCursor);
            // Tasks of hidden lists are left out; tasks without a list are kept.
            if (task != null && (task.list_id == null || !ActiveListData.instance(TodoApp.getContext()).containsActiveList(task.list_id))) {
              results.add(task);
            }
          }
          tasksResultCursor.close();
        }

        Cursor taskitosResultCursor = TodoTaskito.taskitosContainingText(searchText);
        if (taskitosResultCursor != null) {
          int max = taskitosResultCursor.getCount();

          for (int i = 0; i < max; i++) {
            taskitosResultCursor.moveToPosition(i);
            TodoTaskito taskito = TodoTaskito.taskitoFromCursor(taskitosResultCursor);
            // A taskito is kept when its parent task is missing or has no list_id, or when the
            // parent's list is not in ActiveListData, matching the filter used for tasks above.
            TodoTask task = TodoTask.todoTaskForTaskId(taskito.parent_id);
            if (task != null && task.list_id != null) {
              if (!ActiveListData.instance(TodoApp.getContext()).containsActiveList(task.list_id)) results.add(taskito);
            } else results.add(taskito);
          }
          taskitosResultCursor.close();
        }


      }

      // Always true, so onPostExecute always hands the results to the adapter, even an empty list.
      return true;
    }


    @Override
    protected void onPostExecute(final Boolean success) {
      showProgress(false);

      if (success) {
        // Runs on the main thread, where the adapter and RecyclerView may be touched.
        mSearchAdapter.addAll(results);
        mSearchAdapter.notifyDataSetChanged();
      }
    }

    @Override
    protected void onCancelled() {
      showProgress(false);
    }
  }
}
