package com.nokia.mid.sound;

/**
 * Stand-in for the phone's Nokia UI API: the tone player. It takes the tune and plays nothing.
 */
public class Sound {

    public static final int FORMAT_TONE = 1;

    public Sound(byte[] data, int type) {
    }

    public void setGain(int gain) {
    }

    public void play(int loop) {
    }

    public void stop() {
    }
}
