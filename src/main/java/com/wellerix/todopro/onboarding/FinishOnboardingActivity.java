/*
 * Runs the last onboarding screen. It fades in a title and two subtitles one after another, shows
 * a rating dialog, and saves the current time as the first-launch time in the "apprater"
 * preferences. A hand tap or swipe, a swipe up on the background, or the dialog's remind or
 * no-thanks button leads to upScreen. upScreen hides the texts and dialog and slides iv_2. When
 * that slide ends, finishOnboarding clears the task and opens MainActivity. Tapping either arrow
 * instead finishes with RESULT_OK for the caller.
 */
package com.wellerix.todopro.onboarding;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.wellerix.todopro.R;
import com.wellerix.todopro.ui.lists.MainActivity;
import com.wellerix.todopro.util.WellerixPref;
import com.wellerix.todopro.util.OnSwipeTouchListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Views and animations are fields so that the listeners set up in onCreate and the later helper
 * methods can reach them after onCreate returns.
 */
public class FinishOnboardingActivity extends AppCompatActivity {

    private TextView tv_title, tv_subtitle, tv_subtitle2;
    Animation ma_title, ma_subtitle, ma_end;
    Animation moveAnimation2;
    private Animation moveAnimation;
    private ImageView iv_2;
    private ImageView iv_hand;
    private TextView tv_dialog_title;
    Button rate;
    Button noThanks;
    Button remind;
    LinearLayout dialog;

    /**
     * These are static, so each onCreate replaces the values left by an earlier instance. The
     * click listeners use whichever editor was set last.
     */
    static SharedPreferences prefs;
    static SharedPreferences.Editor editor;
    static Long date_firstLaunch;
    private WellerixPref wellerixPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wellerixPref = new WellerixPref(FinishOnboardingActivity.this);
        setContentView(R.layout.welcome_end);

        iv_2 = findViewById(R.id.iv_2);
        RelativeLayout rl_arrow_up = findViewById(R.id.rl_arrow_up);
        tv_title = findViewById(R.id.tv_title);
        tv_subtitle = findViewById(R.id.tv_subtitle);
        tv_subtitle2 = findViewById(R.id.tv_subtitle2);
        tv_dialog_title = findViewById(R.id.tv_dialog_title);
        rate = findViewById(R.id.rate);
        remind = findViewById(R.id.remind);
        noThanks = findViewById(R.id.no_thanks);
        dialog = findViewById(R.id.dialog);
        ImageView iv_arrow_up = findViewById(R.id.iv_arrow_up);
        RelativeLayout rl_background = findViewById(R.id.rl_background);
        String APP_TITLE = getString(R.string.app_name);
        String APP_PNAME = getPackageName();
        tv_dialog_title.setText(getString(R.string.rate) + " " + APP_TITLE);
        // Mode 0 is Context.MODE_PRIVATE. Each time this screen is created it overwrites
        // "date_firstlaunch" with the current time, and commit writes it synchronously before the
        // dialog appears.
        prefs = getSharedPreferences("apprater", 0);
        editor = prefs.edit();
        date_firstLaunch = System.currentTimeMillis();
        editor.putLong("date_firstlaunch", date_firstLaunch);
        editor.commit();
        dialog.setVisibility(View.VISIBLE);

