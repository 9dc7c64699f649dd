/*
 * Another empty Event subtype; only its class distinguishes it from the others.
 */
package com.rentanex.drivedroid.ui.events;

public class NoRootEvent extends Event {
}
