/*
 * The reference the streams make for an RMI type id ("RMI:...") when no stub class is at hand.
 */
package com.mivotro.vbroker.rmi.CORBA;

public class ObjectImpl extends com.mivotro.vbroker.orb.ObjectImpl {
}
