/*
 * Reusable dialog fragment that edits one line of text and reports the trimmed result to a
 * TextEditorListener along with the caller's editorId. Callers set the public fields before show.
 * Those fields are saved into the instance state and read back on recreation. The listener is not
 * saved and is looked up again from the target fragment or the hosting activity. Empty or
 * all-space input is never reported.
 */
package com.wellerix.todopro.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.wellerix.todopro.R;

public class StringEditorDialog extends DialogFragment {
	public String title;
	public String stringHint;
	public String string;
	/**
	 * Echoed back in onTextEdited so one listener can tell several editors apart; 0 is the
	 * default.
	 */
	public int editorId = 0;
	/**
	 * 0 means the default input type of capitalised-sentence text is used.
	 */
	public int keyboardInputType = 0;

	public StringEditorDialog getOuter() {
		return this;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			title = savedInstanceState.getString("title");
			stringHint = savedInstanceState.getString("stringHint");
			string = savedInstanceState.getString("string");
			editorId = savedInstanceState.getInt("editorId", 0);
			keyboardInputType = savedInstanceState.getInt("keyboardInputType", 0);
		}
		// After recreation the listener field is lost, so it is recovered from the target fragment
		// first, then from the activity; if neither implements the interface, edits go unreported.
		if (listener == null) {
			if (getTargetFragment() instanceof TextEditorListener)
				listener = (TextEditorListener)getTargetFragment();
			else if (getActivity() instanceof TextEditorListener)
				listener = (TextEditorListener)getActivity();
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		LayoutInflater inflater = getActivity().getLayoutInflater();
		if (title != null)
			builder.setTitle(title);
		else
			builder.setTitle("Edit");
		View view = inflater.inflate(R.layout.string_editor, null);
		builder.setView(view);
		EditText editText = (EditText)view.findViewById(R.id.text_field);
		if (keyboardInputType != 0)
			editText.setInputType(keyboardInputType);
		else
			editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
		// Together these give single-line entry, so no newline can be typed, while the text wraps
		// on screen to at most three lines instead of scrolling sideways.
		editText.setSingleLine(true);
		editText.setMaxLines(3);
		editText.setHorizontallyScrolling(false);
		if (stringHint != null)
			editText.setHint(stringHint);
		if (string != null) {
			editText.setText(string);
		}
		
		editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only editor action 6 submits; every action returns true and so counts as
				// consumed, and blank text leaves the dialog open.
				if (actionId == 6)
				{
                    EditText textEdit = (EditText)v;
                    String textValue = textEdit.getText().toString().trim();
                    if (textValue.length() > 0) {
                        if (listener != null)
                                listener.onTextEdited(editorId, textValue);
                        AlertDialog aDialog = (AlertDialog)getDialog();
                        aDialog.dismiss();
                    }
					
				}
				return true;
			}});
		
		builder.setPositiveButton("Save", new DialogInterface.OnClickListener() {
	           public void onClick(DialogInterface dialog, int id) {
	        	   Dialog fDialog = getDialog();
	               EditText textEdit = (EditText)fDialog.findViewById(R.id.text_field);
	               String textValue = textEdit.getText().toString().trim();
	               // Unlike the keyboard path, the button closes the dialog even when the trimmed
	               // text is empty, only without calling the listener.
	               if (textValue.length() > 0) {
	            	   if (listener != null)
	            		   listener.onTextEdited(editorId, textValue);
	               }
	           }
	       });
	       builder.setNegativeButton(R.string.quick_add_cancel_button, new DialogInterface.OnClickListener() {
	           public void onClick(DialogInterface dialog, int id) {
	           }
	       });
		
		Dialog d = builder.create();
		// Asks for the soft keyboard to be shown as soon as the dialog window appears.
		d.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		return d;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("title", title);
		outState.putString("stringHint", stringHint);
		outState.putString("string", string);
		outState.putInt("editorId", editorId);
		outState.putInt("keyboardInputType", keyboardInputType);
	}

	public interface TextEditorListener {
		public void onTextEdited(int editorId, String newText);
	}
	
	public TextEditorListener listener;
}
