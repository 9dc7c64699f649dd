package com.rentanex.drivedroid.core;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
