/*
 * Watches the start from the first frame to the main menu, then checks the order and length of the
 * screens, the menu items, the music, and the saved record written on the first start and read on
 * the next.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.ArrayList;

import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

public class StartTest {

    /**
     * One entry per state change, with the time it was first seen.
     */
    private static final ArrayList<Integer> states = new ArrayList<Integer>();
    private static final ArrayList<Long> times = new ArrayList<Long>();

    /** Watches the screens from the first frame on, until the main menu shows. */
    @BeforeClass
    public static void startThePhone() {
        Phone.start();
        Phone.waitFor("the main menu", 20000, () -> {
            // A state is kept only when it differs from the last one seen, so [0, 10, 100] means
            // splash, title and menu with nothing between.
            if (states.isEmpty() || states.get(states.size() - 1) != RacingCanvas.state) {
                states.add(RacingCanvas.state);
                times.add(System.currentTimeMillis());
            }
            return Phone.screen() instanceof MainMenu;
        });
    }

    @Test
    public void job1StartShowsSplashTitleAndMenuWithMusic() {
        assertEquals("[0, 10, 100]", states.toString());
        // Polls every 10 ms, so each screen must last at least 1.5 s to pass.
        assertTrue("splash about 2 s", times.get(1) - times.get(0) >= 1500);
        assertTrue("title about 2 s", times.get(2) - times.get(1) >= 1500);
        List menu = (List) Phone.screen();
        String[] items = {"Championship", "Practice", "Settings", "High scores", "Instructions", "About",
            "Exit game"};
        assertEquals(items.length, menu.size());
        for (int i = 0; i < items.length; i++) {
            assertEquals(items[i], menu.getString(i));
        }
        // Exactly one play line on the console up to the menu.
        assertEquals(1, Phone.heard("[Sound] playing"));
    }

    @Test
    public void job12SavedDataIsWrittenFirstAndReadBackOnTheNextStart() throws Exception {
        assertEquals("0/true/true/****************************", Phone.record());

        RecordStore store = Phone.saves;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new DataOutputStream(bytes).writeUTF("42/false/true/**************************");
        store.setRecord(store.getNextRecordID() - 1, bytes.toByteArray(), 0, bytes.size());
        // A new canvas reads the record in its constructor and must leave it the only one.
        RacingCanvas next = new RacingCanvas(Phone.midlet);
        assertEquals(42, next.bestTime);
        assertEquals(false, next.soundEnabled);
        assertEquals(true, next.vibrationEnabled);
        assertEquals(1, store.getNumRecords());
    }
}
