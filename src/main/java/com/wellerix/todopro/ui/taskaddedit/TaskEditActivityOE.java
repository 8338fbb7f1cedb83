package com.wellerix.todopro.ui.taskaddedit;

/**
 * The editor as the onboarding opens it, before any account exists.
 */
public class TaskEditActivityOE extends TaskEditActivity {

    @Override
    protected boolean isOnboarding() {
        return true;
    }
}
