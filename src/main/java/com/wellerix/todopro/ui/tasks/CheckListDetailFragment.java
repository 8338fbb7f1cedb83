/*
 * Shows the checklist items (taskitos) of one parent task in a RecyclerView backed by
 * TaskitoAdapter, and lets the user add, rename, reorder, swipe and bulk-edit them. The host sets
 * taskId and listId through the setters before the fragment is created; onCreateView then resolves
 * the list and parent task, builds the adapter and touch helper, and registers on the event bus so
 * sync events can stop the refresh spinner. reloadData is the shared refresh path: it reloads the
 * adapter, recolors the bar from the list color, shows or hides the task-actions panel and the
 * empty view, and starts a background sync when online. The editing flag copies the adapter's edit
 * mode and decides which menu items show, whether the bottom bar appears and whether the
 * TaskActionsFragment panel is visible.
 */
package com.wellerix.todopro.ui.tasks;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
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
import com.wellerix.todopro.data.remote.WebService;
import com.wellerix.todopro.ui.search.SearchActivity;
import com.wellerix.todopro.ui.taskaddedit.TaskEditActivity;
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

import java.util.ArrayList;

public class CheckListDetailFragment extends TasksFragment implements View.OnClickListener, View.OnLongClickListener, TaskitoAdapter.TaskitoListAdapterCallbacks, OnStartDragListener, TextView.OnEditorActionListener {

    public static final String TAG = CheckListDetailFragment.class.getSimpleName();
    /**
     * True for about 100 ms after the keyboard's done action saved an item in the add dialog, so
     * the Done button does not save the same text a second time.
     */
    private boolean mTaskSavedFromKeyboard = false;
    /**
     * Set after every keyboard submit in the add dialog; while it is set, a submit on an empty
     * field closes the dialog, so pressing done again on an empty input ends entry.
     */
    private boolean mPressKeyboard = false;
    View emptyView;
    Button addTaskBtn;
    LinearLayout bottomBar;
    FrameLayout taskActionsLayout;
    private RecyclerView recyclerView;
    private ActionBar actionBar;
    private PopupMenu popup;
    private TextView show_no_tasks;
    private TextView show_completed_tasks;
    private MenuItem action_done;
    /**
     * Copy of the adapter's edit mode, written only by toggleEditing; read by reloadData,
     * hideBottomBar, addItemDialog and menu creation.
     */
    private boolean editing;
    private MenuItem action_search;
    private MenuItem action_more;
    private String listId;
    private String mListColor;
    /**
     * Resolved from listId in onCreate or onCreateView; supplies the color used for the bar,
     * labels and dialogs.
     */
    private TodoList mList;
    /**
     * Parent task looked up from taskId in onCreateView; stays null when taskId is null, and
     * addTaskito saves nothing without it.
     */
    private TodoTask mTask;
    private boolean isSmartList;
    /**
     * Non-null only from openTaskActions until the done action removes the panel again.
     */
    TaskActionsFragment taskActionsFragment = null;
    InputMethodManager imm;
    private View view;
    /**
     * Latest selection reported by the adapter; also pushed to the open actions panel.
     */
    private ArrayList<TodoTaskito> mSelectedTasks;
    /**
     * Created in onCreateView; onStartDrag and onStartSwipe hand the adapter's view holders to it.
     */
    private ItemTouchHelper mItemTouchHelper;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    static {
        // Runs once when the class loads: on API 19 and lower, AppCompat is allowed to inflate
        // vector drawables from resources, such as the back-arrow icon used in initColors.
        if (Build.VERSION.SDK_INT <= 19) {
            AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        }
    }
    /**
     * Id of the parent task whose items are listed; used to look up mTask, as parent_id for new
     * items and as the task passed to the edit screen.
     */
    private String taskId;

    public CheckListDetailFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // invoked.
        setHasOptionsMenu(true);

        // listId is known here only when setListId ran before creation; otherwise onCreateView
        // falls back to the app's current list.
        if (listId != null) {
            this.mList = TodoList.Companion.getList(listId);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_chklist, container, false);
        // Registration lets the @Subscribe hideLoading methods receive sync events for as long as
        // the fragment stays registered.
        TodoApp.getBus().register(this);
        // The window resizes when the keyboard opens, keeping the add dialog's input and the
        // bottom bar above the keyboard instead of under it.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        emptyView = view.findViewById(R.id.emptyView);
        addTaskBtn = view.findViewById(R.id.btn_add_task);
        addTaskBtn.setOnClickListener(this);
        bottomBar = view.findViewById(R.id.bottom_bar);

