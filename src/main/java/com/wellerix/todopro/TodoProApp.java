/*
 * Application subclass that holds app-wide state: the list, user, context and tags selected on the
 * home screen, two display settings mirrored from shared preferences, and two flags that track
 * whether the app is in the foreground. Activities call onStartActivity and onStopActivity from
 * their own lifecycle. A real return to the foreground restores the last list and starts a sync; a
 * real move to the background starts a sync, refreshes the badge widget and saves the list id.
 * Setters can broadcast a local change event, and a local receiver reschedules notifications and
 * location alerts when tasks change.
 */
package com.wellerix.todopro;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import com.wellerix.todopro.database.TodoContext;
import com.wellerix.todopro.database.TodoContextAll;
import com.wellerix.todopro.database.TodoList;
import com.wellerix.todopro.database.TodoListAll;
import com.wellerix.todopro.database.TodoTag;
import com.wellerix.todopro.database.TodoTagAny;
import com.wellerix.todopro.database.TodoUser;
import com.wellerix.todopro.database.TodoUserAll;
import com.wellerix.todopro.sync.TDOService;
import com.wellerix.todopro.util.APExceptionHandler;

import java.util.ArrayList;

public class TodoProApp extends Application implements SharedPreferences.OnSharedPreferenceChangeListener {

	/**
	 * Local broadcast actions, sent by the setters below when sendNotice is true.
	 */
	public final static String TODO_TAGS_CHANGED_EVENT = "current-todo-tags-changed";
	public final static String TODO_LIST_CHANGED_EVENT = "current-todo-list-changed";
	public final static String TODO_CONTEXT_CHANGED_EVENT = "current-todo-context-changed";
	public final static String TODO_USER_CHANGED_EVENT = "current-todo-user-changed";
	public final static String TODO_NOTIFIED_TASK_ID = "com.wellerix.todopro.TODO_NOTIFIED_TASK_ID";

	/**
	 * appActivityStarted marks a start that arrived while the app was already in the foreground,
	 * so the next stop is treated as a handoff between activities and not as a move to the
	 * background.
	 */
	public static Boolean appActivityStarted = false;
	public static Boolean appWasBackgrounded = true;
	public static Boolean settingShowListNames = false;
	public static Boolean settingShowListColor = true;

	/**
	 * The defaults select everything: the all-lists, all-users and all-contexts shared instances.
	 */
	private static TodoList _currentList = TodoListAll.sharedInstance();
	private static TodoUser _currentUser = TodoUserAll.sharedInstance();
	private static TodoContext _currentContext = TodoContextAll.sharedInstance();
	/**
	 * The constructor sets this to a list holding the match-any tag; setCurrentTags later edits
	 * this same list in place.
	 */
	private static ArrayList<TodoTag> _currentTags = null;
	/**
	 * Set in the constructor, so getContext returns this object from then on, before onCreate
	 * runs.
	 */
	private static TodoProApp instance = null;

