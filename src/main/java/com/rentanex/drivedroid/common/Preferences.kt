package com.rentanex.drivedroid.common

import android.content.Context

/**
 * The newest release's view of the app's preferences, over the same keys.
 */
class Preferences(context: Context) : com.rentanex.drivedroid.Preferences(context) {
    fun hasHardcodedCdrom() = isHardcodedCdrom
}
