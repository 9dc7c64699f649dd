/*
 * Memberless base type for everything the pages push through their event streams.
 */
package com.rentanex.drivedroid.ui.events;

public class Event {
}
