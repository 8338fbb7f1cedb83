/*
 * Hosts the screen that shows a list's tasks or a single task's detail, picking the fragment from
 * the intent extras. If a task id is given and that task is a project, ProjectDetailFragment is
 * shown. If it is a checklist, CheckListDetailFragment is shown. Any other case gets
 * TasksFragment, which with no task id may also be filtered by tag or told to start a new task.
 * Each choice replaces whatever is in the tasksFragment container with the same slide animations.
 * Since savedInstanceState is not checked, a recreated activity builds a new fragment again.
 */
package com.wellerix.todopro.ui.tasks

import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.wellerix.todopro.R
import com.wellerix.todopro.TodoApp
import com.wellerix.todopro.data.model.TodoTask
import com.wellerix.todopro.ui.base.BaseActivity
import com.wellerix.todopro.util.WellerixPref
import com.wellerix.todopro.util.Constants

class TasksActivity : BaseActivity() {

    /**
     * Read from the "newTask" extra and passed on to TasksFragment only when no task id was given.
     */
    var newTask: Boolean = false
    /**
     * Read from the "isCreating" extra and forwarded only to the project and checklist detail
     * fragments.
     */
    var isCreating: Boolean = false
    private var wellerixPref: WellerixPref? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_tasks)

        wellerixPref = WellerixPref(TodoApp.getContext())
        // Records this screen in preferences as "TaskActivity", which is a different string from
        // the class name.
        wellerixPref!!.setCurrentActivity("TaskActivity")


        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar!!.title = getString(R.string.sort_order)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        val todoListId = intent.getStringExtra(Constants.EXTRA_LIST_ID)
        val taskId = intent.getStringExtra(Constants.EXTRA_TASK_ID)
        // Defaults to false when the extra is missing, and is forwarded to whichever fragment is
        // chosen.
        val isSmartList = intent.getBooleanExtra(Constants.EXTRA_IS_SMART_LIST, false)
        val tagName = intent.getStringExtra(Constants.EXTRA_TAG_NAME)
        newTask = intent.getBooleanExtra("newTask", false)
        isCreating = intent.getBooleanExtra("isCreating", false)

        if (taskId != null) {

            // check if project task
            var projectDetailFragment: Fragment
            // The lookup can return null, for example for an unknown id. In that case neither
            // detail branch matches and the plain TasksFragment is used.
            val task = TodoTask.todoTaskForTaskId(taskId)
            // Projects are checked first, so a task flagged as both project and checklist opens
            // the project detail.
            if (task != null && task.isProject) {
                projectDetailFragment = ProjectDetailFragment()
                if (task.name != null) {
                    (projectDetailFragment as ProjectDetailFragment).setTaskName(task.name)
                }

                val args = Bundle()
                // The key is only put when true, so the fragment sees an absent key rather than
                // false.
                if (isCreating) {
                    args.putBoolean("isCreating", isCreating)
                }
                projectDetailFragment.setArguments(args)
                projectDetailFragment.setTaskId(taskId)
                projectDetailFragment.setListId(todoListId)
                projectDetailFragment.setIsSmartList(isSmartList)
                supportFragmentManager
                        .beginTransaction()
                        .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_right, R.anim.slide_in_right, R.anim.slide_out_right)
                        .replace(R.id.tasksFragment, projectDetailFragment, "ProjectDetailFragment")
                        .commit()
                // Returning here skips the checklist and plain-list branches below.
                return
            }

            // task is checklist task
            if (task != null && task.isChecklist) {
                projectDetailFragment = CheckListDetailFragment()

                val args = Bundle()
                if (isCreating) {
                    args.putBoolean("isCreating", isCreating)
                }
                projectDetailFragment.setArguments(args)
                projectDetailFragment.setTaskId(taskId)
                projectDetailFragment.setListId(todoListId)
                projectDetailFragment.setIsSmartList(isSmartList)
                supportFragmentManager
                        .beginTransaction()
                        .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_right, R.anim.slide_in_right, R.anim.slide_out_right)
                        .replace(R.id.tasksFragment, projectDetailFragment, "CheckListDetailFragment")
                        .commit()
                return
            }

            // A task id that is neither a project nor a checklist falls back to the list view.
            // Here no arguments are set, so the "newTask" flag and the tag filter are not applied.
            val tasksFragment = TasksFragment()
            tasksFragment.setListId(todoListId)
            tasksFragment.setIsSmartList(isSmartList)
            supportFragmentManager.beginTransaction()
                    .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_right, R.anim.slide_in_right, R.anim.slide_out_right)
                    .replace(R.id.tasksFragment, tasksFragment, "TasksFragment")
                    .commit()


        } else {
            val tasksFragment = TasksFragment()

            val args = Bundle()
            // As with isCreating, the "newTask" key is added only when the flag is true.
            if (newTask) {
                args.putBoolean("newTask", newTask)
            }
            tasksFragment.setArguments(args)


            tasksFragment.setListId(todoListId)
            tasksFragment.setIsSmartList(isSmartList)

            // The tag filter is turned on only when a tag name was passed, and both the flag and
            // the name are set together.
            if (tagName != null) {
                tasksFragment.setIsTagFiltered(true)
                tasksFragment.setTagName(tagName)
            }

            supportFragmentManager.beginTransaction()
                    .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_right, R.anim.slide_in_right, R.anim.slide_out_right)
                    .replace(R.id.tasksFragment, tasksFragment, "TasksFragment")
                    .commit()
        }
    }


}
