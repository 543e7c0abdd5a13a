package unnamed;

import static org.junit.Assert.assertEquals;
import static unnamed.Game.*;

import com.sun.jdi.ArrayReference;
import com.sun.jdi.ObjectReference;
import javax.microedition.rms.RecordStore;
import org.junit.Test;

/** Leaving a game stores a new best distance in RMS; the next game shows it, a lower one keeps it. */
public class BestDistanceTest {
    @Test
    public void bestDistanceIsStoredAndShownInTheNextGame() throws Exception {
        ObjectReference title = toTitle();
        toMenu(title);
        ObjectReference play = play(title);
        assertEquals(0, get(play, "bestDistance"));
        set(play, "distance", 42);
        key(SOFT1);
        choose(play, 2);
        title = screen("TitleScreen");
        assertEquals("42", best());

        toMenu(title);
        play = play(title);
        assertEquals(42, get(play, "bestDistance"));
        assertEquals("[0, 4, 2]", ((ArrayReference) value(play, "lifeDigitFrames")).getValues().toString());
        key(SOFT1);
        choose(play, 2);
        screen("TitleScreen");
        assertEquals("42", best());
    }

    private static String best() throws Exception {
        RecordStore store = RecordStore.openRecordStore("RMS", false);
        try {
            return new String(store.getRecord(1));
        } finally {
            store.closeRecordStore();
        }
    }
}
