/*
 * Bridges an asynchronous OkHttp call into an Rx emitter. A successful response is emitted once
 * and then completes, while IO failures and non-success statuses become errors.
 */
package com.rentanex.common.rx

import com.rentanex.drivedroid.components.downloads.sources.RepositoryHttpException
import com.rentanex.drivedroid.components.downloads.sources.RepositoryHttpStatusException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import rx.Emitter
import java.io.IOException

class RxHttpCallback(private val emitter: Emitter<Response>) : Callback {

    override fun onFailure(call: Call, e: IOException) {
        emitter.onError(RepositoryHttpException(e))
    }

    override fun onResponse(call: Call, response: Response?) {
        if (response != null) {
            if (!response.isSuccessful) {
                // The response is not passed on here, so it is closed; its code and message are
                // still readable afterwards.
                response.close()
                emitter.onError(RepositoryHttpStatusException(response.code(), response.message()))
            } else {
                emitter.onNext(response)
                emitter.onCompleted()
            }
        } else {
            // Status 0 marks a missing response rather than a real HTTP code.
            emitter.onError(RepositoryHttpStatusException(0, "No response"))
        }
    }
}
