/*
 * Dagger factory for DriveDroidBillingProcessor. get calls provide, and provide calls
 * provideWithProvider. That method reads one DriveDroidBilling from its provider and passes it,
 * with the module, to the static method that calls the module's driveDroidBillingProcessor.
 */
package com.rentanex.drivedroid.components.payment;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class PaymentModule_ProvideDriveDroidBillingProcessor$app_freeReleaseFactory implements Factory<DriveDroidBillingProcessor> {
    private PaymentModule module;
    private Provider<DriveDroidBilling> billingProvider;

    public DriveDroidBillingProcessor provide() {
        return provideWithProvider(module, billingProvider);
    }

    @Override
    public DriveDroidBillingProcessor get() {
        return provide();
    }


    public static DriveDroidBillingProcessor provideWithProvider(PaymentModule paymentModule, Provider<DriveDroidBilling> billingProvider) {
        return provideDriveDroidBillingProcessor(paymentModule, billingProvider.get());
    }


    public static DriveDroidBillingProcessor provideDriveDroidBillingProcessor(PaymentModule paymentModule, DriveDroidBilling driveDroidBilling) {
        // A null from the module method becomes a NullPointerException with this message rather
        // than a null result.
        return Preconditions.checkNotNull(paymentModule.driveDroidBillingProcessor(driveDroidBilling), "Cannot return null from a non-@Nullable @Provides method");
    }
}
