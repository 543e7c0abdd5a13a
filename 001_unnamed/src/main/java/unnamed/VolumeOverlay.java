/*
 * Shows a centred volume icon with a row of bar segments and lets keys change the volume in six
 * steps until an exit key code is seen. The constructor loads the images and centres the icon.
 * runLoop then polls keys and repaints every 33 ms. Each change is written to MainCanvas's static
 * volume, and the stored value is then handed to the MidiPlayer passed in, so both stay in step.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class VolumeOverlay
{
    public MainCanvas canvas;
    public Graphics graphics;
    private boolean stopped;
    private Sprite volumeIcon;
    private Sprite volumeBar;
    public MidiPlayer listener;
    /**
     * Step index kept in 0 to 5; the volume written back is this times 20, giving 0, 20, 40, 60,
     * 80 or 100.
     */
    private short volumePtr;
    private long frameDelay;

    public VolumeOverlay(MainCanvas canvas, Graphics graphics, MidiPlayer listener)
    {
        this.canvas = canvas;
        this.graphics = graphics;
        this.listener = listener;
        this.canvas.setFullScreenMode(true);
        this.graphics.setClip(0, 0, canvas.getWidth(), canvas.getHeight());
        this.frameDelay = 33;
        loadImages();
        layoutIcon();
    }

    private void loadImages()
    {
        try
        {
            this.volumeIcon = new Sprite(Image.createImage("/images/volume.png"));
            Image tmpImg = Image.createImage("/images/volume_bar.png");
            // The bar image is a strip of six equal frames, one per volume step, so each frame is
            // a sixth of the image width.
            this.volumeBar = new Sprite(tmpImg, tmpImg.getWidth() / 6, tmpImg.getHeight());
            System.gc();
        } catch (IOException e)
        {
            System.err.println("Failed loading images!");
        }
    }

    private void layoutIcon()
    {
        // Integer division maps the stored volume to a step; for example 65 becomes 3. Any result
        // outside 0 to 5 falls back to step 2.
        this.volumePtr = (short) (MainCanvas.getVolume() / 20);

        if (volumePtr > 5 || volumePtr < 0)
        {
            volumePtr = 2;
        }

        // The bars are drawn relative to this centred icon position.
        this.volumeIcon.setPosition((this.canvas.getWidth() - this.volumeIcon.getWidth()) / 2, (this.canvas.getHeight() - this.volumeIcon.getHeight()) / 2);
    }

    /**
     * Blocks the calling thread until an exit code stops the loop.
     */
    public final void runLoop()
    {
        while (!this.stopped)
        {
            handleKeys();
            paintVolume(graphics);

            try
            {
                Thread.sleep(this.frameDelay);
            } catch (InterruptedException e)
            {
            }
        }
    }

    private void handleKeys()
    {
        // device-specific key codes
        switch (this.canvas.getKeyStates())
        {
            // Codes -7 and -5 both end the loop, while -6, -2 and -1 are accepted but change
            // nothing.
            case -7:
                this.stopped = true;
                break;
            case -6:
                break;
            case -5:
                this.stopped = true;
                break;
            case -4:
                // Raises one step, clamped at 5, stores step times 20 as the volume and passes the
                // stored value to the player.
                this.volumePtr++;
                if (this.volumePtr > 5) this.volumePtr = 5;
                MainCanvas.setVolume(this.volumePtr * 20);
                this.listener.setVolume(MainCanvas.getVolume());

                break;
            case -3:
                // Lowers one step, clamped at 0, so the lowest stored volume is 0.
                this.volumePtr--;
                if (this.volumePtr < 0) this.volumePtr = 0;
                MainCanvas.setVolume(this.volumePtr * 20);
                this.listener.setVolume(MainCanvas.getVolume());

                break;
            case -2:
                break;
            case -1:
                break;
        }
    }

    private void paintVolume(Graphics g)
    {
        this.volumeIcon.paint(g);
        // Draws segments 0 through volumePtr inclusive, so step 0 still shows one segment. Each
        // segment uses its own frame and sits 40 pixels right of the icon's left edge plus one bar
        // width per step.
        for (int i = 0; i <= volumePtr; i++)
        {
            this.volumeBar.setFrame(i);
            this.volumeBar.setPosition(this.volumeIcon.getX() + 40 + (i * this.volumeBar.getWidth()), this.volumeIcon.getY() + 2);
            this.volumeBar.paint(g);
        }

        // Copies the off-screen buffer to the display; without this nothing drawn in the frame
        // would appear.
        this.canvas.flushGraphics();
    }
}
