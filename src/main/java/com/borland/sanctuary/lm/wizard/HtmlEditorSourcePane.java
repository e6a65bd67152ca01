/*
 * Source pane for an HtmlEditorPanel that reports itself as not focus-traversable, so Tab focus
 * traversal skips it.
 */
package com.borland.sanctuary.lm.wizard;

import javax.swing.JTextPane;

class HtmlEditorSourcePane
extends JTextPane {
    private final InfoEditor.HtmlEditorPanel panel;

    HtmlEditorSourcePane(InfoEditor.HtmlEditorPanel panel) {
        this.panel = panel;
    }

    public boolean isFocusTraversable() {
        return false;
    }
}
