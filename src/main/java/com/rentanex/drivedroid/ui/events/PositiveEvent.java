/*
 * Empty Event subtype that the wizard pages emit when the user skips or proceeds.
 */
package com.rentanex.drivedroid.ui.events;

public class PositiveEvent extends Event {
}
