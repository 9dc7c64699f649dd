/*
 * Two Event types, each carrying the Image of a tap or a long press.
 */
package com.rentanex.drivedroid.components.images.events

import com.rentanex.common.events.Event
import com.rentanex.drivedroid.components.images.data.Image

class NormalImageClickEvent(val image: Image) : Event

class NormalImageLongClickEvent(val image: Image) : Event