        AppCompatActivity activity = (AppCompatActivity) getActivity();
        actionBar = activity.getSupportActionBar();

        emptyView.setOnClickListener(this);
        taskActionsLayout = view.findViewById(R.id.task_actions_fragment);

        if (listId == null && TodoApp.getCurrentList() != null) {
            listId = TodoApp.getCurrentList().getList_id();
            mList = TodoList.Companion.getList(listId);
        }

        // The adapter gets the list id, parent task id, list and parent task so it can load and
        // show this task's items.
        SmartListModel slm = new SmartListModel(listId, taskId);

        if (taskId != null) mTask = TodoTask.todoTaskForTaskId(taskId);

        mSwipeRefreshLayout = view.findViewById(R.id.swiperefresh);

        TaskitoAdapter adapter = new TaskitoAdapter(getActivity(), slm, mList, mTask, this);

        LinearLayoutManager verticalLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView = view.findViewById(R.id.taskitoRecyclerView);
        recyclerView.setLayoutManager(verticalLayoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        recyclerView.setAdapter(adapter);

        // reloadData starts a sync; the spinner stops when hideLoading gets a finish or error
        // event, or after 5 seconds, whichever comes first.
        mSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        reloadData();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mSwipeRefreshLayout.setRefreshing(false);
                            }
                        }, 5000);
                    }
                }
        );

        // Routes drag and swipe gestures on the RecyclerView to the adapter through
        // ItemTouchHelperCallbacks.
        ItemTouchHelper.Callback callback = new ItemTouchHelperCallbacks(adapter);
        mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(recyclerView);

        show_no_tasks = view.findViewById(R.id.show_no_tasks);
        show_completed_tasks = view.findViewById(R.id.show_completed_tasks);
        // Tapping the completed label only swaps it for the no-tasks label; the list itself is not
        // changed.
        show_completed_tasks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show_no_tasks.setVisibility(View.VISIBLE);
                show_completed_tasks.setVisibility(View.GONE);
            }
        });

        // The label is recolored only when the list has a color; otherwise it keeps the layout's
        // color.
        if (mList != null && mList.getColor() != null) {
            show_completed_tasks.setTextColor(ColorFactory.INSTANCE.parse(mList.getColor()));
        }

         imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        // With isCreating set, the add dialog opens at once: performClick reaches onClick, which
        // calls addItemDialog.
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            boolean isCreating = bundle.getBoolean("isCreating", false);
            if (isCreating) {
                addTaskBtn.performClick();
            }
        }

        return view;
    }

    @SuppressWarnings("unused")
    @Subscribe
    @Override
    public void hideLoading(SyncFinishedEvent event) {
        // Reloads the adapter only while the spinner runs, that is after a pull-to-refresh; syncs
        // started in other ways end without a reload here.
        if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing()) {
            mSwipeRefreshLayout.setRefreshing(false);
            TaskitoAdapter adapter = (TaskitoAdapter) recyclerView.getAdapter();
            adapter.reloadData();
        }
    }

    @SuppressWarnings("unused")
    @Subscribe
    @Override
    public void hideLoading(SyncErrorEvent event) {
        // A sync error always shows the toast and stops the spinner, whether or not a refresh was
        // showing.
        Toast.makeText(getActivity(),
                getString(R.string.label_sync_error_internet), Toast.LENGTH_LONG)
                .show();

        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume, including the return from the edit screen, reloads items, recolors and may
        // start a sync.
        reloadData();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Closes the keyboard from whichever view has focus, so it does not stay open after the
        // fragment stops.
        View view = getActivity().getCurrentFocus();
        if (view != null)
            hideKeyboardFrom(view, true);
    }

    @Override
    public void hideBottomBar(boolean editing) {
        if (bottomBar != null) {
            if (editing) {
                bottomBar.setVisibility(View.GONE);
            } else {
                if (!this.editing) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            bottomBar.setVisibility(View.VISIBLE);
                        }
                    }, 500);
                }
            }
        }
    }

    @Override
    public void scrollTo(final Integer position) {
        // Null and position 0 are ignored; the 500 ms delay gives the list time to lay out before
        // the smooth scroll.
        if (position != null && position > 0) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    recyclerView.smoothScrollToPosition(position);
                }
            }, 500);
        }
    }

    @Override
    public void initColors() {

        // The add button's drawable is filled with the list's current color, and lightness is
        // measured on that color darkened with factor .8.
        if (mList != null) mListColor = mList.getColor();
        GradientDrawable drawable = (GradientDrawable) addTaskBtn.getBackground();
        drawable.setColor(ColorFactory.INSTANCE.parse(mListColor));
        float lightness = getLightness(ColorFactory.getDarkerColor(mListColor, .8f));

        if (mList != null) {
            mListColor = mList.getColor();
            if (actionBar != null) {
                // The title shows the parent task's name when taskId resolves to a task with a
                // name; otherwise the current title stays.
                if (taskId != null && TodoTask.todoTaskForTaskId(taskId) != null && TodoTask.todoTaskForTaskId(taskId).name != null) {
                    actionBar.setTitle(TodoTask.todoTaskForTaskId(taskId).name);
                }
                actionBar.setBackgroundDrawable(new ColorDrawable(ColorFactory.INSTANCE.parse(mList.getColor())));
                // The status bar gets a darker shade of the same list color as the action bar.
                setStatusBarBackground(ColorFactory.getDarkerColor(mList.getColor()));

                // Lightness above 0.6 counts as a light background and gets black text and icons;
                // 0.6 or below gets white.
                if (lightness > 0.6f) {
                    // We’re on a light background
                    Spannable text = new SpannableString(actionBar.getTitle());
                    // The title is wrapped in a span so only its color changes to black; the title
                    // text stays the same.
                    text.setSpan(new ForegroundColorSpan(Color.BLACK), 0, text.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    actionBar.setTitle(text);


                    // One back-arrow drawable serves both cases; the SRC_ATOP color filter paints
                    // it black or white.
                    Drawable upArrow = ContextCompat.getDrawable(getActivity(), R.drawable.ic_arrow_back_black_24dp);
                    upArrow.setColorFilter(ContextCompat.getColor(getActivity(), R.color.black), PorterDuff.Mode.SRC_ATOP);
                    actionBar.setHomeAsUpIndicator(upArrow);

                    addTaskBtn.setTextColor(ContextCompat.getColor(getContext(), android.R.color.black));
                    // Menu items are null until onCreateOptionsMenu runs, which calls initColors
                    // again once they exist.
                    if (action_search != null)
                        tintMenuIcon(getActivity(), action_search, android.R.color.black);
                    if (action_more != null)
                        tintMenuIcon(getActivity(), action_more, android.R.color.black);
                    if (action_done != null)
                        tintMenuIcon(getActivity(), action_done, android.R.color.black);

                } else {
                    // We’re on a dark background
                    Drawable upArrow = ContextCompat.getDrawable(getActivity(), R.drawable.ic_arrow_back_black_24dp);
                    upArrow.setColorFilter(ContextCompat.getColor(getActivity(), R.color.white), PorterDuff.Mode.SRC_ATOP);
                    actionBar.setHomeAsUpIndicator(upArrow);
                    addTaskBtn.setTextColor(ContextCompat.getColor(getContext(), android.R.color.white));
                    if (action_search != null)
                        tintMenuIcon(getActivity(), action_search, android.R.color.white);
                    if (action_more != null)
                        tintMenuIcon(getActivity(), action_more, android.R.color.white);
                    if (action_done != null)
                        tintMenuIcon(getActivity(), action_done, android.R.color.white);

                }

            }
        }
    }

    @Override
    public float getLightness(int color) {
        // Passes straight to TasksFragment's lightness calculation.
        return super.getLightness(color);
    }


    @Override
    public void reloadData() {
        TaskitoAdapter adapter = (TaskitoAdapter) recyclerView.getAdapter();
        // Reloads first so the empty-view check below uses the new item count.
        adapter.reloadData();
        initColors();

        if (editing) {
            taskActionsLayout.setVisibility(View.VISIBLE);
        } else {
            taskActionsLayout.setVisibility(View.INVISIBLE);
        }

        // Rebuilds the options menu, which runs onCreateOptionsMenu again and reapplies item
        // visibility and tint.
        getActivity().invalidateOptionsMenu();

        // Sync only starts with internet; the refresh spinner then relies on the 5-second timeout
        // to stop.
        if (Utils.haveInternet(TodoApp.getContext())) {
            WebService.getInstance().syncInBackground();
        }

        // Reads emptyView again from the inflated view when the field is null.
        if (emptyView == null) {
            emptyView = view.findViewById(R.id.emptyView);
        }

        // The empty view shows only when the adapter has zero items.
        if (adapter.getItemCount() > 0) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.fragment_tasks, menu);
        action_search = menu.findItem(R.id.action_search);
        action_more = menu.findItem(R.id.action_more);
        action_done = menu.findItem(R.id.action_done);
        // More shows outside edit mode and Done only inside it, so exactly one of them is visible.
        action_more.setVisible(!editing);
        action_done.setVisible(editing);
        handleLongClickOnMenuItem(action_done.getItemId());
        handleLongClickOnMenuItem(action_more.getItemId());
        handleLongClickOnMenuItem(action_search.getItemId());
        // Tints the newly created items to match the current list color.
        initColors();

    }

    @Override
    public void handleLongClickOnMenuItem(final Integer id) {
        if (id != null) {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    View menuItem = getActivity().findViewById(id);
                    if (menuItem != null) {
                        menuItem.setOnLongClickListener(new View.OnLongClickListener() {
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

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_search:
                navigateToSearchScreen();
                return true;
            case R.id.action_more:
                showPopUpMenu();
                return true;
            case R.id.action_done:
                // Done removes the actions panel if one is open, then toggleEditing leaves edit
                // mode because the adapter is in it.
                if (editing) {
                    if(taskActionsFragment != null) {
                        getActivity().getSupportFragmentManager().beginTransaction().remove(taskActionsFragment).commit();
                        taskActionsFragment = null;
                    }
                }
                toggleEditing();
                return true;
            // The up arrow behaves like the back button.
            case android.R.id.home:
                getActivity().onBackPressed();
                return true;
            default:
                return false;
        }
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (popup != null) {
            popup.dismiss();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showPopUpMenu();
                }
            }, 300);
        }
    }

    private void showPopUpMenu() {

        // Themed with popupMenuStyle and anchored to the action bar's more button, aligned right.
        ContextThemeWrapper ctw = new ContextThemeWrapper(getActivity().getApplicationContext(), R.style.popupMenuStyle);
        popup = new PopupMenu(ctw, getActivity().findViewById(R.id.action_more), Gravity.RIGHT);
        popup.getMenuInflater()
                .inflate(R.menu.checklist_detail_popup, popup.getMenu());

        popup.setOnDismissListener(new PopupMenu.OnDismissListener() {
            @Override
            public void onDismiss(PopupMenu menu) {
                Log.i("", "");
                // Clearing popup on dismiss means onConfigurationChanged reopens only a popup that
                // is still showing.
                popup = null;
            }
        });

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    // Opens TaskEditActivity for the parent task with request code 0; its result
                    // comes back in onActivityResult.
                    case R.id.edit_checklist:
                        Intent intent = new Intent(getActivity(), TaskEditActivity.class);
                        intent.putExtra(Constants.EXTRA_TASK_ID, taskId);
                        intent.putExtra("list_color", mListColor);
                        intent.putExtra(Constants.EXTRA_LIST_ID, listId);

                        startActivityForResult(intent, 0);
                        getActivity().overridePendingTransition(R.anim.slide_in_right,
                                R.anim.slide_out_right);
                        break;
                    // Opens the bulk actions panel and enters edit mode.
                    case R.id.edit_tasks:
                        openTaskActions();
                        break;
                }
                return true;
            }
        });

        popup.show();

    }

    private void navigateToSearchScreen() {
        Intent intent = new Intent(getActivity(), SearchActivity.class);
        startActivity(intent);
    }

    @Override
    public void hideKeyboardFrom(View view, boolean hide) {
        if (hide) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        } else {
            view.requestFocus();
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        }
    }

    @Override
    public void taskitoTouched(final TodoTaskito task) {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());

        final EditText input = new EditText(getActivity());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);

        int pad = getResources().getDimensionPixelOffset(R.dimen.activity_horizontal_margin);

        input.setLayoutParams(lp);
        input.setPadding(pad, pad, pad, pad);
        input.setText(task.name);
        input.setSelection(input.getText().length());
        // Plain text input with sentence capitalization.
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        input.setImeOptions(EditorInfo.IME_ACTION_DONE);
        hideKeyboardFrom(input, false);

        alertDialog.setTitle(getString(R.string.label_change_name) + " " + getString(R.string.label_name) + ":").setView(input)
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        hideKeyboardFrom(input, true);
                    }
                })
                .setPositiveButton(android.R.string.ok, null);

        final AlertDialog dialog = alertDialog.create();

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(final DialogInterface dialogInterface) {

                Button b = ((AlertDialog) dialogInterface).getButton(AlertDialog.BUTTON_POSITIVE);

                b.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        String newTaskito = input.getText().toString();

                        // Empty input keeps the dialog open; an unchanged name closes it without
                        // saving; a new name is marked dirty, saved, and the list reloaded.
                        if (newTaskito.isEmpty()) {
                            Toast.makeText(getActivity(), getString(R.string.error_task_name_empty), Toast.LENGTH_SHORT).show();
                        } else if (newTaskito.equals(task.name)) {
                            hideKeyboardFrom(input, true);
                            dialogInterface.dismiss();
                        } else {
                            task.name = newTaskito;
                            task.dirty = true;
                            TodoTaskito.hasTaskitosToSubmit();
                            TodoTaskito.updateTaskito(task, true);
                            hideKeyboardFrom(input, true);
                            dialogInterface.dismiss();
                            reloadData();
                        }
                    }
                });
            }
        });

        // Back and taps outside do not close the dialog; only Cancel, OK or the keyboard action
        // do.
        dialog.setCancelable(false);

        input.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                // With a key event, only Enter key-down goes on; a null event, as sent by the IME
                // done action, goes on too.
                if (event != null) {
                    if ((event.getKeyCode() != KeyEvent.KEYCODE_ENTER) || (event.getAction() != KeyEvent.ACTION_DOWN)) {
                        return false;
                    }

                }

                String newTaskito = input.getText().toString();

                if (newTaskito.isEmpty()) {
                    Toast.makeText(getActivity(), getString(R.string.error_task_name_empty), Toast.LENGTH_SHORT).show();
                } else if (newTaskito.equals(task.name)) {
                    hideKeyboardFrom(input, true);
                    dialog.dismiss();
                } else {
                    task.name = newTaskito;
                    TodoTaskito.updateTaskito(task, true);
                    TodoTaskito.hasTaskitosToSubmit();
                    hideKeyboardFrom(input, true);
                    dialog.dismiss();
                    reloadData();
                }

                // Returning true consumes the action so the field does not handle it as well.
                return true;

            }
        });

        dialog.show();
    }

    @Override
    public void taskitosSelected(ArrayList<TodoTaskito> selectedTasks) {
        // Kept even when no panel is open; only an open panel is told about the new selection.
        mSelectedTasks = selectedTasks;

        if (taskActionsFragment != null) {
            taskActionsFragment.setSelectedTaskitos(selectedTasks);
        }
    }

    @Override
    public void deleteTaskito(TodoTaskito task) {
        // Deletes through the model only; the list is not reloaded here.
        TodoTaskito.deleteTaskito(task);
    }

    @Override
    public void toggleEditing() {
        // The new state is the opposite of the adapter's current mode, not of this field, so the
        // field always ends equal to what the adapter was given.
        editing = !(((TaskitoAdapter) recyclerView.getAdapter()).isInEditMode());

        ((TaskitoAdapter) recyclerView.getAdapter()).setEditing(editing);

        // Uses the menu items, so the options menu must already exist when this runs.
        action_more.setVisible(!editing);
        action_done.setVisible(editing);
        handleLongClickOnMenuItem(action_done.getItemId());
        handleLongClickOnMenuItem(action_more.getItemId());
        handleLongClickOnMenuItem(action_search.getItemId());

        // Entering edit mode shows the panel and hides the bar at once; leaving hides the panel
        // and shows the bar after the 500 ms delay.
        if (editing) {
            taskActionsLayout.setVisibility(View.VISIBLE);
            hideBottomBar(true);
        } else {

            taskActionsLayout.setVisibility(View.INVISIBLE);
            hideBottomBar(false);
        }

    }

    private void openTaskActions() {
        // Parent task and color go to the panel only when mTask is known; the taskito flag is set
        // either way.
        taskActionsFragment = new TaskActionsFragment();
        taskActionsFragment.setFragment(this);
        if (mTask != null) {
            taskActionsFragment.setParentTask(mTask);
            taskActionsFragment.setColor(mListColor);
        }

        taskActionsFragment.setTaskito(true);
        hideBottomBar(true);
        // Toggling here assumes the adapter is not in edit mode yet, so the panel opens together
        // with edit mode.
        toggleEditing();

        getActivity().
                getSupportFragmentManager().
                beginTransaction().
                add(R.id.task_actions_fragment, taskActionsFragment, "task actions").
                commit();
    }

    private void addTaskito(String taskName) {
        // Null or empty names are ignored; the dialogs trim before calling, so blank text never
        // reaches here.
        if (taskName != null && !(taskName.isEmpty())) {
            TodoTaskito task = new TodoTaskito();
            task.name = taskName;

            if (taskId != null) {
                // parent_id comes from taskId when set, otherwise from the parent task's own id.
                task.parent_id = taskId;
            } else if (mTask != null) {
                task.parent_id = mTask.task_id;
            }

            if (mTask != null) {
                // Sort order places the item after the parent's current children in steps of 10:
                // with child_count 3 it becomes (3 + 1) * 10 = 40.
                task.sort_order = (mTask.child_count + 1) * 10;
                TodoTaskito.addTaskito(task, true);
                TodoTaskito.hasTaskitosToSubmit();
                TodoTaskito.updateTaskito(task, true);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Every view except emptyView, in practice the add button, opens the add dialog; a tap on
        // emptyView is forwarded as a click on the add button.
        if (v.getId() != (R.id.emptyView)) {
            addItemDialog();
        } else {
            addTaskBtn.performClick();
        }
    }

    private void addItemDialog() {

        if (editing) {
            taskActionsLayout.setVisibility(View.INVISIBLE);
        }
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext(), R.style.Theme_AppCompat_Translucent);

        View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_add_taskito, null);

        alertDialog.setView(dialogView);

        final Dialog dialog = alertDialog.create();
        dialog.setCancelable(true);

        // Replaces the window's default enter and exit animation with AddTaskitoDialogAnimation.
        dialog.getWindow().getAttributes().windowAnimations = R.style.AddTaskitoDialogAnimation;

        Button doneBtn = dialogView.findViewById(R.id.btn_done);
        ListView listView = dialogView.findViewById(R.id.taskitoList);
        LinearLayout addTaskitoBar = dialogView.findViewById(R.id.add_taskito_bar);
        addTaskitoBar.setBackgroundColor(ColorFactory.INSTANCE.parse(mListColor));

        final EditText itemInput = dialogView.findViewById(R.id.new_taskito_name_input);

        // Names entered during this dialog only, listed from the bottom up above the input.
        final ArrayList<String> itemList = new ArrayList<>();

        final ArrayAdapter adapter = new ArrayAdapter<>(getContext(), R.layout.new_item, itemList);

        listView.setStackFromBottom(true);
        listView.setAdapter(adapter);
        this.hideKeyboardFrom(itemInput, false);

        // Same rule as initColors: lightness of the darkened list color above 0.6 gives black
        // text, otherwise white.
        if (getLightness(ColorFactory.getDarkerColor(mListColor, .8f)) > 0.6f) {
            // We’re on a light background
            doneBtn.setTextColor(ContextCompat.getColor(getContext(), android.R.color.black));
        } else {
            // We’re on a dark background
            doneBtn.setTextColor(ContextCompat.getColor(getContext(), android.R.color.white));
        }

        itemInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                // Only Enter key-down or an IME action without a key event gets past this check.
                if (event != null) {
                    if ((event.getKeyCode() != KeyEvent.KEYCODE_ENTER) || (event.getAction() != KeyEvent.ACTION_DOWN)) {
                        return false;
                    }
                }

                // A submit on an empty field while mPressKeyboard is set reloads, shows the bar
                // and closes the dialog; any other submit only clears the flag before saving.
                if (mPressKeyboard) {
                    if (v.getText() != null && (v.getText().length() == 0)) {
                        hideKeyboardFrom(v, true);

                        mPressKeyboard = false;

                        reloadData();
                        hideBottomBar(false);
                        dialog.dismiss();
                    } else {
                        mPressKeyboard = false;
                    }
                } else {
                    mPressKeyboard = false;
                }

                // Trimmed text is saved and added to the dialog's list; mTaskSavedFromKeyboard
                // stops Done from saving it again.
                String newTaskito = v.getText().toString().trim();
                if (!newTaskito.isEmpty()) {
                    addTaskito(newTaskito);
                    itemList.add(newTaskito);
                    adapter.notifyDataSetChanged();
                    mTaskSavedFromKeyboard = true;
                }

                // The field is cleared 100 ms later, together with mTaskSavedFromKeyboard; the
                // delay lets the IME finish the action first.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        itemInput.setText(null);
                        mTaskSavedFromKeyboard = false;
                    }
                }, 100);

                // Arms the double-submit close, so the next submit on the now empty field ends
                // entry.
                mPressKeyboard = true;
                return true;

            }
        });

        doneBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Done saves the field's text unless the keyboard saved it in the last 100 ms; it
                // then always hides the keyboard, reloads, shows the bar and closes the dialog.
                if (!mTaskSavedFromKeyboard) {
                    String newTaskito = itemInput.getText().toString().trim();

                    if (!newTaskito.isEmpty()) {
                        addTaskito(newTaskito);
                    }
                }

                hideKeyboardFrom(itemInput, true);
                reloadData();
                hideBottomBar(false);
                dialog.dismiss();

            }
        });

        dialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // result codes 10 and 17 are app-specific results of the edit screen
        if (resultCode == Activity.RESULT_OK || resultCode == 10) {
            // Either result reloads the items; 17 leaves this screen through the back action
            // instead.
            reloadData();
        } else if (resultCode == 17) {
            getActivity().onBackPressed();
        }

    }

    @Override
    public boolean onLongClick(View v) {

        // A long click opens the actions panel and enters edit mode; returning true stops a normal
        // click from also firing.
        openTaskActions();
        return true;

    }

    @Override
    public boolean onEditorAction(TextView v, int actionId,
                                  KeyEvent event) {
        // Consumes Enter key-down and IME actions without a key event and does nothing else; other
        // key events are left to the field.
        if (event != null) {
            if ((event.getKeyCode() != KeyEvent.KEYCODE_ENTER) || (event.getAction() != KeyEvent.ACTION_DOWN)) {
                return false;
            }

        }

         return true;

    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        // Gives the holder to the touch helper so a drag can start from a handle instead of a long
        // press.
        mItemTouchHelper.startDrag(viewHolder);
    }

    @Override
    public void onStartSwipe(RecyclerView.ViewHolder viewHolder) {
        // Starts a swipe on the holder through the same touch helper.
        mItemTouchHelper.startSwipe(viewHolder);
    }

    private void setStatusBarBackground(int statusBarColor) {
        // From Lollipop on, the window must draw system bar backgrounds and not be translucent for
        // setStatusBarColor to have an effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (getActivity() != null) {
                Window window = getActivity().getWindow();
                // clear FLAG_TRANSLUCENT_STATUS flag:
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.setStatusBarColor(statusBarColor);
            }
        }
    }

    @Override
    public String getTaskId() {
        // Needed by the host to read which parent task this fragment shows.
        return taskId;
    }

    @Override
    public void setTaskId(String taskId) {
        // Must be called before onCreateView so the adapter, mTask and new items use this task.
        this.taskId = taskId;
    }

    @Override
    public String getListId() {
        return listId;
    }

    @Override
    public void setListId(String listId) {
        // Must be called before onCreate for mList to be loaded there; otherwise the current list
        // is used.
        this.listId = listId;
    }

    @Override
    public void setIsSmartList(boolean isSmartList) {
        // Stored only; this class does not read isSmartList.
        this.isSmartList = isSmartList;
    }
}
