/*
 * Describes an image file within an image directory, with optional file, database and download
 * entries. At construction it resolves the file's absolute path under both of the directory's
 * physical paths.
 */
package com.rentanex.drivedroid.components.images.data

import com.rentanex.drivedroid.components.imagedirectories.ImageDirectory
import java.io.File

class Image(val title: String,
                 val fileName: String,
                 val imageDirectory: ImageDirectory,
                 val fileEntry: FileEntry? = null,
                 val databaseEntry: DatabaseEntry? = null,
                 val downloadEntry: DownloadEntry? = null)
{
    val physicalPath: String = File(imageDirectory.physicalPath, fileName).absolutePath
    /**
     * ImageHostStatusView matches this path, not physicalPath, against logical unit paths.
     */
    val alternatePhysicalPath: String = File(imageDirectory.physicalAlternatePath, fileName).absolutePath
}
