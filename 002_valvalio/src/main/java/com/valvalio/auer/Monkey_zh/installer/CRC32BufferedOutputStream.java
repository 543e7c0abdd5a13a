package com.valvalio.auer.Monkey_zh.installer;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.zip.CRC32;

public class CRC32BufferedOutputStream extends BufferedOutputStream {
	
	private CRC32 crc32;
	private byte eofBytes[];
	private String mEncoding;//binary encoding that will be used
	
	/**
	 * Creates a new buffered output stream to write data to the specified
	 * underlying output stream with a buffer size of 8192 bytes.
	 * 
	 * @param out
	 *            the underlying output stream.
	 */
	public CRC32BufferedOutputStream(OutputStream out, String encoding) throws UnsupportedEncodingException {
		super(out, 8192);
		this.mEncoding = encoding;
		this.eofBytes = "\u0000".getBytes(mEncoding);//EOF(0x00) in crc
		this.crc32 = new CRC32();
		this.crc32.reset();
	}

	public CRC32BufferedOutputStream(OutputStream out, int size, String encoding) {
		super(out, size);
		this.mEncoding = encoding;
		try {
			this.eofBytes = "\u0000".getBytes(mEncoding);//EOF(0x00) in crc
		} catch (UnsupportedEncodingException e) {
			throw new IllegalArgumentException(e);
		}
		this.crc32 = new CRC32();
		this.crc32.reset();
	}

	public void reset() {
		crc32.reset();
	}

	public long getValue() {
		return crc32.getValue();
	}

	public void writeStringWithEOF(String in) throws IOException {
		if (in != null && in.length() > 0) {
			byte[] inBytes = in.getBytes(mEncoding);
			write(inBytes);
			write(eofBytes);
		}
	}

	@Override
	public synchronized void write(byte[] b, int off, int len)
			throws IOException {
		crc32.update(b, off, len);
		super.write(b, off, len);
	}

	@Override
	public synchronized void write(int b) throws IOException {
		crc32.update(b);
		super.write(b);
	}
}
