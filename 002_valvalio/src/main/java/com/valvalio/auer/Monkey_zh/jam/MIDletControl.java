package com.valvalio.auer.Monkey_zh.jam;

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
import com.valvalio.auer.Monkey_zh.installer.Control;
import com.valvalio.auer.Monkey_zh.installer.DetailParseException;
import com.valvalio.auer.Monkey_zh.installer.InstallProperty;
import com.valvalio.auer.Monkey_zh.installer.MIDletSuite;
import com.valvalio.auer.Monkey_zh.installer.MIDletSuiteDetail;
import com.valvalio.auer.Monkey_zh.installer.PushRegistry;
import com.valvalio.auer.Monkey_zh.installer.securitypolicy.FunctionGroup;
import com.valvalio.auer.Monkey_zh.installer.securitypolicy.Level;
import com.valvalio.auer.Monkey_zh.installer.securitypolicy.MIDletSuiteSettings;
import com.valvalio.auer.Monkey_zh.installer.securitypolicy.SecurityPolicy;
import com.valvalio.auer.Monkey_zh.utility.Config;
import com.valvalio.auer.Monkey_zh.utility.Logger;
import com.valvalio.auer.Monkey_zh.view.MessageDialog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class MIDletControl{
	private static int CurrentRunningMidlet = 0;  //currently running MIDlet flag.
	private static boolean[] midletEmulator = new boolean[5];
	private static MIDletObject[] midletHandler = new MIDletObject[5];
	private static int mStartEmulator = 0;
	private JAM jamCtrlView = null;
	
	/**
	 * constructor of MIDlet controller.
	 * @param mv parent instance of JAM.
	 */
	public MIDletControl(JAM mv){
		jamCtrlView = mv; 
	}
	
	/**
	 * get MIDlet list.
	 * @param context context
	 * @param suiteIndex the indices of midlet's suite detail.
	 * @param suiteDetails the detail of midlet's suite.
	 * @return [MID]adapter include appropriate information of midlet. 
	 */
	public JAMAdapter getMIDletList(Context context,MIDletSuiteDetail.MIDletSuiteIndex[] suiteIndex,MIDletSuiteDetail suiteDetails){
		// The adapter receives the live midletHandler array, so it sees any later changes to the
		// slots.
		JAMAdapter MIDletList = new JAMAdapter(context,midletHandler,suiteIndex,suiteDetails); 
		return MIDletList;
	}
	
	/**
	 * get start emulator.
	 * @return start emulator id.
	 */
	public int getStartEmulator() {
		return mStartEmulator;
	}
	
	/**
	 * return currently running midlet flag,0 is default number.
	 * 
	 * @return Currently running midlet flag.
	 */
	public int getCurrentRunningMidlet() {
		return CurrentRunningMidlet;
	}
	
	/**
	 * Set or reset currently running midlet flag. 
	 * A negative value resets it to 0, others set it to 1.
	 * 
	 * @param value midlet id or a negative value(no currently running midlet).
	 * @return always true.
	 */
	public boolean setCurrentRunningMidlet(int value) {
		// The flag only holds 0 or 1; the actual MIDlet id passed in is not stored.
		if(value<0)
		{
			CurrentRunningMidlet = 0;
		}else{
			CurrentRunningMidlet = 1;
		}
		return true;
	}

	/**
	 * clear the appropriate midlet information,according emulator id.
	 * @param emulatorID No.# runing emulator.
	 * return true: clear successfully. return false: clear fail. 
	 */
	public boolean clearMidletInfoByMidletEmulatorID(int emulatorID){
		boolean isClearSuccess = false;
		// Callers pass the one-based emulator number used in the MidpActivity class name.
		// Subtracting 1 turns it back into the zero-based index stored in MIDletObject.
		MIDletObject midletobject = findMidletObjectByEmulatorID(emulatorID-1);
		if(midletobject==null)
		{
			Logger.setErrorLog("MIDletController", "In clearMidletInfoByMidletEmulatorID(),it can't find midletobject by emulator id.");
		}else{
			//clear midlet's using emulator.
			midletEmulator[midletobject.getUseEmulator()] = false;
			//clear midlet's storage place.
			midletHandler[midletobject.getUseHandler()] = null;
			Logger.setDebugLog("MIDletController", 
					"In clearMidletInfoByMidletEmulatorID(),it clear midlet Info success.");
			isClearSuccess = true;
		}
		return isClearSuccess;
	}
	
	/**
	 * initial appropriate midlet resource and runtime resource.
	 * @param midletName midlet name.
	 */
	public void InitailMidlet(String midletName,String StorageName)
	{
		// Both finders return 0, so this overwrites slot 0 and drops any MIDlet object already
		// there. mStartEmulator keeps the zero-based index that was picked.
		mStartEmulator = findCanUseEmulator();
		int midlethandler = findCanUseMidletHandler();
		MIDletObject obj = new MIDletObject(midletName,StorageName,mStartEmulator,midlethandler);
		midletHandler[midlethandler] = obj;
		Logger.setDebugLog("MIDletController", 
			"StartMidlet emulator: ",
			Integer.toString(midletHandler[midlethandler].getUseEmulator())+", midlethandler: ",
			Integer.toString(midletHandler[midlethandler].getUseHandler())+", MidletHandler[",
			Integer.toString(midlethandler),"]=",midletHandler[midlethandler].getMidletName());
	}
	
	/**
	 * find MIDlet information by midlet name.
	 * @param MidletName midlet name.
	 * @return MIDlet [object infomation or null].
	 */
	public MIDletObject findMidletObjectByEmulatorMidletName(String MidletName){
		// Only slot 0 is searched, even though the arrays have 5 slots. This matches
		// findCanUseMidletHandler, which always returns 0, so at most one MIDlet is tracked at a
		// time.
		for(int i = 0; i<1;i++){
			if(midletHandler[i] == null){
				continue;
			}
			if(midletHandler[i].getMidletName().equalsIgnoreCase(MidletName)){
				Logger.setDebugLog("MIDletControl", "findMidletObjectByEmulatorMidletName,it find ",Integer.toString(midletHandler[i].getUseEmulator()));
				return midletHandler[i];
			}
		}
		return null;
	}

	/**
	 * according emalator id to find right midlet.
	 * @param EMuID emulator ID.
	 * @return appropriate midlet's information or null. 
	 */
	public MIDletObject findMidletObjectByEmulatorID(int EMuID){
		// Searches slot 0 only, for the same reason as findMidletObjectByEmulatorMidletName.
		for(int i = 0; i<1;i++){
			if(midletHandler[i] == null){
				continue;
			}
			if(midletHandler[i].getUseEmulator() == EMuID){
				return midletHandler[i];
			}
		}
		return null;
	}
	
	/**
	 * Get running midlet's emulator ID according storage name.
	 * @param storageName Storage name of midlet.
	 * @return according emulator ID, or -1 if none.
	 */
	public int getRunningIDByStorageName(String storageName){
		// Only slot 0 is checked. It returns the zero-based emulator index, not the one-based
		// number used in the activity class names.
		for(int i = 0; i<1;i++){
			if(midletHandler[i] == null){
				continue;
			}
			if(midletHandler[i].getStorageName().equalsIgnoreCase(storageName)){
				return midletHandler[i].getUseEmulator();
			}
		}
		return -1;
	}
	
	
	/**
	 * whether the midletname running.
	 * @param midletname midlet name.
	 * @return Yes:true  No:false 
	 */
	public boolean IsRunning(String midletname){
		// Only slot 0 is checked. The name comparison ignores case.
		for(int i = 0; i<1;i++){
			if(midletHandler[i] == null){
				continue;
			}
			if(midletHandler[i].getMidletName().equalsIgnoreCase(midletname)){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * find the Midlet Handler location to use.
	 * @return always the first location.
	 */
	private int findCanUseMidletHandler(){
		return 0;
	}
	
	/**
	 * find can use emulator Id.
	 * @return always the first emulator Id.
	 */
	private int findCanUseEmulator(){
		return 0;
	}
	
	/**
	 * show midlet suite information.
	 * @param suite class {@link MIDletSuite} instance.
	 */
	public void showMIDletInfo(MIDletSuite suite,final MessageDialog totalDialog){
		String suiteInfo =  "";
		//add [MIDlet name]  
		suiteInfo += suite.getName()+"__";
		//add [Vendor]
		suiteInfo += suite.getVendor()+"__";
		//add [version]
		suiteInfo += suite.getVersion()+"__";
		//add [description]
		suiteInfo += suite.getDescription()+"__";
		//add [midlet name]
		MIDletSuite.MIDletInfo[] midletinfo = suite.getMIDlets();
		// MIDlet names are separated by newlines, with none after the last one. The "__" markers
		// separate the fields that showMidletSuiteInformation receives.
		for(int i = 0; i < midletinfo.length;i++)
		{
			if(i+1==midletinfo.length)
			{
				suiteInfo += midletinfo[i].getName();
			}else{
				suiteInfo += midletinfo[i].getName()+"\n";
			}
		}
		//add [trusted or untrusted]
		if(suite.isTrusted()){
			suiteInfo += "__";
			suiteInfo += "Trusted"+"__";
		}else{
			suiteInfo += "__";
			suiteInfo += "Untrusted"+"__";
		}
		//add [data size] 
		suiteInfo += suite.getDataSize()+"__";
		//add [URL]
		suiteInfo += suite.getJarURL()+"__";
		
		totalDialog.showMidletSuiteInformation(jamCtrlView,
				                        jamCtrlView.getResources().getString(R.string.title_show_midlet_suite_information),
				                        suiteInfo,
					                    jamCtrlView.getResources().getString(R.string.btn1_show_midlet_suite_information),
					                    new DialogInterface.OnClickListener(){

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												totalDialog.close();
											}
				                        	
				                        });
	}
	
	/**
	 * start midlet application by storage name. 
	 * @param MCtrl instance of MIDletControl.
	 * @param MIDletStorageName Storage name of midlet.
	 * @param detail instance of midlet detail information,the information only loads from parser.
	 */
	public void startMidletApplication(MIDletControl MCtrl,String MIDletStorageName,MIDletSuiteDetail detail){
		MIDletSuite ms;
		try {
			ms = detail.getMIDletSuite(MIDletStorageName);
			if(ms == null)
			{
				Logger.setErrorLog("MIDletControl","It can't find any midlet suite.");
				return;
			}
		} catch (DetailParseException e) {
			Logger.setErrorLog("MIDletControl","It can't parse midlet suite detail.");
			return;
		} catch (IOException e) {
			Logger.setErrorLog("MIDletControl","It can't read the file suitesdetai.utf.");
			return;
		}
		
		MCtrl.startMidletApplication(MCtrl,ms,detail);
	}
	
	/**
	 * start midlet application. 
	 * @param MCtrl instance of MIDletControl.
	 * @param selectedMidletID selected midlet ID.
	 * @param selectedMidletName selected midlet name.
	 * @param detail instance of class MIDletSuiteDetail.
	 * 	
	 */
	public void startMidletApplication(MIDletControl MCtrl,int selectedMidletID,String selectedMidletName,MIDletSuiteDetail detail){
		MIDletSuite ms;
		try {
			ms = detail.getMIDletSuiteByIndex(selectedMidletID);
			if(ms == null)
			{
				Logger.setErrorLog("MIDletControl","It can't find any midlet suite.");
				return;
			}
		} catch (DetailParseException e) {
			Logger.setErrorLog("MIDletControl","It can't parse midlet suite detail.");
			return;
		} catch (IOException e) {
			Logger.setErrorLog("MIDletControl","It can't read the file suitesdetai.utf.");
			return;
		}
		
		MCtrl.startMidletApplication(MCtrl,ms,detail);
	}
	
	/**
	 * start midlet application.
	 * @param MCtrl instance of MIDletControl.
	 * @param ms instance of MIDletSuite.
	 * @param detail instance of class MIDletSuiteDetail.
	 */
	public void startMidletApplication(MIDletControl MCtrl,MIDletSuite ms,MIDletSuiteDetail detail){
		Bundle bundle;
		Intent intent;
		MIDletSuite.MIDletInfo[] infos = ms.getMIDlets();
		// A suite with more than one MIDlet opens a picker activity instead of launching. A suite
		// with exactly one, or none, goes straight to startMidlet.
		if (infos.length > 1) {
			int midletLen = infos.length;
			String[] midletNamesAry = new String[midletLen];
			// Fills the names array from the end back to index 0, keeping the same order as infos.
			while(midletLen > 0){
				midletLen--;
				midletNamesAry[midletLen] = infos[midletLen].getName();
			}
			intent = new Intent();		
			bundle = new Bundle();
			bundle.putStringArray("names", midletNamesAry);
			bundle.putString("msRoot", ms.getRoot());
			bundle.putString("selectedMidletName", ms.getName());
			intent.setClassName(jamCtrlView, "com.valvalio.auer.Monkey_zh.view.View_MidletSuiteList");
			intent.putExtras(bundle);
			jamCtrlView.startActivity(intent);
		} else {
			startMidlet(ms,MCtrl,detail,jamCtrlView);
		}
	}
	
	/**
	 * Start the appropriate Midlet.
	 * @param ms MIDletSuite class instance.
	 * @param MCtrl MIDletControl class instance.
	 * @param detail MIDletSuiteDetail class instance.
	 * @param caller activity class instance.
	 */
	public void startMidlet(MIDletSuite ms,MIDletControl MCtrl,MIDletSuiteDetail detail,Activity caller){
		Intent intent = new Intent();
		// Any value of 0 or more sets the flag to 1. The initialisation and the lookup that follow
		// must stay in this order, because the lookup finds the object InitailMidlet creates.
		MCtrl.setCurrentRunningMidlet(1);
		MCtrl.InitailMidlet(ms.getName(),ms.getRoot());
		MIDletObject midletObj = MCtrl.findMidletObjectByEmulatorMidletName(ms.getName());
		// The activity class name takes the emulator index plus one. Index 0 maps to
		// "MidpActivity1". midletObj cannot be null here, because InitailMidlet has just stored an
		// object under this name.
		intent.setClassName(jamCtrlView, "com.valvalio.auer.Monkey_zh.midp.MidpActivity" + (midletObj.getUseEmulator() + 1));
		try {
		    String[] startupCommandArray = createStartupCommand(Config.MIDLET_Install_PATH, 
		    		ms.getRoot(), ms.getName());
		 	
			//start a emulator.
			MCtrl.startEmulator(intent, startupCommandArray);						
		} catch (Exception e) {
			Logger.setErrorLog("MIDletControl", "Constructor midlet startup string or intent activity error,error is:"+e.toString());
		}
	}
	
	public void startMidletInSuite(MIDletSuite ms,MIDletControl MCtrl,MIDletSuiteDetail detail2,String midetToLaunch,Activity caller){
		Intent intent = new Intent();
		MCtrl.setCurrentRunningMidlet(1);
		MCtrl.InitailMidlet(ms.getName(),ms.getRoot());
		MIDletObject midletObj = MCtrl.findMidletObjectByEmulatorMidletName(ms.getName());
		intent.setClassName(jamCtrlView, "com.valvalio.auer.Monkey_zh.midp.MidpActivity" + (midletObj.getUseEmulator() + 1));
		try {
		    String[] startupCommandArray = createLaunchMidletInSuiteCommand(Config.MIDLET_Install_PATH, 
		    		ms.getRoot(), ms.getName(),midetToLaunch);
		 	
			//start a emulator.
			MCtrl.startEmulator(intent, startupCommandArray);						
		} catch (Exception e) {
			Logger.setErrorLog("MIDletControl", "Constructor midlet startup string or intent activity error,error is:"+e.toString());
		}
	}
	
	public int startMidletInSuite(String root,String selectedMidletName,String midetToLaunch,Activity caller)
	{
		Intent intent = new Intent();
		setCurrentRunningMidlet(1);
		InitailMidlet(selectedMidletName,root);
		MIDletObject midletObj = findMidletObjectByEmulatorMidletName(selectedMidletName);
		// The one-based emulator number is returned whether or not the launch below succeeds.
		// Exceptions are only logged.
		int emulatorID = midletObj.getUseEmulator() + 1;
		intent.setClassName(jamCtrlView, "com.valvalio.auer.Monkey_zh.midp.MidpActivity" + (emulatorID) );
		try {
		    String[] startupCommandArray = createLaunchMidletInSuiteCommand(Config.MIDLET_Install_PATH, root, selectedMidletName,midetToLaunch);
		 	
			//start a emulator.
			startEmulator(intent, startupCommandArray);						
		} catch (Exception e) {
			Logger.setErrorLog("MIDletControl", "Constructor midlet startup string or intent activity error,error is:"+e.toString());
		}
		return emulatorID;
	}
	
	/**
	 * terminate midlet application.
	 * @param MCtrl instance of MIDletControl.
	 * @param midletName appropriate midlet name.
	 * @return MIDlet information.
	 */
	public MIDletObject terminateMidletApplication(MIDletControl MCtrl,String midletName){
		//get midlet information.
		MIDletObject midletobj = MCtrl.findMidletObjectByEmulatorMidletName(midletName);
		if(midletobj != null){
			//initial emulator and send message to emulator,finish himself midlet ap.
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			// Only the presence of the "finish" key carries meaning here; its value is empty. The
			// emulator activity is reached again through its one-based class name.
			bundle.putString("finish","");
			intent.setClassName(jamCtrlView, "com.valvalio.auer.Monkey_zh.midp.MidpActivity"+(midletobj.getUseEmulator()+1));
			intent.putExtras(bundle);
			jamCtrlView.startActivity(intent);
		}
		
		// Returns null when no running MIDlet has this name, and in that case no intent is sent.
		return midletobj;
	}
	
	/**
	 * MIDlet application setting,permission levels of function groups. 
	 * @param MView View parent element
	 * @param MCtrl instance of midlet controller.
	 * @param midletRootName midlet Root name.
	 */
	public void settingMidletApplication(JAM MView,MIDletControl MCtrl,String midletRootName){		
		displayMidletApplicationSetingView(MView,MCtrl,midletRootName);
	}
	
	/**
	 * delete an installed midlet suite: its entries in suitesDetail.utf and suitesList.utf, its files
	 * and its push registrations; the MIDlet-Delete-Notify URL of its JAD is told of the deletion.
	 * @param ms the suite.
	 * @param detail instance of class MIDletSuiteDetail.
	 * @param pushRegistry the push registry of JAM.
	 */
	public void deleteMidletApplication(MIDletSuite ms,MIDletSuiteDetail detail,PushRegistry pushRegistry){
		String root = ms.getRoot();
		String deleteNotify = InstallProperty.parseJadValueByKey(Config.MIDLET_Install_PATH + root + ".jad",
				InstallProperty.MIDLET_DELETE_NOTIFY);
		try {
			if (!detail.removeMIDletSuite(ms.getVendor(), ms.getName())) {
				Logger.setErrorLog("MIDletControl", "It can't remove the suite from suitesdetail.utf.");
				return;
			}
			// suitesList.utf: entries of [2-byte length][storage name, 0, install path], then the end mark 0xe4 0xd8 0xab 0x9e.
			File listFile = new File(Config.suitesList_utf);
			byte[] list = new byte[(int) listFile.length()];
			DataInputStream in = new DataInputStream(new FileInputStream(listFile));
			in.readFully(list);
			in.close();
			for (int i = 0; i + 1 < list.length && (list[i] & 0xff) != 0xe4; ) {
				int len = ((list[i] & 0xff) << 8) | (list[i + 1] & 0xff);
				if (new String(list, i + 2, len).startsWith(root + "\0")) {
					FileOutputStream out = new FileOutputStream(listFile);
					out.write(list, 0, i);
					out.write(list, i + 2 + len, list.length - i - 2 - len);
					out.close();
					break;
				}
				i += 2 + len;
			}
			for (File f : new File(Config.MIDLET_Install_PATH).listFiles()) {
				if (f.getName().startsWith(root + ".")) {
					f.delete();
				}
			}
			PushRegistry.RegistryMIDletEntry entry = new PushRegistry.RegistryMIDletEntry();
			entry.StorageName = root;
			pushRegistry.deletePushRegistry(entry, PushRegistry.DelPushRegistryType.DELETE_MIDLET_SUITE);
			pushRegistry.refreashConnectionList();
			if (deleteNotify != null) {
				Control.postMsgBackToProvider(jamCtrlView.getString(R.string.MESSAGE_912_INFO_DELETE_NOTIFICATION), deleteNotify);
			}
		} catch (Exception e) {
			Logger.setErrorLog("MIDletControl", "It can't delete the midlet suite, " + e);
		}
	}
	
	/**
	 * MIDlet Setting list view.
	 * @param MView instance of JAM.
	 * @param MCtrl instance of MIDletControl class.
	 * @param midletRootName midlet Root name.
	 */
	private void displayMidletApplicationSetingView(final JAM MView,MIDletControl MCtrl,String midletRootName){
		final MIDletSuiteSettings suiteSetting = new MIDletSuiteSettings();
		try {
			// The order of these names must match the switch cases below. Each name must also
			// match, ignoring case, a function group name in security.policy, or nothing is
			// updated there.
			final String[] FuncGroupName = {"NetAccess","Messaging","MMRecording","AppAutoInvoke","LocalConnectivity","ReadUserData","WriteUserData"};
			// If the settings file cannot be read, the exception skips the whole view setup and
			// the stack trace is printed.
			suiteSetting.load(new BufferedInputStream(new FileInputStream(new File(Config.MIDLET_Install_PATH+midletRootName+".bin")),8192));
			
			MView.setContentView(R.layout.setting_view);
			
			ListView  setting = (ListView)MView.findViewById(R.id.ListView01);
			ArrayList<HashMap<String, Object>> settingItem = new ArrayList<HashMap<String, Object>>();
			
			for(int i = 0; i < FuncGroupName.length; i++)
			{
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("settingtitle",FuncGroupName[i]);
				switch(i){
				case 0:{
					map.put("settingstatus", Level.getLevelNameByVlue(suiteSetting.getPermissionLevel("javax.microedition.io.Connector.https").getDefaultLevel() ));
					break;}
				case 1:{
					map.put("settingstatus", Level.getLevelNameByVlue(suiteSetting.getPermissionLevel("javax.microedition.io.Connector.sms").getDefaultLevel() ));
				    break;}
				case 2:{
					map.put("settingstatus", Level.getLevelNameByVlue(suiteSetting.getPermissionLevel("javax.microedition.media.control.RecordControl").getDefaultLevel() ));
				    break;}
				case 3:{
					map.put("settingstatus", Level.getLevelNameByVlue(suiteSetting.getPermissionLevel("javax.microedition.io.PushRegistry").getDefaultLevel() ));
					break;}
				case 4:{
					map.put("settingstatus", Level.getLevelNameByVlue(suiteSetting.getPermissionLevel("javax.microedition.io.Connector.comm").getDefaultLevel() ));
					break;}
				case 5:{
					map.put("settingstatus", Level.getLevelNameByVlue(suiteSetting.getPermissionLevel("javax.microedition.pim.ContactList.read").getDefaultLevel() ));
					break;}
				case 6:{
					map.put("settingstatus", Level.getLevelNameByVlue(suiteSetting.getPermissionLevel("javax.microedition.pim.ContactList.write").getDefaultLevel() ));
					break;}
				 default:break;
				}
				map.put("settingicon", R.drawable.setting);
				settingItem.add(map);
			}
			
			SimpleAdapter settingItemAdapter = new SimpleAdapter(MView,settingItem,
					R.layout.setting_item,          
					new String[] {"settingtitle","settingstatus", "settingicon"},    
					new int[] {R.id.settingtitle,R.id.settingstatus, R.id.settingicon});

			setting.setAdapter(settingItemAdapter);
			final String midletRootNameTmp = midletRootName;
			final MIDletControl MCtrlTmp = MCtrl;
			
			setting.setOnItemClickListener(
					new AdapterView.OnItemClickListener(){

						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1,
								final int position, long arg3) {
							// The options offered depend on the suite's domain: trusted suites get
							// five levels, untrusted suites three or four.
							final CharSequence[] items = getFuncGroupPermission(suiteSetting.getDoamin(),FuncGroupName[position]);
							AlertDialog.Builder builder = new AlertDialog.Builder(MView);
							builder.setTitle(FuncGroupName[position]);
							builder.setItems(items, new DialogInterface.OnClickListener(){

								@Override
								public void onClick(DialogInterface dialog,
										int index) {
									SecurityPolicy mSecurityPolicy;
									FunctionGroup[] FuncGroup;
									MIDletSuiteSettings suiteSettingtmp = suiteSetting;
									Level newPermission = null;
									if(FuncGroupName[position].equalsIgnoreCase("NetAccess")){
										newPermission = suiteSettingtmp.getPermissionLevel("javax.microedition.io.Connector.https");
									}else if(FuncGroupName[position].equalsIgnoreCase("Messaging")){
										newPermission = suiteSettingtmp.getPermissionLevel("javax.microedition.io.Connector.sms");
									}else if(FuncGroupName[position].equalsIgnoreCase("MMRecording")){
										newPermission = suiteSettingtmp.getPermissionLevel("javax.microedition.media.control.RecordControl");
									}else if(FuncGroupName[position].equalsIgnoreCase("AppAutoInvoke")){
										newPermission = suiteSettingtmp.getPermissionLevel("javax.microedition.io.PushRegistry");
									}else if(FuncGroupName[position].equalsIgnoreCase("LocalConnectivity")){
										newPermission = suiteSettingtmp.getPermissionLevel("javax.microedition.io.Connector.comm");
									}else if(FuncGroupName[position].equalsIgnoreCase("ReadUserData")){
										newPermission = suiteSettingtmp.getPermissionLevel("javax.microedition.pim.ContactList.read");
									}else if(FuncGroupName[position].equalsIgnoreCase("WriteUserData")){
										newPermission = suiteSettingtmp.getPermissionLevel("javax.microedition.pim.ContactList.write");
									}
									// If the group name matched none of the branches,
									// newPermission stays null and this throws. The throw happens
									// outside the try below.
									newPermission.setDefaultLevel(Level.getLevelValueByName(items[index].toString()));
									
									try {
										mSecurityPolicy = new SecurityPolicy(Config.MIDLET_Install_PATH+"security.policy");
										FuncGroup = mSecurityPolicy.getFunctionGroups();
										for(FunctionGroup fg : FuncGroup)
										{
											if(fg.getName().equalsIgnoreCase(FuncGroupName[position].toString()))
											{
												suiteSettingtmp.setFunctionGroupLevel(fg, newPermission);
											}
										}
										// The changed level is written back to the same .bin file
										// it was loaded from. The view is then rebuilt so the list
										// shows the new value.
										suiteSettingtmp.store(new BufferedOutputStream(
												new FileOutputStream(
														new File(Config.MIDLET_Install_PATH + midletRootNameTmp+".bin")), 8 * 1024));
												
										displayMidletApplicationSetingView(MView,MCtrlTmp,midletRootNameTmp);
										
									}catch(Exception e1)
									{
										e1.printStackTrace();
										new AlertDialog.Builder(MView).setTitle(FuncGroupName[position])
												.setMessage(R.string.message_error_install_write_bin)
												.setPositiveButton(R.string.btn_OK, null).show();
									}
								}
								
							});
							
							builder.show();
						}
						
					});
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * get function group list for setting.
	 * @param midletDomain manufacture domain false-untrusted, true-trusted.
	 * @param FuncName function name.
	 * @return permission names.
	 */
	private String[] getFuncGroupPermission(boolean midletDomain,String FuncName)
	{
		String[] trustedPermisssion = {"allow","blanket","session","oneshot","deny"};
		String[] untrustedHighPermission = {"blanket","session","oneshot","deny"};
		String[] untrustedLowPermission = {"session","oneshot","deny"};
		
		// Untrusted suites can never pick "allow". The four groups listed next can't pick
		// "blanket" either; all other groups get "blanket", "session", "oneshot" and "deny".
		if(midletDomain==false){
			if(FuncName.equalsIgnoreCase("NetAccess")||
					FuncName.equalsIgnoreCase("AppAutoInvoke")||
					FuncName.equalsIgnoreCase("Messaging")||
					FuncName.equalsIgnoreCase("MMRecording"))
			{
				return untrustedLowPermission;
			}else{
				return untrustedHighPermission;
			}
		}
		return trustedPermisssion;
	}
	
	/**
	 * create start up command for midlet startup in a Emulator.
	 * @param path instrument path(application run path).
	 * @param suiteID suiteID(root name storage in a ROM).
	 * @param midletName midlet name illustration for run in a emulator.
	 * @return [items]parameters for run midlet.
	 */
	private String[] createStartupCommand(String path,String suiteID,String midletName)
	{
		// Fixed layout of 7 entries: heap options, the classpath flag with the .jar path, the
		// launcher class, the .jad path, and the MIDlet name.
		String[] items = new String[7];
		StringBuilder builder = new StringBuilder();
		
		items[0] = "-Xms2048k";
		items[1] = "-Xmx8192k";
		items[2]="-classpath";
		builder.append(path).append(suiteID).append(".jar");
		// Drops the first character of the joined path, which is assumed to be a leading '/'. If
		// Config.MIDLET_Install_PATH is empty and suiteID is empty, the builder is empty and this
		// throws StringIndexOutOfBoundsException.
		builder.deleteCharAt(0);//in a emulator, delete character'/'. 
		items[3] = builder.toString();
		items[4] = "javax.microedition.lcdui.MidletSuiteExecutionContext";
		// Swaps the trailing "r" of ".jar" for "d", so item 5 is the same path ending in ".jad".
		// For example "/sdcard/app/foo" gives "sdcard/app/foo.jar" and then "sdcard/app/foo.jad".
		// This only holds while item 3 ends in ".jar".
		builder.setLength(builder.length()-1);
		builder.append("d");
		items[5] = builder.toString();
		builder.setLength(0);
	    items[6] = midletName;
	    
	    return items;
	}
	
	/**
	 * Re-activiate interrupted MIDlet application.
	 * @param MCtrl instance of MIDletControl.
	 * @param selectedSuiteIndex midlet's suite index.
	 * @param selectedMidletName selected midlet name.
	 * @param detail instance of class MIDletSuiteDetail.
	 */
	public void reactivateMidletApplication(MIDletControl MCtrl,int selectedSuiteIndex,String selectedMidletName,MIDletSuiteDetail detail)
	{
		Logger.setDebugLog("MIDletControl", "reactivateMidletApplication");
		Intent intent = new Intent();
		// If selectedMidletName is not in slot 0, midletObj is null and the next line throws
		// NullPointerException. There is no null check.
		MIDletObject midletObj = MCtrl.findMidletObjectByEmulatorMidletName(selectedMidletName);
		intent.setClassName(jamCtrlView, "com.valvalio.auer.Monkey_zh.midp.MidpActivity" + (midletObj.getUseEmulator() + 1));
		//=========get selected midlet suite.===========================
		MIDletSuite MS ;
		try{
			MS = detail.getMIDletSuiteByIndex(selectedSuiteIndex);
			
			if(MS == null)
			{
				Logger.setErrorLog("MIDletControl", "It can't find any midlet suite.");
				return;
			}
		}
		catch(DetailParseException e){
			Logger.setErrorLog("MIDletControl", "It can't parse midlet suite detail");
			return;
		}
		catch(IOException e){
			Logger.setErrorLog("MIDletControl", "It can't read suitesdetail.utf");
			return;
		}
		try {
			String[] startupCommandArray = createStartupCommand(Config.MIDLET_Install_PATH, MS.getRoot(), selectedMidletName);
			Bundle bundle = new Bundle();
			bundle.putStringArray("startup", startupCommandArray);
			// Marks this launch as a reactivation, telling the emulator activity to resume rather
			// than start fresh. It is sent with the same "startup" array as a normal launch.
			bundle.putBoolean("isReactivate", true);
			//set startup parameters into intent.
			intent.putExtras(bundle);
			//send intent to emulator.
			jamCtrlView.startActivityForResult(intent, 0);
			Logger.setDebugLog("MIDletControl", "MIDlet suite storage name:" + MS.getRoot());
		}catch(Exception e){
			Logger.setErrorLog("MIDletControl", "Constructor midlet startup string or intent activity error,error is:"+e.toString());
		}
	}
	
	/**
	 * start a emulator.
	 * @param start intent for emulator.
	 * @param param midlet startup parameter.
	 */
	public void startEmulator(Intent start,String[] param){
		//start a emulator.
		Bundle bundle = new Bundle();
		bundle.putStringArray("startup", param);
		start.putExtras(bundle);
		jamCtrlView.startActivityForResult(start, 0);
	}	
	
	private String[] createLaunchMidletInSuiteCommand(String path,String suiteID,String selectedMidletName,String midetToLaunch)
	{

		// Fixed layout: heap options, the classpath pair, the launcher class, the .jad base, the
		// manifest, the MIDlet to launch, and the selected name last.
		String[] items = new String[9];
		StringBuilder prefix = new StringBuilder();
	    StringBuilder claspar = new StringBuilder();
		
		prefix.append(path).append(suiteID);
		// Removes the leading '/' from the install path, the same way createStartupCommand does.
		prefix.deleteCharAt(0);//in a emulator, delete character'/'. 
		
		String prefixStr = prefix.toString();
		items[0] = "-Xms2048k";
		items[1] = "-Xmx8192k";
		items[2] = "-classpath";
		claspar.append(prefixStr).append(".jar");
		
		//classpath(Midlet browse)
		items[3] = claspar.toString();
		//class - launcher
		items[4] = "javax.microedition.lcdui.MidletSuiteExecutionContext";
		// Same trick as in createStartupCommand: ".jar" becomes ".jad" by replacing its last
		// character. Items 3, 5 and 6 all share prefixStr, so the .jar, .jad and .mf files must
		// sit side by side under the same base name.
		claspar.setLength(claspar.length()-1);
		claspar.append("d");
		//base name of parameter list file
		items[5] = claspar.toString();
		claspar.setLength(0);
	    //manifest
	    StringBuilder builder5 = new StringBuilder();
		builder5.append(prefixStr).append(".mf");
	    items[6] = "-manifest:" + builder5.toString();
	    //[midlet name]
	    items[7] = new StringBuilder().append("-midletName:").append(""+midetToLaunch).toString();
	    //[currently selected midlet name]
	    items[8] = selectedMidletName;
	    
	    return items;
	}
	
	public MIDletObject[] getRunningMIDletObjs()
	{
		// Hands back the internal array itself, so slots that have been cleared show up as null
		// entries.
		return midletHandler;
	}
}
