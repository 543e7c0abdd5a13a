package unnamed;

import static org.junit.Assert.assertEquals;
import static unnamed.Game.*;

import com.sun.jdi.ObjectReference;
import org.junit.BeforeClass;
import org.junit.Test;

/** Landing and fuel rules of play. */
public class GameRulesTest {
    private static ObjectReference play;

    @BeforeClass
    public static void startPlaying() throws Exception {
        play = toPlay();
    }

    @Test
    public void missedJumpCostsFourFuelAndRestartsOnTheSameCloud() throws Exception {
        int fuel = get(play, "fuel");
        int distance = get(play, "distance");
        int cloud = get(play, "activeCloud");
        jump(play, false);
        waitFor("fall", () -> get(play, "fuel") == fuel - 4);
        assertEquals(distance, get(play, "distance"));
        assertEquals(cloud, get(play, "activeCloud"));
    }

    @Test
    public void heartRefillsFuelUpToTwentyFive() throws Exception {
        set(play, "distance", 19);
        set(play, "fuel", 23);
        jump(play, true);
        waitFor("pickup", () -> is(play, "animating"));
        waitFor("pickup over", () -> !is(play, "animating"));
        assertEquals(25, get(play, "fuel"));
    }
}
