package com.wellerix.todopro.data.model;

import java.util.ArrayList;
import java.util.List;

public class TodoTaskList extends ArrayList<TodoTaskListWrapper> {

    /**
     * Overloads ArrayList.addAll rather than overriding it, since the parameter is a List of
     * groups, not of wrappers. It appends every group except Completed_today as a GROUP_TYPE_INDEX
     * row followed by one row per item. Example on an empty list: group A with 2 items, then group
     * B with 0 items, gives rows A-marker(0), A0(1), A1(2), B-marker(3), with A.listIndex 0 and
     * B.listIndex 3.
     */
    public boolean addAll(List<TodoTaskGroup> taskGroupList) {

        if (taskGroupList != null) {
            for (int gi = 0; gi < taskGroupList.size(); gi++) {

                TodoTaskGroup taskGroup = taskGroupList.get(gi);
                // Calls equals on name, so every group must have a non-null name.
                if (!(taskGroup.name.equals("Completed_today"))) {
                    add(new TodoTaskListWrapper(taskGroup, TodoTaskListWrapper.Companion.getGROUP_TYPE_INDEX()));
                    // Read right after the marker row is added, so listIndex is that row's
                    // position.
                    taskGroup.listIndex = size() - 1;
                    if (taskGroup.items != null) {
                        int taskCount = taskGroup.items.getCount();
                        for (int ti = 0; ti < taskCount; ti++) {
                            add(new TodoTaskListWrapper(taskGroup, ti));
                        }
                    }
                }
            }
        }
        return (taskGroupList != null && taskGroupList.size() > 0);
    }

    /**
     * Same as addAll, except that the excluded group is Completed_all, so Completed_today is kept.
     */
    public boolean addWithCompleteToday(List<TodoTaskGroup> taskGroupList) {

        if (taskGroupList != null) {
            for (int gi = 0; gi < taskGroupList.size(); gi++) {

                TodoTaskGroup taskGroup = taskGroupList.get(gi);
                if (!(taskGroup.name.equals("Completed_all"))) {
                    add(new TodoTaskListWrapper(taskGroup, TodoTaskListWrapper.Companion.getGROUP_TYPE_INDEX()));
                    taskGroup.listIndex = size() - 1;
                    if (taskGroup.items != null) {
                        int taskCount = taskGroup.items.getCount();
                        for (int ti = 0; ti < taskCount; ti++) {
                            add(new TodoTaskListWrapper(taskGroup, ti));
                        }
                    }
                }
            }
        }
        return (taskGroupList != null && taskGroupList.size() > 0);
    }

    /**
     * Appends only the Completed_today group (its marker row plus item rows) and a lone marker row
     * for Completed_bar, in the order they appear in the input; other groups are passed over and
     * their listIndex is left untouched.
     */
    public boolean updateCompletedToday(List<TodoTaskGroup> taskGroupList){
        if (taskGroupList != null) {
            for (int gi = 0; gi < taskGroupList.size(); gi++) {
                TodoTaskGroup taskGroup = taskGroupList.get(gi);
                if (taskGroup.name.equals("Completed_today")) {
                    add(new TodoTaskListWrapper(taskGroup, TodoTaskListWrapper.Companion.getGROUP_TYPE_INDEX()));
                    taskGroup.listIndex = size() - 1;
                    if (taskGroup.items != null) {
                        int taskCount = taskGroup.items.getCount();
                        for (int ti = 0; ti < taskCount; ti++) {
                            add(new TodoTaskListWrapper(taskGroup, ti));
                        }
                    }
                }
                // Checked separately from the branch above, so a Completed_bar group adds only a
                // marker row, never item rows.
                if (taskGroup.name.equals("Completed_bar")){
                    add(new TodoTaskListWrapper(taskGroup, TodoTaskListWrapper.Companion.getGROUP_TYPE_INDEX()));
                    taskGroup.listIndex = size() - 1;
                }
            }
        }
        return (taskGroupList != null && taskGroupList.size() > 0);
    }

    /**
     * Same as updateCompletedToday, with Completed_all in place of Completed_today.
     */
    public boolean updateCompletedAll(List<TodoTaskGroup> taskGroupList){
        if (taskGroupList != null) {
            for (int gi = 0; gi < taskGroupList.size(); gi++) {
                TodoTaskGroup taskGroup = taskGroupList.get(gi);
                if (taskGroup.name.equals("Completed_all")) {
                    add(new TodoTaskListWrapper(taskGroup, TodoTaskListWrapper.Companion.getGROUP_TYPE_INDEX()));
                    taskGroup.listIndex = size() - 1;
                    if (taskGroup.items != null) {
                        int taskCount = taskGroup.items.getCount();
                        for (int ti = 0; ti < taskCount; ti++) {
                            add(new TodoTaskListWrapper(taskGroup, ti));
                        }
                    }
                }
                if (taskGroup.name.equals("Completed_bar")){
                    add(new TodoTaskListWrapper(taskGroup, TodoTaskListWrapper.Companion.getGROUP_TYPE_INDEX()));
                    taskGroup.listIndex = size() - 1;
                }
            }
        }
        return (taskGroupList != null && taskGroupList.size() > 0);
    }

