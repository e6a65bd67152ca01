/*
 * The OctetSequence helper the product's IDL code names: the same sequence<octet> that the OMG
 * OctetSeqHelper marshals, whose read, write, type and id it inherits.
 */
package org.omg.CORBA;

public abstract class OctetSequenceHelper extends OctetSeqHelper {
}
