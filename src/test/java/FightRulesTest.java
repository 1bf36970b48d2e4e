/*
 * Checks the fight rules one call at a time on a canvas whose game loop is stopped, so nothing
 * moves unless a test calls a canvas method through Phone. Before each test a fresh level-1 fight
 * is set up for character 1, the canvas's per-fighter arrays are fetched by reference, the score
 * and combo counts are cleared and the AI's dice are fixed at 60. Because the arrays are shared,
 * writing an element here changes the canvas directly, and results are read back from the same
 * arrays after checkHit, updateFighterAction, updateAi, updateFighter or updateGame runs. Index 0
 * is the player and index 1 the AI.
 */
import java.util.Random;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The fight rules, stepped by hand with the game loop stopped. */
public class FightRulesTest {

    /**
     * These are fetched again after Phone.fight in every setup, so they refer to whatever arrays
     * the canvas holds for that round.
     */
    private int[] x, y, hp, energy, state, frame, facing, vx, vy, step, wins;
    private boolean[] pending;

    @BeforeClass
    public static void start() {
        Phone.startAtMenu();
        // The loop is stopped once for the whole class, so every later change of state comes from
        // the tests' own calls.
        Phone.stopLoop();
    }

    @Before
    public void fight() {
        Phone.fight(1);
        x = Phone.ints("fighterX");
        y = Phone.ints("fighterY");
        hp = Phone.ints("health");
        energy = Phone.ints("energy");
        state = Phone.ints("actionState");
        frame = Phone.ints("animFrame");
        facing = Phone.ints("facing");
        vx = Phone.ints("velocityX");
        vy = Phone.ints("velocityY");
        step = Phone.ints("actionStep");
        wins = Phone.ints("roundWins");
        pending = (boolean[]) Phone.get("hitPending");
        Phone.set("score", 0);
        Phone.set("comboCount", new int[2]);
        // A roll of 60 stays under the 75 that makes the AI jump back from a distant strike.
        roll(60);
    }

    /** The AI's dice always give this roll. */
    private static void roll(int value) {
        // Only the no-argument nextInt is overridden; every other Random method still gives random
        // values.
        Phone.set("random", new Random() {
            public int nextInt() {
                return value;
            }
        });
    }

    /** The player's strike, shown with this frame, is checked against the AI. */
    private void strike(int strikeFrame) {
        // frame[0] is the frame the strike is judged on, and pending[0] marks the player's strike
        // as live. hitEffectActive is cleared before each check.
        frame[0] = strikeFrame;
        pending[0] = true;
        Phone.set("hitEffectActive", false);
        Phone.call("checkHit", 0);
    }

    private int score() {
        return (Integer) Phone.get("score");
    }

    /** One step of fighter n's action, whatever its delay. */
    private void act(int n) {
        ((long[]) Phone.get("lastActionTime"))[n] = 0;
        // A zero last action time lies far enough back that updateFighterAction takes its step now
        // instead of waiting out the delay.
        Phone.call("updateFighterAction", n);
    }

    @Test
    public void punchesAndKicksHitInReachAndBlocksTakeNothing() {
        // At 40 and 70 the AI stands 30 pixels in front of the player. The punch takes 200 to 198,
        // adds 10 to the score, sets state 9 and pushes the AI 3 pixels away, from 70 to 73.
        x[0] = 40;
        x[1] = 70;
        strike(6);
        assertEquals(198, hp[1]);
        assertEquals(10, score());
        assertEquals(9, state[1]);
        assertEquals(73, x[1]);

        // In state 11 the kick costs no health and no score, but it still pushes the AI 3 more
        // pixels, from 73 to 76.
        state[1] = 11;
        strike(7);
        assertEquals(198, hp[1]);
        assertEquals(76, x[1]);
        assertEquals(10, score());

        state[1] = 0;
        // At x 100 the AI is 60 pixels off and out of reach, so health stays at 198 and the strike
        // remains pending instead of being used up.
        x[1] = 100;
        strike(7);
        assertEquals(198, hp[1]);
        assertTrue(pending[0]);

        // Facing left, the reach is to the left.
        facing[0] = 0;
        x[0] = 100;
        x[1] = 70;
        // The push follows the player's facing, so the AI moves from 70 to 67, and this hit takes
        // 198 to 196.
        strike(6);
        assertEquals(196, hp[1]);
        assertEquals(67, x[1]);
    }

