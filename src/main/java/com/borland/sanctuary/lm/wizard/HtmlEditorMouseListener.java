/*
 * Writes, on every press and release, whether the event is a popup trigger and its x and y into
 * the owning HtmlEditorPanel's fields, replacing the earlier values.
 */
package com.borland.sanctuary.lm.wizard;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class HtmlEditorMouseListener
extends MouseAdapter {
    private final InfoEditor.HtmlEditorPanel panel;

    HtmlEditorMouseListener(InfoEditor.HtmlEditorPanel panel) {
        this.panel = panel;
    }

    /**
     * Both handlers are needed because the popup trigger arrives on press or on release depending
     * on the platform; the last event wins.
     */
    public void mouseReleased(MouseEvent e) {
        this.panel.popupTrigger = e.isPopupTrigger();
        this.panel.mouseX = e.getX();
        this.panel.mouseY = e.getY();
    }

    public void mousePressed(MouseEvent e) {
        this.panel.popupTrigger = e.isPopupTrigger();
        this.panel.mouseX = e.getX();
        this.panel.mouseY = e.getY();
    }
}
