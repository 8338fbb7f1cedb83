/*
 * Lets the user move a task to another list. The task is loaded from the "task_id" extra, and a
 * background LoadUser checks whether its current list still has members. When it finds none, local
 * lists are synced and a non-cancelable dialog ends the activity. The lists from DataManager
 * appear in a RecyclerView with name, task count, icon and a marker on the current list, and rows
 * for lists held in ActiveListData are hidden. Tapping a row or its name writes the new list_id to
 * the task, flags it for the server, saves it and finishes.
 */
package com.wellerix.todopro.ui.taskaddedit.attributes;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.wellerix.todopro.R;
import com.wellerix.todopro.TodoApp;
import com.wellerix.todopro.data.DataManager;
import com.wellerix.todopro.data.activelist.ActiveListData;
import com.wellerix.todopro.data.local.ListSqlRepository;
import com.wellerix.todopro.data.model.TodoList;
import com.wellerix.todopro.data.model.TodoTask;
import com.wellerix.todopro.data.model.User;
import com.wellerix.todopro.data.remote.TodoConnectionException;
import com.wellerix.todopro.data.remote.WebService;
import com.wellerix.todopro.ui.base.BaseActivity;
import com.wellerix.todopro.util.ColorFactory;
import com.wellerix.todopro.util.ListIndicator;
import com.wellerix.todopro.util.ResourceProvider;

import java.util.ArrayList;

public class SelectListActivity extends BaseActivity {

    public static final int RESULT_CODE_EXIT = 18;

    RecyclerView recyclerView;
    /**
     * Backing data for ListsAdapter. It is replaced in onCreate before the adapter is attached.
     */
    ArrayList<TodoList> mList = new ArrayList<>();
    ResourceProvider rp = new ResourceProvider();
    String taskId;
    DataManager dataManager = new DataManager();
    private ListSqlRepository repository = new ListSqlRepository();

    /**
     * The task being moved. The click handlers write to it, so a row click needs it to be
     * non-null.
     */
    TodoTask currentTask;
    /**
     * The list the task is in at start. When null, the check markers are left as they are.
     */
    TodoList currentList;


    @Override
    protected void onStart() {
        super.onStart();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_select_list);

        // Without "task_id", the lists are still shown, but currentTask and currentList stay null.
        // When the id gives no task or the task has no list, finish() is called, yet the rest of
        // onCreate still runs.
        taskId = getIntent().getStringExtra("task_id");

        if (taskId != null) {
            currentTask = TodoTask.todoTaskForTaskId(taskId);
            if (currentTask != null && currentTask.list_id != null) {
                currentList = TodoList.Companion.getList(currentTask.list_id);
                // LoadUser uses this email only in a log message.
                new LoadUser("").execute();
            } else finish();
        }

        // getFeed2 must return an ArrayList, or this cast throws ClassCastException.
        mList = (ArrayList<TodoList>) dataManager.getFeed2();

