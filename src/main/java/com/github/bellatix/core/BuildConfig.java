package com.github.bellatix.core;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
