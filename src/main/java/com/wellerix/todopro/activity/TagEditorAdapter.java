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
import com.wellerix.todopro.database.TodoTag;
import com.wellerix.todopro.database.TodoTagAny;
import com.wellerix.todopro.database.TodoTagNone;

import java.util.ArrayList;

public class TagEditorAdapter extends BaseAdapter {
    private LayoutInflater inflater = null;
    public ArrayList<TodoTag> tags = null;

    public TagEditorAdapter(Context c) {
        inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    
    /**
     * Reads the full tag list again; callers must follow with notifyDataSetChanged for the list to
     * redraw.
     */
    public void reloadData() {
    	this.tags = TodoTag.getAllTags(true);
    }

    public int getCount() {
        if (this.tags == null) {
        	// Loads on the first count, so the list fills on first layout without an explicit
        	// reloadData.
        	reloadData();
        }
        
        // Standard tag header and two standard tags,
        // custom tag header and custom tags
        return this.tags.size() + 2;
    }

    /**
     * Subtracts the headers that come before each position: 1 and 2 become indexes 0 and 1, and 5
     * becomes 3. Header positions 0 and 3 also map to indexes 0 and 1.
     */
    private int realPosition(int position) {
        if (position == 0)
        	return 0;
        else if (position < 3) {
        	return position-1;
        }
        else
        	return position-2;
    }

    public Object getItem(int position) {
        int thePosition = realPosition(position);
        // A mapped index past the end gives null; with a single tag, position 2 maps to index 1
        // and returns null.
        return thePosition >= this.tags.size() ? null : this.tags.get(realPosition(position));
    }

    public long getItemId(int position) {
        return position;
    }

    public boolean isEnabled(int position) {
        return (position >= 4);
    }
    
    @Override
    public int getViewTypeCount() {
    	return 2;
    }
    
    @Override 
    public int getItemViewType(int position) {
    	if (position == 0 || position == 3)
    		return 0;
    	else
    		return 1;
    }
    
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi=convertView;
        
        if(convertView == null) {
        	// Header rows use their own layout; the split into view types means a recycled
        	// convertView already has the matching layout.
        	if (position == 0 || position == 3) {
        		vi  = inflater.inflate(R.layout.context_header_row, null);
        	}
        	else {
        		vi  = inflater.inflate(R.layout.tag_row, null);
        	}
        }

        if (position == 0 || position == 3) {
        	TextView name = (TextView)vi.findViewById(R.id.section_name);
        	ImageButton addItem = (ImageButton)vi.findViewById(R.id.add_item_button);
        	
        	if (position == 0) {
        		name.setText("STANDARD TAGS");
        		addItem.setVisibility(View.GONE);
        	}
        	else {
        		name.setText("CUSTOM TAGS");
        		addItem.setVisibility(View.VISIBLE);
        	}
        }
        else {
        	ImageView image = (ImageView)vi.findViewById(R.id.tag_image);
        	TextView name = (TextView)vi.findViewById(R.id.tag_name);
        	
        	// The icon is chosen by identity against the shared Any and None instances; every
        	// other tag gets the normal icon.
        	TodoTag tag = this.tags.get(realPosition(position));
            name.setText(tag.name);
            if (tag == TodoTagAny.sharedInstance())
            	image.setImageResource(R.drawable.tag_any);
            else if (tag == TodoTagNone.sharedInstance())
            	image.setImageResource(R.drawable.tag_none);
            else
            	image.setImageResource(R.drawable.tag_normal);
        }
        
        return vi;
    }
}
