/*
 * Declares a Swing Action that can also be carried out on a given target object.
 */
package com.borland.sanctuary.lm.sui.wizard;

import javax.swing.Action;

public interface Describable extends Action {
  public void perform(Object target);
}
