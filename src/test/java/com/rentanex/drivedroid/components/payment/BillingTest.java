/*
 * Checks how the app reacts to in-app billing under Robolectric. With no billing service
 * registered, the paid feature screen reports that billing is unavailable and launches nothing,
 * and the change log dialog keeps its buy button. The last test registers a bind intent that
 * resolves, and binds it to PlayStore, an IInAppBillingService stub that answers getPurchases with
 * one bought product and returns null or 0 from every other call. buyVisibility is shared by both
 * change log tests: it opens MainActivity, adds the dialog into the image list container and idles
 * the main looper before reading the button. After each test, broadcasts are reset through
 * MainScreenTest.
 */
package com.rentanex.drivedroid.components.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.android.vending.billing.IInAppBillingService;
import com.rentanex.drivedroid.MainActivity;
import com.rentanex.drivedroid.MainScreenTest;
import com.rentanex.drivedroid.R;
import com.rentanex.drivedroid.components.changelog.fragments.ChangeLogDialogFragment;
import com.rentanex.drivedroid.components.payment.activities.PaidFeatureActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    @After
    public void freshBroadcasts() throws Exception {
        // Runs after every test, so broadcast state doesn't carry over between tests.
        MainScreenTest.freshBroadcasts();
    }

    @Test
    public void paidFeatureOkReportsBillingUnavailableAndBuysNothing() {
        PaidFeatureActivity activity = Robolectric.buildActivity(PaidFeatureActivity.class).setup().get();
        activity.findViewById(R.id.ok).performClick();

        assertEquals("Billing is not available on this device.", ShadowToast.getTextOfLatestToast());
        // No activity was started, so pressing OK began no purchase flow.
        assertNull(Shadows.shadowOf(activity).getNextStartedActivity());
    }

    int buyVisibility() throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ChangeLogDialogFragment dialog = new ChangeLogDialogFragment();
        // commitNow adds the fragment right away, so getView() has a view when it is read below.
        activity.getSupportFragmentManager().beginTransaction().add(R.id.imagelist_fragment, dialog).commitNow();
        // Twenty rounds of idling plus 20 ms sleeps, about 400 ms, let the billing answers reach
        // the dialog before the button is read.
        for (int i = 0; i < 20; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return dialog.getView().findViewById(R.id.buy).getVisibility();
    }

    @Test
    public void changeLogBuyButtonShowsWhileUnpaid() throws Exception {
        assertEquals(View.VISIBLE, buyVisibility());
    }

    @Test
    public void changeLogBuyButtonHidesOnceTheMainProductIsBought() throws Exception {
        // This test's own billing service, which reports one of the app's products as bought.
        Application app = RuntimeEnvironment.getApplication();
        // The same intent is used for the package manager lookup and for the bind, so a query for
        // this action and package finds a service, and binding to it delivers the stub.
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = "com.android.vending";
        info.serviceInfo.name = "InAppBillingService";
        Shadows.shadowOf(app.getPackageManager()).addResolveInfoForIntent(bind, info);
        // Binding to the intent yields the given PlayStore as the service's binder, under the
        // component registered just above.
        Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", "InAppBillingService"), new PlayStore("main_d4b6261a8c7344bd822389b5b35ec8b3"));

        assertEquals(View.GONE, buyVisibility());
    }

    /**
     * Answers as a billing service would: isBillingSupported returns 0, the API's OK code, and
     * only getPurchases returns data.
     */
    static class PlayStore extends IInAppBillingService.Stub {
        final String bought;

        PlayStore(String bought) {
            this.bought = bought;
        }

        @Override
        public int isBillingSupported(int apiVersion, String packageName, String type) {
            return 0;
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String token) {
            Bundle bundle = new Bundle();
            bundle.putInt("RESPONSE_CODE", 0);
            // Only queries of type "inapp" list the purchase. Other types get three empty lists,
            // so the lists always have equal lengths.
            boolean inapp = "inapp".equals(type);
            bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", list(inapp, bought));
            // The purchase data names the bought product with purchaseState 0 and echoes the
            // caller's packageName, so a check against the calling package matches.
            bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", list(inapp, "{\"productId\":\"" + bought
                    + "\",\"purchaseState\":0,\"purchaseToken\":\"token\",\"orderId\":\"order\",\"packageName\":\"" + packageName + "\"}"));
            bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", list(inapp, ""));
            return bundle;
        }

        /**
         * Both branches return an ArrayList, because putStringArrayList takes an ArrayList and
         * Collections.singletonList is a fixed list of another type.
         */
        static ArrayList<String> list(boolean filled, String value) {
            return filled ? new ArrayList<>(Collections.singletonList(value)) : new ArrayList<>();
        }

        @Override
        public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skus) {
            return null;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
            return null;
        }

        @Override
        public int consumePurchase(int apiVersion, String packageName, String token) {
            return 0;
        }

        @Override
        public int stub(int apiVersion, String packageName, String type) {
            return 0;
        }

        @Override
        public Bundle getBuyIntentToReplaceSkus(int apiVersion, String packageName, List<String> oldSkus, String newSku, String type, String payload) {
            return null;
        }

        @Override
        public Bundle getBuyIntentExtraParams(int apiVersion, String packageName, String sku, String type, String payload, Bundle extras) {
            return null;
        }

        @Override
        public Bundle getPurchaseHistory(int apiVersion, String packageName, String type, String token, Bundle extras) {
            return null;
        }

        @Override
        public int isBillingSupportedExtraParams(int apiVersion, String packageName, String type, Bundle extras) {
            return 0;
        }
    }
}
