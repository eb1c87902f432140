/*
 * Shows the game's top-level menu as an implicit MIDP List of seven fixed labels and turns each
 * choice into a call on the MIDlet or the race canvas. The constructor fills the list from
 * menuItems, attaches a Select and an Exit command and registers itself as their listener, so
 * commandAction runs for both. Race entries first start a race on the canvas through one of its
 * start methods and only then ask the MIDlet to show it. Leaving, by menu item or by command, goes
 * through the canvas's saveAndExit.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

/**
 * Main menu of the MIDlet.
 */
public class MainMenu extends List implements CommandListener {

    /**
     * Reference to MIDlet class
     */
    private final N40_EN_MacauRacingMIDlet midlet;
    private final RacingCanvas game;

    /**
     * Select command
     */
    private final Command selectCommand;
    /**
     * Exit command
     */
    private final Command exitCommand;

    private static final String MENU_ITEM_CHAMPIONSHIP = "Championship";
    private static final String MENU_ITEM_PRACTICE = "Practice";
    private static final String MENU_ITEM_SETTINGS = "Settings";
    private static final String MENU_ITEM_HIGHSCORES = "High scores";
    private static final String MENU_ITEM_HELP = "Instructions";
    private static final String MENU_ITEM_ABOUT = "About";
    private static final String MENU_ITEM_EXIT = "Exit game";

    /**
     * Array order is the on-screen order. commandAction matches by label text, not by index, so
     * reordering needs no other change, but each label must stay unique.
     */
    private static final String[] menuItems = {
    	MENU_ITEM_CHAMPIONSHIP,
    	MENU_ITEM_PRACTICE,
    	MENU_ITEM_SETTINGS,
    	MENU_ITEM_HIGHSCORES,
    	MENU_ITEM_HELP,
    	MENU_ITEM_ABOUT,
    	MENU_ITEM_EXIT
    };

    /**
     * Builds the main menu.
     *
     * @param midlet  reference to the MIDlet class
     * @param game    the game canvas
     */
    public MainMenu(N40_EN_MacauRacingMIDlet midlet, RacingCanvas game) {
        super("Menu", List.IMPLICIT);
        this.midlet = midlet;

        this.game = game;
        for (int i = 0; i < menuItems.length; i++) {
			append(menuItems[i], null);
		}

        selectCommand = new Command("Select", Command.OK, 1);
        exitCommand = new Command("Exit", Command.EXIT, 1);

        addCommand(selectCommand);
        addCommand(exitCommand);
        setCommandListener(this);
    }

    /**
     * Implements CommandListener.
     * Called when a command has been selected.
     *
     * @param command the command that was selected
     * @param displayable reference to the Displayable instance
     */
    public void commandAction(Command command, Displayable displayable) {
        // Read before the command is checked, so it is also evaluated for Exit. The list always
        // holds its seven items, so the selected index names one of them.
        String selectedMenu = getString(getSelectedIndex());
        if (command == selectCommand) {
            if (selectedMenu.equals(MENU_ITEM_CHAMPIONSHIP)) {
                // Championship and Practice differ only in which race-start method they call
                // before the display switches to the game.
                game.startObstacleRace();
                midlet.showGame();
            } else if (selectedMenu.equals(MENU_ITEM_PRACTICE)) {
                game.startNormalRace();
                midlet.showGame();
            } else if (selectedMenu.equals(MENU_ITEM_SETTINGS)) {
            	midlet.showSettings();
            } else if (selectedMenu.equals(MENU_ITEM_HIGHSCORES)) {
            	midlet.showHighScores();
            } else if (selectedMenu.equals(MENU_ITEM_HELP)) {
            	midlet.showInstructions();
            } else if (selectedMenu.equals(MENU_ITEM_ABOUT)) {
            	midlet.showAbout();
            } else if (selectedMenu.equals(MENU_ITEM_EXIT)) {
            	game.saveAndExit();
            }
        } else if (command == exitCommand) {
        	System.out.println("Selected R");
            game.saveAndExit();
        }
    }
}
