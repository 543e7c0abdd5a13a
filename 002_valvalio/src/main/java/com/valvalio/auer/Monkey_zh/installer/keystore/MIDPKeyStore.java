package com.valvalio.auer.Monkey_zh.installer.keystore;

import com.valvalio.auer.Monkey_zh.installer.InstallParseException;
import com.valvalio.auer.Monkey_zh.utility.Logger;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;

import javax.security.auth.x500.X500Principal;

/**
 * Reads the certificate entries of a MIDP keystore file. Every entry is a
 * sequence of tag/type/value records following KEYSTORE_PARSE_RULE.
 */
public class MIDPKeyStore {
	// TLV type: binary type
	private static final int BINARY_TYPE = 1;
	// TLV type: String(2 bytes lenth array + bytes array (length bytes))
	private static final int STRING_TYPE = 2;
	// TLV type: long (8 bytes)
	private static final int LONG_TYPE = 3;
	// Initial capacity of the list of parsed entries
	private static final int DEFAULT_KS_SIZE = 10;
	// Size of the read buffer used while parsing
	private static final int MAX_PARSE_BUFFER_SIZE = 64;
	// Mark of certificate is enabled or not
	private static final String KS_CERTIFICATE_ENABLE = "enabled";

	/**
	 * Tag bytes expected in the file; the parse loop checks each record's tag against
	 * KEYSTORE_PARSE_RULE in this order.
	 */
	private static final int OWNER_TAG = 0x01;
	private static final int NOT_BEFORE_TAG = 0x02;
	private static final int NOT_AFTER_TAG = 0x03;
	private static final int MODULUS_TAG = 0x04;
	private static final int EXPONENT_TAG = 0x05;
	private static final int DOMAIN_TAG = 0x06;
	private static final int STATE_TAG = 0x07;

	// KeyStore parser rules
	private static final int[][] KEYSTORE_PARSE_RULE = {
		// Owner String
		{OWNER_TAG, STRING_TYPE},
		// Not Before Long
		{NOT_BEFORE_TAG, LONG_TYPE},
		// Not After Long
		{NOT_AFTER_TAG, LONG_TYPE},
		// Modulus Bytes
		{MODULUS_TAG, BINARY_TYPE},
		// Exponent Bytes
		{EXPONENT_TAG, BINARY_TYPE},
		// Domain String
		{DOMAIN_TAG, STRING_TYPE},
		// State String
		{STATE_TAG, STRING_TYPE}
	};

	// Hold All certificates in the KeyStore
	private Attribute[] mTable = null;

	/**
	 * Only parse creates instances, and only when at least one entry was read, so the table is
	 * never empty.
	 */
	private MIDPKeyStore(Attribute[] attributes) {
		mTable = attributes;
	}

	/**
	 * Big-endian: bytes 0x01 0x02 give 258. A length outside 1 to 8 is treated as 8.
	 */
	private static long bytesToLong(byte[] buffer,int begin, int len) {
		long result = 0;

		if (len > 8 || len <= 0) {
			len = 8;
		}

		for (int l = 0; l < len; l++) {
			result = (result << 8) | (0x00FF & buffer[begin + l]);
		}
		return result;
	}

	/**
	 * Big-endian and unsigned per byte: 0x01 0x00 gives 256, so a two-byte length ranges from 0 to
	 * 65535. A length outside 1 to 4 is treated as 4.
	 */
	private static int bytesToInt(byte[] buffer,int begin, int len) {
		int result = 0;

		if (len > 4 || len <= 0) {
			len = 4;
		}

		for (int l = 0; l < len; l++) {
			result = (result << 8) | (0x00FF & buffer[begin + l]);
		}
		return result;
	}

