package com.wellerix.todopro.ui.tasks.rearrange;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Lets an adapter ask its screen's ItemTouchHelper to start a drag or swipe of a row.
 */
public interface OnStartDragListener {

    void onStartDrag(RecyclerView.ViewHolder viewHolder);

    void onStartSwipe(RecyclerView.ViewHolder viewHolder);

    /** A drag of selected tasks onto the calendar started. */
    void onStartDragCalendar();
}
