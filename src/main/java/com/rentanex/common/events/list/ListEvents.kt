/*
 * Each subclass records one edit with its position and item, or a whole new list in
 * ResetListEvent.
 */
package com.rentanex.common.events.list

import com.google.common.collect.ImmutableList

/**
 * One change to a list; a stream of them rebuilds the list (ListEventToListSubscriber).
 */
abstract class ListEvent<T>

class InsertListEvent<T>(val index: Int, val item: T) : ListEvent<T>()

class RemoveListEvent<T>(val index: Int, val item: T) : ListEvent<T>()

/**
 * Keeps both positions and both items.
 */
class ChangeListEvent<T>(val oldIndex: Int, val newIndex: Int, val oldItem: T, val newItem: T) : ListEvent<T>()

class ResetListEvent<T>(val items: ImmutableList<T>) : ListEvent<T>()
