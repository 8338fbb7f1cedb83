/*
 * Lets the user switch a daily planning alert on or off, pick its time, and choose either every
 * day or any set of weekdays. Each choice is stored in WellerixPref as soon as it is made.
 * onCreate restores the switch, the time label and the day check marks from the stored values. The
 * check marks' visibility is the only in-memory record of the day choice, and saveDataAlert turns
 * it into a JSON object of eight booleans. Picking a time stores the label text and schedules a
 * daily repeating broadcast to AlarmNotificationReceiver through AlarmManager, while back
 * navigation is held with a prompt when the alert is on, a time is stored and no days are stored.
 */
package com.wellerix.todopro.onboarding;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.wellerix.todopro.R;
import com.wellerix.todopro.data.model.Notification;
import com.wellerix.todopro.ui.base.BaseActivity;
import com.wellerix.todopro.ui.settings.ToggleSwitch;
import com.wellerix.todopro.util.WellerixPref;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

/**
 * Settings screen for the planning alert: an on/off switch, the alarm time and a choice of
 * weekdays or every day, all kept in WellerixPref.
 */
public class ProdPlanAlertActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Prefix used to pad single-digit hours and minutes to two digits in the default time label.
     */
    private static final String CERO = "0";
    RelativeLayout everyDay;
    RelativeLayout everyMon;
    RelativeLayout everyTue;
    RelativeLayout everyWed;
    RelativeLayout everyThu;
    RelativeLayout everyFri;
    RelativeLayout everySat;
    RelativeLayout everySun;
    /**
     * These marks' VISIBLE or INVISIBLE state is the selection itself: saveDataAlert reads it and
     * getJsonAlert sets it, so no separate day flags are kept.
     */
    ImageView every_day_check;
    ImageView every_mon_check;
    ImageView every_tue_check;
    ImageView every_wed_check;
    ImageView every_thu_check;
    ImageView every_fri_check;
    ImageView every_sat_check;
    ImageView every_sun_check;
    /**
     * Row that opens the time picker when tapped.
     */
    LinearLayout ll_planning_time;
    private TextView tv_current_hour;
    String title = null;
    Toolbar toolbar;
    WellerixPref wellerixPref;
    /**
     * Collects each Notification made through addNotification, in creation order.
     */
    ArrayList<Notification> notifications = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plan_alert);

        wellerixPref = new WellerixPref(this);
        setSupportActionBar((Toolbar) findViewById(2131297394));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        title = getResources().getString(R.string.label_default_plan_alert);
        setTitle(title);

        // Panel holding the time and day rows; it is shown only while the planning alert is on.
        final LinearLayout ll_active_alert = (LinearLayout) findViewById(R.id.ll_active_alert);
        ToggleSwitch ts = findViewById(R.id.check_planing_alert);
        // Each tap writes the new on/off state straight to WellerixPref and shows or hides the
        // panel to match.
        ts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToggleSwitch ts = (ToggleSwitch) v;
                if (ts.isChecked()) {
                    ll_active_alert.setVisibility(View.VISIBLE);
                    wellerixPref.setProdPlanAlert(true);
                } else {
                    ll_active_alert.setVisibility(View.GONE);
                    wellerixPref.setProdPlanAlert(false);
                }
            }
        });

        // Restores the switch and panel from the stored flag before the user can tap anything.
        if (wellerixPref.getProdPlanAlert()) {
            ll_active_alert.setVisibility(View.VISIBLE);
            ts.setChecked(true);
        } else {
            ll_active_alert.setVisibility(View.GONE);
            ts.setChecked(false);
        }

        tv_current_hour = (TextView) findViewById(R.id.tv_current_hour);
        ll_planning_time = (LinearLayout) findViewById(R.id.ll_planning_time);

        every_day_check = (ImageView) findViewById(R.id.every_day_check);
        every_mon_check = (ImageView) findViewById(R.id.every_mon_check);
        every_tue_check = (ImageView) findViewById(R.id.every_tue_check);
        every_wed_check = (ImageView) findViewById(R.id.every_wed_check);
        every_thu_check = (ImageView) findViewById(R.id.every_thu_check);
        every_fri_check = (ImageView) findViewById(R.id.every_fri_check);
        every_sat_check = (ImageView) findViewById(R.id.every_sat_check);
        every_sun_check = (ImageView) findViewById(R.id.every_sun_check);


        everyMon = (RelativeLayout) findViewById(R.id.rl_every_mon);
        everyDay = (RelativeLayout) findViewById(R.id.rl_every_day);
        everyTue = (RelativeLayout) findViewById(R.id.rl_every_tue);
        everyWed = (RelativeLayout) findViewById(R.id.rl_every_wed);
        everyThu = (RelativeLayout) findViewById(R.id.rl_every_thu);
        everyFri = (RelativeLayout) findViewById(R.id.rl_every_fri);
        everySat = (RelativeLayout) findViewById(R.id.rl_every_sat);
        everySun = (RelativeLayout) findViewById(R.id.rl_every_sun);

        ll_planning_time.setOnClickListener(this);
        everyDay.setOnClickListener(this);
        everyMon.setOnClickListener(this);
        everyTue.setOnClickListener(this);
        everyWed.setOnClickListener(this);
        everyThu.setOnClickListener(this);
        everyFri.setOnClickListener(this);
        everySat.setOnClickListener(this);
        everySun.setOnClickListener(this);

        // An empty stored time means none has been picked yet, so the label shows the current
        // clock time instead, and nothing is stored for it.
        String time = wellerixPref.getOePlanAlarmTime();
        if (time.equalsIgnoreCase("")) {
            Calendar calendar = Calendar.getInstance();
            // HOUR is 0–11, with 0 shown as 12, so the AM/PM suffix matches a 12-hour clock.
            int hour = calendar.get(Calendar.HOUR);
            if (hour == 0)
                hour = 12;
            int minute = calendar.get(Calendar.MINUTE);
            String am_pm;
            if (calendar.get(Calendar.AM_PM) == Calendar.AM)
                am_pm = " AM";
            else
                am_pm = " PM";
            // Builds a zero-padded label: at 9:05 in the evening HOUR is 9 and MINUTE is 5, giving
            // "09:05 PM".
            StringBuilder sb = new StringBuilder();
            if (hour < 10)
                sb.append(String.valueOf(CERO + hour));
            else
                sb.append(String.valueOf(hour));
            sb.append(":");
            if (minute < 10)
                sb.append(String.valueOf(CERO + minute));
            else
                sb.append(String.valueOf(minute));
            sb.append(am_pm);
            String formated = sb.toString();

            tv_current_hour.setText(formated);
        } else {
            tv_current_hour.setText(time);
        }

        // The stored days are applied only after every check view has been found, because
        // getJsonAlert sets their visibility.
        String planAlarm = wellerixPref.getOePlanAlarm();
        getJsonAlert(planAlarm);
    }

    /**
     * Modal reminder whose single OK button only closes it; the activity stays open, so the user
     * can pick days and press back again.
     */
    private void selectPlanningDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.please_select_days_you_want_alert))
                .setCancelable(false)
                .setPositiveButton(R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
        final AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public void onBackPressed() {
        // Leaving is held only when the alert is on, a time is stored and the stored days string
        // is empty; saveDataAlert never stores an empty string, so a saved selection lets back
        // through.
        if (wellerixPref.getProdPlanAlert()) {
            if (!wellerixPref.getOePlanAlarmTime().equalsIgnoreCase("")) {
                String planingDays = wellerixPref.getOePlanAlarm();
                if (planingDays.equalsIgnoreCase("")) {
                    selectPlanningDialog();
                } else {
                    super.onBackPressed();
                }
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public String getLoggerTag() {
        return null;
    }

    @Override
    public void onClick(View v) {
        // Every day and the single weekdays are kept mutually exclusive: choosing every day hides
        // all weekday marks, and choosing any weekday hides the every-day mark.
        switch (v.getId()) {
            case R.id.ll_planning_time:

                getTimePicker();
                break;
            case R.id.rl_every_day:
                // Every day can only be turned on here, not off; tapping it while shown does
                // nothing and saves nothing, so it is cleared only by picking a weekday.
                if (every_day_check.getVisibility() == View.INVISIBLE) {
                    every_day_check.setVisibility(View.VISIBLE);
                    every_mon_check.setVisibility(View.INVISIBLE);
                    every_tue_check.setVisibility(View.INVISIBLE);
                    every_wed_check.setVisibility(View.INVISIBLE);
                    every_thu_check.setVisibility(View.INVISIBLE);
                    every_fri_check.setVisibility(View.INVISIBLE);
                    every_sat_check.setVisibility(View.INVISIBLE);
                    every_sun_check.setVisibility(View.INVISIBLE);
                    saveDataAlert();
                }
                break;
            case R.id.rl_every_mon:
                // Weekday rows toggle their own mark and always save; for example, tapping Mon
                // then Wed stores mon and wed true with day false.
                if (every_mon_check.getVisibility() == View.INVISIBLE) {
                    every_mon_check.setVisibility(View.VISIBLE);
                    every_day_check.setVisibility(View.INVISIBLE);
                } else {
                    every_mon_check.setVisibility(View.INVISIBLE);
                }
                saveDataAlert();
                break;
            case R.id.rl_every_tue:
                if (every_tue_check.getVisibility() == View.INVISIBLE) {
                    every_day_check.setVisibility(View.INVISIBLE);
                    every_tue_check.setVisibility(View.VISIBLE);
                } else {
                    every_tue_check.setVisibility(View.INVISIBLE);
                }
                saveDataAlert();
                break;
            case R.id.rl_every_wed:
                if (every_wed_check.getVisibility() == View.INVISIBLE) {
                    every_day_check.setVisibility(View.INVISIBLE);
                    every_wed_check.setVisibility(View.VISIBLE);
                } else {
                    every_wed_check.setVisibility(View.INVISIBLE);
                }
                saveDataAlert();
                break;
            case R.id.rl_every_thu:
                if (every_thu_check.getVisibility() == View.INVISIBLE) {
                    every_day_check.setVisibility(View.INVISIBLE);
                    every_thu_check.setVisibility(View.VISIBLE);
                } else {
                    every_thu_check.setVisibility(View.INVISIBLE);
                }
                saveDataAlert();
                break;
            case R.id.rl_every_fri:
                if (every_fri_check.getVisibility() == View.INVISIBLE) {
                    every_day_check.setVisibility(View.INVISIBLE);
                    every_fri_check.setVisibility(View.VISIBLE);
                } else {
                    every_fri_check.setVisibility(View.INVISIBLE);
                }
                saveDataAlert();
                break;
            case R.id.rl_every_sat:
                if (every_sat_check.getVisibility() == View.INVISIBLE) {
                    every_day_check.setVisibility(View.INVISIBLE);
                    every_sat_check.setVisibility(View.VISIBLE);
                } else {
                    every_sat_check.setVisibility(View.INVISIBLE);
                }
                saveDataAlert();
                break;
            case R.id.rl_every_sun:
                if (every_sun_check.getVisibility() == View.INVISIBLE) {
                    every_day_check.setVisibility(View.INVISIBLE);
                    every_sun_check.setVisibility(View.VISIBLE);
                } else {
                    every_sun_check.setVisibility(View.INVISIBLE);
                }
                saveDataAlert();
                break;
        }
    }

    private void getTimePicker() {
        Calendar cal = Calendar.getInstance();
        // The picker opens on the current time and shows a 12-hour clock, because is24HourView is
        // passed as false.
        final int mDefaultHour = cal.get(Calendar.HOUR_OF_DAY);
        final int mDefaultMinute = cal.get(Calendar.MINUTE);
        TimePickerDialog mTimePicker = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                // Converts the 24-hour pick to the label format without padding the hour: 0:30
                // gives "12:30 AM", 12:00 gives "12:00 PM", and 21:05 gives "9:05 PM".
                int hourOfDay = selectedHour;
                String am_pm = "";
                String min = "" + selectedMinute;
                if (selectedMinute < 10)
                    min = "0" + selectedMinute;
                if (hourOfDay == 0) {
                    hourOfDay += 12;
                    am_pm = "AM";
                } else if (hourOfDay == 12)
                    am_pm = "PM";
                else if (hourOfDay > 12) {
                    hourOfDay -= 12;
                    am_pm = "PM";
                } else
                    am_pm = "AM";

                String time = hourOfDay + ":" + min + " " + am_pm;
                tv_current_hour.setText(time);
                // The label text is what gets stored, and onCreate shows it back unchanged, so
                // this format is the one the screen displays later.
                wellerixPref.setOePlanAlarmTime(time);
                // The alarm gets the raw 24-hour values, not the converted label hour.
                startAlarm(true, true, selectedHour, selectedMinute);
                // Saves the day choice as well; with nothing checked, the stored days stay as they
                // were.
                saveDataAlert();
            }
        }, mDefaultHour, mDefaultMinute, false);
        mTimePicker.show();
    }

    /**
     * Schedules the broadcast for the next occurrence of hour:minute, and with isRepeat it then
     * fires once every AlarmManager.INTERVAL_DAY.
     */
    private void startAlarm(boolean isNotification, boolean isRepeat, int hour, int minute) {
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Calendar alarmStartTime = Calendar.getInstance();
        Calendar now = (Calendar) alarmStartTime.clone();

        // Only hour and minute are changed, so seconds stay from now; a time already past today
        // is moved to the same time tomorrow.
        alarmStartTime.set(Calendar.HOUR_OF_DAY, hour);
        alarmStartTime.set(Calendar.MINUTE, minute);
        // Example: at 10:00 a pick of 9:30 has already passed, so the first alarm is 9:30
        // tomorrow; a pick of 10:30 fires today.
        if (alarmStartTime.before(now)) {
            alarmStartTime.add(Calendar.DAY_OF_MONTH, 1);
        }

        Intent alarmIntent = new Intent(ProdPlanAlertActivity.this, AlarmNotificationReceiver.class);
        PendingIntent pendingIntent = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Request code 0 and the same intent each time give an equal PendingIntent, so
            // AlarmManager replaces the earlier alarm rather than adding a second one.
            pendingIntent = PendingIntent.getBroadcast(ProdPlanAlertActivity.this, 0, alarmIntent, PendingIntent.FLAG_MUTABLE);
        } else {
            pendingIntent = PendingIntent.getBroadcast(ProdPlanAlertActivity.this, 0, alarmIntent, 0);
        }
        if (!isRepeat) {
            alarmManager.set(AlarmManager.RTC_WAKEUP, SystemClock.elapsedRealtime() + 3000, pendingIntent);
        } else {
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, alarmStartTime.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
        }
    }

    /**
     * Sets the hour and minute on the caller's Calendar itself, keeping its date and seconds, then
     * labels it with the "h:mm a" pattern. For example, 21:05 gives "9:05 PM" in an English
     * locale, and the result is recorded through addNotification.
     */
    public void onAnotherTimeSet(Calendar mTime, int hourOfDay, int minute) {
        mTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
        mTime.set(Calendar.MINUTE, minute);
        SimpleDateFormat sdf = new SimpleDateFormat("h:mm a");

        String interval = sdf.format(mTime.getTime());
        addNotification(mTime.getTime(), interval);
    }

    public Notification addNotification(Date date, String pickDateTime) {

        // Marks the notification dirty, with task id "-1" and sound name "flute", hands it to
        // Notification.Companion.addNotification, and also keeps it in notifications before
        // returning it.
        Notification notification = new Notification();
        notification.setDirty(true);
        notification.setTask_id("-1");
        notification.setTrigger_date(date);
        notification.setIntervalName(pickDateTime);
        notification.setSound_name("flute");
        Notification.Companion.addNotification(notification);
        notifications.add(notification);
        return notification;
    }

    private void getJsonAlert(String planData) {

        try {
            // An empty or malformed string, or any of the eight keys missing, throws before any
            // mark is changed and is caught below, leaving the marks as the layout set them.
            JSONObject jsonObject = new JSONObject(planData);
            boolean mon = jsonObject.getBoolean("mon");
            boolean tue = jsonObject.getBoolean("tue");
            boolean wed = jsonObject.getBoolean("wed");
            boolean thu = jsonObject.getBoolean("thu");
            boolean fri = jsonObject.getBoolean("fri");
            boolean sat = jsonObject.getBoolean("sat");
            boolean sun = jsonObject.getBoolean("sun");
            boolean day = jsonObject.getBoolean("day");

            // When day is true the weekday flags are ignored, and marks are only ever set VISIBLE
            // here, never hidden.
            if (day) {
                every_day_check.setVisibility(View.VISIBLE);
            } else {
                if (mon)
                    every_mon_check.setVisibility(View.VISIBLE);
                if (tue)
                    every_tue_check.setVisibility(View.VISIBLE);
                if (wed)
                    every_wed_check.setVisibility(View.VISIBLE);
                if (thu)
                    every_thu_check.setVisibility(View.VISIBLE);
                if (fri)
                    every_fri_check.setVisibility(View.VISIBLE);
                if (sat)
                    every_sat_check.setVisibility(View.VISIBLE);
                if (sun)
                    every_sun_check.setVisibility(View.VISIBLE);
            }

        } catch (Exception e) {
            // Only the message is logged, and the screen keeps working with whatever marks are
            // already shown.
            Log.e("Tag", e.getMessage());
        }
    }

    private void saveDataAlert() {
        // All eight keys are written every time; for example, with only Friday checked the object
        // has fri true and day plus the other six weekdays false.
        JSONObject jsonObject = new JSONObject();
        // save ends true when at least one mark is visible; the day branch runs first, so its
        // false cannot undo a later weekday's true.
        boolean save = false;
        try {
            if (every_day_check.getVisibility() == View.VISIBLE) {
                jsonObject.put("day", true);
                save = true;
            } else {
                jsonObject.put("day", false);
                save = false;
            }
            if (every_mon_check.getVisibility() == View.VISIBLE) {
                jsonObject.put("mon", true);
                save = true;
            } else {
                jsonObject.put("mon", false);
            }
            if (every_tue_check.getVisibility() == View.VISIBLE) {
                jsonObject.put("tue", true);
                save = true;
            } else {
                jsonObject.put("tue", false);
            }
            if (every_wed_check.getVisibility() == View.VISIBLE) {
                jsonObject.put("wed", true);
                save = true;
            } else {
                jsonObject.put("wed", false);
            }
            if (every_thu_check.getVisibility() == View.VISIBLE) {
                jsonObject.put("thu", true);
                save = true;
            } else {
                jsonObject.put("thu", false);
            }
            if (every_fri_check.getVisibility() == View.VISIBLE) {
                jsonObject.put("fri", true);
                save = true;
            } else {
                jsonObject.put("fri", false);
            }
            if (every_sat_check.getVisibility() == View.VISIBLE) {
                jsonObject.put("sat", true);
                save = true;

            } else {
                jsonObject.put("sat", false);
            }
            if (every_sun_check.getVisibility() == View.VISIBLE) {
                jsonObject.put("sun", true);
                save = true;
            } else {
                jsonObject.put("sun", false);
            }

        } catch (Exception e) {
            Log.e("Tag", e.getMessage());
        }
        // With no mark visible the previously stored JSON is kept, so clearing the last weekday
        // does not clear the stored days.
        if (save) {
            wellerixPref.setOePlanAlarm(jsonObject.toString());
        }
    }
}
