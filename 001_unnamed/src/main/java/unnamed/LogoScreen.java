/*
 * Plays the startup logo as a state machine keyed on phase. runLoop calls drawFrame once per
 * frame. Each call paints the current phase, advances fadeStep or timer, and moves to the next
 * phase when a count wraps or passes 20. The constructor must load and lay out every sprite first,
 * because drawFrame uses them directly. In phase 3 each letter starts only after the one before it
 * has risen above baseY. release ends the loop, sets canvas.state and drops the images and MIDI
 * player.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Logo intro: fades in the first logo, holds it, fades it out, then slides six letters up one
 * after another and holds the final logo before setting canvas state 1.
 */
public final class LogoScreen {

    private long frameDelay;
    private boolean finished;
    public MainCanvas canvas;
    public Graphics graphics;
    
    /**
     * Width used to centre the first logo horizontally; the sprite's own width is not used for
     * this.
     */
    private short logoWidth = 111;
    
    private Sprite[] logoSprites;
    private Sprite[] letterSprites;
    private Image alphaImage;
    private short fadeStep = 0;
    public MidiPlayer sound;
    /**
     * Width of the six-letter row; letters sit at offsets 0, 15, 28, 47, 58 and 73 from its
     * centred left edge.
     */
    private short letterRowWidth = 90;
    /**
     * Gate for the staggered slide: the next letter starts moving once the previous one's Y is
     * below this value, screen height minus 30.
     */
    private short baseY;
    private short slideSpeed = 10;
    /**
     * Each flag is set the first time its letter passes its target, then keeps the letter pinned
     * there on every later frame.
     */
    private boolean sprite0Landed = false;
    private boolean sprite1Landed = false;
    private boolean sprite2Landed = false;
    private boolean sprite3Landed = false;
    private boolean sprite4Landed = false;
    private boolean sprite5Landed = false;
    private short timer;
    /**
     * Current step of the sequence: 0 fade in, 1 hold, 2 fade out, 3 letter slide and final hold.
     */
    private short phase = 0;
    /**
     * Phase that phase 2 hands over to once its fade count wraps; phase 1 sets it to 3.
     */
    private short nextPhase = 0;

    public LogoScreen(final MainCanvas canvasIn, final Graphics graphicsIn) {
        this.canvas = canvasIn;
        this.graphics = graphicsIn;
        
        canvas.setFullScreenMode(true);
        graphics.setClip(0, 0, canvas.getWidth(), canvas.getHeight());
        this.frameDelay = 33L;
        loadImages();
        layoutSprites();
    }

    private void loadImages() {
        // Slots 0 to 5 share one strip image cut into six equal-width frames; slot 6 holds the
        // separate image shown under the row at the end.
        letterSprites = new Sprite[7];
        logoSprites = new Sprite[3];
        try {

            logoSprites[0] = new Sprite(Image.createImage("/images/auerloge_1.png"));
            logoSprites[1] = new Sprite(Image.createImage("/images/auerloge_2.png"));
            logoSprites[2] = new Sprite(Image.createImage("/images/auerloge_3.png"));
            Image letterImage = Image.createImage("/images/e7playlogo_1.png");
            for (int i = 0; i < 6; i++) {
                letterSprites[i] = new Sprite(letterImage, letterImage.getWidth() / 6, letterImage.getHeight());
            }
            letterSprites[6] = new Sprite(Image.createImage("/images/e7playlogo_2.png"));

            sound = new MidiPlayer("/sounds/logo.mid", "audio/midi");

            alphaImage = Image.createImage("/images/alpha_w.png");
            System.gc();
        } catch (IOException ioe) {
            System.err.println("Failed loading images!");
        }
    }

    private void layoutSprites() {
        // Each letter sprite shows its own frame of the strip, so slot i draws letter i.
        for (int i = 0; i < 6; i++) {
            letterSprites[i].setFrame(i);
        }
        logoSprites[0].setPosition((canvas.getWidth() - logoWidth) / 2, (canvas.getHeight() - logoSprites[0].getHeight()) / 2);
        // Sprites 1 and 2 sit at fixed offsets inside the first logo (44 right, 3 and 15 down) and
        // are painted on top of it.
        logoSprites[1].setPosition(logoSprites[0].getX() + 44, logoSprites[0].getY() + 3);
        logoSprites[2].setPosition(logoSprites[0].getX() + 44, logoSprites[0].getY() + 15);
        // All letters start at the bottom edge, just off screen, and rise from there.
        letterSprites[0].setPosition((canvas.getWidth() - letterRowWidth) / 2, canvas.getHeight());
        letterSprites[1].setPosition((canvas.getWidth() - letterRowWidth) / 2 + 15, canvas.getHeight());
        letterSprites[2].setPosition((canvas.getWidth() - letterRowWidth) / 2 + 28, canvas.getHeight());
        letterSprites[3].setPosition((canvas.getWidth() - letterRowWidth) / 2 + 47, canvas.getHeight());
        letterSprites[4].setPosition((canvas.getWidth() - letterRowWidth) / 2 + 58, canvas.getHeight());
        letterSprites[5].setPosition((canvas.getWidth() - letterRowWidth) / 2 + 73, canvas.getHeight());
        timer = 0;
        // The volume comes from MainCanvas, which loads it from the record store before starting
        // its screen runner.
        sound.setVolume(MainCanvas.getVolume());
        baseY = (short) (canvas.getHeight() - 30);
    }

