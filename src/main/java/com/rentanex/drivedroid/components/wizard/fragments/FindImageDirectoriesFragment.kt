/*
 * Moves the wizard forward when the user taps the find-root-paths button, running an upgrade from
 * the upgrade store first if one is required. If no upgrade is needed, the tap becomes a
 * PositiveEvent at once. Otherwise the upgrade runs behind an indeterminate progress dialog, and a
 * PositiveEvent follows once it emits. The store must be injected before the click stream is
 * built, which onActivityCreated does in that order. All resulting events go to subscribeEvents
 * together with this fragment.
 */
package com.rentanex.drivedroid.components.wizard.fragments

import android.app.ProgressDialog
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
import com.rentanex.common.rx.NoPermissionException
import com.rentanex.common.rx.operators.showProgressDialog
import com.rentanex.drivedroid.R
import com.rentanex.drivedroid.components.upgrade.UpgradeStore
import com.rentanex.drivedroid.di.Components
import javax.inject.Inject
import rx.Observable

class FindImageDirectoriesFragment : BaseFragment() {

    /**
     * This field is lateinit and is set by the inject call in onActivityCreated, so reading it
     * before that call throws.
     */
    @Inject
    lateinit var upgradeStore: UpgradeStore

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater?.inflate(R.layout.fragment_wizard_findimagedirectories, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        Components.from(this).inject(this)

        val button = view.findViewById<Button>(R.id.findrootpaths)
        val clicks = RxView.clicks(button)
                .map { Unit }

        // The upgrade check runs at tap time, not at setup. Because flatMap merges, a second tap
        // during an upgrade starts another upgrade with its own dialog.
        subscribeEvents(clicks.flatMap {
            if (!upgradeStore.isUpgradeRequired()) {
                Observable.just<Event>(PositiveEvent())
            } else {
                val performUpgrade = upgradeStore.upgrade()

                // A fresh dialog is built for each tap that needs the upgrade.
                val progressDialog = ProgressDialog(context).apply {
                    setMessage("Looking up paths to use from root...")
                    isIndeterminate = true
                }

                // Each item the upgrade emits becomes one PositiveEvent. Errors other than
                // NoPermissionException are rethrown, so they reach the subscriber as stream
                // errors.
                performUpgrade.showProgressDialog(progressDialog)
                        .map<Event> { PositiveEvent() }
                        // Missing root permission ends the stream without an event
                        .onErrorResumeNext { throwable ->
                            if (throwable is NoPermissionException)
                                Observable.empty<Event>()
                            else
                                throw throwable
                        }
            }
        }, this)
    }
}
