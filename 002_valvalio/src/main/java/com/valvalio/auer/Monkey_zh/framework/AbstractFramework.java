/*
 * Connects an Android activity (BaseMIDPActivity) to a MIDlet runtime whose entry points are
 * abstract methods left to subclasses. initFramework caches the activity's media players and SMS
 * engine, and setStartupString stores the launch arguments. surfaceCreated then records the
 * surface size and calls startMidlet, which runs startFramework once. The many private callbacks
 * turn runtime requests into Android calls, mostly by forwarding to the cached helper objects:
 * alarms, SMS, audio, video, camera and recording, vibration, backlight, dialogs and menu buttons.
 * Events go the other way through post, editorFinish and the trigger methods into the abstract
 * post and notify methods, while pop handles exit events by tearing down and moving to the next
 * screen.
 */
package com.valvalio.auer.Monkey_zh.framework;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.valvalio.auer.Monkey_zh.R;
import com.valvalio.auer.Monkey_zh.installer.DetailParseException;
import com.valvalio.auer.Monkey_zh.installer.MIDletSuite;
import com.valvalio.auer.Monkey_zh.installer.MIDletSuiteDetail;
import com.valvalio.auer.Monkey_zh.installer.PushRegistry;
import com.valvalio.auer.Monkey_zh.jam.JAM;
import com.valvalio.auer.Monkey_zh.jam.MIDletControl;
import com.valvalio.auer.Monkey_zh.jsr120.SmsEngine;
import com.valvalio.auer.Monkey_zh.jsr135.J2METone;
import com.valvalio.auer.Monkey_zh.jsr135.JAMAudioPlayer;
import com.valvalio.auer.Monkey_zh.jsr135.JAMCameraPlayer;
import com.valvalio.auer.Monkey_zh.jsr135.JAMMicphonePlayer;
import com.valvalio.auer.Monkey_zh.jsr135.JAMVideoPlayer;
import com.valvalio.auer.Monkey_zh.jsr135.MediaType;
import com.valvalio.auer.Monkey_zh.midp.BaseMIDPActivity;
import com.valvalio.auer.Monkey_zh.recommend.RecommendView;
import com.valvalio.auer.Monkey_zh.utility.Config;
import com.valvalio.auer.Monkey_zh.utility.Logger;
import com.valvalio.auer.Monkey_zh.utility.MsgHelper;
import com.valvalio.auer.Monkey_zh.view.CommandButton;
import com.valvalio.auer.Monkey_zh.view.MessageDialog;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Hashtable;

public abstract class AbstractFramework implements IFramework {
    public static String soName;
    private static final String TAG = "AbstractFramework";
    /**
     * Maps each timer id given to alarmRegist to the PendingIntent it scheduled, so that
     * alarmUnregist can hand AlarmManager the same object to cancel. Hashtable methods are
     * synchronized, so single put, get and remove calls from different threads don't interfere
     * with each other.
     */
    private Hashtable<Integer, PendingIntent> mAlarmTable = new Hashtable<Integer, PendingIntent>();
    /**
     * Scratch copy of holder used by lockCanvas and unlockCanvas; it holds whatever holder was at
     * the moment of the last such call.
     */
    private SurfaceHolder tempHolder;

    /**
     * Text stored by setMMIText and read back by getMMIText; it is protected so subclasses can
     * read it directly.
     */
    protected String mmiEditorText;

    public static boolean IS_ABOUT_TO_LEAVE = false;

    private SmsEngine sms;
    private static MIDletControl MCtrl = null;
    /**
     * Player id to media entry. This class only reads it, in the record methods. Entries arrive
     * through getMediaTables, which hands out this same instance rather than a copy.
     */
    private Hashtable<Integer, MediaType.MediaBase> mMediaTable = new Hashtable<Integer, MediaType.MediaBase>();
    /**
     * Current drawing surface: set in surfaceCreated, and cleared in surfaceDestroyed only when
     * the destroyed surface is this one. It is null before the first surface and after it goes
     * away, and lockCanvas then returns null.
     */
    private SurfaceHolder holder;
    private boolean mIsPushEnable;
    private JAMVideoPlayer jvp;
    private JAMCameraPlayer jcp;
    private JAMMicphonePlayer jmp;
    /**
     * Id given to initFramework. It is passed to destoryOneJAM and onAgentBack on exit, and to the
     * SMS engine on each text or binary send.
     */
    private int mFrameworkID;
    /**
     * Decides whether destroy calls closeFramework. It is set by setKeepAlive and by pop, and
     * destroy resets it to false after using it.
     */
    private boolean keepAlive;
    private BaseMIDPActivity rootActivity;
    private String[] mExecCommand;

    /**
     * Becomes true only when startFramework returns 0. It keeps startMidlet from starting a second
     * time when the surface is recreated, and surfaceChanged does nothing while it is false.
     */
    private boolean started;
    /**
     * Delivery state of the last text or binary send, set through setSmsConfirm.
     * wmaWaitingResponse type 1 polls it and clears it once it reads a final result.
     */
    private SmsEngine.SmsConfirm smsConfirm;
    private J2METone mTone;
    private JAMAudioPlayer mp;

    @Override
    public Hashtable<Integer, MediaType.MediaBase> getMediaTables() {
        // Returns the live table, not a copy; putting entries into it is what lets the
        // media_record methods and recordSetLocation find a player id.
        return this.mMediaTable;
    }
    
    @Override
    public final void initFramework(BaseMIDPActivity activity, int frameworkID) {
        // For a non-null activity, this caches its video, camera, microphone, tone and audio
        // players and its SMS engine; every media and WMA wrapper below uses these cached fields.
        // It also resets started, so a later startMidlet can start again. With a null activity
        // only rootActivity is set and the other fields keep their values. The method is final, so
        // subclasses can't change this setup.
        rootActivity = activity;
        if (rootActivity != null){
            jvp = rootActivity.getVideoPlay();
            jcp = rootActivity.getCameraPlay();
            jmp = rootActivity.getMicphonePlay();
            started = false;
            mFrameworkID = frameworkID;
            mTone = rootActivity.getTonePlayer();
            mp = rootActivity.getAudioPlayer();
            sms = rootActivity.getSmsEngine();
        }
    }

    @Override
    public void startMidlet() { // Called by surfaceCreated()
        // Starts the runtime at most once. It needs setStartupString to have supplied arguments,
        // and the container size set, which surfaceCreated does just before calling here.
        // startFramework gets width, height, argument count and array, then divH and divW. A
        // result of 0 marks the framework started. Any other result goes to pop(30, 0, 0), which
        // runs the exit path, and started stays false.
        Logger.setDebugLog("AbstractFramework", "startMidlet() started=" + started);
        if (!started && mExecCommand != null) {
            int result = startFramework(rootActivity.getContainnerWidth(), rootActivity.getContainnerHeight(),
                    mExecCommand.length, mExecCommand, rootActivity.getDivH(), rootActivity.getDivW());
            if (result != 0) {
                pop(30, 0, 0);
            } else {
                started = true;
            }
        }
    }

    @Override
    public void setStartupString(String[] execString) {
        // Must run before the surface appears, because with a null array startMidlet does nothing.
        // The array is kept by reference, so changes the caller makes to it before the start are
        // seen by startFramework.
        mExecCommand = execString;
    }

