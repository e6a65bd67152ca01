package com.borland.sanctuary.lm.sui.pt;

/**
 * The name the wizard framework's Res loads its table by; the table is com.borland.sanctuary.lm.sui.wizard.ResTable.
 */
public class ResTable extends com.borland.sanctuary.lm.sui.wizard.ResTable {
}
