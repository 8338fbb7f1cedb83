package com.wellerix.todopro.activity.tasks;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.wellerix.todopro.R;
import com.wellerix.todopro.TodoProApp;
import com.wellerix.todopro.activity.APItemPicker;
import com.wellerix.todopro.activity.CalendarPicker;
import com.wellerix.todopro.activity.ContextEditor;
import com.wellerix.todopro.activity.ContextPicker;
import com.wellerix.todopro.activity.DateTimePickerFragment;
import com.wellerix.todopro.activity.TagEditor;
import com.wellerix.todopro.activity.TagPicker;
import com.wellerix.todopro.activity.TimePickerFragment;
import com.wellerix.todopro.activity.UserPicker;
import com.wellerix.todopro.activity.lists.ListPicker;
import com.wellerix.todopro.database.TodoContext;
import com.wellerix.todopro.database.TodoContextNone;
import com.wellerix.todopro.database.TodoList;
import com.wellerix.todopro.database.TodoListAll;
import com.wellerix.todopro.database.TodoListFocus;
import com.wellerix.todopro.database.TodoListInbox;
import com.wellerix.todopro.database.TodoListStarred;
import com.wellerix.todopro.data.model.attributes.LocationAlert;
import com.wellerix.todopro.database.TodoNotification;
import com.wellerix.todopro.database.TodoTag;
import com.wellerix.todopro.database.TodoTask;
import com.wellerix.todopro.database.TodoTaskTypeHelper;
import com.wellerix.todopro.database.TodoTaskito;
import com.wellerix.todopro.database.TodoUser;
import com.wellerix.todopro.database.TodoUserUnassigned;
import com.wellerix.todopro.data.remote.IconCacheHandler;
import com.wellerix.todopro.utils.APBitmap;
import com.wellerix.todopro.util.ColorFactory;
import com.wellerix.todopro.utils.APDate;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * The activity implements every picker listener itself, so each dialog it opens calls back into
 * this same instance. Those callbacks only change editingTask in memory and refresh the screen.
 * Saving happens in saveAllChanges, which Done, the comments prompt and the move flows call.
 */
public class TaskEditor extends SherlockFragmentActivity implements CalendarPicker.OnDatePickedListener, TimePickerFragment.OnTimeSetListener, PriorityPicker.OnPriorityPickedListener, ListPicker.OnListPickedListener, UserPicker.UserPickerListener, ContextPicker.ContextPickerListener, DateTimePickerFragment.DateTimePickerListener, TaskMoveTypePicker.TaskMoveTypePickerListener, ProjectChecklistPicker.ProjectChecklistPickerListener, APItemPicker.APItemPickerListener, TaskTypeHandler.TaskTypeHandlerListener, TagPicker.TagPickerListener {
    /**
     * Intent extra holding the id of an existing task. When the id resolves, that task is edited;
     * when it is absent or unknown, onCreate builds a new task instead.
     */
    public static final String TODO_TASK_ID   = "com.wellerix.todopro.TODO_TASK_ID";
    static final int CREATE_TASK_REQUEST = 0;
    static final int TODO_TASK_UPDATED   = RESULT_FIRST_USER;
    /**
     * Request codes for the child activities started here. onActivityResult compares against them
     * only after typeHandler has declined the result, so the type handler gets the first chance at
     * every returning result.
     */
    public static final int PICK_REPEAT_REQUEST = 1;
    public static final int EDIT_ALERTS_REQUEST = 2;
    public static final int EDIT_COMMENTS_REQUEST = 3;
    public static final int EDIT_LOCATION_REQUEST = 4;
    public static final int EDIT_NOTE_REQUEST = 5;
    public static final String TODO_TASK_NAME  = "com.wellerix.todopro.TODO_TASK_NAME";
    public static final String TODO_TASK_TYPE  = "com.wellerix.todopro.TODO_TASK_TYPE";
    public static final String TODO_TASK_TYPE_DATA  = "com.wellerix.todopro.TODO_TASK_TYPE_DATA";

    /**
     * Non-null only once the task exists in storage, either because it was loaded in onCreate or
     * because the comments prompt just saved a new task. saveAllChanges updates when this is set
     * and adds when it is null.
     */
    private TodoTask originalTask  = null;
    private TodoTask editingTask   = null;
    /**
     * Set only on the new-task path, and only when the parent id extra resolves to a stored task.
     * It drives the list, recurrence and default due date of a new subtask.
     */
    private TodoTask parentTask    = null;
    /**
     * Type of the loaded task, captured before any edits. saveAllChanges compares it with the
     * final task_type to decide whether children must be converted. For a new task it keeps Java's
     * default of 0.
     */
    private int      originalTaskType;
    /**
     * Set by onListPicked. saveAllChanges uses it for projects only, to push the new list to their
     * child tasks.
     */
    private Boolean  listChanged   = false;
    /**
     * Set by each due-date, start-date or time callback. It is passed to the notification save
     * calls so that alerts can follow a moved due date.
     */
    private Boolean  dateChanged   = false;
    /**
     * Created in onCreate and shared with the type picker and onActivityResult. Its editedTask is
     * the same object as editingTask.
     */
    private TaskTypeHandler typeHandler = null;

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

