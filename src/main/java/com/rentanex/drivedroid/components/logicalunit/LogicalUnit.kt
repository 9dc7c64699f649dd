/*
 * Describes LUNs and what they host. A LogicalUnitsState is one of three snapshots: loading,
 * loaded with one LogicalUnitState per LUN, or failed with the error. The abstract base only
 * groups the three.
 */
package com.rentanex.drivedroid.components.logicalunit

/**
 * A LUN of the USB gadget. index is its place in the device's list, which UsbService hosts by;
 * readOnlyFile and cdromFile are null where the LUN cannot switch that mode.
 */
class LogicalUnit(val title: String, val path: String, val filePath: String, val index: Int,
                  val readOnlyFile: String?, val cdromFile: String?)

/**
 * The three hosting modes; LogicalUnitModeView shows one icon for each.
 */
enum class LogicalUnitMode { WRITABLE_USB, READONLY_USB, CDROM }

/**
 * A LUN with the image it hosts (null when none) and the mode it hosts it in.
 */
class LogicalUnitState(val unit: LogicalUnit, val path: com.rentanex.drivedroid.system.io.Path?, val mode: LogicalUnitMode)

abstract class LogicalUnitsState

class LogicalUnitsLoadingState : LogicalUnitsState()

class LogicalUnitsLoadedState(val logicalUnits: List<LogicalUnitState>) : LogicalUnitsState()

class LogicalUnitsErrorState(val error: Throwable) : LogicalUnitsState()
