package com.valvalio.auer.Monkey_zh.jsr135;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.RelativeLayout;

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
import java.util.Hashtable;

/**
 * class implement for play video
 */
public class JAMVideoPlayer {

	private static final String TAG = "JAMVideoPlayer";
	
	/**
	 * ERROR is returned by the int methods for a missing player or bad arguments. SUCCESS is
	 * returned where no value is read back.
	 */
	private static final int ERROR = -1;
	
	private static final int SUCCESS = 1;
	private static final int MEDIA_SRC_TYPE_PLAYID = 1;
	private static final int MEDIA_SRC_TYPE_BYTEARRAY = 2;
	private static final int MEDIA_SRC_TYPE_FILENAME = 3;
	private static final int MEDIA_VIDEO_CREATE = 0;
	private static final int MEDIA_VIDEO_RESIZE = 1;
	private static final int MEDIA_VIDEO_SHOW_PLAYER = 2;
	private static final int MEDIA_VIDEO_HIDE_PLAYER = 3;

    /**
     * define MediaPlayer
     */
	private Hashtable<Integer,MediaPlayer> videoMap = null;
	private Hashtable<Integer,File> videoFileMap = null;
	
	private VideoSVHandler mPreViewHandler = null;
	
	private SurfaceView mPreview = null;
	private SurfaceHolder holder = null;
	private BaseMIDPActivity rootActivity = null;
	
    /**
     * the flag to represent surface holder already initialized
     */
	private boolean IsSurfaceHolderInit = false;
	private boolean mIsVideoSizeKnown = false;
	private boolean mIsVideoReadyToBePlayed = false;
	private boolean mIsShow = false;
	/**
     * Used to identify the Media resource is from what
     */
	private int MediaSrc = 0;
	/**
     * the left position of video display
     */
	private int videoX = 0;

    /**
     * the top position of video display
     */
	private int videoY = 0;

    /**
     * the width of video display
     */
	private int videoW = 0;

    /**
     * the height of video display
     */
	private int videoH = 0;

    /**
     * This holds the last player made by media_video_create. The per-id players are kept in
     * videoMap.
     */
    private MediaPlayer videoplayer = null;

	/**
	 * handle the create, resize, show, and hide of video display layout
	 */
	private Handler handler = new Handler() {
		 @Override
		 public void handleMessage(Message msg) {
		  RelativeLayout disLayout = rootActivity.getRootLayout();
		  int[] disParam = (int[]) msg.obj;
		  RelativeLayout.LayoutParams mPreviewLayout;
		  switch (msg.what) {
		  case MEDIA_VIDEO_CREATE:

			  	 // A zero width or height still yields a 1x1 view rather than a zero-size one, so
			  	 // the video view keeps a layout slot and its surface holder can be attached.
			  	 if(disParam[0] == 0 || disParam[1] == 0){
			  		 mPreviewLayout = new RelativeLayout.LayoutParams(1, 1);
					  
				 } else {
					 mPreviewLayout = new RelativeLayout.LayoutParams(disParam[0], disParam[1]);
				 }
				 mPreviewLayout.setMargins(disParam[2],disParam[3], 0, 0);
				 mPreview = rootActivity.getVideoView();
				 mPreview.setVisibility(View.VISIBLE);
		 		 holder = mPreview.getHolder();	 		 
		 		 mPreViewHandler = new VideoSVHandler(JAMVideoPlayer.this);
		 		 holder.addCallback(mPreViewHandler);
		 		 disLayout.updateViewLayout(mPreview, mPreviewLayout);	
			     Logger.setDebugLog(TAG, "Create");
			     break;

			case MEDIA_VIDEO_RESIZE:
			     mPreviewLayout =
				    new RelativeLayout.LayoutParams(disParam[0], disParam[1]);
				 mPreviewLayout.setMargins(disParam[2], disParam[3], 0, 0);
				 mPreview = rootActivity.getVideoView();
				 mPreview.setVisibility(View.VISIBLE);
				 disLayout.updateViewLayout(mPreview, mPreviewLayout);
				 Logger.setDebugLog(TAG, "Resize");
				 break;

			case MEDIA_VIDEO_SHOW_PLAYER:
				 mPreviewLayout = new RelativeLayout.LayoutParams(disParam[0], disParam[1]);
				 mPreviewLayout.setMargins(disParam[2], disParam[3], 0, 0);
				 mPreview = rootActivity.getVideoView();
				 mPreview.setVisibility(View.VISIBLE);
				 disLayout.updateViewLayout(mPreview, mPreviewLayout);
				 Logger.setDebugLog(TAG, "Show");
				 break;

		    // The view is shrunk to 1x1 at the origin before being made invisible, so it occupies
		    // no visible area.
		    case MEDIA_VIDEO_HIDE_PLAYER:
			     mPreviewLayout = new RelativeLayout.LayoutParams(1, 1);
				 mPreviewLayout.setMargins(0, 0, 0, 0);
				 mPreview = rootActivity.getVideoView();
				 disLayout.updateViewLayout(mPreview, mPreviewLayout);
				 mPreview.setVisibility(View.INVISIBLE);
				 Logger.setDebugLog(TAG, "Hidden");
				 break;
			}
		 }
	};

	 
	private IFramework mFramework;
	public JAMVideoPlayer(BaseMIDPActivity root,IFramework framework) {
		mFramework = framework;
		videoMap = new Hashtable<Integer,MediaPlayer>();
		videoFileMap = new Hashtable<Integer,File>();
		rootActivity = root;

		mIsShow = false;
	}

