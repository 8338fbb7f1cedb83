/*
 * Holds the app's process-wide state in static fields (current list, add-tasks list, user,
 * context, tags, filters) and announces changes to it through local broadcasts that other screens
 * listen for. The constructor publishes the instance and empty lists before anything else runs.
 * onCreate then sets up libraries, first-launch defaults, the default lists and the two display
 * settings. Activities call onStartActivity and onStopActivity, which restore and save list ids in
 * the default shared preferences and start a background sync when returning from the background.
 * Process start and stop events and task-change broadcasts drive syncing and the rescheduling of
 * notifications and location alerts.
 */
package com.wellerix.todopro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.multidex.MultiDexApplication;

import com.wellerix.todopro.data.local.ListSqlRepository;
import com.wellerix.todopro.data.model.TodoList;
import com.wellerix.todopro.data.model.User;
import com.wellerix.todopro.data.model.UserAll;
import com.wellerix.todopro.data.model.attributes.ContextAll;
import com.wellerix.todopro.data.model.attributes.Tag;
import com.wellerix.todopro.data.model.attributes.TodoContext;
import com.wellerix.todopro.data.model.smartlist.SmartList;
import com.wellerix.todopro.data.model.smartlist.TodoListEverything;
import com.wellerix.todopro.data.remote.LocationAlertHandler;
import com.wellerix.todopro.data.remote.NotificationHandler;
import com.wellerix.todopro.data.remote.WebService;
import com.wellerix.todopro.ui.listaddedit.attributes.UtilSmart;
import com.wellerix.todopro.ui.tasks.DatesFilterBean;
import com.wellerix.todopro.util.APExceptionHandler;
import com.wellerix.todopro.util.WellerixPref;
import com.wellerix.todopro.util.Utils;
import com.wellerix.todopro.util.helper.SyncHelper;
import com.onesignal.OneSignal;
import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Global class to house application members.
 */
@SuppressWarnings("CanBeFinal")
public class TodoApp extends MultiDexApplication implements SharedPreferences.OnSharedPreferenceChangeListener, LifecycleObserver {

    /**
     * Action names for the local broadcasts the setters below send when notify is true; listeners
     * must register for these exact strings.
     */
    public static final String TODO_CONTEXT_CHANGED_EVENT = "current-todo-context-changed";
    public static final String TODO_LIST_CHANGED_EVENT = "current-todo-list-changed";
    public static final String TODO_ACTIVE_LIST_CHANGED_EVENT = "current-todo-active-list-changed";
    public static final String TODO_TAGS_CHANGED_EVENT = "current-todo-tags-changed";
    public static final String TODO_USER_CHANGED_EVENT = "current-todo-user-changed";
    public static final String TODO_NOTIFIED_TASK_ID = "com.wellerix.todopro.TODO_NOTIFIED_TASK_ID";
    public static final String TODO_NOTIFIED_TASK_ID_NUM = "com.wellerix.todopro.TODO_NOTIFIED_TASK_IDNUM";

    /**
     * Otto event bus shared by the whole app; ThreadEnforcer.ANY lets events be posted and handled
     * from any thread, not only the main one.
     */
    private static final Bus BUS = new Bus(ThreadEnforcer.ANY);

    @SuppressWarnings("NullableProblems")
    public static TodoApp context;
    /**
     * Starts true, so the first onStartActivity after process start counts as a return from the
     * background and may start a sync.
     */
    public static Boolean appWasBackgrounded = true;
    public static Boolean settingShowListNames = false;
    public static Boolean settingShowListColor = true;

    @SuppressWarnings("NullableProblems")
    public static TodoList currentList;
    @SuppressWarnings("NullableProblems")
    private static TodoList _addTasksList;
    @SuppressWarnings("NullableProblems")
    private static User _currentUser = UserAll.sharedInstance();
    @SuppressWarnings("NullableProblems")
    public static TodoContext currentTodoContext = ContextAll.sharedInstance();
    /**
     * Declared null but replaced with an empty list in the constructor, so getCurrentTags returns
     * a list once the app object exists.
     */
    @SuppressWarnings("NullableProblems")
    public static ArrayList<Tag> currentTags = null;
    /**
     * Assigned only in onCreate; getMainTagFilter and containsMainTag iterate it and so rely on
     * onCreate having run.
     */
    public static ArrayList<Tag> tagsMain;
    public static ArrayList<User> userData;
    public static ArrayList<DatesFilterBean> datesFilterBeans;
    public static int invitedPend=0;

    private static TodoList actualList;
    private static String FLURRY_API_KEY = "YOUR_FLURRY_API_KEY";

    /**
     * The framework creates the Application instance, and storing it in the static context here
     * makes getContext usable by the static helpers below even before onCreate runs.
     */
    public TodoApp() {
        super();
        context = this;
        currentTags = new ArrayList();
        userData = new ArrayList();
        datesFilterBeans=new ArrayList();
    }

    public static Context getContext() {
        return context;
    }

    /**
     * Compares threads rather than loopers, so it is true only on the main thread itself.
     */
    public static boolean isMainThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    public static ArrayList<DatesFilterBean> getDatesFilterBeans() {
        return datesFilterBeans;
    }

