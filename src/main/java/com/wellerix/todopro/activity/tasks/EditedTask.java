/*
 * Process-wide holder, created lazily under a lock, through which screens share the task and
 * notifications currently being edited.
 */
package com.wellerix.todopro.activity.tasks;

import com.wellerix.todopro.database.TodoNotification;
import com.wellerix.todopro.database.TodoTask;

import java.util.ArrayList;

public class EditedTask {
    private static EditedTask _editedTask = null;
    public TodoTask task = null;
    public ArrayList<TodoNotification> notifications = null;

    public static synchronized EditedTask getInstance() {
        if ( _editedTask == null )
        	_editedTask = new EditedTask();

        return _editedTask;
    }
}
