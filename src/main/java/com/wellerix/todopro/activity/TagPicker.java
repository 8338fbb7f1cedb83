/*
 * Dialog for choosing tags, either to assign or to filter by, depending on assignMode. The
 * selection list is shared with TagPickerAdapter, so taps update it in place before the list
 * redraws, and the save button hands that same list to the TagPickerListener. Any and None are
 * exclusive choices, while real tags toggle; when the last one is deselected, the mode's default
 * returns.
 */
package com.wellerix.todopro.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.wellerix.todopro.R;
import com.wellerix.todopro.database.TodoTag;
import com.wellerix.todopro.database.TodoTagAny;
import com.wellerix.todopro.database.TodoTagNone;

import java.util.ArrayList;

public class TagPicker extends Dialog {
    public TagPicker(Context c, Boolean assignMode) {
    	super(c);
        this.assignMode = assignMode;
        selectedTags = new ArrayList<TodoTag>();
    }

    /**
     * Copies into the picker's own list; call before the dialog is first shown, since onCreate
     * adds the default only when the list is still empty.
     */
    public void setSelectedTags(ArrayList<TodoTag> tags) {
    	selectedTags.clear();
    	selectedTags.addAll(tags);
    }
    
    Boolean assignMode = false;
    private ArrayList<TodoTag> selectedTags = null;
    public Context parentContext = null;
    protected TagPickerAdapter adapter;

    @Override 
    protected void onCreate(Bundle savedInstanceState) {
    	// The no-title feature must be requested before content is set, so it precedes
    	// setContentView.
    	this.requestWindowFeature(super.getWindow().FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tag_picker);
        
        TextView dialogTitle = (TextView)this.findViewById(R.id.dialog_title);
        if (assignMode) {
        	dialogTitle.setText(R.string.assign_tag_picker_title);
        }
        else {
        	dialogTitle.setText(R.string.filter_tag_picker_title);
        }
        
        ListView tagListView = (ListView)this.findViewById(R.id.tag_listview);
        adapter = new TagPickerAdapter(this.getContext(), assignMode);
        // An empty selection starts as None in assign mode and as Any in filter mode.
        if (assignMode) {
        	if (this.selectedTags.size() == 0) {
        		this.selectedTags.add(TodoTagNone.sharedInstance());
        	}
        } else {
            if (this.selectedTags.size() == 0) {
               	this.selectedTags.add(TodoTagAny.sharedInstance());
            }

        }
        // Shares the list rather than copying it, so changes made through the adapter are changes
        // to selectedTags.
        adapter.selectedTags = this.selectedTags;
        tagListView.setAdapter(adapter);
        tagListView.setOnItemClickListener(new ListView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				TodoTag tag = (TodoTag)adapter.getItem(position);
				if (tag != null) {
					// Any and None replace the whole selection. Example: from Work and Home,
					// tapping Any leaves only Any.
					if (tag == TodoTagAny.sharedInstance()) {
						adapter.selectedTags.clear();
						adapter.selectedTags.add(tag);
					}
					else if (tag == TodoTagNone.sharedInstance()) {
						adapter.selectedTags.clear();
						adapter.selectedTags.add(tag);
					}
					else {
						// A real tag first drops Any or None, then toggles. Example: Any plus a
						// tap on Work gives Work alone; tapping Work again empties the list, so
						// the default is put back.
						if (adapter.selectedTags.contains(TodoTagAny.sharedInstance()))
							adapter.selectedTags.remove(TodoTagAny.sharedInstance());
						if (adapter.selectedTags.contains(TodoTagNone.sharedInstance()))
							adapter.selectedTags.remove(TodoTagNone.sharedInstance());
						if (adapter.selectedTags.contains(tag))
							adapter.selectedTags.remove(tag);
						else
							adapter.selectedTags.add(tag);

						// Deselecting the last real tag falls back to the mode's default.
						if (adapter.selectedTags.isEmpty()) {
							adapter.selectedTags.add(assignMode ? TodoTagNone.sharedInstance() : TodoTagAny.sharedInstance());
						}
					}
					adapter.notifyDataSetChanged();
				}
			}
    	});

        View editContext = this.findViewById(R.id.edit_tag);
        editContext.setOnClickListener(new View.OnClickListener() {
            
			@Override
            public void onClick(View v) {
                if (listener != null)
                        listener.onShowTagEditor();
                // The edit button closes the picker without reporting the selection.
                dismiss();
              }
        	});
        
        View saveTags = this.findViewById(R.id.save_tag);
        saveTags.setOnClickListener(new View.OnClickListener() {
            
			@Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onTagsPicked(adapter.selectedTags);
                dismiss();
              }
        	});
    }
    
    public TagPickerListener listener;
    public interface TagPickerListener {
        public void onTagsPicked(ArrayList<TodoTag> tags);
        public void onShowTagEditor();
    }
}
