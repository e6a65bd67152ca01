package com.borland.sanctuary.lm.wizard;

/**
 * The wizard's last page: the finish page with Finish as the only way on.
 */
public class ExitPage extends FinishPage2 {
   public ExitPage(SanctuaryState aState) {
      super(aState);
   }
}