    /**
     * Builds the whole screen in one pass. It sets up the custom action bar, resolves or creates
     * editingTask, wires typeHandler, renders each control from the task's fields, and finally
     * publishes the task through EditedTask. Each step after the task is resolved reads
     * editingTask, so that resolution must come first.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.task_editor);
        super.onCreate(savedInstanceState);

        // Customize the actionbar to have Cancel and Done buttons
        final ActionBar actionBar = getSupportActionBar();
        // The second argument is a mask, so only home, title and logo are changed, and all three
        // are switched off. DISPLAY_SHOW_CUSTOM lies outside that mask and is left untouched,
        // which is why setDisplayShowCustomEnabled(true) is still called below.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_USE_LOGO);
        final View customActionBarView = getLayoutInflater().inflate(R.layout.task_editor_actionbar, null, true);
        final ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ActionBar.LayoutParams.FILL_PARENT, ActionBar.LayoutParams.FILL_PARENT);
        actionBar.setCustomView(customActionBarView, lp);
        actionBar.setDisplayShowCustomEnabled(true);

        // The Done and Cancel buttons live in the custom action bar view. Activity.findViewById
        // finds them only because setCustomView has already run.
        findViewById(R.id.actionbar_done).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                doneButtonPressed(v);
            }
        });

        findViewById(R.id.actionbar_cancel).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                cancelButtonPressed(v);
            }
        });

        // Initialize the UI for each UI element
        Intent                intent               = getIntent();
        String                taskId               = intent.getStringExtra(TODO_TASK_ID);
        String                taskName             = intent.getStringExtra(TODO_TASK_NAME);
        EditText              nameEditText         = (EditText) findViewById(R.id.edit_task_name);

        if (taskId != null) {
            // If the id matches no stored task, both originalTask and editingTask stay null. The
            // code then falls into the new-task branch below, so an unknown id produces a blank
            // new task that Done will add rather than update.
            originalTask = TodoTask.todoTaskForTaskId(taskId);
            if (originalTask != null) {
                editingTask = originalTask;
                nameEditText.setText(editingTask.name);

                // Only a loaded task records its starting type. A new task leaves originalTaskType
                // at 0.
                originalTaskType = editingTask.task_type;
            }
        } else {
            // The keyboard focus goes to the name field only for a brand-new task with no
            // prefilled name. A prefilled name leaves focus where the layout puts it.
            if (taskName == null) {
                nameEditText.setFocusableInTouchMode(true);
                nameEditText.requestFocus();
            }

            String parentTaskId = intent.getStringExtra("com.wellerix.todopro.TODO_TASK_PARENT_ID");
            if (parentTaskId != null) {
                TodoTask aTask = TodoTask.todoTaskForTaskId(parentTaskId);
                if (aTask != null) {
                    parentTask = aTask;
                }
            }
        }
        
        // The new-task path. Its seeding order matters: the type is applied first, because the
        // later starred and due-date steps use isProject() to choose between the project_* fields
        // and the plain fields.
        if (editingTask == null) {
            editingTask = new TodoTask();

            if (taskName != null) {
                editingTask.name = taskName;
                nameEditText.setText(taskName);
            }

            int taskType = intent.getIntExtra(TODO_TASK_TYPE, -1);
            if (taskType > 0) {
                editingTask.task_type = taskType;
            }
            String taskTypeData = intent.getStringExtra(TODO_TASK_TYPE_DATA);
            if (taskTypeData != null) {
                editingTask.type_data = taskTypeData;
            }

            // Mark the task as a favorite if we're adding it to the favorites list
            TodoList currList = TodoProApp.getCurrentList();
            // Compared by identity against the shared starred-list instance, so the check holds
            // only when the current list is that singleton object.
            if ((currList != null) && (currList == TodoListStarred.sharedInstance())) {
                if (editingTask.isProject()) {
                    editingTask.project_starred = true;
                } else {
                    editingTask.starred = true;
                }
            }

            // If parentTask is set, then that task has been set as the parent of the task and the recurrence should match
            if (parentTask != null) {
                // The subtask takes its parent's id and its parent's list. The current list is not
                // consulted on this branch at all.
                editingTask.parent_id = parentTask.task_id;
                editingTask.list_id   = parentTask.list_id;
                editingTask.recurrence = 9; // Repeat with parent
            } else {
                // All, Focus and Starred are skipped, so a task created from them gets no list_id
                // and later shows as Inbox. Any other current list, the Inbox singleton included,
                // supplies its own list_id.
                if ((currList != null) &&
                    (currList != TodoListAll.sharedInstance()) &&
                    (currList != TodoListFocus.sharedInstance()) &&
                    (currList != TodoListStarred.sharedInstance()))
                {
                    editingTask.list_id = currList.list_id;
                }
            }

            // Set the default due date
            if (parentTask == null) {
                if (editingTask.isProject()) {
                    editingTask.project_due_date = TodoTask.defaultDueDate(false);
                } else {
                    editingTask.due_date = TodoTask.defaultDueDate(false);
                }
            } else {
                if (editingTask.isProject()) {
                    editingTask.project_due_date = TodoTask.defaultDueDate(true);
                } else {
                    editingTask.due_date = TodoTask.defaultDueDate(true);
                }
            }
        }

        // Wired before any control is used. changeTypePressed hands this handler to the type
        // picker, and onActivityResult asks it first. It must reference the same object as
        // editingTask so that type changes show up here.
        typeHandler = new TaskTypeHandler();
        typeHandler.activity = this;
        typeHandler.editedTask = editingTask;
        typeHandler.listener = this;

        Button dueDateButton        = (Button) findViewById(R.id.task_due_date);
        Button startDateButton      = (Button) findViewById(R.id.task_start_date);
        Button priorityButton       = (Button) findViewById(R.id.task_priority);
        Button dueTimeButton        = (Button) findViewById(R.id.task_due_time);
        Button repeatButton         = (Button) findViewById(R.id.edit_task_repeat);
        TextView taskNote           = (TextView) findViewById(R.id.edit_task_note);
        Button tagsButton           = (Button) findViewById(R.id.edit_task_tags);
        Button listButton           = (Button) findViewById(R.id.edit_task_list);
        Button alertsButton         = (Button) findViewById(R.id.task_alerts);
        ImageButton starredButton   = (ImageButton) findViewById(R.id.starred_button);
        TextView assignmentName     = (TextView) findViewById(R.id.assignment_name);
        ImageView assignmentImage   = (ImageView) findViewById(R.id.assignment_icon);
        Button contextButton        = (Button) findViewById(R.id.edit_task_context);
        Button completionButton     = (Button) findViewById(R.id.edit_task_completion);
        Button commentButton        = (Button) findViewById(R.id.edit_task_comments);
        Button moveButton           = (Button) findViewById(R.id.move_button);
        Button locationAlertButton  = (Button) findViewById(R.id.edit_task_location_alert);

        // Must run after editingTask is resolved, since it switches on editingTask.task_type.
        updateTaskTypeUIComponents();

        int priorityValue = 0;

        // Projects keep their dates and priority in separate project_* fields. Every read and
        // write in this class branches on isProject() the same way.
        if (editingTask.isProject()) {
            // Projects can't be moved
            moveButton.setEnabled(false);

            // The time button shows a time only when hasProjectDueTime() is true. A stored Date
            // always carries some time of day, so the flag, not the value, decides whether that
            // time is meaningful.
            if (editingTask.project_due_date != null) {
                DateFormat df = DateFormat.getDateInstance();
                dueDateButton.setText(df.format(editingTask.project_due_date));

                if (editingTask.hasProjectDueTime()) {
                    DateFormat tf = DateFormat.getTimeInstance(DateFormat.SHORT);
                    dueTimeButton.setText(tf.format(editingTask.project_due_date));
                } else {
                    dueTimeButton.setText(R.string.no_due_time_hint);
                }
            } else {
                dueDateButton.setText(R.string.no_due_date_hint);
                dueTimeButton.setText(R.string.no_due_time_hint);
            }

            if (editingTask.project_start_date != null) {
                DateFormat df = DateFormat.getDateInstance();
                startDateButton.setText(df.format(editingTask.project_start_date));
            } else {
                startDateButton.setText(R.string.no_start_date_hint);
            }

            priorityValue = editingTask.project_priority;
        } else {
            if (editingTask.due_date != null) {
                DateFormat df = DateFormat.getDateInstance();
                dueDateButton.setText(df.format(editingTask.due_date));

                // Same rule as for projects: a due_date without the due-time flag shows the
                // no-time hint, even though the Date holds a time.
                if (editingTask.hasDueTime()) {
                    DateFormat tf = DateFormat.getTimeInstance(DateFormat.SHORT);
                    dueTimeButton.setText(tf.format(editingTask.due_date));
                } else {
                    dueTimeButton.setText(R.string.no_due_time_hint);
                }
            } else {
                dueDateButton.setText(R.string.no_due_date_hint);
                dueTimeButton.setText(R.string.no_due_time_hint);
            }

            if (editingTask.start_date != null) {
                DateFormat df = DateFormat.getDateInstance();
                startDateButton.setText(df.format(editingTask.start_date));
            } else {
                startDateButton.setText(R.string.no_start_date_hint);
            }

            priorityValue = editingTask.priority;
        }

        // The completion button is shown only for completed tasks. It uses a full date and a short
        // time, and it stays hidden for open tasks until onDateTimeSet sets a completion date.
        if (editingTask.isComplete()) {
            DateFormat df = DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.SHORT);
            completionButton.setText(df.format(editingTask.completion_date));
            completionButton.setVisibility(View.VISIBLE);
        } else {
            completionButton.setVisibility(View.GONE);
        }

        // Maps 1, 2 and 3 to low, medium and high. The default label sits on the same body as case
        // 0, so any other value, such as 5 or -1, renders as no priority. onPriorityPicked repeats
        // this mapping, and the two must be kept in step.
        switch (priorityValue) {
            case 1: {
                priorityButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.edit_priority_low, 0, 0, 0);
                priorityButton.setText(R.string.task_priority_low);
            }
            break;

            case 2: {
                priorityButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.edit_priority_medium, 0, 0, 0);
                priorityButton.setText(R.string.task_priority_medium);
            }
            break;

            case 3: {
                priorityButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.edit_priority_high, 0, 0, 0);
                priorityButton.setText(R.string.task_priority_high);
            }
            break;

            default:
            case 0 : {
                priorityButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.edit_priority_none, 0, 0, 0);
                priorityButton.setText(R.string.task_priority_none);
            }
        }

        // Counts stored notifications for this task id. For example, 3 fills
        // multiple_alerts_format with 3, 1 uses the single-alert label, and 0 shows the hint.
        // Pending notifications that are not yet saved are counted only later, by onTimeSet and
        // onActivityResult.
        int notificationCount = TodoNotification.notificationCountForTaskID(editingTask.task_id);
        if (notificationCount > 1) {
            alertsButton.setText(String.format(getString(R.string.multiple_alerts_format), notificationCount));
        } else if (notificationCount == 1) {
            alertsButton.setText(R.string.one_alert_label);
        } else {
            alertsButton.setText(R.string.no_alerts_hint);
        }

        // The label is built from both recurrence and advanced_recurrence. The same call refreshes
        // the button after the repeat picker returns.
        repeatButton.setText(TodoTask.localizedStringForRecurrence(this, editingTask.recurrence, editingTask.advanced_recurrence));

        if (editingTask.hasNote()) {
            taskNote.setText(editingTask.note);
        }

        // Tapping the note opens NoteEditor for a result. The text is written back under
        // EDIT_NOTE_REQUEST, and saveAllChanges later copies whatever this view shows into
        // editingTask.note.
        taskNote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TaskEditor.this, NoteEditor.class);
                // The current note is sent only when it is non-empty. Otherwise the note editor
                // starts without the extra.
                if ((editingTask.note != null) && (editingTask.note.length() > 0)) {
                    intent.putExtra("com.wellerix.todopro.NOTE_EDITOR_NOTE", editingTask.note);
                }
                startActivityForResult(intent, EDIT_NOTE_REQUEST);
            }
        });

        // A null list_id, or an id that no longer resolves, falls back to the Inbox singleton.
        // That is why later code can read list.name without a null check.
        TodoList list = null;
        if (editingTask.list_id != null) {
            list = TodoList.todoListForListId(editingTask.list_id);
        }
        if (list == null) {
            list = TodoListInbox.sharedInstance();
        }

        listButton.setText(list.name);
        // Inbox gets its fixed icon. Any other list gets a drawable tinted with the list's colour,
        // using the shared-list variant when at least one user is counted for the list.
        // onListPicked repeats this exact rendering.
        if (list == TodoListInbox.sharedInstance()) {
            Drawable img = getResources().getDrawable(R.drawable.list_type_inbox);
            listButton.setCompoundDrawablesWithIntrinsicBounds(img, null, null, null);
        } else {
            int userCount = TodoUser.userCountForList(list);
            int resourceId;
            if (userCount > 0) {
                resourceId = R.drawable.list_type_normal_shared;
            } else {
                resourceId = R.drawable.list_type_normal;
            }

            TodoListDrawable listDrawable = TodoListDrawable.makeTodoListDrawable(TodoProApp.getContext().getResources(), resourceId);
            listDrawable.setColor(ColorFactory.INSTANCE.parse(list.color));
            listButton.setCompoundDrawablesWithIntrinsicBounds(listDrawable, null, null, null);
        }

        // Fetch the tags
        if (editingTask.tags == null) {
            editingTask.tags = TodoTag.tagListForTask(editingTask);
        }
        String tagString = TodoTag.tagStringForTags(editingTask.tags);
        if ((tagString != null) && (tagString.length() > 0)) {
            tagsButton.setText(tagString);
        } else {
            tagsButton.setText(R.string.task_tags_hint);
        }

        // The star shown depends on which flag applies to the type: project_starred for projects
        // and starred for everything else.
        if (((editingTask.isProject() && editingTask.project_starred) ||
             (!editingTask.isProject() && editingTask.starred)))
        {
            starredButton.setImageResource(R.drawable.list_type_starred);
        } else {
            starredButton.setImageResource(R.drawable.list_type_starred_blank);
        }

        // Get the assignment name
        if (editingTask.assigned_user_id != null) {
            TodoUser user = TodoUser.todoUserForUserId(editingTask.assigned_user_id);
            assignmentName.setText(user.name);

            Bitmap bmp = IconCacheHandler.getCachedImage(user.user_id);
            if (bmp != null) {
                assignmentImage.setImageBitmap(bmp);
            } else {
                assignmentImage.setImageResource(R.drawable.unknown_user);
            }
        } else {
            assignmentName.setText("Unassigned");
            assignmentImage.setImageResource(R.drawable.unknown_user);
        }

        // Get the context name
        if (editingTask.context_id != null) {
            TodoContext context = TodoContext.todoContextForContextId(editingTask.context_id);
            if (context != null) {
                contextButton.setText(context.name);
                contextButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.context_normal, 0, 0, 0);
            } else {
                contextButton.setText("No Context");
                contextButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.context_none, 0, 0, 0);
            }
        } else {
            contextButton.setText("No Context");
            contextButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.context_none, 0, 0, 0);
        }

        // Initialize the comments button
        if (editingTask.comment_count > 0) {
            if (editingTask.comment_count == 1) {
                commentButton.setText(R.string.task_comments_one);
            } else {
                commentButton.setText(String.format(getString(R.string.task_comments_format), editingTask.comment_count));
            }
        } else {
            commentButton.setText(R.string.task_comments_hint);
        }

        // Initialize the location alert button
        if (editingTask.location_alert == null) {
            locationAlertButton.setText(R.string.no_location_alert);
        } else {
            LocationAlert locAlert = LocationAlert.alertFromString(editingTask.location_alert);
            if (locAlert != null) {
                locationAlertButton.setText(locAlert.address);
            } else {
                locationAlertButton.setText(R.string.no_location_alert);
            }
        }

        // Initialize the EditedTask for this activity
        EditedTask editedTask = EditedTask.getInstance();
        editedTask.task       = editingTask;
        editedTask.notifications  = null;
    }

    /**
     * Clears both shared fields so that a later editor, or a child screen, never sees this task or
     * its pending notifications.
     */
    @Override
    protected void onDestroy() {
        // Destroy the EditedTask for this activity
        EditedTask editedTask = EditedTask.getInstance();
        editedTask.task       = null;
        editedTask.notifications  = null;

        super.onDestroy();
    }

