/*
 * Opens character select, state 2000. It checks which slots show a coin, how the direction keys
 * move selectionIndex, and what the left soft key does on locked and open slots. The moves form
 * one sequence, so each expected index follows from the one before.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 8 and the Character Download demo gate. */
public class SelectTest {

    private static int index() {
        return (Integer) Phone.get("selectionIndex");
    }

    @Test
    public void gridMovesWrapsAndStartsOrGates() {
        Phone.startAtMenu();
        Phone.press(Phone.SOFT_LEFT);
        assertEquals(2000, Phone.state());
        Phone.Screen screen = Phone.paint();
        // Locked slots 1, 3, 4 and 5 carry a coin; slot 0 is open, slot 2 (locked) has none.
        assertEquals(0xE0B000, screen.rgb(42 + 40 + 5, 20 + 64 + 40 + 5));
        assertEquals(0xE0B000, screen.rgb(42 + 80 + 5, 20 + 64 + 40 + 5));
        assertFalse(screen.rgb(42 + 5, 20 + 64 + 5) == 0xE0B000);
        assertFalse(screen.rgb(42 + 40 + 5, 20 + 64 + 5) == 0xE0B000);

        int[] moves = {Phone.LEFT, Phone.DOWN, Phone.LEFT, Phone.RIGHT, Phone.UP, Phone.RIGHT,
            Phone.RIGHT, Phone.DOWN};
        // Each entry is the index after the matching press, in grid order, including wraps such as
        // RIGHT from 4 to 0.
        int[] expected = {4, 5, 3, 5, 4, 0, 2, 3};
        for (int i = 0; i < moves.length; i++) {
            Phone.press(moves[i]);
            assertEquals("move " + i, expected[i], index());
        }
        Phone.press(Phone.LEFT, Phone.LEFT);
        assertEquals(5, index());

        // A locked slot opens Character Download, which leads only back.
        Phone.press(Phone.SOFT_LEFT);
        assertEquals(5000, Phone.state());
        screen = Phone.paint();
        assertTrue(screen.shows("Character Download."));
        assertTrue(screen.shows("This is Demo Version"));
        // None of these keys leaves Character Download.
        Phone.press(Phone.SOFT_LEFT, Phone.FIRE, '1', Phone.UP);
        assertEquals(5000, Phone.state());
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(2000, Phone.state());

        // The third slot, locked, does nothing; the right soft key goes back to the menu.
        Phone.press(Phone.LEFT, Phone.UP);
        assertEquals(2, index());
        Phone.press(Phone.SOFT_LEFT);
        assertEquals(2000, Phone.state());
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(1000, Phone.state());

        // The open slot starts the fight with character 1.
        Phone.press(Phone.SOFT_LEFT, Phone.SOFT_LEFT);
        assertEquals(3000, Phone.state());
        assertEquals(1, Phone.ints("characterId")[0]);
    }
}
