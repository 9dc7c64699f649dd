/*
 * Asks whether the PC booted from the device and turns the answer into wizard events. The proceed
 * button logs a success label and posts a positive event. The support button logs a failure label
 * and posts a support event that carries a prefilled problem description and three questions for
 * the user.
 */
package com.rentanex.drivedroid.components.wizard.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.jakewharton.rxbinding.view.clicks
import com.rentanex.common.events.PositiveEvent
import com.rentanex.common.fragments.BaseFragment
import com.rentanex.drivedroid.R
import com.rentanex.drivedroid.components.support.SupportIntentBuilder
import com.rentanex.drivedroid.components.wizard.events.LogEvent
import com.rentanex.drivedroid.components.wizard.events.SupportEvent
import com.trello.rxlifecycle.kotlin.bindToLifecycle

class CheckBiosFragment : BaseFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
       return inflater.inflate(R.layout.page_checkbios, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        val proceed = view.findViewById<View>(R.id.proceed).clicks()
        proceed
            .bindToLifecycle(this)
                .subscribe {
                    // Each click posts the log event first, then the positive event.
                    postEvent(LogEvent("boot_success"))
                    postEvent(PositiveEvent())
                }

        val support = view.findViewById<View>(R.id.support).clicks()
        support
            .bindToLifecycle(this)
            .subscribe {
                postEvent(LogEvent("checkos_failed"))

                // The builder collects a fixed Problem field plus three questions, and its result
                // is wrapped in a SupportEvent and passed to postEvent.
                postEvent(SupportEvent(SupportIntentBuilder()
                    .addField("Problem", "The PC booted into my main OS and not from the phone/tablet.")
                    .addQuestion("What OS you are using")
                    .addQuestion("What PCs you have tried")
                    .addQuestion("Additional information")))
            }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
