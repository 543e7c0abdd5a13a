/*
 * Bridges a native MIDlet engine to Android: it draws the engine's output on a SurfaceView surface
 * and turns engine requests into calls on Android services and on helper objects held by the
 * hosting BaseMIDPActivity. initFramework must run first, because it copies the activity's audio,
 * tone, video, camera and microphone players and its SMS engine into fields that the bridge
 * methods later use. surfaceCreated stores the surface and its size and then starts the engine
 * through startMidlet, which may show the manual first and starts the engine only once. Private
 * bridge methods, whose own logs call them JNI callbacks, forward media, recording, SMS, alarm,
 * vibration, backlight, dialog, browser and dialer requests, and post UI work with runOnUiThread.
 * Subclasses implement the abstract engine-side methods for startup, event posting, closing and
 * notifications, and pop or a failed start ends in doEVENT_APP_EXIT.
 */
package com.valvalio.nemogo.framework;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.valvalio.auer.Monkey_zh.R;
import com.valvalio.nemogo.installer.DetailParseException;
import com.valvalio.nemogo.installer.MIDletSuite;
import com.valvalio.nemogo.installer.MIDletSuiteDetail;
import com.valvalio.nemogo.installer.PushRegistry;
import com.valvalio.nemogo.jam.JAM;
import com.valvalio.nemogo.jsr120.SmsEngine;
import com.valvalio.nemogo.jsr135.J2METone;
import com.valvalio.nemogo.jsr135.JAMAudioPlayer;
import com.valvalio.nemogo.jsr135.JAMCameraPlayer;
import com.valvalio.nemogo.jsr135.JAMMicphonePlayer;
import com.valvalio.nemogo.jsr135.JAMVideoPlayer;
import com.valvalio.nemogo.jsr135.MediaType;
import com.valvalio.nemogo.jsr135.MediaType.MediaBase;
import com.valvalio.nemogo.midp.BaseMIDPActivity;
import com.valvalio.nemogo.utility.Config;
import com.valvalio.nemogo.utility.Logger;
import com.valvalio.nemogo.utility.MsgHelper;
import com.valvalio.nemogo.view.CommandButton;
import com.valvalio.nemogo.view.MessageDialog;
import com.valvalio.nemogo.view.VirtualKeyboardView;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Hashtable;

/**
 * This framework provides basic wrap of JSR135/JSR120 media and messaging, and is
 * inherited by the concrete frameworks
 */
public abstract class AbstractFramework implements IFramework{
    
    private static final String TAG = "AbstractFramework";
    
    public static boolean IS_ABOUT_TO_LEAVE = false;
    
    public static String soName;
    
    /** Editor text member for MultiLine editor window */
    protected String mmiEditorText;
    
    /**
     * Identifier given to initFramework. It is passed to every SMS send, to
     * BaseMIDPActivity.destoryOneJAM on exit and to JAM.onAgentBack on an offline exit, so those
     * calls act on this framework's instance.
     */
    private int mFrameworkID;
    
    /**
     * The surface set by surfaceCreated. surfaceDestroyed clears it only when the destroyed
     * surface is this one. While it is null, lockCanvas returns null and unlockCanvas posts
     * nothing.
     */
    private SurfaceHolder holder;
    /**
     * lockCanvas and unlockCanvas copy holder into this field, then test and use the copy rather
     * than reading holder twice.
     */
    private SurfaceHolder tempHolder;
    
    /**
     * Set only after startFramework returns 0. This keeps startMidlet2 from starting the engine
     * again when a later surfaceCreated calls startMidlet. initFramework resets it to false.
     */
    private boolean started;
    /**
     * Set by pop's pause event or by setKeepAlive. destroy calls closeFramework only while it is
     * true and then clears it. doEVENT_APP_EXIT also clears it.
     */
    private boolean keepAlive;
    
    /**
     * Argument vector for startFramework, supplied by setStartupString. While it is null,
     * startMidlet2 does nothing, so it has to be set before the surface is created or the engine
     * never starts from surfaceCreated.
     */
    private String[] mExecCommand;
    
    /**
     * These player helpers are copied from the activity in initFramework. They keep their default
     * null when the activity given there was null.
     */
    private JAMVideoPlayer jvp;
    private JAMCameraPlayer jcp;
    private JAMMicphonePlayer jmp;
    /**
     * Tone player checked for null before each tone is played.
     */
    private J2METone mTone;
    /**
     * Audio player behind every media_audio_* method and the media lifecycle hooks.
     */
    private JAMAudioPlayer mp;
    
    /**
     * Hosting activity. Almost every bridge method dereferences it. doEVENT_APP_EXIT is the one
     * method that treats a null activity as a separate case, an offline exit.
     */
    private BaseMIDPActivity rootActivity;
    /**
     * SMS engine that every wma* method delegates to.
     */
    private SmsEngine sms;
    /**
     * Result of the last SMS send, set through setSmsConfirm. wmaWaitingResponse with request type
     * 1 reads it and sets it back to null once the send is complete.
     */
    private SmsEngine.SmsConfirm smsConfirm;
    
    // Meida player table
    private Hashtable<Integer, MediaType.MediaBase>  mMediaTable 
        = new Hashtable<Integer, MediaBase>();
    // Alrm table
    private Hashtable<Integer, PendingIntent> mAlarmTable 
        = new Hashtable<Integer, PendingIntent>();
    
    // Push enable from register
    private boolean mIsPushEnable;
    
    /**
     * The toast last shown by syncScreenBufferFromJni. It is kept so the next ratio change can
     * cancel it before a new toast is shown.
     */
    public Toast mScalingToast = null;
    
    /* (non-Javadoc)
     * @see com.valvalio.nemogo.framework.IFramework#getMediaTables()
     */
    public Hashtable<Integer, MediaBase> getMediaTables() {
        // Returns the live table, not a copy. Entries added through this reference are what the
        // media_record_* methods and recordSetLocation look up by player id.
        return mMediaTable;    
    }
    
    /**
     * Must be called before surface or bridge calls. It stores the activity and pulls the player
     * helpers and SMS engine from it. With a null activity only rootActivity is assigned, and the
     * helpers, the framework ID and started keep their current values. Because started is reset to
     * false here, the next startMidlet2 starts the engine again.
     */
    public final void initFramework(BaseMIDPActivity baseMidp, int frameworkID) {
        rootActivity = baseMidp;
        
        if (rootActivity != null) {
            jvp = rootActivity.getVideoPlay();
            jcp = rootActivity.getCameraPlay();
            jmp = rootActivity.getMicphonePlay();
            started = false;
            
            mFrameworkID = frameworkID;
            
            // Initialize the builtin Tone/AudioPlayer handle;
            mTone = rootActivity.getTonePlayer();
            mp = rootActivity.getAudioPlayer();
            
            sms = rootActivity.getSmsEngine();
        }
    }

    /**
     * Uses the static BaseMIDPActivity.mHasShownManual flag to choose between starting now and
     * showing the manual first. The value 2 means the manual step is finished and 1 means the
     * manual is being shown. Example: showManual true with the flag at 0 sets the flag to 1 and
     * calls doShowManual(true) without starting the engine; a later call made with the flag at 2
     * starts the engine. showManual false forces the flag to 2 and starts at once.
     */
    public void startMidlet(boolean showManual){
        if(false == showManual) {
            BaseMIDPActivity.mHasShownManual = 2;
            startMidlet2();
        } else {
            if(BaseMIDPActivity.mHasShownManual == 2) {
                startMidlet2();
            } else {
                BaseMIDPActivity.mHasShownManual = 1;
                rootActivity.doShowManual(true);
            }
        }
    }

    /**
     * Starts the engine at most once. It passes the container size that surfaceCreated stored, the
     * argument count and vector, the divider values from the activity, and the configured toolbar
     * and virtual keypad heights.
     */
    private void startMidlet2(){
        Logger.setDebugLog("AbstractFramework", "startMidlet() started=" + started);
        
        // Start the framework only once
        if (!started && mExecCommand != null) {
            int interrupted_status = startFramework(rootActivity.getContainnerWidth(),
                    rootActivity.getContainnerHeight(), mExecCommand.length,
                    mExecCommand, rootActivity.getDivH(), rootActivity.getDivW(),
                    Config.toolBarHeight, Config.virtualKeypadHeight);
            
            // A nonzero status from startFramework takes the same route as event type 30 in pop,
            // which ends in doEVENT_APP_EXIT. Only a zero status marks the framework as started,
            // so after a failure a later call would try again.
            if (interrupted_status != 0)
                pop(30, 0, 0);
            else
                started = true;
        }        
    }

    public void setStartupString(String[] execString) {
        mExecCommand = execString;
    }

