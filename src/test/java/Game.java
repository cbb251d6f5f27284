import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEMutableImage;

/**
 * Runs DHero the way a phone does: MicroEmulator's headless host creates and starts the MIDlet,
 * whose own threads then run; keys go to the real GameCanvas. Reads what the game holds (fields)
 * and what its paint drew (the emulator's display image). One game per JVM (see the pom).
 */
final class Game {
    static final int KEY_LEFT_SOFT = -22, KEY_RIGHT_SOFT = -21;
    static DHero midlet;
    static GameCanvas canvas;

    interface Condition {
        boolean holds() throws Exception;
    }

    /** The host starts the MIDlet; returns once its canvas is current. */
    static void start() throws Exception {
        if (midlet != null)
            return;
        Headless.main(new String[] {"--appclassloader", "system", "DHero"});
        until("the MIDlet starts", () -> MIDletBridge.getCurrentMIDlet() instanceof DHero
                && Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent() != null);
        midlet = (DHero) MIDletBridge.getCurrentMIDlet();
        canvas = (GameCanvas) Display.getDisplay(midlet).getCurrent();
    }

    /** Polls every 10 ms for up to 20 s. */
    static void until(String what, Condition c) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!c.holds()) {
            assertTrue("timed out waiting until " + what, System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    static void press(int key) {
        canvas.keyPressed(key);
    }

    static void release(int key) {
        canvas.keyReleased(key);
    }

    static void tap(int key) throws Exception {
        press(key);
        Thread.sleep(60);
        release(key);
    }

    /** Holds a key until the condition holds. */
    static void hold(int key, String what, Condition c) throws Exception {
        press(key);
        try {
            until(what, c);
        } finally {
            release(key);
        }
    }

    /** Fire is a key press, not a held key: presses it until the condition holds. */
    static void fire(String what, Condition c) throws Exception {
        until(what, () -> {
            tap('5');
            Thread.sleep(40);
            return c.holds();
        });
    }

    /** A field of the object, or a static one of its class (or of GameData) when o is a Class. */
    static Object get(Object o, String name) throws Exception {
        Class<?> k = o instanceof Class ? (Class<?>) o : o.getClass();
        for (; k != null; k = k.getSuperclass()) {
            try {
                Field f = k.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o instanceof Class ? null : o);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    static void set(Object o, String name, Object value) throws Exception {
        Class<?> k = o instanceof Class ? (Class<?>) o : o.getClass();
        Field f = k.getDeclaredField(name);
        f.setAccessible(true);
        f.set(o instanceof Class ? null : o, value);
    }

    /** Runs a method that takes no argument, private ones too. */
    static void call(Object o, String name) throws Exception {
        java.lang.reflect.Method m = o.getClass().getDeclaredMethod(name);
        m.setAccessible(true);
        m.invoke(o);
    }

    static int num(Object o, String name) throws Exception {
        return ((Number) get(o, name)).intValue();
    }

    static int state() throws Exception {
        return num(canvas, "state");
    }

    static int mode() throws Exception {
        return num(canvas, "mode");
    }

    static GameLevel level() throws Exception {
        return (GameLevel) get(canvas, "level");
    }

    static Player hero() throws Exception {
        return (Player) get(canvas, "player");
    }

    static int heroState() throws Exception {
        return num(Player.class, "state");
    }

    static int block() throws Exception {
        return num(GameLevel.class, "currentBlock");
    }

    /** From the start of level 1: along the bar over the pit, onto the floor beyond it. */
    static void crossTheBar() throws Exception {
        hold('6', "walking right", () -> GameData.viewX >= 30);
        until("standing", () -> heroState() == 0);
        hold('2', "hanging on the bar", () -> GameData.hanging && heroState() == 17);
        hold('6', "landing beyond the pit", () -> heroState() == 0 && !GameData.hanging && GameData.viewX > 100);
    }

    /** A GameLevel table (enemies, bullets, shots, pickups, bossState ...). */
    static int[][] table(String name) throws Exception {
        return (int[][]) get(level(), name);
    }

    /** What paint last drew, as 0xRRGGBB, in canvas coordinates. */
    static int pixel(int x, int y) {
        J2SEDeviceDisplay d = (J2SEDeviceDisplay) DeviceFactory.getDevice().getDeviceDisplay();
        BufferedImage img = (BufferedImage) ((J2SEMutableImage) d.getDisplayImage()).getImage();
        return img.getRGB(x, y) & 0xffffff;
    }

    /** From the start of the MIDlet to the main menu, keys accepted. */
    static void menu() throws Exception {
        start();
        if (state() == 3) {
            tap(KEY_RIGHT_SOFT);
            until("the pause menu", () -> (Boolean) get(canvas, "pauseMenuOpen"));
            tap('8');
            tap('8');
            tap('5');
        }
        until("the logo screen or the menu", () -> state() == 9 && mode() == 0 || state() == 2);
        if (state() == 9)
            tap('5');
        until("the main menu", () -> state() == 2 && !(Boolean) get(canvas, "busy"));
        until("the game's threads end", () -> {
            for (StackTraceElement[] t : Thread.getAllStackTraces().values())
                for (StackTraceElement e : t)
                    if (e.getClassName().equals("GameCanvas") && e.getMethodName().equals("run"))
                        return false;
            return true;
        });
    }

    /** Chooses a main menu entry and waits for the level to show. */
    static void play(int entry) throws Exception {
        menu();
        while (mode() != entry)
            tap('8');
        tap('5');
        until("the level is shown", () -> state() == 3 && !(Boolean) get(canvas, "showingLoading")
                && level().getStatus() == 0);
    }
}
