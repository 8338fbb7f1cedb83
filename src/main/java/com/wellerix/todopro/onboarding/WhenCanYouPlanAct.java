/*
 * Runs an onboarding step that asks when the user plans their day, then hands off to a task-adding
 * screen. On creation the title, subtitle and five choice buttons fade in one after another
 * through chained animation listeners. Picking one of the first four choices collapses the list to
 * that button, tints the time and date boxes, and stores the current time and date as defaults,
 * which the time and date pickers can then overwrite in the preference wrapper. Tapping or swiping
 * the hand, or choosing the last option, starts the background server chain while the screen hides
 * its contents, slides an image and opens the next activity. A successful return from that
 * activity resets this screen and replays the intro.
 */
package com.wellerix.todopro.onboarding;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AppCompatActivity;

import com.wellerix.todopro.R;
import com.wellerix.todopro.TodoApp;
import com.wellerix.todopro.data.remote.TodoConnectionException;
import com.wellerix.todopro.data.remote.WebService;
import com.wellerix.todopro.util.WellerixPref;
import com.wellerix.todopro.util.OnSwipeTouchListener;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Onboarding screen that asks when the user plans their day. The choice is stored in wellerixPref as
 * a code from 1 to 5, together with a plan time and due date. Leaving the screen first runs a
 * login task, then a metadata upload task.
 */
public class WhenCanYouPlanAct extends AppCompatActivity {


    /**
     * Holds the due date chosen in the date picker. It starts at the creation time, seeds the
     * picker each time the picker opens, and is what updateLabel formats, so a reopened picker
     * shows the last chosen day.
     */
    final Calendar myCalendar = Calendar.getInstance();

    private RelativeLayout rl_background;
    private ImageView iv_2;
    private TextView tv_title;
    private TextView tv_subtitle;
    Button bt_after_wake;
    Button bt_when_begin_work;
    Button bt_when_end_work;
    Button bt_before_sleep;
    Button bt_no_thanks;

    private RelativeLayout rl_hour;
    private RelativeLayout rl_date;
    private TextView tv_hour;
    private TextView tv_date;
    private TextView tv_dueDate;
    private ImageView iv_hand;
    private TextView tv_message;

    private Animation moveAnimation;
    private TextView tv_answers_allow_exper;
    private TextView tv_answers_allow_exper2;
    private static final String CERO = "0";

    private WellerixPref wellerixPref;

    /**
     * Set only by the first four choice buttons. animaciones checks it, so the move_animation_down
     * slide of iv_2 runs only when the intro is replayed after one of those choices, and not on
     * the first run from onCreate.
     */
    private boolean animationExe = false;

    //Hora
    public final Calendar c = Calendar.getInstance();

    private ProgressDialog progressDialog;

    /**
     * One fade-in instance per step of the intro chain, because each instance carries its own
     * listener that reveals and animates the next view.
     */
    Animation ma_title;
    Animation ma_subtitle;
    Animation ma_when_begin_work;
    Animation ma_before_sleep;
    Animation ma_no_thanks;
    Animation ma_when_end_work;
    Animation ma_bt_end;
    Animation ma_hand;
    Animation moveAnimation2;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The preference wrapper is created before any handler is attached, because every handler
        // below reads or writes the answers through it.
        wellerixPref = new WellerixPref(this);
        setContentView(R.layout.when_canyouplan);

        RelativeLayout rl_arrow_up = (RelativeLayout) findViewById(R.id.rl_arrow_up);

        rl_background = (RelativeLayout) findViewById(R.id.rl_background);
        iv_2 = (ImageView) findViewById(R.id.iv_2);
        tv_title = (TextView) findViewById(R.id.tv_title);
        ImageView iv_arrow_up = (ImageView) findViewById(R.id.iv_arrow_up);
        tv_subtitle = (TextView) findViewById(R.id.tv_subtitle);
        tv_dueDate = (TextView) findViewById(R.id.tv_dueDate);
        rl_hour = (RelativeLayout) findViewById(R.id.rl_hour);
        rl_date = (RelativeLayout) findViewById(R.id.rl_date);
        tv_hour = (TextView) findViewById(R.id.tv_hour);
        tv_date = (TextView) findViewById(R.id.tv_date);
        tv_answers_allow_exper = (TextView) findViewById(R.id.tv_answers_allow_exper);
        tv_answers_allow_exper2 = (TextView) findViewById(R.id.tv_answers_allow_exper2);
        tv_message = (TextView) findViewById(R.id.tv_message);
        iv_hand = (ImageView) findViewById(R.id.iv_hand);