    /**
     * Blocks the caller until release sets finished; each pass draws one frame and then sleeps
     * frameDelay (33 ms, about 30 frames per second).
     */
    public final void runLoop() {
        while (!finished) {
            drawFrame(graphics);
            try {
                Thread.sleep(this.frameDelay);
            } catch (InterruptedException ie) {
            }
        }
    }

    private void drawFrame(final Graphics gIn) {
        // Phase 0 fades in. fadeStep runs from 0 to 7, and each frame draws 8 minus fadeStep
        // copies of the overlay over the logo: 8 copies in the first frame, 1 in the last. Piece 1
        // appears from step 6 and piece 2 at step 7.
        if (phase == 0) {
            gIn.setColor(255, 255, 255);
            gIn.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
            logoSprites[0].paint(gIn);
            if (fadeStep > 5) {
                logoSprites[1].paint(gIn);
            }
            if (fadeStep > 6) {
                logoSprites[2].paint(gIn);
            }
            for (int i = 8 - fadeStep; i > 0; i--) {
                gIn.drawImage(alphaImage, logoSprites[0].getX(), logoSprites[0].getY(), Graphics.TOP | Graphics.LEFT);
            }
            fadeStep = advanceWrapped(fadeStep, 8);
            try {
                // This extra 100 ms on top of frameDelay slows the fade to about 133 ms per step.
                Thread.sleep(100);
            } catch (InterruptedException ie) {
            }
            // advanceWrapped returns 0 after step 7, so this phase lasts exactly eight frames.
            if (fadeStep == 0) {
                phase = 1;
            }
        } else if (phase == 1) {
            // There is no background fill here; the full logo is painted over the last faded
            // frame.
            logoSprites[0].paint(gIn);
            logoSprites[1].paint(gIn);
            logoSprites[2].paint(gIn);
            // timer starts at 0, so the check first passes at 21 and phase 1 lasts 22 frames.
            if (timer > 20) {
                phase = 2;
                nextPhase = 3;
            }
            timer++;
        } else if (phase == 2) {
            // Phase 2 fades out without clearing the screen, so the overlays pile up. The frames
            // draw 0, 1, up to 9 copies, 45 in total.
            for (int i = 0; i < fadeStep; i++) {
                gIn.drawImage(alphaImage, logoSprites[0].getX(), logoSprites[0].getY(), Graphics.TOP | Graphics.LEFT);
            }
            // fadeStep enters this phase at 0, left there by phase 0's wrap. Wrapping again at 10
            // starts the MIDI, resets timer for the final hold and switches to nextPhase.
            fadeStep = advanceWrapped(fadeStep, 10);
            if (fadeStep == 0) {
                phase = nextPhase;
                sound.play(1);
                timer = 0;
            }
        } else if (phase == 3) {
            gIn.setColor(255, 255, 255);
            gIn.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
            // Each letter rises slideSpeed (10) pixels per frame until its settle method pins it.
            letterSprites[0].move(0, -slideSpeed);
            settleFirst(letterSprites[0], true);
            letterSprites[0].paint(gIn);
            // A letter starts only after the previous one is above baseY. From the bottom edge
            // that takes four moves (h-10, h-20, h-30, h-40), so letters start three frames apart.
            // Letters that have not started are not painted.
            if (letterSprites[0].getY() < baseY) {
                letterSprites[1].move(0, -slideSpeed);
                settleSecond(letterSprites[1], true);
                letterSprites[1].paint(gIn);
            }
            if (letterSprites[1].getY() < baseY) {
                letterSprites[2].move(0, -slideSpeed);
                settleThird(letterSprites[2], true);
                letterSprites[2].paint(gIn);
            }
            if (letterSprites[2].getY() < baseY) {
                letterSprites[3].move(0, -slideSpeed);
                settleFourth(letterSprites[3], true);
                letterSprites[3].paint(gIn);
            }
            if (letterSprites[3].getY() < baseY) {
                letterSprites[4].move(0, -slideSpeed);
                settleFifth(letterSprites[4], true);
                letterSprites[4].paint(gIn);
            }
            if (letterSprites[4].getY() < baseY) {
                letterSprites[5].move(0, -slideSpeed);
                settleSixth(letterSprites[5], true);
                letterSprites[5].paint(gIn);
            }

            // Once the last letter lands, the final image is drawn 2 pixels below the first letter
            // and left-aligned with it.
            if (sprite5Landed) {
                letterSprites[6].setPosition(letterSprites[0].getX(), letterSprites[0].getY() + letterSprites[0].getHeight() + 2);
                letterSprites[6].paint(gIn);
                // timer was reset to 0 when phase 2 ended, so release runs on the 22nd frame after
                // the last letter lands; that frame is still flushed below.
                if (timer > 20) {

                    release();
                }
                timer++;
            }
        }

        // Every phase draws into the off-screen buffer; this call shows the finished frame.
        canvas.flushGraphics();
    }

