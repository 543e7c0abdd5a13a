package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.Game.*;

import com.sun.jdi.ObjectReference;
import org.junit.Test;

/**
 * The volume overlay, from the options and from the pause menu, sets the playing music; at 0
 * it stops, raised again it plays.
 */
public class VolumeTest {
    @Test
    public void overlayStepsTheVolumeOfTheMusicThatPlays() throws Exception {
        ObjectReference title = toTitle();
        assertEquals(40, MainCanvas.getVolume());
        toMenu(title);
        choose(title, 2);
        choose(title, 1);
        ObjectReference overlay = screen("VolumeOverlay");
        assertEquals(value(title, "midi"), value(overlay, "listener"));
        for (int i = 0; i < 4; i++) {
            key(RIGHT);
        }
        assertEquals(100, MainCanvas.getVolume());
        key(LEFT);
        assertEquals(80, MainCanvas.getVolume());
        key(FIRE);
        waitFor("options", () -> get(title, "state") == 2 && !is(title, "stopped"));

        key(SOFT2);
        ObjectReference play = play(title);
        key(SOFT1);
        choose(play, 1);
        overlay = screen("VolumeOverlay");
        assertEquals(value(play, "sound"), value(overlay, "listener"));
        key(LEFT);
        assertEquals(60, MainCanvas.getVolume());
        for (int i = 0; i < 3; i++) {
            key(LEFT);
        }
        assertFalse(playing());
        key(RIGHT);
        assertTrue(playing());
    }
}
