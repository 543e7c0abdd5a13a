/*
 * Drives the device camera for a set of numbered players held in a table shared with the caller,
 * moving each MediaCamera through preview, still capture and video recording. Each public entry
 * point looks up the player by id, rejects locked or unsuitable states, and brackets every state
 * change with the camera object's request, then apply on success or abort on failure. Layout
 * changes to the single shared CameraView are posted to a Handler instead of being made inline.
 * Recording releases the Camera so a MediaRecorder can take the device, and stopping or committing
 * a recording opens a fresh Camera again.
 */
package com.valvalio.auer.Monkey_zh.jsr135;

import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.ShutterCallback;
import android.hardware.Camera.Size;
import android.media.MediaRecorder;
import android.media.MediaRecorder.OnInfoListener;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.RelativeLayout;

import com.valvalio.auer.Monkey_zh.framework.IFramework;
import com.valvalio.auer.Monkey_zh.midp.BaseMIDPActivity;
import com.valvalio.auer.Monkey_zh.utility.Config;
import com.valvalio.auer.Monkey_zh.utility.Logger;
import com.valvalio.auer.Monkey_zh.view.CameraView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.List;

// Camera states: -2 locked, 0 powered on, 1 previewing, 2 and 3 recording.
public class JAMCameraPlayer
{
	private static final String TAG = "JAMCameraPlayer";
	/**
	 * Message codes for mHandler; only UPDATE_CAMERA_DISPLAY and HIDE_DISPLAY_SURFACE have a case
	 * in handleMessage, and any other code falls to the default branch.
	 */
	private static final int CREATE_CAMERA_DISPLAY = 1;
	private static final int UPDATE_CAMERA_DISPLAY = 2;
	private static final int RECORD_STOPPED = 4;
	private static final int HIDE_DISPLAY_SURFACE = 3;
	/**
	 * Single preview view shared by every player, fetched from the activity on the first
	 * media_camera_create and reused afterwards.
	 */
	private CameraView mView;
	private BaseMIDPActivity mRootActivity;
	/**
	 * Player table owned by the caller and keyed by player id; entries are added in
	 * media_camera_create and removed on failed creation or in media_camera_close.
	 */
	private Hashtable<Integer, MediaType.MediaBase> mTables;
	/**
	 * Set to false when a recorder is configured and to true only after the record state has been
	 * applied, so the max-file-size listener can wait for media_record_start to finish before
	 * committing.
	 */
	boolean isRecordStart;
	/**
	 * Supported preview sizes read from the first Camera whose parameters are queried; cached for
	 * all players and never refreshed.
	 */
	private List<Size> mAllowedPreviewSize;
	
	/**
	 * Built with the no-argument constructor, so messages run on the looper of the thread that
	 * created this player rather than on the thread of the calling method.
	 */
	private Handler mHandler = new Handler()
	{
		
		@Override
		public void handleMessage(Message msg)
		{
			switch(msg.what)
			{
				case UPDATE_CAMERA_DISPLAY:
				{
					// The message carries the camera whose stored x, y, w and h become the view's
					// margins and size, placing the preview inside the root RelativeLayout.
					MediaType.MediaCamera cam = (MediaType.MediaCamera)msg.obj;
					mView.setVisibility(View.VISIBLE);
					RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(cam.getCameraW(), cam.getCameraH());
					param.setMargins(cam.getCameraX(), cam.getCameraY(), 0, 0);
					mRootActivity.getRootLayout().updateViewLayout(mView, param);
					Logger.setDebugLog(TAG, "In handler() UPDATE_CAMERA_DISPLAY");
				}
					break;
				case HIDE_DISPLAY_SURFACE:
				{
					// Shrinks the view to 1x1 at the origin before making it invisible, so the
					// surface stays in the layout but takes no visible space.
					RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(1,1);
					param.setMargins(0, 0, 0, 0);
					mRootActivity.getRootLayout().updateViewLayout(mView, param);
					mView.setVisibility(View.INVISIBLE);
					Logger.setDebugLog(TAG, "In handler() HIDE_DISPLAY_SURFACE");
				}
					break;
					
				default:
					break;
			}
			super.handleMessage(msg);
		}
		
	};
	
	/**
	 * Keeps a reference to the caller's table, so players added or removed here are visible to the
	 * caller as well.
	 */
	public JAMCameraPlayer(BaseMIDPActivity rootActivity, Hashtable<Integer, MediaType.MediaBase> tables)
	{
		this.mTables = tables;
		this.mRootActivity = rootActivity;
	}
	
	/**
	 * Wraps setPreviewDisplay so callers get a boolean; an IOException is printed and reported as
	 * false. A null holder detaches the preview surface.
	 */
	private boolean setCameraHolder(Camera cam, SurfaceHolder holder)
	{
		boolean success = false;
		try
		{
			cam.setPreviewDisplay(holder);
			success = true;
		}catch(IOException e)
		{
			e.printStackTrace();
		}
		return success;
	}
	
	/**
	 * Opens a new Camera after a failed recorder start and restores the stored preview size, the
	 * view's holder and the 90 degree orientation; preview restarts only when asked, matching
	 * whether it was visible before.
	 */
	private void reopenCamera(MediaType.MediaCamera cam, SurfaceHolder holder, boolean preview)
	{
		cam.setPlayer(Camera.open());
		Camera.Parameters parameters = cam.getPlayer().getParameters();
		parameters.setPreviewSize(cam.getCameraOpW(), cam.getCameraOpH());
		cam.getPlayer().setParameters(parameters);
		setCameraHolder(cam.getPlayer(), holder);
		cam.getPlayer().setDisplayOrientation(90);
		if(preview)
		{
			cam.getPlayer().startPreview();
		}
	}
	
