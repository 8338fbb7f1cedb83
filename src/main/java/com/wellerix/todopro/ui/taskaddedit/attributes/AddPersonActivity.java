package com.wellerix.todopro.ui.taskaddedit.attributes;

import android.content.Intent;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import com.wellerix.todopro.R;
import com.wellerix.todopro.ui.base.BaseActivity;

/**
 * Picks the person to invite: typed addresses (comma-separated) or a contact from the contacts app.
 */
public class AddPersonActivity extends BaseActivity {

    private static final int REQUEST_PICK_CONTACT = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_person);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setTitle(getString(R.string.invite_button));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        final EditText emails = findViewById(R.id.contact_email);
        findViewById(R.id.invite).setOnClickListener(v -> {
            Intent data = new Intent();
            data.putExtra("KEY_CONTACT_EMAIL", true);
            data.putExtra("CONTACT_EMAIL", emails.getText().toString().trim());
            setResult(RESULT_OK, data);
            finish();
        });
        findViewById(R.id.pick_contact).setOnClickListener(v -> startActivityForResult(
                new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), REQUEST_PICK_CONTACT));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PICK_CONTACT && resultCode == RESULT_OK && data != null && data.getData() != null) {
            Intent result = new Intent();
            result.putExtra("KEY_CONTACT_URI", data.getData());
            setResult(RESULT_OK, result);
            finish();
        }
    }
}
