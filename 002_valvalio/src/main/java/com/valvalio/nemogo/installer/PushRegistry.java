/*
 * Keeps the registered push connections in an in-memory table keyed by connection URL, and mirrors
 * them in a text config file with one line per connection, its fields separated by two tabs.
 * Register, unregister, lookup and listing work only on the table, under this object's lock. The
 * store, edit and delete methods work only on the file and never touch the table. The load and
 * refresh methods read the file back into the table, and each numeric port found there is added to
 * SmsEngine's port set. The file is rewritten by renaming it to the backup path and copying the
 * kept lines back.
 */
package com.valvalio.nemogo.installer;

import com.valvalio.nemogo.jsr120.SmsEngine;
import com.valvalio.nemogo.utility.Config;
import com.valvalio.nemogo.utility.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

public class PushRegistry {

    /**
     * Key is the entry's UniqueID, which is the connection URL. Each URL can therefore map to only
     * one MIDlet.
     */
    private Hashtable<String, RegistryMIDletEntry> mPushRegistryConnectionTable = null;     

    private static final String TAG = "PushRegistry";
    
    // field separator in the push registry config file
    private final String SEP = "\t\t";

    public PushRegistry() {
        mPushRegistryConnectionTable = new Hashtable<String, RegistryMIDletEntry>();
    }


    /**
     * Returns false if any argument is null or the URL is already in the table; otherwise it
     * stores a new entry keyed by mURL. Nothing is written to the config file here.
     */
    public synchronized boolean registerMIDletPushRegistry(String mURL,String mStorageName, String mSuiteName, String mMIDletName, String mSourcefilter) 
    {   
        Logger.setDebugLog("registerMIDletPushRegistry","start register midlet push registry........");     
        RegistryMIDletEntry mRegistryItem = new RegistryMIDletEntry();  
        
        if( mURL == null || mStorageName==null ||
            mSuiteName == null || mMIDletName == null || mSourcefilter ==null ){ 
            Logger.setErrorLog("registerMIDletPushRegistry","register parameter format error");
            return false;
        }
        // A second registration of the same URL is rejected, not overwritten, so the first MIDlet
        // keeps the connection.
        if(mPushRegistryConnectionTable.get(mURL) != null){
            Logger.setErrorLog("registerMIDletPushRegistry","the connection is already registry");
            return false;
        }else {
            mRegistryItem.UniqueID = mURL;
            mRegistryItem.StorageName = mStorageName;
            mRegistryItem.SuiteName = mSuiteName;
            mRegistryItem.mMIDletName = mMIDletName;
            mRegistryItem.Sourcefilter = mSourcefilter;
            mPushRegistryConnectionTable.put(mRegistryItem.UniqueID, mRegistryItem);
            Logger.setDebugLog("registerMIDletPushRegistry","register midlet push registry end........");
            return true;
        }        

    }

    /**
     * Hashtable.remove returns null when the key is absent, which is the only case reported as
     * false. The config file keeps its line until deletePushRegistry is called.
     */
    public synchronized boolean unregisterMIDletPushRegistry(String registerID){ 
        Logger.setDebugLog("unregisterMIDletPushRegistry","start unregister midlet push registry........");
        if( mPushRegistryConnectionTable.remove(registerID) == null){
            Logger.setErrorLog("registerMIDletPushRegistry","the register connection is not exist");
            return false;
        }
        Logger.setDebugLog("unregisterMIDletPushRegistry","unregister midlet push registry end........");
        return true;
    }

    /**
     * Returns null when no connection with this URL is registered.
     */
    public synchronized RegistryMIDletEntry getIntentMIDletInfo(String registerID){
    
        return mPushRegistryConnectionTable.get(registerID);             
    }

    /**
     * Append the entry to the push registry config file as one line:
     * StorageName, UniqueID, SuiteName, MIDletName, Sourcefilter separated by SEP.
     */
    public synchronized void storePushRegistryConnection( RegistryMIDletEntry entry) {
        // Any I/O failure is printed and swallowed, so the caller cannot tell whether the line was
        // written.
        try {     
            String tmp=null;           
            // The second argument opens the file in append mode, so existing lines are kept.
            FileOutputStream PushRegistryConfig = new FileOutputStream(Config.PUSH_REGISTRY_CONFIG_PATH,true);
            OutputStreamWriter foPushRegistryConfig = new OutputStreamWriter(PushRegistryConfig);
                           
            Logger.setDebugLog("storePushRegistryConnection","write connection to file start...");           
            
           // Column order must match the indexes used by loadPushRegistryConnConfig: [0] storage,
           // [1] URL, [2] suite, [3] MIDlet, [4] filter.
           tmp = entry.StorageName + SEP + entry.UniqueID + SEP + entry.SuiteName+ SEP + entry.mMIDletName + SEP + entry.Sourcefilter + "\n";
           foPushRegistryConfig.write(tmp);     
            
            Logger.setDebugLog("storePushRegistryConnConfig","write connection to file end...");
            foPushRegistryConfig.close();
        
         } 
        catch (Exception e)
        {
            e.printStackTrace();
        }       
    }

