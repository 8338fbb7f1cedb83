/*
 * Shows a two-page subscription screen with a monthly and a yearly button, prices both through the
 * Play Billing client, starts a purchase and has the app's server verify and record it. Pricing
 * and purchasing pick between two product-id families by the isNewUser flag, and a button becomes
 * clickable once a price has been written to it. A finished purchase reaches onPurchasesUpdated,
 * or onActivityResult on the in-app billing service path, which runs
 * ProcessGooglePlaySubscriptionTokenHandler to check the token on the server. Two error codes from
 * that check lead to processGooglePlaySubscriptionHandler, which posts the purchase, stores the
 * returned expiry and closes the screen through exit(). A second set of AsyncTasks works through
 * the bound service in mService: AlreadyPurchasedHandler forwards owned subscriptions to the token
 * check and then starts AvailablePurchasesHandler for prices, and GetPurchaseIntentHandler
 * launches a buy intent whose result returns to onActivityResult.
 */
package com.wellerix.todopro.ui.signin.pay;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.android.vending.billing.IInAppBillingService;
import com.wellerix.todopro.R;
import com.wellerix.todopro.TodoApp;
import com.wellerix.todopro.data.remote.TodoConnectionException;
import com.wellerix.todopro.data.remote.WebService;
import com.wellerix.todopro.ui.base.BaseActivity;
import com.wellerix.todopro.util.WellerixPref;
import com.wellerix.todopro.util.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Because every BillingClient here is built with setListener(this), purchase results from
 * launchBillingFlow arrive in onPurchasesUpdated on this activity. SkuDetails lists passed to
 * onSkuDetailsResponse are written straight onto the two buttons.
 */
public class PaymentActivity extends BaseActivity implements PurchasesUpdatedListener, SkuDetailsResponseListener {
    ViewPager viewPager;
    CirclePageIndicator circlePageIndicator;
    private WellerixPref wellerixPref;
    /**
     * Bound in-app billing service used by AlreadyPurchasedHandler, AvailablePurchasesHandler and
     * GetPurchaseIntentHandler. Those tasks call it directly, so it must be set before any of them
     * runs.
     */
    IInAppBillingService mService;
    /**
     * Replaced by a freshly built client whenever a caller finds it not ready, so other code
     * should read this field at the time of use and not keep a reference.
     */
    private BillingClient billingClient;
    Button monthlyPriceView;
    Button yearlyPriceView;
    /**
     * Hold the most recently parsed purchase from onActivityResult or AlreadyPurchasedHandler;
     * each parsed item overwrites them.
     */
    String purchaseToken;
    String productId;
    boolean isNewUser = true;
    boolean isOldUser;
    /**
     * Created on first use by AvailablePurchasesHandler, which appends the id of each product it
     * prices. GetPurchaseIntentHandler passes the monthly list as the ids to replace when
     * switching to yearly, and the yearly list when switching to monthly.
     */
    List<String> monthlySku;
    List<String> yearlySku;
    /**
     * Page index kept across setup() calls, because rotation inflates a new layout whose ViewPager
     * would otherwise start at page 0.
     */
    int previousSelectedPosition=0;


    /**
     * Picks the layout for the current orientation before setup(), which looks up every view by id
     * and so must run after setContentView.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before setup() because AvailablePurchasesHandler and
        // processGooglePlaySubscriptionHandler write the subscription-active flag through it.
        wellerixPref = new WellerixPref(this);

       if (_getScreenOrientation() == Configuration.ORIENTATION_LANDSCAPE)
           setContentView(R.layout.payment_activity_land);
        else
            setContentView(R.layout.payment_activity);

        setup();
    }

    @Override
    public String getLoggerTag() {
        return null;
    }
    /**
     * Returns one of the Configuration.ORIENTATION_* constants from the current resources.
     */
    private int _getScreenOrientation() {
        return getResources().getConfiguration().orientation;
    }

