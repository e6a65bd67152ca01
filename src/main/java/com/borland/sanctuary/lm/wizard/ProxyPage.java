/*
 * Collects an optional proxy host and port, plus optional proxy credentials, for the registration
 * connection, and stores them in the shared state's proxySettings. useProxyCheck enables the host,
 * port and authentication checkbox, and authCheck enables the user and password; switching either
 * off clears the fields it controls. Edits to the host, port or user text, checkbox toggles, page
 * entry and validation all rerun updateNextButton. That method allows Next only when every field
 * required by the current options is non-empty. commitPage copies the fields into proxySettings
 * and stores empty strings for anything switched off.
 */
package com.borland.sanctuary.lm.wizard;

import com.borland.sanctuary.lm.sui.wizard.PageContainer;
import com.borland.sanctuary.lm.sui.wizard.StepException;
import com.borland.sanctuary.lm.sui.wizard.WizardContainer;
import com.borland.sanctuary.lm.util.Data;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.TextEvent;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.border.CompoundBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * This page contains all of the fields that govern the use of a proxy for the
 * registration connection.
 */
public class ProxyPage extends PageContainer implements DocumentListener
{
  private static final String pageTitleKey = Res.proxyPageTitle;

  private SanctuaryState state;
  private GridBagLayout layout        = new GridBagLayout();
  private JCheckBox     useProxyCheck = new JCheckBox();
  private JLabel        hostLabel     = new JLabel();
  private JTextField    hostField     = new JTextField();
  private JLabel        portLabel     = new JLabel();
  private JTextField    portField     = new JTextField();
  private JPanel        spacerPanel   = new JPanel();
  private JPanel        authPanel     = new JPanel();
  private JCheckBox     authCheck     = new JCheckBox();
  private JLabel        userLabel     = new JLabel();
  private JTextField    userField     = new JTextField();
  private JLabel        passwordLabel = new JLabel();
  private JPasswordField passwordField= new JPasswordField();
  private GridBagLayout authLayout    = new GridBagLayout();