    /**
     * A missing file is created empty and the call returns true with the table unchanged.
     * Otherwise each line becomes an entry, replacing any existing entry with the same URL. The
     * table is not cleared first; refreashConnectionList does that. Any exception, such as a line
     * with fewer than five fields, returns false but leaves the entries from earlier lines in the
     * table.
     */
    public boolean loadPushRegistryConnConfig() {
        // read push registry items from the config file and put them into the table.
        File PushRegistryConfig = new File(Config.PUSH_REGISTRY_CONFIG_PATH); 
        try 
        {
            if (!PushRegistryConfig.exists()) {
                PushRegistryConfig.createNewFile();
            } 
            else 
            {
                FileReader FRPushRegistryConfig = new FileReader(PushRegistryConfig);
                BufferedReader BRPushRegistryConfig = new BufferedReader(FRPushRegistryConfig,8*1024);
                try {
                String tmp = BRPushRegistryConfig.readLine();
                
                Logger.setDebugLog(TAG,"Push item:",tmp);
                // Reading stops when readLine returns null at end of file.
                while ((tmp != "") && (tmp != null)){               
                    String[] prConfig = tmp.split(SEP);                 
                    RegistryMIDletEntry mRegistryMIDletEntry = new RegistryMIDletEntry();
                
                    mRegistryMIDletEntry.StorageName = prConfig[0];
                    mRegistryMIDletEntry.UniqueID = prConfig[1];
                    mRegistryMIDletEntry.SuiteName = prConfig[2];
                    mRegistryMIDletEntry.mMIDletName = prConfig[3];
                    mRegistryMIDletEntry.Sourcefilter = prConfig[4];   
                    
                    mPushRegistryConnectionTable.put(mRegistryMIDletEntry.UniqueID, mRegistryMIDletEntry);
                    
                    try {
                        int port =Integer.parseInt(prConfig[1].substring(prConfig[1].lastIndexOf(':')+1));
                        if(port > 0)
                            SmsEngine.getInstance(this).portSet.add(port);
                    } catch (NumberFormatException nfe) {
                        // the address part is not a port number, e.g. an mms application id
                    }
                
                    tmp = BRPushRegistryConfig.readLine();
                    Logger.setDebugLog(TAG,"Push item:",tmp);
                }  
                } finally {
                    BRPushRegistryConfig.close();
                }
            }
               
        } catch (Exception e) 
         {   
            e.printStackTrace();
            return false;
            }
        
        return true;
    }
    
    /**
     * Clearing first lets entries removed from the file disappear from the table. If loading fails
     * partway, the table holds only the lines read before the failure.
     */
    public void refreashConnectionList() {
        this.mPushRegistryConnectionTable.clear();
        loadPushRegistryConnConfig();
    }
    
    /**
     * Each line takes its storage and suite names from the parameters rather than from the entry.
     * The list is drained from the front, so on success the caller's list is left empty.
     */
    public boolean storePushRegistryConnConfig(List<RegistryMIDletEntry> entry, String MIDletStorageName, String SuiteName) {
        
        // Append the push registry items to the config file
        String tmp =null;
           
        try {
                        
            FileOutputStream PushRegistryConfig = new FileOutputStream(Config.PUSH_REGISTRY_CONFIG_PATH,true);
            OutputStreamWriter foPushRegistryConfig = new OutputStreamWriter(PushRegistryConfig);
            Logger.setDebugLog("storePushRegistryConnConfig","write connection to file start...");    
            
            while(!entry.isEmpty()){
                RegistryMIDletEntry RegistryEntry = entry.get(0);
                entry.remove(0);
                tmp = MIDletStorageName + SEP + 
                    RegistryEntry.UniqueID + SEP + 
                    SuiteName + SEP + 
                    RegistryEntry.mMIDletName + SEP + 
                    RegistryEntry.Sourcefilter + "\n";
                foPushRegistryConfig.write(tmp);
            }
            Logger.setDebugLog("storePushRegistryConnConfig","write connection to file end...");
            
            foPushRegistryConfig.close();     
        } 
        catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }       
        
