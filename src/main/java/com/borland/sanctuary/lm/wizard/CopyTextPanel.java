/*
 * Wizard page that shows a generated registration request as read-only text and lets the user copy
 * it to the system clipboard. refreshView sets the dialog title and instructions, which include
 * the support e-mail from the shared SanctuaryState, then loadText builds the request and the
 * dialog is repacked. clearState sets the state to null, so refreshView must not run after it.
 */
package com.borland.sanctuary.lm.wizard;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import com.borland.sanctuary.lm.sui.wizard.PageContainer;
import com.borland.sanctuary.lm.sui.wizard.WizardContainer;
import com.borland.sanctuary.srs.v6.client.RegistrationClient;
import com.borland.sanctuary.srs.v6.common.StringCodec;

public class CopyTextPanel extends PageContainer
{
    private static final String dialogTitle = Res.copyRequestTitle;
    private GridBagLayout panelLayout = new GridBagLayout();
    private JScrollPane scrollPane = new JScrollPane();
    private JTextArea textArea = new JTextArea();
    private JButton copyButton = new JButton();
    
    /**
     * Fetched once when the panel is created and reused by every copy click.
     */
    final Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
    
    private SanctuaryState state;

  /**
   * Exceptions from buildLayout are only printed, so the page is still created when layout fails.
   */
  public CopyTextPanel(SanctuaryState state)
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
    setPageTitle(dialogTitle);
    setWideIcon(SanctuaryState.getLargeIcon());
    setLayout(panelLayout);

    scrollPane.getViewport().add(textArea, null);
    // A zero preferred size keeps long request text from enlarging the page when the dialog is
    // packed; the area grows through its 1.0 weights and BOTH fill instead.
    scrollPane.setPreferredSize(new Dimension(0,0));
    textArea.setLineWrap(true);
    textArea.setEditable(false);
    
    copyButton.setText(Res.copyButtonText);
    copyButton.addActionListener(new ActionListener()
    {
        public void actionPerformed(ActionEvent e)
        {
            // getText returns the whole text whatever is selected; selecting all only shows the
            // user what gets copied.
            textArea.selectAll();
            String str = textArea.getText();
            if(str != null)
            {
                StringSelection ss = new StringSelection(str);
                // StringSelection also implements ClipboardOwner, so it serves as its own owner.
                clipboard.setContents(ss, ss);
                JOptionPane.showMessageDialog(scrollPane.getViewport(), Res.copiedToClipboardMessage, dialogTitle, JOptionPane.PLAIN_MESSAGE);
            }
        }
    });
        
    add(scrollPane,     new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
        GridBagConstraints.WEST, GridBagConstraints.BOTH, 
        new Insets(2, 2, 2, 2), 0, 0));
    add(copyButton,    new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
        GridBagConstraints.WEST, GridBagConstraints.NONE,
        new Insets(2, 2, 2, 2), 0, 0));

  }

  public void refreshView(WizardContainer wizard)
  {
      wizard.getDialogParent().setTitle(SanctuaryState.defaultTitle);

      String msg = Res.copyInstructionsStart + state.getSupportEmail();
      String msg2 = Res.copyInstructionsEnd;
      setInstructions(msg + msg2);
      loadText();
      // Packing after loadText lays the dialog out again around the new text and instructions.
      wizard.getDialogParent().pack();
  }
  
  public void release()
  {
  }
  
  private void resetView()
  {
  }
  
  public void clearState()
  {
      if(state != null)
      {
            state = null;
            
            removeAll();
      }
  }
  
  private void loadText()
  {
      RegistrationClient client = new RegistrationClient();
      // A new client builds the request on every refresh, so the text follows the current state.
      String result = state.buildRequest(client, "");
      textArea.setText(StringCodec.wrapLines(result, 30));
      // Putting the caret at 0 scrolls back to the first line before everything is selected.
      textArea.setCaretPosition(0);
      textArea.selectAll();
      textArea.requestFocus();
  }
}
