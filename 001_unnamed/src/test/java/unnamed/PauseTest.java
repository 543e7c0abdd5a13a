package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.Game.*;

import com.sun.jdi.ObjectReference;
import org.junit.Test;

/** The left soft key pauses play; RESUME goes on, TITLE leaves for the title. */
public class PauseTest {
    @Test
    public void pauseMenuResumesOrLeavesForTheTitle() throws Exception {
        ObjectReference play = toPlay();
        key(SOFT1);
        assertTrue(is(play, "inMenu"));
        choose(play, 0);
        assertFalse(is(play, "inMenu"));
        key(SOFT1);
        choose(play, 2);
        screen("TitleScreen");
        assertEquals(2, canvas().state);
    }
}