	/**
	 * Parse a KeyStore file
	 * @param ksFile
	 * @return null if the file holds no entries
	 * @throws InstallParseException
	 */
	public static MIDPKeyStore parse(String ksFile) throws InstallParseException {
		// Any IOException, including a missing file, ends in InstallParseException(80) below.
		try (FileInputStream fio = new FileInputStream(ksFile);
				BufferedInputStream bio = new BufferedInputStream(fio, 8192)) {

			Attribute att;
			long notBefore = 0;
			long notAfter = 0;
			byte[] modulus = null;
			String tempStr = "";
			int bLength;
			int readLength;
			byte tag;
			byte type;
			int j;
			byte[] buf = new byte[MAX_PARSE_BUFFER_SIZE];
			ByteArrayOutputStream bytesBuf = new ByteArrayOutputStream();

			// The first byte of the file belongs to no entry and is not checked.
			bio.skip(1); // skip the leading byte

			ArrayList<Attribute> table = new ArrayList<Attribute>(DEFAULT_KS_SIZE);


			// Entries are read until the stream reports no bytes left; a file ending inside an
			// entry fails with error 80 instead of dropping the partial entry.
			while (bio.available() > 0) {
				att = new Attribute();
				// each entry holds the first six records of the parse rule
				for (j = 0; j < 6; j++) {
					// parse TAG and TYPE
					if (bio.read(buf,0,2) != 2) {
						throw new InstallParseException(80);
					}

					tag = buf[0];
					type = buf[1];
					// Records must appear exactly in rule order, so a missing or reordered record
					// rejects the whole file.
					if (tag != KEYSTORE_PARSE_RULE[j][0] ||
						type != KEYSTORE_PARSE_RULE[j][1]) {
						throw new InstallParseException(80);
					}

					// parse VALUE
					switch (type) {
					case BINARY_TYPE:
						if (bio.read(buf,0,2) != 2) {	// Get BINARY value length
							throw new InstallParseException(80);
						}

						// Binary values carry a two-byte unsigned length; a new array is made each
						// time, so modulus and exponent never share a buffer.
						bLength = bytesToInt(buf, 0, 2);
						modulus = new byte[bLength];

						if (bio.read(modulus,0,bLength) != bLength) {
							throw new InstallParseException(80);
						}

						break;
					case STRING_TYPE:
						if (bio.read(buf,0,2) != 2) {
							throw new InstallParseException(80);
						}
						//returned length of the string
						bLength = bytesToInt(buf,0,2);
						// Strings longer than the 64-byte buffer are read in chunks; the chunks are
						// collected and then decoded together with the platform default charset.
						bytesBuf.reset();

						//read the given string
						while (bLength > 0) {
							if (bLength > MAX_PARSE_BUFFER_SIZE) {
								readLength = bio.read(buf,0,MAX_PARSE_BUFFER_SIZE);
								if (readLength != MAX_PARSE_BUFFER_SIZE) {
									throw new InstallParseException(80);
								}
							} else {
								readLength = bio.read(buf,0,bLength);
								if (readLength != bLength) {
									throw new InstallParseException(80);
								}
							}

							bytesBuf.write(buf,0,readLength);
							bLength -= readLength;
						}// while
						//copy the string to the tempStr variable
						tempStr = new String(bytesBuf.toByteArray());
						break;

					case LONG_TYPE:
						// Only the two date tags use this type; the value is a signed 64-bit
						// big-endian number passed to Date as milliseconds.
						if (bio.read(buf,0,8) != 8) {	// Always 8 bytes length
							throw new InstallParseException(80);
						}

						switch (tag) {
						case NOT_AFTER_TAG:
							notAfter = bytesToLong(buf, 0, 8);
							break;
						case NOT_BEFORE_TAG:
							notBefore = bytesToLong(buf, 0, 8);
							break;
						}
					default:
						break;
					}

					// Runs after the value is read: binary values arrive in modulus and strings in
					// tempStr, so the tag decides which field receives them.
					switch (tag) {
					case EXPONENT_TAG:
						att.setExponent(modulus);
						break;
					case MODULUS_TAG:
						att.setModulus(modulus);
						break;
					case NOT_BEFORE_TAG:
						att.setNotBefore(notBefore);
						break;
					case NOT_AFTER_TAG:
						att.setNotAfter(notAfter);
						break;
					case OWNER_TAG:
						att.setOwner(tempStr);
						break;
					case DOMAIN_TAG:
						att.setDomain(tempStr);
						break;
					case STATE_TAG:
						att.setState(tempStr);
						break;
					}
				}

				table.add(att);
			}// while

			// An empty file yields null, not an empty keystore.
			if (table.size() != 0) {
				Attribute[] Attributes = new Attribute[table.size()];
				table.toArray(Attributes);
				return new MIDPKeyStore(Attributes);
			}
		} catch (IOException ioe) {
			Logger.setErrorLog("MIDPKeyStore", "In parse,it can't find jamKeyStore file");
			throw new InstallParseException(80);
		}

		return null;
	}

	/**
	 * Find the root certificate for a certificate
	 * @param cert
	 * @return The attribute of root certificate for the certificate,
	 * 		   null if not found
	 */
	public Attribute findParentCertAttribute(X509Certificate cert) {
		int index = findRootCertificate(cert);
		return (index < 0 ? null : mTable[index]);
	}


