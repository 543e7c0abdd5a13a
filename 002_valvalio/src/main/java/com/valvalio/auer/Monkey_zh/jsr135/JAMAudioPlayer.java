/*
 * Plays MIDP audio through Android MediaPlayer objects, each kept under the integer player id
 * chosen by the caller. mediaAudioOpen must come first: it writes byte-array sources to a temp
 * file under Config.AUDIO_STORAGE_PATH, prepares a player and stores it. Play, pause, seek, volume
 * and close then look the player up by id and fail with false or -1 when it is absent. A per-id
 * pause flag tells the completion listener whether to repeat, and a separate list records players
 * stopped by triggerMediaPause so that triggerMediaResume restarts only those. The static volume
 * fields tie the caller's 0–100 volume to the music stream index.
 */
package com.valvalio.auer.Monkey_zh.jsr135;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.view.KeyEvent;

import com.valvalio.auer.Monkey_zh.framework.IFramework;
import com.valvalio.auer.Monkey_zh.midp.BaseMIDPActivity;
import com.valvalio.auer.Monkey_zh.utility.Config;
import com.valvalio.auer.Monkey_zh.utility.Converter;
import com.valvalio.auer.Monkey_zh.utility.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class JAMAudioPlayer {
	private static final String TAG = "JAMAudioPlayer";
	private static final int STOPPED_AT_TIME = 1;	
	/**
	 * Passed to the framework as the event code on every completion callback.
	 */
	private static final int AUDIO_PLAY_COMPLETE = 0;
	/**
	 * Source kinds in getAudioInfo; only MEDIA_SRC_TYPE_BYTEARRAY makes its finally block delete
	 * the file.
	 */
	private static final int MEDIA_SRC_TYPE_PLAYID = 1;
	private static final int MEDIA_SRC_TYPE_BYTEARRAY = 2;
	private static final int MEDIA_SRC_TYPE_FILENAME = 3;

	/**
	 * Holds at most one prepared player per id; a player replaced by a second open of the same id
	 * is released.
	 */
	private Hashtable<Integer, MediaPlayer> audioPlayerTable = null;
	/**
	 * Has entries only for ids opened from a byte array; the file is deleted when that id is
	 * closed or on finalize.
	 */
	private Hashtable<Integer, File> audioTmpFileTable = null;
	private BaseMIDPActivity rootActivity = null;
	/**
	 * Static, so shared by all instances and overwritten by each constructor;
	 * nemoSysMaxAudioVolume is the highest music-stream index.
	 */
	static float nemoSysMaxAudioVolume = 0.f;
	static float nemoMaxAudioVolume = 0.f;
	static float nemoMIDPAudioVolume = 0.f;
	/**
	 * Ratio of the usable maximum to the system maximum, e.g. a system maximum of 15 with 0.8
	 * gives nemoMaxAudioVolume 12.0.
	 */
	static float nemoAudioConvert = 0.8f;
	
	/**
	 * True after mediaAudioPause and false again after mediaAudioPlay; the completion listener
	 * reads it to decide whether to repeat.
	 */
	private Hashtable<Integer, Boolean> pauseTable = new Hashtable<Integer, Boolean>();
	/**
	 * Filled by triggerMediaPause with the players it paused and emptied by triggerMediaResume.
	 */
	private ArrayList<MediaPlayer> resumeList = new ArrayList<MediaPlayer>();
	
	public JAMAudioPlayer(BaseMIDPActivity root) {
		audioPlayerTable = new Hashtable<Integer, MediaPlayer>();
		audioTmpFileTable = new Hashtable<Integer, File>();
		rootActivity = root;
		// The stream maximum is read once here, so root must already be able to return the audio
		// service.
		nemoSysMaxAudioVolume = (float)((AudioManager)rootActivity.getSystemService(Context.AUDIO_SERVICE)).getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		nemoMaxAudioVolume = nemoSysMaxAudioVolume * nemoAudioConvert;
	}

	/**
	 * Returns false on any failure; when musicSource is given, filename is ignored and replaced by
	 * the temp file path, and type only picks the file extension.
	 */
	public boolean mediaAudioOpen(int type, final int player, byte[] musicSource, String filename) {
		boolean retVal = true;
		MediaPlayer audioPlay = new MediaPlayer();
		File audiotmpFile = null;
		Logger.setDebugLog(TAG, "mediaAudioOpen, create audio player.....");
		
		File mInstallInventory = new File(Config.AUDIO_STORAGE_PATH);
		if (!mInstallInventory.exists()) {
			// mkdir creates only the last folder level, so the parent of the storage path must
			// already exist.
			mInstallInventory.mkdir();
		}
		
		if(musicSource != null){
			try {
				String extName = MediaType.convertTypeToExt(type);
				// The file name takes the first number from the table size up that no open player uses.
				int tmpIndex = audioTmpFileTable.size();
				// With temp files em1audiotmp0 and em1audiotmp2 in the table, size 2 tries index
				// 2, finds it taken, and settles on 3.
				while(audioTmpFileTable.containsValue(new File(Config.AUDIO_STORAGE_PATH + "em1audiotmp" + tmpIndex + "." + extName))){
					tmpIndex++;
				}
				audiotmpFile = new File(Config.AUDIO_STORAGE_PATH + "em1audiotmp" + tmpIndex + "." + extName);
				Logger.setDebugLog(TAG, "mediaAudioOpen audiotmpFile path: "+audiotmpFile.getPath());
				{
					FileOutputStream out = new FileOutputStream(audiotmpFile);
					out.write(musicSource);
					out.close();
				}
				audioTmpFileTable.put(player, audiotmpFile);
				filename = audiotmpFile.getPath();			
			} catch (Exception e) {
				e.printStackTrace();
				retVal = false;
			}
			Logger.setDebugLog(TAG, "mediaAudioOpen musicSource byte array type");
		}else{
			audiotmpFile = new File(filename);
			Logger.setDebugLog(TAG, "mediaAudioOpen filename="+filename);
		}
		
		try {
			Logger.setDebugLog(TAG, "mediaAudioOpen audio file name: "+filename);
			// The descriptor can be closed once setDataSource has returned, so the stream is
			// closed before prepare.
			FileInputStream fis = new FileInputStream(audiotmpFile);
			try {
				audioPlay.setAudioStreamType(AudioManager.STREAM_MUSIC);
				audioPlay.setDataSource(fis.getFD());
			} finally {
				fis.close();
			}
			// Synchronous prepare, so the stored player is ready for start in mediaAudioPlay.
			audioPlay.prepare();
			// An existing entry for the same player id is released when it is replaced.
			MediaPlayer oldPlay = audioPlayerTable.put(player, audioPlay);
			if(oldPlay != null){
				oldPlay.release();
			}
			Logger.setDebugLog(TAG, "mediaAudioOpen push audio player to audioPlayTable");
		} catch (Exception e) {
			e.printStackTrace();
			// The put comes after prepare, so a failure there leaves any earlier player for this
			// id in the table.
			audioPlay.release();
			retVal = false;
		}
		return retVal;
	}

	/**
	 * count is the number of passes, with -1 meaning repeat until paused; type is unused, and each
	 * call installs a new listener, which starts counting from count again.
	 */
	public boolean mediaAudioPlay(int type, final int player, final int count, final IFramework core) {
		boolean retVal = true;
		
		MediaPlayer audioPlay = audioPlayerTable.get(player);

		try {
            if(audioPlay == null){
            	Logger.setErrorLog(TAG, "mediaAudioPlay, can't find audio play with playerID");
            	retVal = false;
            }else{
            	Logger.setDebugLog(TAG, "mediaAudioPlay starting audio player");
    			// Cleared here so that a pause before this play does not stop repeats.
    			pauseTable.put(player, false);
                // Each listener keeps its own repeat count and reads only its own player's pause
                // state.
            	audioPlay.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
					private int repeatCount = count;

					@Override
					public void onCompletion(MediaPlayer mp) {
						// After mediaAudioClose the entry is gone and the null counts as not
						// paused.
						boolean isPause = Boolean.TRUE.equals(pauseTable.get(player));
						Logger.setDebugLog(TAG, "mediaAudioPlay, onCompletion start repeatCount=" + repeatCount + ", isPause="+isPause);
						if(!isPause){
							try {
								// Trace: count 2 goes 2→1 on the first completion (restart) and
								// 1→0 on the second (stop); count 1 stops after one pass; -1
								// resets to 1 every time and so never stops.
								if(count == -1){
									repeatCount = 1;
								}else{
									repeatCount--;
								}
								
								if(repeatCount > 0){
									// A completed player only seeks, so it is started again to play
									// the next pass; repeatCount is counted down once per finished pass.
									mp.seekTo(0);
									mp.start();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						
						// Called on every completion, including those that restart the track and
						// those skipped because of a pause.
						core.triggerAudioPlayerComplete(AUDIO_PLAY_COMPLETE, player, mp.getCurrentPosition());
						Logger.setDebugLog(TAG, "mediaAudioPlay, onCompletion end");
					}
            	});
            	
            	// start resumes from the current position, so a paused player continues where it
            	// stopped.
            	audioPlay.start();
            }
		} catch (Exception e) {
			e.printStackTrace();
			retVal = false;
		}
		
		return retVal;
	}

	/**
	 * Returns false only for an unknown id; type is unused.
	 */
	public boolean mediaAudioPause(int type, int player) {
		boolean retVal = true;
		
		MediaPlayer audioPlay = audioPlayerTable.get(player);
        if(audioPlay == null){
        	Logger.setErrorLog(TAG, "mediaAudioPause, can't find audio play with playerID");
        	retVal = false;
        }else{
        	if(audioPlay.isPlaying()){
            	pauseTable.put(player, true);
            	audioPlay.pause();
            	
            	Logger.setDebugLog(TAG, "mediaAudioPause, audio player is paused");
        	}else{
        		// The pause state is set even when nothing is playing, so a later completion does not
        		// restart the track.
        		pauseTable.put(player, true);
        		// Removed here so that a player already paused by triggerMediaPause stays paused
        		// when triggerMediaResume runs.
        		resumeList.remove(audioPlay);
	        	Logger.setDebugLog(TAG, "mediaAudioPause, audio player is completed");
        	}
        }		
		return retVal;
	}

	/**
	 * Releases the player and deletes any temp file, after which every other call for this id
	 * fails and the temp index becomes free for reuse.
	 */
	public boolean mediaAudioClose(int type, int player) {
		boolean retVal = true;
		MediaPlayer audioPlay = audioPlayerTable.get(player);
		if(audioPlay == null){
			Logger.setErrorLog(TAG, "mediaAudioClose, can't find audio play with playerID");
			retVal = false;
		}else{
			pauseTable.remove(player);
			resumeList.remove(audioPlay);
			audioPlay.release();
			Logger.setDebugLog(TAG, "mediaAudioClose, audio player is released");
			
			File delFile = audioTmpFileTable.get(player);
			if(delFile != null && delFile.exists()){
				delFile.delete();
				Logger.setDebugLog(TAG, "mediaAudioClose, delete tmp audio file");
				// The record is dropped only when the file still exists on disk.
				audioTmpFileTable.remove(player);
				Logger.setDebugLog(TAG, "mediaAudioClose, remove tmp file record of audioTmpFileTable");
			}
			
			audioPlayerTable.remove(player);
			Logger.setDebugLog(TAG, "mediaAudioClose audio player release success");
		}
		
		return retVal;
	}

	/**
	 * Returns the length in milliseconds from a throwaway player, or -1 on any failure; data wins
	 * over filename, and the player is released on every path.
	 */
	public int getMediaDuration(int java_type, byte[] data, String filename) {
		int duration = -1;
		MediaPlayer audioPlay = new MediaPlayer();
		Logger.setDebugLog(TAG, "getMediaDuration, get media duration");
		
		if(data != null){
			File audiotmpFile = null;
			try {
				String extName = MediaType.convertTypeToExt(java_type);
				// The name is fixed apart from the extension, so each call overwrites the previous
				// one and deletes the file afterwards.
				audiotmpFile = new File(Config.AUDIO_STORAGE_PATH + "audiotmpDuration" + "." + extName);
				Logger.setDebugLog(TAG, "getMediaDuration, audiotmpFile path="+audiotmpFile.getPath());
				if(!audiotmpFile.exists()){
					audiotmpFile.getParentFile().mkdirs();
					audiotmpFile.createNewFile();
				}
				{
					FileOutputStream out = new FileOutputStream(audiotmpFile);
					out.write(data);
					out.close();	
				}
				
				Logger.setDebugLog(TAG, "getMediaDuration, musicSource byte array type, tmpfile="+audiotmpFile.getAbsolutePath());
				FileInputStream fis = new FileInputStream(audiotmpFile);
				try {
					audioPlay.setAudioStreamType(AudioManager.STREAM_MUSIC);
					audioPlay.setDataSource(fis.getFD());
				} finally {
					fis.close();
				}
				audioPlay.prepare();
				duration = audioPlay.getDuration();
				Logger.setDebugLog(TAG, "getMediaDuration, the audio duration is: " + duration);
				audiotmpFile.delete();
				audioPlay.release();
			} catch (Exception e) {
				e.printStackTrace();
				duration = -1;
				audioPlay.release();
				if(audiotmpFile != null){
					audiotmpFile.delete();
				}
			}			
		}else{		
			try {
	            //get duration of audio
				Logger.setDebugLog(TAG, "getMediaDuration, from File filename=" + filename);
				File audiotmpFile = new File(filename);
				FileInputStream fis = new FileInputStream(audiotmpFile);
				try {
					audioPlay.setAudioStreamType(AudioManager.STREAM_MUSIC);
					audioPlay.setDataSource(fis.getFD());
				} finally {
					fis.close();
				}
				audioPlay.prepare();
				duration = audioPlay.getDuration();
				Logger.setDebugLog(TAG, "getMediaDuration, the audio duration is: " + duration);
				audioPlay.release();
			} catch (Exception e) {
				e.printStackTrace();
				duration = -1;
				audioPlay.release();
			}		
		}

		return duration;
	}

	/**
	 * Returns 1 after asking the player to seek to now milliseconds, or -1 for an unknown id;
	 * mma_type is unused.
	 */
	public int setMediaCurrentPosition(int mma_type, int java_player, int now) {
		int result = 1;
		MediaPlayer audioPlay = audioPlayerTable.get(java_player);
		if(audioPlay == null){
			Logger.setErrorLog(TAG, "setMediaCurrentPosition, can't find audio play with playerID");
			result = -1;
		}else{
			Logger.setDebugLog(TAG, "setMediaCurrentPosition, set audio position time is" + now);
			audioPlay.seekTo(now);
			Logger.setDebugLog(TAG, "setMediaCurrentPosition, set audio position success");
		}
		return result;
	}

	/**
	 * Position in milliseconds, or -1 when the id has no player.
	 */
	public int getMediaCurrentPosition(int mma_type, int java_player) {
		int currentpos = -1;
		MediaPlayer audioPlay = audioPlayerTable.get(java_player);
		if(audioPlay == null){
			Logger.setErrorLog(TAG, "getMediaCurrentPosition, can't find audio play with playerID");
			currentpos = -1;
		}else{
			currentpos = audioPlay.getCurrentPosition();
			Logger.setDebugLog(TAG, "getMediaCurrentPosition, get audio Current position is " + currentpos);
		}
		return currentpos;
	}

	/**
	 * Sets the global music stream volume, not a per-player one; the id only has to exist, and the
	 * input is returned unchanged, or -1 for an unknown id.
	 */
	public int setMediaAudioVolumne(int mma_type, int java_player, int volumne) {
		MediaPlayer audioPlay = audioPlayerTable.get(java_player);
		if(audioPlay == null){
			Logger.setErrorLog(TAG, "setMediaAudioVolumne, can't find audio play with playerID");
			volumne = -1;
		}else{
			AudioManager mAudioManager = (AudioManager)(rootActivity.getSystemService(Context.AUDIO_SERVICE));
			// With a system maximum of 15 and a ratio of 0.8, volume 50 gives 50*15/100*0.8 = 6
			// and volume 100 gives 12; 200 would give 24 and is clamped to 15.
			int curVol = (int)(volumne * nemoSysMaxAudioVolume / 100.0 * nemoAudioConvert);
			if(curVol > nemoSysMaxAudioVolume){
				curVol = (int)nemoSysMaxAudioVolume;
			}
			
			if(curVol < 0){
				curVol = 0;
			}
			
			// Flag 0 changes the volume without showing any system volume UI.
			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, curVol, 0);
		}
		return volumne;				
	}

	public void triggerMediaInitialize() {
		
	}
	
	/**
	 * Releases every player and deletes every temp file, leaving both tables empty so that ids
	 * must be opened again.
	 */
	public void triggerMediaFinalize(){
		if(audioPlayerTable.size() > 0){
			Logger.setDebugLog(TAG, "triggerMediaFinalize, delete media player object  start...... ");
			Enumeration<MediaPlayer> mps = audioPlayerTable.elements();
			while(mps.hasMoreElements()){
				MediaPlayer mp = mps.nextElement();
				mp.release();
			}
			
			Logger.setDebugLog(TAG, "triggerMediaFinalize, delete media player object  complete...... ");
			audioPlayerTable.clear();
			Logger.setDebugLog(TAG, "triggerMediaFinalize, clear mediaplayer handler  success ");
		}
		
		if(audioTmpFileTable.size() > 0){
			Logger.setDebugLog(TAG, "triggerMediaFinalize, delete audio tmp file start...... ");
			Enumeration<File> tmp = audioTmpFileTable.elements();
			while(tmp.hasMoreElements()){
				File ftmp = tmp.nextElement();
				ftmp.delete();
			}
			
			Logger.setDebugLog(TAG, "triggerMediaFinalize, delete audio tmp file complete...... ");		
			audioTmpFileTable.clear();
			Logger.setDebugLog(TAG, "triggerMediaFinalize, clear audio tmp file handler  success ");
		}
	}

	/**
	 * Only players that are playing are paused and recorded, so those paused by mediaAudioPause
	 * are not restarted on resume.
	 */
	public void triggerMediaPause() {
		if(audioPlayerTable.size()>0) {
			Logger.setDebugLog(TAG, "triggerMediaPause");
			Enumeration<MediaPlayer> mps = audioPlayerTable.elements();
			while(mps.hasMoreElements()){
				MediaPlayer mp = mps.nextElement();
				if(mp.isPlaying()){
					mp.pause();
					resumeList.add(mp);
				}
			}
		}
	}

	public void triggerMediaResume() {
		if(audioPlayerTable.size()>0) {
			Logger.setDebugLog(TAG, "triggerMediaResume");
			Enumeration<MediaPlayer> mps = audioPlayerTable.elements();
			while(mps.hasMoreElements()){
				MediaPlayer mp = mps.nextElement();
				// Players closed in between are no longer in the table and are skipped; the list
				// is cleared either way.
				if(resumeList.contains(mp)){
					mp.start();
				}
			}
			resumeList.clear();
		}
	}	
	
	/**
	 * Any key other than volume down counts as volume up, moving the usable maximum by one step.
	 */
	public void syncMaxVolume(int keyCode){
		float curMaxAudioVolume = nemoMaxAudioVolume;
		if(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN){
			curMaxAudioVolume--;
		}else{
			curMaxAudioVolume++;
		}
		
		// At the edges (e.g. 15 stepped up to 16 with a system maximum of 15) only the maximum is
		// clamped; the ratio and the stream volume stay as they were.
		if(curMaxAudioVolume > nemoSysMaxAudioVolume){
			nemoMaxAudioVolume = nemoSysMaxAudioVolume;
		}else if(curMaxAudioVolume < 0){
			nemoMaxAudioVolume = 0;
		}else{
			nemoMaxAudioVolume = curMaxAudioVolume;
			
			AudioManager mAudioManager = (AudioManager)(rootActivity.getSystemService(Context.AUDIO_SERVICE));
			nemoAudioConvert = nemoMaxAudioVolume/nemoSysMaxAudioVolume;
			// Trace with a system maximum of 15: a maximum of 12 stepped down to 11 gives a ratio
			// of about 0.733, and a stream volume of 12 becomes (int)8.8 = 8.
			int targetIndex = (int)(nemoAudioConvert * mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, targetIndex, 0);
		}	
	}

	/**
	 * Returns length-prefixed UTF-8 fields in the order author, an empty field, date and title, or
	 * null when there is no data, the write fails or reading fails; filename wins over data.
	 */
	public byte[] getAudioInfo(int mma_type, byte[] data, String filename) {
		Logger.setDebugLog(TAG, "getAudioInfo");
		int dataType = MEDIA_SRC_TYPE_PLAYID;
		ByteArrayOutputStream mediaInfo  = null;
		File playAudioFile = null;

		if (filename == null) {
			if (data != null && data.length > 0) {
				Logger.setDebugLog(TAG, "get audio media by byteArray!!!");
				dataType = MEDIA_SRC_TYPE_BYTEARRAY;
				File root = new File(Config.AUDIO_STORAGE_PATH);
				if (!root.exists()) {
					root.mkdirs();
				}

				// save data to a temp file named "unknown" in the audio storage folder
				try {
					Logger.setDebugLog(TAG, "storage audio tmp file=unknown");
					// A fixed name, so byte-array input always gets the title "unknown", since
					// that name has no dot.
					playAudioFile = new File(root, "unknown");
					if (playAudioFile != null && playAudioFile.exists()) {
						playAudioFile.delete();
					}
					FileOutputStream fos = new FileOutputStream(playAudioFile);
					try {
						fos.write(data);
						fos.flush();
					} finally {
						fos.close();
					}
				} catch (Exception ex) {
					ex.printStackTrace();
					if (playAudioFile != null && playAudioFile.exists()) {
						playAudioFile.delete();
					}
					return null;
				}
			} else {
				Logger.setErrorLog(TAG, "No media data found.");
				return null;
			}
		} else {
			Logger.setDebugLog(TAG, "get audio media by filename=" + filename);
			dataType = MEDIA_SRC_TYPE_FILENAME;
			playAudioFile = new File(filename);
		}

		mediaInfo  = new ByteArrayOutputStream();
		MediaMetadataRetriever mAudioInfo = new MediaMetadataRetriever(); 
		try {
	        FileInputStream fis = new FileInputStream(playAudioFile);
	        try {
	        	mAudioInfo.setDataSource(fis.getFD());
	        } finally {
	        	fis.close();
	        }
			
			Logger.setDebugLog(TAG, "Audio AUTHOR: " + mAudioInfo.extractMetadata(MediaMetadataRetriever.METADATA_KEY_AUTHOR));
			Logger.setDebugLog(TAG, "Audio DATE: " + mAudioInfo.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DATE));

			String tmpMeta = mAudioInfo.extractMetadata(MediaMetadataRetriever.METADATA_KEY_AUTHOR);
			if(tmpMeta == null){
				// A missing value is written as a zero length with no bytes, so the reader can
				// still find the next field.
				mediaInfo.write(Converter.intToByteArray(0));
			} else {
				mediaInfo.write(Converter.intToByteArray(tmpMeta.getBytes("UTF-8").length));
				mediaInfo.write(tmpMeta.getBytes("UTF-8"));
			}

			// This field is always empty, a zero length with no bytes.
			mediaInfo.write(Converter.intToByteArray(0));
			
			tmpMeta = mAudioInfo.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DATE);
			if(tmpMeta == null){
				mediaInfo.write(Converter.intToByteArray(0));
			} else {
				mediaInfo.write(Converter.intToByteArray(tmpMeta.getBytes("UTF-8").length));
				mediaInfo.write(tmpMeta.getBytes("UTF-8"));
			}
			
			// get title from file's name
			String name = playAudioFile.getName();
			// Title is the file name up to its last dot, e.g. "song.mp3" gives "song".
			int split = name.lastIndexOf(".");
			if (-1 != split) {
				tmpMeta = name.substring(0, split);
			}
			else
				tmpMeta = name;
			Logger.setDebugLog(TAG, "Audio TITLE: " + tmpMeta);
			if(tmpMeta == null){
				mediaInfo.write(Converter.intToByteArray(0));
			} else {
				mediaInfo.write(Converter.intToByteArray(tmpMeta.getBytes("UTF-8").length));
				mediaInfo.write(tmpMeta.getBytes("UTF-8"));
			}

			Logger.setDebugLog(TAG, "Audio Meta info: "+ (new String(mediaInfo.toByteArray(), "UTF-8")));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// The finally block also runs after the null returns in the catch, so the temp file is
			// deleted on failure as well.
			if (dataType == MEDIA_SRC_TYPE_BYTEARRAY) {
				if (playAudioFile != null && playAudioFile.exists()) {
					playAudioFile.delete();
				}
			}
			try {
				mAudioInfo.release();
			} catch (IOException e) {
			}
		}
	
		return  mediaInfo.toByteArray();
	}	
}
