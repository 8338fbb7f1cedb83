/*
 * Supplies the rows of the context picker: one row per context, with an icon and a checkmark on
 * the selected one. The list is fetched once in the constructor, with different getAllContexts
 * arguments for assign mode and filter mode, and is never reloaded. A picker therefore shows the
 * contexts as they were when it was created.
 */
package com.wellerix.todopro.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellerix.todopro.R;
import com.wellerix.todopro.database.TodoContext;
import com.wellerix.todopro.database.TodoContextAll;
import com.wellerix.todopro.database.TodoContextNone;

import java.util.ArrayList;

public class ContextPickerAdapter extends BaseAdapter {

    /**
     * Held per adapter, so it lives only as long as the activity that created it.
     */
    private LayoutInflater inflater = null;
    public ArrayList<TodoContext> todoContexts = null;
    public Boolean assignMode = false;
    /**
     * Compared with each row's context_id to place the checkmark; ContextPicker sets it before
     * attaching the adapter to the list.
     */
    public String selectedContextId = null;
    
    public ContextPickerAdapter(Context context, Boolean theAssignMode) {
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        if (theAssignMode) {
        	todoContexts = TodoContext.getAllContexts(false, false);
        }
        else {
        	todoContexts = TodoContext.getAllContexts(false, true);
        }
    }

    public int getCount() {
        return todoContexts.size();
    }

    public Object getItem(int position) {
        // Positions map straight to list indexes, since this list has no header rows.
        return todoContexts.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        if (convertView == null)
            vi = inflater.inflate(R.layout.context_row, null);

        ImageView contextImage = (ImageView)vi.findViewById(R.id.context_image);
        TextView contextName = (TextView)vi.findViewById(R.id.context_name);
        ImageView selectedImage = (ImageView)vi.findViewById(R.id.row_selected);

        TodoContext context = todoContexts.get(position); 

        contextName.setText(context.name);
        
	    // The shared All and None instances are matched by identity to pick their icons; any other
	    // context gets the normal icon.
	    if (context == TodoContextAll.sharedInstance()) {
        	contextImage.setImageResource(R.drawable.context_all);	        	
        }
        else
        if (context == TodoContextNone.sharedInstance()) {
        	contextImage.setImageResource(R.drawable.context_none);	        	
        }
        else {
        	contextImage.setImageResource(R.drawable.context_normal);
        }
        
        // A null selection leaves every checkmark hidden. Both branches set visibility because a
        // recycled row may carry the other state, and INVISIBLE rather than GONE keeps the
        // checkmark's space.
        if ((selectedContextId != null) && (selectedContextId.equals(context.context_id)))
        {
        	selectedImage.setVisibility(View.VISIBLE);
        }
        else
        {
        	selectedImage.setVisibility(View.INVISIBLE);
        }
        
        
        return vi;
    }
}
