/*
 * Plays a fight through the running game loop. Two left soft-key presses start it from the menu;
 * the VS, ROUND 1 and GO! texts appear in turn, and then fightStarted is awaited. One paint is
 * sampled for the backdrop, both full health bars, the energy bar and the score digits, and the
 * clock and the AI are awaited to move. A punch must then raise the score and lower the AI's
 * health bar.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 9: a fight as the game loop plays it. */
public class FightTest {

    @Test
    public void introClockBarsAndAPunchThatScores() {
        Phone.startAtMenu();
        Phone.press(Phone.SOFT_LEFT, Phone.SOFT_LEFT);
        assertTrue(Phone.paint().shows("VS"));
        Phone.await(() -> Phone.paint().shows("ROUND 1"));
        Phone.await(() -> Phone.paint().shows("GO!"));
        Phone.await(() -> (Boolean) Phone.get("fightStarted"));

        Phone.Screen screen = Phone.paint();
        assertEquals(0x7090B0, screen.rgb(2, 60));      // s1.png behind opponent 2
        assertEquals(0xEE4C21, screen.rgb(6, 8));       // full health bars
        assertEquals(0xEE4C21, screen.rgb(0x65 + 69, 8));
        assertEquals(0x85C441, screen.rgb(6, 0x13));    // full energy bar
        assertEquals(0x202020, screen.rgb(74, 201));    // score digits
        Phone.await(() -> (Integer) Phone.get("secondsLeft") < 60);
        Phone.await(() -> Phone.ints("fighterX")[1] != 120);

        // The press is repeated inside the poll every 100 ms until the moving AI happens to be in
        // reach.
        Phone.await(() -> {
            Phone.press('1');
            Phone.sleep(100);
            return (Integer) Phone.get("score") > 0 && Phone.ints("health")[1] < 200;
        });
        screen = Phone.paint();
        assertTrue(screen.rgb(0x65 + 69, 8) != 0xEE4C21);
    }
}
