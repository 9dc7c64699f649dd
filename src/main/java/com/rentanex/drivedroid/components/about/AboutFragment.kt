/*
 * Fills the about screen's preferences from an XML resource, writes the version and flavor
 * summaries into preferences looked up by key, and points the change-log preference at
 * ChangeLogActivity.
 */
package com.rentanex.drivedroid.components.about

import android.content.Intent
import android.os.Bundle
import android.support.v7.preference.PreferenceFragmentCompat
import com.rentanex.drivedroid.R
import com.rentanex.drivedroid.components.changelog.activities.ChangeLogActivity

class AboutFragment : PreferenceFragmentCompat() {

    override fun onCreatePreferences(bundle: Bundle?, s: String?) {
        addPreferencesFromResource(R.xml.about_preferences)
        val commitHash = "60916924"
        // Only the first six characters of the commit hash are shown
        val shortHash = if (commitHash.length > 6) commitHash.substring(0, 6) else commitHash

        // Each key looked up here must be declared in about_preferences, because the result is
        // used without a null check.
        val version = findPreference("version")
        version.summary = "0.10.50-105000-" + shortHash

        val flavor = findPreference("flavor")
        flavor.summary = "free".capitalize()

        val changeLog = findPreference("changelog")
        changeLog.intent = Intent(activity, ChangeLogActivity::class.java)
    }
}
