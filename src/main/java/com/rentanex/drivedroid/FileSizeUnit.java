package com.rentanex.drivedroid;

/**
 * The units a size can be given in, with their byte counts.
 */
public enum FileSizeUnit {
	BYTES(1L, "B"),
	KILOBYTES(1024L, "KiB"),
	MEGABYTES(1024L * 1024L, "MiB"),
	GIGABYTES(1024L * 1024L * 1024L, "GiB");

	public final long byteCount;
	public final String label;

	FileSizeUnit(long byteCount, String label) {
		this.byteCount = byteCount;
		this.label = label;
	}
}
