/*
 * Shows a subscription upgrade screen with a feature pager and monthly and yearly buttons, and
 * runs purchases through the Play in-app billing service reached via IInAppBillingService. Binding
 * the service in setup starts a chain on the main thread: AlreadyPurchasedHandler lists owned
 * subscriptions, then AvailablePurchasesHandler loads prices and enables the buttons. A button
 * press runs GetPurchaseIntentHandler, whose buy flow returns through onActivityResult. That
 * result, and each owned purchase, goes to ProcessGooglePlaySubscriptionTokenHandler for a server
 * check, which can lead to ProcessGooglePlaySubscriptionHandler and, on success, to exit. The
 * fields productId, purchaseToken, isNewUser and isOldUser are shared by these steps and decide
 * which product IDs are priced and bought.
 */
package com.wellerix.todopro.ui.signin.pay;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.android.vending.billing.IInAppBillingService;
import com.wellerix.todopro.R;
import com.wellerix.todopro.TodoApp;
import com.wellerix.todopro.data.remote.TodoConnectionException;
import com.wellerix.todopro.data.remote.WebService;
import com.wellerix.todopro.ui.base.BaseActivity;
import com.wellerix.todopro.ui.fonts.InterBoldView;
import com.wellerix.todopro.util.WellerixPref;
import com.wellerix.todopro.util.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The caller's result starts as RESULT_CANCELED in setup; a confirmed server update sets
 * RESULT_OK, and exit then replaces that with 33.
 */
public class PaymentActivityOE extends BaseActivity {

    /**
     * Starts true so that, when no owned purchase is found, the new-user product IDs are the ones
     * priced and bought. Both flags are always set together when a purchase is classified, so
     * exactly one of them is true.
     */
    boolean isNewUser = true;
    boolean isOldUser;
    Button monthlyPriceView;
    Button yearlyPriceView;
    /**
     * Created in setup; its callbacks set or clear mService, which the billing tasks read from
     * worker threads.
     */
    ServiceConnection mServiceConn;
    /**
     * Null until onServiceConnected runs, and null again after a disconnect.
     */
    IInAppBillingService mService;
    /**
     * Product ID and token of the last subscription seen, from owned purchases or a purchase
     * result; a null productId makes both purchase buttons ask for a plain buy.
     */
    String productId;
    String purchaseToken;
    /**
     * Filled by AvailablePurchasesHandler as prices are found. GetPurchaseIntentHandler passes the
     * other period's list as the IDs being replaced, so a switch to monthly replaces yearlySku.
     */
    List<String> monthlySku;
    List<String> yearlySku;
    private WellerixPref wellerixPref;
    ViewPager viewPager;
    CirclePageIndicator circlePageIndicator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Must be set before setup binds the billing service, because AvailablePurchasesHandler
        // and processGooglePlaySubscriptionHandler write the subscription flag through it.
        wellerixPref = new WellerixPref(PaymentActivityOE.this);

        setContentView(R.layout.payment_activity_oe);

        // Loaded once from the app assets and shared by the title and the eleven feature-title
        // views below.
        Typeface inter_bold = Typeface.createFromAsset(getAssets(), "fonts/Inter-Bold.ttf");

        ImageView closeButton = findViewById(R.id.iv_close);
        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        TextView tvText = (TextView) findViewById(R.id.tv_subtitle);

