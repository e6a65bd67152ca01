/*
 * The licence editor: a tree of the products and serial numbers the licence store holds, a panel
 * with the selected node's details and help in HTML, a popup menu per node (add, register, delete,
 * import, enable/disable, check out/in) and a File menu to import, save and exit.
 * The permission bits enable groups of actions: 1 serial numbers (add, register, delete),
 * 2 licences (enable/disable, check out/in), 4 files (import).
 */
package com.borland.sanctuary.lm.wizard;

import com.borland.sanctuary.c4.EventHandler;
import com.borland.sanctuary.c4.NetworkedLicense;
import com.borland.sanctuary.c4.Product;
import com.borland.sanctuary.c4.SanctException;
import com.borland.sanctuary.c4.SerialNumber;
import com.borland.sanctuary.c4.ServerHeartbeat;
import com.borland.sanctuary.lm.mgr.SlipManager;
import com.borland.sanctuary.lm.sui.help.FileHelpSource;
import com.borland.sanctuary.lm.sui.help.HelpHtmlFormatter;
import com.borland.sanctuary.lm.sui.help.HelpSource;
import com.borland.sanctuary.lm.sui.help.HtmlTags;
import com.borland.sanctuary.lm.sui.help.LevelHelpTable;
import com.borland.sanctuary.lm.sui.help.OptionHelpTable;
import com.borland.sanctuary.lm.sui.help.SimpleHelpTable;
import com.borland.sanctuary.lm.sui.wizard.WizardDialog;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.io.File;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.WindowConstants;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

public class InfoEditor extends JDialog {
    static final int PERMIT_SERIALS = 1;
    static final int PERMIT_LICENSES = 2;
    static final int PERMIT_FILES = 4;

    // node kinds
    static final int ROOT = 0;
    static final int PRODUCT = 1;
    static final int UNREGISTERED = 2;
    static final int SERIAL = 3;
    static final int UNLICENSED = 4;
    static final int TEMP_PRODUCT = 5;

    // actions
    static final int ADD = 0;
    static final int REGISTER = 1;
    static final int DELETE = 2;
    static final int IMPORT = 3;
    static final int ENABLE = 4;
    static final int CHECKOUT = 5;
    static final int CHECKIN = 6;
    static final int SAVE = 7;
    static final int EXIT = 8;

    SlipManager manager;
    int productId;
    int productIndex;
    int permissions;
    boolean changed = false;

    DefaultTreeModel model = new DefaultTreeModel(new DefaultMutableTreeNode());
    JTree tree = new JTree(model);
    HtmlEditorPanel details = new HtmlEditorPanel();
    JPopupMenu popup = new JPopupMenu();
    JMenuItem menuItem;
    JMenuItem deleteItem;
    InfoTreeNode selected;

    static public void uiSetup(String plaf) {
        SanctuaryWizard.uiSetup(plaf);
    }

    public InfoEditor(Frame owner, SlipManager manager, int productId, int productIndex, boolean modal, Image icon, int permissions) {
        super(owner, Res.editorTitle, modal);
        this.manager = manager;
        this.productId = productId;
        this.productIndex = productIndex;
        this.permissions = permissions;
        if (icon != null)
            setIconImage(icon);
        try {
            buildLayout();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        fillTree();
    }

    private void buildLayout() throws Exception {
        JMenuBar bar = new JMenuBar();
        JMenu file = new JMenu(Res.menuFile);
        file.setMnemonic(Res.menuFileMnemonic.charAt(0));
        file.add(createItem(Res.menuOpen, Res.menuOpenMnemonic, IMPORT, null, PERMIT_FILES));
        file.add(createItem(Res.menuSave, Res.menuSaveMnemonic, SAVE, null, 0));
        file.addSeparator();
        file.add(createItem(Res.menuExit, Res.menuExitMnemonic, EXIT, null, 0));
        bar.add(file);
        JMenu serial = new JMenu(Res.menuSerial);
        serial.setMnemonic(Res.menuSerialMnemonic.charAt(0));
        serial.add(createItem(Res.menuAdd, Res.menuAddMnemonic, ADD, null, PERMIT_SERIALS));
        menuItem = serial.add(createItem(Res.menuRegister, Res.menuRegisterMnemonic, REGISTER, null, PERMIT_SERIALS));
        deleteItem = serial.add(createItem(Res.menuDelete, Res.menuDeleteMnemonic, DELETE, null, PERMIT_SERIALS));
        menuItem.setEnabled(false);
        deleteItem.setEnabled(false);
        bar.add(serial);
        setJMenuBar(bar);

        tree.setRootVisible(true);
        tree.addMouseListener(new InfoEditorTreeMouseListener(this));
        tree.addTreeSelectionListener(new TreeSelectionListener() {
            public void valueChanged(TreeSelectionEvent e) {
                Object node = e.getPath().getLastPathComponent();
                if (node instanceof InfoTreeNode)
                    ((InfoTreeNode) node).select();
            }
        });
        JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(tree), details);
        split.setDividerLocation(260);
        getContentPane().add(split, BorderLayout.CENTER);

        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        addWindowListener(new InfoEditorCloseListener(this));
        setSize(700, 460);
        setLocationRelativeTo(null);
    }

