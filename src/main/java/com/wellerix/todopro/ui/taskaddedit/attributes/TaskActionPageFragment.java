/*
 * Builds one page of a pager of task action buttons and wires each button to the host through
 * TaskActionHandler. Two setters come first: setLayoutId picks the page and setTaskActionHandler
 * supplies the host. When the view is created, the fragment copies the selection state and count
 * from the handler and turns every TextView with an id grey and disabled. It then re-enables only
 * the actions that page allows for that state, tinted black or white to contrast with a darkened
 * list color. Clicks are forwarded to handleAction as the view id.
 */
package com.wellerix.todopro.ui.taskaddedit.attributes;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;
import androidx.fragment.app.Fragment;

import com.wellerix.todopro.R;
import com.wellerix.todopro.util.ColorFactory;
import com.wellerix.todopro.util.Constants;

import java.util.ArrayList;
import java.util.List;

public class TaskActionPageFragment extends Fragment implements View.OnClickListener {

    /**
     * Snapshots of the handler's answers, taken in onCreateView; they are not refreshed while the
     * view lives, so changed state needs the page rebuilt.
     */
    private boolean isTaskito = false;
    private boolean isSubtask = false;
    private boolean isChecklist = false;
    private boolean isSubChecklist = false;
    private boolean isProject = false;
    private boolean isAssigned = false;
    private boolean noAssigned = false;
    private boolean hasDate = false;
    private boolean noDate = false;
    private boolean isNormal = false;
    private boolean hasRepeat = false;
    private boolean noRepeat = false;
    /**
     * Selection count, read from the taskito or the task array depending on isTaskito; while it is
     * zero (including when no handler is set) every action stays disabled.
     */
    private int arraySize = 0;

