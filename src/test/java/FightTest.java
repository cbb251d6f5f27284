/*
 * Plays level 1 in the emulator to check shooting, weapon switching, muting, the special weapon,
 * bullets against walls, the enemy and a gremlin. The first test tells the weapon in hand by the
 * colour of the hero's sprite, and tells whether a shot was heard by the raw bytes written to
 * SPEAKER. The second walks the hero through blocks 1 and 2 and waits on fields of the level's
 * enemy, shot and gremlin tables.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class FightTest {
    static final File SPEAKER = new File("/tmp/dhero-sound.raw");

    /**
     * True when any byte from index from onward is nonzero; when from equals the length, nothing
     * is scanned and the result is false.
     */
    static boolean sounds(byte[] b, int from) {
        for (int i = from; i < b.length; i++)
            if (b[i] != 0)
                return true;
        return false;
    }

    /** Job 11, Fight: a shot uses ammo and sounds unless muted, 0 switches weapon, 1 fires the special one. */
    @Test
    public void fightShootsSwitchesWeaponAndFiresTheSpecialOne() throws Exception {
        Game.play(0);
        Game.until("the hero holds weapon 3 (man3.png)", () -> Game.pixel(24, 140) == 0xe6c83c);
        Game.tap('0');
        Game.until("weapon 2 in hand (man2.png)", () -> Game.pixel(24, 140) == 0x3c3cc8);
        assertEquals(2, GameData.currentWeapon);

        // With the file deleted first, the wait below can pass only on bytes written after this
        // shot.
        SPEAKER.delete();
        Game.tap('5');
        Game.until("its blast", () -> Game.table("shots")[0][0] == 1 && Game.table("shots")[0][1] == 2);
        // One shot takes exactly one round of weapon 2.
        assertEquals(7, GameData.ammo[2][0]);
        Game.until("the shot is heard", () -> SPEAKER.exists() && sounds(Files.readAllBytes(SPEAKER.toPath()), 0));

        // The right soft key opens the pause menu, and down then confirm sets muted before the
        // menu is closed again.
        Game.tap(Game.KEY_RIGHT_SOFT);
        Game.tap('8');
        Game.tap('5');
        assertTrue(OptionMenu.muted);
        Game.tap(Game.KEY_RIGHT_SOFT);
        Thread.sleep(1500);
        // The length so far marks where bytes from the next shot begin: the file must grow, yet
        // every new byte must be zero.
        int heard = Files.readAllBytes(SPEAKER.toPath()).length;
        Game.tap('5');
        Game.until("the next shot", () -> GameData.ammo[2][0] == 6);
        Thread.sleep(1500);
        byte[] after = Files.readAllBytes(SPEAKER.toPath());
        assertTrue(after.length > heard);
        assertTrue("muted, yet the shot was heard", !sounds(after, heard));

        Game.tap('1');
        // Key 1 fires slot 5, the special weapon, leaving it 4 rounds.
        Game.until("the special weapon is fired", () -> GameData.ammo[5][0] == 4);
        Game.until("its rocket flies", () -> {
            for (int[] b : Game.table("bullets"))
                if (b[0] == 1 && b[3] == 5)
                    return true;
            return false;
        });
    }

    /** Job 11, Fight: bullets hit walls; the enemy watches, walks, fires and dies; a gremlin bursts. */
    @Test
    public void fightBulletsEnemyAndGremlin() throws Exception {
        Game.play(0);
        Game.crossTheBar();
        Game.hold('6', "block 1", () -> Game.block() == 1);
        Game.until("standing", () -> Game.heroState() == 0);
        int[] enemy = Game.table("enemies")[0];
        // State 3 is taken as walking while the hero is still below the enemy's platform.
        Game.until("the enemy walks, not seeing the hero below", () -> enemy[5] == 3);

        Game.tap('5');
        Game.until("the bullet hits the platform's edge", () -> {
            // The edge is at level x 240; adding offsetX gives the same point in the shot's
            // coordinates.
            for (int[] s : Game.table("shots"))
                if (s[0] == 1 && s[1] == 0 && s[4] == 240 + GameData.offsetX)
                    return true;
            return false;
        });

        Game.hold('6', "at the ladder", () -> GameData.viewX >= 215);
        Game.until("standing", () -> Game.heroState() == 0);
        Game.hold('2', "up the ladder", () -> Game.heroState() == 9);
        Game.until("on the platform", () -> Game.heroState() == 0 && GameData.viewY == 100);
        // Energy below 32, its cap, shows that the enemy's bullet has landed.
        Game.until("the enemy sees the hero and fires", () -> GameData.energy < 32);
        Game.fire("the enemy is shot dead", () -> enemy[0] == 0);
        assertEquals(5, enemy[5]);
        int energy = GameData.energy;
        assertTrue(energy > 0);

        Game.hold('4', "a gremlin in block 2 is triggered", () -> Game.block() == 2 && Game.table("gremlins")[0][0] == 2);
        Game.hold('6', "away from it", () -> GameData.viewX >= 90);
        Game.until("the gremlin bursts", () -> Game.table("gremlins")[0][0] == 0 && Game.table("shots")[0][0] == 1);
        // The pause lets any damage from the burst land before energy is compared.
        Thread.sleep(300);
        assertEquals(energy, GameData.energy);
    }
}
