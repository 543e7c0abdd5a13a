/*
 * Runs the game's title screen and front-end menus as one self-contained loop. Each pass of run
 * scrolls the title art, reads one key, draws the frame for the current state, then sleeps. One
 * short state picks which of six screens is active, and menuIndex holds that screen's cursor, page
 * or choice; the key handlers change both, and paint2 reads them to lay out and draw. Menu,
 * options, info-page and dialog sprites load lazily the first time their screen opens, and the
 * later loaders reuse objects made by loadMenuSprites, so that loader must run first. Menu screens
 * open with two rollers sliding apart while LayerManagers reveal the items between them.
 */
package unnamed;

import com.fenvinix.title.GameMidlet;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;

/**
 * Owns every sprite, layer manager and the music player of the front end. run loops on the calling
 * thread until stopped is set, and screen drawing goes to the Graphics passed in, pushed by
 * canvas.flushGraphics once per frame.
 */
public final class TitleScreen  {

	// Canvas the title screen draws on; also holds the credits text
	public MainCanvas canvas;
	/**
	 * Screen Graphics for every frame; paint2 receives it as g while paintLayers and paintGameInfo
	 * use this field directly, so both refer to one object.
	 */
	public Graphics graphics;
	/**
	 * Loop flag for run: leaveTitle sets it to end the loop, and confirmSelection holds it true
	 * only while the volume overlay runs.
	 */
	private boolean stopped;
	
	/**
	 * Milliseconds run sleeps after each frame; 33 caps the rate near 30 frames per second, and
	 * every per-frame movement (title scroll, credits, rollers, arrows) is paced by it.
	 */
	private long frameDelay;
	
	// Main midi player object
	public MidiPlayer midi;
	
	// Sprites for scrolling title
	private Sprite[] titleScrolls;
	/**
	 * Fixed band the title art scrolls inside: a scroll copy wraps once its top passes this bar's
	 * bottom edge, and the bar's top and bottom bound the black masks in several states.
	 */
	private Sprite titleBar;
	/**
	 * This is a short, so the idle title count stops at 32767 frames. It counts both idle title frames and
	 * roller steps.
	 */
	private short idleTicks;

    /**
     * Menu backdrop centered on screen; once non-null it marks that loadMenuSprites has run, and
     * the positions of rows, rollers and the exit dialog are all computed from it.
     */
    private Sprite infoPanel;
	/**
	 * Main menu rows sharing select.png cut into 2 columns by 4 rows, so row i uses frame 2*i when
	 * unselected and 2*i+1 when selected.
	 */
	private Sprite[] selectItems;

	/**
	 * Options rows from devise.png with the same 2 by 4 frame rule; the array is allocated in
	 * loadMenuSprites, but its sprites are created only in loadDevSprites.
	 */
	private Sprite[] devItems;
	/**
	 * Distance of the left arrow from the rows' left edge.
	 */
	private int arrowOffsetX = 28;
	/**
	 * Arrows sit this many pixels above the top of the row they point at.
	 */
	private int offsetY = 8;
	/**
	 * Vertical pitch between menu rows; it matches the 18 px steps hard-coded in layoutSelectItems
	 * and layoutDevItems.
	 */
	private int rowSpacing = 18;
	/**
	 * Left and right rollers from roller.png cut 3 across; rollers[1] is mirrored, and both start
	 * touching at the panel's horizontal center.
	 */
	private Sprite[] rollers;
	/**
	 * Strip behind the menu rows; it is appended last to every layer manager, so it draws beneath
	 * everything else in them.
	 */
	private Sprite rollerMid;
	/**
	 * Pixels each roller moves per opening step, and also the width each step adds to the revealed
	 * area on each side.
	 */
	private short rollerSpeed = 5;
	
	/**
	 * Menu managers come in pairs: the plain one holds the left arrow and paintLayers uses it for
	 * the area left of the center, while the Back one holds the mirrored right arrow for the area
	 * right of it. Both hold the same rows and rollerMid.
	 */
	private LayerManager selectLayers;
	private LayerManager selectLayersBack;
	private LayerManager devLayers;
	private LayerManager devLayersBack;
	/**
	 * Exit dialog pair; both hold the same panel, entries and rollerMid, and differ only in which
	 * half of the panel paintLayers opens them onto.
	 */
	private LayerManager endLayers;
	private LayerManager endLayersBack;
	/**
	 * Animated selector arrows, 4 frames across state.png; [0] sits left of the rows, [1] is
	 * mirrored and sits right of them, and both keep the same y.
	 */
	private Sprite[] stateSprites;
    /**
     * Single-element holder for the y the arrows ease toward; up and down set it, and slideRollers
     * moves the arrows there over several frames.
     */
    private int[] targetY;
    /**
     * Extra downward shift for the info pages: 25 px on panels taller than 160 px, otherwise 0.
     */
    private int gameInfoOffsetY;

    /**
     * Page arrows for the info pages; [0] is mirrored and hidden on the first page, and [1] is
     * hidden on the last.
     */
    private Sprite[] pointSprites;
    /**
     * Five info pages, drawn one at a time by menuIndex and all placed at the spot computed from
     * gameInfo1's size.
     */
    private Sprite gameInfo1;
    private Sprite gameInfo2;
    private Sprite gameInfo3;
    private Sprite gameInfo4;
    private Sprite gameInfo5;

    /**
     * Exit dialog panel centered inside infoPanel; non-null once loadAfterGameSprites has run.
     */
    private Sprite afterGamePanel;
	/**
	 * Two dialog entries from yesno.png cut 2 by 2: entry i uses row i, with frame 2*i+1 when
	 * selected and 2*i otherwise.
	 */
	private Sprite[] yesNoSprites;

    /**
     * Cursor shared by all screens: a row from 0 to 3 in the main and options menus, a page from 0
     * to 4 on the info pages, and 0 or 1 in the exit dialog.
     */
    private short menuIndex;
    /**
     * Unclamped twin of menuIndex on the info pages; when a step gets clamped the two differ, and
     * stepBack and stepForward treat that as leaving the pages. It is 0 whenever the pages are
     * entered.
     */
    private short menuIndexPrev;
    
    /**
     * Start time for hasElapsed; 0 means the timer is not armed.
     */
    private long lastTickTime = 0;
    private long nowTime = 0;

	// Scrolling credits
	private Image backBuffer;
	/**
	 * Pixels the credits have risen; every credit line's y is the screen height plus its slot
	 * offset minus this.
	 */
	private short scrollPos;
	
	// Menu state
	// 0: Title
	// 1: Main menu
	// 2: Options menu
	// 3: Credits scroll
	// 4: Game info pages
	// 5: Exit dialog
	private short state = 0;

	// Constructor generating title screen
	public TitleScreen(MainCanvas canvas, Graphics graphics)  {
		this.canvas = canvas;
		this.graphics = graphics;
		// Full screen is set before any size is read, because the clip and every centered position
		// below use getWidth and getHeight.
		canvas.setFullScreenMode(true);
		graphics.setClip(0, 0, canvas.getWidth(), canvas.getHeight());
		frameDelay = 33;
		// Title sprites must exist before resetTitle positions titleBar; menu sprites are not
		// loaded here but on first use.
		loadTitleSprites();
		resetTitle();
	}

