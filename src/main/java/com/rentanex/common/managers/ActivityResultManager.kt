/*
 * Each startActivityForResult call takes a fresh request code and stores its listener under it.
 * onActivityResult looks the code up, drops the entry and calls the listener.
 */
package com.rentanex.common.managers

import android.app.Activity
import android.content.Intent
import android.util.SparseArray

/**
 * Starts activities for a result and hands each result to the listener given at the start. The
 * activity passes its results in through onActivityResult.
 */
class ActivityResultManager(private val activity: Activity) {
    private val listeners = SparseArray<OnActivityResultListener>()
    /**
     * Codes count up from 0x100: the first request uses 256 and the next uses 257.
     */
    private var nextRequestCode = 0x100

    fun startActivityForResult(intent: Intent, listener: OnActivityResultListener) {
        val requestCode = nextRequestCode++
        listeners.put(requestCode, listener)
        activity.startActivityForResult(intent, requestCode)
    }

    /**
     * False when the request was not started here.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        val listener = listeners.get(requestCode) ?: return false
        // Removed before the call, so each listener runs at most once per request.
        listeners.remove(requestCode)
        listener.onActivityResult(resultCode, data)
        return true
    }
}
