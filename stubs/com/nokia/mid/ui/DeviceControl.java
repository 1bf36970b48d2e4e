package com.nokia.mid.ui;

/**
 * Stand-in for the phone's Nokia UI API: the backlight. A desktop window has none, so setting it
 * changes nothing.
 */
public class DeviceControl {

    public static void setLights(int num, int level) {
    }
}
