/*
 * Reads MIDlet suite descriptors (JAD or JAR manifest text made of "Key: value" lines), checks
 * them, and wraps the accepted attributes in an InstallProperty. parse is the only way to build an
 * instance. It checks key and value characters with verifyKey and verifyValue, and sends MIDlet-,
 * MicroEdition- and other keys through per-attribute checks such as verifyMidletN,
 * verifyPermission and verifyMidletPushN. After the loop it checks ordinal continuity and required
 * attributes with verifyMustAttribute, and most failed checks throw an InstallParseException
 * carrying a numeric code. The getters read the stored table plus the name, version, vendor and
 * counts kept in fields, while parseJadValueByKey is a separate lenient lookup of one key in a JAD
 * file.
 */
package com.valvalio.auer.Monkey_zh.installer;

import com.valvalio.auer.Monkey_zh.utility.Logger;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Hashtable;
import java.util.Map;

/**
 * Instances come only from parse, which fills the fields after every check passes, so each
 * instance has a non-null name, version and vendor.
 */
public class InstallProperty {
	/**
	 * Exact permission names accepted in MIDlet-Permissions and MIDlet-Permissions-Opt;
	 * verifyPermission compares whole strings, so a name must match an entry character for
	 * character, case included.
	 */
	public static String[] PERMISSIONS = {"com.sun.midp",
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
											"javax.microedition.pim.ToDoList.write"};
	
	/**
	 * Computed once at class initialisation from the array above (29 entries); verifyPermission
	 * scans this many entries instead of reading PERMISSIONS.length on each call.
	 */
	public static int SUPPORT_PERMISSIONS_LENGTH = PERMISSIONS.length;
	
    /**
     *  Return Type{JAD, Manifest}.<br>
     *  Use toString() to get it's string data.
     */
    public enum Type{
        /**
         * JAD selects the stricter character rules in verifyKey and verifyValue and enables the
         * Jar-URL and Jar-Size handling in parse; getType returns the constant given to parse.
         */
        JAD,Manifest
    }
    
    /**
     * Digits only, with no sign, so "-1" or "1.5" is rejected while a value too large for a long
     * still matches.
     */
    public static final String SIZE_PATTERN = "[0-9]+";
    /**
     * An ordinal without a leading zero: "3" matches, but "0" and "03" do not, and such MIDlet-
     * keys fall through the named checks and are dropped.
     */
    public static final String MIDLET_N_PATTERN = "[1-9][0-9]*";
    /**
     * Matched against the text after "MIDlet-", so it recognises keys such as "MIDlet-Push-2";
     * parse then strips the five characters of "Push-" to get the ordinal.
     */
    public static final String MIDLET_PUSH_REGISTRY_N_PATTERN = "Push-[1-9][0-9]*";
    /**
     * Also applied to the part after "MIDlet-", e.g. "Certificate-1-2"; such keys are stored with
     * no further check.
     */
    public static final String MIDLET_CERTIFICATE_PATTERN = "Certificate-([1-9][0-9]*)-([1-9][0-9]*)";
    
    private static final String TAG = "InstallProperty";
    
    /**
     * Full attribute keys as they appear in a descriptor; accepted attributes are stored under
     * these exact strings, and the getters look them up with them.
     */
    public static final String MIDLET_DATA_SIZE = "MIDlet-Data-Size";  
    public static final String MIDLET_DESCRIPTION = "MIDlet-Description";
    public static final String MIDLET_DELETE_CONFIRM = "MIDlet-Delete-Confirm";	    
    public static final String MIDLET_DELETE_NOTIFY = "MIDlet-Delete-Notify";
    public static final String MIDLET_ICON = "MIDlet-Icon";
    public static final String MIDLET_INFO_URL = "MIDlet-Info-URL";
    public static final String MIDLET_INSTALL_NOTIFIY = "MIDlet-Install-Notify";	
    public static final String MIDLET_JAR_URL = "MIDlet-Jar-URL";
    public static final String MIDLET_JAR_SIZE = "MIDlet-Jar-Size";
    public static final String MIDLET_JAR_RSA_SHA1 = "MIDlet-Jar-RSA-SHA1";
    public static final String MIDLET_NAME = "MIDlet-Name";
    public static final String MIDLET_VENDOR = "MIDlet-Vendor";
    public static final String MIDLET_VERSION = "MIDlet-Version";
    public static final String MIDLET_PERMISSIONS = "MIDlet-Permissions";
    public static final String MIDLET_PERMISSIONS_OPT = "MIDlet-Permissions-Opt";	    
    /**
     * Prefix only; an ordinal is appended, as in MIDLET_PUSH_N + 1, for the continuity check and
     * for getMIDletPushRegist.
     */
    public static final String MIDLET_PUSH_N = "MIDlet-Push-";
    public static final String MICROEDITION_CONFIGURATION = "MicroEdition-Configuration";	
    public static final String MICROEDITION_PROFILE = "MicroEdition-Profile";
    /**
     * Its length of 7 is used to cut keys in parse; the remainder is compared with the NO_PREFIX_
     * names below or with the ordinal patterns.
     */
    public static final String MIDLET_PREFIX = "MIDlet-";

