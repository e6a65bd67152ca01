/*
 * Wizard page that takes a license slip file path, typed or picked in a file chooser, and imports
 * it into the shared SanctuaryState when the user moves on. Every edit to the path field goes
 * through the DocumentListener methods to updateNextButton, which enables Next only while the
 * trimmed text is non-empty. onLeave checks that the path names a readable regular file, imports
 * it, then checks that the product became licensed. Any failure shows a dialog and throws
 * StepException, which keeps the wizard on this page; success sets state.autoRegister.
 */
package com.borland.sanctuary.lm.wizard;

import com.borland.sanctuary.c4.SanctException;
import com.borland.sanctuary.lm.sui.wizard.Icons;
import com.borland.sanctuary.lm.sui.wizard.Images;
import com.borland.sanctuary.lm.sui.wizard.PageContainer;
import com.borland.sanctuary.lm.sui.wizard.StepException;
import com.borland.sanctuary.lm.sui.wizard.WizardContainer;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.TextEvent;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.MessageFormat;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class ImportPage extends PageContainer
        implements DocumentListener {
    private static final String title = Res.importTitle;
    /**
     * Loaded relative to ImportPage's class and used as the browse button's icon.
     */
    public static final Image dotdotdotImage =
            Images.getImage(ImportPage.class, "dotdotdot.gif");
    public static final Icon dotdotdotIcon = Icons.createIcon(dotdotdotImage);
    private SanctuaryState state;
    private JPanel panel = new JPanel(new GridBagLayout());
    private JLabel label = new JLabel(Res.fileLabel);
    private JTextField pathField = new JTextField();
    private JButton browseButton = new JButton(dotdotdotIcon);
    private URL url;
    private File file = null;
    private String path = "";

    /**
     * Exceptions from init are only printed, so the page may be shown partly built.
     */
    public ImportPage(SanctuaryState state) {
        this.state = state;

        try {
            init();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void init() throws Exception {
        this.setPageTitle(title);
        this.setWideIcon(SanctuaryState.getLargeIcon());
        this.setInstructions(Res.importInstructions);
        this.setLayout(new GridBagLayout());

        this.pathField.setEditable(true);
        this.panel.setPreferredSize(new Dimension(400, 120));

        this.browseButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                browse();
            }
        });

        // Created but never registered with any component.
        new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                updateNextButton();
            }
        };

        // Label anchored WEST with no fill, field CENTER with HORIZONTAL fill and weightx 1 so it
        // takes the spare width, button anchored EAST, all in row 0.
        this.panel.add(this.label, new GridBagConstraints(0, 0, 1, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(4, 24, 0, 0), 0, 0));
        this.panel.add(this.pathField, new GridBagConstraints(1, 0, 1, 1, 1.0D, 0.0D, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(4, 4, 0, 0), 0, 0));
        this.panel.add(this.browseButton, new GridBagConstraints(2, 0, 1, 1, 0.0D, 0.0D, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(4, 4, 0, 0), 0, 0));
        // Inner panel sits at gridy 4 with BOTH fill and weights 1, so it absorbs the page's
        // extra space.
        this.add(this.panel, new GridBagConstraints(0, 4, 1, 1, 1.0D, 1.0D, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(12, 4, 4, 4), 0, 0));

        // Registered last; from here on every keystroke and every setText, including the one in
        // browse(), re-runs updateNextButton.
        this.pathField.getDocument().addDocumentListener(this);
    }

    public void insertUpdate(DocumentEvent e) {
        this.updateNextButton();
    }

    public void removeUpdate(DocumentEvent e) {
        this.updateNextButton();
    }

    public void changedUpdate(DocumentEvent e) {
        this.updateNextButton();
    }

    public void textValueChanged(TextEvent e) {
        this.updateNextButton();
    }

    /**
     * Reads the field text rather than the file cached by browse(), so typed edits always win. A
     * directory or a missing path fails the exists/isFile test and gets fileNotFound before
     * readability is checked.
     */
    public void onLeave() throws StepException {
        this.path = this.pathField.getText();
        this.file = new File(this.path);
        if (this.file.exists() && this.file.isFile()) {
            if (!this.file.canRead()) {
                JOptionPane.showMessageDialog(this, Res.cannotReadFile, Res.errorTitle, JOptionPane.ERROR_MESSAGE);
                throw new StepException();
            } else {
                try {
                    this.state.importSlipFile(this.file);
                    // An import can succeed and still leave the product unlicensed; a null or
                    // empty label is shown as unnamedProduct in the warning.
                    if (!this.state.isProductLicensed()) {
                        String e = this.state.getProductLabel();
                        if (e == null || e.equals("")) {
                            e = Res.unnamedProduct;
                        }

                        JOptionPane.showMessageDialog(this, MessageFormat.format(Res.productNotLicensed, e), Res.warningTitle, JOptionPane.WARNING_MESSAGE);
                        throw new StepException();
                    }
                } catch (SanctException ex) {
                    String msg = Res.importFailed;
                    // The detail is appended straight after importFailed, using noErrorDetails
                    // when the exception has no message.
                    JOptionPane.showMessageDialog(this, msg + (ex.getMessage() != null ? ex.getMessage() : Res.noErrorDetails), Res.errorTitle, JOptionPane.ERROR_MESSAGE);
                    throw new StepException();
                }

                // Reached only after a successful import of a licensed product.
                this.state.autoRegister = true;
                this.updateNextButton();
            }
        } else {
            JOptionPane.showMessageDialog(this, Res.fileNotFound, Res.errorTitle, JOptionPane.ERROR_MESSAGE);
            throw new StepException();
        }
    }

    /**
     * Resets the dialog title, repacks to the preferred sizes and re-evaluates Next each time the
     * page is refreshed.
     */
    public void refreshView(WizardContainer controller) {
        controller.getDialogParent().setTitle(SanctuaryState.defaultTitle);
        controller.getDialogParent().pack();
        this.updateNextButton();
    }

    boolean canFinish() {
        return true;
    }

    private boolean canAdvance() {
        return true;
    }

    public void release() {
        this.canAdvance();
        this.updateNextButton();
    }

    /**
     * Uses the inherited controller. Example: "   " trims to "" and disables Next; "a.slip"
     * enables it. Also overwrites the cached path.
     */
    private void updateNextButton() {
        this.path = this.pathField.getText();
        boolean canAdvance = !this.path.trim().equals("");
        this.controller.setNextEnabled(canAdvance);
    }

    /**
     * The null check on state makes a second call do nothing.
     */
    public void cleanup() {
        if (this.state != null) {
            this.state = null;
            this.removeAll();
        }

    }

    /**
     * The result of showDialog is not checked; a null selection puts "" in the field, which
     * disables Next through the document listener.
     */
    private void browse() {
        JFileChooser f = new JFileChooser();
        f.setFileSelectionMode(JFileChooser.FILES_ONLY);
        f.setFileFilter(new SlipFileFilter(this));
        f.setDialogTitle(Res.chooserTitle);
        f.showDialog(this, Res.chooserApprove);
        this.file = f.getSelectedFile();
        this.path = this.file != null ? this.file.getAbsolutePath() : "";
        this.pathField.setText(this.path);
    }

    private void setUrlFromPath(String path) {
        try {
            this.url = new URL("file", "localhost", path);
        } catch (MalformedURLException e) {
        }

    }
}
