/*
 * Bridges a MIDlet runtime's SMS connection calls to the Android SmsManager and holds messages
 * waiting to be read. One shared instance keeps a set of listening ports, a queue of assembled
 * incoming messages, and the push registry used for push-type registrations. Messages enter the
 * queue through addMessage. A caller polls checkMessage for a port, may read its timestamp and
 * address, then removes it with receiveTextMessage or receiveBinaryMessage, each taking the oldest
 * queued message for that port. Sending splits payloads into fixed-size segments, hands an
 * SmsConfirm to the framework, and attaches SMS_SEND_ACTION broadcasts for the send result.
 */
package com.valvalio.nemogo.jsr120;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsManager;

import com.valvalio.nemogo.framework.AbstractFramework;
import com.valvalio.nemogo.installer.MIDletSuite;
import com.valvalio.nemogo.installer.MIDletSuiteDetail;
import com.valvalio.nemogo.installer.PushRegistry;
import com.valvalio.nemogo.utility.Config;
import com.valvalio.nemogo.utility.Logger;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Vector;

public class SmsEngine {
    /**
     * Action of the broadcast intents attached to outgoing messages; their extras carry slotID and
     * isMultipart, plus port and segment index where the sender sets them.
     */
    public static final String SMS_SEND_ACTION = "sms_send_action";
    private static final String LOG_TAG = "SmsEngine";

    private SmsManager mSmsManager;
    /**
     * Ports registered for plain listening, meaning register with a type other than 1; register
     * and unregister change it under the instance lock.
     */
    public HashSet<Integer> portSet = new HashSet<Integer>();
    /**
     * Incoming messages in arrival order. The queue is searched linearly by port, so different
     * ports can be consumed out of order while each port sees its own messages first-in first-out.
     */
    private Vector<ModifiedSmsMessage> msgQueue = new Vector<ModifiedSmsMessage>(10);
    /**
     * Push registry passed to the first getInstance call; only the push branches of register and
     * unregister use it.
     */
    private PushRegistry mPushTable;

    //SMS received state
    public static final int SMS_WAIT_SEND = 0x01;
    public static final int SMS_WAIT_IMCOME = 0x02;
    public static final int SMS_WAIT_REGISTER = 0x04;
    public static final int SMS_WAIT_UNREGIST = 0x05;

    //constants for return value
    public static final int NM_SMS_OK = 0; // OK
    /**
     * Return codes; checkMessage and waitingResponse report NM_SMS_WAIT, while the send, register
     * and unregister methods return the literals 0 and -1.
     */
    public static final int NM_SMS_ERROR = -1; // not OK
    public static final int NM_SMS_WAIT= -2; //Still working on it
    public static final int NM_SMS_PORT_NOT_FOUND = -3; //sms port not found
    public static final int NM_SMS_EXCEED_SIZE = -4; //size exceeded
    public static final int NM_SMS_PORT_IN_USED = -5; //port already in use

    public static final int NM_SMS_ERROR_TOTAL = 0x01;

    /**
     * Segment sizes used when splitting outgoing payloads; payloads up to these lengths go out as
     * a single message.
     */
    private static final int MAX_SMS_BINARY_LENGTH = 128;
    private static final int MAX_SMS_TEXT_LENGTH = 64;

    private static SmsEngine instance;

    /**
     * Per-send status object handed to the framework before a send. A segment count above 1
     * allocates one flag per segment and marks it multipart; otherwise multipartFlags stays null.
     */
    public static class SmsConfirm {
        public boolean isCompleteSend = false;
        public boolean isMultipart = false;
        public boolean isFirstSend = false;
        public int statusCode = 0;
        public boolean multipartFlags[] = null;
        public SmsConfirm(int segmentNum) {
            if (segmentNum > 1) {
                multipartFlags = new boolean[segmentNum];
                this.isMultipart = true;
            }
        }
    };

