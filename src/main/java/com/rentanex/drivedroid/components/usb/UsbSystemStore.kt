/*
 * Maps each UsbSystem definition to a view UsbSystem and sorts the list by that class's natural
 * order. The work runs on the subscribing thread, since no scheduler is set.
 */
package com.rentanex.drivedroid.components.usb

import com.rentanex.drivedroid.models.view.UsbSystem
import rx.Observable
import com.rentanex.drivedroid.usb.UsbSystem as UsbSystemDefinitions

class UsbSystems(val items: List<UsbSystem>)

/**
 * The USB systems with the support the device shows for each, probed through the root shell,
 * best first.
 */
class UsbSystemStore {
    fun loadUsbSystems(): Observable<UsbSystems> = Observable.fromCallable {
        UsbSystems(UsbSystemDefinitions.definitions.map {
            UsbSystem(it.name, it.description, it.parameter, it.supportLevel)
        }.sorted())
    }
}
