/*
 * Plays level scenarios on the game running in the emulator. Each test starts level 1 through
 * RunningGame, places the player, enemies or bonuses during a pause with arrange, then presses or
 * holds keys and checks GameView fields. foeAt and attack set up and finish one fight, walkOver
 * sets up one bonus pickup, and assertBackdrops checks which level pictures are loaded. After each
 * test, stop sets the game's thread field to null.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.Arrays;

import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Test;

public class LevelTest {

    private RunningGame phone;
    private GameView game;

    @After
    public void stop() {
        phone.stop();
    }

    private void startLevel() {
        phone = RunningGame.inLevel();
        game = phone.game;
    }

    /* Puts one enemy in front of the player on the bottom lane, the others still and far away */
    private SpawnParams foeAt(int distance) {
        // foeAt first waits for an enemy that is not dying, because the arrangement below must
        // have a living enemy to pick.
        phone.waitUntil("an enemy standing", () -> {
            for (Object foe : game.enemies.toArray()) {
                if (!((SpawnParams) foe).dying) {
                    return true;
                }
            }
            return false;
        });
        SpawnParams[] chosen = new SpawnParams[1];
        phone.arrange(() -> {
            game.player.posX = 40;
            game.player.posY = 154;
            game.player.facingRight = true;
            Object[] foes = game.enemies.toArray();
            for (int i = 0; i < foes.length; i++) {
                SpawnParams foe = (SpawnParams) foes[i];
                foe.variant = 0;
                foe.landed = true;
                foe.falling = false;
                foe.delayTicks = 0;
                foe.timerTicks = 0;
                foe.level = 0;
                foe.pauseCount = 100000;
                // Each index gets its own x (400, 450, ...), so the parked enemies never overlap.
                // The first living one is then moved onto the player's row at the given distance
                // ahead.
                foe.posX = 400 + 50 * i;
                foe.posY = 98;
                if (chosen[0] == null && !foe.dying) {
                    chosen[0] = foe;
                    foe.posX = game.player.posX + distance;
                    foe.posY = game.player.posY;
                }
            }
        });
        return chosen[0];
    }

    private void attack(SpawnParams foe) {
        phone.press(RunningGame.SELECT);
        // Waiting for that enemy to be dying and then for striking to end means the next step
        // starts with no attack in progress.
        phone.waitUntil("the enemy hurt", () -> foe.dying);
        phone.waitUntil("the attack's end", () -> !game.player.striking);
    }

    @Test
    public void holdingRightScrollsTheLevelAndEveryThirtyStepsBringsAWave() {
        startLevel();
        for (int i = 71; i < 76; i++) {
            // Pictures 71 to 75 are the range assertBackdrops expects for level 1.
            assertNotNull(game.images[i]);
        }
        phone.arrange(() -> game.player.posY = 154);
        phone.hold(RunningGame.RIGHT, "the level scrolling", () -> game.scrollX > 0);
        // the player walks to the middle, then the level moves under him
        assertEquals(63, game.player.posX);
        assertEquals(12, game.subState);
        assertTrue(game.enemies.isEmpty());
        phone.hold(RunningGame.RIGHT, "a wave", () -> game.subState == 14);
        // The first wave comes with scrollX at 90. wave() reaches the same point by setting
        // stepCount to 29 before one more step.
        assertEquals(90, game.scrollX);
        assertFalse(game.enemies.isEmpty());
    }

    @Test
    public void meleeGunAndMissileEachHurtAnEnemyInReach() {
        startLevel();
        phone.wave();
        attack(foeAt(30));
        assertEquals(1, game.killCount);

        // a bonus dropped at the player's feet may be picked up: counts are read after each placing
        phone.press(RunningGame.KEY_3);
        // Weapon 1 spends ammo and weapon 2 a missile, as the counts below check. Each enemy
        // stands farther off, at 60 and then at 75.
        assertEquals(1, game.player.weapon);
        SpawnParams foe = foeAt(60);
        int ammo = game.player.ammo;
        attack(foe);
        assertEquals(ammo - 1, game.player.ammo);

        phone.press(RunningGame.KEY_3);
        assertEquals(2, game.player.weapon);
        foe = foeAt(75);
        int missiles = game.player.missileCount;
        attack(foe);
        assertEquals(missiles - 1, game.player.missileCount);
        // After firing, the missile list holds as many entries as the new count.
        assertEquals(missiles - 1, game.missiles.size());
        assertEquals(3, game.killCount);
    }

    @Test
    public void switchingSkipsAnEmptyWeapon() {
        startLevel();
        // With ammo at 0, KEY_3 from weapon 0 lands on 2 and KEY_1 from 2 lands on 0, so weapon 1
        // is passed over in both directions.
        phone.arrange(() -> game.player.ammo = 0);
        phone.press(RunningGame.KEY_3);
        assertEquals(2, game.player.weapon);
        phone.press(RunningGame.KEY_1);
        assertEquals(0, game.player.weapon);
    }

    @Test
    public void anEnemysBlowCostsHealthAndTheKillsTowardsRage() {
        startLevel();
        phone.wave();
        // Setting five kills beforehand shows that the blow resets killCount to 0 while health
        // falls from 8 to 7.
        phone.arrange(() -> game.killCount = 5);
        foeAt(30);
        phone.waitUntil("the blow", () -> game.player.health < 8);
        assertEquals(7, game.player.health);
        assertEquals(0, game.killCount);
    }

    @Test
    public void killingEnoughTurnsOnTheRageAttack() {
        startLevel();
        phone.wave();
        // The count is one kill short of targetKills, so the attack below reaches the target and
        // turns on shielded. The next SELECT then deals damage 2.
        phone.arrange(() -> game.killCount = game.targetKills - 1);
        assertFalse(game.shielded);
        attack(foeAt(30));
        phone.waitUntil("the rage", () -> game.shielded);
        phone.press(RunningGame.SELECT);
        assertEquals(2, game.attackDamage);
    }

    private void walkOver(int pattern, Runnable before) {
        phone.arrange(() -> {
            before.run();
            game.player.posX = 33;
            game.player.posY = 154;
            // The player stands at x 33 and the bonus at x 90 on the same row, so holding RIGHT
            // walks into it. before runs first inside the same pause, so its values are in place
            // when the pickup happens.
            game.phase = 2;
            SpawnParams bonus = new SpawnParams(game, 90, 154);
            bonus.pattern = pattern;
            game.items.addElement(bonus);
        });
        phone.hold(RunningGame.RIGHT, "the bonus picked up", () -> game.items.isEmpty());
    }

    @Test
    public void bonusesGiveWhatTheyStandForUpToTheirCaps() {
        startLevel();
        SpawnParams player = game.player;
        walkOver(0, () -> player.health = 11);
        assertEquals(12, player.health);
        walkOver(1, () -> player.ammo = 31);
        assertEquals(32, player.ammo);
        int missiles = game.missiles.size();
        walkOver(2, () -> player.missileCount = 7);
        assertEquals(8, player.missileCount);
        assertEquals(missiles + 1, game.missiles.size());
        // A second missile bonus taken at 8 changes neither the count nor the list.
        walkOver(2, () -> { });
        assertEquals(8, player.missileCount);
        assertEquals(missiles + 1, game.missiles.size());
        walkOver(3, () -> player.money = 0);
        assertEquals(2, player.money);
        walkOver(4, () -> { });
        assertEquals(5, player.money);
        walkOver(5, () -> player.lives = 3);
        assertEquals(4, player.lives);
    }

    @Test
    public void aLostLifeGoesOnInTheLevelAndTheLastEndsTheGame() {
        startLevel();
        phone.wave();
        int scroll = game.scrollX;
        // Starting lives are 3, so one death leaves 2.
        phone.die();
        assertEquals(2, game.player.lives);
        phone.press(RunningGame.SELECT);
        phone.waitUntil("the level going on", () -> game.subState == 12);
        assertEquals(2, game.state);
        assertEquals(8, game.player.health);
        // Going on after a lost life refills health to 8 and sets scrollX 90 back from where the
        // wave came.
        assertEquals(scroll - 90, game.scrollX);

        phone.wave();
        phone.arrange(() -> game.player.lives = 1);
        phone.die();
        assertEquals(0, game.player.lives);
        assertEquals(2, game.state);
        // no money: straight back to the menu, where there is no game to continue
        phone.press(RunningGame.SELECT);
        phone.waitUntil("the menu", () -> game.state == 1);
        assertEquals(1, game.mode);
        assertEquals(0, game.menuCursor);
    }

    private void assertBackdrops(int level) {
        // Start index of each level's pictures. Level L owns first[L-1] up to first[L], so level 2
        // owns 76 to 80 and level 4 owns 84 to 88. Pictures of every other level must be null.
        int[] first = {71, 76, 81, 84, 89};
        for (int i = 71; i < 89; i++) {
            boolean own = i >= first[level - 1] && i < first[level];
            assertEquals("level " + level + " picture " + i, own, game.images[i] != null);
            if (own) {
                byte[] data = ResourceReader.loadEntry(i, "/Game/images/res.pak", (byte) 83, GameView.class);
                int[] packed = new int[1];
                int[] loaded = new int[1];
                // The top-left pixel of the loaded picture is compared with the pixel of the same
                // entry decoded straight from the pack.
                Image.createImage(data, 0, data.length).getRGB(packed, 0, 1, 0, 0, 1, 1);
                game.images[i].getRGB(loaded, 0, 1, 0, 0, 1, 1);
                assertEquals(packed[0], loaded[0]);
            }
        }
    }

    @Test
    public void eachLevelClearedLoadsTheNextOnesBackdropsAndTheFourthWins() {
        startLevel();
        for (int level = 1; level <= 4; level++) {
            assertEquals(level, game.level);
            assertBackdrops(level);
            if (level == 3) {
                // the last segment shown is the level's end piece, whatever level 2 left there
                assertArrayEquals(new int[] {0, 1, 1, 1, 1, 1, 1, 2}, Arrays.copyOf(game.rowTypes, 8));
            }
            phone.arrange(() -> {
                // Setting scrollX to 897 and clearing rowTypes[7] moves each level near its end,
                // so clearing the next wave ends the level.
                game.scrollX = 897;
                game.rowTypes[7] = 0;
            });
            phone.wave();
            // Setting every enemy's health to 0 on each poll clears enemies as they appear, until
            // subState reaches 17.
            phone.waitUntil("the level's end", () -> {
                for (Object foe : game.enemies.toArray()) {
                    ((SpawnParams) foe).health = 0;
                }
                return game.subState == 17;
            });
            phone.frames(2);
            // The level number changes only after SELECT, not on reaching subState 17.
            assertEquals(level, game.level);
            phone.press(RunningGame.SELECT);
            if (level < 4) {
                int next = level + 1;
                phone.waitUntil("level " + next, () -> game.level == next && game.subState == 12);
            }
        }
        phone.waitUntil("the name entry", () -> game.state == 3);
        assertEquals(1, game.menuResult);
    }
}
