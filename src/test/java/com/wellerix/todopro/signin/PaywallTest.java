package com.wellerix.todopro.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import android.widget.Button;

import androidx.viewpager.widget.ViewPager;

import com.android.billingclient.api.*;

import com.android.vending.billing.IInAppBillingService;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.wellerix.todopro.AppTest;
import com.wellerix.todopro.R;
import com.wellerix.todopro.TestServer;
import com.wellerix.todopro.data.remote.WebService;
import com.wellerix.todopro.onboarding.PremiumPlanActivity;
import com.wellerix.todopro.ui.signin.pay.PaymentActivity;
import com.wellerix.todopro.ui.signin.pay.PaymentActivityOE;
import com.wellerix.todopro.util.WellerixPref;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import syncserver.SyncServer;

public class PaywallTest extends AppTest {
    private SyncServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        TestServer.createAccount(server, "cy@example.com", "secret56");
        assertTrue(TestServer.signIn("cy@example.com", "secret56"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void premiumFeatureOfAnUnpaidAccountOpensThePlansAndNothingIsBought() throws Exception {
        Activity main = Screens.launcher();
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.nav_settings);
        Screens.settle();
        main.findViewById(R.id.notification_settings).performClick();
        PaymentActivity plans = Screens.open(main, PaymentActivity.class);

        assertEquals(4, ((ViewPager) plans.findViewById(R.id.viewPager)).getAdapter().getCount());
        assertFalse(plans.findViewById(R.id.monthly).isClickable());
        assertFalse(plans.findViewById(R.id.yearly).isClickable());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error")); // billing is unavailable
        plans.findViewById(R.id.monthly).performClick();
        plans.noThanks(null);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(Screens.back(plans)).getResultCode());
        assertUnpaid();
    }

