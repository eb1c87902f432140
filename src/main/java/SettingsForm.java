/*
 * Shows Sound and Vibration checkboxes preset from the RacingCanvas fields, and on OK writes both
 * choices back to that canvas. Turning sound on starts the canvas's soundPlayer music and turning
 * it off stops it. The form then goes to the main menu when RacingCanvas.state is 100, and
 * otherwise resumes the race and shows the game.
 */
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public class SettingsForm extends Form implements CommandListener{

	private ChoiceGroup soundOptions;
	private final RacingCanvas settings;
	private final N40_EN_MacauRacingMIDlet midlet;
	public SoundManager sounds;
	public SettingsForm(N40_EN_MacauRacingMIDlet midlet, RacingCanvas settings){
		super("Settings");
		sounds=new SoundManager();
		this.settings=settings;
		this.midlet=midlet;
		sounds = null;
		// MULTIPLE lets both options be checked on their own; index 0 is Sound and index 1 is
		// Vibration, and the reads in commandAction depend on that order.
		soundOptions=new ChoiceGroup("",ChoiceGroup.MULTIPLE);
		soundOptions.append("Sound",null);
		soundOptions.append("Vibration",null);
		soundOptions.setSelectedIndex(0, this.settings.soundEnabled);
		soundOptions.setSelectedIndex(1, this.settings.vibrationEnabled);
		append(soundOptions);
		// The command has type CANCEL, but commandAction matches it by its label, so its type has
		// no effect here.
		addCommand(new Command("OK", Command.CANCEL, 1));
		setCommandListener(this);
	}
	public void commandAction(Command c, Displayable d){
		// Commands are matched by label text, so a change to the "OK" string in the constructor
		// must be made here as well.
		if(c.getLabel().equals("OK")){
			settings.soundEnabled=soundOptions.isSelected(0);
			// Each step has its own try, so a failure to start or stop music still lets the
			// vibration choice be stored and the screen change.
			try{
				if(settings.soundEnabled)
					settings.soundPlayer.playMusic();
				else
					settings.soundPlayer.stop();			
			}catch(Exception ex){System.out.println("error1="+ex);}
			settings.vibrationEnabled=soundOptions.isSelected(1);
			try{
				if(settings.vibrationEnabled){
					settings.vibrationEnabled=true;
					
				}else{
					settings.vibrationEnabled=false;
				}
			}catch(Exception ex){System.out.println("error2="+ex);}
			try{
				// the canvas state decides where the form returns to
				if(RacingCanvas.state==100){
					midlet.showMainMenu();
					System.out.println("100");
				}
				else{
					// resumeRace runs before showGame, so the canvas has resumed by the time it is
					// displayed again.
					settings.resumeRace();
					midlet.showGame();
					System.out.println("other");
				}
			} catch(Exception ex){System.out.println("error3="+ex);}	
		}
	}
	
}