        recyclerView = (RecyclerView) findViewById(R.id.listsRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        ListsAdapter adapter = new ListsAdapter();
        recyclerView.setAdapter(adapter);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.label_select_list));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    // Built-in lists are shown with their localized names
    private String nameList(String iconName, final Context context, String name) {
        // Matching is case-insensitive, so "MENU-INBOX" also yields the inbox string. Other icon
        // names keep the stored name, and iconName must be non-null.
        if (iconName.equalsIgnoreCase("menu-inbox"))
            name = context.getString(R.string.inbox);
        else if (iconName.equalsIgnoreCase("menu-everything"))
            name = context.getString(R.string.everything);
        else if (iconName.equalsIgnoreCase("menu-focus"))
            name = context.getString(R.string.focus_list);
        else if (iconName.equalsIgnoreCase("menu-important"))
            name = context.getString(R.string.important);
        else if (iconName.equalsIgnoreCase("menu-someday"))
            name = context.getString(R.string.someday);
        return name;
    }

    /**
     * Binds mList entries to rows. Every bind resets the row's text, counter, icon and visibility,
     * but the check marker only when currentList is non-null.
     */
    private class ListsAdapter extends RecyclerView.Adapter<ListsAdapter.Holder> {
        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = getLayoutInflater().inflate(R.layout.item_select_list, parent, false);
            return new Holder(v);
        }

        @Override
        public void onBindViewHolder(Holder holder, int position) {
            final TodoList list = mList.get(position);
            if (list != null) {
                Integer count = TodoList.Companion.taskCountForList(list, false);

                holder.listName.setText(nameList(list.getIconName(), SelectListActivity.this, list.getName()));
                // A zero count is made INVISIBLE rather than GONE, so the counter keeps its layout
                // space.
                if (count>0) {
                    holder.counter.setText(Integer.toString(count));
                    holder.counter.setVisibility(View.VISIBLE);
                }
                else holder.counter.setVisibility(View.INVISIBLE);
                holder.icon.setImageResource(rp.getImageIdForIconName(getApplicationContext(),list.getIconName()));
                holder.icon.setColorFilter(ColorFactory.INSTANCE.parse(list.getColor()));

                // Only the current list gets mode 4, and every other list gets mode 0.
                if(currentList!=null) {
                    if (list.getList_id().equals(currentList.getList_id()))
                        holder.check.setMode(4);
                        else holder.check.setMode(0);
                }

                // Lists found in ActiveListData are still bound but hidden with GONE, so they
                // still count in getItemCount.
                if (ActiveListData.instance(TodoApp.getContext()).containsActiveList(list.getList_id())) {
                    holder.ll_row.setVisibility(View.GONE);
                } else {
                    holder.ll_row.setVisibility(View.VISIBLE);
                }
                // The name and the row run the same move: set list_id, flag pushToServer, save
                // through updateTask and finish. Picking the list the task is already in still
                // saves and flags the task.
                holder.listName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        currentTask.list_id = list.getList_id();
                        currentTask.pushToServer = true;
                        TodoTask.updateTask(currentTask, false);

                        finish();
                    }
                });
                holder.ll_row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        currentTask.list_id = list.getList_id();
                        currentTask.pushToServer = true;
                        TodoTask.updateTask(currentTask, false);

                        finish();
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return mList.size();
        }

        class Holder extends RecyclerView.ViewHolder {
            TextView listName, counter;
            public ListIndicator check;
            public ImageView icon;
            LinearLayout ll_row;

            Holder(View v) {
                super(v);
                ll_row = (LinearLayout) v.findViewById(R.id.ll_row);
                icon = (ImageView) v.findViewById(R.id.iv_list_icon);
                check = (ListIndicator) v.findViewById(R.id.li_check);
                listName = (TextView) v.findViewById(R.id.tv_list_name);
                counter = (TextView) v.findViewById(R.id.tv_list_counter);
            }
        }
    }

    /**
     * Shown only while the activity is not finishing. It cannot be cancelled, so the user must
     * press OK, which sets RESULT_OK and finishes.
     */
    private void exitDialog() {
        if (!this.isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.label_no_able_member_text);
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.ok,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            setResult(RESULT_OK);
                            finish();

                        }
                    });
            builder.show();
        }
    }

    /**
     * Fetches the members of the task's list from WebService off the main thread. A null or empty
     * result leads to a sync and the exit dialog.
     */
    public class LoadUser extends AsyncTask<Void, Void, Boolean> {
        String email;
        ArrayList<User> aUser = new ArrayList<>();
        String message;
        /**
         * Stays false on success and on error code 4709, so both of those outcomes reach the
         * member check in onPostExecute.
         */
        boolean failed;

        public LoadUser(String email) {
            this.email = email;
        }

        /**
         * Always returns false, so onPostExecute decides only from aUser and failed. A connection
         * failure other than access denied sets failed.
         */
        @Override
        protected Boolean doInBackground(Void... params) {
            Boolean status = false;
            try {
                // Looks the list up again from currentTask.list_id, so currentTask must be
                // non-null, as it is whenever onCreate starts this task.
                TodoList list = TodoList.Companion.getList(currentTask.list_id);
                aUser = WebService.getInstance().getMembersForListTest(list);
                Log.i("DTS", "" + aUser);
            } catch (TodoConnectionException ex) {
                Log.d("TaskEditActivity", "doInBackground: failed to send email invite " + email);
                // 4709 (access denied: no longer a member) still ends in the exit dialog.
                failed = ex.errorCode != 4709;
            }

            return status;
        }

        @Override
        protected void onPostExecute(final Boolean status) {
            // When members are found or the fetch fails, nothing more happens. When none are
            // found, the lists are synced and the exit dialog is shown.
            if (failed) {
                return;
            }
            // A null member list is treated the same as an empty one.
            if (aUser != null && aUser.size() > 0) {
                Log.i("Shared List: ", "" + aUser.size());
            } else {
                // The sync is started before the exit dialog is shown.
                repository.syncData();
                exitDialog();
            }
        }
    }
}
