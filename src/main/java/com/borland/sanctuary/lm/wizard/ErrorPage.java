/*
 * Shows why a registration step failed and lets the user choose between retrying and skipping
 * ahead. The constructor builds two grouped radio buttons above a scrolling, read-only text area.
 * Each visit fills that area from the shared SanctuaryState error message and offers skipping only
 * when the state lists at least one product. Callers read the choice through isRetrySelected;
 * validation and commit do nothing.
 */
package com.borland.sanctuary.lm.wizard;

import com.borland.sanctuary.lm.sui.wizard.PageContainer;
import com.borland.sanctuary.lm.sui.wizard.StepException;
import com.borland.sanctuary.lm.sui.wizard.WizardContainer;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * This page is used to display register failures and also to
 * decide whether the user wants to try again or skip past the failure (if possible).
 */
public class ErrorPage extends PageContainer
{
  static final String pageTitleKey = Res.errorPageTitle;

  /**
   * Shared wizard state, read on every entry for the error text and the product count, and dropped
   * by dispose.
   */
  private SanctuaryState state;
  JScrollPane scrollPane   = new JScrollPane();
  JTextArea   detailsArea  = new JTextArea();
  ButtonGroup optionGroup  = new ButtonGroup();
  JRadioButton retryOption = new JRadioButton();
  JRadioButton skipOption  = new JRadioButton();
  GridBagLayout layout     = new GridBagLayout();

  public ErrorPage(SanctuaryState state)
  {
    this.state = state;

    try
    {
      // A failure while building is only printed, so construction still succeeds, possibly with a
      // partial layout.
      buildLayout();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  private void buildLayout() throws Exception
  {
    setPageTitle(pageTitleKey);
    setWideIcon(SanctuaryState.getLargeIcon());
    retryOption.setText(Res.retryText);
    retryOption.setMnemonic(Res.retryMnemonic.charAt(0));
    skipOption.setText(Res.skipText);
    skipOption.setMnemonic(Res.skipMnemonic.charAt(0));
    scrollPane.getViewport().add(detailsArea, null);
    // A zero preferred size stops the details text from dictating the page size. The scroll pane's
    // row still takes all spare space because it carries the only nonzero weights.
    scrollPane.setPreferredSize(new Dimension(0, 0));
    this.setLayout(layout);
    this.add(retryOption, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
        ,GridBagConstraints.WEST, GridBagConstraints.WEST, new Insets(2, 2, 2, 2), 0, 0));
    this.add(skipOption, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
        ,GridBagConstraints.WEST, GridBagConstraints.WEST, new Insets(2, 2, 2, 2), 0, 0));
    this.add(scrollPane, new GridBagConstraints(0, 2, 1, 1, 1.0, 1.0
        ,GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(2, 2, 2, 2), 0, 0));
    // Grouping makes the two options mutually exclusive, and retry starts selected, so a user who
    // never touches them retries.
    optionGroup.add(retryOption);
    optionGroup.add(skipOption);
    retryOption.setSelected(true);
  }
  public boolean isRetrySelected()
  {
    return retryOption.isSelected();
  }
  public void validatePage() throws StepException
  {
    noAction();
  }
  /**
   *   Initialize components due to selection.
   */
  public void enterPage(WizardContainer wc)
  {
    showDetails();
    // With an empty products array, skip is disabled and the try-again text is appended instead of
    // the skip hint.
    boolean canSkip = state.products.length > 0;
    String strReset = Res.errorResetText;
    if (canSkip)
    {
      strReset += Res.errorSkipHint;
    }
    else
    {
      strReset += " You can try again.";
    }
    setInstructions(strReset);
    skipOption.setEnabled(canSkip);
    // Back is off and Next is on, so the user can only move forward from here.
    wc.setBackEnabled(false);
    wc.setNextEnabled(true);
    wc.setFinishEnabled(false);
    wc.getDialogParent().setTitle(SanctuaryState.defaultTitle);
    // Packing resizes the dialog to fit the new instructions and details.
    wc.getDialogParent().pack();
    noAction();
  }
  public void commitPage()
  {
    noAction();
  }
  private void noAction()
  {
  }
  public void dispose()
  {
    // The null check makes a second dispose call do nothing.
    if (state != null)
    {
      state = null;
      this.removeAll();
    }
  }
  private void showDetails()
  {
    String strErrorDetails = Res.errorDetailsHeader;
    strErrorDetails += state.errorMessage;

    detailsArea.setText(strErrorDetails);
    detailsArea.setLineWrap(false);
    detailsArea.setEditable(false);
    // Putting the caret at 0 keeps the view scrolled to the top of the text.
    detailsArea.setCaretPosition(0);
  }
}
