package unnamed;

import static org.junit.Assert.assertEquals;
import static unnamed.Game.*;

import com.sun.jdi.ObjectReference;
import org.junit.Test;

/** The title plays its music, a key opens the main menu, whose rows wrap, and START plays. */
public class TitleTest {
    @Test
    public void titleOpensTheMainMenuWhoseFirstRowStartsAGame() throws Exception {
        ObjectReference title = toTitle();
        assertEquals(0, get(title, "state"));
        waitFor("title music", Game::playing);
        toMenu(title);
        key(UP);
        assertEquals(3, get(title, "menuIndex"));
        key(DOWN);
        assertEquals(0, get(title, "menuIndex"));
        play(title);
        assertEquals(3, canvas().state);
    }
}
