/*
 * Checks the Exit entry: from the main menu it chooses entry 5 and waits until the MIDlet is
 * destroyed.
 */
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ExitTest {
    /** Job 8, Exit: menu entry 5 ends the MIDlet. */
    @Test
    public void exitEndsTheMidlet() throws Exception {
        Game.menu();
        // Up from entry 0 wraps the cursor to entry 5.
        Game.tap('2');
        Game.tap('5');
        Game.until("the MIDlet is destroyed", () -> (Boolean) Game.get(Game.midlet, "destroyed"));
        assertTrue((Boolean) Game.get(GameCanvas.class, "exiting"));
    }
}
