/*
 * Writes a string to a file as bytes in a shared charset, UTF-8 by default. A file can be written
 * as the raw bytes, or as those bytes after a two-byte big-endian length prefix. The charset is a
 * static field, so setEncoding changes it for every later write from any caller. The path
 * overloads create the file if it is missing, then delegate to the File overloads. Each write
 * replaces the file's previous content.
 */
package com.valvalio.auer.Monkey_zh.installer;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class InstallFileWriter {
    
    /**
     * An unknown charset name is not caught here; getBytes then throws
     * UnsupportedEncodingException, an IOException, on the next write.
     */
    private static String encoding = "UTF-8";
    
    public static void setEncoding(String encoding)
    {
        InstallFileWriter.encoding = encoding;
    }
    
    public static void write(String content, File file) throws IOException
    {

        // A null string is written as an empty file, or in writeWithLength as just the prefix 0x00
        // 0x00.
        if (content == null) {
            content = "";
        }
        
        byte[] outBuff = null;
        
        outBuff = content.getBytes(encoding);

        // Opening a FileOutputStream truncates an existing file, so the old content is replaced
        // rather than appended to.
        BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(file), 8*1024);

        try {
            out.write(outBuff);
            out.flush();
        } finally {
            out.close();
        }

        
    }
    
    public static void write(String content, String filePath) throws IOException
    {
        File file = new File(filePath);
        if(file.exists() == false)
        {
            file.createNewFile();
        }
        
        write(content, new File(filePath));
    }
    
    public static void writeWithLength(String content, File file) throws IOException
    {

        if (content == null) {
            content = "";
        }
        
        byte[] tmp = null;
        
        tmp = content.getBytes(encoding);
        // two-byte big-endian length prefix followed by the content
        byte[] outBuff = new byte[tmp.length + 2];
        // The prefix holds the byte count, not the character count; e.g. 300 bytes gives 0x01
        // 0x2C. Lengths above 65535 keep only their low 16 bits, so 70000 is written as 4464.
        outBuff[0] = (byte)((tmp.length >> 8)&0xFF);
        outBuff[1] = (byte)(tmp.length&0xFF);
        System.arraycopy(tmp, 0, outBuff, 2, tmp.length);

        BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(file), 8*1024);

        try {
            out.write(outBuff);
            out.flush();
        } finally {
            out.close();
        }

        
    }
    
    public static void writeWithLength(String content, String filePath) throws IOException
    {
        File file = new File(filePath);
        if(file.exists() == false)
        {
            file.createNewFile();
        }
        
        writeWithLength(content, new File(filePath));
    }
    
}