	/**
	 * Registers a new player, waits for the view's surface, moves it from -1 to state 0 and opens
	 * the Camera without starting preview. The entry is put in the table before any check, so each
	 * failure path below removes it again to leave the id free. Returns false on a duplicate id, a
	 * surface that never reaches holder state 1, a refused state change, or any camera error.
	 */
	public boolean media_camera_create(int mma_type, int java_player, int x ,int y, int w, int h)
	{
		Logger.setDebugLog(TAG, "In media_camera_create().");
		if(mTables.containsKey(java_player))
		{
			Logger.setErrorLog(TAG, "In media_camera_create(),java_player exist!");
			return false;
		}
		MediaType.MediaCamera cam = new MediaType.MediaCamera();
		mTables.put(java_player, cam);
		
		if(null == mView)
		{
			mView = mRootActivity.getCameraView();
			Logger.setDebugLog(TAG, "In handler() CAMERA_VIEW_CREATE.");
		}
		// Polls the holder state up to 100 times at 30 ms, about three seconds in total, blocking
		// the caller until the surface reports state 1.
		int counter = 0;
		while(counter < 100)
		{
			if(mView.getHolderState() == 1)
			{
				break;
			}
			try
			{
				Thread.sleep(30);
			}catch(InterruptedException e){}
			counter++;
		}
		Logger.setDebugLog(TAG, "In media_camera_create(), it after the block section.");
		if(mView.getHolderState() != 1)
		{
			mTables.remove(java_player);
			Logger.setErrorLog(TAG, "In media_camera_create(),surface do not create sucessfully!");
			return false;
		}
		
		// A fresh player starts at -1; this request to 0 must succeed before the hardware is
		// touched, and later failures call abort to undo it.
		if(!cam.request(-1, 0))
		{
			mTables.remove(java_player);
			Logger.setErrorLog(TAG, "In media_camera_create(), update state error!");
			return false;
		}
		Camera camera = null;
		try
		{
			camera = Camera.open();
		}catch(Exception e)
		{
			cam.abort();
			mTables.remove(java_player);
			e.printStackTrace();
			return false;
		}
		Size optSize = null;
		try
		{
			if(null == mAllowedPreviewSize)
			{
				Camera.Parameters parameters = camera.getParameters();
				mAllowedPreviewSize = parameters.getSupportedPreviewSizes();
			}
			// The preview size is the supported size picked for the requested w and h; it is
			// stored separately from the display rectangle, which may differ.
			optSize = CameraView.getOptimalPreviewSize(mAllowedPreviewSize, w, h);
			cam.setCameraOpW(optSize.width);
			cam.setCameraOpH(optSize.height);
			cam.setCameraX(x);
			cam.setCameraY(y);
			// A 0x0 request takes the chosen preview size as the display size; for example if
			// 640x480 is picked, the view is laid out at 640x480. Any other pair is kept as given.
			if(w == 0 && h == 0)
			{
				cam.setCameraW(optSize.width);
				cam.setCameraH(optSize.height);
			}else
			{
				cam.setCameraW(w);
				cam.setCameraH(h);
			}
		}catch(Exception e)
		{
			e.printStackTrace();
			camera.release();
			cam.abort();
			mTables.remove(java_player);
			Logger.setErrorLog(TAG, "In media_camera_create(),set parmeters does not sucessful!");
			return false;
		}
		
		cam.setPlayer(camera);
		if(!cam.apply(0))
		{
			camera.release();
			cam.abort();
			mTables.remove(java_player);
			Logger.setErrorLog(TAG, "In media_camera_create(),apply state error!");
			return false;
		}
		Logger.setDebugLog(TAG, "In media_camera_create(),create camera ok!");
		return true;
	}
	
	/**
	 * Starts preview only from state 0 by requesting state 1, applying the stored preview size and
	 * attaching the shared view's holder. Any step that fails aborts the request, and a failed
	 * apply also stops the preview it just started, so the player stays in state 0.
	 */
	public boolean media_camera_play(int mma_type, int java_player)
	{
		Logger.setDebugLog(TAG, "In media_camera_play().");
		if(!mTables.containsKey(java_player))
		{
			Logger.setErrorLog(TAG, "In media_camera_play(), it cannot found playid.");
			return false;//cannot find player;
		}
		
		MediaType.MediaBase base = mTables.get(java_player);
		// Every lookup in this class compares against the same type code before casting to
		// MediaCamera.
		if(base.getType() != 16384)
		{
			Logger.setErrorLog(TAG, "In media_camera_play(), the type is invalid.");
			return false;
		}
		MediaType.MediaCamera cam = (MediaType.MediaCamera)base;
		int state = cam.getState();
		if(state == -2)
		{
			Logger.setErrorLog(TAG, "In media_camera_play(), the device is locked now.");
			return false;
		}
		if(state == 0)
		{
			if(cam.request(state, 1))
			{
				Camera.Parameters parameters;
				try
				{
					parameters = cam.getPlayer().getParameters();
					parameters.setPreviewSize(cam.getCameraOpW(), cam.getCameraOpH());
					cam.getPlayer().setParameters(parameters);
				}catch(Exception e)
				{
					cam.abort();
					e.printStackTrace();
					Logger.setErrorLog(TAG, "In media_camera_play(),set preview op size error.");
					return false;
				}
				if(!setCameraHolder(cam.getPlayer(), mView.getHolder()))
				{
					Logger.setErrorLog(TAG, "In media_camera_play(),set preview holder error.");
					cam.abort();
					return false;
				}
				
				cam.getPlayer().setDisplayOrientation(90);//90 keeps the preview in portrait
				cam.getPlayer().startPreview();
				cam.setHidden(false);
				if(!cam.apply(1))
				{
					cam.getPlayer().stopPreview();
					cam.setHidden(true);
					cam.abort();
					Logger.setErrorLog(TAG, "In media_camera_play(),apply state fail.");
					return false;
				}
				
				Logger.setDebugLog(TAG, "In JAMCameraPlayer(),it prepare to start preview.");
				cam.setPlayed(true);
				return true;
			}
			Logger.setErrorLog(TAG, "In media_camera_play(),the device is locked now.");
			return false;
		}
		Logger.setErrorLog(TAG, "In media_camera_play(),the state is not satisfied.");
		return false;
	}
	
	/**
	 * Pausing is not supported: this always returns false and leaves the player unchanged.
	 */
	public boolean media_camera_pause(int mma_type, int java_player)
	{
		Logger.setDebugLog(TAG, "In media_camera_pause().");
		return false;
	}
	
	/**
	 * Moves a previewing player from state 1 back to 0 while keeping the Camera open, so
	 * media_camera_play can restart it later.
	 */
	public boolean media_camera_stop(int mma_type, int java_player)
	{
		Logger.setDebugLog(TAG, "In media_camera_stop().");
		if(!mTables.containsKey(java_player))
		{
			Logger.setErrorLog(TAG, "In media_camera_stop(),it cannot found playid.");
			return false;
		}
		
		MediaType.MediaBase base = mTables.get(java_player);
		if(base.getType() != 16384)
		{
			Logger.setErrorLog(TAG, "In media_camera_stop(),invalid media type.");
			return false;
		}
		MediaType.MediaCamera cam = (MediaType.MediaCamera)base;
		int state = cam.getState();
		if(state == -2)
		{
			Logger.setErrorLog(TAG, "In media_camera_stop(),the device is locked now.");
			return false;
		}
		
		Logger.setDebugLog(TAG, "In media_camera_stop(), state="+state);
		// Only state 1 changes anything; every other unlocked state falls through to the final
		// return true without touching the camera.
		if(cam.getState() == 1)
		{
			if(cam.request(state, 0))
			{
				try
				{
					// The preview is stopped only when it is visible, since
					// media_camera_hide_media has already stopped it otherwise.
					if(!cam.isHidden())
					{
						cam.getPlayer().stopPreview();//do not release camera
						cam.setHidden(true);
					}
					mHandler.sendEmptyMessage(HIDE_DISPLAY_SURFACE);
				}catch(Exception e)
				{
					e.printStackTrace();
				}
				
				if(!cam.apply(0))
				{
					cam.abort();
					Logger.setErrorLog(TAG, "In media_camera_stop(),apply state fail.");
					return false;
				}
				Logger.setDebugLog(TAG, "In media_camera_stop(),stop camera preview");
				cam.setPlayed(false);
				return true;
			}else
			{
				Logger.setErrorLog(TAG, "In media_camera_stop(),the device is locked now.");
				return false;
			}
		}
		Logger.setErrorLog(TAG, "In media_camera_stop(),the state is not satisfied.");
		return true;
	}
	
