package com.wellerix.todopro.activity.tasks;

public class TodoProjectView extends TodoTasksView {
}
