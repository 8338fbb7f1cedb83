package com.wellerix.todopro.ui.taskaddedit;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.wellerix.todopro.R;
import com.wellerix.todopro.TodoWidget;
import com.wellerix.todopro.data.model.Notification;
import com.wellerix.todopro.data.model.TodoList;
import com.wellerix.todopro.data.model.TodoTask;
import com.wellerix.todopro.data.model.TodoTaskito;
import com.wellerix.todopro.data.model.User;
import com.wellerix.todopro.data.model.attributes.LocationAlert;
import com.wellerix.todopro.data.model.attributes.Tag;
import com.wellerix.todopro.ui.base.BaseActivity;
import com.wellerix.todopro.ui.signin.pay.PayCheckActivity;
import com.wellerix.todopro.ui.taskaddedit.attributes.AddCommentActivity;
import com.wellerix.todopro.ui.taskaddedit.attributes.AddTagActivity;
import com.wellerix.todopro.ui.taskaddedit.attributes.AssignActivity;
import com.wellerix.todopro.ui.taskaddedit.attributes.DatePickerActivity;
import com.wellerix.todopro.ui.taskaddedit.attributes.LocationAlertPicker;
import com.wellerix.todopro.ui.taskaddedit.attributes.LocationPicker;
import com.wellerix.todopro.ui.taskaddedit.attributes.NoteActivity;
import com.wellerix.todopro.ui.taskaddedit.attributes.PriorityDialogActivity;
import com.wellerix.todopro.ui.taskaddedit.attributes.ReminderOffsetDialogActivity;
import com.wellerix.todopro.ui.taskaddedit.attributes.RepeatPicker;
import com.wellerix.todopro.ui.taskaddedit.attributes.RichNoteActivity;
import com.wellerix.todopro.ui.taskaddedit.attributes.SelectListActivity;
import com.wellerix.todopro.ui.taskaddedit.attributes.TextInputDialogActivity;
import com.wellerix.todopro.ui.taskaddedit.attributes.UrlDialogActivity;
import com.wellerix.todopro.util.ColorFactory;
import com.wellerix.todopro.util.Constants;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Edits one task. Every picker result is written to the database at once, as the bulk actions
 * do; the name is written when the screen is left. Result codes for the callers: RESULT_OK after a
 * change, 10 when a task was deleted, 17 when a project or checklist was deleted, 18 when the
 * list picker reports the list is no longer shared, 20 when the task's list no longer exists.
 */
public class TaskEditActivity extends BaseActivity implements View.OnClickListener {

    private static final int RC_DUE = 1, RC_START = 2, RC_COMPLETION = 3, RC_REPEAT = 4, RC_REMINDER = 5,
            RC_PRIORITY = 6, RC_NOTE = 7, RC_TAGS = 8, RC_LIST = 9, RC_ASSIGN = 10, RC_PHONE = 11,
            RC_URL = 12, RC_CONTACT = 13, RC_LOCATION = 14, RC_LOCATION_ALERT = 15, RC_COMMENTS = 16;
    private static final String UNFILED = "9F6338F5-94C7-4B04-8E24-8F829UNFILED";

