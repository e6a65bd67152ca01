/*
 * Lets the user type a serial number and code, lists the serials the shared state already holds,
 * and registers new entries through the state when Next is pressed. enterPage must run before
 * anything else that uses serials, because it copies state.serialNumbers into the field read by
 * updateNextButton and validatePage. Next is allowed when serials exist or when both fields reach
 * 23 and 7 characters. validatePage then either records that the fields were left blank while
 * serials exist, or calls registerSerial. A nonzero result becomes an error dialog and a
 * StepException. hasSerialsToInstall reads the blank-fields flag.
 */
package com.borland.sanctuary.lm.wizard;

import com.borland.sanctuary.c4.SerialNumber;
import com.borland.sanctuary.lm.sui.wizard.PageContainer;
import com.borland.sanctuary.lm.sui.wizard.StepException;
import com.borland.sanctuary.lm.sui.wizard.WizardContainer;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.TextEvent;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * This page is used for entering a serial number and displays the serial numbers already available.
 */
public class SerialNumberPage extends PageContainer implements DocumentListener
{
  private static final String pageTitleKey = Res.serialPageTitle;

  private SanctuaryState state;
  private boolean        ready;
  /**
   * Set by validatePage when serials exist and both fields were left blank, and read by
   * hasSerialsToInstall.
   */
  private boolean        empty;

  private GridBagLayout layout     = new GridBagLayout();
  private JLabel        serialLabel= new JLabel();
  private JTextField    serialField= new JTextField(23);
  private JLabel        codeLabel  = new JLabel();
  private JTextField    codeField  = new JTextField(7);
  /**
   * Copy of state.serialNumbers taken in enterPage; null before the first entry.
   */
  private SerialNumber serials[];

  private com.borland.sanctuary.lm.util.SerialKeyFilter serialMask;
  private com.borland.sanctuary.lm.util.SerialKeyFilter codeMask;

  public SerialNumberPage(SanctuaryState state)
  {
    // The mask patterns are 23 and 7 characters long, which matches both the field column counts
    // and the exact lengths updateNextButton requires.
    serialMask = new com.borland.sanctuary.lm.util.SerialKeyFilter(serialField, "xxxx-xxxxxx-xxxxxx-xxxx");
    codeMask = new com.borland.sanctuary.lm.util.SerialKeyFilter(codeField, "xxx-xxx");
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
    setPageTitle(pageTitleKey);
    setWideIcon(SanctuaryState.getLargeIcon());
    this.setLayout(layout);
    serialLabel.setLabelFor(serialField);
    serialLabel.setText(Res.serialLabel);
    codeLabel.setLabelFor(codeField);
    codeLabel.setText(Res.codeLabel);
    this.add(serialLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
        ,GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(2, 2, 2, 2), 0, 0));
    this.add(serialField, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0
        ,GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(2, 2, 2, 2), 0, 0));
    this.add(codeLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
        ,GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(2, 2, 2, 2), 0, 0));
    this.add(codeField, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0
        ,GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(2, 2, 2, 2), 0, 0));
    serialField.getDocument().addDocumentListener(this);
    codeField.getDocument().addDocumentListener(this);
  }
  public void insertUpdate(DocumentEvent e)
  {
    updateNextButton();
  }
  public void removeUpdate(DocumentEvent e)
  {
    updateNextButton();
  }
  public void changedUpdate(DocumentEvent e)
  {
    updateNextButton();
  }
  public void textChanged(TextEvent e)
  {
    updateNextButton();
  }
  /**
   *   Check the serial number (which happens after next is pressed)
   */
  public void validatePage() throws StepException
  {
    // With stored serials and both fields blank, registration is skipped and the page is accepted
    // without contacting the state.
    if((serials.length > 0)&&(serialField.getText().equals(""))&&(codeField.getText().equals("")))
    {
      empty =true;
      return;
    }
    empty =false;
    String msg = "";
    int result;
    // Zero means success. Codes 7, 8 and 5 choose specific messages, and any other nonzero code
    // shows the invalid-serial message.
    if ((result = state.registerSerial(serialField.getText(), codeField.getText())) != 0)
    {
      switch (result)
      {
        case 7:
        msg = Res.networkErrorMessage;
        break;
        case 8:
        msg = Res.replyErrorMessage;
        break;
        case 5:
        msg = Res.answerFailedMessage;
        break;
        default:
        msg = Res.invalidSerialMessage;
        break;
      }
      JOptionPane.showMessageDialog(this,
                        msg,
                        Res.errorDialogTitle,
                        JOptionPane.ERROR_MESSAGE);
      serialField.requestFocus();
      // Thrown after the modal dialog closes, signalling to the caller that the step failed, with
      // focus back on the serial field.
      throw new StepException();
    }
    else
    {
      updateNextButton();
    }
  }
  /**
   *   Initialize components due to selection.
   */
  public void enterPage(WizardContainer wc)
  {
      wc.getDialogParent().setTitle(SanctuaryState.defaultTitle);
      // Now display all serial numbers.
      serials = state.serialNumbers;
      int cntLastLicId= state.products.length;
      String message = "";
      if (serials.length != 0)
      {
        // With serials A and B, the message becomes the multiple-serials prefix, then A, a newline
        // and B, then a newline and the list suffix.
        String prefix = serials.length == 1 ? Res.singleSerialPrefix : Res.multipleSerialsPrefix;
        for (int i = 0; i < serials.length; i++)
        {
          message += prefix + serials[i].getSerial();
          prefix = ('\n') + "";
        }
        message += ('\n') + Res.serialListSuffix;
      }
      else
      {
        message = Res.noSerialsMessage;
      }
      setInstructions(message);
      // Clearing the fields fires document events. serials is already set at this point, so
      // updateNextButton can read its length.
      serialField.setText("");
      codeField.setText("");
      wc.getDialogParent().pack();
      updateNextButton();
    serialField.requestFocus();
  }
  private boolean isReady()
  {
    return ready;
  }
  public void commitPage() 
  {
    isReady();
    updateNextButton();
  }

  /**
   * Activate the next button if there is at least one serial number or
   * both fields are complete.
   */
  private void updateNextButton()
  {
    // With no stored serials, a 22-character serial disables Next. A full 23-character serial with
    // a 7-character code enables it.
    boolean enb = (serials.length > 0) || ( (serialField.getText().length() == 23) && (codeField.getText().length() == 7) );
    controller.setNextEnabled(enb);
  }
  public void dispose()
  {
    if (state != null)
    {
      state = null;
      this.removeAll();
    }
  }
  /**
   * True while more than one serial remains and the fields were not left empty.
   */
  public boolean hasSerialsToInstall()
  {
    // Two stored serials with a typed entry give true. One stored serial, or two serials with both
    // fields left blank, give false.
    return !(null == state.serialNumbers
            ||state.serialNumbers.length <= 1
            || empty == true);
  }
}
