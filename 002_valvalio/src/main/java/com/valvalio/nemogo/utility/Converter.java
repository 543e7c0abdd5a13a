/*
 * Static helpers, with no shared state, that convert between byte arrays, hexadecimal text,
 * big-endian integer bytes and ASCII decimal numbers.
 */
package com.valvalio.nemogo.utility;

import java.io.ByteArrayOutputStream;

/**
 *  Converter Class
 */
public class Converter {
	
	/**
	 * To turn byte array to a hex String
	 */
    public static String toHexString(byte[] arr) {
        StringBuilder builder = new StringBuilder();
        for (int counter = 0; counter < arr.length; counter++) {
            // Formatting a Byte with %x uses its unsigned value, so -1 gives "ff", upper-cased to
            // "FF"; an empty array gives "".
            builder.append(String.format("%1$02x", arr[counter]).toUpperCase());
        }
        return builder.toString();
    }
	
    /**
     * Parses a hex String into a byte array, two characters per byte.
     */
    public static byte[] toByteArray(String str) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        int index = 0;
        // Reads two characters per step, so "0aFF" gives {0x0A, 0xFF}. An odd length makes the
        // last substring throw, and non-hex text throws NumberFormatException.
        for (int counter = 0; counter < str.length(); counter += 2) {
            bos.write(Integer.parseInt(str.substring(counter, counter + 2), 16) & 0xff);
            index++;
        }
        return bos.toByteArray();
    }
    
    /**
     * Splits a short into two big-endian bytes.
     */
    public static byte[] shoretoByteArray(short s) {
        byte[] b = new byte[2];
        // Example: 0x1234 becomes {0x12, 0x34}.
        b[0] = (byte) ((s & 0xff00) >> 8);
        b[1] = (byte) (s & 0xff);
        return b; 
    }
    

    public static byte[] intToByteArray(int src) {
        byte[] rs = new byte[4];
        
        // The most significant byte comes first: 258 becomes {0, 0, 1, 2}.
        rs[0] = (byte) ((src >>24) & 0xFF);
        rs[1] = (byte) ((src >>16) & 0xFF);
        rs[2] = (byte) ((src >>8) & 0xFF);
        rs[3] = (byte) (src & 0xFF);
        
        return rs;
    }
    
    public static int toDEXInteger(byte bytes[]) {
    	// -1 is returned on any failure, so a parse error cannot be told apart from the bytes
    	// "-1"; "42" gives 42.
    	int iResult = -1;
        try {
        	String s = new String(bytes, "ASCII");
        	iResult = Integer.parseInt(s);
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return iResult;
    }
    
}
