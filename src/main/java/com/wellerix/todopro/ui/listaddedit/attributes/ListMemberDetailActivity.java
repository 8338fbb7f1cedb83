package com.wellerix.todopro.ui.listaddedit.attributes;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import com.wellerix.todopro.R;
import com.wellerix.todopro.ui.base.BaseActivity;

/**
 * Hosts ListMemberDetailFragment for one member or invitation; the fragment reads the extras.
 */
public class ListMemberDetailActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_detail);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setTitle(getString(R.string.label_manage_member));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if (savedInstanceState == null) {
            ListMemberDetailFragment fragment = new ListMemberDetailFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
        }
    }
}
