package com.wellerix.todopro.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import com.wellerix.todopro.ServedTest;
import com.wellerix.todopro.R;
import com.wellerix.todopro.TestServer;
import com.wellerix.todopro.data.model.TodoTask;
import com.wellerix.todopro.ui.signin.pay.PaymentActivity;
import com.wellerix.todopro.ui.taskaddedit.TaskEditActivity;
import com.wellerix.todopro.ui.taskaddedit.attributes.DatePickerActivity;
import com.wellerix.todopro.ui.taskaddedit.attributes.LocationAlertPicker;
import com.wellerix.todopro.ui.taskaddedit.attributes.NoteActivity;
import com.wellerix.todopro.ui.taskaddedit.attributes.PriorityDialogActivity;
import com.wellerix.todopro.ui.taskaddedit.attributes.ReminderOffsetDialogActivity;
import com.wellerix.todopro.ui.taskaddedit.attributes.RepeatPicker;
import com.wellerix.todopro.ui.taskaddedit.attributes.SelectListActivity;
import com.wellerix.todopro.ui.taskaddedit.attributes.TextInputDialogActivity;
import com.wellerix.todopro.ui.taskaddedit.attributes.UrlDialogActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import syncserver.SyncServer;

@Config(qualifiers = "w400dp-h1600dp")
public class TaskEditTest extends ServedTest {
    private static <T extends Activity> T pick(Activity editor, int row, Class<T> type) throws Exception {
        Ui.click(editor.findViewById(row));
        return Ui.open(editor, type);
    }

    private static String field(TodoTask t, String column) {
        return Ui.rows("select " + column + " from tasks where task_id=?", t.task_id).get(0);
    }

    private static void action(TaskEditActivity editor, int item) throws Exception {
        Ui.click(editor.findViewById(R.id.edit_task_type));
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(item);
        Ui.settle();
    }