	/**
     * create platform of video
     * 
     * @param media_src_type
     *            representation on video file come from is file directory path
     *            or byte array.
     * @param java_player
     *            java player identification on platform
     * @param media_data
     *            byte array video data
     * @param media_file_path
     *            video file directory path
     * @param x
     *            platform position x
     * @param y
     *            platform position y
     * @param w
     *            platform position width
     * @param h
     *            platform position height
     * @return video platform create result. if create success return true
     *         otherwise false
     */
	public boolean media_video_create(int media_src_type, int java_player,
			byte[] media_data, String media_file_path, int x, int y, int w,
			int h) {
		Logger.setDebugLog(TAG,"Prepare create platform of video x=" + x + ", y=" + y
						+ ", w=" + w + ", h=" + h);
		boolean result = false;
		if(media_data != null && media_file_path != null) {
			Logger.setErrorLog(TAG,"The Paramter is error, the both null video source and filename ");
		} else if (x < 0 || y < 0 || w < 0 || h < 0) {
			Logger.setErrorLog(TAG,"The Paramter is error, paramer's format error for dispaly layout!");
		} else {
			
			videoX = x;
			videoY = y;
			videoW = w;
			videoH = h;
			Message msg = new Message();
			// Order is width, height, x, y. The handler reads [0] and [1] as the view size and [2]
			// and [3] as the left and top margins. Any other sender of these messages must keep
			// this order.
			int[] disParam = {w, h, x, y};
			msg.obj = disParam;
			msg.what = MEDIA_VIDEO_CREATE;		
			// The message is posted, not run in place. The view layout, mPreview, holder and
			// mPreViewHandler are set only when the handler processes it on its own thread.
			handler.sendMessage(msg);

			File playVFile;
			if(media_file_path != null){	
				Logger.setDebugLog(TAG,"filename mode");
				playVFile = new File(media_file_path);
				MediaSrc = MEDIA_SRC_TYPE_FILENAME;
			}else{
				Logger.setDebugLog(TAG,"Byte array mode");
				File root = new File(Config.VIDEO_STORAGE_PATH);
				if(!root.exists()){
					root.mkdirs();
				}
				FileOutputStream fos = null;
				try {
					Logger.setDebugLog(TAG,"storage video tmp file........");	
					// The temp file name takes the first number from the count of stored byte-array
					// players up that no stored player uses, and any existing file of that name is
					// deleted first.
					int tmpIndex = videoFileMap.size();
					while(videoFileMap.containsValue(new File(root,"video"+tmpIndex))){
						tmpIndex++;
					}
					playVFile = new File(root,"video"+tmpIndex);		
					if(playVFile != null && playVFile.exists())
						playVFile.delete();			
					fos = new FileOutputStream(playVFile);		
					try {
						fos.write(media_data);
						fos.flush();
				    }finally {
					     fos.close();
				    }
					// Only byte-array sources are recorded here. media_video_get_info falls back
					// to this map when it is given neither data nor a path.
					videoFileMap.put(java_player, playVFile);
					Logger.setDebugLog(TAG,"The file name is " + playVFile.getName() +" of video and player id is " + java_player);
					MediaSrc = MEDIA_SRC_TYPE_BYTEARRAY;
				} catch (Exception e) {
					e.printStackTrace();
					return result;
				} 
			}
	   
			MediaPlayer prevPlayer = videoplayer;
			try {
				Logger.setDebugLog(TAG,"Setting MidiaPlayer Paramer.......");
				videoplayer = new MediaPlayer();
				FileInputStream fis = new FileInputStream(playVFile);    
				try {
					videoplayer.setDataSource(fis.getFD());
				} finally {
					fis.close();
				}
				// This passes whatever the field holder refers to at this moment.
				videoplayer.setDisplay(holder);
				// prepare() runs before the listeners are attached. The prepared callback on
				// mPreViewHandler is therefore set only after synchronous preparation has
				// finished.
				videoplayer.prepare();
				videoplayer.setOnBufferingUpdateListener(mPreViewHandler);		
				videoplayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {           
		            public void onCompletion(MediaPlayer mp) {
		            	Logger.setErrorLog(TAG, "On Complete is called");
		            	// Completion is reported through the framework's audio-player callback
		            	// with a type of 0, the player id and the final position in milliseconds.
		            	mFramework.triggerAudioPlayerComplete(0,java_player,mp.getCurrentPosition());
		            }
		         });
				videoplayer.setOnPreparedListener(mPreViewHandler);
				videoplayer.setOnVideoSizeChangedListener(mPreViewHandler);
				videoplayer.setOnErrorListener(mPreViewHandler);
				videoplayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				// A player enters videoMap only after setDataSource and prepare succeed. On any
				// exception nothing is stored, and a temp file written from byte data is deleted.
				videoMap.put(java_player, videoplayer);
				Logger.setDebugLog(TAG,"Setting MidiaPlayer Paramer success");
				result = true;
			}catch(Exception e){
				e.printStackTrace();
				if(videoplayer != prevPlayer){
					videoplayer.release();
					videoplayer = prevPlayer;
				}
				if(MEDIA_SRC_TYPE_BYTEARRAY == MediaSrc && playVFile != null && playVFile.exists()){
					playVFile.delete();
				}
			}
		}
		return result;
	}

    /**
     * close platform of video
     * 
     * @param mma_type
     *            media data supporting type
     * @param java_player
     *            java player identification on platform
     */
	public void media_video_close(int mma_type, int java_player) {
		Logger.setDebugLog(TAG,"media_video_close is called......");
		MediaPlayer videoPlayer = videoMap.get(java_player);
		if(videoPlayer == null) {
			Logger.setErrorLog(TAG,"can't find video play by java_player");
		} else {
			mIsShow = false;
			// The hide is posted before the player is released, and the view is shrunk
			// asynchronously by the handler.
			handler.sendEmptyMessage(MEDIA_VIDEO_HIDE_PLAYER);	
			Logger.setDebugLog(TAG,"finalize mediaplayer");
			File playVFile = videoFileMap.get(java_player);
			videoFinalize(java_player);
			// Only byte-array players have a temp file recorded in videoFileMap.
			if(playVFile != null && playVFile.exists()){
				playVFile.delete();
			}
			Logger.setDebugLog(TAG,"close videoplayer success");
		}
	}

   /**
     * virtual resource started playing video media file
     * 
     * @param mma_type
     *            media data supporting type
     * @param java_player
     *            java player identification on platform
     * @return video media play start result. if play success return true
     *         otherwise false
     */
	public boolean media_video_play(int mma_type, int java_player) {
		boolean result = false;
		Logger.setDebugLog(TAG,"media_video_play is called......");
		MediaPlayer videoPlayer = videoMap.get(java_player);
		if(videoPlayer == null) {
			Logger.setErrorLog(TAG,"can't find video play by java_player");
		} else {

			try{
				Logger.setDebugLog(TAG,"video is startting....");
				videoPlayer.start(); 
				result = true;
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		return result;
	}

    /**
     * resume playing video media file
     * 
     * @param mma_type
     *            media data supporting type
     * @param java_player
     *            java player identification on platform
     * @return video media play resume result. if play success return true
     *         otherwise false
     */
	public boolean media_video_resume(int mma_type, int java_player) {
		boolean result = false;
		Logger.setDebugLog(TAG,"media_video_resume is called......");
		MediaPlayer videoPlayer = videoMap.get(java_player);
		if(videoPlayer == null) {
			Logger.setErrorLog(TAG,"can't find video play by java_player");
		} else {
			
			Logger.setDebugLog(TAG,"Resume videoPlayer by java_player");
			// Unlike media_video_play, this call has no try/catch, so an IllegalStateException
			// from start() reaches the caller.
			videoPlayer.start();
			result = true;	
		}
		return result;
	}

    /**
     * pause playing video media file
     * 
     * @param mma_type
     *            media data supporting type
     * @param java_player
     *            java player identification on platform
     * @return video media play pause result. if pause success return true
     *         otherwise false
     */
	public boolean media_video_pause(int mma_type, int java_player) {
		boolean result = false;
		Logger.setDebugLog(TAG,"media_video_pause is called......");
		MediaPlayer videoPlayer = videoMap.get(java_player);
		if(videoPlayer == null) {
			Logger.setErrorLog(TAG,"can't find video play by java_player");
		} else {
			if(videoPlayer.isPlaying()){
				Logger.setDebugLog(TAG,"Pause videoPlayer by java_player");
				videoPlayer.pause();
			} else {
				// Pausing a player that is not playing is treated as success.
				Logger.setInformationLog(TAG,"Video has been finish");
			}
			result = true;
		}
		return result;
	}

    /**
     * stop playing video media file
     * 
     * @param mma_type
     *            media data supporting type
     * @param java_player
     *            java player identification on platform
     * @return video media stop play result. if stop success return true
     *         otherwise false
     */
	public boolean media_video_stop(int mma_type, int java_player) {
		boolean result = false;
		Logger.setDebugLog(TAG,"media_video_stop is called......");
		MediaPlayer videoPlayer = videoMap.get(java_player);
		if(videoPlayer == null) {
			Logger.setErrorLog(TAG,"can't find video play by java_player");
		} else {
			if(videoPlayer.isPlaying()){
				// "Stop" seeks to 0 and then pauses, and it does not call MediaPlayer.stop(). The
				// player stays prepared, so media_video_play can start it again without another
				// prepare().
				videoPlayer.seekTo(0);
				videoPlayer.pause();				
			} else {
				// When the player is not playing, the position is left where it is and the call
				// still returns true.
				Logger.setInformationLog(TAG,"The video by java_player is complete");
			}
			result = true;
		}
		return result;
	}

    /**
     * set video playing size. negative values are rejected as errors.
     * @param mma_type
     *            media data supporting type
     * @param java_player
     *            java player identification on platform
     * @param x
     *            platform position x
     * @param y
     *            platform position y
     * @param width
     *            display image width
     * @param height
     *            display image height
     * @return video size set result. if set success return 1,
     *            value smaller than 0 is error code
     */
	public int media_video_set_displaysize(int mma_type, int java_player,
			int x, int y, int width, int height) {
		Logger.setDebugLog(TAG,"media_video_set_displaysize is called......x=" + x + ", y="
						+ y + ", w=" + width + ", h=" + height);
		
		int result = SUCCESS;
		MediaPlayer videoPlayer = videoMap.get(java_player);
		if (videoPlayer == null) {
			Logger.setErrorLog(TAG,"can't find video play by java_player");
			result = ERROR;
		} else if (x < 0 || y < 0 || width < 0 || height < 0) {
			Logger.setErrorLog(TAG,"Setting parameter format error");					
			result = ERROR;
		} else {
			// The stored geometry is what media_video_show_media later compares against to decide
			// whether a layout message is needed.
			if (videoX != x || videoY != y || videoW != width
					|| videoH != height) {
				videoX = x;
				videoY = y;
				videoW = width;
				videoH = height;
			}
	
			// While hidden, only the stored geometry changes. The view is laid out with it the
			// next time media_video_show_media is called.
			if (mIsShow) {
				Message msg = new Message();
				int[] disParam = { width, height, x, y };
				Logger.setInformationLog(TAG,"resize show: x:",Integer.toString(x),",y:",Integer.toString(y),",w:",Integer.toString(width),",h:",Integer.toString(height));
				msg.obj = disParam;
				msg.what = MEDIA_VIDEO_SHOW_PLAYER;
				handler.sendMessage(msg);
			}
			result = SUCCESS;
		}
		return result;
	}

    /**
     * get video total duration time
     * 
     * @param mma_type
     *            media data supporting type
     * @param java_player
     *            java player identification on platform
     * @return platform of video src total times. total time value. if error
     *            return -1
     */
	public int media_video_get_duration(int mma_type, int java_player) {
		Logger.setDebugLog(TAG,"media_video_get_duration is called......");
		
		int result = SUCCESS;
		MediaPlayer videoPlayer = videoMap.get(java_player);
		if(videoPlayer == null){
			Logger.setErrorLog(TAG,"can't find video play by java_player");
			result = ERROR;
		} else {
			// The player's duration in milliseconds is returned as is.
			result = videoPlayer.getDuration();
		}
		return result;
	}

    /**
     * set video media playing time
     * 
     * @param mma_type
     *            media data supporting type
     * @param java_player
     *            java player identification on platform
     * @param time_in_ms
     *            media playing position
     * @return index value of media playing position setting.
     *         -1 on error
     */
	public int media_video_set_media_time(int mma_type, int java_player,
			int time_in_ms) {
		
		Logger.setDebugLog(TAG,"media_video_set_media_time is called......");
		
		int result = SUCCESS;
		MediaPlayer videoPlayer = videoMap.get(java_player);
		if(time_in_ms < 0) {
			Logger.setErrorLog(TAG,"The set time format error");
			result = ERROR;
		} else if(videoPlayer == null){
			Logger.setErrorLog(TAG,"can't find video play by java_player");
			result = ERROR;
		} else {
			videoPlayer.seekTo(time_in_ms);
			// This returns the requested time, not the position the player actually lands on after
			// seeking.
			result = time_in_ms;
		}
		return result;
	}

    /**
     * get video media playing time
     * 
     * @param mma_type
     *            media data supporting type
     * @param java_player
     *            java player identification on platform
     * @return video media playing time. returns player time value shorter than
     *         0 means error
     */
	public int media_video_get_media_time(int mma_type, int java_player) {
		
		Logger.setDebugLog(TAG,"media_video_get_media_time is called......");
			
		int result = SUCCESS;
		MediaPlayer videoPlayer = videoMap.get(java_player);
		if(videoPlayer == null){
			Logger.setErrorLog(TAG,"can't find video play by java_player");
			result = ERROR;
		} else {
			// This is the current position in milliseconds. Any non-negative value is a valid
			// time, and only -1 marks a missing player.
			result = videoPlayer.getCurrentPosition();
		}
		return result;
	}

    /**
     * set media video value，value range between 0 and 100. if 0，mean MUTE
     * 
     * @param mma_type
     *            media data supporting type
     * @param java_player
     *            java player identification on platform
     * @param level
     *            media volume value（0~100）
     * @return media values result if sets succeeds return 1, otherwise returns
     *         -1
     */
	public int media_video_set_volume(int mma_type, int java_player, int level) {
		
		Logger.setDebugLog(TAG,"media_video_set_volume is called......");
		
		int result = SUCCESS;
		MediaPlayer videoPlayer = videoMap.get(java_player);
		if(videoPlayer == null){
			Logger.setErrorLog(TAG,"can't find video play by java_player");
			result = ERROR;
		} else {
			// The level is divided by 100 and clamped to 0..1. For example, level 50 with a stream
			// maximum of 15 gives (int)(15 * 0.5) = 7, and 250 is clamped to the full 15.
			float bconvert = (float)level;
			float fconvert=(float) ((double)bconvert/100.0);
			if(fconvert > 1.0){
				fconvert = 1.0f;
			} else if( fconvert < 0.0f){
				fconvert = 0.0f;
			}
			
			// This changes the device-wide music stream volume, which affects all audio on that
			// stream, not just this player.
			AudioManager mAudioManager = (AudioManager) rootActivity.getSystemService(Context.AUDIO_SERVICE);
			int maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
	
		    // scale the music stream volume by the requested level
		    mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int)(maxVolume * fconvert), 0);
		}
		return result;
	}

    /**
     * show platform of media on screen
     * 
     * @param mma_type
     *            media data supporting type
     * @param java_player
     *            java player identification on platform
     * @param x
     *            platform position x
     * @param y
     *            platform position y
     * @param width
     *            platform width
     * @param height
     *            platform height
     * @return show result if success return 1
     */
	public int media_video_show_media(int mma_type, int java_player, int x,int y, int width, int height) {
		Logger.setDebugLog(TAG,"media_video_show_media is called......");
		
		int result = SUCCESS;
		MediaPlayer videoPlayer = videoMap.get(java_player);
		if(videoPlayer == null){
			Logger.setErrorLog(TAG,"can't find video play by java_player");
			result = ERROR;
		} else if (x < 0 || y < 0 || width < 0 || height < 0) {
			Logger.setErrorLog(TAG,"Setting parameter format error");
			result = ERROR;
		} else {
           // A layout message is sent only when the geometry changed or the view is currently
           // hidden. Repeated calls with the same values while shown do nothing.
           if(videoX != x || videoY != y || videoW != width || videoH != height){
            videoX = x;
    		videoY = y;
    		videoW = width;
    		videoH = height;
            
    		Message msg = new Message();
    		int[] disParam = { width, height, x, y };
    		Logger.setInformationLog(TAG,"Size config: x:",Integer.toString(x),",y:",Integer.toString(y),",w:",Integer.toString(width),",h:",Integer.toString(height));
    		msg.obj = disParam;
    		msg.what = MEDIA_VIDEO_SHOW_PLAYER;
    		mIsShow = true;
    		handler.sendMessage(msg);
    	   } else if (!mIsShow){
    	    	mIsShow = true;
    	    	Message msg = new Message();
    	    	int[] disParam = { width, height, x, y };
    	    	msg.obj = disParam;
    	    	msg.what = MEDIA_VIDEO_SHOW_PLAYER;
    	    	handler.sendMessage(msg);
    	   }
		}
		return result;
	}

    /**
     * hide platform of media,
     * 
     * @param mma_type
     *            media data supporting type
     * @param java_player
     *            java player identification on platform
     * @return hide result if success return 1
     */
	public int media_video_hide_media(int mma_type, int java_player) {	
		Logger.setDebugLog(TAG,"media_video_hide_media is called......");
		int result = SUCCESS;
		MediaPlayer videoPlayer = videoMap.get(java_player);
		if(videoPlayer == null){
			Logger.setErrorLog(TAG,"can't find video play by java_player");
			result = ERROR;
		} else {
			// Only visibility changes here, and playback continues if the player is running.
			mIsShow = false;
			handler.sendEmptyMessage(MEDIA_VIDEO_HIDE_PLAYER);
		}
		return result;
	}

    /**
     * return the width of video image
     * 
     * @param mma_type
     *            media data supporting type
     * @param java_player
     *            java player identification on platform
     * @return video width value. if error return -1
     */
	public int media_video_get_width(int mma_type, int java_player) {
		Logger.setDebugLog(TAG,"media_video_get_width is called......");
		int result = SUCCESS;
		MediaPlayer videoPlayer = videoMap.get(java_player);
		if(videoPlayer == null){
			Logger.setErrorLog(TAG,"can't find video play by java_player");
			result = ERROR;
		} else {
			// This is 0 until the player knows the video size.
			result = videoPlayer.getVideoWidth();
		}
		return result;
	}

    /**
     * return the height of video image
     * 
     * @param mma_type
     *            media data supporting type
     * @param java_player
     *            java player identification on platform
     * @return video height value. if error return -1
     */
	public int media_video_get_height(int mma_type, int java_player) {
		Logger.setDebugLog(TAG,"media_video_get_height is called......");
		int result = SUCCESS;
		MediaPlayer videoPlayer = videoMap.get(java_player);
		if(videoPlayer == null){
			Logger.setErrorLog(TAG,"can't find video play by java_player");
			result = ERROR;
		} else {
			result = videoPlayer.getVideoHeight();
		}
		return result;
	}

    /**
     * get video media meta information, such as author, date and title
     * 
     * @param mma_type
     *            media type, not used
     * @param java_player
     *            java player identification on platform
     * @param media_data
     *            media source when getting meta; used when no file route is
     *            given
     * @param media_file_path
     *            file route of getting midia, takes priority over media_data
     * @param media_len
     *            length of media
     * @return media meta information
     */
	public byte[] media_video_get_info(int mma_type, int java_player,
			byte[] media_data, String media_file_path, int media_len) {
		Logger.setDebugLog(TAG,"media_video_get_info ");
		int srcType = 0;
		File playVFile = null;
		// A file path takes priority over byte data, and byte data takes priority over the file
		// stored for java_player.
		if(media_file_path != null){
			Logger.setDebugLog(TAG,"get video media by filename=" + media_file_path );
			playVFile = new File(media_file_path);
			srcType = MEDIA_SRC_TYPE_FILENAME;
		}else if(media_data != null && media_data.length > 0){	
			Logger.setDebugLog(TAG,"get video media by byteArray!!!");
			srcType = MEDIA_SRC_TYPE_BYTEARRAY;
			File root = new File(Config.VIDEO_STORAGE_PATH);
			if(!root.exists()){
				root.mkdirs();
			}
			FileOutputStream fos = null;
			try {
				Logger.setDebugLog(TAG,"storage video tmp file=unknown");		
				// A fixed name "unknown" is used, so each call overwrites the previous one. The
				// name also becomes the reported title.
				playVFile = new File(root,"unknown");		
				if(playVFile != null && playVFile.exists())
					playVFile.delete();			
				fos = new FileOutputStream(playVFile);	
				try {
					fos.write(media_data);
					fos.flush();
			    }finally {
				     fos.close();
			    }
			} catch (Exception e) {
				e.printStackTrace();
				if(playVFile != null && playVFile.exists()){
					playVFile.delete();
				}
				return null;
			} 
		}else {
			// This reuses the temp file written by media_video_create for this player. It is not
			// deleted afterwards because srcType is not byte-array.
			playVFile = videoFileMap.get(java_player);
			srcType = MEDIA_SRC_TYPE_PLAYID;
			if(playVFile == null){
				Logger.setErrorLog(TAG,"No media data found.");
				return null;
			}
			Logger.setDebugLog(TAG,"get video media by videoFileMap!!!");
		}
	
		ByteArrayOutputStream mediaInfo = new ByteArrayOutputStream(); 
		MediaMetadataRetriever mVideoInfo = new MediaMetadataRetriever();
		try{
			FileInputStream fis = new FileInputStream(playVFile); 
			try {
				mVideoInfo.setDataSource(fis.getFD());
			} finally {
				fis.close();
			}
			// The result is a sequence of 4-byte length prefixes, each followed by UTF-8 bytes:
			// author, then a zero length, then date, then title. A missing field is written as
			// length 0.
			Logger.setDebugLog(TAG,"VIDEO AUTHOR: " + mVideoInfo.extractMetadata(MediaMetadataRetriever.METADATA_KEY_AUTHOR));
			Logger.setDebugLog(TAG,"VIDEO DATE: " + mVideoInfo.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DATE));
			String tmpMeta = null;			
			tmpMeta = mVideoInfo.extractMetadata(MediaMetadataRetriever.METADATA_KEY_AUTHOR);
			if(tmpMeta == null){
				mediaInfo.write(Converter.intToByteArray(0));		
			} else {
				mediaInfo.write(Converter.intToByteArray(tmpMeta.getBytes("UTF-8").length));
				mediaInfo.write(tmpMeta.getBytes("UTF-8"));
			}
			
			// This empty entry sits between author and date, and readers of the result depend on
			// that position.
			mediaInfo.write(Converter.intToByteArray(0));
			tmpMeta = mVideoInfo.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DATE);
			if(tmpMeta == null){
				mediaInfo.write(Converter.intToByteArray(0));		
			} else {
				mediaInfo.write(Converter.intToByteArray(tmpMeta.getBytes("UTF-8").length));
				mediaInfo.write(tmpMeta.getBytes("UTF-8"));		
			}

			// The title is the file name without its last extension. For example, "clip.3gp" gives
			// "clip", and a name with no dot is used whole.
			String tmpName = playVFile.getName();
			int lastIndex = tmpName.lastIndexOf(".");
			if(-1 !=lastIndex){
				tmpMeta = tmpName.substring(0,lastIndex);				
			} else {
				tmpMeta = tmpName;
			}
		   
			Logger.setDebugLog(TAG,"VIDEO TITLE: " + tmpMeta);
			if(tmpMeta == null){
				mediaInfo.write(Converter.intToByteArray(0));		
			} else {
				mediaInfo.write(Converter.intToByteArray(tmpMeta.getBytes("UTF-8").length));
				mediaInfo.write(tmpMeta.getBytes("UTF-8"));		
			}
			
			Logger.setDebugLog(TAG,"Meta info: " + new String (mediaInfo.toByteArray(),"UTF-8"));
		}catch (Exception e) {
			e.printStackTrace();
			return null;
		}finally{
			// Only a file written from media_data in this call is removed. Caller paths and files
			// stored by create are left in place.
			if(MEDIA_SRC_TYPE_BYTEARRAY == srcType){
				if(playVFile != null && playVFile.exists()){
					playVFile.delete();
				}
			}
			// The retriever is released on both the success and the failure path.
			try {
				mVideoInfo.release();
			} catch (IOException e) {
			}
		}

		return mediaInfo.toByteArray();
	}

	/**
	 * This is called with the surface holder's state. The flag is cleared again when any player is
	 * finalized.
	 */
	public void setIsSurfaceHolderInit(boolean status){
		Logger.setDebugLog(TAG,"setSurfaceViewStatus is called state=" + status);
		IsSurfaceHolderInit = status;
	}
	
	public void setVideoPlaySize(boolean status){
		Logger.setDebugLog(TAG,"setVideoPlaySize is called");
		mIsVideoSizeKnown = status;
	}
	
	public void setVideoCanBePlayed(boolean status){
		Logger.setDebugLog(TAG,"setVideoCanBePlayed is called");
		mIsVideoReadyToBePlayed = status;
	}

	// ===================================================================
    //                      Private Methods 
    // ===================================================================	
	private void videoFinalize(int java_player){
		MediaPlayer videoPlayer = videoMap.get(java_player);
		// The display is detached before release so the player no longer draws to the surface.
		videoPlayer.setDisplay(null);
		videoPlayer.release();
		
		videoMap.remove(java_player);
		videoFileMap.remove(java_player);
		// These flags are shared by all players, so closing any one player clears them for
		// everyone.
		IsSurfaceHolderInit = false;
		mIsVideoReadyToBePlayed = false;
		mIsVideoSizeKnown = false;
	}
	
	/**
	 * This acts on videoplayer, the most recently created player, not on a player chosen by id. It
	 * throws if no player has been created yet.
	 */
	public void setDisplayHolder(SurfaceHolder holder){
		videoplayer.setDisplay(holder);	
	}
}
