package com.wellerix.todopro.ui.tasks;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.core.view.MotionEventCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.wellerix.todopro.R;
import com.wellerix.todopro.TodoWidget;
import com.wellerix.todopro.data.model.SmartListModel;
import com.wellerix.todopro.data.model.TodoList;
import com.wellerix.todopro.data.model.TodoTask;
import com.wellerix.todopro.data.model.TodoTaskGroup;
import com.wellerix.todopro.data.model.TodoTaskList;
import com.wellerix.todopro.data.model.TodoTaskListWrapper;
import com.wellerix.todopro.data.model.TodoTaskito;
import com.wellerix.todopro.data.model.smartlist.SmartList;
import com.wellerix.todopro.data.remote.WebService;
import com.wellerix.todopro.ui.signin.pay.PaymentActivity;
import com.wellerix.todopro.ui.tasks.rearrange.ItemTouchHelperAdapter;
import com.wellerix.todopro.ui.tasks.rearrange.OnStartDragListener;
import com.wellerix.todopro.util.OnSwipeTouchListener;
import com.wellerix.todopro.util.WellerixPref;
import com.wellerix.todopro.util.ColorFactory;
import com.wellerix.todopro.util.CompleteTaskAnimatedCheckedCircle;
import com.wellerix.todopro.util.ListIndicator;
import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

/**
 * mItemManger, inherited from RecyclerSwipeAdapter, tracks which SwipeLayout rows are open.
 * ItemTouchHelperAdapter supplies the move, dismiss and drop callbacks used for drag reordering.
 */
public class TaskitoAdapter extends RecyclerSwipeAdapter<TaskitoAdapter.ViewHolder> implements ItemTouchHelperAdapter {
    /**
     * Wrapper row where the current drag started. onItemMove sets it only on its first call, and
     * onItemDropped clears it. Null means no drag is in progress.
     */
    private TodoTaskListWrapper origin = null;
    /**
     * Taskitos picked while in edit mode. setEditing clears it, and after each change this same
     * list object is passed to fragment.taskitosSelected.
     */
    private ArrayList<TodoTaskito> selectedTasks = new ArrayList<>();
    /**
     * Resolved once here and used as the title color of completed taskitos.
     */
    private final int darkGrey;
    private final SmartListModel model;
    private final TodoList list;
    private final Context context;
    private final TodoTask task;
    private final CheckListDetailFragment fragment;
    /**
     * Flat list of rows in display order. Each wrapper is either a cursor-backed taskito row or a
     * group or bottom-bar row, and reloadData rebuilds it.
     */
    private TodoTaskList items = new TodoTaskList();
    private OnStartDragListener onStartDragListener;
    /**
     * When true, rows show multiselect check icons and a drag handle, swiping is disabled, and
     * title taps toggle selection.
     */
    private boolean editing = false;
    /**
     * Set once the footer is tapped while expiredApp is true. From then on the footer shows
     * label_show_completed_task2.
     */
    private boolean showMessageUpdate = false;
    /**
     * True means reloadData adds only the completed taskitos from today. A footer tap sets it
     * false and the list switches to addTaskitos. Nothing in this class sets it back to true.
     */
    private boolean showCompletedToday = true;
    /**
     * Computed once in the constructor, so a subscription bought later is not seen by this adapter
     * instance.
     */
    private boolean expiredApp = false;
    /**
     * Taskitos whose completion animation is still running. Its size decides whether a finished
     * animation removes one row locally or reloads everything.
     */
    private ArrayList<TodoTaskito> toRemove = new ArrayList<>();
    /**
     * Set as a side effect of binding a completed taskito row, not read from the model, and never
     * reset here. The footer uses it to choose its label.
     */
    private boolean hasCompletedTasks = false;
    private WellerixPref wellerixPref;
    /**
     * The undo snackbar most recently shown. A new completion dismisses it before showing a
     * replacement.
     */
    Snackbar snackbar;

    public interface TaskitoListAdapterCallbacks {
        void taskitosSelected(ArrayList<TodoTaskito> taskitos);
        void deleteTaskito(TodoTaskito taskito);
        void taskitoTouched(TodoTaskito taskito);
        void hideKeyboardFrom(View view, boolean taskito);
    }