	/**
	 * In english, convert to readable format.
	 * @param in String format which split between ","
	 * @return String after convert.
	 */
	private String convertToReadable(String in){
		// Parse "EmailAddress"
		if(in.indexOf("1.2.840.113549.1.9.1") >= 0){

			// Assumes the OID text starts the item; those 20 characters are replaced by
			// "EmailAddress".
			StringBuilder sb = new StringBuilder(in);
			sb.replace(0, 20, "EmailAddress");

			// RFC 2253 writes such a value as "#" followed by the hex of its DER encoding.
			int i = sb.indexOf("#");
			if(i > 0){
				String subItem = sb.substring(i+1);

				byte[] arr = new byte[subItem.length()/2];
				for(int x=0; x<arr.length; x++){
					String code = subItem.substring(x*2, x*2+2);
					arr[x] = (byte)Integer.parseInt(code.toString(), 16); 
				}

				// Check "\x16"
				if(arr[0] == 0x16){
					if(arr[1]+2 == arr.length){
						subItem = "";
						try{
							subItem = new String(arr, 2, arr.length - 2, "ASCII");
						}catch (Exception e) {
						}
					}else{ // Not match length
						subItem = "";
					}
				}


				sb.replace(i, sb.length(), subItem);
			}

			Logger.setDebugLog("xxx", sb.toString());
			return(sb.toString());
		}else{
			return in;
		}
	}

	/**
	 * Find the KeyStore entry whose owner contains every part of the
	 * certificate's issuer name.
	 * @param cert Input the certificate, which you want the attribute in KeyStore.
	 * @return the index of the matching entry, -1 if not found
	 */
	private int findRootCertificate(X509Certificate cert) {
		int index = -1;
		// Issuer name in RFC 2253 form, such as "CN=x,O=y".
		String issuerName = ((X500Principal) cert.getIssuerDN())
				.getName(X500Principal.RFC2253);

		StringBuilder sbuf = new StringBuilder();
		ArrayList<String> list = new ArrayList<String>(10);
		sbuf.append(issuerName);

		// split string
		int end = 0;
		int start = 0;
		while(true){
			// Splits at unescaped commas. For "\," the backslash is removed and the search resumes
			// past the comma, so it stays inside the item.
			end = sbuf.indexOf(",", end);
			if(end < 0){
				// The text after the last comma, or the whole name if it has one part, is added
				// unless it is empty.
				if (start < sbuf.length()) {
					String item = convertToReadable(sbuf.substring(start).trim());
					list.add(item);
				}
				break;
			}else if(end > 0 && sbuf.charAt(end-1) == '\\'){
				sbuf.deleteCharAt(end-1);  // Delete "\"
				continue;
			}
			String item = convertToReadable(sbuf.substring(start, end).trim());
			list.add(item);

			end+=1;
			start = end;
		}

		if (list.size() == 0)
			return index;

		boolean isFound;
		// Check all string and find profile, that we need.
		for (int i = 0; i < mTable.length; i++) {
			sbuf.setLength(0);
			// Each part must occur in the owner. A matched part is deleted, so two equal parts
			// need two occurrences. The first matching entry wins.
			sbuf.append(mTable[i].getOwner());
			isFound = true;
			for (int j = 0; j < list.size(); j++) {
				int pos = sbuf.indexOf(list.get(j));
				if (pos < 0) {
					isFound = false;
					break;
				}

				sbuf.delete(pos, pos + list.get(j).length());
			}

			if (isFound) {
				index = i;
				break;
			}
		}

		return index;
	}

	/**
	 * Defines the fixed attribute structure
	 * 
	 */
	public static class Attribute {
		private String mOwner = null;
		private Date mNotBefore = null;
		private Date mNotAfter = null;
		private byte[] mModulus = null;
		private byte[] mExponent = null;
		private String mDomain = null;
		private String mState = null;

		public String getOwner() {
			return mOwner;
		}

		public void setOwner(String owner) {
			mOwner = owner;
		}

		public Date getNotBefore() {
			return mNotBefore;
		}

		public void setNotBefore(long notBefore) {
			mNotBefore = new Date(notBefore);
		}

		public Date getNotAfter() {
			return mNotAfter;
		}

		public void setNotAfter(long notAfter) {
			mNotAfter = new Date(notAfter);
		}

		public byte[] getModulus() {
			return mModulus;
		}

		public void setModulus(byte[] modulus) {
			mModulus = modulus;
		}

		public byte[] getExponent() {
			return mExponent;
		}

		public void setExponent(byte[] exponent) {
			mExponent = exponent;
		}

		public String getDomain() {
			return mDomain;
		}

		public void setDomain(String domain) {
			mDomain = domain;
		}

		public void setState(String state) {
			mState = state;
		}

		public String getState() {
			return mState;
		}
	}
}
