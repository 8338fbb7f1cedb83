/*
 * Edits a task note in a rich-text editor and returns it as HTML in the KEY_NOTE_VALUE extra of
 * the result. The incoming note is read from that extra, and plain text has its line breaks turned
 * into HTML breaks. The result is preset to RESULT_OK with that value, so leaving without Done
 * still returns it. Done replaces the value with the editor's cached HTML, while cancel, back and
 * any options item only finish. An HTML-change callback swaps the edit and back buttons.
 */
package com.wellerix.todopro.ui.taskaddedit.attributes;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.wellerix.todopro.R;
import net.dankito.richtexteditor.android.RichTextEditor;
import net.dankito.richtexteditor.android.toolbar.AllCommandsEditorToolbar;
import net.dankito.richtexteditor.callback.DidHtmlChangeListener;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RichNoteActivity extends AppCompatActivity {

    private RichTextEditor editor;
    /**
     * Result Intent, reused both for the preset result and for the one set by Done.
     */
    public final Intent data = new Intent();
    private AllCommandsEditorToolbar bottomInlineToolbar;

    private RelativeLayout rl_actionbar_cancel, rl_actionbar_done, rl_back_edittask, rl_note_button_back, rl_note_button_edit;
    Toolbar toolbar;
    public static final String KEY_NOTE_VALUE = "NOTE_VALUE";

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rich_note);

        editor = (RichTextEditor) findViewById(R.id.editor);
        editor.setEditorFontSize(20);
        // Converts 4 dp to pixels using the display density; for example, density 2.0 gives 8 px.
        editor.setPadding((int) (4 * getResources().getDisplayMetrics().density ));

        editor.addDidHtmlChangeListener(new DidHtmlChangeListener() {
            @Override
            public void didHtmlChange(boolean isEmpty) {
                // setHtml below runs before the button fields are assigned near the end of
                // onCreate, so a change callback can find them null.
                if (rl_note_button_edit != null)
                    rl_note_button_edit.setVisibility(View.VISIBLE);
                if (rl_note_button_back != null)
                    rl_note_button_back.setVisibility(View.GONE);
            }
        });

        // create the custom bottom toolbar
        bottomInlineToolbar = (AllCommandsEditorToolbar) findViewById(R.id.bottomToolbar);
        bottomInlineToolbar.setEditor(editor);

        // Hides the editor's own toolbar so that only the bottom toolbar, now bound to the editor,
        // is shown.
        if(editor.getEditorToolbar()!=null){
            editor.getEditorToolbar().setVisibility(View.GONE);
        }
        bottomInlineToolbar.setVisibility(View.VISIBLE);
        editor.setEditorToolbarAndOptionsBar(bottomInlineToolbar,null);
        editor.enterEditingMode();

        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        String noteValue = getIntent().getStringExtra(KEY_NOTE_VALUE);
        // With no extra, the editor stays empty and the result carries null. In the conversion,
        // "\r\n" is replaced before "\r" and "\n", so a Windows line ending yields one <br>, not
        // two; for example, "a\r\nb" becomes "a<br>b".
        if(noteValue != null){
            // plain text notes get their line breaks converted to HTML
            noteValue =isHTML(noteValue)?noteValue : noteValue.replace("\r\n","<br>").replace("\r","<br>").replace("\n","<br>");
            editor.setHtml(noteValue);
        }
        // Presets the result so that finishing through cancel, the back button or an options item
        // returns the incoming value unchanged.
        data.putExtra(KEY_NOTE_VALUE, noteValue);
        setResult(RESULT_OK, data);

        ImageView img_cancel = findViewById(R.id.note_back1);
        img_cancel.setColorFilter(Color.WHITE);

        rl_note_button_back = findViewById(R.id.rl_note_button_back);
        rl_back_edittask = findViewById(R.id.rl_back_edittask);
        rl_note_button_edit = findViewById(R.id.rl_note_button_edit);

        rl_actionbar_cancel = findViewById(R.id.rl_actionbar_cancel);
        rl_actionbar_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the keyboard, then finishes with the preset result.
                InputMethodManager inputMethodManager = (InputMethodManager) RichNoteActivity.this.getSystemService(INPUT_METHOD_SERVICE);
                inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                RichNoteActivity.this.finish();
            }
        });

        rl_actionbar_done = findViewById(R.id.rl_actionbar_done);
        rl_actionbar_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the editor has no cached HTML, the activity finishes with the preset result.
                if(editor.getCachedHtml() != null) {
                    data.putExtra(KEY_NOTE_VALUE, editor.getCachedHtml());
                    setResult(RESULT_OK, data);
                    RichNoteActivity.this.finish();
                }else {
                    RichNoteActivity.this.finish();
                }

            }
        });

        rl_back_edittask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RichNoteActivity.this.finish();
            }
        });

        // A non-empty note starts with the back button shown and the edit button hidden. The
        // HTML-change callback reverses this once the content changes.
        if (noteValue != null && noteValue.length()>0) {
            rl_note_button_edit.setVisibility(View.GONE);
            rl_note_button_back.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        // Lets the bottom toolbar consume the back press first. Only when it does not does the
        // default handling finish the activity.
        if (!bottomInlineToolbar.handlesBackButtonPress())
            super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every options item, the toolbar home item included, closes the activity.
        this.finish();
        return true;
    }

    /**
     * Treats the text as HTML if any "<" is later followed by ">", because the letter run in the
     * first pattern may be empty. For example, "a < b > c" counts as HTML and keeps its raw
     * newlines.
     */
    private Boolean isHTML(String string){
        Pattern pattern_tag = Pattern.compile("<[a-z]*[\\s\\S]*>");
        Pattern pattern_tag_attribute =Pattern.compile("<[a-z]* [\\s\\S\\/]*>");
        Matcher matcher_tag = pattern_tag.matcher(string);
        Matcher matcher_tag_attribute = pattern_tag_attribute.matcher(string);

        if (matcher_tag.find() || matcher_tag_attribute.find()) {
            return true;
        }
        return false;
    }
}
