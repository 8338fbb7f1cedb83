/*
 * Supplies the four task action pages to a ViewPager. Each position gets a new
 * TaskActionPageFragment holding that position's layout and the shared handler. Because
 * getItemPosition always answers POSITION_NONE, a data-set change makes the pager rebuild every
 * page, which re-reads the handler's state.
 */
package com.wellerix.todopro.ui.taskaddedit.attributes;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.wellerix.todopro.R;

public class TaskActionsViewPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Position order maps 0 to 3 onto pages one to four; getCount follows this array's length.
     */
    int [] viewIds = {
            R.layout.task_actions_page_one,
            R.layout.task_actions_page_two,
            R.layout.task_actions_page_three,
            R.layout.task_actions_page_four,
    };
    TaskActionPageFragment.TaskActionHandler taskActionHandler;

    public TaskActionsViewPagerAdapter(FragmentManager fm, TaskActionPageFragment.TaskActionHandler taskActionHandler) {
        super(fm);
        this.taskActionHandler = taskActionHandler;
    }

    @Override
    public Fragment getItem(int position) {

        TaskActionPageFragment taskActionPageFragment = new TaskActionPageFragment();
        // Both setters must run before the fragment creates its view, which is when it reads them.
        taskActionPageFragment.setLayoutId(viewIds[position]);
        taskActionPageFragment.setTaskActionHandler(taskActionHandler);
        return taskActionPageFragment;
    }

    @Override
    public int getCount() {
        return viewIds.length;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
