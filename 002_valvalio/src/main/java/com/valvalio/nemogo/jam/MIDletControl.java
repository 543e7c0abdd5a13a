/*
 * Manages launching, tracking and configuring MIDlets for the JAM activity. A launch request
 * resolves a suite from MIDletSuiteDetail and records a MIDletObject in the handler table through
 * InitailMidlet. It then builds a VM argument array and passes it in an Intent to a numbered
 * MidpActivity, after which startEmulator finishes the JAM activity. The handler table and
 * emulator flags are shared state: the lookups by name, storage name or emulator id all read it,
 * and clearMidletInfoByMidletEmulatorID empties a slot. Per-suite permission levels are shown and
 * edited in a list backed by the suite's .bin settings file and the installed security.policy.
 */
package com.valvalio.nemogo.jam;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.valvalio.auer.Monkey_zh.R;
import com.valvalio.nemogo.installer.DetailParseException;
import com.valvalio.nemogo.installer.MIDletSuite;
import com.valvalio.nemogo.installer.MIDletSuiteDetail;
import com.valvalio.nemogo.installer.securitypolicy.FunctionGroup;
import com.valvalio.nemogo.installer.securitypolicy.Level;
import com.valvalio.nemogo.installer.securitypolicy.MIDletSuiteSettings;
import com.valvalio.nemogo.installer.securitypolicy.SecurityPolicy;
import com.valvalio.nemogo.utility.Config;
import com.valvalio.nemogo.utility.Logger;
import com.valvalio.nemogo.view.MessageDialog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class MIDletControl
{
	/**
	 * Running flag; setCurrentRunningMidlet only ever stores 0 or 1 here.
	 */
	private int 	CurrentRunningMidlet = 0;
	/**
	 * One flag per emulator slot, indexed by a MIDletObject's emulator number; it is set back to
	 * false when that MIDlet's info is cleared.
	 */
	private boolean midletEmulator[]={false,false,false,false,false};
	/**
	 * Table of running MIDlets, indexed by handler number; the lookups below scan only index 0,
	 * which matches findCanUseMidletHandler returning 0.
	 */
	private MIDletObject midletHandler[] = new MIDletObject[5];
	/**
	 * Emulator index chosen by the most recent InitailMidlet call; with findCanUseEmulator as
	 * written it is always 0.
	 */
	private int	    mStartEmulator=0;
	/**
	 * The JAM activity that receives every intent, resource lookup and finish() call made by this
	 * controller.
	 */
	private JAM jamCtrlView = null;
	public MIDletControl(JAM mv)
	{
		jamCtrlView = mv;
	}
	/**
	 * Builds the list adapter from the controller's own handler array rather than a copy made
	 * here, so it sees the same slots that launches fill and clearing empties.
	 */
	public JAMAdapter getMIDletList(Context c, MIDletSuiteDetail.MIDletSuiteIndex[] msi,	MIDletSuiteDetail msd)
	{
		JAMAdapter MIDletList = null;
		MIDletList = new JAMAdapter(c,midletHandler,msi,msd);
		return MIDletList;
	}
	public int getStartEmulator()
	{
		return mStartEmulator;
	}
	
	public int getCurrentRunningMidlet()
	{
		return CurrentRunningMidlet;
	}
	
	/**
	 * Collapses any value to a flag: a negative value stores 0 and anything else, including 0,
	 * stores 1. The result is always true; for example, setCurrentRunningMidlet(0) stores 1.
	 */
	public boolean setCurrentRunningMidlet(int value)
	{
		if(value<0)
		  CurrentRunningMidlet=0;
		else 
		  CurrentRunningMidlet=1;
		return true;
	}
	
	/**
	 * Emulator ids here are one-based, like the MidpActivity class-name suffix, so the id is
	 * decremented before the lookup; id 1 finds the object whose emulator index is 0. On a match,
	 * both the emulator flag and the handler slot of that object are released; otherwise it logs
	 * and returns false.
	 */
	public boolean clearMidletInfoByMidletEmulatorID(int emulatorID)
	{
		boolean result=false;
		MIDletObject midletobject = findMidletObjectByEmulatorID(emulatorID - 1);
		if(midletobject == null)
			Logger.setErrorLog("MIDletController", "In clearMidletInfoByMidletEmulatorID()," +
					"it can't find midletobject by emulator id.");
		else
		{
			midletEmulator[midletobject.getUseEmulator()] = false;
			midletHandler[midletobject.getUseHandler()]=null;
			Logger.setDebugLog("MIDletController", "In clearMidletInfoByMidletEmulatorID(),it clear midlet Info success.");
			result=true;
		}
		return result;
	}
	
	/**
	 * Must run before the find* calls of a new launch. It picks the emulator and handler slots,
	 * both currently 0, so each new launch overwrites whatever MIDletObject sat in slot 0.
	 */
	public void InitailMidlet(String midletName,String storageName)
	{
		mStartEmulator = findCanUseEmulator();
		int midlethandler = findCanUseMidletHandler();
		MIDletObject obj = new MIDletObject(midletName,storageName,mStartEmulator,midlethandler);
		midletHandler[midlethandler] = obj;
		Logger.setDebugLog("MIDletController", "StartMidlet emulator: ",
				Integer.toString(midletHandler[midlethandler].getUseEmulator()) + ", midlethandler: ",
				Integer.toString(midletHandler[midlethandler].getUseHandler()) + ", MidletHandler[",
				Integer.toString(midlethandler), "]=", midletHandler[midlethandler].getMidletName());
	}
	
	/**
	 * The name match ignores case; returns the object in the scanned slot or null.
	 */
	public MIDletObject findMidletObjectByEmulatorMidletName(String MidletName)
	{
		// only the first handler slot is in use
		for(int i=0;i<1;i++)
			if((midletHandler[i]!=null) && (midletHandler[i].getMidletName().equalsIgnoreCase(MidletName)))
		     {
			    Logger.setDebugLog("MIDletControl", "findMidletObjectByEmulatorMidletName,it find ", Integer.toString(midletHandler[i].getUseEmulator()));
				return midletHandler[i];
			 }	
		
		return null;
	}
	
	/**
	 * Compares against the zero-based emulator index stored in the object, not against the
	 * one-based activity suffix.
	 */
	public MIDletObject findMidletObjectByEmulatorID(int EMuID)
	{
		for(int i=0;i<1;i++)
			if((midletHandler[i]!=null) && (midletHandler[i].getUseEmulator() == EMuID))
				return midletHandler[i];			
		return null;
	}

	/**
	 * Returns the zero-based emulator index of the MIDlet whose storage name matches (ignoring
	 * case), or -1 when none does.
	 */
	public int getRunningIDByStorageName(String storageName)
	{
		for(int i=0;i<1;i++)
			if((midletHandler[i]!=null) && midletHandler[i].getStorageName().equalsIgnoreCase(storageName))
				return midletHandler[i].getUseEmulator();

		return -1;
	}

	/**
	 * Case-insensitive name check over the same single slot the other lookups use.
	 */
	public boolean IsRunning(String midletname)
	{
		 for(int i=0;i<1;i++)
			 if(midletHandler[i]!=null && midletHandler[i].getMidletName().equalsIgnoreCase(midletname))
				 return true;
	
		 return false;
	}
	
	/**
	 * Always returns 0, so every launch uses handler slot 0.
	 */
	private int findCanUseMidletHandler()
	{
		return 0;
	}
	
	/**
	 * Always returns 0, so every launch targets emulator index 0 and therefore MidpActivity1.
	 */
	private int findCanUseEmulator()
	{
		return 0;
	}
	
	/**
	 * Packs the suite details into one string with "__" after each field, in this order: name,
	 * vendor, version, description, MIDlet names, trust label, data size and JAR URL.
	 * MessageDialog receives it as a single value.
	 */
	public void showMIDletInfo(MIDletSuite suite,final MessageDialog totalDialog)
	{
		String suiteInfo = "";
		suiteInfo += suite.getName() + "__";
		suiteInfo += suite.getVendor() + "__";
		suiteInfo += suite.getVersion() + "__";
		suiteInfo += suite.getDescription() + "__";
		MIDletSuite.MIDletInfo[] midletinfo =suite.getMIDlets();
		// Names are joined with newlines and none follows the last; MIDlets A and B give "A\nB",
		// which the next "__" then terminates.
		for(int i=0;i<midletinfo.length;i++)
		{
			if((i+1) == midletinfo.length)
				suiteInfo +=  midletinfo[i].getName();
			else
				suiteInfo += midletinfo[i].getName()+"\n";
		}
		suiteInfo += "__";
		if(suite.isTrusted())
			suiteInfo += "Trusted__";
		else
			suiteInfo += "Untrusted__";
		suiteInfo += suite.getDataSize()+"__";
		suiteInfo += suite.getJarURL()+"__";
		
		totalDialog.showMidletSuiteInformation(jamCtrlView, 
				jamCtrlView.getResources().getString(R.string.title_show_midlet_suite_information),
				suiteInfo,jamCtrlView.getResources().getString(R.string.btn1_show_midlet_suite_information), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The only button closes the dialog instance that was passed in.
				totalDialog.close();
			}	
		});
		
	}
	
	/**
	 * Resolves the suite by storage name. A missing suite, a parse failure or a read failure is
	 * logged and the launch is dropped without telling the user.
	 */
	public void startMidletApplication(MIDletControl MCtrl,String MIDletStorageName,MIDletSuiteDetail detail)
	{
		MIDletSuite ms = null;
		try {
			ms = detail.getMIDletSuite(MIDletStorageName);
			if(ms ==null)
			{
				Logger.setErrorLog("MIDletControl", "It can't find any midlet suite.");
				return ;
			}
		} catch (DetailParseException e) {			
			Logger.setErrorLog("MIDletControl", "It can't parse midlet suite detail.");
			return ;
		} catch (IOException e) {
			Logger.setErrorLog("MIDletControl", "It can't read the file suitesdetai.utf.");
			return ;
		}
		// Delegates through the passed controller rather than this, so the slot state it touches
		// belongs to MCtrl.
		MCtrl.startMidletApplication(MCtrl, ms, detail);
	}
	
	/**
	 * Works like the storage-name overload but resolves the suite by its index in the detail;
	 * selectedMidletName is not read.
	 */
	public void startMidletApplication(MIDletControl MCtrl,
			int selectedMidletID,String selectedMidletName, MIDletSuiteDetail detail) {
		
		MIDletSuite ms = null;
		try {
			ms = detail.getMIDletSuiteByIndex(selectedMidletID);
			if(ms ==null)
			{
				Logger.setErrorLog("MIDletControl", "It can't find any midlet suite.");
				return ;
			}
		} catch (DetailParseException e) {
			Logger.setErrorLog("MIDletControl", "It can't parse midlet suite detail.");
			return ;
		} catch (IOException e) {
			Logger.setErrorLog("MIDletControl", "It can't read the file suitesdetai.utf.");
			return ;
		}
		MCtrl.startMidletApplication(MCtrl, ms, detail);		
		
	}


	/**
	 * A suite with more than one MIDlet opens a selection activity instead of launching; a suite
	 * with one or zero MIDlets goes straight to startMidlet.
	 */
	public void startMidletApplication(MIDletControl MCtrl, MIDletSuite ms,
			MIDletSuiteDetail detail)
	{
		MIDletSuite.MIDletInfo[] infos = ms.getMIDlets();
		
		if(infos.length > 1)
		{
			String []midletNamesAry = new String[infos.length];
			// Fills the array from the last index down, but the result is still in suite order:
			// infos [A,B,C] gives names [A,B,C].
			for(int i = infos.length ;i > 0;i--)
			{
				midletNamesAry[i - 1] = infos[i - 1].getName();
			}

			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putStringArray("names", midletNamesAry);
			bundle.putString("msRoot", ms.getRoot());
			// The key "selectedMidletName" carries the suite name, not a MIDlet name.
			bundle.putString("selectedMidletName", ms.getName());
			intent.setClassName(this.jamCtrlView, "com.valvalio.nemogo.views.View_MidletSuiteList");
			intent.putExtras(bundle);
			jamCtrlView.startActivity(intent);
		}
		else
			startMidlet(ms,MCtrl,detail,jamCtrlView);
	}

		/**
		 * Order matters here. The flag and slot are set first, so the name lookup finds the object
		 * InitailMidlet just stored. Its emulator index then picks the target activity; index 0
		 * targets MidpActivity1.
		 */
		public void startMidlet(MIDletSuite ms, MIDletControl MCtrl, MIDletSuiteDetail detail,  Activity caller)
		{
			Intent intent = new Intent();
			MCtrl.setCurrentRunningMidlet(1);
			MCtrl.InitailMidlet(ms.getName(),ms.getRoot());
			MIDletObject midletObj = MCtrl.findMidletObjectByEmulatorMidletName(ms.getName());
			
			intent.setClassName(this.jamCtrlView,"com.valvalio.nemogo.midp.MidpActivity"+(midletObj.getUseEmulator()+1));
			try{
			// Builds the seven-element command from the install path and suite root; any exception
			// from building it or starting the activity is only logged.
			String[] startupCommandArray = createStartupCommand(Config.MIDLET_Install_PATH, ms.getRoot(), ms.getName());	
			MCtrl.startEmulator(intent, startupCommandArray);					
			}
			catch(Exception e)
			{
				
				Logger.setErrorLog("MIDletControl", "Constructor midlet startup string or intent activity error,error is:"
						+e.toString());
			}
		}
		
		/**
		 * Follows the same sequence as startMidlet, but the nine-element command names a specific
		 * MIDlet of the suite through midetToLaunch.
		 */
		public void startMidletInSuite(MIDletSuite ms, MIDletControl MCtrl, MIDletSuiteDetail detail2,
				String midetToLaunch, Activity caller)
		{
			Intent intent = new Intent();
			MCtrl.setCurrentRunningMidlet(1);
			MCtrl.InitailMidlet(ms.getName(),ms.getRoot());
			MIDletObject midletObj = MCtrl.findMidletObjectByEmulatorMidletName(ms.getName());
			intent.setClassName(this.jamCtrlView,"com.valvalio.nemogo.midp.MidpActivity"+(midletObj.getUseEmulator()+1));
			
			try{
				String[] startupCommandArray = createLaunchMidletInSuiteCommand(Config.MIDLET_Install_PATH, 
						ms.getRoot(), ms.getName(), midetToLaunch);	
				MCtrl.startEmulator(intent, startupCommandArray);
			}
			catch(Exception e)
			{
				Logger.setErrorLog("MIDletControl", "Constructor midlet startup string or intent activity error,error is:"
						+e.toString());
			}
		}
		
		/**
		 * Starts the given MIDlet of an installed suite and returns the emulator id used.
		 */
		public int startMidletInSuite(
				String root, String selectedMidletName,
				String midetToLaunch, Activity caller)
		{
			Intent intent = new Intent();
			MIDletControl MCtrl = this;
			MCtrl.setCurrentRunningMidlet(1); 
			MCtrl.InitailMidlet(selectedMidletName ,root);
			MIDletObject midletObj = MCtrl.findMidletObjectByEmulatorMidletName(selectedMidletName);
			// One-based id that matches the activity suffix. It is returned even when building or
			// starting the activity throws, because the catch only logs.
			int emulatorID = midletObj.getUseEmulator() + 1;
			intent.setClassName(this.jamCtrlView,"com.valvalio.nemogo.midp.MidpActivity" + emulatorID);
			
			try{
				String[] startupCommandArray = createLaunchMidletInSuiteCommand(Config.MIDLET_Install_PATH, 
						root, selectedMidletName, midetToLaunch);	
				startEmulator(intent, startupCommandArray);
			}
			catch(Exception e)
			{
				Logger.setErrorLog("MIDletControl", "Constructor midlet startup string or intent activity error,error is:"
						+e.toString());
			}
			
			return emulatorID;
		}
	
