/*
 * Bridges an SMS messaging layer to Android's SmsManager through one shared instance. Incoming
 * messages are appended to a queue by addMessage and later found by port. checkMessage,
 * getTimestamp and getAddress peek at the oldest match, while receiveTextMessage and
 * receiveBinaryMessage remove it. register and unregister either track a plain listening port in
 * portSet or record a push registration in the PushRegistry. Outgoing text over 64 characters and
 * binary over 128 bytes is split into parts, each given a sent PendingIntent. An SmsConfirm sized
 * to the part count is handed to the framework before sending.
 */
package com.valvalio.auer.Monkey_zh.jsr120;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsManager;

import com.valvalio.auer.Monkey_zh.framework.AbstractFramework;
import com.valvalio.auer.Monkey_zh.installer.MIDletSuite;
import com.valvalio.auer.Monkey_zh.installer.MIDletSuiteDetail;
import com.valvalio.auer.Monkey_zh.installer.PushRegistry;
import com.valvalio.auer.Monkey_zh.utility.Config;
import com.valvalio.auer.Monkey_zh.utility.Logger;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Vector;

public class SmsEngine {
	private static final String LOG_TAG     = "SmsEngine";

	public static final int SMS_WAIT_SEND     = 1;
	public static final int SMS_WAIT_IMCOME   = 2;
	public static final int SMS_WAIT_REGISTER = 4;
	public static final int SMS_WAIT_UNREGIST = 5;
	
	private static SmsEngine instance;
	
	public static final String SMS_SEND_ACTION = "sms_send_action";
	
	/**
	 * Public copies of the codes in the package-private nm_wma_error_code_enum, so callers outside
	 * the package can compare results against them.
	 */
	public static final int NM_SMS_ERROR 				= nm_wma_error_code_enum.NM_SMS_ERROR;
	public static final int NM_SMS_OK					= nm_wma_error_code_enum.NM_SMS_OK;
	public static final int NM_SMS_WAIT					= nm_wma_error_code_enum.NM_SMS_WAIT;
	public static final int NM_SMS_PORT_NOT_FOUND		= nm_wma_error_code_enum.NM_SMS_PORT_NOT_FOUND;
	public static final int NM_SMS_EXCEED_SIZE			= nm_wma_error_code_enum.NM_SMS_EXCEED_SIZE;
	public static final int NM_SMS_PORT_IN_USED			= nm_wma_error_code_enum.NM_SMS_PORT_IN_USED;
	public static final int NM_SMS_ERROR_TOTAL			= nm_wma_error_code_enum.NM_SMS_ERROR_TOTAL;
	
	/**
	 * Ports registered for non-push reception. isPortListening reads this set, and register and
	 * unregister change it.
	 */
	public HashSet<Integer>	portSet = new HashSet<Integer>();
	/**
	 * Incoming messages in arrival order. Lookups scan from index 0, so the oldest message for a
	 * port is found first.
	 */
	private Vector<ModifiedSmsMessage> msgQueue = new Vector<ModifiedSmsMessage>(10);
	
	private SmsManager mSmsManager;
	private PushRegistry mPushTable;
	

	/**
	 * Split thresholds: text longer than 64 characters and binary data longer than 128 bytes is
	 * sent in several parts.
	 */
	private static final int MAX_SMS_TEXT_LENGTH = 64;
	private static final int MAX_SMS_BINARY_LENGTH = 128;
	
	//divide the message to multiple segment
	private static byte[][] getMultipartSegment(byte[] data)
	{
		// Cuts data into 128-byte pieces plus a final remainder, so 300 bytes give 128, 128 and
		// 44. Exactly 128 bytes stays one piece because the loop needs strictly more. An empty
		// array gives one empty piece, so the result is never empty.
		ArrayList<byte[]> segment = new ArrayList<byte[]>();
		int lengthSubmit = MAX_SMS_BINARY_LENGTH;
		int lengthRemain = data.length;
		int offset = 0;
		while(lengthRemain > lengthSubmit)
		{
			byte[] sortData = new byte[lengthSubmit];
			System.arraycopy(data, offset, sortData, 0, lengthSubmit);
			offset = offset + lengthSubmit; 
			lengthRemain = lengthRemain - lengthSubmit;
			segment.add(sortData);
		}
		
		byte[] sortData = new byte[lengthRemain];
		System.arraycopy(data, offset, sortData, 0, lengthRemain);
		segment.add(sortData);
		
		byte [][] returnHexData = null;
		if (segment.size() > 0) {
			returnHexData = new byte[segment.size()][];
			segment.toArray(returnHexData);
		}
		return returnHexData;
	}
	
