package com.wellerix.todopro.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellerix.todopro.R;
import com.wellerix.todopro.database.TodoContext;
import com.wellerix.todopro.database.TodoContextAll;
import com.wellerix.todopro.database.TodoContextNone;

import java.util.ArrayList;

public class ContextEditorAdapter extends BaseAdapter {

    /**
     * Held per adapter, so it lives only as long as the activity that created it.
     */
    private LayoutInflater inflater = null;
    public ArrayList<TodoContext> todoContexts = null;

    public ContextEditorAdapter(Context context) {
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void reloadData() {
        // Fetches a fresh list; the caller must then call notifyDataSetChanged for the ListView to
        // show it.
        todoContexts = TodoContext.getAllContexts(false, true);
    }
    
    public int getCount() {
        if (todoContexts == null)
        {
            reloadData();
        }
        
        // Two extra rows for the headers; for example, five contexts give seven rows.
        return todoContexts.size() + 2;
    }

    // Maps a list row to an index in todoContexts, skipping the two section headers
    private int realPosition(int position)
    {
    	int realPosition = 0;
    	
    	if (position == 0) {
    		realPosition = 0;
    	}
    	else
    	if (position < 3) {
    		// Rows 1 and 2 become indexes 0 and 1, the two standard entries.
    		realPosition = position - 1;
    	}
    	else {
    		// Later rows skip both headers: row 4 maps to index 2 and row 6 to index 4. Row 3, a
    		// header, also lands here and maps to 1.
    		realPosition = position - 2;
    	}
    	
    	return realPosition;
    }
    
    public Object getItem(int position) {
    	
    	int thePosition = realPosition(position);
    	
    	// A mapped index past the end gives null, which the activity treats as no context.
    	return (thePosition >= todoContexts.size()) ? null : todoContexts.get(realPosition(position));
    }

    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        // Headers and the standard rows at 1 and 2 are disabled, so only custom contexts from row
        // 4 on respond to taps.
        return (position < 4) ? false : true;
    }

    @Override
    public int getViewTypeCount()
    {
        return 2;
    }

    @Override
    public int getItemViewType(int position)
    {
        // Type 0 is a header and type 1 a context row; reporting them lets the ListView pass
        // getView only a recycled view of the same layout, which the convertView reuse below
        // relies on.
        return (position == 0) ? 0 : ((position == 3) ? 0 : 1);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        if (convertView == null) {
        	if ((position == 0) || (position == 3)) {
        		vi = inflater.inflate(R.layout.context_header_row, null);
        	}
        	else {
        		vi = inflater.inflate(R.layout.context_row, null);
        	}
        }
        
        // Headers are filled on every call, not only when inflated, because a recycled header may
        // have shown the other section.
        if ((position == 0) || (position == 3)) {
      	    TextView name = (TextView)vi.findViewById(R.id.section_name);
      	    ImageButton addItem = (ImageButton)vi.findViewById(R.id.add_item_button);
      	    
          	if (position == 0) {
          		name.setText("STANDARD CONTEXTS");
          		addItem.setVisibility(View.GONE);
          	}
          	else {
          		name.setText("CUSTOM CONTEXTS");
          		addItem.setVisibility(View.VISIBLE);
          	}
        }
        else {
	        ImageView contextImage = (ImageView)vi.findViewById(R.id.context_image);
	        TextView contextName = (TextView)vi.findViewById(R.id.context_name);
	
	        TodoContext context = todoContexts.get(realPosition(position)); 

	        contextName.setText(context.name);
	        
		    // Icons are picked by identity with the shared All and None instances, so only those
		    // exact objects get the special icons.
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
        }
        return vi;
    }

}
