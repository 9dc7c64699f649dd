/*
 * Exposes a window of a RandomAccessFile, starting at offset and spanning size bytes, as a
 * BlockDevice with fixed 512-byte sectors. Reads and writes add offset to each device position and
 * use positional channel calls, looping until the buffer is drained. Any request whose end would
 * pass size is rejected before any I/O.
 */
package com.rentanex.drivedroid.disk;

import de.waldheinz.fs.BlockDevice;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

public class FileBlockDisk implements BlockDevice {
	private long offset;
	private long size;
	private final FileChannel channel;

	public FileBlockDisk(RandomAccessFile file, long offset, long size) throws IOException {
		this.offset = offset;
		this.size = size;
		channel = file.getChannel();

		channel.position(this.offset);
	}

	@Override
	public final long getSize() {
		return this.size;
	}

	@Override
	public final void read(long pos, ByteBuffer dest) throws IOException {
		// Example: size 1024, pos 1000 and 32 bytes remaining gives 1032, which exceeds size, so
		// the read throws before touching the file.
		int numFree = dest.remaining();
		if (numFree + pos > this.size)
			throw new IOException("reading past end of device");

		while (numFree > 0) {
			// A positional read may return fewer bytes than requested, so the loop advances pos by
			// the returned count.
			final int numRead = this.channel.read(dest, this.offset + pos);
			if (numRead < 0)
				throw new IOException();
			else if (numRead + pos > this.size) {
				throw new IOException();
			}
			numFree -= numRead;
			pos += numRead;
		}

	}

	@Override
	public final int getSectorSize() {
		return 512;
	}

	@Override
	public final void flush() throws IOException {
		this.channel.force(false);
	}

	@Override
	public final void close() {
	}

	@Override
	public final boolean isClosed() {
		return !this.channel.isOpen();
	}

	@Override
	public final boolean isReadOnly() {
		return false;
	}

	@Override
	public final void write(long pos, ByteBuffer src) throws IOException {
		int numLeft = src.remaining();
		if (numLeft + pos > this.size) {
			throw new IOException("writing past end of file");
		}

		while (numLeft > 0) {
			final int numWritten = this.channel.write(src, this.offset + pos);
			if (numWritten < 0) {
				throw new IOException();
			} else {
				numLeft -= numWritten;
				pos += numWritten;
			}
		}
	}
}
