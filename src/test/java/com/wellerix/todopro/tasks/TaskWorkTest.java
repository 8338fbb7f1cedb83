package com.wellerix.todopro.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipDescription;
import android.os.CancellationSignal;
import android.os.SystemClock;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintJob;
import android.print.PrintManager;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.wellerix.todopro.ServedTest;
import com.wellerix.todopro.R;
import com.wellerix.todopro.TestServer;
import com.wellerix.todopro.data.model.TodoTask;
import com.wellerix.todopro.ui.taskaddedit.TaskAddActivity;
import com.wellerix.todopro.ui.taskaddedit.TaskEditActivity;
import com.wellerix.todopro.ui.taskaddedit.attributes.AddCommentActivity;
import com.wellerix.todopro.ui.taskaddedit.attributes.PrintActivity;
import com.wellerix.todopro.ui.tasks.TasksActivity;
import com.wellerix.todopro.ui.tasks.TasksFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowDialog;

import java.util.Date;

import syncserver.SyncServer;

@Config(qualifiers = "w400dp-h1600dp")
public class TaskWorkTest extends ServedTest {
    private static String due(String name) {
        return Ui.rows("select date(due_date, 'unixepoch', 'localtime') from tasks where name=?", name).get(0);
    }

    private static String day(int days) {
        return Ui.rows("select date('now', 'localtime', '" + days + " days')").get(0);
    }

    private static void touch(View view, int action, float x, float y) throws Exception {
        MotionEvent e = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(e);
        e.recycle();
        Ui.settle();
    }