    /**
     * The fragment is also the OnStartDragListener. items stays empty until reloadData is first
     * called.
     */
    TaskitoAdapter(Context context, SmartListModel model, TodoList list, TodoTask task, CheckListDetailFragment fragment) {
        this.context = context;
        this.fragment = fragment;
        this.model = model;
        this.list = list;
        this.task = task;
        this.darkGrey = ContextCompat.getColor(context, R.color.darkGrey);
        onStartDragListener = fragment;
        expiredApp = isExpired();
        wellerixPref = new WellerixPref(context);
    }

    /**
     * Reloads before clearing the selection. The rebind triggered by notifyDataSetChanged runs on
     * a later layout pass, so the rows are drawn with the cleared selection.
     */
    void setEditing(boolean editing)
    {
        this.editing = editing;
        reloadData();
        selectedTasks.clear();
    }
    boolean isInEditMode()
    {
        return this.editing;
    }

    @Override
    public TaskitoAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is a layout resource id, which getItemViewType always returns. One container
        // layout therefore holds both the taskito views and the group views.
        View view = LayoutInflater.from(context).inflate(viewType, parent, false);
        return new TaskitoAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final TaskitoAdapter.ViewHolder holder, int position) {
        PorterDuffColorFilter filter;

        TodoTaskListWrapper todoTaskListWrapper = this.items.get(position);

        final TodoTaskito taskito;
        TodoTaskGroup footer;
        if ((todoTaskListWrapper.getCursorIndex() == TodoTaskListWrapper.Companion.getGROUP_TYPE_INDEX())
                || (todoTaskListWrapper.getCursorIndex() == TodoTaskListWrapper.Companion.getBOTTOM_BAR_INDEX()))
        {
            taskito= null;
            footer = todoTaskListWrapper.getGroup();
        }
        else {
            taskito = TodoTaskito.todoTaskitoForTaskId(todoTaskListWrapper.inflateTaskito().taskito_id);
            footer = null;
        }

        if (taskito != null) {
            // Must run before any holder field is used, because a recycled holder may last have
            // been bound as a group row with other views looked up.
            holder.loadTaskito();
            holder.taskito.setShowMode(SwipeLayout.ShowMode.LayDown);
            // Swiping is turned off in edit mode so horizontal gestures cannot reveal the delete
            // button while selecting or dragging.
            if(editing){
                holder.taskito.setSwipeEnabled(false);
            }else {
                holder.taskito.setSwipeEnabled(true);
            }
            TodoTask parent_task = TodoTask.todoTaskForTaskId(taskito.parent_id);
            // The check tint comes from the parent task's list color, or gray when the parent or
            // its list id is missing. The checkbox listener keeps this filter to restore the tint
            // when a row is deselected.
            if (parent_task != null && parent_task.list_id!= null) {
                TodoList listItem = TodoList.Companion.getList(parent_task.list_id);
                filter = new PorterDuffColorFilter(ColorFactory.INSTANCE.parse(listItem.getColor()), PorterDuff.Mode.SRC_IN);
            }else {
                filter = new PorterDuffColorFilter(Color.GRAY, PorterDuff.Mode.SRC_IN);
            }

            // A left swipe on one row closes every other open row, so at most this one stays open.
            holder.taskito.setOnTouchListener(new OnSwipeTouchListener(context) {
                public void onSwipeLeft() {
                    super.onSwipeLeft();
                    closeAllExcept(holder.taskito);
                }
            });
            // In edit mode a title tap is forwarded to the checkbox to toggle selection. Otherwise
            // a closed row opens the taskito through taskitoTouched, and an open row just closes.
            holder.title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(editing){
                        holder.title.setFocusable(false);
                        holder.title.setClickable(true);
                        holder.checkBox.performClick();
                    }else if (holder.taskito.getOpenStatus() == SwipeLayout.Status.Close) {
                        closeItem(holder.getAdapterPosition());
                        fragment.taskitoTouched(taskito);
                    }else {
                        holder.taskito.close(true);
                    }
                }
            });

            // Outside edit mode the fragment's long-click handler runs first. Only if editing is
            // true afterwards does the pressed taskito become the first selection and the list
            // scroll to it.
            holder.title.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int position = holder.getAdapterPosition();
                    if(!editing) {
                        fragment.onLongClick(v);
                        if (isInEditMode()) {
                            selectedTasks.add(taskito);
                            fragment.taskitosSelected(selectedTasks);
                            fragment.scrollTo(position);
                        }
                    }
                    // Returning true consumes the press, so the click handler does not also fire
                    // after the long click.
                    return true;
                }
            });

            holder.title.setText(taskito.name);
            // Closes every swiped row, then waits 250 ms before deleting and reloading, so the
            // list does not change while the row is still closing.
            holder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    closeAllItems();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            fragment.deleteTaskito(taskito);
                            fragment.reloadData();
                        }
                    }, 250);
                }
            });

            // completed taskitos get a dark grey title; incomplete ones get black.
            if (taskito.isComplete()) {
                hasCompletedTasks = true;
                holder.title.setTextColor(darkGrey);
            } else {
                holder.title.setTextColor(Color.BLACK);
            }

            // In edit mode the checkbox checked state means "selected", not "complete". There are
            // four icon states: selected rows of either kind use the multiselect icon; an
            // unselected completed row shows check_expired; an unselected incomplete row shows the
            // tinted edited checkmark.
            if(editing) {
                holder.checkBox.setChecked(false);

                if (taskito.isComplete()) {
                    holder.checkBox.clearColorFilter();
                    if (selectedTasks.contains(taskito)) {
                        holder.checkBox.setImageResource(R.drawable.circle_checkbox_multiselect_checked);
                        holder.checkBox.setChecked(true);
                    }else {
                        holder.checkBox.setImageResource(R.drawable.check_expired);
                        holder.checkBox.setChecked(false);
                    }
                }else if (selectedTasks.contains(taskito)) {
                    holder.checkBox.clearColorFilter();
                    holder.checkBox.setImageResource(R.drawable.circle_checkbox_multiselect_checked);
                    holder.checkBox.setChecked(true);
                } else {
                    holder.checkBox.setColorFilter(filter);
                    holder.checkBox.setImageResource(R.drawable.ic_checkmark_edited);
                    holder.checkBox.setChecked(false);
                }

                // Mode 2 shows the indicator as a drag handle, and ACTION_DOWN on it starts the
                // drag. Returning false leaves the event for other handlers.
                holder.indicator.setMode(2);
                holder.indicator.setVisibility(View.VISIBLE);
                holder.indicator.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        Log.d("debug", "action: " + event.getAction());
                        if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN) {
                            onStartDragListener.onStartDrag(holder);
                        } else if(MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_UP)
                        {

                            // On ACTION_UP the pressed-state drawable is removed and the row is
                            // painted white again.
                            holder.itemView.setBackgroundDrawable(null); // clear the "pressed" style
                            holder.itemView.setBackgroundColor(Color.WHITE); // reset background

                        }
                        return false;
                    }
                });
            }
            else{
                // Outside edit mode the circle is drawn at once, with no animation, in the
                // completed state. Only incomplete taskitos keep the list-color tint.
                holder.checkBox.drawWithoutAnimation(taskito.isComplete());

                if(!taskito.isComplete()){
                    holder.checkBox.setColorFilter(filter);
                }
                else
                {
                    holder.checkBox.clearColorFilter();
                }

                holder.indicator.setVisibility(View.GONE);
                holder.indicator.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        onStartDragListener.onStartSwipe(holder);
                        return false;
                    }
                });
            }

            // In edit mode, isChecked is read as the current selection and toggled: the icon is
            // restored or set to multiselect, selectedTasks is updated, and the fragment is told.
            // Outside edit mode a completed taskito is uncompleted at once, while an incomplete
            // one either starts the completion animation or, on a second tap during the animation,
            // cancels it.
            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(editing) {
                        if (holder.checkBox.isChecked()) {
                            if(taskito.isComplete()){
                                holder.checkBox.setImageResource(R.drawable.check_expired);
                            }
                            else {
                                holder.checkBox.setColorFilter(filter);
                                holder.checkBox.setImageResource(R.drawable.ic_checkmark_edited);
                            }
                            holder.checkBox.setChecked(false);
                            selectedTasks.remove(taskito);
                            fragment.taskitosSelected(selectedTasks);
                        } else {
                            holder.checkBox.clearColorFilter();
                            selectedTasks.add(taskito);
                            holder.checkBox.setImageResource(R.drawable.circle_checkbox_multiselect_checked);
                            holder.checkBox.setChecked(true);
                            fragment.taskitosSelected(selectedTasks);
                        }
                    }else {
                        if (taskito.isComplete()) {
                            holder.checkBox.drawWithoutAnimation(false);
                            TodoTaskito.unCompleteTaskito(taskito);
                            TodoTaskito.hasTaskitosToSubmit();
                            reloadData();

                        } else {
                            if (holder.checkBox.isItemClicked()) {
                                holder.checkBox.cancelAnimation();
                                toRemove.remove(taskito);
                                // While other animations are still running, only this row is
                                // rebound. A full reload would rebind those rows as well.
                                if (toRemove.size() > 0) {
                                    notifyItemChanged(items.indexOf(todoTaskListWrapper));
                                } else {
                                    reloadData();
                                }
                            } else {
                                toRemove.add(taskito);
                                // The sound plays only when the check-sound preference is on. The
                                // row is persisted as complete only when the animation finishes,
                                // so a cancelled animation writes nothing.
                                holder.checkBox.startAnimation(new CompleteTaskAnimatedCheckedCircle.AnimationCallbacks() {

                                    @Override
                                    public void animationPlaySound() {
                                        if (wellerixPref.getCheckSoundEffect()) {
                                            playAudio();
                                        }
                                    }

                                    @Override
                                    public void animationComplete() {
                                        // Removed from toRemove first, so the size check counts
                                        // only the other animations still running. For example,
                                        // when two rows are tapped quickly, the first to finish
                                        // sees size 1 and removes its own row locally, and the
                                        // second sees size 0 and reloads everything.
                                        toRemove.remove(taskito);
                                        TodoTaskito.completeTaskitoNow(taskito);
                                        TodoTaskito.hasTaskitosToSubmit();
                                        if (toRemove.size() > 0) {
                                            int removedIndex = items.indexOf(todoTaskListWrapper);
                                            items.remove(todoTaskListWrapper);
                                            notifyItemRemoved(removedIndex);
                                        } else {
                                            reloadData();
                                        }

                                        // completedList grows with each completion until the
                                        // snackbar is dismissed by swipe, undo or timeout.
                                        // Dismissing the old snackbar by code is a manual
                                        // dismissal, which keeps the list, so a third quick
                                        // completion shows "3 Completed".
                                        completedList.add(taskito);
                                        if (completedList.size() > 0) {
                                            if (snackbar != null) {
                                                if (snackbar.isShown()) {
                                                    snackbar.dismiss();
                                                }
                                            }
                                            showSnackBarAlert(completedList.size() + " Completed");
                                        }
                                    }

                                }, true);
                            }
                        }
                    }
                }
            });
            holder.title.setTag(taskito);
        } else if ((footer != null) && "Completed_bar".equalsIgnoreCase(footer.name)) {
            holder.loadGroup();
            holder.ll_group_main.setBackgroundColor(Color.WHITE);
            // Padding values are raw pixels.
            holder.ll_group_main.setPadding(16, 24, 10, 24);
            holder.title.setGravity(Gravity.CENTER);
            holder.title.setTextColor(ColorFactory.getDarkerColor(list.getColor()));

            // If expiredApp, the label is label_show_completed_task2 after a tap, otherwise a
            // label chosen by hasCompletedTasks, and the background becomes 0, which is fully
            // transparent. If not expired and only today's completed rows are shown, the label is
            // chosen by hasCompletedTasks alone. Otherwise the footer turns gray with one of the
            // "no completed" labels.
            if (expiredApp) {
                if (showMessageUpdate) {
                    holder.title.setText(R.string.label_show_completed_task2);
                } else if (hasCompletedTasks) {
                    holder.title.setText(R.string.label_show_morecompleted_tasks);
                } else {
                    holder.title.setText(R.string.label_show_completed_task);
                }
                holder.itemView.setBackgroundColor(0);
            } else if (showCompletedToday) {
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

            // When expired, a tap marks the message flag and opens PaymentActivity for a result
            // with request code 16. Otherwise the first tap switches to the full completed set and
            // reloads, and later taps do nothing.
            holder.ll_group_main.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (expiredApp) {
                        showMessageUpdate = true;
                        holder.title.setText(R.string.label_show_completed_task2);
                        Intent i = new Intent(context, PaymentActivity.class);
                        fragment.startActivityForResult(i,16);
                    } else if (showCompletedToday) {
                        showCompletedToday = false;
                        holder.title.setText(R.string.label_no_completed_tasks);
                        reloadData();
                    }
                }
            });
        }
        // Swipe Buttons
        mItemManger.bindView(holder.taskito, position);
    }

    /**
     * A single layout serves every row, so any holder can be rebound as either kind.
     */
    @Override
    public int getItemViewType(int position) {
        return R.layout.taskito_list_item_container;
    }

    /**
     * Tells the swipe manager which view id in the row is the SwipeLayout.
     */
    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.taskito;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Sets the shared SmartListModel filter, taken from the list when it is a SmartList and -1
     * otherwise, so it applies before the model reloads. When model is null, items is left as it
     * was but the views are still refreshed.
     */
    public void reloadData(){

        if(this.list instanceof SmartList){
            SmartListModel.Companion.setFilterFromList((SmartList) list);
        }
        else{
            SmartListModel.Companion.setFilter(-1);
        }

        if (this.model != null) {

            // close all cursors in model's task groups before reloading
            for (TodoTaskGroup taskGroup : this.model.getTaskGroups()) {
                 // The old group cursors are closed before the model replaces them. items still
                 // holds wrappers over them until the clear just below, and nothing reads them in
                 // between.
                 if (taskGroup.items != null)
                     taskGroup.items.close();
            }

            this.model.setParentTask(task);
            this.model.reloadData();

            items.clear();

            if (this.showCompletedToday) {
                items.addTaskitosCompleteToday(this.model.getTaskGroups());
            } else {
                items.addTaskitos(this.model.getTaskGroups());
            }
        }

        this.notifyDataSetChanged();
    }

    /**
     * One holder type serves both row kinds. The constructor finds only the SwipeLayout;
     * loadTaskito or loadGroup looks up the rest on each bind, and title points to a different
     * view for each kind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        CompleteTaskAnimatedCheckedCircle checkBox;
        TextView title;
        TextView delete;
        ListIndicator indicator;
        SwipeLayout taskito;
        LinearLayout ll_group_main;

        public ViewHolder(View itemView) {
            super(itemView);
            taskito = (SwipeLayout)itemView.findViewById(R.id.taskito);
        }

        /**
         * Hides the swipe row, shows the group block, and points title at the header text.
         */
        void loadGroup() {
            this.taskito.setVisibility(View.GONE);
            this.itemView.findViewById(R.id.group).setVisibility(View.VISIBLE);
            this.title = (TextView) this.itemView.findViewById(R.id.sub_header_title);
            this.ll_group_main = (LinearLayout)this.itemView.findViewById(R.id.ll_group_main);
        }

        /**
         * Shows the swipe row, hides the group block, and looks up the four taskito views.
         */
        void loadTaskito() {
            this.taskito.setVisibility(View.VISIBLE);
            this.itemView.findViewById(R.id.group).setVisibility(View.GONE);
            this.checkBox = (CompleteTaskAnimatedCheckedCircle)this.itemView.findViewById(R.id.taskito_completion_checkbox);
            this.title = (TextView)this.itemView.findViewById(R.id.taskito_title);
            this.delete = (TextView)this.itemView.findViewById(R.id.delete_button);
            this.indicator = (ListIndicator)this.itemView.findViewById(R.id.itemIndicator);
        }
    }

    /**
     * A missing expiration date counts as expired, and so does any date earlier than now.
     */
    private boolean isExpired() {
        Date expirationDate = WebService.getInstance().subscriptionExpiration();
        return (expirationDate == null) || (expirationDate.getTime() < System.currentTimeMillis());
    }

    /**
     * Called for each step of a drag. origin keeps the starting row, and moves onto the bottom bar
     * are ignored so it stays last. The target is the row displaced by the last step: moving from
     * 5 to 4 gives dir 1 and target 5; moving from 4 to 5 gives dir -1 and target 4.
     */
    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        if (this.origin == null) this.origin = this.items.get(fromPosition);

        if(!(items.get(toPosition).getCursorIndex() == TodoTaskListWrapper.Companion.getBOTTOM_BAR_INDEX())) {
            int dir = fromPosition > toPosition ? 1 : -1;
            targetTaskitoPosition = toPosition + dir;
            Collections.swap(items, fromPosition, toPosition);
            notifyItemMoved(fromPosition, toPosition);
        }
    }

    private int targetTaskitoPosition;

    @Override
    public void onItemDismiss(int position) {
        // A dismiss only logs; it changes no data.
        Log.i("Tag", "");
    }

    /**
     * Renumbers every taskito row in on-screen order as (index + 1) * 10, where index counts
     * header rows too. For example, rows [header, A, B] give A 20 and B 30. For the dragged
     * taskito, the object read from origin is saved. Any exception, such as an index past the end,
     * is caught and origin is cleared so the next drag starts fresh.
     */
    @Override
    @SuppressWarnings("ConstantConditions")
    public void onItemDropped() {
        try{
            // A drop next to a group header or the bottom bar writes no order and clears origin.
            if ((items.get(targetTaskitoPosition).getCursorIndex() == TodoTaskListWrapper.Companion.getGROUP_TYPE_INDEX()) ||
                    (items.get(targetTaskitoPosition).getCursorIndex() == TodoTaskListWrapper.Companion.getBOTTOM_BAR_INDEX())){
                origin = null;
                return;
            }

            if (origin != null) {
                // The dragged object is read from origin's own row.
                TodoTaskito source = origin.inflateTaskito();
                items.get(targetTaskitoPosition).inflateTaskito();
                for (int i = 0; i < items.size(); i++) {
                    TodoTaskListWrapper wrapper = items.get(i);

                    if ((wrapper.getCursorIndex() == TodoTaskListWrapper.Companion.getGROUP_TYPE_INDEX()) || (wrapper.getCursorIndex() == TodoTaskListWrapper.Companion.getBOTTOM_BAR_INDEX())) {
                        continue;
                    }

                    TodoTaskito dummy = items.get(i).inflateTaskito();
                    if (dummy.taskito_id.equals(source.taskito_id))
                        dummy = source;
                    dummy.sort_order = (i + 1) * 10;
                    dummy.dirty = true;
                    TodoTaskito.updateTaskito(dummy, false);
                }
                origin = null;
                reloadData();
            }
        }catch (Exception e)
        {
            e.getMessage();
            origin = null;
        }

    }

    /**
     * Playing the sound is left to the fragment.
     */
    private void playAudio() {
        this.fragment.playSoundComplete(context);
    }

    static final int MIN_DISTANCE = 150;
    private float x1,x2;
    /**
     * Taskitos completed since the last snackbar reset. The undo action uncompletes all of them.
     */
    public ArrayList<TodoTaskito> completedList = new ArrayList<>();

    /**
     * Does nothing when there is no fragment or fragment view. completedList then keeps growing
     * until a later snackbar is dismissed. The text goes through Html.fromHtml.
     */
    public void showSnackBarAlert(String text) {
        if(fragment!=null) {
            if(fragment.getView()!=null) {
                snackbar = Snackbar.make(fragment.getView(), Html.fromHtml(text), Snackbar.LENGTH_INDEFINITE);
                snackbar.setAction(context.getString(R.string.undo), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        for (int i = 0; i < completedList.size(); i++) {
                            TodoTaskito.unCompleteTaskito(completedList.get(i));
                        }
                        reloadData();
                        TodoWidget.sendRefreshBroadcast(context);
                        snackbar.dismiss();
                    }
                });
                snackbar.setActionTextColor(Color.parseColor("#9FDEFF"));
                snackbar.addCallback(new Snackbar.Callback() {
                    @Override
                    public void onDismissed(Snackbar snackbar, int event) {
                        // Swipe, action and timeout end the batch. Manual and consecutive
                        // dismissals keep the list, so a replaced snackbar carries its count
                        // forward.
                        switch (event) {
                            case Snackbar.Callback.DISMISS_EVENT_SWIPE:
                            case Snackbar.Callback.DISMISS_EVENT_ACTION:
                            case Snackbar.Callback.DISMISS_EVENT_TIMEOUT:
                                completedList = new ArrayList<>();
                                break;
                            case Snackbar.Callback.DISMISS_EVENT_MANUAL:
                                break;
                            case Snackbar.Callback.DISMISS_EVENT_CONSECUTIVE:
                                break;
                        }
                    }

                    @Override
                    public void onShown(Snackbar snackbar) {
                    }
                });


                View snackbarView = snackbar.getView();
                // The cast requires the parent that Snackbar.make picks from the fragment view to
                // be a CoordinatorLayout.
                CoordinatorLayout.LayoutParams parms = (CoordinatorLayout.LayoutParams) snackbarView.getLayoutParams();
                // Adds 30 px at each side and 140 px at the bottom to the existing margins.
                parms.setMargins(parms.leftMargin + 30,
                        parms.topMargin,
                        parms.rightMargin + 30,
                        parms.bottomMargin + 140);
                snackbarView.setLayoutParams(parms);
                snackbarView.setBackgroundColor(Color.parseColor("#E2454545"));
                // A 10000 ms duration replaces LENGTH_INDEFINITE, so after 10 seconds the timeout
                // dismissal clears completedList.
                snackbar.setDuration(10000);
                snackbar.show();
            }
        }
    }


}
