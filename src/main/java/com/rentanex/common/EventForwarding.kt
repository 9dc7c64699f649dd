/*
 * Each form hands a stream of common Events to a BaseFragment and returns the Subscription that
 * subscribeToEvents gives back. The extension forms let an operator chain end as
 * events.sendEventsTo(fragment).
 */
package com.rentanex.common

import com.rentanex.common.events.Event
import com.rentanex.common.fragments.BaseFragment
import rx.Observable
import rx.Subscription

// The ways the pages hand their events to the activity's bus; all are BaseFragment.subscribeToEvents.

fun subscribeEvents(events: Observable<Event>, fragment: BaseFragment): Subscription = fragment.subscribeToEvents(events)

fun Observable<Event>.sendEventsTo(fragment: BaseFragment): Subscription = fragment.subscribeToEvents(this)

fun Observable<Event>.forwardEventsTo(fragment: BaseFragment): Subscription = fragment.subscribeToEvents(this)
