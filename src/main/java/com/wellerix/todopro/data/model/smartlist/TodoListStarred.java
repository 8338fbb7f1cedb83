package com.wellerix.todopro.data.model.smartlist;

import com.wellerix.todopro.R;
import com.wellerix.todopro.TodoApp;
import com.wellerix.todopro.data.model.TodoList;

/**
 * Singleton pseudo-list for starred tasks, identified by STARRED_LIST_ID.
 */
public final class TodoListStarred extends TodoList {
    public static final String STARRED_LIST_ID = "9F6338F5-94C7-4B04-8E24-8F829STARRED";
    private static TodoListStarred _sharedInstance;

    public static synchronized TodoListStarred sharedInstance() {
        if (_sharedInstance == null) {
            _sharedInstance = new TodoListStarred();
        }

        return _sharedInstance;
    }

    private TodoListStarred() {
        // The name is read from resources once, when the singleton is first created.
        this.setName(TodoApp.getContext().getString(R.string.starred));
        this.setList_id(TodoListStarred.STARRED_LIST_ID);
    }

    @Override
    public boolean isSpecialItem(){
        return true;
    }
}
