package com.wellerix.todopro.onboarding;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.wellerix.todopro.R;
import com.wellerix.todopro.data.model.TodoTask;
import com.wellerix.todopro.data.model.attributes.Tag;
import com.wellerix.todopro.ui.taskaddedit.TaskEditActivityOE;
import com.wellerix.todopro.util.WellerixPref;
import com.wellerix.todopro.util.Constants;

import java.util.Calendar;

public class AddTaskActivity extends AppCompatActivity {

    /**
     * moveAnimation plays on iv_2 when the user leaves the form; moveAnimation2 plays on iv_2
     * during a replay, but only after a button press.
     */
    private Animation moveAnimation,moveAnimation2;

    private WellerixPref wellerixPref;
    private TextView tv_title;
    private TextView tv_subtitle;
    private ImageView iv_2;
    Button bt_add_task;
    Button bt_skip_task;
    private EditText et_nametask;
    /**
     * Either button press sets this, and nothing here resets it, so every later run of animaciones
     * also plays moveAnimation2.
     */
    private boolean animationExe=false;

    /**
     * Fade-ins linked through their listeners in this order: title, subtitle, name field, add
     * button, skip button.
     */
    Animation ma_title;
    Animation ma_subtitle;
    Animation ma_nametask;
    Animation ma_add_task;
    Animation ma_bt_end;
    Animation ma_hand;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wellerixPref = new WellerixPref(this);
        setContentView(R.layout.addtask_act);

        RelativeLayout rl_arrow_up = findViewById(R.id.rl_arrow_up);
        iv_2 = findViewById(R.id.iv_2);
        ImageView iv_arrow_up = findViewById(R.id.iv_arrow_up);
        bt_add_task = findViewById(R.id.bt_add_task);
        bt_skip_task = findViewById(R.id.bt_skip_task);
        tv_title = findViewById(R.id.tv_title);
        tv_subtitle = findViewById(R.id.tv_subtitle);
        et_nametask = findViewById(R.id.et_nametask);

        // Each view stays invisible until its turn in the fade-in chain makes it visible.
        tv_title.setVisibility(View.INVISIBLE);
        tv_subtitle.setVisibility(View.INVISIBLE);
        bt_add_task.setVisibility(View.INVISIBLE);
        bt_skip_task.setVisibility(View.INVISIBLE);
        et_nametask.setVisibility(View.INVISIBLE);