    /**
     * Suffixes compared with a key after its "MIDlet-" or "MicroEdition-" prefix has been removed.
     */
    public static final String NO_PREFIX_MICROEDITION_PROFILE = "Profile";
    public static final String NO_PREFIX_MICROEDITION_CONFIGURATION = "Configuration";
    public static final String NO_PREFIX_MIDLET_DATA_SIZE = "Data-Size";  
    public static final String NO_PREFIX_MIDLET_DESCRIPTION = "Description";
    public static final String NO_PREFIX_MIDLET_DELETE_CONFIRM = "Delete-Confirm";	    
    public static final String NO_PREFIX_MIDLET_DELETE_NOTIFY = "Delete-Notify";
    public static final String NO_PREFIX_MIDLET_ICON = "Icon";
    public static final String NO_PREFIX_MIDLET_INFO_URL = "Info-URL";
    public static final String NO_PREFIX_MIDLET_INSTALL_NOTIFIY = "Install-Notify";
    public static final String NO_PREFIX_MIDLET_JAR_URL = "Jar-URL";
    public static final String NO_PREFIX_MIDLET_JAR_SIZE = "Jar-Size";
    public static final String NO_PREFIX_MIDLET_JAR_RSA_SHA1 = "Jar-RSA-SHA1";
    public static final String NO_PREFIX_MIDLET_NAME = "Name";
    public static final String NO_PREFIX_MIDLET_VENDOR = "Vendor";
    public static final String NO_PREFIX_MIDLET_VERSION = "Version";
    public static final String NO_PREFIX_MIDLET_PERMISSIONS = "Permissions";
    public static final String NO_PREFIX_MIDLET_PERMISSIONS_OPT = "Permissions-Opt";	    

	    
    /**
     * Set by parse from MIDlet-Name, MIDlet-Version and MIDlet-Vendor; these three are never put
     * into mMIDletAttribute, so getProperty cannot return them.
     */
    private String mName;
    /**
     * Number of distinct MIDlet-<n> keys; parse has verified that MIDlet-1 through MIDlet-<count>
     * all exist.
     */
    private int mMIDletCount;
    /**
     * Number of distinct MIDlet-Push-<n> keys, checked the same way to run from 1 without gaps.
     */
    private int mMIDletPushCount;
    private MIDletSuite.Version mVersion;
    private Type mCfgType;
    private String mVendor;
    /**
     * Accepted attributes keyed by their full name, prefix included; it is built as a Hashtable in
     * parse, so it holds no null keys or values.
     */
    protected Map<String, String> mMIDletAttribute;

    /**
     *  Type.JAD = 0;
     *  Type.Manifest = 1;
     * @param type: Config file type. see Type.
     */
    private InstallProperty(Type type) {
        // Only the type is set here; parse assigns the remaining fields directly once validation
        // is complete.
        mCfgType = type;
    }
    
    /**
     * Parses without copying the lines read to any output.
     */
    public static InstallProperty parse(InputStream input, Type type,String encode) throws InstallParseException, IOException {
    	return parse(input, type, encode, null);
    }
    
