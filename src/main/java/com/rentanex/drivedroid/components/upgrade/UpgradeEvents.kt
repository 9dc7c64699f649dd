/*
 * Two Event types for an upgrade's outcome; the failure carries its Throwable.
 */
package com.rentanex.drivedroid.components.upgrade

import com.rentanex.common.events.Event

class UpgradeSuccessful : Event

class UpgradeFailed(val error: Throwable) : Event
