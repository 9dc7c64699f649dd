/*
 * Two static helpers that Java can call as Utils.startPurchase without INSTANCE. startPurchase
 * looks up the billing processor through the activity's component on every call.
 */
package com.rentanex.drivedroid.components.payment.helpers

import android.app.Activity
import android.content.Context
import android.widget.Toast
import com.rentanex.drivedroid.R
import com.rentanex.drivedroid.di.Components

object Utils {
    @JvmStatic
    fun showBillingUnavailable(context: Context) {
        Toast.makeText(context, R.string.billing_unavailable, Toast.LENGTH_LONG).show()
    }

    @JvmStatic
    fun startPurchase(activity: Activity) {
        Components.from(activity).billingProcessor().purchaseMain(activity)
    }
}
