/*
 * Collects Support entries in order and returns itself from each add, so calls chain. addQuestion
 * and addEmptyField both add an editable entry. entries stays public so the wizard can append its
 * log.
 */
package com.rentanex.drivedroid.components.support

import android.content.Context
import android.content.Intent
import com.rentanex.drivedroid.ui.Support

/**
 * The entries of a support e-mail, as Support makes them: fields are shown, questions are asked.
 */
class SupportIntentBuilder {
    val entries = ArrayList<Support.Entry>()

    fun addField(title: String, value: String) = apply { entries.add(Support.staticText(title, value)) }

    fun addQuestion(question: String) = apply { entries.add(Support.editText(question)) }

    fun addEmptyField(title: String) = apply { entries.add(Support.editText(title)) }

    fun build(context: Context): Intent = Support.createSupportEmailIntent(context, entries)
}
