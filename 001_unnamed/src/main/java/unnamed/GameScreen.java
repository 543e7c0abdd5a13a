/*
 * Drives a MIDP game screen in which a player sprite jumps from one drifting cloud to the next
 * while two stacked background tiles scroll downward. The screen also draws a fuel row of coins, a
 * fire stack that rises from the bottom, distance digits and a pause menu, and it has game-over,
 * win and next-level panels. runLoop calls updateBackgroundScroll, handleInput and render once per
 * frame, 33 ms apart, until exitLoop is set. All three share the same fields, chiefly gameState (0
 * banner intro, 1 play, 2 game-over panel, 3 win panel, 4 next-level splash), step, jumpPattern
 * and the six cloud slots. Most sprites past the first set are loaded on first need, and state
 * changes are hidden behind black bars driven by fadeOffset and fadeHeight. One MidiPlayer at a
 * time plays music, and the best distance is kept in an RMS record store.
 */
package unnamed;

import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.rms.RecordStore;

public final class GameScreen {

    public MainCanvas midlet;
    public Graphics graphics;
    /**
     * Latched by positionNextSprite once a banner reaches its resting place; from then on score
     * counts frames. Only the restart from the game-over panel clears it.
     */
    public boolean reachedEnd = false;
    /**
     * When true, key -7 during play restores fuel to its full 25.
     */
    private boolean refillAllowed = false;
    /**
     * Two sprites built from one image and stacked vertically, with backgrounds[1] one tile height
     * above backgrounds[0]. Both scroll down together, and updateBackgroundScroll moves whichever
     * leaves the bottom back on top of the other.
     */
    private Sprite[] backgrounds;
    private Sprite infoBanner;
    private Sprite fireSprite;
    /**
     * Counts frames in state 1. It paces fire growth (every 50), fire shrinking (every 5) and fire
     * animation (every 3), and handleSelect needs it above 3 before a jump may start.
     */
    private short frameCount;
    /**
     * The fire loop in render draws fireCount + 1 sprites, so 0 still shows one flame row.
     */
    private int fireCount = 0;
    private Sprite ground;
    private Sprite groundOverlay;
    private Sprite gameOverPanel;
    private Sprite wordSprite;
    private Sprite faceSprite;
    private Sprite smokeSprite;
    private Sprite againSprite;
    private Sprite againSelectSprite;
    /**
     * Counts frames after reachedEnd latches, not points; the game-over and win transitions wait
     * until it exceeds 20.
     */
    private short score;
    /**
     * Cursor on the game-over panel: 0 is the first row (restart), 1 the second (quit).
     */
    private short menuSelection;
    /**
     * Restarts left, drawn as a single digit on the game-over panel; entering game over with 0
     * drops it to -1, which lets the next key exit.
     */
    private int lives = 9;
    /**
     * 0 while idle; handleSelect sets it to 1, render then adds 1 per frame, and the run restarts
     * once it passes 20.
     */
    private short restartTimer;
    /**
     * Stays false on the game-over panel until checkEndConditions sees a key, so the first key
     * press only reveals the menu.
     */
    private boolean showMenu = false;
    private Sprite winPanel;
    private Sprite winBadge;
    /**
     * Together with fadeHeight, gives the edges of the black bars drawn by fadeTransition
     * (closing) and fadeOpen (opening); a negative fadeHeight means the opening has finished.
     */
    private int fadeOffset;
    private int fadeHeight;
    /**
     * Set when a state change is requested; render then calls fadeTransition each frame until the
     * bars close and the change is made.
     */
    private boolean fadeOutPending = false;
    private Sprite nextSprite;
    private Sprite nextWordSprite;
    /**
     * Counts frames after the next-level banner has come to rest; above 20, render enters state 4.
     */
    private short nextWordTimer;
    /**
     * Indexed [slot][variant]: slots 0 to 2 sit on backgrounds[0] from bottom row to top row,
     * slots 3 to 5 likewise on backgrounds[1]. Only cloudSprites[s][cloudVariant[s]] is moved,
     * tested and painted for each slot.
     */
    private Sprite[][] cloudSprites;
    /**
     * Which of the three sprite variants each slot uses; chosen by a distance-dependent roll in
     * the spawn methods.
     */
    private short[] cloudVariant;
    /**
     * Flags 1 to 3 guard the cloud image swaps for slots 0 to 2 and flags 4 to 6 those for slots 3
     * to 5, so each image set is loaded at most once.
     */
    private boolean cloudGroup1Loaded = false;
    private boolean cloudGroup2Loaded = false;
    private boolean cloudGroup3Loaded = false;
    private boolean cloudGroup4Loaded = false;
    private boolean cloudGroup5Loaded = false;
    private boolean cloudGroup6Loaded = false;
    /**
     * Horizontal offset of each slot from its background's left edge, rolled in the spawn methods.
     */
    private short[] cloudOffsetX;
    private short[] cloudX;
    private short[] cloudY;
    /**
     * Slot the player stands on; landings step it 0, 1, ... 5 and wrap back to 0, which climbs up
     * through both stacked backgrounds.
     */
    private short activeCloud = 0;
    /**
     * Slot held before the last advance, so a missed or failed jump can restore activeCloud.
     */
    private short previousCloud = 0;
    private short nextCloud = 0;
    /**
     * Successful landings, starting at 1. It picks the cloud odds, hearts and npc events, loads
     * new backgrounds at 300 and 600, triggers the win at 900, and is what gets saved as the best
     * score.
     */
    private int distance = 1;
    private short[] cloudSpeed;
    private short[] cloudDirection;
    /**
     * Multiplier on each cloud's sideways drift: 1 normally, 0 while the view scrolls so clouds
     * and player only move down.
     */
    private short scrollDirection = 1;
    private Sprite coinSprite;
    /**
     * Starts at 25, loses 4 on each fall, and regains at most 4 (one per frame) during a heart
     * animation; coins are drawn for fuel - 4.
     */
    private short fuel = 25;
    private Sprite pointerSprite;
    private Sprite animSprite;
    private boolean animating = false;
    /**
     * Limits the fuel regained during one heart animation to 4.
     */
    private short animFrames = 0;
    private Sprite heartSprite;
    /**
     * Slot whose cloud carries the heart; 0 means no heart is drawn, so slot 0 never shows one.
     */
    private short heartCloud;
    private Sprite playerSprite;
    private Sprite npcSprite1;
    private Sprite npcSprite2;
    private Sprite npcSprite3;
    private Sprite rowSprite;
    private short npcCloud1;
    private short npcCloud2;
    private short npcCloud3;
    /**
     * Npc progress for the level: 0 none met, then 1, 2 and 3 as each npc landing distance is
     * reached; 3 also stops the fire and blocks the pause menu.
     */
    private short npcState = 0;
    private boolean showNpc = false;
    /**
     * Player frame for each step: steps 0 to 2 are the idle cycle, 3 to 11 a jump. A value of 9
     * marks the jump as failed from that step on; 9 is also a valid frame of the ten-frame player
     * strip.
     */
    private short[] jumpPattern = new short[]{0, 1, 2, 3, 4, 5, 5, 5, 6, 7, 8, 3};
    /**
     * Index into jumpPattern during play; states 0, 2 and 4 reuse it as a plain frame counter.
     */
    private short step;
    /**
     * Pixels per frame the backgrounds and clouds move down: 8 while following the player up, 0
     * otherwise.
     */
    private short scrollSpeed;
    /**
     * 0 idle, 8 while moving down with the scroll, 15 while falling; at 15 render stops advancing
     * step.
     */
    private short playerVerticalSpeed;
    /**
     * Vertical offsets from the standing position for jump steps 3 to 9, filled in initSprites.
     */
    private short[] jumpOffsets;
    /**
     * The y at which the active cloud stops the scroll; it equals the bottom-row cloud y of a
     * background at its home position.
     */
    private short groundY;
    /**
     * Sideways pixels added per rising step, set by steerPlayer to -3, 0 or 3.
     */
    private int playerJumpDx = 0;
    /**
     * Shared by every hasTimedOut caller: 0 means disarmed, otherwise the time the current wait
     * began.
     */
    private long timerStart = 0;
    private long timerNow = 0;
    private Sprite hudLeftSprite;
    private Sprite scoreDigitSprite;
    /**
     * Digit frames of distance (hundreds, tens, units) for the HUD.
     */
    private short[] scoreDigitFrames;
    private Sprite lifeDigitSprite;
    /**
     * Digit frames of bestDistance; left at 0, 0, 0 when no record store exists.
     */
    private short[] lifeDigitFrames;
    public MidiPlayer sound;
    private boolean hasRecordStore = false;
    /**
     * Best saved distance; saveBestScore overwrites it only when the current distance is larger.
     */
    private int bestDistance;
    /**
     * Pause-menu row 0 to 2, wrapping in both directions.
     */
    private short menuIndex;
    private Sprite[] menuSprites;
    private Sprite[] menuArrows;
    /**
     * One-element array holding the y the menu arrows glide toward.
     */
    private int[] menuArrowY;
    private Sprite[] rollers;
    private Sprite rollerMid;
    /**
     * Pixels each roller moves per frame, and the width each rollerSteps count reveals.
     */
    private short rollerStep = 5;
    private LayerManager leftLayers;
    private LayerManager rightLayers;
    /**
     * Frames the rollers have spread apart; drawRollers widens the revealed menu by rollerStep per
     * count.
     */
    private int rollerSteps;
    private boolean inMenu;
    private boolean exitLoop;
    private short gameState = 0;
    /**
     * Sleep between frames, so about 30 frames per second before drawing time.
     */
    private long frameDelayMs;
    /**
     * Counts frames between key reads; keys are read on every third frame.
     */
    private int inputTick;
    /**
     * Highest step before the cycle wraps to 0: 2 idle, 3 for the respawn pose, 11 for a jump.
     */
    private short stepLimit = 2;
    /**
     * Milliseconds per step: 100 idle; 0 during a jump, which with hasTimedOut's arming call gives
     * one step every second frame.
     */
    private short stepRate = 100;
    /**
     * Number of rising steps positioned in render: 7 until a landing is accepted, then 5 so the
     * descent code owns steps 8 and 9.
     */
    private short jumpSteps = 7;
    /**
     * Separate generators for side, speed, odds and one per variant's x offset.
     */
    private Random sideRandom;
    private Random laneRandom;
    private Random valueRandom;
    private Random xRandom0;
    private Random xRandom1;
    private Random xRandom2;
    /**
     * Pause-menu arrow offsets from the top button and the spacing between menu rows.
     */
    private int arrowOffsetX = 28;
    private int arrowOffsetY = 8;
    private int menuRowHeight = 18;

    /**
     * The full-screen switch comes before setClip so the clip uses the full-screen size.
     * initSprites must run before reset, because reset starts the intro, which renders those
     * sprites.
     */
    public GameScreen(MainCanvas parent, Graphics gfx) {
        midlet = parent;
        graphics = gfx;
        midlet.setFullScreenMode(true);
        graphics.setClip(0, 0, midlet.getWidth(), midlet.getHeight());
        frameDelayMs = 33L;
        inputTick = 0;
        initSprites();
        reset();
    }

