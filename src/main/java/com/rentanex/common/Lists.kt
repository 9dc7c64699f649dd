/*
 * Copy-on-write edits for Guava ImmutableList; the receiver never changes.
 */
package com.rentanex.common

import com.google.common.collect.ImmutableList
import com.rentanex.common.events.list.ListEvent

/**
 * A list as it stands after the event that produced it.
 */
data class ListEventPair<T>(val list: ImmutableList<T>, val event: ListEvent<*>)

/**
 * index runs from 0 to size; [a, b].insert(x, 1) gives [a, x, b].
 */
fun <T> ImmutableList<T>.insert(item: T, index: Int): ImmutableList<T> =
        ImmutableList.builder<T>().addAll(subList(0, index)).add(item).addAll(subList(index, size)).build()

/**
 * index must be below size, else subList throws.
 */
fun <T> ImmutableList<T>.removeIndex(index: Int): ImmutableList<T> =
        ImmutableList.builder<T>().addAll(subList(0, index)).addAll(subList(index + 1, size)).build()
