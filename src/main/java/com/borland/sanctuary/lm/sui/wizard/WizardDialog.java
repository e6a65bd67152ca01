/*
 * Hosts a Wizard in a modal, resizable dialog with Back, Next, Finish and Cancel buttons. Building
 * the dialog asks the wizard for its first page and its step count, then places a content panel
 * above a separated button strip. Next asks wizard.next for the following ViewProvider and stores
 * it in PageList. showPage then swaps the view, calls leave on the old page and activate on the
 * new one, and recomputes which buttons are enabled and which is the default. Finish calls
 * wizard.finish: a null result closes the dialog, and any other page is shown so the user can
 * correct it. Closing the window calls wizardCompleted once.
 */
package com.borland.sanctuary.lm.sui.wizard;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

public class WizardDialog extends BaseDialog implements WizardContainer {
    /**
     * When false, next and finish run on a new thread and show a wait cursor while the wizard
     * works.
     */
    private boolean useSwingThread = true;

    /**
     * Static and shared by every WizardDialog; setDialogSize, including the Linux branch in the
     * constructor, changes it for all dialogs created later.
     */
    private static Dimension dialogSize =
            new Dimension(new Integer(Res.sanctuaryWizardWidth).intValue(), new Integer(Res.sanctuaryWizardHeight).intValue());
    private static int minHeight = dialogSize.height + new Integer(Res.wizardHeightLinuxExtra).intValue();
    private static int minWidth = dialogSize.width + new Integer(Res.wizardWidthLinuxExtra).intValue();

    ButtonStripPanel navButtons = new ButtonStripPanel(true, false);
    ButtonStripPanel actionButtons = new ButtonStripPanel();

    JButton backButton = navButtons.createButton(Res.backButton, Res.backButtonMnemonic.charAt(0), true);
    JButton nextButton = navButtons.createButton(Res.nextButton, Res.nextButtonMnemonic.charAt(0), true);

    JButton finishButton = actionButtons.createButton(Res.finishButton, Res.finishButtonMnemonic.charAt(0), true);
    JButton cancelButton = actionButtons.createCancelButton(true);

    /**
     * Set to null after wizardCompleted has been called, which keeps that call from happening
     * twice.
     */
    Wizard wizard;
    int totalSteps;
    /**
     * Index into pages of the page now on screen; showPage is the only method here that changes
     * it.
     */
    int currentStep = 0;
    // pages shown so far, in step order
    PageList pages = new PageList();
    JPanel contentPanel = new JPanel(new BorderLayout());

