/*
 * Runs a two-fighter game on a full-screen canvas, with the player at index 0 and a computer
 * opponent at index 1 of every per-fighter array. A thread started by showNotify loops in run: it
 * calls updateGame unless the pause menu is open, then repaints and sleeps 10 ms. The integer
 * screenState selects the page (splash, menus, character select, fight 3000, name entry, download
 * pages), and some states advance inside paint itself. During a fight each pass runs the AI, the
 * updateFighter physics and clock, the updateFighterAction frame machine, automatic blocking and
 * checkHit, while keyPressed drives the player and the menus. Unlocks, coins, the sound choice and
 * the top scores persist through PreferenceStore as fixed-layout digit strings.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.FullCanvas;

import java.io.InputStream;
import java.util.Random;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Implements Runnable so the same object serves as the game loop: showNotify starts a new thread
 * on run, and hideNotify lets it end by clearing running.
 */
public class FightCanvas
    extends FullCanvas
    implements Runnable {

    /**
     * Held so the Exit entries on the main menu and the pause menu can call notifyDestroyed on it.
     */
    private MaskNokia midlet = null;

    /**
     * Counts startRound calls that begin a fight since the last resetGame; the end-of-game call
     * for level 6 returns before the increment.
     */
    int round = 0;
    /**
     * Recomputed on every physics pass as 60 minus whole seconds since roundStartTime. It is also
     * the time bonus on a knockout win: each remaining second is worth 10 points, so a win with 25
     * seconds left adds 250.
     */
    int secondsLeft = 60;
    /**
     * Holds at most five comma-separated fields from fetchScores; entries a reply does not reach
     * keep their earlier value, or null before any fetch.
     */
    private String[] remoteResults = new String[5]; //array to store the results fetched from the url
    /**
     * Used by updateAi for its percentage rolls.
     */
    private Random random; // to generate Random value

    /**
     * Keeps the run loop going; hideNotify sets it false so the loop ends after its current pass,
     * and showNotify sets it true before starting a fresh thread.
     */
    private boolean running = true;
    /**
     * While true, run skips updateGame and paint overlays Game Over; a key pressed at least 1000
     * ms after gameOverTime saves progress and returns to the menu.
     */
    private boolean gameOver = false;
    private boolean stopped = false;
    /**
     * Pause flag: run stops calling updateGame, paint draws the four-entry box on top, and
     * keyPressed routes the left soft key and FIRE to the highlighted entry.
     */
    private boolean menuOpen = false;

    /**
     * Stamped by run on the pass in which updateGame leaves gameOver true; later passes skip that
     * branch, so it marks the moment the game ended.
     */
    private long gameOverTime;
    /**
     * Index 0 to 3 of the pause entry (Continue, NewGame, Sound, ExitGame); hideNotify resets it
     * to 0, and the highlight square is drawn at y 47 + 10 × index.
     */
    private int pauseSelection; // used to mark the selected pause menu entry

    /**
     * Current stage, from 1; a won match raises it through advanceFade, and reaching 6 ends the
     * run with name entry instead of a fight.
     */
    private int level;
    /**
     * Fade-in stripe height. startRound and restartRound set it to 60; updateGame lowers it by 2
     * per pass while it is at most 60, and paint covers the screen with it while it is below 62.
     * It steps 60, 58, … 0, -2, and the -2 is turned into 62, which ends both the countdown and
     * the drawing.
     */
    private int fadeLevel; //fade in fade out a game level
    /**
     * Fade-out stage: 0 is idle, and 1 is requested by updateFighter when the player takes a
     * match. advanceFade then moves it to 2 and adds 2 per pass. While it is above 1, paint draws
     * only black stripes of this height; at 20 the next level starts and startRound puts it back
     * to 0.
     */
    private int fadeStep;

    private Font font;
    private Image logoImage; // logo shown on the splash and menu screens
    private Image backgroundImage;// the background image for the fighting page
    private Image chargeImage; // image of lightning(charging energy)
    private Image coinImage; // coin marker for character selection and menu page
    private Image charImage; // image for character selection page
    private Image attackImage; // image of shock wave shown on a hit

    /**
     * Character portraits, drawn with frame characterId (1 to 6) in fights and with i + 1 on the
     * select grid; frame 7 marks the locked slot at index 2.
     */
    private SpriteSheet portraitSheet;
    /**
     * Digit sprites for the six-digit score, drawn with frame digit + 1, so a 0 digit uses frame
     * 1.
     */
    private SpriteSheet scoreDigits;
    /**
     * Digit sprites for the round clock, indexed the same way through timerTens and timerOnes.
     */
    private SpriteSheet timerDigits;
    /**
     * Frames are chosen per character in updateAttack; a fighter facing right draws frame 9 minus
     * effectFrame.
     */
    private SpriteSheet effectSprite; // the freeze move effect
    /**
     * Index 0 is the player's sheet and is kept across levels; index 1 is reloaded for every
     * opponent in startRound.
     */
    private SpriteSheet[] fighters = new SpriteSheet[2];
    private int score;
    /**
     * Page code read by paint, updateGame and keyPressed. Codes 1181 to 1185 and 5001 to 5005 step
     * forward during paint, so each message is painted once before the next state does its work.
     */
    private int screenState; // game page state
    /**
     * On the main menu, 0 to 6 picks one of seven entries. On the select screen, 0 to 5 is a grid
     * with column index / 2 and row index % 2; for example, index 3 is column 1, row 1.
     */
    private int selectionIndex; // selected character and menu index

    // characters' properties
    // two fighters including AI character (an array)
    private int[] fighterX = new int[2],
        fighterY = new int[2], // coordinate of a fighter from top-left
        animFrame = new int[2], // the index of the char frame in a set
        facing = new int[2],
        velocityX = new int[2], // velocity of a fighter in x direction
        velocityY = new int[2], // velocity of a fighter in y direction
        actionStep = new int[2], // step number for a fighter's action (jump, kick...)
        actionState = new int[2]; // state of a fighter

    /**
     * Values 1 to 6, which are also the attackTable row plus one and the number in each sprite and
     * tune file name. The player's value is selectionIndex + 1 from the select screen.
     */
    private int[] characterId = new int[2], // id of a used fighter
        health = new int[2], // amount of health
        energy = new int[2], // amount of energy
        roundWins = new int[2]; // the number of win for each fighter in an overall match
    
    /**
     * Its meaning depends on the pattern in updateAttack: the distance covered in a dash, the
     * current vertical step in an arc or leap, or how many effect frames a freeze move has shown.
     */
    private int[] subStep = new int[2]; // per-step counter used by special moves
    /**
     * Set by freeze-pattern special moves. While it is true, updateFighter skips gravity and
     * landing, the player's movement and attack keys are ignored, and drawFight shows the effect
     * sprite.
     */
    private boolean[] freezing = new boolean[2]; // whether a fighter's freeze effect is shown
    /**
     * When set, drawFight adds a second copy of the fighter 30 px behind it.
     */
    private boolean[] afterimage = new boolean[2]; // whether a fighter is dashing
    /**
     * True only during a move's strike window. checkHit clears it once a hit connects, and while
     * the opponent's flag is up, updateGame may switch the other fighter into blocking.
     */
    private boolean[] hitPending = new boolean[2]; // whether the attack can still land
    private boolean[] hitFlags = new boolean[2]; // whether it is the hitting moment
    /**
     * Per fighter: the milliseconds updateFighterAction waits between animation steps, and when
     * the last step ran. Punch and kick start at 50 ms, special moves run at 50 or 100 ms, a hit
     * reaction holds for 500 ms, and most states fall back to 200.
     */
    private long[] actionDelay = new long[2],
        prevTime = new long[2],
        lastActionTime = new long[2]; // last time for the start of an action

    /**
     * Fields for special effects.
     */
    private int[] effectX = new int[2],
        effectY = new int[2],
        effectFrame = new int[2],
        auxCounter = new int[2],
        auxValue = new int[2],
        bounceOffset = new int[2],
        hitEffectX = new int[2],
        hitEffectY = new int[2],
        comboCount = new int[2];

    /**
     * Tracking variables.
     */
    private long roundStartTime;
    /**
     * Start of the VS screen; updateFighter leaves the intro 6000 ms later and starts the
     * countdown. Resuming from pause shifts it by the length of the pause.
     */
    private long introStartTime;
    /**
     * Start of the round countdown: drawFight shows ROUND for 1500 ms and GO until 2500 ms, then
     * marks the fight started. Fighters only move after 3000 ms. The fade-in keeps pushing this
     * value forward, so the countdown begins once the fade is done.
     */
    private long countdownStart;
    /**
     * When the round result was decided; the next round, the next level or name entry follows 3000
     * ms later.
     */
    private long resultTime;
    /**
     * Per-fighter time of the last passive energy gain, which adds one point per second up to 100.
     */
    private long[] lastTickTime = new long[2];
    /**
     * Start of the hit pause: updateGame freezes the fight for 300 ms after a hit, and combos
     * reset when 500 ms pass after it with no new hit.
     */
    private long lastHitTime;
    /**
     * Start of the 300 ms pause that updateGame holds when a special move begins; afterwards the
     * round clock is moved forward by the same 300 ms.
     */
    private long chargeStartTime;

    /**
     * Display counters.
     */
    private int timerTens;
    /**
     * The clock digits as frame indices, each digit plus one, together with timerTens. Before
     * fighting starts, updateFighter sets tens to 7 and ones to 1, which shows 60.
     */
    private int timerOnes;
    /**
     * Round number shown in the countdown text: 1 at the start of each level, raised before each
     * restartRound.
     */
    private int roundDisplay;
    /**
     * Raised when a game is completed past level 5, and stored after the six progress digits in
     * save.dat.
     */
    private int coins;
    /**
     * How many punch or kick strikes the AI still owes; updateAi sets it to 1 or 3, and it is
     * counted down at the end of each strike.
     */
    private int hitsLeft;
    /**
     * Last choice made by updateAi, as a code: 0 stop, 1 and 2 walk forward and back, 10 to 12
     * jumps, 20 and 30 a single punch and kick, 50 and 60 repeated ones, 40 to 42 special moves,
     * 70 charge. Only a change of code is applied, so the -1 set by restartRound makes the first
     * new pick take effect.
     */
    private int aiAction;

    /**
     * Boolean flags for game state. (see updateFighterAction() )
     */
    private boolean introPhase;
    /**
     * Set by drawFight once the GO text has passed, so it turns true during a paint; the AI and
     * all fight keys wait for it.
     */
    private boolean fightStarted;
    /**
     * True from the moment a knockout or time-out decides the round until restartRound or
     * startRound. It blocks the player's moves and stops the energy and clock logic in
     * updateFighter.
     */
    private boolean roundOver;
    /**
     * Result of the most recent round. It picks the win or lose text and, on the high-score page,
     * zeroes the score after a loss.
     */
    private boolean playerWon;
    /**
     * Shared by both fighters: while it is set, checkHit lands nothing and updateGame skips the
     * AI, physics and animation, which makes the 300 ms hit pause.
     */
    private boolean hitEffectActive;
    /**
     * Set when a special move begins; updateGame then pauses the fight for 300 ms before clearing
     * it.
     */
    private boolean chargeActive;
    private boolean aiCharging;
    /**
     * True while left or right is held for the player. keyReleased clears it on the release of 7,
     * 9 or the side arrows, and when a block ends, updateGame resumes walking if it is still set.
     */
    private boolean keyHeld;

    /**
     * Game progress tracking.
     */
    private int unlockedStage;
    /**
     * Index 0 is set in the constructor; index 2 is unlocked only by finishing a game or by a
     * saved stage of 1 or more.
     */
    private int[] progress = new int[6]; // unlock flag of each character
    
    private int[] highScores = new int[3]; // store the high scores 
    private String[] highScoreNames = new String[3]; // store the player names

    /**
     * Audio.
     */
    private ResourceReader soundLoader;
    /**
     * Static buffer for the tune being loaded; each time, it is handed to a new Sound and then set
     * back to null.
     */
    private static byte[] soundData = null;
    /**
     * The one player for music and jingles. Each new tune stops the old one first and replaces
     * this object; the first one is created when updateGame reaches state 900.
     */
    private Sound sound;
    /**
     * Stored in sound.dat as "0" for on and "1" for off.
     */
    public boolean soundOn; // whether the sound is on
    /**
     * Resuming moves roundStartTime and introStartTime forward by the time since this value, so
     * the pause does not use up the clock or the VS screen.
     */
    private long pauseStart; // the time when the menu is pressed to open

    private static final String[] pageNames = {"page 1", "page 2", "page 3",
        "page 4", "page 5", "page 6", "page 7"};

    /**
     * Cycles 0 to 3 with the left soft key.
     */
    private int helpPage; // 4 help pages for the game guide
    /**
     * Each character is one of A to Z or 0 to 9; all three are reset to AAA when a round result
     * finishes showing.
     */
    private char[] nameChars = new char[3]; // used to update the name array
    /**
     * Position 0 to 2 of the letter being edited, underlined at x 59 + 9 × position.
     */
    private int nameCursor; // index to a name chars array

    /**
     * Input handling for special attacks.
     */
    private int[] keyHistory = new int[5];
    /**
     * Progress through a special-move key sequence: 0 waits for 2, 1 waits for 5, 4 or 6, 2 waits
     * for the forward key, and 3 means complete.
     */
    private int comboState;
    /**
     * The last five key values, newest at index 0, with -1 for none; a digit key is stored as its
     * number.
     */
    private int[] recentKeys = new int[5];

    /**
     * The keypad digit for each control role, compared with key codes as digit + '0' because
     * number keys report their character code. Index 0 is kick (3), 1 jump (5), 2 punch (1), 3
     * left (7), 4 right (9), 5 and 6 jump left and right (4, 6), 7 combo start (2), 8 charge (8).
     */
    private static final int[] keyDigits = {3, 5, 1, 7, 9, 4, 6, 2, 8};
    /**
     * The row is characterId - 1, the column is special move 1 to 3 (actionState 5 to 7), and the
     * value is the motion pattern in updateAttack: 1 dash, 2 arcing jump, 3 leap and dive, 5
     * freeze effect with longer reach. For character 3, move 2 reads row 2, column 1, which is 5.
     */
    private static final int[][] attackTable = {
        {1, 3, 3},
        {1, 1, 2},
        {2, 5, 3},
        {2, 1, 5},
        {1, 5, 2},
        {5, 2, 3}
    };

    /**
     * Damage of special moves 1 to 3; a blocked special does half by integer division, so move 2
     * does 30, or 15 when blocked.
     */
    private static final int[] damageTable = {20, 30, 50};
    /**
     * Energy spent at the first step of special moves 1 to 3; with less energy than this, the move
     * ends at once in the wind-up frame.
     */
    private static final int[] energyCost = {15, 20, 40};

    private int[] pendingRanks = new int[5];
    private int[] scratch = new int[5];
    private int[] spare = new int[5];

    private long lastAiTime;

    /**
     * Loads the shared images and sheets, marks character slot 0 as unlocked, reads saved
     * settings, and starts on splash state 800, timed from roundStartTime.
     */
    public FightCanvas(MaskNokia midlet) { 		
        this.midlet = midlet;
        random = new Random();
        soundLoader = new ResourceReader();
        // One try covers all five images, so a failure skips the rest.
        try {
            logoImage = Image.createImage("/data/clogo.png");
            coinImage = Image.createImage("/data/coin.png");
            charImage = Image.createImage("/data/ch.png");
            chargeImage = Image.createImage("/data/charge.png");
            attackImage = Image.createImage("/data/at.png");
        } 
        catch (Exception e) {}

        portraitSheet = new SpriteSheet("/data/sep.png", 7, 1);
        scoreDigits = new SpriteSheet("/data/num1.png", 11, 1);
        timerDigits = new SpriteSheet("/data/num2.png", 10, 1);
        effectSprite = new SpriteSheet("/data/effect1.png", 8, 1);

        // loadSettings never writes index 0, so the first character always stays selectable.
        progress[0] = 1;
        loadSettings();
        // Starts at 800, so the 700 splash is not shown from here; no Sound exists until
        // updateGame reaches 900.
        screenState = 800;
        roundStartTime = System.currentTimeMillis();
    }

    /**
     * Returns to the main menu at entry 0 and drops the player's sprite sheet so a new character
     * can be loaded; per-round values are set later by startRound.
     */
    private void resetGame() {
        score = 0;
        round = 0;
        gameOver = false;
        screenState = 1000;
        selectionIndex = 0;
        fighters[0] = null;
        recentKeys[0] = -1;
        recentKeys[1] = -1;
        recentKeys[2] = -1;
        recentKeys[3] = -1;
        recentKeys[4] = -1;
    }

    /**
     * Sets up a level. Level 6 ends the game and goes to name entry. Any other level picks the
     * opponent, loads its sprite, stage background and tune, and resets both fighters for round 1
     * with the VS intro. It also starts a fresh fade-in and cancels any fade-out.
     */
    private void startRound(int level) {
        this.level = level;
        fadeLevel = 60;
        fadeStep = 0;

        // Reaching level 6 means all five opponents were beaten: it unlocks select slot 2 and the
        // stage flag, adds a coin, drops both sprite sheets, saves, and plays the coin jingle
        // before the name entry page.
        if (level == 6) {
            screenState = 4000;
            unlockedStage = 1;
            progress[2] = 1;
            coins++;
            fighters[0] = null;
            fighters[1] = null;
            saveProgress();
            soundData = soundLoader.readResource("/data/coin.ott");
            sound.stop();
            sound = new Sound(soundData, Sound.FORMAT_TONE);
            sound.setGain(128);
            soundData = null;
            if (soundOn) {
            	sound.play(100);
            }
            return;
        }

        recentKeys[0] = -1;
        recentKeys[1] = -1;
        recentKeys[2] = -1;
        recentKeys[3] = -1;
        recentKeys[4] = -1;
        bounceOffset[0] = 0;
        bounceOffset[1] = 0;
        hitEffectActive = false;
        chargeActive = false;
        introPhase = true;
        fightStarted = false;
        roundOver = false;
        keyHeld = false;
        introStartTime = System.currentTimeMillis();
        round++;
        roundDisplay = 1;
        comboState = 0;

        // FLIP_HORIZONTAL faces right, since updateAttack adds to x for it; 0 faces left. The same
        // value is passed to setManipulation on the sprite sheet.
        this.facing[0] = DirectGraphics.FLIP_HORIZONTAL;
        actionState[0] = 0;
        actionDelay[1] = actionDelay[0] = 200;
        // Match wins restart at zero for each level; the first fighter to two wins takes the
        // level.
        roundWins[1] = roundWins[0] = 0x0000;

        // The player starts at x 4 and the opponent at x 120, both on the floor line y 142 that
        // updateFighter enforces.
        this.fighterX[0] = 4;
        this.fighterY[0] = 142;
        this.velocityX[0] = 0;
        this.velocityY[0] = 0;
        this.fighterX[1] = 120;
        this.fighterY[1] = 142;
        this.velocityX[1] = 0;
        this.velocityY[1] = 0;

        facing[1] = 0x0000;
        actionState[1] = 0;
        // Health and energy top out at 200 and 100; the bars in drawFight scale these to 70 px.
        health[1] = health[0] = 200;
        energy[1] = energy[0] = 100;

        backgroundImage = null;
        fighters[1] = null;

        // Skips the player's own character, so levels 1 to 5 meet the other five in order. With
        // player 3, levels 1 and 2 give opponents 1 and 2, level 3 gives 4 (since 3 <= 3), then
        // levels 4 and 5 give 5 and 6.
        characterId[1] = (characterId[0] <= this.level)
            ? (this.level + 1)
            : this.level;

        for (int i = 0; i < 0x0002; i++) {
            this.effectFrame[i] = 0x0000;
        }

        // The player's sprite sheet is kept across levels; level 6 and resetGame clear it, so the
        // next game loads it again.
        if (fighters[0] == null) {
            fighters[0] = new SpriteSheet("/data/p" + characterId[0] +
					".png", 19, 1);
        }

        fighters[1] = new SpriteSheet("/data/p" + characterId[1] +
				".png", 19, 1);

        // Opponents share backgrounds in pairs: ids 1 and 2 give s1, 3 and 4 give s2, 5 and 6 give
        // s3. If loading fails, the image stays null as set above.
        try {
            backgroundImage = Image.createImage("/data/" +
					"s" + ((characterId[1] + 1) / 2) + ".png");
        }
        catch (Exception e) {}

        roundStartTime = System.currentTimeMillis();
        // Each opponent has its own stage tune, named by characterId.
        soundData = soundLoader.readResource("/data/st" + characterId[1] +
				".ott");
        sound.stop();
        sound = new Sound(soundData, Sound.FORMAT_TONE);
        sound.setGain(128);
        soundData = null;
        if (soundOn) {
        	sound.play(0);
        }
    }

    /**
     * Starts the next round of the same level. Positions, health, energy, freeze flags and effects
     * are reset, but roundWins, score, sprites and background stay. introPhase is not set, so the
     * VS screen is skipped, and resetting countdownStart replays ROUND and GO.
     */
    private void restartRound() {
        fadeLevel = 60;
        fadeStep = 0;
        recentKeys[0] = -1;
        recentKeys[1] = -1;
        recentKeys[2] = -1;
        recentKeys[3] = -1;
        recentKeys[4] = -1;

        fightStarted = false;
        roundOver = false;
        // -1 matches no choice, so the first pick updateAi makes in this round is always applied.
        aiAction = -1;
        comboState = 0;

        actionState[1] = actionState[0] = 0;
        actionDelay[1] = actionDelay[0] = 200;
        facing[0] = DirectGraphics.FLIP_HORIZONTAL;
        facing[1] = 0x0000;

        this.fighterX[0] = 0x0004;
        this.fighterY[0] = 0x008E;
        this.velocityX[0] = 0;
        this.velocityY[0] = 0;
        this.fighterX[1] = 0x0078;
        this.fighterY[1] = 0x008E;
        this.velocityX[1] = 0;
        this.velocityY[1] = 0;

        freezing[1] = freezing[0] = false;
        health[0] = health[1] = 200;
        energy[0] = energy[1] = 100;

        for (int i = 0; i < 0x0002; i++) {
            this.effectFrame[i] = 0x0000;
        }

        soundData = soundLoader.readResource("/data/st" + characterId[1] +
				".ott");
        sound.stop();
        sound = new Sound(soundData, Sound.FORMAT_TONE);
        sound.setGain(128);
        soundData = null;
        if (soundOn) {
        	sound.play(0);
        }

        lastAiTime = System.currentTimeMillis();
        countdownStart = System.currentTimeMillis();
    }

    /**
     * Draws the menu pages under the logo, chosen by screenState. Several states move on to the
     * next state after drawing once, so a message is painted for one frame before the slow work
     * starts.
     */
    private void drawMenu(Graphics g) {
        g.setClip(0x0000, 0x0000, 0x00B0, 0x00D0);
        g.setColor(0x00FF, 0x00FF, 0x00FF);
        g.fillRect(0x0000, 0x003C, 0x00B0, 0x0094);
        g.drawImage(logoImage, 0x0000, 0x0000, 0);
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
        g.setColor(0x0000, 0x0000, 0x0000);
        g.setFont(font);
        // On the main menu, text is placed after a translate of 24, 40, and the coin marker sits
        // at y 38 + 12 × selectionIndex, so index 3 lands at 74, beside Top Scores at 76.
        if (screenState == 1000) {
            g.translate(24, 40);
            g.drawString("New Game", 39, 41, Graphics.TOP | Graphics.LEFT);
            if (soundOn) {
                g.drawString("Sound:On", 41, 52, Graphics.TOP | Graphics.LEFT);
            }
            else {
                g.drawString("Sound:Off", 41, 52, Graphics.TOP | Graphics.LEFT);
            }
            g.drawString("Score Ranking", 31, 64, Graphics.TOP | Graphics.LEFT);
            g.drawString("Top Scores", 38, 76, Graphics.TOP | Graphics.LEFT);
            g.drawString("Help", 53, 88, Graphics.TOP | Graphics.LEFT);
            g.drawString("About", 50, 100, Graphics.TOP | Graphics.LEFT);
            g.drawString("Exit", 54, 112, Graphics.TOP | Graphics.LEFT);
            g.drawImage(coinImage, 15, 38 + (selectionIndex * 12), 0);
            g.translate(-24, -40);
            g.drawString("Select", 1, 192, Graphics.TOP | Graphics.LEFT);
        }
        else if (screenState == 1180) {
            loadSettings();
            g.drawString("This is Demo Version", 34, 82, Graphics.TOP | Graphics.LEFT);
            g.drawString("Back", 148, 192, Graphics.TOP | Graphics.LEFT);
        }
        else if (screenState == 1181) {
            // States 1181 through 1186 form a chain: a wait message is painted, 1182 reloads
            // settings, 1183 asks to continue and waits for the left soft key, 1184 paints
            // Processing, 1185 sends the request, and 1186 shows the outcome.
            g.drawString("Please Wait ...", 34, 95, Graphics.TOP | Graphics.LEFT);
            screenState = 1182;
        }
        else if (screenState == 1182) {
            loadSettings();
            screenState = 1183;
        }
        else if (screenState == 1183) {
            g.drawString("OK", 1, 192, Graphics.TOP | Graphics.LEFT);
            g.drawString("Back", 148, 192, Graphics.TOP | Graphics.LEFT);
            g.drawString("Submission Fee \u0e3f5: ", 32, 95, 0x00);
            g.drawString("Continue ?", 64, 115, 0x00);
        }

        else if (screenState == 1184) {
            g.drawString("Processing", 39, 90, 0x00);
            g.drawString("Please Wait ...", 44, 105, 0x00);
            screenState = 1185;
        }
        else if (screenState == 1185) {
            // The request is sent from inside paint, so this frame ends only when the reply has
            // been read. The query joins the best name and score with nothing between them, so ABC
            // with 1450 is sent as ABC1450.
            fetchScores("http://wap.portal.example/promotion/post200412.php?" +
					"score=" + highScoreNames[0] + highScores[0] + "&m=0&cid=CID_PLACEHOLDER");
            screenState = 1186;
        }
        else if (screenState == 1186) {
            // When the first field holds text, Complete and ViewRank are shown, and the left soft
            // key then opens the fetched list in 1190.
            if (remoteResults[0] != "") {
                g.drawString("Scores Submission", 42, 82, 0x00);
                g.drawString("!!! Complete !!!", 49, 97, 0x00);
                g.drawString("ViewRank", 1, 192, Graphics.TOP | Graphics.LEFT);
            }
            else {
                g.drawString("Failed", 88, 104, Graphics.TOP | Graphics.HCENTER);
            }
            g.drawString("OK", 155, 192, Graphics.TOP | Graphics.LEFT);
        }
        else if (screenState == 1190) {
        	// Lists the five fetched fields 12 px apart, starting at y 55.
        	g.drawString("Top Scores", 25, 80, Graphics.TOP | Graphics.LEFT);
        	font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
            g.setFont(font);
            g.drawString(""+ remoteResults[0], 48, 55, 0x00);
            g.drawString(""+ remoteResults[1], 48, 67, 0x00);
            g.drawString(""+ remoteResults[2], 48, 79, 0x00);
            g.drawString(""+ remoteResults[3], 48, 91, 0x00);
            g.drawString(""+ remoteResults[4], 48, 103, 0x00);
            g.drawString("Back", 148, 192, Graphics.TOP | Graphics.LEFT);
        }
        else if (screenState == 1200) {
            // Shows the local top three as rank, name and score, one entry per row, 15 px apart.
            g.drawString("Top Scores", 25, 80, Graphics.TOP | Graphics.LEFT);
            font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
            g.setFont(font);
            for (int i = 0; i < 3; i++) {
                g.drawString("" + (i + 1) + " " + highScoreNames[i] +
					" " + highScores[i], 59, 105 + (i * 15), 0x00);
            }
            g.drawString("Back", 148, 192, Graphics.TOP | Graphics.LEFT);
        }
        else if (screenState == 1300) {
            // Four pages of help text are chosen by helpPage; the left soft key steps to the next
            // page and wraps after page 3.
            g.translate(24, 40);
            g.drawString("Help", 1, 40, Graphics.TOP | Graphics.LEFT);
            if (helpPage == 0) {
                g.drawString("\u0e40\u0e01\u0e21\u0e2a\u0e4c\u0e41\u0e19\u0e27\u0e15\u0e48\u0e2d\u0e2a\u0e39\u0e49 \u0e21\u0e35\u0e15\u0e31\u0e27\u0e25\u0e30\u0e04\u0e23", 2, 50,
						Graphics.TOP | Graphics.LEFT);
                g.drawString("\u0e17\u0e31\u0e49\u0e07\u0e2b\u0e21\u0e14 6 \u0e15\u0e31\u0e27 \u0e40\u0e23\u0e34\u0e48\u0e21\u0e15\u0e49\u0e19\u0e04\u0e38\u0e13", 2, 65,
						Graphics.TOP | Graphics.LEFT);
                g.drawString("\u0e2a\u0e27\u0e21\u0e1a\u0e17\u0e1a\u0e32\u0e17\u0e40\u0e1b\u0e47\u0e19 V1", 2, 80,
						Graphics.TOP | Graphics.LEFT);
                g.drawString("\u0e15\u0e48\u0e2d\u0e2a\u0e39\u0e49\u0e01\u0e31\u0e1a\u0e15\u0e31\u0e27\u0e25\u0e30\u0e04\u0e23\u0e17\u0e35\u0e48\u0e40\u0e2b\u0e25\u0e37\u0e2d\u0e17\u0e31\u0e49\u0e07", 2, 95,
						Graphics.TOP | Graphics.LEFT);
            }
            else if (helpPage == 1) {
                g.drawString("\u0e2b\u0e21\u0e14 5 \u0e15\u0e31\u0e27 \u0e40\u0e1e\u0e37\u0e48\u0e2d\u0e40\u0e2b\u0e23\u0e35\u0e22\u0e0d\u0e17\u0e2d\u0e07",
						2, 50, Graphics.TOP | Graphics.LEFT);
                g.drawString("1 \u0e40\u0e2b\u0e23\u0e35\u0e22\u0e0d \u0e40\u0e1e\u0e37\u0e48\u0e2d\u0e43\u0e0a\u0e49\u0e41\u0e25\u0e01\u0e15\u0e31\u0e27\u0e25\u0e30\u0e04\u0e23",
						2, 65, Graphics.TOP | Graphics.LEFT);
                g.drawString("\u0e15\u0e31\u0e27\u0e17\u0e35\u0e48 2 \u0e2a\u0e48\u0e27\u0e19\u0e15\u0e31\u0e27\u0e25\u0e30\u0e04\u0e23\u0e15\u0e31\u0e27\u0e17\u0e35\u0e48",
						2, 80, Graphics.TOP | Graphics.LEFT);
                g.drawString("\u0e40\u0e2b\u0e25\u0e37\u0e2d\u0e04\u0e38\u0e13\u0e2a\u0e32\u0e21\u0e32\u0e23\u0e16\u0e14\u0e32\u0e27\u0e42\u0e2b\u0e25\u0e14\u0e44\u0e14\u0e49",
						2, 95, Graphics.TOP | Graphics.LEFT);
            }

            else if (helpPage == 2) {
                g.drawString("\u0e42\u0e14\u0e22\u0e14\u0e39\u0e08\u0e32\u0e01\u0e04\u0e39\u0e48\u0e21\u0e37\u0e2d\u0e17\u0e35\u0e48\u0e41\u0e19\u0e1a\u0e21\u0e32\u0e01\u0e31\u0e1a\u0e01\u0e25\u0e48\u0e2d\u0e07",
						2, 50, Graphics.TOP | Graphics.LEFT);
                g.drawString("\u0e1b\u0e38\u0e48\u0e21 4,5,6:\u0e01\u0e23\u0e30\u0e42\u0e14\u0e14 \u0e1b\u0e38\u0e48\u0e21 3:\u0e40\u0e15\u0e30",
						2, 65, Graphics.TOP | Graphics.LEFT);
                g.drawString("\u0e1b\u0e38\u0e48\u0e21 1:\u0e15\u0e48\u0e2d\u0e22 \u0e1b\u0e38\u0e48\u0e21 7,9:\u0e40\u0e14\u0e34\u0e19",
						2, 80, Graphics.TOP | Graphics.LEFT);
                g.drawString("\u0e1b\u0e38\u0e48\u0e21 2:\u0e1e\u0e34\u0e40\u0e28\u0e29 \u0e1b\u0e38\u0e48\u0e21 8:\u0e0a\u0e32\u0e23\u0e4c\u0e15",
						2, 95, Graphics.TOP | Graphics.LEFT);
            }

            else if (helpPage == 3) {
                g.drawString("\u0e17\u0e48\u0e32\u0e44\u0e21\u0e49\u0e15\u0e32\u0e22\u0e02\u0e2d\u0e07\u0e15\u0e31\u0e27\u0e25\u0e30\u0e04\u0e23",
						2, 50, Graphics.TOP | Graphics.LEFT);
                g.drawString("\u0e17\u0e48\u0e32\u0e17\u0e35\u0e48 1: 2+6+\u0e2b\u0e19\u0e49\u0e32", 2, 65,
						Graphics.TOP | Graphics.LEFT);
                g.drawString("\u0e17\u0e48\u0e32\u0e17\u0e35\u0e48 2: 2+4+\u0e2b\u0e19\u0e49\u0e32", 2, 80,
						Graphics.TOP | Graphics.LEFT);
                g.drawString("\u0e17\u0e48\u0e32\u0e17\u0e35\u0e48 3: 2+5+\u0e2b\u0e19\u0e49\u0e32", 2, 95,
						Graphics.TOP | Graphics.LEFT);
            }
            g.translate(-24, -40);
            g.drawString("Next", 1, 192, Graphics.TOP | Graphics.LEFT);
            g.drawString("Back", 148, 192, Graphics.TOP | Graphics.LEFT);
        }
        else if (screenState == 1400) {
            g.translate(24, 40);
            g.drawString("About", 0, 40, Graphics.TOP | Graphics.LEFT);
            g.drawString("NovaForge", 10, 60, Graphics.TOP | Graphics.LEFT);
            g.drawString("Games", 40, 75, Graphics.TOP | Graphics.LEFT);
            g.translate(-24, -40);
            g.drawString("Back", 148, 192, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Reads the response one byte at a time, taking each byte as one char, and splits it on commas
     * into remoteResults. Any exception ends reading silently and keeps what was read. A sixth
     * field runs past the array and ends reading the same way. The first field is emptied first,
     * so a request that fails before any reply shows as Failed.
     */
    private void fetchScores(String url) {
        remoteResults[0] = "";
        try {
            // Connector.open and the reads block the calling thread, which here is the one
            // painting the frame.
            HttpConnection conn = (HttpConnection) Connector.open(url);
            InputStream is = conn.openInputStream();
            int ch;
            int i = 0;
            remoteResults[i] = "";
            while ( (ch = is.read()) != -1) {
                if (ch != ',') {
                    remoteResults[i] += (char) ch;
                }
                else {
                    i += 1;
                    remoteResults[i] = "";
                }
            }
        }
        catch (Exception e) {}
    }

    /**
     * Draws the six-slot select grid as 3 columns by 2 rows, moved down 20 px, with a red box
     * under the chosen slot at x 32 + 40 × (index / 2), y 40 + 40 × (index % 2).
     */
    private void drawCharacterSelect(Graphics g) {
        g.setClip(0x0000, 0x0000, 0x00B0, 0x00D0);
        g.setColor(0x0000, 0x0000, 0x0000);
        g.fillRect(0x0000, 0x0000, 0x00B0, 0x00D0);
        g.setColor(0x00FF, 0x0000, 0x0000);
        g.translate(0x0000, 0x0014);
        g.fillRect(0x0020 + ( (selectionIndex / 2) * 40),
			0x0028 + ( (selectionIndex % 2) * 40), 32, 32);
        g.drawImage(charImage, 18, 10, 0);
        g.setClip(0x0000, 0x0000, 0x00B0, 0x00D0);
        portraitSheet.drawFrame(g, 34, 42, 1);
        g.setClip(0x0000, 0x0000, 0x00B0, 0x00D0);
        // Slot 2 has no coin marker: it shows frame 7 until progress[2] is set and frame 3 after
        // that, and it can only be unlocked by finishing the game.
        if (progress[2] == 0) {
            portraitSheet.drawFrame(g, 74, 42, 7);
        }
        else {
            portraitSheet.drawFrame(g, 74, 42, 3);
        }
        // The other slots draw portrait i + 1 and, when locked, a coin marker; confirming a locked
        // slot opens the download page.
        for (int i = 1; i < 6; i++) {
            if (i != 2) {
                g.setClip(0x0000, 0x0000, 0x00B0, 0x00D0); // the selection area
                portraitSheet.drawFrame(g, 34 + ( (i / 2) * 40),
					42 + ( (i % 2) * 40), i + 1);
                if (progress[i] == 0) { // display coins
                    g.setClip(0x0000, 0x0000, 0x00B0, 0x00D0);
                    g.drawImage(coinImage, 42 + ( (i / 2) * 40),
						64 + ( (i % 2) * 40), 0);
                }
            }
        }
        g.translate(0x0000, -20);
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
        g.setColor(0x00FF, 0x0000, 0x0000);
        g.setFont(font);
        g.setClip(0x0000, 0x0000, 0x00B0, 0x00D0);
        g.drawString("Select", 1, 192, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Draws the VS intro while introPhase holds. Otherwise it draws the stage, status bars, timer,
     * both fighters, score, effects, and the countdown or result text, in that order, so later
     * items lie on top.
     */
    private void drawFight(Graphics g) {
        if (introPhase) {
            g.setColor(0x0000, 0x0000, 0x0000);
            g.setClip(0x0000, 0x0000, 0x00B0, 0x00D0);
            g.translate(24, 40);
            g.setClip(0x0000, 0x0000, 0x00B0, 0x00D0);
            portraitSheet.drawFrame(g, 15, 15, characterId[0]);
            g.setClip(0x0000, 0x0000, 0x00B0, 0x00D0);
            portraitSheet.drawFrame(g, 89, 83, characterId[1]);
            g.setClip(0x0000, 0x0000, 0x00B0, 0x00D0);
            font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
            g.setColor(0x00FF, 0x00FF, 0x00FF);
            g.setFont(font);
            g.drawString("VS", 56, 56, Graphics.TOP | Graphics.LEFT);
            g.translate(-24, -40);
        }
        else {
            // Draw fight background (it covers the whole screen)
            g.setClip(0x0000, 0x0000, 0x00B0, 0x00D0);
            g.drawImage(backgroundImage, 0x0000, 0x0000, 0);

            // Status bar background panels.
            g.setColor(0x0081, 0x005E, 0x004F);
            // RGB = 129,94,79
            g.fillRect(0x0004, 0x0006, 0x0048, 0x0009);
            g.fillRect(0x0064, 0x0006, 0x0048, 0x0009);
            g.setColor(0x005C, 0x007D, 0x004D);
            g.fillRect(0x0004, 0x0011, 0x0048, 0x0006);
            g.fillRect(0x0064, 0x0011, 0x0048, 0x0006);
            g.setColor(0x0066, 0x0029, 0x0011);
            g.fillRect(0x0005, 0x0007, 0x0046, 0x0007);
            g.fillRect(0x0065, 0x0007, 0x0046, 0x0007);
            g.setColor(0x0031, 0x0051, 0x000F);
            g.fillRect(0x0005, 0x0012, 0x0046, 0x0004);
            g.fillRect(0x0065, 0x0012, 0x0046, 0x0004);

            // Round win indicators.
            g.setColor(0x00FF, 0x0000, 0x0000);
            g.setClip(0x0000, 0x0000, 0x00B0, 0x00D0);
            // Up to two 8 px win squares per side: the player's go from x 4 inward, the opponent's
            // from x 164 inward.
            if (roundWins[0] >= 1) {
                g.fillRect(0x0004, 0x001A, 8, 8);
            }
            if (roundWins[0] == 2) {
                g.fillRect(0x000E, 0x001A, 8, 8);
            }
            if (roundWins[1] >= 1) {
                g.fillRect(0x00A4, 0x001A, 8, 8);
            }
            if (roundWins[1] == 2) {
                g.fillRect(0x009A, 0x001A, 8, 8);
            }

            // Health bars (red layer).
            g.setColor(0x00EE, 0x004C, 0x0021);
            // Bar width is health × 70 / 200, so 100 health gives 35 px. The player's bar keeps
            // its right end at x 75 and loses length on the left; the opponent's keeps its left
            // end at x 101. Negative health gives a negative width, which fillRect draws as
            // nothing.
            g.fillRect(0x0005 + (0x0046 - ( (health[0] * 0x0046) / 0x00C8)),
				0x0008, (health[0] * 0x0046) / 0x00C8, 5);
            g.fillRect(0x0065, 0x0008, (health[1] * 0x0046) / 0x00C8, 5);

            // Health bars (highlight layer).
            g.setColor(0x00FF, 0x009E, 0x005D);
            g.fillRect(0x0005 + (0x0046 - ( (health[0] * 0x0046) / 0x00C8)),
				0x0009, (health[0] * 0x0046) / 0x00C8, 0x0003);
            g.fillRect(0x0065, 0x0009, (health[1] * 0x0046) / 0x00C8, 0x0003);

            // Energy bars (green).
            g.setColor(0x0085, 0x00C4, 0x0041);
            // Energy uses the same layout scaled by 100, so 50 energy gives 35 px.
            g.fillRect(0x0005 + (0x0046 - ( (energy[0] * 0x0046) / 0x0064)),
				0x0013, (energy[0] * 0x0046) / 0x0064, 1);
            g.fillRect(0x0065, 0x0013, (energy[1] * 0x0046) / 0x0064, 1);

            g.setColor(0x0065, 0x009A, 0x002C);
            g.fillRect(0x0005 + (0x0046 - ( (energy[0] * 0x0046) / 0x0064)),
				0x0014, (energy[0] * 0x0046) / 0x0064, 1);
            g.fillRect(0x0065, 0x0014, (energy[1] * 0x0046) / 0x0064, 1);

            // Timer display.
            g.setClip(0x0000, 0x0000, 0x00B0, 0x00D0);
            timerDigits.drawFrame(g, 78, 6, timerTens);
            g.setClip(0x0000, 0x0000, 0x00B0, 0x00D0);
            timerDigits.drawFrame(g, 89, 6, timerOnes);
            g.setClip(0x0000, 0x0000, 0x00B0, 0x00D0);

            // Player fighter.
            fighters[0].setManipulation(facing[0]);
            g.setClip(0x0000, 0x0000, 0x00B0, 0x00D0);
            // The facing value doubles as the sprite manipulation. Unflipped drawing uses
            // animFrame, flipped drawing uses 20 - animFrame (frame 2 becomes 18), and the
            // afterimage uses 17 - animFrame, 30 px behind.
            if (facing[0] == 0) {
                fighters[0].drawFrame(g, fighterX[0], fighterY[0], animFrame[0]);
                if (afterimage[0]) {
                    g.setClip(0x0000, 0x0000, 0x00B0, 0x00D0);
                    fighters[0].drawFrame(g, fighterX[0] - 30, fighterY[0], animFrame[0]);
                }
            }
            else {
                fighters[0].drawFrame(g, fighterX[0], fighterY[0], 0x0014 - animFrame[0]);
                if (afterimage[0]) {
                    g.setClip(0x0000, 0x0000, 0x00B0, 0x00D0);
                    fighters[0].drawFrame(g, fighterX[0] + 30, fighterY[0], 0x0011 - animFrame[0]);
                }
            }

            // Charging lightning.
            if (actionState[0] == 10 && actionStep[0] > 0 && actionStep[0] < 4) {
                // Lightning shows only for charge steps 1 to 3. It rises 4 px per step because
                // bounceOffset drops by 4 each step, so at step 3 it sits at y 142 + 19 - 12 =
                // 149.
                g.setClip(0x0000, 0x0000, 0x00B0, 0x00D0);
                g.drawImage(chargeImage, fighterX[0], fighterY[0] + 0x0013 + bounceOffset[0], 0);
            }

            // AI fighter.
            g.setClip(0x0000, 0x0000, 0x00B0, 0x00D0);
            fighters[1].setManipulation(facing[1]);
            g.setClip(0x0000, 0x0000, 0x00B0, 0x00D0);
            if (facing[1] == 0) {
                fighters[1].drawFrame(g, fighterX[1], fighterY[1], animFrame[1]);
                if (afterimage[1]) {
                    g.setClip(0x0000, 0x0000, 0x00B0, 0x00D0);
                    fighters[1].drawFrame(g, fighterX[1] - 30, fighterY[1], animFrame[1]);
                }
            }
            else {
                fighters[1].drawFrame(g, fighterX[1], fighterY[1], 0x0014 - animFrame[1]);
                if (afterimage[1]) {
                    g.setClip(0x0000, 0x0000, 0x00B0, 0x00D0);
                    fighters[1].drawFrame(g, fighterX[1] + 30, fighterY[1], 0x0011 - animFrame[1]);
                }
            }

            // Charging lightning for the AI fighter.
            if (actionState[1] == 10 && actionStep[1] > 0 && actionStep[1] < 4) {
                g.setClip(0x0000, 0x0000, 0x00B0, 0x00D0);
                g.drawImage(chargeImage, fighterX[1], fighterY[1] + 0x0013 + bounceOffset[1], 0);
            }

            // Score counter (6 digits).
            g.setClip(0x0000, 0x0000, 0x00B0, 0x00D0);
            // Six digits 5 px apart, each drawn with frame digit + 1: a score of 1234 draws frames
            // 1, 1, 2, 3, 4, 5.
            scoreDigits.drawFrame(g, 73, 200, (score / 100000) + 1);
            g.setClip(0x0000, 0x0000, 0x00B0, 0x00D0);
            scoreDigits.drawFrame(g, 78, 200, ((score / 10000) % 10) + 1);
            g.setClip(0x0000, 0x0000, 0x00B0, 0x00D0);
            scoreDigits.drawFrame(g, 83, 200, ((score / 1000) % 10) + 1);
            g.setClip(0x0000, 0x0000, 0x00B0, 0x00D0);
            scoreDigits.drawFrame(g, 88, 200, ((score / 100) % 10) + 1);
            g.setClip(0x0000, 0x0000, 0x00B0, 0x00D0);
            scoreDigits.drawFrame(g, 93, 200, ((score / 10) % 10) + 1);
            g.setClip(0x0000, 0x0000, 0x00B0, 0x00D0);
            scoreDigits.drawFrame(g, 98, 200, (score % 10) + 1);

            // Freeze effects.
            for (int i = 0; i < 2; i++) {
                // The effect sprite is flipped with its owner; facing right draws frame 9 -
                // effectFrame.
                if (freezing[i]) {
                    effectSprite.setManipulation(facing[i]);
                    g.setClip(0x0000, 0x0000, 0x00B0, 0x00D0);
                    if (facing[i] == 0) {
                        effectSprite.drawFrame(g, effectX[i], effectY[i], effectFrame[i]);
                    }
                    else {
                        effectSprite.drawFrame(g, effectX[i], effectY[i], 9 - effectFrame[i]);
                    }
                }
            }

            // Hit effects (shockwave images).
            if (hitEffectActive) {
                // checkHit sets a side's x to -1 once its owner is out of strike frames 6 and 7,
                // which hides that shockwave.
                if (hitEffectX[0] > 0) {
                    g.setClip(0x0000, 0x0000, 0x00B0, 0x00D0);
                    g.drawImage(attackImage, hitEffectX[0], hitEffectY[0], 0);
                }
                if (hitEffectX[1] > 0) {
                    g.setClip(0x0000, 0x0000, 0x00B0, 0x00D0);
                    g.drawImage(attackImage, hitEffectX[1], hitEffectY[1], 0);
                }
            }

            // Round start countdown and "GO!" display.
            if ( (System.currentTimeMillis() - countdownStart) < 1500) {
                // Both texts are drawn twice, white and then black 1 px up and left, to give a
                // shadow.
                g.setClip(0x0000, 0x0000, 0x00B0, 0x00D0);
                font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
                g.setFont(font);
                g.setColor(0x00FF, 0x00FF, 0x00FF);
                g.drawString("ROUND " + roundDisplay, 54, 86, Graphics.TOP | Graphics.LEFT);
                g.setColor(0x0000, 0x0000, 0x0000);
                g.drawString("ROUND " + roundDisplay, 53, 85, Graphics.TOP | Graphics.LEFT);
            }
            else if ( (System.currentTimeMillis() - countdownStart) < 2500) {
                g.setClip(0x0000, 0x0000, 0x0080, 0x0080);
                font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
                g.setFont(font);
                g.setColor(0x00FF, 0x00FF, 0x00FF);
                g.drawString("GO!", 74, 86, Graphics.TOP | Graphics.LEFT);
                g.setColor(0x0000, 0x0000, 0x0000);
                g.drawString("GO!", 73, 85, Graphics.TOP | Graphics.LEFT);
                // The round clock is reset on every pass while GO shows, so the 60 seconds start
                // once GO is gone.
                roundStartTime = System.currentTimeMillis();
            }
            else {
                // Set during paint; the AI and the fight keys wait for it.
                fightStarted = true;
            }

            // Victory/defeat message.
            if (roundOver) {
                g.setClip(0x0000, 0x0000, 0x00B0, 0x00D0);
                font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
                g.setFont(font);
                if (playerWon) {
                    g.setColor(0x00FF, 0x00FF, 0x00FF);
                    g.drawString("You Win", 49, 86, Graphics.TOP | Graphics.LEFT);
                    g.setColor(0x0000, 0x0000, 0x0000);
                    g.drawString("You Win", 48, 85, Graphics.TOP | Graphics.LEFT);
                }
                else {
                    g.setColor(0x00FF, 0x00FF, 0x00FF);
                    g.drawString("You Lose", 49, 86, Graphics.TOP | Graphics.LEFT);
                    g.setColor(0x0000, 0x0000, 0x0000);
                    g.drawString("You Lose", 48, 85, Graphics.TOP | Graphics.LEFT);
                }
            }
        }
    }

    /**
     * Page 4000 edits the three-letter name on a black screen, with a bar under the letter being
     * edited; 4200 shows the top three over the last stage background. Painting 4200 after a lost
     * round zeroes the score.
     */
    private void drawNameEntry(Graphics g) { 
        if (screenState == 4000) {
            g.setClip(0x0000, 0x0000, 0x00B0, 0x00D0);
            g.setColor(0x0000, 0x0000, 0x0000);
            g.fillRect(0x0000, 0x0000, 0x00B0, 0x00D0);
            Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
            g.setClip(0x0000, 0x0000, 0x00B0, 0x00D0);
            g.setFont(font);
            g.setColor(0x00FF, 0x00FF, 0x00FF);
            g.translate(24, 40);
            g.drawString("Name " + nameChars[0] +
				nameChars[1] + nameChars[2], 20, 30, 0);
            g.drawString("Score " + score, 20, 50, 0);
            g.fillRect(59 + (9 * nameCursor), 44, 7, 1);
            g.translate(-24, -40);
            g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
            g.drawString("OK", 155, 192, Graphics.TOP | Graphics.LEFT);
        }

        else if (screenState == 4200) {
            g.setClip(0x0000, 0x0000, 0x00B0, 0x00D0);
            g.drawImage(backgroundImage, 0x0000, 0x0000, 0);
            Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
            g.setClip(0x0000, 0x0000, 0x00B0, 0x00D0);
            g.setFont(font);
            g.setColor(0x0000, 0x0000, 0x0000);
            g.drawString("Top Scores", 25, 41, Graphics.TOP | Graphics.LEFT);
            g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
            
            for (int i = 0; i < 3; i++) {
                g.drawString("" + (i + 1) + " " + highScoreNames[i] +
					" " + highScores[i], 44, 70 + (i * 15), 0);
            }
            g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
            g.drawString("OK", 155, 192, Graphics.TOP | Graphics.LEFT);
            if (!playerWon) {
                score = 0;
            }
        }
    }

    /**
     * Download page for a locked character: it shows portrait selectionIndex + 1, and keyPressed
     * leaves it on the right soft key.
     */
    private void drawCharacterDownload(Graphics g) {
        g.setClip(0x0000, 0x0000, 0x00B0, 0x00D0);
        g.setColor(0x0000, 0x0000, 0x0000);
        g.fillRect(0x0000, 0x0000, 0x00B0, 0x00D0);
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
        g.setClip(0x0000, 0x0000, 0x00B0, 0x00D0);
        g.setFont(font);
        g.setColor(0x00FF, 0x00FF, 0x00FF);
        g.drawString("Character Download.", 26, 48, 0x00);
        g.drawString("Back", 148, 192, Graphics.TOP | Graphics.LEFT);
        g.drawString("This is Demo Version", 39, 113, Graphics.TOP | Graphics.LEFT);
        portraitSheet.drawFrame(g, 44, 69, selectionIndex + 1);
    }

    /**
     * Draws in layers: a fade-out replaces everything; otherwise the page for screenState comes
     * first, then the Game Over text, any fade-in stripes, and the pause box last so it stays on
     * top.
     */
    protected void paint(Graphics g) {
        if (fadeStep > 0x0001) {
            g.setClip(0x0000, 0x0000, 0x00B0, 0x00D0);
            g.setColor(0x0000, 0x0000, 0x0000);
            // Thirteen stripes 16 px apart span the 208 px height, so once the stripe height
            // reaches 16 the screen is fully black; at fadeStep 2, 14 of every 16 rows remain
            // visible.
            for (int i = 0; i < 0x000D; i++) {
                g.fillRect(0x0000, i * 16, 0x00B0, fadeStep);
            }
            return; // only fill in the black color
        }

        if (!menuOpen) {
            // 700 and 800 are both logo splashes with the logo placed at different spots; neither
            // matches any branch below.
            if (screenState == 700) {
                g.setColor(0x00FF, 0x00FF, 0x00FF);
                g.fillRect(0x0000, 0x0000, 0x00B0, 0x00D0);
                g.drawImage(logoImage, 24, 70, 0);
                g.setColor(0x0000, 0x0000, 0x0000);
            }

            if (screenState == 800) {
                g.setColor(0x00FF, 0x00FF, 0x00FF);
                g.fillRect(0x0000, 0x0000, 0x00B0, 0x00D0);
                g.drawImage(logoImage, 38, 83, 0);
                g.setColor(0x0000, 0x0000, 0x0000);
            }

            if (screenState >= 1000 && screenState < 2000) {
                drawMenu(g);
            }
            else if (screenState == 2000) {
                drawCharacterSelect(g);
            }
            else if (screenState == 3000) {
                drawFight(g);
            }
            else if (screenState == 5000) {
                drawCharacterDownload(g);
            }
            else if (screenState == 5001) {
                // States 5001, 5002, 5004 and 5005 advance while painting, so each message shows
                // for one frame; 5003 waits for the soft keys and 5006 for the right soft key.
                drawLoading(g);
                g.drawString("Please Wait ...", 34, 95, Graphics.TOP | Graphics.LEFT);
                screenState = 5002;
            }
            else if (screenState == 5002) {
                drawLoading(g);
                loadSettings();
                g.drawString("Download Fee $15 ", 32, 85, 0);
                g.drawString("Continue ?", 64, 115, 0);
                g.drawString("OK", 1, 192, Graphics.TOP | Graphics.LEFT);
                g.drawString("Back", 148, 192, Graphics.TOP | Graphics.LEFT);
                screenState = 5003;
            }
            else if (screenState == 5004) {
                drawLoading(g);
                g.drawString("Downloading", 42, 90, 0x00);
                g.drawString("Please Wait ...", 44, 105, 0x00);
                screenState = 5005;
            }
            else if (screenState == 5005) { 
                drawLoading(g);
                screenState = 5006;
                g.drawString("!!! Download Complete !!!", 28, 104, 0);
                g.drawString("OK", 155, 192, Graphics.TOP | Graphics.LEFT);
            }
            else if (screenState >= 4000) {
            	// 5003 and 5006 also land here, but drawNameEntry draws only for 4000 and 4200.
            	drawNameEntry(g);
            }

            if (gameOver) {
                Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
                g.setClip(0x0000, 0x0000, 0x00B0, 0x00D0);
                g.setFont(font);
                g.setColor(0x0000, 0x0000, 0x0000);
                g.drawString("Game Over", 44, 83, 0);
                g.setColor(0x00FF, 0x00FF, 0x00FF);
                g.drawString("Game Over", 43, 82, 0);
            }
        }

        // Fade-in: from 60 down to 16 the stripes still cover the screen; below 16 gaps open, and
        // at 0 nothing is covered.
        if (fadeLevel < 0x003E) {
            g.setClip(0x0000, 0x0000, 0x00B0, 0x00D0);
            g.setColor(0x0000, 0x0000, 0x0000);
            for (int i = 0; i < 0x000D; i++) {
                g.fillRect(0x0000, i * 16, 0x00B0, fadeLevel);
            }
        }

        // The pause box is drawn last, inside a 70 × 50 clip, with the marker square beside the
        // current entry.
        if (menuOpen) {
            g.translate(24, 40); // black box
            g.setClip(29, 39, 70, 50);
            g.setColor(0x00FF, 0x00FF, 0x00FF);
            g.fillRect(29, 39, 70, 50);
            g.setColor(0x0000, 0x0000, 0x0000);
            g.fillRect(31, 41, 66, 46);
            g.setColor(0x00FF, 0x00FF, 0x00FF);
            g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
            g.drawString("Continue", 41, 45, Graphics.TOP | Graphics.LEFT);
            g.drawString("NewGame", 41, 55, Graphics.TOP | Graphics.LEFT);
            if (soundOn) {
                g.drawString("Sound : On", 41, 65, Graphics.TOP | Graphics.LEFT);
            }
            else {
                g.drawString("Sound : Off", 41, 65, Graphics.TOP | Graphics.LEFT);
            }
            g.drawString("ExitGame", 41, 75, Graphics.TOP | Graphics.LEFT);
            g.fillRect(34, 47 + (pauseSelection * 10), 5, 5);
            g.translate( -24, -40);
        }
    }

    /**
     * Runs once per pass while fadeStep is above 0. Step 1 becomes 2 so the first stripe frame is
     * drawn, then it goes 4, 6, … 20, and at 20 the next level begins through startRound, which
     * clears fadeStep.
     */
    private void advanceFade() {
        if (fadeStep == 1) {
            fadeStep = 2;
        }
        else if (fadeStep > 1) {
            fadeStep += 2;
            if (fadeStep >= 20) {
                level += 1;
                startRound(level);
            }
        }
    }

    /**
     * Moves one fighter and runs the round clock; updateGame calls it for 0 and then 1 on each
     * pass. It ends the intro after 6000 ms and applies motion only from 3000 ms into the
     * countdown. Once a round is decided, it waits 3000 ms before starting the next round, the
     * next level or name entry.
     */
    private void updateFighter(int n) {
        if (introPhase && (System.currentTimeMillis() - introStartTime > 6000)) {
            introPhase = false;
            countdownStart = System.currentTimeMillis();
        }

        if (System.currentTimeMillis() - countdownStart > 3000) {
            fighterX[n] += velocityX[n];
            fighterY[n] += velocityY[n];

            // Gravity adds 2 to velocityY per pass while airborne, so a jump at -17 rises 17 + 15
            // + … + 1 = 81 px over nine passes and falls back the same way. Frozen fighters hang
            // in place.
            if (velocityY[n] != 0 && !freezing[n]) {
                velocityY[n] += 2;
            }

            // y 142 is the floor. A fighter left above it, with no vertical speed and in the idle
            // state, starts falling at speed 1 in jump state 2.
            if (fighterY[n] > 0x008E) {
                fighterY[n] = 0x008E;
            }
            else if (fighterY[n] < 0x008E && velocityY[n] == 0 &&
				actionState[n] == 0) {
                velocityY[n] = 1;
                actionState[n] = 2;
            }

            // Landing stops all motion. A hit fighter still in frame 15 keeps its state and has
            // actionStep reset to 0, so a knockdown goes on to its lying-down step.
            if (velocityY[n] != 0 && fighterY[n] >= 0x008E && !freezing[n]) {
                velocityY[n] = 0;
                fighterY[n] = 0x008E;
                velocityX[n] = 0;
                if (animFrame[n] != 15) {
                    actionState[n] = 0;
                    animFrame[n] = 2;
                }
                else {
                    actionStep[n] = 0;
                }
                actionDelay[n] = 200;
            }

            // Body boxes run from x + 12 to x + 40 and from y + 12 to y + 40. On overlap, the
            // player is placed 28 px to the side it is on; at a screen edge the player is pinned
            // and the opponent is moved instead. This uses fighters 0 and 1 directly, so it runs
            // on both calls.
            if ( (fighterX[0] + 40) > (fighterX[1] + 12) &&
				(fighterX[0] + 12) < (fighterX[1] + 40) &&
				(fighterY[0] + 40) > (fighterY[1] + 12) &&
				(fighterY[0] + 12) < (fighterY[1] + 40)) {
                if (fighterX[0] < fighterX[1]) {
                    fighterX[0] = fighterX[1] - 28;
                    if (fighterX[0] < 0) {
                        fighterX[0] = 0x0000;
                        fighterX[1] = fighterX[0] + 28;
                    }
                }
                else if (fighterX[0] > fighterX[1]) {
                    fighterX[0] = fighterX[1] + 28;
                    if (fighterX[0] > 0x007C) {
                        fighterX[0] = 0x007C;
                        fighterX[1] = fighterX[0] - 28;
                    }
                }
            }

            // x is kept between 0 and 124.
            if (fighterX[n] < 0x0000) {
                fighterX[n] = 0x0000;
            }
            if (fighterX[n] > 0x007C) {
                fighterX[n] = 0x007C;
            }

            if (!roundOver) {
                if ( (System.currentTimeMillis() - lastTickTime[n]) > 1000) {
                    energy[n] += 1;
                    if (energy[n] > 100) {
                        energy[n] = 100;
                    }
                    lastTickTime[n] = System.currentTimeMillis();
                }

                // 60 minus whole elapsed seconds: at 12.5 s this gives 48, which is drawn with
                // frames 5 and 9.
                secondsLeft = (int) (60 - ( (System.currentTimeMillis() -
					roundStartTime) / 1000));
                timerTens = (secondsLeft / 10) + 1;
                timerOnes = (secondsLeft % 10) + 1;

                // On time-out, higher health wins and a tie goes to the opponent; no score is
                // added for a time-out win.
                if (secondsLeft == 0) {
                    roundOver = true;
                    if (health[0] > health[1]) {
                        roundWins[0] += 1;
                        playerWon = true;
                        soundData = soundLoader.readResource("/data/win.ott");
                    }
                    else if (health[1] >= health[0]) {
                        roundWins[1] += 1;
                        playerWon = false;
                        soundData = soundLoader.readResource("/data/lose.ott");
                    }
                    resultTime = System.currentTimeMillis();
                    sound.stop();
                    sound = new Sound(soundData, Sound.FORMAT_TONE);
                    sound.setGain(128);
                    soundData = null;
                    if (soundOn) {
                        sound.play(0);
                    }
                }
            }
            else {
                if ( (System.currentTimeMillis() - resultTime) > 3000) {
                    nameCursor = 0;
                    nameChars[0] = 'A';
                    nameChars[1] = 'A';
                    nameChars[2] = 'A';
                    // Best of three: while neither fighter has two wins the level is replayed; two
                    // wins for the player start the fade to the next level, and two for the
                    // opponent lead to name entry.
                    if (roundWins[0] < 2 && roundWins[1] < 2) {
                        roundDisplay++;
                        restartRound();
                    }
                    else if (roundWins[0] == 2) {
                        fadeStep = 1;
                    }
                    else if (roundWins[1] == 2) {
                        screenState = 4000;
                    }
                }
            }
        }
        else {
            timerTens = 7;
            timerOnes = 1;
        }
    }

    /**
     * Advances one fighter's animation once actionDelay ms have passed since its last step. Each
     * case sets the frame for the current actionStep, then actionStep is raised by one. Cases loop
     * by setting it to -1 and hold a step by first lowering it by one.
     */
    private void updateFighterAction(int n) {
        if (System.currentTimeMillis() - lastActionTime[n] >
			actionDelay[n]) {
            switch (actionState[n]) {
                case 0: // standing
                    // Idle loop over four steps: frames 1, 2, 3, 2.
                    if (actionStep[n] == 0) {
                        animFrame[n] = 1;
                    }
                    else if (actionStep[n] == 1) {
                        animFrame[n] = 2;
                    }
                    else if (actionStep[n] == 2) {
                        animFrame[n] = 3;
                    }
                    else {
                        animFrame[n] = 2;
                        actionStep[n] = -1;
                    }
                    break;
                case 1: // walking
                    // Walk loop: frames 2, 3, 2, 1. Jump state 2 has no case, so its frame stays
                    // as jump set it.
                    if (actionStep[n] == 0) {
                        animFrame[n] = 2;
                    }
                    else if (actionStep[n] == 1) {
                        animFrame[n] = 3;
                    }
                    else if (actionStep[n] == 2) {
                        animFrame[n] = 2;
                    }
                    else {
                        animFrame[n] = 1;
                        actionStep[n] = -1;
                    }
                    break;
                case 3: // stand - punch
                case 4: // stand - kick
                    // Punch or kick: step 0 winds up in frame 5, step 1 strikes (frame 6 for a
                    // punch, 7 for a kick) and opens the hit window, and step 2 closes it. The
                    // opponent keeps striking while hitsLeft lasts, and each repeat runs as state
                    // 3.
                    if (health[n] > 0) {
                        if (actionStep[n] == 0) {
                            animFrame[n] = 5;
                        }
                        else if (actionStep[n] == 1) {
                            if (actionState[n] == 4) {
                                animFrame[n] = 7;
                            }
                            else {
                                animFrame[n] = 6;
                            }
                            hitPending[n] = true;
                            actionDelay[n] = 200;
                        }
                        else if (actionStep[n] == 2) {
                            hitPending[n] = false;
                            if (n == 1) {
                                hitsLeft -= 1;
                                if (hitsLeft == 0) {
                                    animFrame[n] = 2;
                                    actionState[n] = 0;
                                }
                                else {
                                    actionState[n] = 3;
                                    actionStep[n] = -1;
                                }
                            }
                            else {
                                animFrame[n] = 2;
                                actionState[n] = 0;
                            }
                        }
                    }
                    else {
                        // A fighter at or below 0 health falls (frame 16) and settles the round. A
                        // player win adds 10 points per second left and per health point left: 25
                        // seconds and 120 health give 250 + 1200 = 1450.
                        animFrame[n] = 16;
                        if (!roundOver) {
                            roundOver = true;
                            if (health[0] > health[1]) {
                                score += secondsLeft * 10;
                                score += health[0] * 10;
                                roundWins[0] += 1;
                                playerWon = true;
                                soundData = soundLoader.readResource("/data/win.ott");
                            }
                            if (health[1] >= health[0]) {
                                roundWins[1] += 1;
                                playerWon = false;
                                soundData = soundLoader.readResource("/data/lose.ott");
                            }
                            resultTime = System.currentTimeMillis();
                            sound.stop();
                            sound = new Sound(soundData, Sound.FORMAT_TONE);
                            sound.setGain(128);
                            soundData = null;
                            if (soundOn) {
                                sound.play(0);
                            }
                        }
                    }
                    break;
                case 5: // character special move 1
                case 6: // character special move 2
                case 7: // character special move 3
                    // Special moves: step 0 shows frame 8 and starts the 300 ms pause, steps 1 to
                    // 9 run the character's pattern in updateAttack, and step 10 returns to idle.
                    // updateAttack jumps to step 9 to finish early.
                    if (health[n] > 0) {
                        if (actionStep[n] == 0) {
                            animFrame[n] = 8;
                            chargeActive = true;
                            chargeStartTime = System.currentTimeMillis();
                        }
                        else if (actionStep[n] < 10) {
                            updateAttack(n);
                        }
                        else {
                            animFrame[n] = 2;
                            hitPending[n] = false;
                            freezing[n] = false;
                            actionDelay[n] = 200;
                            actionState[n] = 0;
                            actionStep[n] = 0;
                        }
                    }
                    else {
                        animFrame[n] = 16;
                        if (!roundOver) {
                            roundOver = true;
                            if (health[0] > health[1]) {
                                roundWins[0] += 1;
                                playerWon = true;
                                score += secondsLeft * 10;
                                score += health[0] * 10;
                                soundData = soundLoader.readResource("/data/win.ott");
                            }
                            if (health[1] >= health[0]) {
                                roundWins[1] += 1;
                                playerWon = false;
                                soundData = soundLoader.readResource("/data/lose.ott");
                            }
                            resultTime = System.currentTimeMillis();
                            sound.stop();
                            sound = new Sound(soundData, Sound.FORMAT_TONE);
                            sound.setGain(128);
                            soundData = null;
                            if (soundOn) {
                                sound.play(0);
                            }
                        }
                    }
                    break;
                case 9: // hit
                    // Hit reaction: frame 15 is held for 500 ms, then the fighter returns to idle,
                    // or falls if its health is gone. A hit during a freeze move also ends the
                    // freeze and puts the fighter back on the floor.
                    if (actionStep[n] == 0) {
                        animFrame[n] = 15;
                        actionDelay[n] = 500;
                    }
                    else {
                        if (health[n] > 0) {
                            animFrame[n] = 2;
                            actionState[n] = 0;
                            actionDelay[n] = 200;
                            if (freezing[n]) {
                                freezing[n] = false;
                                fighterY[n] = 0x008E;
                                velocityY[n] = 0;
                                velocityX[n] = 0;
                                effectFrame[n] = 0;
                            }
                        }
                        else {
                            animFrame[n] = 16;
                            if (!roundOver) {
                                roundOver = true;
                                if (health[0] > health[1]) {
                                    roundWins[0] += 1;
                                    playerWon = true;
                                    score += secondsLeft * 10;
                                    score += health[0] * 10;
                                    soundData = soundLoader.readResource("/data/win.ott");
                                }
                                else if (health[1] >= health[0]) {
                                    roundWins[1] += 1;
                                    playerWon = false;
                                    soundData = soundLoader.readResource("/data/lose.ott");
                                }
                                resultTime = System.currentTimeMillis();
                                sound.stop();
                                sound = new Sound(soundData, Sound.FORMAT_TONE);
                                sound.setGain(128);
                                soundData = null;
                                if (soundOn) {
                                    sound.play(0);
                                }
                            }
                        }
                    }
                    break;
                case 10: // auto-energy charging
                    // Charging: frames 18 and 19 alternate, each step adds one energy and lifts
                    // the lightning 4 px, and after step 5 the loop restarts. It lasts until
                    // keyReleased or until the AI leaves the state.
                    if (actionStep[n] % 2 == 0) {
                        animFrame[n] = 18;
                    }
                    else {
                        animFrame[n] = 19;
                    }
                    bounceOffset[n] -= 4;
                    energy[n] += 1;
                    if (energy[n] > 100) {
                        energy[n] = 100;
                    }
                    if (actionStep[n] == 5) {
                        bounceOffset[n] = 0;
                        actionStep[n] = -1;
                    }
                    break;
                case 11: // blocking
                	// Blocking holds frame 17 until updateGame ends it.
                	animFrame[n] = 17; 
                    break;
                case 12: // knocked down
                    // Knocked down: while still in the air the step is held at 0 in frame 15; once
                    // landed, it shows frame 16 for 500 ms and then stands.
                    if (actionStep[n] == 0) {
                        if (velocityY[n] != 0) {
                            animFrame[n] = 15;
                            actionStep[n] -= 1;
                        }
                        else {
                            animFrame[n] = 16;
                            actionDelay[n] = 500;
                        }
                    }
                    else if (actionStep[n] == 1) {
                        animFrame[n] = 2;
                        actionState[n] = 0;
                        actionDelay[n] = 200;
                    }
                    break;
            }
            // Raised after every case, which is why -1 restarts a loop at 0 and a step lowered by
            // one repeats.
            actionStep[n] += 1;
            lastActionTime[n] = System.currentTimeMillis();
        }
    }

    /**
     * Runs steps 1 to 9 of a special move for the pattern given by attackTable. Step 1 pays
     * energy, or aborts by jumping to step 9. Later steps move the fighter, repeat themselves by
     * lowering actionStep until a counter is met, and raise hitPending for the strike.
     */
    private void updateAttack(int n) {
        int move = attackTable[characterId[n] - 1][actionState[n] - 5];
        switch (move) {
            case 1:
                // Dash: at 50 ms per step it moves 6 px forward and repeats step 2 until subStep
                // reaches 36, which is six steps and 36 px, then strikes at step 3.
                if (actionStep[n] == 1) {
                    if (energy[n] >= energyCost[actionState[n] - 5]) {
                        energy[n] -= energyCost[actionState[n] - 5];
                        if (actionState[n] == 5) {
                            animFrame[n] = 9;
                        }
                        else {
                            animFrame[n] = 11;
                        }
                        subStep[n] = 0;
                        actionDelay[n] = 50;
                    }
                    else {
                        animFrame[n] = 5;
                        actionStep[n] = 9;
                    }
                }
                else if (actionStep[n] == 2) {
                    if (actionState[n] == 5) {
                        animFrame[n] = 9;
                    }
                    else {
                        animFrame[n] = 11;
                    }
                    subStep[n] += 6;
                    if (facing[n] > 0) {
                        fighterX[n] += 6;
                    }
                    else {
                        fighterX[n] -= 6;
                    }
                    if (subStep[n] < 36) {
                        actionStep[n] -= 1;
                    }
                }
                else if (actionStep[n] == 3) {
                    hitPending[n] = true;
                    if (actionState[n] == 5) {
                        animFrame[n] = 10;
                    }
                    else {
                        animFrame[n] = 12;
                    }
                    actionDelay[n] = 200;
                    actionStep[n] = 9;
                }
                break;
            case 2:
                // Arc: the vertical step starts at -13 and grows by 2 every 50 ms. Adding -13,
                // -11, … 13 sums to 0, so the fighter lands at the height it rose from, having
                // drifted 3 × 14 = 42 px forward. Character 6 always uses frames 9 and 10, and the
                // second frame shows once the step is positive.
                if (actionStep[n] == 1) {
                    if (energy[n] >= energyCost[actionState[n] - 5]) {
                        energy[n] -= energyCost[actionState[n] - 5];
                        if (actionState[n] == 5 || characterId[n] == 6) {
                            animFrame[n] = 9;
                        }
                        else if (actionState[n] == 6) {
                            animFrame[n] = 11;
                        }
                        else {
                            animFrame[n] = 13;
                        }
                        subStep[n] = -13;
                        actionDelay[n] = 50;
                    }
                    else {
                        animFrame[n] = 5;
                        actionStep[n] = 9;
                    }
                }
                else if (actionStep[n] == 2) {
                    fighterY[n] += subStep[n];
                    subStep[n] += 2;
                    if (facing[n] > 0) {
                        fighterX[n] += 3;
                    }
                    else {
                        fighterX[n] -= 3;
                    }
                    if (actionState[n] == 5 || characterId[n] == 6) {
                        if (subStep[n] > 0) {
                            animFrame[n] = 10;
                        }
                        else {
                            animFrame[n] = 9;
                        }
                    }
                    else if (actionState[n] == 6) {
                        if (subStep[n] > 0) {
                            animFrame[n] = 12;
                        }
                        else {
                            animFrame[n] = 11;
                        }
                    }
                    else {
                        if (subStep[n] > 0) {
                            animFrame[n] = 14;
                        }
                        else {
                            animFrame[n] = 13;
                        }
                    }
                    if (subStep[n] <= 13) {
                        actionStep[n] -= 1;
                    }
                    else {
                        subStep[n] = 0;
                    }
                }
                else if (actionStep[n] == 3) {
                    if (actionState[n] == 5 || characterId[n] == 6) {
                        animFrame[n] = 10;
                    }
                    else if (actionState[n] == 6) {
                        animFrame[n] = 12;
                    }
                    else {
                        animFrame[n] = 14;
                    }
                    hitPending[n] = true;
                    actionDelay[n] = 200;
                    actionStep[n] = 9;
                }
                break;
            case 3:
                // Leap and dive: adding -13, -11, … -1 lifts the fighter 49 px, then the hit
                // window opens. Step 3 drops 5 px and moves 5 px forward per step until the floor,
                // ten steps from y 93. Character 6 then slides forward 5 px per step, six times,
                // with the hit window open; the others recover in frame 5.
                if (actionStep[n] == 1) {
                    if (energy[n] >= energyCost[actionState[n] - 5]) {
                        energy[n] -= energyCost[actionState[n] - 5];
                        if (actionState[n] == 7) {
                            animFrame[n] = 13;
                        }
                        else {
                            animFrame[n] = 11;
                        }
                        subStep[n] = -13;
                        actionDelay[n] = 50;
                    }
                    else {
                        animFrame[n] = 5;
                        actionStep[n] = 9;
                    }
                }
                else if (actionStep[n] == 2) {
                    fighterY[n] += subStep[n];
                    subStep[n] += 2;
                    if (actionState[n] == 7) {
                        if (subStep[n] > 0) {
                            animFrame[n] = 14;
                        }
                        else {
                            animFrame[n] = 13;
                        }
                    }
                    else {
                        if (subStep[n] > 0) {
                            animFrame[n] = 12;
                        }
                        else {
                            animFrame[n] = 11;
                        }
                    }
                    if (subStep[n] < 0) {
                        actionStep[n] -= 1;
                    }
                    else {
                        subStep[n] = 0;
                        hitPending[n] = true;
                    }
                }
                else if (actionStep[n] == 3) {
                    fighterY[n] += 5;
                    if (facing[n] > 0) {
                        fighterX[n] += 5;
                    }
                    else {
                        fighterX[n] -= 5;
                    }
                    if (fighterY[n] < 142) {
                        actionStep[n] -= 1;
                    }
                }
                else if (actionStep[n] == 4) {
                    if (characterId[n] == 6) {
                        subStep[n] += 5;
                        hitPending[n] = true;
                        if (facing[n] > 0) {
                            fighterX[n] += 5;
                        }
                        else {
                            fighterX[n] -= 5;
                        }
                        if (subStep[n] < 30) {
                            actionStep[n] -= 1;
                        }
                        else {
                            actionStep[n] = 9;
                        }
                    }
                    else {
                        animFrame[n] = 5;
                        actionDelay[n] = 200;
                        actionStep[n] = 9;
                    }
                }
                break;
            case 5:
                // Freeze effect: step 2 sets freezing and places the effect 24 px left of a
                // left-facing fighter or 52 px right of a right-facing one, with a first frame
                // chosen per character. Step 3 shows the second frame three times, counted in
                // subStep, and characters 5 and 6 unfreeze on the second showing.
                if (actionStep[n] == 1) {
                    if (energy[n] >= energyCost[actionState[n] - 5]) {
                        energy[n] -= energyCost[actionState[n] - 5];
                        animFrame[n] = 11;
                        subStep[n] = 0;
                    }
                    else {
                        animFrame[n] = 5;
                        actionStep[n] = 9;
                    }
                }
                else if (actionStep[n] == 2) {
                    freezing[n] = true;
                    effectX[n] = (facing[n] == 0) ? (fighterX[n] - 24) :
                        (fighterX[n] + 52);
                    effectY[n] = fighterY[n] + 19;
                    animFrame[n] = 12;
                    hitPending[n] = true;
                    if (characterId[n] == 3) {
                        effectFrame[n] = 1;
                    }
                    else if (characterId[n] == 4) {
                        effectFrame[n] = 5;
                    }
                    else if (characterId[n] == 5) {
                        effectFrame[n] = 3;
                    }
                    else if (characterId[n] == 6) {
                        effectFrame[n] = 7;
                    }
                }
                else if (actionStep[n] == 3) {
                    if (characterId[n] == 3) {
                        effectFrame[n] = 2;
                    }
                    else if (characterId[n] == 4) {
                        effectFrame[n] = 6;
                    }
                    else if (characterId[n] == 5) {
                        effectFrame[n] = 4;
                    }
                    else if (characterId[n] == 6) {
                        effectFrame[n] = 8;
                    }
                    subStep[n] += 1;
                    if (subStep[n] == 2) {
                        if (characterId[n] >= 5) {
                            freezing[n] = false;
                        }
                        actionStep[n] -= 1;
                    }
                    else if (subStep[n] == 3) {
                        actionStep[n] = 9;
                    }
                    else {
                        actionStep[n] -= 1;
                    }
                }
                break;
        }
    }

    /**
     * Resolves one fighter's open hit window against the other fighter. A blocking target takes
     * only knockback, plus half damage from specials. Otherwise damage, score and a hit reaction
     * follow, and the third hit of a combo, or a hit on an airborne target, knocks the target
     * down.
     */
    private void checkHit(int n) {
        // A shockwave left over from a strike is hidden once its owner has left frames 6 and 7.
        if (hitEffectX[n] > 0) {
            if (animFrame[n] != 6 && animFrame[n] != 7) {
                hitEffectX[n] = -1;
            }
        }
        // Nothing lands without an open window, during another hit's pause, or on a fighter
        // already knocked down.
        if (!hitPending[n] || hitEffectActive || actionState[1 - n] == 12) {
            return;
        }

        if (animFrame[n] == 6 || animFrame[n] == 7) {
            // Facing right, the reach is x + 52 against the target's left edge at x + 12; the
            // shockwave appears 36 px ahead and the target is pushed 3 px.
            if ( (fighterX[n] + 40 + 12) > (fighterX[1 - n] + 12) &&
				(fighterX[n] + 12) < (fighterX[1 - n] + 40) &&
				(fighterY[n] + 40) > (fighterY[1 - n] + 12) &&
				(fighterY[n] + 12) < (fighterY[1 - n] + 40) &&
				facing[n] > 0) {
                hitEffectX[n] = fighterX[n] + 36;
                hitEffectY[n] = fighterY[n] + 19;
                hitEffectActive = true;
                hitPending[n] = false;
                fighterX[1 - n] += 3;
                if (actionState[1 - n] == 11) {
                    return;
                }
                if (animFrame[n] == 6) {
                    // Punch and kick each take 2 health. On the third consecutive hit, 20 more is
                    // taken and the target is knocked down, so three punches in a row cost 2 + 2 +
                    // 22 = 26.
                    health[1 - n] -= 2;
                }
                else {
                    health[1 - n] -= 2;
                }
                if (n == 0) {
                    score += 10;
                }
                lastHitTime = System.currentTimeMillis();
                actionState[1 - n] = 9;
                animFrame[1 - n] = 15;
                comboCount[n] += 1;
                comboCount[1 - n] = 0;
                // A target off the floor line, or one taking the third hit of a combo, is launched
                // upward at -9 and away at 3 px per pass, and the player gets 30 extra points.
                if (fighterY[1 - n] != 142 || comboCount[n] == 3) {
                    health[1 - n] -= 20;
                    actionState[1 - n] = 12;
                    velocityY[1 - n] = -9;
                    velocityX[1 - n] = 3;
                    if (n == 0) {
                        score += 30;
                    }
                }
            }
            else if ( (fighterX[n] + 40) > (fighterX[1 - n] + 12) &&
				(fighterX[n]) < (fighterX[1 - n] + 40) &&
				(fighterY[n] + 40) > (fighterY[1 - n] + 12) &&
				(fighterY[n] + 12) < (fighterY[1 - n] + 40) &&
				facing[n] == 0) {
                hitEffectX[n] = fighterX[n] - 4;
                hitEffectY[n] = fighterY[n] + 19;
                hitEffectActive = true;
                hitPending[n] = false;
                fighterX[1 - n] -= 3;
                if (actionState[1 - n] == 11) {
                    return;
                }
                if (animFrame[n] == 6) {
                    health[1 - n] -= 2;
                }
                else {
                    health[1 - n] -= 2;
                }
                if (n == 0) {
                    score += 10;
                }
                lastHitTime = System.currentTimeMillis();
                actionState[1 - n] = 9;
                animFrame[1 - n] = 15;
                comboCount[n] += 1;
                comboCount[1 - n] = 0;
                if (fighterY[1 - n] != 142 || comboCount[n] == 3) {
                    health[1 - n] -= 20;
                    actionState[1 - n] = 12;
                    velocityY[1 - n] = -9;
                    velocityX[1 - n] = -3;
                    if (n == 0) {
                        score += 30;
                    }
                }
            }
        }
        else if (actionState[n] >= 5 && actionState[n] <= 7) {
            // Pattern 5 (the freeze effect) reaches 24 px further on either side.
            int extraReach = 0;
            if (attackTable[characterId[n] - 1][actionState[n] - 5] == 5) {
                extraReach = 24;
            }
            if ( (fighterX[n] + 52 + extraReach) > (fighterX[1 - n] + 12) &&
				(fighterX[n] + 12) < (fighterX[1 - n] + 40) &&
				(fighterY[n] + 40) > (fighterY[1 - n] + 12) &&
				(fighterY[n] + 12) < (fighterY[1 - n] + 40) &&
				facing[n] > 0) {
                hitEffectX[n] = fighterX[n] + 36;
                hitEffectY[n] = fighterY[n] + 19;
                hitEffectActive = true;
                hitPending[n] = false;
                fighterX[1 - n] += 5;
                if (actionState[1 - n] == 11) {
                    // A blocked special does half damage and gives the player 10 points, with no
                    // hit reaction or combo.
                    health[1 - n] -= (damageTable[actionState[n] -
						5] / 2);
                    if (n == 0) {
                        score += 10;
                    }
                    return;
                }
                // Facing right, the player scores (actionState - 3) × 20, which is 40 to 80 for
                // moves 1 to 3; the left-facing branch below scores 100.
                health[1 - n] -= damageTable[actionState[n] - 5];
                if (n == 0) {
                    score += (actionState[0] - 3) * 20;
                }
                lastHitTime = System.currentTimeMillis();
                actionState[1 - n] = 9;
                animFrame[1 - n] = 15;
                comboCount[n] += 1;
                comboCount[1 - n] = 0;
                if (fighterY[1 - n] != 142 || comboCount[n] == 3) {
                    actionState[1 - n] = 12;
                    velocityY[1 - n] = -9;
                    velocityX[1 - n] = 3;
                }
            }
            else if ( (fighterX[n] + 40) > (fighterX[1 - n] + 12) &&
				(fighterX[n] - extraReach) < (fighterX[1 - n] + 40) &&
				(fighterY[n] + 40) > (fighterY[1 - n] + 12) &&
				(fighterY[n] + 12) < (fighterY[1 - n] + 40) &&
				facing[n] == 0) {
                hitEffectX[n] = fighterX[n] - 4;
                hitEffectY[n] = fighterY[n] + 19;
                hitEffectActive = true;
                hitPending[n] = false;
                fighterX[1 - n] -= 5;
                if (actionState[1 - n] == 11) {
                    health[1 - n] -= (damageTable[actionState[n] -
						5] / 2);
                    if (n == 0) {
                        score += 10;
                    }
                    return;
                }
                health[1 - n] -= damageTable[actionState[n] - 5];
                if (n == 0) {
                    score += 100;
                }
                lastHitTime = System.currentTimeMillis();
                actionState[1 - n] = 9;
                animFrame[1 - n] = 15;
                comboCount[n] += 1;
                comboCount[1 - n] = 0;
                if (fighterY[1 - n] != 142 || comboCount[n] == 3) {
                    actionState[1 - n] = 12;
                    velocityY[1 - n] = -9;
                    velocityX[1 - n] = -3;
                }
            }
        }
    }

    /**
     * One pass of game logic. It first runs the fade-in countdown. Then it runs one of: the
     * fade-out, the splash timers, the one-time menu set-up at 900, or, during a fight, either the
     * charge or hit pause or a full step in this order: AI, combo timeout, movement, animation,
     * blocking, hit checks, facing.
     */
    private void updateGame() {
        if (fadeLevel <= 60) {
            fadeLevel -= 2;
            // Holding countdownStart at the current time keeps ROUND and GO from starting until
            // the fade-in ends.
            countdownStart = System.currentTimeMillis();
            if (fadeLevel == -2) {
                fadeLevel = 62;
            }
        }
        if (fadeStep > 0) {
            advanceFade();
        }
        else if (screenState == 700) {
            if (System.currentTimeMillis() - roundStartTime > 1000) {
                roundStartTime = System.currentTimeMillis();
                screenState = 800;
                try {
                    logoImage = Image.createImage("/data/clogo.png");
                }
                catch (Exception e) {}
            }
        }
        else if (screenState == 800) {
            if (System.currentTimeMillis() - roundStartTime > 1000) {
                roundStartTime = System.currentTimeMillis();
                screenState = 900;
            }
        }
        else if (screenState == 900) {
            // State 900 plays the menu tune, goes to the main menu through resetGame, and swaps
            // the logo for the menu image; it is the first place a Sound is created.
            soundData = soundLoader.readResource("/data/menu.ott");
            sound = new Sound(soundData, Sound.FORMAT_TONE);
            sound.setGain(128);
            soundData = null;
            if (soundOn) {
            	sound.play(0);
            }
            resetGame();
            score = 0;
            logoImage = null;
            try {
                logoImage = Image.createImage("/data/logo.png");
            }
            catch (Exception e) {}
        }
        else if (screenState == 3000) {
            // A 300 ms pause for a starting special move; adding 300 to roundStartTime keeps the
            // round clock from counting it.
            if (chargeActive) {
                if (System.currentTimeMillis() - chargeStartTime > 300) {
                    chargeActive = false;
                    roundStartTime += 300;
                }
            }
            else if (hitEffectActive) {
                // After the 300 ms hit pause, a third combo hit sends its target into the
                // knockdown state at step 0 and clears both counts. Otherwise a running combo gets
                // a fresh start time for its 500 ms window.
                if (System.currentTimeMillis() - lastHitTime > 300) {
                    hitEffectActive = false;
                    hitFlags[1] = hitFlags[0] = false;
                    roundStartTime += 300;
                    if (comboCount[0] == 3 || comboCount[1] == 3) {
                        if (comboCount[0] == 3) {
                            actionState[1] = 12;
                            actionStep[1] = 0;
                        }
                        else {
                            actionState[0] = 12;
                            actionStep[0] = 0;
                        }
                        comboCount[0] = 0;
                        comboCount[1] = 0;
                    }
                    else if (comboCount[0] > 0 || comboCount[1] > 0) {
                        lastHitTime = System.currentTimeMillis();
                    }
                }
            }
            else {
                if (!roundOver) {
                    updateAi();
                }
                else {
                    velocityX[1] = 0;
                }
                // A combo ends when 500 ms pass without another hit.
                if ( (comboCount[0] > 0 || comboCount[1] > 0) &&
					(System.currentTimeMillis() - lastHitTime > 500)) {
                    comboCount[0] = 0;
                    comboCount[1] = 0;
                }
                // Movement runs before animation, and animation before checkHit, so a strike
                // window opened in this pass is tested in the same pass.
                updateFighter(0);
                updateFighter(1);
                updateFighterAction(0);
                updateFighterAction(1);
                // Auto-block for the player: when the opponent's strike window is open and the
                // player is walking away within 60 px, the player switches to blocking. Facing 0
                // means facing left, so speed 4 means moving right, away from an opponent on the
                // left.
                if (hitPending[1] && actionState[0] != 11) {
                    if (facing[0] == 0 && velocityX[0] == 4) {
                        if (fighterX[0] - fighterX[1] < 60) {
                            actionState[0] = 11;
                            animFrame[0] = 17;
                            actionStep[0] = 0;
                            velocityX[0] = 0;
                        }
                    }
                    else if (facing[0] > 0 && velocityX[0] == -4) {
                        if (fighterX[1] - fighterX[0] < 60) {
                            actionState[0] = 11;
                            animFrame[0] = 17;
                            actionStep[0] = 0;
                            velocityX[0] = 0;
                        }
                    }
                }
                else if (!hitPending[1] && actionState[0] == 11 &&
					actionStep[0] >= 3) {
                    // A block ends after three animation steps once the window has closed; the
                    // player returns to idle or, if the key is still held, to walking.
                    animFrame[0] = 2;
                    actionState[0] = 0;
                    if (keyHeld) {
                        actionState[0] = 1;
                        if (facing[0] == 0) {
                            velocityX[0] = 4;
                        }
                        else {
                            velocityX[0] = -4;
                        }
                    }
                    actionDelay[0] = 200;
                }
                // The opponent blocks by the same rule, but without a distance limit.
                if (hitPending[0] && actionState[1] != 11) {
                    if (facing[1] == 0 && velocityX[1] == 4) {
                        actionState[1] = 11;
                        animFrame[1] = 17;
                        actionStep[1] = 0;
                        velocityX[1] = 0;
                    }
                    else if (facing[1] > 0 && velocityX[1] == -4) {
                        actionState[1] = 11;
                        animFrame[1] = 17;
                        actionStep[1] = 0;
                        velocityX[1] = 0;
                    }
                }
                else if (!hitPending[0] && actionState[1] == 11 &&
					actionStep[1] >= 3) {
                    animFrame[1] = 2;
                    actionState[1] = 0;
                    if (keyHeld) {
                        if (facing[1] == 0) {
                            velocityX[1] = 4;
                        }
                        else {
                            velocityX[1] = -4;
                        }
                    }
                    actionDelay[1] = 200;
                }
                checkHit(0);
                checkHit(1);
                // Facing turns toward the other fighter only for a fighter on the ground. Both
                // tests look at the player's actionState, so while the player is in a special move
                // neither facing changes.
                if (fighterX[0] > fighterX[1]) {
                    if (velocityY[0] == 0 && (actionState[0] < 5 || actionState[0] > 7)) {
                    	facing[0] = 0;
                    }
                    if (velocityY[1] == 0 && (actionState[0] < 5 || actionState[0] > 7)) {
                    	facing[1] = DirectGraphics.FLIP_HORIZONTAL;
                    }
                }
                else if (fighterX[0] < fighterX[1]) {
                    if (velocityY[0] == 0 && (actionState[0] < 5 || actionState[0] > 7)) {
                    	facing[0] = DirectGraphics.FLIP_HORIZONTAL;
                    }
                    if (velocityY[1] == 0 && (actionState[0] < 5 || actionState[0] > 7)) {
                    	facing[1] = 0;
                    }
                }
            }
        }
    }

    private void moveLeft() {
        if (screenState == 2000) {
            // On the select screen one column is 2 indices; from index 0 or 1 it wraps to 4 or 5.
            selectionIndex -= (selectionIndex > 1) ? 2: -4;
        }
        else {
            if (freezing[0] || roundOver) {
            	return;
            }
            // fighter 1
            if (velocityY[0] == 0 && (actionState[0] == 0 ||
				actionState[0] == 2)) {
                // Speed is set only on the ground, from idle or state 2, so pressing left in
                // mid-air keeps the jump's horizontal speed.
                velocityX[0] = -4;
            }
            if (actionState[0] == 0) {
            	actionState[0] = 1;
            }
            // A fighter in hit reaction switches to blocking.
            if (actionState[0] == 9) {
            	actionState[0] = 11;
            }
            keyHeld = true;
            if (actionState[0] == 9) {
            	animFrame[0] = 17;
            }
            // Restarting the step and its timer makes the walk cycle start again after a full 200
            // ms.
            actionStep[0] = 0;
            actionDelay[0] = 200;
            lastActionTime[0] = System.currentTimeMillis();
        }
    }

    private void moveRight() {
        if (screenState == 2000) {
            // Moves one column right, wrapping 4 to 0 and 5 to 1.
            selectionIndex += (selectionIndex < 4) ? 2:-4;
        }
        else {
            if (freezing[0] || roundOver) {
            	return;
            }
            if (velocityY[0] == 0 && (actionState[0] == 0 ||
				actionState[0] == 2)) {
                velocityX[0] = 4;
            }
            if (actionState[0] == 0) {
            	actionState[0] = 1;
            }
            if (actionState[0] == 9) {
            	actionState[0] = 11;
            }
            keyHeld = true;
            if (actionState[0] == 9) {
            	animFrame[0] = 17;
            }
            actionStep[0] = 0;
            actionDelay[0] = 200;
            lastActionTime[0] = System.currentTimeMillis();
        }
    }

    /**
     * On the select screen it toggles between the two rows of a column; in a fight it starts a
     * jump, from idle only.
     */
    private void jump() {
        if (screenState == 2000) {
            if (selectionIndex % 2 == 0) {
            	selectionIndex += 1;
            }
            else {
            	selectionIndex -= 1;
            }
        }
        else {
            if (actionState[0] != 0 || freezing[0] || roundOver) {
            	return; // character already has an action or freezing or game over
            }
            actionState[0] = 2;
            if (velocityY[0] == 0) {
            	// Only from the ground; see updateFighter for the 81 px arc.
            	velocityY[0] = -17;
            }
            animFrame[0] = 4;
        }
    }

    /**
     * Chooses the opponent's next action from both fighters' states and their distance, then
     * applies it only if it differs from the last choice. Rolls are the absolute value of nextInt
     * % 100, from 0 to 99.
     */
    private void updateAi() {
        if (!fightStarted) {
        	return;
        }

        int previous = aiAction;

        if (actionState[1] == 0) {
            if (actionState[0] == 12) {
                if (Math.abs(fighterX[0] - fighterX[1]) <= 76) {
                	aiAction = 2;
                }
            }
            else if (Math.abs(fighterX[0] - fighterX[1]) <= 30) {
                // Within 30 px, rolls 0–1 give special 1, 49–51 special 2, 98–99 special 3, 2–24 a
                // punch and 76–97 a kick; the other 48 values mean standing still. Because a
                // repeated pick is ignored, the same attack needs a different choice in between to
                // run again.
                int roll = Math.abs(random.nextInt() % 100);
                if (roll == 0 || roll == 1) {
                	aiAction = 40; // character special move 1
                }
                else if (roll == 50 || roll == 49 || roll == 51) {
                	aiAction = 41; // character special move 2
                }
                else if (roll == 99 || roll == 98) {
                	aiAction = 42; // character special move 3
                }
                else if (roll < 25) {
                    aiAction = 20; // punch
                }
                else if (roll > 75) {
                    aiAction = 30; // kick
                }
                else {
                	aiAction = 0;
                }
            }
            else if (actionState[0] == 0) {
                aiAction = 1; // move toward opponent
            }
            else if (actionState[0] >= 3 && actionState[0] <= 7) {
                // Against an attacking player: 25% stand, 25% punch or kick by the roll's parity
                // ((roll % 2 + 2) × 10 gives 20 or 30), 25% step back, 25% jump back.
                int roll = Math.abs(random.nextInt() % 100);
                if (roll < 25) {
                	aiAction = 0;
                }
                else if (roll < 50) {
                    aiAction = ( (roll % 2) + 2) * 10;
                }
                else if (roll < 75) {
                    aiAction = 2;
                }
                else {
                	aiAction = 12;
                }
            }
            else if (actionState[0] == 2) {
                // Against a jumping player: half the time stand, a quarter punch or kick, a
                // quarter advance.
                int roll = Math.abs(random.nextInt() % 100);
                if (roll < 50) {
                	aiAction = 0;
                }
                else if (roll < 75) {
                    aiAction = ( (roll % 2) + 2) * 10;
                }
                else {
                	aiAction = 1;
                }
            }
            else if (actionState[0] == 10) { // charging auto
                // When the player charges, the opponent advances with at least 75 energy and
                // otherwise charges too.
                if (energy[1] >= 75) {
                	aiAction = 1;
                }
                else {
                	aiAction = 70;
                }
            }
        }
        else if (actionState[1] == 1) { // moving
            // A walking opponent stops within 30 px of an idle or charging player, within 42 px of
            // a walking one, or within 76 px of a jumping one. Farther than 76 px from a player in
            // any other state, it stops with more than 75 energy and otherwise starts charging.
            if (actionState[0] == 0 || actionState[0] == 10) {
                if (Math.abs(fighterX[0] - fighterX[1]) <= 30) {
                	aiAction = 0;
                }
            }
            else if (actionState[0] == 1) {
                if (Math.abs(fighterX[0] - fighterX[1]) <= 42) {
                	aiAction = 0;
                }
            }
            else {
                if (Math.abs(fighterX[0] - fighterX[1]) > 76) {
                    if (energy[1] > 75) {
                        aiAction = 0;
                        lastAiTime = System.currentTimeMillis();
                    }
                    else {
                    	aiAction = 70;
                    }
                }
                else if (actionState[0] == 2) {
                	aiAction = 0;
                }
            }
        }
        else if (actionState[1] == 10) {
            // Charging stops within 36 px of the player or at 75 energy.
            if (Math.abs(fighterX[0] - fighterX[1]) <= 36) {
                aiCharging = true;
                aiAction = 0;
                lastAiTime = System.currentTimeMillis();
            }
            else if (energy[1] >= 75) {
                aiCharging = true;
                aiAction = 0;
                lastAiTime = System.currentTimeMillis();
            }
        }

        if (aiAction != previous) {
            // A new choice restarts its animation from step 0.
            actionStep[1] = 0;
            switch (aiAction) {
                case 0: // stop moving
                    actionState[1] = 0;
                    velocityX[1] = 0;
                    animFrame[1] = 2;
                    break;
                case 1: // move forward
                case 2: // move backward
                    actionState[1] = 1;
                    if (aiAction == 1) {
                        // Facing 0 means facing left, so forward is -4 and backward is +4.
                        if (facing[1] == 0) {
                            velocityX[1] = -4;
                        }
                        else {
                            velocityX[1] = 4;
                        }
                    }
                    else {
                        if (facing[1] > 0) {
                            velocityX[1] = -4;
                        }
                        else {
                            velocityX[1] = 4;
                        }
                    }
                    animFrame[1] = 2;
                    break;
                case 10: // jump
                case 11: // jump forward
                case 12: // jump backward
                    actionState[1] = 2;
                    if (aiAction == 11) {
                        if (facing[1] == 0) {
                            velocityX[1] = -3;
                        }
                        else {
                            velocityX[1] = 3;
                        }
                    }
                    else if (aiAction == 12) {
                        if (facing[1] > 0) {
                            velocityX[1] = -3;
                        }
                        else {
                            velocityX[1] = 3;
                        }
                    }
                    // Opponent jumps start at -13 and rise 13 + 11 + … + 1 = 49 px.
                    velocityY[1] = -13;
                    animFrame[1] = 4;
                    break;
                case 20: // single stand punch
                case 30: // single stand kick
                case 50: // multiple stand punch
                case 60: // multiple stand kick
                	velocityX[1] = 0;
                    // Code 20 punches and the others kick; 20 and 30 strike once, 50 and 60 three
                    // times. The 50 ms delay keeps the wind-up short.
                    if (aiAction == 20) {
                        actionState[1] = 3;
                    }
                    else {
                        actionState[1] = 4;
                    }
                    animFrame[1] = 5;
                    actionDelay[1] = 50;
                    if (aiAction < 40) {
                        hitsLeft = 1;
                    }
                    else {
                        hitsLeft = 3;
                    }
                    break;
                case 40: // character special move 1
                case 41: // character special move 2
                case 42: // character special move 3
                    // Codes 40, 41 and 42 map to actionState 5, 6 and 7.
                    actionState[1] = aiAction - 35;
                    break;
                case 70: // recover energy faster
                    actionState[1] = 10;
                    animFrame[1] = 18;
                    velocityX[1] = 0;
                    break;
            }
        }
    }

    /**
     * On the select screen, the down key switches rows within a column; it does nothing elsewhere.
     */
    private void toggleSelection() {
        if (screenState == 2000) {
            if (selectionIndex % 2 == 0) {
            	selectionIndex += 1;
            }
            else {
            	selectionIndex -= 1;
            }
        }
    }

    /**
     * Starts level 1 with an unlocked character. A locked character other than slot 2 opens the
     * download page, and a locked slot 2 does nothing.
     */
    private void confirmSelection() {
        if (screenState == 2000) {
            if (progress[selectionIndex] == 1) {
                screenState = 3000;
                characterId[0] = selectionIndex + 1;
                startRound(1);
            }
            else if (selectionIndex != 2) {
                screenState = 5000;
            }
        }
    }

    /**
     * Clears to black and sets small white text for the download pages drawn after it.
     */
    private void drawLoading(Graphics g) {
        g.setColor(0x0000, 0x0000, 0x0000);
        g.fillRect(0x0000, 0x0000, 0x00B0, 0x00D0);
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
        g.setFont(font);
        g.setColor(0x00FF, 0x00FF, 0x00FF);
    }

    /**
     * Kick is allowed only in a fight, from idle or jump state 2. The 50 ms delay lets the wind-up
     * frame pass quickly, and the strike step then sets 200.
     */
    private void kick() {
        if (freezing[0] || roundOver) {
            return;
        }

        if (screenState == 3000) {
            if (!(actionState[0] == 0 || actionState[0] == 2)) {
                return;
            }
            if (actionState[0] >= 5 && actionState[0] <= 7) {
                return;
            }
            actionState[0] = 4;
            actionDelay[0] = 50;
            actionStep[0] = 0;
        }
    }

    /**
     * Follows the same rules as kick but enters punch state 3.
     */
    private void punch() {
        if (freezing[0] || roundOver) {
            return;
        }

        if (screenState == 3000) {
            if (!(actionState[0] == 0 || actionState[0] == 2)) {
                return;
            }
            if (actionState[0] >= 5 && actionState[0] <= 7) {
                return;
            }
            actionState[0] = 3;
            actionDelay[0] = 50;
            actionStep[0] = 0;
        }
    }

    /**
     * Charging starts only from idle and steps every 100 ms; bounceOffset is cleared so the
     * lightning starts at its base.
     */
    private void charge() {
        if (screenState == 3000) {
            if (actionState[0] != 0) {
                return;
            }
            bounceOffset[0] = 0;
            actionState[0] = 10;
            actionDelay[0] = 100;
            actionStep[0] = 0;
        }
    }

    /**
     * Logs a fight key and advances the special-move sequence: 2, then 6, 4 or 5, then the forward
     * key (7 or the left arrow when facing left, 9 or the right arrow when facing right). A
     * complete sequence picks the special by its middle key: 6 gives move 1, 4 move 2, 5 move 3.
     */
    private void recordKey(int key) {
        for (int shift = 3; shift >= 0; shift--) {
            recentKeys[shift + 1] = recentKeys[shift];
        }
        // Digit keys are stored as their number; negative codes are kept as they are so they can
        // match the arrow constants.
        if (key < 0) {
            recentKeys[0] = keyHistory[comboState] = key;
        }
        else {
            recentKeys[0] = keyHistory[comboState] = key - '0';
        }

        // A wrong key resets the sequence to 0 without being tested as a new start, so 2, 2, 6, 9
        // triggers nothing, while 2, 6, 9 facing right gives move 1.
        if (comboState == 0) {
            if (keyHistory[comboState] == keyDigits[7]) {
            	comboState = 1;
            }
        }
        else if (comboState == 1) {
            if (keyHistory[comboState] == keyDigits[1] ||
				keyHistory[comboState] == keyDigits[5] ||
				keyHistory[comboState] == keyDigits[6]) {
                comboState = 2;
            }
            else {
                comboState = 0;
            }
        }
        else if (comboState == 2) {
            if ( ( (facing[0] == 0 && (keyHistory[comboState] == keyDigits[3] ||
                    keyHistory[comboState] == KEY_LEFT_ARROW)) ||
                    (facing[0] == DirectGraphics.FLIP_HORIZONTAL &&
					(keyHistory[comboState] == keyDigits[4] || keyHistory[comboState] == KEY_RIGHT_ARROW)))) {
            	comboState = 3;
            }
            else {
            	comboState = 0;
            }
        }

        if (comboState == 3) {
            if (keyHistory[1] == 6) {
            	actionState[0] = 5;
            }
            else if (keyHistory[1] == 4) {
            	actionState[0] = 6;
            }
            else if (keyHistory[1] == 5) {
            	actionState[0] = 7;
            }
            // The move begins at step 0 with a 100 ms delay; keyPressed then resets comboState.
            actionStep[0] = 0;
            actionDelay[0] = 100;
        }
    }

    /**
     * Game loop: logic, then a repaint that serviceRepaints waits for, then a 10 ms sleep. Some
     * states change inside paint, so waiting for the repaint keeps those changes in step with the
     * logic.
     */
    public void run() {
        while (running) {
            if (!gameOver) {
                if (!menuOpen) {
                	updateGame();
                }
                if (gameOver) {
                	gameOverTime = System.currentTimeMillis();
                }
            }
            repaint();
            serviceRepaints();
            try {
                Thread.sleep(10);
            }
            catch (InterruptedException e) {}
        }
    }

    /**
     * Releasing any key stops the player walking or charging and returns the player to idle; only
     * 7, 9 and the side arrows clear keyHeld.
     */
    protected void keyReleased(int key) {
        if (actionState[0] == 1 || actionState[0] == 10) {
            velocityX[0] = 0;
            actionState[0] = 0;
            actionDelay[0] = 200;
            actionStep[0] = 0;
        }
        if (key == keyDigits[3] + '0' || key == KEY_LEFT_ARROW ||
				key == keyDigits[4] + '0' || key == KEY_RIGHT_ARROW) {
        	keyHeld = false;
        }
    }

    /**
     * KEY_SOFTKEY1 is the left soft key and KEY_SOFTKEY2 the right one.
     */
    protected void keyPressed(int key) {
        // Handles every key: the pause menu first, then the download and name pages, then the
        // special-move sequence in a fight, then the menus, the soft keys and the fight controls.
        int gameAction = getGameAction(key);
        if ( (key == KEY_SOFTKEY1 || gameAction == FIRE) && menuOpen) {
            switch (pauseSelection) {
                case 0: //Continue
                    menuOpen = false;
                    if (screenState == 3000) {
                        // Continue shifts the round clock and the intro start by the length of the
                        // pause, so neither loses time.
                        roundStartTime += System.currentTimeMillis() -
							pauseStart;
                    }
                    if (introPhase) {
                        introStartTime += System.currentTimeMillis() -
							pauseStart;
                    }
                    break;
                case 1: // NewGame
                    menuOpen = false;
                    score = 0;
                    resetGame();
                    break;
                // The sound choice is saved at once, "0" for on and "1" for off.
                case 2:
                    soundOn = !soundOn;
                    if (soundOn) {
                        sound.play(0);
                        PreferenceStore.saveString("sound.dat", "0");
                    }
                    else {
                        sound.stop();
                        PreferenceStore.saveString("sound.dat", "1");
                    }
                    break;
                case 3: // Exit Game
                    midlet.notifyDestroyed();
                    break;
            }
        }
        else {
            if (screenState == 5000) {
                if (key == KEY_SOFTKEY2) {
                    screenState = 2000;
                }
                return;
            }
            else if (screenState == 5003) {
                if (key == KEY_SOFTKEY2) {
                    screenState = 2000;
                }
                else if (key == KEY_SOFTKEY1) {
                    screenState = 5004;
                }
                return;
            }
            else if (screenState == 5006) {
                if (key == KEY_SOFTKEY2) {
                    screenState = 2000;
                }
                return;
            }
            else if (screenState >= 4000) {
                // UP steps from A to Z, then 0 to 9, then back to A; DOWN runs the other way. The
                // checks use the gaps beside the ranges: 'Z' + 1 becomes '0', and '9' + 1 falls in
                // the gap and becomes 'A'.
                if (screenState == 4000) {
                    if (gameAction == UP) {
                        nameChars[nameCursor] += 1;
                        if (nameChars[nameCursor] > 'Z') {
                            nameChars[nameCursor] = '0';
                        }
                        if (nameChars[nameCursor] > '9' &&
							nameChars[nameCursor] < 'A') {
                            nameChars[nameCursor] = 'A';
                        }
                    }
                    else if (gameAction == DOWN) {
                        nameChars[nameCursor] -= 1;
                        if (nameChars[nameCursor] < 'A' &&
							nameChars[nameCursor] > '9') {
                            nameChars[nameCursor] = '9';
                        }
                        if (nameChars[nameCursor] < '0') {
                            nameChars[nameCursor] = 'Z';
                        }
                    }
                    else if (key == KEY_SOFTKEY2) {
                        // The right soft key stores the name and score in the top three and shows
                        // the table.
                        screenState = 4200;
                        saveHighScores();
                        return;
                    }
                    else if (gameAction == LEFT) {
                        nameCursor -= (nameCursor > 0) ? 1 : 0;
                    }
                    else if (gameAction == RIGHT) {
                        nameCursor += (nameCursor < 2) ? 1 : 0;
                    }
                }
                else if (screenState == 4200) {
                    // Any key on the table restarts the menu through state 900.
                    screenState = 900;
                }
                return;
            }
            else if (screenState == 3000 && velocityY[0] == 0) {
                // In a fight on the ground, keys go through the special-move sequence first. A key
                // that completes or advances the sequence does nothing else.
                if (!fightStarted) {
                    return;
                }
                if (actionState[0] >= 5 && actionState[0] <= 7) {
                    return;
                }
                recordKey(key);
                if (comboState == 3) {
                    comboState = 0;
                    return;
                }
                else if (comboState > 0) {
                    return;
                }
            }
			
            if (!gameOver) {
                if (screenState == 2000 && key == KEY_SOFTKEY1) {
                    confirmSelection();
                }
            /* menu select game option case */
                else if (screenState == 1000) {
                    // The main menu cursor is clamped to 0 through 6.
                    if (gameAction == UP) {
                        selectionIndex -= (selectionIndex > 0) ? 1 : 0;
                    }
                    else if (gameAction == DOWN) {
                        selectionIndex += (selectionIndex < 6) ? 1 : 0;
                    }
                    else if ( (key == KEY_SOFTKEY1) || (gameAction == FIRE)) {
                        switch (selectionIndex) {
                            case 0:
                                screenState = 2000;
                                break;
                            case 1:
                                soundOn = !soundOn;
                                if (soundOn) {
                                    sound.play(0);
                                    PreferenceStore.saveString("sound.dat", "0");
                                }
                                else {
                                    sound.stop();
                                    PreferenceStore.saveString("sound.dat", "1");
                                }
                                break;
                            case 2:
                                screenState = 1180;
                                break;
                            case 3:
                                screenState = 1200;
                                break;
                            case 4:
                                screenState = 1300;
                                helpPage = 0;
                                break;
                            case 5:
                                screenState = 1400;
                                break;
                            case 6:
                                midlet.notifyDestroyed();
                                break;
                        }
                    }
                }
                else if (screenState > 1000 && screenState < 2000) {
                    // On sub-pages the right soft key returns to the menu; the left soft key
                    // confirms 1183, opens the list from 1186, or turns the help page.
                    if (key == KEY_SOFTKEY2) {
                		screenState = 1000; 
                	}
                    else {
						if (screenState == 1183) {
							if (key == KEY_SOFTKEY1) {
								++screenState;
							}
						}
						else if (screenState == 1186) {
							if (key == KEY_SOFTKEY1 && remoteResults[0] != "") {
								screenState = 1190;
							}
						}
						if (screenState == 1300 && key == KEY_SOFTKEY1) {
							++helpPage;
							if (helpPage >= 4) {
								helpPage = 0;
							}
						}
					}
                }
                else if (key == KEY_SOFTKEY2 && ! menuOpen) {
                    // On the select screen the right soft key returns to the main menu. On other
                    // pages not handled above, either soft key opens the pause menu, except during
                    // the splash states.
                    if (screenState != 700 && screenState != 800 && screenState != 900) {
						if (screenState == 2000) {
							screenState = 1000;
							selectionIndex = 0;
						}
						else {
							menuOpen = true;
							pauseStart = System.currentTimeMillis();
						}
					}
                } // key opt = open the game menu
                else if (key == KEY_SOFTKEY1 && ! menuOpen) {
                    if (screenState != 700 && screenState != 800 && screenState != 900) {
						menuOpen = true;
						pauseStart = System.currentTimeMillis();
					}
                }
            /* character selection page */
                else if (screenState == 2000) {
                    if (gameAction == LEFT) {
                    	moveLeft();
                    }
                    else if (gameAction == RIGHT) {
                    	moveRight();
                    }
                    else if (gameAction == UP) {
                    	jump();
                    }
                    else if (gameAction == DOWN) {
                    	toggleSelection();
                    }
                }
            /* fight controls */
                else {
                    // Fight keys wait for GO, and stop working once the round is decided or while
                    // a special move runs.
                    if (!fightStarted || roundOver) {
                    	return;
                    } // fight has not start yet (count down)
                    if (actionState[0] >= 5 && actionState[0] <= 7) {
                    	return;
                    } 
			
					if (key == keyDigits[0] + '0') {
                    	kick();
                    } // number 3
                    else if (key == keyDigits[2] + '0') {
                    	punch();
                    } // number 1
                    else if (key == keyDigits[5] + '0') {
                        // Jumps with a sideways speed of 3. After a successful jump, moveLeft
                        // keeps that speed because the fighter is already airborne, but it still
                        // marks the key as held.
                        jump();
                        velocityX[0] = -3;
                        moveLeft();
                    } // number 4
                    else if (key == keyDigits[6] + '0') {
                        jump();
                        velocityX[0] = 3;
                        moveRight();
                    } // number 6
                    else if (key == keyDigits[8] + '0') {
                    	charge();
                    } // number 8
                    else if (key == keyDigits[3] + '0' || key == KEY_LEFT_ARROW) { 
                        if (! menuOpen) {
                        	moveLeft(); 
                        }
                    } // number 7 or left
                    else if (key == keyDigits[4] + '0' || key == KEY_RIGHT_ARROW) {
                        if (! menuOpen) {
                        	moveRight();
                        }
                    }  // number 9 or right
                    else if (key == keyDigits[1] + '0' || key == KEY_UP_ARROW) {
                        if (! menuOpen) {
                        	jump();
                        }
                        else {
						/* open menu option */
                            pauseSelection -= (pauseSelection > 0) ? 1 : 0;
                        }
                    } // number 5 or up
                    else if (key == keyDigits[5] + '0' || key == KEY_DOWN_ARROW) { 
                        // Digit 4 is already taken by the jump-left branch above, so only the down
                        // arrow reaches here; with the pause menu open it moves the pause cursor
                        // down.
                        if (! menuOpen) {
                        	toggleSelection();
                        }
                        else {
                        /* open menu option */
                            pauseSelection += (pauseSelection < 3) ? 1 : 0;
                        }
                    } // down
                    else if (gameAction == FIRE && ! menuOpen) {
                    	confirmSelection();
                    }
                }

            }
    		else if (System.currentTimeMillis() - gameOverTime >= 1000) {
	                // After Game Over, a key pressed at least 1000 ms later saves progress and
	                // returns to the menu.
	                saveProgress();
	                score = 0;
	                resetGame();
    		}
    	}
    }

    /**
     * Each time the canvas is shown, it resumes the tune if sound is on and starts a new loop
     * thread.
     */
    protected void showNotify() {
        if (soundOn) {
            if (sound != null) {
                sound.setGain(128);
                sound.play(0);
            }
        }
        running = true;
        new Thread(this).start();
    }

    /**
     * Going hidden opens the pause menu at Continue, records the time, and lets the loop thread
     * end.
     */
    protected void hideNotify() {
        pauseSelection = 0; // 4 selection in total
        menuOpen = true;
        pauseStart = System.currentTimeMillis();
        running = false;
    }

    /**
     * Reads the three stored strings. For sound.dat, "5" (nothing stored) turns sound on and
     * stores "0", "0" means on, and any other number means off. high.dat and save.dat begin with a
     * flag digit, where 0 means nothing saved.
     */
    private void loadSettings() {
        String saveData = PreferenceStore.loadString("save.dat", "0");
        String highData = PreferenceStore.loadString("high.dat", "0");
        int length = highData.length();
        String soundSetting = PreferenceStore.loadString("sound.dat", "5");

        if (Integer.parseInt(soundSetting) == 5) {
            soundOn = true;
            PreferenceStore.saveString("sound.dat", "0");
        }
        else if (Integer.parseInt(soundSetting) == 0) {
        	soundOn = true;
        }
        else {
        	soundOn = false;
        }

        if (Integer.parseInt(highData.substring(0, 1)) == 0) {
            for (int i = 0; i < 3; i++) {
                highScores[i] = 0x0000;
                highScoreNames[i] = "AAA";
            }
        }
        else {
            // Layout written by saveHighScores: each score as 100000 + score, six digits, then
            // three names. Scores 1450, 300 and 0 with names ABC, AAA, AAA give
            // 101450100300100000ABCAAAAAA, so characters 1 to 5 read 01450.
            highScores[0] = Integer.parseInt(highData.substring(1, 6));
            highScores[1] = Integer.parseInt(highData.substring(7, 12));
            highScores[2] = Integer.parseInt(highData.substring(13, 18));
            highScoreNames[0] = highData.substring(18, 21);
            highScoreNames[1] = highData.substring(21, 24);
            highScoreNames[2] = highData.substring(24, length);
        }

        if (Integer.parseInt(saveData.substring(0, 1)) == 0) {
            unlockedStage = 0x0000;
            progress[1] = 0x0000;
            progress[2] = 0x0000;
            progress[3] = 0;
            progress[4] = 0;
            progress[5] = 0;
            coins = 0x0000;
        }
        else {
            // Layout written by saveProgress: 100 + stage as three characters, then a 1 and the
            // five unlock digits, then the coin count. Stage 1, only slot 2 unlocked and 1 coin
            // give 1011010001. Character 5, slot 2's digit, is not read, since slot 2 follows from
            // the stage.
            unlockedStage = Integer.parseInt(saveData.substring(1, 3));
            if (unlockedStage >= 1) {
                progress[2] = 1;
            }
            progress[1] = Integer.parseInt(saveData.substring(4, 5));
            progress[3] = Integer.parseInt(saveData.substring(6, 7));
            progress[4] = Integer.parseInt(saveData.substring(7, 8));
            progress[5] = Integer.parseInt(saveData.substring(8, 9));
      
            coins = Integer.parseInt(saveData.substring(9));
        }

    }

    /**
     * Packs the unlock digits for slots 1 to 5 behind a leading 1 so their zeros are kept; for
     * example, slots 1 and 4 unlocked give 110010.
     */
    private void saveProgress() {
        int index = 100000 + (progress[1] * 10000) + (progress[2] * 1000) +
            (progress[3] * 100) + (progress[4] * 10) + progress[5];
        PreferenceStore.saveString("save.dat", "" + (100 + unlockedStage) + index + coins);
    }

    private void saveHighScores() {
        // The score goes into the first slot it equals or beats, and the entries below it move
        // down one slot with their names, dropping the old third entry. Setting i to 3 stops the
        // loop. Example: 500, 300, 100 with a new 600 becomes 600, 500, 300.
        for (int i = 0; i < 3; i++) {
            if (score >= highScores[i]) {
                for (int j = 2; j > i; j--) {
                    highScores[j] = highScores[j - 1];
                    highScoreNames[j] = highScoreNames[j - 1];
                }
                highScores[i] = score;
                highScoreNames[i] = "" + nameChars[0] + nameChars[1] + nameChars[2];
                i = 3;
            }
        }
        // Adding 100000 keeps each score at six digits with leading zeros, as loadSettings
        // expects.
        PreferenceStore.saveString("high.dat", "" + (100000 + highScores[0]) +
            (100000 + highScores[1]) + (100000 + highScores[2]) + highScoreNames[0] +
            highScoreNames[1] + highScoreNames[2]);
    }
}
