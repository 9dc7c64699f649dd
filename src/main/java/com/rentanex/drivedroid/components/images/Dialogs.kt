/*
 * Builds the image list's dialogs lazily: Observable.create shows a dialog only when the
 * Observable is subscribed, and each subscription shows a new dialog. A choice emits once and then
 * completes, so callers can chain the next step with flatMap. showImageDirectoryPicker first takes
 * a single list from ImageDirectoryStore. The progress helpers wrap another Observable so that a
 * dialog stays up while it runs.
 */
package com.rentanex.drivedroid.components.images

import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Context
import com.afollestad.materialdialogs.MaterialDialog
import com.rentanex.common.rx.operators.showProgressDialog
import com.rentanex.drivedroid.R
import com.rentanex.drivedroid.components.imagedirectories.ImageDirectory
import com.rentanex.drivedroid.components.imagedirectories.ImageDirectoryStore
import com.rentanex.drivedroid.components.images.data.Image
import rx.Observable
import rx.android.schedulers.AndroidSchedulers

// The image list's dialogs, each as an Observable of what the user chose; cancelling completes it.

private val imageOptions = intArrayOf(R.id.image_menu_isohybrid, R.id.image_menu_checksum, R.id.image_menu_resize,
        R.id.image_menu_move, R.id.image_menu_delete)

/**
 * which indexes imageOptions, so R.array.image_options must hold the same five entries in the same
 * order; a tap on item 4 emits R.id.image_menu_delete.
 */
fun showImageOptionsDialog(context: Context, image: Image): Observable<Int> = Observable.create { subscriber ->
    AlertDialog.Builder(context)
            .setTitle(image.title)
            .setItems(R.array.image_options) { _, which ->
                subscriber.onNext(imageOptions[which])
                subscriber.onCompleted()
            }
            .setOnCancelListener { subscriber.onCompleted() }
            .show()
}

/**
 * Cancel emits false, whereas back or an outside tap completes without emitting.
 */
fun showDeleteConfirmation(context: Context, image: Image): Observable<Boolean> = Observable.create { subscriber ->
    AlertDialog.Builder(context)
            .setTitle("Delete image")
            .setMessage("Delete " + image.title + "?")
            .setPositiveButton("Delete") { _, _ -> subscriber.onNext(true); subscriber.onCompleted() }
            .setNegativeButton("Cancel") { _, _ -> subscriber.onNext(false); subscriber.onCompleted() }
            .setOnCancelListener { subscriber.onCompleted() }
            .show()
}

/**
 * Never emits and completes on any dismissal, so T fits whatever stream this dialog ends.
 */
fun <T> showErrorDialog(context: Context, title: String, message: String): Observable<T> = Observable.create { subscriber ->
    AlertDialog.Builder(context)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok, null)
            .setOnDismissListener { subscriber.onCompleted() }
            .show()
}

/**
 * The image directories other than the image's own.
 */
fun showImageDirectoryPicker(context: Context, store: ImageDirectoryStore, image: Image): Observable<ImageDirectory> =
        store.imageDirectories.first().observeOn(AndroidSchedulers.mainThread()).flatMap { directories ->
            val others = directories.filter { it.id != image.imageDirectory.id }
            // Created after observeOn, so the dialog is built on the main thread; when no other
            // directory exists it shows an empty list.
            Observable.create<ImageDirectory> { subscriber ->
                AlertDialog.Builder(context)
                        .setTitle("Move to")
                        .setItems(others.map { it.path }.toTypedArray()) { _, which ->
                            subscriber.onNext(others[which])
                            subscriber.onCompleted()
                        }
                        .setOnCancelListener { subscriber.onCompleted() }
                        .show()
            }
        }

/**
 * Builds an indeterminate ProgressDialog and hands it to the imported showProgressDialog, not to
 * the MaterialDialog overload below.
 */
fun <T> showOperationProgress(context: Context, title: String, message: String, operation: Observable<T>): Observable<T> {
    val dialog = ProgressDialog(context)
    dialog.isIndeterminate = true
    dialog.setTitle(title)
    dialog.setMessage(message)
    return operation.showProgressDialog(dialog)
}

fun <T> Observable<T>.showProgressDialog(builder: MaterialDialog.Builder): Observable<T> {
    val dialog = builder.build()
    // The dialog is built once, shown on each subscribe and dismissed both on termination and on
    // unsubscription.
    return doOnSubscribe { dialog.show() }.doOnTerminate { dialog.dismiss() }.doOnUnsubscribe { dialog.dismiss() }
}