	// Loads and initializes sprites
	private void loadTitleSprites() {
		// Two copies of one title image are stacked so one can be wrapped above the other as both
		// scroll down.
		titleScrolls = new Sprite[2];
		// A load failure is only printed, with no retry.
		try {
			titleBar = new Sprite(Image.createImage("/images/titleup.png"));
			Image image = Image.createImage("/images/title.png");
			for (int i = 0; i < 2; i++ ) {
				titleScrolls[i] = new Sprite(image);
			}
			System.gc();
		} catch (IOException e) {
			System.err.println("Failed loading images!");
		}
		// Copy 0 starts centered and copy 1 directly above it, so together they span two image
		// heights with no gap.
		titleScrolls[0].setPosition((canvas.getWidth() - titleScrolls[0].getWidth()) / 2, (canvas.getHeight() - titleScrolls[0].getHeight()) / 2);
		titleScrolls[1].setPosition((canvas.getWidth() - titleScrolls[1].getWidth()) / 2, (canvas.getHeight() - titleScrolls[1].getHeight()) / 2 - titleScrolls[1].getHeight());
	}

    /**
     * Builds the main menu's rows, arrows, rollers and layer managers. loadDevSprites,
     * loadAfterGameSprites and the menu screens reuse its arrays, stateSprites, rollerMid and
     * infoPanel positions, so it must run before any of them.
     */
    private void loadMenuSprites() {
        selectItems = new Sprite[4];
        devItems = new Sprite[4];
        stateSprites = new Sprite[2];
        // targetY is a one-element array, read and written only through index 0.
        targetY = new int[1];
        rollers = new Sprite[2];

        selectLayers = new LayerManager();
        selectLayersBack=new LayerManager();
        
        try {
            infoPanel = new Sprite(Image.createImage("/images/info.png"));
            Image image = Image.createImage("/images/select.png");
            for (int i = 0; i < 4; i++ ) {
                selectItems[i] = new Sprite(image, image.getWidth() / 2, image.getHeight() / 4);
            }
            Image image1 = Image.createImage("/images/state.png");
            for (int i = 0; i < 2; i++) {
                stateSprites[i] = new Sprite(image1, image1.getWidth() / 4, image1.getHeight());
            }

            Image image2 = Image.createImage("/images/roller.png");
            for (int i = 0; i < 2; i++) {
                rollers[i] = new Sprite(image2, image2.getWidth() / 3, image2.getHeight());
            }

            Image image3 = Image.createImage("/images/rollermid.png");
            rollerMid = new Sprite(image3, image3.getWidth(), image3.getHeight());

            System.gc();
        } catch (IOException e) {
            System.err.println("Failed loading images!");
        }

        // Row i starts on frame 2*i, except row 0, which starts on its selected frame 1 because
        // the cursor begins there.
        selectItems[0].setFrame(1);
        selectItems[1].setFrame(2);
        selectItems[2].setFrame(4);
        selectItems[3].setFrame(6);

        stateSprites[1].setTransform(Sprite.TRANS_MIRROR);//翻转 Left Right

        infoPanel.setPosition((canvas.getWidth() - infoPanel.getWidth()) / 2,
                              (canvas.getHeight() - infoPanel.getHeight()) / 2);
        // Rows are placed before the arrows, rollers and target, because all of those take their
        // position from selectItems[0].
        layoutSelectItems();
        // Left arrow arrowOffsetX px left of the rows, right arrow flush with their right edge,
        // both offsetY px above row 0; targetY starts equal, so the arrows do not slide on the
        // first draw.
        stateSprites[0].setPosition(selectItems[0].getX() - arrowOffsetX, selectItems[0].getY() - offsetY);
        stateSprites[1].setPosition(selectItems[0].getX() + selectItems[0].getWidth(), selectItems[0].getY() - offsetY);
        targetY[0] = selectItems[0].getY() - offsetY;

        // The rollers meet at the panel's horizontal center, 10 px above row 0: the left one ends
        // there and the mirrored right one begins there.
        rollers[0].setPosition(infoPanel.getX() + infoPanel.getWidth() / 2 - rollers[0].getWidth(), selectItems[0].getY() - 10);

        rollers[1].setTransform(Sprite.TRANS_MIRROR);//翻转 Left Right
        rollers[1].setPosition(infoPanel.getX() + infoPanel.getWidth() / 2, selectItems[0].getY() - 10);

        rollerMid.setPosition(infoPanel.getX() + (infoPanel.getWidth() - rollerMid.getWidth()) / 2, rollers[0].getY() + 4);

        // The same row sprites go into both managers. LayerManager draws earlier layers on top, so
        // the rows cover the arrows and rollerMid lies beneath everything.
        for (int i = 0; i < 4; i++) {
            selectLayers.append(selectItems[i]);
            selectLayersBack.append(selectItems[i]);
        }
        selectLayers.append(stateSprites[0]);
        selectLayersBack.append(stateSprites[1]);
        selectLayers.append(rollerMid);
        selectLayersBack.append(rollerMid);

    }

    /**
     * Builds the options menu the same way and is called lazily when devItems[0] is still null. It
     * needs loadMenuSprites first for the devItems array, stateSprites and rollerMid.
     */
    private void loadDevSprites() {
        devLayers = new LayerManager();
        devLayersBack = new LayerManager();
        try {
            Image image = Image.createImage("/images/devise.png");
            for (int i = 0; i < 4; i++ ) {
                devItems[i] = new Sprite(image, image.getWidth() / 2, image.getHeight() / 4);
            }
            System.gc();
        } catch (IOException e) {
            System.err.println("Failed loading images!");
        }
        // Row 0 starts on its selected frame, as in the main menu.
        devItems[0].setFrame(1);
        devItems[1].setFrame(2);
        devItems[2].setFrame(4);
        devItems[3].setFrame(6);
        for (int i = 0; i < 4; i++) {
            devLayers.append(devItems[i]);
            devLayersBack.append(devItems[i]);
        }
        devLayers.append(stateSprites[0]);
        devLayersBack.append(stateSprites[1]);
        devLayers.append(rollerMid);
        devLayersBack.append(rollerMid);
    }


    /**
     * Loads the five pages and two page arrows on first entry to the pages; nothing is positioned
     * here, because paintGameInfo places them every frame.
     */
    private void loadGameInfoSprites() {
        pointSprites = new Sprite[2];
        try {
            gameInfo1 = new Sprite(Image.createImage("/images/game_info_1.png"));
            gameInfo2 = new Sprite(Image.createImage("/images/game_info_2.png"));
            gameInfo3 = new Sprite(Image.createImage("/images/game_info_3.png"));
            gameInfo4 = new Sprite(Image.createImage("/images/game_info_4.png"));
            gameInfo5 = new Sprite(Image.createImage("/images/game_info_5.png"));

            Image imagept = Image.createImage("/images/point.png");
            for (int i = 0; i < 2; i++ ) {
                pointSprites[i] = new Sprite(imagept);
            }
            System.gc();
        } catch (IOException e) {
            System.err.println("Failed loading images!");
        }
        pointSprites[0].setTransform(Sprite.TRANS_MIRROR);//翻转 Left Right
    }


