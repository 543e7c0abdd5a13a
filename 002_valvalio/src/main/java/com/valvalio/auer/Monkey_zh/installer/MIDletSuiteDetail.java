/*
 * Keeps an index of installed MIDlet suites in one binary file: an 8-byte header holding the suite
 * count and the number of the last issued storage name, then one length-prefixed record per suite,
 * and after any edit a 4-byte CRC. parse rebuilds the in-memory list of MIDletSuiteIndex entries
 * (record offset and length, name, storage name, vendor, icon) from the file, and the lookups use
 * that list to seek straight to a record and decode it in full. Every edit streams the kept
 * records plus any new record into a temporary file. commitFile then swaps that file in through a
 * backup, and only after that are the cached offsets adjusted to match. All methods share the
 * parse flags, counters and scratch buffer, so calls on one instance must not overlap.
 */
package com.valvalio.auer.Monkey_zh.installer;

import com.valvalio.auer.Monkey_zh.utility.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;

public class MIDletSuiteDetail {
	
	/**
	 * One cached entry per suite record. offset is the file position of the record's 4-byte length
	 * prefix and len is the body length after it, so the record spans offset to offset + len + 4.
	 * innerItems holds name, storage name and vendor in slots 0, 1 and 2; the getters return an
	 * empty string while it is null.
	 */
	public static class MIDletSuiteIndex {
		private String[] innerItems = null; 
		private int offset = 0;
		private int len = 0;		
		private byte[] suiteIcon = null;
		/**
		 * isFolder is set only by setFolderName; belongToFolder and orgPosition are only stored
		 * and returned here, and orgPosition stays -1 until setOriginalPosition is called.
		 */
		private boolean isFolder = false;
		private boolean belongToFolder = false;
		private int orgPosition = -1;
		
		public boolean isBelongToFolder() {
			return belongToFolder;
		}
		
		public void setOriginalPosition(int pos) {
			orgPosition = pos;
		}
		
		public void setBelongToFolder(boolean belong) {
			belongToFolder = belong;
		}
		
		public int getOriginalPosition() {
			return orgPosition;
		}
		
		public boolean isFolder() {
			return isFolder;
		}
		
		private String folderName;
		public String getFolderName() {
			return folderName;
		}
		
		/**
		 * Marks the entry as a folder and stores the name both in folderName and in slot 0, so
		 * getMIDletName returns it as well. When no array exists one is created, leaving the
		 * storage name and vendor slots null rather than empty.
		 */
		public void setFolderName(String name) {
			isFolder = true;
			if (innerItems == null)
				innerItems = new String[3];
			folderName = innerItems[0] = new String(name);		
		}
		
		public byte[] getMIDletIcon() {
			return suiteIcon;
		}
		
		public String getMIDletName() {
			return innerItems != null? innerItems[0]: ""; 
		}
		
		public int getOffset() {
			return offset;
		}
		
		public int getLength() {
			return len;
		}
		
		/**
		 * Slot 1 is the storage name that setMIDletSuite and getMIDletSuite(String) compare with a
		 * suite's root.
		 */
		public String getStoageName() {
			return innerItems != null? innerItems[1]: "";
		}

		public String getMIDletVendor() {
			return innerItems != null? innerItems[2]: "";
		}
	}
	
	/**
	 * Scratch buffer for every 4-byte field read or written by any method; each call overwrites
	 * what the previous one left there.
	 */
	private byte[] mInt32Buffer = new byte[4];
	private ArrayList<MIDletSuiteIndex> mMIDletSuite = new ArrayList<MIDletSuiteIndex>(); 
	/**
	 * Set once a parse has built the list or created the file; most methods parse only while it is
	 * false. A file whose header count is zero leaves it false, so each such call parses again.
	 */
	private boolean startToRead = false;
	/**
	 * makeStorageName proposes mIndex + 1 and addMIDletSuite increments it, while removals keep
	 * it, so a removal never lowers the next proposed storage number.
	 */
	private long mIndex;
	private long mSuiteCount;
	private File mFile; 
	private String mFileName;
	private String mTempFileName;	
	private String mBackupFileName;	
	/**
	 * Set by the constructor when the backup or temp name is missing; addMIDletSuite,
	 * setMIDletSuite and both remove methods then return false at once.
	 */
	private boolean isReadOnly = false;
	/**
	 * True when parse created the file or read a zero count; lookups, updates and removals then
	 * skip the file, and only an add clears it.
	 */
	private boolean noFile = false;	

	/**
	 * Only builds the instance; the file is first opened, or created, by parse when a method needs
	 * the index.
	 */
	public static MIDletSuiteDetail connect(String pFileName, String pBakFileName,
					String pTempFileName) throws FileNotFoundException {
		File file = new File(pFileName);

		MIDletSuiteDetail detail = new MIDletSuiteDetail(file, pFileName, pBakFileName, pTempFileName);

		return detail;
	}

	private MIDletSuiteDetail(File pFile, String pFileName,
			String pBackupFileName, String pTempFileName) {
		mFileName = pFileName;
		// An empty or null backup or temp name makes the instance read-only, because every edit
		// writes the temp file and commitFile renames through the backup.
		if (pBackupFileName == null || pBackupFileName.length() == 0
				|| pTempFileName == null || pTempFileName.length() == 0) {
			isReadOnly = true;
		} else {
			mBackupFileName = pBackupFileName;
			mTempFileName = pTempFileName;
		}
		mFile = pFile;
	}

	/**
	 * Joins up to four bytes big-endian, e.g. 00 00 01 2C gives 300; longer lengths are cut to 4,
	 * and a first byte of 0x80 or above yields a negative int.
	 */
	private int bytesToInt(byte[] pIn, int pStart, int pLen) {
		int value = 0;
		int maxLen = pLen > 4 ? 4 : pLen;
		for (int i = 0; i < maxLen; i++) {
			value <<= 8;
			value |= ((int) pIn[i + pStart]) & 0xff;
		}
		return value;
	}
	
	public long getMIDletSuiteDetailCurrentIndex() {
		return mIndex;
	}
	
	/**
	 * Writes the low 32 bits of pIn big-endian into four bytes, e.g. 300 becomes 00 00 01 2C;
	 * higher bits are dropped.
	 */
	private void intToBytes(long pIn, byte[] pOut, int pStart) {
		pOut[pStart] = (byte) (pIn >> 24);
		pOut[pStart + 1] = (byte) (pIn >> 16);
		pOut[pStart + 2] = (byte) (pIn >> 8);
		pOut[pStart + 3] = (byte) pIn;
	}

