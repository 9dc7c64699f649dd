/*
 * Three plain value holders with no behaviour: a size, an id with its ImageSource, and an id.
 */
package com.rentanex.drivedroid.components.images.data

import com.rentanex.common.views.ImageSource

/**
 * The parts an Image is made of: its file on disk, its database row and its running download.
 */
class FileEntry(val size: Long)

class DatabaseEntry(val id: Long, val imageSource: ImageSource)

class DownloadEntry(val id: Long)
