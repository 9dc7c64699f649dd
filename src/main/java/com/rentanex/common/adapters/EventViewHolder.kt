/*
 * Rows expose one event stream; ObservableListAdapter subscribes to it while the row is attached
 * to the window and relays what it emits.
 */
package com.rentanex.common.adapters

import android.support.v7.widget.RecyclerView
import android.view.View
import com.rentanex.common.events.Event
import rx.Observable

/**
 * A list row that reports what the user does with it as events.
 */
abstract class EventViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    abstract fun getEvents(): Observable<Event>
}