	/**
	 * Releases the Camera or MediaRecorder of a player and removes it from the table. While the
	 * player is locked, getCurrentState rather than getState decides which resource is freed. A
	 * state matched by no branch leaves the entry registered.
	 */
	public void media_camera_close(int mma_type, int java_player)
	{
		Logger.setDebugLog(TAG, "In media_camera_close().");
		if(!mTables.containsKey(java_player))
		{
			Logger.setErrorLog(TAG, "In media_camera_close(),java_player not found.");
			return;
		}
		
		MediaType.MediaBase base = mTables.get(java_player);
		if(base.getType() != 16384)
		{
			Logger.setErrorLog(TAG, "In media_camera_close(),invalid media type.");
			return;
		}
		MediaType.MediaCamera cam = (MediaType.MediaCamera)base;
		
		if(cam.getState() == -2)
		{
			// Locked during preview: the surface is hidden and the holder detached before release,
			// in that order, so the camera no longer draws to the view.
			if(cam.getCurrentState() == 1)
			{
				Logger.setDebugLog(TAG, "In media_camera_close(), 1");
				mHandler.sendEmptyMessage(HIDE_DISPLAY_SURFACE);
				cam.getPlayer().stopPreview();
				setCameraHolder(cam.getPlayer(), null);
				Logger.setDebugLog(TAG, "In media_camera_close(),it stop preview.");
				cam.getPlayer().release();
				Logger.setDebugLog(TAG, "In media_camera_close(),it disconnect camera.");
				mTables.remove(java_player);
				Logger.setDebugLog(TAG, "In media_camera_close(),it unregister media camera.");
			}else if(cam.getCurrentState() == 3 || cam.getCurrentState() == 2)
			{
				Logger.setDebugLog(TAG, "In media_camera_close(), 2");
				try
				{
					// MediaRecorder.stop throws a RuntimeException when it fails; catching it lets
					// reset and release still run so the recorder is freed.
					cam.getRecorder().stop();
				}catch(RuntimeException e)
				{
					Logger.setErrorLog(TAG, "In media_camera_close(),the recorder stop error.");
				}
				Logger.setDebugLog(TAG, "In cameraClose(),it stop recorder.");
				cam.getRecorder().reset();
				cam.getRecorder().release();
				Logger.setDebugLog(TAG, "In cameraClose(),it disconnect recorder.");
				mTables.remove(java_player);
				Logger.setDebugLog(TAG, "In cameraClose(),it unregister control.");
			}else if(cam.getCurrentState() == 0)
			{
				Logger.setDebugLog(TAG, "In media_camera_close(), 3");
				cam.getPlayer().release();
				Logger.setDebugLog(TAG, "In media_camera_close(),it disconnect camera.");
				mTables.remove(java_player);
				Logger.setDebugLog(TAG, "In media_camera_close(),it unregister media camera.");
			}
		}else if(cam.getState() == 1)
		{
			Logger.setDebugLog(TAG, "In media_camera_close(), 4");
			cam.getPlayer().stopPreview();
			Logger.setDebugLog(TAG, "In media_camera_close(),it stop preview.");
			cam.getPlayer().release();
			Logger.setDebugLog(TAG, "In media_camera_close(),it disconnect camera.");
			mTables.remove(java_player);
			Logger.setDebugLog(TAG, "In media_camera_close(),it unregister media camera.");
		}else if(cam.getState() == 3 || cam.getState() == 2)
		{
			Logger.setDebugLog(TAG, "In media_camera_close(), 5");
			try
			{
				cam.getRecorder().stop();
			}catch(RuntimeException e)
			{
				Logger.setErrorLog(TAG, "In media_camera_close(),the recorder stop error.");
			}
			Logger.setDebugLog(TAG, "In cameraClose(),it stop recorder.");
			cam.getRecorder().reset();
			cam.getRecorder().release();
			Logger.setDebugLog(TAG, "In cameraClose(),it disconnect recorder.");
			mTables.remove(java_player);
			Logger.setDebugLog(TAG, "In cameraClose(),it unregister control.");
		}else if(cam.getState() == 0)
		{
			Logger.setDebugLog(TAG, "In media_camera_close(), 6");
			cam.getPlayer().release();
			Logger.setDebugLog(TAG, "In media_camera_close(),it disconnect camera.");
			mTables.remove(java_player);
			Logger.setDebugLog(TAG, "In media_camera_close(),it unregister media camera.");
		}else
		{
			Logger.setErrorLog(TAG, "In media_camera_close(),unsupported state.");
			return;
		}
	}
	
	/**
	 * Returns a fixed value; no player state is read or changed. The same holds for the media time
	 * and volume methods below.
	 */
	public int media_camera_get_duration(int mma_type, int java_player)
	{
		Logger.setDebugLog(TAG, "In media_camera_get_duration().");
		return 0;
	}
	
	public int media_camera_set_media_time(int mma_type, int java_player, int now)
	{
		Logger.setDebugLog(TAG, "In media_camera_set_media_time().");
		return 0;
	}
	
	public int media_camera_get_media_time(int mma_type, int java_player)
	{
		Logger.setDebugLog(TAG, "In media_camera_get_media_time().");
		return 0;
	}
	
	public int media_camera_set_volume(int mma_type, int java_player, int volumne)
	{
		Logger.setDebugLog(TAG, "In media_camera_set_volume().");
		return 0;
	}
	
	/**
	 * Always reports success without reading or changing any player.
	 */
	public boolean media_camera_resume(int mma_type, int java_player)
	{
		Logger.setDebugLog(TAG, "In media_camera_resume().");
		return true;
	}
	