    @Test
    public void restoreFindsNothingOwnedAndAPaidStoreIsRefusedByTheServer() throws Exception {
        PremiumPlanActivity premium = (PremiumPlanActivity) Screens.build(new Intent(RuntimeEnvironment.getApplication(), PremiumPlanActivity.class));
        premium.findViewById(R.id.bt_upgrade).performClick();
        PaymentActivityOE plans = Screens.open(premium, PaymentActivityOE.class);
        PaymentActivityOE shown = plans;
        assertTrue(Screens.until(() -> shown.findViewById(R.id.monthly).isClickable(), 20)); // nothing owned was found
        plans.findViewById(R.id.monthly).performClick(); // the store sells nothing here
        assertTrue(Screens.until(() -> alertTitled("Unable to Purchase"), 20));
        assertUnpaid();

        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "Billing"), new PaidStore());
        plans = (PaymentActivityOE) Screens.build(new Intent(RuntimeEnvironment.getApplication(), PaymentActivityOE.class));
        assertTrue(Screens.until(() -> alertTitled("Update Error"), 20));
        AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(refused).getMessage().toString().contains("48002"));
        refused.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.settle();
        assertTrue(plans.isFinishing());
        assertUnpaid();
    }

    @Test
    public void theStoresPricesShowAndItsPurchaseIsRefusedByTheServer() throws Exception {
        PaymentActivity plans = (PaymentActivity) Screens.build(new Intent(RuntimeEnvironment.getApplication(), PaymentActivity.class));
        java.lang.reflect.Field client = PaymentActivity.class.getDeclaredField("billingClient");
        client.setAccessible(true);
        client.set(plans, new SellingStore());
        java.lang.reflect.Method pricing = PaymentActivity.class.getDeclaredMethod("getPricing");
        pricing.setAccessible(true);
        pricing.invoke(plans);
        assertTrue(((Button) plans.findViewById(R.id.monthly)).getText().toString().endsWith("$1.99"));
        assertTrue(((Button) plans.findViewById(R.id.yearly)).getText().toString().endsWith("$19.99"));
        assertTrue(plans.findViewById(R.id.yearly).isClickable());

        plans.findViewById(R.id.yearly).performClick(); // the store sells it
        assertTrue(Screens.until(() -> alertTitled("Update Error"), 20));
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("48002"));
        assertUnpaid();
    }

    private static boolean alertTitled(String title) {
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        return alert != null && alert.isShowing() && title.equals(String.valueOf(shadowOf(alert).getTitle()));
    }

    private static void assertUnpaid() {
        assertTrue(WebService.getInstance().subscriptionExpiration().getTime() < System.currentTimeMillis());
        assertFalse(new WellerixPref(RuntimeEnvironment.getApplication()).getSuscriptionActive());
    }

    /** The Play billing library's client for a store that lists the two subscriptions and sells what is asked for (only a test may use one). */
    static class SellingStore extends BillingClient {
        private static ProductDetails product(String id, String price) throws Exception {
            java.lang.reflect.Constructor<ProductDetails> c = ProductDetails.class.getDeclaredConstructor(String.class);
            c.setAccessible(true);
            return c.newInstance("{\"productId\":\"" + id + "\",\"type\":\"subs\",\"title\":\"Plan\",\"name\":\"Plan\",\"description\":\"\","
                    + "\"subscriptionOfferDetails\":[{\"offerIdToken\":\"offer-" + id + "\",\"basePlanId\":\"base\",\"offerTags\":[],"
                    + "\"pricingPhases\":[{\"formattedPrice\":\"" + price + "\",\"priceAmountMicros\":1990000,\"priceCurrencyCode\":\"USD\","
                    + "\"billingPeriod\":\"P1M\",\"billingCycleCount\":0,\"recurrenceMode\":1}]}]}");
        }

        @Override public boolean isReady() { return true; }
        @Override public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
            try {
                listener.onProductDetailsResponse(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(), Arrays.asList(
                        product("com.wellerix.todo2020.android.subscription.onemonth.renewable", "$1.99"),
                        product("com.wellerix.todo2020.android.subscription.oneyear.renewable", "$19.99")));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        @Override public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
            BillingResult ok = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build();
            try {
                ((PurchasesUpdatedListener) activity).onPurchasesUpdated(ok, Arrays.asList(new Purchase(
                        "{\"productId\":\"com.wellerix.todo2020.android.subscription.oneyear.renewable\",\"purchaseToken\":\"token-2\",\"purchaseState\":1}", "signature")));
            } catch (org.json.JSONException e) {
                throw new IllegalStateException(e);
            }
            return ok;
        }
        @Override public int getConnectionState() { return BillingClient.ConnectionState.CONNECTED; }
        @Override public BillingResult isFeatureSupported(String feature) { throw new UnsupportedOperationException(); }
        @Override public BillingResult showInAppMessages(Activity a, InAppMessageParams p, InAppMessageResponseListener l) { throw new UnsupportedOperationException(); }
        @Override public void acknowledgePurchase(AcknowledgePurchaseParams p, AcknowledgePurchaseResponseListener l) { throw new UnsupportedOperationException(); }
        @Override public void consumeAsync(ConsumeParams p, ConsumeResponseListener l) { throw new UnsupportedOperationException(); }
        @Override public void endConnection() { }
        @Override public void launchPriceChangeConfirmationFlow(Activity a, PriceChangeFlowParams p, PriceChangeConfirmationListener l) { throw new UnsupportedOperationException(); }
        @Override public void queryPurchaseHistoryAsync(QueryPurchaseHistoryParams p, PurchaseHistoryResponseListener l) { throw new UnsupportedOperationException(); }
        @Override public void queryPurchaseHistoryAsync(String t, PurchaseHistoryResponseListener l) { throw new UnsupportedOperationException(); }
        @Override public void queryPurchasesAsync(QueryPurchasesParams p, PurchasesResponseListener l) { throw new UnsupportedOperationException(); }
        @Override public void queryPurchasesAsync(String t, PurchasesResponseListener l) { throw new UnsupportedOperationException(); }
        @Override public void querySkuDetailsAsync(SkuDetailsParams p, SkuDetailsResponseListener l) { throw new UnsupportedOperationException(); }
        @Override public void startConnection(BillingClientStateListener l) { throw new UnsupportedOperationException(); }
    }

    /** A Play Store that says this account owns a yearly subscription (only a test may bind one). */
    static class PaidStore extends IInAppBillingService.Stub {
        private static Bundle ok(String key, ArrayList<String> list) {
            Bundle b = new Bundle();
            b.putInt("RESPONSE_CODE", 0);
            b.putStringArrayList(key, list);
            return b;
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            return ok("INAPP_PURCHASE_DATA_LIST", new ArrayList<>(Arrays.asList(
                    "{\"productId\":\"com.wellerix.todo2020.android.subscription.oneyear.renewable\",\"purchaseToken\":\"token-1\"}")));
        }

        @Override
        public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
            return ok("DETAILS_LIST", new ArrayList<>());
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
            return ok("BUY_INTENT", null);
        }

        @Override
        public Bundle getBuyIntentToReplaceSkus(int apiVersion, String packageName, List<String> oldSkus, String newSku, String type, String developerPayload) {
            return ok("BUY_INTENT", null);
        }
    }
}
