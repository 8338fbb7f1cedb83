package com.wellerix.todopro.ui.taskaddedit;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.wellerix.todopro.R;
import com.wellerix.todopro.TodoApp;
import com.wellerix.todopro.TodoWidget;
import com.wellerix.todopro.data.model.TodoList;
import com.wellerix.todopro.data.model.TodoObject;
import com.wellerix.todopro.data.model.TodoTask;
import com.wellerix.todopro.data.model.TodoTaskito;
import com.wellerix.todopro.data.model.User;
import com.wellerix.todopro.data.model.attributes.Tag;
import com.wellerix.todopro.data.model.smartlist.SmartList;
import com.wellerix.todopro.data.remote.TodoConnectionException;
import com.wellerix.todopro.data.remote.WebService;
import com.wellerix.todopro.ui.base.BaseActivity;
import com.wellerix.todopro.ui.tasks.TasksActivity;
import com.wellerix.todopro.util.WellerixPref;
import com.wellerix.todopro.util.ColorFactory;
import com.wellerix.todopro.util.Constants;
import androidx.recyclerview.widget.DividerItemDecoration;
import com.wellerix.todopro.util.Utils;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Implements the editor-action listener for the name field and the adapter callback, so rows in
 * the created-tasks list send their press and delete events back here.
 */