        et_nametask.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Caps the field at five lines: once the text wraps to a sixth line, the character
                // just before the cursor is removed, so with the cursor at 42 the character at
                // index 41 is deleted.
                int maxLinesCount = 5;
                if(et_nametask.getLineCount() > maxLinesCount) {
                    et_nametask.getText().delete(et_nametask.getSelectionEnd()-1, et_nametask.getSelectionStart());
                }
            }
        });

        rl_arrow_up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns the launching intent as the result, so the caller gets back the same
                // extras it sent.
                Intent returnIntent = getIntent();
                setResult(Activity.RESULT_OK,returnIntent);
                finish();
            }
        });

        bt_skip_task.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping still plays the exit animation, and the premium plan screen opens only
                // when that animation ends.
                animationExe=true;
                hideText();
                endAnimation();
            }
        });

        bt_add_task.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is set even when the name turns out to be empty, so the replay move is
                // enabled from the first press.
                animationExe=true;
                // Only a completely empty name shows the error dialog; a name made only of spaces
                // passes this check and is later saved as New Task.
                if(et_nametask!=null && et_nametask.getText().toString()!=null &&
                        et_nametask.getText().toString().length()==0){
                    errorTask();
                }else{
                    animationExe=true;
                    hideText();
                    endAnimationAddTask();
                }
            }
        });
        iv_arrow_up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent returnIntent = getIntent();
                setResult(Activity.RESULT_OK,returnIntent);
                finish();

            }
        });

        // Loaded once and shared by endAnimation and endAnimationAddTask; each of them installs
        // its own listener on it, replacing the previous one.
        moveAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.move_animation);
        animaciones();
    }

    private void addTask(){
        // Saves the task and then opens the editor for its id; the editor's result comes back
        // through onActivityResult with request code 1.
        TodoTask newTask = addTask(et_nametask.getText().toString());
        Intent addEditTaskIntent = new Intent(this, TaskEditActivityOE.class);
        addEditTaskIntent.putExtra(Constants.EXTRA_TASK_ID, newTask.task_id);
        startActivityForResult(addEditTaskIntent, 1);
    }

    private void nextScreen(){
        // Uses the same request code as the editor, so an OK result from this screen also replays
        // the form.
        Intent initialPremiumPlanaActivity = new Intent(this, PremiumPlanInitialActivity.class);
        startActivityForResult(initialPremiumPlanaActivity, 1);
    }

    @Override
    public void onBackPressed() {
        // Back behaves like the arrow controls: it finishes with RESULT_OK and returns the
        // launching intent.
        Intent returnIntent = getIntent();
        setResult(Activity.RESULT_OK,returnIntent);
        finish();
        Log.i("Tag", "");
    }

    /**
     * Loads new fade-in instances on every call, so a replay never reuses spent animations;
     * starting the title fade sets off the whole chain, because each listener's onAnimationEnd
     * shows the next view and starts its fade.
     */
    private void animaciones(){

        ma_title = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in_animation);
        ma_subtitle = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in_animation);
        ma_nametask = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in_animation);
        ma_add_task = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in_animation);
        ma_bt_end = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in_animation);
        ma_hand = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in_animation);


        moveAnimation2 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.move_animation_down);

        tv_title.startAnimation(ma_title);
        // iv_2 plays move_animation_down during this run only after one of the buttons has been
        // pressed.
        if(animationExe) {
            iv_2.startAnimation(moveAnimation2);
            moveAnimation2.setAnimationListener(new AnimationListener() {
                @Override
                public void onAnimationStart(Animation arg0) {
                    Log.i("Tag", "");

                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                    Log.i("Tag", "");
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    Log.i("Tag", "");
                }
            });
        }

        ma_title.setAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                tv_title.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                Log.i("Tag", "");
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The subtitle appears only after the title fade has finished.
                tv_subtitle.setVisibility(View.VISIBLE);
                tv_subtitle.startAnimation(ma_subtitle);
            }
        });
        ma_subtitle.setAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                Log.i("Tag", "");
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                Log.i("Tag", "");
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                et_nametask.setVisibility(View.VISIBLE);
                et_nametask.startAnimation(ma_nametask);
            }
        });
        ma_nametask.setAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                Log.i("Tag", "");
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                Log.i("Tag", "");
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                bt_add_task.setVisibility(View.VISIBLE);
                bt_add_task.startAnimation(ma_add_task);
            }
        });
        ma_add_task.setAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                Log.i("Tag", "");
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                Log.i("Tag", "");
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Last link of the chain: the skip button is revealed only after the add button's
                // fade ends.
                bt_skip_task.setVisibility(View.VISIBLE);
                bt_skip_task.startAnimation(ma_bt_end);
            }
        });
    }

    /**
     * Shows a dialog that can't be cancelled by tapping outside it and must be closed with OK; OK
     * sets RESULT_OK but doesn't finish the activity, so the user stays on the form.
     */
    private void errorTask(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.label_fill_task_description);
        builder.setCancelable(false);

        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                setResult(RESULT_OK);
            }
        });
        builder.show();
    }

    /**
     * Builds and saves a task from the typed name, and returns null without saving anything when
     * the name is null or empty.
     */
    private TodoTask addTask(String title) {
        if(title!=null && !title.isEmpty()){
            TodoTask newTask = new TodoTask();
            // A name made only of whitespace is saved as New Task.
            title = (title != null && title.trim().length() == 0) ? "New Task" : title;
            newTask.name = title;
            // Every task created here goes into this fixed list id with sort order -1.
            newTask.list_id = "9F6338F5-94C7-4B04-8E24-8F829UNFILED";
            newTask.sort_order = -1;
            int dueDateOpdtion;
            Calendar calendar = Calendar.getInstance();

            // The due option comes from the listDefaultDue extra, unless that extra is absent or
            // holds -1; in either of those cases the stored preference is used.
            if (getIntent().hasExtra("listDefaultDue")) {
                int listDefaultDue = getIntent().getIntExtra("listDefaultDue", 0);
                if (listDefaultDue != -1) {
                    dueDateOpdtion = listDefaultDue;
                } else {
                    dueDateOpdtion = wellerixPref.getDueDate();
                }
            } else {
                dueDateOpdtion = wellerixPref.getDueDate();
            }
            // Option 0 clears the date, option 1 uses the current moment, and an option n from 2
            // to 8 adds n-1 days, so option 4 gives now plus 3 days; any other value touches
            // neither date field. Projects and checklists get project_due_date, and all other
            // tasks get due_date.
            switch (dueDateOpdtion) {
                case 0: {
                    if (newTask.isProject() || newTask.isChecklist()) {
                        newTask.project_due_date = null;
                    } else {
                        newTask.due_date = null;
                    }
                }
                break;
                case 1: {
                    if (newTask.isProject() || newTask.isChecklist()) {
                        newTask.project_due_date = calendar.getTime();
                    } else {
                        newTask.due_date = calendar.getTime();
                    }
                }
                break;
                case 2: {
                    calendar.add(Calendar.DAY_OF_YEAR, 1);
                    if (newTask.isProject() || newTask.isChecklist()) {
                        newTask.project_due_date = calendar.getTime();
                    } else {
                        newTask.due_date = calendar.getTime();
                    }
                }
                break;
                case 3: {
                    calendar.add(Calendar.DAY_OF_YEAR, 2);
                    if (newTask.isProject() || newTask.isChecklist()) {
                        newTask.project_due_date = calendar.getTime();
                    } else {
                        newTask.due_date = calendar.getTime();
                    }
                }
                break;
                case 4: {
                    calendar.add(Calendar.DAY_OF_YEAR, 3);
                    if (newTask.isProject() || newTask.isChecklist()) {
                        newTask.project_due_date = calendar.getTime();
                    } else {
                        newTask.due_date = calendar.getTime();
                    }
                }
                break;
                case 5: {
                    calendar.add(Calendar.DAY_OF_YEAR, 4);
                    if (newTask.isProject() || newTask.isChecklist()) {
                        newTask.project_due_date = calendar.getTime();
                    } else {
                        newTask.due_date = calendar.getTime();
                    }
                }
                break;
                case 6: {
                    calendar.add(Calendar.DAY_OF_YEAR, 5);
                    if (newTask.isProject() || newTask.isChecklist()) {
                        newTask.project_due_date = calendar.getTime();
                    } else {
                        newTask.due_date = calendar.getTime();
                    }
                }
                break;
                case 7: {
                    calendar.add(Calendar.DAY_OF_YEAR, 6);
                    if (newTask.isProject() || newTask.isChecklist()) {
                        newTask.project_due_date = calendar.getTime();
                    } else {
                        newTask.due_date = calendar.getTime();
                    }
                }
                break;
                case 8: {
                    calendar.add(Calendar.DAY_OF_YEAR, 7);
                    if (newTask.isProject() || newTask.isChecklist()) {
                        newTask.project_due_date = calendar.getTime();
                    } else {
                        newTask.due_date = calendar.getTime();
                    }
                }
                break;
            }

            // For a subtask whose parent is a project, the parent's project due date, when set,
            // overwrites the due date chosen above, and the parent's tags are copied when there
            // are any; parent_id is set even if no parent task is found.
            if (getIntent().hasExtra("parentTaskId") && getIntent().getStringExtra("parentTaskId") != null) {
                TodoTask parentTask = TodoTask.todoTaskForTaskId(getIntent().getStringExtra("parentTaskId"));
                if (parentTask != null && parentTask.isProject()) {
                    if (parentTask.project_due_date != null) {
                        newTask.due_date = parentTask.project_due_date;
                    }
                    parentTask.tags = Tag.Companion.tagListForTask(parentTask);
                    if (parentTask.tags.size() > 0) {
                        newTask.tags = parentTask.tags;
                    }
                }

                newTask.parent_id = getIntent().getStringExtra("parentTaskId");

                // A subtask is always saved with recurrence 0.
                newTask.recurrence = 0;
            }


            // RESULT_OK is set only when the save reports success, but the task is returned either
            // way.
            newTask.pushToServer = true;
            if (TodoTask.addTask(newTask, true)) {
                setResult(RESULT_OK);
            }
            return newTask;
        }
        return null;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            case 1: // Returning from the task editor or the premium plan screen
            {
                // An OK result from either screen hides the form and replays the reveal chain; a
                // result of 0, which is RESULT_CANCELED, is only logged.
                if (resultCode == Activity.RESULT_OK) {;
                    executaScreen();
                }
                if (resultCode == 0) {
                    Log.i("Tag","");
                }
            }

        }
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * Hides every form view first, so the fade-ins start from an invisible state just as on first
     * launch.
     */
    private void executaScreen(){

        tv_title.setVisibility(View.INVISIBLE);
        tv_subtitle.setVisibility(View.INVISIBLE);
        bt_add_task.setVisibility(View.INVISIBLE);
        bt_skip_task.setVisibility(View.INVISIBLE);
        et_nametask.setVisibility(View.INVISIBLE);

        animaciones();
    }

    /**
     * The task is saved and the editor opened only after the exit animation finishes, not at the
     * moment the button is pressed.
     */
    private void endAnimationAddTask(){
        iv_2.startAnimation(moveAnimation);
        moveAnimation.setAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) {
                Log.i("Tag", "");
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
                Log.i("Tag", "");
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                addTask();
            }
        });
    }

    /**
     * The premium plan screen opens only after the exit animation on iv_2 finishes.
     */
    private void endAnimation(){
        iv_2.startAnimation(moveAnimation);
        moveAnimation.setAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) {
                Log.i("Tag","");
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
                Log.i("Tag","");
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                nextScreen();
            }
        });
    }


    /**
     * Hides the form while the exit animation plays. The timer runs for 2000 ms and ticks every
     * 500 ms. Its first tick arrives with about 2000 ms left and is skipped by the 1900 check, so
     * the views go invisible on the tick about 500 ms after the press, and each later tick hides
     * them again.
     */
    private void hideText(){

        new CountDownTimer(2000,500){
            @Override
            public void onTick(long l) {
                if(l<=1900){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            tv_title.setVisibility(View.INVISIBLE);
                            tv_subtitle.setVisibility(View.INVISIBLE);
                            bt_add_task.setVisibility(View.INVISIBLE);
                            bt_skip_task.setVisibility(View.INVISIBLE);
                            et_nametask.setVisibility(View.INVISIBLE);
                        }
                    });
                }
            }
            @Override
            public void onFinish() {
                Log.i("Tag","");
            }
        }.start();

    }
}
