/*
 * Empty Event subtype that carries no data beyond its own class.
 */
package com.rentanex.drivedroid.ui.events;

public class NegativeEvent extends Event {
}
