/*
 * Swaps the arguments, so ascending becomes descending and ties stay ties.
 */
package com.rentanex.drivedroid.comparers;

import java.util.Comparator;

public class ReverseComparator<T> implements Comparator<T> {
	private final Comparator<T> comparator;

	public ReverseComparator(Comparator<T> comparator) {
		this.comparator = comparator;
	}

	@Override
	public int compare(T a, T b) {
		return comparator.compare(b, a);
	}
}
