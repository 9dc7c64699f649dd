/*
 * Shows a LUN mode as an icon: assigning logicalUnitMode picks the drawable and sets the enum's
 * name as the content description. The initial WRITABLE_USB does not pass through the setter, so
 * no icon shows until the first assignment.
 */
package com.rentanex.drivedroid.components.logicalunit

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import com.rentanex.drivedroid.R

/**
 * The icon of the mode a LUN hosts an image in.
 */
class LogicalUnitModeView(context: Context, attrs: AttributeSet?) : ImageView(context, attrs) {
    var logicalUnitMode: LogicalUnitMode = LogicalUnitMode.WRITABLE_USB
        set(value) {
            field = value
            setImageResource(when (value) {
                LogicalUnitMode.WRITABLE_USB -> R.drawable.ic_usbstorage_readwrite
                LogicalUnitMode.READONLY_USB -> R.drawable.ic_usbstorage_readonly
                LogicalUnitMode.CDROM -> R.drawable.ic_cdroms
            })
            contentDescription = value.name
        }
}
