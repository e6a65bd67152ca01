/*
 * The StringSequence helper the product's IDL code names: the same sequence<string> that the OMG
 * StringSeqHelper marshals, whose read, write, type and id it inherits.
 */
package org.omg.CORBA;

public abstract class StringSequenceHelper extends StringSeqHelper {
}
