/*
 * Offers two mutually exclusive registration options and exposes the choice through
 * isFirstOptionSelected. The layout puts firstOption in row 0 and secondOption below it. Every
 * visit selects the first option again, so the choice always starts there. Back is disabled on
 * this page, and validation and commit do nothing.
 */
package com.borland.sanctuary.lm.wizard;

import com.borland.sanctuary.lm.sui.wizard.PageContainer;
import com.borland.sanctuary.lm.sui.wizard.StepException;
import com.borland.sanctuary.lm.sui.wizard.WizardContainer;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;

/**
 * The page that governs what kind of registration.
 */
public class RegistrationChoicePage extends PageContainer
{
  static final String pageTitleKey = Res.choicePageTitle;

  private SanctuaryState state;
  GridBagLayout     layout         = new GridBagLayout();
  JRadioButton secondOption = new JRadioButton();
  JRadioButton firstOption  = new JRadioButton();

  public RegistrationChoicePage(SanctuaryState state)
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

  private void buildLayout() throws Exception
  {
    secondOption.setText(Res.secondOptionText);
    setPageTitle(pageTitleKey);
    setInstructions(Res.choicePageDescription);
    setWideIcon(SanctuaryState.getLargeIcon());
    this.setLayout(layout);
    firstOption.setSelected(true);
    firstOption.setText(Res.firstOptionText);
    // secondOption carries both weights, so it absorbs the spare space. The NORTHWEST anchor keeps
    // it pressed up under the first option.
    this.add(secondOption, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0
            , GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
    // The 36-pixel top inset moves the first option down, away from the page header.
    this.add(firstOption, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
            , GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(36, 2, 2, 2), 0, 0));
    // The group is a local variable, but the buttons keep their link to it, so exclusivity lasts
    // after this method returns.
    ButtonGroup bg = new ButtonGroup();
    bg.add(secondOption);
    bg.add(firstOption);
  }

  public void validatePage() throws StepException
  {
    noAction();
  }

  public void enterPage(WizardContainer wc)
  {
    // Resetting on each entry discards any earlier choice when the user comes back to this page.
    firstOption.setSelected(true);
    wc.setBackEnabled(false);
    wc.getDialogParent().setTitle(SanctuaryState.defaultTitle);
    wc.getDialogParent().pack();
    noAction();
  }

  public void commitPage()
  {
    noAction();
  }

  public boolean isFirstOptionSelected()
  {
    return firstOption.isSelected();
  }

  private void noAction()
  {
  }

  public void dispose()
  {
    if (state != null)
    {
      state = null;
      this.removeAll();
    }
  }
}
