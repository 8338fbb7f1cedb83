/*
 * Feeds a RecyclerView with task rows and group header rows for one list, a smart list or a
 * project's children, and turns taps, swipes, checkbox presses and drags on those rows into task
 * updates. Each reload method sets the smart-list filter, reloads the model and copies its groups
 * into items through setItems, then calls notifyDataSetChanged. While the fragment is in tag mode,
 * rows come from filteredWithTag instead. onBindViewHolder reads that list by position and fills
 * either the task view or the header view of one shared layout. Shared flags such as editing,
 * withFilter, showCompletedToday and hasCompletedTasks steer both binding and the refresh that
 * follows every completion, delete, undo or drop.
 */
package com.wellerix.todopro.ui.tasks;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.DragEvent;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.core.view.MotionEventCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.wellerix.todopro.R;
import com.wellerix.todopro.TodoWidget;
import com.wellerix.todopro.data.activelist.ActiveListData;
import com.wellerix.todopro.data.activelist.ActiveLstBean;
import com.wellerix.todopro.data.model.SmartListModel;
import com.wellerix.todopro.data.model.TodoList;
import com.wellerix.todopro.data.model.TodoTask;
import com.wellerix.todopro.data.model.TodoTaskGroup;
import com.wellerix.todopro.data.model.TodoTaskList;
import com.wellerix.todopro.data.model.TodoTaskListWrapper;
import com.wellerix.todopro.data.model.User;
import com.wellerix.todopro.data.model.smartlist.SmartList;
import com.wellerix.todopro.data.remote.WebService;
import com.wellerix.todopro.ui.signin.pay.PaymentActivity;
import com.wellerix.todopro.ui.tasks.rearrange.ItemTouchHelperAdapter;
import com.wellerix.todopro.ui.tasks.rearrange.OnStartDragListener;
import com.wellerix.todopro.util.OnSwipeTouchListener;
import com.wellerix.todopro.ui.tasks.shadow.MyDragShadowBuilder2;
import com.wellerix.todopro.util.WellerixPref;
import com.wellerix.todopro.util.ColorFactory;
import com.wellerix.todopro.util.CompleteTaskAnimatedCheckedCircle;
import com.wellerix.todopro.util.ListIndicator;
import com.wellerix.todopro.util.ProgressCircle;
import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;
import com.github.ivbaranov.mli.MaterialLetterIcon;
import com.google.android.material.snackbar.Snackbar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Extends the swipe library's RecyclerSwipeAdapter so each row's SwipeLayout (id task) can slide
 * open to show edit and delete buttons. It implements ItemTouchHelperAdapter so the fragment's
 * drag helper can reorder rows through onItemMove and onItemDropped.
 */
public class TasksAdapter extends RecyclerSwipeAdapter<TasksAdapter.ViewHolder> implements ItemTouchHelperAdapter {

    /**
     * Date-only pattern used for due and start dates. The second pattern adds hour, minute and
     * AM/PM and is used for completion dates and the project date range. Both follow the device
     * locale.
     */
    private final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEE MMM d", Locale.getDefault());
    private final SimpleDateFormat simpleDateTimeFormat = new SimpleDateFormat("EEE MMM d, h:mm a", Locale.getDefault());
    private final Context context;
    private final TasksFragment fragment;
    private final SmartListModel model;
    private final TodoList list;
    /**
     * Wrapper of the row being dragged. It is captured on the first onItemMove of a drag and set
     * back to null when onItemDropped finishes, so later moves in the same drag still
     * refer to the row that was picked up.
     */
    private TodoTaskListWrapper origin = null;

    /**
     * Tasks chosen in edit mode. The list is handed to the fragment after every change and cleared
     * whenever setEditing or setEditing2 runs.
     */
    private ArrayList<TodoTask> selectedTasks = new ArrayList<>();
    /**
     * Tasks whose completion animation is still running. A full reload is held back until this
     * list is empty, so rows still animating are not rebuilt under the user.
     */
    private ArrayList<TodoTask> toRemove = new ArrayList<>();
    /**
     * Row source used in place of items while fragment.tagFiltered is set. Both getItemCount and
     * onBindViewHolder switch on that same flag, so the count and the rows always come from the
     * same list.
     */
    private ArrayList<TodoTask> filteredWithTag = new ArrayList<>();

    /**
     * Flat list of group headers and task entries built by setItems. Reloads replace it, and drags
     * and completions change it in place, each followed by the matching notify call.
     */
    private TodoTaskList items = new TodoTaskList();
    private ViewGroup parent ;
    private View view;
    private int completedTaskPosition = 0;
    /**
     * Position of the neighbouring row whose due date, priority and completion date the dropped
     * task takes on. onItemMove sets it and onItemDropped reads it.
     */
    private int targetTaskPosition;
    private boolean editing = false;
    /**
     * Read once from the subscription expiry in the constructor and not updated anywhere in this
     * class.
     */
    private boolean expiredApp = false;
    /**
     * True while rows are a project's children, which changes how drops renumber rows and whether
     * position 0 accepts a move.
     */
    private boolean isDetail = false;
    private boolean showMessageUpdate = false;
    /**
     * While true, setItems uses the variants that add tasks completed today. The completed bar
     * switches it to false on its first tap.
     */
    private boolean showCompletedToday = true;
    /**
     * Only ever set to true in this class, during binding of completed rows or completed groups.
     * It chooses the completed bar's wording, so that text depends on rows bound before the bar.
     */
    private boolean hasCompletedTasks = false;
    /**
     * Records whether the last reload used the date filter. Every later refresh picks reloadData2
     * with dateFiltered when this is true and reloadData otherwise, so the filter is kept across
     * refreshes.
     */
    boolean withFilter = false;
    private ArrayList<DatesFilterBean> dateFiltered ;
    /**
     * Set on ACTION_DOWN in the edit-mode touch handler and cleared on a long release or a scroll.
     * The delayed runnable starts a multi-task drag only if this is still true when it runs.
     */
    private boolean exit1 = false;
    private float x1;
    private float x2;
    private float selColor;
    static final int MIN_DISTANCE = 150;

    private final int darkGrey;
    private final int lightBlue;
    /**
     * Child tasks of the project or checklist bound most recently. Each such bind overwrites it
     * before reading it for the progress value and the date range.
     */
    TodoTask[] subtasks;
    boolean goneFlag = false;
    private OnStartDragListener onStartDragListener;

    /**
     * Completed tasks that the undo snackbar can restore; only tasks with recurrence 9 or 0 are
     * added. The list is reset only when the snackbar times out, is swiped away or its action is
     * used. A snackbar closed through dismiss() to make room for a newer one keeps the list, so
     * the count keeps growing.
     */
    public ArrayList<TodoTask> completedList = new ArrayList<>();

    private MediaPlayer mPlayer = null;
     /**
      * Undo snackbar now on screen, if any. It is dismissed before a new one is shown so that only
      * one is visible at a time.
      */
     Snackbar snackbar;
     private WellerixPref wellerixPref;

    // region Constructor
    //==================================================================================================================


    TasksAdapter(Context context, SmartListModel model, TodoList list, TasksFragment fragment) {

        // The fragment is also stored as the drag listener, so it must implement
        // OnStartDragListener. Both colours are resolved here once and reused on every bind.
        super();
        this.context = context;
        this.fragment = fragment;
        this.model = model;
        this.list = list;


        darkGrey = ContextCompat.getColor(context, R.color.darkGrey);
        lightBlue = ContextCompat.getColor(context, R.color.light_blue);

        this.onStartDragListener = fragment;
        expiredApp = isExpired();
        wellerixPref = new WellerixPref(context);
    }

    // endregion

    // region Methods
    //==================================================================================================================


    void setEditing(boolean value) {

        // Switching modes reloads the rows and then empties the selection, so entering or leaving
        // edit mode always starts with nothing selected.
        editing = value;
        reloadData();
        selectedTasks.clear();


    }

    /**
     * Works like setEditing but reloads through the date filter. That also sets withFilter, so
     * later refreshes keep using dateFilter.
     */
    void setEditing2(boolean value,ArrayList<DatesFilterBean> dateFilter) {

        editing = value;
        reloadData2(dateFilter);
        selectedTasks.clear();


    }

    /**
     * Read by the long-press handlers right after calling the fragment, to see whether the
     * fragment switched the adapter into edit mode.
     */
    boolean isInEditMode() {

        return editing;
    }

    /**
     * Date-filtered version of reloadData. It stores the filter and sets withFilter so that later
     * completions, deletes, drops and undo repeat this variant. A SmartList applies its own
     * filter; any other list resets the filter with -1.
     */
    public void reloadData2(ArrayList<DatesFilterBean> dateFilter ) {
        withFilter =true;
        dateFiltered = dateFilter;
        if (list instanceof SmartList) {

            SmartListModel.Companion.setFilterFromList((SmartList) list);
        } else {

            SmartListModel.Companion.setFilter(-1);
        }

        // Each group's current items are closed before model.reloadData2 runs and items is rebuilt
        // from the model's groups. With no model, items and the screen keep their old contents
        // apart from the final notify.
        if (model != null) {
            for (TodoTaskGroup group : model.getTaskGroups()) {
                if (group.items != null) {
                    group.items.close();
                }
            }
            model.reloadData2(dateFilter);
            // items is emptied first because setItems appends to the list it is given and returns
            // that same list.
            items.clear();
            items = setItems(items);
        }

        if (TodoList.Companion != null) {
            TodoList.Companion.updateBadgeIcon();
        }

        notifyDataSetChanged();

    }