	/**
	 * Stores a new display rectangle and recomputes the preview size. In state 0 the new size is
	 * only stored and is sent to the Camera by the next media_camera_play. In state 1 the view is
	 * moved and resized at once, while the running preview keeps its old size. Returns 1 on
	 * success and 0 when locked, recording or in an unknown state.
	 */
	public int media_camera_set_displaysize(int mma_type, int java_player, int x, int y, int w,
			int h)
	{
		Logger.setDebugLog(TAG, "In media_camera_set_displaysize().");
		if(!mTables.containsKey(java_player))
		{
			Logger.setErrorLog(TAG, "In media_camera_set_displaysize(),java_player not found.");
			return 0;
		}
		
		MediaType.MediaBase base = mTables.get(java_player);
		if(base.getType() != 16384)
		{
			Logger.setErrorLog(TAG, "In media_camera_set_displaysize(),invalid media type.");
			return 0;
		}
		MediaType.MediaCamera cam = (MediaType.MediaCamera)base;
		if(cam.getState() == -2)
		{
			Logger.setErrorLog(TAG, "In media_camera_set_displaysize(),media is lock.");
			return 0;
		}else if(cam.getState() == 0)
		{
			Size optSize = null;
			if(null == mAllowedPreviewSize)
			{
				Camera.Parameters parameters = cam.getPlayer().getParameters();
				mAllowedPreviewSize = parameters.getSupportedPreviewSizes();
			}
			optSize = CameraView.getOptimalPreviewSize(mAllowedPreviewSize, w, h);
			cam.setCameraOpW(optSize.width);
			cam.setCameraOpH(optSize.height);
			cam.setCameraX(x);
			cam.setCameraY(y);
			cam.setCameraW(w);
			cam.setCameraH(h);
			return 1;
		}else if(cam.getState() == 1)
		{
			Size optSize = null;
			if(null == mAllowedPreviewSize)
			{
				Camera.Parameters parameters = cam.getPlayer().getParameters();
				mAllowedPreviewSize = parameters.getSupportedPreviewSizes();
			}
			optSize = CameraView.getOptimalPreviewSize(mAllowedPreviewSize, w, h);
			cam.setCameraOpW(optSize.width);
			cam.setCameraOpH(optSize.height);
			cam.setCameraX(x);
			cam.setCameraY(y);
			cam.setCameraW(w);
			cam.setCameraH(h);
			
			Message msg = new Message();
			msg.what = UPDATE_CAMERA_DISPLAY;
			msg.obj = cam;
			mHandler.sendMessage(msg);
			return 1;
		}else if(cam.getState() == 3 || cam.getState() == 2)
		{
			Logger.setErrorLog(TAG, "In media_camera_set_displaysize(),camera is on recording state,not allow to update size");
			return 0;
		}
		Logger.setErrorLog(TAG, "In media_camera_set_displaysize(),unsupported state.");
		return 0;
	}
	
	/**
	 * Makes the preview visible again with a new rectangle. In state 1 a preview stopped by hide
	 * is restarted on the view's holder first. In state 3 only the view is shown, using the
	 * rectangle stored earlier, because the recorder owns the device. Any other state returns 0.
	 */
	public int media_camera_show_media(int mma_type, int java_player, int x, int y, int w,
			int h)
	{
		Logger.setDebugLog(TAG, "In media_camera_show_media().");
		if(!mTables.containsKey(java_player))
		{
			Logger.setErrorLog(TAG, "In media_camera_show_media(),it cannot found playid.");
			return 0;
		}
		MediaType.MediaBase base = mTables.get(java_player);
		if(base.getType() != 16384)
		{
			Logger.setErrorLog(TAG, "In media_camera_show_media(),invalid media type.");
			return 0;
		}
		MediaType.MediaCamera cam = (MediaType.MediaCamera)base;
		int state = cam.getState();
		if(state == -2)
		{
			Logger.setErrorLog(TAG, "In media_camera_show_media(),the device is locked now.");
			return 0;
		}else if(state == 1)
		{
			if(cam.isHidden())
			{
				setCameraHolder(cam.getPlayer(), mView.getHolder());
				cam.getPlayer().startPreview();
				cam.setHidden(false);
			}
			cam.setCameraX(x);
			cam.setCameraY(y);
			cam.setCameraW(w);
			cam.setCameraH(h);
			cam.setHidden(false);
			Message msg = new Message();
			msg.what = UPDATE_CAMERA_DISPLAY;
			msg.obj = cam;
			mHandler.sendMessage(msg);
			Logger.setDebugLog(TAG, "In media_camera_show_media(),it send update message.");
			return 1;
		}else if(state == 3)
		{
			cam.setHidden(false);
			Message msg = new Message();
			msg.what = UPDATE_CAMERA_DISPLAY;
			msg.obj = cam;
			mHandler.sendMessage(msg);
			Logger.setDebugLog(TAG, "In media_camera_show_media(),recorder section,it send update message.");
			return 1;
		}
		Logger.setErrorLog(TAG, "In media_camera_show_media(),unsupport media state.");
		return 0;
	}
	
	/**
	 * Hides the view by posting HIDE_DISPLAY_SURFACE. In state 1 the preview is also stopped and
	 * marked hidden, and in state 3 the recorder keeps running. Any other state returns 0.
	 */
	public int media_camera_hide_media(int mma_type, int java_player)
	{
		Logger.setDebugLog(TAG, "In media_camera_hide_media().");
		if(!mTables.containsKey(java_player))
		{
			Logger.setErrorLog(TAG, "In media_camera_hide_media(),it cannot found playid.");
			return 0;
		}
		MediaType.MediaBase base = mTables.get(java_player);
		if(base.getType() != 16384)
		{
			Logger.setErrorLog(TAG, "In media_camera_hide_media(),invalid media type.");
			return 0;
		}
		MediaType.MediaCamera cam = (MediaType.MediaCamera)base;
		int state = cam.getState();
		if(state == -2)
		{
			Logger.setErrorLog(TAG, "In media_camera_hide_media(),the device is locked now.");
			return 0;
		}else if(state == 1)
		{
			if(!cam.isHidden())
			{
				cam.getPlayer().stopPreview();
				cam.setHidden(true);
			}
			
			mHandler.sendEmptyMessage(HIDE_DISPLAY_SURFACE);
			Logger.setDebugLog(TAG, "In media_camera_hide_media(),it send update message.");
			return 1;
		}else if(state == 3)
		{
			mHandler.sendEmptyMessage(HIDE_DISPLAY_SURFACE);
			Logger.setDebugLog(TAG, "In media_camera_hide_media(),it send update message.");
			return 1;
		}
		Logger.setErrorLog(TAG, "In media_camera_hide_media(),unsupport state.");
		return 0;
	}
	
	/**
	 * Reports the stored display width, the value set by create, set_displaysize or show_media,
	 * not the camera's preview width.
	 */
	public int media_camera_get_width(int mma_type, int java_player)
	{
		Logger.setDebugLog(TAG, "In media_camera_get_width().");
		if(!mTables.containsKey(java_player))
		{
			Logger.setErrorLog(TAG, "In media_camera_get_width(),it cannot found playid.");
			return 0;
		}
		MediaType.MediaBase base = mTables.get(java_player);
		if(base.getType() != 16384)
		{
			Logger.setErrorLog(TAG, "In media_camera_get_width(),invalid media type.");
			return 0;
		}
		MediaType.MediaCamera cam = (MediaType.MediaCamera)base;
		if(cam.getState() == -2)
		{
			Logger.setErrorLog(TAG, "In media_camera_get_width(),the device is locked now.");
			return 0;
		}
		return cam.getCameraW();
	}
	
	/**
	 * Reports the stored display height, not the camera's preview height.
	 */
	public int media_camera_get_height(int mma_type, int java_player)
	{
		Logger.setDebugLog(TAG, "In media_camera_get_height().");
		if(!mTables.containsKey(java_player))
		{
			Logger.setErrorLog(TAG, "In media_camera_get_height(),it cannot found playid.");
			return 0;
		}
		MediaType.MediaBase base = mTables.get(java_player);
		if(base.getType() != 16384)
		{
			Logger.setErrorLog(TAG, "In media_camera_get_height(),invalid media type.");
			return 0;
		}
		MediaType.MediaCamera cam = (MediaType.MediaCamera)base;
		if(cam.getState() == -2)
		{
			Logger.setErrorLog(TAG, "In media_camera_get_height(),the device is locked now.");
			return 0;
		}
		return cam.getCameraH();
	}
	
