/*
 * Hosts a change-log dialog that embeds a ChangeLogFragment limited to entries since the current
 * version code, then shows or hides the buy, upgrade and close buttons from billing and version
 * state. Clicks on the three buttons become ChangeLogEvent values, which are merged into one
 * stream handed to subscribeToEvents. Injection must run before the stores are read, and every
 * view lookup depends on onCreateView having inflated the layout.
 */
package com.rentanex.drivedroid.components.changelog.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.jakewharton.rxbinding.view.RxView
import com.rentanex.common.events.Event
import com.rentanex.common.fragments.BaseFragment
import com.rentanex.drivedroid.R
import com.rentanex.drivedroid.components.payment.DriveDroidBillingStore
import com.rentanex.drivedroid.components.version.VersionStore
import com.rentanex.drivedroid.di.Components
import javax.inject.Inject
import rx.Observable

class ChangeLogDialogFragment : BaseFragment() {

    @Inject
    lateinit var versionStore: VersionStore

    @Inject
    lateinit var driveDroidBillingStore: DriveDroidBillingStore

    override
    fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_change_log_dialog, container, false)
    }

    override
    fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        Components.from(this).inject(this)

        // Read once: true shows the upgrade button and its note and hides close, while false does
        // the reverse.
        val needsUpgrade = versionStore.needsUpgrade()

        val fragment = ChangeLogFragment()
        // Passing true as showMore lets the child add a link to the full log whenever the version
        // code is above zero.
        fragment.arguments = ChangeLogFragment.createArguments(versionStore.version.code, true)

        childFragmentManager.beginTransaction().replace(R.id.fragment_container, fragment).commit()

        // Each emission from observeAvailable toggles the buy button, hiding it when true and
        // showing it when false.
        bindToLifecycle(driveDroidBillingStore.observeAvailable()).subscribe { paid ->
            val buyButton = view!!.findViewById<Button>(R.id.buy)
            buyButton.visibility = if (paid) View.GONE else View.VISIBLE
        }

        val upgradeButton = view!!.findViewById<Button>(R.id.upgrade_button)
        upgradeButton.visibility = if (needsUpgrade) View.VISIBLE else View.GONE

        val upgradeRequiredNote = view!!.findViewById<TextView>(R.id.upgrade_required_note)
        upgradeRequiredNote.visibility = if (needsUpgrade) View.VISIBLE else View.GONE

        val closeButton = view!!.findViewById<Button>(R.id.close)
        closeButton.visibility = if (needsUpgrade.not()) View.VISIBLE else View.GONE

        val buyEvents = RxView.clicks(view!!.findViewById<Button>(R.id.buy))
                .map { Unit }
                .map<Event> { ChangeLogEvent.payment() }

        val closeEvents = RxView.clicks(view!!.findViewById<Button>(R.id.close))
                .map { Unit }
                .map<Event> { ChangeLogEvent.close() }

        val upgradeEvents = RxView.clicks(view!!.findViewById<Button>(R.id.upgrade_button))
                .map { Unit }
                .map<Event> { ChangeLogEvent.upgrade() }

        // merge forwards clicks from all three buttons in the order they happen.
        val allEvents = Observable.merge(buyEvents, closeEvents, upgradeEvents)

        subscribeToEvents(allEvents)
    }
}
