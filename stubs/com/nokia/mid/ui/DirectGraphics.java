package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Stand-in for the phone's Nokia UI API: draws images through a MIDP Graphics, mirrored left to
 * right when the manipulation holds FLIP_HORIZONTAL.
 */
public class DirectGraphics {

    public static final int FLIP_HORIZONTAL = 0x2000;

    private final Graphics g;

    DirectGraphics(Graphics g) {
        this.g = g;
    }

    public void drawImage(Image img, int x, int y, int anchor, int manipulation) {
        if ((manipulation & FLIP_HORIZONTAL) != 0) {
            g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), Sprite.TRANS_MIRROR, x, y,
                anchor);
        }
        else {
            // Other manipulation bits are ignored, unlike Nokia's DirectGraphics, which also
            // rotates and flips vertically.
            g.drawImage(img, x, y, anchor);
        }
    }
}
