/*
 * Displays the change log filtered to entries since a version code taken from its arguments,
 * optionally followed by a clickable "More ..." link that swaps in the unfiltered log. Arguments
 * are built with createArguments, and the two getters fall back to 0 and true when the arguments
 * or keys are missing. LinkMovementMethod is set on the TextView so that the ClickableSpan
 * receives taps.
 */
package com.rentanex.drivedroid.components.changelog.fragments

import android.os.Bundle
import android.text.Spannable
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.rentanex.common.fragments.BaseFragment
import com.rentanex.drivedroid.R
import com.rentanex.drivedroid.ChangeLogLoader
import com.rentanex.drivedroid.di.Components

class ChangeLogFragment : BaseFragment() {

    override
    fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_change_log, container, false)
    }

    override
    fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        Components.from(this).inject(this)

        val textView = view!!.findViewById<TextView>(R.id.textView)
        textView.movementMethod = LinkMovementMethod()

        val changeLog = ChangeLogLoader.loadFiltered(this.context, sinceVersion)

        val spannableString = ChangeLogLoader.toSpannable(changeLog)

        // The link is added only when showMore is set and a positive version was given; with
        // sinceVersion 0 the log is shown without it.
        if (showMore && sinceVersion > 0) {
            // start and end bracket exactly the appended text, so a 40-character log gives a span
            // of 40..48, and SPAN_EXCLUSIVE_EXCLUSIVE keeps later appends such as the blank lines
            // outside the link.
            val start = spannableString.length
            spannableString.append("More ...")
            val end = spannableString.length
            // Clicking "More ..." replaces the text with the full change log
            spannableString.setSpan(object : ClickableSpan() {
                override
                fun onClick(widget: View) {
                    val changeLog = ChangeLogLoader.load(this@ChangeLogFragment.context)
                    val spannableString = ChangeLogLoader.toSpannable(changeLog)
                    (view!!.findViewById<TextView>(R.id.textView)).setText(spannableString, TextView.BufferType.SPANNABLE)
                }
            }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            spannableString.append("\n\n")
        }

        (view!!.findViewById<TextView>(R.id.textView)).setText(spannableString, TextView.BufferType.SPANNABLE)
    }

    val sinceVersion: Int get() = arguments?.getInt(sinceVersionKey, 0) ?: 0
    val showMore: Boolean get() = arguments?.getBoolean(showMoreKey, true) ?: true

    companion object {
        val sinceVersionKey = "sinceVersion"
        val showMoreKey = "showMore"

        fun createArguments(sinceVersion: Int, showMore: Boolean): Bundle {
            val args = Bundle()
            args.putInt(sinceVersionKey, sinceVersion)
            args.putBoolean(showMoreKey, showMore)
            return args
        }
    }
}
