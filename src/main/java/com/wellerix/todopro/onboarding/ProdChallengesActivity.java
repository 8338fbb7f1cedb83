/*
 * Runs an onboarding step with four rating sliders whose whole-number answers are saved through
 * WellerixPref as organizing, prioritizing, remembering and finishing scores. animaciones() chains
 * fade-ins so that the title, the subtitle, each label and its slider appear one after another.
 * Four flags record which sliders the user has moved, and once all four are set a twinkling hand
 * appears. Tapping or swiping the hand, or swiping up on the background, hides the questions,
 * slides iv_2 with move_animation and then opens FamProdActivity for a result. A RESULT_OK from
 * that screen replays the fade-in chain from the start.
 */
package com.wellerix.todopro.onboarding;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.wellerix.todopro.R;
import com.wellerix.todopro.util.WellerixPref;
import com.wellerix.todopro.util.OnSwipeTouchListener;
import com.jaygoo.widget.OnRangeChangedListener;
import com.jaygoo.widget.RangeSeekBar;

public class ProdChallengesActivity extends AppCompatActivity {

    /**
     * iv_hand stays hidden until all four sliders are answered, and its visibility then doubles as
     * the gate that lets upScreen() run.
     */
    private ImageView iv_2,iv_hand;
    private TextView tv_title,tv_subtitle,tv_answers_allow_exper, tv_organizing, tv_priorizing, tv_label_remembering, tv_label_finishing;
    private RangeSeekBar sb_range_1, sb_range_2, sb_range_3, sb_range_4;
    private Animation moveAnimation;
    /**
     * The ma_ fields are reloaded as new instances on every animaciones() call, so each run builds
     * its own listener chain.
     */
    Animation ma_organizing, ma_range_1, ma_range_2, ma_priorizing ,ma_remembering ,ma_range_3, ma_finishing, ma_range_4, ma_thanks;
    Animation ma_subtitle, ma_sb_range_2, ma_iv2, ma_title, ma_backg, ma_hand;
    Animation moveAnimation2;
    /**
     * One flag per slider, set on that slider's first change and never cleared in this class. All
     * four being true is the condition for showing the hand, both in each slider listener and at
     * the end of the fade chain. They are plain fields and are not saved in the instance state
     * bundle.
     */
    private boolean sb1 = false, sb2 = false, sb3 = false,sb4 = false;
    private WellerixPref wellerixPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        wellerixPref = new WellerixPref(this);

        setContentView(R.layout.sliders_act);

        iv_hand = findViewById(R.id.iv_hand);
        RelativeLayout relativeLayout = findViewById(R.id.rl_background);

        iv_2 = findViewById(R.id.iv_2);
        tv_answers_allow_exper = findViewById(R.id.tv_answers_allow_exper);
        sb_range_1 = findViewById(R.id.sb_range_1);
        // The "0" pattern shows the indicator as a whole number with no decimals, to match the
        // rounded int that is stored.
        sb_range_1.setIndicatorTextDecimalFormat("0");

        sb_range_2 = findViewById(R.id.sb_range_2);
        sb_range_2.setIndicatorTextDecimalFormat("0");

        sb_range_3 = findViewById(R.id.sb_range_3);
        sb_range_3.setIndicatorTextDecimalFormat("0");

        sb_range_4 = findViewById(R.id.sb_range_4);
        sb_range_4.setIndicatorTextDecimalFormat("0");

        tv_title = findViewById(R.id.tv_title);
        tv_subtitle = findViewById(R.id.tv_subtitle);
        tv_organizing = findViewById(R.id.tv_organizing);
        tv_priorizing = findViewById(R.id.tv_priorizing);
        tv_label_remembering = findViewById(R.id.tv_label_remembering);
        tv_label_finishing = findViewById(R.id.tv_label_finishing);

        // Every question view starts invisible so that animaciones() can reveal them in order.
        // Each chain step calls setVisibility(VISIBLE) before starting its fade, so the view does
        // not stay hidden once the fade ends.
        tv_title.setVisibility(View.INVISIBLE);
        tv_subtitle.setVisibility(View.INVISIBLE);
        tv_organizing.setVisibility(View.INVISIBLE);
        tv_priorizing.setVisibility(View.INVISIBLE);
        tv_label_remembering.setVisibility(View.INVISIBLE);
        tv_label_finishing.setVisibility(View.INVISIBLE);
        sb_range_1.setVisibility(View.INVISIBLE);
        sb_range_2.setVisibility(View.INVISIBLE);
        sb_range_3.setVisibility(View.INVISIBLE);
        sb_range_4.setVisibility(View.INVISIBLE);

