/*
 * Probes the device's LUNs and converts them into LogicalUnit values, keeping each unit's list
 * position as its index.
 */
package com.rentanex.drivedroid.components.logicalunit

import com.rentanex.drivedroid.RootShell
import rx.Observable
import rx.schedulers.Schedulers
import com.rentanex.drivedroid.LogicalUnit as DeviceLogicalUnit

/**
 * The device's LUNs, probed through the root shell on each subscription.
 */
class LogicalUnitStore {
    /**
     * fromCallable defers the probe until subscription, and each subscription probes again on the
     * IO scheduler.
     */
    internal fun deviceLogicalUnits(): Observable<List<DeviceLogicalUnit>> =
            Observable.fromCallable { DeviceLogicalUnit.listAll(RootShell.instance).toList() }.subscribeOn(Schedulers.io())

    fun getLogicalUnits(): Observable<LogicalUnit> =
            deviceLogicalUnits().flatMapIterable { units -> units.mapIndexed { index, unit -> toLogicalUnit(unit, index) } }

    /**
     * Names are appended directly to unit.path: "a/" yields "a/file", "a/ro" and "a/cdrom", the
     * last two only when the unit supports that mode.
     */
    internal fun toLogicalUnit(unit: DeviceLogicalUnit, index: Int) = LogicalUnit(unit.title, unit.path, unit.path + "file", index,
            if (unit.readOnlySupport != null) unit.path + "ro" else null,
            if (unit.cdromSupport != null) unit.path + "cdrom" else null)
}
