package com.borland.sanctuary.lm.wizard;

import static com.borland.sanctuary.lm.wizard.SwingDriver.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.FileWriter;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.borland.sanctuary.lm.mgr.SlipManager;

/** The licence editor as SlipManager.launchInfoEditor builds it (not modal here, so the test can drive it). */
class InfoEditorTest {
    @TempDir
    File dir;
    File data;
    SlipManager store;
    InfoEditor editor;

    @BeforeEach
    void open() throws Exception {
        assumeDisplay();
        data = new File(dir, "data");
        data.mkdirs();
        store = new SlipManager(data, dir, dir, 1);
        store.load();
        onEdt(() -> editor = new InfoEditor(null, store, 1, -1, false, null, 7));
    }

    @AfterEach
    void close() {
        if (editor != null)
            onEdt(editor::dispose);
    }

    InfoEditor.InfoTreeNode root() {
        return (InfoEditor.InfoTreeNode) editor.tree.getModel().getRoot();
    }

    @Test
    void listsTheStoreAndShowsTheHelpOfTheSelectedNode() {
        assertEquals(Res.rootLabel, root().toString());
        InfoEditor.InfoTreeNode unregistered = (InfoEditor.InfoTreeNode) root().getChildAt(0);
        assertEquals(Res.unregisteredLabel, unregistered.toString());
        assertEquals(0, unregistered.getChildCount());
        assertEquals(Res.unlicensedLabel, root().getChildAt(1).toString());
        onEdt(unregistered::select);
        String html = editor.details.textPane.getText();
        assertTrue(html.contains("Register All") && html.contains("Delete All"), html);
    }

    @Test
    void rightClickShowsTheNodesMenu() {
        onEdt(() -> {
            editor.setVisible(true);
            java.awt.Rectangle r = editor.tree.getRowBounds(1);
            editor.tree.dispatchEvent(new java.awt.event.MouseEvent(editor.tree, java.awt.event.MouseEvent.MOUSE_PRESSED,
                    0, 0, r.x + 5, r.y + 5, 1, true, java.awt.event.MouseEvent.BUTTON3));
        });
        assertTrue(editor.popup.isVisible());
        String items = "";
        for (java.awt.Component c : editor.popup.getComponents())
            items += ((javax.swing.JMenuItem) c).getText() + "|";
        assertEquals(Res.menuAdd + "|" + Res.popupRegisterAll + "|" + Res.popupDeleteAll + "|" + Res.popupImport + "|", items);
        assertSame(root().getChildAt(0), editor.selected);
    }

    @Test
    void serialWithABadCheckIsNotAdded() {
        JOptionPane ask = startModal(() -> editor.perform(InfoEditor.ADD, root()));
        onEdt(() -> {
            find(ask, JTextField.class, null).setText("ABCD-EFGHJK-MNPQRS-TUVW");
            ((JTextField) find(ask, JTextField.class, null).getParent().getComponent(3)).setText("ABC-DEF");
        });
        onEdt(() -> ask.setValue(JOptionPane.OK_OPTION));
        JOptionPane refused = waitForPane();
        assertEquals(Res.invalidSerial, refused.getMessage());
        answer(refused, JOptionPane.OK_OPTION);
        assertEquals(0, store.getSerialSet().length);
    }

    @Test
    void unsignedSlipFileIsNotImported() throws Exception {
        File slip = new File(dir, "bad.slip");
        FileWriter w = new FileWriter(slip);
        w.write("not a signed slip");
        w.close();
        javax.swing.SwingUtilities.invokeLater(() -> editor.perform(InfoEditor.IMPORT, root()));
        JFileChooser chooser = null;
        for (int i = 0; i < 100 && chooser == null; i++) {
            for (java.awt.Window win : java.awt.Window.getWindows())
                if (win.isShowing() && win instanceof javax.swing.JDialog)
                    chooser = find(((javax.swing.JDialog) win).getContentPane(), JFileChooser.class, null);
            sleep(100);
        }
        JFileChooser fc = chooser;
        onEdt(() -> {
            fc.setSelectedFile(slip);
            fc.approveSelection();
        });
        JOptionPane refused = waitForPane();
        assertTrue(String.valueOf(refused.getMessage()).startsWith(Res.importFailed));
        answer(refused, JOptionPane.OK_OPTION);
        assertFalse(editor.changed);
    }

    @Test
    void saveWritesTheLicenceFileAndExitCloses() {
        editor.changed = true;
        onEdt(() -> editor.perform(InfoEditor.SAVE, root()));
        assertFalse(editor.changed);
        assertTrue(new File(data, "borland.lic").isFile());
        onEdt(editor::exit);
        assertFalse(editor.isDisplayable());
    }
}
