/*
 * One release of a distribution: architecture, version, size and URL.
 */
package com.rentanex.drivedroid.models.data;

import android.net.Uri;

import java.io.Serializable;

public class Release implements Serializable {
	public String arch;
	public String version;
	public long size;
	public String url;

	/**
	 * Takes the URL's last path segment, so a URL ending in /x/y.iso gives y.iso.
	 */
	public String getFileName() {
		Uri uri = Uri.parse(url);
		return uri.getLastPathSegment();
	}
}
