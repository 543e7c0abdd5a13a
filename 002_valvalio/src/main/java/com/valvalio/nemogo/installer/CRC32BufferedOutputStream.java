/*
 * Buffers output while keeping a running CRC-32 of every byte that passes through the write
 * overrides. It can also write strings in the given encoding, each followed by an encoded NUL
 * terminator.
 */
package com.valvalio.nemogo.installer;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.zip.CRC32;

public class CRC32BufferedOutputStream extends BufferedOutputStream {
	
	private CRC32 crc32;
	private byte[] eofBytes;
	private String mEncoding;

	public CRC32BufferedOutputStream(OutputStream out, String encoding) throws UnsupportedEncodingException {
		super(out, 1024 * 8);
		mEncoding = encoding;
		eofBytes = "\0".getBytes(mEncoding);
		crc32 = new CRC32();
		crc32.reset();
	}

	public CRC32BufferedOutputStream(OutputStream out, int size, String encoding) {
		super(out, size);
		mEncoding = encoding;
		crc32 = new CRC32();
	}

	public void reset() {
		crc32.reset();
	}
	
	public long getValue() {
		return crc32.getValue();
	}

	public void writeStringWithEOF(String in) throws IOException {
		// Null or empty strings write nothing, not even the terminator, and leave the checksum
		// unchanged.
		if (in != null && in.length() > 0) {
			byte[] outputBytes = in.getBytes(mEncoding);
			write(outputBytes);
			write(eofBytes);
		}
	}

	/**
	 * The write(byte[]) inherited from FilterOutputStream routes here, so bytes are counted when
	 * they are accepted, even while they are still buffered.
	 */
	@Override
	public synchronized void write(byte[] buffer, int offset, int count) throws IOException {
		crc32.update(buffer, offset, count);
		super.write(buffer, offset, count);
	}

	@Override
	public synchronized void write(int oneByte) throws IOException {
		crc32.update(oneByte);
		super.write(oneByte);
	}
}
