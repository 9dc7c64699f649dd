/*
 * Runs the setup wizard as a fixed sequence of fragments driven by bus events. page holds the
 * shown index. showPage is the only place that changes it, and it rejects indices outside pages,
 * so Positive on the last page and Negative on the first do nothing. LogEvents collect into log,
 * and every SupportEvent appends log as a hidden entry.
 */
package com.rentanex.drivedroid.components.wizard.activities

import android.os.Bundle
import android.support.v4.app.Fragment
import com.rentanex.common.activities.BaseActivity
import com.rentanex.common.events.CloseEvent
import com.rentanex.common.events.NegativeEvent
import com.rentanex.common.events.PositiveEvent
import com.rentanex.drivedroid.R
import com.rentanex.drivedroid.components.wizard.events.LogEvent
import com.rentanex.drivedroid.components.wizard.events.NoRootEvent
import com.rentanex.drivedroid.components.wizard.events.SupportEvent
import com.rentanex.drivedroid.components.wizard.fragments.BlacklistFragment
import com.rentanex.drivedroid.components.wizard.fragments.CheckBiosFragment
import com.rentanex.drivedroid.components.wizard.fragments.CheckOSFragment
import com.rentanex.drivedroid.components.wizard.fragments.CheckRootFragment
import com.rentanex.drivedroid.components.wizard.fragments.ChooseUSBSystemFragment
import com.rentanex.drivedroid.components.wizard.fragments.ExplainUSBSystemFragment
import com.rentanex.drivedroid.components.wizard.fragments.FinalFragment
import com.rentanex.drivedroid.components.wizard.fragments.FindImageDirectoriesFragment
import com.rentanex.drivedroid.components.wizard.fragments.PluginUSBFragment
import com.rentanex.drivedroid.components.wizard.fragments.WelcomeFragment
import com.rentanex.drivedroid.ui.Support

/**
 * The USB setup wizard's pages, one after the other: a page's events move it on or back, send
 * it to the root check, hand a support e-mail over or close it.
 */
class UsbSetupWizardActivity : BaseActivity() {
    /**
     * Constructor references, so each visit builds a fresh fragment and a page keeps no state
     * between visits.
     */
    val pages: List<() -> Fragment> = listOf(::WelcomeFragment, ::BlacklistFragment, ::CheckRootFragment,
            ::FindImageDirectoriesFragment, ::PluginUSBFragment, ::ExplainUSBSystemFragment, ::ChooseUSBSystemFragment,
            ::CheckOSFragment, ::CheckBiosFragment, ::FinalFragment)
    /**
     * Stays -1 until showPage(0) in onCreate.
     */
    var page = -1
        private set
    val log = ArrayList<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_usb_setup_wizard)
        // NoRootEvent jumps to index 2, the CheckRootFragment; inserting a page before it changes
        // that target.
        bindToActivity(eventBus().events()).subscribe { event ->
            when (event) {
                is PositiveEvent -> showPage(page + 1)
                is NegativeEvent -> showPage(page - 1)
                is NoRootEvent -> showPage(2)
                is CloseEvent -> finish()
                is LogEvent -> log.add(event.name)
                is SupportEvent -> startActivity(Support.createSupportEmailIntent(this,
                        event.supportIntentBuilder.entries + Support.Entry("log", Support.HIDDEN_TEXT, log.joinToString("\n"))))
            }
        }
        showPage(0)
    }

    fun showPage(index: Int) {
        if (index < 0 || index >= pages.size) return
        page = index
        // Replaces without a back stack entry, so the back key alone would close the activity;
        // onBackPressed steps back a page instead.
        supportFragmentManager.beginTransaction().replace(R.id.container, pages[index]()).commit()
    }

    override fun onBackPressed() {
        // On the first page, back leaves the wizard as usual.
        if (page > 0) showPage(page - 1) else super.onBackPressed()
    }
}