    /**
     * Divide a binary message into segments. Each segment length is at most 128 bytes.
     *
     * @param binary binary message
     * @return the array of all the split binary segments
     */
    private static byte[][] getMultipartSegment(byte[] binary){
        ArrayList<byte[]> segments = new ArrayList<byte[]>();
        int i = 0, j = 0;
        int restLength = binary.length;
        // Cuts full 128-byte chunks while more than 128 bytes remain, then always adds the
        // remainder. For example, 300 bytes give 128, 128 and 44; exactly 256 give two full
        // chunks; an empty array gives one empty segment, so the result is never null.
        while (restLength > MAX_SMS_BINARY_LENGTH) {
            byte[] bytes = new byte[MAX_SMS_BINARY_LENGTH];
            for (i=0; i<MAX_SMS_BINARY_LENGTH; i++) {
                bytes[i] = binary[j];
                j++;
            }
            segments.add(bytes);
            restLength -= MAX_SMS_BINARY_LENGTH;
        }
        byte[] bytes = new byte[restLength];
        for (i=0; i<restLength; i++) {
            bytes[i] = binary[j];
            j++;
        }
        segments.add(bytes);

        byte[][] bytessegments = null;
        if(segments.size() > 0) {
            bytessegments = new byte[segments.size()][];
            bytessegments = segments.toArray(bytessegments);
        }
        return bytessegments;
    }

    /**
     * Divide a text message into segments. Each segment length is at most 64 characters.
     *
     * @param text text message
     * @return the array of all the split text segments
     */
    private static ArrayList<String> getMultipartSegment(String text){
        ArrayList<String> segments = new ArrayList<String>();
        StringBuilder sbuf = new StringBuilder(text);
        // Same scheme for text at 64 characters: 150 characters give 64, 64 and 22, and an empty
        // string yields one empty segment, so the list always has at least one entry.
        while (sbuf.length() > MAX_SMS_TEXT_LENGTH) {
            String str = sbuf.substring(0, MAX_SMS_TEXT_LENGTH);
            sbuf.delete(0, MAX_SMS_TEXT_LENGTH);
            segments.add(str);
        }

        String str = sbuf.toString();
        segments.add(str);

        if(segments.size() <= 0) {
            segments = null;
        }
        return segments;
    }

    private SmsEngine(PushRegistry pushTable) {
        mPushTable = pushTable;
        mSmsManager = android.telephony.SmsManager.getDefault();
    }

    /**
     * Only the first call creates the instance; the pushtable argument of every later call is
     * ignored.
     */
    public static SmsEngine getInstance(PushRegistry pushtable) {
        if (instance == null)
            instance = new SmsEngine(pushtable);

        return instance;
    }

    public synchronized int messageQueueSize() {
        return msgQueue.size();
    }

    /**
     * Reports only plain listening registrations; push registrations made with type 1 never enter
     * portSet.
     */
    public synchronized boolean isPortListening(int port) {
        return portSet.contains(port);
    }

    /**
     * Appends without checking portSet, so the queue can hold messages for ports nobody is
     * listening on.
     */
    public synchronized void addMessage(ModifiedSmsMessage msg) {
        Logger.setDebugLog(LOG_TAG, "A incoming SMS message has been added to the queue.");
        msgQueue.add(msg);
    }

    /**
     * Runs without the instance lock; Vector's own per-method locking covers the clear.
     */
    public void cleanMsgQueue() {
        msgQueue.clear();
    }

    public void initialize() {
        Logger.setDebugLog(LOG_TAG, "initialize");
    }

    public void finalize() {
        Logger.setDebugLog(LOG_TAG, "finalize");
    }

