/*
 * Gives the two paths of an image directory. path is used as given, and the root-side path is the
 * stored physicalRootPath or, while that is null, path rewritten by Utils.rewriteEmulatedPath.
 */
package com.rentanex.drivedroid.components.imagedirectories

import com.rentanex.drivedroid.Utils
import java.io.File

/**
 * A directory of images. path is where the app sees it; physicalRootPath, once known, is where root
 * (and the USB gadget) sees the same files.
 */
data class ImageDirectory(val id: Long, val path: String, val physicalRootPath: String? = null) {
    val physicalPath: String get() = path

    val physicalAlternatePath: String get() = physicalRootPath ?: Utils.rewriteEmulatedPath(File(path)).path

    val rootPath: String get() = physicalAlternatePath
}
