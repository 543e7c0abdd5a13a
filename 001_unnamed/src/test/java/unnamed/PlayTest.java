package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.Game.*;

import com.sun.jdi.ObjectReference;
import org.junit.Test;

/**
 * Each landed jump adds one to the distance; every tenth brings a heart that refills fuel, the
 * NPCs come at 102, 300 ends the level, and 900 wins; each stage starts its music. The distance is set just short of each.
 */
public class PlayTest {
    @Test
    public void jumpsLeadThroughHeartsNpcsAndLevelsToTheWin() throws Exception {
        ObjectReference play = toPlay();
        assertTrue(playing());
        jump(play, true);
        waitFor("landing", () -> get(play, "distance") == 2);
        assertEquals(1, get(play, "activeCloud"));

        set(play, "distance", 9);
        set(play, "fuel", 10);
        jump(play, true);
        waitFor("heart", () -> get(play, "fuel") > 10);

        set(play, "distance", 101);
        jump(play, true);
        waitFor("first NPC", () -> get(play, "npcState") == 1);

        set(play, "distance", 299);
        jump(play, true);
        waitFor("level end", () -> get(play, "gameState") == 4 && get(play, "step") > 2);
        assertTrue(playing());
        key(FIRE);
        waitFor("next level", () -> get(play, "gameState") == 1 && get(play, "distance") == 301);

        set(play, "distance", 899);
        jump(play, true);
        waitFor("win", () -> get(play, "gameState") == 3);
        assertTrue(playing());
    }
}