    /**
     * Builds the sprites every state needs and places them relative to the screen centre. The
     * ground sprite's top marks the top of the visible playfield band; the overlay and banner sit
     * at its bottom.
     */
    private void initSprites() {
        sideRandom = new Random();
        laneRandom = new Random();
        valueRandom = new Random();
        xRandom0 = new Random();
        xRandom1 = new Random();
        xRandom2 = new Random();
        // Six slots times three variants; the three sprites of one variant share one image.
        cloudSprites = new Sprite[6][3];
        backgrounds = new Sprite[2];
        cloudOffsetX = new short[6];
        cloudX = new short[6];
        cloudY = new short[6];
        cloudVariant = new short[6];
        cloudDirection = new short[6];
        cloudSpeed = new short[6];
        scoreDigitFrames = new short[3];
        jumpOffsets = new short[7];
        lifeDigitFrames = new short[3];
        try {
            Image backImage = Image.createImage("/images/back1.png");
            for (short s = 0; s < 2; s++) {
                backgrounds[s] = new Sprite(backImage);
            }
            ground = new Sprite(Image.createImage("/images/game08.png"));
            groundOverlay = new Sprite(Image.createImage("/images/game08_2.png"));
            infoBanner = new Sprite(Image.createImage("/images/game_info_6.png"));
            Image cloudImage1 = Image.createImage("/images/clound1.png");
            for (short s = 0; s < 6; s++) {
                // Each cloud image is a vertical strip of three frames, which render cycles
                // through.
                cloudSprites[s][0] = new Sprite(cloudImage1, cloudImage1.getWidth(), cloudImage1.getHeight() / 3);
            }
            Image cloudImage2 = Image.createImage("/images/clound2.png");
            for (short s = 0; s < 6; s++) {
                cloudSprites[s][1] = new Sprite(cloudImage2, cloudImage2.getWidth(), cloudImage2.getHeight() / 3);
            }
            Image cloudImage3 = Image.createImage("/images/clound3.png");
            for (short s = 0; s < 6; s++) {
                cloudSprites[s][2] = new Sprite(cloudImage3, cloudImage3.getWidth(), cloudImage3.getHeight() / 3);
            }
            npcSprite1 = new Sprite(Image.createImage("/images/npc1.png"));
            npcSprite2 = new Sprite(Image.createImage("/images/npc2.png"));
            npcSprite3 = new Sprite(Image.createImage("/images/npc3.png"));
            nextWordSprite = new Sprite(Image.createImage("/images/nextword.png"));
            System.gc();

        } catch (IOException e) {
            System.err.println("Failed loading images!");
        }

        // The ground's y equals backgrounds[0]'s centered y, so ground.getY() to ground.getY() +
        // background height is the playfield band that later code masks the rest of the screen
        // around.
        ground.setPosition((midlet.getWidth() - ground.getWidth()) / 2, (midlet.getHeight() - backgrounds[0].getHeight()) / 2);
        groundOverlay.setPosition((midlet.getWidth() - groundOverlay.getWidth()) / 2, ground.getY() + backgrounds[0].getHeight() - groundOverlay.getHeight());
        backgrounds[0].setPosition((midlet.getWidth() - backgrounds[0].getWidth()) / 2, (midlet.getHeight() - backgrounds[0].getHeight()) / 2);
        // Stacked one full height above backgrounds[0], so the two tiles touch.
        backgrounds[1].setPosition((midlet.getWidth() - backgrounds[1].getWidth()) / 2, (midlet.getHeight() - backgrounds[1].getHeight()) / 2 - backgrounds[1].getHeight());
        infoBanner.setPosition((midlet.getWidth() - infoBanner.getWidth()) / 2, groundOverlay.getY() + groundOverlay.getHeight());
        // Parked just above the band, from where render later slides it down.
        nextWordSprite.setPosition((midlet.getWidth() - nextWordSprite.getWidth()) / 2, ground.getY() - nextWordSprite.getHeight());
        // Rising offsets in pixels above the standing y; entries 5 and 6 are also used for the
        // descent onto the next cloud.
        jumpOffsets[0] = 0;
        jumpOffsets[1] = -5;
        jumpOffsets[2] = -20;
        jumpOffsets[3] = -40;
        jumpOffsets[4] = -70;
        jumpOffsets[5] = -100;
        jumpOffsets[6] = -90;
    }

    /**
     * Loads the best score, arms the fade values for a later transition, and starts the intro with
     * looping game music.
     */
    private void reset() {
        initRecordState();
        fadeOffset = 0;
        fadeHeight = midlet.getHeight();
        gameState = 0;
        startMusic();
    }

    /**
     * When a store exists the HUD's second digit group shows the saved best; otherwise
     * bestDistance starts at 9 and those digits stay 000.
     */
    private void initRecordState() {
        hasRecordStore = MainCanvas.storeExists();
        if (hasRecordStore) {
            loadBestScore();
            setLifeDigits(bestDistance);
        } else {
            bestDistance = 9;
        }
    }

    /**
     * The remainder of nextInt can be negative, so abs folds it into 0 or 1; randomLane gives 0 to
     * 2 and randomValue 0 to 99 the same way.
     */
    private int randomSide() {
        return Math.abs(sideRandom.nextInt() % 2);
    }

    private int randomLane() {
        return Math.abs(laneRandom.nextInt() % 3);
    }

    private int randomValue() {
        return Math.abs(valueRandom.nextInt() % 100);
    }

    /**
     * Offset in [0, background right edge - cloud width) for variant 0; the next two methods do
     * the same for variants 1 and 2 with their own widths.
     */
    private int randomXLane0() {
        return Math.abs(xRandom0.nextInt() % (backgrounds[0].getX() + backgrounds[0].getWidth() - cloudSprites[0][0].getWidth()));
    }

    private int randomXLane1() {
        return Math.abs(xRandom1.nextInt() % (backgrounds[0].getX() + backgrounds[0].getWidth() - cloudSprites[0][1].getWidth()));
    }

    private int randomXLane2() {
        return Math.abs(xRandom2.nextInt() % (backgrounds[0].getX() + backgrounds[0].getWidth() - cloudSprites[0][2].getWidth()));
    }

    /**
     * Re-rolls the three clouds of backgrounds[0] (slots 2, 1, 0) after that tile has been moved
     * to the top. Image swaps happen first, because they replace the sprite objects, which the
     * positioning loop at the end then places.
     */
    private void spawnCloudsLeft() {
        if (!cloudGroup1Loaded & distance >= 361) {
            loadCloudSet1();
        }
        if (!cloudGroup2Loaded & distance >= 541) {
            loadCloudSet2();
        }
        if (!cloudGroup3Loaded & distance >= 721) {
            loadCloudSet3();
        }
        short s = 2;
        while (s > -1) {
            // The 0 to 99 roll is turned into a variant by distance band; for example at distance
            // 400 a roll of 35 falls in 20 to 59 and gives variant 0.
            cloudVariant[s] = (short) randomValue();
            // Below 181: rolls 0 to 74 give variant 0, 75 to 99 give variant 2.
            if (distance < 181) {
                if (cloudVariant[s] >= 75) {
                    if (cloudVariant[s] >= 75 & cloudVariant[s] < 100) {
                        cloudVariant[s] = 2;
                    }
                } else {
                    cloudVariant[s] = 0;
                }
            } else if (distance >= 181 & distance < 361) {
                if (cloudVariant[s] < 50) {
                    cloudVariant[s] = 1;
                } else if (cloudVariant[s] >= 50 & cloudVariant[s] < 100) {
                    cloudVariant[s] = 2;
                }
            } else if (distance >= 361 & distance < 541) {
                if (cloudVariant[s] < 20) {
                    cloudVariant[s] = 1;
                } else if (cloudVariant[s] >= 20 & cloudVariant[s] < 60) {
                    cloudVariant[s] = 0;
                } else if (cloudVariant[s] >= 60 & cloudVariant[s] < 100) {
                    cloudVariant[s] = 2;
                }
            } else if (distance >= 541 & distance < 721) {
                if (cloudVariant[s] >= 20) {
                    if (cloudVariant[s] >= 20 & cloudVariant[s] < 45) {
                        cloudVariant[s] = 2;
                    } else if (cloudVariant[s] >= 45 & cloudVariant[s] < 100) {
                        cloudVariant[s] = 1;
                    }
                } else {
                    cloudVariant[s] = 0;
                }
            } else if (distance >= 721) {
                if (cloudVariant[s] < 20) {
                    cloudVariant[s] = 1;
                } else if (cloudVariant[s] >= 20 & cloudVariant[s] < 40) {
                    cloudVariant[s] = 2;
                } else if (cloudVariant[s] >= 40 & cloudVariant[s] < 100) {
                    cloudVariant[s] = 0;
                }
            }
            if (cloudVariant[s] == 0) {
                cloudOffsetX[s] = (short) randomXLane0();
            } else if (cloudVariant[s] == 1) {
                cloudOffsetX[s] = (short) randomXLane1();
            } else if (cloudVariant[s] == 2) {
                cloudOffsetX[s] = (short) randomXLane2();
            }
            // Side roll 0 becomes -1, so every cloud drifts left or right, never stands still.
            cloudDirection[s] = (short) randomSide();
            if (cloudDirection[s] == 0) {
                cloudDirection[s] = -1;
            }
            // Past distance 100 drift speed is 2 to 4 pixels per frame instead of 1 to 3.
            if (distance > 100) {
                cloudSpeed[s] = (short) (randomLane() + 2);
                s--;
            } else {
                cloudSpeed[s] = (short) (randomLane() + 1);
                s--;
            }
        }
        // Rows sit inside the band below the ground strip and above the overlay: top row at 1/5 of
        // it (bottom edge), middle centred at 1/2, bottom row's top at 4/5. With background y 0,
        // ground height 20 and a 160-pixel band, slot 0 lands at 20 + 160/5*4 = 148.
        cloudY[2] = (short) (backgrounds[0].getY() + ground.getHeight() + (backgrounds[0].getHeight() - ground.getHeight() - groundOverlay.getHeight()) / 5 - cloudSprites[0][cloudVariant[2]].getHeight());
        cloudY[1] = (short) (backgrounds[0].getY() + ground.getHeight() + (backgrounds[0].getHeight() - ground.getHeight() - groundOverlay.getHeight()) / 2 - cloudSprites[0][cloudVariant[1]].getHeight() / 2);
        cloudY[0] = (short) (backgrounds[0].getY() + ground.getHeight() + (backgrounds[0].getHeight() - ground.getHeight() - groundOverlay.getHeight()) / 5 * 4);
        s = 2;
        while (s > -1) {
            cloudX[s] = (short) (backgrounds[0].getX() + cloudOffsetX[s]);
            cloudSprites[s][cloudVariant[s]].setPosition(cloudX[s], cloudY[s]);
            s--;
        }
    }

