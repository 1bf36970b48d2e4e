import org.junit.Test;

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
}
