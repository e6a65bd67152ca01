/*
 * Mouse handler for the InfoEditor tree that, on press and release alike, selects the node under
 * the pointer and, on a platform popup trigger, shows the editor's popup and the node's own menu.
 */
package com.borland.sanctuary.lm.wizard;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.tree.TreePath;

class InfoEditorTreeMouseListener
extends MouseAdapter {
    private final InfoEditor editor;

    InfoEditorTreeMouseListener(InfoEditor editor) {
        this.editor = editor;
    }

    /**
     * Both press and release are handled because isPopupTrigger is true on press on some platforms
     * and on release on others.
     */
    public void mousePressed(MouseEvent e) {
        this.handleMouse(e);
    }

    public void mouseReleased(MouseEvent e) {
        this.handleMouse(e);
    }

    private void handleMouse(MouseEvent e) {
        boolean popupTrigger = e.isPopupTrigger();
        if (popupTrigger) {
            this.editor.showPopupMenu();
        }
        int selRow = this.editor.tree.getRowForLocation(e.getX(), e.getY());
        if (popupTrigger) {
            // On a popup trigger the row is added to the existing selection rather than replacing
            // it.
            this.editor.tree.addSelectionRow(selRow);
        }
        TreePath path = this.editor.tree.getPathForLocation(e.getX(), e.getY());
        InfoEditor.InfoTreeNode node = null;
        // getRowForLocation gives -1 off any row; node then stays null, and menuItem and
        // deleteItem are disabled.
        if (selRow != -1) {
            node = (InfoEditor.InfoTreeNode)path.getLastPathComponent();
        }
        if (node != null) {
            node.select();
        } else {
            this.editor.menuItem.setEnabled(false);
            this.editor.deleteItem.setEnabled(false);
        }
        if (popupTrigger && node != null) {
            InfoEditor.InfoTreeNode.showNodeMenu(node, e);
        }
    }
}
