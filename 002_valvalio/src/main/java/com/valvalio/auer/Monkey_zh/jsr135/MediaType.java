/*
 * Holds the integer codes and small holder classes used for media handling: state codes, one-bit
 * media type flags, file extensions, and per-device session data. convertTypeToExt maps one type
 * flag to an extension string. MediaBase keeps the type code, and MediaRecordable adds a recording
 * location, a time limit and a MediaRecorder. MediaCamera and MediaMicphone add a two-field state
 * handshake: a caller requests a move away from the current state, then applies it or aborts it,
 * and getState reports the locked code while a request is pending.
 */
package com.valvalio.auer.Monkey_zh.jsr135;

import android.hardware.Camera;
import android.media.MediaRecorder;

public class MediaType {

	public static final int NM_MEDIA_STATE_TAKE_PICTURE = 4;
	public static final int NM_MEDIA_STATE_REC_PREVIEW = 3;
	public static final int NM_MEDIA_STATE_REC = 2;
	public static final int NM_MEDIA_STATE_PREVIEW = 1;
	public static final int NM_MEDIA_STATE_INIT = 0;
	/**
	 * Matches the starting value of the current and requested state fields in MediaCamera and
	 * MediaMicphone, so a new object reports this state until a request is applied.
	 */
	public static final int NM_MEDIA_STATE_UNUSED = -1;
	/**
	 * Returned by getState whenever the requested state differs from the current one, that is,
	 * between a successful request and its apply or abort.
	 */
	public static final int NM_MEDIA_STATE_LOCKED = -2;
	
	public static final int NM_MEDIA_PLAYID_UNUSED = -1;

	/**
	 * Each type code is one distinct bit, but convertTypeToExt compares with ==, so a value with
	 * several bits set maps to no extension.
	 */
	public static final int NM_MEDIA_TYPE_MIDI = 0x00000001;
	public static final int NM_MEDIA_TYPE_WAVE = 0x00000002;
	public static final int NM_MEDIA_TYPE_MP3 = 0x00000004;
	public static final int NM_MEDIA_TYPE_TONE = 0x00000008;
	public static final int NM_MEDIA_TYPE_AAC = 0x00000010;
	public static final int NM_MEDIA_TYPE_AWB = 0x00000020;
	public static final int NM_MEDIA_TYPE_AMR = 0x00000040;
	public static final int NM_MEDIA_TYPE_AU = 0x00000080;
	public static final int NM_MEDIA_TYPE_IMY = 0x00000100;
	public static final int NM_MEDIA_TYPE_WMA = 0x00000200;
	public static final int NM_MEDIA_TYPE_M4A = 0x00000400;
	public static final int NM_MEDIA_TYPE_MMF = 0x00000800;
	public static final int NM_MEDIA_TYPE_3GP = 0x00020000;
	public static final int NM_MEDIA_TYPE_MP4 = 0x00040000;
	public static final int NM_MEDIA_TYPE_AVI = 0x00080000;
	public static final int NM_MEDIA_TYPE_WMV = 0x00100000;
	public static final int NM_MEDIA_TYPE_MOV = 0x00200000;
	public static final int NM_MEDIA_TYPE_263 = 0x00400000;
	public static final int NM_MEDIA_TYPE_MPG = 0x00800000;
	public static final int NM_MEDIA_TYPE_CAMERA = 0x00004000;
	public static final int NM_MEDIA_TYPE_MICPHONE = 0x00008000;

	public static final String MEDIA_MIDI = "mid";
	public static final String MEDIA_MIDI_2 = "midi";
	public static final String MEDIA_WAVE = "wav";
	public static final String MEDIA_MP3 = "mp3";
	public static final String MEDIA_TONE = "jts";
	public static final String MEDIA_AAC = "aac";
	public static final String MEDIA_AWB = "awb";
	public static final String MEDIA_AMR = "amr";
	public static final String MEDIA_AU = "au";
	public static final String MEDIA_IMY = "imy";
	public static final String MEDIA_WMA = "wma";
	public static final String MEDIA_M4A = "m4a";
	public static final String MEDIA_MMF = "mmf";
	public static final String MEDIA_3GP = "3gp";
	public static final String MEDIA_MP4 = "mp4";
	public static final String MEDIA_AVI = "avi";
	public static final String MEDIA_WMV = "wmv";
	public static final String MEDIA_ASF = "asf";
	public static final String MEDIA_MOV = "mov";
	/**
	 * Same string as MEDIA_3GP, so NM_MEDIA_TYPE_3GP and NM_MEDIA_TYPE_263 both convert to "3gp".
	 */
	public static final String MEDIA_263 = "3gp";
	public static final String MEDIA_MPG = "mpg";

	/**
	 * Action selectors for the private update methods of MediaCamera and MediaMicphone, which as
	 * nested static classes can read these private constants.
	 */
	private final static int ACTION_REQUEST = 0;
	private final static int ACTION_APPLY = 1;
	private final static int ACTION_ABORT = 2;
	
