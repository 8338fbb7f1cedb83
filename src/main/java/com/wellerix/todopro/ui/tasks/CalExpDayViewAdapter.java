package com.wellerix.todopro.ui.tasks;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.wellerix.todopro.R;
import com.squareup.timessquare.CalendarCellView;
import com.squareup.timessquare.DayViewAdapter;

/**
 * Supplies the custom day cell layout for the times-square calendar in place of its default
 * TextView.
 */
public class CalExpDayViewAdapter implements DayViewAdapter {
    public CalExpDayViewAdapter() {
    }

    @Override
    public void makeCellView(CalendarCellView parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.day_view_custom, parent, false);
            // override this method to setup your own view for CalendarCellView
            parent.addView(view); // add new view to parent. by default, it's only
            // a TextView
            parent.setDayOfMonthTextView((TextView) view.findViewById(R.id.day_view));
    }
}