    /**
     * Same rolls as spawnCloudsLeft for slots 5, 4 and 3 on backgrounds[1], with its own one-time
     * image swaps for those slots.
     */
    private void spawnCloudsRight() {
        if (!cloudGroup4Loaded & distance >= 361) {
            loadCloudSetRight1();
        }
        if (!cloudGroup5Loaded & distance >= 541) {
            loadCloudSetRight2();
        }
        if (!cloudGroup6Loaded & distance >= 721) {
            loadCloudSetRight3();
        }
        short s;
        for (s = 5; s > 2; s--) {
            cloudVariant[s] = (short) randomValue();
            if (distance < 181) {
                if (cloudVariant[s] >= 75) {
                    if (cloudVariant[s] >= 75 & cloudVariant[s] < 100) {
                        cloudVariant[s] = 2;
                    }
                } else {
                    cloudVariant[s] = 0;
                }
            } else if (distance >= 181 & distance < 361) {
                if (cloudVariant[s] < 50) {
                    cloudVariant[s] = 1;
                } else if (cloudVariant[s] >= 50 & cloudVariant[s] < 100) {
                    cloudVariant[s] = 2;
                }
            } else if (distance >= 361 & distance < 541) {
                if (cloudVariant[s] < 20) {
                    cloudVariant[s] = 1;
                } else if (cloudVariant[s] >= 20 & cloudVariant[s] < 60) {
                    cloudVariant[s] = 0;
                } else if (cloudVariant[s] >= 60 & cloudVariant[s] < 100) {
                    cloudVariant[s] = 2;
                }
            } else if (distance >= 541 & distance < 721) {
                if (cloudVariant[s] >= 20) {
                    if (cloudVariant[s] >= 20 & cloudVariant[s] < 45) {
                        cloudVariant[s] = 2;
                    } else if (cloudVariant[s] >= 45 & cloudVariant[s] < 100) {
                        cloudVariant[s] = 1;
                    }
                } else {
                    cloudVariant[s] = 0;
                }
            } else if (distance >= 721) {
                if (cloudVariant[s] < 20) {
                    cloudVariant[s] = 1;
                } else if (cloudVariant[s] >= 20 & cloudVariant[s] < 40) {
                    cloudVariant[s] = 2;
                } else if (cloudVariant[s] >= 40 & cloudVariant[s] < 100) {
                    cloudVariant[s] = 0;
                }
            }
            if (cloudVariant[s] == 0) {
                cloudOffsetX[s] = (short) randomXLane0();
            } else if (cloudVariant[s] == 1) {
                cloudOffsetX[s] = (short) randomXLane1();
            } else if (cloudVariant[s] == 2) {
                cloudOffsetX[s] = (short) randomXLane2();
            }
            cloudDirection[s] = (short) randomSide();
            if (cloudDirection[s] == 0) {
                cloudDirection[s] = -1;
            }
            if (distance > 100) {
                cloudSpeed[s] = (short) (randomLane() + 2);
            } else {
                cloudSpeed[s] = (short) (randomLane() + 1);
            }
        }
        // The heights come from slot 0's variant sprites, which have the same frame size as the
        // slot 3 to 5 sprites unless only one side's swap has run.
        cloudY[5] = (short) (backgrounds[1].getY() + ground.getHeight() + (backgrounds[1].getHeight() - ground.getHeight() - groundOverlay.getHeight()) / 5 - cloudSprites[0][cloudVariant[5]].getHeight());
        cloudY[4] = (short) (backgrounds[1].getY() + ground.getHeight() + (backgrounds[1].getHeight() - ground.getHeight() - groundOverlay.getHeight()) / 2 - cloudSprites[0][cloudVariant[4]].getHeight() / 2);
        cloudY[3] = (short) (backgrounds[1].getY() + ground.getHeight() + (backgrounds[1].getHeight() - ground.getHeight() - groundOverlay.getHeight()) / 5 * 4);
        for (s = 5; s > 2; s--) {
            cloudX[s] = (short) (backgrounds[1].getX() + cloudOffsetX[s]);
            cloudSprites[s][cloudVariant[s]].setPosition(cloudX[s], cloudY[s]);
        }
    }

    /**
     * Replaces variants 0 and 2 of slots 0 to 2. The flag is set before loading, so a failed load
     * is not retried on every spawn.
     */
    private void loadCloudSet1() {
        cloudGroup1Loaded = true;
        try {
            Image cloudImage = Image.createImage("/images/clound6.png");
            for (short s = 0; s < 3; s++) {
                cloudSprites[s][0] = new Sprite(cloudImage, cloudImage.getWidth(), cloudImage.getHeight() / 3);
            }
            Image cloudImage7 = Image.createImage("/images/clound7.png");
            for (short s = 0; s < 3; s++) {
                cloudSprites[s][2] = new Sprite(cloudImage7, cloudImage7.getWidth(), cloudImage7.getHeight() / 3);
            }
            System.gc();
        } catch (IOException e) {
            System.err.println("Failed loading images!");
        }
    }

    /**
     * Replaces variant 1 of slots 0 to 2 once, at distance 541.
     */
    private void loadCloudSet2() {
        cloudGroup2Loaded = true;
        try {
            Image cloudImage = Image.createImage("/images/clound5.png");
            for (short s = 0; s < 3; s++) {
                cloudSprites[s][1] = new Sprite(cloudImage, cloudImage.getWidth(), cloudImage.getHeight() / 3);
            }
            System.gc();
        } catch (IOException e) {
            System.err.println("Failed loading images!");
        }
    }

    /**
     * Replaces variant 0 of slots 0 to 2 again, at distance 721.
     */
    private void loadCloudSet3() {
        cloudGroup3Loaded = true;
        try {
            Image cloudImage = Image.createImage("/images/clound4.png");
            for (short s = 0; s < 3; s++) {
                cloudSprites[s][0] = new Sprite(cloudImage, cloudImage.getWidth(), cloudImage.getHeight() / 3);
            }
            System.gc();
        } catch (IOException e) {
            System.err.println("Failed loading images!");
        }
    }

    /**
     * Mirror of loadCloudSet1 for slots 3 to 5; each side swaps only its own slots, so it never
     * moves clouds on the tile still on screen.
     */
    private void loadCloudSetRight1() {
        cloudGroup4Loaded = true;
        try {
            Image cloudImage = Image.createImage("/images/clound6.png");
            for (short s = 3; s < 6; s++) {
                cloudSprites[s][0] = new Sprite(cloudImage, cloudImage.getWidth(), cloudImage.getHeight() / 3);
            }
            Image cloudImage7 = Image.createImage("/images/clound7.png");
            for (short s = 3; s < 6; s++) {
                cloudSprites[s][2] = new Sprite(cloudImage7, cloudImage7.getWidth(), cloudImage7.getHeight() / 3);
            }
            System.gc();
        } catch (IOException e) {
            System.err.println("Failed loading images!");
        }
    }

    private void loadCloudSetRight2() {
        cloudGroup5Loaded = true;
        try {
            Image cloudImage = Image.createImage("/images/clound5.png");
            for (short s = 3; s < 6; s++) {
                cloudSprites[s][1] = new Sprite(cloudImage, cloudImage.getWidth(), cloudImage.getHeight() / 3);
            }
            System.gc();
        } catch (IOException e) {
            System.err.println("Failed loading images!");
        }
    }

    private void loadCloudSetRight3() {
        cloudGroup6Loaded = true;
        try {
            Image cloudImage = Image.createImage("/images/clound4.png");
            for (short s = 3; s < 6; s++) {
                cloudSprites[s][0] = new Sprite(cloudImage, cloudImage.getWidth(), cloudImage.getHeight() / 3);
            }
            System.gc();
        } catch (IOException e) {
            System.err.println("Failed loading images!");
        }
    }

    /**
     * Each music method builds a new MidiPlayer into sound; callers close the old one with
     * releaseSound first. Game music and the next-level music set looping; the game-over and win
     * tunes do not.
     */
    private void startMusic() {
        sound = new MidiPlayer("/sounds/game.mid", "audio/midi");
        sound.looping = true;
        sound.setVolume(MainCanvas.getVolume());
        sound.play(1);
    }

    private void playOverMusic() {
        sound = new MidiPlayer("/sounds/over.mid", "audio/midi");
        sound.setVolume(MainCanvas.getVolume());
        sound.play(1);
    }

    private void playWinMusic() {
        sound = new MidiPlayer("/sounds/win.mid", "audio/midi");
        sound.setVolume(MainCanvas.getVolume());
        sound.play(1);
    }

    private void playNextMusic() {
        sound = new MidiPlayer("/sounds/next.mid", "audio/midi");
        sound.looping = true;
        sound.setVolume(MainCanvas.getVolume());
        sound.play(1);
    }

    /**
     * Loads the play-state sprites on the first fade out of the intro; frame strips are cut by the
     * divisors used here, for example ten player frames, 21 coin frames and seven animation
     * frames.
     */
    private void loadGameSprites() {
        try {
            Image playerImage = Image.createImage("/images/game10.png");
            playerSprite = new Sprite(playerImage, playerImage.getWidth() / 10, playerImage.getHeight());
            Image hudLeftImage = Image.createImage("/images/game11.png");
            hudLeftSprite = new Sprite(hudLeftImage, hudLeftImage.getWidth() / 2, hudLeftImage.getHeight());
            Image scoreDigitImage = Image.createImage("/images/game110.png");
            scoreDigitSprite = new Sprite(scoreDigitImage, scoreDigitImage.getWidth() / 10, scoreDigitImage.getHeight());
            Image coinImage = Image.createImage("/images/game09.png");
            coinSprite = new Sprite(coinImage, coinImage.getWidth() / 21, coinImage.getHeight());
            Image pointerImage = Image.createImage("/images/game12.png");
            pointerSprite = new Sprite(pointerImage, pointerImage.getWidth(), pointerImage.getHeight() / 2);
            Image lifeDigitImage = Image.createImage("/images/game15.png");
            lifeDigitSprite = new Sprite(lifeDigitImage, lifeDigitImage.getWidth() / 10, lifeDigitImage.getHeight());
            Image fireImage = Image.createImage("/images/fire.png");
            fireSprite = new Sprite(fireImage, fireImage.getWidth() / 3, fireImage.getHeight());
            Image rowImage = Image.createImage("/images/npcicon.png");
            rowSprite = new Sprite(rowImage, rowImage.getWidth() / 3, rowImage.getHeight() / 2);
            Image wordImage = Image.createImage("/images/word.png");
            wordSprite = new Sprite(wordImage, wordImage.getWidth(), wordImage.getHeight() / 2);
            Image heartImage = Image.createImage("/images/heart.png");
            heartSprite = new Sprite(heartImage, heartImage.getWidth() / 6, heartImage.getHeight());
            Image animImage = Image.createImage("/images/aniamtion001.png");
            animSprite = new Sprite(animImage, animImage.getWidth() / 7, animImage.getHeight());
            System.gc();
        } catch (IOException e) {
            System.err.println("Failed loading images!");
        }
        // Pointer rest spot: three quarters across the ground strip, just below it; several places
        // return it here.
        pointerSprite.setPosition(ground.getX() + ground.getWidth() / 4 * 3, ground.getY() + ground.getHeight());
        wordSprite.setPosition((midlet.getWidth() - wordSprite.getWidth()) / 2, ground.getY());
    }

    /**
     * Loaded on the first game over; the face sits at a fixed offset inside the panel.
     */
    private void loadRestartSprites() {
        try {
            gameOverPanel = new Sprite(Image.createImage("/images/game13.png"));
            faceSprite = new Sprite(Image.createImage("/images/face.png"));
            againSprite = new Sprite(Image.createImage("/images/again.png"));
            Image againSelectImage = Image.createImage("/images/againselect.png");
            againSelectSprite = new Sprite(againSelectImage, againSelectImage.getWidth(), againSelectImage.getHeight() / 2);
            System.gc();
        } catch (IOException e) {
            System.err.println("Failed loading images!");
        }
        gameOverPanel.setPosition((midlet.getWidth() - gameOverPanel.getWidth()) / 2, (midlet.getHeight() - gameOverPanel.getHeight()) / 2);
        faceSprite.setPosition(gameOverPanel.getX() + 34, gameOverPanel.getY() + 12);
        againSprite.setPosition((midlet.getWidth() - againSprite.getWidth()) / 2, (midlet.getHeight() - againSprite.getHeight()) / 2);
    }

    /**
     * Loaded once the win is reached; the badge is a three-frame strip aligned to the panel's left
     * edge.
     */
    private void loadWinSprites() {
        try {
            winPanel = new Sprite(Image.createImage("/images/game14.png"));
            Image winBadgeImage = Image.createImage("/images/game142.png");
            winBadge = new Sprite(winBadgeImage, winBadgeImage.getWidth() / 3, winBadgeImage.getHeight());
            System.gc();
        } catch (IOException e) {
            System.err.println("Failed loading images!");
        }
        winPanel.setPosition((midlet.getWidth() - winPanel.getWidth()) / 2, (midlet.getHeight() - winPanel.getHeight()) / 2);
        winBadge.setPosition(winPanel.getX(), winPanel.getY() + 12);
    }

    private void loadSmokeSprite() {
        try {
            Image smokeImage = Image.createImage("/images/smoke.png");
            smokeSprite = new Sprite(smokeImage, smokeImage.getWidth() / 3, smokeImage.getHeight());
            System.gc();
        } catch (IOException e) {
            System.err.println("Failed loading images!");
        }
    }

