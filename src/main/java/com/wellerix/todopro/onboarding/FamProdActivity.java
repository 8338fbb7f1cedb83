/*
 * An onboarding screen that fades in a title, a subtitle and four answer buttons one after
 * another, then stores the chosen answer as a number from 1 to 4 through setProdFam. Tapping or
 * swiping up on the hand image, or swiping up on the background, hides the content after a short
 * delay, slides an image out and opens WhenCanYouPlanAct for a result. Two flags control the
 * buttons: pressON turns true once the last button has faded in, and animationExe turns true after
 * an answer is picked. Without both in the right state, a button tap only tries to advance. When
 * the next screen returns RESULT_OK, the whole intro plays again. Back and the up arrows close the
 * screen with RESULT_OK and hand back the launching intent.
 */
package com.wellerix.todopro.onboarding;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.wellerix.todopro.R;
import com.wellerix.todopro.util.WellerixPref;
import com.wellerix.todopro.util.OnSwipeTouchListener;

public class FamProdActivity extends AppCompatActivity {

    private TextView tv_title, tv_subtitle, tv_message;
    private Button bt_not_all, bt_somewhat_fam, bt_fam, bt_very_fam;
    private ImageView iv_hand, iv_2;
    /**
     * One animation per view in the fade-in chain. moveAnimation2 slides iv_2 back down when the
     * intro is replayed.
     */
    Animation ma_title, ma_subtitle, ma_not_all, ma_bt_somewhat_fam, ma_bt_fam, ma_bt_very_fam, ma_hand, moveAnimation2;
    /**
     * animationExe is true between picking an answer and the end of the next fade-in chain.
     * pressON starts false and is set true when the last button has finished fading in. No code
     * here sets it back to false.
     */
    private boolean animationExe = false, pressON = false;
    private WellerixPref wellerixPref;

    /**
     * Slides iv_2 out; when it ends, endAnimation opens the next screen.
     */
    private Animation moveAnimation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wellerixPref = new WellerixPref(this);
        setContentView(R.layout.fam_prod);

        //Relative layouts
        RelativeLayout rl_background = (RelativeLayout)findViewById(R.id.rl_background);
        RelativeLayout rl_arrow_up = (RelativeLayout)findViewById(R.id.rl_arrow_up);

        //Image view
        iv_2 = (ImageView)findViewById(R.id.iv_2);
        iv_hand = (ImageView)findViewById(R.id.iv_hand);
        ImageView iv_arrow_up = (ImageView)findViewById(R.id.iv_arrow_up);

        //TextView
        tv_title = (TextView)findViewById(R.id.tv_title);
        tv_subtitle = (TextView)findViewById(R.id.tv_subtitle);
        tv_message = (TextView)findViewById(R.id.tv_message);

        //Buttons
        bt_not_all = (Button)findViewById(R.id.bt_not_all);
        bt_somewhat_fam = (Button)findViewById(R.id.bt_somewhat_fam);
        bt_fam = (Button)findViewById(R.id.bt_fam);
        bt_very_fam = (Button)findViewById(R.id.bt_very_fam);

        //Init invisible items
        tv_title.setVisibility(View.INVISIBLE);
        tv_subtitle.setVisibility(View.INVISIBLE);
        bt_not_all.setVisibility(View.INVISIBLE);
        bt_somewhat_fam.setVisibility(View.INVISIBLE);
        bt_fam.setVisibility(View.INVISIBLE);
        bt_very_fam.setVisibility(View.INVISIBLE);

        iv_hand = (ImageView)findViewById(R.id.iv_hand);

