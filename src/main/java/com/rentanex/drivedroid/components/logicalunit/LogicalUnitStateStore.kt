/*
 * Turns refresh requests into a stream of LUN snapshots. One request is built in, and refresh and
 * the two broadcasts add more. Each request reads the LUNs through LogicalUnitStore and emits
 * loading, then the loaded list or the error.
 */
package com.rentanex.drivedroid.components.logicalunit

import android.content.Context
import android.content.IntentFilter
import com.rentanex.common.events.RefreshEvent
import com.rentanex.common.rx.RxLocalBroadcast
import com.rentanex.common.rx.shareLatest
import com.rentanex.drivedroid.system.io.Path
import rx.Observable
import rx.subjects.PublishSubject

/**
 * What each LUN hosts, read from the device: loading, then the LUNs or the error. refresh, and
 * UsbService's local broadcasts IMAGE_HOSTED and RESTORED, read again.
 */
class LogicalUnitStateStore(private val logicalUnitStore: LogicalUnitStore, context: Context) {
    /**
     * A PublishSubject keeps no events, so refresh calls made while nothing subscribes are lost.
     */
    private val refreshSubject = PublishSubject.create<RefreshEvent>()

    private val states: Observable<LogicalUnitsState> = Observable.just(RefreshEvent())
            .concatWith(refreshSubject.mergeWith(RxLocalBroadcast.observe(context,
                    IntentFilter("IMAGE_HOSTED").apply { addAction("RESTORED") }).map { RefreshEvent() }))
            .switchMap {
                // switchMap drops a read still running when a newer request arrives. onErrorReturn
                // sits inside it, so a failed read becomes an error state and later requests still
                // read.
                logicalUnitStore.deviceLogicalUnits()
                        .map<LogicalUnitsState> { units ->
                            LogicalUnitsLoadedState(units.mapIndexed { index, unit ->
                                val image = unit.readHostedImage()
                                val mode = when {
                                    // CD-ROM wins: a LUN reporting both cdrom and read-only shows
                                    // as CDROM.
                                    unit.cdromSupport?.isCdromActive == true -> LogicalUnitMode.CDROM
                                    unit.readOnlySupport?.isReadOnly == true -> LogicalUnitMode.READONLY_USB
                                    else -> LogicalUnitMode.WRITABLE_USB
                                }
                                // An empty hosted path means no image and gives a null path.
                                LogicalUnitState(logicalUnitStore.toLogicalUnit(unit, index), if (image.isEmpty()) null else Path(image), mode)
                            })
                        }
                        .onErrorReturn { LogicalUnitsErrorState(it) }
                        .startWith(LogicalUnitsLoadingState())
            }
            .shareLatest()

    fun states(): Observable<LogicalUnitsState> = states

    fun refresh() {
        refreshSubject.onNext(RefreshEvent())
    }
}
