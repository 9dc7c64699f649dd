/*
 * Runs a mv command in the shared root shell on the io scheduler; a failure surfaces as an
 * IOException.
 */
package com.rentanex.common.rx

import com.rentanex.drivedroid.RootShell
import java.io.IOException
import rx.Observable
import rx.schedulers.Schedulers

/**
 * File operations as root, through the shared root shell.
 */
class RootIO {
    fun move(source: String, destination: String): Observable<Nothing> = Observable.fromCallable {
        // The reference is destroyed in finally, so it is given back even when the command fails.
        val shell = RootShell.instance.acquire()
        try {
            val result = shell.get().runCommand("mv " + quote(source) + " " + quote(destination))
            if (result.exitCode != 0) throw IOException("Could not move '$source' to '$destination': " + result.output)
        } finally {
            shell.destroy()
        }
    }.subscribeOn(Schedulers.io()).flatMap { Observable.empty<Nothing>() }

    /**
     * Single-quotes the value for the shell: it's becomes 'it'\''s'.
     */
    private fun quote(value: String) = "'" + value.replace("'", "'\\''") + "'"
}
