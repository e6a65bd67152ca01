/*
 * Wizard page that collects a user id or an e-mail address, plus a password, for the registrant
 * held in SanctuaryState. Every edit in the three fields reaches updateNextEnabled through the
 * DocumentListener methods; it greys out whichever of id or e-mail is unused and enables Next only
 * for complete input. refreshView pre-fills stored values, onLeave rejects a malformed e-mail with
 * StepException, and release writes the entered values back into the registrant. clearState sets
 * the state to null, and the methods that read it must not run after that.
 */
package com.borland.sanctuary.lm.wizard;

import com.borland.sanctuary.lm.mgr.UserInfo;
import com.borland.sanctuary.lm.sui.wizard.PageContainer;
import com.borland.sanctuary.lm.sui.wizard.StepException;
import com.borland.sanctuary.lm.sui.wizard.WizardContainer;
import com.borland.sanctuary.lm.util.Data;
import com.borland.sanctuary.lm.util.PatternMaskFilter;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.TextEvent;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class UserIdentityPanel extends PageContainer implements DocumentListener
{
    static final String headerTitle = Res.userIdentityTitle;

    private SanctuaryState state;
    private ButtonGroup buttonGroup = new ButtonGroup();
    private JLabel userIdLabel = new JLabel();
    private JTextField userIdField = new JTextField();
    private JLabel spareLabel = new JLabel();
    private JLabel emailLabel = new JLabel();
    private JTextField emailField = new JTextField();
    private JLabel passwordLabel = new JLabel();
    private JPasswordField passwordField = new JPasswordField();
    
    private GridBagLayout panelLayout = new GridBagLayout();
    private JPanel contentPanel = new JPanel();
    private PatternMaskFilter userIdValidator = new PatternMaskFilter(userIdField, 90);
    private PatternMaskFilter emailValidator = new PatternMaskFilter(emailField, 240, false);

  /**
   * Exceptions from buildLayout are only printed, so the page is still created when layout fails.
   */
  public UserIdentityPanel(SanctuaryState state)
  {
      super();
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
      setPageTitle(headerTitle);
      setWideIcon(SanctuaryState.getLargeIcon());

      setLayout(panelLayout);
      
      userIdLabel.setText(Data.UserId);
      emailLabel.setText(Data.Email);
      passwordLabel.setText(Data.Password);

      // Labels sit in column 0 and fields in column 1, across rows 0 to 2; the 24-pixel top inset
      // on row 0 sets the gap below the page header, and only the user id field has a horizontal
      // weight, so column 1 takes the spare width.
      add(userIdLabel,    new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
            GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 
            new Insets(24, 2, 2, 2), 0, 0));
      add(userIdField,    new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0,
            GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 
            new Insets(24, 2, 2, 2), 0, 0));
      add(emailLabel,     new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
              GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 
              new Insets(2, 2, 2, 2), 0, 0));
      add(emailField,     new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0,
              GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 
              new Insets(2, 2, 2, 2), 0, 0));
      add(passwordLabel,    new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
              GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 
              new Insets(2, 2, 2, 2), 0, 0));
      add(passwordField,    new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0,
              GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 
              new Insets(2, 2, 2, 2), 0, 0));

      // Listening on the documents means typing, deleting and pasting all trigger
      // updateNextEnabled.
      userIdField.getDocument().addDocumentListener(this);
      emailField.getDocument().addDocumentListener(this);
      passwordField.getDocument().addDocumentListener(this);
  }

    // implements javax.swing.event.DocumentListener
    public void insertUpdate(DocumentEvent e)
    {
      updateNextEnabled();
    }
    // implements javax.swing.event.DocumentListener
    public void removeUpdate(DocumentEvent e)
    {
      updateNextEnabled();
    }
    // implements javax.swing.event.DocumentListener
    public void changedUpdate(DocumentEvent e)
    {

      updateNextEnabled();
    }

    /**
     * onTextChanged - re-evaluates the next button when the text changes
     *
     * @param evt TextEvent
     *
     */
    public void onTextChanged(TextEvent evt)
    {
        updateNextEnabled();
    }

    /**
     * Validates the e-mail address if one was entered.
     *
     */
    public void onLeave() throws StepException
    {
        // An empty e-mail skips validation, which lets an entry with only a user id through; this
        // check uses the untrimmed text, unlike updateNextEnabled.
        if (!emailField.getText().equals("") && !state.isValidEmail(emailField.getText()))
        {
            JOptionPane.showMessageDialog(this, Res.invalidEmailMessage, Res.invalidEmailTitle, JOptionPane.ERROR_MESSAGE);
            emailField.requestFocus();
            throw new StepException();
        }
        updateNextEnabled();
    }

    /**
     * Fills in the stored user id or e-mail address and sets the focus.
     *
     *
     */
    public void refreshView(WizardContainer wizard)
    {

        setInstructions(Res.userIdentityInstructions);
        
        String userId = state.getRegistrant().getUserId();
        String email = state.getRegistrant().getEmail();
        // A stored user id takes precedence: when both are stored only the id is filled, and the
        // e-mail is used only when the id is null, so an empty non-null id leaves both fields
        // blank.
        if(userId != null)
        {
            userIdField.setText(userId);
        }
        else if(email != null)
        {
            emailField.setText(email);
        }

        wizard.getDialogParent().setTitle(SanctuaryState.defaultTitle);
        wizard.getDialogParent().pack();
      
        // Runs before focus is chosen, so the id or e-mail field is already disabled when the
        // other one holds text.
        updateNextEnabled();
        
        // With nothing filled the cursor starts in the user id field; otherwise a stored value is
        // present and the password is the next thing to type.
        if(userIdField.getText().equals("") && emailField.getText().equals(""))
        {
            userIdField.requestFocus();
        }
        else
        {
            passwordField.requestFocus();
        }
    }
    
    
    /**
     * Stores all three field values untrimmed, including an empty id or e-mail, and marks the
     * registrant as a member whatever was entered; the result is always true.
     */
    private boolean saveUserInfo()
    {
        state.getRegistrant().setValue( UserInfo.USERID, userIdField.getText());
        state.getRegistrant().setValue( UserInfo.EMAIL, emailField.getText());
        state.getRegistrant().setValue( UserInfo.PWD, new String(passwordField.getPassword()));
        state.setMember(true);
        return true;
    }
    
    /**
     * Stores the entered user information.
     *
     *
     */
    public void release()
    {
        saveUserInfo();
    }
    
    /**
     * updateNextEnabled is called to "enable" or "disable" the next button when user entry is valid
     *
     *
     */
    private void updateNextEnabled()
    {
        boolean nextEnabled = false;
        
        // Example: id "jdoe", an empty e-mail and password "abcd" disable the e-mail field and
        // enable Next; password "abc" keeps Next disabled because it has fewer than four
        // characters after trimming, while "  abcd " trims to four and passes.
        String userId = userIdField.getText().trim();
        String email = emailField.getText().trim();
        String pwd = new String(passwordField.getPassword()).trim();
        
        //gray out one or the other (user id or email)
        emailField.setEnabled(userId.equals(""));
        emailLabel.setEnabled(userId.equals(""));
        userIdField.setEnabled(email.equals(""));
        userIdLabel.setEnabled(email.equals(""));
        
        if(    (!userId.equals("") || !email.equals("")) 
            && (!pwd.equals("")) 
            && (pwd.length() >= 4)
          )
        {
            nextEnabled = true;
        }
        
        // controller is inherited and receives the result after every edit.
        controller.setNextEnabled(nextEnabled);
    }
    

    /**
     * Drops the state and removes all components.
     *
     */
    public void clearState()
    {
        // Only the first call removes the components; later calls find the state null and do
        // nothing.
        if(state != null)
        {
            state = null;
            
             removeAll();
        }
    }
}
