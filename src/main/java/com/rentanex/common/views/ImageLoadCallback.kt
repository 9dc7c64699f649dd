/*
 * Emits a single Unit and completes once a Picasso load ends, so failed loads also let waiters
 * continue.
 */
package com.rentanex.common.views

import com.squareup.picasso.Callback
import rx.Emitter

class ImageLoadCallback(private val emitter: Emitter<Unit>) : Callback {
    override fun onSuccess() {
        emitter.onNext(Unit)
        emitter.onCompleted()
    }

    override fun onError() {
        emitter.onNext(Unit)
        emitter.onCompleted()
    }
}
