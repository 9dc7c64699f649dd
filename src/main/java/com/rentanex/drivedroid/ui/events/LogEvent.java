package com.rentanex.drivedroid.ui.events;

/**
 * Emitted just ahead of an outcome event, as CheckBiosFragment does.
 */
public class LogEvent extends Event {
	public LogEvent(String eventName) {
		// The name is not kept.
	}
}
