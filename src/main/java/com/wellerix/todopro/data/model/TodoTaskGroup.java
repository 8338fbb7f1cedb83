package com.wellerix.todopro.data.model;

import android.database.Cursor;

/**
 * A titled group of tasks in a list screen: the rows in a cursor, the header's row index, and the
 * completed and total counts for its progress. Owns the items cursor; finalize closes it.
 */
public class TodoTaskGroup {
    public String name;
    public Cursor items;
    public int listIndex;
    public float completedCount;
    public float totalCount;

    @Override
    protected void finalize() throws Throwable {
        if (items != null) {
            items.close();
            items = null;
        }
        super.finalize();
    }
}
