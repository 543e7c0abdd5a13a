/*
 * Manages numbered audio players on Android by mapping each integer player id to a prepared
 * MediaPlayer. mediaAudioOpen must run first for an id, because play, pause, close, seek, position
 * and volume calls only look the id up and report failure (false or -1) when it is absent.
 * Byte-array sources are written to temporary files under the audio storage directory and tracked
 * per id so that close or triggerMediaFinalize can delete them. pauseTable carries each id's pause
 * flag to its completion listener, while resumeList carries players from triggerMediaPause to
 * triggerMediaResume. Static volume fields, set in the constructor and moved by syncMaxVolume,
 * scale the system music stream volume.
 */
package com.valvalio.nemogo.jsr135;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.view.KeyEvent;

import com.valvalio.nemogo.framework.IFramework;
import com.valvalio.nemogo.midp.BaseMIDPActivity;
import com.valvalio.nemogo.utility.Config;
import com.valvalio.nemogo.utility.Converter;
import com.valvalio.nemogo.utility.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class JAMAudioPlayer {

	private static final String TAG = "JAMAudioPlayer";
	/**
	 * Event code passed to core.triggerAudioPlayerComplete each time a player's completion
	 * listener runs.
	 */
	private static final int AUDIO_PLAY_COMPLETE = 0;
	private static final int MEDIA_SRC_TYPE_PLAYID = 1;
	private static final int STOPPED_AT_TIME = 1;
	/**
	 * Source kinds in getAudioInfo, where they decide whether the finally block deletes the file
	 * it read.
	 */
	private static final int MEDIA_SRC_TYPE_BYTEARRAY = 2;
	private static final int MEDIA_SRC_TYPE_FILENAME  = 3;
	
	/**
	 * Player id to prepared MediaPlayer; reopening an id replaces the entry and releases the old
	 * player.
	 */
	private Hashtable<Integer, MediaPlayer> audioPlayerTable = null;
	
	/**
	 * Player id to the temporary file written for a byte-array source; ids opened from a filename
	 * have no entry.
	 */
	private Hashtable<Integer, File> audioTmpFileTable = null;
	
	/**
	 * Pause flag per player id: set to false by mediaAudioPlay and to true by mediaAudioPause. The
	 * completion listener reads a missing entry as not paused.
	 */
	private Hashtable<Integer, Boolean> pauseTable = new Hashtable<Integer, Boolean>();
	
	/**
	 * Players that triggerMediaPause stopped while they were playing; triggerMediaResume restarts
	 * them and then empties the list.
	 */
	private ArrayList<MediaPlayer> resumeList = new ArrayList<MediaPlayer>();

	private BaseMIDPActivity rootActivity = null;

	public JAMAudioPlayer(BaseMIDPActivity root) {
		audioPlayerTable = new Hashtable<Integer, MediaPlayer>();
		audioTmpFileTable = new Hashtable<Integer, File>();
		rootActivity = root;
		// The fields are static, so the most recently constructed instance sets them. The starting
		// ceiling is the stream maximum times 0.8; for example, a maximum of 15 gives 12.
		nemoSysMaxAudioVolume = ((AudioManager) rootActivity.getSystemService(Context.AUDIO_SERVICE)).getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		nemoMaxAudioVolume = nemoSysMaxAudioVolume * nemoAudioConvert;
	}

	/**
	 * With musicSource set, writes the bytes to a temporary file and opens that file; otherwise
	 * opens filename. Returns false if writing or preparing throws.
	 */
	public boolean mediaAudioOpen(int type, int player, byte[] musicSource,
			String filename) {
		boolean retVal = true;
		MediaPlayer audioPlay = new MediaPlayer();
		File audiotmpFile = null;
		Logger.setDebugLog(TAG, "mediaAudioOpen, create audio player.....");
		// mkdir creates only the last directory level, so the parent path must already exist.
		File mInstallInventory = new File(Config.AUDIO_STORAGE_PATH);
		if(!mInstallInventory.exists()){
			mInstallInventory.mkdir();					
		}

		if(musicSource != null){
			try
			{
				String extName = MediaType.convertTypeToExt(type);
				
				// The name uses the first number from the table size up that no open player uses.
				int tmpIndex = audioTmpFileTable.size();
				while(audioTmpFileTable.containsValue(new File(Config.AUDIO_STORAGE_PATH + "em1audiotmp"+tmpIndex+"."+extName))){
					tmpIndex++;
				}
				audiotmpFile = new File(Config.AUDIO_STORAGE_PATH + "em1audiotmp"+tmpIndex+"."+extName);				
				Logger.setDebugLog(TAG, "mediaAudioOpen audiotmpFile path: "+ audiotmpFile.getPath());
				
				FileOutputStream out = new FileOutputStream(audiotmpFile);	
				out.write(musicSource);
				out.close();
				
				// Recorded under the player id so that mediaAudioClose or triggerMediaFinalize
				// deletes it.
				audioTmpFileTable.put(Integer.valueOf(player),
						 audiotmpFile);
				 
				 // From here filename only feeds the log line; the stream opens audiotmpFile.
				 filename = audiotmpFile.getPath();
			}catch(Exception e){			    	
		    	e.printStackTrace();
				
				retVal = false;
		    }
			
			Logger.setDebugLog(TAG, "mediaAudioOpen musicSource byte array type");
			
		} else {
			audiotmpFile = new File(filename);
			Logger.setDebugLog(TAG, "mediaAudioOpen filename=" + filename);
		}

		try { 
			Logger.setDebugLog(TAG, "mediaAudioOpen audio file name: "
					+ filename);
			// The player reads through the file descriptor, so the stream can be closed as soon as
			// setDataSource returns.
			FileInputStream fis = new FileInputStream(audiotmpFile);

			try {
				audioPlay.setAudioStreamType(AudioManager.STREAM_MUSIC);
				audioPlay.setDataSource(fis.getFD());
			} finally {
				fis.close();
			}
			// prepare runs synchronously; the player has to reach this state before start, seekTo
			// or getDuration can be used.
			audioPlay.prepare();

			// An existing entry for the same player id is released when it is replaced.
			MediaPlayer oldPlay = audioPlayerTable.put(Integer.valueOf(player),
                    audioPlay );
			if (oldPlay != null) {
				oldPlay.release();
			}
			
			Logger.setDebugLog(TAG,
					"mediaAudioOpen push audio player to audioPlayTable");
		} catch (Exception e) {
			e.printStackTrace();
			// On failure only the new player is released, so any earlier entry for this id stays
			// usable.
			audioPlay.release();

			retVal = false;
		}

		return retVal;
	}

	/**
	 * count is the number of plays, and -1 loops indefinitely. Returns false only if the id is
	 * unknown or start throws.
	 */
	public boolean mediaAudioPlay(int type, final int player, final int count, final IFramework core) {
		boolean retVal = true;
		final MediaPlayer audioPlay = (MediaPlayer) audioPlayerTable
				.get(Integer.valueOf(player));

		if (audioPlay == null) {
			Logger.setErrorLog(TAG,
					"mediaAudioPlay, can't find audio play with playerID");

			retVal = false;
		} else {
			try {
				Logger.setDebugLog(TAG, "mediaAudioPlay starting audio player");
				
				// Clears any earlier pause so that the first completion after this start counts
				// down.
				pauseTable.put(Integer.valueOf(player), false);
								
				// Each listener keeps its own repeat count and reads only its own player's pause
				// state.
				audioPlay.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
					// Each call installs a new listener, so the countdown restarts from count on
					// every play. With count 3, the completions leave 2 and 1, which seek back to
					// zero, and then 0, which does not. With -1 the value is reset to 1 each time,
					// so every completion seeks.
					private int repeatCount = count;

					@Override
					public void onCompletion(MediaPlayer mp){
						// Boolean.TRUE.equals treats a missing entry (null) the same as false.
						boolean isPause = Boolean.TRUE.equals(pauseTable.get(Integer.valueOf(player)));
					    Logger.setDebugLog(TAG, "mediaAudioPlay, onCompletion start repeatCount="+repeatCount+", isPause="+isPause);
					    
						if (!isPause) {
							try{
								if(count == -1)  // when loop = -1, play file repeatly
								             repeatCount = 1;
								          else 
								             repeatCount--;
									       
									if (repeatCount > 0) {
										mp.seekTo(0);			
									}
							 }catch (Exception e){
								   e.printStackTrace();
							 }
						}											
						//when complete, send java platform event
		                core.triggerAudioPlayerComplete(AUDIO_PLAY_COMPLETE, player, mp.getCurrentPosition());
		                Logger.setDebugLog(TAG, "mediaAudioPlay, onCompletion end");
					}
				});
				
				audioPlay.start();
				
				
			} catch (Exception e) {
				e.printStackTrace();

				retVal = false;
			}
		}

		return retVal;
	}

	/**
	 * Marks the id as paused in both branches, so its next completion skips the countdown. Returns
	 * false only when the id is unknown.
	 */
	public boolean mediaAudioPause(int type, int player) {
		boolean retVal = true;
		
		MediaPlayer audioPlay = audioPlayerTable.get(Integer.valueOf(player));

		if (audioPlay == null) {
			Logger.setErrorLog(TAG,
					"mediaAudioPause, can't find audio play with playerID");

			retVal = false;
		} else {
		    if(audioPlay.isPlaying()) {
				pauseTable.put(Integer.valueOf(player), true);
				 
				audioPlay.pause();
			 
		    	Logger.setDebugLog(TAG, "mediaAudioPause, audio player is paused");
			} else {
				// A player that is not playing is dropped from resumeList so that a later
				// triggerMediaResume does not restart it.
				pauseTable.put(Integer.valueOf(player), true);
				resumeList.remove(audioPlay);
                Logger.setDebugLog(TAG, "mediaAudioPause, audio player is completed");
			}
		}

		return retVal;
	}

	/**
	 * Clears the pause flag and the resume entry before release, so triggerMediaResume never
	 * reaches the released player.
	 */
	public boolean mediaAudioClose(int type, int player) {
		boolean retVal = true;
		
		MediaPlayer audioPlay = (MediaPlayer) audioPlayerTable.get(Integer
				.valueOf(player));

		if (audioPlay == null) {
			Logger.setErrorLog(TAG,
					"mediaAudioClose, can't find audio play with playerID");

			retVal = false;
		} else {
			pauseTable.remove(Integer.valueOf(player));
			resumeList.remove(audioPlay);
			audioPlay.release();
			Logger.setDebugLog(TAG, "mediaAudioClose, audio player is released");
			
			File delFile = audioTmpFileTable.get(Integer
					.valueOf(player));
			// The record is removed only inside this branch, so an entry whose file is already
			// gone stays until triggerMediaFinalize clears the table.
			if( delFile != null && delFile.exists()){
				 delFile.delete();
				 Logger.setDebugLog(TAG, "mediaAudioClose, delete tmp audio file");
				 
				 audioTmpFileTable.remove(Integer.valueOf(player));
				 Logger.setDebugLog(TAG,
					"mediaAudioClose, remove tmp file record of audioTmpFileTable");
			}
			
			audioPlayerTable.remove(Integer.valueOf(player));
			Logger.setDebugLog(TAG,
					"mediaAudioClose audio player release success");
		}

		return retVal;
	}

	/**
	 * Uses a throwaway player that is never stored in the table. Returns the length in
	 * milliseconds, or -1 when anything throws.
	 */
	public int getMediaDuration(int type, byte[] musicSource, String filename) {
		MediaPlayer audioPlay = new MediaPlayer();
		Logger.setDebugLog(TAG, "getMediaDuration, get media duration");
		
		int duration = -1;		
		
		if(musicSource != null){			
			 try{
				 String extName = MediaType.convertTypeToExt(type);

				 // Fixed name, so each byte-array call overwrites the copy made by the previous
				 // call.
				 File audiotmpFile = new File(Config.AUDIO_STORAGE_PATH + "audiotmpDuration."+extName);					
				 Logger.setDebugLog(TAG, "getMediaDuration, audiotmpFile path=" + audiotmpFile.getPath());
				 if (!audiotmpFile.exists()) {
				 	 audiotmpFile.createNewFile();
				 }					 
				 FileOutputStream out = new FileOutputStream(audiotmpFile);	
				 out.write(musicSource);
				 out.close();
				 
				 Logger.setDebugLog(TAG, "getMediaDuration, musicSource byte array type, tmpfile="
								+ audiotmpFile.getAbsolutePath());
				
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
			  }catch(Exception e){
		    	e.printStackTrace();
		    	duration = -1;
		      }
			

		} else {
			try {
				Logger.setDebugLog(TAG,
						"getMediaDuration, from File filename=" + filename);
				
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
			}
		}

		return duration;
	}

	/**
	 * now is a position in milliseconds. Returns 1 when the id is found and -1 otherwise.
	 */
	public int setMediaCurrentPosition(int mma_type, int java_player, int now) {
		int result = 1;
		MediaPlayer audioPlay = (MediaPlayer) audioPlayerTable
				.get(Integer.valueOf(java_player));

		if (audioPlay == null) {
			Logger.setErrorLog(TAG,
					"setMediaCurrentPosition, can't find audio play with playerID");

			result = -1;
		} else {
			Logger.setDebugLog(TAG, "setMediaCurrentPosition, set audio position time is"
					+ now);
			
			audioPlay.seekTo(now);
			
			Logger.setDebugLog(TAG, "setMediaCurrentPosition, set audio position success");
		}

		return result;
	}

	/**
	 * Returns the position in milliseconds, or -1 for an unknown id.
	 */
	public int getMediaCurrentPosition(int mma_type, int java_player) {
		int currentpos = -1;

		MediaPlayer audioPlay = (MediaPlayer) audioPlayerTable
				.get(Integer.valueOf(java_player));

		if (audioPlay == null) {
			Logger.setErrorLog(TAG,
					"getMediaCurrentPosition, can't find audio play with playerID");

			currentpos = -1;
		} else {
			currentpos = audioPlay.getCurrentPosition();
			
			Logger.setDebugLog(TAG, "getMediaCurrentPosition, get audio Current position is "+currentpos);
		}

		return currentpos;
	}

	/**
	 * Checks the id only to see that it exists; the volume is applied to the whole music stream,
	 * not to that one player. Returns the requested volume, or -1 for an unknown id.
	 */
	public int setMediaAudioVolumne(int mma_type, int java_player, int volumne) {
		MediaPlayer audioPlay = (MediaPlayer) audioPlayerTable
				.get(Integer.valueOf(java_player));

		if (audioPlay == null) {
			Logger.setErrorLog(TAG,
					"setMediaAudioVolumne, can't find audio play with playerID");

			volumne = -1;
		} else {
			AudioManager mAudioManager = (AudioManager) rootActivity.getSystemService(Context.AUDIO_SERVICE);
			// Scales 0–100 to stream steps and then by the ratio. With a maximum of 15, a ratio of
			// 0.8 and volume 50: 50*15/100*0.8 = 6.
			int curVol = (int)(volumne * nemoSysMaxAudioVolume / 100.0 * nemoAudioConvert);
			if(curVol > nemoSysMaxAudioVolume)
				curVol = (int)nemoSysMaxAudioVolume;
		    if(curVol < 0)
		        curVol = 0;
			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,  curVol , 0);
		}

		return volumne;
	}

	/**
	 * Releases every stored player and deletes every recorded temporary file, then empties both
	 * tables. pauseTable and resumeList are left as they are.
	 */
	public void triggerMediaFinalize() {
		if( audioPlayerTable.size() > 0){
			Logger.setDebugLog(TAG, "triggerMediaFinalize, delete media player object  start...... ");
		
			Enumeration<MediaPlayer> mps = audioPlayerTable.elements();
			
			while( mps.hasMoreElements()){
				MediaPlayer mp = mps.nextElement();
				mp.release();
			}
			
			Logger.setDebugLog(TAG, "triggerMediaFinalize, delete media player object  complete...... ");
		
			audioPlayerTable.clear();
		
			Logger.setDebugLog(TAG, "triggerMediaFinalize, clear mediaplayer handler  success ");
		}
	
		if( audioTmpFileTable.size() > 0){
			Logger.setDebugLog(TAG, "triggerMediaFinalize, delete audio tmp file start...... ");
		
			Enumeration<File> tmp = audioTmpFileTable.elements();
			
			while( tmp.hasMoreElements() ){
				File ftmp = tmp.nextElement();
				ftmp.delete();
			}
			
			Logger.setDebugLog(TAG, "triggerMediaFinalize, delete audio tmp file complete...... ");
		
			audioTmpFileTable.clear();
		
			Logger.setDebugLog(TAG, "triggerMediaFinalize, clear audio tmp file handler  success ");
		}		
	}
	
	/**
	 * Packs four fields, each as a length from Converter.intToByteArray followed by UTF-8 bytes:
	 * author, an empty field, date, and title. A filename takes precedence over data. Returns null
	 * when neither is given or when any step throws.
	 */
	public byte[] getAudioInfo(int mma_type, byte[] data, String filename) {
		Logger.setDebugLog(TAG, "getAudioInfo");

	    int sourceType;
		File playAudioFile = null;
		if (filename == null) {
			if (data != null && data.length > 0) {
			    //STEP 1: Get temp file by byteArray ...
			    Logger.setDebugLog(TAG, "get audio media by byteArray!!!");
			    sourceType = MEDIA_SRC_TYPE_BYTEARRAY;
	
			    File root = new File(Config.AUDIO_STORAGE_PATH);
				if (!root.exists()) {
					root.mkdirs();
				}
				FileOutputStream fos  = null;
				try {
					Logger.setDebugLog(TAG, "storage audio tmp file=unknown");
					// The byte-array copy is always named "unknown", so its title field becomes
					// "unknown".
					playAudioFile = new File(root, "unknown");
					if (playAudioFile != null && playAudioFile.exists()) {
						playAudioFile.delete();
					}
					fos = new FileOutputStream(playAudioFile);
					// The inner finally closes the stream before an error reaches the outer catch,
					// which then deletes the partial file.
					try{
						fos.write(data);
						fos.flush();
					}catch(Throwable t){
						throw t;
					} finally {
						fos.close();
						fos = null;
					}
					
				} catch (Exception e) {
					e.printStackTrace();
					if (playAudioFile != null && playAudioFile.exists()) {
						playAudioFile.delete();
					}
					return null;
				} 
				//STEP 2: Get and pack audio's meta info: Author, Date, Title
			} else {
				Logger.setErrorLog(TAG, "No media data found.");
				return null;
			}
		} else {
			sourceType = MEDIA_SRC_TYPE_FILENAME;
			Logger.setDebugLog(TAG, "get audio media by filename="+filename);
			playAudioFile = new File(filename);
		}
		
		ByteArrayOutputStream mediaInfo = new ByteArrayOutputStream();
		MediaMetadataRetriever mAudioInfo = new MediaMetadataRetriever();
		String tmpMeta = null;
		try {
			FileInputStream fis = new FileInputStream(playAudioFile);

			try {
				mAudioInfo.setDataSource(fis.getFD());
			} finally {
				fis.close();
			}
			
			Logger.setDebugLog(TAG, "Audio AUTHOR: " + mAudioInfo.extractMetadata(MediaMetadataRetriever.METADATA_KEY_AUTHOR));
			Logger.setDebugLog(TAG, "Audio DATE: " + mAudioInfo.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DATE));
			
			tmpMeta = mAudioInfo.extractMetadata(MediaMetadataRetriever.METADATA_KEY_AUTHOR);
			if (tmpMeta == null) {
				mediaInfo.write(Converter.intToByteArray(0));
			} else {
				mediaInfo.write(Converter.intToByteArray(tmpMeta.getBytes("UTF-8").length));
				mediaInfo.write(tmpMeta.getBytes("UTF-8"));
			}
			tmpMeta = null;
			// tmpMeta was set to null just above, so the second field is always written with
			// length zero.
			if (tmpMeta == null) {
				mediaInfo.write(Converter.intToByteArray(0));
			} else {
				mediaInfo.write(Converter.intToByteArray(tmpMeta.getBytes("UTF-8").length));
				mediaInfo.write(tmpMeta.getBytes("UTF-8"));
			}
			tmpMeta = mAudioInfo.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DATE);
			if (tmpMeta == null) {
				mediaInfo.write(Converter.intToByteArray(0));
			} else {
				mediaInfo.write(Converter.intToByteArray(tmpMeta.getBytes("UTF-8").length));
				mediaInfo.write(tmpMeta.getBytes("UTF-8"));
			}
			String tmpName = playAudioFile.getName();
			// The title is the file name cut at its last dot; a name without a dot is used whole.
			int lastIndex = tmpName.lastIndexOf(".");
			if (-1 != lastIndex) {
				tmpMeta = tmpName.substring(0, lastIndex);
			} else {
				tmpMeta = tmpName;
			}
			Logger.setDebugLog(TAG, "Audio TITLE: " + tmpMeta);
			if (tmpMeta == null) {
				mediaInfo.write(Converter.intToByteArray(0));
			} else {
				mediaInfo.write(Converter.intToByteArray(tmpMeta.getBytes("UTF-8").length));
				mediaInfo.write(tmpMeta.getBytes("UTF-8"));
			}
			
			Logger.setDebugLog(TAG, "Audio Meta info: " + new String(mediaInfo.toByteArray(), "UTF-8"));

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally 
		{
			// Only the byte-array copy is deleted; a caller's named file is left in place.
			if(sourceType==MEDIA_SRC_TYPE_BYTEARRAY){
				if (playAudioFile != null && playAudioFile.exists()) {
					playAudioFile.delete();
				}
			}
			mAudioInfo.release();
		}
		return mediaInfo.toByteArray();
	}

	/**
	 * Pauses only players that are playing and remembers them for triggerMediaResume. pauseTable
	 * is not touched, so completion handling for these players is unchanged.
	 */
	public void triggerMediaPause() {
		if( audioPlayerTable.size() > 0){
			Logger.setDebugLog(TAG, "triggerMediaPause");
			
			Enumeration<MediaPlayer> mps = audioPlayerTable.elements();
			
			while( mps.hasMoreElements()){
				MediaPlayer mp = mps.nextElement();
				// Only playing players are paused and kept for the resume.
				if (mp.isPlaying()) {
					mp.pause();
					resumeList.add(mp);
				}
			}
		}
	}

	public void triggerMediaResume() {
		if( audioPlayerTable.size() > 0){
			Logger.setDebugLog(TAG, "triggerMediaResume");
			
			Enumeration<MediaPlayer> mps = audioPlayerTable.elements();
			
			while( mps.hasMoreElements()){
				MediaPlayer mp = mps.nextElement();
				// Resumes only the players that the app pause stopped while playing.
				if (resumeList.contains(mp)) {
					mp.start();
				}
			}
			// Cleared after every resume pass, including entries whose players no longer appear in
			// the table.
			resumeList.clear();
		}	
	}
	public void triggerMediaInitialize() {
		
	}
	/**
	 * Maximum music stream volume read in the constructor.
	 */
	static float nemoSysMaxAudioVolume;
	/**
	 * Adjustable ceiling, in stream steps, moved by syncMaxVolume and kept between 0 and the
	 * system maximum.
	 */
	static float nemoMaxAudioVolume;
	static float nemoMIDPAudioVolume;
	/**
	 * Ratio of the ceiling to the system maximum, applied in setMediaAudioVolumne; it starts at
	 * 0.8.
	 */
	static float nemoAudioConvert = (float)0.8;
	/**
	 * The volume-down key lowers the ceiling by one, and any other key raises it by one. If the
	 * result goes past either bound, only the ceiling is pinned and the ratio and stream stay
	 * unchanged. Otherwise the ratio is recomputed and the current stream volume is scaled by it.
	 * With a maximum of 15, a ceiling of 12 and volume down: the ceiling becomes 11, the ratio
	 * about 0.733, and a stream volume of 10 becomes 7.
	 */
	public void syncMaxVolume(int keyCode) {
		float curMaxAudioVolume = nemoMaxAudioVolume;
		if(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
		    curMaxAudioVolume -= 1;
		else 
			curMaxAudioVolume += 1;
		
		if( curMaxAudioVolume > nemoSysMaxAudioVolume) {
		    nemoMaxAudioVolume  = nemoSysMaxAudioVolume;
		} else if(curMaxAudioVolume < 0) {
			nemoMaxAudioVolume = 0;
		} else {
			nemoMaxAudioVolume = curMaxAudioVolume;
			AudioManager mAudioManager = (AudioManager) rootActivity.getSystemService(Context.AUDIO_SERVICE);
		    nemoAudioConvert = nemoMaxAudioVolume/nemoSysMaxAudioVolume;
		    mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,  (int)(mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC)*nemoAudioConvert), 0);
		}
	}

}