	/**
	 * Parses only on first use; afterwards the cached count is returned, including after edits,
	 * which keep it updated.
	 */
	public long getMIDletSuiteCount() throws IOException, DetailParseException {
		if (!startToRead) {
			parse(false);
		}
		return mSuiteCount;
	}

	/**
	 * Always reparses, so the array reflects the file as it is now; with no suites an empty array
	 * is returned, never null.
	 */
	public MIDletSuiteIndex[] getMIDletSuiteIndex() throws DetailParseException, IOException {
		parse(false);
		MIDletSuiteIndex[] indexs;

		if (mMIDletSuite.size() > 0) {
			indexs = new MIDletSuiteIndex[mMIDletSuite.size()];
			mMIDletSuite.toArray(indexs);
		} else {
			indexs = new MIDletSuiteIndex[0];
		}
		return indexs;
	}
	
	/**
	 * Rebuilds the in-memory index from the file. When the file is missing it creates one holding
	 * an 8-byte header of zeros, meaning zero suites and index 0, and returns null. With pIsKeep
	 * true and at least one suite the open file is returned positioned at 0 and the caller must
	 * close it. Otherwise it is closed here and null is returned.
	 */
	private RandomAccessFile parse(boolean pIsKeep) throws DetailParseException, IOException{
		// Cleared first so entries from an earlier parse never mix with this one.
		mMIDletSuite.clear();

		RandomAccessFile input = null;		

		// A missing file is created with eight zero bytes, a valid header for zero suites and
		// storage number 0.
		if (!mFile.exists()) {
			byte []buf = new byte[8];
			FileOutputStream out = new FileOutputStream(mFile);
			try {
				out.write(buf);
			} finally {
				out.close();
			}
			noFile = true;
			startToRead = true;
		} else{
			noFile = false;
			input = new RandomAccessFile(mFile, "r");
			try {
				// The first record starts right after the 8-byte header; offset then advances
				// record by record.
				int offset = 8;
				if (input.read(mInt32Buffer) != 4) {
					throw new DetailParseException();
				}

				// Get number of MIDlet suites
				mSuiteCount = bytesToInt(mInt32Buffer, 0, 4);
				if (input.read(mInt32Buffer) != 4) {
					throw new DetailParseException();
				}

				// Get index
				mIndex = bytesToInt(mInt32Buffer, 0, 4);
				if (mSuiteCount == 0) {
					noFile = true;
				} else {
					byte[] buf = new byte[256];

					// Each pass reads only the fields the index needs and skips the rest,
					// following the layout writeMIDletSuite produces.
					for (int i = 0; i < mSuiteCount; i++) {
						MIDletSuiteIndex items = new MIDletSuiteIndex();
						items.innerItems = new String[3];
						items.offset = offset;
						if (input.read(mInt32Buffer) != 4) {
							input.seek(0);
							throw new DetailParseException();
						}
						items.len = bytesToInt(mInt32Buffer, 0, 4);
						// The first five strings are name, storage name, jad URL, jar URL and
						// website. Each prefix counts UTF-16 characters, hence the doubling to
						// bytes. Only the first three are decoded; slot 2 briefly holds the jad
						// URL until the vendor overwrites it below.
						for (int k = 0; k < 5; k++) {
							if (input.read(mInt32Buffer) != 4) {
								input.seek(0);
								throw new DetailParseException();
							}

							int len = bytesToInt(mInt32Buffer, 0, 4) * 2;
							if (k > 2) {
								input.skipBytes(len);
								continue;
							}

							if (len > buf.length) {
								buf = new byte[len];
							}

							if (input.read(buf, 0, len) != len) {
								input.seek(0);
								throw new DetailParseException();
							}
							// The "UTF-16" charset reads big-endian when no byte-order mark is
							// present, matching the UTF-16BE the writers use; trim removes
							// surrounding control and space characters.
							items.innerItems[k] = new String(buf, 0, len, "UTF-16").trim();
						}
						if (input.read(mInt32Buffer) != 4) {
							input.seek(0);
							throw new DetailParseException();
						}
						// The icon prefix counts bytes, not characters, so it is not doubled.
						int len = bytesToInt(mInt32Buffer, 0, 4);
						if (len == 0) {
							items.suiteIcon = null;
						} else {
							items.suiteIcon = new byte[len];
							input.read(items.suiteIcon);
						}
						// The MIDlet count and the following unknown value are read in one 8-byte
						// read; only the count is used.
						if (input.read(buf, 0, 8) != 8) {
							input.seek(0);
							throw new DetailParseException();
						}
						int mMIdletCount = bytesToInt(buf, 0, 4);
						// Each MIDlet contributes a name (characters times two) and an icon
						// (bytes), and both are skipped.
						for (int k = 0; k < mMIdletCount; k++) {
							if (input.read(mInt32Buffer, 0, 4) != 4) {
								input.seek(0);
								throw new DetailParseException();
							}
							len = bytesToInt(mInt32Buffer, 0, 4) * 2;
							input.skipBytes(len);
							if (input.read(mInt32Buffer, 0, 4) != 4) {
								input.seek(0);
								throw new DetailParseException();
							}
							len = bytesToInt(mInt32Buffer, 0, 4);
							input.skipBytes(len);
						}

						// Skips the 4-byte data size, then the version string, to reach the
						// vendor.
						input.skipBytes(4);
						if (input.read(mInt32Buffer, 0, 4) != 4) {
							input.seek(0);
							throw new DetailParseException();
						}

						len = bytesToInt(mInt32Buffer, 0, 4) * 2;
						input.skipBytes(len);

						// The vendor replaces the jad URL in slot 2; a zero length stores an empty
						// string.
						if (input.read(mInt32Buffer) != 4) {
							input.seek(0);
							throw new DetailParseException();
						}
						len = bytesToInt(mInt32Buffer, 0, 4) * 2;

						if (len > buf.length) {
							buf = new byte[len];
						}
						if (input.read(buf, 0, len) != len) {
							input.seek(0);
							throw new DetailParseException();
						}
						if (len == 0) {
							items.innerItems[2] = "";
						} else {
							items.innerItems[2] = new String(buf, 0, len, "UTF-16").trim();
						}
		
						
						mMIDletSuite.add(items);
						// The next record starts after this one's prefix and body, e.g. a record
						// at 8 with len 500 puts the next at 512. Seeking there also covers any
						// field this loop did not consume.
						offset = items.offset + items.len + 4;
						input.seek(offset);
					}
					// Rewinds so a handle returned to the caller starts at the header.
					input.seek(0);
					startToRead = true;
				}
			}catch (Throwable e) {
				if(pIsKeep){
					input.seek(0);
				}else{
					input.close();
				}
				throw e;
			}			
			// A handle is returned only when the caller asked for one and at least one suite
			// exists; in every other case it is closed here.
			if(pIsKeep && !noFile){
				input.seek(0);
				return input;
			}else{
				input.close();
			}
		}		
		return null;
	}

