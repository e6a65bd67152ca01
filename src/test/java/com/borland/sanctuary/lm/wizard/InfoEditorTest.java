package com.borland.sanctuary.lm.wizard;

import static com.borland.sanctuary.lm.wizard.SwingDriver.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Method;
import java.util.TreeMap;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.borland.sanctuary.c4.Product;
import com.borland.sanctuary.c4.SerialNumber;
import com.borland.sanctuary.lm.mgr.OrderedProductInfo;
import com.borland.sanctuary.lm.mgr.SlipManager;

import standin.LicenseServer;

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

    /**
     * Puts a product into the store as an import does once the slip's checks have passed
     * (SlipManager.applyProduct): a 30-day evaluation (term 2) or a network licence (term 7, the custom attributes).
     */
    static OrderedProductInfo stored(SlipManager store, String id, String term, String serial, String... custom) throws Exception {
        TreeMap std = new TreeMap(), cust = new TreeMap();
        std.put("productid", id);
        std.put("title", "Product " + id);
        std.put("platform_label", "Linux");
        std.put("trial", term.equals("2") ? "1" : "0");
        std.put("termtype", term);
        std.put("xpdays", String.valueOf(30L * 24 * 60 * 60 * 1000));
        if (serial != null)
            std.put("serialno", serial);
        if (term.equals("7")) {
            // what a licence server request names: product, version and sku (whose key is hidden, blank)
            std.put("product", "prod");
            std.put("version", "1.0");
            std.put("", "ent");
        }
        for (int i = 0; i < custom.length; i += 2)
            cust.put(custom[i], custom[i + 1]);
        OrderedProductInfo p = new OrderedProductInfo(std, cust) {};
        Method apply = SlipManager.class.getDeclaredMethod("applyProduct", Product.class);
        apply.setAccessible(true);
        apply.invoke(store, p);
        onEdt(() -> { });
        return p;
    }

    InfoEditor.InfoTreeNode productNode() {
        onEdt(editor::fillTree);
        return (InfoEditor.InfoTreeNode) root().getChildAt(0);
    }

    /** The popup menu of a node, as its texts. */
    String menu(InfoEditor.InfoTreeNode node) {
        String items = "";
        onEdt(() -> {
            editor.setVisible(true);
            editor.showPopupMenu();
            InfoEditor.InfoTreeNode.showNodeMenu(node, new java.awt.event.MouseEvent(editor.tree,
                    java.awt.event.MouseEvent.MOUSE_PRESSED, 0, 0, 5, 5, 1, true, java.awt.event.MouseEvent.BUTTON3));
            editor.popup.setVisible(false);
        });
        for (java.awt.Component c : editor.popup.getComponents())
            items += ((javax.swing.JMenuItem) c).getText() + "|";
        return items;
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

    @Test
    void productShowsItsDetailsAndHelpAndDisablingLeavesItEnabled() throws Exception {
        OrderedProductInfo p = stored(store, "1", "2", null);
        InfoEditor.InfoTreeNode node = productNode();
        assertEquals(Res.productLabel + " Product 1", node.toString());
        onEdt(node::select);
        String html = editor.details.textPane.getText();
        assertTrue(html.contains("Product 1") && html.contains("Linux") && html.contains(Res.trialText) && html.contains(">30<"), html);
        assertTrue(html.contains("Disable"), html);
        assertEquals(Res.popupDisable + "|" + Res.popupDeleteSuite + "|", menu(node));
        // the enabled flag's attribute key and both its values are hidden (blank): the flag written reads back as enabled
        onEdt(() -> editor.perform(InfoEditor.ENABLE, node));
        assertTrue(p.isEnabled());
        assertTrue(editor.changed);
        assertEquals(Res.productLabel + " Product 1", productNode().toString());
    }

    @Test
    void deletingASerialOrAProductRemovesItsProducts() throws Exception {
        stored(store, "1", "2", "ABCD-EFGHJK-MNPQRS-TUVW");
        stored(store, "2", "2", null);
        // no serial passes its check here, so the store holds none: the serial's node is made directly
        SerialNumber serial = new SerialNumber() {
            public int getHostMask() { return 0; }
            public boolean isPreAssigned() { return false; }
            public String getSerial() { return "ABCD-EFGHJK-MNPQRS-TUVW"; }
            public String getValue() { return "ABC-DEF"; }
        };
        InfoEditor.InfoTreeNode serialNode = new InfoEditor.InfoTreeNode(editor, InfoEditor.SERIAL, serial.getSerial(), null, serial);
        JOptionPane ask = startModal(() -> editor.perform(InfoEditor.DELETE, serialNode));
        assertEquals(serial.getSerial(), ask.getMessage());
        answer(ask, JOptionPane.YES_OPTION);
        assertNull(store.getProductInfo(1, -1));
        InfoEditor.InfoTreeNode product = productNode();
        ask = startModal(() -> editor.perform(InfoEditor.DELETE, product));
        assertEquals(Res.removeInfoTitle, ((javax.swing.JDialog) javax.swing.SwingUtilities.getWindowAncestor(ask)).getTitle());
        answer(ask, JOptionPane.YES_OPTION);
        assertEquals(0, store.getProductInfoSet().length);
        assertTrue(editor.changed);
    }

    @Test
    void networkLicenceIsCheckedOutAndInAtTheLicenceServer() throws Exception {
        LicenseServer server = new LicenseServer(0);
        server.start();
        try {
            stored(store, "1", "7", null, "styp", "0", "ltyp", "0", "sip", "127.0.0.1", "sprt", String.valueOf(server.getPort()));
            InfoEditor.InfoTreeNode node = productNode();
            onEdt(node::select);
            assertTrue(editor.details.textPane.getText().contains(Res.detailHoursLeft.trim()));
            assertEquals(Res.popupDisable + "|" + Res.popupCheckOut + "|" + Res.popupCheckIn + "|" + Res.popupDeleteSuite + "|", menu(node));
            JOptionPane ask = startModal(() -> editor.perform(InfoEditor.CHECKOUT, node));
            onEdt(() -> ((JTextField) find(ask, JTextField.class, null).getParent().getComponent(3)).setText("0"));
            onEdt(() -> ask.setValue(JOptionPane.OK_OPTION));
            JOptionPane refused = waitForPane();
            assertEquals(Res.invalidHoursLT0Message, refused.getMessage());
            answer(refused, JOptionPane.OK_OPTION);
            assertEquals(0, server.requests.size());

            JOptionPane again = startModal(() -> editor.perform(InfoEditor.CHECKOUT, node));
            onEdt(() -> ((JTextField) find(again, JTextField.class, null).getParent().getComponent(3)).setText("2"));
            onEdt(() -> again.setValue(JOptionPane.OK_OPTION));
            refused = waitForPane();
            assertTrue(String.valueOf(refused.getMessage()).startsWith(Res.checkoutFailedMessage), String.valueOf(refused.getMessage()));
            answer(refused, JOptionPane.OK_OPTION);
            String[] borrow = ((String) server.requests.get(0)).split(",");
            assertEquals("110", borrow[7]);
            assertEquals("120", borrow[11]);

            answer(startModal(() -> editor.perform(InfoEditor.CHECKIN, node)), JOptionPane.YES_OPTION);
            assertEquals("113", ((String) server.requests.get(1)).split(",")[7]);
            assertTrue(editor.changed);
        } finally {
            server.close();
        }
    }
}
