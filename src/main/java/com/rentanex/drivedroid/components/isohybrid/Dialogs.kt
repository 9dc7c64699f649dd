package com.rentanex.drivedroid.components.isohybrid

import android.app.AlertDialog
import android.content.Context
import com.rentanex.drivedroid.components.images.data.Image
import rx.Observable

/**
 * Tells whether isohybrid made the image bootable from USB, and passes the result on.
 */
fun showIsohybridResultDialog(context: Context, image: Image, converted: Boolean): Observable<Boolean> = Observable.create { subscriber ->
    AlertDialog.Builder(context)
            .setTitle("Isohybrid")
            .setMessage(if (converted) image.title + " can now boot from a USB drive."
                        else image.title + " is not an ISO image that isohybrid can convert.")
            .setPositiveButton(android.R.string.ok, null)
            .setOnDismissListener { subscriber.onNext(converted); subscriber.onCompleted() }
            .show()
}