    /** The calendar's cell for the given day (its day label's tag is the day). */
    private static View cell(View view, String day) {
        if (view.getTag() instanceof Date && view.isShown() && ((View) view.getParent()).isEnabled()
                && day.equals(new java.text.SimpleDateFormat("yyyy-MM-dd").format((Date) view.getTag()))) return (View) view.getParent();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = cell(((ViewGroup) view).getChildAt(i), day);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void reorderByDragAndDropOnCalendarDay() throws Exception {
        Activity main = Ui.start(server, "Work");
        Ui.task("Buy milk", "Work", 0, 0, null);
        Ui.task("Call Bob", "Work", 1, 0, null);
        Activity tasks = Ui.list(main, "Work");
        Ui.hold(Ui.row(tasks, "Buy milk"));
        RecyclerView list = tasks.findViewById(R.id.tasks_list);
        View bob = Ui.row(tasks, "Call Bob");
        touch(bob.findViewById(R.id.indicator), MotionEvent.ACTION_DOWN, 5, 5);
        // The finger moves up over the "Tomorrow" header: Robolectric's touch helper follows no moving finger,
        // so the move it would report to its callback is reported here; then the finger is lifted.
        java.lang.reflect.Field field = TasksFragment.class.getDeclaredField("mItemTouchHelper");
        field.setAccessible(true);
        Object helper = field.get(((FragmentActivity) tasks).getSupportFragmentManager().getFragments().get(0));
        field = ItemTouchHelper.class.getDeclaredField("mCallback");
        field.setAccessible(true);
        ((ItemTouchHelper.Callback) field.get(helper)).onMove(list, list.findContainingViewHolder(bob),
                list.findContainingViewHolder(Ui.text(tasks, "Tomorrow")));
        touch(list, MotionEvent.ACTION_UP, bob.getX() + 5, bob.getY() + 5);
        assertEquals("dropped among today's tasks, it takes their date", day(0), due("Call Bob"));
        assertFalse(Ui.texts(list).contains("Tomorrow"));

        // The calendar open, the selected task held and dragged onto a day: Robolectric runs no system drag, so
        // the events the framework sends (drag started to every view, the drop to the day's cell) are sent here.
        shadowOf(tasks).clickMenuItem(R.id.action_filter);
        Ui.settle();
        Ui.hold(Ui.row(tasks, "Buy milk"));
        ClipDescription text = new ClipDescription("", new String[] {ClipDescription.MIMETYPE_TEXT_PLAIN});
        tasks.getWindow().getDecorView().dispatchDragEvent(DragEventBuilder.newBuilder()
                .setAction(DragEvent.ACTION_DRAG_STARTED).setClipDescription(text).build());
        cell(tasks.findViewById(R.id.calendar_exp), day(3)).dispatchDragEvent(DragEventBuilder.newBuilder()
                .setAction(DragEvent.ACTION_DROP).setClipDescription(text).setClipData(ClipData.newPlainText("", "")).build());
        Ui.settle();
        assertEquals(day(3), due("Buy milk"));
        assertEquals(day(0), due("Call Bob"));
    }

    @Test
    public void workInsideAProjectAndItsChecklist() throws Exception {
        Activity main = Ui.start(server, "Work");
        TodoTask house = Ui.task("Move house", "Work", 3, 1, null);
        Ui.task("Pack boxes", "Work", 3, 0, house.task_id);
        Activity tasks = Ui.list(main, "Work");
        Ui.tap(Ui.row(tasks, "Move house"));
        Ui.click(Ui.row(tasks, "Pack boxes").findViewById(R.id.task_completion_checkbox));
        assertEquals("[1]", Ui.rows("select completion_date > 0 from tasks where name='Pack boxes'").toString());

        Ui.click(tasks.findViewById(R.id.btn_add_zzz));
        Ui.click(ShadowDialog.getLatestDialog().findViewById(R.id.add_checklist));
        TaskAddActivity add = Ui.open(tasks, TaskAddActivity.class);
        EditText name = add.findViewById(R.id.new_task_name_input);
        name.setText("Kitchen");
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        Ui.settle();
        Activity kitchen = Ui.open(add, TasksActivity.class);
        Ui.click(kitchen.findViewById(R.id.btn_add_task));
        EditText item = ShadowDialog.getLatestDialog().findViewById(R.id.new_taskito_name_input);
        for (String s : new String[] {"Plates", "Pans", ""}) {
            item.setText(s);
            item.onEditorAction(EditorInfo.IME_ACTION_DONE);
            Ui.settle();
        }
        Ui.click(Ui.row(kitchen, "Pans").findViewById(R.id.taskito_completion_checkbox));
        assertEquals("[Pans|1, Plates|0]", Ui.rows("select name, completion_date > 0 from taskitos order by name").toString());
        assertEquals("[Kitchen|7|Move house]", Ui.rows("select t.name, t.type, p.name from tasks t join tasks p"
                + " on t.parent_id = p.task_id where t.name='Kitchen'").toString());

        Ui.click(Ui.row(kitchen, "Plates").findViewById(R.id.taskito_completion_checkbox));
        Ui.syncDone();
        com.wellerix.todopro.data.remote.WebService.getInstance().syncBlocking();
        Ui.click(Ui.row(kitchen, "Pans").findViewById(R.id.taskito_completion_checkbox)); // un-checked
        Ui.syncDone();
        com.wellerix.todopro.data.remote.WebService.getInstance().syncBlocking();
        String token = TestServer.call(server, "getSessionToken", "username", "ann@example.com", "password", "secret12").getString("sessionToken");
        org.json.JSONArray items = TestServer.call(server, "syncTaskitos", "sessionToken", token).getJSONObject("actions").getJSONArray("update");
        java.util.Map<String, Boolean> done = new java.util.TreeMap<>();
        for (int i = 0; i < items.length(); i++) done.put(items.getJSONObject(i).getString("name"), items.getJSONObject(i).optLong("completiondate") > 0);
        assertEquals("{Pans=false, Plates=true}", done.toString());
    }

    @Test
    public void readAddAndDeleteComments() throws Exception {
        Activity main = Ui.start(server, "Work");
        TodoTask milk = Ui.task("Buy milk", "Work", 0, 0, null);
        milk.pushToServer = true;
        TodoTask.updateTask(milk, true);
        Activity tasks = Ui.list(main, "Work");
        Ui.tap(Ui.row(tasks, "Buy milk"));
        TaskEditActivity editor = Ui.open(tasks, TaskEditActivity.class);
        Ui.click(editor.findViewById(R.id.edit_task_comments));
        AddCommentActivity comments = Ui.open(editor, AddCommentActivity.class);
        EditText text = comments.findViewById(R.id.add_comment);
        text.setText("Get the organic one");
        text.onEditorAction(EditorInfo.IME_ACTION_DONE);
        for (int i = 0; i < 30 && text.length() > 0; i++) Ui.settle();
        comments.onBackPressed();
        Ui.back(comments);
        assertEquals("[1]", Ui.rows("select comment_count from tasks where name='Buy milk'").toString());

        Ui.click(editor.findViewById(R.id.edit_task_comments));
        comments = Ui.open(editor, AddCommentActivity.class);
        View row = Ui.text(comments, "Get the organic one");
        while (row.findViewById(R.id.delete_button) == null) row = (View) row.getParent();
        Ui.click(row.findViewById(R.id.delete_button));
        assertFalse(Ui.texts(comments).contains("Get the organic one"));
        comments.onBackPressed();
        Ui.back(comments);
        Ui.click(editor.findViewById(R.id.edit_task_comments));
        comments = Ui.open(editor, AddCommentActivity.class);
        assertFalse("the server holds none", Ui.texts(comments).contains("Get the organic one"));
        assertEquals("[0]", Ui.rows("select comment_count from tasks where name='Buy milk'").toString());
    }

    /** The device's print service: it takes the job's document adapter (Robolectric has no print system). */
    @Implements(PrintManager.class)
    public static class PrintService {
        static PrintDocumentAdapter job;

        @Implementation
        protected PrintJob print(String name, PrintDocumentAdapter adapter, PrintAttributes attributes) {
            job = adapter;
            return null;
        }
    }

    @Test
    @Config(shadows = PrintService.class)
    public void printTheSelectedTasksToPdf() throws Exception {
        Activity main = Ui.start(server, "Work");
        Ui.task("Buy milk", "Work", 0, 0, null);
        Ui.task("Pay rent", "Work", 0, 0, null);
        Activity tasks = Ui.list(main, "Work");
        TaskBulkTest.bulk(tasks, 1, R.id.print, "Buy milk", "Pay rent");
        PrintActivity print = Ui.open(tasks, PrintActivity.class);

        // What the print system does with "Save as PDF" (Robolectric's PdfDocument cannot draw pages): lay out on A4, finish.
        PrintAttributes a4 = new PrintAttributes.Builder().setMediaSize(PrintAttributes.MediaSize.ISO_A4)
                .setResolution(new PrintAttributes.Resolution("pdf", "pdf", 300, 300)).setMinMargins(PrintAttributes.Margins.NO_MARGINS).build();
        PrintDocumentInfo[] info = new PrintDocumentInfo[1];
        PrintService.job.onStart();
        PrintService.job.onLayout(null, a4, new CancellationSignal(), new PrintDocumentAdapter.LayoutResultCallback() {
            @Override
            public void onLayoutFinished(PrintDocumentInfo i, boolean changed) {
                info[0] = i;
            }
        }, null);
        assertEquals(1, info[0].getPageCount());
        PrintService.job.onFinish();
        Ui.back(print);
        assertTrue(Ui.texts(tasks).contains("Buy milk"));
    }
}
