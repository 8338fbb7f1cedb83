/*
 * Builds the assignee choice screen for a smart list filter: two fixed entries, unassigned and
 * anyone, followed by the current list's users, shown through AssignedFilterToAdapter. The adapter
 * writes the choice to the default shared preference "SmartList_" plus the SyncIDSelected extra,
 * and calls userSelectedMenuUpdate to redraw. Pressing the floating button reads that same key
 * back, returns one of three JSON filter strings as the result and finishes. Intent extras are
 * read before the adapter is built, because the adapter receives bAssigned and SyncIDSelected.
 */
package com.wellerix.todopro.ui.taskaddedit.attributes;

import android.app.Activity;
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
import com.wellerix.todopro.util.WellerixPref;
import com.wellerix.todopro.util.Constants;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;

public class AssignedFilterToActivity extends BaseActivity implements View.OnClickListener {

    FloatingActionButton fab;
    private WellerixPref wellerixPref;
    private AssignedFilterToAdapter assignAdapter;
    ArrayList<User> users;
    private boolean bAssigned = false;
    RecyclerView recyclerView;
    SharedPreferences sharedPref;
    SharedPreferences.Editor prefEditor;
    String title = null;
    String userName = null;
    String userId = null;
    private String smartUserId;
    /**
     * Suffix of the preference key. If the intent gives none it stays null, and string
     * concatenation then yields the key "SmartList_null".
     */
    String SyncIDSelected = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_assignedto);

        // Loads the users of the list currently open in the app. They become the rows after the
        // two fixed entries.
        users = User.Companion.allUsersForList(TodoApp.getCurrentList());
        wellerixPref = new WellerixPref(this);

        fab = findViewById(R.id.btnAddPerson);
        fab.setOnClickListener(this);

        // Without extras, every field keeps its default: bAssigned is false and the strings are
        // null.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            bAssigned = extras.getBoolean("assigned");
            title = getIntent().getStringExtra(Constants.EXTRA_TITLE);
            userName = getIntent().getStringExtra("userName");
            userId = getIntent().getStringExtra("userID");
            SyncIDSelected = getIntent().getStringExtra("SyncIDSelected");
        }

        ArrayList<User> allUsers = new ArrayList<User>();

        // The two fixed entries take positions 0 and 1. The adapter treats them by position, not
        // by these ids, and their clicks store "-1" and "0" rather than "0" and "1".
        User userUnAssign = new User();
        userUnAssign.setName(getString(R.string.unassigned));
        userUnAssign.setUser_id("0");
        allUsers.add(userUnAssign);

        User userNext = new User();
        userNext.setName(getString(R.string.label_Anyone));
        userNext.setUser_id("1");
        allUsers.add(userNext);

        // Appends the real users after the fixed entries, so user rows start at index 2.
        for (int idx = 0; idx < users.size(); idx++) {
            User nextUser = new User();
            nextUser = users.get(idx);
            allUsers.add(nextUser);
        }


        // The activity is passed both as context and as the callback target that the adapter calls
        // after each click.
        assignAdapter = new AssignedFilterToAdapter(this,allUsers, this, bAssigned, SyncIDSelected);
        RecyclerView.LayoutManager recyclerViewLayoutManager = new LinearLayoutManager(this);

        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(recyclerViewLayoutManager);
        recyclerView.setAdapter(assignAdapter);

        final Toolbar mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setTitle(getString(R.string.label_user_assigment));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * An empty id is returned as a null user_id extra and any other id is passed through. The
     * activity then finishes with RESULT_OK.
     */
    public void userSelectedMenu(String userId)
    {
        Intent returnIntent = new Intent();
        if(userId.length() == 0)
            returnIntent.putExtra("user_id",(String)null);
        else
            returnIntent.putExtra("user_id",userId);
        setResult(Activity.RESULT_OK,returnIntent);
        finish();
    }

    /**
     * Rebinds every row, so only the row that matches the newly stored preference keeps indicator
     * mode 4.
     */
    public void userSelectedMenuUpdate(){
        assignAdapter.notifyDataSetChanged();
    }

    /**
     * A null user yields a null user_id extra. Otherwise the user's id is returned and the
     * activity finishes.
     */
    public void userSelected(User user)
    {
        Intent returnIntent = new Intent();
        if(user == null)
            returnIntent.putExtra("user_id",(String)null);
        else
            returnIntent.putExtra("user_id",user.getUser_id());
        setResult(Activity.RESULT_OK,returnIntent);
        finish();
    }

    // "-1" means unassigned, "0" means anyone, anything else filters on the current user
    private void saveButton() {
        // Reads the key fresh instead of using the adapter's copy. Because the adapter commits on
        // every click, the value matches the last row tapped, and for an empty value neither "-1"
        // nor "0" matches, so the last branch runs.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(TodoApp.getContext());
        smartUserId = sharedPref.getString("SmartList_" + SyncIDSelected, "");

        String iJSOnString = "";

        // Each branch sends a one-element JSON array string under EXTRA_FILTER_DATA with the title
        // "assignment" and finishes. Only the array content differs.
        if(smartUserId.equalsIgnoreCase("-1")){
            Intent returnIntent = new Intent();
            iJSOnString = ("[\"142F63FA-F450-4F0E-A5E4-E0UNASSIGNED\"]");
            returnIntent.putExtra(Constants.EXTRA_FILTER_DATA, iJSOnString);
            returnIntent.putExtra(Constants.EXTRA_TITLE, "assignment");
            setResult(Activity.RESULT_OK, returnIntent);
            finish();
        }
        else if(smartUserId.equalsIgnoreCase("0")) {
            Intent returnIntent = new Intent();
            iJSOnString = ("[\"4BD35E04-8885-4546-8AC3-A42CCDCCEALL\"]");
            returnIntent.putExtra(Constants.EXTRA_FILTER_DATA, iJSOnString);
            returnIntent.putExtra(Constants.EXTRA_TITLE, "assignment");
            setResult(Activity.RESULT_OK, returnIntent);
            finish();
        }
        else{
            Intent returnIntent = new Intent();
            iJSOnString = ("[\"ME\"]");
            returnIntent.putExtra(Constants.EXTRA_FILTER_DATA, iJSOnString);
            returnIntent.putExtra(Constants.EXTRA_TITLE, "assignment");
            setResult(Activity.RESULT_OK, returnIntent);
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        // Only the floating button is handled. Clicks from other ids do nothing.
        switch (view.getId()) {
            case R.id.btnAddPerson:
                saveButton();
                break;
        }
    }

    @Override
    public String getLoggerTag() {
        return null;
    }
}
