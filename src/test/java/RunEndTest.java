/*
 * Plays fights to the end of a run with the game loop running, ending each round by moving the
 * clock's start 60.2 s back. Before each test it waits for the main menu, starts a fight with the
 * first character and skips the intro. Each test must therefore leave the game heading back to the
 * menu. The checks cover level, unlock and coin changes with the stored save, then name entry and
 * the high-score table.
 */
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Jobs 11 and 12: the end of a run, name entry and the saved tables. */
public class RunEndTest {

    @BeforeClass
    public static void start() {
        Phone.startAtMenu();
    }

    @Before
    public void fightFromTheMenu() {
        Phone.await(() -> Phone.state() == 1000);
        Phone.press(Phone.SOFT_LEFT, Phone.SOFT_LEFT);
        Phone.set("introStartTime", 0L);
        Phone.await(() -> (Boolean) Phone.get("fightStarted"));
    }

    /** Ends the round on the clock with these health points. */
    private static void timeOut(int playerHealth, int aiHealth) {
        Phone.ints("health")[0] = playerHealth;
        Phone.ints("health")[1] = aiHealth;
        Phone.set("roundStartTime", System.currentTimeMillis() - 60200);
    }

    @Test
    public void beatingTheFifthOpponentOpensTheThirdSlotAndSaves() {
        // At level 5 with one win already, the time-out at 150 against 100 gives the player the
        // second win. That moves the level to 6, opens slot 2 and adds a coin.
        Phone.set("level", 5);
        Phone.ints("roundWins")[0] = 1;
        timeOut(150, 100);
        Phone.await(() -> Phone.state() == 4000);
        assertEquals(6, Phone.get("level"));
        assertEquals(1, Phone.ints("progress")[2]);
        assertEquals(1, Phone.get("coins"));
        assertEquals("1011010001", PreferenceStore.loadString("save.dat", null));
        assertTrue(Phone.paint().shows("Name AAA"));

        // The right soft key and FIRE leave name entry for the menu. The next presses pick the
        // newly opened slot, and the last three pause the fight and choose NewGame so the next
        // setup finds the menu.
        Phone.press(Phone.SOFT_RIGHT, Phone.FIRE);
        Phone.await(() -> Phone.state() == 1000);
        Phone.press(Phone.SOFT_LEFT, Phone.RIGHT, Phone.SOFT_LEFT);
        assertEquals(3000, Phone.state());
        assertEquals(3, Phone.ints("characterId")[0]);
        Phone.press(Phone.SOFT_RIGHT, Phone.DOWN, Phone.SOFT_LEFT);
    }

    @Test
    public void twoLostRoundsLeadToNameEntryAndTopScores() {
        Phone.ints("roundWins")[1] = 1;
        Phone.set("score", 1234);
        timeOut(100, 100);
        Phone.await(() -> Phone.state() == 4000);

        // The cursor stops at both ends. Two RIGHT presses from the middle leave it on the last
        // letter, and three LEFT presses end on the first. So A goes up twice to C, A down once to
        // 9 and A up once to B.
        Phone.press(Phone.UP, Phone.RIGHT, Phone.DOWN, Phone.RIGHT, Phone.RIGHT, Phone.UP,
            Phone.LEFT, Phone.LEFT, Phone.LEFT, Phone.UP);
        Phone.Screen screen = Phone.paint();
        assertTrue(screen.shows("Name C9B"));
        assertTrue(screen.shows("Score 1234"));

        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(4200, Phone.state());
        assertTrue(Phone.paint().shows("1 C9B 1234\n2 AAA 0\n3 AAA 0\n"));
        // Each score is stored as a 1 followed by five digits, the three in rank order, followed
        // by the three names.
        assertEquals("101234100000100000C9BAAAAAA", PreferenceStore.loadString("high.dat", null));
        Phone.press('0');
        Phone.await(() -> Phone.state() == 1000);
    }
}
