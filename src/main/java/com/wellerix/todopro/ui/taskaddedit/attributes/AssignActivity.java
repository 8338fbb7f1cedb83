package com.wellerix.todopro.ui.taskaddedit.attributes;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.wellerix.todopro.R;
import com.wellerix.todopro.TodoApp;
import com.wellerix.todopro.data.model.TodoList;
import com.wellerix.todopro.data.model.User;
import com.wellerix.todopro.ui.base.BaseActivity;
import com.wellerix.todopro.util.Constants;
import com.wellerix.todopro.util.WellerixPref;

import java.util.ArrayList;

/**
 * Picks the member a task is assigned to. Row 0 unassigns; Done returns the chosen id under
 * "user_id" (null for nobody).
 */
public class AssignActivity extends BaseActivity {

    private AssignAdapter adapter;
    private WellerixPref wellerixPref;
    private boolean selected = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_assignedto);
        wellerixPref = new WellerixPref(this);

        boolean assigned = getIntent().getBooleanExtra("assigned", false);
        String userAssigned = getIntent().getStringExtra("userAssigned");
        wellerixPref.setUserId(assigned ? userAssigned : null);

        String listId = getIntent().getStringExtra(Constants.EXTRA_LIST_ID);
        TodoList list = listId != null ? TodoList.Companion.getList(listId) : TodoApp.getCurrentList();
        ArrayList<User> users = new ArrayList<>();
        User nobody = new User();
        nobody.setName(getString(R.string.unassigned));
        users.add(nobody);
        users.addAll(User.Companion.allUsersForList(list));

        adapter = new AssignAdapter(this, users, this, assigned, userAssigned);
        RecyclerView recyclerView = findViewById(R.id.assignedTolist);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.label_user_assigment));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Called by the adapter after a row was chosen: rebinds the rows and offers Done.
     */
    public void userSelectedMenuUpdate() {
        selected = true;
        adapter.notifyDataSetChanged();
        invalidateOptionsMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (selected) {
            menu.add(0, R.id.action_done, 0, R.string.done).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_done) {
            String userId = wellerixPref.getUserId();
            Intent data = new Intent();
            data.putExtra("user_id", userId.isEmpty() ? null : userId);
            setResult(RESULT_OK, data);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public String getLoggerTag() {
        return null;
    }
}
