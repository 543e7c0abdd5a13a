package unnamed;

import static org.junit.Assert.assertEquals;
import static unnamed.Game.*;

import com.sun.jdi.ObjectReference;
import org.junit.Test;

/** The logo fades in and shows, the letters rise with the jingle, then the music choice follows. */
public class LogoTest {
    @Test
    public void logoPlaysItsJingleThenHandsOnToTheMusicChoice() throws Exception {
        start();
        ObjectReference logo = screen("LogoScreen");
        assertEquals(0, canvas().state);
        waitFor("logo held", () -> get(logo, "phase") == 1 && get(logo, "timer") > 2);
        assertEquals(0x003CA0, pixel(70, 170));
        waitFor("letters", () -> get(logo, "phase") == 3);
        waitFor("jingle", Game::playing);
        screen("MusicScreen");
        assertEquals(1, canvas().state);
    }
}
