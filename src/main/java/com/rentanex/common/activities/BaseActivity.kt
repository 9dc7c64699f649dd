package com.rentanex.common.activities

import com.trello.rxlifecycle.android.ActivityEvent
import com.trello.rxlifecycle.components.support.RxAppCompatActivity
import rx.Observable
import rx.android.schedulers.AndroidSchedulers

abstract class BaseActivity : RxAppCompatActivity() {
    /**
     * Delivers on the main thread until the activity is destroyed.
     */
    fun <T> bindToActivity(observable: Observable<T>): Observable<T> {
        return observable
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent<T>(ActivityEvent.DESTROY))
    }
}
