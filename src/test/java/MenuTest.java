import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The start comes first: the others begin from the main menu it reaches. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {
    /** Job 1, Start: splash, logo with its blinking line, a key, the loading bar, the menu. */
    @Test
    public void a_startShowsSplashLogoLoadingAndMenu() throws Exception {
        Game.start();
        Game.until("the splash shows m.png", () -> Game.state() == 1 && Game.pixel(88, 102) == 0x142878);
        Game.until("the splash shows sp.png", () -> Game.pixel(88, 102) == 0x146428);
        Game.until("the logo screen", () -> Game.state() == 9 && Game.pixel(88, 50) == 0x6e281e);
        Game.until("the press-any-key line", () -> Game.num(Game.canvas, "progress") >= 2);
        Game.tap('5');
        Game.until("the loading bar", () -> Game.mode() == 1 && Game.num(Game.canvas, "progress") > 0);
        Game.menu();
        assertEquals(6, ((String[]) Game.get(Game.canvas, "menuItems")).length);
        assertEquals(0, Game.mode());
    }

    /** The row of the cursor paint drew: the first line with a pixel of bom.png's red. */
    static int cursorRow() {
        for (int y = 0; y < 204; y++)
            for (int x = 0; x < 88; x++)
                if (Game.pixel(x, y) == 0xdc2828)
                    return y;
        return -1;
    }

    /** Job 2, Main menu: up and down move the cursor over six entries and wrap. */
    @Test
    public void b_menuCursorMovesAndWraps() throws Exception {
        Game.menu();
        int top = cursorRow();
        Game.tap('2');
        assertEquals(5, Game.mode());
        Game.until("the cursor on the last row", () -> cursorRow() > top);
        int pitch = (cursorRow() - top) / 5;
        Game.tap('8');
        assertEquals(0, Game.mode());
        Game.tap('8');
        assertEquals(1, Game.mode());
        Game.until("the cursor on the second row", () -> cursorRow() == top + pitch);
        Game.tap('2');
        assertEquals(0, Game.mode());
    }

    static void choose(int entry) throws Exception {
        Game.menu();
        while (Game.mode() != entry)
            Game.tap('8');
        Game.tap('5');
    }

    /** Job 5, Help: the text panel; down scrolls to its last line, up back to its first; confirm or back returns. */
    @Test
    public void c_helpScrollsAndReturns() throws Exception {
        choose(2);
        assertEquals(4, Game.state());
        Object panel = Game.get(Game.canvas, "panel");
        int lines = ((int[][]) Game.get(panel, "lineTable")).length;
        for (int i = 0; i < lines; i++)
            Game.tap('8');
        assertEquals(lines, Game.num(panel, "topLine") + Game.num(panel, "visibleLines"));
        for (int i = 0; i < lines; i++)
            Game.tap('2');
        assertEquals(0, Game.num(panel, "topLine"));
        confirmOrBackReturns(2);
    }

    /** Leaves the screen of the entry chosen with confirm, chooses it again and leaves it with back. */
    static void confirmOrBackReturns(int entry) throws Exception {
        Game.tap('5');
        assertEquals(2, Game.state());
        choose(entry);
        Game.tap(Game.KEY_RIGHT_SOFT);
        assertEquals(2, Game.state());
    }

    /** Job 6, Sound settings: the left soft key turns sound off, the right one on. */
    @Test
    public void d_soundSettingsTurnSoundOffAndOn() throws Exception {
        choose(3);
        assertEquals(6, Game.state());
        Game.tap(Game.KEY_LEFT_SOFT);
        assertTrue(OptionMenu.muted);
        assertEquals(2, Game.state());
        choose(3);
        Game.tap(Game.KEY_RIGHT_SOFT);
        assertTrue(!OptionMenu.muted);
        assertEquals(2, Game.state());
    }

    /** Job 7, About: shown, then confirm or back returns to the menu. */
    @Test
    public void e_aboutReturns() throws Exception {
        choose(4);
        assertEquals(0, Game.state());
        assertEquals("\u5173\u4E8E\u4FE1\u606F", Game.get(Game.canvas, "message"));
        confirmOrBackReturns(4);
    }

    /** A key pressed while the canvas is busy is dropped. */
    @Test
    public void f_aKeyPressedWhileBusyIsDropped() throws Exception {
        Game.menu();
        Game.set(Game.canvas, "busy", true);
        Game.tap('8');
        assertEquals(0, Game.mode());
        Game.set(Game.canvas, "busy", false);
        Game.tap('8');
        assertEquals(1, Game.mode());
        Game.tap('2');
    }

    /** loadRecord keeps everything while the store is empty; saveRecord keeps one 14-byte record. */
    @Test
    public void g_theSaveRecord() throws Exception {
        Game.menu();
        Game.set(Game.canvas, "levelNumber", 3);
        GameData.score = 7;
        Game.call(Game.canvas, "loadRecord");
        assertEquals(3, Game.num(Game.canvas, "levelNumber"));
        assertEquals(7, GameData.score);

        Game.set(Game.canvas, "levelNumber", 2);
        GameData.score = 300;
        GameData.ammo[1][0] = 35;
        Game.call(Game.canvas, "saveRecord");
        Game.call(Game.canvas, "saveRecord");
        RecordStore rs = RecordStore.openRecordStore("SoilderRush", false);
        assertEquals(1, rs.getNumRecords());
        byte[] r = rs.getRecord(rs.enumerateRecords(null, null, false).nextRecordId());
        rs.closeRecordStore();
        assertEquals(14, r.length);
        assertEquals(1, r[0]);
        assertEquals(2, r[1]);
        assertEquals(300 & 0xff, r[2] & 0xff);
        assertEquals(35, r[5]);
        assertEquals(0, r[6]);
        assertEquals(8, r[7]);
        assertEquals(1, r[8]);
        assertEquals(0, r[13]);

        Game.set(Game.canvas, "levelNumber", 1);
        GameData.ammo[1][0] = 0;
        Game.call(Game.canvas, "loadRecord");
        assertEquals(2, Game.num(Game.canvas, "levelNumber"));
        assertEquals(44, GameData.score);
        assertEquals(35, GameData.ammo[1][0]);
    }

    /** Lines break at "\nA" and before the character that reaches the width; "\nB" colours what follows. */
    @Test
    public void h_helpPanelLaysOutAndScrolls() throws Exception {
        Game.menu();
        String text = "first\nB1\nAsecond line that is long";
        MenuPanel p = new MenuPanel();
        p.setText(text);
        Font f = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        int width = f.stringWidth("second line");
        p.init(-1, 0, 0, width, 2 * f.getHeight(), 20, 0, true, 1);
        int[][] lines = (int[][]) Game.get(p, "lineTable");
        assertEquals("first\nB1", text.substring(lines[0][1], lines[0][2]));
        StringBuffer all = new StringBuffer();
        for (int[] l : lines) {
            String s = text.substring(l[1], l[2]).replace("\nB1", "");
            assertTrue(s, f.stringWidth(s) < width);
            all.append(s);
        }
        assertEquals("firstsecond line that is long", all.toString());
        assertEquals(0, lines[0][0]);
        assertEquals(1, lines[lines.length - 1][0]);

        assertEquals(2, Game.num(p, "visibleLines"));
        for (int i = 0; i < lines.length; i++)
            p.scrollDown();
        assertEquals(lines.length - 2, Game.num(p, "topLine"));
        for (int i = 0; i < lines.length; i++)
            p.scrollUp();
        assertEquals(0, Game.num(p, "topLine"));

        p.setText("first\nA\nAsecond\nAthird");
        p.init(-1, 0, 0, 176, 204, 20, 0, true, 1);
        lines = (int[][]) Game.get(p, "lineTable");
        assertEquals(3, lines.length);
        text = (String) Game.get(p, "text");
        assertEquals("second", text.substring(lines[1][1], lines[1][2]));
        assertEquals("third", text.substring(lines[2][1], lines[2][2]));
    }

    /** Each line is drawn up to its own end, and typing (mode 2) shows the next line at the end of one. */
    @Test
    public void i_panelLinesStopAtTheirEnd() throws Exception {
        Game.menu();
        Font f = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        MenuPanel p = new MenuPanel();
        p.setText("first\nAsecond\nB1third");
        p.setColor(2);
        p.init(-1, 0, 0, 176, 204, 20, 0, true, 1);
        Image image = Image.createImage(176, f.getHeight());
        p.paint(image.getGraphics());
        int[] rgb = new int[176 * f.getHeight()];
        image.getRGB(rgb, 0, 176, 0, 0, 176, f.getHeight());
        for (int y = 0; y < f.getHeight(); y++)
            for (int x = f.stringWidth("first") + 2; x < 176; x++)
                assertEquals("x " + x + ", y " + y, 0xffffff, rgb[y * 176 + x] & 0xffffff);

        p = new MenuPanel();
        p.setText("ab\nAcd\nB1ef");
        p.init(-1, 0, 0, 176, 204, 20, 0, true, 2);
        p.scrollDown();
        p.scrollDown();
        assertEquals(1, Game.num(p, "visibleLines"));
    }
}
