/*
 * Checks the intro, the main menu and the screens reached from it, on the game running in the
 * emulator. Each test starts from a RunningGame state and reads GameView fields after key presses.
 * After each test, stop sets the game's thread field to null.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletBridge;

public class MenuTest {

    private RunningGame phone;

    @After
    public void stop() {
        phone.stop();
    }

    @Test
    public void introFadesInAndOutThenLoadsThePackThenShowsTheMenu() {
        phone = RunningGame.start();
        GameView game = phone.game;
        // Picture 32 is loaded for the intro before the rest of the pack.
        assertNotNull(game.images[32]);
        phone.waitUntil("the picture faded in", () -> game.fadeAlpha == 0);
        phone.waitUntil("the picture fading out", () -> game.fadeAlpha > 0);
        assertEquals(0, game.state);
        phone.waitUntil("the main menu", () -> game.state == 1);
        assertEquals(89, game.totalImages);
        assertEquals(89, game.loadedCount);
        // After loading, pictures 0 to 70 are all present except 32, the intro picture, which is
        // null again.
        for (int i = 0; i < 71; i++) {
            assertEquals("picture " + i, i != 32, game.images[i] != null);
        }
    }

    @Test
    public void menuCyclesAndSkipsContinueWhileNoGameIsPaused() {
        phone = RunningGame.atMenu();
        GameView game = phone.game;
        assertEquals(0, game.menuCursor);
        // With no game paused, DOWN goes from 0 to 2, skipping item 1, and stops at 5. UP comes
        // back the same way and stops at 0.
        phone.stepThrough(RunningGame.DOWN, () -> game.menuCursor, 2, 3, 4, 5, 5);
        phone.stepThrough(RunningGame.UP, () -> game.menuCursor, 4, 3, 2, 0, 0);
        phone.press(RunningGame.SELECT);
        assertEquals(2, game.state);
    }

    @Test
    public void pauseStopsTheLevelAndResumesWhereItStopped() {
        phone = RunningGame.inLevel();
        GameView game = phone.game;
        phone.press(RunningGame.KEY_0);
        assertEquals(16, game.subState);
        int x = game.player.posX;
        // The key is pressed and released directly, with frames in between, because hold would
        // wait for a move that the pause prevents.
        game.keyPressed(RunningGame.RIGHT);
        phone.frames(5);
        game.keyReleased(RunningGame.RIGHT);
        assertEquals(16, game.subState);
        assertEquals(x, game.player.posX);
        phone.press(RunningGame.KEY_0);
        assertEquals(12, game.subState);
        phone.hold(RunningGame.RIGHT, "a step", () -> game.player.posX > x);
    }

    @Test
    public void softKeyReturnsToTheMenuWhereContinueResumesTheSameGame() {
        phone = RunningGame.atMenu();
        GameView game = phone.game;
        // a soft key pressed and released on the menu is forgotten
        phone.press(RunningGame.SOFT_LEFT);
        phone.press(RunningGame.SELECT);
        phone.waitUntil("level 1", () -> game.subState == 12);
        phone.frames(5);
        assertEquals(2, game.state);

        phone.hold(RunningGame.RIGHT, "a few steps", () -> game.player.posX > 45);
        SpawnParams player = game.player;
        int x = player.posX;
        phone.press(RunningGame.SOFT_RIGHT);
        assertEquals(1, game.state);
        assertEquals(1, game.menuCursor);
        assertEquals(Strings.menuItems[1], Strings.menuItems[game.menuCursor]);
        // UP and then DOWN coming back to 1 shows that item 1 can now be reached.
        phone.press(RunningGame.UP);
        phone.press(RunningGame.DOWN);
        assertEquals(1, game.menuCursor);
        phone.press(RunningGame.SELECT);
        assertEquals(2, game.state);
        assertEquals(12, game.subState);
        // The same player object at the same x shows that the game resumed rather than restarted.
        assertSame(player, game.player);
        assertEquals(x, game.player.posX);
    }

    @Test
    public void rulesTurnThreePagesAndSelectReturns() {
        phone = RunningGame.atMenu();
        GameView game = phone.game;
        phone.choose(2);
        assertEquals(5, game.state);
        // There are three pages, 0 to 2. DOWN stops at 2 and UP stops at 0, and neither leaves
        // state 5.
        phone.stepThrough(RunningGame.DOWN, () -> game.rulesPage, 1, 2, 2);
        phone.stepThrough(RunningGame.UP, () -> game.rulesPage, 1, 0, 0);
        assertEquals(5, game.state);
        phone.press(RunningGame.SELECT);
        assertEquals(1, game.state);
    }

    @Test
    public void aboutShowsTheCreditsUntilAnyKey() {
        phone = RunningGame.atMenu();
        GameView game = phone.game;
        phone.choose(4);
        phone.frames(3);
        assertEquals(4, game.state);
        phone.press(RunningGame.LEFT);
        assertEquals(1, game.state);
    }

    @Test
    public void exitEndsTheMidlet() {
        phone = RunningGame.atMenu();
        assertSame(phone.midlet, MIDletBridge.getCurrentMIDlet());
        // The cursor is moved by hand and SELECT is only pressed, not released, because press
        // would go on to wait for two frames of a MIDlet that is ending.
        while (phone.game.menuCursor < 5) {
            phone.press(RunningGame.DOWN);
        }
        phone.game.keyPressed(RunningGame.SELECT);
        phone.waitUntil("the MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() != phone.midlet);
    }
}
