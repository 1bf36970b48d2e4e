/*
 * Opens the main menu, presses DOWN six times to reach its last entry, Exit, and fires it. It then
 * waits until the emulator holds no context for the MIDlet and reports another current MIDlet.
 */
import org.junit.Test;
import org.microemu.MIDletBridge;

/** Job 7: Exit on the main menu ends the MIDlet. */
public class ExitTest {

    @Test
    public void exitEndsTheMidlet() {
        Phone.startAtMenu();
        for (int i = 0; i < 6; i++) {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.FIRE);
        Phone.await(() -> MIDletBridge.getMIDletContext(Phone.midlet) == null
            && MIDletBridge.getCurrentMIDlet() != Phone.midlet);
    }
}
