/*
 * A single method, which takes the activity that starts the purchase.
 */
package com.rentanex.drivedroid.components.payment

import android.app.Activity

/**
 * Starts the purchase of the main product.
 */
interface DriveDroidBillingProcessor {
    fun purchaseMain(activity: Activity)
}
