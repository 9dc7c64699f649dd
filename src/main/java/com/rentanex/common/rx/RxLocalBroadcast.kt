/*
 * Each subscription registers its own receiver with LocalBroadcastManager and unregisters it on
 * unsubscribe. The stream never completes by itself.
 */
package com.rentanex.common.rx

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.support.v4.content.LocalBroadcastManager
import rx.Observable
import rx.subscriptions.Subscriptions

/**
 * The app's local broadcasts that match a filter, while subscribed.
 */
object RxLocalBroadcast {
    @JvmStatic
    fun observe(context: Context, filter: IntentFilter): Observable<Intent> = Observable.create { subscriber ->
        val manager = LocalBroadcastManager.getInstance(context)
        val receiver = object : BroadcastReceiver() {
            // Each matching Intent is emitted as received, delivered on the main thread by
            // LocalBroadcastManager.
            override fun onReceive(context: Context, intent: Intent) = subscriber.onNext(intent)
        }
        manager.registerReceiver(receiver, filter)
        // Without this, the receiver would stay registered after unsubscribe.
        subscriber.add(Subscriptions.create { manager.unregisterReceiver(receiver) })
    }
}