    // MIDP cb for timer registry
    private int alarmRegist(int timerID, String midletClassName, String storageName, int handle, long timer) {
        // The alarm time is absolute wall-clock time: timer is a delay in milliseconds added to
        // now. For example, timer 60000 at time T fires at T + 60000. RTC_WAKEUP lets the alarm
        // wake the device, and FLAG_ONE_SHOT lets the PendingIntent be used only once. The method
        // returns timerID unchanged whether or not that id was already registered.
        long lanuchTime = System.currentTimeMillis() + timer;
        Logger.setDebugLog("AbstractFramework", "Call alarmRegist(),TimeID:", Integer.toString(handle), ",MIDlet:", midletClassName, ",StorageName:", storageName, ",Timer:", Long.toString(lanuchTime));

        // Create bundle
        Bundle bundle = new Bundle();
        // These extras travel with the intent and reach the JAM activity when the alarm fires.
        // They carry the suite name, the MIDlet class, its storage name and the container name
        // taken from the activity.
        bundle.putInt("timeID", handle);
        bundle.putString("suiteName", rootActivity.getMIDletSuiteName());
        bundle.putString("midlet", midletClassName);
        bundle.putString("storageName", storageName);
        bundle.putInt("handle", timerID);
        bundle.putString("pushRegistry", "alarm");
        bundle.putString("startAgent", rootActivity.getContainerName());
        bundle.putInt("run", 5);

        // Set PendingIntent
        Intent intent = new Intent(rootActivity, JAM.class);
        // The action and the JAM target class are part of what PendingIntent matching compares,
        // together with the request code. This keeps these alarm intents apart from other intents
        // aimed at JAM.
        intent.setAction("J2MEPushAlarm");
        intent.putExtras(bundle);

        // The timer's id is the request code: PendingIntent matching ignores extras, so each
        // timer needs its own code to keep an alarm of its own.
        PendingIntent pIntent = PendingIntent.getActivity(rootActivity, timerID, intent,
                PendingIntent.FLAG_ONE_SHOT);
        // Set AlarmManager and register
        rootActivity.getAlarmManager().set(AlarmManager.RTC_WAKEUP, lanuchTime, pIntent);
        // Keyed by timerID so alarmUnregist can cancel the same PendingIntent later. A second
        // registration with the same timerID gets the same PendingIntent, whose alarm it replaces.
        mAlarmTable.put(timerID, pIntent);

        return timerID;
    }

    private void alarmUnregist(int timerID) {
        // Cancels through the PendingIntent stored by alarmRegist, since AlarmManager cancels by
        // matching intent. An id that was never registered, or was already removed, is ignored.
        // The entry is removed after the cancel, so a later alarmRegist with the same id starts
        // fresh.
        Logger.setDebugLog("AbstractFramework", "Call alarmUnregist()");
        if (mAlarmTable.containsKey(timerID)) {
            PendingIntent pIntent = mAlarmTable.get(timerID);
            rootActivity.getAlarmManager().cancel(pIntent);
            mAlarmTable.remove(timerID);
        }
    }

    private void setPushEnable(boolean isEnable) {
        // Sends the flag as an implicit broadcast with action J2MEPushEnable. Any receiver
        // registered for that action gets pushEnable as a boolean extra.
        Logger.setDebugLog("AbstractFramework", "Call setPushEnable()");
        Bundle bundle = new Bundle();
        bundle.putBoolean("pushEnable", isEnable);
        Intent intent = new Intent();
        intent.setAction("J2MEPushEnable");
        intent.putExtras(bundle);
        rootActivity.sendBroadcast(intent);
    }

    public boolean isPushEnable() {
        return mIsPushEnable;
    }

    public void removeAlarm(int timeID) {
        // Forgets the PendingIntent for timeID without telling AlarmManager, so a pending alarm
        // stays scheduled. After this, alarmUnregist finds no entry and cannot cancel that alarm;
        // an unknown id is ignored.
        mAlarmTable.remove(timeID);
    }

    // WMA methods
    private void wmaInitialize() {
        // Each wma method forwards to the SmsEngine taken from the activity in initFramework, so
        // all of them need initFramework to have run with a non-null activity.
        sms.initialize();
    }

    private void wmaFinalize() {
        sms.finalize();
    }

    private int wmaRegister(int connHandle, int port, String storageName, int port2) {
        return sms.register(connHandle, port, storageName, port2);
    }

    private int wmaUnregister(int connHandle, int port) {
        return sms.unregister(connHandle, port);
    }

    private int wmaTextSegments(String addr, int textLen, int encoding) {
        // Only addr reaches the engine; textLen and encoding are accepted but not passed on, so
        // the count is whatever SmsEngine derives from the address.
        return sms.textSegments(addr);
    }

    private int wmaBinarySegments(byte[] buffer, int port, int destPort) {
        // Likewise only buffer is forwarded; port and destPort are not used here.
        return sms.binarySegments(buffer);
    }

    private int wmaSendTextMessage(String addr, String buffer, int port, int connHandle) {
        // Passes the framework id, the activity and this framework along. setSmsConfirm on this
        // object is where a delivery result must be stored for wmaWaitingResponse type 1 to see
        // it.
        return sms.sendTextMessage(mFrameworkID, rootActivity, this, addr, buffer, port, connHandle);
    }

    private int wmaSendBinaryMessage(String addr, byte[] buffer, int port, int connHandle) {
        return sms.sendBinaryMessage(mFrameworkID, rootActivity, this, addr, buffer, port, connHandle);
    }

    public int wmaCheckMessage(int destPort) {
        return sms.checkMessage(destPort);
    }

    public String wmaGetAddress(int port) {
        return sms.getAddress(port);
    }

    public long wmaGetTimestamp(int destPort) {
        return sms.getTimestamp(destPort);
    }

    private String wmaReceiveTextMessage(int handle, int port) {
        return sms.receiveTextMessage(handle, port);
    }

    private byte[] wmaReceiveBinaryMessage(int handle, int port) {
        return sms.receiveBinaryMessage(handle, port);
    }

    // Impl of WMA
    private int wmaWaitingResponse(int waitType, int connHandle) {
        // Answers a polled wait for one wait type. ret starts at -1, and each branch keeps it
        // unless its condition is met. Type 2 returns the engine's checkMessage result for
        // connHandle. Types 4 and 5 look up the push registry, and type 1 reads smsConfirm. Any
        // other type is logged and handed to sms.waitingResponse.
        int ret = -1;
        switch (waitType) {
            case 2: 
                Logger.setDebugLog(TAG, "In wmaWaitResponse() and SMS_WAIT_IMCOME section.");
                ret = sms.checkMessage(connHandle);
                break;
            case 4:

                Logger.setDebugLog(TAG, "In wmaWaitResponse() and SMS_WAIT_REGISTER section.");
                {
                    String portString = "sms://:" + connHandle;
                    if ((JAM.getInstance() != null)
                            && (JAM.getInstance().getPushRegistry() != null)) {
                        PushRegistry.RegistryMIDletEntry registEntry = JAM.getInstance().getPushRegistry().getIntentMIDletInfo(
                                portString);

                        if (registEntry != null) {
                            ret = 0;
                        }
                    }
                }
                break;
            case 5:

                // Type 5 is the mirror test: it answers 0 when no entry remains for the port and
                // -1 while one is still there. It also answers -1 when JAM or its registry is
                // absent, because the lookup is then skipped.
                String portString = "sms://:" + connHandle;
                if ((JAM.getInstance() != null)
                        && (JAM.getInstance().getPushRegistry() != null)) {
                    PushRegistry.RegistryMIDletEntry registEntry = JAM.getInstance().getPushRegistry().getIntentMIDletInfo(
                            portString);

                    if (registEntry == null) {
                        ret = 0;
                    }
                }
                break;
            case 1:
                Logger.setDebugLog(TAG, "In wmaWaitResponse() and SMS_WAIT_SEND section.");
                // Type 1 answers -1 when no send result is stored, and -2 while a stored send is
                // not complete. A completed send answers 0 when its statusCode is
                // Activity.RESULT_OK and -1 for any other status. A final answer clears
                // smsConfirm, so later polls return -1 until a new result is set.
                if (smsConfirm != null) {
                    if (smsConfirm.isCompleteSend) {
                        if (smsConfirm.statusCode == Activity.RESULT_OK) {
                            ret = 0;
                            Logger.setDebugLog(TAG, "Sms send [OK] message has been received by VM");                            
                            smsConfirm = null;
                        } else {
                            ret = -1;
                            Logger.setDebugLog(TAG, "Sms send [ERROR] message has been received by VM");                                                        
                            smsConfirm = null;
                        }

                    } else {
                        ret = -2;
                    }
                }
                break;
            default:
                Logger.setErrorLog(TAG, "Recv a unknown wait message");
                ret = sms.waitingResponse(waitType, connHandle);
                break;
        }
        return ret;
    }

    // Impl of MMA
    private void media_audio_play_tone(int note, int duration, int volume) {
        // Needs a tone player from initFramework; without one the request is only logged and
        // nothing plays.
        if (mTone == null) {
            Logger.setErrorLog(TAG, "media_audio_play_tone, TonePlayer not found");
        } else {
            Logger.setErrorLog(TAG, "media_audio_play_tone, playTone");
            mTone.playTone(note, duration, volume);
        }
    }

