/*
 * Event here is the ui.events type, not the common bus Event.
 */
package com.rentanex.drivedroid;

import com.rentanex.drivedroid.ui.events.Event;

import rx.Observable;

/**
 * A wizard page that tells its host what the user chose.
 */
public interface EventProducer {
	Observable<Event> getEvents();
}
