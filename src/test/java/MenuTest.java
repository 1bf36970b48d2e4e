/*
 * Drives the main menu and every screen it opens, all from one MIDlet started for the whole class.
 * Before each test the right soft key returns to the menu, state 1000, and six UP presses put the
 * selection back on New Game. Each test therefore counts its DOWN presses from the top; the down
 * helper only repeats DOWN.
 */
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Jobs 2 to 6: the main menu and its sub-screens. */
public class MenuTest {

    @BeforeClass
    public static void start() {
        Phone.startAtMenu();
    }

    @Before
    public void backAtMenu() {
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(1000, Phone.state());
        // Six presses cover the distance from the last entry, index 6, so any selection ends on
        // the first.
        for (int i = 0; i < 6; i++) {
            Phone.press(Phone.UP);
        }
    }

    private static void down(int entries) {
        for (int i = 0; i < entries; i++) {
            Phone.press(Phone.DOWN);
        }
    }

    @Test
    public void upDownMoveTheCoinAndFireOrLeftSoftKeyPicks() {
        down(3);
        Phone.Screen screen = Phone.paint();
        // The coin moves 12 pixels lower per entry below y 78. At Top Scores, three below New
        // Game, it sits at 78 + 36 + 5, and New Game's spot is white again.
        assertEquals(0xE0B000, screen.rgb(24 + 15 + 5, 40 + 38 + 3 * 12 + 5));
        assertEquals(0xFFFFFF, screen.rgb(24 + 15 + 5, 40 + 38 + 5));
        Phone.press(Phone.FIRE);
        assertEquals(1200, Phone.state());
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(1000, Phone.state());

        // Nine DOWN presses stop at 6, the last entry, instead of wrapping. Two UP presses then
        // reach Help, state 1300.
        down(9);
        assertEquals(6, Phone.get("selectionIndex"));
        Phone.press(Phone.UP, Phone.UP);
        Phone.press(Phone.SOFT_LEFT);
        assertEquals(1300, Phone.state());
    }

    @Test
    public void soundTogglesAndIsStored() {
        down(1);
        Phone.press(Phone.FIRE);
        assertTrue(Phone.paint().shows("Sound:Off"));
        // The stored sound flag is "1" when sound is off and "0" when it is on.
        assertEquals("1", PreferenceStore.loadString("sound.dat", null));
        Phone.press(Phone.FIRE);
        assertTrue(Phone.paint().shows("Sound:On"));
        assertEquals("0", PreferenceStore.loadString("sound.dat", null));
    }

    @Test
    public void topScoresShowTheDefaultTable() {
        down(3);
        Phone.press(Phone.FIRE);
        Phone.Screen screen = Phone.paint();
        assertTrue(screen.shows("1 AAA 0\n2 AAA 0\n3 AAA 0\n"));
    }

    @Test
    public void helpCyclesFourPagesAndAboutShows() {
        down(4);
        Phone.press(Phone.FIRE);
        // Five pages are read so that the fifth can be matched against the first, which shows that
        // Next cycles through four different pages.
        String[] pages = new String[5];
        for (int i = 0; i < 5; i++) {
            Phone.Screen screen = Phone.paint();
            assertTrue(screen.shows("Help\n") && screen.shows("Next") && screen.shows("Back"));
            pages[i] = screen.text.toString();
            Phone.press(Phone.SOFT_LEFT);
        }
        for (int i = 0; i < 4; i++) {
            for (int j = i + 1; j < 4; j++) {
                assertFalse(pages[i].equals(pages[j]));
            }
        }
        assertEquals(pages[0], pages[4]);

        Phone.press(Phone.SOFT_RIGHT);
        // Back at the menu the selection is still on Help, so one DOWN reaches About.
        down(1);
        Phone.press(Phone.FIRE);
        assertEquals(1400, Phone.state());
        assertTrue(Phone.paint().shows("About"));
    }

    @Test
    public void scoreRankingIsTheDemoGate() {
        down(2);
        Phone.press(Phone.FIRE);
        assertTrue(Phone.paint().shows("This is Demo Version"));
        // None of these keys leaves the demo gate, state 1180; only the right soft key does.
        Phone.press(Phone.SOFT_LEFT, Phone.FIRE, '5', Phone.UP);
        assertEquals(1180, Phone.state());
        assertTrue(Phone.paint().shows("This is Demo Version"));
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(1000, Phone.state());
    }
}
