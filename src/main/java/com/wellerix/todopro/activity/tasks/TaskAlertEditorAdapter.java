/*
 * Builds a fixed 17-row picker list for one alert: a delivery header, ten timing choices, a sound
 * header and five sound choices. The constructor caches all rows once in alertRows. Callers set
 * selectedOffset, selectedFireDate or selectedSound, and getView ticks the matching row from them.
 * After a tap, getAlertOffset, getAlertFireDate and getAlertSound map the position back to a
 * value, each returning a neutral value (-1, null or "none") outside its own section. Positions 0
 * and 11 are headers everywhere, so changing the row order in buildAlertRows means updating every
 * position check.
 */
package com.wellerix.todopro.activity.tasks;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellerix.todopro.R;
import com.wellerix.todopro.TodoProApp;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

public class TaskAlertEditorAdapter extends BaseAdapter {
	/**
	 * Static, so every instance shares it, and each constructor call replaces it.
	 */
	private static LayoutInflater inflater = null;
	/**
	 * Offset in seconds of the timing row to tick. -1 means no offset row is selected, which lets
	 * selectedFireDate decide instead; 0 matches the "none" row.
	 */
	public long selectedOffset = -1;
	/**
	 * Read only when selectedOffset is -1. The date then becomes the title of row 10 and ticks
	 * that row.
	 */
	public Date selectedFireDate = null;
	/**
	 * Compared by equals against each sound row's soundValue; null ticks no sound row.
	 */
	public String selectedSound = null;
	
