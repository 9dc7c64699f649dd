/*
 * Dagger factory for BillingActivityHandler. get calls provide, which passes the module and the
 * DriveDroidBilling provider to provideWithProvider. That method reads the provider, and
 * provideBillingActivityHandler then asks the module's billingActivityHandler method for the
 * handler.
 */
package com.rentanex.drivedroid.components.payment;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class PaymentModule_ProvideBillingActivityHandler$app_freeReleaseFactory implements Factory<BillingActivityHandler> {
    private PaymentModule module;
    private Provider<DriveDroidBilling> billingProvider;

    public BillingActivityHandler provide() {
        return provideWithProvider(module, billingProvider);
    }

    @Override
    public BillingActivityHandler get() {
        return provide();
    }


    public static BillingActivityHandler provideWithProvider(PaymentModule paymentModule, Provider<DriveDroidBilling> billingProvider) {
        return provideBillingActivityHandler(paymentModule, billingProvider.get());
    }

    public static BillingActivityHandler provideBillingActivityHandler(PaymentModule paymentModule, DriveDroidBilling driveDroidBilling) {
        // Preconditions.checkNotNull throws NullPointerException with this message if the module
        // method returns null, so get never hands out null.
        return  Preconditions.checkNotNull(paymentModule.billingActivityHandler(driveDroidBilling), "Cannot return null from a non-@Nullable @Provides method");
    }
}
