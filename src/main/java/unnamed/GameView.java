/*
 * Runs a side-scrolling fighting game on a 132×176 MIDP canvas. A timer thread loads images from a
 * resource pack and repaints about every 62 ms, and paint dispatches on state to the intro,
 * loading, menu, game, score, about and rules screens. Game rules run inside drawing: drawGame
 * steps a subState machine (new game, level setup, walking, wave spawn, combat, pause, outcome)
 * and calls the update, attack, collision and drawing helpers in a fixed order. Key callbacks only
 * raise boolean flags, which the screens read and clear. The player, the actor vectors and many
 * loop indices are fields shared by every method.
 */
package unnamed;

import Container.GameMIDlet;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * Canvas, frame loop and game state in one object. Key callbacks run on the event thread while run
 * drives painting, and both read and write the same public flag fields.
 */
public final class GameView extends GameCanvas implements Runnable {

    /**
     * Owning MIDlet; the constructor registers this canvas with it, and the menu's last item asks
     * it to quit.
     */
    private GameMIDlet midlet = null;
    /**
     * run keeps looping only while the thread executing it is the one stored here, so when
     * startThread replaces this field an older loop exits at its next check.
     */
    public Thread gameThread = null;
    /**
     * Exit flag for run; startThread resets it to false, and once it is true the loop ends and no
     * further frames are repainted.
     */
    private boolean stopped = false;
    /**
     * Store that drawNameEntry loads the high-score table from and saves it back to.
     */
    private ScoreStore scoreStore;
    /**
     * Table reloaded from scoreStore on every name-entry frame; its length and points decide
     * whether a new score may be entered.
     */
    public ScoreEntry[] scores = null;
    public static final ResourceReader loader = new ResourceReader();
    /**
     * Shared generator behind randomInt; seeded when the class loads and reseeded by the
     * constructor.
     */
    public static Random random = new Random(System.currentTimeMillis());
    public long now;
    public long nextFrameTime;
    /**
     * Target frame length in milliseconds: run schedules each frame 62 ms after the previous one
     * started, about 16 frames a second, and every tick count in the game is measured in these
     * frames.
     */
    public long frameDelay = 62;
    /**
     * Milliseconds to sleep after a frame, never below 1, so the loop always yields the processor.
     */
    public long sleepTime;
    /**
     * Index into alphabet of the letter in the selected name slot, wrapped into 0..31 by
     * drawNameEntry.
     */
    public int charIndex;
    /**
     * Money total captured when name entry starts; compared against the table and saved together
     * with the entered name.
     */
    public int score;
    /**
     * Selected name slot, 0..4, wrapping around at both ends.
     */
    public int cursor = 1;
    /**
     * The five slot letters joined; rebuilt every name-entry frame and passed to addScore on
     * confirm.
     */
    public String nameText;
    public char currentChar;
    /**
     * Letters of the name being entered. They are kept between entries, so the previous name is
     * the starting point next time, except slot 0, which the first frame overwrites from
     * charIndex.
     */
    public char[] nameChars = {'А', 'А', 'А', 'А', 'А'};
    /**
     * 32 characters, the last one a space; indexes 0..31 match the wrap limits drawNameEntry
     * applies to charIndex.
     */
    public String alphabet = "АБВГДЕЖЗИКЛМНОПРСТУФХЦЧШЩЪЫЬЭЮЯ ";
    /**
     * Name-entry mode: 0 means the score does not qualify and the menu is shown, 1 shows the
     * letter editor, 2 only lists the table (chosen from the menu).
     */
    public int menuResult;
    /**
     * 89 image slots filled from the pack: slot 32 alone for the intro, slots 0..70 except 32 by
     * the full load, and 71..88 in per-level groups of five, five, three and five.
     */
    public Image[] images = new Image[89];
    public Font fontSmallBold;
    public Font fontSmall;
    public Font fontMedium;
    public Font fontLarge;
    public Font fontMono;
    /**
     * Chunks read so far, shown by the loading screen as a percentage of totalImages: after 45 of
     * 89 chunks it prints 45*100/89 = 50%.
     */
    public int loadedCount = 0;
    public int totalImages;
    /**
     * Key state flags: set by keyPressed, cleared by keyReleased, and many are also cleared by the
     * screen that consumes them, so one press triggers one action.
     */
    public boolean leftPressed = false;
    public boolean upPressed = false;
    public boolean downPressed = false;
    public boolean rightPressed = false;
    public boolean selectPressed = false;
    /**
     * Number keys 1 and 3, cycling weapons backwards and forwards inside updatePlayer.
     */
    public boolean prevWeaponPressed = false;
    public boolean nextWeaponPressed = false;
    /**
     * Number key 0, which toggles between a play phase and the pause subState 16.
     */
    public boolean pausePressed = false;
    /**
     * Set by key codes whose absolute value is 1 or 4; during walking or combat either one returns
     * to the menu with continue available.
     */
    public boolean softKeyLeft = false;
    public boolean softKeyRight = false;
    /**
     * One-shot gate set by most key presses and cleared by releases and by handlers after they
     * act. Menus, name entry, weapon switching and strikes all require it, so a held key acts only
     * once.
     */
    public boolean actionPending = false;
    /**
     * True after left, up, down or fire is pressed until one of them is released. Right does not
     * set it, so only a pure right press scrolls the world in the walking phase.
     */
    public boolean otherKeyHeld = false;
    /**
     * Latches a fire press during play until updatePlayer starts a strike; cleared again on every
     * striking frame.
     */
    public boolean attackRequested = false;
    /**
     * Top-level screen: -10 loads the intro image, 0 intro, -11 full load, 1 menu, 2 game, 3 name
     * entry or score table, 4 about, 5 rules.
     */
    public int state = -10;
    /**
     * 1 when no game can be resumed, so the menu skips item 1; 2 after leaving a running game with
     * a soft key.
     */
    public int mode = 1;
    /**
     * Game phase run by drawGame: 10 new game, 11 level setup, 12 walking, 13 wave spawn, 14
     * combat, 16 pause, 17 outcome message. run also watches for 11 to load the level's images
     * before paint.
     */
    public int subState = 10;
    /**
     * Phase to resume after a pause or after choosing continue in the menu; apart from its initial
     * 10 only 12 or 14 are stored here.
     */
    public int returnState = 10;
    /**
     * Loop counters kept as fields and shared between methods. A method called inside a loop must
     * not use the caller's counter: updateEnemy and resolveCollision use innerIndex while drawGame
     * iterates with itemIndex and loopIndex2.
     */
    public int loopIndex;
    public int loopIndex2;
    public int loopIndex3;
    public int tileIndex;
    public int itemIndex;
    public int innerIndex;
    /**
     * Selected menu item, 0..5.
     */
    public int menuCursor = 0;
    /**
     * Arrow animation frame 0..5, advanced on every second paint through animToggle; each frame is
     * a 7-px column of images[0].
     */
    public int animFrame = 0;
    public boolean animToggle = true;
    /**
     * Current level 1..4; selects background images, the kill target and enemy counts.
     */
    public int level = 1;
    /**
     * Distance the world has scrolled, in pixels; 900 ends a level and fills the bottom progress
     * bar.
     */
    public int scrollX;
    /**
     * Scroll steps since the last stop; 30 steps of 3 px, that is 90 px of scrolling, start the
     * next set of waves.
     */
    public int stepCount;
    /**
     * Background segment type for each 132-px screen of the level. Eight are drawn, and the spare
     * slots take the forced follow-up written when slot 7 draws a 1.
     */
    public int[] rowTypes = new int[10];
    /**
     * Holds the vertical distance during the weapon 1 hit test in attackEnemy.
     */
    public int randomTemp;
    /**
     * Set by resolveCollision when the walking player is blocked moving right; it disables the
     * forced walk pose in updatePlayer.
     */
    public boolean hitFlag;
    /**
     * Rules page 0..2, ten lines per page.
     */
    public int rulesPage;
    /**
     * Set just before each group of SpawnParams is built: 0 before the player, 3 before platforms,
     * 1 before enemies, 2 before a dropped item.
     */
    public int phase;
    /**
     * Player actor, created at a new game and kept across levels, so lives, money, ammo and
     * missiles carry over.
     */
    public SpawnParams player;
    /**
     * Missile count and ammo saved at level start and after each stop's waves; a respawn after
     * death resets the player to these values.
     */
    public int pendingCount;
    public int pendingSize;
    /**
     * Damage of the current strike: 1 with weapon 0, 2 with weapon 0 while shielded, 3 with weapon
     * 1.
     */
    public int attackDamage;
    /**
     * Kills counted toward targetKills = 8 + 4*level (12 on level 1). Reaching the target sets
     * shielded, and any hit on the player resets the count to 0.
     */
    public int killCount;
    public int targetKills;
    /**
     * Powered strike state: weapon 0 deals 2 damage with a wider sprite and longer reach. Kills
     * made while it is set do not count, and hits from enemies other than variant 2 clear it.
     */
    public boolean shielded;
    /**
     * Set when a strike starts. For weapon 1, drawGame only tests hits while it is set and the
     * first hit clears it, so one shot damages one enemy.
     */
    public boolean attacking = false;
    public SpawnParams tempEnemy;
    /**
     * Enemies of the current wave; emptied when a stop's waves end, on respawn and at level setup.
     */
    public Vector enemies = new Vector();
    /**
     * Holds an enemy's width while updateEnemy swaps in the 41-px strike width for its reach test.
     */
    public int savedWidth;
    /**
     * Enemies in the current wave, and how many times subState 13 has run at this stop. The fourth
     * entry ends the stop, so each stop has three waves.
     */
    public int spawnCount;
    public int spawnTick;
    public SpawnParams tempItem;
    /**
     * Dropped pickups; each ages and vanishes after 480 frames if not collected.
     */
    public Vector items = new Vector();
    public SpawnParams tempPlatform;
    /**
     * Obstacles placed at level setup; shifted left while the world scrolls and moved back 90 px
     * on respawn.
     */
    public Vector platforms = new Vector();
    public int platformCount;
    public int platformY;
    public int platformX;
    /**
     * Missile in flight or exploding; it is taken out of missiles at launch.
     */
    public Missile activeMissile;
    /**
     * One Missile per missile the player holds; a launch removes the last one.
     */
    public Vector missiles = new Vector();
    /**
     * True from launch until the blast's eighth frame; while it is set drawMissile runs every game
     * frame.
     */
    public boolean missileActive = false;
    /**
     * One-frame pulse: drawMissile sets it when the blast ends, the next combat frame's enemy loop
     * uses it for blast damage, and drawGame clears it after that loop.
     */
    public boolean missileFired = false;
    /**
     * Blast frame counter 0..8; it also chooses the 40-px frame drawn by drawBlast.
     */
    public int flashFrame = 0;
    /**
     * Actors of the current frame, sorted by posY for back-to-front drawing.
     */
    public Vector drawQueue = new Vector();
    public SpawnParams tmpA;
    public SpawnParams tmpB;
    public SpawnParams tmpActor;
    /**
     * 120×47 = 5640 ARGB pixels of black with alpha fadeAlpha, laid over the intro image to fade
     * it in and out.
     */
    public int[] pixelBuffer = new int[5640];
    /**
     * Alpha of the intro overlay, from 255 (opaque) to 0 (clear), recomputed from fadeTicks after
     * each intro frame.
     */
    public int fadeAlpha = 255;
    public int fadeTicks = 0;

