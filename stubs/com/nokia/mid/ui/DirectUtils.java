package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Stand-in for the phone's Nokia UI API: hands out a DirectGraphics that draws through the MIDP 2.0
 * Graphics it wraps.
 */
public class DirectUtils {

    public static DirectGraphics getDirectGraphics(final Graphics graphics) {
        return new DirectGraphics() {

            public void drawImage(Image image, int x, int y, int anchor, int manipulation) {
                if ((manipulation & FLIP_HORIZONTAL) != 0) {
                    graphics.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(),
                            Sprite.TRANS_MIRROR, x, y, anchor);
                } else {
                    graphics.drawImage(image, x, y, anchor);
                }
            }

            // A fan of triangles from the first point covers any convex polygon.
            public void fillPolygon(int[] xPoints, int xOffset, int[] yPoints, int yOffset, int nPoints,
                    int argbColor) {
                int color = graphics.getColor();
                graphics.setColor(argbColor & 0xFFFFFF);
                for (int i = 2; i < nPoints; i++) {
                    graphics.fillTriangle(xPoints[xOffset], yPoints[yOffset],
                            xPoints[xOffset + i - 1], yPoints[yOffset + i - 1],
                            xPoints[xOffset + i], yPoints[yOffset + i]);
                }
                graphics.setColor(color);
            }
        };
    }
}