    /**
     * Reads lines until end of input or the first line of two characters or fewer, checking each
     * one as it goes. The input is decoded with encode. Both streams are closed in the finally
     * block whether parsing succeeds or throws, so callers must not reuse them afterwards. The
     * exception carries the code of the first rule broken.
     */
    public static InstallProperty parse(InputStream input, Type type,String encode, OutputStream output) throws InstallParseException, IOException {
    	BufferedReader is = new BufferedReader(new InputStreamReader(input, encode), 8 * 1024);
    	BufferedWriter os = null;
    	if(output != null)
    		os = new BufferedWriter(new OutputStreamWriter(output), 8 * 1024);
        String attributeKey;
        String attributeValue;
        Hashtable<String, String> table;
        String name = null;
        MIDletSuite.Version version = null;
        String vendor = null;
        // Each counter is raised once per distinct accepted key; after the loop they bound the
        // 1..n continuity checks.
        int n_midletCounter = 0;
        int n_midlet_pushCounter = 0;
        
        try {
            table = new Hashtable<String, String>();                
            String line;
            String sep = ":";
            
            // The length test stops parsing at a blank line or at a short line such as "A:", so
            // later lines are neither read nor echoed.
            while(((line = is.readLine()) != null) && (line.length() > 2)) {
            	// A line is echoed before it is checked, so a line that makes parse throw has
            	// already been written.
            	if(os != null){
            		os.write(line);
            		os.write("\n");
            	}
            	// A line with no colon is a format error (28); colons inside a value are fine
            	// because only the first one splits the line.
            	if(line.indexOf(':') < 0){
            		Logger.setErrorLog(TAG, "Format invalid");
            		throw new InstallParseException(28);
            	}
                // Everything before the first colon, trimmed, is the key, so "MIDlet-1 : a,b,c"
                // gives "MIDlet-1".
                attributeKey = line.substring(0, line.indexOf(sep)).trim();
                attributeValue = null;
                // First occurrence wins: a repeated key already in the table is skipped unchecked.
                // Name, Version and Vendor never enter the table, so a repeated one is processed
                // again and the later value replaces the earlier.
                if (!table.containsKey(attributeKey)) {
                	
                	// Key characters are checked for the given type before the value is cut out;
                	// failure gives code 28.
                	if(!verifyKey(attributeKey, type)){
                		Logger.setErrorLog(TAG, "Key format invalid");
                		throw new InstallParseException(28);
                	}
                            
                    attributeValue = line.substring(line.indexOf(sep) + 1, line.length()).trim();
                    
                    // Value characters are checked next; failure gives code 29.
                    if(!verifyValue(attributeValue, type)){
                    	Logger.setErrorLog(TAG, "Value format invalid");
                		throw new InstallParseException(29);
                    }
                    
                    // Keys starting with "MIDlet-" go through the chain below, where midletN is
                    // the remainder, e.g. "1", "Name" or "Push-2".
                    if(attributeKey.length() >= MIDLET_PREFIX.length() && attributeKey.substring(0, MIDLET_PREFIX.length()).equals(MIDLET_PREFIX)){
	                    String midletN = attributeKey.substring(MIDLET_PREFIX.length(), attributeKey.length());
	                    // An ordinal MIDlet-<n> must hold at least three comma-separated fields;
	                    // verifyMidletN returns 0 or the code used for the exception.
	                    if(midletN.matches(MIDLET_N_PATTERN)){
	                    	int ret = verifyMidletN(midletN,attributeValue);
	                    	if (ret != 0) {
	                            throw new InstallParseException(ret);
	                        }
	                    	n_midletCounter++;
	                    }else if(midletN.equals(NO_PREFIX_MIDLET_NAME)){
	                    	// An empty name is rejected with 13, the same code verifyMustAttribute
	                    	// uses when Name is absent.
	                    	if(attributeValue.length() == 0){
	                    		Logger.setErrorLog(TAG, "Missing suite name.");
	                    		throw new InstallParseException(13);
	                    	}
	                    		
	                        name = attributeValue;
	                        // Name, version and vendor are kept in fields, not in the attribute table
	                        continue;
	                    }else if(midletN.equals(NO_PREFIX_MIDLET_VERSION)){
	                        // A null result from MIDletSuite.parseVersion is treated as an
	                        // unusable version and rejected with 15.
	                        version = MIDletSuite.parseVersion(attributeValue);
	                        if (version == null) {
	                        	Logger.setErrorLog(TAG, "Missing version.");
	                            throw new InstallParseException(15);
	                        }
	                        continue;
	                    }else if(midletN.equals(NO_PREFIX_MIDLET_VENDOR)){
	                    	if(attributeValue.length() == 0){
	                    		Logger.setErrorLog(TAG, "Missing vendor.");
	                    		throw new InstallParseException(14);
	                    	}
	                    		
	                    	vendor = attributeValue;
	                    	continue;
	                    }else if(midletN.equals(NO_PREFIX_MIDLET_ICON)){
	                    	// A name that fails the PNG check is only logged; the attribute is
	                    	// still stored below.
	                    	if(verifyMidletIcon(attributeValue) == false)
	                    		Logger.setErrorLog(TAG, "The case-sensitive absolute name of a PNG file.");
	                    }else if(midletN.equals(NO_PREFIX_MIDLET_JAR_RSA_SHA1)){
	                    	// An empty signature is dropped rather than stored, so getJarRSASHA1
	                    	// then returns null.
	                    	if(attributeValue.length() == 0)
	                    		continue;
	                    }else if(midletN.equals(NO_PREFIX_MIDLET_DESCRIPTION)){
	                    }else if(midletN.equals(NO_PREFIX_MIDLET_DATA_SIZE)){
	                    	// Data-Size must be all digits, else code 29.
	                    	if(attributeValue.matches(SIZE_PATTERN) == false){
	                    		Logger.setErrorLog(TAG, "Data-Size is not a integer.");
	                    		throw new InstallParseException(29);
	                    	}
	                    }else if(midletN.equals(NO_PREFIX_MIDLET_PERMISSIONS) || midletN.equals(NO_PREFIX_MIDLET_PERMISSIONS_OPT)){
	                    	// Every comma-separated name must appear in PERMISSIONS, else code 49;
	                    	// Permissions and Permissions-Opt share this rule.
	                    	if(verifyPermission(attributeValue) == false){
	                    		Logger.setErrorLog(TAG, "<Permission> value is authorization failure");
	                    		throw new InstallParseException(49);
	                    	}
	                    }else if(midletN.matches(MIDLET_CERTIFICATE_PATTERN)){
	                    }else if(midletN.matches(MIDLET_PUSH_REGISTRY_N_PATTERN)){
	                    	// substring(5) removes "Push-", so "Push-2" yields "2"; a result of 0
	                    	// means the value was empty or the ordinal did not fit in an int.
	                    	int midletPushN = verifyMidletPushN(midletN.substring(5), attributeValue);
	                    	if(midletPushN <= 0){
	                    		Logger.setErrorLog(TAG, "The lowest value of <n> MUST be 1 and consecutive ordinals MUST be used.");
	            				throw new InstallParseException(28); 
	                    	}
	                    	n_midlet_pushCounter++;
	                    	
	                    }else if(midletN.equals(NO_PREFIX_MIDLET_DELETE_CONFIRM)){
	                    	
	                    }else if(midletN.equals(NO_PREFIX_MIDLET_INSTALL_NOTIFIY) || midletN.equals(NO_PREFIX_MIDLET_DELETE_NOTIFY) || midletN.equals(NO_PREFIX_MIDLET_INFO_URL )){
	                    	// Length is counted in Java chars, not UTF-8 bytes: a 257-char URL
	                    	// fails with 29 and a 256-char one passes.
	                    	if((attributeValue.length() > 256)){
	                    		Logger.setErrorLog(TAG, "The URL MUST be no longer than 256 UTF-8 encoded characters.");
	                    		throw new InstallParseException(29);
	                    	}
	                    		
	    	
	            		}
	            		else if(type == Type.JAD){
	                        // Jar-URL and Jar-Size are stored only for a JAD; in a Manifest they,
	                        // like any other unlisted MIDlet- key, are skipped without error, and
	                        // a JAD also skips unlisted MIDlet- keys.
	                        if (midletN.equals(NO_PREFIX_MIDLET_JAR_URL)) {
	
	                		}
	                		else if(midletN.equals(NO_PREFIX_MIDLET_JAR_SIZE)){
	                			// Jar-Size must be all digits, else code 29.
	                			if(attributeValue.matches(SIZE_PATTERN) == false){
	                				Logger.setErrorLog(TAG, "Jar-Size is not a integer.");
	                				throw new InstallParseException(29); 
	                			}
	                		}
	                		else
	                			continue;
	                    }
	            		else
	            			continue;
                	}
                	else if(attributeKey.length() >= 13 && attributeKey.substring(0, 13).equals("MicroEdition-")){
                		// 13 is the length of "MicroEdition-"; only Profile and Configuration are
                		// kept. Keys with neither prefix fall straight through and are stored
                		// after only the character checks.
                		String microedition = attributeKey.substring(13, attributeKey.length());
                		if(!microedition.equals(NO_PREFIX_MICROEDITION_PROFILE) && !microedition.equals(NO_PREFIX_MICROEDITION_CONFIGURATION)){
	                   		continue;
                		}
                	}
                	Logger.setDebugLog(TAG, "attributeKey=" + attributeKey + ", attributeValue=" + attributeValue);
                    // Reached only by attributes that passed their checks; the value is non-null
                    // here, which Hashtable requires.
                    table.put(attributeKey, attributeValue);
                }
            }
            // Because duplicates are skipped, n_midletCounter equals the number of distinct
            // MIDlet-<n> keys, so requiring MIDlet-1..MIDlet-count proves they are consecutive.
            // With MIDlet-1 and MIDlet-3 the count is 2, MIDlet-2 is missing, and parse throws 28.
            int i = 1;
            while(i <= n_midletCounter){
            	if(table.containsKey(MIDLET_PREFIX + i) == false){
            		Logger.setErrorLog(TAG, "The numeric value for <n> starts from 1 and MUST use consecutive ordinal numbers for additional entries.");
            		throw new InstallParseException(28); 
            	}
            	i++;
            }
            
            // Same continuity rule for MIDlet-Push-<n>.
            i = 1;
            while(i <= n_midlet_pushCounter){
            	if(table.containsKey(MIDLET_PUSH_N + i) == false){
            		Logger.setErrorLog(TAG, "The numeric value for <n> starts from 1 and MUST use consecutive ordinal numbers for additional entries.");
            		throw new InstallParseException(28); 
            	}
            	i++;
            }
            
            
            // Runs after the loop because name, version, vendor and the JAD Jar keys may appear on
            // any line.
            int required = verifyMustAttribute(table,type, name, vendor, version);
            if (required != 0) {
            	Logger.setErrorLog(TAG, "MUST keys do not all exist.");
                throw new InstallParseException(required);
            }
            
            // Fields are filled only after every check, so a failed parse never yields a partial
            // instance.
            InstallProperty iProperty = new InstallProperty(type);
            iProperty.mName = name;
            iProperty.mVersion = version;
            iProperty.mVendor = vendor;
            iProperty.mMIDletCount = n_midletCounter;
            iProperty.mMIDletPushCount = n_midlet_pushCounter;
            iProperty.mMIDletAttribute = table;
            return iProperty;

        } finally {
	    	// Closing the writer flushes the echoed lines; close errors are swallowed so they do
	    	// not replace an exception already thrown by parsing.
	    	if(os != null){
	    		 try { os.close(); }catch (IOException ioe) { /* ignored */ }
	    	}
            // Closing the reader also closes the caller's input stream, on every exit path.
            try { is.close(); }catch (IOException ioe) { /* ignored */ }
        }  
    }
    
