package com.valvalio.auer.Monkey_zh.utility;

import java.io.ByteArrayOutputStream;

public class Converter {

	/**
	 * Convert byte array to hex string
	 * @param arr byte array
	 * @return string
	 */
	public static String toHexString(byte[] arr) {
		StringBuilder builder = new StringBuilder();
		for (int counter = 0; counter < arr.length; counter++) {
			builder.append(String.format("%1$02x", arr[counter] ).toUpperCase());
		}
		return builder.toString();
	}

	/**
	 * Convert hex string to bytes array
	 * @param str string
	 * @return bytes array
	 */
	public static byte[] toByteArray(String str) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
        int index = 0;
        // Consumes two characters per byte, e.g. "0AFF" gives {0x0A, 0xFF}. Odd length throws
        // StringIndexOutOfBoundsException, and non-hex characters throw NumberFormatException.
        for (int counter = 0; counter < str.length(); counter += 2) {
            bos.write(Integer.parseInt(str.substring(counter, counter + 2), 16) & 0xFF);
            index++;
        }
        return bos.toByteArray();
	}
	
	/**
	 * Convert a short number to byte array
	 * @param s short
	 * @return bytes array
	 */
	public static byte[] shoretoByteArray(short s) {
		// Big-endian order, e.g. 0x1234 gives {0x12, 0x34}.
		byte[] b = new byte[2];
		b[0] = (byte) ((s & 0xFF00) >> 8);
		b[1] = (byte) (s & 0xFF);
		return b;
	}
	
	/**
	 * Reads the bytes as ASCII decimal digits, e.g. "0042" gives 42. Any failure returns -1, which
	 * a caller cannot tell apart from a parsed "-1".
	 */
	public static int toDEXInteger(byte[] fourBytesArray) {
		String DEXValue = null;
		int DEXInteger = -1;
		try {
			DEXValue = new String(fourBytesArray, "ASCII");
			DEXInteger = Integer.parseInt(DEXValue);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return DEXInteger;
	}
	
   /**
    * Big-endian order, e.g. 0x01020304 gives {1, 2, 3, 4}.
    */
   public static byte[] intToByteArray(int src) {  
        byte[] rs = new byte[] {  
            (byte) ((src >> 24) & 0xFF),  
            (byte) ((src >> 16) & 0xFF),
            (byte) ((src >> 8) & 0xFF),
            (byte) ((src>>0) & 0xFF)};  
        return rs;  
    } 
}