	/**
	 * Builds the exit dialog. It reads infoPanel and rollerMid, so loadMenuSprites must have run;
	 * that holds because state 5 is reached only from the main menu.
	 */
	private void loadAfterGameSprites() {

		endLayers = new LayerManager();
		endLayersBack = new LayerManager();

		yesNoSprites = new Sprite[2];

		try {
			afterGamePanel = new Sprite(Image.createImage("/images/aftergame.png"));
			Image image = Image.createImage("/images/yesno.png");
			for (int i = 0; i < 2; i++ ) {
				yesNoSprites[i] = new Sprite(image, image.getWidth() / 2, image.getHeight() / 2);
			}
			System.gc();
		} catch (IOException e) {
			System.err.println("Failed loading images!");
		}

		// The panel is centered inside infoPanel rather than on the screen.
		afterGamePanel.setPosition(infoPanel.getX() + (infoPanel.getWidth() - afterGamePanel.getWidth()) / 2, infoPanel.getY() + (infoPanel.getHeight() - afterGamePanel.getHeight()) / 2);

        endLayers.append(afterGamePanel);
		endLayersBack.append(afterGamePanel);

		endLayers.append(yesNoSprites[0]);
		endLayers.append(yesNoSprites[1]);
		endLayersBack.append(yesNoSprites[0]);
		endLayersBack.append(yesNoSprites[1]);

        endLayers.append(rollerMid);
        endLayersBack.append(rollerMid);
	}



	// Creates credits background
	private void createBackground() {
		// Paints the credits gradient once into an off-screen image the size of the canvas; each
		// credits frame then copies this image instead of redrawing the bands.
		backBuffer = Image.createImage(canvas.getWidth(), canvas.getHeight());
		Graphics graphics = backBuffer.getGraphics();
		// Draws height/10 + 1 bands, each 10 px tall, so the last band reaches the bottom edge.
		// Color fades from (162,71,16) at band 0 to (29,14,6) at the last band, and multiplying
		// before dividing keeps the steps even; with a 240 px screen, band 12 gets (96,43,11).
		for (int i = 0; i <= canvas.getHeight() / 10; i++) {
			// Draw gradient
			graphics.setColor(162 - i * 133 / (canvas.getHeight() / 10), 71 - i * 57 / (canvas.getHeight() / 10), 16 - i * 10 / (canvas.getHeight() / 10));
			graphics.fillRect(0, i * 10, canvas.getWidth(), 10);
		}
	}

	// Resets title screen
	private void resetTitle() {
		// Centers the bar, starts the music and enters state 0; the title scroll is then drawn
		// inside this bar.
		titleBar.setPosition((canvas.getWidth() - titleBar.getWidth()) / 2, (canvas.getHeight() - titleBar.getHeight()) / 2);
		startMusic();
		state = 0;
	}

	// Starts the looping title music
	private void startMusic() {
		// A new player is made on each call, so a caller replacing music stops the old player
		// first, as cancelAction does through stopMusic.
		midi = new MidiPlayer("/sounds/title.mid", "audio/midi");
		midi.looping = true;
		midi.setVolume(MainCanvas.getVolume());
		midi.play(1);
	}

	// Main loop
	public final void run() {
		// Each frame runs the scroll update, then input, then drawing, so a state change from a
		// key is drawn in the same frame. stopped is checked only between frames, so the frame in
		// which leaveTitle runs still finishes.
		while (!stopped) {
			updateScroll();
			handleKeys();
			paint2(graphics);
			// The sleep is fixed and does not subtract the frame's own work, so the real rate is
			// below 1000/33 frames per second.
			try {
				Thread.sleep(frameDelay);
			} catch (InterruptedException e) {}
		}
	}

	// Updates title scroll
	private void updateScroll() {
		// When a copy's top passes the bar's bottom, it is moved to sit right above the other
		// copy, which gives an endless downward loop; paint2 supplies the 1 px per frame movement.
		// Credits draw no title art, so wrapping is skipped there.
		if (state != 3) {
			if (titleScrolls[0].getY() >= titleBar.getY() + titleBar.getHeight()) {
				titleScrolls[0].setPosition((canvas.getWidth() - titleScrolls[0].getWidth()) / 2, titleScrolls[1].getY() - titleScrolls[0].getHeight());
			}
			if (titleScrolls[1].getY() >= titleBar.getY() + titleBar.getHeight()) {
				titleScrolls[1].setPosition((canvas.getWidth() - titleScrolls[1].getWidth()) / 2, titleScrolls[0].getY() - titleScrolls[1].getHeight());
			}
		}

		// Credits end once the last text line has scrolled above the top. The block is
		// settingNames.length + settingValues.length + 2 slots tall, so with a 240 px screen, 10 lines
		// and a 16 px font it ends when scrollPos reaches 240 + 192 = 432.
		if (state == 3 && canvas.getHeight() + (canvas.settingNames.length + canvas.settingValues.length + 2) * graphics.getFont().getHeight() - scrollPos <= 0) {
			state = 2;
		}
	}
	/**
	 * Reads the key state once per frame and acts only on exact values -1 to -7, each mapped to
	 * the handler below. Any other value, including no key, returns before finishScroll.
	 */
	private void handleKeys() {
		int keyState = canvas.getKeyStates();
		switch (keyState) {
		case -1:
			selectPrevious();
			// Each of the first six keys also calls advanceScreen, so any of them leaves the title
			// once idleTicks passes 5.
			advanceScreen();
			break;
		case -2:
			selectNext();
			advanceScreen();
			break;
		case -3:
			stepBack();
			advanceScreen();
			break;
		case -4:
			stepForward();
			advanceScreen();

			break;
		case -5:
			confirmSelection();
			advanceScreen();
			break;
		case -6:
			advanceScreen();
			break;
		case -7:
			// Back skips advanceScreen, but it still reaches finishScroll below, which is how it
			// ends the credits, because cancelAction ignores state 3.
			cancelAction();
			break;
		default:
			return;
		}
		// finishScroll runs after every handled key. For keys -1 to -6, advanceScreen has already
		// left the credits by this point, so this call matters for -7.
		finishScroll();
	}

