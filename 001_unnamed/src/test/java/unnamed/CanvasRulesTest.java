package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.Game.*;

import java.lang.reflect.Field;
import org.junit.Test;

/** The canvas's rules: key codes per key mode, and the volume range. */
public class CanvasRulesTest {
    @Test
    public void keyModesMapDeviceCodesOntoTheCommonOnes() throws Exception {
        start();
        screen("LogoScreen");
        // the logo reads no keys, so the canvas can be asked here
        MainCanvas canvas = canvas();
        Field mode = MainCanvas.class.getDeclaredField("keyMode");
        mode.setAccessible(true);
        int[][] cases = {{0, -6, -6}, {0, -7, -7}, {1, -21, -6}, {1, -22, -7}, {1, -20, -5}, {1, -6, -2},
            {1, -5, -4}, {1, -2, -3}, {2, -21, -6}, {2, -22, -7}, {2, -4, -4}, {3, -7, -6}, {3, -6, -7},
            {3, '2', -1}, {1, '8', -2}, {2, '4', -3}, {0, '6', -4}, {0, '5', -5}, {0, '#', '#'}};
        for (int[] c : cases) {
            mode.setInt(canvas, c[0]);
            canvas.keyPressed(c[1]);
            assertEquals("mode " + c[0] + " key " + c[1], c[2], canvas.getKeyStates());
            assertEquals(0, canvas.getKeyStates());
        }
    }

    @Test
    public void volumeOutsideZeroToHundredIsRefused() {
        assertTrue(MainCanvas.setVolume(0));
        assertFalse(MainCanvas.setVolume(101));
        assertFalse(MainCanvas.setVolume(-1));
        assertEquals(0, MainCanvas.getVolume());
        assertTrue(MainCanvas.setVolume(100));
        assertEquals(100, MainCanvas.getVolume());
    }
}
