package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.Game.*;

import com.sun.jdi.ObjectReference;
import org.junit.Test;

/** A fall with no fuel left ends the game; RETRY spends a life, TITLE leaves. */
public class GameOverTest {
    @Test
    public void gameOverOffersRetryWithALifeThenTheTitle() throws Exception {
        ObjectReference play = toPlay();
        set(play, "fuel", 5);
        jump(play, false);
        waitFor("game over", () -> get(play, "gameState") == 2);
        assertTrue(playing());
        while (get(play, "restartTimer") == 0) {
            key(FIRE);
        }
        waitFor("retry", () -> get(play, "gameState") == 1);
        assertEquals(8, get(play, "lives"));
        assertEquals(25, get(play, "fuel"));

        set(play, "fuel", 5);
        jump(play, false);
        waitFor("game over", () -> get(play, "gameState") == 2);
        key(FIRE);
        key(DOWN);
        key(FIRE);
        screen("TitleScreen");
    }
}
