import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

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

    static FightCanvas start() {
        Headless.main(new String[] {"--appclassloader", "system", "MaskNokia"});
        await(() -> (midlet = MIDletBridge.getCurrentMIDlet()) != null
            && Display.getDisplay(midlet).getCurrent() instanceof FightCanvas);
        canvas = (FightCanvas) Display.getDisplay(midlet).getCurrent();
        return canvas;
    }

    /** Polls the condition for up to 60 seconds. */
    static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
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
            throw new RuntimeException(e);
        }
    }

    static void press(int... keys) {
        for (int key : keys) {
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
                if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                    m.setAccessible(true);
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
        Field f = FightCanvas.class.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /** One paint of the canvas: the strings it drew and the pixels. */
    static class Screen extends J2SEDisplayGraphics {
        final StringBuilder text = new StringBuilder();
        final BufferedImage pixels;

        private Screen(J2SEMutableImage image) {
            super(clipped(image), image);
            pixels = (BufferedImage) image.getImage();
        }

        public void drawString(String s, int x, int y, int anchor) {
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
            return pixels.getRGB(x, y) & 0xFFFFFF;
        }
    }

    static Screen paint() {
        Screen screen = new Screen((J2SEMutableImage) Image.createImage(176, 208));
        call("paint", screen);
        return screen;
    }
}
