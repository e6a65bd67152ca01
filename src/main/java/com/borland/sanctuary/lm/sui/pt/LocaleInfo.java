package com.borland.sanctuary.lm.sui.pt;

/**
 * Anchor loaded by name by com.borland.sanctuary.lm.sui.wizard.LocaleInfo to look for localized tables.
 */
public class LocaleInfo {
}
