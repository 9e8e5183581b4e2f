package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;
import java.util.function.IntSupplier;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import Container.GameMIDlet;

/* The game as the phone runs it: Container.GameMIDlet started by MicroEmulator in this JVM, keys pressed with the phone's codes */
public final class RunningGame {

    /**
     * Negative codes are the device's soft and navigation keys. 48, 49 and 51 are the characters
     * '0', '1' and '3'.
     */
    public static final int SOFT_LEFT = -1;
    public static final int SOFT_RIGHT = -4;
    public static final int UP = -59;
    public static final int DOWN = -60;
    public static final int LEFT = -61;
    public static final int RIGHT = -62;
    public static final int SELECT = -26;
    public static final int KEY_0 = 48;
    public static final int KEY_1 = 49;
    public static final int KEY_3 = 51;

    public final GameMIDlet midlet;
    public final GameView game;

    private RunningGame() {
        // With the system class loader, the GameMIDlet and GameView seen here are the ones
        // running, so their fields can be read and set directly.
        Headless.main(new String[] {"--usesystemclassloader", "--quiet", "--device", "siemens/device.xml", "Container.GameMIDlet"});
        midlet = (GameMIDlet) MIDletBridge.getCurrentMIDlet();
        game = midlet.game;
    }

    /* The MIDlet started, showing its intro */
    public static RunningGame start() {
        RunningGame phone = new RunningGame();
        phone.waitUntil("the intro", () -> phone.game.state == 0);
        return phone;
    }

    /* The intro skipped with a key, the pack loaded, the main menu shown */
    public static RunningGame atMenu() {
        RunningGame phone = start();
        phone.press(SELECT);
        phone.waitUntil("the main menu", () -> phone.game.state == 1);
        return phone;
    }

    /* Новая игра chosen: level 1 running */
    public static RunningGame inLevel() {
        RunningGame phone = atMenu();
        phone.press(SELECT);
        phone.waitUntil("level 1", () -> phone.game.state == 2 && phone.game.subState == 12);
        return phone;
    }

    public void stop() {
        game.gameThread = null;
    }

    /* Waits while the game's thread begins the given number of frames */
    public void frames(int count) {
        for (int i = 0; i < count; i++) {
            // nextFrameTime changes once per frame. Waiting for a change rather than a fixed time
            // keeps pace with a slow machine.
            long frame = game.nextFrameTime;
            waitUntil("the next frame", () -> game.nextFrameTime != frame);
        }
    }

    public void waitUntil(String what, BooleanSupplier condition) {
        // Polls every 5 ms for up to 20 s. The failure message carries state and subState to show
        // where the game stopped.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("waited in vain for " + what + " (state " + game.state + ", subState " + game.subState + ")",
                    System.currentTimeMillis() < end);
            try {
                Thread.sleep(5);
            } catch (InterruptedException ex) {
                throw new RuntimeException(ex);
            }
        }
    }

    /* A short press, held across two frames */
    public void press(int key) {
        // Two frames held, so the game's per-frame key read sees the key. Two more after release,
        // so a following press counts as new.
        game.keyPressed(key);
        frames(2);
        game.keyReleased(key);
        frames(2);
    }

    public void hold(int key, String until, BooleanSupplier condition) {
        game.keyPressed(key);
        waitUntil(until, condition);
        game.keyReleased(key);
        frames(2);
    }

    /* Presses a key once for each value expected, reading the value after each press */
    public void stepThrough(int key, IntSupplier value, int... expected) {
        for (int i = 0; i < expected.length; i++) {
            press(key);
            assertEquals("press " + (i + 1), expected[i], value.getAsInt());
        }
    }

    /* Moves the menu cursor down to an item and selects it */
    public void choose(int item) {
        while (game.menuCursor < item) {
            press(DOWN);
        }
        press(SELECT);
    }

    /* Puts things in place while the level is paused, so that no frame runs in between */
    public void arrange(Runnable placing) {
        // Only from walking (12) or a wave (14). KEY_0 toggles the pause (16), and the same
        // subState is awaited on return.
        waitUntil("a running level", () -> game.subState == 12 || game.subState == 14);
        int running = game.subState;
        press(KEY_0);
        waitUntil("the pause", () -> game.subState == 16);
        placing.run();
        press(KEY_0);
        waitUntil("the level to go on", () -> game.subState == running);
    }

    /* Walks the last step before a wave, on the bottom lane where no obstacle stands, until the wave comes */
    public void wave() {
        arrange(() -> {
            // At 63 the level scrolls under the player.
            game.player.posX = 63;
            game.player.posY = 154;
            // One step short of thirty, so the next scroll step brings the wave.
            game.stepCount = 29;
        });
        hold(RIGHT, "a wave", () -> game.subState == 14);
    }

    /* Health at 0 during a wave, until the level shows what follows */
    public void die() {
        arrange(() -> game.player.health = 0);
        // 17 is reached once the fall has played out.
        waitUntil("the end of the fall", () -> game.subState == 17);
    }
}
