/*
 * Plays practice races to check that they have no opponents and save nothing, that pause can
 * resume, open settings and go to the title, and that rpm and position stay in bounds. Each test
 * ends on the menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.ChoiceGroup;

import org.junit.BeforeClass;
import org.junit.Test;

public class PracticeTest {

    @BeforeClass
    public static void startThePhone() {
        Phone.startToMenu();
    }

    @Test
    public void job3PracticeIsTheRaceWithoutOpponentsOrSaving() {
        RacingCanvas game = Phone.canvas;
        // Kept to show later that a practice result leaves the saved record as it was.
        String saved = Phone.record();
        Phone.startRace("Practice");
        assertEquals(0, game.championshipMode);
        Phone.raceToResults(100);
        assertEquals(0, game.obstacleCount);
        // The best time is still updated in memory; the 300 ms wait gives a late save time to
        // appear.
        Phone.waitFor("the best time", 2000, () -> game.bestTime > 0);
        Phone.sleep(300);
        assertEquals(saved, Phone.record());
        Phone.key(Phone.SOFT_LEFT);
        Phone.waitForState(10);
        Phone.menu();
    }

    @Test
    public void job6PauseResumesOpensSettingsAndGoesBackToTheTitle() {
        RacingCanvas game = Phone.canvas;
        Phone.startRace("Practice");
        // Both soft keys pause a race, into state 200 behind the pause menu.
        Phone.key(Phone.SOFT_LEFT);
        Phone.shown(PauseMenu.class);
        assertEquals(200, RacingCanvas.state);
        Phone.choose("Resume game");
        Phone.shown(RacingCanvas.class);
        assertEquals(30, RacingCanvas.state);
        Phone.canvas.keyPressed(Phone.UP);
        // Resume leaves the race running: held up moves the car on.
        Phone.waitFor("the race going on", 3000, () -> game.distance > 0);

        Phone.key(Phone.SOFT_RIGHT);
        Phone.shown(PauseMenu.class);
        Phone.choose("Setting");
        ChoiceGroup choices = (ChoiceGroup) Phone.shown(SettingsForm.class).get(0);
        choices.setSelectedIndex(1, false);
        Phone.press("OK");
        Phone.shown(RacingCanvas.class);
        // OK in settings opened from the pause menu goes straight back to the race, not to the
        // main menu.
        assertEquals(30, RacingCanvas.state);
        assertEquals(false, game.vibrationEnabled);
        int distance = game.distance;
        Phone.waitFor("the race going on", 3000, () -> game.distance > distance);

        Phone.key(Phone.SOFT_LEFT);
        Phone.shown(PauseMenu.class);
        Phone.choose("Back to title");
        Phone.shown(RacingCanvas.class);
        // Back to title lands on the canvas in state 10, from which the menu follows.
        assertEquals(10, RacingCanvas.state);
        Phone.menu();
    }

    /** rpm keeps within 0 to 200 and position within -240 to 260, whatever the keys. */
    @Test
    public void drivingKeysMoveRpmAndPositionWithinTheirBounds() {
        final RacingCanvas game = Phone.canvas;
        // Lowest and highest rpm, then lowest and highest position; starting at 0 they also count
        // the start.
        final int[] seen = {0, 0, 0, 0};
        Runnable watch = () -> {
            seen[0] = Math.min(seen[0], game.rpm);
            seen[1] = Math.max(seen[1], game.rpm);
            seen[2] = Math.min(seen[2], game.position);
            seen[3] = Math.max(seen[3], game.position);
        };
        Phone.startRace("Practice");
        game.keyPressed(Phone.UP);
        Phone.waitFor("rpm rising to 200", 15000, () -> { watch.run(); return game.rpm == 200; });
        // At rpm 200 the key stays held half a second more, so any rise past 200 would be seen.
        Phone.sleep(500);
        watch.run();
        game.keyReleased(Phone.UP);
        Phone.waitFor("rpm falling while coasting", 5000, () -> { watch.run(); return game.rpm == 0; });
        game.keyPressed(Phone.UP);
        Phone.waitFor("rpm rising", 5000, () -> game.rpm > 100);
        game.keyPressed(Phone.FIVE);
        // FIVE brakes rpm back to 0 from above 100.
        Phone.waitFor("rpm falling under the brake", 5000, () -> { watch.run(); return game.rpm == 0; });
        game.keyReleased(Phone.FIVE);
        assertEquals(0, seen[0]);
        assertEquals(200, seen[1]);

        game.keyPressed(Phone.LEFT);
        Phone.waitFor("the left edge", 10000, () -> { watch.run(); return game.position == -240; });
        game.keyPressed(Phone.RIGHT);
        // From the left edge the right key carries the car all the way to 260.
        Phone.waitFor("the right edge", 10000, () -> { watch.run(); return game.position == 260; });
        game.keyReleased(Phone.RIGHT);
        assertEquals(-240, seen[2]);
        assertEquals(260, seen[3]);

        Phone.key(Phone.SOFT_LEFT);
        Phone.shown(PauseMenu.class);
        Phone.choose("Back to title");
        Phone.menu();
    }
}
