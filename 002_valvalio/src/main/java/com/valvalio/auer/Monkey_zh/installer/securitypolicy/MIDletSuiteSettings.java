/*
 * Keeps one suite's security settings, a trusted flag, a push setting and one Level for each of
 * the 30 MIDP permission names, and reads and writes them as a fixed byte record. Callers fill
 * levels by permission name or by FunctionGroup, and each slot in levels lines up by index with
 * the permissions array. store writes the record that load parses: byte 0 is 1, byte 1 the trusted
 * flag, byte 2 the push value, byte 3 the count, then the defaults, a second count byte, then the
 * maximums.
 */
package com.valvalio.auer.Monkey_zh.installer.securitypolicy;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MIDletSuiteSettings {

    /** List of all permissions defined in MIDP */
    private static final String[] permissions = new String[]{
        "com.sun.midp",
        "com.sun.midp.midletsuite.ams",
        "javax.microedition.io.Connector.http",
        "javax.microedition.io.Connector.socket",
        "javax.microedition.io.Connector.https",
        "javax.microedition.io.Connector.ssl",
        "javax.microedition.io.Connector.serversocket",      
        "javax.microedition.io.Connector.datagram",
        "javax.microedition.io.Connector.datagramreceiver",
        "javax.microedition.io.Connector.comm",
        "javax.microedition.io.PushRegistry",
        "javax.microedition.content.ContentHandler",
        "javax.microedition.io.Connector.sms",
        "javax.microedition.io.Connector.cbs",
        "javax.wireless.messaging.sms.send",
        "javax.wireless.messaging.sms.receive",
        "javax.wireless.messaging.cbs.receive",
        "javax.microedition.io.Connector.mms",
        "javax.wireless.messaging.mms.send",
        "javax.wireless.messaging.mms.receive",
        "javax.microedition.media.control.RecordControl",
        "javax.microedition.media.control.VideoControl.getSnapshot",
        "javax.microedition.io.Connector.file.read",
        "javax.microedition.io.Connector.file.write",
        "javax.microedition.pim.ContactList.read",
        "javax.microedition.pim.ContactList.write",
        "javax.microedition.pim.EventList.read",
        "javax.microedition.pim.EventList.write",
        "javax.microedition.pim.ToDoList.read",
        "javax.microedition.pim.ToDoList.write"
    };

    /**
     * The underlying domain value.
     */
    private boolean isTrusted = false;

    /**
     * The value of push settings
     */
    private int pushNumber = 0;

    /**
     * The value of permissions
     */
    private int numOfPermissions = 0;

    /**
     * The container for the floowing numOfPermissions elements
     */
    private Level[] levels = new Level[permissions.length];


    /**
     * Returns the trusted flag, not a domain name.
     */
    public boolean getDoamin() {
        return isTrusted;

    }

    /**
     * Reads at most 67 bytes, looping because a single read may return fewer; if the stream ends
     * early, the bytes that were not read stay zero.
     */
    public void load(InputStream in) throws IOException{

        byte[] tmpData = new byte[67];
        int total = 0;
        int read;
        while (total < tmpData.length
                && (read = in.read(tmpData, total, tmpData.length - total)) != -1) {
            total += read;
        }
        // An empty stream leaves every field as it was.
        if (total == 0){
            return;
        }

        // The count must be 0 to 30 so that the maximums, whose last byte is at index 2 × count +
        // 4, fit in the 67-byte buffer; with 30 the last byte is at index 64. The byte is signed,
        // so values above 127 arrive negative and are rejected.
        int count = tmpData[3];
        if (count < 0 || count > permissions.length) {
            throw new IOException("Invalid number of permissions: " + count);
        }

        isTrusted = tmpData[1] == 1? true: false;
        pushNumber = tmpData[2];
        numOfPermissions = count;
        byte[] defaultBytes = new byte[numOfPermissions];
        System.arraycopy(tmpData, 4, defaultBytes, 0, numOfPermissions);
        byte[] maxBytes = new byte[numOfPermissions];
        // Maximums start one byte after the defaults, skipping the second count byte that store
        // writes at index 4 + count.
        System.arraycopy(tmpData, numOfPermissions + 5, maxBytes, 0, numOfPermissions);

        // Replaces the array; entries beyond the first n stay unset.
        levels = new Level[permissions.length];
        for(int i = 0; i < numOfPermissions; i++){
        	// Bytes widen to int with their sign, so a stored -1 (unknown level) reads back as -1.
        	levels[i] = new Level(defaultBytes[i], maxBytes[i]);
        }
    }

    public void store(OutputStream out) throws IOException {

        // Always writes all 30 slots, so both count bytes are 30 whatever numOfPermissions holds,
        // and the record is 65 bytes: defaults at 4 to 33, the count at 34, maximums at 35 to 64.
        byte[] tmpData = new byte[5 + levels.length * 2];
        tmpData[0] = 1;
        tmpData[1] = (byte) (isTrusted ? 1 : 0);
        // Only the low 8 bits of pushNumber are kept.
        tmpData[2] = (byte) pushNumber;
        tmpData[3] = (byte)levels.length;
        for(int i = 0; i < levels.length; i++){
        	// Empty slots are filled in the array itself with a never/never Level, so after store
        	// getPermissionLevel returns that Level instead of null.
        	if (levels[i] == null) {
        		levels[i] = new Level(0, 0);
        	}
        	tmpData[4 + i] = (byte)  levels[i].getDefaultLevel();
        	tmpData[5 + levels.length + i] = (byte) levels[i].getMaxLevel();
        }
        tmpData[4 + levels.length] = (byte) levels.length;
        out.write(tmpData);
        out.flush();
    }

    

    /**
     * Sets the domain trusted or not
     * @param isTrusted true/false
     */
    public void setTrusted(boolean isTrusted){
        this.isTrusted = isTrusted;
    }

    /**
     * Sets the push setting
     * @param pushNumber the push setting value
     */
    public void setPushInterruptSetting(int pushNumber){
        this.pushNumber = pushNumber;
    }
    /**
     * Set number of permissions
     * @param numOfPermissions numbers of permissions
     */
    public void setNumOfPermissions(int numOfPermissions) {
        this.numOfPermissions = numOfPermissions;
    }

    /**
     * Set permission level
     * @param permission permission to be set
     * @param level the level of the permission
     */
    public void setPermissionLevel(String permission, Level level) {
        // Names that are not in the list are ignored without an error.
        for (int i = 0; i < permissions.length; i++) {
            if (permissions[i].equals(permission)) {
                levels[i] = level;
            }
        }
    }

    /**
     * Get the level for a specified permission
     * @param permission the permission
     * @return the level for the permission
     */
    public Level getPermissionLevel(String permission) {
        for (int i = 0; i < permissions.length; i++) {
            if (permissions[i].equals(permission)) {
                return levels[i];
            }
        }
        // null is returned both for a name that is not in the list and for a known slot that has
        // not been set.
        return null;
    }
    
    /**
     * Every matching slot gets the same Level object, so a later setDefaultLevel on it changes all
     * of those permissions.
     */
    public void setFunctionGroupLevel(FunctionGroup funcGroup, Level level) {
    	String[] permissions = funcGroup.getPermissions();
    	for (String permission : permissions) {
			setPermissionLevel(permission, level);
    	}
    }
    
    public String toString() {
    	String line;
    	StringBuilder strBdr = new StringBuilder();
    	for (int i = 0; i < permissions.length; i++) {
    		// Unset slots print as (null); set slots print the names of their default and maximum.
    		if (levels[i] == null) {
    			strBdr.append("\t" + permissions[i] + "(null),\n");
    			continue;
    		}
    		strBdr.append("\t" + permissions[i] + "(" + Level.getLevelNameByVlue(levels[i].getDefaultLevel()) + ", " + Level.getLevelNameByVlue(levels[i].getMaxLevel()) + "),\n");
    	}
        line = "MIDletSuiteSettings[\n"
               + "\tisTrusted : " + isTrusted + ",\n"
               + "\tPush Setting: " + pushNumber + ",\n"
               + "\tNumber of Permissions : " + numOfPermissions + ",\n"
               + strBdr.toString() + "]";
    	
    	return line;
    }
}
