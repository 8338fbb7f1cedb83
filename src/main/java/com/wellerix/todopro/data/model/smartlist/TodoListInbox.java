package com.wellerix.todopro.data.model.smartlist;

import com.wellerix.todopro.data.model.TodoList;

/**
 * Singleton pseudo-list for tasks that belong to no list, identified by UNFILED_LIST_ID.
 */
public final class TodoListInbox extends TodoList {
    public static final String UNFILED_LIST_ID = "9F6338F5-94C7-4B04-8E24-8F829UNFILED";
    private static TodoListInbox _sharedInstance;

    public static synchronized TodoListInbox sharedInstance() {
        if (_sharedInstance == null) {
            _sharedInstance = new TodoListInbox();
        }

        return _sharedInstance;
    }

    private TodoListInbox() {
        this.setName("Inbox");
        this.setList_id(TodoListInbox.UNFILED_LIST_ID);
    }

    @Override
    public boolean isSpecialItem(){
        return true;
    }
}