/**
 * Asks the running activity to close by starting it again with a "finish" extra. The handler slot
 * is not released here. If no name matches, nothing is sent and null is returned; otherwise the
 * found object is returned.
 */
public MIDletObject terminateMidletApplication(MIDletControl MCtrl,String midletName)
{	
	MIDletObject midletobj = MCtrl.findMidletObjectByEmulatorMidletName(midletName);
	
		if(midletobj != null)
		{
			
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("finish","");
			intent.setClassName(jamCtrlView,"com.valvalio.nemogo.midp.MidpActivity" +(midletobj.getUseEmulator()+1));
			intent.putExtras(bundle);
			jamCtrlView.startActivity(intent);
		}
		return midletobj;
}

/**
 * Thin entry point to the settings screen.
 */
public void settingMidletApplication(JAM MView, final MIDletControl MCtrl, final String midletRootName)
{
		displayMidletApplicationSetingView(MView,MCtrl,midletRootName);
}


/**
 * Replaces the JAM layout with the settings list, using settings read from the suite's .bin file
 * under the install path. Any failure while loading or building the list is printed, and the
 * screen is left as far as it got.
 */
private void displayMidletApplicationSetingView(final JAM MView, final MIDletControl MCtrl, final String midletRootName)
{

	final MIDletSuiteSettings suiteSetting = new MIDletSuiteSettings();
	 try {
		  // Row order fixes position. The switch below and the click handler each map a row name
		  // to one permission string, so all three must stay in step if a group is added or
		  // reordered.
		  final String[] 	FuncGroupName = {
													     "NetAccess",
														"Messaging",
														"MMRecording",
														"AppAutoInvoke",
														"LocalConnectivity",
														"ReadUserData",
														"WriteUserData"};
		 suiteSetting.load(new BufferedInputStream(
				 new FileInputStream(
						 new File(Config.MIDLET_Install_PATH + midletRootName + ".bin")),
						 8192));
			
		MView.setContentView(R.layout.setting_view); 
		ListView setting = (ListView) MView.findViewById(R.id.ListView01);
		ArrayList<HashMap<String, Object>> settingItem = new ArrayList<HashMap<String, Object>>();

			HashMap<String, Object> map = null;
		     for (int i = 0; i < FuncGroupName.length; i++) 
		     {
		    	 map = new HashMap<String, Object>();
		    	 map.put("settingtitle", FuncGroupName[i]);
		    	 
		    	 // Each row's status is the name of the default level of one representative
		    	 // permission of its group; row 0, for example, shows the level of the https
		    	 // connector permission.
		    	 switch(i)
		    	 {
		    	 case 0: 
		    		 
		    		 map.put("settingstatus",  Level.getLevelNameByVlue(
		    				 suiteSetting.getPermissionLevel("javax.microedition.io.Connector.https").getDefaultLevel()));
		    		 break;
		    	 case 1: 
		    		 map.put("settingstatus",  Level.getLevelNameByVlue(
	    				 suiteSetting.getPermissionLevel("javax.microedition.io.Connector.sms").getDefaultLevel()));
		    		 break;
		    	 case 2: 
		    		 map.put("settingstatus",  Level.getLevelNameByVlue(
		    				 suiteSetting.getPermissionLevel("javax.microedition.media.control.RecordControl").getDefaultLevel()));
		    		 break;
		    	 case 3: 
		    		 map.put("settingstatus",  Level.getLevelNameByVlue(
		    				 suiteSetting.getPermissionLevel("javax.microedition.io.PushRegistry").getDefaultLevel()));
		    		 break;
		    	 case 4: 
		    		 map.put("settingstatus", Level.getLevelNameByVlue(
		    				 suiteSetting.getPermissionLevel("javax.microedition.io.Connector.comm").getDefaultLevel()));
		    		 break;
		    	 case 5: 
		    		 map.put("settingstatus",  Level.getLevelNameByVlue(
		    				 suiteSetting.getPermissionLevel("javax.microedition.pim.ContactList.read").getDefaultLevel()));
		    		 break;
		    	 case 6: 
		    		 map.put("settingstatus",  Level.getLevelNameByVlue(
		    				 suiteSetting.getPermissionLevel("javax.microedition.pim.ContactList.write").getDefaultLevel()));
		    		 break;
		    		default:
		    			
		    	 }
		    	 map.put("settingicon",R.drawable.setting);
		    	 settingItem.add(map);
		     }
		     // The keys passed to SimpleAdapter pair with the view ids at the same array position.
		     SimpleAdapter settingItemAdapter =	 new SimpleAdapter(MView,
					settingItem, // 数据源
					R.layout.setting_item, // xml实现
					new String[] {"settingtitle", "settingstatus", "settingicon"}, // settingItem
																				// 对应map的Key
					new int[] { R.id.settingtitle, R.id.settingstatus, R.id.settingicon }); // ID
			setting.setAdapter(settingItemAdapter);
			
			setting.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				 CharSequence[] permision = null;						
				
				public void onItemClick(AdapterView<?> arg0, View arg1, final int position,
						long arg3) {
				
					// The choices depend on whether the suite is in the trusted domain and on the
					// group name. The listener field keeps them so the inner dialog callback can
					// turn the chosen index back into a level name.
					permision = getFuncGroupPermission(suiteSetting.getDoamin(),FuncGroupName[position]);
					AlertDialog.Builder builder = new AlertDialog.Builder(MView);
					builder.setTitle(FuncGroupName[position]);
					builder.setItems(permision, 
							new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int index) 
						{
							MIDletSuiteSettings suiteSettingtmp = suiteSetting;
							Level newPermission = null;
							// Repeats the row-to-permission mapping by name, and it must agree
							// with the switch above.
							if(FuncGroupName[position].equalsIgnoreCase("NetAccess"))
								newPermission = suiteSettingtmp.getPermissionLevel("javax.microedition.io.Connector.https");
							else if(FuncGroupName[position].equalsIgnoreCase("Messaging"))
								newPermission = suiteSettingtmp.getPermissionLevel("javax.microedition.io.Connector.sms");
							else if(FuncGroupName[position].equalsIgnoreCase("MMRecording"))
								newPermission = suiteSettingtmp.getPermissionLevel("javax.microedition.media.control.RecordControl");
							else if(FuncGroupName[position].equalsIgnoreCase("AppAutoInvoke"))
								newPermission = suiteSettingtmp.getPermissionLevel("javax.microedition.io.PushRegistry");
							else if(FuncGroupName[position].equalsIgnoreCase("LocalConnectivity"))
								newPermission = suiteSettingtmp.getPermissionLevel("javax.microedition.io.Connector.comm");
							else if(FuncGroupName[position].equalsIgnoreCase("ReadUserData"))
								newPermission = suiteSettingtmp.getPermissionLevel("javax.microedition.pim.ContactList.read");
							else if(FuncGroupName[position].equalsIgnoreCase("WriteUserData"))
								newPermission = suiteSettingtmp.getPermissionLevel("javax.microedition.pim.ContactList.write");
							// Only the representative permission's default level changes here, in
							// memory; the group-wide update follows below.
							newPermission.setDefaultLevel(Level.getLevelValueByName(permision[index].toString()));
							

							try {
								// The installed security.policy supplies the function groups. The
								// group whose name matches the row (ignoring case) receives the
								// new level, then all settings are written back to the same .bin
								// file that was loaded.
								SecurityPolicy policy = new SecurityPolicy(Config.MIDLET_Install_PATH+"security.policy");
								FunctionGroup FuncGroup[] = policy.getFunctionGroups();
								for(FunctionGroup fg:	FuncGroup)
								{
									if(fg.getName().equalsIgnoreCase(FuncGroupName[position].toString()))
									{
										suiteSettingtmp.setFunctionGroupLevel(fg, newPermission);
									}
								}
								suiteSettingtmp.store(new BufferedOutputStream(
										new FileOutputStream(
												new File(Config.MIDLET_Install_PATH + midletRootName + ".bin")),8192));
								// Calling the view builder again reloads the saved file, so the
								// list shows the stored state.
								displayMidletApplicationSetingView(MView,MCtrl,midletRootName);
							} catch (Exception e1) {
								e1.printStackTrace();
								Logger.setErrorLog("MIDletControl", "It can't save the permission setting, error is:" + e1.toString());
								new AlertDialog.Builder(MView).setTitle(FuncGroupName[position])
										.setMessage(R.string.message_error_install_write_bin)
										.setPositiveButton(R.string.btn_OK, null).show();
							}
							
							
						}
					}
					);
					builder.show();
					
				}
				
			});
				
	} catch (Exception e) 
	{
		e.printStackTrace();
	}
}
	
	/**
	 * Trusted suites can pick any of five levels. Untrusted suites get three (session, oneshot,
	 * deny) for NetAccess, AppAutoInvoke, Messaging and MMRecording, and four, adding blanket, for
	 * every other group.
	 */
	private String[] getFuncGroupPermission(boolean midletDomain,String FuncName)
	{
		String[] trustedPermisssion = {"allow", "blanket", "session", "oneshot", "deny"};
		String[] untrustedHighPermission = {"blanket", "session", "oneshot", "deny"};
		String[] untrustedLowPermission = {"session", "oneshot", "deny"};
		
		if(midletDomain)
			return trustedPermisssion;
		else
		{
			if(FuncName.equalsIgnoreCase("NetAccess")||
							FuncName.equalsIgnoreCase("AppAutoInvoke")||
							FuncName.equalsIgnoreCase("Messaging")||
							FuncName.equalsIgnoreCase("MMRecording")) 
				return untrustedLowPermission;
			else
				return untrustedHighPermission;
				
		}
	}
	
	/**
	 * Produces seven VM arguments: the heap sizes, the classpath to the suite JAR, the
	 * execution-context class, the JAD path and the midletName argument. The first character of
	 * the path is dropped, so path "/p/" with suite "s" gives "p/s.jar" and "p/s.jad".
	 */
	private String[] createStartupCommand(String path,String suiteID, String midletName) 
	{
		String StartUp[] = new String[7];
		StringBuilder builder = new StringBuilder();
			StartUp[0] = "-Xms2048k";
			StartUp[1] = "-Xmx8192k";
			StartUp[2] = "-classpath";
			builder.append(path).append(suiteID).append(".jar");
			builder.deleteCharAt(0);//drop the leading character of the path
			StartUp[3] = builder.toString();
			StartUp[4] = "javax.microedition.lcdui.MidletSuiteExecutionContext";
			// Dropping the last character of ".jar" and appending "d" turns the JAR path into the
			// JAD path.
			builder.setLength(builder.length()-1);
			builder.append("d");
			StartUp[5] = builder.toString();
			builder.setLength(0);
 			StartUp[6] = midletName;
			return StartUp; 
	}
	
	/**
	 * Brings a MIDlet activity back through startActivityForResult with request code 0 and an
	 * "isReactivate" flag; unlike startEmulator, it leaves the JAM activity running. The handler
	 * slot must already hold selectedMidletName, since its emulator index picks the target.
	 */
	public void reactivateMidletApplication(MIDletControl MCtrl,int selectedMidletID,String selectedMidletName,MIDletSuiteDetail detail)
	{
		Logger.setDebugLog("MIDletControl", "reactivateMidletApplication");
		Intent intent = new Intent();

		MIDletObject midletObj = MCtrl.findMidletObjectByEmulatorMidletName(selectedMidletName);			
		intent.setClassName(this.jamCtrlView,"com.valvalio.nemogo.midp.MidpActivity"+(midletObj.getUseEmulator()+1));
		MIDletSuite MS = null;
		try {
			MS = detail.getMIDletSuiteByIndex(selectedMidletID);
			if(MS ==null)
			{
				Logger.setErrorLog("MIDletControl", "It can't find any midlet suite.");
				return ;
			}
		} catch (DetailParseException e) {
			Logger.setErrorLog("MIDletControl", "It can't parse midlet suite detail");
			return;
		} catch (IOException e) {
			Logger.setErrorLog("MIDletControl", "It can't read suitesdetail.utf");
			return ;
		}		
			try{
				String[] startupCommandArray = createStartupCommand(Config.MIDLET_Install_PATH, MS.getRoot(), selectedMidletName);				
				Bundle bundle = new Bundle();
				bundle.putStringArray("startup", startupCommandArray);	
				bundle.putBoolean("isReactivate", true);
				intent.putExtras(bundle);
				jamCtrlView.startActivityForResult(intent,0);
					
				Logger.setDebugLog("MIDletControl", "MIDlet suite storage name:" + MS.getRoot());
				}
					catch(Exception e)
					{
						Logger.setErrorLog("MIDletControl", "Constructor midlet startup string or intent activity error,error is:"+e.toString());
					}
			
	}
	
	/**
	 * Attaches the arguments and the JAM's current selection index, starts the activity, then
	 * finishes the JAM activity, so callers should not use the JAM view afterwards.
	 */
	public void startEmulator(Intent start ,String []param)
	{
		Bundle bundle = new Bundle();
		bundle.putStringArray("startup", param);
		bundle.putInt("mSelectedPosition", jamCtrlView.getMidletIndx());
		start.putExtras(bundle);
		jamCtrlView.startActivity(start);
		jamCtrlView.finish();
	}
	
	/**
	 * Create the run command for a given MIDlet in a MIDlet suite
	 */
	private String[] createLaunchMidletInSuiteCommand(
			String path,String suiteID, String midletName, String midetToLaunch)
	{
		// Nine arguments: the seven of createStartupCommand with "-manifest:" and "-midletName:"
		// entries inserted before the midletName argument. Path "/p/", suite "s", launch target
		// "X" and name "M" give "p/s.jar", "p/s.jad", "-manifest:p/s.mf", "-midletName:X" and "M".
		String startupParam[] = new String[9];
		StringBuilder builder = new StringBuilder();
		StringBuilder builderPath = new StringBuilder();
		builderPath.append(path).append(suiteID);
		builderPath.deleteCharAt(0);//drop the leading character of the path
		String midletPath = builderPath.toString();
		
		startupParam[0] = "-Xms2048k";
		startupParam[1] = "-Xmx8192k";
		startupParam[2] = "-classpath";
		builder.append(midletPath).append(".jar");
		startupParam[3] = builder.toString();
		startupParam[4] = "javax.microedition.lcdui.MidletSuiteExecutionContext";
		builder.setLength(builder.length()-1);
		builder.append("d");
		startupParam[5] = builder.toString();
		builder.setLength(0);
		builder.append("-manifest:").append(midletPath).append(".mf");
		startupParam[6] = builder.toString();
		startupParam[7] = "-midletName:" + midetToLaunch;
		startupParam[8] =  midletName;
		return startupParam; 
	}
	
	/**
	 * Returns the live handler array, so any writes by callers change the controller's state.
	 */
	public MIDletObject[] getRunningMIDletObjs()
	{
		return this.midletHandler;
	}

}
