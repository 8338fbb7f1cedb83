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

import androidx.viewpager.widget.ViewPager;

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

    private static boolean alertTitled(String title) {
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        return alert != null && alert.isShowing() && title.equals(String.valueOf(shadowOf(alert).getTitle()));
    }

    private static void assertUnpaid() {
        assertTrue(WebService.getInstance().subscriptionExpiration().getTime() < System.currentTimeMillis());
        assertFalse(new WellerixPref(RuntimeEnvironment.getApplication()).getSuscriptionActive());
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