	/**
	 * Takes one still picture and returns the path of the file it was written to, or null. The
	 * player moves to state 4 while capturing, and the method ends with abort rather than apply,
	 * so the state returns to the one it was called in.
	 */
	private String camera_getsnapshot(final MediaType.MediaCamera cam, int currentState, String imgType)
	{
		int PictureFormat;
		String result = null;
		// A null or empty type means JPEG. Otherwise the lower-cased type is searched for "jpg"
		// and then "bmp"; for example "image/BMP" becomes "image/bmp" and selects the bmp branch,
		// and anything matching neither also means JPEG.
		if(imgType == null || imgType.length() == 0)
		{
			PictureFormat = ImageFormat.JPEG;
			Logger.setDebugLog(TAG, "PictureFormat = JPG");
		}else
		{
			if(imgType.toLowerCase().indexOf("jpg")>=0)
			{
				PictureFormat = ImageFormat.JPEG;
				Logger.setDebugLog(TAG, "PictureFormat = JPG");
			}else if(imgType.toLowerCase().indexOf("bmp")>=0)
			{
				PictureFormat = 1;
				Logger.setDebugLog(TAG, "PictureFormat = BMP");
			}else
			{
				PictureFormat = ImageFormat.JPEG;
				Logger.setDebugLog(TAG, "PictureFormat = JPG");
			}
		}
		if(!cam.request(currentState, 4))
		{
			Logger.setErrorLog(TAG, "In media_camera_getsnapshot(),the device is locked now.");
		}else
		{
			Camera.Parameters param = cam.getPlayer().getParameters();
			param.setPictureFormat(PictureFormat);
			param.setRotation(90);
			// Picture size, rotation and quality are fixed here and do not depend on the preview
			// or display size.
			param.setPictureSize(512, 384);
			param.setJpegThumbnailQuality(50);
			param.setJpegQuality(80);
			cam.getPlayer().setParameters(param);
			// Clearing the last path first ensures the polling loop below only sees a result
			// written by this capture.
			cam.setPicture(null);
			// takePicture needs a running preview, so one is started when the camera was idle or
			// hidden.
			boolean wasPreviewing = currentState == 1 && !cam.isHidden();
			if(!wasPreviewing)
			{
				setCameraHolder(cam.getPlayer(), mView.getHolder());
				cam.getPlayer().startPreview();
			}
			cam.getPlayer().takePicture(new ShutterCallback(){

				@Override
				public void onShutter() {
					
				}
				
			}, null, new PictureCallback(){

				@Override
				public void onPictureTaken(byte[] data, Camera camera) {
					Logger.setErrorLog(TAG, "In media_camera_getsnapshot(),data size="+data.length);
					try
					{
						File rootDir = new File(Config.MIDLET_TEMP_STORAGE);
						if(!rootDir.exists())
						{
							rootDir.mkdirs();
						}
						// The file always gets a .jpg suffix, whatever format was selected.
						File tempFile = File.createTempFile("shapshot", ".jpg", rootDir);
						try
						{
							FileOutputStream out = new FileOutputStream(tempFile);
							try
							{
								out.write(data);
							}finally
							{
								out.close();
							}
							// Setting the path is the signal the waiting loop polls for; if
							// writing fails it stays null and the caller times out.
							cam.setPicture(tempFile.getCanonicalPath());
						}catch(Exception e)
						{
							e.printStackTrace();
						}
					}catch(Exception e)
					{
						e.printStackTrace();
					}
				}
				
			});
			int counter = 0;
			try
			{
				// Blocks the calling thread for up to 300 polls of 100 ms, about 30 seconds,
				// waiting for the callback to store a path.
				while(counter < 300)
				{
					if(cam.getPicture() != null)
					{
						break;
					}
					Thread.sleep(100);
					counter++;
				}
			}catch(InterruptedException e){}
			
			// Taking a picture stops the preview, so it is restarted only when it was visible
			// before; a capture from state 0 leaves preview stopped.
			if(wasPreviewing)
			{
				cam.getPlayer().startPreview();
			}
			cam.abort();
			result = cam.getPicture();
		}
		return result;
	}
	
	/**
	 * Public snapshot entry point; only players in state 0 or 1 are passed on, and any other state
	 * returns null.
	 */
	public String media_camera_getsnapshot(int mediaType, int playerID,String imgType)
	{
		Logger.setDebugLog(TAG, "In media_camera_getsnapshot().");
		if(!mTables.containsKey(playerID))
		{
			Logger.setErrorLog(TAG, "In media_camera_getsnapshot(),it cannot found playid.");
			return null;//cannot find player;
		}
		MediaType.MediaBase base = mTables.get(playerID);

		if(base.getType() != 16384)
		{
			Logger.setErrorLog(TAG, "In media_camera_getsnapshot(),invalid media type.");
			return null;
		}
		MediaType.MediaCamera cam = (MediaType.MediaCamera)base;
		if(cam.getState() == -2)
		{
			Logger.setErrorLog(TAG, "In media_camera_getsnapshot(),the device is locked now.");
			return null;
		}
		int state = cam.getState();
		if(state == 0)
		{
			return camera_getsnapshot(cam, state, imgType);
		}
		state = cam.getState();
		if(state == 1)
		{
			return camera_getsnapshot(cam, state, imgType);
		}
		Logger.setErrorLog(TAG, "In media_camera_getsnapshot(),the state is not satisfied.");
		return null;
	}
	
