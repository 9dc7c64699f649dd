/*
 * When invoked, returns a new NotificationChannel keyed by the download registration's id,
 * labelled with f_download, at default importance.
 */
package com.rentanex.drivedroid.common

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import com.rentanex.drivedroid.R

class DownloadImageChannel(
		private val owner: DownloadImageRegistration,
		private val context: Context
) : Function0<NotificationChannel> {
	override fun invoke(): NotificationChannel {
		// NotificationChannel exists only on API 26 and later.
		return NotificationChannel(
				owner.id,
				context.getString(R.string.f_download),
				NotificationManager.IMPORTANCE_DEFAULT
		)
	}
}
