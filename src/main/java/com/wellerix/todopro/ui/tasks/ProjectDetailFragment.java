/*
 * Shows the child tasks of one parent task (taskId) within a list (listId) in a RecyclerView, and
 * lets the user add subtasks or checklists, open, delete, reorder and bulk-edit them. Callers set
 * listId, taskId and the other setters before the fragment is created, since onCreate and
 * onCreateView read them to build the list and the TasksAdapter. The adapter calls back through
 * TasksListAdapterCallbacks (taskTouched, actionTouched, tasksSelected, deleteTask, scroll
 * requests), and the fragment answers by launching activities or pushing fragments, then reloading
 * through reloadData when they return with a success code. The editing flag, the adapter's edit
 * mode, the menu items and the TaskActionsFragment container are toggled together, so they must
 * stay in step. Sync results arrive over the Otto bus and sticky completed tasks over EventBus.
 */
package com.wellerix.todopro.ui.tasks;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.ContextThemeWrapper;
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
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.wellerix.todopro.R;
import com.wellerix.todopro.TodoApp;
import com.wellerix.todopro.data.model.SmartListModel;
import com.wellerix.todopro.data.model.TodoList;
import com.wellerix.todopro.data.model.TodoTask;
import com.wellerix.todopro.data.model.TodoTaskito;
import com.wellerix.todopro.data.model.smartlist.SmartList;
import com.wellerix.todopro.data.remote.WebService;
import com.wellerix.todopro.ui.search.SearchActivity;
import com.wellerix.todopro.ui.taskaddedit.TaskAddActivity;
import com.wellerix.todopro.ui.taskaddedit.TaskEditActivity;
import com.wellerix.todopro.ui.taskaddedit.TaskViewContactActivity;
import com.wellerix.todopro.ui.taskaddedit.attributes.LocationPicker;
import com.wellerix.todopro.ui.taskaddedit.attributes.TaskActionsFragment;
import com.wellerix.todopro.ui.tasks.rearrange.ItemTouchHelperCallbacks;
import com.wellerix.todopro.ui.tasks.rearrange.OnStartDragListener;
import com.wellerix.todopro.util.ColorFactory;
import com.wellerix.todopro.util.Constants;
import androidx.recyclerview.widget.DividerItemDecoration;
import com.wellerix.todopro.util.Utils;
import com.wellerix.todopro.util.event.SyncErrorEvent;
import com.wellerix.todopro.util.event.SyncFinishedEvent;
import com.squareup.otto.Subscribe;
import com.squareup.timessquare.CalendarCellDecorator;
import com.squareup.timessquare.CalendarPickerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.ThreadMode;

// this is for viewing a project

public class ProjectDetailFragment extends TasksFragment implements View.OnClickListener, View.OnLongClickListener, TasksAdapter.TasksListAdapterCallbacks, OnStartDragListener {