	/**
	 * Creates, configures and starts a MediaRecorder for the player, writing to fileName and
	 * recording that path as the cache location. The setters run in the order MediaRecorder
	 * requires: sources, output format, encoders, then output file, prepare and start. On any
	 * exception the recorder is released and cleared and false is returned. The Camera must
	 * already be released, since the recorder is given no Camera object and opens the device
	 * itself.
	 */
	private boolean media_record_config(final int java_player, final MediaType.MediaCamera cam, String fileName, final IFramework core)
	{
		try
		{
			isRecordStart = false;
			Message msg = new Message();
			msg.what = RECORD_STOPPED;
			msg.obj = cam;
			// RECORD_STOPPED has no case in handleMessage, so this message changes no layout.
			mHandler.sendMessage(msg);
			cam.setRecorder(new MediaRecorder());
			MediaRecorder recorder = cam.getRecorder();
			recorder.setAudioSource(5);
			recorder.setVideoSource(1);
			recorder.setOutputFormat(1);
			recorder.setVideoEncoder(1);
			recorder.setAudioEncoder(1);
			recorder.setVideoFrameRate(30);
			recorder.setPreviewDisplay(mView.getHolder().getSurface());
			recorder.setOutputFile(fileName);
			cam.setCacheLocation(fileName);
			// A positive limit stored by media_record_set_limit is used as the maximum file size
			// in bytes; 0 or less records without a limit and without a listener.
			int maxSizeInBytes = cam.getLimitTime();
			if(maxSizeInBytes > 0)
			{
				recorder.setMaxFileSize(maxSizeInBytes);
				recorder.setOnInfoListener(new OnInfoListener(){

					@Override
					public void onInfo(MediaRecorder mr, int what, int extra) {
						// The limit can be reached before media_record_start has applied the
						// record state, so this waits up to 50 polls of 30 ms, about 1.5 seconds,
						// for isRecordStart before committing and telling the framework recording
						// has stopped.
						if(what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED)
						{
							Logger.setErrorLog(TAG, "In media_record_config(),it stop with time");
							int timeCount = 0;
							while(timeCount < 50 && !isRecordStart)
							{
								try
								{
									Thread.sleep(30);
								}catch(InterruptedException e){}
								timeCount++;
							}
							JAMCameraPlayer.this.media_record_commit(java_player);
							Logger.setErrorLog(TAG, "In media_record_config(), triggerRecordStopped back");
							core.triggerRecordStopped(2, java_player);
						}
					}
					
				});
			}
			recorder.prepare();
			recorder.start();
		}catch(Exception e)
		{
			e.printStackTrace();
			if(cam.getRecorder() != null)
			{
				cam.getRecorder().release();
				cam.setRecorder(null);
			}
			return false;
		}
		
		return true;
	}
	
	/**
	 * Starts video recording: from state 1 it requests state 3 and from state 0 it requests state
	 * 2. The Camera is released before the recorder is configured. If configuration fails the
	 * camera is reopened, and if the state cannot be applied the recorder is stopped and a camera
	 * rebuilt. Returns 1 on success and also for any state other than -2, 0 and 1.
	 */
	public int media_record_start(final int java_player, final IFramework core)
	{
		Logger.setDebugLog(TAG, "In media_record_start(), playID:" + java_player);
		if(!mTables.containsKey(java_player))
		{
			Logger.setErrorLog(TAG, "In media_record_start(),it cannot found playid.");
			return 0;
		}
		MediaType.MediaBase base = mTables.get(java_player);
		MediaType.MediaCamera cam = (MediaType.MediaCamera)base;
		int state = cam.getState();
		if(state == -2)
		{
			Logger.setErrorLog(TAG, "In media_record_start(),the device is locked now.");
			return 0;
		}
		if(state == 0 || state == 1)
		{
			File cacheDir = new File(Config.MIDLET_TEMP_STORAGE);
			if(!cacheDir.exists())
			{
				cacheDir.mkdirs();
			}
			String fileName;
			try
			{
				// A location set through media_record_set_location is emptied and reused as the
				// target; without one a temp file named with the "Camera" prefix is created in the
				// temp storage folder and recorded to directly.
				fileName = cam.getLocation();
				if(fileName != null)
				{
					File temp = new File(fileName);
					if(temp!=null && temp.exists())
					{
						temp.delete();
					}
					temp.createNewFile();
				}else
				{
					File temp = File.createTempFile("Camera", null, cacheDir);
					fileName = temp.getCanonicalPath();
				}
			}catch(IOException e)
			{
				e.printStackTrace();
				return 0;
			}
			Logger.setDebugLog(TAG, "In media_record_start(), fileName="+fileName);
			if(state == 1)
			{
				SurfaceHolder holder = mView.getHolder();
				if(holder == null)
				{
					Logger.setErrorLog(TAG, "In media_record_start(), the surface is off.");
					return 0;
				}
				if(!cam.request(state, 3))
				{
					Logger.setErrorLog(TAG, "In media_record_start(), the device is locked now.");
					return 0;
				}
				else
				{
					if(!cam.isHidden())
					{
						cam.getPlayer().stopPreview();
					}
					cam.getPlayer().release();
					cam.setPlayer(null);
					if(!media_record_config(java_player, cam, fileName, core))
					{
						Logger.setErrorLog(TAG, "In media_record_start(),the recorder startup fail.");
						cam.abort();
						// The previewing camera is reopened, with preview restarted only if it was
						// visible before recording was attempted.
						reopenCamera(cam, holder, !cam.isHidden());
						return 0;
					}
					if(!cam.apply(3))
					{
						//revert if the state cannot be apply, otherwise state will be locked.
						cam.getRecorder().stop();
						cam.getRecorder().release();
						cam.setRecorder(null);
						cam.setPlayer(Camera.open());
						cam.setCacheLocation(null);
						
						Camera newCam = cam.getPlayer();
						Camera.Parameters parameters = newCam.getParameters();
						if(null == mAllowedPreviewSize)
						{
							mAllowedPreviewSize = parameters.getSupportedPreviewSizes();
						}
						// The rebuilt camera's preview size is chosen from the display width and
						// height, not from the stored preview size.
						Size optSize = CameraView.getOptimalPreviewSize(mAllowedPreviewSize, cam.getCameraW(), cam.getCameraH());
						parameters.setPreviewSize(optSize.width, optSize.height);
						newCam.setParameters(parameters);
						
						setCameraHolder(cam.getPlayer(), holder);
						cam.getPlayer().startPreview();
						cam.abort();
						Logger.setErrorLog(TAG, "In media_record_start(), the state cannot apply.");
						return 0;
					}
					isRecordStart = true;
					Logger.setDebugLog(TAG, "In recordStart(), it start record camera and preview.");
				}
			}else if(state == 0)
			{
				SurfaceHolder holder = mView.getHolder();
				if(holder == null)
				{
					Logger.setErrorLog(TAG, "In media_record_start(), the surface is off.");
					return 0;
				}
				// Recording from state 0 marks the display hidden, since no preview was visible to
				// record alongside.
				cam.setHidden(true);//force the display surface hidden
				if(!cam.request(state, 2))
				{
					Logger.setErrorLog(TAG, "In media_record_start(), the device is locked now.");
					return 0;
				}
				else
				{
					cam.getPlayer().release();
					cam.setPlayer(null);
					if(!media_record_config(java_player, cam, fileName, core))
					{
						Logger.setErrorLog(TAG, "In media_record_start(), the recorder startup fail.");
						cam.abort();
						// In state 0 the camera is reopened without preview, as it was before.
						reopenCamera(cam, holder, false);
						return 0;
					}
					if(!cam.apply(2))
					{
						//revert if the state cannot be apply, otherwise state will be locked.
						cam.getRecorder().stop();
						cam.getRecorder().release();
						cam.setRecorder(null);
						cam.setPlayer(Camera.open());
						cam.setCacheLocation(null);
						
						Camera newCam = cam.getPlayer();
						Camera.Parameters parameters = newCam.getParameters();
						if(null == mAllowedPreviewSize)
						{
							mAllowedPreviewSize = parameters.getSupportedPreviewSizes();
						}
						Size optSize = CameraView.getOptimalPreviewSize(mAllowedPreviewSize, cam.getCameraW(), cam.getCameraH());
						parameters.setPreviewSize(optSize.width, optSize.height);
						newCam.setParameters(parameters);
						
						setCameraHolder(cam.getPlayer(), holder);
						cam.abort();
						Logger.setErrorLog(TAG, "In media_record_start(), the state cannot apply.");
						return 0;
					}
					isRecordStart = true;
					Logger.setDebugLog(TAG, "In recordStart(), it start record camera and preview.");
				}
			}
			
			return 1;
		}
		return 1;
	}
	
