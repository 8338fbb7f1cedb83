/*
 * Points at one row of a group's items cursor and builds a task or taskito from that row on
 * request.
 */
package com.wellerix.todopro.data.model

class TodoTaskListWrapper(
    val group: TodoTaskGroup,
    val cursorIndex: Int
) {
    companion object {
        /**
         * Both are negative, so neither can equal a real cursor row, since rows start at 0.
         */
        val GROUP_TYPE_INDEX: Int = -1
        val BOTTOM_BAR_INDEX: Int = -2
    }

    /**
     * Moves the group's shared cursor, so any other reader of group.items sees the new position.
     */
    fun inflateTask(): TodoTask {
        group.items.moveToPosition(this.cursorIndex)
        val task: TodoTask = TodoTask.todoTaskFromCursor(group.items)
        return task
    }

    fun inflateTaskito(): TodoTaskito {
        group.items.moveToPosition(this.cursorIndex)
        return TodoTaskito.taskitoFromCursor(group.items)
    }
}
