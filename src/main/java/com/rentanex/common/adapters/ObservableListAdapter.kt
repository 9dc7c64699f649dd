/*
 * While attached to a RecyclerView, the adapter subscribes to listEvents through
 * ListEventToListSubscriber, swaps in each rebuilt list and redraws all rows. Each row's events
 * are relayed into one PublishSubject while the row is on screen. Because of that, subscribers of
 * events() see only what happens after they subscribe. Subclasses supply the view type and the
 * binding for each position.
 */
package com.rentanex.common.adapters

import android.support.v7.widget.RecyclerView
import com.google.common.collect.ImmutableList
import com.rentanex.common.ListEventPair
import com.rentanex.common.events.Event
import com.rentanex.common.events.list.ListEvent
import com.rentanex.common.rx.operators.ListEventToListSubscriber
import rx.Observable
import rx.Subscriber
import rx.Subscription
import rx.subjects.PublishSubject

/**
 * Shows the list that a stream of list events builds; the rows' events come out of events().
 */
abstract class ObservableListAdapter<T, VH : EventViewHolder>(private val listEvents: Observable<ListEvent<T>>) : RecyclerView.Adapter<VH>() {
    private var items: List<T> = ImmutableList.of()
    private val events = PublishSubject.create<Event>()
    private var subscription: Subscription? = null

    abstract fun getItemViewType(key: Int, value: T): Int

    abstract fun bindViewHolder(holder: VH, key: Int, value: T)

    fun events(): Observable<Event> = events

    override fun getItemCount() = items.size

    override fun getItemViewType(position: Int) = getItemViewType(position, items[position])

    override fun onBindViewHolder(holder: VH, position: Int) = bindViewHolder(holder, position, items[position])

    /**
     * One relay per attached holder, so detaching ends exactly the subscription that attaching
     * made.
     */
    private val rowSubscriptions = HashMap<VH, Subscription>()

    override fun onViewAttachedToWindow(holder: VH) {
        super.onViewAttachedToWindow(holder)
        rowSubscriptions[holder] = holder.getEvents().subscribe { events.onNext(it) }
    }

    override fun onViewDetachedFromWindow(holder: VH) {
        rowSubscriptions.remove(holder)?.unsubscribe()
        super.onViewDetachedFromWindow(holder)
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        @Suppress("UNCHECKED_CAST")
        subscription = listEvents.subscribe(ListEventToListSubscriber(object : Subscriber<Any>() {
            override fun onNext(pair: Any) {
                // Replaces the whole list and redraws every row, so listEvents must emit on the
                // main thread.
                items = (pair as ListEventPair<T>).list
                notifyDataSetChanged()
            }

            override fun onCompleted() {}

            // An error in the list stream ends events() for every subscriber, since a
            // PublishSubject stays terminated once it has failed.
            override fun onError(e: Throwable) = events.onError(e)
        }))
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        subscription?.unsubscribe()
        super.onDetachedFromRecyclerView(recyclerView)
    }
}
