/*
 * Splits both strings into runs of digits and non-digits and compares the runs pairwise.
 */
package com.rentanex.drivedroid.comparers;

import java.util.Comparator;

/**
 * Compares version strings part by part: runs of digits by value, other text alphabetically, so
 * "10.2" comes after "9.10". A missing version comes first.
 */
public class VersionComparator implements Comparator<String> {
	@Override
	public int compare(String a, String b) {
		if (a == null || b == null) {
			return a == null ? (b == null ? 0 : -1) : 1;
		}
		// The lookarounds split at each digit/non-digit boundary without dropping any text: "1.0a"
		// gives 1, ., 0, a.
		String[] as = a.split("(?<=\\d)(?=\\D)|(?<=\\D)(?=\\d)");
		String[] bs = b.split("(?<=\\d)(?=\\D)|(?<=\\D)(?=\\d)");
		for (int i = 0; i < Math.min(as.length, bs.length); i++) {
			// When both runs are numeric, BigInteger compares digit runs of any length without
			// overflow.
			boolean numbers = Character.isDigit(as[i].charAt(0)) && Character.isDigit(bs[i].charAt(0));
			int result = numbers ? new java.math.BigInteger(as[i]).compareTo(new java.math.BigInteger(bs[i])) : as[i].compareToIgnoreCase(bs[i]);
			if (result != 0) {
				return result;
			}
		}
		// When all shared runs are equal, the string with more runs sorts later, so 1.0 comes
		// before 1.0a.
		return Integer.compare(as.length, bs.length);
	}
}