    /**
     * Looks up one key in a JAD file without building an InstallProperty. It uses parse's
     * two-character stop rule but skips malformed lines instead of throwing. It returns the first
     * matching value that passes the JAD value check, and a failing match lets the search go on to
     * later lines. It returns null for a null key, no match, a missing file or any I/O error, and
     * decodes the file with the platform default charset.
     */
    public static String parseJadValueByKey(String file,String key){

        if(key == null)
            return null;
        
        BufferedReader is = null; 
        try
        {
            is = new BufferedReader(new InputStreamReader(new FileInputStream(file)), 8 * 1024);
            
        	String attributeKey;
            String attributeValue = null;              
            String line;
            String sep = ":";
            
            while(((line = is.readLine()) != null) && (line.length() > 2)) {
            	
            	if(line.indexOf(':') < 0){
            		Logger.setErrorLog(TAG, "Format invalid");
            		continue;
            	}
                attributeKey = line.substring(0, line.indexOf(sep)).trim();
                            
            	if(!verifyKey(attributeKey, Type.JAD)){
            		Logger.setErrorLog(TAG, "Key format invalid");
            		continue;
            	}
                            
                // Exact, case-sensitive match against the trimmed key.
                if(key.equals(attributeKey)){
                	
                    attributeValue = line.substring(line.indexOf(sep) + 1, line.length()).trim();
                	
                    if(!verifyValue(attributeValue, Type.JAD)){
                    	Logger.setErrorLog(TAG, "Value format invalid");
                		continue;
                    }
                    else
                    {
                        return attributeValue;
                    }
                }
            }//while
            return null;
        }
        catch (FileNotFoundException e)
        {
            // Errors are printed and execution falls through to the final return null.
            e.printStackTrace();
        } 
        catch (IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            // is stays null when the file could not be opened.
            if(is != null)
                try
                {
                    is.close();
                }
                catch (IOException e)
                {
                }
        }
        
        return null;
    }
    