	private static ArrayList<String> getMultipartSegment(String data)
	{
		// The same cut for text, by characters: 150 characters give 64, 64 and 22. The last piece
		// is always added, so the list has at least one entry.
		ArrayList<String> segmentData = new ArrayList<String>();
		StringBuilder strData = new StringBuilder(data); 
		while(strData.length() > MAX_SMS_TEXT_LENGTH)
		{
			String sortData = strData.substring(0,MAX_SMS_TEXT_LENGTH);
			strData.delete(0, MAX_SMS_TEXT_LENGTH);
			segmentData.add(sortData);
		}
		String sortData = strData.toString();
		segmentData.add(sortData);
		if(segmentData.size()<=0){
			segmentData = null;
		}
		return segmentData;
	}
	
	/**
	 * Private; instances come only through getInstance.
	 */
	private SmsEngine(PushRegistry pushtable) {
		mPushTable = pushtable;
		mSmsManager = SmsManager.getDefault();
	}
	
	/**
	 * Creates the instance on the first call. Later calls return that same instance and ignore
	 * their pushtable argument.
	 */
	public static SmsEngine getInstance(PushRegistry pushtable) {
		if (instance == null) {
			instance = new SmsEngine(pushtable);
		}
		return instance;
	}

	/**
	 * Counts queued messages for all ports together.
	 */
	public synchronized int messageQueueSize(){
		return msgQueue.size();
	}
	
	public synchronized boolean isPortListening(int port){
		
		return portSet.contains(port);
	}
	
	/**
	 * Appends each incoming message without checking whether its port is in portSet.
	 */
	public synchronized void addMessage(ModifiedSmsMessage message) {
		Logger.setDebugLog(LOG_TAG, "A incoming SMS message has been added to the queue.");
		msgQueue.add(message);
	}
	
	/**
	 * Drops every queued message, including unread ones for any port.
	 */
	public void cleanMsgQueue(){
		msgQueue.clear();
	}

    /**
     * Only logs; no setup happens here, and finalize below likewise only logs.
     */
    public void initialize() {
    	Logger.setDebugLog(LOG_TAG, "initialize");
    	
    }
    
    @Override
    public void finalize() {
    	Logger.setDebugLog(LOG_TAG, "finalize");
    	
    }
    
    public synchronized int register(int port, int type, String storageName, int midletID) {
    	Logger.setDebugLog(LOG_TAG, "register, port=" + port + ", type=" + type + ", storageName=" + storageName + ", ID=" + midletID);
    	
    		int result = 0;
    		if (type != nm_wma_register_enum.NM_PUSH_TYPE){
    			portSet.add(port);
    			Logger.setDebugLog(LOG_TAG, "Port: " + port + " has been registered for receiving the incoming SMS."); 
            } else {       		
    		/*
    		 * We have to do the push registration here !
    		 */
    			
    			// Make the connection URL by the specified port
    			String theUrl = "sms://:" + port;
    			String theMidlet = "*";
    			String storage = storageName;
    			String suiteName = null;
    			String midletName = null;
    			
    			try {
    				// The three paths are the suite details file and its .bak and .tmp companions
    				// under the install directory.
    				MIDletSuiteDetail detail = MIDletSuiteDetail.connect(Config.MIDLET_Install_PATH + "suitesDetail.utf", Config.MIDLET_Install_PATH + "suitesDetail.utf.bak", Config.MIDLET_Install_PATH + "suitesDetail.utf.tmp");
        			suiteName = detail.getMIDletSuite(storageName).getName();
        			MIDletSuite.MIDletInfo[] midlet = detail.getMIDletSuite(storageName).getMIDlets();
        			midletName = midlet[midletID].getName();
    				
    			} catch (Exception e) {
    				Logger.setErrorLog(LOG_TAG, "In register(),it occurs the exception.");
    				e.printStackTrace(); 
    				return NM_SMS_ERROR;
    			}

    			Logger.setDebugLog("Push registration in " + LOG_TAG, "RegistRequestReceiver has receive a request to do the push registration:\nConnection URL: " + theUrl + "\nStorage Name: " + storage + "\nSuite Name: " + suiteName + "\nMIDlet Name: " + midletName);    		
    			mPushTable.registerMIDletPushRegistry(theUrl, storage, suiteName, midletName, theMidlet);
    			
    			PushRegistry.RegistryMIDletEntry aRegistryMIDletEntry = new PushRegistry.RegistryMIDletEntry();
    			aRegistryMIDletEntry.StorageName 	= storage;
    			aRegistryMIDletEntry.UniqueID 		= theUrl;
    			aRegistryMIDletEntry.SuiteName 		= suiteName;
    			aRegistryMIDletEntry.mMIDletName 	= midletName;
    			aRegistryMIDletEntry.Sourcefilter 	= theMidlet;
    			mPushTable.storePushRegistryConnection(aRegistryMIDletEntry);	

    			Logger.setDebugLog(LOG_TAG, "Port: " + port + " has been registered for the SMS push registration."); 
    		}

    		return result;	
    }
    
