package com.nokia.mid.sound;

/**
 * Stand-in for the phone's Nokia UI API: told when a Sound starts or stops playing.
 */
public interface SoundListener {

    void soundStateChanged(Sound sound, int event);
}
