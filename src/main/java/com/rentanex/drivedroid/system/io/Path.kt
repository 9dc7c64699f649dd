/*
 * Resolves the given string once against the process's working directory and prints as that
 * absolute path.
 */
package com.rentanex.drivedroid.system.io

import java.io.File

/**
 * A file system path as the device reports it.
 */
class Path(path: String) {
    val absolutePath: String = File(path).absolutePath

    override fun toString() = absolutePath
}
