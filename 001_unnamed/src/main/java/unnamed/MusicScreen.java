/*
 * Shows a two-choice volume prompt and blocks in runLoop until the player decides. Each frame
 * reads one key, moves the toggle sprite to the selected row and repaints. Selecting a row sets
 * the shared volume to 40 or 0 and sets canvas.state to 2. The quit key ends the MIDlet instead.
 */
package unnamed;

import com.fenvinix.title.GameMidlet;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class MusicScreen {
    private long frameDelay;
    private boolean finished;
    public MainCanvas canvas;
    public Graphics graphics;
    
    private Sprite musicBg;
    private Sprite toggleSprite;
    
    /**
     * Highlighted row, 0 or 1, wrapping in both directions.
     */
    private short selected;
    /**
     * The volume is this value times 20: 2 for row 0 (40) and 0 for row 1 (0).
     */
    private short volumeStep;

    public MusicScreen(final MainCanvas canvasIn, final Graphics graphicsIn) {
        this.canvas = canvasIn;
        this.graphics = graphicsIn;
        canvas.setFullScreenMode(true);
        graphics.setClip(0, 0, canvas.getWidth(), canvas.getHeight());
        
        this.frameDelay = 33L;
        loadImages();
        layoutSprites();
    }

    private void loadImages() {
        try {
            musicBg = new Sprite(Image.createImage("/images/musicbg.png"));
            Image toggleImage = Image.createImage("/images/onoff.png");
            // The toggle image holds two frames stacked vertically, each half the image's height.
            toggleSprite = new Sprite(toggleImage, toggleImage.getWidth(), toggleImage.getHeight() / 2);
            System.gc();
        } catch (IOException ioe) {
            System.err.println("Failed loading images!");
        }
    }

    private void layoutSprites() {
        musicBg.setPosition((canvas.getWidth() - musicBg.getWidth()) / 2, (canvas.getHeight() - musicBg.getHeight()) / 2);
        toggleSprite.setFrame(0);
        toggleSprite.setPosition(musicBg.getX() + 22, musicBg.getY() + 50);
        this.selected = 0;
    }

    public final void runLoop() {
        while (!finished) {
            handleInput();
            updateToggle();
            drawFrame(graphics);
            try {
                Thread.sleep(frameDelay);
            } catch (InterruptedException ie) {
            }
        }
    }

    private void handleInput() {
        switch (canvas.getKeyStates()) {
            default:
                break;
            // -2 and -1 cycle the row with wraparound; for example, row 1 plus one gives 0.
            case -2:
                this.selected++;
                if (this.selected > 1) {
                    this.selected = 0;
                }
                break;
            case -1:
                this.selected--;
                if (this.selected < 0) {
                    this.selected = 1;
                }
                break;
            case -5:
                applyChoice();
                break;
            case -3:
            case -4:
                break;
            // finished stops the loop, and quit calls notifyDestroyed on the MIDlet, so state is
            // never set on this path.
            case -7:
                finished = true;
                GameMidlet.instance.quit();
                break;
            case -6:
                break;
        }
    }

    /**
     * setVolume's result is ignored; 40 and 0 are both in range.
     */
    private void applyChoice() {
        if (this.selected == 0) {
            this.volumeStep = 2;
            MainCanvas.setVolume(this.volumeStep * 20);
        } else if (this.selected == 1) {
            this.volumeStep = 0;
            MainCanvas.setVolume(this.volumeStep * 20);
        }
        finish();
    }

    private void updateToggle() {
        short offsetY;
        // Row 0 uses frame 0 at 50 pixels below the background top and row 1 uses frame 1 at 64,
        // both 22 pixels from its left edge.
        if (this.selected == 0) {
            this.toggleSprite.setFrame(0);
            offsetY = 50;
        } else if (this.selected == 1) {
            this.toggleSprite.setFrame(1);
            offsetY = 64;
        } else {
            return;
        }
        this.toggleSprite.setPosition(musicBg.getX() + 22, musicBg.getY() + offsetY);
    }

    private void drawFrame(final Graphics gIn) {
        gIn.setColor(255, 255, 255);
        gIn.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());

        musicBg.paint(gIn);
        toggleSprite.paint(gIn);

        canvas.flushGraphics();
    }

    private void finish() {
        this.finished = true;
        // State 2 tells the caller which screen to show next once this loop returns.
        canvas.state = 2;
        System.gc();
    }
}
