/*
 * Gives fragments access to the hosting activity's event bus and ties Rx streams to the fragment
 * lifecycle. The bus is looked up from the activity on every access, so the host must be a
 * BaseActivity. Subscriptions handed to addSubscription are held until onDestroy, which
 * unsubscribes them all before the superclass runs. subscribeToEvents re-posts each item of a
 * stream onto the bus, on the main thread, until the lifecycle ends.
 */
package com.rentanex.common.fragments

import android.content.Context
import com.rentanex.common.activities.BaseActivity
import com.rentanex.common.events.Event
import com.rentanex.common.rx.RxEventBus
import com.trello.rxlifecycle.components.support.RxFragment
import com.trello.rxlifecycle.kotlin.bindToLifecycle
import rx.Completable
import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.subscriptions.CompositeSubscription

abstract class BaseFragment : RxFragment() {
    /**
     * Never returns null: requireActivity throws if the fragment is not attached.
     */
    override fun getContext(): Context = requireActivity()

    val eventBus: RxEventBus
        get() {
            // Throws if the fragment is detached or its host is not a BaseActivity.
            val activity = activity as BaseActivity
            return activity.eventBus()
        }

    private val subscriptions = CompositeSubscription()

    protected fun addSubscription(subscription: Subscription) {
        subscriptions.add(subscription)
    }

    open val events: Observable<Event>
        get() = eventBus.events()

    override fun onDestroy() {
        subscriptions.unsubscribe()
        super.onDestroy()
    }

    protected fun postEvent(event: Event) {
        eventBus.post(event)
    }

    /**
     * Moves delivery to the main thread and then unsubscribes at the lifecycle event matching the
     * one where subscription happened.
     */
    fun <T> bindToLifecycle(observable: Observable<T>): Observable<T> {
        return observable
                .observeOn(AndroidSchedulers.mainThread())
                .bindToLifecycle(this)
    }

    fun bindToLifecycle(completable: Completable): Completable {
        return completable
                .observeOn(AndroidSchedulers.mainThread())
                .bindToLifecycle(this)
    }

    fun <TEvent : Event> subscribeToEvents(observable: Observable<TEvent>): Subscription {
        return bindToLifecycle(observable)
                .subscribe { this.postEvent(it) }
    }
}