    /**
     * The Completed_all group gets item rows but no marker row of its own, and Completed_bar gets
     * only its marker row; any other group adds nothing. The wrapper built for each group is
     * appended only for Completed_bar.
     */
    public boolean addChilds(List<TodoTaskGroup> taskGroupList) {

        if (taskGroupList != null) {
            for (int gi = 0; gi < taskGroupList.size(); gi++) {

                TodoTaskGroup taskGroup = taskGroupList.get(gi);
                TodoTaskListWrapper taskListWrapper = new TodoTaskListWrapper(taskGroup, TodoTaskListWrapper.Companion.getGROUP_TYPE_INDEX());
                // listIndex is taken before anything for this group is appended, so it is the
                // position of the last row already present, or -1 on an empty list. Example from
                // empty: Completed_all with 2 items, then Completed_bar, gives rows item0, item1,
                // bar; Completed_all.listIndex is -1 and Completed_bar.listIndex is 1.
                taskGroup.listIndex = size() - 1;
                if (taskGroup.name.equals("Completed_all")) {
                    if (taskGroup.items != null) {
                        int taskCount = taskGroup.items.getCount();
                        for (int ti = 0; ti < taskCount; ti++) {
                            add(new TodoTaskListWrapper(taskGroup, ti));
                        }
                    }
                }
                if (taskGroup.name.equals("Completed_bar")){
                    add(taskListWrapper);
                }
            }
        }
        return (taskGroupList != null && taskGroupList.size() > 0);
    }

    /**
     * Same as addChilds, with Completed_today in place of Completed_all.
     */
    public boolean addChildsCompleteToday(List<TodoTaskGroup> taskGroupList) {

        if (taskGroupList != null) {
            for (int gi = 0; gi < taskGroupList.size(); gi++) {

                TodoTaskGroup taskGroup = taskGroupList.get(gi);
                TodoTaskListWrapper taskListWrapper = new TodoTaskListWrapper(taskGroup, TodoTaskListWrapper.Companion.getGROUP_TYPE_INDEX());
                taskGroup.listIndex = size() - 1;
                if (taskGroup.name.equals("Completed_today")) {
                    if (taskGroup.items != null) {
                        int taskCount = taskGroup.items.getCount();
                        for (int ti = 0; ti < taskCount; ti++) {
                            add(new TodoTaskListWrapper(taskGroup, ti));
                        }
                    }
                }
                if (taskGroup.name.equals("Completed_bar")){
                    add(taskListWrapper);
                }
            }
        }
        return (taskGroupList != null && taskGroupList.size() > 0);
    }
    /**
     * Same as addChilds, except that the Completed_bar row carries BOTTOM_BAR_INDEX instead of
     * GROUP_TYPE_INDEX.
     */
    public boolean addTaskitos(List<TodoTaskGroup> taskGroupList) {
        if (taskGroupList != null) {
            for (int gi = 0; gi < taskGroupList.size(); gi++) {
                TodoTaskGroup taskGroup = taskGroupList.get(gi);
                TodoTaskListWrapper taskListWrapper;
                if (taskGroup.name.equals("Completed_bar")){
                    taskListWrapper = new TodoTaskListWrapper(taskGroup, TodoTaskListWrapper.Companion.getBOTTOM_BAR_INDEX());
                } else {
                    taskListWrapper = new TodoTaskListWrapper(taskGroup, TodoTaskListWrapper.Companion.getGROUP_TYPE_INDEX());
                }
                // As in addChilds, this is size()-1 before any of this group's rows are appended.
                taskGroup.listIndex = size() - 1;
                if (taskGroup.name.equals("Completed_all")) {
                    if (taskGroup.items != null) {
                        int taskCount = taskGroup.items.getCount();
                        for (int ti = 0; ti < taskCount; ti++) {
                            add(new TodoTaskListWrapper(taskGroup, ti));
                        }
                    }
                }
                if (taskGroup.name.equals("Completed_bar")){
                    add(taskListWrapper);
                }
            }
        }
        return (taskGroupList != null && taskGroupList.size() > 0);
    }
    /**
     * Same as addTaskitos, with Completed_today in place of Completed_all.
     */
    public boolean addTaskitosCompleteToday(List<TodoTaskGroup> taskGroupList) {
        if (taskGroupList != null) {
            for (int gi = 0; gi < taskGroupList.size(); gi++) {
                TodoTaskGroup taskGroup = taskGroupList.get(gi);
                TodoTaskListWrapper taskListWrapper;
                if (taskGroup.name.equals("Completed_bar")){
                    taskListWrapper = new TodoTaskListWrapper(taskGroup, TodoTaskListWrapper.Companion.getBOTTOM_BAR_INDEX());
                } else {
                    taskListWrapper = new TodoTaskListWrapper(taskGroup, TodoTaskListWrapper.Companion.getGROUP_TYPE_INDEX());
                }
                taskGroup.listIndex = size() - 1;
                if (taskGroup.name.equals("Completed_today")) {
                    if (taskGroup.items != null) {
                        int taskCount = taskGroup.items.getCount();
                        for (int ti = 0; ti < taskCount; ti++) {
                            add(new TodoTaskListWrapper(taskGroup, ti));
                        }
                    }
                }
                if (taskGroup.name.equals("Completed_bar")){
                    add(taskListWrapper);
                }
            }
        }
        return (taskGroupList != null && taskGroupList.size() > 0);
    }
}
