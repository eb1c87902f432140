/*
 * Checks the menu screens that do not start a race: settings, high scores, instructions and About.
 * The phone starts once for the class, and each test returns to the menu and waits for state 100.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.junit.BeforeClass;
import org.junit.Test;

public class MenuTest {

    @BeforeClass
    public static void startThePhone() {
        Phone.startToMenu();
    }

    /**
     * Joins the text of every item, so it needs a form whose items are all StringItems.
     */
    private static String text(Form form) {
        String text = "";
        for (int i = 0; i < form.size(); i++) {
            text += ((StringItem) form.get(i)).getText();
        }
        return text;
    }

    @Test
    public void job7SettingsStartFromTheFlagsAndOkSetsThemAndTheMusic() {
        RacingCanvas game = Phone.canvas;
        Phone.choose("Settings");
        ChoiceGroup choices = (ChoiceGroup) Phone.shown(SettingsForm.class).get(0);
        // Item 0 is sound and item 1 vibration; the form starts from the canvas flags.
        assertEquals(game.soundEnabled, choices.isSelected(0));
        assertEquals(game.vibrationEnabled, choices.isSelected(1));
        choices.setSelectedIndex(0, false);
        choices.setSelectedIndex(1, false);
        int stops = Phone.heard("[Sound] stopped");
        Phone.press("OK");
        Phone.menu();
        assertEquals(false, game.soundEnabled);
        assertEquals(false, game.vibrationEnabled);
        // Turning sound off stops the music exactly once, as the console shows.
        assertEquals(stops + 1, Phone.heard("[Sound] stopped"));

        Phone.choose("Settings");
        choices = (ChoiceGroup) Phone.shown(SettingsForm.class).get(0);
        assertEquals(false, choices.isSelected(0));
        assertEquals(false, choices.isSelected(1));
        choices.setSelectedIndex(0, true);
        choices.setSelectedIndex(1, true);
        int plays = Phone.heard("[Sound] playing");
        Phone.press("OK");
        Phone.menu();
        assertEquals(true, game.soundEnabled);
        assertEquals(true, game.vibrationEnabled);
        // Turning it back on starts the music exactly once more.
        assertEquals(plays + 1, Phone.heard("[Sound] playing"));
    }

    @Test
    public void job8HighScoresShowTheBestTime() {
        Phone.canvas.bestTime = 57;
        Phone.choose("High scores");
        // The best time is read when the form is built, so the value set just before shows.
        assertTrue(text(Phone.shown(HighScoreForm.class)).endsWith(": 57 sec"));
        Phone.press("Back");
        Phone.menu();
    }

    @Test
    public void job9InstructionsShowTheHelpText() {
        Phone.choose("Instructions");
        // Any item may hold the line, since all are joined first.
        assertTrue(text(Phone.shown(InstructionsForm.class)).contains("2/up - Accelerate\n"));
        Phone.press("Back");
        Phone.menu();
    }

    @Test
    public void job10AboutShowsAndReturnsToTheMenu() {
        Phone.choose("About");
        Alert about = Phone.shown(Alert.class);
        assertEquals("About", about.getTitle());
        // OK on the alert leads back to the menu, as Phone.menu then checks.
        assertTrue(about.getString().length() > 0);
        Phone.press("OK");
        Phone.menu();
    }
}
