/*
 * Wraps an Observable so that a progress dialog is shown while it runs. Items are re-emitted on
 * the main thread, and the dialog is dismissed on error, on completion or on unsubscription.
 * Cancelling the dialog completes the result early. The builder-based variants pass a
 * MaterialDialog builder to the imported showProgressDialog overload.
 */
package com.rentanex.common.rx.operators

import android.app.ProgressDialog
import android.content.Context
import android.os.Handler
import com.afollestad.materialdialogs.MaterialDialog
import com.rentanex.drivedroid.common.component
import com.rentanex.drivedroid.components.images.showProgressDialog
import rx.Emitter
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action0
import rx.functions.Action1
import rx.subscriptions.Subscriptions

fun <T> Observable<T>.showProgressDialog(progressDialog: ProgressDialog): Observable<T> {

    val handler = Handler(progressDialog.context.mainLooper)
    return Observable.create(Action1<Emitter<T>> { emitter ->
        progressDialog.run {
            setOnCancelListener {
                // Cancelling ends the result early; it is set before the source is subscribed.
                emitter.onCompleted()
            }
            // Posting to the context's main looper lets subscription happen off the main thread
            // while the dialog is still shown on it.
            handler.post {
                progressDialog.show()
            }
        }

        // Unsubscribing from the result stops the source and takes the dialog away. Both go in
        // one subscription, as the emitter keeps only the last one it is given.
        emitter.setSubscription(Subscriptions.from(Subscriptions.create { progressDialog.dismiss() },
                this.observeOn(AndroidSchedulers.mainThread())
                .subscribe(Action1<T> { emitter.onNext(it) }, Action1 {
                    progressDialog.dismiss()
                    emitter.onError(it)
                }, Action0 {
                    progressDialog.dismiss()
                    emitter.onCompleted()
                })))
    }, Emitter.BackpressureMode.BUFFER)
}

fun <T> Observable<T>.showMaterialProgressDialog(context: Context, content: CharSequence): Observable<T> {
    // The settings choose an indeterminate or a determinate bar, with a maximum of 0.
    val indeterminate = context.component.settings().indeterminateProgress()
    val builder = MaterialDialog.Builder(context)
            .progress(indeterminate, 0)
            .content(content)
    // Subscribing on the main thread keeps dialog creation there.
    return showProgressDialog(builder).subscribeOn(AndroidSchedulers.mainThread())
}

fun <T> Observable<T>.showTitledProgressDialog(context: Context, title: CharSequence, content: CharSequence): Observable<T> {
    val builder = MaterialDialog.Builder(context)
            .progress(true, 0)
            .title(title)
            .content(content)
    // Always indeterminate and, unlike the material variant, does not force subscription onto the
    // main thread.
    return showProgressDialog(builder)
}