    /**
     * Redraws the type button and the action button from editingTask.task_type. Each icon is
     * tinted grey through APBitmap, and the raw resource is used when tinting returns null. Only
     * types 2 to 6 show the action button, and for those the same tinted drawable is set on both
     * buttons. Any other value, including 0 and unknown types, falls to the normal layout.
     */
    public void updateTaskTypeUIComponents() {
        Button actionButton = (Button) findViewById(R.id.perform_action_button);
        Button taskTypeButton = (Button) findViewById(R.id.edit_task_type);

        // Opaque grey, with alpha 255 and equal red, green and blue components, used as the tint
        // for every type icon.
        int imageColor = Color.argb(255, 82, 82, 82);
        
        // The default label comes first, but a switch still matches by value. Only values with no
        // case of their own (0, plus any type not listed) take the normal branch.
        switch (editingTask.task_type) {
            default: // normal
            {
                actionButton.setVisibility(View.GONE);

                taskTypeButton.setText(R.string.task_type_normal);
                Bitmap bm = APBitmap.colorizeBitmpFromResource(getResources(), R.drawable.task_type_normal, imageColor);
                if (bm == null) {
                    taskTypeButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.task_type_normal, 0, 0, 0);
                } else {
                    BitmapDrawable bmd = new BitmapDrawable(getResources(), bm);
                    taskTypeButton.setCompoundDrawablesWithIntrinsicBounds(bmd, null, null, null);
                }
            }
            break;

            case 1: // project
            {
                actionButton.setVisibility(View.GONE);

                taskTypeButton.setText(R.string.task_type_project);
                Bitmap bm = APBitmap.colorizeBitmpFromResource(getResources(), R.drawable.task_type_project, imageColor);
                if (bm == null) {
                    taskTypeButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.task_type_project, 0, 0, 0);
                } else {
                    BitmapDrawable bmd = new BitmapDrawable(getResources(), bm);
                    taskTypeButton.setCompoundDrawablesWithIntrinsicBounds(bmd, null, null, null);
                }
            }
            break;