    /**
     * Register a pending intent to alarm manager
     */
    private int alarmRegist(int handle, final String midletClassName,
            final String storageName, int timerID, long timer){
        // Compute alarm manager time 
        long lanuchTime = System.currentTimeMillis() + timer;
        
        // For debug
        Logger.setDebugLog("AbstractFramework", "Call alarmRegist(),TimeID:",
                Integer.toString(timerID) ,",MIDlet:", midletClassName, ",StorageName:",
                storageName, ",Timer:", Long.toString(lanuchTime));
        
        // Generate pending intent
        Bundle bundle = new Bundle();
        // These extras travel to JAM.class with the launch: suite, MIDlet class, storage name,
        // handle, the push kind "alarm" and the name of the starting container. The timer above is
        // a delay in milliseconds added to the current wall-clock time. For example, timer 5000 at
        // time T schedules an RTC_WAKEUP alarm for T+5000, which wakes the device if it is asleep.
        bundle.putInt("timeID", timerID);
        bundle.putString("suiteName", rootActivity.getMIDletSuiteName());
        bundle.putString("midlet", midletClassName);
        bundle.putString("storageName", storageName);
        bundle.putInt("handle", handle);
        bundle.putString("pushRegistry", "alarm");
        bundle.putString("startAgent", rootActivity.getContainerName());
        bundle.putInt("run", 5);

        // Explicit intent to the JAM activity with action J2MEPushAlarm, wrapped below in a
        // PendingIntent that starts an activity.
        Intent intent = new Intent(rootActivity, JAM.class);
        intent.setAction("J2MEPushAlarm");
        intent.putExtras(bundle);
        
        // The handle is used as request code so each alarm gets its own PendingIntent with its own
        // extras; FLAG_ONE_SHOT lets each fire once.
        PendingIntent pIntent = PendingIntent.getActivity(rootActivity,
                handle, intent,
                PendingIntent.FLAG_ONE_SHOT);
        
        // Schedule the alarm
        rootActivity.getAlarmManager().set(AlarmManager.RTC_WAKEUP,
                lanuchTime, pIntent);
        
        // Save in table
        mAlarmTable.put(Integer.valueOf(handle), pIntent);
        
        // Returns the handle unchanged. The handle is the key in mAlarmTable, so alarmUnregist and
        // removeAlarm must be given this same value as their timer ID to find the entry.
        return handle;
    }
    
    /**
     * Unregister a pending intent from alarm manager
     */
    private void alarmUnregist(int timerID){
        // Cancels the alarm whose handle was used at registration and drops it from the table. An
        // id that is not in the table is ignored without an error.
        Logger.setDebugLog("AbstractFramework", "Call alarmUnregist()");
        
        if (mAlarmTable.containsKey(Integer.valueOf(timerID))){
            PendingIntent pIntent = mAlarmTable.get(
                    Integer.valueOf(timerID));
            
            // AlarmManager.cancel removes alarms whose intent matches this PendingIntent, which is
            // why the instance created at registration is kept in the table.
            rootActivity.getAlarmManager().cancel(pIntent);
            
            // Remove from table
            mAlarmTable.remove(Integer.valueOf(timerID));
        }
    }

    /**
     * Set push enable to JAM
     */
    private void setPushEnable(boolean isEnable) {
        // Sends a broadcast with action J2MEPushEnable and the boolean extra pushEnable to any
        // registered receiver. It returns without waiting for a receiver.
        Logger.setDebugLog("AbstractFramework", "Call setPushEnable()");

        // Generate push enable broadcast
        Bundle bundle = new Bundle();
        bundle.putBoolean("pushEnable", isEnable);
                
        Intent intent = new Intent();
        intent.setAction("J2MEPushEnable");
        intent.putExtras(bundle);
                
        rootActivity.sendBroadcast(intent);
    }
    
    /**
     * Return push enable status
     */
    public boolean isPushEnable() {
        return mIsPushEnable;
    }
    
    /**
     * Remove a alarm by unregister successful
     */
    public void removeAlarm(int timeID) {
        // Remove it from table
        mAlarmTable.remove(Integer.valueOf(timeID));
    }

    /**
     * The wma* methods are thin forwards to the SmsEngine taken from the activity. Their results
     * and error codes are whatever that engine returns.
     */
    private void wmaInitialize() {
        sms.initialize();
    }
    
    private void wmaFinalize() {
        sms.finalize();
    }
    
    private int wmaRegister(int port, int type, String storageName, int midletID) {
        return sms.register(port, type, storageName, midletID);
    }

    private int wmaUnregister(int port, int type) {
        return sms.unregister(port, type);
    }
    
    private int wmaTextSegments(String text, int length, int port) {
        return sms.textSegments(text);
    }

    private int wmaBinarySegments(byte[] data, int length, int port) {
        return sms.binarySegments(data);
    }

    private int wmaSendTextMessage(String address, String text, int length, int port) {
        // Besides the address, payload, length and port, the engine receives the framework ID, the
        // activity and this framework. The send outcome that wmaWaitingResponse later polls comes
        // from smsConfirm, which only setSmsConfirm assigns.
        return sms.sendTextMessage(mFrameworkID, rootActivity, this, address, text, length, port);
    }

    private int wmaSendBinaryMessage(String address, byte[] data, int length, int port) {
        return sms.sendBinaryMessage(mFrameworkID, rootActivity, this, address, data, length, port);
    }
    
    public int wmaCheckMessage(int port) {
        return sms.checkMessage(port);
    }

    public String wmaGetAddress(int port) {
        return sms.getAddress(port);
    }
    
    public long wmaGetTimestamp(int port) {
        return sms.getTimestamp(port);
    }
    
    private String wmaReceiveTextMessage(int port, int length) {
        return sms.receiveTextMessage(port, length);
    }    
    
    private byte[] wmaReceiveBinaryMessage(int port, int length) {
        return sms.receiveBinaryMessage(port, length);
    }

    private int wmaWaitingResponse(int requestType, int port) {
        
        // Starting value -1. It is returned for type 1 when no smsConfirm exists yet or the send
        // failed, and for types 4 and 5 when their condition does not hold.
        int result = -1;
        
        switch(requestType) {
        case 1:
            Logger.setDebugLog("AbstractFramework", "In wmaWaitResponse() and SMS_WAIT_SEND section.");
            
            // Type 1 outcomes: null smsConfirm returns -1; present but not yet complete returns
            // -2, leaving it in place for the next poll; complete with statusCode -1 returns 0;
            // complete with any other status returns -1. Both complete cases clear smsConfirm, so
            // a later send does not read a stale result.
            if (null != smsConfirm) {
                if(smsConfirm.isCompleteSend) {
                    if(smsConfirm.statusCode == -1) {
                        
                        Logger.setDebugLog("AbstractFramework", "Sms send [OK] message has been received by VM");
                        
                        smsConfirm = null;
                        
                        result = 0;
                    } else {
                        Logger.setDebugLog("AbstractFramework", "Sms send [ERROR] message has been received by VM");
                        
                        smsConfirm = null;
                    }           
                } else {
                    result = -2;
                }
            }
            break;
        case 2:
            Logger.setDebugLog("AbstractFramework", "In wmaWaitResponse() and SMS_WAIT_IMCOME section.");
            result = wmaCheckMessage(port);
            break;
        case 4: {
            Logger.setDebugLog("AbstractFramework", "In wmaWaitResponse() and SMS_WAIT_REGISTER section.");

            String smsUrl = "sms://:" + port;
            
            // Get JAM's registry information
            if ((JAM.getInstance() != null) &&
                    (JAM.getInstance().getPushRegistry() != null)){
                // Look up the MIDlet registered for this URL
                PushRegistry.RegistryMIDletEntry registEntry = JAM.getInstance().getPushRegistry()
                        .getIntentMIDletInfo(smsUrl);
    
                // The port is registered
                if (registEntry != null){
                    // A registered port gives 0. Otherwise the result stays -1, which also covers
                    // the case where JAM or its registry is not available.
                    result = 0;
                }
            }
            break;
        }
        case 5: {
            result = -1;
            
            String smsUrl = "sms://:" + port;
            
            // Get JAM's registry information
            if ((JAM.getInstance() != null) &&
                    (JAM.getInstance().getPushRegistry() != null)){
                // Look up the MIDlet registered for this URL
                PushRegistry.RegistryMIDletEntry registEntry = JAM.getInstance().getPushRegistry()
                        .getIntentMIDletInfo(smsUrl);
    
                // The port is no longer registered
                if (registEntry == null){
                    // The reverse of type 4: 0 once the port has no registry entry. When JAM or
                    // its registry is unavailable the answer stays -1, so type 5 reports success
                    // only after an actual lookup.
                    result = 0;
                }
            }
            break;
        }
        default:
            Logger.setErrorLog("AbstractFramework", "Recv a unknown wait message");
            // Unknown types are logged as errors but are still passed on, so the SMS engine
            // decides the final result.
            result = sms.waitingResponse(requestType, port);
        }
        
        return result;
    }
    
    /**
     * Play a tone through the tone player
     * @param note : int note of tone
     * @param duration : int duration of tone
     * @param volumne : volume
     */
    private void media_audio_play_tone(int note, int duration, int volumne) {
        
        // Without a tone player the request is dropped and only logged.
        if (null==mTone){
            Logger.setErrorLog("AbstractFramework", "media_audio_play_tone, TonePlayer not found");
        }else{
            Logger.setErrorLog("AbstractFramework", "media_audio_play_tone, playTone");
            mTone.playTone(note, duration, volumne);
        }
    }
    
    /**
     * The media_audio_* methods forward to the audio player taken from the activity. When that
     * player is absent they log an error and return false, 0 or null instead of throwing.
     */
    private boolean media_audio_open(int mma_id, int java_player,byte[] data,String contentType) {
        boolean retVal=false;
        if (null == mp) {
            Logger.setErrorLog("AbstractFramework", "media_audio_open, Player not found");
        }else{
            Logger.setDebugLog("AbstractFramework", "media_audio_open, jni callback success");
            retVal =mp.mediaAudioOpen(mma_id, java_player, data, contentType);
        }
       return retVal;
    }
    
