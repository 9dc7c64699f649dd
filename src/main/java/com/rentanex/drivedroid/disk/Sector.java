/*
 * Caches a fixed-size, little-endian region of a BlockDevice at a byte offset and writes it back
 * when changed. Setters modify the buffer in place and set the dirty flag. write sends the whole
 * buffer only while that flag is set, and read reloads the buffer and clears the flag.
 */
package com.rentanex.drivedroid.disk;

import de.waldheinz.fs.BlockDevice;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

class Sector {
	private ByteBuffer buffer;
	private final BlockDevice device;
	private final long offset;
	private boolean dirty;

	protected Sector(BlockDevice device, long offset, int bufferSize) {
		this.offset = offset;
		this.device = device;
		this.buffer = ByteBuffer.allocate(bufferSize);
		this.buffer.order(ByteOrder.LITTLE_ENDIAN);
		// Starts dirty, so a sector that was built but never read is still written by its first
		// write call.
		this.dirty = true;
	}

	protected void read() throws IOException {
		this.buffer.rewind();
		this.buffer.limit(this.buffer.capacity());

		this.device.read(this.offset, this.buffer);

		this.dirty = false;
	}

	public final void write() throws IOException {
		if (this.dirty) {
			this.buffer.position(0);
			this.buffer.limit(this.buffer.capacity());

			this.device.write(this.offset, this.buffer);

			this.dirty = false;
		}
	}

	protected final int getSignature(int offset) {
		return this.buffer.getShort(offset) & 0xFFFF;
	}

	protected final long getInt32(int offset) {
		return this.buffer.getInt(offset) & 0xFFFFFFFFL;
	}

	protected final void setSignature(int offset, int signature) {
		this.buffer.putShort(offset, (short) signature);
		this.dirty = true;
	}

	protected final void setInt32(int offset, long value) {
		this.buffer.putInt(offset, (int) value);
		this.dirty = true;
	}

	protected final void setByte(int offset, int value) {
		// Accepts only 0–255: 0x80 passes, while -1 or 256 throws.
		if((value & 255) == value) {
			this.buffer.put(offset, (byte)value);
			this.dirty = true;
		} else {
			throw new IllegalArgumentException(value + " too big to be stored in a single octet");
		}
	}
}
