/*
 * A surface view whose holder lifecycle callbacks go directly to the given IFramework object,
 * which therefore handles surface creation, changes and destruction.
 */
package com.valvalio.auer.Monkey_zh.view;

import android.app.Activity;
import android.view.SurfaceView;

import com.valvalio.auer.Monkey_zh.framework.IFramework;

public class FrameworkView extends SurfaceView {

  private IFramework mCoreService;

  public FrameworkView(Activity content, IFramework serviceCore) {

    super(content);
    mCoreService = serviceCore;
    getHolder().addCallback(mCoreService);
  }
}