    /**
     * A menu item for an action on the selected node (null) or on the given node, enabled when
     * the permissions hold the given bit (0: always).
     */
    JMenuItem createItem(String text, String mnemonic, final int action, final InfoTreeNode node, int permit) {
        JMenuItem item = new JMenuItem(text);
        item.setMnemonic(mnemonic.charAt(0));
        item.setEnabled((permissions & permit) == permit);
        item.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                perform(action, node != null ? node : selected);
            }
        });
        return item;
    }

    //-------------------------------------------------------------------
    // The tree: licensed products, unregistered serial numbers, unlicensed (temporary) products.
    //
    void fillTree() {
        InfoTreeNode root = new InfoTreeNode(this, ROOT, Res.rootLabel, null, null);
        Product[] temps = manager.getTempProductInfoSet();
        Product[] all = manager.getProductInfoSet();
        for (int i = 0; i < all.length; i++) {
            // attaches the borrow record a network licence's check-in and hours left read
            manager.finalizeProductInfo(all[i]);
            if (!contains(temps, all[i]))
                root.add(new InfoTreeNode(this, PRODUCT, productLabel(all[i]), all[i], null));
        }
        InfoTreeNode unregistered = new InfoTreeNode(this, UNREGISTERED, Res.unregisteredLabel, null, null);
        SerialNumber[] serials = manager.getUnregisteredSerialSet();
        for (int i = 0; i < serials.length; i++)
            unregistered.add(new InfoTreeNode(this, SERIAL, serials[i].getSerial(), null, serials[i]));
        root.add(unregistered);
        InfoTreeNode unlicensed = new InfoTreeNode(this, UNLICENSED, Res.unlicensedLabel, null, null);
        for (int i = 0; i < temps.length; i++)
            unlicensed.add(new InfoTreeNode(this, TEMP_PRODUCT, productLabel(temps[i]), temps[i], null));
        root.add(unlicensed);

        model.setRoot(root);
        for (int i = 0; i < tree.getRowCount(); i++)
            tree.expandRow(i);
        tree.setSelectionRow(0);
    }

    private static boolean contains(Product[] set, Product p) {
        for (int i = 0; i < set.length; i++)
            if (set[i] == p)
                return true;
        return false;
    }

    static String productLabel(Product p) {
        String title = p.getTitle();
        if (title == null || title.length() == 0)
            title = p.getProductIdLabel() + ' ' + p.getSkuLabel();
        String label = (p.isBeliseInfo() ? Res.beliseLabel : p.isFlexlmInfo() ? Res.flexlmLabel : Res.productLabel) + ' ' + title;
        if (!p.isEnabled())
            label += Res.disabledSuffix;
        else if (p.isTerm() && p.getDaysLeft() <= 0)
            label += Res.expiredSuffix;
        return label;
    }

    //-------------------------------------------------------------------
    // The details panel: the node's data and the help table of its menu commands.
    //
    String buildHtml(InfoTreeNode node) {
        Product p = node.product;
        HelpSource help;
        switch (node.kind) {
        case PRODUCT:
            if (p.isFlexlmInfo())
                help = new OptionHelpTable(OptionHelpTable.KIND_DEFAULT, true, true);
            else if (p.isBeliseInfo())
                help = new OptionHelpTable(p.getBorrowedMillisLeft() > 0 ? OptionHelpTable.KIND_ONE : OptionHelpTable.KIND_ZERO, false);
            else
                help = new OptionHelpTable(p.isEnabled());
            break;
        case UNREGISTERED:
            help = new LevelHelpTable(2);
            break;
        case SERIAL:
            help = new LevelHelpTable(11, node.getParent().getChildCount());
            break;
        case UNLICENSED:
        case TEMP_PRODUCT:
            help = new SimpleHelpTable();
            break;
        default:
            String html = new FileHelpSource(manager.getRootDir()).toHtml(false);
            return html.length() > 0 ? html : new HelpHtmlFormatter().toHtml(false);
        }
        StringBuffer sb = new StringBuffer(HtmlTags.boldFontOpen + node.toString() + HtmlTags.boldFontClose + "<br>");
        if (p != null) {
            sb.append(HtmlTags.tableOpen);
            row(sb, Res.detailTitle, p.getTitle());
            row(sb, Res.detailSku, p.getProductIdLabel() + ' ' + p.getSkuLabel());
            row(sb, Res.detailPlatform, p.getPlatformName());
            row(sb, Res.detailTerm, p.isTrial() ? Res.trialText : String.valueOf(p.getTermTypeId()));
            if (p.isTerm())
                row(sb, Res.detailDaysLeft, String.valueOf(p.getDaysLeft()));
            if (p.isBeliseInfo())
                row(sb, Res.detailHoursLeft, String.valueOf(p.getBorrowedMillisLeft() / 3600000L));
            row(sb, Res.detailSerial, p.getSerialNo());
            sb.append(HtmlTags.tableClose);
        }
        String html = help.toHtml(false);
        return HtmlTags.htmlBodyOpen + sb + html.substring(HtmlTags.htmlBodyOpen.length());
    }

    private static void row(StringBuffer sb, String label, String value) {
        sb.append("<tr>" + HtmlTags.cellFontOpen + label + HtmlTags.cellFontClose
                + HtmlTags.cellFontOpen + (value != null ? value : "") + HtmlTags.cellFontClose + "</tr>");
    }

    //-------------------------------------------------------------------
    // Actions
    //
    void perform(int action, InfoTreeNode node) {
        switch (action) {
        case ADD:
            addSerial();
            break;
        case REGISTER:
            register(node);
            break;
        case DELETE:
            delete(node);
            break;
        case IMPORT:
            importSlip();
            break;
        case ENABLE:
            node.product.setEnabled(!node.product.isEnabled());
            changed = true;
            break;
        case CHECKOUT:
            checkOut(node.product);
            break;
        case CHECKIN:
            checkIn(node.product);
            break;
        case SAVE:
            save();
            return;
        case EXIT:
            exit();
            return;
        }
        fillTree();
    }

    /**
     * Asks for two values in one dialog; true on OK.
     */
    private boolean askFields(String title, String label1, JTextField field1, String label2, JTextField field2) {
        JPanel panel = new JPanel(new GridLayout(2, 2, 6, 6));
        panel.add(new JLabel(label1));
        panel.add(field1);
        panel.add(new JLabel(label2));
        panel.add(field2);
        return JOptionPane.showConfirmDialog(this, panel, title, JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE) == JOptionPane.OK_OPTION;
    }

    void addSerial() {
        JTextField serialField = new JTextField(23);
        JTextField keyField = new JTextField(7);
        if (!askFields(Res.addSerialTitle, Res.serialPrompt, serialField, Res.keyPrompt, keyField))
            return;
        String serial = serialField.getText().trim();
        SerialNumber[] serials = manager.getSerialSet();
        for (int i = 0; i < serials.length; i++) {
            if (serials[i].getSerial().equalsIgnoreCase(serial)) {
                JOptionPane.showMessageDialog(this, Res.serialExistsMessage, Res.addSerialTitle, JOptionPane.ERROR_MESSAGE);
                return;
            }
        }
        if (manager.putSerial(serial, keyField.getText().trim()) == null) {
            JOptionPane.showMessageDialog(this, Res.invalidSerial, Res.errorDialogTitle, JOptionPane.ERROR_MESSAGE);
            return;
        }
        changed = true;
    }

    /**
     * Runs the registration wizard for the node's serial number, or for all unregistered ones.
     */
    void register(InfoTreeNode node) {
        SerialNumber[] serials = node.kind == SERIAL ? new SerialNumber[] { node.serial } : manager.getUnregisteredSerialSet();
        SanctuaryWizard wizard = new SanctuaryWizard(manager, productId, productIndex, true, serials);
        WizardDialog dialog = new WizardDialog(this, wizard);
        dialog.show();
        if (wizard.saveData())
            changed = true;
        dialog.dispose();
    }

    void delete(InfoTreeNode node) {
        if (node.kind == UNREGISTERED) {
            if (confirm(Res.continueDeletionAll, Res.confirmDeletionTitle)) {
                SerialNumber[] serials = manager.getUnregisteredSerialSet();
                for (int i = 0; i < serials.length; i++)
                    manager.removeSerial(serials[i].getSerial());
                changed = true;
            }
        }
        else if (node.kind == SERIAL) {
            if (confirm(node.serial.getSerial(), Res.removeSerialTitle)) {
                manager.removeSerial(node.serial.getSerial());
                changed = true;
            }
        }
        else if (node.product != null && confirm(node.toString(), Res.removeInfoTitle)) {
            manager.removeProductInfo(node.product);
            changed = true;
        }
    }

    void importSlip() {
        JFileChooser chooser = new JFileChooser(manager.getRootDir());
        chooser.setDialogTitle(Res.chooserTitle);
        chooser.setFileFilter(new InfoSlipFileFilter(this));
        if (chooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION)
            return;
        File file = chooser.getSelectedFile();
        try {
            manager.importSlip(file, false);
            changed = true;
        }
        catch (SanctException e) {
            JOptionPane.showMessageDialog(this, Res.importFailed + (e.getMessage() != null ? e.getMessage() : Res.noErrorDetails), Res.errorTitle, JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Borrows a network licence for offline use, for the hours and the account name asked for.
     */
    void checkOut(Product p) {
        JTextField userField = new JTextField(System.getProperty("user.name"), 16);
        JTextField hoursField = new JTextField(6);
        if (!askFields(Res.checkoutDialogTitle, Res.checkoutAccountLabel, userField, Res.hoursPrompt, hoursField))
            return;
        long hours;
        try {
            hours = Long.parseLong(hoursField.getText().trim());
        }
        catch (NumberFormatException e) {
            JOptionPane.showMessageDialog(this, Res.invalidHoursMessage, Res.invalidCheckoutTitle, JOptionPane.ERROR_MESSAGE);
            return;
        }
        if (hours <= 0) {
            JOptionPane.showMessageDialog(this, Res.invalidHoursLT0Message, Res.invalidCheckoutTitle, JOptionPane.ERROR_MESSAGE);
            return;
        }
        String user = userField.getText().trim();
        if (user.length() == 0) {
            JOptionPane.showMessageDialog(this, Res.invalidUserNameMessage, Res.invalidCheckoutTitle, JOptionPane.ERROR_MESSAGE);
            return;
        }
        NetworkedLicense license = manager.createLicense(p, new EditorEvents(), true);
        if (license == null || license.borrow(hours * 60, user) != 0) {
            String error = license != null && license.getErrorMessage() != null ? "\n" + license.getErrorMessage() : "";
            JOptionPane.showMessageDialog(this, Res.checkoutFailedMessage + error, Res.invalidCheckoutTitle, JOptionPane.ERROR_MESSAGE);
            return;
        }
        JOptionPane.showMessageDialog(this, Res.checkoutSuccessMessage, Res.licenseCheckoutTitle, JOptionPane.INFORMATION_MESSAGE);
        changed = true;
    }

    void checkIn(Product p) {
        if (!confirm(Res.continueCheckInQuestion, Res.confirmCheckinTitle))
            return;
        NetworkedLicense license = manager.createLicense(p, new EditorEvents(), true);
        if (license == null || license.checkin() != 0) {
            JOptionPane.showMessageDialog(this, Res.checkinError, Res.invalidCheckinTitle, JOptionPane.ERROR_MESSAGE);
            return;
        }
        changed = true;
    }

    private boolean confirm(String message, String title) {
        return JOptionPane.showConfirmDialog(this, message, title, JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
    }

    void save() {
        try {
            manager.synch();
            changed = false;
        }
        catch (SanctException e) {
            JOptionPane.showMessageDialog(this, e.getMessage(), Res.internalErrorTitle, JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Asks to save unsaved changes, then closes the editor.
     */
    public void exit() {
        if (changed) {
            int answer = JOptionPane.showConfirmDialog(this, Res.saveChangesPrompt, Res.editorTitle, JOptionPane.YES_NO_CANCEL_OPTION);
            if (answer == JOptionPane.CANCEL_OPTION || answer == JOptionPane.CLOSED_OPTION)
                return;
            if (answer == JOptionPane.YES_OPTION)
                save();
        }
        dispose();
    }

    /**
     * Starts a new popup menu; the node under the pointer fills and shows it.
     */
    public void showPopupMenu() {
        popup.setVisible(false);
        popup.removeAll();
    }

    /**
     * Events of the licences checked out or in here: passed on unchanged.
     */
    static class EditorEvents implements EventHandler {
        public int handleEvent(int lserverStatus, NetworkedLicense info, ServerHeartbeat heartbeatInfo, int previousStatus) {
            return previousStatus;
        }
    }

    //-------------------------------------------------------------------
    // A node of the tree: a product, a serial number or a group of them.
    //
    static class InfoTreeNode extends DefaultMutableTreeNode {
        InfoEditor editor;
        int kind;
        Product product;
        SerialNumber serial;

        InfoTreeNode(InfoEditor editor, int kind, String label, Product product, SerialNumber serial) {
            super(label);
            this.editor = editor;
            this.kind = kind;
            this.product = product;
            this.serial = serial;
        }

        /**
         * Shows the node's details and enables the Register and Delete menu items that apply.
         */
        void select() {
            editor.selected = this;
            editor.details.setHtml(editor.buildHtml(this));
            boolean serials = (editor.permissions & PERMIT_SERIALS) != 0;
            editor.menuItem.setEnabled(serials && (kind == SERIAL || kind == UNREGISTERED && getChildCount() > 0));
            editor.deleteItem.setEnabled(serials && kind != ROOT && kind != UNLICENSED);
        }

        static void showNodeMenu(InfoTreeNode node, MouseEvent e) {
            InfoEditor editor = node.editor;
            JPopupMenu popup = editor.popup;
            switch (node.kind) {
            case ROOT:
            case UNLICENSED:
                popup.add(editor.createItem(Res.popupImport, "\0", IMPORT, node, PERMIT_FILES));
                break;
            case UNREGISTERED:
                popup.add(editor.createItem(Res.menuAdd, "\0", ADD, node, PERMIT_SERIALS));
                popup.add(editor.createItem(Res.popupRegisterAll, "\0", REGISTER, node, PERMIT_SERIALS)).setEnabled(node.getChildCount() > 0 && (editor.permissions & PERMIT_SERIALS) != 0);
                popup.add(editor.createItem(Res.popupDeleteAll, "\0", DELETE, node, PERMIT_SERIALS));
                popup.add(editor.createItem(Res.popupImport, "\0", IMPORT, node, PERMIT_FILES));
                break;
            case SERIAL:
                popup.add(editor.createItem(Res.popupRegister, "\0", REGISTER, node, PERMIT_SERIALS));
                popup.add(editor.createItem(Res.popupDelete, "\0", DELETE, node, PERMIT_SERIALS));
                break;
            default:
                Product p = node.product;
                popup.add(editor.createItem(p.isEnabled() ? Res.popupDisable : Res.popupEnable, "\0", ENABLE, node, PERMIT_LICENSES));
                if (p.isBeliseInfo() || p.isFlexlmInfo()) {
                    popup.add(editor.createItem(Res.popupCheckOut, "\0", CHECKOUT, node, PERMIT_LICENSES));
                    popup.add(editor.createItem(Res.popupCheckIn, "\0", CHECKIN, node, PERMIT_LICENSES));
                }
                popup.add(editor.createItem(Res.popupDeleteSuite, "\0", DELETE, node, PERMIT_SERIALS));
            }
            popup.show(e.getComponent(), e.getX(), e.getY());
        }
    }

    //-------------------------------------------------------------------
    // The HTML view of the selected node; a right click offers to copy its text.
    //
    class HtmlEditorPanel extends JPanel {
        boolean popupTrigger;
        int mouseX, mouseY;
        HtmlEditorTextPane textPane = new HtmlEditorTextPane(this);

        HtmlEditorPanel() {
            super(new BorderLayout());
            textPane.setContentType("text/html");
            textPane.setEditable(false);
            textPane.addMouseListener(new HtmlEditorMouseListener(this));
            textPane.addMouseListener(new java.awt.event.MouseAdapter() {
                public void mousePressed(MouseEvent e) {
                    showCopyMenu();
                }

                public void mouseReleased(MouseEvent e) {
                    showCopyMenu();
                }
            });
            add(new JScrollPane(textPane), BorderLayout.CENTER);
        }

        void setHtml(String html) {
            textPane.setText(html);
            textPane.setCaretPosition(0);
        }

        void showCopyMenu() {
            if (!popupTrigger)
                return;
            JPopupMenu menu = new JPopupMenu();
            JMenuItem copy = menu.add(Res.copyButtonText);
            copy.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    if (textPane.getSelectedText() == null)
                        textPane.selectAll();
                    textPane.copy();
                }
            });
            menu.show(textPane, mouseX, mouseY);
        }
    }
}