    public static void clearDatesFilterBean() {
       datesFilterBeans.clear();
    }

    public static void clearUserData() {
        userData.clear();
    }

    public static ArrayList<User> getUserData() {
        return userData;
    }

    public static boolean containsUserData(String email){
        email = email.replace(",","");
        for (User user : userData){
            if(user.getEmail_address().equals(email)){
                return true;
            }
        }
        return false;
    }

    public static TodoList getCurrentList() {
        return currentList;
    }

    public static TodoList getActualList() {
        return actualList;
    }
    
    public static void setActualList(TodoList list) {
        actualList = list;
    }

    public static void setCurrentList(TodoList list, Boolean notify) {
        currentList = list;
        if (notify) {
            Intent intent = new Intent(TODO_LIST_CHANGED_EVENT);
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
            try {
                // Only smart lists whose filter JSON has a defaultList entry and which have a sync
                // id get the two preference entries below; without that key the method returns
                // early.
                if(new UtilSmart().isSmart(list)){
                SmartList sl = (SmartList) list;
                String filterString = sl.jsonFilterString;
                if (filterString != null && filterString.length() > 0) {
                        JSONObject filter = new JSONObject(filterString);
                        if (!filter.has("defaultList"))
                            return;
                            if(list.getSync_id()!=null) {
                                String saveList = filter.getString("defaultList");
                                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(TodoApp.getContext());
                                // The two keys use different ids: the default list's id under the
                                // smart list's sync id, its name under the smart list's local id.
                                prefs.edit().putString("saveTasksFrom" + list.getSync_id(), saveList).putString("saveTasksToName" + list.getList_id(), TodoList.Companion.getListWhereSyncID(saveList).getName()).apply();
                            }
                }
                }
            } catch (Exception e) {
                // Any failure, such as bad filter JSON or a failed lookup, is dropped; the
                // broadcast has already gone out, and because getName is evaluated before apply,
                // no partial entry is written.
                e.getMessage();
            }
        }
    }
    public static void setCurrentActiveList(TodoList list, Boolean notify) {
        if (notify) {
            Intent intent = new Intent(TODO_ACTIVE_LIST_CHANGED_EVENT);
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
        }
    }
    public static User getCurrentUser() {
        return _currentUser;
    }

    public static void setCurrentUser(User user, Boolean notify) {
        _currentUser = user;
        if (notify) {
            Intent intent = new Intent(TODO_USER_CHANGED_EVENT);
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
        }
    }

    public static TodoContext getCurrentTodoContext() {
        return currentTodoContext;
    }

    public static void setCurrentTodoContext(TodoContext todoContext, Boolean notify) {
        currentTodoContext = todoContext;
        if (notify) {
            Intent intent = new Intent(TODO_CONTEXT_CHANGED_EVENT);
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
        }
    }

    public static ArrayList<Tag> getCurrentTags() {
        return currentTags;
    }


    public static Boolean isBackgrounded() {
        return appWasBackgrounded;
    }

    /**
     * Restores the lists saved in the default preferences without sending change events, then
     * syncs if the app was in the background.
     */
    public static void onStartActivity() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        String selectedListId = prefs.getString("LastListId", null);
        String addTasksListId = prefs.getString("AddTaskListId", null);
        String activeListId = prefs.getString("ActiveListId", null);
        if (selectedListId != null) {
            // A stored id whose list no longer resolves leaves the current list as it was.
            TodoList selectedList = TodoList.Companion.getList(selectedListId);
            if (selectedList != null)
                setCurrentList(selectedList, false);
        }

        if (addTasksListId != null) {
            // Assigned even when the lookup finds nothing, so the add-tasks list can become null
            // here; onStopActivity then skips saving its id.
            _addTasksList = TodoList.Companion.getList(addTasksListId);
        }
        if (activeListId != null) {
            TodoList activeList = TodoList.Companion.getList(activeListId);
            if (activeList != null)
                setCurrentActiveList(activeList, false);
        }

        // Checked before the flag is cleared below; with the order swapped, the
        // return-from-background sync would never run.
        if (isBackgrounded() && WebService.getInstance().configured()) {
            WebService.getInstance().syncInBackground();
        }

