/*
 * Tracks push connection registrations in an in-memory table keyed by connection URL. It also
 * mirrors them in a text file with one line per registration: storage name, URL, suite name,
 * MIDlet name and filter, joined by SEP. loadPushRegistryConnConfig fills the table from the file
 * and hands each numeric port to SmsEngine, and refreashConnectionList clears and reloads the
 * table. The store methods append to the file, while edit and delete rename it to the backup path
 * and rewrite a filtered copy. The file methods never touch the table, and register/unregister
 * never touch the file, so the two stay in step only through these explicit calls or a reload.
 */
package com.valvalio.auer.Monkey_zh.installer;

import com.valvalio.auer.Monkey_zh.jsr120.SmsEngine;
import com.valvalio.auer.Monkey_zh.utility.Config;
import com.valvalio.auer.Monkey_zh.utility.Logger;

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
	 * The fields are public and set directly by callers. UniqueID is the connection URL and serves
	 * as the table key.
	 */
	public static class RegistryMIDletEntry {
		// ConnectionPattern
		public String UniqueID;
		// PushInMIDletName
		public String mMIDletName;
		// List of ALLOWED SenderAddressPatterns
		public String Sourcefilter;
		// name of the MIDlet-Suite of this registration
		public String SuiteName;
		// the storage id of this MIDletSuite.
		public String StorageName;
	}

	public static enum DelPushRegistryType {
		DELETE_MIDLET_SUITE, UNREGISTER,
	}

	private final static String TAG = "PushRegistry";
	/**
	 * Two tab characters, used to join fields on write and as the split regex on read. A field
	 * that itself contains two tabs would therefore shift the fields that follow it.
	 */
	private final String SEP = "\t\t";
	/**
	 * The key for this table is the UniqueID field value.
	 */
	private Hashtable<String, RegistryMIDletEntry> mPushRegistryConnectionTable = null;

	public PushRegistry() {
		mPushRegistryConnectionTable = new Hashtable<String, RegistryMIDletEntry>();
	}

	/**
	 * Returns true only when a new entry is added. It returns false if any argument is null or the
	 * URL is already registered. Only the table changes; writing the entry to the file is a
	 * separate call.
	 */
	public synchronized boolean registerMIDletPushRegistry(String mURL,
			String mStorageName, String mSuiteName, String mMIDletName,
			String mSourcefilter) {
		boolean result = false;
		Logger.setDebugLog("registerMIDletPushRegistry",
				"start register midlet push registry........");

		RegistryMIDletEntry mRegistryItem = new RegistryMIDletEntry();
		if (mURL == null || mStorageName == null || mSuiteName == null
				|| mMIDletName == null || mSourcefilter == null) {
			Logger.setErrorLog("registerMIDletPushRegistry",
					"register parameter format error");
		} else if (this.mPushRegistryConnectionTable.get(mURL) != null) {
			Logger.setErrorLog("registerMIDletPushRegistry",
					"the connection is already registry");
		} else {
			mRegistryItem.UniqueID = mURL;
			mRegistryItem.StorageName = mStorageName;
			mRegistryItem.SuiteName = mSuiteName;
			mRegistryItem.mMIDletName = mMIDletName;
			mRegistryItem.Sourcefilter = mSourcefilter;
			this.mPushRegistryConnectionTable.put(mRegistryItem.UniqueID,
					mRegistryItem);
			Logger.setDebugLog("registerMIDletPushRegistry",
					"register midlet push registry end........");
			result = true;
		}
		return result;
	}

	/**
	 * Returns false when nothing is registered under that ID. The file is left unchanged.
	 */
	public synchronized boolean unregisterMIDletPushRegistry(String registerID) {
		boolean result = false;
		Logger.setDebugLog("unregisterMIDletPushRegistry",
				"start unregister midlet push registry........");

		if (this.mPushRegistryConnectionTable.remove(registerID) == null) {
			Logger.setErrorLog("registerMIDletPushRegistry",
					"the register connection is not exist");
		} else {
			Logger.setDebugLog("unregisterMIDletPushRegistry",
					"unregister midlet push registry end........");
			result = true;
		}

		return result;
	}

	/**
	 * Returns null for an unregistered ID.
	 */
	public synchronized RegistryMIDletEntry getIntentMIDletInfo(String registerID) {
		return this.mPushRegistryConnectionTable.get(registerID);
	}

	/**
	 * Appends one line with the fields in the same order the loader reads them. It does not check
	 * for duplicate lines, and write errors are printed rather than reported to the caller.
	 */
	public synchronized void storePushRegistryConnection(
			RegistryMIDletEntry mRegistryMIDletEntry) {
		try {
			FileOutputStream PushRegistryConfig = new FileOutputStream(
					Config.PUSH_REGISTRY_CONFIG_PATH, true);
			OutputStreamWriter foPushRegistryConfig = new OutputStreamWriter(
					PushRegistryConfig);
			Logger.setDebugLog("storePushRegistryConnection",
					"write connection to file start...");
			String tmp = mRegistryMIDletEntry.StorageName + SEP
					+ mRegistryMIDletEntry.UniqueID + SEP
					+ mRegistryMIDletEntry.SuiteName + SEP
					+ mRegistryMIDletEntry.mMIDletName + SEP
					+ mRegistryMIDletEntry.Sourcefilter + "\n";
			foPushRegistryConfig.write(tmp);
			Logger.setDebugLog("storePushRegistryConnConfig",
					"write connection to file end...");
			foPushRegistryConfig.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * If the file is missing, it creates an empty file and returns true with the table unchanged.
	 * Otherwise each line must split into at least five fields. A shorter line throws an
	 * ArrayIndexOutOfBoundsException, which the outer catch turns into false, but lines read
	 * before it stay in the table. When two lines share a URL, the later one replaces the earlier
	 * one in the table.
	 */
	public boolean loadPushRegistryConnConfig() {
		boolean result = true;
		File PushRegistryConfig = new File(Config.PUSH_REGISTRY_CONFIG_PATH);
		try {
			if (!PushRegistryConfig.exists()) {
				PushRegistryConfig.createNewFile();
			} else {
				FileReader FRPushRegistryConfig = new FileReader(
						PushRegistryConfig);
				BufferedReader BRPushRegistryConfig = new BufferedReader(
						FRPushRegistryConfig, 8192);
				try {
				String tmp = BRPushRegistryConfig.readLine();
				Logger.setDebugLog(TAG, "Push item:", tmp);
				RegistryMIDletEntry mRegistryMIDletEntry;
				String[] prConfig;
				while ((tmp != "") && (tmp != null)) {
					prConfig = tmp.split(SEP);
					mRegistryMIDletEntry = new RegistryMIDletEntry();
					mRegistryMIDletEntry.StorageName = prConfig[0];
					mRegistryMIDletEntry.UniqueID = prConfig[1];
					mRegistryMIDletEntry.SuiteName = prConfig[2];
					mRegistryMIDletEntry.mMIDletName = prConfig[3];
					mRegistryMIDletEntry.Sourcefilter = prConfig[4];
					this.mPushRegistryConnectionTable.put(
							mRegistryMIDletEntry.UniqueID,
							mRegistryMIDletEntry);

					int port = -1;
					try {
						port = Integer.parseInt(prConfig[1].substring(prConfig[1].lastIndexOf(':')+1));
					} catch (NumberFormatException e) {
						// no numeric port after the last colon of this URL
					}
					if (port > 0) { 
						// Adds the port to the portSet of the SmsEngine instance obtained with
						// this registry.
						SmsEngine.getInstance(this).portSet.add(port);
					}

					tmp = BRPushRegistryConfig.readLine();
					Logger.setDebugLog(TAG, "Push item:", tmp);
				}
				} finally {
					BRPushRegistryConfig.close();
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}

	/**
	 * If loading fails partway, the table holds only the lines read before the failure.
	 */
	public void refreashConnectionList() {
		this.mPushRegistryConnectionTable.clear();
		loadPushRegistryConnConfig();
	}

	/**
	 * Every line uses the caller's storage and suite names, not the entries' own fields. The list
	 * is drained by removing from index 0, so after a full write the caller's list is empty.
	 */
	public boolean storePushRegistryConnConfig(
			List<RegistryMIDletEntry> RegistryEntryList, String MIDletStorageName, 
	                                               String SuiteName) {
		boolean result = true;
		try {
			FileOutputStream PushRegistryConfig = new FileOutputStream(
					Config.PUSH_REGISTRY_CONFIG_PATH, true);
			OutputStreamWriter foPushRegistryConfig = new OutputStreamWriter(
					PushRegistryConfig);
			Logger.setDebugLog("storePushRegistryConnConfig",
					"write connection to file start...");
			String tmp;
			RegistryMIDletEntry mRegistryMIDletEntry;
			while (!RegistryEntryList.isEmpty()) {
				mRegistryMIDletEntry = RegistryEntryList.get(0);
				RegistryEntryList.remove(0);
				tmp = MIDletStorageName + SEP + mRegistryMIDletEntry.UniqueID
						+ SEP + SuiteName + SEP + mRegistryMIDletEntry.mMIDletName
						+ SEP + mRegistryMIDletEntry.Sourcefilter + "\n";
				foPushRegistryConfig.write(tmp);
			}
			Logger.setDebugLog("storePushRegistryConnConfig",
					"write connection to file end...");
			foPushRegistryConfig.close();
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}

	/**
	 * Renames the file to the backup path and copies across every line whose storage field
	 * differs, ignoring case, from MIDletStorageName. It then appends the new entries. If the
	 * rename fails, nothing is rewritten and false is returned. The backup file is left in place
	 * afterwards.
	 */
	public boolean editPushRegistryConnConfig(
			List<RegistryMIDletEntry> RegistryEntryList, String MIDletStorageName,
			String SuiteName) {
		boolean result = true;
		File PushRegistryConfig = new File(Config.PUSH_REGISTRY_CONFIG_PATH);
		File PushRegistryConfigBak = new File(
				Config.PUSH_REGISTRY_CONFIG_BAK_PATH);
		if (!PushRegistryConfig.renameTo(PushRegistryConfigBak)) {
			result = false;
		} else {
			try {

				FileReader FRPushRegistryConfig = new FileReader(
						PushRegistryConfigBak);
				BufferedReader BRPushRegistryConfig = new BufferedReader(
						FRPushRegistryConfig, 8192);

				FileOutputStream FOPushRegistryConfig = new FileOutputStream(
						PushRegistryConfig);
				OutputStreamWriter FOWPushRegistryConfig = new OutputStreamWriter(
						FOPushRegistryConfig);
				String tmp = BRPushRegistryConfig.readLine();
				while ((tmp != "") && (tmp != null)) {
					String[] tmpArray = tmp.split(SEP);
					if (!tmpArray[0].equalsIgnoreCase(MIDletStorageName)) {
						FOWPushRegistryConfig.write(tmp + "\n");
					}
					tmp = BRPushRegistryConfig.readLine();
				}
				RegistryMIDletEntry mRegistryMIDletEntry;
				while (!RegistryEntryList.isEmpty()) {
					mRegistryMIDletEntry = RegistryEntryList.get(0);
					RegistryEntryList.remove(0);
					tmp = MIDletStorageName + SEP
							+ mRegistryMIDletEntry.UniqueID + SEP + SuiteName
							+ SEP + mRegistryMIDletEntry.mMIDletName + SEP
							+ mRegistryMIDletEntry.Sourcefilter + "\n";
					FOWPushRegistryConfig.write(tmp);
				}
				FOWPushRegistryConfig.close();
				BRPushRegistryConfig.close();

			} catch (Exception e) {
				e.printStackTrace();
				result = false;
			}
		}
		return result;
	}

	/**
	 * Uses the same rename-and-copy scheme. DELETE_MIDLET_SUITE drops lines whose storage field
	 * matches StorageName, and UNREGISTER drops lines whose URL field matches UniqueID, both
	 * ignoring case. The in-memory table is not updated.
	 */
	public boolean deletePushRegistry(RegistryMIDletEntry mRegistryMIDletEntry,
			DelPushRegistryType type) {
		boolean result = true;
		File PushRegistryConfig = new File(Config.PUSH_REGISTRY_CONFIG_PATH);
		File PushRegistryConfigBak = new File(
				Config.PUSH_REGISTRY_CONFIG_BAK_PATH);
		if (!PushRegistryConfig.renameTo(PushRegistryConfigBak)) {
			result = false;
		} else {
			try {

				FileReader FRPushRegistryConfig = new FileReader(
						PushRegistryConfigBak);
				BufferedReader BRPushRegistryConfig = new BufferedReader(
						FRPushRegistryConfig, 8192);

				FileOutputStream FOPushRegistryConfig = new FileOutputStream(
						PushRegistryConfig);
				OutputStreamWriter FOWPushRegistryConfig = new OutputStreamWriter(
						FOPushRegistryConfig);
				String tmp = BRPushRegistryConfig.readLine();

				while ((tmp != "") && (tmp != null)) {
					String[] tmpArray = tmp.split(SEP);
					if (type == DelPushRegistryType.DELETE_MIDLET_SUITE) {
						if (!tmpArray[0]
								.equalsIgnoreCase(mRegistryMIDletEntry.StorageName)) {
							FOWPushRegistryConfig.write(tmp + "\n");
						}
					} else if (type == DelPushRegistryType.UNREGISTER) {
						if (!tmpArray[1]
								.equalsIgnoreCase(mRegistryMIDletEntry.UniqueID)) {
							FOWPushRegistryConfig.write(tmp + "\n");
						}
					}
					tmp = BRPushRegistryConfig.readLine();
				}

				FOWPushRegistryConfig.close();
				BRPushRegistryConfig.close();

			} catch (Exception e) {
				e.printStackTrace();
				result = false;
			}
		}
		return result;

	}

	/**
	 * Returns the live table itself, so changes made through it skip this class's synchronized
	 * methods.
	 */
	public Hashtable<String, RegistryMIDletEntry> getPushRegistryConnectionTable() {
		return mPushRegistryConnectionTable;
	}

	/**
	 * Each row is [URL, MIDlet name, filter]. Any URL not starting with "sms:" or "mms:" makes the
	 * whole result null. An already registered URL also gives null unless the install is an
	 * Update, in which case the row is kept. A null array gives an empty list.
	 */
	public List<RegistryMIDletEntry> vaildMIDletPushRegistry(
			String[][] PushRegistryArray, Control.InstallFrom from) {
		List<RegistryMIDletEntry> vaildRegistrys = new ArrayList<RegistryMIDletEntry>();
		RegistryMIDletEntry regMIDletEntrys[] = strToRegistryMIDletEntry(PushRegistryArray);
		if (regMIDletEntrys == null)
			return vaildRegistrys;
		for (int i = 0; i < regMIDletEntrys.length; i++) {
			if (!regMIDletEntrys[i].UniqueID.startsWith("sms:") &&
					!regMIDletEntrys[i].UniqueID.startsWith("mms:")) {
				Logger.setErrorLog("PushRegistry", "The Connection is not supported, "
						+ regMIDletEntrys[i].UniqueID);
				return null;
			}
			if (mPushRegistryConnectionTable
					.get(regMIDletEntrys[i].UniqueID) != null) {
				if (from != Control.InstallFrom.Update) {
					Logger.setErrorLog("PushRegistry",
							"The Connection is already registry, "
									+ regMIDletEntrys[i].UniqueID);
					return null;
				} else
					vaildRegistrys.add(regMIDletEntrys[i]);
			} else {
				vaildRegistrys.add(regMIDletEntrys[i]);
			}
		}
		return vaildRegistrys;

	}

	/**
	 * Each row needs at least three elements. StorageName and SuiteName stay null here; the store
	 * methods take those values from their own arguments instead.
	 */
	private RegistryMIDletEntry[] strToRegistryMIDletEntry(
			String[][] PushRegistryArray) {
		RegistryMIDletEntry[] arrItems = null;
		if ((PushRegistryArray == null) || PushRegistryArray.length < 0) {
			return arrItems;
		}
		arrItems = new RegistryMIDletEntry[PushRegistryArray.length];
		for (int i = 0; i < PushRegistryArray.length; i++) {
			arrItems[i] = new RegistryMIDletEntry();
			arrItems[i].UniqueID = PushRegistryArray[i][0];
			arrItems[i].mMIDletName = PushRegistryArray[i][1];
			arrItems[i].Sourcefilter = PushRegistryArray[i][2];
		}
		return arrItems;

	}

	/**
	 * Copies the table into an array in Hashtable enumeration order, which is not sorted. Being
	 * synchronized keeps the array size and the enumeration consistent with each other.
	 */
	public synchronized RegistryMIDletEntry[] listConnections() {
		Enumeration<RegistryMIDletEntry> RegistryEntrys = mPushRegistryConnectionTable
				.elements();
		RegistryMIDletEntry[] mConnectonList = new RegistryMIDletEntry[this.mPushRegistryConnectionTable
				.size()];
		Logger.setDebugLog("listConnections", "call Push Registry listConnections");
		// Type the registry items into the array
		int RegistryEntryIndex = 0;
		while (RegistryEntrys.hasMoreElements()) {
			mConnectonList[RegistryEntryIndex] = RegistryEntrys.nextElement();
			RegistryEntryIndex++;
		}
		return mConnectonList;
	}
}
