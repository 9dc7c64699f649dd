/*
 * Decides which path root sees for a directory by asking a root shell whether the rewritten
 * emulated path exists.
 */
package com.rentanex.drivedroid.components.imagedirectories

import com.rentanex.drivedroid.RootShell
import com.rentanex.drivedroid.Utils
import java.io.File
import rx.Observable
import rx.schedulers.Schedulers

class DirectoryInfo(val physicalRootPath: String)

/**
 * Where root sees a directory: the emulated-storage source path when root finds it there, else
 * the path itself.
 */
class ImageDirectoryPathHelper {
    fun getDirectoryInfo(path: String): Observable<DirectoryInfo> = Observable.fromCallable {
        val candidate = Utils.rewriteEmulatedPath(File(path)).path
        val shell = RootShell.instance.acquire()
        try {
            // The escape turns each ' into '\'' so that a name like it's stays one shell argument;
            // a nonzero exit code keeps the original path.
            DirectoryInfo(if (shell.get().runCommand("ls -d '" + candidate.replace("'", "'\\''") + "'").exitCode == 0) candidate else path)
        } finally {
            // Runs even when the command throws, so the shell never outlives the call.
            shell.destroy()
        }
    }.subscribeOn(Schedulers.io())
}
