/*
 * Each class holds one fixed id string and nothing else.
 */
package com.rentanex.drivedroid.common

// The notification channels the image services post to (Android 8 and later), by id.

class CreateImageRegistration {
    val id = "create_image"
}

class DownloadImageRegistration {
    val id = "download_image"
}

class ResizeImageRegistration {
    val id = "resize_image"
}