        // The chain only begins on a later frame, so the slider listeners attached below are in
        // place before any slider is shown and can be touched.
        animaciones();

        // Loaded here rather than in animaciones(), so the same instance serves every call to
        // endAnimation().
        moveAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.move_animation);

        // All four slider listeners follow the same pattern. Each stores the rounded left-thumb
        // value, marks its own flag, restores full opacity, then shows the hand if every slider
        // has now been answered. The right value and isFromUser are ignored, so any change event
        // counts as an answer.
        sb_range_1.setOnRangeChangedListener(new OnRangeChangedListener() {

            @Override
            public void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser) {
                // The left thumb value is rounded to the nearest whole number (halves to even,
                // like the indicator) before it is stored, so 3.7 becomes 4.
                int value = (int)Math.rint(leftValue);
                Log.e("Tag",""+value);
                wellerixPref.setOrganizing(value);

                sb1 = true;

                sb_range_1.setAlpha(1);

                // This check runs on every change, so once all four are answered each further drag
                // reloads and restarts the twinkle animation on the hand.
                if(sb1 && sb2 && sb3 && sb4) {
                    // The hint text is removed with GONE rather than INVISIBLE, so it frees its
                    // layout space, and nothing in this class makes it visible again.
                    tv_answers_allow_exper.setVisibility(View.GONE);
                    iv_hand.setVisibility(View.VISIBLE);
                    Animation startAnimation = AnimationUtils.loadAnimation(ProdChallengesActivity.this, R.anim.twinkle);
                    iv_hand.startAnimation(startAnimation);
                }
            }

            @Override
            public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {

            }

            @Override
            public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {

            }
        });

        sb_range_2.setOnRangeChangedListener(new OnRangeChangedListener() {
            @Override
            public void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser) {

                // As with the first slider, halves round to even: a left value of 2.5 stores 2,
                // and 3.5 stores 4.
                int value = (int)Math.rint(leftValue);
                Log.e("Tag",""+value);
                wellerixPref.setPrioritizing(value);

                sb2 = true;
                sb_range_2.setAlpha(1);

                if(sb1 && sb2 && sb3 && sb4) {
                    tv_answers_allow_exper.setVisibility(View.GONE);
                    iv_hand.setVisibility(View.VISIBLE);
                    Animation startAnimation = AnimationUtils.loadAnimation(ProdChallengesActivity.this, R.anim.twinkle);
                    iv_hand.startAnimation(startAnimation);
                }
            }

            @Override
            public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {

            }

            @Override
            public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {

            }
        });

        sb_range_3.setOnRangeChangedListener(new OnRangeChangedListener() {

            @Override
            public void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser) {
                int value = (int)Math.rint(leftValue);
                Log.e("Tag",""+value);
                wellerixPref.setRemembering(value);

                sb3 = true;
                sb_range_3.setAlpha(1);

                if(sb1 && sb2 && sb3 && sb4) {
                    tv_answers_allow_exper.setVisibility(View.GONE);
                    iv_hand.setVisibility(View.VISIBLE);
                    Animation startAnimation = AnimationUtils.loadAnimation(ProdChallengesActivity.this, R.anim.twinkle);
                    iv_hand.startAnimation(startAnimation);
                }
            }

            @Override
            public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {

            }

            @Override
            public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {

            }
        });

        sb_range_4.setOnRangeChangedListener(new OnRangeChangedListener() {
            @Override
            public void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser) {

                int value = (int)Math.rint(leftValue);
                Log.e("Tag",""+value);
                wellerixPref.setFinishing(value);

                sb4 = true;
                sb_range_4.setAlpha(1);

                if(sb1 && sb2 && sb3 && sb4) {
                    tv_answers_allow_exper.setVisibility(View.GONE);
                    iv_hand.setVisibility(View.VISIBLE);
                    Animation startAnimation = AnimationUtils.loadAnimation(ProdChallengesActivity.this, R.anim.twinkle);
                    iv_hand.startAnimation(startAnimation);
                }
            }

            @Override
            public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {

            }

            @Override
            public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {

            }
        });

        iv_hand = findViewById(R.id.iv_hand);

        // Three routes lead to upScreen(): a click on the hand, a tap or upward swipe on the hand
        // through OnSwipeTouchListener, and an upward swipe on the background. upScreen() hides
        // the hand first thing, so whichever route fires second does nothing.
        iv_hand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                upScreen();
            }
        });

        iv_hand.setOnTouchListener(new OnSwipeTouchListener(ProdChallengesActivity.this) {
            @Override
            public void onClick() {
                super.onClick();
                upScreen();
            }
            @Override
            public void onSwipeUp() {
                super.onSwipeUp();
                upScreen();
            }
        });

        // The background swipe also only acts once the hand is visible, because upScreen() checks
        // that before doing anything.
        relativeLayout.setOnTouchListener(new OnSwipeTouchListener(ProdChallengesActivity.this) {
            @Override
            public void onSwipeUp() {
                super.onSwipeUp();
                upScreen();
            }
        });

    }

    /**
     * Leaves the screen only while the hand is showing, which means all four answers were given.
     * Hiding the hand before anything else makes repeated taps or swipes during the exit a no-op.
     * hideText() then clears the questions after about half a second, while endAnimation() moves
     * iv_2, and the end of that move opens the next screen.
     */
    private void upScreen() {

        if(iv_hand.getVisibility() == View.VISIBLE) {
            iv_hand.setVisibility(View.INVISIBLE);

            hideText();
            endAnimation();
        }
    }

    /**
     * Request code 1 is the value onActivityResult() checks. Changing one without the other stops
     * the replay when the user returns.
     */
    private void nextScreen() {

        Intent intent = new Intent(this, FamProdActivity.class);
        startActivityForResult(intent ,1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only RESULT_OK replays the intro. A canceled result just logs and leaves the question
        // views hidden, as the exit left them.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                executaScreen();
            }
            if (resultCode == Activity.RESULT_CANCELED) {

                Log.i("Tag","cancel");
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Resets every question view and the hand to invisible, then reruns animaciones(). The flags
     * are still true, so animaciones() also plays move_animation_down on iv_2 and the chain ends
     * by showing the hand again. The user does not have to give the answers again.
     */
    private void executaScreen() {

        tv_title.setVisibility(View.INVISIBLE);
        tv_subtitle.setVisibility(View.INVISIBLE);
        tv_organizing.setVisibility(View.INVISIBLE);
        tv_priorizing.setVisibility(View.INVISIBLE);
        tv_label_remembering.setVisibility(View.INVISIBLE);
        tv_label_finishing.setVisibility(View.INVISIBLE);
        sb_range_1.setVisibility(View.INVISIBLE);
        sb_range_2.setVisibility(View.INVISIBLE);
        sb_range_3.setVisibility(View.INVISIBLE);
        sb_range_4.setVisibility(View.INVISIBLE);
        iv_hand.setVisibility(View.INVISIBLE);

        animaciones();
    }

    /**
     * Back is reported to the caller as RESULT_OK, with the intent that started this activity,
     * instead of the default canceled result.
     */
    @Override
    public void onBackPressed() {
        setResult(Activity.RESULT_OK, getIntent());
        finish();
        Log.i("tag","backpressed");
    }

    /**
     * Loads fresh Animation instances each time so that listeners from an earlier run are not
     * reused, then starts the title fade. A listener on each fade makes the next view visible and
     * starts its fade when the current one ends. The order is title, subtitle, organizing label,
     * slider 1, prioritizing label, slider 2, remembering label, slider 3, finishing label, slider
     * 4. Attaching the listeners after startAnimation() works because the animation only starts on
     * a later frame.
     */
    private void animaciones() {

        ma_title = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in_animation);

        ma_subtitle = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in_animation);

        ma_organizing = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in_animation);

        ma_range_1 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in_animation);

        ma_range_2 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in_animation);

        ma_thanks = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in_animation);

        ma_sb_range_2 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in_animation);

        ma_priorizing = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in_animation);

        ma_remembering = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in_animation);

        ma_range_3 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in_animation);

        ma_finishing = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in_animation);

        ma_range_4 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in_animation);

        ma_hand = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in_animation);

        ma_backg = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in_animation);

        ma_iv2 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in_animation);

        moveAnimation2 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.move_animation_down);

        tv_title.startAnimation(ma_title);

        // On the first run all flags are false and this block is skipped. It plays only on a
        // replay after all four answers were given, running move_animation_down on iv_2, and its
        // listener only logs.
        if(sb1 && sb2 && sb3 && sb4) {

            iv_2.startAnimation(moveAnimation2);
            moveAnimation2.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                    Log.i("Tag","");
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                    Log.i("Tag","");
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    Log.i("Tag","");

                }
            });
        }

        // onAnimationStart shows the title as its fade begins, since onCreate or executaScreen()
        // left it invisible.
        ma_title.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                tv_title.setVisibility(View.VISIBLE);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                Log.i("Tag","");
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
                Log.i("Tag","");

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                Log.i("Tag","");
            }

            @Override
            public void onAnimationEnd(Animation animation) {

                tv_organizing.setVisibility(View.VISIBLE);
                tv_organizing.startAnimation(ma_organizing);
            }
        });

        ma_organizing.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                Log.i("Tag","");
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                Log.i("Tag","");
            }

            @Override
            public void onAnimationEnd(Animation animation) {

                sb_range_1.setVisibility(View.VISIBLE);
                sb_range_1.startAnimation(ma_range_1);
            }
        });

        ma_range_1.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                Log.i("Tag","");
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                Log.i("Tag","");
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                tv_priorizing.setVisibility(View.VISIBLE);
                tv_priorizing.startAnimation(ma_priorizing);
            }
        });

        ma_priorizing.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                Log.i("Tag","");
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                Log.i("Tag","");
            }

            @Override
            public void onAnimationEnd(Animation animation) {

                sb_range_2.setVisibility(View.VISIBLE);
                sb_range_2.startAnimation(ma_range_2);

            }
        });

        ma_range_2.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                Log.i("Tag","");

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                Log.i("Tag","");
            }

            @Override
            public void onAnimationEnd(Animation animation) {

                tv_label_remembering.setVisibility(View.VISIBLE);
                tv_label_remembering.startAnimation(ma_remembering);
            }
        });

        ma_remembering.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                Log.i("Tag","");
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                Log.i("Tag","");
            }

            @Override
            public void onAnimationEnd(Animation animation) {

                sb_range_3.setVisibility(View.VISIBLE);
                sb_range_3.startAnimation(ma_range_3);

            }
        });

        ma_range_3.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                Log.i("Tag","");
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                Log.i("Tag","");
            }

            @Override
            public void onAnimationEnd(Animation animation) {

                tv_label_finishing.setVisibility(View.VISIBLE);
                tv_label_finishing.startAnimation(ma_finishing);
            }
        });

        ma_finishing.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                Log.i("Tag","");
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                Log.i("Tag","");
            }

            @Override
            public void onAnimationEnd(Animation animation) {

                sb_range_4.setVisibility(View.VISIBLE);
                sb_range_4.startAnimation(ma_range_4);
            }
        });

        ma_range_4.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                Log.i("Tag","");
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                Log.i("Tag","");
            }

            @Override
            public void onAnimationEnd(Animation animation) {

                // At the end of the chain the hand appears at once if every slider was already
                // answered, which is the case on a replay. On the first run it waits for the
                // slider listeners instead.
                if(sb1 && sb2 && sb3 && sb4) {
                    tv_answers_allow_exper.setVisibility(View.GONE);
                    iv_hand.setVisibility(View.VISIBLE);
                    Animation startAnimation = AnimationUtils.loadAnimation(ProdChallengesActivity.this, R.anim.twinkle);
                    iv_hand.startAnimation(startAnimation);
                }
            }
        });
    }

    /**
     * Starts the move on iv_2, and onAnimationEnd calls nextScreen(), so the next activity opens
     * only once the move has finished. Each call replaces the listener on the shared moveAnimation
     * instance.
     */
    private void endAnimation() {

        iv_2.startAnimation(moveAnimation);
        moveAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                Log.i("Tag","");
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                Log.i("Tag","");

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                nextScreen();
            }
        });
    }

    private void hideText() {

        // A 2000 ms timer that ticks every 500 ms. CountDownTimer calls onTick right at start with
        // just under 2000 ms left, and the 1900 check skips that tick. The views are therefore
        // hidden on the tick near 1500 ms, about half a second after upScreen(). Later ticks near
        // 1000 and 500 ms hide them again with no further effect.
        new CountDownTimer(2000, 500) {

            public void onTick(long millisUntilFinished) {
                // hide everything once the first tick has passed
                if(millisUntilFinished <= 1900) {
                    // The timer is created on the UI thread and calls back there, so runOnUiThread
                    // runs this body at once rather than posting it.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            tv_title.setVisibility(View.INVISIBLE);
                            tv_subtitle.setVisibility(View.INVISIBLE);
                            tv_organizing.setVisibility(View.INVISIBLE);
                            tv_priorizing.setVisibility(View.INVISIBLE);
                            tv_label_remembering.setVisibility(View.INVISIBLE);
                            tv_label_finishing.setVisibility(View.INVISIBLE);
                            sb_range_1.setVisibility(View.INVISIBLE);
                            sb_range_2.setVisibility(View.INVISIBLE);
                            sb_range_3.setVisibility(View.INVISIBLE);
                            sb_range_4.setVisibility(View.INVISIBLE);
                            // upScreen() had already hidden the hand. iv_2 is left out, so its
                            // move animation stays on screen until nextScreen() runs.
                            iv_hand.setVisibility(View.INVISIBLE);
                        }
                    });
                }
            }

            // Nothing happens at the end of the two seconds, because endAnimation() opens the next
            // screen instead.
            public void onFinish() {
                Log.i("Tag","Finish");
            }
        }.start();
    }
}