	/**
	 * Rewrites the record whose storage name equals the suite root. Returns false when the
	 * instance is read-only, the file has no suites, no entry matches, the suite measures 0, or
	 * the commit fails.
	 */
	public boolean setMIDletSuite(MIDletSuite pMidletSuite)throws DetailParseException, IOException{
		if (isReadOnly){
			return false;
		}
		RandomAccessFile input = null;
		// Parses only before the first successful read; the handle parse keeps open is reused,
		// otherwise a new one is opened below.
		if (!startToRead) {
			input = parse(true);
		}

		boolean isFound = false;
		int foundPosition = 0;
		if (!noFile) {
			if(input == null)
				input = new RandomAccessFile(mFile, "r");	
			
			try{
				// The first entry with a matching storage name is the one replaced.
				for (int i = 0; i < mSuiteCount; i++) {
					if (mMIDletSuite.get(i).innerItems[1].equals(pMidletSuite.getRoot())) {
						isFound = true;
						foundPosition = i;
						break;
					}
				}
				if (isFound) {
					// len is the offset of the replaced record, so the bytes from 8 up to it are
					// the earlier records, copied unchanged.
					int len = mMIDletSuite.get(foundPosition).offset;
					int foundModify = foundPosition;
					byte[] buf = new byte[256];
	
					// A leftover temp file is removed so the new one starts empty.
					File temp_file = new File(mTempFileName);
					if (temp_file.exists()) {
						temp_file.delete();
					}
					FileOutputStream fileOutputStream = new FileOutputStream(temp_file);
					
					int suitLen;
					CRC32BufferedOutputStream out = null;
					try {
						out = new CRC32BufferedOutputStream(
								fileOutputStream, "UTF-16BE");
					
						// The old header is skipped; the new one is written separately below.
						input.seek(8);
						//Write the suit Count
						intToBytes(mSuiteCount, mInt32Buffer, 0);
						// Header bytes go straight to the file stream before anything enters the
						// CRC stream, so they land first and bypass it.
						fileOutputStream.write(mInt32Buffer);
						//Write the Index
						intToBytes(mIndex, mInt32Buffer, 0);
						fileOutputStream.write(mInt32Buffer); 
		
						len -= 8;
						// Copies in 256-byte chunks, e.g. 600 bytes as 256, 256 and 88. A short
						// read means the file is shorter than the index claims, which is reported
						// as DetailParseException.
						while (len > 0) {
							int ret;
							if (len > buf.length) {
								ret = input.read(buf);
								if (ret != buf.length) {
									input.seek(0);
									throw new DetailParseException();
								}
							} else {
								ret = input.read(buf, 0, len);
								if (ret != len) {
									input.seek(0);
									throw new DetailParseException();
								}
							}
							out.write(buf, 0, ret);
							len -= ret;
						} 
		
						// A zero size marks an invalid suite: nothing more is written and no
						// commit happens, so the live file stays as it was.
						suitLen = measureMIDletSuite(pMidletSuite);
						if (suitLen != 0) {
							intToBytes(suitLen, mInt32Buffer, 0);
							out.write(mInt32Buffer, 0, 4);
							writeMIDletSuite(pMidletSuite, out);
		
							// Records after the replaced one are copied whole, prefix included,
							// from their cached offsets.
							for (int i = foundPosition + 1 ; i < mSuiteCount; i++) {
								input.seek(mMIDletSuite.get(i).offset);
								len = mMIDletSuite.get(i).len + 4;
								while (len > 0) {
									int ret;
									if (len > buf.length) {
										ret = input.read(buf);
										if (ret != buf.length) {
											input.seek(0);
											throw new DetailParseException();
										}
									} else {
										ret = input.read(buf, 0, len);
										if (ret != len) {
											input.seek(0);
											throw new DetailParseException();
										}
									}
									out.write(buf, 0, ret);
									len -= ret;
								} 
							}
							
							// The checksum is read after the flush, and the four CRC bytes written
							// afterwards are not part of the value they carry.
							out.flush();
							long crc = out.getValue();
							intToBytes(crc, mInt32Buffer, 0);				
							out.write(mInt32Buffer);
						}
					} finally {
						try {
							if (out != null) {
								out.close();
							}
						} finally {
							fileOutputStream.close();
						}
					}
					if (suitLen != 0) {
						// Release the detail file before it is replaced
						input.close();
						return updateCommit(foundModify,
								pMidletSuite.getName(),
								pMidletSuite.getRoot(),
								pMidletSuite.getVendor(),
								pMidletSuite.getIcon(),
								suitLen);
					}
				}
			}finally{
				// The earlier close is repeated here to cover every exit path; closing a closed
				// RandomAccessFile has no effect.
				input.close();
			}
		}	  
		return false;
	}
	
	/**
	 * Runs after the swap succeeds and shifts every later entry by the change in length. For
	 * example, replacing a 100-byte record with a 120-byte one moves each later offset up by 20.
	 */
	private boolean updateCommit(int pSelectIndex, String pName,
			String pStorageName, String pVendorName, byte[] pIcon, int pMidletLen) {
		
		MIDletSuiteIndex info;
		int diff;
		if (commitFile()) {
			info = mMIDletSuite.get(pSelectIndex);
			if (pSelectIndex < mMIDletSuite.size() -1) {
				diff = pMidletLen - info.len;
				for (int i = pSelectIndex + 1; i < mMIDletSuite.size(); i++) {
					MIDletSuiteIndex info2 = mMIDletSuite.get(i);
					info2.offset += diff;

					Logger.setDebugLog("MIDletSuiteDetail",
							"Index = " + i + ",Offset = " + info2.offset);
				}
				info = mMIDletSuite.get(pSelectIndex);
			}

			// The cached fields take the new values so later lookups match the rewritten record
			// without a reparse.
			info.innerItems[0] = pName;
			info.innerItems[1] = pStorageName;
			info.innerItems[2] = pVendorName;
			info.suiteIcon = pIcon;
			info.len = pMidletLen;

			Logger.setDebugLog("MIDletSuiteDetail", "Index = " + pSelectIndex
					+ ",Offset = " + info.offset + ",Len = " + info.len);
			return true;
		}
		return false;
	}
	
