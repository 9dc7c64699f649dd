/*
 * Shows a static explanation page of the wizard. Clicks on the proceed button, bound to the
 * fragment lifecycle, post a PositiveEvent so the host advances.
 */
package com.rentanex.drivedroid.components.wizard.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.jakewharton.rxbinding.view.RxView
import com.rentanex.common.events.PositiveEvent
import com.rentanex.common.fragments.BaseFragment
import com.rentanex.drivedroid.R
import com.trello.rxlifecycle.kotlin.bindToLifecycle

class ExplainUSBSystemFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.wizard_fragment_explain_usb_system, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // bindToLifecycle unsubscribes the click stream at the matching teardown event, so clicks
        // after that post nothing.
        RxView.clicks(view.findViewById<Button>(R.id.proceed))
                .map { Unit }
                .bindToLifecycle(this)
                .subscribe { postEvent(PositiveEvent()) }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