    private boolean media_audio_play(int mma_id, int java_player,int loop) {
        boolean retVal=false;
        if (null == mp) {
            Logger.setErrorLog("AbstractFramework", "media_audio_play, Player not found");
        }else{
            Logger.setDebugLog("AbstractFramework", "media_audio_play, audio play times: "+loop);
            // Unlike the other audio forwards, this call also passes this framework, giving the
            // player a reference it can call back on while playback runs. loop is passed through
            // as the play count.
            retVal=mp.mediaAudioPlay(mma_id, java_player,loop, this);
        }
        return retVal;
    }
    private boolean media_audio_pause(int mma_id, int java_player) {
        boolean retVal=false;
        if (null == mp) {
            Logger.setErrorLog("AbstractFramework", "media_audio_pause, Player not found");
        }else{
            Logger.setDebugLog("AbstractFramework", "media_audio_pause, jni callback success");
            retVal =mp.mediaAudioPause(mma_id, java_player);
        }
        return retVal;
    }
    private boolean media_audio_close(int mma_id, int java_player) {
        boolean retVal=false;
        if (null == mp) {
            Logger.setErrorLog("AbstractFramework", "media_audio_close, Player not found");
        }else{
            Logger.setDebugLog("AbstractFramework", "media_audio_close, jni callback success");
            retVal =mp.mediaAudioClose(mma_id, java_player);
        }
        return retVal;
    }
    /**
     * The duration comes from the audio player; it is 0 when no player exists.
     */
    private int media_audio_get_duration_info(int mma_id, byte[] data,String contentType) {
        int retVal=0;
        if (null == mp) {
            Logger.setErrorLog("AbstractFramework", "media_audio_get_duration_info, Player not found");
        }else{
            Logger.setDebugLog("AbstractFramework", "media_audio_get_duration_info, jni callback success,filename = "+contentType);
            retVal=mp.getMediaDuration(mma_id, data, contentType);
        }
        return retVal;
    }
    private int media_audio_set_media_time(int mma_id, int java_player,int now_time) {
        int retVal=0;
        if (null == mp) {
            Logger.setErrorLog("AbstractFramework", "media_audio_set_media_time, Player not found");
        }else{
            Logger.setDebugLog("AbstractFramework", "media_audio_set_media_time, jni callback success");
            retVal=mp.setMediaCurrentPosition(mma_id, java_player, now_time);
        }
       return retVal;
    }
    private int media_audio_get_media_time(int mma_id, int java_player) {
        int retVal=0;
        if (null == mp) {
            Logger.setErrorLog("AbstractFramework", "media_audio_get_media_time, Player not found");
        }else{
            Logger.setDebugLog("AbstractFramework", "media_audio_get_media_time, jni callback success");
            retVal =mp.getMediaCurrentPosition(mma_id, java_player);
        }
        return retVal;
    }
    private int media_audio_set_volume(int mma_id, int java_player,int volume) {
        int retVal=0;
        if (null == mp) {
            Logger.setErrorLog("AbstractFramework", "media_audio_set_volume, Player not found");
        }else{
            Logger.setDebugLog("AbstractFramework", "media_audio_set_volume, jni callback success");
            retVal =mp.setMediaAudioVolumne(mma_id, java_player, volume);
        }
        return retVal;
    }
    /**
     * Whole-player lifecycle hooks. Both do nothing when initFramework obtained no audio player.
     */
    private void media_initialize() {
        if (null!=mp) {
            mp.triggerMediaInitialize();
            Logger.setDebugLog("AbstractFramework", "media_initialize, jni callback success");
        }
    }
    private void media_finalize() {
        if (null!=mp) {
            mp.triggerMediaFinalize();
            Logger.setDebugLog("AbstractFramework", "media_finalize, jni callback success");
        }
    }
    /**
     * Get audio information from the audio player
     * @param mma_id
     * @param data
     * @param filename
     * @return audio information, or null if no player is available
     */
    private byte[] media_audio_get_audio_info(int mma_id, byte[] data, String filename) {
        // Audio information is returned as the audio player produced it from the given data and
        // file name.
        byte[] retVal=null;
        if (null == mp) {
            Logger.setErrorLog("AbstractFramework", "media_audio_get_audio_info, Player not found");
        }else{
            Logger.setDebugLog("AbstractFramework", "media_audio_get_audio_info, jni callback success,filename = "+filename);
            retVal=mp.getAudioInfo(mma_id, data, filename);
        }
        return retVal;
    }
    /**
     * Handles engine events by type. Type 28 sets keepAlive, finishes the activity and then
     * continues into the exit path. Types 30 and 1048612 go straight to doEVENT_APP_EXIT. Any
     * other type is only logged.
     */
    private void pop(int type, int v1, int v2) {
        Logger.setDebugLog("AbstractFramework", "pop type=" + type + ", v1=" + v1 + ", v2=" + v2);
        
        switch (type) {
        case 28:
            Logger.setDebugLog("AbstractFramework", "Recv EVENT_APP_PAUSE");
            keepAlive = true;
            rootActivity.finish();
            // falls through to exit
        case 30:
        case 1048612:
            doEVENT_APP_EXIT();
            break;
        }
    }
     
    /**
     * Public entry for the player side. It hands the media type, player id and time to the
     * subclass's engine notification unchanged.
     */
    public void triggerAudioPlayerComplete(int mma_type, int java_player,int now_time) {
        nativetriggerAudioPlayerComplete(mma_type, java_player, now_time);
    }
    
    /**
     * Reports a stopped recording to the engine through the subclass, with the same media type and
     * player id.
     */
    public void triggerRecordStopped(int mma_type, int java_player) {
        nativetriggerRecordStopped(mma_type, java_player);
    }
    
    protected abstract void nativetriggerAudioPlayerComplete(int mma_type, int java_player,int now_time);
    protected abstract void nativetriggerRecordStopped(int mma_type, int java_player);

    /**
     * Closes the engine only while keepAlive is set, always passing true. It then clears the flag,
     * so a second destroy does nothing.
     */
    public void destroy(){
        Logger.setDebugLog("AbstractFramework", "destroy() keepAlive=" + keepAlive);
        
        if (keepAlive) {
            closeFramework(keepAlive);
            keepAlive = false;
        }
    }
    
    /**
     * Returns null when no surface exists, for example before surfaceCreated or after
     * surfaceDestroyed, and callers must skip drawing in that case. A non-null canvas is returned
     * by the surface holder and has to be handed back through unlockCanvas to be posted.
     */
    public Canvas lockCanvas() {
        tempHolder = holder;
        
        if (tempHolder == null) {
            Logger.setDebugLog("AbstractFramework", "lockCanvas return null");
            
            return null;
        }
        
        return tempHolder.lockCanvas();
    }
        
    /**
     * If the surface was destroyed between lock and unlock, holder is null by now and the canvas
     * is not posted.
     */
    public void unlockCanvas(Canvas canvas) {
        tempHolder = holder;
        
        if (tempHolder != null) {
            tempHolder.unlockCanvasAndPost(canvas);
        }
    }
    
    /**
     * Only an actual size change reaches the engine. The activity's stored size is compared with
     * the new width and height, updated, and posted as an integer event of type 14. Example:
     * stored 480x800 and new 480x800 posts nothing, while stored 480x800 and new 800x480 stores
     * and posts 800, 480.
     */
    public void surfaceChanged(final SurfaceHolder sh, final int format, final int width, final int height){
        if (rootActivity != null) {
            int originalWidth = rootActivity.getContainnerWidth();
            int originalHeight = rootActivity.getContainnerHeight();
            Logger.setDebugLog("AbstractFramework", "surfaceChanged 1 sh=" + sh + ", holder=" + holder);
            Logger.setDebugLog("AbstractFramework", "surfaceChanged 1 originalWidth=" + originalWidth + ", originalHeight=" + originalHeight + ", width=" + width + ", height=" + height);
            if(originalWidth!=width || originalHeight!=height)
            {
                Logger.setDebugLog("AbstractFramework", "surfaceChanged 2");
                rootActivity.setContainnerWidth(width);
                rootActivity.setContainnerHeight(height);
                post(14, width, height);
            }
        }
    }


    /**
     * The order of steps matters. The holder is stored first so lockCanvas can work once the
     * engine runs, the surface frame is then recorded as the container size, and only then does
     * startMidlet run, because startMidlet2 reads that size from the activity.
     */
    public void surfaceCreated(SurfaceHolder sh) {
        Logger.setDebugLog("AbstractFramework", "surfaceCreated sh=" + sh + ", holder=" + holder + ", focus=" + rootActivity.hasWindowFocus());
        
        holder = sh;
        
        Rect rect = holder.getSurfaceFrame();
        
        rootActivity.setContainnerWidth(rect.width());
        rootActivity.setContainnerHeight(rect.height());
        
        startMidlet(Config.UserShowVKManual);
    }

    /**
     * Clears holder only when the destroyed surface is the current one, so destroying an older
     * surface late does not drop a newer one.
     */
    public void surfaceDestroyed(SurfaceHolder sh) {
        Logger.setDebugLog("AbstractFramework", "surfaceDestroyed sh=" + sh + ", holder=" + holder);
        
        if(true == sh.equals(holder))
        {
            holder = null;
            Logger.setDebugLog("AbstractFramework", "surface\ted true == sh.equals(holder) holder set to null");
        }
    }
    