    /**
     * Built in onCreateView because reading the color needs the fragment's resources.
     */
    int ltGray;
    PorterDuffColorFilter filterGray;
    /**
     * Layout resource for this page; if inflating it throws, page one's layout is used instead.
     */
    int layoutId = 0;
    TaskActionHandler taskActionHandler;
    /**
     * Hex color string of the current list; setEnabled derives text and icon contrast from it.
     */
    private String mListColor = "";
    /**
     * SRC_IN repaints the icon's opaque pixels in the solid color while keeping its shape and
     * transparency.
     */
    PorterDuffColorFilter filterWhite = new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
    PorterDuffColorFilter filterBlack = new PorterDuffColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN);

    /**
     * Host callbacks: the query methods are asked once per view creation to decide which buttons
     * are enabled, and handleAction receives the clicked view's id.
     */
    public interface TaskActionHandler {
        void handleAction(int actionId);
        Boolean isTaskito();
        Boolean isSubtask();
        Boolean isChecklist();
        Boolean isSubChecklist();
        Boolean isProject();
        Boolean isAssigned();
        Boolean noAssigned();
        Boolean hasDate();
        Boolean noDate();
        Boolean isNormal();
        Boolean hasRepeat();
        Boolean noRepeat();
        int taskArraySize();
        int taskitoArraySize();
        String listColor();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Without a handler or a list color, the list color falls back to the blue constant.
        if (taskActionHandler != null && taskActionHandler.listColor() != null) {
            mListColor = taskActionHandler.listColor();
        } else {
            int currentColor = Color.parseColor(Constants.kColorHexValueBlue);
            mListColor = ColorFactory.INSTANCE.getColorString(currentColor);
        }
        ltGray = getResources().getColor(R.color.semi_transparent2);
        filterGray = new PorterDuffColorFilter(ltGray, PorterDuff.Mode.SRC_IN);
        if (taskActionHandler != null) {
            isTaskito = taskActionHandler.isTaskito();
            isSubtask = taskActionHandler.isSubtask();
            isChecklist = taskActionHandler.isChecklist();
            isSubChecklist = taskActionHandler.isSubChecklist();
            isProject = taskActionHandler.isProject();
            isAssigned = taskActionHandler.isAssigned();
            noAssigned = taskActionHandler.noAssigned();
            hasDate = taskActionHandler.hasDate();
            noDate = taskActionHandler.noDate();
            isNormal = taskActionHandler.isNormal();
            hasRepeat = taskActionHandler.hasRepeat();
            noRepeat = taskActionHandler.noRepeat();
            // Taskito selections are counted from the taskito array, all others from the task
            // array.
            if (isTaskito) {
                arraySize = taskActionHandler.taskitoArraySize();
            } else {
                arraySize = taskActionHandler.taskArraySize();
            }
        }

        LinearLayout mainLayout = null;
        // A bad layoutId does not crash the pager; the page-one layout is inflated instead.
        try {
            mainLayout = (LinearLayout) inflater.inflate(layoutId, container, false);
        } catch (Exception ex) {
            ex.printStackTrace();
            mainLayout = (LinearLayout) inflater.inflate(R.layout.task_actions_page_one, container, false);
        }

        // Everything starts disabled so that each setup method only has to enable what is allowed;
        // views without an id are left untouched.
        List<View> children = getAllChildren(mainLayout);
        for (int i = 0; i < children.size(); i++) {
            if (children.get(i).getId() != View.NO_ID) {
                if (children.get(i) instanceof TextView) {
                    setDisabled((TextView) children.get(i));
                }
            }
        }

        // Dispatch goes by the inflated root's id, so a layout whose root is not page1 to page4
        // gets no click listeners and stays fully disabled.
        switch (mainLayout.getId()) {
            case R.id.page1:
                setupPageOne(mainLayout);
                break;
            case R.id.page2:
                setupPageTwo(mainLayout);
                break;
            case R.id.page3:
                setupPageTree(mainLayout);
                break;
            case R.id.page4:
                setupPageFour(mainLayout);
                break;
        }

        return mainLayout;
    }

    public void setLayoutId(int id) {
        layoutId = id;
    }

    public void setTaskActionHandler(TaskActionHandler actionHandler) {
        taskActionHandler = actionHandler;
    }

    /**
     * Date, list and assignment actions, enabled only for a non-taskito selection. List is further
     * blocked for subtasks and sub-checklists, and "none" needs hasDate true and noDate false.
     */
    private void setupPageOne(LinearLayout page) {

        TextView setDueDate = (TextView) page.findViewById(R.id.set_due_date);
        setDueDate.setOnClickListener(this);
        TextView setToday = (TextView) page.findViewById(R.id.set_today);
        setToday.setOnClickListener(this);
        TextView setTomorrow = (TextView) page.findViewById(R.id.set_tomorrow);
        setTomorrow.setOnClickListener(this);
        TextView setNextWeek = (TextView) page.findViewById(R.id.set_next_week);
        setNextWeek.setOnClickListener(this);
        TextView setNone = (TextView) page.findViewById(R.id.set_none);
        setNone.setOnClickListener(this);
        TextView list = (TextView) page.findViewById(R.id.list);
        list.setOnClickListener(this);
        TextView takeIt = (TextView) page.findViewById(R.id.take_it);
        takeIt.setOnClickListener(this);
        TextView assign = (TextView) page.findViewById(R.id.assign);
        assign.setOnClickListener(this);

        if (arraySize > 0 && !isTaskito) {
            setEnabled(setDueDate);
            setEnabled(setToday);
            setEnabled(setTomorrow);
            setEnabled(setNextWeek);
            setEnabled(takeIt);
            setEnabled(assign);
            if (!isSubtask && !isSubChecklist) {
                setEnabled(list);
            }
            if (hasDate && !noDate) {
                setEnabled(setNone);
            }
        }
    }

    /**
     * A taskito selection gets only delete, print, duplicate and move-to-checklist. Other
     * selections also get tags and important. Move-to-checklist is blocked for projects and
     * checklists, unassign needs isAssigned without noAssigned, and skip needs hasRepeat without
     * noRepeat.
     */
    private void setupPageTwo(LinearLayout page) {

        TextView unassign = (TextView) page.findViewById(R.id.unassign);
        unassign.setOnClickListener(this);
        TextView tags = (TextView) page.findViewById(R.id.tags);
        tags.setOnClickListener(this);
        TextView delete = (TextView) page.findViewById(R.id.delete);
        delete.setOnClickListener(this);
        TextView print = (TextView) page.findViewById(R.id.print);
        print.setOnClickListener(this);
        TextView skip = (TextView) page.findViewById(R.id.skip);
        skip.setOnClickListener(this);
        TextView important = (TextView) page.findViewById(R.id.important);
        important.setOnClickListener(this);
        TextView duplicate = (TextView) page.findViewById(R.id.duplicate);
        duplicate.setOnClickListener(this);
        TextView moveToChecklist = (TextView) page.findViewById(R.id.move_to_checklist);
        moveToChecklist.setOnClickListener(this);

        if (arraySize > 0) {
            setEnabled(delete);
            setEnabled(print);
            setEnabled(duplicate);
            if (isTaskito) {
                setEnabled(moveToChecklist);
            } else {
                setEnabled(tags);
                setEnabled(important);
                if (!isProject && !isChecklist) {
                    setEnabled(moveToChecklist);
                }
                if (isAssigned && !noAssigned) {
                    setEnabled(unassign);
                }
                if (hasRepeat && !noRepeat) {
                    setEnabled(skip);
                }
            }
        }
    }

    /**
     * Project and checklist actions. A taskito selection may only move to or from a project; the
     * other rules below apply to task selections.
     */
    private void setupPageTree(LinearLayout page) {

        TextView moveToProject = (TextView) page.findViewById(R.id.move_to_project);
        moveToProject.setOnClickListener(this);
        TextView createProject = (TextView) page.findViewById(R.id.create_project);
        createProject.setOnClickListener(this);
        TextView moveFromProject = (TextView) page.findViewById(R.id.move_from_project);
        moveFromProject.setOnClickListener(this);
        TextView postpone = (TextView) page.findViewById(R.id.postpone);
        postpone.setOnClickListener(this);
        TextView changeToTask = (TextView) page.findViewById(R.id.change_to_task);
        changeToTask.setOnClickListener(this);
        TextView createChecklist = (TextView) page.findViewById(R.id.create_checklist);
        createChecklist.setOnClickListener(this);
        TextView startDate = (TextView) page.findViewById(R.id.start_date);
        startDate.setOnClickListener(this);
        TextView noPriority = (TextView) page.findViewById(R.id.no_priority);
        noPriority.setOnClickListener(this);

        if (arraySize > 0) {

            if (isTaskito) {
                setEnabled(moveToProject);
                setEnabled(moveFromProject);
            } else {
                setEnabled(noPriority);
                // Change-to-task is offered only for a checklist, project or sub-checklist that is
                // neither a subtask nor normal.
                if (!isSubtask && !isNormal) {
                    if (isChecklist || isProject || isSubChecklist) {
                        setEnabled(changeToTask);
                    }
                }
                if (!isProject) {
                    setEnabled(moveToProject);
                }
                if (!isProject && !isSubtask && !isSubChecklist) {
                    setEnabled(createProject);
                }
                if (!isChecklist) {
                    setEnabled(createChecklist);
                }
                // Only items that sit under a parent can be moved out of a project.
                if (isSubtask || isSubChecklist) {
                    setEnabled(moveFromProject);
                }
                if (hasDate && !noDate) {
                    setEnabled(postpone);
                    setEnabled(startDate);
                }
            }
        }
    }

    /**
     * Priority levels apply only to non-taskito selections.
     */
    private void setupPageFour(LinearLayout page) {

        TextView lowPriority = (TextView) page.findViewById(R.id.low_priority);
        lowPriority.setOnClickListener(this);
        TextView mediumPriority = (TextView) page.findViewById(R.id.medium_priority);
        mediumPriority.setOnClickListener(this);
        TextView highPriority = (TextView) page.findViewById(R.id.high_priority);
        highPriority.setOnClickListener(this);

        if (arraySize > 0 && !isTaskito) {
            setEnabled(lowPriority);
            setEnabled(mediumPriority);
            setEnabled(highPriority);
        }
    }

    /**
     * Expects every TextView with an id to have a top compound drawable; its icon is greyed along
     * with the text.
     */
    private void setDisabled(TextView text) {

        text.setTextColor(ltGray);
        text.setEnabled(false);
        // index 1 is the top compound drawable
        text.getCompoundDrawables()[1].setColorFilter(filterGray);
    }

    private void setEnabled(TextView text) {

        text.setEnabled(true);
        Drawable drawable = text.getCompoundDrawables()[1];
        // Contrast is judged on a darkened list color: HSL lightness above 0.6 gets black text and
        // icon, anything else gets white.
        int c = ColorFactory.getDarkerColor(mListColor, 0.8f);
        float lightness = getLightness(c);
        if (lightness > .6f) {
            text.setTextColor(Color.BLACK);
            drawable.setColorFilter(filterBlack);
        } else {
            text.setTextColor(Color.WHITE);
            drawable.setColorFilter(filterWhite);
        }
    }

    /**
     * Returns HSL lightness from 0 to 1 using only the RGB channels. For pure red (255, 0, 0) it
     * is (max + min) / 2 = 0.5, so setEnabled picks white.
     */
    public float getLightness(int color) {
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);
        float[] hsl = new float[3];
        ColorUtils.RGBToHSL(r, g, b, hsl);
        return hsl[2];
    }


    @Override
    public void onClick(View v) {
        // The host maps the view id to the action, so the ids in the page layouts are the action
        // identifiers.
        taskActionHandler.handleAction(v.getId());
    }

    // Breadth-first walk returning the view itself and all its descendants
    private List<View> getAllChildren(View v) {

        List<View> result = new ArrayList<View>();
        List<View> pending = new ArrayList<View>();
        pending.add(v);

        while (!pending.isEmpty()) {
            // Taking from the front makes the pending list a FIFO queue, giving breadth-first
            // order with the root first.
            View current = pending.remove(0);
            result.add(current);
            // Only ViewGroups have children to queue; leaf views are just recorded.
            if (!(current instanceof ViewGroup)) {
                continue;
            }

            ViewGroup viewGroup = (ViewGroup) current;
            int childCount = viewGroup.getChildCount();
            for (int i = 0; i < childCount; i++) {
                pending.add(viewGroup.getChildAt(i));
            }
        }
        return result;
    }
}
