/*
 * Plays championships from the main menu to the results, checking car choice, lap times, the saved
 * best time, when a best time is replaced, and that opponent cars keep coming. Each test ends back
 * on the menu in state 100.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class ChampionshipTest {

    @BeforeClass
    public static void startThePhone() {
        Phone.startToMenu();
    }

    @Test
    public void job2ChampionshipRunsFromCarSelectToResultsAndSavesTheBestTime() {
        RacingCanvas game = Phone.canvas;
        Phone.choose("Championship");
        // State 15 is the car select screen, drawn on the game canvas itself.
        Phone.waitForState(15);
        Phone.shown(RacingCanvas.class);
        assertEquals(1, game.championshipMode);
        int[] left = {2, 1, 0, 2};
        int[] right = {0, 1, 2, 0};
        // With three cars, left from 0 gives 2, 1, 0, 2 and right from 2 gives 0, 1, 2, 0; each
        // direction's two key codes take turns.
        for (int i = 0; i < 4; i++) {
            Phone.key(i % 2 == 0 ? -3 : Phone.FOUR);
            assertEquals("left wraps", left[i], game.menuIndex);
        }
        for (int i = 0; i < 4; i++) {
            Phone.key(i % 2 == 0 ? -4 : Phone.SIX);
            assertEquals("right wraps", right[i], game.menuIndex);
        }
        Phone.key(Phone.FIVE);
        // FIVE takes the chosen car through states 20 and 25 to the race in state 30.
        Phone.waitForState(20);
        Phone.waitForState(25);
        Phone.waitForState(30);
        assertNotNull("room for opponent cars", game.obstacleDistances);

        Phone.raceToResults(100);
        assertEquals(3, game.lapsDone);
        assertTrue(game.raceStartTime <= game.lapTimes[0] && game.lapTimes[0] <= game.lapTimes[1]
                && game.lapTimes[1] <= game.lapTimes[2] && game.lapTimes[2] <= game.raceEndTime);
        // Race time in whole seconds: 12345 ms between start and end gives 12.
        int total = (int) ((game.raceEndTime - game.raceStartTime) / 1000);
        assertTrue(total > 0);
        Phone.waitFor("the best time", 2000, () -> game.bestTime == total);
        // The record starts with the best time, then the sound and vibration flags.
        Phone.waitFor("the saved best time", 2000, () -> Phone.record().startsWith(total + "/true/true/"));

        Phone.key(Phone.SOFT_RIGHT);
        Phone.waitForState(10);
        Phone.menu();
    }

    @Test
    public void bestTimeIsKeptOnlyWhenLower() {
        RacingCanvas game = Phone.canvas;
        Phone.startRace("Championship");
        Phone.raceToResults(160);
        int total = (int) ((game.raceEndTime - game.raceStartTime) / 1000);
        assertTrue(total > 1);

        // A best time above the result is expected to be replaced while the results show; one
        // below it must stay and be saved.
        game.bestTime = total + 100;
        Phone.waitFor("a higher best time replaced", 2000, () -> game.bestTime == total);
        game.bestTime = total - 1;
        Phone.waitFor("the kept best time saved", 2000, () -> Phone.record().startsWith((total - 1) + "/"));
        Phone.sleep(300);
        assertEquals(total - 1, game.bestTime);

        Phone.key(Phone.SOFT_LEFT);
        Phone.menu();
    }

    @Test
    public void opponentCarsKeepComingWhileTheCarStandsWhereTheySpawn() {
        RacingCanvas game = Phone.canvas;
        Phone.startRace("Championship");
        // Held at 135, the car meets a new opponent each time one drives out of view.
        Phone.waitFor("more than 50 opponent cars", 40000, () -> {
            game.distance = 135;
            return game.spawnCount > 50;
        });
        // The car never reaches a checkpoint line, so the race, still in state 30, ends on the
        // time-up screen in state 50.
        assertEquals(30, RacingCanvas.state);
        Phone.waitForState(50);
        Phone.key(Phone.SOFT_LEFT);
        Phone.waitForState(10);
        Phone.menu();
    }
}
