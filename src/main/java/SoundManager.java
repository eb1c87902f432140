/*
 * Plays the game's music and vibration through the Nokia sound and device APIs. playMusic passes
 * the tone-format musicData to playSound, which creates one Sound on its first call and reuses it
 * after that, loading the data again with init before each play. stop halts that same player, so
 * it only works once playMusic has run at least once. vibrate starts a short vibration. Errors
 * from playing and vibrating are swallowed, so a failure leaves the device silent or still, with
 * no message.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.sound.SoundListener;
import com.nokia.mid.ui.DeviceControl;

public class SoundManager implements SoundListener {
	
	
	/**
	 * Simple tone set up in the constructor; no method shown here plays it.
	 */
	private Sound tone=null;
	/**
	 * Created lazily by playSound and shared with stop; it stays null until the first playMusic
	 * call.
	 */
	private Sound player=null;
	/**
	 * Tone-format bytes given to Sound with FORMAT_TONE; they are used only as they stand.
	 */
	private static final byte musicData[] =
		{(byte)2, (byte)74, (byte)58, (byte)64, (byte)4, (byte)1, (byte)-1, (byte)34, (byte)-94, (byte)76, (byte)73, (byte)-106, (byte)21, (byte)98, (byte)-118, (byte)49, (byte)38, (byte)88, (byte)85, (byte)-118, (byte)42, (byte)-60, (byte)-103, (byte)97, (byte)86, (byte)40, (byte)-93, (byte)18, (byte)101,
			(byte)-123, (byte)88, (byte)-94, (byte)76, (byte)73, (byte)86, (byte)28, (byte)97, (byte)86, (byte)26, (byte)97, (byte)38, (byte)21, (byte)97, (byte)-90, (byte)32, (byte)-45, (byte)18, (byte)73, (byte)-123, (byte)88, (byte)-125, (byte)-116, (byte)73, (byte)38, (byte)21, (byte)98, (byte)13, (byte)49, (byte)36,
			(byte)-104, (byte)-125, (byte)76, (byte)73, (byte)38, (byte)21, (byte)97, (byte)-90, (byte)28, (byte)97, (byte)118, (byte)20, (byte)98, (byte)-119, (byte)49, (byte)37, (byte)-40, (byte)81, (byte)-118, (byte)40, (byte)-60, (byte)-105, (byte)97, (byte)70, (byte)40, (byte)-109, (byte)18, (byte)93, (byte)-123,
			(byte)24, (byte)113, (byte)-123, (byte)24, (byte)-94, (byte)-116, (byte)73, (byte)70, (byte)25, (byte)98, (byte)14, (byte)49, (byte)37, (byte)88, (byte)101, (byte)-120, (byte)50, (byte)-61, (byte)-116, (byte)73, (byte)86, (byte)32, (byte)-45, (byte)14, (byte)49, (byte)37, (byte)88, (byte)-125,
			(byte)76, (byte)56, (byte)-61, (byte)44, (byte)56, (byte)-60, (byte)-107, (byte)97, (byte)-106, (byte)26, (byte)97, (byte)86, (byte)18, (byte)97, (byte)-58, (byte)21, (byte)97, (byte)38, (byte)40, (byte)-109, (byte)18, (byte)85, (byte)-124, (byte)-104, (byte)113, (byte)-123, (byte)88, (byte)73, (byte)-122,
			(byte)-104, (byte)73, (byte)-122, (byte)88, (byte)73, (byte)-122, (byte)24, (byte)-125, (byte)12, (byte)54, (byte)-60, (byte)-110, (byte)98, (byte)13, (byte)-79, (byte)36, (byte)-104, (byte)85, (byte)-120, (byte)48, (byte)-61, (byte)108, (byte)73, (byte)38, (byte)32, (byte)-37, (byte)18, (byte)73, (byte)-120, (byte)48,
			(byte)-61, (byte)108, (byte)73, (byte)38, (byte)24, (byte)97, (byte)-74, (byte)24, (byte)97, (byte)86, (byte)40, (byte)-117, (byte)18, (byte)97, (byte)-123, (byte)88, (byte)-94, (byte)76, (byte)73, (byte)-122, (byte)21, (byte)98, (byte)-118, (byte)-79, (byte)38, (byte)24, (byte)85, (byte)-118, (byte)40, (byte)-60,
			(byte)-107, (byte)98, (byte)-119, (byte)49, (byte)37, (byte)88, (byte)-94, (byte)-116, (byte)73, (byte)-106, (byte)27, (byte)98, (byte)-120, (byte)-79, (byte)38, (byte)24, (byte)101, (byte)-122, (byte)-40, (byte)81, (byte)-122, (byte)88, (byte)69, (byte)-124, (byte)-104, (byte)81, (byte)-124,
			(byte)88, (byte)-125, (byte)108, (byte)73, (byte)22, (byte)32, (byte)-53, (byte)8, (byte)0, (byte)-128, (byte)8, (byte)0, (byte)-128, (byte)8, (byte)0, (byte)-128, (byte)8, (byte)0, (byte)-128, (byte)8, (byte)0,
			(byte)-128, (byte)8, (byte)0, (byte)-128, (byte)8, (byte)48, (byte)-45, (byte)14, (byte)49, (byte)36, (byte)-104, (byte)81, (byte)4, (byte)-104, (byte)81, (byte)-123, (byte)80, (byte)81, (byte)-123, (byte)88, (byte)93,
			(byte)-91, (byte)90, (byte)93, (byte)-124, (byte)24, (byte)-125, (byte)-116, (byte)73, (byte)38, (byte)20, (byte)97, (byte)84, (byte)20, (byte)97, (byte)86, (byte)23, (byte)65, (byte)86, (byte)23, (byte)97, (byte)-58,
			(byte)-102, (byte)105, (byte)-58, (byte)40, (byte)-112, (byte)74, (byte)16, (byte)-88, (byte)76, (byte)-112, (byte)-72, (byte)74, (byte)-112, (byte)-72, (byte)72, (byte)0, (byte)-128, (byte)8, (byte)0, (byte)-128, (byte)8, (byte)0, (byte)-128,
			(byte)8, (byte)0, (byte)-128, (byte)8, (byte)0, (byte)-128, (byte)8, (byte)0, (byte)-128, (byte)8, (byte)0, (byte)-128, (byte)0, (byte)0};
	private static final byte emptyA[] = {};
	private static final byte emptyB[] = {};
	private static final byte emptyC[] = {};
	private static final byte extraData[] =
		new byte[11];
	static {
		extraData[0] = (byte)2;
		extraData[1] = (byte)74;
		extraData[2] = (byte)58;
		extraData[3] = (byte)97;
		extraData[4] = (byte)29;
		extraData[5] = (byte)-123;
		extraData[6] = (byte)-75;
		extraData[7] = (byte)-107;
		extraData[8] = (byte)-67;
		extraData[9] = (byte)-39;
		extraData[10] = (byte)-107;
	}

	/**
	 * State changes from the player are ignored; the listener is set only so the player has one.
	 */
	public void soundStateChanged(Sound source,int state){}
	
	private void playSound(byte[] sound,int loops){
		try{
		// Only the first call builds the Sound, so every later call reuses one player and sets its
		// gain only once.
		if (player == null) {
			 player = new Sound(sound, Sound.FORMAT_TONE);
			player.setSoundListener(this);
			// 250 is near the top of the 0–255 gain range of the Nokia Sound API.
			player.setGain(250);
		}
		// init loads the given data again on each call, even on the first call right after the
		// constructor, so the same player can switch data.
		player.init(sound, Sound.FORMAT_TONE);			  
		player.play(loops);
	}catch(Exception ex){}
}
	/**
	 * Precondition: playMusic must have run, because player is only created there; SettingsForm
	 * calls this inside a try.
	 */
	public void stop(){
		player.stop();
	}
	public void playMusic(){
		
		// The loop count passed is 0, the value the Nokia Sound API reads as play without end, so
		// the music keeps going until stop is called.
		playSound(musicData,0);
	}	
	
public SoundManager() {
		 // Uses the frequency-and-duration constructor: 988 Hz for 4000 ms.
		 tone = new Sound(988,4000);
	}
public void vibrate(){
	try{
		 // Runs the vibrator at frequency 100 for 200 ms; any exception, such as on a device
		 // without a vibrator, is dropped.
		 DeviceControl.startVibra(100, 200);}
	catch(Exception e){}
	 
}
}
