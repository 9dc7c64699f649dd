/*
 * Dagger factory for DriveDroidBillingStore. get goes through provide and provideWithProvider,
 * which reads a DriveDroidBilling from the provider. provideDriveDroidBillingStore then asks the
 * module's driveDroidBillingStore method to build the store from it.
 */
package com.rentanex.drivedroid.components.payment;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class PaymentModule_ProvideDriveDroidBillingStore$app_freeReleaseFactory implements Factory<DriveDroidBillingStore> {
    private PaymentModule module;
    private Provider<DriveDroidBilling> billingProvider;

    public DriveDroidBillingStore provide() {
        return provideWithProvider(module, billingProvider);
    }

    @Override
    public DriveDroidBillingStore get() {
        return provide();
    }


    public static DriveDroidBillingStore provideWithProvider(PaymentModule paymentModule, Provider<DriveDroidBilling> driveDroidBillingProvider) {
        return provideDriveDroidBillingStore(paymentModule, driveDroidBillingProvider.get());
    }


    public static DriveDroidBillingStore provideDriveDroidBillingStore(PaymentModule paymentModule, DriveDroidBilling driveDroidBilling) {
        // If the module method returns null, checkNotNull throws NullPointerException with this
        // message, so callers never receive null.
        return Preconditions.checkNotNull(paymentModule.driveDroidBillingStore(driveDroidBilling), "Cannot return null from a non-@Nullable @Provides method");
    }
}
