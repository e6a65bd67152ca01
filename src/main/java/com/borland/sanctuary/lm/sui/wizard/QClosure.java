/*
 * Declares a package-private class with no members.
 */
package com.borland.sanctuary.lm.sui.wizard;

class QClosure
{
}
