package com.wellerix.todopro;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.wellerix.todopro.data.model.TodoList;
import com.wellerix.todopro.data.model.TodoTask;
import com.wellerix.todopro.data.model.smartlist.SmartList;
import com.wellerix.todopro.data.remote.WebService;
import com.wellerix.todopro.ui.lists.MainActivity;
import com.wellerix.todopro.ui.tasks.TasksActivity;
import com.wellerix.todopro.util.WellerixPref;
import com.wellerix.todopro.util.Constants;
import com.wellerix.todopro.widget2.MyWidgetRemoteViewsService;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

@SuppressLint("NewApi")
public class TodoWidget extends AppWidgetProvider {
    /**
     * Action of the template PendingIntent for rows of widgetListView; onReceive matches on it to
     * open or complete the task whose id the row's fill-in intent supplies.
     */
    private static final String LIST_ITEM_CLICK = "list_item";

    /**
     * Holds the ordered widget lists. Each path that reads it rebuilds it first, and only the
     * stored "clicks" index carries over between broadcasts, since each broadcast may be delivered
     * to a new receiver instance.
     */
    List<TodoList> lstWB2;

    /**
     * Reassigned from the Context in each path that uses it. It supplies the overdue-task setting
     * and the current list id, and stores the free flag.
     */
    private WellerixPref wellerixPref;

    /**
     * Name of the private SharedPreferences file that holds the "clicks" index; the file is opened
     * under this name in every method that reads or writes the index.
     */
    private String PROPER_COUNT = "sp4";


