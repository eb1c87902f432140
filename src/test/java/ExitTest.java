/*
 * Turns vibration off, sets a best time and exits from the menu, then checks the record written
 * and that the MIDlet is gone.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {

    @Test
    public void job11ExitWritesBestTimeAndSettingsAndEndsTheMidlet() throws Exception {
        Phone.startToMenu();
        Phone.choose("Settings");
        ((ChoiceGroup) Phone.shown(SettingsForm.class).get(0)).setSelectedIndex(1, false);
        Phone.press("OK");
        Phone.menu();
        Phone.canvas.bestTime = 75;

        Phone.choose("Exit game");
        // The exit closed the store; it is opened again to read what was written.
        RecordStore.openRecordStore("N40_EN_MacauRacing", false);

        // Best time, sound on, vibration off, then padding up to a fixed 40 characters.
        assertEquals("75/true/false/", Phone.record().substring(0, 14));
        assertEquals(40, Phone.record().length());
        // Some other MIDlet, or none, is current after the exit.
        assertNotSame(Phone.midlet, MIDletBridge.getCurrentMIDlet());
    }
}
