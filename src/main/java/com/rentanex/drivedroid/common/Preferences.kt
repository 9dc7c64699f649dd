package com.rentanex.drivedroid.common

import android.content.Context
import android.preference.PreferenceManager

/**
 * The newest release's view of the app's preferences, over the same keys.
 */
class Preferences(private val context: Context) : com.rentanex.drivedroid.Preferences(context) {
    fun hasHardcodedCdrom() = isHardcodedCdrom

    fun indeterminateProgress() = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("indeterminate_progress", true)
}
