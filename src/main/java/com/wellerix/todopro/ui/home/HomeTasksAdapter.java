package com.wellerix.todopro.ui.home;

import android.content.ClipData;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.GestureDetector;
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
import androidx.recyclerview.widget.RecyclerView;

import com.wellerix.todopro.R;
import com.wellerix.todopro.TodoWidget;
import com.wellerix.todopro.data.model.TodoList;
import com.wellerix.todopro.data.model.TodoTask;
import com.wellerix.todopro.data.model.TodoTaskList;
import com.wellerix.todopro.data.model.TodoTaskListWrapper;
import com.wellerix.todopro.data.model.User;
import com.wellerix.todopro.data.remote.WebService;
import com.wellerix.todopro.ui.tasks.DatesFilterBean;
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
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The swipe library's item manager (mItemManger) tracks which rows are open by position, using the
 * SwipeLayout id returned from getSwipeLayoutResourceId.
 */
public class HomeTasksAdapter extends RecyclerSwipeAdapter<HomeTasksAdapter.ViewHolder> {

  /**
   * Both formatters use the device's default locale. This one is for day-only due and start dates,
   * and the next one adds a time for completion dates and project summary dates.
   */
  private final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEE MMM d", Locale.getDefault());
  private final SimpleDateFormat simpleDateTimeFormat = new SimpleDateFormat("EEE MMM d, h:mm a", Locale.getDefault());
  private final Context          context;
  /**
   * Resolved once in the constructor so binding does not look up the color resources for every
   * row.
   */
  private final int              darkGrey;
  private final int              lightBlue;
  private final HomeTasksFragment fragment;
  private TodoTaskListWrapper origin = null;
  private ArrayList<TodoTask> arrayListTasks = new ArrayList<>();
  /**
   * Tasks selected in edit mode. The adapter passes this list object itself to
   * fragment.tasksSelected, and setEditing and setEditing2 empty it.
   */
  private ArrayList<TodoTask> selectedTasks= new ArrayList<>();
  /**
   * Tasks whose completion animation is still running. While it is non-empty, list reloads after a
   * completion are held back.
   */
  private ArrayList<TodoTask> toRemove = new ArrayList<>();
  private ArrayList<TodoTask> filteredWithTag= new ArrayList<>();
  private TodoTaskList items = new TodoTaskList();
  private int completedTaskPosition = 0;
  private boolean editing = false;
  /**
   * Computed once when the adapter is built, so an expiry that passes while the adapter is alive
   * is not noticed until a new adapter is made.
   */
  private boolean expiredApp = false;
  private boolean isDetail = false;
  private  boolean showMessageUpdate= false;
  private boolean showCompletedToday = true;
  private boolean hasCompletedTasks = false;
  /**
   * Set by reloadData2 and never cleared here. Once true, every later reload goes through
   * reloadData2 with the stored dateFiltered.
   */
  boolean withFilter=false;
  /**
   * Armed on a finger-down in the calendar drag path and cleared on up, cancel or scroll. The
   * delayed drag start only fires while it is still true.
   */
  private boolean exit1= false;
  boolean goneFlag = false;
  /**
   * The fragment itself, assigned in the constructor.
   */
  private OnStartDragListener onStartDragListener;
  private float  selColor;
  /**
   * Non-recurring tasks completed since the last snackbar dismissal that cleared this list. The
   * undo action un-completes every entry.
   */
  public  ArrayList<TodoTask> completedList =new  ArrayList<>();
  /**
   * The most recent undo snackbar. It is dismissed before a new one is shown so only one is
   * visible at a time.
   */
  Snackbar snackbar;
  private View view;
  /**
   * Shared by every bind of a project or checklist row and overwritten each time. Only the current
   * bind reads it.
   */
  TodoTask[] subtasks;
  private WellerixPref wellerixPref;
  private MediaPlayer mPlayer                   = null;
  static final int MIN_DISTANCE=150;
  private float x1,x2;
  private ViewGroup parent;
  private int targetTaskPosition;
  /**
   * The last filter given to reloadData2. It is replayed on every later reload while withFilter is
   * true.
   */
  private ArrayList<DatesFilterBean> dateFiltered;

  // Constructors
  HomeTasksAdapter(Context context, ArrayList<TodoTask> arrayListTasks, HomeTasksFragment fragment) {
    this.context = context;
    this.fragment = fragment;
    // The caller's list is kept as given. getItemCount and onBindViewHolder read it directly, so
    // the caller's changes appear after the next notify.
    this.arrayListTasks = arrayListTasks;
    darkGrey = ContextCompat.getColor(context, R.color.darkGrey);
    lightBlue = ContextCompat.getColor(context, R.color.light_blue);
    // The assignment compiles only because the fragment type implements OnStartDragListener, so
    // the indicator touch handler always reaches the fragment.
    onStartDragListener = fragment;
    expiredApp = isExpired();
    wellerixPref = new WellerixPref(context);

  }



  // Editing
  void setEditing(boolean editing) {
    this.editing = editing;
    this.reloadData();
    selectedTasks.clear();
  }

