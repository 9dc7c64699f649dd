/*
 * Shows every image directory from ImageDirectoryStore as a two-line row, path above rootPath. The
 * store is injected in onActivityCreated before the subscription that reads it.
 */
package com.rentanex.drivedroid.components.imagedirectories

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import com.rentanex.common.fragments.BaseFragment
import com.rentanex.drivedroid.R
import com.rentanex.drivedroid.di.Components

/**
 * The image directories, each with the path root sees it under.
 */
class ImageDirectoryListFragment : BaseFragment() {
    lateinit var imageDirectoryStore: ImageDirectoryStore

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_image_directory_list, container, false)

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        Components.from(this).inject(this)
        // Each emitted list builds a new adapter that replaces the old one; with no directories
        // the list is simply empty.
        addSubscription(bindToLifecycle(imageDirectoryStore.imageDirectories).subscribe { directories ->
            (view!!.findViewById<ListView>(R.id.imageDirectories)).adapter = ArrayAdapter(context,
                    android.R.layout.simple_list_item_1, directories.map { it.path + "\n" + it.rootPath })
        })
    }
}