        bt_after_wake = (Button) findViewById(R.id.bt_after_wake);
        bt_when_begin_work = (Button) findViewById(R.id.bt_when_begin_work);
        bt_when_end_work = (Button) findViewById(R.id.bt_when_end_work);
        bt_before_sleep = (Button) findViewById(R.id.bt_before_sleep);
        bt_no_thanks = (Button) findViewById(R.id.bt_no_thanks);


        // Hidden at start so the fade-in chain in animaciones can reveal them one at a time.
        // INVISIBLE keeps their layout space, so the buttons do not shift as each one appears.
        tv_title.setVisibility(View.INVISIBLE);
        tv_subtitle.setVisibility(View.INVISIBLE);
        bt_after_wake.setVisibility(View.INVISIBLE);
        bt_when_begin_work.setVisibility(View.INVISIBLE);
        bt_when_end_work.setVisibility(View.INVISIBLE);
        bt_before_sleep.setVisibility(View.INVISIBLE);
        bt_no_thanks.setVisibility(View.INVISIBLE);

        // The time box opens a picker whose theme depends on the stored plan code.
        rl_hour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shownTimePicker();
            }
        });


        // Each of the four plan buttons stores its code, collapses the list to itself through
        // showButtonSelected, and marks that a choice was made, for a later replay of the intro.
        bt_after_wake.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wellerixPref.setWhenPlan(1);
                showButtonSelected(1);
                animationExe = true;
            }
        });

        bt_when_begin_work.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wellerixPref.setWhenPlan(2);
                showButtonSelected(2);
                animationExe = true;
            }
        });

        bt_when_end_work.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wellerixPref.setWhenPlan(3);
                showButtonSelected(3);
                animationExe = true;
            }
        });

        bt_before_sleep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wellerixPref.setWhenPlan(4);
                showButtonSelected(4);
                animationExe = true;
            }
        });

        // The last option stores code 5 and skips showButtonSelected, so no default time or date
        // is written here. The hand is made visible first because upScreen only proceeds while the
        // hand is visible. upScreen then hides it again, fades the text and slides iv_2, while
        // jwtloginApi starts the server calls in the background.
        bt_no_thanks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wellerixPref.setWhenPlan(5);
                iv_hand.setVisibility(View.VISIBLE);
                Animation myRotation = AnimationUtils.loadAnimation(WhenCanYouPlanAct.this, R.anim.twinkle);
                iv_hand.startAnimation(myRotation);
                jwtloginApi();
                upScreen();
            }
        });

        // Both arrow views and the back key leave the screen the same way: they return RESULT_OK
        // with the intent that launched this activity, then finish.
        rl_arrow_up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = getIntent();
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });

        iv_arrow_up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = getIntent();
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });


        // Loaded before animaciones runs. endAnimation reuses this one instance and replaces its
        // listener each time it runs.
        moveAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.move_animation);
        animaciones();
    }

    /**
     * Slides iv_2 with the move animation and opens the next screen once the slide ends. It is
     * reached only through upScreen, after the hand has been hidden.
     */
    private void endAnimation() {

        iv_2.startAnimation(moveAnimation);

        moveAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                Log.i("Tag", "");
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                Log.i("Tag", "");
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                nextScreen();
            }
        });


    }


    /**
     * Collapses the choice list to the tapped button and fills in the answer area. plan is 1 to 4.
     * Any other value changes no button or background, but still writes the default time and date
     * and shows the answer area.
     */
    private void showButtonSelected(final int plan) {

        // A single fade instance runs on the three other plan buttons. Its end listener then
        // removes those three and the last option with GONE, leaving only the chosen button. The
        // last option is removed without fading.
        Animation ma_fade = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in_animation2);
        ma_fade.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                Log.i("TAg", "");
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                Log.i("TAg", "");
            }

            @Override
            public void onAnimationEnd(Animation animation) {

                if (plan == 1) {
                    bt_when_begin_work.setVisibility(View.GONE);
                    bt_when_end_work.setVisibility(View.GONE);
                    bt_before_sleep.setVisibility(View.GONE);
                    bt_no_thanks.setVisibility(View.GONE);
                } else if (plan == 2) {
                    bt_after_wake.setVisibility(View.GONE);
                    bt_when_end_work.setVisibility(View.GONE);
                    bt_before_sleep.setVisibility(View.GONE);
                    bt_no_thanks.setVisibility(View.GONE);
                } else if (plan == 3) {
                    bt_after_wake.setVisibility(View.GONE);
                    bt_when_begin_work.setVisibility(View.GONE);
                    bt_before_sleep.setVisibility(View.GONE);
                    bt_no_thanks.setVisibility(View.GONE);
                } else if (plan == 4) {
                    bt_after_wake.setVisibility(View.GONE);
                    bt_when_begin_work.setVisibility(View.GONE);
                    bt_when_end_work.setVisibility(View.GONE);
                    bt_no_thanks.setVisibility(View.GONE);
                }
            }
        });


        if (plan == 1) {
            bt_after_wake.setVisibility(View.VISIBLE);
            bt_when_begin_work.startAnimation(ma_fade);
            bt_when_end_work.startAnimation(ma_fade);
            bt_before_sleep.startAnimation(ma_fade);
            // The time and date boxes get a background drawable for each choice. getCalendarTime
            // picks the picker theme by the same code.
            rl_hour.setBackgroundResource(R.drawable.btn_blue_wyp);
            rl_date.setBackgroundResource(R.drawable.btn_blue_wyp);
        } else if (plan == 2) {
            bt_when_begin_work.setVisibility(View.VISIBLE);
            bt_after_wake.startAnimation(ma_fade);
            bt_when_end_work.startAnimation(ma_fade);
            bt_before_sleep.startAnimation(ma_fade);
            rl_hour.setBackgroundResource(R.drawable.btn_red_wyp);
            rl_date.setBackgroundResource(R.drawable.btn_red_wyp);
        } else if (plan == 3) {
            bt_when_end_work.setVisibility(View.VISIBLE);
            bt_after_wake.startAnimation(ma_fade);
            bt_when_begin_work.startAnimation(ma_fade);
            bt_before_sleep.startAnimation(ma_fade);
            rl_hour.setBackgroundResource(R.drawable.btn_yellow_wyp);
            rl_date.setBackgroundResource(R.drawable.btn_yellow_wyp);
        } else if (plan == 4) {
            bt_before_sleep.setVisibility(View.VISIBLE);
            bt_after_wake.startAnimation(ma_fade);
            bt_when_begin_work.startAnimation(ma_fade);
            bt_when_end_work.startAnimation(ma_fade);
            rl_hour.setBackgroundResource(R.drawable.btn_blue2_wyp);
            rl_date.setBackgroundResource(R.drawable.btn_blue2_wyp);
        }

        //Load hour
        Calendar c = Calendar.getInstance();
        // Calendar.HOUR gives the 12-hour value 0 to 11, and AM_PM gives 0 for morning. So 14:05
        // reads as hour 2 with AM_PM 1 and is shown as 2:05 p.m., while 00:30 reads as hour 0 and
        // becomes 12:30 a.m. through the check below.
        int hour = c.get(Calendar.HOUR);
        int minute = c.get(Calendar.MINUTE);
        int amPm = c.get(Calendar.AM_PM);

        // Calendar.HOUR reports 12 o'clock as 0
        if (hour == 0) {
            hour = 12;
        }

        String AM_PM;
        if (amPm == 0) {
            AM_PM = "a.m.";
        } else {
            AM_PM = "p.m.";
        }


        String MIN_STRING;
        // Minutes below 10 get a leading zero, so 9 shows as 09.
        if (minute < 10) {
            MIN_STRING = "0" + minute;
        } else {
            MIN_STRING = String.valueOf(minute);
        }

        String time = "" + hour + ":" + MIN_STRING + " " + AM_PM;
        tv_hour.setText(time);
        // The preference gets the exact text shown, so the stored time has the same h:mm a.m./p.m.
        // form that onTimeSet writes later.
        wellerixPref.setPlanTime(tv_hour.getText().toString());

        //Load Date
        Date date_ = new Date();
        // The due date defaults to today, written as day, month and four-digit year separated by
        // slashes. updateLabel uses the same pattern when the user picks another day.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        String dateString = sdf.format(date_);
        tv_date.setText(dateString);
        wellerixPref.setPlanDueDate(tv_date.getText().toString());


        // Reveals the answer area: the time and date boxes, the due date label, the hand, and the
        // message, which is filled from an HTML string resource.
        rl_hour.setVisibility(View.VISIBLE);
        tv_hour.setVisibility(View.VISIBLE);
        rl_date.setVisibility(View.VISIBLE);
        tv_dueDate.setVisibility(View.VISIBLE);
        tv_date.setVisibility(View.VISIBLE);
        iv_hand.setVisibility(View.VISIBLE);
        tv_message.setVisibility(View.VISIBLE);

        Animation myRotation = AnimationUtils.loadAnimation(this, R.anim.twinkle);
        iv_hand.startAnimation(myRotation);

        String txt_excellent_help_by = getString(R.string.label_excellent_help_by);

        tv_message.setText(Html.fromHtml(txt_excellent_help_by));
        tv_answers_allow_exper.setVisibility(View.GONE);
        tv_answers_allow_exper2.setVisibility(View.GONE);

        // Tapping the hand or swiping up on it both start the login chain and advance the screen.
        // jwtloginApi runs on every trigger, while upScreen acts only on the first because it
        // hides the hand.
        iv_hand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jwtloginApi();
                upScreen();
            }
        });

        iv_hand.setOnTouchListener(new OnSwipeTouchListener(WhenCanYouPlanAct.this) {
            @Override
            public void onSwipeUp() {
                super.onSwipeUp();
                jwtloginApi();
                upScreen();
            }

            @Override
            public void onClick() {
                super.onClick();
                jwtloginApi();
                upScreen();
            }


        });

        // A swipe up anywhere on the background starts login only while the hand is visible, that
        // is, after a choice and before the screen advances. upScreen makes the same check itself.
        rl_background.setOnTouchListener(new OnSwipeTouchListener(WhenCanYouPlanAct.this) {
            @Override
            public void onSwipeUp() {
                super.onSwipeUp();
                if (iv_hand.getVisibility() == View.VISIBLE) {
                    jwtloginApi();
                }
                upScreen();
            }
        });


        // Due date picker
        final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // The picker's month is zero-based, as Calendar.MONTH is, so it is stored without
                // adjustment.
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updateLabel();
            }

        };

        tv_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens on the day held in myCalendar, which is the creation day until
                // the user picks another.
                new DatePickerDialog(WhenCanYouPlanAct.this, date, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

    }

    /**
     * Formats myCalendar with a fixed US locale and stores the shown text as the due date. This
     * overwrites the default written by showButtonSelected.
     */
    private void updateLabel() {

        String myFormat = "dd/MM/yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
        tv_date.setText(sdf.format(myCalendar.getTime()));
        wellerixPref.setPlanDueDate(tv_date.getText().toString());
    }

    /**
     * Advances the screen at most once for each time the hand is shown, because hiding the hand
     * first makes later calls do nothing. hideText then clears the other views over the next
     * ticks, while endAnimation slides iv_2 and opens the next screen when the slide ends.
     */
    private void upScreen() {
        if (iv_hand.getVisibility() == View.VISIBLE) {
            iv_hand.setVisibility(View.INVISIBLE);
            hideText();
            endAnimation();
        }
    }

    private void nextScreen() {

        // Request code 1 is the value onActivityResult checks before it replays the intro on a
        // successful return.
        Intent intent = new Intent(WhenCanYouPlanAct.this, AddTaskActivity.class);
        startActivityForResult(intent, 1);

    }

    @Override
    public void onBackPressed() {
        // Same exit as the arrow views: RESULT_OK with the launching intent, then finish.
        Intent intent = getIntent();
        setResult(Activity.RESULT_OK, intent);
        finish();
        Log.i("Tag", "");
    }

    private void shownTimePicker() {
        // The stored plan code, 1 to 5, selects the picker theme.
        getCalendarTime(wellerixPref.getWhenPlan());
    }

    /**
     * The picker starts from the hour and minute in field c, which is filled when the activity is
     * created. So the picker shows that moment, not the time currently displayed in the box.
     */
    private void getCalendarTime(int whenPlan) {
        // Get Current Time
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);
        int style;

        // Codes 1 to 4 map to their own picker theme. Code 5, or any other value, passes 0, which
        // leaves the dialog to take its theme from the activity.
        if (whenPlan == 1) {
            style = R.style.TimePickerTheme_1;
        } else if (whenPlan == 2) {
            style = R.style.TimePickerTheme_2;
        } else if (whenPlan == 3) {
            style = R.style.TimePickerTheme_3;
        } else if (whenPlan == 4) {
            style = R.style.TimePickerTheme_4;
        } else {
            style = 0;
        }

        // The final false argument asks for the 12-hour layout, in line with the a.m./p.m. text
        // written back.
        TimePickerDialog timePickerDialog = new TimePickerDialog(this, style,
                new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay,
                                          int minute) {
                        String AM_PM;
                        String MIN_STRING;

                        if (minute < 10) {
                            MIN_STRING = "0" + minute;
                        } else {
                            MIN_STRING = String.valueOf(minute);
                        }

                        // Converts the picker's 24-hour value to a 12-hour label: 0 becomes 12
                        // a.m., 12 stays 12 p.m., 13 to 23 drop by 12 as p.m., and 1 to 11 stay
                        // a.m. For example, 18:07 gives 6:07 p.m.
                        int hour = hourOfDay;
                        if (hour == 0) {
                            hour += 12;
                            AM_PM = "a.m.";
                        } else if (hour == 12) {
                            AM_PM = "p.m.";
                        } else if (hour > 12) {
                            hour -= 12;
                            AM_PM = "p.m.";
                        } else {
                            AM_PM = "a.m.";
                        }

                        String formattedTime = hour + ":" + MIN_STRING + " " + AM_PM;
                        tv_hour.setText(formattedTime);
                        // Stores the shown text, so the uploaded plan time is the same string the
                        // user sees.
                        wellerixPref.setPlanTime(tv_hour.getText().toString());
                    }
                }, hour, minute, false);


        timePickerDialog.show();
    }

    /**
     * Builds and starts the intro. The title fades in first, and each fade's end listener makes
     * the next view visible and starts its fade. Called from onCreate and again from executaScreen
     * on a replay.
     */
    private void animaciones() {

        ma_title = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in_animation);
        ma_subtitle = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in_animation);

        ma_when_begin_work = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in_animation);
        ma_before_sleep = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in_animation);
        ma_no_thanks = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in_animation);
        ma_when_end_work = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in_animation);
        ma_bt_end = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in_animation);

        ma_hand = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in_animation);


        moveAnimation2 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.move_animation_down);


        tv_title.startAnimation(ma_title);

        if (animationExe) {
            iv_2.startAnimation(moveAnimation2);

            moveAnimation2.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    Log.i("Tag", "");
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                    Log.i("Tag", "");
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    Log.i("Tag", "");
                }
            });
        }


        // On start the title is made visible, since it was hidden before. On end the subtitle
        // takes over the chain.
        ma_title.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                tv_title.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                Log.i("Tag", "");
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                tv_subtitle.setVisibility(View.VISIBLE);
                tv_subtitle.startAnimation(ma_subtitle);
            }
        });

        ma_subtitle.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                Log.i("Tag", "");
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                Log.i("Tag", "");
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The animation names do not follow the buttons: ma_when_begin_work fades in
                // bt_after_wake, and each later animation belongs to the button started in the
                // previous listener.
                bt_after_wake.setVisibility(View.VISIBLE);
                bt_after_wake.startAnimation(ma_when_begin_work);
            }
        });

        ma_when_begin_work.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                Log.i("Tag", "");
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                Log.i("Tag", "");
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                bt_when_begin_work.setVisibility(View.VISIBLE);
                bt_when_begin_work.startAnimation(ma_when_end_work);
            }
        });

        ma_when_end_work.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                Log.i("Tag", "");
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                Log.i("Tag", "");
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                bt_when_end_work.setVisibility(View.VISIBLE);
                bt_when_end_work.startAnimation(ma_before_sleep);
            }
        });

        ma_before_sleep.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                Log.i("Tag", "");
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                Log.i("Tag", "");
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                bt_before_sleep.setVisibility(View.VISIBLE);
                bt_before_sleep.startAnimation(ma_no_thanks);
            }
        });


        ma_no_thanks.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                Log.i("Tag", "");
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                Log.i("Tag", "");
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // bt_no_thanks comes last. ma_bt_end has no listener, so the chain stops here and
                // the buttons wait for a choice.
                bt_no_thanks.setVisibility(View.VISIBLE);
                bt_no_thanks.startAnimation(ma_bt_end);
            }
        });

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only the next screen's request code is handled. RESULT_OK resets and replays this
        // screen, while a cancel only logs and leaves the views as they were.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                executaScreen();

            }
            if (resultCode == Activity.RESULT_CANCELED) {
                Log.i("Tag", "");
            }
        }


        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Returns the views to their starting state before replaying the intro. The plan buttons
     * become INVISIBLE again, replacing the GONE set by showButtonSelected, so the chain can show
     * each one. The answer area is removed with GONE until a new choice is made.
     */
    private void executaScreen() {
        tv_title.setVisibility(View.INVISIBLE);
        tv_subtitle.setVisibility(View.INVISIBLE);
        bt_after_wake.setVisibility(View.INVISIBLE);
        bt_when_begin_work.setVisibility(View.INVISIBLE);
        bt_when_end_work.setVisibility(View.INVISIBLE);
        bt_before_sleep.setVisibility(View.INVISIBLE);
        bt_no_thanks.setVisibility(View.INVISIBLE);

        rl_hour.setVisibility(View.GONE);
        tv_hour.setVisibility(View.GONE);
        rl_date.setVisibility(View.GONE);
        tv_dueDate.setVisibility(View.GONE);
        tv_date.setVisibility(View.GONE);
        iv_hand.setVisibility(View.GONE);
        tv_message.setVisibility(View.GONE);


        animaciones();
    }

    /**
     * Clears the screen with a 2000 ms timer that ticks every 500 ms. The first tick arrives with
     * about 2000 ms left and fails the 1900 check, so the views are hidden on the next tick, about
     * half a second in, and again on later ticks.
     */
    private void hideText() {


        new CountDownTimer(2000, 500) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (millisUntilFinished <= 1900) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            tv_message.setVisibility(View.INVISIBLE);
                            tv_title.setVisibility(View.INVISIBLE);
                            tv_subtitle.setVisibility(View.INVISIBLE);
                            bt_after_wake.setVisibility(View.INVISIBLE);
                            bt_when_begin_work.setVisibility(View.INVISIBLE);
                            bt_when_end_work.setVisibility(View.INVISIBLE);
                            bt_before_sleep.setVisibility(View.INVISIBLE);
                            bt_no_thanks.setVisibility(View.INVISIBLE);
                            rl_hour.setVisibility(View.INVISIBLE);
                            rl_date.setVisibility(View.INVISIBLE);
                            tv_dueDate.setVisibility(View.INVISIBLE);
                            iv_hand.setVisibility(View.INVISIBLE);
                        }
                    });
                }
            }

            @Override
            public void onFinish() {
                Log.i("Tag", "");
            }
        }.start();


    }

    /**
     * login API
     */

    private void jwtloginApi() {

        // An AsyncTask instance can run only once, so each call creates a new one.
        jwtLogin userRegisterTask_ = new jwtLogin();
        userRegisterTask_.execute((Void) null);

    }

    /**
     * Fetches a session token for the stored username off the main thread, then hands over to the
     * metadata upload when done.
     */
    public class jwtLogin extends AsyncTask<Void, Void, String> {
        private int errorNumber = 0;
        private String errorMessage = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {

            try {
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(TodoApp.getContext());
//                email or username
                final String mUser = preferences.getString("TDOUsername", "");
                String sessionToken = WebService.getInstance().jwtLogin_fun(mUser, true);

                return sessionToken;
            } catch (TodoConnectionException e) {
                e.printStackTrace();
                errorNumber = e.errorCode;
                errorMessage = e.errorMessage;

                return "";
            }


        }

        @Override
        protected void onPostExecute(final String sessionToken) {
            super.onPostExecute(sessionToken);

            // Runs on the main thread. The token, which is empty after a failure, is saved with
            // commit before the upload task is created, so the upload can read it. The upload
            // starts whether or not login succeeded.
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(TodoApp.getContext()).edit();
            editor.putString("TDOSessionTokenOnboarding", sessionToken);
            editor.commit();

            callMetadatafunction userRegisterTask_ = new callMetadatafunction();
            userRegisterTask_.execute((Void) null);

        }
    }

    /**
     * metadataFunction API
     */

    public class callMetadatafunction extends AsyncTask<Void, Void, Boolean> {
        private int errorNumber = 0;
        private String errorMessage = null;


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Sends every stored onboarding answer in a single call.
         */
        @Override
        protected Boolean doInBackground(Void... params) {

            try {

                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(TodoApp.getContext());
                String sessionToken = "";
                // After a social login the task sends the token stored under TDOSocialToken.
                // Otherwise it sends the token that jwtLogin just saved.
                if (wellerixPref.getSocialLogin()) {
                    sessionToken = preferences.getString("TDOSocialToken", "");
                } else {
                    sessionToken = preferences.getString("TDOSessionTokenOnboarding", "");
                }


                int organizing = wellerixPref.getOrganizing();
                int prioritizing = wellerixPref.getPrioritizing();
                int remembering = wellerixPref.getRemembering();
                int finishing = wellerixPref.getFinishing();
                int prodFam = wellerixPref.getProdFam();
                int whenPlan = wellerixPref.getWhenPlan();
                String planDueDate = wellerixPref.getPlanDueDate();
                String planTime = wellerixPref.getPlanTime();


                // Each int answer is sent as its decimal text, so a whenPlan of 3 is sent as 3.
                // Plan time and due date are already strings in their displayed formats.
                String valueOrganizing = organizing + "";
                String valuePrioritizing = prioritizing + "";
                String valueRemembering = remembering + "";
                String valueFinishing = finishing + "";
                String valueProdFam = prodFam + "";

                String valueWhenPlan = whenPlan + "";

                WebService.getInstance().metadataFunction(valueOrganizing, valuePrioritizing, valueRemembering, valueFinishing, valueProdFam, valueWhenPlan, planTime, planDueDate, sessionToken, true);

                return true;

            } catch (TodoConnectionException e) {
                errorNumber = e.errorCode;
                errorMessage = e.errorMessage;
                return false;
            }
        }

        @Override
        protected void onPostExecute(final Boolean success) {

            // On success the register flag in the preference wrapper is set to false. On failure a
            // dialog titled Error is shown over this activity.
            if (success) {
                wellerixPref.setRegister(false);

            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(WhenCanYouPlanAct.this);
                builder.setTitle("Error");
                AlertDialog dialog = builder.create();
                dialog.show();

            }

        }

        @Override
        protected void onCancelled() {

        }
    }


}
