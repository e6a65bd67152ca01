package com.borland.sanctuary.lm.sui.wizard;

public interface Wizard {
    /**
    * Gets the title of the wizard.
    * @return The title
    */
    String getWizardTitle();

    /**
    * Gets the total number of wizard steps.
    * @return The total number of steps.
    */
    int initTotalSteps();

    /**
    * Initial wizard invocation.
    * @param wizContainer The wizard container
    * @return the initial wizard step.
    */
    ViewProvider invokeWizard(WizardContainer wizContainer);

    /**
    * Completes the current step and returns the next step in the wizard.
    * @param currentViewProvider The current step
    * @param wizContainer The wizard container
    * @return The following step
    * @exception StepException An exception was thrown during the step
    */
    ViewProvider next(ViewProvider currentViewProvider, WizardContainer wizContainer) throws StepException;

    /**
    * Completes the current step.
    * @param currentViewProvider The current step
    * @param wizContainer The wizard container
    * @return The current step to be finished out
    * @exception StepException An exception was thrown during the step
    */
    ViewProvider finish(ViewProvider currentViewProvider, WizardContainer wizContainer) throws StepException;

    /**
    * Wizard help for specific wizard pages.
    * @param currentViewProvider The current step
    * @param wizContainer The wizard container
    */
    void help(ViewProvider currentViewProvider, WizardContainer wizContainer);

    void wizardCompleted();
}
