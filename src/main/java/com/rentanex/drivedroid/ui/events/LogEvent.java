/*
 * Event carrying one name string, fixed once it is set in the constructor.
 */
package com.rentanex.drivedroid.ui.events;

public class LogEvent extends Event {
	public final String eventName;

	public LogEvent(String eventName) {
		this.eventName = eventName;
	}
}
