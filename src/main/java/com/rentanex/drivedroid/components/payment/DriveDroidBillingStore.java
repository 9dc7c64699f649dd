/*
 * Exposes billing availability both as a current boolean and as an RxJava Boolean stream.
 */
package com.rentanex.drivedroid.components.payment;

import rx.Observable;

public interface DriveDroidBillingStore {
    boolean isAvailable();

    Observable<Boolean> observeAvailable();
}