    /**
     * Uses the same filter setup and the same closing of group items as reloadData, then reloads
     * the model's day data. It leaves items and withFilter alone and does not notify the
     * RecyclerView, so callers must reload or notify themselves to show any change.
     */
    public void reloadDays() {

        if (list instanceof SmartList) {

            SmartListModel.Companion.setFilterFromList((SmartList) list);
        } else {

            SmartListModel.Companion.setFilter(-1);
        }

        if (model != null) {
            for (TodoTaskGroup group : model.getTaskGroups()) {
                if (group.items != null) {
                    group.items.close();
                }
            }
            model.reloadDays();

            Log.i("Tag", "" + items);
            Log.i("Tag", "" + items);
        }

    }
    /**
     * Unfiltered reload. It clears withFilter so later refreshes also skip the date filter,
     * applies the list's smart filter, closes the old group items, reloads the model, rebuilds
     * items through setItems and redraws every row.
     */
    public void reloadData() {
        withFilter =false;

        if (list instanceof SmartList) {

            SmartListModel.Companion.setFilterFromList((SmartList) list);
        } else {

            SmartListModel.Companion.setFilter(-1);
        }

        if (model != null) {
            for (TodoTaskGroup group : model.getTaskGroups()) {
                if (group.items != null) {
                    group.items.close();
                }
            }
            model.reloadData();

            items.clear();
            items = setItems(items);
        }

        if (TodoList.Companion != null) {
            TodoList.Companion.updateBadgeIcon();
        }

        notifyDataSetChanged();
    }

    /**
     * Fills ret according to the fragment's tag. A project detail view loads the parent task, sets
     * isDetail and adds only its children; the task list clears the parent and adds the whole
     * groups. showCompletedToday chooses whether the variant that includes tasks completed today
     * is used. A null or other tag returns ret unchanged, which after the clear in the reload
     * methods means an empty list.
     */
    public TodoTaskList setItems(TodoTaskList ret) {
        if (fragment.getTag() != null) {

            switch (fragment.getTag()) {
                case "ProjectDetailFragment":
                    // With no task id the detail branch adds nothing and leaves isDetail as it
                    // was.
                    if (fragment.getTaskId() != null) {
                        isDetail = true;
                        TodoTask task = TodoTask.todoTaskForTaskId(fragment.getTaskId());

                        model.setParentTask(task);
                        if (showCompletedToday) {
                            ret.addChildsCompleteToday(model.getTaskGroups());
                        } else {
                            ret.addChilds(model.getTaskGroups());
                        }
                    }
                    break;
                case "TasksFragment":

                    if (fragment.tagName != null) {
                        filteredWithTag.clear();
                        filteredWithTag = TodoTask.sortTasksByTags(fragment.tagName);
                        if (filteredWithTag != null && filteredWithTag.size() > 0) {
                            ArrayList<ActiveLstBean> activeLists = ActiveListData.instance(context).getCurrentActiveList();

                            if (activeLists != null && activeLists.size() > 0) {
                                for (int i = 0; i < filteredWithTag.size(); i++) {
                                    if (activeLists != null && activeLists.size() > 0) {
                                        for (int j = 0; j < activeLists.size(); j++) {
                                            if (filteredWithTag != null && filteredWithTag.get(i).list_id != null && filteredWithTag.get(i).list_id.equalsIgnoreCase(activeLists.get(j).getName())) {

                                                filteredWithTag.remove(i);
                                                i--;
                                                break;
                                            }
                                        }
                                    }


                                }
                            } else {
                                filteredWithTag.clear();
                                filteredWithTag = TodoTask.sortTasksByTags(fragment.tagName);
                            }

                        }
                    }


                    // The full list has no parent task, so the model's parent is cleared before
                    // the groups are copied. Otherwise a parent left from an earlier project
                    // detail view would still be set.
                    model.setParentTask(null);

                    if (showCompletedToday) {

                        ret.addWithCompleteToday(model.getTaskGroups());
                    } else {

                        ret.addAll(model.getTaskGroups());
                    }

                    isDetail = false;
                    break;
            }
        }

        return ret;
    }

    // endregion

    // region RecyclerView.Adapter Implementation
    //==================================================================================================================

    // region onCreateViewHolder
    //------------------------------------------------------------------------------------------------------------------


    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        // viewType is the layout resource returned by getItemViewType. Every row inflates the same
        // container, which holds both the task sub-view and the group sub-view.
        view = LayoutInflater.from(context).inflate(viewType, parent, false);
        this.parent = parent;

