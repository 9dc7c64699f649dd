/*
 * Asks how the PC recognized the device and records the answer before the wizard moves on.
 * Choosing the USB drive or the CD drive stores the matching CD-ROM mode flag in the injected
 * preferences, logs a label and posts a positive event. Choosing no drive logs a retry label and
 * posts a negative event. The support button posts a support event with a prefilled problem and
 * questions.
 */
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

        // Preferences must be injected here, before the click handlers below can call
        // setCdromMode.
        Components.from(this).inject(this)

        val usbDrive = view.findViewById<View>(R.id.usbdrive).clicks()
        usbDrive
            .bindToLifecycle(this)
            .subscribe {
                // The mode is set before the positive event is posted; the CD drive choice below
                // sets it to true instead.
                preferences.setCdromMode(false)
                postEvent(LogEvent("checkos_usb"))
                postEvent(PositiveEvent())
            }

        val cdDrive = view.findViewById<View>(R.id.cddrive).clicks()
        cdDrive
            .bindToLifecycle(this)
            .subscribe {
                preferences.setCdromMode(true)
                postEvent(LogEvent("checkos_cdrom"))
                postEvent(PositiveEvent())
            }

        val noDrive = view.findViewById<View>(R.id.nodrive).clicks()
        noDrive
            .bindToLifecycle(this)
            .subscribe {
                postEvent(LogEvent("checkos_retry"))
                // No mode is saved on this path, and a negative event is posted in place of the
                // positive one.
                postEvent(NegativeEvent())
            }

        val support = view.findViewById<View>(R.id.support).clicks()
        support
            .bindToLifecycle(this)
            .subscribe {
                // This is the same checkos_failed label that the support button of
                // CheckBiosFragment logs, paired here with a different Problem text.
                postEvent(LogEvent("checkos_failed"))

                postEvent(SupportEvent(SupportIntentBuilder()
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
