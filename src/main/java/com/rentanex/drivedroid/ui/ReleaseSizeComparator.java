/*
 * Orders releases by their size value, passing the extracted Long values to the comparator given
 * at construction.
 */
package com.rentanex.drivedroid.ui;

import com.rentanex.drivedroid.comparers.TransformComparator;
import com.rentanex.drivedroid.models.data.Release;

import java.util.Comparator;

final class ReleaseSizeComparator extends TransformComparator<Long, Release> {
	ReleaseSizeComparator(Comparator<Long> comparer) {
		super(comparer);
	}

	@Override
	public final Long transform(Release file) {
		return file.size;
	}
}
