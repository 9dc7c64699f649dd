/*
 * Shows the wizard's closing screen, with notes HTML chosen by the mode stored in Preferences, and
 * turns taps on the close and confirm buttons into events sent through postEvent. Close sends a
 * CloseEvent. Confirm sends a LogEvent and then a SupportEvent that carries a prefilled
 * SupportIntentBuilder. Both click subscriptions are bound to the fragment lifecycle.
 */
package com.rentanex.drivedroid.components.wizard.fragments

import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.jakewharton.rxbinding.view.RxView
import com.rentanex.common.events.CloseEvent
import com.rentanex.common.fragments.BaseFragment
import com.rentanex.drivedroid.R
import com.rentanex.drivedroid.common.Preferences
import com.rentanex.drivedroid.components.support.SupportIntentBuilder
import com.rentanex.drivedroid.components.wizard.events.LogEvent
import com.rentanex.drivedroid.components.wizard.events.SupportEvent
import com.rentanex.drivedroid.ui.HtmlTagHandler
import com.trello.rxlifecycle.kotlin.bindToLifecycle

class FinalFragment : BaseFragment() {
    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater!!.inflate(R.layout.fragment_wizard_final, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val prefs = Preferences(context)
        // Emulator mode is checked before root mode, so the emulator notes win if both flags are
        // set; the non-root notes appear only when neither flag is set.
        val notesHtml = getString(
                if (prefs.isEmulatorMode())
                    R.string.wizard_final_notes_emulator
                else if (prefs.isRootMode())
                    R.string.wizard_final_notes_root
                else
                    R.string.wizard_final_notes_nonroot)


        val notesView = view.findViewById<TextView>(R.id.notes)
        // HtmlTagHandler gets the tags that Html.fromHtml does not handle itself, and the
        // SPANNABLE buffer type keeps the resulting spans on the text.
        notesView.setText(Html.fromHtml(notesHtml, null, HtmlTagHandler()), TextView.BufferType.SPANNABLE)


        // Mapping to Unit drops the click payload so that only the fact of a tap drives the event.
        RxView.clicks(view.findViewById<View>(R.id.close)).map { Unit }.bindToLifecycle(this).subscribe { postEvent(CloseEvent()) }

        RxView.clicks(view.findViewById<View>(R.id.confirm)).map { Unit }.bindToLifecycle(this).subscribe {
            // Within one confirm tap, the log event is always posted before the support event.
            postEvent(LogEvent("confirm"))

            // The support request is prefilled with a fixed description and an "Additional
            // information" field that starts empty.
            val supportIntentBuilder = SupportIntentBuilder()
                    .addField("Description", "My PC boots correctly using DriveDroid on my Android device.")
                    .addEmptyField("Additional information")

            postEvent(SupportEvent(supportIntentBuilder))
        }
    }
}
