/*
 * Final wizard page that summarizes the registration and installation results. The summary is
 * built once in the constructor from the shared state, so it reflects the state as it was when the
 * page was created. Entering the page marks the state finished and enables Finish and Back;
 * dispose resets the shared state.
 */
package com.borland.sanctuary.lm.wizard;

import com.borland.sanctuary.lm.sui.wizard.PageContainer;
import com.borland.sanctuary.lm.sui.wizard.StepException;
import com.borland.sanctuary.lm.sui.wizard.WizardContainer;

import java.awt.Dialog;

/**
 * Last page : has summary information returned.
 */
public class FinishPage extends PageContainer
{
  private static final String pageTitleKey = Res.finishPageTitle;

  private SanctuaryState state;

  public FinishPage(SanctuaryState state)
  {
    this.state = state;
    try
    {
      buildLayout();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
  private boolean canFinish()
  {
    return true;
  }
  public void validatePage() throws StepException
  {
    noAction();
  }
  public void enterPage(WizardContainer wc)
  {
    // The base entry logic runs first, and the button settings below then override it.
    super.enterPage(wc);
    wc.setFinishEnabled(true);
    wc.setBackEnabled(true);
    wc.setNextEnabled(false);
    // The state is marked finished as soon as the page is shown, before Finish is pressed.
    state.finished = true;
    noAction();
    Dialog dlg = wc.getDialogParent();
    dlg.setTitle(SanctuaryState.defaultTitle);
    dlg.pack();
  }
  public void commitPage()
  {
    canFinish();
  }
  private void noAction()
  {
  }
  private void buildLayout() throws Exception
  {
    setPageTitle(pageTitleKey);
    String strMessage = Res.finishMessageStart;
    strMessage += state.getRegistrationSummary();
    strMessage += Res.finishMessageMiddle;
    strMessage += state.getInstallSummary();
    strMessage += Res.finishMessageEnd;
    setInstructions(strMessage);
    setWideIcon(SanctuaryState.getLargeIcon());
  }
  public void dispose()
  {
    if (state != null)
    {
      // Unlike the other pages, disposing this one resets the shared state before dropping it.
      state.reset();
      state = null;
      this.removeAll();
    }
  }
}
