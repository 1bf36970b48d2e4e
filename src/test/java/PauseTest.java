/*
 * Starts a fight and works through the pause menu opened by the right soft key, reading menuOpen
 * to tell whether the game is paused. The steps run in order: toggle Sound, Continue and check
 * that the clock skipped the paused time, and hide the canvas behind a Form to pause again. Then
 * NewGame leads to a fight with a newly opened character, and the run finally exits from the pause
 * menu. Each step starts where the one before left the menu cursor and the screen.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 10, with the pause menu's Sound (job 3) and ExitGame (job 7). */
public class PauseTest {

    private static boolean paused() {
        return (Boolean) Phone.get("menuOpen");
    }

    /** New Game, then the top slot of the given column. */
    private static void fightAs(int column) {
        Phone.press(Phone.SOFT_LEFT);
        for (int i = 0; i < column; i++) {
            Phone.press(Phone.RIGHT);
        }
        Phone.press(Phone.SOFT_LEFT);
        // A zero introStartTime puts the intro's start far in the past, which keeps the wait for
        // fightStarted short.
        Phone.set("introStartTime", 0L);
        Phone.await(() -> (Boolean) Phone.get("fightStarted"));
    }

    @Test
    public void pauseMenuContinuesNewGameAndExits() {
        Phone.startAtMenu();
        fightAs(0);
        Phone.press(Phone.SOFT_RIGHT);
        assertTrue(paused());
        Phone.Screen screen = Phone.paint();
        assertTrue(screen.shows("Continue\nNewGame\nSound : On\nExitGame"));

        // Sound is the third entry; it stays in the menu.
        Phone.press(Phone.DOWN, Phone.DOWN, Phone.SOFT_LEFT);
        assertTrue(Phone.paint().shows("Sound : Off"));
        assertEquals("1", PreferenceStore.loadString("sound.dat", null));

        // Continue: the paused time is not on the clock.
        long clockStart = (Long) Phone.get("roundStartTime");
        int seconds = (Integer) Phone.get("secondsLeft");
        Phone.sleep(2500);
        Phone.press(Phone.UP, Phone.UP, Phone.FIRE);
        assertFalse(paused());
        assertTrue((Long) Phone.get("roundStartTime") - clockStart >= 2500);
        Phone.sleep(100);
        assertTrue((Integer) Phone.get("secondsLeft") >= seconds - 1);

        // Hiding the MIDlet pauses too.
        Display display = Display.getDisplay(Phone.midlet);
        display.setCurrent(new Form("away"));
        // Making another Displayable current hides the canvas. The wait holds until the pause flag
        // is set and the run thread has ended.
        Phone.await(() -> paused() && !Phone.loopRunning());
        display.setCurrent(Phone.canvas);
        Phone.await(() -> Phone.canvas.isShown());

        // NewGame goes to the menu, and the next fight draws the newly chosen character.
        Phone.press(Phone.DOWN, Phone.SOFT_LEFT);
        assertEquals(1000, Phone.state());
        // Opening slot 4 in progress lets two RIGHT presses start character 5. Its colour is
        // checked at fighterX + 26, y 142 + 26.
        Phone.ints("progress")[4] = 1;
        fightAs(2);
        assertEquals(5, Phone.ints("characterId")[0]);
        screen = Phone.paint();
        assertEquals(0x8040B0, screen.rgb(Phone.ints("fighterX")[0] + 26, 142 + 26));

        // The right soft key pauses, three DOWN presses reach ExitGame, and FIRE ends the MIDlet.
        Phone.press(Phone.SOFT_RIGHT, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE);
        Phone.await(() -> MIDletBridge.getMIDletContext(Phone.midlet) == null);
    }
}
