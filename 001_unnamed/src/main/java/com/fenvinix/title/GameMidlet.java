/*
 * MIDlet entry point that keeps a static reference to itself so screens can call quit, and builds
 * the game canvas only on the first startApp.
 */
package com.fenvinix.title;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.MainCanvas;

public class GameMidlet extends MIDlet {

  private MainCanvas gameCanvas;
  public static GameMidlet instance;

  public GameMidlet() {
     instance = this;
  }

  @Override
  public void startApp() {
    if (gameCanvas == null) {
      gameCanvas = new MainCanvas(Display.getDisplay(this));
    }
  }

  @Override
  public void pauseApp() {
  }

  @Override
  public void destroyApp(boolean unconditional) {
  }

  public final void quit() {
    this.destroyApp(true);
    this.notifyDestroyed();
  }
}
