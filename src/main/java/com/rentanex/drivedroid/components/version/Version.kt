/*
 * fromCode reverses code: for 100400, 100400 / 10000 % 100 = 10 and 100400 / 100 % 100 = 4, giving
 * 0.10.4.0. Minor, patch and build round-trip only between 0 and 99.
 */
package com.rentanex.drivedroid.components.version

/**
 * A release number; code is the package's version code (0.10.4.0 is 100400).
 */
data class Version(val major: Int, val minor: Int, val patch: Int, val build: Int) : Comparable<Version> {
    val code: Int get() = major * 1000000 + minor * 10000 + patch * 100 + build

    override fun compareTo(other: Version) = code.compareTo(other.code)

    companion object {
        fun fromCode(code: Int) = Version(code / 1000000, code / 10000 % 100, code / 100 % 100, code % 100)
    }
}