@SuppressWarnings("deprecation")
public class TaskAddActivity extends BaseActivity implements TextView.OnEditorActionListener,
        NewTasksAdapter.NewTaskPressedCallback {

    /**
     * Set right after an Enter-key save and cleared by the delayed reset in saveDataTask; while it
     * is true, done() and the Done menu skip saving so the same text is not stored twice.
     */
    private boolean mTaskSavedFromKeyboard = false; // used if key pressed
    /**
     * True after an Enter save; the next Enter on an empty field then hides the keyboard and
     * finishes instead of trying to save.
     */
    private boolean mPressKeyboard = false;
    /**
     * isProject and isCheklist are never both set by the code here; addTask reads them to choose
     * task_type and whether priority and due date go to the project fields.
     */
    private boolean isProject = false;
    private boolean isCheklist = false;
    private boolean isSubtask = false;
    /**
     * Forwarded to TasksActivity as the "isCreating" extra when a project or checklist is opened
     * after saving.
     */
    private boolean isCreating = false;
    /**
     * In checklist mode this hides the type selector, so the user cannot switch away from
     * checklist.
     */
    private boolean fromProject = false;
    /**
     * Adapter position of the row last opened for editing; onActivityResult refreshes that row.
     */
    public int taskPosition = 0;
    private boolean isSmartList = false;

    EditText newTaskNameEditText;
    Button buttonDone;
    /**
     * Target list for new tasks, resolved in setUi; addTask, saveTask and done all dereference it.
     */
    TodoList list;
    /**
     * Color string of the target list; it drives the Done button, container, radio group and
     * status bar colors.
     */
    String color;
    RecyclerView recyclerView;
    InputMethodManager imm;
    /**
     * Guards against saving the same text twice from Enter: set by a save and reset only by the
     * TextWatcher when the field becomes empty.
     */
    boolean pressKeyboard = false;
    RadioButton rb_tasks, rb_projects, rb_checklist;
    RadioGroup rb_group;
    private WellerixPref wellerixPref;
    /**
     * Created fresh on each save that plays the sound effect; stopped in onDestroy.
     */
    private MediaPlayer mPlayer = null;
    /**
     * Set only by the Done button so that addTask closes the screen after a successful save rather
     * than waiting for more entries.
     */
    boolean done = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cached here because onResume and done use it to show and hide the keyboard.
        imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        wellerixPref = new WellerixPref(this);
        setContentView(R.layout.activity_task_add);

        buttonDone = (Button) findViewById(R.id.btn_done);
        newTaskNameEditText = (EditText) findViewById(R.id.new_task_name_input);

        rb_tasks = (RadioButton) findViewById(R.id.rb_tasks);
        rb_projects = (RadioButton) findViewById(R.id.rb_projects);
        rb_checklist = (RadioButton) findViewById(R.id.rb_checklist);
        rb_group = (RadioGroup) findViewById(R.id.rb_group);

        // Only the presence of "isTask" is checked; its value is ignored.
        if (getIntent().hasExtra("isTask")) {
            rb_tasks.setChecked(true);
        }
        if (getIntent().hasExtra("isSmartList")) {
            isSmartList = (getIntent().getExtras().getBoolean("isSmartList"));
        }

        if (getIntent().hasExtra("isSubtask")) {
            isSubtask = (getIntent().getExtras().getBoolean("isSubtask"));
        }

        // Subtask entry shows its own hint and hides the type selector, so the mode comes only
        // from EXTRA_TYPE.
        if (isSubtask) {
            newTaskNameEditText.setHint(R.string.add_subtask);
            rb_group.setVisibility(View.GONE);
        }


        // Matching is by substring, and "project" is tested first, so a type string containing
        // both words gives project mode. isCreating depends only on whether the extra exists.
        if (getIntent() != null && getIntent().getStringExtra(Constants.EXTRA_TYPE) != null) {

            String item = getIntent().getStringExtra(Constants.EXTRA_TYPE);

            if (item.contains("project")) {
                if (getIntent().hasExtra("isCreating")) {
                    isCreating = true;
                }
                isProject = true;
                newTaskNameEditText.setHint(R.string.add_project_hint);

            } else if (item.contains("checklist")) {
                if (getIntent().hasExtra("isCreating")) {
                    isCreating = true;
                }
                fromProject = getIntent().getBooleanExtra("fromProject", false);
                isCheklist = true;
                newTaskNameEditText.setHint(R.string.add_checklist_hint);
            }
        }

        // setUi checks the initial radio button before any listeners exist, so that first
        // setChecked does not trigger another setUi pass.
        setUi();

        radioButtonCheckListener();

    }

    /**
     * Runs from onCreate and again on every radio selection, so each pass re-applies the hint and
     * check state. Each pass also installs a new NewTasksAdapter and resolves the target list and
     * colors again.
     */
    private void setUi() {

        newTaskNameEditText.setOnEditorActionListener(this);

        if (isProject) {
            newTaskNameEditText.setHint(R.string.add_project_hint);
            rb_projects.setChecked(true);
        } else if (isCheklist) {
            newTaskNameEditText.setHint(R.string.add_checklist_hint);
            rb_checklist.setChecked(true);

            if (fromProject) {
                rb_group.setVisibility(View.GONE);
            }
        }else {
            newTaskNameEditText.setHint(R.string.add_task_hint);
            rb_tasks.setChecked(true);
        }

        // For landscape on one manufacturer's devices (matched by name), the keyboard is forced
        // open after 500 ms instead of relying only on the implicit request in onResume.
        if (_getScreenOrientation() == Configuration.ORIENTATION_LANDSCAPE && getDeviceName().contains("HTC")) {
            findViewById(R.id.new_task_name_input).postDelayed(new Runnable() {
                public void run() {
                    newTaskNameEditText.requestFocus();
                    InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    manager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                }
            }, 500);
        }

        // Recyclerview to List all created tasks
        LinearLayoutManager llm = new LinearLayoutManager(this);
        recyclerView = findViewById(R.id.new_tasks_recycler_view);
        recyclerView.setLayoutManager(llm);
        if (recyclerView.getItemDecorationCount() == 0) {
            recyclerView.addItemDecoration(new DividerItemDecoration(this, 1));
        }
        // The activity is passed twice: once as the context and once as the NewTaskPressedCallback
        // that receives row presses and deletes.
        NewTasksAdapter adapter = new NewTasksAdapter(this, this);
        recyclerView.setAdapter(adapter);

      /**
      * set reverse order of created task
      * **/
        llm.setReverseLayout(true);

        list = TodoApp.getAddTasksList();

        if (getIntent().hasExtra("saveToId")) {
            String listId = getIntent().getStringExtra("saveToId");
            list = TodoList.Companion.getList(listId);
        }

        if (list == null) {
            list = TodoApp.getCurrentList();
        }

        /**
         * get color list
         * **/
        if (!(list instanceof SmartList)) {
            // For normal lists, a "list_color" extra overrides the list's own color; smart lists
            // always get the fixed color below.
            if (getIntent().hasExtra("list_color")) {
                color = getIntent().getStringExtra("list_color");
            } else {
                color = list.getColor();
            }
        } else {
            // The fixed color is turned back into a string so that every later step can parse
            // color the same way.
            int cor = android.graphics.Color.parseColor("#009EEB");
            color = ColorFactory.INSTANCE.getColorString(cor);
        }

        // checkColor needs color to be resolved and buttonDone to be found, so it has to come
        // after both.
        checkColor();
        buttonDone.setBackgroundColor(ColorFactory.INSTANCE.parse(color));
        findViewById(R.id.task_container).setBackgroundColor(ColorFactory.INSTANCE.parse(color));
        // The status bar uses the same 0.8 darkening that checkColor measures, so the button text
        // contrast is judged against that shade.
        setStatusBarBackground(ColorFactory.getDarkerColor(color, 0.8f));
        rb_group.setBackgroundColor(ColorFactory.INSTANCE.parse(color));

        TodoApp.getUserData();

        newTaskNameEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

            }
        });
        newTaskNameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // After a save, saveDataTask clears the field; that empty text lands here and
                // re-arms Enter saving by resetting pressKeyboard.
                if (s != null) {
                    if (s.toString().equals("")) {
                        pressKeyboard = false;
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    /**
     * Each selection sets the mode flags and reruns setUi. Unchecked events are ignored because a
     * RadioGroup switch fires once for the button losing the check and once for the button gaining
     * it. Choosing Tasks clears isCreating, while Projects and Checklist set it.
     */
    private void radioButtonCheckListener() {

        rb_tasks.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {
                    isProject = false;
                    isCheklist = false;
                    isCreating = false;
                    setUi();
                }
            }
        });

        rb_projects.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {
                    isProject = true;
                    isCreating = true;
                    isCheklist = false;
                    setUi();
                }
            }
        });

        rb_checklist.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {
                    isProject = false;
                    isCheklist = true;
                    isCreating = true;
                    setUi();
                }
            }
        });

    }

    private int _getScreenOrientation() {
        return (this.getResources().getConfiguration().orientation);
    }

    /**
     * If the model already starts with the manufacturer string, the model alone is returned;
     * otherwise the result is the capitalized manufacturer plus the model. For example,
     * manufacturer "acme" and model "X1" give "Acme X1".
     */
    public String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    /**
     * Returns "" for null or empty input and upper-cases only the first character, leaving the
     * rest unchanged: "pixel" becomes "Pixel".
     */
    private String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    /**
     * The 500 ms delay lets the window settle before focus and the implicit keyboard request are
     * made.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Show the soft keyboard in a moment
        findViewById(R.id.new_task_name_input).postDelayed(new Runnable() {
            public void run() {
                newTaskNameEditText.requestFocus();
                imm.showSoftInput(newTaskNameEditText, InputMethodManager.SHOW_IMPLICIT);
            }
        }, 500);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Only RESULT_OK or code 10 from the edit screen refresh the row at taskPosition; other
        // result codes leave the row as it was.
        if (resultCode == RESULT_OK || resultCode == 10) {
            ((NewTasksAdapter) recyclerView.getAdapter()).updateTask(taskPosition);
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // A null event comes from an IME action button, and a non-null one must be an Enter
        // key-down. Everything else returns false so the framework handles it.
        if ((event == null) || (event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) {
            if (mPressKeyboard && (v.getText() != null && v.getText().length() == 0)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                this.finish();
            } else {
                mPressKeyboard = false;
            }

            // Whitespace-only text counts as empty here, so it closes the screen instead of
            // saving.
            if (v.getText() != null && v.getText().toString().trim().length() > 0 && !pressKeyboard) {
                pressKeyboard = true;
                saveTask();
                mTaskSavedFromKeyboard = true;
                mPressKeyboard = true;
            } else {
                this.finish();
            }

            // Returning true consumes the action, so the field does not also insert a newline or
            // move focus.
            return true;
        } else

        {
            return false;
        }
    }

    /**
     * Reads the current field text and passes it to addTask. A project or checklist result opens
     * TasksActivity with its ids, isCreating and a smart-list flag, then finishes. Any other
     * result is added to the adapter.
     */
    private void saveDataTask() {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TodoWidget.sendRefreshBroadcast(TaskAddActivity.this);
            }
        });

        TodoTask newTodoTask = addTask((((EditText) findViewById(R.id.new_task_name_input)).getText().toString()));
        // The null checks come first because addTask returns null for an empty name.
        if ((null != newTodoTask && newTodoTask.isChecklist()) || (null != newTodoTask && newTodoTask.isProject())) {
            Intent intent = new Intent(this, TasksActivity.class);
            intent.putExtra(Constants.EXTRA_TASK_ID, newTodoTask.task_id);
            intent.putExtra(Constants.EXTRA_LIST_ID, newTodoTask.list_id);
            intent.putExtra("isCreating", isCreating);

            if (TodoApp.getActualList() != null) {
                intent.putExtra(Constants.EXTRA_IS_SMART_LIST, TodoApp.getActualList() instanceof SmartList);
            } else {
                intent.putExtra(Constants.EXTRA_IS_SMART_LIST, false);
            }

            startActivity(intent);
            finish();
        } else {
            ((NewTasksAdapter) recyclerView.getAdapter()).addTask(newTodoTask);
            // After 100 ms the field is cleared, which fires onTextChanged and resets
            // pressKeyboard, and mTaskSavedFromKeyboard is dropped so the Done paths can save
            // again.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    newTaskNameEditText.setText(null);
                    mTaskSavedFromKeyboard = false;
                }
            }, 100);
        }
    }

    @Override
    public void onDestroy() {

        if (mPlayer != null) {
            mPlayer.stop();
            mPlayer.release();
            mPlayer = null;
        }

        super.onDestroy();
    }


    @Override
    public String getLoggerTag() {
        return null;
    }

    /**
     * Builds a new player from the raw resource at full volume on both channels and starts it
     * right away.
     */
    private void playAudio() {
        if (mPlayer != null) {
            mPlayer.release();
        }
        mPlayer = MediaPlayer.create(this, R.raw.create_task_drop);
        mPlayer.setVolume(1.0f, 1.0f);

        mPlayer.start();

    }

    /**
     * Plays the sound effect when the preference is on, then saves; every branch below ends in
     * saveDataTask, so the list name and connectivity do not change the result.
     */
    private void saveTask() {
        if (wellerixPref.getCheckSoundEffect()) {
            playAudio();
        }

        if (!list.getName().equalsIgnoreCase("Inbox")) {

            if (Utils.haveInternet(this)) {

                saveDataTask();

            } else {

                saveDataTask();

            }

        } else {
            saveDataTask();
        }

    }

    /**
     * The color is darkened by 0.8 and then its HSL lightness is tested: above 0.60 the button
     * text is black, otherwise white. For example, a darkened color with lightness 0.7 gets black
     * text.
     */
    private void checkColor() {

        int color2 = ColorFactory.getDarkerColor(color, 0.8f);
        float lightness = getLightness(color2);
        if (lightness > 0.60f) {
            buttonDone.setTextColor(ContextCompat.getColor(getApplicationContext(), android.R.color.black));
        } else {
            buttonDone.setTextColor(ContextCompat.getColor(getApplicationContext(), android.R.color.white));
        }

    }

    /**
     * Returns the HSL lightness in the range 0 to 1; pure red (255, 0, 0) gives (255 + 0) / 2 /
     * 255 = 0.5, and white gives 1.0.
     */
    public float getLightness(int color) {
        int R = Color.red(color);
        int G = Color.green(color);
        int B = Color.blue(color);
        float[] hsl = new float[3];

        ColorUtils.RGBToHSL(R, G, B, hsl);

        return hsl[2];
    }

    /**
     * Skips saving when an Enter save has just happened. Otherwise it sets done so that addTask
     * closes the screen after a successful save, or finishes at once if the field is blank.
     */
    public void done(View v) {
        if (!mTaskSavedFromKeyboard) {
            done = true;
            EditText nameET = (EditText) findViewById(R.id.new_task_name_input);

            // Whitespace-only text counts as empty, so it closes without saving.
            if (nameET != null && nameET.getText() != null && nameET.getText().toString().length() > 0 && nameET.getText().toString().trim().length() > 0) {

                saveTask();

            } else {
                finish();
            }
        }
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

        // For a list named Inbox (any case), the screen always closes after the keyboard is
        // hidden, whether or not a save happened.
        if (list.getName().equalsIgnoreCase("Inbox")) {
            finish();
        }

    }

    /**
     * The item gets no id, so onOptionsItemSelected has to recognize it by its title.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Set Done menu item
        menu.add(R.string.done).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The item is matched by comparing titles with the same string resource. It saves without
        // setting done, so a plain task leaves the screen open for more entries.
        if (item.getTitle().equals(getString(R.string.done))) {
            if (!mTaskSavedFromKeyboard) {
                saveTask();
            }

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns null without storing anything when the name is null or empty. Otherwise it returns
     * the built task, even if storing it failed.
     */
    private TodoTask addTask(String theTaskName) {
        if (theTaskName == null || theTaskName.isEmpty()) {
            return null;
        }

        TodoTask newTask = new TodoTask();


        if (isProject) {
            newTask.task_type = 1;
        } else if (isCheklist) {
            newTask.task_type = 7;
        }

        // A whitespace-only name is stored as "New Task".
        newTask.name = theTaskName != null && theTaskName.trim().length() == 0
                ? "New Task"
                : theTaskName;
        newTask.list_id = list.getList_id();
        newTask.sort_order = -1;

        // preferences
        int defaultDue;
        int defaultPriority;
        // A "listDefaultDue" extra of -1, or a missing extra, falls back to the preference. For
        // example, an extra of 3 gives a due date two days from now.
        if (getIntent().hasExtra("listDefaultDue")) {

            defaultDue = getIntent().getIntExtra("listDefaultDue", 0);
            if (defaultDue == -1) {
                defaultDue = wellerixPref.getDueDate();
            }

        } else {
            defaultDue = wellerixPref.getDueDate();
        }

        // Same fallback as for the due date: -1 or a missing "listDefaultPriority" extra uses the
        // preference.
        if (getIntent().hasExtra("listDefaultPriority")) {

            defaultPriority = getIntent().getIntExtra("listDefaultPriority", 0);
            if (defaultPriority == -1) {
                defaultPriority = wellerixPref.getPriority();
            }
        } else {
            defaultPriority = wellerixPref.getPriority();
        }

        // Projects and checklists keep their priority in project_priority, plain tasks in
        // priority.
        if (isProject || isCheklist) {
            newTask.project_priority = defaultPriority;
        } else {
            newTask.priority = defaultPriority;
        }


        // The Calendar holds the current time, so every date set below also carries the time of
        // creation.
        Calendar cal = Calendar.getInstance();

        // defaultDue: 0 = no date, 1 = today, n = today plus (n - 1) days
        switch (defaultDue) {
            case 0:
                // isProject and isChecklist here read the task_type set above, so they follow the
                // screen's mode.
                if (newTask.isProject() || newTask.isChecklist()) {
                    newTask.project_due_date = null;
                } else {
                    newTask.due_date = null;
                }
                break;
            case 1:
                // cal = today
                if (newTask.isProject() || newTask.isChecklist()) {
                    newTask.project_due_date = cal.getTime();
                } else {
                    newTask.due_date = cal.getTime();
                }
                break;
            case 2:
                // cal = tomorrow
                cal.add(Calendar.DAY_OF_YEAR, 1);
                if (newTask.isProject() || newTask.isChecklist()) {
                    newTask.project_due_date = cal.getTime();
                } else {
                    newTask.due_date = cal.getTime();
                }
                break;
            case 3:
                cal.add(Calendar.DAY_OF_YEAR, 2);

                if (newTask.isProject() || newTask.isChecklist()) {
                    newTask.project_due_date = cal.getTime();
                } else {
                    newTask.due_date = cal.getTime();
                }
                break;
            case 4:
                cal.add(Calendar.DAY_OF_YEAR, 3);

                if (newTask.isProject() || newTask.isChecklist()) {
                    newTask.project_due_date = cal.getTime();
                } else {

                    newTask.due_date = cal.getTime();
                }
                break;
            // For example, a default of 5 adds 4 days, so a task created on a Monday is due on
            // Friday.
            case 5:
                cal.add(Calendar.DAY_OF_YEAR, 4);

                if (newTask.isProject() || newTask.isChecklist()) {
                    newTask.project_due_date = cal.getTime();
                } else {

                    newTask.due_date = cal.getTime();
                }
                break;
            case 6:
                cal.add(Calendar.DAY_OF_YEAR, 5);

                if (newTask.isProject() || newTask.isChecklist()) {
                    newTask.project_due_date = cal.getTime();
                } else {

                    newTask.due_date = cal.getTime();
                }
                break;
            case 7:
                cal.add(Calendar.DAY_OF_YEAR, 6);

                if (newTask.isProject() || newTask.isChecklist()) {
                    newTask.project_due_date = cal.getTime();
                } else {

                    newTask.due_date = cal.getTime();
                }

                break;
            case 8:
                cal.add(Calendar.DAY_OF_YEAR, 7);

                if (newTask.isProject() || newTask.isChecklist()) {
                    newTask.project_due_date = cal.getTime();
                } else {

                    newTask.due_date = cal.getTime();
                }

                break;
        }


        // Under a project parent, the new task copies the parent's project due date (replacing the
        // default above) and its tags if it has any. parent_id and recurrence 0 are set whenever
        // the extra is non-null, even if the parent was not found.
        if (getIntent().hasExtra("parentTaskId")) {

            if (getIntent().getStringExtra("parentTaskId") != null) {

                TodoTask parentTask = TodoTask.todoTaskForTaskId(getIntent().getStringExtra("parentTaskId"));

                if (parentTask != null && parentTask.isProject()) {
                    if (parentTask.project_due_date != null) {
                        newTask.due_date = parentTask.project_due_date;
                    }

                    // The parent's tags are loaded onto it first, because tags is then checked for
                    // size.
                    parentTask.tags = Tag.Companion.tagListForTask(parentTask);
                    if (parentTask.tags.size() > 0) {
                        newTask.tags = parentTask.tags;
                    }
                }

                newTask.parent_id = getIntent().getStringExtra("parentTaskId");
                newTask.recurrence = 0;
            }
        }

        newTask.pushToServer = true;

        // Only a successful store sets RESULT_OK for the caller and, on the Done-button path,
        // closes the screen.
        if (TodoTask.addTask(newTask, true)) {
            setResult(RESULT_OK);
            if (done) {
                this.finish();
            }
        }

        return newTask;
    }

    /**
     * Stores the row position for onActivityResult and passes color so the edit screen matches;
     * the request code is 0.
     */
    @Override
    public void taskPressed(TodoTask task, int taskPosition) {
        this.taskPosition = taskPosition;
        Intent intent = new Intent(TaskAddActivity.this, TaskEditActivity.class);
        intent.putExtra(Constants.EXTRA_TASK_ID, task.task_id);
        intent.putExtra("list_color", color);
        intent.putExtra(Constants.EXTRA_LIST_ID, list.getList_id());
        startActivityForResult(intent, 0);

    }

    /**
     * Deletion always goes through the confirmation dialog first.
     */
    @Override
    public void deleteTask(TodoTask task, int position) {
        showDeleteAlertDialog(position, task);
    }

    /**
     * Children are deleted before their parent. A checklist loses its taskitos; a project loses
     * each subtask, and first the taskitos of any subtask that is a checklist. In both cases the
     * adapter row at position is then removed.
     */
    private void deleteSelectedTask(TodoTask task, int position) {

        // child_count decides the path, so a task whose count is 0 is deleted directly, along with
        // a widget refresh.
        if (task != null && task.child_count > 0) {
            if (task.isChecklist()) {

                //get children
                TodoTaskito[] taskOptions = TodoTaskito.getTaskitosForParentTaskID(task.task_id, true);
                if (null != taskOptions) {
                    for (TodoTaskito option : taskOptions) {
                        TodoTaskito.deleteTaskito(option);
                    }
                }
            } else if (task.isProject()) {
                TodoTask[] projectChildren = TodoTask.subTasksArrayForParentTaskID(task.task_id, false, 2, false);
                if (projectChildren != null && projectChildren.length != 0) {
                    // Delete children
                    for (TodoTask child : projectChildren) {
                        if (child.isChecklist()) {
                            if (child.child_count > 0) {
                                TodoTaskito[] aTaskitos = TodoTaskito.getTaskitosForParentTaskID(child.task_id, true);
                                for (TodoTaskito taskito : aTaskitos) {
                                    TodoTaskito.deleteTaskito(taskito);
                                }
                            }
                        }

                        TodoTask.deleteTask(child);
                    }
                }
            }

            // Delete parent
            TodoTask.deleteTask(task);

        } else {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    TodoWidget.sendRefreshBroadcast(TaskAddActivity.this);
                }
            });

            TodoTask.deleteTask(task);

        }
        ((NewTasksAdapter) recyclerView.getAdapter()).removeTask(position);

    }

    /**
     * Builds a non-cancelable confirmation dialog with the task name in bold. For the name "Milk",
     * the message is "Are you sure you want to delete Milk?" and characters 32 to 36 are bold.
     */
    private void showDeleteAlertDialog(final int position, final TodoTask task) {
        String message = "Are you sure you want to delete ";

        if (task != null && task.name != null && task.name.length() > 0) {
            message += task.name;
        }

        message += "?";
        SpannableString messageSpannable = new SpannableString(message);
        // 32 is the length of the prefix before the task name
        messageSpannable.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 32, 32 + task.name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(TaskAddActivity.this, R.style.AppThemeDialog));
        builder.setTitle("Delete this task?");
        builder.setCancelable(false);
        builder.setMessage(messageSpannable);

        builder.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
                deleteSelectedTask(task, position);

            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        // Buttons can be looked up only once the dialog exists, so their colors are set after
        // show().
        AlertDialog alert = builder.create();
        alert.show();

        if (alert.getButton(AlertDialog.BUTTON_NEGATIVE) != null) {
            alert.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(
                    getResources().getColor(R.color.light_blue));
        }

        if (alert.getButton(AlertDialog.BUTTON_POSITIVE) != null) {
            alert.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(
                    getResources().getColor(R.color.red));
        }

    }

    /**
     * Only on Lollipop and later: the system-bar flag must be set and translucency cleared before
     * setStatusBarColor has an effect.
     */
    private void setStatusBarBackground(int color) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(color);
        }

    }

    /**
     * Class to reload users
     */
    public class LoadUser extends AsyncTask<Void, Void, Boolean> {
        /**
         * Starts as an empty list, so a failed fetch leaves it empty rather than null.
         */
        ArrayList<User> aUser = new ArrayList<>();
        String message, email;

        public LoadUser(String theEmail) {

            email = theEmail;
        }

        /**
         * Clears every stored user before fetching this list's members; on a connection error it
         * only logs, so the users stay cleared. Always returns false.
         */
        @Override
        protected Boolean doInBackground(Void... params) {
            Boolean result = false;

            try {
                TodoObject.Companion.removeAllUsers();
                aUser = WebService.getInstance().getMembersForListTest(list);
                Log.i("DTS", "" + aUser);

            } catch (TodoConnectionException e) {
                Log.d("ListMembersActivity", "doInBackground: failed to send email invite " + email);

            }
            return result;

        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // The success argument is not read: fetched members are stored, and the current text
            // is then saved only if any users exist afterwards. Otherwise the screen closes with
            // result code 20.
            if (aUser != null && aUser.size() > 0) {

                for (int i = 0; i < aUser.size(); i++) {
                    User user = aUser.get(i);
                    User.Companion.addUser(user);
                }

            }

            ArrayList<User> usersList = User.Companion.getAllUsers();
            if (usersList != null && usersList.size() > 0) {
                saveDataTask();
            } else {
                setResult(20);
                finish();
            }

        }

    }
}
