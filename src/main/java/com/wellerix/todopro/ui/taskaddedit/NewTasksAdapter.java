/*
 * Shows newly created tasks as swipeable rows, each with the task name and a due-date label, and
 * hands row, edit and delete taps to a callback supplied by the owning activity. New tasks go to
 * the top of an in-memory list. Existing rows can be reloaded from the store by position or
 * removed by position. Each holder keeps an isOpen flag, driven by its swipe layout, so row taps
 * are ignored while the action buttons are revealed, being dragged, or have just closed. The label
 * reads "today", "tomorrow" or "someday", or otherwise shows the formatted date; projects use
 * their project due date.
 */
package com.wellerix.todopro.ui.taskaddedit;

import android.os.Handler;
import android.text.method.ScrollingMovementMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.wellerix.todopro.R;
import com.wellerix.todopro.data.model.TodoTask;
import com.daimajia.swipe.SwipeLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

class NewTasksAdapter extends RecyclerView.Adapter<NewTasksAdapter.NewTaskHolder> {

    private TaskAddActivity activity;
    /**
     * Backing list for all rows. Index 0 is the most recently added task, because addTask inserts
     * at the front, and the positions given to updateTask, removeTask and the callback index into
     * this list.
     */
    private ArrayList<TodoTask> tasks = new ArrayList<>();
    /**
     * Formats as abbreviated weekday, abbreviated month, day without zero padding, and four-digit
     * year in the device locale. It is used only when the due date is neither today nor tomorrow.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("EEE MMM d, yyyy", Locale.getDefault());
    private NewTaskPressedCallback newTaskPressedCallback;

    NewTasksAdapter(TaskAddActivity activity, NewTaskPressedCallback newTaskPressedCallback) {
        this.activity    = activity;
        this.newTaskPressedCallback = newTaskPressedCallback;
    }

    /**
     * Null tasks are ignored. The insert notification at 0 is followed by a full refresh, so every
     * visible row rebinds and picks up its shifted position.
     */
    void addTask(TodoTask task){
        if(task != null){

            tasks.add(0, task);
            notifyItemInserted(0);
            super.notifyDataSetChanged();
        }
    }

    /**
     * Replaces the entry with a fresh copy loaded by task_id, so changes saved elsewhere appear in
     * the row. A task without an id keeps its old object but is still redrawn. An empty list does
     * nothing, and an out-of-range position throws IndexOutOfBoundsException from ArrayList.get.
     */
    public void updateTask(int position){
        if(tasks != null && tasks.size() > 0) {
            TodoTask task = tasks.get(position);
            if(task != null) {
                if (task.task_id != null) {
                    TodoTask task1 = TodoTask.todoTaskForTaskId(task.task_id);
                    tasks.set(position, task1);
                }
                super.notifyDataSetChanged();
            }
        }
    }

    /**
     * Deletes by index and redraws everything. On an empty list nothing happens; otherwise an
     * out-of-range position throws IndexOutOfBoundsException.
     */
    public void removeTask(int position){
        if(tasks != null && tasks.size() > 0) {
            tasks.remove(position);
            super.notifyDataSetChanged();
        }
    }

