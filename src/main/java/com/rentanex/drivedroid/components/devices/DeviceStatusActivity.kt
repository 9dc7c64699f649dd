/*
 * Subscribes to the logical-unit store's states on the main thread and rebuilds the list's adapter
 * for each state, then asks the store to refresh.
 */
package com.rentanex.drivedroid.components.devices

import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import com.rentanex.common.activities.BaseActivity
import com.rentanex.drivedroid.components.logicalunit.LogicalUnitsErrorState
import com.rentanex.drivedroid.components.logicalunit.LogicalUnitsLoadedState
import com.rentanex.drivedroid.di.Components

/**
 * Each LUN of the device with its mode and the image it hosts.
 */
class DeviceStatusActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle("Device status")
        val list = ListView(this)
        setContentView(list)
        val store = Components.from(this).logicalUnitStateStore()
        bindToActivity(store.states()).subscribe { state ->
            list.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, when (state) {
                is LogicalUnitsLoadedState -> state.logicalUnits.map {
                    // Example: title A with path /x.img and mode m shows "A: /x.img (m)"; a unit
                    // without a path shows "A: no image".
                    it.unit.title + ": " + (it.path?.absolutePath?.let { path -> path + " (" + it.mode + ")" } ?: "no image")
                }
                is LogicalUnitsErrorState -> listOf("Error: " + state.error.message)
                else -> listOf("Loading...")
            })
        }
        store.refresh()
    }
}
