package com.borland.sanctuary.c4;

/**
 * Formats a time span; <code>com.borland.sanctuary.util.Duration</code> implements it.
 */
public interface Span {

	public String getString(long delta, int units, int ordering, int textStyle);
}
