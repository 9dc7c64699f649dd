package com.rentanex.drivedroid.core;

/**
 * Function from one argument to a result; Action is the form without one.
 */
public interface Func<TArg, TResult> {
	TResult call(TArg arg);
}
