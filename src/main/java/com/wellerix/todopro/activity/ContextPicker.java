/*
 * Shows a dialog that lists contexts, either to assign one to a task or to filter by one, with the
 * current choice checked. The caller sets listener and, optionally, selectedContextId before the
 * dialog is created. onCreate builds a ContextPickerAdapter for the mode and copies the selection
 * into it. Tapping a context reports it through onContextPicked, and the edit control asks the
 * listener to open the context editor; both actions close the dialog.
 */
package com.wellerix.todopro.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.wellerix.todopro.R;
import com.wellerix.todopro.database.TodoContext;
import com.wellerix.todopro.database.TodoContextAll;
import com.wellerix.todopro.database.TodoContextNone;

public class ContextPicker extends Dialog {

    /**
     * Callbacks to the owner; listener may be null, in which case taps only dismiss the dialog.
     */
    public interface ContextPickerListener {
        void onShowContextEditor();
        void onContextPicked(TodoContext theContext);
    }
    
	protected ContextPickerAdapter adapter;
    Boolean assignMode = false;
    public ContextPickerListener listener;
    public String selectedContextId = null;
    public Context parentContext = null;
    
	public ContextPicker(Context context, Boolean theAssignMode) {
		super(context);
		assignMode = theAssignMode;
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	// Must run before setContentView adds content to the window.
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
    	
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.context_picker);
        final ContextPicker theDialog = this;
        
	  	TextView dialogTitle = (TextView)findViewById(R.id.dialog_title);
	  	if (assignMode) {
	  		dialogTitle.setText(R.string.assign_context_picker_title);
	  	}
	  	else {
	  		dialogTitle.setText(R.string.filter_context_picker_title);
	  	}
        
        ListView contextListView = (ListView) findViewById(R.id.context_listview);
        adapter = new ContextPickerAdapter(getContext(), assignMode);
        // With no preset selection, assign mode checks the None context and filter mode checks
        // All.
        if (assignMode) {
        	if (selectedContextId == null) {
        		selectedContextId = TodoContextNone.sharedInstance().context_id;
        	}
        }
        else {
        	if (selectedContextId == null) {
        		selectedContextId = TodoContextAll.sharedInstance().context_id;
        	}
        }
        // Copied once here, so later changes to selectedContextId do not reach the adapter.
        adapter.selectedContextId = selectedContextId;
        contextListView.setAdapter(adapter);
        
        contextListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				TodoContext theContext = (TodoContext) adapter.getItem(position);
				if (theContext != null) {
					if (listener != null) {
						listener.onContextPicked(theContext);
					}
				}

				// The dialog closes on every tap, whether or not a context was reported.
				theDialog.dismiss();	
			}
		});
        
        final View editContext = findViewById(R.id.edit_context);
        editContext.setOnClickListener(new View.OnClickListener()
        {
        	public void onClick(View v)
        	{
        		if (listener != null) {
					listener.onShowContextEditor();
				}
				theDialog.dismiss();	
        	}
        });

    }

}
