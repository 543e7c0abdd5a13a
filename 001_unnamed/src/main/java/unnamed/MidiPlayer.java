package unnamed;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Plays one sound resource through javax.microedition.media. A sound that fails to load or play is
 * reported on stderr and stays silent; no method throws.
 */
public final class MidiPlayer {

    /**
     * When set, play repeats the sound until stop or close.
     */
    public boolean looping;
    private Player player;
    private int level = 100;

    public MidiPlayer(String resource, String mime) {
        try {
            player = Manager.createPlayer(getClass().getResourceAsStream(resource), mime);
            player.realize();
        } catch (Exception e) {
            System.err.println("Failed loading sound " + resource);
        }
    }

    /**
     * Level 0 to 100; it applies at once to a playing sound. The host may ignore the level, so 0
     * stops the sound here and a looping sound raised from 0 plays again.
     */
    public void setVolume(int level) {
        boolean muted = this.level == 0;
        this.level = level;
        try {
            ((VolumeControl) player.getControl("VolumeControl")).setLevel(level);
        } catch (Exception e) {
            System.err.println("No volume control");
        }
        if (level == 0) {
            stop();
        } else if (muted && looping) {
            play(1);
        }
    }

    /**
     * Plays the sound the given number of times, or endlessly when looping is set; at level 0 it
     * stays silent.
     */
    public void play(int times) {
        if (level == 0) {
            return;
        }
        try {
            player.setLoopCount(looping ? -1 : times);
            player.start();
        } catch (Exception e) {
            System.err.println("Failed playing sound");
        }
    }

    public void stop() {
        try {
            player.stop();
        } catch (Exception e) {
            System.err.println("Failed stopping sound");
        }
    }

    public void close() {
        if (player != null) {
            player.close();
        }
    }
}
