// Stand-in for Crashlytics Answers (not served): events are written to the log instead of being
// sent anywhere.
package com.crashlytics.android.answers;

import android.util.Log;

public class Answers {
    /**
     * One fixed instance here, unlike Fabric's registered kit.
     */
    private static final Answers instance = new Answers();

    public static Answers getInstance() {
        return instance;
    }

    public void logAddToCart(AddToCartEvent event) {
        Log.i("Answers", "AddToCart " + event.attributes);
    }

    public void logPurchase(PurchaseEvent event) {
        Log.i("Answers", "Purchase " + event.attributes);
    }
}