	/**
	 * Writes the record body in the exact field order that parse and getMIDletSuiteContent read.
	 * Each string prefix is its length plus one, counted in characters, and optional strings are
	 * written as a zero prefix with no text. measureMIDletSuite must count the same bytes field by
	 * field, because its result becomes the record's length prefix.
	 */
	private void writeMIDletSuite(MIDletSuite pMidletSuite, CRC32BufferedOutputStream pOut) throws IOException {
		String temp = pMidletSuite.getName();
		intToBytes(temp.length() + 1, mInt32Buffer, 0);
		pOut.write(mInt32Buffer, 0, 4);
		pOut.writeStringWithEOF(temp);

		temp = pMidletSuite.getRoot();
		intToBytes(temp.length() + 1, mInt32Buffer, 0);
		pOut.write(mInt32Buffer, 0, 4);
		pOut.writeStringWithEOF(temp);
		
		temp = pMidletSuite.getJadURL();
		if (temp == null || temp.length() <= 0) {
			intToBytes(0, mInt32Buffer, 0);
			pOut.write(mInt32Buffer, 0, 4);
		} else {
			intToBytes(temp.length() + 1, mInt32Buffer, 0);
			pOut.write(mInt32Buffer, 0, 4);
			pOut.writeStringWithEOF(temp);
		}
		
		temp = pMidletSuite.getJarURL();
		if (temp == null || temp.length() <= 0) {
			intToBytes(0, mInt32Buffer, 0);
			pOut.write(mInt32Buffer, 0, 4);
		} else {
			intToBytes(temp.length() + 1, mInt32Buffer, 0);
			pOut.write(mInt32Buffer, 0, 4);
			pOut.writeStringWithEOF(temp);
		}
	
		temp = pMidletSuite.getWebSite();
		if (temp == null || temp.length() <= 0) {
			intToBytes(0, mInt32Buffer, 0);
			pOut.write(mInt32Buffer, 0, 4);
		} else {
			intToBytes(temp.length() + 1, mInt32Buffer, 0);
			pOut.write(mInt32Buffer, 0, 4);
			pOut.writeStringWithEOF(temp);
		}
		
		byte[] byteTemp = pMidletSuite.getIcon();
		if (byteTemp == null || byteTemp.length == 0) {
			intToBytes(0, mInt32Buffer, 0);
			pOut.write(mInt32Buffer, 0, 4);
		} else {
			intToBytes(byteTemp.length, mInt32Buffer, 0);
			pOut.write(mInt32Buffer, 0, 4);
			pOut.write(byteTemp);
		}

		// Callers only reach this after measureMIDletSuite returned non-zero, which rules out a
		// null or empty MIDlet list, a null version, and an empty name, root, jar URL or vendor.
		MIDletSuite.MIDletInfo[] midlets = pMidletSuite.getMIDlets();
		
		intToBytes(midlets.length, mInt32Buffer, 0);
		// The count and the unknown value are adjacent, so parse can read both as one 8-byte
		// block.
		pOut.write(mInt32Buffer);// write the midlets' count
		
		intToBytes(pMidletSuite.getUnknownValue(), mInt32Buffer, 0);
		pOut.write(mInt32Buffer, 0, 4);	
	
		for (int i = 0; i < midlets.length; i++) {
			temp = midlets[i].getName();
			intToBytes(temp.length() + 1, mInt32Buffer, 0);
			pOut.write(mInt32Buffer);
			pOut.writeStringWithEOF(temp);
	
			byteTemp = midlets[i].getIcon();
			if (byteTemp == null || byteTemp.length == 0) {
				intToBytes(0, mInt32Buffer, 0);
				pOut.write(mInt32Buffer);
			} else {
				intToBytes(byteTemp.length, mInt32Buffer, 0);
				pOut.write(mInt32Buffer);
				pOut.write(byteTemp);
			}
		}
		intToBytes(pMidletSuite.getDataSize(), mInt32Buffer, 0);
		pOut.write(mInt32Buffer);
		
		temp = pMidletSuite.getVersion().toString();
		intToBytes(temp.length() + 1, mInt32Buffer, 0);
		pOut.write(mInt32Buffer);
		pOut.writeStringWithEOF(temp);
	
		temp = pMidletSuite.getVendor();
		intToBytes(temp.length() + 1, mInt32Buffer, 0);
		pOut.write(mInt32Buffer);
		pOut.writeStringWithEOF(temp);
	
		temp = pMidletSuite.getDescription();
		if (temp == null || temp.length() == 0) {
			intToBytes(0, mInt32Buffer, 0);
			pOut.write(mInt32Buffer);
		} else {
			intToBytes(temp.length() + 1, mInt32Buffer, 0);
			pOut.write(mInt32Buffer);
			pOut.writeStringWithEOF(temp);
		}
	
		intToBytes(pMidletSuite.getAuthorized(), mInt32Buffer, 0);
		// Only the low two bytes of the authorized value are stored, matching the 2 bytes counted
		// in measureMIDletSuite and read back in getMIDletSuiteContent.
		pOut.write(mInt32Buffer, 2, 2);
	
		temp = pMidletSuite.getAuthorizedBy();
		if (temp == null || temp.length() == 0) {
			intToBytes(0, mInt32Buffer, 0);
			pOut.write(mInt32Buffer);
		} else {
			intToBytes(temp.length() + 1, mInt32Buffer, 0);
			pOut.write(mInt32Buffer);
			pOut.writeStringWithEOF(temp);
		}
	
		// The trusted flag takes a full four bytes, 1 or 0.
		if (pMidletSuite.isTrusted()) {
			intToBytes(1, mInt32Buffer, 0);
		} else {
			intToBytes(0, mInt32Buffer, 0);
		}
		pOut.write(mInt32Buffer, 0, 4);
	}

