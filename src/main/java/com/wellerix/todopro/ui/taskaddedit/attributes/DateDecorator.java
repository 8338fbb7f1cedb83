/*
 * Restyles each calendar cell of the times-square picker: the day-of-month number is set in the
 * default typeface, and the colours are chosen from the cell's today, selected, current-month and
 * selectable states.
 */
package com.wellerix.todopro.ui.taskaddedit.attributes;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableString;

import com.squareup.timessquare.CalendarCellDecorator;
import com.squareup.timessquare.CalendarCellView;

import java.util.Date;

public class DateDecorator implements CalendarCellDecorator
{
    public DateDecorator()
    {

    }

    @Override
    public void decorate(CalendarCellView cellView, Date date)
    {
        // Date.getDate returns the day of the month, 1 to 31, in the default time zone.
        String day = Integer.toString(date.getDate());

        SpannableString spannable = new SpannableString(day);
        cellView.getDayOfMonthTextView().setText(spannable);
        cellView.getDayOfMonthTextView().setTypeface(Typeface.DEFAULT);

            // Today shows white text on gray, or on blue if it is also selected. The out-of-month
            // check runs last, so it overrides both and hides the cell completely.
            if(cellView.isToday())
            {
                cellView.setBackgroundColor(Color.GRAY);
                cellView.getDayOfMonthTextView().setTextColor(Color.WHITE);
                if( cellView.isSelected() )
                {
                    cellView.setBackgroundColor(Color.BLUE);
                    cellView.getDayOfMonthTextView().setTextColor(Color.WHITE);
                }

                if( !cellView.isCurrentMonth() )
                {
                    cellView.getDayOfMonthTextView().setTextColor(Color.TRANSPARENT);
                    cellView.setBackgroundColor(Color.TRANSPARENT);
                }
            }
            else if(  cellView.isSelected() )
            {
                cellView.setBackgroundColor(Color.BLUE);
                cellView.getDayOfMonthTextView().setTextColor(Color.WHITE);
            }
            else
            {
                // Other unselected days have a transparent background and gray text. Days outside
                // the month get transparent text, and unselectable days in the month are light
                // gray.
                cellView.setBackgroundColor(Color.TRANSPARENT);
                cellView.getDayOfMonthTextView().setTextColor(Color.GRAY);
                if( !cellView.isCurrentMonth() ) {
                    cellView.getDayOfMonthTextView().setTextColor(Color.TRANSPARENT);
                } else  if( cellView.isCurrentMonth() && !cellView.isSelectable() ) {
                    cellView.getDayOfMonthTextView().setTextColor(Color.LTGRAY);
                }
            }
    }
}
