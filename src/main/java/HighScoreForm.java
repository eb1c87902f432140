/*
 * Shows the canvas's best time as one line of text, and any command on the form hands control back
 * to the midlet's main menu.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public class HighScoreForm extends Form implements CommandListener
{

    private final N40_EN_MacauRacingMIDlet midlet;
    private final RacingCanvas canvas;
    private final Command backCommand;

    public HighScoreForm(N40_EN_MacauRacingMIDlet game, RacingCanvas gameCanvas)
    {
        super("High scores");
        midlet = game;
        canvas = gameCanvas;
        // bestTime is read once here, so a newer time appears only in a form built afterwards.
        append("Toal seconds: " + canvas.bestTime + " sec");
        // Every command returns to the main menu.
        backCommand = new Command("Back", Command.BACK, 1);
        addCommand(backCommand);
        setCommandListener(this);
    }

    public void commandAction(Command command, Displayable displayable)
    {
       midlet.showMainMenu();
    }
}