    private boolean media_audio_open(int mma_type, int java_player, byte[] musicSource, String filename) {
        // The audio wrappers below share one pattern. With no audio player from initFramework they
        // log and return a neutral value: false, 0 or null. Otherwise they return the
        // JAMAudioPlayer result unchanged.
        boolean retVal = false;
        if (mp == null) {
            Logger.setErrorLog(TAG, "media_audio_open, Player not found");
            retVal = false;
        } else {
            Logger.setDebugLog(TAG, "media_audio_open, jni callback success");
            retVal = mp.mediaAudioOpen(mma_type, java_player, musicSource, filename);
        }

        return retVal;
    }

    private boolean media_audio_play(int mma_type, int java_player, int loop) {
        boolean retVal = false;

        if (mp == null) {
            Logger.setErrorLog(TAG, "media_audio_play, Player not found");
            retVal = false;
        } else {
            Logger.setDebugLog(TAG, "media_audio_play, audio play times: " + loop);
            // Passes this framework to the player, which gives it access to IFramework methods
            // such as triggerAudioPlayerComplete; that method forwards to the subclass's
            // nativetriggerAudioPlayerComplete.
            retVal = mp.mediaAudioPlay(mma_type, java_player, loop, this);
        }

        return retVal;
    }

    private boolean media_audio_pause(int mma_type, int java_player) {
        boolean retVal = false;

        if (mp == null) {
            Logger.setErrorLog(TAG, "media_audio_pause, Player not found");
            retVal = false;
        } else {
            Logger.setDebugLog(TAG, "media_audio_pause, jni callback success");
            retVal = mp.mediaAudioPause(mma_type, java_player);
        }

        return retVal;
    }

    private boolean media_audio_close(int mma_type, int java_player) {
        boolean retVal = false;
        if (mp == null) {
            Logger.setErrorLog(TAG, "media_audio_close, Player not found");
            retVal = false;
        } else {
            Logger.setDebugLog(TAG, "media_audio_close, jni callback success");
            retVal = mp.mediaAudioClose(mma_type, java_player);
        }

        return retVal;
    }

    private int media_audio_get_duration_info(int mma_type, byte[] musicSource, String filename) {
        // Takes no player id, only the source bytes or file name, and returns 0 when there is no
        // player.
        int retVal = 0;
        if (mp == null) {
            Logger.setErrorLog(TAG, "media_audio_get_duration_info, Player not found");
            retVal = 0;
        } else {
            Logger.setDebugLog(TAG, "media_audio_get_duration_info, jni callback success,filename = " + filename);
            retVal = mp.getMediaDuration(mma_type, musicSource, filename);
        }

        return retVal;
    }

    private int media_audio_set_media_time(int mma_type, int java_player, int now) {
        // now is passed straight to the player. The result is whatever setMediaCurrentPosition
        // reports, or 0 when there is no player.
        int retVal = 0;

        if (mp == null) {
            Logger.setErrorLog(TAG, "media_audio_set_media_time, Player not found");
            retVal = 0;
        } else {
            Logger.setDebugLog(TAG, "media_audio_set_media_time, jni callback success");
            retVal = mp.setMediaCurrentPosition(mma_type, java_player, now);
        }

        return retVal;
    }

    private int media_audio_get_media_time(int mma_type, int java_player) {
        int retVal = 0;

        if (mp == null) {
            Logger.setErrorLog(TAG, "media_audio_get_media_time, Player not found");
            retVal = 0;
        } else {
            Logger.setDebugLog(TAG, "media_audio_get_media_time, jni callback success");
            retVal = mp.getMediaCurrentPosition(mma_type, java_player);
        }

        return retVal;
    }

    private int media_audio_set_volume(int mma_type, int java_player, int level) {
        int retVal = 0;

        if (mp == null) {
            Logger.setErrorLog(TAG, "media_audio_set_volume, Player not found");
            retVal = 0;
        } else {
            Logger.setDebugLog(TAG, "media_audio_set_volume, jni callback success");
            retVal = mp.setMediaAudioVolumne(mma_type, java_player, level);
        }

        return retVal;
    }

    private void media_initialize() {
        // Initialize and finalize do nothing at all without a player, and unlike the other audio
        // calls they log only when the call is made.
        if (mp != null) {
            mp.triggerMediaInitialize();
            Logger.setDebugLog(TAG, "media_initialize, jni callback success");
        }
    }

    private void media_finalize() {
        if (mp != null) {
            mp.triggerMediaFinalize();
            Logger.setDebugLog(TAG, "media_finalize, jni callback success");
        }
    }

    private byte[] media_audio_get_audio_info(int mma_type, byte[] musicSource, String filename) {
        // Returns the player's byte array as it comes, or null without a player, so callers must
        // accept null.
        byte[] retVal = null;

        if (mp == null) {
            Logger.setErrorLog(TAG, "media_audio_get_audio_info, Player not found");
            retVal = null;
        } else {
            Logger.setDebugLog(TAG, "media_audio_get_audio_info, jni callback success,filename = " + filename);
            retVal = mp.getAudioInfo(mma_type, musicSource, filename);
        }
        return retVal;
    }

    private void pop(int act, int p1, int p2) {
        // Handles runtime events: only 28, 30 and 1048612 do anything, and every other act is
        // ignored. Case 28 sets keepAlive and finishes the activity, then continues into the exit
        // code shared with 30 and 1048612, where keepAlive ends up false again. p1 and p2 are only
        // logged.
        Logger.setDebugLog(TAG, "pop type=" + act + ", v1=" + p1 + ", v2=" + p2);
        switch (act) {
            case 28:
                Logger.setDebugLog(TAG, "Recv EVENT_APP_PAUSE");
                keepAlive = true;
                rootActivity.finish();
                // falls through to the exit handling
            case 1048612:
            case 30:

                Logger.setDebugLog(TAG, "Recv EVENT_APP_EXIT");

                // Exit order: keepAlive is cleared, then this framework id is dropped through
                // destoryOneJAM, and then JAM, if it exists, gets onAgentBack with the same id.
                keepAlive = false;
                
                BaseMIDPActivity.destoryOneJAM(mFrameworkID);

                JAM manageActivity = JAM.getInstance();
                if (manageActivity != null) {
                    manageActivity.onAgentBack(mFrameworkID);
                }

                // rootActivity is null only when initFramework got a null activity. In that case
                // no thread is started, no screen is opened and no JAM is finished.
                if (rootActivity == null) {
                    Logger.setDebugLog(TAG, "Offline Exit event occured.");
                } else {
                    // The thread polls isUsable every 100 ms for at most 100 rounds, about 10
                    // seconds. It then calls sendRequestAndBack whether or not isUsable became
                    // true, and an interrupt only cuts one sleep short. Running it on its own
                    // thread keeps pop from blocking its caller for that time.
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            // Wait for the base system to go down.
                            for (int i = 0; i < 100; i++) {
                                try {
                                    Thread.sleep(100);
                                } catch (InterruptedException e) {
                                }
                                if (isUsable()) {
                                    Logger.setDebugLog(TAG, "Base system has been down");
                                    break;
                                }
                            }

                            Logger.setDebugLog(TAG, "EVENT_APP_EXIT Runnable 2 rootActivity=" + rootActivity);

                            rootActivity.sendRequestAndBack();
                        }
                    }).start();

                    // The show type is read from the application resources.
                    String isJamMode = rootActivity.getResources().getString(R.string.show_type);

