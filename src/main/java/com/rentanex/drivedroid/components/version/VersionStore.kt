/*
 * Derives versions from the package's version code and from the "image_version" preference. Until
 * that key is written, imageVersion falls back to preferences.lastVersion, read as a version code.
 */
package com.rentanex.drivedroid.components.version

import android.content.Context
import android.preference.PreferenceManager
import com.rentanex.drivedroid.DPackage
import com.rentanex.drivedroid.common.Preferences

/**
 * The running version, and the version whose layout the image data has: the version that last ran
 * until an upgrade records the current one.
 */
class VersionStore(private val context: Context, private val preferences: Preferences) {
    val packageVersion: Version get() = Version.fromCode(DPackage(context).versionCode)

    val version: Version get() = packageVersion

    var imageVersion: Version
        get() = Version.fromCode(PreferenceManager.getDefaultSharedPreferences(context).getInt("image_version", preferences.lastVersion))
        set(value) {
            // commit writes synchronously, so the new version is stored before the setter returns.
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("image_version", value.code).commit()
        }

    /**
     * True while the stored layout version is below code 100400.
     */
    fun needsUpgrade() = imageVersion < Version(0, 10, 4, 0)
}