    /**
     * Return MIDletSuite name
     * @return
     */
    public String getName() {
        return mName;
    }

    /**
     * mVersion is non-null for any instance from parse, because verifyMustAttribute rejects a
     * missing version.
     */
    public String getStrVersion() {
        return mVersion.toString();
    }
    
    /**
     * Return MIDletSuite vendor
     */
    public String getVendor() {
        return mVendor;
    }
    
    /**
     * Like the other table-backed getters, returns null when the descriptor had no such attribute.
     */
    public String getDescription(){
    	return this.mMIDletAttribute.get(MIDLET_DESCRIPTION);
    }
    /**
     * Return MIDletSuite info-url
     */
    public String getInfoURL(){
    	return this.mMIDletAttribute.get(MIDLET_INFO_URL);
    }
    
    /**
     * Return the MIDlet count
     */
    public int getMIDletCounter() {
        return mMIDletCount;
    }

    public int getMIDletPushCounter(){
    	return mMIDletPushCount;
    }
    
    /**
     * Return MIDletSuite type
     * @see Type
     */
    public Type getType() {
        return mCfgType;
    }
    
    /**
     * Return MIDletSuite version
     * @return
     */
    public MIDletSuite.Version getVersion() {
        return mVersion;
    }
    
    /**
     * Splits MIDlet-<n> on commas and trims each part, e.g. "Game, /g.png, com.x.Game" gives
     * {"Game", "/g.png", "com.x.Game"}; fields after the third become extra elements. Returns null
     * if MIDlet-<n> was not stored.
     */
    public String[] getStringArrayMIDletNInfo(int midletIndex){
    	String[] midletAttri = null;
    	String midletIn = MIDLET_PREFIX + midletIndex;
    	String midletAttriTmp = mMIDletAttribute.get(midletIn);
    	
    	if(midletAttriTmp != null){
    		midletAttri = midletAttriTmp.split(",");
    		for(int i = 0;i < midletAttri.length;i++)
    			midletAttri[i] = midletAttri[i].trim();
    		return midletAttri;
    	}
    	else
    		return midletAttri;
    }
    
