/*
 * Shows the tasks of one list, smart list or tag inside a RecyclerView driven by TasksAdapter,
 * with a collapsible month calendar that narrows the tasks to the chosen days, an editing mode
 * backed by a bottom TaskActionsFragment, and navigation to the add, edit, project, checklist and
 * contact screens. setData finds the views, resolves the list, and sets up the adapter, the drag
 * helper and the calendar. onResume then restores the stored day filter and reloads. Every reload
 * path makes the same choice: a non-empty arrayDatesBean means filtered mode (reloadData2 or
 * setEditing2), and an empty one means the plain path (reloadData or setEditing). Colors for the
 * action bar, status bar, buttons and menu icons all come from the list color, switching to dark
 * foregrounds when its lightness is high. Deletes, calendar drops, activity results and sync
 * events from two event buses all feed back into these reloads.
 */
package com.wellerix.todopro.ui.tasks;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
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
import android.widget.AdapterView;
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
import com.wellerix.todopro.data.model.SmartListModel;
import com.wellerix.todopro.data.model.TodoList;
import com.wellerix.todopro.data.model.TodoTask;
import com.wellerix.todopro.data.model.TodoTaskito;
import com.wellerix.todopro.data.model.smartlist.SmartList;
import com.wellerix.todopro.data.remote.WebService;
import com.wellerix.todopro.data.tour.TourData;
import com.wellerix.todopro.ui.listaddedit.attributes.ListMembersActivity;
import com.wellerix.todopro.ui.listaddedit.attributes.UtilSmart;
import com.wellerix.todopro.ui.listaddedit.regular.ListEditActivity;
import com.wellerix.todopro.ui.listaddedit.smart.ListSmartEditActivity;
import com.wellerix.todopro.ui.search.SearchActivity;
import com.wellerix.todopro.ui.signin.pay.PayCheckActivity;
import com.wellerix.todopro.ui.taskaddedit.TaskAddActivity;
import com.wellerix.todopro.ui.taskaddedit.TaskEditActivity;
import com.wellerix.todopro.ui.taskaddedit.TaskViewContactActivity;
import com.wellerix.todopro.ui.taskaddedit.attributes.LocationPicker;
import com.wellerix.todopro.ui.taskaddedit.attributes.SelectListActivity;
import com.wellerix.todopro.ui.taskaddedit.attributes.TaskActionsFragment;
import com.wellerix.todopro.ui.tasks.rearrange.ItemTouchHelperCallbacks;
import com.wellerix.todopro.ui.tasks.rearrange.OnStartDragListener;
import com.wellerix.todopro.util.WellerixPref;
import com.wellerix.todopro.util.ColorFactory;
import com.wellerix.todopro.util.Constants;
import androidx.recyclerview.widget.DividerItemDecoration;
import com.wellerix.todopro.util.Utils;
import com.wellerix.todopro.util.event.SyncErrorEvent;
import com.wellerix.todopro.util.event.SyncFinishedEvent;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.timessquare.CalendarCellDecorator;
import com.squareup.timessquare.CalendarPickerView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Handles clicks for its own buttons and also receives the callbacks of TasksAdapter (task
 * touches, selection, deletes, drag and swipe starts). The adapter is built with this fragment as
 * its callback target.
 */
