/*
 * The constructor is private, so action is always payment, close or upgrade.
 */
package com.rentanex.drivedroid.components.changelog.fragments

import com.rentanex.common.events.Event

/**
 * A button of the change-log dialog: buy, close or upgrade.
 */
class ChangeLogEvent private constructor(val action: String) : Event {
    companion object {
        fun payment() = ChangeLogEvent("payment")
        fun close() = ChangeLogEvent("close")
        fun upgrade() = ChangeLogEvent("upgrade")
    }
}