                    // Two string resources choose what follows exit. recommend_open equal to
                    // "true" starts RecommendView; otherwise show_type "1" starts JAM. Separately,
                    // show_type "0" finishes the existing JAM instance, even after RecommendView
                    // was started. Any other show_type starts nothing and finishes nothing.
                    if (rootActivity.getResources().getString(R.string.recommend_open).equals("true")) {
                        Intent rvIntent = new Intent();
                        rvIntent.setClass(rootActivity, RecommendView.class);
                        rootActivity.startActivity(rvIntent);
                    } else {
                        if (isJamMode.equals("1")) {
                            Intent manageIntent = new Intent();
                            manageIntent.setClass(rootActivity, JAM.class);
                            rootActivity.startActivity(manageIntent);
                        }
                    }
                    if (isJamMode.equals("0") && manageActivity != null) {
                        manageActivity.finish();
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void triggerAudioPlayerComplete(int mma_type, int java_player, int a) {
        // Hands an audio completion to the subclass unchanged, with the same type, player and
        // value.
        nativetriggerAudioPlayerComplete(mma_type, java_player, a);
    }

    @Override
    public void triggerRecordStopped(int mma_type, int java_player) {
        nativetriggerRecordStopped(mma_type, java_player);
    }

    @Override
    public void destroy() {
        // Calls closeFramework only when keepAlive is set, and always passes true. It then clears
        // the flag, so a second destroy does nothing; with keepAlive false nothing is closed here.
        Logger.setDebugLog(TAG, "destroy() keepAlive=" + keepAlive);
        if (keepAlive) {
            closeFramework(keepAlive);
            keepAlive = false;
        }
    }

    @Override
    public Canvas lockCanvas() {
        // Returns null when there is no current surface, which is the case before surfaceCreated
        // and after surfaceDestroyed, so drawing code must check for null. A non-null canvas must
        // go back through unlockCanvas.
        tempHolder = holder;

        if (tempHolder == null) {
            Logger.setDebugLog(TAG, "lockCanvas return null");
            return null;
        }
        return tempHolder.lockCanvas();
    }

    @Override
    public void unlockCanvas(Canvas canvas) {
        // Posts the canvas to the current holder; if the surface has gone in the meantime, no call
        // is made and the canvas is dropped.
        tempHolder = holder;
        if (tempHolder != null)
            tempHolder.unlockCanvasAndPost(canvas);
    }

    @Override
    public void surfaceChanged(SurfaceHolder sh, int format, int width, int height) {
        // Ignored until the runtime has started. After that, a size that differs from the stored
        // container size is saved and sent as event 14 with the new width and height. For example,
        // a stored 240x320 and a change to 320x240 store 320x240 and call post(14, 320, 240). A
        // change with the same size posts nothing.
        if (started) {
            int curWidth = rootActivity.getContainnerWidth();
            int curHeight = rootActivity.getContainnerHeight();
            Logger.setDebugLog(TAG, "surfaceChanged 1 sh=" + sh + ", holder=" + holder);
            Logger.setDebugLog(TAG, "surfaceChanged 1 originalWidth=" + curWidth + ", originalHeight=" + curHeight + ", width=" + width + ", height=" + height);
            if ((curWidth != width) || (curHeight != height)) {
                Logger.setDebugLog(TAG, "surfaceChanged 2");
                rootActivity.setContainnerWidth(width);
                rootActivity.setContainnerHeight(height);
                // Notify the VM of the new window size
                post(14, width, height);
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder sh) {
        // The holder and the container size must be set before startMidlet, because startFramework
        // reads the size from the activity. When the surface is recreated after the start, the
        // size is stored again but startMidlet does nothing, since started is already true.
        Logger.setDebugLog(TAG, "surfaceCreated sh=" + sh + ", holder=" + holder + ", focus=" + rootActivity.hasWindowFocus());

        holder = sh; // Surface Holder
        Rect rect = holder.getSurfaceFrame(); // Retrieve current surface size
        rootActivity.setContainnerWidth(rect.width());
        rootActivity.setContainnerHeight(rect.height());

        startMidlet();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder sh) {
        // Clears holder only for the surface currently held, so a late destroy of an older surface
        // can't clear a newer one. sh must be non-null, since equals is called on it.
        Logger.setDebugLog(TAG, "surfaceDestroyed sh=" + sh + ", holder=" + holder);

        if (sh.equals(holder)) {
            holder = null;
            Logger.setDebugLog(TAG, "surface\ted true == sh.equals(holder) holder set to null");
        }
    }

    @Override
    public void setKeepAlive(boolean flag) {
        keepAlive = flag;
    }

    public boolean isKeepAlive() {
        return keepAlive;
    }

    @Override
    public void post(int msg, float v1, float v2) { // Event => MIDlet process
        // Both overloads forward to the subclass's abstract postFloat or postInteger. Java picks
        // the overload from the argument types, so post(14, width, height) with ints goes to
        // postInteger.
        postFloat(msg, v1, v2);
    }

    @Override
    public void post(int msg, int v1, int v2) { // Event => MIDlet process
        postInteger(msg, v1, v2);
    }

    private void launchMMIEditor(String MaintitleStr, int max_size, int editor_type) {
        // Passes this framework to the activity's editor; its editorFinish closes the editor and
        // hands the result to notifyMMIEditorDone.
        rootActivity.createMMIEditor(MaintitleStr, max_size, editor_type, this);
    }

    @Override
    public void editorFinish(int strLen, int keyCode, String strDone) {
        // Closes the editor on the activity before passing length, key code and text to the
        // subclass, so the result goes on only after the editor is done.
        rootActivity.editorDone();
        notifyMMIEditorDone(strLen, keyCode, strDone);
    }

    // implement for framework
    public abstract void postNone(int msg);

    public abstract void postDouble(int msg, double a, double b); // Posting event from Java client to MIDlet part

    protected abstract void postFloat(int msg, float a, float b); // Posting event from Java client to MIDlet part

    protected abstract void postInteger(int msg, int a, int b); // Posting event from Java client to MIDlet part

    /**
     * startMidlet treats 0 as success and any other value as failure, which runs the exit path.
     */
    protected abstract int startFramework(int containnerWidth, int containnerHeight, int argc, String[] args, int divH, int divW);

    /**
     * Called from destroy, always with true.
     */
    protected abstract void closeFramework(boolean arg0);

    protected abstract void nativetriggerAudioPlayerComplete(int mma_type, int java_player, int a);

    protected abstract void nativetriggerRecordStopped(int mma_type, int java_player);

    @Override
    public abstract void notifyErrBoxDone();

    public abstract void notifyMMIEditorDone(int strLen, int keyCode, String strDone);

    /**
     * Polled by the exit thread in pop; returning true ends its wait early.
     */
    public abstract boolean isUsable();

    protected abstract void closeCanvas();

    @Override
    public void launchWindowResizeEvt() {
    }

    @Override
    public void setMMIText(String text) {
        mmiEditorText = text;
    }

    /**
     * Package-private, unlike setMMIText; it returns null until setMMIText has run.
     */
    String getMMIText() {
        return mmiEditorText;
    }

    public String getMsg(String errCodeStr) {
        return MsgHelper.getMsg(errCodeStr);
    }


    @Override
    public void setSmsConfirm(SmsEngine.SmsConfirm confirm) {
        smsConfirm = confirm;
    }

    @Override
    public SmsEngine.SmsConfirm getSmsConfirm() {
        return smsConfirm;
    }

    private void displayErrDialog(int errCode) {
        // Builds the message from errCode: 6000, 6001 and 6999 get fixed texts, and any other code
        // shows an empty message. The dialog is shown through runOnUiThread so it works from any
        // thread. Only a click on OK dismisses it and calls notifyErrBoxDone.
        final MessageDialog dia = new MessageDialog(rootActivity);
        String tmpMsg = "";
        switch (errCode) {
            case 6000:
                tmpMsg = "VM Aborting Due To Out Of Memory ERROR";
                break;
            case 6001:
                tmpMsg = "VM Aborting Due To Class Not Found ERROR";
                break;
            case 6999:
                tmpMsg = "VM Aborting Due To Undeifned ERROR";
                break;
            default:
                break;
        }

        // msg and framework are copied into final locals because the anonymous classes below can
        // capture only final or effectively final variables, and this inside them would mean the
        // Runnable or the listener.
        final String msg = tmpMsg;
        final IFramework framework = this;

        rootActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Pop Up Err Message box
                dia.displayErrorDialog(rootActivity, "VM ERROR", msg, "OK",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int arg1) {
                                dialog.dismiss();
                                framework.notifyErrBoxDone();
                            }
                        });
            }
        });

    }

    // VM call this func for vibrate
    private int vibrate(long duration) {
        // Returns 1 when the request reached the vibrator and 0 on any exception. If
        // getSystemService returns null, the resulting NullPointerException lands in the same
        // catch and also gives 0.
        int ret = 1;
        Logger.setDebugLog(TAG, "vibrate " + duration);
        try {
            Vibrator myVibrator = (Vibrator) rootActivity.getSystemService(Context.VIBRATOR_SERVICE);
            myVibrator.vibrate(duration);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.setDebugLog(TAG, "exception ");
            ret = 0;
        }
        return ret;
    }

    // VM call this func for control backlight
    private int backLight(int type) {
        // Type 0 sets the window brightness to 0.1 on the 0 to 1 scale of screenBrightness. Any
        // other type uses the activity's default brightness. If reading that default throws, 0 is
        // returned and the window is left as it was.
        int ret = 0;
        Logger.setDebugLog(TAG, "backLight " + type);
        // type = 0 -> Backlight off (dimmed)
        // otherwise -> Backlight on
        float tmp_brightness;
        if (type==0) {
            tmp_brightness = 0.1f;
        } else {
            try {
                tmp_brightness = rootActivity.getDefaultBrightness();
            } catch (Exception e) {
                e.printStackTrace();
                Logger.setDebugLog(TAG, "backLight ");
                return ret;
            }
        }

        try {
            final float brightness = tmp_brightness;
            // The window change runs later on the UI thread, so the 1 returned here means it was
            // queued, not applied. Both branches add FLAG_KEEP_SCREEN_ON, and nothing in this
            // class clears it.
            rootActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    rootActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

                    WindowManager.LayoutParams lp = rootActivity.getWindow().getAttributes();
                    lp.screenBrightness = brightness; // Set backlight
                    rootActivity.getWindow().setAttributes(lp);
                }
            });
            ret = 1;
        } catch (Exception e) {
            e.printStackTrace();
            Logger.setDebugLog(TAG, "backLight ");
            ret = 0;
        }
        return ret;
    }

    // Video play architect functions
    private boolean media_video_create(int type, int player, byte[] source,
            String URI, int x, int y, int w, int h) {
        // The video wrappers below share one pattern. Without a video player from initFramework
        // they log and return false, -1 or null, and close only logs. Otherwise the JAMVideoPlayer
        // result passes through unchanged. Here x, y, w and h place the video view and are also
        // logged.
        boolean retVal = false;

        Logger.setDebugLog(TAG, "media_video_create is called");
        if (jvp == null) {
            retVal = false;
            Logger.setErrorLog(TAG, "VideoPlayer is null");
        } else {
            Logger.setDebugLog(TAG, "video display view position x=" + x
                    + " position y=" + y + " width=" + w + " height=" + h);
            retVal = jvp.media_video_create(type, player, source, URI, x, y,
                    w, h);
        }
        return retVal;
    }

    private void media_video_close(int type, int player) {
        Logger.setDebugLog(TAG, "media_video_close is called");

        if (jvp == null) {
            Logger.setErrorLog(TAG, "VideoPlayer is null");
        } else {
            Logger.setDebugLog(TAG, "Pass close video command to jvp");
            jvp.media_video_close(type, player);
        }
    }

    private boolean media_video_play(int type, int player) {
        boolean retVal = false;

        Logger.setDebugLog(TAG, "media_video_play is called");

        if (jvp == null) {
            Logger.setErrorLog(TAG, "VideoPlayer is null");
        } else {
            Logger.setDebugLog(TAG, "start video play..........");
            retVal = jvp.media_video_play(type, player);
        }
        return retVal;
    }

    private boolean media_video_resume(int type, int player) {
        boolean retVal = false;

        Logger.setDebugLog(TAG, "media_video_resume is called");

        if (jvp == null) {
            Logger.setErrorLog(TAG, "VideoPlayer is null");
        } else {
            Logger.setDebugLog(TAG, "Pass resume video command to jvp.");
            retVal = jvp.media_video_resume(type, player);
        }
        return retVal;
    }

    private boolean media_video_pause(int type, int player) {
        boolean retVal = false;

        Logger.setDebugLog(TAG, "media_video_pause is called");

        if (jvp == null) {
            Logger.setErrorLog(TAG, "VideoPlayer is null");
        } else {
            Logger.setDebugLog(TAG, "Pass pause video command to jvp.");
            retVal = jvp.media_video_pause(type, player);
        }
        return retVal;
    }

    private boolean media_video_stop(int type, int player) {
        boolean retVal = false;

        Logger.setDebugLog(TAG, "media_video_stop is called");

        if (jvp == null) {
            Logger.setErrorLog(TAG, "VideoPlayer is null");
        } else {
            Logger.setDebugLog(TAG, "Pass stop video command to jvp.");
            retVal = jvp.media_video_stop(type, player);
        }
        return retVal;
    }

    private int media_video_set_displaysize(int type, int player, int x, int y,
            int w, int h) {
        // -1 is returned when there is no video player, so callers can't tell it apart from a -1
        // returned by the player itself; the same holds for the int wrappers that follow.
        int retVal = -1;

        Logger.setDebugLog(TAG, "media_video_set_displaysize is called");

        if (jvp == null) {
            Logger.setErrorLog(TAG, "VideoPlayer is null");
        } else {
            Logger.setDebugLog(TAG, "Pass resize video command to jvp.");
            retVal = jvp.media_video_set_displaysize(type, player, x, y, w, h);
        }
        return retVal;
    }

    private int media_video_get_duration(int type, int player) {
        int retVal = -1;

        Logger.setDebugLog(TAG, "media_video_get_duration is called");

        if (jvp == null) {
            Logger.setErrorLog(TAG, "VideoPlayer is null");
        } else {
            Logger.setDebugLog(TAG, "Pass get duration of video command to jvp.");
            retVal = jvp.media_video_get_duration(type, player);
        }
        return retVal;
    }

    private int media_video_set_media_time(int type, int player, int now) {
        int retVal = -1;

        Logger.setDebugLog(TAG, "media_video_set_media_time is called");

        if (jvp == null) {
            Logger.setErrorLog(TAG, "VideoPlayer is null");
        } else {
            Logger.setDebugLog(TAG, "Pass set time of video command to jvp.");
            retVal = jvp.media_video_set_media_time(type, player, now);
        }
        return retVal;
    }

    private int media_video_get_media_time(int type, int player) {
        int retVal = -1;

        Logger.setDebugLog(TAG, "media_video_get_media_time is called");

        if (jvp == null) {
            Logger.setErrorLog(TAG, "VideoPlayer is null");
        } else {
            Logger.setDebugLog(TAG, "Pass get current time of video command to jvp.");
            retVal = jvp.media_video_get_media_time(type, player);
        }
        return retVal;
    }

    private int media_video_set_volume(int type, int player, int volumne) {
        int retVal = -1;

        Logger.setDebugLog(TAG, "media_video_set_volume is called");

        if (jvp == null) {
            Logger.setErrorLog(TAG, "VideoPlayer is null");
        } else {
            Logger.setDebugLog(TAG, "Pass set volume of video command to jvp.");
            retVal = jvp.media_video_set_volume(type, player, volumne);
        }

        return retVal;
    }

    private int media_video_show_media(int type, int player, int x, int y,
            int w, int h) {
        int retVal = -1;

        Logger.setDebugLog(TAG, "media_video_show_media is called");

        if (jvp == null) {
            Logger.setErrorLog(TAG, "VideoPlayer is null");
        } else {
            Logger.setDebugLog(TAG, "Pass show displayview command to jvp.");
            retVal = jvp.media_video_show_media(type, player, x, y, w, h);
        }
        return retVal;
    }

    private int media_video_hide_media(int type, int player) {
        int retVal = -1;

        Logger.setDebugLog(TAG, "media_video_hide_media is called");

        if (jvp == null) {
            Logger.setErrorLog(TAG, "VideoPlayer is null");
        } else {
            Logger.setDebugLog(TAG, "Pass hide displayview command to jvp.");
            retVal = jvp.media_video_hide_media(type, player);
        }
        return retVal;
    }

    private int media_video_get_width(int type, int player) {
        int retVal = -1;

        Logger.setDebugLog(TAG, "media_video_get_width is called");

        if (jvp == null) {
            Logger.setErrorLog(TAG, "VideoPlayer is null");
        } else {
            Logger.setDebugLog(TAG, "Pass get width of video command to jvp.");
            retVal = jvp.media_video_get_width(type, player);
        }
        return retVal;
    }

    private int media_video_get_height(int type, int player) {
        int retVal = -1;

        Logger.setDebugLog(TAG, "media_video_get_height is called");

        if (jvp == null) {
            Logger.setErrorLog(TAG, "VideoPlayer is null");
        } else {
            Logger.setDebugLog(TAG, "Pass get height of video command to jvp.");
            retVal = jvp.media_video_get_height(type, player);
        }
        return retVal;
    }

    private byte[] media_video_get_info(int type, int player, byte[] videoSource, String URI, int length) {
        // length is passed through together with the source and URI, and the result is null
        // without a player.
        byte[] retVal = null;

        Logger.setDebugLog(TAG, "media_video_get_info is called");

        if (jvp == null) {
            Logger.setErrorLog(TAG, "VideoPlayer is null");
        } else {
            Logger.setDebugLog(TAG, "Pass get information of video command to jvp.");
            retVal = jvp.media_video_get_info(type, player, videoSource, URI,
                    length);
        }
        return retVal;
    }

    // JAMCameraPlayer
    private boolean media_camera_create(int mma_type, int java_player, int x, int y, int w, int h) {
        // Camera calls forward their arguments unchanged to jcp, the camera player cached in
        // initFramework, and return its result as is; the type, player id and geometry also go to
        // the log.
        Logger.setDebugLog(TAG, "In media_camera_create(), mediaType:" + mma_type + ", playID:" + java_player + ", x:" + x + ", y:" + y + ", w:" + w + ", h:" + h);
        boolean retVal;
        retVal = jcp.media_camera_create(mma_type, java_player, x, y, w, h);
        return retVal;
    }

    private void media_camera_close(int mma_type, int java_player) {
        Logger.setDebugLog(TAG, "In media_camera_close(),mediaType:",  Integer.toString(mma_type));
        // Close skips the call when no camera player was cached, so it does nothing after
        // initFramework got a null activity.
        if (jcp != null) {
            jcp.media_camera_close(mma_type, java_player);
        }
    }
    
    private int media_camera_show(int mma_type, int java_player, int x, int y, int w, int h) {
        Logger.setDebugLog(TAG, "In media_camera_show(),mediaType:", Integer.toString(mma_type),
                ",playID:", Integer.toString(java_player),
                ",x:", Integer.toString(x),
                ",y:", Integer.toString(y),
                ",w:", Integer.toString(w),
                ",h:", Integer.toString(h));
        return jcp.media_camera_show_media(mma_type, java_player, x, y, w, h);
    }

    private int media_camera_hide(int mma_type, int java_player) {
        Logger.setDebugLog(TAG, "In media_camera_hide(),mediaType:", Integer.toString(mma_type),
                ",playID:", Integer.toString(java_player));
        return jcp.media_camera_hide_media(mma_type, java_player);
    }

    private boolean media_camera_play(int mma_type, int java_player) {
        Logger.setDebugLog(TAG, "In media_camera_play(),mediaType:", Integer
                .toString(mma_type), ",playID:", Integer
                .toString(java_player));
        return jcp.media_camera_play(mma_type, java_player);
    }

    private boolean media_camera_stop(int mma_type, int java_player) {
        Logger.setDebugLog(TAG, "In media_camera_stop(),mediaType:", Integer
                .toString(mma_type), ",playID:", Integer
                .toString(java_player));
        return jcp.media_camera_stop(mma_type, java_player);
    }

    private boolean media_camera_pause(int mma_type, int java_player) {
        Logger.setDebugLog(TAG, "In media_camera_pause(),mediaType:", Integer.toString(mma_type),
                ",playID:", Integer.toString(java_player));
        return jcp.media_camera_pause(mma_type, java_player);
    }

    private boolean media_camera_resume(int mma_type, int java_player) {
        Logger.setDebugLog(TAG, "In cameraResume(),mediaType:", Integer.toString(mma_type),
                ",playID:", Integer.toString(java_player));
        return jcp.media_camera_resume(mma_type, java_player);
    }

    private int media_camera_set_displaysize(int mma_type, int java_player, int x, int y, int w, int h) {
        Logger.setDebugLog(TAG, "In media_camera_set_displaysize(),mediaType:", Integer.toString(mma_type),
                ",playID:", Integer.toString(java_player),
                ",x:", Integer.toString(x),
                ",y:", Integer.toString(y),
                ",w:", Integer.toString(w),
                ",h:", Integer.toString(h));
        return jcp.media_camera_set_displaysize(mma_type, java_player, x, y, w, h);
    }

    private int media_camera_get_width(int mma_type, int java_player) {
        Logger.setDebugLog(TAG, "In media_camera_get_width(),mediaType:", Integer.toString(mma_type),
                ",playID:", Integer.toString(java_player));
        return jcp.media_camera_get_width(mma_type, java_player);
    }

    private int media_camera_get_height(int mma_type, int java_player) {
        Logger.setDebugLog(TAG, "In media_camera_get_height(),mediaType:", Integer.toString(mma_type),
                ",playID:", Integer.toString(java_player));
        return jcp.media_camera_get_height(mma_type, java_player);
    }

    private int media_camera_get_duration(int mma_type, int java_player) {
        Logger.setDebugLog(TAG, "In media_camera_get_duration(),mediaType:", Integer.toString(mma_type),
                ",playID:", Integer.toString(java_player));
        return jcp.media_camera_get_duration(mma_type, java_player);
    }

    private int media_camera_set_media_time(int mma_type, int java_player,
            int Now) {
        Logger.setDebugLog(TAG, "In media_camera_set_media_time(),mediaType:", Integer.toString(mma_type),
                ",playID:", Integer.toString(java_player),
                ",time:", Integer.toString(Now));
        return jcp.media_camera_set_media_time(mma_type, java_player, Now);
    }

    private int media_camera_get_media_time(int mma_type, int java_player) {
        Logger.setDebugLog(TAG, "In media_camera_get_media_time(),mediaType:", Integer.toString(mma_type),
                ",playID:", Integer.toString(java_player));
        return jcp.media_camera_get_media_time(mma_type, java_player);
    }

    private int media_camera_set_volume(int mma_type, int java_player, int level) {
        Logger.setDebugLog(TAG, "In media_camera_set_volume(),mediaType:", Integer.toString(mma_type),
                ",playID:", Integer.toString(java_player),
                ",volumn:", Integer.toString(level));
        return jcp.media_camera_set_volume(mma_type, java_player, level);
    }

    private String media_camera_getsnapshot(int mma_type, int java_player,
            String imageType) {
        // Returns whatever string the camera player gives for the snapshot in imageType; this
        // layer neither checks nor converts it.
        Logger.setDebugLog(TAG, "In media_camera_getsnapshot(),mediaType:", Integer.toString(mma_type),
                ",playID:", Integer.toString(java_player),
                ",imgType:", imageType);
        return jcp.media_camera_getsnapshot(mma_type, java_player, imageType);
    }

    // Android record methods
    private int media_record_start(int java_player) {
        // Record calls choose their target from the media table: an entry of type 16384 goes to
        // jcp and type 32768 to jmp. An unknown id or any other type is logged and the default is
        // returned, which is 0 in the int record methods and null in get_location. For example, an
        // entry for player 7 with type 32768 sends media_record_start(7, this) to jmp.
        int result = 0;
        Logger.setDebugLog(TAG, "In media_record_start(),playID:", Integer.toString(java_player));
        if(mMediaTable.containsKey(java_player) == false){
            Logger.setErrorLog(TAG, "In media_record_start(),it cannot found playid.");
        }else{
            MediaType.MediaBase mBase = mMediaTable.get(java_player);
            if(mBase.getType() == 16384){
                // Start is the only record call that passes this framework to the player.
                // triggerRecordStopped is the IFramework method that forwards a recording stop to
                // the subclass.
                result = jcp.media_record_start(java_player, this);
                
            }else if(mBase.getType() == 32768){
                result = jmp.media_record_start(java_player, this);
                
            }else{
                Logger.setErrorLog(TAG, "In media_record_start(),the state is not satisfied.");
            }
        }
        return result;
    }

    private int media_record_stop(int java_player) {
        int result = 0;
        Logger.setDebugLog(TAG, "In media_record_stop(),playID:", Integer.toString(java_player));

        if(mMediaTable.containsKey(java_player) == false){
            Logger.setErrorLog(TAG, "In media_record_stop(),it cannot found playid.");
        }else{
            MediaType.MediaBase mBase = mMediaTable.get(java_player);
            if(mBase.getType() == 16384){
                result = jcp.media_record_stop(java_player);
            }else if(mBase.getType() == 32768){
                result = jmp.media_record_stop(java_player);
            }else{
                Logger.setErrorLog(TAG, "In media_record_stop(),the state is not satisfied.");
            }
        }
        return result;
    }

    private int media_record_commit(int java_player) {
        int result = 0;
        Logger.setDebugLog(TAG, "In media_record_commit(),playID:", Integer.toString(java_player));
        if(mMediaTable.containsKey(java_player) == false){
            Logger.setErrorLog(TAG, "In media_record_commit(),it cannot found playid.");
        }else{
            MediaType.MediaBase mBase = mMediaTable.get(java_player);
            if(mBase.getType() == 16384){
                result = jcp.media_record_commit(java_player);
            }else if(mBase.getType() == 32768){
                result = jmp.media_record_commit(java_player);
            }else{
                Logger.setErrorLog(TAG, "In media_record_commit(),the state is not satisfied.");
            }
        }
        return result;
    }

    private int media_record_reset(int java_player) {
        int result = 0;
        Logger.setDebugLog(TAG, "In media_record_reset()");
        if(mMediaTable.containsKey(java_player) == false){
            Logger.setErrorLog(TAG, "In media_record_reset(),it cannot found playid.");
        }else{
            MediaType.MediaBase mBase = mMediaTable.get(java_player);
            if(mBase.getType() == 16384){
                result = jcp.media_record_reset(java_player);
            }else if(mBase.getType() == 32768){
                result = jmp.media_record_reset(java_player);
            }else{
                Logger.setErrorLog(TAG, "In media_record_reset(),the state is not satisfied.");
            }
        }
        return result;
    }

    private void media_record_set_location(int java_player, String locator) {
        // Returns nothing, so an unknown id or type shows up only in the log.
        Logger.setDebugLog(TAG, "In media_record_set_location().");
        if(mMediaTable.containsKey(java_player) == false){
            Logger.setErrorLog(TAG, "In media_record_set_location(),it cannot found playid.");
        }else{
            MediaType.MediaBase mBase = mMediaTable.get(java_player);
            if(mBase.getType() == 16384){
                jcp.media_record_set_location(java_player, locator);
            }else if(mBase.getType() == 32768){
                jmp.media_record_set_location(java_player, locator);
            }else{
                Logger.setErrorLog(TAG, "In media_record_set_location(),the state is not satisfied.");
            }
        }
    }

    private String media_record_get_location(int java_player) {
        String result = null;
        Logger.setDebugLog(TAG, "In media_record_get_location(),playID:", Integer.toString(java_player));
        if(mMediaTable.containsKey(java_player) == false){
            Logger.setErrorLog(TAG, "In media_record_get_location(),it cannot found playid.");
        }else{
            MediaType.MediaBase mBase = mMediaTable.get(java_player);
            if(mBase.getType() == 16384){
                result = jcp.media_record_get_location(java_player);
            }else if(mBase.getType() == 32768){
                result = jmp.media_record_get_location(java_player);
            }else{
                Logger.setErrorLog(TAG, "In media_record_get_location(),the state is not satisfied.");
            }
        }
        return result;
    }

    private int media_record_set_limit(int java_player, int size) {
        // size goes to the chosen player unchanged; 0 also comes back when no player was called.
        int result = 0;
        Logger.setDebugLog(TAG, "In media_record_set_limit(),playID:", Integer.toString(java_player), "size:", Integer.toString(size));
        if(mMediaTable.containsKey(java_player) == false){
            Logger.setErrorLog(TAG, "In media_record_set_limit(),it cannot found playid.");
        }else{
            MediaType.MediaBase mBase = mMediaTable.get(java_player);
            if(mBase.getType() == 16384){
                result = jcp.media_record_set_limit(java_player, size);
            }else if(mBase.getType() == 32768){
                result = jmp.media_record_set_limit(java_player, size);
            }else{
                Logger.setErrorLog(TAG, "In media_record_set_limit(),the state is not satisfied.");
            }
        }
        return result;
    }

    // JAMMicphonePlayer
    private boolean media_micphone_create(int mma_type, int java_player) {
        // The microphone calls pass only java_player to jmp; mma_type appears only in the log
        // line.
        Logger.setDebugLog(TAG, "In media_micphone_create(),mediaType:", Integer.toString(mma_type), ",playID:", Integer.toString(java_player));
        return jmp.media_micphone_create(java_player);
    }

    private boolean media_micphone_play(int mma_type, int java_player) {
        Logger.setDebugLog(TAG, "In media_micphone_play(),mediaType:", Integer.toString(mma_type), ",playID:", Integer.toString(java_player));
        return jmp.media_micphone_play(java_player);
    }

    private boolean media_micphone_stop(int mma_type, int java_player) {
        Logger.setDebugLog(TAG, "In media_micphone_stop(),mediaType:", Integer.toString(mma_type), ",playID:", Integer.toString(java_player));
        return jmp.media_micphone_stop(java_player);
    }

    private boolean media_micphone_pause(int mma_type, int java_player) {
        Logger.setDebugLog(TAG, "In media_micphone_pasue(),mediaType:", Integer.toString(mma_type), ",playID:", Integer.toString(java_player));
        return jmp.media_micphone_pause(java_player);
    }

    private boolean media_micphone_resume(int mma_type, int java_player) {
        Logger.setDebugLog(TAG, "In media_micphone_resume(),mediaType:", Integer.toString(mma_type), ",playID:", Integer.toString(java_player));
        return jmp.media_micphone_resume(java_player);
    }

    private void media_micphone_close(int mma_type, int java_player) {
        Logger.setDebugLog(TAG, "In media_micphone_close(),mediaType:", Integer.toString(mma_type), ",playID:", Integer.toString(java_player));
        jmp.media_micphone_close(java_player);
    }

    public int recordStart(int playID) {
        return 1;
    }
    public int recordStop(int playID) {
        return 0;
    }
    public int recordCommit(int playID) {
        return 0;
    }
    public int recordReset(int playID) {
        return 0;
    }
    public void recordSetLocation(int playID, String locator) {
        // Unlike media_record_set_location, this stores locator on the table entry itself instead
        // of calling a player. Entries of type 16384 or 32768 are cast to MediaRecordable, and an
        // entry of either type that isn't one throws ClassCastException here.
        if(mMediaTable.containsKey(playID) == false){
            Logger.setErrorLog(TAG, "In recordSetLocation(),it cannot found playid.");
        }else{
            MediaType.MediaBase mBase = mMediaTable.get(playID);
            if(mBase.getType() == 16384 || mBase.getType() == 32768){
                Logger.setDebugLog(TAG, "In recordSetLocation(),it started work.");
                MediaType.MediaRecordable mRec = (MediaType.MediaRecordable)mBase;
                mRec.setLocation(locator);
            }else{
                Logger.setErrorLog(TAG, "In recordSetLocation(),invalid media type.");
            }
        }
    }
    public int recordSetLimit(int playID, int size) {
        return 0;
    }
    public String recordGetLocation(int playID) {
        return "";
    }

    private int openBrowser(String webURL)
    {
        // Asks the user before leaving the app: the dialog is built on the UI thread, and only OK
        // starts ACTION_VIEW on the parsed URL, which the system resolves to an app that can open
        // it. The method returns 0 at once, before the user answers, so the result never reflects
        // the choice.
        Logger.setDebugLog(TAG, "openBrowser=" + webURL);
        final String urlString = webURL;
        final MessageDialog messageDialog = new MessageDialog(rootActivity);

        // One listener serves both buttons and tells them apart by whichButton; on Cancel it calls
        // close on messageDialog.
        DialogInterface.OnClickListener obtainMessage = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Dialog.Button_Positive button click
                if (DialogInterface.BUTTON_POSITIVE == whichButton) {
                    // Start activity to browser
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlString));
                    rootActivity.startActivity(intent);

                } // Dialog.Button_negative button click
                else if (DialogInterface.BUTTON_NEGATIVE == whichButton) {
                    // close the dialog
                    messageDialog.close();
                }
            }
        };

        rootActivity.runOnUiThread(new Runnable() {
            // Activity::runOnUiThread
            public void run() {
                // Build Dialog
                AlertDialog.Builder ad = new AlertDialog.Builder(rootActivity);
                AlertDialog myDialog = ad.create();
                // Set message title and detail description
                myDialog.setTitle(R.string.title_Confirm);
                // The open_browser resource is used as a format string with the URL as its
                // argument, so the address appears only where that resource has a format
                // specifier.
                String strTitle = String.format(rootActivity.getResources().getString(R.string.open_browser),
                        urlString);
                myDialog.setMessage(strTitle);
                myDialog.setButton(DialogInterface.BUTTON_POSITIVE, rootActivity.getResources().getString(R.string.btn_OK), obtainMessage);
                myDialog
                        .setButton(DialogInterface.BUTTON_NEGATIVE, rootActivity.getResources().getString(R.string.btn_Cancel), obtainMessage);
                myDialog.show(); // Display dialog
            }
        });
        return 0;
    }

    // Call phone number
    private int openPhoneDialer(String phoneNumberString) {
        // Returns -1 for a null number, and -2 when the SIM is absent, after queueing an error
        // dialog. It returns 0 when the confirm dialog is queued; like openBrowser it returns
        // before the user answers. OK starts ACTION_CALL with tel: plus the number, which places
        // the call directly and requires the CALL_PHONE permission.
        int ret = 0;
        if (phoneNumberString == null) {
            ret = -1;
        } else {
            final String phoneNumber = phoneNumberString;
            Logger.setDebugLog(TAG, "openPhoneDialer phoneNumberString=" + phoneNumberString);
            final MessageDialog messageDialog = new MessageDialog(rootActivity);
            DialogInterface.OnClickListener obtainMessage = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // Dialog.Button_Positive button click
                    if (DialogInterface.BUTTON_POSITIVE == whichButton) {
                        // Start activity to call phone
                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber));
                        rootActivity.startActivity(intent);
                    } // Dialog.Button_negative button click
                    else if (DialogInterface.BUTTON_NEGATIVE == whichButton) {
                        // close the dialog
                        messageDialog.close();
                    }
                }
            };
            // Only SIM_STATE_ABSENT counts as no SIM; every other state, including unknown or
            // locked, goes on to the confirm dialog.
            TelephonyManager tm = (TelephonyManager) rootActivity.getSystemService(Context.TELEPHONY_SERVICE);
            // Use getSimState() with no parameter
            boolean isSimExist = false;
            if (tm.getSimState() == TelephonyManager.SIM_STATE_ABSENT) {
                Logger.setDebugLog(TAG, "openPhoneDialer isSimExist=" + isSimExist);
                isSimExist = false;
            } else {
                Logger.setDebugLog(TAG, "openPhoneDialer isSimExist=true phoneNumber=" + phoneNumberString);
                isSimExist = true;
            }
            if (!isSimExist) {
                rootActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        AlertDialog.Builder ad = new AlertDialog.Builder(rootActivity);
                        AlertDialog myDialog = ad.create();
                        myDialog.setTitle(R.string.title_Error);
                        String strTitle = rootActivity.getResources().getString(R.string.sim_is_absent);
                        myDialog.setMessage(strTitle);
                        myDialog.setButton(rootActivity.getResources().getString(R.string.btn_OK),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface arg0, int arg1) {
                                        messageDialog.close();
                                    }
                                });
                        myDialog.show();
                    }
                });
                ret = -2;
            } else {
                rootActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        // Build Dialog
                        AlertDialog.Builder ad = new AlertDialog.Builder(rootActivity);
                        AlertDialog myDialog = ad.create();
                        myDialog.setTitle(R.string.title_Confirm);
                        // The number fills the open_phone_dialer format string in the same way the
                        // URL fills open_browser.
                        String strTitle = String.format(rootActivity.getResources().getString(R.string.open_phone_dialer), phoneNumberString);
                        myDialog.setMessage(strTitle);
                        myDialog.setButton(DialogInterface.BUTTON_POSITIVE, rootActivity.getResources().getString(R.string.btn_OK), obtainMessage);
                        myDialog.setButton(DialogInterface.BUTTON_NEGATIVE, rootActivity.getResources().getString(R.string.btn_Cancel), obtainMessage);
                        myDialog.show(); // Display dialog
                    }
                });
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

    private int sendMmsHeaderData(int mmsID, int priority, long delivery_time, String applicationID, String mmsconfig,
            String start_content_id, String subject, String toAddr, String ccAddr, String bccAddr) {
        return -1;
    }

    private int sendMmsPartData(int mmsID, int msg_part_no, int content_type, String mime_type, String content_id, String content_location, byte[] content_data) {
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

    private String[] receiveMmsPartHeaderData(int mmsID, int partIndex) {
        return null;
    }

    private byte[] receiveMmsPartContentData(int mmsID, int partIndex, String mimeType, String contentID, String contetLocation) {
        return null;
    }

    private String getMidletStorageName(String msName, String vendorName) {
        // Looks up the installed suite by name and vendor in suitesDetail.utf under the install
        // path, with .bak and .tmp paths beside it, and returns the suite's root. Null comes back
        // when the suite isn't listed or when connecting or parsing throws; the exceptions are
        // only printed. FileNotFoundException must be caught before IOException, because it is a
        // subclass and Java rejects an unreachable catch.
        MIDletSuiteDetail msDetail = null;
        MIDletSuite mSuite = null;
        String retStorageName = null;
        
        try {
            msDetail = MIDletSuiteDetail.connect(Config.MIDLET_Install_PATH + "suitesDetail.utf",
                    Config.MIDLET_Install_PATH + "suitesDetail.utf.bak",
                    Config.MIDLET_Install_PATH + "suitesDetail.utf.tmp");

            mSuite = msDetail.getMIDletSuite(msName, vendorName);

            if (mSuite != null) {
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

    private void addCommandsToAndroidButtons(int cmdNum, String[] btnName, String[] btnLongName, int[] btnType, int[] btnPriority) {
        // Builds cmdNum buttons from the menu_list_item layout, taking entry i from each of the
        // four arrays, so every array needs at least cmdNum entries or indexing throws. cmdNum 0
        // gives an empty array. Inflation runs on the calling thread, and only attaching the
        // buttons to the activity is posted to the UI thread.
        Logger.setDebugLog(TAG, "addCommandsToAndroidButtons cmdSize=" + cmdNum);
        final CommandButton[] btns = new CommandButton[cmdNum];
        final int btnTotalNum = cmdNum;
        for (int i = 0; i < btnTotalNum; i++) {
            btns[i] = (CommandButton) rootActivity.getLayoutInflater().inflate(R.layout.menu_list_item, null);
            btns[i].setCommandButtonAttributes(rootActivity, btnName[i], btnLongName[i], btnType[i], btnPriority[i]);
        }
        rootActivity.runOnUiThread(new Runnable() {
            public void run() {
                rootActivity.addCommandButtons(btns);
            }
        });
    }

    private void closeAndroidButtons() {
        // Closing the menu list changes views, so it is posted to the UI thread, where Android
        // requires view changes to run.
        rootActivity.runOnUiThread(new Runnable() {
            public void run() {
                rootActivity.closeMenuList();
            }
        });
    }

    private String getStringConfig(String key) {
        String retVal = null;
        if (key != null) {
            Logger.setDebugLog(TAG, "getStringConfig retVal=" + retVal);
        }
        return retVal;
    }

    private boolean getBooleanConfig(String key) {
        boolean retVal = false;
        if (key != null) {
            Logger.setDebugLog(TAG, "getBooleanConfig retVal=" + retVal);
        }
        return false;
    }

    private int getIntConfig(String key) {
        int retVal = -1;
        if (key == null) {
            retVal = -1;
        } else {
            Logger.setDebugLog(TAG, "getIntConfig retVal=" + retVal);
        }
        return retVal;
    }

    @Override
    public void triggleAudioPlayerPause() {
        // Pause and resume go straight to the cached audio player, so they need initFramework to
        // have found one.
        mp.triggerMediaPause();
    }

    @Override
    public void triggleAudioPlayerResume() {
        mp.triggerMediaResume();
    }
}
// vim: et ts=4 sw=4 sts=4
