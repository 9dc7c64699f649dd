/*
 * Each unit carries its size in bytes and a label, which toString returns.
 */
package com.rentanex.drivedroid;

/**
 * The units a size can be given in, with their byte counts.
 */
public enum FileSizeUnit {
	BYTES(1L, "B"),
	KILOBYTES(1024L, "KiB"),
	/**
	 * 1024 squared: 3 MEGABYTES is 3 × 1048576 = 3145728 bytes.
	 */
	MEGABYTES(1024L * 1024L, "MiB"),
	GIGABYTES(1024L * 1024L * 1024L, "GiB");

	public static final FileSizeUnit[] ALL = values();
	public static final FileSizeUnit DEFAULT_UNIT = MEGABYTES;

	public final long byteCount;
	public final String label;

	FileSizeUnit(long byteCount, String label) {
		this.byteCount = byteCount;
		this.label = label;
	}

	@Override
	public String toString() {
		return label;
	}
}
