/*
 * Boots the game once in MicroEmulator's headless runner and gives the tests a handle on its
 * FightCanvas. Key presses go straight to keyPressed, and fields and methods, private ones too,
 * are read, written and called by reflection. paint renders into an off-screen 176 by 208 image
 * while recording every string drawn. start must run first, since it fills midlet, canvas and the
 * direction key codes. await is the only waiting tool, and reflection errors come back as
 * RuntimeException.
 */
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.j2se.J2SEDisplayGraphics;
import org.microemu.device.j2se.J2SEMutableImage;

import static org.junit.Assert.fail;

/**
 * Starts the real MaskNokia through MicroEmulator's headless runner (once per test JVM) and drives
 * its FightCanvas: keys, paint, and the canvas's own fields.
 */
class Phone {

    static MIDlet midlet;
    static FightCanvas canvas;
    /**
     * These are the codes the canvas reports for the game actions, so a press matches the emulated
     * device's own key mapping.
     */
    static int UP, DOWN, LEFT, RIGHT, FIRE;
    /**
     * The soft keys have no game action, so their codes are fixed values passed on as they are.
     */
    static final int SOFT_LEFT = -6, SOFT_RIGHT = -7;

    static FightCanvas start() {
        // The system class loader is used so that the MIDlet's classes are the ones the tests
        // name; that is what lets the current Displayable be cast to FightCanvas.
        Headless.main(new String[] {"--appclassloader", "system", "MaskNokia"});
        // The assignment inside the condition keeps midlet set once the emulator reports it.
        await(() -> (midlet = MIDletBridge.getCurrentMIDlet()) != null
            && Display.getDisplay(midlet).getCurrent() instanceof FightCanvas);
        canvas = (FightCanvas) Display.getDisplay(midlet).getCurrent();
        UP = canvas.getKeyCode(Canvas.UP);
        DOWN = canvas.getKeyCode(Canvas.DOWN);
        LEFT = canvas.getKeyCode(Canvas.LEFT);
        RIGHT = canvas.getKeyCode(Canvas.RIGHT);
        FIRE = canvas.getKeyCode(Canvas.FIRE);
        return canvas;
    }

    /** Starts the MIDlet and waits for the main menu and its logo (176 wide, the splash's 100). */
    static void startAtMenu() {
        start();
        await(() -> state() == 1000 && get("logoImage") != null
            && ((Image) get("logoImage")).getWidth() == 176);
    }

    /** Ends the game loop, so a test alone moves the canvas on (updateGame and the like). */
    static void stopLoop() {
        set("running", false);
        await(() -> !loopRunning());
    }

    static boolean loopRunning() {
        // This is true while any thread's stack holds FightCanvas.run, which recognises the game
        // loop without a reference to its thread.
        return Thread.getAllStackTraces().values().stream().anyMatch(trace ->
            Arrays.stream(trace).anyMatch(e -> e.getClassName().equals("FightCanvas")
                && e.getMethodName().equals("run")));
    }

    /** With the loop stopped: a fight against level 1 with the intro and countdown over. */
    static void fight(int character) {
        ints("characterId")[0] = character;
        set("fighters", new SpriteSheet[2]);
        call("startRound", 1);
        set("screenState", 3000);
        set("introPhase", false);
        set("fightStarted", true);
        set("countdownStart", 0L);
        set("fadeLevel", 62);
    }

    /** Polls the condition for up to 60 seconds. */
    static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                // fail throws, so a condition that never holds ends the test after 60 s instead of
                // hanging it.
                fail("condition not met within 60 s");
            }
            sleep(20);
        }
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        }
        catch (InterruptedException e) {
            // An interrupt is rethrown unchecked so that callers need no throws clause.
            throw new RuntimeException(e);
        }
    }

    static void press(int... keys) {
        for (int key : keys) {
            // Keys go straight to keyPressed on the calling thread, and no keyReleased is sent.
            canvas.keyPressed(key);
        }
    }

    static int state() {
        return (Integer) get("screenState");
    }

    static Object get(String name) {
        try {
            return field(name).get(canvas);
        }
        catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static int[] ints(String name) {
        return (int[]) get(name);
    }

    static void set(String name, Object value) {
        try {
            field(name).set(canvas, value);
        }
        catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static Object call(String name, Object... args) {
        try {
            for (Method m : FightCanvas.class.getDeclaredMethods()) {
                // Methods are matched by name and argument count only, and the first match is
                // invoked. invoke unboxes an Integer argument for an int parameter.
                if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                    m.setAccessible(true);
                    // An exception thrown inside the canvas method arrives wrapped in
                    // InvocationTargetException and is then wrapped again in RuntimeException.
                    return m.invoke(canvas, args);
                }
            }
            throw new NoSuchMethodException(name);
        }
        catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static Field field(String name) throws NoSuchFieldException {
        // getDeclaredField sees only fields declared on FightCanvas itself, not inherited ones.
        Field f = FightCanvas.class.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /** One paint of the canvas: the strings it drew and the pixels. */
    static class Screen extends J2SEDisplayGraphics {
        final StringBuilder text = new StringBuilder();
        final BufferedImage pixels;

        private Screen(J2SEMutableImage image) {
            // The parent draws through a Graphics2D on the image, clipped to the 176 by 208
            // screen. pixels is that same BufferedImage, so rgb reads exactly what paint drew.
            super(clipped(image), image);
            pixels = (BufferedImage) image.getImage();
        }

        public void drawString(String s, int x, int y, int anchor) {
            // Each string is followed by a newline, so several consecutive lines, such as a score
            // table, can be matched as one string.
            text.append(s).append('\n');
            super.drawString(s, x, y, anchor);
        }

        private static Graphics2D clipped(J2SEMutableImage image) {
            Graphics2D g = (Graphics2D) image.getImage().getGraphics();
            g.setClip(0, 0, 176, 208);
            return g;
        }

        boolean shows(String s) {
            return text.indexOf(s) >= 0;
        }

        int rgb(int x, int y) {
            // The alpha byte is masked off so that colours compare as 0xRRGGBB.
            return pixels.getRGB(x, y) & 0xFFFFFF;
        }
    }

    static Screen paint() {
        // A fresh blank image for every call keeps one paint's pixels and text apart from the
        // next.
        Screen screen = new Screen((J2SEMutableImage) Image.createImage(176, 208));
        // paint runs on the test thread, through call, not through the display.
        call("paint", screen);
        return screen;
    }
}
