/*
 * Shows search results of mixed kinds (tags, tasks, taskitos and section header strings) in one
 * swipeable RecyclerView list. addAll passes the raw results through groupItems, which sorts them
 * into sections each led by a header string. getItemViewType then picks a view type from the class
 * of each entry, and onCreateViewHolder and onBindViewHolder inflate and fill the matching holder.
 * Opening, editing, deleting and tag taps are forwarded to a SearchAdapterCallbacks object, while
 * completion is toggled here and followed by reloadData on that callback. The items list is the
 * state every method reads by position, so it must be regrouped and notified after any change.
 */
package com.wellerix.todopro.ui.search;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.wellerix.todopro.R;
import com.wellerix.todopro.data.model.TodoList;
import com.wellerix.todopro.data.model.TodoTask;
import com.wellerix.todopro.data.model.TodoTaskito;
import com.wellerix.todopro.data.model.User;
import com.wellerix.todopro.data.model.attributes.Tag;
import com.wellerix.todopro.util.OnSwipeTouchListener;
import com.wellerix.todopro.util.WellerixPref;
import com.wellerix.todopro.util.ColorFactory;
import com.wellerix.todopro.util.CompleteTaskAnimatedCheckedCircle;
import com.wellerix.todopro.util.ListIndicator;
import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;
import com.github.ivbaranov.mli.MaterialLetterIcon;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Extending RecyclerSwipeAdapter supplies mItemManger, which remembers which rows are swiped open
 * across recycling, and requires getSwipeLayoutResourceId to name each row's SwipeLayout.
 */
class SearchAdapter extends RecyclerSwipeAdapter<RecyclerView.ViewHolder> {

    private ArrayList<Object> items = new ArrayList<>();
    private WellerixPref wellerixPref;
    private Context mContext;
    /**
     * Both this field and fragment hold the same object passed to the constructor; the click
     * handlers call through mCallback.
     */
    private SearchAdapterCallbacks mCallback;
    private SearchAdapterCallbacks fragment;
    /**
     * Pattern for due and start dates; the next one adds the time and is used for completion
     * dates. Both follow the device locale.
     */
    private final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEE MMM d", Locale.getDefault());
    private final SimpleDateFormat simpleDateTimeFormat = new SimpleDateFormat("EEE MMM d, h:mm a", Locale.getDefault());
    /**
     * Tasks whose completion animation is still running; a second tap takes a task out again, and
     * the data is reloaded once the list is empty.
     */
    private ArrayList<TodoTask> toRemoveTasks = new ArrayList<>();
    /**
     * Same bookkeeping as toRemoveTasks, for taskitos.
     */
    private ArrayList<TodoTaskito> toRemoveTaskitos = new ArrayList<>();
    /**
     * View-type codes returned by getItemViewType and switched on in onCreateViewHolder and
     * onBindViewHolder; they must stay distinct from each other and from -1, the code for
     * unrecognized entries.
     */
    private static final int TASK = 0;
    private static final int TASKITO = 1;
    private static final int TAG = 2;
    private static final int HEADER = 3;
    /**
     * Resolved once in the constructor so binding a row does not look the colors up again.
     */
    private int darkGrey;
    private int blueTask;
    /**
     * Holds the most recent sound player; each playAudio call replaces it, and every player
     * releases itself when playback ends.
     */
    private MediaPlayer mPlayer = null;


