/*
 * Web registration: the wizard stops here and tells where to register on the Web and which
 * registration key (the session id) to enter there. Only Back and Finish are enabled.
 */
package com.borland.sanctuary.lm.wizard;

import com.borland.sanctuary.lm.sui.wizard.PageContainer;
import com.borland.sanctuary.lm.sui.wizard.WizardContainer;

import java.awt.BorderLayout;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class AbortPage extends PageContainer {
   private static final String title = Res.webPageTitle;

   private SanctuaryState state;
   private JTextArea textArea = new JTextArea();

   public AbortPage(SanctuaryState aState) {
      state = aState;
      try {
         buildLayout();
      }
      catch (Exception e) {
         e.printStackTrace();
      }
   }

   private void buildLayout() throws Exception {
      setPageTitle(title);
      setInstructions("");
      setWideIcon(SanctuaryState.getLargeIcon());
      setLayout(new BorderLayout());
      textArea.setEditable(false);
      textArea.setLineWrap(true);
      textArea.setWrapStyleWord(true);
      textArea.setOpaque(false);
      add(new JScrollPane(textArea), BorderLayout.CENTER);
   }

   public void refreshView(WizardContainer wc) {
      super.refreshView(wc);
      textArea.setText(Res.webPageInstructions1 + state.getRegistrationUrl()
            + Res.webPageInstructions2 + state.getSessionId() + Res.webPageInstructions3);
      textArea.setCaretPosition(0);
      wc.setBackEnabled(true);
      wc.setNextEnabled(false);
      wc.setFinishEnabled(true);
      wc.getDialogParent().setTitle(SanctuaryState.defaultTitle);
   }
}
