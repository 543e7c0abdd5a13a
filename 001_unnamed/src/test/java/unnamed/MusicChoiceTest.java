package unnamed;

import static org.junit.Assert.assertEquals;
import static unnamed.Game.*;

import org.junit.Test;

/** G2: the second row of the music choice turns the music off and opens the title. */
public class MusicChoiceTest {
    @Test
    public void offRowSilencesTheMusicAndOpensTheTitle() throws Exception {
        start();
        screen("MusicScreen");
        key(DOWN);
        key(FIRE);
        screen("TitleScreen");
        assertEquals(0, MainCanvas.getVolume());
        assertEquals(2, canvas().state);
    }
}
