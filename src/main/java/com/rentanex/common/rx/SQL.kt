/*
 * Plain holders that RxDb unpacks into SQLiteDatabase calls; the factory functions only construct
 * them.
 */
package com.rentanex.common.rx

import android.content.ContentValues

/**
 * Statements for RxDb; values always travel as arguments.
 */
object SQL {
    /**
     * A null selection matches every row; args fill the ? placeholders in order.
     */
    class Query(val table: String, val columns: Array<String>, val selection: String?, val args: Array<String>?)
    /**
     * A null where deletes every row; in Update, a null where likewise changes every row.
     */
    class Delete(val table: String, val where: String?, val args: Array<String>?)
    class Update(val table: String, val values: ContentValues, val where: String?, val args: Array<String>?)

    fun query(table: String, columns: Array<String>, selection: String?, args: Array<String>?) = Query(table, columns, selection, args)

    fun delete(table: String, where: String?, args: Array<String>?) = Delete(table, where, args)

    fun update(table: String, values: ContentValues, where: String?, args: Array<String>?) = Update(table, values, where, args)
}
