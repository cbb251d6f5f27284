/*
 * Drives the running game from JUnit as a player would, then checks what changed. Each test starts
 * with Game.play(0), sends keypad keys through the Game helpers, and waits on conditions over
 * GameData fields, hero state, block number and screen pixels. It then asserts on positions,
 * status values and rows of named tables. The steps run in order because each wait starts from
 * where the previous one left the hero. Small helpers read private fields and tables by name
 * through Game.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PlayTest {
    static int facing() throws Exception {
        // Reads Player's private "facing" field by name; the tests expect 2 after turning left and
        // 0 after turning right.
        return Game.num(Player.class, "facing");
    }

    /** Job 3, New game: level 1 from /1.map, the hero on the floor, the status bar filled. */
    @Test
    public void newGameLoadsLevelOne() throws Exception {
        Game.play(0);
        assertEquals(1, Game.level().getMapNumber());
        assertEquals(20, GameData.viewX);
        assertEquals(144, GameData.viewY);
        assertEquals(1, GameData.contactFlags[3]);
        assertEquals(4, GameData.lives);
        assertEquals(32, GameData.energy);
        assertEquals(3, GameData.currentWeapon);
        // Waits 100 ms before sampling screen pixels.
        Thread.sleep(100);
        int green = 0;
        // Scans row 204 - 32 + 21 = 193 across x 0 to 175 and counts pure green pixels; the
        // expected 32 equals the starting energy asserted above.
        for (int x = 0; x < 176; x++)
            if (Game.pixel(x, 204 - 32 + 21) == 0x00f800)
                green++;
        assertEquals(32, green);
    }

    /** Job 9, Move: walk, turn, jump, fall, and the block changes down, up, right and left. */
    @Test
    public void moveWalksTurnsJumpsFallsAndScrolls() throws Exception {
        Game.play(0);
        Game.hold('6', "walking right", () -> GameData.viewX >= 30);
        Game.until("standing", () -> Game.heroState() == 0);
        Game.tap('4');
        Game.until("turned left", () -> facing() == 2);
        // Press and release are split so the jump key stays down until viewY has risen from 144 to
        // below 130.
        Game.press('2');
        Game.until("in the air", () -> GameData.viewY < 130);
        Game.release('2');
        Game.until("back on the floor", () -> Game.heroState() == 0 && GameData.viewY == 144);
        Game.tap('6');
        Game.until("turned right", () -> facing() == 0);
        // Holding right from the turn carries the hero over the pit edge; state 11 is the falling
        // state the later waits also use.
        Game.hold('6', "falling into the pit", () -> Game.heroState() == 11);
        Game.until("down in block 2", () -> Game.block() == 2 && Game.heroState() == 0 && GameData.viewY == 320);
        // worldY stays 144 in block 2 while viewY is 320, so the two coordinates differ once the
        // block changes.
        assertEquals(144, GameData.worldY);
        Game.hold('6', "at the door, over the ladder", () -> GameData.contactFlags[0] == 1);
        Game.hold('2', "up in block 0, over the ladder's top", () -> Game.heroState() == 9);
        Game.until("standing", () -> Game.heroState() == 0);
        assertEquals(0, Game.block());
        assertEquals(144, GameData.viewY);
        Game.hold('6', "right in block 1", () -> Game.block() == 1);
        Game.until("standing", () -> Game.heroState() == 0);
        // After crossing right into block 1 the hero is near its left edge; crossing back left
        // puts it past 140 in block 0.
        assertTrue(GameData.worldX < 30);
        Game.hold('4', "left in block 0", () -> Game.block() == 0);
        Game.until("standing", () -> Game.heroState() == 0);
        assertTrue(GameData.worldX > 140);
    }

    /** Job 10, Climb: grab the bar while jumping, move along it, let go; down and up the ladder. */
    @Test
    public void climbHangsOnTheBarAndClimbsTheLadder() throws Exception {
        Game.play(0);
        Game.hold('6', "walking right", () -> GameData.viewX >= 30);
        Game.until("standing", () -> Game.heroState() == 0);
        // Holding up from the floor must end with both the hanging flag and state 17 set.
        Game.hold('2', "hanging on the bar", () -> GameData.hanging && Game.heroState() == 17);
        int grabbedAt = GameData.viewX;
        Game.hold('6', "moving along the bar", () -> GameData.viewX > 118 && Game.heroState() == 17);
        assertTrue(GameData.viewX > grabbedAt);
        Game.tap('8');
        Game.until("let go, standing on the far floor", () -> Game.heroState() == 0 && !GameData.hanging);
        assertEquals(144, GameData.viewY);
        Game.hold('8', "down the ladder to the floor below", () -> Game.block() == 2 && Game.heroState() == 0);
        assertEquals(320, GameData.viewY);
        Game.hold('2', "up the ladder and over its top", () -> Game.heroState() == 9);
        // animIndex 16 marks the pull-over frame; the hero's centre is recorded there and must
        // match once standing.
        Game.until("pulling over", () -> Game.num(Player.class, "animIndex") == 16);
        int centre = GameData.viewX + Game.hero().getHalfWidth();
        Game.until("standing on the far floor", () -> Game.heroState() == 0);
        assertEquals(0, Game.block());
        assertEquals(144, GameData.viewY);
        assertEquals("the centre stays put", centre, GameData.viewX + Game.hero().getHalfWidth());
    }

    /**
     * Returns the first "objects" row whose column 1 equals type, or null when none does; callers
     * index [5] directly, so a missing row throws.
     */
    static int[] row(int type) throws Exception {
        for (int[] o : Game.table("objects"))
            if (o[1] == type)
                return o;
        return null;
    }

    /**
     * True while any "pickups" row still has 1 in column 0.
     */
    static boolean anyPickup() throws Exception {
        for (int[] p : Game.table("pickups"))
            if (p[0] == 1)
                return true;
        return false;
    }

    /** Job 12, Pick up: ammo, life and energy change the status bar and stay gone; the switch opens the door. */
    @Test
    public void pickupsStayGoneAndTheSwitchOpensTheDoor() throws Exception {
        Game.play(0);
        Game.hold('6', "walking over the pickups into the pit", () -> Game.heroState() == 11);
        // Walking over the pickups sets ammo[5][0] to 9 and raises lives from 4 to 5.
        assertEquals(9, GameData.ammo[5][0]);
        assertEquals(5, GameData.lives);
        Game.until("down in block 2", () -> Game.block() == 2 && Game.heroState() == 0);
        // Column 5 of the type-25 row is 6 while the door is closed and 0 once the switch opens
        // it.
        assertEquals(6, row(25)[5]);
        Game.hold('6', "at the closed door", () -> GameData.contactFlags[0] == 1);
        Game.hold('2', "up the ladder into block 0", () -> Game.heroState() == 9);
        Game.until("standing", () -> Game.heroState() == 0);
        assertEquals(0, Game.block());
        assertTrue("a pickup came back", !anyPickup());

        Game.hold('6', "block 1", () -> Game.block() == 1);
        Game.hold('6', "at the ladder", () -> GameData.viewX >= 215);
        Game.until("standing", () -> Game.heroState() == 0);
        Game.hold('2', "up the ladder", () -> Game.heroState() == 9);
        Game.until("the enemy hurts the hero", () -> GameData.energy < 32);
        int hurt = GameData.energy;
        Game.hold('6', "over the energy pickup", () -> !anyPickup());
        // Energy is capped at 32, for example hurt 25 gives min(32, 45) = 32 and hurt 10 gives 30.
        assertEquals(Math.min(32, hurt + 20), GameData.energy);

        Game.hold('4', "off the platform", () -> Game.heroState() == 11);
        Game.until("on the floor below", () -> Game.heroState() == 0 && GameData.viewY == 144);
        Game.hold('6', "under the switch", () -> GameData.viewX >= 300);
        Game.until("standing", () -> Game.heroState() == 0);
        Game.tap('5');
        Game.until("the switch is on", () -> Game.num(Game.level(), "itemAnimFrame") == 1);
        Game.hold('4', "back down in block 2", () -> Game.block() == 2 && Game.heroState() == 0);
        assertEquals(0, row(25)[5]);
        Game.hold('6', "through the open door into block 3", () -> Game.block() == 3);
    }

    static boolean pauseMenuOpen() throws Exception {
        // The field is read as an Object and cast to Boolean, then unboxed by callers.
        return (Boolean) Game.get(Game.canvas, "pauseMenuOpen");
    }

    /** Job 13, Pause menu: the right soft key stops play; resume, sound on/off, back to the main menu. */
    @Test
    public void pauseMenuResumesTogglesSoundAndQuits() throws Exception {
        Game.play(0);
        Game.tap(Game.KEY_RIGHT_SOFT);
        Game.until("the pause menu is drawn", () -> pauseMenuOpen() && Game.pixel(0, 0) == 0);
        // Holding right for 300 ms while paused must leave viewX at its start value of 20.
        Game.press('6');
        Thread.sleep(300);
        Game.release('6');
        assertEquals(20, GameData.viewX);
        Game.tap('5');
        assertFalse(pauseMenuOpen());
        Game.hold('6', "walking again", () -> GameData.viewX > 20);

        // Compares against the starting mute value, so the test holds whether sound begins on or
        // off.
        boolean muted = OptionMenu.muted;
        Game.tap(Game.KEY_RIGHT_SOFT);
        // Down then fire toggles sound; a second fire toggles it back; down and fire again leave
        // for the main menu, state 2.
        Game.tap('8');
        Game.tap('5');
        assertEquals(!muted, OptionMenu.muted);
        Game.tap('5');
        assertEquals(muted, OptionMenu.muted);
        Game.tap('8');
        Game.tap('5');
        Game.until("the main menu", () -> Game.state() == 2);
    }

    /** Job 14, Lose a life: the gremlin's burst takes all energy; fade, restart; on the last life, failure. */
    @Test
    public void losingLivesRestartsTheLevelUntilTheMissionFails() throws Exception {
        Game.play(0);
        int restarts = 0;
        // Each pass falls into block 2, walks left onto the gremlin until its table row shows 2,
        // then waits for energy to run out.
        while (true) {
            Game.hold('6', "into the pit", () -> Game.heroState() == 11);
            Game.until("down in block 2", () -> Game.block() == 2 && Game.heroState() == 0);
            int lives = GameData.lives;
            Game.hold('4', "on the gremlin", () -> Game.table("gremlins")[0][0] == 2);
            Game.until("no energy left", () -> GameData.energy <= 0);
            // With one life left no restart follows, so the loop ends before waiting for the fade.
            if (lives <= 1)
                break;
            Game.until("the screen fades", () -> Game.num(Game.canvas, "fadeStep") > 0);
            // The restart is complete only when the fade is back to 0, the canvas is not busy, and
            // the hero is at block 0 with viewX 20.
            Game.until("the level restarts", () -> Game.num(Game.canvas, "fadeStep") == 0
                    && !(Boolean) Game.get(Game.canvas, "busy") && Game.block() == 0 && GameData.viewX == 20);
            assertEquals(lives - 1, GameData.lives);
            restarts++;
        }
        // Lives run 5, 4, 3, 2 through the restarts and reach 1 on the fifth pass, giving 4
        // restarts, because the extra life is taken only once.
        assertEquals("four lives and the extra one picked up on the way", 4, restarts);
        Game.until("mission failed", () -> Game.state() == 7);
        // The failure screen's message field must equal the escaped string exactly.
        assertEquals("\u4EFB\u52A1\u5931\u8D25", Game.get(Game.canvas, "message"));
        Game.until("the main menu", () -> Game.state() == 2);
    }
}
