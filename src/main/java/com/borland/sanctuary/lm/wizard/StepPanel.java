/*
 * Text view page that runs the inherited TextViewPage refresh and then shows section 5; its state
 * goes straight to the superclass.
 */
package com.borland.sanctuary.lm.wizard;

import com.borland.sanctuary.lm.sui.wizard.WizardContainer;

public class StepPanel extends TextViewPage
{
    private SanctuaryState pageState;
    public StepPanel(SanctuaryState state)
    {
        super(state);
    }
    
    /**
     * Refreshes the view and shows section 5.
     *
     *
     */
    public void refreshView(WizardContainer wizard)
    {
        super.refreshView(wizard);
        showSection(5);
    }
    
}
