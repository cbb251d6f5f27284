import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/** The rules the jobs rest on, on level 1 as the game loads it (status 8), without the host. */
public class LevelRulesTest {
    GameLevel level;
    Player hero;

    @Before
    public void load() {
        GameData.gameState = 0;
        level = new GameLevel();
        level.init(176, 204, 1280);
        hero = new Player();
        level.loadLevel(1);
        hero.setLevel(0);
        level.stayOnSurface(hero);
    }

    int[][] table(String name) throws Exception {
        return (int[][]) Game.get(level, name);
    }

    int[] row(String name) throws Exception {
        return (int[]) Game.get(level, name);
    }

    /** Puts the hero's feet at a level point in a block, as startLevel does. */
    void enter(int block, int x, int y) throws Exception {
        Game.set(GameLevel.class, "currentBlock", block);
        level.loadBlock(block);
        GameData.viewX = x;
        GameData.viewY = y;
        GameData.offsetX = -(block % 2) * 176;
        GameData.offsetY = -(block / 2) * 176;
        GameData.worldX = x + GameData.offsetX;
        GameData.worldY = y + GameData.offsetY;
        GameData.contactFlags = new int[4];
    }

    @Test
    public void headerAndFirstBlock() throws Exception {
        assertEquals(1, GameData.worldNumber);
        assertEquals(2, Game.num(level, "blockWidth"));
        assertEquals(2, Game.num(level, "blockCount"));
        assertEquals(6, table("itemFlags").length);
        assertArrayEquals(new int[] {20, 144, 0}, row("startPosition"));
        assertEquals(6, table("objects").length);
        assertEquals(20, GameData.viewX);
        assertEquals(20, GameData.worldX);
    }

    /** Walking past the block's right edge loads block 1; its type 13 record is three values longer. */
    @Test
    public void scrollStepLoadsTheNextBlockReadingTheLongerEnemyRecord() throws Exception {
        enter(0, 150, 144);
        assertTrue(level.tryMove(hero, 20));
        assertEquals(5, level.getStatus());
        assertEquals(150, GameData.viewX);
        level.scrollStep(hero);
        assertEquals(1, Game.num(GameLevel.class, "currentBlock"));
        assertEquals(170, GameData.viewX);
        assertEquals(-6, GameData.worldX);
        assertEquals(-176, GameData.offsetX);
        int[] enemy = table("enemies")[0];
        assertEquals(1, enemy[0]);
        assertEquals(320, enemy[7]);
        assertEquals(100, enemy[8]);
        assertEquals(262, enemy[11]);
        assertEquals(330, enemy[12]);
        int[] pickup = table("pickups")[0];
        assertArrayEquals(new int[] {1, 5, 6, 0, 335, 89}, java.util.Arrays.copyOf(pickup, 6));
    }

    /** A type 40 record moves the start point, and the start block with it. */
    @Test
    public void aCheckpointMovesTheStart() throws Exception {
        enter(3, 200, 320);
        assertArrayEquals(new int[] {190, 320, 3}, row("startPosition"));
        level.startLevel();
        assertEquals(3, Game.num(GameLevel.class, "currentBlock"));
        assertEquals(14, GameData.worldX);
        assertEquals(144, GameData.worldY);
    }

    @Test
    public void floorsHoldTheHeroOnlyUnderItsCentre() throws Exception {
        assertTrue(level.stayOnSurface(hero));
        assertArrayEquals(new int[] {0, 90, 144}, GameData.contactRects[3]);
        GameData.viewX = 95;
        assertFalse(level.stayOnSurface(hero));
        assertEquals(0, GameData.contactFlags[3]);
    }

    /** The closed door stops the hero flush against it; the way back stays open. */
    @Test
    public void aWallStopsTheHeroFlush() throws Exception {
        enter(2, 120, 320);
        assertTrue(level.tryMove(hero, 10));
        assertEquals(162, GameData.viewX + hero.getWidth());
        assertFalse(level.tryMove(hero, 10));
        assertTrue(level.tryMove(hero, -10));
        assertEquals(120, GameData.viewX);
    }

    /** With a boss alive the screen does not leave its block. */
    @Test
    public void aLiveBossKeepsTheScreenInItsBlock() throws Exception {
        enter(3, 180, 320);
        level.tryMove(hero, -30);
        assertEquals(0, level.getStatus());
        assertEquals(-16, GameData.worldX);
        row("bossState")[0] = 0;
        level.tryMove(hero, -30);
        assertEquals(5, level.getStatus());
    }

    @Test
    public void weaponSwitchingSkipsInactiveWeaponsAndWraps() {
        assertEquals(3, hero.findNextActive(2));
        assertEquals(2, hero.findNextActive(3));
        GameData.ammo[2][5] = 0;
        assertEquals(-1, hero.findNextActive(3));
        GameData.ammo[0][5] = 1;
        assertEquals(0, hero.findNextActive(3));
    }

    /** Ammo stops at 99, the special ammo at 9 and energy at 32; taken pickups stay gone. */
    @Test
    public void pickupsAreCappedAndStayGone() throws Exception {
        enter(0, 60, 144);
        level.updateBullets(hero);
        level.updatePickups();
        assertEquals(9, GameData.ammo[5][0]);
        assertEquals(5, GameData.lives);
        int[] pickup = table("pickups")[0];
        for (int kind = 2; kind <= 4; kind += 2) {
            pickup[0] = 1;
            pickup[2] = kind;
            GameData.ammo[kind][0] = 97;
            level.updatePickups();
            assertEquals("slot " + kind, 99, GameData.ammo[kind][0]);
        }
        level.loadBlock(0);
        for (int[] p : table("pickups"))
            assertEquals(0, p[0]);

        enter(1, 330, 100);
        GameData.energy = 20;
        level.updatePickups();
        assertEquals(32, GameData.energy);
    }

    /** The switch opens its door on the door's next load, also when it is the level's first item. */
    @Test
    public void theSwitchInTheFirstItemRowOpensItsDoor() throws Exception {
        Game.set(level, "itemCount", 0);
        enter(1, 330, 100);
        assertEquals(0, Game.num(level, "activeItemIndex"));
        level.toggleItem();
        enter(2, 120, 320);
        int door = -1;
        for (int[] o : table("objects"))
            if (o[1] == 25)
                door = o[5];
        assertEquals(0, door);
    }

    /** A boss with a parameter clears the level only when its death sequence has played out. */
    @Test
    public void aBeatenBossClearsTheLevelAfterItsCountdown() throws Exception {
        enter(3, 200, 320);
        level.updateBullets(hero);
        row("bossState")[4] = 0;
        level.updateEnemies();
        assertEquals(2, row("bossState")[0]);
        while (row("countdown")[0] == 1) {
            assertEquals(0, level.getStatus());
            level.updateAll();
        }
        assertEquals(1, level.getStatus());
        assertEquals(0, table("objects")[row("bossState")[1]][0]);
    }
}
