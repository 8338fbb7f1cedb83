/*
 * Runs an animated intro screen for a premium plan: the title fades in, then eight rows one after
 * another, then the subtitle, then four more rows, each step started from the end callback of the
 * previous animation. A tap or upward swipe on the hand image, or an upward swipe on the
 * background, calls upScreen, which breaks the reveal chain by clearing its listeners, hides the
 * text on a short timer and slides iv_2 with moveAnimation. When that slide ends,
 * PremiumPlanActivity opens for a result. An OK result replays the whole reveal with animationExe
 * now true, so iv_2 also plays the downward move and the hand comes back. The arrow views and Back
 * each finish this screen with RESULT_OK.
 */
package com.wellerix.todopro.onboarding;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.wellerix.todopro.R;
import com.wellerix.todopro.util.OnSwipeTouchListener;

/**
 * Holds every revealed view and its fade animation as a field, because the chained listeners and
 * upScreen must reach them from outside the method that creates them.
 */
public class PremiumPlanInitialActivity extends AppCompatActivity {

    private TextView tv_title,tv_subtitle;
    /**
     * The eight rl_line rows are revealed between the title and the subtitle, and the four rline
     * rows after the subtitle.
     */
    private RelativeLayout rl_line1,rl_line2,rl_line3,rl_line4,rl_line5,rl_line6,rl_line7,rl_line8,rline1,rline2,rline3,rline4;
    /**
     * One fade animation per revealed view, plus moveAnimation2 for iv_2. animaciones builds new
     * instances on every call.
     */
    Animation ma_title,ma_subtitle,ma_line1,ma_line2,ma_line3,ma_line4,ma_line5,ma_line6,ma_line7,ma_line8,moveAnimation2,mline1,mline2,mline3,mline4;
    private ImageView iv_hand;
    private Animation moveAnimation;
    private ImageView iv_2;
    /**
     * False until the first upScreen call and never reset in this class. Once it is true, every
     * later animaciones run also slides iv_2 with moveAnimation2 and shows the twinkling hand
     * again.
     */
    private boolean animationExe = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.premiumplan_act);

        iv_2 = findViewById(R.id.iv_2);
        RelativeLayout rlArrowUp = findViewById(R.id.rl_arrow_up);
        tv_title = findViewById(R.id.tv_title);
        String html = getString(R.string.label_premium_plan_title);
        tv_title.setText(Html.fromHtml(html));
        tv_subtitle = findViewById(R.id.tv_subtitle);
        String html2 = getString(R.string.label_premium_plan_subtitle);
        tv_subtitle.setText(Html.fromHtml(html2));
        RelativeLayout rlBackground = findViewById(R.id.rl_background);
        iv_hand = findViewById(R.id.iv_hand);
        ImageView ivArrowUp = findViewById(R.id.iv_arrow_up);
        rl_line1 = findViewById(R.id.rl_line1);
        rl_line2 = findViewById(R.id.rl_line2);
        rl_line3 = findViewById(R.id.rl_line3);
        rl_line4 = findViewById(R.id.rl_line4);
        rl_line5 = findViewById(R.id.rl_line5);
        rl_line6 = findViewById(R.id.rl_line6);
        rl_line7 = findViewById(R.id.rl_line7);
        rl_line8 = findViewById(R.id.rl_line8);
        rline1 = findViewById(R.id.rline1);
        rline2 = findViewById(R.id.rline2);
        rline3 = findViewById(R.id.rline3);
        rline4 = findViewById(R.id.rline4);
        iv_hand = (ImageView) findViewById(R.id.iv_hand);
        // The hand twinkles from the moment the screen opens, as the visible cue to tap or swipe.
        Animation myanimation = AnimationUtils.loadAnimation(this, R.anim.twinkle);
        iv_hand.startAnimation(myanimation);
        // A plain tap on the hand leads to upScreen.
        iv_hand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                upScreen();
            }
        });

        // The swipe listener's own onClick and onSwipeUp also call upScreen. Whichever of these
        // handlers fires reaches the same exit path.
        iv_hand.setOnTouchListener(new OnSwipeTouchListener(PremiumPlanInitialActivity.this){
            public void onClick(){
                super.onClick();
                upScreen();
            }
            public void onSwipeUp() {
                super.onSwipeUp();
                upScreen();
            }
        });

        // The background reacts only to an upward swipe. Taps on it do nothing.
        rlBackground.setOnTouchListener(new OnSwipeTouchListener(PremiumPlanInitialActivity.this) {
            public void onSwipeUp() {
                super.onSwipeUp();
                upScreen();
            }
        });

        // Closes at once with RESULT_OK, returning the intent that launched this screen as the
        // result data. This skips both the exit slide and PremiumPlanActivity.
        rlArrowUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = getIntent();
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        ivArrowUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = getIntent();
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        // Every revealed view starts hidden so that the fade chain can show each one in turn.
        // Without this, all the text would appear at once before its fade ran.
        tv_title.setVisibility(View.INVISIBLE);
        tv_subtitle.setVisibility(View.INVISIBLE);
        rl_line1.setVisibility(View.INVISIBLE);
        rl_line2.setVisibility(View.INVISIBLE);
        rl_line3.setVisibility(View.INVISIBLE);
        rl_line4.setVisibility(View.INVISIBLE);
        rl_line5.setVisibility(View.INVISIBLE);
        rl_line6.setVisibility(View.INVISIBLE);
        rl_line7.setVisibility(View.INVISIBLE);
        rl_line8.setVisibility(View.INVISIBLE);

        rline1.setVisibility(View.INVISIBLE);
        rline2.setVisibility(View.INVISIBLE);
        rline3.setVisibility(View.INVISIBLE);
        rline4.setVisibility(View.INVISIBLE);

        // Loaded once here and reused by every endAnimation call, unlike the fades, which are
        // rebuilt on each animaciones call.
        moveAnimation = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.move_animation);

        animaciones();
    }

    /**
     * Builds a fresh animation for each view on every call. A replay from executaScreen therefore
     * gets new instances with working listeners, replacing the ones that upScreen cleared.
     */
    private void animaciones() {
        ma_title = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.fade_in_animation);
        ma_subtitle = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.fade_in_animation);
        ma_line1 = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.fade_in_animation);
        ma_line2 = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.fade_in_animation);
        ma_line3 = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.fade_in_animation);
        ma_line4 = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.fade_in_animation);
        ma_line5 = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.fade_in_animation);
        ma_line6 = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.fade_in_animation);
        ma_line7 = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.fade_in_animation);
        ma_line8 = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.fade_in_animation);

        mline1 = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.fade_in_animation);
        mline2 = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.fade_in_animation);
        mline3 = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.fade_in_animation);
        mline4 = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.fade_in_animation);

        moveAnimation2 = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.move_animation_down);

        // The listeners below are attached after this start call and still get their callbacks,
        // because the animation only begins on a later frame, after this method has returned on
        // the UI thread.
        tv_title.startAnimation(ma_title);

        // Only true on a replay after upScreen, where iv_2 moves back down and the hand, hidden by
        // upScreen, is shown and twinkling again.
        if(animationExe){
            iv_2.startAnimation(moveAnimation2);
            iv_hand.setVisibility(View.VISIBLE);
            Animation twinkle = AnimationUtils.loadAnimation(this, R.anim.twinkle);
            iv_hand.startAnimation(twinkle);
            // This listener only logs, so nothing waits for iv_2 to finish moving down.
            moveAnimation2.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    Log.i("Tag","");
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    Log.i("Tag","");
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                    Log.i("Tag","");
                }
            });
        }


        // Reveal order: title, rl_line1 to rl_line8, subtitle, then rline1 to rline4. Each end
        // callback makes the next view visible and starts that view's fade.
        ma_title.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The title becomes visible only at the start of its fade, because it was hidden
                // beforehand.
                tv_title.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                rl_line1.setVisibility(View.VISIBLE);
                rl_line1.startAnimation(ma_line1);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                Log.i("Tag","");
            }
        });

        // The subtitle's end callback starts the second group of rows.
        ma_subtitle.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                Log.i("Tag","");
            }
            @Override
            public void onAnimationEnd(Animation animation) {

                rline1.setVisibility(View.VISIBLE);
                rline1.startAnimation(mline1);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                Log.i("Tag","");
            }
        });

        ma_line1.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                Log.i("Tag","");
            }

            @Override
            public void onAnimationEnd(Animation animation) {

                rl_line2.setVisibility(View.VISIBLE);
                rl_line2.startAnimation(ma_line2);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                Log.i("Tag","");
            }
        });

        ma_line2.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                Log.i("Tag","");
            }

            @Override
            public void onAnimationEnd(Animation animation) {

                rl_line3.setVisibility(View.VISIBLE);
                rl_line3.startAnimation(ma_line3);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                Log.i("Tag","");
            }
        });
        ma_line3.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                Log.i("Tag","");
            }

            @Override
            public void onAnimationEnd(Animation animation) {

                rl_line4.setVisibility(View.VISIBLE);
                rl_line4.startAnimation(ma_line4);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                Log.i("Tag","");
            }
        });

        ma_line4.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                Log.i("Tag","");
            }

            @Override
            public void onAnimationEnd(Animation animation) {

                rl_line5.setVisibility(View.VISIBLE);
                rl_line5.startAnimation(ma_line5);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                Log.i("Tag","");
            }
        });
        ma_line5.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                Log.i("Tag","");
            }

            @Override
            public void onAnimationEnd(Animation animation) {

                rl_line6.setVisibility(View.VISIBLE);
                rl_line6.startAnimation(ma_line6);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                Log.i("Tag","");
            }
        });

        ma_line6.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                Log.i("Tag","");
            }

            @Override
            public void onAnimationEnd(Animation animation) {

                rl_line7.setVisibility(View.VISIBLE);
                rl_line7.startAnimation(ma_line7);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                Log.i("Tag","");
            }
        });
        ma_line7.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                Log.i("Tag","");
            }

            @Override
            public void onAnimationEnd(Animation animation) {

                rl_line8.setVisibility(View.VISIBLE);
                rl_line8.startAnimation(ma_line8);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                Log.i("Tag","");
            }
        });

        // This is the bridge from the first group of rows to the subtitle. Changing this target
        // changes where the subtitle sits in the sequence.
        ma_line8.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                Log.i("Tag","");
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                tv_subtitle.setVisibility(View.VISIBLE);
                tv_subtitle.startAnimation(ma_subtitle);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                Log.i("Tag","");
            }
        });

        mline1.setAnimationListener(new Animation.AnimationListener() {
            @Override public void onAnimationStart(Animation anim) {  }
            @Override public void onAnimationRepeat(Animation anim) {  }
            @Override public void onAnimationEnd(Animation anim)
            {
                // From here on the rows use setAnimation instead of startAnimation. The animation
                // is attached to the view and begins when the now-visible view is next drawn.
                rline2.setVisibility(View.VISIBLE);
                rline2.setAnimation(mline2);
            }
        });

        mline2.setAnimationListener(new Animation.AnimationListener() {
            @Override public void onAnimationStart(Animation anim) {  }
            @Override public void onAnimationRepeat(Animation anim) {  }
            @Override public void onAnimationEnd(Animation anim)
            {
                rline3.setVisibility(View.VISIBLE);
                rline3.setAnimation(mline3);
            }
        });

        mline3.setAnimationListener(new Animation.AnimationListener() {
            @Override public void onAnimationStart(Animation anim) {  }
            @Override public void onAnimationRepeat(Animation anim) {  }
            @Override public void onAnimationEnd(Animation anim)
            {
                rline4.setVisibility(View.VISIBLE);
                rline4.setAnimation(mline4);
            }
        });

        // The last step of the chain. Its empty end callback stops the sequence.
        mline4.setAnimationListener(new Animation.AnimationListener() {
            @Override public void onAnimationStart(Animation anim) {  }
            @Override public void onAnimationRepeat(Animation anim) {  }
            @Override public void onAnimationEnd(Animation anim) {  }
        });
    }

    /**
     * Sets animationExe first so that any later replay includes the downward slide. It then hides
     * the hand, cuts the reveal chain, starts the delayed hiding and starts the exit slide. A
     * repeated call repeats all of these, restarting moveAnimation on iv_2.
     */
    private void upScreen(){
        animationExe = true;
        iv_hand.setVisibility(View.INVISIBLE);
        // With the listeners cleared, a fade that is already running still finishes but no longer
        // reveals the next view. Without this, rows could keep appearing after the timer has
        // hidden them. All fourteen fields are non-null here, because onCreate runs animaciones
        // before any touch can arrive.
        for (Animation a : new Animation[]{ma_title, ma_subtitle, ma_line1, ma_line2, ma_line3, ma_line4,
                ma_line5, ma_line6, ma_line7, ma_line8, mline1, mline2, mline3, mline4}) {
            a.setAnimationListener(null);
        }
        hideText();
        endAnimation();
    }

    /**
     * Request code 1 is the only code that onActivityResult acts on.
     */
    private void nextScreen() {
        Intent intent = new Intent(this, PremiumPlanActivity.class);
        startActivityForResult(intent, 1);
    }



    /**
     * Back behaves like the arrow views: it returns the launching intent with RESULT_OK instead of
     * the default cancel.
     */
    @Override
    public void onBackPressed() {

        Intent intent = getIntent();
        setResult(RESULT_OK, intent);
        finish();
        Log.i("Tag","");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // RESULT_OK from PremiumPlanActivity replays the intro. RESULT_CANCELED only logs, and any
        // other request or result code is just passed to super.
        if(requestCode == 1) {
            if(resultCode == RESULT_OK){
               executaScreen();
            }
            if (resultCode == RESULT_CANCELED) {
                Log.i("Tag","");
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Hides everything again so the replay fades each view in from invisible, as on first entry.
     * animationExe is already true here, so iv_2 slides down and the hand returns.
     */
    private void executaScreen() {
        tv_title.setVisibility(View.INVISIBLE);
        tv_subtitle.setVisibility(View.INVISIBLE);
        rl_line1.setVisibility(View.INVISIBLE);
        rl_line2.setVisibility(View.INVISIBLE);
        rl_line3.setVisibility(View.INVISIBLE);
        rl_line4.setVisibility(View.INVISIBLE);
        rl_line5.setVisibility(View.INVISIBLE);
        rl_line6.setVisibility(View.INVISIBLE);
        rl_line7.setVisibility(View.INVISIBLE);
        rl_line8.setVisibility(View.INVISIBLE);

        rline1.setVisibility(View.INVISIBLE);
        rline2.setVisibility(View.INVISIBLE);
        rline3.setVisibility(View.INVISIBLE);
        rline4.setVisibility(View.INVISIBLE);

        animaciones();
    }

    /**
     * Restarts the shared moveAnimation on iv_2. The listener attached just after the start still
     * receives the end, because the animation begins on a later frame. Each call replaces the
     * previous listener.
     */
    private void endAnimation() {
        iv_2.startAnimation(moveAnimation);
        moveAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                Log.i("Tag","");
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The end of the slide is the only path into PremiumPlanActivity.
                nextScreen();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                Log.i("Tag","");
            }
        });

    }

    // Hides the texts and the hand once the countdown has passed its first tick
    private void hideText(){
        // Runs for 2000 ms with a tick every 500 ms. The first tick comes right at the start, with
        // about 2000 ms left, and is skipped by the check below. The next tick, with about 1500 ms
        // left, hides everything, and the ticks near 1000 and 500 ms hide it again. Rows revealed
        // by a fade that was still running when upScreen was called are therefore hidden as well.
        CountDownTimer mCountDownTimer = new CountDownTimer(2000, 500) {
            public void onTick(long millisUntilFinished) {
                // The 1900 ms threshold separates the immediate first tick, which reports close to
                // the full 2000 ms, from all later ticks. This gives the text about half a second
                // before it disappears.
                if(millisUntilFinished <= 1900L )
                {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            tv_title.setVisibility(View.INVISIBLE);
                            tv_subtitle.setVisibility(View.INVISIBLE);
                            rl_line1.setVisibility(View.INVISIBLE);
                            rl_line2.setVisibility(View.INVISIBLE);
                            rl_line3.setVisibility(View.INVISIBLE);
                            rl_line4.setVisibility(View.INVISIBLE);
                            rl_line5.setVisibility(View.INVISIBLE);
                            rl_line6.setVisibility(View.INVISIBLE);
                            rl_line7.setVisibility(View.INVISIBLE);
                            rl_line8.setVisibility(View.INVISIBLE);

                            rline1.setVisibility(View.INVISIBLE);
                            rline2.setVisibility(View.INVISIBLE);
                            rline3.setVisibility(View.INVISIBLE);
                            rline4.setVisibility(View.INVISIBLE);


                            // Hidden again here in case a replay or the swipe path made the hand
                            // visible in the meantime.
                            iv_hand.setVisibility(View.INVISIBLE);
                        }
                    });
                }
            }
            // All hiding happens in onTick, so finishing only logs.
            public void onFinish() {
                Log.i("Tag","");
            }
        }.start();
    }

}