	/**
	 * Computes the body size in bytes, excluding its own 4-byte prefix. A required field that is
	 * missing returns 0, which callers treat as do-not-write. For example, a name "Game" adds 4 +
	 * 5 * 2 = 14 bytes: the prefix plus five UTF-16 characters.
	 */
	private int measureMIDletSuite(MIDletSuite pMidletSuite) {
		int ret = 0;
		String temp = pMidletSuite.getName();
		if (temp == null || temp.length() == 0) {
			return 0;
		}
		ret += 4 + (temp.length() + 1) * 2;

		temp = pMidletSuite.getRoot();
		if (temp == null || temp.length() == 0) {
			return 0;
		}
		ret += 4 + (temp.length() + 1) * 2;

		temp = pMidletSuite.getJadURL();
		if (temp == null || temp.length() == 0) {
			ret += 4;
		} else {
			ret += 4 + (temp.length() + 1) * 2;
		}

		temp = pMidletSuite.getJarURL();
		if (temp == null || temp.length() == 0) {
			return 0;
		}
		ret += 4 + (temp.length() + 1) * 2;

		temp = pMidletSuite.getWebSite();
		if ((temp == null) || (temp.length() == 0)) {
			ret += 4;
		} else {
			ret += (4 + ((temp.length() + 1) * 2));
		}

		byte[] byteTemp = pMidletSuite.getIcon();
		if ((byteTemp == null) || (byteTemp.length == 0)) {
			ret += 4;
		} else {
			ret += ((4 + byteTemp.length));
		}

		// The unknown value is counted whether or not it is zero, because writeMIDletSuite always
		// writes it.
		ret += 4 + 4; // for the MIDlet count and the unknown value

		MIDletSuite.MIDletInfo[] midlets = pMidletSuite.getMIDlets();

		if ((midlets == null) || (midlets.length == 0)) { // this is very
			// important
			return 0;
		}

		for (int i = 0; i < midlets.length; i++) {
			temp = midlets[i].getName();
			if (temp == null || temp.length() == 0) {
				return 0;
			}
			ret += 4 + (temp.length() + 1) * 2;

			byteTemp = midlets[i].getIcon();
			if (byteTemp == null || byteTemp.length == 0) {
				ret += 4;
			} else {
				ret += (4 + byteTemp.length);				
			}
		}

		ret += 4; // for data size

		if (pMidletSuite.getVersion() == null) { // this is very important
			return 0;
		}
		temp = pMidletSuite.getVersion().toString();
		ret += 4 + (temp.length() + 1) * 2;

		temp = pMidletSuite.getVendor();
		if (temp == null || temp.length() == 0) { // this is very important
			return 0;
		}
		ret += 4 + (temp.length() + 1) * 2;

		temp = pMidletSuite.getDescription();
		if (temp == null || temp.length() == 0) {
			ret += 4;
		} else {
			ret += 4 + (temp.length() + 1) * 2;
		}

		// The authorized flag takes two bytes, and the trusted flag four bytes further on.
		ret += 2; // for the authorized flag
		
		temp = pMidletSuite.getAuthorizedBy();
		if (temp == null || temp.length() == 0) {
			ret += 4;
		} else {
			ret += 4 + (temp.length() + 1) * 2;
		}

		ret += 4; // for isTrusted flag

		return ret;
	}

	/**
	 * Decodes the record at position pIndex of the cached list; an index outside the list makes
	 * ArrayList.get throw. Returns null when the file has no suites; otherwise
	 * getMIDletSuiteContent closes the handle.
	 */
	public MIDletSuite getMIDletSuiteByIndex(int pIndex)
			throws DetailParseException, IOException {
		Logger.setDebugLog("MIDletSuiteDetail", "getMIDletSuiteByIndex,the index is ",
				Integer.toString(pIndex));
		RandomAccessFile input = null;
		MIDletSuite ret = null;
		if (!startToRead) {
			input = parse(true);
		}
		if (noFile) {
			Logger.setDebugLog("MIDletSuiteDetail", "getMIDletSuiteByIndex, noFile");
		} else {
			if(input == null)
				input = new RandomAccessFile(mFile, "r");		
			ret = getMIDletSuiteContent(pIndex, input);
		}
		return ret;
	}

	/**
	 * The loop does not stop at a hit, so with duplicate storage names the last matching record is
	 * returned; with no match any kept handle is closed and null is returned.
	 */
	public MIDletSuite getMIDletSuite(String pStorageName)
			throws DetailParseException, IOException {
		RandomAccessFile input = null;
		MIDletSuite ret = null;
		if (!startToRead) {
			input = parse(true);
		}

		if (!noFile) {
			int index = 0;
			boolean isFound = false;
			for (int i = 0; i < mSuiteCount; i++) {
				if (mMIDletSuite.get(i).innerItems[1].equals(pStorageName)) {
					index = i;
					isFound = true;
				}
			}
			if (isFound) {
				if(input == null)
					input = new RandomAccessFile(mFile, "r");				
				ret = getMIDletSuiteContent(index, input);
			} else if (input != null) {
				input.close();
			}
		}

		return ret;
	}
	
	/**
	 * Matches name and vendor together; as above, the last matching entry wins.
	 */
	public MIDletSuite getMIDletSuite(String pMidletSuiteName, String pVendorName)
		throws DetailParseException, IOException {
		RandomAccessFile input = null;
		MIDletSuite ret = null;

		if (!startToRead) {
			input = parse(true);
		}
	
		if (!noFile) {
			int suiteIndex = 0;
			boolean isFound = false;
			for (int i = 0; i < mSuiteCount; i++) {
				if (mMIDletSuite.get(i).innerItems[0].equals(pMidletSuiteName)
						&& mMIDletSuite.get(i).innerItems[2].equals(pVendorName)) {
					suiteIndex = i;
					isFound = true;
				}
			}
			if (isFound) {
				if(input == null)
					input = new RandomAccessFile(mFile, "r");				
				ret = getMIDletSuiteContent(suiteIndex, input);
			} else if (input != null) {
				input.close();
			}
		}
		
		return ret;
	}
	
