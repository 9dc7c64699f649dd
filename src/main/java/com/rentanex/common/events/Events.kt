/*
 * Field-less marker events; subscribers tell them apart by class alone.
 */
package com.rentanex.common.events

// What a page asks of its host: go on, go back, close.

class PositiveEvent : Event

class NegativeEvent : Event

class CloseEvent : Event
