/*
 * Unboxes both values, so a null throws NullPointerException.
 */
package com.rentanex.drivedroid.comparers;

import java.util.Comparator;

public class LongComparator implements Comparator<Long> {
	@Override
	public int compare(Long a, Long b) {
		return Long.compare(a, b);
	}
}
