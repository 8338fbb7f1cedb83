/*
 * Shows the priority_entries list in a dialog and reports the tapped row to the listener as a
 * priority number in reverse order: row 0 gives 3, row 3 gives 0. The caller assigns the listener
 * before showing the dialog.
 */
package com.wellerix.todopro.activity.tasks;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.wellerix.todopro.R;

public class PriorityPicker extends DialogFragment {

	public interface OnPriorityPickedListener {
		public void onPriorityPicked(int priority);
	}
	
	public OnPriorityPickedListener listener = null;

	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

    	AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    	builder.setTitle(R.string.select_priority);
    	// Tapping any row closes the dialog. Rows beyond index 3, or a null listener, produce no
    	// callback.
    	builder.setItems(R.array.priority_entries, new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int which) {
    			if (listener != null) {
    				switch (which) {
	    				case 0: listener.onPriorityPicked(3); break;
	    				case 1: listener.onPriorityPicked(2); break;
	    				case 2: listener.onPriorityPicked(1); break;
	    				case 3: listener.onPriorityPicked(0); break;
						default:
							break;
    				}
    			}
    		}
    	});

    	return builder.create();
    	
    }
	
}
