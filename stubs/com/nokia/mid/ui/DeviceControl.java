package com.nokia.mid.ui;

/**
 * Stand-in for the phone's Nokia UI API: the vibration motor, told of on the console.
 */
public class DeviceControl {

    public static void startVibra(int frequency, long duration) {
        System.out.println("[Vibra] start " + frequency + " for " + duration + " ms");
    }
}
