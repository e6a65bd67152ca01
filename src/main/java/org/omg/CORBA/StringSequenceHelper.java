/*
 * The StringSequence helper the product's IDL code names: the same sequence<string> that the OMG
 * StringSeqHelper marshals, whose read, write, type and id it inherits, and the empty sequence its
 * readers hand out for a zero length.
 */
package org.omg.CORBA;

public abstract class StringSequenceHelper extends StringSeqHelper {
    public static final String[] EMPTY_LIST = new String[0];
}
