package com.wellerix.todopro.util.helper

import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.wellerix.todopro.TodoApp
import com.wellerix.todopro.data.model.TodoList

class BroadcastHelper {
    companion object {
        /**
         * Sends a local, in-app broadcast carrying the list ID and an add change type.
         */
        fun notifyListAdded(list: TodoList) {
            val intent = Intent(TodoList.TODO_LIST_CHANGE_INTENT)

            intent.putExtra(TodoList.TODO_LIST_ID, list.list_id)
            intent.putExtra(TodoList.TODO_LIST_CHANGE_TYPE, TodoList.TODO_LIST_CHANGE_ADD)

            LocalBroadcastManager.getInstance(TodoApp.getContext()).sendBroadcast(intent)
        }

        /**
         * Same as notifyListAdded but tagged as a modification, so receivers can tell the two
         * apart.
         */
        fun notifyListUpdated(list: TodoList) {
            val intent = Intent(TodoList.TODO_LIST_CHANGE_INTENT)

            intent.putExtra(TodoList.TODO_LIST_ID, list.list_id)
            intent.putExtra(TodoList.TODO_LIST_CHANGE_TYPE, TodoList.TODO_LIST_CHANGE_MOD)

            LocalBroadcastManager.getInstance(TodoApp.getContext()).sendBroadcast(intent)
        }

    }
}
