package unnamed;

import static org.junit.Assert.assertEquals;
import static unnamed.Game.*;

import com.sun.jdi.ObjectReference;
import org.junit.Test;

/** HELP in the options shows five pages, turned with right and left, then the options again. */
public class InstructionsTest {
    @Test
    public void pagesTurnAndTheLastLeadsBackToTheOptions() throws Exception {
        ObjectReference title = toTitle();
        toMenu(title);
        choose(title, 2);
        choose(title, 0);
        assertEquals(4, get(title, "state"));
        key(RIGHT);
        key(RIGHT);
        key(LEFT);
        assertEquals(1, get(title, "menuIndex"));
        for (int page = 2; page <= 4; page++) {
            key(RIGHT);
            assertEquals(page, get(title, "menuIndex"));
        }
        key(RIGHT);
        assertEquals(2, get(title, "state"));
    }
}
