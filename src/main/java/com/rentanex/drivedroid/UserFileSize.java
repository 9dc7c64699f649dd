/*
 * Holds a file size as a count and a unit, which converts back to bytes and prints as the count
 * followed by the unit label.
 */
package com.rentanex.drivedroid;

public class UserFileSize {
	public long size;
	public FileSizeUnit unit;
	
	public UserFileSize(long size, FileSizeUnit unit) {
		this.size = size;
		this.unit = unit;
	}
	
	/**
	 * Picks the largest unit among gigabytes, megabytes and kilobytes that divides bytes exactly,
	 * else plain bytes. Zero gives 0 gigabytes, since 0 divides evenly by any unit.
	 */
	public static UserFileSize fromBytes(long bytes) {
		if (bytes % FileSizeUnit.GIGABYTES.byteCount == 0)
			return new UserFileSize(bytes / FileSizeUnit.GIGABYTES.byteCount, FileSizeUnit.GIGABYTES);
		if (bytes % FileSizeUnit.MEGABYTES.byteCount == 0)
			return new UserFileSize(bytes / FileSizeUnit.MEGABYTES.byteCount, FileSizeUnit.MEGABYTES);
		if (bytes % FileSizeUnit.KILOBYTES.byteCount == 0)
			return new UserFileSize(bytes / FileSizeUnit.KILOBYTES.byteCount, FileSizeUnit.KILOBYTES);
		return new UserFileSize(bytes, FileSizeUnit.BYTES);
	}
	
	public final long getBytes() {
		return size * unit.byteCount;
	}
	
	@Override
	public String toString() {
		return Long.toString(size) + " " + unit.label;
	}

}
