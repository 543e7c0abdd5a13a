/*
 * Receives MediaPlayer and SurfaceHolder callbacks on behalf of a JAMVideoPlayer and turns them
 * into flags on it: prepared means the video can be played, a created surface marks the holder
 * ready and hands it over, and a size change sets the play-size flag. Other callbacks only log.
 */
package com.valvalio.auer.Monkey_zh.jsr135;

import android.graphics.Rect;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;

import com.valvalio.auer.Monkey_zh.utility.Logger;

public class VideoSVHandler implements MediaPlayer.OnErrorListener, MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnPreparedListener, SurfaceHolder.Callback, MediaPlayer.OnVideoSizeChangedListener{
	private String TAG = "VideoSVHandler";
	private JAMVideoPlayer jvpHandler = null;

	public VideoSVHandler(JAMVideoPlayer jvp){
		jvpHandler = jvp;
	}
	
	/**
	 * Only codes 1 (unknown) and 100 (server died) are logged; returning false tells MediaPlayer
	 * the error was not handled, so its completion listener is called.
	 */
	public boolean onError(MediaPlayer mp, int what, int extra) {
		if(what==1){
			Logger.setErrorLog(TAG, "media occurs unknow error exception");
		}else if (what==100) {
			Logger.setErrorLog(TAG, "MEDIA_ERROR_SERVER_DIED");
		}
		return false;
	}

	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		Logger.setDebugLog(TAG, "onBufferingUpdate percent:"+percent);
	}
	
	
	public void onPrepared(MediaPlayer mp) {
		Logger.setDebugLog(TAG, "onPrepared called");
		jvpHandler.setVideoCanBePlayed(true);
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width,
	        int height) {
		Logger.setDebugLog(TAG, "surfaceChanged called, format="+format+", width="+width+", height="+height);
	}

	public void surfaceCreated(SurfaceHolder holder) {
		Rect rect = holder.getSurfaceFrame();
		Logger.setDebugLog(TAG, "surfaceCreated called, holder="+holder+", rect.width="+rect.width()+", rect.height="+rect.height());	
		jvpHandler.setIsSurfaceHolderInit(true);
		jvpHandler.setDisplayHolder(holder);
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		Logger.setDebugLog(TAG, "surfaceDestroyed called");
	}

	public void onVideoSizeChanged(MediaPlayer mp, int width, int height){
		Logger.setDebugLog(TAG, "onVideoSizeChanged called");
		// Passes true rather than the new width and height, which are available only in this
		// callback.
		jvpHandler.setVideoPlaySize(true);
	}

}