        return new ViewHolder(view);
    }

    // endregion

    // region onBindViewHolder
    //------------------------------------------------------------------------------------------------------------------

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {


        // Exactly one of task and group ends up non-null. Tag mode always yields a task from
        // filteredWithTag with no wrapper. Otherwise the wrapper's cursor index tells a group
        // header from a task row. The wrapper is kept so a later completion can remove this exact
        // row from items.
        final TodoTask task;
        final TodoTaskListWrapper wrapper;
        final TodoTaskGroup group;

        if (fragment.tagFiltered) {
            task = filteredWithTag.get(position);
            wrapper = null;
            group = null;
        } else {
            wrapper = items.get(position);
            if (wrapper.getCursorIndex() == TodoTaskListWrapper.Companion.getGROUP_TYPE_INDEX()) {

                group = wrapper.getGroup();
                task = null;
            } else {

                // The task is read again by id instead of using the copy inflated from the
                // wrapper, so the row shows the stored task.
                task = TodoTask.todoTaskForTaskId(wrapper.inflateTask().task_id);
                group = null;
            }

        }


        final PorterDuffColorFilter listColorFilter;
        if (task != null) {
            // loadTask must run before any holder field is used. It switches the visible sub-view
            // and points title, contact_icon and task_container at the task views, where a header
            // bind would have left them on header views.
            holder.loadTask();

            // A completed child in a project view switches the completed bar to its "more
            // completed" wording.
            if (isDetail && task.isComplete()) {
                hasCompletedTasks = true;
            }

            TodoList taskList;
            if (task.list_id == null) {
                // A task with no list is given the fixed list id below and saved at once, so from
                // then on it is stored under that list.
                task.list_id = "9F6338F5-94C7-4B04-8E24-8F829UNFILED";
                taskList = TodoList.Companion.getList("9F6338F5-94C7-4B04-8E24-8F829UNFILED");
                TodoTask.updateTask(task, false);
            } else {
                try {
                    taskList = TodoList.Companion.getList(task.list_id);

                } catch (Exception e) {
                    e.printStackTrace();
                    taskList = new TodoList();
                }
            }
            // Tint in the colour of the task's own list. Both modes apply it to the checkbox of
            // incomplete tasks.
            listColorFilter = new PorterDuffColorFilter(ColorFactory.INSTANCE.parse(taskList.getColor()), PorterDuff.Mode.SRC_IN);

            selColor = wellerixPref.getScolor();

            holder.task.setShowMode(SwipeLayout.ShowMode.LayDown);

            // Rows cannot be swiped open while editing. Holders are recycled across mode changes,
            // so every bind must set this flag again.
            if (editing) {
                holder.task.setSwipeEnabled(false);
            } else {
                holder.task.setSwipeEnabled(true);
            }


            // The name of the owning list is shown only when the fragment asks for list names;
            // otherwise its space is removed.
            if (fragment.isShowListnames()) {
                holder.taskListName.setVisibility(View.VISIBLE);
                holder.taskListName.setText(taskList.getName());
            } else {
                holder.taskListName.setVisibility(View.GONE);
            }

            //Getting long press event
            final Handler handler = new Handler();
            final Runnable mLongPressed = new Runnable() {
                public void run() {
                    goneFlag = true;
                    if (editing) {
                        holder.checkBox.performClick();

                    }
                }
            };

            // This detector is consulted only by the edit-mode touch listener. A confirmed single
            // tap through it acts like the onClick below, and a double tap is consumed with no
            // other effect.
            final GestureDetector detector = new GestureDetector(context, new GestureTap(context, task, holder));

            //long press
            if (editing) {

                //Drag to move
                holder.task.setOnTouchListener(new OnSwipeTouchListener(context) {

                    private long startClickTime;

                    @Override
                    public void onSwipeLeft() {
                        super.onSwipeLeft();
                        closeAllExcept(holder.task);
                    }

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {

                        // A hold can start a system drag only in edit mode, with the calendar open
                        // and at least one task selected. Any other touch is handed to the gesture
                        // detector and consumed.
                        if (editing && wellerixPref.getCalendarOpen() && selectedTasks.size() > 0) {
                            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                                Log.i("Tag", "");

                            } else if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                                Log.e("Tag", "Scroll 1");
                                exit1 = false;
                            }


                            // ACTION_DOWN sets exit1 and schedules a check 1000 ms later. If exit1
                            // is still set then, a drag of the whole selection starts with a
                            // shadow naming the count: one selected task gives "1 Task", three
                            // give "3 Tasks". Returning true keeps the rest of the gesture coming
                            // to this listener.
                            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                exit1 = true;
                                startClickTime = System.currentTimeMillis();
                                Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        ClipData clipData = ClipData.newPlainText("", "");
                                        if (exit1) {
                                            int length = selectedTasks.size();
                                            String tasks = "";

                                            if (length == 1) {
                                                tasks = length + " Task";
                                            } else {
                                                tasks = length + " Tasks";
                                            }
                                            final MyDragShadowBuilder2 shadowBuilder = new MyDragShadowBuilder2(v, wellerixPref.getScolor(), tasks);
                                            v.startDrag(clipData, shadowBuilder, null, 0);

                                        }

                                    }
                                }, 1000);
                                return true;

                            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                                // Only a release that comes after the tap timeout clears exit1. A
                                // quicker release leaves it set for the delayed check.
                                if ((System.currentTimeMillis() - startClickTime) < ViewConfiguration.getTapTimeout()) {
                                    Log.e("Tag", "NO Scroll");
                                }else {
                                    exit1 = false;
                                    Log.e("Tag", "Scroll");
                                }

                                Log.i("Tag", "");
                                return false;

                            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                                Log.i("Tag", "");
                                handler.removeCallbacks(mLongPressed);
                                return false;
                            } else if (event.getAction() == MotionEvent.ACTION_SCROLL) {
                                Log.e("Tag", "Scroll");
                                exit1 = false;
                                handler.removeCallbacks(mLongPressed);
                            }
                            return false;
                        }else {
                            detector.onTouchEvent(event);
                            return true;
                        }

                    }

                    @Override
                    public void onLongClick() {

                        int adapterPosition = holder.getAdapterPosition();

                        if (!editing) {
                            closeItem(holder.getAdapterPosition());
                            fragment.onLongClick(holder.task);
                            if (isInEditMode()) {
                                selectedTasks.add(task);
                                fragment.tasksSelected(selectedTasks);
                                fragment.scrollTo(adapterPosition);
                            }
                        }


                    }


                });
            }

            // Outside edit mode this listener is used instead of the one above.
            if (!editing) {
            holder.task.setOnTouchListener(new OnSwipeTouchListener(context) {

                @Override
                public void onSwipeLeft() {
                    super.onSwipeLeft();
                    closeAllExcept(holder.task);
                }

                // In edit mode a tap toggles selection through the checkbox's own click handler.
                // Otherwise a closed row opens the task through the fragment, and a row that is
                // swiped open is only closed.
                @Override
                public void onClick() {
                    super.onClick();
                    if (editing) {
                        holder.checkBox.performClick();

                    } else {

                        if (holder.task.getOpenStatus() == SwipeLayout.Status.Close) {
                            closeItem(holder.getAdapterPosition());
                            fragment.taskTouched(task, true);

                        } else {
                            holder.task.close(true);

                        }
                    }

                }

                // Outside edit mode, fragment.onLongClick may switch this adapter into edit mode;
                // if it did, this row becomes the first selected task and the list scrolls to it.
                // In edit mode the fragment receives the position captured when this row was
                // bound, not the current adapter position.
                @Override
                public void onLongClick() {

                    int adapterPosition = holder.getAdapterPosition();

                    if (!editing) {
                        closeItem(holder.getAdapterPosition());
                        fragment.onLongClick(holder.task);
                        if (isInEditMode()) {
                            selectedTasks.add(task);
                            fragment.tasksSelected(selectedTasks);
                            fragment.scrollTo(adapterPosition);
                        }
                    } else {
                        fragment.onItemLongClicked(position);

                    }


                }


            });



            }

            // All swiped rows are closed first. The delete then runs 250 ms later, followed by a
            // fragment reload that uses the same filter choice as the adapter.
            holder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    closeAllItems();
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            fragment.deleteTask(task);
                            if (withFilter) {
                                fragment.reloadData2(dateFiltered);
                            }else {
                                fragment.reloadData();

                            }
                        }
                    }, 250);
                }
            });

            // Opens the task through the fragment with fromTap false, whereas a tap on the row
            // passes true.
            holder.edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    closeAllItems();

                    fragment.taskTouched(task, false);
                }
            });

            if (task.note != null && task.note.length() > 0) {
                holder.note_icon1.setVisibility(View.VISIBLE);
            } else {
                holder.note_icon1.setVisibility(View.GONE);
            }


            // In an expired app a completed task is drawn in light grey, and a task named
            // "expired" has its title and container hidden. Every other task shows normally, and
            // in grey when it is complete.
            if (task.isComplete() && expiredApp && !task.name.equals("expired")) {
                holder.title.setVisibility(View.VISIBLE);
                holder.title.setText(task.name);
                holder.title.setTextColor(Color.LTGRAY);
                holder.task_container.setVisibility(View.VISIBLE);
                holder.taskListName.setTextColor(Color.LTGRAY);
            } else if (expiredApp && task.name.equals("expired")) {

                holder.title.setVisibility(View.GONE);
                holder.task_container.setVisibility(View.GONE);

            } else {
                holder.title.setVisibility(View.VISIBLE);
                holder.title.setText(task.name);
                holder.title.setTextColor(darkGrey);
                holder.task_container.setVisibility(View.VISIBLE);
                if (task.isComplete()) {
                    holder.title.setTextColor(Color.parseColor("#b6b6b6"));
                    holder.start_date.setTextColor(Color.parseColor("#b6b6b6"));
                    holder.lbl_start_date.setTextColor(Color.parseColor("#b6b6b6"));
                    holder.reminder_date.setTextColor(Color.parseColor("#b6b6b6"));
                    holder.date.setTextColor(Color.parseColor("#b6b6b6"));
                    holder.lbl_due_date.setTextColor(Color.parseColor("#b6b6b6"));
                    holder.taskListName.setTextColor(Color.parseColor("#b6b6b6"));

                }
            }

            // The action icon depends on task_type and type_data. Type 2 shows the phone icon when
            // type_data contains "other:" and the contact icon otherwise; type 6 shows the URL
            // icon and type 5 the location icon. Types 1 and 7 check type_data for these markers,
            // hide the icon for checklist or project data and otherwise fall back to the contact
            // icon. Every other type hides it.
            if (task.task_type == TodoTask.TASK_TYPE_CALL) {
                holder.contact_icon.setVisibility(View.VISIBLE);
                if (task.type_data.contains("other:")) {
                    holder.contact_icon.setImageResource(R.drawable.iv_type_phone); // phone

                } else {
                    holder.contact_icon.setImageResource(R.drawable.iv_type_contact); // email
                }
            }else if (task.task_type == TodoTask.TASK_TYPE_URL) {
                holder.contact_icon.setVisibility(View.VISIBLE);
                holder.contact_icon.setImageResource(R.drawable.iv_type_url); // URL
            }
            else if (task.task_type == TodoTask.TASK_TYPE_VISIT) {
                holder.contact_icon.setVisibility(View.VISIBLE);
                holder.contact_icon.setImageResource(R.drawable.iv_type_location); // Location

            } else if (task.task_type == TodoTask.TASK_TYPE_PROJECT||task.task_type == TodoTask.TASK_TYPE_CHECKLIST) {
                if (task.type_data != null) {
                    holder.contact_icon.setVisibility(View.VISIBLE);
                    if (task.type_data != null && task.type_data.contains("other:")) {
                        holder.contact_icon.setImageResource(R.drawable.iv_type_phone); // phone

                    } else if (task.type_data != null && task.type_data.contains("url")) {
                        holder.contact_icon.setImageResource(R.drawable.iv_type_url); // url

                    } else if (task.type_data != null && task.type_data.contains("location")) {
                        holder.contact_icon.setImageResource(R.drawable.iv_type_location); // Location

                    } else if (task.type_data != null && (task.type_data.contains("Checklist") || task.type_data.contains("Project"))) {

                        holder.contact_icon.setVisibility(View.GONE);
                    } else {
                        holder.contact_icon.setImageResource(R.drawable.iv_type_contact);// email

                    }
                } else {
                    holder.contact_icon.setVisibility(View.GONE);

                }
            } else {
                holder.contact_icon.setVisibility(View.GONE);

            }
            // A tap on the icon passes the task to the fragment's action handler, whatever icon is
            // showing.
            holder.contact_icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    fragment.actionTouched(task);
                }
            });

            // The assignee's name is looked up from assigned_user_id. The icon is configured and
            // shown with two initials only when that lookup returns a name.
            if (task.assigned_user_id != null) {
                String name = User.Companion.usersForList(task.assigned_user_id);
                if (name != null && !name.isEmpty()) {
                    holder.mIcon.setInitialsNumber(2);
                    holder.mIcon.setLetterSize(14);
                    holder.mIcon.setShapeColor(Color.parseColor("#aaaaaa"));
                    holder.mIcon.setLetterColor(Color.WHITE);
                    holder.mIcon.setLetter(name);
                    holder.mIcon.setInitials(true);
                    holder.mIcon.setVisibility(View.VISIBLE);
                    holder.mIcon.setShapeType(MaterialLetterIcon.Shape.CIRCLE);

                } else {
                    holder.mIcon.setVisibility(View.GONE);
                }


            } else {
                holder.mIcon.setVisibility(View.GONE);
            }

            //Assigning value of subtasks
            if (task.task_type == TodoTask.TASK_TYPE_CHECKLIST||task.task_type == TodoTask.TASK_TYPE_PROJECT) {
                // Types 7 and 1 show the stored child_count; every other type hides the count
                // view.
                holder.taskCount.setVisibility(View.VISIBLE);
                holder.taskCount.setText(String.valueOf(task.child_count));
            } else {
                holder.taskCount.setVisibility(View.GONE);
            }


            Calendar past = Calendar.getInstance();
            past.set(Calendar.HOUR_OF_DAY, 0);
            past.set(Calendar.MINUTE, 0);
            past.set(Calendar.SECOND, 0);
            past.add(Calendar.DAY_OF_YEAR, -14);
            past.getTime();
            // Completed tasks are greyed: light grey in an expired app, otherwise the dark grey
            // first and then the shared grey block below, which runs for every completed task and
            // so has the final say.
            if (task.isComplete()) {

                if (expiredApp) {

                    holder.date.setTextColor(Color.LTGRAY);
                    holder.lbl_due_date.setTextColor(Color.LTGRAY);
                    holder.date.setVisibility(View.VISIBLE);
                    holder.start_date.setVisibility(View.VISIBLE);
                } else {

                    holder.date.setVisibility(View.VISIBLE);
                    holder.start_date.setVisibility(View.VISIBLE);
                    holder.title.setTextColor(darkGrey);
                    holder.date.setTextColor(darkGrey);
                    holder.lbl_due_date.setTextColor(darkGrey);
                }
                if (task.isComplete()) {
                    holder.title.setTextColor(Color.parseColor("#b6b6b6"));
                    holder.start_date.setTextColor(Color.parseColor("#b6b6b6"));
                    holder.lbl_start_date.setTextColor(Color.parseColor("#b6b6b6"));
                    holder.reminder_date.setTextColor(Color.parseColor("#b6b6b6"));
                    holder.date.setTextColor(Color.parseColor("#b6b6b6"));
                    holder.lbl_due_date.setTextColor(Color.parseColor("#b6b6b6"));
                    holder.taskListName.setTextColor(Color.parseColor("#b6b6b6"));

                }
            } else {
                holder.date.setVisibility(View.VISIBLE);
                holder.start_date.setVisibility(View.VISIBLE);
                // Incomplete tasks draw the due date and its label in red when overdue and in
                // light blue otherwise.
                holder.title.setTextColor(Color.BLACK);
                holder.lbl_due_date.setTextColor(task.isOverdue() ? Color.RED : lightBlue);
                holder.date.setTextColor(task.isOverdue() ? Color.RED : lightBlue);
            }

            //Assigning value of due date
            if (task.completion_date != null) {
                // A completion date outranks every other date and is shown with its time.
                // Otherwise projects use project_due_date and project_start_date with their labels
                // visible, while plain tasks use due_date and start_date with the labels hidden. A
                // start date is shown only when a due date exists.
                holder.date.setText(simpleDateTimeFormat.format(task.completion_date));
                holder.date.setVisibility(View.VISIBLE);

            } else {
                if ((!task.isProject() && task.due_date != null) || (task.isProject() && task.project_due_date != null)) {
                    if (task.isProject()) {
                        holder.date.setText(simpleDateFormat.format(task.project_due_date));
                        holder.date.setVisibility(View.VISIBLE);
                        holder.lbl_due_date.setVisibility(View.VISIBLE);

                    } else {
                        holder.date.setText(simpleDateFormat.format(task.due_date));
                        holder.date.setVisibility(View.VISIBLE);
                        holder.lbl_due_date.setVisibility(View.GONE);

                    }
                    //Assigning value of start_date
                    if ((!task.isProject() && task.start_date != null) || (task.isProject() && task.project_start_date != null)) {
                        if (task.isProject()) {
                            holder.start_date.setText(simpleDateFormat.format(task.project_start_date));
                            holder.start_date.setVisibility(View.VISIBLE);
                            holder.lbl_start_date.setVisibility(View.VISIBLE);

                        } else {
                            // A plain task's start date gets a trailing hyphen and its label stays
                            // hidden.
                            holder.start_date.setText(simpleDateFormat.format(task.start_date) + "-");
                            holder.start_date.setVisibility(View.VISIBLE);
                            holder.lbl_start_date.setVisibility(View.GONE);

                        }


                    } else {
                        holder.start_date.setVisibility(View.GONE);
                        holder.lbl_start_date.setVisibility(View.GONE);

                    }


                } else {

                    // A project without a due date keeps its date views and labels visible, and
                    // the project block below may fill them from its subtasks. A plain task hides
                    // them and clears their text, so a recycled row shows no dates from its
                    // previous task.
                    if (task.isProject()) {
                        holder.date.setVisibility(View.VISIBLE);
                        holder.start_date.setVisibility(View.VISIBLE);
                        holder.lbl_start_date.setVisibility(View.VISIBLE);
                        holder.lbl_due_date.setVisibility(View.VISIBLE);

                    } else {

                        holder.date.setVisibility(View.GONE);
                        holder.start_date.setVisibility(View.GONE);
                        holder.lbl_start_date.setVisibility(View.GONE);
                        holder.lbl_due_date.setVisibility(View.GONE);

                        holder.start_date.setText("");
                        holder.date.setText("");

                    }

                }
            }

            if (task.isComplete() && expiredApp) {
                holder.checkBox.setVisibility(View.VISIBLE);
            } else if (task.isComplete() && expiredApp && task.name.equals("expired")) {
                holder.checkBox.setVisibility(View.GONE);
            } else {
                holder.checkBox.setVisibility(View.VISIBLE);
            }
            if (editing) {

                // In edit mode the checkbox becomes a selection marker. Selected tasks show the
                // multiselect image with no tint. Unselected completed tasks show check_expired,
                // and unselected incomplete tasks show the list-tinted edit mark.
                holder.checkBox.setChecked(false);

                if (task.isComplete()) {


                    holder.checkBox.clearColorFilter();
                    if (selectedTasks.contains(task)) {

                        holder.checkBox.setImageResource(R.drawable.circle_checkbox_multiselect_checked);
                        holder.checkBox.setChecked(true);

                    } else {

                        holder.checkBox.setImageResource(R.drawable.check_expired);
                        holder.checkBox.setChecked(false);
                    }
                } else {
                    if (selectedTasks.contains(task)) {
                        holder.checkBox.clearColorFilter();
                        holder.checkBox.setImageResource(R.drawable.circle_checkbox_multiselect_checked);
                        holder.checkBox.setChecked(true);

                    } else {

                        holder.checkBox.setColorFilter(listColorFilter);
                        holder.checkBox.setImageResource(R.drawable.ic_checkmark_edited);
                        holder.checkBox.setChecked(false);


                    }
                }
                // When the list is sorted alphabetically the drag handle is hidden and rows cannot
                // be reordered by hand. For any other sort the handle is shown and wired up below.
                if (list.getSortType() == TodoList.Companion.getSortOrderAlphabetically()) {
                    holder.indicator.setVisibility(View.GONE);
                } else {
                    holder.indicator.setMode(2);
                    holder.indicator.setVisibility(View.VISIBLE);

                    holder.indicator.setOnTouchListener(new View.OnTouchListener() {

                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            Log.d("debug", "action: " + event.getAction());

                            // Pressing the handle asks the fragment to start a drag for this
                            // holder, and lifting it sets the row background back to white.
                            // Returning false lets the event continue to other handlers.
                            if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN) {

                                onStartDragListener.onStartDrag(holder);
                            } else if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_UP) {
                                holder.itemView.setBackgroundDrawable(null);
                                holder.itemView.setBackgroundColor(Color.WHITE);
                            }
                            return false;
                        }
                    });
                    // While a multi-task drag passes over the title or the priority icon, the
                    // shadow is rebuilt with the current selection count. updateDragShadow exists
                    // only from API 24, hence the version check. Returning true keeps this view
                    // receiving the rest of the drag's events.
                    holder.title.setOnDragListener(new View.OnDragListener() {
                        @Override
                        public boolean onDrag(View v, DragEvent event) {
                            if (event.getAction() == DragEvent.ACTION_DRAG_ENTERED) {
                                Log.i("Drag Event", "Entered");
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    int length = selectedTasks.size();
                                    String tasks = "";

                                    if (length == 1) {
                                        tasks = length + " Task";
                                    } else {
                                        tasks = length + " Tasks";
                                    }
                                    v.updateDragShadow(new MyDragShadowBuilder2(v, wellerixPref.getScolor(), tasks));
                                }
                            }
                            return true;
                        }
                    });
                    holder.priority_icon.setOnDragListener(new View.OnDragListener() {
                        @Override
                        public boolean onDrag(View v, DragEvent event) {
                            if (event.getAction() == DragEvent.ACTION_DRAG_ENTERED) {

                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    int length = selectedTasks.size();
                                    String tasks = "";

                                    if (length == 1) {
                                        tasks = length + " Task";
                                    } else {
                                        tasks = length + " Tasks";
                                    }
                                    v.updateDragShadow(new MyDragShadowBuilder2(v, wellerixPref.getScolor(), tasks));
                                }
                            }
                            return true;
                        }
                    });
                }
            } else {
                // Outside edit mode the checkbox shows the completion state without animating, and
                // only incomplete tasks get the list-colour tint.
                if (task.isComplete()) {

                    holder.checkBox.clearColorFilter();
                    holder.checkBox.drawWithoutAnimation(task.isComplete());

                } else {
                    holder.checkBox.drawWithoutAnimation(task.isComplete());
                    holder.checkBox.setColorFilter(listColorFilter);
                }

                holder.indicator.setVisibility(View.GONE);
                // The hidden handle still passes any touch it receives to the fragment as the
                // start of a swipe.
                holder.indicator.setOnTouchListener(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        Log.d("debug", "action: " + event.getAction());

                        onStartDragListener.onStartSwipe(holder);
                        return false;
                    }
                });
            }

            if (task.isProject() || task.isChecklist()) {
                //project or checklist
                subtasks = TodoTask.subTasksArrayForParentTaskID(task.task_id, true, 0, false);

                // Projects and checklists take their star and priority from the project_ fields
                // instead of the plain task fields. Their subtasks are loaded first so that
                // progress and the date range can be worked out from them.
                holder.favorite_star.setVisibility(task.project_starred ? View.VISIBLE : View.GONE);
                holder.progress_layout.setVisibility(View.VISIBLE);
                // Priorities 1, 2 and 3 pick the low, medium and high icons, and 0 hides the icon.
                if (task.project_priority == 1) {
                    holder.priority_icon.setVisibility(View.VISIBLE);
                    holder.priority_icon.setImageResource(R.drawable.task_priority_low_grey);

                } else if (task.project_priority == 2) {
                    holder.priority_icon.setVisibility(View.VISIBLE);
                    holder.priority_icon.setImageResource(R.drawable.task_priority_med_yellow);

                } else if (task.project_priority == 3) {
                    holder.priority_icon.setVisibility(View.VISIBLE);
                    holder.priority_icon.setImageResource(R.drawable.task_priority_high_red);

                } else if (task.project_priority == 0) {
                    holder.priority_icon.setVisibility(View.GONE);

                }

                // Progress is the share of completed subtasks, using integer division: 3 of 4 done
                // gives 3 * 100 / 4 = 75 and shows "75 %", while 1 of 3 gives 33. With no subtasks
                // the progress area is hidden.
                if (subtasks != null && subtasks.length > 0) {
                    int completedCount = 0;
                    for (int j = 0; j < subtasks.length; j++) {
                        if (subtasks[j].isComplete()) {
                            completedCount = completedCount + 1;
                        }
                    }
                    int progresValue = completedCount * 100 / subtasks.length;
                    holder.count.setText(String.valueOf(progresValue + " %"));
                    holder.progress.setProgress(progresValue);
                } else {
                    holder.progress_layout.setVisibility(View.GONE);
                }
                // A project's date range starts from its own start and due dates and adds those of
                // every incomplete subtask. On API 24 and later the start label shows the earliest
                // start and the due label the earliest due date, both with time. On older versions
                // the views keep the values set above.
                List<Date> arrayStartDate = new ArrayList<>();
                List<Date> arrayEndDate = new ArrayList<>();

                if (task.isProject()) {
                    if (task.project_start_date != null) {
                        arrayStartDate.add(0, task.project_start_date);
                    }
                    if (task.project_due_date != null) {
                        arrayEndDate.add(0, task.project_due_date);
                    }

                    if (subtasks != null && subtasks.length > 0) {
                        for (int j = 0; j < subtasks.length; j++) {
                            try {
                                TodoTask subTask = subtasks[j];
                                if (!(subTask.isComplete())) {
                                    if (subTask.start_date != null) {
                                        arrayStartDate.add(subTask.start_date);

                                    }
                                    if (subTask.due_date != null) {
                                        arrayEndDate.add(subTask.due_date);

                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            if (arrayStartDate.size() > 0) {
                                Date lowest = arrayStartDate.stream().min(Date::compareTo).get();
                                holder.lbl_start_date.setVisibility(View.VISIBLE);

                                holder.start_date.setText(simpleDateTimeFormat.format(lowest));
                            } else {
                                holder.lbl_start_date.setVisibility(View.GONE);
                                holder.start_date.setVisibility(View.GONE);

                            }
                            if (arrayEndDate.size() > 0) {
                                Date earliestDueDate = arrayEndDate.stream().min(Date::compareTo).get();
                                holder.lbl_due_date.setVisibility(View.VISIBLE);

                                holder.date.setText(simpleDateTimeFormat.format(earliestDueDate));
                            } else {
                                holder.lbl_due_date.setVisibility(View.GONE);
                                holder.date.setVisibility(View.GONE);

                            }
                        }

                    }
                }


            } else {
                // Plain tasks use starred and priority directly and never show a progress bar; the
                // priority numbers map to icons as for projects.
                holder.favorite_star.setVisibility(task.starred ? View.VISIBLE : View.GONE);
                holder.progress_layout.setVisibility(View.GONE);

                if (task.priority == 1) {
                    holder.priority_icon.setVisibility(View.VISIBLE);
                    holder.priority_icon.setImageResource(R.drawable.task_priority_low_grey);

                } else if (task.priority == 2) {
                    holder.priority_icon.setVisibility(View.VISIBLE);
                    holder.priority_icon.setImageResource(R.drawable.task_priority_med_yellow);
                } else if (task.priority == 3) {
                    holder.priority_icon.setVisibility(View.VISIBLE);
                    holder.priority_icon.setImageResource(R.drawable.task_priority_high_red);
                } else if (task.priority == 0) {
                    holder.priority_icon.setVisibility(View.GONE);
                }


            }

            holder.checkBox.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // In edit mode the checkbox toggles selection. Unchecking restores the
                    // unselected image for completed or incomplete tasks and removes the task;
                    // checking adds it. The fragment receives the whole selection after each
                    // change.
                    if (editing) {
                        if (holder.checkBox.isChecked()) {
                            if (task.isComplete()) {
                                holder.checkBox.setImageResource(R.drawable.check_expired);
                            } else {
                                holder.checkBox.setColorFilter(listColorFilter);
                                holder.checkBox.setImageResource(R.drawable.ic_checkmark_edited);
                            }
                            holder.checkBox.setChecked(false);
                            selectedTasks.remove(task);
                            fragment.tasksSelected(selectedTasks);
                        } else {
                            holder.checkBox.clearColorFilter();
                            selectedTasks.add(task);
                            holder.checkBox.setImageResource(R.drawable.circle_checkbox_multiselect_checked);
                            holder.checkBox.setChecked(true);
                            fragment.tasksSelected(selectedTasks);

                        }


                    } else {
                        // Pressing the checkbox of a completed task unchecks it at once, marks the
                        // task incomplete in the store, reloads with the current filter choice and
                        // asks the widget to refresh.
                        if (task.isComplete()) {
                            holder.checkBox.drawWithoutAnimation(false);
                            TodoTask.unCompleteTask(task);

                            if (withFilter) {
                                reloadData2(dateFiltered);

                            }else {
                                reloadData();

                            }

                            TodoWidget.sendRefreshBroadcast(context);

                        } else {
                            // A second press while the completion animation is running cancels it.
                            // The task leaves toRemove and the row is redrawn. When the adapter
                            // position is no longer known (-1), the row's index in items is used
                            // instead; in tag mode its index in filteredWithTag is used.
                            if (holder.checkBox.isItemClicked()) {
                                holder.checkBox.cancelAnimation();
                                toRemove.remove(task);
                                if (wrapper != null) {
                                    if (holder.getAdapterPosition() != -1) {
                                        notifyItemChanged(holder.getAdapterPosition());

                                    } else {
                                        notifyItemChanged(items.indexOf(wrapper));
                                    }
                                } else {
                                    if (fragment.tagFiltered) {
                                        notifyItemChanged(filteredWithTag.indexOf(task));
                                    }
                                }


                                // A full reload happens only once no other completion is still
                                // animating, so rows still animating are not rebuilt under the
                                // user.
                                if (toRemove.size() > 0) {
                                    Log.i("Tag", "");

                                } else {
                                    if (withFilter) {
                                        reloadData2(dateFiltered);

                                    }else {
                                        reloadData();

                                    }
                                }

                            } else {

                                // The first press queues the task in toRemove and starts the
                                // animation. The task is completed only when the animation ends,
                                // which leaves room for the cancel path above.
                                toRemove.add(task);
                                holder.checkBox.startAnimation(new CompleteTaskAnimatedCheckedCircle.AnimationCallbacks() {

                                    @Override
                                    public void animationComplete() {
                                        // The completion date is stamped on the bound copy before
                                        // the task is saved. Only tasks with recurrence 9 or 0
                                        // join completedList for undo.
                                        toRemove.remove(task);

                                        task.completion_date = new Date();
                                        if (task.recurrence==9 ||task.recurrence==0){
                                            completedList.add(task);
                                        }


                                        TodoWidget.sendRefreshBroadcast(context);


                                        // A task with no sync_id is read again by id and that
                                        // stored copy is completed. Otherwise the bound copy,
                                        // already carrying the new completion date, is saved.
                                        if (task.sync_id == null) {
                                            TodoTask task1 = TodoTask.todoTaskForTaskId(task.task_id);
                                            TodoTask.completeTaskNow(task1);

                                        } else {
                                            TodoTask.completeTaskNow(task);
                                        }


                                        // The row is removed from items at once so that it
                                        // disappears with an animation instead of waiting for a
                                        // reload. The index of the wrapper is used when the
                                        // adapter position is -1.
                                        if (wrapper != null) {

                                            int wrapperIndex = items.indexOf(wrapper);
                                            items.remove(wrapper);
                                            if (holder.getAdapterPosition() != -1) {
                                                notifyItemRemoved(holder.getAdapterPosition());
                                            } else {
                                                notifyItemRemoved(wrapperIndex);
                                            }

                                        } else if (fragment.tagFiltered) {

                                            notifyItemChanged(filteredWithTag.indexOf(task));


                                        }


                                        // Example: the user taps A and then B. When A's animation
                                        // ends, B is still in toRemove, so nothing reloads. When
                                        // B's ends, toRemove is empty and the full reload runs.
                                        if (toRemove.size() > 0) {
                                            Log.i("Tag", "");

                                        } else {
                                            if (withFilter) {
                                                reloadData2(dateFiltered);

                                            }else {
                                                reloadData();

                                            }
                                        }

                                        // Any undo snackbar already on screen is dismissed and a
                                        // new one is shown with the total so far. Two quick
                                        // completions therefore end with a single "2 Completed"
                                        // snackbar.
                                        if (completedList.size() > 0){
                                            if (snackbar!=null&&snackbar.isShown()){
                                            snackbar.dismiss();}
                                            showSnackBarAlert(completedList.size()+ " Completed");
                                        }           }



                                    @Override
                                    public void animationPlaySound() {
                                        // The sound plays only when the sound-effect preference is
                                        // on; the fragment does the playing.
                                        if (wellerixPref.getCheckSoundEffect()) {
                                            playAudio();
                                        }
                                    }
                                }, true);


                            }

                        }

                    }
                }
            });


            // The bound task is stored on the swipe layout so other code holding only the view can
            // get back to the task.
            holder.task.setTag(task);

            // Recurrence values 9 and 0 hide the repeat icon; every other value shows it.
            if (task.recurrence == 9||task.recurrence == 0) {
                holder.icon_repeat.setVisibility(View.GONE);
            } else {
                holder.icon_repeat.setVisibility(View.VISIBLE);
            }

            if (task.haveNotification()) {
                holder.icon_reminder.setVisibility(View.VISIBLE);
                holder.reminder_date.setVisibility(View.VISIBLE);

                // A ready-made reminder text from hourNotification is used when it has one.
                // Otherwise hourNotification2 is read as seconds and scaled to milliseconds for
                // Date, so 3600 becomes 3,600,000, then formatted as h:mm a.
                if (task.hourNotification().length() > 0) {
                    holder.reminder_date.setText(", " + task.hourNotification());
                } else {


                    SimpleDateFormat formatter = new SimpleDateFormat("h:mm a");
                    Long milliseconds = task.hourNotification2() * 1000L;
                    String strHours1 = formatter.format(new Date(milliseconds));
                    holder.reminder_date.setText(", " + strHours1);
                }

            } else {
                holder.icon_reminder.setVisibility(View.GONE);
                holder.reminder_date.setVisibility(View.GONE);
            }

            // The comment icon is shown only when comment_count is positive.
            if (task.comment_count > 0) {
                holder.comment_icon.setVisibility(View.VISIBLE);
            } else {
                holder.comment_icon.setVisibility(View.GONE);

            }

            // The whole info line is hidden when none of its nine views is visible. This check
            // must run after every one of them has been set for this bind.
            if (holder.date.getVisibility() != View.VISIBLE && holder.start_date.getVisibility() != View.VISIBLE && holder.reminder_date.getVisibility() != View.VISIBLE && holder.icon_reminder.getVisibility() != View.VISIBLE && holder.icon_repeat.getVisibility() != View.VISIBLE && holder.comment_icon.getVisibility() != View.VISIBLE && holder.note_icon1.getVisibility() != View.VISIBLE && holder.priority_icon.getVisibility() != View.VISIBLE && holder.favorite_star.getVisibility() != View.VISIBLE) {
                holder.datesLayout.setVisibility(View.GONE);

            } else {
                holder.datesLayout.setVisibility(View.VISIBLE);
            }

        } else if (group != null && group.name != null && group.name.equalsIgnoreCase("Completed_bar")) {
            // The Completed_bar row is a centred text toggle, not a group header. It still uses
            // the group sub-view and takes its text colour from a darker shade of the list colour.
            holder.loadGroup();
            holder.ll_group_main.setBackgroundColor(Color.WHITE);
            holder.ll_group_main.setPadding(16, 24, 10, 24);
            holder.title.setGravity(Gravity.CENTER);
            holder.title.setTextColor(ColorFactory.getDarkerColor(list.getColor()));
            // An expired app shows the upgrade wording once showMessageUpdate is set, and
            // otherwise the more-completed or show-completed text. A valid app shows those two
            // texts while showCompletedToday holds, and grey "no more completed" or "no completed"
            // texts after it has been turned off.
            if (expiredApp) {
                if (showMessageUpdate) {
                    holder.title.setText(R.string.label_show_completed_task2);
                } else {
                    if (hasCompletedTasks) {
                        holder.title.setText(R.string.label_show_morecompleted_tasks);
                    } else {
                        holder.title.setText(R.string.label_show_completed_task);
                    }
                }
                holder.itemView.setBackgroundColor(Color.TRANSPARENT);
            } else {
                if (showCompletedToday) {
                    if (hasCompletedTasks) {
                        holder.title.setText(R.string.label_show_morecompleted_tasks);
                    } else {
                        holder.title.setText(R.string.label_show_completed_task);
                    }
                } else {
                    holder.title.setTextColor(Color.GRAY);
                    if (hasCompletedTasks) {
                        holder.title.setText(R.string.label_no_more_completed_tasks);
                    } else {
                        holder.title.setText(R.string.label_no_completed_tasks);
                    }
                }
            }
            holder.ll_group_main.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The first tap turns off showCompletedToday and reloads, so setItems switches
                    // to the variants without today's completions. In an expired app a later tap
                    // switches to the upgrade message and opens the payment screen for a result
                    // with request code 16, started through the fragment so the fragment receives
                    // the result. In a valid app later taps do nothing.
                    if (expiredApp) {
                        if (showCompletedToday) {
                            showCompletedToday = false;

                            if (withFilter) {
                                reloadData2(dateFiltered);

                            }else {
                                reloadData();

                            }

                        } else {
                            showMessageUpdate = true;
                            holder.title.setText(R.string.label_show_completed_task2);
                            fragment.startActivityForResult(new Intent(context, PaymentActivity.class), 16);
                        }
                    } else {
                        if (showCompletedToday) {
                            showCompletedToday = false;

                            if (withFilter) {
                                reloadData2(dateFiltered);

                            }else {
                                reloadData();

                            }
                        }
                    }

                }
            });


        } else if (group != null && group.name != null && group.name.equalsIgnoreCase("Completed_all") || (group != null && group.name != null && group.name.equalsIgnoreCase("Completed_today"))) {

            // Completed groups use the shared completed title, and a non-empty one switches the
            // completed bar to its "more completed" wording.
            getLoadGroup(holder, group, true);
            if (group.items != null && group.items.getCount() > 0) {
                hasCompletedTasks = true;

            }
            holder.ll_group_main.setBackgroundColor(Color.parseColor("#EFEFF9"));
            holder.title.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);

        } else {
            // Every other header is named by getLoadGroup from its group name.
            getLoadGroup(holder, group, false);
            holder.ll_group_main.setBackgroundColor(Color.parseColor("#EFEFF9"));
            holder.title.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        }

        // Registers this row's SwipeLayout with the swipe library's item manager for this
        // position, which closeItem, closeAllItems and closeAllExcept rely on.
        mItemManger.bindView(holder.task, position);
    }

    /**
     * Shows an undo snackbar for completedList. Its action marks every listed task incomplete,
     * reloads with the current filter choice and refreshes the widget. Nothing is shown when the
     * fragment has no view.
     */
    public void showSnackBarAlert(String s) {

        if (fragment!=null && fragment.getView()!=null){
             snackbar = Snackbar
                    .make(fragment.getView(), Html.fromHtml(s), Snackbar.LENGTH_INDEFINITE);
            snackbar.setAction(context.getString(R.string.undo), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // undo the completions

                    for (int i = 0; i < completedList.size(); i++) {
                        TodoTask.unCompleteTask(completedList.get(i));

                    }

                    if (withFilter) {
                        reloadData2(dateFiltered);

                    }else {
                        reloadData();

                    }
                    TodoWidget.sendRefreshBroadcast(context);


                    snackbar.dismiss();
                }
            });
            snackbar.setActionTextColor(Color.parseColor("#9FDEFF"));

            snackbar.addCallback(new Snackbar.Callback() {

                @Override
                public void onDismissed(Snackbar snackbar, int event) {
                    // The list is reset only on a timeout, on the action or on a swipe. A
                    // dismiss() before a newer snackbar is shown does not reset it, so completions
                    // add up.
                    if (event == Snackbar.Callback.DISMISS_EVENT_TIMEOUT||event==Snackbar.Callback.DISMISS_EVENT_ACTION || event == Snackbar.Callback.DISMISS_EVENT_SWIPE) {

                        completedList = new ArrayList<>();
                    }
                }

                @Override
                public void onShown(Snackbar snackbar) {

                }
            });


            View snackBarView = snackbar.getView();
            // The cast requires the snackbar's parent to be a CoordinatorLayout. The margins are
            // widened by 30 on each side and 140 at the bottom.
            CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) snackBarView.getLayoutParams();
            params.setMargins(params.leftMargin + 30, params.topMargin, params.rightMargin + 30, params.bottomMargin + 140);
            snackBarView.setLayoutParams(params);

            snackBarView.setBackgroundColor(Color.parseColor("#E2454545"));
            // The 10000 ms duration replaces the LENGTH_INDEFINITE given to make, so the snackbar
            // times out, and that timeout resets completedList.
            snackbar.setDuration(10000);
            snackbar.show();
        }

    }

    /**
     * Fills a group header. Completed groups get the completed label. Known group names, matched
     * without regard to case, map to localized strings, and any other name is shown as it is. A
     * null group or name leaves the previous title text. The count and progress circle are always
     * hidden.
     */
    private void getLoadGroup(ViewHolder holder, TodoTaskGroup group, boolean completedGroup) {
        holder.loadGroup();
        holder.ll_group_main.setPadding(16, 10, 12, 10);
        if (completedGroup) {
            holder.title.setText(R.string.completed_label);
        } else {
            if (group != null && group.name != null) {
                if ("Today".equalsIgnoreCase(group.name)) {
                    holder.title.setText(R.string.today);
                } else if ("Tomorrow".equalsIgnoreCase(group.name)) {
                    holder.title.setText(R.string.tomorrow);
                } else if ("Someday".equalsIgnoreCase(group.name)) {
                    holder.title.setText(R.string.someday);
                } else if ("overdue".equalsIgnoreCase(group.name)) {
                    holder.title.setText(R.string.overdue);
                } else if ("Future".equalsIgnoreCase(group.name)) {
                    holder.title.setText(R.string.label_future);
                } else if ("Incomplete".equalsIgnoreCase(group.name)) {
                    holder.title.setText(R.string.label_incomplete);
                } else if ("low priority".equalsIgnoreCase(group.name)) {
                    holder.title.setText(R.string.low_priority);
                } else if ("no priority".equalsIgnoreCase(group.name)) {
                    holder.title.setText(R.string.no_priority);
                } else if ("medium priority".equalsIgnoreCase(group.name)) {
                    holder.title.setText(R.string.medium_priority);
                } else if ("high priority".equalsIgnoreCase(group.name)) {
                    holder.title.setText(R.string.high_priority);
                } else if ("next seven days".equalsIgnoreCase(group.name)) {
                    holder.title.setText(R.string.next_seven_days);
                } else {
                    holder.title.setText(group.name);
                }
            }
        }
        holder.title.setTextColor(Color.GRAY);
        holder.completedCount.setVisibility(View.GONE);
        holder.progressCircle.setVisibility(View.GONE);
        holder.completedCount.setTextColor(ColorFactory.getDarkerColor(list.getColor()));
    }
