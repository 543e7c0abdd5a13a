/*
 * Hosts a camera preview surface and tracks whether that surface currently exists. The view
 * registers itself as its holder's callback, so the system's create, change and destroy calls
 * update a synchronized state value and the latest holder, which callers read through
 * getSurfaceHolder and getHolderState. Static helpers, shared by all instances, hand out a single
 * camera claim and pick the preview size closest to a requested shape.
 */
package com.valvalio.auer.Monkey_zh.view;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.valvalio.auer.Monkey_zh.jsr135.MediaType;
import com.valvalio.auer.Monkey_zh.utility.Logger;

import java.util.List;

public class CameraView extends SurfaceView implements SurfaceHolder.Callback {

  public static final int SURFACE_STATE_INIT = 0;
  public static final int SURFACE_STATE_CREATE = 1;

  private SurfaceHolder mHolder;
  private int mHolderState;
  private MediaType.MediaCamera mCamera;

  /**
   * Class-wide claim flag, true while no caller holds the camera; it is read and written only
   * inside the synchronized requestCamera.
   */
  private static boolean mIsAvailable = true;

  /**
   * Passing true releases the claim and always returns true; passing false claims the camera and
   * returns true only if it was free, otherwise it returns false and changes nothing, so a second
   * claim without a release fails.
   */
  public static synchronized boolean requestCamera(boolean isBack) {

    boolean result = true;

    if (isBack) {
      mIsAvailable = true;
    }
    else if (mIsAvailable) {
      mIsAvailable = false;
    }
    else {
      result = false;
    }

    return result;
  }

  /**
   * Worked example: w=640, h=480 gives a target ratio of 1.333; among 1280x720 (ratio 1.778,
   * rejected), 800x600 (height off by 120) and 320x240 (off by 240), 800x600 wins. On ties the
   * earlier list entry is kept because the comparison is strict.
   */
  public static Camera.Size getOptimalPreviewSize(List<Camera.Size> sizes, int w, int h) {

    Logger.setDebugLog("CameraView", "In getOptimalPreviewSize(), w=" + w + ", h=" + h);
    
    final double ASPECT_TOLERANCE = 0.05;
    double targetRatio = (double) w / h;
    if (sizes == null) {
      return null;
    }

    Camera.Size optimalSize = null;
    double minDiff = Double.MAX_VALUE;

    int targetHeight = h;

    // Try to find an size match aspect ratio and size
    for (Camera.Size size : sizes) {
      double ratio = (double) size.width / size.height;
      if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE) {
        continue;
      }
      if (Math.abs(size.height - targetHeight) < minDiff) {
        optimalSize = size;
        minDiff = Math.abs(size.height - targetHeight);
      }
    }

    // Cannot find the one match the aspect ratio, ignore the requirement
    if (optimalSize == null) {
      minDiff = Double.MAX_VALUE;
      for (Camera.Size size : sizes) {
        if (Math.abs(size.height - targetHeight) < minDiff) {
          optimalSize = size;
          minDiff = Math.abs(size.height - targetHeight);
        }
      }
    }

    Logger.setDebugLog("CameraView", "In getOptimalPreviewSize(), ow=" + optimalSize.width + ", oh=" + optimalSize.height);
    
    return optimalSize;
  }

  public CameraView(Context context) {
    super(context);

    SurfaceHolder holder = getHolder();
    mHolderState = SURFACE_STATE_INIT;

    holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    holder.addCallback(this);

    if (mHolder == null) {
      mHolder = holder;
    }
  }

  /**
   * A negative argument only reads, while zero or above writes first; synchronizing keeps the
   * surface callbacks and getHolderState from seeing a half-updated value.
   */
  private synchronized int access(int in) {
    if (in >= 0)
      mHolderState = in;
    return mHolderState;
  }

  public void registerCamera(MediaType.MediaCamera camera) {
    mCamera = camera;
  }

  public void unregisterCamera() {
    mCamera = null;
  }

  @Override
  public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    Logger.setDebugLog("CameraView", "In SurfaceChange(),it start to renew, width=" + width + ", height=" + height);
    access(SURFACE_STATE_CREATE);

    mHolder = holder;
  }

  @Override
  public void surfaceCreated(SurfaceHolder holder) {

    Logger.setDebugLog("CameraView", "In surfaceCreated(),it is called.");
    access(SURFACE_STATE_CREATE);

    mHolder = holder;
  }

  @Override
  public void surfaceDestroyed(SurfaceHolder holder) {

    Logger.setDebugLog("CameraView", "In surfaceDestroyed(),it is called.");
    // Returning to the initial state makes getHolderState report the surface as gone until the
    // next create or change callback.
    access(SURFACE_STATE_INIT);

    mHolder = holder;
  }

  public SurfaceHolder getSurfaceHolder() {
    return mHolder;
  }

  public int getHolderState() {
    return access(-1);
  }
}