	/**
	 * Returns the extension for exactly one type flag, or null for any value without a branch,
	 * including NM_MEDIA_TYPE_CAMERA, NM_MEDIA_TYPE_MICPHONE, zero and combined flags; for example
	 * 0x00000004 gives "mp3" while 0x00000006 gives null.
	 */
	public static String convertTypeToExt(int type) {
		String extName = null;
		if (NM_MEDIA_TYPE_MIDI == type) {
			extName = MEDIA_MIDI;
		} else if (NM_MEDIA_TYPE_WAVE == type) {
			extName = MEDIA_WAVE;
		} else if (NM_MEDIA_TYPE_MP3 == type) {
			extName = MEDIA_MP3;
		} else if (NM_MEDIA_TYPE_TONE == type) {
			extName = MEDIA_TONE;
		} else if (NM_MEDIA_TYPE_AAC == type) {
			extName = MEDIA_AAC;
		} else if (NM_MEDIA_TYPE_AWB == type) {
			extName = MEDIA_AWB;
		} else if (NM_MEDIA_TYPE_AMR == type) {
			extName = MEDIA_AMR;
		} else if (NM_MEDIA_TYPE_AU == type) {
			extName = MEDIA_AU;
		} else if (NM_MEDIA_TYPE_IMY == type) {
			extName = MEDIA_IMY;
		} else if (NM_MEDIA_TYPE_WMA == type) {
			extName = MEDIA_WMA;
		} else if (NM_MEDIA_TYPE_M4A == type) {
			extName = MEDIA_M4A;
		} else if (NM_MEDIA_TYPE_MMF == type) {
			extName = MEDIA_MMF;
		} else if (NM_MEDIA_TYPE_3GP == type) {
			extName = MEDIA_3GP;
		} else if (NM_MEDIA_TYPE_MP4 == type) {
			extName = MEDIA_MP4;
		} else if (NM_MEDIA_TYPE_AVI == type) {
			extName = MEDIA_AVI;
		} else if (NM_MEDIA_TYPE_WMV == type) {
			extName = MEDIA_WMV;
		} else if (NM_MEDIA_TYPE_MOV == type) {
			extName = MEDIA_MOV;
		} else if (NM_MEDIA_TYPE_263 == type) {
			extName = MEDIA_263;
		} else if (NM_MEDIA_TYPE_MPG == type) {
			extName = MEDIA_MPG;
		} else {
			extName = null;
		}
		return extName;
	}
	
	/**
	 * Root holder for the type code, which stays 0, matching no type flag, until a subclass
	 * constructor sets it.
	 */
	public static class MediaBase {
		private int type;
		
		public void setType(int type) {
			this.type = type;
		}
		
		public int getType() {
			return type;
		}
	}
	
	public static class MediaCamera extends MediaRecordable {
		//Camera Canvas location/size
		private int cameraX;
		private int cameraY;
		private int cameraW;
		private int cameraH;
		
		//Camera Operation size
		private int cameraOpW;
		private int cameraOpH;
		
		//Camera Hidden
		private boolean mHidden;
		
		//Camera Player
		private Camera mCamera;
		
		//Current State
		private int mCurrentState = -1;
		/**
		 * Both state fields start at -1 (NM_MEDIA_STATE_UNUSED); equal values mean no request is
		 * pending.
		 */
		private int mRequestState = -1;
		
		//camera picture location
		private String picture;
		
		private boolean mPlayed;
		
		/**
		 * A new camera is typed as NM_MEDIA_TYPE_CAMERA and starts hidden.
		 */
		public MediaCamera() {
			this.setType(MediaType.NM_MEDIA_TYPE_CAMERA);
			this.setHidden(true);
		}
		
		public int getCurrentState() {
			return mCurrentState;
		}
		
		public int getRequestState() {
			return mRequestState;
		}
		
		/**
		 * Succeeds only when fromState equals both the current and the requested state, so a
		 * second request is refused until the first is applied or aborted. Example: from the
		 * initial -1/-1, request(-1, 1) sets the requested state to 1 and returns true; getState
		 * then gives -2, and a following request(-1, 3) returns false.
		 */
		public boolean request(int fromState, int toState) {
			return update(fromState, toState, ACTION_REQUEST);
		}
		
		/**
		 * Commits the pending request only when toState equals the requested state: continuing the
		 * example, apply(1) sets the current state to 1 and getState returns 1, while apply(2)
		 * would return false and change nothing.
		 */
		public boolean apply(int toState) {
			return update(toState, 0, ACTION_APPLY);
		}
		
		/**
		 * Drops a pending request by copying the current state back into the requested state; the
		 * result of update is discarded because this branch cannot fail.
		 */
		public void abort() {
			update(0, 0, ACTION_ABORT);
		}
		
		public int getState() {
			return (mCurrentState != mRequestState ? NM_MEDIA_STATE_LOCKED : mCurrentState);
		}
		
