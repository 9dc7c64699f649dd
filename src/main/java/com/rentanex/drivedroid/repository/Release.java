/*
 * Serializable record of one downloadable release; its file name comes from the url.
 */
package com.rentanex.drivedroid.repository;

import android.net.Uri;

import java.io.Serializable;

//CHECKSTYLE:OFF
public class Release implements Serializable {
    public String version;
    public String arch;
    public long size;
    public String url;

    /**
     * Returns the url's last path segment, so a url ending in /a/b.iso yields b.iso.
     */
    public String getFileName() {
        return Uri.parse(url).getLastPathSegment();
    }
}
