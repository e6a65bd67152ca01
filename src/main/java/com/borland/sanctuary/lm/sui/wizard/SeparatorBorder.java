/*
 * Swing border that draws a two-pixel etched line on any chosen set of sides, using the look and
 * feel's separator shadow and highlight colors. The sides are a bit mask; updateInsets turns it
 * into insets of 2 for each drawn side and 0 for the rest, so the space reserved matches what
 * paintBorder draws.
 */
package com.borland.sanctuary.lm.sui.wizard;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.UIManager;
import javax.swing.border.Border;

public class SeparatorBorder implements Border {
    /**
     * Each side has its own nibble, so sides combine with |; for example TOP | BOTTOM is 0x0F0F
     * and gives insets of 2, 0, 2, 0.
     */
    public static final int ALL_SIDES = 0xFFFF;
    public static final int TOP = 0x000F;
    public static final int LEFT = 0x00F0;
    public static final int BOTTOM = 0x0F00;
    public static final int RIGHT = 0xF000;

    private int sides = ALL_SIDES;

    /**
     * Starts at 2 on every side to match the ALL_SIDES default, because the no-argument
     * constructor does not call updateInsets.
     */
    private Insets insets = new Insets(2, 2, 2, 2);

    protected void updateInsets() {
        insets.top = ((this.sides & TOP) != 0) ? 2 : 0;
        insets.left = ((this.sides & LEFT) != 0) ? 2 : 0;
        insets.bottom = ((this.sides & BOTTOM) != 0) ? 2 : 0;
        insets.right = ((this.sides & RIGHT) != 0) ? 2 : 0;
    }

    public SeparatorBorder() {
        super();
    }

    public SeparatorBorder(int sides) {
        super();
        this.sides = sides;
        updateInsets();
    }

    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
        Color shadow = UIManager.getColor("Separator.shadow");
        Color highlight = UIManager.getColor("Separator.highlight");

        // The caller's color is saved here and put back at the end, so painting the border leaves
        // the Graphics color as it was.
        Color cachedColor = g.getColor();

        // Paint the top
        if ((sides & TOP) != 0) {
            // On every side the shadow line comes first in reading order and the highlight second;
            // for the bottom and right edges that puts the shadow at width - 2 or height - 2 and
            // the highlight on the outermost pixel.
            g.setColor(shadow);
            g.drawLine(x, y, x + width - 1, y);
            g.setColor(highlight);
            g.drawLine(x, y + 1, x + width - 1, y + 1);
        }

        // Paint the left
        if ((sides & LEFT) != 0) {
            g.setColor(shadow);
            g.drawLine(x, y, x, y + height - 1);
            g.setColor(highlight);
            g.drawLine(x + 1, y, x + 1, y + height - 1);
        }

        // Paint the bottom
        if ((sides & BOTTOM) != 0) {
            g.setColor(shadow);
            g.drawLine(x, y + height - 2, x + width - 1, y + height - 2);
            g.setColor(highlight);
            g.drawLine(x, y + height - 1, x + width - 1, y + height - 1);
        }

        // Paint the right
        if ((sides & RIGHT) != 0) {
            g.setColor(shadow);
            g.drawLine(x + width - 2, y, x + width - 2, y + height - 1);
            g.setColor(highlight);
            g.drawLine(x + width - 1, y, x + width - 1, y + height - 1);
        }

        g.setColor(cachedColor);
    }

    public Insets getBorderInsets(Component c) {
        // The same Insets instance is returned on every call, kept current by updateInsets.
        return insets;
    }

    public boolean isBorderOpaque() {
        // Reports opaque because every pixel of a drawn side is painted, though sides that are
        // left out get zero insets and nothing is drawn there.
        return true;
    }
}
