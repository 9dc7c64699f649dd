/*
 * Example: null sorts first, then arm, then X86. Case is ignored, so arm and ARM tie.
 */
package com.rentanex.drivedroid.comparers;

import java.util.Comparator;

/**
 * Orders architectures by name; releases without one come first.
 */
public class ArchComparator implements Comparator<String> {
	@Override
	public int compare(String a, String b) {
		if (a == null || b == null) {
			return a == null ? (b == null ? 0 : -1) : 1;
		}
		return a.compareToIgnoreCase(b);
	}
}
