/*
 * Lets the user pick which lists a smart list takes tasks from. The picked keys arrive in the
 * "SyncIDSelected" extra and are kept in excludedIds. Each list row's click mutates that list and
 * rebinds the row. Every finish returns the list with the smart list's id. A row's key is the list
 * id for the unfiled list and the sync id for every other list. Rows whose key is in the list get
 * indicator mode 0 and a click that removes it, while the rest get mode 4 and a click that adds
 * it. Adding the list named as the smart list's saveTasksFrom preference first asks for
 * confirmation, then resets that preference.
 */
package com.wellerix.todopro.ui.lists;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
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
import com.wellerix.todopro.data.activelist.ActiveListData;
import com.wellerix.todopro.data.model.TodoList;
import com.wellerix.todopro.data.model.smartlist.SmartList;
import com.wellerix.todopro.ui.base.BaseActivity;
import com.wellerix.todopro.util.WellerixPref;
import com.wellerix.todopro.util.ColorFactory;
import com.wellerix.todopro.util.Constants;
import com.wellerix.todopro.util.ListIndicator;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ExcludeListsActivity extends BaseActivity {

    private WellerixPref wellerixPref;
    Toolbar toolbar;
    /**
     * Sync id of the smart list; suffix of the saveTasksFrom preference key.
     */
    String syncIDSmart;
    /**
     * Holds the smart list's list id; used as the suffix of the saveTasksToName preference key.
     */
    String syncIDSmartName;
    RecyclerView recyclerView;
    SmartList list;
    /**
     * Keys of the picked lists, taken from the intent and changed in place by the row listeners;
     * finish returns this same list.
     */
    List<String> excludedIds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_lists_activity);

        toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.include_lists));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        wellerixPref = new WellerixPref(this);

        String id = this.getIntent().getStringExtra(Constants.EXTRA_LIST_ID);
        // The row listeners call methods on this list directly, so they rely on the extra being
        // present.
        excludedIds = this.getIntent().getStringArrayListExtra("SyncIDSelected");
        list = TodoList.Companion.getSmartList(id);
        syncIDSmart = list.getSync_id();
        syncIDSmartName = list.getList_id();

        recyclerView = (RecyclerView)findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new ListsAdapter());
    }

    // Button that selects the back arrow, exit out of the activity
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true without calling super; the finish override below supplies the result.
        finish();
        return true;
    }

    /**
     * Every way out goes through finish, so the result is always RESULT_OK with the current keys,
     * even when nothing changed.
     */
    @Override
    public void finish() {
        Intent data = new Intent();
        data.putStringArrayListExtra(Constants.EXTRA_EXCLUDED, (ArrayList<String>) excludedIds);
        data.putExtra(Constants.EXTRA_LIST_ID, list.getList_id());
        setResult(RESULT_OK, data);
        super.finish();
    }

    /**
     * Linear scan of the keys; a null or empty list gives false.
     */
    boolean isFiltered(String id){
        boolean selected = false;
        if(excludedIds != null && excludedIds.size()>0){
            for(String myId : excludedIds){
                if(id.equals(myId)){
                    selected = true;
                    break;
                }
            }
        }
        return selected;
    }

    public class ListsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Filled once when the adapter is created; later data changes are not reloaded here.
         */
        ArrayList<TodoList> lists = TodoList.Companion.getLists(false, false, true);

        ListsAdapter() {}

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ItemHolder(getLayoutInflater().inflate(R.layout.select_list_item, parent, false));
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            final ItemHolder itemHolder = (ItemHolder)holder;
            final TodoList list = lists.get(position);


            // Removes the row's key and sets mode 4. notifyItemChanged rebinds the row, and the
            // rebind attaches the add listener that matches the new state.
            View.OnClickListener removeClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String id ="";
                    if(list.getList_id().equals("9F6338F5-94C7-4B04-8E24-8F829UNFILED")){
                        id = list.getList_id();
                    }
                    else{
                        id = list.getSync_id();
                    }

                    excludedIds.remove(id);
                    itemHolder.indicator.setMode(4);
                    // Reads the position at click time, because the position captured at bind time
                    // may no longer be the row's.
                    int adapterPosition = holder.getAdapterPosition();
                    notifyItemChanged(adapterPosition);
                }
            };

            View.OnClickListener addClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the list this smart list saves new tasks from, defaulting to the
                    // unfiled list id; a match with the tapped list's sync id triggers the
                    // confirmation dialog.
                    String inboxSync = getPrefs().getString("saveTasksFrom" + syncIDSmart, "9F6338F5-94C7-4B04-8E24-8F829UNFILED");
                    if(inboxSync.equals(list.getSync_id())){
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ExcludeListsActivity.this);
                        alertDialogBuilder.setMessage(R.string.label_reset_include_list_text)
                                .setCancelable(false)
                                .setNegativeButton(R.string.cancel, null)
                                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {

                                        // On OK the save target is reset to the unfiled list and
                                        // the inbox name, and only then is the list added.
                                        PreferenceManager.getDefaultSharedPreferences(TodoApp.getContext())
                                                .edit()
                                                .putString("saveTasksFrom" + syncIDSmart, "9F6338F5-94C7-4B04-8E24-8F829UNFILED")
                                                .putString("saveTasksToName" + syncIDSmartName, Constants.LIST_NAME_INBOX)
                                                .apply();

                                        // This branch adds the same key used elsewhere: the list id
                                        // for the unfiled list, otherwise the sync id.
                                        String listKey = list.getList_id().equals("9F6338F5-94C7-4B04-8E24-8F829UNFILED") ? list.getList_id() : list.getSync_id();
                                        // contains guards against a duplicate key, since the
                                        // dialog's OK can run after another change to the list.
                                        if (!excludedIds.contains(listKey)) {
                                            excludedIds.add(listKey);
                                            itemHolder.indicator.setMode(0);
                                            // Compares counts only. Example: with 5 lists, adding
                                            // the fifth key makes both sizes 5, so the unfiled key
                                            // is dropped, leaving 4, and all rows are rebound.
                                            if(lists.size()==excludedIds.size()) {
                                                excludedIds.remove("9F6338F5-94C7-4B04-8E24-8F829UNFILED");
                                                notifyDataSetChanged();
                                            }
                                            int adapterPosition = holder.getAdapterPosition();
                                            notifyItemChanged(adapterPosition);
                                        }
                                        dialog.dismiss();
                                    }
                                });

                        AlertDialog alertDialog = alertDialogBuilder.create();
                        alertDialog.show();
                    }
                    else {
                        // Same add path as in the dialog, but without touching preferences.
                        String id = "";
                        if (list.getList_id().equals("9F6338F5-94C7-4B04-8E24-8F829UNFILED")) {
                            id = list.getList_id();
                        } else {
                            id = list.getSync_id();
                        }
                        if (!excludedIds.contains(id)) {
                            excludedIds.add(id);
                            itemHolder.indicator.setMode(0);
                            if(lists.size()==excludedIds.size()) {
                                excludedIds.remove("9F6338F5-94C7-4B04-8E24-8F829UNFILED");
                                notifyDataSetChanged();
                            }
                            int adapterPosition = holder.getAdapterPosition();
                            notifyItemChanged(adapterPosition);
                        }
                    }
                }
            };

            // Built-in lists are named by their icon name through nameList; others keep their
            // stored name.
            itemHolder.listName.setText(nameList(list.getIconName(), ExcludeListsActivity.this, list.getName()));

            // Picks the key the same way the listeners do, so the indicator and listener match the
            // list's membership.
            if(list.getList_id().equals("9F6338F5-94C7-4B04-8E24-8F829UNFILED")){
                if(list.getList_id()!=null && isFiltered(list.getList_id())){
                    itemHolder.indicator.setMode(0);
                    itemHolder.itemView.setOnClickListener(removeClickListener);
                }
                else{
                    itemHolder.indicator.setMode(4);
                    itemHolder.itemView.setOnClickListener(addClickListener);
                }
            }
            else {
                if(list.getSync_id()!=null && isFiltered(list.getSync_id())){
                    itemHolder.indicator.setMode(0);
                    itemHolder.itemView.setOnClickListener(removeClickListener);
                }
                else {
                    itemHolder.indicator.setMode(4);
                    itemHolder.itemView.setOnClickListener(addClickListener);
                }
            }

            // Rows for lists that ActiveListData reports as active are collapsed but keep their
            // adapter position.
            if(ActiveListData.instance(TodoApp.getContext()).containsActiveList(list.getList_id())){
                itemHolder.ll_main.setVisibility(View.GONE);
                itemHolder.ll_row.setVisibility(View.GONE);
            }
            else{
                itemHolder.ll_main.setVisibility(View.VISIBLE);
                itemHolder.ll_row.setVisibility(View.VISIBLE);
            }

            int iconResource = list.getIconId(ExcludeListsActivity.this);
            itemHolder.icon.setImageResource(iconResource);
            int color = ColorFactory.INSTANCE.parse(list.getColor());
            itemHolder.icon.setColorFilter(color);

            // Count formatted with the device locale's digits.
            itemHolder.taskCount.setText(String.format(Locale.getDefault(), "%d",
                    TodoList.Companion.taskCountForList(list, false)));
        }

        @Override
        public int getItemCount() {
            return lists.size();
        }


    }

    /**
     * Caches a row's views so that binding does not look them up each time.
     */
    public class ItemHolder extends RecyclerView.ViewHolder {
        TextView listName;
        TextView taskCount;
        ImageView icon;
        ListIndicator indicator;
        LinearLayout ll_main;

        LinearLayout ll_row;


        public ItemHolder(View itemView) {
            super(itemView);
            ll_main = (LinearLayout)itemView.findViewById(R.id.ll_main);
            ll_row = (LinearLayout)itemView.findViewById(R.id.ll_row);
            listName = (TextView)itemView.findViewById(R.id.list_name);
            taskCount = (TextView)itemView.findViewById(R.id.task_count);
            icon = (ImageView)itemView.findViewById(R.id.icon);
            indicator = (ListIndicator)itemView.findViewById(R.id.indicator);
        }
    }

    /**
     * Matches built-in icon names ignoring case and returns the localized name; any other icon
     * name keeps listName unchanged.
     */
    private String nameList(String iconName, Context context, String listName){
        String name = listName;

        if("menu-inbox".equalsIgnoreCase(iconName)){
            name = context.getString(R.string.inbox);
        }
        else if("menu-everything".equalsIgnoreCase(iconName)){
            name = context.getString(R.string.everything);
        }
        else if("menu-focus".equalsIgnoreCase(iconName)){
            name = context.getString(R.string.focus_list);
        }
        else if("menu-important".equalsIgnoreCase(iconName)){
            name = context.getString(R.string.important);
        }
        else if("menu-someday".equalsIgnoreCase(iconName)){
            name = context.getString(R.string.someday);
        }

        return name;
    }
}
