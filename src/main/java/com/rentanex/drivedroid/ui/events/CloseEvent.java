/*
 * Empty Event subtype, recognised by subscribers only through its class.
 */
package com.rentanex.drivedroid.ui.events;

public class CloseEvent extends Event {
}
