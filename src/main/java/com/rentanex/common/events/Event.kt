package com.rentanex.common.events

/**
 * Marks what travels over an activity's event bus.
 */
interface Event