    /**
     * Only logs. onUpdate calls it after refreshScreen, which has already pushed the views to the
     * AppWidgetManager.
     */
    public void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        Log.e("Tag","updateAppWidget");
    }

    /**
     * Fills the view for one widget instance and pushes it. When WebService reports it is
     * configured, this shows the list at the stored index and the task area or subscription panel
     * for it; otherwise it shows the not-logged-in panel. Any exception from building the list
     * sequence or indexing it is caught and only logged. Examples are an empty user-list result or
     * a stored index past the end of the rebuilt sequence. The code after the catch still sets the
     * row template and header visibility, and updateAppWidget is always called at the end.
     */
    @SuppressLint("NewApi")
    private void refreshScreen(Context context, AppWidgetManager appWidgetManager, int appWidgetId, RemoteViews view){
        Log.i("Tag", "refreshScreen");
        if (WebService.getInstance().configured()) {
            String nametitle = "";
            Log.i("Tag", "");
            try {
                // The index defaults to 0, the first user list, when nothing has been stored yet,
                // for example after onDeleted reset it or before any navigation.
                SharedPreferences preferences = context.getSharedPreferences(PROPER_COUNT, Activity.MODE_PRIVATE);
                int clicks = preferences.getInt("clicks", 0);
                // Order built below: with user lists [A, B, C] and smart lists [S1, S2], lstWB2
                // becomes [A, S1, S2, B, C], so a stored index of 2 shows S2 and 3 shows B.
                List<SmartList> smartLists = TodoList.Companion.getSmartLists(false);
                ArrayList<TodoList> userLists = TodoList.Companion.getLists(false, false, true);
                lstWB2 = new ArrayList<>();
                // get(0) needs at least one user list; with none it throws, and the catch below
                // leaves the views only partly configured.
                lstWB2.add(userLists.get(0));
                lstWB2.addAll(smartLists);
                userLists.remove(0);
                lstWB2.addAll(userLists);
                // Binds the ListView to MyWidgetRemoteViewsService, which supplies the rows; this
                // provider only chooses the title and which panels are visible.
                Intent edit = new Intent(context, MyWidgetRemoteViewsService.class);
                view.setRemoteAdapter(R.id.widgetListView, edit);
                // nameList turns the built-in icon names into localized titles; the title is also
                // what the "everything" checks below compare against.
                nametitle = nametitle + nameList(lstWB2.get(clicks).getIconName(), context, lstWB2.get(clicks).getName());
                view.setTextViewText(R.id.tv_lists, "" + nametitle);
                // Both values are epoch milliseconds, so expiration >= today means the
                // subscription has not yet expired.
                long expiration = WebService.getInstance().subscriptionExpiration().getTime();
                long today = new Date().getTime();
                if(expiration >= today) {
                    view.setEmptyView(R.id.widgetListView, R.id.empty_view);
                    view.setViewVisibility(R.id.empty_view, View.VISIBLE);
                    view.setViewVisibility(R.id.rl_subscription, View.GONE);
                } else {
                    // With an expired subscription, only a smart list whose title is not the
                    // localized "everything" string loses its empty view. The "everything" smart
                    // list and every user list keep the normal empty view.
                    if (!nametitle.equalsIgnoreCase(context.getString(R.string.everything)) && lstWB2.get(clicks) instanceof SmartList) {
                        view.setViewVisibility(R.id.empty_view, View.GONE);
                    } else {
                        view.setEmptyView(R.id.widgetListView, R.id.empty_view);
                        view.setViewVisibility(R.id.empty_view, View.VISIBLE);
                    }
                }
                // Second pass over the same condition. An active subscription, or an unrestricted
                // list, runs hideList to size the task area. A restricted smart list gets the
                // subscription panel, and the list, empty view and more-tasks row are hidden.
                if(expiration >= today) {
                    hideList(clicks, context, view, lstWB2);
                }else{
                    if (!nametitle.equalsIgnoreCase(context.getString(R.string.everything)) && lstWB2.get(clicks) instanceof SmartList) {
                        view.setViewVisibility(R.id.widgetListView, View.GONE);
                        view.setViewVisibility(R.id.rl_moretask, View.GONE);
                        view.setViewVisibility(R.id.empty_view, View.GONE);
                        view.setTextViewText(R.id.empty_view, "");
                        view.setViewVisibility(R.id.rl_subscription, View.VISIBLE);
                    } else {
                        hideList(clicks, context, view, lstWB2);
                        view.setViewVisibility(R.id.rl_subscription, View.GONE);
                        view.setViewVisibility(R.id.widgetListView, View.VISIBLE);
                        view.setTextViewText(R.id.empty_view, context.getString(R.string.label_notask));
                        view.setViewVisibility(R.id.rl_moretask, View.VISIBLE);
                        view.setViewVisibility(R.id.tv_moretask, View.VISIBLE);
                        // The more-tasks label is an HTML string resource; Html.fromHtml turns its
                        // markup into spans for the TextView.
                        String htmlString = context.getString(R.string.label_moreTask);
                        Spanned spanned = Html.fromHtml(htmlString);
                        view.setTextViewText(R.id.tv_moretask, spanned);
                    }
                }
            } catch (Exception e){
                Log.e("Tag", ""+e.getMessage());
            }
            // The template lets each row's fill-in intent, supplied by the remote views service,
            // add its own extras before the LIST_ITEM_CLICK broadcast is sent.
            PendingIntent pendingIntentTemplate = getPendingIntent(context,LIST_ITEM_CLICK);
            view.setPendingIntentTemplate(R.id.widgetListView, pendingIntentTemplate);
            view.setViewVisibility(R.id.rl_not_logged, View.GONE);
            view.setViewVisibility(R.id.tv_moretask, View.VISIBLE);
            view.setViewVisibility(R.id.rl_header, View.VISIBLE);
            view.setViewVisibility(R.id.icon_1, View.VISIBLE);
        } else {
            // Not configured: the header, icon and more-tasks link are hidden and only the login
            // panel remains visible.
            view.setViewVisibility(R.id.empty_view, View.GONE);
            view.setViewVisibility(R.id.icon_1, View.GONE);
            view.setViewVisibility(R.id.rl_not_logged, View.VISIBLE);
            view.setViewVisibility(R.id.tv_moretask, View.GONE);
            view.setViewVisibility(R.id.rl_header, View.GONE);
        }
        // Pushes the finished view for this single instance; every branch above runs before this
        // call.
        appWidgetManager.updateAppWidget(appWidgetId, view);
    }

    /**
     * Builds a broadcast to this provider with the given action. Request code 0 means repeated
     * calls with the same action return the same PendingIntent. FLAG_MUTABLE is required on API 23
     * and up so that list rows can merge their fill-in extras, such as the task id, into this
     * template.
     */
    private PendingIntent getPendingIntent(Context context, String value) {
        Intent newIntent = new Intent(context, getClass());
        newIntent.setAction(value);
        PendingIntent pendingIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pendingIntent = PendingIntent.getBroadcast
                    (context, 0, newIntent, PendingIntent.FLAG_MUTABLE);
        } else {
            pendingIntent = PendingIntent.getBroadcast
                    (context, 0, newIntent, 0);

        }
        return pendingIntent;
    }

    /**
     * Runs for each update of widget instances. Each instance gets a fresh layout whose buttons
     * send broadcasts to this provider tagged with a WidgetClickType, and it is then filled by
     * refreshScreen. The overdue setting read first is only logged.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        Log.i("Tag1", "onUpdate");

        wellerixPref = new WellerixPref(context);
        String checkOverdue = wellerixPref.getCheckShowOverdueTask()+"";
        Log.e("Tag", ""+checkOverdue);
        // Loop button function
        for (int appWidgetId : appWidgetIds) {

            RemoteViews view = new RemoteViews(context.getPackageName(),
                    R.layout.todo_widget);

            // These click intents have no action, so onReceive skips its action block and handles
            // them only in the WidgetClickType switch; type 2 opens the new-task screen.
            Intent quickAddIntent = new Intent(context, TodoWidget.class);
            // EXTRA_APPWIDGET_ID here holds the fixed values 1 to 5, one per button, not the id of
            // the instance being drawn.
            quickAddIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 1);
            quickAddIntent.putExtra("com.wellerix.todopro.WidgetClickType", 2);
            PendingIntent quickAddPendingIntent;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Each button uses its own request code, 1 to 5. The intents differ only in
                // extras, which PendingIntent matching ignores, so a shared code would make
                // FLAG_UPDATE_CURRENT overwrite one button's extras with another's.
                quickAddPendingIntent = PendingIntent.getBroadcast(context, 1, quickAddIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            }else{
                quickAddPendingIntent = PendingIntent.getBroadcast(context, 1, quickAddIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            }
            view.setOnClickPendingIntent(R.id.tv_newtask, quickAddPendingIntent);

            // Type 8 opens the current list's task screen without starting a new task.
            Intent moreTaskIntent = new Intent(context, TodoWidget.class);
            moreTaskIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 2);
            moreTaskIntent.putExtra("com.wellerix.todopro.WidgetClickType", 8);
            moreTaskIntent.putExtra("EDITTASK_WIDGET", 1);
            PendingIntent moreTaskPendingIntent;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                moreTaskPendingIntent = PendingIntent.getBroadcast(context, 2, moreTaskIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            }else{
                moreTaskPendingIntent = PendingIntent.getBroadcast(context, 2, moreTaskIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            }
            view.setOnClickPendingIntent(R.id.tv_moretask, moreTaskPendingIntent);

            // Type 6 on the right arrow advances the stored index by one.
            Intent nextListIntent = new Intent(context, TodoWidget.class);
            nextListIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 3);
            nextListIntent.putExtra("com.wellerix.todopro.WidgetClickType", 6);
            nextListIntent.putExtra("EDITTASK_WIDGET", 1);
            PendingIntent nextListPendingIntent;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                nextListPendingIntent = PendingIntent.getBroadcast(context, 3, nextListIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            }else{
                nextListPendingIntent = PendingIntent.getBroadcast(context, 3, nextListIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            }
            view.setOnClickPendingIntent(R.id.iv_right, nextListPendingIntent);

            // Type 5 on the left arrow moves the stored index back by one.
            Intent previousListIntent = new Intent(context, TodoWidget.class);
            previousListIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 4);
            previousListIntent.putExtra("com.wellerix.todopro.WidgetClickType", 5);
            previousListIntent.putExtra("EDITTASK_WIDGET", 1);
            PendingIntent previousListPendingIntent;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                previousListPendingIntent = PendingIntent.getBroadcast(context, 4, previousListIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            }else{
                previousListPendingIntent = PendingIntent.getBroadcast(context, 4, previousListIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            }
            view.setOnClickPendingIntent(R.id.iv_left, previousListPendingIntent);


            // Type 9 opens MainActivity; the register, sign-in and icon controls share this one
            // PendingIntent.
            Intent startLoginIntent = new Intent(context, TodoWidget.class);
            startLoginIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 5);
            startLoginIntent.putExtra("com.wellerix.todopro.WidgetClickType", 9);
            startLoginIntent.putExtra("EDITTASK_WIDGET", 1);
            PendingIntent startLoginPendingIntent;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                startLoginPendingIntent = PendingIntent.getBroadcast(context, 5, startLoginIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            }else{
                startLoginPendingIntent = PendingIntent.getBroadcast(context, 5, startLoginIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            }
            view.setOnClickPendingIntent(R.id.tv_register, startLoginPendingIntent);
            view.setOnClickPendingIntent(R.id.tv_sign_in, startLoginPendingIntent);
            view.setOnClickPendingIntent(R.id.icon_wid, startLoginPendingIntent);

            // The click handlers must be set on view before refreshScreen pushes it, because
            // refreshScreen sends this same object to the AppWidgetManager.
            refreshScreen(context, appWidgetManager,appWidgetId, view);
            updateAppWidget(context, appWidgetManager, appWidgetId);
        }
    }

    /**
     * Resets the shared index to 0 whenever any instance is removed. commit writes synchronously,
     * so the reset is on disk before this method returns.
     */
    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        SharedPreferences preferences = context.getSharedPreferences(PROPER_COUNT, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("clicks", 0);
        editor.commit();
    }

    /**
     * Handles every broadcast to this provider in two stages. First, when there is an action, it
     * handles the update and row-click actions and passes the broadcast to the base class. Second,
     * whenever there are extras, it switches on WidgetClickType, whether or not there was an
     * action. Button clicks from onUpdate have no action and reach only the second stage.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.i("Tag1", "onReceive");
        if (action != null) {
            // Update broadcasts from sendRefreshBroadcast carry no extras, so they only tell the
            // list's remote adapter to reload its data. Update broadcasts with extras also
            // reselect the shown list and redraw the header.
            if (action.equals("android.appwidget.action.APPWIDGET_UPDATE")) {
                AppWidgetManager mgr= AppWidgetManager.getInstance(context);
                ComponentName component =
                        new ComponentName(context, TodoWidget.class);

                mgr.notifyAppWidgetViewDataChanged(
                        mgr.getAppWidgetIds(component),
                        R.id.widgetListView);

                Bundle b = intent.getExtras();
                if (null != b) {
                    // "load" is read only for logging. "nopremium" decides whether the stored
                    // index is the starting point, or the search starts from 0.
                    boolean refresh = b.getBoolean("load", false);
                    boolean hasNoPremium = b.getBoolean("nopremium", false);
                    Log.i("Tag", ""+refresh);
                    int clicks = 0;

                    List<SmartList> smartLists = TodoList.Companion.getSmartLists(false);
                    ArrayList<TodoList> userLists = TodoList.Companion.getLists(false, false, true);
                    wellerixPref = new WellerixPref(context);
                    lstWB2 = new ArrayList<>();
                    lstWB2.add(userLists.get(0));
                    lstWB2.addAll(smartLists);
                    userLists.remove(0);
                    lstWB2.addAll(userLists);
                    if (hasNoPremium) {
                        SharedPreferences preferences = context.getSharedPreferences(PROPER_COUNT, Activity.MODE_PRIVATE);
                        clicks = preferences.getInt("clicks", 0);
                    }
                    // A list whose id matches the preference's current list id, compared without
                    // case, wins over the starting point and is stored at once. For example, if
                    // that id belongs to the fourth entry, clicks becomes 3 even when 0 was
                    // stored.
                    for (int i = 0; i < lstWB2.size(); i++) {
                        if(wellerixPref.getUseListId().equalsIgnoreCase(lstWB2.get(i).getList_id())){
                            clicks = i;
                            SharedPreferences sharedPreferences = context.getSharedPreferences(PROPER_COUNT, Activity.MODE_PRIVATE);
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putInt("clicks", clicks);
                            editor.commit();
                            break;
                        }
                    }
                    // Bounds check before indexing. Without a match and without "nopremium",
                    // clicks stays 0, so the widget returns to the first list and 0 is stored.
                    if(clicks >= 0 && clicks < lstWB2.size()) {
                        SharedPreferences sharedPreferences = context.getSharedPreferences(PROPER_COUNT, Activity.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putInt("clicks", clicks);
                        editor.commit();

                        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.todo_widget);
                        String nameT = null;
                        nameT = "" + clicks;
                        if (clicks >= 0) {
                            if (lstWB2 != null) {
                                nameT = "" + nameList(lstWB2.get(clicks).getIconName(), context, lstWB2.get(clicks).getName());
                                // Same subscription rule as refreshScreen: an expired subscription
                                // hides the tasks only for smart lists that are not the
                                // "everything" list.
                                long expiration = WebService.getInstance().subscriptionExpiration().getTime();
                                long today = new Date().getTime();
                                if (expiration >= today) {
                                    remoteViews.setViewVisibility(R.id.rl_subscription, View.GONE);
                                    hideList(clicks, context, remoteViews, lstWB2);
                                }else {
                                    if (!nameT.equalsIgnoreCase(context.getString(R.string.everything)) && lstWB2.get(clicks) instanceof SmartList) {
                                        remoteViews.setViewVisibility(R.id.widgetListView, View.GONE);
                                        remoteViews.setViewVisibility(R.id.rl_moretask, View.GONE);
                                        remoteViews.setTextViewText(R.id.tv_moretask, "");
                                        remoteViews.setViewVisibility(R.id.empty_view, View.GONE);
                                        remoteViews.setViewVisibility(R.id.rl_subscription, View.VISIBLE);
                                        // The free flag is stored as false when the subscription
                                        // panel replaces the list and as true when the list is
                                        // shown under an expired subscription; the
                                        // active-subscription branch leaves it unchanged.
                                        wellerixPref.setFree(false);
                                    } else {
                                        hideList(clicks, context, remoteViews, lstWB2);
                                        remoteViews.setViewVisibility(R.id.rl_subscription, View.GONE);
                                        remoteViews.setViewVisibility(R.id.widgetListView, View.VISIBLE);
                                        remoteViews.setViewVisibility(R.id.rl_moretask, View.VISIBLE);
                                        String htmlString = context.getString(R.string.label_moreTask);
                                        Spanned spanned = Html.fromHtml(htmlString);
                                        remoteViews.setTextViewText(R.id.tv_moretask, spanned);
                                        remoteViews.setEmptyView(R.id.widgetListView, R.id.empty_view);
                                        remoteViews.setTextViewText(R.id.empty_view, context.getString(R.string.label_notask));
                                        wellerixPref.setFree(true);
                                    }

                                }
                            } else {
                                Log.e("TAG1", "Es Nulo ");
                            }
                        }
                        remoteViews.setTextViewText(R.id.tv_lists, "" + nameT);
                        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                        ComponentName thisWidget = new ComponentName(context, TodoWidget.class);
                        // The ComponentName overload applies this one RemoteViews to every
                        // instance of the widget, not just one.
                        appWidgetManager.updateAppWidget(thisWidget, remoteViews);
                    }
                }
            }
            // Row clicks arrive with this action through the template from getPendingIntent.
            // EDITTASK_WIDGET 1 opens the task in MainActivity; any other value completes the
            // task.
            if (intent.getAction().equals(LIST_ITEM_CLICK)) {
                String id = intent.getStringExtra(Constants.EXTRA_TASK_ID);
                int item = intent.getIntExtra("EDITTASK_WIDGET", 0);
                if(item == 1){
                    final Intent editTaskIntent = new Intent(context, MainActivity.class);
                    editTaskIntent.putExtra(Constants.EXTRA_TASK_ID, id);
                    editTaskIntent.putExtra("EDITTASK_WIDGET", 1);
                    // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from a
                    // receiver context, not from an activity.
                    editTaskIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(editTaskIntent);
                } else {
                    // An unknown id gives null and the click is ignored. Otherwise the completion
                    // date is set and the task completed, and all instances are redrawn through
                    // onUpdate.
                    TodoTask todoTask = TodoTask.todoTaskForTaskId(id);
                    if (todoTask != null) {
                        todoTask.completion_date = new Date();
                        // Without a sync id, completeTaskNow receives a freshly loaded copy of the
                        // task rather than the object whose completion_date was just set.
                        if (todoTask.sync_id == null) {
                            TodoTask.completeTaskNow(TodoTask.todoTaskForTaskId(id));
                        } else {
                            TodoTask.completeTaskNow(todoTask);
                        }
                        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, TodoWidget.class));
                        onUpdate(context, appWidgetManager, appWidgetIds);
                    }
                }
            }

            // AppWidgetProvider's base onReceive dispatches the standard widget actions to
            // onUpdate, onDeleted, onEnabled and onDisabled. For updates it calls onUpdate only
            // when EXTRA_APPWIDGET_IDS is present, which the refresh broadcasts below do not
            // include.
            super.onReceive(context, intent);
        }
        Bundle bundle = intent.getExtras();

        if (null != bundle) {
            String taskId = bundle.getString(Constants.EXTRA_TASK_ID);
            // 0 is the default and matches no case, so extras without a click type fall through
            // the switch.
            int whichOne = bundle.getInt("com.wellerix.todopro.WidgetClickType", 0);

            switch (whichOne) {
                case 2:
                    List<SmartList> smartLists = TodoList.Companion.getSmartLists(false);
                    ArrayList<TodoList> userLists = TodoList.Companion.getLists(false, false, true);
                    lstWB2 = new ArrayList<>();
                    lstWB2.add(userLists.get(0));
                    lstWB2.addAll(smartLists);
                    userLists.remove(0);
                    lstWB2.addAll(userLists);

                    SharedPreferences preferences = context.getSharedPreferences(PROPER_COUNT, Activity.MODE_PRIVATE);
                    int clicks = preferences.getInt("clicks", 0);
                    // No bounds check here, so a stored index outside the rebuilt sequence throws
                    // out of onReceive.
                    TodoList userList = lstWB2.get(clicks);

                    TodoApp.setAddTasksList(userList);
                    TodoApp.setActualList(userList);
                    boolean isSmartList = userList instanceof SmartList;
                    final Intent taskIntent = new Intent(context, TasksActivity.class);
                    String nametitle = "";
                    nametitle = nametitle + nameList(lstWB2.get(clicks).getIconName(), context, lstWB2.get(clicks).getName());
                    long expiration = WebService.getInstance().subscriptionExpiration().getTime();
                    long today = new Date().getTime();
                    if(expiration >= today) {
                        taskIntent.putExtra("newTask", true);
                        taskIntent.putExtra(Constants.EXTRA_IS_SMART_LIST, isSmartList);
                        taskIntent.putExtra(Constants.EXTRA_LIST_ID, userList.getList_id());
                        taskIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(taskIntent);
                    } else {
                        if (!nametitle.equalsIgnoreCase(context.getString(R.string.everything)) && lstWB2.get(clicks) instanceof SmartList) {
                            final Intent startIntent = new Intent(context, MainActivity.class);
                            startIntent.putExtra(Constants.EXTRA_TASK_ID, taskId);
                            startIntent.putExtra("EDITTASK_WIDGET", 3);
                            startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(startIntent);
                            // Also open the task passed by the widget, if any
                            String selectedTaskId = bundle.getString("com.wellerix.todopro.WidgetTaskId");
                            if (selectedTaskId != null) {
                                final Intent openTaskIntent = new Intent(context, MainActivity.class);
                                openTaskIntent.putExtra("com.wellerix.todopro.WidgetClickType", 3);
                                openTaskIntent.putExtra("com.wellerix.todopro.WidgetTaskId", selectedTaskId);
                                openTaskIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(openTaskIntent);
                            }
                        } else {
                            taskIntent.putExtra("newTask", true);
                            taskIntent.putExtra(Constants.EXTRA_IS_SMART_LIST, isSmartList);
                            taskIntent.putExtra(Constants.EXTRA_LIST_ID, userList.getList_id());
                            taskIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(taskIntent);
                        }
                    }
                    break;
                case 3:
                    // Type 3 forwards the WidgetTaskId extra to MainActivity and does nothing when
                    // it is absent.
                    String taskIds = bundle.getString("com.wellerix.todopro.WidgetTaskId");
                    if (taskIds != null) {
                        final Intent startIntent = new Intent(context, MainActivity.class);
                        startIntent.putExtra("com.wellerix.todopro.WidgetClickType", 3);
                        startIntent.putExtra("com.wellerix.todopro.WidgetTaskId", taskIds);
                        startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(startIntent);
                    }
                    break;
                case 7:
                    // Type 7 opens MainActivity on the given task id with EDITTASK_WIDGET 1, the
                    // same extra a row click uses to open a task.
                    final Intent startIntent = new Intent(context, MainActivity.class);
                    startIntent.putExtra(Constants.EXTRA_TASK_ID, taskId);
                    startIntent.putExtra("EDITTASK_WIDGET", 1);
                    startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(startIntent);
                    break;
                case 8:
                    List<SmartList> smartListsOpen = TodoList.Companion.getSmartLists(false);
                    ArrayList<TodoList> userListsOpen = TodoList.Companion.getLists(false, false, true);
                    lstWB2 = new ArrayList<>();
                    lstWB2.add(userListsOpen.get(0));
                    lstWB2.addAll(smartListsOpen);
                    userListsOpen.remove(0);
                    lstWB2.addAll(userListsOpen);
                    // This clicks is the variable declared under case 2; all cases of a Java
                    // switch share one scope, so it is assigned here before any use.
                    clicks = context.getSharedPreferences(PROPER_COUNT, Activity.MODE_PRIVATE).getInt("clicks", 0);
                    TodoList openList = lstWB2.get(clicks);
                    TodoApp.setAddTasksList(openList);
                    TodoApp.setActualList(openList);
                    // Unlike type 2, no "newTask" extra is sent, so TasksActivity gets only the
                    // list id and the smart-list flag.
                    final Intent openListIntent = new Intent(context, TasksActivity.class);
                    openListIntent.putExtra(Constants.EXTRA_IS_SMART_LIST, openList instanceof SmartList);
                    openListIntent.putExtra(Constants.EXTRA_LIST_ID, openList.getList_id());
                    openListIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(openListIntent);
                    break;
                case 6:
                    // Type 6 advances to the next list in the rebuilt sequence; a negative stored
                    // index ends onReceive without changes.
                    List<SmartList> smartListsNext = TodoList.Companion.getSmartLists(false);
                    ArrayList<TodoList> userListsNext = TodoList.Companion.getLists(false, false, true);
                    wellerixPref = new WellerixPref(context);
                    lstWB2 = new ArrayList<>();
                    lstWB2.add(userListsNext.get(0));
                    lstWB2.addAll(smartListsNext);
                    userListsNext.remove(0);
                    lstWB2.addAll(userListsNext);
                    SharedPreferences sharedPreferences = context.getSharedPreferences(PROPER_COUNT, Activity.MODE_PRIVATE);
                    clicks = sharedPreferences.getInt("clicks", 0);
                        if (clicks >= 0) {
                            clicks += 1;
                        }else{
                            return;
                        }
                        // The move happens only while the new index is in range. For example, with
                        // 5 lists and 4 stored, 5 is not below 5, so nothing is written and the
                        // last list stays shown.
                        if(clicks < lstWB2.size()) {
                        SharedPreferences sharedPreferences1 = context.getSharedPreferences(PROPER_COUNT, Activity.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences1.edit();
                        editor.putInt("clicks", clicks);
                        editor.commit();

                        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.todo_widget);
                        String nameT = null;
                        nameT = "" + clicks;
                        if (clicks >= 0) {
                            if (lstWB2 != null) {
                                nameT = "" + nameList(lstWB2.get(clicks).getIconName(), context, lstWB2.get(clicks).getName());
                                // Same subscription rule and free-flag updates as the update path
                                // above, applied to the newly selected list.
                                long expirationNext = WebService.getInstance().subscriptionExpiration().getTime();
                                long todayNext = new Date().getTime();
                                if (expirationNext >= todayNext) {
                                    hideList(clicks, context, remoteViews, lstWB2);
                                } else {
                                    if (!nameT.equalsIgnoreCase(context.getString(R.string.everything)) && lstWB2.get(clicks) instanceof SmartList) {
                                        remoteViews.setViewVisibility(R.id.widgetListView, View.GONE);
                                        remoteViews.setViewVisibility(R.id.rl_moretask, View.GONE);
                                        remoteViews.setTextViewText(R.id.tv_moretask, "");
                                        remoteViews.setViewVisibility(R.id.empty_view, View.GONE);
                                        remoteViews.setViewVisibility(R.id.rl_subscription, View.VISIBLE);
                                        wellerixPref.setFree(false);
                                    } else {
                                        hideList(clicks, context, remoteViews, lstWB2);
                                        remoteViews.setViewVisibility(R.id.rl_subscription, View.GONE);
                                        remoteViews.setViewVisibility(R.id.widgetListView, View.VISIBLE);
                                        remoteViews.setViewVisibility(R.id.rl_moretask, View.VISIBLE);
                                        String htmlString = context.getString(R.string.label_moreTask);
                                        Spanned spanned = Html.fromHtml(htmlString);
                                        remoteViews.setTextViewText(R.id.tv_moretask, spanned);
                                        remoteViews.setEmptyView(R.id.widgetListView, R.id.empty_view);
                                        remoteViews.setTextViewText(R.id.empty_view, context.getString(R.string.label_notask));
                                        wellerixPref.setFree(true);
                                    }
                                }
                            } else {
                                Log.e("TAG1", "Es Nulo ");
                            }
                        }
                        remoteViews.setTextViewText(R.id.tv_lists, "" + nameT);
                        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                        ComponentName thisWidget = new ComponentName(context, TodoWidget.class);
                        appWidgetManager.updateAppWidget(thisWidget, remoteViews);
                    }
                    break;
                // Type 5 steps back one list; at index 0 onReceive returns, so the first list
                // stays shown. No upper bound is checked, so an index past the end throws when the
                // list is looked up.
                case 5:
                    List<SmartList> smartListsPrevious = TodoList.Companion.getSmartLists(false);
                    ArrayList<TodoList> userListsPrevious = TodoList.Companion.getLists(false, false, true);
                    wellerixPref = new WellerixPref(context);
                    lstWB2 = new ArrayList<>();
                    lstWB2.add(userListsPrevious.get(0));
                    lstWB2.addAll(smartListsPrevious);
                    userListsPrevious.remove(0);
                    lstWB2.addAll(userListsPrevious);
                    // Reuses sharedPreferences, declared in case 6; the shared switch scope allows
                    // it because it is assigned here first.
                    sharedPreferences = context.getSharedPreferences(PROPER_COUNT, Activity.MODE_PRIVATE);
                    clicks = sharedPreferences.getInt("clicks", 0);
                    if (clicks >= 1) {
                        clicks -= 1;
                    }else{
                        return;
                    }
                        SharedPreferences sharedPreferences1 = context.getSharedPreferences(PROPER_COUNT, Activity.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences1.edit();
                        editor.putInt("clicks", clicks);
                        editor.commit();

                        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.todo_widget);
                        String nameT = null;
                        nameT = "" + clicks;
                        if (clicks >= 0) {
                            if (lstWB2 != null) {
                                nameT = "" + nameList(lstWB2.get(clicks).getIconName(), context, lstWB2.get(clicks).getName());
                                long expiration2 = WebService.getInstance().subscriptionExpiration().getTime();
                                long today2 = new Date().getTime();
                                if (expiration2 >= today2) {
                                    hideList(clicks, context, remoteViews, lstWB2);
                                } else {
                                    if (!nameT.equalsIgnoreCase(context.getString(R.string.everything)) && lstWB2.get(clicks) instanceof SmartList) {
                                        remoteViews.setViewVisibility(R.id.widgetListView, View.GONE);
                                        remoteViews.setViewVisibility(R.id.rl_moretask, View.GONE);
                                        remoteViews.setTextViewText(R.id.tv_moretask, "");
                                        remoteViews.setViewVisibility(R.id.empty_view, View.GONE);
                                        remoteViews.setViewVisibility(R.id.rl_subscription, View.VISIBLE);
                                        wellerixPref.setFree(false);
                                    } else {
                                        hideList(clicks, context, remoteViews, lstWB2);
                                        remoteViews.setViewVisibility(R.id.rl_subscription, View.GONE);
                                        remoteViews.setViewVisibility(R.id.widgetListView, View.VISIBLE);
                                        remoteViews.setViewVisibility(R.id.rl_moretask, View.VISIBLE);
                                        remoteViews.setViewVisibility(R.id.tv_moretask, View.VISIBLE);
                                        String htmlString = context.getString(R.string.label_moreTask);
                                        Spanned spanned = Html.fromHtml(htmlString);
                                        remoteViews.setTextViewText(R.id.tv_moretask, spanned);
                                        remoteViews.setEmptyView(R.id.widgetListView, R.id.empty_view);
                                        remoteViews.setTextViewText(R.id.empty_view, context.getString(R.string.label_notask));
                                        wellerixPref.setFree(true);
                                    }
                                }
                            } else {
                                Log.e("TAG1", "Es Nulo ");
                            }
                        }
                        // The header title comes from nameList, so built-in lists show their
                        // localized names and other lists their own names.
                        remoteViews.setTextViewText(R.id.tv_lists, "" + nameT);
                        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                        ComponentName thisWidget = new ComponentName(context, TodoWidget.class);
                        appWidgetManager.updateAppWidget(thisWidget, remoteViews);

                    break;
                case 9:
                    // Type 9, sent by the register, sign-in and icon controls, only opens
                    // MainActivity.
                    final Intent homeIntent = new Intent(context, MainActivity.class);
                    homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(homeIntent);
                    break;
            }
        }
    }

    /**
     * Sends an update broadcast with no extras, addressed only to this provider. onReceive then
     * only calls notifyAppWidgetViewDataChanged, and the base class does not call onUpdate without
     * widget ids.
     */
    public static void sendRefreshBroadcastNoPremium(Context context) {
        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        intent.setComponent(new ComponentName(context, TodoWidget.class));
        context.sendBroadcast(intent);

    }

    /**
     * Sends the same extra-less update as the no-premium variant. hideList calls it after each
     * count, so the list's remote adapter reloads after every redraw.
     */
    public static void sendRefreshBroadcast(Context context) {
        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        intent.setComponent(new ComponentName(context, TodoWidget.class));
        context.sendBroadcast(intent);

    }

    /**
     * Pushes a fresh layout to all instances with the list, title, icon, header and more-tasks
     * link visible and the login panel hidden. No click handlers are set on this layout.
     */
    public static void refreshLoginScreen(Context context){
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.todo_widget);
        remoteViews.setViewVisibility(R.id.widgetListView, View.VISIBLE);
        remoteViews.setViewVisibility(R.id.tv_lists, View.VISIBLE);
        remoteViews.setViewVisibility(R.id.icon_1, View.VISIBLE);
        remoteViews.setViewVisibility(R.id.tv_moretask, View.VISIBLE);
        remoteViews.setViewVisibility(R.id.rl_header, View.VISIBLE);
        remoteViews.setViewVisibility(R.id.rl_not_logged, View.GONE);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        ComponentName thisWidget = new ComponentName(context, TodoWidget.class);
        appWidgetManager.updateAppWidget(thisWidget, remoteViews);

    }

    /**
     * Reverse of refreshLoginScreen: hides the list, title, empty view, icon, header and
     * more-tasks link on all instances and shows only the not-logged-in panel.
     */
    public static void refreshLogoutScreen(Context context){
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.todo_widget);
        remoteViews.setViewVisibility(R.id.widgetListView, View.GONE);
        remoteViews.setViewVisibility(R.id.tv_lists, View.GONE);
        remoteViews.setViewVisibility(R.id.empty_view, View.GONE);
        remoteViews.setViewVisibility(R.id.icon_1, View.GONE);
        remoteViews.setViewVisibility(R.id.tv_moretask, View.GONE);
        remoteViews.setViewVisibility(R.id.rl_header, View.GONE);
        remoteViews.setViewVisibility(R.id.rl_not_logged, View.VISIBLE);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        ComponentName thisWidget = new ComponentName(context, TodoWidget.class);
        appWidgetManager.updateAppWidget(thisWidget, remoteViews);

    }

    /**
     * Counts the tasks of the list at the given index that fall in today's window, from local
     * midnight to the next midnight. A positive count shows the list and the more-tasks link; zero
     * hides both. Both cases then send a refresh broadcast so the remote adapter reloads.
     */
    private void hideList(int clicks, Context context, RemoteViews view, List<TodoList> widgetLists){
        String listId;
        // Hour, minute and second are cleared to reach today's start; adding one DAY_OF_YEAR then
        // gives tomorrow's start.
        GregorianCalendar cal = new GregorianCalendar();
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);

        Date today = cal.getTime();
        cal.add(Calendar.DAY_OF_YEAR, 1);
        Date tomorrow = cal.getTime();
        int taskCount = 0;
        TodoList list = widgetLists.get(clicks);
        wellerixPref = new WellerixPref(TodoApp.getContext());
        // Smart lists use todayQuery helpers and user lists use listToday helpers; the overdue
        // setting selects the overdue-inclusive query in each case.
        if (list instanceof SmartList) {
            Cursor todayTasks = null;
            if (wellerixPref.getCheckShowOverdueTask()) {
                todayTasks = TodoTask.todayQueryOverdue((SmartList) list, 1, today, tomorrow, false);
            } else {
                todayTasks = TodoTask.todayQuery2((SmartList) list, 1, today, tomorrow, false);
            }
            // This branch has no try, so an exception from a smart-list query reaches the caller;
            // refreshScreen catches it, but onReceive does not.
            taskCount = todayTasks.getCount();
        } else {
            listId = list.getList_id();
            Cursor cursor = null;
            try {
                ArrayList<String> selectedTaskIds = new ArrayList<>();
                Date date1 = new Date(10000);
                if (wellerixPref.getCheckShowOverdueTask()) {
                    cursor = TodoTask.listTodayOverdue(today, date1, tomorrow, false, TodoApp.getCurrentList(), TodoApp.getCurrentTodoContext(), TodoApp.getCurrentTags(), true, 0, selectedTaskIds, false, listId, null);
                } else {
                    cursor = TodoTask.listToday2(today, date1, tomorrow, false, TodoApp.getCurrentList(), TodoApp.getCurrentTodoContext(), TodoApp.getCurrentTags(), true, 0, selectedTaskIds, false, listId, null);
                }
                taskCount = cursor.getCount();
            } catch (Exception ex) {
                taskCount = 0;
                Log.e("Tag", ex.getMessage());
            }

        }
        if (taskCount > 0) {
            sendRefreshBroadcast(context);
            view.setViewVisibility(R.id.tv_moretask, View.VISIBLE);
            view.setViewVisibility(R.id.widgetListView, View.VISIBLE);
            String htmlString = context.getString(R.string.label_moreTask);
            Spanned spanned = Html.fromHtml(htmlString);
            view.setTextViewText(R.id.tv_moretask, spanned);
        } else {
            view.setViewVisibility(R.id.widgetListView, View.GONE);
            view.setViewVisibility(R.id.tv_moretask, View.GONE);
            view.setTextViewText(R.id.tv_moretask, "");
            sendRefreshBroadcast(context);
        }
    }

    /**
     * Returns the localized title for the five built-in icon names, compared without case; any
     * other icon name, including null, returns nameT unchanged. For example, "MENU-FOCUS" gives
     * the focus_list string and "custom" returns the list's own name.
     */
    private String nameList(String name, Context context, String nameT){
        if("menu-inbox".equalsIgnoreCase(name)) {
            nameT = context.getString(R.string.inbox);
        }else if("menu-everything".equalsIgnoreCase(name)){
            nameT = context.getString(R.string.everything);
        }else if("menu-focus".equalsIgnoreCase(name)){
            nameT = context.getString(R.string.focus_list);
        }else if("menu-important".equalsIgnoreCase(name)){
            nameT = context.getString(R.string.important);
        }else if("menu-someday".equalsIgnoreCase(name)){
            nameT = context.getString(R.string.someday);
        }return nameT;
    }

    @Override
    public void onEnabled(Context context) {
    }

    @Override
    public void onDisabled(Context context) {
    }

    /**
     * Public no-argument constructor; the system uses it to create the receiver for each delivered
     * broadcast.
     */
    public TodoWidget(){}
}
