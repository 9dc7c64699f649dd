/*
 * Lists the repositories table and edits it in place. load rebuilds the whole list from the
 * database and refills ids in row order, so a list position indexes ids. The click handlers turn a
 * position into an _id, and onResume reloads so that changes made in EditRepositoryActivity show
 * up. sqliteHelper must be injected before any handler or load runs.
 */
package com.rentanex.drivedroid.components.downloads.activities

import android.content.ContentValues
import android.content.Intent
import android.database.sqlite.SQLiteOpenHelper
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import com.rentanex.common.fragments.BaseFragment
import com.rentanex.drivedroid.R
import com.rentanex.drivedroid.di.Components
import com.rentanex.drivedroid.ui.EditRepositoryActivity

/**
 * The repositories, checked while enabled. A tap edits one, a long press enables or disables it,
 * "Add" adds one; the list follows on return.
 */
class RepositoryListFragment : BaseFragment() {
    lateinit var sqliteHelper: SQLiteOpenHelper
    /**
     * Row ids in the adapter's order; only load changes it, always together with a new adapter.
     */
    private val ids = ArrayList<Long>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_repository_list, container, false)

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        Components.from(this).inject(this)
        val list = view!!.findViewById<ListView>(R.id.repositories)
        list.setOnItemClickListener { _, _, position, _ ->
            startActivity(Intent(context, EditRepositoryActivity::class.java).putExtra("id", ids[position]))
        }
        // Writes the opposite of the row's current check state, so a checked row gets enabled = 0
        // and an unchecked one gets 1.
        list.setOnItemLongClickListener { _, _, position, _ ->
            sqliteHelper.writableDatabase.update("repositories", ContentValues().apply { put("enabled", if (list.isItemChecked(position)) 0 else 1) },
                    "_id = ?", arrayOf(ids[position].toString()))
            // Reloads so the checkmarks show the stored values again.
            load()
            // Returning true consumes the long press.
            true
        }
        view!!.findViewById<View>(R.id.add).setOnClickListener { startActivity(Intent(context, EditRepositoryActivity::class.java)) }
    }

    override fun onResume() {
        super.onResume()
        load()
    }

    private fun load() {
        val names = ArrayList<String>()
        val enabled = ArrayList<Boolean>()
        // Cleared before the refill, so positions never point at rows of an earlier load.
        ids.clear()
        sqliteHelper.readableDatabase.query("repositories", arrayOf("_id", "name", "enabled"), null, null, null, null, "_id").use {
            while (it.moveToNext()) {
                ids.add(it.getLong(0))
                names.add(it.getString(1))
                // Only the integer 1 counts as enabled; any other stored value shows unchecked.
                enabled.add(it.getInt(2) == 1)
            }
        }
        val list = view!!.findViewById<ListView>(R.id.repositories)
        list.adapter = ArrayAdapter(context, android.R.layout.simple_list_item_multiple_choice, names)
        enabled.forEachIndexed { i, on -> list.setItemChecked(i, on) }
    }
}