    public static final String TAG = "ProjectDetailFragment";
    static {
        // Vector drawables loaded from resources need this compat switch on API 19 and below; it
        // runs once when the class loads, before any view inflates icons.
        if (Build.VERSION.SDK_INT <= 19)
            AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Reported to the adapter through isShowListnames; stays false unless setShowListnames is
     * called before the list is bound.
     */
    private boolean showListnames = false;

    // For Project Layout
    private TextView show_no_tasks, show_completed_tasks;
    private RecyclerView recyclerView;
    private TodoList mList;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private String listId;
    /**
     * Id of the task whose children this screen lists; it goes into SmartListModel, is the title
     * source in initColors, and is sent as parentTaskId whenever a subtask or checklist is
     * created.
     */
    private String taskId;//parentTaskId
    private String taskName;
    /**
     * Starts null and is filled from mList inside initColors before the buttons are painted.
     */
    private String mListColor;
    private boolean isSmartList;
    private ActionBar actionBar;
    private RelativeLayout rl_clear_filter, rl_title_filter;
    private CalendarPickerView calendarExp;
    private View view;
    View emptyView;

    /**
     * Filled by the adapter through tasksSelected and read by saveCalendarDrop; stays null until a
     * selection is reported.
     */
    private ArrayList<TodoTask> mSelectedTasks;
    Button addTaskBtn;
    Button plusBtn;
    LinearLayout bottomBar;
    FrameLayout taskActionsLayout;

    /**
     * Non-null only while the bulk actions panel is attached; onOptionsItemSelected removes it and
     * resets this to null when editing ends.
     */
    TaskActionsFragment taskActionsFragment=null;
    /**
     * Mirrors the adapter's edit mode; toggleEditing recomputes it from the adapter, and
     * hideBottomBar and reloadData read it to decide what is visible.
     */
    boolean editing;
    private MenuItem action_search, action_more, action_done;

    /**
     * Created in onCreateView and shared by onStartDrag and onStartSwipe, so drags begun from
     * adapter rows go through the same helper attached to the RecyclerView.
     */
    private ItemTouchHelper mItemTouchHelper;

    public String getTaskName() {
        return taskName;
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        // Options menu is enabled here so onCreateOptionsMenu runs and the search, more and done
        // items exist for tinting and toggling.
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // we may not need this here
        if (listId != null){
            // Only works when setListId was called before the fragment was created; otherwise
            // onCreateView falls back to the app's current list.
            mList = TodoList.Companion.getList(listId);
        }
    }

    /**
     * Sets up the expanded calendar to span 240 months, about twenty years, before and after
     * today, with today highlighted and several days selectable at once. The filter rows are
     * hidden because this screen doesn't show a filter state.
     */
    private void  getCalendar( ){

        //  MIN DATE
        Calendar minDate = Calendar.getInstance();
        minDate.add(Calendar.DATE, 0);
        // The day-of-month step above adds zero days, so only this month shift moves the start
        // back; the time is then pushed to 23:59.
        minDate.add(Calendar.MONTH, -240);
        minDate.set(Calendar.HOUR_OF_DAY, 23);
        minDate.set(Calendar.MINUTE, 59);


        //  MAX DATE
        Calendar maxDate = Calendar.getInstance();
        maxDate.add(Calendar.MONTH, 240);
        maxDate.set(Calendar.HOUR_OF_DAY, 23);
        maxDate.set(Calendar.MINUTE, 59);

        Date today = new Date();
        calendarExp.init(minDate.getTime(), maxDate.getTime()) //
                .withHighlightedDate(today)
                .inMode(CalendarPickerView.SelectionMode.MULTIPLE);

        calendarExp.scrollToDate(today);
        calendarExp.setTitleTypeface(Typeface.DEFAULT);
        calendarExp.setDateTypeface(Typeface.DEFAULT);
        calendarExp.setFastScrollEnabled(false);
        // The decorator receives this fragment so calendar cells can call back into it, for
        // example through saveCalendarDrop when a date is chosen.
        calendarExp.setDecorators(Arrays.<CalendarCellDecorator>asList(new CalExpandDecorator(getActivity(), ProjectDetailFragment.this)));
        calendarExp.setCustomDayView(new CalExpDayViewAdapter());

        rl_clear_filter.setVisibility(View.GONE);
        rl_title_filter.setVisibility(View.GONE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_tasks, container, false);
        // Registers with the Otto bus so the two hideLoading subscribers receive sync finished and
        // sync error events.
        TodoApp.getBus().register(this);

        addTaskBtn = (Button)view.findViewById(R.id.btn_add_task);
        rl_clear_filter = (RelativeLayout) view.findViewById(R.id.rl_clear_filter);
        calendarExp = (CalendarPickerView) view.findViewById(R.id.cal_view_exp);
        rl_title_filter = (RelativeLayout) view.findViewById(R.id.rl_title_filter);

        // Must run after rl_clear_filter, calendarExp and rl_title_filter are found, since
        // getCalendar uses all three.
        this.getCalendar();
        addTaskBtn.setText(R.string.add_a_subtask);
        addTaskBtn.setOnClickListener(this);

        plusBtn = (Button) view.findViewById(R.id.btn_add_zzz);
        plusBtn.setOnClickListener(this);

        bottomBar = (LinearLayout) view.findViewById(R.id.bottom_bar);

        actionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();

        emptyView = view.findViewById(R.id.emptyView);
        emptyView.setOnClickListener(this);
        taskActionsLayout = (FrameLayout)view.findViewById(R.id.task_actions_fragment);

        //  set list data

        if (listId == null && TodoApp.getCurrentList() != null){
            listId = TodoApp.getCurrentList().getList_id();
            mList = TodoList.Companion.getList(listId);
        }

        //  adapter data

        SmartListModel data = new SmartListModel(listId, taskId);

        //  recycle view
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        // The fragment passes itself as the callback target, so row taps, selections, deletes and
        // scroll requests from the adapter come back to the methods below.
        TasksAdapter mAdapter = new TasksAdapter(getActivity(), data, mList, this);
        recyclerView = (RecyclerView)view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        recyclerView.setAdapter(mAdapter);

        // The touch helper callback wraps the same adapter, so drag and swipe results change the
        // adapter's data directly.
        ItemTouchHelper.Callback mCallback = new ItemTouchHelperCallbacks(mAdapter);
        mItemTouchHelper = new ItemTouchHelper(mCallback);
        mItemTouchHelper.attachToRecyclerView(recyclerView);

        mSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // Reloading also starts a background sync when the device is online; the
                        // spinner is then cleared either by hideLoading on a sync event or by this
                        // timer after 5 seconds, whichever comes first.
                        reloadData();

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mSwipeRefreshLayout.setRefreshing(false);
                            }
                        }, 5000); // 5000 is the delayed time in milliseconds.
                    }
                }
        );

        show_no_tasks = view.findViewById(R.id.show_no_tasks);
        show_completed_tasks = view.findViewById(R.id.show_completed_tasks);

        // Tapping the completed label only swaps which of the two labels is visible; it doesn't
        // reload or change the adapter's data.
        show_completed_tasks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                show_no_tasks.setVisibility(View.VISIBLE);
                show_completed_tasks.setVisibility(View.GONE);
            }
        });

        if (mList != null) {
            show_completed_tasks.setTextColor(ColorFactory.INSTANCE.parse(mList.getColor()));
        }

        Bundle bundle = getArguments();
        if (bundle != null) {
            // When the caller asked to create right away, a programmatic click on the add button
            // opens the add screen as soon as the view is built.
            boolean isCreatingString = bundle.getBoolean("isCreating", false);
            if (isCreatingString) {
                addTaskBtn.performClick();
            }
        }



        return view;
    }

    //  sync observers
    @Override
    @Subscribe
    public void hideLoading(SyncFinishedEvent d) {
        // The adapter is reloaded only if a pull-to-refresh is still in progress; a sync that
        // finishes after the 5 second timer already cleared the spinner doesn't trigger a reload
        // here.
        if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing()) {
            mSwipeRefreshLayout.setRefreshing(false);
            TasksAdapter tmpTasksAdapter = (TasksAdapter) recyclerView.getAdapter();
            tmpTasksAdapter.reloadData();
        }
    }

    @Override
    @Subscribe
    public void hideLoading(SyncErrorEvent e) {
        // Always shows the error toast, whether or not the user pulled to refresh, then clears the
        // spinner if the view exists.
        Toast.makeText(getActivity(), getString(R.string.label_sync_error_internet), Toast.LENGTH_LONG).show();
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning from any launched activity refreshes rows, colors and
        // the menu even when onActivityResult didn't ask for it.
        reloadData();
    }

    @Override
    public void hideBottomBar(boolean isEditing) {
        // Before onCreateView has run there is no bar to change.
        if (bottomBar == null)
            return;

        if (isEditing) {
            bottomBar.setVisibility(View.GONE);
        } else if (!editing) {
            bottomBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void scrollTo(final Integer position) {
        // Position 0 and null are skipped, so the list is never scrolled to its first row through
        // this method; the 700 ms delay gives the adapter time to lay out new rows first.
        if (position != null && position > 0) {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    recyclerView.smoothScrollToPosition(position);
                }
            }, 700);
        }
    }

    @Override
    public void immediateScrollTo(final Integer position) {
        if (position != null && position > 0) {
            // Posted to the UI thread so the adapter may call this from another thread; like
            // scrollTo, position 0 is ignored.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    recyclerView.scrollToPosition(position);
                }
            });
        }
    }

    /**
     * Paints both add buttons with the list color, then picks black or white for the title, back
     * arrow, button text and menu icons based on the HSL lightness of a darker shade of that
     * color. For example, if the darker shade is RGB 255,255,128, lightness is (1.0 + 0.50) / 2,
     * about 0.75, which is above 0.6, so everything turns black; RGB 0,0,255 gives 0.5, so
     * everything turns white.
     */
    @Override
    public void initColors() {

        if (mList != null) {
            mListColor = mList.getColor();
        }

        GradientDrawable addTaskBackground = (GradientDrawable) addTaskBtn.getBackground();
        GradientDrawable plusBackground = (GradientDrawable) plusBtn.getBackground();
        addTaskBackground.setColor(ColorFactory.INSTANCE.parse(mListColor));
        plusBackground.setColor(ColorFactory.INSTANCE.parse(mListColor));
        int darkerColor = ColorFactory.getDarkerColor(mListColor, 0.8f);
        float l = getLightness(darkerColor);

        if (mList != null) {
            if (actionBar != null) {
                // The title is set only when the parent task exists and has a name; otherwise the
                // action bar keeps its current title.
                if (taskId != null && TodoTask.todoTaskForTaskId(taskId) != null && TodoTask.todoTaskForTaskId(taskId).name != null) {
                    actionBar.setTitle(TodoTask.todoTaskForTaskId(taskId).name);
                }
                actionBar.setBackgroundDrawable(new ColorDrawable(ColorFactory.INSTANCE.parse(mList.getColor())));
                setStatusBarBackground(ColorFactory.getDarkerColor(mList.getColor()));

                if (l > 0.6f) {
                    // The title is rebuilt as a span so only its text color changes; in the white
                    // branch no span is added and the title keeps the theme color.
                    Spannable text = new SpannableString(actionBar.getTitle());
                    text.setSpan(new ForegroundColorSpan(Color.BLACK), 0, text.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    actionBar.setTitle(text);

                    Drawable wrappedDrawable = ContextCompat.getDrawable(getActivity(), R.drawable.ic_arrow_back_black_24dp);
                    wrappedDrawable.setColorFilter(ContextCompat.getColor(getActivity(), R.color.black), PorterDuff.Mode.SRC_ATOP);
                    actionBar.setHomeAsUpIndicator(wrappedDrawable);
                    addTaskBtn.setTextColor(ContextCompat.getColor(getContext(), android.R.color.black));
                    plusBtn.setTextColor(ContextCompat.getColor(getContext(), android.R.color.black));
                    // Menu items are null until onCreateOptionsMenu has run, so tinting is skipped
                    // on the first pass and applied when the menu is created.
                    if (action_search != null){
                        tintMenuIcon(getActivity(), action_search, android.R.color.black);
                    }
                    if (action_more != null){
                        tintMenuIcon(getActivity(), action_more, android.R.color.black);
                    }
                    if (action_done != null){
                        tintMenuIcon(getActivity(), action_done, android.R.color.black);
                    }
                } else {
                    Drawable wrappedDrawable = ContextCompat.getDrawable(getActivity(), R.drawable.ic_arrow_back_black_24dp);
                    wrappedDrawable.setColorFilter(ContextCompat.getColor(getActivity(), R.color.white), PorterDuff.Mode.SRC_ATOP);
                    actionBar.setHomeAsUpIndicator(wrappedDrawable);
                    addTaskBtn.setTextColor(ContextCompat.getColor(getContext(), android.R.color.white));
                    plusBtn.setTextColor(ContextCompat.getColor(getContext(), android.R.color.white));
                    if (action_search != null){
                        tintMenuIcon(getActivity(), action_search, android.R.color.white);
                    }
                    if (action_more != null){
                        tintMenuIcon(getActivity(), action_more, android.R.color.white);
                    }
                    if (action_done != null){
                        tintMenuIcon(getActivity(), action_done, android.R.color.white);
                    }
                }
            }
        }
    }

    /**
     * Refreshes the adapter, colors, the actions panel and the empty view, then rebuilds the menu
     * and starts a background sync if the device is online.
     */
    @Override
    public void reloadData() {

        TasksAdapter mAdapter = (TasksAdapter) recyclerView.getAdapter();
        mAdapter.reloadData();
        initColors();

        // The actions area is set INVISIBLE rather than GONE when not editing, so it keeps its
        // space in the layout.
        if(editing)
            taskActionsLayout.setVisibility(View.VISIBLE);
        else
            taskActionsLayout.setVisibility(View.INVISIBLE);

            // show empty view
            if (emptyView == null) {
                emptyView = view.findViewById(R.id.emptyView);
            }

            // The empty view is shown only when the adapter has no rows at all; tapping it acts
            // like the add subtask button.
            if (mAdapter.getItemCount() > 0) {
                emptyView.setVisibility(View.GONE);
            } else {
                Log.e("Error","adapter.getItemCount() ");
                emptyView.setVisibility(View.VISIBLE);
            }

        // reload menu
        getActivity().invalidateOptionsMenu();

        // try to sync after data is reloaded in case of changes
        if (Utils.haveInternet(TodoApp.getContext())) {
            // The sync runs after the local reload, so local changes show at once; its result
            // arrives later through the hideLoading subscribers.
            WebService.getInstance().syncInBackground();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
        inflater.inflate(R.menu.fragment_tasks, menu);

        // Menu items are kept in fields so initColors and toggleEditing can tint or show them
        // later; exactly one of more and done is visible, depending on editing.
        action_search = menu.findItem(R.id.action_search);
        action_more = menu.findItem(R.id.action_more);
        action_done = menu.findItem(R.id.action_done);
        action_more.setVisible(!editing);
        action_done.setVisible(editing);

        handleLongClickOnMenuItem(action_done.getItemId());
        handleLongClickOnMenuItem(action_more.getItemId());
        handleLongClickOnMenuItem(action_search.getItemId());

        // Called after the items exist so their icons get the black or white tint that matches the
        // list color.
        initColors();
    }

    @Override
    public void handleLongClickOnMenuItem(Integer idToFind){
        if (idToFind != null) {
            // Posted so the lookup runs after the current pass, when the action bar views for the
            // items can be found; if a view isn't found, nothing is attached.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    View v = getActivity().findViewById(idToFind);
                    if (v != null) {
                        v.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                return false;
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Unlike tintMenuIcon, color here is an actual color value, not a resource id.
     */
    public static void tintMenuText(Context context, MenuItem item, int color) {
        Spannable text = new SpannableString(item.getTitle().toString());
        text.setSpan(new ForegroundColorSpan(color), 0, text.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        item.setTitle(text);
    }

    /**
     * color is a color resource id, resolved through the context's resources before tinting;
     * wrapping the icon lets the tint apply on older API levels.
     */
    public static void tintMenuIcon(Context context, MenuItem item, int color) {
        Drawable normalDrawable = item.getIcon();
        Drawable wrapDrawable = DrawableCompat.wrap(normalDrawable);
        DrawableCompat.setTint(wrapDrawable, context.getResources().getColor(color));
        item.setIcon(wrapDrawable);
    }

    @Override
    public float getLightness(int color) {
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);
        float[] hsl = new float[3];
        ColorUtils.RGBToHSL(r, g, b, hsl);

        float l = hsl[2];
        return l;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch(id){
            case android.R.id.home:
                // Up navigation pops the activity's fragment back stack instead of finishing the
                // activity, returning to the screen that pushed this one.
                getActivity().getSupportFragmentManager().popBackStack();
                return true;
            case R.id.action_done:
                // The actions panel is removed before editing is toggled off, so the panel and the
                // adapter's edit mode end together.
                if (editing && taskActionsFragment != null) {
                    getActivity().getSupportFragmentManager().beginTransaction().remove(taskActionsFragment).commit();
                    taskActionsFragment = null;
                }
                toggleEditing();
                return true;
            case R.id.action_more:
                showPopUpMenu();
                return true;
            case R.id.action_search:
                navigateToSearchScreen();
                return true;
            default:
                return false;
        }
    }

    /**
     * The popup anchors to the more item's view in the action bar, so it can only show while that
     * item is visible, which is when not editing.
     */
    private void showPopUpMenu() {
        ContextThemeWrapper ctw = new ContextThemeWrapper(getContext(), R.style.popupMenuStyle);
        PopupMenu popup = new PopupMenu(ctw, getActivity().findViewById(R.id.action_more));
        MenuInflater inflater = popup.getMenuInflater();

        inflater.inflate(R.menu.project_detail_popup, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.edit_project:
                        //open edit activity;
                    {
                        // Editing the project opens the edit screen for the parent task itself
                        // (taskId), not for one of its rows.
                        Intent intent = new Intent(getActivity(), TaskEditActivity.class);
                        intent.putExtra(Constants.EXTRA_TASK_ID, taskId);
                        intent.putExtra("list_color", mListColor);
                        intent.putExtra(Constants.EXTRA_LIST_ID, listId);
                        startActivityForResult(intent, 0);
                        getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
                    }
                    break;
                    case R.id.edit_tasks:
                        // Opens bulk editing through the same path as a long press.
                        openTaskActions();
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
        popup.show();
    }

    private void navigateToSearchScreen(){
        Intent intent = new Intent(getActivity(), SearchActivity.class);
        startActivity(intent);
    }

    @Override
    public void toggleEditing(){
        // The new state is the opposite of the adapter's current mode, so the adapter's flag
        // decides the direction and the field is resynced from it every call.
        editing = !((TasksAdapter) recyclerView.getAdapter()).isInEditMode();
        ((TasksAdapter) recyclerView.getAdapter()).setEditing(editing);
        action_more.setVisible(!editing);
        action_done.setVisible(editing);

        // Menu views can be recreated when visibility changes, so the long click handling is
        // attached again for each item.
        handleLongClickOnMenuItem(action_done.getItemId());
        handleLongClickOnMenuItem(action_more.getItemId());
        handleLongClickOnMenuItem(action_search.getItemId());

        if(editing) {
            taskActionsLayout.setVisibility(View.VISIBLE);
            hideBottomBar(true);
        }
        else {
            taskActionsLayout.setVisibility(View.INVISIBLE);
            hideBottomBar(false);
        }
    }

    /**
     * Builds the bulk actions panel for this fragment with the current list color, switches edit
     * mode, hides the bottom bar and attaches the panel into the task_actions_fragment container.
     * The panel gets selected tasks later through tasksSelected.
     */
    private void openTaskActions() {

        taskActionsFragment  = new TaskActionsFragment();
        taskActionsFragment.setFragment(this);
        taskActionsFragment.setColor(mListColor);
        taskActionsFragment.setTaskito(false);
        this.toggleEditing();
        hideBottomBar(true);

        FragmentManager fm = getActivity().getSupportFragmentManager();
        fm.beginTransaction().add(R.id.task_actions_fragment, taskActionsFragment, "task actions").commit();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_add_task:
                Intent intent = new Intent(getActivity(), TaskAddActivity.class);

                // A smart list has no list of its own to save into, so new subtasks get a fixed
                // list id and the color is sent explicitly; a normal list sends its own id.
                if (mList instanceof SmartList) {
                    intent.putExtra("saveToId", "9F6338F5-94C7-4B04-8E24-8F829UNFILED");
                    intent.putExtra("list_color", mListColor);
                } else {
                    intent.putExtra("saveToId", mList.getList_id());
                }

                intent.putExtra("listDefaultDue", mList.getDefaultDueDate());
                intent.putExtra("listDefaultPriority", mList.getPriority());
                // parentTaskId and isSubtask make the new task a child of the task this screen
                // shows.
                intent.putExtra("parentTaskId", taskId);
                intent.putExtra("isSubtask", true);
                startActivityForResult(intent, 0);
                getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
                break;
            case R.id.btn_add_zzz:
                addChecklistDialog();
                break;
            case R.id.emptyView:
                // Tapping the empty area goes through the add subtask button's handler, so both
                // use the same extras.
                addTaskBtn.performClick();

                break;
        }

    }

    @Override
    public void onActivityResult( int requestCode, int resultCode, Intent data )
    {
        super.onActivityResult( requestCode, resultCode, data );
        // RESULT_OK (-1) and the code 10 both mean a child screen changed something, so data is
        // reloaded; 17 makes this screen step back as well; any other code leaves the screen as
        // is.
        if( resultCode == Activity.RESULT_OK || resultCode == 10) {
            reloadData();
        }
        else if( resultCode == 17) {
            getActivity().onBackPressed();
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Always consumes the long press, so no normal click follows it.
        openTaskActions();
        return true;
    }

    @Override
    public void taskTouched(TodoTask task, Boolean inCheckList) {

        // A row of type 7 tapped inside a checklist opens a nested CheckListDetailFragment on the
        // back stack, so Back returns here; every other row opens the task editor and comes back
        // through onActivityResult.
        if (inCheckList) {
            if (task.task_type == TodoTask.TASK_TYPE_CHECKLIST) {
                // check list display
                CheckListDetailFragment mFragment = new CheckListDetailFragment();
                mFragment.setTaskId(task.task_id);
                mFragment.setListId(listId);
                mFragment.setIsSmartList(isSmartList);
                getActivity().getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_right, R.anim.slide_in_left, R.anim.slide_out_left)
                        .addToBackStack(null)
                        .replace(R.id.tasksFragment, mFragment, "CheckListDetailFragment")
                        .commit();
            } else {
                Intent intent = new Intent(getActivity(), TaskEditActivity.class);

                intent.putExtra(Constants.EXTRA_TASK_ID, task.task_id);
                intent.putExtra("list_color", mListColor);
                intent.putExtra(Constants.EXTRA_LIST_ID, listId);

                startActivityForResult(intent, 0);
                getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
            }
        } else {
            Intent intent = new Intent(getActivity(), TaskEditActivity.class);
            intent.putExtra(Constants.EXTRA_TASK_ID, task.task_id);
            intent.putExtra("list_color", mListColor);
            intent.putExtra(Constants.EXTRA_LIST_ID, listId);
            startActivityForResult(intent, 0);
            getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
        }
    }

    @Override
    public void tasksSelected(ArrayList<TodoTask> tasks) {
        mSelectedTasks = tasks;
        // The list is kept even when no panel exists, and it's handed to a panel that is open so
        // its actions act on the current selection.
        if (taskActionsFragment != null) {
            taskActionsFragment.setSelectedTasks(mSelectedTasks);
        }
    }

    @Override
    public void deleteTask(TodoTask clickedTask) {
        // load all children
        if (clickedTask.child_count > 0) {
            if (clickedTask.isChecklist()) {
                // The second argument is passed as true in this call; the returned array is walked
                // in full.
                TodoTaskito taskitos[] = TodoTaskito.getTaskitosForParentTaskID(clickedTask.task_id, true);
                for (TodoTaskito tmp : taskitos) {
                    TodoTaskito.deleteTaskito(tmp);
                }
            }
            TodoTask.deleteTask(clickedTask);
        } else {
            TodoTask.deleteTask(clickedTask);
        }
    }

    @Override
    public void actionTouched(TodoTask task) {
        // Reads action data from type_data, a text of lines in the form key: value, and opens a
        // browser, dialer, contact screen or location picker depending on task_type and on which
        // keys appear. Each value is found with indexOf, cut to the end of that line, stripped of
        // its key and trimmed; a key at index 0 fails the greater-than-zero test and is treated as
        // absent.
        if (task.type_data != null && !task.type_data.isEmpty()) {

            // clicked contact
            String type_data = task.type_data;
            if (task.task_type == TodoTask.TASK_TYPE_URL) {
                // url task
                int contactsFound = type_data.indexOf("contact");

                // The value after contact: is taken up to the next newline, so only one line is
                // read.
                if (contactsFound > 0) {
                    // data type for url (contact: <url>)

                    String subData = type_data.substring(contactsFound);
                    String data = subData.split("\n")[0];
                    String website = data.replace("contact:", "").trim();

                    if (!(website.startsWith("http://") || website.startsWith("https://"))) {
                        website = "http://" + website;
                    }

                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(website));
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
                }
            } else if (task.task_type == TodoTask.TASK_TYPE_CALL) {
                // contact task
                String name = "", email, phone = "", id = "";
                int contactsFound = type_data.indexOf("contact");

                if (contactsFound > 0) {
                    // data type for contact (contact:name\nemail:name\nhome:phone\nhomefax:fax...)

                    String subData = type_data.substring(contactsFound);
                    String data = subData.split("\n")[0];
                    name = data.replace("contact:", "").trim();
                }

                contactsFound = type_data.indexOf("id:");
                if (contactsFound > 0) {
                    String subData = type_data.substring(contactsFound);
                    String data = subData.split("\n")[0];
                    id = data.replace("id:", "").trim();
                }

                contactsFound = type_data.indexOf("email home:");

                if (contactsFound > 0) {
                    String subData = type_data.substring(contactsFound);
                    String data = subData.split("\n")[0];
                    email = data.replace("email home:", "").trim();
                } else {
                    email = "";
                }

                // lastIndexOf is used because "email home:" also contains "home:"; for
                // "contact:A\nemail home:x\nhome:555" the last match is the phone line, so phone
                // becomes 555 and the email line is skipped.
                contactsFound = type_data.lastIndexOf("home:");

                if (contactsFound > 0) {
                    String subData = type_data.substring(contactsFound);
                    String data = subData.split("\n")[0];
                    phone = data.replace("home:", "").trim();
                } else {
                    phone = "";
                }

                // When the data has an other: entry, the extracted name value goes to the dialer
                // instead of the contact screen.
                if (task.type_data.contains("other:")) {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", name, null));
                    startActivityForResult(intent, 0);
                    getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
                } else {
                    Intent intent = new Intent(getActivity(), TaskViewContactActivity.class);

                    Bundle bundle = new Bundle();
                    bundle.putString("name", name);
                    bundle.putString("email", email);
                    bundle.putString("phone", phone);
                    // The title sent is the name of this screen's parent task (taskId), not of the
                    // touched row.
                    bundle.putString("title", TodoTask.todoTaskForTaskId(taskId).name);
                    // id is only added when found, so the contact screen sees no id key rather
                    // than an empty one.
                    if (!id.isEmpty())
                        bundle.putString("id", id);
                    intent.putExtras(bundle);

                    startActivityForResult(intent, 0);
                    getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
                }
            } else if (task.task_type == TodoTask.TASK_TYPE_VISIT) {
                // location task
                int contactsFound = type_data.indexOf("location");

                if (contactsFound > 0) {
                    // data type for location (location: value)

                    String subData = type_data.substring(contactsFound);
                    String data = subData.split("\n")[0];
                    String location = data.replace("location:", "").trim();


                    // The picker gets the task id and the raw location text; what it returns is
                    // handled in onActivityResult.
                    Intent intent = new Intent(getActivity(), LocationPicker.class);

                    intent.putExtra(Constants.EXTRA_TASK_ID, task.task_id);
                    intent.putExtra("location", location);
                    startActivityForResult(intent, 0);
                    getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
                }
            } else if (task.task_type == TodoTask.TASK_TYPE_PROJECT || task.task_type == TodoTask.TASK_TYPE_CHECKLIST) {

                if (task.type_data != null) {
                    if (task.type_data.contains("other:")) {
                        String sub = "";

                        int contactsFound = type_data.indexOf("contact");

                        if (contactsFound > 0) {
                            // data type for contact (contact:name\nemail:name\nhome:phone\nhomefax:fax...)

                            String subData = type_data.substring(contactsFound);
                            String data = subData.split("\n")[0];
                            sub = data.replace("contact:", "").trim();
                        }
                        // Unlike the type 2 path, this dial uses startActivity, so no result comes
                        // back to onActivityResult.
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", sub, null));
                        startActivity(intent);
                    } else if (task.type_data.contains("location")) {
                        int contactsFound = type_data.indexOf("location");

                        if (contactsFound > 0) {
                            // data type for location (location: value)

                            String subData = type_data.substring(contactsFound);
                            String data = subData.split("\n")[0];
                            String location = data.replace("location:", "").trim();


                            Intent intent = new Intent(getActivity(), LocationPicker.class);

                            intent.putExtra(Constants.EXTRA_TASK_ID, task.task_id);
                            intent.putExtra("location", location);
                            startActivityForResult(intent, 0);
                            getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
                        }
                    } else if (task.type_data.contains("url")) {
                        int contactsFound = type_data.indexOf("contact");

                        if (contactsFound > 0) {
                            // data type for url (contact: <url>)

                            String subData = type_data.substring(contactsFound);
                            String data = subData.split("\n")[0];
                            String website = data.replace("contact:", "").trim();

                            if (!(website.startsWith("http://") || website.startsWith("https://"))) {
                                website = "http://" + website;
                            }

                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(website));
                            startActivityForResult(intent, 0);
                            getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
                        }
                    } else {
                        // Same parsing as the type 2 contact branch, with lastIndexOf again
                        // keeping "email home:" from being read as the phone line.
                        String name = "", email, phone = "", id = "";
                        int contactsFound = type_data.indexOf("contact");

                        if (contactsFound > 0) {
                            // data type for contact (contact:name\nemail:name\nhome:phone\nhomefax:fax...)

                            String subData = type_data.substring(contactsFound);
                            String data = subData.split("\n")[0];
                            name = data.replace("contact:", "").trim();
                        }

                        contactsFound = type_data.indexOf("id:");
                        if (contactsFound > 0) {
                            String subData = type_data.substring(contactsFound);
                            String data = subData.split("\n")[0];
                            id = data.replace("id:", "").trim();
                        }

                        contactsFound = type_data.indexOf("email home:");

                        if (contactsFound > 0) {
                            String subData = type_data.substring(contactsFound);
                            String data = subData.split("\n")[0];
                            email = data.replace("email home:", "").trim();
                        } else {
                            email = "";
                        }

                        contactsFound = type_data.lastIndexOf("home:");

                        if (contactsFound > 0) {
                            String subData = type_data.substring(contactsFound);
                            String data = subData.split("\n")[0];
                            phone = data.replace("home:", "").trim();
                        } else {
                            phone = "";
                        }

                        Intent intent = new Intent(getActivity(), TaskViewContactActivity.class);

                        Bundle bundle = new Bundle();
                        bundle.putString("name", name);
                        bundle.putString("email", email);
                        bundle.putString("phone", phone);
                        bundle.putString("title", TodoTask.todoTaskForTaskId(taskId).name);
                        if (!id.isEmpty())
                            bundle.putString("id", id);
                        intent.putExtras(bundle);

                        startActivityForResult(intent, 0);
                        getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
                    }
                }
            }
        }
    }

    // re-usable methods for drag and drop
    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        // Called by the adapter when a drag handle is touched, so dragging can start without a
        // long press on the row.
        mItemTouchHelper.startDrag(viewHolder);
    }

    @Override
    public void onStartSwipe(RecyclerView.ViewHolder viewHolder) {
        mItemTouchHelper.startSwipe(viewHolder);
    }

    private void setStatusBarBackground(int color){
        // Status bar color can only be set on API 21 and up; below that the call does nothing.
        if(Build.VERSION.SDK_INT >= 21){
            // Drawing the system bar background and clearing translucency must both be done for
            // setStatusBarColor to take effect.
            Window window = getActivity().getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(color);
        }
    }

    @Override
    public String getTaskId(){
        return taskId;
    }

    @Override
    public void setTaskId(String taskId){
        this.taskId = taskId;
    }

    @Override
    public String getListId(){
        return listId;
    }

    @Override
    public void setListId(String listId){
        // Must be called before onCreate for the list to be loaded there; if called later,
        // onCreateView's fallback may already have used the current list.
        this.listId = listId;
    }

    @Override
    public void setIsSmartList(boolean isSmartList){
        this.isSmartList = isSmartList;
    }

    public void setTaskName(String tn) { taskName = tn; }

    public void setShowListnames(boolean show){
        showListnames = show;
    }

    @Override
    public boolean isShowListnames(){
        return showListnames;
    }

    // save data

    @Override
    public void saveCalendarDrop(Date d) {

        if (mSelectedTasks != null && mSelectedTasks.size() > 0) {
            for (TodoTask sTask : mSelectedTasks) {

                if (sTask.isProject() || sTask.isChecklist()) {
                    sTask.project_due_date = d;

                    if (sTask.project_start_date != null && sTask.project_start_date.after(d)) {
                        sTask.project_start_date = d;
                    }

                } else {
                    sTask.due_date = d;

                    if (sTask.start_date != null && sTask.start_date.after(d)) {
                        sTask.start_date = d;
                    }
                }

                // Marks each task for upload before it's saved, so the next sync sends the change.
                sTask.pushToServer = true;

                // Tasks with a parent are saved with the flag true and top-level tasks with false,
                // so the flag follows parent_id.
                if (sTask.parent_id != null) {
                    TodoTask.updateTask(sTask, true);
                } else {
                    TodoTask.updateTask(sTask, false);
                }

            }
        }
    }

    // event bus

    @Override
    public void onStart() {
        super.onStart();

        // onStart runs on every return to the foreground, so the check keeps a second registration
        // from being attempted while the fragment is still registered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistered only when the fragment is destroyed, so events keep arriving while it sits
        // stopped on the back stack.
        EventBus.getDefault().unregister(this);
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    @Override
    public void onMessageEvent(TodoTask message) {
        // Runs on the main thread, so the adapter's completedList can be changed here; the sticky
        // event is then removed so the same task isn't delivered again on the next registration.
        TasksAdapter myAd = (TasksAdapter) recyclerView.getAdapter();

        myAd.completedList.add(message);
        EventBus.getDefault().removeStickyEvent(message);
    }

    /**
     * Offers only the checklist choice here: the project button and its divider are hidden, so
     * this screen can add a checklist under the current parent task but not a nested project.
     */
    private void addChecklistDialog() {

        final Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Holo_Light_Panel);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // This content view is replaced below by mUploadAlert, the separately inflated copy whose
        // buttons get the listeners.
        dialog.setContentView(R.layout.add_project_dialog);
        dialog.setCancelable(true);

        LayoutInflater inflater = (LayoutInflater) this.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mUploadAlert = inflater.inflate(R.layout.add_project_dialog, null);

        Button cancelButton = (Button) mUploadAlert.findViewById(R.id.cancel_upload);
        Button add_checklist = (Button) mUploadAlert.findViewById(R.id.add_checklist);
        Button add_project = (Button) mUploadAlert.findViewById(R.id.add_project);
        LinearLayout ll_divider = mUploadAlert.findViewById(R.id.ll_divider);
        add_project.setVisibility(View.GONE);
        ll_divider.setVisibility(View.GONE);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

                add_checklist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), TaskAddActivity.class);
                intent.putExtra(Constants.EXTRA_TYPE, Constants.EXTRA_TYPE_CHECKLIST);
                // Same list rule as the add subtask button: smart lists save to the fixed id and
                // send the color, normal lists save to their own id.
                if (mList instanceof SmartList) {
                    intent.putExtra("saveToId", "9F6338F5-94C7-4B04-8E24-8F829UNFILED");
                    intent.putExtra("list_color", mListColor);
                } else {
                    intent.putExtra("saveToId", mList.getList_id());
                }
                intent.putExtra("listDefaultDue", mList.getDefaultDueDate());
                intent.putExtra("listDefaultPriority", mList.getPriority());
                intent.putExtra("parentTaskId", taskId);
                // fromProject and isCreating tell the add screen that the new checklist belongs
                // under this project and is a new item; the dialog closes once the screen is
                // launched.
                intent.putExtra("fromProject", true);
                intent.putExtra("isCreating", true);
                startActivityForResult(intent, 0);
                getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
                dialog.dismiss();
            }
        });

        // Fills the whole window so the panel theme shows the dialog full screen with the given
        // open and close animation.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);

        dialog.getWindow().getAttributes().windowAnimations = R.style.AddTaskitoDialogAnimation;

        dialog.setContentView(mUploadAlert);
        dialog.show();
    }
}
