/*
 * Shows assignment choices for the current list and hands the choice back to the calling activity
 * as a result. onCreate resets the "AssignSelected" preference to "-1", reads optional extras,
 * puts two fixed entries ahead of the list's users and attaches them to a RecyclerView.
 * userSelected and userSelectedMenu return a "user_id" extra, while userSelectedMenuUpdate only
 * refreshes the rows. The floating button reads "AssignSelected" back and returns a filter payload
 * instead, and every result path sets RESULT_OK and finishes.
 */
package com.wellerix.todopro.ui.taskaddedit.attributes;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.wellerix.todopro.R;
import com.wellerix.todopro.TodoApp;
import com.wellerix.todopro.data.model.User;
import com.wellerix.todopro.ui.base.BaseActivity;
import com.wellerix.todopro.util.Constants;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;

public class AssignedToActivity extends BaseActivity implements View.OnClickListener {

    ArrayList<User> users;
    RecyclerView recyclerView;
    FloatingActionButton fab;
    SharedPreferences.Editor prefEditor;
    SharedPreferences sharedPref;
    private AssignSmartFilterToAdapter assignAdapter;
    private String smartUserId;
    /**
     * Seeded from the "assigned" extra and passed to the adapter; it stays false when the activity
     * starts without extras.
     */
    private boolean bAssigned = false;
    String title = null;
    String userName = null;
    String userId = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_assignedto);
        users = User.Companion.allUsersForList(TodoApp.getCurrentList());

        fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(this);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(TodoApp.getContext());
        prefEditor = sharedPref.edit();
        // Writes the sentinel "-1" so saveButton takes its first branch unless the preference
        // changes while this screen is open; commit writes synchronously, so the value is stored
        // before a click can read it.
        prefEditor.putString("AssignSelected", "-1");
        prefEditor.commit();

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            bAssigned = bundle.getBoolean("assigned");
            title = getIntent().getStringExtra(Constants.EXTRA_TITLE);
            userName = getIntent().getStringExtra("userName");
            userId = getIntent().getStringExtra("userID");
        }

        // Row order is fixed: index 0 is the unassigned entry with id "0", index 1 is Anyone, then
        // the list's users in their original order, so three users give five rows.
        ArrayList<User> list = new ArrayList<User>();
        User item = new User();
        item.setName(getString(R.string.unassigned));
        item.setUser_id("0");
        list.add(item);

        User anyone = new User();
        anyone.setName(getString(R.string.label_Anyone));
        anyone.setUser_id("1"); // We've hard-coded the "Anyone" user_id to be "1"
        list.add(anyone);

        for (int i = 0; i < users.size(); i++) {
            User u = new User();

            u = users.get(i);

            list.add(u);
        }

        assignAdapter = new AssignSmartFilterToAdapter(this, list, this, bAssigned);
        recyclerView = (RecyclerView) findViewById(R.id.assignedTolist);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(assignAdapter);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.label_user_assigment));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    public void userSelectedMenu(String userId) {
        Intent intent = new Intent();

        // The result for an empty id matches the one userSelected gives for a null user.
        if ( userId.length() == 0 ) {
            // A blank id clears the assignment.
            intent.putExtra("user_id", (String) null);
        }
        else {
            intent.putExtra("user_id", userId);
        }

        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Only refreshes the rows; it neither sets a result nor finishes, so the screen stays open.
     */
    public void userSelectedMenuUpdate() {
        assignAdapter.notifyDataSetChanged();
    }

    public void userSelected(User user) {
        Intent intent = new Intent();

        // A null user clears the assignment
        if ( user == null ) {
            intent.putExtra("user_id", (String) null);
        }
        else {
            intent.putExtra("user_id", user.getUser_id());
        }

        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Maps the stored "AssignSelected" value to a fixed filter payload: "-1", the value onCreate
     * writes, gives the first payload and "0" the second. Any other value, including the empty
     * default when the key is absent, gives ["ME"], so a stored "7" returns ["ME"]. Each branch
     * uses the title "assignment".
     */
    private void saveButton() {
        sharedPref = PreferenceManager.getDefaultSharedPreferences(TodoApp.getContext());
        smartUserId = sharedPref.getString("AssignSelected", "");

        if (smartUserId.equalsIgnoreCase("-1")) {
            Intent intent = new Intent();
            intent.putExtra(Constants.EXTRA_FILTER_DATA, "[\"142F63FA-F450-4F0E-A5E4-E0UNASSIGNED\"]");
            intent.putExtra(Constants.EXTRA_TITLE, "assignment");
            setResult(RESULT_OK, intent);
            finish();
        } else if (smartUserId.equalsIgnoreCase("0")) {
            Intent intent = new Intent();
            intent.putExtra(Constants.EXTRA_FILTER_DATA, "[\"4BD35E04-8885-4546-8AC3-A42CCDCCEALL\"]");  // When this is the chosen option, all assignments are chosen, so we create a UUID to represent that case.
            intent.putExtra(Constants.EXTRA_TITLE, "assignment");
            setResult(RESULT_OK, intent);
            finish();
        } else {
            Intent intent = new Intent();
            intent.putExtra(Constants.EXTRA_FILTER_DATA, "[\"ME\"]");
            intent.putExtra(Constants.EXTRA_TITLE, "assignment");
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        // Only the floating button is handled, and clicks from any other view have no effect.
        switch (view.getId()) {
            //To save filter attributes
            case R.id.fab:
                saveButton();
                break;
        }
    }

    @Override
    public String getLoggerTag() {
        return null;
    }
}
