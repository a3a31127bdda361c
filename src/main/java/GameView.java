/*
 * Runs a timed dial game on a 176 by 208 full-screen MIDP canvas. A cursor sweeps round a circle
 * of markers, and pressing the key shown on a marker as the cursor reaches it fills a meter; a
 * full meter launches one of three mini-games (repeating a pad sequence, keeping a sliding object
 * between two limits, timing presses to catch four flyers), and a shop spends the score to unlock
 * further character animation scripts. One worker thread loops updateClock, handleInput, endKeys
 * and update, then repaints and blocks until paint reports the frame drawn, so logic and drawing
 * strictly alternate. The int field state selects what every method does; setScreen changes it
 * either at once or through a wait screen, around which onStateLeave, prepareState and
 * onStateEnter load resources and reset per-state data. Many transitions are fired from inside
 * draw methods once an animation has run its full length, and every age, timer and delay is
 * measured against the static clock gameTime, which stops while paused.
 */
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameView extends Canvas implements Runnable, CommandListener {
    /**
     * Sprite sheets found through TextRenderer.findSheet whose rects arrays supply the glyph
     * rectangles that layout code reads sizes from. winFont and trainFont are set in prepareState
     * on the way into the main menu and cleared by unloadImages; drawFrame, drawTitle and the
     * lower half of drawShop check winFont for null.
     */
    static FontSet fontFunc = null;
    static FontSet winFont = null;
    static FontSet trainFont = null;
    static FontSet interfaceFont = null;
    static FontSet textFont = null;
    /**
     * Owning MIDlet: supplies the Display in startGame and receives destroyApp when the loop in
     * run ends.
     */
    FirstLove midlet;
    /**
     * Handshake between the worker thread and paint: run clears painted and waits, paint draws
     * only while neither flag is set, then sets painted and notifies, so each loop pass waits for
     * one finished frame.
     */
    private boolean painted;
    private boolean painting;
    /**
     * Last mapped key code from keyPressed and keyReleased; 1000 means no key. handleInput and
     * endKeys put them back to 1000 on every pass, so a press is acted on in one frame only.
     */
    private int pressedKey = 1000;
    private int releasedKey = 1000;
    /**
     * Milliseconds of real time since startTime, advanced by updateClock even while the game is
     * paused.
     */
    static long tick;
    /**
     * Value of tick when the wait screen was first painted; the deferred switch waits 2000 ms of
     * real time from it.
     */
    static long introStart;
    /**
     * gameTime at which a deferred switch finished its loading; only the quick transition path
     * measures from it.
     */
    static long transitionStart;
    /**
     * gameTime at which the current state began; most animations and countdowns of a state are
     * aged from it, so re-entering a state restarts them.
     */
    static long stateStart;
    /**
     * Also reset by every setScreen; text pages and the result page ignore select until scrollWait
     * ms after it, so their box-opening animation cannot be cut short.
     */
    static long menuStart;
    /**
     * While true, updateClock does not advance gameTime, freezing every timer measured against it.
     */
    private boolean paused = false;
    /**
     * Shared game clock in ms: updateClock adds real elapsed time only when not paused, so all
     * ages, countdowns and key delays stop during a pause.
     */
    public static long gameTime = 0L;
    /**
     * Wall-clock origin for tick, set once in the constructor.
     */
    public static long startTime;
    Image logo = null;
    /**
     * Each flag is set the first time its hint page opens in checkIntroTimers, after which that
     * hint is not opened again while the flag stays true.
     */
    boolean seenCatchHint = false;
    boolean seenPlayHint = false;
    boolean seenMemoryHint = false;
    boolean seenBalanceHint = false;
    boolean seenShopHint = false;
    /**
     * Which mini-game the start banner leads into: 0 the pad sequence (state 21), 1 the balance
     * game (24), 2 the catch game (26); startMiniGame takes it from pickMiniGame's group.
     */
    private int miniGame = 0;
    /**
     * Current screen and phase, -1 before initGame. Used values: 0 dial play, 1 main menu, 2 wait
     * screen, 6 pause dialog, 7 help, 8 high scores, 9 about, 10 name entry, 11 sound question,
     * 21-23 and 37 pad game, 24, 25, 35 and 36 balance game, 26-29 and 38 catch game, 30 shop, 31
     * buy dialog, 32 next-level dialog, 33 and 34 mini-game start and end, 40 level result, 41-45
     * hint pages, 46 completion page.
     */
    public int state = -1;
    /**
     * Source and target of a deferred switch while state is 2; updateState completes it.
     */
    private int nextFrom;
    private int nextState;
    /**
     * True once drawIntro has painted the wait screen; updateState starts no loading before then,
     * so the wait text is visible while prepareState works.
     */
    private boolean fadeShown = false;
    /**
     * Makes onStateLeave and prepareState run only once per deferred switch.
     */
    private boolean transitionDone = false;
    /**
     * Selects the 1000 ms gameTime wait instead of the 2000 ms real-time wait; every setScreen
     * call in this class passes quick as false.
     */
    private boolean shortTransition = false;
    private boolean introDone;
    /**
     * Full-screen background drawn first by most screens; loaded again when the sound question,
     * main menu or dial play is prepared.
     */
    public Image cover = null;
    /**
     * Random source for marker spawning and spark bursts; rng2 serves randRange.
     */
    private Random rng = null;
    /**
     * 1 while the press animation "17" plays at the cursor; dial keys are ignored until
     * updateLevel clears it after that animation's length.
     */
    int actionLocked = 0;
    int actionTime = 0;
    /**
     * Cursor angle in degrees 0-359 this frame and the previous one; the pair is the arc swept
     * this frame that inArc tests markers against.
     */
    int angle = 0;
    int prevAngle = 0;
    /**
     * 360 screen x/y pairs at indices degree*2 and degree*2+1, built once in initGame, so markers
     * and the cursor find their position by lookup instead of trigonometry each frame.
     */
    int[] orbit = null;
    /**
     * Angle of the last spawned marker; the next one is placed level[5] to 2*level[5]-1 degrees
     * further on.
     */
    int spawnAngle = 0;
    /**
     * Milliseconds of dial play in the current level, counting only updateLevel steps under 700
     * ms; it drives the cursor angle, the level banner and the level end.
     */
    int levelTime = 0;
    /**
     * gameTime of the previous updateLevel call, used to measure the step added to levelTime.
     */
    int lastTickMs = 0;
    /**
     * State a hint page returns to when it closes.
     */
    int backState = 0;
    /**
     * Row of levels in use; a value of 0 also hides Continue in the main menu.
     */
    int levelIndex = 0;
    /**
     * gameTime of the last spawn attempt; spawnLogic tries at most once every 500 ms.
     */
    int lastSpawnCheck = 0;
    /**
     * Fill value 0 to 10000; hits raise it, misses lower it, and because hitMarker clamps it a
     * full meter is exactly 10000, which is what starts a mini-game.
     */
    int meter = 0;
    /**
     * Points earned by dial hits and mini-game rewards and spent in the shop; name entry records
     * it in the high-score table.
     */
    int score = 0;
    /**
     * menuIndex is the item shown, menuCursor the item moved to; update copies the cursor into the
     * index once menuDelay has passed since moveTime, and drawMainMenu animates between the two in
     * that window.
     */
    int menuIndex = 0;
    int menuCursor = 0;
    /**
     * gameTime of the last menu move or selection; the menuDelay window after it plays the slide
     * or selection animation.
     */
    long moveTime = 0L;
    /**
     * gameTime of a menu selection, -1 when no selection is pending.
     */
    long pressTime = -1L;
    /**
     * Raised by drawMainMenu once the selection animation has run; updateState then performs the
     * switch.
     */
    boolean pendingMove = false;
    /**
     * State chosen by the pending menu selection; 0 (play) goes through the wait screen, every
     * other target switches at once.
     */
    int pendingState = 0;
    /**
     * Labels of the current main menu, rebuilt on each entry to state 1; Continue is listed first
     * only when levelIndex is not 0.
     */
    private String[] menuItems = null;
    /**
     * Strings read by id in loadTexts; menu and keyboard actions compare the selected label
     * against them with equals, so the actions follow the text values.
     */
    private String textNewGame;
    private String textContinue;
    private String textAbout;
    private String textHelp;
    private String textExit;
    private String textHighScores;
    private String textWait;
    private String textHelpPage;
    private String textBuyQuestion;
    private String textYes;
    private String textNo;
    private String textNextLevelQuestion;
    private String textMemoryGame;
    private String textBalanceGame;
    private String textCatchGame;
    private String textLevelDone;
    private String textPointsGained;
    private String textPointsTotal;
    private String textPause;
    private String textBackToGame;
    private String textMainMenu;
    private String textMemoryHint;
    private String textCatchHint;
    private String textBalanceHint;
    private String textPlayHint;
    private String textShopHint;
    private String textAboutFirst;
    private String textAboutSecond;
    private String textAboutTitle;
    private String textShopTitle;
    private String textHelpTitle;
    private String textNameTitle;
    private String textLetters;
    private String textOk;
    private String textDelete;
    private String textCompleteFirst;
    private String textCompleteSecond;
    private String textLevel;
    private String textSoundQuestion;
    /**
     * Five floating bubbles, four ints each: type (0 free, 1 outer hit, 2 tight hit, 3 miss),
     * start time, x, y.
     */
    private int[] bubbles;
    /**
     * Twenty particles, seven ints each: glyph index in fontFunc (-1 free), start time, x, y,
     * direction in degrees, speed, lifetime in ms.
     */
    private int[] sparks;
    /**
     * Length in ms of the menu slide and selection animation, and the minimum gap between menu
     * moves.
     */
    long menuDelay = 400L;
    /**
     * Cursor speed in degrees per second of levelTime; at 35 a full turn takes about 10.3 s (360 *
     * 1000 / 35).
     */
    int rotSpeed = 35;
    /**
     * Lifetime of a bubble in ms.
     */
    int trailMs = 1000;
    /**
     * Time base for spark travel: a spark moves speed pixels every fadeMs ms.
     */
    int fadeMs = 150;
    /**
     * Spark bursts: count, speed and lifetime each start at the base and add a random part below
     * half of it, e.g. 8 to 11 sparks.
     */
    int burstCountBase = 8;
    int burstSizeBase = 6;
    int burstTimeBase = 800;
    /**
     * Added to every position read from the geometry table.
     */
    public int offsetX = 0;
    public int offsetY = 0;
    /**
     * The layout fields from here on are pixel sizes and offsets; setupLayout assigns many of them
     * again during initGame, so these initializers are only defaults.
     */
    int floatScale = 20;
    public int meterMin = 24;
    public int textOffset = 14;
    /**
     * Anchor points set by loadGeometry from the geometry entries with the matching key, -1 until
     * loaded: pos2 is the dial centre, pos1 the character's home, pos5 the level timer, pos3 the
     * meter bar, pos6 and pos4 HUD pieces, pos9 and pos8 the mini-game props.
     */
    public int pos1X = -1;
    public int pos1Y = -1;
    public int pos2X = -1;
    public int pos2Y = -1;
    public int pos6X = -1;
    public int pos6Y = -1;
    public int pos3X = -1;
    public int pos3Y = -1;
    public int pos4X = -1;
    public int pos4Y = -1;
    public int pos5X = -1;
    public int pos5Y = -1;
    public int pos9X = -1;
    public int pos9Y = -1;
    /**
     * Limits of the balance game, derived in loadGeometry from the LEFT and RIGHT points of
     * animation "31" relative to pos9; the sliding object falls when it passes either.
     */
    public int leftX = -1;
    public int leftY = -1;
    public int rightX = -1;
    public int rightY = -1;
    /**
     * Lifts the balance object a little above leftY.
     */
    public int dialOffset = 0;
    public int pos8X = -1;
    public int pos8Y = -1;
    public int spawnSpread = 30;
    public int pos8bX = -1;
    public int pos8bY = -1;
    /**
     * Radius of the marker circle; read only when orbit is built.
     */
    public int dialRadius = 71;
    public int markerLabelRise = 10;
    public int meterMaxW = 114;
    public int meterHalfH = 13;
    /**
     * Angular windows in degrees: a matching press at most hitTight away is a tight hit, below
     * hitNear an outer hit, and a marker the cursor has passed by more than hitRange is missed.
     */
    public int hitNear = 6;
    public int hitTight = 3;
    public int hitRange = 15;
    /**
     * y of the pad row in the pad game; geometry key 10 and setupLayout both assign it.
     */
    public int rowY = 166;
    /**
     * Pad width and gap; resetLevel spaces four pads of this width across the 176-pixel screen.
     */
    public int slotW = 35;
    public int slotGap = 8;
    public int hudShift = 0;
    public int padX = 12;
    public int textRise = 8;
    public int timerY = 20;
    public int lineH = 16;
    public int scoreY = 106;
    /**
     * Computed from the initial lineH when the object is built; setupLayout recomputes it after
     * changing lineH.
     */
    public int lineHalf = lineH / 2;
    public int rowOffset = 18;
    public int valueOffset = 6;
    public int markOffset = 3;
    public int titleOffset = 0;
    public int timerX = 88;
    public int timerYPos = 173;
    public int pad = 6;
    int boxPad = 6;
    int textX = 20;
    int wordGap = 4;
    /**
     * Ten markers, eight ints each: [0] type 1-4 (0 free), [1] gameTime of spawn and later of
     * judgement, [2] spawn time, [3] status (1 live, 2 tight hit, 3 miss, 4 outer hit), [4] angle,
     * [5] 1 once the cursor has passed it, [6] and [7] the last drawn screen position used for
     * bubbles and bursts.
     */
    private int[] markers;
    /**
     * shopScroll is the index of the item row at the top of the list view; shopCursor is the
     * highlighted item.
     */
    int shopScroll = 0;
    int shopCursor = 0;
    /**
     * Values stored in itemState.
     */
    int stateBought = 0;
    int stateLocked = 1;
    int stateAvailable = 2;
    /**
     * Shop state per item: the five tier-1 items start available, the rest locked until
     * prepareState opens their tier.
     */
    public int[] itemState = {stateAvailable, stateAvailable, stateAvailable, stateAvailable, stateAvailable, stateLocked, stateLocked, stateLocked, stateLocked, stateLocked, stateLocked, stateLocked, stateLocked, stateLocked, stateLocked};
    /**
     * Animation ids each shop item supplies; computeUnlocked treats a script step as owned when a
     * bought item lists it.
     */
    String[][] shopNeeds = {{"11"}, {"16", "18"}, {"27"}, {"40"}, {"19"}, {"22"}, {"24", "25"}, {"33"}, {"36", "37", "46", "47"}, {"38"}, {"13"}, {"21"}, {"23"}, {"31"}, {"41", "42"}};
    /**
     * Icon animation per item in /trenirovka.anm3: A once bought, B otherwise.
     */
    String[] shopAnimA = {"20", "22", "28", "33", "23", "25", "27", "30", "31", "32", "21", "24", "26", "29", "34"};
    String[] shopAnimB = {"40", "42", "48", "53", "43", "45", "47", "50", "51", "52", "41", "44", "46", "49", "54"};
    /**
     * Price of each item in points; buying subtracts it from score.
     */
    int[] shopCost = {500, 500, 1000, 1000, 1000, 2000, 3000, 3000, 5000, 4000, 6000, 6000, 7000, 7000, 7000};
    /**
     * Tier of each item (1 to 3): the number of stars drawn and the group used for unlocking;
     * items are ordered by tier.
     */
    int[] shopRows = {1, 1, 1, 1, 1, 2, 2, 2, 2, 2, 3, 3, 3, 3, 3};
    /**
     * Replaced in loadTexts by one display name per item.
     */
    String[] shopNames = {"124", "12411", "124", "234", "3146", "24268", "24689"};
    /**
     * Index into scripts of the character sequence drawHero is playing, its current step, the
     * gameTime that step started, and whether the sequence has completed a full pass.
     */
    int scriptKind = 0;
    int scriptStep = 0;
    int scriptStepTime = 0;
    boolean scriptDone = false;
    /**
     * Named indices into scripts, rewards and unlocked: kind0-kind8 belong to the balance game,
     * kind10-kind16 to the pad game, kind17-kind23 to the catch game, and kind9, kind24 and kind25
     * are the idle sequences chosen by currentHeroKind.
     */
    int kind0 = 0;
    int kind1 = 1;
    int kind2 = 2;
    int kind3 = 3;
    int kind4 = 4;
    int kind5 = 5;
    int kind6 = 6;
    int kind7 = 7;
    int kind8 = 8;
    int kind9 = 9;
    int kind10 = 10;
    int kind11 = 11;
    int kind12 = 12;
    int kind13 = 13;
    int kind14 = 14;
    int kind15 = 15;
    int kind16 = 16;
    int kind17 = 17;
    int kind18 = 18;
    int kind19 = 19;
    int kind20 = 20;
    int kind21 = 21;
    int kind22 = 22;
    int kind23 = 23;
    int kind24 = 24;
    int kind25 = 25;
    /**
     * Per script, whether every step is owned or free; rebuilt by computeUnlocked.
     */
    boolean[] unlocked;
    /**
     * Points added when a mini-game is won, indexed by the finishing script's kind; e.g. kind5
     * gives 500 and kind9 gives 0.
     */
    int[] rewards = {100, 100, 100, 500, 500, 500, 1000, 1000, 1000, 0, 100, 100, 500, 500, 500, 1000, 1000, 100, 100, 500, 500, 500, 1000, 1000, 0, 0};
    /**
     * Character animation sequences, one row per kind; each entry is an animation id in /hero.anm3
     * that drawHero plays in order.
     */
    String[][] scripts = {{"26"}, {"27"}, {"28", "48"}, {"48", "32"}, {"33"}, {"34", "48"}, {"48", "29"}, {"31"}, {"30", "48"}, {"39"}, {"39", "49", "11"}, {"12", "40", "40", "40", "12", "11"}, {"20", "19", "45", "24", "48", "26", "27", "27", "28", "48"}, {"47", "24", "25", "37", "46", "36", "24", "11"}, {"12", "48", "20", "19", "45", "24", "12", "22", "12", "25", "25", "11"}, {"38", "24", "12", "20", "21", "40", "40", "24", "12"}, {"47", "47", "48", "42", "48", "37", "37", "48", "41", "24", "11"}, {"49", "48", "15", "16", "16", "43", "48", "17", "18", "18", "44", "48"}, {"48", "17", "18", "40", "39", "39", "43", "11"}, {"48", "46", "36", "36", "37", "37", "46", "47", "12", "48"}, {"47", "37", "37", "22", "22", "22", "47", "12", "48"}, {"48", "47", "24", "36", "37", "24", "46", "46", "24", "37", "36", "24", "47", "12", "48"}, {"12", "23", "23", "23", "23", "22", "22", "22", "12"}, {"48", "17", "18", "44", "46", "46", "12", "41", "22", "12", "42", "23", "36", "36", "26", "27", "28", "48"}, {"38"}, {"13"}};
    /**
     * Scripts chosen by pickMiniGame for the next balance, catch and pad game; the win handlers
     * play them and pay their reward.
     */
    int bestSolo = kind0;
    int bestPair = kind17;
    int bestTrio = kind10;
    /**
     * High-score table as alternating name String and score Integer entries, highest first.
     */
    public Vector highScores;
    boolean soundOn;
    boolean musicOn;
    boolean vibrationOn;
    boolean hintsOn;
    boolean introSeen;
    /**
     * Pad game data for four pads: centre x, state (0 appearing, 1 idle, 2 lit, 3 wrong, 4
     * leaving, -1 gone), and the gameTime the state began, which may lie in the future to stagger
     * starts.
     */
    private int[] slotX;
    private int[] slotState;
    private int[] slotTime;
    /**
     * Pad sequence of the current round (3 to 5 entries from orderLength) and how far it has been
     * shown or repeated.
     */
    private int[] order;
    private int orderPos;
    /**
     * Fixed-point scale of the balance position: moneyScale units per pixel.
     */
    private int moneyScale = 500000;
    /**
     * Accelerations in position units per ms squared: accel while no side key is held, in the
     * direction of motion, dragSpeed while '4' or '6' pushes.
     */
    private int accel = 20;
    private int dragSpeed = 35;
    /**
     * Balance motion: current position and velocity, plus the position, velocity, start time and
     * acceleration at the last change, from which updateMoney computes motion in closed form.
     * moneyMode is 0 while '4' pushes, 1 while '6' pushes, 2 when free.
     */
    private long moneyPos;
    private long moneyBase;
    private long moneyMode;
    private long moneyStart;
    private long velocityBase;
    private long velocity;
    private long accelRate;
    /**
     * Length of a balance round in ms; lasting to the end wins.
     */
    private int timerTotal = 25000;
    /**
     * Four catch-game flyers: x, y, state (0 arriving, 1 landed, 2 being caught, 4 caught) and the
     * gameTime that state began; flyCount is how many catches have started.
     */
    private int[] flyX;
    private int[] flyY;
    private int[] flyState;
    private int[] flyTime;
    private int flyCount;
    /**
     * True while the target cycle is in its catch window (frames 6 to 8); set in drawCatch and
     * read by handleInput.
     */
    private boolean flyActive;
    /**
     * Length of a catch round in ms; reaching zero ends it without a reward.
     */
    private int timerMs = 10000;
    /**
     * One row per level: [0]-[3] set to 1 enable marker types 1-4, [4] is the most markers alive
     * at once, [5] the base spacing in degrees between spawns, [7] the level length in ms. E.g.
     * row 0 allows types 1 and 4, three markers, 60 degrees and 90 s.
     */
    int[][] levels = {{1, 0, 0, 1, 3, 60, 0, 90000, 0}, {1, 0, 0, 1, 4, 60, 0, 90000, 0}, {1, 1, 0, 1, 4, 60, 0, 60000, 0}, {1, 1, 1, 1, 4, 60, 0, 60000, 1}, {1, 1, 1, 1, 4, 60, 0, 60000, 1}, {1, 1, 1, 1, 4, 60, 0, 70000, 1}, {1, 1, 1, 1, 4, 60, 0, 70000, 2}, {1, 1, 1, 1, 4, 60, 0, 80000, 2}, {1, 1, 1, 1, 4, 60, 0, 80000, 2}, {1, 1, 1, 1, 4, 60, 0, 80000, 3}, {1, 1, 1, 1, 4, 60, 0, 90000, 3}, {1, 1, 1, 1, 4, 50, 0, 90000, 3}, {1, 1, 1, 1, 4, 60, 0, 90000, 3}, {1, 1, 1, 1, 4, 50, 0, 90000, 3}, {1, 1, 1, 1, 4, 40, 0, 90000, 3}, {1, 1, 1, 1, 4, 50, 0, 90000, 3}, {1, 1, 1, 1, 4, 40, 0, 90000, 3}, {1, 1, 1, 1, 4, 50, 0, 90000, 3}, {1, 1, 1, 1, 4, 50, 0, 90000, 3}, {1, 1, 1, 1, 4, 50, 0, 90000, 3}};
    // cos/sin pairs per degree, fixed point scaled by 4096
    public int[] sinTable = {4096, 0, 4095, 71, 4093, 142, 4090, 214, 4086, 285, 4080, 356, 4073, 428, 4065, 499, 4056, 570, 4045, 640, 4033, 711, 4020, 781, 4006, 851, 3991, 921, 3974, 990, 3956, 1060, 3937, 1129, 3917, 1197, 3895, 1265, 3872, 1333, 3848, 1400, 3823, 1467, 3797, 1534, 3770, 1600, 3741, 1665, 3712, 1731, 3681, 1795, 3649, 1859, 3616, 1922, 3582, 1985, 3547, 2047, 3510, 2109, 3473, 2170, 3435, 2230, 3395, 2290, 3355, 2349, 3313, 2407, 3271, 2465, 3227, 2521, 3183, 2577, 3137, 2632, 3091, 2687, 3043, 2740, 2995, 2793, 2946, 2845, 2896, 2896, 2845, 2946, 2793, 2995, 2740, 3043, 2687, 3091, 2632, 3137, 2577, 3183, 2521, 3227, 2465, 3271, 2407, 3313, 2349, 3355, 2290, 3395, 2230, 3435, 2170, 3473, 2109, 3510, 2048, 3547, 1985, 3582, 1922, 3616, 1859, 3649, 1795, 3681, 1731, 3712, 1665, 3741, 1600, 3770, 1534, 3797, 1467, 3823, 1400, 3848, 1333, 3872, 1265, 3895, 1197, 3917, 1129, 3937, 1060, 3956, 990, 3974, 921, 3991, 851, 4006, 781, 4020, 711, 4033, 640, 4045, 570, 4056, 499, 4065, 428, 4073, 356, 4080, 285, 4086, 214, 4090, 142, 4093, 71, 4095, 0, 4095, -71, 4095, -142, 4093, -214, 4090, -285, 4086, -356, 4080, -428, 4073, -499, 4065, -570, 4056, -640, 4045, -711, 4033, -781, 4020, -851, 4006, -921, 3991, -990, 3974, -1060, 3956, -1129, 3937, -1197, 3917, -1265, 3895, -1333, 3872, -1400, 3848, -1467, 3823, -1534, 3797, -1600, 3770, -1665, 3741, -1731, 3712, -1795, 3681, -1859, 3649, -1922, 3616, -1985, 3582, -2047, 3547, -2109, 3510, -2170, 3473, -2230, 3435, -2290, 3395, -2349, 3355, -2407, 3313, -2465, 3271, -2521, 3227, -2577, 3183, -2632, 3137, -2687, 3091, -2740, 3043, -2793, 2995, -2845, 2946, -2896, 2896, -2946, 2845, -2995, 2793, -3043, 2740, -3091, 2687, -3137, 2632, -3183, 2577, -3227, 2521, -3271, 2465, -3313, 2407, -3355, 2349, -3395, 2290, -3435, 2230, -3473, 2170, -3510, 2109, -3547, 2048, -3582, 1985, -3616, 1922, -3649, 1859, -3681, 1795, -3712, 1731, -3741, 1666, -3770, 1600, -3797, 1534, -3823, 1467, -3848, 1400, -3872, 1333, -3895, 1265, -3917, 1197, -3937, 1129, -3956, 1060, -3974, 990, -3991, 921, -4006, 851, -4020, 781, -4033, 711, -4045, 640, -4056, 570, -4065, 499, -4073, 428, -4080, 356, -4086, 285, -4090, 214, -4093, 142, -4095, 71, -4095, 0, -4095, -71, -4093, -142, -4090, -214, -4086, -285, -4080, -356, -4073, -428, -4065, -499, -4056, -570, -4045, -640, -4033, -711, -4020, -781, -4006, -851, -3991, -921, -3974, -990, -3956, -1060, -3937, -1128, -3917, -1197, -3895, -1265, -3872, -1333, -3848, -1400, -3823, -1467, -3797, -1534, -3770, -1600, -3741, -1665, -3712, -1731, -3681, -1795, -3649, -1859, -3616, -1922, -3582, -1985, -3547, -2047, -3510, -2109, -3473, -2170, -3435, -2230, -3395, -2290, -3355, -2349, -3313, -2407, -3271, -2465, -3227, -2521, -3183, -2577, -3137, -2632, -3091, -2687, -3043, -2740, -2995, -2793, -2946, -2845, -2896, -2896, -2845, -2946, -2793, -2995, -2740, -3043, -2687, -3091, -2632, -3137, -2577, -3183, -2521, -3227, -2465, -3271, -2407, -3313, -2349, -3355, -2290, -3395, -2230, -3435, -2170, -3473, -2109, -3510, -2048, -3547, -1985, -3582, -1922, -3616, -1859, -3649, -1795, -3681, -1731, -3712, -1666, -3741, -1600, -3770, -1534, -3797, -1467, -3823, -1400, -3848, -1333, -3872, -1265, -3895, -1197, -3917, -1129, -3937, -1060, -3956, -990, -3974, -921, -3991, -851, -4006, -781, -4020, -711, -4033, -640, -4045, -570, -4056, -499, -4065, -428, -4073, -357, -4080, -285, -4086, -214, -4090, -142, -4093, -71, -4095, 0, -4095, 71, -4095, 142, -4093, 214, -4090, 285, -4086, 356, -4080, 428, -4073, 499, -4065, 570, -4056, 640, -4045, 711, -4033, 781, -4020, 851, -4006, 921, -3991, 990, -3974, 1060, -3956, 1128, -3937, 1197, -3917, 1265, -3895, 1333, -3872, 1400, -3848, 1467, -3823, 1534, -3797, 1600, -3770, 1665, -3741, 1731, -3712, 1795, -3681, 1859, -3649, 1922, -3616, 1985, -3582, 2047, -3547, 2109, -3510, 2170, -3473, 2230, -3435, 2290, -3395, 2349, -3355, 2407, -3313, 2465, -3271, 2521, -3227, 2577, -3183, 2632, -3137, 2687, -3091, 2740, -3043, 2793, -2995, 2845, -2946, 2896, -2896, 2946, -2845, 2995, -2793, 3043, -2740, 3091, -2687, 3137, -2632, 3183, -2577, 3227, -2521, 3271, -2465, 3313, -2407, 3355, -2349, 3395, -2290, 3435, -2230, 3473, -2170, 3510, -2109, 3547, -2048, 3582, -1985, 3616, -1922, 3649, -1859, 3681, -1795, 3712, -1731, 3741, -1666, 3770, -1600, 3797, -1534, 3823, -1467, 3848, -1400, 3872, -1333, 3895, -1265, 3917, -1197, 3937, -1129, 3956, -1060, 3974, -990, 3991, -921, 4006, -851, 4020, -781, 4033, -711, 4045, -640, 4056, -570, 4065, -499, 4073, -428, 4080, -357, 4086, -285, 4090, -214, 4093, -142, 4095, -71};
    /**
     * Sound resources loaded by loadSounds, one per entry.
     */
    static String[] danceNames = {"dance1", "dance2", "dance3", "dance4"};
    /**
     * Seeded from the clock in initGame; used by randRange.
     */
    Random rng2;
    /**
     * Score when the level began; the result page shows score - levelStart as points gained.
     */
    int levelStart = 0;
    /**
     * gameTime when the shop cursor last moved to another item.
     */
    int lastChange = 0;
    int prevShopCursor = 0;
    /**
     * Catch-game target clock: clockTime accumulates gameTime steps measured from clockTick, only
     * in the states that let it run.
     */
    int clockTick = 0;
    int clockTime = 0;
    /**
     * Score value on screen, counting up towards score in drawScore, and the gameTime of its last
     * update.
     */
    int scoreShown = 0;
    long scoreTime = 0L;
    /**
     * Duration in ms of box-opening animations, and the delay before text pages accept select.
     */
    long scrollWait = 400L;
    /**
     * True when buildMenu had to split text into several pages, which makes drawPage show scroll
     * arrows.
     */
    boolean textScroll = false;
    /**
     * Pages from buildMenu, each a Vector of text, alignment, spacing triples; pageHeight and
     * pageLimit size them, pageIndex is the shown page and pageStart the tick at which the box
     * starts opening.
     */
    Vector pages = null;
    int pageHeight = 0;
    int pageLimit = 0;
    int pageIndex = 0;
    long pageStart = 0L;
    /**
     * Boxes for menus and text pages, dialogs, the result page and the high-score list;
     * setupLayout replaces all four.
     */
    Rect rectMenu = new Rect(25, 60, 190, 200);
    Rect rectPanel = new Rect(25, 60, 190, 200);
    Rect rectResult = new Rect(25, 60, 190, 200);
    Rect rectList = new Rect(25, 60, 190, 200);
    /**
     * Selected option (0 or 1) in the two-option dialogs.
     */
    int subCursor = 0;
    /**
     * fontFunc glyph indices that spawnBurst picks spark images from.
     */
    int[] burstTypes = {206, 207, 208, 209, 210, 211, 212, 213, 214, 215, 200, 201, 205, 204, 202, 203, 200, 201, 205, 204, 202, 203, 200, 201, 205, 204, 202, 203};
    /**
     * Character position; drawHero moves it between steps and setScript returns it to pos1.
     */
    int heroX = 0;
    int heroY = 0;
    /**
     * Name-entry keyboard: rows of key strings from buildLines, with the cursor column and row.
     */
    Vector lines = null;
    int cursorCol = 0;
    int cursorRow = 0;
    /**
     * Name being typed, at most 10 characters.
     */
    String typed = "";
    /**
     * Set when the name-entry screen changed; paint redraws the box only then.
     */
    private boolean textDirty = false;

    /**
     * Only sets full-screen mode and the clocks; fonts, texts, geometry and the first screen come
     * from initGame.
     */
    GameView(FirstLove midlet) {
        setFullScreenMode(true);
        this.midlet = midlet;
        // tick counts from startTime, and gameTime restarts from 0 so every state timer starts
        // fresh.
        startTime = System.currentTimeMillis();
        gameTime = 0L;
        this.rng = new Random();
    }

    /**
     * Reserves one sound slot per entry of danceNames and loads each resource, "/" plus the name,
     * in array order.
     */
    final void loadSounds() {
        Sound.reserve(danceNames.length);
        for (int index = 0; index < danceNames.length; index++) {
            Sound.load(new StringBuffer().append("/").append(danceNames[index]).toString(), 0, 1);
        }
    }

    /**
     * Loads in an order later steps rely on: the text font before loadTexts, the image sheets
     * before loadGeometry (which reads interfaceFont and animation points), geometry before
     * setupLayout (which shifts loaded positions), and both before orbit is built from pos2X,
     * pos2Y and dialRadius.
     */
    public final synchronized void initGame() {
        this.loadSounds();
        FirstLove.loadSave();
        this.rng2 = new Random();
        this.rng2.setSeed(System.currentTimeMillis());
        TextRenderer.loadSheets("font.obj");
        TextRenderer.acquireSheet("font.obj", "font.png");
        textFont = TextRenderer.findSheet("font.obj", "font.png");
        TextRenderer.setFont(textFont);
        this.loadTexts();
        FirstLove.loadOptions();
        // Pad arrays sized for the four pads; resetLevel reallocates slotX and fills it.
        this.slotX = new int[4];
        this.slotState = new int[4];
        this.slotTime = new int[4];
        this.order = new int[4];
        TextRenderer.loadSheets("trenirovka.obj");
        TextRenderer.loadSheets("trenirovka.obj");
        Anim.load("/trenirovka.anm3");
        Anim.loadFrames("/trenirovka.anm3", -1L);
        TextRenderer.loadSheets("funkcional.obj");
        Anim.load("/funkcional.anm3");
        Anim.loadFrames("/funkcional.anm3", -1L);
        TextRenderer.loadSheets("interface.obj");
        Anim.load("/interface.anm3");
        Anim.loadFrames("/interface.anm3", -1L);
        TextRenderer.loadSheets("hero.obj");
        Anim.load("/hero.anm3");
        Anim.loadFrames("/hero.anm3", -1L);
        TextRenderer.loadSheets("fon.obj");
        Anim.load("/fon1.anm3");
        Anim.loadFrames("/fon1.anm3", -1L);
        TextRenderer.loadSheets("fon.obj");
        Anim.load("/cvet_1.anm3");
        Anim.loadFrames("/cvet_1.anm3", -1L);
        TextRenderer.loadSheets("fon.obj");
        Anim.load("/masovka.anm3");
        Anim.loadFrames("/masovka.anm3", -1L);
        this.loadImages();
        DataStore.loadTables("/1.geo");
        this.loadGeometry();
        this.updateClock();
        this.setupLayout();
        // screen positions along the dial circle, one x/y pair per degree
        this.orbit = new int[720];
        int centerX = this.pos2X;
        int centerY = this.pos2Y;
        int radius = this.dialRadius;
        // For degree d the table entry of 359 - d is used with y negated, so degrees run clockwise
        // on screen from the right-hand side. With radius 54, degree 0 maps to (cx + 53, cy) since
        // 4095 * 54 / 4096 truncates to 53, and degree 90 to (cx, cy + 53).
        for (int degree = 0; degree != 360; degree++) {
            int mirrored = 359 - degree;
            this.orbit[degree * 2] = this.sinTable[mirrored * 2] * radius / 4096 + centerX;
            this.orbit[degree * 2 + 1] = -this.sinTable[mirrored * 2 + 1] * radius / 4096 + centerY;
        }
        // Level data is prepared before the first screen; the sound question (state 11) is then
        // entered at once, without the wait screen.
        this.resetLevel(0);
        this.setScreen(11, true, false, -1);
        // Bubble and spark pools are created after the first switch because state 11 draws
        // neither; clearing marks every slot free.
        this.bubbles = new int[20];
        this.clearBubbles();
        this.sparks = new int[140];
        this.clearSparks();
        // The character starts on the default idle sequence.
        this.setScript(this.kind9);
    }

    private void resetLevel(int level) {
        // Level clock, press lock and spawn timer restart; actionTime and lastSpawnCheck take the
        // current gameTime.
        this.levelTime = 0;
        this.actionLocked = 0;
        this.actionTime = (int) gameTime;
        this.spawnAngle = 0;
        this.lastSpawnCheck = (int) gameTime;
        this.meter = 0;
        // Points earned before this level; the result page subtracts it to show the gain.
        this.levelStart = this.score;
        // Fresh pool of ten markers, eight ints each, all free.
        this.markers = new int[80];
        this.clearMarkers();
        this.slotX = new int[4];
        // Centres four pads: with slotW 35 and slotGap 8 the row starts at (176 - 140 - 24) / 2 =
        // 6, giving centres 23, 66, 109 and 152.
        int startX = (176 - 4 * this.slotW - 3 * this.slotGap) / 2;
        for (int slot = 0; slot != 4; slot++) {
            this.slotX[slot] = startX + slot * (this.slotW + this.slotGap) + this.slotW / 2;
        }
        // Unlocks are recomputed only here, so a purchase affects mini-game choice from the next
        // level reset.
        this.computeUnlocked();
    }

    /**
     * Drops the cover and the play and shop sheets so their memory can be reclaimed; onStateLeave
     * calls it when the pause dialog returns to the menu, and the menu's prepareState reloads the
     * frame sheets.
     */
    final void unloadImages() {
        this.cover = null;
        TextRenderer.releaseSheet("funkcional.obj", "funkcional.png");
        fontFunc = null;
        TextRenderer.releaseSheet("hero.obj", "hero.png");
        TextRenderer.releaseSheet("fon.obj", "dj.png");
        TextRenderer.releaseSheet("fon.obj", "svet_1.png");
        TextRenderer.releaseSheet("fon.obj", "masovka.png");
        TextRenderer.releaseSheet("trenirovka.obj", "win.png");
        winFont = null;
        TextRenderer.releaseSheet("trenirovka.obj", "trenirovka.png");
        trainFont = null;
        System.gc();
    }

    /**
     * Reads every interface string by numeric id from /ingame.txt; the ids must match that file's
     * layout.
     */
    final void loadTexts() {
        DataStore.loadStrings("/ingame.txt");
        this.textNewGame = DataStore.getString(2, false);
        this.textContinue = DataStore.getString(11, false);
        this.textAbout = DataStore.getString(23, false);
        this.textHelp = DataStore.getString(6, false);
        this.textExit = DataStore.getString(10, false);
        this.textHighScores = DataStore.getString(5, false);
        this.textWait = DataStore.getString(12, false);
        this.textHelpPage = DataStore.getString(63, false);
        this.textBuyQuestion = DataStore.getString(45, false);
        this.textYes = DataStore.getString(46, false);
        this.textNo = DataStore.getString(47, false);
        this.textNextLevelQuestion = DataStore.getString(48, false);
        this.textMemoryGame = DataStore.getString(49, false);
        this.textBalanceGame = DataStore.getString(50, false);
        this.textCatchGame = DataStore.getString(51, false);
        this.textLevelDone = DataStore.getString(52, false);
        this.textPointsGained = DataStore.getString(53, false);
        this.textPointsTotal = DataStore.getString(54, false);
        this.textPause = DataStore.getString(55, false);
        this.textBackToGame = DataStore.getString(7, false);
        this.textMainMenu = DataStore.getString(8, false);
        this.textMemoryHint = DataStore.getString(57, false);
        this.textCatchHint = DataStore.getString(59, false);
        this.textBalanceHint = DataStore.getString(58, false);
        this.textPlayHint = DataStore.getString(56, false);
        this.textShopHint = DataStore.getString(60, false);
        this.textAboutFirst = DataStore.getString(61, false);
        this.textAboutSecond = DataStore.getString(62, false);
        this.textAboutTitle = DataStore.getString(66, false);
        this.textShopTitle = DataStore.getString(64, false);
        this.textHelpTitle = DataStore.getString(65, false);
        this.textNameTitle = DataStore.getString(67, false);
        this.textLetters = DataStore.getString(100, false);
        this.textOk = DataStore.getString(68, false);
        this.textDelete = DataStore.getString(69, false);
        this.textCompleteFirst = DataStore.getString(70, false);
        this.textCompleteSecond = DataStore.getString(71, false);
        this.textLevel = DataStore.getString(72, false);
        this.textSoundQuestion = DataStore.getString(73, false);
        // shopNames is reallocated to one entry per shop item and filled from ids 30 to 44 in item
        // order.
        this.shopNames = new String[this.itemState.length];
        this.shopNames[0] = DataStore.getString(30, false);
        this.shopNames[1] = DataStore.getString(31, false);
        this.shopNames[2] = DataStore.getString(32, false);
        this.shopNames[3] = DataStore.getString(33, false);
        this.shopNames[4] = DataStore.getString(34, false);
        this.shopNames[5] = DataStore.getString(35, false);
        this.shopNames[6] = DataStore.getString(36, false);
        this.shopNames[7] = DataStore.getString(37, false);
        this.shopNames[8] = DataStore.getString(38, false);
        this.shopNames[9] = DataStore.getString(39, false);
        this.shopNames[10] = DataStore.getString(40, false);
        this.shopNames[11] = DataStore.getString(41, false);
        this.shopNames[12] = DataStore.getString(42, false);
        this.shopNames[13] = DataStore.getString(43, false);
        this.shopNames[14] = DataStore.getString(44, false);
    }

    /**
     * Makes this canvas current, then starts the worker thread that runs run().
     */
    public final synchronized void startGame() {
        FirstLove.thread = new Thread(this);
        Display.getDisplay(this.midlet).setCurrent(this);
        FirstLove.thread.start();
    }

    /**
     * Game loop: each pass updates the clock, applies the pending key press and any release,
     * advances game logic, then requests a repaint and blocks until paint has drawn the frame.
     */
    public final void run() {
        while (FirstLove.running) {
            this.updateClock();
            this.handleInput();
            this.endKeys();
            this.update();
            // Cleared before repaint so the wait below lasts until paint has drawn this frame;
            // paint draws nothing while painted is already true.
            this.painted = false;
            this.repaint();
            synchronized (this) {
                try {
                    // wait releases the monitor so the synchronized paint can run; the loop
                    // re-checks painted in case of a wakeup before the frame is done.
                    while (!this.painted) {
                        this.wait();
                    }
                } catch (Exception e) {
                }
            }
        }
        // The loop ends when FirstLove.running is cleared, as the Exit menu item does; the MIDlet
        // is then destroyed and any exception ignored.
        try {
            this.midlet.destroyApp(false);
        } catch (Exception e) {
        }
    }

    public final void commandAction(Command command, Displayable displayable) {
    }

    /**
     * Turns device key codes into the digit codes the game uses: 48-57 ('0'-'9'), 35 ('#'), 42
     * ('*'), -6 and -7 pass through; otherwise the game actions UP, LEFT, RIGHT, DOWN and FIRE
     * become '2', '4', '6', '8' and '5'. Other actions come back as the action number, and if
     * getGameAction throws the raw code is returned.
     */
    final int mapKey(int keyCode) {
        if (keyCode >= 48 && keyCode <= 57 || keyCode == 35 || keyCode == 42 || keyCode == -6 || keyCode == -7) {
            return keyCode;
        }
        try {
            keyCode = this.getGameAction(keyCode);
            switch (keyCode) {
                case 1:
                    keyCode = 50;
                    break;
                case 2:
                    keyCode = 52;
                    break;
                case 5:
                    keyCode = 54;
                    break;
                case 6:
                    keyCode = 56;
                    break;
                case 8:
                    keyCode = 53;
                    break;
                default:
                    break;
            }
            return keyCode;
        } catch (Throwable t) {
            return keyCode;
        }
    }

    /**
     * Runs on the UI thread and only records the mapped code; the worker thread acts on it in
     * handleInput, so only the latest press before a pass is seen.
     */
    protected final void keyPressed(int keyCode) {
        this.pressedKey = this.mapKey(keyCode);
    }

    /**
     * Records the release for endKeys, where it ends a push in the balance game.
     */
    protected final void keyReleased(int keyCode) {
        this.releasedKey = this.mapKey(keyCode);
    }

    /**
     * Any key release during the balance game switches to free motion: the current position and
     * velocity become the new base, and the acceleration is accel in the direction of travel, or
     * -accel when velocity is 0 or negative.
     */
    private synchronized void endKeys() {
        if (this.state == 25 && this.releasedKey != 1000) {
            this.moneyMode = 2L;
            this.moneyStart = gameTime;
            this.velocityBase = this.velocity;
            this.accelRate = this.velocity > 0L ? this.accel : -this.accel;
            this.moneyBase = this.moneyPos;
        }
        // Cleared every pass, so a release outside state 25 has no effect.
        this.releasedKey = 1000;
    }

    /**
     * Applies this pass's key press to the current state. Each block tests state on its own, so
     * after a setScreen that switches at once a later block for the new state can also see the
     * same press unless the block returned; every path leaves pressedKey at 1000.
     */
    private synchronized void handleInput() {
        if (this.state == 1) {
            long sinceMove = gameTime - this.moveTime;
            // '4' and '6' move the cursor one item from the shown item, at most once per
            // menuDelay, wrapping at both ends; e.g. with five items, '4' on item 0 gives 4.
            if (sinceMove > this.menuDelay) {
                if (this.pressedKey == 52) {
                    this.menuCursor = this.menuIndex - 1;
                    this.moveTime = gameTime;
                }
                if (this.pressedKey == 54) {
                    this.menuCursor = this.menuIndex + 1;
                    this.moveTime = gameTime;
                }
                if (this.menuCursor < 0) {
                    this.menuCursor = this.menuItems.length - 1;
                }
                if (this.menuCursor >= this.menuItems.length) {
                    this.menuCursor = 0;
                }
            }
            // A selection is accepted only when none is pending; moveTime restarts so drawMainMenu
            // plays the selection for menuDelay before it raises pendingMove.
            if (this.pressTime == -1L && (this.pressedKey == 42 || this.pressedKey == -6 || this.pressedKey == 53)) {
                this.pendingMove = false;
                this.pressTime = gameTime;
                this.moveTime = gameTime;
                this.menuCursor = this.menuIndex;
                // New Game clears level and score, saves, and resets level data; play is reached
                // through the wait screen.
                if (this.menuItems[this.menuIndex].equals(this.textNewGame)) {
                    this.levelIndex = 0;
                    this.score = 0;
                    FirstLove.saveGame();
                    this.resetLevel(0);
                    this.pendingState = 0;
                }
                // Continue reloads the saved progress and resets the level at the loaded
                // levelIndex.
                if (this.menuItems[this.menuIndex].equals(this.textContinue)) {
                    FirstLove.loadSave();
                    this.resetLevel(this.levelIndex);
                    this.pendingState = 0;
                }
                if (this.menuItems[this.menuIndex].equals(this.textHelp)) {
                    this.pendingState = 7;
                }
                if (this.menuItems[this.menuIndex].equals(this.textHighScores)) {
                    this.pendingState = 8;
                }
                if (this.menuItems[this.menuIndex].equals(this.textAbout)) {
                    this.pendingState = 9;
                }
                // Exit clears the running flag, which ends the loop in run after this pass.
                if (this.menuItems[this.menuIndex].equals(this.textExit)) {
                    FirstLove.running = false;
                }
            }
        }
        // Name entry: arrows move over the key grid built in onStateEnter, select types, deletes
        // or confirms; textDirty makes paint redraw the box.
        if (this.state == 10) {
            if (this.pressedKey == 54) {
                this.cursorCol++;
                this.textDirty = true;
            }
            if (this.pressedKey == 52) {
                this.cursorCol--;
                this.textDirty = true;
            }
            if (this.pressedKey == 56) {
                this.cursorRow++;
                this.textDirty = true;
            }
            if (this.pressedKey == 50) {
                this.cursorRow--;
                this.textDirty = true;
            }
            // The row is clamped first because the column range depends on the chosen row, and the
            // last row may be shorter.
            if (this.textDirty) {
                this.cursorRow = DataStore.clamp(this.cursorRow, 0, this.lines.size() - 1);
                Vector row = (Vector) this.lines.elementAt(this.cursorRow);
                this.cursorCol = DataStore.clamp(this.cursorCol, 0, row.size() - 1);
            }
            if (this.pressedKey == -6 || this.pressedKey == 53) {
                this.textDirty = true;
                Vector row = (Vector) this.lines.elementAt(this.cursorRow);
                String key = (String) row.elementAt(this.cursorCol);
                // Delete removes the last character; nothing happens when the name is empty.
                if (key.equals(this.textDelete)) {
                    if (this.typed.length() != 0) {
                        this.typed = this.typed.substring(0, this.typed.length() - 1);
                    }
                } else if (key.equals(this.textOk)) {
                    // Finds the insertion point in the descending table, placing the new score
                    // after equal ones: with scores 500 and 300 listed, a new 300 goes to place 2.
                    int place = 0;
                    while (place != this.highScores.size() / 2 && ((Integer) this.highScores.elementAt(place * 2 + 1)).intValue() >= this.score) {
                        place++;
                    }
                    // Inserting the score and then the name at the same index leaves the name
                    // first, matching the name, score pairs that drawLeaderboard reads.
                    this.highScores.insertElementAt(new Integer(this.score), place * 2);
                    this.highScores.insertElementAt(this.typed, place * 2);
                    // Keeps twenty entries, i.e. ten pairs, so the lowest pair falls off the end.
                    this.highScores.setSize(20);
                    // the game is over: the menu offers no Continue into a level past the last
                    this.levelIndex = 0;
                    FirstLove.saveGame();
                    this.setScreen(1, false, false, 0);
                } else if (this.typed.length() < 10) {
                    this.typed = new StringBuffer().append(this.typed).append(key).toString();
                }
            }
            this.pressedKey = 1000;
            return;
        }
        // High scores and about accept select only after scrollWait ms from menuStart, so the
        // page's opening animation plays out.
        if (this.state == 8) {
            long elapsed = gameTime - menuStart;
            if ((this.pressedKey == 42 || this.pressedKey == -6 || this.pressedKey == 53) && elapsed > this.scrollWait) {
                this.setScreen(1, true, false, -1);
            }
        }
        if (this.state == 9) {
            long elapsed = gameTime - menuStart;
            if ((this.pressedKey == 42 || this.pressedKey == -6 || this.pressedKey == 53) && elapsed > this.scrollWait) {
                this.setScreen(1, true, false, -1);
            }
            // Up and down page through the about text, clamped to the pages built in prepareState.
            if (this.pressedKey == 50) {
                this.pageIndex--;
            }
            if (this.pressedKey == 56) {
                this.pageIndex++;
            }
            this.pageIndex = DataStore.clamp(this.pageIndex, 0, this.pages.size() - 1);
        }
        // Hint pages page like help and close with '*', -7 or '5', returning at once to the state
        // that opened them and restarting gameTime; the entry code of that state runs again and
        // its stateStart is reset, so countdowns measured from it restart.
        if (this.state == 41 || this.state == 42 || this.state == 43 || this.state == 44 || this.state == 45) {
            if (this.pressedKey == 50) {
                this.pageIndex--;
            }
            if (this.pressedKey == 56) {
                this.pageIndex++;
            }
            this.pageIndex = DataStore.clamp(this.pageIndex, 0, this.pages.size() - 1);
            if (this.pressedKey == 42 || this.pressedKey == -7 || this.pressedKey == 53) {
                this.setScreen(this.backState, true, false, -1);
                this.resume();
                this.pressedKey = 1000;
                return;
            }
        }
        // Shop list: up and down move the cursor through all items; lastChange records when it
        // actually moved.
        if (this.state == 30) {
            if (this.pressedKey == 50) {
                this.prevShopCursor = this.shopCursor;
                this.shopCursor--;
            }
            if (this.pressedKey == 56) {
                this.prevShopCursor = this.shopCursor;
                this.shopCursor++;
            }
            this.shopCursor = DataStore.clamp(this.shopCursor, 0, this.itemState.length - 1);
            if (this.shopCursor != this.prevShopCursor && (this.pressedKey == 56 || this.pressedKey == 50)) {
                this.lastChange = (int) gameTime;
            }
            // Moving up, the scroll index is lowered until the cursor row lies in the view,
            // stopping at 0.
            if (this.pressedKey == 50) {
                int scroll = this.shopScroll;
                while (!this.inShopRange(this.shopCursor, scroll)) {
                    if (--scroll < 0) {
                        scroll = 0;
                        break;
                    }
                }
                this.shopScroll = scroll;
            }
            // Moving down, the scroll index is raised until the cursor row fits, capped at the
            // item count.
            if (this.pressedKey == 56) {
                int scroll = this.shopScroll;
                while (!this.inShopRange(this.shopCursor, scroll)) {
                    scroll++;
                    if (scroll > this.itemState.length) {
                        scroll = this.itemState.length;
                        break;
                    }
                }
                this.shopScroll = scroll;
            }
            // Key -6 leaves the shop for the next-level question.
            if (this.pressedKey == -6) {
                this.setScreen(32, true, false, -1);
                this.pressedKey = 1000;
                return;
            }
            // Buying needs an available item and enough points; e.g. an item costing 1000 with a
            // score of 900 does nothing.
            if ((this.pressedKey == 42 || this.pressedKey == -7 || this.pressedKey == 53) && this.itemState[this.shopCursor] == this.stateAvailable && this.shopCost[this.shopCursor] <= this.score) {
                this.setScreen(31, true, false, -1);
                this.pressedKey = 1000;
                return;
            }
        }
        // Pause dialog: option 0 returns to play at once, option 1 goes to the main menu through
        // the wait screen.
        if (this.state == 6) {
            if (this.pressedKey == 50) {
                this.subCursor--;
            }
            if (this.pressedKey == 56) {
                this.subCursor++;
            }
            this.subCursor = DataStore.clamp(this.subCursor, 0, 1);
            if (this.pressedKey == 42 || this.pressedKey == -6 || this.pressedKey == 53) {
                if (this.subCursor == 0) {
                    this.setScreen(0, true, false, -1);
                } else {
                    this.setScreen(1, false, false, -1);
                }
            }
        }
        // Buy confirmation: yes marks the item bought and subtracts its price; either answer
        // returns to the shop, and prepareState skips the shop's save and unlock pass when coming
        // from 31.
        if (this.state == 31) {
            if (this.pressedKey == 50) {
                this.subCursor--;
            }
            if (this.pressedKey == 56) {
                this.subCursor++;
            }
            this.subCursor = DataStore.clamp(this.subCursor, 0, 1);
            if (this.pressedKey == 42 || this.pressedKey == -6 || this.pressedKey == 53) {
                if (this.subCursor == 0) {
                    this.itemState[this.shopCursor] = this.stateBought;
                    this.score -= this.shopCost[this.shopCursor];
                    this.setScreen(30, true, false, -1);
                } else {
                    this.setScreen(30, true, false, -1);
                }
            }
        }
        // Next-level question: yes rebuilds level data at the current levelIndex and plays it
        // through the wait screen; no returns to the shop.
        if (this.state == 32) {
            if (this.pressedKey == 50) {
                this.subCursor--;
            }
            if (this.pressedKey == 56) {
                this.subCursor++;
            }
            this.subCursor = DataStore.clamp(this.subCursor, 0, 1);
            if (this.pressedKey == 42 || this.pressedKey == -6 || this.pressedKey == 53) {
                if (this.subCursor == 0) {
                    this.resetLevel(this.levelIndex);
                    this.setScreen(0, false, false, -1);
                } else {
                    this.setScreen(30, true, false, -1);
                }
            }
        }
        // Opening sound question: the answer is passed to Sound.setMusic and the main menu opens
        // at once.
        if (this.state == 11) {
            if (this.pressedKey == 50) {
                this.subCursor--;
            }
            if (this.pressedKey == 56) {
                this.subCursor++;
            }
            this.subCursor = DataStore.clamp(this.subCursor, 0, 1);
            if (this.pressedKey == 42 || this.pressedKey == -6 || this.pressedKey == 53) {
                if (this.subCursor == 0) {
                    Sound.setMusic(true);
                    this.setScreen(1, true, false, -1);
                } else {
                    Sound.setMusic(false);
                    this.setScreen(1, true, false, -1);
                }
            }
        }
        // Level result page: select, once scrollWait has passed, goes to the shop through the wait
        // screen.
        if (this.state == 40) {
            long elapsed = gameTime - menuStart;
            if ((this.pressedKey == 42 || this.pressedKey == -6 || this.pressedKey == 53) && elapsed > this.scrollWait) {
                this.setScreen(30, false, false, -1);
            }
        }
        // Completion page: select leads to name entry for the high-score table.
        if (this.state == 46) {
            long elapsed = gameTime - menuStart;
            if ((this.pressedKey == 42 || this.pressedKey == -6 || this.pressedKey == 53) && elapsed > this.scrollWait) {
                this.setScreen(10, true, false, -1);
            }
        }
        // Help: select returns to the menu after scrollWait; up and down page through the text.
        if (this.state == 7) {
            long elapsed = gameTime - menuStart;
            if ((this.pressedKey == 42 || this.pressedKey == -6 || this.pressedKey == 53) && elapsed > this.scrollWait) {
                this.setScreen(1, true, false, -1);
            }
            if (this.pressedKey == 50) {
                this.pageIndex--;
            }
            if (this.pressedKey == 56) {
                this.pageIndex++;
            }
            this.pageIndex = DataStore.clamp(this.pageIndex, 0, this.pages.size() - 1);
        }
        // Dial play: one of the four direction digits is judged against the markers, then further
        // dial presses are blocked until the press animation ends; '7' and -6 are swallowed, and
        // '#' or -7 opens the pause dialog.
        if (this.state == 0) {
            if ((this.pressedKey == 50 || this.pressedKey == 52 || this.pressedKey == 54 || this.pressedKey == 56) && this.actionLocked == 0) {
                this.onKey(this.pressedKey);
                this.actionLocked = 1;
                this.actionTime = (int) gameTime;
                this.pressedKey = 1000;
                return;
            }
            if (this.pressedKey == 55 || this.pressedKey == -6) {
                this.pressedKey = 1000;
                return;
            }
            if (this.pressedKey == 35 || this.pressedKey == -7) {
                this.setScreen(6, true, false, 0);
                this.pressedKey = 1000;
                return;
            }
        }
        // Catch game: '5' while flyActive catches the next uncaught flyer in index order and plays
        // the catch scene, otherwise the miss scene; the flyCount check stops a catch beyond the
        // fourth flyer.
        if (this.state == 27 && 53 == this.pressedKey) {
            if (this.flyActive) {
                this.setScreen(28, true, false, 0);
                if (this.flyCount != this.flyState.length) {
                    this.flyState[this.flyCount] = 2;
                    this.flyTime[this.flyCount] = (int) gameTime;
                    this.flyCount++;
                }
            } else {
                this.setScreen(29, true, false, 0);
            }
            this.pressedKey = 1000;
            return;
        }
        // Balance game: '4' or '6' pushes with dragSpeed; each change rebases position, velocity
        // and start time so motion continues smoothly from where it is.
        if (this.state == 25) {
            if (52 == this.pressedKey) {
                this.moneyMode = 0L;
                this.moneyStart = gameTime;
                this.velocityBase = this.velocity;
                this.accelRate = -this.dragSpeed;
                this.moneyBase = this.moneyPos;
            }
            if (54 == this.pressedKey) {
                this.moneyMode = 1L;
                this.moneyStart = gameTime;
                this.velocityBase = this.velocity;
                this.accelRate = this.dragSpeed;
                this.moneyBase = this.moneyPos;
            }
        }
        // Pad game: presses count only when all four pads are idle, that is while no light is
        // playing. '4', '2', '6', '8' select pads 0 to 3; the pad lights as correct (2) when it
        // equals order[orderPos], else as wrong (3), and drawSlots advances or ends the round when
        // that animation finishes.
        if (this.state == 23) {
            if (this.pressedKey == 50 || this.pressedKey == 52 || this.pressedKey == 54 || this.pressedKey == 56) {
                int ready = 0;
                for (int slot = 0; slot != 4; slot++) {
                    if (this.slotState[slot] == 1) {
                        ready++;
                    }
                }
                if (ready == 4) {
                    int expected = this.order[this.orderPos];
                    int pressedSlot = 0;
                    if (this.pressedKey == 52) {
                        pressedSlot = 0;
                    }
                    if (this.pressedKey == 50) {
                        pressedSlot = 1;
                    }
                    if (this.pressedKey == 54) {
                        pressedSlot = 2;
                    }
                    if (this.pressedKey == 56) {
                        pressedSlot = 3;
                    }
                    if (expected == 0 && this.pressedKey == 52 || expected == 1 && this.pressedKey == 50 || expected == 2 && this.pressedKey == 54 || expected == 3 && this.pressedKey == 56) {
                        this.slotState[pressedSlot] = 2;
                        this.slotTime[pressedSlot] = (int) gameTime;
                    } else {
                        this.slotState[pressedSlot] = 3;
                        this.slotTime[pressedSlot] = (int) gameTime;
                    }
                }
            }
            this.pressedKey = 1000;
            return;
        }
        this.pressedKey = 1000;
    }

    /**
     * Draws the screen for the current state, one group of draw calls per state. Several draw
     * methods also switch state once an animation has finished, so painting advances the game too;
     * at the end it sets painted and notifies the waiting loop thread.
     */
    public final synchronized void paint(Graphics graphics) {
        // Skips calls made while a frame is being drawn or after this pass's frame was already
        // delivered.
        if (!this.painting && !this.painted) {
            this.painting = true;
            // Name entry redraws its box only when textDirty is set and then clears it; the corner
            // glyph is drawn every time.
            if (this.state == 10) {
                this.drawTextBox(graphics, this.textDirty);
                this.textDirty = false;
                this.drawCorner(graphics);
            }
            if (this.state == 2) {
                this.drawIntro(graphics);
            }
            if (this.state == 1) {
                this.drawMainMenu(graphics);
            }
            if (this.state == 33) {
                this.drawMiniGameStart(graphics);
                this.drawScore(graphics);
            }
            if (this.state == 34) {
                this.drawMiniGameEnd(graphics);
                this.drawScore(graphics);
            }
            if (this.state == 30) {
                this.drawShop(graphics);
            }
            if (this.state == 8) {
                this.drawLeaderboard(graphics);
            }
            if (this.state == 32) {
                this.drawDialog(graphics, this.textNextLevelQuestion, this.textYes, this.textNo, (int) gameTime - (int) stateStart);
            }
            // The sound question is drawn over the cover image loaded for it in prepareState.
            if (this.state == 11) {
                graphics.setClip(0, 0, 176, 208);
                graphics.drawImage(this.cover, 0, 0, 0);
                this.drawDialog(graphics, this.textSoundQuestion, this.textYes, this.textNo, (int) gameTime - (int) stateStart);
            }
            if (this.state == 31) {
                this.drawDialog(graphics, this.textBuyQuestion, this.textYes, this.textNo, (int) gameTime - (int) stateStart);
            }
            if (this.state == 6) {
                this.drawDialog(graphics, this.textPause, this.textBackToGame, this.textMainMenu, (int) gameTime - (int) stateStart);
            }
            if (this.state == 40) {
                Rect result = this.rectResult;
                this.drawPage(graphics, result.left, result.top, result.width, result.height, 0, true);
            }
            if (this.state == 46) {
                Rect menu = this.rectMenu;
                this.drawPage(graphics, menu.left, menu.top, menu.width, menu.height, 0, true);
            }
            if (this.state == 41 || this.state == 42 || this.state == 43 || this.state == 44 || this.state == 45) {
                Rect menu = this.rectMenu;
                this.drawPage(graphics, menu.left, menu.top, menu.width, menu.height, this.pageIndex, true);
            }
            if (this.state == 7) {
                this.drawHelp(graphics);
            }
            if (this.state == 9) {
                this.drawAbout(graphics);
            }
            if (this.state == 0) {
                this.drawGame(graphics);
            }
            // Mini-game screens share the background (which also plays the character script), the
            // HUD and the score counter.
            if (this.state == 21 || this.state == 22 || this.state == 23 || this.state == 37) {
                this.drawBackground(graphics);
                this.drawHud(graphics);
                this.drawSlots(graphics);
                this.drawScore(graphics);
            }
            if (this.state == 24 || this.state == 25 || this.state == 35 || this.state == 36) {
                this.drawBackground(graphics);
                this.drawHud(graphics);
                this.drawBalance(graphics);
                this.drawScore(graphics);
            }
            if (this.state == 26 || this.state == 27 || this.state == 28 || this.state == 29 || this.state == 38) {
                this.drawBackground(graphics);
                this.drawCatch(graphics);
                this.drawScore(graphics);
            }
            this.painting = false;
            this.painted = true;
            this.notifyAll();
        }
    }

    /**
     * Lists the name, score pairs from highScores, names at the left and five-digit zero-padded
     * scores right-aligned, one lineH apart.
     */
    private void drawLeaderboard(Graphics graphics) {
        graphics.setClip(0, 0, 176, 208);
        this.drawFrame(graphics);
        Rect list = this.rectList;
        int lineY = list.top + this.lineH / 2;
        this.drawTitle(graphics, this.textHighScores);
        for (int entry = 0; entry != this.highScores.size() / 2; entry++) {
            Integer points = (Integer) this.highScores.elementAt(entry * 2 + 1);
            String name = (String) this.highScores.elementAt(entry * 2);
            TextRenderer.drawText(graphics, list.left + this.lineH, lineY, name, 0);
            // E.g. a score of 740 is shown as 00740.
            String pointsText = this.padNumber(points.intValue(), 5);
            int pointsWidth = TextRenderer.textWidth(pointsText, 0);
            TextRenderer.drawText(graphics, list.left + list.width - this.lineH / 2 - pointsWidth, lineY, pointsText, 0);
            lineY += this.lineH;
        }
        this.drawCorner(graphics);
    }

    /**
     * Plays the mini-game end animation "19" over the play background, then returns to dial play
     * at once.
     */
    private void drawMiniGameEnd(Graphics graphics) {
        this.drawBackground(graphics);
        int elapsed = (int) gameTime - (int) stateStart;
        Anim.draw(graphics, "19", "/funkcional.anm3", false, this.pos2X, this.pos2Y, elapsed, 0L, false, false);
        if (elapsed > Anim.find("/funkcional.anm3", "19").length()) {
            this.setScreen(0, true, false, 0);
        }
        this.drawSparks(graphics);
        this.drawBubbles(graphics);
        this.drawHud(graphics);
    }

    /**
     * Plays "18", then for 2000 ms the banner "93" with the mini-game's name once the banner
     * animation has played, then "95", after which the chosen mini-game's first state opens.
     */
    private void drawMiniGameStart(Graphics graphics) {
        this.drawBackground(graphics);
        int elapsed = (int) gameTime - (int) stateStart;
        Anim.draw(graphics, "18", "/funkcional.anm3", false, this.pos2X, this.pos2Y, elapsed, 0L, false, false);
        if (elapsed > Anim.find("/funkcional.anm3", "18").length()) {
            // phase counts from the end of "18"; e.g. if "18" lasts 800 ms, elapsed 1500 gives
            // phase 700, still in the banner part.
            int phase = elapsed - Anim.find("/funkcional.anm3", "18").length();
            if (phase < 2000) {
                Anim.draw(graphics, "93", "/funkcional.anm3", false, this.pos2X, this.pos2Y, phase, 0L, false, false);
                Anim banner = Anim.find("/funkcional.anm3", "93");
                int bannerX = Anim.point(banner, true, 0, "FONT", true) + this.pos2X;
                int bannerY = Anim.point(banner, false, 0, "FONT", true) + this.pos2Y;
                if (phase > Anim.find("/funkcional.anm3", "93").length()) {
                    String label = "";
                    if (this.miniGame == 0) {
                        label = this.textMemoryGame;
                    }
                    if (this.miniGame == 1) {
                        label = this.textBalanceGame;
                    }
                    if (this.miniGame == 2) {
                        label = this.textCatchGame;
                    }
                    TextRenderer.drawText(graphics, bannerX - TextRenderer.textWidth(label, 0) / 2, bannerY - this.textOffset, label, 0);
                }
            } else {
                int outro = phase - 2000;
                Anim.draw(graphics, "95", "/funkcional.anm3", false, this.pos2X, this.pos2Y, outro, 0L, false, false);
                if (outro > Anim.find("/funkcional.anm3", "95").length()) {
                    if (this.miniGame == 0) {
                        this.setScreen(21, true, false, 0);
                    }
                    if (this.miniGame == 1) {
                        this.setScreen(24, true, false, 0);
                    }
                    if (this.miniGame == 2) {
                        this.setScreen(26, true, false, 0);
                    }
                }
            }
        }
        this.drawSparks(graphics);
        this.drawBubbles(graphics);
        this.drawHud(graphics);
    }

    /**
     * True when the item's row starts inside the list view for the given scroll index: (item -
     * scroll) * rowHeight must be at least 0 and below the view height taken from frame glyph 4; a
     * row is glyph 1's height plus half of glyph 39's.
     */
    final boolean inShopRange(int item, int scroll) {
        int viewHeight = winFont.rects[4].height;
        int rowHeight = trainFont.rects[1].height + trainFont.rects[39].height / 2;
        int offset = item * rowHeight - scroll * rowHeight;
        return offset >= 0 && offset < viewHeight;
    }

    /**
     * Draws the frame, the score, the visible item rows with icon, name, price and tier stars, and
     * a mark on the selected row, then redraws the header and footer glyphs over rows that run
     * past the list area.
     */
    private void drawShop(Graphics graphics) {
        this.drawFrame(graphics);
        int listTop = winFont.rects[2].height + winFont.rects[1].height + trainFont.rects[3].height * 3 / 2;
        int viewHeight = winFont.rects[4].height;
        int rowHeight = trainFont.rects[1].height + trainFont.rects[39].height / 2;
        // listX centres the middle frame piece, glyph 4, between the left and right pieces.
        int listX = winFont.rects[3].width + (176 - winFont.rects[3].width - winFont.rects[4].width - winFont.rects[5].width) / 2;
        int balanceX = listX + winFont.rects[4].width - trainFont.rects[3].width;
        int balanceY = winFont.rects[2].height + winFont.rects[1].height;
        TextRenderer.drawGlyph(graphics, trainFont, 3, false, balanceX, balanceY);
        // The score is right-aligned to the coin glyph; its width is measured with a trailing
        // space so the number stays one space clear of the edge.
        TextRenderer.drawText(graphics, balanceX + trainFont.rects[3].width - TextRenderer.textWidth(new StringBuffer().append("").append(this.score).append(" ").toString(), 0), balanceY + this.titleOffset, new StringBuffer().append("").append(this.score).toString(), 0);
        for (int item = 0; item != this.itemState.length; item++) {
            int offset = rowHeight * item - this.shopScroll * rowHeight;
            // One extra row below the view is drawn so a partly visible last row appears; the
            // frame glyphs drawn afterwards cover whatever spills past the list.
            if (offset >= 0 && offset < viewHeight + rowHeight) {
                int status = this.itemState[item];
                if (status == this.stateBought) {
                    TextRenderer.drawGlyph(graphics, trainFont, 2, false, listX, offset + listTop);
                } else {
                    TextRenderer.drawGlyph(graphics, trainFont, 41, false, listX, offset + listTop);
                }
                TextRenderer.drawGlyph(graphics, trainFont, 40, false, listX + trainFont.rects[41].width, offset + listTop);
                int iconX = listX + trainFont.rects[41].width / 2;
                int iconY = offset + listTop + trainFont.rects[41].height / 2;
                // Bought items show their shopAnimA icon, others shopAnimB; locked items get
                // animation "2" on top.
                if (status == this.stateBought) {
                    Anim.draw(graphics, this.shopAnimA[item], "/trenirovka.anm3", false, iconX, iconY, (int) gameTime, 0L, true, false);
                } else {
                    Anim.draw(graphics, this.shopAnimB[item], "/trenirovka.anm3", false, iconX, iconY, (int) gameTime, 0L, true, false);
                }
                if (status == this.stateLocked) {
                    Anim.draw(graphics, "2", "/trenirovka.anm3", false, iconX, iconY, (int) gameTime, 0L, true, false);
                }
                String name = this.shopNames[item];
                int nameX = listX + trainFont.rects[41].width;
                int nameY = offset + listTop + this.rowOffset;
                TextRenderer.drawTextInRect(graphics, name, 0, (int) gameTime, 20, true, true, nameX, nameY, trainFont.rects[40].width - 4, this.lineH);
                int cost = this.shopCost[item];
                int tier = this.shopRows[item];
                // The price is centred within the width of glyph 39, starting after glyph 1.
                TextRenderer.drawText(graphics, listX + trainFont.rects[1].width + (trainFont.rects[39].width - TextRenderer.textWidth(new StringBuffer().append("").append(cost).toString(), 1)) / 2, offset + listTop + this.valueOffset, new StringBuffer().append("").append(cost).toString(), 1);
                int starX = listX + trainFont.rects[41].width + trainFont.rects[40].width - trainFont.rects[16].width - 2;
                int starY = offset + listTop + trainFont.rects[2].height - trainFont.rects[16].height - 2;
                // One star per tier, drawn right to left from the row's right edge.
                for (int star = 0; star != tier; star++) {
                    TextRenderer.drawGlyph(graphics, trainFont, 16, false, starX, starY);
                    starX = starX - trainFont.rects[16].width - 2;
                }
                if (item == this.shopCursor) {
                    Anim.draw(graphics, "4", "/trenirovka.anm3", false, listX + trainFont.rects[41].width + trainFont.rects[40].width - this.markOffset, offset + listTop + trainFont.rects[13].height, (int) gameTime, 0L, true, false);
                }
            }
        }
        if (winFont != null) {
            int headerHeight = winFont.rects[1].height;
            int footerY = 208 - winFont.rects[6].height;
            int frameX = (176 - winFont.rects[6].width) / 2;
            TextRenderer.drawGlyph(graphics, winFont, 6, false, frameX, footerY);
            TextRenderer.drawGlyph(graphics, winFont, 1, false, frameX, 0);
            TextRenderer.drawGlyph(graphics, winFont, 2, false, frameX, headerHeight);
        }
        this.drawTitle(graphics, this.textShopTitle);
        this.drawCorner(graphics);
        this.drawLeftCorner(graphics);
    }

    /**
     * Draws the about text page selected by pageIndex inside the frame, with title and corner
     * glyph.
     */
    private void drawAbout(Graphics graphics) {
        graphics.setClip(0, 0, 176, 208);
        this.drawFrame(graphics);
        Rect menu = this.rectMenu;
        this.drawPage(graphics, menu.left, menu.top, menu.width, menu.height, this.pageIndex, true);
        this.drawTitle(graphics, this.textAboutTitle);
        this.drawCorner(graphics);
    }

    /**
     * Draws the help text page selected by pageIndex inside the frame, with title and corner
     * glyph.
     */
    private void drawHelp(Graphics graphics) {
        graphics.setClip(0, 0, 176, 208);
        this.drawFrame(graphics);
        Rect menu = this.rectMenu;
        this.drawPage(graphics, menu.left, menu.top, menu.width, menu.height, this.pageIndex, true);
        this.drawTitle(graphics, this.textHelpTitle);
        this.drawCorner(graphics);
    }

    /**
     * Builds the window frame from winFont glyphs: 1 at the top with 2 below it, 6 at the bottom
     * and the 3, 4, 5 strip just above it, all centred on the width of glyph 6; nothing is drawn
     * while winFont is unloaded.
     */
    private void drawFrame(Graphics graphics) {
        if (winFont != null) {
            int headerHeight = winFont.rects[1].height;
            int barY = 208 - winFont.rects[6].height - winFont.rects[4].height;
            int footerY = 208 - winFont.rects[6].height;
            int frameX = (176 - winFont.rects[6].width) / 2;
            int middleX = frameX + winFont.rects[3].width;
            int endX = middleX + winFont.rects[4].width;
            TextRenderer.drawGlyph(graphics, winFont, 6, false, frameX, footerY);
            TextRenderer.drawGlyph(graphics, winFont, 3, false, frameX, barY);
            TextRenderer.drawGlyph(graphics, winFont, 4, false, middleX, barY);
            TextRenderer.drawGlyph(graphics, winFont, 5, false, endX, barY);
            TextRenderer.drawGlyph(graphics, winFont, 1, false, frameX, 0);
            TextRenderer.drawGlyph(graphics, winFont, 2, false, frameX, headerHeight);
        }
    }

    /**
     * Draws a nine-part box from interfaceFont glyphs 18-26: corners, edges tiled with whole
     * pieces plus a cropped remainder, and a tiled centre. Odd heights grow by one; a box smaller
     * than two corners in either direction is not drawn at all.
     */
    final void drawBox(Graphics graphics, int x, int y, int width, int height) {
        int evenHeight = height + height % 2;
        Rect topLeft = interfaceFont.rects[18];
        Rect top = interfaceFont.rects[19];
        Rect topRight = interfaceFont.rects[20];
        Rect right = interfaceFont.rects[26];
        Rect bottomRight = interfaceFont.rects[23];
        Rect bottom = interfaceFont.rects[22];
        Rect bottomLeft = interfaceFont.rects[21];
        Rect left = interfaceFont.rects[24];
        Rect center = interfaceFont.rects[25];
        Rect bottomFill = interfaceFont.rects[22];
        if (topLeft.width + topRight.width > width) {
            return;
        }
        if (topLeft.height + bottomLeft.height > evenHeight) {
            return;
        }
        TextRenderer.drawGlyphRegion(graphics, interfaceFont, false, x, y, topLeft.left, topLeft.top, topLeft.width, topLeft.height, 0, 0, 176, 208);
        TextRenderer.drawGlyphRegion(graphics, interfaceFont, false, x + width - topRight.width, y, topRight.left, topRight.top, topRight.width, topRight.height, 0, 0, 176, 208);
        TextRenderer.drawGlyphRegion(graphics, interfaceFont, false, x + width - bottomRight.width, y + evenHeight - bottomRight.height, bottomRight.left, bottomRight.top, bottomRight.width, bottomRight.height, 0, 0, 176, 208);
        TextRenderer.drawGlyphRegion(graphics, interfaceFont, false, x, y + evenHeight - bottomLeft.height, bottomLeft.left, bottomLeft.top, bottomLeft.width, bottomLeft.height, 0, 0, 176, 208);
        // E.g. width 140 with 8-pixel corners and a 10-pixel top piece gives 12 whole tiles, and
        // the 4-pixel remainder is drawn by the cropped calls after the loop.
        int columns = (width - (topLeft.width + topRight.width)) / top.width;
        int rows = (evenHeight - (topLeft.height + bottomLeft.height)) / left.height;
        int columnX = x + topLeft.width;
        for (int column = 0; column != columns; column++) {
            TextRenderer.drawGlyphRegion(graphics, interfaceFont, false, columnX, y, top.left, top.top, top.width, top.height, 0, 0, 176, 208);
            TextRenderer.drawGlyphRegion(graphics, interfaceFont, false, columnX, y + evenHeight - bottomFill.height, bottomFill.left, bottomFill.top, bottomFill.width, bottomFill.height, 0, 0, 176, 208);
            TextRenderer.drawGlyphRegion(graphics, interfaceFont, false, columnX, y + evenHeight - bottom.height, bottom.left, bottom.top, bottom.width, bottom.height, 0, 0, 176, 208);
            columnX += top.width;
        }
        TextRenderer.drawGlyphRegion(graphics, interfaceFont, false, columnX, y, top.left, top.top, width - (topLeft.width + topRight.width) - columns * top.width, top.height, 0, 0, 176, 208);
        TextRenderer.drawGlyphRegion(graphics, interfaceFont, false, columnX, y + evenHeight - bottomFill.height, bottomFill.left, bottomFill.top, width - (topLeft.width + topRight.width) - columns * top.width, bottomFill.height, 0, 0, 176, 208);
        TextRenderer.drawGlyphRegion(graphics, interfaceFont, false, columnX, y + evenHeight - bottom.height, bottom.left, bottom.top, width - (topLeft.width + topRight.width) - columns * top.width, bottom.height, 0, 0, 176, 208);
        int rowTop = y + topLeft.height;
        // Side and centre rows are tiled by the height of the left piece; the leftover height is
        // drawn cropped after the loop.
        for (int row = 0; row != rows; row++) {
            TextRenderer.drawGlyphRegion(graphics, interfaceFont, false, x, rowTop, left.left, left.top, left.width, left.height, 0, 0, 176, 208);
            TextRenderer.drawGlyphRegion(graphics, interfaceFont, false, x + width - right.width, rowTop, right.left, right.top, right.width, right.height, 0, 0, 176, 208);
            int tileX = x + topLeft.width;
            for (int column = 0; column != columns; column++) {
                TextRenderer.drawGlyphRegion(graphics, interfaceFont, false, tileX, rowTop, center.left, center.top, center.width, center.height, 0, 0, 176, 208);
                tileX += top.width;
            }
            TextRenderer.drawGlyphRegion(graphics, interfaceFont, false, tileX, rowTop, center.left, center.top, width - (topLeft.width + topRight.width) - columns * center.width, center.height, 0, 0, 176, 208);
            rowTop += left.height;
        }
        TextRenderer.drawGlyphRegion(graphics, interfaceFont, false, x, rowTop, left.left, left.top, left.width, evenHeight - (topLeft.height + bottomLeft.height) - rows * left.height, 0, 0, 176, 208);
        TextRenderer.drawGlyphRegion(graphics, interfaceFont, false, x + width - right.width, rowTop, right.left, right.top, right.width, evenHeight - (topLeft.height + bottomLeft.height) - rows * left.height, 0, 0, 176, 208);
        int tileX = x + topLeft.width;
        for (int column = 0; column != columns; column++) {
            TextRenderer.drawGlyphRegion(graphics, interfaceFont, false, tileX, rowTop, center.left, center.top, center.width, evenHeight - (topLeft.height + bottomLeft.height) - rows * center.height, 0, 0, 176, 208);
            tileX += top.width;
        }
        TextRenderer.drawGlyphRegion(graphics, interfaceFont, false, tileX, rowTop, center.left, center.top, width - (topLeft.width + topRight.width) - columns * center.width, evenHeight - (topLeft.height + bottomLeft.height) - rows * left.height, 0, 0, 176, 208);
    }

    /**
     * Runs the catch game from the paint thread: landing of four flyers (26), play with a
     * countdown (27), catch (28) and miss (29) scenes, and the closing scene (38); transitions
     * fire when an animation's length has passed.
     */
    private void drawCatch(Graphics graphics) {
        Anim.draw(graphics, "1", "/interface.anm3", false, this.pos6X, this.pos6Y, 0L, 0L, true, false);
        if (this.state == 27) {
            // Remaining time is shown as mm:ss; e.g. 9400 ms left gives minutes 0 and seconds 9,
            // drawn 00:09. At zero the round ends through showTimeUp.
            int remaining = this.timerMs - (int) (gameTime - stateStart);
            if (remaining < 0) {
                remaining = 0;
            }
            int minutes = remaining / 60000;
            int seconds = (remaining - minutes * 60000) / 1000;
            int clockX = this.timerX - TextRenderer.textWidth("00:00", 4) / 2;
            this.drawNumber(graphics, minutes, clockX, this.timerYPos, 2, 4);
            int colonX = clockX + TextRenderer.textWidth("00", 4);
            TextRenderer.drawText(graphics, colonX, this.timerYPos, ":", 4);
            this.drawNumber(graphics, seconds, colonX + TextRenderer.textWidth(":", 4), this.timerYPos, 2, 4);
            if (remaining == 0) {
                this.showTimeUp();
            }
        }
        if (this.state == 26) {
            int elapsed = (int) gameTime - (int) stateStart;
            Anim.draw(graphics, "40", "/funkcional.anm3", false, this.pos9X, this.pos9Y, elapsed, 0L, false, false);
            Anim.draw(graphics, "41", "/funkcional.anm3", false, this.pos8X, this.pos8Y, elapsed, 0L, false, false);
            int landed = 0;
            for (int flyer = 0; flyer != this.flyState.length; flyer++) {
                int status = this.flyState[flyer];
                int age = (int) gameTime - this.flyTime[flyer];
                // A flyer plays "45" from its staggered start time and then lands; play opens once
                // all four have landed.
                if (age > 0 && status == 0) {
                    Anim.draw(graphics, "45", "/funkcional.anm3", false, this.flyX[flyer], this.flyY[flyer], age, 0L, false, false);
                    if (age > Anim.find("/funkcional.anm3", "45").length()) {
                        this.flyState[flyer] = 1;
                        this.flyTime[flyer] = (int) gameTime;
                    }
                }
                if (status == 1) {
                    Anim.draw(graphics, "45", "/funkcional.anm3", false, this.flyX[flyer], this.flyY[flyer], age, 0L, false, false);
                    landed++;
                }
            }
            if (landed == this.flyState.length) {
                this.setScreen(27, true, false, 0);
            }
        }
        if (this.state == 38) {
            int elapsed = (int) gameTime - (int) stateStart;
            Anim.draw(graphics, "49", "/funkcional.anm3", false, this.pos9X, this.pos9Y, elapsed, 0L, false, false);
            Anim.draw(graphics, "50", "/funkcional.anm3", false, this.pos8X, this.pos8Y, elapsed, 0L, false, false);
            // The closing scene waits for the length of "45" and for the character script to
            // finish a pass before the mini-game end.
            if (elapsed > Anim.find("/funkcional.anm3", "45").length() && this.scriptDone) {
                this.setScript(this.currentHeroKind());
                this.setScreen(34, true, false, 0);
            }
        }
        if (this.state == 27 || this.state == 28 || this.state == 29) {
            Anim.draw(graphics, "47", "/funkcional.anm3", false, this.pos9X, this.pos9Y, (int) gameTime, 0L, false, false);
            // clockTime advances only in 27 and 29, so the target's cycle stands still during a
            // catch scene.
            if (this.state == 27 || this.state == 29) {
                this.clockTime += (int) gameTime - this.clockTick;
            }
            this.clockTick = (int) gameTime;
            // Frame of the target cycle in 50 ms steps at half speed: e.g. if "42" lasts 1000 ms
            // and clockTime is 700, 700 * 10 / 20 = 350 and 350 % 1000 / 50 = 7. Frames 6 to 8
            // form the window in which '5' catches.
            int frame = this.clockTime * 10 / 20 % Anim.find("/funkcional.anm3", "42").length() / 50;
            Anim.draw(graphics, "42", "/funkcional.anm3", false, this.pos8X, this.pos8Y, frame * 50, 0L, true, false);
            if (frame != 6 && frame != 7 && frame != 8) {
                this.flyActive = false;
            } else {
                this.flyActive = true;
            }
            int caught = 0;
            for (int flyer = 0; flyer != this.flyState.length; flyer++) {
                int status = this.flyState[flyer];
                int age = (int) gameTime - this.flyTime[flyer];
                if (status == 1) {
                    Anim.draw(graphics, "45", "/funkcional.anm3", false, this.flyX[flyer], this.flyY[flyer], age, 0L, false, false);
                }
                if (status == 2) {
                    Anim.draw(graphics, "46", "/funkcional.anm3", false, this.flyX[flyer], this.flyY[flyer], age, 0L, false, false);
                    // A caught flyer plays "46" for 1000 ms and then counts as finished.
                    if (age > 1000) {
                        this.flyState[flyer] = 4;
                    }
                }
                if (this.flyState[flyer] == 4) {
                    caught++;
                }
            }
            // All four finished wins the round, even while a catch scene is still playing.
            if (caught == this.flyState.length) {
                this.winCatch();
            }
            if (this.state == 27) {
                Anim.draw(graphics, "44", "/funkcional.anm3", false, this.pos8bX, this.pos8bY, (int) gameTime, 0L, false, false);
            }
            // Catch and miss scenes return to play when their animation ends.
            if (this.state == 28) {
                int elapsed = (int) gameTime - (int) stateStart;
                Anim.draw(graphics, "43", "/funkcional.anm3", false, this.pos8bX, this.pos8bY, elapsed, 0L, false, false);
                if (elapsed > Anim.find("/funkcional.anm3", "43").length()) {
                    this.setScreen(27, true, false, 0);
                }
            }
            if (this.state == 29) {
                int elapsed = (int) gameTime - (int) stateStart;
                Anim.draw(graphics, "44", "/funkcional.anm3", false, this.pos8bX, this.pos8bY, elapsed, 0L, false, false);
                if (elapsed > Anim.find("/funkcional.anm3", "44").length()) {
                    this.setScreen(27, true, false, 0);
                }
            }
        }
    }

    /**
     * Runs the balance game: intro (24), play with a countdown (25), fall (35) and close (36).
     * updateMoney moves the object; this method draws it at moneyPos / moneyScale and the two side
     * figures, whose animation changes while their key pushes.
     */
    private void drawBalance(Graphics graphics) {
        if (this.state == 25) {
            int remaining = this.timerTotal - (int) (gameTime - stateStart);
            if (remaining < 0) {
                remaining = 0;
            }
            int minutes = remaining / 60000;
            int seconds = (remaining - minutes * 60000) / 1000;
            int clockX = this.timerX - TextRenderer.textWidth("00:00", 4) / 2;
            this.drawNumber(graphics, minutes, clockX, this.timerYPos, 2, 4);
            int colonX = clockX + TextRenderer.textWidth("00", 4);
            TextRenderer.drawText(graphics, colonX, this.timerYPos, ":", 4);
            this.drawNumber(graphics, seconds, colonX + TextRenderer.textWidth(":", 4), this.timerYPos, 2, 4);
            // Lasting to zero wins; winBalance switches state at once, so the play drawing below
            // is skipped on that frame.
            if (remaining == 0) {
                this.winBalance();
            }
        }
        if (this.state == 24) {
            int elapsed = (int) gameTime - (int) stateStart;
            Anim.draw(graphics, "30", "/funkcional.anm3", false, this.pos9X, this.pos9Y, elapsed, 0L, false, false);
            if (elapsed > Anim.find("/funkcional.anm3", "30").length()) {
                this.setScreen(25, true, false, 0);
            }
        }
        if (this.state == 25) {
            int elapsed = (int) gameTime - (int) stateStart;
            Anim.draw(graphics, "31", "/funkcional.anm3", false, this.pos9X, this.pos9Y, elapsed, 0L, false, false);
            // x comes from the fixed-point position; e.g. moneyPos 44,000,000 / 500,000 = 88, the
            // screen centre.
            Anim.draw(graphics, "32", "/funkcional.anm3", false, (int) this.moneyPos / this.moneyScale, this.leftY - this.dialOffset, elapsed, 0L, false, false);
            String leftAnim = "64";
            String rightAnim = "66";
            int moveAge = (int) gameTime - (int) this.moneyStart;
            if (this.moneyMode == 0L) {
                leftAnim = "76";
            }
            if (this.moneyMode == 1L) {
                rightAnim = "77";
            }
            Anim.draw(graphics, leftAnim, "/funkcional.anm3", false, this.leftX, this.leftY, moveAge, 0L, false, false);
            Anim.draw(graphics, rightAnim, "/funkcional.anm3", false, this.rightX, this.rightY, moveAge, 0L, false, false);
        }
        // After the fall animation "72" the round is lost.
        if (this.state == 35) {
            int elapsed = (int) gameTime - (int) stateStart;
            Anim.draw(graphics, "31", "/funkcional.anm3", false, this.pos9X, this.pos9Y, elapsed, 0L, false, false);
            String leftAnim = "72";
            String rightAnim = "74";
            Anim.draw(graphics, leftAnim, "/funkcional.anm3", false, this.leftX, this.leftY, elapsed, 0L, true, false);
            Anim.draw(graphics, rightAnim, "/funkcional.anm3", false, this.rightX, this.rightY, elapsed, 0L, true, false);
            if (elapsed > Anim.find("/funkcional.anm3", "72").length()) {
                this.loseBalance();
            }
        }
        // Closing animation "34", then the mini-game end screen.
        if (this.state == 36) {
            int elapsed = (int) gameTime - (int) stateStart;
            Anim.draw(graphics, "34", "/funkcional.anm3", false, this.pos9X, this.pos9Y, elapsed, 0L, false, false);
            if (elapsed > Anim.find("/funkcional.anm3", "34").length()) {
                this.setScreen(34, true, false, 0);
            }
        }
    }

    /**
     * Drives the pad game from the paint thread using each pad's slotState: appearing, showing the
     * sequence, player input and leaving. Animations are picked by pad number: 64-67 idle, 68-71
     * lit, 72-75 wrong.
     */
    private void drawSlots(Graphics graphics) {
        if (this.state == 21) {
            int ready = 0;
            for (int slot = 0; slot != 4; slot++) {
                int status = this.slotState[slot];
                int age = (int) gameTime - this.slotTime[slot];
                // Pads appear one after another because onStateEnter set their start times 400 ms
                // apart; age stays at or below 0 until then.
                if (status == 0 && age > 0) {
                    Anim.draw(graphics, "20", "/funkcional.anm3", false, this.slotX[slot], this.rowY, age, 0L, false, false);
                    if (age > Anim.find("/funkcional.anm3", "20").length()) {
                        this.slotState[slot] = 1;
                        this.slotTime[slot] = (int) gameTime;
                    }
                }
                if (status == 1) {
                    ready++;
                    String anim = "64";
                    switch (slot) {
                        case 0:
                            anim = "64";
                            break;
                        case 1:
                            anim = "65";
                            break;
                        case 2:
                            anim = "66";
                            break;
                        case 3:
                            anim = "67";
                            break;
                        default:
                            break;
                    }
                    Anim.draw(graphics, anim, "/funkcional.anm3", false, this.slotX[slot], this.rowY, age, 0L, false, false);
                }
            }
            // Once all four are idle the sequence is shown.
            if (ready == 4) {
                this.setScreen(22, true, false, 0);
            }
        }
        // Leaving: pads play "24" in turn, and when all are gone and the character script has
        // finished a pass, the end scene follows.
        if (this.state == 37) {
            int gone = 0;
            for (int slot = 0; slot != 4; slot++) {
                int status = this.slotState[slot];
                int age = (int) gameTime - this.slotTime[slot];
                if (status == 4) {
                    if (age > 0) {
                        Anim.draw(graphics, "24", "/funkcional.anm3", false, this.slotX[slot], this.rowY, age, 0L, false, false);
                        if (age > Anim.find("/funkcional.anm3", "24").length()) {
                            this.slotState[slot] = -1;
                            this.slotTime[slot] = (int) gameTime;
                        }
                    } else {
                        String anim = "64";
                        switch (slot) {
                            case 0:
                                anim = "64";
                                break;
                            case 1:
                                anim = "65";
                                break;
                            case 2:
                                anim = "66";
                                break;
                            case 3:
                                anim = "67";
                                break;
                            default:
                                break;
                        }
                        Anim.draw(graphics, anim, "/funkcional.anm3", false, this.slotX[slot], this.rowY, 0L, 0L, false, false);
                    }
                }
                if (status == -1) {
                    gone++;
                }
            }
            if (gone == 4 && this.scriptDone) {
                this.setScript(this.currentHeroKind());
                this.setScreen(34, true, false, 0);
            }
        }
        if (this.state == 22) {
            int elapsed = (int) gameTime - (int) stateStart;
            int ready = 0;
            for (int slot = 0; slot != 4; slot++) {
                if (this.slotState[slot] == 1) {
                    ready++;
                }
            }
            // After the first second, each time all pads are idle the next pad in order lights; a
            // lit pad is not idle, so pads are shown one at a time. When orderPos reaches the end,
            // input begins.
            if (elapsed > 1000 && ready == 4) {
                if (this.orderPos == this.order.length) {
                    this.setScreen(23, true, false, 0);
                } else {
                    int shown = this.order[this.orderPos];
                    this.slotState[shown] = 2;
                    this.slotTime[shown] = (int) gameTime;
                    this.orderPos++;
                }
            }
            for (int slot = 0; slot != 4; slot++) {
                int status = this.slotState[slot];
                int age = (int) gameTime - this.slotTime[slot];
                if (status == 1) {
                    String anim = "64";
                    switch (slot) {
                        case 0:
                            anim = "64";
                            break;
                        case 1:
                            anim = "65";
                            break;
                        case 2:
                            anim = "66";
                            break;
                        case 3:
                            anim = "67";
                            break;
                        default:
                            break;
                    }
                    Anim.draw(graphics, anim, "/funkcional.anm3", false, this.slotX[slot], this.rowY, age, 0L, false, false);
                }
                if (status == 2) {
                    String anim = "68";
                    switch (slot) {
                        case 0:
                            anim = "68";
                            break;
                        case 1:
                            anim = "69";
                            break;
                        case 2:
                            anim = "70";
                            break;
                        case 3:
                            anim = "71";
                            break;
                        default:
                            break;
                    }
                    Anim.draw(graphics, anim, "/funkcional.anm3", false, this.slotX[slot], this.rowY, age, 0L, false, false);
                    if (age > Anim.find("/funkcional.anm3", anim).length()) {
                        this.slotState[slot] = 1;
                        this.slotTime[slot] = (int) gameTime;
                    }
                }
            }
        }
        if (this.state == 23) {
            for (int slot = 0; slot != 4; slot++) {
                int status = this.slotState[slot];
                int age = (int) gameTime - this.slotTime[slot];
                if (status == 1) {
                    String anim = "64";
                    switch (slot) {
                        case 0:
                            anim = "64";
                            break;
                        case 1:
                            anim = "65";
                            break;
                        case 2:
                            anim = "66";
                            break;
                        case 3:
                            anim = "67";
                            break;
                        default:
                            break;
                    }
                    Anim.draw(graphics, anim, "/funkcional.anm3", false, this.slotX[slot], this.rowY, age, 0L, false, false);
                }
                if (status == 2) {
                    String anim = "68";
                    switch (slot) {
                        case 0:
                            anim = "68";
                            break;
                        case 1:
                            anim = "69";
                            break;
                        case 2:
                            anim = "70";
                            break;
                        case 3:
                            anim = "71";
                            break;
                        default:
                            break;
                    }
                    Anim.draw(graphics, anim, "/funkcional.anm3", false, this.slotX[slot], this.rowY, age, 0L, false, false);
                    // A correct pad advances orderPos when its light ends; the last one wins the
                    // round.
                    if (age > Anim.find("/funkcional.anm3", anim).length()) {
                        this.slotState[slot] = 1;
                        this.slotTime[slot] = (int) gameTime;
                        this.orderPos++;
                        if (this.orderPos == this.order.length) {
                            this.winMemory();
                        }
                    }
                }
                // A wrong pad loses the round once its animation ends.
                if (status == 3) {
                    String anim = "72";
                    switch (slot) {
                        case 0:
                            anim = "72";
                            break;
                        case 1:
                            anim = "73";
                            break;
                        case 2:
                            anim = "74";
                            break;
                        case 3:
                            anim = "75";
                            break;
                        default:
                            break;
                    }
                    Anim.draw(graphics, anim, "/funkcional.anm3", false, this.slotX[slot], this.rowY, age, 0L, false, false);
                    if (age > Anim.find("/funkcional.anm3", anim).length()) {
                        this.slotState[slot] = 1;
                        this.slotTime[slot] = (int) gameTime;
                        this.loseMemory();
                    }
                }
            }
        }
    }

    /**
     * Ends the pad game without reward; orderPos is reset for the next round.
     */
    private void loseMemory() {
        this.setScreen(37, true, false, 0);
        this.setScript(this.currentHeroKind());
        this.orderPos = 0;
    }

    /**
     * Ends a failed balance round: a running loop script 1, 4 or 7 moves to its ending 2, 5 or 8,
     * with no points.
     */
    private void loseBalance() {
        this.setScreen(36, true, false, 0);
        if (this.scriptKind == this.kind1) {
            this.setScript(this.kind2);
        }
        if (this.scriptKind == this.kind4) {
            this.setScript(this.kind5);
        }
        if (this.scriptKind == this.kind7) {
            this.setScript(this.kind8);
        }
    }

    /**
     * Catch round timed out: closing scene with the idle script and no points.
     */
    private void showTimeUp() {
        this.setScreen(38, true, false, 0);
        this.setScript(this.currentHeroKind());
    }

    /**
     * Won balance round: picks the ending for the running script (kind2 when none of 1, 4, 7 is
     * running) and adds its reward, e.g. kind5 adds 500.
     */
    private void winBalance() {
        this.setScreen(36, true, false, 0);
        int finish = this.kind2;
        if (this.scriptKind == this.kind1) {
            finish = this.kind2;
        }
        if (this.scriptKind == this.kind4) {
            finish = this.kind5;
        }
        if (this.scriptKind == this.kind7) {
            finish = this.kind8;
        }
        this.setScript(finish);
        this.score += this.rewards[finish];
    }

    /**
     * Won catch round: plays the script pickMiniGame chose and adds its reward, e.g. bestPair 20
     * adds 500.
     */
    private void winCatch() {
        this.setScreen(38, true, false, 0);
        this.setScript(this.bestPair);
        this.score += this.rewards[this.bestPair];
    }

    /**
     * Won pad round: plays bestTrio and adds its reward, e.g. kind10 adds 100.
     */
    private void winMemory() {
        this.setScreen(37, true, false, 0);
        this.setScript(this.bestTrio);
        this.score += this.rewards[this.bestTrio];
        this.orderPos = 0;
    }

    /**
     * Per-frame logic: finishes transitions, commits menu moves, advances dial play or balance
     * motion, and opens first-time hints.
     */
    final void update() {
        this.updateState();
        // Commits the menu cursor once the slide animation time has passed.
        if (this.state == 1 && gameTime - this.moveTime > this.menuDelay && this.menuCursor != this.menuIndex) {
            this.menuIndex = this.menuCursor;
        }
        if (this.state == 0) {
            this.updateLevel();
        }
        if (this.state == 25) {
            this.updateMoney();
        }
        this.checkIntroTimers();
        System.out.println("for smooth");
    }

    /**
     * Opens each hint page the first time its state has run for 300 ms: play (44), balance (43),
     * catch (41), shop (45), pads (42).
     */
    private void checkIntroTimers() {
        long elapsed = gameTime - stateStart;
        if (!this.seenPlayHint && this.state == 0 && elapsed > 300L) {
            this.seenPlayHint = true;
            this.setScreen(44, true, false, 0);
        }
        if (!this.seenBalanceHint && this.state == 25 && elapsed > 300L) {
            this.seenBalanceHint = true;
            this.setScreen(43, true, false, 0);
        }
        if (!this.seenCatchHint && this.state == 27 && elapsed > 300L) {
            this.seenCatchHint = true;
            this.setScreen(41, true, false, 0);
        }
        if (!this.seenShopHint && this.state == 30 && elapsed > 300L) {
            this.seenShopHint = true;
            this.setScreen(45, true, false, 0);
        }
        if (!this.seenMemoryHint && this.state == 21 && elapsed > 300L) {
            this.seenMemoryHint = true;
            this.setScreen(42, true, false, 0);
        }
    }

    /**
     * Closed-form motion under constant acceleration since the last change: v = v0 + a t and x =
     * x0 + v0 t + a t^2 / 2, in 1/moneyScale pixel. E.g. from rest with accel 20, after t = 1000
     * ms the offset is 20 * 1,000,000 / 2 = 10,000,000 units, 20 pixels.
     */
    private void updateMoney() {
        long elapsed = gameTime - this.moneyStart;
        this.velocity = this.velocityBase + this.accelRate * elapsed;
        this.moneyPos = this.moneyBase + this.velocityBase * elapsed + this.accelRate * elapsed * elapsed / 2L;
        // Passing either limit pins the position at it and starts the fall scene.
        if (this.moneyPos < this.leftX * this.moneyScale) {
            this.moneyPos = this.leftX * this.moneyScale;
            this.setScreen(35, true, false, 0);
        }
        if (this.moneyPos > this.rightX * this.moneyScale) {
            this.setScreen(35, true, false, 0);
            this.moneyPos = this.rightX * this.moneyScale;
        }
    }

    /**
     * Advances dial play by one frame: level clock and cursor angle, the press lock, passing and
     * expiry of markers, spawning, level end and the mini-game trigger.
     */
    private void updateLevel() {
        // Gaps of 700 ms or more, such as time spent in a mini-game, are not added, so levelTime
        // grows only with time spent on the dial.
        int delta = (int) gameTime - this.lastTickMs;
        if (delta < 700) {
            this.levelTime += delta;
        }
        this.lastTickMs = (int) gameTime;
        this.prevAngle = this.angle;
        // E.g. levelTime 12,000 ms at 35 degrees per second gives 420 % 360 = 60 degrees.
        this.angle = this.levelTime * this.rotSpeed / 1000 % 360;
        this.angle = DataStore.clamp(this.angle, 0, 359);
        // The press lock lifts when the press animation "17" has played fully.
        if (this.actionLocked == 1 && (int) gameTime - this.actionTime > Anim.find("/funkcional.anm3", "17").length()) {
            this.actionLocked = 0;
            this.actionTime = (int) gameTime;
        }
        // A live marker the cursor swept over this frame is flagged as passed; a passed marker is
        // missed once the cursor is more than hitRange degrees from it.
        for (int marker = 0; marker != 10; marker++) {
            if (this.markers[marker * 8 + 0] != 0 && this.markers[marker * 8 + 3] == 1 && this.markers[marker * 8 + 5] == 0) {
                int markerAngle = this.markers[marker * 8 + 4];
                if (this.inArc(this.prevAngle, this.angle, markerAngle)) {
                    this.markers[marker * 8 + 5] = 1;
                }
            }
            if (this.markers[marker * 8 + 0] != 0 && this.markers[marker * 8 + 3] == 1 && this.markers[marker * 8 + 5] == 1) {
                int markerAngle = this.markers[marker * 8 + 4];
                if (this.angleDist(this.angle, markerAngle) > this.hitRange) {
                    this.hitMarker(marker, 0);
                }
            }
        }
        // Judged markers (tight hit 2, miss 3, outer hit 4) are freed once the length of "12" has
        // passed since their judgement.
        for (int marker = 0; marker != 10; marker++) {
            if (this.markers[marker * 8 + 0] != 0 && (this.markers[marker * 8 + 3] == 3 || this.markers[marker * 8 + 3] == 2 || this.markers[marker * 8 + 3] == 4)
                    && Math.abs((int) gameTime - this.markers[marker * 8 + 1]) > Anim.find("/funkcional.anm3", "12").length()) {
                this.markers[marker * 8 + 0] = 0;
            }
        }
        // No spawning in the first 2000 ms while the level banner shows.
        if (this.levelTime > 2000) {
            this.spawnLogic();
        }
        // The level is over when levelTime exceeds its length: levelIndex moves on and the result
        // page opens, or after the last row of levels the completion page.
        int duration = this.levels[this.levelIndex][7];
        if (duration - this.levelTime < 0) {
            this.levelIndex++;
            if (this.levelIndex == this.levels.length) {
                this.setScreen(46, true, false, 0);
            } else {
                this.setScreen(40, true, false, 0);
            }
        }
        int task;
        // A full meter starts a mini-game only when pickMiniGame finds an unlocked one; otherwise
        // the meter stays full until a miss lowers it.
        if (this.meter == 10000 && (task = this.pickMiniGame()) != -1) {
            this.meter = 0;
            this.startMiniGame(task);
        }
    }

    /**
     * tick always follows real time; gameTime gains the same step only while not paused. E.g. 40
     * ms passing during a pause moves tick by 40 and leaves gameTime unchanged.
     */
    private void updateClock() {
        long now = System.currentTimeMillis();
        if (tick != now - startTime) {
            if (!this.paused) {
                long delta = now - startTime - tick;
                gameTime += delta;
            }
            tick = now - startTime;
        }
    }

    /**
     * Stops the game clock and sound once; repeated calls do nothing.
     */
    public final synchronized void pause() {
        if (!this.paused) {
            this.paused = true;
            Sound.pause();
        }
    }

    /**
     * Restarts the game clock and sound once; gameTime resumes from where it stopped, because
     * updateClock adds only the steps after this call.
     */
    public final synchronized void resume() {
        if (this.paused) {
            this.paused = false;
            Sound.resume();
        }
    }

    protected final void hideNotify() {
    }

    protected final void showNotify() {
    }

    /**
     * Completes deferred switches and pending menu selections.
     */
    private void updateState() {
        // Loading starts only after the wait screen has been painted once.
        if (this.state == 2 && this.fadeShown) {
            // Leave and prepare run once, while the wait screen shows; transitionStart marks the
            // end of loading.
            if (!this.transitionDone) {
                this.transitionDone = true;
                this.onStateLeave(this.nextFrom, this.nextState);
                this.prepareState(this.nextFrom, this.nextState);
                this.updateClock();
                transitionStart = gameTime;
            }
            this.updateClock();
            // The target is entered once 2000 ms of real time have passed since the wait screen
            // appeared, loading time included.
            if (!this.shortTransition && tick - introStart > 2000L) {
                stateStart = gameTime;
                this.onStateEnter(this.nextFrom, this.nextState);
                this.state = this.nextState;
            }
            if (this.shortTransition && gameTime - transitionStart > 1000L) {
                stateStart = gameTime;
                this.onStateEnter(this.nextFrom, this.nextState);
                this.state = this.nextState;
            }
        }
        // A menu selection is carried out after at least menuDelay / 2 ms and only once
        // drawMainMenu has finished its selection animation.
        if (this.state == 1 && this.pressTime != -1L && gameTime - this.pressTime > this.menuDelay / 2L && this.pendingMove) {
            this.pressTime = -1L;
            this.pendingMove = false;
            boolean immediate = true;
            if (this.pendingState == 0) {
                immediate = false;
            }
            this.setScreen(this.pendingState, immediate, false, 0);
        }
    }

    // switches at once when immediate and not quick, otherwise through the fade screen (state 2)
    final synchronized void setScreen(int newState, boolean immediate, boolean quick, int unused) {
        // Immediate switch: the leave, prepare and enter hooks run within this call, with
        // stateStart and menuStart set to the present, before state changes.
        if (immediate && !quick) {
            this.onStateLeave(this.state, newState);
            this.prepareState(this.state, newState);
            this.updateClock();
            stateStart = gameTime;
            menuStart = gameTime;
            this.onStateEnter(this.state, newState);
            this.state = newState;
            return;
        }
        // Deferred switch: state becomes the wait screen and the target is kept for updateState.
        this.nextFrom = this.state;
        this.state = 2;
        this.fadeShown = false;
        if (immediate && quick) {
            this.fadeShown = true;
        }
        this.transitionDone = false;
        this.shortTransition = quick;
        this.nextState = newState;
        stateStart = gameTime;
        menuStart = gameTime;
        this.introDone = false;
    }

    /**
     * Resets per-state data when a state is entered; from is the state being left.
     */
    final void onStateEnter(int from, int to) {
        if (to == 10) {
            // Key grid for name entry: each character of textLetters as its own key, followed by
            // the Delete and OK labels.
            String[] keys = new String[this.textLetters.length() + 2];
            for (int index = 0; index != this.textLetters.length(); index++) {
                keys[index] = this.textLetters.substring(index, index + 1);
            }
            keys[this.textLetters.length()] = this.textDelete;
            keys[this.textLetters.length() + 1] = this.textOk;
            this.buildLines(keys);
            this.cursorCol = 0;
            this.cursorRow = 0;
            this.textDirty = true;
            this.typed = "";
        }
        // Entering play from the menu resets level data again, so its timers start when play
        // actually begins after the wait screen.
        if (from == 1 && to == 0) {
            this.resetLevel(0);
        }
        // Hint pages build their text, remember where to return and pause the game clock until
        // closed.
        if (to == 41 || to == 42 || to == 43 || to == 44 || to == 45) {
            String hint = "";
            switch (to) {
                case 41:
                    hint = this.textCatchHint;
                    break;
                case 42:
                    hint = this.textMemoryHint;
                    break;
                case 43:
                    hint = this.textBalanceHint;
                    break;
                case 44:
                    hint = this.textPlayHint;
                    break;
                case 45:
                    hint = this.textShopHint;
                    break;
                default:
                    break;
            }
            Rect menu = this.rectMenu;
            this.buildMenu(new String[]{hint, "0", "0"}, menu.width, menu.height);
            this.backState = from;
            this.pause();
        }
        // Dialogs open with the first option selected.
        if (to == 32 || to == 31 || to == 6) {
            this.subCursor = 0;
        }
        // Pads start appearing 400 ms apart and a new sequence is drawn.
        if (to == 21) {
            for (int slot = 0; slot != 4; slot++) {
                this.slotState[slot] = 0;
                this.slotTime[slot] = (int) gameTime + slot * 400;
            }
            this.orderPos = 0;
            this.pickOrder();
        }
        // Pads leave 400 ms apart.
        if (to == 37) {
            for (int slot = 0; slot != 4; slot++) {
                this.slotState[slot] = 4;
                this.slotTime[slot] = (int) gameTime + slot * 400;
            }
            this.orderPos = 0;
        }
        if (to == 26) {
            this.initFlyers();
        }
        if (to == 23) {
            this.orderPos = 0;
        }
        // Balance starts centred (176 * 500,000 / 2 = 44,000,000), at rest, and already
        // accelerating to the right at accel.
        if (to == 25) {
            this.moneyPos = 176 * this.moneyScale / 2;
            this.moneyBase = this.moneyPos;
            this.moneyMode = 2L;
            this.moneyStart = (int) gameTime;
            this.velocityBase = 0L;
            this.velocity = 0L;
            this.accelRate = this.accel;
        }
        // Menu entry reloads the save to decide whether Continue is offered; sound 0 is played
        // except when coming back from help, high scores or about.
        if (to == 1) {
            FirstLove.loadSave();
            if (this.levelIndex != 0) {
                this.menuItems = new String[]{this.textContinue, this.textNewGame, this.textHelp, this.textHighScores, this.textAbout, this.textExit};
            } else {
                this.menuItems = new String[]{this.textNewGame, this.textHelp, this.textHighScores, this.textAbout, this.textExit};
            }
            this.menuIndex = 0;
            this.moveTime = gameTime;
            this.menuCursor = this.menuIndex;
            if (from != 9 && from != 8 && from != 7) {
                Sound.play(0);
            }
        }
        // Sound 1 is played when play begins from the menu, the pause dialog or the next-level
        // question.
        if (from == 1 && to == 0) {
            Sound.play(1);
        }
        if (from == 6 && to == 0) {
            Sound.play(1);
        }
        if (from == 32 && to == 0) {
            Sound.play(1);
        }
    }

    /**
     * Four flyers at x 35, 70, 105 and 140, each 0 to spawnSpread pixels below pos9Y, starting 300
     * ms apart.
     */
    private void initFlyers() {
        this.flyX = new int[4];
        this.flyY = new int[4];
        this.flyState = new int[4];
        this.flyTime = new int[4];
        this.flyCount = 0;
        this.flyActive = false;
        for (int flyer = 0; flyer != 4; flyer++) {
            this.flyX[flyer] = 35 + 35 * flyer;
            this.flyY[flyer] = this.pos9Y + this.randRange(0, this.spawnSpread);
            this.flyState[flyer] = 0;
            this.flyTime[flyer] = (int) gameTime + 300 * flyer;
        }
        this.flyCount = 0;
    }

    /**
     * Loads resources and builds page text for the target state; for deferred switches it runs
     * while the wait screen is showing.
     */
    final void prepareState(int from, int to) {
        if (to == 11) {
            this.cover = null;
            this.cover = TextRenderer.loadImage("cover.jpg");
        }
        // The menu needs the cover and the frame sheets; coming back from help, high scores or
        // about they are still loaded.
        if (to == 1 && from != 7 && from != 8 && from != 9) {
            this.cover = null;
            this.cover = TextRenderer.loadImage("cover.jpg");
            TextRenderer.acquireSheet("trenirovka.obj", "win.png");
            winFont = TextRenderer.findSheet("trenirovka.obj", "win.png");
            TextRenderer.acquireSheet("trenirovka.obj", "trenirovka.png");
            trainFont = TextRenderer.findSheet("trenirovka.obj", "trenirovka.png");
        }
        if (to == 0 && (from != 23 || from != 25 || from != 27 || from != 28 || from != 29 || from != 6 || from != 34)) {
            this.cover = null;
            this.cover = TextRenderer.loadImage("fon.png");
            this.loadImages();
            FirstLove.saveGame();
        }
        // Entering the shop from anywhere but its own dialogs saves, scrolls to the top and opens
        // tiers: five bought tier-1 items make tier 2 available, five bought tier-2 items make
        // tier 3 available.
        if (to == 30 && from != 31 && from != 32) {
            FirstLove.saveGame();
            this.shopScroll = 0;
            int boughtTierOne = 0;
            int boughtTierTwo = 0;
            // Counting and unlocking share one pass, which works because items are ordered by
            // tier, so a tier is fully counted before the next tier's items are reached.
            for (int item = 0; item != this.itemState.length; item++) {
                if (this.itemState[item] == this.stateBought && this.shopRows[item] == 1) {
                    boughtTierOne++;
                }
                if (this.itemState[item] == this.stateBought && this.shopRows[item] == 2) {
                    boughtTierTwo++;
                }
                if (this.shopRows[item] == 2 && boughtTierOne == 5 && this.itemState[item] == this.stateLocked) {
                    this.itemState[item] = this.stateAvailable;
                }
                if (this.shopRows[item] == 3 && boughtTierTwo == 5 && this.itemState[item] == this.stateLocked) {
                    this.itemState[item] = this.stateAvailable;
                }
            }
        }
        // Page texts are text, alignment, spacing triples for buildMenu; the empty entries add
        // blank lines.
        if (to == 7) {
            Rect menu = this.rectMenu;
            this.buildMenu(new String[]{this.textHelpPage, "0", "0"}, menu.width, menu.height);
        }
        if (to == 46) {
            Rect menu = this.rectMenu;
            this.buildMenu(new String[]{this.textCompleteFirst, "0", "0", "", "0", "0", this.textCompleteSecond, "0", "0"}, menu.width, menu.height);
        }
        if (to == 9) {
            Rect menu = this.rectMenu;
            this.buildMenu(new String[]{this.textAboutFirst, "0", "0", "", "0", "0", this.textAboutSecond, "0", "0"}, menu.width, menu.height);
        }
        // Result page: e.g. score 1800 with levelStart 1200 shows 600 gained and 1800 total; the
        // numbers use alignment code 4, which drawPage renders in font 4.
        if (to == 40) {
            Rect result = this.rectResult;
            String gained = new StringBuffer().append("").append(this.score - this.levelStart).toString();
            String total = new StringBuffer().append("").append(this.score).toString();
            this.buildMenu(new String[]{this.textLevelDone, "0", "0", "", "0", "0", this.textPointsGained, "0", "0", "", "0", "0", gained, "4", "0", "", "0", "0", this.textPointsTotal, "0",
                    "0", "", "0", "0", total, "4", "0", "", "0", "0"}, result.width, result.height);
        }
    }

    /**
     * Releases resources and pauses sound for the state being left; garbage collection is
     * requested on every switch.
     */
    final void onStateLeave(int from, int to) {
        if (from == 6 && to == 1) {
            this.unloadImages();
        }
        if (from == 1 && to == 0) {
            Sound.pause();
        }
        if (from == 0 && to == 6) {
            Sound.pause();
        }
        if (from == 0 && to == 46) {
            Sound.pause();
        }
        if (from == 0 && to == 40) {
            Sound.pause();
        }
        System.gc();
    }

    // triangle wave between -amplitude and amplitude over the given period
    final int wave(int amplitude, int period) {
        // E.g. amplitude 2 and period 800: tick % 800 of 0, 200, 400 and 600 gives -2, -1, 0 and
        // -1.
        int value = (int) tick % period * (amplitude * 2) / period;
        if (value > amplitude) {
            value = amplitude * 2 - value;
        }
        return value - amplitude;
    }

    /**
     * Draws the cover and a bar holding the selected label, with arrows that swing by wave(2,
     * 800). During menuDelay after a move the bar width slides from the shown label's width to the
     * new one and the label is hidden.
     */
    final void drawMainMenu(Graphics graphics) {
        graphics.setClip(0, 0, 176, 208);
        graphics.drawImage(this.cover, 0, 0, 0);
        long sinceMove = gameTime - this.moveTime;
        int barY = this.hudShift;
        int labelWidth = TextRenderer.textWidth(this.menuItems[this.menuIndex], 0);
        if (sinceMove < this.menuDelay && this.menuCursor != -1) {
            labelWidth = DataStore.interpolate(labelWidth, TextRenderer.textWidth(this.menuItems[this.menuCursor], 0), this.menuDelay, sinceMove);
        }
        // Once the selection animation time is over, drawing stops and pendingMove lets
        // updateState switch screens.
        if (sinceMove >= this.menuDelay && this.pressTime != -1L) {
            this.pendingMove = true;
            return;
        }
        // The bar is the label width plus padX on each side, centred; the arrows are centred padX
        // outside it.
        int barWidth = labelWidth + this.padX * 2;
        this.drawBar(graphics, (176 - barWidth) / 2, barY, barWidth);
        int swing = this.wave(2, 800);
        Rect leftArrow = interfaceFont.rects[31];
        Rect rightArrow = interfaceFont.rects[32];
        int arrowY = barY + (interfaceFont.rects[34].height - interfaceFont.rects[31].height) / 2;
        int leftArrowX = (176 - barWidth) / 2 - this.padX;
        int rightArrowX = (176 - barWidth) / 2 + barWidth + this.padX;
        TextRenderer.drawGlyph(graphics, interfaceFont, 31, false, leftArrowX - leftArrow.width / 2 - swing, arrowY);
        TextRenderer.drawGlyph(graphics, interfaceFont, 32, false, rightArrowX - rightArrow.width / 2 + swing, arrowY);
        if (sinceMove > this.menuDelay) {
            this.drawCenteredText(graphics, this.menuItems[this.menuIndex], barY - this.textRise + interfaceFont.rects[31].height / 2, 0);
        }
        TextRenderer.drawGlyph(graphics, interfaceFont, 27, false, 176 - interfaceFont.rects[27].width * 3 / 2, 208 - interfaceFont.rects[27].height * 3 / 2);
    }

    /**
     * Horizontal bar from glyphs 33-35: an end piece at each side, the middle tiled, and the
     * remainder cropped so the total width is exact.
     */
    final void drawBar(Graphics graphics, int x, int y, int width) {
        Rect start = interfaceFont.rects[33];
        Rect middle = interfaceFont.rects[34];
        Rect end = interfaceFont.rects[35];
        TextRenderer.drawImageClipped(graphics, interfaceFont.image, false, x, y, start, 0, 0, 176, 208);
        TextRenderer.drawImageClipped(graphics, interfaceFont.image, false, x + width - end.width, y, end, 0, 0, 176, 208);
        int tiles = (width - (start.width + end.width)) / middle.width;
        int tileX = x + start.width;
        for (int tile = 0; tile != tiles; tile++) {
            TextRenderer.drawImageClipped(graphics, interfaceFont.image, false, tileX, y, middle, 0, 0, 176, 208);
            tileX += middle.width;
        }
        Rect rest = new Rect(middle.left, middle.top, width - (start.width + end.width) - tiles * middle.width, middle.height);
        TextRenderer.drawImageClipped(graphics, interfaceFont.image, false, tileX, y, rest, 0, 0, 176, 208);
    }

    /**
     * Title centred pad pixels below header glyph 1; skipped while winFont is unloaded.
     */
    final void drawTitle(Graphics graphics, String title) {
        if (winFont != null) {
            this.drawCenteredText(graphics, title, winFont.rects[1].height + this.pad, 0);
        }
    }

    /**
     * Also plays the character's animation script, so every screen drawn over this background
     * advances it.
     */
    final void drawBackground(Graphics graphics) {
        graphics.setClip(0, 0, 176, 208);
        graphics.drawImage(this.cover, 0, 0, 0);
        this.drawHero(graphics);
    }

    /**
     * Dial play screen: background, dial, markers, particles, cursor, HUD, level countdown, score
     * and the level banner.
     */
    final void drawGame(Graphics graphics) {
        this.drawBackground(graphics);
        Anim.draw(graphics, "10", "/funkcional.anm3", false, this.pos2X, this.pos2Y, 0L, 0L, true, false);
        this.drawMarkers(graphics);
        this.drawSparks(graphics);
        this.drawBubbles(graphics);
        // Cursor position comes from orbit at the current angle; the press animation plays while
        // the lock is set.
        int cursorX = this.orbit[this.angle * 2];
        int cursorY = this.orbit[this.angle * 2 + 1];
        if (this.actionLocked == 1) {
            Anim.draw(graphics, "17", "/funkcional.anm3", false, cursorX, cursorY, (int) gameTime - this.actionTime, 0L, false, false);
        } else {
            Anim.draw(graphics, "15", "/funkcional.anm3", false, cursorX, cursorY, (int) gameTime - this.actionTime, 0L, true, false);
        }
        this.drawHud(graphics);
        if (this.state == 0) {
            // Remaining level time as mm:ss; e.g. 75,400 ms gives 01:15.
            int remaining = this.levels[this.levelIndex][7] - this.levelTime;
            if (remaining < 0) {
                remaining = 0;
            }
            int minutes = remaining / 60000;
            int seconds = (remaining - minutes * 60000) / 1000;
            int clockX = this.pos5X - TextRenderer.textWidth("00:00", 4) / 2;
            this.drawNumber(graphics, minutes, clockX, this.pos5Y - this.timerY, 2, 4);
            int colonX = clockX + TextRenderer.textWidth("00", 4);
            TextRenderer.drawText(graphics, colonX, this.pos5Y - this.timerY, ":", 4);
            this.drawNumber(graphics, seconds, colonX + TextRenderer.textWidth(":", 4), this.pos5Y - this.timerY, 2, 4);
        }
        if (this.state == 0) {
            this.drawScore(graphics);
        }
        // During the first 2000 ms the banner shows "Level n" (levelIndex + 1) after its
        // animation; afterwards the outro animation plays once.
        if (this.levelTime < 2000) {
            Anim.draw(graphics, "93", "/funkcional.anm3", false, this.pos2X, this.pos2Y, this.levelTime, 0L, false, false);
            Anim banner = Anim.find("/funkcional.anm3", "93");
            int bannerX = Anim.point(banner, true, 0, "FONT", true) + this.pos2X;
            int bannerY = Anim.point(banner, false, 0, "FONT", true) + this.pos2Y;
            if (this.levelTime > Anim.find("/funkcional.anm3", "93").length()) {
                String label = new StringBuffer().append(this.textLevel).append(" ").append(this.levelIndex + 1).toString();
                TextRenderer.drawText(graphics, bannerX - TextRenderer.textWidth(label, 0) / 2, bannerY - this.textOffset, label, 0);
            }
        } else {
            int outro = this.levelTime - 2000;
            if (outro < Anim.find("/funkcional.anm3", "95").length()) {
                Anim.draw(graphics, "95", "/funkcional.anm3", false, this.pos2X, this.pos2Y, outro, 0L, false, false);
            }
        }
    }

    // score counter that counts up towards the real score
    final void drawScore(Graphics graphics) {
        // Each frame adds 1, plus 1 per 20 ms of game time since the last call, then clamps to
        // 0..score; e.g. a 100 ms frame adds 6. A lower score, as after buying, is shown at once.
        if (!this.paused) {
            this.scoreShown++;
        }
        this.scoreShown += (int) (gameTime - this.scoreTime) / 20;
        this.scoreTime = gameTime;
        if (this.scoreShown > this.score) {
            this.scoreShown = this.score;
        }
        if (this.scoreShown < 0) {
            this.scoreShown = 0;
        }
        this.drawNumber(graphics, this.scoreShown, this.scoreY, this.lineHalf, 4, 4);
    }

    /**
     * Random integer within both bounds; e.g. randRange(0, 3) is |n| % 4. Equal bounds return min,
     * and max below min returns Integer.MIN_VALUE.
     */
    private int randRange(int min, int max) {
        if (max == min) {
            return min;
        }
        if (max < min) {
            return Integer.MIN_VALUE;
        }
        return Math.abs(this.rng2.nextInt()) % (max - min + 1) + min;
    }

    /**
     * Zero-pads to digits characters before drawing; e.g. 7 with 2 digits becomes "07", while 123
     * stays "123".
     */
    private void drawNumber(Graphics graphics, int value, int x, int y, int digits, int font) {
        String text = Integer.toString(value);
        int padding = DataStore.clamp(digits - text.getBytes().length, 0, digits);
        String zeros = "";
        for (int index = 0; index != padding; index++) {
            zeros = new StringBuffer().append(zeros).append("0").toString();
        }
        TextRenderer.drawText(graphics, x, y, new StringBuffer().append(zeros).append(text).toString(), font);
    }

    /**
     * Same padding as drawNumber, returned as text.
     */
    private String padNumber(int value, int digits) {
        String text = Integer.toString(value);
        int padding = DataStore.clamp(digits - text.getBytes().length, 0, digits);
        String zeros = "";
        for (int index = 0; index != padding; index++) {
            zeros = new StringBuffer().append(zeros).append("0").toString();
        }
        return new StringBuffer().append(zeros).append(text).toString();
    }

    /**
     * Centres text horizontally on the 176-pixel screen at the given y.
     */
    final void drawCenteredText(Graphics graphics, String text, int y, int font) {
        TextRenderer.drawText(graphics, (176 - TextRenderer.textWidth(text, font)) / 2, y, text, font);
    }

    /**
     * Wait screen: painted once per deferred switch; setting fadeShown lets updateState start
     * loading, and introStart records when it appeared.
     */
    final void drawIntro(Graphics graphics) {
        if (!this.fadeShown) {
            graphics.setClip(0, 0, 176, 208);
            graphics.setColor(186, 117, 235);
            graphics.fillRect(0, 0, 176, 208);
            graphics.setClip(0, 0, 176, 208);
            graphics.setColor(255, 255, 255);
            graphics.fillRect(0, 0, 176, 208);
            this.drawCenteredText(graphics, this.textWait, 104 - this.textRise, 0);
            this.fadeShown = true;
            this.updateClock();
            introStart = tick;
        }
        if (this.transitionDone && this.shortTransition && !this.introDone) {
            this.introDone = true;
        }
    }

    /**
     * Reads anchor points from geometry table "1": each value array holds x at index 1 and y at
     * index 2, to which offsetX and offsetY are added. An entry that throws is reported and
     * skipped, leaving its fields as they were.
     */
    final void loadGeometry() {
        Hashtable table = DataStore.getTable("1");
        Enumeration keys = table.keys();
        while (keys.hasMoreElements()) {
            String key = (String) keys.nextElement();
            int[] point = (int[]) table.get(key);
            try {
                if (key.equals("1")) {
                    this.pos1X = point[1] + this.offsetX;
                    this.pos1Y = point[2] + this.offsetY;
                }
                if (key.equals("2")) {
                    this.pos2X = point[1] + this.offsetX;
                    this.pos2Y = point[2] + this.offsetY;
                }
                if (key.equals("6")) {
                    this.pos6X = point[1] + this.offsetX;
                    this.pos6Y = point[2] + this.offsetY;
                }
                if (key.equals("3")) {
                    this.pos3X = point[1] + this.offsetX;
                    this.pos3Y = point[2] + this.offsetY;
                }
                if (key.equals("4")) {
                    this.pos4X = point[1] + this.offsetX;
                    this.pos4Y = point[2] + this.offsetY;
                }
                if (key.equals("5")) {
                    this.pos5X = point[1] + this.offsetX;
                    this.pos5Y = point[2] + this.offsetY;
                }
                if (key.equals("7")) {
                }
                if (key.equals("10")) {
                    this.rowY = point[2] + this.offsetY;
                }
                if (key.equals("15")) {
                }
                if (key.equals("16")) {
                }
                if (key.equals("17")) {
                }
                if (key.equals("18")) {
                }
                if (key.equals("19")) {
                }
                if (key.equals("20")) {
                }
                // Key 9 also derives the balance limits from the LEFT and RIGHT points of
                // animation "31", relative to pos9.
                if (key.equals("9")) {
                    this.pos9X = point[1] + this.offsetX;
                    this.pos9Y = point[2] + this.offsetY;
                    Anim dial = Anim.find("/funkcional.anm3", "31");
                    this.leftX = Anim.point(dial, true, 0, "LEFT", true) + this.pos9X;
                    this.leftY = Anim.point(dial, false, 0, "LEFT", true) + this.pos9Y;
                    this.rightX = Anim.point(dial, true, 0, "RIGHT", true) + this.pos9X;
                    this.rightY = Anim.point(dial, false, 0, "RIGHT", true) + this.pos9Y;
                }
                // Key 8 sets both pos8 and pos8b.
                if (key.equals("8")) {
                    this.pos8X = point[1] + this.offsetX;
                    this.pos8Y = point[2] + this.offsetY;
                }
                if (key.equals("8")) {
                    this.pos8bX = point[1] + this.offsetX;
                    this.pos8bY = point[2] + this.offsetY;
                }
            } catch (Exception e) {
                System.out.println(new StringBuffer().append("Geom logic bug: ").append(key).toString());
            }
        }
        // The menu bar's y is two bar heights above the bottom edge; setupLayout later adds 6.
        this.hudShift = 208 - interfaceFont.rects[35].height * 4 / 2;
    }

    /**
     * Loads the play background and acquires the play sheets; fontFunc and interfaceFont come from
     * here and serve particles, bubbles and all box and HUD drawing.
     */
    final void loadImages() {
        this.cover = TextRenderer.loadImage("fon.png");
        TextRenderer.acquireSheet("funkcional.obj", "funkcional.png");
        fontFunc = TextRenderer.findSheet("funkcional.obj", "funkcional.png");
        TextRenderer.acquireSheet("interface.obj", "interface.png");
        interfaceFont = TextRenderer.findSheet("interface.obj", "interface.png");
        TextRenderer.acquireSheet("hero.obj", "hero.png");
        TextRenderer.acquireSheet("fon.obj", "dj.png");
        TextRenderer.acquireSheet("fon.obj", "svet_1.png");
        TextRenderer.acquireSheet("fon.obj", "masovka.png");
    }

    /**
     * Frees all ten markers by zeroing their type.
     */
    final void clearMarkers() {
        for (int marker = 0; marker != 10; marker++) {
            this.markers[marker * 8 + 0] = 0;
        }
    }

    /**
     * Number of markers whose type is not 0, judged ones included.
     */
    final int countMarkers() {
        int count = 0;
        for (int marker = 0; marker != 10; marker++) {
            if (this.markers[marker * 8 + 0] != 0) {
                count++;
            }
        }
        return count;
    }

    /**
     * Takes the first free slot; if all ten are busy the spawn is dropped. The angle is reduced
     * with % 359, so 400 becomes 41, and becomes the base for the next spawn.
     */
    final void spawnMarker(int type, int markerAngle) {
        for (int marker = 0; marker != 10; marker++) {
            if (this.markers[marker * 8 + 0] == 0) {
                int wrapped = markerAngle % 359;
                this.markers[marker * 8 + 0] = type;
                this.markers[marker * 8 + 3] = 1;
                this.markers[marker * 8 + 1] = (int) gameTime;
                this.markers[marker * 8 + 2] = (int) gameTime;
                this.markers[marker * 8 + 4] = wrapped;
                this.markers[marker * 8 + 5] = 0;
                this.spawnAngle = wrapped;
                return;
            }
        }
    }

    /**
     * Draws each marker at its orbit point with an animation chosen by status and a label showing
     * its key, and stores that position for bubbles and bursts.
     */
    final void drawMarkers(Graphics graphics) {
        for (int marker = 0; marker != 10; marker++) {
            if (this.markers[marker * 8 + 0] != 0) {
                int type = this.markers[marker * 8 + 0];
                int status = this.markers[marker * 8 + 3];
                int markerAngle = this.markers[marker * 8 + 4];
                int age = (int) gameTime - this.markers[marker * 8 + 1];
                if (markerAngle >= 0 && markerAngle <= 359) {
                    int markerX = this.orbit[markerAngle * 2];
                    int markerY = this.orbit[markerAngle * 2 + 1];
                    String anim = "11";
                    if (status == 1) {
                        anim = "11";
                    } else if (status == 0) {
                        anim = "11";
                    } else if (status == 3) {
                        anim = "12";
                    } else if (status == 4) {
                        anim = "13";
                    } else if (status == 2) {
                        anim = "13";
                    }
                    Anim.draw(graphics, anim, "/funkcional.anm3", false, markerX, markerY, age, 0L, true, false);
                    // The label is the key that hits the marker: type 1 '2', type 2 '4', type 3
                    // '6', type 4 '8'.
                    String label = "1";
                    if (type == 1) {
                        label = "2";
                    } else if (type == 2) {
                        label = "4";
                    } else if (type == 3) {
                        label = "6";
                    } else if (type == 4) {
                        label = "8";
                    }
                    TextRenderer.drawText(graphics, markerX - TextRenderer.textWidth(label, 0) / 2, markerY - this.markerLabelRise, label, 0);
                    this.markers[marker * 8 + 6] = markerX;
                    this.markers[marker * 8 + 7] = markerY;
                }
            }
        }
    }

    /**
     * Shortest distance round the circle; e.g. 350 and 10 give 340, folded to 20.
     */
    final int angleDist(int first, int second) {
        int distance = Math.abs(first - second);
        if (distance > 180) {
            distance = 360 - distance;
        }
        return distance;
    }

    /**
     * True when value lies on the arc swept from from to to. When the sweep wraps past 359, to is
     * raised by 360 and so is any value below from: from 350, to 5 and value 2 give 362, between
     * 350 and 365.
     */
    final boolean inArc(int from, int to, int value) {
        if (to - from < 0) {
            to += 360;
            if (value < from) {
                value += 360;
            }
        }
        return value - from >= 0 && value - to <= 0;
    }

    /**
     * Applies a judgement: 0 miss (meter -500, status 3, bubble 3), 1 tight hit (meter +1000,
     * status 2, bubble 2, burst, scoreFor points), 2 outer hit (meter +4000, status 4, bubble 1,
     * burst, points). The meter stays within 0..10000 and [1] records when the judgement happened.
     */
    final void hitMarker(int marker, int result) {
        if (result == 0) {
            this.meter -= 500;
            this.meter = DataStore.clamp(this.meter, 0, 10000);
            this.markers[marker * 8 + 3] = 3;
            this.addBubble(3, this.markers[marker * 8 + 6], this.markers[marker * 8 + 7]);
        }
        if (result == 1) {
            this.meter += 1000;
            this.markers[marker * 8 + 3] = 2;
            this.addBubble(2, this.markers[marker * 8 + 6], this.markers[marker * 8 + 7]);
            this.spawnBurst(this.markers[marker * 8 + 6], this.markers[marker * 8 + 7]);
            this.score += this.scoreFor();
        }
        if (result == 2) {
            this.meter += 4000;
            this.markers[marker * 8 + 3] = 4;
            this.addBubble(1, this.markers[marker * 8 + 6], this.markers[marker * 8 + 7]);
            this.spawnBurst(this.markers[marker * 8 + 6], this.markers[marker * 8 + 7]);
            this.score += this.scoreFor();
        }
        this.meter = DataStore.clamp(this.meter, 0, 10000);
        this.markers[marker * 8 + 1] = (int) gameTime;
    }

    /**
     * Judges one press against every live marker: a matching key at most hitTight degrees away
     * gives result 1, more than hitTight but under hitNear gives result 2, and a wrong key under
     * hitNear is a miss. Markers hitNear or more away are untouched, so one press can judge
     * several close markers.
     */
    final void onKey(int key) {
        for (int marker = 0; marker != 10; marker++) {
            if (this.markers[marker * 8 + 0] != 0) {
                int type = this.markers[marker * 8 + 0];
                int status = this.markers[marker * 8 + 3];
                int markerAngle = this.markers[marker * 8 + 4];
                if (status == 1) {
                    int distance = this.angleDist(this.angle, markerAngle);
                    boolean matches = false;
                    if (key == 56 && type == 4) {
                        matches = true;
                    }
                    if (key == 50 && type == 1) {
                        matches = true;
                    }
                    if (key == 54 && type == 3) {
                        matches = true;
                    }
                    if (key == 52 && type == 2) {
                        matches = true;
                    }
                    if (distance <= this.hitTight && matches) {
                        this.hitMarker(marker, 1);
                    }
                    if (distance > this.hitTight && distance < this.hitNear && matches) {
                        this.hitMarker(marker, 2);
                    }
                    if (distance > this.hitTight && distance < this.hitNear && !matches || distance <= this.hitTight && !matches) {
                        this.hitMarker(marker, 0);
                    }
                }
            }
        }
    }

    /**
     * Spawns at most one marker per 500 ms while fewer than level[4] are alive, and none in the
     * last 5000 ms of the level. The type is drawn at random among those the level row enables;
     * every row enables type 1, so the loop ends. The angle lies level[5] to 2*level[5]-1 degrees
     * past spawnAngle, e.g. 100 + 60 + 0..59.
     */
    final void spawnLogic() {
        if (this.levels[this.levelIndex][7] - this.levelTime < 5000) {
            return;
        }
        int active = this.countMarkers();
        if (Math.abs(gameTime - this.lastSpawnCheck) < 500L) {
            return;
        }
        this.lastSpawnCheck = (int) gameTime;
        int[] level = this.levels[this.levelIndex];
        if (level[4] > active) {
            int type = -1;
            do {
                int pick = Math.abs(this.rng.nextInt()) % 4;
                if (level[0] == 1 && pick == 0) {
                    type = 1;
                }
                if (level[1] == 1 && pick == 1) {
                    type = 2;
                }
                if (level[2] == 1 && pick == 2) {
                    type = 3;
                }
                if (level[3] == 1 && pick == 3) {
                    type = 4;
                }
            } while (type == -1);
            this.spawnMarker(type, this.spawnAngle + level[5] + Math.abs(this.rng.nextInt()) % level[5]);
        }
    }

    /**
     * HUD frame pieces, plus on the dial screen the meter: a bar clipped to the fill width and an
     * indicator at its end.
     */
    final void drawHud(Graphics graphics) {
        Anim.draw(graphics, "1", "/interface.anm3", false, this.pos6X, this.pos6Y, 0L, 0L, true, false);
        if (this.state == 0) {
            Anim.draw(graphics, "3", "/interface.anm3", false, this.pos3X, this.pos3Y, 0L, 0L, false, false);
            // Fill width meter * meterMaxW / 10000 kept within meterMin..meterMaxW; with
            // setupLayout's values, meter 5000 gives 41 pixels and an empty meter still shows 17.
            int fill = DataStore.clamp(this.meter * this.meterMaxW / 10000, this.meterMin, this.meterMaxW);
            TextRenderer.setClip(this.pos3X, this.pos3Y - this.meterHalfH, fill, this.meterHalfH * 2);
            Anim.draw(graphics, "4", "/interface.anm3", false, this.pos3X, this.pos3Y, 0L, 0L, false, false);
            Anim.draw(graphics, "5", "/interface.anm3", false, this.pos3X + fill, this.pos3Y, (int) gameTime, 0L, true, false);
            TextRenderer.setClip(0, 0, 176, 208);
        }
        Anim.draw(graphics, "2", "/interface.anm3", false, this.pos4X, this.pos4Y, 0L, 0L, false, false);
    }

    /**
     * Corner glyph 27 placed a third of its size in from the bottom-right edges.
     */
    final void drawCorner(Graphics graphics) {
        TextRenderer.drawGlyph(graphics, interfaceFont, 27, false, 176 - interfaceFont.rects[27].width * 4 / 3, 208 - interfaceFont.rects[27].height * 4 / 3);
    }

    /**
     * Glyph 28 at the bottom-left, a third of glyph 27's width in from the edge.
     */
    final void drawLeftCorner(Graphics graphics) {
        TextRenderer.drawGlyph(graphics, interfaceFont, 28, false, interfaceFont.rects[27].width / 3, 208 - interfaceFont.rects[27].height * 4 / 3);
    }

    /**
     * The sequence grows with unlocked pad scripts: 3 pads, 4 if any of kinds 12-14, 5 if kind 15
     * or 16.
     */
    final int orderLength() {
        int count = 3;
        if (this.unlocked[this.kind12] || this.unlocked[this.kind13] || this.unlocked[this.kind14]) {
            count = 4;
        }
        if (this.unlocked[this.kind15] || this.unlocked[this.kind16]) {
            count = 5;
        }
        return count;
    }

    /**
     * Random pads, never the same pad twice in a row; e.g. 2, 0, 2 can occur but 2, 2 cannot.
     */
    final void pickOrder() {
        this.order = new int[this.orderLength()];
        int previous = -1;
        for (int step = 0; step != this.order.length; step++) {
            int slot;
            for (slot = this.randRange(0, 3); slot == previous; slot = this.randRange(0, 3)) {
            }
            this.order[step] = slot;
            previous = slot;
        }
    }

    // entries come in triples: text, alignment, line spacing (0 = default)
    final void buildMenu(String[] entries, int width, int maxHeight) {
        // The first pass measures the wrapped height to choose between one page and paging; the
        // second splits the wrapped lines into pages of text, alignment, spacing triples.
        this.pageIndex = 0;
        int height = this.lineH / 2;
        for (int entry = 0; entry != entries.length / 3; entry++) {
            String text = entries[entry * 3];
            int spacing = Integer.parseInt(entries[entry * 3 + 2]);
            String[] wrapped = TextRenderer.wrapText(text, 0, width - this.lineH);
            for (int line = 0; line != wrapped.length; line++) {
                if (spacing == 0) {
                    height += this.lineH;
                } else {
                    height += spacing;
                }
            }
        }
        int total = height + this.lineH / 2;
        // Too tall: pages hold up to maxHeight minus two lines. E.g. lineH 11 and maxHeight 150
        // give pageLimit 128, so the 12th default line (132) starts a new page.
        if (total > maxHeight) {
            this.textScroll = true;
            this.pageLimit = maxHeight - this.lineH * 4 / 2;
            this.pageHeight = maxHeight;
        } else {
            this.textScroll = false;
            // Fits: the page is the content plus half a line more; e.g. three default lines with
            // lineH 11 give 5 + 33 + 5 = 43, so pageHeight 48.
            int fitted = total + this.lineH / 2;
            this.pageHeight = fitted;
            this.pageLimit = fitted;
        }
        this.pages = new Vector();
        Vector page = new Vector();
        int used = 0;
        for (int entry = 0; entry != entries.length / 3; entry++) {
            String text = entries[entry * 3];
            String align = entries[entry * 3 + 1];
            String spacingText = entries[entry * 3 + 2];
            int spacing = Integer.parseInt(spacingText);
            if (spacing == 0) {
                spacing = this.lineH;
            }
            String[] wrapped = TextRenderer.wrapText(text, 0, width - this.lineH);
            for (int line = 0; line != wrapped.length; line++) {
                if ((used += spacing) > this.pageLimit) {
                    this.pages.addElement(page);
                    page = new Vector();
                    page.addElement(wrapped[line]);
                    page.addElement(align);
                    page.addElement(spacingText);
                    // A new page starts with its first line already counted.
                    used = this.lineH;
                } else {
                    page.addElement(wrapped[line]);
                    page.addElement(align);
                    page.addElement(spacingText);
                }
            }
        }
        if (page.size() != 0) {
            this.pages.addElement(page);
        }
        // pageStart begins the box-opening animation that drawPage plays.
        this.pageStart = tick;
    }

    /**
     * Draws one page in its box; returns false while the box is still opening or when the page
     * index is out of range.
     */
    final boolean drawPage(Graphics graphics, int x, int y, int width, int height, int page, boolean withText) {
        if (page >= 0 && page < this.pages.size()) {
            int top = y;
            // During scrollWait after buildMenu the box grows from nothing to full size around its
            // centre, and no text is drawn.
            if (tick - this.pageStart < this.scrollWait) {
                int progress = (int) (tick - this.pageStart);
                int openHeight = DataStore.interpolate(0, this.pageHeight, this.scrollWait, progress);
                int openWidth = DataStore.interpolate(0, width, this.scrollWait, progress);
                this.drawBox(graphics, (176 - openWidth) / 2, top + this.pageHeight / 2 - openHeight / 2, openWidth, openHeight);
                return false;
            }
            if (withText) {
                this.drawBox(graphics, x, y, width, height);
                Vector pageLines = (Vector) this.pages.elementAt(page);
                int lineY = top + this.lineH / 2;
                for (int line = 0; line != pageLines.size() / 3; line++) {
                    String text = pageLines.elementAt(line * 3).toString();
                    String align = pageLines.elementAt(line * 3 + 1).toString();
                    String spacingText = pageLines.elementAt(line * 3 + 2).toString();
                    int spacing = Integer.parseInt(spacingText);
                    if (spacing == 0) {
                        spacing = this.lineH;
                    }
                    boolean centered = true;
                    int font = 0;
                    // Alignment codes: 1 and 3 left-align at x + lineH / 2, all others centre on
                    // the screen; 4 selects font 4.
                    if (align.equals("1") || align.equals("3")) {
                        centered = false;
                    }
                    if (align.equals("2") || align.equals("3")) {
                        font = 0;
                    }
                    if (align.equals("4")) {
                        font = 4;
                    }
                    int textWidth = TextRenderer.textWidth(text, font);
                    int textLeft = x + this.lineH / 2;
                    if (centered) {
                        textLeft = (176 - textWidth) / 2;
                    }
                    TextRenderer.drawText(graphics, textLeft, lineY, text, font);
                    lineY += spacing;
                }
            }
            // Scroll arrows at the bottom: glyph 7 on the first page, 10 on the last, both side by
            // side on pages in between.
            if (this.textScroll) {
                if (page == 0) {
                    int arrowCenter = y + height - interfaceFont.rects[37].height / 2;
                    int arrowY = arrowCenter - interfaceFont.rects[7].height / 2;
                    int arrowX = (176 - interfaceFont.rects[7].width) / 2;
                    TextRenderer.drawGlyph(graphics, interfaceFont, 7, false, arrowX, arrowY);
                }
                if (page == this.pages.size() - 1) {
                    int arrowCenter = y + height - interfaceFont.rects[37].height / 2;
                    int arrowY = arrowCenter - interfaceFont.rects[10].height / 2;
                    int arrowX = (176 - interfaceFont.rects[10].width) / 2;
                    TextRenderer.drawGlyph(graphics, interfaceFont, 10, false, arrowX, arrowY);
                }
                if (page > 0 && page < this.pages.size() - 1) {
                    int arrowCenter = y + height - interfaceFont.rects[37].height / 2;
                    int arrowY = arrowCenter - interfaceFont.rects[7].height / 2;
                    int firstX = (176 - interfaceFont.rects[7].width * 3) / 2;
                    int secondX = firstX + interfaceFont.rects[7].width;
                    TextRenderer.drawGlyph(graphics, interfaceFont, 10, false, firstX, arrowY);
                    TextRenderer.drawGlyph(graphics, interfaceFont, 7, false, secondX, arrowY);
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Dialog opening: the height grows from two corner heights to full within scrollWait, centred
     * on the final box.
     */
    final void drawScrollBox(Graphics graphics, int x, int y, int width, int height, int elapsed) {
        if (elapsed < this.scrollWait) {
            int openHeight = DataStore.interpolate(interfaceFont.rects[18].height * 2, height, this.scrollWait, elapsed);
            this.drawBox(graphics, x, y + height / 2 - openHeight / 2, width, openHeight);
            return;
        }
        this.drawBox(graphics, x, y, width, height);
    }

    /**
     * Dialog with a message and two options, glyph 36 drawn behind the selected one; until
     * scrollWait has passed only the opening box is drawn.
     */
    final void drawDialog(Graphics graphics, String message, String firstOption, String secondOption, int elapsed) {
        Rect panel = this.rectPanel;
        int panelHeight = panel.height;
        int panelTop = panel.top;
        this.drawScrollBox(graphics, panel.left, panelTop, panel.width, panel.height, elapsed);
        if (elapsed < this.scrollWait) {
            return;
        }
        int firstY = panelTop + interfaceFont.rects[36].height;
        int secondY = panelTop + interfaceFont.rects[36].height * 3 / 2;
        if (this.subCursor == 0) {
            TextRenderer.drawGlyph(graphics, interfaceFont, 36, false, 88 - interfaceFont.rects[36].width / 2, firstY - interfaceFont.rects[36].height / 2);
        } else {
            TextRenderer.drawGlyph(graphics, interfaceFont, 36, false, 88 - interfaceFont.rects[36].width / 2, secondY - interfaceFont.rects[36].height / 2);
        }
        this.drawCenteredText(graphics, firstOption, firstY - this.textRise, 0);
        this.drawCenteredText(graphics, secondOption, secondY - this.textRise, 0);
        int arrowCenter = panel.top + panelHeight - interfaceFont.rects[37].height / 2;
        int arrowY = arrowCenter - interfaceFont.rects[7].height / 2;
        int firstX = (176 - interfaceFont.rects[7].width * 3) / 2;
        int secondX = firstX + interfaceFont.rects[7].width * 3 / 2;
        TextRenderer.drawGlyph(graphics, interfaceFont, 10, false, firstX, arrowY);
        TextRenderer.drawGlyph(graphics, interfaceFont, 7, false, secondX, arrowY);
        TextRenderer.drawTextInRect(graphics, message, 0, (int) gameTime, 20, true, true, panel.left + this.lineH, panel.top + this.lineH, panel.width - 2 * this.lineH, this.lineH);
    }

    /**
     * Frees all five bubbles by zeroing their type.
     */
    final void clearBubbles() {
        for (int bubble = 0; bubble != 5; bubble++) {
            this.bubbles[bubble * 4 + 0] = 0;
        }
    }

    /**
     * Frees all twenty sparks by setting their glyph to -1.
     */
    final void clearSparks() {
        for (int spark = 0; spark != 20; spark++) {
            this.sparks[spark * 7 + 0] = -1;
        }
    }

    /**
     * Takes the first free of five slots; when all are busy the bubble is dropped.
     */
    final void addBubble(int type, int x, int y) {
        for (int bubble = 0; bubble != 5; bubble++) {
            if (this.bubbles[bubble * 4 + 0] == 0) {
                this.bubbles[bubble * 4 + 0] = type;
                this.bubbles[bubble * 4 + 1] = (int) gameTime;
                this.bubbles[bubble * 4 + 2] = x;
                this.bubbles[bubble * 4 + 3] = y;
                return;
            }
        }
    }

    final void drawBubbles(Graphics graphics) {
        for (int bubble = 0; bubble != 5; bubble++) {
            if (this.bubbles[bubble * 4 + 0] != 0) {
                int type = this.bubbles[bubble * 4 + 0];
                int start = this.bubbles[bubble * 4 + 1];
                int baseX = this.bubbles[bubble * 4 + 2];
                int baseY = this.bubbles[bubble * 4 + 3];
                Rect glyph = null;
                int glyphIndex = 148;
                if (type == 3) {
                    glyphIndex = 148;
                    glyph = fontFunc.rects[148];
                }
                if (type == 1) {
                    glyphIndex = 149;
                    glyph = fontFunc.rects[149];
                }
                if (type == 2) {
                    glyphIndex = 149;
                    glyph = fontFunc.rects[149];
                }
                int age = (int) gameTime - start;
                // The bubble follows a sine arc over trailMs, sideways away from the screen centre
                // and upward twice as far: at age 500 of 1000, step 30 and sin 2047 give 9 pixels
                // across and 19 up.
                if (age < this.trailMs) {
                    int step = 60 * age / this.trailMs;
                    int bubbleX = baseX + this.sinTable[Math.abs(step) * 2 + 1] * this.floatScale / 4096;
                    int bubbleY = baseY - this.sinTable[Math.abs(step) * 2 + 1] * this.floatScale * 2 / 4096;
                    if (baseX < 88) {
                        bubbleX = baseX - this.sinTable[Math.abs(step) * 2 + 1] * this.floatScale / 4096;
                    }
                    TextRenderer.drawGlyph(graphics, fontFunc, glyphIndex, false, bubbleX, bubbleY - glyph.height);
                } else {
                    this.bubbles[bubble * 4 + 0] = 0;
                }
            }
        }
    }

    /**
     * Fills the first free of twenty slots; a full pool drops the spark.
     */
    final void addSpark(int glyph, int x, int y, int direction, int lifetime, int speed, int delay) {
        for (int spark = 0; spark != 20; spark++) {
            if (this.sparks[spark * 7 + 0] == -1) {
                this.sparks[spark * 7 + 0] = glyph;
                this.sparks[spark * 7 + 2] = x;
                this.sparks[spark * 7 + 3] = y;
                this.sparks[spark * 7 + 4] = direction;
                this.sparks[spark * 7 + 6] = lifetime;
                this.sparks[spark * 7 + 5] = speed;
                // The start time is set back by delay, so the spark appears already part way along
                // its path.
                this.sparks[spark * 7 + 1] = (int) gameTime - delay;
                return;
            }
        }
    }

    /**
     * Emits 8-11 sparks with speed 6-8, direction 0-358 degrees, lifetime 800-1199 ms and a random
     * glyph from burstTypes.
     */
    final void spawnBurst(int x, int y) {
        int count = this.burstCountBase + Math.abs(this.rng.nextInt()) % (this.burstCountBase / 2);
        for (int index = 0; index != count; index++) {
            int speed = this.burstSizeBase + Math.abs(this.rng.nextInt()) % (this.burstSizeBase / 2);
            int direction = Math.abs(this.rng.nextInt()) % 359;
            int lifetime = this.burstTimeBase + Math.abs(this.rng.nextInt()) % (this.burstTimeBase / 2);
            int typeIndex = Math.abs(this.rng.nextInt()) % (this.burstTypes.length - 1);
            this.addSpark(this.burstTypes[typeIndex], x, y, direction, lifetime, speed, Math.abs(this.rng.nextInt()) % (lifetime / 2));
        }
    }

    final void drawSparks(Graphics graphics) {
        for (int spark = 0; spark != 20; spark++) {
            if (this.sparks[spark * 7 + 0] != -1) {
                Rect glyph = fontFunc.rects[this.sparks[spark * 7 + 0]];
                int originX = this.sparks[spark * 7 + 2];
                int originY = this.sparks[spark * 7 + 3];
                int direction = this.sparks[spark * 7 + 4];
                if (gameTime >= this.sparks[spark * 7 + 1]) {
                    int age = Math.abs((int) gameTime - this.sparks[spark * 7 + 1]);
                    // Distance grows linearly: speed 6 at age 300 ms gives 6 * 300 / 150 = 12
                    // pixels along the direction taken from the cos/sin table; the spark is freed
                    // after its lifetime.
                    int distance = this.sparks[spark * 7 + 5] * age / this.fadeMs;
                    int sparkX = originX + this.sinTable[direction * 2] * distance / 4096;
                    int sparkY = originY + this.sinTable[direction * 2 + 1] * distance / 4096;
                    int drawX = sparkX + -glyph.width / 2;
                    int drawY = sparkY + -glyph.height / 2;
                    TextRenderer.drawGlyph(graphics, fontFunc, this.sparks[spark * 7 + 0], false, drawX, drawY);
                    if (age > this.sparks[spark * 7 + 6]) {
                        this.sparks[spark * 7 + 0] = -1;
                    }
                }
            }
        }
    }

    /**
     * Clears the dial's markers and opens the start banner; the balance game sets its script here,
     * the others when they end.
     */
    final void startMiniGame(int type) {
        this.clearMarkers();
        this.miniGame = type;
        if (type == 1) {
            this.setScript(this.bestSolo);
        }
        this.setScreen(33, true, false, 0);
    }

    /**
     * Out-of-range kinds are ignored; otherwise the character returns to pos1 and the sequence
     * restarts at step 0 with scriptDone cleared.
     */
    final void setScript(int kind) {
        if (kind >= 0 && kind < this.scripts.length) {
            this.scriptKind = kind;
            this.scriptStep = 0;
            this.scriptDone = false;
            this.heroX = this.pos1X;
            this.heroY = this.pos1Y;
        }
    }

    /**
     * Idle script by shop state: item 6 bought gives kind25, otherwise item 10 bought gives
     * kind24, otherwise kind9.
     */
    final int currentHeroKind() {
        if (this.itemState[6] == this.stateBought) {
            return this.kind25;
        }
        if (this.itemState[10] == this.stateBought) {
            return this.kind24;
        }
        return this.kind9;
    }

    /**
     * Plays the current script one animation at a time at heroX, heroY.
     */
    final void drawHero(Graphics graphics) {
        String anim = this.scripts[this.scriptKind][this.scriptStep];
        int age = Math.abs((int) gameTime - this.scriptStepTime);
        Anim.draw(graphics, anim, "/hero.anm3", false, this.heroX, this.heroY, age, 0L, true, false);
        // When a step's animation ends the next step starts, and the character is shifted by the
        // finished clip's NACH point minus its LOCATOR point on each axis where NACH is not 0, so
        // the next clip continues where the last one ended.
        if (age > Anim.find("/hero.anm3", anim).length()) {
            if (this.scriptStep < this.scripts[this.scriptKind].length - 1) {
                this.scriptStep++;
                this.scriptStepTime = (int) gameTime;
                Anim clip = Anim.find("/hero.anm3", anim);
                int locatorX = Anim.point(clip, true, 0, "LOCATOR", true);
                int locatorY = Anim.point(clip, false, 0, "LOCATOR", true);
                int startX = Anim.point(clip, true, 0, "NACH", true);
                int startY = Anim.point(clip, false, 0, "NACH", true);
                if (startX != 0) {
                    this.heroX += startX - locatorX;
                }
                if (startY != 0) {
                    this.heroY += startY - locatorY;
                }
            } else {
                this.heroX = this.pos1X;
                this.heroY = this.pos1Y;
                this.scriptDone = true;
                this.scriptStep = 0;
                this.scriptStepTime = (int) gameTime;
                // After the last step the character is back at pos1 and scriptDone is set; balance
                // openings 0, 3 and 6 continue with 1, 4 and 7, endings 2, 5 and 8 return to the
                // idle script (setScript clears scriptDone again), and any other script loops.
                if (this.scriptKind == this.kind0) {
                    this.setScript(this.kind1);
                }
                if (this.scriptKind == this.kind3) {
                    this.setScript(this.kind4);
                }
                if (this.scriptKind == this.kind6) {
                    this.setScript(this.kind7);
                }
                if (this.scriptKind == this.kind2 || this.scriptKind == this.kind5 || this.scriptKind == this.kind8) {
                    this.setScript(this.currentHeroKind());
                }
            }
        }
    }

    /**
     * Chooses at random among the mini-game groups with at least one unlocked script (1 balance, 0
     * pads, 2 catch) and stores which script that game will use; returns -1 when none is available
     * or an exception occurs.
     */
    final int pickMiniGame() {
        int[] groups = {-1, -1, -1};
        int count = 0;
        try {
            if (this.unlocked[this.kind1] || this.unlocked[this.kind4] || this.unlocked[this.kind7]) {
                groups[0] = 1;
                count++;
            }
            if (this.unlocked[this.kind10] || this.unlocked[this.kind11] || this.unlocked[this.kind12] || this.unlocked[this.kind13] || this.unlocked[this.kind14] || this.unlocked[this.kind15] || this.unlocked[this.kind16]) {
                groups[count] = 0;
                count++;
            }
            if (this.unlocked[this.kind17] || this.unlocked[this.kind18] || this.unlocked[this.kind19] || this.unlocked[this.kind20] || this.unlocked[this.kind21] || this.unlocked[this.kind22] || this.unlocked[this.kind23]) {
                groups[count] = 2;
                count++;
            }
            if (count <= 0) {
                return -1;
            }
            // E.g. with only pads and catch available, groups is {0, 2, -1} and randRange(0, 1)
            // picks one of the first two.
            int group = groups[this.randRange(0, count - 1)];
            if (group == 1) {
                this.bestSolo = this.kind0;
                // Five random tries; the highest unlocked kind found wins, starting from the
                // group's first kind. For balance the candidate is the opening script 0, 3 or 6 of
                // an unlocked loop script 1, 4 or 7; e.g. tries yielding 6, 0, 6 and two locked
                // picks give bestSolo 6.
                for (int attempt = 0; attempt != 5; attempt++) {
                    int pick = this.randRange(0, 2);
                    int candidate = -1;
                    if (pick == 0 && this.unlocked[this.kind1]) {
                        candidate = this.kind0;
                    }
                    if (pick == 1 && this.unlocked[this.kind4]) {
                        candidate = this.kind3;
                    }
                    if (pick == 2 && this.unlocked[this.kind7]) {
                        candidate = this.kind6;
                    }
                    if (candidate > this.bestSolo) {
                        this.bestSolo = candidate;
                    }
                }
                return group;
            }
            if (group == 2) {
                this.bestPair = this.kind17;
                for (int attempt = 0; attempt != 5; attempt++) {
                    int pick = this.randRange(0, 6);
                    int candidate = -1;
                    if (pick == 0 && this.unlocked[this.kind17]) {
                        candidate = this.kind17;
                    }
                    if (pick == 1 && this.unlocked[this.kind18]) {
                        candidate = this.kind18;
                    }
                    if (pick == 2 && this.unlocked[this.kind19]) {
                        candidate = this.kind19;
                    }
                    if (pick == 3 && this.unlocked[this.kind20]) {
                        candidate = this.kind20;
                    }
                    if (pick == 4 && this.unlocked[this.kind21]) {
                        candidate = this.kind21;
                    }
                    if (pick == 5 && this.unlocked[this.kind22]) {
                        candidate = this.kind22;
                    }
                    if (pick == 6 && this.unlocked[this.kind23]) {
                        candidate = this.kind23;
                    }
                    if (candidate > this.bestPair) {
                        this.bestPair = candidate;
                    }
                }
                return group;
            }
            if (group != 0) {
                return -1;
            }
            this.bestTrio = this.kind10;
            for (int attempt = 0; attempt != 5; attempt++) {
                int pick = this.randRange(0, 6);
                int candidate = -1;
                if (pick == 0 && this.unlocked[this.kind10]) {
                    candidate = this.kind10;
                }
                if (pick == 1 && this.unlocked[this.kind11]) {
                    candidate = this.kind11;
                }
                if (pick == 2 && this.unlocked[this.kind12]) {
                    candidate = this.kind12;
                }
                if (pick == 3 && this.unlocked[this.kind13]) {
                    candidate = this.kind13;
                }
                if (pick == 4 && this.unlocked[this.kind14]) {
                    candidate = this.kind14;
                }
                if (pick == 5 && this.unlocked[this.kind15]) {
                    candidate = this.kind15;
                }
                if (pick == 6 && this.unlocked[this.kind16]) {
                    candidate = this.kind16;
                }
                if (candidate > this.bestTrio) {
                    this.bestTrio = candidate;
                }
            }
            return group;
        } catch (Exception e) {
            return -1;
        }
    }

    // a script is available when every animation it uses is either free or bought in the shop
    final void computeUnlocked() {
        this.unlocked = new boolean[this.scripts.length];
        // A script starts unlocked and is locked by any step that no bought item's shopNeeds
        // supplies and that is not in the always-free list. E.g. script 1 is only "27", which item
        // 2 supplies, so it unlocks when item 2 is bought.
        for (int script = 0; script != this.unlocked.length; script++) {
            this.unlocked[script] = true;
            for (int step = 0; step != this.scripts[script].length; step++) {
                String anim = this.scripts[script][step];
                boolean owned = false;
                for (int item = 0; item != this.itemState.length; item++) {
                    if (this.itemState[item] == this.stateBought) {
                        for (int need = 0; need != this.shopNeeds[item].length; need++) {
                            if (this.shopNeeds[item][need].equals(anim)) {
                                owned = true;
                            }
                        }
                    }
                }
                if (!owned && !anim.equals("39") && !anim.equals("10") && !anim.equals("12") && !anim.equals("15")
                        && !anim.equals("17") && !anim.equals("20") && !anim.equals("26") && !anim.equals("28") && !anim.equals("29")
                        && !anim.equals("30") && !anim.equals("32") && !anim.equals("34") && !anim.equals("43") && !anim.equals("44")
                        && !anim.equals("45") && !anim.equals("48") && !anim.equals("49")) {
                    this.unlocked[script] = false;
                }
            }
        }
    }

    /**
     * Points per dial hit: 10, or 50 with idle kind24, or 100 with kind25.
     */
    final int scoreFor() {
        if (this.currentHeroKind() == this.kind9) {
            return 10;
        }
        if (this.currentHeroKind() == this.kind24) {
            return 50;
        }
        if (this.currentHeroKind() == this.kind25) {
            return 100;
        }
        return 10;
    }

    /**
     * Lays the keys into rows no wider than 176 - 2 * textX, counting each key's width plus
     * wordGap.
     */
    final void buildLines(String[] keys) {
        int maxWidth = 176 - this.textX * 2;
        this.lines = new Vector();
        Vector row = new Vector();
        int used = 0;
        for (int index = 0; index != keys.length; index++) {
            if ((used += TextRenderer.textWidth(keys[index], 0) + this.wordGap) > maxWidth) {
                this.lines.addElement(row);
                used = 0;
                row = new Vector();
                row.addElement(keys[index]);
            } else {
                row.addElement(keys[index]);
            }
        }
        if (row.size() != 0) {
            this.lines.addElement(row);
        }
    }

    /**
     * Draws the name-entry box with title, a framed input field showing the typed name, and the
     * key grid with a frame round the cursor key; only when redraw is set.
     */
    final void drawTextBox(Graphics graphics, boolean redraw) {
        // Height from padding, four lines and the key rows; e.g. boxPad 6, lineH 11, wordGap 4 and
        // 3 rows give 36 + 44 + 45 = 125, so the box starts at y 41.
        int boxHeight = this.boxPad * 6 + this.lineH * 4 + this.lines.size() * (this.lineH + this.wordGap);
        int boxY = (208 - boxHeight) / 2;
        if (redraw) {
            this.drawBox(graphics, 0, boxY, 176, boxHeight);
            int titleY = boxY + this.boxPad * 2;
            this.drawCenteredText(graphics, this.textNameTitle, titleY, 0);
            int inputY = titleY + (this.boxPad + this.lineH);
            graphics.setClip(0, 0, 176, 208);
            graphics.setColor(184, 204, 229);
            graphics.drawRect(this.textX - 2, inputY - 2, 176 - 2 * this.textX + 4, this.lineH + 4);
            graphics.drawRect(this.textX - 3, inputY - 3, 176 - 2 * this.textX + 6, this.lineH + 6);
            TextRenderer.drawText(graphics, this.textX, inputY + 1, this.typed, 0);
            int keyY = inputY + (this.boxPad * 2 + this.lineH);
            for (int rowIndex = 0; rowIndex != this.lines.size(); rowIndex++) {
                Vector row = (Vector) this.lines.elementAt(rowIndex);
                int keyX = this.textX;
                for (int column = 0; column != row.size(); column++) {
                    String key = (String) row.elementAt(column);
                    TextRenderer.drawText(graphics, keyX, keyY, key, 0);
                    if (this.cursorCol == column && this.cursorRow == rowIndex) {
                        graphics.setClip(0, 0, 176, 208);
                        graphics.setColor(184, 204, 229);
                        graphics.drawRect(keyX - 2, keyY - 2, 3 + TextRenderer.textWidth(key, 0), this.lineH + 1);
                    }
                    keyX += TextRenderer.textWidth(key, 0) + this.wordGap;
                }
                keyY += this.lineH + this.wordGap;
            }
        }
    }

    /**
     * Final sizes for the 176 by 208 layout. It must run once and after loadGeometry: pos3X,
     * pos5X, pos5Y and hudShift are adjusted relative to their loaded values, and a second call
     * would shift them again.
     */
    private void setupLayout() {
        this.rectMenu = new Rect(18, 24, 140, 150);
        this.rectPanel = new Rect(18, 40, 140, 115);
        this.rectResult = new Rect(18, 40, 145, 120);
        this.rectList = new Rect(18, 40, 140, 150);
        this.floatScale = 20;
        this.pos3X -= 4;
        this.meterMin = 17;
        this.textOffset = 9;
        this.spawnSpread = 18;
        this.pos5X += 8;
        this.pos5Y += 4;
        this.dialRadius = 54;
        this.markerLabelRise = 6;
        this.meterMaxW = 82;
        this.meterHalfH = 10;
        this.dialOffset = 1;
        this.hitNear = 6;
        this.hitTight = 3;
        this.hitRange = 15;
        this.rowY = 166;
        this.slotW = 35;
        this.slotGap = 8;
        this.padX = 12;
        this.textRise = 7;
        this.timerY = 20;
        this.lineH = 11;
        this.scoreY = 123;
        // lineHalf is recomputed because lineH has just changed.
        this.lineHalf = this.lineH / 2;
        this.rowOffset = 14;
        this.valueOffset = 4;
        this.markOffset = 3;
        this.titleOffset = 0;
        this.timerX = 88;
        this.timerYPos = 183;
        this.pad = 6;
        this.boxPad = 6;
        this.textX = 20;
        this.wordGap = 4;
        this.hudShift += 6;
    }
}
