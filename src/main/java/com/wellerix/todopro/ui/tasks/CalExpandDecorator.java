/*
 * Styles each day cell of a times-square calendar and turns it into a drop target for dragged
 * items. Each constructor sets either a TasksFragment or a ProjectDetailFragment. On a drop, the
 * cell's date is stored through WellerixPref and passed to whichever fragment is set, with
 * TasksFragment checked first. On API 24 and later, the drag shadow is redrawn with the cell's
 * formatted date whenever a drag enters a cell. Cell colors follow a fixed precedence: today, then
 * selected, then highlighted, then a normal day.
 */
package com.wellerix.todopro.ui.tasks;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.text.SpannableString;
import android.util.Log;
import android.util.StateSet;
import android.view.DragEvent;
import android.view.View;

import com.wellerix.todopro.R;
import com.wellerix.todopro.ui.tasks.shadow.MyDragShadowBuilder2;
import com.wellerix.todopro.util.WellerixPref;
import com.squareup.timessquare.CalendarCellDecorator;
import com.squareup.timessquare.CalendarCellView;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CalExpandDecorator implements CalendarCellDecorator {


    private Context context;
    private TasksFragment fragment;
    private WellerixPref wellerixPref;
    /**
     * Rebuilt on every decorate call and read later by the drag listener, so it is set before any
     * listener can fire.
     */
    private SimpleDateFormat formatter;
    /**
     * Each constructor sets only one of this field or fragment, and the other stays null.
     */
    private ProjectDetailFragment projectDetailFragment;

    CalExpandDecorator(Context context, TasksFragment fragment) {
        this.context = context;
        this.fragment = fragment;
        wellerixPref = new WellerixPref(context);
    }

    CalExpandDecorator(Context context, ProjectDetailFragment projectDetailFragment) {
        this.context = context;
        this.projectDetailFragment = projectDetailFragment;
        wellerixPref = new WellerixPref(context);
    }

    @Override
    public void decorate(final CalendarCellView cellView, final Date date) {
        formatter = new SimpleDateFormat("MMM dd yyyy");
        // getDate is the day of the month, so a cell for the 7th shows just "7".
        String formatedDate = Integer.toString(date.getDate());
        SpannableString dateText = new SpannableString(formatedDate);
        cellView.getDayOfMonthTextView().setText(dateText);
        // The Date tag is read back by both drag handlers below.
        cellView.getDayOfMonthTextView().setTag(date);
        cellView.getDayOfMonthTextView().setTypeface(Typeface.DEFAULT);
        cellView.setOnDragListener(new View.OnDragListener() {
            @Override
            public boolean onDrag(View view, DragEvent dragEvent) {
                switch (dragEvent.getAction()) {
                    case DragEvent.ACTION_DROP:
                        // Replaces the shared preference helper with one built from the context of
                        // the view that received the drop.
                        wellerixPref = new WellerixPref(view.getContext());
                        Object tag = cellView.getDayOfMonthTextView().getTag();
                        // Concatenating with an empty string stores the Date's default toString
                        // text.
                        wellerixPref.setCalendarDates("" + tag);
                        if (fragment != null) {
                            fragment.saveCalendarDrop(date);
                        } else if (projectDetailFragment != null) {
                            projectDetailFragment.saveCalendarDrop(date);
                        }
                        Log.e("Pos", "");
                        break;
                    case DragEvent.ACTION_DRAG_ENTERED:
                        // updateDragShadow exists only from API 24, so older devices keep the
                        // shadow the drag started with.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            Date newDate = (Date) cellView.getDayOfMonthTextView().getTag();
                            String dateText = formatter.format(newDate);
                            view.updateDragShadow(new MyDragShadowBuilder2(view,
                                    wellerixPref.getScolor(), dateText));
                        }
                        break;
                }
                // Returning true for every action, including drag start, keeps this cell receiving
                // the later events of the same drag.
                return true;
            }
        });


        // Today wins over the other states. A selected today still gets the filled circle, and a
        // today outside the current month is hidden with transparent colors.
        if (cellView.isToday()) {
            cellView.setBackgroundColor(Color.WHITE);
            cellView.getDayOfMonthTextView().setBackgroundColor(Color.TRANSPARENT);
            cellView.getDayOfMonthTextView().setTextColor(Color.BLUE);
            if (cellView.isSelected()) {
                cellView.getDayOfMonthTextView().setBackgroundResource(R.drawable.bg_circle_selected);
                cellView.getDayOfMonthTextView().setTextColor(Color.WHITE);
            }
            // Runs after the selection step, so an out-of-month today is hidden even when it is
            // selected.
            if (!cellView.isCurrentMonth()) {
                cellView.getDayOfMonthTextView().setTextColor(Color.TRANSPARENT);
                cellView.setBackgroundColor(Color.TRANSPARENT);
                cellView.getDayOfMonthTextView().setBackgroundColor(Color.TRANSPARENT);
            }

        } else if (cellView.isSelected()) {
            cellView.getDayOfMonthTextView().setBackgroundResource(R.drawable.bg_circle_selected);
            cellView.getDayOfMonthTextView().setTextColor(Color.WHITE);
        } else if (StateSet.stateSetMatches(new int[]{R.attr.tsquare_state_highlighted}, cellView.getDrawableState())) {
            cellView.getDayOfMonthTextView().setTextColor(Color.BLACK);
            cellView.getDayOfMonthTextView().setTypeface(cellView.getDayOfMonthTextView().getTypeface(), Typeface.BOLD);
            cellView.getDayOfMonthTextView().setBackgroundColor(Color.TRANSPARENT);
        } else {
            //Normal Day
            cellView.setBackgroundColor(Color.WHITE);
            cellView.getDayOfMonthTextView().setBackgroundColor(Color.TRANSPARENT);
            cellView.getDayOfMonthTextView().setTextColor(Color.GRAY);

            // Days outside the displayed month get a very light gray, in-month days that can't be
            // selected get light gray, and the rest stay gray.
            if (!cellView.isCurrentMonth()) {
                cellView.getDayOfMonthTextView().setTextColor(Color.parseColor("#dcdcdc"));
            } else if (cellView.isCurrentMonth() && !cellView.isSelectable()) {
                cellView.getDayOfMonthTextView().setTextColor(Color.LTGRAY);
            }

        }

    }
}