	/**
	 * Stops a running recording and returns to the state recording started from: 2 goes back to 0
	 * and 3 back to 1. The recorded file stays at its cache location; media_record_commit moves it
	 * and media_record_reset deletes it. If the recorder fails to stop, the request is aborted, no
	 * camera is reopened and 0 is returned.
	 */
	public int media_record_stop(int java_player)
	{
		Logger.setDebugLog(TAG, "In media_record_stop()," + "playID:", Integer.toString(java_player));
		if(!mTables.containsKey(java_player))
		{
			Logger.setErrorLog(TAG, "In media_record_stop(),it cannot found playid.");
			return 0;
		}
		MediaType.MediaBase base = mTables.get(java_player);
		MediaType.MediaCamera cam = (MediaType.MediaCamera)base;
		Logger.setDebugLog(TAG, "In media_record_stop(), cam.getState()="+cam.getState());
		int state = cam.getState();
		if(state == -2)
		{
			Logger.setErrorLog(TAG, "In media_record_stop(),the device is locked now.");
			return 0;
		}
		if(state == 3 || state == 2)
		{
			if(state == 2)
			{
				if(!cam.request(state, 0))
				{
					Logger.setErrorLog(TAG, "In media_record_stop(),the device is locked now.");
					return 0;
				}
			}else
			{
				if(!cam.request(state, 1))
				{
					Logger.setErrorLog(TAG, "In media_record_stop(),the device is locked now.");
					return 0;
				}
			}
			try
			{
				Logger.setDebugLog(TAG, "In media_record_stop(),it prepare stop recorder.");
				MediaType.MediaCamera recordable = (MediaType.MediaCamera)base;
				recordable.getRecorder().stop();
				recordable.getRecorder().reset();
				recordable.getRecorder().release();
				recordable.setRecorder(null);
				Logger.setDebugLog(TAG, "In media_record_stop(),it has stop recorder.");
			}catch(Exception e)
			{
				cam.abort();
				Logger.setErrorLog(TAG, "In media_record_stop(),the recorder stop error,shutdow the camera.");
				return 0;
			}
			// A new Camera is opened because the old one was released when recording began; its
			// preview size comes from the display width and height.
			Camera newCam = Camera.open();
			Camera.Parameters parameters = newCam.getParameters();
			if(null == mAllowedPreviewSize)
			{
				mAllowedPreviewSize = parameters.getSupportedPreviewSizes();
			}
			Size optSize = CameraView.getOptimalPreviewSize(mAllowedPreviewSize, cam.getCameraW(), cam.getCameraH());
			parameters.setPreviewSize(optSize.width, optSize.height);
			newCam.setParameters(parameters);
			cam.setPlayer(newCam);
			Logger.setDebugLog(TAG, "In media_record_stop(),it rebuild the camera.");
			if(state == 2)
			{
				if(!cam.apply(0))
				{
					cam.abort();
					Logger.setErrorLog(TAG, "In recordStop(),the recorder stop and apply error,shutdow the camera.");
				}
			}else
			{
				// Only a player that was previewing gets its holder and preview back; one that
				// recorded from state 0 is left idle.
				setCameraHolder(cam.getPlayer(), mView.getHolder());
				cam.getPlayer().startPreview();
				
				if(!cam.apply(1))
				{
					cam.abort();
					Logger.setErrorLog(TAG, "In recordStop(),the recorder stop and apply error,shutdow the camera.");
				}
			}
			Logger.setDebugLog(TAG, "In recordStop(),the recorder has been stop.");
			// Returns 1 once the recorder has stopped, even when applying the new state failed and
			// the request was aborted.
			return 1;
		}else
		{
			Logger.setErrorLog(TAG, "In recordStop(),the state is not satisfied.");
		}
		return 0;
	}
	
	/**
	 * Stops recording like media_record_stop, then moves the recorded file to its final location.
	 * It is also called from the max-file-size listener, on the thread that delivers recorder info
	 * events.
	 */
	public int media_record_commit(int java_player)
	{
		Logger.setDebugLog(TAG, "In media_record_commit()," + "playID:", Integer.toString(java_player));
		if(!mTables.containsKey(java_player))
		{
			Logger.setErrorLog(TAG, "In media_record_commit(),it cannot found playid.");
			return 0;
		}
		MediaType.MediaBase base = mTables.get(java_player);
		MediaType.MediaCamera cam = (MediaType.MediaCamera)base;
		int state = cam.getState();
		Logger.setDebugLog(TAG, "In media_record_commit(), state="+state);
		if(state == -2)
		{
			Logger.setErrorLog(TAG, "In media_record_commit(),the device is lock.");
			return 0;
		}
		if(state == 3 || state == 2)
		{
			if(state == 2)
			{
				if(!cam.request(state, 0))
				{
					Logger.setErrorLog(TAG, "In media_record_commit(),the device is locked now.");
					return 0;
				}
			}else
			{
				if(!cam.request(state, 1))
				{
					Logger.setErrorLog(TAG, "In media_record_commit(),the device is locked now.");
					return 0;
				}
			}
			try
			{
				Logger.setDebugLog(TAG, "In media_record_commit(),it prepare stop recorder.");
				MediaType.MediaCamera recordable = (MediaType.MediaCamera)base;
				recordable.getRecorder().stop();
				recordable.getRecorder().reset();
				recordable.getRecorder().release();
				recordable.setRecorder(null);
				Logger.setDebugLog(TAG, "In media_record_commit(),it has stop recorder.");
			}catch(Exception e)
			{
				cam.abort();
				Logger.setErrorLog(TAG, "In media_record_commit(),the recorder stop error,shutdow the camera.");
				return 0;
			}
			Camera newCam = Camera.open();
			Camera.Parameters parameters = newCam.getParameters();
			if(null == mAllowedPreviewSize)
			{
				mAllowedPreviewSize = parameters.getSupportedPreviewSizes();
			}
			Size optSize = CameraView.getOptimalPreviewSize(mAllowedPreviewSize, cam.getCameraW(), cam.getCameraH());
			parameters.setPreviewSize(optSize.width, optSize.height);
			newCam.setParameters(parameters);
			cam.setPlayer(newCam);
			Logger.setDebugLog(TAG, "In media_record_commit(),it rebuild the camera.");
			// No cache path means nothing was recorded to commit; the camera has already been
			// reopened, and the request is aborted.
			if(cam.getCacheLocation() == null)
			{
				cam.abort();
				Logger.setErrorLog(TAG, "In media_record_commit(),no recorder to commit.");
				return 0;
			}
			// Without a target location the cache file becomes the result in place; with one it is
			// renamed to the target. In both cases the cache path is cleared so media_record_reset
			// will not delete the committed file.
			if(cam.getLocation() == null)
			{
				cam.setLocation(cam.getCacheLocation());
				cam.setCacheLocation(null);
				Logger.setDebugLog(TAG, "In media_record_commit(),file move to: ", cam.getLocation());
			}else
			{
				File src = new File(cam.getCacheLocation());
				File dist = new File(cam.getLocation());
				src.renameTo(dist);
				Logger.setDebugLog(TAG, "In media_record_commit(),file move to: ", cam.getLocation());
				cam.setCacheLocation(null);
			}
			if(state == 2)
			{
				if(!cam.apply(0))
				{
					cam.abort();
					Logger.setErrorLog(TAG, "In media_record_commit(),the recorder stop and apply error,shutdow the camera.");
				}
			}else
			{
				setCameraHolder(cam.getPlayer(), mView.getHolder());
				cam.getPlayer().startPreview();
				
				if(!cam.apply(1))
				{
					cam.abort();
					Logger.setErrorLog(TAG, "In media_record_commit(),the recorder stop and apply error,shutdow the camera.");
				}
			}
			Logger.setDebugLog(TAG, "In media_record_commit(),the record is commited.");
			return 1;
		}else
		{
			Logger.setErrorLog(TAG, "In media_record_commit(),the state is not satisfied.");
		}
		return 0;
	}
	
