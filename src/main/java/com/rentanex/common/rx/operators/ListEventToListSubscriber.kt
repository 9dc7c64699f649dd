/*
 * Replays a stream of list events onto an immutable list and passes each resulting snapshot
 * downstream, paired with the event that produced it. Upstream items arrive through onNext, are
 * cast to ListEvent and are handed to applyListEvent. That method swaps the held list for a new
 * one on insert, remove, change or reset. Completion and errors pass straight through, while a
 * null or unknown event becomes an error downstream instead of a snapshot.
 */
package com.rentanex.common.rx.operators

import com.google.common.collect.ImmutableList
import com.rentanex.common.ListEventPair
import com.rentanex.common.events.list.ChangeListEvent
import com.rentanex.common.events.list.InsertListEvent
import com.rentanex.common.events.list.ListEvent
import com.rentanex.common.events.list.RemoveListEvent
import com.rentanex.common.events.list.ResetListEvent
import com.rentanex.common.insert
import com.rentanex.common.removeIndex
import rx.Subscriber

class ListEventToListSubscriber(private val subscriber: Subscriber<Any>): Subscriber<Any?>() {
    /**
     * Starts empty, so the first events must be inserts at index 0 or a reset.
     */
    private var list = ImmutableList.of<Any?>()

    override fun onNext(listEvent: Any?) { applyListEvent(listEvent as ListEvent<Any>?) }

    override fun onCompleted() { subscriber.onCompleted() }
    override fun onError(e: Throwable) { subscriber.onError(e) }

    fun applyListEvent(listEvent: ListEvent<Any>?) {
        if (listEvent == null) {
            subscriber.onError(UnsupportedOperationException("ListEvent is null"))
            return
        }

        when (listEvent) {
            is InsertListEvent -> {
                assert(listEvent.index <= list.size)
                list = list.insert(listEvent.item, listEvent.index)
            }

            is RemoveListEvent -> {
                assert(listEvent.index < list.size)
                // These checks run only when the JVM has assertions enabled; otherwise the event
                // is applied without them.
                assert(list[listEvent.index] == listEvent.item)
                list = list.removeIndex(listEvent.index)
            }

            is ChangeListEvent -> {
                assert(listEvent.oldIndex < list.size)
                // newIndex is checked against the size before removal but used after it; e.g.
                // [a,b,c] with oldIndex 0 and newIndex 2 becomes [b,c] and then [b,c,x].
                assert(listEvent.newIndex < list.size)
                assert(list[listEvent.oldIndex] == listEvent.oldItem)

                // drop the old item, then put the new one at its new index
                list = list
                    .removeIndex(listEvent.oldIndex)
                    .insert(listEvent.newItem, listEvent.newIndex)
            }

            is ResetListEvent -> {
                // The event's own items object becomes the held state.
                @Suppress("UNCHECKED_CAST")
                list = listEvent.items as ImmutableList<Any?>
            }

            else -> {
                // Returning here means no snapshot is emitted for an event type this method cannot
                // apply.
                subscriber.onError(UnsupportedOperationException("Handling ${listEvent.javaClass} is unsupported"))
                return
            }
        }

        // Every applied event emits exactly one pair, so downstream always sees the new list
        // together with its cause.
        subscriber.onNext(ListEventPair(list, listEvent))
    }
}