    /**
     * Engine-side event posting implemented by subclasses. The public post overloads choose the
     * float or integer variant.
     */
    protected abstract void postFloat(int type, float v1, float v2);

    protected abstract void postInteger(int type, int v1, int v2);
    
    public abstract void postDouble(int type, double v1, double v2);
    
    /**
     * A return of 0 means the engine started. Any other value makes startMidlet2 run the exit
     * path.
     */
    protected abstract int startFramework(int container_width, int container_height, int argc, String[] argv, int divH, int divW, int toolBoxHeight, int vkHeight);
    
    /**
     * destroy is the only caller in this class, and it always passes true.
     */
    protected abstract void closeFramework(boolean keepAlive);
    
    public abstract void postNone(int type);
    
    public void setKeepAlive(boolean keepAlive) {
        this.keepAlive = keepAlive;
    }
    
    public boolean isKeepAlive() {
        return keepAlive;
    }

    /**
     * Overload resolution happens at compile time: integer arguments reach postInteger and float
     * arguments reach postFloat. For example, surfaceChanged's post(14, width, height) reaches
     * postInteger.
     */
    public void post(int type, float v1, float v2) {
        postFloat(type, v1, v2);
    }

    public void post(int type, int v1, int v2) {
        postInteger(type, v1, v2);
    }
    
    protected abstract void closeCanvas();

    /**
     * Opens the activity's text editor with the initial text, maximum size and type, passing this
     * framework along. editorFinish in this class closes the editor and reports the result to the
     * engine.
     */
    private void launchMMIEditor(String text, int maxSize, int type){
        rootActivity.createMMIEditor(text,maxSize,type,this);
    }

    /**
     * The activity-side editor is closed first. The engine is then notified with the result code,
     * length and text exactly as received.
     */
    public void editorFinish(int result, int strlen, String text){
        rootActivity.editorDone();
        //Invoke native method to notify the editor is done.
        notifyMMIEditorDone(result,strlen,text);

    }

    public abstract void notifyMMIEditorDone(int result, int strlen, String text);

    public void launchWindowResizeEvt(){
    }

    public void setMMIText(String text){
        mmiEditorText = text;
    }

    /**
     * Package-private read of the text last stored through setMMIText. It is null until setMMIText
     * has been called.
     */
    String getMMIText(){
        return mmiEditorText;
    }

    // Get String resources
    public String getMsg(String key) {
        return MsgHelper.getMsg(key);
    }
 
    /**
     * Replaces any earlier result. wmaWaitingResponse type 1 reads this value and clears it once
     * the send is complete.
     */
    public void setSmsConfirm(SmsEngine.SmsConfirm smsConfirm) {
        this.smsConfirm = smsConfirm;
    }
 
    public SmsEngine.SmsConfirm getSmsConfirm() {
        return smsConfirm;
    }
    
