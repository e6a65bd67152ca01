/*
 * Base panel for one wizard step. Subclasses give a title, description and icons; createPage wraps
 * the panel in a WizardPageWrapper, which the dialog handles as a ViewProvider. The wrapper copies
 * that metadata into its PageContainer at construction and forwards activate, leave and
 * checkComplete to the page's hooks and validation.
 */
package com.borland.sanctuary.lm.sui.wizard;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.Icon;

public abstract class WizardPage extends BasePanel implements Validatable {
    public WizardPage() {
        super();
    }

    public abstract String getTitle();
    public abstract String getDescription();
    public abstract Icon getIcon();
    public abstract Icon getLargeIcon();

    public ViewProvider createPage() {
        // wrap an instance
        return new WizardPageWrapper(this);
    }

    public boolean isInputValid() {
        return true;
    }

    /**
     * Overriding isInputValid also decides whether Finish is enabled when the page is activated,
     * unless canFinish is overridden as well.
     */
    public boolean canFinish() {
        return isInputValid();
    }

    public int getStartIndex() {
        return 0;
    }

    /**
     * Called once by the wrapper before the page is added to it.
     */
    public void initialize() {
    }

    public void onActivate(WizardContainer wizardContainer) {
    }

    public void onLeave() {
    }

    /**
     * Walks up the parent chain and returns true as soon as a WizardPageWrapper ancestor is found.
     */
    public boolean isInWizard() {
        // tells whether this page is placed inside a wizard page wrapper
        for (Component container = getParent();
             container != null;
             container = container.getParent()
        ) {
            if (container instanceof WizardPage.WizardPageWrapper) {
                return true;
            }
        }
        return false;
    }

    public static class WizardPageWrapper extends PageContainer {
        private final WizardPage page;

        public WizardPageWrapper(WizardPage page) {
            super();
            this.page = page;
            setCompactIcon(page.getIcon());
            setWideIcon(page.getLargeIcon());
            setPageTitle(page.getTitle());
            setInstructions(page.getDescription());
            setStartIndex(page.getStartIndex());

            setLayout(new BorderLayout());
            // initialize runs before the page is added to the wrapper.
            page.initialize();
            add(page);
        }

        public void activate(WizardContainer wizardContainer) {
            // Finish is set from canFinish before onActivate, so the page's hook can still change
            // it.
            wizardContainer.setFinishEnabled(page.canFinish());
            page.onActivate(wizardContainer);
        }

        public void leave() {
            page.onLeave();
        }

        public void checkComplete() throws StepException {
            // Turns a failed isInputValid into a StepException, the exception WizardDialog catches
            // to stay on a step.
            if (!page.isInputValid()) {
                throw new StepException();
            }
        }
    }

}
