/*
 * Shows one mode icon for each logical unit that is currently hosting a given image. setImage
 * pushes the image into a BehaviorSubject. On attach, that subject is combined with the state
 * store, so a change to either one recomputes the matching units. The result then rebuilds the
 * child views on the main thread. In edit mode, fixed sample units are shown and no subscription
 * is made.
 */
package com.rentanex.drivedroid.components.images.views

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import com.rentanex.common.rx.RxViewLifecycle
import com.rentanex.drivedroid.components.images.data.Image
import com.rentanex.drivedroid.components.logicalunit.LogicalUnit
import com.rentanex.drivedroid.components.logicalunit.LogicalUnitMode
import com.rentanex.drivedroid.components.logicalunit.LogicalUnitModeView
import com.rentanex.drivedroid.components.logicalunit.LogicalUnitState
import com.rentanex.drivedroid.components.logicalunit.LogicalUnitStateStore
import com.rentanex.drivedroid.components.logicalunit.LogicalUnitsLoadedState
import com.rentanex.drivedroid.di.Components
import com.rentanex.drivedroid.system.io.Path
import javax.inject.Inject
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.subjects.BehaviorSubject

/**
 * The ImageHostStatusView shows the current status of an image, e.g. if it's mounted,
 * used as CDROM or both.
 */
public class ImageHostStatusView: LinearLayout {
    @Inject
    lateinit var logicalUnitStateStore: LogicalUnitStateStore

    /**
     * Exposes the subject itself, so callers can both read it and push images into it.
     */
    val image: BehaviorSubject<Image> get() = imageSubject

    private val lifecycle = RxViewLifecycle()
    /**
     * Keeps the latest image, so an image set before attach is still seen when combineLatest
     * subscribes.
     */
    private val imageSubject = BehaviorSubject.create<Image>()

    public constructor(context: Context, attr: AttributeSet) : super(context, attr) {
        if (!isInEditMode) {
            Components.from(context).inject(this)
        }
    }

    /**
     * Until a first image is set, combineLatest has no image value and emits nothing, so no icons
     * appear.
     */
    public fun setImage(image: Image) {
        imageSubject.onNext(image)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        if (isInEditMode) {
            // Two sample units share one image path, one writable USB and one CDROM, so the editor
            // preview shows two icons.
            showLogicalUnits(arrayListOf(
                    LogicalUnitState(
                            LogicalUnit("lun0", "/sys/class/android_usb/f_mass_storage/lun0",
                                "/sys/class/android_usb/f_mass_storage/lun0/file", 0, null, null),
                            Path("/sdcard/image.img"),
                            LogicalUnitMode.WRITABLE_USB
                    ),
                    LogicalUnitState(
                            LogicalUnit("lun1", "/sys/class/android_usb/f_mass_storage/lun1",
                                "/sys/class/android_usb/f_mass_storage/lun1/file", 1, null, null),
                            Path("/sdcard/image.img"),
                            LogicalUnitMode.CDROM
                    )
            ))
            // Returning keeps the sample in place and avoids the store, which is not injected in
            // edit mode.
            return
        }

        lifecycle.start()

        // combine the logical unit states and the image so that the matching
        // logical units are recalculated whenever either of them changes.
        Observable.combineLatest(
            logicalUnitStateStore.states(), imageSubject,
            { logicalUnitsState, image ->
                if (logicalUnitsState is LogicalUnitsLoadedState) {
                    // Units with no path never match, since a null path cannot equal the image's
                    // alternate path; loading or error states give an empty list and clear the
                    // icons.
                    logicalUnitsState.logicalUnits.filter {
                        image.alternatePhysicalPath == it.path?.absolutePath
                    }
                } else emptyList<LogicalUnitState>()
            })
            .observeOn(AndroidSchedulers.mainThread())
            .compose(lifecycle.bind())
            .subscribe { showLogicalUnits(it) }
    }

    override fun onDetachedFromWindow() {
        lifecycle.stop()

        super.onDetachedFromWindow()
    }

    fun showLogicalUnits(logicalUnits: List<LogicalUnitState>) {
        // Rebuilt from scratch on each emission, so icons for a previous image or state are not
        // kept.
        removeAllViews()
        for(logicalUnit in logicalUnits) {
            // Each icon shows the mode of its logical unit.
            val image = LogicalUnitModeView(context, null)
            image.logicalUnitMode = logicalUnit.mode
            addView(image)
        }
    }
}