    /**
     * Acts on the current screen's cursor. In states 1, 2 and 5 it acts only after rollers[0] has
     * slid within 2 px of the left arrow, that is, once paintLayers has finished the opening; an
     * earlier press does nothing.
     */
    private void confirmSelection()
    {
        if (state == 1 && rollers[0].getX() <= stateSprites[0].getX()+2)
        {
            if (menuIndex == 0) // game start
            {
				// leaveTitle ends run's loop and stops the music before canvas.state is set to 3.
				leaveTitle();
				canvas.state = 3;

              return;
            } else if (menuIndex == 1) {
                openWebsite();
                return;
            } else if (menuIndex == 2) // options
            {
                // Options sprites load only the first time; the devItems array itself already
                // exists from loadMenuSprites.
                if (devItems[0] == null) {
                    loadDevSprites();
                }
                state = 2;
                menuIndex = 0;
                updateSelector();
                // updateSelector snaps the arrows to row 0 with no slide, and resetRollers replays
                // the opening for the new menu.
                resetRollers();
                return;
            } else if (menuIndex == 3) // exit
            {
 				// Dialog sprites load on first use; the cursor starts on entry 0, and the rollers
 				// replay their opening over the dialog.
 				if (afterGamePanel == null) {
					loadAfterGameSprites();
				}
				state = 5;

                menuIndex = 0;
                updateSelector();
                resetRollers();
				return;
            }
        }
        else if (state == 2 && rollers[0].getX() <= stateSprites[0].getX()+2)
        {
            if (menuIndex == 0) // instruction
            {
                // Pages start at 0, and drawing page 0 places gameInfo1, whose position
                // paintGameInfo uses for the page arrows on every page; rollers are not used here.
                if (gameInfo1 == null) {
                    loadGameInfoSprites();
                }
                state = 4;
                menuIndex = 0;
                updateSelector();
                return;
            } else if (menuIndex == 1)
            {

				// The overlay runs its own loop synchronously on this thread and is given the
				// current midi player. stopped is raised for its duration and cleared afterwards,
				// and the options menu is restored.
				stopped = true;
                VolumeOverlay vv = new VolumeOverlay(canvas, graphics, midi);
                vv.runLoop();
                stopped = false;
                state = 2;

                return;
            } else if (menuIndex == 2) {
                // The credits background is drawn once and reused; scrollPos 0 puts every credit
                // line at or below the bottom edge.
                if (backBuffer == null) {
                    createBackground();
                }
                state = 3;
                scrollPos = 0;
                return;
            } else if (menuIndex == 3) {
                // Back returns to the main menu with the cursor on row 2, the row that opened this
                // menu.
                state = 1;
                menuIndex = 2;
                updateSelector();
                resetRollers();
                return;
            }
        }
        else if (state == 5 && rollers[0].getX() <= stateSprites[0].getX()+2)
        {
            // Entry 0 issues the platform request, which also exits if it succeeds; entry 1 exits
            // directly.
            if (menuIndex == 0)
            {
                openWebsite();
                return;
            } else if (menuIndex == 1) // exit
            {
                exitGame();
                return;
            }
        }
    }

    /**
     * Closes the rollers at the panel center and zeroes idleTicks, which paintLayers uses as its
     * count of opening steps, so the opening replays from nothing on the next frame.
     */
    private void resetRollers()
    {
		idleTicks = 0;
        // The left roller's right edge and the right roller's left edge both sit at the panel's
        // horizontal center, 10 px above row 0, as in loadMenuSprites.
        rollers[0].setPosition(infoPanel.getX() + infoPanel.getWidth() / 2  - rollers[0].getWidth(), selectItems[0].getY() - 10);
        rollers[1].setPosition(infoPanel.getX() + infoPanel.getWidth() / 2, selectItems[0].getY() - 10);
    }

    /**
     * Snaps both arrows to row menuIndex and sets targetY there too, leaving slideRollers nothing
     * to move. Example: row 0 at y 100 with menuIndex 2 gives 100 - 8 + 2 * 18 = 128.
     */
    private void updateSelector()
    {
        stateSprites[0].setPosition(selectItems[0].getX() - arrowOffsetX, selectItems[0].getY() - offsetY + menuIndex * rowSpacing);
        stateSprites[1].setPosition(selectItems[0].getX() + selectItems[0].getWidth(), selectItems[0].getY() - offsetY + menuIndex * rowSpacing);
        targetY[0] = selectItems[0].getY() - offsetY + menuIndex * rowSpacing;
    }

	// Pressing a key leaves the title for the main menu, or ends the credits
	private void advanceScreen()  {
		// The idleTicks > 5 guard stops a key from leaving the title during its first few frames;
		// menu sprites load here on the first entry.
		if (state == 0 && idleTicks > 5) {
            if (infoPanel == null)  { loadMenuSprites(); }
            state = 1;
            menuIndex = 0;
            updateSelector();
			resetRollers();
		} else if (state == 3 && scrollPos > 5) {
            state = 2;
			resetRollers();
        }
    }

	// Left key: previous info page
	private void stepBack() {
        // Both counters move, but only menuIndex is clamped at page 0, so they differ only when
        // left is pressed on the first page. Example: on page 0, prev becomes -1 while index is
        // clamped to 0; they differ, so the pages close to the options menu with both counters
        // reset. On later pages this simply turns back one page.
        if (state == 4)
        {
            menuIndexPrev--;
            menuIndex--;
            if (menuIndex < 0) { menuIndex = 0; }
            if (menuIndexPrev != menuIndex)
            {
                state = 2;
                menuIndex = 0;
                menuIndexPrev = 0;
                updateSelector();
                resetRollers();

            }
        }
    }

	// Right key: next info page
	private void stepForward() {
		// The mirror of stepBack, clamped at page 4: right on the last page gives prev 5 against
		// index 4 and returns to the options menu, while on any earlier page it turns to the next
		// page.
		if (state == 4) {
            menuIndexPrev++;
            menuIndex++;
            if (menuIndex > 4) { menuIndex = 4; }
            if (menuIndexPrev != menuIndex)
            {
                state = 2;
                menuIndex = 0;
                menuIndexPrev = 0;
                updateSelector();
                resetRollers();


            }
		}
	}

	// Up arrow
	private void selectPrevious() {

        // In both four-row menus the cursor wraps from row 0 to row 3, and only targetY changes,
        // so the arrows slide there over the next frames through slideRollers.
        if (state == 1)
        {
            menuIndex--;
            if (menuIndex < 0) { menuIndex = 3; }
            targetY[0] = selectItems[0].getY() - offsetY + menuIndex * rowSpacing;
            return;
        }
        else if (state == 2)
        {
            menuIndex--;
            if (menuIndex < 0) { menuIndex = 3; }
            targetY[0] = selectItems[0].getY() - offsetY + menuIndex * rowSpacing;
            return;
        }
        else if (state == 5)
        {
            // The exit dialog's two entries wrap the same way; it has no arrows to move, because
            // layoutAfterGame marks the choice with frames.
            menuIndex--;
            if (menuIndex < 0) { menuIndex = 1; }
        }

	}

	// Down arrow
	private void selectNext() {

        // Down wraps the last row to row 0; example in state 1: menuIndex 3 becomes 0, and targetY
        // goes back to row 0's arrow y.
        if (state == 1)
        {
            menuIndex++;
            if (menuIndex > 3) { menuIndex = 0; }
            targetY[0] = selectItems[0].getY() - offsetY + menuIndex * rowSpacing;
            return;
        }
        else if (state == 2)
        {
            menuIndex++;
            if (menuIndex > 3) { menuIndex = 0; }
            targetY[0] = selectItems[0].getY() - offsetY + menuIndex * rowSpacing;
            return;
        }
        else if (state == 5)
        {
            menuIndex++;
            if (menuIndex > 1) { menuIndex = 0; }
        }
    }

	// Quickly stops credit scroll
	private void finishScroll() {
		// The same exit as advanceScreen's credits branch plus updateSelector, so the options
		// arrows snap to row 2, which is left unchanged during the credits, instead of sliding.
		if (state == 3 && scrollPos > 5) {
            state = 2;
            updateSelector();
            resetRollers();
		}
	}

