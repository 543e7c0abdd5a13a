package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static unnamed.Game.*;

import com.fenvinix.title.GameMidlet;
import com.sun.jdi.ObjectReference;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** EXIT asks first; back returns to the menu, QUIT ends the MIDlet. */
public class ExitTest {
    @Test
    public void quitRowOfTheExitDialogEndsTheMidlet() throws Exception {
        ObjectReference title = toTitle();
        toMenu(title);
        choose(title, 3);
        assertEquals(5, get(title, "state"));
        key(SOFT2);
        assertEquals(1, get(title, "state"));
        choose(title, 3);
        choose(title, 1);
        waitFor("MIDlet ended", () -> MIDletBridge.getCurrentMIDlet() != GameMidlet.instance);
        assertFalse(playing());
    }
}
