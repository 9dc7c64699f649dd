/*
 * Subclasses supply transform. It runs once per item on every comparison, so costly keys are
 * recomputed each time.
 */
package com.rentanex.drivedroid.comparers;

import java.util.Comparator;

/**
 * Compares items by a key taken from each with transform.
 */
public abstract class TransformComparator<S, T> implements Comparator<T> {
	private final Comparator<S> comparator;

	public TransformComparator(Comparator<S> comparator) {
		this.comparator = comparator;
	}

	public abstract S transform(T item);

	@Override
	public int compare(T a, T b) {
		return comparator.compare(transform(a), transform(b));
	}
}
