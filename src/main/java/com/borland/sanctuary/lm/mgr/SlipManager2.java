package com.borland.sanctuary.lm.mgr;

/**
 * Marks the second generation of the licence store (SlipManager).
 */
public interface SlipManager2 {
}