	/**
	 * Forwards local task-change broadcasts to taskChanged; it is registered in onCreate and
	 * unregistered in onTerminate.
	 */
	private BroadcastReceiver brTaskChanged = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			taskChanged(context, intent);
		}
	};

	public TodoProApp() {
		super();

		// Save this instance so we can get the context without bothering
		TodoProApp.instance = this;
		
		// The default tag is a tag that matches all
		TodoProApp._currentTags = new ArrayList<TodoTag>();
		TodoProApp._currentTags.add(TodoTagAny.sharedInstance());
	}

	@Override
    public void onCreate() {
        super.onCreate();

		// Create handler for uncaught exceptions
		APExceptionHandler.register(this, "http://crashreports.example/crashlog.php");

        // Register local tasks
        LocalBroadcastManager.getInstance(this).registerReceiver(brTaskChanged,
                new IntentFilter("com.wellerix.todopro.TODO_TASK_CHANGE_INTENT")
        );

		// Read Settings and register for future changes
		readSettings();

		// Settings are read once before the listener is registered, so later changes to the two
		// keys refresh the mirrors through onSharedPreferenceChanged.
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(TodoProApp.getContext());
		sharedPref.registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onTerminate() {
		// Unregister local task
		LocalBroadcastManager.getInstance(this).unregisterReceiver(brTaskChanged);

		// Unregister shared preference receiver
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(TodoProApp.getContext());
		sharedPref.unregisterOnSharedPreferenceChangeListener(this);

		super.onTerminate();
	}

	/**
	 * Only the two display keys trigger a re-read, and readSettings then reloads both.
	 */
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// React to settings that matter
		if ((key.equals("TodoSettingShowListNames")) ||
			(key.equals("TodoSettingShowListColors"))) {
			readSettings();
		}
	}

	private void readSettings() {
		// Read settings
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(TodoProApp.getContext());
		TodoProApp.settingShowListNames = sharedPref.getBoolean("TodoSettingShowListNames", false);
		TodoProApp.settingShowListColor = sharedPref.getBoolean("TodoSettingShowListColors", true);
	}

	public static Context getContext() {
		return TodoProApp.instance;
	}

	/**
	 * True only when called on the thread that runs the main looper.
	 */
	public static boolean isMainThread() {
		return Looper.getMainLooper().getThread() == Thread.currentThread();
	}


	/** The currently selected list on the home screen to view */
	public static TodoList getCurrentList() {
		return TodoProApp._currentList;
	}

	/**
	 * With sendNotice false the selection changes without telling receivers, as onStartActivity
	 * does when it restores the saved list.
	 */
	public static void setCurrentList(TodoList newList, Boolean sendNotice) {
		TodoProApp._currentList = newList;

		if (sendNotice) {
			Intent intent = new Intent(TodoProApp.TODO_LIST_CHANGED_EVENT);
			LocalBroadcastManager.getInstance(TodoProApp.getContext()).sendBroadcast(intent);
		}
	}

	/** The currently selected user on the home screen to view */
	public static TodoUser getCurrentUser() { return TodoProApp._currentUser; }

	public static void setCurrentUser(TodoUser todoUser, Boolean sendNotice) {
		TodoProApp._currentUser = todoUser;

		if (sendNotice) {
			Intent intent = new Intent(TodoProApp.TODO_USER_CHANGED_EVENT);
			LocalBroadcastManager.getInstance(TodoProApp.getContext()).sendBroadcast(intent);
		}
	}

	/** The currently selected todo context on the home screen to view */
	public static TodoContext getCurrentTodoContext() { return TodoProApp._currentContext; }

	public static void setCurrentTodoContext(TodoContext todoContext, Boolean sendNotice) {
		TodoProApp._currentContext = todoContext;

		if (sendNotice) {
			Intent intent = new Intent(TodoProApp.TODO_CONTEXT_CHANGED_EVENT);
			LocalBroadcastManager.getInstance(TodoProApp.getContext()).sendBroadcast(intent);
		}
	}

	/** The currently selected todo tags on the home screen to view */
	public static ArrayList<TodoTag> getCurrentTags() { return TodoProApp._currentTags; }

	/**
	 * Clears and refills the shared list in place, so any caller holding the result of
	 * getCurrentTags sees the new tags. A null or empty argument leaves the list empty, without
	 * the match-any tag.
	 */
	public static void setCurrentTags(ArrayList<TodoTag> tags, Boolean sendNotice) {
		TodoProApp._currentTags.clear();
		if ((tags != null) && (tags.isEmpty() == false)) {
			TodoProApp._currentTags.addAll(tags);
		}

		if (sendNotice) {
			Intent intent = new Intent(TodoProApp.TODO_TAGS_CHANGED_EVENT);
			LocalBroadcastManager.getInstance(TodoProApp.getContext()).sendBroadcast(intent);
		}
	}

	public static Boolean isBackgrounded() {
		return TodoProApp.appWasBackgrounded;
	}

	/**
	 * Example: activity A starts from the background, so the flag is cleared, the list is restored
	 * and a sync starts. A then opens B, and B's start sets appActivityStarted. A's stop only
	 * clears that flag, and B's later stop, with no start pending, marks the app backgrounded.
	 */
	public static void onStartActivity() {
		if (TodoProApp.appWasBackgrounded) {
			TodoProApp.appWasBackgrounded = false;

			// Check for a last selected list and restore it
			SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(TodoProApp.getContext());

			// This is the id saved by onStopActivity; a list that no longer resolves leaves the
			// current selection unchanged.
			String listId = sharedPref.getString("LastListId", null);
			if (listId != null) {
				TodoList list = TodoList.todoListForListId(listId);
				if (list != null) {
					TodoProApp.setCurrentList(list, false);
				}
			}

			// Request a background sync
			if (TDOService.sharedInstance().configured()) {
				TDOService.sharedInstance().synchronize();
			}

		} else {
			TodoProApp.appActivityStarted = true;
		}
	}

	public static void onStopActivity() {
		if (TodoProApp.appActivityStarted == false) {
			// Reached only when no other activity has started since the last stop, that is, when
			// the app left the foreground.
			TodoProApp.appWasBackgrounded = true;

            // Make a background sync call
            if (TDOService.sharedInstance().configured()) {
                TDOService.sharedInstance().synchronize();
            }

            // Notify widgets
			updateBadgeCountWidget();

			// Save the current selected todo list
			TodoList curList = TodoProApp.getCurrentList();
			if (curList != null) {
				SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(TodoProApp.getContext());
				SharedPreferences.Editor prefEditor = sharedPref.edit();
				prefEditor.putString("LastListId", curList.list_id);
				// commit writes synchronously, so the id is stored before this call returns.
				prefEditor.commit();
			}

		} else {
			TodoProApp.appActivityStarted = false;
		}
	}

	private void taskChanged(Context context, Intent intent) {
		// A missing extra reads as 0, which, like any value outside 1 to 3, changes nothing.
		int changeType = intent.getIntExtra("com.wellerix.todopro.TODO_TASK_CHANGE_TYPE", 0);

		switch (changeType) {
			// Types 1, 2 and 3 all fall through to the same rescheduling.
			case 1:
			case 2:
			case 3:
				// Notifications
				NotificationHandler.scheduleNotifications();
				LocationAlertHandler.scheduleLocationAlerts();

			break;
		}
	}

	/**
	 * Sent as a global broadcast through the application context, unlike the local change events
	 * above.
	 */
	public static void updateBadgeCountWidget() {
		Intent intent = new Intent("com.wellerix.todopro.ACTION_UPDATE_BADGE_WIDGET");
		TodoProApp.getContext().sendBroadcast(intent);
	}

	/**
	 * A global broadcast, like the badge update, for the home-screen widgets.
	 */
	public static void updateHomeScreenWidgets() {
		Intent intent = new Intent("com.wellerix.todopro.WIDGET_UPDATE_ACTION");
		TodoProApp.getContext().sendBroadcast(intent);
	}
}