    /**
     * Returns the stored value unsplit and untrimmed between fields.
     */
    public String getStringMIDletNinfo(int midletIndex){
    	String midletIn = MIDLET_PREFIX + midletIndex;
    	return mMIDletAttribute.get(midletIn);
    }
    
    /**
     * Element i holds MIDlet-Push-(i+1); parse checked that all these keys exist, so no element is
     * null, and a count of 0 gives an empty array.
     */
    public String[] getMIDletPushRegist(){
    	String[] PushRegistList = new String[this.mMIDletPushCount];
    	
    	for(int i = 0;i < this.mMIDletPushCount; i++)
    		PushRegistList[i] = this.mMIDletAttribute.get(MIDLET_PUSH_N + (i + 1));
    	
    	return PushRegistList;
    }
    
    /**
     * Return MIDletSuite icon
     */
    public String getIcon() {
        return mMIDletAttribute.get(MIDLET_ICON);
    }

    /**
     * Return MIDletSuite jar-url
     */
    public String getJarURL() {
        return mMIDletAttribute.get(MIDLET_JAR_URL);
    }
    
    /**
     * Return MIDletSuite jar-size
     */
    public long getJarSize() {
    	// Zero stands for both an absent attribute and one that does not fit in a long: the
    	// exception from parsing null or a 20-digit value is swallowed.
    	long JarSize = 0;
    	try{
    		JarSize = Long.parseLong(mMIDletAttribute.get(MIDLET_JAR_SIZE));
    	}catch(Exception e){}
        return JarSize;
    }
    
    /**
     * Return MIDletSuite Data-Size
     */
    public long getDataSize(){
    	// Same fallback to 0 for an absent or oversized Data-Size.
    	long DataSize = 0;
    	try{
    		DataSize = Long.parseLong(mMIDletAttribute.get(MIDLET_DATA_SIZE));
    	}catch(Exception e){}
        return DataSize;
    }
    
    /**
     * Return MIDletSuite MicroEdition-Profile
     */
    public String getMicroEditionProfile(){
    	return mMIDletAttribute.get(MICROEDITION_PROFILE);
    }
    
    /**
     * Return MIDletSuite MicroEdition-Configuration
     */
    public String getMicroEditionConfiguration(){
    	return mMIDletAttribute.get(MICROEDITION_CONFIGURATION);
    }
    
    /**
     * Splits MIDlet-Permissions on commas and trims each name, or returns null when absent; since
     * parse ran verifyPermission, each element is a name from PERMISSIONS.
     */
    public String[] getStringArrayPermissions(){
    	String[] PermissionList = null;
    	String PermissionTmp = mMIDletAttribute.get(MIDLET_PERMISSIONS);
    	if(PermissionTmp != null){
	    	PermissionList = PermissionTmp.split(",");
	    	for(int i = 0;i < PermissionList.length;i++)
	    		PermissionList[i] = PermissionList[i].trim();
    	}
    	return PermissionList;
    }
    
    public String getStringPermissions(){
    	return mMIDletAttribute.get(MIDLET_PERMISSIONS);
    }
    
    /**
     * Same splitting for MIDlet-Permissions-Opt, also checked by verifyPermission during parse.
     */
    public String[] getStringArrayPermissionsOpt(){
    	String[] PermissionOptList = null;
    	String PermissionTmp = mMIDletAttribute.get(MIDLET_PERMISSIONS_OPT);
    	if(PermissionTmp != null){
    		PermissionOptList = PermissionTmp.split(",");
	    	for(int i = 0;i < PermissionOptList.length;i++)
	    		PermissionOptList[i] = PermissionOptList[i].trim();
    	}
    	return PermissionOptList;
    }
    
    public String getStringPermissionsOpt(){
    	return mMIDletAttribute.get(MIDLET_PERMISSIONS_OPT);
    }
    
    public String getJarRSASHA1(){
    	return mMIDletAttribute.get(MIDLET_JAR_RSA_SHA1);
    }
    
    public String getInstallNotify(){
    	return mMIDletAttribute.get(MIDLET_INSTALL_NOTIFIY);
    }
    
