package com.wellerix.todopro.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellerix.todopro.R;
import com.wellerix.todopro.database.TodoTag;
import com.wellerix.todopro.database.TodoTagAny;
import com.wellerix.todopro.database.TodoTagNone;

import java.util.ArrayList;

public class TagPickerAdapter extends BaseAdapter
{
    /**
     * Held per adapter, so it lives only as long as the activity that created it.
     */
    private LayoutInflater inflater=null;
    public ArrayList<TodoTag> tags=null;
    public Boolean assignMode = false;
    public ArrayList<TodoTag> selectedTags = null;
        
	public TagPickerAdapter(Context context, Boolean mode) 
	{
	    inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    if (mode)
	    {
	    	tags = TodoTag.getAllTags(false);
	    }
	    else
	    {
	    	tags = TodoTag.getAllTags(true);
	    }
	    
	    // The selection starts out holding the shared "any" tag, so that tag's row shows as
	    // checked until a caller replaces or edits the list.
	    selectedTags = new ArrayList<TodoTag>();
	    selectedTags.add(TodoTagAny.sharedInstance());
	    
	} // TagPickerAdapter(Context, Boolean)
	
	@Override
	public int getCount() 
	{
	    return tags.size();
	}

	@Override
	public Object getItem(int position) 
	{
	    return tags.get(position);
	}

	@Override
	public long getItemId(int position) 
	{
	    // Ids are just positions, so they change whenever the tags list is reordered.
	    return position;
	}

	@Override
    public View getView(int position, View convertView, ViewGroup parent) 
	{
	    View vi=convertView;
	    if(convertView == null)
	        vi = inflater.inflate(R.layout.tag_row, null);

	    ImageView image = (ImageView)vi.findViewById(R.id.tag_image);
	    TextView name = (TextView)vi.findViewById(R.id.tag_name);
	    ImageView selectedImage = (ImageView)vi.findViewById(R.id.row_selected);
	    
	    TodoTag tag = tags.get(position);
	    name.setText(tag.name);
	    
	    // Identity comparison against the shared instances picks the special icons, so any other
	    // tag gets the normal icon, even one whose name matches.
	    if (tag == TodoTagAny.sharedInstance())
	    {
	    	image.setImageResource(R.drawable.tag_any);
	    }
	    else if (tag == TodoTagNone.sharedInstance())
	    {
	    	image.setImageResource(R.drawable.tag_none);
	    }
	    else
	    {
	    	image.setImageResource(R.drawable.tag_normal);
	    }
	    
	    // Both branches set visibility because a recycled row may still show the previous tag's
	    // check mark, and INVISIBLE keeps the mark's space so the names stay aligned.
	    if (selectedTags != null && selectedTags.contains(tag))
	    {
	    	selectedImage.setVisibility(View.VISIBLE);
	    }
	    else
	    {
	    	selectedImage.setVisibility(View.INVISIBLE);
	    }

	    return vi;
	   
	} // getView(int, View, ViewGroup)
}
