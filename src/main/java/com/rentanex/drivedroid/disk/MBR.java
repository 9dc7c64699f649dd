/*
 * Lays a 512-byte master boot record over the block device at the given offset and reaches its
 * fields by byte position through Sector.
 */
package com.rentanex.drivedroid.disk;

import de.waldheinz.fs.BlockDevice;

/**
 * The master boot record: boot code, four partition entries and the 0xaa55 signature at 510.
 */
public class MBR extends Sector {
	public final PartitionEntry[] partitions = new PartitionEntry[4];

	public MBR(BlockDevice device, long offset) {
		super(device, offset, 512);
		for (int i = 0; i < partitions.length; i++) {
			// Entries are 16 bytes apart from 446, at 446, 462, 478 and 494, so the fourth ends at
			// 510, right before the signature.
			partitions[i] = new PartitionEntry(device, offset + 446 + 16 * i);
		}
	}

	/**
	 * int 18h: a PC that boots this record goes on to its next boot device.
	 */
	public static byte[] defaultBootCode() {
		return new byte[]{(byte) 0xCD, 0x18};
	}

	public final void setBootCode(byte[] code) {
		for (int i = 0; i < code.length; i++) {
			// Masking turns Java's signed bytes into 0 to 255, so 0xCD goes in as 205 and not as
			// -51.
			setByte(i, code[i] & 0xFF);
		}
	}

	/**
	 * A random disk signature, which tells disks apart.
	 */
	public static long generateSignature() {
		// The mask keeps the 32 bits unsigned, so a nextInt() of -1 becomes 4294967295.
		return new java.util.Random().nextInt() & 0xFFFFFFFFL;
	}

	public final void setDiskSignature(long signature) {
		// Offset 440 holds the 4-byte disk signature, just below the partition table.
		setInt32(440, signature);
	}

	/**
	 * A record starts with the boot signature and an empty partition table.
	 */
	public final void initialize() {
		setSignature(0xaa55);
	}

	public final void setSignature(int signature) {
		setSignature(510, signature);
	}
}
