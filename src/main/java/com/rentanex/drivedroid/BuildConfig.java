package com.rentanex.drivedroid;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
