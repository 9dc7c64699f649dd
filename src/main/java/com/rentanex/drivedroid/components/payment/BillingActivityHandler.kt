/*
 * An activity can offer each result here first; false leaves the result to the activity.
 */
package com.rentanex.drivedroid.components.payment

import android.content.Intent

/**
 * Hands an activity result to billing; true when billing consumed it.
 */
interface BillingActivityHandler {
    fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean
}
