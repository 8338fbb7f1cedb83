/*
 * Shows a list dialog of alert choices supplied by TaskAlertEditorAdapter and reports the tapped
 * choice to the listener together with alertIndex. Before the dialog is created, the caller fills
 * alertOffset, alertFireDate, alertSound and alertIndex. The first three are copied into the
 * adapter as its current selection.
 */
package com.wellerix.todopro.activity.tasks;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.wellerix.todopro.R;

import java.util.Date;

public class TaskAlertEditor extends DialogFragment {

    public interface TaskAlertEditorListener {
        public void onAlertEdited(int alertIndex, long alertOffset, Date alertFireDate, String alertSound);
    }

    private TaskAlertEditorAdapter adapter = null;
    /**
     * -1 here, and in the listener calls, means no offset is in use.
     */
    public long alertOffset = -1;
    public Date alertFireDate = null;
    public String alertSound = null;
    /**
     * Passed back unchanged so the caller knows which alert was edited; it defaults to -1.
     */
    public int alertIndex = -1;

    public TaskAlertEditorListener listener = null;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(R.string.alert_editor_title);

        adapter = new TaskAlertEditorAdapter();
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    long offset = adapter.getAlertOffset(which);
                    Date fireDate = adapter.getAlertFireDate(which);
                    String sound = adapter.getAlertSound(which);

                    // The checks run in order, so a non-negative offset wins over a date or sound
                    // on the same row, and each call fills one value and leaves the others -1 or
                    // null. A row with a negative offset and neither date nor sound produces no
                    // call.
                    if (offset == 0) {
                        listener.onAlertEdited(alertIndex, 0, null, null);

                    } else if (offset > 0) {
                        listener.onAlertEdited(alertIndex, offset, null, null);

                    } else if (fireDate != null) {
                        listener.onAlertEdited(alertIndex, -1, fireDate, null);

                    } else if (sound != null) {
                        listener.onAlertEdited(alertIndex, -1, null, sound);
                    }
                }
            }
        });

        // These are set on the same adapter instance handed to the builder, before the dialog is
        // created and returned.
        adapter.selectedOffset = alertOffset;
        adapter.selectedFireDate = alertFireDate;
        adapter.selectedSound = alertSound;

        // Create the AlertDialog object and return it
        return builder.create();
    }
}