    /** A tap on the map's stand-in (no Play services here), which picks a point near its centre. */
    private static void tapMap(Activity picker) {
        ViewGroup parent = (ViewGroup) picker.findViewById(R.id.map_location).getParent();
        View map = parent.getChildAt(parent.indexOfChild(picker.findViewById(R.id.map_location)) + 1);
        long t = SystemClock.uptimeMillis();
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    @Test
    public void editEveryAttributeFromTheList() throws Exception {
        Activity main = Ui.start(server, "Work", "Home");
        TodoTask milk = Ui.task("Buy milk", "Work", 0, 0, null);
        Ui.task("Call Bob", "Work", 1, 0, null);
        TodoTask bread = Ui.task("Buy bread", "Work", null, 0, null);
        bread.start_date = new java.util.Date(System.currentTimeMillis() + 3 * 86400000L);
        TodoTask.updateTask(bread, false);
        Activity tasks = Ui.list(main, "Work");
        Ui.tap(Ui.row(tasks, "Buy milk"));
        TaskEditActivity editor = Ui.open(tasks, TaskEditActivity.class);
        assertTrue(Ui.texts(editor).contains("List: Work"));

        EditText name = editor.findViewById(R.id.edit_task_name);
        name.setText(" ");
        shadowOf(editor).clickMenuItem(R.id.action_done);
        assertFalse("an empty name keeps the editor open", editor.isFinishing());
        assertEquals(editor.getString(R.string.error_task_name_empty), ShadowToast.getTextOfLatestToast());
        name.setText("Buy oat milk");

        DatePickerActivity date = pick(editor, R.id.edit_task_due_date, DatePickerActivity.class);
        date.viewTomorrow(date.findViewById(R.id.calendar));
        Ui.back(date);
        Ui.click(editor.findViewById(R.id.edit_task_due_time));
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(9, 30);
        Ui.click(time.getButton(DialogInterface.BUTTON_POSITIVE));
        Calendar due = Calendar.getInstance();
        due.setTimeInMillis(Long.parseLong(field(milk, "cast(due_date as integer)")) * 1000);
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        assertEquals(tomorrow.get(Calendar.DAY_OF_YEAR), due.get(Calendar.DAY_OF_YEAR));
        assertEquals(9, due.get(Calendar.HOUR_OF_DAY));
        assertEquals("1", field(milk, "flags"));

        RepeatPicker repeat = pick(editor, R.id.edit_task_repeat, RepeatPicker.class);
        ((ListView) repeat.findViewById(R.id.repeat_list_view)).performItemClick(null, 13, 13);
        Ui.settle();
        android.app.AlertDialog everyX = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        EditText count = findEdit(everyX.getWindow().getDecorView());
        count.setText("2");
        ((Spinner) ((ViewGroup) count.getParent()).getChildAt(1)).setSelection(1);
        Ui.click(everyX.getButton(DialogInterface.BUTTON_POSITIVE));
        Ui.back(repeat);
        assertEquals("50|Every 2 weeks", field(milk, "recurrence||'|'||advanced_recurrence"));
        // Reopened and left with back, the rule stays: as it is, then from completion, then with that row tapped again.
        for (int row : new int[] {0, 2, 2}) {
            repeat = pick(editor, R.id.edit_task_repeat, RepeatPicker.class);
            if (row > 0) ((ListView) repeat.findViewById(R.id.repeat_list_view)).performItemClick(null, row, row);
            repeat.onBackPressed();
            Ui.back(repeat);
            assertEquals((row > 0 ? "150" : "50") + "|Every 2 weeks", field(milk, "recurrence||'|'||advanced_recurrence"));
        }

        ReminderOffsetDialogActivity reminder = pick(editor, R.id.edit_task_alerts, ReminderOffsetDialogActivity.class);
        ((Spinner) reminder.findViewById(R.id.spinner)).setSelection(2);
        Ui.back(reminder);
        assertEquals("[900]", Ui.rows("select trigger_offset from notifications where task_id=? and deleted=0", milk.task_id).toString());

        PriorityDialogActivity priority = pick(editor, R.id.edit_task_priority, PriorityDialogActivity.class);
        ((Spinner) priority.findViewById(R.id.spinner)).setSelection(3);
        Ui.back(priority);
        NoteActivity note = pick(editor, R.id.edit_task_note, NoteActivity.class);
        ((EditText) note.findViewById(R.id.note_input)).setText("Two litres");
        Ui.click(note.findViewById(R.id.rl_actionbar_done));
        Ui.back(note);
        Ui.click(editor.findViewById(R.id.edit_task_star));
        assertEquals("3|Two litres|1", field(milk, "priority||'|'||note||'|'||starred"));

        action(editor, 1);
        TextInputDialogActivity phone = Ui.open(editor, TextInputDialogActivity.class);
        ((EditText) phone.findViewById(R.id.input)).setText("555");
        phone.done(null);
        assertFalse("a too short number is not taken", phone.isFinishing());
        ((EditText) phone.findViewById(R.id.input)).setText("5551234567");
        phone.done(null);
        Ui.back(phone);
        assertEquals("2", field(milk, "type"));
        assertTrue(field(milk, "type_data").contains("contact: 5551234567"));
        action(editor, 4);
        UrlDialogActivity url = Ui.open(editor, UrlDialogActivity.class);
        ((EditText) url.findViewById(R.id.input)).setText("not a web address");
        url.done(null);
        assertFalse("a bad URL is not taken", url.isFinishing());
        ((EditText) url.findViewById(R.id.input)).setText("example.com/milk");
        url.done(null);
        Ui.back(url);
        assertEquals("6|---- Task Type: URL ----\ncontact: example.com/milk\nurl: example.com/milk\n---- End Task Type ----",
                field(milk, "type||'|'||type_data"));

        LocationAlertPicker alert = pick(editor, R.id.edit_task_location_alert, LocationAlertPicker.class);
        Ui.click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        alert.leavingPressed(null);
        tapMap(alert);
        shadowOf(alert).clickMenuItem(android.R.id.home);
        Ui.back(alert);
        assertTrue(field(milk, "location_alert").startsWith("<:40."));

        SelectListActivity lists = pick(editor, R.id.edit_task_list, SelectListActivity.class);
        Ui.click(Ui.text(lists, "Home"));
        Ui.back(lists);
        assertTrue(Ui.texts(editor).contains("List: Home"));

        // Tags and assignment are paid features; this account is unpaid.
        Ui.click(editor.findViewById(R.id.edit_task_tags));
        assertEquals(PaymentActivity.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());

        shadowOf(editor).clickMenuItem(R.id.action_done);
        Ui.back(editor);
        assertEquals("Buy oat milk", field(milk, "name"));
        assertFalse("moved to Home", Ui.texts(tasks).contains("Buy oat milk"));
        assertTrue(Ui.texts(tasks).contains("Call Bob"));

        // A task with a start date and no due date: the direction chosen after the map tap is kept, and the start date opens.
        Ui.tap(Ui.row(tasks, "Buy bread"));
        editor = Ui.open(tasks, TaskEditActivity.class);
        alert = pick(editor, R.id.edit_task_location_alert, LocationAlertPicker.class);
        Ui.click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        tapMap(alert);
        alert.leavingPressed(null);
        shadowOf(alert).clickMenuItem(android.R.id.home);
        Ui.back(alert);
        assertTrue(field(bread, "location_alert").startsWith("<:40."));
        date = pick(editor, R.id.edit_task_start_date, DatePickerActivity.class);
        assertTrue(Ui.texts(date).contains(date.getString(R.string.start_date)));
    }

    private static EditText findEdit(View v) {
        if (v instanceof EditText) return (EditText) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                EditText e = findEdit(((ViewGroup) v).getChildAt(i));
                if (e != null) return e;
            }
        }
        return null;
    }
}
