/*
 * Runs a wizard step that tests for root access by running a trivial command through RootShell,
 * and switches a ViewFlipper between the init, loading and failed pages. Button clicks are wired
 * in onActivityCreated: retry and acquireroot both start checkRoot, cancel drops any pending check
 * and shows the failed page, and proceed forwards a PositiveEvent to the host. A successful check
 * posts PositiveEvent itself. Pending checks are kept in the shared subscriptions set so that
 * cancel can clear them.
 */
package com.rentanex.drivedroid.components.wizard.fragments

import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import android.widget.ViewFlipper
import com.jakewharton.rxbinding.view.RxView
import com.rentanex.common.forwardEventsTo
import com.rentanex.common.events.Event
import com.rentanex.common.events.PositiveEvent
import com.rentanex.common.fragments.BaseFragment
import com.rentanex.drivedroid.R
import com.rentanex.drivedroid.RootShell
import com.rentanex.drivedroid.ui.HtmlTagHandler
import com.trello.rxlifecycle.kotlin.bindToLifecycle
import rx.android.schedulers.AndroidSchedulers
import rx.subscriptions.CompositeSubscription

class CheckRootFragment : BaseFragment() {
    val subscriptions = CompositeSubscription()

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater!!.inflate(R.layout.wizard_fragment_check_root, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        val failedDescription = view.findViewById<View>(R.id.failed_description) as TextView

        // The layout text is parsed as HTML with the custom tag handler and set as spannable, so
        // markup in the string resource is rendered rather than shown as literal tags.
        @Suppress("DEPRECATION")
        failedDescription.setText(Html.fromHtml(failedDescription.text.toString(), null, HtmlTagHandler()), TextView.BufferType.SPANNABLE)

        RxView.clicks(view.findViewById<View>(R.id.retry) as Button)
                .map { Unit }
                .subscribe { checkRoot() }

        RxView.clicks(view.findViewById<View>(R.id.proceed) as Button)
                .map { Unit }
                .map<Event> { PositiveEvent() }
                .forwardEventsTo(this)

        RxView.clicks(view.findViewById<View>(R.id.cancel) as Button)
                .map { Unit }
                .subscribe {
                    // Clearing unsubscribes every in-flight root check, so a late success or error
                    // cannot post an event or switch the page after cancel.
                    subscriptions.clear()
                    showChild(R.id.failed)
                }

        RxView.clicks(view.findViewById<View>(R.id.acquireroot) as Button)
                .map { Unit }
                .subscribe { checkRoot() }

        showChild(R.id.init)
    }

    fun showChild(id: Int) {
        val flipper = view.findViewById<View>(R.id.viewFlipper) as ViewFlipper

        // ViewFlipper selects pages by position, so the id is resolved to a view and then to its
        // index among the flipper's children.
        flipper.displayedChild = flipper.indexOfChild(flipper.findViewById<View>(id))
    }

    fun checkRoot() {
        // Running echo only tests whether a root shell can be opened. Any success posts
        // PositiveEvent to advance the wizard, and any error shows the failed page.
        subscriptions.add(
                RootShell.runAsync("echo")
                        .observeOn(AndroidSchedulers.mainThread())
                        .bindToLifecycle(this)
                        .subscribe({
                            postEvent(PositiveEvent())
                        }, {
                            showChild(R.id.failed)
                        }))

        // Results are delivered through observeOn on the main thread, so they are handled in a
        // later main-loop pass, after this switch to the loading page.
        showChild(R.id.loading)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
