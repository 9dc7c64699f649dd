/*
 * A field-less Event that carries its meaning by its type alone.
 */
package com.rentanex.common.events

class RefreshEvent : Event
