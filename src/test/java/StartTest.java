/*
 * Checks the start: the splash holds for at least a second before the menu, which then shows its
 * entries, the logo and the coin. It also builds a jar that holds only ResourceReader and a 200
 * 000-byte resource. ResourceReader is loaded from that jar through its own class loader, and
 * readResource must return every byte, since a jar stream can hand a large entry over in several
 * reads.
 */
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Random;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class StartTest {

    @Test
    public void splashHoldsThenTheMainMenuShows() {
        long started = System.currentTimeMillis();
        Phone.startAtMenu();
        assertTrue(System.currentTimeMillis() - started >= 1000);

        Phone.Screen screen = Phone.paint();
        for (String entry : new String[] {"New Game", "Sound:On", "Score Ranking", "Top Scores",
            "Help", "About", "Exit", "Select"}) {
            assertTrue(entry, screen.shows(entry));
        }
        // logo.png across the top, the coin beside New Game
        assertEquals(0x804040, screen.rgb(10, 10));
        assertEquals(0xE0B000, screen.rgb(24 + 15 + 5, 40 + 38 + 5));
    }

    /** On the phone a tune comes out of the jar, whose stream hands a big entry over in parts. */
    @Test
    public void aTuneInTheJarIsReadWhole() throws Exception {
        byte[] tune = new byte[200000];
        // Seed 1 makes the bytes the same on every run.
        new Random(1).nextBytes(tune);
        File jar = File.createTempFile("game", ".jar");
        jar.deleteOnExit();
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar));
            InputStream reader = StartTest.class.getResourceAsStream("/ResourceReader.class")) {
            out.putNextEntry(new JarEntry("ResourceReader.class"));
            byte[] buffer = new byte[4096];
            for (int n; (n = reader.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            out.putNextEntry(new JarEntry("data/st1.ott"));
            out.write(tune);
        }
        // The null parent keeps the system class path out, so ResourceReader comes from the jar
        // and reads its resource from there.
        Class<?> phoneReader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, null)
            .loadClass("ResourceReader");
        assertArrayEquals(tune, (byte[]) phoneReader.getMethod("readResource", String.class)
            .invoke(phoneReader.newInstance(), "/data/st1.ott"));
    }
}
