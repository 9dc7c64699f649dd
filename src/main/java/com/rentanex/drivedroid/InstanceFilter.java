/*
 * An Rx predicate that passes only objects that are instances of the class given at construction.
 */
package com.rentanex.drivedroid;

import rx.functions.Func1;

final class InstanceFilter implements Func1 {
	private Class targetClass;

	InstanceFilter(Class targetClass) {
		this.targetClass = targetClass;
	}

	@Override
	public final Object call(Object input) {
		return targetClass.isInstance(input);
	}
}
