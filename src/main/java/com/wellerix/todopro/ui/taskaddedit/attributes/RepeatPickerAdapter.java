/*
 * Feeds the repeat list: two disabled header rows (0 and 3), the due-date and completion rows (1
 * and 2), then one row per label in the supplied array from position 4. The activity sets
 * selectedRepeatFrom and selectedRepeatType and calls notifyDataSetChanged, and getView then shows
 * a checkmark on each matching row.
 */
package com.wellerix.todopro.ui.taskaddedit.attributes;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellerix.todopro.R;

public class RepeatPickerAdapter extends BaseAdapter
{
	/**
	 * These hold positions, not codes: 1 or 2 for the from section, 4 or higher for the frequency
	 * section.
	 */
	public int selectedRepeatFrom = 1;
	public int selectedRepeatType = 4;
	
    private Activity activity;
    private String[] repeatTypes;
	private LayoutInflater inflater=null;
	
    public RepeatPickerAdapter(Activity a, String[] types)
    {
        activity = a;
        repeatTypes = types;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    
	@Override
	public int getCount()
	{
		// Four fixed rows precede the labels, so a row's position minus 4 indexes the array.
		return repeatTypes.length + 4;
	}
	
	@Override
	public Object getItem(int position)
	{
		return position;
	}
	
	@Override
	public long getItemId(int position)
	{
		return position;
	}
	/**
	 * Separate view types stop ListView from recycling a header view into a row slot or the
	 * reverse, since getView reuses convertView without checking its layout.
	 */
	@Override
	public int getItemViewType(int position)
	{
    	if ((position == 0) || (position == 3)) {
    		return 0;
    	}	
    	return 1;
	}
	@Override
	public int getViewTypeCount()
	{
		return 2;
	}
    @Override
    public boolean isEnabled (int position)
    {
    	return ((position != 0) && (position != 3));
    }
    
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if (repeatTypes == null) {
			return convertView;
		}
		
		int index = position-4; //Used to index into repeat types array
		View vi = convertView;
		if (convertView == null)
		{
        	if ((position == 0) || (position == 3)) {
        		vi = inflater.inflate(R.layout.repeat_picker_header, null); 			
        	} else {
        		vi = inflater.inflate(R.layout.repeat_picker_row, null); 
        	}
		}
        
        TextView repeatText = (TextView)vi.findViewById(R.id.repeat_type_name);
        if (position < 4) {
			switch (position) {
				case 1:
					repeatText.setText(R.string.default_due_date);
					break;
				case 2:
					repeatText.setText(R.string.repeat_from_completion_date);
					break;
				case 3:
					repeatText.setText(R.string.repeat_frequency_label);
					break;
				case 0:
					repeatText.setText(R.string.repeat_from_label);
					break;
			}
        } else {
        	repeatText.setText(repeatTypes[index]);
        }
        
        int iCheckmarkId;
        if ((position != 0) && (position != 3))
        {
        	ImageView checkmark = (ImageView)vi.findViewById(R.id.repeat_type_selected);
        	iCheckmarkId = R.color.holo_blue;
        	checkmark.setColorFilter(activity.getResources().getColor(iCheckmarkId));
        	
        	// The two selections lie in separate ranges, so one from row and one frequency row can
        	// be checked at the same time.
        	if ((position == selectedRepeatFrom) || (position == selectedRepeatType))
        		checkmark.setVisibility(View.VISIBLE);
        	else
        		checkmark.setVisibility(View.INVISIBLE);
        }

        return vi;
	}
	
}
