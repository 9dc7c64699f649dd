/*
 * Shows the plug-in-USB step of the wizard and turns each tap on its proceed button into a
 * PositiveEvent. The event stream goes to subscribeEvents together with this fragment.
 */
package com.rentanex.drivedroid.components.wizard.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.jakewharton.rxbinding.view.RxView
import com.rentanex.common.subscribeEvents
import com.rentanex.common.events.Event
import com.rentanex.common.events.PositiveEvent
import com.rentanex.common.fragments.BaseFragment
import com.rentanex.drivedroid.R

class PluginUSBFragment : BaseFragment() {
    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Uses a non-null assertion, so a null inflater throws here instead of returning no view.
        return inflater!!.inflate(R.layout.fragment_wizard_plugusb, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        val clicks = RxView.clicks(view.findViewById<Button>(R.id.proceed)).map { Unit }
        // Every tap maps to its own PositiveEvent, so repeated taps send repeated events.
        subscribeEvents(clicks.map<Event> { PositiveEvent() }, this)
    }


}