    /**
     * The fragment or activity showing the results is the callback target; the assignment
     * type-checks at compile time, so the catch never runs.
     */
    SearchAdapter(Context context, SearchAdapterCallbacks fragment) {
        this.fragment = fragment;
        this.mContext = context;
        // The preferences are read when a completion animation asks to play its sound.
        wellerixPref = new WellerixPref(context);
        try {
            mCallback = this.fragment;
        } catch (ClassCastException ex) {
            throw new ClassCastException("Activity must implement AdapterCallback.");
        }

        darkGrey = ContextCompat.getColor(mContext, R.color.darkGrey);
        blueTask = ContextCompat.getColor(mContext, R.color.blue_task);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent's context keeps the row views on the list's theme.
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        RecyclerView.ViewHolder viewHolder;

        // Headers and any unrecognized type both get a ViewHolderEmpty; for the latter a plain
        // platform list row is inflated and onBindViewHolder binds nothing to it.
        switch (viewType) {
            case TASK:
                View view = inflater.inflate(R.layout.tasks_list_item, parent, false);
                viewHolder = new ViewHolderTask(view);
                break;

            case TAG:
                view = inflater.inflate(R.layout.tag_item_search, parent, false);
                viewHolder = new ViewHolderTag(view);
                break;

            case TASKITO:
                view = inflater.inflate(R.layout.taskito_item, parent, false);
                viewHolder = new ViewHolderTaskito(view);
                break;

            case HEADER:
                view = inflater.inflate(R.layout.item_search_list_header, parent, false);
                viewHolder = new ViewHolderEmpty(view);
                break;

            default:
                view = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
                viewHolder = new ViewHolderEmpty(view);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // The holder's view type was derived from the class of the entry at the same position, so
        // each cast matches that entry; type -1 falls through unbound.
        switch (viewHolder.getItemViewType()) {
            case TASK:
                ViewHolderTask holder = (ViewHolderTask) viewHolder;
                configureViewHolderTask(holder, i);
                break;

            case TASKITO:
                ViewHolderTaskito holderTaskito = (ViewHolderTaskito) viewHolder;
                configureViewHolderTaskito(holderTaskito, i);
                break;

            case TAG:
                ViewHolderTag holderTag = (ViewHolderTag) viewHolder;
                configureViewHolderTag(holderTag, i);
                break;

            case HEADER:
                configureDefaultViewHolder((ViewHolderEmpty) viewHolder, i);
                break;
        }

    }

    /**
     * Header rows carry the section titles that groupItems inserts. An empty string paints the row
     * white (-1 as an ARGB color int is opaque white) and clears its text.
     */
    private void configureDefaultViewHolder(ViewHolderEmpty viewHolder, int i) {
        Object item = items.get(i);
        if (item instanceof String) {
            String header = (String) item;
            if (!header.isEmpty()) {
                viewHolder.header.setText(header);
            } else {
                viewHolder.header.setBackgroundColor(-1);
                viewHolder.header.setText("");
            }
        }

    }

    /**
     * Binds one task row: list-color tint, swipe gestures, edit and delete actions, type and
     * assignee icons, dates, star or priority, reminder, and the two-step completion checkbox.
     */
    private void configureViewHolderTask(final ViewHolderTask holder, final int position) {
        final TodoTask task = (TodoTask) items.get(position);

        if (task != null) {

            // A task without a list is given the fixed list id below and saved, so the list lookup
            // that follows has an id to resolve.
            if (task.list_id == null) {
                task.list_id = "9F6338F5-94C7-4B04-8E24-8F829UNFILED";
                TodoTask.updateTask(task, false);
            }

            PorterDuffColorFilter filter = null;
            if (task.list_id != null) {
                // SRC_IN keeps the checkbox drawable's shape and replaces its colors with the list
                // color, parsed from the list's stored color string.
                String listColor = TodoList.Companion.getList(task.list_id).getColor();
                filter = new PorterDuffColorFilter(ColorFactory.INSTANCE.parse(listColor), PorterDuff.Mode.SRC_IN);
            } else {
                filter = new PorterDuffColorFilter((Color.GRAY), PorterDuff.Mode.SRC_IN);
            }

            // In LayDown mode the delete and edit buttons stay in place while the row surface
            // slides off them.
            holder.task.setShowMode(SwipeLayout.ShowMode.LayDown);

            // Swiping left closes every other open row. A tap opens the task only when this row is
            // closed; on an open row it just closes it.
            holder.task.setOnTouchListener(new OnSwipeTouchListener(mContext) {
                public void onSwipeLeft() {
                    super.onSwipeLeft();
                    closeAllExcept(holder.task);
                }

                public void onClick() {
                    super.onClick();

                    if (holder.task.getOpenStatus() == SwipeLayout.Status.Close) {
                        // closeItem records the closed state for this position in the item manager
                        // before the task screen opens.
                        closeItem(holder.getAdapterPosition());
                        mCallback.taskTouched(task);
                    } else {
                        holder.task.close(true);
                    }
                }

            });

            holder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // closeAllItems resets every row's recorded swipe state before the callback
                    // changes the data.
                    closeAllItems();
                    mCallback.deleteTask(task);

                    // Handler() binds to the looper of the current thread; the click arrives on
                    // the main thread, so the delayed removal and the notify run there too.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // This runs after 250 ms, by which time the list may have been
                            // regrouped or reloaded; removal goes by the task object, not by
                            // index, so shifted items do not matter. Regrouping afterwards drops
                            // a section header left with no entries under it.
                            items.remove(task);
                            items = groupItems(items);
                            notifyDataSetChanged();
                        }
                    }, 250);

                }
            });

            holder.edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeAllItems();
                    mCallback.taskEdit(task);
                }
            });

            // The note icon appears only for a non-null, non-empty note.
            if (task.note != null && task.note.length() > 0) {
                holder.note_icon1.setVisibility(View.VISIBLE);

            } else {
                holder.note_icon1.setVisibility(View.GONE);
            }


            if (task.isComplete() && !task.name.equals("expired")) {

                holder.title.setVisibility(View.VISIBLE);
                holder.title.setText(task.name);
                holder.title.setTextColor(Color.LTGRAY);
                holder.task_container.setVisibility(View.VISIBLE);

            } else {
                holder.title.setVisibility(View.VISIBLE);
                holder.title.setText(task.name);
                holder.title.setTextColor(darkGrey);
                holder.task_container.setVisibility(View.VISIBLE);

            }

            // Call tasks show the phone icon when type_data contains other: and the contact icon
            // otherwise; type_data is read without a null check on this branch, so call tasks must
            // carry it.
            if (task.task_type == TodoTask.TASK_TYPE_CALL) {
                holder.contact_icon.setVisibility(View.VISIBLE);

                if (task.type_data.contains("other:")) {
                    holder.contact_icon.setImageResource(R.drawable.iv_type_phone);
                } else
                    holder.contact_icon.setImageResource(R.drawable.iv_type_contact);

            } else if (task.task_type == TodoTask.TASK_TYPE_URL) {
                holder.contact_icon.setVisibility(View.VISIBLE);
                holder.contact_icon.setImageResource(R.drawable.iv_type_url);
            } else if (task.task_type == TodoTask.TASK_TYPE_PROJECT || task.task_type == TodoTask.TASK_TYPE_CHECKLIST) {
                // For projects and checklists the markers in type_data are tested in order: other:
                // gives the phone icon, URL the link icon, Checklist or Project hides the icon,
                // anything else the contact icon; with no type_data the icon is hidden.
                if (task.type_data != null) {
                    holder.contact_icon.setVisibility(View.VISIBLE);
                    if (task.type_data != null && task.type_data.contains("other:"))
                        holder.contact_icon.setImageResource(R.drawable.iv_type_phone);
                    else if (task.type_data != null && task.type_data.contains("URL"))
                        holder.contact_icon.setImageResource(R.drawable.iv_type_url);
                    else if (task.type_data.contains("Checklist") || task.type_data.contains("Project")) {
                        holder.contact_icon.setVisibility(View.GONE);
                    } else
                        holder.contact_icon.setImageResource(R.drawable.iv_type_contact);

                } else {
                    holder.contact_icon.setVisibility(View.GONE);
                }
            } else {
                holder.contact_icon.setVisibility(View.GONE);
            }

            // An assigned task shows a grey circle with two white initials (-1 as a color int is
            // opaque white); the text comes from User.Companion.usersForList for the assigned user
            // id.
            if (task.assigned_user_id != null) {
                String name = User.Companion.usersForList(task.assigned_user_id);

                holder.mIcon.setInitialsNumber(2);
                holder.mIcon.setLetterSize(14);

                holder.mIcon.setShapeColor(Color.parseColor("#aaaaaa")); // GREY
                holder.mIcon.setLetterColor(-1);
                holder.mIcon.setLetter(name);
                holder.mIcon.setInitials(true);
                holder.mIcon.setVisibility(View.VISIBLE);
                holder.mIcon.setShapeType(MaterialLetterIcon.Shape.CIRCLE);
            } else {
                holder.mIcon.setVisibility(View.GONE);
            }


            // Checklists and projects show child_count as a badge; other task types hide it.
            if (task.task_type == TodoTask.TASK_TYPE_CHECKLIST || task.task_type == TodoTask.TASK_TYPE_PROJECT) {
                holder.taskCount.setVisibility(View.VISIBLE);
                holder.taskCount.setText(String.valueOf(task.child_count));
            } else {
                holder.taskCount.setVisibility(View.GONE);
            }

            // Both date views are made visible here, and the block after may hide them again.
            // Incomplete tasks get a black title and a red due date when overdue, grey otherwise.
            if (task.isComplete()) {
                holder.date.setVisibility(View.VISIBLE);
                holder.start_date.setVisibility(View.VISIBLE);

                holder.title.setTextColor(darkGrey);
                holder.date.setTextColor(darkGrey);

            } else {
                holder.date.setVisibility(View.VISIBLE);
                holder.start_date.setVisibility(View.VISIBLE);

                holder.title.setTextColor(Color.BLACK);
                holder.date.setTextColor(task.isOverdue() ? Color.RED : Color.parseColor("#858585"));

            }

            // Date precedence: the completion date with its time; else the due date, preceded by
            // the start date when set, whose text ends in a dash so the pair reads start-due; else
            // both views are cleared and hidden.
            if (task.completion_date != null) {
                holder.date.setText(simpleDateTimeFormat.format(task.completion_date));
                holder.date.setVisibility(View.VISIBLE);

            } else if (task.due_date != null) {

                holder.date.setText(simpleDateFormat.format(task.due_date));
                holder.date.setVisibility(View.VISIBLE);

                if (task.start_date != null) {
                    holder.start_date.setText(simpleDateFormat.format(task.start_date) + "-");
                    holder.start_date.setVisibility(View.VISIBLE);
                } else {
                    holder.start_date.setVisibility(View.GONE);
                }
            } else {

                holder.date.setVisibility(View.GONE);
                holder.start_date.setVisibility(View.GONE);

                holder.start_date.setText("");
                holder.date.setText("");

            }


            // Holders are recycled, so a completed row must clear any tint a previous row left;
            // only incomplete rows are tinted with the list color.
            if (task.isComplete()) {
                holder.checkBox.clearColorFilter();

                holder.checkBox.drawWithoutAnimation(task.isComplete());
            } else {
                holder.checkBox.drawWithoutAnimation(task.isComplete());
                holder.checkBox.setColorFilter(filter);

            }

            holder.indicator.setMode(1);
            holder.indicator.setVisibility(View.VISIBLE);

            // Projects read project_starred and project_priority, other tasks starred and
            // priority. A star hides the priority icon; priorities 1, 2 and 3 show the low grey,
            // medium yellow and high red icons, and 0 hides it.
            if (task.isProject()) {
                holder.favorite_star.setVisibility(task.project_starred ? View.VISIBLE : View.GONE);
                if (!task.project_starred) {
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
                }

                if (task.project_starred) {
                    holder.priority_icon.setVisibility(View.GONE);
                }
            } else {
                holder.favorite_star.setVisibility(task.starred ? View.VISIBLE : View.GONE);

                if (!task.starred) {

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
                if (task.starred) {
                    holder.priority_icon.setVisibility(View.GONE);
                }

            }

            // Three cases: a completed task is reopened at once and the data reloaded; a tap while
            // isItemClicked reports true cancels the running animation and drops the task from
            // toRemoveTasks; otherwise the task is queued and the animation started, and the task
            // is completed only when the animation ends.
            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (task.isComplete()) {
                        holder.checkBox.drawWithoutAnimation(false);

                        TodoTask.unCompleteTask(task);

                        mCallback.reloadData();


                        return;
                    }


                    if (holder.checkBox.isItemClicked()) {

                        holder.checkBox.cancelAnimation();
                        toRemoveTasks.remove(task);

                        // getAdapterPosition returns -1 (RecyclerView.NO_POSITION) when the holder
                        // has no current adapter position; the row is then found with
                        // items.indexOf instead.
                        if (holder.getAdapterPosition() != -1)
                            notifyItemChanged(holder.getAdapterPosition());
                        else
                            notifyItemChanged(items.indexOf(task));

                        // Reloading is held back while other tasks are still pending in
                        // toRemoveTasks, so their rows keep animating.
                        if (toRemoveTasks.size() <= 0) {

                            mCallback.reloadData();

                        }
                    } else {

                        toRemoveTasks.add(task);
                        holder.checkBox.startAnimation(new CompleteTaskAnimatedCheckedCircle.AnimationCallbacks() {
                            @Override
                            public void animationPlaySound() {
                                if (wellerixPref.getCheckSoundEffect()) {
                                    playAudio();
                                }
                            }

                            @Override
                            public void animationComplete() {
                                toRemoveTasks.remove(task);
                                // The completion date is stamped on this object first. A task
                                // without a sync_id is fetched again by task_id and that fetched
                                // object is completed instead of this one.
                                task.completion_date = new Date();

                                if (task.sync_id == null) {

                                    TodoTask.completeTaskNow(TodoTask.todoTaskForTaskId(task.task_id));
                                } else {

                                    TodoTask.completeTaskNow(task);
                                }

                                // Reloading lets the host rebuild the results with the task's new
                                // state.
                                mCallback.reloadData();

                            }
                        }, true);
                    }


                }
            });

            // Any nonzero recurrence value shows the repeat icon.
            if (task.recurrence != 0) {
                holder.icon_repeat.setVisibility(View.VISIBLE);
            } else {
                holder.icon_repeat.setVisibility(View.GONE);
            }

            if (task.haveNotification()) {
                holder.icon_reminder.setVisibility(View.VISIBLE);
                holder.reminder_date.setVisibility(View.VISIBLE);


                // hourNotification is used when non-empty; otherwise hourNotification2 is taken as
                // seconds and multiplied by 1000 for Date, so 5400 becomes 5,400,000 ms, formatted
                // as h:mm a in the device time zone.
                if (task.hourNotification().length() > 0) {
                    holder.reminder_date.setText(", " + task.hourNotification());
                } else {

                    SimpleDateFormat formatter = new SimpleDateFormat("h:mm a", Locale.getDefault());

                    Long timeStamp = task.hourNotification2() * 1000L;
                    String r = formatter.format(new Date(timeStamp));


                    holder.reminder_date.setText(", " + r);

                }


            } else {
                holder.icon_reminder.setVisibility(View.GONE);
                holder.reminder_date.setVisibility(View.GONE);

            }

            // A positive comment_count shows the comment icon.
            if (task.comment_count > 0) {
                holder.comment_icon.setVisibility(View.VISIBLE);
            } else {
                holder.comment_icon.setVisibility(View.GONE);

            }

            // The indicator row is shown only if at least one of these seven views ended up
            // visible, so a task with none of them takes no extra height.
            if (holder.date.getVisibility() == View.VISIBLE
                    || holder.start_date.getVisibility() == View.VISIBLE
                    || holder.reminder_date.getVisibility() == View.VISIBLE
                    || holder.icon_reminder.getVisibility() == View.VISIBLE
                    || holder.icon_repeat.getVisibility() == View.VISIBLE
                    || holder.comment_icon.getVisibility() == View.VISIBLE
                    || holder.note_icon1.getVisibility() == View.VISIBLE) {
                holder.datesLayout.setVisibility(View.VISIBLE);
            } else {
                holder.datesLayout.setVisibility(View.GONE);
            }
        }

        //adding the mode manager to the viewholder
        mItemManger.bindView(holder.task, position);

    }

    /**
     * Binds one taskito row with the same swipe, delete and completion behavior as a task row,
     * minus edit, dates and the other indicators.
     */
    private void configureViewHolderTaskito(final ViewHolderTaskito holder, final int position) {
        final TodoTaskito taskito = (TodoTaskito) items.get(position);
        if (taskito != null) {
            holder.taskito.setShowMode(SwipeLayout.ShowMode.LayDown);
            holder.taskito.setSwipeEnabled(true);
            // The parent task, looked up by parent_id, supplies the list color; with no parent or
            // no list the checkbox is tinted grey.
            TodoTask task = TodoTask.todoTaskForTaskId(taskito.parent_id);

            PorterDuffColorFilter filter = null;
            if (task != null && task.list_id != null) {
                String listColor = TodoList.Companion.getList(task.list_id).getColor();
                filter = new PorterDuffColorFilter(ColorFactory.INSTANCE.parse(listColor), PorterDuff.Mode.SRC_IN);
            } else {
                filter = new PorterDuffColorFilter(Color.GRAY, PorterDuff.Mode.SRC_IN);
            }

            holder.taskito.setOnTouchListener(new OnSwipeTouchListener(mContext) {
                public void onSwipeLeft() {
                    super.onSwipeLeft();
                    closeAllExcept(holder.taskito);
                }
            });

            // The tap handler sits on the title here rather than on the swipe layout; it opens the
            // taskito when the row is closed and closes the row when it is open.
            holder.title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (holder.taskito.getOpenStatus() == SwipeLayout.Status.Close) {
                        closeItem(holder.getAdapterPosition());
                        mCallback.taskitoTouched(taskito);

                    } else {
                        holder.taskito.close(true);
                    }
                }
            });

            holder.title.setText(taskito.name);

            holder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeAllItems();
                    mCallback.deleteTaskito(taskito);

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Same delayed removal as for tasks: by the taskito object, then
                            // regroup so an emptied section loses its header.
                            items.remove(taskito);
                            items = groupItems(items);
                            notifyDataSetChanged();
                        }
                    }, 250);
                }
            });

            if (taskito.isComplete()) {
                holder.title.setTextColor(darkGrey);
            } else {
                holder.title.setTextColor(Color.BLACK);
            }


            // Drawn without animation so a bind only shows the current state.
            holder.checkBox.drawWithoutAnimation(taskito.isComplete());

            if (!taskito.isComplete()) {
                holder.checkBox.setColorFilter(filter);
            } else {
                holder.checkBox.clearColorFilter();
            }

            // Taskito rows hide the indicator that task rows show.
            holder.indicator.setVisibility(View.GONE);

            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (taskito.isComplete()) {
                        holder.checkBox.drawWithoutAnimation(false);

                        TodoTaskito.unCompleteTaskito(taskito);
                        TodoTaskito.hasTaskitosToSubmit();
                        mCallback.reloadData();

                        return;
                    }
                    if (holder.checkBox.isItemClicked()) {
                        holder.checkBox.cancelAnimation();

                        toRemoveTaskitos.remove(taskito);

                        // The row is refreshed by indexOf only while other taskitos are still
                        // pending; when none remain, a full reload takes its place.
                        if (toRemoveTaskitos.size() > 0)
                            notifyItemChanged(items.indexOf(taskito));
                        else {

                            mCallback.reloadData();
                        }

                    } else {

                        toRemoveTaskitos.add(taskito);
                        holder.checkBox.startAnimation(new CompleteTaskAnimatedCheckedCircle.AnimationCallbacks() {
                            @Override
                            public void animationPlaySound() {
                                if (wellerixPref.getCheckSoundEffect()) {
                                    playAudio();
                                }
                            }

                            @Override
                            public void animationComplete() {
                                toRemoveTaskitos.remove(taskito);

                                // The taskito object itself is completed, with no refetch as on
                                // the task path.
                                TodoTaskito.completeTaskitoNow(taskito);
                                TodoTaskito.hasTaskitosToSubmit();

                                mCallback.reloadData();
                            }
                        }, true);
                    }
                }
            });

            // The taskito is attached to the title view, so code holding only that view can read
            // it back with getTag.
            holder.title.setTag(taskito);
        }

        //adding the mode manager to the viewholder
        mItemManger.bindView(holder.taskito, position);
    }

    /**
     * Binds a tag row; a tap hands the Tag to tagTouched.
     */
    private void configureViewHolderTag(final ViewHolderTag holder, final int position) {
        final Tag tag = (Tag) items.get(position);
        if (tag != null) {
            // The names Any Tag and No tag, matched case-insensitively, are shown as localized
            // strings; other names appear as stored.
            if (tag.getName().equalsIgnoreCase("Any Tag")) {
                holder.tagName.setText(R.string.any_tag);
            } else if (tag.getName().equalsIgnoreCase("No tag")) {
                holder.tagName.setText(R.string.no_tag);
            } else {
                holder.tagName.setText(tag.getName());

            }
            // Every tag icon gets the same blue tint, fetched once in the constructor.
            holder.tagIcon.setColorFilter(blueTask);

            holder.tag.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCallback.tagTouched(tag);
                }
            });

        }
    }

    @Override
    public int getItemCount() {
        // The count includes header rows, since they are entries in items too.
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The class of the entry decides the type; anything that is not a task, taskito, tag or
        // String gets -1.
        if (items.get(position) instanceof TodoTask) {
            return TASK;
        } else if (items.get(position) instanceof TodoTaskito) {
            return TASKITO;
        } else if (items.get(position) instanceof Tag) {
            return TAG;
        } else if (items.get(position) instanceof String) {
            return HEADER;
        } else
            return -1;
    }

    /**
     * Replaces the whole list. groupItems clears and refills the list passed to it, so the
     * caller's _items is reordered with headers inserted before its content is copied into items.
     */
    public void addAll(ArrayList<Object> _items) {
        items.clear();

        _items = groupItems(_items);

        items.addAll(_items);
        notifyDataSetChanged();
    }

    /**
     * Buckets the entries by kind and refills the same list in section order: tags, plain tasks,
     * taskitos, projects, checklists, each led by a localized header and left out when empty. A
     * task counts as a project first, then a checklist, else plain. Entries of any other class,
     * including headers from an earlier grouping, are dropped, so a grouped list can be regrouped.
     * Example: [plain task A, tag T, project P] becomes [tags header, T, tasks header, A, projects
     * header, P].
     */
    private ArrayList<Object> groupItems(ArrayList<Object> items) {
        ArrayList<Tag> tags = new ArrayList<>();
        ArrayList<TodoTask> task = new ArrayList<>();
        ArrayList<TodoTask> checklist = new ArrayList<>();
        ArrayList<TodoTask> projects = new ArrayList<>();
        ArrayList<TodoTaskito> taskito = new ArrayList<>();

        for (Object item : items) {
            if (item instanceof Tag) {
                Tag tag = (Tag) item;

                tags.add(tag);

            } else if (item instanceof TodoTask) {
                TodoTask todo = (TodoTask) item;

                if (todo.isProject()) {
                    projects.add(todo);
                } else if (todo.isChecklist()) {
                    checklist.add(todo);
                } else {
                    task.add(todo);
                }
            } else if (item instanceof TodoTaskito) {
                TodoTaskito todo = (TodoTaskito) item;

                taskito.add(todo);
            }
        }

        // Clearing works only because every entry was copied into a bucket first; the same list
        // object is refilled and returned.
        items.clear();

        if (!tags.isEmpty()) {
            items.add(mContext.getString(R.string.action_tags));
            items.addAll(tags);
        }

        if (!task.isEmpty()) {
            items.add(mContext.getString(R.string.tasks));
            items.addAll(task);
        }

        if (!taskito.isEmpty()) {
            // This header joins the checklist string and the label_tems string with a space.
            items.add(mContext.getString(R.string.checklist) + " " + mContext.getString(R.string.label_tems));
            items.addAll(taskito);
        }

        if (!projects.isEmpty()) {
            items.add(mContext.getString(R.string.projects));
            items.addAll(projects);
        }

        if (!checklist.isEmpty()) {
            items.add(mContext.getString(R.string.checklist));
            items.addAll(checklist);
        }

        return items;
    }

    /**
     * return the layout resourceId which is a container for the contentView and sometimes the background
     * when you are swiping
     */
    @Override
    public int getSwipeLayoutResourceId(int position) {
        // Headers have no swipe layout; header_item_name is returned for them and for any other
        // type.
        if (items.get(position) instanceof TodoTask) {
            return R.id.swipe;
        } else if (items.get(position) instanceof TodoTaskito) {
            return R.id.taskito_container;
        } else if (items.get(position) instanceof Tag) {
            return R.id.tag_item_search;
        } else {
            return R.id.header_item_name;
        }
    }

    /**
     * Creates a fresh MediaPlayer for each sound at full volume on both channels; the completion
     * listener releases it once playback ends.
     */
    private void playAudio() {
        mPlayer = MediaPlayer.create(mContext, R.raw.complete_task_pop);
        mPlayer.setVolume(1.0f, 1.0f);
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release();
            }
        });
        mPlayer.start();
    }

    /**
     * Looks up the views of the taskito_item layout once, when the holder is created.
     */
    private class ViewHolderTaskito extends RecyclerView.ViewHolder {
        SwipeLayout taskito;
        ListIndicator indicator;
        CompleteTaskAnimatedCheckedCircle checkBox;
        TextView title;
        TextView delete;

        ViewHolderTaskito(View rowView) {
            super(rowView);

            taskito = (SwipeLayout) rowView.findViewById(R.id.taskito_container);
            indicator = (ListIndicator) rowView.findViewById(R.id.itemIndicator);
            checkBox = (CompleteTaskAnimatedCheckedCircle) rowView.findViewById(R.id.taskito_completion_checkbox);
            title = (TextView) rowView.findViewById(R.id.taskito_title);
            delete = (TextView) rowView.findViewById(R.id.delete_button);

        }
    }

    /**
     * Looks up the views of the tag_item_search layout once, when the holder is created.
     */
    private class ViewHolderTag extends RecyclerView.ViewHolder {
        LinearLayout tag;
        ImageView tagIcon;
        TextView tagName;

        ViewHolderTag(View rowView) {
            super(rowView);

            tag = (LinearLayout) rowView.findViewById(R.id.tag_item_search);
            tagIcon = (ImageView) rowView.findViewById(R.id.tag_item_icon);
            tagName = (TextView) rowView.findViewById(R.id.tag_item_name);
        }
    }

    /**
     * Holder for header rows and for unrecognized view types; header is the row's title view.
     */
    private class ViewHolderEmpty extends RecyclerView.ViewHolder {
        TextView header;

        ViewHolderEmpty(View rowView) {
            super(rowView);


            header = (TextView) rowView.findViewById(R.id.header_item_name);
        }
    }

    /**
     * Caches each view of the tasks_list_item layout that configureViewHolderTask sets, so binding
     * does not search the view tree again.
     */
    private class ViewHolderTask extends RecyclerView.ViewHolder {
        SwipeLayout task;
        CompleteTaskAnimatedCheckedCircle checkBox;
        ImageView icon;
        LinearLayout task_container;
        TextView title;
        TextView taskCount;
        TextView delete;
        TextView edit;
        ListIndicator indicator;
        TextView date;
        TextView start_date;
        ImageView favorite_star;
        ImageView priority_icon;
        MaterialLetterIcon mIcon;
        ImageView icon_repeat;
        ImageView icon_reminder;
        TextView reminder_date;
        ImageView comment_icon;
        ImageView note_icon1;
        ImageView contact_icon;
        TextView taskListName;
        LinearLayout datesLayout;

        ViewHolderTask(View rowView) {
            super(rowView);

            task = (SwipeLayout) rowView.findViewById(R.id.swipe);
            checkBox = (CompleteTaskAnimatedCheckedCircle) rowView.findViewById(R.id.task_completion_checkbox);
            task_container = (LinearLayout) rowView.findViewById(R.id.task_container_tl);
            title = (TextView) rowView.findViewById(R.id.task_title);
            taskCount = (TextView) rowView.findViewById(R.id.task_count);
            delete = (TextView) rowView.findViewById(R.id.delete_button);
            edit = (TextView) rowView.findViewById(R.id.edit_button);
            indicator = (ListIndicator) rowView.findViewById(R.id.indicator);
            date = (TextView) rowView.findViewById(R.id.task_due_date);
            start_date = (TextView) rowView.findViewById(R.id.task_start_date);
            favorite_star = (ImageView) rowView.findViewById(R.id.favorite_star);
            priority_icon = (ImageView) rowView.findViewById(R.id.priority_icon);
            icon = (ImageView) rowView.findViewById(R.id.icon);
            mIcon = (MaterialLetterIcon) rowView.findViewById(R.id.iconSomeone);
            icon_repeat = (ImageView) rowView.findViewById(R.id.repeat_icon1);
            icon_reminder = (ImageView) rowView.findViewById(R.id.reminder_icon1);
            reminder_date = (TextView) rowView.findViewById(R.id.reminder_date);
            comment_icon = (ImageView) rowView.findViewById(R.id.comment_icon);
            note_icon1 = (ImageView) rowView.findViewById(R.id.note_icon1);
            contact_icon = (ImageView) rowView.findViewById(R.id.contact_icon);
            taskListName = (TextView) rowView.findViewById(R.id.task_list_name);
            datesLayout = (LinearLayout) rowView.findViewById(R.id.datesLayout);
        }
    }

    /**
     * Search List Adapter Callbacks Interface
     */
    interface SearchAdapterCallbacks {
        /**
         * Called on a tap on a closed task row.
         */
        void taskTouched(TodoTask task);

        void taskitoTouched(TodoTaskito taskito);

        void tagTouched(Tag tag);

        /**
         * Called as soon as delete is tapped; the adapter removes the row from items itself 250 ms
         * later.
         */
        void deleteTask(TodoTask task);

        void deleteTaskito(TodoTaskito taskito);

        /**
         * Called after a task or taskito is completed or reopened, and when the last pending
         * completion animation is cancelled.
         */
        void reloadData();

        void taskEdit(TodoTask task);

    }

    class SearchViewHolder extends RecyclerView.ViewHolder {

        public SearchViewHolder(View itemView) {
            super(itemView);
        }
    }
}