    /**
     * Loaded when the first next-level banner finishes; centred on screen.
     */
    private void loadNextSprite() {
        try {
            nextSprite = new Sprite(Image.createImage("/images/next.png"));
            System.gc();
        } catch (IOException e) {
            System.err.println("Failed loading images!");
        }
        nextSprite.setPosition((midlet.getWidth() - nextSprite.getWidth()) / 2, (midlet.getHeight() - nextSprite.getHeight()) / 2);
    }

    /**
     * Allocates a fresh array before filling it, then restores both tiles to their starting stack.
     */
    private void loadBackground2() {
        backgrounds = new Sprite[2];
        try {
            Image backImage = Image.createImage("/images/back2.png");
            for (short s = 0; s < 2; s++) {
                backgrounds[s] = new Sprite(backImage);
            }
            System.gc();
        } catch (IOException e) {
            System.err.println("Failed loading images!");
        }
        backgrounds[0].setPosition((midlet.getWidth() - backgrounds[0].getWidth()) / 2, (midlet.getHeight() - backgrounds[0].getHeight()) / 2);
        backgrounds[1].setPosition((midlet.getWidth() - backgrounds[1].getWidth()) / 2, (midlet.getHeight() - backgrounds[1].getHeight()) / 2 - backgrounds[1].getHeight());
    }

    /**
     * Fills the existing array, whose entries nextLevel has just set to null, and restores the
     * starting stack.
     */
    private void loadBackground3() {
        try {
            Image backImage = Image.createImage("/images/back3.png");
            for (short s = 0; s < 2; s++) {
                backgrounds[s] = new Sprite(backImage);
            }
            System.gc();
        } catch (IOException e) {
            System.err.println("Failed loading images!");
        }
        backgrounds[0].setPosition((midlet.getWidth() - backgrounds[0].getWidth()) / 2, (midlet.getHeight() - backgrounds[0].getHeight()) / 2);
        backgrounds[1].setPosition((midlet.getWidth() - backgrounds[1].getWidth()) / 2, (midlet.getHeight() - backgrounds[1].getHeight()) / 2 - backgrounds[1].getHeight());
    }

    /**
     * Builds the pause menu once, on its first opening. Both layer managers hold the same three
     * buttons and the middle roller piece, but each holds only its own arrow, so drawRollers can
     * reveal the left and right halves separately.
     */
    private void loadMenu() {
        menuSprites = new Sprite[3];
        menuArrows = new Sprite[2];
        menuArrowY = new int[1];
        rollers = new Sprite[2];
        leftLayers = new LayerManager();
        rightLayers = new LayerManager();
        try {
            Image menuImage = Image.createImage("/images/midoptions.png");
            for (short s = 0; s < 3; s++) {
                menuSprites[s] = new Sprite(menuImage, menuImage.getWidth() / 2, menuImage.getHeight() / 3);
            }
            Image stateImage = Image.createImage("/images/state.png");
            for (short s = 0; s < 2; s++) {
                menuArrows[s] = new Sprite(stateImage, stateImage.getWidth() / 4, stateImage.getHeight());
            }
            Image rollerImage = Image.createImage("/images/roller.png");
            for (short s = 0; s < 2; s++) {
                rollers[s] = new Sprite(rollerImage, rollerImage.getWidth() / 3, rollerImage.getHeight());
            }
            Image rollerMidImage = Image.createImage("/images/rollermid_s.png");
            rollerMid = new Sprite(rollerMidImage, rollerMidImage.getWidth(), rollerMidImage.getHeight());
        } catch (IOException e) {
            System.err.println("Failed loading images!");
        }
        // Frames come in pairs per row (0/1, 2/3, 4/5), the odd one being the highlighted look;
        // this starts with row 0 highlighted.
        menuSprites[0].setFrame(1);
        menuSprites[1].setFrame(2);
        menuSprites[2].setFrame(4);
        menuArrows[1].setTransform(Sprite.TRANS_MIRROR);
        layoutMenuButtons();
        menuArrows[0].setPosition(menuSprites[0].getX() - arrowOffsetX, menuSprites[0].getY() - arrowOffsetY);
        menuArrows[1].setPosition(menuSprites[0].getX() + menuSprites[0].getWidth(), menuSprites[0].getY() - arrowOffsetY);
        menuArrowY[0] = menuSprites[0].getY() - arrowOffsetY;
        rollers[0].setFrame(1);
        rollers[0].setPosition(midlet.getWidth() / 2 - rollers[0].getWidth(), menuSprites[0].getY() - 10);
        rollers[1].setFrame(1);
        rollers[1].setTransform(Sprite.TRANS_MIRROR);
        rollers[1].setPosition(midlet.getWidth() / 2, menuSprites[0].getY() - 10);
        rollerMid.setPosition((midlet.getWidth() - rollerMid.getWidth()) / 2, rollers[0].getY() + 4);
        for (short s = 0; s < 3; s++) {
            leftLayers.append(menuSprites[s]);
            rightLayers.append(menuSprites[s]);
        }
        leftLayers.append(menuArrows[0]);
        rightLayers.append(menuArrows[1]);
        leftLayers.append(rollerMid);
        rightLayers.append(rollerMid);
    }

    /**
     * Blocks the calling thread until exitLoop is set by a quit, a finished run or the volume
     * overlay hand-off.
     */
    public final void runLoop() {
        while (!exitLoop) {
            updateBackgroundScroll();
            handleInput();
            render(graphics);
            try {
                Thread.sleep(frameDelayMs);
            } catch (InterruptedException ex) {
            }
        }
    }

    /**
     * Per-frame state logic for the intro and play. The movement itself happens in render; this
     * method decides when tiles wrap, when scrolling starts and stops, and what a fall costs.
     */
    private void updateBackgroundScroll() {
        if (gameState == 0) {
            // A tile whose top has reached the band's bottom is fully out of view; it is placed
            // directly above the other tile.
            if (backgrounds[0].getY() >= ground.getY() + backgrounds[0].getHeight()) {
                backgrounds[0].setPosition((midlet.getWidth() - backgrounds[0].getWidth()) / 2, backgrounds[1].getY() - backgrounds[0].getHeight());
            }
            if (backgrounds[1].getY() >= ground.getY() + backgrounds[1].getHeight()) {
                backgrounds[1].setPosition((midlet.getWidth() - backgrounds[1].getWidth()) / 2, backgrounds[0].getY() - backgrounds[1].getHeight());
            }
            // The banner scrolls up one pixel a frame; once its bottom clears the band's top, the
            // fade into play begins.
            if (infoBanner.getY() + infoBanner.getHeight() <= ground.getY()) {
                fadeOutPending = true;
                return;
            }
        } else if (gameState == 1) {
            if (backgrounds[0].getY() >= ground.getY() + backgrounds[0].getHeight()) {
                backgrounds[0].setPosition((midlet.getWidth() - backgrounds[0].getWidth()) / 2, backgrounds[1].getY() - backgrounds[0].getHeight());
                // The tile now on top gets fresh clouds before it scrolls back into view.
                spawnCloudsLeft();
            }
            if (backgrounds[1].getY() >= ground.getY() + backgrounds[1].getHeight()) {
                backgrounds[1].setPosition((midlet.getWidth() - backgrounds[1].getWidth()) / 2, backgrounds[0].getY() - backgrounds[1].getHeight());
                spawnCloudsRight();
            }
            short s = 5;
            while (s > -1) {
                // bounce clouds off the background edges
                if (cloudSprites[s][cloudVariant[s]].getX() <= backgrounds[0].getX()) {
                    cloudDirection[s] = 1;
                }
                if (cloudSprites[s][cloudVariant[s]].getX() >= backgrounds[0].getX() + backgrounds[0].getWidth() - cloudSprites[s][cloudVariant[s]].getWidth()) {
                    cloudDirection[s] = -1;
                }
                s--;
            }
            // Normal path, no failure marker at this step. A player at or above the ground strip's
            // bottom starts an 8-pixel scroll with drift frozen; the scroll stops once the active
            // cloud has come down to groundY.
            if (step < 12 && jumpPattern[step] != 9) {
                if (playerSprite.getY() <= ground.getY() + ground.getHeight()) {
                    playerVerticalSpeed = 8;
                    scrollSpeed = 8;
                    scrollDirection = 0;
                }
                if (cloudSprites[activeCloud][cloudVariant[activeCloud]].getY() >= groundY) {
                    scrollSpeed = 0;
                    playerVerticalSpeed = 0;
                    scrollDirection = 1;
                    if (animSprite != null && animSprite.getFrame() == 0) {
                        pointerSprite.setPosition(ground.getX() + ground.getWidth() / 4 * 3, ground.getY() + ground.getHeight());
                    }
                }
                // While a jump sits on its last step the player is held on the active cloud, feet
                // at the cloud's vertical middle.
                if (step == 11 && jumpPattern[11] == 3) {
                    playerSprite.setPosition(cloudSprites[activeCloud][cloudVariant[activeCloud]].getX() + (cloudSprites[activeCloud][cloudVariant[activeCloud]].getWidth() - playerSprite.getWidth()) / 2, cloudSprites[activeCloud][cloudVariant[activeCloud]].getY() + cloudSprites[activeCloud][cloudVariant[activeCloud]].getHeight() / 2 - playerSprite.getHeight());
                    return;
                }
            } else {
                // Failed-jump path: scrolling stops as usual, and once the falling player is below
                // the overlay's top each frame here costs 4 fuel.
                if (cloudSprites[activeCloud][cloudVariant[activeCloud]].getY() >= groundY) {
                    scrollSpeed = 0;
                }
                if (playerSprite.getY() > groundOverlay.getY() && scrollSpeed == 0) {
                    fuel -= 4;
                    // The game over waits until score passes 20, that is until the empty-fuel
                    // banner has rested for about 20 frames. With 0 lives, lives drops to -1 so
                    // checkEndConditions can end the run.
                    if (fuel <= 1 && score > 20) {
                        if (gameOverPanel == null) {
                            loadRestartSprites();
                        }
                        if (smokeSprite == null) {
                            loadSmokeSprite();
                        }
                        releaseSound();
                        playOverMusic();
                        step = 0;
                        restartTimer = 0;
                        if (lives == 0) {
                            lives--;
                        }
                        gameState = 2;
                    }
                    // With fuel left the player respawns on the active cloud. From 25, falls leave
                    // 21, 17, 13, 9, 5 and then 1, which allows no further respawn.
                    if (fuel > 1) {
                        startJump();
                    }
                }
            }
        }
    }

    /**
     * Respawns the player on the active cloud. Steps 0 to 3 show frames 5, 6, 7 and 3 before the
     * idle cycle takes over again, and the rewrite of steps 6 to 11 clears any failure markers.
     */
    private void startJump() {
        step = 0;
        stepLimit = 3;
        jumpPattern[0] = 5;
        jumpPattern[1] = 6;
        jumpPattern[2] = 7;
        jumpPattern[3] = 3;
        jumpPattern[6] = 5;
        jumpPattern[7] = 5;
        jumpPattern[8] = 6;
        jumpPattern[9] = 7;
        jumpPattern[10] = 8;
        jumpPattern[11] = 3;
        playerSprite.setFrame(jumpPattern[step]);
        playerVerticalSpeed = 0;
        playerSprite.setPosition(cloudSprites[activeCloud][cloudVariant[activeCloud]].getX() + (cloudSprites[activeCloud][cloudVariant[activeCloud]].getWidth() - playerSprite.getWidth()) / 2, cloudSprites[activeCloud][cloudVariant[activeCloud]].getY() + cloudSprites[activeCloud][cloudVariant[activeCloud]].getHeight() / 2 - playerSprite.getHeight());
        fireCount = 0;
        pointerSprite.setPosition(ground.getX() + ground.getWidth() / 4 * 3, ground.getY() + ground.getHeight());
        // Clearing inputTick holds off key reads for three frames after the respawn.
        inputTick = 0;
    }

