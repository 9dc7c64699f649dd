package com.rentanex.drivedroid.di

import android.content.Context
import com.rentanex.drivedroid.components.payment.DriveDroidBilling_Factory
import com.rentanex.drivedroid.components.payment.DriveDroidBillingProcessor
import com.rentanex.drivedroid.components.payment.DriveDroidBillingStore
import com.rentanex.drivedroid.components.payment.PaymentModule
import dagger.internal.ScopedProvider
import javax.inject.Provider

/**
 * The application's object graph: each store is made once, on first use.
 */
class ApplicationComponent(context: Context) {
    private val paymentModule = PaymentModule()
    private val billingProvider = ScopedProvider.create(DriveDroidBilling_Factory.create(Provider { context }))

    fun billingStore(): DriveDroidBillingStore = paymentModule.provideBillingStore(billingProvider.get())

    fun billingProcessor(): DriveDroidBillingProcessor = paymentModule.provideBillingProcessor(billingProvider.get())
}