	/**
	 * Reads every field of one record into a new MIDletSuite and always closes input, including
	 * the one parse handed over.
	 */
	private MIDletSuite getMIDletSuiteContent(int index, 
			RandomAccessFile input) throws IOException, DetailParseException {	
		MIDletSuite ret = null;		
		byte[] buf;
		try{
			// Skips the 4-byte length prefix to start at the name field.
			input.seek(mMIDletSuite.get(index).offset + 4);
			int midletSuitLen = mMIDletSuite.get(index).len;
			
			// Slots 0 to 4 hold name, root, jad URL, jar URL and website; slots 5 and 6 hold
			// vendor and description, read further on.
			String[] items = new String[7];
			byte[] icon = null;
			String authorizedBy = "";
			
			buf = new byte[256];

			for (int i = 0; i < 5; i++) {
				if (input.read(mInt32Buffer) != 4) {
					input.seek(0);
					throw new DetailParseException();
				}
				int len = bytesToInt(mInt32Buffer, 0, 4) * 2;
				// midletSuitLen tracks the bytes left in the record. A string above 256 bytes that
				// exceeds it is rejected before any buffer is allocated for it.
				if (len > 256) {
					if (len > midletSuitLen) {
						Logger.setDebugLog("MIDletSuiteDetail", "Frame size is large than suite size,frame size = " + len);
						input.seek(0);
						throw new DetailParseException();
					}
					buf = new byte[len];
				}				
				if (input.read(buf, 0, len) != len) {
					input.seek(0);
					throw new DetailParseException();
				}
				items[i] = new String(buf, 0, len, "UTF-16").trim();
				midletSuitLen -= len + 4;
			}

			if (input.read(mInt32Buffer) != 4) {
				input.seek(0);
				throw new DetailParseException();
			}
			int len0 = bytesToInt(mInt32Buffer, 0, 4);
			if (len0 > 0) {
				icon = new byte[len0];
				if (input.read(icon, 0, len0) != len0) {
					input.seek(0);
					throw new DetailParseException();
				}
			}
			midletSuitLen -= len0 + 4;

			if (input.read(mInt32Buffer, 0, 4) != 4) {
				input.seek(0);
				throw new DetailParseException();
			}
			// Accounts for both the MIDlet count and the unknown value.
			midletSuitLen -= 8;
			
			long mMIDletCount = bytesToInt(mInt32Buffer, 0, 4);
			if (input.read(mInt32Buffer, 0, 4) != 4) {
				input.seek(0);
				throw new DetailParseException();
			}
			long mUnknow = bytesToInt(mInt32Buffer, 0, 4);
			// The array is sized from the count stored in the file.
			MIDletSuite.MIDletInfo[] midlets = new MIDletSuite.MIDletInfo[(int) mMIDletCount];
			byte[] midletIcon = null;

			for (int i = 0; i < mMIDletCount; i++) {
				midletIcon = null;
				if (input.read(mInt32Buffer, 0, 4) != 4) {
					input.seek(0);
					throw new DetailParseException();
				}
				int len1 = bytesToInt(mInt32Buffer, 0, 4) * 2;
				if (len1 > buf.length) {
					buf = new byte[len1];
				}
				if (input.read(buf, 0, len1) != len1) {
					input.seek(0);
					throw new DetailParseException();
				}
				String strName = new String(buf, 0, len1, "UTF-16").trim();
				midletSuitLen -= len1 + 4;

				if (input.read(mInt32Buffer, 0, 4) != 4) {
					input.seek(0);
					throw new DetailParseException();
				}
				int len2 = bytesToInt(mInt32Buffer, 0, 4);
				if (len2 > 0) {
					midletIcon = new byte[len2];
					if (input.read(midletIcon, 0, len2) != len2) {
						input.seek(0);
						throw new DetailParseException();
					}
				}
				midletSuitLen -= len2 + 4;
				midlets[i] = new MIDletSuite.MIDletInfo(strName, midletIcon);
			}
			if (input.read(mInt32Buffer, 0, 4) != 4) {
				input.seek(0);
				throw new DetailParseException();
			}
			midletSuitLen -= 4;
			
			long mDataSize = bytesToInt(mInt32Buffer, 0, 4);
			if (input.read(mInt32Buffer, 0, 4) != 4) {
				input.seek(0);
				throw new DetailParseException();
			}
			int len3 = bytesToInt(mInt32Buffer, 0, 4) * 2;
			if (input.read(buf, 0, len3) != len3) {
				input.seek(0);
				throw new DetailParseException();
			}
			midletSuitLen -= len3 + 4;

			// A version string that parseVersion rejects is reported as a parse error.
			MIDletSuite.Version mVersion = MIDletSuite.parseVersion(new String(buf, 0, len3,
					"UTF-16").trim());
			if (mVersion == null) {
				input.seek(0);
				throw new DetailParseException();
			}
			
			// Vendor, then description; a zero length yields an empty string.
			for (int i = 5; i < 7; i++) {
				if (input.read(mInt32Buffer) != 4) {
					input.seek(0);
					throw new DetailParseException();
				}
				int len = bytesToInt(mInt32Buffer, 0, 4) * 2;
				if (len > buf.length) {
					buf = new byte[len];
				}
				if (input.read(buf, 0, len) != len) {
					input.seek(0);
					throw new DetailParseException();
				}
				if (len == 0) {
					items[i] = "";
				} else {
					items[i] = new String(buf, 0, len, "UTF-16")
							.trim();
				}
				midletSuitLen -= len + 4;
			}

			// The authorized value is the 2-byte field, so only two bytes are read.
			if (input.read(mInt32Buffer, 0, 2) != 2) {
				input.seek(0);
				throw new DetailParseException();
			}
			long isAuthorized = bytesToInt(mInt32Buffer, 0, 2);

			if (input.read(mInt32Buffer, 0, 4) != 4) {
				input.seek(0);
				throw new DetailParseException();
			}
			int len5 = bytesToInt(mInt32Buffer, 0, 4) * 2;
			if (len5 > 0) {
				if (len5 > buf.length) {
					buf = new byte[len5];
				}
				if (input.read(buf, 0, len5) != len5) {
					input.seek(0);
					throw new DetailParseException();
				}
				authorizedBy = new String(buf, 0, len5, "UTF-16").trim();
			}

			// The trusted flag is read only to advance past it; trust is passed as isAuthorized ==
			// 1.
			if (input.read(mInt32Buffer, 0, 4) != 4) {
				input.seek(0);
				throw new DetailParseException();
			}
			bytesToInt(mInt32Buffer, 0, 4);
			MIDletSuite msnew = new MIDletSuite(items,
					icon, mDataSize, mVersion, mUnknow, midlets,
					isAuthorized, authorizedBy,	isAuthorized == 1);
			ret = msnew;
		}finally{
			input.close();
		}
		return ret;
	}

	/**
	 * Returns the existing storage name when vendor and suite name both match; otherwise proposes
	 * the next number. For example, mIndex 41 gives "J0000042", the 8-character form
	 * addMIDletSuite requires while the number fits seven digits.
	 */
	public String makeStorageName(String pVendorName, String pSuiteName) throws DetailParseException, IOException {
		String ret;
		if (!startToRead) {
			parse(false);
		}

		for (int i = 0; i < mSuiteCount; i++) {
			if (pVendorName.equals(mMIDletSuite.get(i).innerItems[2])
					&& pSuiteName.equals(mMIDletSuite.get(i).innerItems[0])) {
				ret = mMIDletSuite.get(i).innerItems[1];
				return ret;
			}
		}
		ret = String.format("J%07d", (mIndex + 1));

		return ret;
	}
	
