/*
 * Example: with length first and case-insensitive text second, [bb, B, a] sorts to a, B, bb; the
 * second comparator only has to order a and B.
 */
package com.rentanex.drivedroid.comparers;

import java.util.Comparator;

/**
 * Orders by the first comparator, and by the second where the first finds a tie.
 */
public class CombineComparator<T> implements Comparator<T> {
	private final Comparator<T> first;
	private final Comparator<T> second;

	public CombineComparator(Comparator<T> first, Comparator<T> second) {
		this.first = first;
		this.second = second;
	}

	@Override
	public int compare(T a, T b) {
		int result = first.compare(a, b);
		return result != 0 ? result : second.compare(a, b);
	}
}
