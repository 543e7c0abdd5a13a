/*
 * Manages microphone recording sessions that are keyed by integer ids in a Hashtable shared with
 * the constructor's caller, and records audio to files with Android's MediaRecorder. A session is
 * registered by media_micphone_create, and the location and size-limit setters configure it.
 * media_record_start then records into a cache file, and media_record_stop or media_record_commit
 * ends the recording; commit also moves the cache file to its final location. Each state change
 * follows the same order: request(previous, target) on the session before touching the recorder,
 * apply(target) after it succeeds, and abort() on failure. media_record_reset and
 * media_micphone_close delete leftover cache files and drop the settings or the session.
 */
package com.valvalio.auer.Monkey_zh.jsr135;

import android.media.MediaRecorder;

import com.valvalio.auer.Monkey_zh.framework.IFramework;
import com.valvalio.auer.Monkey_zh.midp.BaseMIDPActivity;
import com.valvalio.auer.Monkey_zh.utility.Config;
import com.valvalio.auer.Monkey_zh.utility.Logger;

import java.io.File;
import java.io.IOException;
import java.util.Hashtable;

/**
 * 针对 Microphone Capture的媒体实现.
 * 
 */
public class JAMMicphonePlayer {
    private static final String TAG = "JAMMicphonePlayer";
	/**
	 * Event code passed to core.triggerRecordStopped when the recorder stops itself on reaching
	 * the size limit.
	 */
	private static final int RECORD_STOPPED = 2; 
	/**
	 * Session table shared with the caller; every method here casts entries to
	 * MediaType.MediaMicphone, so an id must have been registered by media_micphone_create before
	 * the other methods are used with it.
	 */
	private Hashtable<Integer, MediaType.MediaBase> mTables = null;
	private BaseMIDPActivity mRootActivity = null;
	
	/**
	 * 构造函数.
	 */
	public JAMMicphonePlayer(BaseMIDPActivity rootActivity, Hashtable<Integer, MediaType.MediaBase> tables) {
	    // The table is stored by reference, so sessions added or removed here are seen by whoever
	    // else holds the same Hashtable.
	    mTables = tables;
	    mRootActivity = rootActivity;
	}

	/**
	 * 创建Player的实例函数.
	 * 
	 * @param player_id
	 *            - Java代码分配JAMPlayerID号.
	 * @return boolean - true表示成功,false表示失败.
	 */
	public boolean media_micphone_create(int player_id) {
	    Logger.setDebugLog(TAG, "In media_micphone_create()," + "playID:",
				Integer.toString(player_id));
		
	    // A duplicate id is rejected rather than overwritten, so an existing session and its
	    // recorder are never silently replaced.
	    if (mTables.containsKey(player_id)) {
	        Logger.setErrorLog(TAG, "In media_micphone_create(),it playID is exist.");
			return false;
	    }
	    // New sessions start with current and requested state 0, the idle state that
	    // media_record_start requires before it will record.
	    MediaType.MediaMicphone pe = new MediaType.MediaMicphone();
        pe.setCurrentState(0);
        pe.setRequestState(0);
	    mTables.put(player_id, pe);
	    Logger.setDebugLog(TAG, "In media_micphone_create(),it started work.");
	    return true;
	}

	/**
	 * Play函数.
	 * 
	 * @param player_id
	 *            - player ID.
	 * @return boolean - true表示成功,false表示失败.
	 */
	public boolean media_micphone_play(int player_id) {
	    // Only logs and reports success; the id is neither looked up nor checked, so an unknown id
	    // also returns true.
	    Logger.setDebugLog(TAG, "In media_micphone_play()," + "playID:",
				Integer.toString(player_id));
		return true;
	}

	/**
	 * Resume函数.
	 * 
	 * @param player_id
	 *            - player ID.
	 * @return boolean - true表示成功,false表示失败.
	 */
	public boolean media_micphone_resume(int player_id) {
	    // Like media_micphone_play, this logs and returns true without touching the session table.
	    Logger.setDebugLog(TAG, "In media_micphone_resume()," + "playID:",
				Integer.toString(player_id));
	    return true;
	}