    /**
     * Pins letter 0 at its vertically centred Y. y is the centred Y minus slideSpeed. Once the
     * letter moves above y, it is snapped to y + slideSpeed. Without the landed flag it would
     * alternate between the centred Y and 10 pixels above it. For a 320-pixel screen and a
     * 40-pixel letter, y is 130: the letter passes 140 and 130, reaches 120, and snaps to 140.
     * Every caller passes true. The next four methods repeat this for letters 1 to 4 with their
     * own offsets and flags.
     */
    private void settleFirst(Sprite sprite, boolean spriteF0) {

        int y = ((canvas.getHeight() - sprite.getHeight()) / 2) - slideSpeed;
        if (spriteF0) {
            if (sprite.getY() < y) {
                sprite.setPosition((canvas.getWidth() - letterRowWidth) / 2, y + slideSpeed);
                sprite0Landed = true;
            }
            if (sprite0Landed) {
                sprite.setPosition((canvas.getWidth() - letterRowWidth) / 2, y + slideSpeed);
            }

        }
    }

    private void settleSecond(Sprite sprite, boolean spriteF1) {

        int y = ((canvas.getHeight() - sprite.getHeight()) / 2) - slideSpeed;
        if (spriteF1) {
            if (sprite.getY() < y) {
                sprite.setPosition((canvas.getWidth() - letterRowWidth) / 2 + 15, y + slideSpeed);
                sprite1Landed = true;
            }
            if (sprite1Landed) {
                sprite.setPosition((canvas.getWidth() - letterRowWidth) / 2 + 15, y + slideSpeed);
            }
        }
    }

    private void settleThird(Sprite sprite, boolean spriteF2) {

        int y = ((canvas.getHeight() - sprite.getHeight()) / 2) - slideSpeed;
        if (spriteF2) {
            if (sprite.getY() < y) {
                sprite.setPosition((canvas.getWidth() - letterRowWidth) / 2 + 28, y + slideSpeed);
                sprite2Landed = true;
            }
            if (sprite2Landed) {
                sprite.setPosition((canvas.getWidth() - letterRowWidth) / 2 + 28, y + slideSpeed);
            }
        }
    }

    private void settleFourth(Sprite sprite, boolean spriteF3) {

        int y = ((canvas.getHeight() - sprite.getHeight()) / 2) - slideSpeed;
        if (spriteF3) {
            if (sprite.getY() < y) {
                sprite.setPosition((canvas.getWidth() - letterRowWidth) / 2 + 47, y + slideSpeed);
                sprite3Landed = true;
            }
            if (sprite3Landed) {
                sprite.setPosition((canvas.getWidth() - letterRowWidth) / 2 + 47, y + slideSpeed);
            }
        }
    }

    private void settleFifth(Sprite sprite, boolean spriteF4) {

        int y = ((canvas.getHeight() - sprite.getHeight()) / 2) - slideSpeed;
        if (spriteF4) {
            if (sprite.getY() < y) {
                sprite.setPosition((canvas.getWidth() - letterRowWidth) / 2 + 58, y + slideSpeed);
                sprite4Landed = true;
            }
            if (sprite4Landed) {
                sprite.setPosition((canvas.getWidth() - letterRowWidth) / 2 + 58, y + slideSpeed);
            }
        }
    }

    /**
     * Landing letter 5 sets sprite5Landed, which drawFrame uses to show the final image and start
     * the closing timer.
     */
    private void settleSixth(Sprite sprite, boolean spriteF5) {

        int y = ((canvas.getHeight() - sprite.getHeight()) / 2) - slideSpeed;
        if (spriteF5) {
            if (sprite.getY() < y) {
                sprite.setPosition((canvas.getWidth() - letterRowWidth) / 2 + 73, y + slideSpeed);
                sprite5Landed = true;
            }
            if (sprite5Landed) {
                sprite.setPosition((canvas.getWidth() - letterRowWidth) / 2 + 73, y + slideSpeed);
            }
        }
    }

    /**
     * Increments and wraps to 0 at modulo; for example (7, 8) gives 0 and (3, 10) gives 4.
     */
    private static short advanceWrapped(int currentVal, int modulo) {
        currentVal++;
        if (currentVal >= modulo) {
            currentVal = 0;
        }
        return (short) currentVal;
    }

    //Free memory
    private void release() {
        // Setting finished stops runLoop once the current frame returns.
        this.finished = true;
        // State 1 tells the caller the logo has finished; the loop exits after this frame.
        canvas.state = 1;

        // Drops the logo sprites, letter slots 0 to 5 and the player; slot 6 and alphaImage stay
        // referenced.
        if (logoSprites != null) {
            logoSprites = null;
        }
        if (sound != null) {
            sound.close();
            sound = null;
        }

        for (int i = 0; i < 6; i++) {
            if (letterSprites[i] != null) {
                letterSprites[i] = null;
            }
        }

        System.gc();
    }
}
