package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * Stand-in for the phone's Nokia UI API: a Canvas that takes the whole screen, so the soft keys
 * reach keyPressed as KEY_SOFTKEY1 and KEY_SOFTKEY2.
 */
public abstract class FullCanvas extends Canvas {

    public static final int KEY_UP_ARROW = -1;
    public static final int KEY_DOWN_ARROW = -2;
    public static final int KEY_LEFT_ARROW = -3;
    public static final int KEY_RIGHT_ARROW = -4;
    public static final int KEY_SOFTKEY1 = -6;
    public static final int KEY_SOFTKEY2 = -7;

    /**
     * addCommand is still allowed here, unlike Nokia's FullCanvas, which throws
     * IllegalStateException.
     */
    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
