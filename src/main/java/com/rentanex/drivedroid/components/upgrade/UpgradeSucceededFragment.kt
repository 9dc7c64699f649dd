/*
 * Shows the upgrade-succeeded dialog layout and turns each tap on its close view into a
 * CloseEvent, which is handed to sendEventsTo along with this fragment.
 */
package com.rentanex.drivedroid.components.upgrade

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.jakewharton.rxbinding.view.RxView
import com.rentanex.common.events.CloseEvent
import com.rentanex.common.events.Event
import com.rentanex.common.fragments.BaseFragment
import com.rentanex.common.sendEventsTo
import com.rentanex.drivedroid.R

class UpgradeSucceededFragment : BaseFragment() {
	override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		return inflater?.inflate(R.layout.upgrade_succeeded_dialog, container, false)

	}

	override fun onActivityCreated(savedInstanceState: Bundle?) {
		super.onActivityCreated(savedInstanceState)

		// The lookup happens here because view exists only after onCreateView has returned the
		// inflated layout. The cast gives the stream the Event element type.
		RxView.clicks(view.findViewById<View>(R.id.close))
				.map { Unit }
				.map { CloseEvent() as Event }
				.sendEventsTo(this)
	}
}
