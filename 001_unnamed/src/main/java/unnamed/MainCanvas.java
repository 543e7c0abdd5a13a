/*
 * Full-screen game canvas that does the startup work. Its constructor reads key layout and
 * settings from the /set resource and the saved volume from the record store. It then hands itself
 * and its graphics to a ScreenRunner. Screens poll getKeyStates, which turns the last pressed key
 * into codes from -1 to -7 according to keyMode, and they report completion through state. Volume
 * is a static value shared with the screens through getVolume and setVolume.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.rms.RecordStore;

public final class MainCanvas extends GameCanvas {

    public static Display display;
    public Graphics graphics;
    /**
     * Written by screens as they finish (1 after the logo, 2 after the music choice) for the code
     * that runs them.
     */
    public int state = 0;
    /**
     * Holds only the most recent key: keyPressed and keyRepeated overwrite it, and getKeyStates
     * clears it.
     */
    public int lastKey;
    //song volume
    public static int volume = 100;
    public static String storeName = "sh_RMS";
    public boolean musicOn = false;
    /**
     * Selects one of four key layouts in getKeyStates; it comes from /set and stays 0 when that
     * resource is absent.
     */
    private int keyMode = 0;
    /**
     * Placeholders until loadSettings replaces them with the lists read from /set.
     */
    public String[] settingNames = {"DEFAULT"};
    public String[] settingValues = {"DEFAULT"};

    /**
     * The constructor does not return until the screen loop ends, because run blocks.
     */
    public MainCanvas(final Display displayIn) {
        super(false);
        display = displayIn;
        loadSettings();
        display.setCurrent(this);
        setFullScreenMode(true);
        graphics = getGraphics();
        // The volume must be loaded before the runner builds screens that read getVolume.
        loadVolume();
        ScreenRunner runner = new ScreenRunner(this, graphics);
        runner.run();
    }

    /**
     * Reads /set in this order: musicOn, keyMode, two ints that are skipped, a count and that many
     * UTF names, then a count and that many UTF values. A missing resource keeps all defaults. On
     * an IOException, fields already read keep their new values.
     */
    private void loadSettings() {
        InputStream is = getClass().getResourceAsStream("/set");
        if (is == null) {
            return;
        }
        DataInputStream in = new DataInputStream(is);
        try {
            this.musicOn = in.readBoolean();
            this.keyMode = in.readInt();
            in.readInt();
            in.readInt();
            int settingNameSize = in.readInt();

            this.settingNames = new String[settingNameSize];
            for (int i = 0; i < settingNameSize; i++) {
                this.settingNames[i] = in.readUTF();
            }

            int settingValueSize = in.readInt();
            this.settingValues = new String[settingValueSize];
            for (int i = 0; i < settingValueSize; i++) {
                this.settingValues[i] = in.readUTF();
            }
            is.close();
            in.close();
        } catch (IOException ioe) {
            System.err.println("read screen size error!!");
            ioe.printStackTrace();
        }
    }

    /**
     * Overrides GameCanvas.getKeyStates to return one key code instead of a bit mask. It consumes
     * that code, so only one call sees each press. Keys the current keyMode does not list fall
     * through to the keypad mapping below. For example, in mode 1 a raw -5 returns -4, while -7 is
     * not listed and comes back as -7.
     */
    public final int getKeyStates() {
        int keyTemp = this.lastKey;
        this.lastKey = 0;

        if (this.keyMode == 0) {
            switch (keyTemp) {
                case -7:
                    return -7;
                case -6:
                    return -6;
                case -5:
                    return -5;
                case -4:
                    return -4;
                case -3:
                    return -3;
                case -2:
                    return -2;
                case -1:
                    return -1;
                default:
                    break;
            }
        } else if (this.keyMode == 1) {
            switch (keyTemp) {
                case -22:
                    return -7;
                case -21:
                    return -6;
                case -20:
                    return -5;
                case -6:
                    return -2;
                case -5:
                    return -4;
                case -2:
                    return -3;
                case -1:
                    return -1;
                default:
                    break;
            }
        } else if (this.keyMode == 2) {
            switch (keyTemp) {
                case -22:
                    return -7;
                case -21:
                    return -6;
                case -5:
                    return -5;
                case -4:
                    return -4;
                case -3:
                    return -3;
                case -2:
                    return -2;
                case -1:
                    return -1;
                default:
                    break;
            }
        } else if (this.keyMode == 3) {
            switch (keyTemp) {
                case -7:
                    return -6;
                case -6:
                    return -7;
                case -5:
                    return -5;
                case -4:
                    return -4;
                case -3:
                    return -3;
                case -2:
                    return -2;
                case -1:
                    return -1;
                default:
                    break;
            }
        }

        // Applies in every mode and for unknown mode values. Any other value, including 0 when no
        // key is pending, is returned unchanged.
        switch (keyTemp) {
            case KEY_NUM2:
                return -1;
            case KEY_NUM4:
                return -3;
            case KEY_NUM5:
                return -5;
            case KEY_NUM6:
                return -4;
            case KEY_NUM8:
                return -2;
            default:
                return keyTemp;
        }
    }

    @Override
    public final void keyPressed(final int keyIn) {
        this.lastKey = keyIn;
    }

    @Override
    public final void keyRepeated(final int keyIn) {
        this.lastKey = keyIn;
    }

    /**
     * Accepts 0 to 100 inclusive. An out-of-range value leaves volume unchanged and returns false.
     * Only the in-memory value changes; nothing here writes the record store.
     */
    public static boolean setVolume(int volumeIn) {
        if (volumeIn > 100 || volumeIn < 0) {
            return false;
        }
        volume = volumeIn;
        return true;
    }

    public static int getVolume() {
        return volume;
    }

    /**
     * Reads record 1 as an int volume followed by a boolean that is discarded; an out-of-range
     * volume becomes 100. Any exception, including a missing record in a newly created store or a
     * null store from openStore, is printed. The store is then closed if it was opened, and volume
     * keeps whatever it held before the failure, 100 at startup.
     */
    private static void loadVolume() {
        RecordStore rs = null;
        try {
            rs = openStore(storeName);
            byte[] data = rs.getRecord(1);
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(bais);
            volume = dis.readInt();
            if (volume > 100 || volume < 0) {
                volume = 100;
            }
            dis.readBoolean();
            dis.close();
            bais.close();
            rs.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
            if (rs != null) {
                try {
                    rs.closeRecordStore();
                } catch (Exception ce) {
                    ce.printStackTrace();
                }
            }
        }
    }

    /**
     * Opens the named store, creating it if needed. Names over 32 characters, the record store
     * name limit, return null, and so do open failures.
     */
    private static RecordStore openStore(String name) {
        RecordStore rs = null;
        if (name.length() > 32) {
            return null;
        }
        try {
            rs = RecordStore.openRecordStore(name, true);
        } catch (Exception e) {
            System.err.println("Open RMS error !");
        }
        return rs;
    }

    /**
     * Matches this suite's stores by exact name; listRecordStores returns null when there are
     * none.
     */
    public static boolean storeExists() {
        String[] stores = RecordStore.listRecordStores();
        if (stores == null) {
            return false;
        }
        for (int i = 0; i < stores.length; i++) {
            if (stores[i].equals(storeName)) {
                return true;
            }
        }
        return false;
    }
}
