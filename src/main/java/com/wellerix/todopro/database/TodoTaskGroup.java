/*
 * Pairs a group name with a cursor over its items; when the object is finalized, a cursor still
 * referenced is closed and released.
 */
package com.wellerix.todopro.database;

import android.database.Cursor;

public class TodoTaskGroup {
	public String name;
	public Cursor items;

	public TodoTaskGroup () {
	    this.name = null;
        this.items = null;
    }

    @Override
    protected void finalize() throws Throwable {
        if (items != null) {
            items.close();
            items = null;
        }
        super.finalize();
    }
}
