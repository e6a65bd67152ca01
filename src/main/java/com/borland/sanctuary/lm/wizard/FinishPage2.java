/*
 * Final wizard page: each time it is shown or released it sets the state's autoRegister flag. It
 * leaves only Finish enabled, plus Back when no slip was imported.
 */
package com.borland.sanctuary.lm.wizard;

import com.borland.sanctuary.lm.sui.wizard.PageContainer;
import com.borland.sanctuary.lm.sui.wizard.WizardContainer;

public class FinishPage2 extends PageContainer {
   private static final String finishTitle = Res.dQ;

   private SanctuaryState state;

   public FinishPage2(SanctuaryState aState) {
      state = aState;
      try {
         buildUi();
      }
      catch (Exception e) {
         e.printStackTrace();
      }
   }

   private boolean markFinished() {
      state.autoRegister = true;
      return true;
   }

   public void refreshView(WizardContainer wc) {
      super.refreshView(wc);
      markFinished();
      String instructions = state.slipImported ? Res.w : Res.T;
      setInstructions(instructions);

      // Back stays available unless state.slipImported is set; Next and Cancel are always off
      // here.
      wc.setBackEnabled(!state.slipImported);
      wc.setNextEnabled(false);
      wc.setCancelEnabled(false);
      wc.setFinishEnabled(true);
      wc.getDialogParent().setTitle(SanctuaryState.defaultTitle);
   }

   public void release() {
      markFinished();
   }

   private void buildUi() throws Exception {
      this.setPageTitle(finishTitle);
      this.setWideIcon(SanctuaryState.getLargeIcon());
   }

   /**
    * Resets the shared state before dropping it; the null check keeps a second dispose from
    * resetting it again.
    */
   public void dispose() {
      if (state != null) {
         state.reset();
         state = null;
         removeAll();
      }
   }
}