    /**
     * Wires the freshly inflated layout: pager and indicator, initial page, expiration text and
     * the two price buttons, then connects billing and requests prices. It runs again on every
     * handled orientation change, so each call rebinds the view fields and replaces the billing
     * client.
     */
    private void setup() {

        // A newly built client is not connected yet, so the isReady() check further down takes the
        // connecting branch on this path.
        billingClient = BillingClient.newBuilder(this).enablePendingPurchases().setListener(this).build();

        viewPager = findViewById(R.id.viewPager);
        circlePageIndicator = findViewById(R.id.indicator);

        PaymentPageAdapter viewPagerAdapter = new PaymentPageAdapter(this);
        viewPager.setAdapter(viewPagerAdapter);
        circlePageIndicator.setViewPager(viewPager);
        circlePageIndicator.setFillColor(ContextCompat.getColor(this,R.color.colorPrimary));
        circlePageIndicator.setStrokeColor(ContextCompat.getColor(this,R.color.darkGrey));
        // Restores the page remembered from before a rotation; both pager and indicator are set so
        // the dots match the page.
        viewPager.setCurrentItem(previousSelectedPosition);
        circlePageIndicator.setCurrentItem(previousSelectedPosition);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }
            @Override
            public void onPageSelected(int i) {
                // Recording each selection lets the next setup() call, after rotation, reopen the
                // same page.
                previousSelectedPosition = i;
            }
            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        // The caller may pass a 1-based "option": option 1 opens page 0 and option 2 page 1. Since
        // setup() reruns on rotation, this extra overrides previousSelectedPosition whenever the
        // intent carries extras.
        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            int selectedOption = extras.getInt("option");
                // With extras present but no "option" key, getInt yields 0 and the target is -1;
                // ViewPager clamps that to its first page.
                viewPager.setCurrentItem(selectedOption-1);
                circlePageIndicator.setCurrentItem(selectedOption - 1);
        }





        monthlyPriceView = findViewById(R.id.monthly);
        yearlyPriceView = findViewById(R.id.yearly);
        // Clearing the transformation method drops the button's caps transform, so the two-line
        // label and price appear exactly as formatted.
        monthlyPriceView.setTransformationMethod(null);
        yearlyPriceView.setTransformationMethod(null);

        TextView expirationMessage = findViewById(R.id.expiration_message);
        // Pattern gives abbreviated weekday, abbreviated month, day of month and four-digit year
        // in the device locale.
        SimpleDateFormat longExpirationDateFormatter = new SimpleDateFormat("EEE MMM d, yyyy", Locale.getDefault());
        Date subExpiration = WebService.getInstance().subscriptionExpiration();
        // With no expiration date known, the message view keeps its layout text.
        if (subExpiration != null) {
            expirationMessage.setText(String.format("%s\n%s", getString(R.string.subscription_expired), longExpirationDateFormatter.format(subExpiration)));
        }

        // Start connection to get pricings
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");

        // Buttons stay unclickable until a price arrives; getPricing and the other price paths
        // enable each button they fill.
        monthlyPriceView.setClickable(false);
        yearlyPriceView.setClickable(false);



        // On a ready client pricing starts at once; otherwise a new client is connected and
        // pricing waits for the setup callback.
        if(billingClient.isReady()){
            getPricing();
        }
        else {
          billingClient = BillingClient.newBuilder(PaymentActivity.this).enablePendingPurchases().setListener(this).build();
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    // Only an OK setup leads to pricing. Any other code shows the debug message,
                    // and both buttons stay unclickable and unpriced.
                    if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                       getPricing();
                    }
                    else {
                        Toast.makeText(getApplicationContext(), "Error " + billingResult.getDebugMessage(), Toast.LENGTH_SHORT).show();
                    }

                }

                @Override
                public void onBillingServiceDisconnected() {
                    // No reconnect happens here; the next button press finds the client not ready
                    // and builds and connects a new one.
                    Toast.makeText(getApplicationContext(), "Service Disconnected ", Toast.LENGTH_SHORT).show();
                }
            });

        }

    }


    /**
     * Runs when the activity handles an orientation change itself instead of being recreated.
     * Landscape and portrait each reload their own layout and rerun setup(); any other orientation
     * value leaves the current views in place.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setContentView(R.layout.payment_activity_land);
            setup();
        }
         else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            setContentView(R.layout.payment_activity);
            setup();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Asks Play Billing for both subscription products of the family chosen by isNewUser, then
     * writes each returned price onto its button.
     */
    private void getPricing() {

        List<QueryProductDetailsParams.Product> pricingProducts = new ArrayList<>();
        pricingProducts.add(QueryProductDetailsParams.Product.newBuilder()
                .setProductId(isNewUser ? "com.wellerix.todo2020.android.subscription.onemonth.renewable" : "com.wellerix.todopro.android.subscription.onemonth.renewable")

                .setProductType(BillingClient.SkuType.SUBS)
                .build());

        pricingProducts.add(QueryProductDetailsParams.Product.newBuilder()
                .setProductId(isNewUser ? "com.wellerix.todo2020.android.subscription.oneyear.renewable" : "com.wellerix.todopro.android.subscription.oneyear.renewable")

                .setProductType(BillingClient.SkuType.SUBS)
                .build());


        // One query carries both products, so one callback delivers both prices.
        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams
                        .newBuilder()
                        .setProductList(pricingProducts)
                        .build();
        // The callback does not check the response code; an empty list simply leaves both buttons
        // unpriced and unclickable.
        billingClient.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(@NonNull BillingResult billingResult,@NonNull List<ProductDetails> list) {
                // As the older price paths: the month product's price on the monthly button, the
                // year product's on the yearly one, each button clickable once it has a price.
                for (ProductDetails productDetails : list) {
                    // Shows the formatted price of the first pricing phase of the first offer. A
                    // product with no offer details would make this lookup throw.
                    String price = productDetails.getSubscriptionOfferDetails().get(0).getPricingPhases()
                            .getPricingPhaseList().get(0).getFormattedPrice();
                    // Products are routed by substring, and "month" is tested first. The queried
                    // ids contain either "onemonth" or "oneyear", so each lands on one button;
                    // e.g. a monthly price of "$4.99" makes the button read the monthly label, a
                    // line break, then "$4.99".
                    if (productDetails.getProductId().contains("month")) {
                        monthlyPriceView.setText(String.format("%s\n%s", getString(R.string.monthly_price), price));
                        monthlyPriceView.setClickable(true);
                    } else if (productDetails.getProductId().contains("year")) {
                        yearlyPriceView.setText(String.format("%s\n%s", getString(R.string.repeat_yearly), price));
                        yearlyPriceView.setClickable(true);
                    }
                }
            }
        });

    }

    /**
     * Re-queries the single product because launching a purchase needs its ProductDetails object
     * and an offer token. The store's purchase result is delivered to onPurchasesUpdated, not to
     * this method.
     */
    private  void initiatePurchase(String productId) {
        List<QueryProductDetailsParams.Product> pricingProducts = new ArrayList<>();
        pricingProducts.add(QueryProductDetailsParams.Product.newBuilder()
                .setProductId(productId)
                .setProductType(BillingClient.SkuType.SUBS)
                .build());
        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams
                        .newBuilder()
                        .setProductList(pricingProducts)
                        .build();
        billingClient.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(@NonNull BillingResult billingResult,@NonNull List<ProductDetails> list) {
                // Purchase launches only on an OK response with at least one product; otherwise
                // the debug message is shown and no flow starts.
                if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK && list != null && !list.isEmpty()) {
                        ProductDetails productDetails = list.get(0);
                        // Takes the first offer the store lists for this product; the store's
                        // offer order decides which plan is bought.
                        String offerToken = productDetails.getSubscriptionOfferDetails().get(0).getOfferToken();

                        BillingFlowParams billingFlowParams =
                                BillingFlowParams
                                        .newBuilder()
                                        .setProductDetailsParamsList(
                                                Arrays.asList(BillingFlowParams.ProductDetailsParams
                                                        .newBuilder()
                                                        // Retrieve this value from the PlayBillingLibrary BillingClient.queryProductDetailsAsync() callback
                                                        .setProductDetails(productDetails)
                                                        // Get the token from the SubscriptionOfferDetails list
                                                        .setOfferToken(offerToken)
                                                        .build()))
                                        .build();

                        // Launch the billing flow
                        billingClient.launchBillingFlow(PaymentActivity.this, billingFlowParams);
                } else {
                    Toast.makeText(getApplicationContext(), "Error querying product details: " + billingResult.getDebugMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * Buys the monthly product of the same id family that getPricing priced, connecting first when
     * the client is not ready. Clicks are delivered only after a price has made the button
     * clickable.
     */
    public void iapMonthlyPressed(View v) {
        if(billingClient.isReady()){
           initiatePurchase(isNewUser ? "com.wellerix.todo2020.android.subscription.onemonth.renewable" : "com.wellerix.todopro.android.subscription.onemonth.renewable");
        }
        else {
            // Rebuilding registers this activity as listener again, so the purchase result still
            // reaches onPurchasesUpdated.
            billingClient = BillingClient.newBuilder(this).enablePendingPurchases().setListener(this).build();
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    // Only an OK setup starts the purchase; other codes show the debug message and
                    // nothing is bought.
                    if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                        initiatePurchase(isNewUser ? "com.wellerix.todo2020.android.subscription.onemonth.renewable" : "com.wellerix.todopro.android.subscription.onemonth.renewable");
                    }
                    else {
                        Toast.makeText(getApplicationContext(), "Error " + billingResult.getDebugMessage(), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                    Toast.makeText(getApplicationContext(), "Service Disconnected ", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Same flow as iapMonthlyPressed, for the yearly product of the current id family.
     */
    public void iapYearlyPressed(View v)  {
        if(billingClient.isReady()){

            initiatePurchase(isNewUser ? "com.wellerix.todo2020.android.subscription.oneyear.renewable" : "com.wellerix.todopro.android.subscription.oneyear.renewable");
        }
        else {
            // New client, connected before the purchase; its result also reaches
            // onPurchasesUpdated.
            billingClient = BillingClient.newBuilder(this).enablePendingPurchases().setListener(this).build();
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                        initiatePurchase(isNewUser ? "com.wellerix.todo2020.android.subscription.oneyear.renewable" : "com.wellerix.todopro.android.subscription.oneyear.renewable");
                    }
                    else {
                        Toast.makeText(getApplicationContext(), "Error " + billingResult.getDebugMessage(), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                    Toast.makeText(getApplicationContext(), "Service Disconnected ", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Handles the buy intent that GetPurchaseIntentHandler starts with request code 47047. Any
     * other request code, or a result other than RESULT_OK such as a cancel, is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == 47047 && resultCode == Activity.RESULT_OK) {
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            // A result with no purchase data leaves the flags and stored purchase untouched.
            if (purchaseData == null)
                return;

            // Process this result and send it to the server
            try {
                JSONObject response = new JSONObject(purchaseData);

                // Either key missing raises JSONException, caught below; then no server check
                // runs.
                productId = response.getString("productId");
                purchaseToken = response.getString("purchaseToken");

                if (productId.equalsIgnoreCase("com.wellerix.todo2020.android.subscription.onemonth.renewable") ||
                        (productId.equalsIgnoreCase("com.wellerix.todo2020.android.subscription.oneyear.renewable"))) {
                    isNewUser = true;
                    isOldUser = false;
                } else {
                    isOldUser = true;
                    isNewUser = false;
                }

                // Needs to be processed on the server
                ProcessGooglePlaySubscriptionTokenHandler handler = new ProcessGooglePlaySubscriptionTokenHandler();
                // Fields are set before execute() because doInBackground and onPostExecute read
                // them.
                handler.productId = productId;
                handler.token = purchaseToken;
                handler.execute((Void) null);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }



    /**
     * Finishes without setting a result, so the caller receives the default RESULT_CANCELED.
     */
    public void noThanks(View view) {
        finish();
    }

    /**
     * Reads the user's owned subscriptions from the bound service, sends each one to the server
     * token check, then always starts AvailablePurchasesHandler to price the buttons.
     */
    private class AlreadyPurchasedHandler extends AsyncTask<Void, Void, Boolean> {
        private ProgressDialog progressDialog;
        private Bundle ownedItems = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Blocking, indeterminate progress dialog shown on the UI thread; onPostExecute or
            // onCancelled dismisses it.
            progressDialog = ProgressDialog.show(PaymentActivity.this, null, "Requesting Google Play purchases...", true);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // API version 3 with type "subs" and a null continuation token; no continuation
                // token is followed, so only the first returned page of owned items is read.
                ownedItems = mService.getPurchases(3, getPackageName(), "subs", null);
                return true;
            } catch (RemoteException ex) {
                Log.d("Payment Activity", ex.getMessage());
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            progressDialog.dismiss();

            // The short-circuit keeps ownedItems from being read when the remote call failed; a
            // response code of 0 is the service's success value.
            if (result && ownedItems.getInt("RESPONSE_CODE") == 0) {
                ArrayList<String> purchaseItemsList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                if (purchaseItemsList != null) {
                    // Each owned item starts its own token-check task, and the activity's
                    // productId, purchaseToken and user flags end up holding the last item's
                    // values.
                    for (int index=0; index < purchaseItemsList.size(); index++) {
                        String purchaseItem = purchaseItemsList.get(index);
                        try {
                            JSONObject response = new JSONObject(purchaseItem);
                            productId = response.getString("productId");
                            purchaseToken = response.getString("purchaseToken");

                            if (productId.equalsIgnoreCase("com.wellerix.todo2020.android.subscription.onemonth.renewable") ||
                                    (productId.equalsIgnoreCase("com.wellerix.todo2020.android.subscription.oneyear.renewable"))) {
                                isNewUser = true;
                                isOldUser = false;

                            } else {
                                isOldUser = true;
                                isNewUser = false;

                            }


                            // Needs to be processed on the server
                            ProcessGooglePlaySubscriptionTokenHandler handler = new ProcessGooglePlaySubscriptionTokenHandler();
                            handler.token = purchaseToken;
                            handler.productId = productId;
                            handler.execute((Void) null);

                        } catch (JSONException e) {
                            // Do nothing
                        }

                    }
                }
            }

            // Ask Google Play for a list of all currently purchasable items, so user can buy something
            AvailablePurchasesHandler availablePurchasesTask = new AvailablePurchasesHandler();
            availablePurchasesTask.execute((Void) null);
        }

        @Override
        protected void onCancelled() {
            progressDialog.dismiss();
        }
    }

    /**
     * Marks the subscription active locally first, then posts the purchase to the server for
     * recording.
     */
    void processGooglePlaySubscriptionHandler(String productId, String purchaseToken) {

        wellerixPref.setSuscriptionActive(true);
        // Needs to be processed on the server
        ProcessGooglePlaySubscriptionHandler handler = new ProcessGooglePlaySubscriptionHandler();
        handler.productId = productId;
        handler.token = purchaseToken;
        handler.execute((Void) null);
    }

    /**
     * Posts a product id and purchase token to the server. A reply without "errcode" stores the
     * returned expiry, triggers a sync and closes the screen; a reply with one shows an alert
     * unless the code is 47017.
     */
    public class ProcessGooglePlaySubscriptionHandler extends AsyncTask<Void,Void,JSONObject> {
        private ProgressDialog progressDialog;
        /**
         * Filled when the web call fails; onPostExecute then receives null and only dismisses the
         * dialog.
         */
        private int errorNumber = 0;
        private String errorMessage = null;
        String token;
        String productId;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(PaymentActivity.this, null, "Updating subscription...", true);
        }

        @Override
        protected JSONObject doInBackground(Void... params) {

            try {
                return WebService.getInstance().processGooglePlayAutoRenewSubscriptionPurchase(this.productId, this.token);
            } catch (TodoConnectionException ex) {
                errorNumber = ex.errorCode;
                errorMessage = ex.errorMessage;
                Log.d("PaymentActivity", "Unable to process Google Play purchase: " + ex.errorMessage);
            }
            return null;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            progressDialog.dismiss();
            // A failed call leaves the activity open with no message.
            if (result == null)
                return;

            // Success is signalled by the absence of the "errcode" key, not by any status field.
            if (!result.has("errcode")) {
                // exit() below sets result code 33 afterwards, so 33 is the result the caller
                // finally receives.
                PaymentActivity.this.setResult(Activity.RESULT_OK);

                try {
                    // The server value is in seconds and Date expects milliseconds, so it is
                    // multiplied by 1000: 1,700,000,000 becomes 1,700,000,000,000 ms. A missing
                    // key skips storing but still syncs and exits.
                    long expires = result.getLong("expire_data");
                    Date subExpiryDate = new Date(expires * 1000);
                    // Stored as milliseconds in the app context's default preferences; apply()
                    // writes to disk asynchronously.
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(TodoApp.getContext());

                    try {
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putLong("TDOSubscriptionExpirationDate", subExpiryDate.getTime());
                        editor.apply();
                    } catch (Exception ex) {}
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Sync is requested only when a connection is available; exit() happens either
                // way.
                if (Utils.haveInternet(PaymentActivity.this)) {
                    // Tell the sync service to synchronize now
                    WebService.getInstance().syncInBackground();
                }

                exit();
            } else {

                try {
                    // Error code 47017 shows no alert and leaves the screen open; any other code
                    // shows an alert that finishes the activity when dismissed.
                    if (result.getInt("errcode") != 47017) {
                        showAlert(result);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        protected void onCancelled() {
            progressDialog.dismiss();
        }

    }

    /**
     * Asks the server about a purchase token. Reply codes 48000 and 48001 both go on to
     * processGooglePlaySubscriptionHandler, other error codes show an alert, and a reply without
     * "errcode" ends with just the dialog dismissed.
     */
    public class ProcessGooglePlaySubscriptionTokenHandler extends AsyncTask<Void,Void,JSONObject> {
        private ProgressDialog progressDialog;
        private int errorNumber = 0;
        private String errorMessage = null;
        String token;
        String productId;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Progress dialog for the check; dismissed in onPostExecute or onCancelled.
            progressDialog = ProgressDialog.show(PaymentActivity.this, null, "Checking subscription...", true);
        }


        @Override
        protected JSONObject doInBackground(Void... params) {

            try {
                // Only the token goes to the server; productId is kept for the follow-up post.
                return WebService.getInstance().checkGooglePlayAutoRenewPurchaseToken(this.token);
            } catch (TodoConnectionException ex) {
                errorNumber = ex.errorCode;
                errorMessage = ex.errorMessage;
                Log.d("PaymentActivity", "Unable to process Google Play purchase: " + ex.errorMessage);
            }
            return null;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            progressDialog.dismiss();
            // A failed call, with details left in errorNumber and errorMessage, ends here with no
            // message shown.
            if (result == null)
                return;

            try {
                if (result.has("errcode")) {
                    if (result.getInt("errcode") == 48000) {
                        // Both codes take the same path, passing on the product id and token this
                        // task was given.
                        processGooglePlaySubscriptionHandler(productId, token);
                    } else if (result.getInt("errcode") == 48001) {
                        processGooglePlaySubscriptionHandler(productId, token);
                    } else {
                        showAlert(result);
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
     * Fetches store details for all four subscription ids from the bound service, then shows the
     * prices of one family, chosen by the user flags, and falls back to an unavailable text for
     * any button left unpriced.
     */
    private class AvailablePurchasesHandler extends AsyncTask<Void, Void, Boolean> {
        private ProgressDialog progressDialog;
        private Bundle skuDetails = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(PaymentActivity.this, null, "Requesting Google Play items...", true);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                ArrayList<String> skuList = new ArrayList<>();
                // Both families are requested together so the flags can pick between them
                // afterwards without a second call.
                skuList.add("com.wellerix.todopro.android.subscription.onemonth.renewable");
                skuList.add("com.wellerix.todopro.android.subscription.oneyear.renewable");
                skuList.add("com.wellerix.todo2020.android.subscription.onemonth.renewable");
                skuList.add("com.wellerix.todo2020.android.subscription.oneyear.renewable");



                Bundle bundle = new Bundle();
                bundle.putStringArrayList("ITEM_ID_LIST", skuList);


                // API version 3 with type "subs"; the requested ids travel in the bundle under
                // "ITEM_ID_LIST".
                skuDetails = mService.getSkuDetails(3, getPackageName(), "subs", bundle);
                return true;
            } catch (RemoteException ex) {
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Runs before parsing, so the subscription is marked inactive and both buttons become
            // clickable even when the query failed.
            wellerixPref.setSuscriptionActive(false);
            monthlyPriceView.setClickable(true);
            yearlyPriceView.setClickable(true);

            // Dismissing a dialog of an activity that is already finishing is avoided.
            if (!PaymentActivity.this.isFinishing() && progressDialog != null)
                progressDialog.dismiss();
            String monthlyPrice = null;
            String yearlyPrice = null;
            // The short-circuit keeps skuDetails from being read when the remote call failed.
            if (result && skuDetails.getInt("RESPONSE_CODE") == 0) {
                String EXTRA_SKU_DETAILS = "DETAILS_LIST";
                ArrayList<String> items = skuDetails.getStringArrayList(EXTRA_SKU_DETAILS);
                if (items != null) {
                    for (String item : items) {
                        try {
                            String price = null;
                            if (isOldUser) {
                                JSONObject response = new JSONObject(item);
                                String productId = response.getString("productId");
                                price = response.getString("price");

                                if (productId.equals("com.wellerix.todopro.android.subscription.onemonth.renewable")) {
                                    monthlyPrice = price;
                                    monthlyPriceView.setText(String.format("%s\n%s", getString(R.string.monthly_price), price));
                                    monthlyPriceView.setClickable(true);
                                    if (monthlySku == null)
                                        monthlySku = new ArrayList<>();
                                    monthlySku.add("com.wellerix.todopro.android.subscription.onemonth.renewable");
                                } else if (productId.equals("com.wellerix.todopro.android.subscription.oneyear.renewable")) {
                                    yearlyPrice = price;
                                    yearlyPriceView.setText(String.format("%s\n%s", getString(R.string.repeat_yearly), price));
                                    yearlyPriceView.setClickable(true);
                                    if (yearlySku == null)
                                        yearlySku = new ArrayList<>();
                                    yearlySku.add("com.wellerix.todopro.android.subscription.oneyear.renewable");
                                }
                            } else if (isNewUser) {
                                JSONObject response = new JSONObject(item);
                                String productId = response.getString("productId");
                                price = response.getString("price");
                                if (productId.equals("com.wellerix.todo2020.android.subscription.onemonth.renewable")) {
                                    monthlyPrice = price;
                                    monthlyPriceView.setText(String.format("%s\n%s", getString(R.string.monthly_price), price));
                                    monthlyPriceView.setClickable(true);
                                    if (monthlySku == null)
                                        monthlySku = new ArrayList<>();
                                    monthlySku.add("com.wellerix.todo2020.android.subscription.onemonth.renewable");
                                } else if (productId.equals("com.wellerix.todo2020.android.subscription.oneyear.renewable")) {
                                    yearlyPrice = price;
                                    yearlyPriceView.setText(String.format("%s\n%s", getString(R.string.repeat_yearly), price));
                                    yearlyPriceView.setClickable(true);
                                    if (yearlySku == null)
                                        yearlySku = new ArrayList<>();
                                    yearlySku.add("com.wellerix.todo2020.android.subscription.oneyear.renewable");
                                }
                            }


                        } catch (JSONException e) {
                            // A malformed item is logged and skipped; a price it would have
                            // supplied falls back to the unavailable text below.
                            Log.e("PaymentActivity", "JSON Error parsing results: " + e.getMessage());
                        }
                    }
                }

            }

            // Either button whose product did not arrive shows the unavailable text, though it
            // stays clickable from the step above.
            if (monthlyPrice == null) {
                monthlyPriceView.setText(R.string.price_unavailable);
            }

            if (yearlyPrice == null) {
                yearlyPriceView.setText(R.string.price_unavailable);
            }
        }

        @Override
        protected void onCancelled() {
            progressDialog.dismiss();
        }

    }

    /**
     * Requests a buy intent from the bound service and starts it with request code 47047, so the
     * purchase result arrives in onActivityResult. Callers set productId, and isUpdate with
     * updateType, before execute().
     */
    private class GetPurchaseIntentHandler extends AsyncTask<Void, Void, Boolean> {
        private ProgressDialog progressDialog;
        private Bundle buyIntentBundle = null;
        boolean isUpdate;
        String productId = null;
        String updateType = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(PaymentActivity.this, null, "Contacting Google Play...", true);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Without a product id no request is made, and onPostExecute shows the contact error
            // dialog.
            if (productId == null)
                return false;

            try {
                // When isUpdate is true, updateType must be set; a null value throws inside this
                // try and ends in the error dialog. A "yearly" update replaces the ids in
                // monthlySku with productId using API version 5.
                if (isUpdate && updateType.equalsIgnoreCase("yearly")) {
                    buyIntentBundle = mService.getBuyIntentToReplaceSkus(5, getPackageName(), monthlySku, productId, "subs", null);
                } else if (isUpdate && updateType.equalsIgnoreCase("monthly")) {
                    // A "monthly" update replaces the ids in yearlySku; any other case, including
                    // isUpdate false, asks for a plain version 3 buy intent.
                    buyIntentBundle = mService.getBuyIntentToReplaceSkus(5, getPackageName(), yearlySku, productId, "subs", null);
                } else {
                    buyIntentBundle = mService.getBuyIntent(3, getPackageName(), productId, "subs", null);
                }
                return true;
            } catch (Exception ex) {
                // Do nothing
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {


            // Both branches dismiss the progress dialog before showing anything else.
            if (result && buyIntentBundle != null) {
                progressDialog.dismiss();

                int response = buyIntentBundle.getInt("RESPONSE_CODE");
                // A response code of 0 means the bundle carries a PendingIntent under
                // "BUY_INTENT".
                if (response == 0) {
                    PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                    if (pendingIntent != null) {
                        try {
                            // Request code must stay 47047, the value onActivityResult checks.
                            startIntentSenderForResult(pendingIntent.getIntentSender(), 47047, new Intent(), 0, 0, 0);
                        } catch (Exception ex) {
                            Log.e("PaymentActivity", ex.getMessage());
                        }
                    }
                } else {
                    // A non-zero response is shown raw in a cancellable dialog whose Close button
                    // just dismisses it.
                    AlertDialog.Builder builder = new AlertDialog.Builder(PaymentActivity.this);
                    builder.setTitle("Unable to Purchase");
                    builder.setMessage("Error: " + response + ", it needs to be handled.");
                    builder.setCancelable(true);
                    builder.setPositiveButton("Close", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
            } else {
                progressDialog.dismiss();

                AlertDialog.Builder builder = new AlertDialog.Builder(PaymentActivity.this);
                builder.setTitle("Update Error");
                builder.setMessage("There was a problem contacting Google Play. Try again later or renew at www.todopro.com");
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        }

        @Override
        protected void onCancelled() {
            progressDialog.dismiss();
        }

    }


    /**
     * Sets result code 33 for the caller, finishes, then applies the slide animation, which
     * overridePendingTransition requires right after finish().
     */
    public void exit() {
        setResult(33);
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
    }

    /**
     * Shows the server's "errcode" and "errdesc". It cannot be cancelled, so its Ok button, which
     * finishes the activity, is the way out. The message and button are set only if both keys
     * parse.
     */
    void showAlert(JSONObject response) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Update Error");
        try {
            builder.setMessage("Unable to update Todo Cloud Premium account.\n\nError: " + response.getString("errcode")+ "\n\n" + response.getString("errdesc"));
            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
        builder.setCancelable(false);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Same as showAlert with a shorter message without the account line; Ok finishes the activity.
     */
    void showPurchaseAlert(JSONObject response) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Update Error");
        try {
            builder.setMessage("Error: " + response.getString("errcode")+ "\n\n" + response.getString("errdesc"));
            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
        builder.setCancelable(false);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Receives the result of every billing flow launched by initiatePurchase. A null list, as on
     * cancel or error, ends here; the BillingResult code itself is not examined.
     */
    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> list) {
        if (list == null)
            return;
        // Each purchase the store reports is checked on the server, as on the older purchase result path.
        for (Purchase purchase : list) {
            ProcessGooglePlaySubscriptionTokenHandler handler = new ProcessGooglePlaySubscriptionTokenHandler();
            // Only the first product of each purchase is sent along; a purchase of several
            // products passes just that one id.
            handler.productId = purchase.getProducts().get(0);
            handler.token = purchase.getPurchaseToken();
            handler.execute((Void) null);
        }
    }

    /**
     * Writes store prices from SkuDetails onto the buttons; the response code is not checked, and
     * a null or empty list changes nothing.
     */
    @Override
    public void onSkuDetailsResponse(@NonNull BillingResult billingResult, @Nullable List<SkuDetails> list) {
        if (list != null && list.size() > 0)
            Log.e("respomse",list.get(0).getPrice());


        if (list != null && list.size() > 0) {

            for (SkuDetails skuDetails : list) {

                // Routed by substring like getPricing, but the button text becomes the bare price
                // without the label line.
                if (skuDetails.getSku().contains("month")){

                    monthlyPriceView.setText(skuDetails.getPrice());
                    monthlyPriceView.setClickable(true);
                }
                else if (skuDetails.getSku().contains("year")){

                    yearlyPriceView.setText(skuDetails.getPrice());
                    yearlyPriceView.setClickable(true);
                }
            }



        }
    }

}
