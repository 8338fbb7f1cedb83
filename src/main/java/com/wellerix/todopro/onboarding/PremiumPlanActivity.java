/*
 * Runs a premium-upgrade onboarding screen: a fading sequence of views, an auto-advancing
 * three-page carousel, monthly and annual plan cards, and a swipe-up gesture that leads on to the
 * next onboarding step. onCreate creates the billing ServiceConnection and binds to the Google
 * Play billing service. Once connected, AlreadyPurchasedHandler reads the user's existing
 * subscriptions and starts a server token check for each one. It then starts
 * AvailablePurchasesHandler, which fills in the prices for the plan family picked from those
 * purchases. A token check that asks for it chains into ProcessGooglePlaySubscriptionHandler,
 * which stores the subscription expiry and starts a background sync.
 */
package com.wellerix.todopro.onboarding;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.vending.billing.IInAppBillingService;
import com.wellerix.todopro.R;
import com.wellerix.todopro.TodoApp;
import com.wellerix.todopro.data.remote.TodoConnectionException;
import com.wellerix.todopro.data.remote.WebService;
import com.wellerix.todopro.ui.lists.MainActivity;
import com.wellerix.todopro.ui.signin.pay.PaymentActivityOE;
import com.wellerix.todopro.util.WellerixPref;
import com.wellerix.todopro.util.OnSwipeTouchListener;
import com.wellerix.todopro.util.Utils;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class PremiumPlanActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener{

    private RelativeLayout rl_line1,rl_line2,rl_line3,rl_line4,rl_pager;
    private LinearLayout rl_payment;
    private ImageView iv_hand;
    private ImageView iv2;
    private RelativeLayout cv_age;
    private RelativeLayout cv_monthly;
    private TextView tv_annually;
    private TextView tv_annually1;
    private TextView tv_month;
    private TextView tv_month1;
    /**
     * Page-indicator images, one per adapter page, built by setUiPageViewController and repainted
     * by onPageSelected so that exactly one is shown as selected.
     */
    private ImageView[] dots;
    private int dotsCount;
    private TextView tv_title;
    private TextView tv_footer;
    private ViewPager intro_images;
    private LinearLayout pager_indicator;
    private Button bt_upgrade;
    private Handler handler;
    private ViewPagerAdapter mAdapter;
    private TextView tv_no_thanks;
    /**
     * Index the carousel timer advances from; onPageSelected also writes it, so after a manual
     * swipe the auto-advance continues from the page the user chose.
     */
    private int page = 0;
    /**
     * Milliseconds between automatic carousel advances, used both for the first post in onResume
     * and for each re-post inside the runnable.
     */
    private int delay = 5000;
    /**
     * Set to true by upScreen; when animaciones is replayed after returning from the next screen,
     * this flag makes it show the hand and payment panel again and slide iv2 back down.
     */
    private boolean animationExe = false;
    /**
     * Product id and token of the last purchase read by AlreadyPurchasedHandler; with several
     * purchases, each loop pass overwrites them, so the last one wins.
     */
    String productId, purchaseToken;
    private WellerixPref wellerixPref;
    /**
     * Default plan family used for prices when no purchase is found; AlreadyPurchasedHandler sets
     * this and isOldUser as opposites for each purchase it parses, and AvailablePurchasesHandler
     * checks isOldUser first.
     */
    boolean isNewUser = true;
    boolean isOldUser;
    Animation  ma_line1,ma_line2,ma_line3,ma_line4,ma_pager,ma_title,ma_upgrade,ma_no_thanks,ma_footer;
    /**
     * Billing service proxy, null until onServiceConnected runs and reset to null on disconnect;
     * both billing AsyncTasks call it from their background threads.
     */
    IInAppBillingService mService;
    /**
     * Created by setupInApp and then passed to bindService; onDestroy unbinds with it only if it
     * is non-null.
     */
    ServiceConnection mServiceConn;
    /**
     * Upward slide played on iv2 by endAnimation; when it ends, FinishOnboardingActivity is
     * opened.
     */
    private Animation moveAnimation;
    Animation moveAnimation2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        wellerixPref = new WellerixPref(this);
        setContentView(R.layout.premiumplan_act2);
        handler = new Handler ();
        RelativeLayout rl_arrowUp = findViewById(R.id.rl_arrow_up);
        iv2 = findViewById(R.id.iv_2);
        cv_age = findViewById(R.id.cv_age);
        cv_monthly = findViewById(R.id.cv_monthly);
        tv_annually = findViewById(R.id.tv_annually);
        tv_annually1 = findViewById(R.id.tv_annually1);
        tv_title = findViewById(R.id.tv_title);
        tv_footer = findViewById(R.id.tv_footer);
        tv_no_thanks = findViewById(R.id.tv_no_thanks);
        rl_pager = findViewById(R.id.rl_pager);
        intro_images = findViewById(R.id.pager_introduction);
        pager_indicator = findViewById(R.id.viewPagerCountDots);
        rl_line1 = findViewById(R.id.rl_line1);
        rl_line2 = findViewById(R.id.rl_line2);
        rl_line3 = findViewById(R.id.rl_line3);
        rl_line4 = findViewById(R.id.rl_line4);
        bt_upgrade = findViewById(R.id.bt_upgrade);
        tv_month = findViewById(R.id.tv_month);
        tv_month1 = findViewById(R.id.tv_month1);
        tv_annually = findViewById(R.id.tv_annually);
        ImageView iv_arrowUp = findViewById(R.id.iv_arrow_up);
        rl_payment = findViewById(R.id.rl_payment);
        RelativeLayout rl_background = findViewById(R.id.rl_background);
        // Must run before the bindService call below, because it creates mServiceConn; otherwise a
        // null connection would be passed to bindService.
        setupInApp();

        // Both up-arrow views close the screen with RESULT_OK and hand back the launching intent,
        // replacing the RESULT_CANCELED default set at the end of onCreate.
        rl_arrowUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = getIntent();
                setResult(RESULT_OK, i);
                finish();
            }
        });

        iv_arrowUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = getIntent();
                setResult(RESULT_OK, i);
                finish();
            }
        });

        // The two plan cards act as a pair of radio buttons: tapping one gives it the highlighted
        // border and gives the other the off border.
        cv_age.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cv_monthly.setBackgroundResource(R.drawable.bg_border_month_off);
                cv_age.setBackgroundResource(R.drawable.bg_border_month);
            }
        });

        cv_monthly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cv_monthly.setBackgroundResource(R.drawable.bg_border_month);
                cv_age.setBackgroundResource(R.drawable.bg_border_month_off);
            }
        });
        // The price labels forward taps to the same selection as their cards: tv_month selects the
        // monthly card and tv_annually selects the annual card.
        tv_month.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cv_monthly.setBackgroundResource(R.drawable.bg_border_month);
                cv_age.setBackgroundResource(R.drawable.bg_border_month_off);
            }
        });

        tv_annually.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cv_monthly.setBackgroundResource(R.drawable.bg_border_month_off);
                cv_age.setBackgroundResource(R.drawable.bg_border_month);
            }
        });

        //init google play
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        // bindService returns true only when the binding was accepted, so the labels show a
        // querying message until AvailablePurchasesHandler replaces them; on false no billing
        // callbacks ever arrive and the unavailable text stays.
        if (bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE)) {
            tv_month.setText(R.string.querying_price);
            tv_annually.setText(R.string.querying_price);
        } else {
            tv_month.setText(R.string.price_unavailable);
            tv_annually.setText(R.string.price_unavailable);
        }

        ArrayList<String> images = new ArrayList<>();
        images.add(getString(R.string.label_time_is_money));
        images.add(getString(R.string.label_productivity_challenges));
        images.add(getString(R.string.label_relationships_matter));

        // The adapter must be attached before setUiPageViewController runs, because the dot count
        // is read from mAdapter.getCount().
        mAdapter = new ViewPagerAdapter (this);
        intro_images.setAdapter(mAdapter);
        intro_images.setCurrentItem(0);
        intro_images.setOnPageChangeListener(this);
        setUiPageViewController();

        SpannableString ss = new SpannableString(getString(R.string.label_no_thanks_take_app));
        ss.setSpan(new UnderlineSpan(), 0, ss.length(), 0);
        tv_no_thanks.setText(ss);
        // finishAffinity closes this activity together with the activities below it in the task
        // that share its affinity, then MainActivity is started under request code 1.
        tv_no_thanks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishAffinity();
                Intent i = new Intent (PremiumPlanActivity.this, MainActivity.class);
                startActivityForResult(i,1);
            }
        });

        iv_hand = findViewById(R.id.iv_hand);

        final Animation startAnimation = AnimationUtils.loadAnimation(this, R.anim.twinkle);
        iv_hand.startAnimation(startAnimation);

        // Tap, a swipe-up on the hand, and a swipe-up anywhere on the background all lead to
        // upScreen, so any of them advances the onboarding.
        iv_hand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                upScreen();
            }
        });

        // Both the onClick and onSwipeUp callbacks of the swipe listener call upScreen, in
        // addition to the plain click listener set above.
        iv_hand.setOnTouchListener(new OnSwipeTouchListener(PremiumPlanActivity.this) {
            public void onClick(){
                super.onClick();
                upScreen();
            }

            public void onSwipeUp() {
                super.onSwipeUp();
                upScreen();
            }
        });

        rl_background.setOnTouchListener(new OnSwipeTouchListener(PremiumPlanActivity.this) {
            public void onSwipeUp() {
                super.onSwipeUp();
                upScreen();
            }
        });

        bt_upgrade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                paymentScreen();
            }
        });

        // Everything the fade chain reveals starts hidden, so each view appears only when the
        // animation before it ends; tv_title is GONE and the other views keep their layout space.
        tv_footer.setVisibility(View.INVISIBLE);
        tv_no_thanks.setVisibility(View.INVISIBLE);
        bt_upgrade.setVisibility(View.INVISIBLE);
        rl_pager.setVisibility(View.INVISIBLE);
        tv_title.setVisibility(View.GONE);

        moveAnimation =
                AnimationUtils.loadAnimation(getApplicationContext(), R.anim.move_animation);

        animaciones();

        // Default result if the user leaves by a path that never sets one; the back and up-arrow
        // paths and a successful subscription later override it with RESULT_OK.
        setResult(RESULT_CANCELED);

    }

    /**
     * Order matters: the flag is set first so a later replay of animaciones restores the payment
     * panel, then the text hides after a short delay, and the slide-up ends by opening the next
     * screen.
     */
    private void upScreen(){
        animationExe = true;
        for (Animation a : new Animation[]{ma_title, ma_pager, ma_line1, ma_line2, ma_line3, ma_line4,
                ma_upgrade, ma_no_thanks, ma_footer}) {
            a.setAnimationListener(null);
        }
        hideText();
        iv_hand.setVisibility(View.INVISIBLE);
        endAnimation();
    }

    /**
     * Requires at least one page, since dots[0] is marked selected after the loop; each dot gets
     * 10-pixel left and right margins inside pager_indicator.
     */
    private void setUiPageViewController() {

        dotsCount = mAdapter.getCount();
        dots = new ImageView[dotsCount];

        for (int i = 0; i < dotsCount; i++) {
            dots[i] = new ImageView (this);
            dots[i].setImageDrawable(getResources().getDrawable(R.drawable.nonselecteditem_dot));

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(10, 0, 10, 0);

            pager_indicator.addView(dots[i], params);
        }

        // Page 0 is shown first (setCurrentItem(0) in onCreate), so its dot starts highlighted
        // before any onPageSelected callback.
        dots[0].setImageDrawable(getResources().getDrawable(R.drawable.selecteditem_dot));
    }

    private void paymentScreen(){
        Intent i = new Intent (this, PaymentActivityOE.class);
        startActivity(i);
    }

    /**
     * Request code 1 is what onActivityResult matches to replay the intro animations when this
     * screen returns RESULT_OK.
     */
    private void nextScreen(){
        Intent i = new Intent (this, FinishOnboardingActivity.class);
        startActivityForResult(i,1);
    }

    /**
     * Back behaves like the up arrow: it returns RESULT_OK with the original intent instead of the
     * RESULT_CANCELED default.
     */
    @Override
    public void onBackPressed() {
        Intent i = getIntent();
        setResult(RESULT_OK, i);
        finish();
        Log.i("Tag","");
    }

    //inicia el adaptador
    public class ViewPagerAdapter extends PagerAdapter {
        private Context context;
        private LayoutInflater layoutInflater;
        /**
         * The length of this array sets the page count (three); the inflated layouts must have a
         * LinearLayout root because isViewFromObject and destroyItem cast to LinearLayout.
         */
        int[] layoutes = new int[]{R.layout.adapter_view_1, R.layout.adapter_view_2, R.layout.adapter_view_3};

        ViewPagerAdapter(Context context) {
            this.context=context;
        }

        @Override
        public int getCount() {
            return layoutes.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The page key returned by instantiateItem is the view itself, so a view matches a
            // page only when it is that exact object.
            return view == (LinearLayout) object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Inflates all three layouts on every call, attaches only the one at position to the
            // container and returns it as the page key; the other two are dropped.
            layoutInflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
            View[] ll = new View[]{
                    layoutInflater.inflate(R.layout.adapter_view_1, container, false),
                    layoutInflater.inflate(R.layout.adapter_view_2, container, false),
                    layoutInflater.inflate(R.layout.adapter_view_3, container, false)
            };
            container.addView(ll[position]);
            return ll[position];
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page view that instantiateItem added; the cast throws ClassCastException
            // if a layout root is not a LinearLayout.
            LinearLayout viewPosition = (LinearLayout) object;
            container.removeView(viewPosition);
        }
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {
        Log.i("Tag","");
    }

    @Override
    public void onPageSelected(int i) {
        // Syncs the timer's page index with the visible page, resets every dot to unselected, then
        // highlights dot i.
        page = i;
        for (int id = 0; id < dotsCount; id++) {
            dots[id].setImageDrawable(getResources().getDrawable(R.drawable.nonselecteditem_dot));
        }
        dots[i].setImageDrawable(getResources().getDrawable(R.drawable.selecteditem_dot));
    }

    @Override
    public void onPageScrollStateChanged(int i) {
        Log.i("Tag","");
    }

    @Override
    protected void onResume() {
        // Starts the carousel timer each time the screen comes to the front; onPause removes it,
        // so the carousel pauses while hidden and never has two copies queued.
        super.onResume();
        handler.postDelayed(runnable, delay);
    }

    @Override
    protected void onPause() {
        super.onPause();
        handler.removeCallbacks(runnable);
    }

    /**
     * Self-repeating carousel tick: it picks the next page, scrolls there with animation and
     * re-posts itself after delay milliseconds.
     */
    Runnable runnable = new Runnable() {

        @Override
        public void run() {
            // The reset happens when page is already the last index; with three pages it moves
            // 0 to 1 to 2, and the tick after page reaches 2 sets it back to 0.
            if (mAdapter.getCount() - 1 == page) {
                page = 0;
            } else {
                page++;
            }
            intro_images.setCurrentItem(page, true);
            handler.postDelayed(this, delay);
        }
    };

    /**
     * Loads fresh fade-in animations on each call, so a replay from executaScreen gets new
     * listeners and restarts the whole chain from the title.
     */
    private void animaciones(){

        ma_title = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in_animation);
        ma_pager = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in_animation);
        ma_line1 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in_animation);
        ma_line2 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in_animation);
        ma_line3 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in_animation);
        ma_line4 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in_animation);
        ma_upgrade = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in_animation);
        ma_no_thanks = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in_animation);
        ma_footer = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in_animation);
        moveAnimation2 =
                AnimationUtils.loadAnimation(getApplicationContext(), R.anim.move_animation_down);

        tv_title.startAnimation(ma_title);

        // Only true after upScreen has run, so this branch applies when animaciones is replayed
        // after returning from the next onboarding step, undoing upScreen's hiding and slide-up.
        if (animationExe){
            iv_hand.setVisibility(View.VISIBLE);
            final Animation startAnimation = AnimationUtils.loadAnimation(this, R.anim.twinkle);
            iv_hand.startAnimation(startAnimation);
            rl_payment.setVisibility(View.VISIBLE);
            iv2.startAnimation(moveAnimation2);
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

        // Start of the reveal chain: title end shows the pager, pager end shows the upgrade
        // button, which then leads to the no-thanks link and finally the footer.
        ma_title.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                Log.i("Tag","");
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                rl_pager.setVisibility(View.VISIBLE);
                rl_pager.startAnimation(ma_pager);

            }
        });

        // Each step makes its view visible before starting the fade, since the view was set
        // INVISIBLE beforehand and would otherwise stay hidden.
        ma_pager.setAnimationListener(new Animation.AnimationListener() {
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
                bt_upgrade.setVisibility(View.VISIBLE);
                bt_upgrade.startAnimation(ma_upgrade);
            }
        });

        // The four line animations are loaded, but none of them is started anywhere in this class,
        // so their end callbacks only run if something else starts them.
        ma_line1.setAnimationListener(new Animation.AnimationListener() {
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

            }
        });

        ma_line2.setAnimationListener(new Animation.AnimationListener() {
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

            }
        });

        ma_line3.setAnimationListener(new Animation.AnimationListener() {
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

            }
        });

        // Like the pager step, the end of the line4 animation also shows the upgrade button and
        // starts ma_upgrade, which continues the chain from there.
        ma_line4.setAnimationListener(new Animation.AnimationListener() {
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
                bt_upgrade.setVisibility(View.VISIBLE);
                bt_upgrade.startAnimation(ma_upgrade);
            }
        });

        // Upgrade button fade end reveals the underlined no-thanks link.
        ma_upgrade.setAnimationListener(new Animation.AnimationListener() {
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
                tv_no_thanks.setVisibility(View.VISIBLE);
                tv_no_thanks.startAnimation(ma_no_thanks);
            }
        });



        // No-thanks fade end reveals the footer, the last view in the chain.
        ma_no_thanks.setAnimationListener(new Animation.AnimationListener() {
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
                tv_footer.setVisibility(View.VISIBLE);
                tv_footer.startAnimation(ma_footer);
            }
        });

        // End of the reveal chain; the footer animation triggers nothing further.
        ma_footer.setAnimationListener(new Animation.AnimationListener() {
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

    /**
     * Sends a purchase token and product id to the server; on success it records the subscription
     * expiry in shared preferences and starts a sync. productId and token must be set before
     * execute.
     */
    public class ProcessGooglePlaySubscriptionHandler extends AsyncTask<Void, Void, JSONObject> {
        private int errorNumber = 0;
        private String errorMessage = null;
        private ProgressDialog progressDialog;
        String productId, token;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Indeterminate dialog owned by this task; it is dismissed in onPostExecute or
            // onCancelled so it never outlives the request.
            progressDialog = ProgressDialog.show(PremiumPlanActivity.this, null, "Updating subscription...", true);
        }

        @Override
        protected JSONObject doInBackground(Void... params) {

            try {
                return WebService.getInstance().processGooglePlayAutoRenewSubscriptionPurchase(productId, token);
            } catch (TodoConnectionException e) {
                errorNumber = e.errorCode;
                errorMessage = e.errorMessage;
                Log.d("PaymentActivityOE", "Unable to process Google Play purchase: " + e.errorMessage);
            }
            return null;
        }

        @Override
        protected void onPostExecute(JSONObject finalResult) {
            progressDialog.dismiss();
            // no result when the request failed
            if (finalResult == null) {
                return;
            }
            // A response carrying errcode is a server-side failure; an alert is shown for every
            // code except 47017, which ends the task with nothing shown.
            if (finalResult.has("errcode")) {
                try {

                    if (finalResult.getInt("errcode") != 47017) {
                        showAlert(finalResult);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // Marks the screen's result as successful before parsing the expiry, so the caller
                // sees RESULT_OK even if expire_data is missing or malformed.
                setResult(RESULT_OK);
                try {
                    // expire_data is read as seconds and converted to the milliseconds Date
                    // expects; for example 60 becomes 60000, and that millisecond value is what
                    // gets stored.
                    Date subscriptionExpirationDate = new Date(finalResult.getLong("expire_data") * 1000);



                    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(TodoApp.getContext());
                    try {
                        SharedPreferences.Editor edit = sharedPreferences.edit();
                        edit.putLong("TDOSubscriptionExpirationDate", subscriptionExpirationDate.getTime());
                        edit.apply();
                    } catch (Exception e) {

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // A background sync starts only when Utils.haveInternet reports a connection; this
                // happens after any successful response, even if parsing the expiry failed.
                if (Utils.haveInternet(PremiumPlanActivity.this)) {
                    WebService.getInstance().syncInBackground();
                }
            }
        }

        @Override
        protected void onCancelled() {
            progressDialog.dismiss();
        }
    }

    /**
     * Sets the subscription-active preference before the server confirms the purchase, then runs
     * the handler with the given product and token.
     */
    void processGooglePlaySubscriptionHandler(String productId, String token) {
        wellerixPref.setSuscriptionActive(true);

        ProcessGooglePlaySubscriptionHandler handler = new ProcessGooglePlaySubscriptionHandler();
        handler.productId = productId;
        handler.token = token;
        handler.execute((Void) null);
    }

    /**
     * Checks a purchase token with the server and, for the result codes that call for it, forwards
     * the same product and token to processGooglePlaySubscriptionHandler.
     */
    public class ProcessGooglePlaySubscriptionTokenHandler extends AsyncTask<Void, Void, JSONObject> {
        private int errorNumber = 0;
        private String errorMessage = null;
        private ProgressDialog progressDialog;
        String productId, token;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(PremiumPlanActivity.this, null, "Checking subscription...", true);
        }

        @Override
        protected JSONObject doInBackground(Void... params) {

            try {
                // Only the token is sent; productId is kept on the task just so it can be
                // forwarded if registration follows.
                return WebService.getInstance().checkGooglePlayAutoRenewPurchaseToken(token);
            } catch (TodoConnectionException e) {
                errorNumber = e.errorCode;
                errorMessage = e.errorMessage;
                Log.d("PaymentActivityOE", "Unable to process Google Play purchase: " + e.errorMessage);
            }
            return null;
        }

        @Override
        protected void onPostExecute(JSONObject finalResult) {
            progressDialog.dismiss();
            // no result when the request failed
            if (finalResult == null) {
                return;
            }

            try {
                // Codes 48000 and 48001 both lead to the same registration call; any other errcode
                // shows an alert, and a response without errcode ends the task with no action.
                if (finalResult.has("errcode")) {
                    if (finalResult.getInt("errcode") == 48000) {
                        processGooglePlaySubscriptionHandler(productId, token);
                    } else if (finalResult.getInt("errcode") == 48001) {
                        processGooglePlaySubscriptionHandler(productId, token);
                    } else {
                        showAlert(finalResult);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onCancelled() {
            progressDialog.dismiss();
        }
    }

    /**
     * Shows a blocking error dialog built from the response's errcode and errdesc; pressing OK
     * finishes the activity.
     */
    void showAlert(JSONObject message) {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder (this);
        alertBuilder.setTitle ("Update Error");

        try {
            alertBuilder.setMessage ("Unable to update Todo Cloud Premium account.\n\nError: " + message.getString ("errcode") + "\n\n" + message.getString ("errdesc"));
            alertBuilder.setPositiveButton ("Ok", new DialogInterface.OnClickListener () {
                public void onClick(DialogInterface alert, int which) {
                    finish ();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace ();
        }
        // Not cancelable, so back presses and outside taps do not dismiss it, leaving OK as the
        // way out.
        alertBuilder.setCancelable (false);
        alertBuilder.create ().show ();
    }

    /**
     * Reads the user's existing subscriptions from the billing service, starts a token check for
     * each, and then always starts the price query, whether or not the read succeeded.
     */
    private class AlreadyPurchasedHandler extends AsyncTask<Void, Void, Boolean> {
        private ProgressDialog progressDialog;
        private Bundle ownedItems = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(PremiumPlanActivity.this, null, "Requesting Google Play purchases...", true);
        }

        @Override
        protected Boolean doInBackground(Void... arg0) {
            boolean success = true;

            try {
                // Billing API version 3, subscriptions only ("subs"), with no continuation token,
                // so only the first page of results is requested.
                ownedItems = mService.getPurchases(3, getPackageName(), "subs", null);
            } catch (RemoteException e) {
                Log.d("Payment Activity", e.getMessage());
                success = false;
            }

            return success;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            progressDialog.dismiss();

            // success is checked first so that ownedItems, still null after a RemoteException, is
            // never read; RESPONSE_CODE 0 is the billing success code.
            if (success && (ownedItems.getInt("RESPONSE_CODE") == 0)) {
                ArrayList<String> itemList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");

                if (itemList != null) {
                    for (int i = 0; i < itemList.size(); ++i) {
                        String itemJSON = itemList.get(i);

                        try {
                            JSONObject itemObject = new JSONObject(itemJSON);
                            productId = itemObject.getString("productId");
                            purchaseToken = itemObject.getString("purchaseToken");

                            if(productId.equalsIgnoreCase("com.wellerix.todo2020.android.subscription.onemonth.renewable")||productId.equalsIgnoreCase("com.wellerix.todo2020.android.subscription.oneyear.renewable")){
                                isNewUser = true;
                                isOldUser = false;
                            }else{
                                isNewUser = false;
                                isOldUser = true;
                            }

                            // Each purchase gets its own token-check task; tasks started with
                            // execute run one after another, not in parallel.
                            ProcessGooglePlaySubscriptionTokenHandler handler = new ProcessGooglePlaySubscriptionTokenHandler();
                            handler.token = purchaseToken;
                            handler.productId = productId;
                            handler.execute((Void) null);

                        } catch (JSONException e) {
                        }
                    }
                }
            }

            // query Google Play for product info
            new AvailablePurchasesHandler().execute((Void) null);
        }

        @Override
        protected void onCancelled() {
            progressDialog.dismiss();
        }
    }


    private class AvailablePurchasesHandler extends AsyncTask<Void, Void, Boolean> {
        private ProgressDialog progressDialog;
        private Bundle skuDetails = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(PremiumPlanActivity.this, null, "Requesting Google Play items...", true);
        }

        @Override
        protected Boolean doInBackground(Void... arg0) {
            boolean success = true;
            try {
                // Setup subscription IDs used by Google Play to match this purchase

                final ArrayList<String> skuList = new ArrayList<String>();
                // All four product ids are requested in one call; the user's family is filtered
                // for only after the results come back.
                skuList.add("com.wellerix.todopro.android.subscription.onemonth.renewable");
                skuList.add("com.wellerix.todopro.android.subscription.oneyear.renewable");
                skuList.add("com.wellerix.todo2020.android.subscription.onemonth.renewable");
                skuList.add("com.wellerix.todo2020.android.subscription.oneyear.renewable");

                Bundle querySkus = new Bundle();
                querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
                // Same API version and product type as the purchase query; on RemoteException
                // success becomes false and skuDetails stays null.
                skuDetails = mService.getSkuDetails(3, getPackageName(), "subs", querySkus);
            } catch (RemoteException e) {
                success = false;
            }

            return success;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // Each run clears the subscription-active preference that
            // processGooglePlaySubscriptionHandler sets.
            wellerixPref.setSuscriptionActive(false);
            if (!PremiumPlanActivity.this.isFinishing()) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }

            String monthlyPrice = null;
            String annualPrice = null;

            // Short-circuit on success keeps the null skuDetails from being read after a failed
            // call.
            if (success && (skuDetails.getInt("RESPONSE_CODE") == 0)) {
                ArrayList<String> list = skuDetails.getStringArrayList("DETAILS_LIST");

                if (list != null) {
                    for (String details : list) {
                        try {



                            if(isOldUser) {
                                JSONObject object = new JSONObject(details);
                                String savedSKUId = object.getString("productId");
                                String price = object.getString("price");
                                if (savedSKUId.equals("com.wellerix.todopro.android.subscription.onemonth.renewable")) {
                                    monthlyPrice = price;
                                    tv_month1.setText(monthlyPrice);
                                    tv_month.setText(R.string.repeat_monthly);
                                } else if (savedSKUId.equals("com.wellerix.todopro.android.subscription.oneyear.renewable")) {
                                    annualPrice = price;
                                    tv_annually.setText(R.string.label_annually);
                                    tv_annually1.setText(annualPrice);
                                }
                            }else if(isNewUser){
                                JSONObject object = new JSONObject(details);
                                String savedSKUId = object.getString("productId");
                                String price = object.getString("price");
                                if (savedSKUId.equals("com.wellerix.todo2020.android.subscription.onemonth.renewable")) {
                                    monthlyPrice = price;
                                    tv_month1.setText(monthlyPrice);
                                    tv_month.setText(R.string.repeat_monthly);
                                } else if (savedSKUId.equals("com.wellerix.todo2020.android.subscription.oneyear.renewable")) {
                                    annualPrice = price;
                                    tv_annually.setText(R.string.label_annually);
                                    tv_annually1.setText(annualPrice);
                                }
                            }

                        } catch (JSONException e) {
                            Log.e("PaymentActivityOE", "JSON Error parsing results: " + e.getMessage());
                        }
                    }
                }
            }

            // Any price not found in the matching family, or a failed query, leaves its label
            // showing the unavailable text instead of the querying message.
            if (monthlyPrice == null) {
                tv_month.setText(R.string.price_unavailable);
            }
            if (annualPrice == null) {
                tv_annually.setText(R.string.price_unavailable);
            }
        }

        @Override
        protected void onCancelled() {
            progressDialog.dismiss();
        }
    }

    /**
     * Releases the billing binding made in onCreate; the null check covers a ServiceConnection
     * that was never created.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mServiceConn != null) {
            unbindService(mServiceConn);
        }
    }

    /**
     * Only builds the connection object; the actual bind happens in onCreate, and the purchase
     * check starts only when the system reports the service connected.
     */
    private void setupInApp(){
        try{

            mServiceConn = new ServiceConnection() {
                public void onServiceDisconnected(ComponentName name) {
                    mService = null;
                }

                // Wraps the binder in the billing interface, then starts the purchase read, which
                // in turn leads to the price query.
                public void onServiceConnected(ComponentName name, IBinder service) {
                    mService = IInAppBillingService.Stub.asInterface(service);
                    // check whether the user already owns a subscription
                    new AlreadyPurchasedHandler().execute((Void) null);
                }
            };
        }catch (Exception e){
            Log.e("Tag",e.getMessage());
        }
    }

    /**
     * Request code 1 belongs to nextScreen and the no-thanks link; only a RESULT_OK return replays
     * the intro animations, and a cancel changes nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                executaScreen();
            }else if (resultCode == RESULT_CANCELED) {
                Log.i("Tag","");
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Puts every revealed view back to its hidden state, payment panel included, so that
     * animaciones can fade them in again in order.
     */
    private void executaScreen(){
        tv_footer.setVisibility(View.INVISIBLE);
        tv_no_thanks.setVisibility(View.INVISIBLE);
        bt_upgrade.setVisibility(View.INVISIBLE);
        rl_pager.setVisibility(View.INVISIBLE);
        tv_title.setVisibility(View.GONE);
        rl_payment.setVisibility(View.INVISIBLE);
        animaciones();
    }

    /**
     * The listener is attached after startAnimation is called; nextScreen runs when the upward
     * slide finishes.
     */
    private void endAnimation(){
        iv2.startAnimation(moveAnimation);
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

    /**
     * Two-second timer ticking every 500 milliseconds that hides the onboarding views; the first
     * tick fires right away with about 2000 remaining and is skipped by the check below.
     */
    private void hideText(){
        CountDownTimer countDownTimer = new CountDownTimer(2000, 500) {
            @Override
            public void onTick(long millisUntilFinished) {
                Log.e("seconds remaining: ", millisUntilFinished + "");
                // With ticks near 2000, 1500, 1000 and 500, the first hide happens about half a
                // second after upScreen; later ticks repeat the same hide.
                if(millisUntilFinished <= 1900){
                    PremiumPlanActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            tv_footer.setVisibility(View.INVISIBLE);
                            tv_no_thanks.setVisibility(View.INVISIBLE);
                            bt_upgrade.setVisibility(View.INVISIBLE);
                            rl_pager.setVisibility(View.INVISIBLE);
                            tv_title.setVisibility(View.GONE);
                            rl_payment.setVisibility(View.INVISIBLE);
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
