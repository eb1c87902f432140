package com.nokia.mid.sound;

/**
 * Stand-in for the phone's Nokia UI API: the speaker. It keeps the tone or tune it is given and
 * tells the console when playback starts and when it stops.
 */
public class Sound {

    public static final int FORMAT_TONE = 1;

    private byte[] data;
    private int frequency;
    private long duration;
    private int gain = 255;
    private boolean playing;

    /** A single tone of the given frequency in Hz, lasting duration ms. */
    public Sound(int frequency, long duration) {
        this.frequency = frequency;
        this.duration = duration;
    }

    public Sound(byte[] data, int type) {
        init(data, type);
    }

    public void init(byte[] data, int type) {
        this.data = data;
    }

    public void setGain(int gain) {
        this.gain = gain;
    }

    /** Playback events are told on the console only, so the listener is not called. */
    public void setSoundListener(SoundListener listener) {
    }

    /** A loop count of 0 repeats until stop. */
    public void play(int loop) {
        if (playing) {
            return;
        }
        playing = true;
        System.out.println("[Sound] playing "
                + (data != null ? data.length + " bytes of tune" : frequency + " Hz for " + duration + " ms")
                + ", gain " + gain + (loop == 0 ? ", looped" : ", " + loop + " times"));
    }

    public void stop() {
        if (!playing) {
            return;
        }
        playing = false;
        System.out.println("[Sound] stopped");
    }
}