	/**
	 * Appends a suite whose root is exactly 8 characters and whose number after the first
	 * character equals mIndex + 1, as makeStorageName produces. A non-numeric tail makes
	 * Integer.parseInt throw NumberFormatException. Otherwise it returns false.
	 */
	public boolean addMIDletSuite(MIDletSuite pMidletSuite)throws DetailParseException, IOException{
		if (isReadOnly){
			return false;
		}
		if (pMidletSuite.getRoot() == null
				|| pMidletSuite.getRoot().length() != 8) {
			return false;
		}

		int len;
		int foundModify;
		int suitLen;
		int index = Integer.parseInt(pMidletSuite.getRoot().substring(1));
		RandomAccessFile input = null;
		if (!startToRead ) {
			input = parse(true);
		}
		// A root whose number is not the next one is refused, and any handle kept by parse is
		// closed first.
		if (index != mIndex + 1) {
			if (input != null) {
				input.close();
			}
			return false;
		}else{	
			if(input == null)
				input = new RandomAccessFile(mFile, "r");		
			try{
				// The new record goes after the last cached record, or at 8 when there are none;
				// foundModify keeps that offset for the new index entry.
				if (mMIDletSuite.size() == 0) {
					len = 8;
				} else {
					MIDletSuiteIndex temp = mMIDletSuite.get(mMIDletSuite.size() - 1);
					len = temp.offset + temp.len + 4;
				}

				foundModify = len;

				byte[] buf = new byte[256];

				File temp_file = new File(mTempFileName);
				if (temp_file.exists()) {
					temp_file.delete();
				}
				FileOutputStream fileOutputStream = new FileOutputStream(temp_file,
						false);

				
				CRC32BufferedOutputStream out = null;
				try {
					out = new CRC32BufferedOutputStream(
							fileOutputStream, "UTF-16BE");
					
					input.seek(8);
					// The new header counts one more suite and advances the storage number to the
					// one just used.
					intToBytes(mSuiteCount + 1, mInt32Buffer, 0);
					fileOutputStream.write(mInt32Buffer);

					intToBytes(mIndex + 1, mInt32Buffer, 0);
					fileOutputStream.write(mInt32Buffer);

					// Every existing record is copied unchanged before the new one is appended.
					len -= 8;
					while (len > 0) {
						int ret;
						if (len > buf.length) {
							ret = input.read(buf);
							if (ret != buf.length) {
								input.seek(0);
								throw new DetailParseException();
							}
						} else {
							ret = input.read(buf, 0, len);
							if (ret != len) {
								input.seek(0);
								throw new DetailParseException();
							}
						}
						out.write(buf, 0, ret);
						len -= ret;
					}
					suitLen = measureMIDletSuite(pMidletSuite);
					if (suitLen != 0) {
						intToBytes(suitLen, mInt32Buffer, 0);
						out.write(mInt32Buffer, 0, 4);
						writeMIDletSuite(pMidletSuite, out);

						out.flush();
						long crc = out.getValue();
						intToBytes(crc, mInt32Buffer, 0);
						out.write(mInt32Buffer);
					}
				} finally {
					try {
						if (out != null) {
							out.close();
						}
					} finally {
						fileOutputStream.close();
					}
				}
				if (suitLen != 0) {
					// Release the detail file before it is replaced
					input.close();
					return addCommit(pMidletSuite.getName(),
							pMidletSuite.getRoot(),
							pMidletSuite.getVendor(),
							pMidletSuite.getIcon(),
							foundModify,
							suitLen);
				}
			}finally{
				input.close();
			}		
		}
		return false;	
	}

	/**
	 * Swaps in the prepared temp file and only then appends the index entry, so the list and
	 * counters change only when the file did. pOffset and pLen must describe the record written to
	 * that temp file.
	 */
	public boolean addCommit(String pName, String pStorageName, String pVendorName,
			byte[] pIcon, int pOffset, int pLen) {

		if (commitFile()) {
			MIDletSuiteIndex index = new MIDletSuiteIndex();
			index.innerItems = new String[3];
			index.innerItems[0] = pName;
			index.innerItems[1] = pStorageName;
			index.innerItems[2] = pVendorName;
			index.suiteIcon = pIcon;
			index.offset = pOffset;
			index.len = pLen;

			Logger.setDebugLog("MIDletSuiteDetail", "Offset = " + index.offset
					+ ",Len = " + index.len);
			if (!mMIDletSuite.add(index)) {
				Logger.setDebugLog("AddCommit", "Add Commit begin.");
			}
			// Counters move with the header written to the temp file, keeping memory and file in
			// step.
			mIndex++;
			mSuiteCount++;
			noFile = false;
			return true;
		}
		return false;
	}
	
	/**
	 * Removes the suite at list position pIndex by copying everything before its record and every
	 * record after it. The header count drops by one while the storage number is kept. An index
	 * outside the list makes ArrayList.get throw.
	 */
	public boolean removeMIDletSuiteByIndex(int pIndex) throws IOException, DetailParseException {
		if (isReadOnly){
			return false;
		}
		RandomAccessFile input = null;
		boolean ret = false;
		if (!startToRead) {
			input = parse(true);
		}
		if (!noFile ){
			if(input == null)
				input = new RandomAccessFile(mFile, "r");			
			try{
				MIDletSuiteIndex suiteIndex = mMIDletSuite.get(pIndex);
	
				int offset = suiteIndex.offset;
	
				byte[] buf = new byte[256];
	
				File temp_file = new File(mTempFileName);
				if (temp_file.exists()) {
					temp_file.delete();
				}
	
				FileOutputStream fileOutputStream = new FileOutputStream(temp_file);
				CRC32BufferedOutputStream out = null;
				try {
					out = new CRC32BufferedOutputStream(
							fileOutputStream, "UTF-16BE");
					
					input.seek(8);
					intToBytes(mSuiteCount - 1, mInt32Buffer, 0);
					fileOutputStream.write(mInt32Buffer);
	
					intToBytes(mIndex, mInt32Buffer, 0);
					fileOutputStream.write(mInt32Buffer);
					
					// offset - 8 is the byte count of the records before the removed one.
					offset -= 8;
					while (offset > 0) {
						int len;
						if (offset > buf.length) {
							len = input.read(buf);
							if (len != buf.length) {
								input.seek(0);
								throw new DetailParseException();
							}
						} else {
							len = input.read(buf, 0, offset);
							if (len != offset) {
								input.seek(0);
								throw new DetailParseException();
							}
						}
						out.write(buf, 0, len);
						offset -= len;
					} 
			
					// Starting after pIndex skips the removed record; each later record is copied
					// with its prefix.
					for (int i = pIndex + 1; i < mSuiteCount; i++) {
						input.seek(mMIDletSuite.get(i).offset);
						int len = mMIDletSuite.get(i).len + 4;
						while (len > 0) {
							int ret1;
							if (len >buf.length) {
								ret1 = input.read(buf);
								if (ret1 != buf.length) {
									input.seek(0);
									throw new DetailParseException();
								}
							} else {
								ret1 = input.read(buf, 0, len);
								if (ret1 != len) {
									input.seek(0);
									throw new DetailParseException();
								}
							}
							out.write(buf, 0, ret1);
							len -= ret1;
						} 
					} 
		
					out.flush();
					
					long crc = out.getValue();
				
					intToBytes(crc, mInt32Buffer, 0);
					out.write(mInt32Buffer);
				} finally {
					try {
						if (out != null) {
							out.close();
						}
					} finally {
						fileOutputStream.close();
					}
				}
				// Release the detail file before it is replaced
				input.close();
				ret = removeCommit(pIndex);
			}finally{
				input.close();
			}
			
		}		
		return ret;	
	}