    /**
     * Reads keys only on every third call, so a held key acts about ten times a second. Nearly
     * every handled key also calls checkEndConditions, which is how the intro, splash, game-over
     * and win screens react to any key.
     */
    private void handleInput() {
        inputTick++;
        if (inputTick > 2) {
            // raw key codes as reported by the canvas
            switch (midlet.getKeyStates()) {
                case -7:
                    checkEndConditions();
                    if (gameState == 1 && refillAllowed) {
                        fuel = 25;
                    }
                    break;
                // Opens the pause menu only when the player stands still on a cloud, no level-end
                // npc is active and the opening fade has finished.
                case -6:
                    if (gameState == 1 && !inMenu && playerVerticalSpeed == 0 && npcState != 3 && fadeHeight < 0) {
                        if (rollerMid == null) {
                            loadMenu();
                        }
                        updateMenuCursor();
                        rollerSteps = 0;
                        inMenu = true;
                    }
                    checkEndConditions();
                    break;
                case -5:
                    handleSelect();
                    checkEndConditions();
                    break;
                case -4:
                    checkEndConditions();
                    break;
                case -3:
                    checkEndConditions();
                    break;
                case -2:
                    moveMenuDown();
                    checkEndConditions();
                    break;
                case -1:
                    moveMenuUp();
                    checkEndConditions();
                    break;
                default:
                    break;
            }
            inputTick = 0;
        }
    }

    /**
     * Aims the jump at the next slot (5 wraps to 0). A player centre past 7/8 of that cloud's
     * width gives -3, before 1/8 gives +3, and between 1/8 and 6/8 gives 0. Between 6/8 and 7/8
     * the previous value is kept. Over rising steps 0 to 6 that is at most 6 * 3 = 18 pixels
     * sideways.
     */
    private void steerPlayer() {
        nextCloud = (short) (activeCloud + 1);
        if (activeCloud >= 5) {
            nextCloud = 0;
        }
        if (playerSprite.getX() + playerSprite.getWidth() / 2 > cloudSprites[nextCloud][cloudVariant[nextCloud]].getX() + cloudSprites[nextCloud][cloudVariant[nextCloud]].getWidth() / 8 * 7) {
            playerJumpDx = -3;
        } else if (playerSprite.getX() + playerSprite.getWidth() / 2 < cloudSprites[nextCloud][cloudVariant[nextCloud]].getX() + cloudSprites[nextCloud][cloudVariant[nextCloud]].getWidth() / 8) {
            playerJumpDx = 3;
        } else if (playerSprite.getX() + playerSprite.getWidth() / 2 >= cloudSprites[nextCloud][cloudVariant[nextCloud]].getX() + cloudSprites[nextCloud][cloudVariant[nextCloud]].getWidth() / 8 & playerSprite.getX() + playerSprite.getWidth() / 2 <= cloudSprites[nextCloud][cloudVariant[nextCloud]].getX() + cloudSprites[nextCloud][cloudVariant[nextCloud]].getWidth() / 8 * 6) {
            playerJumpDx = 0;
        }
    }

    /**
     * Handles the select key for each context: start a jump, choose a pause-menu row, or restart
     * or quit from the game-over panel.
     */
    private void handleSelect() {
        if (gameState == 1 && !inMenu && fadeHeight < 0) {
            // A jump starts only from the idle cycle (step below 3) on a still screen, before
            // distance 999, with no heart animation or level-end npc running, and at least four
            // frames after resuming.
            if (scrollSpeed == 0 && distance <= 998 && step < 3 && !animating && npcState != 3) {
                if (frameCount > 3) {
                    // Step 3 starts the jump; stepRate 0 makes it advance every second frame up to
                    // step 11.
                    stepLimit = 11;
                    stepRate = 0;
                    step = 3;
                    steerPlayer();
                    inputTick = 0;
                    return;
                }
            }
        } else if (gameState == 1 && inMenu) {
            // Menu rows react only once the rollers have fully opened to the left arrow.
            if (rollers[0].getX() <= menuArrows[0].getX() + 2) {
                if (menuIndex == 0) {
                    inMenu = false;
                    frameCount = 0;
                    inputTick = 0;
                    return;
                }
                if (menuIndex == 1) {
                    exitLoop = true;
                    // The volume overlay runs its own loop on this thread; on return this loop
                    // resumes in play.
                    VolumeOverlay overlay = new VolumeOverlay(midlet, graphics, sound);
                    overlay.runLoop();
                    exitLoop = false;
                    gameState = 1;
                    return;
                }
                if (menuIndex == 2) {
                    // Quit from the menu saves only a new best before leaving through midlet.state
                    // 2.
                    if (distance > bestDistance) {
                        saveBestScore();
                    }
                    releaseSound();
                    exitLoop = true;
                    midlet.state = 2;
                    return;
                }
            }
        } else if (gameState == 2 && lives >= 1 && showMenu) {
            // Restart needs step above 0; in this state step is the face and smoke cycle counter.
            // The run restarts in render about 20 frames later.
            if (menuSelection == 0 && restartTimer == 0 && step > 0) {
                lives--;
                restartTimer = 1;
                inputTick = 0;
                return;
            }
            if (menuSelection == 1) {
                releaseSound();
                exitLoop = true;
                midlet.state = 2;
                if (distance > bestDistance) {
                    saveBestScore();
                }
            }
        }
    }

    /**
     * In the pause menu the target row wraps 0 to 2. On the game-over panel the two-row cursor
     * wraps too, but only while at least one restart is left.
     */
    private void moveMenuUp() {
        if (inMenu) {
            menuIndex--;
            if (menuIndex < 0) {
                menuIndex = 2;
            }
            menuArrowY[0] = menuSprites[0].getY() - arrowOffsetY + menuIndex * menuRowHeight;
        }
        if (gameState == 2 && lives >= 1) {
            menuSelection--;
            if (menuSelection < 0) {
                menuSelection = 1;
            }
        }
    }

    private void moveMenuDown() {
        if (inMenu) {
            menuIndex++;
            if (menuIndex > 2) {
                menuIndex = 0;
            }
            menuArrowY[0] = menuSprites[0].getY() - arrowOffsetY + menuIndex * menuRowHeight;
        }
        if (gameState == 2 && lives >= 1) {
            menuSelection++;
            if (menuSelection > 1) {
                menuSelection = 0;
            }
        }
    }

    /**
     * Shared reaction to any key outside play. The intro and the splash start their fade after two
     * frames, a finished run (lives below 0, counted only once step passes 0) or a win leaves the
     * screen, and game over first reveals its menu.
     */
    private void checkEndConditions() {
        if (gameState == 0 && step > 2) {
            fadeOutPending = true;
            return;
        } else if (gameState == 4) {
            if (step > 2) {
                fadeOutPending = true;
                return;
            }
        } else if (step > 0 && gameState == 2 && lives < 0 || gameState == 3) {
            releaseSound();
            exitLoop = true;
            midlet.state = 2;
            if (distance > bestDistance) {
                saveBestScore();
            }
        } else if (gameState == 2 && lives >= 1 && !showMenu) {
            showMenu = true;
        }
    }

    /**
     * Sets up the first play scene: tiles back home, groundY from slot 0's row, all six slots
     * rolled, and the player stood on slot 0.
     */
    private void resetScene() {
        backgrounds[0].setPosition((midlet.getWidth() - backgrounds[0].getWidth()) / 2, (midlet.getHeight() - backgrounds[0].getHeight()) / 2);
        backgrounds[1].setPosition((midlet.getWidth() - backgrounds[1].getWidth()) / 2, (midlet.getHeight() - backgrounds[1].getHeight()) / 2 - backgrounds[1].getHeight());
        groundY = (short) (backgrounds[0].getY() + ground.getHeight() + (backgrounds[0].getHeight() - ground.getHeight() - groundOverlay.getHeight()) / 5 * 4);
        spawnCloudsLeft();
        spawnCloudsRight();
        playerSprite.setPosition(cloudSprites[activeCloud][cloudVariant[activeCloud]].getX() + (cloudSprites[activeCloud][cloudVariant[activeCloud]].getWidth() - playerSprite.getWidth()) / 2, cloudSprites[activeCloud][cloudVariant[activeCloud]].getY() + cloudSprites[activeCloud][cloudVariant[activeCloud]].getHeight() / 2 - playerSprite.getHeight());
    }

    /**
     * Snaps both arrows to the current row and closes the rollers to the centre, so each opening
     * of the menu replays the unrolling.
     */
    private void updateMenuCursor() {
        menuArrows[0].setPosition(menuSprites[0].getX() - arrowOffsetX, menuSprites[0].getY() - arrowOffsetY + menuIndex * menuRowHeight);
        menuArrows[1].setPosition(menuSprites[0].getX() + menuSprites[0].getWidth(), menuSprites[0].getY() - arrowOffsetY + menuIndex * menuRowHeight);
        menuArrowY[0] = menuSprites[0].getY() - arrowOffsetY + menuIndex * menuRowHeight;
        rollers[0].setFrame(1);
        rollers[0].setPosition(midlet.getWidth() / 2 - rollers[0].getWidth(), menuSprites[0].getY() - 10);
        rollers[1].setFrame(1);
        rollers[1].setTransform(Sprite.TRANS_MIRROR);
        rollers[1].setPosition(midlet.getWidth() / 2, menuSprites[0].getY() - 10);
    }