    /**
     * Register a SMS port.
     *
     * @param port port number
     * @param type 1 for push registration, otherwise listen for incoming SMS
     * @return 0, if successful, or -1
     */
    public synchronized int register(int port, int type, String inStorageName, int midletId) {
        Logger.setDebugLog(LOG_TAG, "register, port=" + port + ", type=" + type + ", storageName=" + inStorageName + ", ID=" + midletId);

        String inConnection = "";
        String inSuiteName = "";
        String inMIDletName = "";

        // Non-push registration only adds the port to portSet; registering a port already present
        // changes nothing and still returns 0.
        if (type != 1) {
            portSet.add(port);
            Logger.setDebugLog(LOG_TAG, "Port: " + port + " has been registered for receiving the incoming SMS.");
            return 0;
        }

        inConnection = "sms://:" + port;
        try {
            // Looks up the suite by storage name and the MIDlet by index midletId in the
            // installed-suite detail file; any exception in these lookups returns -1 before the
            // push table is touched.
            MIDletSuiteDetail msdl = MIDletSuiteDetail.connect(Config.MIDLET_Install_PATH + "suitesDetail.utf",
                Config.MIDLET_Install_PATH + "suitesDetail.utf.bak",
                Config.MIDLET_Install_PATH + "suitesDetail.utf.tmp");
            inSuiteName = msdl.getMIDletSuite(inStorageName).getName();

            MIDletSuite.MIDletInfo[] mis = msdl.getMIDletSuite(inStorageName).getMIDlets();
            inMIDletName = mis[midletId].getName();
        } catch (Exception ex) {
            Logger.setErrorLog(LOG_TAG, "In register(),it occurs the exception.");
            ex.printStackTrace();
            return -1;
        }

        //push register
        Logger.setDebugLog("Push registration in " + LOG_TAG, "RegistRequestReceiver has receive a request to do the push registration:" +
            "\nConnection URL: " + inConnection +
            "\nStorage Name: " + inStorageName +
            "\nSuite Name: " + inSuiteName +
            "\nMIDlet Name: " + inMIDletName);

        // The connection is registered in the live push table and also stored as an entry with the
        // same names and the wildcard filter *.
        mPushTable.registerMIDletPushRegistry(inConnection, inStorageName, inSuiteName, inMIDletName, "*");
        PushRegistry.RegistryMIDletEntry entry = new PushRegistry.RegistryMIDletEntry();
        entry.StorageName = inStorageName;
        entry.UniqueID = inConnection;
        entry.SuiteName = inSuiteName;
        entry.mMIDletName = inMIDletName;
        entry.Sourcefilter = "*";

        //store the push registration information
        mPushTable.storePushRegistryConnection(entry);
        Logger.setDebugLog(LOG_TAG, "Port: " + port + " has been registered for the SMS push registration.");

        return 0;
    }

    /**
     * UnRegister a SMS port.
     *
     * @param port port number
     * @param type 1 for push registration, otherwise incoming SMS listening
     * @return 0
     */
    public synchronized int unregister(int port, int type) {
        Logger.setDebugLog(LOG_TAG, "unregister");

        // Listening unregistration just drops the port from portSet; messages already queued for
        // that port stay until received or cleared.
        if (type != 1) {
            Logger.setDebugLog(LOG_TAG, "Port: " + port + " has been unregistered from receiving the incoming SMS.");
            portSet.remove(port);
            return 0;
        }

        String inConnection = "";
        inConnection = "sms://:" + port;
        //push unregister
        Logger.setDebugLog(LOG_TAG, "RegistRequestReceiver has receive a request to do the push unregistration:" +
            "\nConnection URL: " + inConnection);
            mPushTable.unregisterMIDletPushRegistry(inConnection);

            PushRegistry.RegistryMIDletEntry entry = mPushTable.getIntentMIDletInfo(inConnection);
            mPushTable.deletePushRegistry(entry, PushRegistry.DelPushRegistryType.DELETE_MIDLET_SUITE);
            Logger.setDebugLog(LOG_TAG, "Port: " + port + " has been unregistered for the SMS push registration.");

        return 0;
    }