            case 7: // checklist
            {
                actionButton.setVisibility(View.GONE);

                taskTypeButton.setText(R.string.task_type_checklist);
                Bitmap bm = APBitmap.colorizeBitmpFromResource(getResources(), R.drawable.task_type_checklist, imageColor);
                if (bm == null) {
                    taskTypeButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.task_type_checklist, 0, 0, 0);
                } else {
                    BitmapDrawable bmd = new BitmapDrawable(getResources(), bm);
                    taskTypeButton.setCompoundDrawablesWithIntrinsicBounds(bmd, null, null, null);
                }
            }
            break;

            case 2: // call
            {
                actionButton.setText(R.string.action_button_call_title);

                taskTypeButton.setText(R.string.task_type_call);
                actionButton.setVisibility(View.VISIBLE);
                Bitmap bm = APBitmap.colorizeBitmpFromResource(getResources(), R.drawable.task_type_call, imageColor);
                if (bm == null) {
                    taskTypeButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.task_type_call, 0, 0, 0);
                    actionButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.task_type_call, 0, 0, 0);
                } else {
                    BitmapDrawable bmd = new BitmapDrawable(getResources(), bm);
                    actionButton.setCompoundDrawablesWithIntrinsicBounds(bmd, null, null, null);
                    taskTypeButton.setCompoundDrawablesWithIntrinsicBounds(bmd, null, null, null);
                }
            }
            break;

            case 3: // SMS
            {
                actionButton.setText(R.string.action_button_sms_title);
                Bitmap bm = APBitmap.colorizeBitmpFromResource(getResources(), R.drawable.task_type_sms, imageColor);
                if (bm == null) {
                    taskTypeButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.task_type_sms, 0, 0, 0);
                    actionButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.task_type_sms, 0, 0, 0);
                } else {
                    BitmapDrawable bmd = new BitmapDrawable(getResources(), bm);
                    actionButton.setCompoundDrawablesWithIntrinsicBounds(bmd, null, null, null);
                    taskTypeButton.setCompoundDrawablesWithIntrinsicBounds(bmd, null, null, null);
                }
                actionButton.setVisibility(View.VISIBLE);

                taskTypeButton.setText(R.string.task_type_sms);
            }
            break;

            case 4: // email
            {
                actionButton.setText(R.string.action_button_email_title);
                Bitmap bm = APBitmap.colorizeBitmpFromResource(getResources(), R.drawable.task_type_email, imageColor);
                if (bm == null) {
                    taskTypeButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.task_type_email, 0, 0, 0);
                    actionButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.task_type_email, 0, 0, 0);
                } else {
                    BitmapDrawable bmd = new BitmapDrawable(getResources(), bm);
                    actionButton.setCompoundDrawablesWithIntrinsicBounds(bmd, null, null, null);
                    taskTypeButton.setCompoundDrawablesWithIntrinsicBounds(bmd, null, null, null);
                }
                actionButton.setVisibility(View.VISIBLE);

                taskTypeButton.setText(R.string.task_type_email);
            }
            break;

            case 5: // location
            {
                actionButton.setText(R.string.action_button_location_title);
                Bitmap bm = APBitmap.colorizeBitmpFromResource(getResources(), R.drawable.task_type_location, imageColor);
                if (bm == null) {
                    taskTypeButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.task_type_location, 0, 0, 0);
                    actionButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.task_type_location, 0, 0, 0);
                } else {
                    BitmapDrawable bmd = new BitmapDrawable(getResources(), bm);
                    actionButton.setCompoundDrawablesWithIntrinsicBounds(bmd, null, null, null);
                    taskTypeButton.setCompoundDrawablesWithIntrinsicBounds(bmd, null, null, null);
                }
                actionButton.setVisibility(View.VISIBLE);

                taskTypeButton.setText(R.string.task_type_visit);
            }
            break;

            case 6: // URL
            {
                actionButton.setText(R.string.action_button_web_title);
                Bitmap bm = APBitmap.colorizeBitmpFromResource(getResources(), R.drawable.task_type_url, imageColor);
                if (bm == null) {
                    taskTypeButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.task_type_url, 0, 0, 0);
                    actionButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.task_type_url, 0, 0, 0);
                } else {
                    BitmapDrawable bmd = new BitmapDrawable(getResources(), bm);
                    actionButton.setCompoundDrawablesWithIntrinsicBounds(bmd, null, null, null);
                    taskTypeButton.setCompoundDrawablesWithIntrinsicBounds(bmd, null, null, null);
                }
                actionButton.setVisibility(View.VISIBLE);

                taskTypeButton.setText(R.string.task_type_web);
            }
            break;
        }
    }

    /**
     * Flips the flag that matches the task's type and then redraws the star. Each ternary is
     * simply a negation.
     */
    public void changeStarredPressed(View view) {
        ImageButton starredButton = (ImageButton)findViewById(R.id.starred_button);

        if (editingTask.isProject()) {
            editingTask.project_starred = !editingTask.project_starred ? true : false;
        } else {
            editingTask.starred = !editingTask.starred ? true : false;
        }

        if (((editingTask.isProject() && editingTask.project_starred) ||
             (!editingTask.isProject() && editingTask.starred)))
        {
            starredButton.setImageResource(R.drawable.list_type_starred);
        } else {
            starredButton.setImageResource(R.drawable.list_type_starred_blank);
        }
    }

    /**
     * The due-date and start-date buttons share the same calendar picker. dateTargetId records
     * which button opened it, and it must be set before show() because onDatePicked and
     * onNoDatePicked branch on it.
     */
    public void changeDueDatePressed(View view) {
        CalendarPicker cp = new CalendarPicker();
        if (editingTask.isProject()) {
            cp.date = editingTask.project_due_date;
        } else {
            cp.date = editingTask.due_date;
        }
        dateTargetId = R.id.task_due_date;
        cp.title = getString(R.string.calendar_picker_due_date_title);
        cp.listener = this;
        cp.show(getSupportFragmentManager(), "calendarPicker");
    }

    /**
     * dateTargetId is set here too, but onTimeSet and onNoTimeSet do not read it. They always act
     * on the due time.
     */
    public void changeDueTimePressed(View view) {
        TimePickerFragment newFragment = new TimePickerFragment();
        if (editingTask.isProject()) {
            newFragment.date = editingTask.project_due_date;
        } else {
            newFragment.date = editingTask.due_date;
        }
        dateTargetId = R.id.task_due_time;
        newFragment.listener = this;
        newFragment.show(getSupportFragmentManager(), "timePicker");
    }

    public void changeStartDatePressed(View view) {
        CalendarPicker cp = new CalendarPicker();
        if (editingTask.isProject()) {
            cp.date = editingTask.project_start_date;
        } else {
            cp.date = editingTask.start_date;
        }
        dateTargetId = R.id.task_start_date;
        cp.title = getString(R.string.calendar_picker_start_date_title);
        cp.listener = this;
        cp.show(getSupportFragmentManager(), "calendarPicker");
    }

    /**
     * No data is sent to the repeat picker, and none is read back. On RESULT_OK the button is
     * redrawn from editingTask.recurrence and advanced_recurrence, so the picker's changes must
     * already be on the task object.
     */
    public void changeRepeatPressed(View view) {
        Intent intent = new Intent(this, RepeatPicker.class);
        startActivityForResult(intent, PICK_REPEAT_REQUEST);        
    }

    public void changePriorityPressed(View view) {
        PriorityPicker newFragment = new PriorityPicker();
        newFragment.listener = this;
        newFragment.show(getSupportFragmentManager(), "priorityPicker");
    }

    public void changeAlertsPressed(View view) {
        Intent intent = new Intent(this, TaskAlertsView.class);

        // The task is handed over through a static field, not an intent extra, so TaskAlertsView
        // works on this same object. Its notification edits come back through EditedTask and are
        // read under EDIT_ALERTS_REQUEST.
        TaskAlertsView.task = editingTask;// we use the task as input to the view
        startActivityForResult(intent, EDIT_ALERTS_REQUEST);
    }
    
    /**
     * Preselects the task's current list. A null list_id is passed through as it is.
     */
    public void changeListPressed(View view) {
        ListPicker newFragment = new ListPicker();
        newFragment.listener = this;
        newFragment.selectedListId = editingTask.list_id;
        newFragment.show(getSupportFragmentManager(), "listPicker");
    }

    public void changeContextPressed(View view) {
        ContextPicker dialog = new ContextPicker(this, true);
        dialog.listener = this;
        dialog.selectedContextId = editingTask.context_id;
        dialog.show();
    }

    /**
     * Loads tags before the picker opens when onCreate has not cached them yet, so the dialog
     * always starts with the task's current selection.
     */
    public void changeTagsPressed(View view) {
        TagPicker dialog = new TagPicker(this, true);
        dialog.listener = this;
        if (editingTask.tags == null) {
            editingTask.tags = TodoTag.tagListForTask(editingTask);
        }
        dialog.setSelectedTags(editingTask.tags);
        dialog.show();
    }

    /**
     * Comments need a stored task id. An existing task opens the comments screen directly. A new
     * task first asks to be saved, then runs the same name check as Done, then saves.
     */
    public void changeCommentsPressed(View view) {
        if (originalTask != null) {
            Intent intent = new Intent(this, TaskCommentsView.class);
            
            intent.putExtra(TODO_TASK_ID, editingTask.task_id);
            startActivityForResult(intent, EDIT_COMMENTS_REQUEST);
        } else {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setTitle("Unsaved Task");
            alertDialogBuilder.setMessage("The task you are editing is new and must be saved before comments can be added. Would you like to save the task and continue?");
            alertDialogBuilder.setCancelable(true);
            alertDialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    // Save the changes to the task and create a new one and fire the comments activity
                    EditText editText = (EditText) findViewById(R.id.edit_task_name);
                    String message = editText.getText().toString().trim();

                    if (message.length() == 0) {
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(TaskEditor.this);
                        alertDialogBuilder.setTitle("No Task Name");
                        alertDialogBuilder.setMessage("You must provide a task name before the task can be saved.");
                        alertDialogBuilder.setCancelable(true);
                        alertDialogBuilder.setPositiveButton("Close",null);
                        AlertDialog alertDialog = alertDialogBuilder.create();
                        alertDialog.show();
                    } else {
                        saveAllChanges();
                        
                        // If a new task has been created, originalTask will be null, but we can't fire
                        // the edit comments view without having saved the task, so check that we have a valid
                        // edit task id
                        if (editingTask.task_id != null) {
                            // After a successful add the task now has an id. Pointing originalTask
                            // at it makes any later Done call update rather than add the task a
                            // second time.
                            originalTask = editingTask;
                            Intent intent = new Intent(TaskEditor.this, TaskCommentsView.class);
                            
                            intent.putExtra(TODO_TASK_ID, editingTask.task_id);
                            startActivityForResult(intent, EDIT_COMMENTS_REQUEST);
                        }
                    }
                }
            });
            alertDialogBuilder.setNegativeButton("No", null);
    
            // create an alert dialog
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }
    }
    
    /**
     * The user picker is scoped to the task's current list and preselects the current assignee.
     */
    public void changeAssignmentPressed(View view) {
        TodoList list = TodoList.todoListForListId(editingTask.list_id);
        UserPicker userPicker = new UserPicker(this, true);
        userPicker.currentList = list;
        userPicker.selectedUserId = editingTask.assigned_user_id;
        userPicker.listener = this;
        userPicker.show();
    }

    /**
     * The type picker reports to typeHandler, not to this activity. A subtask is never offered the
     * project type, so a project cannot end up nested under another task.
     */
    public void changeTypePressed(View view) {
        TaskTypePicker typePicker = new TaskTypePicker();
        typePicker.listener = typeHandler;
        if (editingTask.isSubtask()) {
            typePicker.showProjectType = false;
        } else {
            typePicker.showProjectType = true;
        }

        typePicker.show(getSupportFragmentManager(), "taskTypePicker");
    }

    /**
     * Sets the shared task again right before launch. The result handler then redraws from
     * editingTask.location_alert, which the picker is expected to change on this shared object.
     */
    public void changeLocationAlertPressed(View view) {
        Intent intent = new Intent(this, LocationAlertPicker.class);
        EditedTask.getInstance().task = editingTask;
        startActivityForResult(intent, EDIT_LOCATION_REQUEST);
    }

    /**
     * Opens with the current completion date, which may be null. onDateTimeSet ignores a null
     * result.
     */
    public void changeCompletedPressed(View view) {
        DateTimePickerFragment newFragment = new DateTimePickerFragment();
        newFragment.date = editingTask.completion_date;
        newFragment.listener = this;
        newFragment.show(getSupportFragmentManager(), "dateTimePicker");        
    }

    public void moveButtonPressed(View view) {
        TaskMoveTypePicker newPicker = new TaskMoveTypePicker();
        newPicker.task = editingTask;
        newPicker.listener = this;
        newPicker.show(getSupportFragmentManager(), "taskMoveTypePicker");        
    }
    
    /**
     * The dialog cannot be cancelled by tapping outside; an explicit Yes or No is required. For a
     * new, unsaved task, Yes just closes the editor, since there is nothing stored to delete.
     */
    public void deleteButtonPressed(View view) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle("Delete task");
        alertDialogBuilder.setMessage("Are you sure you want to delete the task \"" + editingTask.name + "\"?");
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setPositiveButton("Yes",new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // User clicked Yes and wants to delete the task.
                if (originalTask != null) {
                    TodoTask.deleteTask(originalTask);
                }
                finish();
            }
          });
        alertDialogBuilder.setNegativeButton("No",new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int id) {
              // User cancelled the deletion so do nothing
              dialog.cancel();
            }
          });
 
        // create an alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }
    
    public void performActionPressed(View view) {
        switch(editingTask.task_type) {
            default: {
                // Do nothing since these have no action
            }
            break;

            case 2: { // call
                ArrayList<String> numbers = TodoTaskTypeHelper.parseItemsFromTaskType(editingTask.type_data);

                if ((numbers == null) || (numbers.isEmpty())) {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                    alertDialogBuilder.setTitle("No Numbers Found");
                    alertDialogBuilder.setMessage("No phone numbers were found to call associated with this task.");
                    alertDialogBuilder.setCancelable(true);
                    alertDialogBuilder.setPositiveButton("Close", null);

                    // create an alert dialog
                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                } else {
                    APItemPicker newPicker = new APItemPicker();
                    newPicker.items = numbers;
                    newPicker.listener = this;
                    newPicker.title = getString(R.string.select_phone_number);
                    // pickerId is set to the same value as the case label, and
                    // apItemPickerItemPicked switches on that value.
                    newPicker.pickerId = 2;
                    newPicker.show(getSupportFragmentManager(), "phoneNumberPicker");
                }
            }
            break;
                
            case 3: { // SMS
                ArrayList<String> numbers = TodoTaskTypeHelper.parseItemsFromTaskType(editingTask.type_data);
                
                if ((numbers == null) || (numbers.isEmpty())) {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                    alertDialogBuilder.setTitle("No Numbers Found");
                    alertDialogBuilder.setMessage("No phone numbers were found to send a message associated with this task.");
                    alertDialogBuilder.setCancelable(true);
                    alertDialogBuilder.setPositiveButton("Close", null);

                    // create an alert dialog
                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                } else {
                    APItemPicker newPicker = new APItemPicker();
                    newPicker.items = numbers;
                    newPicker.listener = this;
                    newPicker.title = getString(R.string.select_phone_number);
                    newPicker.pickerId = 3;
                    newPicker.show(getSupportFragmentManager(), "phoneNumberPicker");
                }                
            }
            break;
                
            case 4: { // email
                ArrayList<String> emails = TodoTaskTypeHelper.parseItemsFromTaskType(editingTask.type_data);
                
                if ((emails == null) || (emails.isEmpty())) {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                    alertDialogBuilder.setTitle("No Email Addresses Found");
                    alertDialogBuilder.setMessage("No email addresses were found to associated with this task.");
                    alertDialogBuilder.setCancelable(true);
                    alertDialogBuilder.setPositiveButton("Close", null);

                    // create an alert dialog
                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                } else {
                    APItemPicker newPicker = new APItemPicker();
                    newPicker.items = emails;
                    newPicker.listener = this;
                    newPicker.title = getString(R.string.select_email_address);
                    newPicker.pickerId = 4;
                    newPicker.show(getSupportFragmentManager(), "emailAddressPicker");
                }                
            }
            break;
                
            case 5: { // location
                ArrayList<String> locations = TodoTaskTypeHelper.parseItemsFromTaskType(editingTask.type_data);
                
                if ((locations == null) || (locations.isEmpty())) {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                    alertDialogBuilder.setTitle("No Addresses Found");
                    alertDialogBuilder.setMessage("No addresses were found to display associated with this task.");
                    alertDialogBuilder.setCancelable(true);
                    alertDialogBuilder.setPositiveButton("Close", null);

                    // create an alert dialog
                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                } else {
                    APItemPicker newPicker = new APItemPicker();
                    newPicker.items = locations;
                    newPicker.listener = this;
                    newPicker.title = getString(R.string.select_physical_address);
                    newPicker.pickerId = 5;
                    newPicker.show(getSupportFragmentManager(), "addressPicker");
                }                
            }
            break;
            
            case 6: { // URL
                ArrayList<String> sites = TodoTaskTypeHelper.parseItemsFromTaskType(editingTask.type_data);
                
                if ((sites == null) || (sites.isEmpty())) {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                    alertDialogBuilder.setTitle("No Web Addresses Found");
                    alertDialogBuilder.setMessage("No web addresses were found to display associated with this task.");
                    alertDialogBuilder.setCancelable(true);
                    alertDialogBuilder.setPositiveButton("Close", null);

                    // create an alert dialog
                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                } else {
                    APItemPicker newPicker = new APItemPicker();
                    newPicker.items = sites;
                    newPicker.listener = this;
                    newPicker.title = getString(R.string.select_url_address);
                    newPicker.pickerId = 6;
                    newPicker.show(getSupportFragmentManager(), "sitePicker");
                }                
            }
            break;
        }
    }

    /**
     * Each item is read as text up to the first colon followed by the value. For example, "work:
     * 12345" yields "12345". An item with no colon gives indexOf -1, so substring(0) keeps the
     * whole item. An empty value after trimming launches nothing.
     */
    public void apItemPickerItemPicked(int pickerId, int index, ArrayList<String> items) {
        switch (pickerId) {
            default: {
                // Do nothing since there's no action to perform
            }
            break;
            
            case 2: { // call
                String line = items.get(index);
                int colonIndex = line.indexOf(":");
                String lineData = line.substring(colonIndex + 1).trim();
            
                if (lineData.length() > 0) {
                    // ACTION_CALL dials immediately rather than opening the dialer, and this case
                    // has no ActivityNotFoundException handler, unlike the email and map cases.
                    Intent callIntent = new Intent(Intent.ACTION_CALL);
                    callIntent.setData(Uri.parse("tel:" + lineData));
                    startActivity(callIntent);
                }                
            }
            break;
                
            case 3: { // SMS
                String line = items.get(index);
                int colonIndex = line.indexOf(":");
                String lineData = line.substring(colonIndex + 1).trim();
            
                if (lineData.length() > 0) {
                    // Opens a messaging app through an sms: URI with the picked number. No message
                    // body is attached.
                    Intent smsIntent = new Intent(Intent.ACTION_VIEW);
                    smsIntent.setData(Uri.parse("sms:" + lineData));
                    startActivity(smsIntent);
                }                
            }
            break;
                
            case 4: { // email
                String line = items.get(index);
                int colonIndex = line.indexOf(":");
                String lineData = line.substring(colonIndex + 1).trim();
            
                if (lineData.length() > 0) {
                    // The address is passed in EXTRA_EMAIL as a one-element array, as that extra
                    // expects. A missing mail app gives a toast, and any other exception is only
                    // printed.
                    Intent emailIntent = new Intent(Intent.ACTION_SEND);
                    emailIntent.setType("plain/text");
                    emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{ lineData });
                    try {
                        startActivity(Intent.createChooser(emailIntent, "Send mail..."));
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(TaskEditor.this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        System.out.println(e);
                    }
                }                
            }
            break;
                
            case 5: { // location
                String line = items.get(index);
                int colonIndex = line.indexOf(":");
                String lineData = line.substring(colonIndex + 1).trim();
            
                if (lineData.length() > 0) {                
                    try {
                        Intent mapIntent = new Intent(Intent.ACTION_VIEW);
                        // The value is URI-encoded and passed as a map search query, with zoom
                        // level 15.
                        mapIntent.setData(Uri.parse(String.format("geo: 0,0?z=15&q=%s", Uri.encode(lineData))));
                        startActivity(mapIntent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(TaskEditor.this, "There are no map clients installed.", Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        System.out.println(e);
                    }
                }
            }
            break;
            
            case 6: { // URL
                String line = items.get(index);
                int colonIndex = line.indexOf(":");
                String lineData = line.substring(colonIndex + 1).trim();
                
                if (lineData.length() > 0) {
                    // The value is parsed as the full URI, so it must already include its scheme.
                    // A failed launch gives a toast.
                    Intent urlIntent = new Intent(Intent.ACTION_VIEW);
                    urlIntent.setData(Uri.parse(lineData));
                    try {
                        startActivity(urlIntent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(TaskEditor.this, "Unable to open this web address.", Toast.LENGTH_SHORT).show();
                    }
                }                
            }
            break;
        }
    }
    
    /**
     * Shows a cancellable notice naming the feature. The Close handler does nothing beyond
     * dismissing the dialog.
     */
    public void showNotImplemented(String featureName) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle("Feature not implemented");
        alertDialogBuilder.setMessage("The feature \"" + featureName + "\" has not yet been implemented but will be coming soon.");
        alertDialogBuilder.setCancelable(true);
        alertDialogBuilder.setPositiveButton("Close", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                return;
            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }
    
    /**
     * Holds the resource id of the date button that last opened a picker. The date callbacks act
     * only for the due-date or start-date ids, so with the default 0 they change nothing.
     */
    private int dateTargetId;
    
    // PriorityPicker.OnPriorityPickedListener
    public void onPriorityPicked(int priority) {
        if (editingTask.isProject()) {
            editingTask.project_priority = priority;
        } else {
            editingTask.priority = priority;
        }

        Button priorityButton = (Button)findViewById(R.id.task_priority);
        switch (priority) {
            case 1: {
                priorityButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.edit_priority_low, 0, 0, 0);
                priorityButton.setText(R.string.task_priority_low);
            }
            break;

            case 2: {
                priorityButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.edit_priority_medium, 0, 0, 0);
                priorityButton.setText(R.string.task_priority_medium);
            }
            break;

            case 3: {
                priorityButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.edit_priority_high, 0, 0, 0);
                priorityButton.setText(R.string.task_priority_high);
            }
            break;

            default:
            case 0 : {
                priorityButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.edit_priority_none, 0, 0, 0);
                priorityButton.setText(R.string.task_priority_none);
            }
        }
    }

    // ListPicker.OnListPickedListener
    public void onListPicked(TodoList list) {
        listChanged = true;
        editingTask.list_id = list.list_id;
        
        Button listButton = (Button) findViewById(R.id.edit_task_list);
        
        listButton.setText(list.name);
        if (list == TodoListInbox.sharedInstance()) {
            Drawable img = getResources().getDrawable(R.drawable.list_type_inbox);
            listButton.setCompoundDrawablesWithIntrinsicBounds(img, null, null, null);
        } else {
            int userCount = TodoUser.userCountForList(list);
            int resourceId;
            if (userCount > 0) {
                resourceId = R.drawable.list_type_normal_shared;
            } else {
                resourceId = R.drawable.list_type_normal;
            }

            TodoListDrawable listDrawable = TodoListDrawable.makeTodoListDrawable(TodoProApp.getContext().getResources(), resourceId);
            listDrawable.setColor(ColorFactory.INSTANCE.parse(list.color));
            listButton.setCompoundDrawablesWithIntrinsicBounds(listDrawable, null, null, null);
        }
    }

    // UserPicker.UserPickerListener
    public void onUserPicked(TodoUser user) {
        if (user != null) {
            TextView assignmentName   = (TextView) findViewById(R.id.assignment_name);
            ImageView assignmentImage = (ImageView) findViewById(R.id.assignment_icon);

            if (user == TodoUserUnassigned.sharedInstance()) {
                editingTask.assigned_user_id = null;
                assignmentName.setText("Unassigned");
                assignmentImage.setImageResource(R.drawable.unknown_user);
            } else {
                editingTask.assigned_user_id = user.user_id;
                assignmentName.setText(user.name);
                
                Bitmap bmp = IconCacheHandler.getCachedImage(user.user_id);
                if (bmp != null) {
                    assignmentImage.setImageBitmap(bmp);
                } else {
                    assignmentImage.setImageResource(R.drawable.unknown_user);
                }
            }
        }
    }

    // CalendarPicker.OnDatePickedListener
    public void onNoDatePicked() {
        dateChanged = true;
        if (dateTargetId == R.id.task_due_date) {
            if (editingTask.isProject()) {
                editingTask.project_due_date = null;
                editingTask.setHasDueTime(false);
            } else {
                editingTask.due_date = null;
                editingTask.setHasDueTime(false);
            }

            Button dateButton = (Button) findViewById(R.id.task_due_date);
            Button timeButton = (Button) findViewById(R.id.task_due_time);

            dateButton.setText(R.string.no_due_date_hint);
            timeButton.setText(R.string.no_due_time_hint);
        } else if (dateTargetId == R.id.task_start_date) {
            if (editingTask.isProject()) {
                editingTask.project_start_date = null;
            } else {
                editingTask.start_date = null;
            }

            Button dateButton = (Button) findViewById(R.id.task_start_date);
            dateButton.setText(R.string.no_start_date_hint);
        }
    }

    // CalendarPicker.OnDatePickedListener
    public void onDatePicked(Date pickedDate) {
        dateChanged = true;
        Date date = APDate.normalizeDate(pickedDate);
        
        if (date != null) {
            if (dateTargetId == R.id.task_due_date) {
                if (editingTask.isProject()) {
                    if (editingTask.hasProjectDueTime() == true) {
                        editingTask.project_due_date = APDate.setTimeOnDate(date, editingTask.project_due_date);
                    } else {
                        editingTask.project_due_date = APDate.normalizeDate(date);
                    }
                } else {
                    if (editingTask.hasDueTime() == true) {
                        editingTask.due_date = APDate.setTimeOnDate(date, editingTask.due_date);
                    } else {
                        editingTask.due_date = APDate.normalizeDate(date);
                    }
                }
                
                DateFormat df = DateFormat.getDateInstance();
    
                Button dateButton = (Button) findViewById(R.id.task_due_date);
                dateButton.setText(df.format(date));
            } else if (dateTargetId == R.id.task_start_date) {
                if (editingTask.isProject()) {
                    editingTask.project_start_date = APDate.normalizeDate(date);
                } else {
                    editingTask.start_date = APDate.normalizeDate(date);
                }
                
                DateFormat df = DateFormat.getDateInstance();
                
                Button dateButton = (Button) findViewById(R.id.task_start_date);
                dateButton.setText(df.format(date));
            }
        }
    }

    /**
     * Removes the due time. An existing due date is normalized, and a missing one stays missing.
     * The flag is then cleared, so the date button keeps its text and only the time button returns
     * to the hint.
     */
    public void onNoTimeSet() {
        dateChanged = true;
        if (editingTask.isProject()) {
            if (editingTask.project_due_date != null) {
                editingTask.project_due_date = APDate.normalizeDate(editingTask.project_due_date);
            }
            editingTask.setHasDueTime(false);
        } else {
            if (editingTask.due_date != null) {
                editingTask.due_date = APDate.normalizeDate(editingTask.due_date);
            }
            editingTask.setHasDueTime(false);
        }

        Button timeButton = (Button) findViewById(R.id.task_due_time);
        timeButton.setText(R.string.no_due_time_hint);
    }

    // TimePickerFragment.OnTimeSetListener
    public void onTimeSet(int hour, int minute) {
        dateChanged = true;
        // Use the current date and just change the time value if there is not currently a valid date
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);

        Date date = c.getTime();
        Date newDueDate = null;
        
        if (date != null) {
            EditedTask editedTask = EditedTask.getInstance();
            Boolean addNotification = false;
            // A default alert is added only when this is the first time a due time is set, nothing
            // is stored for the task, and no pending list exists yet. Changing an existing time
            // never adds a second alert.
            if (editingTask.hasDueTime() == false) {
                int curNotificationCount = TodoNotification.notificationCountForTaskID(editingTask.task_id);
                if ((curNotificationCount == 0) && (editedTask.notifications == null)) {
                    addNotification = true;
                }
            }

            if (editingTask.isProject()) {
                if (editingTask.project_due_date == null) {
                    newDueDate = new Date();
                    editingTask.project_due_date = newDueDate;
                }
                editingTask.project_due_date = APDate.setTimeOnDate(editingTask.project_due_date, date);
                editingTask.setHasDueTime(true);
            } else {
                if (editingTask.due_date == null) {
                    newDueDate = new Date();
                    editingTask.due_date = newDueDate;
                }
                editingTask.due_date = APDate.setTimeOnDate(editingTask.due_date, date);
                editingTask.setHasDueTime(true);
            }

            if (addNotification == true) {
                if (editedTask.notifications == null) {
                    editedTask.notifications = new ArrayList<TodoNotification>();
                }

                // The preferences hold strings. "1" is the fallback interval, which becomes the
                // offset in seconds, and a non-numeric value makes parseLong throw
                // NumberFormatException. For example, "900" with a 09:00 due date gives a trigger
                // at 08:45. An offset of 0 adds no notification, but it leaves an empty pending
                // list in place.
                SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(TodoProApp.getContext());
                String defaultSoundName = sharedPref.getString("DefaultAlertSound", "flute");
                String defaultOffset = sharedPref.getString("DefaultAlertInterval", "1");
                long triggerOffset = Long.parseLong(defaultOffset);

                if (triggerOffset > 0) {
                    TodoNotification newNotification = new TodoNotification();
                    newNotification.sound_name = defaultSoundName;
                    newNotification.trigger_offset = triggerOffset;
                    if (editingTask.due_date != null) {
                        // The trigger time is computed from due_date, which is the field written
                        // above for plain tasks.
                        long newTriggerDateValue = editingTask.due_date.getTime() - (triggerOffset * 1000);
                        newNotification.trigger_date = new Date(newTriggerDateValue);
                    }
                    // The notification is marked dirty and kept only in the pending list.
                    // saveAllChanges stores it once the task is saved.
                    newNotification.dirty = true;
                    
                    // Now add the notification to the list in the edited task
                    editedTask.notifications.add(newNotification);
                    
                    Button alertsButton = (Button) findViewById(R.id.task_alerts);
                    int notificationCount = editedTask.notifications.size();
                    
                    if (notificationCount > 1) {
                        alertsButton.setText(String.format(getString(R.string.multiple_alerts_format), notificationCount));
                    } else if (notificationCount == 1) {
                        alertsButton.setText(R.string.one_alert_label);
                    } else {
                        alertsButton.setText(R.string.no_alerts_hint);
                    }
                }
            }

            DateFormat df = DateFormat.getTimeInstance(DateFormat.SHORT);

            Button timeButton = (Button) findViewById(R.id.task_due_time);
            timeButton.setText(df.format(date));

            if (newDueDate != null) {
                DateFormat dateF = DateFormat.getDateInstance();
                Button dateButton = (Button) findViewById(R.id.task_due_date);
                dateButton.setText(dateF.format(newDueDate));
            }
        }
    }

    // DateTimePickerFragment.DateTimePickerListener
    public void onDateTimeSet(Date date) {
        if (date != null) {
            editingTask.completion_date = date;

            Button completionButton = (Button) findViewById(R.id.edit_task_completion);
            DateFormat df = DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.SHORT);
            completionButton.setText(df.format(editingTask.completion_date));
            completionButton.setVisibility(View.VISIBLE);
        }
    }

    // ContextPicker.ContextPickerListener
    public void onContextPicked(TodoContext todoContext) {
        if (todoContext == TodoContextNone.sharedInstance()) {
            editingTask.context_id = null;
        } else {
            editingTask.context_id = todoContext.context_id;
        }
        
        Button contextButton = (Button) findViewById(R.id.edit_task_context);
        if (editingTask.context_id != null) {
            TodoContext context = TodoContext.todoContextForContextId(editingTask.context_id);
            if (context != null) {
                contextButton.setText(context.name);
                contextButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.context_normal, 0, 0, 0);
            } else {
                contextButton.setText("No Context");
                contextButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.context_none, 0, 0, 0);
            }
        } else {
            contextButton.setText("No Context");
            contextButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.context_none, 0, 0, 0);
        }
    }

    // ContextPicker.ContextPickerListener
    public void onShowContextEditor() {
        Intent intent = new Intent(this, ContextEditor.class);
        startActivity(intent);
    }

    // TagPicker.TagPickerListener
    public void onTagsPicked(ArrayList<TodoTag> tags) {
        editingTask.tags = tags;
        
        Button tagsButton = (Button) findViewById(R.id.edit_task_tags);
        String tagString = TodoTag.tagStringForTags(editingTask.tags);
        if ((tagString != null) && (tagString.length() > 0)) {
            tagsButton.setText(tagString);
        } else {
            tagsButton.setText(R.string.task_tags_hint);
        }
    }

    public void onShowTagEditor() {
        Intent intent = new Intent(this, TagEditor.class);
        startActivity(intent);
    }

    // TaskMoveTypePicker.TaskMoveTypePickerListener
    public void onMoveTaskTypePicked(int taskType) {
        EditText editText = (EditText) findViewById(R.id.edit_task_name);
        String message = editText.getText().toString().trim();

        if (message.length() == 0) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setTitle("No Task Name");
            alertDialogBuilder.setMessage("You must provide a task name before you can move the task.");
            alertDialogBuilder.setCancelable(true);
            alertDialogBuilder.setPositiveButton("Close", null);
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        } else {
            if (taskType == 0) { // normal
                // Remove the parent, clear the recurrence, and save everything
                TodoTask parentTask = TodoTask.todoTaskForTaskId(editingTask.parent_id);
                editingTask.parent_id = null;
                editingTask.recurrence = 0;
                editingTask.advanced_recurrence = null;
                
                saveAllChanges();
                
                parentTask.dirty = true;
                TodoTask.updateTask(parentTask, false);

                // Move completed
                finish();                
            } else if (taskType == 1) { // project
                ProjectChecklistPicker newPicker = new ProjectChecklistPicker();
                newPicker.showChecklists = false;
                newPicker.listener = this;
                newPicker.show(getSupportFragmentManager(), "ProjectChecklistPicker");
            } else if (taskType == 7) { // checklist
                ProjectChecklistPicker newPicker = new ProjectChecklistPicker();
                newPicker.showChecklists = true;
                newPicker.listener = this;
                newPicker.show(getSupportFragmentManager(), "ProjectChecklistPicker");
            }
        }
    }

    // TaskTypeHandler.TaskTypeHandlerListener
    public void taskTypeChanged(int taskType) {
        updateTaskTypeUIComponents();
    }
    
    // ProjectChecklistPicker.ProjectChecklistPickerListener
    public void onProjectChecklistPicked(TodoTask task) {
        // Move the existing task to be under the specified project or convert the task into a taskito of the specified checklist
        TodoTask formerParent = null;
        if (editingTask.parent_id != null) {
            formerParent = TodoTask.todoTaskForTaskId(editingTask.parent_id);
        }
        
        if (task.isProject()) {
            if (editingTask.isProject()) {
                // A project can't be moved into another project
                return;
            } else {
                editingTask.parent_id = task.task_id;
                // The task takes the project's list as well as its id, so it moves lists together
                // with its parent.
                editingTask.list_id = task.list_id;

                // Now that we are adding a task to a project, set the recurrence to repeat with the parent
                if ((editingTask.recurrence == 0) ||
                    (editingTask.recurrence == 100))
                {
                    editingTask.recurrence = 9;
                    editingTask.advanced_recurrence = null;
                }
                
                // Inherit the parent's context if the task has none
                if (editingTask.context_id == null) {
                    editingTask.context_id = task.context_id;
                }
                
                // When moving tasks into a project, the editorTask changes aren't saved, so we need
                // to explicitly save them here.
                saveAllChanges();
            }
        } else if (task.isChecklist()) {
            if (editingTask.isChecklist() || editingTask.isProject()) {
                // Only plain tasks can become checklist items
                return;
            }
            // The checklist item copies only the name and any completion date. The name is taken
            // from editingTask.name, so text typed into the name field since the last save is not
            // used.
            TodoTaskito newTaskito = new TodoTaskito();
            newTaskito.name = editingTask.name;
            newTaskito.parent_id = task.task_id;
            
            if (editingTask.completion_date != null) {
                newTaskito.completion_date = editingTask.completion_date;
            }
            newTaskito.dirty = true;
            TodoTaskito.addTaskito(newTaskito, true);
            
            // Delete the original task as it has been moved to a taskito
            editingTask.dirty = true;
            // The original task is deleted after the item is added, which makes this move a
            // replace rather than a reparent.
            TodoTask.deleteTask(editingTask);
        } 

        // A task that was under a project before the move marks that project dirty and updates it,
        // whichever kind of target was chosen.
        if (formerParent != null) {
            formerParent.dirty = true;
            TodoTask.updateTask(formerParent, false);
        }

        // Exit with the move having been completed
        finish();                
    }

    /**
     * The type handler is asked first. Each remaining branch redraws one control from editingTask
     * or from EditedTask, and a result the handler claims is not also processed below.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // If the type handler handled this activity result, we're done
        if (typeHandler.handleActivityResult(requestCode, resultCode, data) == true) {
            // All done
        } else if (requestCode == PICK_REPEAT_REQUEST) {
            if (resultCode == RESULT_OK) {
                Button repeatButton = (Button) findViewById(R.id.edit_task_repeat);
                repeatButton.setText(TodoTask.localizedStringForRecurrence(this, editingTask.recurrence, editingTask.advanced_recurrence));
            }
        } else if (requestCode == EDIT_ALERTS_REQUEST) {
            if (resultCode == RESULT_OK) {
                // Refresh the view since changes may have been made
                EditedTask editedTask = EditedTask.getInstance();
                // The button is redrawn only when a pending notification list exists. With a null
                // list the stored count shown by onCreate stays.
                if (editedTask.notifications != null) {
                    Button alertsButton = (Button) findViewById(R.id.task_alerts);
                    int notificationCount = editedTask.notifications.size();
                    if (notificationCount > 1) {
                        alertsButton.setText(String.format(getString(R.string.multiple_alerts_format), notificationCount));
                    } else if (notificationCount == 1) {
                        alertsButton.setText(R.string.one_alert_label);
                    } else {
                        alertsButton.setText(R.string.no_alerts_hint);
                    }
                }
            }
        } else if (requestCode == EDIT_COMMENTS_REQUEST) {
            // resultCode contains the number of comments
            if (resultCode != editingTask.comment_count) {
                editingTask.comment_count = resultCode;
                // A task added during this session may still hold a null sync_id in memory.
                // Reloading it from storage copies the stored sync_id onto editingTask.
                if (editingTask.sync_id == null) {
                    // When we created the task, it's likely that we did not update the syncID, so do that now!
                    TodoTask tmpTask = TodoTask.todoTaskForTaskId(editingTask.task_id);
                    if ((tmpTask != null) && (tmpTask.sync_id != null)) {
                        editingTask.sync_id = tmpTask.sync_id;
                    }
                }

                Button commentButton = (Button) findViewById(R.id.edit_task_comments);

                if (editingTask.comment_count > 0) {
                    if (editingTask.comment_count == 1) {
                        commentButton.setText(R.string.task_comments_one);
                    } else {
                        commentButton.setText(String.format(getString(R.string.task_comments_format), editingTask.comment_count));
                    }
                } else {
                    commentButton.setText(R.string.task_comments_hint);
                }
            }
        } else if (requestCode == EDIT_LOCATION_REQUEST) {
            if (resultCode == RESULT_OK) {
                // Refresh the location alert button
                EditedTask.getInstance();
                
                // Redrawn with the same parsing rules as onCreate, reading the location_alert that
                // the picker set on the shared task.
                Button locationAlertButton = (Button) findViewById(R.id.edit_task_location_alert);

                if (editingTask.location_alert == null) {
                    locationAlertButton.setText(R.string.no_location_alert);
                } else {
                    LocationAlert locAlert = LocationAlert.alertFromString(editingTask.location_alert);
                    if (locAlert != null) {
                        locationAlertButton.setText(locAlert.address);
                    } else {
                        locationAlertButton.setText(R.string.no_location_alert);
                    }
                }
            }
        } else if (requestCode == EDIT_NOTE_REQUEST) {
            if (resultCode == RESULT_OK) {
                // The edited note comes back in the same extra key the editor was launched with. A
                // null note clears the text view.
                String newNote = data.getStringExtra("com.wellerix.todopro.NOTE_EDITOR_NOTE");
                editingTask.note = newNote;
                
                TextView taskNote = (TextView) findViewById(R.id.edit_task_note);
                if (editingTask.note == null) {
                    taskNote.setText("");
                } else {
                    taskNote.setText(editingTask.note);
                }
            }
        }
    }

    // Fetch all of the data from the UI elements and store it back into the editingTask object
    public void saveAllChanges() {
        EditText editText = (EditText) findViewById(R.id.edit_task_name);
        String message = editText.getText().toString().trim();
        EditedTask editedTask = EditedTask.getInstance();

        // Update the name if one was entered
        if (message.length() > 0) {
            editingTask.name = message;
        }

        // Always mark the task as dirty so it gets synced
        editingTask.dirty = true;

        // Store the note
        TextView taskNote = (TextView) findViewById(R.id.edit_task_note);
        // The note is always taken from the view's text, so an empty view stores "" rather than
        // null.
        String note = taskNote.getText().toString();
        editingTask.note = note;        

        if (originalTask == null) {
            if (TodoTask.addTask(editingTask, true) == true) {
                setResult(RESULT_OK);
                // Save any notifications that were created for the new task
                if (editedTask.notifications != null) {
                    TodoNotification.saveNotificationsForTask(editingTask, editedTask.notifications, dateChanged);
                }
            }
        } else {
            if (TodoTask.updateTask(editingTask, true) == true) {
                setResult(RESULT_OK);

                // Only a stored task can change type here. A former project becoming a checklist
                // turns its children into checklist items, and becoming anything else detaches
                // them. A former checklist converts its items into subtasks, with the flag true
                // only when the task is now a project.
                if (editingTask.task_type != originalTaskType) {
                    if (originalTaskType == 1) { // was a project
                        if (editingTask.isChecklist()) {
                            TodoTask.convertChildrenToTaskitos(editingTask);
                        } else {
                            // Since the parent is no longer a project, we need to walk all of the subtasks and set their parent to be nil
                            TodoTask.removeChildTasksFromParent(editingTask, true);
                        }
                    } else if (originalTaskType == 7) { // was a checklist
                        if (editingTask.isProject()) {
                            TodoTask.convertTaskitosToSubtasks(editingTask, true);
                        } else {
                            TodoTask.convertTaskitosToSubtasks(editingTask, false);
                        }
                    }
                }

                if (editingTask.isProject()) {
                    // If the list has changed, update all of the children tasks to have the same list
                    if (listChanged) {
                        TodoTask.updateChildTasksList(editingTask, true);
                    }
                }

                // Pending notifications are saved along with dateChanged. Without a pending list,
                // a changed date still updates the task's stored notifications.
                if (editedTask.notifications != null) {
                    TodoNotification.saveNotificationsForTask(editingTask, editedTask.notifications, dateChanged);
                } else if (dateChanged) {
                    // Update the existing notifications for the changed date
                    TodoNotification.updateNotificationsForTask(editingTask, null);
                }
            }
        }
    }

    /**
     * Refuses to save with a blank name. Otherwise it saves and closes, and it closes even if the
     * add or update returned false.
     */
    public void doneButtonPressed(View view) {
        EditText editText = (EditText) findViewById(R.id.edit_task_name);
        String message = editText.getText().toString().trim();
        
        if (message.length() == 0) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setTitle("No Task Name");
            alertDialogBuilder.setMessage("You must provide a task name before the task can be saved.");
            alertDialogBuilder.setCancelable(true);
            alertDialogBuilder.setPositiveButton("Close",null);
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        } else {        
            // User clicked the done button -- save the edit
            saveAllChanges();
            finish();
        }
    }

    /**
     * Closes without calling saveAllChanges, so nothing is written to storage. The in-memory
     * changes remain on the shared editingTask object.
     */
    public void cancelButtonPressed(View view) {
        // User clicked the cancel button -- cancel the edit
        finish();
    }
}