    /**
     * Draws and advances one frame of the current state and ends with flushGraphics. Play logic
     * lives here too: the jump steps, landings, distance events, fire and fuel all change state in
     * this method.
     */
    private void render(Graphics g) {
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, midlet.getWidth(), midlet.getHeight());
        if (gameState == 0) {
            // Intro: both tiles drift down one pixel a frame under the banner rising one pixel a
            // frame.
            backgrounds[0].move(0, 1);
            backgrounds[0].paint(g);
            backgrounds[1].move(0, 1);
            backgrounds[1].paint(g);
            infoBanner.move(0, -1);
            infoBanner.paint(g);
            if (fadeOutPending) {
                fadeTransition();
            }
            step++;
            g.setColor(0, 0, 0);
            // Masks everything above and below the playfield band in black.
            g.fillRect(0, 0, midlet.getWidth(), ground.getY());
            g.setColor(0, 0, 0);
            g.fillRect(0, ground.getY() + backgrounds[0].getHeight(), midlet.getWidth(), midlet.getHeight() - ground.getY() + backgrounds[0].getHeight());
        } else if (gameState == 1) {
            frameCount++;
            backgrounds[0].move(0, scrollSpeed);
            backgrounds[0].paint(g);
            backgrounds[1].move(0, scrollSpeed);
            backgrounds[1].paint(g);
            drawLives();
            // Each cloud drifts sideways by direction * speed * scrollDirection and moves down
            // with the scroll.
            for (int i = 5; i > -1; i--) {
                cloudSprites[i][cloudVariant[i]].move(cloudDirection[i] * cloudSpeed[i] * scrollDirection, scrollSpeed);
                cloudSprites[i][cloudVariant[i]].paint(g);
            }
            // Everything in this block advances one step per timer tick: 100 ms idle, every second
            // frame during a jump.
            if (hasTimedOut((long) stepRate)) {
                for (int i = 5; i > -1; i--) {
                    cloudSprites[i][cloudVariant[i]].nextFrame();
                }
                playerSprite.setFrame(jumpPattern[step]);
                // rising part of the jump
                for (int i = 0; i < jumpSteps; i++) {
                    // Rising step i places the player relative to the current cloud, raised by
                    // jumpOffsets[i] and shifted i * playerJumpDx; step 5, for example, uses i =
                    // 2, 20 pixels up and 2 * dx sideways.
                    if (step == i + 3 && jumpPattern[step] != 9) {
                        playerSprite.setPosition(cloudSprites[activeCloud][cloudVariant[activeCloud]].getX() + (cloudSprites[activeCloud][cloudVariant[activeCloud]].getWidth() - playerSprite.getWidth()) / 2 + i * playerJumpDx, cloudSprites[activeCloud][cloudVariant[activeCloud]].getY() + cloudSprites[activeCloud][cloudVariant[activeCloud]].getHeight() / 2 - playerSprite.getHeight() + jumpOffsets[i]);
                    }
                }
                if (playerVerticalSpeed != 15) {
                    step++;
                }
                // Past stepLimit the idle cycle resumes and the jump settings go back to their
                // idle values.
                if (step > stepLimit) {
                    jumpPattern[0] = 0;
                    jumpPattern[1] = 1;
                    jumpPattern[2] = 2;
                    step = 0;
                    stepLimit = 2;
                    stepRate = 100;
                    playerJumpDx = 0;
                }
                // A failure marker reached at step 7 also marks step 11 and starts the 15-pixel
                // fall.
                if (step == 7 && jumpPattern[step] == 9) {
                    jumpPattern[11] = 9;
                    playerVerticalSpeed = 15;
                }
                // At step 8 the player is counted as over the next slot, wrapping 5 to 0; a miss
                // below puts previousCloud back.
                if (step == 8) {
                    previousCloud = activeCloud;
                    if (activeCloud >= 5) {
                        activeCloud = -1;
                    }
                    activeCloud++;
                }
                // landing check against the next cloud
                if (step == 8 && jumpPattern[step] != 9) {
                    // Landing is accepted within 30 pixels either side of the new cloud's centred
                    // x; otherwise step 11 is marked as a fall.
                    if (playerSprite.getX() >= cloudSprites[activeCloud][cloudVariant[activeCloud]].getX() + (cloudSprites[activeCloud][cloudVariant[activeCloud]].getWidth() - playerSprite.getWidth()) / 2 - 30 && playerSprite.getX() <= cloudSprites[activeCloud][cloudVariant[activeCloud]].getX() + (cloudSprites[activeCloud][cloudVariant[activeCloud]].getWidth() - playerSprite.getWidth()) / 2 + 30) {
                        if (jumpPattern[11] != 9) {
                            playerJumpDx = 0;
                            jumpSteps = 5;
                        }
                    } else {
                        jumpSteps = 7;
                        activeCloud = previousCloud;
                        jumpPattern[11] = 9;
                    }
                }
                // After an accepted landing, steps 8 and 9 lower the player over the new cloud
                // from the old cloud's y (offsets -100 then -90); from step 10 on it is stood on
                // the new cloud.
                if (step >= 8 && jumpPattern[step] != 9 && playerJumpDx == 0) {
                    for (int i = 5; i < 7; i++) {
                        if (step == i + 3) {
                            playerSprite.setPosition(cloudSprites[activeCloud][cloudVariant[activeCloud]].getX() + (cloudSprites[activeCloud][cloudVariant[activeCloud]].getWidth() - playerSprite.getWidth()) / 2, cloudSprites[previousCloud][cloudVariant[previousCloud]].getY() + cloudSprites[previousCloud][cloudVariant[previousCloud]].getHeight() / 2 - playerSprite.getHeight() + jumpOffsets[i]);
                        }
                    }
                    if (step > 9 && jumpSteps != 7) {
                        playerSprite.setPosition(cloudSprites[activeCloud][cloudVariant[activeCloud]].getX() + (cloudSprites[activeCloud][cloudVariant[activeCloud]].getWidth() - playerSprite.getWidth()) / 2, cloudSprites[activeCloud][cloudVariant[activeCloud]].getY() + cloudSprites[activeCloud][cloudVariant[activeCloud]].getHeight() / 2 - playerSprite.getHeight());
                    }
                }
                // A jump marked failed from step 10 back ends on the previous cloud.
                if (step == 11 && jumpPattern[10] == 9) {
                    activeCloud = previousCloud;
                    pointerSprite.setFrame(0);
                }
                if (step == 11 && jumpPattern[10] != 9) {
                    if (jumpPattern[11] == 9) {
                        playerVerticalSpeed = 15;
                        pointerSprite.setFrame(0);
                    } else if (jumpPattern[11] != 9 && step == 11) {
                        // A completed landing adds to distance. Every tenth landing except 300,
                        // 600 and 900 starts the heart animation (pointer frame 1); for example 20
                        // does, 300 does not.
                        distance++;
                        if (distance != 300 && distance != 600 && distance != 900 && distance % 10 == 0) {
                            heartCloud = 0;
                            pointerSprite.setFrame(1);
                        }
                        // Landing on 102, 192 or 300 (and the same plus 300 or 600) raises
                        // npcState to 1, 2 or 3 and plays the npc animation.
                        if (distance == 102 || distance == 402 || distance == 702) {
                            npcCloud1 = 0;
                            npcState = 1;
                            showNpc = true;
                        }
                        if (distance == 192 || distance == 492 || distance == 792) {
                            npcCloud2 = 0;
                            npcState = 2;
                            showNpc = true;
                        }
                        if (distance == 300 || distance == 600 || distance == 900) {
                            npcCloud3 = 0;
                            npcState = 3;
                            showNpc = true;
                        }
                    }
                }
                if (pointerSprite.getFrame() == 1) {
                    animating = true;
                    animSprite.nextFrame();
                }
                if (showNpc) {
                    animSprite.nextFrame();
                }
                heartSprite.nextFrame();
            }
            // On landings ending in 7 a heart is put a few slots ahead of the player, where it
            // shows until the next tenth landing clears it.
            if (distance % 10 == 7) {
                if (activeCloud == 0) {
                    heartCloud = 3;
                } else if (activeCloud == 4) {
                    heartCloud = 1;
                } else if (activeCloud == 2) {
                    heartCloud = 5;
                }
            }
            // Five landings before each npc event its sprite is put on slot 5.
            if (distance == 97 || distance == 397 || distance == 697) {
                npcCloud1 = 5;
            }
            if (distance == 187 || distance == 487 || distance == 787) {
                npcCloud2 = 5;
            }
            if (distance == 295 || distance == 595 || distance == 895) {
                npcCloud3 = 5;
            }
            if (heartCloud != 0 && distance != 300 && distance != 600 && distance != 900) {
                heartSprite.setPosition(cloudSprites[heartCloud][cloudVariant[heartCloud]].getX() + (cloudSprites[heartCloud][cloudVariant[heartCloud]].getWidth() - heartSprite.getWidth()) / 2, cloudSprites[heartCloud][cloudVariant[heartCloud]].getY() - heartSprite.getHeight());
                heartSprite.paint(g);
            }
            // Paints each npc on its slot during the distance window just before the landing that
            // raises npcState.
            if (npcCloud1 != 0 && npcState == 0 && distance >= 100 && distance < 102 || distance >= 400 && distance < 402 || distance >= 700 && distance < 702) {
                npcSprite1.setPosition(cloudSprites[npcCloud1][cloudVariant[npcCloud1]].getX() + (cloudSprites[npcCloud1][cloudVariant[npcCloud1]].getWidth() - npcSprite1.getWidth()) / 2, cloudSprites[npcCloud1][cloudVariant[npcCloud1]].getY() + cloudSprites[npcCloud1][cloudVariant[npcCloud1]].getHeight() / 2 - npcSprite1.getHeight());
                npcSprite1.paint(g);
            }
            if (npcCloud2 != 0 && npcState == 1 && distance >= 190 && distance < 192 || distance >= 490 && distance < 492 || distance >= 790 && distance < 792) {
                npcSprite2.setPosition(cloudSprites[npcCloud2][cloudVariant[npcCloud2]].getX() + (cloudSprites[npcCloud2][cloudVariant[npcCloud2]].getWidth() - npcSprite2.getWidth()) / 2, cloudSprites[npcCloud2][cloudVariant[npcCloud2]].getY() + cloudSprites[npcCloud2][cloudVariant[npcCloud2]].getHeight() / 2 - npcSprite2.getHeight());
                npcSprite2.paint(g);
            }
            if (npcCloud3 != 0 && npcState == 2 && distance >= 298 && distance < 300 || distance >= 598 && distance < 600 || distance >= 898 && distance < 900) {
                npcSprite3.setPosition(cloudSprites[npcCloud3][cloudVariant[npcCloud3]].getX() + (cloudSprites[npcCloud3][cloudVariant[npcCloud3]].getWidth() - npcSprite3.getWidth()) / 2, cloudSprites[npcCloud3][cloudVariant[npcCloud3]].getY() + cloudSprites[npcCloud3][cloudVariant[npcCloud3]].getHeight() / 2 - npcSprite3.getHeight());
                npcSprite3.paint(g);
            }
            // While idle or falling the player rides the active cloud's drift and moves down at
            // playerVerticalSpeed.
            if (step < 3 || jumpPattern[step] == 9) {
                playerSprite.move(cloudDirection[activeCloud] * cloudSpeed[activeCloud] * scrollDirection, playerVerticalSpeed);
            }
            playerSprite.paint(g);
            if ((playerVerticalSpeed == 15 || pointerSprite.getFrame() == 1) && pointerSprite.getY() < backgrounds[0].getHeight() / 2) {
                pointerSprite.move(0, 2);
                pointerSprite.paint(g);
            }
            // During the heart animation the sprite plays at the player's feet and refills fuel by
            // 1 a frame, at most 4 times and never past 25.
            if (pointerSprite.getFrame() == 1) {
                animSprite.setPosition(playerSprite.getX(), playerSprite.getY() + playerSprite.getHeight() - animSprite.getHeight());
                animSprite.paint(g);
                if (fuel < 25 && animFrames < 4) {
                    fuel++;
                    animFrames++;
                }
            }
            if (showNpc) {
                animSprite.setPosition(playerSprite.getX(), playerSprite.getY() + playerSprite.getHeight() - animSprite.getHeight());
                animSprite.paint(g);
            }
            // The animation strip ends on frame 6; reaching it resets the heart and npc animation
            // flags and parks the pointer.
            if (animSprite.getFrame() == 6) {
                animSprite.setFrame(0);
                pointerSprite.setFrame(0);
                animating = false;
                animFrames = 0;
                pointerSprite.setPosition(ground.getX() + ground.getWidth() / 4 * 3, ground.getY() + ground.getHeight());
                showNpc = false;
            }
            // Empty fuel drops the word banner (frame 1) into place, and positionNextSprite then
            // starts counting score.
            if (fuel <= 1) {
                wordSprite.setFrame(1);
                wordSprite.move(0, 2);
                positionNextSprite(wordSprite, true);
                wordSprite.paint(g);
            }
            // At distance 900 the other banner frame comes down, and once it has rested over 20
            // frames the win state begins.
            if (distance == 900) {
                wordSprite.setFrame(0);
                wordSprite.move(0, 2);
                positionNextSprite(wordSprite, true);
                wordSprite.paint(g);
                if (score > 20) {
                    if (winPanel == null) {
                        loadWinSprites();
                    }
                    if (smokeSprite == null) {
                        loadSmokeSprite();
                    }
                    releaseSound();
                    playWinMusic();
                    gameState = 3;
                }
            }
            // Stacks fireCount + 1 flames upward from the overlay's top, each a quarter of the
            // flame height above the last.
            for (int i = fireCount; i > -1; i--) {
                fireSprite.setPosition(groundOverlay.getX(), groundOverlay.getY() - i * fireSprite.getHeight() / 4);
                fireSprite.paint(g);
            }
            if (frameCount % 3 == 0) {
                fireSprite.nextFrame();
            }
            if (!inMenu && fadeHeight < 0) {
                // The fire rises every 50 frames while the player stands still (not during the
                // level-end npc) and falls every 5 frames while the view scrolls.
                if (playerVerticalSpeed == 0 && frameCount % 50 == 0 && npcState != 3) {
                    fireCount++;
                }
                if (playerVerticalSpeed == 8 && fireCount > 0 && frameCount % 5 == 0) {
                    fireCount--;
                }
                // the fire reached the player: make the jump fail
                if (step < 3 && groundOverlay.getY() - fireCount * (fireSprite.getHeight() / 3) < playerSprite.getY() + playerSprite.getHeight() / 2 && (fireCount == 4 || fireCount == 9)) {
                    stepLimit = 11;
                    stepRate = 0;
                    jumpPattern[6] = 9;
                    jumpPattern[7] = 9;
                    jumpPattern[8] = 9;
                    jumpPattern[9] = 9;
                    jumpPattern[10] = 9;
                }
            }
            // The open menu is drawn on top of play; arrow frames share the step timer.
            if (inMenu) {
                layoutMenuButtons();
                animateMenuArrows();
                drawRollers();
                if (hasTimedOut(100L)) {
                    menuArrows[0].nextFrame();
                    menuArrows[1].nextFrame();
                }
            }
            ground.paint(g);
            groundOverlay.paint(g);
            // Fuel 25 draws 21 coins from 57 pixels into the ground strip; fuel 5 or less draws
            // none.
            if (fuel >= 1) {
                for (int i = 0; i < fuel - 4; i++) {
                    coinSprite.setPosition(ground.getX() + 57 + i * coinSprite.getWidth(), ground.getY() + 2);
                    coinSprite.paint(g);
                }
            }
            // The HUD frames bracket the three distance digits; the middle digit group shows
            // bestDistance.
            hudLeftSprite.setFrame(0);
            hudLeftSprite.setPosition(groundOverlay.getX() + groundOverlay.getWidth() - hudLeftSprite.getWidth() * 2 - scoreDigitSprite.getWidth() * 3, groundOverlay.getY() + groundOverlay.getHeight() - hudLeftSprite.getHeight());
            hudLeftSprite.paint(g);
            setScoreDigits(distance);
            for (int i = 0; i < 3; i++) {
                scoreDigitSprite.setFrame(scoreDigitFrames[i]);
                scoreDigitSprite.setPosition(groundOverlay.getX() + groundOverlay.getWidth() - hudLeftSprite.getWidth() - scoreDigitSprite.getWidth() * 3 + i * scoreDigitSprite.getWidth() + 2, groundOverlay.getY() + groundOverlay.getHeight() - scoreDigitSprite.getHeight());
                scoreDigitSprite.paint(g);
                lifeDigitSprite.setFrame(lifeDigitFrames[i]);
                lifeDigitSprite.setPosition(backgrounds[0].getX() + backgrounds[0].getWidth() / 2 - 5 + i * lifeDigitSprite.getWidth(), groundOverlay.getY() + groundOverlay.getHeight() - lifeDigitSprite.getHeight() - 2);
                lifeDigitSprite.paint(g);
            }
            hudLeftSprite.setFrame(1);
            hudLeftSprite.setPosition(groundOverlay.getX() + groundOverlay.getWidth() - hudLeftSprite.getWidth(), groundOverlay.getY() + groundOverlay.getHeight() - hudLeftSprite.getHeight());
            hudLeftSprite.paint(g);
            // True when npcState is 3 at distance 300 or 600. The next-level banner slides down 5
            // pixels a frame while the view is still; on the frame it comes to rest the timer
            // gains 2, then 1 a frame, so state 4 begins about 20 frames later.
            if ((npcState > 1 && distance == 300 || distance == 600) && npcState == 3) {
                if (nextWordTimer == 0 && scrollSpeed == 0) {
                    nextWordSprite.move(0, 5);
                }
                nextWordSprite.paint(g);
                if (nextWordSprite.getY() >= ground.getY() + backgrounds[0].getHeight() / 2 - nextWordSprite.getHeight() / 2) {
                    nextWordTimer++;
                    nextWordSprite.setPosition((midlet.getWidth() - nextWordSprite.getWidth()) / 2, ground.getY() + backgrounds[0].getHeight() / 2 - nextWordSprite.getHeight() / 2 - 5);
                }
                if (nextWordTimer != 0) {
                    nextWordTimer++;
                }
                if (nextWordTimer > 20) {
                    if (nextSprite == null) {
                        loadNextSprite();
                    }
                    releaseSound();
                    playNextMusic();
                    gameState = 4;
                    step = 0;
                    fadeOffset = 0;
                    // Arms the closing fade values so the splash can fade out later.
                    fadeHeight = midlet.getHeight();
                }
            }
            // Opens the play scene after a transition; input and fire wait until fadeHeight goes
            // negative.
            fadeOpen();
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, midlet.getWidth(), ground.getY());
            g.setColor(0, 0, 0);
            g.fillRect(0, ground.getY() + backgrounds[0].getHeight(), midlet.getWidth(), midlet.getHeight() - ground.getY() + backgrounds[0].getHeight());
        } else if (gameState == 2) {
            gameOverPanel.paint(g);
            // In this state step cycles 0 to 5 with the smoke; the face shows on steps 0 and 2
            // only.
            if (step == 0 || step == 2) {
                faceSprite.paint(g);
            }
            smokeSprite.setPosition(gameOverPanel.getX() + 5, gameOverPanel.getY() + 53);
            smokeSprite.paint(g);
            if (hasTimedOut(100L)) {
                smokeSprite.nextFrame();
                step++;
                if (step > 5) {
                    step = 0;
                }
            }
            if (showMenu) {
                if (lives >= 0) {
                    againSprite.paint(g);
                    drawMenuSelector();
                    // The remaining lives are shown with a distance digit frame, so they read 0 to
                    // 9.
                    scoreDigitSprite.setFrame(lives);
                    scoreDigitSprite.setPosition(againSprite.getX() + againSprite.getWidth() - scoreDigitSprite.getWidth() - 5, againSprite.getY() + againSprite.getHeight() - scoreDigitSprite.getHeight() - 5);
                    scoreDigitSprite.paint(g);
                }
                if (restartTimer > 0) {
                    restartTimer++;
                }
                // restart the run after a short delay
                if (restartTimer > 20) {
                    fireCount = 0;
                    fuel = 25;
                    jumpPattern[0] = 0;
                    jumpPattern[1] = 1;
                    jumpPattern[2] = 2;
                    jumpPattern[3] = 3;
                    jumpPattern[6] = 5;
                    jumpPattern[7] = 5;
                    jumpPattern[8] = 6;
                    jumpPattern[9] = 7;
                    jumpPattern[10] = 8;
                    jumpPattern[11] = 3;
                    step = 0;
                    stepLimit = 2;
                    stepRate = 100;
                    playerJumpDx = 0;
                    scrollSpeed = 0;
                    playerVerticalSpeed = 0;
                    frameCount = 0;
                    score = 0;
                    reachedEnd = false;
                    showMenu = false;
                    wordSprite.setPosition((midlet.getWidth() - wordSprite.getWidth()) / 2, ground.getY());
                    playerSprite.setPosition(cloudSprites[activeCloud][cloudVariant[activeCloud]].getX() + (cloudSprites[activeCloud][cloudVariant[activeCloud]].getWidth() - playerSprite.getWidth()) / 2, cloudSprites[activeCloud][cloudVariant[activeCloud]].getY() + cloudSprites[activeCloud][cloudVariant[activeCloud]].getHeight() / 2 - playerSprite.getHeight());
                    releaseSound();
                    startMusic();
                    gameState = 1;
                }
            }
        } else if (gameState == 3) {
            // Win panel with animated badge and smoke; the next key exits through
            // checkEndConditions.
            winPanel.paint(g);
            winBadge.paint(g);
            smokeSprite.setPosition(winPanel.getX() + 64, winPanel.getY() + 144);
            smokeSprite.paint(g);
            if (hasTimedOut(100L)) {
                winBadge.nextFrame();
                smokeSprite.nextFrame();
            }
        } else if (gameState == 4) {
            // Splash before the next level; step counts frames so that a key only starts the fade
            // after two frames.
            nextSprite.paint(g);
            step++;
            if (fadeOutPending) {
                fadeTransition();
            }
        }
        midlet.flushGraphics();
    }

    /**
     * Draws the highlight frame over the panel's first row (y + 41) or second row (y + 55).
     */
    private void drawMenuSelector() {
        if (menuSelection == 0) {
            againSelectSprite.setFrame(0);
            againSelectSprite.setPosition(againSprite.getX() + 29, againSprite.getY() + 41);
            againSelectSprite.paint(graphics);
        } else if (menuSelection == 1) {
            againSelectSprite.setFrame(1);
            againSelectSprite.setPosition(againSprite.getX() + 29, againSprite.getY() + 55);
            againSelectSprite.paint(graphics);
        }
    }

    /**
     * Called behind the closed fade from state 4. distance moves from 300 to 301 or 600 to 601,
     * which picks the new background. Then the npc, fire, fuel, heart and step state is reset and
     * fresh clouds are rolled from slot 0 upward.
     */
    private void nextLevel() {
        distance++;
        for (short s = 0; s < 2; s++) {
            backgrounds[s] = null;
        }
        if (backgrounds[0] == null) {
            if (distance == 301) {
                loadBackground2();
            } else if (distance == 601) {
                loadBackground3();
            }
        }
        System.gc();
        activeCloud = 0;
        previousCloud = 0;
        nextCloud = 0;
        npcState = 0;
        fireCount = 0;
        fuel = 25;
        animating = false;
        animFrames = 0;
        heartCloud = 0;
        step = 0;
        stepLimit = 2;
        stepRate = 100;
        playerJumpDx = 0;
        frameCount = 0;
        nextWordTimer = 0;
        nextWordSprite.setPosition((midlet.getWidth() - nextWordSprite.getWidth()) / 2, ground.getY() - nextWordSprite.getHeight());
        // groundY is recomputed because the new tiles may differ in size.
        groundY = (short) (backgrounds[0].getY() + ground.getHeight() + (backgrounds[0].getHeight() - ground.getHeight() - groundOverlay.getHeight()) / 5 * 4);
        spawnCloudsLeft();
        spawnCloudsRight();
        playerSprite.setPosition(cloudSprites[activeCloud][cloudVariant[activeCloud]].getX() + (cloudSprites[activeCloud][cloudVariant[activeCloud]].getWidth() - playerSprite.getWidth()) / 2, cloudSprites[activeCloud][cloudVariant[activeCloud]].getY() + cloudSprites[activeCloud][cloudVariant[activeCloud]].getHeight() / 2 - playerSprite.getHeight());
        releaseSound();
        startMusic();
    }

    /**
     * Draws three npc icons below the ground strip. Each npcState from 1 to 3 swaps one more slot,
     * right to left, from its first-row frame (0 to 2) to the second-row frame three higher (3 to
     * 5).
     */
    private void drawLives() {
        if (npcState == 0) {
            for (short s = 0; s < 3; s++) {
                rowSprite.setFrame(s);
                rowSprite.setPosition(ground.getX() + rowSprite.getWidth() * s, ground.getY() + ground.getHeight());
                rowSprite.paint(graphics);
            }
            return;
        }
        if (npcState == 1) {
            for (short s = 0; s < 2; s++) {
                rowSprite.setFrame(s);
                rowSprite.setPosition(ground.getX() + rowSprite.getWidth() * s, ground.getY() + ground.getHeight());
                rowSprite.paint(graphics);
            }
        } else if (npcState == 2) {
            rowSprite.setFrame(0);
            rowSprite.setPosition(ground.getX(), ground.getY() + ground.getHeight());
            rowSprite.paint(graphics);
            rowSprite.setFrame(4);
            rowSprite.setPosition(ground.getX() + rowSprite.getWidth(), ground.getY() + ground.getHeight());
            rowSprite.paint(graphics);
        } else if (npcState == 3) {
            rowSprite.setFrame(3);
            rowSprite.setPosition(ground.getX(), ground.getY() + ground.getHeight());
            rowSprite.paint(graphics);
            rowSprite.setFrame(4);
            rowSprite.setPosition(ground.getX() + rowSprite.getWidth(), ground.getY() + ground.getHeight());
            rowSprite.paint(graphics);
        } else {
            return;
        }
        rowSprite.setFrame(5);
        rowSprite.setPosition(ground.getX() + rowSprite.getWidth() * 2, ground.getY() + ground.getHeight());
        rowSprite.paint(graphics);
    }

    /**
     * Splits a 0 to 999 value into digit frames; 347 gives 3, 4, 7.
     */
    private void setScoreDigits(int value) {
        scoreDigitFrames[0] = (short) (value / 100);
        scoreDigitFrames[1] = (short) (value % 100 / 10);
        scoreDigitFrames[2] = (short) (value % 100 % 10);
    }

    private void setLifeDigits(int value) {
        lifeDigitFrames[0] = (short) (value / 100);
        lifeDigitFrames[1] = (short) (value % 100 / 10);
        lifeDigitFrames[2] = (short) (value % 100 % 10);
    }

    /**
     * Lays out the three buttons 18 pixels apart, starting 25 above the screen centre, with only
     * the row at menuIndex on its highlighted frame.
     */
    private void layoutMenuButtons() {
        if (menuIndex == 0) {
            menuSprites[0].setFrame(1);
            menuSprites[0].setPosition((midlet.getWidth() - menuSprites[0].getWidth()) / 2, (midlet.getHeight() - menuSprites[0].getHeight()) / 2 - 25);
            menuSprites[1].setFrame(2);
            menuSprites[1].setPosition((midlet.getWidth() - menuSprites[0].getWidth()) / 2, (midlet.getHeight() - menuSprites[0].getHeight()) / 2 - 25 + 18);
            menuSprites[2].setFrame(4);
            menuSprites[2].setPosition((midlet.getWidth() - menuSprites[0].getWidth()) / 2, (midlet.getHeight() - menuSprites[0].getHeight()) / 2 - 25 + 36);
        } else if (menuIndex == 1) {
            menuSprites[0].setFrame(0);
            menuSprites[0].setPosition((midlet.getWidth() - menuSprites[0].getWidth()) / 2, (midlet.getHeight() - menuSprites[0].getHeight()) / 2 - 25);
            menuSprites[1].setFrame(3);
            menuSprites[1].setPosition((midlet.getWidth() - menuSprites[0].getWidth()) / 2, (midlet.getHeight() - menuSprites[0].getHeight()) / 2 - 25 + 18);
            menuSprites[2].setFrame(4);
            menuSprites[2].setPosition((midlet.getWidth() - menuSprites[0].getWidth()) / 2, (midlet.getHeight() - menuSprites[0].getHeight()) / 2 - 25 + 36);
        } else if (menuIndex == 2) {
            menuSprites[0].setFrame(0);
            menuSprites[0].setPosition((midlet.getWidth() - menuSprites[0].getWidth()) / 2, (midlet.getHeight() - menuSprites[0].getHeight()) / 2 - 25);
            menuSprites[1].setFrame(2);
            menuSprites[1].setPosition((midlet.getWidth() - menuSprites[0].getWidth()) / 2, (midlet.getHeight() - menuSprites[0].getHeight()) / 2 - 25 + 18);
            menuSprites[2].setFrame(5);
            menuSprites[2].setPosition((midlet.getWidth() - menuSprites[0].getWidth()) / 2, (midlet.getHeight() - menuSprites[0].getHeight()) / 2 - 25 + 36);
        }
    }

    /**
     * Glides both arrows half of the remaining distance toward menuArrowY each frame, plus one
     * when an odd pixel is left over. From 100 to 136 the arrows pass 118, 132 and 134 and arrive
     * at 136 on the fourth frame.
     */
    private void animateMenuArrows() {
        menuArrows[0].move(0, (menuArrowY[0] - menuArrows[0].getY()) / 2);
        menuArrows[1].move(0, (menuArrowY[0] - menuArrows[1].getY()) / 2);
        if (menuArrowY[0] > menuArrows[0].getY()) {
            if ((menuArrowY[0] - menuArrows[0].getY()) % 2 != 0) {
                menuArrows[0].move(0, (menuArrowY[0] - menuArrows[0].getY()) / 2 + 1);
            }
            if ((menuArrowY[0] - menuArrows[1].getY()) % 2 == 0) {
                return;
            }
            menuArrows[1].move(0, (menuArrowY[0] - menuArrows[1].getY()) / 2 + 1);
        } else if (menuArrowY[0] < menuArrows[0].getY()) {
            if ((menuArrowY[0] - menuArrows[0].getY()) % 2 != 0) {
                menuArrows[0].move(0, (menuArrowY[0] - menuArrows[0].getY()) / 2 - 1);
            }
            if ((menuArrowY[0] - menuArrows[1].getY()) % 2 == 0) {
                return;
            }
            menuArrows[1].move(0, (menuArrowY[0] - menuArrows[1].getY()) / 2 - 1);
        }
    }

    /**
     * Until the left roller reaches the left arrow, the rollers spread 5 pixels a frame. Each
     * count reveals 5 more pixels of each half of the menu, left of and right of the menu centre,
     * through the layer managers' view windows.
     */
    private void drawRollers() {
        if (rollers[0].getX() > menuArrows[0].getX() + 2) {
            rollers[0].move(-rollerStep, 0);
            rollers[1].move(rollerStep, 0);
            rollerSteps++;
        }
        for (short s = 0; s < rollerSteps + 1; s++) {
            leftLayers.setViewWindow(menuArrows[0].getX() + (menuSprites[0].getWidth() + menuArrows[0].getWidth() * 2) / 2 - s * rollerStep, rollerMid.getY(), s * rollerStep, rollers[0].getHeight());
            leftLayers.paint(graphics, menuArrows[0].getX() + (menuSprites[0].getWidth() + menuArrows[0].getWidth() * 2) / 2 - s * rollerStep, rollerMid.getY());
            rightLayers.setViewWindow(menuArrows[0].getX() + (menuSprites[0].getWidth() + menuArrows[0].getWidth() * 2) / 2, rollerMid.getY(), s * rollerStep, rollers[0].getHeight());
            rightLayers.paint(graphics, menuArrows[0].getX() + (menuSprites[0].getWidth() + menuArrows[0].getWidth() * 2) / 2, rollerMid.getY());
        }
        rollers[0].paint(graphics);
        rollers[1].paint(graphics);
    }

    /**
     * Closes black bars from the top and bottom 5 pixels a frame until the top bar passes half the
     * height plus 10. The change is made while the screen is fully black: intro goes to play, or
     * the splash to the next level. The bars are then reset for fadeOpen.
     */
    private void fadeTransition() {
        if (fadeOffset < midlet.getHeight() / 2 + 10) {
            graphics.setColor(0, 0, 0);
            graphics.fillRect(0, 0, midlet.getWidth(), fadeOffset);
            graphics.fillRect(0, fadeHeight, midlet.getWidth(), midlet.getHeight());
            fadeOffset += 5;
            fadeHeight -= 5;
        } else {
            graphics.setColor(0, 0, 0);
            graphics.fillRect(0, 0, midlet.getWidth(), midlet.getHeight());
            // Checking playerSprite for null keeps the play sprites from being loaded more than
            // once.
            if (gameState == 0 && playerSprite == null) {
                loadGameSprites();
                resetScene();
                gameState = 1;
                step = 0;
            } else if (gameState == 4) {
                nextLevel();
                gameState = 1;
            }
            fadeOffset = 0;
            fadeHeight = midlet.getHeight();
            fadeOutPending = false;
        }
    }

    /**
     * Both bars start full-screen; the top shrinks and the bottom's top edge moves down 5 pixels a
     * frame, so the scene opens from the centre once they stop overlapping. With a 208-pixel
     * screen fadeHeight turns negative after 42 frames.
     */
    private void fadeOpen() {
        if (fadeHeight >= 0) {
            graphics.setColor(0, 0, 0);
            graphics.fillRect(0, 0, midlet.getWidth(), fadeHeight);
            graphics.fillRect(0, fadeOffset, midlet.getWidth(), midlet.getHeight());
            fadeOffset += 5;
            fadeHeight -= 5;
        }
    }

    /**
     * One timer serves every caller. The first call only arms it and returns false; a later call
     * returns true once more than timeoutMillis have passed and disarms it. With 33 ms sleeps a
     * 100 ms wait fires about every fourth or fifth frame.
     */
    private boolean hasTimedOut(long timeoutMillis) {
        if (timerStart == 0) {
            timerStart = System.currentTimeMillis();
            return false;
        }
        timerNow = System.currentTimeMillis();
        if (timerNow - timerStart > timeoutMillis) {
            timerStart = 0;
            timerNow = 0;
            return true;
        }
        return false;
    }

    /**
     * Once the sprite sinks past its target, it is held centred 5 pixels above that target and
     * reachedEnd latches; every later call while latched adds 1 to score.
     */
    private void positionNextSprite(Sprite sprite, boolean scrolling) {
        int targetY = ground.getY() + backgrounds[0].getHeight() / 2 - sprite.getHeight() / 2 + 5;
        if (scrolling) {
            if (sprite.getY() > targetY) {
                sprite.setPosition((midlet.getWidth() - sprite.getWidth()) / 2, targetY - 5);
                reachedEnd = true;
            }
            if (reachedEnd) {
                sprite.setPosition((midlet.getWidth() - sprite.getWidth()) / 2, targetY - 5);
                score++;
            }
        }
    }

    /**
     * Leaves sound null; callers assign a new player right after, because other code uses sound.
     */
    private void releaseSound() {
        sound.close();
        sound = null;
        System.gc();
    }

    /**
     * Writes the distance as decimal text, 347 becoming the bytes of "347". setRecord after
     * addRecord leaves record 1 holding the newest value. Nothing is written when no store existed
     * at start.
     */
    private void saveBestScore() {
        bestDistance = distance;
        if (hasRecordStore) {
            try {
                RecordStore.deleteRecordStore("writeRMS");
            } catch (Exception e) {
            }
            RecordStore rms = null;
            try {
                rms = RecordStore.openRecordStore("RMS", true);
            } catch (Exception e) {
                System.err.println("Failed creating writeRMS record store!");
            }
            byte[] data = Integer.toString(bestDistance).getBytes();
            try {
                rms.addRecord(data, 0, data.length);
                rms.setRecord(1, data, 0, data.length);
            } catch (Exception e) {
                System.err.println("Failed writing RMSrecord!");
            }
            try {
                rms.closeRecordStore();
            } catch (Exception e) {
                System.err.println("Failed closing record store!");
            }
        }
    }

    /**
     * Reads record 1 as decimal text. If the store cannot be opened the best is 0; a read or parse
     * failure leaves bestDistance as it was.
     */
    private void loadBestScore() {
        RecordStore rms = null;
        try {
            rms = RecordStore.openRecordStore("RMS", false);
        } catch (Exception e) {
        }
        if (rms != null) {
            try {
                byte[] data = rms.getRecord(1);
                bestDistance = Integer.parseInt(new String(data));
            } catch (Exception e) {
                System.err.println("Failed reading record!");
            }
            try {
                rms.closeRecordStore();
            } catch (Exception e) {
                System.err.println("Failed closing record store!");
            }
        } else {
            bestDistance = 0;
        }
    }
}