    @Override
    public NewTaskHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent is passed so the layout params resolve, but attachToRoot is false because
        // RecyclerView attaches the view itself.
        View view = activity.getLayoutInflater().inflate(R.layout.new_task_item, parent, false);
        return new NewTaskHolder(view);
    }
    @Override
    public void onBindViewHolder(final NewTaskHolder holder, int position) {
        final TodoTask task = tasks.get(position);

        if (task != null){
            holder.name.setText(task.name);

            // All three start at the current time, and tomorrow is moved one day ahead. Only YEAR
            // and DAY_OF_YEAR are compared, so the time of day is ignored. On the last day of a
            // year, tomorrow rolls to day 1 of the next year, so a due date on that day still
            // reads "tomorrow".
            Calendar today = Calendar.getInstance();
            Calendar dueCal = Calendar.getInstance();
            Calendar tomorrow = Calendar.getInstance();
            tomorrow.add(Calendar.DAY_OF_YEAR, 1);

            // A null date in the relevant field means no date was set, and the row shows the
            // "someday" string.
            if(task.isProject()){
                if(task.project_due_date ==null) {
                    holder.dueDate.setText(activity.getString(R.string.someday));
                }else {
                    dueCal.setTime(task.project_due_date);

                    if (today.get(Calendar.YEAR) == dueCal.get(Calendar.YEAR) && today.get(Calendar.DAY_OF_YEAR) == dueCal.get(Calendar.DAY_OF_YEAR)) {
                        holder.dueDate.setText(activity.getString(R.string.today));
                    } else if (tomorrow.get(Calendar.YEAR) == dueCal.get(Calendar.YEAR) && tomorrow.get(Calendar.DAY_OF_YEAR) == dueCal.get(Calendar.DAY_OF_YEAR)) {
                        holder.dueDate.setText(activity.getString(R.string.tomorrow));
                    }else {
                        holder.dueDate.setText(dateFormat.format(task.project_due_date));
                    }
                }
            }else {
                if(task.due_date ==null){
                    holder.dueDate.setText(activity.getString(R.string.someday));
                }else{
                    dueCal.setTime(task.due_date);

                    if (today.get(Calendar.YEAR) == dueCal.get(Calendar.YEAR) && today.get(Calendar.DAY_OF_YEAR) == dueCal.get(Calendar.DAY_OF_YEAR)) {
                        holder.dueDate.setText(activity.getString(R.string.today));
                    }else if(tomorrow.get(Calendar.YEAR) == dueCal.get(Calendar.YEAR) && tomorrow.get(Calendar.DAY_OF_YEAR) == dueCal.get(Calendar.DAY_OF_YEAR)){
                        holder.dueDate.setText(activity.getString(R.string.tomorrow));
                    }else{
                        holder.dueDate.setText(dateFormat.format(task.due_date));

                    }
                }
            }


            // Listeners are reassigned on every bind so they capture the task now in this holder.
            // getAdapterPosition is read at click time, so it reflects inserts made after binding;
            // it can be RecyclerView.NO_POSITION (-1) if the row is no longer in the adapter.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!holder.isOpen) {
                        newTaskPressedCallback.taskPressed(task, holder.getAdapterPosition());
                    }
                }
            });
            // The name handles touches itself for scrolling (see the holder constructor), so it
            // gets the same guarded handler as the row.
            holder.name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!holder.isOpen) {
                        newTaskPressedCallback.taskPressed(task, holder.getAdapterPosition());
                    }
                }
            });

            // Edit and delete are only reachable once the swipe has revealed them, so they skip
            // the isOpen check.
            holder.editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    newTaskPressedCallback.taskPressed(task, holder.getAdapterPosition());
                }
            });

            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    newTaskPressedCallback.deleteTask(task, holder.getAdapterPosition());
                }
            });

            // LayDown keeps the action buttons fixed underneath while the surface slides over
            // them.
            holder.swipeLayout.setShowMode(SwipeLayout.ShowMode.LayDown);
            // A listener is added once per holder, so recycled holders keep a single listener. It
            // only sets the flag on the same holder.
            if (!holder.swipeListenerAdded) {
            holder.swipeListenerAdded = true;
            // Every movement or opening event sets isOpen. Only onClose clears it, and only after
            // a delay.
            holder.swipeLayout.addSwipeListener(new SwipeLayout.SwipeListener() {
                @Override
                public void onHandRelease(final SwipeLayout swipeLayout, float xRelative, float yRelative) {


                }

                @Override
                public void onClose(SwipeLayout swipeLayout) {
                    // keep taps blocked briefly after closing so the close gesture doesn't trigger a press
                    Handler handler = new Handler();
                    // The Handler is created in a callback running on the UI thread and posts back
                    // to it. The 200 ms is the window during which taps stay blocked.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            holder.isOpen = false;
                        }
                    }, 200);
                }

                @Override
                public void onUpdate(SwipeLayout swipeLayout, int leftOffset, int topOffset) {
                    // Fires on each drag offset change, so even a partial drag that never fully
                    // opens still blocks taps.
                    holder.isOpen = true;
                }

                @Override
                public void onStartOpen(SwipeLayout swipeLayout) {
                    holder.isOpen = true;

                }

                @Override
                public void onOpen(SwipeLayout swipeLayout) {
                    holder.isOpen = true;
                }

                @Override
                public void onStartClose(SwipeLayout swipeLayout) {
                    holder.isOpen = true;

                }

            });
            }
        }
    }

    @Override
    public int getItemCount() {

        // Counts every entry, including null ones, which bind as blank rows.
        return tasks.size();
    }

    /**
     * Per-row state that survives recycling: isOpen gates taps, and swipeListenerAdded ensures the
     * swipe listener is attached only once.
     */
    class NewTaskHolder extends RecyclerView.ViewHolder{

        SwipeLayout swipeLayout;
        TextView name;
        TextView dueDate;
        Button deleteButton;
        Button editButton;
        /**
         * True from the first drag movement until 200 ms after the swipe closes; both row click
         * handlers check it.
         */
        boolean isOpen = false;
        boolean swipeListenerAdded = false;

        NewTaskHolder(View itemView) {
            super(itemView);
            swipeLayout = itemView.findViewById(R.id.parentSwipe);
            name    = itemView.findViewById(R.id.txt_name);
            dueDate = itemView.findViewById(R.id.txt_due_date);
            deleteButton = itemView.findViewById(R.id.delete_button);
            editButton = itemView.findViewById(R.id.edit_button);
            isOpen = false;
            // Stops the RecyclerView and swipe layout from taking over gestures that start on the
            // name, so the name can scroll its own text. Returning false lets the TextView still
            // process the event.
            name.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    return false;
                }
            });
            name.setMovementMethod(new ScrollingMovementMethod());
        }
    }

    /**
     * Implemented by the activity. taskPressed is used for both row taps and the edit button, and
     * deleteTask for the delete button. Each receives the bound task and its adapter position at
     * click time.
     */
    interface NewTaskPressedCallback {

        void taskPressed(TodoTask task, int position);
        void deleteTask(TodoTask task, int position);
    }
}
