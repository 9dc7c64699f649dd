/*
 * shareLatest runs one upstream for all its subscribers; Result is either Success or Failure
 * carrying its error.
 */
package com.rentanex.common.rx

import rx.Observable

/**
 * Shares one subscription among subscribers, and hands each new one the latest value.
 */
fun <T> Observable<T>.shareLatest(): Observable<T> = replay(1).refCount()

sealed class Result

class Success : Result()

class Failure(val error: Throwable) : Result()
