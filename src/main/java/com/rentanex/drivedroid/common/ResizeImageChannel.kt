/*
 * When invoked, returns a new NotificationChannel keyed by the resize registration's id, labelled
 * with f_resize, at high importance.
 */
package com.rentanex.drivedroid.common

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import com.rentanex.drivedroid.R

class ResizeImageChannel(
		private val owner: ResizeImageRegistration,
		private val context: Context
) : Function0<NotificationChannel> {
	override fun invoke(): NotificationChannel {
		// NotificationChannel exists only on API 26 and later.
		return NotificationChannel(
				owner.id,
				context.getString(R.string.f_resize),
				NotificationManager.IMPORTANCE_HIGH
		)
	}
}