    /**
     * Creates the full-screen canvas, its score store and fonts. Nothing here starts the loop, so
     * startThread must be called afterwards. A font failure is only printed, which leaves those
     * fonts null.
     */
    public GameView(GameMIDlet midlet) {
        // false keeps key events flowing to keyPressed and keyReleased rather than suppressing
        // them.
        super(false);
        this.midlet = midlet;
        this.midlet.setGame(this);
        scoreStore = new ScoreStore(this.midlet, null);
        // Reseeds from the current time, replacing the seed chosen when the class loaded.
        random.setSeed(System.currentTimeMillis());
        setFullScreenMode(true);
        try {
            fontSmallBold = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
            fontSmall = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
            Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
            fontLarge = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);
            fontMedium = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
            fontMono = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        } catch (Exception ex) {
            // A failed font lookup is only logged; later drawing uses whichever fonts were set
            // before it.
            System.out.println((new StringBuffer()).append("load Image^ ").append(ex).toString());
        }
    }

    /**
     * Starts the frame loop on a new thread. Calling it again swaps gameThread, which makes the
     * previous loop stop after its current frame.
     */
    public final void startThread() {
        gameThread = new Thread(this);
        stopped = false;
        gameThread.start();
    }

    /**
     * Frame loop: whenever the schedule is due it performs pending loads for state -10, state -11
     * or subState 11, then repaints synchronously, and afterwards sleeps until the next due time.
     * Game logic runs inside paint, so this loop only times frames and loads images.
     */
    public final void run() {
        Thread t = Thread.currentThread();
        while (t == gameThread && stopped == false) {
            now = System.currentTimeMillis();
            if (now >= nextFrameTime) {
                // The next time is counted from this frame's start, so work done in the frame eats
                // into the wait: a frame that starts at 1000 ms and takes 20 ms sleeps 42 ms.
                nextFrameTime = now + frameDelay;
                // Full load, entered when the intro ends. The loading screen is repainted after
                // each chunk, and state moves to the menu at the end.
                if (state == -11) {
                    // Dropping every reference first, the intro image included, lets the garbage
                    // collector reclaim memory before the large load.
                    for (int i = 0; i < 89; i++) {
                        images[i] = null;
                    }

                    System.gc();
                    // Opens the pack for reading chunk by chunk; the byte argument is passed
                    // through to ResourceReader as given.
                    ResourceReader.open("/Game/images/res.pak", (byte) 83, this.getClass());
                    totalImages = 89;
                    loadedCount = 0;
                    // All 89 chunks are read in pack order, so each loop index lines up with its
                    // chunk. Only 0..70 except 32 become images; the other chunks are read and
                    // dropped.
                    for (int i = 0; i < 89; i++) {
                        byte data[] = ResourceReader.readChunk();
                        if (i != 32 && i < 71) {
                            images[i] = Image.createImage(data, 0, data.length);
                        }
                        System.gc();
                        loadedCount++;
                        // Forces an immediate paint so the percentage advances during this single
                        // long frame.
                        repaint();
                        serviceRepaints();
                    }

                    ResourceReader.close();
                    System.gc();
                    // Goes straight to the menu; images[32] stays null after this load.
                    state = 1;
                }
                // Initial state: reads only entry 32 from the pack for the intro screen, then
                // starts the intro.
                if (state == -10) {
                    for (int i = 0; i < 89; i++) {
                        images[i] = null;
                    }

                    System.gc();
                    byte data[] = ResourceReader.loadEntry(32, "/Game/images/res.pak", (byte) 83, this.getClass());
                    images[32] = Image.createImage(data, 0, data.length);
                    System.gc();
                    System.gc();
                    state = 0;
                }
                // Level setup requested by drawGame: drops the previous level's backgrounds and
                // loads this level's group before paint uses them. It runs before repaint in the
                // same frame, and paint's case 11 then moves on to 12, so the load happens once
                // per level.
                if (subState == 11) {
                    for (int i = 71; i < 89; i++) {
                        images[i] = null;
                    }

                    byte data[] = null;
                    // Level 1 uses entries 71..75, level 2 76..80, level 3 81..83 and level 4
                    // 84..88, matching the rowTypes values drawWorld looks up for each level.
                    switch (level) {
                        case 1: // '\001'
                            data = ResourceReader.loadEntry(71, "/Game/images/res.pak", (byte) 83, this.getClass());
                            images[71] = Image.createImage(data, 0, data.length);
                            data = null;
                            data = ResourceReader.loadEntry(72, "/Game/images/res.pak", (byte) 83, this.getClass());
                            images[72] = Image.createImage(data, 0, data.length);
                            data = null;
                            data = ResourceReader.loadEntry(73, "/Game/images/res.pak", (byte) 83, this.getClass());
                            images[73] = Image.createImage(data, 0, data.length);
                            data = null;
                            data = ResourceReader.loadEntry(74, "/Game/images/res.pak", (byte) 83, this.getClass());
                            images[74] = Image.createImage(data, 0, data.length);
                            data = null;
                            data = ResourceReader.loadEntry(75, "/Game/images/res.pak", (byte) 83, this.getClass());
                            images[75] = Image.createImage(data, 0, data.length);
                            break;

                        case 2: // '\002'
                            data = null;
                            data = ResourceReader.loadEntry(76, "/Game/images/res.pak", (byte) 83, this.getClass());
                            images[76] = Image.createImage(data, 0, data.length);
                            data = null;
                            data = ResourceReader.loadEntry(77, "/Game/images/res.pak", (byte) 83, this.getClass());
                            images[77] = Image.createImage(data, 0, data.length);
                            data = null;
                            data = ResourceReader.loadEntry(78, "/Game/images/res.pak", (byte) 83, this.getClass());
                            images[78] = Image.createImage(data, 0, data.length);
                            data = null;
                            data = ResourceReader.loadEntry(79, "/Game/images/res.pak", (byte) 83, this.getClass());
                            images[79] = Image.createImage(data, 0, data.length);
                            data = null;
                            data = ResourceReader.loadEntry(80, "/Game/images/res.pak", (byte) 83, this.getClass());
                            images[80] = Image.createImage(data, 0, data.length);
                            break;

                        case 3: // '\003'
                            data = null;
                            data = ResourceReader.loadEntry(81, "/Game/images/res.pak", (byte) 83, this.getClass());
                            images[81] = Image.createImage(data, 0, data.length);
                            data = null;
                            data = ResourceReader.loadEntry(82, "/Game/images/res.pak", (byte) 83, this.getClass());
                            images[82] = Image.createImage(data, 0, data.length);
                            data = null;
                            data = ResourceReader.loadEntry(83, "/Game/images/res.pak", (byte) 83, this.getClass());
                            images[83] = Image.createImage(data, 0, data.length);
                            data = null;
                            break;

                        case 4: // '\004'
                            data = null;
                            data = ResourceReader.loadEntry(84, "/Game/images/res.pak", (byte) 83, this.getClass());
                            images[84] = Image.createImage(data, 0, data.length);
                            data = null;
                            data = ResourceReader.loadEntry(85, "/Game/images/res.pak", (byte) 83, this.getClass());
                            images[85] = Image.createImage(data, 0, data.length);
                            data = null;
                            data = ResourceReader.loadEntry(86, "/Game/images/res.pak", (byte) 83, this.getClass());
                            images[86] = Image.createImage(data, 0, data.length);
                            data = null;
                            data = ResourceReader.loadEntry(87, "/Game/images/res.pak", (byte) 83, this.getClass());
                            images[87] = Image.createImage(data, 0, data.length);
                            data = null;
                            data = ResourceReader.loadEntry(88, "/Game/images/res.pak", (byte) 83, this.getClass());
                            images[88] = Image.createImage(data, 0, data.length);
                            break;
                    }
                    System.gc();
                }
                // Frames that start after the loop was stopped are not painted.
                if (stopped == false) {
                    repaint();
                    serviceRepaints();
                }

            }
            now = System.currentTimeMillis();
            // Sleeps for the rest of the 62-ms slot; if the frame overran, 1 ms keeps the thread
            // from spinning.
            sleepTime = (nextFrameTime - now);
            if (sleepTime < 1L) {
                sleepTime = 1L;
            }
            try {
                Thread.sleep(sleepTime);
            } catch (Exception ex) {
                System.out.println((new StringBuffer()).append("Run timing").append(ex).toString());
            }
        }
    }

    /**
     * Dispatches on state. Most screens both draw and advance their own logic here, so painting is
     * where the game runs; state -10 and unknown values draw nothing.
     */
    public final void paint(Graphics g) {
        switch (state) {
            // Loading screen: the text is centred at x 66 (anchor 17 is HCENTER|TOP) and shows the
            // share of chunks read.
            case -11:
                g.setClip(0, 0, 132, 176);
                g.setColor(50, 50, 50);
                g.fillRect(0, 0, 132, 176);
                g.setFont(fontMedium);
                g.setColor(220, 220, 220);
                g.drawString((new StringBuffer()).append("LOADING ").append((loadedCount * 100) / totalImages).append("%").toString(), 66, 146, 17);
                return;

            // Intro: a key press that set actionPending skips to the full load, otherwise setState
            // moves on after 80 frames. actionPending is then cleared so the press does not also
            // act on the next screen.
            case 0:
                state = 0;
                drawIntro(g);
                setState(actionPending, -11);
                actionPending = false;
                break;

            case 1:
                state = 1;
                drawMenu(g);
                return;

            case 2:
                drawGame(g);
                return;

            case 3:
                drawNameEntry(g);
                return;

            case 4:
                drawAbout(g);
                return;

            case 5:
                drawRules(g);
                return;
        }
    }

    /**
     * Draws the menu background, the selected item's text and animated up and down arrows, then
     * applies at most one cursor move and the select action for this frame.
     */
    public final void drawMenu(Graphics g) {
        g.setClip(0, 0, 132, 176);
        g.drawImage(images[1], 0, 0, 0);
        g.setColor(220, 220, 220);
        g.setFont(fontMono);
        g.drawString(Strings.menuItems[menuCursor], 66, 152, 17);
        // Up arrow, hidden on the first item; the 7×4 clip shows one 7-px frame of the images[0]
        // strip.
        if (menuCursor != 0) {
            g.setClip(62, 147, 7, 4);
            g.drawImage(images[0], (66 - (animFrame * 7)) - 4, 147, 0);
        }
        // Down arrow, hidden on the last item; drawing at 24 - 4 instead of 66 - 4 shifts the
        // strip 42 px left, so its frames come from the strip's second half.
        if (menuCursor != 5) {
            g.setClip(62, 167, 7, 4);
            g.drawImage(images[0], (24 - (animFrame * 7)) - 4, 167, 0);
        }
        // The frame advances on every second paint: 0, 0, 1, 1, ..., 5, 5, then back to 0.
        if (animToggle) {
            animFrame++;
            animToggle = false;
        } else {
            animToggle = true;
        }
        if (animFrame == 6) {
            animFrame = 0;
        }
        if (upPressed && actionPending) {
            menuCursor--;
            upPressed = false;
            // Without a game to resume (mode 1), item 1 is skipped: up from 2 lands on 0, and down
            // from 0 lands on 2.
            if (menuCursor == 1 && mode == 1) {
                menuCursor--;
            }
            if (menuCursor < 0) {
                menuCursor = 0;
            }
        }
        if (downPressed && actionPending) {
            menuCursor++;
            downPressed = false;
            if (menuCursor == 1 && mode == 1) {
                menuCursor++;
            }
            if (menuCursor > 5) {
                menuCursor = 5;
            }
        }
        if (selectPressed && actionPending) {
            selectPressed = false;
            // 0 starts a new game, 1 resumes the saved phase, 2 shows the rules, 3 the score
            // table, 4 about, and 5 quits.
            switch (menuCursor) {
                case 0: // '\0'
                    state = 2;
                    subState = 10;
                    return;

                case 1: // '\001'
                    state = 2;
                    // Resumes whichever phase the game was left from, 12 walking or 14 combat.
                    subState = returnState;
                    return;

                case 2: // '\002'
                    state = 5;
                    selectPressed = false;
                    rulesPage = 0;
                    return;

                case 3: // '\003'
                    state = 3;
                    // menuResult 2 makes drawNameEntry only list the table.
                    menuResult = 2;
                    actionPending = false;
                    return;

                case 4: // '\004'
                    state = 4;
                    actionPending = false;
                    return;

                case 5: // '\005'
                    midlet.quit();
                    break;
            }
        }
    }

    /**
     * Runs one frame of the game phase in subState and draws it. Walking and combat frames follow
     * the same order: input, player update, world changes, pickups, sorted actors, missile, HUD,
     * pause check. A state change made here takes effect from the next paint.
     */
    public final void drawGame(Graphics g) {
        switch (subState) {
            // New game: creates the player and starts at level 1; run loads the level images on
            // the next frame while subState is 11.
            case 10:
                phase = 0;
                player = new SpawnParams(this);
                level = 1;
                subState = 11;
                return;

            // Level setup: clears all actor lists, snapshots the player's missiles and ammo,
            // places the player at (33,132), and generates background segments and platforms.
            case 11:
                enemies.removeAllElements();
                items.removeAllElements();
                platforms.removeAllElements();
                missiles.removeAllElements();
                pendingCount = player.missileCount;
                pendingSize = player.ammo;
                scrollX = 0;
                stepCount = 0;
                killCount = 0;
                targetKills = 8 + 4 * level;
                shielded = false;
                hitFlag = false;
                subState = 12;
                actionPending = false;
                player.posX = 33;
                player.posY = 132;
                // Rebuilds one Missile per held missile so the list size matches missileCount.
                for (loopIndex = 0; loopIndex < player.missileCount; loopIndex++) {
                    missiles.addElement(new Missile());
                }
                // Random segments 0..4, where a 1 is normally followed by a 2. Drawing 1 writes 2
                // into the next slot and skips it, and a 2 drawn after a non-2 turns the previous
                // slot into 1: draws 3 then 2 give [1,2]. A 2 after a 2 is redrawn until it
                // differs, and the redraw is kept whatever it is.
                if (level != 3) {
                    for (loopIndex = 0; loopIndex < 8; loopIndex++) {
                        rowTypes[loopIndex] = randomInt(5);
                        if (rowTypes[loopIndex] == 1) {
                            loopIndex++;
                            rowTypes[loopIndex] = 2;
                            continue;
                        }
                        if (loopIndex != 0 && rowTypes[loopIndex] == 2) {
                            if (rowTypes[loopIndex - 1] != 2) {
                                rowTypes[loopIndex - 1] = 1;
                                continue;
                            }
                            while (rowTypes[loopIndex] == 2) {
                                rowTypes[loopIndex] = randomInt(5);
                            }
                        }
                    }

                } else {
                    // Level 3 has only three segment images, so its layout is fixed: 0, six 1s,
                    // then 2.
                    for (loopIndex = 1; loopIndex < 7; loopIndex++) {
                        rowTypes[loopIndex] = 1;
                    }

                    rowTypes[0] = 0;
                    rowTypes[7] = 2;
                }
                // 8..12 platforms placed left to right. Each steps 66..165 px plus 150/count, so
                // with 10 platforms the first sits at x 81..180; all lie at y 122..141.
                platformCount = randomInt(5) + 8;
                phase = 3;
                platformX = 0;
                for (loopIndex = 0; loopIndex < platformCount; loopIndex++) {
                    platformY = 122 + randomInt(20);
                    platformX += (66 + randomInt(100)) + 150 / platformCount;
                    platforms.addElement(new SpawnParams(GameView.this, platformX, platformY));
                }

                break;

            // Walking phase: the player moves between stops, and holding right at the middle of
            // the screen scrolls the world instead of moving the player.
            case 12:
                returnState = 12;
                // A soft key leaves for the menu with continue enabled and selected; the rest of
                // this frame still runs.
                if (softKeyLeft || softKeyRight) {
                    state = 1;
                    mode = 2;
                    menuCursor = 1;
                    softKeyLeft = false;
                    softKeyRight = false;
                }
                if (selectPressed) {
                    attackRequested = true;
                }
                // While striking, the player is not moved; attack ticks advance until the strike
                // ends.
                if (!player.striking) {
                    updatePlayer();
                } else {
                    attackRequested = false;
                    player.attackTicks++;
                    // Weapon 2 launches on tick 4: the missile starts 9 px behind its target x and
                    // flies in the facing direction. When facing left, posX is shifted 44 px left
                    // only to compute the launch point, and is restored right away.
                    if (player.weapon == 2 && player.attackTicks == 4) {
                        // launch the last missile from the player's position
                        activeMissile = (Missile) missiles.lastElement();
                        if (player.facingRight) {
                            activeMissile.targetX = player.posX + player.height - 20 - 1;
                            activeMissile.posX = player.posX + player.height - 20 - 10;
                            activeMissile.direction = 1;
                        } else {
                            player.posX -= 44;
                            activeMissile.targetX = player.posX - 20 + 1;
                            activeMissile.posX = player.posX - 20 + 10;
                            activeMissile.direction = -1;
                            player.posX += 44;
                        }
                        activeMissile.posY = player.posY - player.width / 2 + 20;
                        missiles.removeElement(activeMissile);
                        missileActive = true;
                    } else if (player.attackTicks >= 8 && player.weapon != 1 || player.attackTicks >= 10) {
                        player.striking = false;
                        actionPending = true;
                        player.kind = 0;
                        player.height = 21;
                    }
                }
                // Scrolls by the player's speed only when at or past x 66 - speed, pressing right
                // alone and not striking. Items and platforms shift left to keep their place in
                // the world, while updatePlayer holds the player's own x.
                if (player.posX >= 66 - player.frameCount && rightPressed && !player.striking && !otherKeyHeld) {
                    scrollX += player.frameCount;
                    stepCount++;
                    if (items.size() != 0) {
                        for (loopIndex2 = 0; loopIndex2 < items.size(); loopIndex2++) {
                            tempItem = (SpawnParams) items.elementAt(loopIndex2);
                            tempItem.posX -= player.frameCount;
                        }
                    }
                    if (platforms.size() != 0) {
                        for (loopIndex2 = 0; loopIndex2 < platforms.size(); loopIndex2++) {
                            tempPlatform = (SpawnParams) platforms.elementAt(loopIndex2);
                            tempPlatform.posX -= player.frameCount;
                        }
                    }
                }
                // After 30 scroll steps the walking phase stops for waves.
                if (stepCount >= 30) {
                    subState = 13;
                    spawnTick = 0;
                    stepCount = 0;
                }
                // Pickup test for every item; collected or expired ones are removed.
                for (loopIndex2 = 0; loopIndex2 < items.size(); loopIndex2++) {
                    tempItem = (SpawnParams) items.elementAt(loopIndex2);
                    collectItem(tempItem);
                    if (!tempItem.active) {
                        items.removeElement(tempItem);
                    }
                }

                // Ground, kind 0 platforms, base strips and scenery are drawn first; the sorted
                // actors are then drawn over them.
                drawWorld(g);
                drawQueue.removeAllElements();
                for (loopIndex2 = 0; loopIndex2 < items.size(); loopIndex2++) {
                    drawQueue.addElement(items.elementAt(loopIndex2));
                }

                for (loopIndex2 = 0; loopIndex2 < platforms.size(); loopIndex2++) {
                    tmpActor = (SpawnParams) platforms.elementAt(loopIndex2);
                    // Kind 0 platforms are lifted 100 px only while sorting so they come first in
                    // the queue. drawWorld has already drawn them, and they are put back after the
                    // sort.
                    if (tmpActor.kind == 0) {
                        tmpActor.posY -= 100;
                    }
                    drawQueue.addElement(platforms.elementAt(loopIndex2));
                }

                drawQueue.addElement(player);
                // sort by y so that lower actors are drawn over higher ones
                for (loopIndex2 = 0; loopIndex2 < drawQueue.size() - 1; loopIndex2++) {
                    for (loopIndex3 = loopIndex2 + 1; loopIndex3 < drawQueue.size(); loopIndex3++) {
                        tmpA = (SpawnParams) drawQueue.elementAt(loopIndex2);
                        tmpB = (SpawnParams) drawQueue.elementAt(loopIndex3);
                        // Each outer pass leaves the smallest remaining posY at loopIndex2; actors
                        // with equal posY keep their relative order.
                        if (tmpA.posY > tmpB.posY) {
                            tmpActor = (SpawnParams) drawQueue.elementAt(loopIndex2);
                            drawQueue.removeElementAt(loopIndex2);
                            drawQueue.insertElementAt(tmpB, loopIndex2);
                            drawQueue.removeElementAt(loopIndex3);
                            drawQueue.insertElementAt(tmpA, loopIndex3);
                        }
                    }
                }

                // Undoes the sort-only lift so collision code sees the real platform y.
                for (loopIndex2 = 0; loopIndex2 < platforms.size(); loopIndex2++) {
                    tmpActor = (SpawnParams) platforms.elementAt(loopIndex2);
                    if (tmpActor.kind == 0) {
                        tmpActor.posY += 100;
                    }
                }

                for (loopIndex2 = 0; loopIndex2 < drawQueue.size(); loopIndex2++) {
                    tmpActor = (SpawnParams) drawQueue.elementAt(loopIndex2);
                    drawActor(g, tmpActor);
                }

                // Clears last frame's blast pulse before drawMissile may raise it again for the
                // next frame.
                missileFired = false;
                if (missileActive) {
                    drawMissile(g);
                }
                drawHud(g);
                // Key 0 pauses, saving the phase to return to.
                if (pausePressed) {
                    pausePressed = false;
                    subState = 16;
                    returnState = 12;
                    return;
                }
                break;

            // Wave spawn: builds 2..4 enemies plus level - 1 and moves each out of any platform it
            // overlaps. Each entry counts spawnTick; the fourth entry clears the wave instead and
            // returns to walking, or to the outcome screen once scrollX reaches 900.
            case 13:
                phase = 1;
                enemies.removeAllElements();
                // Level 1 draws 0..9: 0..5 gives 2 enemies, 6..9 gives 3. Each later level adds
                // one enemy and widens the draw by 2, which makes the larger counts likelier.
                spawnCount = randomInt(10 + (level - 1) * 2);
                if (spawnCount <= 5) {
                    spawnCount = 2 + (level - 1);
                } else if (spawnCount <= 10) {
                    spawnCount = 3 + (level - 1);
                } else {
                    spawnCount = 4 + (level - 1);
                }
                for (itemIndex = 0; itemIndex < spawnCount; itemIndex++) {
                    enemies.addElement(new SpawnParams(GameView.this));
                    // An enemy inside a platform's box is moved just above it when the platform's
                    // y is 132 or more, otherwise just below. For variant 2 its landingY is moved
                    // instead, because updateEnemy drops it down to that y.
                    if (platforms.size() != 0) {
                        for (innerIndex = 0; innerIndex < platforms.size(); innerIndex++) {
                            tmpActor = (SpawnParams) enemies.elementAt(itemIndex);
                            tempPlatform = (SpawnParams) platforms.elementAt(innerIndex);
                            if (tmpActor.variant != 2) {
                                if (tmpActor.posY <= (tempPlatform.posY + 5) - tmpActor.frameCount && tmpActor.posY >= (tempPlatform.posY - tempPlatform.width) + tmpActor.frameCount && tmpActor.posX >= (tempPlatform.posX - tmpActor.height) + tmpActor.frameCount && tmpActor.posX <= (tempPlatform.posX + tempPlatform.height) - tmpActor.frameCount) {
                                    if (tempPlatform.posY >= 132) {
                                        tmpActor.posY = tempPlatform.posY - tempPlatform.width - tmpActor.frameCount;
                                    } else {
                                        tmpActor.posY = tempPlatform.posY + 5 + tmpActor.frameCount;
                                    }
                                }
                            } else if (tmpActor.landingY <= (tempPlatform.posY + 5) - tmpActor.frameCount && tmpActor.landingY >= (tempPlatform.posY - tempPlatform.width) + tmpActor.frameCount && tmpActor.posX >= (tempPlatform.posX - tmpActor.height) + tmpActor.frameCount && tmpActor.posX <= (tempPlatform.posX + tempPlatform.height) - tmpActor.frameCount) {
                                if (tempPlatform.posY >= 132) {
                                    tmpActor.landingY = tempPlatform.posY - tempPlatform.width - tmpActor.frameCount;
                                } else {
                                    tmpActor.landingY = tempPlatform.posY + 5 + tmpActor.frameCount;
                                }
                            }
                        }

                    }
                }

                subState = 14;
                spawnTick++;
                // Fourth entry: no more waves at this stop, and ammo and missiles are snapshotted
                // again for respawns.
                if (spawnTick > 3) {
                    subState = 12;
                    enemies.removeAllElements();
                    pendingCount = player.missileCount;
                    pendingSize = player.ammo;
                    // The end of a level is checked only here, after a stop's waves.
                    if (scrollX >= 900) {
                        actionPending = false;
                        subState = 17;
                    }
                }
                // Clears a death flag left over from before a respawn, which the walking phase
                // does not check.
                player.dying = false;
                return;

            // Combat: the player and enemies act, hits and deaths are resolved, then everything is
            // drawn. When the last enemy is gone, the next frame spawns another wave.
            case 14:
                returnState = 14;
                if (softKeyLeft || softKeyRight) {
                    state = 1;
                    mode = 2;
                    menuCursor = 1;
                    softKeyLeft = false;
                    softKeyRight = false;
                }
                if (selectPressed) {
                    attackRequested = true;
                }
                // The player is controlled only when not striking, dying or stunned; the shield
                // check sits here, so it takes effect between strikes.
                if (!player.striking && !player.dying && !player.stunned) {
                    updatePlayer();
                    if (killCount >= targetKills) {
                        shielded = true;
                    }
                } else if (!player.dying && !player.stunned) {
                    attackRequested = false;
                    player.kind = 2;
                    player.attackTicks++;
                    // Same launch as in walking, but on tick 7 instead of 4.
                    if (player.weapon == 2 && player.attackTicks == 7) {
                        // launch the last missile from the player's position
                        activeMissile = (Missile) missiles.lastElement();
                        if (player.facingRight) {
                            activeMissile.targetX = player.posX + player.height - 20 - 1;
                            activeMissile.posX = player.posX + player.height - 20 - 10;
                            activeMissile.direction = 1;
                        } else {
                            player.posX -= 44;
                            activeMissile.targetX = player.posX - 20 + 1;
                            activeMissile.posX = player.posX - 20 + 10;
                            activeMissile.direction = -1;
                            player.posX += 44;
                        }
                        activeMissile.posY = player.posY - player.width / 2 + 20;
                        missiles.removeElement(activeMissile);
                        missileActive = true;
                    }
                    // Weapons 0 and 2 end after 8 ticks, weapon 1 after 10.
                    if (player.attackTicks >= 8 && player.weapon != 1) {
                        player.striking = false;
                        actionPending = true;
                        player.kind = 0;
                        player.height = 21;
                    } else if (player.attackTicks >= 10) {
                        player.striking = false;
                        actionPending = true;
                        player.kind = 0;
                        player.height = 21;
                    }
                }
                for (itemIndex = 0; itemIndex < enemies.size(); itemIndex++) {
                    tempEnemy = (SpawnParams) enemies.elementAt(itemIndex);
                    // The pose is reset to idle each frame; the update or attack code below sets
                    // the real pose.
                    tempEnemy.kind = 0;
                    tempEnemy.height = 18;
                    // Blast damage on the pulse frame: an enemy dies when the missile point lies
                    // within x from posX - 40 to posX + height and y from posY - height to posY +
                    // 40. It is then turned away from the blast centre.
                    if (missileFired && activeMissile.posX <= tempEnemy.posX + tempEnemy.height && activeMissile.posX >= tempEnemy.posX - 40 && activeMissile.posY <= tempEnemy.posY + 40 && activeMissile.posY >= tempEnemy.posY - tempEnemy.height) {
                        tempEnemy.health = 0;
                        if (tempEnemy.posX <= activeMissile.posX + 10 + tempEnemy.height / 2) {
                            tempEnemy.facingRight = true;
                        } else {
                            tempEnemy.facingRight = false;
                        }
                    }
                    // Nothing moves while the player is dying.
                    if (!player.dying) {
                        // Free enemies plan and move; striking ones follow their attack timeline.
                        if (!tempEnemy.dying && !tempEnemy.striking && !tempEnemy.stunned) {
                            updateEnemy(tempEnemy);
                        } else if (tempEnemy.striking && !tempEnemy.dying && !tempEnemy.stunned) {
                            tempEnemy.attackTicks++;
                            // Damage lands on tick 21 (29 for variant 2), inside the strike pose.
                            if (tempEnemy.attackTicks == 21 && tempEnemy.variant != 2 || tempEnemy.attackTicks == 29 && tempEnemy.variant == 2) {
                                enemyAttack(tempEnemy);
                            }
                            // Timeline for other variants: ticks below 16 wind up at width 18,
                            // 16..23 strike at 41, 24..31 recover, and 32 ends the attack. Variant
                            // 2 uses 24, 32 and 40 with widths 21 and 40.
                            if (tempEnemy.attackTicks < 16 && tempEnemy.variant != 2 || tempEnemy.attackTicks < 24 && tempEnemy.variant == 2) {
                                if (tempEnemy.variant != 2) {
                                    tempEnemy.height = 18;
                                } else {
                                    tempEnemy.height = 21;
                                }
                                tempEnemy.kind = 0;
                            } else if (tempEnemy.attackTicks < 24 && tempEnemy.variant != 2 || tempEnemy.attackTicks < 32 && tempEnemy.variant == 2) {
                                if (tempEnemy.variant != 2) {
                                    tempEnemy.height = 41;
                                } else {
                                    tempEnemy.height = 40;
                                }
                                tempEnemy.kind = 2;
                            } else if (tempEnemy.attackTicks < 32 && tempEnemy.variant != 2 || tempEnemy.attackTicks < 40 && tempEnemy.variant == 2) {
                                if (tempEnemy.variant != 2) {
                                    tempEnemy.height = 18;
                                } else {
                                    tempEnemy.height = 21;
                                }
                                tempEnemy.kind = 0;
                            } else if (tempEnemy.attackTicks == 32 && tempEnemy.variant != 2 || tempEnemy.attackTicks == 40 && tempEnemy.variant == 2) {
                                tempEnemy.striking = false;
                                tempEnemy.attackTicks = 0;
                            }
                        }
                        // Player hits are tested on every strike frame; attackEnemy itself waits
                        // for the weapon's hit tick, and weapon 1 also needs attacking, so one
                        // shot hits once.
                        if (player.striking && !player.dying && !player.stunned && (attacking || player.weapon != 1)) {
                            attackEnemy(tempEnemy);
                        }
                        // A stun lasts 6 frames, then movement resets so the enemy starts a fresh
                        // plan.
                        if (tempEnemy.stunned && !tempEnemy.dying && !tempEnemy.striking) {
                            tempEnemy.animFrame++;
                            tempEnemy.kind = 4;
                            if (tempEnemy.variant != 2) {
                                tempEnemy.height = 20;
                            } else {
                                tempEnemy.height = 28;
                            }
                            if (tempEnemy.animFrame >= 6) {
                                tempEnemy.stunned = false;
                                tempEnemy.delayTicks = 0;
                                tempEnemy.timerTicks = 0;
                            }
                        }
                        // A kill pays variant + 1 money (1, 2 or 3), counts toward the shield
                        // unless already shielded, and has a one-in-three chance to drop an item
                        // at the enemy's centre; phase is 2 only while that item is built.
                        if (tempEnemy.health < 1 && !tempEnemy.dying) {
                            tempEnemy.dying = true;
                            tempEnemy.dyingTicks = 0;
                            tempEnemy.kind = 3;
                            tempEnemy.height = 35;
                            player.money += tempEnemy.variant + 1;
                            phase = 2;
                            if (!shielded) {
                                killCount++;
                            }
                            if (randomInt(3) == 1) {
                                items.addElement(new SpawnParams(GameView.this, (tempEnemy.posX + tempEnemy.height / 2) - 5, tempEnemy.posY));
                            }
                            phase = 1;
                        } else if (tempEnemy.dying) {
                            tempEnemy.dyingTicks++;
                            tempEnemy.kind = 3;
                            tempEnemy.height = 35;
                            if (tempEnemy.dyingTicks == 16) {
                                enemies.removeElementAt(itemIndex);
                            }
                        }
                        // Player death: one life is spent at once, and dyingTicks starts at -1 so
                        // the count below makes it 0 in the same frame.
                        if (player.health < 1) {
                            player.dying = true;
                            player.stunned = false;
                            player.dyingTicks = -1;
                            player.lives--;
                            player.health = 0;
                        }
                    }
                }
                // A player stun lasts 6 frames in the 28-px hurt pose.
                if (player.stunned && !player.dying) {
                    player.kind = 4;
                    player.height = 28;
                    player.animFrame++;
                    if (player.animFrame >= 6) {
                        player.stunned = false;
                    }
                }
                // After 33 frames of dying, dyingTicks going from -1 to 32, the outcome screen is
                // shown.
                if (player.dying) {
                    player.dyingTicks++;
                    player.kind = 3;
                    player.height = 40;
                    if (player.dyingTicks == 32) {
                        actionPending = false;
                        subState = 17;
                    }
                }
                // A cleared wave returns to subState 13, which builds the next wave or ends the
                // stop.
                if (enemies.size() == 0) {
                    subState = 13;
                }
                for (loopIndex2 = 0; loopIndex2 < items.size(); loopIndex2++) {
                    tempItem = (SpawnParams) items.elementAt(loopIndex2);
                    collectItem(tempItem);
                    if (!tempItem.active) {
                        items.removeElement(tempItem);
                    }
                }

                drawWorld(g);
                drawQueue.removeAllElements();
                drawQueue.addElement(player);
                // Falling variant-2 enemies are pushed 100 px down only for sorting, so they draw
                // over everything while dropping in.
                for (loopIndex2 = 0; loopIndex2 < enemies.size(); loopIndex2++) {
                    tmpActor = (SpawnParams) enemies.elementAt(loopIndex2);
                    if (tmpActor.falling && tmpActor.variant == 2) {
                        tmpActor.posY += 100;
                    }
                    drawQueue.addElement(enemies.elementAt(loopIndex2));
                }

                for (loopIndex2 = 0; loopIndex2 < platforms.size(); loopIndex2++) {
                    tmpActor = (SpawnParams) platforms.elementAt(loopIndex2);
                    if (tmpActor.kind == 0) {
                        tmpActor.posY -= 100;
                    }
                    drawQueue.addElement(platforms.elementAt(loopIndex2));
                }

                for (loopIndex2 = 0; loopIndex2 < items.size(); loopIndex2++) {
                    drawQueue.addElement(items.elementAt(loopIndex2));
                }

                // sort by y so that lower actors are drawn over higher ones
                for (loopIndex2 = 0; loopIndex2 < drawQueue.size() - 1; loopIndex2++) {
                    for (loopIndex3 = loopIndex2 + 1; loopIndex3 < drawQueue.size(); loopIndex3++) {
                        tmpA = (SpawnParams) drawQueue.elementAt(loopIndex2);
                        tmpB = (SpawnParams) drawQueue.elementAt(loopIndex3);
                        if (tmpA.posY > tmpB.posY) {
                            tmpActor = (SpawnParams) drawQueue.elementAt(loopIndex2);
                            drawQueue.removeElementAt(loopIndex2);
                            drawQueue.insertElementAt(tmpB, loopIndex2);
                            drawQueue.removeElementAt(loopIndex3);
                            drawQueue.insertElementAt(tmpA, loopIndex3);
                        }
                    }
                }

                for (loopIndex2 = 0; loopIndex2 < platforms.size(); loopIndex2++) {
                    tmpActor = (SpawnParams) platforms.elementAt(loopIndex2);
                    if (tmpActor.kind == 0) {
                        tmpActor.posY += 100;
                    }
                }

                for (loopIndex2 = 0; loopIndex2 < enemies.size(); loopIndex2++) {
                    tmpActor = (SpawnParams) enemies.elementAt(loopIndex2);
                    if (tmpActor.falling && tmpActor.variant == 2) {
                        tmpActor.posY -= 100;
                    }
                }

                for (loopIndex2 = 0; loopIndex2 < drawQueue.size(); loopIndex2++) {
                    tmpActor = (SpawnParams) drawQueue.elementAt(loopIndex2);
                    drawActor(g, tmpActor);
                }

                missileFired = false;
                if (missileActive) {
                    drawMissile(g);
                }
                drawHud(g);
                if (pausePressed) {
                    pausePressed = false;
                    subState = 16;
                    returnState = 14;
                    return;
                }
                break;

            // Pause: draws only the pause text; key 0 again resumes returnState, and nothing is
            // updated meanwhile.
            case 16:
                g.setClip(0, 0, 132, 176);
                g.setColor(150, 255, 150);
                g.setFont(fontLarge);
                g.drawString(Strings.messages[4], 66, 88, 17);
                if (pausePressed) {
                    pausePressed = false;
                    subState = returnState;
                    return;
                }
                break;

            // Outcome message, shown until a key sets actionPending: a lost life with lives left
            // respawns, no lives ends the game, and passing scrollX 900 advances the level or,
            // after level 4, ends the game. Death is checked first.
            case 17:
                g.setColor(220, 200, 200);
                g.setFont(fontMono);
                // Health at 0 with lives left means the death already took a life; exactly 1 life
                // left uses its own message.
                if (player.health <= 0 && player.lives > 0) {
                    if (!actionPending) {
                        if (player.lives == 1) {
                            g.drawString(Strings.messages[1], 66, 88, 17);
                        } else {
                            g.drawString((new StringBuffer()).append(Strings.messages[2]).append(player.lives).toString(), 66, 88, 17);
                        }
                    } else {
                        // Respawn: the world is wound back 90 px (scrollX and every platform), the
                        // player returns to (33,132) with 8 health, clear of platforms, and
                        // missiles and ammo return to the last snapshot.
                        player.posX -= 90;
                        scrollX -= 90;
                        player.health = 8;
                        player.posX = 33;
                        player.posY = 132;
                        items.removeAllElements();
                        enemies.removeAllElements();
                        if (platforms.size() != 0) {
                            for (innerIndex = 0; innerIndex < platforms.size(); innerIndex++) {
                                tempPlatform = (SpawnParams) platforms.elementAt(innerIndex);
                                tempPlatform.posX += 90;
                                // Same push-out as for spawned enemies, except that placing above
                                // ends 20 px lower.
                                if (player.posY <= (tempPlatform.posY + 5) - player.frameCount && player.posY >= (tempPlatform.posY - tempPlatform.width) + player.frameCount && player.posX >= (tempPlatform.posX - player.height) + player.frameCount && player.posX <= (tempPlatform.posX + tempPlatform.height) - player.frameCount) {
                                    if (tempPlatform.posY >= 132) {
                                        player.posY = (tempPlatform.posY - tempPlatform.width) + 20 - player.frameCount;
                                    } else {
                                        player.posY = tempPlatform.posY + 5 + player.frameCount;
                                    }
                                }
                            }

                        }
                        missiles.removeAllElements();
                        for (int i = 0; i < pendingCount; i++) {
                            missiles.addElement(new Missile());
                        }

                        player.missileCount = pendingCount;
                        player.ammo = pendingSize;
                        subState = 12;
                    }
                } else if (player.lives <= 0) {
                    if (!actionPending) {
                        g.drawString(Strings.messages[0], 66, 88, 17);
                    } else {
                        mode = 1;
                        state = 3;
                        menuResult = 0;
                        actionPending = false;
                        charIndex = 0;
                        cursor = 0;
                    }
                } else if (scrollX >= 900) {
                    // Levels 1..3 continue through subState 11, which reloads level images; after
                    // level 4 the game ends as it does on game over.
                    if (level <= 3) {
                        if (!actionPending) {
                            g.drawString(Strings.messages[5], 66, 88, 17);
                        } else {
                            level++;
                            subState = 11;
                            System.gc();
                        }
                    } else if (!actionPending) {
                        g.drawString(Strings.messages[6], 66, 88, 17);
                    } else {
                        mode = 1;
                        state = 3;
                        menuResult = 0;
                        actionPending = false;
                        charIndex = 0;
                        cursor = 0;
                        System.gc();
                    }
                }
                break;
        }
    }

    /**
     * Shows the score table or the editor for a new high score's name. Unless only listing
     * (menuResult 2), it compares score with the table every frame to choose between the editor
     * and going back to the menu.
     */
    public final void drawNameEntry(Graphics g) {
        scores = scoreStore.loadScores();
        if (menuResult != 2) {
            score = player.money;
            // Each entry overwrites menuResult, so the last entry decides: 0 when it has at least
            // the score and the table holds 5 or more entries, otherwise 1. With an empty table
            // the loop does not run and the caller's 0 stays.
            for (int i = 0; i < scores.length; i++) {
                if (scores[i].points >= score && scores.length >= 5) {
                    menuResult = 0;
                } else {
                    menuResult = 1;
                }
            }

        }
        if (menuResult == 1) {
            g.setClip(0, 0, 132, 176);
            g.drawImage(images[31], 0, 0, 0);
            g.setFont(fontSmallBold);
            g.setColor(255, 200, 200);
            // Each line is drawn twice, 1 px apart in two colours, giving a shadowed look.
            g.drawString((new StringBuffer()).append(Strings.messages[7]).append(player.money).toString(), 66, 40, 17);
            g.drawString(Strings.messages[8], 66, 60, 17);
            g.setColor(255, 220, 220);
            g.drawString((new StringBuffer()).append(Strings.messages[7]).append(player.money).toString(), 67, 41, 17);
            g.drawString(Strings.messages[8], 67, 61, 17);
            g.setFont(fontMedium);
            g.setColor(220, 220, 220);
            // Five slots drawn at x 50, 60, 70, 80 and 90 on y 100.
            for (int i = 0; i < 5; i++) {
                g.drawString((new StringBuffer()).append("").append(nameChars[i]).toString(), 50 + 10 * i, 100, 0);
            }

            if (animToggle) {
                animFrame++;
                animToggle = false;
            } else {
                animToggle = true;
            }
            if (animFrame == 6) {
                animFrame = 0;
            }
            // Arrows above and below the selected slot at x 50 + 10*cursor; the lower one uses the
            // strip's second half, 42 px further in.
            g.setClip(50 + 10 * cursor, 95, 7, 4);
            g.drawImage(images[0], (50 + 10 * cursor) - animFrame * 7, 95, 0);
            g.setClip(50 + 10 * cursor, 120, 7, 4);
            g.drawImage(images[0], ((50 + 10 * cursor) - animFrame * 7) - 42, 120, 0);
            // Up and down step through the alphabet; left and right move between slots and resync
            // charIndex to the letter already there, so moving does not change letters.
            if (upPressed && actionPending) {
                charIndex++;
                upPressed = false;
            }
            if (downPressed && actionPending) {
                charIndex--;
                downPressed = false;
            }
            if (rightPressed && actionPending) {
                cursor++;
                if (cursor > 4) {
                    cursor = 0;
                }
                charIndex = alphabet.indexOf(nameChars[cursor]);
                rightPressed = false;
            }
            if (leftPressed && actionPending) {
                cursor--;
                if (cursor < 0) {
                    cursor = 4;
                }
                charIndex = alphabet.indexOf(nameChars[cursor]);
                leftPressed = false;
            }
            // Wraps through all 32 characters: stepping up from 31 gives 0, and down from 0 gives
            // 31.
            if (charIndex > 31) {
                charIndex = 0;
            }
            if (charIndex < 0) {
                charIndex = 31;
            }
            // The letter under the cursor is rewritten every frame from charIndex.
            currentChar = alphabet.charAt(charIndex);
            nameChars[cursor] = currentChar;
            nameText = "";
            for (int i = 0; i < 5; i++) {
                nameText = (new StringBuffer()).append(nameText).append(nameChars[i]).toString();
            }

            if (selectPressed && actionPending) {
                selectPressed = false;
                actionPending = false;
                // The table returned by addScore for this score and name is saved, and control
                // returns to the menu.
                scoreStore.saveScores(scoreStore.addScore(score, nameText));
                state = 1;
                menuCursor = 0;
            }
        } else if (menuResult == 0) {
            state = 1;
            mode = 1;
            menuCursor = 0;
            return;
        }
        if (menuResult == 2) {
            g.setClip(0, 0, 132, 176);
            g.drawImage(images[31], 0, 0, 0);
            g.setFont(fontSmallBold);
            g.setColor(255, 200, 200);
            g.drawString(Strings.messages[9], 66, 40, 17);
            g.setColor(255, 220, 220);
            g.drawString(Strings.messages[9], 67, 41, 17);
            g.setColor(220, 220, 220);
            g.setFont(fontMedium);
            // One row per entry, 15 px apart from y 60: name at x 33 and points at x 66.
            for (int i = 0; i < scores.length; i++) {
                g.drawString(scores[i].name, 33, 60 + 15 * i, 0);
                g.drawString((new StringBuffer()).append(" - ").append(scores[i].points).toString(), 66, 60 + 15 * i, 0);
            }

            // Any action key returns to the menu.
            if (actionPending) {
                actionPending = false;
                selectPressed = false;
                state = 1;
            }
        }
    }

    public final void drawRules(Graphics g) {
        g.setClip(0, 0, 132, 176);
        g.drawImage(images[31], 0, 0, 0);
        g.setFont(fontSmall);
        g.setColor(220, 220, 220);
        for (int i = 0; i < 10; i++) {
            g.drawString(Strings.instructions[i + 10 * rulesPage], 20, 30 + 12 * i, 0);
        }

        if (animToggle) {
            animFrame++;
            animToggle = false;
        } else {
            animToggle = true;
        }
        if (animFrame == 6) {
            animFrame = 0;
        }
        // Arrows appear only when a page exists in that direction.
        if (rulesPage > 0) {
            g.setClip(62, 25, 7, 4);
            g.drawImage(images[0], 62 - animFrame * 7, 25, 0);
        }
        if (rulesPage < 2) {
            g.setClip(62, 151, 7, 4);
            g.drawImage(images[0], (62 - animFrame * 7) - 42, 151, 0);
        }
        if (upPressed) {
            rulesPage--;
            upPressed = false;
        }
        if (downPressed) {
            rulesPage++;
            downPressed = false;
        }
        // Page turns stop at the ends instead of wrapping.
        if (rulesPage > 2) {
            rulesPage = 2;
        }
        if (rulesPage < 0) {
            rulesPage = 0;
        }
        if (selectPressed) {
            actionPending = false;
            selectPressed = false;
            state = 1;
        }
    }

    public final void drawAbout(Graphics g) {
        g.setClip(0, 0, 132, 176);
        g.drawImage(images[31], 0, 0, 0);
        g.setFont(fontSmall);
        g.setColor(220, 220, 220);
        for (int i = 0; i < 9; i++) {
            g.drawString(Strings.credits[i], 16, 15 + 13 * i, 0);
        }

        if (actionPending) {
            actionPending = false;
            selectPressed = false;
            state = 1;
        }
    }

    /**
     * Turns the held keys into one frame of player movement, weapon switching and strike start.
     * delayTicks and timerTicks hold the horizontal and vertical direction (-1, 0 or 1) and
     * frameCount the speed, 3 px sideways or 2 px vertically; the move is applied at the end,
     * after bounds and platforms may zero it.
     */
    public final void updatePlayer() {
        player.delayTicks = 0;
        player.timerTicks = 0;
        player.frameCount = 3;
        player.height = 21;
        // Later keys override earlier ones, in the order left, right, up, down: holding left and
        // up moves only up, at 2 px.
        if (leftPressed && !player.striking) {
            player.delayTicks = -1;
            player.timerTicks = 0;
        }
        if (rightPressed && !player.striking) {
            player.delayTicks = 1;
            player.timerTicks = 0;
        }
        if (upPressed && !player.striking) {
            player.delayTicks = 0;
            player.timerTicks = -1;
            player.frameCount = 2;
        }
        if (downPressed && !player.striking) {
            player.delayTicks = 0;
            player.timerTicks = 1;
            player.frameCount = 2;
        }
        // Facing follows right first, then left, and changes even during a strike.
        if (rightPressed) {
            player.facingRight = true;
        } else if (leftPressed) {
            player.facingRight = false;
        }
        // Only one bound applies per frame. The right edge (132 - width - speed) is enforced only
        // in combat, since walking scrolls instead, and the vertical bounds snap y to 98 or 154.
        if (player.posX <= player.frameCount && player.delayTicks == -1) {
            player.delayTicks = 0;
        } else if (player.posX >= 132 - player.height - player.frameCount && player.delayTicks == 1 && subState == 14) {
            player.delayTicks = 0;
        } else if (player.posY >= 154 - player.frameCount && player.timerTicks == 1) {
            player.timerTicks = 0;
            player.posY = 154;
        } else if (player.posY <= 98 + player.frameCount && player.timerTicks == -1) {
            player.timerTicks = 0;
            player.posY = 98;
        }
        // Platforms may cancel either direction; while walking, being blocked moving right also
        // sets hitFlag.
        resolveCollision(player);
        // The idle pose is 21 px wide, the walking pose 33.
        if (player.delayTicks == 0 && player.timerTicks == 0) {
            player.kind = 0;
        } else {
            player.kind = 1;
            player.height = 33;
        }
        // At the scroll point while walking right, the player stays put but keeps the walking
        // pose, and drawGame scrolls the world by the same speed.
        if (player.posX >= 66 - player.frameCount && rightPressed && subState == 12 && !hitFlag) {
            player.delayTicks = 0;
            player.kind = 1;
            player.height = 33;
        }
        // Backwards cycle 2, 1, 0, skipping empty weapons: from 0 with no missiles and some ammo,
        // 0 becomes 2, then 1.
        if (prevWeaponPressed && !player.striking && actionPending) {
            if (player.weapon == 0) {
                player.weapon = 2;
            } else {
                player.weapon--;
            }
            if (player.weapon == 2 && player.missileCount == 0) {
                player.weapon = 1;
            }
            if (player.weapon == 1 && player.ammo == 0) {
                player.weapon = 0;
            }
            prevWeaponPressed = false;
        }
        // Forwards cycle 0, 1, 2: from 0 with neither ammo nor missiles it goes to 1, then 2, and
        // lands back on 0.
        if (nextWeaponPressed && !player.striking && actionPending) {
            if (player.weapon == 2) {
                player.weapon = 0;
            } else {
                player.weapon++;
            }
            if (player.weapon == 1 && player.ammo == 0) {
                player.weapon = 2;
            }
            if (player.weapon == 2 && player.missileCount == 0) {
                player.weapon = 0;
            }
            nextWeaponPressed = false;
        }
        // Starting a strike consumes the fire press and actionPending; the width grows to the
        // strike sprite (47, or 63 when shielded) and damage is set.
        if (!player.striking && actionPending && attackRequested) {
            selectPressed = false;
            actionPending = false;
            player.striking = true;
            player.attackTicks = 0;
            attacking = true;
            player.kind = 2;
            if (!shielded) {
                attackDamage = 1;
                player.height = 47;
            } else {
                attackDamage = 2;
                player.height = 63;
            }
            // Weapon 1 spends one ammo for 3 damage; with none left the count drops to -1, so the
            // strike is cancelled and the idle pose restored.
            if (player.weapon == 1) {
                player.ammo--;
                attackDamage = 3;
                player.height = 47;
                if (player.ammo < 0) {
                    player.striking = false;
                    player.ammo = 0;
                    attacking = false;
                    player.height = 21;
                    player.kind = 0;
                }
            }
            // Weapon 2 spends a missile, and with none left the strike is cancelled; the missile
            // itself launches from drawGame on a later tick.
            if (player.weapon == 2) {
                player.missileCount--;
                player.height = 63;
                if (player.missileCount < 0) {
                    player.striking = false;
                    player.height = 21;
                    player.missileCount = 0;
                    player.kind = 0;
                }
            }
        }
        // Applies the remaining direction times speed: moving right at speed 3 adds 3 to posX.
        player.posX += player.delayTicks * player.frameCount;
        player.posY += player.timerTicks * player.frameCount;
    }

    /**
     * Tests whether the player's current strike hits one enemy and applies damage, stun and
     * facing. Each weapon hits on a single tick, weapon 0 on tick 5 and weapon 1 on tick 7; weapon
     * 2 deals no damage here and relies on the missile blast.
     */
    public final void attackEnemy(SpawnParams enemy) {
        if (enemies.size() == 0 || !player.striking || enemy.dying) {
            return;
        }
        switch (player.weapon) {
            case 0: // '\0'
                if (player.attackTicks != 5) {
                    break;
                }
                // Weapon 0 reach: posX is shifted left by 4 (11 when shielded) for the test and
                // shifted back afterwards.
                int offset = 4;
                if (shielded) {
                    offset = 11;
                }
                player.posX -= offset;
                // Only enemies within 5 px of the player's row can be hit.
                if (player.posY >= enemy.posY - 5 && player.posY <= enemy.posY + 5) {
                    if (player.facingRight) {
                        // Facing right, the hit window for the shifted x runs from enemy.posX -
                        // player width to enemy.posX + enemy width - player width + offset.
                        if (player.posX <= (enemy.posX + enemy.height) - player.height + offset && player.posX >= enemy.posX - player.height) {
                            // A hit also resets the enemy's step counter with pauseCount 1, so
                            // after the stun it picks a new plan on its next update.
                            enemy.health -= attackDamage;
                            enemy.facingRight = false;
                            enemy.stunned = true;
                            enemy.striking = false;
                            enemy.attackTicks = 0;
                            enemy.animFrame = 0;
                            enemy.level = 0;
                            enemy.pauseCount = 1;
                        }
                    } else {
                        // Facing left, the reach extends 20 px further left (24 when shielded)
                        // before testing against the enemy's span.
                        if (!shielded) {
                            player.posX -= 20;
                        } else {
                            player.posX -= 24;
                        }
                        if (player.posX >= enemy.posX - offset && player.posX <= enemy.posX + enemy.height) {
                            enemy.health -= attackDamage;
                            enemy.facingRight = true;
                            enemy.stunned = true;
                            enemy.striking = false;
                            enemy.attackTicks = 0;
                            enemy.animFrame = 0;
                            enemy.level = 0;
                            enemy.pauseCount = 1;
                        }
                        if (!shielded) {
                            player.posX += 20;
                        } else {
                            player.posX += 24;
                        }
                    }
                }
                // The offset is recomputed from shielded, giving the same value subtracted above,
                // so posX returns to where it was.
                if (!shielded) {
                    offset = 4;
                } else {
                    offset = 11;
                }
                player.posX += offset;
                break;

            case 1: // '\001'
                if (player.attackTicks != 7) {
                    break;
                }
                // Weapon 1 hits enemies ahead within a 45-degree cone: the vertical gap must not
                // exceed the horizontal one. Example: player at (33,132), width 47, facing right,
                // and enemy at (100,140): 33 < 53 and 8 <= 67, so it hits.
                int horizDist = Math.abs(player.posX - enemy.posX);
                randomTemp = Math.abs(player.posY - enemy.posY);
                if (player.facingRight) {
                    if (player.posX < enemy.posX - player.height && randomTemp <= horizDist) {
                        // Falling enemies cannot be shot; a hit clears attacking, so the later
                        // enemies in the list are skipped for this shot.
                        if (!enemy.falling) {
                            attacking = false;
                            enemy.health -= attackDamage;
                            enemy.facingRight = false;
                            enemy.stunned = true;
                            enemy.animFrame = 0;
                            enemy.attackTicks = 0;
                            enemy.level = 0;
                            enemy.pauseCount = 1;
                        }
                    }
                } else if (!player.facingRight) {
                    // Facing left, the player's x is taken 28 px further left, while horizDist
                    // still uses the unshifted x.
                    player.posX -= 28;
                    if (player.posX > enemy.posX + enemy.height && randomTemp <= horizDist) {
                        if (!enemy.falling) {
                            attacking = false;
                            enemy.health -= attackDamage;
                            enemy.facingRight = true;
                            enemy.stunned = true;
                            enemy.animFrame = 0;
                            enemy.attackTicks = 0;
                            enemy.level = 0;
                            enemy.pauseCount = 1;
                        }
                    }
                    player.posX += 28;
                }
                break;
        }
    }

    /**
     * Moves one enemy one step and decides when it starts an attack. Other variants walk up to the
     * player and strike at close range; variant 2 first drops to landingY, then keeps its distance
     * and strikes from 15..50 px away. Both re-plan after pauseCount steps, steer around platforms
     * and keep to the play area.
     */
    public final void updateEnemy(SpawnParams enemy) {
        if (enemy.variant != 2) {
            // randomMove is redrawn on every call but read only when a new plan is made.
            enemy.randomMove = randomInt(8);
            if (!enemy.striking) {
                // A new plan every pauseCount steps, pauseCount being 6..13: a one-in-three chance
                // to move vertically toward the player's row when more than 5 px off, otherwise
                // one in three to move sideways toward the player, otherwise a random move.
                if (enemy.level >= enemy.pauseCount && !enemy.striking) {
                    enemy.level = 0;
                    enemy.pauseCount = randomInt(8) + 6;
                    enemy.delayTicks = 0;
                    enemy.timerTicks = 0;
                    enemy.animSpeed = 0;
                    if (randomInt(3) == 0 && (enemy.posY >= player.posY + 5 || enemy.posY <= player.posY - 5)) {
                        if (enemy.posY >= player.posY) {
                            enemy.timerTicks = -1;
                            enemy.delayTicks = 0;
                        } else if (enemy.posY < player.posY) {
                            enemy.timerTicks = 1;
                            enemy.delayTicks = 0;
                        }
                    } else if (randomInt(3) == 0) {
                        // Sideways toward the player when clear of its span; when overlapping, the
                        // player's screen region decides: x 66..98 left, 99 and beyond right,
                        // 33..65 right, below 33 left.
                        if (enemy.posX >= player.posX + player.height) {
                            enemy.delayTicks = -1;
                            enemy.timerTicks = 0;
                            enemy.facingRight = false;
                        } else if (enemy.posX <= player.posX - enemy.height) {
                            enemy.delayTicks = 1;
                            enemy.timerTicks = 0;
                            enemy.facingRight = true;
                        } else if (player.posX >= 66 && player.posX < 99) {
                            enemy.delayTicks = -1;
                            enemy.timerTicks = 0;
                            enemy.facingRight = false;
                        } else if (player.posX >= 99) {
                            enemy.delayTicks = 1;
                            enemy.timerTicks = 0;
                            enemy.facingRight = true;
                        } else if (player.posX < 66 && player.posX >= 33) {
                            enemy.delayTicks = 1;
                            enemy.timerTicks = 0;
                            enemy.facingRight = true;
                        } else {
                            enemy.delayTicks = -1;
                            enemy.timerTicks = 0;
                            enemy.facingRight = false;
                        }
                    } else {
                        // Random move: 0 right, 1 left, 2 or 3 up, 4..7 stand still.
                        switch (enemy.randomMove) {
                            case 0: // '\0'
                                enemy.delayTicks = 1;
                                enemy.timerTicks = 0;
                                enemy.facingRight = true;
                                break;

                            case 1: // '\001'
                                enemy.delayTicks = -1;
                                enemy.timerTicks = 0;
                                enemy.facingRight = false;
                                break;

                            case 2: // '\002'
                                enemy.delayTicks = 0;
                                enemy.timerTicks = -1;
                                break;

                            case 3: // '\003'
                                enemy.delayTicks = 0;
                                enemy.timerTicks = -1;
                                break;

                            default:
                                enemy.delayTicks = 0;
                                enemy.timerTicks = 0;
                                break;
                        }
                    }
                    // Sends an enemy that has left the screen sideways back toward it.
                    if (enemy.posX < 0) {
                        enemy.delayTicks = 1;
                    } else if (enemy.posX > 132) {
                        enemy.delayTicks = -1;
                    }
                    // Platform steering on a new plan: inside a platform's area, a sideways move
                    // turns vertical (up when the player's y is 120 or less, else down), and a
                    // vertical move beyond its top or bottom turns sideways toward the player's
                    // screen half. Kind 0 platforms use +20/-15 side margins and a +5 top margin,
                    // others +5/-5 and +20.
                    for (innerIndex = 0; innerIndex < platforms.size(); innerIndex++) {
                        tempPlatform = (SpawnParams) platforms.elementAt(innerIndex);
                        switch (tempPlatform.kind) {
                            case 0: // '\0'
                                if (enemy.posY <= tempPlatform.posY + enemy.frameCount && enemy.posY >= (tempPlatform.posY - tempPlatform.width + 5) - enemy.frameCount && enemy.posX >= (tempPlatform.posX - enemy.height + 20) - enemy.frameCount && enemy.posX <= (tempPlatform.posX + tempPlatform.height - 15) + enemy.frameCount) {
                                    if (enemy.posX < tempPlatform.posX + tempPlatform.height / 2 && enemy.posY <= tempPlatform.posY && enemy.posY >= tempPlatform.posY - tempPlatform.width + 5) {
                                        enemy.delayTicks = 0;
                                        if (player.posY <= 120) {
                                            enemy.timerTicks = -1;
                                        } else {
                                            enemy.timerTicks = 1;
                                        }
                                    }
                                    if (enemy.posX > tempPlatform.posX + tempPlatform.height / 2 && enemy.posY <= tempPlatform.posY && enemy.posY >= tempPlatform.posY - tempPlatform.width + 5) {
                                        enemy.delayTicks = 0;
                                        if (player.posY <= 120) {
                                            enemy.timerTicks = -1;
                                        } else {
                                            enemy.timerTicks = 1;
                                        }
                                    }
                                    if (enemy.posY > tempPlatform.posY && enemy.posX >= tempPlatform.posX - enemy.height + 20 && enemy.posX <= tempPlatform.posX + tempPlatform.height - 15) {
                                        enemy.timerTicks = 0;
                                        if (player.posX >= 66) {
                                            enemy.delayTicks = 1;
                                            enemy.facingRight = true;
                                        } else {
                                            enemy.delayTicks = -1;
                                            enemy.facingRight = false;
                                        }
                                    }
                                    if (enemy.posY < tempPlatform.posY - tempPlatform.width + 5 && enemy.posX >= tempPlatform.posX - enemy.height + 20 && enemy.posX <= tempPlatform.posX + tempPlatform.height - 15) {
                                        enemy.timerTicks = 0;
                                        if (player.posX >= 66) {
                                            enemy.delayTicks = 1;
                                            enemy.facingRight = true;
                                        } else {
                                            enemy.delayTicks = -1;
                                            enemy.facingRight = false;
                                        }
                                    }
                                }
                                break;

                            default:
                                if (enemy.posY <= tempPlatform.posY + enemy.frameCount && enemy.posY >= (tempPlatform.posY - tempPlatform.width) + 20 - enemy.frameCount && enemy.posX >= (tempPlatform.posX - enemy.height - enemy.frameCount) + 5 && enemy.posX <= (tempPlatform.posX + tempPlatform.height + enemy.frameCount) - 5) {
                                    if (enemy.posX < tempPlatform.posX + tempPlatform.height / 2 && enemy.posY <= tempPlatform.posY && enemy.posY >= (tempPlatform.posY - tempPlatform.width) + 20) {
                                        enemy.delayTicks = 0;
                                        if (player.posY <= 120) {
                                            enemy.timerTicks = -1;
                                        } else {
                                            enemy.timerTicks = 1;
                                        }
                                    }
                                    if (enemy.posX > tempPlatform.posX + tempPlatform.height / 2 && enemy.posY <= tempPlatform.posY && enemy.posY >= (tempPlatform.posY - tempPlatform.width) + 20) {
                                        enemy.delayTicks = 0;
                                        if (player.posY <= 120) {
                                            enemy.timerTicks = -1;
                                        } else {
                                            enemy.timerTicks = 1;
                                        }
                                    }
                                    if (enemy.posY > tempPlatform.posY && enemy.posX >= tempPlatform.posX - enemy.height + 5 && enemy.posX <= tempPlatform.posX + tempPlatform.height - 5) {
                                        enemy.timerTicks = 0;
                                        if (player.posX >= 66) {
                                            enemy.delayTicks = 1;
                                            enemy.facingRight = true;
                                        } else {
                                            enemy.delayTicks = -1;
                                            enemy.facingRight = false;
                                        }
                                    }
                                    if (enemy.posY < tempPlatform.posY - tempPlatform.width + 20 && enemy.posX >= tempPlatform.posX - enemy.height + 5 && enemy.posX <= tempPlatform.posX + tempPlatform.height - 5) {
                                        enemy.timerTicks = 0;
                                        if (player.posX >= 66) {
                                            enemy.delayTicks = 1;
                                            enemy.facingRight = true;
                                        } else {
                                            enemy.delayTicks = -1;
                                            enemy.facingRight = false;
                                        }
                                    }
                                }
                                break;
                        }
                    }

                }
                // Per-step checks and movement, run on every call for these variants.
                if (!enemy.striking) {
                    // Hitting the bottom (154) or top (110) of the walkable band ends vertical
                    // motion and turns sideways toward the player.
                    if (enemy.posY > 154 - enemy.frameCount && enemy.timerTicks > 0) {
                        enemy.timerTicks = 0;
                        if (enemy.posX >= player.posX + player.height) {
                            enemy.delayTicks = -1;
                            enemy.timerTicks = 0;
                            enemy.facingRight = false;
                        } else if (enemy.posX <= player.posX - enemy.height) {
                            enemy.delayTicks = 1;
                            enemy.timerTicks = 0;
                            enemy.facingRight = true;
                        } else if (player.posX >= 66) {
                            enemy.delayTicks = -1;
                            enemy.timerTicks = 0;
                            enemy.facingRight = false;
                        } else if (player.posX < 66) {
                            enemy.delayTicks = 1;
                            enemy.timerTicks = 0;
                            enemy.facingRight = true;
                        }
                    } else if (enemy.posY < 110 + enemy.frameCount && enemy.timerTicks < 0) {
                        enemy.timerTicks = 0;
                        if (enemy.posX >= player.posX + player.height) {
                            enemy.delayTicks = -1;
                            enemy.timerTicks = 0;
                            enemy.facingRight = false;
                        } else if (enemy.posX <= player.posX - enemy.height) {
                            enemy.delayTicks = 1;
                            enemy.timerTicks = 0;
                            enemy.facingRight = true;
                        } else if (player.posX >= 66) {
                            enemy.delayTicks = -1;
                            enemy.timerTicks = 0;
                            enemy.facingRight = false;
                        } else if (player.posX < 66) {
                            enemy.delayTicks = 1;
                            enemy.timerTicks = 0;
                            enemy.facingRight = true;
                        }
                    }
                    // Reaching the player's row while moving vertically switches to a sideways
                    // approach.
                    if (enemy.timerTicks != 0 && enemy.posY >= player.posY - 5 && enemy.posY <= player.posY + 5) {
                        if (enemy.posX <= player.posX - enemy.height) {
                            enemy.timerTicks = 0;
                            enemy.delayTicks = 1;
                            enemy.facingRight = true;
                        } else if (enemy.posX >= player.posX + player.height) {
                            enemy.timerTicks = 0;
                            enemy.delayTicks = -1;
                            enemy.facingRight = false;
                        } else if (player.posX >= 66) {
                            enemy.delayTicks = -1;
                            enemy.timerTicks = 0;
                            enemy.facingRight = false;
                        } else if (player.posX < 66) {
                            enemy.delayTicks = 1;
                            enemy.timerTicks = 0;
                            enemy.facingRight = true;
                        }
                    }
                    // Same platform steering, but only for the direction in which the enemy is
                    // actually moving toward the platform.
                    for (innerIndex = 0; innerIndex < platforms.size(); innerIndex++) {
                        tempPlatform = (SpawnParams) platforms.elementAt(innerIndex);
                        switch (tempPlatform.kind) {
                            case 0: // '\0'
                                if (enemy.posY <= tempPlatform.posY + enemy.frameCount && enemy.posY >= (tempPlatform.posY - tempPlatform.width + 5) - enemy.frameCount && enemy.posX >= (tempPlatform.posX - enemy.height + 20) - enemy.frameCount && enemy.posX <= (tempPlatform.posX + tempPlatform.height - 15) + enemy.frameCount) {
                                    if (enemy.posX < tempPlatform.posX + tempPlatform.height / 2 && enemy.delayTicks > 0 && enemy.posY <= tempPlatform.posY && enemy.posY >= tempPlatform.posY - tempPlatform.width + 5) {
                                        enemy.delayTicks = 0;
                                        if (player.posY <= 120) {
                                            enemy.timerTicks = -1;
                                        } else {
                                            enemy.timerTicks = 1;
                                        }
                                    }
                                    if (enemy.posX > tempPlatform.posX + tempPlatform.height / 2 && enemy.delayTicks < 0 && enemy.posY <= tempPlatform.posY && enemy.posY >= tempPlatform.posY - tempPlatform.width + 5) {
                                        enemy.delayTicks = 0;
                                        if (player.posY <= 120) {
                                            enemy.timerTicks = -1;
                                        } else {
                                            enemy.timerTicks = 1;
                                        }
                                    }
                                    if (enemy.posY > tempPlatform.posY && enemy.timerTicks < 0 && enemy.posX >= tempPlatform.posX - enemy.height + 20 && enemy.posX <= tempPlatform.posX + tempPlatform.height - 15) {
                                        enemy.timerTicks = 0;
                                        if (player.posX >= 66) {
                                            enemy.delayTicks = 1;
                                            enemy.facingRight = true;
                                        } else {
                                            enemy.delayTicks = -1;
                                            enemy.facingRight = false;
                                        }
                                    }
                                    if (enemy.posY < tempPlatform.posY - tempPlatform.width + 5 && enemy.timerTicks > 0 && enemy.posX >= tempPlatform.posX - enemy.height + 20 && enemy.posX <= tempPlatform.posX + tempPlatform.height - 15) {
                                        enemy.timerTicks = 0;
                                        if (player.posX >= 66) {
                                            enemy.delayTicks = 1;
                                            enemy.facingRight = true;
                                        } else {
                                            enemy.delayTicks = -1;
                                            enemy.facingRight = false;
                                        }
                                    }
                                }
                                break;

                            default:
                                if (enemy.posY <= tempPlatform.posY + enemy.frameCount && enemy.posY >= (tempPlatform.posY - tempPlatform.width) + 20 - enemy.frameCount && enemy.posX >= (tempPlatform.posX - enemy.height - enemy.frameCount) + 5 && enemy.posX <= (tempPlatform.posX + tempPlatform.height + enemy.frameCount) - 5) {
                                    if (enemy.posX < tempPlatform.posX + tempPlatform.height / 2 && enemy.delayTicks > 0 && enemy.posY <= tempPlatform.posY && enemy.posY >= (tempPlatform.posY - tempPlatform.width) + 20) {
                                        enemy.delayTicks = 0;
                                        if (player.posY <= 120) {
                                            enemy.timerTicks = -1;
                                        } else {
                                            enemy.timerTicks = 1;
                                        }
                                    }
                                    if (enemy.posX > tempPlatform.posX + tempPlatform.height / 2 && enemy.delayTicks < 0 && enemy.posY <= tempPlatform.posY && enemy.posY >= (tempPlatform.posY - tempPlatform.width) + 20) {
                                        enemy.delayTicks = 0;
                                        if (player.posY <= 120) {
                                            enemy.timerTicks = -1;
                                        } else {
                                            enemy.timerTicks = 1;
                                        }
                                    }
                                    if (enemy.posY > tempPlatform.posY && enemy.timerTicks < 0 && enemy.posX >= tempPlatform.posX - enemy.height + 5 && enemy.posX <= tempPlatform.posX + tempPlatform.height - 5) {
                                        enemy.timerTicks = 0;
                                        if (player.posX >= 66) {
                                            enemy.delayTicks = 1;
                                            enemy.facingRight = true;
                                        } else {
                                            enemy.delayTicks = -1;
                                            enemy.facingRight = false;
                                        }
                                    }
                                    if (enemy.posY < tempPlatform.posY - tempPlatform.width + 20 && enemy.timerTicks > 0 && enemy.posX >= tempPlatform.posX - enemy.height + 5 && enemy.posX <= tempPlatform.posX + tempPlatform.height - 5) {
                                        enemy.timerTicks = 0;
                                        if (player.posX >= 66) {
                                            enemy.delayTicks = 1;
                                            enemy.facingRight = true;
                                        } else {
                                            enemy.delayTicks = -1;
                                            enemy.facingRight = false;
                                        }
                                    }
                                }
                                break;
                        }
                    }

                    // The standing pose is 18 px wide, the walking pose 26; level counts steps
                    // since the last plan.
                    if (enemy.delayTicks == 0 && enemy.timerTicks == 0) {
                        enemy.height = 18;
                        enemy.kind = 0;
                    } else {
                        enemy.height = 26;
                        enemy.kind = 1;
                    }
                    enemy.posX += enemy.frameCount * enemy.delayTicks;
                    enemy.posY += enemy.frameCount * enemy.timerTicks;
                    enemy.level++;
                }
            }
            // Reach test on the player's row, with the width set to 41. x - 18 inside the player's
            // span starts a strike facing left; x - 6 between player.x - 41 and player.x + player
            // width - 41 starts one facing right, and if both hold the second wins. Example:
            // player at 33, width 21, enemy at 60: 42 lies in [33,54], so it strikes left.
            if (enemy.posY >= player.posY - 5 && enemy.posY <= player.posY + 5) {
                savedWidth = enemy.height;
                enemy.height = 41;
                enemy.posX -= 6;
                enemy.posX -= 12;
                if (enemy.posX >= player.posX && enemy.posX <= player.posX + player.height) {
                    enemy.striking = true;
                    enemy.level = 0;
                    enemy.animSpeed = 0;
                    enemy.attackTicks = 0;
                    enemy.delayTicks = 0;
                    enemy.timerTicks = 0;
                    enemy.facingRight = false;
                }
                enemy.posX += 12;
                if (enemy.posX >= player.posX - enemy.height && enemy.posX <= (player.posX + player.height) - enemy.height) {
                    enemy.striking = true;
                    enemy.level = 0;
                    enemy.animSpeed = 0;
                    enemy.attackTicks = 0;
                    enemy.delayTicks = 0;
                    enemy.timerTicks = 0;
                    enemy.facingRight = true;
                }
                // x and width are restored after the temporary shifts.
                enemy.posX += 6;
                enemy.height = savedWidth;
            }
        } else {
            enemy.randomMove = randomInt(8);
            // Until landed, a variant-2 enemy faces the player and drops 6 × speed px per update,
            // landing once posY passes landingY.
            if (!enemy.landed && !enemy.striking) {
                if (enemy.posX >= player.posX) {
                    enemy.facingRight = false;
                } else {
                    enemy.facingRight = true;
                }
                if (enemy.posY <= enemy.landingY) {
                    enemy.posY += enemy.frameCount * 6;
                } else {
                    enemy.landed = true;
                    enemy.falling = false;
                }
                enemy.kind = 0;
                enemy.height = 21;
            } else if (!enemy.striking) {
                // On a frame that makes a new plan the enemy does not move; steps happen on the
                // other frames, unlike the other variants.
                if (enemy.level >= enemy.pauseCount && !enemy.striking) {
                    enemy.level = 0;
                    enemy.pauseCount = randomInt(8) + 6;
                    enemy.delayTicks = 0;
                    enemy.timerTicks = 0;
                    enemy.animSpeed = 0;
                    if (randomInt(3) == 0 && (enemy.posY >= player.posY + 5 || enemy.posY <= player.posY - 5)) {
                        if (enemy.posY >= player.posY) {
                            enemy.timerTicks = -1;
                            enemy.delayTicks = 0;
                        } else if (enemy.posY < player.posY) {
                            enemy.timerTicks = 1;
                            enemy.delayTicks = 0;
                        }
                    } else if (randomInt(3) == 0) {
                        // Sideways approach only from more than 50 px beyond the player's span;
                        // closer, the screen edges and then the player's region decide.
                        if (enemy.posX >= player.posX + player.height + 50) {
                            enemy.delayTicks = -1;
                            enemy.timerTicks = 0;
                            enemy.facingRight = false;
                        } else if (enemy.posX <= player.posX - enemy.height - 50) {
                            enemy.delayTicks = 1;
                            enemy.timerTicks = 0;
                            enemy.facingRight = true;
                        } else if (enemy.posX <= 0) {
                            enemy.delayTicks = 1;
                            enemy.timerTicks = 0;
                            enemy.facingRight = true;
                        } else if (enemy.posX >= 132 - enemy.height) {
                            enemy.delayTicks = -1;
                            enemy.timerTicks = 0;
                            enemy.facingRight = false;
                        } else if (player.posX >= 66 && player.posX < 99) {
                            enemy.delayTicks = -1;
                            enemy.timerTicks = 0;
                            enemy.facingRight = false;
                        } else if (player.posX >= 99) {
                            enemy.delayTicks = 1;
                            enemy.timerTicks = 0;
                            enemy.facingRight = true;
                        } else if (player.posX < 66 && player.posX >= 33) {
                            enemy.delayTicks = 1;
                            enemy.timerTicks = 0;
                            enemy.facingRight = true;
                        } else {
                            enemy.delayTicks = -1;
                            enemy.timerTicks = 0;
                            enemy.facingRight = false;
                        }
                    } else {
                        switch (enemy.randomMove) {
                            case 0: // '\0'
                                enemy.delayTicks = 1;
                                enemy.timerTicks = 0;
                                enemy.facingRight = true;
                                break;

                            case 1: // '\001'
                                enemy.delayTicks = -1;
                                enemy.timerTicks = 0;
                                enemy.facingRight = false;
                                break;

                            case 2: // '\002'
                                enemy.delayTicks = 0;
                                enemy.timerTicks = -1;
                                break;

                            case 3: // '\003'
                                enemy.delayTicks = 0;
                                enemy.timerTicks = -1;
                                break;

                            default:
                                enemy.delayTicks = 0;
                                enemy.timerTicks = 0;
                                break;
                        }
                    }
                    for (innerIndex = 0; innerIndex < platforms.size(); innerIndex++) {
                        tempPlatform = (SpawnParams) platforms.elementAt(innerIndex);
                        switch (tempPlatform.kind) {
                            case 0: // '\0'
                                if (enemy.posY <= tempPlatform.posY + enemy.frameCount && enemy.posY >= (tempPlatform.posY - tempPlatform.width + 5) - enemy.frameCount && enemy.posX >= (tempPlatform.posX - enemy.height + 20) - enemy.frameCount && enemy.posX <= (tempPlatform.posX + tempPlatform.height - 15) + enemy.frameCount) {
                                    if (enemy.posX < tempPlatform.posX + tempPlatform.height / 2 && enemy.posY <= tempPlatform.posY && enemy.posY >= tempPlatform.posY - tempPlatform.width + 5) {
                                        enemy.delayTicks = 0;
                                        if (player.posY <= 120) {
                                            enemy.timerTicks = -1;
                                        } else {
                                            enemy.timerTicks = 1;
                                        }
                                    }
                                    if (enemy.posX > tempPlatform.posX + tempPlatform.height / 2 && enemy.posY <= tempPlatform.posY && enemy.posY >= tempPlatform.posY - tempPlatform.width + 5) {
                                        enemy.delayTicks = 0;
                                        if (player.posY <= 120) {
                                            enemy.timerTicks = -1;
                                        } else {
                                            enemy.timerTicks = 1;
                                        }
                                    }
                                    if (enemy.posY > tempPlatform.posY && enemy.posX >= tempPlatform.posX - enemy.height + 20 && enemy.posX <= tempPlatform.posX + tempPlatform.height - 15) {
                                        enemy.timerTicks = 0;
                                        if (player.posX >= 66) {
                                            enemy.delayTicks = 1;
                                            enemy.facingRight = true;
                                        } else {
                                            enemy.delayTicks = -1;
                                            enemy.facingRight = false;
                                        }
                                    }
                                    if (enemy.posY < tempPlatform.posY - tempPlatform.width + 5 && enemy.posX >= tempPlatform.posX - enemy.height + 20 && enemy.posX <= tempPlatform.posX + tempPlatform.height - 15) {
                                        enemy.timerTicks = 0;
                                        if (player.posX >= 66) {
                                            enemy.delayTicks = 1;
                                            enemy.facingRight = true;
                                        } else {
                                            enemy.delayTicks = -1;
                                            enemy.facingRight = false;
                                        }
                                    }
                                }
                                break;

                            default:
                                if (enemy.posY <= tempPlatform.posY + enemy.frameCount && enemy.posY >= (tempPlatform.posY - tempPlatform.width) + 20 - enemy.frameCount && enemy.posX >= (tempPlatform.posX - enemy.height - enemy.frameCount) + 5 && enemy.posX <= (tempPlatform.posX + tempPlatform.height + enemy.frameCount) - 5) {
                                    if (enemy.posX < tempPlatform.posX + tempPlatform.height / 2 && enemy.posY <= tempPlatform.posY && enemy.posY >= (tempPlatform.posY - tempPlatform.width) + 20) {
                                        enemy.delayTicks = 0;
                                        if (player.posY <= 120) {
                                            enemy.timerTicks = -1;
                                        } else {
                                            enemy.timerTicks = 1;
                                        }
                                    }
                                    if (enemy.posX > tempPlatform.posX + tempPlatform.height / 2 && enemy.posY <= tempPlatform.posY && enemy.posY >= (tempPlatform.posY - tempPlatform.width) + 20) {
                                        enemy.delayTicks = 0;
                                        if (player.posY <= 120) {
                                            enemy.timerTicks = -1;
                                        } else {
                                            enemy.timerTicks = 1;
                                        }
                                    }
                                    if (enemy.posY > tempPlatform.posY && enemy.posX >= tempPlatform.posX - enemy.height + 5 && enemy.posX <= tempPlatform.posX + tempPlatform.height - 5) {
                                        enemy.timerTicks = 0;
                                        if (player.posX >= 66) {
                                            enemy.delayTicks = 1;
                                            enemy.facingRight = true;
                                        } else {
                                            enemy.delayTicks = -1;
                                            enemy.facingRight = false;
                                        }
                                    }
                                    if (enemy.posY < tempPlatform.posY - tempPlatform.width + 20 && enemy.posX >= tempPlatform.posX - enemy.height + 5 && enemy.posX <= tempPlatform.posX + tempPlatform.height - 5) {
                                        enemy.timerTicks = 0;
                                        if (player.posX >= 66) {
                                            enemy.delayTicks = 1;
                                            enemy.facingRight = true;
                                        } else {
                                            enemy.delayTicks = -1;
                                            enemy.facingRight = false;
                                        }
                                    }
                                }
                                break;
                        }
                    }

                } else if (!enemy.striking) {
                    // Band limits as for the other variants, but at the top it approaches sideways
                    // only when more than 35 px away.
                    if (enemy.posY > 154 - enemy.frameCount && enemy.timerTicks > 0) {
                        enemy.timerTicks = 0;
                        if (enemy.posX >= player.posX + player.height) {
                            enemy.delayTicks = -1;
                            enemy.timerTicks = 0;
                            enemy.facingRight = false;
                        } else if (enemy.posX <= player.posX - enemy.height) {
                            enemy.delayTicks = 1;
                            enemy.timerTicks = 0;
                            enemy.facingRight = true;
                        } else if (player.posX >= 66) {
                            enemy.delayTicks = -1;
                            enemy.timerTicks = 0;
                            enemy.facingRight = false;
                        } else if (player.posX < 66) {
                            enemy.delayTicks = 1;
                            enemy.timerTicks = 0;
                            enemy.facingRight = true;
                        }
                    } else if (enemy.posY < 110 + enemy.frameCount && enemy.timerTicks < 0) {
                        enemy.timerTicks = 0;
                        if (enemy.posX >= player.posX + player.height + 35) {
                            enemy.delayTicks = -1;
                            enemy.timerTicks = 0;
                            enemy.facingRight = false;
                        } else if (enemy.posX <= player.posX - enemy.height - 35) {
                            enemy.delayTicks = 1;
                            enemy.timerTicks = 0;
                            enemy.facingRight = true;
                        } else if (player.posX >= 66) {
                            enemy.delayTicks = -1;
                            enemy.timerTicks = 0;
                            enemy.facingRight = false;
                        } else if (player.posX < 66) {
                            enemy.delayTicks = 1;
                            enemy.timerTicks = 0;
                            enemy.facingRight = true;
                        }
                    }
                    // On the player's row it stops vertical motion and approaches sideways only
                    // from more than 35 px away; otherwise the player's screen half decides.
                    if (enemy.timerTicks != 0 && enemy.posY >= player.posY - 5 && enemy.posY <= player.posY + 5) {
                        if (enemy.posX <= player.posX - enemy.height - 35) {
                            enemy.timerTicks = 0;
                            enemy.delayTicks = 1;
                            enemy.facingRight = true;
                        } else if (enemy.posX >= player.posX + player.height + 35) {
                            enemy.timerTicks = 0;
                            enemy.delayTicks = -1;
                            enemy.facingRight = false;
                        } else if (player.posX >= 66) {
                            enemy.delayTicks = -1;
                            enemy.timerTicks = 0;
                            enemy.facingRight = false;
                        } else if (player.posX < 66) {
                            enemy.delayTicks = 1;
                            enemy.timerTicks = 0;
                            enemy.facingRight = true;
                        }
                    }
                    for (innerIndex = 0; innerIndex < platforms.size(); innerIndex++) {
                        tempPlatform = (SpawnParams) platforms.elementAt(innerIndex);
                        switch (tempPlatform.kind) {
                            case 0: // '\0'
                                if (enemy.posY <= tempPlatform.posY + enemy.frameCount && enemy.posY >= (tempPlatform.posY - tempPlatform.width + 5) - enemy.frameCount && enemy.posX >= (tempPlatform.posX - enemy.height + 20) - enemy.frameCount && enemy.posX <= (tempPlatform.posX + tempPlatform.height - 15) + enemy.frameCount) {
                                    if (enemy.posX < tempPlatform.posX + tempPlatform.height / 2 && enemy.delayTicks > 0 && enemy.posY <= tempPlatform.posY && enemy.posY >= tempPlatform.posY - tempPlatform.width + 5) {
                                        enemy.delayTicks = 0;
                                        if (player.posY <= 120) {
                                            enemy.timerTicks = -1;
                                        } else {
                                            enemy.timerTicks = 1;
                                        }
                                    }
                                    if (enemy.posX > tempPlatform.posX + tempPlatform.height / 2 && enemy.delayTicks < 0 && enemy.posY <= tempPlatform.posY && enemy.posY >= tempPlatform.posY - tempPlatform.width + 5) {
                                        enemy.delayTicks = 0;
                                        if (player.posY <= 120) {
                                            enemy.timerTicks = -1;
                                        } else {
                                            enemy.timerTicks = 1;
                                        }
                                    }
                                    if (enemy.posY > tempPlatform.posY && enemy.timerTicks < 0 && enemy.posX >= tempPlatform.posX - enemy.height + 20 && enemy.posX <= tempPlatform.posX + tempPlatform.height - 15) {
                                        enemy.timerTicks = 0;
                                        if (player.posX >= 66) {
                                            enemy.delayTicks = 1;
                                            enemy.facingRight = true;
                                        } else {
                                            enemy.delayTicks = -1;
                                            enemy.facingRight = false;
                                        }
                                    }
                                    if (enemy.posY < tempPlatform.posY - tempPlatform.width + 5 && enemy.timerTicks > 0 && enemy.posX >= tempPlatform.posX - enemy.height + 20 && enemy.posX <= tempPlatform.posX + tempPlatform.height - 15) {
                                        enemy.timerTicks = 0;
                                        if (player.posX >= 66) {
                                            enemy.delayTicks = 1;
                                            enemy.facingRight = true;
                                        } else {
                                            enemy.delayTicks = -1;
                                            enemy.facingRight = false;
                                        }
                                    }
                                }
                                break;

                            default:
                                if (enemy.posY <= tempPlatform.posY + enemy.frameCount && enemy.posY >= (tempPlatform.posY - tempPlatform.width) + 20 - enemy.frameCount && enemy.posX >= (tempPlatform.posX - enemy.height - enemy.frameCount) + 5 && enemy.posX <= (tempPlatform.posX + tempPlatform.height + enemy.frameCount) - 5) {
                                    if (enemy.posX < tempPlatform.posX + tempPlatform.height / 2 && enemy.delayTicks > 0 && enemy.posY <= tempPlatform.posY && enemy.posY >= (tempPlatform.posY - tempPlatform.width) + 20) {
                                        enemy.delayTicks = 0;
                                        if (player.posY <= 120) {
                                            enemy.timerTicks = -1;
                                        } else {
                                            enemy.timerTicks = 1;
                                        }
                                    }
                                    if (enemy.posX > tempPlatform.posX + tempPlatform.height / 2 && enemy.delayTicks < 0 && enemy.posY <= tempPlatform.posY && enemy.posY >= (tempPlatform.posY - tempPlatform.width) + 20) {
                                        enemy.delayTicks = 0;
                                        if (player.posY <= 120) {
                                            enemy.timerTicks = -1;
                                        } else {
                                            enemy.timerTicks = 1;
                                        }
                                    }
                                    if (enemy.posY > tempPlatform.posY && enemy.timerTicks < 0 && enemy.posX >= tempPlatform.posX - enemy.height + 5 && enemy.posX <= tempPlatform.posX + tempPlatform.height - 5) {
                                        enemy.timerTicks = 0;
                                        if (player.posX >= 66) {
                                            enemy.delayTicks = 1;
                                            enemy.facingRight = true;
                                        } else {
                                            enemy.delayTicks = -1;
                                            enemy.facingRight = false;
                                        }
                                    }
                                    if (enemy.posY < tempPlatform.posY - tempPlatform.width + 20 && enemy.timerTicks > 0 && enemy.posX >= tempPlatform.posX - enemy.height + 5 && enemy.posX <= tempPlatform.posX + tempPlatform.height - 5) {
                                        enemy.timerTicks = 0;
                                        if (player.posX >= 66) {
                                            enemy.delayTicks = 1;
                                            enemy.facingRight = true;
                                        } else {
                                            enemy.delayTicks = -1;
                                            enemy.facingRight = false;
                                        }
                                    }
                                }
                                break;
                        }
                    }

                    // Screen edges reverse a sideways move: at x 0 going left it turns right, at
                    // 132 - width going right it turns left.
                    if (enemy.posX <= 0 && enemy.delayTicks < 0) {
                        enemy.delayTicks = 1;
                        enemy.timerTicks = 0;
                        enemy.facingRight = true;
                    } else if (enemy.posX >= 132 - enemy.height && enemy.delayTicks > 0) {
                        enemy.delayTicks = -1;
                        enemy.timerTicks = 0;
                        enemy.facingRight = false;
                    }
                    // The standing pose is 21 px wide, the walking pose 26.
                    if (enemy.delayTicks == 0 && enemy.timerTicks == 0) {
                        enemy.height = 21;
                        enemy.kind = 0;
                    } else {
                        enemy.height = 26;
                        enemy.kind = 1;
                    }
                    enemy.posX += enemy.frameCount * enemy.delayTicks;
                    enemy.posY += enemy.frameCount * enemy.timerTicks;
                    enemy.level++;
                }
            }
            // Ranged strike trigger, only once landed and on the player's row: x is shifted 26
            // left, and if it lies 15..50 px past the player's right edge the enemy strikes facing
            // left; then, with a net shift of 2, it strikes facing right when 15..50 px left of
            // the player. Example: player at 33, width 21, enemy at 100: 74 lies in [69,104].
            enemy.posX -= 2;
            enemy.posX -= 24;
            if (enemy.posX <= player.posX + player.height + 50 && enemy.posX >= player.posX + player.height + 15 && enemy.posY >= player.posY - 5 && enemy.posY <= player.posY + 5 && enemy.landed) {
                enemy.facingRight = false;
                enemy.striking = true;
                enemy.delayTicks = 0;
                enemy.timerTicks = 0;
                enemy.attackTicks = 0;
            }
            enemy.posX += 24;
            if (enemy.posX <= player.posX - enemy.height - 15 && enemy.posX >= player.posX - enemy.height - 50 && enemy.posY >= player.posY - 5 && enemy.posY <= player.posY + 5 && enemy.landed) {
                enemy.facingRight = true;
                enemy.striking = true;
                enemy.delayTicks = 0;
                enemy.timerTicks = 0;
                enemy.attackTicks = 0;
            }
            enemy.posX += 2;
        }
    }

    /**
     * Applies an enemy's damage tick to the player. Close-range variants test the same 41-px reach
     * as updateEnemy in the direction they face; variant 2 tests 5..50 px on both sides. A hit
     * costs 1 health, stuns the player turned toward the enemy, cancels any strike and resets
     * killCount.
     */
    public final void enemyAttack(SpawnParams enemy) {
        if (enemy.variant != 2) {
            // The strike-pose width stays set after this call; drawGame's timeline changes it on
            // later ticks.
            enemy.height = 41;
            enemy.posX -= 6;
            if (enemy.posY >= player.posY - 5 && enemy.posY <= player.posY + 5) {
                if (enemy.facingRight) {
                    if (enemy.posX >= player.posX - enemy.height && enemy.posX <= (player.posX + player.height) - enemy.height) {
                        player.health--;
                        player.facingRight = false;
                        player.stunned = true;
                        player.striking = false;
                        player.animFrame = 0;
                        killCount = 0;
                        // Hits from these variants also drop the shield; the variant 2 branch
                        // below leaves shielded unchanged.
                        shielded = false;
                    }
                } else {
                    enemy.posX -= 12;
                    if (enemy.posX >= player.posX && enemy.posX <= player.posX + player.height) {
                        player.health--;
                        player.facingRight = true;
                        player.stunned = true;
                        player.striking = false;
                        player.animFrame = 0;
                        killCount = 0;
                        shielded = false;
                    }
                    enemy.posX += 12;
                }
            }
            enemy.posX += 6;
        } else {
            enemy.height = 40;
            // Same shifts as the trigger in updateEnemy, net 26 then 2, so a hit needs the player
            // within the window that started the strike.
            enemy.posX -= 2;
            enemy.posX -= 24;
            if (enemy.posX <= player.posX + player.height + 50 && enemy.posX >= player.posX + player.height + 5 && enemy.posY >= player.posY - 5 && enemy.posY <= player.posY + 5) {
                player.health--;
                player.facingRight = true;
                player.stunned = true;
                player.striking = false;
                player.animFrame = 0;
                killCount = 0;
            }
            enemy.posX += 24;
            if (enemy.posX <= player.posX - enemy.height - 5 && enemy.posX >= player.posX - enemy.height - 50 && enemy.posY >= player.posY - 5 && enemy.posY <= player.posY + 5) {
                player.health--;
                player.facingRight = false;
                player.stunned = true;
                player.striking = false;
                player.animFrame = 0;
                killCount = 0;
            }
            enemy.posX += 2;
        }
    }

    /**
     * Cancels a direction component that would carry an actor into a platform: horizontal motion
     * toward the platform's middle from outside, or vertical motion toward its top or bottom edge.
     * It serves the player's moves and the knockback in death and stun animations, and hitFlag
     * reports a blocked right move while walking.
     */
    public final void resolveCollision(SpawnParams enemy) {
        hitFlag = false;
        for (innerIndex = 0; innerIndex < platforms.size(); innerIndex++) {
            tempPlatform = (SpawnParams) platforms.elementAt(innerIndex);
            switch (tempPlatform.kind) {
                case 0: // '\0'
                    if (enemy.posY <= tempPlatform.posY + 5 && enemy.posY >= (tempPlatform.posY - tempPlatform.width + 5) - 5 && enemy.posX >= (tempPlatform.posX - enemy.height - 5) + 20 && enemy.posX <= (tempPlatform.posX + tempPlatform.height + 5) - 15) {
                        // Blocked moving right in the walking phase: rightPressed is cleared as
                        // well, so scrolling needs a new right press.
                        if (enemy.posX <= tempPlatform.posX + tempPlatform.height / 2 && enemy.delayTicks > 0 && enemy.posY <= tempPlatform.posY && enemy.posY >= tempPlatform.posY - tempPlatform.width + 5) {
                            enemy.delayTicks = 0;
                            if (subState == 12) {
                                hitFlag = true;
                                rightPressed = false;
                            }
                        }
                        if (enemy.posX >= tempPlatform.posX + tempPlatform.height / 2 && enemy.delayTicks < 0 && enemy.posY <= tempPlatform.posY && enemy.posY >= tempPlatform.posY - tempPlatform.width + 5) {
                            enemy.delayTicks = 0;
                        }
                        if (enemy.posY >= tempPlatform.posY && enemy.timerTicks < 0 && enemy.posX >= tempPlatform.posX - enemy.height + 20 && enemy.posX <= tempPlatform.posX + tempPlatform.height - 15) {
                            enemy.timerTicks = 0;
                        }
                        if (enemy.posY <= tempPlatform.posY - tempPlatform.width + 5 && enemy.timerTicks > 0 && enemy.posX >= tempPlatform.posX - enemy.height + 20 && enemy.posX <= tempPlatform.posX + tempPlatform.height - 15) {
                            enemy.timerTicks = 0;
                        }
                    }
                    break;

                default:
                    // Other platform kinds use 5-px side margins and a top margin of 20 instead of
                    // 5.
                    if (enemy.posY <= tempPlatform.posY + 5 && enemy.posY >= (tempPlatform.posY - tempPlatform.width) + 20 - 5 && enemy.posX >= (tempPlatform.posX - enemy.height - 5) + 5 && enemy.posX <= (tempPlatform.posX + tempPlatform.height + 5) - 5) {
                        if (enemy.posX <= tempPlatform.posX + tempPlatform.height / 2 && enemy.delayTicks > 0 && enemy.posY <= tempPlatform.posY && enemy.posY >= (tempPlatform.posY - tempPlatform.width) + 20) {
                            enemy.delayTicks = 0;
                            if (subState == 12) {
                                hitFlag = true;
                                rightPressed = false;
                            }
                        }
                        if (enemy.posX >= tempPlatform.posX + tempPlatform.height / 2 && enemy.delayTicks < 0 && enemy.posY <= tempPlatform.posY && enemy.posY >= (tempPlatform.posY - tempPlatform.width) + 20) {
                            enemy.delayTicks = 0;
                        }
                        if (enemy.posY >= tempPlatform.posY && enemy.timerTicks < 0 && enemy.posX >= tempPlatform.posX - enemy.height + 5 && enemy.posX <= tempPlatform.posX + tempPlatform.height - 5) {
                            enemy.timerTicks = 0;
                        }
                        if (enemy.posY <= tempPlatform.posY - tempPlatform.width + 20 && enemy.timerTicks > 0 && enemy.posX >= tempPlatform.posX - enemy.height + 5 && enemy.posX <= tempPlatform.posX + tempPlatform.height - 5) {
                            enemy.timerTicks = 0;
                        }
                    }
                    break;
            }
        }

    }

    /**
     * Moves the active missile 10 px per frame while its distance from targetX stays within range,
     * drawing the flash; after that it draws 8 blast frames, ends the flight and raises the
     * missileFired pulse. With range 15, distances 9, 1 and 11 keep it flying and 21 starts the
     * blast.
     */
    public final void drawMissile(Graphics g) {
        if (Math.abs(activeMissile.posX - activeMissile.targetX) <= activeMissile.range && missileActive) {
            activeMissile.posX += 10 * activeMissile.direction;
            activeMissile.drawFlash(g);
            flashFrame = 0;
        } else {
            activeMissile.drawBlast(g);
            flashFrame++;
            if (flashFrame == 8) {
                missileActive = false;
                // The next action after the blast needs a fresh key press.
                actionPending = false;
                missileFired = true;
            }
        }
    }

    /**
     * Applies an item that lies within the player's pickup box, x from player.x - 11 to player.x +
     * width and y within 5 px; otherwise ages it, so it expires after 480 frames, about 30 s at 62
     * ms per frame.
     */
    public final void collectItem(SpawnParams item) {
        if (item.posX <= player.posX + player.height && item.posX >= player.posX - 11 && item.posY <= player.posY + 5 && item.posY >= player.posY - 5) {
            // 0 adds 2 health up to 12, 1 adds 2 ammo up to 32, 2 one missile up to 8, 3 and 4 add
            // 2 and 3 money, and 5 an extra life.
            switch (item.pattern) {
                case 0: // '\0'
                    player.health += 2;
                    if (player.health > 12) {
                        player.health = 12;
                    }
                    break;

                case 1: // '\001'
                    player.ammo += 2;
                    if (player.ammo > 32) {
                        player.ammo = 32;
                    }
                    break;

                case 2: // '\002'
                    player.missileCount++;
                    // At the cap no Missile is added, keeping the list size equal to missileCount.
                    if (player.missileCount > 8) {
                        player.missileCount = 8;
                        break;
                    }
                    missiles.addElement(new Missile());
                    break;

                case 3: // '\003'
                    player.money += 2;
                    break;

                case 4: // '\004'
                    player.money += 3;
                    break;

                case 5: // '\005'
                    player.lives++;
                    break;
            }
            item.active = false;
        } else {
            item.age++;
            if (item.age >= 480) {
                item.active = false;
            }
        }
    }

    /**
     * Draws the scrolling world layers: ground tiles, kind 0 platforms, the strips at the base
     * line of the player and each enemy, the upper band and the level's background segments chosen
     * by rowTypes.
     */
    public final void drawWorld(Graphics g) {
        for (tileIndex = 0; tileIndex < 25; tileIndex++) {
            // 25 tiles of 43 px; a tile fully off screen is skipped. With scrollX 100, tile 1 at
            // -57 is skipped and tile 2 at -14 is drawn.
            if ((tileIndex * 43 - scrollX) <= -43 || (tileIndex * 43 - scrollX) >= 132) {
                continue;
            }
            g.setClip(0, 110, 132, 44);
            g.drawImage(images[4], -scrollX + 43 * tileIndex, 110, 0);
            // Levels 1 and 3 use the 12-px strip images[5], levels 2 and 4 the 14-px images[6].
            if (level == 1 || level == 3) {
                g.setClip(0, 98, 132, 12);
                g.drawImage(images[5], -scrollX + 43 * tileIndex, 98, 0);
                continue;
            }
            g.setClip(0, 98, 132, 14);
            g.drawImage(images[6], -scrollX + 43 * tileIndex, 98, 0);
        }

        for (innerIndex = 0; innerIndex < platforms.size(); innerIndex++) {
            tempPlatform = (SpawnParams) platforms.elementAt(innerIndex);
            if (tempPlatform.kind == 0) {
                g.setClip(tempPlatform.posX, tempPlatform.posY - tempPlatform.width, tempPlatform.height, tempPlatform.width);
                g.drawImage(images[17], tempPlatform.posX, tempPlatform.posY - tempPlatform.width, 0);
            }
        }

        // A strip at the player's base line (posY - 4); its x offset depends on pose, facing and
        // weapon, and the weapon 2 and dying poses use the wider images[10].
        switch (player.kind) {
            case 0: // '\0'
                if (player.facingRight) {
                    g.setClip(player.posX, player.posY - 4, 22, 8);
                    g.drawImage(images[9], player.posX, player.posY - 4, 0);
                } else {
                    g.setClip(player.posX - 4, player.posY - 4, 22, 8);
                    g.drawImage(images[9], player.posX - 4, player.posY - 4, 0);
                }
                break;

            case 1: // '\001'
                if (player.facingRight) {
                    g.setClip(player.posX, player.posY - 4, 22, 8);
                    g.drawImage(images[9], player.posX, player.posY - 4, 0);
                } else {
                    g.setClip(player.posX - 4, player.posY - 4, 22, 8);
                    g.drawImage(images[9], player.posX - 4, player.posY - 4, 0);
                }
                break;

            case 2: // '\002'
                switch (player.weapon) {
                    case 0: // '\0'
                        if (!shielded) {
                            if (player.facingRight) {
                                g.setClip(player.posX + 2, player.posY - 4, 22, 8);
                                g.drawImage(images[9], player.posX + 2, player.posY - 4, 0);
                            } else {
                                g.setClip(player.posX - 7, player.posY - 4, 22, 8);
                                g.drawImage(images[9], player.posX - 7, player.posY - 4, 0);
                            }
                            break;
                        }
                        if (player.facingRight) {
                            g.setClip(player.posX + 2, player.posY - 4, 22, 8);
                            g.drawImage(images[9], player.posX + 2, player.posY - 4, 0);
                        } else {
                            g.setClip(player.posX - 7, player.posY - 4, 22, 8);
                            g.drawImage(images[9], player.posX - 7, player.posY - 4, 0);
                        }
                        break;

                    case 1: // '\001'
                        if (player.facingRight) {
                            g.setClip(player.posX, player.posY - 4, 22, 8);
                            g.drawImage(images[9], player.posX, player.posY - 4, 0);
                        } else {
                            g.setClip(player.posX - 4, player.posY - 4, 22, 8);
                            g.drawImage(images[9], player.posX - 4, player.posY - 4, 0);
                        }
                        break;

                    case 2: // '\002'
                        if (player.facingRight) {
                            g.setClip(player.posX, player.posY - 4, 33, 8);
                            g.drawImage(images[10], player.posX, player.posY - 4, 0);
                        } else {
                            g.setClip(player.posX - 15, player.posY - 4, 33, 8);
                            g.drawImage(images[10], player.posX - 15, player.posY - 4, 0);
                        }
                        break;
                }
                break;

            case 3: // '\003'
                player.posX -= 5;
                if (player.facingRight) {
                    g.setClip(player.posX, player.posY - 7, 33, 8);
                    g.drawImage(images[10], player.posX, player.posY - 7, 0);
                } else {
                    player.posX -= 7;
                    g.setClip(player.posX, player.posY - 8, 33, 8);
                    g.drawImage(images[10], player.posX, player.posY - 8, 0);
                    player.posX += 7;
                }
                player.posX += 5;
                break;

            case 4: // '\004'
                if (player.facingRight) {
                    g.setClip(player.posX, player.posY - 4, 22, 8);
                    g.drawImage(images[9], player.posX, player.posY - 4, 0);
                } else {
                    player.posX -= 8;
                    g.setClip(player.posX, player.posY - 4, 22, 8);
                    g.drawImage(images[9], player.posX, player.posY - 4, 0);
                    player.posX += 8;
                }
                break;
        }
        // The same base strip for each enemy; enemies still falling in are skipped.
        for (itemIndex = 0; itemIndex < enemies.size(); itemIndex++) {
            tempEnemy = (SpawnParams) enemies.elementAt(itemIndex);
            switch (tempEnemy.kind) {
                case 0: // '\0'
                    if (tempEnemy.falling) {
                        continue;
                    }
                    if (tempEnemy.facingRight) {
                        g.setClip(tempEnemy.posX - 5, tempEnemy.posY - 4, 22, 8);
                        g.drawImage(images[9], tempEnemy.posX - 5, tempEnemy.posY - 4, 0);
                    } else {
                        g.setClip(tempEnemy.posX - 2, tempEnemy.posY - 4, 22, 8);
                        g.drawImage(images[9], tempEnemy.posX - 2, tempEnemy.posY - 4, 0);
                    }
                    break;

                case 1: // '\001'
                    tempEnemy.posX -= 6;
                    if (tempEnemy.facingRight) {
                        tempEnemy.posX += 3;
                        g.setClip(tempEnemy.posX, tempEnemy.posY - 4, 22, 8);
                        g.drawImage(images[9], tempEnemy.posX, tempEnemy.posY - 4, 0);
                        tempEnemy.posX -= 3;
                    } else {
                        g.setClip(tempEnemy.posX, tempEnemy.posY - 4, 22, 8);
                        g.drawImage(images[9], tempEnemy.posX, tempEnemy.posY - 4, 0);
                    }
                    tempEnemy.posX += 6;
                    break;

                case 2: // '\002'
                    if (tempEnemy.variant != 2) {
                        if (tempEnemy.facingRight) {
                            g.setClip(tempEnemy.posX, tempEnemy.posY - 4, 22, 8);
                            g.drawImage(images[9], tempEnemy.posX, tempEnemy.posY - 4, 0);
                        } else {
                            g.setClip(tempEnemy.posX - 2, tempEnemy.posY - 4, 22, 8);
                            g.drawImage(images[9], tempEnemy.posX - 2, tempEnemy.posY - 4, 0);
                        }
                    } else if (tempEnemy.facingRight) {
                        g.setClip(tempEnemy.posX - 5, tempEnemy.posY - 4, 22, 8);
                        g.drawImage(images[9], tempEnemy.posX - 5, tempEnemy.posY - 4, 0);
                    } else {
                        g.setClip(tempEnemy.posX - 2, tempEnemy.posY - 4, 22, 8);
                        g.drawImage(images[9], tempEnemy.posX - 2, tempEnemy.posY - 4, 0);
                    }
                    break;

                case 3: // '\003'
                    tempEnemy.posX -= 5;
                    if (tempEnemy.facingRight) {
                        g.setClip(tempEnemy.posX, tempEnemy.posY - 4, 22, 8);
                        g.drawImage(images[9], tempEnemy.posX, tempEnemy.posY - 4, 0);
                    } else {
                        tempEnemy.posX -= 7;
                        g.setClip(tempEnemy.posX, tempEnemy.posY - 4, 22, 8);
                        g.drawImage(images[9], tempEnemy.posX, tempEnemy.posY - 4, 0);
                        tempEnemy.posX += 7;
                    }
                    tempEnemy.posX += 5;
                    break;

                case 4: // '\004'
                    if (tempEnemy.facingRight) {
                        g.setClip(tempEnemy.posX - 2, tempEnemy.posY - 4, 22, 8);
                        g.drawImage(images[9], tempEnemy.posX - 2, tempEnemy.posY - 4, 0);
                    } else {
                        tempEnemy.posX -= 8;
                        g.setClip(tempEnemy.posX - 2, tempEnemy.posY - 4, 22, 8);
                        g.drawImage(images[9], tempEnemy.posX - 2, tempEnemy.posY - 4, 0);
                        tempEnemy.posX += 8;
                    }
                    break;
            }
        }

        // images[3] and then images[2] fill the 76-px band from y 22.
        g.setClip(0, 22, 132, 76);
        g.drawImage(images[3], 0, 22, 0);
        g.setClip(0, 22, 132, 76);
        g.drawImage(images[2], 0, 22, 0);
        // Eight 132-px background segments, at most two on screen: with scrollX 200, segment 1 is
        // drawn at -68 and segment 2 at 64.
        for (int i = 0; i < 8; i++) {
            if ((i * 132 - scrollX) <= -132 || (i * 132 - scrollX) >= 132) {
                continue;
            }
            g.setClip(-scrollX + 132 * i, 22, 132, 154);
            // Each level maps a segment type to its own loaded group; level 3 defines only types
            // 0..2.
            switch (level) {
                case 1: // '\001'
                    switch (rowTypes[i]) {
                        case 0: // '\0'
                            g.drawImage(images[71], -scrollX + 132 * i, 22, 0);
                            break;

                        case 1: // '\001'
                            g.drawImage(images[72], -scrollX + 132 * i, 22, 0);
                            break;

                        case 2: // '\002'
                            g.drawImage(images[73], -scrollX + 132 * i, 22, 0);
                            break;

                        case 3: // '\003'
                            g.drawImage(images[74], -scrollX + 132 * i, 22, 0);
                            break;

                        case 4: // '\004'
                            g.drawImage(images[75], -scrollX + 132 * i, 22, 0);
                            break;
                    }
                    break;

                case 2: // '\002'
                    switch (rowTypes[i]) {
                        case 0: // '\0'
                            g.drawImage(images[76], -scrollX + 132 * i, 22, 0);
                            break;

                        case 1: // '\001'
                            g.drawImage(images[77], -scrollX + 132 * i, 22, 0);
                            break;

                        case 2: // '\002'
                            g.drawImage(images[78], -scrollX + 132 * i, 22, 0);
                            break;

                        case 3: // '\003'
                            g.drawImage(images[79], -scrollX + 132 * i, 22, 0);
                            break;

                        case 4: // '\004'
                            g.drawImage(images[80], -scrollX + 132 * i, 22, 0);
                            break;
                    }
                    break;

                case 3: // '\003'
                    switch (rowTypes[i]) {
                        case 0: // '\0'
                            g.drawImage(images[81], -scrollX + 132 * i, 22, 0);
                            break;

                        case 1: // '\001'
                            g.drawImage(images[82], -scrollX + 132 * i, 22, 0);
                            break;

                        case 2: // '\002'
                            g.drawImage(images[83], -scrollX + 132 * i, 22, 0);
                            break;
                    }
                    break;

                case 4: // '\004'
                    switch (rowTypes[i]) {
                        case 0: // '\0'
                            g.drawImage(images[84], -scrollX + 132 * i, 22, 0);
                            break;

                        case 1: // '\001'
                            g.drawImage(images[85], -scrollX + 132 * i, 22, 0);
                            break;

                        case 2: // '\002'
                            g.drawImage(images[86], -scrollX + 132 * i, 22, 0);
                            break;

                        case 3: // '\003'
                            g.drawImage(images[87], -scrollX + 132 * i, 22, 0);
                            break;

                        case 4: // '\004'
                            g.drawImage(images[88], -scrollX + 132 * i, 22, 0);
                            break;
                    }
                    break;
            }
        }

    }

    /**
     * Top bar: lives, the current weapon with its ammo or missile count, health and money. Bottom
     * bar: level progress 132*scrollX/900 px wide (66 px at scrollX 450) and kill progress
     * 132*killCount/targetKills (66 px for 6 of 12 kills).
     */
    public final void drawHud(Graphics g) {
        g.setClip(0, 0, 132, 22);
        g.drawImage(images[23], 0, 0, 0);
        g.setFont(fontMedium);
        g.setColor(255, 255, 255);
        g.drawImage(images[24], 11, 0, 0);
        g.drawString((new StringBuffer()).append(" ").append(player.lives).toString(), 27, 6, 0);
        switch (player.weapon) {
            case 0: // '\0'
                // Weapon 0's icon shows whether the shield is on.
                if (!shielded) {
                    g.drawImage(images[25], 45, 0, 0);
                } else {
                    g.drawImage(images[26], 45, 0, 0);
                }
                break;

            case 1: // '\001'
                g.setColor(100, 100, 255);
                g.drawImage(images[27], 40, -1, 0);
                g.drawString((new StringBuffer()).append(" ").append(player.ammo).toString(), 53, 6, 0);
                break;

            case 2: // '\002'
                g.setColor(100, 100, 255);
                g.drawImage(images[28], 45, -3, 0);
                g.drawString((new StringBuffer()).append(" ").append(player.missileCount).toString(), 53, 6, 0);
                break;
        }
        g.setColor(255, 0, 0);
        g.drawImage(images[29], 65, -2, 0);
        g.drawString((new StringBuffer()).append(" ").append(player.health).toString(), 73, 6, 0);
        g.setColor(0, 255, 0);
        g.drawImage(images[30], 90, -3, 0);
        g.drawString((new StringBuffer()).append(" ").append(player.money).toString(), 95, 6, 0);
        g.setClip(0, 154, 132, 22);
        g.drawImage(images[20], 0, 154, 0);
        g.setClip(0, 154, (132 * scrollX) / 900, 22);
        g.drawImage(images[21], 0, 154, 0);
        g.setClip(0, 154, (132 * killCount) / targetKills, 22);
        g.drawImage(images[22], 0, 154, 0);
    }

    /**
     * Draws one actor and, for some poses, moves it: stun and early death frames push it back 2 or
     * 3 px per paint through resolveCollision. Strips are clipped to a window of width height and
     * height width at (posX, posY - width), offset by frame × height. Type 0 uses weapon and
     * shielded, type 1 variants, type 2 pattern, and type 3 platforms other than kind 0.
     */
    public final void drawActor(Graphics g, SpawnParams actor) {
        if (actor.type == 0) {
            switch (actor.kind) {
                case 0: // '\0'
                    g.setClip(actor.posX, actor.posY - actor.width, actor.height, actor.width);
                    if (actor.facingRight) {
                        g.drawImage(images[52], actor.posX, actor.posY - actor.width, 0);
                    } else {
                        g.drawImage(images[33], actor.posX, actor.posY - actor.width, 0);
                    }
                    break;

                // Walk cycle: animSpeed 0..11 shows frame animSpeed/2, so each of six frames is
                // held for two paints.
                case 1: // '\001'
                    actor.posX -= 5;
                    if (actor.facingRight) {
                        actor.posX += 3;
                        g.setClip(actor.posX, actor.posY - actor.width, actor.height, actor.width);
                        g.drawImage(images[53], actor.posX - (actor.animSpeed / 2) * actor.height, actor.posY - actor.width, 0);
                        actor.posX -= 3;
                    } else {
                        g.setClip(actor.posX, actor.posY - actor.width, actor.height, actor.width);
                        g.drawImage(images[34], actor.posX - (actor.animSpeed / 2) * actor.height, actor.posY - actor.width, 0);
                    }
                    actor.posX += 5;
                    actor.animSpeed++;
                    if (actor.animSpeed == 12) {
                        actor.animSpeed = 0;
                    }
                    break;

                case 2: // '\002'
                    switch (actor.weapon) {
                        case 0: // '\0'
                            if (!shielded) {
                                actor.posX -= 3;
                                if (actor.facingRight) {
                                    g.setClip(actor.posX, actor.posY - actor.width, actor.height, actor.width);
                                    g.drawImage(images[55], actor.posX - (actor.attackTicks / 2) * actor.height, actor.posY - actor.width, 0);
                                } else {
                                    actor.posX -= 19;
                                    g.setClip(actor.posX, actor.posY - actor.width, actor.height, actor.width);
                                    // Left-facing strips play in reverse: 188 is 4 × 47, so tick 0
                                    // shows the frame 141 px in, and ticks 6 and 7 show the first
                                    // frame.
                                    g.drawImage(images[36], (actor.posX - 188) + (actor.attackTicks / 2 + 1) * actor.height, actor.posY - actor.width, 0);
                                    actor.posX += 19;
                                }
                                actor.posX += 3;
                            } else {
                                actor.posX -= 10;
                                if (actor.facingRight) {
                                    g.setClip(actor.posX, actor.posY - actor.width, actor.height, actor.width);
                                    g.drawImage(images[56], actor.posX - (actor.attackTicks / 2) * actor.height, actor.posY - actor.width, 0);
                                } else {
                                    actor.posX -= 23;
                                    g.setClip(actor.posX, actor.posY - actor.width, actor.height, actor.width);
                                    // 252 is 4 × 63, the shielded strike width.
                                    g.drawImage(images[37], (actor.posX - 252) + (actor.attackTicks / 2 + 1) * actor.height, actor.posY - actor.width, 0);
                                    actor.posX += 23;
                                }
                                actor.posX += 10;
                            }
                            break;

                        case 1: // '\001'
                            if (actor.facingRight) {
                                g.setClip(actor.posX, actor.posY - actor.width, actor.height, actor.width);
                                g.drawImage(images[57], actor.posX - (actor.attackTicks / 2) * actor.height, actor.posY - actor.width, 0);
                            } else {
                                actor.posX -= 26;
                                g.setClip(actor.posX, actor.posY - actor.width, actor.height, actor.width);
                                // 235 is 5 × 47, for weapon 1's longer strike.
                                g.drawImage(images[38], (actor.posX - 235) + (actor.attackTicks / 2 + 1) * actor.height, actor.posY - actor.width, 0);
                                actor.posX += 26;
                            }
                            break;

                        case 2: // '\002'
                            actor.posX--;
                            if (actor.facingRight) {
                                g.setClip(actor.posX, actor.posY - actor.width, actor.height, actor.width);
                                g.drawImage(images[58], actor.posX - (actor.attackTicks / 2) * actor.height, actor.posY - actor.width, 0);
                            } else {
                                actor.posX -= 42;
                                g.setClip(actor.posX, actor.posY - actor.width, actor.height, actor.width);
                                g.drawImage(images[39], (actor.posX - 252) + (actor.attackTicks / 2 + 1) * actor.height, actor.posY - actor.width, 0);
                                actor.posX += 42;
                            }
                            actor.posX++;
                            break;
                    }
                    break;

                case 3: // '\003'
                    // After 7 death ticks the last frame is held; earlier frames also slide the
                    // actor 2 px per paint away from the side it faces.
                    if (actor.dyingTicks > 7) {
                        actor.posX -= 5;
                        if (actor.facingRight) {
                            g.setClip(actor.posX, actor.posY - actor.height, actor.height, actor.width);
                            g.drawImage(images[59], actor.posX - 3 * actor.height, actor.posY - actor.width, 0);
                        } else {
                            actor.posX -= 7;
                            g.setClip(actor.posX, actor.posY - actor.height, actor.height, actor.width);
                            g.drawImage(images[40], (actor.posX - 160) + 4 * actor.height, actor.posY - actor.width, 0);
                            actor.posX += 7;
                        }
                        actor.posX += 5;
                    } else {
                        actor.posX -= 4;
                        if (actor.facingRight) {
                            actor.delayTicks = -2;
                            g.setClip(actor.posX, actor.posY - actor.height, actor.height, actor.width);
                            g.drawImage(images[59], actor.posX - (actor.dyingTicks / 2) * actor.height, actor.posY - actor.width, 0);
                        } else {
                            actor.delayTicks = 2;
                            actor.posX -= 6;
                            g.setClip(actor.posX, actor.posY - actor.height, actor.height, actor.width);
                            g.drawImage(images[40], (actor.posX - 160) + (actor.dyingTicks / 2 + 1) * actor.height, actor.posY - actor.width, 0);
                            actor.posX += 6;
                        }
                        actor.posX += 4;
                        resolveCollision(actor);
                        actor.posX += actor.delayTicks;
                    }
                    break;

                case 4: // '\004'
                    if (actor.facingRight) {
                        g.setClip(actor.posX, actor.posY - actor.width, actor.height, actor.width);
                        // Stun frame chosen from animFrame; 84 is 3 × 28.
                        g.drawImage(images[54], (actor.posX - 84) + ((actor.animFrame + 1) / 2) * actor.height, actor.posY - actor.width, 0);
                        actor.delayTicks = -2;
                    } else {
                        actor.posX -= 7;
                        g.setClip(actor.posX, actor.posY - actor.width, actor.height, actor.width);
                        g.drawImage(images[35], actor.posX - ((actor.animFrame - 1) / 2) * actor.height, actor.posY - actor.width, 0);
                        actor.posX += 7;
                        actor.delayTicks = 2;
                    }
                    resolveCollision(actor);
                    actor.posX += actor.delayTicks;
                    break;
            }
            return;
        }
        if (actor.type == 1) {
            switch (actor.kind) {
                case 0: // '\0'
                    // Variant 2 is clipped with its previous width and then set to 21 for later
                    // frames.
                    if (actor.variant == 2) {
                        g.setClip(actor.posX, actor.posY - actor.width, actor.height, actor.width);
                        actor.height = 21;
                        if (actor.facingRight) {
                            g.drawImage(images[61], actor.posX, actor.posY - actor.width, 0);
                        } else {
                            g.drawImage(images[42], actor.posX, actor.posY - actor.width, 0);
                        }
                    } else {
                        g.setClip(actor.posX, actor.posY - actor.width, actor.height, actor.width);
                        if (actor.facingRight) {
                            g.drawImage(images[60], actor.posX, actor.posY - actor.width, 0);
                        } else {
                            g.drawImage(images[41], actor.posX, actor.posY - actor.width, 0);
                        }
                    }
                    break;

                case 1: // '\001'
                    actor.posX -= 6;
                    if (actor.facingRight) {
                        actor.posX += 3;
                        g.setClip(actor.posX, actor.posY - actor.width, actor.height, actor.width);
                        if (actor.variant != 2) {
                            g.drawImage(images[65], actor.posX - (actor.animSpeed / 2) * actor.height, actor.posY - actor.width, 0);
                        } else {
                            g.drawImage(images[66], actor.posX - (actor.animSpeed / 2) * actor.height, actor.posY - actor.width, 0);
                        }
                        actor.posX -= 3;
                    } else {
                        g.setClip(actor.posX, actor.posY - actor.width, actor.height, actor.width);
                        if (actor.variant != 2) {
                            g.drawImage(images[46], actor.posX - (actor.animSpeed / 2) * actor.height, actor.posY - actor.width, 0);
                        } else {
                            g.drawImage(images[47], actor.posX - (actor.animSpeed / 2) * actor.height, actor.posY - actor.width, 0);
                        }
                    }
                    actor.posX += 6;
                    actor.animSpeed++;
                    if (actor.animSpeed == 12) {
                        actor.animSpeed = 0;
                    }
                    break;

                case 2: // '\002'
                    if (actor.variant == 0) {
                        actor.posX -= 6;
                        if (actor.facingRight) {
                            g.setClip(actor.posX, actor.posY - actor.width, actor.height, actor.width);
                            // Enemy strike frames count from tick 16 (24 for variant 2); 164 is 4
                            // × 41 and 160 is 4 × 40.
                            g.drawImage(images[62], (actor.posX - 164) + ((actor.attackTicks - 16) / 2 + 1) * actor.height, actor.posY - actor.width, 0);
                        } else {
                            actor.posX -= 12;
                            g.setClip(actor.posX, actor.posY - actor.width, actor.height, actor.width);
                            g.drawImage(images[43], actor.posX - ((actor.attackTicks - 16) / 2) * actor.height, actor.posY - actor.width, 0);
                            actor.posX += 12;
                        }
                        actor.posX += 6;
                    } else if (actor.variant == 1) {
                        actor.posX -= 6;
                        if (actor.facingRight) {
                            g.setClip(actor.posX, actor.posY - actor.width, actor.height, actor.width);
                            g.drawImage(images[63], (actor.posX - 164) + ((actor.attackTicks - 16) / 2 + 1) * actor.height, actor.posY - actor.width, 0);
                        } else {
                            actor.posX -= 12;
                            g.setClip(actor.posX, actor.posY - actor.width, actor.height, actor.width);
                            g.drawImage(images[44], actor.posX - ((actor.attackTicks - 16) / 2) * actor.height, actor.posY - actor.width, 0);
                            actor.posX += 12;
                        }
                        actor.posX += 6;
                    } else if (actor.variant == 2) {
                        actor.posX -= 2;
                        if (actor.facingRight) {
                            g.setClip(actor.posX, actor.posY - actor.width, actor.height, actor.width);
                            g.drawImage(images[64], (actor.posX - 160) + ((actor.attackTicks - 24) / 2 + 1) * actor.height, actor.posY - actor.width, 0);
                        } else {
                            actor.posX -= 20;
                            g.setClip(actor.posX, actor.posY - actor.width, actor.height, actor.width);
                            g.drawImage(images[45], actor.posX - ((actor.attackTicks - 24) / 2) * actor.height, actor.posY - actor.width, 0);
                            actor.posX += 20;
                        }
                        actor.posX += 2;
                    }
                    break;

                case 3: // '\003'
                    // Death: frames follow dyingTicks while sliding 2 px per paint, then the final
                    // frame is held; 140 is 4 × 35.
                    if (actor.dyingTicks <= 7) {
                        actor.posX -= 5;
                        if (actor.facingRight) {
                            actor.delayTicks = -2;
                            if (actor.variant != 2) {
                                g.setClip(actor.posX, actor.posY - actor.height, actor.height, actor.width);
                                g.drawImage(images[69], (actor.posX - 140) + ((actor.dyingTicks - 1) / 2 + 1) * actor.height, actor.posY - actor.width, 0);
                            } else {
                                g.setClip(actor.posX, actor.posY - actor.height, actor.height, actor.width);
                                g.drawImage(images[70], (actor.posX - 140) + ((actor.dyingTicks - 1) / 2 + 1) * actor.height, actor.posY - actor.width, 0);
                            }
                        } else {
                            actor.delayTicks = 2;
                            actor.posX -= 7;
                            if (actor.variant != 2) {
                                g.setClip(actor.posX, actor.posY - actor.height, actor.height, actor.width);
                                g.drawImage(images[50], actor.posX - ((actor.dyingTicks - 1) / 2) * actor.height, actor.posY - actor.width, 0);
                            } else {
                                g.setClip(actor.posX, actor.posY - actor.height, actor.height, actor.width);
                                g.drawImage(images[51], actor.posX - ((actor.dyingTicks - 1) / 2) * actor.height, actor.posY - actor.width, 0);
                            }
                            actor.posX += 7;
                        }
                        actor.posX += 5;
                        resolveCollision(actor);
                        actor.posX += actor.delayTicks;
                    } else {
                        actor.posX -= 5;
                        if (actor.facingRight) {
                            if (actor.variant != 2) {
                                g.setClip(actor.posX, actor.posY - actor.height, actor.height, actor.width);
                                g.drawImage(images[69], (actor.posX - 140) + 4 * actor.height, actor.posY - actor.width, 0);
                            } else {
                                g.setClip(actor.posX, actor.posY - actor.height, actor.height, actor.width);
                                g.drawImage(images[70], (actor.posX - 140) + 4 * actor.height, actor.posY - actor.width, 0);
                            }
                        } else {
                            actor.posX -= 7;
                            if (actor.variant != 2) {
                                g.setClip(actor.posX, actor.posY - actor.height, actor.height, actor.width);
                                g.drawImage(images[50], actor.posX - 3 * actor.height, actor.posY - actor.width, 0);
                            } else {
                                g.setClip(actor.posX, actor.posY - actor.height, actor.height, actor.width);
                                g.drawImage(images[51], actor.posX - 3 * actor.height, actor.posY - actor.width, 0);
                            }
                            actor.posX += 7;
                        }
                        actor.posX += 5;
                    }
                    break;

                case 4: // '\004'
                    // Stunned enemies are pushed 3 px per paint away from the side they face.
                    if (actor.facingRight) {
                        actor.delayTicks = -3;
                        g.setClip(actor.posX, actor.posY - actor.width, actor.height, actor.width);
                        if (actor.variant != 2) {
                            g.drawImage(images[67], actor.posX - ((actor.animFrame - 1) / 2) * actor.height, actor.posY - actor.width, 0);
                        } else {
                            g.drawImage(images[68], actor.posX - ((actor.animFrame - 1) / 2) * actor.height, actor.posY - actor.width, 0);
                        }
                    } else {
                        actor.delayTicks = 3;
                        actor.posX -= 6;
                        g.setClip(actor.posX, actor.posY - actor.width, actor.height, actor.width);
                        if (actor.variant != 2) {
                            g.drawImage(images[48], actor.posX - ((actor.animFrame - 1) / 2) * actor.height, actor.posY - actor.width, 0);
                        } else {
                            g.drawImage(images[49], actor.posX - ((actor.animFrame - 1) / 2) * actor.height, actor.posY - actor.width, 0);
                        }
                        actor.posX += 6;
                    }
                    resolveCollision(actor);
                    actor.posX += actor.delayTicks;
                    break;
            }
            return;
        }
        // Items pick their image by pattern, the same value that selects the effect in
        // collectItem.
        if (actor.type == 2) {
            g.setClip(actor.posX, actor.posY - actor.width, actor.height, actor.width);
            switch (actor.pattern) {
                case 0: // '\0'
                    g.drawImage(images[11], actor.posX, actor.posY - actor.width, 0);
                    break;

                case 1: // '\001'
                    g.drawImage(images[12], actor.posX, actor.posY - actor.width, 0);
                    break;

                case 2: // '\002'
                    g.drawImage(images[13], actor.posX, actor.posY - actor.width, 0);
                    break;

                case 3: // '\003'
                    g.drawImage(images[14], actor.posX, actor.posY - actor.width, 0);
                    break;

                case 4: // '\004'
                    g.drawImage(images[15], actor.posX, actor.posY - actor.width, 0);
                    break;

                case 5: // '\005'
                    g.drawImage(images[16], actor.posX, actor.posY - actor.width, 0);
                    break;
            }
        } else if (actor.type == 3 && actor.kind != 0) {
            g.setClip(actor.posX, actor.posY - actor.width, actor.height, actor.width);
            if (actor.kind == 1) {
                g.drawImage(images[18], actor.posX, actor.posY - actor.width, 0);
            } else {
                g.drawImage(images[19], actor.posX, actor.posY - actor.width, 0);
            }
        }
    }

    /**
     * Maps key codes to flags for the screens to consume: direction and fire keys go through
     * getGameAction, weapon and pause keys are matched as number keys, and soft keys by raw code.
     */
    public final void keyPressed(int i) {
        if (getGameAction(i) == LEFT) {
            leftPressed = true;
            actionPending = true;
            otherKeyHeld = true;
        }
        // Right is the only direction that does not set otherKeyHeld, which is what lets it
        // scroll.
        if (getGameAction(i) == RIGHT) {
            rightPressed = true;
            actionPending = true;
        }
        if (getGameAction(i) == UP) {
            upPressed = true;
            actionPending = true;
            otherKeyHeld = true;
        }
        if (getGameAction(i) == DOWN) {
            downPressed = true;
            actionPending = true;
            otherKeyHeld = true;
        }
        if (getGameAction(i) == FIRE) {
            selectPressed = true;
            actionPending = true;
            otherKeyHeld = true;
        }
        if (i == KEY_NUM1) {
            prevWeaponPressed = true;
            actionPending = true;
        }
        if (i == KEY_NUM3) {
            nextWeaponPressed = true;
            actionPending = true;
        }
        if (i == KEY_NUM0) {
            pausePressed = true;
        }
        // Raw codes 1 or -1 and 4 or -4 are treated as the soft keys.
        if (Math.abs(i) == 1) {
            softKeyLeft = true;
        }
        if (Math.abs(i) == 4) {
            softKeyRight = true;
        }
    }

    /**
     * Clears the flag of the released key. Releasing any direction or fire also clears
     * actionPending, and releasing left, up, down or fire clears otherKeyHeld, even while another
     * key is still held.
     */
    public final void keyReleased(int i) {
        if (getGameAction(i) == LEFT) {
            leftPressed = false;
            actionPending = false;
            otherKeyHeld = false;
        }
        if (getGameAction(i) == RIGHT) {
            rightPressed = false;
            actionPending = false;
        }
        if (getGameAction(i) == UP) {
            upPressed = false;
            actionPending = false;
            otherKeyHeld = false;
        }
        if (getGameAction(i) == DOWN) {
            downPressed = false;
            actionPending = false;
            otherKeyHeld = false;
        }
        if (getGameAction(i) == FIRE) {
            selectPressed = false;
            actionPending = false;
            otherKeyHeld = false;
        }
        if (i == KEY_NUM1) {
            prevWeaponPressed = false;
        }
        if (i == KEY_NUM3) {
            nextWeaponPressed = false;
        }
        if (i == KEY_NUM0) {
            pausePressed = false;
        }
        if (Math.abs(i) == 1) {
            softKeyLeft = false;
        }
        if (Math.abs(i) == 4) {
            softKeyRight = false;
        }
    }

    /**
     * Returns 0..max-1 from the shared generator by making the remainder of a possibly negative
     * int non-negative: -7 % 5 = -2 gives 2. max must be positive; 0 throws ArithmeticException.
     */
    public static final int randomInt(int max) {
        return Math.abs(random.nextInt() % max);
    }

    /**
     * Draws the intro image centred on black (anchor 3 is HCENTER|VCENTER) and covers it with a
     * 120×47 black overlay of alpha fadeAlpha. Over setState's 80-frame count the overlay clears
     * during ticks 0..15, stays clear until 64, then darkens again.
     */
    public final void drawIntro(Graphics g) {
        g.setClip(0, 0, 132, 176);
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, 132, 176);
        g.drawImage(images[32], 66, 88, 3);
        // Every pixel is black with the same alpha: 255 hides the image, 0 shows it fully.
        for (int i = 0; i < 5640; i++) {
            pixelBuffer[i] = fadeAlpha << 24;
        }

        // The overlay is placed at the image's top-left, using its centred position one pixel
        // lower.
        g.drawRGB(pixelBuffer, 0, 0, (132 - images[32].getWidth()) / 2, (176 - images[32].getHeight()) / 2 + 1, 120, 47, true);
        // Computed after drawing, so the next frame uses it: tick 8 gives (16-8)*255/16 = 127, and
        // tick 72 gives 127 again while fading out.
        if (fadeTicks < 16) {
            fadeAlpha = (16 - fadeTicks) * 255 / 16;
        } else if (fadeTicks > 64) {
            fadeAlpha = (fadeTicks - 64) * 255 / 16;
        } else {
            fadeAlpha = 0;
        }
    }

    /**
     * Counts intro frames and switches to the given state after 80 of them (80 × 62 ms, about 5
     * s), or at once when flag is true.
     */
    public final void setState(boolean flag, int state) {
        fadeTicks++;
        if (fadeTicks >= 80 || flag) {
            this.state = state;
            System.gc();
        }
    }

    /**
     * Flight data for one missile; each gets a random range of 15..44 px that decides how far past
     * its start it flies before exploding, and it draws with the outer canvas's images and
     * flashFrame.
     */
    public final class Missile {
        public int posX;
        public int posY;
        public int targetX;
        public int range;
        public int direction;
        private final GameView owner;

        Missile() {
            owner = GameView.this;
            range = 15 + GameView.randomInt(30);
        }

        /**
         * Draws the 6×4 flash 20 px right of posX and 24 px above posY; facing left, the image is
         * shifted 6 px left inside the same clip, showing its next 6 px.
         */
        public final void drawFlash(Graphics g) {
            g.setClip(posX + 20, (posY - 4) - 20, 6, 4);
            if (direction > 0) {
                g.drawImage(owner.images[7], posX + 20, (posY - 4) - 20, 0);
                return;
            }
            g.drawImage(owner.images[7], (posX + 20) - 6, (posY - 4) - 20, 0);
        }

        /**
         * Draws the 40×40 blast above posY; flashFrame/2 selects a 40-px step, so the 8 blast
         * frames show four images for two paints each.
         */
        public final void drawBlast(Graphics g) {
            g.setClip(posX, posY - 40, 40, 40);
            g.drawImage(owner.images[8], posX - ((owner.flashFrame / 2) * 20) * 2, posY - 40, 0);
        }
    }

}
