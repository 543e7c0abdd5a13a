package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static unnamed.Game.*;

import com.sun.jdi.ObjectReference;
import org.junit.Test;

/** The second row of the music choice turns the music off and opens the title, silent. */
public class MusicChoiceTest {
    @Test
    public void offRowSilencesTheMusicAndOpensTheTitle() throws Exception {
        start();
        screen("MusicScreen");
        key(DOWN);
        key(FIRE);
        ObjectReference title = screen("TitleScreen");
        assertEquals(0, MainCanvas.getVolume());
        assertEquals(2, canvas().state);
        waitFor("title idle", () -> get(title, "idleTicks") > 5);
        assertFalse(playing());
    }
}