        // Rate only opens the store page. It does not call upScreen, so the dialog and texts stay
        // on screen after the user comes back.
        rate.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + APP_PNAME)));
                } catch (ActivityNotFoundException e) {
                    // If no installed app handles the market URI, the tap is only logged and the
                    // screen stays as it is.
                    Log.i("Tag", "No activity to open the store page");
                }
            }
        });

        remind.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Stores now plus 86,400,000 ms, which is one day ahead. For example, a tap at
                // 1,000,000,000,000 saves 1,000,086,400,000.
                editor.putLong("date_firstlaunch", System.currentTimeMillis() + 86400000L);
                editor.commit();
                upScreen();
            }
        });

        noThanks.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // After onCreate the editor is always set. With a null editor the tap would do
                // nothing, including skipping upScreen.
                if (editor != null) {

                    editor.putBoolean("dontshowagain", true);
                    editor.commit();
                    upScreen();

                }
            }
        });

        rl_arrow_up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Returns the intent that started this activity as the result data. This exit
                // skips the slide animation and the launch of MainActivity.
                Intent returnIntent = getIntent();
                setResult(Activity.RESULT_OK, returnIntent);
                finish();

            }
        });

        iv_hand = findViewById(R.id.iv_hand);
        Animation twinkle = AnimationUtils.loadAnimation(FinishOnboardingActivity.this, R.anim.twinkle);
        // The twinkle animation draws attention to the hand until upScreen hides it.
        iv_hand.startAnimation(twinkle);

        iv_hand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                upScreen();
            }
        });

        // The view also has a click listener, but tap and swipe handling here come through the
        // OnSwipeTouchListener overrides. Each of them ends in upScreen.
        iv_hand.setOnTouchListener(new OnSwipeTouchListener(FinishOnboardingActivity.this) {
            public void onClick() {
                super.onClick();
                upScreen();
            }

            public void onSwipeUp() {
                super.onSwipeUp();
                upScreen();
            }
        });

        // Only a swipe up on the background advances; taps on it are ignored.
        rl_background.setOnTouchListener(new OnSwipeTouchListener(FinishOnboardingActivity.this) {
            public void onSwipeUp() {
                super.onSwipeUp();
                upScreen();
            }
        });


        iv_arrow_up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent returnIntent = getIntent();
                setResult(Activity.RESULT_OK, returnIntent);
                finish();

            }
        });

        // The texts start hidden so that the animation chain can reveal them one at a time.
        tv_title.setVisibility(View.INVISIBLE);
        tv_subtitle.setVisibility(View.INVISIBLE);
        tv_subtitle2.setVisibility(View.INVISIBLE);
        // Loaded here and started later by endAnimation. Its end callback triggers
        // finishOnboarding.
        moveAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.move_animation);

        animaciones();


    }

    /**
     * Hides the dialog and hand at once, while hideText hides the texts after a delay.
     * endAnimation is then started right away, so the texts disappear while iv_2 is moving.
     */
    private void upScreen() {
        hideText();
        iv_hand.setVisibility(View.INVISIBLE);
        dialog.setVisibility(View.INVISIBLE);
        endAnimation();
    }

    /**
     * finishAffinity closes this activity and the ones below it in the same task. MainActivity is
     * then started with request code 1 and becomes the only screen left.
     */
    private void finishOnboarding() {
        finishAffinity();
        startActivityForResult(new Intent(FinishOnboardingActivity.this, MainActivity.class),1);
    }

    /**
     * The back key is consumed and only logged, so this screen can't be left by pressing back. The
     * exits are the arrows and the upScreen path.
     */
    @Override
    public void onBackPressed() {
        Log.i("Tag", "onBackPressed");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Builds a chain of three fade-ins. The title's start makes it visible, and the title's end
     * starts the subtitle. The subtitle's end starts the second subtitle, and the last end only
     * logs.
     */
    private void animaciones() {

        ma_title = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in_animation);
        ma_subtitle = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in_animation);
        ma_end = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in_animation);

        moveAnimation2 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.move_animation_down);

        tv_title.startAnimation(ma_title);

        // The listener is attached after startAnimation but still gets onAnimationStart, because
        // the animation only begins when the view next draws.
        ma_title.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                tv_title.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

                Log.i("Tag", "setAnimationListener");

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                // The subtitle is made visible before its fade starts, so it is hidden up to this
                // point and then fades in.
                tv_subtitle.setVisibility(View.VISIBLE);
                tv_subtitle.startAnimation(ma_subtitle);

            }

        });

        ma_subtitle.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                Log.i("Tag", "setAnimationListener");
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                Log.i("Tag", "setAnimationListener");
            }

            @Override
            public void onAnimationEnd(Animation animation) {

                tv_subtitle2.setVisibility(View.VISIBLE);
                tv_subtitle2.startAnimation(ma_end);

            }

        });

        ma_end.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                Log.i("Tag", "setAnimationListener");
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                Log.i("Tag", "setAnimationListener");
            }

            @Override
            public void onAnimationEnd(Animation animation) {

                Log.i("Tag", "setAnimationListener");

            }

        });

    }


    /**
     * The listener is attached after the start call, which works for the same reason as in
     * animaciones. Calling this again restarts the slide and replaces the listener.
     */
    private void endAnimation() {

        iv_2.startAnimation(moveAnimation);

        moveAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                Log.i("Tag", "onAnimationStart");
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                Log.i("Tag", "onAnimationRepeat");
            }

            @Override
            public void onAnimationEnd(Animation animation) {

                finishOnboarding();

            }

        });

    }

    /**
     * The first tick arrives at start with close to 2000 ms left, above the 1900 ms limit. Hiding
     * therefore begins on the next tick, about 500 ms later, and each later tick repeats the same
     * hides.
     */
    private void hideText() {
        // Runs for 2 seconds, ticking every 500 ms; texts are hidden once 1900 ms or less remain
        new CountDownTimer(2000, 500) {

            public void onTick(long millisUntilFinished) {
                if (millisUntilFinished <= 1900) {

                    runOnUiThread(new Runnable() {

                        public void run() {
                            tv_title.setVisibility(View.INVISIBLE);
                            tv_subtitle.setVisibility(View.INVISIBLE);
                            tv_subtitle2.setVisibility(View.INVISIBLE);
                            iv_hand.setVisibility(View.INVISIBLE);
                        }
                    });
                }
            }

            public void onFinish() {
                Log.i("Tag", "onFinish");
            }
        }.start();
    }

    /**
     * Reads the plan-alarm JSON from WellerixPref and turns it into day codes. If "day" is true
     * the result is only "0". Otherwise it is "1" to "7" for each selected day from Monday to
     * Sunday, in that order. All eight keys must be present, because getBoolean throws when one is
     * missing and the catch then logs the error.
     */
    private void getJsonAlert() {
        try {

            List<String> list = new ArrayList<String>();
            JSONObject planAlarm = new JSONObject(wellerixPref.getOePlanAlarm());

            boolean presetMonday = planAlarm.getBoolean("mon");
            boolean presetTuesday = planAlarm.getBoolean("tue");
            boolean presetWednesday = planAlarm.getBoolean("wed");
            boolean presetThursday = planAlarm.getBoolean("thu");
            boolean presetFriday = planAlarm.getBoolean("fri");
            boolean presetSaturday = planAlarm.getBoolean("sat");
            boolean presetSunday = planAlarm.getBoolean("sun");
            boolean presetEveryDay = planAlarm.getBoolean("day");

            // Example: with day false, mon true, fri true and the rest false, the list is
            // ["1","5"] and "1" is logged.
            if (presetEveryDay) {

                list.add("0");

            } else {
                if (presetMonday) {

                    list.add("1");

                }
                if (presetTuesday) {

                    list.add("2");

                }
                if (presetWednesday) {

                    list.add("3");

                }
                if (presetThursday) {

                    list.add("4");

                }
                if (presetFriday) {

                    list.add("5");

                }
                if (presetSaturday) {

                    list.add("6");

                }
                if (presetSunday) {

                    list.add("7");

                }
            }

            // If "day" is false and no weekday is true, the array is empty. Index 0 then throws,
            // and the catch below logs the error.
            String[] simpleArray = new String[list.size()];
            list.toArray(simpleArray);
            Log.i("Tag", simpleArray[0]);

        } catch (Exception e) {

            Log.e("Tag", e.getMessage());

        }

    }

}
