/*
 * Edits one note string passed in under KEY_NOTE_VALUE and hands it back as the activity result.
 * onCreate fills the EditText, immediately sets the incoming value as a RESULT_OK result, and
 * wires the cancel, done and back buttons. The TextWatcher callbacks keep the trimmed text in
 * textEdit, re-add links and switch the edit/back buttons. Done replaces the result with textEdit
 * when it is non-null. Every other way out keeps the result set at creation.
 */
package com.wellerix.todopro.ui.taskaddedit.attributes;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.wellerix.todopro.R;

public class NoteActivity extends AppCompatActivity implements TextWatcher {
    public static final String KEY_NOTE_VALUE = "NOTE_VALUE";

    private RelativeLayout rl_note_button_back;
    private RelativeLayout rl_back_edittask;
    private RelativeLayout rl_note_button_edit;
    private RelativeLayout rl_actionbar_done;
    private RelativeLayout rl_actionbar_cancel;


    public final Intent data = new Intent();
    Toolbar toolbar;

    EditText input;
    private String textEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note);

        input = (EditText) findViewById(R.id.note_input);
        input.addTextChangedListener(this);

        input.setLinksClickable(true);
        input.setMovementMethod(LinkMovementMethod.getInstance());
        Linkify.addLinks(input, Linkify.ALL);
        Linkify.addLinks(input, Patterns.PHONE,  "tel:",Linkify.sPhoneNumberMatchFilter, Linkify.sPhoneNumberTransformFilter);

        // Here the ScrollView is the parent of the EditText
        ScrollView parent = (ScrollView)findViewById(R.id.sv_main);
        // Tapping anywhere in the scroll area forces the keyboard up for the note field. Returning
        // false leaves the event to the ScrollView, so scrolling still works.
        parent.setOnTouchListener(new View.OnTouchListener(){
            public boolean onTouch(View v, MotionEvent event){
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(input, InputMethodManager.SHOW_FORCED);
                return false;
            }
        });

        input.requestFocus();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        // fill Edit note text from Extras
        String notetext = getIntent().getStringExtra(KEY_NOTE_VALUE);
        if (notetext != null) {
            // setText fires afterTextChanged before the button fields below are assigned. That is
            // why the watcher null-checks them. It still stores the trimmed note in textEdit, so
            // Done returns it even if the user types nothing.
            input.setText(notetext);
        }

        // The result is set up front, so finishing by cancel, back or the toolbar returns
        // RESULT_OK with the original note, which is null when no extra was passed.
        data.putExtra(KEY_NOTE_VALUE, notetext);
        setResult(RESULT_OK, data);

        ImageView imgv = (ImageView) findViewById(R.id.note_back1);
        imgv.setColorFilter(0xFFFFFFFF);

        rl_note_button_back = (RelativeLayout)findViewById(R.id.rl_note_button_back);
        rl_back_edittask = (RelativeLayout)findViewById(R.id.rl_back_edittask);
        rl_note_button_edit = (RelativeLayout)findViewById(R.id.rl_note_button_edit);

        rl_actionbar_cancel = (RelativeLayout)findViewById(R.id.rl_actionbar_cancel);
        rl_actionbar_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                // Toggles the soft keyboard, which onCreate made visible, before the activity
                // closes.
                imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,0);
                finish();
            }
        });

        rl_actionbar_done = (RelativeLayout)findViewById(R.id.rl_actionbar_done);
        rl_actionbar_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // textEdit stays null only when no text was ever set or typed; Done then keeps the
                // result from creation.
                if (textEdit != null) {
                    data.putExtra(KEY_NOTE_VALUE, textEdit);
                    setResult(RESULT_OK, data);
                    finish();
                } else {
                    finish();
                }
            }
        });

        rl_back_edittask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // A non-empty incoming note shows the back button in place of the edit button. Any later
        // change flips this back through afterTextChanged.
        if (notetext != null && notetext.length() > 0) {
            rl_note_button_edit.setVisibility(View.GONE);
            rl_note_button_back.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, including home, just closes with whatever result is already set.
        finish();
        return true;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        Log.i("tag", "");
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        Log.i("tag", "");
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (s != null) {
            Linkify.addLinks(s, Linkify.ALL);
            Linkify.addLinks(s, Patterns.PHONE,  "tel:",Linkify.sPhoneNumberMatchFilter, Linkify.sPhoneNumberTransformFilter);
            // Trimming drops outer whitespace, so "  buy milk \n" becomes "buy milk". Text of only
            // spaces becomes "", which is non-null, so Done returns an empty string.
            textEdit = s.toString().trim();
        }
        if (rl_note_button_edit != null) {
            rl_note_button_edit.setVisibility(View.VISIBLE);
        }
        if (rl_note_button_back != null) {
            rl_note_button_back.setVisibility(View.GONE);
        }
    }
}