    /**
     * Any exception from buildLayout is printed and the dialog is still built. If the wizard gives
     * no first page, pages stays empty and show does nothing.
     */
    public WizardDialog(Component parentDialog, Wizard wizard) {
        super(parentDialog, wizard.getWizardTitle(), true, false);
        this.wizard = wizard;

        String osName = System.getProperty("os.name");
        if (osName != null && osName.indexOf("Linux") != -1) {
            setDialogSize(minWidth, minHeight);
        }

        try {
            buildLayout();

            pack();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void setDialogSize(int width, int height) {
        dialogSize = new Dimension(width, height);
    }

    /**
     * Returns a copy, so callers cannot change the shared static size through it.
     */
    public static Dimension getDialogSize() {
        return new Dimension(dialogSize.width, dialogSize.height);
    }

    protected Dimension getDefaultSize() {
        return getDialogSize();
    }

    /**
     * Result lies between dialogSize and the screen size minus 40; for example with a 1024x768
     * screen, a 600x450 dialogSize and a 1100x300 layout size it returns 984x450.
     */
    public Dimension getPreferredSize() {
        Dimension rv = super.getPreferredSize();
        rv.width = Math.max(dialogSize.width, rv.width);
        rv.height = Math.max(dialogSize.height, rv.height);
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        rv.width = Math.min(screenSize.width - 40, rv.width);
        rv.height = Math.min(screenSize.height - 40, rv.height);
        // Asking for the preferred size also resizes the dialog to the value returned.
        setSize(rv);
        return rv;
    }

    public void show() {
        if (pages.pages.size() == 0)
            return;
        super.show();
    }

    public void setUseSwingThreadEnabled(boolean yes) {
        this.useSwingThread = yes;
    }

    /**
     * With several steps Finish keeps its Finish label and mnemonic; with one step the dialog
     * title is refreshed from the wizard and the button is labelled OK.
     */
    void updateButtons() {
        String newTitle = wizard.getWizardTitle();

        if (totalSteps > 1)
        {
            finishButton.setText(Res.finishButton);
            finishButton.setMnemonic(Res.finishButtonMnemonic.charAt(0));
        }
        else
        {
            setTitle(newTitle);
            finishButton.setText(Res.okButton);
        }

      }

    public Dialog getDialogParent() {
        return this;
    }

    /**
     * Default button order is Next if it is enabled and visible, then Finish if it is enabled,
     * else none.
     */
    public void setNextEnabled(boolean enabled) {
        nextButton.setEnabled(enabled);
        boolean setDefaultButton = false;
        if (nextButton.isEnabled() && nextButton.isVisible()) {
            setDefaultButton(nextButton);
            setDefaultButton = true;
        } else if (finishButton.isEnabled()) {
            setDefaultButton(finishButton);
            setDefaultButton = true;
        } else
            setDefaultButton(null);

    // re-layout the button strips after the default button changed
        if (setDefaultButton && isMetalLookAndFeel()) {
            // These strips are invalidated only under Metal on Solaris, which is what
            // isMetalLookAndFeel tests.
            actionButtons.invalidate();
            navButtons.invalidate();
    }
    }

    public void setBackEnabled(boolean enabled) {
        backButton.setEnabled(enabled);
    }

    public void setHelpEnabled(boolean enabled) {
    // do nothing
    }

    public void setHelpVisible(boolean visible) {
    // do nothing
    }

    public void setCancelEnabled(boolean enabled) {
        cancelButton.setEnabled(enabled);
    }

    private boolean isMetalLookAndFeel() {
        return Platform.IS_SOLARIS &&
                UIManager.getLookAndFeel().getClass().getName().equals(
                    "javax.swing.plaf.metal.MetalLookAndFeel");
    }

    /**
     * Unlike setNextEnabled, this leaves the default button unchanged when neither Next nor Finish
     * qualifies.
     */
    public void setFinishEnabled(boolean enabled) {
        finishButton.setEnabled(enabled);
        boolean setDefaultButton = false;
        if (nextButton.isEnabled() && nextButton.isVisible()) {
            setDefaultButton(nextButton);
            setDefaultButton = true;
        } else if (finishButton.isEnabled()) {
            setDefaultButton(finishButton);
            setDefaultButton = true;
        }

        // re-layout the button strips after the default button changed
        if (setDefaultButton && isMetalLookAndFeel()) {
            actionButtons.invalidate();
            navButtons.invalidate();
        }
    }

    public int getTotalSteps() {
        return totalSteps;
    }

    /**
     * Back and Next are shown or hidden only when the count crosses between one step and several;
     * for example going from 3 steps to 1 hides them and relabels Finish as OK.
     */
    public void setTotalSteps(int totalSteps) {
        if (totalSteps > 1 && this.totalSteps < 2) {
            backButton.setVisible(true);
            nextButton.setVisible(true);
            validate();
        } else if (totalSteps < 2 && this.totalSteps > 1) {
            backButton.setVisible(false);
            nextButton.setVisible(false);
            finishButton.setText(Res.okButton);
            validate();
        }

        this.totalSteps = totalSteps;

        // With currentStep 0 and 3 steps this gives Back disabled, Next enabled and Finish
        // disabled.
        backButton.setEnabled(currentStep > 0);
        nextButton.setEnabled(currentStep < this.totalSteps - 1);
        finishButton.setEnabled(currentStep == (this.totalSteps - 1));

        if (nextButton.isEnabled() && nextButton.isVisible()) {
            setDefaultButton(nextButton);
        } else {
            setDefaultButton(finishButton);
    }
        updateButtons();
    }

    /**
     * The first page has to exist before anything else is built; without one the method returns
     * before adding listeners or layout, and nothing is shown.
     */
    private void buildLayout() throws Exception {

        super.setResizable(true);

        // Create panel to show the first page of the wizard.
        ViewProvider page = wizard.invokeWizard(this);
        if (page == null)
            return;

        // Index 0 on an empty list simply appends the first page.
        pages.setPage(0, page);

        // init the total step count
        totalSteps = wizard.initTotalSteps();

        if (totalSteps > 1) {
            backButton.setVisible(true);
            nextButton.setVisible(true);
        } else {
            backButton.setVisible(false);
            nextButton.setVisible(false);
        }

        contentPanel.setBorder(new EmptyBorder(10, 10, 10, 10));

        // install action handlers
        backButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                back();
            }
        });
        nextButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                next();
            }
        });
        finishButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                finish();
            }
        });
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });

        // layout
        JPanel buttonPanel = new JPanel(new BorderLayout());
        buttonPanel.add(navButtons, BorderLayout.CENTER);
        buttonPanel.add(actionButtons, BorderLayout.EAST);

        buttonPanel.setBorder(new SeparatorBorder(SeparatorBorder.TOP));

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(contentPanel, BorderLayout.CENTER);
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);

        // Runs after the layout is in place because showPage adds the page into contentPanel and
        // sizes the dialog from it.
        showPage(0);

        this.setCancelButton(cancelButton);

        // notify the wizard when it completes (either it is canceled,/closed or finished)
        this.addWindowListener(new WindowAdapter() {
            // Fires for Cancel, for a successful finish and for a closed window, since each ends
            // in dispose.
            public void windowClosed(WindowEvent e) {
                if (wizard != null) {
                    wizard.wizardCompleted();
                    wizard = null;
                }
            }
        });
    }

    /**
     * Each call asks the ViewProvider for a view, so any step that is shown again goes through
     * createView again.
     */
    void showPage(int index) {
        Component newPage = pages.getPage(index).createView(this);
        // keep the new page hidden until it is in the container tree
        newPage.setVisible(false);
        // Applies the current look and feel to the new view before it is added.
        SwingUtilities.updateComponentTreeUI(newPage);
        contentPanel.removeAll();

        // leave is skipped when the same index is shown again, for example the first showPage(0)
        // or a failed finish that stays on its step; activate still runs in that case.
        if (index != currentStep)
            pages.getPage(currentStep).leave();

        contentPanel.add(newPage, BorderLayout.CENTER);
        currentStep = index;

        // With 3 steps and index 2 this gives Back enabled, Next disabled and Finish enabled.
        backButton.setEnabled(currentStep > 0);
        nextButton.setEnabled(currentStep < totalSteps - 1);
        finishButton.setEnabled(currentStep == (totalSteps - 1));

        if (nextButton.isEnabled() && nextButton.isVisible()) {
            setDefaultButton(nextButton);
        } else if (finishButton.isEnabled()) {
            setDefaultButton(finishButton);
        } else
            setDefaultButton(null);
        updateButtons();

        newPage.setVisible(true);

        // The dialog only grows: a 600x450 window whose preferred size is 640x400 becomes 640x450.
        Dimension currSize = getSize();

        if ("Motif".equals(UIManager.getLookAndFeel().getID())) {
            pack();
            SwingUtilities.updateComponentTreeUI(actionButtons);
        }

        Dimension newMinSize = getPreferredSize();

        Dimension newSize =
                new Dimension(Math.max(currSize.width, newMinSize.width),
                        Math.max(currSize.height, newMinSize.height));

        setSize(newSize);

        this.repaint();
        this.validate();

        // Runs after the step-based button states are set, so a page that changes Finish, as
        // WizardPageWrapper does with canFinish, has the final say.
        pages.getPage(currentStep).activate(this);

        navButtons.repaint();
        navButtons.validate();

        actionButtons.repaint();
        actionButtons.validate();
    }

    /**
     * Back is enabled only when currentStep is above 0, so a button press never asks for index -1.
     */
    void back() {
        showPage(currentStep - 1);
    }

    /**
     * A StepException from wizard.next leaves the dialog on its current page with nothing changed.
     */
    void next() {

        if (!useSwingThread) {
            new Thread() {
                public void run() {
                ViewProvider page;

                try {
                    setCursor(new Cursor(Cursor.WAIT_CURSOR));
                    page = wizard.next(pages.getPage(currentStep), WizardDialog.this);

                    // setPage drops every page after the current one before appending; for example
                    // pages [A, B, C] at step 0 become [A, B'] when next returns B'.
                    pages.setPage(currentStep + 1, page);
                    showPage(currentStep + 1);
                    setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                } catch (StepException se) {
                    return;
                } finally {
                    setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                }
                }
            }.start();
        } else {
            ViewProvider page;

            try {
                page = wizard.next(pages.getPage(currentStep), this);

                pages.setPage(currentStep + 1, page);
                showPage(currentStep + 1);
            } catch (StepException se) {
                // do nothing
            }
        }
    }

    /**
     * Finish takes the same path whichever thread it runs on. When the wizard returns a page, that
     * page is shown if it was visited before. Otherwise wizard.next is called again from the
     * current step until it returns that same object; for example at step 1 with the failing page
     * at step 3, the loop stores a new page 2, then finds page 3 and shows it. A StepException
     * shows the last step reached. If no match turns up before totalSteps, the pages are stored
     * but the view stays where it was.
     */
    void finish() {
        if (!useSwingThread) {
            new Thread() {
                public void run() {
                    try {

                        setCursor(new Cursor(Cursor.WAIT_CURSOR));

                        final ViewProvider page = wizard.finish(pages.getPage(currentStep), WizardDialog.this);

                        // A null result from wizard.finish means every page passed and the dialog
                        // can close.
                        final boolean valid = page == null;
                        if (!valid) // validation failed
                        {
                            int failedStep = pages.indexOfPage(page);

                            // check if the failed page is show
                            if (failedStep > -1) {
                                showPage(failedStep); // show the failed page
                            } else {
                                // The failed page must be shown in order to let user fix it,
                                // but none of the previously shown pages is the target page.

                                // Step forward through the pages until the failed one is reached.
                                int page_i = currentStep;
                                try {
                                    for (; page_i < totalSteps; page_i++) {
                                        ViewProvider retryPage = wizard.next(pages.getPage(page_i), WizardDialog.this);
                        pages.setPage(page_i + 1, retryPage);

                                        // check to see the temp page is the same as page who failed
                                        if (page == retryPage) {
                                            showPage(page_i + 1);
                                            break;
                                        }
                                    }
                                } catch (StepException se) {
                                    showPage(page_i);
                                }
                            }

                            setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                        } else {
                            // closing the dialog.
                            SwingUtilities.invokeLater(new Runnable() {
                                // Closing is posted to the event thread so that dispose runs there
                                // rather than on the worker thread.
                                public void run() {
                                    setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                                    if (valid) {
                                        removeAll();
                                        dispose();
                                    }
                                }
                            });
                        }

                    } catch (StepException se) {
                        // can't continue, validation threw an exception
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                            }
                        });
                    }
                }
            }.start();

        } else {
            try {
                setCursor(new Cursor(Cursor.WAIT_CURSOR));

                final ViewProvider page = wizard.finish(pages.getPage(currentStep), this);

                final boolean valid = page == null;
                if (!valid) // validation failed
                {
                    int failedStep = pages.indexOfPage(page);

                    // check if the failed page is showing
                    if (failedStep > -1) {
                        showPage(failedStep); // show the failed page
                    } else {
                        // The failed page must be shown in order to let user fix it,
                        // but none of the previously shown pages is the target page.

                        // Step forward through the pages until the failed one is reached.
                        int page_i = currentStep;
                        try {
                            for (; page_i < totalSteps; page_i++) {
                                ViewProvider retryPage = wizard.next(pages.getPage(page_i), WizardDialog.this);
                                pages.setPage(page_i + 1, retryPage);

                                // check to see the temp page is the same as page who failed
                                if (page == retryPage) {
                                    showPage(page_i + 1);
                                    break;
                                }

                            }
                        } catch (StepException se) {
                            showPage(page_i);
                        }
                    }

                    setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                } else {
                    // closing the dialog.
                    removeAll();
                    // dispose fires windowClosed, which calls wizardCompleted.
                    dispose();
                }

            } catch (StepException se) {
                // can't continue, validation threw an exception
                setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
            }
        }
    }

    /**
     * Hands the current page to wizard.help.
     */
    void help() {
        ViewProvider page = pages.getPage(currentStep);
        if (page != null)
            wizard.help(page, this);
    }

    /**
     * Pages in step order. setPage cuts the list back to index and appends, so index should not
     * exceed the size; for size 3, setPage(1, p) removes entries 2 and 1 and leaves [first, p].
     */
    class PageList {

        ArrayList pages = new ArrayList();

        public void setPage(int index, ViewProvider page) {
            int size = pages.size();

            while (size > index)
                pages.remove(--size);

            pages.add(page);
        }

        public ViewProvider getPage(int index) {
            return (ViewProvider) pages.get(index);
        }


        /**
         * Uses equals through ArrayList.indexOf and returns -1 when the page was never stored.
         */
        public int indexOfPage(ViewProvider page) {
            return pages.indexOf(page);
    }
    }
}
