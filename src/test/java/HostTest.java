/*
 * Drives the MIDlet's lifecycle through MicroEmulator's MIDletAccess as a host would: pauseApp
 * must freeze play, startApp must let the hero walk again, and destroyApp must set exiting and end
 * the MIDlet.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

public class HostTest {
    static boolean paused() throws Exception {
        return (Boolean) Game.get(GameCanvas.class, "paused");
    }

    /** Job 16, Host pause: pauseApp pauses play, startApp resumes it, destroyApp ends the game. */
    @Test
    public void hostPausesResumesAndEndsTheGame() throws Exception {
        Game.play(0);
        MIDletAccess host = MIDletBridge.getMIDletAccess(Game.midlet);
        host.pauseApp();
        assertTrue(paused());
        // While paused, a held right key must leave the hero at its start x of 20.
        Game.press('6');
        Thread.sleep(300);
        Game.release('6');
        assertEquals(20, GameData.viewX);
        host.startApp();
        assertTrue(!paused());
        Game.hold('6', "walking again", () -> GameData.viewX > 20);
        host.destroyApp(true);
        assertTrue((Boolean) Game.get(GameCanvas.class, "exiting"));
        Game.until("the MIDlet is destroyed", () -> (Boolean) Game.get(Game.midlet, "destroyed"));
    }
}
