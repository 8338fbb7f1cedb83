/*
 * Shows the home task list in a RecyclerView driven by HomeTasksAdapter, and routes taps on tasks
 * and their action cards to detail fragments, edit screens, dialers, browsers and pickers. The
 * adapter calls back through TasksListAdapterCallbacks for touches, selections and deletes, and
 * the fragment answers by opening screens or confirm dialogs and then calling reloadData.
 * reloadData is the shared refresh path: it reloads the adapter, switches between the list and the
 * empty view, updates the options menu and starts a background sync when online. The editing flag,
 * the tag-filter flag and the persisted calendar-filter state are read by the menu, bottom bar and
 * task-actions panel, so they must be set before the refresh or toggle methods that read them.
 */
package com.wellerix.todopro.ui.home;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.wellerix.todopro.R;
import com.wellerix.todopro.TodoApp;
import com.wellerix.todopro.TodoWidget;
import com.wellerix.todopro.data.model.TodoList;
import com.wellerix.todopro.data.model.TodoTask;
import com.wellerix.todopro.data.model.TodoTaskito;
import com.wellerix.todopro.data.remote.WebService;
import com.wellerix.todopro.data.tour.TourData;
import com.wellerix.todopro.ui.listaddedit.attributes.ListMembersActivity;
import com.wellerix.todopro.ui.search.SearchActivity;
import com.wellerix.todopro.ui.signin.pay.PayCheckActivity;
import com.wellerix.todopro.ui.taskaddedit.TaskAddActivity;
import com.wellerix.todopro.ui.taskaddedit.TaskEditActivity;
import com.wellerix.todopro.ui.taskaddedit.TaskViewContactActivity;
import com.wellerix.todopro.ui.taskaddedit.attributes.LocationPicker;
import com.wellerix.todopro.ui.taskaddedit.attributes.TaskActionsFragment;
import com.wellerix.todopro.ui.tasks.CheckListDetailFragment;
import com.wellerix.todopro.ui.tasks.DatesFilterBean;
import com.wellerix.todopro.ui.tasks.ProjectDetailFragment;
import com.wellerix.todopro.ui.tasks.rearrange.OnStartDragListener;
import com.wellerix.todopro.util.WellerixPref;
import com.wellerix.todopro.util.ColorFactory;
import com.wellerix.todopro.util.Constants;
import androidx.recyclerview.widget.DividerItemDecoration;
import com.wellerix.todopro.util.Utils;
import com.wellerix.todopro.util.event.SyncErrorEvent;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.timessquare.CalendarPickerView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Hosts the task list and serves as its click, long-click, adapter-callback and drag-start
 * listener, so one instance handles every user action on the list.
 */
