/*
 * The subject holds whether the view is started, and bind() watches it for false.
 */
package com.rentanex.common.rx

import rx.Observable
import rx.subjects.BehaviorSubject

/**
 * A view's time on screen: start and stop bracket it, and bind() ends a stream at stop.
 */
class RxViewLifecycle {
    /**
     * Starts false, so a stream bound before start() completes at once, because the subject
     * replays false on subscription.
     */
    private val started = BehaviorSubject.create(false)

    fun start() = started.onNext(true)

    fun stop() = started.onNext(false)

    fun <T> bind(): Observable.Transformer<T, T> = Observable.Transformer { source ->
        source.takeUntil(started.filter { !it })
    }
}
