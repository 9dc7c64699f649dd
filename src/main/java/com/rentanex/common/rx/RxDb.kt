/*
 * Each call builds a cold Observable. It opens the SQLiteOpenHelper's database and runs its
 * statement on the io scheduler only once subscribed.
 */
package com.rentanex.common.rx

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import rx.Observable
import rx.schedulers.Schedulers

/**
 * The app's database as observables, each run on the io scheduler when subscribed.
 */
class RxDb(private val helper: SQLiteOpenHelper) {
    fun <T> query(query: SQL.Query, map: (Cursor) -> T): Observable<T> = Observable.defer {
        // defer runs the query once per subscription. All rows are mapped into a list before use
        // closes the cursor, so map must copy what it needs rather than keep the Cursor.
        helper.readableDatabase.query(query.table, query.columns, query.selection, query.args, null, null, null).use { cursor ->
            val rows = ArrayList<T>()
            while (cursor.moveToNext()) rows.add(map(cursor))
            // An empty result completes without emitting.
            Observable.from(rows)
        }
    }.subscribeOn(Schedulers.io())

    fun delete(delete: SQL.Delete): Observable<Int> = Observable.fromCallable {
        // Emits the number of rows removed; update likewise emits the number of rows changed.
        helper.writableDatabase.delete(delete.table, delete.where, delete.args)
    }.subscribeOn(Schedulers.io())

    fun update(update: SQL.Update): Observable<Int> = Observable.fromCallable {
        helper.writableDatabase.update(update.table, update.values, update.where, update.args)
    }.subscribeOn(Schedulers.io())

    /**
     * Runs the block in one transaction and emits what it returns.
     */
    fun <T> transaction(block: SQLiteDatabase.() -> T): Observable<T> = Observable.fromCallable {
        val db = helper.writableDatabase
        db.beginTransaction()
        try {
            val result = db.block()
            // Reached only when block returns normally. If block throws, endTransaction rolls back
            // and the error goes to onError.
            db.setTransactionSuccessful()
            result
        } finally {
            db.endTransaction()
        }
    }.subscribeOn(Schedulers.io())
}