        return true;
    }
    

    /**
     * Replaces every line whose first field equals MIDletStorageName, ignoring case, with the
     * given entries. For example, with storage "S1", all existing S1 lines are dropped, other
     * lines are copied unchanged, and the new S1 lines are appended at the end.
     */
    public boolean editPushRegistryConnConfig(List<RegistryMIDletEntry> entry, String MIDletStorageName, String SuiteName) {
        // replace the push registry items of the given MIDlet storage in the config file
        File PushRegistryConfig = new File(Config.PUSH_REGISTRY_CONFIG_PATH);
        File PushRegistryConfigBak = new File(Config.PUSH_REGISTRY_CONFIG_BAK_PATH);
            
        // If the rename fails, which includes the case where no config file exists, the method
        // returns false and nothing is rewritten.
        if (!PushRegistryConfig.renameTo(PushRegistryConfigBak)) {
            return false;
        } 
            
        else 
        {
            try 
            {                        
                FileReader FRPushRegistryConfig = new FileReader(PushRegistryConfigBak);
                BufferedReader BRPushRegistryConfig = new BufferedReader(FRPushRegistryConfig,8*1024);                                             
                // Opened without append, this creates a new, empty file at the original path.
                // Copying from the renamed backup then rebuilds it.
                FileOutputStream FOPushRegistryConfig = new FileOutputStream(PushRegistryConfig);
                OutputStreamWriter FOWPushRegistryConfig = new OutputStreamWriter(FOPushRegistryConfig);
                
                String tmp = BRPushRegistryConfig.readLine();
                while ((tmp != "") && (tmp != null)) {                                        
                    String[] split = tmp.split(SEP);
                    if (!split[0].equalsIgnoreCase(MIDletStorageName))                   
                          FOWPushRegistryConfig.write(tmp + "\n");  
                        
                    tmp = BRPushRegistryConfig.readLine();                                                   
                }                   
                // Drains the caller's list, as storePushRegistryConnConfig does.
                while(!entry.isEmpty()){
                    RegistryMIDletEntry RegistryEntry = entry.get(0);
                    entry.remove(0);
                    tmp = MIDletStorageName + SEP + 
                          RegistryEntry.UniqueID + SEP + 
                          SuiteName + SEP + 
                          RegistryEntry.mMIDletName + SEP + 
                          RegistryEntry.Sourcefilter + "\n";
                    FOWPushRegistryConfig.write(tmp);
                }
                FOWPushRegistryConfig.close();
                BRPushRegistryConfig .close();
                         
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        
        }         
            return true;     
       
         }
    
    /**
     * Rewrites the file without the lines that match the entry. DELETE_MIDLET_SUITE compares field
     * 0 with the entry's StorageName, and UNREGISTER compares field 1 with its UniqueID, both
     * ignoring case. The in-memory table is not changed.
     */
    public boolean deletePushRegistry(RegistryMIDletEntry entry, DelPushRegistryType type) {        
       
        File PushRegistryConfig = new File(Config.PUSH_REGISTRY_CONFIG_PATH);
        File PushRegistryConfigBak = new File(Config.PUSH_REGISTRY_CONFIG_BAK_PATH);
           
        // Same rename step as editPushRegistryConnConfig: a failed rename returns false before any
        // line is read.
        if (!PushRegistryConfig.renameTo(PushRegistryConfigBak)) {
            return false;
        } 
            
        else 
        {
            try 
            {                        
                FileReader FRPushRegistryConfig = new FileReader(PushRegistryConfigBak);
                BufferedReader BRPushRegistryConfig = new BufferedReader(FRPushRegistryConfig,8*1024);                                             
                FileOutputStream FOPushRegistryConfig = new FileOutputStream(PushRegistryConfig);
                OutputStreamWriter FOWPushRegistryConfig = new OutputStreamWriter(FOPushRegistryConfig);
                
                String tmp = BRPushRegistryConfig.readLine();
                while ((tmp != "") && (tmp != null)) {                                        
                    String[] tmpArray = tmp.split(SEP);
                    
                    if(type == DelPushRegistryType.DELETE_MIDLET_SUITE){
                        if (!tmpArray[0].equalsIgnoreCase(entry.StorageName))                   
                              FOWPushRegistryConfig.write(tmp + "\n"); 
                    }else if(type == DelPushRegistryType.UNREGISTER){
                        if (!tmpArray[1].equalsIgnoreCase(entry.UniqueID))                   
                              FOWPushRegistryConfig.write(tmp + "\n"); 
                    }
                    
                                              
                    tmp = BRPushRegistryConfig.readLine();                                                   
                }
                FOWPushRegistryConfig.close();
                BRPushRegistryConfig .close();
                         
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        
        }         
            return true;     
       
    }

    /**
     * Returns the live table itself, so callers that change it bypass this class's synchronized
     * methods.
     */
    public Hashtable<String, RegistryMIDletEntry> getPushRegistryConnectionTable() {
     
        return mPushRegistryConnectionTable;
    }
    
    public List<RegistryMIDletEntry>
    vaildMIDletPushRegistry(String[][] PushRegistryArray,Control.InstallFrom type){
        RegistryMIDletEntry[] regMIDletEntrys = strToRegistryMIDletEntry(PushRegistryArray);        
        List<RegistryMIDletEntry> vaildRegistrys= new ArrayList<RegistryMIDletEntry>(); 
        
        if(regMIDletEntrys!=null){
            for(int i=0;i<regMIDletEntrys.length;i++){
                //check the registry connections is supported or not: only sms and mms.
                if(( regMIDletEntrys[i].UniqueID.startsWith("sms:") || 
                    regMIDletEntrys[i].UniqueID.startsWith("mms:"))){
                
                    //not overwrite previous registerd connections except update    
                    if ( mPushRegistryConnectionTable.get(regMIDletEntrys[i].UniqueID) != null ){ 
                        
                        // During an update the suite may re-declare connections it already owns,
                        // so the duplicate is allowed through.
                        if(type==Control.InstallFrom.Update){
                            vaildRegistrys.add(regMIDletEntrys[i]);
                            continue;
                        }                    
                        Logger.setErrorLog("PushRegistry","The Connection is already registry, "
                                    + regMIDletEntrys[i].UniqueID);
                        return null;                                            
                    }else {
                        //valid connections
                        vaildRegistrys.add(regMIDletEntrys[i]);
                    }
                } else {
                    Logger.setErrorLog("PushRegistry","The Connection is not supported, "
                        + regMIDletEntrys[i].UniqueID);
                    return null;
                }              
            }
        } else {
            // A null input array yields an empty list, not null, so callers can tell "nothing
            // declared" apart from "rejected".
            return vaildRegistrys;
        }    
        return vaildRegistrys;
    }
        
    
    /**
     * Each row must have at least three elements: URL, MIDlet name and filter. StorageName and
     * SuiteName stay null here; the store methods supply them from their own parameters. Only a
     * null array yields null.
     */
    private RegistryMIDletEntry[] strToRegistryMIDletEntry(String[][] pushRegistryArray) {
        RegistryMIDletEntry[] arrItems;
        if(pushRegistryArray !=null && pushRegistryArray.length>=0){
            arrItems = new RegistryMIDletEntry[pushRegistryArray.length];
            for(int i=0;i<pushRegistryArray.length;i++){
                arrItems[i] = new RegistryMIDletEntry();
                arrItems[i].UniqueID = pushRegistryArray[i][0];
                arrItems[i].mMIDletName = pushRegistryArray[i][1];
                arrItems[i].Sourcefilter = pushRegistryArray[i][2];
            }
        }else {
            arrItems = null;
        }
        return arrItems;
    }

    /**
     * Chooses which column deletePushRegistry matches against.
     */
    public enum DelPushRegistryType{
        DELETE_MIDLET_SUITE, // all connections in the MIDlet Suite
        UNREGISTER  //one connection
    }


    /**
     * Returns a new array of the entry objects in the table's enumeration order, which Hashtable
     * does not define. The entries themselves are shared with the table.
     */
    public synchronized RegistryMIDletEntry[] listConnections() {
        Enumeration<RegistryMIDletEntry> RegistryEntrys = mPushRegistryConnectionTable.elements();
        // The array is sized before enumerating. It is correct only if the table does not change
        // in between, which holding this object's lock ensures against register and unregister.
        RegistryMIDletEntry[] mConnectonList = new RegistryMIDletEntry[mPushRegistryConnectionTable.size()];
                 
        Logger.setDebugLog("listConnections", "call Push Registry listConnections");
                
        int RegistryEntryIndex = 0; 
        while(RegistryEntrys.hasMoreElements()){
            mConnectonList[RegistryEntryIndex++] = RegistryEntrys.nextElement();           
        }
        return mConnectonList;
    }

    /**
     * One push connection. The config file stores these fields in the order StorageName, UniqueID,
     * SuiteName, mMIDletName, Sourcefilter.
     */
    public static class RegistryMIDletEntry {
        public String UniqueID;
        public String StorageName;
        public String mMIDletName;
        public String SuiteName;
        public String Sourcefilter;
    }

}