public class HomeTasksFragment extends Fragment implements View.OnClickListener,
        View.OnLongClickListener,
        HomeTasksAdapter.TasksListAdapterCallbacks, OnStartDragListener {


    /**
     * Read back through getAdapter() in reloadData, reloadData2, toggleEdit2 and onMessageEvent,
     * which all cast the result to HomeTasksAdapter.
     */
    private RecyclerView recyclerView;
    HomeTasksAdapter tasksAdapter;

    /**
     * Handed to the HomeTasksAdapter constructor in setData; the adapter's own reload methods
     * decide what it shows.
     */
    public ArrayList<TodoTask> arrayList;

    int blue_task;

    private String mListColor;
    private GradientDrawable shape;
    private GradientDrawable shapeTextView;
    private ActionBar actionBar;
    Button addTaskBtn;
    Button plusBtn;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    public static final String TAG = "TasksFragment";
    private ItemTouchHelper mItemTouchHelper;
    LinearLayout bottomBar;
    View emptyView;
    View emptyView2;

    float value;
    /**
     * True while multi-select edit mode is on; openTaskActions sets it and the Done action clears
     * it, while toggleEditing, hideBottomBar, reloadData and the options menu read it.
     */
    boolean editing;
    /**
     * Last selection reported by the adapter through tasksSelected; saveCalendarDrop applies a
     * dropped date to every task in it.
     */
    private ArrayList<TodoTask> mSelectedTasks;
    /**
     * Non-null only while the task-actions panel has been added by openTaskActions; the Done
     * action removes it and sets it back to null.
     */
    TaskActionsFragment taskActionsFragment = null;
    FrameLayout taskActionsLayout;
    private MenuItem action_done;
    private MenuItem action_more;
    private MenuItem action_search;
    private RelativeLayout tour_todo_quickMenu;
    /**
     * When set, the bottom bar and the more/done menu items stay hidden and tapping the empty view
     * adds nothing; it must be set through setIsTagFiltered before the view is created, because
     * setData reads it once there.
     */
    boolean tagFiltered = false;
    String tagName;

    /**
     * Non-null only while the overflow popup is open; its dismiss listener clears it, and
     * onConfigurationChanged uses it to tell whether to reopen the popup.
     */
    private PopupMenu popup;
    private TextView show_completed_tasks;
    private TextView show_completed_tasks2;
    private TextView show_no_tasks;
    private TextView show_no_tasks2;
    /**
     * Set to true in onResume just before reloadData, which sets it back to false when there is no
     * internet, so the flag lasts for only one refresh.
     */
    private boolean isMesssageOffline = false;
    /**
     * Holds the most recent completion-sound player, so onDestroyView can stop it.
     */
    private MediaPlayer mPlayer = null;
    private CalendarPickerView calendarExp;
    private Collection<Date> dateWithTask;
    private TextView tvDayCalendar;
    private View view;
    private RelativeLayout rl_1;
    private View v_1;
    private RelativeLayout rl_clear_filter;
    private RelativeLayout rl_title_filter;
    private TextView tv_clear;
    private MenuItem action_filter;
    private WellerixPref wellerixPref;

    static {
        // On API 19 and lower, turns on AppCompat's loading of vector drawables from resources,
        // because those platform versions cannot inflate vectors by themselves.
        if (Build.VERSION.SDK_INT <= 19) {
            AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the fragment's onCreateOptionsMenu and onOptionsItemSelected are never
        // called.
        setHasOptionsMenu(true);
        Log.i("Tag", "");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated root is kept in the view field so setData can look up views again when
        // onActivityResult rebuilds the screen.
        view = inflater.inflate(R.layout.fragment_tasks, container, false);
        wellerixPref = new WellerixPref(getActivity());
        // Registers on the app's own bus, and onDestroyView unregisters it; the EventBus default
        // instance is handled separately in onStart and onDestroy.
        TodoApp.getBus().register(this);
        calendarExp = view.findViewById(R.id.calendar);
        rl_clear_filter = view.findViewById(R.id.rl_clear_filter);
        rl_title_filter = view.findViewById(R.id.rl_title_filter);
        // Both the filter title bar and the calendar start hidden; onResume shows them again if a
        // saved filter or the persisted open-calendar state calls for it.
        rl_title_filter.setVisibility(View.GONE);
        calendarExp.setVisibility(View.GONE);
        tv_clear = view.findViewById(R.id.tv_clear);
        setData();
        return view;
    }

    /**
     * Looks up views, sets listeners and builds a new adapter. onCreateView calls it, and
     * onActivityResult calls it again after a save, using the existing view, so everything here
     * must be safe to run more than once on the same layout.
     */
    private void setData() {
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int height = metrics.heightPixels;
        int width = metrics.widthPixels;
        // Makes the calendar panel 46 percent of screen height, truncated to whole pixels; for
        // example a 2000 px tall display gives (int)(2000 * 0.46) = 920 px.
        rl_clear_filter.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int)(height*0.46)));
        tv_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rl_title_filter.setVisibility(View.GONE);
                // times-square 1.6.5 has no clearSelectedDates; this calendar is never init()ed, so it holds no selection.
                calendarExp.clearHighlightedDates();
                // Stores an empty filter; onResume treats a null or zero-length JSON string as no
                // filter, so the filter title bar stays hidden after this.
                wellerixPref.setJSONFilter("");
                reloadData();
            }
        });
        blue_task = ContextCompat.getColor(getActivity(), R.color.blue_task);
        addTaskBtn = (Button) view.findViewById(R.id.i4);
        addTaskBtn.setOnClickListener(this);
        plusBtn = (Button) view.findViewById(R.id.plus_btn);
        plusBtn.setOnClickListener(this);
        bottomBar = (LinearLayout) view.findViewById(R.id.bottom_bar);
        tour_todo_quickMenu = (RelativeLayout) view.findViewById(R.id.tour_quickMenu);
        tour_todo_quickMenu.setVisibility(View.GONE);
        actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        emptyView = view.findViewById(R.id.emptyView);
        emptyView.setOnClickListener(this);
        taskActionsLayout = (FrameLayout) view.findViewById(R.id.task_actions_fragment);
        show_no_tasks = (TextView) view.findViewById(R.id.show_no_tasks);
        show_completed_tasks = (TextView) view.findViewById(R.id.show_completed_tasks);
        // Tapping the completed-tasks label swaps it for the no-tasks label; the two labels are
        // never shown together.
        show_completed_tasks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show_no_tasks.setVisibility(View.VISIBLE);
                show_completed_tasks.setVisibility(View.GONE);
            }
        });
        // A fixed comma-separated color string that ColorFactory parses; initColors and the
        // task-actions panel use it as the list color.
        mListColor = "49,158,244";
        // Set the task colors
        float lightness = getLightness(ColorFactory.getDarkerColor(mListColor,
                0.8f));
        int color = ContextCompat.getColor(getContext(), R.color.todoBlue);
        // Picks dark gray text when the darkened list color is light (HSL lightness above 0.5) or
        // when the theme color equals either of two fixed ARGB values; otherwise the text uses the
        // list color itself.
        if (lightness > 0.5f || color == 0xffebff2d || color == 0xffffeb3b){
            show_completed_tasks.setTextColor(Color.DKGRAY);
        }
        else
            show_completed_tasks.setTextColor(ColorFactory.INSTANCE.parse(mListColor));
        mSwipeRefreshLayout = (SwipeRefreshLayout) view
                .findViewById(R.id.swipe_container);
        // Created with this fragment as the callback target, so adapter events come back to
        // taskTouched, tasksSelected, deleteTask and the related methods.
        tasksAdapter = new HomeTasksAdapter(getActivity(), arrayList,
                this);
        recyclerView = (RecyclerView) view.findViewById(R.id.tasks_list);
        LinearLayoutManager layout = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layout);
        // Only the first call to setData adds a divider decoration to the RecyclerView.
        if (recyclerView.getItemDecorationCount() == 0) {
            recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(),
                    LinearLayoutManager.VERTICAL));
        }
        recyclerView.setAdapter(tasksAdapter);
        // Under a tag filter the bottom bar and the no-tasks label are hidden, and the empty view
        // is hidden too when the tag is the localized no-tag name, compared ignoring case.
        if (tagFiltered) {
            bottomBar.setVisibility(View.GONE);
            show_no_tasks.setVisibility(View.GONE);
            if (tagName != null) {
                if (tagName.equalsIgnoreCase(getString(R.string.no_tag))) {
                    emptyView.setVisibility(View.GONE);
                }
            }
        }
        // A "newTask" argument set to true makes the fragment open the add-task screen right away,
        // by simulating a tap on the add button.
        Bundle args = getArguments();
        if (args != null) {
            boolean newTask = args
                    .getBoolean("newTask", false);
            if (newTask) {
                args.remove("newTask");
                addTaskBtn.performClick();
            }
        }
        reloadDays();
        // Builds a range from 240 months (20 years) before now to 240 months after, each set to
        // 23:59 of its day.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, 0);
        c.add(Calendar.MONTH, -240);
        c.set(Calendar.HOUR_OF_DAY, 23);
        c.set(Calendar.MINUTE, 59);

        Calendar y = Calendar.getInstance();
        y.add(Calendar.MONTH, 240);
        y.set(Calendar.HOUR_OF_DAY, 23);
        y.set(Calendar.MINUTE, 59);

        Date today = new Date();
        rl_clear_filter.setVisibility(View.GONE);
        // Returning true for every event, ACTION_DRAG_STARTED included, keeps the calendar
        // registered to receive the later events of the same drag; apart from that the listener
        // only logs.
        calendarExp.setOnDragListener(new View.OnDragListener() {
            @Override
            public boolean onDrag(View v, DragEvent event) {

                //Get action type
                int action = event.getAction();

                switch (action) {

                    //When drag event runs
                    case DragEvent.ACTION_DRAG_STARTED:
                        break;

                    //When dragged item enter onDragListener
                    case DragEvent.ACTION_DRAG_ENTERED:

                        break;

                    case DragEvent.ACTION_DRAG_EXITED:
                        Log.i("Drag Event", "Exited");
                        break;

                    case DragEvent.ACTION_DROP:
                        Log.i("Drag Event", "Drop");
                        break;

                    case DragEvent.ACTION_DRAG_ENDED:
                        Log.i("Drag Event", "Exited");
                        break;

                    default:
                        break;
                }
                return true;
            }
        });
    }

    public void onItemClicked(int position) {
        Log.i("Tag", "" + position);
    }

    /**
     * Runs when a sync fails: it shows a long toast and stops the pull-to-refresh spinner. The
     * null check covers events that arrive before setData has found the refresh layout.
     */
    @Subscribe
    public void hideLoading(SyncErrorEvent syncErrorEvent) {
        Toast.makeText(getActivity(), getString(R.string.label_sync_error_internet), Toast.LENGTH_LONG).show();
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * On every return to the screen it restores the calendar-filter UI from preferences, forces a
     * refresh, and then opens or closes the calendar to match the persisted toggle.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (wellerixPref != null)
        {
            String json = wellerixPref.getJSONFilter();
            if (json !=null && json.length() > 0)
            {
                // Gson needs a TypeToken to keep the generic element type; with a plain List.class
                // the elements would come back as generic maps and not as DatesFilterBean.
                Type type = new TypeToken<List<DatesFilterBean>>(){}.getType();
                ArrayList<DatesFilterBean> arrayList = new Gson().fromJson(json,type);
                rl_title_filter.setVisibility(View.VISIBLE);
                // Clears the app-wide filter bean list each time a saved filter is found; the
                // parsed list stays local and is not copied into it.
                TodoApp.datesFilterBeans.clear();
                Log.i("Tag","");

            }
        }
        // Arms the one-shot offline flag that reloadData checks and resets.
        isMesssageOffline = true;
        reloadData();
        if (wellerixPref != null)
        {
          if (wellerixPref.getCalendarOpen()) {
              rl_clear_filter.setVisibility(View.VISIBLE);
              calendarExp.setVisibility(View.VISIBLE);
          }else
          {
              rl_clear_filter.setVisibility(View.GONE);
              calendarExp.setVisibility(View.GONE);
          }
        }
    }

    @Override
    public void onDestroyView() {
        // Stops and releases the last completion sound so it does not keep playing after the view is gone.
        if (mPlayer != null) {
            mPlayer.stop();
            mPlayer.release();
            mPlayer = null;
        }
        super.onDestroyView();
        TodoApp.getBus().unregister(this);
    }

    /**
     * Hiding always works; showing is refused while editing or while tag-filtered, so callers can
     * ask to show the bar without checking those states themselves.
     */
    public void hideBottomBar(boolean hide) {
        if (bottomBar != null) {
            if (hide)
                bottomBar.setVisibility(View.GONE);
            else {
                if (!editing && !tagFiltered)
                    bottomBar.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * scroll to task in the Task List
     */
    public void scrollTo(final Integer position) {
        // Null and 0 are ignored, since position 0 is the top of the list. The 700 ms delay lets
        // pending adapter updates and layout finish before the smooth scroll starts.
        if (position != null && position > 0) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    recyclerView.smoothScrollToPosition(position);
                }
            }, 700);
        }
    }

    public void immediateScrollTo(final Integer position) {
        // Same guard as scrollTo, but it jumps without animation and posts to the UI thread, so it
        // can be called from a background thread.
        if (position != null && position > 0) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    recyclerView.scrollToPosition(position);
                }
            });
        }
    }

    public void playSoundComplete(Context context) {
        // Releases the previous player, then creates a new one and keeps it in the field, so only
        // the latest player can be stopped later.
        if (mPlayer != null) {
            mPlayer.release();
        }
        mPlayer = MediaPlayer.create(context, R.raw.complete_task_pop);
        mPlayer.setVolume(1.0f, 1.0f);
        mPlayer.start();
    }

    /**
     * Recolors the add-task and plus buttons with the list color. Both buttons need
     * GradientDrawable backgrounds, or the casts fail.
     */
    public void initColors() {
        int color = ContextCompat.getColor(getContext(), R.color.todoBlue);
        GradientDrawable shape = (GradientDrawable) addTaskBtn.getBackground();
        GradientDrawable shapeTextView = (GradientDrawable) plusBtn.getBackground();
        shape.setColor(ColorFactory.INSTANCE.parse(mListColor));
        shapeTextView.setColor(ColorFactory.INSTANCE.parse(mListColor));
        float lightness = getLightness(ColorFactory.getDarkerColor(mListColor,
                0.8f));
    }

    /**
     * Same flow as reloadData, but the adapter reloads with the given date-filter beans, and the
     * task colors and edit-panel visibility are left as they are.
     */
    public void reloadData2(ArrayList<DatesFilterBean> datesFilterBeans) {
        HomeTasksAdapter adapter = (HomeTasksAdapter) recyclerView
                .getAdapter();
        adapter.reloadData2(datesFilterBeans);
        if (adapter.getItemCount() > 0) {
            emptyView.setVisibility(View.GONE);
            mSwipeRefreshLayout.setVisibility(View.VISIBLE);
            // Hides the quick-menu tour overlay when the tour data holds entries for this key;
            // when the list is empty the overlay is always hidden.
            if (TourData.instance(TodoApp.getContext()).getTourDataFilter("wellerix.tourGuideQuickMenu.2g.9.9.1.a.e").size() != 0) {
                tour_todo_quickMenu.setVisibility(View.GONE);
            }
        } else {
            emptyView.setVisibility(View.VISIBLE);
            mSwipeRefreshLayout.setVisibility(View.GONE);
            tour_todo_quickMenu.setVisibility(View.GONE);
        }
        // Invalidating makes the system call onCreateOptionsMenu and onPrepareOptionsMenu again,
        // so the menu reflects the current editing and filter state.
        getActivity().invalidateOptionsMenu();
        if (Utils.haveInternet(TodoApp.getContext())) {
            WebService.getInstance().syncInBackground();
        } else {
            if (isMesssageOffline) {
                isMesssageOffline = false;
            }
        }

    }

    public void reloadDays() {
    }

    /**
     * The shared refresh path: it reloads the adapter, reapplies colors and edit-panel visibility,
     * switches between the list and the empty view, refreshes the menu and, when online, starts a
     * background sync. Deletes, calendar drops and activity results all end here.
     */
    public void reloadData() {
        HomeTasksAdapter adapter = (HomeTasksAdapter) recyclerView
                .getAdapter();
        adapter.reloadData();
        initColors();
        // INVISIBLE, not GONE, keeps the space for the task-actions panel in the layout when edit
        // mode is off.
        if (editing)
            taskActionsLayout.setVisibility(View.VISIBLE);
        else
            taskActionsLayout.setVisibility(View.INVISIBLE);
        if (adapter.getItemCount() > 0) {
            emptyView.setVisibility(View.GONE);
            mSwipeRefreshLayout.setVisibility(View.VISIBLE);
            if (TourData.instance(TodoApp.getContext()).getTourDataFilter("wellerix.tourGuideQuickMenu.2g.9.9.1.a.e").size() != 0) {
                tour_todo_quickMenu.setVisibility(View.GONE);
            }
        } else {
            emptyView.setVisibility(View.VISIBLE);
            mSwipeRefreshLayout.setVisibility(View.GONE);
            tour_todo_quickMenu.setVisibility(View.GONE);
        }
        getActivity().invalidateOptionsMenu();
        // When offline no sync starts; the only effect is to consume the one-shot offline flag set
        // by onResume.
        if (Utils.haveInternet(TodoApp.getContext())) {
            WebService.getInstance().syncInBackground();
        } else {
            if (isMesssageOffline) {
                isMesssageOffline = false;
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.fragment_tasks, menu);
        // The filter item's icon is reset to the star drawable each time the menu is rebuilt.
        action_filter = menu.findItem(R.id.action_filter);
        action_filter.setIcon(R.drawable.star_on);
        action_search = menu.findItem(R.id.action_search);

        action_more = menu.findItem(R.id.action_more);
        action_done = menu.findItem(R.id.action_done);
        // Under a tag filter neither the more item nor the done item appears; otherwise exactly
        // one of them shows, chosen by the editing flag.
        if (tagFiltered) {
            action_more.setVisible(false);
            action_done.setVisible(false);
        } else {
            action_more.setVisible(!editing);
            action_done.setVisible(editing);
        }
        // The item ids are passed on so the action views can be found in the activity layout once
        // they exist.
        handleLongClickOnMenuItem(action_done.getItemId());
        handleLongClickOnMenuItem(action_more.getItemId());
        handleLongClickOnMenuItem(action_search.getItemId());
        initColors();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The filter item uses a custom RelativeLayout action view, and taps on such a view are
        // not sent to onOptionsItemSelected on their own, so this forwards them by hand.
        final MenuItem alertMenuItem = menu.findItem(R.id.action_filter);
        RelativeLayout rootView = (RelativeLayout) alertMenuItem.getActionView();
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                onOptionsItemSelected(alertMenuItem);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:

                getActivity().onBackPressed();
                return true;

            case R.id.action_filter:
                // Flips the calendar panel open or closed and persists the choice, which onResume
                // reads to restore the same state.
                if (calendarExp.getVisibility() == View.GONE)
                {
                    rl_clear_filter.setVisibility(View.VISIBLE);
                    calendarExp.setVisibility(View.VISIBLE);
                    wellerixPref.setCalendarOpen(true);
                }else
                {
                    calendarExp.setVisibility(View.GONE);
                    rl_clear_filter.setVisibility(View.GONE);
                    wellerixPref.setCalendarOpen(false);
                }
                return true;

            case R.id.action_more:
                showPopUpMenu();
                return true;

            case R.id.action_done:
                // Removes the task-actions panel before toggleEditing runs; the panel is removed
                // only when editing is on and a panel reference exists.
                if (editing && taskActionsFragment != null) {
                    getActivity().getSupportFragmentManager().beginTransaction().remove(taskActionsFragment)
                            .commit();
                    taskActionsFragment = null;
                }
                editing = false;
                toggleEditing();
                return true;

            case R.id.action_search:
                navigateToSearchScreen();
                return true;

            default:
                return false;
        }
    }

    /**
     * Posting defers the view lookup to a later main-loop turn, after the menu inflation now in
     * progress has finished. The listener returns false, so a long press is not consumed and
     * default handling still runs.
     */
    public void handleLongClickOnMenuItem(final Integer item) {

        if (item != null) {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() != null) {
                        View view = getActivity().findViewById(item);
                        if (view != null) {
                            view.setOnLongClickListener(new View.OnLongClickListener() {
                                @Override
                                public boolean onLongClick(View v) {
                                    return false;
                                }
                            });
                        }
                    }
                }
            });
        }
    }

    /**
     * Wraps the whole title in one color span; SPAN_INCLUSIVE_INCLUSIVE also colors any text later
     * inserted at either end.
     */
    public static void tintMenuText(Context context, MenuItem item, int color) {
        SpannableString mNewTitle = new SpannableString(item.getTitle()
                .toString());
        int mNewTitleLength = mNewTitle.length();
        mNewTitle.setSpan(new ForegroundColorSpan(color), 0, mNewTitleLength,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        item.setTitle(mNewTitle);
    }

    /**
     * The color argument is a color resource id that is resolved here, not an ARGB value. Wrapping
     * the drawable with DrawableCompat makes setTint work on older API levels too.
     */
    public static void tintMenuIcon(Context context, MenuItem item, int color) {
        Drawable normalDrawable = item.getIcon();
        Drawable wrapDrawable = DrawableCompat.wrap(normalDrawable);
        DrawableCompat.setTint(wrapDrawable, context.getResources().getColor(
                color));

        item.setIcon(wrapDrawable);
    }

    /**
     * Returns HSL lightness from 0 to 1 by converting the red, green and blue channels with
     * ColorUtils; for example pure blue (0, 0, 255) gives (1 + 0) / 2 = 0.5, and white gives 1.0.
     */
    public float getLightness(int color) {
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        float[] hsl = new float[3];
        ColorUtils.RGBToHSL(red, green, blue, hsl);

        return hsl[2];
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The popup is tied to the old anchor layout, so an open popup is dismissed and rebuilt
        // 300 ms later, once the new configuration has laid out the action_more view. The dismiss
        // listener clears the field before showPopUpMenu assigns a new one.
        if (popup != null && popup.getMenu().hasVisibleItems()) {
            if (popup != null) {
                popup.dismiss();
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showPopUpMenu();
                    }
                }, 300);
            }

        }
    }

    private void showPopUpMenu() {
        if (getActivity() != null) {
            // The theme wrapper applies the popup style. The anchor is looked up in the activity
            // because the action_more view belongs to the activity's action bar.
            Context wrapper = new ContextThemeWrapper(getContext(), R.style.popupMenuStyle);
            popup = new PopupMenu(wrapper, getActivity().findViewById(R.id.action_more));
            popup.getMenuInflater().inflate(R.menu.fragment_tasks_popup, popup.getMenu());
            Menu menu1 = popup.getMenu();
            popup.setOnDismissListener(new PopupMenu.OnDismissListener() {

                @Override
                public void onDismiss(PopupMenu menu) {
                    Log.i("", "");
                    popup = null;
                }
            });
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    switch (item.getItemId()) {
                        // Choosing edit from the popup enters the same multi-select mode as a long
                        // press on the list.
                        case R.id.edit_tasks:
                            openTaskActions();
                            break;
                        case R.id.share_list:
                            Intent intentLM = new Intent(getActivity(),
                                    ListMembersActivity.class);
                            break;
                    }
                    return true;
                }
            });
            popup.show();
        }
    }

    private void navigateToSearchScreen() {
        Intent intent = new Intent(getActivity(), SearchActivity.class);
        startActivity(intent);
    }

    // Editing

    public void toggleEditing() {
        toggleEdit2();
        if (tagFiltered) {
            action_more.setVisible(false);
            // Under a tag filter, more stays hidden and done follows the editing flag.
            action_done.setVisible(editing);
        } else {
            action_more.setVisible(!editing);
            action_done.setVisible(editing);
        }
        handleLongClickOnMenuItem(action_done.getItemId());
        handleLongClickOnMenuItem(action_more.getItemId());
        handleLongClickOnMenuItem(action_search.getItemId());
        // If we are entering edit mode, show the task action fragment
        if (editing) {
            taskActionsLayout.setVisibility(View.VISIBLE);
            hideBottomBar(true);
        } else {
            taskActionsLayout.setVisibility(View.INVISIBLE);
            hideBottomBar(false);
        }
    }

    /**
     * Creates a task-actions panel for whole tasks (taskito mode off) in the list color and adds
     * it to the panel container. commitAllowingStateLoss keeps the add from throwing if the
     * activity has already saved its state.
     */
    private void openTaskActions() {
        taskActionsFragment = new TaskActionsFragment();
        taskActionsFragment.setColor(mListColor);
        taskActionsFragment.setTaskito(false);

        editing = true;
        toggleEditing();

        // Hide the add task button
        hideBottomBar(true);

        // Add the task actions fragment to the task actions framelayout
        getActivity().getSupportFragmentManager().beginTransaction()
                .add(R.id.task_actions_fragment, taskActionsFragment, "task actions")
                .commitAllowingStateLoss();
    }

    // Click listener routine
    @Override
    public void onClick(View v) {
        // Routes the add-task button, the plus button (project or checklist dialog) and taps on
        // the empty list.
        switch (v.getId()) {
            case R.id.i4:
                Intent taskAddIntent = new Intent(getActivity(),
                        TaskAddActivity.class);
                taskAddIntent.putExtra("isSmartList", false);
                // Request code 0 brings the result back to onActivityResult, which reloads the
                // list for the accepted result codes.
                startActivityForResult(taskAddIntent, 0);
                getActivity().overridePendingTransition(
                        R.anim.slide_in_right, R.anim.slide_out_right);

                break;

            case R.id.plus_btn:
                addProjectDialog();
                break;

            case R.id.emptyView:
                // Tapping the empty view reuses the add-task button's path, except under a tag
                // filter.
                if (!tagFiltered)
                    addTaskBtn.performClick();
                break;
            default:
                break;

        }

    }

    // Activity result callback
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Branches on the result code, not the request code. -1 is Activity.RESULT_OK; 17, -1 and
        // 10 trigger a reload and a rebuild of the screen, 20 shows the list-deleted dialog, and
        // 18 closes the host activity.
        switch (resultCode) {
            case 17:
            case -1:
            case 10:
                reloadData();
                if (view != null) {
                    setData();
                }
                break;
            case 20:
                listDeleted();
                break;

            case 18:
                getActivity().finish();
                break;
        }
    }

    /**
     * Not cancelable, so the only way out is OK, which finishes the host activity.
     */
    public void listDeleted() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.label_error_list_deleted);
        builder.setCancelable(false).setPositiveButton(R.string.ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        getActivity().finish();
                        dialog.cancel();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public boolean onLongClick(View v) {
        openTaskActions();
        return true;
    }

    // Task List Callbacks
    @Override
    public void taskTouched(TodoTask task, final Boolean isMarkedDone) {
        Intent taskEditIntent;
        if (isMarkedDone) {
            switch (task.task_type) {
                case 1:
                    ProjectDetailFragment projectDetail = new ProjectDetailFragment();
                    projectDetail.setTaskId(task.task_id);
                    if (task.list_id != null) {
                        projectDetail.setListId(task.list_id);
                    } else
                        projectDetail.setListId("9F6338F5-94C7-4B04-8E24-8F829UNFILED");
                    projectDetail.setTaskName(task.name);
                    // The detail fragment replaces the tasksFragment container and is added to the
                    // back stack, so Back returns to this list with the reverse slide animations.
                    getActivity()
                            .getSupportFragmentManager()
                            .beginTransaction()
                            .setCustomAnimations(R.anim.slide_in_right,
                                    R.anim.slide_out_right, R.anim.slide_in_left,
                                    R.anim.slide_out_left)
                            .addToBackStack(null)
                            .replace(R.id.tasksFragment, projectDetail, "ProjectDetailFragment")
                            .commit();
                    break;
                case 7:
                    CheckListDetailFragment checkDetail = new CheckListDetailFragment();
                    checkDetail.setTaskId(task.task_id);
                    if (task.list_id != null) {
                        checkDetail.setListId(task.list_id);
                    } else
                        checkDetail.setListId("9F6338F5-94C7-4B04-8E24-8F829UNFILED");
                    getActivity()
                            .getSupportFragmentManager()
                            .beginTransaction()
                            .setCustomAnimations(R.anim.slide_in_right,
                                    R.anim.slide_out_right, R.anim.slide_in_left,
                                    R.anim.slide_out_left)
                            .addToBackStack(null)
                            .replace(R.id.tasksFragment, checkDetail, "CheckListDetailFragment")
                            .commit();
                    break;

                default:
                    taskEditIntent = new Intent(getActivity(),
                            TaskEditActivity.class);
                    taskEditIntent.putExtra(Constants.EXTRA_TASK_ID, task.task_id);
                    if (task.list_id != null) {
                        // The list color is read from the task's list and passed with the list id,
                        // so the edit screen is styled before it loads anything.
                        TodoList todoList = TodoList.Companion.getList(task.list_id);
                        taskEditIntent.putExtra("list_color", todoList.getColor());
                        taskEditIntent.putExtra(Constants.EXTRA_LIST_ID, task.list_id);
                    } else {
                        TodoList todoList = TodoList.Companion.getList("9F6338F5-94C7-4B04-8E24-8F829UNFILED");
                        taskEditIntent.putExtra("list_color", todoList.getColor());
                        taskEditIntent.putExtra(Constants.EXTRA_LIST_ID, "9F6338F5-94C7-4B04-8E24-8F829UNFILED");
                    }
                    startActivityForResult(taskEditIntent, 0);
                    getActivity().overridePendingTransition(R.anim.slide_in_right,
                            R.anim.slide_out_right);
                    break;
            }
        } else {
            taskEditIntent = new Intent(getActivity(),
                    TaskEditActivity.class);
            taskEditIntent.putExtra(Constants.EXTRA_TASK_ID, task.task_id);
            if (task.list_id != null) {
                TodoList todoList = TodoList.Companion.getList(task.list_id);
                taskEditIntent.putExtra("list_color", todoList.getColor());
                taskEditIntent.putExtra(Constants.EXTRA_LIST_ID, task.list_id);
            } else {
                TodoList todoList = TodoList.Companion.getList("9F6338F5-94C7-4B04-8E24-8F829UNFILED");
                taskEditIntent.putExtra("list_color", todoList.getColor());
                taskEditIntent.putExtra(Constants.EXTRA_LIST_ID, "9F6338F5-94C7-4B04-8E24-8F829UNFILED");
            }
            startActivityForResult(taskEditIntent, 0);
            getActivity().overridePendingTransition(R.anim.slide_in_right,
                    R.anim.slide_out_right);
        }
    }

    @Override
    public void tasksSelected(ArrayList<TodoTask> selectedTasks) {
        // Kept for saveCalendarDrop and forwarded to the task-actions panel only while one is
        // open.
        mSelectedTasks = selectedTasks;
        if (taskActionsFragment != null)
            taskActionsFragment.setSelectedTasks(selectedTasks);
    }

    @Override
    public void deleteTask(TodoTask task) {
        showDeleteAlertDialog(task);
    }

    @Override
    public void deleteTasks(ArrayList<TodoTask> tasks) {
        showDeleteAlertDialog(tasks);
    }

    /**
     * Deletes children before the parent. A checklist loses its taskitos, a project loses each
     * subtask along with any checklist subtask's taskitos, and then the task itself is deleted.
     * The task is read again by id, so its current child_count is used rather than the adapter's
     * copy.
     */
    private void deleteSelectedTask(final TodoTask task) {
        TodoTask[] subTasks;
        final TodoTask taskForList = TodoTask.todoTaskForTaskId(task.task_id);
        if (taskForList != null && taskForList.child_count > 0) {
            if (taskForList.isChecklist()) {
                TodoTaskito[] taskitos = TodoTaskito
                        .getTaskitosForParentTaskID(taskForList.task_id, true);
                if (taskitos != null) {
                    for (TodoTaskito item :
                            taskitos) {
                        TodoTaskito.deleteTaskito(item);
                    }
                }
            } else if (taskForList.isProject()) {
                subTasks = TodoTask.subTasksArrayForParentTaskID(taskForList.task_id,
                        false, 2, false);
                // An empty or null subtask array skips the loop, but the project itself is still
                // deleted below.
                if ((subTasks != null) && (subTasks.length != 0)) {
                    for (TodoTask subTask : subTasks) {
                        if (subTask.isChecklist()) {
                            if (subTask.child_count > 0) {
                                TodoTaskito[] tasksitems = TodoTaskito
                                        .getTaskitosForParentTaskID(subTask.task_id,
                                                true);
                                for (TodoTaskito item : tasksitems) {
                                    TodoTaskito.deleteTaskito(item);
                                }
                            }
                        }
                        TodoTask.deleteTask(subTask);
                    }
                }

            }
            TodoTask.deleteTask(taskForList);
        } else {
            // Only the branch for tasks with no children sends the widget refresh broadcast, and
            // it is posted to the UI thread.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    TodoWidget.sendRefreshBroadcast(getActivity());
                }
            });
            TodoTask.deleteTask(taskForList);
        }
        // Runs after each single delete, so a multi-delete reloads once per task.
        reloadData();
    }

    private void showDeleteAlertDialog(final TodoTask task) {
        String message = "Are you sure you want to delete ";
        String boldMessage = task.name;
        String question = "?";
        String finalMessage = message + boldMessage + question;
        Spannable wordtoSpan = new SpannableString(finalMessage);
        // The bold span covers exactly the task name; the prefix is 32 characters, so for a name
        // "Milk" characters 32 to 36 are bold and the trailing "?" is not.
        wordtoSpan.setSpan(new StyleSpan(Typeface.BOLD), message.length(), boldMessage.length() + message.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ContextThemeWrapper absContextWrapper = new ContextThemeWrapper(getActivity(), R.style.AppThemeDialog);
        AlertDialog.Builder builder = new AlertDialog.Builder(absContextWrapper);
        builder.setTitle("Delete this task?");
        // Not cancelable, so only Delete or Cancel closes the dialog.
        builder.setCancelable(false);
        builder.setMessage(wordtoSpan);
        builder.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                deleteSelectedTask(task);
            }
        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        android.app.AlertDialog alertDialog = builder.create();
        alertDialog.show();
        // Button colors can only be set after show(), because the dialog creates its buttons then;
        // the null checks guard against missing buttons.
        if (alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE) != null) {
            alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(
                    getResources().getColor(R.color.light_blue));
        }
        if (alertDialog.getButton(DialogInterface.BUTTON_POSITIVE) != null) {
            alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(
                    getResources().getColor(R.color.red));
        }
    }

    private void showDeleteAlertDialog(ArrayList<TodoTask> tasks) {
        // Copies the list when the dialog opens, so the Delete handler removes the tasks that were
        // shown even if the caller's list changes meanwhile.
        final ArrayList<TodoTask> taskList = new ArrayList<>();
        taskList.addAll(tasks);
        String boldMessage = "";
        if (tasks != null) {
            if (tasks.size() > 0) {
                // Joins the names with ", "; for example the names A and B give "A, B", which is
                // bolded inside the message under the title "Delete 2 items?".
                for (int i = 0; i < tasks.size(); i++) {
                    if (boldMessage.length() == 0) {
                        boldMessage = tasks.get(i).name;
                    } else {
                        boldMessage = boldMessage + ", " + tasks.get(i).name;
                    }
                }
            }

        }
        String message = "Are you sure you want to delete ";
        String question = "?";
        String finalMessage = message + boldMessage + question;
        Spannable wordtoSpan = new SpannableString(finalMessage);
        wordtoSpan.setSpan(new StyleSpan(Typeface.BOLD), message.length(), boldMessage.length() + message.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ContextThemeWrapper absContextWrapper = new ContextThemeWrapper(getActivity(), R.style.AppThemeDialog);
        AlertDialog.Builder builder = new AlertDialog.Builder(absContextWrapper);
        builder.setTitle("Delete " + tasks.size() + " items?");
        builder.setCancelable(false);
        builder.setMessage(wordtoSpan);
        builder.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (taskList != null && taskList.size() > 0) {
                    for (int i = 0; i < taskList.size(); i++) {
                        // Each task goes through the single-task delete, including its child
                        // cleanup and its own reload.
                        deleteSelectedTask(taskList.get(i));
                    }
                }
            }
        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        android.app.AlertDialog alertDialog = builder.create();
        alertDialog.show();
        if (alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE) != null) {
            alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(
                    getResources().getColor(R.color.light_blue));
        }
        if (alertDialog.getButton(DialogInterface.BUTTON_POSITIVE) != null) {
            alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(
                    getResources().getColor(R.color.red));
        }
    }

    @Override
    public void actionTouched(TodoTask task) {
        // Every field is read from type_data the same way: find the key, take the text from there
        // up to the first newline, remove the "key:" prefix and trim. For example "x\ncontact:
        // Ann" gives "Ann". The index checks use > 0, so a key at the very first character counts
        // as absent.
        if (task.type_data != null && !task.type_data.isEmpty()) {
            String phone = "";
            String fullTaskType = task.type_data;
            if (task.task_type == TodoTask.TASK_TYPE_URL) {
                // web
                int urlIndex = fullTaskType.indexOf("contact");
                if (urlIndex > 0) {
                    String url = fullTaskType.substring(urlIndex).split("\n")[0]
                            .replace("contact:", "").trim();
                    if (!(url.startsWith("http://") || url.startsWith("https://"))) {
                        url = "http://" + url;
                    }
                    Intent actionIntent = new Intent(Intent.ACTION_VIEW);
                    actionIntent.setData(Uri.parse(url));
                    startActivity(actionIntent);
                    getActivity().overridePendingTransition(R.anim.slide_in_right,
                            R.anim.slide_out_right);
                }
            } else if (task.task_type == TodoTask.TASK_TYPE_CALL) {
                // Contact Details Card
                String name = "";
                String id = "";
                String email = "";
                // Type 2 collects name, id, email and phone for a contact card; each key that is
                // not found leaves its field empty.
                int key = fullTaskType.indexOf("contact");
                if (key > 0) {
                    name = fullTaskType.substring(key).split("\n")[0].replace("contact:", "").trim();
                }
                key = fullTaskType.indexOf("id:");
                if (key > 0) {
                    id = fullTaskType.substring(key).split("\n")[0].replace("id:", "").trim();
                }
                key = fullTaskType.indexOf("email home:");
                if (key > 0) {
                    email = fullTaskType.substring(key).split("\n")[0].replace("email home:", "").trim();
                }
                // lastIndexOf picks the last "home:" in the text, so a phone line placed after the
                // "email home:" line wins over it.
                key = fullTaskType.lastIndexOf("home:");
                if (key > 0) {
                    phone = fullTaskType.substring(key).split("\n")[0].replace("home:", "").trim();
                }
                // Text containing "other:" opens the dialer with the parsed name as the number;
                // otherwise the contact card screen opens.
                if (task.type_data.contains("other:")) {
                    Intent actionIntent = new Intent(Intent.ACTION_DIAL,
                            Uri.fromParts("tel", name, null));
                    startActivityForResult(actionIntent, 0);
                    getActivity().overridePendingTransition(R.anim.slide_in_right,
                            R.anim.slide_out_right);
                } else {
                    Intent intent = new Intent(getActivity(),
                            TaskViewContactActivity.class);
                    Bundle mBundle = new Bundle();
                    mBundle.putString("name", name);
                    mBundle.putString("email", email);
                    mBundle.putString("phone", phone);
                    // The card title comes from the app's current list, and only when one is set.
                    if (TodoApp.getActualList() != null) {
                        mBundle.putString("title", TodoApp.getActualList().getName());
                    }
                    // The id extra is sent only when an id was parsed, so the receiving screen can
                    // tell that it is missing.
                    if (!id.isEmpty()) {
                        mBundle.putString("id", id);
                    }
                    intent.putExtras(mBundle);
                    startActivityForResult(intent, 0);
                    getActivity().overridePendingTransition(R.anim.slide_in_right,
                            R.anim.slide_out_right);
                }
            } else if (task.task_type == TodoTask.TASK_TYPE_VISIT) {
                // Location Details Card
                int key = fullTaskType.indexOf("location");
                if (key > 0) {
                    String location = fullTaskType.substring(key).split("\n")[0]
                            .replace("location:", "").trim();
                    Intent intent = new Intent(getActivity(),
                            LocationPicker.class);
                    intent.putExtra(Constants.EXTRA_TASK_ID, task.task_id);
                    intent.putExtra("location", location);
                    startActivityForResult(intent, 0);
                    getActivity().overridePendingTransition(R.anim.slide_in_right,
                            R.anim.slide_out_right);
                }
            } else if ((task.task_type == TodoTask.TASK_TYPE_PROJECT || task.task_type == TodoTask.TASK_TYPE_CHECKLIST)
                    && task.type_data != null) {
                // Other dial
                if (task.type_data.contains("other:")) {

                    int key = fullTaskType.indexOf("contact");

                    // Starts from phone, which is still empty on this path, so the dial number
                    // stays empty unless a contact line is found.
                    String name = phone;
                    if (key > 0) {
                        name = fullTaskType.substring(key).split("\n")[0].replace("contact:", "").trim();
                    }

                    Intent actionIntent = new Intent(Intent.ACTION_DIAL,
                            Uri.fromParts("tel", name, null));
                    startActivity(actionIntent);
                }
                // Location Details Card
                else if (task.type_data.contains("location")) {
                    int key = fullTaskType.indexOf("location");
                    if (key > 0) {
                        String location = fullTaskType.substring(key).split("\n")[0]
                                .replace("location:", "").trim();

                        Intent intent = new Intent(getActivity(),
                                LocationPicker.class);
                        intent.putExtra(Constants.EXTRA_TASK_ID, task.task_id);
                        intent.putExtra("location", location);
                        startActivityForResult(intent, 0);
                        getActivity().overridePendingTransition(R.anim.slide_in_right,
                                R.anim.slide_out_right);
                    }
                }
                // Web
                else if (task.type_data.contains("url")) {
                    int key = fullTaskType.indexOf("contact");
                    if (key > 0) {
                        String url = fullTaskType.substring(key).split("\n")[0]
                                .replace("contact:", "").trim();
                        if (!url.startsWith("http://")
                                && !url.startsWith("https://"))
                            url = "http://" + url;

                        Intent actionIntent = new Intent(Intent.ACTION_VIEW);
                        actionIntent.setData(Uri.parse(url));
                        startActivityForResult(actionIntent, 0);
                        getActivity().overridePendingTransition(R.anim.slide_in_right,
                                R.anim.slide_out_right);
                    }

                }
                // Contact card
                else {

                    int key = fullTaskType.indexOf("contact");
                    String name = "";
                    if (key > 0) {
                        name = fullTaskType.substring(key).split("\n")[0].replace("contact:", "").trim();
                    }
                    key = fullTaskType.indexOf("id:");
                    String id = "";
                    if (key > 0) {
                        id = fullTaskType.substring(key).split("\n")[0].replace("id:", "").trim();
                    }
                    key = fullTaskType.indexOf("email home:");
                    String email = "";
                    if (key > 0) {
                        email = fullTaskType.substring(key).split("\n")[0].replace("email home:", "").trim();
                    }
                    key = fullTaskType.lastIndexOf("home:");
                    if (key > 0) {
                        phone = fullTaskType.substring(key).split("\n")[0].replace("home:", "").trim();
                    }

                    Intent intent = new Intent(getActivity(),
                            TaskViewContactActivity.class);
                    Bundle mBundle = new Bundle();
                    mBundle.putString("name", name);
                    mBundle.putString("email", email);
                    mBundle.putString("phone", phone);
                    if (TodoApp.getActualList() != null) {
                        mBundle.putString("title",
                                TodoApp.getActualList().getName());
                    }
                    if (!id.isEmpty()) {
                        mBundle.putString("id", id);
                    }
                    intent.putExtras(mBundle);
                    startActivityForResult(intent, 0);
                    getActivity().overridePendingTransition(R.anim.slide_in_right,
                            R.anim.slide_out_right);
                }
            }
        }
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        mItemTouchHelper.startDrag(viewHolder);
    }

    @Override
    public void onStartDragCalendar() {
        // Only shows a short toast and logs; no calendar drop is handled here.
        Toast.makeText(getContext(),"onStartDragCalendar",Toast.LENGTH_SHORT).show();
        Log.i("Tag","");
    }

    public void onItemLongClicked(int position) {
        Log.e("Tag", position + "");
    }

    @Override
    public void onStartSwipe(RecyclerView.ViewHolder viewHolder) {
        mItemTouchHelper.startSwipe(viewHolder);
    }

    @SuppressWarnings("deprecation")
    private void setStatusBarBackground(int color) {
        // setStatusBarColor exists from API 21. The window must draw system bar backgrounds and
        // must not use a translucent status bar, or the color does not show.
        if (Build.VERSION.SDK_INT >= 21) {

            Window window = getActivity().getWindow();

            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(color);
        }
    }

    /**
     * Must be called before the view is created, since setData and onCreateOptionsMenu read the
     * flag.
     */
    public void setIsTagFiltered(boolean tagFiltered) {
        this.tagFiltered = tagFiltered;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }

    /**
     * Shows a full-screen panel offering a project or a checklist. The layout is inflated into v,
     * the listeners are bound on v, and v then replaces the first content view, so the buttons on
     * screen are the ones wired here.
     */
    private void addProjectDialog() {
        final Dialog dialog = new Dialog(getActivity(),
                android.R.style.Theme_Holo_Light_Panel);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.add_project_dialog);
        dialog.setCancelable(true);
        LayoutInflater vi = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = vi.inflate(R.layout.add_project_dialog, null);
        Button addProjectButton = (Button) v.findViewById(R.id.add_project);
        Button cancelButton = (Button) v.findViewById(R.id.cancel_upload);
        Button addCheckListButton = (Button) v.findViewById(R.id.add_checklist);
        addProjectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The project path goes on only when showWhatsNeeded returns false; when it
                // returns true the dialog stays open and nothing starts.
                if (!PayCheckActivity.showWhatsNeeded(getActivity(), true, 1)) {
                    Intent addProjectIntent = new Intent(getActivity(),
                            TaskAddActivity.class);
                    addProjectIntent.putExtra(Constants.EXTRA_TYPE, Constants.EXTRA_TYPE_PROJECT);
                    startActivityForResult(addProjectIntent,
                            0);
                    dialog.dismiss();
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });

        addCheckListButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Checklist creation has no showWhatsNeeded check, unlike projects.
                Intent taskAddIntent = new Intent(getActivity(),
                        TaskAddActivity.class);
                taskAddIntent.putExtra(Constants.EXTRA_TYPE, Constants.EXTRA_TYPE_CHECKLIST);
                startActivityForResult(taskAddIntent,
                        0);
                dialog.dismiss();
            }
        });

        dialog.getWindow().setLayout(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        // Window size and animation are set before show() so they apply when the dialog first
        // appears.
        dialog.getWindow().getAttributes().windowAnimations = R.style.AddTaskitoDialogAnimation;
        dialog.setContentView(v);
        dialog.show();
    }

    /**
     * Pairs a drawable with a label.
     */
    public class Item {
        Drawable ItemDrawable = null;
        String ItemString;

        Item(Drawable drawable, String text) {
            ItemDrawable = drawable;
            ItemString = text;
        }
    }

    /**
     * Bundles a view with its Item.
     */
    class PassObject {

        View view;
        Item item = null;

        PassObject(View view, Item item) {

            this.view = view;
            this.item = item;

        }
    }

    public void color(int color) {
        Log.i("Tag","");
    }

    /**
     * Sets a dropped date as the due date of every selected task. Projects and checklists use the
     * project date fields and other tasks use the plain ones. A start date later than the new due
     * date is pulled back to it, so start never ends after due; for example a start on day 10 with
     * a drop on day 5 becomes day 5.
     */
    public void saveCalendarDrop(Date date) {
        if (mSelectedTasks != null) {
            if (mSelectedTasks.size() > 0) {
                for (TodoTask task : mSelectedTasks) {
                    if (task.isProject() || task.isChecklist()) {
                        task.project_due_date = date;
                        if (task.project_start_date != null && task.project_start_date.after(date)) {
                            task.project_start_date = date;
                        }
                    } else {
                        task.due_date = date;
                        if (task.start_date != null && task.start_date.after(date)) {
                            task.start_date = date;
                        }
                    }
                    // Each task is marked for upload. The second argument to updateTask is true
                    // only for tasks that have a parent.
                    task.pushToServer = true;
                    if (task.parent_id != null)
                        TodoTask.updateTask(task, true);
                    else
                        TodoTask.updateTask(task, false);
                }
            }
        }
        reloadData();
        // Hands the current editing flag to the adapter after the reload.
        toggleEdit2();
    }

    private void toggleEdit2() {
        HomeTasksAdapter adapter = (HomeTasksAdapter) recyclerView
                .getAdapter();
        adapter.setEditing(editing);
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs on every return to the foreground, and registering twice on the same bus
        // throws, so registration is guarded; onDestroy unregisters once.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread because it touches the adapter. The task is appended to the
     * adapter's completed list, and its sticky copy is removed so it is not delivered again on the
     * next registration.
     */
    @Subscribe(threadMode = ThreadMode.MAIN )
    public void onMessageEvent(TodoTask task){
        HomeTasksAdapter adapter = (HomeTasksAdapter) recyclerView
                .getAdapter();
        adapter.completedList.add(task);
        EventBus.getDefault().removeStickyEvent(task);
    }
}