    /**
     * Send a text message to the specified address and port.
     *
     * @param address
     * @param text
     * @param length
     * @param dest_port
     * @return 0, if successful, or -1
     */
    public int sendTextMessage(int slotID, Context context, AbstractFramework frame, String address, String text, int length, int dest_port) {
        Logger.setDebugLog(LOG_TAG, "Send text message: ", " to ", ":", Integer.toString(dest_port));
        ArrayList<String> messageArray = null;
        String msg;

        // A null or empty text is sent as a single space, so the send always has a payload.
        if (text == null || text.length() == 0)
            msg = " ";
        else
            msg = text;

        // Texts longer than 64 characters take the multipart path with one PendingIntent per
        // segment; e.g. 100 characters make segments of 64 and 36 and two intents with request
        // codes 0 and 1.
        if (msg.length() > MAX_SMS_TEXT_LENGTH) {
            messageArray = getMultipartSegment(msg);

            if (messageArray == null) {
                return -1;
            }

            ArrayList<PendingIntent> piList = new ArrayList<PendingIntent>(messageArray.size());
            for (int i=0; i<messageArray.size(); i++) {
                Intent intent = new Intent();
                intent.setAction(SMS_SEND_ACTION);
                Bundle extras = new Bundle();
                extras.putInt("slotID", slotID);
                extras.putInt("port", dest_port);
                extras.putInt("segment", i);
                extras.putBoolean("isMultipart", true);

                intent.putExtras(extras);
                // Each segment uses its index as request code so PendingIntent matching keeps
                // the segments distinct, and its extras are refreshed.
                PendingIntent sendPI = PendingIntent.getBroadcast(context, i, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
                piList.add(sendPI);
            }

            Logger.setDebugLog(LOG_TAG, "Ready to send the text multipart message with port.");
            try {
                // The SmsConfirm sized to the segment count is given to the framework before
                // sendMultipartTextMessage, and an exception from either returns -1.
                SmsConfirm confirm = new SmsConfirm(messageArray.size());
                frame.setSmsConfirm(confirm);
                mSmsManager.sendMultipartTextMessage(address, null, messageArray, piList, null);
            } catch (Exception ex) {
                Logger.setErrorLog(LOG_TAG, "In sendTextMessage(),it occurs exception.");
                ex.printStackTrace();
                return -1;
            }
        } else {
            if (text != null && text.length() != 0) {
                Logger.setDebugLog(LOG_TAG, "Ready to send the text message with port.");
            }
            try {
                Intent intent = new Intent();
                intent.setAction(SMS_SEND_ACTION);
                Bundle extras = new Bundle();
                extras.putInt("slotID", slotID);
                // dest_port travels only in the intent extras; the platform text send itself
                // carries no port.
                extras.putInt("port", dest_port);
                extras.putBoolean("isMultipart", false);

                intent.putExtras(extras);
                PendingIntent sendPI = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_ONE_SHOT);

                SmsConfirm confirm = new SmsConfirm(1);
                frame.setSmsConfirm(confirm);
                mSmsManager.sendTextMessage(address, null, msg, sendPI, null);
            } catch (Exception ex) {
                Logger.setErrorLog(LOG_TAG, "In sendTextMessage(),it occurs exception.");
                ex.printStackTrace();
                return -1;
            }
        }

        // Returns 0 once SmsManager accepted the message; the send outcome arrives later through
        // the SMS_SEND_ACTION PendingIntent.
        Logger.setDebugLog(LOG_TAG, "Send text message OK.");
        return 0;
    }