    @Test
    public void theThirdHitInARowOrAHitInTheAirKnocksDown() {
        x[0] = 40;
        // Each pass puts the AI back at 70 and standing, so the three strikes chain. They deal 2,
        // 2 and then 22 on the third, 200 to 174, and the score reaches 60.
        for (int i = 0; i < 3; i++) {
            x[1] = 70;
            state[1] = 0;
            strike(6);
        }
        assertEquals(200 - 2 - 2 - 22, hp[1]);
        assertEquals(12, state[1]);
        assertEquals(-9, vy[1]);
        assertEquals(3, vx[1]);
        assertEquals(60, score());

        // A knocked-down fighter takes no hit.
        strike(6);
        assertEquals(174, hp[1]);

        Phone.set("comboCount", new int[2]);
        state[1] = 0;
        // With the combo cleared, only y 130, the AI in the air, makes this single kick a
        // knockdown: it deals 22, taking 174 to 152.
        y[1] = 130;
        strike(7);
        assertEquals(152, hp[1]);
        assertEquals(12, state[1]);

        // The combo lapses 500 ms after the last hit.
        ((int[]) Phone.get("comboCount"))[0] = 2;
        // A last hit 600 ms ago is past the 500 ms window, so one updateGame resets the player's
        // combo of 2. hitEffectActive is cleared so the hit-effect pause seen in the clock case
        // does not apply.
        Phone.set("lastHitTime", System.currentTimeMillis() - 600);
        Phone.set("hitEffectActive", false);
        Phone.call("updateGame");
        assertEquals(0, ((int[]) Phone.get("comboCount"))[0]);
    }

    @Test
    public void specialMovesFollowTwoThenAMiddleKeyThenForward() {
        // Facing right, '9' and RIGHT both count as forward, and the middle keys '6', '4' and '5'
        // pick moves 5, 6 and 7.
        int[][] keys = {{'2', '6', '9'}, {'2', '4', Phone.RIGHT}, {'2', '5', '9'}};
        for (int move = 0; move < 3; move++) {
            state[0] = 0;
            Phone.press(keys[move]);
            assertEquals(5 + move, state[0]);
        }

        // Facing left, forward is '7', so 2-6-7 still gives move 5.
        facing[0] = 0;
        state[0] = 0;
        Phone.press('2', '6', '7');
        assertEquals(5, state[0]);

        // Forward the wrong way, or a wrong second key, drops the sequence and the key acts alone.
        state[0] = 0;
        Phone.press('2', '6', '9');
        // Here the lone '9' starts a walk: state 1 at vx 4.
        assertEquals(1, state[0]);
        assertEquals(4, vx[0]);
        state[0] = 0;
        Phone.press('2', '3');
        // '3' is not a middle key, and on its own it gives state 4.
        assertEquals(4, state[0]);
    }

    @Test
    public void specialMovesCostEnergyAndDealTheirTableDamage() {
        // Two steps of move 5 from step 0 reach frame 9, by which point energy reads 85.
        state[0] = 5;
        step[0] = 0;
        act(0);
        assertEquals(8, frame[0]);
        act(0);
        assertEquals(85, energy[0]);
        assertEquals(9, frame[0]);

        // Too little energy: the move ends and the fighter stands.
        state[0] = 7;
        step[0] = 1;
        energy[0] = 30;
        act(0);
        assertEquals(30, energy[0]);
        act(0);
        assertEquals(0, state[0]);

        // Move 6 at frame 11 from 30 pixels off deals 30, taking 200 to 170, and raises the score
        // from 0 to 60.
        x[0] = 40;
        x[1] = 70;
        state[0] = 6;
        strike(11);
        assertEquals(170, hp[1]);
        assertEquals(60, score());
        // Against state 11 the same move deals half, 170 to 155, and adds 10 instead of 60.
        state[0] = 6;
        state[1] = 11;
        strike(11);
        assertEquals(155, hp[1]);
        assertEquals(70, score());

        // Character 3's second move is the freeze, which reaches 24 pixels further.
        Phone.ints("characterId")[0] = 3;
        state[0] = 6;
        state[1] = 0;
        x[1] = 100;
        // At 60 pixels, where a plain strike missed, the freeze still lands: 155 to 125.
        strike(11);
        assertEquals(125, hp[1]);
    }

    @Test
    public void theClockSkipsHitAndChargePausesAndTimeOutFavoursTheAi() {
        long now = System.currentTimeMillis();
        Phone.set("roundStartTime", now - 12500);
        // updateFighter works out secondsLeft from roundStartTime: with 12.5 s gone, 48 seconds
        // are left.
        Phone.call("updateFighter", 0);
        assertEquals(48, Phone.get("secondsLeft"));
        assertEquals(5, Phone.get("timerTens"));
        assertEquals(9, Phone.get("timerOnes"));

        // While the hit effect or the charge runs, updateGame moves roundStartTime forward.
        // Together the two calls shift it from now - 12500 to now - 11900, 600 ms in all, so those
        // pauses do not count against the clock.
        Phone.set("hitEffectActive", true);
        Phone.set("lastHitTime", now - 400);
        Phone.call("updateGame");
        Phone.set("chargeActive", true);
        Phone.set("chargeStartTime", now - 400);
        Phone.call("updateGame");
        assertEquals(now - 11900, Phone.get("roundStartTime"));

        // 60.2 s elapsed ends the round. With health tied at 120, the win goes to index 1, the AI.
        Phone.set("roundStartTime", System.currentTimeMillis() - 60200);
        hp[0] = 120;
        hp[1] = 120;
        Phone.call("updateFighter", 0);
        assertTrue((Boolean) Phone.get("roundOver"));
        assertEquals(0, wins[0]);
        assertEquals(1, wins[1]);
    }

