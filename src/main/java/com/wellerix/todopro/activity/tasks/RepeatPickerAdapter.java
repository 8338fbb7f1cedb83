/*
 * Supplies the rows of RepeatPicker's list: four fixed rows (headers at 0 and 3, repeat-from
 * choices at 1 and 2), then one row for each string in the types array. Headers and choice rows
 * use separate view types, so each kind is recycled into its own layout. A check image shows on
 * the rows whose positions equal selectedRepeatFrom or selectedRepeatType. The activity sets those
 * fields and calls notifyDataSetChanged to redraw.
 */
package com.wellerix.todopro.activity.tasks;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellerix.todopro.R;

public class RepeatPickerAdapter extends BaseAdapter {

    private Activity activity;
    private String[] repeatTypes;
    /**
     * 1 is the due-date row and 2 the completion-date row.
     */
    public int selectedRepeatFrom = 1;
    /**
     * Row 4 is the first type entry (Never).
     */
    public int selectedRepeatType = 4;
    /**
     * Held per adapter, so it lives only as long as the activity that created it.
     */
    private LayoutInflater inflater = null;
    
    public RepeatPickerAdapter(Activity hostActivity, String[] types) {
        activity = hostActivity;
        repeatTypes = types;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        // The four fixed rows come first; for example, 12 type strings give 16 rows.
        return repeatTypes.length + 4;
    }

    /**
     * The item is just its position; the activity works from positions directly.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

	/**
	 * Header rows cannot be clicked, so the click handler never sees positions 0 or 3.
	 */
	public boolean isEnabled(int position) {
		if (position == 0 || position == 3) 
			return false;
		return true;
	}

	public int getViewTypeCount() {
		return 2;
	}

	/**
	 * Has to agree with the layout choice in getView, so a recycled view always has the expected
	 * layout.
	 */
	public int getItemViewType(int position) {
		if (position == 0 || position == 3)
			return 0;
		return 1;
	}
	
    public View getView(int position, View convertView, ViewGroup parent) {
    	
    	if (repeatTypes == null)
    		return convertView;
    	
		// Type rows are offset by the four fixed rows: position 4 reads types[0].
		int typePosition = position - 4;
        View vi = convertView;
        if (convertView == null) {
        	if (position == 0 || position == 3)
	        	vi = inflater.inflate(R.layout.repeat_picker_header, null);
        	else
		        vi = inflater.inflate(R.layout.repeat_picker_row, null);
        }

        TextView name = (TextView)vi.findViewById(R.id.repeat_type_name);
        if (position < 4) {
	        switch (position) {
				case 0: name.setText(R.string.repeat_from_label);break;
				case 1: name.setText(R.string.repeat_from_due_date);break;
				case 2: name.setText(R.string.repeat_from_completion_date);break;
				case 3: name.setText(R.string.repeat_frequency_label);break;
			}
        } else {
    		String repeatName = null;
    		repeatName = repeatTypes[typePosition];
    		name.setText(repeatName);
        }
            
        // Header layouts have no check image, so they return before it is looked up.
        if (position == 0 || position == 3)
        	return vi;        	
        ImageView selectedImage = (ImageView)vi.findViewById(R.id.repeat_type_selected);
        
		// The two selections sit in separate position ranges (1–2 and 4 and up), so a single test
		// marks one row in each group.
		if (position == selectedRepeatFrom || position == selectedRepeatType)
			selectedImage.setVisibility(View.VISIBLE);
		else
			selectedImage.setVisibility(View.INVISIBLE);
        
        return vi;
        
    }
    
}