		/**
		 * Shared by request, apply and abort, and synchronized on this object so each check and
		 * its state write happen as one step; apply passes 0 as arg2, which is ignored.
		 */
		private synchronized boolean update(int arg1, int arg2, int action) {
			boolean result = true;
			if (action == ACTION_REQUEST) {
				if ((arg1 == mCurrentState) && (arg1 == mRequestState)) {
					mRequestState = arg2;
				} else {
					result = false;
				}
			} else if (action == ACTION_APPLY) {
				if (arg1 == mRequestState) {
					mCurrentState = mRequestState;
					result = true;
				} else {
					result = false;
				}
			} else {	//Abort
				mRequestState = mCurrentState;
			}
			return result;
		}
		
		public void setDisplaySize(int x, int y, int w, int h) {
			this.cameraX = x;
			this.cameraY = y;
			this.cameraW = w;
			this.cameraH = h;
		}
		
		public void setPlayer(Camera camera) {
			mCamera = camera;
		}
		
		public Camera getPlayer() {
			return mCamera;
		}
		
		/*/////////////////////////
		 * Getter & Setter
		 *////////////////////////
		public void setCameraX(int cameraX) {
			this.cameraX = cameraX;
		}

		public int getCameraX() {
			return cameraX;
		}

		public void setCameraY(int cameraY) {
			this.cameraY = cameraY;
		}

		public int getCameraY() {
			return cameraY;
		}

		public void setCameraW(int cameraW) {
			this.cameraW = cameraW;
		}

		public int getCameraW() {
			return cameraW;
		}

		public void setCameraH(int cameraH) {
			this.cameraH = cameraH;
		}

		public int getCameraH() {
			return cameraH;
		}

		public void setCameraOpW(int w) {
			this.cameraOpW = w;
		}

		public int getCameraOpW() {
			return cameraOpW;
		}

		public void setCameraOpH(int h) {
			this.cameraOpH = h;
		}

		public int getCameraOpH() {
			return cameraOpH;
		}

		public void setHidden(boolean hidden) {
			this.mHidden = hidden;
		}

		public boolean isHidden() {
			return mHidden;
		}

		public void setPicture(String picture) {
			this.picture = picture;
		}

		public String getPicture() {
			return picture;
		}

		public void setPlayed(boolean mPlayed) {
			this.mPlayed = mPlayed;
		}

		public boolean isPlayed() {
			return mPlayed;
		}
		
	}
	
	/**
	 * Microphone session with the same request, apply and abort handshake as MediaCamera, typed as
	 * NM_MEDIA_TYPE_MICPHONE.
	 */
	public static class MediaMicphone extends MediaRecordable {
		//Current State
		private int mCurrentState = -1;
		private int mRequestState = -1;
		
		public MediaMicphone() {
			this.setType(NM_MEDIA_TYPE_MICPHONE);
		}
		
		/**
		 * Writes the current state directly, skipping the checks in update; leaving it different
		 * from the requested state makes getState report locked.
		 */
		public void setCurrentState(int state) {
			mCurrentState = state;
		}
		
		public int getCurrentState() {
			return mCurrentState;
		}
		
		public void setRequestState(int state) {
			mRequestState = state;
		}
		
		public int getRequestState() {
			return mRequestState;
		}
		
		public int getState() {
			return (mCurrentState != mRequestState ? NM_MEDIA_STATE_LOCKED : mCurrentState);
		}
		
		public boolean request(int fromState, int toState) {
			return update(fromState, toState, ACTION_REQUEST);
		}
		
		public boolean apply(int toState) {
			return update(toState, 0, ACTION_APPLY);
		}
		
		public void abort() {
			update(0, 0, ACTION_ABORT);
		}
		
		private synchronized boolean update(int arg1, int arg2, int action) {
			boolean result = true;
			if (action == ACTION_REQUEST) {
				if ((arg1 == mCurrentState) && (arg1 == mRequestState)) {
					mRequestState = arg2;
				} else {
					result = false;
				}
			} else if (action == ACTION_APPLY) {
				if (arg1 == mRequestState) {
					mCurrentState = mRequestState;
					result = true;
				} else {
					result = false;
				}
			} else {	//Abort
				mRequestState = mCurrentState;
			}
			return result;
		}
		
	}
	
	/**
	 * Recording data shared by camera and microphone: output location, cache location, a time
	 * limit of 0 until set, and the MediaRecorder.
	 */
	public static class MediaRecordable extends MediaBase {
		
		private String location = null;
		private String cacheLocation = null;
		
		private int limitTime = 0;
		private MediaRecorder recorder = null;
		
		public void setLocation(String filename) {
			location = filename;
		}
		
		public String getLocation() {
			return location;
		}
		
		public void setLimitTime(int limit) {
			limitTime = limit;
		}
		
		public int getLimitTime() {
			return limitTime;
		}
		
		public void setRecorder(MediaRecorder recorder) {
			this.recorder = recorder;
		}
		
		public MediaRecorder getRecorder() {
			return recorder;
		}
		
		public void setCacheLocation(String location) {
			cacheLocation = location;
		}
		
		public String getCacheLocation() {
			return cacheLocation;
		}
	}
}