    /**
     * Maps the engine's error code to a message: 6000, 6001 and 6999 have texts and any other code
     * leaves the message empty. The dialog is built on the UI thread. Its OK button dismisses it
     * and then calls notifyErrBoxDone, so the engine hears the box is closed only after the user
     * presses OK.
     */
    private void displayErrDialog(final int ERROR_TYPE) {
        final MessageDialog dia = new MessageDialog(rootActivity);
        String tmpMsg="";
        
        switch(ERROR_TYPE)
        {
        case 6000: //ERROR_OUT_OF_MEM
            tmpMsg="VM Aborting Due To Out Of Memory ERROR";
            break;
        case 6001://ERROR_CLASS_NOT_FOUND
            tmpMsg="VM Aborting Due To Class Not Found ERROR";
            break;
        case 6999://ERROR_UNDEFINED
            tmpMsg="VM Aborting Due To Undeifned ERROR";
        }
        
        final String msg=tmpMsg;
        // Kept in a local because inside the anonymous listener "this" would refer to the
        // listener, not to the framework.
        final AbstractFramework framework = this;
        rootActivity.runOnUiThread(new Runnable() {
            public void run() {
                dia.displayErrorDialog(rootActivity,
                        "VM ERROR",
                        msg,
                        "OK",
                        new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int arg1) {
                        dialog.dismiss();
                        framework.notifyErrBoxDone();
                    }
                });
            }
        });
    }
    
    public abstract void notifyErrBoxDone();

    /**
     * Asks the vibrator service to run for timeout_ms milliseconds, so 500 vibrates for half a
     * second. Returns 1 when the call does not throw and 0 when it does.
     */
    private int vibrate(long timeout_ms) {
        Logger.setDebugLog("AbstractFramework", "vibrate " + timeout_ms);
        try{
            Vibrator  v = (Vibrator) rootActivity.getSystemService(rootActivity.VIBRATOR_SERVICE);
            v.vibrate(timeout_ms);
        }catch (Exception e){
            e.printStackTrace();
            Logger.setDebugLog("AbstractFramework", "exception ");
            return 0;
        }
        return 1;
    }
    
	/**
	 * on_off 0 dims the window to brightness 0.1 on the window's 0 to 1 scale. Any other value
	 * restores the activity's default brightness, and either way FLAG_KEEP_SCREEN_ON is added. The
	 * window change runs later on the UI thread, so a return of 1 means the change was queued, and
	 * 0 means that reading the default brightness or queuing the work threw.
	 */
	private int backLight(final int on_off) {
        Logger.setDebugLog("AbstractFramework", "backLight " + on_off);
        
        float tmp_brightness = 0.1f;
        try{
            if (on_off == 0) 
                tmp_brightness = 0.1f;
            else
                tmp_brightness = rootActivity.getDefaultBrightness();
        }catch (Exception e){
            e.printStackTrace();
            Logger.setDebugLog("AbstractFramework", "backLight ");
            return 0;
        }
        final float brightness = tmp_brightness;
        
        try {
            rootActivity.runOnUiThread(new Runnable() {
                public void run() {
                    rootActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);  
                    WindowManager.LayoutParams lp = rootActivity.getWindow().getAttributes();  
                    lp.screenBrightness = brightness;  
                    rootActivity.getWindow().setAttributes(lp);  
                }
            });
        }catch (Exception e){
            e.printStackTrace();
            Logger.setDebugLog("AbstractFramework", "backLight ");
            return 0;
        }
		return 1;
	}

    
    /**
     * The media_video_* methods forward to the video player helper with the same media type and
     * player id. Without a helper they log an error and return false, -1 or null.
     */
    private boolean media_video_create(int mma_type, int java_player,  byte[] data,
            String contentType,int x, int y,int width, int height) {
        Logger.setDebugLog("AbstractFramework", "media_video_create is called");
        boolean retVal = false;
        if (null == jvp) {
            Logger.setErrorLog("AbstractFramework", "VideoPlayer is null");
        }else{
            Logger.setDebugLog("AbstractFramework", "video display view position x=" + x +" position y=" + y +" width=" + width + " height=" + height);
            // Position and size are logged and then passed through untouched to the video helper,
            // which creates the display view.
            retVal = jvp.media_video_create(mma_type, java_player, data, contentType, x, y, width, height);
        }
        return retVal;
    }
    private void media_video_close(int mma_type, int java_player) {
        Logger.setDebugLog("AbstractFramework", "media_video_close is called");
        if (null == jvp) {
            Logger.setErrorLog("AbstractFramework", "VideoPlayer is null");
        }else{
            Logger.setDebugLog("AbstractFramework", "Pass close video command to jvp");
            jvp.media_video_close(mma_type, java_player);
        }
    }
    private boolean media_video_play(int mma_type, int java_player) {
        Logger.setDebugLog("AbstractFramework", "media_video_play is called");
        boolean retVal = false;
        if (null == jvp) {
            Logger.setErrorLog("AbstractFramework", "VideoPlayer is null");
        }else{
            Logger.setDebugLog("AbstractFramework", "start video play..........");
            retVal = jvp.media_video_play(mma_type, java_player);
            
        }
        return retVal;
    }
    private boolean media_video_resume(int mma_type, int java_player) {
        Logger.setDebugLog("AbstractFramework", "media_video_resume is called");
        boolean retVal = false;
        if (null == jvp) {
            Logger.setErrorLog("AbstractFramework", "VideoPlayer is null");
        }else{
            Logger.setDebugLog("AbstractFramework", "Pass resume video command to jvp.");
            retVal = jvp.media_video_resume(mma_type, java_player);
        }
        return retVal;
    }
    private boolean media_video_pause(int mma_type, int java_player) {
        Logger.setDebugLog("AbstractFramework", "media_video_pause is called");
        boolean retVal = false;
        if (null == jvp) {
            Logger.setErrorLog("AbstractFramework", "VideoPlayer is null");
        }else{
            Logger.setDebugLog("AbstractFramework", "Pass pause video command to jvp.");
            retVal = jvp.media_video_pause(mma_type, java_player);
        }
        return retVal;
    }
    private boolean media_video_stop(int mma_type, int java_player) {
        Logger.setDebugLog("AbstractFramework", "media_video_stop is called");
        boolean retVal = false;
        if (null == jvp) {
            Logger.setErrorLog("AbstractFramework", "VideoPlayer is null");   
        }else{
        	Logger.setDebugLog("AbstractFramework", "Pass stop video command to jvp.");
            retVal = jvp.media_video_stop(mma_type, java_player);
        }
        return retVal;
    }
    /**
     * x, y, width and height are passed through unchanged. -1 is also what is returned when no
     * video helper exists.
     */
    private int media_video_set_displaysize(int mma_type, int java_player,int x, int y, int width, int height) {
        Logger.setDebugLog("AbstractFramework", "media_video_set_displaysize is called");
        int retVal = -1;
        if (null == jvp) {
            Logger.setErrorLog("AbstractFramework", "VideoPlayer is null");  
        }else{
        	Logger.setDebugLog("AbstractFramework", "Pass resize video command to jvp.");
            retVal = jvp.media_video_set_displaysize(mma_type, java_player, x, y, width, height);
        }
        return retVal;
    }
    private int media_video_get_duration(int mma_type, int java_player) {
        Logger.setDebugLog("AbstractFramework", "media_video_get_duration is called");
        int retVal = -1;
        if (null == jvp) {
            Logger.setErrorLog("AbstractFramework", "VideoPlayer is null");
        }else{
            Logger.setDebugLog("AbstractFramework", "Pass get duration of video command to jvp.");
            retVal = jvp.media_video_get_duration(mma_type, java_player);
        }
        return retVal;
    }
    private int media_video_set_media_time(int mma_type, int java_player,int now_time) {
        Logger.setDebugLog("AbstractFramework", "media_video_set_media_time is called");
        int retVal = -1;
        if (null == jvp) {
            Logger.setErrorLog("AbstractFramework", "VideoPlayer is null");
        }else{
        	Logger.setDebugLog("AbstractFramework", "Pass set time of video command to jvp.");
            retVal = jvp.media_video_set_media_time(mma_type, java_player, now_time);
        }
        return retVal;
    }
    private int media_video_get_media_time(int mma_type, int java_player) {
        Logger.setDebugLog("AbstractFramework", "media_video_get_media_time is called");
        int retVal = -1;
        if (null == jvp) {
        	Logger.setErrorLog("AbstractFramework", "VideoPlayer is null");
        }else{
        	Logger.setDebugLog("AbstractFramework", "Pass get current time of video command to jvp.");
            retVal = jvp.media_video_get_media_time(mma_type, java_player);
        }
        return retVal;
    }
    private int media_video_set_volume(int mma_type, int java_player,int volumne) {
        Logger.setDebugLog("AbstractFramework", "media_video_set_volume is called");
        int retVal = -1;
        if (null == jvp) {
        	Logger.setErrorLog("AbstractFramework", "VideoPlayer is null");
        }else{
        	Logger.setDebugLog("AbstractFramework", "Pass set volume of video command to jvp.");
            retVal = jvp.media_video_set_volume(mma_type, java_player, volumne);
        }
        return retVal;
    }
    /**
     * Shows the video display view at the given rectangle. media_video_hide_media hides it again
     * for the same player id.
     */
    private int media_video_show_media(int mma_type, int java_player, int x, int y,int width, int height) {
        Logger.setDebugLog("AbstractFramework", "media_video_show_media is called");
        int retVal = -1;
        if (null == jvp) {
        	Logger.setErrorLog("AbstractFramework", "VideoPlayer is null");
        }else{
        	Logger.setDebugLog("AbstractFramework", "Pass show displayview command to jvp.");
            retVal = jvp.media_video_show_media(mma_type, java_player, x, y, width, height);
        }
        return retVal;
    }
    private int media_video_hide_media(int mma_type, int java_player) {
        Logger.setDebugLog("AbstractFramework", "media_video_hide_media is called");
        int retVal = -1;
        if (null == jvp) {
        	Logger.setErrorLog("AbstractFramework", "VideoPlayer is null");
        }else{
        	Logger.setDebugLog("AbstractFramework", "Pass hide displayview command to jvp.");
            retVal = jvp.media_video_hide_media(mma_type, java_player);
        }
        return retVal;
    }
    private int media_video_get_width(int mma_type, int java_player) {
        Logger.setDebugLog("AbstractFramework", "media_video_get_width is called");
        int retVal = -1;
        if (null == jvp) {
        	Logger.setErrorLog("AbstractFramework", "VideoPlayer is null");
        }else{
        	Logger.setDebugLog("AbstractFramework", "Pass get width of video command to jvp.");
            retVal = jvp.media_video_get_width(mma_type, java_player);
        }
        return retVal;
    }
    private int media_video_get_height(int mma_type, int java_player) {
        Logger.setDebugLog("AbstractFramework", "media_video_get_height is called");
        int retVal = -1;
        if (null == jvp) {
        	Logger.setErrorLog("AbstractFramework", "VideoPlayer is null");
        }else{
        	Logger.setDebugLog("AbstractFramework", "Pass get height of video command to jvp.");
            retVal = jvp.media_video_get_height(mma_type, java_player);
        }
        return retVal;
    }
    /**
     * The data, keys and length are passed through unchanged, and the information bytes come back
     * as the helper returns them.
     */
    private byte[] media_video_get_info(int mma_type, int java_player, byte[] data,String keys, int length) {
        Logger.setDebugLog("AbstractFramework", "media_video_get_info is called");
        byte[] retVal =null;
        if (null == jvp) {
        	Logger.setErrorLog("AbstractFramework", "VideoPlayer is null");
        }else{
        	Logger.setDebugLog("AbstractFramework", "Pass get information of video command to jvp.");
            retVal = jvp.media_video_get_info(mma_type, java_player,data,keys,length);
        }
        return retVal;
    }
    
    /**
     * Camera requests are forwarded to the camera helper with the same media type and player id,
     * and the helper's result is returned unchanged.
     */
    private boolean media_camera_create(int mediaType, int playID, int x,int y,int w, int h) {
        Logger.setDebugLog("AbstractFramework", "In media_camera_create(), mediaType:" + mediaType +
                ", playID:" + playID + ", x:" + x + ", y:" + y + ", w:" + w + ", h:" + h);
        return jcp.media_camera_create(mediaType, playID, x, y, w, h);
    }

    private void  media_camera_close(int mediaType, int playID) {
        Logger.setDebugLog("AbstractFramework", "In media_camera_close(),mediaType:",
                Integer.toString(mediaType));
        if (null!=jcp){
        	jcp.media_camera_close(mediaType, playID);
        }
        
    }

    /**
     * The show rectangle is logged field by field and passed through unchanged to the camera
     * helper.
     */
    private int media_camera_show(int mediaType, int playerID, int x, int y,int w, int h) {
        Logger.setDebugLog("AbstractFramework", "In media_camera_show(),mediaType:",
                Integer.toString(mediaType), ",playID:", Integer.toString(playerID) 
                , ",x:", Integer.toString(x), ",y:", Integer.toString(y),
                ",w:", Integer.toString(w), ",h:", Integer.toString(h));
        
        return jcp.media_camera_show_media(mediaType, playerID, x, y, w, h);
    }
    
    private int media_camera_hide(int mediaType, int playerID) {
        Logger.setDebugLog("AbstractFramework", "In media_camera_hide(),mediaType:",
                Integer.toString(mediaType), ",playID:", Integer.toString(playerID));
        
        return jcp.media_camera_hide_media(mediaType, playerID);
    }
    
    private boolean media_camera_play(int mediaType, int playerID) {
        Logger.setDebugLog("AbstractFramework", "In media_camera_play(),mediaType:",
                Integer.toString(mediaType), ",playID:", Integer.toString(playerID));
        
        return jcp.media_camera_play(mediaType, playerID);
    }
        
    private boolean media_camera_stop(int mediaType, int playerID) {
        Logger.setDebugLog("AbstractFramework", "In media_camera_stop(),mediaType:",
                Integer.toString(mediaType), ",playID:", Integer.toString(playerID));
        
        return jcp.media_camera_stop(mediaType, playerID);
    }

    private boolean media_camera_pause(int mediaType, int playerID) {
        Logger.setDebugLog("AbstractFramework", "In media_camera_pause(),mediaType:",
                Integer.toString(mediaType), ",playID:", Integer.toString(playerID));
        
        return jcp.media_camera_pause(mediaType, playerID);
    }
    
    private boolean media_camera_resume(int mediaType, int playerID) {
        Logger.setDebugLog("AbstractFramework", "In cameraResume(),mediaType:",
                Integer.toString(mediaType), ",playID:", Integer.toString(playerID));
        
        return jcp.media_camera_resume(mediaType, playerID);
    }
    
    private int media_camera_set_displaysize(int mediaType, int playerID, int x,
            int y, int w, int h) {
        Logger.setDebugLog("AbstractFramework", "In media_camera_set_displaysize(),mediaType:",
                Integer.toString(mediaType), ",playID:", Integer.toString(playerID) 
                , ",x:", Integer.toString(x), ",y:", Integer.toString(y),
                ",w:", Integer.toString(w), ",h:", Integer.toString(h));
        
        return jcp.media_camera_set_displaysize(mediaType, playerID, x, y, w, h);
    }

    private int media_camera_get_width(int mediaType, int playerID) {
        Logger.setDebugLog("AbstractFramework", "In media_camera_get_width(),mediaType:",
                Integer.toString(mediaType), ",playID:", Integer.toString(playerID));
        
        return jcp.media_camera_get_width(mediaType, playerID);
    }
    
    private int media_camera_get_height(int mediaType, int playerID) {
        Logger.setDebugLog("AbstractFramework", "In media_camera_get_height(),mediaType:",
                Integer.toString(mediaType), ",playID:", Integer.toString(playerID));
        
        return jcp.media_camera_get_height(mediaType, playerID);
    }

    
    private int media_camera_get_duration(int mediaType, int playerID) {
        Logger.setDebugLog("AbstractFramework", "In media_camera_get_duration(),mediaType:",
                Integer.toString(mediaType), ",playID:", Integer.toString(playerID));
        
        return jcp.media_camera_get_duration(mediaType, playerID);
    }

    private int media_camera_set_media_time(int mediaType, int playerID,
            int now) {
        Logger.setDebugLog("AbstractFramework", "In media_camera_set_media_time(),mediaType:",
                Integer.toString(mediaType), ",playID:", Integer.toString(playerID),
                ",time:", Integer.toString(now));
        
        return jcp.media_camera_set_media_time(mediaType, playerID, now);
    }

    private int media_camera_get_media_time(int mediaType, int playerID) {
        Logger.setDebugLog("AbstractFramework", "In media_camera_get_media_time(),mediaType:",
                Integer.toString(mediaType), ",playID:", Integer.toString(playerID));
        
        return jcp.media_camera_get_media_time(mediaType, playerID);
    }

    private int media_camera_set_volume(int mediaType, int playerID, int volumn) {
        Logger.setDebugLog("AbstractFramework", "In media_camera_set_volume(),mediaType:",
                Integer.toString(mediaType), ",playID:", Integer.toString(playerID),
                ",volumn:", Integer.toString(volumn));
        
        return jcp.media_camera_set_volume(mediaType, playerID, volumn);
    }

    /** Only open camerca player can use this function
     * @param mediaType
     * @param playerID
     * @param imgType
     * @return Storage file name
     */
    private String media_camera_getsnapshot(int mediaType, int playerID,
            String imgType) {
        Logger.setDebugLog("AbstractFramework", "In media_camera_getsnapshot(),mediaType:",
                Integer.toString(mediaType), ",playID:", Integer.toString(playerID),
                ",imgType:", imgType);
        
        // Returns the name the camera helper reports for the snapshot it stored in the requested
        // image type.
        return jcp.media_camera_getsnapshot(mediaType, playerID, imgType);
    }

    /**
     * Start recording on the camera or micphone player
     * @param java_player
     * @return
     */
    private int media_record_start(int java_player) {
        // Recording requests look the player id up in mMediaTable and dispatch by the entry's
        // type: 16384 goes to the camera helper and 32768 to the microphone helper. An unknown id
        // or any other type only logs an error and returns 0. Example: id 3 stored with type 32768
        // sends media_record_start(3, this) to the microphone helper.
        int ret = 0;
        Logger.setDebugLog("AbstractFramework", "In media_record_start(),playID:",
                Integer.toString(java_player)); 
        
        // The int argument is autoboxed to Integer, which matches the table's key type, so ids
        // stored through getMediaTables are found.
        if(false == mMediaTable.containsKey(java_player)){
            Logger.setErrorLog("AbstractFramework", "In media_record_start(),it cannot found playid.");
        } else {
            // Get player object and run command
            MediaBase mba =  mMediaTable.get(java_player);
            
            // Check sub class type
            if (mba.getType() == 16384){
                // is camera
                ret = jcp.media_record_start(java_player, this);
            } else if (mba.getType() == 32768){
                // is micphone
                ret = jmp.media_record_start(java_player, this);
            } else {
                Logger.setErrorLog("AbstractFramework", "In media_record_start(),the state is not satisfied.");
            }
        }
        
        return ret;
    }

    /**
     * Stop recording on the camera or micphone player
     * @param java_player
     * @return
     */
    private int media_record_stop(int java_player) {
        // Same lookup and type dispatch as media_record_start, but no framework reference is
        // passed. Returns 0 when nothing is dispatched.
        int ret = 0;
        Logger.setDebugLog("AbstractFramework", "In media_record_stop(),playID:",
                Integer.toString(java_player)); 
        
        if(false == mMediaTable.containsKey(java_player)){
            Logger.setErrorLog("AbstractFramework", "In media_record_stop(),it cannot found playid.");
        } else {
            // Get player object and run command
            MediaBase mba =  mMediaTable.get(java_player);
            
            // Check sub class type
            if (mba.getType() == 16384){
                // is camera
                ret = jcp.media_record_stop(java_player);
            } else if (mba.getType() == 32768){
                // is micphone
                ret = jmp.media_record_stop(java_player);
            } else {
                Logger.setErrorLog("AbstractFramework", "In media_record_stop(),the state is not satisfied.");
            }
        }
        
        return ret;
    }

    /**
     * Commit the record action
     * @param java_player
     * @return
     */
    private int media_record_commit(int java_player) {
        // Same lookup and dispatch as media_record_start. The commit goes to whichever helper
        // matches the entry's type, and 0 is returned when nothing is dispatched.
        int ret = 0;
        Logger.setDebugLog("AbstractFramework", "In media_record_commit(),playID:",
                Integer.toString(java_player)); 
        
        if(false == mMediaTable.containsKey(java_player)){
            Logger.setErrorLog("AbstractFramework", "In media_record_commit(),it cannot found playid.");
        } else {
            // Get player object and run command
            MediaBase mba =  mMediaTable.get(java_player);
            
            // Check sub class type
            if (mba.getType() == 16384){
                // is camera
                ret = jcp.media_record_commit(java_player);
            } else if (mba.getType() == 32768){
                // is micphone
                ret = jmp.media_record_commit(java_player);
            } else {
                Logger.setErrorLog("AbstractFramework", "In media_record_commit(),the state is not satisfied.");
            }
        }
        
        return ret;
    }

    /**
     * Reset the record action
     * @param java_player
     * @return
     */
    private int media_record_reset(int java_player) {
        // Same lookup and dispatch for resetting a recording, again returning 0 when the id or
        // type is not matched.
        int ret = 0;
        Logger.setDebugLog("AbstractFramework", "In media_record_reset()");
        
        if(false == mMediaTable.containsKey(java_player)){
            Logger.setErrorLog("AbstractFramework", "In media_record_reset(),it cannot found playid.");
        } else {
            // Get player object and run command
            MediaBase mba =  mMediaTable.get(java_player);
            
            // Check sub class type
            if (mba.getType() == 16384){
                // is camera
                ret = jcp.media_record_reset(java_player);
            } else if (mba.getType() == 32768){
                // is micphone
                ret = jmp.media_record_reset(java_player);
            } else {
                Logger.setErrorLog("AbstractFramework", "In media_record_reset(),the state is not satisfied.");
            }
        }
        
        return ret;
    }

    /**
     * Set record save location
     * @param java_player
     * @param URI_path
     */
    private void media_record_set_location(int java_player, String URI_path) {
        // Same lookup and dispatch, but there is no return value, so an unknown id or unexpected
        // type shows up only in the error log.
        Logger.setDebugLog("AbstractFramework", "In media_record_set_location().");
        
        if(false == mMediaTable.containsKey(java_player)){
            Logger.setErrorLog("AbstractFramework", "In media_record_set_location(),it cannot found playid.");
        } else {
            // Get player object and run command
            MediaBase mba =  mMediaTable.get(java_player);
            
            // Check sub class type
            if (mba.getType() == 16384){
                // is camera
                jcp.media_record_set_location(java_player, URI_path);
            } else if (mba.getType() == 32768){
                // is micphone
                jmp.media_record_set_location(java_player, URI_path);
            } else {
                Logger.setErrorLog("AbstractFramework", "In media_record_set_location(),the state is not satisfied.");
            }
        }
    }

    private String media_record_get_location(int java_player) {
        // Returns null when the id is unknown or its type is neither of the two recordable types.
        // Otherwise it returns the helper's location.
        String ret = null;
        Logger.setDebugLog("AbstractFramework", "In media_record_get_location(),playID:",
                Integer.toString(java_player)); 
        
        if(false == mMediaTable.containsKey(java_player)){
            Logger.setErrorLog("AbstractFramework", "In media_record_get_location(),it cannot found playid.");
        } else {
            // Get player object and run command
            MediaBase mba =  mMediaTable.get(java_player);
            
            // Check sub class type
            if (mba.getType() == 16384){
                // is camera
                ret = jcp.media_record_get_location(java_player);
            } else if (mba.getType() == 32768){
                // is micphone
                ret = jmp.media_record_get_location(java_player);
            } else {
                Logger.setErrorLog("AbstractFramework", "In media_record_get_location(),the state is not satisfied.");
            }
        }

        return ret;
    }

    /**
     * Set record size limit
     * @param java_player
     * @param sizeLimit
     */
    private int media_record_set_limit(int java_player,int sizeLimit) {
        // Same dispatch as the other record methods. The size limit is passed through unchanged,
        // and 0 is returned when nothing is dispatched.
        int ret = 0;
        Logger.setDebugLog("AbstractFramework", "In media_record_set_limit(),playID:",
                Integer.toString(java_player), "size:", Integer.toString(sizeLimit));
        
        if(false == mMediaTable.containsKey(java_player)){
            Logger.setErrorLog("AbstractFramework", "In media_record_set_limit(),it cannot found playid.");
        } else {
            // Get player object and run command
            MediaBase mba =  mMediaTable.get(java_player);
            
            // Check sub class type
            if (mba.getType() == 16384){
                // is camera
                ret = jcp.media_record_set_limit(java_player, sizeLimit);
            } else if (mba.getType() == 32768){
                // is micphone
                ret = jmp.media_record_set_limit(java_player, sizeLimit);
            } else {
                Logger.setErrorLog("AbstractFramework", "In media_record_set_limit(),the state is not satisfied.");
            }
        }
        
        return ret;
    }

    /**
     * The microphone methods take mma_type only for logging. The helper is addressed by player id
     * alone.
     */
    private boolean media_micphone_create(int mma_type, int playerID) {
        Logger.setDebugLog("AbstractFramework", "In media_micphone_create(),mediaType:",
                Integer.toString(mma_type), ",playID:", Integer.toString(playerID));
        
        return jmp.media_micphone_create(playerID);
    }

    private boolean media_micphone_play(int mma_type, int playerID) {
        Logger.setDebugLog("AbstractFramework", "In media_micphone_play(),mediaType:",
                Integer.toString(mma_type), ",playID:", Integer.toString(playerID));
        
        return jmp.media_micphone_play(playerID);
    }
    private boolean media_micphone_stop(int mma_type, int playerID) {
        Logger.setDebugLog("AbstractFramework", "In media_micphone_stop(),mediaType:",
                Integer.toString(mma_type), ",playID:", Integer.toString(playerID));
        return jmp.media_micphone_stop(playerID);
    }

    private boolean media_micphone_pause(int mma_type, int playerID) {
        Logger.setDebugLog("AbstractFramework", "In media_micphone_pasue(),mediaType:",
                Integer.toString(mma_type), ",playID:", Integer.toString(playerID));
        
        return jmp.media_micphone_pause(playerID);
    }
    private boolean media_micphone_resume(int mma_type, int playerID) {
        Logger.setDebugLog("AbstractFramework", "In media_micphone_resume(),mediaType:",
                Integer.toString(mma_type), ",playID:", Integer.toString(playerID));
        
        return jmp.media_micphone_resume(playerID);
    }
    
    private void media_micphone_close(int mma_type, int playerID) {
        Logger.setDebugLog("AbstractFramework", "In media_micphone_close(),mediaType:",
                Integer.toString(mma_type), ",playID:", Integer.toString(playerID));
        
        jmp.media_micphone_close(playerID);
    }

    /**
     * Open record start
     * 
     * @param recorderID
     * 
     * @return
     */
    public int recordStart(int recorderID){
        return 1;
    }

    public int recordStop(int recorderID){
        return 0;
    }

    public int recordCommit(int recorderID){
        return 0;
    }

    public int recordReset(int recorderID){
        return 0;
    }

    public void recordSetLocation(int recorderID, String nameLocation){
        // Unlike media_record_set_location, which forwards to a helper, this method sets the
        // location on the table entry itself, casting entries of either recordable type to
        // MediaType.MediaRecordable.
        if(false == mMediaTable.containsKey(recorderID)){
            Logger.setErrorLog("AbstractFramework", "In recordSetLocation()," +
                "it cannot found playid.");
        } else {
            // Get player object and run command
            MediaBase mba =  mMediaTable.get(recorderID);
            
            // Check sub class type
            if ((mba.getType() == 16384) ||
                    (mba.getType() == 32768)){
                
                Logger.setDebugLog("AbstractFramework", "In recordSetLocation()," +
                        "it started work.");
                
                // Yes, cast to base class to begin job
                MediaType.MediaRecordable recorder = (MediaType.MediaRecordable) mba;
                recorder.setLocation(nameLocation);
            } else {
                Logger.setErrorLog("AbstractFramework", "In recordSetLocation()," +
                        "invalid media type.");                
            }
        }
    }

    public int recordSetLimit(int recorderID, int limit){
        return 0;
    }

    public String recordGetLocation(int recorderID) {
        return "";
    }    
    
    /**
     * Asks the user before leaving the app. A confirm dialog, built on the UI thread, shows the
     * URL inside the open_browser text, and only the OK button starts an ACTION_VIEW intent for
     * it; Cancel closes the message dialog. The method returns 0 at once, before the user answers,
     * so the result says nothing about the user's choice.
     */
    private int openBrowser(final String url) {
        Logger.setDebugLog("AbstractFramework", "openBrowser=" + url);
        final String urlString = url;
        final MessageDialog messageDialog = new MessageDialog(rootActivity);
        final DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
        
            public void onClick(DialogInterface dialog, int which) {
                if (DialogInterface.BUTTON1 == which) {
                    final Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(urlString));
                    rootActivity.startActivity(intent);
                } 
                else if (DialogInterface.BUTTON2 == which) {
                    messageDialog.close();
                }
            }
        };
        
        rootActivity.runOnUiThread(new Runnable() {
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(rootActivity);
                AlertDialog confirmDialog = builder.create();
                confirmDialog.setTitle(R.string.title_Confirm);
                final String message = String.format(rootActivity.getResources().getString(R.string.open_browser), urlString);
                confirmDialog.setMessage(message);
                
                confirmDialog.setButton(AlertDialog.BUTTON1, rootActivity.getResources().getString(R.string.btn_OK), clickListener);
                confirmDialog.setButton(AlertDialog.BUTTON2, rootActivity.getResources().getString(R.string.btn_Cancel), clickListener);
                confirmDialog.show();
            
            }}
        );
        
        return 0;
    }

    /**
     * Returns -1 for a null number, -2 when the telephony service reports no SIM after queuing an
     * error dialog, and 0 after queuing a confirm dialog. As with openBrowser, the user's answer
     * is not part of the result. OK starts ACTION_CALL, which places the call directly instead of
     * only opening the dialer.
     */
    private int openPhoneDialer(final String phoneNumber) {
        int ret = 0;
        
        if (phoneNumber == null) {
            ret = -1;
        }
        else {
            final String phoneNumberString = phoneNumber;
            Logger.setDebugLog("AbstractFramework", "openPhoneDialer phoneNumberString=" + phoneNumberString);
    
            final MessageDialog messageDialog = new MessageDialog(rootActivity);
            final DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
    
                public void onClick(DialogInterface dialog, int which) {
                    if (DialogInterface.BUTTON1 == which) {
                        // The number gets a tel: scheme, so 12345 becomes tel:12345 before it is
                        // parsed into a Uri.
                        Intent intent = new Intent("android.intent.action.CALL", Uri.parse("tel:" + phoneNumberString));
                        rootActivity.startActivity(intent);
                    }
                    else if (DialogInterface.BUTTON2 == which) {
                        messageDialog.close();
                    }
                }
            };
    
            TelephonyManager tm =
                (TelephonyManager) rootActivity.getSystemService(Context.TELEPHONY_SERVICE);
            
            if (TelephonyManager.SIM_STATE_ABSENT == tm.getSimState()) { // Indicates that no SIM card is installed.
                Logger.setDebugLog("AbstractFramework", "openPhoneDialer isSimExist=false");
                
                rootActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        AlertDialog.Builder builder = new AlertDialog.Builder(rootActivity);
                        AlertDialog errorDialog = builder.create();
                        errorDialog.setTitle(R.string.title_Error);
                        final String message = rootActivity.getResources().getString(R.string.sim_is_absent);
                        errorDialog.setMessage(message);

                        errorDialog.setButton(rootActivity.getResources().getString(R.string.btn_OK), new DialogInterface.OnClickListener() {                        
                            public void onClick(DialogInterface dialog, int arg1) {
                                messageDialog.close();
                            }
                        });
                        errorDialog.show();
                    }});
                
                ret = -2;
            }
            else {
                Logger.setDebugLog("AbstractFramework", "openPhoneDialer isSimExist=true phoneNumber=" + phoneNumberString);
                
                rootActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        AlertDialog.Builder builder = new AlertDialog.Builder(rootActivity);
                        AlertDialog confirmDialog = builder.create();
                        confirmDialog.setTitle(R.string.title_Confirm);
                        final String message = String.format(rootActivity.getResources().getString(R.string.open_phone_dialer), phoneNumberString);
                        confirmDialog.setMessage(message);
                        
                        confirmDialog.setButton(AlertDialog.BUTTON1,rootActivity.getResources().getString(R.string.btn_OK), clickListener);
                        confirmDialog.setButton(AlertDialog.BUTTON2,rootActivity.getResources().getString(R.string.btn_Cancel), clickListener);
                        confirmDialog.show();
                    }});
            }
        }
        
        return ret;
    }
    
    private int registerMms(String applicationID) {
        return -1;
    }
    
    private int unregisterMms(String applicationID) {
        return -1;
    }

    private int sendMmsHeaderData(int msgPartCount, int priority, long deliveryTime,
            String applicationID, String replyApplicationID, String startContentID,
            String subject, String toAddresses, String toCCAddresses, String toBCCAddresses) {
        return -1;
    }
    
    private int sendMmsPartData(int mmsID, int msgPartNo, int encodeType,
            String mimeType, String contentID, String contentLocation, byte[] contentData) {
        return -1;
    }
    
    private int sendMms() {
        return -1;
    }

    private int checkIncomingMms(String applicationID) {
        return -1;
    }

    private int receiveMmsID(String applicationID) {
        return -1;
    }
    
    private String[] receiveMmsHeaderData(String applicationID, int mmsID) {
        return null;
    }

    private int receiveMmsPartCount(int mmsID) {
        return -1;
    }
    
    private String[] receiveMmsPartHeaderData(int mmsID, int partNo) {
        return null;
    }
    
    private byte[] receiveMmsPartContentData(int mmsID, int partNo, 
            String mimeType, String contentID, String contentLocation) {
        return null;
    }
    
    /**
     * Opens the installed-suite detail file in the install path, together with its .bak and .tmp
     * companions, finds the suite by name and vendor, and returns that suite's root value. Returns
     * null when no suite matches or when the file is missing, cannot be parsed or cannot be read;
     * those exceptions are only printed.
     */
    private String getMidletStorageName(String mSuiteName, String mVendorName){
        MIDletSuiteDetail mSuiteDetail = null;
        MIDletSuite mSuite = null;
        String retStorageName = null;
        
        try {
            mSuiteDetail = MIDletSuiteDetail.connect(
                    Config.MIDLET_Install_PATH + "suitesDetail.utf",
                    Config.MIDLET_Install_PATH + "suitesDetail.utf.bak",
                    Config.MIDLET_Install_PATH + "suitesDetail.utf.tmp");
            
            mSuite = mSuiteDetail.getMIDletSuite(mSuiteName, mVendorName);
            
            if (mSuite != null){
                retStorageName = mSuite.getRoot();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (DetailParseException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }        
        
        return retStorageName;
    }

    /**
     * Builds one CommandButton per command from the parallel arrays for indices 0 to length-1, so
     * each array must hold at least length entries. Buttons are inflated and configured on the
     * calling thread, and only handing them to the activity runs on the UI thread.
     */
    private void addCommandsToAndroidButtons(int length, final String[] labels, String[] longLabels, int[] types, int[] priorities) {
        Logger.setDebugLog("AbstractFramework", "addCommandsToAndroidButtons cmdSize=" + length);
        final CommandButton[] commandButtons = new CommandButton[length];

        for (int i = 0; i < commandButtons.length; i++) {
            commandButtons[i] = (CommandButton)rootActivity.getLayoutInflater()
            .inflate(R.layout.menu_list_item, null);
            commandButtons[i].setCommandButtonAttributes(rootActivity,
                    labels[i],
                    longLabels[i],
                    types[i],
                    priorities[i]);
        }
        
        rootActivity.runOnUiThread(new Runnable() {
            public void run() {
                rootActivity.addCommandButtons(commandButtons);
            }
        });
    }
    
    /**
     * Closes the command menu on the UI thread. This method returns before that work has run.
     */
    private void closeAndroidButtons() {
        rootActivity.runOnUiThread(new Runnable() {
            public void run() {
                rootActivity.closeMenuList();
            }
        });
    }
    
    /**
     * Reads the static scale ratio held by BaseMIDPActivity. The value is not cached here.
     */
    private float getUserScaleRatioJni(){
        float fScale= BaseMIDPActivity.UserScaleRatio;
        return fScale;
    }
    
    /**
     * Resize the softkey area and, when the scale ratio changed, show and store it
     */
    private void syncScreenBufferFromJni(final float left, final float top, final int bottom,
            final float scalingratio) {
        // All the work runs on the UI thread because it changes views, shows a toast and writes
        // preferences. The softkey area height becomes bottom plus the pressed-key width; for
        // example, bottom 120 with width 20 gives 140. A new layout is requested only when that
        // differs from the view's current height.
        rootActivity.runOnUiThread(new Runnable() {
            public void run() {
                if(null != rootActivity) {
                    RelativeLayout rlSoftkey = (RelativeLayout) rootActivity.findViewById(R.id.visualsoftkeyview);
                    VirtualKeyboardView.rlSoftkeyCurrentHeight = bottom +VirtualKeyboardView.mSoftkeyPressedWidth;
                    if (VirtualKeyboardView.rlSoftkeyCurrentHeight != rlSoftkey.getHeight()) {
                        rlSoftkey.getLayoutParams().height = VirtualKeyboardView.rlSoftkeyCurrentHeight;
                        rlSoftkey.requestLayout();
                    }

                    // A ratio of exactly 0 skips the toast and the save, so only the height sync
                    // runs. Any other ratio is shown at the left and top position and then stored.
                    if(scalingratio != 0.0f) {
                        String toastString = rootActivity.getResources().getString(R.string.vk_scale) + ": " + scalingratio;

                        if(mScalingToast==null) {
                            ImageView fakebutton = (ImageView) rootActivity.findViewById(R.id.midlettoolbar_scale);
                            mScalingToast = Toast.makeText(rootActivity, toastString, Toast.LENGTH_SHORT);
                        } else {
                            // The previous toast is cancelled before a new one is made, so quick
                            // successive changes replace the visible toast instead of queuing one
                            // toast per step.
                            mScalingToast.cancel();
                            mScalingToast = Toast.makeText(rootActivity, toastString, Toast.LENGTH_SHORT);
                        }

                        mScalingToast.setGravity(Gravity.TOP | Gravity.LEFT, (int)left, (int)top);
                        mScalingToast.show();

                        String PREFS_NAME = rootActivity.getResources().getString(R.string.general_preferences_name);
                        SharedPreferences mGeneralSettings = rootActivity.getSharedPreferences(PREFS_NAME, 0);
                        // Stored under userScaleRatio in the general preferences file. commit
                        // writes the value before returning.
                        mGeneralSettings.edit().putFloat("userScaleRatio", scalingratio).commit();
                    }
                }
            }});
    }
    
    private String getStringConfig(String key) {
        String retVal =null;
        if (key!=null){
            Logger.setDebugLog("AbstractFramework", "getStringConfig retVal="+retVal );
        }
        
        return retVal;
    }
    
    private boolean getBooleanConfig(String key) {
        boolean retVal=false;
        if (key!=null){
            Logger.setDebugLog("AbstractFramework", "getBooleanConfig retVal="+retVal );
        }
        return false;
    }
    
    private int getIntConfig(String key) {
        int retVal = -1;
        if( key==null) {
            retVal = -1;
        } else {
            Logger.setDebugLog("AbstractFramework", "getIntConfig retVal="+retVal );
        }
        return retVal;
    }

    /* (non-Javadoc)
     * @see com.valvalio.nemogo.framework.IFramework#triggleAudioPlayerPause()
     */
    public void triggleAudioPlayerPause() {
        // Pause and resume act on the audio player as a whole, not on a single player id.
        mp.triggerMediaPause();
    }

    /* (non-Javadoc)
     * @see com.valvalio.nemogo.framework.IFramework#triggleAudioPlayerResume()
     */
    public void triggleAudioPlayerResume() {
        mp.triggerMediaResume();
    }

    /* (non-Javadoc)
     * @see com.valvalio.nemogo.framework.IFramework#doEVENT_APP_EXIT()
     */
    public void doEVENT_APP_EXIT() {
        // Shared exit path, reached from pop and from a failed start. It resets the manual flag,
        // clears keepAlive and calls BaseMIDPActivity.destoryOneJAM with this framework's ID.
        // Without an activity the exit is reported to the JAM instance through onAgentBack. With
        // an activity, a watcher thread is started and then, depending on Config.SUPPORT_JAM, the
        // JAM activity is either brought up or finished.
        Logger.setDebugLog("AbstractFramework", "Recv EVENT_APP_EXIT");
        
        SharedPreferences mGeneralSettings = (rootActivity == null) ? null
                : rootActivity.getSharedPreferences("mHasShownManual", 0);
        // Setting the flag to 0 means the next startMidlet with showManual true shows the manual
        // again instead of starting at once.
        BaseMIDPActivity.mHasShownManual = 0;
        if (mGeneralSettings != null)
            mGeneralSettings.getInt("mHasShownManual", BaseMIDPActivity.mHasShownManual);
        keepAlive = false;
        
        BaseMIDPActivity.destoryOneJAM(mFrameworkID);
        
        // If there is no activity, this exit is offline.
        if(rootActivity == null){
            Logger.setDebugLog("AbstractFramework", "Offline Exit event occured.");
            JAM ja = JAM.getInstance();
            if(ja != null){
                ja.onAgentBack(mFrameworkID);
            }
        } else {
            // Set a wake up thread,start JAM
            (new Thread (new Runnable() {

                public void run() {
                    // Polls isUsable every 100 ms for at most 100 rounds, about 10 seconds, and
                    // stops early once it returns true. Either way it then calls
                    // sendRequestAndBack if the activity is still set. An interrupted sleep is
                    // ignored and only shortens that round.
                    int counter = 0;
                    
                    // wait 10s here
                    while(counter < 100){                        
                        counter++;
                        
                        try {
                            Thread.sleep(100);
                        } catch (Exception e) {
                            // Do nothing here
                        }
                        
                        if (isUsable()){
                            Logger.setDebugLog("AbstractFramework", "Base system has been down");
                            break;
                        }
                    }
                    
                    // issue a request back
                    if (rootActivity != null){
                        rootActivity.sendRequestAndBack();
                    }
                }    
            })).start();
            
            // With JAM support the JAM activity is started from the current activity. Without it,
            // any running JAM instance is finished instead.
            boolean isJamMode = Config.SUPPORT_JAM;
            
            if (isJamMode) {
                Intent intent = new Intent();
                intent.setClass(rootActivity, JAM.class);
                
                rootActivity.startActivity(intent);
            }
            
            if (isJamMode == false){
            	JAM jamActivity = JAM.getInstance();
            	
            	if (jamActivity != null){
            		jamActivity.finish();
            	}
            }
         }	
    }
    
    /**
     * ----for framework----
	 * @return whether the framework is usable
	 */
	public abstract boolean isUsable();
}