	/**
	 * Removes the first suite whose name and vendor both match; note the argument order, vendor
	 * first. Returns false when there is no match.
	 */
	public boolean removeMIDletSuite(String pVendorName, String pSuiteName)
	    throws DetailParseException, IOException{
		if (isReadOnly){
			return false;
		}
		int offset;
		int foundModify = 0;

		RandomAccessFile input = null;		
		boolean ret = false;
		if (!startToRead) {
			input = parse(true);
		}
		if(!noFile){
			MIDletSuiteIndex suiteIndex = null;
			if (input == null) {
				input = new RandomAccessFile(mFile, "r");
			}
			try{
				boolean isFound = false;
				for (int i = 0; i < mSuiteCount; i++) {
					suiteIndex = mMIDletSuite.get(i);
					if (suiteIndex.innerItems[0].equals(pSuiteName)
							&& suiteIndex.innerItems[2].equals(pVendorName)) {
						isFound = true;
						foundModify = i;
						break;
					}
				}
				if(isFound){
					offset = suiteIndex.offset;
					byte[] buf = new byte[256];
		
					File temp_file = new File(mTempFileName);
					if (temp_file.exists()) {
						temp_file.delete();
					}
					FileOutputStream fileOutputStream = new FileOutputStream(temp_file);
		
					CRC32BufferedOutputStream out = null;
					try {
						out = new CRC32BufferedOutputStream(
								fileOutputStream, "UTF-16BE");
						
						input.seek(8);
						intToBytes(mSuiteCount - 1, mInt32Buffer, 0);
						fileOutputStream.write(mInt32Buffer);
		
						intToBytes(mIndex, mInt32Buffer, 0);
						fileOutputStream.write(mInt32Buffer);
						
						offset -= 8;
						while (offset > 0) {
							int len;
							if (offset > buf.length) {
								len = input.read(buf);
								if (len != buf.length) {
									input.seek(0);
									throw new DetailParseException();
								}
							} else {
								len = input.read(buf, 0, offset);
								if (len != offset) {
									input.seek(0);
									throw new DetailParseException();
								}
							}
							out.write(buf, 0, len);
							offset -= len;
						} 
		
						for (int i = foundModify + 1; i < mSuiteCount; i++) {
							input.seek(mMIDletSuite.get(i).offset);
							int len = mMIDletSuite.get(i).len + 4;
							while (len > 0) {
								int ret1;
								if (len > buf.length) {
									ret1 = input.read(buf);
									if (ret1 != buf.length) {
										input.seek(0);
										throw new DetailParseException();
									}
								} else {
									ret1 = input.read(buf, 0, len);
									if (ret1 != len) {
										input.seek(0);
										throw new DetailParseException();
									}
								}
								out.write(buf, 0, ret1);
								len -= ret1;
							} 
						}
						out.flush();
						long crc = out.getValue();
						intToBytes(crc, mInt32Buffer, 0);
						out.write(mInt32Buffer);
					} finally {
						try {
							if (out != null) {
								out.close();
							}
						} finally {
							fileOutputStream.close();
						}
					}
					// Release the detail file before it is replaced
					input.close();
					ret = removeCommit(foundModify);
				}
			}finally{
				input.close();
			}
			
		}
		return ret;
	}

	/**
	 * Runs after the swap. Later offsets drop by the removed record's full size, e.g. len 96 moves
	 * each later entry down by 100. They are shifted before the entry is removed, while
	 * pModifyIndex still points at it.
	 */
	private boolean removeCommit(int pModifyIndex) {
		if (commitFile()) {
			if (pModifyIndex < mMIDletSuite.size() - 1) {
				MIDletSuiteIndex info = mMIDletSuite.get(pModifyIndex);
				int nowLen = info.len + 4;
				
				for(int i = pModifyIndex + 1; i < mMIDletSuite.size(); i++){
					MIDletSuiteIndex info2 = mMIDletSuite.get(i);
					info2.offset -= nowLen;
				}
			}
			mSuiteCount --;
			mMIDletSuite.remove(pModifyIndex);
			return true;
		}

		return false;
	}

	/**
	 * Deletes any old backup, renames the live file to the backup, then renames the temp file into
	 * place. If that last rename fails or throws, the backup is renamed back. Returns true only
	 * when the temp file now has the live name.
	 */
	private boolean commitFile() {
		boolean isOK = false;
		File oldFile = null;
		File newFile = null;
		File backFile = new File(mBackupFileName);
		if (backFile.exists()) {
			// If an old backup cannot be deleted, nothing is swapped and false is returned.
			if (!backFile.delete()) {
				return isOK;
			}
		}
		File temp = new File(mTempFileName);
		// A temp file no larger than the 8-byte header is never swapped in.
		if (temp.exists() && temp.length() > 8) {
			oldFile = new File(mFileName);
			oldFile.renameTo(backFile);
			try {
				newFile = new File(mFileName);
				isOK = temp.renameTo(newFile);
				if (!isOK) {
					backFile.renameTo(new File(mFileName));
				}
			} catch (Exception ex) {
				backFile.renameTo(new File(mFileName));
			}
		}
		return isOK;
	}

}
