/*
 * Builds a wizard page that lists any related product labels from the shared SanctuaryState and
 * then offers a group of radio-button choices. The third choice appears only when the state
 * reports that an evaluation is available. getSelection turns the checked button into a page
 * number, and release hands the cached number to the state through setWizardPage.
 */
package com.borland.sanctuary.lm.wizard;

import com.borland.sanctuary.lm.sui.wizard.LabelTextArea;
import com.borland.sanctuary.lm.sui.wizard.PageContainer;
import com.borland.sanctuary.lm.sui.wizard.StepException;
import com.borland.sanctuary.lm.sui.wizard.WizardContainer;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;

public class ChoicePage extends PageContainer {
   private static final String title = SanctuaryState.defaultTitle;

   private SanctuaryState state;
   private GridBagLayout layout = new GridBagLayout();

   private ButtonGroup group = new ButtonGroup();
   private LabelTextArea heading = new LabelTextArea(0);
   /**
    * Holds one label per related product; buildUi fills entries 0 to count-1 and leaves the rest
    * null.
    */
   private LabelTextArea[] options = new LabelTextArea[10];
   private LabelTextArea prompt = new LabelTextArea(0);
   private LabelTextArea firstHint = new LabelTextArea(0);
   private JRadioButton optionOne = new JRadioButton();
   private LabelTextArea optionOneHint = new LabelTextArea(0);
   private JRadioButton optionTwo = new JRadioButton();
   private LabelTextArea optionThreeHint = new LabelTextArea(0);
   private JRadioButton optionThree = new JRadioButton();

   /**
    * Page number passed to setWizardPage. It starts at 1 to match optionOne being preselected, and
    * only getSelection changes it.
    */
   private int selection = 1;

   public ChoicePage(SanctuaryState aState) {
      state = aState;
      try {
         buildUi();
      }
      catch (Exception e) {
         e.printStackTrace();
      }
   }

   private void buildUi() throws Exception {
      setPageTitle(title);
      setWideIcon(SanctuaryState.getLargeIcon());
      setLayout(layout);

      // The number of related product labels decides both the heading text and how far down the
      // choice rows start.
      Vector v = state.getRelatedProductLabels();
      int count = v.size();
      // With no related products neither heading text is set, and the heading is never added to
      // the layout below.
      if (count == 1) {
         heading.setText(Res.cd);
      }
      else if (count > 1) {
         heading.setText(Res.cb);
      }

      for (int i=0; i < count; i++) {
         options[i] = new LabelTextArea(1);
         options[i].setText((String) v.elementAt(i));
      }

      optionOne.setText(Res.aF);
      optionTwo.setText(Res.d4);
      optionThree.setText(Res.a5);
      prompt.setText(Res.ca);
      firstHint.setText(Res.ea);
      optionOneHint.setText(Res.b9);
      optionThreeHint.setText(Res.b6);

      // without related products the choice rows start at row 0
      int offset = -2;
      // Worked example: with two products the heading takes row 0 and the labels rows 1 and 2.
      // offset becomes 1, so the prompt lands on row 3 and optionThreeHint on row 9.
      if (count > 0) {
         this.add(heading, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0
                  ,GridBagConstraints.WEST, GridBagConstraints.BOTH,
                   new Insets(2, 2, 12, 2), 0, 0));
         for (int i=0; i < count; i++) {
            this.add(options[i], new GridBagConstraints(0, i+1, 1, 1, 1.0, 0.0
                     ,GridBagConstraints.WEST, GridBagConstraints.BOTH,
                      new Insets(2, 22, 2, 2), 0, 0));
         }
         offset = count - 1;
      }

      this.add(prompt, new GridBagConstraints(0, offset+2, 1, 1, 1.0, 0.0
               ,GridBagConstraints.WEST, GridBagConstraints.BOTH,
                new Insets(12, 2, 12, 2), 0, 0));
      this.add(optionOne, new GridBagConstraints(0, offset+3, 1, 1, 1.0, 0.0
               ,GridBagConstraints.WEST, GridBagConstraints.BOTH,
                new Insets(2, 2, 2, 2), 0, 0));
      this.add(firstHint, new GridBagConstraints(0, offset+4, 1, 1, 0.0, 0.0
               ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                new Insets(0, 24, 2, 2), 0, 0));
      this.add(optionTwo, new GridBagConstraints(0, offset+5, 1, 1, 0.0, 0.0
               ,GridBagConstraints.WEST, GridBagConstraints.BOTH,
                new Insets(2, 2, 2, 2), 0, 0));
      this.add(optionOneHint, new GridBagConstraints(0, offset+6, 1, 1, 0.0, 0.0
               ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                new Insets(0, 24, 2, 2), 0, 0));
      // The third choice and its hint take the last two rows only when an evaluation is available;
      // otherwise the grid ends with optionOneHint.
      if (state.isEvaluationAvailable()) {
        this.add (optionThree, new GridBagConstraints(0, offset+7, 1, 1, 0.0, 0.0
                  ,GridBagConstraints.WEST, GridBagConstraints.BOTH,
                   new Insets(2, 2, 2, 2), 0, 0));
        this.add (optionThreeHint, new GridBagConstraints(0, offset+8, 1, 1, 0.0, 0.0
                  ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                   new Insets(0, 24, 2, 2), 0, 0));
      }

      group.add(optionOne);
      group.add(optionTwo);
      // optionThree joins the group even when it is not shown. That keeps the three buttons
      // mutually exclusive, and getSelection can still fall through to 3.
      group.add(optionThree);
      optionOne.setSelected(true);

      optionOne.setMnemonic(Res.dV.charAt(0));
      optionTwo.setMnemonic(Res.dv.charAt(0));
      optionThree.setMnemonic(Res.bo.charAt(0));
   }

   public void onLeave() throws StepException {
      refresh();
   }

   /**
    * Each time the page is shown it acts as the first step: Back is disabled, Next is enabled, and
    * the dialog is repacked to fit the rows built for this product count.
    */
   public void refreshView(WizardContainer wc) {
      setInstructions(Res.cf);
      wc.setNextEnabled(true);
      wc.setBackEnabled(false);
      wc.getDialogParent().setTitle(SanctuaryState.defaultTitle);
      wc.getDialogParent().pack();
      refresh();
   }

   /**
    * Stores the selection field, not the live buttons. The saved value is the one from the last
    * getSelection call, or 1 if it was never called.
    */
   private boolean saveSelection() {
      state.setWizardPage(selection);
      return true;
   }

   public void release() {
      saveSelection();
      refresh();
   }

   private void refresh() {
   }

   /**
    * Clearing state makes a second call a no-op, because the null check then skips removeAll.
    */
   public void dispose() {
      if (state != null) {
         state = null;
         removeAll();
      }
   }

   /**
    * Maps the button group to a page number and caches it in selection: 1 for optionOne, 2 for
    * optionTwo, and 3 whenever neither of those is checked.
    */
   int getSelection () {
      if (optionOne.isSelected()) {
         selection = 1;
      }
      else {
        if (optionTwo.isSelected()) {
           selection = 2;
        }
        else {
           selection = 3;
        }
      }

      return selection;
   }
}
