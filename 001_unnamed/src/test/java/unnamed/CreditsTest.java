package unnamed;

import static org.junit.Assert.assertEquals;
import static unnamed.Game.*;

import com.sun.jdi.ObjectReference;
import org.junit.Test;

/** CREDITS scrolls the lines of /set up the screen until a key ends it. */
public class CreditsTest {
    @Test
    public void creditsScrollTheSettingsText() throws Exception {
        ObjectReference title = toTitle();
        assertEquals("CREDITS", canvas().settingNames[0]);
        toMenu(title);
        choose(title, 2);
        choose(title, 2);
        assertEquals(3, get(title, "state"));
        waitFor("lines past the version row", () -> get(title, "scrollPos") > 80);
        key(FIRE);
        assertEquals(2, get(title, "state"));
    }
}
