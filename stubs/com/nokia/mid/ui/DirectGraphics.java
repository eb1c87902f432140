package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

/**
 * Stand-in for the phone's Nokia UI API: the extra drawing calls of a Graphics, got from
 * DirectUtils.getDirectGraphics.
 */
public interface DirectGraphics {

    /** Manipulation flag: draws the image mirrored left to right. */
    int FLIP_HORIZONTAL = 1;

    void drawImage(Image image, int x, int y, int anchor, int manipulation);

    /** Fills a convex polygon in argbColor; the Graphics keeps its own colour. */
    void fillPolygon(int[] xPoints, int xOffset, int[] yPoints, int yOffset, int nPoints, int argbColor);
}