	// Back
	private void cancelAction() {
		// From the title, Back quits. From the main menu it restarts the title music from the
		// beginning and returns to the title. From options, the info pages and the exit dialog it
		// goes up one level with the cursor on the row that led there. The credits are left to
		// finishScroll.
		if (state == 0) {
			exitGame();
		} else if (state == 1) {
			// The old player is stopped before startMusic creates a new one.
			stopMusic();
			startMusic();
            state = 0;
		} else if (state == 2) {

            state = 1;
            menuIndex = 2;
            updateSelector();
            resetRollers();
		} else if (state == 4) {
            state = 2;
            menuIndex = 0;
            menuIndexPrev = 0;
            updateSelector();
            resetRollers();
		} else if (state == 5) {
			state = 1;
			menuIndex = 3;
			updateSelector();
			resetRollers();
		} else {
			return;
		}
	}

    // Draws menu screens
    private void paint2(Graphics g) {
        // Clears to black, draws the current state's screen and flushes once at the end; the
        // credits branch flushes and returns early, and any other state value shows black.
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
        if (state == 0) { // title
            // Both title copies move 1 px down per frame; updateScroll wraps them after they leave
            // the bar.
            titleScrolls[0].move(0, 1);
            titleScrolls[0].paint(g);
            titleScrolls[1].move(0, 1);
            titleScrolls[1].paint(g);

            titleBar.paint(g);

            // Black fills above and below the bar hide the scrolling art outside it; the lower
            // fill runs from the bar's bottom past the screen edge.
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, canvas.getWidth(), titleBar.getY());
            g.setColor(0, 0, 0);
            g.fillRect(0, titleBar.getY() + titleBar.getHeight(), canvas.getWidth(), canvas.getHeight() - titleBar.getY() + titleBar.getHeight());

            if (idleTicks < Short.MAX_VALUE) { idleTicks++; }
        }
        else if (state == 1) // menu
        {
            titleScrolls[0].move(0, 1);
            titleScrolls[0].paint(g);
            titleScrolls[1].move(0, 1);
            titleScrolls[1].paint(g);

            // The panel is drawn over the scroll. Rows are then laid out for the cursor, the
            // arrows ease toward their target, and paintLayers opens the rollers and draws the
            // revealed area.
            infoPanel.paint(g);

            layoutSelectItems();
            slideRollers();
            paintLayers();

            // The timer steps the arrow animation once per period, which is about every fifth
            // frame at the 33 ms delay.
            if (hasElapsed(100))
            {
                stateSprites[0].nextFrame();
                stateSprites[1].nextFrame();
            }

            // In the main menu, masks above and below infoPanel limit the scrolling art to the
            // panel's band; the other menus mask with titleBar's band instead.
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, canvas.getWidth(), infoPanel.getY());
            g.setColor(0, 0, 0);
            g.fillRect(0, infoPanel.getY() + infoPanel.getHeight(), canvas.getWidth(), canvas.getHeight() - infoPanel.getY() + infoPanel.getHeight());
        }
        else if (state == 2) // options
        {
            titleScrolls[0].move(0, 1);
            titleScrolls[0].paint(g);
            titleScrolls[1].move(0, 1);
            titleScrolls[1].paint(g);

            infoPanel.paint(g);

            layoutDevItems();
            slideRollers();
            paintLayers();
            
            if (hasElapsed(100))
            {
                stateSprites[0].nextFrame();
                stateSprites[1].nextFrame();
            }


            g.setColor(0, 0, 0);

            g.fillRect(0, 0, canvas.getWidth(), titleBar.getY());
            g.setColor(0, 0, 0);
            g.fillRect(0, titleBar.getY() + titleBar.getHeight(), canvas.getWidth(), canvas.getHeight() - titleBar.getY() + titleBar.getHeight());
        }
		else if (state == 3) { // credits
			// Credit lines sit in font-height slots below the bottom edge: names 0 and 1 in slots
			// 0 and 1, the version line in slot 2, name i from 2 on in slot i + 1, one blank slot,
			// then value i in slot names.length + 2 + i.
			g.drawImage(backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
			g.setColor(255, 255, 255);
			for (int i = 0; i < 2; i++ )
            {
				// A line is drawn only while its top is above the bottom edge and no more than 10
				// px above the top. Example with a 240 px screen and a 16 px font: slot 3 has y =
				// 288 - scrollPos, so it shows for scrollPos 49 to 297.
				if (canvas.getHeight() + i * g.getFont().getHeight() - scrollPos > -10 && canvas.getHeight() + i * g.getFont().getHeight() - scrollPos < canvas.getHeight())
                {
					g.drawString(canvas.settingNames[i],  canvas.getWidth() / 2, canvas.getHeight() + i * g.getFont().getHeight() - scrollPos, Graphics.TOP | Graphics.HCENTER);
				}
			}

			if (canvas.getHeight() + 2 * g.getFont().getHeight() - scrollPos > -10 && canvas.getHeight() + 2 * g.getFont().getHeight() - scrollPos < canvas.getHeight())
            {
				// The version is read from the MIDlet-Version application property on each frame
				// the line is visible.
				g.drawString("版本：" + GameMidlet.instance.getAppProperty("MIDlet-Version"),  canvas.getWidth() / 2, canvas.getHeight() + 2 * g.getFont().getHeight() - scrollPos, Graphics.TOP | Graphics.HCENTER);
			}

			for (int i = 2; i < canvas.settingNames.length; i++ ) {

				if (canvas.getHeight() + (i + 1) * g.getFont().getHeight() - scrollPos > -10 && canvas.getHeight() + (i + 1) * g.getFont().getHeight() - scrollPos < canvas.getHeight()) {
					g.drawString(canvas.settingNames[i],  canvas.getWidth() / 2, canvas.getHeight() + (i + 1) * g.getFont().getHeight() - scrollPos, Graphics.TOP | Graphics.HCENTER);
				}
				

			}
			for (int i = 0; i < canvas.settingValues.length; i++ ) {

				if (canvas.getHeight() + (canvas.settingNames.length + i + 2) * g.getFont().getHeight() - scrollPos > -10 && canvas.getHeight() + (canvas.settingNames.length + i + 2) * g.getFont().getHeight() - scrollPos < canvas.getHeight()) {
					// Values are drawn and tested two slots below their index row. The end
					// condition in updateScroll counts these extra slots.
					g.drawString(canvas.settingValues[i],  canvas.getWidth() / 2, canvas.getHeight() + (canvas.settingNames.length + i + 2) * g.getFont().getHeight() -  scrollPos, Graphics.TOP | Graphics.HCENTER);
				}

			}


            // The credits rise one pixel per frame.
            scrollPos++;
			
			// The early return skips both the title scroll and the shared flush below.
			canvas.flushGraphics();
			return;
        }
        else if (state == 4) //Game Info
        {
            titleScrolls[0].move(0, 1);
            titleScrolls[0].paint(g);
            titleScrolls[1].move(0, 1);
            titleScrolls[1].paint(g);

            infoPanel.paint(g);

            // Only the selected page and its arrows are drawn; these pages use no rollers or
            // selector arrows.
            paintGameInfo();

            g.setColor(0, 0, 0);
            g.fillRect(0, 0, canvas.getWidth(), titleBar.getY());
            g.setColor(0, 0, 0);
            g.fillRect(0, titleBar.getY() + titleBar.getHeight(), canvas.getWidth(), canvas.getHeight() - titleBar.getY() + titleBar.getHeight());
        }
        else if (state == 5) // after game
        {
            titleScrolls[0].move(0, 1);
            titleScrolls[0].paint(g);
            titleScrolls[1].move(0, 1);
            titleScrolls[1].paint(g);

            infoPanel.paint(g);

            // Entries are laid out for the cursor first, then paintLayers opens the rollers across
            // the dialog.
            layoutAfterGame();

            paintLayers();

            g.setColor(0, 0, 0);
            g.fillRect(0, 0, canvas.getWidth(), titleBar.getY());
            g.setColor(0, 0, 0);
            g.fillRect(0, titleBar.getY() + titleBar.getHeight(), canvas.getWidth(), canvas.getHeight() - titleBar.getY() + titleBar.getHeight());
        }
        else
        {
            canvas.flushGraphics();
            return;
        }

        canvas.flushGraphics();
    }

	/**
	 * Stops and drops the music, then asks the MIDlet to quit; unlike leaveTitle, it does not set
	 * stopped.
	 */
	private void exitGame() {
		midi.stop();
		midi = null;
		GameMidlet.instance.quit();
		System.gc();
	}

    /**
     * Ends run's loop after the current frame and releases the music; the caller sets the canvas
     * state afterwards.
     */
    private void leaveTitle() {
        stopped = true;
        midi.stop();
        midi = null;
        System.gc();
    }

	/**
	 * Stops and drops the player without ending the loop, so that startMusic can create a fresh
	 * one.
	 */
	private void stopMusic() {
		midi.stop();
		midi = null;
		System.gc();
	}

    /**
     * Slides the rollers outward by rollerSpeed each frame until rollers[0] is within 2 px of the
     * left arrow, counting the steps in idleTicks. It then uses that count as the width of the
     * opened area: the plain manager shows x*rollerSpeed px left of the center and the Back
     * manager the same width right of it. The loop redraws every width from 0 up to idleTicks, and
     * the last, widest pass covers the rest. Example: after 4 steps, each side shows 20 px.
     */
    private void paintLayers()
    {
        if (rollers[0].getX() > stateSprites[0].getX()+2)
        {
            rollers[0].move(-rollerSpeed , 0);
            rollers[1].move(rollerSpeed, 0);
            idleTicks++;
        }
		if (state == 1) // menu
        {
            for (int x = 0; x < idleTicks+1; x++)
            {
                // The opening's center is the left arrow's x plus half the span of a row and both
                // arrows. The view window and the paint position are equal, so layers appear at
                // their own screen coordinates.
                selectLayers.setViewWindow(stateSprites[0].getX() + (selectItems[0].getWidth() + stateSprites[0].getWidth()*2)/2 - x*rollerSpeed,
                            rollerMid.getY(),
                            x*rollerSpeed, rollers[0].getHeight());
                selectLayers.paint(graphics, stateSprites[0].getX() + (selectItems[0].getWidth() + stateSprites[0].getWidth()*2)/2 - x*rollerSpeed, rollerMid.getY());
                selectLayersBack.setViewWindow(stateSprites[0].getX() + (selectItems[0].getWidth() + stateSprites[0].getWidth()*2)/2,
                            rollerMid.getY(),
                            x*rollerSpeed, rollers[0].getHeight());
                selectLayersBack.paint(graphics, stateSprites[0].getX() + (selectItems[0].getWidth() + stateSprites[0].getWidth()*2)/2, rollerMid.getY());
            }
        }
        else if (state == 2) // dev
        {
            for (int x = 0; x < idleTicks+1; x++)
            {
                devLayers.setViewWindow(stateSprites[0].getX() + (devItems[0].getWidth() + stateSprites[0].getWidth()*2)/2 - x*rollerSpeed,
                            rollerMid.getY(),
                            x*rollerSpeed, rollers[0].getHeight());
                devLayers.paint(graphics, stateSprites[0].getX() + (devItems[0].getWidth() + stateSprites[0].getWidth()*2)/2 - x*rollerSpeed, rollerMid.getY());
                devLayersBack.setViewWindow(stateSprites[0].getX() + (devItems[0].getWidth() + stateSprites[0].getWidth()*2)/2,
                            rollerMid.getY(),
                            x*rollerSpeed, rollers[0].getHeight());
                devLayersBack.paint(graphics, stateSprites[0].getX() + (devItems[0].getWidth() + stateSprites[0].getWidth()*2)/2, rollerMid.getY());

            }

        }
		else if (state == 5) // end
		{
			for (int x = 0; x < idleTicks + 1; x++) {
				// The dialog opens around the panel's horizontal center rather than around the
				// arrows.
				endLayers.setViewWindow(afterGamePanel.getX() + afterGamePanel.getWidth() / 2 - x*rollerSpeed,
					rollerMid.getY(),
					x*rollerSpeed, rollers[0].getHeight());
				endLayers.paint(graphics, afterGamePanel.getX() + afterGamePanel.getWidth() / 2 - x*rollerSpeed, rollerMid.getY());
				endLayersBack.setViewWindow(afterGamePanel.getX() + afterGamePanel.getWidth() / 2,
					rollerMid.getY(),
					x*rollerSpeed, rollers[0].getHeight());
				endLayersBack.paint(graphics, afterGamePanel.getX() + afterGamePanel.getWidth() / 2, rollerMid.getY());

			}

		}

        // The rollers are painted last, over the revealed area.
        rollers[0].paint(graphics);
        rollers[1].paint(graphics);
    }

    /**
     * Draws the page for menuIndex 0 to 4 and its page arrows; every page is placed at the spot
     * computed from gameInfo1's width and height.
     */
    private void paintGameInfo()
    {
        // Taller panels push the page 25 px down; panels 160 px or shorter keep it centered.
        if (infoPanel.getHeight() > 160) { gameInfoOffsetY = 25; }
        else if (infoPanel.getHeight() <= 160) { gameInfoOffsetY = 0; }

        if (menuIndex == 0)
        {
            gameInfo1.setPosition(infoPanel.getX() + (infoPanel.getWidth() - gameInfo1.getWidth()) / 2,
                                  infoPanel.getY() + (infoPanel.getHeight() - gameInfo1.getHeight()) / 2 + gameInfoOffsetY);
            gameInfo1.paint(graphics);
        }
        else if (menuIndex == 1)
        {
            gameInfo2.setPosition(infoPanel.getX() + (infoPanel.getWidth() - gameInfo1.getWidth()) / 2,
                                  infoPanel.getY() + (infoPanel.getHeight() - gameInfo1.getHeight()) / 2 + gameInfoOffsetY);
            gameInfo2.paint(graphics);
        }
        else if (menuIndex == 2)
        {
            gameInfo3.setPosition(infoPanel.getX() + (infoPanel.getWidth() - gameInfo1.getWidth()) / 2,
                                  infoPanel.getY() + (infoPanel.getHeight() - gameInfo1.getHeight()) / 2 + gameInfoOffsetY);
            gameInfo3.paint(graphics);
        }
        else if (menuIndex == 3)
        {
            gameInfo4.setPosition(infoPanel.getX() + (infoPanel.getWidth() - gameInfo1.getWidth()) / 2,
                                  infoPanel.getY() + (infoPanel.getHeight() - gameInfo1.getHeight()) / 2 + gameInfoOffsetY);
            gameInfo4.paint(graphics);
        }
        else if (menuIndex == 4)
        {
            gameInfo5.setPosition(infoPanel.getX() + (infoPanel.getWidth() - gameInfo1.getWidth()) / 2,
                                  infoPanel.getY() + (infoPanel.getHeight() - gameInfo1.getHeight()) / 2 + gameInfoOffsetY);
            gameInfo5.paint(graphics);
        }

        // The arrows sit 110 px below gameInfo1's top, at 40 and 85 px from its left. gameInfo1
        // keeps the position set on page 0, where every visit to the pages starts.
        if (menuIndex != 0)
        {
            pointSprites[0].setPosition(gameInfo1.getX() + 40, gameInfo1.getY() + 110);
            pointSprites[0].paint(graphics);
        }
        if (menuIndex != 4)
        {
            pointSprites[1].setPosition(gameInfo1.getX() + 85, gameInfo1.getY() + 110);
            pointSprites[1].paint(graphics);
        }
    }

    /**
     * Sets every row's frame and position each frame from menuIndex. Row i is centered in
     * infoPanel at 25 px above the panel center plus 18*i, using selectItems[0]'s size, and only
     * the cursor's row shows its selected frame 2*i+1. Example: menuIndex 1 gives frames 0, 3, 4,
     * 6.
     */
    private void layoutSelectItems()
    {
        if (menuIndex == 0) // new game
        {
            selectItems[0].setFrame(1);
            selectItems[0].setPosition(infoPanel.getX() + (infoPanel.getWidth() - selectItems[0].getWidth()) / 2, infoPanel.getY() + (infoPanel.getHeight() - selectItems[0].getHeight()) / 2 - 25);
            selectItems[1].setFrame(2);
            selectItems[1].setPosition(infoPanel.getX() + (infoPanel.getWidth() - selectItems[0].getWidth()) / 2, infoPanel.getY() + (infoPanel.getHeight() - selectItems[0].getHeight()) / 2 - 25 + 18);
            selectItems[2].setFrame(4);
            selectItems[2].setPosition(infoPanel.getX() + (infoPanel.getWidth() - selectItems[0].getWidth()) / 2, infoPanel.getY() + (infoPanel.getHeight() - selectItems[0].getHeight()) / 2 - 25 + 36);
            selectItems[3].setFrame(6);
            selectItems[3].setPosition(infoPanel.getX() + (infoPanel.getWidth() - selectItems[0].getWidth()) / 2, infoPanel.getY() + (infoPanel.getHeight() - selectItems[0].getHeight()) / 2 - 25 + 54);
        }
        else if (menuIndex == 1)
        {
            selectItems[0].setFrame(0);
            selectItems[0].setPosition(infoPanel.getX() + (infoPanel.getWidth() - selectItems[0].getWidth()) / 2, infoPanel.getY() + (infoPanel.getHeight() - selectItems[0].getHeight()) / 2 - 25);
            selectItems[1].setFrame(3);
            selectItems[1].setPosition(infoPanel.getX() + (infoPanel.getWidth() - selectItems[0].getWidth()) / 2, infoPanel.getY() + (infoPanel.getHeight() - selectItems[0].getHeight()) / 2 - 25 + 18);
            selectItems[2].setFrame(4);
            selectItems[2].setPosition(infoPanel.getX() + (infoPanel.getWidth() - selectItems[0].getWidth()) / 2, infoPanel.getY() + (infoPanel.getHeight() - selectItems[0].getHeight()) / 2 - 25 + 36);
            selectItems[3].setFrame(6);
            selectItems[3].setPosition(infoPanel.getX() + (infoPanel.getWidth() - selectItems[0].getWidth()) / 2, infoPanel.getY() + (infoPanel.getHeight() - selectItems[0].getHeight()) / 2 - 25 + 54);

        }
        else if (menuIndex == 2) // options
        {
            selectItems[0].setFrame(0);
            selectItems[0].setPosition(infoPanel.getX() + (infoPanel.getWidth() - selectItems[0].getWidth()) / 2, infoPanel.getY() + (infoPanel.getHeight() - selectItems[0].getHeight()) / 2 - 25);
            selectItems[1].setFrame(2);
            selectItems[1].setPosition(infoPanel.getX() + (infoPanel.getWidth() - selectItems[0].getWidth()) / 2, infoPanel.getY() + (infoPanel.getHeight() - selectItems[0].getHeight()) / 2 - 25 + 18);
            selectItems[2].setFrame(5);
            selectItems[2].setPosition(infoPanel.getX() + (infoPanel.getWidth() - selectItems[0].getWidth()) / 2, infoPanel.getY() + (infoPanel.getHeight() - selectItems[0].getHeight()) / 2 - 25 + 36);
            selectItems[3].setFrame(6);
            selectItems[3].setPosition(infoPanel.getX() + (infoPanel.getWidth() - selectItems[0].getWidth()) / 2, infoPanel.getY() + (infoPanel.getHeight() - selectItems[0].getHeight()) / 2 - 25 + 54);
        }
        else if (menuIndex == 3) // exit
        {
            selectItems[0].setFrame(0);
            selectItems[0].setPosition(infoPanel.getX() + (infoPanel.getWidth() - selectItems[0].getWidth()) / 2, infoPanel.getY() + (infoPanel.getHeight() - selectItems[0].getHeight()) / 2 - 25);
            selectItems[1].setFrame(2);
            selectItems[1].setPosition(infoPanel.getX() + (infoPanel.getWidth() - selectItems[0].getWidth()) / 2, infoPanel.getY() + (infoPanel.getHeight() - selectItems[0].getHeight()) / 2 - 25 + 18);
            selectItems[2].setFrame(4);
            selectItems[2].setPosition(infoPanel.getX() + (infoPanel.getWidth() - selectItems[0].getWidth()) / 2, infoPanel.getY() + (infoPanel.getHeight() - selectItems[0].getHeight()) / 2 - 25 + 36);
            selectItems[3].setFrame(7);
            selectItems[3].setPosition(infoPanel.getX() + (infoPanel.getWidth() - selectItems[0].getWidth()) / 2, infoPanel.getY() + (infoPanel.getHeight() - selectItems[0].getHeight()) / 2 - 25 + 54);
        }
    }

    /**
     * Same layout and frame rule for the options rows; for example, menuIndex 2 gives frames 0, 2,
     * 5, 6.
     */
    private void layoutDevItems()
    {
        if (menuIndex == 0) // instructions
        {
            devItems[0].setFrame(1);
            devItems[0].setPosition(infoPanel.getX() + (infoPanel.getWidth() - devItems[0].getWidth()) / 2, infoPanel.getY() + (infoPanel.getHeight() - devItems[0].getHeight()) / 2 - 25);
            devItems[1].setFrame(2);
            devItems[1].setPosition(infoPanel.getX() + (infoPanel.getWidth() - devItems[0].getWidth()) / 2, infoPanel.getY() + (infoPanel.getHeight() - devItems[0].getHeight()) / 2 - 25 + 18);
            devItems[2].setFrame(4);
            devItems[2].setPosition(infoPanel.getX() + (infoPanel.getWidth() - devItems[0].getWidth()) / 2, infoPanel.getY() + (infoPanel.getHeight() - devItems[0].getHeight()) / 2 - 25 + 36);
            devItems[3].setFrame(6);
            devItems[3].setPosition(infoPanel.getX() + (infoPanel.getWidth() - devItems[0].getWidth()) / 2, infoPanel.getY() + (infoPanel.getHeight() - devItems[0].getHeight()) / 2 - 25 + 54);
        }
        else if (menuIndex == 1)
        {
            devItems[0].setFrame(0);
            devItems[0].setPosition(infoPanel.getX() + (infoPanel.getWidth() - devItems[0].getWidth()) / 2, infoPanel.getY() + (infoPanel.getHeight() - devItems[0].getHeight()) / 2 - 25);
            devItems[1].setFrame(3);
            devItems[1].setPosition(infoPanel.getX() + (infoPanel.getWidth() - devItems[0].getWidth()) / 2, infoPanel.getY() + (infoPanel.getHeight() - devItems[0].getHeight()) / 2 - 25 + 18);
            devItems[2].setFrame(4);
            devItems[2].setPosition(infoPanel.getX() + (infoPanel.getWidth() - devItems[0].getWidth()) / 2, infoPanel.getY() + (infoPanel.getHeight() - devItems[0].getHeight()) / 2 - 25 + 36);
            devItems[3].setFrame(6);
            devItems[3].setPosition(infoPanel.getX() + (infoPanel.getWidth() - devItems[0].getWidth()) / 2, infoPanel.getY() + (infoPanel.getHeight() - devItems[0].getHeight()) / 2 - 25 + 54);

        }
        else if (menuIndex == 2) // credits
        {
            devItems[0].setFrame(0);
            devItems[0].setPosition(infoPanel.getX() + (infoPanel.getWidth() - devItems[0].getWidth()) / 2, infoPanel.getY() + (infoPanel.getHeight() - devItems[0].getHeight()) / 2 - 25);
            devItems[1].setFrame(2);
            devItems[1].setPosition(infoPanel.getX() + (infoPanel.getWidth() - devItems[0].getWidth()) / 2, infoPanel.getY() + (infoPanel.getHeight() - devItems[0].getHeight()) / 2 - 25 + 18);
            devItems[2].setFrame(5);
            devItems[2].setPosition(infoPanel.getX() + (infoPanel.getWidth() - devItems[0].getWidth()) / 2, infoPanel.getY() + (infoPanel.getHeight() - devItems[0].getHeight()) / 2 - 25 + 36);
            devItems[3].setFrame(6);
            devItems[3].setPosition(infoPanel.getX() + (infoPanel.getWidth() - devItems[0].getWidth()) / 2, infoPanel.getY() + (infoPanel.getHeight() - devItems[0].getHeight()) / 2 - 25 + 54);
        }
        else if (menuIndex == 3) // back
        {
            devItems[0].setFrame(0);
            devItems[0].setPosition(infoPanel.getX() + (infoPanel.getWidth() - devItems[0].getWidth()) / 2, infoPanel.getY() + (infoPanel.getHeight() - devItems[0].getHeight()) / 2 - 25);
            devItems[1].setFrame(2);
            devItems[1].setPosition(infoPanel.getX() + (infoPanel.getWidth() - devItems[0].getWidth()) / 2, infoPanel.getY() + (infoPanel.getHeight() - devItems[0].getHeight()) / 2 - 25 + 18);
            devItems[2].setFrame(4);
            devItems[2].setPosition(infoPanel.getX() + (infoPanel.getWidth() - devItems[0].getWidth()) / 2, infoPanel.getY() + (infoPanel.getHeight() - devItems[0].getHeight()) / 2 - 25 + 36);
            devItems[3].setFrame(7);
            devItems[3].setPosition(infoPanel.getX() + (infoPanel.getWidth() - devItems[0].getWidth()) / 2, infoPanel.getY() + (infoPanel.getHeight() - devItems[0].getHeight()) / 2 - 25 + 54);
        }
	}


	/**
	 * Places the two entries 33 px right of and 35 px below the panel's corner, the second one
	 * frame height lower, and gives the cursor's entry its selected frame.
	 */
	private void layoutAfterGame() {

		if (menuIndex == 0)
		{
			yesNoSprites[0].setFrame(1);
			yesNoSprites[0].setPosition(afterGamePanel.getX() + 33, afterGamePanel.getY() + 35);
			yesNoSprites[1].setFrame(2);
			yesNoSprites[1].setPosition(afterGamePanel.getX() + 33, afterGamePanel.getY() + 35 + yesNoSprites[0].getHeight());

		}
		else if (menuIndex == 1) // exit
		{
			yesNoSprites[0].setFrame(0);
			yesNoSprites[0].setPosition(afterGamePanel.getX() + 33, afterGamePanel.getY() + 35);
			yesNoSprites[1].setFrame(3);
			yesNoSprites[1].setPosition(afterGamePanel.getX() + 33, afterGamePanel.getY() + 35 + yesNoSprites[0].getHeight());

		}
	}

	// Eases the selector arrows toward the selected row
	private void slideRollers()
    {
        // Each frame moves the arrows half the remaining distance, with integer division
        // truncating toward zero; if the distance left is odd, they move again by half of it plus
        // one step toward the target. Example: from y 92 to a target of 128 the arrows go 110,
        // 124, 126, 128 over four frames.
        stateSprites[0].move(0, (targetY[0]-stateSprites[0].getY())/2);
        stateSprites[1].move(0, (targetY[0]-stateSprites[1].getY())/2);

        // Direction is judged from stateSprites[0] only; both arrows keep the same y, so the test
        // holds for both.
        if (targetY[0] > stateSprites[0].getY())
        {
            if ((targetY[0]-stateSprites[0].getY()) % 2 != 0)
            {
                stateSprites[0].move(0, (targetY[0]-stateSprites[0].getY())/2 + 1);
            }
            if ((targetY[0]-stateSprites[1].getY()) % 2 != 0)
            {
                stateSprites[1].move(0, (targetY[0]-stateSprites[1].getY())/2 + 1);
            }
        }
        else if (targetY[0] < stateSprites[0].getY())
        {
            if ((targetY[0]-stateSprites[0].getY()) % 2 != 0)
            {
                stateSprites[0].move(0, (targetY[0]-stateSprites[0].getY())/2 - 1);
            }
            if ((targetY[0]-stateSprites[1].getY()) % 2 != 0)
            {
                stateSprites[1].move(0, (targetY[0]-stateSprites[1].getY())/2 - 1);
            }
        }
    }

	/**
	 * Asks the platform to handle the request and exits if that succeeds; if anything throws, the
	 * trace is printed and the screen stays up.
	 */
	private void openWebsite() {
		try {
			GameMidlet.instance.platformRequest("http://game.example/");
			exitGame();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    /**
     * One-shot interval timer. A call with lastTickTime 0 arms it and returns false; a later call
     * returns true once more than timeInMilli has passed and disarms it, so the next call re-arms.
     * At 33 ms per frame and 100 ms, it is true on the fourth frame after arming and re-armed the
     * frame after that: roughly once every five frames.
     */
    private boolean hasElapsed(long timeInMilli)
    {
        boolean bHasElapsed = false;
        if (lastTickTime == 0)
        {
            lastTickTime = System.currentTimeMillis();
        }
        else
        {
			nowTime = System.currentTimeMillis();
			if ((nowTime - lastTickTime) > timeInMilli)
			{
				bHasElapsed = true;
				lastTickTime = 0;
				nowTime = 0;
			}
        }
        return bHasElapsed;
    }

}
