/*
 * Adds to com.rentanex.drivedroid.Preferences two aliases for its hardcoded cd-rom flag, plus
 * three flags read from the default SharedPreferences.
 */
package com.rentanex.drivedroid.common

import android.content.Context
import android.preference.PreferenceManager

/**
 * The newest release's view of the app's preferences, over the same keys.
 */
class Preferences(private val context: Context) : com.rentanex.drivedroid.Preferences(context) {
    fun hasHardcodedCdrom() = isHardcodedCdrom

    fun setCdromMode(enabled: Boolean) = setHardcodedCdrom(enabled)

    /**
     * The newest release's ways of running: with root, without, or on an emulator.
     */
    fun isEmulatorMode() = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("emulator_mode", false)

    /**
     * A missing key reads as true for root_mode and indeterminate_progress and as false for
     * emulator_mode. Every call reads the preferences again.
     */
    fun isRootMode() = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("root_mode", true)

    fun indeterminateProgress() = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("indeterminate_progress", true)
}
