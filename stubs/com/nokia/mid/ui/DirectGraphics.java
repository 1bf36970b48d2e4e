package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Stand-in for the phone's Nokia UI API: draws images through a MIDP Graphics, mirrored left to
 * right when the manipulation holds 0x2000 (FLIP_HORIZONTAL).
 */
public class DirectGraphics {

    private final Graphics g;

    DirectGraphics(Graphics g) {
        this.g = g;
    }

    public void drawImage(Image img, int x, int y, int anchor, int manipulation) {
        if ((manipulation & 0x2000) != 0) {
            g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), Sprite.TRANS_MIRROR, x, y,
                anchor);
        }
        else {
            g.drawImage(img, x, y, anchor);
        }
    }
}