        appWasBackgrounded = false;
    }

    public static void onStopActivity() {
        // Records whether the whole app, not just this activity, has gone to the background;
        // onStartActivity reads this on the next start.
        appWasBackgrounded = Utils.isAppIsInBackground(getContext());
        updateBadgeCountWidget();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        SharedPreferences.Editor edit = prefs.edit();

        TodoList list = getCurrentList();
        if (list != null) {
            edit.putString("LastListId", list.getList_id());
        }
        if (getAddTasksList() != null)
            edit.putString("AddTaskListId", getAddTasksList().getList_id());
        // commit writes synchronously, so the ids are stored before this method returns.
        edit.commit();
    }

    public static TodoList getAddTasksList() {
        return _addTasksList;
    }

    public static void setAddTasksList(TodoList list) {
        _addTasksList = list;
    }

    public static void updateBadgeCountWidget() {
        Intent updateIntent = new Intent("com.wellerix.todopro.ACTION_UPDATE_BADGE_WIDGET");
        TodoApp.getContext().sendBroadcast(updateIntent);
    }

    public static void updateHomeScreenWidgets() {
        Intent updateIntent = new Intent("com.wellerix.todopro.WIDGET_UPDATE_ACTION");
        // Sent to this package: an implicit broadcast no longer reaches manifest receivers (API 26+).
        updateIntent.setPackage(TodoApp.getContext().getPackageName());
        TodoApp.getContext().sendBroadcast(updateIntent);
    }

    private BroadcastReceiver brTaskChanged = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            taskChanged(intent);
        }
    };

    public static Bus getBus() {
        return BUS;
    }



    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    void onAppBackgrounded() {
        Log.e("Tag" , "background");
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    void onAppForegrounded() {
        Log.e("Tag" , "onAppForegrounded");
        if (SyncHelper.Companion != null) {
            Long lastSync = SyncHelper.Companion.lastSyncTimeLong();
            // A null or non-positive last sync time means no sync is started here.
            if (lastSync != null) {
                long lastSyncTime = lastSync;
                // If Utils.hoursDifference gives 5 for these two times, the check below passes; a
                // result of exactly 4 does not, because the test is strictly greater.
                long now = System.currentTimeMillis();

                // Sync again when the last sync is more than four hours old
                if (lastSyncTime > 0 && Utils.hoursDifference(lastSyncTime, now) > 4 && Utils.haveInternet(getContext())) {
                    WebService.getInstance().syncInBackground();
                }
            }
        }
    }


    @Override
    public void onCreate() {
        super.onCreate();
        OneSignal.initWithContext(this);
        tagsMain = new ArrayList();

        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);

        APExceptionHandler.register(this,"http://s2.crashreports.example/crashlog.php");
        
        LocalBroadcastManager.getInstance(this).registerReceiver(brTaskChanged, new IntentFilter("com.wellerix.todopro.TODO_TASK_CHANGE_INTENT"));

          WellerixPref wellerixPref = new WellerixPref(this);

        // First launch only: creates the default inbox list, sets the due-date and list-id
        // preferences, then clears the flag so this block does not run again.
        if(wellerixPref.isFirstLaunch()){
            ListSqlRepository list = new ListSqlRepository();
            list.createDefaultInboxList();
            wellerixPref.setDueDate(1);
            wellerixPref.setMListId("9F6338F5-94C7-4B04-8E24-8F829UNFILED");
            wellerixPref.setFirstLaunch(false);
        }
       // On each process start both the add-tasks list and the current list begin as the shared
       // everything list; onStartActivity later swaps in the ids saved in preferences.
       _addTasksList = currentList = TodoListEverything.sharedInstance();

        // Default font for the whole app
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                    new CalligraphyConfig.Builder()
                        .setDefaultFontPath("fonts/Brandon-Regular.otf")
                        .setFontAttrId(R.attr.fontPath)
                        .build()))
                .build());
        }


        // Settings are read before the listener is registered, so the flags already hold values
        // when any change callback arrives.
        readSettings();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        prefs.registerOnSharedPreferenceChangeListener(this);
    }

    /**
     * Returns the first tag in tagsMain with the same name, or a new empty Tag when none matches,
     * so callers never get null.
     */
    public static Tag getMainTagFilter(Tag filter){
        Tag t = new Tag();
        for (Tag tag : tagsMain){
           if(tag.getName().equals(filter.getName())){
                   t=tag;
                   break;
           }
        }
        return t;
    }
    /**
     * Uses the same case-sensitive name match as getMainTagFilter, but only answers whether such a
     * tag exists.
     */
    public static boolean containsMainTag(Tag filter){
        for (Tag tag : tagsMain){
            if(tag.getName().equals(filter.getName())){
                return true;
            }
        }
        return false;
    }

    @Override
    public void onTerminate() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(brTaskChanged);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        prefs.unregisterOnSharedPreferenceChangeListener(this);
        super.onTerminate();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        // Only the two list display keys cause a reread; changes to any other preference are
        // ignored.
        if ("TodoSettingShowListNames".equals(key) ||
                "TodoSettingShowListColors".equals(key)) {
            readSettings();
        }
    }

    private void readSettings() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        // When the keys are absent, list names are hidden and list colors are shown.
        settingShowListNames = prefs.getBoolean("TodoSettingShowListNames", false);
        settingShowListColor = prefs.getBoolean("TodoSettingShowListColors", true);
    }

    private void taskChanged(Intent intent) {
        // A missing change type reads as 0 and, like any value other than 1, 2 or 3, triggers no
        // rescheduling.
        int taskChangeType = intent.getIntExtra("com.wellerix.todopro.TODO_TASK_CHANGE_TYPE", 0);

        if (taskChangeType == 1
                || taskChangeType == 2
                || taskChangeType == 3) {
            // For each qualifying change, notifications are rescheduled first and then location
            // alerts.
            NotificationHandler.scheduleNotifications();
            LocationAlertHandler.scheduleLocationAlerts();

        }
    }
}