	/**
	 * Pause函数.
	 * 
	 * @param player_id
	 *            - player ID.
	 * @return boolean - true表示成功,false表示失败.
	 */
	public boolean media_micphone_pause(int player_id) {
	    // Logs and returns true without looking up the session.
	    Logger.setDebugLog(TAG, "In media_micphone_pause()," + "playID:",
				Integer.toString(player_id));
		return true;
	}

	/**
	 * Stop函数.
	 * 
	 * @param player_id
	 *            - player ID.
	 * @return boolean - true表示成功,false表示失败.
	 */
	public boolean media_micphone_stop(int player_id) {
	    // Logs and returns true; ending a recording is done by media_record_stop or
	    // media_record_commit instead.
	    Logger.setDebugLog(TAG, "In media_micphone_stop()," + "playID:",
				Integer.toString(player_id));
		return true;
	}

	/**
	 * Close函数.
	 * 
	 * @param player_id
	 *            - player ID.
	 */
	public void media_micphone_close(int player_id) {	    
	    Logger.setDebugLog(TAG, "In media_micphone_close()," + "playID:",
				Integer.toString(player_id));
	    // Closing an unknown id only logs an error, so repeated close calls for the same id are
	    // harmless.
	    if (!mTables.containsKey(player_id)) {
	        Logger.setErrorLog(TAG, "In media_micphone_close(),it playID is not exist.");
	        return;
	    }
	    MediaType.MediaMicphone  mic = (MediaType.MediaMicphone)mTables.get(player_id);
	    // State -2, which the other methods log as locked, is resolved through getCurrentState;
	    // when that is neither 0 nor 2, nothing is released and the session stays in the table.
	    if (mic.getState() == -2) {
	        if (mic.getCurrentState() == 2) {
	            //对于录音机状态，先停止录音机，再关闭.
                try {
                    // MediaRecorder.stop throws a RuntimeException when nothing usable was
                    // recorded; it is caught so that release and the session removal below still
                    // run.
                    mic.getRecorder().stop();
                } catch (RuntimeException e) {
                    Logger.setErrorLog(TAG, "In media_micphone_close(),the recorder stop error.");
                }
                Logger.setDebugLog(TAG, "In media_micphone_close(),it stop recorder.");
                mic.getRecorder().release();
                Logger.setDebugLog(TAG, "In media_micphone_close(),it disconnect recorder.");
                // A cache file from an unfinished recording is deleted so that closing leaves no
                // temporary audio behind.
                if (mic.getCacheLocation() != null) {
                    //删除所有缓存文件.
                    File tempFile = new File(mic.getCacheLocation());
                    if (tempFile != null && tempFile.exists()) {
                        tempFile.delete();
                        Logger.setDebugLog(TAG, "In media_micphone_close(),the cache file is dropped.");
                    }
                    mic.setCacheLocation(null);
                }
                mTables.remove(player_id);
                Logger.setDebugLog(TAG, "In media_micphone_close(),it unregister control.");
	        } else if (mic.getCurrentState() == 0) {
	            //录音机没在录音，直接关闭.
                if (mic.getCacheLocation() != null) {
                    // 删除所有缓存文件.
                    File tempFile = new File(mic.getCacheLocation());
                    if (tempFile != null && tempFile.exists()) {
                        tempFile.delete();
                        Logger.setDebugLog(TAG, "In media_micphone_close(),the cache file is dropped.");
                    }
                    mic.setCacheLocation(null);
                }
                mTables.remove(player_id);
                Logger.setDebugLog(TAG, "In media_micphone_close(),it unregister control.");
	        }
	    } else if (mic.getState() == 2) {
	        //对于录音机状态，先停止录音机，再关闭.
            try {
                // In state 2 the recorder is stopped and released, but the cache path is not
                // deleted, unlike the locked branch above.
                mic.getRecorder().stop();
            } catch (RuntimeException e) {
                Logger.setErrorLog(TAG, "In media_micphone_close(),the recorder stop error.");
            }
	        Logger.setDebugLog(TAG, "In media_micphone_close(),it stop recorder.");
            mic.getRecorder().release();
            Logger.setDebugLog(TAG, "In media_micphone_close(),it disconnect recorder.");
            mTables.remove(player_id);
            Logger.setDebugLog(TAG, "In media_micphone_close(),it unregister control.");
	    } else if (mic.getState() == 0) {
	        // 录音机没在录音，直接关闭.
            mTables.remove(player_id);
            Logger.setDebugLog(TAG, "In media_micphone_close(),it unregister control.");
	    } else {
	    	Logger.setErrorLog(TAG, "In media_micphone_close(),unsupported state.");
	    }
	}
	
