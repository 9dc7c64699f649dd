/*
 * Blocking java.io calls run on the io scheduler, and only once subscribed.
 */
package com.rentanex.common.rx

import java.io.File
import java.io.IOException
import rx.Observable
import rx.schedulers.Schedulers

/**
 * File operations as the app's user, run on the io scheduler.
 */
class IO {
    fun <T> fromCallable(callable: () -> T): Observable<T> =
            Observable.fromCallable(callable).subscribeOn(Schedulers.io())

    /**
     * The names of the files in the directory; none when it does not exist.
     */
    fun listDir(path: String): Observable<List<String>> = fromCallable {
        // listFiles gives null for a missing path or a non-directory. Only regular files are kept,
        // with their names sorted by String order.
        File(path).listFiles()?.filter { it.isFile }?.map { it.name }?.sorted() ?: emptyList()
    }

    fun exists(path: String): Observable<Boolean> = fromCallable { File(path).exists() }

    fun delete(path: String): Observable<Boolean> = fromCallable { File(path).delete() }

    fun move(source: String, destination: String): Observable<Nothing> = fromCallable {
        // A false renameTo becomes an IOException on onError. On success the flatMap drops the
        // Unit, so subscribers see only completion.
        if (!File(source).renameTo(File(destination))) throw IOException("Could not move '$source' to '$destination'")
    }.flatMap { Observable.empty<Nothing>() }
}
