package com.rentanex.drivedroid.components.wizard.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.jakewharton.rxbinding.view.clicks
import com.rentanex.common.events.NegativeEvent
import com.rentanex.common.events.PositiveEvent
import com.rentanex.common.fragments.BaseFragment
import com.rentanex.drivedroid.R
import com.rentanex.drivedroid.common.Preferences
import com.rentanex.drivedroid.components.support.SupportIntentBuilder
import com.rentanex.drivedroid.components.wizard.events.LogEvent
import com.rentanex.drivedroid.components.wizard.events.SupportEvent
import com.rentanex.drivedroid.di.Components
import com.trello.rxlifecycle.kotlin.bindToLifecycle

import javax.inject.Inject

class CheckOSFragment : BaseFragment() {
    @Inject lateinit var preferences: Preferences

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.page_checkos, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Injection must happen before any click handler below touches the lateinit preferences.
        Components.of(this).inject(this)

        val usbDrive = view.findViewById(R.id.usbdrive).clicks()
        usbDrive
            .bindToLifecycle(this)
            .c {
                // The drive mode is saved before PositiveEvent is sent, so whatever the event
                // triggers sees the chosen mode.
                preferences.setCdromMode(false)
                sendEvent(LogEvent("checkos_usb"))
                sendEvent(PositiveEvent())
            }

        val cdDrive = view.findViewById(R.id.cddrive).clicks()
        cdDrive
            .bindToLifecycle(this)
            .c {
                // A CD-ROM answer stores true. The USB answer above stores false.
                preferences.setCdromMode(true)
                sendEvent(LogEvent("checkos_cdrom"))
                sendEvent(PositiveEvent())
            }

        val noDrive = view.findViewById(R.id.nodrive).clicks()
        noDrive
            .bindToLifecycle(this)
            .c {
                // This answer leaves the CD-ROM preference unchanged and sends NegativeEvent
                // instead of advancing.
                sendEvent(LogEvent("checkos_retry"))
                sendEvent(NegativeEvent())
            }

        val support = view.findViewById(R.id.support).clicks()
        support
            .bindToLifecycle(this)
            .c {
                // Support is logged under the same tag the BIOS page uses.
                sendEvent(LogEvent("checkos_failed"))

                // This problem text differs from the BIOS page, but the three questions are nearly
                // the same.
                sendEvent(SupportEvent(SupportIntentBuilder()
                    .addField("Problem", "My OS could not recognize my phone on any PC.")
                    .addQuestion("What OS you were using")
                    .addQuestion("What PCs you have tried")
                    .addQuestion("Additional information")))
            }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
