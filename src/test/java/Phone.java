import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordStore;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

/**
 * Starts the MIDlet in MicroEmulator's display-less host, as the phone starts it, and drives it as
 * a player does: keys to the game canvas, commands to the screens.
 */
public class Phone {

    static final int UP = 50, LEFT = 49, RIGHT = 51, FIVE = 53, SIX = 54, FOUR = 52, HASH = 35;
    static final int SOFT_LEFT = -6, SOFT_RIGHT = -7;

    static N40_EN_MacauRacingMIDlet midlet;
    static DisplayAccess display;
    static RacingCanvas canvas;
    static RecordStore saves;
    private static final ByteArrayOutputStream console = new ByteArrayOutputStream();

    /** The console is copied, so that the speaker and the vibration can be heard. */
    static void start() {
        final PrintStream out = System.out;
        System.setOut(new PrintStream(new OutputStream() {
            public void write(int b) {
                out.write(b);
                synchronized (console) {
                    console.write(b);
                }
            }
        }, true));
        Headless.main(new String[] {"--appclassloader", "system", "N40_EN_MacauRacingMIDlet"});
        midlet = (N40_EN_MacauRacingMIDlet) MIDletBridge.getCurrentMIDlet();
        display = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
        waitFor("the game canvas", 5000, () -> screen() instanceof RacingCanvas);
        canvas = (RacingCanvas) screen();
        try {
            saves = RecordStore.openRecordStore("N40_EN_MacauRacing", false);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static void startToMenu() {
        start();
        waitFor("the main menu", 20000, () -> screen() instanceof MainMenu);
        waitForState(100);
    }

    /** The title sets state 100 just after it shows the menu; a player is never that quick. */
    static void menu() {
        shown(MainMenu.class);
        waitForState(100);
    }

    static void waitFor(String what, long ms, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + ms;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("waited " + ms + " ms for " + what + "; state " + RacingCanvas.state);
            }
            sleep(10);
        }
    }

    static void waitForState(int state) {
        waitFor("state " + state, 10000, () -> RacingCanvas.state == state);
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    static Displayable screen() {
        return display.getCurrent();
    }

    /** Waits until a screen of this type is on show, and gives it. */
    static <T> T shown(Class<T> type) {
        waitFor(type.getName(), 5000, () -> type.isInstance(screen()));
        return type.cast(screen());
    }

    /** Presses the command with this label on the screen on show, as its soft key does. */
    static void press(String label) {
        for (Object ui : display.getCurrentUI().getCommandsUI()) {
            Command command = ((CommandUI) ui).getCommand();
            if (command.getLabel().equals(label)) {
                display.commandAction(command, screen());
                return;
            }
        }
        fail("no command " + label + " on " + screen());
    }

    static void choose(String item) {
        List list = (List) screen();
        for (int i = 0; i < list.size(); i++) {
            if (list.getString(i).equals(item)) {
                list.setSelectedIndex(i, true);
                press("Select");
                return;
            }
        }
        fail("no item " + item);
    }

    static void key(int code) {
        canvas.keyPressed(code);
        canvas.keyReleased(code);
    }

    /** From the main menu through the car select screen to the race. */
    static void startRace(String mode) {
        choose(mode);
        waitForState(15);
        shown(RacingCanvas.class);
        key(FIVE);
        waitForState(30);
    }

    /** Holds up until rpm reaches minRpm, then ends each of the three laps with '#'. */
    static void raceToResults(int minRpm) {
        canvas.keyPressed(UP);
        waitFor("rpm " + minRpm, 10000, () -> canvas.rpm >= minRpm);
        for (int lap = 1; lap <= 3; lap++) {
            final int laps = lap;
            canvas.keyPressed(HASH);
            waitFor("lap " + lap, 5000, () -> canvas.lapsDone == laps);
        }
        waitForState(40);
        canvas.keyReleased(UP);
    }

    /**
     * Accelerates with the steering keys and holds the car left of the road's middle, looking six
     * rows ahead for the drift that the road's rises and falls will add. The last key stays held.
     */
    static void driveUntil(String what, long ms, BooleanSupplier done) {
        long end = System.currentTimeMillis() + ms;
        int held = 0;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("drove " + ms + " ms without " + what + "; distance " + canvas.distance);
            }
            int drift = canvas.heading + canvas.bend;
            for (int row = 1; row <= 6; row++) {
                drift -= canvas.trackSegments[canvas.distance + row];
            }
            int wanted = Math.max(-3, Math.min(3, (-74 - canvas.position) / 16));
            int key = drift > wanted ? LEFT : drift < wanted ? RIGHT : UP;
            if (key != held) {
                canvas.keyPressed(key);
                held = key;
            }
            sleep(20);
        }
    }

    static int heard(String line) {
        String text;
        synchronized (console) {
            text = console.toString();
        }
        int count = 0;
        for (int i = text.indexOf(line); i >= 0; i = text.indexOf(line, i + 1)) {
            count++;
        }
        return count;
    }

    /**
     * The record that the game keeps its best time and settings in. The emulator shares one open
     * flag among all who open a store, so this reads through the handle the game opened at its
     * start, neither opening nor closing it.
     */
    static String record() {
        try {
            byte[] data = saves.getRecord(saves.getNextRecordID() - 1);
            return new DataInputStream(new ByteArrayInputStream(data)).readUTF();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
