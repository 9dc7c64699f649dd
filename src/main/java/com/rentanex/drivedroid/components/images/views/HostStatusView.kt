/*
 * Shows whether any logical unit currently has an image path, based on the states emitted by the
 * injected store. Once attached to a window, it subscribes to those states on the main thread
 * through a lifecycle that starts on attach and stops on detach. Each state picks the ViewSwitcher
 * child and sets a status text. In edit mode, injection and the subscription are both skipped.
 */
package com.rentanex.drivedroid.components.images.views

import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.ViewSwitcher
import com.rentanex.common.bindView
import com.rentanex.common.rx.RxViewLifecycle
import com.rentanex.drivedroid.R
import com.rentanex.drivedroid.components.logicalunit.LogicalUnitState
import com.rentanex.drivedroid.components.logicalunit.LogicalUnitStateStore
import com.rentanex.drivedroid.components.logicalunit.LogicalUnitsErrorState
import com.rentanex.drivedroid.components.logicalunit.LogicalUnitsLoadedState
import com.rentanex.drivedroid.components.logicalunit.LogicalUnitsLoadingState
import com.rentanex.drivedroid.di.Components
import com.rentanex.drivedroid.RootNotAvailableException
import com.squareup.phrase.Phrase
import javax.inject.Inject
import rx.android.schedulers.AndroidSchedulers

public class HostStatusView(context: Context, attr: AttributeSet): FrameLayout(context, attr) {
    @Inject
    lateinit var logicalUnitStateStore: LogicalUnitStateStore

    private val lifecycle = RxViewLifecycle()

    private val hostingGroupDelegate = bindView<ViewSwitcher>(this, R.id.hosting_group)
    private val hostingTextDelegate = bindView<TextView>(this, R.id.hosting_text)

    /**
     * Read only inside the subscription, after init has inflated the layout that holds these ids.
     */
    public val hostingGroup: ViewSwitcher by hostingGroupDelegate
    public val hostingText: TextView by hostingTextDelegate

    init {
        // In edit mode the layout editor renders the view, and injection is skipped.
        if (!isInEditMode) {
            Components.from(context).inject(this)
        }

        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Inflating into this view adds the layout's views as children of this FrameLayout.
        inflater.inflate(R.layout.host_status, this)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        if (isInEditMode) return

        // Paired with lifecycle.stop() in onDetachedFromWindow; the subscription below is composed
        // with lifecycle.bind().
        lifecycle.start()

        logicalUnitStateStore.states()
                .observeOn(AndroidSchedulers.mainThread())
                .compose(lifecycle.bind())
                .subscribe { logicalUnitsState ->
                    val lus = if (logicalUnitsState is LogicalUnitsLoadedState) {
                        // Only units with an image path count, and any state other than loaded
                        // yields an empty list.
                        logicalUnitsState.logicalUnits.filter {
                            it.path != null
                        }
                    } else emptyList<LogicalUnitState>()

                    // Child 0 is shown while loading; loaded, error and any other state show child
                    // 1.
                    hostingGroup.displayedChild = if (logicalUnitsState is LogicalUnitsLoadingState) 0 else 1

                    hostingText.text = when(logicalUnitsState) {
                        is LogicalUnitsLoadedState -> {
                            // For example, no units with a path gives the off text, one gives its
                            // absolute path as image_name, and three gives image_count 3.
                            when(lus.size) {
                                0 -> Phrase.from(context, R.string.home_host_status_text_off).format()
                                1 -> {
                                    Phrase.from(context, R.string.home_host_status_text_on_with_image_name)
                                        .put("image_name", lus.first().path!!.absolutePath)
                                        .format()
                                }
                                else -> {
                                    Phrase.from(context, R.string.home_host_status_text_on_with_count)
                                        .put("image_count", lus.size)
                                        .format()
                                }
                            }
                        }
                        is LogicalUnitsErrorState -> {
                            // A root failure gets a fixed message, and any other error shows its
                            // own message.
                            if (logicalUnitsState.error is RootNotAvailableException) {
                                "Error: Could not acquire root"
                            } else {
                                "Error: " + logicalUnitsState.error.message
                            }
                        }
                        else -> ""
                    }
                }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        lifecycle.stop()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        // outline matching the new size; outline providers exist from Lollipop on
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            outlineProvider = HackOutline(w, h)
        }
    }
}
