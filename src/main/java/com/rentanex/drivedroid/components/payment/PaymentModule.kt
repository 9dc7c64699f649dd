/*
 * Binds each billing interface to DriveDroidBilling, so any class injecting one of them receives
 * that same singleton-scoped object.
 */
package com.rentanex.drivedroid.components.payment

import dagger.Module
import dagger.Provides

@Module
class PaymentModule {
    @Provides
    fun provideBillingProcessor(billing: DriveDroidBilling): DriveDroidBillingProcessor = billing

    @Provides
    fun provideBillingStore(billing: DriveDroidBilling): DriveDroidBillingStore = billing

    @Provides
    fun provideBillingActivityHandler(billing: DriveDroidBilling): BillingActivityHandler = billing
}
