/*
 * Builds a fixed help screen with the race goal and the keypad controls, and adds a single Back
 * command that returns to the midlet's main menu.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public class InstructionsForm extends Form implements CommandListener {
	private final N40_EN_MacauRacingMIDlet midlet;
	private final Command backCommand;

	public InstructionsForm(N40_EN_MacauRacingMIDlet midlet) {
		super("Instructions");
		this.midlet = midlet;
		append("e the 1st car in completing 3 laps. Accelerate, steer and brake wisely to pass all the challenging bends and make sure your opponents don't pass you.\n");
		append("2/up - Accelerate\n");
		append("1/left - Turn left\n");
		append("3/right - Turn right\n");
		append("5/down - Brake\n");

		backCommand = new Command("Back", Command.BACK, 1);
		addCommand(backCommand);
		setCommandListener(this);
	}

	/**
	 * The command is never checked, so any command sent to this form goes to the main menu; only
	 * Back is ever added.
	 */
	public void commandAction(Command cmd, Displayable dis) {
		midlet.showMainMenu();
	}
}