    public String getDeleteNotify(){
    	return mMIDletAttribute.get(MIDLET_DELETE_NOTIFY);
    }
    
    public String getDeleteConfirm(){
    	return mMIDletAttribute.get(MIDLET_DELETE_CONFIRM);
    }
    /**
     * Return MIDletSuite attribute by str_key
     * @param str_key
     * @return
     */
    public String getProperty(String str_key) {
        // The key must be the full name, e.g. "MIDlet-1"; Name, Version and Vendor are not in the
        // table, so use getName, getVersion and getVendor for those.
        return mMIDletAttribute.get(str_key);
    }

    /**
     * Return All attributes of MIDletSuite
     * @return <str_key, str_value>
     */
    public Map<String, String> getMIDletSuiteAttributes() {
        // Returns the instance's own map, not a copy, so changes made through it are seen by every
        // getter.
        return mMIDletAttribute;
    }

    /**
     * Check whether the icon name ends with ".png".
     * @param value icon file name
     * @return true: good, false: bad.
     */
    public static boolean verifyMidletIcon(String value){
    	// Needs at least five chars, then compares the text after the last dot with "png" ignoring
    	// case: "/icons/A.PNG" passes and "a.png.bak" fails. With no dot, the whole name is
    	// compared.
    	if(value.length() < 5)
    		return false;
    	        
        return value.substring(value.lastIndexOf('.') + 1).equalsIgnoreCase("png");
    }
    
    /**
     * Verify whether MUST attributes exist or not, and below are good attributes:<br>
     * name, version, vendor <br>
     * JAD: MIDlet-Jar-Url, MIDlet-Jar-Size <br>
     * @param hash parsed attribute table
     * @param type config type(JAD/Manifest)
     * @param name MIDletSuite name
     * @param vendor MIDletSuite vendor
     * @param version MIDletSuite version
     * @return 0: good, others: bad. see InstallParseException
     */
    public static int verifyMustAttribute(Hashtable<String,String> hash, Type type, String name, String vendor, MIDletSuite.Version version) {
    	// Checks run in a fixed order and the first missing item decides the code: name 13,
    	// version 15, vendor 14, then for a JAD only Jar-URL 18 and Jar-Size 21. A Manifest needs
    	// only the first three.
    	int result = 0;
        if (name == null){
        	result = 13;
        }
        else if (version == null){
        	result = 15;
        }
        else if (vendor == null){
        	result = 14;
        }
        else if (type == Type.JAD){
        	if(hash.containsKey(MIDLET_JAR_URL) == false)
        		result = 18;
        	else if(hash.containsKey(MIDLET_JAR_SIZE) == false)
        		result = 21;
        }
        return  result;
    }

    /**
     * Splits on commas with any surrounding whitespace and requires every piece to equal an entry
     * in PERMISSIONS. An empty piece, as in an empty value, ",a" or "a,,b", fails; a single
     * trailing comma does not, because split discards trailing empty strings.
     */
    public static boolean verifyPermission(String value){
    	boolean result = false;
    	
    	String[] PermissionList = value.split("\\s*,\\s*");
    	boolean isSuppot = false;
		for(int i = 0;i < PermissionList.length;i++){
			if(PermissionList[i] == null || PermissionList[i].length() == 0)
				return result;
			isSuppot = false;
			for(int j = 0; j < SUPPORT_PERMISSIONS_LENGTH; j++){
				if(PermissionList[i].equals(PERMISSIONS[j])){
					isSuppot = true;
					break;
				}
			}
			if(isSuppot == false)
				return result;
		}
		result = true;
    	
    	return result;
    }
    
    /**
     * Returns the ordinal when it parses and the value is non-empty, otherwise 0. Given parse's
     * pattern check, 0 comes only from an empty value or an ordinal above Integer.MAX_VALUE.
     */
    public static int verifyMidletPushN(String nMidletPush, String vValue){
    	try{
	    	int nMIDletPush = Integer.parseInt(nMidletPush);
	    	if(vValue.length() == 0)
	    		return 0;
	    	
	    	return nMIDletPush;
    	}catch(NumberFormatException e){
    		return 0;
    	}
    }
    
