/*
 * Plain events for the wizard: SupportEvent carries the builder whose entries get the log, and
 * NoRootEvent sends the wizard to the root check.
 */
package com.rentanex.drivedroid.components.wizard.events

import com.rentanex.common.events.Event
import com.rentanex.drivedroid.components.support.SupportIntentBuilder

/**
 * A step worth noting in the wizard's log, which a support e-mail carries.
 */
class LogEvent(val name: String) : Event

class SupportEvent(val supportIntentBuilder: SupportIntentBuilder) : Event

class NoRootEvent : Event