	//-----
	//alertRows - the array where we create a cache of all the alert intervals available
	private ArrayList<AlertRowValue> alertRows = null;

	
    public TaskAlertEditorAdapter() {		
		// Rows must exist before the list calls getCount, which reads alertRows directly.
		buildAlertRows();
        inflater = (LayoutInflater)TodoProApp.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);        
    }
    
    public int getCount() {
        return alertRows.size();
    }

    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }
    
    /**
     * The header rows at 0 and 11 cannot be tapped, so clicks never pass them to the getAlert
     * methods.
     */
    public boolean isEnabled(int position) {
		return (position != 0) && (position != 11);
    }

    /**
     * Two view types keep header rows and choice rows in separate recycling pools. getView picks a
     * layout only when convertView is null, so this ensures a reused view was inflated for the
     * same kind of position.
     */
    public int getViewTypeCount() {
    	return 2;
    }
    
    public int getItemViewType(int position) {
		return (position == 0 || position == 11) ? 0 : 1;
    }
    
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        if (rowView == null) {
        	if (position == 0 || position == 11) {
        		rowView = inflater.inflate(R.layout.generic_picker_header, null);              		
        	}
        	else {
        		rowView = inflater.inflate(R.layout.generic_picker_row, null);
        	}
        }
               
        // Both layouts have row_name; header rows get only this title.
        TextView name = (TextView) rowView.findViewById(R.id.row_name);
        
        //now draw the desired information in the row... 

        AlertRowValue value = alertRows.get(position);
        name.setText(value.title);
        
        // For choice rows, positions below 11 are timing rows and positions above 11 are sound
        // rows.
        if (position != 0 && position != 11) {
            ImageView selectedImage = (ImageView) rowView.findViewById(R.id.row_selected);
            if (position < 11) {
            	// A selected offset wins over a fire date. With selectedOffset 900, only row 4 (15
            	// minutes) is ticked, and row 10 keeps its default title.
            	if (selectedOffset > -1) {
            		if (selectedOffset == value.offsetValue) {
            			selectedImage.setVisibility(View.VISIBLE);
            		}
            		else {
            			selectedImage.setVisibility(View.INVISIBLE);
            		}
            	}
            	else if (selectedFireDate != null && position == 10) {
             		DateFormat df = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);       
            		value.dateValue = selectedFireDate;
                    value.title = df.format(selectedFireDate);
                    name.setText(value.title);
        			selectedImage.setVisibility(View.VISIBLE);
            	}
            	else {
                	// Covers every other timing row, and row 10 when no fire date is set.
                	selectedImage.setVisibility(View.INVISIBLE);
                }
            }
            else {
            	// A null selectedSound leaves every sound row unticked.
            	if (selectedSound != null && selectedSound.equals(value.soundValue)) {
            		selectedImage.setVisibility(View.VISIBLE);
            	}
            	else {
            		selectedImage.setVisibility(View.INVISIBLE);
            	}
            }
        }
        
        return rowView;
    }
    
    /**
     * Returns seconds before the due date for rows 1 to 9; for example, position 3 gives 300.
     * Every other position, including the date row 10, gives -1.
     */
    public long getAlertOffset(int position) {
    	long offsetValue = -1;
    	
    	//indices zero and eleven are 'SECTION' labels
    	if (position > 0 && position < 10) {
    		AlertRowValue value = alertRows.get(position);
    		offsetValue = value.offsetValue;
    	}
    	
    	return offsetValue;
    }
    
    /**
     * Returns row 10's dateValue. That is the construction time until getView has drawn the row
     * with a selectedFireDate, and that date afterwards. Other positions give null.
     */
    public Date getAlertFireDate(int position) {
    	Date dateValue = null;
    	
    	//only one item uses a date, other than 11 which is a section title... 
    	if (position == 10) {
    		AlertRowValue value = alertRows.get(position);
    		dateValue = value.dateValue;
    	}
    	
    	return dateValue;
    }
    
    public String getAlertSound(int position) {
    	// Positions at or below 11 fall back to "none", the same value row 16 carries.
    	String soundValue = "none";
    	
    	if (position > 11) {
    		AlertRowValue value = alertRows.get(position);
    		soundValue = value.soundValue;
    	}
    	
    	return soundValue;
    }

    /**
     * Adds 17 rows in display order, with offsets in seconds. Titles come from string resources,
     * filled with a count where the resource takes one.
     */
    private void buildAlertRows() {
		alertRows = new ArrayList<AlertRowValue>();
		
		AlertRowValue newRow;
		

		    //section header
    	    newRow = new AlertRowValue();
    	    newRow.title = TodoProApp.getContext().getString(R.string.alert_editor_delivery_section);
    	    newRow.offsetValue = -1;
    	    alertRows.add(newRow);
    	    
    	    //none
    	    newRow = new AlertRowValue();
    	    newRow.title = TodoProApp.getContext().getString(R.string.alert_offset_none);
    	    // 0 marks "no alert"; an offset of 0 passed to TaskAlertsView.onAlertEdited removes an
    	    // existing alert.
    	    newRow.offsetValue = 0;
    	    alertRows.add(newRow);
    	    
    	    //---
    	    //on-time
    	    String formatterString = TodoProApp.getContext().getString(R.string.alert_minutes_before);
    	    String newTitle = String.format(formatterString, 0);
    	    
    	    newRow = new AlertRowValue();
    	    newRow.title = newTitle;
    	    // On-time uses 1 second instead of 0, so it stays distinct from the "none" row and
    	    // still counts as a positive offset.
    	    newRow.offsetValue = 1;
    	    alertRows.add(newRow);
    	    
    	    //---
    	    //five minutes before
    	    newTitle = String.format(formatterString, 5);
    	    
    	    newRow = new AlertRowValue();
    	    newRow.title = newTitle;
    	    newRow.offsetValue = 300;
    	    alertRows.add(newRow);

    	    //---
    	    //15 minutes before
    	    newTitle = String.format(formatterString, 15);
    	    
    	    newRow = new AlertRowValue();
    	    newRow.title = newTitle;
    	    newRow.offsetValue = 900;
    	    alertRows.add(newRow);
    	    
    	    //---
    	    //30 min before
    	    newTitle = String.format(formatterString, 30);
    	    
    	    newRow = new AlertRowValue();
    	    newRow.title = newTitle;
    	    newRow.offsetValue = 1800;
    	    alertRows.add(newRow);
    	    
    	    //---
    	    //one hour before
    	    formatterString = TodoProApp.getContext().getString(R.string.alert_one_hour_before);
    	    // This resource is used as is, with no count filled in.
    	    newTitle = formatterString;
    	    
    	    newRow = new AlertRowValue();
    	    newRow.title = newTitle;
    	    newRow.offsetValue = 3600;
    	    alertRows.add(newRow);
    	    
    	    //---
    	    //two hours before
    	    formatterString = TodoProApp.getContext().getString(R.string.alert_hours_before);
    	    newTitle = String.format(formatterString, 2);
    	    
    	    newRow = new AlertRowValue();
    	    newRow.title = newTitle;
    	    newRow.offsetValue = 7200;
    	    alertRows.add(newRow);
    	    
    	    //---
    	    //one day before
    	    formatterString = TodoProApp.getContext().getString(R.string.alert_one_day_before);
    	    newTitle = formatterString;
    	    
    	    newRow = new AlertRowValue();
    	    newRow.title = newTitle;
    	    newRow.offsetValue = 86400;
    	    alertRows.add(newRow);
    	    
    	    //---
    	    //two days before
    	    formatterString = TodoProApp.getContext().getString(R.string.alert_days_before);
    	    newTitle = String.format(formatterString, 2);
    	    
    	    newRow = new AlertRowValue();
    	    newRow.title = newTitle;
    	    newRow.offsetValue = 172800;
    	    alertRows.add(newRow);
    	    
    	    //---
    	    //specify fire date...
    	    newRow = new AlertRowValue();
    	    newRow.title = TodoProApp.getContext().getString(R.string.alert_other_value);
    	    // -1 keeps this row from matching any selectedOffset; its date starts as the current
    	    // time.
    	    newRow.offsetValue = -1;
    	    newRow.dateValue = new Date();
    	    alertRows.add(newRow);
    	    
    	    //---
    	    //sound section header
    	    newRow = new AlertRowValue();
    	    newRow.title = TodoProApp.getContext().getString(R.string.alert_editor_sound_section);
    	    // Header rows carry offset -1 and no sound.
    	    newRow.offsetValue = -1;
    	    alertRows.add(newRow);
    	    
    	    //Alert Sound - Bells
    	    newRow = new AlertRowValue();
    	    newRow.title = TodoProApp.getContext().getString(R.string.alert_sound_bells);
    	    newRow.offsetValue = -1;
    	    newRow.soundValue = "bells";
    	    alertRows.add(newRow);
    	    
    	    //Alert Sound - data
    	    newRow = new AlertRowValue();
    	    newRow.title = TodoProApp.getContext().getString(R.string.alert_sound_data);
    	    newRow.offsetValue = -1;
    	    newRow.soundValue = "data";
    	    alertRows.add(newRow);
    	    
    	    //Alert Sound - flute
    	    newRow = new AlertRowValue();
    	    newRow.title = TodoProApp.getContext().getString(R.string.alert_sound_flute);
    	    newRow.offsetValue = -1;
    	    newRow.soundValue = "flute";
    	    alertRows.add(newRow);
    	    
    	    //Alert Sound - morse
    	    newRow = new AlertRowValue();
    	    newRow.title = TodoProApp.getContext().getString(R.string.alert_sound_morse);
    	    newRow.offsetValue = -1;
    	    newRow.soundValue = "morse";
    	    alertRows.add(newRow);
    	    
    	    //Alert Sound - none
    	    newRow = new AlertRowValue();
    	    newRow.title = TodoProApp.getContext().getString(R.string.alert_offset_none);
    	    newRow.offsetValue = -1;
    	    // Uses the same "none" title resource as row 1, but sets a sound value instead of an
    	    // offset.
    	    newRow.soundValue = "none";
    	    alertRows.add(newRow);
	}
    
//-----
//AlertRowValue - defines a single possible value for adding an alert offset
private class AlertRowValue {
	/**
	 * Seconds before the due date; -1 for headers, the date row and the sound rows.
	 */
	public long offsetValue;
	public Date dateValue;
	/**
	 * Sound key compared against selectedSound; null outside the sound section.
	 */
	public String soundValue;
	public String title;
	
	/**
	 * The defaults give offset 0, the same as the "none" row, so buildAlertRows sets offsetValue
	 * wherever 0 would be wrong.
	 */
	public AlertRowValue() {
		offsetValue = 0;
		dateValue = null;
		soundValue = null;
		title = null;
	}
}    

}