        // Taps and upward swipes on the hand all lead to upScreen, which acts only while the hand
        // is visible.
        iv_hand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                upScreen();
            }
        });

        iv_hand.setOnTouchListener(new OnSwipeTouchListener(this) {

            public void onClick() {
                super.onClick();

                upScreen();
            }

            public void onSwipeUp() {
                super.onSwipeUp();

                upScreen();
            }
        });

        // An upward swipe anywhere on the background also advances, with the same visibility guard
        // in upScreen.
        rl_background.setOnTouchListener(new OnSwipeTouchListener(FamProdActivity.this) {
            public void onSwipeUp() {
                super.onSwipeUp();
                upScreen();
            }

        });

        //Go back last screen arrow
        iv_arrow_up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = getIntent();
                setResult(RESULT_OK, data);
                finish();
            }
        });

        //Click relative layout arrow
        rl_arrow_up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = getIntent();
                setResult(RESULT_OK, data);
                finish();
            }
        });

        //Familiarity answers
        bt_not_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if ((animationExe) || pressON == false) {
                    upScreen();
                } else {
                    wellerixPref.setProdFam(1);
                    showButtonSelected(1);
                    animationExe = true;
                }
            }
        });

        bt_somewhat_fam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ((animationExe) || pressON == false) {
                    upScreen();
                } else {
                    wellerixPref.setProdFam(2);
                    showButtonSelected(2);
                    animationExe = true;
                }
            }
        });

        bt_fam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ((animationExe) || pressON == false) {
                    upScreen();
                } else {
                    wellerixPref.setProdFam(3);
                    showButtonSelected(3);
                    animationExe = true;
                }
            }
        });

        bt_very_fam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ((animationExe) || pressON == false) {
                    upScreen();
                } else {
                    wellerixPref.setProdFam(4);
                    showButtonSelected(4);
                    animationExe = true;
                }
            }
        });

        // Loaded once here and reused by every call to endAnimation.
        moveAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.move_animation);

        animaciones();
    }

    //Close message and buttons
    private void upScreen(){
        if (iv_hand.getVisibility() == View.VISIBLE) {
            iv_hand.setVisibility(View.INVISIBLE);

            hideText();

            endAnimation();
        }
    }

    //When the screen button is select
    private void showButtonSelected(final int plan) {

        Animation ma_dis_button = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in_animation2);

        ma_dis_button.setAnimationListener(new Animation.AnimationListener() {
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
                // When the shared animation ends, the subtitle is hidden and the three unchosen
                // buttons are set to GONE, so they take no layout space.
                tv_subtitle.setVisibility(View.INVISIBLE);

                if(plan == 1){
                    bt_somewhat_fam.setVisibility(View.GONE);
                    bt_fam.setVisibility(View.GONE);
                    bt_very_fam.setVisibility(View.GONE);
                } else if(plan == 2){
                    bt_not_all.setVisibility(View.GONE);
                    bt_fam.setVisibility(View.GONE);
                    bt_very_fam.setVisibility(View.GONE);
                } else if(plan == 3){
                    bt_not_all.setVisibility(View.GONE);
                    bt_somewhat_fam.setVisibility(View.GONE);
                    bt_very_fam.setVisibility(View.GONE);
                } else if(plan == 4){
                    bt_not_all.setVisibility(View.GONE);
                    bt_somewhat_fam.setVisibility(View.GONE);
                    bt_fam.setVisibility(View.GONE);
                }
            }
        });

        if(plan == 1){
            bt_not_all.setVisibility(View.VISIBLE);
            bt_somewhat_fam.startAnimation(ma_dis_button);
            bt_fam.startAnimation(ma_dis_button);
            bt_very_fam.startAnimation(ma_dis_button);
        } else if(plan == 2){
            bt_somewhat_fam.setVisibility(View.VISIBLE);
            bt_not_all.startAnimation(ma_dis_button);
            bt_fam.startAnimation(ma_dis_button);
            bt_very_fam.startAnimation(ma_dis_button);
        } else if(plan == 3){
            bt_fam.setVisibility(View.VISIBLE);
            bt_not_all.startAnimation(ma_dis_button);
            bt_somewhat_fam.startAnimation(ma_dis_button);
            bt_very_fam.startAnimation(ma_dis_button);
        } else if(plan == 4){
            bt_very_fam.setVisibility(View.VISIBLE);
            bt_not_all.startAnimation(ma_dis_button);
            bt_somewhat_fam.startAnimation(ma_dis_button);
            bt_fam.startAnimation(ma_dis_button);
        }

        iv_hand.setVisibility(View.VISIBLE);

        Animation animation = AnimationUtils.loadAnimation(this, R.anim.twinkle);
        iv_hand.startAnimation(animation);

        tv_message.setVisibility(View.VISIBLE);
    }

    /**
     * Request code 1 is the value onActivityResult checks before replaying the intro.
     */
    private void nextScreen(){
        Intent i = new Intent(FamProdActivity.this, WhenCanYouPlanAct.class);
        startActivityForResult(i,1);
    }

    /**
     * Back behaves like the up arrows: it returns RESULT_OK with the launching intent.
     */
    @Override
    public void onBackPressed() {
        Intent data = getIntent();
        setResult(RESULT_OK, data);
        finish();
        Log.i("Tag", "");
    }

    //Animations
    private void animaciones(){

        ma_title = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in_animation);
        ma_subtitle = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in_animation);
        ma_not_all = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in_animation);
        ma_bt_fam = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in_animation);
        ma_bt_somewhat_fam = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in_animation);
        ma_bt_very_fam = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in_animation);
        ma_hand = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in_animation);

        moveAnimation2 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.move_animation_down);

        tv_title.startAnimation(ma_title);

        // animationExe is true here only on a replay after an answer was picked, through
        // executaScreen. In that case iv_2 slides back down before the chain continues.
        if(animationExe){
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

        ma_title.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The title becomes visible when its fade starts, so it does not appear before the
                // animation begins.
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
                bt_not_all.setVisibility(View.VISIBLE);
                bt_not_all.startAnimation(ma_not_all);
            }
        });

        ma_not_all.setAnimationListener(new Animation.AnimationListener() {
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
                bt_somewhat_fam.setVisibility(View.VISIBLE);
                bt_somewhat_fam.startAnimation(ma_bt_somewhat_fam);
            }
        });

        ma_bt_somewhat_fam.setAnimationListener(new Animation.AnimationListener() {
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
                bt_fam.setVisibility(View.VISIBLE);
                bt_fam.startAnimation(ma_bt_fam);
            }
        });

        ma_bt_fam.setAnimationListener(new Animation.AnimationListener() {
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
                bt_very_fam.setVisibility(View.VISIBLE);
                bt_very_fam.startAnimation(ma_bt_very_fam);
            }
        });

        ma_bt_very_fam.setAnimationListener(new Animation.AnimationListener() {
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
                // The chain is finished: answers are now accepted, any earlier selection flag is
                // cleared and the hand is hidden until a new answer is picked.
                pressON = true;
                animationExe = false;
                iv_hand.setVisibility(View.INVISIBLE);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only RESULT_OK from the next screen replays the intro. A cancelled result just logs and
        // leaves the screen as it is.
        if (requestCode == 1)
        {
            if (resultCode == RESULT_OK)
            {
                executaScreen();
            }
            if (resultCode == RESULT_CANCELED)
            {Log.i("Tag","");

            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Resets every text and button to hidden and shows the twinkling hand, then replays the chain.
     * The hand stays visible, so upScreen can advance until the chain's end hides it.
     */
    private void executaScreen(){
        //Init invisible items
        tv_title.setVisibility(View.INVISIBLE);
        tv_subtitle.setVisibility(View.INVISIBLE);
        bt_not_all.setVisibility(View.INVISIBLE);
        bt_somewhat_fam.setVisibility(View.INVISIBLE);
        bt_fam.setVisibility(View.INVISIBLE);
        bt_very_fam.setVisibility(View.INVISIBLE);

        iv_hand.setVisibility(View.VISIBLE);

        Animation animation = AnimationUtils.loadAnimation(this, R.anim.twinkle);
        iv_hand.startAnimation(animation);

        animaciones();
    }

    //Moves the image away, then opens the next screen
    private void endAnimation() {

        // The listener is set right after the start call on the same thread, so its end callback
        // still runs and opens WhenCanYouPlanAct.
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
        // A 2000 ms timer with 500 ms ticks. The first tick fires right away with about 2000 ms
        // left and fails the 1900 check. The next tick, about 500 ms later with roughly 1500 ms
        // left, hides everything, so the text stays on screen for about half a second while iv_2
        // slides. Later ticks hide the same views again, which changes nothing.
        new CountDownTimer(2000, 500) {
            @Override
            public void onTick(long millisUntilFinished) {

                Log.e("seconds remaining: ", "" + millisUntilFinished);

                if (millisUntilFinished <= 1900) {
                    runOnUiThread(new Runnable() {
                        public void run() {

                            tv_message.setVisibility(View.INVISIBLE);
                            tv_title.setVisibility(View.INVISIBLE);
                            tv_subtitle.setVisibility(View.INVISIBLE);
                            bt_not_all.setVisibility(View.INVISIBLE);
                            bt_somewhat_fam.setVisibility(View.INVISIBLE);
                            bt_fam.setVisibility(View.INVISIBLE);
                            bt_very_fam.setVisibility(View.INVISIBLE);

                            iv_hand.setVisibility(View.INVISIBLE);
                        }
                    });
                }
            }

            @Override
            public void onFinish() {

                Log.i("Tag","");
            }

        }.start();
    }
}
