import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TimeOutTest {

    @Test
    public void job5CheckpointsSetTheClockBackUntilTimeRunsOut() {
        // Drives a practice race past the first section and checkpoint, then lets time run out.
        Phone.startToMenu();
        RacingCanvas game = Phone.canvas;
        Phone.startRace("Practice");
        Phone.driveUntil("the first section", 30000, () -> game.checkpointReached);
        // The section starts near distance 140; its index moves to 1 once its name stops showing.
        assertEquals(140, game.distance, 1);
        assertEquals(0, game.checkpointIndex);
        Phone.driveUntil("the end of its name", 10000, () -> !game.checkpointReached);
        assertEquals(1, game.checkpointIndex);

        Phone.driveUntil("the first checkpoint line", 30000, () -> game.distance >= 245);
        int clock = game.timeLeft;
        assertTrue(clock < 20);
        // Near distance 250 the clock, under 20 by then, is set back to 28.
        Phone.driveUntil("the clock set back", 5000, () -> game.timeLeft == 28);
        assertEquals(250, game.distance, 2);

        game.keyReleased(Phone.UP);
        // With up released the time-up screen, state 50, comes with the clock at 0.
        Phone.waitFor("the time-up screen", 45000, () -> RacingCanvas.state == 50);
        assertEquals(0, game.timeLeft);
        Phone.key(Phone.SOFT_LEFT);
        Phone.waitForState(10);
        Phone.menu();
    }
}
