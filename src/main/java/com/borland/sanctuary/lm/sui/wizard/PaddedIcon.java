/*
 * Wraps another Icon and reports it as taller by extraHeight while painting it unchanged, so
 * layouts reserve extra space below it without the image being stretched.
 */
package com.borland.sanctuary.lm.sui.wizard;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

public class PaddedIcon implements Icon {

    private Icon icon;
    private int extraHeight;

    public PaddedIcon(Icon icon, int extraHeight) {
        this.icon = icon;
        this.extraHeight = extraHeight;
    }

    public void paintIcon(Component c, Graphics g, int x, int y) {
        // Painting starts at y, so the added height is empty space under the wrapped icon.
        icon.paintIcon(c, g, x, y);
    }

    public int getIconWidth() {
        return icon.getIconWidth();
    }

    public int getIconHeight() {
        return icon.getIconHeight() + extraHeight;
    }
}
