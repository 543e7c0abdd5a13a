package unnamed;

import static org.junit.Assert.assertEquals;
import static unnamed.Game.*;

import com.fenvinix.title.GameMidlet;
import com.sun.jdi.ObjectReference;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.ui.Message;

/** The WEB row hands the site to the device (platformRequest), then the game ends. */
public class WebsiteTest {
    @Test
    public void webRowRequestsTheSite() throws Exception {
        List<String> messages = new ArrayList<>();
        Message.addListener((level, title, text, error) -> messages.add(text));
        ObjectReference title = toTitle();
        toMenu(title);
        choose(title, 1);
        waitFor("MIDlet ended", () -> MIDletBridge.getCurrentMIDlet() != GameMidlet.instance);
        waitFor("request", () -> !messages.isEmpty());
        assertEquals("MIDlet requests that the device handle the following URL: http://game.example/", messages.get(0));
    }
}
