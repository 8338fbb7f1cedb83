/*
 * Turns task and taskito ids from the launching intent into a system print job. onCreate reads the
 * "task_ids" and "taskito_ids" string lists and looks up one model object per id, in order. When
 * either list ends up non-empty, doPrint passes both lists to CustomPrintDocumentAdapter through
 * PrintManager. No layout is set for this activity.
 */
package com.wellerix.todopro.ui.taskaddedit.attributes;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.print.PrintManager;

import com.wellerix.todopro.R;
import com.wellerix.todopro.data.model.TodoTask;
import com.wellerix.todopro.data.model.TodoTaskito;
import com.wellerix.todopro.ui.base.BaseActivity;

import java.util.ArrayList;

public class PrintActivity extends BaseActivity {

    /**
     * Filled in onCreate before doPrint reads them.
     */
    private ArrayList<TodoTask>  tasks = new ArrayList<>();
    private ArrayList<TodoTaskito>  taskitos = new ArrayList<>();
    public final Intent data = new Intent();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getIntent().hasExtra("task_ids")) {
            ArrayList<String> taskIds = getIntent().getStringArrayListExtra("task_ids");
            for (String id : taskIds) {
                TodoTask task = TodoTask.todoTaskForTaskId(id);
                tasks.add(task);
            }
        }

        if (getIntent().hasExtra("taskito_ids")) {
            ArrayList<String> taskitoIds = getIntent().getStringArrayListExtra("taskito_ids");
            for (String id : taskitoIds) {
                TodoTaskito taskito =  TodoTaskito.todoTaskitoForTaskId(id);
                taskitos.add(taskito);
            }
        }

        // When both lists are empty, no print job is started.
        if (!tasks.isEmpty() || !taskitos.isEmpty()) {
            doPrint();
        }
    }

    @Override
    public void finish() {
        super.finish();
        setResult(RESULT_OK);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * CustomPrintDocumentAdapter produces the document from both lists. The job is named after the
     * app name plus " Document", and a null attributes argument leaves the print attributes at
     * their defaults.
     */
    private void doPrint() {
        // The print framework exists only from API 19 (KITKAT); on older devices nothing is
        // printed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Get a PrintManager instance
            PrintManager printManager = (PrintManager) getSystemService(PRINT_SERVICE);

            // Set job name, which will be displayed in the print queue
            String jobName = getString(R.string.app_name) + " Document";

            // Start a print job, passing in a PrintDocumentAdapter implementation
            // to handle the generation of a print document
            printManager.print(jobName, new CustomPrintDocumentAdapter(getApplicationContext(), this, tasks, taskitos), null);
        }
    }
}
