/*
 * Shows a progress layout while the injected UpgradeStore runs its upgrade, then reports the
 * outcome as an event. It sends UpgradeSuccessful for each item the upgrade emits, or a single
 * UpgradeFailed that carries the error if the stream fails.
 */
package com.rentanex.drivedroid.components.upgrade

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.rentanex.common.events.Event
import com.rentanex.common.fragments.BaseFragment
import com.rentanex.common.sendEventsTo
import com.rentanex.drivedroid.R
import com.rentanex.drivedroid.di.components
import javax.inject.Inject

class UpgradeProgressFragment : BaseFragment() {

	@Inject lateinit var upgradeStore: UpgradeStore

	override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		return inflater?.inflate(R.layout.upgrade_progress, container, false)
	}

	override fun onActivityCreated(savedInstanceState: Bundle?) {
		super.onActivityCreated(savedInstanceState)

		// This fills upgradeStore. The field is lateinit, so reading it before this line throws.
		components.inject(this)

		// onErrorReturn swaps an error for one UpgradeFailed and then completes, so a failure
		// reaches sendEventsTo the same way a success does.
		upgradeStore
				.upgrade()
				.map { UpgradeSuccessful() as Event }
				.onErrorReturn { UpgradeFailed(it) }
				.sendEventsTo(this)

	}

}
