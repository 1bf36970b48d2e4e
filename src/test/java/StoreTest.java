/*
 * Exercises the record stores with the loop stopped. It covers restoring settings in a new
 * MaskNokia, first-run defaults, the save and high-score layouts, where a new score lands, and the
 * name wheel. The first case replaces Phone.canvas with the new MIDlet's canvas, so every case
 * that runs after it works on that canvas. The others call loadSettings, saveProgress and
 * saveHighScores directly and read PreferenceStore to see what was written.
 */
import java.lang.reflect.Field;
import java.util.Arrays;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 13 and the record-store layouts, the high-score table and the name wheel. */
public class StoreTest {

    @BeforeClass
    public static void start() {
        Phone.startAtMenu();
        Phone.stopLoop();
    }

    @Test
    public void aNewStartRestoresProgressScoresAndSound() throws Exception {
        // These are written before MaskNokia is built, and the new canvas shows them without any
        // further load call. That gives progress 1,1,1,0,1,0, 3 coins, sound off and the table ABC
        // 1500, DEF 300, GHI 100.
        PreferenceStore.saveString("save.dat", "1011100103");
        PreferenceStore.saveString("high.dat", "101500100300100100ABCDEFGHI");
        PreferenceStore.saveString("sound.dat", "1");

        Field canvas = MaskNokia.class.getDeclaredField("canvas");
        canvas.setAccessible(true);
        // The MIDlet is only constructed here, and its canvas replaces the one Phone drives.
        Phone.canvas = (FightCanvas) canvas.get(new MaskNokia());
        // screenState is set by hand so that paint draws the menu, and later, at 1200, the
        // top-scores screen.
        Phone.set("screenState", 1000);
        assertArrayEquals(new int[] {1, 1, 1, 0, 1, 0}, Phone.ints("progress"));
        assertEquals(3, Phone.get("coins"));
        assertTrue(Phone.paint().shows("Sound:Off"));
        Phone.set("screenState", 1200);
        assertTrue(Phone.paint().shows("1 ABC 1500\n2 DEF 300\n3 GHI 100\n"));
    }

    @Test
    public void aFirstRunStoresSoundOnAndLocksAllButTheFirstCharacter() throws Exception {
        for (String store : new String[] {"save.dat", "high.dat", "sound.dat"}) {
            // With all three stores gone, loadSettings falls back to defaults and overwrites the
            // values set just before, which were chosen to differ from those defaults.
            RecordStore.deleteRecordStore(store);
        }
        Phone.set("coins", 7);
        Phone.set("soundOn", false);
        Arrays.fill(Phone.ints("progress"), 1);
        Phone.call("loadSettings");
        assertArrayEquals(new int[] {1, 0, 0, 0, 0, 0}, Phone.ints("progress"));
        assertEquals(0, Phone.get("coins"));
        assertArrayEquals(new int[3], Phone.ints("highScores"));
        assertArrayEquals(new String[] {"AAA", "AAA", "AAA"}, (String[]) Phone.get("highScoreNames"));
        assertTrue((Boolean) Phone.get("soundOn"));
        // The default sound setting is also written back, as "0".
        assertEquals("0", PreferenceStore.loadString("sound.dat", null));
    }

    @Test
    public void progressAndScoresAreWrittenInTheirLayoutsAndReadBack() {
        int[] progress = Phone.ints("progress");
        int[] opened = {1, 1, 1, 0, 1, 0};
        System.arraycopy(opened, 0, progress, 0, 6);
        Phone.set("unlockedStage", 1);
        Phone.set("coins", 12);
        Phone.call("saveProgress");
        assertEquals("10111101012", PreferenceStore.loadString("save.dat", null));

        table(new int[] {500, 300, 100}, "AAA", "BBB", "CCC");
        Phone.set("score", 400);
        Phone.set("nameChars", "DDD".toCharArray());
        Phone.call("saveHighScores");
        // Score 400 lands between 500 and 300, so CCC's 100 drops off. Each score takes six
        // characters, a 1 and five digits.
        assertEquals("100500100400100300AAADDDBBB", PreferenceStore.loadString("high.dat", null));

        // progress[0] stays at 1, and the rest, the coins and the table are cleared, so only
        // loadSettings can bring them back.
        Arrays.fill(progress, 1, 6, 0);
        Phone.set("coins", 0);
        table(new int[3], "", "", "");
        Phone.call("loadSettings");
        assertArrayEquals(opened, progress);
        assertEquals(12, Phone.get("coins"));
        assertArrayEquals(new int[] {500, 400, 300}, Phone.ints("highScores"));
        assertArrayEquals(new String[] {"AAA", "DDD", "BBB"}, (String[]) Phone.get("highScoreNames"));
    }

    private static void table(int[] scores, String... names) {
        Phone.set("highScores", scores);
        Phone.set("highScoreNames", names);
    }

    @Test
    public void aNewScoreTakesItsPlaceAndPushesTheRestDown() {
        int[][] expected = {
            {600, 500, 300}, {500, 400, 300}, {500, 300, 300}, {500, 300, 200}, {500, 300, 100}};
        String[][] names = {
            {"NEW", "AAA", "BBB"}, {"AAA", "NEW", "BBB"}, {"AAA", "NEW", "BBB"},
            {"AAA", "BBB", "NEW"}, {"AAA", "BBB", "CCC"}};
        // A tie goes above the equal score: 300 lands second, ahead of BBB's 300. 50 is below all
        // three, so the table stays as it was.
        int[] scores = {600, 400, 300, 200, 50};
        Phone.set("nameChars", "NEW".toCharArray());
        for (int i = 0; i < scores.length; i++) {
            // The table is reset before each score, so every case starts from 500, 300, 100.
            table(new int[] {500, 300, 100}, "AAA", "BBB", "CCC");
            Phone.set("score", scores[i]);
            Phone.call("saveHighScores");
            assertArrayEquals("score " + scores[i], expected[i], Phone.ints("highScores"));
            assertArrayEquals("score " + scores[i], names[i], (String[]) Phone.get("highScoreNames"));
        }
    }

    @Test
    public void theNameWheelWrapsBothWays() {
        Phone.set("screenState", 4000);
        Phone.set("nameCursor", 0);
        Phone.set("nameChars", "Z9A".toCharArray());
        // Z up wraps to 0, 9 up gives A and A down gives 9. The last RIGHT leaves the cursor on
        // the third letter.
        Phone.press(Phone.UP, Phone.RIGHT, Phone.UP, Phone.RIGHT, Phone.DOWN, Phone.RIGHT);
        assertEquals("0A9", new String((char[]) Phone.get("nameChars")));
        // Two LEFT presses bring the cursor back to the first letter, where 0 down wraps to Z.
        Phone.press(Phone.LEFT, Phone.LEFT, Phone.DOWN);
        assertEquals("ZA9", new String((char[]) Phone.get("nameChars")));
    }
}
