/*
 * Drives a championship until an opponent is met, and expects a vibration of 100 for 200 ms and a
 * lower rpm to follow.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CrashTest {

    @Test
    public void job4MeetingAnOpponentCutsRpmAndVibrates() {
        Phone.startToMenu();
        RacingCanvas game = Phone.canvas;
        Phone.startRace("Championship");
        Phone.driveUntil("an opponent car on the nearest row", 120000, () -> game.crashed);
        int rpm = game.rpm;
        // The console must hold no vibration line from before the crash.
        assertEquals("no vibration before the crash", 0, Phone.heard("[Vibra]"));
        Phone.waitFor("a vibration", 1000, () -> Phone.heard("[Vibra] start 100 for 200 ms") > 0);
        Phone.waitFor("rpm cut from " + rpm, 1000, () -> game.rpm < rpm);
    }
}
