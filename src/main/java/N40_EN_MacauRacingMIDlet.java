import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet the phone starts. It owns the game canvas and the main menu, and every screen calls
 * it to show the next one.
 */
public class N40_EN_MacauRacingMIDlet extends MIDlet {

    private RacingCanvas canvas;
    private MainMenu mainMenu;

    /**
     * The canvas and the menu are made on the first start only, so a resume keeps the game.
     */
    public void startApp() {
        if (canvas == null) {
            canvas = new RacingCanvas(this);
            mainMenu = new MainMenu(this, canvas);
        }
        showGame();
        canvas.startThread();
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
        canvas.stopThread();
    }

    public void showMainMenu() {
        Display.getDisplay(this).setCurrent(mainMenu);
    }

    public void showGame() {
        Display.getDisplay(this).setCurrent(canvas);
    }

    public void showPauseMenu() {
        Display.getDisplay(this).setCurrent(new PauseMenu(this, canvas));
    }

    /**
     * SettingsForm and HighScoreForm read the canvas when they are built, so each showing builds a
     * new one.
     */
    public void showSettings() {
        Display.getDisplay(this).setCurrent(new SettingsForm(this, canvas));
    }

    public void showHighScores() {
        Display.getDisplay(this).setCurrent(new HighScoreForm(this, canvas));
    }

    public void showInstructions() {
        Display.getDisplay(this).setCurrent(new InstructionsForm(this));
    }

    public void showAbout() {
        Display.getDisplay(this).setCurrent(
                new Alert("About", "A three-lap street race for Series 40 phones.", null, null), mainMenu);
    }

    public void exitGame() {
        destroyApp(true);
        notifyDestroyed();
    }
}