  /**
   * Same as setEditing, except the rows are refreshed through the filtered reload path, which also
   * stores the filter for later reloads.
   */
  void setEditing2(boolean editing,ArrayList<DatesFilterBean> dateFiltered) {
    this.editing = editing;
    this.reloadData2(dateFiltered);
    selectedTasks.clear();
  }

  boolean isInEditMode() {
    return editing;
  }

  /**
   * Only records the filter and the filtered state before notifying. The rows themselves still
   * come from arrayListTasks, which the caller fills.
   */
  public void reloadData2(ArrayList<DatesFilterBean> dateRet) {
withFilter = true;
this.dateFiltered = dateRet;
    notifyDataSetChanged();
  }
  public void reloadDays(){

  }

  /**
   * Only notifies. It leaves withFilter as it is, so after a filtered reload the callers inside
   * this adapter keep choosing reloadData2.
   */
  public void reloadData() {

    notifyDataSetChanged();
  }

  /**
   * viewType is the layout resource id returned by getItemViewType, so it can be inflated
   * directly. The view and parent fields are overwritten each time a holder is created.
   */
  @Override
  public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    view = LayoutInflater.from(context).inflate(viewType, parent, false);
    this.parent = parent;
    return new ViewHolder(view);
  }


  /**
   * Rebuilds every visible part of the row on each bind, because recycled holders still carry the
   * previous task's visibility, colors and listeners. A null entry skips everything except the
   * swipe manager binding at the end.
   */
  @Override
  public void onBindViewHolder(final ViewHolder holder, final int position) {
    final TodoTask task = this.arrayListTasks.get(position);

    if (task != null) {

      // Shows the task layout, hides the group layout and looks up the child views again, so the
      // holder fields point at the task views before they are used below.
      holder.loadTask();

      if (isDetail && task.isComplete()) {

        hasCompletedTasks = true;
      }

      TodoList list = null;

      // A task without a list is moved to the unfiled list
      if (task.list_id == null) {

        // The fixed unfiled list id is written onto the task and then saved by the next call, so
        // the task keeps this list even outside the adapter.
        task.list_id = "9F6338F5-94C7-4B04-8E24-8F829UNFILED";
        list = TodoList.Companion.getList("9F6338F5-94C7-4B04-8E24-8F829UNFILED");

        TodoTask.updateTask(task, false);
      }  else {
        try {
              list = TodoList.Companion.getList(task.list_id);

        }catch (Exception e){
          e.printStackTrace();
          list = new TodoList();

        }

      }

      // The list color is turned into a SRC_IN filter that tints the checkbox drawable, giving
      // open tasks a checkbox in their list's color.
      int colorNew = ColorFactory.INSTANCE.parse(list.getColor());
      PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(colorNew, PorterDuff.Mode.SRC_IN);

selColor = wellerixPref.getScolor();

      // With LayDown, the edit and delete buttons stay fixed underneath while the row surface
      // slides away.
      holder.task.setShowMode(SwipeLayout.ShowMode.LayDown);


      // Swiping is turned off in edit mode, so a horizontal gesture cannot reveal the edit and
      // delete buttons while tasks are being selected.
      if (editing) {

        holder.task.setSwipeEnabled(false);
      } else {

        holder.task.setSwipeEnabled(true);
      }

      holder.taskListName.setVisibility(View.GONE);

      Handler handler = new Handler();
      final Runnable mLongPressed = new Runnable() {
        public void run() {
          goneFlag = true;
          if (editing){
holder.checkBox.performClick();

          }
        }
      };

      // Distinguishes a confirmed single tap from a double tap, so a double tap does not also open
      // the task.
      final GestureDetector detector = new GestureDetector(context, new
          GestureTap(context, task, holder));

      if (editing) {

        holder.task.setOnTouchListener(new OnSwipeTouchListener(context) {
          private long startClickTime;


          @Override
          public void onSwipeLeft() {

            super.onSwipeLeft();

            closeAllExcept(holder.task);
          }

          @Override
          public boolean onTouch(final View view, MotionEvent motionEvent) {

            // With the calendar open, holding selected tasks for a second starts dragging them
            if (editing && wellerixPref.getCalendarOpen() && selectedTasks.size() > 0) {
              if (motionEvent.getActionMasked() == MotionEvent.ACTION_DOWN) {
                Log.i("Tag", "");
              } else if (motionEvent.getActionMasked() == MotionEvent.ACTION_UP ||
                  motionEvent.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                Log.e("Tag", "Scroll 1");
                exit1 = false;

              }


              // A finger-down arms exit1 and schedules the drag for 1000 ms later. Lifting,
              // cancelling or scrolling before then clears exit1, so the scheduled drag does
              // nothing.
              if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                exit1 = true;
                startClickTime = System.currentTimeMillis();
                new Handler().postDelayed(new Runnable() {
                  @Override
                  public void run() {

                    // The drag carries an empty label and empty text. The shadow builder receives
                    // the selection count and the saved selection color.
                    ClipData clipData = ClipData.newPlainText("", "");
                    if (exit1) {

                      int size = selectedTasks.size();

                      String mess = "";
                      // The label follows the count, for example 1 gives "1 Task" and 3 gives "3
                      // Tasks".
                      if (size == 1) {
                        mess = size + " Task";
                      } else {
                        mess = size + " Tasks";
                      }

                      MyDragShadowBuilder2 myDragShadowBuilder2 = new MyDragShadowBuilder2(view, wellerixPref.getScolor(), mess);
                      view.startDrag(clipData, myDragShadowBuilder2, null, 0);
                    }


                  }
                }, 1000);
                // Consuming the finger-down is what makes Android send the following move and up
                // events of this gesture to this listener.
                return true;
              } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                long clickDuration = System.currentTimeMillis() - startClickTime;

                if (clickDuration < ViewConfiguration.getTapTimeout()) {
                  Log.e("Tag", "NO Scroll");
                } else {
                  exit1 = false;
                  Log.e("Tag", "Scroll");

                }
                Log.i("Tag", "");
                return false;
              } else if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                Log.i("Tag", "");
                handler.removeCallbacks(mLongPressed);
                return false;
              } else if (motionEvent.getAction() == MotionEvent.ACTION_SCROLL) {
                Log.e("Tag", "Scroll");
                exit1 = false;
                handler.removeCallbacks(mLongPressed);
              } else return false;


            } else {
              // Outside the calendar drag case, every event goes to the gesture detector and is
              // consumed, so GestureTap decides between single and double taps.
              detector.onTouchEvent(motionEvent);

              return true;
            }
            return false;
          }


          // The position is read before closing items. Selection is checked after the fragment
          // callback, so the pressed task becomes the first selected one only if that callback
          // switched edit mode on.
          @Override
          public void onLongClick() {
            final int adapterPosition = holder.getAdapterPosition();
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
      } else {

      holder.task.setOnTouchListener(new
                                         OnSwipeTouchListener(context) {

                                           // Closes every other open row, so at most one row shows
                                           // its edit and delete buttons.
                                           @Override
                                           public void onSwipeLeft() {

                                             super.onSwipeLeft();

                                             closeAllExcept(holder.task);
                                           }

                                           // In edit mode a tap acts as a checkbox click, toggling
                                           // selection. Otherwise a closed row opens the task and
                                           // an open row is only closed.
                                           @Override
                                           public void onClick() {
                                             super.onClick();
                                         if (HomeTasksAdapter.this.editing) {

                                           holder.checkBox.performClick();

                                         } else {

                                           if (holder.task.getOpenStatus() == SwipeLayout.Status.Close) {
                                             closeItem(holder.getAdapterPosition());
                                             // true marks this as coming from a row tap. The edit
                                             // button passes false for the same task.
                                             HomeTasksAdapter.this.fragment.taskTouched(task, true);

                                           } else {

                                             holder.task.close(true);

                                           }
                                         }
                                           }

                                           // In edit mode the long press goes to
                                           // fragment.onItemLongClicked with the position captured
                                           // when this row was bound.
                                           @Override
                                           public void onLongClick() {

                                             final int adapterPosition = holder.getAdapterPosition();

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

      // All open rows are closed first, and the delete and reload run 250 ms later, giving the
      // swipe layouts time to close before the list changes.
      holder.delete.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {

          HomeTasksAdapter.this.closeAllItems();
          new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
              HomeTasksAdapter.this.fragment.deleteTask(task);
              if (withFilter){
                fragment.reloadData2(dateFiltered);
              } else {
                fragment.reloadData();
              }
            }
          }, 250);

        }
      });

      // Opens the same task as a row tap, but passes fromTap as false.
      holder.edit.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View view) {
          HomeTasksAdapter.this.closeAllItems();
          HomeTasksAdapter.this.fragment.taskTouched(task,false);
        }
      });

      // A null note and an empty note both hide the note icon.
      if (task.note != null && task.note.length() > 0) {

        holder.note_icon1.setVisibility(View.VISIBLE);

      } else {

        holder.note_icon1.setVisibility(View.GONE);
      }


      // task.name is only read when the subscription is expired. In that state completed tasks are
      // drawn in light grey, and a task named "expired" has its title and container hidden.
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
        // Completed tasks get the same grey on all date, label and title texts, so a recycled row
        // does not keep the blue or red of an open task.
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


      // The icon depends on task_type and, for some types, on substrings of type_data. Types 2, 5
      // and 6 always show an icon, while types 1 and 7 show one only when type_data is set.
      if (task.task_type == TodoTask.TASK_TYPE_CALL) {

        holder.contact_icon.setVisibility(View.VISIBLE);
        if (task.type_data.contains("other:")) {
          holder.contact_icon.setImageResource(R.drawable.iv_type_phone);
        } else {
          holder.contact_icon.setImageResource(R.drawable.iv_type_contact);
        }

      } else if (task.task_type == TodoTask.TASK_TYPE_URL) {
        holder.contact_icon.setVisibility(View.VISIBLE);
        holder.contact_icon.setImageResource(R.drawable.iv_type_url);

      } else if (task.task_type == TodoTask.TASK_TYPE_VISIT) {
        holder.contact_icon.setVisibility(View.VISIBLE);
        holder.contact_icon.setImageResource(R.drawable.iv_type_location);

      } else if (task.task_type == TodoTask.TASK_TYPE_PROJECT || task.task_type == TodoTask.TASK_TYPE_CHECKLIST) {

        // The substring checks run in order and the first match wins. For example, type_data
        // holding both "other:" and "url" gets the phone icon, while "Checklist" or "Project"
        // hides the icon.
        if (task.type_data != null) {

          holder.contact_icon.setVisibility(View.VISIBLE);

          if (task.type_data != null && task.type_data.contains("other:")) {
            holder.contact_icon.setImageResource(R.drawable.iv_type_phone);

          } else if (task.type_data != null && task.type_data.contains("url")) {
            holder.contact_icon.setImageResource(R.drawable.iv_type_url);

          } else if (task.type_data != null && task.type_data.contains("location")) {
            holder.contact_icon.setImageResource(R.drawable.iv_type_location);

          } else if (task.type_data != null && task.type_data.contains("Checklist")) {
            holder.contact_icon.setVisibility(View.GONE);
          } else if (task.type_data != null && task.type_data.contains("Project")) {
            holder.contact_icon.setVisibility(View.GONE);
          } else {
            holder.contact_icon.setImageResource(R.drawable.iv_type_contact);
          }

        } else {

          holder.contact_icon.setVisibility(View.GONE);

        }

      } else {

        holder.contact_icon.setVisibility(View.GONE);
      }

      // Tapping the type icon hands the task to fragment.actionTouched, whatever icon is shown.
      holder.contact_icon.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          HomeTasksAdapter.this.fragment.actionTouched(task);

        }
      });
      // Shows the assignee as a grey circle with up to two white initials. If the lookup returns
      // null or empty, the icon is hidden.
      if (task.assigned_user_id != null) {
        String userLetter = User.Companion.usersForList(task.assigned_user_id);
        if (userLetter != null && !userLetter.isEmpty()) {
          holder.mIcon.setInitialsNumber(2);
          holder.mIcon.setLetterSize(14);

          holder.mIcon.setShapeColor(Color.parseColor("#aaaaaa"));
          holder.mIcon.setLetterColor(Color.WHITE);
          holder.mIcon.setLetter(userLetter);
          holder.mIcon.setInitials(true);
          holder.mIcon.setVisibility(View.VISIBLE);
          holder.mIcon.setShapeType(MaterialLetterIcon.Shape.CIRCLE);
        } else {
          holder.mIcon.setVisibility(View.GONE);
        }
      } else {
        holder.mIcon.setVisibility(View.GONE);
      }


      // Fill number of elements
      if (task.task_type != TodoTask.TASK_TYPE_CHECKLIST && task.task_type != TodoTask.TASK_TYPE_PROJECT) {

        // The child count appears only for task types 1 and 7.
        holder.taskCount.setVisibility(View.GONE);
      } else {
        holder.taskCount.setVisibility(View.VISIBLE);
        holder.taskCount.setText(String.valueOf(task.child_count));

      }

      Calendar cal = Calendar.getInstance();
      cal.set(Calendar.HOUR_OF_DAY, 0);
      cal.set(Calendar.MINUTE, 0);
      cal.set(Calendar.SECOND, 0);
      cal.add(Calendar.DAY_OF_YEAR, -14);
      Date two_weeks_ago = cal.getTime();

      // Sets the base text colors. A completed task gets darkGrey or light grey, and an open task
      // gets a black title and a red due date when overdue, light blue otherwise.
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
// This block runs last for completed tasks, so its grey overrides whatever the expired and
// non-expired branches just set.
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
        holder.title.setTextColor(Color.BLACK);
        boolean overdue = task.isOverdue();
        holder.lbl_due_date.setTextColor(overdue ? Color.RED : lightBlue);
        holder.date.setTextColor(overdue ? Color.RED : lightBlue);

      }

      ///////// dates here ///////

      if (task.completion_date != null) {

        // A completion date wins over the due and start dates and is shown with its time, for
        // example "Mon Jan 6, 3:15 PM".
        holder.date.setText(simpleDateTimeFormat.format(task.completion_date));
        holder.date.setVisibility(View.VISIBLE);

      } else if ((!task.isProject() && task.due_date != null) || (task.isProject() && task.project_due_date != null)) {

        if (task.isProject()) {

          holder.date.setText(simpleDateFormat.format(task.project_due_date));
          holder.date.setVisibility(View.VISIBLE);
          holder.lbl_due_date.setVisibility(View.VISIBLE);

        } else {
          // A non-project shows its due date without a label. Its start date further down gets a
          // trailing dash, so start Jan 6 and due Jan 10 show "Mon Jan 6-" and "Fri Jan 10".
          holder.date.setText(simpleDateFormat.format(task.due_date));
          holder.date.setVisibility(View.VISIBLE);
          holder.lbl_due_date.setVisibility(View.GONE);
        }
        if ((!task.isProject() && task.start_date != null) || (task.isProject() && task.project_start_date != null)) {
          // Projects use project_start_date and project_due_date and show both labels.
          // Non-projects hide the labels.
          if (task.isProject()) {

            holder.start_date.setText(simpleDateFormat.format(task.project_start_date));
            holder.start_date.setVisibility(View.VISIBLE);
            holder.lbl_start_date.setVisibility(View.VISIBLE);

          } else {
            holder.start_date.setText(simpleDateFormat.format(task.start_date) + "-");
            holder.start_date.setVisibility(View.VISIBLE);
            holder.lbl_start_date.setVisibility(View.GONE);
          }
        } else {
          holder.start_date.setVisibility(View.GONE);
          holder.lbl_start_date.setVisibility(View.GONE);
        }
      } else {

        // A project without a due date keeps its date fields and labels visible, because the
        // subtask summary below may still fill them.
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
          // The texts are emptied as well as hidden, so a recycled view does not carry the
          // previous task's dates.
          holder.start_date.setText("");
          holder.date.setText("");
        }

      }

      if (task.isComplete() && expiredApp) {

        holder.checkBox.setVisibility(View.VISIBLE);

      } else if (task.isComplete() && expiredApp && task.name.equals("expired")) {
        holder.checkBox.setVisibility(View.GONE);

      } else holder.checkBox.setVisibility(View.VISIBLE);


      // In edit mode the checkbox shows selection rather than completion. Selected rows get the
      // multiselect drawable without tint, and unselected rows get check_expired if completed or
      // the list-tinted checkmark if open. setChecked records the state that the click listener
      // reads.
      if (editing) {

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

            holder.checkBox.setColorFilter(colorFilter);
            holder.checkBox.setImageResource(R.drawable.ic_checkmark_edited);
            holder.checkBox.setChecked(false);
          }
        }
        // The indicator is hidden in both modes. Its touch handler below is still attached in
        // normal mode.
        holder.indicator.setVisibility(View.GONE);

      } else {

        // Draws the completion state without animation so a rebind does not replay it. Only open
        // tasks get the list-color tint.
        if (task.isComplete()) {

          holder.checkBox.clearColorFilter();

          holder.checkBox.drawWithoutAnimation(task.isComplete());

        } else {

          holder.checkBox.drawWithoutAnimation(task.isComplete());
          holder.checkBox.setColorFilter(colorFilter);
        }

        holder.indicator.setVisibility(View.GONE);
        holder.indicator.setOnTouchListener(new View.OnTouchListener() {
          @Override
          public boolean onTouch(View view, MotionEvent motionEvent) {
            Log.d("debug", "action: " + motionEvent.getAction());
            // Every touch on the indicator asks the fragment to start a swipe. Returning false
            // lets the event keep travelling.
            onStartDragListener.onStartSwipe(holder);
            return false;
          }
        });
      }

      // Projects and checklists read their star and priority from the project_ fields and load
      // their subtasks for the progress bar.
      if (task.isProject() || task.isChecklist()) {
        subtasks = TodoTask.subTasksArrayForParentTaskID(task.task_id, true, 0, false);

        holder.favorite_star.setVisibility(task.project_starred ? View.VISIBLE : View.GONE);

        holder.progress_layout.setVisibility(View.VISIBLE);


        // Priority 1, 2 and 3 show the low, medium and high icons, and 0 hides it. Any other value
        // leaves the icon as the previous bind set it.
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

        if (subtasks != null && subtasks.length > 0) {

          int progressPercent = 0;
          int subTaskCompletedCount = 0;
          for (int i = 0; i < subtasks.length; i++) {
            if (subtasks[i].isComplete()) {
              subTaskCompletedCount++;
            }

          }

          // Integer division rounds down, so 2 of 3 done gives 200 / 3 = 66 and shows "66 %". When
          // there are no subtasks the progress bar is hidden, so this division never runs with a
          // length of zero.
          progressPercent = (subTaskCompletedCount * 100) / subtasks.length;
          holder.count.setText(progressPercent + " %");
          holder.progress.setProgress(progressPercent);

        } else {

          holder.progress_layout.setVisibility(View.GONE);
        }

        List<Date> StartDates = new ArrayList<>();
        List<Date> DueDates = new ArrayList<>();

        // The project's own dates go in first, and the dates of open subtasks are added after
        // them. Only the minimum is used, so the order of the lists does not matter.
        if (task.isProject()) {
          if (task.project_start_date != null)
            StartDates.add(0, task.project_start_date);
          if (task.project_due_date != null)
            DueDates.add(0, task.project_due_date);


          // A project shows the earliest start and due dates of its open subtasks
          if (subtasks != null && subtasks.length > 0) {
            for (int i = 0; i < subtasks.length; i++) {
              try {
                TodoTask taskNew = subtasks[i];

                if (!taskNew.isComplete()) {

                  if (taskNew.start_date != null)
                    StartDates.add(taskNew.start_date);
                  if (taskNew.due_date != null)
                    DueDates.add(taskNew.due_date);
                }

              } catch (Exception e) {
                e.printStackTrace();

              }

            }
            // Stream min needs API 24. On older devices the project's own dates set earlier stay
            // on screen.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
              if (StartDates.size() > 0) {
                // For example, a project due Mar 10 with an open subtask due Mar 5 shows Mar 5,
                // formatted with its time.
                Date sd2 = StartDates.stream().min(Date::compareTo).get();

                holder.lbl_start_date.setVisibility(View.VISIBLE);
                holder.start_date.setVisibility(View.VISIBLE);
                holder.start_date.setText(simpleDateTimeFormat.format(sd2));


              } else {
                holder.lbl_start_date.setVisibility(View.GONE);
                holder.start_date.setVisibility(View.GONE);

              }

              if (DueDates.size() > 0) {

                Date dd2 = DueDates.stream().min(Date::compareTo).get();
                holder.lbl_due_date.setVisibility(View.VISIBLE);
                holder.date.setText(simpleDateTimeFormat.format(dd2));


              } else {
                holder.lbl_due_date.setVisibility(View.GONE);
                holder.date.setVisibility(View.GONE);
              }

            }

          }
        }


      } else {

        // Plain tasks use the starred and priority fields, and never show a progress bar.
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
        public void onClick(View view) {

          // In edit mode isChecked holds the row's current selection, so a click flips it. Each
          // change restores the matching drawable and reports the updated list to the fragment.
          if (editing) {

            if (holder.checkBox.isChecked()) {

              if (task.isComplete()) {

                holder.checkBox.setImageResource(R.drawable.check_expired);
              } else {
                holder.checkBox.setColorFilter(colorFilter);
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
            // A completed task is un-completed at once, with no animation or undo. The list
            // reloads and the home widget is told to refresh.
            if (task.isComplete()) {

              holder.checkBox.drawWithoutAnimation(false);
              TodoTask.unCompleteTask(task);
              if (!withFilter){
                reloadData();}
              else{
                HomeTasksAdapter.this.reloadData2(dateFiltered);
              }
              TodoWidget.sendRefreshBroadcast(context);

            } else {
              // If isItemClicked reports true, the running completion animation is cancelled and
              // the task is dropped from toRemove.
              if (holder.checkBox.isItemClicked()) {

                holder.checkBox.cancelAnimation();
                toRemove.remove(task);
                notifyDataSetChanged();

                // The reload waits until no completion animations are pending, so the list is not
                // rebuilt while other rows are still animating.
                if (toRemove.size() > 0) {
                  Log.i("Tag", "");
                } else {
                  if (!withFilter) {
                    reloadData();
                  } else {
                    HomeTasksAdapter.this.reloadData2(dateFiltered);
                  }
                }
              } else {

                // The task enters toRemove before the animation starts, so a reload triggered by
                // another row's finished animation is held back until this one ends.
                toRemove.add(task);
                holder.checkBox.startAnimation(new CompleteTaskAnimatedCheckedCircle.AnimationCallbacks() {

                  @Override
                  public void animationComplete() {
                    toRemove.remove(task);

                    // The completion date is set on the bound object so the row can show it right
                    // away, before the stored task is updated.
                    task.completion_date = new Date();

                    // Recurrence 0 and 9 are the same values that hide the repeat icon further
                    // down. Only such tasks are added to completedList, so the undo snackbar
                    // counts only them.
                    if (task.recurrence == 9 || task.recurrence == 0) {
                      completedList.add(task);
                    }

                    TodoWidget.sendRefreshBroadcast(HomeTasksAdapter.this.context);

                    // Without a sync_id the task is read again by task_id, and that copy is what
                    // gets completed in storage.
                    if (task.sync_id == null) {

                      TodoTask TaskNew = TodoTask.todoTaskForTaskId(task.task_id);
                      TodoTask.completeTaskNow(TaskNew);

                    } else {
                      TodoTask.completeTaskNow(task);

                    }

                    notifyDataSetChanged();

                    if (toRemove.size() > 0) {
                      Log.i("Tag", "");

                    } else {
                      if (!withFilter){
                        reloadData();}
                      else{
                        reloadData2(dateFiltered);
                      }

                    }
                    // The count adds up across completions. Two tasks finished in a row show "2
                    // Completed" on a fresh snackbar that replaces the first.
                    if (completedList.size() > 0) {

                      if (snackbar != null && snackbar.isShown()) {
                        snackbar.dismiss();
                      }

                      showSnackBarAlert(completedList.size() + " Completed");

                    }

                  }

                  @Override
                  public void animationPlaySound() {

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


      // Stores the bound task on the swipe layout so code holding only the view can get the task
      // back.
      holder.task.setTag(task);
      // Recurrence values other than 0 and 9 show the repeat icon.
      if (task.recurrence != 9 && task.recurrence != 0) {

        holder.icon_repeat.setVisibility(View.VISIBLE);

      } else holder.icon_repeat.setVisibility(View.GONE);


      if (task.haveNotification()) {

        holder.icon_reminder.setVisibility(View.VISIBLE);
        holder.reminder_date.setVisibility(View.VISIBLE);

        // If hourNotification returns text it is used as is. Otherwise hourNotification2 is taken
        // as seconds and multiplied by 1000, so 3600 becomes 3,600,000 ms, formatted as a local
        // time. The leading ", " lets the reminder time follow the date text.
        if (task.hourNotification().length() > 0) {
          holder.reminder_date.setText(", " + task.hourNotification());
        } else {
          SimpleDateFormat sdf = new SimpleDateFormat("h:mm a");
          Long timeStampLong = task.hourNotification2() * 1000L;
          String date1 = sdf.format(new Date(timeStampLong));
          holder.reminder_date.setText(", " + date1);
        }
      } else {
        holder.icon_reminder.setVisibility(View.GONE);
        holder.reminder_date.setVisibility(View.GONE);
      }


      if (task.comment_count > 0) {

        holder.comment_icon.setVisibility(View.VISIBLE);

      } else holder.comment_icon.setVisibility(View.GONE);

      // The metadata row is hidden when none of its pieces are visible, so a task with no dates or
      // icons takes up only its title line.
      if (holder.date.getVisibility() == View.VISIBLE
          || holder.start_date.getVisibility() == View.VISIBLE
          || holder.reminder_date.getVisibility() == View.VISIBLE
          || holder.icon_reminder.getVisibility() == View.VISIBLE
          || holder.icon_repeat.getVisibility() == View.VISIBLE
          || holder.comment_icon.getVisibility() == View.VISIBLE || holder.note_icon1.getVisibility() == View.VISIBLE
          || holder.priority_icon.getVisibility() == View.VISIBLE
          || holder.favorite_star.getVisibility() == View.VISIBLE) {
        holder.datesLayout.setVisibility(View.VISIBLE);
      } else {
        holder.datesLayout.setVisibility(View.GONE);
      }

    }

    // This runs for every position, null tasks included, so the swipe library keeps its open or
    // closed state in step with the positions.
    mItemManger.bindView(holder.task, position);

  }

  /**
   * Nothing is shown when the fragment has no view. The text goes through Html.fromHtml, so markup
   * in it is rendered.
   */
  public void showSnackBarAlert(String text) {

    if (fragment != null && fragment.getView() != null) {

      snackbar = Snackbar.make(fragment.getView(), Html.fromHtml(text), Snackbar.LENGTH_INDEFINITE);
      snackbar.setAction(context.getString(R.string.undo), new View.OnClickListener() {
        @Override
        public void onClick(View v) {

          // Undo un-completes every task gathered since the list was last cleared, not only the
          // one that triggered this snackbar.
          for (int i = 0; i < completedList.size(); i++) {
            TodoTask.unCompleteTask(completedList.get(i));
          }

          if (!withFilter) {
            reloadData();

          } else {
            reloadData2(dateFiltered);
          }
          TodoWidget.sendRefreshBroadcast(context);
          snackbar.dismiss();


        }
      });

      snackbar.setActionTextColor(Color.parseColor("#9FDEFF"));

      // Timeout, action and swipe dismissals start a new completedList. A manual dismiss, such as
      // the one before showing a replacement snackbar, keeps it, which is how the count adds up.
      snackbar.addCallback(new Snackbar.Callback() {

        @Override
        public void onDismissed(Snackbar snackbar, int event) {
          // Snackbar dismissed

          if (event == DISMISS_EVENT_TIMEOUT || event == DISMISS_EVENT_ACTION || event == DISMISS_EVENT_SWIPE) {
            completedList = new ArrayList<>();
          }
        }

        @Override
        public void onShown(Snackbar snackbar) {
          // Snackbar shown
        }
      });

      View view = snackbar.getView();
      // The cast requires the snackbar's parent to be a CoordinatorLayout. The margins add 30 px
      // on each side and 140 px at the bottom.
      CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) view.getLayoutParams();
      params.setMargins(params.leftMargin + 30, params.topMargin,
          params.rightMargin + 30, params.bottomMargin + 140);
      view.setLayoutParams(params);
      // The color carries an alpha byte, so the snackbar background is slightly see-through.
      view.setBackgroundColor(Color.parseColor("#E2454545"));

      // Overrides the LENGTH_INDEFINITE given to make, so the snackbar times out after 10 seconds,
      // and that timeout clears completedList.
      snackbar.setDuration(10000);
      snackbar.show();
    }
  }

  @Override
  public int getItemCount() {
    return arrayListTasks.size();
  }

  /**
   * A missing expiration date counts as expired, the same as a date already in the past.
   */
  private boolean isExpired() {
    // Check if the subscription has expired
    Date dateExpiration = WebService.getInstance().subscriptionExpiration();
    return dateExpiration == null || dateExpiration.getTime() < System.currentTimeMillis();
  }

  /**
   * The fragment plays the sound, so the adapter holds no audio of its own.
   */
  private void playAudio() {
    fragment.playSoundComplete(context);
  }


  @Override
  public int getItemViewType(int position) {
    // Every row uses one view type, which is the layout id itself, so onCreateViewHolder can
    // inflate it with no lookup table.
    return R.layout.task_list_item_container;
  }

  @Override
  public int getSwipeLayoutResourceId(int position) {
    // Tells the swipe item manager which child of the row is the SwipeLayout it should open and
    // close.
    return R.id.task;
  }


  /**
   * onSingleTapConfirmed fires only once a double tap has been ruled out. It does what the touch
   * listener's onClick does. A double tap is consumed and otherwise ignored.
   */
  class GestureTap extends GestureDetector.SimpleOnGestureListener {
    ViewHolder holder;
    private TodoTask task;




    public GestureTap(Context context,TodoTask task,ViewHolder holder) {
      this.task = task;
      this.holder = holder;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
      Log.i("onDoubleTap :",e.getAction() +"");
      return true;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
      Log.i("onSingleTap :",e.getAction() +"");

      if (HomeTasksAdapter.this.editing) {

        holder.checkBox.performClick();

      } else {

        if (holder.task.getOpenStatus() == SwipeLayout.Status.Close) {

          HomeTasksAdapter.this.closeItem(holder.getAdapterPosition());
          HomeTasksAdapter.this.fragment.taskTouched(task,true);

        } else {

          holder.task.close(true);
        }
      }
      return true;

    }
  }


  public static interface OnItemClickListener {
    void onItemClicked(int position);
  }

  public static interface OnItemLongClickListener {
    boolean onItemLongClicked(int position);
  }

  /**
   * Callbacks the fragment answers. In the code shown, taskTouched receives true from row taps and
   * false from the edit button.
   */
  public interface TasksListAdapterCallbacks {

    void taskTouched(TodoTask task,Boolean fromTap);

    void tasksSelected(ArrayList<TodoTask> selectedTasks);

    void actionTouched(TodoTask task);

    void deleteTask(TodoTask task);

    void deleteTasks(ArrayList<TodoTask> selectedTasks);


  }

  /**
   * Only the SwipeLayout is looked up in the constructor. All other fields are set by loadTask or
   * loadGroup on each bind and point into whichever layout was loaded last.
   */
  public class ViewHolder extends RecyclerView.ViewHolder {

    SwipeLayout         task;
    TextView            title;
    TextView            taskCount;
    TextView            completedCount;
    TextView            reminder_date;
    TextView date;
    TextView            start_date;
    TextView            taskListName;

    MaterialLetterIcon      mIcon;
    TextView            edit, delete;
    public ListIndicator indicator;
    CompleteTaskAnimatedCheckedCircle checkBox;
    ImageView           icon, priority_icon, contact_icon, comment_icon, icon_repeat, icon_reminder, note_icon1, favorite_star;
    ProgressCircle      progressCircle;
    LinearLayout ll_group_main, task_container, datesLayout, progress_layout;

    ProgressBar progress;
    TextView count;

    TextView lbl_start_date;
    TextView             lbl_due_date;

    public ViewHolder(View itemView) {

      super(itemView);
      task = (SwipeLayout) itemView.findViewById(R.id.task);
    }

    /**
     * Shows the group header in place of the task surface. It reuses the title, task_container and
     * contact_icon fields for the header's own views.
     */
    void loadGroup() {
      task.setVisibility(View.GONE);
      itemView.findViewById(R.id.group).setVisibility(View.VISIBLE);
      title = (TextView) itemView.findViewById(R.id.sub_header_title);
      task_container = (LinearLayout) itemView.findViewById(R.id.task_container_tl);
      ll_group_main = (LinearLayout) itemView.findViewById(R.id.ll_group_main);
      completedCount = (TextView) itemView.findViewById(R.id.completed_count);
      contact_icon = (ImageView) itemView.findViewById(R.id.icon);
      progressCircle = (ProgressCircle) itemView.findViewById(R.id.progress_circle);

    }

    /**
     * Must run before any of these fields are used in a bind, because loadGroup may have pointed
     * the shared fields at header views.
     */
    void loadTask() {

      task.setVisibility(View.VISIBLE);
      itemView.findViewById(R.id.group).setVisibility(View.GONE);
      checkBox = (CompleteTaskAnimatedCheckedCircle) itemView.findViewById(R.id.task_completion_checkbox);
      task_container = (LinearLayout) itemView.findViewById(R.id.task_container_tl);
      title = (TextView) itemView.findViewById(R.id.task_title);
      taskCount = (TextView) itemView.findViewById(R.id.task_count);
      edit = (TextView) itemView.findViewById(R.id.edit_button);
      delete = (TextView) itemView.findViewById(R.id.delete_button);
      contact_icon = (ImageView) itemView.findViewById(R.id.contact_icon);
      date = (TextView) itemView.findViewById(R.id.task_due_date);
      start_date = (TextView) itemView.findViewById(R.id.task_start_date);
      icon = (ImageView) itemView.findViewById(R.id.icon);
      note_icon1 = (ImageView) itemView.findViewById(R.id.note_icon1);
      favorite_star = (ImageView) itemView.findViewById(R.id.favorite_star);
      priority_icon = (ImageView) itemView.findViewById(R.id.priority_icon);
      indicator = (ListIndicator) itemView.findViewById(R.id.indicator);


      mIcon = (MaterialLetterIcon) itemView.findViewById(R.id.iconSomeone);
      icon_repeat = (ImageView) itemView.findViewById(R.id.repeat_icon1);
      icon_reminder = (ImageView) itemView.findViewById(R.id.reminder_icon1);
      comment_icon = (ImageView) itemView.findViewById(R.id.comment_icon);
      reminder_date = (TextView) itemView.findViewById(R.id.reminder_date);
      taskListName = (TextView) itemView.findViewById(R.id.task_list_name);
      datesLayout = (LinearLayout) itemView.findViewById(R.id.datesLayout);
      progress_layout = (LinearLayout) itemView.findViewById(R.id.progress_layout);
      count = (TextView) itemView.findViewById(R.id.count);
      progress = (ProgressBar) itemView.findViewById(R.id.progress);
      lbl_start_date= (TextView) itemView.findViewById(R.id.lbl_start_date);
      lbl_due_date= (TextView) itemView.findViewById(R.id.lbl_due_date);


    }


  }


}
