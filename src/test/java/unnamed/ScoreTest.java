/*
 * Tests the high-score table through ScoreStore and the running game: the scores screen, name
 * entry after a game over, and where addScore places a score. table builds rows named by a fixed
 * prefix plus the row index, with the given points.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Test;

public class ScoreTest {

    private RunningGame phone;

    @After
    public void stop() {
        phone.stop();
    }

    private static ScoreEntry[] table(int... points) {
        ScoreEntry[] table = new ScoreEntry[points.length];
        for (int i = 0; i < points.length; i++) {
            table[i] = new ScoreEntry("ИГРОК" + i, points[i]);
        }
        return table;
    }

    @Test
    public void highScoresShowTheStoredTableUntilAnyKey() {
        phone = RunningGame.atMenu();
        GameView game = phone.game;
        // The table is saved before item 3 is chosen, so the screen shows this table.
        new ScoreStore(phone.midlet, null).saveScores(table(50, 40, 30, 20, 10));
        phone.choose(3);
        assertEquals(3, game.state);
        assertEquals(5, game.scores.length);
        for (int i = 0; i < 5; i++) {
            assertEquals("ИГРОК" + i, game.scores[i].name);
            assertEquals(50 - 10 * i, game.scores[i].points);
        }
        phone.press(RunningGame.RIGHT);
        assertEquals(1, game.state);
    }

    @Test
    public void nameEnteredAfterAGameStandsInTheTable() {
        phone = RunningGame.inLevel();
        GameView game = phone.game;
        phone.press(RunningGame.SOFT_LEFT);     // the menu on Продолжить, and back into the game
        phone.press(RunningGame.SELECT);
        assertEquals(2, game.state);
        phone.wave();
        phone.arrange(() -> {
            game.player.money = 7;
            // Money 7 becomes the score, and with one life left the death below ends the game.
            game.player.lives = 1;
        });
        phone.die();
        phone.press(RunningGame.SELECT);
        // With money above zero, SELECT after the last death leads to name entry with menuResult 1
        // rather than straight to the menu.
        phone.waitUntil("the name entry", () -> game.state == 3 && game.menuResult == 1);

        phone.press(RunningGame.UP);            // А -> Б
        phone.press(RunningGame.RIGHT);         // second place
        phone.press(RunningGame.DOWN);          // А -> the space at the alphabet's end
        phone.press(RunningGame.LEFT);          // back to the first place
        phone.press(RunningGame.UP);            // Б -> В
        assertEquals("В ААА", game.nameText);
        phone.press(RunningGame.SELECT);
        assertEquals(1, game.state);
        assertEquals(0, game.menuCursor);       // on Новая игра, as the game is over

        // The entered name was saved to the record store, not only shown on screen.
        ScoreEntry[] stored = new ScoreStore(phone.midlet, null).loadScores();
        assertEquals("В ААА", stored[0].name);
        assertEquals(7, stored[0].points);
        phone.choose(3);
        assertEquals("В ААА", game.scores[0].name);
    }

    @Test
    public void aScoreTakesItsPlaceInTheFiveBest() {
        phone = RunningGame.start();
        ScoreStore store = new ScoreStore(phone.midlet, null);
        ScoreEntry[] empty = store.loadScores();
        assertEquals(5, empty.length);
        for (int i = 0; i < 5; i++) {
            assertEquals(0, empty[i].points);
        }

        store.saveScores(table(50, 40, 30, 20, 10));
        // 35 lands at index 2, below 40. It pushes 30 and the rows after it down one place, and 10
        // drops out.
        ScoreEntry[] added = store.addScore(35, "НОВЫЙ");
        assertEquals(5, added.length);
        int[] points = {50, 40, 35, 30, 20};
        for (int i = 0; i < 5; i++) {
            assertEquals(points[i], added[i].points);
        }
        assertEquals("НОВЫЙ", added[2].name);
        assertEquals("ИГРОК2", added[3].name);

        // addScore never saved the 35, so this call starts again from the stored table. 5 beats no
        // row, so the table comes back as stored.
        ScoreEntry[] below = store.addScore(5, "НОВЫЙ");
        for (int i = 0; i < 5; i++) {
            assertEquals("ИГРОК" + i, below[i].name);
            assertEquals(50 - 10 * i, below[i].points);
        }
    }
}
