/*
 * Base for the app's activities. Each activity owns one ActivityResultManager and one RxEventBus,
 * and onActivityResult goes through the manager first. bindToActivity makes subscriptions deliver
 * on the main thread and end with the activity.
 */
package com.rentanex.common.activities

import android.content.Intent
import android.view.View
import com.rentanex.common.managers.ActivityResultManager
import com.rentanex.common.rx.RxEventBus
import com.trello.rxlifecycle.android.ActivityEvent
import com.trello.rxlifecycle.components.support.RxAppCompatActivity
import rx.Observable
import rx.android.schedulers.AndroidSchedulers

abstract class BaseActivity : RxAppCompatActivity() {
    @JvmField
    var activityResultManager = ActivityResultManager(this)

    private val eventBus = RxEventBus()

    fun eventBus(): RxEventBus = eventBus

    open fun findCachedViewById(id: Int): View? = findViewById(id)

    /**
     * Delivers on the main thread until the activity is destroyed.
     */
    fun <T> bindToActivity(observable: Observable<T>): Observable<T> {
        return observable
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindUntilEvent<T>(ActivityEvent.DESTROY))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Results the manager did not start still reach the framework and fragments through super.
        if (!activityResultManager.onActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }
}