        // The subtitle resource is parsed as HTML, so markup in it is rendered rather than shown
        // as text.
        tvText.setText(Html.fromHtml(getString(R.string.label_upgrade_now_desc)));

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PaymentActivityOE.this.finish();
            }
        });

        InterBoldView tv_feature_title = (InterBoldView) this
                .findViewById(R.id.tv_feature_title);
        InterBoldView tv_feature_title2 = (InterBoldView) this
                .findViewById(R.id.tv_feature_title2);
        InterBoldView tv_feature_title3 = (InterBoldView) this
                .findViewById(R.id.tv_feature_title3);
        InterBoldView tv_feature_title4 = (InterBoldView) this
                .findViewById(R.id.tv_feature_title4);
        InterBoldView tv_feature_title5 = (InterBoldView) this
                .findViewById(R.id.tv_feature_title5);
        InterBoldView tv_feature_title6 = (InterBoldView) this
                .findViewById(R.id.tv_feature_title6);
        InterBoldView tv_feature_title7 = (InterBoldView) this
                .findViewById(R.id.tv_feature_title7);
        InterBoldView tv_feature_title8 = (InterBoldView) this
                .findViewById(R.id.tv_feature_title8);
        InterBoldView tv_feature_title9 = (InterBoldView) this
                .findViewById(R.id.tv_feature_title9);
        InterBoldView tv_feature_title10 = (InterBoldView) this
                .findViewById(R.id.tv_feature_title10);
        InterBoldView tv_feature_title11 = (InterBoldView) this
                .findViewById(R.id.tv_feature_title11);

        tvTitle.setTypeface(inter_bold);

        tv_feature_title.setTypeface(inter_bold);
        tv_feature_title2.setTypeface(inter_bold);
        tv_feature_title3.setTypeface(inter_bold);
        tv_feature_title4.setTypeface(inter_bold);
        tv_feature_title5.setTypeface(inter_bold);
        tv_feature_title6.setTypeface(inter_bold);
        tv_feature_title7.setTypeface(inter_bold);
        tv_feature_title8.setTypeface(inter_bold);
        tv_feature_title9.setTypeface(inter_bold);
        tv_feature_title10.setTypeface(inter_bold);
        tv_feature_title11.setTypeface(inter_bold);

        // Runs last because setup looks up views from the layout set above and binds the billing
        // service, whose callback starts tasks that touch those views.
        setup();
    }

    private int _getScreenOrientation() {
        return getResources().getConfiguration().orientation;
    }

    private void setup() {
        // onServiceConnected runs on the main thread, so the lookup task it starts can show its
        // progress dialog directly.
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                mService = null;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // Wraps the binder as the billing interface; every later billing call goes through
                // mService.
                mService = IInAppBillingService.Stub.asInterface(service);
                // Starting the owned-purchase lookup here rather than in setup means mService has
                // been assigned before that task's doInBackground calls it.
                AlreadyPurchasedHandler alreadyPurchasedHandler = new AlreadyPurchasedHandler();
                alreadyPurchasedHandler.execute();
            }
        };

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        PaymentPageAdapter adapter = new PaymentPageAdapter(PaymentActivityOE.this);
        viewPager.setAdapter(adapter);

        circlePageIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
        circlePageIndicator.setViewPager(viewPager);
        circlePageIndicator.setFillColor(ContextCompat.getColor(PaymentActivityOE.this, R.color.colorPrimary));
        circlePageIndicator.setStrokeColor(ContextCompat.getColor(PaymentActivityOE.this, R.color.darkGrey));


        // The "option" extra is a 1-based page number, so option 3 selects pager item 2. A bundle
        // without that key reads as 0 and asks for item -1.
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            int option = bundle.getInt("option");
            viewPager.setCurrentItem(option - 1);
            circlePageIndicator.setCurrentItem(option - 1);
        }

        monthlyPriceView = (Button) this.findViewById(R.id.monthly);
        yearlyPriceView = (Button) this.findViewById(R.id.yearly);

        // Removing the transformation method stops the buttons from upper-casing their labels, so
        // the price text keeps its own case.
        monthlyPriceView.setTransformationMethod(null);
        yearlyPriceView.setTransformationMethod(null);

        new SimpleDateFormat("EEE MMM d, yyyy", Locale.getDefault());

        WebService.getInstance().subscriptionExpiration();

        // Setting the package limits the bind intent to the Play Store app's billing service.
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");

        // bindService only reports whether binding started. Prices are queried once
        // onServiceConnected fires, so until then the buttons show a querying label, or an
        // unavailable label if binding did not start.
        boolean isBound = bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
        if (isBound) {
            this.monthlyPriceView.setText(R.string.querying_price);
            this.yearlyPriceView.setText(R.string.querying_price);
        } else {
            this.monthlyPriceView.setText(R.string.price_unavailable);
            this.yearlyPriceView.setText(R.string.price_unavailable);
        }

        // The buttons stay unclickable until AvailablePurchasesHandler finishes, so a press cannot
        // come before the owned purchase and SKU lists are loaded. If binding failed, they stay
        // disabled.
        this.monthlyPriceView.setClickable(false);
        this.yearlyPriceView.setClickable(false);

        // This is the default result for the caller; only the success path in
        // ProcessGooglePlaySubscriptionHandler and exit replace it.
        setResult(Activity.RESULT_CANCELED);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Swaps to the landscape or portrait layout and reruns setup, so the view fields point at
        // the new views and the binding and price queries run again. Other orientation values
        // leave the screen as it is.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setContentView(R.layout.payment_activity_land);
            setup();
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            setContentView(R.layout.payment_activity);
            setup();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Releases the billing binding made in setup; the null check covers a destroy that happens
        // before setup has created the connection.
        if (mServiceConn != null) {
            unbindService(mServiceConn);
        }
    }


    /**
     * Chooses one of three requests from the owned productId. With none owned, it asks for a plain
     * buy. If a monthly ID is owned, it buys again only when the WebService expiration date is in
     * the past, and otherwise shows an already-active alert. Any other owned ID asks Play to
     * replace the yearly IDs. The ID bought follows isNewUser: an owned old-user yearly ID sets
     * isNewUser to false, so the old-user monthly ID replaces it.
     */
    public void iapMonthlyPressed(View view) {
        if (this.productId != null) {

            // Both monthly IDs count as the same plan here, whichever user type is set.
            if (this.productId.equalsIgnoreCase("com.wellerix.todopro.android.subscription.onemonth.renewable") || this.productId.equalsIgnoreCase("com.wellerix.todo2020.android.subscription.onemonth.renewable")) {

                Date subscriptionExpirationDate = WebService.getInstance().subscriptionExpiration();
                Date currentDate = new Date(System.currentTimeMillis());

                //determine if the subscription is expired
                if (subscriptionExpirationDate.getTime() < currentDate.getTime()) {
                    GetPurchaseIntentHandler purchaseIntentHandler = new GetPurchaseIntentHandler();
                    // With isUpdate false, GetPurchaseIntentHandler uses a plain getBuyIntent
                    // instead of a replace request.
                    purchaseIntentHandler.productId = (isNewUser) ? "com.wellerix.todo2020.android.subscription.onemonth.renewable" : "com.wellerix.todopro.android.subscription.onemonth.renewable";
                    purchaseIntentHandler.isUpdate = false;
                    purchaseIntentHandler.updateType = "monthly";
                    purchaseIntentHandler.execute();
                    //their current subscription is expired
                } else {
                    //their current subscription is not expired, so inform them that it is already active
                    JSONObject userInfo = new JSONObject();
                    try {
                        // errcode 0 is given only so showPurchaseAlert has a code to print; the
                        // dialog reads "Error: 0" followed by this text, and Ok closes the screen.
                        userInfo.put("errcode", 0);
                        userInfo.put("errdesc", "Your monthly subscription is already active.");
                        showPurchaseAlert(userInfo);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                //a different subscription is active, so request a replacement
            } else {
                GetPurchaseIntentHandler purchaseIntentHandler = new GetPurchaseIntentHandler();
                purchaseIntentHandler.productId = (isNewUser) ? "com.wellerix.todo2020.android.subscription.onemonth.renewable" : "com.wellerix.todopro.android.subscription.onemonth.renewable";
                // isUpdate true with type monthly makes GetPurchaseIntentHandler replace the IDs
                // held in yearlySku.
                purchaseIntentHandler.isUpdate = true;
                purchaseIntentHandler.updateType = "monthly";
                purchaseIntentHandler.execute();
            }
        } else {
            // No subscription has been recorded from owned purchases or a purchase result, so
            // there is nothing to replace.
            GetPurchaseIntentHandler purchaseIntentHandler = new GetPurchaseIntentHandler();
            purchaseIntentHandler.productId = (isNewUser) ? "com.wellerix.todo2020.android.subscription.onemonth.renewable" : "com.wellerix.todopro.android.subscription.onemonth.renewable";
            purchaseIntentHandler.isUpdate = false;
            purchaseIntentHandler.updateType = "monthly";
            purchaseIntentHandler.execute();
        }
    }

    /**
     * Mirrors iapMonthlyPressed for the yearly IDs; a replacement started from this button passes
     * monthlySku as the IDs being replaced.
     */
    public void iapYearlyPressed(View view) {

        if (this.productId != null) {
            if (this.productId.equalsIgnoreCase("com.wellerix.todopro.android.subscription.oneyear.renewable") || this.productId.equalsIgnoreCase("com.wellerix.todo2020.android.subscription.oneyear.renewable")) {

                Date subscriptionExpirationDate = WebService.getInstance().subscriptionExpiration();
                Date currentDate = new Date(System.currentTimeMillis());

                //determine if the subscription is expired
                if (subscriptionExpirationDate.getTime() < currentDate.getTime()) {
                    GetPurchaseIntentHandler purchaseIntentHandler = new GetPurchaseIntentHandler();
                    purchaseIntentHandler.productId = (isNewUser) ? "com.wellerix.todo2020.android.subscription.oneyear.renewable" : "com.wellerix.todopro.android.subscription.oneyear.renewable";
                    purchaseIntentHandler.isUpdate = false;
                    purchaseIntentHandler.updateType = "yearly";
                    purchaseIntentHandler.execute();
                    //their current subscription is expired
                } else {
                    //their current subscription is not expired, so inform them that it is already active
                    JSONObject userInfo = new JSONObject();
                    try {
                        userInfo.put("errcode", 0);
                        userInfo.put("errdesc", "Your yearly subscription is already active.");
                        showPurchaseAlert(userInfo);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                //a different subscription is active, so request a replacement
            } else {
                GetPurchaseIntentHandler purchaseIntentHandler = new GetPurchaseIntentHandler();
                purchaseIntentHandler.productId = (isNewUser) ? "com.wellerix.todo2020.android.subscription.oneyear.renewable" : "com.wellerix.todopro.android.subscription.oneyear.renewable";
                purchaseIntentHandler.isUpdate = true;
                purchaseIntentHandler.updateType = "yearly";
                purchaseIntentHandler.execute();
            }
        } else {
            GetPurchaseIntentHandler purchaseIntentHandler = new GetPurchaseIntentHandler();
            purchaseIntentHandler.productId = (isNewUser) ? "com.wellerix.todo2020.android.subscription.oneyear.renewable" : "com.wellerix.todopro.android.subscription.oneyear.renewable";
            purchaseIntentHandler.isUpdate = false;
            purchaseIntentHandler.updateType = "yearly";
            purchaseIntentHandler.execute();
        }
    }

    /**
     * Handles only the purchase-flow result; canceled or failed flows and other request codes are
     * ignored, and the screen stays open.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 47047 is the request code used when starting the Google Play purchase flow
        if (requestCode == 47047) {
            if (resultCode == Activity.RESULT_OK) {
                // The extra holds the JSON purchase record returned by the billing flow; if it is
                // missing, processing is skipped.
                String purchaseDataString = data.getStringExtra("INAPP_PURCHASE_DATA");
                if (purchaseDataString != null) {

                    try {
                        JSONObject purchaseData = new JSONObject(purchaseDataString);
                        // Overwrites the values read from owned purchases, so later button presses
                        // treat this new purchase as the current one.
                        this.productId = purchaseData.getString("productId");
                        this.purchaseToken = purchaseData.getString("purchaseToken");
                        //determine if this is a new or old subscription

                        if (this.productId.equalsIgnoreCase("com.wellerix.todo2020.android.subscription.onemonth.renewable") || this.productId.equalsIgnoreCase("com.wellerix.todo2020.android.subscription.oneyear.renewable")) {
                            // Only the two new-user IDs reach this branch; every other ID,
                            // including unknown ones, falls to the old-user branch.
                            isNewUser = true;
                            isOldUser = false;
                        } else {
                            isOldUser = true;
                            isNewUser = false;
                        }


                        //the response is a token, which needs to be checked with the server
                        ProcessGooglePlaySubscriptionTokenHandler repeatBillingTokenActivationHandler = new ProcessGooglePlaySubscriptionTokenHandler();
                        // Every successful purchase goes through the server token check before
                        // anything is stored locally.
                        repeatBillingTokenActivationHandler.productId = this.productId;
                        repeatBillingTokenActivationHandler.token = this.purchaseToken;
                        repeatBillingTokenActivationHandler.execute();
                    } catch (JSONException jsonEx) {
                        // A malformed purchase record is only logged, and the fields stay as they
                        // were before the parse failed.
                        jsonEx.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Closes the screen without touching the result, so the caller gets whatever setup or a
     * completed update set.
     */
    public void noThanks(View view) {
        finish();
    }


    /**
     * Asks the server to check a purchase token and decides whether to go on to the update step. A
     * null result ends silently once the dialog is dismissed. errcode 48000 or 48001 continues to
     * processGooglePlaySubscriptionHandler, any other errcode shows showAlert, and a reply with no
     * errcode leads to no further action.
     */
    public class ProcessGooglePlaySubscriptionTokenHandler extends AsyncTask<Void, Void, JSONObject> {
        String productId;
        String token;

        private ProgressDialog progressDialog;
        private int errorNumber = 0;
        private String errorMessage = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // An indeterminate dialog shown on the main thread; every completion path, including
            // cancel, dismisses it.
            progressDialog = ProgressDialog.show(PaymentActivityOE.this, null, "Checking subscription...", true);
        }

        @Override
        protected JSONObject doInBackground(Void... params) {
            JSONObject results = null;

            try {
                // Runs on a worker thread and sends only the token; productId is kept for the
                // update step.
                results = WebService.getInstance().checkGooglePlayAutoRenewPurchaseToken(this.token);
            } catch (TodoConnectionException e) {
                this.errorNumber = e.errorCode;
                this.errorMessage = e.errorMessage;
                Log.d("PaymentActivityOE", "Unable to process Google Play purchase: " + e.errorMessage);
            }

            return results;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            progressDialog.dismiss();
            // Null comes from a failed connection or from the call returning nothing; either way
            // the user sees no message.
            if (result == null) {
                return;
            }
            try {
                if (result.has("errcode")) {
                    //48000 and 48001 both continue processing the purchase
                    if (result.getInt("errcode") == 48000)
                        processGooglePlaySubscriptionHandler(this.productId, this.token);
                    else if (result.getInt("errcode") == 48001)
                        processGooglePlaySubscriptionHandler(this.productId, this.token);
                    else
                        showAlert(result);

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
     * Sends the product and token to the server to record the subscription. A reply without
     * errcode counts as success: it sets RESULT_OK, stores the expiry, syncs when online and
     * exits. errcode 47017 is passed over silently, and any other errcode shows showAlert.
     */
    public class ProcessGooglePlaySubscriptionHandler extends AsyncTask<Void, Void, JSONObject> {
        String productId;
        String token;

        private ProgressDialog progressDialog;
        private int errorNumber = 0;
        private String errorMessage = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = ProgressDialog.show(PaymentActivityOE.this, null, "Updating subscription...", true);
        }

        @Override
        protected JSONObject doInBackground(Void... params) {
            JSONObject results = null;

            try {
                // Unlike the token check, this call also sends the product ID.
                results = WebService.getInstance().processGooglePlayAutoRenewSubscriptionPurchase(this.productId, this.token);
            } catch (TodoConnectionException e) {
                this.errorNumber = e.errorCode;
                this.errorMessage = e.errorMessage;
                Log.d("PaymentActivityOE", "Unable to process Google Play purchase: " + e.errorMessage);
            }

            return results;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            progressDialog.dismiss();
            if (result == null) {
                return;
            }
            // Any errcode key means the update did not go through; the success path below runs
            // only when the key is absent.
            if(result.has("errcode")) {
                try {

                    if (result.getInt("errcode") != 47017) {
                        showAlert(result);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // Set before exit, which replaces it with result 33 as it finishes.
                setResult(Activity.RESULT_OK);

                try {
                    // expire_data is in seconds and the multiplication is done in long, giving
                    // milliseconds: for example, 86400 becomes 86400000 with no int overflow.
                    long expireDate = result.getLong("expire_data");
                    Date date = new Date(expireDate * 1000l);
                    // Uses the application context, so the write does not depend on this
                    // activity's lifetime.
                    Context context = TodoApp.getContext();
                    SharedPreferences props = PreferenceManager.getDefaultSharedPreferences(context);
                    try {
                        SharedPreferences.Editor editor = props.edit();
                        // The expiry is stored in milliseconds under
                        // "TDOSubscriptionExpirationDate" in the default shared preferences, not
                        // in WellerixPref.
                        editor.putLong("TDOSubscriptionExpirationDate", date.getTime());
                        // apply writes asynchronously, so exit does not wait on disk.
                        editor.apply();
                    } catch (Exception ex) {
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The sync is skipped when offline, but exit runs either way.
                boolean isConnected = Utils.haveInternet(PaymentActivityOE.this);
                if (isConnected)
                    WebService.getInstance().syncInBackground();
                exit();
            }
        }

        @Override
        protected void onCancelled() {
            progressDialog.dismiss();
        }
    }

    /**
     * Marks the subscription active in WellerixPref before the server has confirmed the update.
     * AvailablePurchasesHandler sets the same flag back to false when it finishes, and the two
     * tasks may complete in either order.
     */
    void processGooglePlaySubscriptionHandler(String productId, String token) {
        wellerixPref.setSuscriptionActive(true);

        // Each call starts a new task. The fields are set before execute because doInBackground
        // reads them on a worker thread.
        ProcessGooglePlaySubscriptionHandler uh = new ProcessGooglePlaySubscriptionHandler();
        uh.productId = productId;
        uh.token = token;
        uh.execute();
    }

    /**
     * Shows a non-cancelable error built from errcode and errdesc; its Ok button finishes the
     * activity, so a failed check or update ends the screen once acknowledged.
     */
    void showAlert(JSONObject result) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        alert.setTitle("Update Error");
        try {
            // getString turns a numeric errcode into text, so an int code prints as its digits.
            alert.setMessage("Unable to update Todo Cloud Premium account.\n\nError: " + result.getString("errcode") + "\n\n" + result.getString("errdesc"));
            alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    PaymentActivityOE.this.finish();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }

        alert.setCancelable(false);
        alert.create().show();
    }

    /**
     * The same dialog as showAlert without the account sentence; the purchase buttons use it to
     * report a subscription that is still active.
     */
    void showPurchaseAlert(JSONObject result) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        alert.setTitle("Update Error");

        try {
            alert.setMessage("Error: " + result.getString("errcode") + "\n\n" + result.getString("errdesc"));
            alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    PaymentActivityOE.this.finish();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }

        alert.setCancelable(false);
        alert.create().show();
    }

    /**
     * Gets a buy intent from the billing service and launches the Play purchase screen.
     * Replacement requests use API version 5 with the other period's SKU list as the IDs to
     * replace; plain buys use version 3. productId, isUpdate and updateType must be set before
     * execute.
     */
    private class GetPurchaseIntentHandler extends AsyncTask<Void, Void, Boolean> {
        private ProgressDialog progressDialog;
        String productId = null;
        boolean isUpdate;
        String updateType = null;
        private Bundle buyIntentBundle = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = ProgressDialog.show(PaymentActivityOE.this, null, "Contacting Google Play...", true);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean result = false;

            // Without a product ID no request is made, and the generic contact error is shown.
            if (this.productId == null)
                return result;

            try {
                if (this.isUpdate && this.updateType.equalsIgnoreCase("yearly")) {
                    // Switching to yearly replaces the IDs in monthlySku and switching to monthly
                    // replaces yearlySku, both as the "subs" item type.
                    buyIntentBundle = mService.getBuyIntentToReplaceSkus(5, getPackageName(), monthlySku, this.productId, "subs", null);
                } else if (this.isUpdate && this.updateType.equalsIgnoreCase("monthly")) {
                    buyIntentBundle = mService.getBuyIntentToReplaceSkus(5, getPackageName(), yearlySku, this.productId, "subs", null);
                } else {
                    buyIntentBundle = mService.getBuyIntent(3, getPackageName(), this.productId, "subs", null);
                }
                // Any exception from these calls, for example when mService is still null, leaves
                // result false and leads to the generic error dialog.
                result = true;
            } catch (Exception ex) {

            }

            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            progressDialog.dismiss();

            if (result && this.buyIntentBundle != null) {
                // RESPONSE_CODE 0 is the billing API's success code; any other value is shown to
                // the user as a bare number.
                int response = this.buyIntentBundle.getInt("RESPONSE_CODE");
                if (response == 0) {
                    PendingIntent pendingIntent = this.buyIntentBundle
                            .getParcelable("BUY_INTENT");
                    if (pendingIntent != null) {
                        try {
                            // Launching through this activity routes the purchase result to
                            // onActivityResult with this request code; the three zeros mask and
                            // set no intent flags.
                            PaymentActivityOE.this.startIntentSenderForResult(pendingIntent.getIntentSender(), 47047, new Intent(), 0, 0, 0);
                        } catch (Exception ex) {
                            Log.e("PaymentActivityOE", ex.getMessage());
                        }
                    }
                } else {
                    AlertDialog.Builder alertDlg = new AlertDialog.Builder(PaymentActivityOE.this);
                    alertDlg.setTitle("Unable to Purchase");
                    alertDlg.setMessage("Error: " + response + ", it needs to be handled.");
                    alertDlg.setCancelable(true);
                    alertDlg.setPositiveButton("Close", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    alertDlg.create().show();
                }
            } else {
                // Reached when the service call threw or returned no bundle.
                AlertDialog.Builder alertDlg = new AlertDialog.Builder(PaymentActivityOE.this);
                alertDlg.setTitle("Update Error");
                alertDlg.setMessage("There was a problem contacting Google Play. Try again later or renew at www.renewals.example");
                alertDlg.create().show();
            }
        }

        @Override
        protected void onCancelled() {
            progressDialog.dismiss();
        }
    }

    /**
     * Lists owned subscriptions and sends each one to the server token check, then always chains
     * to AvailablePurchasesHandler, so prices load whether or not the lookup worked. With several
     * purchases, each gets its own check task, and the shared fields end up holding the last one
     * listed.
     */
    private class AlreadyPurchasedHandler extends AsyncTask<Void, Void, Boolean> {
        private ProgressDialog progressDialog;
        private Bundle ownedItems = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = ProgressDialog.show(PaymentActivityOE.this, null, "Requesting Google Play purchases...", true);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean result = false;

            try {
                // Uses billing API version 3 for the "subs" type with no continuation token.
                ownedItems = mService.getPurchases(3, getPackageName(), "subs", null);
                result = true;
            } catch (RemoteException e) {
                Log.d("Payment Activity", e.getMessage());
            }

            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            progressDialog.dismiss();
            // result is tested first, so ownedItems is not read when getPurchases threw.
            if (result && ownedItems.getInt("RESPONSE_CODE") == 0) {
                ArrayList<String> purchaseData = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                if (purchaseData != null) {
                    for (int i = 0; i < purchaseData.size(); i++) {
                        String purchaseDataString = purchaseData.get(i);
                        try {
                            JSONObject purchaseDataObject = new JSONObject(purchaseDataString);
                            // Writes the activity fields directly, so later button presses act on
                            // this purchase.
                            productId = purchaseDataObject.getString("productId");
                            purchaseToken = purchaseDataObject.getString("purchaseToken");
                            //determine if this is a new or old subscription

                            if (productId.equalsIgnoreCase("com.wellerix.todo2020.android.subscription.onemonth.renewable") || productId.equalsIgnoreCase("com.wellerix.todo2020.android.subscription.oneyear.renewable")) {
                                isNewUser = true;
                                isOldUser = false;
                            } else {
                                isOldUser = true;
                                isNewUser = false;
                            }


                            //the response is a token, which needs to be checked with the server
                            ProcessGooglePlaySubscriptionTokenHandler repeatBillingTokenActivationHandler = new ProcessGooglePlaySubscriptionTokenHandler();
                            repeatBillingTokenActivationHandler.token = purchaseToken;
                            repeatBillingTokenActivationHandler.productId = productId;
                            repeatBillingTokenActivationHandler.execute();
                        } catch (JSONException e) {
                            //TODO: a problem with the json
                        }
                    }
                }
            }
            // Runs right after the loop without waiting for the token checks, so the price lookup
            // and those checks can finish in any order.
            AvailablePurchasesHandler availablePurchasesHandler = new AvailablePurchasesHandler();
            availablePurchasesHandler.execute();
        }

        @Override
        protected void onCancelled() {
            progressDialog.dismiss();
        }
    }

    /**
     * Queries prices for all four subscription IDs and shows the pair that fits the user type,
     * collecting those IDs into monthlySku and yearlySku for later replacements.
     */
    private class AvailablePurchasesHandler extends AsyncTask<Void, Void, Boolean> {
        private ProgressDialog progressDialog;
        private Bundle skuDetails = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = ProgressDialog.show(PaymentActivityOE.this, null, "Requesting Google Play items...", true);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean result = false;

            try {
                ArrayList<String> skuList = new ArrayList<String>();
                skuList.add("com.wellerix.todopro.android.subscription.onemonth.renewable");
                skuList.add("com.wellerix.todopro.android.subscription.oneyear.renewable");
                skuList.add("com.wellerix.todo2020.android.subscription.onemonth.renewable");
                skuList.add("com.wellerix.todo2020.android.subscription.oneyear.renewable");

                Bundle querySkus = new Bundle();
                querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
                // getSkuDetails takes the IDs in a Bundle under ITEM_ID_LIST and answers with one
                // JSON string per item in DETAILS_LIST.
                skuDetails = mService.getSkuDetails(3, getPackageName(), "subs", querySkus);

                result = true;
            } catch (RemoteException e) {
            }

            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            String monthString = null;
            String yearString = null;

            // Runs before the result checks, so the flag is cleared even when the query failed.
            wellerixPref.setSuscriptionActive(false);

            // Enabled here even if no price is found, so a press can still start a purchase.
            monthlyPriceView.setClickable(true);
            yearlyPriceView.setClickable(true);

            // The dismiss is skipped while the activity is finishing, when its window may already
            // be going away.
            if (!PaymentActivityOE.this.isFinishing() && progressDialog != null) {
                progressDialog.dismiss();
            }

            if (result && skuDetails.getInt("RESPONSE_CODE") == 0) {
                ArrayList<String> returnedSkuDetailsList = skuDetails.getStringArrayList("DETAILS_LIST");
                if (returnedSkuDetailsList != null) {
                    for (String subscriptionData : returnedSkuDetailsList) {
                        try {
                            // isOldUser is checked first. Old users see only old-user IDs and new
                            // users only new-user IDs, so each button shows one price.
                            if (isOldUser) {
                                JSONObject parsedJsonResult = new JSONObject(subscriptionData);
                                String subscriptionOption = parsedJsonResult.getString("productId");
                                String price = parsedJsonResult.getString("price");
                                if (subscriptionOption.equals("com.wellerix.todopro.android.subscription.onemonth.renewable")) {

                                    monthString = price;
                                    // The label and price go on two lines: the monthly label, a
                                    // newline, then the store's formatted price string.
                                    monthlyPriceView.setText(String.format("%s\n%s", getString(R.string.monthly_price), monthString));
                                    monthlyPriceView.setClickable(true);
                                    if (monthlySku == null)
                                        monthlySku = new ArrayList<>();

                                    // The lists are created on first use and only appended to, so
                                    // a rerun of this query, such as after rotation, adds the IDs
                                    // again.
                                    monthlySku.add(subscriptionOption);
                                } else if (subscriptionOption.equals("com.wellerix.todopro.android.subscription.oneyear.renewable")) {

                                    yearString = price;
                                    yearlyPriceView.setText(String.format("%s\n%s", getString(R.string.repeat_yearly), yearString));
                                    yearlyPriceView.setClickable(true);
                                    if (yearlySku == null)
                                        yearlySku = new ArrayList<>();

                                    yearlySku.add(subscriptionOption);
                                }
                            } else if (isNewUser) {
                                JSONObject parsedJsonResult = new JSONObject(subscriptionData);
                                String subscriptionOption = parsedJsonResult.getString("productId");
                                String price = parsedJsonResult.getString("price");
                                if (subscriptionOption.equals("com.wellerix.todo2020.android.subscription.onemonth.renewable")) {

                                    monthString = price;
                                    monthlyPriceView.setText(String.format("%s\n%s", getString(R.string.monthly_price), monthString));
                                    monthlyPriceView.setClickable(true);
                                    if (monthlySku == null)
                                        monthlySku = new ArrayList<>();

                                    monthlySku.add(subscriptionOption);
                                } else if (subscriptionOption.equals("com.wellerix.todo2020.android.subscription.oneyear.renewable")) {

                                    yearString = price;
                                    yearlyPriceView.setText(String.format("%s\n%s", getString(R.string.repeat_yearly), yearString));
                                    yearlyPriceView.setClickable(true);
                                    if (yearlySku == null)
                                        yearlySku = new ArrayList<>();

                                    yearlySku.add(subscriptionOption);
                                }
                            }
                        } catch (JSONException e) {
                            Log.e("PaymentActivityOE", "JSON Error parsing results: " + e.getMessage());
                        }
                    }
                }
            }

            //mark the prices that were not found as unavailable
            if (monthString == null)
                monthlyPriceView.setText(R.string.price_unavailable);
            // A null string means no matching ID came back for that period, so a price shown
            // earlier is replaced with the unavailable label.
            if (yearString == null)
                yearlyPriceView.setText(R.string.price_unavailable);
        }

        @Override
        protected void onCancelled() {
            progressDialog.dismiss();
        }
    }

    /**
     * Returns result 33 to the caller and closes with a slide animation; overridePendingTransition
     * has to come right after finish to apply to this exit.
     */
    public void exit() {

        this.setResult(33);
        this.finish();
        this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
    }
}
