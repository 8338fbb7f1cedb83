/*
 * Styles calendar cells without any selection highlight: today is shown as white text on blue, and
 * every other day as gray text on a transparent background, with the day number in the default
 * typeface.
 */
package com.wellerix.todopro.ui.taskaddedit.attributes;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableString;

import com.squareup.timessquare.CalendarCellDecorator;
import com.squareup.timessquare.CalendarCellView;

import java.util.Date;

public class DateDecoratorNoSele implements CalendarCellDecorator
{
    public DateDecoratorNoSele()
    {
    }

    @Override
    public void decorate(CalendarCellView cellView, Date date)
    {
        String day = Integer.toString(date.getDate());

        SpannableString spannable = new SpannableString(day);
        cellView.getDayOfMonthTextView().setText(spannable);
        cellView.getDayOfMonthTextView().setTypeface(Typeface.DEFAULT);

            // Selection, month and selectable states are never checked, so days outside the
            // current month keep their visible gray numbers.
            if(cellView.isToday())
            {
                cellView.setBackgroundColor(Color.BLUE);
                cellView.getDayOfMonthTextView().setTextColor(Color.WHITE);

            }
            else
            {
                cellView.setBackgroundColor(Color.TRANSPARENT);
                cellView.getDayOfMonthTextView().setTextColor(Color.GRAY);
            }
    }
}
