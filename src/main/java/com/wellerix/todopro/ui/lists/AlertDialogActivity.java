/*
 * Shows a non-cancelable alert dialog whose message comes from the launching intent's "Message"
 * extra. The View button opens TaskEditActivity for the task id taken from the same intent, and
 * the Close button only dismisses. Both buttons cancel the dialog and finish this activity, so
 * nothing of it stays on screen afterwards.
 */
package com.wellerix.todopro.ui.lists;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.wellerix.todopro.R;
import com.wellerix.todopro.ui.taskaddedit.TaskEditActivity;
import com.wellerix.todopro.util.Constants;

public class AlertDialogActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Declared final so the anonymous View listener can capture it; it is read once here and
        // passed unchanged to the edit screen.
        final String taskId = this.getIntent().getStringExtra(Constants.EXTRA_TASK_ID);
        String notifiedTaskId = this.getIntent().getStringExtra("com.wellerix.todopro.TODO_NOTIFIED_TASK_ID");
        final String myMessage = this.getIntent().getStringExtra("Message");

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        // setCancelable(false) makes the two buttons the only way out of the dialog, and each of
        // them ends the activity.
        alertDialogBuilder.setTitle(R.string.todo)
                .setMessage(myMessage)
                .setCancelable(false)
                .setPositiveButton(getString(R.string.label_view),new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,int id) {

                        Intent intent = new Intent(AlertDialogActivity.this, TaskEditActivity.class);
                        // Starts the editor as a new task, so it opens even though this activity
                        // is about to finish.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra(Constants.EXTRA_TASK_ID, taskId);
                        startActivity(intent);

                        // Cancelling the dialog before finish() keeps the dialog window from
                        // outliving its activity.
                        dialog.cancel();
                        finish();
                    }
                })
                .setNegativeButton(getString(R.string.label_close),new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,int id) {
                        dialog.cancel();
                        finish();
                    }
                });


        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

}
