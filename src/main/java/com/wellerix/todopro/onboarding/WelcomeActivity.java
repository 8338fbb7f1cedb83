/*
 * Runs an onboarding welcome screen that fades in a logo, a personalised title, a subtitle, an
 * underlined opt-out link, a background panel and finally a blinking hand, each starting when the
 * one before it ends. Swiping up on the hand or the background, or tapping the hand, slides the
 * background away, hides the texts and, when the slide ends, opens ProdChallengesActivity. The
 * movedToNext flag makes the fade sequence replay when the user comes back. Tapping the opt-out
 * link instead starts two chained background tasks: a JWT login whose token is saved to default
 * shared preferences, then an upload of onboarding answers read from WellerixPref using that
 * token, while MainActivity replaces the activity stack.
 */
package com.wellerix.todopro.onboarding;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.wellerix.todopro.R;
import com.wellerix.todopro.TodoApp;
import com.wellerix.todopro.data.remote.TodoConnectionException;
import com.wellerix.todopro.data.remote.WebService;
import com.wellerix.todopro.ui.lists.MainActivity;
import com.wellerix.todopro.util.WellerixPref;
import com.wellerix.todopro.util.OnSwipeTouchListener;

public class WelcomeActivity extends AppCompatActivity {

    private TextView tv_title;
    private TextView tv_subtitle;
    private TextView tv_nothanks;
    /**
     * One fade-in animation per view, reloaded on every call to animaciones so a replay gets fresh
     * objects and listeners.
     */
    Animation ma_logo;
    Animation ma_title;
    Animation ma_subtitle;
    Animation ma_thanks;
    Animation ma_background;
    Animation ma_hand;
    private ImageView iv_logo;
    private ImageView iv_hand;
    private RelativeLayout rl_background;
    /**
     * Slide-away animation of the background; it is loaded and given its end listener once in
     * onCreate, and its end is what opens the next screen.
     */
    Animation moveAnimation;
    /**
     * Set by upScreen and cleared only when the background fade-in ends, so onResume replays the
     * intro only if the user left through the swipe before the sequence finished again.
     */
    boolean movedToNext;
    private WellerixPref wellerixPref;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        wellerixPref = new WellerixPref(this);

        setContentView(R.layout.welcome_act);

        // The name is concatenated with "" below, so a null name is rendered as the text null
        // rather than failing.
        String userName = wellerixPref.getUserNameWel();

        rl_background = findViewById(R.id.rl_background);
        tv_title = findViewById(R.id.tv_title);
        tv_subtitle = findViewById(R.id.tv_subtitle);
        tv_nothanks = findViewById(R.id.tv_nothanks);
        iv_logo = findViewById(R.id.iv_logo);
        iv_hand = findViewById(R.id.iv_hand);

        // Every view starts hidden; the animation chain makes each one visible just before its own
        // fade-in.
        tv_title.setVisibility(View.INVISIBLE);
        tv_subtitle.setVisibility(View.INVISIBLE);
        tv_nothanks.setVisibility(View.INVISIBLE);
        iv_logo.setVisibility(View.INVISIBLE);
        rl_background.setVisibility(View.INVISIBLE);
        iv_hand.setVisibility(View.INVISIBLE);

        // The hand responds to a tap or an upward swipe, and both lead to upScreen.
        iv_hand.setOnTouchListener(new OnSwipeTouchListener(this) {
            @Override
            public void onClick() {
                super.onClick();
                upScreen();

            }

            @Override
            public void onSwipeUp()
            {
                super.onSwipeUp();
                upScreen();
            }
        });

        // The background only reacts to an upward swipe; taps on it do nothing.
        rl_background.setOnTouchListener(new OnSwipeTouchListener(this){
            @Override
            public void onSwipeUp()
            {
                super.onSwipeUp();
                upScreen();
            }
        });

        moveAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.move_animation);

        animaciones();

        // The listener is attached here rather than in upScreen, so it is added once however often
        // the user swipes.
        moveAnimation.setAnimationListener(new Animation.AnimationListener()
        { @Override
        public void onAnimationStart(Animation animations) {Log.i("Info", "");}

            @Override
            public void onAnimationRepeat(Animation animations) {Log.i("Info", "");}

            @Override
            public void onAnimationEnd(Animation animations) { secondScreen(); }
        });

        // The stored user name is escaped and passed in as text. The string resource may hold HTML
        // markup, which Html.fromHtml renders.
        String welcomeTitle = getString(R.string.label_welcome_todocloud_0, Html.escapeHtml("" + userName));
        tv_title.setText(Html.fromHtml(welcomeTitle));

        SpannableString noThanks = new SpannableString(getString(R.string.label_welcome_todocloud_3));
        // The underline covers the whole text, from index 0 to its length.
        noThanks.setSpan(new UnderlineSpan(), 0, noThanks.length(), 0);
        tv_nothanks.setText(noThanks);
        tv_nothanks.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The login task is started before finishAffinity and keeps running on its own
                // after this activity finishes; its result chain then uploads the onboarding
                // answers.
                jwtloginApi();
                wellerixPref.setRegister(false);
                finishAffinity();
                Intent intent = new Intent(WelcomeActivity.this, MainActivity.class);
                startActivityForResult(intent, 1);
            }
        });

        iv_hand.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                upScreen();
            }
        });
    }


    @Override
    protected void onResume()
    {
        super.onResume();

        // After a swipe, hideText has made the views invisible, so returning from
        // ProdChallengesActivity would show an empty screen unless the intro is replayed.
        if (movedToNext)
        {
            animaciones();
        }
    }


    private void upScreen()
    {
        // Starting the slide alone is enough to move on: its end listener calls secondScreen.
        movedToNext = true;
        rl_background.startAnimation(moveAnimation);
        hideText();
    }

    private void hideText()
    {
        // The timer runs 2000 ms with a tick every 500 ms. Ticks with 1500 ms or less left pass
        // the check, so the views vanish from roughly half a second in, while the background is
        // sliding; later ticks only repeat the same hide.
        new CountDownTimer(2000, 500)
        {
            @Override
            public void onTick(long millisUntilFinished)
            {
                if (millisUntilFinished <= 1500)
                {
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            iv_logo.setVisibility(View.INVISIBLE);
                            tv_title.setVisibility(View.INVISIBLE);
                            tv_subtitle.setVisibility(View.INVISIBLE);
                            tv_nothanks.setVisibility(View.INVISIBLE);
                            iv_hand.setVisibility(View.INVISIBLE);
                        }
                    });
                }
            }

            @Override
            public void onFinish()
            {
                Log.i("INFO", "OnFinish");
            }
        }.start();
    }

    private void animaciones()
    {
        // Each view gets its own Animation instance, since one instance cannot play on several
        // views in sequence with different end listeners.
        ma_logo = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in_animation);
        ma_title = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in_animation);
        ma_subtitle = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in_animation);
        ma_thanks = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in_animation);
        ma_background = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in_animation);
        ma_hand = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in_animation);

        // Only the logo is started directly; every later view is started from the end callback of
        // the one before it, in the order logo, title, subtitle, opt-out link, background, hand.
        iv_logo.startAnimation(ma_logo);

        ma_logo.setAnimationListener(new Animation.AnimationListener()
        { @Override
        public void onAnimationStart(Animation animation) { iv_logo.setVisibility(View.VISIBLE); }

            @Override
            public void onAnimationRepeat(Animation animation) { Log.i("Info", ""); }

            @Override
            public void onAnimationEnd(Animation animation){tv_title.setVisibility(View.VISIBLE);tv_title.startAnimation(ma_title);}
        });

        ma_title.setAnimationListener(new Animation.AnimationListener()
        { @Override
        public void onAnimationStart(Animation animation) { Log.i("Info", ""); }

            @Override
            public void onAnimationRepeat(Animation animation) { Log.i("Info", ""); }

            @Override
            public void onAnimationEnd(Animation animation){tv_subtitle.setVisibility(View.VISIBLE);tv_subtitle.startAnimation(ma_subtitle);}
        });

        ma_subtitle.setAnimationListener(new Animation.AnimationListener()
        { @Override
        public void onAnimationStart(Animation animation) { Log.i("Info", ""); }

            @Override
            public void onAnimationRepeat(Animation animation) { Log.i("Info", ""); }

            @Override
            public void onAnimationEnd(Animation animation){tv_nothanks.setVisibility(View.VISIBLE);tv_nothanks.startAnimation(ma_thanks);}
        });

        ma_thanks.setAnimationListener(new Animation.AnimationListener()
        { @Override
        public void onAnimationStart(Animation animation) { Log.i("Info", ""); }

            @Override
            public void onAnimationRepeat(Animation animation) { Log.i("Info", ""); }

            @Override
            public void onAnimationEnd(Animation animation){rl_background.setVisibility(View.VISIBLE);rl_background.startAnimation(ma_background);}
        });

        ma_background.setAnimationListener(new Animation.AnimationListener()
        { @Override
        public void onAnimationStart(Animation animation) { Log.i("Info", ""); }

            @Override
            public void onAnimationRepeat(Animation animation) { Log.i("Info", ""); }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                // The intro is complete here, so a later onResume does not replay it unless the
                // user swipes again.
                movedToNext = false;
                iv_hand.setVisibility(View.VISIBLE);
                // The hand's twinkle is loaded with the activity as context and has no listener,
                // so nothing follows it.
                Animation fade_in = AnimationUtils.loadAnimation(WelcomeActivity.this, R.anim.twinkle);
                iv_hand.startAnimation(fade_in);
            }
        });
    }

    private void secondScreen()
    {
        // This activity is not finished, which is why onResume can be reached again when the user
        // returns.
        startActivity(new Intent(this, ProdChallengesActivity.class));
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();

        Log.i("Info", "");
    }

    @Override
    protected void onActivityResult(int arg0, int arg1, Intent arg2)
    {
        super.onActivityResult(arg0, arg1, arg2);
    }

    /**
     * Starts the login task; callMetadatafunction is launched from its onPostExecute, so the two
     * always run in that order.
     */
    private void jwtloginApi()
    {
        WelcomeActivity.jwtLogin loginAcctService = new WelcomeActivity.jwtLogin();
        loginAcctService.execute((Void)null);
    }

    public class jwtLogin extends AsyncTask<Void, Void, String>
    {
        /**
         * Filled from the caught exception on failure; this class does not read them afterwards.
         */
        private int errorNumber = 0;
        private String errorMessage = null;

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params)
        {
            try
            {
                // Reads the stored user name, falling back to an empty string when none is saved.
                android.content.SharedPreferences sharedPreferences = android.preference.PreferenceManager.getDefaultSharedPreferences(TodoApp.getContext());
                String str = sharedPreferences.getString("TDOUsername", "");

                return WebService.getInstance().jwtLogin_fun(str, true);
            }
            catch (TodoConnectionException e)
            {
                e.printStackTrace();
                errorNumber = e.errorCode;
                errorMessage = e.errorMessage;
            }
            return "";
        }

        @Override
        protected void onPostExecute(String TokenResult)
        {
            super.onPostExecute(TokenResult);

            SharedPreferences.Editor editor;
            // commit writes synchronously on the main thread, so the token is on disk before the
            // metadata task, which reads the same key, is started.
            editor = PreferenceManager.getDefaultSharedPreferences(TodoApp.getContext()).edit();
            editor.putString("TDOSessionTokenOnboarding", TokenResult);
            editor.commit();

            WelcomeActivity.callMetadatafunction MetadataService = new WelcomeActivity.callMetadatafunction();
            MetadataService.execute((Void)null);
        }
    }

    public class callMetadatafunction extends AsyncTask<Void, Void, Boolean>
    {
        private int errorNumber = 0;
        private String errorMessage = null;

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params)
        {
            String SessionToken;
            try
            {
                android.content.SharedPreferences sharedPreferences = android.preference.PreferenceManager.getDefaultSharedPreferences(TodoApp.getContext());

                // A social login uses its own stored token; otherwise the token just saved by
                // jwtLogin is used.
                if(wellerixPref.getSocialLogin()){
                    SessionToken = sharedPreferences.getString("TDOSocialToken", "");
                }else{
                    SessionToken = sharedPreferences.getString("TDOSessionTokenOnboarding", "");
                }

                int organizing= wellerixPref.getOrganizing();
                int prioritizing= wellerixPref.getPrioritizing();
                int remembering= wellerixPref.getRemembering();
                int finishing= wellerixPref.getFinishing();
                int prodFam= wellerixPref.getProdFam();
                int whenPlan= wellerixPref.getWhenPlan();
                String planDueDate = wellerixPref.getPlanDueDate();
                String planTime = wellerixPref.getPlanTime();

                // Each answer is turned into its decimal text by concatenation, for example an
                // organizing value of 3 is sent as "3". The plan time is passed before the plan
                // due date.
                WebService.getInstance().metadataFunction(""+organizing, ""+prioritizing, ""+remembering, ""+finishing, ""+prodFam, ""+whenPlan, planTime, planDueDate, SessionToken, true);

                return true;

            }catch (TodoConnectionException e){
                errorNumber = e.errorCode;
                errorMessage = e.errorMessage;
            }
            return false;
        }

        @Override
        protected void onPostExecute(final Boolean result)
        {
            // The register flag is cleared only after a successful upload; a failed upload leaves
            // it unchanged.
            if (result) {
                wellerixPref.setRegister(false);
            }
        }

        /**
         * Does nothing, so a cancelled upload also leaves the register flag as it was.
         */
        @Override
        protected void onCancelled() {
        }

    }
}
