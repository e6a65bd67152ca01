package com.borland.sanctuary.lm.sui;

/**
 * Anchor loaded by name: the wizard's images and .list files are resources next to this class.
 * The wizard state itself is com.borland.sanctuary.lm.wizard.SanctuaryState.
 */
public class SanctuaryState {
}
