/*
 * Each function returns a cold Observable: every subscription builds and shows a new dialog, so
 * subscribe on the main thread. Picking an item or pressing Share emits one value and completes.
 * Pressing Close or cancelling completes with no value.
 */
package com.rentanex.drivedroid.components.checksum

import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Context
import com.rentanex.common.events.Event
import com.rentanex.common.rx.operators.showProgressDialog
import com.rentanex.drivedroid.components.checksum.data.ChecksumType
import com.rentanex.drivedroid.components.checksum.events.ShareChecksumEvent
import com.rentanex.drivedroid.components.images.data.Image
import rx.Observable

/**
 * which is the tapped row, and it matches ChecksumType.values() order because the titles come from
 * that same array.
 */
fun showChecksumTypeDialog(context: Context): Observable<ChecksumType> = Observable.create { subscriber ->
    AlertDialog.Builder(context)
            .setTitle("Checksum")
            .setItems(ChecksumType.values().map { it.title }.toTypedArray()) { _, which ->
                subscriber.onNext(ChecksumType.values()[which])
                subscriber.onCompleted()
            }
            .setOnCancelListener { subscriber.onCompleted() }
            .show()
}

fun showChecksumProgressDialog(context: Context, image: Image, type: ChecksumType, calculation: Observable<String>): Observable<String> {
    val dialog = ProgressDialog(context)
    // No percentage is shown, as the calculation reports only its final string.
    dialog.isIndeterminate = true
    dialog.setTitle("Checksum")
    // Example: SHA1 and an image titled Disk give "Calculating the SHA-1 checksum of Disk...".
    dialog.setMessage("Calculating the " + type.title + " checksum of " + image.title + "...")
    return calculation.showProgressDialog(dialog)
}

/**
 * Shows the checksum; "Share" emits a ShareChecksumEvent.
 */
fun showChecksumResultDialog(context: Context, image: Image, checksum: String): Observable<Event> = Observable.create { subscriber ->
    AlertDialog.Builder(context)
            .setTitle(image.title)
            .setMessage(checksum)
            .setPositiveButton("Share") { _, _ ->
                subscriber.onNext(ShareChecksumEvent(image.fileName + ": " + checksum))
                subscriber.onCompleted()
            }
            .setNegativeButton("Close") { _, _ -> subscriber.onCompleted() }
            .setOnCancelListener { subscriber.onCompleted() }
            .show()
}
