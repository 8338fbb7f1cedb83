/*
 * Backs a ListView of string labels, drawing each from the repeat_picker_row layout with a tinted
 * checkmark. The checkmark is visible only on the row whose index equals selectedRepeatType. The
 * owning activity sets that field and calls notifyDataSetChanged to move the mark. Recycled rows
 * are reused, and every visible property is set again on each call.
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

public class ReminderPickerAdapter
        extends BaseAdapter {
    private Activity activity;
    private String[] repeatTypes;
    /**
     * The inflater belongs to this instance and is created from the activity passed in.
     */
    private LayoutInflater inflater = null;
    /**
     * A row index. A value outside 0 to count-1, such as 100, shows no checkmark on any row.
     */
    public int selectedRepeatType = 0;

    public ReminderPickerAdapter(Activity activity, String[] repeatTypes, Integer[] headerIndexes) {
        this.activity = activity;
        this.repeatTypes = repeatTypes;

        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Every row reports type 1, which stays below the declared count of 2 as ListView requires, so
     * all rows share one recycling pool.
     */
    @Override
    public int getItemViewType(int position) {
        return 1;
    }

    public int getCount() {
        return this.repeatTypes.length;
    }

    public Object getItem(int position) {
        // The item is just the boxed position; callers read labels by index, not through this.
        return Integer.valueOf(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        if (this.repeatTypes == null) {
            return convertView;
        }

        if (convertView == null) {
            // Inflated with no parent, so the row's root layout parameters are not resolved
            // against the list.
            convertView = inflater.inflate(R.layout.repeat_picker_row, null);
        }
        TextView textView = (TextView) convertView.findViewById(R.id.repeat_type_name);
        textView.setText(this.repeatTypes[position]);
        ImageView selected = (ImageView) convertView.findViewById(R.id.repeat_type_selected);
        selected.setColorFilter(activity.getResources().getColor(R.color.holo_blue));
        if (position == this.selectedRepeatType) {
            // 0 is View.VISIBLE and 4 is View.INVISIBLE. INVISIBLE keeps the icon's space so
            // labels line up, and both branches run so a recycled row never keeps an old
            // checkmark.
            selected.setVisibility(0);
        } else {
            selected.setVisibility(4);
        }
        return convertView;
    }
}
