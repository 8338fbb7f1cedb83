package com.wellerix.todopro.ui.settings;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.wellerix.todopro.R;
import com.wellerix.todopro.TodoApp;
import com.wellerix.todopro.data.model.TodoList;
import com.wellerix.todopro.data.remote.WebConnection;
import com.wellerix.todopro.data.remote.WebService;
import com.wellerix.todopro.onboarding.ProdPlanAlertActivity;
import com.wellerix.todopro.ui.base.BaseActivity;
import com.wellerix.todopro.ui.listaddedit.attributes.EmailNotificationActivity;
import com.wellerix.todopro.ui.signin.pay.PayCheckActivity;
import com.wellerix.todopro.ui.signin.pay.PaymentActivity;
import com.wellerix.todopro.util.ColorFactory;
import com.wellerix.todopro.util.TDOThread;
import com.wellerix.todopro.util.Utils;
import com.wellerix.todopro.util.helper.SyncHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotificationSettingsActivity extends BaseActivity {

    private static String TAG = "NotificationSettingsActivity";

    RecyclerView recyclerView;
    Toolbar toolbar;
    /**
     * Non-null only while a fetch is in flight; the callback dismisses it and resets it to null.
     */
    ProgressDialog dialog = null;
    /**
     * Created in the constructor and exposed through getWebConnection; the fetch in getData uses
     * WebService's connection instead.
     */
    private WebConnection mWebConnection;
    /**
     * Server settings per list row, indexed like adapterList (local index minus one); a slot stays
     * null when no server entry has a matching listid.
     */
    JSONObject fromServer[];
    /**
     * The whole server response, handed to the default and productivity-alert screens as
     * "list_settings".
     */
    JSONObject defaults;

    /**
     * Shared by the per-list, default and productivity-alert screens, so returning from any of
     * them triggers a reload.
     */
    private static final int REQUEST_CODE_EMAIL = 4;

    public NotificationSettingsActivity() {
        mWebConnection = new WebConnection();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_settings);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.email_notification));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        recyclerView = findViewById(R.id.rv_notification_setting);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        getData();
    }

    private void getData() {
        // When offline nothing is fetched and the existing adapter, if any, is left as it was;
        // only the offline dialog appears.
        if (Utils.haveInternet(TodoApp.getContext())) {

            dialog = new ProgressDialog(this, R.style.ProgressDialogTransparent);
            dialog.setCancelable(false);
            dialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
            dialog.show();
            try {
                //fetch the notification info from server
                TDOThread.with(new TDOThread.JSONFunction() {
                    @Override
                    public JSONObject run() {
                        try {
                            return new SyncHelper(WebService.getInstance().getWebConnection()).getEmailNotificationInfo();
                        } catch (Exception e) {
                            return null;
                        }
                    }
                }).setJSONCallback(new TDOThread.JSONCallback() {
                    @Override
                    public void run(JSONObject result) {
                        // Dismissed before branching so the spinner never stays up, whichever path
                        // the result takes.
                        if (dialog != null) {
                            dialog.dismiss();
                            dialog = null;
                        }
                        if (result == null) {
                            // A null result, whether from a server answer or a caught exception,
                            // opens PaymentActivity under the paywall request code, which
                            // onActivityResult here does not act on.
                            startActivityForResult(new Intent(NotificationSettingsActivity.this, PaymentActivity.class), PayCheckActivity.Companion.getREQUEST_CODE_PAYWALL());
                        } else {
                            Log.d(TAG, "run: " + result);
                            List<TodoList> adapterList = new ArrayList<>();
                            ArrayList<TodoList> listArray = TodoList.Companion.getLists(false, false, false);
                            JSONArray lists = result.optJSONArray("lists");

                            defaults = result;
                            // One slot per server entry, while the slots are filled by local list
                            // position.
                            fromServer = new JSONObject[lists.length()];

                            // Starts at 1, so the first entry from getLists is never shown; local
                            // index i maps to row data i-1, e.g. lists [A, B, C] give adapterList
                            // [B, C], and B's server entry goes to fromServer[0].
                            for (int i = 1; i < listArray.size(); i++) {
                                adapterList.add(listArray.get(i));
                                for (int j = 0; j < lists.length(); j++) {
                                    String listId = lists.optJSONObject(j).optString("listid");
                                    Log.d(TAG, "run: " + listId + " = " + listArray.get(i).getSync_id());
                                    // Lists without a sync id never match; if several server
                                    // entries share a listid, the last one wins.
                                    if (listArray.get(i).getSync_id() != null && listArray.get(i).getSync_id().equals(listId)) {
                                        fromServer[i - 1] = lists.optJSONObject(j);
                                    }
                                }
                            }

                            NotificationsAdapter adapter = new NotificationsAdapter(adapterList);
                            // Replaces any earlier adapter, so each reload rebuilds the rows from
                            // scratch.
                            recyclerView.setAdapter(adapter);
                        }
                    }
                }).start();
            } catch (Exception e) {
                e.getMessage();
            }
        } else {
            internetOfflineDialog();
        }
    }

    public void internetOfflineDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(R.string.label_sync_error_internet);
        alertDialog.setMessage(R.string.label_nointernet);
        alertDialog.setCancelable(false);
        alertDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.show();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item, including the up arrow, finishes the activity.
        finish();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // resultCode is not checked, so even a canceled editor leads to a fresh fetch.
        switch (requestCode) {
            case REQUEST_CODE_EMAIL:
                getData();
                break;
        }
    }

    public WebConnection getWebConnection() {
        return mWebConnection;
    }

    public class NotificationsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        List<TodoList> lists;

        public NotificationsAdapter(List<TodoList> lists) {
            this.lists = lists;
        }

        /**
         * The view type is the layout resource id itself, so it can be passed straight to inflate.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder = null;
            switch (viewType) {
                case R.layout.notification_settings_header:
                    holder = new HeaderHolder(getLayoutInflater().inflate(viewType, parent, false));
                    break;
                case R.layout.notification_settings_item:
                    holder = new ItemHolder(getLayoutInflater().inflate(viewType, parent, false));
                    break;
                case R.layout.notification_settings_footer:
                    holder = new FooterHolder(getLayoutInflater().inflate(viewType, parent, false));
                    break;
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

            // Both header listeners read defaults, which is set in the callback before the adapter
            // exists, so it is populated by the time a row can be tapped.
            View.OnClickListener onDefaultClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(NotificationSettingsActivity.this, EmailNotificationActivity.class);
                    intent.putExtra("default", true);
                    intent.putExtra("list_settings", defaults.toString());
                    startActivityForResult(intent, REQUEST_CODE_EMAIL);
                }
            };

            View.OnClickListener onProdAlertClickListeser = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(NotificationSettingsActivity.this, ProdPlanAlertActivity.class);
                    intent.putExtra("default", true);
                    intent.putExtra("list_settings", defaults.toString());
                    startActivityForResult(intent, REQUEST_CODE_EMAIL);
                }
            };

            if (holder instanceof ItemHolder) {
                ItemHolder itemHolder = (ItemHolder) holder;
                // Row 0 is the header, so adapter position p shows lists.get(p - 1); position 1
                // shows the first list.
                TodoList list = lists.get(position - 1);
                itemHolder.listName.setText(list.getName());
                int resid = list.getIconId(NotificationSettingsActivity.this);
                itemHolder.icon.setImageResource(resid);
                // The list's stored color is parsed into an int and tints its icon.
                int color = ColorFactory.INSTANCE.parse(list.getColor());
                itemHolder.icon.setColorFilter(color);
                itemHolder.taskCount.setText(String.format("%d", TodoList.Companion.taskCountForList(list, false)));
                itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(NotificationSettingsActivity.this, EmailNotificationActivity.class);
                        // Uses the same minus-one offset as the list lookup, so row p reads
                        // fromServer[p - 1] for the list it displays.
                        if (position >= 0 && fromServer != null) {
                            intent.putExtra("default", false);
                            intent.putExtra("list_settings", fromServer[position - 1].toString());
                            startActivityForResult(intent, REQUEST_CODE_EMAIL);
                        }
                    }

                });
            } else if (holder instanceof HeaderHolder) {
                HeaderHolder rlHolder = (HeaderHolder) holder;
                rlHolder.defaults.setOnClickListener(onDefaultClickListener);
                rlHolder.rl_planning_alerts.setOnClickListener(onProdAlertClickListeser);

            }

        }

        @Override
        public int getItemCount() {
            // Two extra rows for the header and footer; with 3 lists the rows are 0 header, 1 to 3
            // lists, 4 footer.
            return lists.size() + 2;
        }

        @Override
        public int getItemViewType(int position) {
            // Position 0 is the header and the last position the footer; every position between
            // them is a list row.
            return position == 0 ? R.layout.notification_settings_header : position == getItemCount() - 1 ? R.layout.notification_settings_footer : R.layout.notification_settings_item;
        }
    }

    /**
     * Holds the header's two tappable areas, wired in onBindViewHolder to the default and
     * productivity-alert screens.
     */
    public class HeaderHolder extends RecyclerView.ViewHolder {

        View defaults, rl_planning_alerts;

        public HeaderHolder(View itemView) {
            super(itemView);

            defaults = itemView.findViewById(R.id.defaults);
            rl_planning_alerts = itemView.findViewById(R.id.rl_productivity_alerts);

        }
    }

    /**
     * Looks up a defaults view, but onBindViewHolder attaches no listener to footer rows.
     */
    public class FooterHolder extends RecyclerView.ViewHolder {

        View defaults;

        public FooterHolder(View itemView) {
            super(itemView);

            defaults = itemView.findViewById(R.id.defaults);

        }
    }

    /**
     * Caches the name, task count and icon views so binding does not search the layout again.
     */
    public class ItemHolder extends RecyclerView.ViewHolder {

        TextView listName, taskCount;
        ImageView icon;

        public ItemHolder(View itemView) {
            super(itemView);
            listName = itemView.findViewById(R.id.list_name);
            taskCount = itemView.findViewById(R.id.task_count);
            icon = itemView.findViewById(R.id.icon);
        }
    }

}
