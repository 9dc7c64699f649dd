/*
 * Reads and writes the imagedirectories table through RxDb. primaryImageDirectory finds or creates
 * the row of the preferences' image directory on each subscription. imageDirectories chains onto
 * it, so that row exists before the full table is read. The getter-style methods are plain aliases
 * of these two streams.
 */
package com.rentanex.drivedroid.components.imagedirectories

import android.content.ContentValues
import com.rentanex.common.rx.RxDb
import com.rentanex.common.rx.SQL
import com.rentanex.drivedroid.Preferences
import rx.Observable

/**
 * The image directories (table imagedirectories). The primary one is the image directory of the
 * preferences; it gets its row the first time it is asked for.
 */
class ImageDirectoryStore(private val db: RxDb, private val preferences: Preferences) {
    /**
     * Deferred, so the preference is read again at every subscription; the lookup and the insert
     * share one transaction.
     */
    val primaryImageDirectory: Observable<ImageDirectory> = Observable.defer {
        val path = preferences.imageDirectory.absolutePath
        db.transaction {
            query(TABLE, COLUMNS, "path = ?", arrayOf(path), null, null, null).use {
                if (it.moveToFirst()) ImageDirectory(it.getLong(0), it.getString(1), it.getString(2))
                else ImageDirectory(insert(TABLE, null, ContentValues().apply { put("path", path) }), path)
            }
        }
    }

    fun observeImageDirectory(): Observable<ImageDirectory> = primaryImageDirectory

    /**
     * Blocks the calling thread until the primary directory arrives.
     */
    fun getImageDirectory(): ImageDirectory = primaryImageDirectory.toBlocking().first()

    /**
     * Every image directory, the primary one included.
     */
    val imageDirectories: Observable<List<ImageDirectory>> = primaryImageDirectory.flatMap {
        db.query(SQL.query(TABLE, COLUMNS, null, null)) { ImageDirectory(it.getLong(0), it.getString(1), it.getString(2)) }.toList()
    }

    fun getAll(): Observable<List<ImageDirectory>> = imageDirectories

    /**
     * A null physicalRootPath writes null into rootpath.
     */
    fun save(imageDirectory: ImageDirectory): Observable<Int> = db.update(SQL.update(TABLE,
            ContentValues().apply { put("path", imageDirectory.path); put("rootpath", imageDirectory.physicalRootPath) },
            "_id = ?", arrayOf(imageDirectory.id.toString())))

    companion object {
        const val TABLE = "imagedirectories"
        val COLUMNS = arrayOf("_id", "path", "rootpath")
    }
}
