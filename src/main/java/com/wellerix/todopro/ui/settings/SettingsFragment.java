/*
 * Settings screen: it inflates the settings layout, fills labels and toggles from stored
 * preferences, and sends each tap through one onClick switch to another activity, a preference
 * write or a sync. As a ListsMvpView it attaches a ListsPresenter and requests three feeds; the
 * callbacks showFeedList, showFeed and showFeedSmartList fill the default-list, use-list and
 * app-badge labels. Priority and star-important changes go to the server through two chained
 * AsyncTasks: jwtLogin fetches and stores a token, then callMetadatafunction sends the values. The
 * last-sync label is refreshed in onCreateView, by the local broadcast receiver registered in
 * onResume and removed in onPause, and by the Otto bus subscriber hideLoading. Results from
 * started activities come back to onActivityResult, which updates labels and reloads the presenter
 * feeds.
 */
package com.wellerix.todopro.ui.settings;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityOptionsCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.wellerix.todopro.R;
import com.wellerix.todopro.TodoApp;
import com.wellerix.todopro.TodoWidget;
import com.wellerix.todopro.data.activelist.ActiveListData;
import com.wellerix.todopro.data.activelist.ActiveLstBean;
import com.wellerix.todopro.data.diagnostic.DiagnosticBean;
import com.wellerix.todopro.data.diagnostic.DiagnosticData;
import com.wellerix.todopro.data.model.TodoList;
import com.wellerix.todopro.data.remote.NotificationHandler;
import com.wellerix.todopro.data.remote.TodoConnectionException;
import com.wellerix.todopro.data.remote.WebService;
import com.wellerix.todopro.ui.lists.ListsMvpView;
import com.wellerix.todopro.ui.lists.ListsPresenter;
import com.wellerix.todopro.ui.search.ActiveList;
import com.wellerix.todopro.ui.signin.pay.PayCheckActivity;
import com.wellerix.todopro.util.WellerixPref;
import com.wellerix.todopro.util.CredentialStore;
import com.wellerix.todopro.util.Utils;
import com.wellerix.todopro.util.event.SyncFinishedEvent;
import com.wellerix.todopro.util.helper.SyncHelper;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Handles its own click ids in onClick and receives the presenter's list feeds through the
 * ListsMvpView callbacks further down.
 */
public class SettingsFragment extends Fragment implements View.OnClickListener, ListsMvpView {
  /**
   * Request codes passed to startActivityForResult and matched in onActivityResult.
   * REQUEST_CODE_SETTING is shared by the default-list, use-list and badge screens, so all three
   * get the same reload. REQUEST_CODE_ACCOUNT has no case there, so an account result changes
   * nothing.
   */
  private static final int REQUEST_CODE_ACCOUNT = 1;
  private static final int REQUEST_CODE_SETTING = 2;
  private static final int REQUEST_CODE_SETTING_SORT = 3;
  private static final int REQUEST_CODE_ACTIVELIST = 4;
  private static final int REQUEST_CODE_SETTING_DATE = 5;
  private View mEmailView;
  private View view;
  private AppWidgetManager widgetManager;
  private RemoteViews views;
  private TextView tv_last_sync_text, sortType, appBadge, dueDate, setlist, uselist;
  private TextView none, low, medium, high, tv_active_list;
  TextView syncText;
  ProgressBar progressBar;

  /**
   * Selectors for getDescription, compared with ==, so they must stay distinct. For example,
   * getDescription(optDueDate, 3) yields the in_two_days string.
   */
  static int optSortOrder = 0, optDueDate = 2;

  private ListsPresenter mListsPresenter;
  private WellerixPref wellerixPref;

