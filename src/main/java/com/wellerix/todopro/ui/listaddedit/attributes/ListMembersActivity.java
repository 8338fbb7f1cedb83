/*
 * Shows the members of one to-do list, chosen by the id in the launching intent, in a RecyclerView
 * backed by MembersAdapter, and lets the user invite new members by email. Inviting asks for
 * contacts permission on API 23 and up, then opens AddPersonActivity. Its result gives either a
 * typed email or a contact URI, whose email rows are read from the contacts provider; when no
 * email turns up, a dialog asks for one. Each address goes to SendInvite, which calls WebService
 * off the main thread and then refreshes the adapter or toasts the server message. Tapping a
 * member opens ListMemberDetailActivity, and an OK result from it reloads the list and rebuilds
 * the adapter.
 */
package com.wellerix.todopro.ui.listaddedit.attributes;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.wellerix.todopro.R;
import com.wellerix.todopro.TodoApp;
import com.wellerix.todopro.data.model.TodoList;
import com.wellerix.todopro.data.model.TodoObject;
import com.wellerix.todopro.data.model.User;
import com.wellerix.todopro.data.remote.TodoConnectionException;
import com.wellerix.todopro.data.remote.WebService;
import com.wellerix.todopro.ui.base.BaseActivity;
import com.wellerix.todopro.ui.lists.ListsPresenter;
import com.wellerix.todopro.ui.taskaddedit.attributes.AddPersonActivity;
import androidx.recyclerview.widget.DividerItemDecoration;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class ListMembersActivity extends BaseActivity {

    /**
     * Sent with requestPermissions and matched again in onRequestPermissionsResult.
     */
    private static final int PERMISSIONS_REQUEST_READ_CONTACTS = 100;
    /**
     * Request codes that onActivityResult switches on to tell an AddPersonActivity result from a
     * ListMemberDetailActivity result.
     */
    private static final int REQUEST_CODE_ADD_CONTACT = 1;
    private static final int REQUEST_MEMBER_DETAIL = 2;
    /**
     * Intent extra key for the list id that onCreate reads; callers starting this activity must
     * put it.
     */
    public static final String KEY_LIST_ID = "LIST_ID";

    Toolbar toolbar;

    RecyclerView recyclerView;

    private MembersAdapter memberAdapter;
    private String listId;

    Pattern EMAIL_ADDRESS_PATTERN = Pattern.compile(
            "[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}" +
                    "\\@" +
                    "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}" +
                    "(" +
                    "\\." +
                    "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25}" +
                    ")+"
    );
    private ProgressBar progress_circle;
    private RelativeLayout rl_progress;
    private TextView list_name;
    /**
     * Set by getMembers and re-read by LoadUser; taskPressed and SendInvite both read it, so it
     * must be loaded first.
     */
    TodoList list;
    private LinearLayout ll_invite_link;
    private TextView tv_invite_link;
    private ListsPresenter mListsPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_members);

        toolbar = findViewById(R.id.toolbar);
        progress_circle = findViewById(R.id.progress_circle);
        rl_progress = findViewById(R.id.rl_progress);

        setSupportActionBar(toolbar);
        toolbar.setTitle(getString(R.string.label_list_members));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The list is loaded and shown before the invite-link views are looked up; those views
        // start grey and disabled, and only invite_link can enable them.
        listId = getIntent().getStringExtra(KEY_LIST_ID);
        getMembers(listId);

        tv_invite_link = findViewById(R.id.tv_invite_link);
        tv_invite_link.setTextColor(Color.GRAY);
        ll_invite_link = findViewById(R.id.ll_invite_link);
        ll_invite_link.setEnabled(false);
    }

    public void invite_link() {
        SharedPreferences prfs = PreferenceManager.getDefaultSharedPreferences(TodoApp.getContext());
        String user_id = prfs.getString("TDOMeUserId", null);

        ArrayList<User> users = TodoApp.getUserData();

        // The loop does not stop at a match, so with duplicate ids the last matching user decides
        // the final state.
        for (int i = 0; i < users.size(); i++) {
            User user = users.get(i);
            if (user.getUser_id().equalsIgnoreCase(user_id)) {
                if (user.getUser_role() == 2) {
                    tv_invite_link.setTextColor(getResources().getColor(R.color.todoBlue));
                    ll_invite_link.setEnabled(true);
                } else {
                    tv_invite_link.setTextColor(Color.GRAY);
                    ll_invite_link.setEnabled(false);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    private void getMembers(String listId) {

        list = TodoList.Companion.getList(listId);
        refreshList();
    }

    /**
     * Looks up the views and creates a fresh adapter on every call, so each call replaces all rows
     * with the current contents of list.
     */
    private void refreshList() {

        recyclerView = findViewById(R.id.recyclerView);
        list_name = findViewById(R.id.list_name);
        // An empty or null name leaves whatever text the layout already shows.
        if (list.getName() != null && list.getName().length() > 0) {
            list_name.setText(list.getName());
        }
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        memberAdapter = new MembersAdapter(ListMembersActivity.this, list);
        recyclerView.setAdapter(memberAdapter);
        // The count check keeps repeated calls from stacking a second divider on the same
        // RecyclerView.
        if (recyclerView.getItemDecorationCount() == 0) {
            recyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        }
    }


    /**
     * Takes a View so it can act as a click handler. On API 23 and up it only requests the
     * permission, and onRequestPermissionsResult opens AddPersonActivity if access is granted;
     * older versions grant permissions at install, so the picker opens directly.
     */
    public void inviteMembers(View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(new String[]{Manifest.permission.READ_CONTACTS},
                    PERMISSIONS_REQUEST_READ_CONTACTS);
        } else {
            Intent i = new Intent(this, AddPersonActivity.class);
            startActivityForResult(i, REQUEST_CODE_ADD_CONTACT);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results from either screen are ignored.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_ADD_CONTACT:

                    // AddPersonActivity answers in one of two forms: a flag plus a typed address,
                    // or a contact URI to resolve here.
                    boolean isEmailOnly = data.getBooleanExtra("KEY_CONTACT_EMAIL", false);
                    if (isEmailOnly) {
                        String email = data.getStringExtra("CONTACT_EMAIL");
                        if (email != null && email.length() > 0) {
                            SendInvite sendInvite = new SendInvite(email);
                            sendInvite.execute();
                        }
                    } else {
                        Uri userUri = data.getParcelableExtra("KEY_CONTACT_URI");
                        // The contact row is read only for its _ID, which then selects that
                        // contact's email rows below.
                        Cursor cursor = getContentResolver().query(userUri, null, null, null, null);

                        if (cursor != null && cursor.moveToFirst()) {
                            String id = cursor.getString(cursor.getColumnIndex(ContactsContract.Profile._ID));
                            Cursor emailCur = getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                                    null, ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?", new String[]{id}, null);

                            String email = "";
                            // Each row overwrites email, so for a contact with two addresses the
                            // row returned last is invited. With no rows email stays empty and the
                            // no-email dialog opens.
                            while (emailCur.moveToNext()) {
                                email = emailCur.getString(emailCur.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
                            }
                            emailCur.close();
                            cursor.close();
                            if (email != null && email.length() > 0) {
                                SendInvite sendInvite = new SendInvite(email);
                                sendInvite.execute();
                            } else {
                                showNoEmailDialog();
                            }
                        } else {
                            // A non-null but empty cursor is closed before the failure toast.
                            if (cursor != null) {
                                cursor.close();
                            }
                            Toast.makeText(this, getString(R.string.invite_failed), Toast.LENGTH_SHORT).show();
                        }
                    }

                    break;

                // The detail screen returns OK after a change, so the list is re-read and the
                // adapter rebuilt.
                case REQUEST_MEMBER_DETAIL:
                    getMembers(listId);

                    break;
            }
        }
    }

    private void noEmailContact() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.no_contacts_email)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.dismiss();
                    }
                });
        final AlertDialog alert = builder.create();
        alert.show();
    }


    /**
     * Asks the user to type an address when the chosen contact has none. Done trims the text and
     * validates it with checkEmail; a valid address hides the keyboard, starts SendInvite and
     * closes the dialog. Raw text that is exactly empty gets the missing-email toast, and anything
     * else gets the invalid-email toast, so "   " counts as invalid rather than empty.
     */
    private void showNoEmailDialog() {
        final Dialog dialog = new Dialog(ListMembersActivity.this, android.R.style.Theme_DeviceDefault_Light_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.no_email_alert_view);
        dialog.setCancelable(false);


        LayoutInflater factory1 = (LayoutInflater) getSystemService
                (LAYOUT_INFLATER_SERVICE);
        View textEntryView;

        textEntryView = factory1.inflate(
                R.layout.no_email_alert_view, null);

        final EditText edtEmail = (EditText) textEntryView
                .findViewById(R.id.dialog_email);
        Button noEmailButton = (Button) textEntryView
                .findViewById(R.id.done_button);
        Button no_email_cancel = (Button) textEntryView
                .findViewById(R.id.no_email_cancel);

        no_email_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        noEmailButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (checkEmail(edtEmail.getText().toString().trim())) {
                    hideKeyboard(ListMembersActivity.this);

                    SendInvite sendInvite = new SendInvite(edtEmail.getText().toString().trim());
                    sendInvite.execute();
                    dialog.dismiss();
                } else if (edtEmail.getText().toString().equalsIgnoreCase("")) {
                    Toast.makeText(getApplicationContext(), getString(R.string.label_error_email_body),
                            Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.error_invalid_email), Toast
                            .LENGTH_SHORT).show();
                }
            }
        });

        // The inflated view replaces the layout set earlier, so the views shown are the ones whose
        // listeners were attached above.
        dialog.setContentView(textEntryView);
        dialog.show();
    }

    private boolean checkEmail(String email) {
        return EMAIL_ADDRESS_PATTERN.matcher(email).matches();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Empty result arrays arrive when the permission request is interrupted, and the method
        // returns before indexing them.
        if (grantResults.length == 0) {
            return;
        }
        switch (requestCode) {
            case PERMISSIONS_REQUEST_READ_CONTACTS:
                // Only the first result is checked because only READ_CONTACTS was requested.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent i = new Intent(this, AddPersonActivity.class);
                    startActivityForResult(i, REQUEST_CODE_ADD_CONTACT);
                } else {
                    Toast.makeText(this,
                            R.string.no_read_contacts_permission,
                            Toast.LENGTH_LONG).show();
                }
        }
    }

    /**
     * Every menu item, including the up arrow enabled in onCreate, finishes the activity.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        finish();
        return true;
    }

    /**
     * Passes the tapped member's fields plus the list's sync id to the detail screen. The
     * REQUEST_MEMBER_DETAIL code makes an OK result reload the members.
     */
    public void taskPressed(int type, String name, String userID, String email, String invitationId, String invitedUserID, long timeStamp, int role, boolean isInvited) {
        Intent intent = new Intent(this, ListMemberDetailActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("name", name);
        intent.putExtra("userID", userID);
        intent.putExtra("email", email);
        intent.putExtra("invitationId", invitationId);
        intent.putExtra("invitedUserID", invitedUserID);
        intent.putExtra("timeStamp", timeStamp);
        intent.putExtra("role", role);
        intent.putExtra("syncID", list.getSync_id());
        intent.putExtra("isInvited", isInvited);

        startActivityForResult(intent, REQUEST_MEMBER_DETAIL);
    }

    /**
     * onPreExecute shows a non-cancelable progress dialog on the UI thread. doInBackground sends
     * the invitations, and onPostExecute dismisses the dialog and reports the outcome.
     */
    public class SendInvite extends AsyncTask<Void, Void, Boolean> {

        String email;
        /**
         * Holds the latest server reply or error text, which onPostExecute shows as a toast on
         * failure.
         */
        String message;
        ProgressDialog progressDialog;

        public SendInvite(String email) {
            this.email = email;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new ProgressDialog(ListMembersActivity.this);
            progressDialog.setMessage(getString(R.string.inviting_user));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            Boolean result = false;
            try {

                String[] emails = email.split(",");

                if (emails.length > 1) {

                    String failure = null;
                    for (int i = 0; i < emails.length; i++) {

                        if (!TextUtils.isEmpty(emails[i])) {

                            message = WebService.getInstance().sendEmailInvitationForList(list,
                                    emails[i], User.Companion.getUSER_ROLE_MEMBER());

                            result = message != null && message.equalsIgnoreCase("success");
                            if (!result && failure == null) {
                                failure = message != null ? message : "";
                            }
                        }
                    }
                    if (failure != null) {
                        result = false;
                        message = failure;
                    }

                } else {

                    email = email.replace(",", "");
                    if (!TextUtils.isEmpty(email)) {

                        message = WebService.getInstance().sendEmailInvitationForList(list, email,
                                User.Companion.getUSER_ROLE_MEMBER());

                        // Success means a reply equal to "success" ignoring case; a null reply
                        // counts as failure.
                        result = message != null && message.equalsIgnoreCase("success");
                    }
                }

            } catch (TodoConnectionException e) {
                Log.d("ListMembersActivity", "doInBackground: failed to send email invite " + email);
                result = false;
                // A connection failure is reported with the generic invite_failed text, not a
                // server reply.
                message = getString(R.string.invite_failed);
            }

            return result;
        }

        @Override
        protected void onPostExecute(Boolean s) {
            progressDialog.dismiss();
            // A failure toast appears only when there is text to show.
            if (!s) {
                if (message != null && message.length() > 0) {
                    Toast.makeText(ListMembersActivity.this, message, Toast.LENGTH_SHORT).show();
                }
            } else {
                // On success the existing adapter is told to refresh rather than rebuilt through
                // refreshList.
                memberAdapter.refreshAddRecord();
            }
        }
    }

    public class LoadUser extends AsyncTask<Void, Void, Boolean> {

        String email;
        String message;
        ArrayList<User> users = new ArrayList<>();

        public LoadUser(String email) {
            this.email = email;
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            Boolean result = false;
            try {
                list = TodoList.Companion.getList(listId);
                TodoObject.Companion.removeAllUsers();
                users = WebService.getInstance().getMembersForListTest(list);
                Log.i("DTS", "" + users);

            } catch (TodoConnectionException e) {
                Log.d("ListMembersActivity", "doInBackground: failed to send email invite " + email);
            }

            return result;
        }

        @Override
        protected void onPostExecute(Boolean s) {

            // onPostExecute ignores the returned flag and uses only the users list.
            if (users.size() > 0) {

                for (int i = 0; i < users.size(); i++) {

                    User user = users.get(i);

                    User.Companion.addUser(user);
                }
            }

            User.Companion.getAllUsers();

            refreshList();
        }
    }

    /**
     * Hides both the spinner and its surrounding layout.
     */
    public void hideProgress() {

        progress_circle.setVisibility(View.GONE);
        rl_progress.setVisibility(View.GONE);
    }

    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        // With no focused view, a new View stands in so that getWindowToken is never called on
        // null.
        if (view == null) {
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

}
