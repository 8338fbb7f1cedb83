/*
 * Supplies rows for a collection widget that shows today's tasks from one list, chosen by an index
 * saved in shared preferences. onDataSetChanged closes the previous cursor, builds the ordered
 * list of lists, picks the entry at the saved index and runs a today query. It uses an
 * overdue-including variant when that setting is on. getCount, getViewAt and getItemId then read
 * that same cursor, and onDestroy closes it.
 */
package com.wellerix.todopro.widget2;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Binder;
import android.util.Log;
import android.widget.AdapterView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.wellerix.todopro.R;
import com.wellerix.todopro.TodoApp;
import com.wellerix.todopro.data.model.TodoList;
import com.wellerix.todopro.data.model.TodoTask;
import com.wellerix.todopro.data.model.smartlist.SmartList;
import com.wellerix.todopro.util.Constants;
import com.wellerix.todopro.util.WellerixPref;

import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class MyWidgetRemoteViewsFactory implements
        RemoteViewsService.RemoteViewsFactory{
    /**
     * Name of the preferences file that holds the selected list index under the key clicks.
     */
    private String PROPER_COUNT = "sp4";
    private Context mContext;
    private Cursor mCursor;
    /**
     * Lists in display order, rebuilt on each data change; the saved index selects one of them.
     */
    List <TodoList> lstWB2;

    public MyWidgetRemoteViewsFactory(Context context) {
        mContext = context;
    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onDataSetChanged() {
        // Closes the old cursor before any new query, so two never stay open at once.
        if (mCursor != null) {
            mCursor.close();
            mCursor = null;
        }
        // Queries run under this process's own identity rather than the caller's. The finally
        // block restores the caller's identity even if a query throws.
        long identityToken = Binder.clearCallingIdentity();
        try {


        SharedPreferences sP = mContext.getSharedPreferences(PROPER_COUNT, Context.MODE_PRIVATE);
        // Index into the inbox, smart lists and other lists; it must be below the combined size, or
        // get throws.
        int nr = sP.getInt("clicks", 0);


        List<SmartList> lstSmartLists = TodoList.Companion.getSmartLists(false);

        ArrayList<TodoList> tl = TodoList.Companion.getLists(false,false,true);
        lstWB2 = new ArrayList<>();
        // Same order as TodoWidget's header: the inbox, the smart lists, then the other lists.
        lstWB2.add(tl.remove(0));
        lstWB2.addAll(lstSmartLists);
        lstWB2.addAll(tl);

        Date todayStart;
        Date todayEnd;

        GregorianCalendar cal = new GregorianCalendar();
        // Today runs from local midnight to the next midnight, the range both queries below take
        // as their bounds.
        cal.set(GregorianCalendar.HOUR_OF_DAY, 0);
        cal.set(GregorianCalendar.MINUTE, 0);
        cal.set(GregorianCalendar.SECOND, 0);
        todayStart = cal.getTime();
        cal.add(GregorianCalendar.DAY_OF_YEAR, 1);
        todayEnd = cal.getTime();

        // For example, with one inbox and two smart lists, nr 0 picks the inbox, 1 and 2 the smart
        // lists, and 3 the first other list.
        TodoList tm =  lstWB2.get(nr);

        Log.e("Tag","Name "+ tm.getName());
        // Overdue tasks are included when the setting is on, as in TodoWidget's task count.
        boolean overdue = new WellerixPref(mContext).getCheckShowOverdueTask();
        // Smart lists use their own today queries. Other lists use list queries filtered by this
        // list's id, together with the app's current list, context and tags.
        if(tm instanceof SmartList){
            mCursor = overdue ? TodoTask.todayQueryOverdue((SmartList)tm, 1, todayStart, todayEnd, false) : TodoTask.todayQuery2((SmartList)tm, 1, todayStart, todayEnd, false);
        }else {
            try {
                ArrayList<String> excludedIds = new ArrayList<String>();

                mCursor = overdue ? TodoTask.listTodayOverdue(todayStart, new Date(10000L), todayEnd, false, TodoApp.getCurrentList(), TodoApp.getCurrentTodoContext(), TodoApp.getCurrentTags(), true, 0, excludedIds, false, tm.getList_id(), null) : TodoTask.listToday2(todayStart, new Date(10000L), todayEnd, false, TodoApp.getCurrentList(), TodoApp.getCurrentTodoContext(), TodoApp.getCurrentTags(), true, 0, excludedIds, false, tm.getList_id(), null);
            }
            catch (Exception e){
                // If the query throws, mCursor stays null and the widget shows no rows.
                Log.e("Tag",e.getMessage());


            }
        }
        Log.e("Tag","mCursor "+ (mCursor == null ? 0 : mCursor.getCount()));
        } finally {
            Binder.restoreCallingIdentity(identityToken);
        }
    }

    @Override
    public void onDestroy() {
        if (mCursor != null) {
            mCursor.close();
        }
    }

    @Override
    public int getCount() {
        return mCursor == null ? 0 : mCursor.getCount();
    }

    @Override
    public RemoteViews getViewAt(int position) {
        // Returns null for an invalid position or when the cursor cannot move there.
        if (position == AdapterView.INVALID_POSITION ||
                mCursor == null || !mCursor.moveToPosition(position)) {
            return null;
        }

        RemoteViews rv = new RemoteViews(mContext.getPackageName(),
                R.layout.collection_widget_list_item);

        // The two fill-in intents differ only in EDITTASK_WIDGET, 1 for a name tap and 2 for a
        // checkbox tap. When tapped, each is merged into the collection's pending intent template.
        Intent fillInIntentTitle = new Intent();

        fillInIntentTitle.putExtra(
               Constants.EXTRA_TASK_ID,
               mCursor.getString(mCursor.getColumnIndex("task_id")));
        fillInIntentTitle.putExtra("EDITTASK_WIDGET", 1);

        rv.setOnClickFillInIntent(R.id.widgetItemTaskNameLabel, fillInIntentTitle);

        Intent fillInIntentCheckBox = new Intent();

        fillInIntentCheckBox.putExtra(
                Constants.EXTRA_TASK_ID,
                mCursor.getString(mCursor.getColumnIndex("task_id")));
        fillInIntentCheckBox.putExtra("EDITTASK_WIDGET", 2);

        rv.setOnClickFillInIntent(R.id.radiobutton, fillInIntentCheckBox);

        rv.setTextViewText(R.id.widgetItemTaskNameLabel, mCursor.getString(mCursor.getColumnIndex("name")));

        return rv;
    }

    @Override
    public RemoteViews getLoadingView() {
        // Returning null makes the host use its default loading view.
        return null;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public long getItemId(int position) {
        // Uses column 0 as the id when the row exists, else the position; hasStableIds below
        // declares these ids stable.
        return mCursor.moveToPosition(position) ? mCursor.getLong(0) : position;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }
}