    /**
     * Check a MIDlet-<n> value: name, icon and class separated by commas.
     * @param nMIDlet the <n> part of the key
     * @param value attribute value
     * @return 0: good, others: bad. see InstallParseException
     */
    public static int verifyMidletN(String nMIDlet, String value) {
    	// 13 is returned only when the ordinal does not parse or is not positive; the field scan
    	// below replaces it with 0 or 29.
    	int result = 13;

    	try{
	    	int nMIDletInt = Integer.parseInt(nMIDlet);
	    	if(nMIDletInt <= 0){
	    		Logger.setErrorLog(TAG, "MIDlet attributes MIDlet-<n>: The lowest value of <n> Must be 1 and consecutive ordinals Must be used.");
	    		return result;
	    	}
    	}catch(NumberFormatException e){
    		Logger.setErrorLog(TAG, "MIDlet attributes MIDlet-<n>: The lowest value of <n> Must be 1 and consecutive ordinals Must be used.");
    		return result;
    	}

    	// Scans up to three comma-separated fields: the name (field 0) and class (field 2) must be
    	// non-empty, while the icon (field 1) may be empty. Fields after the third are not
    	// examined.
    	int prev = 0;
        int current = 0;
        int length = value.length();
    	        
        int i;
        for (i = 0; i < 3; ++i) {
            current = value.indexOf(',', prev);
            String str = null;
            // No further comma: if prev is still 0 the value had none at all, so the loop ends
            // early and the format is rejected; otherwise the rest of the string is this field.
            if (current == -1) {
                if (prev != 0) {
                    // current is -1 here, so this holds for any non-empty value; setting prev to
                    // length makes any later pass read an empty string.
                    if (current < length - 1) {
                        str = value.substring(prev);
                        prev = length;
                    } else {
                        break;
                    }
                } else {
                    break;
                }
            } else {
                str = value.substring(prev, current);
                prev = current + 1;
            }

            if (i != 1) {
                // Fields are not trimmed here, so a name made only of spaces counts as non-empty.
                if (str.length() == 0) {
                	Logger.setErrorLog(TAG, "Invalid MIDlet-<n> Name and Class must not be null.");
                	result = 29;
                	break;
                }
            }
        }
        
        // i reaches 3 only when all three fields were read. "Game,/g.png,com.x.Game" gives 0.
        // "Game,/g.png" reads the tail as the icon and then an empty class, giving 29. "Game" has
        // no comma, breaks with i = 0, and also gives 29.
        if(result != 29){
        	if (i != 3){
        		Logger.setErrorLog(TAG, "Invalid MIDlet-<n> ,Invalid format.");
	        	result = 29;
	        }
	        else
	        	result = 0;
        }
        return result;

    }

    /**
     * @param value attribute name
     * @param type config file type( JAD and Manifest are different).
     * @return true: good, false: bad.
     */
    public static boolean verifyKey(String value, Type type) {
        // JAD keys reject control characters, DEL, space, tab and the listed separators; any other
        // char, non-ASCII included, is allowed. An empty key passes in both modes because the loop
        // never runs.
        if (type == Type.JAD) {
            for (int i = 0, n = value.length(); i < n; ++i) {
                char ch = value.charAt(i);
                
                if (ch <= 0x001F || //delimiters
                    ch == 0x007F || //delimiters
                    ch == '(' ||    //special
                    ch == ')' ||    //special
                    ch == '<' ||    //special
                    ch == '>' ||    //special
                    ch == '@' ||    //special
                    ch == ',' ||    //special
                    ch == ';' ||    //special
                    ch == '\'' ||   //special
                    ch == '"' ||    //special
                    ch == '/' ||    //special
                    ch == '[' ||    //special
                    ch == ']' ||    //special
                    ch == '?' ||    //special
                    ch == '=' ||    //special
                    ch == '{' ||    //special
                    ch == '}' ||    //special
                    ch == ' ' ||    //space 
                    ch == '\t')     //tab
                {
                    return false;
                }
            }
        } else {
            // Manifest keys allow only ASCII letters and digits, plus '-' or '_' after the first
            // character: "MIDlet-1" passes, while "-X" and "A.B" fail.
            for (int i = 0, n = value.length(); i < n; ++i) {
                char ch = value.charAt(i);
                if ('A' <= ch && ch <= 'Z') {
                } else if ('a' <= ch && ch <= 'z') {
                } else if ('0' <= ch && ch <= '9') {
                } else if (i > 0 && (ch == '-' || ch == '_')) {
                } else {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * "\t" can be allowed
     * @param value attribute value
     * @param type config file type( JAD and Manifest are different).
     * @return true: good, false: bad.
     */
    public static boolean verifyValue(String value, Type type) {
        // JAD values reject DEL and every control character except tab; line breaks never reach
        // this point because readLine strips them.
        if (type == Type.JAD) {
            for (int i = 0, n = value.length(); i < n; ++i) {
                char ch = value.charAt(i);
                if (ch > 0x001F && ch != 0x007F) {
                } else if (ch != '\t') {
                    return false;
                }
            }
        } else {
        	// Manifest values are refused only for a NUL character.
        	for (int i = 0, n = value.length(); i < n; ++i) {
                char ch = value.charAt(i);
     
                if(ch == '\0')
                	return false;
            }
        }

        return true;
    }
}