  /**
   * Registered in onResume for the sync-finished, sync-error and server-reset actions. Each of
   * them restores the sync text and hides the spinner that the last_sync tap showed.
   */
  BroadcastReceiver brSyncFinished = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent arg1) {

      syncText.setVisibility(View.VISIBLE);
      progressBar.setVisibility(View.GONE);

      Date lastSyncDate = SyncHelper.Companion.lastSyncTime();

      if (lastSyncDate != null) {
        // With minute resolution, a sync less than a minute old comes out as a zero-minute count.
        // Text that starts with or contains "0 " is therefore swapped for the dedicated
        // label_sync_0min string.
        CharSequence relativeTime = DateUtils.getRelativeTimeSpanString(lastSyncDate.getTime(), System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE);
        if(relativeTime != null && relativeTime.toString().contains(" 0 ")||relativeTime.toString().startsWith("0 ")){
          tv_last_sync_text.setText(R.string.label_sync_0min);
        }else {
          tv_last_sync_text.setText(relativeTime);
        }
      } else {
        // No recorded sync time, so the label is cleared rather than left with a stale span.
        TextView tv_last_sync_text = (TextView) getView()
            .findViewById(R.id.last_sync_text);
        tv_last_sync_text.setText(null);
      }
    }
  };
  int mAppWidgetId = 0;

  /**
   * Blocks the calling thread for about 50 + 100 × 20 = 2050 ms while logging progress from 0 to
   * 100 percent, then returns a fixed text. It must therefore run off the main thread.
   */
  static String readValue() {
    SystemClock.sleep(50); // Read in 50ms.
    for (int progress = 0; progress < 100; progress++) {
      Log.i("", String.format("Reading value: %d%%", progress));
      SystemClock.sleep(20); // Allow 20ms to make the progress effect
      // visible.
    }
    Log.i("", String.format("Reading value: %d%%", 100));
    return "Lorem ipsum dolor sit amet, consectetuer adipiscing elit.";
  }

  /**
   * Runs readValue on the io scheduler and delivers its result to the main thread, where the
   * subscriber only logs an empty message.
   */
  private void text() {
      Observable.fromCallable(SettingsFragment::readValue)
          .subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(s -> Log.i("Tag",""));
  }

  /**
   * Views must be looked up before any text is set on them. The presenter is attached before the
   * three load calls so that its callbacks can reach this fragment.
   */
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    view = inflater.inflate(R.layout.fragment_settings, container, false);
    tv_last_sync_text = (TextView) view.findViewById(R.id.last_sync_text);
    mListsPresenter = new ListsPresenter();
    wellerixPref = new WellerixPref(getActivity());

    view.findViewById(R.id.account_setting).setOnClickListener(this);
    mEmailView = view.findViewById(R.id.email_address);
    // Registers with the Otto bus so that hideLoading receives SyncFinishedEvent.
    TodoApp.getBus().register(this);
    view.findViewById(R.id.notification_settings).setOnClickListener(this);
    view.findViewById(R.id.last_sync).setOnClickListener(this);
    view.findViewById(R.id.active_list_settings).setOnClickListener(this);
    view.findViewById(R.id.task_sort_order_settings).setOnClickListener(this);
    view.findViewById(R.id.list).setOnClickListener(this);
    view.findViewById(R.id.list2).setOnClickListener(this);
    view.findViewById(R.id.rl_support).setOnClickListener(this);
    view.findViewById(R.id.rl_tips).setOnClickListener(this);
    view.findViewById(R.id.rl_privacy).setOnClickListener(this);
    view.findViewById(R.id.rl_badge).setOnClickListener(this);
    view.findViewById(R.id.rl_duedate).setOnClickListener(this);
    view.findViewById(R.id.rl_review).setOnClickListener(this);
    view.findViewById(R.id.rl_diagnostic).setOnClickListener(this);

    syncText = (TextView) view.findViewById(R.id.sync_text);
    progressBar = (ProgressBar) view.findViewById(R.id.progress_circle);

    // Initial state: sync text shown and spinner hidden. The last_sync tap flips both until a sync
    // ends.
    syncText.setVisibility(View.VISIBLE);
    progressBar.setVisibility(View.GONE);

    Date lastSyncDate = SyncHelper.Companion.lastSyncTime();
    if (lastSyncDate != null) {
      CharSequence relativeTime = DateUtils.getRelativeTimeSpanString(lastSyncDate.getTime(), System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE);
      if( relativeTime != null && relativeTime.toString().contains(" 0 ")||relativeTime.toString().startsWith("0 ")){
        tv_last_sync_text.setText(R.string.label_sync_0min);
      }else {
        tv_last_sync_text.setText(relativeTime);
      }
    } else {
      TextView tv_last_sync_text = (TextView) view
          .findViewById(R.id.last_sync_text);
      tv_last_sync_text.setText(null);
    }

    low = (TextView) view.findViewById(R.id.tv_low);
    medium = (TextView) view.findViewById(R.id.tv_medium);
    high = (TextView) view.findViewById(R.id.tv_high);
    none = (TextView) view.findViewById(R.id.tv_none);
    sortType = (TextView) view.findViewById(R.id.tv_sort_order);
    appBadge = (TextView) view.findViewById(R.id.tv_app_badge);
    dueDate = (TextView) view.findViewById(R.id.tv_duedate);
    setlist = (TextView) view.findViewById(R.id.tv_list);
    uselist = (TextView) view.findViewById(R.id.tv_uselist);
    tv_active_list = (TextView) view.findViewById(R.id.tv_active_list);

    // Stored option ids are turned into display strings; an id with no mapping makes
    // getDescription fail.
    sortType.setText(getDescription(optSortOrder, wellerixPref.getTaskSortOrder()));
    dueDate.setText(getDescription(optDueDate, wellerixPref.getDueDate()));

    // The stored active-list entries are the lists hidden from view. An empty list shows show_all;
    // for example, three entries show "3 " followed by label_hidden.
    ArrayList<ActiveLstBean> activeList = ActiveListData.instance(TodoApp.getContext()).getCurrentActiveList();
    if (activeList != null && activeList.size() == 0) {
      tv_active_list.setText(R.string.show_all);
    } else {
      tv_active_list.setText(activeList.size() + " " + getString(R.string.label_hidden));
    }

    // Highlights the stored default priority: 1 low, 2 medium, 3 high, 0 or -1 none. Any other
    // value leaves every button with its layout styling.
    if (wellerixPref.getPriority() == 1) {
      low.setBackgroundColor(Color.WHITE);
      low.setTextColor(Color.BLACK);
    } else if (wellerixPref.getPriority() == 2) {
      medium.setBackgroundColor(Color.WHITE);
      medium.setTextColor(Color.BLACK);
    } else if (wellerixPref.getPriority() == 3) {
      high.setBackgroundColor(Color.WHITE);
      high.setTextColor(Color.BLACK);
    } else if (wellerixPref.getPriority() == 0 || wellerixPref.getPriority() == -1) {
      none.setBackgroundColor(Color.WHITE);
      none.setTextColor(Color.BLACK);
    }
    low.setOnClickListener(this);
    medium.setOnClickListener(this);
    high.setOnClickListener(this);
    none.setOnClickListener(this);
    mListsPresenter.attachView(this);
    mListsPresenter.loadFeed(true);
    mListsPresenter.loadFeedList();
    mListsPresenter.loadSmartListFeed();

    ToggleSwitch checkSoundEffect = (ToggleSwitch) view.findViewById(R.id.check_soundEffect);
    ToggleSwitch checkShowOverdueTask = (ToggleSwitch) view.findViewById(R.id.check_showOverdueTask);
    ToggleSwitch checkUseTaskStartDates = (ToggleSwitch) view.findViewById(R.id.check_useTaskStartDates);
    ToggleSwitch checkStarImportant = (ToggleSwitch) view.findViewById(R.id.check_star_important);

    checkSoundEffect.setChecked(wellerixPref.getCheckSoundEffect());
    checkShowOverdueTask.setChecked(wellerixPref.getCheckShowOverdueTask());
    checkUseTaskStartDates.setChecked(wellerixPref.getCheckUseTaskStartDates());
    // Star-important is stored as an int, 1 for on and 0 for off.
    checkStarImportant.setChecked(wellerixPref.getStarImportant() == 1 ? true : false);

    checkSoundEffect.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {

        // The toggle has already changed state when onClick runs, so isChecked gives the new value
        // to store.
        if (((ToggleSwitch) v).isChecked()) {
          wellerixPref.setCheckSoundEffect(true);
        } else {
          wellerixPref.setCheckSoundEffect(false);
        }
      }
    });

    // Stores 1 or 0, then pushes the change to the server the same way a priority tap does.
    checkStarImportant.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {

        if (((ToggleSwitch) v).isChecked()) {
          wellerixPref.setStarImportant(1);
        } else {
          wellerixPref.setStarImportant(0);
        }
        jwtloginApi();
      }
    });

    // Both states store the flag and then ask the home-screen widget to refresh. runOnUiThread
    // runs the block at once, because click listeners already run on the main thread.
    checkShowOverdueTask.setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View v) {

        if (((ToggleSwitch) v).isChecked()) {
          wellerixPref.setCheckShowOverdueTask(true);
          getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
              Date expiration = WebService.getInstance().subscriptionExpiration();
              if (expiration.getTime() >= new Date().getTime()) {
                TodoWidget.sendRefreshBroadcast(getActivity());
              } else {
                Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE, (Uri) null, getActivity(),
                        TodoWidget.class);
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{0});
                intent.putExtra("load", true);
                intent.putExtra("nopremium", false);
                getActivity().sendBroadcast(intent);
              }
            }
          });
        } else {
          wellerixPref.setCheckShowOverdueTask(false);
          getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
              Date expiration = WebService.getInstance().subscriptionExpiration();
              if (expiration.getTime() >= new Date().getTime()) {
                TodoWidget.sendRefreshBroadcast(getActivity());
              } else {
                Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE, (Uri) null, getActivity(),
                        TodoWidget.class);
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{0});
                intent.putExtra("load", true);
                intent.putExtra("nopremium", false);
                getActivity().sendBroadcast(intent);
              }
            }
          });
        }

      }
    });
    checkUseTaskStartDates.setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View v) {

        if (((ToggleSwitch) v).isChecked()) {
          wellerixPref.setCheckUseTaskStartDates(true);
        } else {
          wellerixPref.setCheckUseTaskStartDates(false);
        }

      }
    });

    return view;
  }

  /**
   * When the model already starts with the manufacturer, only the model is used. For example,
   * manufacturer "maker" with model "maker z5" gives "Maker Z5", and with model "Z5" it gives
   * "Maker Z5". startsWith is case-sensitive, and in the second form the model is not capitalized.
   */
  public static String getDeviceName() {
    String manufacturer = Build.MANUFACTURER;
    String model = Build.MODEL;
    if (model.startsWith(manufacturer)) {
      return capitalize(model);
    } else {
      return capitalize(manufacturer) + " " + model;
    }

  }

  /**
   * Uppercases the first letter at the start and after each whitespace character. A non-letter
   * does not use up that turn, so "a 1b" becomes "A 1B". Null or empty input is returned
   * unchanged.
   */
  private static String capitalize(String s) {
    if (TextUtils.isEmpty(s)) {
      return s;
    }
    char[] arr = s.toCharArray();
    boolean capitalizeNext = true;

    String phrase = "";
    for (char c : arr) {
      if (capitalizeNext && Character.isLetter(c)) {
        phrase += Character.toUpperCase(c);
        capitalizeNext = false;
        continue;
      } else if (Character.isWhitespace(c)) {
        capitalizeNext = true;
      }
      phrase += c;
    }
    return phrase;
  }

  /**
   * Builds a notification that opens NotificationHandler. The current time, truncated to int, is
   * used as the request code, so calls made at different moments get separate PendingIntents.
   */
  public void createNotification(View view) {
    // Prepare intent which is triggered if the
    // notification is selected

    Intent intent = new Intent(getActivity(), NotificationHandler.class);
    PendingIntent pIntent = null;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      pIntent = PendingIntent.getActivity(getActivity(), (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_MUTABLE);
    } else {
       pIntent = PendingIntent.getActivity(getActivity(), (int) System.currentTimeMillis(), intent,
              PendingIntent.FLAG_MUTABLE);
    }

    // Build notification
    Notification n = new Notification.Builder(getActivity())
        .setContentTitle("New mail from " + "test@mail.example")
        .setContentText("Subject").setSmallIcon(R.drawable.ic_done)
        .setContentIntent(pIntent).build();
    NotificationManager notificationManager = (NotificationManager) getActivity()
        .getSystemService(Context.NOTIFICATION_SERVICE);
    // Auto-cancel removes the notification once the user taps it.
    n.flags |= Notification.FLAG_AUTO_CANCEL;
    n.number = 1;
    // Id 0 replaces any notification this app already posted with id 0, including one from
    // getNotification.
    notificationManager.notify(0, n);
  }

  /**
   * Posts a notification built with the legacy Notification constructor, pointing at
   * SettingsActivity under notification id 0. On M and later the PendingIntent is created mutable;
   * earlier versions pass no flags.
   */
  public void getNotification() {
    // 1. Get a NotificationManager
    NotificationManager notificationManager = (NotificationManager) getActivity()
        .getSystemService(getActivity().NOTIFICATION_SERVICE);
    // 2. Instantiate a notification
    Notification notification = new Notification(R.drawable.ic_done,
        "A new notification", System.currentTimeMillis());

    notification.flags |= Notification.FLAG_AUTO_CANCEL;

    // 3. Define the notification's message and PendingIntent
    Intent notificationIntent = new Intent(getActivity(),
        SettingsActivity.class);

    PendingIntent pendingIntent = null;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
       pendingIntent = PendingIntent.getActivity(getActivity(), 0, notificationIntent,
              PendingIntent.FLAG_MUTABLE);
    } else {
      pendingIntent = PendingIntent.getActivity(getActivity(), 0, notificationIntent, 0);
    }
    // The number starts at 0 on a new Notification, so it becomes 1 here.
    notification.number += 1;
    // 4. Pass the notification to the NotificationManager
    notificationManager.notify(0, notification);
  }

  /**
   * A single dispatcher for every view registered with this listener. The four toggles use their
   * own listeners and never reach it.
   */
  @Override
  public void onClick(View view) {

    switch (view.getId()) {
      case R.id.account_setting:

        // With no stored email the user is sent through PayCheckActivity.showWhatsNeeded with code
        // 1. Otherwise AccountActivity opens with a shared-element transition on the email view
        // named "email".
        CredentialStore store = CredentialStore.with(getActivity());
        CredentialStore.Credentials creds = store.get();
        if (creds.getEmail() == null) {
          PayCheckActivity.showWhatsNeeded(getActivity(), true, 1);
        } else {
          ActivityOptionsCompat activityOptions = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(),
              mEmailView, "email");
          startActivityForResult(new Intent(getActivity(), AccountActivity.class), REQUEST_CODE_ACCOUNT,
              activityOptions.toBundle());

        }
        break;

      case R.id.notification_settings:
        // Notification settings open only when showWhatsNeeded returns false.
        if (!PayCheckActivity.showWhatsNeeded(getActivity(), true, 2)) {
          startActivity(new Intent(getActivity(), NotificationSettingsActivity.class));
        }
        break;
      case R.id.last_sync:

        // Online, the sync text gives way to the spinner until the receiver or hideLoading
        // restores them. Offline, a diagnostic entry is logged and a dialog is shown, and the
        // spinner stays hidden.
        if (Utils.haveInternet(TodoApp.getContext())) {
          syncText.setVisibility(View.GONE);
          progressBar.setVisibility(View.VISIBLE);
          WebService.getInstance().syncInBackground();

        } else {
          insertLogs(getString(R.string.label_sync_error_internet));
          Utils.showDialogNoInternet(getActivity());
        }
        break;
      case R.id.active_list_settings:
        startActivityForResult(new Intent(getActivity(), ActiveList.class), REQUEST_CODE_ACTIVELIST);
        break;
      case R.id.task_sort_order_settings:
        startActivityForResult(new Intent(getActivity(), SortTypeActivity.class), REQUEST_CODE_SETTING_SORT);
        break;
      case R.id.list:
        startActivityForResult(new Intent(getActivity(), SelectListActivity.class), REQUEST_CODE_SETTING);
        break;
      case R.id.list2:
        startActivityForResult(new Intent(getActivity(), UseListActivity.class), REQUEST_CODE_SETTING);
        break;
      // Each priority button stores its value (low 1, none 0, medium 2, high 3). It turns itself
      // white with black text and the other three pale with grey text, then sends the change
      // through jwtloginApi.
      case R.id.tv_low:
        wellerixPref.setPriority(1);
        low.setBackgroundColor(Color.WHITE);
        low.setTextColor(Color.BLACK);
        medium.setBackgroundColor(Color.parseColor("#EFEFF9"));
        medium.setTextColor(Color.parseColor("#949498"));
        high.setBackgroundColor(Color.parseColor("#EFEFF9"));
        high.setTextColor(Color.parseColor("#949498"));
        none.setBackgroundColor(Color.parseColor("#EFEFF9"));
        none.setTextColor(Color.parseColor("#949498"));
        jwtloginApi();
        break;
      case R.id.tv_none:
        wellerixPref.setPriority(0);
        none.setBackgroundColor(Color.WHITE);
        none.setTextColor(Color.BLACK);
        medium.setBackgroundColor(Color.parseColor("#EFEFF9"));
        medium.setTextColor(Color.parseColor("#949498"));
        low.setBackgroundColor(Color.parseColor("#EFEFF9"));
        low.setTextColor(Color.parseColor("#949498"));
        high.setBackgroundColor(Color.parseColor("#EFEFF9"));
        high.setTextColor(Color.parseColor("#949498"));
        jwtloginApi();
        break;
      case R.id.tv_medium:
        wellerixPref.setPriority(2);
        medium.setBackgroundColor(Color.WHITE);
        medium.setTextColor(Color.BLACK);
        low.setBackgroundColor(Color.parseColor("#EFEFF9"));
        low.setTextColor(Color.parseColor("#949498"));
        high.setBackgroundColor(Color.parseColor("#EFEFF9"));
        high.setTextColor(Color.parseColor("#949498"));
        none.setBackgroundColor(Color.parseColor("#EFEFF9"));
        none.setTextColor(Color.parseColor("#949498"));
        jwtloginApi();
        break;
      case R.id.tv_high:
        wellerixPref.setPriority(3);
        high.setBackgroundColor(Color.WHITE);
        high.setTextColor(Color.BLACK);
        medium.setBackgroundColor(Color.parseColor("#EFEFF9"));
        medium.setTextColor(Color.parseColor("#949498"));
        low.setBackgroundColor(Color.parseColor("#EFEFF9"));
        low.setTextColor(Color.parseColor("#949498"));
        none.setBackgroundColor(Color.parseColor("#EFEFF9"));
        none.setTextColor(Color.parseColor("#949498"));
        jwtloginApi();
        break;
      case R.id.rl_support:
        // Intent i is declared in this case, and the later cases reuse it because all cases of a
        // switch share one scope.
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://support.company.example"));
        startActivity(i);
        break;
      case R.id.rl_tips:
        i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.company.example/blog/"));
        startActivity(i);
        break;
      case R.id.rl_privacy:
        i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.service.example/#/privacy"));
        startActivity(i);
        break;
      case R.id.rl_badge:
        startActivityForResult(new Intent(getActivity(), BadgeActivity.class), REQUEST_CODE_SETTING);
        break;
      case R.id.rl_duedate:
        startActivityForResult(new Intent(getActivity(), DueDateActivity.class), REQUEST_CODE_SETTING_DATE);
        break;
      case R.id.rl_diagnostic:
        i = new Intent(getActivity(), DiagnosticActivity.class);
        startActivity(i);
        break;
      case R.id.rl_review:
        launchMarket();
        break;
      // Reached only for an id that has no case above.
      default:
        new AlertDialog.Builder(getContext()).setMessage(R.string.in_progress).show();
    }

  }

  /**
   * Online, this starts the jwtLogin task, which chains into callMetadatafunction to send priority
   * and star-important. Offline, it sets the GlobalPriorityChange preference flag instead of
   * calling the server.
   */
  private void jwtloginApi() {
    if (WebService.getInstance().isNetworkisAvailable()) {
      new jwtLogin().execute((Void) null);
    } else {
      wellerixPref.setGlobalPriorityChange(true);
    }
  }

  /**
   * Opens AccountActivity from the application context with the "logout" extra set to true.
   */
  private void logout() {
    Intent accountActIntent = new Intent(TodoApp.getContext(), AccountActivity.class);
    accountActIntent.putExtra("logout", true);
    TodoApp.getContext().startActivity(accountActIntent);
  }

  public class jwtLogin extends AsyncTask<Void, Void, String> {

    private int errorNumber = 0;
    private String errorMessage = null;

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
    }

    protected String doInBackground(Void... voids) {
      String jwtToken = "";
      try {
        SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(TodoApp.getContext());
        defaultPrefs.getString("TDOUsername", "");
        jwtToken = WebService.getInstance().jwtLoginNew();
      } catch (TodoConnectionException e) {
        e.printStackTrace();
        errorNumber = e.errorCode;
        errorMessage = e.errorMessage;
      }

      return jwtToken;
    }

    @Override
    protected void onPostExecute(final String success) {
      super.onPostExecute(success);

      SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(TodoApp.getContext());
      SharedPreferences.Editor editor;
      editor = defaultPrefs.edit();
      // The result, including the empty string after a failure, is written under
      // TDOSessionTokenJwt. commit writes synchronously, so the value is in place before the next
      // task reads it.
      editor.putString("TDOSessionTokenJwt", success);
      editor.commit();
      new callMetadatafunction().execute((Void) null);
    }
  }

  /**
   * Sends the stored priority and star-important values to the server with the user id and a
   * token. Success or failure is returned as a Boolean, but onPostExecute and onCancelled do
   * nothing with it.
   */
  public class callMetadatafunction extends AsyncTask<Void, Void, Boolean> {

    private int errorNumber = 0;
    private String errorMessage = null;

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
      try {

        SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(TodoApp.getContext());
        //checking social login or email
        String jwtToken = "";
        // Social logins use the stored social token; other logins use the JWT saved by jwtLogin.
        if (wellerixPref.getSocialLogin()) {
          jwtToken = defaultPrefs.getString("TDOSocialToken", "");
        } else {
          jwtToken = defaultPrefs.getString("TDOSessionTokenJwt", "");
        }

        // Values are sent as strings, so priority 2 with star on becomes "2" and "1".
        String priority = "" + wellerixPref.getPriority();
        String starImportant = "" + wellerixPref.getStarImportant();
        String userId = "" + defaultPrefs.getString("TDOUserId", "");
        WebService.getInstance().updatePriority(userId, priority, starImportant, jwtToken);
        return true;
      } catch (TodoConnectionException e) {
        errorNumber = e.errorCode;
        errorMessage = e.errorMessage;
        return false;
      }
    }

    @Override
    protected void onPostExecute(final Boolean success) {

    }

    @Override
    protected void onCancelled() {

    }
  }

  /**
   * Walks R.string by reflection, where each static, non-private int field is a string resource
   * id. Every id is logged with its text at error level, and any failure is silently skipped.
   */
  private void readXml() {
    for (Field f : R.string.class.getDeclaredFields()) {
      if (Modifier.isStatic(f.getModifiers()) &&
              !Modifier.isPrivate(f.getModifiers()) &&
              f.getType().equals(int.class)) {
        try {
          //Get resource ID
          int resID = f.getInt(null);
          //Get resource value (ie string value)
          String resValue = getResources().getString(resID);
          //Log values
          Log.e("ID: ", resID + " Value: " + resValue);
        } catch (Exception e) {
        }
      }
    }
  }

  /**
   * Does the same reflection walk but logs only resources whose field name starts with
   * "smart_lists". Only the two reflection exceptions are caught, so a failing getString call
   * propagates.
   */
  private void readXml2() {

    Field[] fields = R.string.class.getDeclaredFields();

    for (Field field : fields) {//Loop through all fields of R.string.class
      //Makesure fields are static, not private, and int (typical String xml value)
      if (Modifier.isStatic(field.getModifiers()) &&
          !Modifier.isPrivate(field.getModifiers()) &&
          field.getType().equals(int.class)
          ) {
        try {
          if (field.getName().startsWith("smart_lists")) {
            int id = field.getInt(null);//Just pulling the int values (resource ID's)
            Log.e("ID", "" + id);
            String value = getResources().getString(id);
            Log.e("Value", "" + value);
          }
        } catch (IllegalArgumentException | IllegalAccessException e) {
        }
      }

    }


  }

  /**
   * Stores a diagnostic entry stamped in GMT. The formatter's own time zone decides the printed
   * time, which is why it is set to GMT too. With "yyy", SimpleDateFormat prints the full year,
   * since only a count of two shortens it.
   */
  private void insertLogs(String name) {

    Calendar calV = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
    SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyy HH:mm:ss z");
    formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
    String dateForrmatedtoGTM = formatter.format(calV.getTime());

    DiagnosticBean objNewDiag = new DiagnosticBean();
    objNewDiag.setDate(dateForrmatedtoGTM);
    objNewDiag.setName(name);
    DiagnosticData.instance(getContext()).setInsertLogs(objNewDiag);

  }

  private void launchMarket() {

    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    builder.setTitle(getString(R.string.label_review) + " " + getString(R.string.app_name));
    builder.setMessage(R.string.label_review_todo)
        .setCancelable(false)
        .setPositiveButton(R.string.dialog_write_review, new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int id) {
            Uri uri = Uri.parse("market://details?id=" + getActivity().getPackageName());
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            try {
              startActivity(goToMarket);
            } catch (ActivityNotFoundException e) {
              Toast.makeText(getActivity(), " unable to find market app",
                  Toast.LENGTH_LONG).show();
            }
          }
        })
        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int id) {
            dialog.cancel();
          }
        });
    AlertDialog alert = builder.create();
    alert.show();

  }

  /**
   * Only RESULT_OK results are handled; a canceled screen leaves labels and feeds as they were.
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (resultCode == getActivity().RESULT_OK) {
      switch (requestCode) {
        case REQUEST_CODE_SETTING_SORT:
          // A negative sort type leaves the current sort label untouched; the lists reload in
          // either case.
          // The stored choice is read, as onCreateView does: the current list is reloaded when
          // this screen starts again, before the result arrives.
          if (wellerixPref.getTaskSortOrder() >= 0) {
            sortType.setText(getDescription(optSortOrder, wellerixPref.getTaskSortOrder()));
          }
          mListsPresenter.loadFeed(true);
          mListsPresenter.loadFeedList();
          mListsPresenter.loadSmartListFeed();
          break;
        case REQUEST_CODE_SETTING_DATE:
          // The due-date label is re-read from preferences before the feeds reload.
          dueDate.setText(getDescription(optDueDate, wellerixPref.getDueDate()));
          mListsPresenter.loadFeed(true);
          mListsPresenter.loadFeedList();
          mListsPresenter.loadSmartListFeed();
          break;
        case REQUEST_CODE_SETTING:
          mListsPresenter.loadFeed(true);
          mListsPresenter.loadFeedList();
          mListsPresenter.loadSmartListFeed();
          break;
        // Once no lists are hidden, the label shows show_all and the feeds are not reloaded.
        // Otherwise the count is shown and the feeds reload with loadFeed(false) instead of true.
        case REQUEST_CODE_ACTIVELIST:
          ArrayList<ActiveLstBean> activeList = ActiveListData.instance(TodoApp.getContext()).getCurrentActiveList();
          if (activeList != null && activeList.size() == 0) {
            tv_active_list.setText(R.string.show_all);
          } else {
            tv_active_list.setText(activeList.size() + " " + getString(R.string.label_hidden));
            mListsPresenter.loadFeed(false);
            mListsPresenter.loadFeedList();
            mListsPresenter.loadSmartListFeed();
          }
          break;
      }
    }
  }

  /**
   * Picks the string for an option id within the selected table. Sort order: 0 due_date_priority,
   * 1 priority_due_date, 2 alphabetical. Due date: 0 none up to 8 in_one_week. An unmatched id
   * leaves resId 0, and getString(0) throws Resources.NotFoundException.
   */
  private String getDescription(int option, int optionId) {
    int resId = 0;
    if (option == optSortOrder) {
      if (optionId == 0) {
        resId = R.string.due_date_priority;
      } else if (optionId == 1) {
        resId = R.string.priority_due_date;
      } else if (optionId == 2) {
        resId = R.string.alphabetical;
      }
    } else if (option == optDueDate) {
      if (optionId == 0) {
        resId = R.string.none;
      } else if (optionId == 1) {
        resId = R.string.today;
      } else if (optionId == 2) {
        resId = R.string.tomorrow;
      } else if (optionId == 3) {
        resId = R.string.in_two_days;
      } else if (optionId == 4) {
        resId = R.string.in_three_days;
      } else if (optionId == 5) {
        resId = R.string.in_four_days;
      } else if (optionId == 6) {
        resId = R.string.in_five_days;
      } else if (optionId == 7) {
        resId = R.string.in_six_days;
      } else if (optionId == 8) {
        resId = R.string.in_one_week;
      }
    }
    return getString(resId);
  }

  @Override
  public void onResume() {
    super.onResume();
    // The same receiver is registered once for each of the three sync actions.
    // LocalBroadcastManager.unregisterReceiver in onPause removes all of them at once.
    LocalBroadcastManager.getInstance(getActivity()).registerReceiver(brSyncFinished, new IntentFilter("todo-sync-finished"));
    LocalBroadcastManager.getInstance(getActivity()).registerReceiver(brSyncFinished, new IntentFilter("todo-sync-error"));
    LocalBroadcastManager.getInstance(getActivity()).registerReceiver(brSyncFinished, new IntentFilter("todo-sync-server-reset-message"));
    CredentialStore store = CredentialStore.with(getActivity());
    CredentialStore.Credentials creds = store.get();
    // The email row shows the stored address, or the sign-in prompt when there is none.
    if (creds.getEmail() == null) {
      TextView tv = (TextView) getView().findViewById(R.id.email_address);
      tv.setText(R.string.sign_in_to_todo);
    } else {
      TextView tv = (TextView) getView().findViewById(R.id.email_address);
      tv.setText(creds.getEmail());
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(brSyncFinished);
  }

  /**
   * Otto subscriber for SyncFinishedEvent. The label is updated only when both the view and a sync
   * time exist, so a missing sync time leaves the old text, unlike the receiver, which clears it.
   * The spinner is hidden either way.
   */
  @Subscribe
  public void hideLoading(SyncFinishedEvent syncFinishedEvent) {
    Date lastSyncDate = SyncHelper.Companion.lastSyncTime();

    if (tv_last_sync_text != null & lastSyncDate != null) {
      CharSequence relativeTime = DateUtils.getRelativeTimeSpanString(lastSyncDate.getTime(), System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE);
      if(relativeTime != null && relativeTime.toString().contains(" 0 ")||relativeTime.toString().startsWith("0 ")){
        tv_last_sync_text.setText(R.string.label_sync_0min);
      }else {
        tv_last_sync_text.setText(relativeTime);
      }
    }

    syncText.setVisibility(View.VISIBLE);
    progressBar.setVisibility(View.GONE);

  }

  /**
   * Lists whose ids are stored in the active-list data are dropped, then the default-list label
   * takes the name of the list matching getMListId. The fixed UNFILED id shows inbox. With no
   * match the label is unchanged; with several matches the last one wins.
   */
  @Override
  public void showFeedList(List<? extends TodoList> feedList) {
    //used to set list spinner items
    List<TodoList> todoList = new ArrayList<TodoList>();
    for (int index = 0; index < feedList.size(); index++) {
      if (!ActiveListData.instance(TodoApp.getContext()).containsActiveList(feedList.get(index).getList_id())) {
        todoList.add(feedList.get(index));
      }
    }


    if (wellerixPref.getMListId().equalsIgnoreCase("9F6338F5-94C7-4B04-8E24-8F829UNFILED")) {
      setlist.setText(getString(R.string.inbox));
    } else {
      for (int i = 0; i < todoList.size(); i++) {

        if (wellerixPref.getMListId().equalsIgnoreCase(todoList.get(i).getList_id())) {
          setlist.setText(todoList.get(i).getName());
        }
      }
    }

  }
  @Override
  public void showFeed(List<? extends TodoList> feedList) {
    List<TodoList> todoList = new ArrayList<TodoList>();
    for (int index = 0; index<feedList.size(); index++) {
      if (!ActiveListData.instance(TodoApp.getContext()).containsActiveList(feedList.get(index).getList_id())) {
        todoList.add(feedList.get(index));
      }
    }
    // The fixed UNFILED id maps to inbox. Any other id is matched case-insensitively among the
    // visible lists and its name is localized through nameList. With no match the label falls back
    // to everything.
    if (wellerixPref.getUseListId().equalsIgnoreCase("9F6338F5-94C7-4B04-8E24-8F829UNFILED")) {
      uselist.setText(getString(R.string.inbox));
    } else {

      Boolean found = false;
      for (int i = 0; i < todoList.size(); i++) {
        if (wellerixPref.getUseListId().equalsIgnoreCase(todoList.get(i).getList_id())) {
          uselist.setText(nameList(todoList.get(i).getIconName(), getActivity(), todoList.get(i).getName()));

          found = true;
        }
      }


      if (Boolean.valueOf(found) == false) {
        uselist.setText(R.string.everything);
      }

    }
  }

  /**
   * The remaining ListsMvpView callbacks have no role on this screen and only log an empty
   * message.
   */
  @Override
  public void showTitle(String title) {
    Log.i("Tag","");
  }

  @Override
  public void showLogo(int logoResId) {
    Log.i("Tag","");
  }

  @Override
  public void showAddList() {
    Log.i("Tag","");
  }

  @Override
  public void showAddChecklist() {
    Log.i("Tag","");

  }

  @Override
  public void showAddProject() {
    Log.i("Tag","");

  }

  @Override
  public void showAddSmartList() {
    Log.i("Tag","");

  }

  @Override
  public void showAddTask() {
    Log.i("Tag","");

  }

  @Override
  public void hideAddMenu() {
    Log.i("Tag","");

  }

  @Override
  public void navigateToDetails(TodoList selectedList) {
    Log.i("Tag","");

  }

  @Override
  public void navigateToSettings() {
    Log.i("Tag","");

  }

  /**
   * Copies the backup database file from the app's private data directory to external storage with
   * a .db1 suffix. It reads and writes one byte at a time and reports the result with a toast.
   * Close failures are ignored.
   */
  private void dumpDatabase2() {
    String dbFile = "/data/data/com.wellerix.todopro/databases/TdoCloud_backup.db";
    FileInputStream fis = null;
    FileOutputStream fos = null;
    try {
      File file = new File(dbFile);
      fis = new FileInputStream(file);
      fos = new FileOutputStream("/mnt/sdcard/TdoCloud_backup.db1");
      int data;
      while ((data = fis.read()) != -1) {
        fos.write(data);
      }
      fos.flush();
      Toast.makeText(getActivity(), "DB dump OK", Toast.LENGTH_LONG).show();
    } catch (Exception e) {
      e.printStackTrace();
      Toast.makeText(getActivity(), "DB dump ERROR", Toast.LENGTH_LONG).show();
    } finally {
      try {
        fos.close();
        fis.close();
      } catch (IOException ioe) {
      }
    }
  }

  /**
   * Works like dumpDatabase2, but copies the main database file to a .db1 file on external
   * storage.
   */
  private void dumpDatabase() {
    String dbFile = "/data/data/com.wellerix.todopro/databases/TodoCloud_1a.db";
    FileInputStream fis = null;
    FileOutputStream fos = null;
    try {
      File file = new File(dbFile);
      fis = new FileInputStream(file);
      fos = new FileOutputStream("/mnt/sdcard/TodoCloud_1a.db1");
      int data;
      while ((data = fis.read()) != -1) {
        fos.write(data);
      }
      fos.flush();
      Toast.makeText(getActivity(), "DB dump OK", Toast.LENGTH_LONG).show();
    } catch (Exception e) {
      e.printStackTrace();
      Toast.makeText(getActivity(), "DB dump ERROR", Toast.LENGTH_LONG).show();
    } finally {
      try {
        fos.close();
        fis.close();
      } catch (IOException ioe) {
      }
    }
  }

  /**
   * A null expiration counts as expired, as does any time before now.
   */
  private boolean isExpired() {
    Date expiration = WebService.getInstance().subscriptionExpiration();
    return expiration==null || expiration.getTime() < System.currentTimeMillis();
  }


  /**
   * Builds the badge choices in order: index 0 no badge, 1 due and overdue, 2 overdue, 3 a "SMART
   * LISTS" header, then one entry per smart list from index 4. The stored badge index selects the
   * label to show.
   */
  @Override
  public void showFeedSmartList(List<? extends TodoList> feedSmartList) {
    int index = wellerixPref.getAppBadge();
    List<TodoList> todoList = new ArrayList<TodoList>();
    List<TodoList> todoList1 = new ArrayList<TodoList>();
    for (int i = 0; i < feedSmartList.size(); i++) {
      todoList.add(feedSmartList.get(i));
    }
    TodoList todoListOptionNone = new TodoList();
    todoListOptionNone.setSortType(-1);
    todoListOptionNone.setName(getString(R.string.label_nobadge));
     todoList1.add(todoListOptionNone);

    TodoList todoListOptionDue = new TodoList();
    todoListOptionDue.setSortType(-1);
    todoListOptionDue.setName(getString(R.string.due_and_overdue_tasks));
    todoList1.add(todoListOptionDue);

    TodoList todoListOption = new TodoList();
    todoListOption.setSortType(-1);
    todoListOption.setName(getString(R.string.overdue_tasks));
    todoList1.add(todoListOption);

    TodoList todoLists = new TodoList();
    todoLists.setSortType(-1);
    todoLists.setName("SMART LISTS");
    todoList1.add(todoLists);

    todoList1.addAll(todoList);
    // An index past the end falls back to "no badge" and is saved as 0. For example, two smart
    // lists give six entries, so index 6 resets, while index 5 shows the second smart list.
    if ((todoList1.size()-1) < index) {
      appBadge.setText(nameList(todoList1.get(0).getIconName(), getActivity(), todoList1.get(0).getName()));
      wellerixPref.setAppBadge(0);
    } else {
      // Without an active subscription, a smart-list badge (index above 3) is also reset to 0.
      if (isExpired() && index > 3) {
        appBadge.setText(nameList(todoList1.get(0).getIconName(), getActivity(), todoList1.get(0).getName()));
        wellerixPref.setAppBadge(0);
      } else {
        appBadge.setText(nameList(todoList1.get(index).getIconName(), getActivity(), todoList1.get(index).getName()));
      }
    }

  }

  /**
   * Known icon names (inbox, everything, focus, important, someday) are swapped for their
   * localized strings, matched without regard to case. Any other icon keeps the given name.
   */
  private String nameList(String iconName, Context mContext, String name) {
    if (iconName.equalsIgnoreCase("menu-inbox")) {
      name = mContext.getString(R.string.inbox);
    } else if (iconName.equalsIgnoreCase("menu-everything")) {
      name = mContext.getString(R.string.everything);
    } else if (iconName.equalsIgnoreCase("menu-focus")) {
      name = mContext.getString(R.string.focus_list);
    } else if (iconName.equalsIgnoreCase("menu-important")) {
      name = mContext.getString(R.string.important);
    } else if (iconName.equalsIgnoreCase("menu-someday")) {
      name = mContext.getString(R.string.someday);
    }
    return name;
  }
}
