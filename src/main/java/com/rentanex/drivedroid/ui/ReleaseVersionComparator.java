/*
 * Orders releases by their version string, passing the extracted values to the comparator given at
 * construction.
 */
package com.rentanex.drivedroid.ui;

import com.rentanex.drivedroid.comparers.TransformComparator;
import com.rentanex.drivedroid.models.data.Release;

import java.util.Comparator;

final class ReleaseVersionComparator extends TransformComparator<String, Release> {
	ReleaseVersionComparator(Comparator<String> comparer) {
		super(comparer);
	}

	@Override
	public final String transform(Release file) {
		return file.version;
	}
}
