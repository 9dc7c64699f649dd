/*
 * post feeds one PublishSubject that events() exposes; late subscribers miss earlier events.
 */
package com.rentanex.common.rx

import com.rentanex.common.events.Event
import rx.Observable
import rx.subjects.PublishSubject

/**
 * An activity's event bus: what its fragments post reaches every subscriber.
 */
class RxEventBus {
    /**
     * Serialized so that posts from several threads arrive one at a time.
     */
    private val subject = PublishSubject.create<Event>().toSerialized()

    fun events(): Observable<Event> = subject

    fun post(event: Event) = subject.onNext(event)
}