public class TasksFragment extends Fragment implements
        View.OnClickListener,
        View.OnLongClickListener,
        TasksAdapter.TasksListAdapterCallbacks,
        OnStartDragListener {
    static {
        // Runs once when the class loads. On API 19 and below it lets AppCompat inflate vector
        // drawables that layouts and resources refer to.
        if (Build.VERSION.SDK_INT <= 19) {
            AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        }
    }

    public static final String TAG = TasksFragment.class.getSimpleName();

    /**
     * Title shown in the action bar in place of the list name while tagFiltered is set. It is also
     * compared with the no_tag string to decide whether the empty view is hidden.
     */
    String tagName;
    LinearLayout bottomBar;
    Button addTaskBtn, plusBtn;
    TasksAdapter tasksAdapter;
    FrameLayout taskActionsLayout;
    View emptyView, emptyView2;
    private ItemTouchHelper mItemTouchHelper;
    int blue_task;
    /**
     * The list being shown. setData resolves it from listId, and initColors resolves it again.
     * Many methods use it without a null check, so listId must resolve to an existing list or
     * smart list.
     */
    private TodoList mList;
    /**
     * The list color parsed by ColorFactory and stored as a float. It is saved to preferences
     * through setScolor, and the calendar icon methods compare it against 0.5.
     */
    float value;
    /**
     * Color string in the comma-separated form ColorFactory parses. For the fixed all-tasks list
     * id it is replaced with "49,158,244".
     */
    private String mListColor;

    private ActionBar actionBar;
    private RecyclerView recyclerView;
    /**
     * The days picked in the calendar, each kept as a start and end second of that day. A
     * non-empty list switches every reload to filtered mode. The list is mirrored as JSON in
     * WellerixPref so it survives onResume and a rerun of setData.
     */
    private ArrayList<DatesFilterBean> arrayDatesBean;
    private CalendarPickerView calendarExp;
    /**
     * Due dates, as Date objects, that the calendar highlights. reloadDays rebuilds this list.
     */
    private Collection<Date> dateWithTask;

    private GradientDrawable shape,shapeTextView;
    private MenuItem action_search, action_more, action_done,action_filter;
    private View view;
    private TextView tvDayCalendar;
    private RelativeLayout rl_1;
    private RelativeLayout rl_title_filter,rl_clear_filter;
    private  TextView tv_clear;
    private View v_1;
    private TextView show_no_tasks,show_no_tasks2, show_completed_tasks,show_completed_tasks2;
    private RelativeLayout tour_todo_quickMenu;
    private PopupMenu popup;
    private WellerixPref wellerixPref;

    /**
     * Bottom Actions Panel fragment.
     */
    TaskActionsFragment taskActionsFragment = null;
    /**
     * Copied from SmartList.showListNames on each reload and passed on to ProjectDetailFragment.
     */
    private boolean showListnames = false, isSmartList;
    /**
     * editing follows the adapter's edit mode through toggleEditing. tagFiltered hides the bottom
     * bar and the more/done menu items, stops pull-to-refresh from reloading, and makes a tap on
     * the empty view do nothing.
     */
    boolean editing, tagFiltered = false;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private String taskId, listId;
    /**
     * Filled by tasksSelected. saveCalendarDrop reads it to learn which tasks take the dropped
     * date.
     */
    private ArrayList<TodoTask> mSelectedTasks; // tasks selected from adapter

    public void color(int colorValue) {

        Log.i("Tag", "");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the fragment's onCreateOptionsMenu, onPrepareOptionsMenu and
        // onOptionsItemSelected are never invoked.
        setHasOptionsMenu(true);
        Log.i("Tag", "");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in a field because setData and callDragCalendar find views through it.
        // onActivityResult reruns setData only while this is non-null.
        view = inflater.inflate(R.layout.fragment_tasks, container, false);

        wellerixPref = new WellerixPref(getActivity());
        // Registers on the app bus here and unregisters in onDestroyView, so sync events are only
        // received while the view exists.
        TodoApp.getBus().register(this);
        arrayDatesBean = new ArrayList<>();
        calendarExp = (CalendarPickerView) view.findViewById(R.id.calendar_exp);
        rl_clear_filter=view.findViewById(R.id.rl_clear_filter);
        rl_title_filter=view.findViewById(R.id.rl_title_filter);
        // The filter title and the calendar start out hidden. setData shows the title when a
        // filter is stored, and onResume shows the calendar when the preference says it was left
        // open.
        rl_title_filter.setVisibility(View.GONE);
        calendarExp.setVisibility(View.GONE);
        tv_clear = (TextView) view.findViewById(R.id.tv_clear);
        // setData needs view, wellerixPref, calendarExp, the two filter panels and tv_clear, which
        // are all assigned above.
        setData();
        return view;
    }
    /**
     * Finds and wires the views, resolves the list and its colors, and builds a new adapter, drag
     * helper and calendar. onActivityResult reruns it, which replaces the adapter and registers
     * the listeners again.
     */
    private void setData(){
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int height = displaymetrics.heightPixels;
        int width = displaymetrics.widthPixels;
        // Sizes the clear-filter panel to 46% of the screen height. For example, a 2000 px tall
        // display gives int(2000 × 0.46) = 920 px.
        RelativeLayout.LayoutParams layoutParams=  new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (height*0.46));
        rl_clear_filter.setLayoutParams(layoutParams);
    tv_clear.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            arrayDatesBean = new ArrayList<>();
            TodoApp.datesFilterBeans.clear();
            rl_title_filter.setVisibility(View.GONE);
            for (Date d : new ArrayList<>(calendarExp.getSelectedDates())) calendarExp.selectDate(d);
            wellerixPref.setJSONFilter("");
            reloadData();

        }
    });
        Collection<Date> dates = new ArrayList<>();
         dateWithTask = new ArrayList<>();
        String jsonString=wellerixPref.getJSONFilter();
        // Restores the day filter saved by the calendar listeners. Each bean's start is in
        // seconds, so it is multiplied by 1000 to get the milliseconds Calendar expects. The
        // resulting dates preselect those days in the calendar.
        if(jsonString != null && jsonString.length() > 0) {
            Gson gs = new Gson();
            Type listType = new TypeToken<List<DatesFilterBean>>() {
            }.getType();
            arrayDatesBean =new Gson().fromJson(jsonString, listType);
            rl_title_filter.setVisibility(View.VISIBLE);
            dates = new ArrayList<>();
            for (int i = 0; i < arrayDatesBean.size(); i++) {

                Calendar c = Calendar.getInstance();
                long time = arrayDatesBean.get(i).getStart();
                c.setTimeInMillis(time * 1000L);
                Date dd = c.getTime();
                dates.add(dd);
            }
        }

        // Reads colors and buttons through the view inflated in onCreateView. The add button and
        // the plus button both send their clicks to this fragment's onClick.
        blue_task = ContextCompat.getColor(getActivity(),R.color.blue_task);
        addTaskBtn = (Button) view.findViewById(R.id.add_task_btn);
        addTaskBtn.setOnClickListener(this);
        plusBtn = (Button) view.findViewById(R.id.plus_button);
        plusBtn.setOnClickListener(this);

        bottomBar = (LinearLayout) view.findViewById(R.id.bottom_bar);

        tour_todo_quickMenu = (RelativeLayout) view.findViewById(R.id.tour_quickMenu);
        tour_todo_quickMenu.setVisibility(View.GONE);
        actionBar =
                ((AppCompatActivity)getActivity()).getSupportActionBar();

        emptyView = view.findViewById(R.id.emptyView);
        emptyView.setOnClickListener(this);

        taskActionsLayout = (FrameLayout)view.findViewById(R.id.task_actions_fragment);
        // The task id comes from the launching activity's intent and is passed into SmartListModel
        // below.
        taskId = getActivity().getIntent().getStringExtra(Constants.EXTRA_TASK_ID);

        // Read from the intent every time setData runs, so it overrides any value set earlier
        // through setIsSmartList.
        isSmartList = getActivity().getIntent().getBooleanExtra("IS_SMART_LIST", false);
        // The current app list is only a fallback. A listId set through setListId before the view
        // is created takes precedence.
        if ( listId == null )
            if ( TodoApp.getCurrentList() != null )
                listId = TodoApp.getCurrentList().getList_id();
        SmartListModel smartListModel = new SmartListModel(listId,taskId);
        if (listId != null) {
            if (isSmartList) {
                // Smart lists and regular lists are looked up separately. Only smart lists carry
                // the showListNames flag.
                mList = TodoList.Companion.getSmartList(listId);
                showListnames = ((SmartList)mList).showListNames;
            } else {
                mList = TodoList.Companion.getList(listId);
            }
        }
        if(mList != null) {
             // Stored in a field for the calendar icon styling, and in preferences through
             // setScolor.
             value = ColorFactory.INSTANCE.parse(mList.getColor());
            wellerixPref.setScolor(value);
            // Tapping the quick-menu tour overlay records the tour key and hides the overlay. The
            // same key is also recorded straight away below, and the reload methods check for that
            // key.
            tour_todo_quickMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TourData.instance(TodoApp.getContext()).setInsertTour("wellerix.tourGuideQuickMenu.2g.9.9.1.a.e");
                    tour_todo_quickMenu.setVisibility(View.GONE);
                }
            });
            TourData.instance(TodoApp.getContext()).setInsertTour("wellerix.tourGuideQuickMenu.2g.9.9.1.a.e");
        }

        show_no_tasks = (TextView) view.findViewById(R.id.show_no_tasks);
        show_completed_tasks = (TextView) view.findViewById(R.id.show_completed_tasks);
        // Tapping "show completed" only swaps which of the two labels is visible.
        show_completed_tasks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                show_no_tasks.setVisibility(View.VISIBLE);
                show_completed_tasks.setVisibility(View.GONE);
            }
        });

        // For the fixed all-tasks list id, the hard-coded blue is used for the lightness test.
        // Every other list uses its own color. The label turns dark gray when the darkened color's
        // lightness is above 0.5, or when the parsed list color equals either of the two listed
        // values. Otherwise the label takes the list color.
        if (listId.equalsIgnoreCase("9F6338F5-94C7-4B04-8E24-8F829F829ALL")) {

            mListColor = "49,158,244";

            float cValue = getLightness(ColorFactory.getDarkerColor(mListColor,0.8f));
            Integer color = ColorFactory.INSTANCE.parse(mList.getColor());
            if(cValue > 0.5f || color == -1310931 || color == -5317)
                show_completed_tasks.setTextColor(Color.DKGRAY);
            else
                show_completed_tasks.setTextColor(ColorFactory.INSTANCE.parse(mListColor));
        } else {
            float cValue = getLightness(ColorFactory.getDarkerColor(mList.getColor(), 0.8f));
            Integer color = ColorFactory.INSTANCE.parse(mList.getColor());
            if(cValue > 0.5f || color == -1310931 || color == -5317)
                show_completed_tasks.setTextColor(Color.DKGRAY);
            else
                show_completed_tasks.setTextColor(ColorFactory.INSTANCE.parse(mList.getColor()));
        }

        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        // The adapter is created with the SmartListModel ids, the resolved list and this fragment
        // as its callback target.
        tasksAdapter = new TasksAdapter(getActivity(), smartListModel, mList, this);

        recyclerView = (RecyclerView) view.findViewById(R.id.tasks_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        if (recyclerView.getItemDecorationCount() == 0)
            recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        recyclerView.setAdapter(tasksAdapter);

        // setup drag and drop
        ItemTouchHelper.Callback callback =
                new ItemTouchHelperCallbacks(tasksAdapter);
        if (mItemTouchHelper != null)
            mItemTouchHelper.attachToRecyclerView(null);
        mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(recyclerView);

        mSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // While tag-filtered, pulling does not reload and schedules no timeout.
                        // Only the sync event handlers can then clear the spinner.
                        if(!tagFiltered) {
                            if (arrayDatesBean != null && arrayDatesBean.size() > 0) {
                                reloadData2(arrayDatesBean);
                            } else {
                                reloadData();
                            }
                            // Hides the spinner after 5000 ms in case no sync event arrives first.
                            new Handler().postDelayed(new Runnable() {
                                @Override public void run() {
                                    mSwipeRefreshLayout.setRefreshing(false);
                                }
                            }, 5000);
                        }
                    }
                }
        );

        // A tag view hides the bottom add bar and the "no tasks" label. For the no-tag entry it
        // also hides the empty view.
        if (tagFiltered) {
            bottomBar.setVisibility(View.GONE);
            show_no_tasks.setVisibility(View.GONE);
            if (tagName!=null && tagName.equalsIgnoreCase(getString(R.string.no_tag))) {
                emptyView.setVisibility(View.GONE);
            }
        }

        Bundle args = getArguments();
        if (args != null) {
            // Passing "newTask" in the arguments opens the add-task screen straight away, through
            // the same click path as the add button.
            if (args.getBoolean("newTask", false)) {
                args.remove("newTask");
                addTaskBtn.performClick();
            }
        }

        // Fills dateWithTask before the calendar is initialised, because the init calls below
        // highlight those dates.
        reloadDays();
        // The selectable range runs 240 months back and 240 months ahead of now, that is 20 years
        // each way, with both ends set to 23:59.
        Calendar today = Calendar.getInstance();
        today.add(Calendar.DATE, 0);
        today.add(Calendar.MONTH, -240);
        today.set(Calendar.HOUR_OF_DAY, 23);
        today.set(Calendar.MINUTE, 59);

        Calendar nextYear = Calendar.getInstance();
        nextYear.add(Calendar.MONTH, 240);
        nextYear.set(Calendar.HOUR_OF_DAY, 23);
        nextYear.set(Calendar.MINUTE, 59);

        Date day = new Date();

        // There are three setups, all in multi-select mode. A stored filter highlights task days
        // and preselects the stored days. With no filter but some dated tasks, only the task days
        // are highlighted. With neither, only today is highlighted. Each setup scrolls to today
        // and installs the same decorator and day view.
        if (arrayDatesBean != null && arrayDatesBean.size() > 0) {
            calendarExp.init(today.getTime(), nextYear.getTime()).withHighlightedDates(dateWithTask).inMode(CalendarPickerView.SelectionMode.MULTIPLE).withSelectedDates(dates);
            calendarExp.scrollToDate(day);
            calendarExp.setTitleTypeface(Typeface.DEFAULT);
            calendarExp.setDateTypeface(Typeface.DEFAULT);
            calendarExp.setFastScrollEnabled(false);
            calendarExp.setDecorators(Arrays.asList((CalendarCellDecorator) new CalExpandDecorator(getActivity(), this)));
            calendarExp.setCustomDayView(new CalExpDayViewAdapter());
        }else{
            if(dateWithTask != null && dateWithTask.size() > 0){
                calendarExp.init(today.getTime(), nextYear.getTime()).withHighlightedDates(dateWithTask).inMode(CalendarPickerView.SelectionMode.MULTIPLE);
                calendarExp.scrollToDate(day);
                calendarExp.setTitleTypeface(Typeface.DEFAULT);
                calendarExp.setDateTypeface(Typeface.DEFAULT);
                calendarExp.setFastScrollEnabled(false);
                calendarExp.setDecorators(Arrays.asList((CalendarCellDecorator) new CalExpandDecorator(getActivity(), this)));
                calendarExp.setCustomDayView(new CalExpDayViewAdapter());
            }else{
                calendarExp.init(today.getTime(), nextYear.getTime()).withHighlightedDate(day).inMode(CalendarPickerView.SelectionMode.MULTIPLE);
                calendarExp.scrollToDate(day);
                calendarExp.setTitleTypeface(Typeface.DEFAULT);
                calendarExp.setDateTypeface(Typeface.DEFAULT);
                calendarExp.setFastScrollEnabled(false);
                calendarExp.setDecorators(Arrays.asList((CalendarCellDecorator) new CalExpandDecorator(getActivity(), this)));
                calendarExp.setCustomDayView(new CalExpDayViewAdapter());
            }
        }

        rl_clear_filter.setVisibility(View.GONE);
        // Returns true for every drag event, so the calendar keeps receiving the rest of a drag
        // sequence. Apart from that it only logs.
        calendarExp.setOnDragListener(new View.OnDragListener() {
            @Override
            public boolean onDrag(View v, DragEvent event) {
                int action = event.getAction();

                switch (action) {
                    case DragEvent.ACTION_DRAG_ENDED:
                    case DragEvent.ACTION_DRAG_EXITED:
                        Log.i("Drag Event", "Exited");
                        break;
                    case DragEvent.ACTION_DROP:
                        Log.i("Drag Event", "Drop");
                        break;
                    default:
                        break;
                }
                return true;
            }
        });

        calendarExp.setOnDateSelectedListener(new CalendarPickerView.OnDateSelectedListener() {
            @Override
            public void onDateSelected(Date date) {

                // Turns the tapped day into a range from 00:00:00 to 23:59:59 in epoch seconds. On
                // a normal day, end minus start is 86399. The range is appended, saved as JSON and
                // then applied with a filtered reload.
                Calendar myCal = Calendar.getInstance();
                myCal.setTime(date);
                myCal.set(Calendar.HOUR_OF_DAY, 0);
                myCal.set(Calendar.MINUTE, 0);
                myCal.set(Calendar.SECOND, 0);
                long starttime = myCal.getTime().getTime() / 1000L;

                myCal.set(Calendar.HOUR_OF_DAY, 23);
                myCal.set(Calendar.MINUTE, 59);
                myCal.set(Calendar.SECOND, 59);
                long endtime = myCal.getTime().getTime() / 1000L;

                DatesFilterBean bean = new DatesFilterBean();
                bean.setStart(starttime);
                bean.setEnd(endtime);

                rl_title_filter.setVisibility(View.VISIBLE);

                arrayDatesBean.add(bean);
                Gson gson = new Gson();
                String json = gson.toJson(arrayDatesBean);
                wellerixPref.setJSONFilter(json);
                reloadData2(arrayDatesBean);
            }

            @Override
            public void onDateUnselected(Date date) {
                Calendar myCal = Calendar.getInstance();
                myCal.setTime(date);
                myCal.set(Calendar.HOUR_OF_DAY, 0);
                myCal.set(Calendar.MINUTE, 0);
                myCal.set(Calendar.SECOND, 0);
                long starttime = myCal.getTime().getTime() / 1000L;

                for(int i=0;i<arrayDatesBean.size();i++){
                    if(arrayDatesBean.get(i).getStart() == starttime){
                        arrayDatesBean.remove(i);
                        break;
                    }
                }
                reloadData2(arrayDatesBean);
                if(arrayDatesBean != null && arrayDatesBean.size() == 0){
                    rl_title_filter.setVisibility(View.GONE);
                }
                Gson gson = new Gson();
                String json = gson.toJson(arrayDatesBean);
                wellerixPref.setJSONFilter(json);
                Log.i("Tag", ""+arrayDatesBean.size());
            }
        });

    }

    /**
     * Shows a long toast only when the flag is true. Otherwise it does nothing.
     */
    public void callDragCalendar(boolean datesFromTaskMove) {

     if(datesFromTaskMove) {
         Toast.makeText(view.getContext(), "", Toast.LENGTH_LONG).show();
     }

    }

    public void onItemClicked(int position) {
        Log.i("Tag", ""+position);
    }

    /**
     * Acts only while the pull-to-refresh spinner is showing. It reloads through the adapter
     * directly, not through this fragment's reloadData, so no further background sync is started
     * from here.
     */
    @Subscribe
    public void hideLoading(SyncFinishedEvent event){
        // Swipe to refresh
        if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing()) {
            mSwipeRefreshLayout.setRefreshing(false);
            TasksAdapter adapter =(TasksAdapter) recyclerView.getAdapter();
            if (arrayDatesBean != null && arrayDatesBean.size() > 0) {
                adapter.reloadData2(arrayDatesBean);
            } else {
                adapter.reloadData();
            }
        }
    }

    @Subscribe
    public void hideLoading(SyncErrorEvent event){
        Toast.makeText(getActivity(), getString(R.string.label_sync_error_internet), Toast.LENGTH_LONG).show();
        // Swipe to refresh
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    private boolean isMesssageOffline = false;
    @Override
    public void onResume() {
        super.onResume();
        if(wellerixPref != null){
            String jsonString=wellerixPref.getJSONFilter();
            if(jsonString != null && jsonString.length() > 0) {
                Type listType = new TypeToken<List<DatesFilterBean>>() {
                }.getType();
                arrayDatesBean = new Gson().fromJson(jsonString, listType);
                rl_title_filter.setVisibility(View.VISIBLE);
                TodoApp.datesFilterBeans.clear();
                TodoApp.datesFilterBeans.addAll(arrayDatesBean);
                Log.i("Tag","");
            }
        }

        isMesssageOffline = true;
        if(arrayDatesBean != null && arrayDatesBean.size() > 0){
            reloadData2(arrayDatesBean);
        }else{
            reloadData();
        }

        if(wellerixPref != null){
            if(wellerixPref.getCalendarOpen()){
                rl_clear_filter.setVisibility(View.VISIBLE);
                calendarExp.setVisibility(View.VISIBLE);
            }else{
                rl_clear_filter.setVisibility(View.GONE);
                calendarExp.setVisibility(View.GONE);
            }
        }

    }

    @Override
    public void onDestroyView() {
        // Releases the completion sound before the view goes away.
        if(mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        super.onDestroyView();
        TodoApp.getBus().unregister(this);
    }

    /**
     * Hiding always works. Showing is refused while editing or tag-filtered, so those modes keep
     * the bar hidden.
     */
    public void hideBottomBar(boolean hide) {
        if(bottomBar != null) {
            if (hide) {
                bottomBar.setVisibility(View.GONE);
            } else {
                if (!editing && !tagFiltered)
                    bottomBar.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Waits 700 ms before smooth-scrolling, which gives the adapter time to lay out new rows. A
     * null position or position 0 is ignored.
     */
    public void scrollTo(final Integer position) {
        if(position != null && position > 0) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    recyclerView.smoothScrollToPosition(position);
                }
            }, 700);
        }
    }

    /**
     * Jumps without animation and runs on the UI thread, so callers on other threads can use it. A
     * null position or position 0 is ignored.
     */
    public void immediateScrollTo(final Integer position) {
        if(position != null && position > 0) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    recyclerView.scrollToPosition(position);
                }
            });
        }
    }

    private MediaPlayer mPlayer = null;

    /**
     * Creates a new player on every call after releasing the previous one. mPlayer keeps only the
     * latest one, and that is the one onDestroyView releases.
     */
    public void playSoundComplete(Context context){
        if (mPlayer != null)
            mPlayer.release();
        mPlayer = MediaPlayer.create(context, R.raw.complete_task_pop);
        mPlayer.setVolume(1, 1);
        mPlayer.start();
    }


    /**
     * Resolves the list again from listId, then recolors the two buttons, the action bar, the
     * status bar, the up arrow and the menu icons from the list color. The button backgrounds must
     * be GradientDrawable instances, or the casts below fail.
     */
    public void initColors() {
        if (listId != null) {
            if (isSmartList) {
                mList = TodoList.Companion.getSmartList(listId);
            } else {
                mList = TodoList.Companion.getList(listId);
            }
        }
        Integer color = ColorFactory.INSTANCE.parse(mList.getColor());

        mListColor = mList.getColor();

        GradientDrawable bgShape = (GradientDrawable) addTaskBtn.getBackground();
        GradientDrawable bgShapePlus = (GradientDrawable) plusBtn.getBackground();
        bgShape.setColor(ColorFactory.INSTANCE.parse(mListColor));
        bgShapePlus.setColor(ColorFactory.INSTANCE.parse(mListColor));

        // The lightness is taken before the fixed-id override below. For the all-tasks list it
        // therefore uses that list's stored color, while the bar colors use the hard-coded blue.
        float cValue = getLightness(ColorFactory.getDarkerColor(mListColor,0.8f));

        if(mList != null) {
            if (!listId.equalsIgnoreCase("9F6338F5-94C7-4B04-8E24-8F829F829ALL")) {
                mListColor = mList.getColor();
            } else {
                mListColor = "49,158,244";
            }

            if (actionBar != null) {
                if(tagFiltered && tagName != null){
                    actionBar.setTitle( tagName);
                }else {
                    // Built-in lists are recognised by icon name and given localized titles. All
                    // other lists show their own name.
                    if (mList.getIconName().equalsIgnoreCase("menu-inbox"))
                        actionBar.setTitle(R.string.inbox);
                    else if (mList.getIconName().equalsIgnoreCase("menu-everything"))
                        actionBar.setTitle(R.string.everything);
                    else if (mList.getIconName().equalsIgnoreCase("menu-focus"))
                        actionBar.setTitle(R.string.focus_list);
                    else if (mList.getIconName().equalsIgnoreCase("menu-important"))
                        actionBar.setTitle(R.string.important);
                    else if (mList.getIconName().equalsIgnoreCase("menu-someday"))
                        actionBar.setTitle(R.string.someday);
                    else
                        actionBar.setTitle(mList.getName());
                }
                // apply the color to action bar background
                actionBar.setBackgroundDrawable(
                        new ColorDrawable( ColorFactory.INSTANCE.parse(mListColor)));
                // set color for status bar in L and above
                setStatusBarBackground(ColorFactory.getDarkerColor(mListColor));
                // A light background gets a black title (through a span), a black up arrow, black
                // button text and black menu icons. A darker one gets the same in white. Menu
                // items stay null until onCreateOptionsMenu runs, hence the checks.
                if(cValue > 0.5f || color == -1310931 || color == -5317) {

                    Spannable text = new SpannableString( actionBar.getTitle());
                    text.setSpan( new ForegroundColorSpan( Color.BLACK), 0, text.length() , Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    actionBar.setTitle(text);

                    Drawable upArrow = ContextCompat.getDrawable(getActivity(),R.drawable.ic_arrow_back_black_24dp);
                    upArrow.setColorFilter(ContextCompat.getColor(getActivity(),R.color.black), PorterDuff.Mode.SRC_ATOP);
                    actionBar.setHomeAsUpIndicator(upArrow);
                    addTaskBtn.setTextColor(ContextCompat.getColor(getContext(), android.R.color.black));
                    plusBtn.setTextColor(ContextCompat.getColor(getContext(), android.R.color.black));
                    if(action_search != null) {
                        tintMenuIcon(getActivity(), action_search, android.R.color.black);
                    }
                    if(action_more != null) {
                        tintMenuIcon(getActivity(), action_more, android.R.color.black);
                    }
                    if(action_done != null) {
                        tintMenuIcon(getActivity(), action_done, android.R.color.black);
                    }
                }else {
                    Drawable upArrow = ContextCompat.getDrawable(getActivity(), R.drawable.ic_arrow_back_black_24dp);
                    upArrow.setColorFilter(ContextCompat.getColor(getActivity(), R.color.white), PorterDuff.Mode.SRC_ATOP);
                    actionBar.setHomeAsUpIndicator(upArrow);
                    addTaskBtn.setTextColor(ContextCompat.getColor(getContext(), android.R.color.white));
                    plusBtn.setTextColor(ContextCompat.getColor(getContext(), android.R.color.white));
                    //menu icon may be null in some cases
                    if(action_search != null) {
                        tintMenuIcon(getActivity(), action_search, android.R.color.white);
                    }
                    if(action_more != null) {
                        tintMenuIcon(getActivity(), action_more, android.R.color.white);
                    }
                    if(action_done != null) {
                        tintMenuIcon(getActivity(), action_done, android.R.color.white);
                    }
                }
            }
        }

    }

    /**
     * The filtered counterpart of reloadData. It asks the adapter for tasks on the given days
     * only. Unlike reloadData, it does not rerun initColors or change the task-actions container.
     */
    public void reloadData2(ArrayList<DatesFilterBean> datesFilterBeans) {

        if(mList instanceof SmartList){
            showListnames = ((SmartList)mList).showListNames;
        }

        TasksAdapter adapter = (TasksAdapter) recyclerView.getAdapter();
        adapter.reloadData2(datesFilterBeans);


        // The list and the empty view are shown in turn. The tour overlay is hidden when the
        // quick-menu tour key is already recorded, and always when the list is empty.
        if (adapter.getItemCount() > 0) {
            emptyView.setVisibility(View.GONE);
            mSwipeRefreshLayout.setVisibility(View.VISIBLE);
            if(TourData.instance(TodoApp.getContext()).getTourDataFilter("wellerix.tourGuideQuickMenu.2g.9.9.1.a.e").size() != 0){
                tour_todo_quickMenu.setVisibility(View.GONE);
            }
        } else {

            emptyView.setVisibility(View.VISIBLE);
            mSwipeRefreshLayout.setVisibility(View.GONE);
            tour_todo_quickMenu.setVisibility(View.GONE);

        }

        // Makes onPrepareOptionsMenu run again, which redraws the calendar icon with the current
        // colors and day.
        getActivity().invalidateOptionsMenu();
        // When online, starts a background sync. Its result comes back through SyncFinishedEvent
        // or SyncErrorEvent.
        if (Utils.haveInternet(TodoApp.getContext())) {
            WebService.getInstance().syncInBackground();
        } else {
            if(isMesssageOffline) {
                isMesssageOffline = false;
            }
        }
    }

    /**
     * Collects the due dates of the list's tasks, stored in seconds, as Date objects for the
     * calendar highlights. Values of zero or below are skipped. Any exception is logged and
     * swallowed, and dateWithTask keeps whatever it held at that point.
     */
    public void reloadDays() {
        try {


        if(mList instanceof SmartList){
            ArrayList<SmartList> taskList = TodoList.Companion.taskCountForSmartListDates((SmartList)mList);
            dateWithTask = new ArrayList<>();
            for (int i = 0; i < taskList.size(); i++) {
                Calendar c = Calendar.getInstance();
                if (taskList.get(i).getDueDate() > 0) {
                    long time = taskList.get(i).getDueDate();
                    c.setTimeInMillis(time * 1000L);
                    Date dd = c.getTime();
                    dateWithTask.add(dd);
                }
            }
        }
        else {
            ArrayList<?> taskList = TodoList.Companion.taskCountForListD(mList, false);
            Log.i("Tag", "" + taskList);
            dateWithTask = new ArrayList<>();

            for (int i = 0; i < taskList.size(); i++) {

                Calendar c = Calendar.getInstance();
                if (((TodoList) taskList.get(i)).getDueDate() > 0) {
                    long time = ((TodoList) taskList.get(i)).getDueDate();
                    c.setTimeInMillis(time * 1000L);
                    Date dd = c.getTime();
                    dateWithTask.add(dd);
                }
            }
        }

        }catch (Exception e){
            Log.e("Tag", e.getMessage());
        }

    }
    /**
     * Reloads what the screen shows: reloadData, then the selected calendar days when there are any.
     */
    public void reloadCurrent() {
        reloadData();
        if (arrayDatesBean != null && arrayDatesBean.size() > 0) {
            reloadData2(arrayDatesBean);
        }
    }

    /**
     * Unfiltered reload. It also reapplies the list colors and shows the task-actions container
     * only while editing.
     */
    public void reloadData() {

        if(mList instanceof SmartList){
            showListnames = ((SmartList)mList).showListNames;
        }

        TasksAdapter adapter = (TasksAdapter) recyclerView.getAdapter();
        adapter.reloadData();
        initColors();
        if (editing) {
            taskActionsLayout.setVisibility(View.VISIBLE);
        } else {
            taskActionsLayout.setVisibility(View.INVISIBLE);
        }

        if (adapter.getItemCount() > 0) {
            emptyView.setVisibility(View.GONE);
            mSwipeRefreshLayout.setVisibility(View.VISIBLE);
            if(TourData.instance(TodoApp.getContext()).getTourDataFilter("wellerix.tourGuideQuickMenu.2g.9.9.1.a.e").size() != 0){
                tour_todo_quickMenu.setVisibility(View.GONE);
            }
        } else {

            emptyView.setVisibility(View.VISIBLE);
            mSwipeRefreshLayout.setVisibility(View.GONE);
            tour_todo_quickMenu.setVisibility(View.GONE);
        }

        getActivity().invalidateOptionsMenu();
        if (Utils.haveInternet(TodoApp.getContext())) {
            WebService.getInstance().syncInBackground();
        } else {
            if(isMesssageOffline) {
                isMesssageOffline = false;
            }
        }
    }

    /**
     * While tag-filtered, both more and done stay hidden. Otherwise exactly one of them shows,
     * done while editing and more when not. initColors runs after the items are found, so their
     * icons are tinted.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.fragment_tasks, menu);
        action_filter = menu.findItem(R.id.action_filter);
        action_filter.setIcon(R.drawable.star_on);
        action_search = menu.findItem(R.id.action_search);
        action_more = menu.findItem(R.id.action_more);
        action_done = menu.findItem(R.id.action_done);
        if( tagFiltered) {
            action_more.setVisible(false);
            action_done.setVisible(false);
        } else {
            action_more.setVisible(editing ? false : true);
            action_done.setVisible(editing ? true : false);
        }

        handleLongClickOnMenuItem(action_done.getItemId());
        handleLongClickOnMenuItem(action_more.getItemId());
        handleLongClickOnMenuItem(action_search.getItemId());
        initColors();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The filter item uses a custom action view that shows today's day of the month. Its
        // shapes are reloaded from resources and given the closed style every time the menu is
        // prepared.
        final MenuItem alertMenuItem = menu.findItem(R.id.action_filter);

        RelativeLayout rootView = (RelativeLayout) alertMenuItem.getActionView();

        if(mList != null && mList.getColor() != null){
            action_filter.setVisible(true);
            tvDayCalendar = (TextView) rootView.findViewById(R.id.tv_text1);
            rl_1=rootView.findViewById(R.id.rl_1);
            v_1 = rootView.findViewById(R.id.v_1);

            Calendar c = Calendar.getInstance();
            int dayOfMonth = c.get(Calendar.DAY_OF_MONTH);
            tvDayCalendar.setText(""+dayOfMonth);

            shape= (GradientDrawable) getResources().getDrawable(R.drawable.bg_calendar_border2);
            shapeTextView= (GradientDrawable) getResources().getDrawable(R.drawable.bg_calendar_border1);

            calendarIconDisable();
        }
        // Clicks on a custom action view do not reach onOptionsItemSelected by themselves, so they
        // are forwarded here.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOptionsItemSelected(alertMenuItem);
            }
        });
    }

    /**
     * Closed style: the icon is filled with the list color. For light colors the text, border and
     * bar are dark gray; for others they are white.
     */
    private void calendarIconDisable(){
      Integer color = ColorFactory.INSTANCE.parse(mList.getColor());
      shape.setColor(ColorFactory.INSTANCE.parse(mList.getColor()));
      shape.setStroke(0,ColorFactory.INSTANCE.parse(mList.getColor()));
      rl_1.setBackground(shape);
        if(getLightness(ColorFactory.getDarkerColor(mList.getColor(), 0.8f)) > 0.5f || color == -1310931 || color == -5317){
            tvDayCalendar.setTextColor(Color.DKGRAY);
            shapeTextView.setColor(ColorFactory.INSTANCE.parse(mList.getColor()));
            shapeTextView.setStroke(2,Color.DKGRAY);
            v_1.setBackgroundColor(Color.DKGRAY);
            shape.setColor(ColorFactory.INSTANCE.parse(mList.getColor()));
            shape.setStroke(0,ColorFactory.INSTANCE.parse(mList.getColor()));
            rl_1.setBackground(shape);

        }else {
            tvDayCalendar.setTextColor(Color.WHITE);
            shapeTextView.setColor(Color.DKGRAY);
            shapeTextView.setStroke(3,Color.WHITE);
            shapeTextView.setColor(ColorFactory.INSTANCE.parse(mList.getColor()));
            v_1.setBackgroundColor(Color.WHITE);
        }
        tvDayCalendar.setBackground(shapeTextView);
    }

    /**
     * Open style, the reverse of calendarIconDisable: the list color moves to the text, border and
     * bar, and the fill turns dark gray (light lists) or white. It gets a fresh text background
     * shape each time.
     */
    private void calendarIconEnable(){
        shapeTextView= (GradientDrawable) getResources().getDrawable(R.drawable.bg_calendar_border1);
        Integer color = ColorFactory.INSTANCE.parse(mList.getColor());
        if(getLightness(ColorFactory.getDarkerColor(mList.getColor(), 0.8f)) > 0.5f || color == -1310931 || color == -5317) {
            shape.setColor(Color.DKGRAY);
            shape.setStroke(2,Color.DKGRAY);
            tvDayCalendar.setTextColor(ColorFactory.INSTANCE.parse(mList.getColor()));
            shapeTextView.setColor(Color.DKGRAY);

            shapeTextView.setStroke(2, ColorFactory.INSTANCE.parse(mList.getColor()));

            v_1.setBackgroundColor(ColorFactory.INSTANCE.parse(mList.getColor()));

            tvDayCalendar.setBackground(shapeTextView);
            rl_1.setBackground(shape);

        }else {
            tvDayCalendar.setTextColor(ColorFactory.INSTANCE.parse(mList.getColor()));
            shapeTextView.setStroke(2,ColorFactory.INSTANCE.parse(mList.getColor()));

            shapeTextView.setColor(Color.WHITE);

            v_1.setBackgroundColor(ColorFactory.INSTANCE.parse(mList.getColor()));

            tvDayCalendar.setBackground(shapeTextView);
            shape.setColor(Color.WHITE);
            shape.setStroke(0, Color.WHITE);
            rl_1.setBackground(shape);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case android.R.id.home:
                getActivity().onBackPressed();
                return true;

            case R.id.action_search:
                navigateToSearchScreen();
                return true;

            case R.id.action_more:
                showPopUpMenu();
                return true;

            // The bottom actions fragment is removed before toggling, so leaving edit mode does
            // not leave it attached.
            case R.id.action_done:
                // close the bottom actions fragment
                if (editing && taskActionsFragment != null) {
                    getActivity().getSupportFragmentManager().beginTransaction()
                            .remove(taskActionsFragment).commit();
                    taskActionsFragment = null;
                }
                // toggle to/from editing
                toggleEditing();
                return true;

            // Opens or closes the calendar together with its clear panel, saves the state that
            // onResume reads back, and restyles the icon to match.
            case R.id.action_filter:
                if(calendarExp.getVisibility() == View.GONE){
                    rl_clear_filter.setVisibility(View.VISIBLE);
                    calendarExp.setVisibility(View.VISIBLE);
                     wellerixPref.setCalendarOpen(true);

                     calendarIconEnable();
                }else{
                    calendarExp.setVisibility(View.GONE);
                    rl_clear_filter.setVisibility(View.GONE);
                    wellerixPref.setCalendarOpen(false);

                    calendarIconDisable();
                }
                return true;

            default:
                return false;
        }
    }

    /**
     * Posted so it runs after the menu item views exist and can be found by id. The listener
     * returns false, so the long press is not consumed. A null id is ignored.
     */
    public void handleLongClickOnMenuItem(final Integer id) {
        if(id != null) {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() != null) {
                        View menuButton = getActivity().findViewById(id);
                        if (menuButton != null) {
                            menuButton.setOnLongClickListener(new View.OnLongClickListener() {
                                @Override
                                public boolean onLongClick(View view) {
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
     * Colors the whole title through a span covering every character.
     */
    public static void tintMenuText(Context ctx, MenuItem item, int color) {
        Spannable text = new SpannableString(item.getTitle().toString());
        text.setSpan( new ForegroundColorSpan( color), 0, text.length() , Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        item.setTitle(text);
    }

    /**
     * The color argument is a color resource id, resolved here, not a color int. The icon is
     * wrapped so that a tint can be applied.
     */
    public static void tintMenuIcon(Context ctx, MenuItem item, int color) {
        Drawable normalDrawable = item.getIcon();
        Drawable wrapDrawable = DrawableCompat.wrap(normalDrawable);
        DrawableCompat.setTint(wrapDrawable, ctx.getResources().getColor(color));

        item.setIcon(wrapDrawable);
    }

    /**
     * Returns HSL lightness in the range 0 to 1. For example, (49,158,244) has max 244/255 ≈ 0.957
     * and min 49/255 ≈ 0.192, so the lightness is about 0.574.
     */
    public float getLightness(int hexColor) {
        int red = Color.red(hexColor);
        int green = Color.green(hexColor);
        int blue = Color.blue(hexColor);

        float hsl[] = new float[3];
        ColorUtils.RGBToHSL(red, green, blue, hsl);

      return hsl[2];
    }

    /**
     * Pairs a drawable with a label. myOnItemLongClickListener expects its adapter items to be of
     * this type.
     */
    public class Item {
        Drawable ItemDrawable;
        String ItemString;
        Item(Drawable drawable, String str){
            ItemDrawable = drawable;
            ItemString = str;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // If the popup is open, it is dismissed and shown again 300 ms later, so it is re-anchored
        // to the menu button in the new layout.
        if (popup != null && popup.getMenu().hasVisibleItems()) {
            if(popup != null) {
                popup.dismiss();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showPopUpMenu();
                    }
                }, 300);
            }
        }
    }

    /**
     * Anchored to the action_more view, so that view must be on screen. Smart lists hide sharing
     * and use the smart-list edit label. Regular lists can be shared, except the fixed fallback
     * list id.
     */
    private void showPopUpMenu() {
        if(getActivity() != null) {

            ContextThemeWrapper ctw = new ContextThemeWrapper(getContext(), R.style.popupMenuStyle);
            popup = new PopupMenu(ctw, getActivity().findViewById(R.id.action_more));


            MenuInflater inflater = popup.getMenuInflater();
            inflater.inflate(R.menu.fragment_tasks_popup, popup.getMenu());
            Menu popupMenu = popup.getMenu();

            if ( isSmartList == true ) {
                popupMenu.findItem( R.id.share_list ).setVisible( false );
                popupMenu.findItem( R.id.edit_list ).setTitle( R.string.edit_smart_list );
            } else {
                if ( !isSmartList && !listId.equals( "9F6338F5-94C7-4B04-8E24-8F829UNFILED" ) )
                    popupMenu.findItem( R.id.share_list ).setVisible( true );
                else
                    popupMenu.findItem( R.id.share_list ).setVisible( false );
                popupMenu.findItem( R.id.edit_list ).setTitle( R.string.edit_list );
            }

            // Clearing popup on dismiss tells onConfigurationChanged that no popup is open.
            popup.setOnDismissListener(new PopupMenu.OnDismissListener() {
                @Override
                public void onDismiss(PopupMenu menu) {
                    Log.i("","");
                    popup = null;
                }
            });

            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    switch (item.getItemId()) {

                        // Picks the editor: the smart-list editor, the regular list editor, or
                        // EditInboxActivity for the fixed fallback id. The outcome comes back
                        // through onActivityResult by result code.
                        case R.id.edit_list:
                            Intent editList;
                            if ( isSmartList == true )
                                editList = new Intent( getActivity(), ListSmartEditActivity.class );
                            else if (!isSmartList && !listId.equals("9F6338F5-94C7-4B04-8E24-8F829UNFILED"))
                                editList = new Intent( getActivity(), ListEditActivity.class );
                            else
                                editList = new Intent( getActivity(), EditInboxActivity.class );
                        editList.putExtra( Constants.EXTRA_LIST_ID, listId );
                        startActivityForResult(editList, Constants.RC_EDIT_LIST );
                        getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
                        break;

                        case R.id.edit_tasks:
                        openTaskActions();
                        break;

                        case R.id.share_list:
                        Intent newIntent = new Intent( getActivity(), ListMembersActivity.class );
                        newIntent.putExtra(Constants.EXTRA_LIST_ID, listId );
                        startActivity(newIntent);
                        getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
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

    /**
     * The new state is the opposite of the adapter's current edit mode, and it is sent to the
     * adapter in filtered or plain form. Menu items and bottom panels are then switched to match,
     * with the bottom bar hidden while editing.
     */
    public void toggleEditing(){
        editing = !((TasksAdapter)recyclerView.getAdapter()).isInEditMode();
        if(arrayDatesBean != null && arrayDatesBean.size() > 0) {
            ((TasksAdapter) recyclerView.getAdapter()).setEditing2(editing, arrayDatesBean);
        }else{
            ((TasksAdapter) recyclerView.getAdapter()).setEditing(editing);
        }
        if(tagFiltered) {
            action_more.setVisible(false );
            action_done.setVisible(editing);
        } else {
            action_more.setVisible( editing ? false : true );
            action_done.setVisible( editing ? true : false );
        }
        handleLongClickOnMenuItem(action_done.getItemId());
        handleLongClickOnMenuItem(action_more.getItemId());
        handleLongClickOnMenuItem(action_search.getItemId());

        if (editing) {
            taskActionsLayout.setVisibility(View.VISIBLE);
            hideBottomBar(true);
        } else {
            taskActionsLayout.setVisibility(View.INVISIBLE);
            hideBottomBar(false);
        }
    }

    /**
     * Creates the actions fragment and gives it this fragment, the list color and the non-taskito
     * flag before it is attached. Editing is turned on before the fragment is added into the
     * task_actions_fragment container. commitAllowingStateLoss lets the commit go through even
     * after state has been saved.
     */
    private void openTaskActions(){

        taskActionsFragment = new TaskActionsFragment();
        taskActionsFragment.setFragment(this);
        taskActionsFragment.setColor(mListColor);
        taskActionsFragment.setTaskito(false);

        toggleEditing();
        hideBottomBar(true);

        getActivity().getSupportFragmentManager().beginTransaction()
                .add(R.id.task_actions_fragment,taskActionsFragment,"task actions")
                .commitAllowingStateLoss();
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case  R.id.emptyView:
                // A tap on the empty view goes through the add button's click path, except in tag
                // views.
                if(!tagFiltered) {
                    addTaskBtn.performClick();
                }
                break;

            case R.id.add_task_btn:
                Intent newTaskIntent = new Intent(getActivity(), TaskAddActivity.class);
                // This local variable hides the field and is worked out from mList's actual type.
                boolean isSmartList = false;
                if (mList instanceof SmartList) {
                    isSmartList = true;
                    if(mList.getList_id() != null) {
                        // Tasks added from a smart list are saved to the list UtilSmart chooses,
                        // or to the fixed fallback id when the smart list has no id, and the list
                        // color is passed along.
                        String defaultListId = new UtilSmart().defaultListId(mList.getList_id());
                        newTaskIntent.putExtra("saveToId", defaultListId);
                    } else {
                        newTaskIntent.putExtra("saveToId", "9F6338F5-94C7-4B04-8E24-8F829UNFILED");
                    }
                    newTaskIntent.putExtra("list_color", mListColor);
                }else {
                    newTaskIntent.putExtra("saveToId", mList.getList_id());
                }
                // The list's default due date and priority seed the new task. Request code 0 is
                // used, so any OK result reloads this screen.
                newTaskIntent.putExtra("listDefaultDue", mList.getDefaultDueDate());
                newTaskIntent.putExtra("listDefaultPriority", mList.getPriority());
                newTaskIntent.putExtra("isSmartList", isSmartList);
                startActivityForResult(newTaskIntent, 0);
                getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
                break;

            case R.id.plus_button:
                addProjectDialog();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result codes OK, 10 and 17 reload in the current mode and rerun setData, which rebuilds
        // the adapter and calendar. Code 18 closes the hosting activity.
        if (resultCode == Activity.RESULT_OK || resultCode == 10 || resultCode == 17) {
            if (arrayDatesBean != null && arrayDatesBean.size() > 0) {
                reloadData2(arrayDatesBean);
            } else {
                reloadData();
            }
            if(view != null)
               setData();
        } else if (resultCode == 20) {
            // list deleted
            listDeleted();
        } else if (resultCode == SelectListActivity.RESULT_CODE_EXIT) {
            getActivity().finish();
        }
    }

    /**
     * The dialog cannot be cancelled, so the only way out is OK, which closes the activity.
     */
    public void listDeleted() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.label_error_list_deleted);
        builder.setCancelable(false).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getActivity().finish();
                dialog.cancel();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * A long click on a view that registered this fragment opens the task actions and edit mode.
     */
    @Override
    public boolean onLongClick(View view) {

        openTaskActions();
        return true;
    }

    @Override
    public void taskTouched(TodoTask task, Boolean isShort) {
        // A short touch on a project opens ProjectDetailFragment, and on a checklist opens
        // CheckListDetailFragment. Both replace this screen with a back-stack entry. Any other
        // short touch, and every long touch, opens the task editor. Tasks without a list id fall
        // back to the fixed fallback list id for the color and id extras.
        if(isShort){
            // task types: 1 = project, 7 = checklist, anything else opens the task editor
            switch (task.task_type){

                default:
                    Intent taskEditIntent = new Intent(getActivity(), TaskEditActivity.class);
                    taskEditIntent.putExtra(Constants.EXTRA_TASK_ID, task.task_id);

                    if(task.list_id != null){
                        TodoList itemList = TodoList.Companion.getList(task.list_id);
                        taskEditIntent.putExtra("list_color", itemList.getColor());
                        taskEditIntent.putExtra(Constants.EXTRA_LIST_ID, task.list_id);
                    }else{
                        TodoList itemList = TodoList.Companion.getList("9F6338F5-94C7-4B04-8E24-8F829UNFILED");
                        taskEditIntent.putExtra("list_color", itemList.getColor());
                        taskEditIntent.putExtra(Constants.EXTRA_LIST_ID, "9F6338F5-94C7-4B04-8E24-8F829UNFILED");
                    }
                    startActivityForResult(taskEditIntent, 0);
                    getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
                    break;
                case 1:
                    ProjectDetailFragment projectDetailFragment =
                            new ProjectDetailFragment();
                    projectDetailFragment.setTaskId(task.task_id);
                    if(task.list_id != null){
                        projectDetailFragment.setListId(task.list_id);
                    }else{
                        projectDetailFragment.setListId("9F6338F5-94C7-4B04-8E24-8F829UNFILED");
                    }

                    projectDetailFragment.setShowListnames(showListnames);
                    projectDetailFragment.setIsSmartList(isSmartList);
                    projectDetailFragment.setTaskName(task.name);
                    getActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(
                            R.anim.slide_in_right,R.anim.slide_out_right,R.anim.slide_in_left,R.anim.slide_out_left)
                            .addToBackStack(null)
                            .replace(R.id.tasksFragment,projectDetailFragment, "ProjectDetailFragment")
                            .commit();
                    break;
                case 7:
                    CheckListDetailFragment checkListDetailFragment =
                            new CheckListDetailFragment();
                    checkListDetailFragment.setTaskId(task.task_id);
                    if(task.list_id != null){
                        checkListDetailFragment.setListId(task.list_id);
                    }else{
                        checkListDetailFragment.setListId("9F6338F5-94C7-4B04-8E24-8F829UNFILED");
                    }

                    checkListDetailFragment.setIsSmartList(isSmartList);
                    getActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(
                            R.anim.slide_in_right,R.anim.slide_out_right,R.anim.slide_in_left,R.anim.slide_out_left)
                            .addToBackStack(null)
                            .replace(R.id.tasksFragment,checkListDetailFragment,"CheckListDetailFragment")
                            .commit();
                    break;

            }
        }else{
            Intent taskEditIntent = new Intent(getActivity(), TaskEditActivity.class);
            taskEditIntent.putExtra(Constants.EXTRA_TASK_ID, task.task_id);

            if(task.list_id != null){
                TodoList itemList = TodoList.Companion.getList(task.list_id);
                taskEditIntent.putExtra("list_color", itemList.getColor());
                taskEditIntent.putExtra(Constants.EXTRA_LIST_ID, task.list_id);
            }else{
                TodoList itemList = TodoList.Companion.getList("9F6338F5-94C7-4B04-8E24-8F829UNFILED");
                taskEditIntent.putExtra("list_color", itemList.getColor());
                taskEditIntent.putExtra(Constants.EXTRA_LIST_ID, "9F6338F5-94C7-4B04-8E24-8F829UNFILED");
            }
            startActivityForResult(taskEditIntent, 0);
            getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
        }
    }


    @Override
    public void tasksSelected(ArrayList<TodoTask> selectedTasks) {

        // The selection is kept for saveCalendarDrop and is also passed to the actions fragment if
        // it exists.
        mSelectedTasks = selectedTasks;
        // pass the selected tasks
        if (taskActionsFragment != null) {
            taskActionsFragment.setSelectedTasks(selectedTasks);
        }
    }

    @Override
    public void deleteTask(TodoTask task) {
        showDeleteAlertDialog(task);
    }

    @Override
    public void deleteTasks(ArrayList<TodoTask> taskList) {

        showDeleteAlertDialog(taskList);
    }

    /**
     * Tasks with children are deleted together with them. A checklist loses its taskitos. A
     * project loses each subtask, and a subtask that is itself a checklist with children loses its
     * taskitos first. Only tasks without children send a widget refresh broadcast. The screen
     * reloads in the current filter mode afterwards.
     */
    private void deleteSelectedTask(TodoTask selectedTask){
        TodoTask currentTask = TodoTask.todoTaskForTaskId(selectedTask.task_id);

        if(currentTask != null && currentTask.child_count > 0){
            if(currentTask.isChecklist()){
                TodoTaskito[] taskitos2 = TodoTaskito.getTaskitosForParentTaskID(currentTask.task_id, true);
                if(taskitos2 != null){
                    for (int p = 0; p < taskitos2.length; p++){

                        TodoTaskito.deleteTaskito(taskitos2[p]);
                    }
                }

            }else if(currentTask.isProject()){
                TodoTask[] tasks = TodoTask.subTasksArrayForParentTaskID(currentTask.task_id,false,2,false);
                if(tasks != null){
                    if(!(tasks.length == 0)){

                        for(TodoTask individualTask:tasks){
                            if(individualTask.isChecklist() && individualTask.child_count > 0){
                                TodoTaskito[] taskitos2 = TodoTaskito.getTaskitosForParentTaskID(individualTask.task_id, true);
                                for (TodoTaskito taskito: taskitos2) {
                                    TodoTaskito.deleteTaskito(taskito);
                                }
                            }
                            TodoTask.deleteTask(individualTask);
                        }
                    }
                }
            }
            TodoTask.deleteTask(currentTask);
        }else{
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    TodoWidget.sendRefreshBroadcast( getActivity() );
                }
            });
            TodoTask.deleteTask(currentTask);
        }

        if (arrayDatesBean != null && arrayDatesBean.size() > 0) {
            reloadData2(arrayDatesBean);
        } else {
            reloadData();
        }

    }

    private void showDeleteAlertDialog(TodoTask selectedTask) {


        String dialogMessage="Are you sure you want to delete "+selectedTask.name+"?";

        SpannableString str = new SpannableString(dialogMessage);
        // The prefix "Are you sure you want to delete " is exactly 32 characters, so the bold span
        // covers only the name. For the name "Milk" it spans 32 to 36.
        str.setSpan(new StyleSpan(Typeface.BOLD), 32, 32 + selectedTask.name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.AppThemeDialog));
        builder.setTitle("Delete this task?");
        builder.setCancelable(false);
        builder.setMessage(str);
        builder.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();

                deleteSelectedTask(selectedTask);

            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        AlertDialog alert11 = builder.create();
        alert11.show();

        if (alert11.getButton(DialogInterface.BUTTON_NEGATIVE) != null) {
            alert11.getButton(DialogInterface.BUTTON_NEGATIVE)
                    .setTextColor(getResources().getColor(R.color.light_blue));
        }
        if (alert11.getButton(DialogInterface.BUTTON_POSITIVE) != null) {
            alert11.getButton(DialogInterface.BUTTON_POSITIVE)
                    .setTextColor(getResources().getColor(R.color.red));
        }
    }

    /**
     * Deletes are confirmed once for the whole selection. The tasks are copied into tempList
     * first, so the deletion uses the selection as it was when the dialog opened.
     */
    private void showDeleteAlertDialog(ArrayList<TodoTask> taskList) {

        ArrayList<TodoTask> tempList=new ArrayList<>();
        tempList.addAll(taskList);

        // Names are joined with ", ". For example, "A" and "B" give "A, B", bold from 32 to 36,
        // under the title "Delete 2 items?".
        String selectedTaskName="";
        if(taskList != null && taskList.size() > 0){
            for (int i=0; i < taskList.size(); i++){

                if(selectedTaskName.length() == 0){
                    selectedTaskName = taskList.get(i).name;
                }else{
                    selectedTaskName += ", " + taskList.get(i).name;
                }
            }
        }

        String dialogMessage="Are you sure you want to delete "+selectedTaskName+"?";

        SpannableString str = new SpannableString(dialogMessage);
        str.setSpan(new StyleSpan(Typeface.BOLD), 32, 32 + selectedTaskName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.AppThemeDialog));
        builder.setTitle("Delete " + taskList.size() + " items?");
        builder.setCancelable(false);
        builder.setMessage(str);
        builder.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                if(tempList != null && tempList.size() > 0) {
                    for (int i = 0; i < tempList.size(); i++) {
                        deleteSelectedTask(tempList.get(i));
                    }
                }
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        AlertDialog alert11 = builder.create();
        alert11.show();

        if (alert11.getButton(DialogInterface.BUTTON_NEGATIVE) != null) {
            alert11.getButton(DialogInterface.BUTTON_NEGATIVE)
                    .setTextColor(getResources().getColor(R.color.light_blue));
        }
        if (alert11.getButton(DialogInterface.BUTTON_POSITIVE) != null) {
            alert11.getButton(DialogInterface.BUTTON_POSITIVE)
                    .setTextColor(getResources().getColor(R.color.red));
        }

    }



    /**
     * Reads type_data as lines of the form "key: value". Each value is the text after a key up to
     * the next newline, with the key removed and the rest trimmed. A key found at index 0 is
     * ignored, because each check needs an index above 0. Type 6 opens a link, 2 opens a contact
     * or dialer, 5 opens the location picker, and 1 or 7 choose among these by what the data
     * contains.
     */
    @Override
    public void actionTouched(TodoTask task) {
        String type_data= task.type_data;
        if(task.type_data == null || task.type_data.isEmpty()){
            return;
        }

        // task types: 6 = url, 2 = contact, 5 = location, 1 = project, 7 = checklist
        if(task.task_type == TodoTask.TASK_TYPE_URL){
            int indexOfContact = task.type_data.indexOf("contact");
            if(indexOfContact > 0){
                type_data = type_data.substring(indexOfContact);
                String[] contactSplit = type_data.split("\n");
                String number = contactSplit[0].replace("contact:", "").trim();
                Intent i =new Intent();
                if(!number.startsWith("http://") && !number.startsWith("https://")){
                    number = "http://" + number;
                }
                i.setAction(Intent.ACTION_VIEW);
                i.setData(Uri.parse(number));
                startActivity(i);
                getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
            }
        }else if(task.task_type == TodoTask.TASK_TYPE_CALL){
            int indexOfContact = type_data.indexOf("contact");
            String name = "";
            if(indexOfContact > 0){
                name = type_data.substring(indexOfContact);
                String[] contactSplit = name.split("\n");
                name = contactSplit[0].replace("contact:", "").trim();

            }

            int indexOfId = type_data.indexOf("id:");
            String id = "";
            if(indexOfId > 0){
                id = type_data.substring(indexOfId);
                String[] idSplit = id.split("\n");
                id = idSplit[0].replace("id:", "").trim();
            }

            int indexOfEmailHome = type_data.indexOf("email home:");
            String email = "";
            if(indexOfEmailHome > 0){
              email = type_data.substring(indexOfEmailHome);
                String[] emailSplit = email.split("\n");
                email = emailSplit[0].replace("email home:", "").trim();
            }

            // lastIndexOf finds the last "home:" in the data, so the phone value comes from the
            // final line that contains that key.
            int indexOfPhoneHome = type_data.lastIndexOf("home:");
            String phone = "";
            if(indexOfPhoneHome > 0){
                phone = type_data.substring(indexOfPhoneHome);
                String[] phoneSplit = phone.split("\n");
                phone = phoneSplit[0].replace("home:", "").trim();
            }
            // When the data contains "other:", the parsed contact name itself is handed to the
            // dialer as the number.
            if(task.type_data.contains("other:")){
                Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel",name, null));
                startActivityForResult(callIntent,0);
                getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);

            }else{
                Intent i = new Intent(getActivity(),TaskViewContactActivity.class);
                Bundle b = new Bundle();
                b.putString("name",name);
                b.putString("email",email);
                b.putString("phone", phone);
                // The contact screen title prefers the app's current list name and falls back to
                // this fragment's list.
                if ( TodoApp.getActualList() !=null ) {
                    b.putString("title", TodoApp.getActualList().getName());
                }else{
                    b.putString("title", mList.getName());
                }
                if (!id.isEmpty())
                    b.putString("id",id);
                i.putExtras(b);
                startActivityForResult(i, 0);
                getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
            }

        }else if(task.task_type == TodoTask.TASK_TYPE_VISIT){
            int indexOfContact=type_data .indexOf("location");
            if(indexOfContact > 0){
                type_data = type_data.substring(indexOfContact);
                String[] contactSplit = type_data.split("\n");
                String location = contactSplit[0].replace("location:", "").trim();
                Intent newLocationIntent = new Intent(getActivity(), LocationPicker.class);
                newLocationIntent.putExtra(Constants.EXTRA_TASK_ID, task.task_id);
                newLocationIntent.putExtra("location", location);
                startActivityForResult(newLocationIntent, 0);
                getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);

            }
        }else if(task.task_type == TodoTask.TASK_TYPE_PROJECT || task.task_type == TodoTask.TASK_TYPE_CHECKLIST){
            // Projects and checklists choose their action by content, tested in this order:
            // "other:" dials, "location" opens the picker, "url" opens a link, and anything else
            // opens the contact screen.
            if(task.type_data != null) {
                if (task.type_data.contains("other:")) {
                    int indexOfContact = type_data.indexOf("contact");
                    String contact = "";
                    if (indexOfContact > 0) {
                        type_data = type_data.substring(indexOfContact);
                        String[] contactSplit = type_data.split("\n");
                        contact = contactSplit[0].replace("contact:", "").trim();
                    }
                    startActivity(new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", contact, null)));
                } else if (task.type_data.contains("location")) {
                    int indexOfContact = type_data.indexOf("location");
                    if (indexOfContact > 0) {
                        type_data = type_data.substring(indexOfContact);
                        String[] contactSplit = type_data.split("\n");
                        String location = contactSplit[0].replace("location:", "").trim();
                        Intent newLocationIntent = new Intent(getActivity(), LocationPicker.class);
                        newLocationIntent.putExtra(Constants.EXTRA_TASK_ID, task.task_id);
                        newLocationIntent.putExtra("location", location);
                        startActivityForResult(newLocationIntent, 0);
                        getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
                    }
                }else if(task.type_data.contains("url")){
                    int indexOfContact = type_data.indexOf("contact");
                    String contact = "";
                    if(indexOfContact > 0){
                        type_data = type_data.substring(indexOfContact);
                        String[] contactSplit = type_data.split("\n");
                        contact = contactSplit[0].replace("contact:", "").trim();
                        if(!contact.startsWith("http://") && !contact.startsWith("https://")){
                            contact = "http://" + contact;
                        }
                        Intent i = new Intent();
                        i.setAction(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(contact));
                        startActivityForResult(i, 0);
                        getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
                    }
                }else {
                    int indexOfContact = type_data.indexOf("contact");
                    String name = "";
                    if (indexOfContact > 0) {
                        name = type_data.substring(indexOfContact);
                        String[] contactSplit = name.split("\n");
                        name = contactSplit[0].replace("contact:", "").trim();

                    }

                    int indexOfId = type_data.indexOf("id:");
                    String id = "";
                    if (indexOfId > 0) {
                        id = type_data.substring(indexOfId);
                        String[] idSplit = id.split("\n");
                        id = idSplit[0].replace("id:", "").trim();
                    }

                    int indexOfEmailHome = type_data.indexOf("email home:");
                    String email = "";
                    if (indexOfEmailHome > 0) {
                        email = type_data.substring(indexOfEmailHome);
                        String[] emailSplit = email.split("\n");
                        email = emailSplit[0].replace("email home:", "").trim();
                    }

                    int indexOfPhoneHome = type_data.lastIndexOf("home:");
                    String phone = "";
                    if (indexOfPhoneHome > 0) {
                        phone = type_data.substring(indexOfPhoneHome);
                        String[] phoneSplit = phone.split("\n");
                        phone = phoneSplit[0].replace("home:", "").trim();
                    }


                    Intent i = new Intent(getActivity(), TaskViewContactActivity.class);
                    Bundle b = new Bundle();
                    b.putString("name", name);
                    b.putString("email", email);
                    b.putString("phone", phone);
                    if (TodoApp.getActualList() != null) {
                        b.putString("title", TodoApp.getActualList().getName());
                    } else {
                        b.putString("title", mList.getName());
                    }
                    if (!id.isEmpty())
                        b.putString("id", id);
                    i.putExtras(b);
                    startActivityForResult(i, 0);
                    getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
                }
            }
        }
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        // Drags started by the adapter go through the same ItemTouchHelper that handles gestures.
        mItemTouchHelper.startDrag(viewHolder);
    }

    @Override
    public void onStartDragCalendar() {
        // Only shows a short toast and logs.
        Toast.makeText(getContext(),"onStartDragCalendar",Toast.LENGTH_SHORT).show();
        Log.i("Tag", "");
    }

    public void onItemLongClicked(int position) {
        Log.e("Tag", "" + position);
    }
    @Override
    public void onStartSwipe(RecyclerView.ViewHolder viewHolder) {
        // Swipes started by the adapter go through the same ItemTouchHelper that handles gestures.
        mItemTouchHelper.startSwipe(viewHolder);
    }

    /**
     * Carries the dragged view and its Item as the drag's local state.
     */
    class PassObject {
        View view;
        Item item;
        PassObject(View v, Item i){
            view = v;
            item = i;
        }
    }

    /**
     * Starts a system drag with empty clip data and a shadow of the pressed view. The PassObject
     * travels as local state, which only listeners in the same activity can read.
     */
    AdapterView.OnItemLongClickListener myOnItemLongClickListener
            = new AdapterView.OnItemLongClickListener() {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent,
                                       View view, int position, long id) {

            Item droppedItem = (Item)parent.getItemAtPosition(position);

            PassObject passObj = new PassObject(view, droppedItem);
            ClipData data = ClipData.newPlainText("", "");
            View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(view);
            view.startDrag(data, shadowBuilder, passObj, 0);
            return true;
        }};

    /**
     * Only on API 21 and above. The window must draw system bar backgrounds, with translucent
     * status cleared, for setStatusBarColor to take effect.
     */
    private void setStatusBarBackground(int color) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = getActivity().getWindow();

            // draw system bar backgrounds and clear FLAG_TRANSLUCENT_STATUS flag:
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            // finally change the color
            window.setStatusBarColor( color );
        }
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getListId() {
        return listId;
    }

    /**
     * Must be called before the view is created, because setData reads listId only when it runs.
     */
    public void setListId(String listId) {
        this.listId = listId;
    }

    /**
     * setData overwrites this with the intent's "IS_SMART_LIST" extra.
     */
    public void setIsSmartList(boolean smartList) {

        isSmartList = smartList;
    }

    /**
     * Must be called before the view is created, because setData and onCreateOptionsMenu apply tag
     * mode when they run.
     */
    public void setIsTagFiltered(boolean isFiltered) {
        tagFiltered = isFiltered;
    }

    public void setTagName(String name) {
        tagName = name;
    }

    public boolean isShowListnames() {
        return showListnames;
    }

    /**
     * Shows a full-screen panel offering a project or a checklist. The final setContentView swaps
     * in the separately inflated layout whose buttons are wired below, replacing the one set
     * first.
     */
    private void addProjectDialog() {
        final Dialog menuDialog = new Dialog(getActivity(),android.R.style.Theme_Holo_Light_Panel);
        menuDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        menuDialog.setContentView(R.layout.add_project_dialog);
        menuDialog.setCancelable(true);


        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View menuLayout = inflater.inflate(R.layout.add_project_dialog, null);

        Button btnAddProject = (Button)menuLayout.findViewById(R.id.add_project);
        Button btnCancel = (Button)menuLayout.findViewById(R.id.cancel_upload);
        Button btnAddCheckList = (Button)menuLayout.findViewById(R.id.add_checklist);


        btnAddProject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A project is created only when PayCheckActivity.showWhatsNeeded returns false. A
                // checklist has no such check.
                boolean shouldFalse=PayCheckActivity.showWhatsNeeded(getActivity(),true,1);
                if(shouldFalse == false){
                    Intent newTaskIntent = new Intent(getActivity(),TaskAddActivity.class);
                    newTaskIntent.putExtra(Constants.EXTRA_TYPE, Constants.EXTRA_TYPE_PROJECT);
                    // From a smart list, new projects and checklists are saved to the fixed
                    // fallback id with the smart list's color. Otherwise they go to this list.
                    if (mList instanceof SmartList){
                        newTaskIntent.putExtra("saveToId", "9F6338F5-94C7-4B04-8E24-8F829UNFILED");
                        newTaskIntent.putExtra("list_color", mListColor);
                    } else {
                        newTaskIntent.putExtra("saveToId", mList.getList_id());
                    }
                    newTaskIntent.putExtra("isCreating", true);
                    newTaskIntent.putExtra("listDefaultDue", mList.getDefaultDueDate());
                    newTaskIntent.putExtra("listDefaultPriority", mList.getPriority());

                    startActivityForResult(newTaskIntent,0);
                    menuDialog.dismiss();
                }
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuDialog.dismiss();
            }
        });

        btnAddCheckList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent newTaskIntent = new Intent(getActivity(),TaskAddActivity.class);
                newTaskIntent.putExtra(Constants.EXTRA_TYPE, Constants.EXTRA_TYPE_CHECKLIST);
                if (mList instanceof SmartList){
                    newTaskIntent.putExtra("saveToId", "9F6338F5-94C7-4B04-8E24-8F829UNFILED");
                    newTaskIntent.putExtra("list_color", mListColor);
                } else {
                    newTaskIntent.putExtra("saveToId", mList.getList_id());
                }
                newTaskIntent.putExtra("isCreating", true);
                newTaskIntent.putExtra("listDefaultDue", mList.getDefaultDueDate());
                newTaskIntent.putExtra("listDefaultPriority", mList.getPriority());
                startActivityForResult(newTaskIntent,0);
                menuDialog.dismiss();
            }
        });

        menuDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        menuDialog.getWindow().getAttributes().windowAnimations = R.style.AddTaskitoDialogAnimation;

        menuDialog.setContentView(menuLayout);
        menuDialog.show();
    }

    /**
     * Sets the dropped date as the due date of each selected task: the project due date for
     * projects and checklists, the task due date for others. A start date later than the drop is
     * pulled back to it, so a start on day 10 with a drop on day 5 becomes day 5. Each task is
     * flagged for upload and saved, with the second argument true for subtasks.
     */
    public void saveCalendarDrop(Date dropDate) {
        if(mSelectedTasks != null && mSelectedTasks.size() > 0) {
            for (TodoTask t : mSelectedTasks) {
                if (t.isProject() || t.isChecklist()) {
                    t.project_due_date = dropDate;
                    if (t.project_start_date != null && t.project_start_date.after(dropDate)) {
                        t.project_start_date = dropDate;
                    }
                } else {
                    t.due_date = dropDate;
                    if (t.start_date != null && t.start_date.after(dropDate)) {
                        t.start_date = dropDate;
                    }
                }
                t.pushToServer = true;
                if (t.parent_id != null) {
                    TodoTask.updateTask(t, true);
                } else {
                    TodoTask.updateTask(t, false);
                }
            }
        }
        if (arrayDatesBean != null && arrayDatesBean.size() > 0) {
            reloadData2(arrayDatesBean);
        } else {
            reloadData();
        }
        // Reapplies the current editing state to the new data without flipping it.
        toggleEdit2();
    }
    
    /**
     * Sends the unchanged editing flag to the adapter in filtered or plain form, matching
     * toggleEditing's choice.
     */
    private void toggleEdit2(){
        if(arrayDatesBean != null && arrayDatesBean.size() > 0) {
            ((TasksAdapter) recyclerView.getAdapter()).setEditing2(editing, arrayDatesBean);
        }else{
            ((TasksAdapter) recyclerView.getAdapter()).setEditing(editing);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart can run many times, so registering on the default bus is skipped when already
        // registered. Unregistering happens once, in onDestroy.
        if(!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(TodoTask event) {
        ((TasksAdapter)recyclerView.getAdapter()).completedList.add(event);
        EventBus.getDefault().removeStickyEvent(event);

    }
}