	private boolean media_record_config(int java_player, MediaType.MediaCamera mediaPlayer,
			String filename) {

		return true;
	}
	
	/**
	 * 启动录音机.
	 * 
	 * @param player_id -Microphone id.
	 * @param core - Framework接口，录音达到大小限制而停止时用于触发事件.
	 * @return int - 0表示失败，1表示成功.
	 */
	public int media_record_start(int player_id, final IFramework core) {
	    // Returns 1 not only after starting a recording but also when the session is in any state
	    // other than -2 or 0, for example already recording, in which case nothing is done.
	    Logger.setDebugLog(TAG, "In media_record_start()," + "playID:",
                Integer.toString(player_id));
	    if (!mTables.containsKey(player_id)) {
	        Logger.setErrorLog(TAG, "In media_record_start(),it cannot found playid.");
            return 0;
        }
        MediaType.MediaBase data = mTables.get(player_id);
        MediaType.MediaMicphone mic = (MediaType.MediaMicphone)data;
        int previousState = mic.getState();
        if (previousState == -2) {
            Logger.setErrorLog(TAG, "In media_record_start(),the device is locked now.");
            return 0;
        }
        if (previousState == 0) {
            //关闭状态下才能使用录音机.
        	File tempFile = new File(Config.MIDLET_TEMP_STORAGE);
        	if (!tempFile.exists()) {
        		tempFile.mkdirs();
        	}
            String location;
            try {
            	//如被设置，则使用根据Location生成的新文件作为Cache，否则建立临时文件进行Cache录音.
            	location = mic.getLocation();
            	// With a location set, any existing file there is deleted and an empty one
            	// created, so a new recording never appends to old data.
            	if (location != null) {
	            	File oldFile = new File(location);
	            	if (oldFile != null && oldFile.exists()) {
	            		oldFile.delete();
	            	}
	            	oldFile.createNewFile();
            	} else {
            		// With no location, the cache is a new temp file named with the prefix Mic and
            		// the default .tmp suffix inside the temp storage directory.
            		File tempCache = File.createTempFile("Mic", null, tempFile);
            		location = tempCache.getCanonicalPath();
            	}
            } catch (IOException e) {
            	e.printStackTrace();
            	return 0;
            }
            
            // The state change to 2 is requested only after the output file exists, so an I/O
            // failure above returns 0 without a pending request.
            if (mic.request(previousState, 2)) {
                // 请求录音成功
            } else {
                // 设备正被使用，请求状态无效.
            	Logger.setErrorLog("JAMCameraPlayer", 
    					"In media_record_start()," + "the device is locked now.");
                return 0;
            }

            mic.setRecorder(new MediaRecorder());
            try {
            	MediaRecorder recorder = mic.getRecorder();
            	// MediaRecorder requires this order: audio source, then output format, then
            	// encoder, then output file, and prepare before start; changing it makes the calls
            	// throw IllegalStateException.
            	recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            	recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            	recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            	
            	recorder.setOutputFile(location);
                // The cache path is recorded before prepare, so stop, commit, reset and close can
                // find the file even if a later step fails.
                mic.setCacheLocation(location);
            	
                int size = mic.getLimitTime();
                // The limit set through media_record_set_limit is a byte count, passed as the
                // maximum file size; a value of 0 left by media_record_reset installs no limit and
                // no listener.
                if (size > 0) {
                    recorder.setMaxFileSize(size);
                    recorder.setOnInfoListener(new MediaRecorder.OnInfoListener(){
                        public void onInfo(MediaRecorder mr, int what,
                                int extra) {
                            if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED) {
                                // When the size cap is hit, the recording is committed first so
                                // the file is finalised and the session is back in state 0, and
                                // only then is the framework told that recording stopped.
                                media_record_commit(player_id);
                                Logger.setErrorLog(TAG, "In media_record_start(), triggerRecordStopped back");
                                core.triggerRecordStopped(RECORD_STOPPED, player_id);
                            }
                        }
                    });
                }
                
            	recorder.prepare();
            	recorder.start();
            } catch (Exception e) {
            	// On any setup failure the half-built recorder is released and cleared, and abort
            	// undoes the request made above.
            	if (mic.getRecorder() != null) {
	                mic.getRecorder().release();
	                mic.setRecorder(null);
            	}
                mic.abort();
                e.printStackTrace();
                Logger.setErrorLog("JAMCameraPlayer", 
                        "In media_record_start()," + "the device is fault now.");
                return 0;
            }
            
            // If the requested state cannot be applied, the already running recorder is stopped,
            // released and its cache file deleted, so no session is left recording while not
            // marked as state 2.
            if (mic.apply(2)) {
                // 请求状态生效成功.
            } else {
                // 请求状态生效失败.系统中止Microphone设备进行维护.
            	mic.getRecorder().stop();
            	mic.getRecorder().release();
            	mic.setRecorder(null);
            	if (mic.getCacheLocation() != null) {
            		File cacheFile = new File(mic.getCacheLocation());
            		if (cacheFile != null && cacheFile.exists()) {
            			cacheFile.delete();
            		}
	            	mic.setCacheLocation(null);
            	}
                mic.abort();
                Logger.setErrorLog("JAMCameraPlayer", 
                        "In media_record_start()," + "the state cannot apply.");
                return 0;
            }
        }
        return 1;
	}

	/**
	 * 录音机停止.
	 * 
	 * @param player_id -Microphone id.
	 * @return int - 0表示失败，1表示成功.
	 */
	public int media_record_stop(int player_id) {
	    // Ends a recording but keeps the cache file and its path, so the audio can still be read
	    // through media_record_get_location or removed later by reset or close.
	    Logger.setDebugLog(TAG, "In media_record_stop()," + "playID:",
                Integer.toString(player_id));
        if (!mTables.containsKey(player_id)) {
            Logger.setErrorLog(TAG, "In media_record_stop(),it cannot found playid.");
            return 0;
        }
        MediaType.MediaBase data = mTables.get(player_id);
        MediaType.MediaMicphone mic = (MediaType.MediaMicphone)data;
        int previousState = mic.getState();
        if (previousState == -2) {
            Logger.setErrorLog(TAG, "In media_record_stop(),the device is locked now.");
            return 0;
        }
        // Only state 2 can be stopped; every other state returns 0 without changing the session.
        if (previousState == 2) {
            //只有录音机在录音的状态，才能停止录音机.
            if (mic.request(previousState, 0)) {
                // 请求停止录音机成功
            } else {
                // 设备正被使用，请求状态无效.
            	Logger.setErrorLog(TAG, 
    					"In media_record_stop()," + "the device is locked now.");
                return 0;
            }
            
            try {
                Logger.setDebugLog(TAG, "In media_record_stop(),it prepare stop recorder.");
                mic.getRecorder().stop();
            	// reset before release returns the recorder to its idle state; the recorder is
            	// then cleared so a later start builds a new one.
            	mic.getRecorder().reset();
            	mic.getRecorder().release();
            	mic.setRecorder(null);
                Logger.setDebugLog(TAG, "In media_record_stop(),it has stop recorder.");
            } catch (Exception e) {
                // If stopping fails, abort is called and 0 is returned before apply, so the
                // session never reaches state 0 through this path.
                mic.abort();
                Logger.setErrorLog(TAG, "In media_record_stop(),the recorder stop error,shutdown the mic.");
                return 0;
            }
            
            if (mic.apply(0)) {
                // 请求状态生效成功.
            } else {
                // 请求状态生效失败.系统中止Microphone设备进行维护.
                mic.abort();
                Logger.setErrorLog(TAG, "In media_record_stop(),the recorder stop and apply error,shutdow the camera.");
            }
            
            Logger.setDebugLog(TAG, "In media_record_stop(),the recorder has been stop.");
        } else {
            Logger.setErrorLog(TAG, "In media_record_stop(),the state is not satisfied.");
            return 0;
        }
        return 1;
	}

	/**
	 * 提交录音结果，完成录音.
	 * 
	 * @param player_id -Microphone id.
	 * @return int - 0表示失败，1表示成功.
	 */
	public int media_record_commit(int player_id) {
	    // Same as media_record_stop, but it also makes the recorded file final; it is also called
	    // from the size-limit listener set up in media_record_start.
	    Logger.setDebugLog(TAG, "In media_record_commit()," + "playID:",
                Integer.toString(player_id));
        if (!mTables.containsKey(player_id)) {
            Logger.setErrorLog(TAG, "In media_record_commit(),it cannot found playid.");
            return 0;
        }
        MediaType.MediaBase data = mTables.get(player_id);
        MediaType.MediaMicphone mic = (MediaType.MediaMicphone)data;
        int previousState = mic.getState();
        if (previousState == -2) {
            Logger.setErrorLog(TAG, "In media_record_commit(),the device is lock.");
            return 0;
        }
        if (previousState == 2) {
            //只有录音机在录音的状态，才能停止录音机.
            if (mic.request(previousState, 0)) {
                // 请求停止录音机成功
            } else {
                // 设备正被使用，请求状态无效.
            	Logger.setErrorLog(TAG, "In media_record_commit()," + "the device is locked now.");
                return 0;
            }
            
            try {
                Logger.setDebugLog(TAG, "In media_record_commit(),it prepare stop recorder.");
                mic.getRecorder().stop();
            	mic.getRecorder().reset();
            	mic.getRecorder().release();
            	mic.setRecorder(null);
                Logger.setDebugLog(TAG, "In media_record_commit(),it has stop recorder.");
            } catch (Exception e) {
                mic.abort();
                Logger.setErrorLog(TAG, "In media_record_commit(),the recorder stop error,shutdow the mic.");
                return 0;
            }
            
            // Without a cache path there is nothing to commit, so the pending request is aborted
            // and 0 returned even though the recorder was already stopped.
            if (mic.getCacheLocation() == null) {
            	//不存在录音,则取消提交录音.
                mic.abort();
                Logger.setErrorLog(TAG, "In media_record_commit(),no recorder to commit.");
                return 0;
            }
            
            // With no location set, the cache file itself becomes the result: for example a temp
            // file /tmp/Mic123.tmp becomes the location and the cache path becomes null.
            if (mic.getLocation() == null) {
            	//如果未通过Location确定录音文件，则使用缓存录音文件来生效,同时删除缓存回归.
            	mic.setLocation(mic.getCacheLocation());
            	mic.setCacheLocation(null);
            	
            	Logger.setDebugLog(TAG, "In media_record_commit(),file move to: ", mic.getLocation());
            } else {
            	//重命名增量Cache文件名为Location中的文件，并且生效.
	            File tempFile = new File(mic.getCacheLocation());
	        	File distFile = new File(mic.getLocation());
            	
            	tempFile.renameTo(distFile);
            	Logger.setDebugLog(TAG, "In media_record_commit(),file move to: ", mic.getLocation());
	            mic.setCacheLocation(null);
            }
            
            // Unlike a failure to stop the recorder, a failed apply here still returns 1, since
            // the file has already been moved.
            if (mic.apply(0)) {
                // 请求状态生效成功.
            } else {
                // 请求状态生效失败.系统中止Microphone设备进行维护.
                mic.abort();
                Logger.setErrorLog(TAG, "In media_record_commit(),the recorder stop and apply error,shutdow the mic.");
            }
            
            Logger.setDebugLog(TAG, "In media_record_commit(),the record is commited.");
        } else {
        	Logger.setErrorLog(TAG, "In media_record_commit()," + "the state is not satisfied.");
            return 0;
        }
        return 1;
	}
	
	/**
	 * 重置录音机，空闲状态能够重置，清空缓存文件.在录音过程中或者Paused状态下将重置失败.
	 * 
	 * @param player_id -Microphone id.
	 * @return int - 0表示失败，1表示成功.
	 */
	public int media_record_reset(int player_id) {
	    // Reset clears the cache file, the location and the size limit, so the next start uses a
	    // fresh temp file with no limit.
	    Logger.setDebugLog(TAG, "In media_record_reset()," + "playID:",
                Integer.toString(player_id));
        if (!mTables.containsKey(player_id)) {
            Logger.setErrorLog(TAG, "In media_record_reset(),it cannot found playid.");
            return 0;
        }
        MediaType.MediaBase data = mTables.get(player_id);
        MediaType.MediaMicphone mic = (MediaType.MediaMicphone)data;
        int previousState = mic.getState();
        if (previousState == -2) {
            Logger.setErrorLog(TAG, "In media_record_reset(),the device is lock.");
            return 0;
        }
        // States 2 and 3 refuse the reset, so no file that a running recorder is writing is
        // deleted.
        if (previousState == 2 ||
        		previousState == 3) {
        	//录音过程中不能重置.
            Logger.setErrorLog(TAG, "In media_record_reset(),the recorder is running now," +
            		"it cannot reset recorder.");
            return 0;
        }
      
        //清除对应的缓存文件
        if (mic.getCacheLocation() != null) {
        	// The cache file is deleted only if it exists, but the path is cleared either way so
        	// no stale path is left.
        	File tempFile = new File(mic.getCacheLocation());
        	if (tempFile != null && tempFile.exists()) {
        		tempFile.delete();
        		Logger.setDebugLog(TAG, "In media_record_reset(),the cache file is dropped.");
        	}
        	mic.setCacheLocation(null);
        }
        
        //清除对应的录音指定文件.
        mic.setLocation(null);
        // A limit of 0 is what media_record_start treats as no size cap.
        mic.setLimitTime(0);
        Logger.setDebugLog(TAG, "In media_record_reset(),the recorder is already reset.");
        return 1;
	}
	
	/**
	 * 设置录音文件生成时的路径名(file://开头)，录音过程中不能设置.
	 * 
	 * @param player_id -Microphone id.
	 * @param fileName - 录音文件路径.
	 */
	public void media_record_set_location(int player_id, String fileName) {
	    Logger.setDebugLog(TAG, "In media_record_set_location()," + "playID:",
                Integer.toString(player_id),",fileName=",fileName);
        if (!mTables.containsKey(player_id)) {
            Logger.setErrorLog(TAG, "In media_record_set_location(),it cannot found playid.");
            return;
        }
        MediaType.MediaBase data = mTables.get(player_id);
        MediaType.MediaMicphone mic = (MediaType.MediaMicphone)data;
        int previousState = mic.getState();
        if (previousState == -2) {
            Logger.setErrorLog(TAG, "In media_record_set_location(),the device is lock.");
            return;
        }
        // Like reset, the location cannot change in states 2 or 3, while the recorder is using the
        // current path.
        if (previousState == 2 ||
        		previousState == 3) {
        	//录音过程中不能设置生成文件名.
            Logger.setErrorLog(TAG, "In media_record_set_location(),the recorder is running now," +
            		"it cannot reset recorder.");
            return;
        }
        
        if (fileName == null || fileName.length() <= 7) {
        	Logger.setErrorLog(TAG, "In media_record_set_location(),the location length is invalid.");
        	return;
        }
        
        if (!"file://".equalsIgnoreCase(fileName.substring(0, 7))) {
        	Logger.setErrorLog(TAG, "In media_record_set_location(),the location value is invalid.");
        	return;
        }
        
        String fName = fileName.substring(7);
        
        File checker = new File(fName);
        try {
			String parent = checker.getParent();
	        Logger.setDebugLog(TAG, "In media_record_set_location(),parent= ", parent);
	        try {
	            File tempFile = new File(parent);
	            // The parent directories are created now, so that createNewFile in
	            // media_record_start does not fail on a missing directory.
	            tempFile.mkdirs();
	        } catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.setErrorLog(TAG, "In media_record_set_location(),the location is access deny.");
			return;
		}
        // The stored path has no scheme; media_record_start and media_record_commit use it
        // directly as a file path.
        mic.setLocation(fName);
        Logger.setDebugLog(TAG, "In media_record_set_location(),the location is: ",fName);
        return;
	}
	
	/**
	 * 获取录音文件的路径名.
	 * 
	 * @param player_id -Microphone id.
	 * @return String - 路径名.
	 */
	public String media_record_get_location(int player_id) {
	    // Returns null for an unknown id and also when neither a location nor a cache file is set.
	    Logger.setDebugLog(TAG, "In media_record_get_location()," + "playID:",
                Integer.toString(player_id));
        if (!mTables.containsKey(player_id)) {
            Logger.setErrorLog(TAG, "In media_record_get_location(),it cannot found playid.");
            return null;
        }
        MediaType.MediaBase data = mTables.get(player_id);
        MediaType.MediaMicphone mic = (MediaType.MediaMicphone)data;
        String fileName = mic.getLocation();
        // Before commit, or when no location is set, this returns the cache file path from
        // media_record_start; after commit it returns the location that commit assigned.
        if (fileName == null) {
          	  //未设置Location时返回缓存文件路径
        	fileName = mic.getCacheLocation();
        }
        Logger.setDebugLog(TAG, "In media_record_get_location(), location=" + fileName);
        return fileName;
	}
	
	/**
	 * 设置录音机超过指定文件大小时停止.录音过程中不能设置.
	 * 限制值作为录音文件大小使用.
	 * 
	 * @param player_id -Microphone id.
	 * @param size - 文件大小(单位字节).
	 * @return int - 0表示失败，1表示成功.
	 */
	public int media_record_set_limit(int player_id, int size) {
		// Stores a byte limit that only takes effect when the next recording starts; it does not
		// change a recording already in progress.
		Logger.setDebugLog(TAG, "In media_record_set_limit()," + "playID:",
                Integer.toString(player_id),",size=", Integer.toString(size));
        if (!mTables.containsKey(player_id)) {
            Logger.setErrorLog(TAG, "In media_record_set_limit(),it cannot found playid.");
            return 0;
        }
        MediaType.MediaBase data = mTables.get(player_id);
        MediaType.MediaMicphone mic = (MediaType.MediaMicphone)data;
        int previousState = mic.getState();
        if (previousState == -2) {
            Logger.setErrorLog(TAG, "In media_record_set_limit(),the device is lock.");
            return 0;
        }
        // Only state 2 is refused here, unlike reset and set_location, which also refuse state 3.
        if (previousState == 2) {
        	//录音过程中不能设置限制.
            Logger.setErrorLog(TAG, "In media_record_set_limit(),the recorder is running now," +
            		"it cannot setup recorder.");
            return 0;
        }
        
        // Zero and negative sizes are rejected; clearing the limit back to 0 is only done by
        // media_record_reset.
        if (size <= 0) {
        	Logger.setErrorLog(TAG, "In media_record_set_limit(),the limit size is invalid.");
        	return 0;
        }

        // 设置录音文件大小限制.
        	mic.setLimitTime(size);
        	Logger.setDebugLog(TAG, "In media_record_set_limit(),the size is: ", Integer.toString(size));
        return 1;
	}
}
