/*
 * Shows the whole change log as styled text in a full-screen activity, with a close button that
 * finishes it; if loading throws IOException, an error string is shown instead.
 */
package com.rentanex.drivedroid.components.changelog.activities

import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import com.rentanex.common.activities.BaseActivity
import com.rentanex.drivedroid.R
import com.rentanex.drivedroid.ChangeLogLoader
import java.io.IOException

class ChangeLogActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_log)
        setTitle(getString(R.string.changelog))

        val changelogView = findViewById<TextView>(R.id.changelog)

        try {
            // load reads the full log and toSpannable styles it; the SPANNABLE buffer type keeps
            // those spans on the view's text.
            changelogView.setText(ChangeLogLoader.toSpannable(ChangeLogLoader.load(this)), TextView.BufferType.SPANNABLE)
        } catch (e: IOException) {
            changelogView.setText(R.string.load_changelog_error)
        }

        val closeButton = findViewById<Button>(R.id.close)
        closeButton.setOnClickListener { finish() }
    }
}
