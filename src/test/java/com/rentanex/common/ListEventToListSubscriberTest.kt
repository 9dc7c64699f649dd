/*
 * Checks that ListEventToListSubscriber turns a stream of list events into the list as it stands
 * after each event, and that it rejects event kinds it does not know.
 */
package com.rentanex.common

import com.google.common.collect.ImmutableList
import com.rentanex.common.events.list.ChangeListEvent
import com.rentanex.common.events.list.InsertListEvent
import com.rentanex.common.events.list.ListEvent
import com.rentanex.common.events.list.RemoveListEvent
import com.rentanex.common.events.list.ResetListEvent
import com.rentanex.common.rx.operators.ListEventToListSubscriber
import org.junit.Assert.assertEquals
import org.junit.Test
import rx.Observable
import rx.observers.TestSubscriber

class ListEventToListSubscriberTest {
    /**
     * Feeds the events in order, fails if the stream errored, and unpacks the list from each
     * emitted ListEventPair.
     */
    private fun lists(vararg events: Any): List<List<Any?>> {
        val subscriber = TestSubscriber<Any>()
        Observable.from(events.toList()).subscribe(ListEventToListSubscriber(subscriber))
        subscriber.assertNoErrors()
        return subscriber.onNextEvents.map { (it as ListEventPair<*>).list }
    }

    @Test
    fun appliesInsertRemoveChangeAndReset() {
        // Each expected list follows from the one before. Inserting C then B at 1 gives [A, B, C],
        // and removing index 0 gives [B, C]. Changing index 1 to D gives [B, D], and moving D from
        // 1 to 0 as E gives [E, B]. The reset then replaces everything with [x, y].
        assertEquals(listOf(listOf("A"), listOf("A", "C"), listOf("A", "B", "C"), listOf("B", "C"),
                listOf("B", "D"), listOf("E", "B"), listOf("x", "y")),
                lists(InsertListEvent(0, "A"), InsertListEvent(1, "C"), InsertListEvent(1, "B"),
                        RemoveListEvent(0, "A"),
                        ChangeListEvent(1, 1, "C", "D"),   // in place
                        ChangeListEvent(1, 0, "D", "E"),   // moved up
                        ResetListEvent(ImmutableList.of("x", "y"))))
    }

    @Test
    fun anUnknownEventEndsTheStreamWithAnError() {
        val subscriber = TestSubscriber<Any>()
        // An anonymous ListEvent matches none of the known kinds, so the stream ends with
        // UnsupportedOperationException.
        Observable.just<Any>(object : ListEvent<Any>() {}).subscribe(ListEventToListSubscriber(subscriber))
        subscriber.assertError(UnsupportedOperationException::class.java)
    }
}
