/*
 * Pause list whose Select command resumes the race, opens settings or sends the canvas to its
 * title state, picking the branch by comparing the selected text with menuItems, then switches
 * screens through the midlet.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public class PauseMenu extends List implements CommandListener
{

    private final N40_EN_MacauRacingMIDlet midlet;
    private final RacingCanvas canvas;
    private final Command selectCommand;
    private static final String menuItems[] =
    {
        "Resume game", "Setting", "Back to title"
    };

    public PauseMenu(N40_EN_MacauRacingMIDlet game, RacingCanvas gameCanvas)
    {
        super("Paused", List.IMPLICIT);
        midlet = game;
        canvas = gameCanvas;
        for(int i = 0; i < menuItems.length; i++)
        {
            append(menuItems[i], null);
        }

        selectCommand = new Command("Select", Command.SCREEN, 1);
        addCommand(selectCommand);
        setCommandListener(this);
    }

    public void commandAction(Command command, Displayable displayable)
    {
        String s = getString(getSelectedIndex());
        if(command == selectCommand)
        {
            if(s.equals(menuItems[0]))
            {
                // beginRace only sets state 30, so the race continues from the unchanged distance,
                // rpm and timers.
                canvas.beginRace();
                midlet.showGame();
            } else
            if(s.equals(menuItems[1]))
            {
                midlet.showSettings();
            } else
            {
                // returnToTitle clears lap progress and sets state 10, which the game loop turns
                // into the main menu.
                canvas.returnToTitle();
                midlet.showGame();
            }
        }
    }
}
