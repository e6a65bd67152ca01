package com.borland.sanctuary.lm.sui.wizard;

/**
 * Lets a component report whether its current input is acceptable.
 */
public interface Validatable {
    public boolean isInputValid();
}
