/*
 * Edits one 16-byte MBR partition entry through the Sector buffer: boot flag at byte 0, start and
 * end CHS at bytes 1 and 5, type at byte 4, and little-endian 32-bit start LBA and sector count at
 * bytes 8 and 12.
 */
package com.rentanex.drivedroid.disk;

import de.waldheinz.fs.BlockDevice;

import java.io.IOException;

public class PartitionEntry extends Sector {

	PartitionEntry(BlockDevice device, long offset) {
		super(device, offset, 16);
	}

	public final void setBootIndicator(int flag) {
		// 0x80 marks the partition as active
		setByte(0, flag);
	}

	public final void setStartChs(CHSAddress adr) {
		writeChs(1, adr);
	}

	public final void setPartitionType(int id) {
		setByte(4, id);
	}

	public final void setEndChs(CHSAddress adr) {
		writeChs(5, adr);
	}

	public final void setStartSector(long startLBA) {
		setInt32(8, startLBA);
	}

	public final long getStartSector() {
		return getInt32(8);
	}

	public final void setSectorCount(long numBlocks) {
		setInt32(12, numBlocks);
	}

	public final long getSectorCount() {
		return getInt32(12);
	}

	private void writeChs(int pos, CHSAddress adr) {
		setByte(pos, adr.head);
		// Puts cylinder bits 8–9 in the top two bits and the 6-bit sector below them; cylinder
		// 1023 with sector 63 gives 0xFF.
		setByte(pos + 1, ((adr.cylinder & 0x300) >> 8 & 3) << 6 | adr.sector & 0x3F);
		setByte(pos + 2, adr.cylinder & 0xFF);
	}

	@Override
	public final void read() throws IOException {
		super.read();
	}
}
