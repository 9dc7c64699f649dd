/*
 * Shows whether the current device is supported by taking the first entry of an injected stream
 * and switching a ViewFlipper between the loading, not found, supported, unsupported and failed
 * pages. The lookup runs when the activity is created and again on each retry click. Every skip
 * and proceed button yields the same positive event, whatever the result.
 */
package com.rentanex.drivedroid.components.wizard.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.ViewFlipper

import com.jakewharton.rxbinding.view.clicks
import com.rentanex.common.sendEventsTo
import com.rentanex.common.events.Event
import com.rentanex.common.events.PositiveEvent
import com.rentanex.common.fragments.BaseFragment
import com.rentanex.drivedroid.R
import com.rentanex.drivedroid.DLog
import com.rentanex.drivedroid.models.data.DeviceCompatibilityEntry
import com.rentanex.drivedroid.di.Components
import com.trello.rxlifecycle.kotlin.bindToLifecycle

import javax.inject.Inject

import rx.Observable
import rx.android.schedulers.AndroidSchedulers

class BlacklistFragment : BaseFragment() {
    /**
     * Only the first emitted item is read; the property is lateinit, so it must be injected before
     * refresh touches it, which is why injection comes first in onActivityCreated.
     */
    @Inject lateinit var androidDeviceEntries: Observable<DeviceCompatibilityEntry>

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.page_blacklist, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        Components.from(this).inject(this)

        val skip = view.findViewById<View>(R.id.skip).clicks()
        val skip2 = view.findViewById<View>(R.id.skip2).clicks()
        val proceed = view.findViewById<View>(R.id.proceed).clicks()
        val proceed2 = view.findViewById<View>(R.id.proceed2).clicks()
        val proceed3 = view.findViewById<View>(R.id.proceed3).clicks()

        // All five buttons behave alike: each click is mapped to a PositiveEvent and handed to
        // sendEventsTo with this fragment.
        Observable.merge(skip, skip2, proceed, proceed2, proceed3)
            .map<Event> { PositiveEvent() }
            .sendEventsTo(this)

        view.findViewById<View>(R.id.retry).setOnClickListener{ refresh() }

        refresh()
    }

    /**
     * Finds the view with this id inside the flipper and shows the child at its index, so each id
     * passed must be a direct child of the flipper.
     */
    fun showView(id: Int) {
        view.findViewById<View>(R.id.viewFlipper).apply {
            this as ViewFlipper
            displayedChild = indexOfChild(findViewById(id))
        }
    }

    /**
     * A null message clears the text as well as hiding it, so text from an earlier refresh does
     * not linger.
     */
    private fun setMessage(textView: TextView, message: String?) {
        if (message != null) {
            textView.text = message
            textView.visibility = View.VISIBLE
        } else {
            textView.text = ""
            textView.visibility = View.GONE
        }
    }

    fun refresh() {
        DLog.log("Page.refresh")

        showView(R.id.loading)

        // firstOrDefault(null) turns an empty stream into a single null, shown as the not found
        // page; results are observed on the main thread because they update views.
        androidDeviceEntries
            .firstOrDefault(null)
            .observeOn(AndroidSchedulers.mainThread())
            .bindToLifecycle(this)
            .subscribe ({ deviceCompatibilityEntry ->
                if (deviceCompatibilityEntry == null) {
                    showView(R.id.notFound)
                } else if (deviceCompatibilityEntry.isSupported) {
                    setMessage(view.findViewById<TextView>(R.id.supportedMessage),
                        deviceCompatibilityEntry.message)

                    showView(R.id.supported)
                } else {
                    setMessage(view.findViewById<TextView>(R.id.unsupportedMessage),
                        deviceCompatibilityEntry.message)

                    showView(R.id.unsupported)
                }
            }, {
                // Any stream error lands on the failed page, where the retry button calls refresh
                // again.
                showView(R.id.failed)
            })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
