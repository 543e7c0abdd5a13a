/*
 * Drives the screen flow on its own thread. Each pass reads the shared canvas state, builds a
 * fresh screen object for it and runs that screen's loop until it returns. It then sleeps and
 * repeats. All screens share the canvas and graphics passed in here, so which screen runs next
 * depends on the state value held on the canvas.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ScreenRunner implements Runnable
{
    public MainCanvas canvas;
    public Graphics graphics;
    private long frameDelay;
    private boolean stopped;

    public ScreenRunner(MainCanvas canvas, Graphics graphics)
    {
        this.canvas = canvas;
        this.graphics = graphics;

        // When music is on, the runner starts at state 2, the title screen case, and sets the
        // shared static volume to 2.
        if (canvas.musicOn)
        {
            canvas.state = 2;
            MainCanvas.volume = 2;
        }
    }

    /**
     * Clears the stop flag before launching the thread so that run's loop executes.
     */
    public final void start2()
    {
        this.stopped = false;
        (new Thread(this)).start();
    }

    public final void run()
    {
        while (!stopped)
        {
            showCurrentScreen();

            try
            {
                Thread.sleep(this.frameDelay);
            } catch (InterruptedException e)
            {
            }
        }
    }

    private void showCurrentScreen()
    {
        // State values outside 0 to 3 match no case, so no screen is built and run only sleeps and
        // checks again.
        switch (canvas.state)
        {
            case 0:
                LogoScreen splashScreen = new LogoScreen(this.canvas, this.graphics);
                splashScreen.runLoop();
                break;
            case 1:
                MusicScreen musicScreen = new MusicScreen(this.canvas, this.graphics);
                musicScreen.runLoop();
                break;
            case 2:
                TitleScreen titleScreen = new TitleScreen(this.canvas, this.graphics);
                titleScreen.run();
                break;
            case 3:
                GameScreen gameScreen = new GameScreen(this.canvas, this.graphics);
                gameScreen.runLoop();
                break;
        }

        // Each screen is dropped once its loop returns, and collection is requested here before
        // the next one is built.
        System.gc();
    }
}