    @Test
    public void roundsAreBestOfThreeAndLevelsBringTheNextOpponent() {
        // The round's result has shown for 3.5 s and the player holds one win, so updateFighter
        // starts round 2.
        Phone.set("roundOver", true);
        Phone.set("resultTime", System.currentTimeMillis() - 3500);
        wins[0] = 1;
        Phone.call("updateFighter", 0);
        assertFalse((Boolean) Phone.get("roundOver"));
        assertEquals(2, Phone.get("roundDisplay"));

        Phone.set("roundOver", true);
        // With the countdown start at 0 and the AI on its second win, the run ends in state 4000,
        // the name entry that RunEndTest checks.
        Phone.set("countdownStart", 0L);
        wins[1] = 2;
        Phone.call("updateFighter", 0);
        assertEquals(4000, Phone.state());

        // The player's second win in state 3000 advances the level. The change happens inside
        // updateGame, so it is called until level leaves 1. After that the wins are reset and the
        // next opponent is character 3.
        Phone.set("roundOver", true);
        Phone.set("screenState", 3000);
        wins[0] = 2;
        wins[1] = 1;
        Phone.call("updateFighter", 0);
        while ((Integer) Phone.get("level") == 1) {
            Phone.call("updateGame");
        }
        assertEquals(0, Phone.ints("roundWins")[0]);
        assertEquals(3, Phone.ints("characterId")[1]);

        // Character 3 meets 1, 2, 4, 5 and 6, before the backdrops s1, s1, s2, s3 and s3.
        int[] opponents = {1, 2, 4, 5, 6};
        int[] backdrops = {0x7090B0, 0x7090B0, 0x90A070, 0xB08070, 0xB08070};
        Phone.ints("characterId")[0] = 3;
        for (int level = 1; level <= 5; level++) {
            Phone.call("startRound", level);
            assertEquals(opponents[level - 1], Phone.ints("characterId")[1]);
            // Each startRound sets that level's opponent and loads a backdrop. The backdrop's
            // top-left pixel, with alpha masked off, shows which image was used.
            int[] pixel = new int[1];
            ((Image) Phone.get("backgroundImage")).getRGB(pixel, 0, 1, 0, 0, 1, 1);
            assertEquals(backdrops[level - 1], pixel[0] & 0xFFFFFF);
        }
    }

    @Test
    public void theAiStopsDeadAndJumpsWithItsOwnFrame() {
        // The AI stands 20 pixels from the player, walking left at 4, with aiAction 1. It halts at
        // state 0 with vx 0.
        x[0] = 40;
        x[1] = 60;
        state[1] = 1;
        vx[1] = -4;
        Phone.set("aiAction", 1);
        Phone.call("updateAi");
        assertEquals(0, state[1]);
        assertEquals(0, vx[1]);

        // Against a player's strike from afar, a roll of 75 or more jumps back.
        roll(80);
        // At x 120 the AI is 80 pixels off while the player is in state 3 at frame 5. The roll of
        // 80 makes it jump with vy -13; its own frame is set to 4 and the player's frame stays at
        // 5.
        x[1] = 120;
        state[0] = 3;
        frame[0] = 5;
        Phone.call("updateAi");
        assertEquals(2, state[1]);
        assertEquals(-13, vy[1]);
        assertEquals(4, frame[1]);
        assertEquals(5, frame[0]);
    }

    @Test
    public void directionKeysBlockAndABlockEndsInAWalkThatStops() {
        // '7' pressed during state 9 turns into a block, state 11.
        state[0] = 9;
        Phone.press('7');
        assertEquals(11, state[0]);

        // Walking away from a live strike within 60 pixels blocks it.
        state[0] = 1;
        // The player walks left at 4, away from an AI 50 pixels off whose strike is pending.
        // keyHeld marks the direction key as still down.
        x[0] = 40;
        x[1] = 90;
        vx[0] = -4;
        pending[1] = true;
        Phone.set("keyHeld", true);
        Phone.call("updateGame");
        assertEquals(11, state[0]);

        // With the strike gone and the block at step 3, the next update goes back to the held
        // walk, state 1 at -4. Releasing '7' then stops it.
        pending[1] = false;
        step[0] = 3;
        Phone.call("updateGame");
        assertEquals(1, state[0]);
        assertEquals(-4, vx[0]);
        Phone.canvas.keyReleased('7');
        assertEquals(0, state[0]);
        assertEquals(0, vx[0]);
    }
}