  private com.borland.sanctuary.lm.util.PatternMaskFilter hostFilter;
  private com.borland.sanctuary.lm.util.PatternMaskFilter portFilter;
  private com.borland.sanctuary.lm.util.PatternMaskFilter userFilter;
  public ProxyPage(SanctuaryState state)
  {
    hostFilter = new com.borland.sanctuary.lm.util.PatternMaskFilter(hostField, 90);
    portFilter = new com.borland.sanctuary.lm.util.PatternMaskFilter(portField, "99999");
    userFilter = new com.borland.sanctuary.lm.util.PatternMaskFilter(userField, 90);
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
    // Frames the authentication panel with an etched line plus a 2-pixel inner margin.
    CompoundBorder border = BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(),
                                                BorderFactory.createEmptyBorder(2, 2, 2, 2));
    useProxyCheck.setText(Res.useProxyText);
    useProxyCheck.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        onUseProxyChanged(e);
      }
    });
    setPageTitle(pageTitleKey);
    setInstructions(Res.proxyPageDescription);
    setWideIcon(SanctuaryState.getLargeIcon());
    this.setLayout(layout);
    hostLabel.setLabelFor(hostField);
    hostLabel.setText(Data.ProxyHost);
    portLabel.setLabelFor(portField);
    portLabel.setText(Data.ProxyPort);
    authCheck.setText(Res.proxyAuthText);
    authCheck.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        onAuthToggled(e);
      }
    });
    userLabel.setText(Res.proxyUserLabel);
    passwordLabel.setText(Data.Password);
    authPanel.setLayout(authLayout);
    authPanel.setBorder(border);
    this.add(useProxyCheck, new GridBagConstraints(0, 0, 2, 1, 0.0, 0.0
        ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));
    this.add(hostLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
        ,GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(2, 2, 2, 2), 0, 0));
    this.add(hostField, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0
        ,GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(2, 2, 2, 2), 0, 0));
    this.add(portLabel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
        ,GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(2, 2, 2, 2), 0, 0));
    this.add(portField, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0
        ,GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(2, 2, 2, 2), 0, 0));
    // The spacer in row 4 is the only component with vertical weight, so it takes the spare height
    // and keeps rows 0 to 3 at the top. Placement follows the grid rows, not the order of add
    // calls.
    this.add(spacerPanel, new GridBagConstraints(0, 4, 2, 1, 0.0, 1.0
        ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    // The authentication panel spans both columns in row 3, with a 6-pixel top inset that
    // separates it from the port row.
    this.add(authPanel, new GridBagConstraints(0, 3, 2, 1, 0.0, 0.0
        ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(6, 2, 2, 2), 0, 0));
    authPanel.add(passwordField, new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0
        ,GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(2, 2, 2, 2), 0, 0));
    authPanel.add(passwordLabel, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
        ,GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(2, 2, 2, 2), 0, 0));
    authPanel.add(userField, new GridBagConstraints(1, 1, 0, 1, 1.0, 0.0
        ,GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(2, 2, 2, 2), 0, 0));
    authPanel.add(userLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
        ,GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(2, 2, 2, 2), 0, 0));
    // authCheck spans the top row of the inner grid, with the user row and password row below it.
    authPanel.add(authCheck, new GridBagConstraints(0, 0, 3, 1, 0.0, 0.0
        ,GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(2, 2, 2, 2), 0, 0));

    // The password field has no listener because its content never affects whether Next is
    // allowed.
    hostField.getDocument().addDocumentListener(this);
    portField.getDocument().addDocumentListener(this);
    userField.getDocument().addDocumentListener(this);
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
   *   Refresh the next button state.
   */
  public void validatePage()
      throws StepException
  {
    updateNextButton();
  }
  /**
   *   Initialize components.
   */
  public void enterPage(WizardContainer wc)
  {
    // Enabled states are derived again from the checkboxes on each entry, so the form matches
    // whatever the user left on an earlier visit.
    setProxyFieldsEnabled(useProxyCheck.isSelected());
    setAuthFieldsEnabled(authCheck.isSelected());
    updateNextButton();
    wc.getDialogParent().setTitle(SanctuaryState.defaultTitle);
    wc.getDialogParent().pack();
  }

  private boolean saveSettings()
  {
    // Mapping into proxySettings: label holds the host, value the port, hint the user and note the
    // password.
    if (useProxyCheck.isSelected())
    {
      state.proxySettings.label = hostField.getText();
      state.proxySettings.value = portField.getText();
      if (authCheck.isSelected())
      {
        state.proxySettings.hint = userField.getText();
        state.proxySettings.note = new String(passwordField.getPassword());
      }
      else
      {
        state.proxySettings.hint = "";
        state.proxySettings.note = "";
      }
    }
    else
    {
      state.proxySettings.label = "";
      state.proxySettings.value = "";
      state.proxySettings.hint = "";
      state.proxySettings.note = "";
    }
    // Always returns true, and commitPage ignores the result.
    return true;
  }
  /**
   *   Remember the proxy settings in the shared state.
   */
  public void commitPage()
  {
    saveSettings();
    updateNextButton();
  }

  private void updateNextButton()
  {
    boolean nextOk = true;
    // Unchecking authentication whenever the proxy is off means later checks never see
    // authentication on without a proxy.
    if (!useProxyCheck.isSelected())
      authCheck.setSelected(false);
    if (useProxyCheck.isSelected())
    {
      // For example, with the proxy on, host "h" and an empty port, nextOk becomes false and Next
      // is disabled.
      nextOk &= !(hostField.getText().equals("")) && !(portField.getText().equals(""));
    }
    // With both boxes checked, a user name is also required, but the password may stay empty.
    if (useProxyCheck.isSelected() && authCheck.isSelected())
      nextOk &= !userField.getText().equals("");
    // controller is the wizard controller inherited from PageContainer.
    controller.setNextEnabled(nextOk);
  }

  public void dispose()
  {
    if (state != null)
    {
      state = null;
      this.removeAll();
    }
  }

  void onUseProxyChanged(ActionEvent e)
  {
    setProxyFieldsEnabled(useProxyCheck.isSelected());
    updateNextButton();
  }
  void onAuthToggled(ActionEvent e)
  {
    setAuthFieldsEnabled(authCheck.isSelected());
    updateNextButton();
  }

  private void setProxyFieldsEnabled(boolean enb)
  {
    hostLabel.setEnabled(enb);
    hostField.setEnabled(enb);
    portLabel.setEnabled(enb);
    portField.setEnabled(enb);
    authCheck.setEnabled(enb);
    // The auth fields follow authCheck only while the proxy is enabled. Turning the proxy off
    // disables and clears them whatever authCheck says.
    setAuthFieldsEnabled(enb ? authCheck.isSelected() : false);
    if (!enb)
    {
      // Clearing the text fires document events, which rerun updateNextButton through the listener
      // methods.
      hostField.setText("");
      portField.setText("");
    }
  }

  private void setAuthFieldsEnabled(boolean enb)
  {
    userLabel.setEnabled(enb);
    userField.setEnabled(enb);
    passwordLabel.setEnabled(enb);
    passwordField.setEnabled(enb);
    if (!enb)
    {
      // Clearing the user field also triggers updateNextButton. The password is cleared too, so no
      // stale secret survives.
      userField.setText("");
      passwordField.setText("");
    }
  }
}