    protected TodoTask task;
    private String color;
    private EditText nameField;
    private boolean changed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        task = TodoTask.todoTaskForTaskId(getIntent().getStringExtra(Constants.EXTRA_TASK_ID));
        if (task == null) {
            finish();
            return;
        }
        // A list that was removed meanwhile sends the callers' "list deleted" code.
        if (task.list_id != null && !task.list_id.equals(UNFILED) && TodoList.Companion.getCountListID(task.list_id) == 0) {
            setResult(20);
            finish();
            return;
        }
        setContentView(R.layout.activity_task_edit);
        color = getIntent().getStringExtra("list_color");
        if (color == null) {
            color = TodoList.Companion.getList(task.list_id).getColor();
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(ColorFactory.INSTANCE.parse(color));
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.edit_task);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        nameField = findViewById(R.id.edit_task_name);
        nameField.setText(task.name);
        int[] rows = {R.id.edit_task_due_date, R.id.edit_task_due_time, R.id.edit_task_start_date, R.id.edit_task_completion,
                R.id.edit_task_repeat, R.id.edit_task_alerts, R.id.edit_task_priority, R.id.edit_task_note, R.id.edit_task_tags,
                R.id.edit_task_list, R.id.edit_task_assign, R.id.edit_task_type, R.id.edit_task_location_alert,
                R.id.edit_task_comments, R.id.edit_task_delete, R.id.edit_task_complete, R.id.edit_task_star};
        for (int id : rows) {
            findViewById(id).setOnClickListener(this);
        }
        if (isOnboarding()) {
            findViewById(R.id.edit_task_assign).setVisibility(View.GONE);
            findViewById(R.id.edit_task_comments).setVisibility(View.GONE);
        }
        showTask();
    }

    /**
     * The onboarding form has no account yet, so it leaves out the server-backed rows.
     */
    protected boolean isOnboarding() {
        return false;
    }

    private boolean usesProjectFields() {
        return task.isProject() || task.isChecklist();
    }

    private Date dueDate() {
        return usesProjectFields() ? task.project_due_date : task.due_date;
    }

    private Date startDate() {
        return usesProjectFields() ? task.project_start_date : task.start_date;
    }

    private boolean hasTime() {
        return usesProjectFields() ? task.hasProjectDueTime() : task.hasDueTime();
    }

    private void setRow(int id, int label, String value) {
        ((TextView) findViewById(id)).setText(getString(label) + ": " + (value == null || value.isEmpty() ? getString(R.string.none) : value));
    }

    private String day(Date d) {
        return d == null ? null : DateFormat.getDateInstance(DateFormat.MEDIUM).format(d);
    }

    /**
     * Shows every attribute of the task as it is stored.
     */
    private void showTask() {
        ((CheckBox) findViewById(R.id.edit_task_complete)).setChecked(task.isComplete());
        ((CheckBox) findViewById(R.id.edit_task_star)).setChecked(usesProjectFields() ? task.project_starred : task.starred);
        setRow(R.id.edit_task_due_date, R.string.due_date, day(dueDate()));
        setRow(R.id.edit_task_due_time, R.string.label_due_time, dueDate() != null && hasTime()
                ? DateFormat.getTimeInstance(DateFormat.SHORT).format(dueDate()) : null);
        setRow(R.id.edit_task_start_date, R.string.start_date, day(startDate()));
        setRow(R.id.edit_task_completion, R.string.completed_date, day(task.completion_date));
        findViewById(R.id.edit_task_completion).setVisibility(task.isComplete() ? View.VISIBLE : View.GONE);
        setRow(R.id.edit_task_repeat, R.string.repeat, task.recurrence == 0 ? null
                : TodoTask.localizedStringForRecurrence(this, task.recurrence, task.advanced_recurrence));
        StringBuilder alerts = new StringBuilder();
        for (Notification n : reminders()) {
            alerts.append(alerts.length() > 0 ? ", " : "").append(Notification.Companion.getLocalizedTextForOffset(n.getTrigger_offset()));
        }
        setRow(R.id.edit_task_alerts, R.string.label_reminder, alerts.toString());
        setRow(R.id.edit_task_priority, R.string.label_priority,
                getResources().getStringArray(R.array.priority_names)[usesProjectFields() ? task.project_priority : task.priority]);
        setRow(R.id.edit_task_note, R.string.label_note_name, task.note == null ? null : Html.fromHtml(task.note).toString().trim());
        setRow(R.id.edit_task_tags, R.string.tags, Tag.Companion.tagStringForTask(task));
        setRow(R.id.edit_task_list, R.string.label_list, TodoList.Companion.getList(task.list_id).getName());
        User user = User.Companion.fromId(task.assigned_user_id);
        setRow(R.id.edit_task_assign, R.string.label_user_assigment, user == null ? null : user.getName());
        setRow(R.id.edit_task_type, R.string.label_task_action, actionText());
        LocationAlert alert = LocationAlert.alertFromString(task.location_alert);
        setRow(R.id.edit_task_location_alert, R.string.label_location_alert, alert == null ? null
                : getString(alert.departing ? R.string.label_leaving : R.string.label_arriving) + " " + alert.address);
        setRow(R.id.edit_task_comments, R.string.comments, String.valueOf(task.comment_count));
    }

    private ArrayList<Notification> reminders() {
        ArrayList<Notification> list = Notification.Companion.notificationsForTask(task.task_id);
        return list == null ? new ArrayList<Notification>() : list;
    }

    /**
     * The value of the action, read from the first line of type_data after its key.
     */
    private String actionText() {
        String data = task.type_data;
        if (data == null) return null;
        for (String key : new String[]{"url:", "location:", "contact:"}) {
            int i = data.indexOf(key);
            if (i > 0) return data.substring(i + key.length()).split("\n")[0].trim();
        }
        return null;
    }

    /**
     * Marks the task for upload and writes it; a subtask also re-saves its parent.
     */
    private void save() {
        task.pushToServer = true;
        TodoTask.updateTask(task, task.parent_id != null);
        changed = true;
        TodoWidget.sendRefreshBroadcast(this);
        showTask();
    }

    /**
     * Re-reads the task after a picker that writes the row itself, keeping the name being typed.
     */
    private void reload() {
        TodoTask stored = TodoTask.todoTaskForTaskId(task.task_id);
        if (stored != null) {
            task = stored;
        }
        changed = true;
        TodoWidget.sendRefreshBroadcast(this);
        showTask();
    }

    private void pickDate(int requestCode, int title, Date selected, boolean isStart, boolean isCompletion) {
        Intent i = new Intent(this, DatePickerActivity.class);
        i.putExtra(Constants.EXTRA_TITLE, getString(title));
        i.putExtra(Constants.EXTRA_ISSTART_DATE, isStart);
        i.putExtra(Constants.EXTRA_ISCOMP_DATE, isCompletion);
        if (selected != null) i.putExtra(Constants.EXTRA_SELECTED_DATE, selected);
        if (isStart && dueDate() != null) i.putExtra(Constants.EXTRA_DUE_DATE, dueDate());
        startActivityForResult(i, requestCode);
    }

    private void start(Class<?> screen, int requestCode, String key, String value) {
        Intent i = new Intent(this, screen);
        if (key != null) i.putExtra(key, value);
        startActivityForResult(i, requestCode);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.edit_task_due_date) {
            pickDate(RC_DUE, R.string.due_date, dueDate(), false, false);
        } else if (id == R.id.edit_task_start_date) {
            pickDate(RC_START, R.string.start_date, startDate(), true, false);
        } else if (id == R.id.edit_task_completion) {
            pickDate(RC_COMPLETION, R.string.completed_date, task.completion_date, false, true);
        } else if (id == R.id.edit_task_due_time) {
            pickTime();
        } else if (id == R.id.edit_task_repeat) {
            Intent i = new Intent(this, RepeatPicker.class);
            i.putExtra(RepeatPicker.KEY_RECURRENCE, task.recurrence);
            i.putExtra(RepeatPicker.KEY_ADVANCED_RECURRENCE, task.advanced_recurrence);
            startActivityForResult(i, RC_REPEAT);
        } else if (id == R.id.edit_task_alerts) {
            ArrayList<String> used = new ArrayList<>();
            for (Notification n : reminders()) used.add(n.getIntervalName());
            Intent i = new Intent(this, ReminderOffsetDialogActivity.class);
            i.putStringArrayListExtra(ReminderOffsetDialogActivity.KEY_EXCLUDED_NAMES, used);
            startActivityForResult(i, RC_REMINDER);
        } else if (id == R.id.edit_task_priority) {
            start(PriorityDialogActivity.class, RC_PRIORITY, null, null);
        } else if (id == R.id.edit_task_note) {
            boolean html = task.note != null && task.note.matches("(?s).*<[a-zA-Z][^>]*>.*");
            start(html ? RichNoteActivity.class : NoteActivity.class, RC_NOTE, NoteActivity.KEY_NOTE_VALUE, task.note);
        } else if (id == R.id.edit_task_tags) {
            // Tags and assignment are paid features, as in the bulk actions.
            if (PayCheckActivity.showWhatsNeeded(this, true, 3)) return;
            ArrayList<String> ids = new ArrayList<>();
            ids.add(task.task_id);
            Intent i = new Intent(this, AddTagActivity.class);
            i.putExtra("color", color);
            i.putStringArrayListExtra("task_ids", ids);
            startActivityForResult(i, RC_TAGS);
        } else if (id == R.id.edit_task_list) {
            start(SelectListActivity.class, RC_LIST, "task_id", task.task_id);
        } else if (id == R.id.edit_task_assign) {
            if (PayCheckActivity.showWhatsNeeded(this, true, 1)) return;
            Intent i = new Intent(this, AssignActivity.class);
            i.putExtra("assigned", task.assigned_user_id != null);
            i.putExtra("userAssigned", task.assigned_user_id);
            i.putExtra(Constants.EXTRA_LIST_ID, task.list_id);
            startActivityForResult(i, RC_ASSIGN);
        } else if (id == R.id.edit_task_type) {
            pickAction();
        } else if (id == R.id.edit_task_location_alert) {
            start(LocationAlertPicker.class, RC_LOCATION_ALERT, LocationAlertPicker.KEY_LOCATION_ALERT, task.location_alert);
        } else if (id == R.id.edit_task_comments) {
            Intent i = new Intent(this, AddCommentActivity.class);
            i.putExtra("task_id", task.task_id);
            i.putExtra("color", color);
            startActivityForResult(i, RC_COMMENTS);
        } else if (id == R.id.edit_task_star) {
            if (usesProjectFields()) task.project_starred = ((CheckBox) v).isChecked();
            else task.starred = ((CheckBox) v).isChecked();
            save();
        } else if (id == R.id.edit_task_complete) {
            if (((CheckBox) v).isChecked()) TodoTask.completeTaskNow(task);
            else TodoTask.unCompleteTask(task);
            reload();
        } else if (id == R.id.edit_task_delete) {
            confirmDelete();
        }
    }

    /**
     * Sets the time of the due date; "None" keeps the day and drops the time.
     */
    private void pickTime() {
        final Calendar cal = Calendar.getInstance();
        if (dueDate() != null) cal.setTime(dueDate());
        TimePickerDialog dialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(android.widget.TimePicker view, int hour, int minute) {
                cal.set(Calendar.HOUR_OF_DAY, hour);
                cal.set(Calendar.MINUTE, minute);
                cal.set(Calendar.SECOND, 0);
                setDue(cal.getTime());
                task.setHasDueTime(true);
                save();
                // Offset reminders follow the due time, as on the due date's path.
                Notification.Companion.saveNotificationsForTask(task, reminders(), true);
            }
        }, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), android.text.format.DateFormat.is24HourFormat(this));
        dialog.setButton(DialogInterface.BUTTON_NEUTRAL, getString(R.string.none), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                task.setHasDueTime(false);
                save();
            }
        });
        dialog.show();
    }

    private void setDue(Date date) {
        if (usesProjectFields()) task.project_due_date = date;
        else task.due_date = date;
        // The start date may not come after the due date.
        if (date != null && startDate() != null && startDate().after(date)) {
            if (usesProjectFields()) task.project_start_date = date;
            else task.start_date = date;
        }
    }

    /**
     * Call (typed number), contact card, location or web address, in the type_data blocks the
     * task lists read.
     */
    private void pickAction() {
        String[] names = {getString(R.string.none), getString(R.string.label_call), getString(R.string.label_contact),
                getString(R.string.label_location), getString(R.string.label_url)};
        new AlertDialog.Builder(this).setTitle(R.string.label_task_action).setItems(names, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    setAction(TodoTask.TASK_TYPE_NORMAL, null);
                } else if (which == 1) {
                    start(TextInputDialogActivity.class, RC_PHONE, TextInputDialogActivity.KEY_HINT_TEXT, getString(R.string.label_call));
                } else if (which == 2) {
                    startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), RC_CONTACT);
                } else if (which == 3) {
                    Intent i = new Intent(TaskEditActivity.this, LocationPicker.class);
                    i.putExtra(Constants.EXTRA_TASK_ID, task.task_id);
                    i.putExtra("location", task.task_type == TodoTask.TASK_TYPE_VISIT ? actionText() : null);
                    startActivityForResult(i, RC_LOCATION);
                } else {
                    start(UrlDialogActivity.class, RC_URL, UrlDialogActivity.KEY_HINT_TEXT, getString(R.string.label_url));
                }
            }
        }).show();
    }

    /**
     * Projects and checklists keep their type and only take the action data.
     */
    private void setAction(int type, String typeData) {
        if (!usesProjectFields()) task.task_type = type;
        task.type_data = typeData;
        save();
    }

    private static String block(String kind, String lines) {
        return "---- Task Type: " + kind + " ----\n" + lines + "---- End Task Type ----";
    }

    /**
     * Builds a contact action from a picked contact: name, id, first e-mail and first phone.
     */
    private void setContact(Uri uri) {
        Cursor c = getContentResolver().query(uri, null, null, null, null);
        if (c == null) return;
        if (!c.moveToFirst()) {
            c.close();
            return;
        }
        String contactId = c.getString(c.getColumnIndex(ContactsContract.Contacts._ID));
        String name = c.getString(c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
        c.close();
        StringBuilder sb = new StringBuilder("contact: " + name + "\nid: " + contactId + "\n");
        String email = firstValue(ContactsContract.CommonDataKinds.Email.CONTENT_URI, ContactsContract.CommonDataKinds.Email.CONTACT_ID,
                ContactsContract.CommonDataKinds.Email.ADDRESS, contactId);
        if (email != null) sb.append("email home: ").append(email).append("\n");
        String phone = firstValue(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                ContactsContract.CommonDataKinds.Phone.NUMBER, contactId);
        if (phone != null) sb.append("home: ").append(phone).append("\n");
        setAction(TodoTask.TASK_TYPE_CALL, block("Call", sb.toString()));
    }

    private String firstValue(Uri table, String idColumn, String column, String contactId) {
        Cursor c = getContentResolver().query(table, new String[]{column}, idColumn + " = ?", new String[]{contactId}, null);
        if (c == null) return null;
        String value = c.moveToFirst() ? c.getString(0) : null;
        c.close();
        return value;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // These pickers write the task themselves or report their change through the database.
        if (requestCode == RC_TAGS || requestCode == RC_COMMENTS || requestCode == RC_LOCATION || requestCode == RC_LIST) {
            if (requestCode == RC_LIST && resultCode == SelectListActivity.RESULT_CODE_EXIT) {
                setResult(SelectListActivity.RESULT_CODE_EXIT);
                finish();
                return;
            }
            String name = nameField.getText().toString();
            reload();
            nameField.setText(name);
            if (requestCode == RC_LOCATION && data != null && data.hasExtra("Address")) {
                setAction(TodoTask.TASK_TYPE_VISIT, block("Location", "location: " + data.getStringExtra("Address") + "\n"));
            }
            return;
        }
        if (resultCode != RESULT_OK || data == null) return;
        switch (requestCode) {
            case RC_DUE: {
                Date date = (Date) data.getSerializableExtra(Constants.EXTRA_SELECTED_DATE);
                if (date != null && hasTime() && dueDate() != null) date = com.wellerix.todopro.util.APDate.setTimeOnDate(date, dueDate());
                if (date == null) task.setHasDueTime(false);
                setDue(date);
                save();
                // Offset reminders follow the due date.
                Notification.Companion.saveNotificationsForTask(task, reminders(), true);
                break;
            }
            case RC_START: {
                Date date = (Date) data.getSerializableExtra(Constants.EXTRA_SELECTED_DATE);
                if (usesProjectFields()) task.project_start_date = date;
                else task.start_date = date;
                save();
                break;
            }
            case RC_COMPLETION: {
                Date date = (Date) data.getSerializableExtra(Constants.EXTRA_SELECTED_DATE);
                if (date == null) {
                    TodoTask.unCompleteTask(task);
                } else {
                    task.completion_date = date;
                    save();
                }
                reload();
                break;
            }
            case RC_REPEAT:
                task.recurrence = data.getIntExtra(RepeatPicker.KEY_RECURRENCE, 0);
                task.advanced_recurrence = data.getStringExtra(RepeatPicker.KEY_ADVANCED_RECURRENCE);
                save();
                break;
            case RC_REMINDER: {
                int offset = data.getIntExtra(ReminderOffsetDialogActivity.KEY_INTERVAL_VALUE, 0);
                ArrayList<Notification> list = reminders();
                // "None" removes the reminders; any other choice adds one more.
                if (offset == 0) {
                    list.clear();
                } else {
                    Notification n = new Notification();
                    n.setTrigger_offset(offset);
                    n.setIntervalName(data.getStringExtra(ReminderOffsetDialogActivity.KEY_INTERVAL_NAME));
                    n.setDirty(true);
                    list.add(n);
                }
                Notification.Companion.saveNotificationsForTask(task, list, false);
                save(); // the task's change broadcast arms the reminder
                break;
            }
            case RC_PRIORITY:
                if (usesProjectFields()) task.project_priority = data.getIntExtra(PriorityDialogActivity.KEY_PRIORITY_VALUE, 0);
                else task.priority = data.getIntExtra(PriorityDialogActivity.KEY_PRIORITY_VALUE, 0);
                save();
                break;
            case RC_NOTE:
                task.note = data.getStringExtra(NoteActivity.KEY_NOTE_VALUE);
                save();
                break;
            case RC_ASSIGN:
                task.assigned_user_id = data.getStringExtra("user_id");
                save();
                break;
            case RC_PHONE: {
                String number = data.getStringExtra(TextInputDialogActivity.KEY_INPUT_VALUE);
                setAction(TodoTask.TASK_TYPE_CALL, block("Call", "contact: " + number + "\nother: " + number + "\n"));
                break;
            }
            case RC_URL: {
                // The lists open the address under "contact:"; "url:" marks the kind, as "other:" does for a typed number.
                String url = data.getStringExtra(UrlDialogActivity.KEY_INPUT_VALUE);
                setAction(TodoTask.TASK_TYPE_URL, block("URL", "contact: " + url + "\nurl: " + url + "\n"));
                break;
            }
            case RC_CONTACT:
                if (data.getData() != null) setContact(data.getData());
                break;
            case RC_LOCATION_ALERT:
                task.location_alert = data.getStringExtra(LocationAlertPicker.KEY_LOCATION_ALERT);
                save();
                break;
        }
    }

    private void confirmDelete() {
        new AlertDialog.Builder(this).setTitle(R.string.label_delete_task).setMessage(task.name)
                .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        boolean container = usesProjectFields();
                        deleteWithChildren(task);
                        TodoWidget.sendRefreshBroadcast(TaskEditActivity.this);
                        setResult(container ? 17 : 10);
                        TaskEditActivity.super.finish();
                    }
                })
                .setNegativeButton(R.string.cancel, null).show();
    }

    /**
     * Subtasks of a project and items of a checklist go with their parent.
     */
    private static void deleteWithChildren(TodoTask t) {
        if (t.isChecklist()) {
            TodoTaskito[] items = TodoTaskito.getTaskitosForParentTaskID(t.task_id, true);
            if (items != null) for (TodoTaskito item : items) TodoTaskito.deleteTaskito(item);
        } else if (t.isProject()) {
            TodoTask[] subtasks = TodoTask.subTasksArrayForParentTaskID(t.task_id, false, 2, false);
            if (subtasks != null) for (TodoTask sub : subtasks) deleteWithChildren(sub);
        }
        TodoTask.deleteTask(t);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, R.id.action_done, 0, R.string.done).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_done || item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Writes the name before leaving; an empty name keeps the screen open.
     */
    @Override
    public void finish() {
        if (task != null && nameField != null) {
            String name = nameField.getText().toString().trim();
            if (name.isEmpty()) {
                Toast.makeText(this, R.string.error_task_name_empty, Toast.LENGTH_SHORT).show();
                return;
            }
            if (!name.equals(task.name)) {
                task.name = name;
                task.pushToServer = true;
                TodoTask.updateTask(task, task.parent_id != null);
                changed = true;
            }
            if (changed) setResult(RESULT_OK);
        }
        super.finish();
    }

    @Override
    public String getLoggerTag() {
        return null;
    }
}