	/**
	 * Discards any uncommitted recording and clears the target location and size limit. Returns 1
	 * in any unlocked state other than recording; while recording nothing changes and 0 is
	 * returned.
	 */
	public int media_record_reset(int java_player)
	{
		Logger.setDebugLog(TAG, "In media_record_reset()," + "playID:", Integer.toString(java_player));
		if(!mTables.containsKey(java_player))
		{
			Logger.setErrorLog(TAG, "In media_record_reset(),it cannot found playid.");
			return 0;
		}
		MediaType.MediaBase base = mTables.get(java_player);
		MediaType.MediaCamera cam = (MediaType.MediaCamera)base;
		int state = cam.getState();
		if(state == -2)
		{
			Logger.setErrorLog(TAG, "In media_record_reset(),the device is lock.");
			return 0;
		}
		if(state == 3 || state == 2)
		{
			Logger.setErrorLog(TAG, "In media_record_reset(),the recorder is running now,it cannot reset recorder.");
		}else
		{
			if(cam.getCacheLocation() != null)
			{
				File temp = new File(cam.getCacheLocation());
				if(temp!=null && temp.exists())
				{
					temp.delete();
					Logger.setDebugLog(TAG, "In media_record_reset(),the cache file is dropped.");
				}
				cam.setCacheLocation(null);
			}
			cam.setLocation(null);
			cam.setLimitTime(0);
			Logger.setDebugLog(TAG, "In media_record_reset(),the recorder is already reset.");
			return 1;
		}
		
		return 0;
	}
	
	public void media_record_set_location(int java_player, String fileName)
	{
		Logger.setDebugLog(TAG, "In media_record_set_location()," + "playID:", Integer.toString(java_player), ",fileName=",fileName);
		if(!mTables.containsKey(java_player))
		{
			Logger.setErrorLog(TAG, "In media_record_set_location(),it cannot found playid.");
			return;
		}
		MediaType.MediaBase base = mTables.get(java_player);
		MediaType.MediaCamera cam = (MediaType.MediaCamera)base;
		int state = cam.getState();
		if(state == -2)
		{
			Logger.setErrorLog(TAG, "In media_record_set_location(),the device is lock.");
			return;
		}
		if(state == 3 || state == 2)
		{
			Logger.setErrorLog(TAG, "In media_record_set_location(),the recorder is running now,it cannot reset recorder.");
		}else
		{
			if(fileName == null || fileName.length() <= 7)
			{
				Logger.setErrorLog(TAG, "In media_record_set_location(),the location length is invalid.");
			}else
			{
				if(!"file://".equalsIgnoreCase(fileName.substring(0, 7)))
				{
					Logger.setErrorLog(TAG, "In media_record_set_location(),the location value is invalid.");
				}else
				{
					String file = fileName.substring(7);
					File parent = new File(file);
					try
					{
						String temp = parent.getParent();
						Logger.setDebugLog(TAG, "In media_record_set_location(),parent= ", temp);
						// When the path has no parent, new File(null) throws here; the error is
						// printed and the location is still stored below.
						try
						{
							File newFile = new File(temp);
							newFile.mkdirs();
						}catch(Exception e)
						{
							e.printStackTrace();
						}
					}catch(Exception e)
					{
						e.printStackTrace();
						Logger.setErrorLog(TAG, "In media_record_set_location(),the location is access deny.");
						return;
					}
					cam.setLocation(file);
					Logger.setDebugLog(TAG, "In media_record_set_location(),the location is: ", file);
				}
			}
		}
	}
	
	/**
	 * Returns the committed or explicit target location, falling back to the cache file of a
	 * recording that has not been committed, and null when neither is set.
	 */
	public String media_record_get_location(int java_player)
	{
		Logger.setDebugLog(TAG, "In media_record_get_location()," + "playID:", Integer.toString(java_player));
		if(!mTables.containsKey(java_player))
		{
			Logger.setErrorLog(TAG, "In media_record_get_location(),it cannot found playid.");
			return null;
		}
		MediaType.MediaBase base = mTables.get(java_player);
		MediaType.MediaCamera cam = (MediaType.MediaCamera)base;
		String temp = cam.getLocation();
		if(temp == null)
		{
			temp = cam.getCacheLocation();
		}
		Logger.setDebugLog(TAG, "In media_record_get_location(), location="+temp);
		return temp;
	}
	
	/**
	 * Stores a positive limit that media_record_config later applies as the recorder's maximum
	 * file size in bytes. Values of 0 or less are rejected with 0, and changes while recording are
	 * refused.
	 */
	public int media_record_set_limit(int java_player, int size)
	{
		Logger.setDebugLog(TAG, "In media_record_set_limit()," + "playID:", Integer.toString(java_player), ",size=", Integer.toString(size));
		if(!mTables.containsKey(java_player))
		{
			Logger.setErrorLog(TAG, "In media_record_set_limit(),it cannot found playid.");
			return 0;
		}
		MediaType.MediaBase base = mTables.get(java_player);
		MediaType.MediaCamera cam = (MediaType.MediaCamera)base;
		int state = cam.getState();
		if(state == -2)
		{
			Logger.setErrorLog(TAG, "In media_record_set_limit(),the device is lock.");
			return 0;
		}
		if(state == 3 || state == 2)
		{
			Logger.setErrorLog(TAG, "In media_record_set_limit(),the recorder is running now,it cannot setup recorder.");
		}else
		{
			if(size <= 0)
			{
				Logger.setErrorLog(TAG, "In media_record_set_limit(),the limit size is invalid.");
				return 0;
			}
			cam.setLimitTime(size);
			Logger.setDebugLog(TAG, "In media_record_set_limit(),the size is: ", Integer.toString(size));
			return 1;
		}
		return 0;
	}
}