    public synchronized int unregister(int port, int type) {
    	Logger.setDebugLog(LOG_TAG, "unregister");
    	
    		if (type != nm_wma_register_enum.NM_PUSH_TYPE){
    			Logger.setDebugLog(LOG_TAG, "Port: " + port + " has been unregistered from receiving the incoming SMS."); 
    			portSet.remove(port);
            } else {
    			// Make the connection URL by the specified port
    			String theUrl = "sms://:" + port;

    			Logger.setDebugLog("SmsEngine", "RegistRequestReceiver has receive a request to do the push unregistration:\nConnection URL: " + theUrl);
    			
    			PushRegistry.RegistryMIDletEntry aRegistryMIDletEntry	= mPushTable.getIntentMIDletInfo(theUrl);			
    			mPushTable.unregisterMIDletPushRegistry(theUrl);
    			
    			mPushTable.deletePushRegistry(aRegistryMIDletEntry, PushRegistry.DelPushRegistryType.UNREGISTER);		

    			Logger.setDebugLog(LOG_TAG, "Port: " + port + " has been unregistered for the SMS push registration."); 
    		}	
    		return NM_SMS_OK;
    }
    
    /**
     * Returns NM_SMS_OK once SmsManager accepts the send and NM_SMS_ERROR if it throws. The send
     * outcome arrives later through the sent PendingIntents, whose SMS_SEND_ACTION broadcasts
     * carry slotID and port, plus the segment index for parts.
     */
    public int sendTextMessage(int emulatorID, Context context, AbstractFramework frame, String address, String content, int length, int port) {
    	Logger.setDebugLog(LOG_TAG, "Send text message: ", " to ", ":", Integer.toString(port));
    	
    	//when message is null or empty, a single space is sent instead.
    	if(content==null||content.length()==0){  
    		String message=" ";
    		try{
    			Intent intent = new Intent();
    			intent.setAction(SMS_SEND_ACTION);
    			Bundle mBundle = new Bundle();
    			mBundle.putInt("slotID", emulatorID);
    			mBundle.putInt("port", port);
    			mBundle.putBoolean("isMultipart", false);
    			intent.putExtras(mBundle);
    			// A single part uses request code 0, the parts of a multipart send their segment
    			// index; the extras tell the receiver the slot, port and segment.
    			PendingIntent mSentPI = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);   				
    			// One part is expected, so SmsConfirm leaves multipartFlags null and isMultipart
    			// false.
    			SmsConfirm smsConfirm = new SmsConfirm(1);  			
    			frame.setSmsConfirm(smsConfirm);   			
    			mSmsManager.sendTextMessage(address, null, message, mSentPI, null);
    		}catch(Exception e) {
    			Logger.setErrorLog(LOG_TAG, "In sendTextMessage(),it occurs exception.");
    			e.printStackTrace();
    			return NM_SMS_ERROR;
    		}
    		Logger.setDebugLog(LOG_TAG, "Send text message OK.");
    		return NM_SMS_OK;
    	}
    	else {
   		//if the message is divided
    		if (content.length() > MAX_SMS_TEXT_LENGTH) {
    			ArrayList<String> multipartmessage = getMultipartSegment(content);
    			if(multipartmessage==null){
    				return NM_SMS_ERROR;
    			}
    			ArrayList<PendingIntent> sendIntents = new ArrayList<PendingIntent>(multipartmessage.size());
    			for (int i=0; i < multipartmessage.size(); i++) {
    				Intent intent = new Intent();
    				intent.setAction(SMS_SEND_ACTION); 				
    				Bundle mBundle = new Bundle();
    				mBundle.putInt("slotID", emulatorID);
    				mBundle.putInt("port", port);
    				mBundle.putInt("segment", i);
    				mBundle.putBoolean("isMultipart", true);

    				intent.putExtras(mBundle);
    				// PendingIntent equality ignores extras, so the distinct request code i keeps
    				// each part from sharing one PendingIntent with the others.
    				PendingIntent mSentPI = PendingIntent.getBroadcast(context, i, intent, PendingIntent.FLAG_ONE_SHOT);
    				sendIntents.add(mSentPI);
    			}
    			Logger.setDebugLog(LOG_TAG, "Ready to send the text multipart message with port.");
    			try{
    				// Sized to the part count, so multipartFlags has one slot per segment.
    				SmsConfirm smsConfirm = new SmsConfirm(multipartmessage.size());
    				frame.setSmsConfirm(smsConfirm);
    				// Sends the 64-character pieces built here, not a division made by the
    				// platform.
    				mSmsManager.sendMultipartTextMessage(address, null, multipartmessage, sendIntents, null);
    			}catch(Exception e){
    				Logger.setErrorLog(LOG_TAG, "In sendTextMessage(),it occurs exception.");
    				e.printStackTrace();
    				return NM_SMS_ERROR;
    			}

    		} else {

    			Logger.setDebugLog(LOG_TAG, "Ready to send the text message with port.");
    			try{
    				Intent intent = new Intent();
    				intent.setAction(SMS_SEND_ACTION); 				
    				Bundle mBundle = new Bundle();
    				mBundle.putInt("slotID", emulatorID);
    				mBundle.putInt("port", port);				
    				mBundle.putBoolean("isMultipart", false);

    				intent.putExtras(mBundle);
    				PendingIntent mSentPI = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_ONE_SHOT);
    				
    				SmsConfirm smsConfirm = new SmsConfirm(1);  			
    				frame.setSmsConfirm(smsConfirm);
    				
    				mSmsManager.sendTextMessage(address, null, content, mSentPI, null);
    			}catch(Exception e){
    				Logger.setErrorLog(LOG_TAG, "In sendTextMessage(),it occurs exception.");
    				e.printStackTrace();
    				return NM_SMS_ERROR;
    			}
    		}
    	}

		Logger.setDebugLog(LOG_TAG, "Send text message OK.");
		return NM_SMS_OK;
    }
    
    /**
     * Same flow as sendTextMessage but for byte data. The intents carry no port extra, and each
     * part goes out as its own data message to the given port.
     */
    public int sendBinaryMessage(int emulatorID, Context context, AbstractFramework frame, String address, byte[] data, int length, int port) {
    	Logger.setDebugLog(LOG_TAG, "Send binary message: ", Logger.ByteToHex(data), " to ", address, ":", Integer.toString(port));
    	//when message is null or empty, a single zero byte is sent instead.
    	if(data==null||data.length==0){
    		byte message[]=new byte[1];
    		Logger.setDebugLog(LOG_TAG, "Ready to send the binary message.");
    		try{
    			Intent intent = new Intent();
    			intent.setAction(SMS_SEND_ACTION);
    			intent.putExtra("slotID", emulatorID);
    			intent.putExtra("isMultipart", false);
    			PendingIntent mSentPI = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_ONE_SHOT);   		
    			SmsConfirm smsConfirm = new SmsConfirm(1);
    			frame.setSmsConfirm(smsConfirm);		
    			mSmsManager.sendDataMessage(address, null, (short)port, message, mSentPI, null);
    		}catch(Exception e){
    			Logger.setErrorLog(LOG_TAG, "In sendBinaryMessage(),it occurs exception.");
    			e.printStackTrace();
    			return NM_SMS_ERROR;
    		}
    		Logger.setDebugLog(LOG_TAG, "Send binary message OK.");
    		return NM_SMS_OK;
    	}
    	else{
    		//if the message is divided
    		if (data.length > MAX_SMS_BINARY_LENGTH) {
    			byte[][] multipartmessage = getMultipartSegment(data);

    			ArrayList<PendingIntent> sendIntents = new ArrayList<PendingIntent>(multipartmessage.length);
    			for (int i=0; i < multipartmessage.length; i++) {
    				Intent intent = new Intent();
    				intent.setAction(SMS_SEND_ACTION);
    				intent.putExtra("slotID", emulatorID);
    				intent.putExtra("isMultipart", true);
    				intent.putExtra("segment", i);

    				PendingIntent mSentPI = PendingIntent.getBroadcast(context, i, intent, PendingIntent.FLAG_ONE_SHOT);
    				sendIntents.add(mSentPI);
    			}



    			Logger.setDebugLog(LOG_TAG, "Ready to send the binary message.");
    			try{
    				SmsConfirm smsConfirm = new SmsConfirm(multipartmessage.length);			
    				frame.setSmsConfirm(smsConfirm);
    				for (int i = 0; i < multipartmessage.length; i++) {
    					// The port is cast to short, which keeps its low 16 bits, so 50000 becomes
    					// -15536. If a later part throws, the earlier parts have already been
    					// handed to SmsManager, and the method still returns NM_SMS_ERROR.
    					mSmsManager.sendDataMessage(address, null, (short)port, multipartmessage[i], sendIntents.get(i), null);
    				}
    			}catch(Exception e){
    				Logger.setErrorLog(LOG_TAG, "In sendBinaryMessage(),it occurs exception.");
    				e.printStackTrace();
    				return NM_SMS_ERROR;
    			}

    		} else {

    			Logger.setDebugLog(LOG_TAG, "Ready to send the binary message.");
    			try{
    				Intent intent = new Intent();
    				intent.setAction(SMS_SEND_ACTION);
    				intent.putExtra("slotID", emulatorID);
    				intent.putExtra("isMultipart", false);

    				PendingIntent mSentPI = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_ONE_SHOT);
    				SmsConfirm smsConfirm = new SmsConfirm(1); 
    				frame.setSmsConfirm(smsConfirm);
    				mSmsManager.sendDataMessage(address, null, (short)port, data, mSentPI, null);
    			}catch(Exception e){
    				Logger.setErrorLog(LOG_TAG, "In sendBinaryMessage(),it occurs exception.");
    				e.printStackTrace();
    				return NM_SMS_ERROR;
    			}
    		}
    		Logger.setDebugLog(LOG_TAG, "Send binary message OK.");
    		return NM_SMS_OK;
    	}
    }
    
    /**
     * Counts parts as the platform's divideMessage splits them. That count can differ from what
     * sendTextMessage sends: for example, sendTextMessage sends 100 characters as two parts of 64
     * and 36.
     */
    public int textSegments(String message) {
    	Logger.setDebugLog(LOG_TAG, "text segments");
    	
    	ArrayList<String> multipartmessage = mSmsManager.divideMessage(message);
    	return multipartmessage.size();   	
    }
    
    public int binarySegments(byte[] data) {
    	Logger.setDebugLog(LOG_TAG, "binary segments");
    	
    	// Ceiling of length over 128, e.g. 300 bytes gives 3; an empty array gives 0.
    	int total=(data.length)/MAX_SMS_BINARY_LENGTH;
    	if((data.length)%MAX_SMS_BINARY_LENGTH != 0){
    		total++;
    	}
    	return total;
    }
    
    /**
     * Peeks at the oldest queued message for the port without removing it. It returns NM_SMS_WAIT
     * when there is none, 0 for text and 1 for binary, matching NM_TEXT_SMS and NM_BINARY_SMS.
     */
    public synchronized int checkMessage(int port) {
    	
    	Logger.setDebugLog(LOG_TAG, "Check Message, port: " + port);
    	
    	ModifiedSmsMessage theMessage = getMessageFromQueue(port);
    	if (theMessage == null){
    		Logger.setDebugLog(LOG_TAG, "No message found in the message queue.");
    		
    		return NM_SMS_WAIT;
    	} else {
    		if (theMessage.isText()){
    			Logger.setDebugLog(LOG_TAG, "A TEXT message has been received on port: " + port + ".");
    			return NM_SMS_OK;
    		} else {
    			Logger.setDebugLog(LOG_TAG, "A BINARY message has been received on port: " + port + ".");
    			return 1;
    		}
    	}
    }
    
    /**
     * Reads the same message checkMessage found, without removing it. It is meant to be called
     * after checkMessage reports a message for the port, since the lookup yields null otherwise.
     */
    public synchronized long getTimestamp(int port) {
    	Logger.setDebugLog(LOG_TAG, "get timestamp, port: " + port);
    	ModifiedSmsMessage theMessage = getMessageFromQueue(port);
    	Logger.setDebugLog(LOG_TAG, "timestamp: " + theMessage.getTimestampMillis() + ", port: " + port);
    	return theMessage.getTimestampMillis();
    }
    
    /**
     * Same peek as getTimestamp, returning the sender address of the oldest message for the port.
     */
    public synchronized String getAddress(int port) {
    	Logger.setDebugLog(LOG_TAG, "get address, port: " + port);
    	ModifiedSmsMessage theMessage = getMessageFromQueue(port);
    	Logger.setDebugLog(LOG_TAG, "address: " + theMessage.getOriginatingAddress() + ", port: " + port);
    	return theMessage.getOriginatingAddress();
    }
    
    /**
     * Removes the oldest queued message for the port and returns its concatenated body. A
     * following check on that port then sees the next message, if any.
     */
    public String receiveTextMessage(int port, int length) {
    	Logger.setDebugLog(LOG_TAG, "receiveTextMessage, receive text msg on port: " + port);
    	
    	String message;
    	ModifiedSmsMessage theMessage = removeMessageFromQueue(port);
    	
    	message = theMessage.getMessageBody();
    	Logger.setDebugLog(LOG_TAG, "receiveTextMessage, Received text message:" + message + " , port: " + port);
    	
    	return message;
    }
    
    /**
     * Binary counterpart of receiveTextMessage: removes the message and returns its concatenated
     * user data.
     */
    public byte[] receiveBinaryMessage(int port, int length) {
    	Logger.setDebugLog(LOG_TAG, "receiveBinaryMessage, receive binary msg on port: " + port);
    	
    	byte[] message;
    	ModifiedSmsMessage theMessage = removeMessageFromQueue(port);
    	
    	message = theMessage.getUserData();
    	Logger.setDebugLog(LOG_TAG, "receiveBinaryMessage, Received binary message:" + bytesToHexString(message) + " on port: " + port);
    	
    	return message;
    }
    
    /**
     * Always answers NM_SMS_WAIT, whatever the arguments.
     */
    public int waitingResponse(int msg, int port) {
    	Logger.setDebugLog(LOG_TAG, "waitingResponse, msg=" + msg + ", port=" + port);
    	
    	return NM_SMS_WAIT;
    }
    
    /**
     * Linear scan from the head of the queue. Returns the first message whose port matches, or
     * null.
     */
    private synchronized ModifiedSmsMessage getMessageFromQueue(int port){
    	Logger.setDebugLog(LOG_TAG, "The current queue size: ", Integer.toString(msgQueue.size()));

    	if (msgQueue.size() > 0){
    		for (int j = 0; j < msgQueue.size(); j++){
    			ModifiedSmsMessage aMessage = msgQueue.get(j);
    			int thePort = aMessage.getPort();
    			if (thePort == port){
    				return aMessage;
    			}
    		}
    	}
    	
    	Logger.setDebugLog(LOG_TAG, "There is no message in the message queue.");
    	
    	return null;
    }
    
    /**
     * Same scan as getMessageFromQueue but removes the match, so peek and remove agree on which
     * message is meant.
     */
    private synchronized ModifiedSmsMessage removeMessageFromQueue(int port){
    	if (msgQueue.size() > 0){
    		for (int j = 0; j < msgQueue.size(); j++){
    			ModifiedSmsMessage aMessage = msgQueue.get(j);
    			int thePort = aMessage.getPort();
    			if (thePort == port){
    				Logger.setDebugLog(LOG_TAG, "Message on port:", Integer.toString(port), " has been found in the message queue.");
    				msgQueue.remove(j);
    				return aMessage;
    			}
    		}
    	}
    	
    	return null;
    }
    
    
    /**
     * Each byte becomes lowercase hex without padding, followed by a space; null prints as null.
     */
    private static String bytesToHexString(byte[] bArray) {
		String stmp;
		if (bArray != null) {
			StringBuilder sb = new StringBuilder();
			for (byte b : bArray) {
				stmp = Integer.toHexString(0xFF & b);
				sb.append(stmp + " ");
			}
			return sb.toString();
		} else {
			return "null";
		}
	}
    
    /**
     * Send-tracking record set on the framework before each send. multipartFlags is allocated only
     * when more than one part is sent, with one slot per part. With one part it stays null and
     * isMultipart stays false. The other fields start false or 0 and are not changed here.
     */
    public static class SmsConfirm{
    	public boolean isCompleteSend = false;
    	public boolean isMultipart    = false;
    	public boolean isFirstSend    = false;
    	public int     statusCode     = 0;	
    	public boolean[] multipartFlags = null; 
    	
    	public SmsConfirm(int partNum){
    		if(partNum>1){
    			multipartFlags = new boolean[partNum];
    			isMultipart = true;
    		}
    	}
    }
}
