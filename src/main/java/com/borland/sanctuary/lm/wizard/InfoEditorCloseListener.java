/*
 * Window listener that sends the InfoEditor window's close request to editor.exit(), so closing
 * the window follows the editor's own exit path.
 */
package com.borland.sanctuary.lm.wizard;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class InfoEditorCloseListener extends WindowAdapter {
    private final InfoEditor editor;

    InfoEditorCloseListener(InfoEditor editor) {
        this.editor = editor;
    }

    public void windowClosing(WindowEvent e) {
        this.editor.exit();
    }
}
