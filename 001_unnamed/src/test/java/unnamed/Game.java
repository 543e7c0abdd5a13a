package unnamed;

import static org.junit.Assert.fail;

import com.fenvinix.title.GameMidlet;
import com.sun.jdi.ArrayReference;
import com.sun.jdi.Bootstrap;
import com.sun.jdi.Field;
import com.sun.jdi.ObjectReference;
import com.sun.jdi.PrimitiveValue;
import com.sun.jdi.ReferenceType;
import com.sun.jdi.Value;
import com.sun.jdi.VirtualMachine;
import com.sun.jdi.connect.AttachingConnector;
import com.sun.jdi.connect.Connector;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.function.BooleanSupplier;
import javax.microedition.lcdui.Display;
import javax.microedition.media.Player;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEMutableImage;

/**
 * Test helper: runs GameMidlet in MicroEmulator headless in this JVM, presses keys, and reads or
 * sets the fields of the screen that runs, through JDI on the JDWP port that surefire's argLine
 * opens (the screens are locals of ScreenRunner, out of reach otherwise).
 */
final class Game {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT1 = -6, SOFT2 = -7;
    static VirtualMachine vm;

    static void start() throws Exception {
        Thread game = new Thread(() -> Headless.main(new String[] {"--resizableDevice", "240", "320",
                "--appclassloader", "system", GameMidlet.class.getName()}), "game");
        game.setDaemon(true);
        game.start();
        Properties agent = (Properties) Class.forName("jdk.internal.vm.VMSupport").getMethod("getAgentProperties").invoke(null);
        String address = agent.getProperty("sun.jdwp.listenerAddress");
        AttachingConnector socket = Bootstrap.virtualMachineManager().attachingConnectors().stream()
                .filter(c -> c.name().equals("com.sun.jdi.SocketAttach")).findFirst().get();
        Map<String, Connector.Argument> args = socket.defaultArguments();
        args.get("port").setValue(address.substring(address.lastIndexOf(':') + 1));
        vm = socket.attach(args);
    }

    /** Starts the game and leaves the logo and the music choice (music on) for the title. */
    static ObjectReference toTitle() throws Exception {
        start();
        screen("MusicScreen");
        key(FIRE);
        return screen("TitleScreen");
    }

    /** Leaves the title's opening picture for the main menu. */
    static void toMenu(ObjectReference title) throws Exception {
        waitFor("title idle", () -> get(title, "idleTicks") > 5);
        key(FIRE);
        waitFor("menu", () -> get(title, "state") == 1);
    }

    /** Moves the menu cursor down to the row and takes it once the menu has opened. */
    static void choose(ObjectReference screen, int row) throws Exception {
        while (get(screen, "menuIndex") != row) {
            key(DOWN);
        }
        waitFor("menu open", () -> rolledOut(screen));
        key(FIRE);
    }

    /** Starts a game from the main menu and skips its intro, up to the first jump. */
    static ObjectReference play(ObjectReference title) throws Exception {
        choose(title, 0);
        ObjectReference play = screen("GameScreen");
        waitFor("intro", () -> get(play, "step") > 2);
        key(FIRE);
        waitFor("play", () -> get(play, "gameState") == 1 && get(play, "fadeHeight") < 0);
        return play;
    }

    static ObjectReference toPlay() throws Exception {
        ObjectReference title = toTitle();
        toMenu(title);
        return play(title);
    }

    /**
     * Stops the clouds and puts the next one above the player, or far beside him, then jumps once
     * the player stands still.
     */
    static void jump(ObjectReference play, boolean land) throws Exception {
        waitFor("standing", () -> get(play, "scrollSpeed") == 0 && get(play, "step") < 3 && get(play, "fadeHeight") < 0
                && !is(play, "animating") && get(play, "frameCount") > 3);
        ArrayReference speeds = (ArrayReference) value(play, "cloudSpeed");
        for (int i = 0; i < 6; i++) {
            speeds.setValue(i, vm.mirrorOf((short) 0));
        }
        int active = get(play, "activeCloud");
        int x = get(cloud(play, active), "x");
        set(cloud(play, (active + 1) % 6), "x", land ? x : x < 120 ? x + 100 : x - 100);
        key(FIRE);
    }

    static ObjectReference cloud(ObjectReference play, int i) {
        Value variant = ((ArrayReference) value(play, "cloudVariant")).getValue(i);
        ArrayReference row = (ArrayReference) ((ArrayReference) value(play, "cloudSprites")).getValue(i);
        return (ObjectReference) row.getValue(((PrimitiveValue) variant).intValue());
    }

    /** The menu takes keys once its rollers have opened to the arrows. */
    static boolean rolledOut(ObjectReference screen) {
        ObjectReference roller = (ObjectReference) ((ArrayReference) value(screen, "rollers")).getValue(0);
        ObjectReference arrow = (ObjectReference) ((ArrayReference) value(screen,
                screen.referenceType().name().endsWith("GameScreen") ? "menuArrows" : "stateSprites")).getValue(0);
        return get(roller, "x") <= get(arrow, "x") + 2;
    }

    /** Presses a key on the canvas and waits until the screen has read it and acted on it. */
    static void key(int code) throws InterruptedException {
        MainCanvas canvas = canvas();
        canvas.keyPressed(code);
        waitFor("key read", () -> canvas.lastKey == 0);
        Thread.sleep(100);
    }

    /** The colour of a pixel on the device's screen. */
    static int pixel(int x, int y) {
        J2SEDeviceDisplay display = (J2SEDeviceDisplay) DeviceFactory.getDevice().getDeviceDisplay();
        int[] rgb = new int[1];
        ((J2SEMutableImage) display.getDisplayImage()).getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }

    static MainCanvas canvas() {
        return (MainCanvas) Display.getDisplay(GameMidlet.instance).getCurrent();
    }

    /**
     * Waits for the screen of the given class that the game runs, the only one still reachable:
     * ScreenRunner drops each screen when it ends. No thread is suspended, so none can hold a lock
     * that JDI needs here.
     */
    static ObjectReference screen(String name) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            for (ReferenceType type : vm.classesByName("unnamed." + name)) {
                List<ObjectReference> live = type.instances(0);
                if (!live.isEmpty()) {
                    return live.get(0);
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError(name + " never ran");
    }

    static Value value(ObjectReference o, String field) {
        return o.getValue(o.referenceType().fieldByName(field));
    }

    static int get(ObjectReference o, String field) {
        return ((PrimitiveValue) value(o, field)).intValue();
    }

    static boolean is(ObjectReference o, String field) {
        return ((PrimitiveValue) value(o, field)).booleanValue();
    }

    static void set(ObjectReference o, String field, int n) throws Exception {
        Field f = o.referenceType().fieldByName(field);
        o.setValue(f, f.typeName().equals("short") ? vm.mirrorOf((short) n) : vm.mirrorOf(n));
    }

    /** Whether one of the players that MicroEmulator holds open has started. */
    static boolean playing() {
        try {
            java.lang.reflect.Field players = MIDletBridge.class.getDeclaredField("players");
            players.setAccessible(true);
            return ((List<?>) players.get(null)).stream().anyMatch(p -> ((Player) p).getState() == Player.STARTED);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static void waitFor(String what, BooleanSupplier ok) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!ok.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            Thread.sleep(50);
        }
    }
}
