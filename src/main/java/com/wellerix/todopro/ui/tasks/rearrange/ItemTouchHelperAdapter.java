package com.wellerix.todopro.ui.tasks.rearrange;

/**
 * An adapter whose rows can be dragged to a new place (and swiped), driven by
 * ItemTouchHelperCallbacks.
 */
public interface ItemTouchHelperAdapter {

    /** A dragged row passed over the row at toPosition. */
    void onItemMove(int fromPosition, int toPosition);

    /** The row at position was swiped away. */
    void onItemDismiss(int position);

    /** The drag ended; the adapter saves the new order. */
    void onItemDropped();
}