    /**
     * Send a binary message to the specified address and port.
     *
     * @param address
     * @param binary
     * @param length
     * @param dest_port
     * @return 0, if successful, or -1
     */
    public int sendBinaryMessage(int slotID, Context context, AbstractFramework frame, String address, byte[] binary, int length, int dest_port) {
        Logger.setDebugLog(LOG_TAG, "Send binary message: ", Logger.ByteToHex(binary), " to ", address, ":", Integer.toString(dest_port));

        byte[] msg;
        // A null or empty payload is replaced by one zero byte.
        if (binary == null || binary.length == 0) {
            msg = new byte[1];
            msg[0] = 0;
        } else {
            msg = binary;
        }

        // Payloads above 128 bytes are cut with getMultipartSegment, e.g. 200 bytes into 128 and
        // 72, and the SmsConfirm is sized to that segment count.
        if (msg.length > MAX_SMS_BINARY_LENGTH) {
            byte[][] messageArray = null;
            messageArray = getMultipartSegment(msg);

            ArrayList<PendingIntent> piList = new ArrayList<PendingIntent>(messageArray.length);
            for (int i=0; i<piList.size(); i++) {
                Intent intent = new Intent();
                intent.setAction(SMS_SEND_ACTION);
                intent.putExtra("slotID", slotID);
                intent.putExtra("isMultipart", true);
                intent.putExtra("segment", i);
                PendingIntent sendPI = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_ONE_SHOT);
                piList.add(sendPI);
            }

            Logger.setDebugLog(LOG_TAG, "Ready to send the binary message.");
            try {
                //TODO: send multipart binary message
                SmsConfirm confirm = new SmsConfirm(messageArray.length);
                frame.setSmsConfirm(confirm);
            } catch (Exception ex) {
                Logger.setErrorLog(LOG_TAG, "In sendBinaryMessage(),it occurs exception.");
                ex.printStackTrace();
                return -1;
            }
        } else {
            Logger.setDebugLog(LOG_TAG, "Ready to send the binary message.");
            try {
                Intent intent = new Intent();
                intent.setAction(SMS_SEND_ACTION);
                intent.putExtra("slotID", slotID);
                intent.putExtra("isMultipart", false);
                PendingIntent sendPI = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_ONE_SHOT);

                SmsConfirm confirm = new SmsConfirm(1);
                frame.setSmsConfirm(confirm);
                // The port is narrowed to short, which keeps its low 16 bits; payloads on this
                // path are at most 128 bytes.
                mSmsManager.sendDataMessage(address, null, (short)dest_port, msg, sendPI, null);
            } catch (Exception ex) {
                Logger.setErrorLog(LOG_TAG, "In sendBinaryMessage(),it occurs exception.");
                ex.printStackTrace();
                return -1;
            }
        }

        Logger.setDebugLog(LOG_TAG, "Send binary message OK.");
        return 0;
    }

    /**
     * Get the number of text segments.
     *
     * @param text
     * @return the number of the segments
     */
    public int textSegments(String text) {
        Logger.setDebugLog(LOG_TAG, "text segments");

        // Counts with the platform's divideMessage, which splits by SMS encoding limits rather
        // than by the 64-character rule sendTextMessage applies.
        ArrayList<String> messageArray = mSmsManager.divideMessage(text);
        return messageArray.size();
    }

    /**
     * Get the number of binary segments.
     *
     * @param binary
     * @return the number of the segments
     */
    public int binarySegments(byte[] binary) {
        Logger.setDebugLog(LOG_TAG, "binary segments");
        // Rounds up by 128-byte segments: 300 bytes give 3, and an empty array gives 0.
        int seg = (int) (binary.length/MAX_SMS_BINARY_LENGTH);
        if (binary.length%MAX_SMS_BINARY_LENGTH != 0) {
            seg++;
        }
        return seg;
    }

    /**
     * Check whether a message received by the specified port.
     *
     * @return NM_SMS_WAIT: no message on specified port; 0: text message on specified port; 1: binary message on specified port
     */
    public synchronized int checkMessage(int port) {
        Logger.setDebugLog(LOG_TAG, "Check Message, port: " + port);

        // Peeks without removing, so repeated calls keep reporting the same oldest message for the
        // port until a receive method takes it.
        ModifiedSmsMessage msg = getMessageFromQueue(port);
        if (msg == null) {
            //no message.
            Logger.setDebugLog(LOG_TAG, "No message found in the message queue.");
            return NM_SMS_WAIT;
        }

        if (msg.isText()) {
            Logger.setDebugLog(LOG_TAG, "A TEXT message has been received on port: " + port + ".");
            return 0;
        } else {
            Logger.setDebugLog(LOG_TAG, "A BINARY message has been received on port: " + port + ".");
            return 1;
        }
    }

    /**
     * Get timestamp of the received message.
     *
     *@param port
     * @return the timestamp of the received message
     */
    public synchronized long getTimestamp(int port) {
        Logger.setDebugLog(LOG_TAG, "get timestamp, port: " + port);
        // Reads the message checkMessage reported. Callers must first get 0 or 1 from
        // checkMessage, since a port with nothing queued leaves msg null here.
        ModifiedSmsMessage msg = this.getMessageFromQueue(port);

        long timestamp = msg.getTimestampMillis();
        Logger.setDebugLog(LOG_TAG, "timestamp: " + timestamp + ", port: " + port);
        return timestamp;
    }

    /**
     * Get address of the received message.
     *
     * @param port
     * @return the address of the received message.
     */
    public synchronized String getAddress(int port) {
        Logger.setDebugLog(LOG_TAG, "get address, port: " + port);
        // Same precondition as getTimestamp: a message must be queued for the port.
        ModifiedSmsMessage msg = this.getMessageFromQueue(port);
        String address = msg.getOriginatingAddress();
        Logger.setDebugLog(LOG_TAG, "address: " + address + ", port: " + port);
        return address;
    }

    /**
     * Receive a text message
     *
     * @return the received text message
     */
    public String receiveTextMessage(int port, int encoding) {
        String msgText = "";
        Logger.setDebugLog(LOG_TAG, "receiveTextMessage, receive text msg on port: " + port);
        // Removes the oldest message for the port, ending the peek cycle started by checkMessage;
        // as with getTimestamp, a message must be queued for the port.
        ModifiedSmsMessage msg = removeMessageFromQueue(port);

        msgText = msg.getMessageBody();
        Logger.setDebugLog(LOG_TAG, "receiveTextMessage, Received text message:" + msgText + " , port: " + port);
        return msgText;
    }

    /**
     * Receive a binary message.
     *
     * @return the array of the received binary message
     */
    public byte[] receiveBinaryMessage(int port, int encoding) {
        byte[] binary;

        Logger.setDebugLog(LOG_TAG, "receiveBinaryMessage, receive binary msg on port: " + port);
        // Same removal as receiveTextMessage; for a message built only from text PDUs, userData is
        // null and is returned as such.
        ModifiedSmsMessage msg = removeMessageFromQueue(port);

        binary = msg.getUserData();
        Logger.setDebugLog(LOG_TAG, "receiveBinaryMessage, Received binary message:" + b2s(binary) + " on port: " + port);
        return binary;
    }

    /**
     * The framework waits for the message.
     *
     * @return NM_SMS_WAIT
     */
    public int waitingResponse(int operationCode, int port) {
        Logger.setDebugLog(LOG_TAG, "waitingResponse, msg=" + operationCode + ", port=" + port);
        // Answers NM_SMS_WAIT (-2) whatever the operation code or port.
        return NM_SMS_WAIT;
    }

    /**
     * Linear scan from the head, so the earliest queued message whose port matches wins; returns
     * null when none matches.
     */
    private synchronized ModifiedSmsMessage getMessageFromQueue(int port) {
        Logger.setDebugLog(LOG_TAG, "The current queue size: ", Integer.toString(msgQueue.size()));

        if (msgQueue.size() > 0) {
            for (int i=0; i<msgQueue.size(); i++) {
                ModifiedSmsMessage msg = msgQueue.get(i);
                if (msg.getPort() == port) {
                    return msg;
                }
            }
        }

        Logger.setDebugLog(LOG_TAG, "There is no message in the message queue.");
        return null;
    }

    /**
     * Same scan as getMessageFromQueue, but removes the match, shifting later entries down by one.
     */
    private synchronized ModifiedSmsMessage removeMessageFromQueue(int port) {
        if (msgQueue.size() > 0) {
            for (int i=0; i<msgQueue.size(); i++) {
                ModifiedSmsMessage msg = msgQueue.get(i);

                if (msg.getPort() == port) {
                    Logger.setDebugLog(LOG_TAG, "Message on port:", Integer.toString(port), " has been found in the message queue.");
                    msgQueue.remove(i);
                    return msg;
                }
            }
        }

        return null;
    }

    /**
     * Formats bytes as lowercase hex without zero padding, each followed by a space, so {0x05,
     * 0xAB} gives "5 ab ".
     */
    private static String b2s(byte[] bytes) {
        String str;
        if (bytes == null) {
            str = "null";
        } else {
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                sb.append(Integer.toHexString(b & 0xFF) + " ");
            }
            str = sb.toString();
        }
        return str;
    }
}
