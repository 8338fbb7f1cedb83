package com.wellerix.todopro.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.wellerix.todopro.R;

import java.util.ArrayList;

/**
 * Dialog fragment that shows a list of strings and reports the tapped index; callers set the
 * public fields before the dialog is created.
 */
public class APItemPicker extends DialogFragment {
	public interface APItemPickerListener {
		void apItemPickerItemPicked(int pickerId, int index, ArrayList<String> items);
	}

	public int pickerId;
	public String title;
	public ArrayList<String> items;
	public APItemPickerListener listener = null;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Use the Builder class for convenient dialog construction
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		
		// A null title falls back to the generic picker title resource.
		if (title == null)
		{
			builder.setTitle(R.string.generic_picker_title);
		}
		else {
			builder.setTitle(title);
		}

		AlertDialog dialog = null;
		if (items == null) {
			// Without items no dialog is built
		}
		else {
			// A list is to be shown, the picked index is forwarded to the listener
			builder.setItems(items.toArray(new String[0]), new DialogInterface.OnClickListener() {
                   // The listener receives the same items list shown, so callers can map the index
                   // back to its string.
                   public void onClick(DialogInterface dialog, int which) {
                	   if (listener != null) {
                		   listener.apItemPickerItemPicked(pickerId, which, items);
                	   }
                   }
			});

			// A null return from onCreateDialog is only reached when items is null.
			dialog = builder.create();
		}
		
		// Return the AlertDialog object, null when there are no items
		return dialog;
	}
}
