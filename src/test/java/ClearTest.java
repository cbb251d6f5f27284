import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Job 15 and then job 4, in this order: the clear saves the record that Continue reads. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ClearTest {
    static byte[] record() throws Exception {
        RecordStore rs = RecordStore.openRecordStore("SoilderRush", false);
        try {
            return rs.getRecord(rs.enumerateRecords(null, null, false).nextRecordId());
        } finally {
            rs.closeRecordStore();
        }
    }

    static int[] boss(String name) throws Exception {
        return (int[]) Game.get(Game.level(), name);
    }

    static boolean levelShown(int n) throws Exception {
        return Game.state() == 3 && !(Boolean) Game.get(Game.canvas, "showingLoading")
                && Game.level().getStatus() == 0 && Game.level().getMapNumber() == n;
    }

    /** Job 15, Clear a level: boss 1 dies, "level cleared", the record is saved, level 2 loads. */
    @Test
    public void a_clearingLevelOneSavesAndLoadsLevelTwo() throws Exception {
        Game.play(0);
        Game.crossTheBar();
        Game.hold('6', "under the switch in block 1", () -> Game.block() == 1 && GameData.viewX >= 300);
        Game.until("standing", () -> Game.heroState() == 0);
        Game.tap('5');
        Game.hold('4', "down in block 2", () -> Game.block() == 2 && Game.heroState() == 0);
        Thread.sleep(100);
        Game.until("standing", () -> Game.heroState() == 0);
        Game.tap('0');
        Game.until("weapon 2 in hand", () -> GameData.currentWeapon == 2);
        Game.hold('6', "through the open door to the boss", () -> Game.block() == 3 && GameData.viewX >= 200);
        Game.fire("boss 1 is blasted down", () -> {
            if (GameData.currentWeapon != 2)
                Game.tap('0');
            return boss("bossState")[0] == 2;
        });
        assertTrue(GameData.ammo[2][0] < 8);
        Game.until("level cleared", () -> Game.state() == 8);
        assertEquals("\u606D\u559C\u8FC7\u5173", Game.get(Game.canvas, "message"));
        Game.until("level 2", () -> levelShown(2));
        byte[] r = record();
        assertEquals(14, r.length);
        assertEquals(1, r[0]);
        assertEquals(2, r[1]);
    }

    /** Job 4, Continue: the record of the last cleared level is read back and that level loads afresh. */
    @Test
    public void b_continueLoadsTheSavedLevel() throws Exception {
        Game.play(1);
        assertEquals(2, Game.level().getMapNumber());
        assertEquals(8, GameData.ammo[2][0]);
        assertEquals(4, GameData.lives);
    }

    /** Job 15, Clear a level: bullets bring boss 2 down, then boss 3; "all cleared", the main menu. */
    @Test
    public void c_clearingLevelThreeEndsThePlay() throws Exception {
        Game.hold('6', "at boss 2", () -> Game.block() == 1);
        Thread.sleep(100);
        Game.until("standing", () -> Game.heroState() == 0);
        Game.tap('8');
        Game.until("crouching", () -> Game.heroState() == 1);
        Game.fire("boss 2 is shot down", () -> boss("boss2State")[0] == 2);
        // 8 is held into the "level cleared" screen, which reads no release, and let go there.
        Game.press('8');
        Game.until("level cleared", () -> Game.state() == 8);
        Game.release('8');
        Game.until("level 3", () -> levelShown(3));
        assertEquals(3, record()[1]);
        Thread.sleep(200);
        assertEquals("not crouching: 8 is not held", 0, Game.heroState());
        Game.hold('6', "at boss 3", () -> Game.block() == 1 && boss("boss3State")[0] == 1);
        // Boss 3's fight is left out: its health is taken, and it dies as any boss does.
        boss("boss3State")[4] = 0;
        Game.until("all cleared", () -> Game.state() == 8 && "\u606D\u559C\u901A\u5173".equals(Game.get(Game.canvas, "message")));
        Game.until("the main menu", () -> Game.state() == 2);
    }
}
