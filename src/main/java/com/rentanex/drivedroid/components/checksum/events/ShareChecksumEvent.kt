/*
 * text holds the file name, a colon and the checksum.
 */
package com.rentanex.drivedroid.components.checksum.events

import com.rentanex.common.events.Event

class ShareChecksumEvent(val text: String) : Event
