/*
 * Signals that a wizard step cannot complete, with an optional message.
 */
package com.borland.sanctuary.lm.sui.wizard;

public class StepException extends Exception {
  public StepException() {
    super();
  }

  public StepException(String message) {
    super(message);
  }
}
