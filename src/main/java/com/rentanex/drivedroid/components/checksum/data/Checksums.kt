/*
 * ChecksumParameters names an algorithm and a file. ChecksumService reads that file on the io
 * scheduler and emits one lowercase hex digest.
 */
package com.rentanex.drivedroid.components.checksum.data

import java.io.FileInputStream
import java.security.MessageDigest
import rx.Observable
import rx.schedulers.Schedulers

enum class ChecksumType(val title: String, val algorithm: String) {
    MD5("MD5", "MD5"), SHA1("SHA-1", "SHA-1")
}

class ChecksumParameters(val type: ChecksumType, val path: String)

/**
 * The hex digest of a file, read on the io scheduler.
 */
class ChecksumService {
    fun calculate(parameters: ChecksumParameters): Observable<String> = Observable.fromCallable {
        val digest = MessageDigest.getInstance(parameters.type.algorithm)
        FileInputStream(parameters.path).use { input ->
            val buffer = ByteArray(1024 * 1024)
            while (true) {
                val read = input.read(buffer)
                if (read < 0) break
                digest.update(buffer, 0, read)
            }
        }
        // %02x prints each byte as two hex digits, and a byte of -1 as ff. MD5 therefore gives 32
        // characters and SHA-1 gives 40.
        digest.digest().joinToString("") { "%02x".format(it) }
    }.subscribeOn(Schedulers.io())
}
