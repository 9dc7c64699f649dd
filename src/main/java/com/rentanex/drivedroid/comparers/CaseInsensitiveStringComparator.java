/*
 * Compares ignoring case; a null argument throws NullPointerException.
 */
package com.rentanex.drivedroid.comparers;

import java.util.Comparator;

public class CaseInsensitiveStringComparator implements Comparator<String> {
	@Override
	public int compare(String a, String b) {
		return a.compareToIgnoreCase(b);
	}
}