// endregion

    // region getItemViewType
    //------------------------------------------------------------------------------------------------------------------

    @Override
    public int getItemViewType(final int position) {

        // Every row uses one layout and onCreateViewHolder inflates the value returned here. Task
        // and header rows differ only in which sub-view loadTask or loadGroup makes visible.
        return R.layout.task_list_item_container;
    }

    // endregion

    // region getItemCount
    //------------------------------------------------------------------------------------------------------------------
    @Override
    public int getItemCount() {
        // Must follow the same tagFiltered switch as onBindViewHolder, or positions would index
        // past the end of the list being read.
        if (fragment.tagFiltered) {
            return filteredWithTag.size();
        } else {
            return items.size();
        }

    }

    // endregion

    @Override
    public int getSwipeLayoutResourceId(int position) {

        // Tells the swipe library which view in each row is the SwipeLayout, matching the one
        // ViewHolder looks up.
        return R.id.task;
    }

    // endregion

    // region ItemTouchHelperAdapter Interface
    //==================================================================================================================


    @Override
    public void onItemDismiss(int position) {
    }


    /**
     * Moves the dragged row one step at a time as the drag helper reports it. Moves to position 0
     * are refused outside a project view, and every move is refused in tag mode.
     */
    @Override
    public void onItemMove(int fromPosition, int toPosition) {

        if (!isDetail && toPosition == 0) {
            return;
        } else if (fragment.tagFiltered) {
            return;
        }

        // Only the first move of a drag records the origin, because later swaps shift the row to
        // new positions.
        if (origin == null) {
            origin = items.get(fromPosition);
        }
        // Dropping onto a header moves the task across it into the next group. Example: moving
        // from 5 up to a header at 4 swaps them and sets the target to 3, the last row of the
        // group above. Moving down from 3 onto a header at 4 sets the target to 5, the first row
        // below it. The Completed_bar header cannot be crossed.
        if (items.get(toPosition).getCursorIndex() == TodoTaskListWrapper.Companion.getGROUP_TYPE_INDEX()) {
            if (!items.get(toPosition).getGroup().name.equals("Completed_bar")) {
                if (fromPosition > toPosition) {
                    targetTaskPosition = toPosition - 1;
                } else {
                    targetTaskPosition = toPosition + 1;
                }
                Collections.swap(items, fromPosition, toPosition);
                notifyItemMoved(fromPosition, toPosition);
            }

        } else {
            // Moving over a task sets the target to the row that was displaced. From 5 to 4 the
            // target is 5, which now holds the old row 4, and from 4 to 5 the target is 4.
            if (fromPosition > toPosition) {
                targetTaskPosition = toPosition + 1;
            } else {
                targetTaskPosition = toPosition - 1;
            }
            Collections.swap(items, fromPosition, toPosition);
            notifyItemMoved(fromPosition, toPosition);
        }
    }

    /**
     * Saves a drag. When the target is a task, the dragged task takes on the target's due date,
     * priority and completion date, and its start date is cleared. The rows are then renumbered
     * and the list reloads. A target that is a header, or a missing origin, skips everything
     * except the reset of origin.
     */
    @Override
    public void onItemDropped() {
        try {
            if (items.get(targetTaskPosition).getCursorIndex() != TodoTaskListWrapper.Companion.getGROUP_TYPE_INDEX() && origin != null) {
            TodoTask originTask = TodoTask.todoTaskForTaskId(origin.inflateTask().task_id);
            TodoTask targetTask = TodoTask.todoTaskForTaskId(items.get(targetTaskPosition).inflateTask().task_id);
            // Field mapping depends on both task kinds. A project copies project fields from a
            // project target, or due_date and priority from a plain one; a plain task copies
            // due_date and priority from either kind.
            if (originTask.isProject()) {
                if (targetTask.isProject()) {
                    originTask.project_due_date = targetTask.project_due_date;
                    originTask.project_priority = targetTask.project_priority;
                } else {
                    originTask.project_due_date = targetTask.due_date;
                    originTask.project_priority = targetTask.priority;
                    if (originTask.due_date != null) {

                        originTask.due_date = targetTask.due_date;
                    }
                }
                originTask.project_start_date = null;
            } else {
                if (targetTask.isProject()) {
                    originTask.due_date = targetTask.project_due_date;
                    originTask.priority = targetTask.project_priority;
                } else {
                    originTask.due_date = targetTask.due_date;
                    originTask.priority = targetTask.priority;
                }
                originTask.start_date = null;


            }
            // The completion date is copied both ways, so dropping among completed rows completes
            // the task and dropping among open rows clears its completion.
            if (targetTask.completion_date != null) {
                originTask.completion_date = targetTask.completion_date;

            } else {
                originTask.completion_date = null;

            }
            TodoTask.updateTask(originTask, false);
            // In a project view the rows up to the first header get sort_order equal to their
            // index, and each is marked for upload. The dragged task's edited copy replaces the
            // stored one so the changes above are kept.
            if (isDetail) {
                for (int i = 0; i < items.size(); i++) {
                    TodoTaskListWrapper wrapper = items.get(i);
                    if (wrapper.getCursorIndex() == TodoTaskListWrapper.Companion.getGROUP_TYPE_INDEX()) break;
                    TodoTask task = TodoTask.todoTaskForTaskId(wrapper.inflateTask().task_id);
                    if (task.task_id.equals(originTask.task_id)) {
                        task = originTask;
                    }
                    task.sort_order = i;
                    task.pushToServer = true;
                    TodoList.Companion.updateBadgeIcon();
                    TodoTask.updateTask(task, false);
                }
            } else {
                // In a list view the count starts at index 1 and starts again from 0 after every
                // header. Example: rows [header, A, B, header, C] give A 0, B 1 and C 0. Each task
                // is marked for upload.
                int sortOrder = 0;
                for (int i = 1; i < items.size(); i++) {
                    TodoTaskListWrapper wrapper = items.get(i);
                    if (wrapper.getCursorIndex() == TodoTaskListWrapper.Companion.getGROUP_TYPE_INDEX()) {
                        sortOrder = 0;
                    } else {
                        TodoTask task = TodoTask.todoTaskForTaskId(wrapper.inflateTask().task_id);
                        if (task.task_id.equals(originTask.task_id)) {
                            task = originTask;
                        }
                        task.sort_order = sortOrder;
                        task.pushToServer = true;
                        TodoList.Companion.updateBadgeIcon();
                        TodoTask.updateTask(task, false);
                        sortOrder++;
                    }
                }
            }
            // Cleared after the save, so the next drag records a new origin.
            origin = null;

            if (withFilter) {
                reloadData2(dateFiltered);

            }else {
                reloadData();

            }


        }}
        catch (Exception e) {
            String msg = e.getMessage();
            Log.e("Tag", "onItemDropped: " + msg, e);
        } finally {
            origin = null;
        }
    }

    // endregion

    // region Classes
    //==================================================================================================================

    // region ViewHolder Class
    //------------------------------------------------------------------------------------------------------------------

    public class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * The views are looked up again on every bind by loadTask or loadGroup, not in the
         * constructor. Fields belonging to the mode not loaded may still point at views from an
         * earlier bind.
         */
        CompleteTaskAnimatedCheckedCircle checkBox;

        LinearLayout ll_group_main;
        SwipeLayout task;
        LinearLayout task_container,progress_layout,datesLayout;
        ImageView icon, comment_icon;
        ImageView contact_icon;
        public ListIndicator indicator;
        MaterialLetterIcon mIcon;
        TextView edit, delete;
        ImageView note_icon1,icon_reminder,favorite_star,priority_icon;
        ImageView icon_repeat;
       ProgressBar progress;
        TextView taskListName,reminder_date,count;
        TextView title, date,taskCount,start_date,lbl_start_date,lbl_due_date;
        //grp members
        TextView completedCount;
        ProgressCircle progressCircle;

        /**
         * Only the SwipeLayout is looked up here; onBindViewHolder and the swipe library use it
         * before either load method runs.
         */
        public ViewHolder(View itemView) {
            super(itemView);

            task = itemView.findViewById(R.id.task);

        }

        /**
         * Shows the header sub-view and hides the task. It points title, task_container and
         * contact_icon at header views, overwriting the task views that loadTask set.
         */
        void loadGroup() {
            task.setVisibility(View.GONE);
            this.itemView.findViewById(R.id.group).setVisibility(View.VISIBLE);
            title = this.itemView.findViewById(R.id.sub_header_title);
            task_container = this.itemView.findViewById(R.id.task_container_tl);
            ll_group_main = this.itemView.findViewById(R.id.ll_group_main);
            completedCount = this.itemView.findViewById(R.id.completed_count);
            progressCircle = this.itemView.findViewById(R.id.progress_circle);
            contact_icon = this.itemView.findViewById(R.id.icon);
        }


        /**
         * Shows the task sub-view and hides the header, then looks up every task view that
         * onBindViewHolder writes to. It must run before those fields are used.
         */
        void loadTask() {
            task.setVisibility(View.VISIBLE);
            this.itemView.findViewById(R.id.group).setVisibility(View.GONE);

            checkBox = this.itemView.findViewById(R.id.task_completion_checkbox);
            task_container = this.itemView.findViewById(R.id.task_container_tl);
            title = this.itemView.findViewById(R.id.task_title);
            taskCount = this.itemView.findViewById(R.id.task_count);

            edit = this.itemView.findViewById(R.id.edit_button);
            delete = this.itemView.findViewById(R.id.delete_button);
            contact_icon = this.itemView.findViewById(R.id.contact_icon);
            date = this.itemView.findViewById(R.id.task_due_date);
            start_date = this.itemView.findViewById(R.id.task_start_date);
            icon = this.itemView.findViewById(R.id.icon);
            note_icon1 = this.itemView.findViewById(R.id.note_icon1);
            favorite_star = this.itemView.findViewById(R.id.favorite_star);
            priority_icon = this.itemView.findViewById(R.id.priority_icon);

            indicator = this.itemView.findViewById(R.id.indicator);
            mIcon = this.itemView.findViewById(R.id.iconSomeone);
            icon_repeat = this.itemView.findViewById(R.id.repeat_icon1);
            icon_reminder = this.itemView.findViewById(R.id.reminder_icon1);

            comment_icon = this.itemView.findViewById(R.id.comment_icon);
            reminder_date = this.itemView.findViewById(R.id.reminder_date);
            taskListName = this.itemView.findViewById(R.id.task_list_name);
            datesLayout = this.itemView.findViewById(R.id.datesLayout);
            progress_layout = this.itemView.findViewById(R.id.progress_layout);
            count = this.itemView.findViewById(R.id.count);
            progress = this.itemView.findViewById(R.id.progress);

            lbl_start_date = this.itemView.findViewById(R.id.lbl_start_date);
            lbl_due_date = this.itemView.findViewById(R.id.lbl_due_date);
        }
    }


    // endregion

    public interface TasksListAdapterCallbacks {

        /**
         * Called with the whole selection after every change, not with single additions or
         * removals.
         */
        void tasksSelected(ArrayList<TodoTask> selectedTasks);

        void actionTouched(TodoTask contact);

        void taskTouched(TodoTask task, Boolean fromTap);

        void deleteTask(TodoTask task);

        void deleteTasks(ArrayList<TodoTask> tasks);
    }

    /**
     * Receives the position of a clicked row.
     */
    public interface OnItemClickListener {
        void onItemClicked(int position);
    }

    /**
     * Receives a row position on long click; the boolean result can report whether the event was
     * handled.
     */
    public interface OnItemLongClickListener {
        boolean onItemLongClicked(int position);
    }
    // endregion


    class GestureTap extends GestureDetector.SimpleOnGestureListener {

        /**
         * Gesture listener bound to one row's holder and task. Only the edit-mode touch listener
         * passes events to it.
         */
        private ViewHolder holder;
        private TodoTask task ;

        public GestureTap(Context context, TodoTask task , ViewHolder holder) {
            this.holder = holder;
            this.task = task;

        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {

            Log.i("onDoubleTap :", String.valueOf(e.getAction()));

            return true;
        }

        /**
         * Waits until the tap is known not to be a double tap, then does what the row's onClick
         * does: toggle selection in edit mode, otherwise open a closed row or close an open one.
         */
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {

            Log.i("onSingleTap :", String.valueOf(e.getAction()));
            if (editing) {
                holder.checkBox.performClick();

            } else {

                if (holder.task.getOpenStatus() == SwipeLayout.Status.Close) {
                    closeItem(holder.getAdapterPosition());
                    fragment.taskTouched(task, true);

                } else {
                    holder.task.close(true);

                }
            }

            return true;
        }
    }
    /**
     * Sound playback is left to the fragment, which receives the adapter's context.
     */
    private void playAudio(){
         fragment.playSoundComplete(context);
    }

    /**
     * A missing expiry date counts as expired, just like a date that has passed.
     */
    private boolean isExpired() {
        Date expiry = WebService.getInstance().subscriptionExpiration();
        return expiry == null || expiry.getTime() < System.currentTimeMillis();
    }
    // endregion
}
