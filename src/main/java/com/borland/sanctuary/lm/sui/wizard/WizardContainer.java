package com.borland.sanctuary.lm.sui.wizard;

import java.awt.Dialog;

public interface WizardContainer {
    public Dialog getDialogParent();

    public int getTotalSteps();

    public void setUseSwingThreadEnabled(boolean yes);

    // Number of pages in the wizard
    public void setTotalSteps(int value);

    // Enables/disables the 'Next' button in the wizard
    public void setNextEnabled(boolean value);

    // Enables/disables the 'Back' button in the wizard
    public void setBackEnabled(boolean value);

    // Enables/disables the cancel button on the wizard
    public void setCancelEnabled(boolean value);

    // Enables/disables the 'Finish' button in the wizard
    public void setFinishEnabled(boolean value);

}
