/*
 * Lets the user rename a tag. The tag id and name come from the launching intent, and the name is
 * prefilled only when an id is given. The activity is its own TextWatcher and keeps the trimmed
 * text in textEdit. Done saves that text with commas removed through Tag.Companion.updateTag, puts
 * id and name in the result intent and finishes. Cancel and every options item just finish. The
 * bar buttons and status bar take the actual list's color, or the current list's when there is
 * none, with black or white text picked by HSL lightness.
 */
package com.wellerix.todopro.ui.taskaddedit.attributes;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.ColorUtils;

import com.wellerix.todopro.R;
import com.wellerix.todopro.TodoApp;
import com.wellerix.todopro.data.model.TodoList;
import com.wellerix.todopro.data.model.attributes.Tag;
import com.wellerix.todopro.util.ColorFactory;

public class EditTagActivity extends AppCompatActivity implements TextWatcher {


   Toolbar toolbar;
    /**
     * Result intent: it carries only the tag id from onCreate on, and both id and name once done
     * is pressed.
     */
    public final Intent data = new Intent();
    EditText input;
    private RelativeLayout rl_note_button_edit;
    private RelativeLayout rl_actionbar_cancel;
    private RelativeLayout rl_actionbar_done;

    //region Keys
    public static final String KEY_TAG_ID = "KEY_TAG_ID";
    public static final String KEY_TAG_NAME = "TAG_NAME";
    private String tagId;
    /**
     * Trimmed input text, written only by afterTextChanged and read by the done handler; it is
     * null until the text changes at least once.
     */
    private String textEdit;
    //endregion

    //region Lifecycle
    private TodoList mList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rename_tag);
        setStatusBarBackground(getResources().getColor(R.color.darkerGrey));
        input = (EditText) findViewById(R.id.note_input);
        input.addTextChangedListener(this);
        tagId = getIntent().getStringExtra(KEY_TAG_ID);
        String tag_name = getIntent().getStringExtra(KEY_TAG_NAME);
        if(tagId != null){
          // setText fires afterTextChanged at once, so textEdit already holds the prefilled name
          // and done can save it without any typing.
          input.setText(tag_name);
        }
        data.putExtra(KEY_TAG_ID, tagId);
        // The result is set before any button is pressed, so leaving by cancel or back still
        // returns RESULT_OK with the id.
        setResult(RESULT_OK, data);

        rl_note_button_edit = (RelativeLayout)findViewById(R.id.rl_note_button_edit);
        rl_actionbar_cancel = (RelativeLayout)findViewById(R.id.rl_actionbar_cancel);
        rl_actionbar_cancel.setOnClickListener(new View.OnClickListener() {
            // Cancel leaves the tag untouched and keeps the result set in onCreate.
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        rl_actionbar_done = (RelativeLayout)findViewById(R.id.rl_actionbar_done);
        rl_actionbar_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Commas are stripped after trimming, so " work, home " is saved as "work home".
                Tag.Companion.updateTag(textEdit.replace(",", ""), tagId, true);
                data.putExtra(KEY_TAG_ID, tagId);
                data.putExtra(KEY_TAG_NAME, textEdit.replace(",", ""));
                setResult(RESULT_OK, data);
                finish();
            }
        });
        // Runs after the three layouts are looked up, because initColors paints them.
        initColors();

        // The prefill at the top ran before rl_note_button_edit was looked up, so its watcher
        // could not show the button; an existing tag shows it here instead.
        if(tagId != null && tagId.length() > 0)
            rl_note_button_edit.setVisibility(View.VISIBLE);

    }


    public void initColors(){
        TextView tv_actionbar_done = (TextView)findViewById(R.id.actionbar_done);
        TextView tv_actionbar_cancel = (TextView)findViewById(R.id.actionbar_cancel);
        TextView tv_actionbar_title = (TextView)findViewById(R.id.actionbar_title);

        if (TodoApp.getActualList() != null)
            mList = TodoApp.getActualList();
        else
            mList = TodoApp.getCurrentList();

        if(mList != null){
            // Lightness is measured on a darker shade of the list color (factor 0.8), while the
            // backgrounds use the undarkened color.
            float lightness = getLightness(ColorFactory.getDarkerColor(mList.getColor(), 0.8f));
            int parse = ColorFactory.INSTANCE.parse(mList.getColor());

            rl_note_button_edit.setBackgroundColor(parse);
            rl_actionbar_cancel.setBackgroundColor(parse);
            rl_actionbar_done.setBackgroundColor(parse);

            setStatusBarBackground(ColorFactory.getDarkerColor(mList.getColor()));
            // Dark text on light list colors, light text otherwise
            if(lightness > 0.6f){
                tv_actionbar_done.setTextColor(Color.BLACK);
                tv_actionbar_cancel.setTextColor(Color.BLACK);
                tv_actionbar_title.setTextColor(Color.BLACK);
            }else{
                tv_actionbar_done.setTextColor(Color.WHITE);
                tv_actionbar_cancel.setTextColor(Color.WHITE);
                tv_actionbar_title.setTextColor(Color.WHITE);
            }
        }
    }

    /**
     * Returns HSL lightness from 0 to 1 and ignores alpha; for example white gives 1.0, black 0
     * and pure red (255, 0, 0) gives 0.5.
     */
    public float getLightness(int color){
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);

        float[] hsl = new float[3];
        ColorUtils.RGBToHSL(r, g, b, hsl);
        return hsl[2];
    }
    private void setStatusBarBackground(int color) {
        // setStatusBarColor exists only from Lollipop on, so older devices keep their default
        // status bar.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // The bar only paints with this flag set, and a translucent status flag would override
            // the color, so it is cleared.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(color);
        }
    }


    //endregion

    //region Options
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
       // Any menu item, including home, finishes without calling updateTag.
       finish();
        return true;
    }
    //endregion

    //region TextWatcher members
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        Log.i("Tag", "");
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        Log.i("Tag", "");
    }

    @Override
    public void afterTextChanged(Editable s) {
        if(s != null){
       // A null Editable leaves the previous textEdit in place.
       textEdit = s.toString().trim();}
        // The null check is needed because the prefill in onCreate fires this callback before
        // rl_note_button_edit is assigned.
        if(rl_note_button_edit != null)
            rl_note_button_edit.setVisibility(View.VISIBLE);
    }
    //endregion
}
